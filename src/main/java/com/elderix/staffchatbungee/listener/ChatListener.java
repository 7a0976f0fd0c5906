/*
 * Diverts non-command chat from players into staff channels and cancels the original event, so the
 * message does not continue as normal chat. A channel the sender has toggled takes precedence;
 * otherwise a leading trigger character picks the channel.
 */
package com.elderix.staffchatbungee.listener;

import com.elderix.staffchatbungee.channel.Channel;
import com.elderix.staffchatbungee.channel.ChannelManager;
import com.elderix.staffchatbungee.config.Config;

import java.util.Map;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ChatListener implements Listener {

    @EventHandler
    public void onChat(ChatEvent event) {
        Map<Character, Channel> symbolsToChannels = Config.getSelf().getTriggerToChannelMap();
        String message = event.getMessage();
        Character fChar = message.charAt(0);
        // Messages starting with '/' are commands and pass through untouched.
        if (fChar.equals('/')) return;
        if (!(event.getSender() instanceof ProxiedPlayer)) return;
        ProxiedPlayer sender = (ProxiedPlayer) event.getSender();
        Channel channel;
        if ((channel = ChannelManager.getSelf().getByToggledUser(sender.getUniqueId())) != null) {
            event.setCancelled(true);
            // A toggle wins over triggers and sends the full text, so a leading trigger character
            // stays in the message.
            handleSend(channel, sender, message);
        } else if (symbolsToChannels.containsKey(fChar)) {
            event.setCancelled(true);
            // The trigger is stripped here: if '#' were a trigger, "#hi" would be sent as "hi".
            handleSend(symbolsToChannels.get(fChar), sender, message.substring(1));
        }
    }

    private void handleSend(Channel channel, ProxiedPlayer sender, String message) {
        if (sender.hasPermission(channel.getChannelInfo().getUsagePermission())) {
            channel.sendMessage(sender, message);
        }
    }
}
