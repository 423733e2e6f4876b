/*
 * Holds one white-list group's type, title and check state; WhiteListAdapter uses it as group
 * data, and WhiteListTypeComparator orders it by type.
 */
package whitelist;

import app.clean.DataItem;

import clean.EventHandler;

public class WhiteListItem implements DataItem {

    /**
     * The group's identity: updateChecked matches entries by this value, and the comparator sorts
     * by its ordinal.
     */
    private WhitelistType type;
    private boolean checked;
    private CharSequence title;
    private EventHandler handler;

    public boolean isChecked() {
        return checked;
    }

    public WhitelistType getType() {
        return type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Left empty, so the check state changes only through setChecked.
     */
    @Override
    public void onCheckedChanged(boolean isChecked) {

    }

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    public void setType(WhitelistType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("WhiteListType mWhiteListType = ").append(type);
        sb.append(" mDirPath =  mIsChecked = ").append(this.checked);
        return sb.toString();
    }
}
