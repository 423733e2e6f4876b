package com.valvitia.junk.bean;

/**
 * A group of media files that MediaFile.getOrCreateGroup keeps per key.
 */
public class MediaFileGroup {
}
