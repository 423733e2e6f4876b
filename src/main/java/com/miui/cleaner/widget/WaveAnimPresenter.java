/*
 * Drives a WavingAnimView found under the bound root view. Scan and clean map to wave states, and
 * stop and release end the waving. The ball-fly step fades the wave out while shared slide and
 * scale animations run for the ball. bindView has to run first, since every other method except
 * getScanSize and the empty pause and resume uses the views it stores.
 */
package com.miui.cleaner.widget;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import anim.BallFlyAnimator;
import anim.WaveAnimController;

import com.miui.cleaner.go.R;

import app.util.AnimatorHelper;

public class WaveAnimPresenter implements WaveAnimController {
    private View rootView;
    private WavingAnimView waveView;

    @Override
    public void stopWave() {
        this.waveView.stopAnimating();
    }

    @Override
    public void startCleanWave() {
        this.waveView.setWaveState(WavingAnimView.WaveState.CLEAN);
    }

    @Override
    public void bindView(View view) {
        this.rootView = view;
        this.waveView = (WavingAnimView) view.findViewById(R.id.waving_anim_view);
    }

    @Override
    public void startScanWave() {
        this.waveView.setWaveState(WavingAnimView.WaveState.SCAN);
    }

    @Override
    public long getScanSize() {
        return 0;
    }

    @Override
    public void playBallFlyAnim(long duration, View ballAnchorView) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.waveView, "alpha", new float[]{1.0f, 0.0f}).setDuration(200);
        // The 200 ms fade starts 20 ms before the given duration ends: with duration 800 it runs
        // from 780 to 980 ms.
        objectAnimator.setStartDelay(duration - 20);
        objectAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        int startY = this.rootView.getResources().getDimensionPixelSize(R.dimen.main_scan_ball_trans_y);
        AnimatorHelper.startSlide(duration);
        BallFlyAnimator ballAnimator = new BallFlyAnimator(ballAnchorView, this.rootView, startY);
        AnimatorHelper.addSlideListener(ballAnimator);
        // The pivot is placed at the root's centre so the scale stays centred.
        this.rootView.setPivotX(((float) this.rootView.getWidth()) / 2.0f);
        this.rootView.setPivotY(((float) this.rootView.getHeight()) / 2.0f);
        AnimatorHelper.startScale(duration);
        AnimatorHelper.addScaleListener(ballAnimator);
        objectAnimator.start();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
        this.waveView.stopAnimating();
    }
}
