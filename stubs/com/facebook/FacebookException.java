package com.facebook;

// Stand-in for Facebook's SDK error (a sign-in service's SDK that can't be had here).

public class FacebookException extends RuntimeException {
}
