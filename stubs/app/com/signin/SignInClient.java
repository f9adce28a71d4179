package com.signin;

import java.util.UUID;

/**
 * Stand-in for the sign-in service, which is not rebuilt here: signing in always succeeds and
 * gives a new session id.
 */
public class SignInClient {

    public static String signIn() {
        return UUID.randomUUID().toString();
    }
}
