/*
 * Shows a byte count as a short number plus a unit label, with a summary line below them. The
 * child views are looked up once the layout is inflated. setFileSize scales the count by steps of
 * 1000, formats it to about three significant digits and trims zero decimals, then writes the
 * number, the unit and a combined content description.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cleaner.go.R;

import java.util.Locale;

public class HeaderFileSize extends RelativeLayout {
    private FloatTextView numberView;
    private TextView summaryView;
    private TextView unitView;

    public HeaderFileSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getSummaryText() {
        return this.summaryView.getText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three child fields are set only here, so every setter and getSummaryText dereference
        // null if called before inflation finishes.
        this.numberView = (FloatTextView) findViewById(R.id.number);
        this.unitView = (TextView) findViewById(R.id.unit);
        this.summaryView = (TextView) findViewById(R.id.summary_text);
        // Only the unit label gets the bundled asset font here.
        this.unitView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Mitype-DemiBold.otf"));
    }

    public void setFileSize(float subFiles) {
        // The cast truncates toward zero, so 1023.9f is shown as 1023 bytes, which displays as
        // "1.02" kilobytes.
        setFileSize((long) subFiles);
    }

    public void setNumberPaddingTop(int pixels) {
        this.numberView.setPadding(0, pixels, 0, 0);
    }

    public void setNumberTextSize(int textSize) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is taken in raw pixels.
        this.numberView.setTextSize(0, (float) textSize);
    }

    public void setScanText(String text) {
        this.summaryView.setText(text);
    }

    public void setFileSize(long subFiles) {
        float fsize = (float) subFiles;
        int id = R.string.byteShort;
        // Each step divides by 1000 while the value exceeds 900, so a unit is used from about 0.9
        // of it upward: 950 bytes becomes 0.95 kilobytes and 1,500,000 becomes 1.5 megabytes.
        // Values past 900 petabytes stay in petabytes.
        if (fsize > 900.0f) {
            fsize /= 1000.0f;
            id = R.string.kilobyteShort;
        }
        if (fsize > 900.0f) {
            fsize /= 1000.0f;
            id = R.string.megabyteShort;
        }
        if (fsize > 900.0f) {
            fsize /= 1000.0f;
            id = R.string.gigabyteShort;
        }
        if (fsize > 900.0f) {
            fsize /= 1000.0f;
            id = R.string.terabyteShort;
        }
        if (fsize > 900.0f) {
            fsize /= 1000.0f;
            id = R.string.petabyteShort;
        }
        String fileSize = "";
        // Precision is chosen by magnitude: zero prints "0", values under 10 get two decimals,
        // under 100 one, and larger values none. For example, 1.5 gives "1.50" and 45 gives
        // "45.0".
        if (fsize == 0.0f) {
            fileSize = String.format(Locale.US, "%.0f", new Object[]{Float.valueOf(fsize)});
        } else if (fsize < 1.0f) {
            fileSize = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf(fsize)});
        } else if (fsize < 10.0f) {
            fileSize = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf(fsize)});
        } else if (fsize < 100.0f) {
            fileSize = String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(fsize)});
        } else {
            fileSize = String.format(Locale.US, "%.0f", new Object[]{Float.valueOf(fsize)});
        }
        // Drop a trailing ".00" or ".0"
        int len = fileSize.length();
        // Only whole values lose their decimals: "2.00" becomes "2" and "45.0" becomes "45", while
        // "1.50" is kept as is.
        if (len > 3 && fileSize.charAt(len - 3) == '.' && fileSize.charAt(len - 2) == '0' && fileSize.charAt(len - 1) == '0') {
            fileSize = fileSize.substring(0, len - 3);
        } else if (len > 2 && fileSize.charAt(len - 2) == '.' && fileSize.charAt(len - 1) == '0') {
            fileSize = fileSize.substring(0, len - 2);
        }
        this.numberView.setText(fileSize);
        this.unitView.setText(id);
        // The unit text is read back after setText(id), so the description uses the resolved unit
        // string right after the number.
        setContentDescription(fileSize + this.unitView.getText());
    }
}
