/*
 * Carries the outcome of a process-cleaning pass: how many processes were killed, how much memory
 * was freed, and a result code.
 */
package com.xiaomi.model;

import java.io.Serializable;

public class ProcessCleanModel implements Serializable {
	
    private static final long serialVersionUID = -2089291366515665201L;
    
    private int mKillProcessesCount;
    private float mReleaseMemory;
    /**
     * Defaults to UNKNOW, so a model that is never given a result still reports a code rather than
     * null.
     */
    private CLEAN_RESULT mResultCode = CLEAN_RESULT.UNKNOW;

    public enum CLEAN_RESULT {
        UNKNOW, FAIL, TIMELIMIT, ZERO_PROCESS, SUCCESS
    }

    public int getKillProcessesCount() {
        return mKillProcessesCount;
    }

    public float getReleaseMemory() {
        return mReleaseMemory;
    }

    public CLEAN_RESULT getResultCode() {
        return mResultCode;
    }

    public void setKillProcessesCount(int i) {
        mKillProcessesCount = i;
    }

    public void setReleaseMemory(float f) {
        mReleaseMemory = f;
    }

    public void setResultCode(CLEAN_RESULT clean_result) {
        mResultCode = clean_result;
    }
}
