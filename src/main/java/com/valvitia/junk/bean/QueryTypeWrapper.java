/*
 * Mutable holder of one int query type, 0 until set.
 */
package com.valvitia.junk.bean;

/**
 * The query type that the APK scan's file filter sets for one found file, handed on with the file
 * to the scanner.
 */
public class QueryTypeWrapper {
    public int type;
}
