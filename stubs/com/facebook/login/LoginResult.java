package com.facebook.login;

// Stand-in for Facebook's sign-in result (a sign-in service's SDK that can't be had here).

public class LoginResult {
}
