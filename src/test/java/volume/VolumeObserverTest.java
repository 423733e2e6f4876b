/*
 * Creates a music-volume observer from the factory and checks what it reports. It reports the
 * starting ratio of current to maximum volume when registered, and after that only when the ratio
 * changes.
 */
package volume;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeObserverTest {

    @Test
    public void reportsTheStartingRatioThenOnlyChanges() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is set to 0 before the observer exists, so the starting ratio is 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        List<Float> reported = new ArrayList<>();
        VolumeObserver observer = new VolumeObserverFactory().createObserver(null, context,
                new VolumeCalculator(), reported::add);
        // register gives the first report, 0.
        observer.register();
        try {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
            // Both change calls see the volume at max, but only the first reports a new value, 1;
            // the second finds no change.
            observer.onChange(false);
            observer.onChange(false);
        } finally {
            observer.unregister();
        }
        // Two reports in total: 0 on register and 1 on the first change.
        assertEquals(2, reported.size());
        assertEquals(0f, reported.get(0), 0f);
        assertEquals(1f, reported.get(1), 0f);
    }
}
