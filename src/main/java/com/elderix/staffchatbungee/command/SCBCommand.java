/*
 * Gives admins a console or player command that rereads config.yml through Config and reports how
 * many channels are active afterwards.
 */
package com.elderix.staffchatbungee.command;

import com.elderix.staffchatbungee.channel.ChannelManager;
import com.elderix.staffchatbungee.config.Config;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

/**
 * The plugin's own command: "/scb reload" loads the channels from config.yml again.
 */
public class SCBCommand extends Command {

    public SCBCommand() {
        super("scb", "staffchatbungee.admin");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Only a single argument "reload", in any case, reloads; "/scb" or "/scb unknown" gets the
        // usage.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            Config.getSelf().loadChannels();
            // If loading throws, this line is never reached and the sender gets no reply.
            sender.sendMessage(new ComponentBuilder(String.format("Reloaded %d channels.", ChannelManager.getSelf().getActiveChannels().size()))
                    .color(ChatColor.GREEN).create());
        } else {
            sender.sendMessage(new ComponentBuilder("Usage: /scb reload").color(ChatColor.RED).create());
        }
    }
}
