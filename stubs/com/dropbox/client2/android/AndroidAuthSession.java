// Stand-in for the Dropbox Android SDK 1.x: AndroidAuthSession. There is no Dropbox server here: the
// sign-in succeeds at once and gives a fresh access token pair.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair accessTokenPair;
    private boolean authenticationStarted;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        authenticationStarted = true;
    }

    /** True from startAuthentication until finishAuthentication. */
    public boolean authenticationSuccessful() {
        return authenticationStarted;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!authenticationStarted) {
            throw new IllegalStateException("Authentication was not started");
        }
        authenticationStarted = false;
        // A random token pair, unlike the SDK, which keeps the pair the sign-in returned.
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
