/*
 * Gives one channel its own proxy command: with words it sends them to the channel once; alone it
 * flips whether the player's ordinary chat goes there and reports the new state.
 */
package com.elderix.staffchatbungee.command;

import com.elderix.staffchatbungee.channel.Channel;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * The command of one channel, named as the channel, with its aliases and its usage permission.
 * "/channel words..." sends the words as one message; "/channel" alone toggles the channel.
 */
public class ChannelCommand extends Command {

    private final Channel channel;

    public ChannelCommand(Channel channel) {
        // Name, permission and aliases are fixed at construction, so changed channel settings need
        // a new ChannelCommand.
        super(channel.getChannelInfo().getName(), channel.getChannelInfo().getUsagePermission(),
                channel.getChannelInfo().getCommandAliases().toArray(new String[0]));
        this.channel = channel;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(new ComponentBuilder("Only players can use this command.").color(ChatColor.RED).create());
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) sender;
        if (args.length > 0) {
            // Rejoins BungeeCord's space-split arguments: "/staff two words" sends "two words".
            this.channel.sendMessage(player, String.join(" ", args));
            return;
        }
        try {
            this.channel.toggle(player.getUniqueId());
        } catch (Exception e) {
            // A refused toggle, such as for a non-subscriber, shows only the exception's message,
            // in red.
            player.sendMessage(new ComponentBuilder(e.getMessage()).color(ChatColor.RED).create());
            return;
        }
        String name = this.channel.getChannelInfo().getName();
        // Reads the state back after toggling: a first /staff reports "now goes", a second "no
        // longer goes".
        player.sendMessage(new ComponentBuilder(this.channel.getToggled().contains(player.getUniqueId())
                ? String.format("Your chat now goes to %s.", name)
                : String.format("Your chat no longer goes to %s.", name)).color(ChatColor.GREEN).create());
    }
}
