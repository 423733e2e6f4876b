/*
 * Hosts the wave animation and forwards scan, clean, pause, resume, stop, release and ball-fly
 * requests to a controller it always creates as a WaveAnimPresenter. The controller is bound only
 * after the animation layout has been inflated from a stub.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import anim.WaveAnimController;

import com.miui.cleaner.go.R;

public class MainGarbageView extends FrameLayout {
    private WaveAnimController animController;

    public MainGarbageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainGarbageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animController = new WaveAnimPresenter();
    }

    public long getScanSize() {
        // With WaveAnimPresenter this always returns 0.
        return this.animController.getScanSize();
    }

    public void startCleanAnim() {
        this.animController.startCleanWave();
    }

    public void stopAnim() {
        this.animController.stopWave();
    }

    public void startScanAnim() {
        this.animController.startScanWave();
    }

    public void pauseAnim() {
        this.animController.pause();
    }

    public void releaseAnim() {
        this.animController.release();
    }

    public void resumeAnim() {
        this.animController.resume();
    }

    public void playBallFlyAnim(long duration, View target) {
        this.animController.playBallFlyAnim(duration, target);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewStub stub = (ViewStub) findViewById(R.id.garbage_scan_anim_stub);
        stub.setLayoutResource(R.layout.stub_garbage_scan_wave_anim);
        // The stub is inflated before bindView because the presenter looks up its wave view under
        // this view. Calls made before inflation finishes reach a presenter with no views bound.
        stub.inflate();
        this.animController.bindView(this);
    }
}
