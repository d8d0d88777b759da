/*
 * Maps each key to one file in a directory, read back whole as UTF-8. Both get and put lock on the
 * storage instance, so calls to the same instance run one at a time. A read error yields null, the
 * same as a missing key, while a write failure throws IllegalStateException.
 */
package com.quavatro.ingkee.base.utils.pickle.impl;

import com.quavatro.ingkee.base.utils.pickle.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Keeps each value in its own file under dir, named by the URL-encoded key. A value is written to a
 * temporary file first and then renamed over the old one.
 */
public class FileStorage implements Storage {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File dir;

    public FileStorage(File dir) {
        this.dir = dir;
    }

    private File fileOf(String key) {
        try {
            // URL-encoding keeps any key to a single file name in dir; "a/b" becomes the file
            // "a%2Fb".
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized String get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file's length at open time.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // The loop is needed because one read may return fewer bytes than asked. It stops
            // early at end of file, and only the bytes read are decoded.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void put(String key, String value) {
        File file = fileOf(key);
        // The directory is created on first write, so get can run before it exists and simply
        // returns null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        // The value goes to a sibling .tmp file first, so a failed write leaves the old value in
        // place.
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + tmp, e);
        }
        if (!tmp.renameTo(file)) {
            // If the rename will not replace an existing file, the old file is deleted and the
            // rename tried once more. In between, the key reads as missing.
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("cannot write " + file);
            }
        }
    }
}
