/*
 * Flattens an Account into a string map of registration fields; password and confirm_password are
 * always null, and the names are null unless set on the account.
 */
package com.talletec.featurepoints.data.network.requests;

import com.talletec.featurepoints.data.models.Account;

import java.util.HashMap;

public class AccountParams extends HashMap<String, String> {
    public AccountParams(AuthenticateRequest body, Account account) {
        put("email", account.email);
        put("password", null);
        put("first_name", account.firstName);
        put("last_name", account.lastName);
        put("confirm_password", null);
        put("external_type", account.externalType);
        put("external_id", account.externalId);
        put("external_token", account.externalToken);
    }
}
