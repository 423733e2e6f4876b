package com.valvitia.junk.engine;

import com.valvitia.junk.bean.JunkInfoBase;

import java.util.ArrayList;

/**
 * Result returned after a scan or clean operation completes.
 */
public interface JunkResult {

    ArrayList<JunkInfoBase> getJunkList();
    /**
     * The holder below starts this at 0 and has no setter for it, so 0 is what callers see from
     * that class.
     */
    int getResultCode();
    boolean isCompleted();
}
