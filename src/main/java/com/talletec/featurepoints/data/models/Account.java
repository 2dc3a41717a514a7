/*
 * Holds an externally authenticated account (type, id, token, email) plus optional names, with
 * Gson mapping the fields to snake_case JSON keys and email to its own name.
 */
package com.talletec.featurepoints.data.models;

import com.google.gson.annotations.SerializedName;

public class Account {
    @SerializedName("external_type")
    public final String externalType;

    @SerializedName("external_id")
    public final String externalId;

    @SerializedName("external_token")
    public final String externalToken;

    public final String email;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    /**
     * Only the names are non-final, so they start null and may be assigned later; the external
     * fields and email are fixed at construction.
     */
    public Account(String externalType, String externalId, String externalToken, String email) {
        this.email = email;
        this.firstName = null;
        this.lastName = null;
        this.externalType = externalType;
        this.externalId = externalId;
        this.externalToken = externalToken;
    }
}
