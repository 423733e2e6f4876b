/*
 * SQL fragments and type codes for building query strings by concatenation. The keywords carry
 * their own surrounding spaces, so SELECT_KEYWORD + ITEMNAME_COLUMN + FROM_KEYWORD +
 * SYSCACHE_TABLE yields " SELECT itemname FROM syscache" with no extra separators.
 */
package com.valvitia.junk.util;

public class QueryConstants {

    public static final int TYPE_SIX =  6;
    public static final String SYSCACHE_TABLE =  "syscache";
    public static final String SELECT_KEYWORD =  " SELECT ";
    public static final String ITEMNAME_COLUMN =  "itemname";
    public static final String WHERE_KEYWORD =  " WHERE ";
    public static final String ALERTINFO_TABLE =  "alertinfo";
    public static final String FROM_KEYWORD =  " FROM ";
    public static final String AND_KEYWORD =  " AND ";
    public static final String DESC_COLUMN =  "desc";
    public static final String NOT_KEYWORD =  " NOT ";
    public static final int TYPE_THREE =  3;
    public static final String IN_KEYWORD =  " IN ";
    public static final int TYPE_FOUR =  4;
    public static final String LEFT_JOIN = " LEFT ";
    public static final String ON_CLAUSE = " ON ";

    public static final int TYPE_FIVE =  5;

}
