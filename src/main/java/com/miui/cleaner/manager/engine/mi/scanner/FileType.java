/*
 * Classifies a file path as video, audio, image or other by comparing its extension with three
 * fixed lists and returning the matching string resource id.
 */
package com.miui.cleaner.manager.engine.mi.scanner;

import com.miui.cleaner.go.R;

import java.util.Arrays;
import java.util.List;

public class FileType {
    public static List<String> Video = Arrays.asList(
            "3gpp", "3gp", "3gpp2", "3g2", "avi", "dl", "dif", "dv", "fli", "m4v", "ts", "mpeg",
            "mpg", "mpe", "mp4", "vob", "qt", "mov", "mxu", "webm", "lsf", "lsx",
            "mkv", "mng", "asf", "asx", "wm", "wmv", "wmx", "wvx", "movie", "wrf");

    public static List<String> Audio = Arrays.asList(
            "aac", "amr", "awb", "snd", "flac", "mp3", "mpga", "mpega", "mp2", "m4a",
            "aif", "aiff", "aifc", "gsm", "mka", "m3u", "wma", "wax", "ra", "rm", "ram",
            "pls", "sd2", "wav", "ogg", "oga");

    public static List<String> Image = Arrays.asList(
            "bmp", "gif", "jpg", "jpeg", "jpe", "pcx", "png", "svg", "svgz",
            "tiff", "tif", "wbmp", "webp", "dng", "cr2", "ras", "art", "jng",
            "nef", "nrw", "orf", "rw2", "pef", "psd", "pnm", "pbm", "pgm", "ppm",
            "srw", "arw", "rgb", "xbm", "xpm", "xwd");

    /** The name of the file's kind (video, audio, image or other file), by its extension. */
    public static int getFileTypeResId(String path) {
        // The extension is everything after the last dot and is compared case-sensitively:
        // "/a/clip.v2.mkv" gives "mkv" (video), "photo.JPG" gives "JPG" (other), and a path with
        // no dot is compared whole and so falls to other.
        String ext = path.substring(path.lastIndexOf('.') + 1);
        // The lists are tried in the order video, audio, image, so the first list that holds the
        // extension decides.
        if (Video.contains(ext)) {
            return R.string.file_type_video;
        } else if (Audio.contains(ext)) {
            return R.string.file_type_audio;
        } else if (Image.contains(ext)) {
            return R.string.file_type_image;
        }
        return R.string.file_type_other;
    }
}
