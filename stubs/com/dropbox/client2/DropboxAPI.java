// Stand-in for the Dropbox Android SDK 1.x: DropboxAPI. The Dropbox server is replaced by a folder on this
// machine, named by the system property "dropbox.root" (default: "dropbox" under java.io.tmpdir); a Dropbox
// path is a path below that folder.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * The length and listener are ignored: the whole stream is copied and no progress is reported.
     */
    public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener)
            throws DropboxException {
        File file = toFile(path);
        try {
            file.getParentFile().mkdirs();
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return new Entry(path, file);
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        // fileLimit, hash and rev are ignored in this stub.
        File file = existingFile(path);
        Entry entry = new Entry(path, file);
        if (list && file.isDirectory()) {
            entry.contents = new ArrayList<Entry>();
            for (File child : file.listFiles()) {
                entry.contents.add(new Entry(path + "/" + child.getName(), child));
            }
        }
        return entry;
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
            throws DropboxException {
        File file = existingFile(path);
        try {
            Files.copy(file.toPath(), os);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return new DropboxFileInfo(new Entry(path, file));
    }

    private static File toFile(String path) {
        String root = System.getProperty("dropbox.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath());
        return new File(root, path);
    }

    private static File existingFile(String path) throws DropboxException {
        File file = toFile(path);
        if (!file.exists()) {
            // A missing path throws a plain DropboxException here, where the SDK throws a
            // DropboxServerException with status 404.
            throw new DropboxException("Not found: " + path);
        }
        return file;
    }

    /** A file or folder as Dropbox describes it. */
    public static class Entry {

        public String path;
        public long bytes;
        public String rev;
        public List<Entry> contents;

        Entry(String path, File file) {
            this.path = path;
            this.bytes = file.isDirectory() ? 0 : file.length();
            // This rev is the file's last-modified time in hex, not a Dropbox revision.
            this.rev = Long.toHexString(file.lastModified());
        }

        public String fileName() {
            return new File(path).getName();
        }
    }

    public static class DropboxFileInfo {

        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }
}
