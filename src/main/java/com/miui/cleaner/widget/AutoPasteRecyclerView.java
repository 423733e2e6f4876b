/*
 * A RecyclerView with a LinearLayoutManager in which items 0 through alignItemIndex act as a
 * header that snaps. When a drag or fling ends inside the header, the list either scrolls back so
 * the header is fully shown or scrolls forward past its whole height. alignHeight is the summed
 * height of those items, measured from laid-out children while item 0 is first, and itemHeights
 * keeps each height so the first visible position can be turned into a scroll offset. onTouchEvent
 * snaps on release using the fling velocity, and InternalScrollListener snaps when scrolling goes
 * idle and reports how far the header has scrolled as a 0 to 1 percent. The animating flag, set
 * from finger down to finger up, stops slideToOffset from fighting the finger.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AutoPasteRecyclerView extends RecyclerView {

  private int alignItemIndex; // 第一个 view ,设置的值为2，就是第3个view
  private int alignHeight; // 如果设置的值为2，那么alignHeight就是前3个view的高度
  private float downRawY;
  private float downY;
  private boolean atBottom;
  private Context context;
  private int activePointerId;
  private VelocityTracker velocityTracker;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private RecyclerView.OnScrollListener scrollListener;
  /**
   * When true, flings faster than 1500 px/s are not snapped on release and fall through to the
   * default handling.
   */
  private boolean heavySlideNoAnim;
  /**
   * Milliseconds of snap animation per pixel of offset.
   */
  private float flingFactor = 1.5f;
  private int targetOffset;//设置滑到对应位置的偏移量
  private boolean animating = false; //正在(手动)滑动
  private boolean banTouch;
  /**
   * Heights of items 0 through alignItemIndex in order, from the last measurement or from
   * setItemHeightList.
   */
  private ArrayList<Integer> itemHeights = new ArrayList<>();
  private InternalScrollListener internalScrollListener = new InternalScrollListener();
  private int marginTopPixel;//设置底部碎片的最上面距离屏幕上边的距离值
  private boolean topDraggable = false;//是否能从顶部拖动
  public interface ScrollPercentListener {

    void onPercentChanged(float percent);
  }

  public AutoPasteRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    context = getContext();
    alignItemIndex = 1;
    maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    setBackground(new ColorDrawable(Color.TRANSPARENT));
    banTouch = false;
    super.addOnScrollListener(internalScrollListener);
  }

  /**
   * Measures only once: any nonzero alignHeight, including one from setAlignHeight, is kept. It
   * also measures only while position 0 is the first visible item, so child index i is adapter
   * position i. If fewer than alignItemIndex + 1 children are laid out, only those are summed.
   * Example: with alignItemIndex 1 and children 300 and 120 px high, itemHeights is [300, 120] and
   * alignHeight is 420.
   */
  private void measureAlignHeight() {
    if (alignHeight != 0) {
      return;
    }
    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
    if (layoutManager == null) {
      return;
    }
    int FirstVisible = layoutManager.findFirstVisibleItemPosition();
    if (FirstVisible != 0) {
      return;
    }
    itemHeights.clear();
    alignHeight = 0;
    for (int i = 0; i < alignItemIndex + 1 && i < getChildCount(); ++i) {
      int height = getChildAt(i).getHeight();
      itemHeights.add(height);
      alignHeight += height;
    }
  }

  /**
   * Nothing happens while a finger is down, when the offset is zero, or when it equals the last
   * target, so a second snap of the same distance is dropped. Duration is 1.5 ms per pixel,
   * clamped to 400–1000 ms. For example, 200 px gives 300, raised to 400; 500 px gives 750; 800 px
   * gives 1200, cut to 1000.
   */
  public void slideToOffset(int offset) {
    if (animating)
      return;
    if (offset != 0 && offset != targetOffset) {
      targetOffset = offset;
      smoothScrollBy(0, offset, null,
              Math.min(1000, Math.max(400, (int) (Math.abs(offset) * flingFactor))));
    }
  }

  /**
   * Message 104 carries a snap offset in arg1 from the idle-scroll listener, so the snap runs from
   * the message queue and not inside the scroll callback.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 104:
        slideToOffset(msg.arg1);
        break;
      }
    }
  };

  public int getAlignHeight() {
    return alignHeight;
  }

  public float getFirstY() {
    return downY;
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<Integer> getItemHeightList() {
    return itemHeights;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Removes any pending snap message so none runs after the view is detached.
    handler.removeCallbacksAndMessages(null);
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // 触摸事件不会执行，直接返回true
    if (banTouch) {
      return true;
    }
    if (getChildCount() == 0) {
      return super.onInterceptTouchEvent(ev);
    }
    int action = ev.getAction();
    // The down position, the pointer id and the header height are recorded in the intercept pass.
    // They are set here even when a child goes on to handle the gesture.
    if (action == MotionEvent.ACTION_DOWN) {
      // Setting animating on finger down blocks slideToOffset until the finger lifts.
      animating = true;
      downRawY = ev.getRawY();
      downY = ev.getY();
      activePointerId = ev.getPointerId(0);
      measureAlignHeight();
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      animating = false;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (banTouch) {
      return true;
    }
    if (getChildCount() == 0) {
      return super.onTouchEvent(ev);
    }

    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
    int firstVisible = layoutManager.findFirstVisibleItemPosition();

    //非顶部可拖动情况下，不影响onclick()事件
    if (!topDraggable) {
      View firstView = getChildAt(0);
      int firstViewHeight = firstView.getHeight();
      // The check uses raw screen Y, with marginTopPixel as the list's top edge on screen, so it
      // matches a touch that falls inside the first item's bounds.
      if (firstVisible == 0 && ev.getRawY() >= marginTopPixel && ev.getRawY() <= (firstViewHeight + firstView.getTop() + marginTopPixel)) {
        animating = false;
        return false;
      }
    }

    View childAt = getChildAt(firstVisible);
    // 这里认为第一个itemView
    if (firstVisible == 0 && childAt != null && childAt.getTop() == 0) {
      if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
        animating = false;
      }
      return super.onTouchEvent(ev);
    }

    View view = getChildAt(getChildCount() - 1);
    if (view != null && view.getBottom() == getHeight()) {
      if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
        animating = false;
      }
      return super.onTouchEvent(ev);
    }

    // The tracker is created lazily. It is recycled only when a release falls through without
    // snapping.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }

    velocityTracker.addMovement(ev);
    int action = ev.getAction();
    switch (action) {
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL: {
      animating = false;
      VelocityTracker tracker = velocityTracker;
      // Velocity is in px per second, capped at the platform maximum. A negative value means the
      // finger moved up, which scrolls the content forward.
      tracker.computeCurrentVelocity(1000, maxFlingVelocity);
      float yVelocity = tracker.getYVelocity(activePointerId);
      int firstVisible1 = layoutManager.findFirstVisibleItemPosition();
      if (firstVisible1 <= alignItemIndex && alignHeight != 0) {
        int offsetY = 0;
        for (int i = 0; i < firstVisible1 && i < itemHeights.size(); ++i) {
          int itemHeight = itemHeights.get(i);
          offsetY -= itemHeight;
        }
        // targetOffset is the negative of the distance scrolled into the header: the heights of
        // the items before the first visible one, plus the first child's top, which is negative.
        // Example: itemHeights [300, 120] and first visible 1 with a top of -50 give -300 - 50 =
        // -350, so 350 of the 420 px are scrolled.
        int targetOffset = offsetY + getChildAt(0).getTop();
        // The branches go by velocity. A slow upward fling completes forward unless it is under 2%
        // in. A fast upward fling completes forward. A slow downward fling returns to the top
        // unless it is over 98% in. A fast downward fling returns to the top. Example: with 350 of
        // 420 scrolled and a slow upward fling, 350 > 8.4, so the list slides 70 px forward.
        if (yVelocity > -1500 && yVelocity < -minFlingVelocity) {
          if (Math.abs(targetOffset) > alignHeight * 0.02f) {
            slideToOffset(alignHeight - Math.abs(targetOffset));//手指刚松开
          } else {
            slideToOffset(-Math.abs(targetOffset));//手指刚松开
          }
          return true;
        } else if (yVelocity > Integer.MIN_VALUE && yVelocity < -1500 && !heavySlideNoAnim) {
          slideToOffset(alignHeight - Math.abs(targetOffset));//手指刚松开
          return true;
        } else if (yVelocity < 1500 && yVelocity > minFlingVelocity) {
          if (Math.abs(targetOffset) > alignHeight * 0.98f) {
            slideToOffset(alignHeight - Math.abs(targetOffset));//手指刚松开
          } else {
            slideToOffset(-Math.abs(targetOffset));//手指刚松开
          }
          return true;
        } else if (yVelocity < Integer.MAX_VALUE && yVelocity > 1500 && !heavySlideNoAnim) {
          slideToOffset(-Math.abs(targetOffset));//手指刚松开
          return true;
        } else if (Math.abs(yVelocity) < minFlingVelocity) {
          if (ev.getRawY() < downRawY) {
            if (Math.abs(targetOffset) > alignHeight * 0.02f) {
              slideToOffset(alignHeight - Math.abs(targetOffset));//手指刚松开
            } else {
              slideToOffset(-Math.abs(targetOffset));//手指刚松开
            }
          } else {
            if (Math.abs(targetOffset) > alignHeight * 0.98f) {
              slideToOffset(alignHeight - Math.abs(targetOffset));//手指刚松开
            } else {
              slideToOffset(-Math.abs(targetOffset));//手指刚松开
            }
          }
          return true;
        }
      }
      if (velocityTracker != null) {
        velocityTracker.clear();
        velocityTracker.recycle();
        velocityTracker = null;
      }
    }
    break;
    }
    return super.onTouchEvent(ev);
  }

  /**
   * A nonzero value stops measureAlignHeight from measuring again. Setting 0 lets the next
   * measurement run.
   */
  public void setAlignHeight(int alignHeight) {
    this.alignHeight = alignHeight;
  }

  public void setAlignItemIndex(int index) {
    alignItemIndex = index;
  }

  public void setHeavySlideNoAnim(boolean heavySlideNoAnim) {
    this.heavySlideNoAnim = heavySlideNoAnim;
  }

  public void setIsBanTouch(boolean isBanTouch) {
    banTouch = isBanTouch;
  }

  /**
   * Copies the given heights into the list that is kept.
   */
  public void setItemHeightList(List<Integer> itemHeights) {
    this.itemHeights.clear();
    this.itemHeights.addAll(itemHeights);
  }

  public void setMarginTopPixel(int marginTopPixel) {
    this.marginTopPixel = marginTopPixel;
  }

  /**
   * Replaces the RecyclerView behavior: the listener is only stored, and InternalScrollListener
   * calls it after its own work, so the internal listener stays the registered one.
   */
  @Override
  public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
    scrollListener = listener;
  }

  private ScrollPercentListener percentListener;

  public void setOnScrollPercentChangeListener(ScrollPercentListener listener) {
    percentListener = listener;
  }

  /**
   * @param topDraggable 是否能从顶部拖动
   */
  public void setTopDraggable(boolean topDraggable) {
    this.topDraggable = topDraggable;
  }

  /**
   * Registered in init. It snaps when scrolling goes idle, tracks atBottom, reports the header
   * percent, and then forwards each callback to scrollListener.
   */
  private class InternalScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Starts at -1 so that the first percent computed is always reported.
     */
    private float lastPercent = -1f;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
      if (getChildCount() == 0) {
        return;
      }
      // When scrolling stops inside the header, the list snaps to the nearer end. Past half of
      // alignHeight, or when the list is at the bottom, it completes forward; otherwise it returns
      // to the top. Example: 150 of 420 scrolled is under 210, so arg1 is -150.
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
          return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (firstVisible <= alignItemIndex && alignHeight != 0) {
          int offsetY = 0;
          for (int i = 0; i < firstVisible && i < itemHeights.size(); ++i) {
            int itemHeight = itemHeights.get(i);
            offsetY -= itemHeight;
          }
          int targetOffset = offsetY + getChildAt(0).getTop();
          int align = alignHeight;
          Message message = handler.obtainMessage();
          message.what = 104;
          message.arg1 = align - Math.abs(targetOffset);
          if (Math.abs(targetOffset) > align * 0.5f || atBottom) {
            message.arg1 = align - Math.abs(targetOffset);
          } else {
            message.arg1 = -Math.abs(targetOffset);
          }

          // The snap runs from the handler after this callback returns, ahead of other queued
          // messages.
          handler.sendMessageAtFrontOfQueue(message);
        }
      }
      if (scrollListener != null) {
        scrollListener.onScrollStateChanged(recyclerView, newState);
      }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
      if (getChildCount() < 1) {
        return;
      }
      View lastView = getChildAt(getChildCount() - 1);
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      if (layoutManager == null) {
        return;
      }
      int firstVisible = layoutManager.findFirstVisibleItemPosition();
      // atBottom is true when the child count plus the first visible position equals the item
      // count and the last child's bottom meets the list's bottom edge.
      int lastVisible = recyclerView.getChildCount() + firstVisible;
      if (lastVisible == layoutManager.getItemCount() && lastView != null && lastView.getBottom() == getHeight()) {
        atBottom = true;
      } else {
        atBottom = false;
      }
      // Measuring here catches the first scroll callback after layout, when the children's heights
      // are known.
      measureAlignHeight();
      if (firstVisible <= alignItemIndex && alignHeight != 0) {
        int offsetY = 0;
        for (int i = 0; i < firstVisible && i < itemHeights.size(); ++i) {
          offsetY -= itemHeights.get(i);
        }
        float horizonProgress = Math.abs(offsetY + getChildAt(0).getTop());
        // The percent is rounded to two decimals, so small moves do not notify again. For example,
        // 350 of 420 px gives 0.8333, which is reported as 0.83.
        float percent = Math.round(horizonProgress * 1f / alignHeight * 100f) / 100f;
        if (percent != lastPercent) {
          lastPercent = percent;
          if (percentListener != null) {
            percentListener.onPercentChanged(percent);
          }
        }
      } else if (firstVisible > alignItemIndex) {
        if (lastPercent < 1) {
          lastPercent = 1f;
          if (percentListener != null) {
            percentListener.onPercentChanged(lastPercent);
          }
        }
      }

      if (scrollListener != null) {
        scrollListener.onScrolled(recyclerView, dx, dy);
      }
    }
  }
}
