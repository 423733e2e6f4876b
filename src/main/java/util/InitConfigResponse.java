package util;

import com.miui.cleaner.go.R;
import com.miui.cleaner.manager.engine.mi.scanner.FileType;

import java.util.Locale;

/**
 * The icon of a file by its extension, as the white-list rows show it: APK, video, audio, image,
 * else a plain file.
 */
public class InitConfigResponse {

    public static int getFileIconRes(String path) {
        String name = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (name.endsWith(".apk")) {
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
