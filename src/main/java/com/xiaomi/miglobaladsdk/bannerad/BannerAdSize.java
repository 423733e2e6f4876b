package com.xiaomi.miglobaladsdk.bannerad;

/**
 * Supported size of BannerADs
 */
public class BannerAdSize {

    /**
     * Preset sizes use the same units as the constructor, for example 320 wide by 50 high.
     */
    public static final BannerAdSize BANNER_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_300_250 = new BannerAdSize(300, 250);
    private int width;
    private int height;

    /**
     * Construct a BannerAdSize object.
     *
     * @param width  The width of the ad.
     * @param height The height of the ad.
     */
    public BannerAdSize(int width, int height) {
        // Zero is allowed; only negative sizes are rejected.
        if (width < 0) {
            throw new IllegalArgumentException("Invalid width for BannerAdSize: " + width);
        }
        if (height < 0) {
            throw new IllegalArgumentException("Invalid height for BannerAdSize: " + height);
        }

        this.width = width;
        this.height = height;
    }

    /**
     * Returns the height of the BannerAdSize.
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * Returns the width of the BannerAdSize.
     */
    public final int getWidth() {
        return this.width;
    }

}
