/*
 * Stand-in for the BungeeCord proxy and the Minecraft clients connected to it, not the real proxy.
 * It does only the host's part: the API's own PluginManager detects, loads and enables the plug-in
 * jars in the folder given as the argument, then each line of standard input is
 *   join <player> [<permission>...]        a player connects with those permissions
 *   mods <player> <id>:<version>...        the mod list that a Forge handshake would record
 *   message <player> <channel> <string>... the client sends a plugin message of those strings
 *   chat <player> /<command line>          the player types a command
 *   anything else                          a console command
 * Every message that the console or a player is sent is printed as "[<name>] <text>".
 */

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.protocol.DefinedPacket;

public class StandInProxy extends ProxyServer
{

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private final Logger logger = Logger.getLogger("StandInProxy");
    private final PluginManager pluginManager = new PluginManager(this);
    private final File pluginsFolder;
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final CommandSender console = (CommandSender) sender(CommandSender.class, "CONSOLE", null);
    /** Answers isLogCommands(), the one member that PluginManager calls, with false. */
    private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> false);

    private StandInProxy(File pluginsFolder)
    {
        this.pluginsFolder = pluginsFolder;
    }

    public static void main(String[] args) throws Exception
    {
        StandInProxy proxy = new StandInProxy(new File(args[0]));
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            switch (words[0]) {
                case "join":
                    Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(2, words.length));
                    proxy.players.put(words[1].toLowerCase(Locale.ROOT), (ProxiedPlayer) sender(ProxiedPlayer.class, words[1], permissions));
                    break;
                case "mods":
                    Map<String, String> modList = proxy.getPlayer(words[1]).getModList();
                    for (String mod : Arrays.asList(words).subList(2, words.length)) {
                        modList.put(mod.substring(0, mod.indexOf(':')), mod.substring(mod.indexOf(':') + 1));
                    }
                    break;
                case "message":
                    ByteBuf payload = Unpooled.buffer();
                    for (String string : Arrays.asList(words).subList(3, words.length)) {
                        DefinedPacket.writeString(string, payload);
                    }
                    // The receiver is null here, whereas the proxy passes the connection the
                    // message is headed for.
                    proxy.pluginManager.callEvent(new PluginMessageEvent(proxy.getPlayer(words[1]), null, words[2], ByteBufUtil.getBytes(payload)));
                    break;
                case "chat":
                    proxy.pluginManager.dispatchCommand(proxy.getPlayer(words[1]), line.substring(line.indexOf('/') + 1));
                    break;
                default:
                    proxy.pluginManager.dispatchCommand(proxy.console, line.trim());
            }
        }
    }

    /** A console (permissions null: it holds them all) or a connected player. */
    private static Object sender(Class<?> type, String name, Set<String> permissions)
    {
        Map<String, String> modList = new LinkedHashMap<>();
        InvocationHandler handler = (self, method, args) -> {
            switch (method.getName()) {
                case "getName": return name;
                case "hasPermission": return permissions == null || permissions.contains(args[0]);
                // Always true here, while a real player reports false once disconnected.
                case "isConnected": return true;
                case "getModList": return modList;
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return name;
                case "sendMessage":
                    if (method.getParameterTypes()[0] == String.class) {
                        OUT.println("[" + name + "] " + args[0]);
                        return null;
                    }
            }
            // Every other member throws here, including sendMessage with components, unlike the
            // proxy's real players and console, which implement them.
            throw new UnsupportedOperationException(method.toString());
        };
        return Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return null; }
    @Override public String getTranslation(String name, Object... args) { return null; }
    @Override public Logger getLogger() { return logger; }
    /**
     * Gives null here, while the proxy returns the collection of connected players; only the
     * lookup by name works.
     */
    @Override public Collection<ProxiedPlayer> getPlayers() { return null; }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return null; }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    /**
     * Both stop methods do nothing here, whereas the proxy disables plug-ins and shuts down.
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
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return null; }
    @Override public int getOnlineCount() { return 0; }
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<String> getDisabledCommands() { return Collections.emptySet(); }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
