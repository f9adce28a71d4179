/*
 * Stand-in for the sign-in service, which is not rebuilt here: signing in always succeeds and
 * gives a new session id.
 */
package com.signin;

import java.util.UUID;

public class SignInClient {

    public static String signIn() {
        return UUID.randomUUID().toString();
    }
}
