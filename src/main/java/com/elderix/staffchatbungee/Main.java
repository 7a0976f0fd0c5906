/*
 * Sets up the proxy plugin: it registers the chat and player listeners and the command, notes
 * whether RedisBungee is installed, loads channels from config and reports how many are active,
 * then starts metrics. A static reference to the running instance lets other classes reach the
 * proxy.
 */
package com.elderix.staffchatbungee;

import com.elderix.staffchatbungee.channel.ChannelManager;
import com.elderix.staffchatbungee.command.SCBCommand;
import com.elderix.staffchatbungee.config.Config;
import com.elderix.staffchatbungee.listener.ChatListener;
import com.elderix.staffchatbungee.listener.PlayerListener;
import com.elderix.staffchatbungee.util.Metrics;

import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {

    private static Main self;

    @Override
    public void onEnable() {
        // Assigned first so getSelf returns this instance, not null, to anything called later in
        // this method.
        self = this;
        this.getProxy().getPluginManager().registerListener(this, new ChatListener());
        this.getProxy().getPluginManager().registerListener(this, new PlayerListener());
        this.getProxy().getPluginManager().registerCommand(this, new SCBCommand());
        if (this.redisBungeePresent()) {
            this.getLogger().info("Found RedisBungee. I'll hook into it for channel purposes!");
        }
        this.getLogger().info("Loading channels...");
        Config.getSelf().loadChannels();
        this.getLogger().info(String.format("Loaded %d channels.", ChannelManager.getSelf().getActiveChannels().size()));
        new Metrics(this);
    }

    /**
     * Checked by plugin name on each call; Channel uses the result to decide whether to look up a
     * sender's server through RedisBungee.
     */
    public boolean redisBungeePresent() {
        return this.getProxy().getPluginManager().getPlugin("RedisBungee") != null;
    }

    public static Main getSelf() {
        return Main.self;
    }

}
