/*
 * Holds one call-log entry as a BasePrivacyInfo: number, contact name, area, date, time, call
 * type, duration and id. The string setters for number, name, area and date skip null, so those
 * four fields never become null; time has no such guard.
 */
package com.evnevo.cleaner.bean;

import android.os.Parcel;

import com.xiaomi.privacy.scanitem.BasePrivacyInfo;

public class CallLogItem extends BasePrivacyInfo {
    private String area;
    private int callType;
    private String date;
    private int duration;
    private String name;
    private String number;
    private int id;
    private String time;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Passes the info type to BasePrivacyInfo and starts the four guarded strings empty; time
     * stays null until setTime.
     */
    public CallLogItem(BasePrivacyInfo.INFO_TYPE infoType) {
        super(infoType);
        String str = "";
        this.name = str;
        this.date = str;
        this.number = str;
        this.area = str;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.name;
    }

    public String getArea() {
        return this.area;
    }

    public int getCallType() {
        return this.callType;
    }

    // Call log entries carry no parcelled state.
    public void readFromParcel(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public String getDate() {
        return this.date;
    }

    public void setNumber(String number) {
        // Null is ignored and the previous value is kept; an empty string is accepted.
        if (number != null) {
            this.number = number;
        }
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public void setArea(String area) {
        if (area != null) {
            this.area = area;
        }
    }

    public void setDate(String date) {
        if (date != null) {
            this.date = date;
        }
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * Unlike the other string setters, this one accepts null.
     */
    public void setTime(String time) {
        this.time = time;
    }
}
