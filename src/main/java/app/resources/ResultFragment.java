/*
 * Shows the screen after a clean: a header with the freed size, a list of information items, and
 * entry animations. Arguments read in onCreate choose the clean animation, the plain result
 * animation, or no animation; the clean animation follows the shared animators in AnimatorHelper.
 * onViewCreated sets up the adapter and starts the chosen path. After layout, a repeating arrow
 * guide plays only if the list does not fit on screen, and the first scroll hides it. Items are
 * saved across recreation, the storage header is refreshed on each resume, and scroll analytics
 * are sent in onDestroy.
 */
package app.resources;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.IntProperty;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import android.view.animation.BounceInterpolator;
import interpolator.EaseInterpolator;
import interpolator.TranslateInterpolator;

import com.miui.cleaner.MainActivity;
import com.miui.cleaner.ads.AdManager;
import com.miui.cleaner.ads.GlobalAdBean;
import com.miui.cleaner.common.base.BaseFragment;
import com.miui.cleaner.go.R;
import com.miui.cleaner.information.model.InformationItem;
import com.miui.cleaner.information.model.StorageHeaderModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import analytics.Analytics;
import format.FileSizeFormatter;
import app.scanlist.InformationArrayAdapter;
import app.util.AnimatorHelper;
import app.util.AnimatorUtils;
import com.xiaomi.utils.DeviceUtils;
import app.util.StorageVolumeUtils;

import navigation.BackHandler;

public class ResultFragment extends BaseFragment implements BackHandler {
	/**
	 * Filled with a storage header and an ad entry when nothing is restored; this same list is
	 * given to the adapter and saved in onSaveInstanceState.
	 */
	private ArrayList<InformationItem> items = new ArrayList<InformationItem>();
	private long cleanSize;
	
	private ListView itemList;
	private InformationArrayAdapter adapter;
	private MainActivity mainActivity;
	/**
	 * Cleared by the no_anim argument; when false, onViewCreated skips all entry animations.
	 */
	private boolean animate = true;
	private View cleanFinishLayout;
	private ImageView finishIcon;
	private TextView finishText;
	/**
	 * Chooses playCleanAnimation over playResultAnimation; set to false after recreation.
	 */
	private boolean cleanAnim = true;

	private View rootView;
	private boolean scrolled;

	private ImageView scrollArrow;
	private AnimatorSet arrowAnimator;
	private boolean arrowGuideHidden;
	/**
	 * Pixel offset where the finish layout starts in the clean animation, read in onAttach from
	 * one of two dimensions depending on screen height.
	 */
	private int ballTransY;
	private AnimatorSet finishAnimator;

	private View itemContainer;

