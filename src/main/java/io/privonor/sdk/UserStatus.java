package io.privonor.sdk;

/**
 * The user's status as the server stores it under "m". Other values map to null.
 */
public enum UserStatus {
    NONE(0), FRAUD(1);

    public final int value;

    UserStatus(int value) {
        this.value = value;
    }

    public static UserStatus fromValue(int value) {
        for (UserStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
