/*
 * Runs a junk scan and clean screen. It asks for storage access, builds a CleanRequest from the
 * view model's categories and starts the scan one second later. Scan callbacks fill the view
 * model's tree (rootNode) and the header, and LiveData observers push list changes, state and
 * totals back into the adapter and clean button. When scanning ends, the stop button fades into a
 * clean button; pressing it gathers the checked leaf items, runs a three-second animation that
 * shrinks the shown sizes, then adds a result fragment and removes this one. Every delayed step
 * goes through one Handler that onDestroy empties, and the exiting flag blocks scan callbacks that
 * arrive late.
 */
package app.resources;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.MainActivity;
import com.miui.cleaner.common.base.BaseFragment;
import com.miui.cleaner.go.R;
import com.miui.cleaner.widget.AutoPasteRecyclerView;
import com.miui.cleaner.widget.HeaderFileSize;
import com.miui.cleaner.widget.MainGarbageView;

import navigation.BackHandler;
import app.clean.tree.GroupItem;
import app.clean.tree.SizedCategory;
import clean.CleanController;
import decoration.ItemSpacingDecoration;
import app.clean.InfoListDialog;
import format.FileSizeFormatter;
import monitor.ResourceMonitor;
import permission.PermissionHelper;
import app.clean.model.ExpandableItem;
import app.clean.model.ScanItem;
import app.scanlist.BaseViewHolder;
import app.scanlist.GroupViewHolder;
import app.scanlist.ScanListAdapter;
import scan.CleanRequest;
import scan.ScanManager;
import analytics.Analytics.CleanStats;
import analytics.Analytics.DislikeHelper.CleanAnalytics;
import analytics.Analytics.ScanReport;
import com.xiaomi.utils.DeviceUtils;
import app.util.FileOpener;
import util.ProgressHelper;
import app.util.WindowInsetUtils;
import cleaner.junk.JunkViewModel;
import whitelist.WhiteListManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the activity's back handler, the click listener for both buttons and the adapter's
 * item action listener. onAttach casts the host context to MainActivity, so attaching to any other
 * activity throws ClassCastException.
 */
