/*
 * Runs end-to-end checks: each test copies the built plugin jar into a fresh temporary plugins
 * folder, starts the proxy jar from the stubs module as a child process, types lines into it and
 * collects its output. Both jars must already be built. Messages are recovered from the "NAME <-
 * JSON" lines and compared as plain text or by their hover and click parts.
 */
package com.elderix.staffchatbungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.chat.ComponentSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the built jar on the stand-in proxy, as README's start command does.
 */
class StaffChatBungeeTest {

    /**
     * Logs alice in with only the staff channel's permission; tests append " admin" to give her
     * the admin channel's too.
     */
    private static final String ALICE = "login alice staffchatbungee.channel.staff";
    private static final String LINE = "[Staff] [Lobby] alice: ";

    @TempDir
    Path plugins;

    /**
     * Types the lines and returns what the proxy printed; config, if given, is written once the plugin is enabled.
     */
    private String run(String config, String... lines) throws Exception {
        Files.copy(Path.of("target/StaffChatBungee.jar"), this.plugins.resolve("StaffChatBungee.jar"));
        Process proxy = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "stubs/target/stubs-1.0.jar", this.plugins.toString()).redirectErrorStream(true).start();
        BufferedReader out = proxy.inputReader();
        StringBuilder printed = new StringBuilder();
        // Starts from "" so the loop runs once before reading; it stops at the proxy's "Ready"
        // line, printed after plugins are enabled, or at end of output.
        for (String line = ""; line != null && !line.contains("Ready"); line = out.readLine()) {
            printed.append(line).append('\n');
        }
        if (config != null) {
            // Overwrites the default the plugin wrote while enabling; it takes effect only on "scb
            // reload", which is why tests passing a config type that line.
            Files.writeString(this.plugins.resolve("StaffChatBungee/config.yml"), config);
        }
        // Closing standard input ends the proxy's read loop and the process, which is what lets
        // out.lines() below finish.
        try (Writer in = proxy.outputWriter()) {
            in.write(String.join("\n", lines) + "\n");
        }
        out.lines().forEach(line -> printed.append(line).append('\n'));
        return printed.toString();
    }

    private static List<BaseComponent> messages(String printed, String name) {
        // Skips "NAME <- ": for "alice" that is 5 + 4 = 9 characters.
        return printed.lines().filter(line -> line.startsWith(name + " <- "))
                .map(line -> ComponentSerializer.deserialize(line.substring(name.length() + 4))).toList();
    }

    private static List<String> received(String printed, String name) {
        return messages(printed, name).stream().map(message -> message.toPlainText()).toList();
    }

    private static String hover(BaseComponent component) {
        // Assumes the hover's first content is a Text holding components; any other hover makes
        // the casts throw.
        return BaseComponent.toPlainText((BaseComponent[]) ((Text) component.getHoverEvent().getContents().get(0)).getValue());
    }

    /**
     * The default config.yml and a second channel, admin, whose switches differ.
     */
    private static String withAdmin() throws Exception {
        // Relies on the default file ending inside its channels section, so admin lands there at
        // two-space indent; admin leaves several switches out, which read as false.
        return Files.readString(Path.of("src/main/resources/config.yml")) + "  admin: {symbol-triggers: ['!'], usage-permission: admin, "
                + "description: Admins only., formatting: {left-border: '<', right-border: '>', border-color: RED, channel: {show: true, "
                + "color: RED, show-description-on-hover: true}, server: {color: GOLD}, username: {show: true, color: RED}, message: {show: true}}}";
    }

    @Test
    void enableWritesTheDefaultConfigAndLoadsIt() throws Exception {
        String printed = this.run(null);
        assertTrue(printed.contains("Loaded 1 channels.") && printed.contains("Enabled plugin StaffChatBungee"), printed);
        assertTrue(Files.exists(this.plugins.resolve("StaffChatBungee/config.yml")));
    }

    @Test
    void onlyPlayersWithThePermissionReceiveAndSend() throws Exception {
        String printed = this.run(null, ALICE, "login bob", "chat alice #hi", "chat bob #secret");
        assertEquals(List.of(LINE + "hi"), received(printed, "alice"));
        // bob lacks the permission, so he gets nothing, and the no "-> lobby" check below shows
        // his "#secret" was not passed to lobby either.
        assertEquals(List.of(), received(printed, "bob"));
        assertTrue(!printed.contains("-> lobby"), printed);
    }

    @Test
    void triggerSendsOneFormattedLineToEachSubscriber() throws Exception {
        String printed = this.run(null, ALICE, "login carol staffchatbungee.channel.staff", "chat alice #hello");
        assertEquals(List.of(LINE + "hello"), received(printed, "carol"));
        assertEquals(received(printed, "carol"), received(printed, "alice"));
        List<BaseComponent> parts = messages(printed, "carol").get(0).getExtra();
        // Component 1 is the channel part and 5 the server part; 2 members are alice and carol,
        // none toggled.
        assertEquals("Online members: 2\nToggled members: 0\nDescription: \"Chat between staff members.\"", hover(parts.get(1)));
        assertEquals("Players online: 2\nClick to switch to this server.", hover(parts.get(5)));
        assertEquals("/server lobby", parts.get(5).getClickEvent().getValue());
        assertTrue(!printed.contains("-> lobby"), printed);
    }

    @Test
    void channelCommandAndAliasSendTheWords() throws Exception {
        String printed = this.run(null, ALICE, "chat alice /staff two words", "chat alice /sc alias");
        assertEquals(List.of(LINE + "two words", LINE + "alias"), received(printed, "alice"));
    }

    @Test
    void toggledChatGoesToTheChannelWhole() throws Exception {
        String printed = this.run(null, ALICE, "chat alice /staff", "chat alice #all", "chat alice /staff", "chat alice plain");
        // While toggled, "#all" goes to the channel whole, trigger included; after toggling back,
        // plain chat reaches lobby.
        assertEquals(List.of("Your chat now goes to staff.", LINE + "#all", "Your chat no longer goes to staff."), received(printed, "alice"));
        assertTrue(printed.contains("alice -> lobby: plain"), printed);
    }

    @Test
    void logoutClearsTheToggle() throws Exception {
        assertTrue(this.run(null, ALICE, "chat alice /staff", "logout alice", ALICE, "chat alice plain").contains("alice -> lobby: plain"));
    }

    @Test
    void reloadKeepsSubscribersAndRefusesNewChannels() throws Exception {
        // The reloaded admin channel is new, so alice, already online, is refused with two lines
        // on "!new", and "/admin" passes the permission check but the toggle throws.
        String printed = this.run(withAdmin(), ALICE + " admin", "scb reload", "chat alice #kept", "chat alice !new", "chat alice /admin");
        assertEquals(List.of("Reloaded 2 channels."), received(printed, "CONSOLE"));
        assertEquals(List.of(LINE + "kept", "You must subscribe to that channel to send messages to it.",
                "If that channel is new or was recently renamed, please log out and back in.",
                "Tried to toggle non-subscriber. Subscribe first."), received(printed, "alice"));
    }

    @Test
    void redisBungeeIsHookedAndGivesTheServer() throws Exception {
        // With the RedisBungee jar present the plugin logs that it found it and still gives alice
        // the same line.
        Files.copy(Path.of("stubs/target/stubs-1.0-redisbungee.jar"), this.plugins.resolve("RedisBungee.jar"));
        String printed = this.run(null, ALICE, "chat alice #hi");
        assertTrue(printed.contains("Found RedisBungee."), printed);
        assertEquals(List.of(LINE + "hi"), received(printed, "alice"));
    }

    @Test
    void formattingFollowsEachChannelsSwitches() throws Exception {
        String printed = this.run(withAdmin(), "scb reload", ALICE + " admin", "chat alice #&chi", "chat alice !&chi");
        // Staff allows colour codes, so "&c" is converted; admin leaves that switch out, so the
        // text stays literal and no server part appears.
        assertEquals(List.of(LINE + "§chi", "<Admin> alice: &chi"), received(printed, "alice"));
        // Admin turns on only the description, so the hover has no member counts.
        assertEquals("Description: \"Admins only.\"", hover(messages(printed, "alice").get(1).getExtra().get(1)));
    }

    @Test
    void consoleIsRefusedChannelCommandsAndToldScbUsage() throws Exception {
        String printed = this.run(null, "staff hi", "scb", "scb unknown");
        assertEquals(List.of("Only players can use this command.", "Usage: /scb reload", "Usage: /scb reload"), received(printed, "CONSOLE"));
    }
}
