/*
 * A single shared instance holds a list of Channel objects, and add, remove and getChannels all
 * synchronize on that instance. getChannels returns a copy, so a caller can iterate it while other
 * threads add or remove.
 */
package registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import channel.Channel;

/** The process-wide list of channels that SaveTask and SendTask notify. */
public final class ChannelRegistry {
    private static final ChannelRegistry INSTANCE = new ChannelRegistry();

    private final List<Channel> channels = new ArrayList<>();

    private ChannelRegistry() {
    }

    public static ChannelRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Channel channel) {
        // Duplicates are kept, and remove takes out only the first equal entry.
        channels.add(channel);
    }

    public synchronized void remove(Channel channel) {
        channels.remove(channel);
    }

    public synchronized Collection<Channel> getChannels() {
        return new ArrayList<>(channels);
    }
}
