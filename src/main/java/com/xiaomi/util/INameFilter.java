package com.xiaomi.util;

/** Decides which names a directory listing keeps; dir is the listed directory's path. */
public interface INameFilter {
    boolean accept(String dir, String name);
}
