/*
 * Maps a path's extension to a drawable id, checking apk first, then the video, audio and image
 * sets, and returning a default icon when none match.
 */
package util;

import com.miui.cleaner.go.R;
import com.miui.cleaner.manager.engine.mi.scanner.FileType;

import java.util.Locale;

/** The icon of a file, by its extension: APK, video, audio, image, or a plain file. */
public class InitConfigResponse {

    public static int getFileIconRes(String path) {
        // The extension is the text after the last dot, lowercased, so "Movie.MP4" gives "mp4". A
        // path with no dot yields the whole path lowercased, and null yields an empty string; both
        // get the default icon unless a set contains that string.
        String ext = path == null ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if ("apk".equals(ext)) {
            return R.drawable.file_icon_apk;
        } else if (FileType.Video.contains(ext)) {
            return R.drawable.file_icon_video;
        } else if (FileType.Audio.contains(ext)) {
            return R.drawable.file_icon_audio;
        } else if (FileType.Image.contains(ext)) {
            return R.drawable.file_icon_image;
        }
        return R.drawable.file_icon_default;
    }
}
