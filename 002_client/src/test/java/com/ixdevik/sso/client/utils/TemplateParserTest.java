/*
 * Checks that parse fills ${ dog } with "$1" taken literally and replaces the unknown ${cat} with
 * nothing.
 */
package com.ixdevik.sso.client.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class TemplateParserTest {

    @Test
    public void unknownNameIsLeftEmpty() {
        String out = TemplateParser.parse("a ${ dog } b ${cat}", Collections.<String, Object>singletonMap("dog", "$1"));
        assertEquals("a $1 b ", out);
    }
}
