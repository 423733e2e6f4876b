package volume;

/**
 * 
 * Calculator to determine the ratio of the current volume in relation to the maximum volume.
 */
public class VolumeCalculator {

    /**
     * Calculates the ratio between the current system volume and the maximum system volume.
     * <p>
     * A relative range to that, represented as number between 1 and 0.
     * <br>
     * 0 => off <br>
     * between 0 - 1 => current relative volume <br>
     * 1 => max <br>
     *
     * @param volume current system volume
     * @param maxVolume the max volume of the current audio channel
     * @return the ratio value between 0f to 1f
     */
    public float calculateVolumeRatio(int volume, int maxVolume) {

        // Zero or negative input gives 0f, which also avoids dividing by a zero maximum.
        if (maxVolume <= 0 || volume <= 0) {
            return 0f;
        }
        // E.g. 7 of 15 gives about 0.467; 20 of 15 would give 1.33 and is capped to 1f.
        float volumeRatio = (float) volume / (float) maxVolume;

        // volumeRatio must be capped to max 1f
        return (volumeRatio > 1f) ? 1f : volumeRatio;
    }
}
