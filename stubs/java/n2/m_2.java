package n2;

import android.view.View;

import java.lang.ref.WeakReference;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: AdSession. Holds its configuration, context and the ad view; measures nothing. */
public final class m_2 {
    public final h_2 configuration;
    public final l_2 context;
    private WeakReference<View> adView = new WeakReference<>(null);

    private m_2(h_2 configuration, l_2 context) {
        this.configuration = configuration;
        this.context = context;
    }

    /** createAdSession; the SDK must be activated first. */
    public static m_2 b(h_2 configuration, l_2 context) {
        // A null configuration or context passes here, while the SDK throws on either.
        if (!m2.e_2.a()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new m_2(configuration, context);
    }

    /** registerAdView */
    public void d(View view) {
        adView = new WeakReference<>(view);
    }

    public View getAdView() {
        return adView.get();
    }
}
