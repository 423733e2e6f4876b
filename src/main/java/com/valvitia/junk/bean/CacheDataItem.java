/*
 * Public-field record of one cached file's path, size and two tags, null or 0 until assigned.
 */
package com.valvitia.junk.bean;

/**
 * One file of a cache item: its path and size, and up to two tags it is shown under.
 */
public class CacheDataItem {
    public String path;
    public long size;
    public String firstTag;
    public String secondTag;
}
