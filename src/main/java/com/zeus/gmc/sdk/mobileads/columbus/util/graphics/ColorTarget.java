/*
 * Describes a color profile as ranges of saturation and lightness plus three scoring weights; the
 * static block builds six preset profiles once. saturations and lightnesses each hold minimum,
 * target and maximum at indexes 0, 1 and 2. weights holds the population, saturation and lightness
 * weights at 0, 1 and 2. Each preset starts from neutral defaults and then overwrites single
 * slots. Builder starts either fresh or from a copy, lets callers set every slot and the enabled
 * flag, and hands back the instance it edited. normalizeWeights rescales the positive weights so
 * they sum to one.
 */
package com.zeus.gmc.sdk.mobileads.columbus.util.graphics;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public final class ColorTarget {
    public static final ColorTarget DEFAULT_TARGET;
    public static final ColorTarget VIBRANT_TARGET;
    public static final ColorTarget DARK_VIBRANT_TARGET;
    public static final ColorTarget LIGHT_MUTED_TARGET;
    public static final ColorTarget MUTED_TARGET;
    public static final ColorTarget DARK_MUTED_TARGET;
    private static final float DARK_LIGHTNESS_MAX = 0.45F;
    private static final float DEFAULT_LIGHTNESS_WEIGHT = 0.24F;
    private static final float DEFAULT_POPULATION_WEIGHT = 0.24F;
    private static final float DEFAULT_SATURATION_WEIGHT = 0.52F;
    private static final float DARK_LIGHTNESS_MIN = 0.26F;
    private static final float FULL_SATURATION = 1.0F;
    private static final float LIGHT_LIGHTNESS_MIN = 0.55F;
    private static final float LIGHT_LIGHTNESS_TARGET = 0.74F;
    private static final float MUTED_SATURATION_MAX = 0.4F;
    private static final float MUTED_SATURATION_MIN = 0.3F;
    private static final float NORMAL_LIGHTNESS_TARGET = 0.5F;
    private static final float VIBRANT_LIGHTNESS_MAX = 0.7F;
    private static final float VIBRANT_LIGHTNESS_MIN = 0.3F;
    private static final float VIBRANT_MIN_SATURATION = 0.35F;
    /**
     * Constants with equal values are used interchangeably: index 2 is the maximum of both ranges
     * and also the slot of the lightness weight.
     */
    static final int MIN_INDEX = 0;
    static final int MID_INDEX = 1;
    static final int LIGHTNESS_MIN_INDEX = 0;
    static final int LIGHTNESS_MID_INDEX = 1;
    static final int LIGHTNESS_MAX_INDEX = 2;
    static final int SATURATION_MAX_INDEX = 2;
    /**
     * Package-visible three-element arrays whose slot order follows the index constants above.
     */
    final float[] saturations = new float[3];
    final float[] lightnesses = new float[3];
    final float[] weights = new float[3];
    boolean enabled = true;

    ColorTarget() {
        setDefaultValues(this.saturations);
        setDefaultValues(this.lightnesses);
        this.setDefaultWeights();
    }

    /**
     * Copies the three arrays but not enabled, so a copy always starts enabled, even if from was
     * disabled.
     */
    ColorTarget(@NonNull ColorTarget from) {
        System.arraycopy(from.saturations, 0, this.saturations, 0, 3);
        System.arraycopy(from.lightnesses, 0, this.lightnesses, 0, 3);
        System.arraycopy(from.weights, 0, this.weights, 0, 3);
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    public float getTargetLightness() {
        return this.lightnesses[MID_INDEX];
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    public float getMinLightness() {
        return this.lightnesses[LIGHTNESS_MIN_INDEX];
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    public float getMaxLightness() {
        return this.lightnesses[LIGHTNESS_MAX_INDEX];
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    public float getTargetSaturation() {
        return this.saturations[MID_INDEX];
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    public float getMinSaturation() {
        return this.saturations[MIN_INDEX];
    }

    @FloatRange(from = 0.0D, to = 1.0D)
    public float getMaxSaturation() {
        return this.saturations[SATURATION_MAX_INDEX];
    }

    /**
     * Weights are stored as population at 0, saturation at 1 and lightness at 2.
     */
    public float getLightnessWeight() {
        return this.weights[LIGHTNESS_MAX_INDEX];
    }

    public float getSaturationWeight() {
        return this.weights[MID_INDEX];
    }

    public float getPopulationWeight() {
        return this.weights[MIN_INDEX];
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sums only positive weights and divides only those, leaving zero or negative entries
     * unchanged; a zero sum leaves the array untouched. For example, weights 1, 2, 1 sum to 4 and
     * become 0.25, 0.5, 0.25, while the defaults 0.24, 0.52, 0.24 already sum to 1 and stay the
     * same.
     */
    void normalizeWeights() {
        float sum = 0.0F;
        int i = 0;

        int length;
        for (length = this.weights.length; i < length; ++i) {
            float weight = this.weights[i];
            if (weight > 0.0F) {
                sum += weight;
            }
        }

        if (sum != 0.0F) {
            for (i = 0; i < length; ++i) {
                if (this.weights[i] > 0.0F) {
                    float[] values = this.weights;
                    values[i] /= sum;
                }
            }
        }
    }

    /**
     * Neutral range: minimum 0, target 0.5, maximum 1.
     */
    private static void setDefaultValues(float[] values) {
        values[MIN_INDEX] = 0.0F;
        values[MID_INDEX] = 0.5F;
        values[SATURATION_MAX_INDEX] = 1.0F;
    }

    /**
     * The defaults favor saturation: population 0.24, saturation 0.52, lightness 0.24.
     */
    private void setDefaultWeights() {
        this.weights[MIN_INDEX] = 0.24F;
        this.weights[MID_INDEX] = 0.52F;
        this.weights[LIGHTNESS_MAX_INDEX] = 0.24F;
    }

    /**
     * Keeps the minimum at 0 and narrows the target and maximum to 0.3 and 0.4.
     */
    private static void setMutedSaturation(ColorTarget target) {
        target.saturations[MID_INDEX] = 0.3F;
        target.saturations[LIGHTNESS_MAX_INDEX] = 0.4F;
    }

    /**
     * Raises the minimum to 0.35 and the target to 1, while the maximum stays at 1.
     */
    private static void setVibrantSaturation(ColorTarget target) {
        target.saturations[MIN_INDEX] = 0.35F;
        target.saturations[MID_INDEX] = 1.0F;
    }

    /**
     * Sets the minimum to 0.55 and the target to 0.74, while the maximum stays at 1.
     */
    private static void setLightLightness(ColorTarget target) {
        target.lightnesses[MIN_INDEX] = 0.55F;
        target.lightnesses[MID_INDEX] = 0.74F;
    }

    /**
     * Keeps the minimum at 0, sets the target to 0.26 and caps the maximum at 0.45.
     */
    private static void setDarkLightness(ColorTarget target) {
        target.lightnesses[MID_INDEX] = 0.26F;
        target.lightnesses[LIGHTNESS_MAX_INDEX] = 0.45F;
    }

    private static void setVibrantLightness(ColorTarget target) {
        target.lightnesses[MIN_INDEX] = 0.3F;
        target.lightnesses[MID_INDEX] = 0.5F;
        target.lightnesses[LIGHTNESS_MAX_INDEX] = 0.7F;
    }

    static {
        // Each preset pairs one lightness setter with one saturation setter; for example,
        // DARK_VIBRANT_TARGET ends with lightness 0, 0.26, 0.45 and saturation 0.35, 1, 1, and
        // DEFAULT_TARGET holds the same values as a light vibrant profile.
        DEFAULT_TARGET = new ColorTarget();
        setLightLightness(DEFAULT_TARGET);
        setVibrantSaturation(DEFAULT_TARGET);
        VIBRANT_TARGET = new ColorTarget();
        setVibrantLightness(VIBRANT_TARGET);
        setVibrantSaturation(VIBRANT_TARGET);
        DARK_VIBRANT_TARGET = new ColorTarget();
        setDarkLightness(DARK_VIBRANT_TARGET);
        setVibrantSaturation(DARK_VIBRANT_TARGET);
        LIGHT_MUTED_TARGET = new ColorTarget();
        setLightLightness(LIGHT_MUTED_TARGET);
        setMutedSaturation(LIGHT_MUTED_TARGET);
        MUTED_TARGET = new ColorTarget();
        setVibrantLightness(MUTED_TARGET);
        setMutedSaturation(MUTED_TARGET);
        DARK_MUTED_TARGET = new ColorTarget();
        setDarkLightness(DARK_MUTED_TARGET);
        setMutedSaturation(DARK_MUTED_TARGET);
    }

    /**
     * Setters write straight into the slots without range checks or normalization; the FloatRange
     * annotations only document the expected values.
     */
    public static final class Builder {
        private final ColorTarget target;

        public Builder() {
            this.target = new ColorTarget();
        }

        public Builder(@NonNull ColorTarget from) {
            this.target = new ColorTarget(from);
        }

        @NonNull
        public ColorTarget.Builder setTargetLightness(@FloatRange(from = 0.0D, to = 1.0D) float value) {
            this.target.lightnesses[MID_INDEX] = value;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setMinLightness(@FloatRange(from = 0.0D, to = 1.0D) float value) {
            this.target.lightnesses[LIGHTNESS_MIN_INDEX] = value;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setMaxLightness(@FloatRange(from = 0.0D, to = 1.0D) float value) {
            this.target.lightnesses[LIGHTNESS_MAX_INDEX] = value;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setTargetSaturation(@FloatRange(from = 0.0D, to = 1.0D) float value) {
            this.target.saturations[MID_INDEX] = value;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setMinSaturation(@FloatRange(from = 0.0D, to = 1.0D) float value) {
            this.target.saturations[MIN_INDEX] = value;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setMaxSaturation(@FloatRange(from = 0.0D, to = 1.0D) float value) {
            this.target.saturations[SATURATION_MAX_INDEX] = value;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setLightnessWeight(@FloatRange(from = 0.0D) float weight) {
            this.target.weights[LIGHTNESS_MAX_INDEX] = weight;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setSaturationWeight(@FloatRange(from = 0.0D) float weight) {
            this.target.weights[MID_INDEX] = weight;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setPopulationWeight(@FloatRange(from = 0.0D) float weight) {
            this.target.weights[MIN_INDEX] = weight;
            return this;
        }

        @NonNull
        public ColorTarget.Builder setEnabled(boolean enabled) {
            this.target.enabled = enabled;
            return this;
        }

        @NonNull
        public ColorTarget build() {
            // Returns the builder's own instance, not a copy, so setter calls made after build
            // keep changing the returned target.
            return this.target;
        }
    }
}
