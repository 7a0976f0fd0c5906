package com.elderix.staffchatbungee.util;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * bStats metrics, through the bStats client that is packed into the jar.
 */
public class Metrics extends org.bstats.bungeecord.Metrics {

    /**
     * The id that bStats gives this plugin; to be set before a release.
     */
    private static final int SERVICE_ID = 0;

    public Metrics(Plugin plugin) {
        super(plugin, SERVICE_ID);
    }
}
