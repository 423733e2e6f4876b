package volume;

/**
 *
 * Listener to react on volume level changes.
 */
public interface VolumeListener {

    /**
     * @param volume new volume value
     */
    void onVolumeChanged(float volume);

}
