package com.imaginarycode.minecraft.redisbungee;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Stand-in for the RedisBungee plug-in, not RedisBungee itself: it shares no player data between
 * proxies and answers only for the proxy that it runs in.
 */
public class RedisBungee extends Plugin {

    private static final RedisBungeeAPI api = new RedisBungeeAPI();

    public static RedisBungeeAPI getApi() {
        return api;
    }
}
