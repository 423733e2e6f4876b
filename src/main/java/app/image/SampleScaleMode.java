/*
 * Six constants; their ordinals follow declaration order, from NONE at 0 to EXACTLY_STRETCHED at
 * 5.
 */
package app.image;

public enum SampleScaleMode {
    NONE,

    NONE_SAFE,

    IN_SAMPLE_POWER_OF_2,

    IN_SAMPLE_INT,

    EXACTLY,

    EXACTLY_STRETCHED
}
