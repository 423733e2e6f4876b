/*
 * Holds the state of a junk-cleaning screen as a tree of scan items under rootNode and publishes a
 * flattened, header-prefixed row list through LiveData. initCategories must run first, since the
 * list, toggle, select and size methods dereference rootNode. toggleItem and selectItem change the
 * tree and then call updateResult, which rebuilds the whole row list and attaches a ListUpdate
 * describing which row range changed. Scan state and progress are posted from any thread, while
 * list, size and position updates use setValue and so need the main thread. reportAndClean and
 * postClean hand analytics and cleaned-size bookkeeping to EventBus tasks.
 */
package cleaner.junk;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miui.cleaner.Application;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics.DislikeHelper.CleanAnalytics;
import app.clean.model.ExpandableItem;
import app.clean.model.HeaderItem;
import app.clean.model.ScanItem;
import manager.CleanManager;
import app.clean.tree.CleanRoot;
import app.clean.tree.GroupItem;
import app.clean.tree.SizedCategory;
import app.resources.CategoryType;
import app.resources.EventBus;
import app.resources.ScanState;
import app.util.StorageVolumeUtils;

public class JunkViewModel extends ViewModel {
    private CategoryType[] categories;
    private MutableLiveData<Integer> progressLive = new MutableLiveData<>();
    private String packageName;
    private int userId;
    private final ScanState defaultState = ScanState.STATE_IDLE;
    private MutableLiveData<ScanState> stateLive = new MutableLiveData<>();
    private MutableLiveData<ListUpdate> resultLive = new MutableLiveData<>();
    private MutableLiveData<Long> sizeLive = new MutableLiveData<>();
    private MutableLiveData<Integer> positionLive = new MutableLiveData<>();
    public CleanRoot rootNode;
    private boolean cleaning = false;
    public int pendingCount;

    public void setCleaning(boolean cleaning) {
        this.cleaning = cleaning;
    }

    /**
     * Searches the list already published, not the tree, so it does nothing before the first
     * updateResult. Each SizedCategory row whose type matches gets sort order 1, and its row index
     * is published on positionLive.
     */
    public void clearCategory(CategoryType type) {
        if (resultLive.getValue() == null) {
            return;
        }

        ListUpdate update = resultLive.getValue();
        if (update != null && update.items != null) {
            for (int i = 0; i < update.items.size(); i++) {
                if (update.items.get(i) instanceof SizedCategory) {
                    SizedCategory category =
                            (SizedCategory) update.items.get(i);

                    if (type.equals(category.getType())) {
                        category.setSortOrder(1);
                        positionLive.setValue(i);
                    }
                }
            }
        }
    }

    /**
     * Records a cleaned amount with CleanManager, clamping zero or negative amounts to 0.
     */
    static class ReportCleanTask implements Runnable {

        private long cleanedSize;

        public ReportCleanTask(long cleanedSize) {
            this.cleanedSize = cleanedSize;
        }

        @Override
        public void run() {
            CleanManager.getInstance(Application.getInstance()).
                    addCleanedSize(cleanedSize <= 0 ? 0 : cleanedSize);
        }
    }

    /**
     * A null byte count becomes 0. Each ratio is tracked only when its denominator is positive, so
     * an unavailable storage figure gives no infinite or NaN ratio.
     */
    static class CleanStatsTask implements Runnable {
        final long bytesCleaned;

        CleanStatsTask(Long bytesCleaned) {
            this.bytesCleaned = bytesCleaned == null ? 0 : bytesCleaned;
        }

        @Override
        public void run() {
            CleanAnalytics.trackEvent("clean_click");
            CleanAnalytics.trackCleanedSize(bytesCleaned);

            StorageVolumeUtils.ItemStats stats =
                    StorageVolumeUtils.getStorageStats(Application.getInstance());
            long freeSpace = stats.freeSize;

            if (freeSpace > 0) {
                CleanAnalytics.trackFreeRatio((double) bytesCleaned / freeSpace);
            }

            if (stats.totalSize > 0) {
                CleanAnalytics.trackTotalRatio((double) bytesCleaned / stats.totalSize);
            }
        }
    }

