package app.compat;

@Deprecated
public class LegacyCircularRevealLayout extends com.google.android.material.circularreveal.CircularRevealFrameLayout {}
