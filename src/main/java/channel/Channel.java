/*
 * Pairs a key string with a Listener that receives saved and sent events, each carrying the data
 * and a timestamp. Both values are fixed at construction.
 */
package channel;

/** A registered receiver of published data, known by its key. */
public class Channel {

    /** Told when data for this channel was saved or sent. */
    public interface Listener {
        void onDataSaved(String data, long timestamp);

        void onDataSent(String data, long timestamp);
    }

    /**
     * Nothing here checks the key for null or for uniqueness.
     */
    private final String key;
    private final Listener listener;

    public Channel(String key, Listener listener) {
        this.key = key;
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    public Listener getListener() {
        return listener;
    }
}