    public void setProgress(int progress) {
        progressLive.postValue(progress);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private List<ScanItem> withHeader(List<ScanItem> list) {
        List<ScanItem> items = new ArrayList<>();
        items.add(new HeaderItem(userId, packageName));
        items.addAll(list);
        return items;
    }

    public void setUserId(int id) {
        userId = id;
    }

    /**
     * Compares against the last value already dispatched. A value still pending from postValue is
     * not seen, so two quick posts of the same state can both go out.
     */
    public void setState(ScanState state) {
        if (stateLive.getValue() != null &&
                stateLive.getValue() == state) {
            return;
        }
        stateLive.postValue(state);
    }

    public void postClean(long size) {
        EventBus.getInstance().executeLight(new ReportCleanTask(size));
    }

    /**
     * Analytics get the whole checked size, while the cleaned amount leaves out all memory and the
     * checked non-memory part. Example: totalSize 1000, memory total 200, checked size 500 and
     * checked memory 150 give 1000 - 200 - (500 - 150) = 450.
     */
    public void reportAndClean(long totalSize) {
        EventBus.getInstance().executeLight(new CleanStatsTask(getSavedSize()));
        postClean(totalSize - getMemoryTotal() - (getSavedSize() - getMemoryCleanable()));
    }

    /**
     * Despite the name, this collapses every top-level category and republishes the list with an
     * empty ListUpdate.
     */
    public void deselectAll() {
        for (ScanItem item : rootNode.getChildren()) {
            if (item instanceof SizedCategory) {
                ((SizedCategory) item).expanded = false;
            }
        }
        updateResult(null);
    }

    /**
     * Walks the tree depth-first with the parent row before its children, and descends only into
     * expanded groups, so collapsed subtrees contribute just their own row.
     */
    private void collectItems(List<ScanItem> items, ScanItem item) {
        items.add(item);
        if (item instanceof GroupItem) {
            GroupItem group = (GroupItem) item;
            if (group.expanded) {
                for (ScanItem child : group.getChildren()) {
                    collectItems(items, child);
                }
            }
        }
    }

    /**
     * Counts the rows shown beneath an expanded group, going down only two levels. Example: a
     * group with 3 children, one of them expanded with 4 children, gives 3 + 4 = 7. A collapsed
     * group or a non-group item gives 0.
     */
    private int selectedSize(ScanItem item) {
        int result = 0;

        if (item instanceof GroupItem) {
            GroupItem group = (GroupItem) item;

            if (group.expanded) {
                result += group.getChildCount();
                for (ScanItem child : group.getChildren()) {
                    if (!(child instanceof GroupItem)) continue;
                    GroupItem childGroup = (GroupItem) child;
                    if (childGroup.expanded) {
                        result += childGroup.getChildCount();
                    }
                }
            }
        }

        return result;
    }

    public ScanState getState() {
        // Falls back to STATE_IDLE until a state has been dispatched.
        return stateLive.getValue() == null ? defaultState : stateLive.getValue();
    }

    public LiveData<ListUpdate> getResultLiveData() {
        return resultLive;
    }

    public LiveData<Integer> getPositionLive() {
        return positionLive;
    }

    public LiveData<Integer> getProgressLive() {
        return progressLive;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Returns 0 when there is no tree or no memory category in it.
     */
    public long getMemoryTotal() {
        if (rootNode == null) {
            return 0;
        }

        ScanItem item = rootNode.findCategory(CategoryType.MEMORY);
        return item == null ? 0 : item.getSize();
    }

    public CategoryType[] getCategories() {
        return categories;
    }

    public LiveData<Long> getSizeLive() {
        return sizeLive;
    }

    private long getMemoryCleanable() {
        if (rootNode == null) {
            return 0;
        }

        GroupItem item = rootNode.findCategory(CategoryType.MEMORY);
        if (item == null) {
            return 0;
        }

        return item.sumCheckedSize();
    }

    private long getSavedSize() {
        return sizeLive.getValue() == null ? 0 : sizeLive.getValue();
    }

    /**
     * Rebuilds the entire visible list from the tree on every call. The caller's ListUpdate, or an
     * empty one, only carries the hint about the changed range, and its items are replaced.
     */
    private void updateResult(ListUpdate update) {
        List<ScanItem> items = new ArrayList<>();
        for (ScanItem scanItem : rootNode.getChildren()) {
            collectItems(items, scanItem);
        }
        if (update == null) {
            update = new ListUpdate();
        }
        // The header row always takes index 0, so every row position used elsewhere includes this
        // offset.
        update.items = withHeader(items);
        resultLive.setValue(update);
    }

    public List<ScanItem> getItems() {
        return resultLive.getValue() == null ? new ArrayList<ScanItem>()
                : resultLive.getValue().getItems();
    }

    public LiveData<ScanState> getStateLive() {
        return stateLive;
    }

    /**
     * Builds a tree with four fixed categories and publishes its initial collapsed list.
     */
    public void initCategories() {
        categories = new CategoryType[]{CategoryType.CACHE,
                CategoryType.AD, CategoryType.APK,
                CategoryType.RESIDUAL};
        rootNode = CleanRoot.createWithTypes(categories);
        updateResult(null);
    }

    /**
     * Position indexes the published list, header included. Header and leaf rows are ignored, as
     * are groups with no children, and groups cannot be toggled while cleaning.
     */
    public void toggleItem(int position) {
        if (resultLive.getValue() == null) {
            return;
        }

        if (position >= getItems().size()) {
            return;
        }

        ScanItem item = resultLive.getValue().items.get(position);
        if (item instanceof GroupItem) {
            if (getState() == ScanState.STATE_CLEANING) {
                // disallow to toggle
                return;
            }

            GroupItem group = (GroupItem) getItems().get(position);
            if (group.getChildCount() == 0) {
                return;
            }

            ListUpdate update = new ListUpdate();
            // The number of rows below the group is counted before collapsing, while they are
            // still visible.
            if (group.expanded) {
                update.markPartial(position, selectedSize(group));
            }

            group.expanded = !group.expanded;
            if (group instanceof ExpandableItem) {
                ((ExpandableItem) group).onExpandChanged(group.expanded);
            }

            // The number of rows below the group is counted only after expanding, once the child
            // rows exist. A collapse therefore yields a partial update and an expand a full one.
            if (group.expanded) {
                update.markFull(position, selectedSize(group));
            }

            updateResult(update);
        }
    }

    /**
     * Removes the item from the tree first, then finds its row in the list still published, which
     * reflects the positions before the removal.
     */
    public void selectItem(ScanItem item) {
        rootNode.removeItem(item);
        int cnt = 1;

        GroupItem parent = item.getParent();
        if (!(parent instanceof SizedCategory)
                && parent != null && parent.getChildCount() == 0) {
            // if parent is not a category and is now empty,
            // its row is updated together with the item
            cnt = 2;
            item = parent;
        }

        // Matches by identity, not equals, so only this exact object's row is found. If it is not
        // visible, the update carries no range.
        int index = -1;
        for (int i = 0; i < getItems().size(); i++) {
            if (item == getItems().get(i)) {
                index = i;
                break;
            }
        }

        ListUpdate update = new ListUpdate();
        if (index != -1) {
            update.markPartial(index, cnt);
        }

        updateResult(update);
    }

    /**
     * Publishes the checked size of the whole tree, which getSavedSize and reportAndClean later
     * read back.
     */
    public void updateSize() {
        sizeLive.setValue(rootNode.sumCheckedSize());
    }

    /**
     * Describes one list refresh. resultType 1 is full and 2 is partial, and 0, the default, is
     * neither. index and count give the affected row range.
     */
    public static class ListUpdate {
        List<ScanItem> items;
        int resultType;
        int count;
        int index;

        public int getCount() {
            return count;
        }

        public List<ScanItem> getItems() {
            // An update that was never filled in yields a new empty list, not null.
            return items == null ? new ArrayList<ScanItem>() : items;
        }

        public int getIndex() {
            return index;
        }

        public boolean isPartial() {
            return resultType == 2;
        }

        public boolean isFull() {
            return resultType == 1;
        }

        public void markPartial(int index, int count) {
            resultType = 2;
            this.index = index;
            this.count = count;
        }

        public void markFull(int index, int count) {
            resultType = 1;
            this.index = index;
            this.count = count;
        }
    }
}
