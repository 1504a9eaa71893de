/*
 * Handles the proxy command named clientdetector. With no arguments it shows a version banner,
 * with help it lists the subcommands, and with player <name> it reports what the static members of
 * BungeeClientDetector hold for that online player. Replies are built from the messages.prefix
 * value returned by BungeeClientDetector.a(), and most of them are skipped or replaced by an error
 * line when it is null. Players must hold clientdetector.team. Other senders go through a parallel
 * branch that sends the same replies via CommandSender with longer separators.
 */
package de.aldevio.clientdetector.bungee.c;

import de.aldevio.clientdetector.bungee.BungeeClientDetector;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Keeps no fields: every call of execute looks up the prefix, plugin version and per-player data
 * afresh, so output follows whatever BungeeClientDetector holds at call time.
 */
public class ClientDetectorCommand extends Command
{

    public ClientDetectorCommand ()
    {
        // The name-only Command constructor attaches no permission or aliases, so every sender
        // reaches execute, and execute applies the permission check for players itself.
        super("clientdetector");
    }

    /**
     * args holds the words after /clientdetector, e.g. /clientdetector player Alex gives [player,
     * Alex]. A first word that is neither help nor player (ignoring case) produces no output.
     */
    @Override
    public void execute(CommandSender sender, String[] args)
    {

        // The split exists because only players are tested against clientdetector.team. Every
        // other sender goes to the else branch without any permission test.
        if(sender instanceof ProxiedPlayer)
        {
            ProxiedPlayer player = (ProxiedPlayer) sender;

            // Players without the permission get no reply of any kind, since no else handles this
            // case.
            if (player.hasPermission("clientdetector.team"))
            {
                if (args.length == 0)
                {
                    // A missing prefix makes the no-argument call send nothing at all.
                    if (BungeeClientDetector.a().get("messages.prefix") != null)
                    {

                        // Each separator is prefix + space + eight bold dashes + prefix + eight
                        // bold dashes. The & colour codes are then turned into § codes by
                        // translateAlternateColorCodes.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));
                        // The version shown is taken from the description of the plugin registered
                        // as ClientDetector with the proxy's plugin manager.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7ClientDetector(" + ProxyServer.getInstance().getPluginManager().getPlugin("ClientDetector").getDescription().getVersion() + ") by ExampleAuthor"));
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));

                    }
                } else if (args.length >= 1) {
                    if (args[0].equalsIgnoreCase("help")) {
                        if (BungeeClientDetector.a().get("messages.prefix") != null) {

                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7/clientdetector help &f-> Get help about the plugin (Hilfe über das Plugin)"));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7/clientdetector player <player> &f-> Get information about a player (Informationen über einen Spieler)"));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));

                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Error: configuration error"));
                        }
                    } else if (args[0].equalsIgnoreCase("player")) {
                        // Only the form player <name> is served. Any other number of words after
                        // player gets the usage line.
                        if (args.length == 2) {
                            // The name is resolved through getPlayer three separate times. A null
                            // result, or a player who is no longer connected, leads to the
                            // not-online reply with args[1] echoed back.
                            if (ProxyServer.getInstance().getPlayer(args[1]) != null && ProxyServer.getInstance().getPlayer(args[1]).isConnected()) {
                                ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[1]);
                                if (BungeeClientDetector.a().get("messages.prefix") != null) {

                                    // Header and footer wrap the report with the name as typed.
                                    // Report lines carry raw § codes and no prefix.
                                    player.sendMessage("§7------[" + args[1] + "]------");

                                    // A non-null value from a_3 for the target is printed after
                                    // Client:. Otherwise the vanilla or undetectable fallback is
                                    // shown, so this line always appears.
                                    if (BungeeClientDetector.a_3.get(target) != null) {
                                        player.sendMessage("§7Client: §b" + BungeeClientDetector.a_3.get(target));
                                    } else {
                                        player.sendMessage("§7Client: §b Vanilla Minecraft / Undetectable Client");
                                    }
                                    // The version line appears only when b has a non-null value
                                    // for the target. It has no fallback text.
                                    if (BungeeClientDetector.b.get(target) != null) {
                                        player.sendMessage("§7Version: §b" + BungeeClientDetector.b.get(target));
                                    }
                                    if (BungeeClientDetector.c.get(target) != null) {
                                        player.sendMessage("");
                                        player.sendMessage("§7Mods:");
                                        // Each element of what c returns for the target becomes
                                        // one line. An empty collection leaves only the blank line
                                        // and the Mods heading.
                                        for (String mod : BungeeClientDetector.c.get(target)) {
                                            player.sendMessage("§7-§b" + mod);
                                        }
                                    }
                                    if (BungeeClientDetector.d.get(target) != null) {
                                        player.sendMessage("");
                                        player.sendMessage("§7LabyModAddons:");
                                        // Same pattern for d under the LabyModAddons heading: a
                                        // blank line, the heading, then one line per element,
                                        // shown only when d has a non-null value for the target.
                                        for (String addon : BungeeClientDetector.d.get(target)) {
                                            player.sendMessage("§7-§b" + addon);
                                        }
                                    }

                                    player.sendMessage("§7------[" + args[1] + "]------");

                                } else {
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Error: configerror"));
                                }
                            } else {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Player &f" + args[1] + " &7isn't online! (&7Der Spieler &f" + args[1] + " &7ist nicht online!)"));
                            }
                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Please use: &f/clientdetector player <player> (&7Bitte nutze: &f/clientdetector player <player>)"));
                        }
                    }
                }
            }
        } else {
            // Senders that are not players, such as the console, follow the same argument handling
            // here without the clientdetector.team check.
            if (args.length == 0)
            {
                if (BungeeClientDetector.a().get("messages.prefix") != null)
                {

                    // These separators are wider, sixteen dashes before the second prefix and
                    // fifteen after it, against eight and eight for players.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l----------------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l---------------"));
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7ClientDetector(" + ProxyServer.getInstance().getPluginManager().getPlugin("ClientDetector").getDescription().getVersion() + ") by ExampleAuthor"));
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l----------------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l---------------"));

                }
            } else if (args.length >= 1) {
                if (args[0].equalsIgnoreCase("help")) {
                    if (BungeeClientDetector.a().get("messages.prefix") != null) {

                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l----------------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l---------------"));
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7/clientdetector help &f-> Get help about the plugin (Hilfe über das Plugin)"));
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7/clientdetector player <player> &f-> Get information about a player (Informationen über einen Spieler)"));
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l----------------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l---------------"));

                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Error: configerror"));
                    }
                } else if (args[0].equalsIgnoreCase("player")) {
                    if (args.length == 2) {
                        // The lookup and not-online handling follow the player branch, including
                        // the isConnected check on the resolved player.
                        if (ProxyServer.getInstance().getPlayer(args[1]) != null && ProxyServer.getInstance().getPlayer(args[1]).isConnected()) {
                            ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[1]);
                            if (BungeeClientDetector.a().get("messages.prefix") != null) {

                                sender.sendMessage("§7------[" + args[1] + "]------");

                                if (BungeeClientDetector.a_3.get(target) != null) {
                                    sender.sendMessage("§7Client: §b" + BungeeClientDetector.a_3.get(target));
                                } else {
                                    sender.sendMessage("§7Client: §b Vanilla Minecraft / Undetectable Client");
                                }

                                if (BungeeClientDetector.b.get(target) != null) {
                                    sender.sendMessage("§7Version: §b" + BungeeClientDetector.b.get(target));
                                }

                                if (BungeeClientDetector.c.get(target) != null) {
                                    sender.sendMessage("");
                                    sender.sendMessage("§7Mods:");
                                    for (String mod : BungeeClientDetector.c.get(target)) {
                                        sender.sendMessage("§7-§b" + mod);
                                    }
                                }

                                // The LabyModAddons section for non-player senders prints only
                                // when d has a non-null value for the target, one line per
                                // element.
                                if (BungeeClientDetector.d.get(target) != null) {
                                    sender.sendMessage("");
                                    sender.sendMessage("§7LabyModAddons:");
                                    for (String addon : BungeeClientDetector.d.get(target)) {
                                        sender.sendMessage("§7-§b" + addon);
                                    }
                                }

                                sender.sendMessage("§7------[" + args[1] + "]------");

                            } else {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Error: configerror"));
                            }
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Player &f" + args[1] + " &7isn't online! (&7Der Spieler &f" + args[1] + " &7ist nicht online!)"));
                        }
                    } else {
                        // Usage line for /clientdetector player without a name, or with more than
                        // one word after player.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Please use: &f/clientdetector player <player> (&7Bitte nutze: &f/clientdetector player <player>)"));
                    }
                }
            }
        }

    }
}
