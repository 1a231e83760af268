/*
 * Checks that SSOError.fromCode maps -3 to ERR_IP and returns null for code 1.
 */
package com.ixdevik.sso.api.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SSOErrorTest {

    @Test
    public void fromCodeFindsKnownCodeOnly() {
        assertEquals(SSOError.ERR_IP, SSOError.fromCode(-3));
        assertNull(SSOError.fromCode(1));
    }
}
