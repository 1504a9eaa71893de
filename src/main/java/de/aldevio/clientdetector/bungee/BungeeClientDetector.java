package de.aldevio.clientdetector.bungee;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.aldevio.clientdetector.bungee.c.CdCommand;
import de.aldevio.clientdetector.bungee.c.ClientDetectorCommand;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.protocol.DefinedPacket;

/**
 * The plug-in's main class. It loads config.yml, registers /clientdetector and /cd, and listens
 * for the plugin messages from which each player's client is detected. a_3 holds the client name,
 * b its version, c its Forge mods and d its LabyMod addons, all keyed by the player.
 */
public class BungeeClientDetector extends Plugin implements Listener
{

    public static final Map<ProxiedPlayer, String> a_3 = new ConcurrentHashMap<>();
    public static final Map<ProxiedPlayer, String> b = new ConcurrentHashMap<>();
    public static final Map<ProxiedPlayer, List<String>> c = new ConcurrentHashMap<>();
    public static final Map<ProxiedPlayer, List<String>> d = new ConcurrentHashMap<>();

    private static Configuration configuration;

    public static Configuration a()
    {
        return configuration;
    }

    @Override
    public void onEnable()
    {
        File file = new File(getDataFolder(), "config.yml");
        try {
            if (!file.exists()) {
                getDataFolder().mkdirs();
                try (InputStream in = getResourceAsStream("config.yml")) {
                    Files.copy(in, file.toPath());
                }
            }
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        getProxy().getPluginManager().registerCommand(this, new ClientDetectorCommand());
        getProxy().getPluginManager().registerCommand(this, new CdCommand());
        getProxy().getPluginManager().registerListener(this, this);
    }

    @EventHandler
    public void onPluginMessage(PluginMessageEvent event)
    {
        if (!(event.getSender() instanceof ProxiedPlayer)) {
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) event.getSender();

        // The proxy keeps a Forge client's mod list from its handshake and raises no event for it,
        // so it is taken on the plugin messages that such a client sends right after.
        if (!player.getModList().isEmpty()) {
            List<String> mods = new ArrayList<>();
            for (Map.Entry<String, String> mod : player.getModList().entrySet()) {
                mods.add(mod.getKey() + " " + mod.getValue());
            }
            c.put(player, mods);
        }

        ByteBuf data = Unpooled.wrappedBuffer(event.getData());
        if (event.getTag().equals("minecraft:brand") || event.getTag().equals("MC|Brand")) {
            a_3.put(player, DefinedPacket.readString(data));
        } else if (event.getTag().equals("labymod3:main") || event.getTag().equals("LMC")) {
            if (DefinedPacket.readString(data).equals("INFO")) {
                JsonObject info = JsonParser.parseString(DefinedPacket.readString(data)).getAsJsonObject();
                List<String> addons = new ArrayList<>();
                for (JsonElement addon : info.getAsJsonArray("addons")) {
                    addons.add(addon.getAsJsonObject().get("name").getAsString());
                }
                a_3.put(player, "LabyMod");
                b.put(player, info.get("version").getAsString());
                d.put(player, addons);
            }
        }
    }
}
