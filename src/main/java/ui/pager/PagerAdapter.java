/*
 * Abstract base for a pager's page adapter. Subclasses supply the page count, page creation and
 * destruction, and view-to-object matching. The update, state, position and width hooks have no-op
 * or fixed defaults.
 */
package ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PagerAdapter {
    public PagerAdapter() {
        new DataSetObservable();
    }

    public abstract int getCount();

    //在容器内创建页面，并返回与之关联的对象。
    @NonNull
    public abstract Object instantiateItem(@NonNull ViewGroup container, int position);

    @Deprecated
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
    }

    //销毁容器内的视图。
    public abstract void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object);

    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    /**
     * The ViewGroup overloads delegate to the deprecated View overloads, so a subclass that
     * overrides either form is called.
     */
    public void startUpdate(@NonNull ViewGroup container) {
        this.startUpdate((View)container);
    }

    @Deprecated
    public void startUpdate(@NonNull View container) {
    }

    public void finishUpdate(@NonNull ViewGroup container) {
        this.finishUpdate((View)container);
    }

    @Deprecated
    public void finishUpdate(@NonNull View container) {
    }

    @Nullable
    public Parcelable saveState() {
        // Returning null means no adapter state is saved.
        return null;
    }

    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    public int getItemPosition(@NonNull Object object) {
        // Every object gets -1; what that position means is decided by the pager that calls this.
        return -1;
    }

    public float getPageWidth(int position) {
        return 1.0F;
    }

    public void destroyItemCompat(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Routes to the deprecated View overload, not the abstract ViewGroup one, so it does
        // nothing unless that overload is overridden.
        this.destroyItem((View)container, position, object);
    }

    void setViewPagerObserver(DataSetObserver observer) {
        synchronized(this) {
        }
    }


}
