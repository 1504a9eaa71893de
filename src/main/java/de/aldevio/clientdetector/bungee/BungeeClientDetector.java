package de.aldevio.clientdetector.bungee;

import de.aldevio.clientdetector.bungee.c.CdCommand;
import de.aldevio.clientdetector.bungee.c.ClientDetectorCommand;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plug-in's main class. It loads config.yml and registers /clientdetector and /cd. a_3 holds
 * the client name, b its version, c its Forge mods and d its LabyMod addons, all keyed by the player.
 */
public class BungeeClientDetector extends Plugin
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
    }
}
