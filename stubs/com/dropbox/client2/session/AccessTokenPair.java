// Stand-in for the Dropbox Android SDK 1.x: AccessTokenPair, the token pair a sign-in gives.
package com.dropbox.client2.session;

public class AccessTokenPair extends TokenPair {

    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
