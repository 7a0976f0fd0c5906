/*
 * Keeps one shared registry of active channels, reached through getSelf, where channels are
 * registered, looked up by name or toggled user, and cleared with purge. The copy-on-write list
 * lets lookups iterate while another thread registers or purges.
 */
package com.elderix.staffchatbungee.channel;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelManager {

    private static final ChannelManager self = new ChannelManager();
    private final List<Channel> activeChannels = new CopyOnWriteArrayList<>();

    private ChannelManager(){}

    public void registerChannel(Channel channel){
        activeChannels.add(channel);
    }

    public void purge(){
        activeChannels.clear();
    }

    public Channel getByToggledUser(UUID uniqueId) {
        // Scans in registration order, so the earliest channel that has toggled this user wins;
        // returns null when none has.
        return activeChannels.stream().filter(c -> c.getToggled().contains(uniqueId)).findFirst().orElse(null);
    }

    public Channel getByName(String name) {
        return activeChannels.stream().filter(channel -> channel.getChannelInfo().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static ChannelManager getSelf() {
        return self;
    }

    public List<Channel> getActiveChannels() {
        return activeChannels;
    }
}
