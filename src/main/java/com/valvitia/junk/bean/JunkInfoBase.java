/*
 * Abstract base that holds the state every junk bean shares and leaves getName and compareTo to
 * subclasses. Fields start at size 0, scan type 0, unchecked, not ignored and FileType.Unknown;
 * the data type comes from the constructor.
 */
package com.valvitia.junk.bean;

import com.valvitia.junk.engine.IJunkRequest;

/**
 * Base of the engine's result beans: the kind of junk, its size, and the checked (to be cleaned)
 * and ignored (white-listed) states. Beans sort through compareTo.
 */
public abstract class JunkInfoBase implements Comparable<JunkInfoBase>, Cloneable {

    public enum FileType {
        Unknown,
        Dir,
        File
    }

    /**
     * protected so subclasses can read the size directly; SDcardRubbishResult overrides setSize to
     * keep a first value.
     */
    protected long mSize = 0L;
    private IJunkRequest.EM_JUNK_DATA_TYPE junkDataType = IJunkRequest.EM_JUNK_DATA_TYPE.UNKNOWN;
    private int scanType;
    private boolean check;
    private boolean ignore;
    /**
     * Unknown until setFileType is called; no constructor sets it.
     */
    private FileType fileType = FileType.Unknown;

    public JunkInfoBase(IJunkRequest.EM_JUNK_DATA_TYPE junkDataType) {
        this.junkDataType = junkDataType;
    }

    /** The data type by its number, the EM_JUNK_DATA_TYPE ordinal (CacheInfo passes 1, SYSCACHE). */
    public JunkInfoBase(int junkDataType) {
        // An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
        this(IJunkRequest.EM_JUNK_DATA_TYPE.values()[junkDataType]);
    }

    public abstract String getName();

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public IJunkRequest.EM_JUNK_DATA_TYPE getJunkDataType() {
        return junkDataType;
    }

    /**
     * Sets the value getJunkDataType returns, despite the different name.
     */
    public void setJunkInfoType(IJunkRequest.EM_JUNK_DATA_TYPE junkDataType) {
        this.junkDataType = junkDataType;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a field-for-field shallow copy, and implementing Cloneable keeps it
        // from throwing.
        return super.clone();
    }
}
