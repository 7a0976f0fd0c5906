/*
 * Keeps channel membership in step with connections. At login a player is subscribed to each
 * active channel whose usage permission they hold. At disconnect they are dropped as toggled user
 * and subscriber from every active channel.
 */
package com.elderix.staffchatbungee.listener;

import com.elderix.staffchatbungee.channel.ChannelManager;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerListener implements Listener {

    @EventHandler
    public void onLogin(PostLoginEvent event) {
        ProxiedPlayer p = event.getPlayer();
        ChannelManager.getSelf().getActiveChannels().forEach(
                c -> {
                    if (p.hasPermission(c.getChannelInfo().getUsagePermission())) {
                        c.addSubscriber(p.getUniqueId());
                    }
                }
        );
    }

    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent event) {
        ProxiedPlayer p = event.getPlayer();
        ChannelManager.getSelf().getActiveChannels().forEach(
                c -> {
                    // Both removals run for every active channel without a permission check, so
                    // entries in any active channel are cleared.
                    c.removeToggled(p.getUniqueId());
                    c.removeSubscriber(p.getUniqueId());
                }
        );
    }
}
