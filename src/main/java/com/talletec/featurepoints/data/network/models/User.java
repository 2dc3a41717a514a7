/*
 * Represents an account that Gson reads from snake_case JSON keys, with a plain getter for each
 * field; instances cannot change after construction.
 */
package com.talletec.featurepoints.data.network.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("account_id")
    private final int accountId;
    @SerializedName("email")
    private final String email;
    @SerializedName("api_key")
    private final String apiKey;
    /**
     * A long holds point balances above the int maximum of 2147483647.
     */
    @SerializedName("points")
    private final long points;
    @SerializedName("referral_code")
    private final String referralCode;
    /**
     * Kept as the raw integer from JSON; unlike the flags in AppPayload and Form, no getter here
     * converts it to a boolean.
     */
    @SerializedName("accepted_terms")
    private final int acceptedTerms;
    @SerializedName("ask_for_referral")
    private final int askForReferral;

    /**
     * Arguments follow field order, so callers must pass points fourth and referralCode fifth;
     * referralCode is a String, like email and apiKey.
     */
    public User(int accountId, String email, String apiKey, long points, String referralCode, int acceptedTerms, int askForReferral) {
        this.accountId = accountId;
        this.email = email;
        this.apiKey = apiKey;
        this.points = points;
        this.referralCode = referralCode;
        this.acceptedTerms = acceptedTerms;
        this.askForReferral = askForReferral;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getApiKey() {
        return apiKey;
    }

    public long getPoints() {
        return points;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getAcceptedTerms() {
        return acceptedTerms;
    }

    public int getAskForReferral() {
        return askForReferral;
    }
}
