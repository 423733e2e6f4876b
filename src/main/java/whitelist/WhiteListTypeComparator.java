/*
 * Orders white-list groups by the declaration order of their type in WhitelistType, so CACHE
 * groups sort first.
 */
package whitelist;

import java.util.Comparator;

public class WhiteListTypeComparator implements Comparator<WhiteListItem> {

    @Override
    public int compare(WhiteListItem lhs, WhiteListItem rhs) {
        WhitelistType whiteListType1 = lhs.getType();
        WhitelistType whiteListType2 = rhs.getType();
        return Integer.compare(whiteListType1.ordinal(), whiteListType2.ordinal());

    }
}
