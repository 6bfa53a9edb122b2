// Stand-in for the Dropbox Android SDK 1.x: ProgressListener, the transfer progress callback (the app passes none).
package com.dropbox.client2;

/**
 * Has no onProgress callback, unlike the SDK's ProgressListener.
 */
public abstract class ProgressListener {
}