    /**
     * Holds the fragment weakly so that registering with AnimatorHelper's listener lists does not
     * keep a destroyed fragment alive; updates are dropped once it is collected.
     */
    private static class WeakResultListener implements AnimatorHelper.ScaleListener, AnimatorHelper.SlideListener {
		private final WeakReference<ResultFragment> fragmentRef;
		public WeakResultListener(ResultFragment f) {
			fragmentRef = new WeakReference<>(f);
		}
		@Override
		public void onSlideUpdate(float v1) {
			ResultFragment f = fragmentRef.get();
			if (f != null) f.applyBallTranslation(v1);
		}
		@Override
		public void onScaleUpdate(float v1) {
			ResultFragment f = fragmentRef.get();
			if (f != null) f.applyBallScale(v1);
		}
		
		
	}
	private ListView.OnScrollListener mOnScrollListener = new ListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs once: the first scroll-state change hides the arrow and stops its animation,
			// and the flag keeps later changes from doing it again.
			if (!arrowGuideHidden) {
				scrollArrow.setVisibility(View.GONE);
				if (arrowAnimator != null) {
					arrowAnimator.cancel();
					if (arrowAnimator != null) {
						arrowAnimator.cancel();
					}
				}
				arrowGuideHidden = true;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Records only that any scroll callback happened; onDestroy reports it to analytics.
			scrolled = true;
		}
	};

	/**
	 * Starts the icon at scale 1.435 and the layout at ballTransY, then hands both to
	 * AnimatorHelper's shared animators through a weak listener.
	 */
	private void playCleanAnimation() {
		finishIcon.setScaleY(1.435f);
		finishIcon.setScaleX(1.435f);
		cleanFinishLayout.setTranslationY(ballTransY);
		cleanFinishLayout.setAlpha(1.f);
		finishText.setAlpha(0.f);

		// Apply any already-running values immediately
		ValueAnimator sa = AnimatorHelper.scaleAnimator;
		// Copies the current values of animators that are already running, so the first frame
		// matches them; a scale of 0 or less is skipped.
		if (sa != null) {
			Object v = sa.getAnimatedValue();
			if (v instanceof Float) {
				float vf = (Float) v;
				if (vf > 0.f) applyBallScale(vf);
			}
		}
		ValueAnimator tra = AnimatorHelper.slideAnimator;
		if (tra != null) {
			Object v = tra.getAnimatedValue();
			if (v instanceof Float) {
				applyBallTranslation((Float) v);
			}
		}

		WeakResultListener w = new WeakResultListener(this);
		AnimatorHelper.addScaleListener(w);
		AnimatorHelper.addSlideListener(w);

		// Both fades start now; the text fade waits 300 ms and runs 300 ms, so it ends 200 ms
		// after the 400 ms layout fade.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(cleanFinishLayout, "alpha", 0.f, 1.f);
		alphaAnimator.setInterpolator(new EaseInterpolator());
		alphaAnimator.setDuration(400);

		ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(finishText, "alpha", 0.f, 1.f);
		textAlphaAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
		textAlphaAnimator.setStartDelay(300);
		textAlphaAnimator.setDuration(300);

		alphaAnimator.start();
		textAlphaAnimator.start();
	}

	/**
	 * Removes itself on the first call, so the check runs only once, after the list has a layout
	 * and getLastVisiblePosition has a real value.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (itemList.getViewTreeObserver() != null) {
				itemList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			// Example: with 10 items the arrow is hidden once position 8 or later is visible,
			// which leaves at most the last item off screen; a null adapter also hides it.
			if (adapter == null || itemList.getLastVisiblePosition() >= adapter.getCount() - 2) {
				scrollArrow.setVisibility(View.GONE);
			} else {
				playArrowGuide();
			}
		}
	};

	private void playArrowGuide() {
		if (arrowAnimator != null) {
			arrowAnimator.cancel();
		}
		arrowAnimator = new AnimatorSet();
		// The new empty set is assigned before this check, so onDestroy and the scroll listener
		// can still cancel it after this early return.
		if (mainActivity == null || mainActivity.isDestroyed()
				|| mainActivity.isFinishing() || !isAdded()) {
			return;
		}
		Resources res = mainActivity.getResources();
		final int distance = (int) res.getDimension(R.dimen.result_fragment_arrow_guide_distance);
		// Stage one moves the arrow from distance to -distance while fading from 1 to 0 over 800
		// ms. Stage two repeats this over 1000 ms. Stage three moves it to -0.3 times the distance
		// at full opacity, starting from the 0.7 scale set in its start listener.
		ObjectAnimator translate1 = createTranslationAnimator(distance, -distance);
		Animator alphaIn = createAlphaAnimator(0.f);
		ObjectAnimator translate2 = createTranslationAnimator(distance, -distance);
		translate2.setDuration(1000);
		Animator alphaOut1 = createAlphaAnimator(0.f);
		alphaOut1.setDuration(1000);
		ObjectAnimator translate3 = createTranslationAnimator(distance, -0.3f * distance);
		Animator alphaOut = createAlphaAnimator(1.f);
		translate3.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				scrollArrow.setTranslationY(distance);
				scrollArrow.setScaleX(0.7f);
				scrollArrow.setScaleY(0.7f);
			}
		});
		AnimatorSet firstStage = new AnimatorSet();
		AnimatorSet secondStage = new AnimatorSet();
		AnimatorSet thirdStage = new AnimatorSet();
		firstStage.playTogether(translate1, alphaIn);
		secondStage.playTogether(translate2, alphaOut1);
		thirdStage.playTogether(translate3, alphaOut);
		arrowAnimator.playSequentially(firstStage, secondStage, thirdStage);
		scrollArrow.setVisibility(View.VISIBLE);
		arrowAnimator.start();
	}

    /**
     * Grows the icon from zero on both axes and fades it in over 400 ms; the text starts fading in
     * at 600 ms.
     */
    private void playResultAnimation() {
        finishIcon.setScaleY(0.f);
        finishIcon.setScaleX(0.f);
        
        // 大小动画
        ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(finishIcon, "scaleX", 0.f, 1.f);
        sizeAnimator.setStartDelay(300);
        sizeAnimator.setDuration(400);
        sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sizeAnimator.start();
        
        // 高度动画
        ObjectAnimator heightAnimator = ObjectAnimator.ofFloat(finishIcon, "scaleY", 0.f, 1.f);
        heightAnimator.setDuration(400);
        heightAnimator.setStartDelay(300);
        heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        heightAnimator.start();
        
        // alpha动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(finishIcon, "alpha", 0.f, 1.f);
        alphaAnimator.setDuration(400);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.start();
        
        // 返回结果文字显示
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(finishText, "alpha", 0.f, 1.f);
        textAnimator.setDuration(400);
        sizeAnimator.setStartDelay(300);
        textAnimator.setStartDelay(600);
        finishText.setAlpha(0.f);
        textAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        textAnimator.start();
        
    }

    private void startAnimation(boolean isClean) {
		if (isClean) {
			playCleanAnimation();
		} else {
			playResultAnimation();
		}
    	
        // 返回结果列表位移
    	itemList.setTranslationY(1543.0f);
        // The list slides up from 1543 pixels below its place to 0 after a 200 ms delay, slowing
        // down as it ends.
        ObjectAnimator oa = ObjectAnimator.ofFloat(itemList, "translationY", 1543.0f, 0.0f);
        oa.setDuration(400);
        oa.setStartDelay(200);
        oa.setInterpolator(new DecelerateInterpolator(2.0f));
        oa.start();

        // After this layout pass, the layout listener decides whether to show the arrow guide.
        itemList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Posted to the current thread's looper, so the header collapse starts after this setup
        // has returned.
        new Handler().post(() -> expandItems());
    }

	/**
	 * Values up to 0.7 give scale 1; above that the scale is v times 1.435. For example, 0.8 gives
	 * 1.148 and 1.0 gives 1.435, so the step at 0.7 is small (0.7 × 1.435 ≈ 1.005).
	 */
	private void applyBallScale(float v) {
		float s = v <= 0.7 ? 1.f : v * 1.435f;
		finishIcon.setScaleX(s);
		finishIcon.setScaleY(s);
	}

	/**
	 * Moves linearly from ballTransY at v = 0 to 0 at v = 1; with ballTransY 300 and v 0.25, newY
	 * = 300 + (int)(-75) = 225.
	 */
	private void applyBallTranslation(float v) {
		int baseY = ballTransY;
		int newY = baseY + (int) (v * (0 - baseY));
		cleanFinishLayout.setTranslationY(newY);
	}

	/**
	 * Uses mainActivity, so it is only called from onAttach after that field is set.
	 */
	private void computeBallOffset() {
		Resources res = mainActivity.getResources();
		ballTransY = res.getDimensionPixelSize(
				DeviceUtils.isHeightLessThan1920() ? R.dimen.main_scan_ball_trans_y_less1920
						: R.dimen.main_scan_ball_trans_y
		);
	}

    @Override
    public void onAttach(@NonNull Context context) {
    	super.onAttach(context);
    	// The cast requires the host to be a MainActivity; the fragment then registers itself as
    	// that activity's back handler.
    	mainActivity = (MainActivity)context;
    	mainActivity.setBackHandler(this);
		computeBallOffset();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.util.Log.d("ResultFragment", "onCreate");
		// With no arguments, cleanSize stays 0, animation stays on, and the result animation is
		// used.
		Bundle arguments = getArguments();
		if (arguments != null) {
			cleanSize = arguments.getLong("clean_size", 0);
            animate = !arguments.getBoolean("no_anim", false);
            cleanAnim = (arguments.getBoolean("is_clean_anim", false));
		}
		// On recreation the saved items are restored and the clean animation is turned off.
		if (savedInstanceState != null) {
			ArrayList<InformationItem> list = (ArrayList<InformationItem>)savedInstanceState.getSerializable("save_data");
			if (list != null) {
				items.addAll(list);
			}
			mainActivity.setLargeTitle(false);
			cleanAnim = false;
		}
		// Default items are added only when nothing was restored, so a restored list is not
		// doubled.
		if (items.size() == 0) {
			items.add(new StorageHeaderModel("rs"));
			items.add(new GlobalAdBean("ad"));
		}
		arrowGuideHidden = false;
		if (mainActivity != null && savedInstanceState != null) {
			mainActivity.setLargeTitle(false);
		}

		// The observer is tied to this fragment's lifecycle; reportPv runs on every creation,
		// recreation included.
		AdManager adManager = AdManager.Companion.getInstance();
		// The fragment is the lifecycle owner, so this observer is removed when this fragment is
		// destroyed.
		adManager.getInterstitialLiveData().observe(this, v -> showAd(adManager, v));
		adManager.reportPv();
	}

	/**
	 * Called with each LiveData value; only a true value shows the interstitial ad.
	 */
	private void showAd(AdManager adManager, Boolean result) {
		if (result) {
			adManager.showInterstitialAd(mainActivity);
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimator(transit, enter, nextAnim);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.op_fragment_main_v10_result_layout_lite, container, false);
		cleanFinishLayout = rootView.findViewById(R.id.clean_finish_layout);
		finishIcon = rootView.findViewById(R.id.finish_icon);
		finishText = rootView.findViewById(R.id.clean_finish_text);
		// Shows the formatted freed size when cleanSize is positive, and the nothing-cleaned
		// message for 0 or less.
		finishText.setText(cleanSize > 0 ? getString(R.string.clean_finish_size,
				FileSizeFormatter.formatSize(mainActivity, cleanSize)) : getString(R.string.clean_finish_nothing));
		itemList = rootView.findViewById(R.id.items);
		AnimatorUtils.applyOverScrollMode(itemList, View.OVER_SCROLL_NEVER);
		scrollArrow = rootView.findViewById(R.id.scroll_down_arrow);
		itemContainer = rootView.findViewById(R.id.item_container);
		itemList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return rootView;
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 统计列表有没有被滚动
        int position = itemList.getLastVisiblePosition();
        HashMap<String, String> param = new HashMap<>();
        param.put("scrolled", String.valueOf(scrolled));
        Analytics.trackEvent("rs", "r_scrolled_n", param);
        // 统计列表最后可视位置
        HashMap<String, String> secParam = new HashMap<>();
        secParam.put("position", String.valueOf(position));
        boolean isOpen = PreferenceManager.getDefaultSharedPreferences(mainActivity)
                .getBoolean(mainActivity.getString(R.string.preference_key_information_setting_close), true);
        secParam.put("open", String.valueOf(isOpen));
        Analytics.trackEvent("rs", "r_l_v_n", secParam);

        // Cancels the animators and removes the layout listener, in case the fragment goes away
        // before they finish or before the first layout.
        if (arrowAnimator != null) {
        	arrowAnimator.cancel();
        	arrowAnimator = null;
		}
        if (finishAnimator != null) {
            finishAnimator.cancel();
            finishAnimator = null;
        }
        if (itemList != null && itemList.getViewTreeObserver() != null) {
            itemList.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
	
    @Override
    public void onResume() {
        super.onResume();
        Log.i("ResultFragment" , ": resume");
        // Refreshed on every resume, so the storage figures show changes made while the screen was
        // away.
        refreshItems();
    }

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("save_data", items);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (DeviceUtils.isMiui12()) {
			rootView.setPaddingRelative(rootView.getPaddingStart(), getResources()
							.getDimensionPixelSize(R.dimen.main_actionbar_h_miui12),
					rootView.getPaddingRight(), rootView.getPaddingBottom());
		}
		// Created here, after onCreate has filled items, and it reads from that same list.
		adapter = new InformationArrayAdapter(mainActivity, items);
		itemList.setAdapter(adapter);
		itemList.setOnScrollListener(mOnScrollListener);
		rootView.bringToFront();
        if (animate) {
            startAnimation(cleanAnim);
        } else {
            // no animation: set final states directly
            ViewGroup.LayoutParams lp = cleanFinishLayout.getLayoutParams();
            // Without animation, the finish layout is collapsed at once to zero height and zero
            // top padding.
            if (lp != null) {
                lp.height = 0;
                cleanFinishLayout.setLayoutParams(lp);
                setTopPadding(cleanFinishLayout, 0);
            }
            itemContainer.setTranslationY(0);
        }
        Analytics.PageTracker.trackPage("result");
		
	}

    private void expandItems() {
    	if (mainActivity == null) {
    		return;
    	}
    	mainActivity.setLargeTitle(false);
    	// Animates the top padding, through heightProperty, from its current value to 0 with a
    	// bounce, which collapses the header area.
    	ObjectAnimator oa = ObjectAnimator.ofInt(cleanFinishLayout, heightProperty, cleanFinishLayout.getPaddingTop(), 0);
    	oa.setDuration(400);
        oa.setInterpolator(new BounceInterpolator());
        oa.start();
    }
    
    /**
     * Only a StorageHeaderModel at position 0 is updated, and the adapter is notified only when
     * the free or total size changed, so an unchanged resume causes no redraw.
     */
    private void refreshItems() {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
	    InformationItem i = adapter.getItem(0);
	    if (i instanceof StorageHeaderModel) {
			StorageVolumeUtils.ItemStats itemStats = StorageVolumeUtils.getStorageStats(mainActivity);
	    	StorageHeaderModel item = (StorageHeaderModel)i;
	    	if (item.getFreeSize() != itemStats.freeSize
	    			|| item.getTotalSize() != itemStats.totalSize) {
				item.setSizes(itemStats.freeSize, itemStats.totalSize);
				item.setScanTime(cleanSize);
				adapter.notifyDataSetChanged();
	    	}
	    }
    }
    
    /**
     * Builds the animator but does not start it; the caller starts it or adds it to a set.
     */
    public static ObjectAnimator createFloatAnimator(View view, String propertyName, Interpolator value, float from,
			float to, long startDelay, int duration) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, from, to);
		animator.setDuration(duration);
		animator.setStartDelay(startDelay);
		animator.setInterpolator(value);
		return animator;
	}

	private Animator createAlphaAnimator(float to) {
		return createFloatAnimator(scrollArrow, "alpha", 
				(t) -> guideAlpha(t), 1.f, to, 0, 800);
	}

	/**
	 * Interpolator for the arrow fades: returns 0 until t = 0.7, then rises linearly to 1. At t =
	 * 0.85 it gives 0.5, so a fade from 1 to 0 stays fully opaque for 70% of its time.
	 */
	private static float guideAlpha(float t) {
		return t < 0.7 ? 0 : (t-0.7f)/0.3f;
	}

	private ObjectAnimator createTranslationAnimator(float from, float to) {
		return createFloatAnimator(scrollArrow, "translationY", new TranslateInterpolator(), from, to, 0, 800);
	}

    private void setTopPadding(View view, int paddingTop) {
        view.setPaddingRelative(view.getPaddingLeft(), paddingTop,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Despite its "height" name, it reads and writes the view's top padding; a null view reads as
     * 0.
     */
    final IntProperty<View> heightProperty = new IntProperty<View>("height") {
        @Override
        public Integer get(View object) {
            return object == null ? 0 : object.getPaddingTop();
        }

        @Override
        public void setValue(View object, int value) {
            setTopPadding(object, value);
        }
    };

    /**
     * Always returns false; the fragment does no back handling of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
