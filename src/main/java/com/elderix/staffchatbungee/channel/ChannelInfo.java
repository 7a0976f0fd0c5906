/*
 * Holds one chat channel's configuration: name, command aliases, single-character symbol triggers,
 * usage permission, description, and a formatting tree covering borders and the channel, server,
 * username and message components. Lombok @Data generates accessors, equals, hashCode and
 * toString; the final lists get getters but no setters, so they are filled only through the add
 * methods. Formatting and its components are inner classes with private constructors, so each
 * instance is built by its enclosing object's field initializer.
 */
package com.elderix.staffchatbungee.channel;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import net.md_5.bungee.api.ChatColor;

@Data
public class ChannelInfo {

    private String name;
    private final List<String> commandAliases = new ArrayList<>();
    private final List<Character> symbolTriggers = new ArrayList<>();
    private String usagePermission, description;
    private Formatting formatting = new Formatting();

    public void addCommandAlias(String alias){
        commandAliases.add(alias);
    }

    // Only the first character of the configured trigger is used
    public void addSymbolTrigger(String trigger){
        // An empty trigger string makes charAt(0) throw, and a longer one such as "!!" adds just
        // '!'; duplicate triggers are kept.
        symbolTriggers.add(trigger.charAt(0));
    }

    @Data
    public class Formatting {

        private String leftBorder, rightBorder;
        private ChatColor borderColor;

        private ChannelComponent channelComponent = new ChannelComponent();
        private ServerComponent serverComponent = new ServerComponent();
        private UsernameComponent usernameComponent = new UsernameComponent();
        private MessageComponent messageComponent = new MessageComponent();

        private Formatting(){}

        @Data
        public class ChannelComponent {

            private boolean show;
            private ChatColor color;
            private boolean showMemberCountOnHover, showDescriptionOnHover;

            private ChannelComponent(){}

        }

        @Data
        public class ServerComponent {

            private boolean show;
            private ChatColor color;
            private boolean showPlayerCountOnHover;

            private ServerComponent(){}

        }

        @Data
        public class UsernameComponent {

            private boolean show;
            private ChatColor color;

            private UsernameComponent(){}

        }

        @Data
        public class MessageComponent {

            private boolean show, allowUsersToColorMessages;

            private MessageComponent(){}

        }
    }
}
