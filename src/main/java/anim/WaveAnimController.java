/*
 * Declares the wave animation's calls: binding a view, scan and clean waves, the ball fly, pause,
 * resume and release.
 */
package anim;

import android.view.View;

/** Drives the scan screen's wave animation (see WaveAnimPresenter). */
public interface WaveAnimController {
    void bindView(View view);

    void startScanWave();

    void startCleanWave();

    void stopWave();

    long getScanSize();

    void playBallFlyAnim(long duration, View ballAnchorView);

    void pause();

    void resume();

    void release();
}
