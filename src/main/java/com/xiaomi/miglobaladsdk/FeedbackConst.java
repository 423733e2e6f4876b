/*
 * Keeps the constants for ad feedback in a class that cannot be instantiated: numeric reason codes
 * paired with their label strings, the package name and minimum version code that MSA must meet,
 * xout switch states, a marker for the default dialog, and that dialog's text.
 */
package com.xiaomi.miglobaladsdk;

public final class FeedbackConst {
    /**
     * Xout reason
     */
    public static final int CODE_SKIP = -1;
    /**
     * Reason codes 11 to 16 line up one-to-one, in order, with the DISLIKE labels below, and
     * CODE_SKIP (-1) pairs with DISLIKE_SKIP.
     */
    public static final int CODE_NOT_INTERESTED = 11;
    public static final int CODE_REPETITIVE = 12;
    public static final int CODE_POOR_QUALITY = 13;
    public static final int CODE_INAPPROPRIATE_PICTURE = 14;
    public static final int CODE_FRAUD_INFO = 15;
    public static final int CODE_OTHERS = 16;


    public static final String DISLIKE_SKIP = "Skip";
    public static final String DISLIKE_NOT_INTERESTED = "Not interested";
    public static final String DISLIKE_REPETITIVE = "Repetitive";
    public static final String DISLIKE_POOR_QUALITY = "Poor quality";
    public static final String DISLIKE_INAPPROPRIATE_PICTURE = "Inappropriate picture";
    public static final String DISLIKE_FRAUD_INFO = "Fraud info";
    public static final String DISLIKE_OTHERS = "Others";

    /**
     * MSA
     */
    public static final String MSA_GLOBAL_PACKAGE_NAME = "com.miui.msa.global";
    public static final int MINIMUM_SUPPORTED_MSA_VERSIONCODE = 2018110602;
    /**
     * Xout switch
     */
    public static final int XOUT_SWITCH_OFF = 0;
    public static final int XOUT_SWITCH_ON = 1;
    public static final int XOUT_SWITCH_ON_ONLY_ONCE = 2;

    /**
     * Default dialog
     */
    public static final int USE_DEFAULT_DIALOG = -1000;

    public static final String DIALOG_TITLE = "What's wrong with this Ad?";
    public static final String DIALOG_REPORT_ISSUE = "Report issue";
    public static final String DIALOG_FINISH = "Thank you for report";
    public static final String DIALOG_CANCEL = "Cancel";

    /**
     * Msa request code
     */
    public static final int CODE_MSA_NOT_AVAILABLE = -2;

    private FeedbackConst() {
    }
}
