package com.elderix.staffchatbungee.channel;

import com.elderix.staffchatbungee.Main;
import com.elderix.staffchatbungee.command.ChannelCommand;
import com.elderix.staffchatbungee.util.TCUtil;
import com.imaginarycode.minecraft.redisbungee.RedisBungee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

@Data
public class Channel {

    private ChannelInfo channelInfo = new ChannelInfo();
    private ChannelCommand command = null;

    private final List<UUID> subscribers = new ArrayList<>();
    private final List<UUID> toggled = new ArrayList<>();

    public void addSubscriber(UUID uuid) {
        this.subscribers.add(uuid);
    }

    public void removeSubscriber(UUID uuid) {
        this.subscribers.remove(uuid);
    }

    /**
     * Adds player to toggled list.
     *
     * @param uuid The UUID that needs to toggle the channel.
     * @throws Exception Thrown if this channel is not being subscribed to.
     */
    public void addToggled(UUID uuid) throws Exception {
        // A player has to subscribe before toggling. Because of this, every toggled UUID is also
        // in subscribers unless it is removed from subscribers later.
        if (!this.subscribers.contains(uuid)) {
            throw new Exception("Tried to toggle non-subscriber. Subscribe first.");
        }
        // Nothing here stops duplicates, but toggle() only calls this when the UUID is not already
        // toggled.
        this.toggled.add(uuid);
    }

    public void removeToggled(UUID uuid) {
        this.toggled.remove(uuid);
    }

    /**
     * Toggles a channel on or off. If on, then toggled status removed. If off, toggled.
     *
     * @param uuid The UUID of the player that needs to toggle the channel.
     * @throws Exception Thrown if this channel isn't being subscribed to.
     */
    public void toggle(UUID uuid) throws Exception {
        if (!this.toggled.contains(uuid)) {
            this.addToggled(uuid);
        } else {
            this.removeToggled(uuid);
        }
    }

    /**
     * Sends messages to all subscribers of the channel.
     *
     * @param sender   The sender.
     * @param messages The messages.
     */
    public void sendMessage(ProxiedPlayer sender, String... messages) {
        // Senders who have not subscribed are refused, and no formatted lines are built for them.
        if (!this.subscribers.contains(sender.getUniqueId())) {
            sender.sendMessage(new ComponentBuilder("You must subscribe to that channel to send messages to it.")
                    .color(ChatColor.RED).create());
            sender.sendMessage(new ComponentBuilder("If that channel is new or was recently renamed, please log out and back in.")
                    .color(ChatColor.YELLOW).create());
            return;
        }
        List<TextComponent> formattedMessages = new ArrayList<>();
        ChannelInfo.Formatting format = this.channelInfo.getFormatting();
        TextComponent leftBorder = new TextComponent(format.getLeftBorder());
        leftBorder.setColor(format.getBorderColor());
        TextComponent rightBorder = new TextComponent(format.getRightBorder());
        rightBorder.setColor(format.getBorderColor());
        // Shortcuts to the formatting components used below.
        ChannelInfo.Formatting.ChannelComponent cc = format.getChannelComponent();
        ChannelInfo.Formatting.ServerComponent sc = format.getServerComponent();
        ChannelInfo.Formatting.UsernameComponent uc = format.getUsernameComponent();
        ChannelInfo.Formatting.MessageComponent mc = format.getMessageComponent();
        TextComponent channelName = new TextComponent(this.normalize(this.channelInfo.getName()));
        channelName.setColor(cc.getColor());
        // Both hover parts go into one builder, with a line break between them.
        if (cc.isShowMemberCountOnHover() || cc.isShowDescriptionOnHover()) {
            ComponentBuilder builder = new ComponentBuilder("");
            if (cc.isShowMemberCountOnHover()) {
                // This counts every subscriber UUID in the list, not just the players online on
                // this proxy.
                builder.append(String.format("Online members: %d", this.getSubscribers().size()));
                builder.append(String.format("\nToggled members: %d", this.getToggled().size()));
            }
            if (cc.isShowDescriptionOnHover()) {
                builder.append(String.format("%sDescription: \"%s\"", cc.isShowMemberCountOnHover() ? "\n" : "", this.channelInfo.getDescription()));
            }
            channelName.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, builder.create()));
        }
        // With RedisBungee the sender's server comes from its API, so it can be on another proxy.
        // If no server is found, nothing is sent to anyone.
        ServerInfo remote = Main.getSelf().redisBungeePresent() ? RedisBungee.getApi().getServerFor(sender.getUniqueId()) : sender.getServer().getInfo();
        if (remote == null) {
            return;
        }
        TextComponent serverName = new TextComponent(this.normalize(remote.getName()));
        serverName.setColor(sc.getColor());
        // The click-to-switch command is only attached when the player count hover is enabled.
        if (sc.isShowPlayerCountOnHover()) {
            serverName.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(String.format("Players online: %d\nClick to switch to this server.", remote.getPlayers().size())).create()));
            serverName.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, String.format("/server %s", remote.getName())));
        }
        TextComponent username = new TextComponent(sender.getDisplayName());
        username.setColor(uc.getColor());
        // Every message gets its own line built from the same shared borders, name, server and
        // username components. Each line is then sent separately to every subscriber.
        Arrays.stream(messages).forEach(raw -> {
            TextComponent full = new TextComponent("");
            if (cc.isShow()) {
                add(Arrays.asList(leftBorder, rightBorder), channelName, full);
            }
            if (sc.isShow()) {
                add(Arrays.asList(leftBorder, rightBorder), serverName, full);
            }
            if (uc.isShow()) {
                full.addExtra(username);
                full.addExtra(TCUtil.COLON); // This is the colon that separates player name from message.
                full.addExtra(TCUtil.SPACE);
            }
            if (mc.isShow()) {
                // Add everything after player name (the message piece.)
                full.addExtra(mc.isAllowUsersToColorMessages() ? ChatColor.translateAlternateColorCodes('&', raw) : raw);
            } // The message component is optional too.
            formattedMessages.add(full);
        });
        // Subscribers who are not on this proxy get no message and are skipped without error.
        this.getSubscribers().forEach(subscriber -> formattedMessages.forEach(message -> {
            ProxiedPlayer player = Main.getSelf().getProxy().getPlayer(subscriber);
            if (player != null) {
                player.sendMessage(message);
            }
        }));
    }

    /**
     * This lowercases the text and capitalises only the first letter, so "LOBBY" becomes "Lobby".
     * An empty name throws StringIndexOutOfBoundsException.
     */
    private String normalize(String text) {
        text = text.toLowerCase();
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The borders list must have the left border at index 0 and the right border at index 1. The
     * same border components are added to each line.
     */
    private void add(List<TextComponent> borders, TextComponent tc, TextComponent parent) {
        parent.addExtra(borders.get(0)); // Add left border.
        parent.addExtra(tc); // Add the component between the borders.
        parent.addExtra(borders.get(1)); // Add right border.
        parent.addExtra(TCUtil.SPACE); // Add space at the end.
    }

}
