/*
 * Stateless singleton that maps a path's extension to a media class through Android's MimeTypeMap.
 */
package com.valvitia.junk.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Sorts a file by its extension's MIME type: 1 audio, 2 image, 3 video, 0 anything else.
 */
public class MediaPathClassifier {
    private static final MediaPathClassifier INSTANCE = new MediaPathClassifier();

    public static MediaPathClassifier getInstance() {
        return INSTANCE;
    }

    public int classify(String path) {
        if (path == null) {
            return 0;
        }
        int dot = path.lastIndexOf('.');
        // No dot, or a dot only in a folder name, means no extension: /a.b/c gives 0.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return 0;
        }
        // Locale.ENGLISH keeps the lower-casing the same on every device locale. Example:
        // /x/Song.MP3 gives mp3, whose type audio/mpeg yields 1; an unknown extension gives null
        // and so 0.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        if (mime == null) {
            return 0;
        }
        if (mime.startsWith("audio/")) {
            return 1;
        }
        if (mime.startsWith("image/")) {
            return 2;
        }
        return mime.startsWith("video/") ? 3 : 0;
    }
}
