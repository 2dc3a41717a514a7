package com.talvato.android.quinoa.lib.users.external;

public class InvalidThirdPartyUserIdException extends Exception {
    public InvalidThirdPartyUserIdException(String message) {
        super(message);
    }
}
