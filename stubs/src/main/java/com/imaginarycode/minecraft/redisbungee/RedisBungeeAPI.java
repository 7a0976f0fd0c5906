package com.imaginarycode.minecraft.redisbungee;

import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Stand-in for RedisBungee's API: only the call that the plug-in makes.
 */
public class RedisBungeeAPI {

    /**
     * The server that the player is connected to, on the proxy that this runs in; null when that proxy
     * doesn't know the player.
     */
    public ServerInfo getServerFor(UUID player) {
        ProxiedPlayer found = ProxyServer.getInstance().getPlayer(player);
        return found == null ? null : found.getServer().getInfo();
    }
}
