/*
 * Groups CallLogItem entries in a list created by the constructor, alongside the group's name,
 * number, date, area and time and its expanded and checked flags; setName pushes the name down to
 * the calls already added.
 */
package com.evnevo.cleaner.bean;

import java.util.ArrayList;
import java.util.List;

public class CallLogGroup {
    private List calls;
    private String area;
    private String date;
    private boolean expanded;
    private String name;
    private String number;
    private String time;
    private boolean checked;

    public void addCall(CallLogItem callLogItem) {
        // No null check is made, so a null entry is stored and counts toward getCallCount.
        this.calls.add(callLogItem);
    }

    public String getArea() {
        return this.area;
    }

    public String getDate() {
        return this.date;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public int getCallCount() {
        return this.calls.size();
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    // The name is also applied to every call in the group.
    public void setName(String name) {
        this.name = name;
        // CallLogItem.setName ignores null, so a null name clears only the group's name and the
        // calls keep theirs; calls added later are not renamed.
        for (int i = 0; i < this.calls.size(); i++) {
            ((CallLogItem) this.calls.get(i)).setName(name);
        }
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CallLogGroup() {
        // Text fields start empty and time starts null.
        this.name = "";
        this.number = "";
        this.date = "";
        this.area = "";
        this.calls = null;
        this.expanded = false;
        this.calls = new ArrayList();
    }
}
