// Stand-in for the ad services' own full-screen ad screens (interstitial, rewarded, app-open):
// a plain screen with the ad's title, body, call to action and a close button.
package standin.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInAdActivity extends Activity {
    static final String EXTRA_ID = "standin_ad_id";
    static final String EXTRA_TITLE = "standin_ad_title";
    static final String EXTRA_BODY = "standin_ad_body";
    static final String EXTRA_CTA = "standin_ad_cta";

    private int mId;
    private boolean mShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getIntExtra(EXTRA_ID, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        TextView body = new TextView(this);
        body.setText(getIntent().getStringExtra(EXTRA_BODY));
        Button cta = new Button(this);
        cta.setText(getIntent().getStringExtra(EXTRA_CTA));
        cta.setOnClickListener(v -> {
            StandInAds.FullScreen callbacks = StandInAds.take(mId, false);
            if (callbacks != null) {
                callbacks.onClicked();
            }
        });
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> finish());
        root.addView(title);
        root.addView(body);
        root.addView(cta);
        root.addView(close);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StandInAds.FullScreen callbacks = StandInAds.take(mId, false);
        if (!mShown && callbacks != null) {
            mShown = true;
            callbacks.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StandInAds.FullScreen callbacks = StandInAds.take(mId, true);
        if (callbacks != null) {
            if (mShown) {
                callbacks.onCompleted();
            }
            callbacks.onDismissed();
        }
    }
}
