/*
 * A mutable JunkResult: the constructor starts it with an empty list, not completed and result
 * code 0, and the setters let the producer fill it in as work ends.
 */
package com.valvitia.junk.engine;

import com.valvitia.junk.bean.JunkInfoBase;

import java.util.ArrayList;

/**
 * Holder for scan results. Implements JunkResult.
 */
public class JunkResultHolder implements JunkResult {

    private ArrayList<JunkInfoBase> junkList;
    private boolean completed;
    private int resultCode;

    public JunkResultHolder() {
        this.junkList = new ArrayList<>();
        this.completed = false;
        this.resultCode = 0;
    }

    @Override
    public ArrayList<JunkInfoBase> getJunkList() {
        // Returns the stored list itself, not a copy, so callers' changes show up in this holder.
        return this.junkList;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public boolean isCompleted() {
        return this.completed;
    }

    public void setJunkList(ArrayList<JunkInfoBase> newList) {
        // Keeps the given reference as is, including null.
        this.junkList = newList;
    }

    public void setCompleted(boolean flag) {
        this.completed = flag;
    }
}
