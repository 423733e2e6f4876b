/*
 * Mutable record of one clean-query report: callers fill the public fields directly, toQueryString
 * flattens them into an ampersand-separated key=value string, and clone gives an independent copy.
 */
package com.valvitia.mecloud.core.cleanquery;

public class CleanQueryInfo implements Cloneable {
    public int fileSize;

    public int signId;

    public int fileCount;

    public byte functionId;

    public byte signSource;

    public byte isClean;

    public byte cleanType;

    public byte isTest;

    public byte firstClean;

    public String dirMd5;

    public static class Type {
        public static final byte TYPE_ONE = 1;
        public static final byte TYPE_TWO = 2;
        public static final byte TYPE_THREE = 3;
    }

    /**
     * Object.clone copies every field, and all of them are primitives or an immutable String, so
     * the copy shares nothing mutable with the original.
     */
    public Object clone() {
        try {
            return (CleanQueryInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Byte fields print as decimal numbers. For example, functionId 1 and signId 5 start the
     * result as functionid=1&signid=5, and a null dirMd5 is appended as the text null.
     */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        StringBuilder append = sb.append("functionid=");
        int functionId = this.functionId;
        append.append(functionId).append("&signid=").append(signId).append("&cleantype=").append(cleanType).append("&isclean=").append(isClean).append("&filecount=").append(fileCount).append("&filesize=").append(fileSize).append("&signsrc=").append(signSource).append("&firstclean=").append(firstClean).append("&istest=").append(isTest).append("&dirmd5=").append(dirMd5);
        return sb.toString();
    }
}
