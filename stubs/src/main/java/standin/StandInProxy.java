/*
 * Every player, the lobby server and its connection are dynamic proxies whose unwired methods
 * answer null, or false where a boolean is due, so plugins see only the calls wired up here.
 */
package standin;

import java.io.*;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * Stand-in for the BungeeCord proxy, not BungeeCord: bungeecord-api's own PluginManager loads and enables
 * the plug-in jars in a plugins folder, then each line from standard input is "login NAME [PERMISSION ...]"
 * (a player joins, on the server lobby), "chat NAME TEXT", "logout NAME", or else a console command.
 * Every message that a player or the console receives is printed as "NAME <- " and its JSON.
 */
public class StandInProxy extends ProxyServer {

    private final Logger logger = Logger.getLogger("StandInProxy");
    private final File pluginsFolder;
    private final PluginManager pluginManager;
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final ServerInfo lobby = stand(ServerInfo.class, (self, method, args) -> switch (method.getName()) {
        case "getName" -> "lobby";
        case "getPlayers" -> this.getPlayers();
        default -> null;
    });
    private final Server lobbyConnection = stand(Server.class, (self, method, args) -> method.getName().equals("getInfo") ? this.lobby : null);
    private final CommandSender console = this.sender(CommandSender.class, "CONSOLE", null);
    private final ProxyConfig config = stand(ProxyConfig.class, (self, method, args) -> null);

    public StandInProxy(File pluginsFolder) throws IOException {
        ProxyServer.setInstance(this);
        this.pluginsFolder = pluginsFolder;
        // Nothing here reaches bStats: the stand-in opts out, as a proxy's owner may.
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        this.pluginManager = new PluginManager(this);
        this.pluginManager.detectPlugins(pluginsFolder);
        this.pluginManager.loadPlugins();
        this.pluginManager.enablePlugins();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        File folder = new File(args.length > 0 ? args[0] : "plugins");
        folder.mkdirs();
        StandInProxy proxy = new StandInProxy(folder);
        proxy.logger.info("Ready for console lines.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            proxy.console(line.trim());
        }
        System.exit(0);
    }

    private void console(String line) {
        String[] words = line.split(" ", 3);
        ProxiedPlayer player = words.length > 1 ? this.players.get(words[1]) : null;
        if (words[0].equals("login") && words.length > 1) {
            List<String> all = List.of(line.split(" "));
            player = this.sender(ProxiedPlayer.class, words[1], Set.copyOf(all.subList(2, all.size())));
            this.players.put(words[1], player);
            this.pluginManager.callEvent(new PostLoginEvent(player, this.lobby, (event, error) -> { }));
        } else if (words[0].equals("chat") && player != null && words.length > 2) {
            String text = words[2];
            if (!this.pluginManager.callEvent(new ChatEvent(player, this.lobbyConnection, text)).isCancelled()
                    && !(text.startsWith("/") && this.pluginManager.dispatchCommand(player, text.substring(1)))) {
                // Unlike BungeeCord, which forwards such chat to the player's server, this stub
                // only prints it.
                System.out.println(words[1] + " -> lobby: " + text);
            }
        } else if (words[0].equals("logout") && player != null) {
            this.pluginManager.callEvent(new PlayerDisconnectEvent(player));
            this.players.remove(words[1]);
        } else if (!this.pluginManager.dispatchCommand(this.console, line)) {
            System.out.println("Unknown command or player: " + line);
        }
    }

    /**
     * A player, or the console when permissions is null, which then holds every permission.
     */
    private <T extends CommandSender> T sender(Class<T> type, String name, Set<String> permissions) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        return stand(type, (self, method, args) -> switch (method.getName()) {
            case "getName", "getDisplayName", "toString" -> name;
            case "getUniqueId" -> uuid;
            case "hasPermission" -> permissions == null || permissions.contains(args[0]);
            case "getServer" -> this.lobbyConnection;
            case "sendMessage" -> this.print(name, args);
            default -> null;
        });
    }

    private Object print(String name, Object[] args) {
        Object message = args[args.length - 1];
        BaseComponent[] components = message instanceof String text ? TextComponent.fromLegacyText(text)
                : message instanceof BaseComponent component ? new BaseComponent[]{component} : (BaseComponent[]) message;
        System.out.println(name + " <- " + ComponentSerializer.toString(components));
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T stand(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object result = handler.invoke(self, method, args);
            return result == null && method.getReturnType() == boolean.class ? false : result;
        });
    }

    // Only what the PluginManager, the plug-in and bStats call has a body.
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Logger getLogger() { return this.logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return this.players.values(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return this.getPlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null); }
    @Override public PluginManager getPluginManager() { return this.pluginManager; }
    @Override public CommandSender getConsole() { return this.console; }
    @Override public File getPluginsFolder() { return this.pluginsFolder; }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public ProxyConfig getConfig() { return this.config; }
    @Override public String getName() { return null; }
    @Override public String getVersion() { return null; }
    /**
     * Always null here, unlike BungeeCord, which returns the online player with that name.
     */
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return null; }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    /**
     * Always 0 here, whatever players are logged in; BungeeCord returns the number online.
     */
    @Override public int getOnlineCount() { return 0; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    /**
     * Does nothing, unlike BungeeCord, which shuts the proxy down.
     */
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return null; }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    @Override public TaskScheduler getScheduler() { return null; }
    /**
     * Sends nothing, unlike BungeeCord, which sends the message to every player and the console.
     */
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
