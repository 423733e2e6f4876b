/*
 * Holds one SMS message as a BasePrivacyInfo: address, body, contact name, formatted date, message
 * id, thread id, type and read flag. SmsGroup.setBody overwrites the contact name of each message
 * in its group.
 */
package com.evnevo.cleaner.bean;

import android.os.Parcel;

import com.xiaomi.privacy.scanitem.BasePrivacyInfo;

public class SmsItem extends BasePrivacyInfo {
    private String address;
    private String body;
    private String contactName;
    private String formattedDate;
    private int messageId;
    private boolean read;
    private int threadId;
    private int type;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return this.address;
    }

    public String getBody() {
        return this.body;
    }

    public String getContactName() {
        return this.contactName;
    }

    public String getFormattedDate() {
        return this.formattedDate;
    }

    public int getMessageId() {
        return this.messageId;
    }

    public int getThreadId() {
        return this.threadId;
    }

    public int getType() {
        return this.type;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public SmsItem(BasePrivacyInfo.INFO_TYPE infoType) {
        super(infoType);
        // Text fields start as empty strings, and the message starts unread.
        String str = "";
        this.address = str;
        this.read = false;
        this.body = str;
        this.contactName = str;
        this.formattedDate = str;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Accepts null, unlike the guarded setters of CallLogItem; a null address then comes back from
     * SmsGroup.getAddress.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes five values in a fixed order: address, body, contact name, formatted date, then
        // type. A reader has to take them in the same order. Message id, thread id and read flag
        // are not written.
        parcel.writeString(this.address);
        parcel.writeString(this.body);
        parcel.writeString(this.contactName);
        parcel.writeString(this.formattedDate);
        parcel.writeInt(this.type);
    }
}
