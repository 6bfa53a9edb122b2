// Stand-in for the Dropbox Android SDK 1.x: Session, the kind of session a DropboxAPI works with.
package com.dropbox.client2.session;

public interface Session {

    /**
     * Only APP_FOLDER, unlike the SDK, which also has DROPBOX.
     */
    enum AccessType { APP_FOLDER }
}
