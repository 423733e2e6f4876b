/*
 * Carries the SMS entry of a privacy scan. Its label is read once from the sms string resource
 * through the Context given to the constructor, and its message count stays 0 until setCount
 * changes it.
 */
package com.xiaomi.privacy.scanitem;

import android.content.Context;
import android.os.Parcel;

import com.xiaomi.sdk.R;

public class SmsInfo extends BasePrivacyInfo {
    private int count;
    private String label;

    public SmsInfo(Context context) {
        super(BasePrivacyInfo.INFO_TYPE.SMS_INFO);
        this.label = context.getString(R.string.sms);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public String getLabel() {
        return this.label;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
