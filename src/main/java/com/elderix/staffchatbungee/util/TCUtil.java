/*
 * Holds two reusable constant text components, a single space and a colon, for composing chat.
 */
package com.elderix.staffchatbungee.util;

import net.md_5.bungee.api.chat.TextComponent;

public class TCUtil {

    public static final TextComponent SPACE = new TextComponent(" ");
    public static final TextComponent COLON = new TextComponent(":");

}
