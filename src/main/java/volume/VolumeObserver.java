package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * Listens to every change under Settings.System and reports the music-stream volume as a 0f–1f
 * ratio, only when it differs from the last value reported.
 */
public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final VolumeCalculator calculator;
    private final VolumeListener listener;
    private float lastVolume;

    /**
     * @param handler         The handler to run {@link #onChange} on, or null if none.
     * @param context         used to retrieve AudioManager
     * @param volumeCalculator used to calculate the relative volume range
     * @param listener        The implementation of {@link VolumeListener} to be notified
     *                        for every new volume value. This value will range from 0f to 1f.
     */
    public VolumeObserver(Handler handler, Context context, VolumeCalculator volumeCalculator, VolumeListener listener) {
        super(handler);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        calculator = volumeCalculator;
        this.listener = listener;
    }

    private void notifyVolumeChanged() {
        listener.onVolumeChanged(lastVolume);
    }

    /**
     * Calculates the streams volume at its max value -> represented as a float
     * @return 0f if no sound at all, to 1f if the sound is at maximum volume
     */
    private float readCurrentVolume() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return calculator.calculateVolumeRatio(volume, max);
    }

    private boolean isVolumeChanged(float volume) {
        // Exact float comparison; the same volume and max always give the same ratio, so repeats
        // are filtered out.
        return volume != lastVolume;
    }

    public void register() {
        // Reports the current volume once, even if unchanged, so the listener has a starting value
        // before any settings change.
        lastVolume = readCurrentVolume();
        notifyVolumeChanged();
        // Descendant changes are included, so unrelated settings also trigger onChange; the
        // comparison there drops them.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float volume = readCurrentVolume();
        if (isVolumeChanged(volume)) {
            lastVolume = volume;
            notifyVolumeChanged();
        }
    }

}
