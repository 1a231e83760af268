/*
 * Declares a user lookup contract that returns SSOUser values: a full list, or one user found by
 * name or by id, though neither lookup takes an argument.
 */
package com.ixdevik.sso.api;

import com.ixdevik.sso.api.vo.SSOUser;

import java.util.List;

public interface IUserApi {
    List<SSOUser> getAllUsers();
    SSOUser getUserByName();
    SSOUser getUserById();
}