public class ScanAndCleanFragment extends BaseFragment implements BackHandler, View.OnClickListener,
        ScanListAdapter.ItemActionListener {
    private static final String TAG = "ScanAndCleanFragment";
    /**
     * Lowest share of the largest category used when scaling the clean animation, so no category
     * reaches zero before 30% of the animation progress.
     */
    private static final float AUTO_SIZE_SCALE_MIN_MAX = 0.3f;
    private AutoPasteRecyclerView recyclerView;
    private ConfirmDialog stopDialog;
    /**
     * Set once the scan is cancelled. startScan checks it, so a request still waiting out the
     * one-second delay never starts after a stop. onBackPressed also uses it to tell a cancelled
     * scan from a finished one in analytics.
     */
    private boolean scanStopped = false;
    /**
     * Handler bound to the thread that builds the fragment. Scan start, finish, result reveal and
     * self-removal are all posted here, so onDestroy can drop them in one call.
     */
    private Handler handler = new Handler();
    private MainGarbageView garbageView;
    private MainActivity activity;
    /**
     * Task id returned by ScanManager.startScan. The value -1 means no scan was started, and
     * cancelScan then skips the cancel call.
     */
    private int scanTaskId = -1;
    /**
     * onFileFound adds each incremental file size to this field, so it holds the running byte
     * total found during the scan. finishScan and reportAndClean read that total.
     */
    private long scanStartTime = 0;
    /**
     * Raised by exitWithResult and onDestroy so that onScanFinished ignores callbacks arriving
     * while the screen is going away.
     */
    private boolean exiting = false;
    /**
     * The delayed finishScan posted by onScanFinished, kept so a confirmed stop can remove it and
     * finish at once. finishScan sets it back to null.
     */
    private Runnable pendingFinish;
    private HeaderFileSize headerView;
    private ScanCallback scanCallback = new ScanCallback();
    /**
     * Categories still being scanned. onScanStarted refills it and onCleanTypeDone removes entries
     * from it.
     */
    private final Set<CategoryType> scanningCategories = new HashSet<>(8);
    private ScanListAdapter itemAdapter;
    private LinearLayoutManager layoutManager;
    private Button stopButton;
    private Button cleanButton;
    private View contentView;
    private View headerRoot;
    private View mainContent;
    /**
     * Read in onAttach and added together as the main content's top padding in onCreateView, so
     * attach must come before inflation.
     */
    private int actionBarHeight = 0;
    private int statusBarHeight = 0;
    /**
     * Driven from 0 to 1 by the "CleanAnimProgress" animator through setCleanAnimProgress;
     * updateItemSizes turns it into shrinking sizes.
     */
    private float cleanAnimProgress = 0f;
    /**
     * AccelerateInterpolator with factor 3 computes input^6. onSlideChanged feeds it 1 - percent,
     * so at 10% scroll the header alpha is already about 0.53, and at 50% about 0.016.
     */
    private Interpolator progressInterpolator = new AccelerateInterpolator(3);
    /**
     * Cross-fade animators for the buttons, cancelled before a new cross-fade and in
     * onDestroyView.
     */
    private final List<Animator> fadeAnimators = new ArrayList<>();
    /**
     * Progress and header-fade animators of the clean sequence, cancelled before a new clean
     * starts and in onDestroyView.
     */
    private final List<Animator> cleanAnimators = new ArrayList<>(2);
    /**
     * Last configuration seen. updateFrom in onConfigurationChanged both reports the differing
     * fields and copies the new values in.
     */
    private final Configuration configuration = new Configuration();
    private boolean showBanner = true;
    /**
     * Set when storage permission is refused. onResume uses it, together with the idle state, to
     * retry once the user comes back.
     */
    private boolean permissionDenied;
    private final PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Sum of the checked leaf sizes collected when clean is pressed, passed to the result fragment
     * as "clean_size". It is only ever added to.
     */
    private long cleanedSize = 0;
    private JunkViewModel viewModel;
    /**
     * Added while cleaning. Returning true from onInterceptTouchEvent claims every gesture for the
     * RecyclerView, and the empty onTouchEvent discards it, so rows and scrolling receive no
     * touches.
     */
    private RecyclerView.OnItemTouchListener scrollListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            return true;
        }
    };

    /**
     * Computes the vertical offset stored through viewModel.setUserId. onSlideChanged reads it
     * back with getUserId and scales it by scroll percent for the activity's ball offset. Needs
     * both the view model and headerRoot, so it runs after view creation.
     */
    private void updateHeaderLayout() {
        Resources res = activity.getResources();
        int top = res.getDimensionPixelSize(R.dimen.scan_item_header_height);
        // When this device check passes, the header root gets top padding equal to main_video_top
        // minus the action bar height, and the stored offset shrinks by the action bar height. For
        // example, a header of 200 px, action bar of 60 px and video top of 100 px give 40 px
        // padding and an offset of 140.
        if (DeviceUtils.isMiui12()) {
            int actionBar = res.getDimensionPixelSize(R.dimen.main_actionbar_h_miui12);
            int gap = res.getDimensionPixelSize(R.dimen.main_video_top) - actionBar;
            headerRoot.setPadding(0, gap, 0, 0);
            top = top - actionBar;
        }
        viewModel.setUserId(top);
    }

    /**
     * 把某个item执行添加到白名单操作
     */
    private void addToWhiteList(ScanItem item) {
        // Runs the same view model steps as cleanItem (selectItem, then updateSize to recompute
        // totals) and refreshes the header before storing the item in the white list and toasting.
        viewModel.selectItem(item);
        viewModel.updateSize();
        refreshUI();
        WhiteListManager.getInstance(activity).add(item);
        Toast.makeText(activity, R.string.toast_add_white_list_success, Toast.LENGTH_SHORT).show();
        // A tree size of zero means nothing is left to show, so the result fragment opens with
        // isCleaned false, which removes this fragment at once rather than after a delay.
        if (viewModel.rootNode.getSize() == 0) {
            showResultFragment(false);
        }
    }

    private void scheduleFooterUpdate() {
        // Posting defers the measurement until after the pending layout pass, when the
        // RecyclerView has a measured height and width.
        recyclerView.post(() -> applyRemainingHeight());
    }

    /**
     * Measures the list height left below the items. The adapter's view types -2 and -3 add no
     * height. Heights are cached per view type in the adapter's position state, where -1 means not
     * yet measured. For example, a 1000 px list with three 300 px rows returns 100, and any
     * exception returns 0.
     */
    private int calcRemainingHeight() {
        try {
            int totalHeight = recyclerView.getMeasuredHeight();
            List<ScanItem> items = viewModel.getItems();
            // An empty or missing item list yields 0 rather than the full height.
            if (items == null || items.size() == 0) return 0;
            int consumed = 0;
            for (int i = 0; i < items.size(); i++) {
                int viewType = itemAdapter.getViewTypeFor(items.get(i), i);
                if (viewType != -2 &&
                        viewType != -3) {
                    int cachedHeight = itemAdapter.getPositionState(viewType);
                    int h = cachedHeight;
                    // On a cache miss, a throwaway holder of that type is created, bound to this
                    // item and measured at the list's exact width with unbounded height. The
                    // result is cached, so later items of the same type reuse it even if their
                    // content differs.
                    if (cachedHeight == -1) {
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        BaseViewHolder viewHolder = itemAdapter.createViewHolder(recyclerView, viewType);
                        viewHolder.bind(itemAdapter.getItemAt(i), viewModel.getState());
                        viewHolder.itemView.measure(widthSpec, heightSpec);
                        h = viewHolder.itemView.getMeasuredHeight();
                        itemAdapter.setPositionState(viewType, h);
                    }
                    consumed += h;
                    // Stops as soon as the rows fill the list, since no space remains; the method
                    // never returns a negative height.
                    if (consumed >= totalHeight) {
                        return 0;
                    }
                }
            }
            return totalHeight - consumed;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 停止扫描
     */
    private void cancelScan() {
        // When no task was ever started the id is still -1 and only the flag is set.
        if (scanTaskId != -1) {
            ScanManager.getInstance(activity).cancel(scanTaskId);
        }
        scanStopped = true;
    }

    /**
     * Cancels only animators that are started or running, then empties the list so callers can add
     * fresh ones. Animator.cancel also delivers onAnimationEnd, so the stop button's fade-out
     * listener still hides it.
     */
    private void cancelAnimators(List<Animator> animators) {
        if (animators == null || animators.isEmpty()) {
            return;
        }
        for (Animator animator : animators) {
            if (animator != null && (animator.isStarted() || animator.isRunning())) {
                animator.cancel();
            }
        }
        animators.clear();
    }

    /**
     * Deletes one item through CleanController from the item menu, then updates the tree totals
     * and header. When nothing is left it records lastCleanTime as uptime milliseconds and shows
     * the result without the clean animation.
     */
    private void cleanItem(ScanItem item) {
        CleanController.getInstance(activity).cleanItem(item, null);
        viewModel.selectItem(item);
        viewModel.updateSize();
        refreshUI();
        if (viewModel.rootNode.getSize() == 0) {
            MainActivity.lastCleanTime = SystemClock.uptimeMillis();
            showResultFragment(false);
        }
    }

    /**
     * 判断把当前的activity是否还存活
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    private void applyRemainingHeight() {
        // Hands the free height from calcRemainingHeight to the view model through setProgress.
        viewModel.setProgress(calcRemainingHeight());
    }

    private void showResultAfterClean() {
        showResultFragment(true);
    }

    /**
     * A full update inserts children at the given index, a partial one removes a range, and
     * anything else replaces the whole list. The footer height is not recomputed while cleaning.
     */
    private void onScanUpdate(JunkViewModel.ListUpdate update) {
        if (update.isFull()) {
            itemAdapter.insertChildren(update.getIndex(), update.getCount(), update.getItems());
        } else if (update.isPartial()) {
            itemAdapter.removeItems(update.getIndex(), update.getCount(), update.getItems());
        } else {
            itemAdapter.setItems(update.getItems());
        }
        if (viewModel.getState() == ScanState.STATE_CLEANING) {
            return;
        }
        scheduleFooterUpdate();
    }

    private void onProgressChanged(Integer progress) {
        // Forwards the position value from the view model to the adapter's scan-type marker.
        itemAdapter.notifyScanTypeChanged(progress);
    }

    private void onBottomPaddingChanged(Integer removed) {
        // Uses the observed value as bottom padding, with null treated as 0, while keeping the
        // current start, top and right padding.
        recyclerView.setPadding(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), removed == null ? 0 : removed);
    }

    private void onScanStateChanged(ScanState state) {
        itemAdapter.setScanState(state);
    }

    private void onTotalSizeChanged(Long total) {
        // A null total is ignored. Otherwise the button shows the formatted size and is disabled
        // for 0 bytes.
        if (total == null) {
            return;
        }
        cleanButton.setText(
                getString(R.string.mainbtn_text_quick_cleanup, FileSizeFormatter.formatSize(activity, total)));
        cleanButton.setEnabled(total != 0);
    }

    private static void scrollToView(RecyclerView listView, View view) {
        // Scrolls by the view's current top offset. A view at top -40 gives a scroll of -40, which
        // brings its top back to 0.
        listView.smoothScrollBy(0, view.getTop());
    }

    /**
     * Callback function invoked after a permission request has been handled.
     *
     * @param granted        indicates whether the storage permissions were granted
     */
    private void onPermissionResult(boolean granted) {
        // Granted access starts scanning every category. A refusal sets permissionDenied so
        // onResume can retry, and shows the helper's guide dialog.
        if (granted) {
            Log.i(TAG, "Permission Granted");
            scanAllCategories();
        } else {
            Log.i(TAG, "Permission Denied");
            permissionDenied = true;
            permissionHelper.showGuideDialog(activity);
        }
    }

    private void startScan(CleanRequest request) {
        // Does nothing once a stop was confirmed during the one-second start delay; otherwise it
        // keeps the task id for cancelScan and moves the state to scanning.
        if (!scanStopped) {
            scanTaskId = ScanManager.getInstance(activity).startScan(request, scanCallback);
            setScanState(ScanState.STATE_SCANNING);
        }
    }

    private void animateResultReveal() {
        // Runs 300 ms after finishScan, by which time the fragment may already be detached, so the
        // reveal is skipped when there is no activity.
        if (getActivity() != null) {
            animateToCleanButton();
        }
    }

    private void refreshUI() {
        // The header shows rootNode.getSize, while the log line shows rootNode.getTotalSize.
        long counts = viewModel.rootNode.getTotalSize();
        headerView.setFileSize(viewModel.rootNode.getSize());
        updateSummaryText();

        Log.i(TAG, "refreshUI: " + FileSizeFormatter.formatSize(activity, counts));
    }

    /**
     * Acts only when adapter position 0 is visible and its view still shows at least one pixel. It
     * waits for the item animator's move duration, or 120 ms without an animator, before
     * smooth-scrolling that row flush to the top.
     */
    private void realignTopItem(RecyclerView listView) {
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            return;
        }
        View firstChild = listView.getChildAt(0);
        if (firstChild.getTop() + firstChild.getHeight() <= 0) {
            return;
        }
        long delay = listView.getItemAnimator() == null ? 120 : listView.getItemAnimator().getMoveDuration();
        listView.postDelayed(() -> scrollToView(listView, firstChild), delay);
    }

    /**
     * 显示扫描退出确定框
     */
    private void confirmExit() {
        // Skipped when the activity is finishing or destroyed, since a dialog cannot be shown on
        // it.
        if (!isActivityAlive()) {
            return;
        }
        Resources res = activity.getResources();
        ConfirmDialog.create(activity, res.getString(R.string.dialog_title_esc_cleanmaster),
                res.getString(R.string.dialog_msg_esc_cleanmaster),
                res.getString(R.string.ok),
                res.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegative(Dialog dialog) {
                    }

                    @Override
                    public void onPositive(Dialog dialog) {
                        // Confirming leaves the screen with a cancelled result, then records the
                        // exit as happening during scanning.
                        ScanAndCleanFragment.this.exitWithResult();
                        CleanAnalytics.trackExit("scanning");
                    }
                });
    }

    /**
     * Builds menu titles and ids from the item type: id 0 cleans, 1 opens the item and 3 adds it
     * to the white list, matching the switch in onItemSelected. Types 1, 2, 8 and 1024 offer the
     * white-list entry only when canAddToWhiteList is true, types 4 and 16 always offer it, and
     * types not listed get no menu.
     */
    private void showItemMenu(ScanItem itemView) {
        if (itemView == null) {
            return;
        }
        Resources res = activity.getResources();
        int viewType = itemView.getItemType();
        String[] titles = null;
        int[] ids = null;
        switch (viewType) {
            case 1:
            case 2:
            case 8:
            case 1024:
                if (itemView.canAddToWhiteList()) {
                    titles = new String[]{res.getString(R.string.menu_clear),
                            res.getString(R.string.menu_view),
                            res.getString(R.string.menu_add_to_white_list)};
                    ids = new int[]{0, 1, 3};
                } else {
                    titles = new String[]{res.getString(R.string.menu_clear),res.getString(R.string.menu_view)};
                    ids = new int[]{0, 1};
                }
                break;
            case 4:
                titles = new String[]{res.getString(R.string.menu_clear), res.getString(R.string.menu_add_to_white_list)};
                ids = new int[]{0, 3};
                break;
            case 16:
                titles = new String[]{res.getString(R.string.menu_clear), res.getString(R.string.menu_view), res.getString(R.string.menu_add_to_white_list)}
                ;
                ids = new int[]{0, 1, 3};
                break;
            case 32:
            case 64:
                titles = new String[]{res.getString(R.string.menu_clear)};
                ids = new int[]{0};
                break;
        }
        if (titles != null) {
            final ScanItem item = itemView;

            // show menu dialog
            InfoListDialog.show(activity,
                    Html.fromHtml(TextUtils.isEmpty(item.getDisplayName()) ? item.getName() : item.getDisplayName()),
                    titles, ids,
                    new InfoListDialog.ItemListener() {

                        @Override
                        public void onItemSelected(int which, int id) {
                            switch (id) {
                                case 0:
                                    cleanItem(item);
                                    break;
                                case 1:
                                    FileOpener.open(activity, item);
                                    break;
                                case 3:
                                    addToWhiteList(item);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * On Android 11 and later with all-files access already granted, scanning starts immediately.
     * Otherwise the helper requests the storage permissions and reports back through
     * onPermissionResult. ResourceMonitor is registered here and unregistered in onDestroy.
     */
    private void requestPermissions() {
        permissionDenied = false;
        ResourceMonitor.register(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            scanAllCategories();
        } else {
            permissionHelper.requestPermissions(activity, PermissionHelper.STORAGE_PERMISSIONS,
                    this::onPermissionResult);
        }
    }

    private void confirmStopScan() {
        // Only one stop dialog is kept: an earlier one is dismissed before the new one replaces
        // the field.
        if (stopDialog != null) {
            stopDialog.dismiss();
        }
        Resources res = activity.getResources();
        stopDialog = ConfirmDialog.create(activity,
                res.getString(R.string.dialog_title_stop_scan),
                res.getString(R.string.dialog_msg_stop_scan),
                res.getString(R.string.ok),
                res.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegative(Dialog dialog) {
                    }

                    @Override
                    public void onPositive(Dialog dialog) {
                        CleanAnalytics.trackStop("scanning");
                        // Idle means the scan is still waiting out its one-second start delay, so
                        // the result is shown directly; cancelScan below then stops the queued
                        // start.
                        if (viewModel.getState() == ScanState.STATE_IDLE) {
                            showResultFragment(false);
                        }
                        // If onScanFinished had delayed finishScan, the delay is dropped and the
                        // finish runs now, which also clears pendingFinish.
                        if (pendingFinish != null) {
                            handler.removeCallbacks(pendingFinish);
                            finishScan();
                        }
                        cancelScan();
                    }
                });
    }

    /**
     * Cross-fades the stop button out and the clean button in over 500 ms each. The stop button is
     * hidden only at the end of its fade, and the clean button is shown at alpha 0 first so it
     * does not flash. The tree is then marked finished and the totals and header are refreshed.
     */
    private void animateToCleanButton() {
        cancelAnimators(fadeAnimators);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(stopButton, "alpha", 1f, 0f);
        fadeOut.setDuration(500);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stopButton.setVisibility(View.GONE);
            }
        });
        fadeOut.start();
        fadeAnimators.add(fadeOut);

        cleanButton.setVisibility(View.VISIBLE);
        cleanButton.setAlpha(0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(cleanButton, "alpha", 0f, 1f);
        fadeIn.setDuration(500);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.start();
        fadeAnimators.add(fadeIn);

        headerView.setScanText(getString(R.string.main_total_garbage));

        viewModel.rootNode.markScanFinished();
        viewModel.updateSize();
        refreshUI();
    }

    /**
     * Queues a scan of every category from the view model and starts the scan animation. The scan
     * itself begins one second later, from scanCategories.
     */
    private void scanAllCategories() {
        scanCategories(viewModel.getCategories());
        EventBus.getInstance().executeLight(new NoopRunnable());
        garbageView.startScanAnim();
    }

    /**
     * Maps each category to the type codes and scan ranges added to one request. CACHE adds three
     * codes (4 and 1024 advanced, 1 common), and the other categories add one code each. Starting
     * is delayed 1000 ms, and startScan checks scanStopped so a stop within that window prevents
     * it.
     */
    private void scanCategories(CategoryType... types) {
        CleanRequest request = new CleanRequest();
        for (CategoryType t : types) {
            switch (t) {
                case CACHE:
                    request.add(4, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
                    request.add(1, CleanRequest.ScanRange.SCAN_RANGE_COMMON);
                    request.add(1024, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
                    break;
                case AD:
                    request.add(8, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
                    break;
                case RESIDUAL:
                    request.add(2, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
                    break;
                case APK:
                    request.add(16, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
                    break;
                case MEMORY:
                    request.add(32, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
                    break;
            }
        }
        handler.postDelayed(() -> startScan(request), 1000);
    }

    /**
     * Moves to the scan-finished state, stops the scan animation and passes the found byte total
     * minus the memory total to postClean. It schedules the button cross-fade 300 ms later and
     * drops any pending delayed finish.
     */
    private void finishScan() {
        setScanState(ScanState.STATE_SCANNING_FINISH);
        garbageView.stopAnim();
        viewModel.postClean(scanStartTime - viewModel.getMemoryTotal());
        handler.postDelayed(() -> animateResultReveal(), 300);
        pendingFinish = null;
    }

    private void updateSummaryText() {
        // The header's summary text and content description are joined and stored in the view
        // model, and the adapter uses that value as its header description.
        viewModel.setPackageName(headerView.getSummaryText().toString() + headerView.getContentDescription().toString());
        itemAdapter.setHeaderDescription(viewModel.getPackageName());
    }

    private void setScanState(ScanState state) {
        viewModel.setState(state);
    }

    /**
     * Entry point for the activity to forward permission results, which the helper then reports
     * through onPermissionResult.
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Marks the screen as exiting, cancels any scan and finishes the activity with RESULT_CANCELED
     * and "isCleanCanceled" set to true.
     */
    public void exitWithResult() {
        exiting = true;
        cancelScan();
        Intent intent = new Intent();
        intent.putExtra("isCleanCanceled", true);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    /**
     * Largest total size among the root's categories, or 0 when there are none; updateItemSizes
     * divides by it.
     */
    public long maxCategorySize() {
        long maxSize = 0;
        for (int i = 0; i < viewModel.rootNode.getChildCount(); i++) {
            GroupItem category = viewModel.rootNode.getCategory(i);
            if (category.getTotalSize() > maxSize) {
                maxSize = category.getTotalSize();
            }
        }
        return maxSize;
    }

    /**
     * While scanning, clicks are ignored. Otherwise a click opens the item's menu, and a group
     * with at least one child is also expanded or collapsed.
     */
    @Override
    public void onItemClick(int position) {
        // Disable click during scanning
        if (viewModel.getState() == ScanState.STATE_SCANNING) {
            return;
        }
        ScanItem item = itemAdapter.getItemAt(position);
        showItemMenu(itemAdapter.getItemAt(position));
        if (item instanceof GroupItem && ((GroupItem) item).getChildCount() > 0) {
            viewModel.toggleItem(position);
        }
    }

    @Override
    public void onItemAction(int position) {
        // Disable expand during scanning
        if (viewModel.getState() == ScanState.STATE_SCANNING) {
            return;
        }
        // Expands or collapses the item at this position through the view model.
        viewModel.toggleItem(position);
    }

    @Override
    public void onItemCheckedChange(int position, boolean checked) {
        // Updates the row's checked state, then recomputes the totals that drive the clean button
        // text.
        itemAdapter.setItemChecked(position, checked);
        viewModel.updateSize();
    }

    /**
     * Ignored while exiting. If anything was found, a cancelled scan finishes at once, while a
     * completed one treats garbageView.getScanSize as remaining milliseconds. Above 300,
     * finishScan runs that value minus 300 ms later (1000 becomes 700 ms); otherwise it runs now.
     * If nothing was found, the result screen opens directly.
     */
    public void onScanFinished(boolean cancelled) {
        if (exiting) {
            return;
        }
        if (viewModel.rootNode.getSize() != 0) {
            if (cancelled) {
                finishScan();
            } else {
                long msDifference = garbageView.getScanSize();
                if (msDifference > 300) {
                    pendingFinish = () -> finishScan();
                    handler.postDelayed(pendingFinish, msDifference - 300);
                } else {
                    finishScan();
                }
            }
        } else {
            setScanState(ScanState.STATE_SCANNING_FINISH);
            MainActivity.lastCleanTime = SystemClock.uptimeMillis();
            showResultFragment(false);
        }
    }

    /**
     * Fades the header and scan animation as the list scrolls, except while cleaning, when they
     * stay opaque.
     */
    public void onSlideChanged(float percent) {
        float alpha = progressInterpolator.getInterpolation(1.0f - percent);
        if (viewModel.getState() == ScanState.STATE_CLEANING) {
            headerView.setAlpha(1.0f);
            garbageView.setAlpha(1.0f);
        } else {
            headerView.setAlpha(alpha);
            garbageView.setAlpha(alpha);
        }
        if (activity != null) {
            // The activity's ball offset grows linearly with scroll: a stored offset of 140 at 50%
            // scroll gives 70.
            activity.setBallOffset((int) (viewModel.getUserId()*percent));
        }
    }

    public void setBannerVisible(boolean showBanner) {
        this.showBanner = showBanner;
    }

    /**
     * Returns early when the activity is destroyed or a fragment tagged "result_fragment" already
     * exists, so repeated calls add only one result fragment. The main content fades out after 300
     * ms, and the result fragment is added with the cleaned size and whether the clean animation
     * ran.
     */
    public void showResultFragment(boolean isCleaned) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (activity.isDestroyed() || fm.findFragmentByTag("result_fragment") != null) {
            return;
        }
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(mainContent, "alpha", 1f, 0f);
        contentAnimator.setDuration(300);
        contentAnimator.setStartDelay(300);
        contentAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        contentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                recyclerView.setVisibility(View.INVISIBLE);
            }
        });
        contentAnimator.start();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putLong("clean_size", cleanedSize);
        args.putBoolean("is_clean_anim", isCleaned);
        fragment.setArguments(args);
        ft.add(R.id.result_content, fragment, "result_fragment");
        ft.commit();
        // After a clean, this fragment is removed 1000 ms later, so the clean animation overlaps
        // the result. If the activity is gone by then, only list touches are re-enabled.
        if (isCleaned) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setIsBanTouch(false);
                    if (!isActivityAlive()) {
                        return;
                    }
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.remove(ScanAndCleanFragment.this);
                    ft.commit();
                }
            }, 1000);
        } else {
            // Without a clean the header, scan animation and list are hidden and this fragment is
            // removed immediately.
            recyclerView.setIsBanTouch(false);
            if (activity != null) {
                activity.setHeaderVisible(false);
            }
            garbageView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
            FragmentTransaction ft2 = fm.beginTransaction();
            ft2.remove(this);
            ft2.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Copies the current configuration so onConfigurationChanged has a base to compare
        // against.
        configuration.setTo(this.getResources().getConfiguration());
        activity = (MainActivity) context;
        Resources res = getResources();
        actionBarHeight = res.getDimensionPixelSize(R.dimen.main_scan_actionbar_h);
        statusBarHeight = res.getDimensionPixelSize(R.dimen.main_scan_status_bar_h);
        // Takes the larger of the dimension resource and the measured status bar height, so the
        // content is never padded by less than the real bar.
        statusBarHeight = Math.max(statusBarHeight, WindowInsetUtils.getStatusBarHeight(activity, statusBarHeight));
        activity.setBackHandler(this);
    }

    @Override
    public boolean onBackPressed() {
        if (viewModel.getState() == ScanState.STATE_SCANNING) {
            confirmExit();
        } else {
            if (viewModel.getState() == ScanState.STATE_SCANNING_FINISH) {
                CleanAnalytics.trackExit(scanStopped ? "scan_canceled" : "scan_finished");
            }
            exitWithResult();
        }
        CleanAnalytics.trackClick("back_click");
        return true;
    }

    @Override
    public void onClick(View v) {
        // Stop asks for confirmation first. Clean collects checked items from categories and their
        // children, descending one more level into ExpandableItem groups.
        switch (v.getId()) {
            case R.id.button_stop:
                confirmStopScan();
                CleanAnalytics.trackClick("stop_click");
                break;
            case R.id.button_clean:
                List<ScanItem> selected = new LinkedList<>();
                long others = 0;
                // Filter out all checked items
                for (int i = 0, groupCount = viewModel.rootNode.getChildCount(); i < groupCount; i++) {
                    GroupItem group = viewModel.rootNode.getCategory(i);
                    if (group == null) {
                        continue;
                    }
                    for (int j = 0, childCount = group.getChildCount(); j < childCount; j++) {
                        ScanItem item = group.getChild(j);
                        if (item instanceof ExpandableItem) {
                            GroupItem expandable = (ExpandableItem)item;
                            for (int k = 0, leafCount = expandable.getChildCount(); k < leafCount; k++) {
                                ScanItem child = expandable.getChild(k);
                                if (!child.isChecked()) {
                                    // Unchecked leaves inside expandable groups are added to the
                                    // size reported as "unClearedCacheSize"; unchecked plain
                                    // children are skipped without being counted.
                                    others += child.getSize();
                                    continue;
                                }
                                cleanedSize += child.getSize();
                                selected.add(child);
                            }
                        } else {
                            if (!item.isChecked()) {
                                continue;
                            }
                            cleanedSize += item.getSize();
                            selected.add(item);
                        }
                    }
                }
                Intent data = new Intent();
                data.putExtra("unClearedCacheSize", others);
                // Cleaning reports OK; exitWithResult reports cancelled with "isCleanCanceled".
                activity.setResult(Activity.RESULT_OK, data);
                // Disables the button and enters the cleaning state before the animation starts,
                // so a second press cannot start another clean.
                cleanButton.setEnabled(false);
                setScanState(ScanState.STATE_CLEANING);
                cleanButton.setText(R.string.hints_quick_cleanning);
                // Disable touches during clean
                recyclerView.setIsBanTouch(true);
                // Jumps to the top when the list can still scroll upward, so the animation starts
                // from the first rows.
                if (recyclerView.canScrollVertically(-1)) {
                    recyclerView.scrollToPosition(0);
                }
                recyclerView.addOnItemTouchListener(scrollListener);
                garbageView.startCleanAnim();
                viewModel.deselectAll();
                cancelAnimators(cleanAnimators);
                // The property name "CleanAnimProgress" makes the animator call
                // setCleanAnimProgress for 3000 ms, so that method must stay public with that name
                // and a float parameter.
                ObjectAnimator rateAnimator = ObjectAnimator.ofFloat(this, "CleanAnimProgress", 0f, 1f);
                rateAnimator.setDuration(3000);
                rateAnimator.start();
                cleanAnimators.add(rateAnimator);
                // The header size fades out over 150 ms starting at 3200 ms, just after the size
                // animation ends.
                ObjectAnimator sizeFadeOut = ObjectAnimator.ofFloat(headerView, "alpha", 1f, 0f);
                sizeFadeOut.setDuration(150);
                sizeFadeOut.setInterpolator(new DecelerateInterpolator(1.5f));
                sizeFadeOut.setStartDelay(3200);
                sizeFadeOut.start();
                cleanAnimators.add(sizeFadeOut);
                // Multiplies the result delay by the system animator duration scale so it stays in
                // step with the animators. A scale of 0.5 gives 1600 ms, and 0 gives no delay.
                float scale = 1.0f;
                if (activity != null) {
                    scale = Settings.Global.getFloat(activity.getContentResolver(),
                            Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
                }
                handler.postDelayed(() -> showResultAfterClean(), (int)(3200*scale));
                this.garbageView.playBallFlyAnim(3500, this.headerView);
                // Progress from ProgressHelper moves the activity's ball, with pendingCount as the
                // offset at full progress.
                ProgressHelper.start(new ActivityProgressListener(activity, viewModel.pendingCount));
                CleanController.getInstance(activity).cleanItems(selected, null);
                MainActivity.lastCleanTime = SystemClock.uptimeMillis();

                // Marks cleaning in the view model and hands it the found byte total for
                // reporting.
                viewModel.setCleaning(true);
                viewModel.reportAndClean(scanStartTime);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom returns a bitmask of changed fields. Only a screen-size change triggers a
        // footer recalculation, and that happens after the next layout.
        int changes = configuration.updateFrom(newConfig);
        if ((changes & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
            scheduleFooterUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without a parent, so the root's layout parameters are not applied from the
        // container.
        contentView = inflater.inflate(R.layout.op_fragment_main_scan_clean_layout, null);
        headerView = contentView.findViewById(R.id.header);
        headerView.setFileSize(0L);
        stopButton = contentView.findViewById(R.id.button_stop);
        headerRoot = contentView.findViewById(R.id.header_root);
        cleanButton = contentView.findViewById(R.id.button_clean);
        recyclerView = contentView.findViewById(R.id.items);
        mainContent = contentView.findViewById(R.id.main_content);
        mainContent.setPadding(0, statusBarHeight + actionBarHeight, 0, 0);
        garbageView = contentView.findViewById(R.id.mgv_main);
        stopButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception ignored) {
                }
            }
        });
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The list's scroll percent drives onSlideChanged, which fades the header and moves the
        // ball.
        recyclerView.setOnScrollPercentChangeListener(this::onSlideChanged);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of 0 also arrives after layout passes, so the first row is realigned
                // whenever the list lays out, except during cleaning.
                if (dy == 0 && ScanAndCleanFragment.this.viewModel.getState() != ScanState.STATE_CLEANING) {
                    realignTopItem(recyclerView);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE. When scrolling stops during cleaning, the header
                // and animation are forced back to full opacity.
                if (newState == 0 && ScanAndCleanFragment.this.viewModel.getState() == ScanState.STATE_CLEANING) {
                    headerView.setAlpha(1.0f);
                    garbageView.setAlpha(1.0f);
                }
            }
        });
        this.recyclerView.setAlignItemIndex(0);
        // The activity header is shown only on devices that support the banner and when
        // setBannerVisible left it on.
        if (DeviceUtils.isBannerSupported() && showBanner) {
            activity.setHeaderVisible(true);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Flags exiting before cancelling, so a cancel callback does not show the result or post
        // more work. All pending handler work is then dropped.
        exiting = true;
        cancelScan();
        handler.removeCallbacksAndMessages(null);
        ResourceMonitor.unregister(activity);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels both animator lists and dismisses the stop dialog so none of them touch views
        // that are being destroyed.
        cancelAnimators(fadeAnimators);
        cancelAnimators(cleanAnimators);
        if (stopDialog != null) {
            stopDialog.dismiss();
        }
        if (garbageView != null) {
            garbageView.releaseAnim();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (garbageView != null) {
            garbageView.pauseAnim();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, ": resume");
        ResourceMonitor.refresh(activity);
        if (garbageView != null) {
            garbageView.resumeAnim();
        }
        // Retries after a refused permission only while the scan has not started: it scans if
        // access was granted in the meantime, otherwise it shows the guide again.
        if (viewModel.getState() == ScanState.STATE_IDLE && permissionDenied) {
            if (permissionHelper.hasStoragePermission(activity)) {
                scanAllCategories();
            } else {
                permissionHelper.showGuideDialog(activity);
            }
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, while the observers below are tied to the view
        // lifecycle, so they stop when the view is destroyed.
        viewModel = new ViewModelProvider(
                requireActivity()).get(JunkViewModel.class);
        viewModel.getResultLiveData()
                .observe(getViewLifecycleOwner(), update -> onScanUpdate(update));
        viewModel.getPositionLive()
                .observe(getViewLifecycleOwner(), progress -> onProgressChanged(progress));
        viewModel.getProgressLive()
                .observe(getViewLifecycleOwner(), removed -> onBottomPaddingChanged(removed));
        viewModel.getStateLive()
                .observe(getViewLifecycleOwner(), state -> onScanStateChanged(state));
        viewModel.getSizeLive()
                .observe(getViewLifecycleOwner(), total -> onTotalSizeChanged(total));
        // Maximum ball offset used by ActivityProgressListener during cleaning, the sum of two
        // dimension resources.
        viewModel.pendingCount = getResources().getDimensionPixelSize(R.dimen.main_scan_ball_trans_y) + getResources().getDimensionPixelSize(R.dimen.dp_px_20);
        // Must follow view model creation, since it stores its result there.
        updateHeaderLayout();
        viewModel.initCategories();
        // May queue the scan right away, but scanCategories delays the start by one second, so the
        // adapter set up below is in place first.
        requestPermissions();
        itemAdapter = new ScanListAdapter();
        itemAdapter.setActionListener(this);
        recyclerView.setAdapter(itemAdapter);
        setScanState(ScanState.STATE_IDLE);
        recyclerView.scrollToPosition(0);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.main_scan_item_me_ms)), 0);
        CleanStats.trackPage("main");
    }

    /**
     * Each category's shown size falls linearly to zero over the first alphaEnd of progress, where
     * alphaEnd is its share of the largest category, at least 0.3. With a 100 MB maximum, a 20 MB
     * category gets 0.3: at progress 0.15 it shows 10 MB and from 0.3 on it shows 0. The largest
     * category reaches 0 only at 1. The header shows the sum, and visible group rows show their
     * own value.
     */
    public void updateItemSizes() {
        float sizeRate, maxSize = this.maxCategorySize();
        long sumSize = 0;
        for (int i = 0; i < viewModel.rootNode.getChildCount(); i++) {
            float categorySize = viewModel.rootNode.getCategory(i).getTotalSize();
            float alphaEnd = Math.max(categorySize / maxSize, 0.3f);
            sizeRate = cleanAnimProgress > alphaEnd ? 1 : cleanAnimProgress / alphaEnd;
            sumSize += (long)(categorySize * (1 - sizeRate));
        }
        headerView.setFileSize(sumSize);

        for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof GroupViewHolder) {
                GroupViewHolder gh = (GroupViewHolder) viewHolder;
                ScanItem item = itemAdapter.getItemAt(gh.getAdapterPosition());
                if (!(item instanceof SizedCategory)) {
                    // The loop over visible rows stops at the first group row whose item is not a
                    // SizedCategory.
                    break;
                }
                float categorySize = ((SizedCategory)item).getTotalSize();
                float alphaEnd = Math.max(categorySize/maxSize, AUTO_SIZE_SCALE_MIN_MAX);
                sizeRate = cleanAnimProgress > alphaEnd ? 1 : cleanAnimProgress/ alphaEnd;
                gh.sizeView.setText(FileSizeFormatter.formatShort(activity, (long) (categorySize * (1 - sizeRate))));
            }
        }
    }

    /**
     * Called by the "CleanAnimProgress" ObjectAnimator on each frame.
     */
    public void setCleanAnimProgress(float progress) {
        cleanAnimProgress = progress;
        this.updateItemSizes();
    }

    /**
     * Runnable whose run method is empty, handed to EventBus.executeLight when a full scan is
     * queued.
     */
    static class NoopRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * Scan listener that feeds found items and sizes into the tree and header. It records the time
     * each category finishes and reports durations and item counts when the scan completes.
     */
    private class ScanCallback extends CleanScanCallback {
        private long apkTime = 0;
        private long cacheTime = 0;
        private long residualTime = 0;
        private long adTime = 0;
        private long memoryTime = 0;
        private long scanDuration = 0;
        private long scanStart = 0;
        private long cacheCount = 0;
        private long adCount = 0;
        private long residualCount = 0;
        private long apkCount = 0;

        /**
         * Each category time is measured from scanStart, which onScanStarted sets, so it is the
         * elapsed time rather than a timestamp.
         */
        private void recordCategoryTime(CategoryType category) {
            switch (category) {
                case CACHE:
                    cacheTime = System.currentTimeMillis() - scanStart;
                    break;
                case AD:
                    adTime = System.currentTimeMillis() - scanStart;
                    break;
                case RESIDUAL:
                    residualTime = System.currentTimeMillis() - scanStart;
                    break;
                case APK:
                    apkTime = System.currentTimeMillis() - scanStart;
                    break;
                case MEMORY:
                    memoryTime = System.currentTimeMillis() - scanStart;
                    break;
            }
        }

        private void reportCounts() {
            // Counts come from the tree as it stands when the scan completes. Memory has no count
            // reported.
            this.cacheCount = viewModel.rootNode.getItemCount(CategoryType.CACHE);
            this.adCount = viewModel.rootNode.getItemCount(CategoryType.AD);
            this.apkCount = viewModel.rootNode.getItemCount(CategoryType.APK);
            this.residualCount = viewModel.rootNode.getItemCount(CategoryType.RESIDUAL);
            ScanReport.reportCounts(residualCount, adCount,
                    cacheCount, apkCount);
        }

        @Override
        public void onScanFinished() {
            // The fragment's finish handling runs before the durations are computed and reported.
            ScanAndCleanFragment.this.onScanFinished(false);
            scanDuration = System.currentTimeMillis() - scanStart;
            ScanReport.reportDurations(residualTime,
                    adTime, cacheTime, memoryTime, apkTime, scanDuration);
            reportCounts();
        }

        @Override
        public void onScanCanceled() {
            ScanAndCleanFragment.this.onScanFinished(true);
        }

        @Override
        public void onScanStarted() {
            scanStart = System.currentTimeMillis();
            // Resets the category set to every category in the view model for this scan.
            scanningCategories.clear();
            Collections.addAll(scanningCategories, viewModel.getCategories());
        }

        @Override
        public void onTargetFound(CategoryType categoryType, String path, ScanItem item) {
            // Items that fail isValid are never added to the tree.
            if (item.isValid()) {
                viewModel.rootNode.addItem(categoryType, activity, item);
            }
        }

        @Override
        public void onFileFound(CategoryType categoryType, String path, long size,
                                boolean isIncrement) {
            // Only incremental reports add to the running total shown in the header.
            if (isIncrement) {
                ScanAndCleanFragment.this.scanStartTime += size;
                headerView.setFileSize(ScanAndCleanFragment.this.scanStartTime);
                updateSummaryText();
            }
        }

        @Override
        public void onCleanTypeDone(CategoryType category) {
            // A finished category is removed, cleared in the view model and timed only while more
            // than one remains; completion of the last one changes nothing here.
            if (scanningCategories.size() > 1) {
                scanningCategories.remove(category);
                viewModel.clearCategory(category);
                recordCategoryTime(category);
            }
        }

        @Override
        public void onScan(int type, String path) {
            super.onScan(type, path);
            // The scanned path appears in the header only while the state is still scanning.
            if (viewModel.getState() == ScanState.STATE_SCANNING) {
                Resources res = activity.getResources();
                String summaryText = res.getString(R.string.hints_deepclean_scanning, path);
                headerView.setScanText(summaryText);
                updateSummaryText();
            }
        }
    }

    /**
     * Moves the activity's ball as clean progress runs: progress 0.5 with a maximum of 300 gives
     * 150. The activity is held weakly, and updates are skipped once it has been collected.
     */
    private static class ActivityProgressListener implements ProgressHelper.ProgressListener {

        private WeakReference<MainActivity> activityRef;
        private int maxProgress;

        public ActivityProgressListener(MainActivity activity, int maxProgress) {
            this.activityRef = new WeakReference<>(activity);
            this.maxProgress = maxProgress;
        }

        @Override
        public void onProgress(float progress) {
            if (activityRef != null) {
                MainActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.setBallOffset((int) (progress * maxProgress));
                }
            }
        }
    }
}
