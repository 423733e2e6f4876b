/*
 * Collects the SmsItem messages of one thread with the group's body, default body, thread id and
 * its own read flag. The group's read flag is separate from the per-message flags: setRead changes
 * only the group, while setAllRead and isAllRead work on the messages. setBody copies the body
 * into each message already held. Removal works by message id and lookup by position.
 */
package com.evnevo.cleaner.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SmsGroup {
    private String body;
    Context context;
    private String defaultBody;
    private List items;
    private boolean read;
    private int threadId;

    public String getBody() {
        return this.body;
    }

    public String getDefaultBody() {
        return this.defaultBody;
    }

    public int getCount() {
        return this.items.size();
    }

    public boolean isRead() {
        return this.read;
    }

    public boolean isAllRead() {
        // An empty group counts as all read, since the loop finds no unread message.
        for (int i = 0; i < this.items.size(); i++) {
            if (((SmsItem) this.items.get(i)).isRead()) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    public String getAddress() {
        // The first message supplies the address; an empty group yields an empty string.
        if (this.items.size() == 0) {
            return "";
        }
        return ((SmsItem) this.items.get(0)).getAddress();
    }

    // Falls back to the default body when no body is set.
    public String getEffectiveBody() {
        // Example: body "" with default "Draft" gives "Draft"; any non-empty body wins over the
        // default.
        if (this.body.equals("") && !this.defaultBody.equals("")) {
            return this.defaultBody;
        }
        return this.body;
    }

    public int getThreadId() {
        return this.threadId;
    }

    public List getReadMessageIds() {
        // Builds a new list of boxed ids of the read messages, in message order.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.items.size(); i++) {
            if (((SmsItem) this.items.get(i)).isRead()) {
                arrayList.add(Integer.valueOf(((SmsItem) this.items.get(i)).getMessageId()));
            }
        }
        return arrayList;
    }

    // The body, the group's display name, is also applied as every message's contact name.
    public void setBody(String body) {
        this.body = body;
        // Messages added afterwards keep their own contact name.
        for (int i = 0; i < this.items.size(); i++) {
            ((SmsItem) this.items.get(i)).setContactName(body);
        }
    }

    public SmsGroup(Context context) {
        this.context = context;
        String str = "";
        this.body = str;
        this.defaultBody = str;
        this.items = new ArrayList();
        this.read = false;
    }

    public void setDefaultBody(String defaultBody) {
        this.defaultBody = defaultBody;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void addItem(SmsItem smsItem) {
        this.items.add(smsItem);
    }

    public SmsItem getItem(int i) {
        // Out-of-range indexes return null instead of throwing.
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return (SmsItem) this.items.get(i);
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean removeMessage(int messageId) {
        for (int i = 0; i < this.items.size(); i++) {
            // Only the first message with this id is removed, so duplicates stay; false means no
            // message matched.
            if (((SmsItem) this.items.get(i)).getMessageId() == messageId) {
                this.items.remove(i);
                return true;
            }
        }
        return false;
    }

    public void setAllRead(boolean read) {
        for (int i = 0; i < this.items.size(); i++) {
            ((SmsItem) this.items.get(i)).setRead(read);
        }
    }
}
