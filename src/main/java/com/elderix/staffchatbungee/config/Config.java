/*
 * Builds the live channel set from config.yml and keeps a map from trigger characters to channels.
 * loadChannels reads every section into a ChannelInfo first, then reuses the ChannelManager's
 * channel of the same name, swaps the registered channel commands for new ones and finally
 * publishes a fresh trigger map. Main.getSelf() must return the running plugin, whose data folder,
 * jar resources and proxy are used.
 */
package com.elderix.staffchatbungee.config;

import com.elderix.staffchatbungee.Main;
import com.elderix.staffchatbungee.channel.Channel;
import com.elderix.staffchatbungee.channel.ChannelInfo;
import com.elderix.staffchatbungee.channel.ChannelManager;
import com.elderix.staffchatbungee.command.ChannelCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Single shared instance reached through getSelf. Reads the channels from config.yml in the plugin's
 * data folder.
 */
public class Config {

    /**
     * Created eagerly with the class, so getSelf never returns null.
     */
    private static final Config self = new Config();
    /**
     * Replaced whole rather than edited; volatile lets other threads reading
     * getTriggerToChannelMap see the new map. Empty until the first load, so no trigger matches
     * before then.
     */
    private volatile Map<Character, Channel> triggerToChannelMap = new HashMap<>();

    private Config(){}

    /**
     * Loads the channels anew. A channel whose name is unchanged is kept, with its subscribers and
     * toggles; the old channel commands are unregistered and the new ones registered.
     */
    public void loadChannels() {
        Configuration channels = this.load().getSection("channels");
        // Everything is read before anything changes, so a faulty config.yml leaves the channels as
        // they were.
        List<ChannelInfo> infos = new ArrayList<>();
        channels.getKeys().forEach(name -> infos.add(this.readChannelInfo(name, channels.getSection(name))));
        ChannelManager manager = ChannelManager.getSelf();
        List<Channel> loaded = new ArrayList<>();
        for (ChannelInfo info : infos) {
            Channel old = manager.getByName(info.getName());
            // Reuse by name keeps subscribers and toggles; a renamed or new channel starts empty,
            // and the reload test shows players already online are not subscribed to it.
            Channel channel = old != null ? old : new Channel();
            channel.setChannelInfo(info);
            loaded.add(channel);
        }
        PluginManager pluginManager = Main.getSelf().getProxy().getPluginManager();
        // The old commands are found through the active channels, so this must run before purge
        // empties them.
        manager.getActiveChannels().forEach(channel -> pluginManager.unregisterCommand(channel.getCommand()));
        manager.purge();
        Map<Character, Channel> triggers = new HashMap<>();
        for (Channel channel : loaded) {
            // Even a kept channel gets a new command, since a Command's name, permission and
            // aliases are set only in its constructor.
            channel.setCommand(new ChannelCommand(channel));
            pluginManager.registerCommand(Main.getSelf(), channel.getCommand());
            manager.registerChannel(channel);
            // A trigger listed by two channels goes to whichever comes later in loaded, as put
            // overwrites.
            channel.getChannelInfo().getSymbolTriggers().forEach(trigger -> triggers.put(trigger, channel));
        }
        // Assigned only once the map is complete, so readers see the old map or the new one, never
        // a partial one.
        this.triggerToChannelMap = triggers;
    }

    /**
     * Reads config.yml, first writing the default one from the jar when it is missing.
     */
    private Configuration load() {
        File folder = Main.getSelf().getDataFolder();
        File file = new File(folder, "config.yml");
        try {
            if (!file.exists()) {
                folder.mkdirs();
                try (InputStream in = Main.getSelf().getResourceAsStream("config.yml")) {
                    Files.copy(in, file.toPath());
                }
            }
            return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            // Wrapped unchecked so loadChannels can call load without declaring IOException; the
            // exception reaches whoever called loadChannels, such as SCBCommand.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Missing boolean keys read as false: the test's admin channel leaves out server.show and
     * message.allow-users-to-color-messages, so its lines show no server and keep "&c" literal.
     */
    private ChannelInfo readChannelInfo(String name, Configuration section) {
        ChannelInfo info = new ChannelInfo();
        info.setName(name);
        section.getStringList("command-aliases").forEach(info::addCommandAlias);
        section.getStringList("symbol-triggers").forEach(info::addSymbolTrigger);
        info.setUsagePermission(section.getString("usage-permission"));
        info.setDescription(section.getString("description"));
        Configuration formatting = section.getSection("formatting");
        ChannelInfo.Formatting format = info.getFormatting();
        format.setLeftBorder(formatting.getString("left-border"));
        format.setRightBorder(formatting.getString("right-border"));
        // ChatColor.of accepts a colour name such as RED or a "#rrggbb" hex value and throws
        // IllegalArgumentException for anything else, which aborts the whole load.
        format.setBorderColor(ChatColor.of(formatting.getString("border-color")));
        ChannelInfo.Formatting.ChannelComponent cc = format.getChannelComponent();
        cc.setShow(formatting.getBoolean("channel.show"));
        cc.setColor(ChatColor.of(formatting.getString("channel.color")));
        cc.setShowMemberCountOnHover(formatting.getBoolean("channel.show-member-count-on-hover"));
        cc.setShowDescriptionOnHover(formatting.getBoolean("channel.show-description-on-hover"));
        ChannelInfo.Formatting.ServerComponent sc = format.getServerComponent();
        sc.setShow(formatting.getBoolean("server.show"));
        sc.setColor(ChatColor.of(formatting.getString("server.color")));
        sc.setShowPlayerCountOnHover(formatting.getBoolean("server.show-player-count-on-hover"));
        ChannelInfo.Formatting.UsernameComponent uc = format.getUsernameComponent();
        uc.setShow(formatting.getBoolean("username.show"));
        uc.setColor(ChatColor.of(formatting.getString("username.color")));
        ChannelInfo.Formatting.MessageComponent mc = format.getMessageComponent();
        mc.setShow(formatting.getBoolean("message.show"));
        mc.setAllowUsersToColorMessages(formatting.getBoolean("message.allow-users-to-color-messages"));
        return info;
    }

    public static Config getSelf() {
        return self;
    }

    public Map<Character, Channel> getTriggerToChannelMap() {
        return triggerToChannelMap;
    }
}
