/*
 * Handles the proxy command named cd. With no arguments it shows a version banner, with help it
 * lists the subcommands, and with player <name> it prints what the static members of
 * BungeeClientDetector hold for that online player. Every reply is built around the value that
 * BungeeClientDetector.a() returns for messages.prefix, and most replies are skipped or turned
 * into an error line when that value is null. Players need the clientdetector.team permission. Any
 * other sender, such as the console, takes a parallel branch that sends the same replies through
 * CommandSender with wider separator lines.
 */
package de.aldevio.clientdetector.bungee.c;

import de.aldevio.clientdetector.bungee.BungeeClientDetector;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Holds no state of its own: each call of execute reads everything it prints from
 * BungeeClientDetector at that moment, so a report shows whatever those members hold when the
 * command runs.
 */
public class CdCommand extends Command
{

    public CdCommand ()
    {
        // The one-argument Command constructor sets only the name, with no permission and no
        // aliases, so the proxy lets any sender reach execute, and the permission test for players
        // is made by hand below.
        super("cd");
    }

    /**
     * args holds the words typed after the command name, e.g. /cd player Steve gives [player,
     * Steve]. A first word other than help or player (compared ignoring case) matches no branch
     * and gets no reply.
     */
    @Override
    public void execute(CommandSender sender, String[] args)
    {

        // Only a ProxiedPlayer is checked against clientdetector.team. The else branch serves
        // every other sender without that check.
        if(sender instanceof ProxiedPlayer)
        {
            ProxiedPlayer player = (ProxiedPlayer) sender;

            // A player lacking the permission falls through every branch and receives no message
            // at all.
            if (player.hasPermission("clientdetector.team"))
            {
                if (args.length == 0)
                {
                    // When no prefix is configured, the banner is skipped without any message to
                    // the sender.
                    if (BungeeClientDetector.a().get("messages.prefix") != null)
                    {

                        // Separator layout: prefix, a space, eight bold dashes, the prefix again,
                        // then eight more dashes. With a prefix of &8[CD] the text becomes &8[CD]
                        // &7&l--------&7&8[CD]&7&l-------- before the & codes are turned into §
                        // colour codes.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));
                        // The version is read from the description of the plugin loaded under the
                        // exact name ClientDetector in the proxy's plugin manager.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7ClientDetector(" + ProxyServer.getInstance().getPluginManager().getPlugin("ClientDetector").getDescription().getVersion() + ") by ExampleAuthor"));
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));

                    }
                } else if (args.length >= 1) {
                    if (args[0].equalsIgnoreCase("help")) {
                        if (BungeeClientDetector.a().get("messages.prefix") != null) {

                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));
                            // The help text names /clientdetector, although this class is bound to
                            // the name cd.
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7/clientdetector help &f-> Get help about the plugin (Hilfe über das Plugin)"));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7/clientdetector player <player> &f-> Get information about a player (Informationen über einen Spieler)"));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7&l--------&7" + BungeeClientDetector.a().getString("messages.prefix") + "&7&l--------"));

                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Error: configuration error"));
                        }
                    } else if (args[0].equalsIgnoreCase("player")) {
                        // Exactly two words are accepted. /cd player on its own, or with extra
                        // words after the name, gets the usage line instead.
                        if (args.length == 2) {
                            // getPlayer is called by name for the null test, for the isConnected
                            // test and again for target, so each call resolves the name on its
                            // own. A name with no match, or a player who is not connected, leads
                            // to the not-online message.
                            if (ProxyServer.getInstance().getPlayer(args[1]) != null && ProxyServer.getInstance().getPlayer(args[1]).isConnected()) {
                                ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[1]);
                                if (BungeeClientDetector.a().get("messages.prefix") != null) {

                                    // Report lines use raw § codes and never pass through
                                    // translateAlternateColorCodes. They also leave out the
                                    // configured prefix, even though a non-null prefix was
                                    // required to reach this point.
                                    player.sendMessage("§7------[" + args[1] + "]------");

                                    // a_3, b, c and d are each queried with the target
                                    // ProxiedPlayer as key. A null result drops that section,
                                    // except the client line, which falls back to the vanilla
                                    // text.
                                    if (BungeeClientDetector.a_3.get(target) != null) {
                                        player.sendMessage("§7Client: §b" + BungeeClientDetector.a_3.get(target));
                                    } else {
                                        player.sendMessage("§7Client: §b Vanilla Minecraft / Undetectable Client");
                                    }
                                    if (BungeeClientDetector.b.get(target) != null) {
                                        player.sendMessage("§7Version: §b" + BungeeClientDetector.b.get(target));
                                    }
                                    if (BungeeClientDetector.c.get(target) != null) {
                                        player.sendMessage("");
                                        player.sendMessage("§7Mods:");
                                        // One line is sent per entry, in the iteration order of
                                        // what c returns for the target. An empty result still
                                        // prints the blank line and the Mods heading.
                                        for (String mod : BungeeClientDetector.c.get(target)) {
                                            player.sendMessage("§7-§b" + mod);
                                        }
                                    }
                                    if (BungeeClientDetector.d.get(target) != null) {
                                        player.sendMessage("");
                                        player.sendMessage("§7LabyModAddons:");
                                        for (String addon : BungeeClientDetector.d.get(target)) {
                                            player.sendMessage("§7-§b" + addon);
                                        }
                                    }

                                    // The closing line repeats args[1] as typed, so its case can
                                    // differ from the player's own name.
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
            // This branch makes the same decisions as the player branch, but with no permission
            // test.
            if (args.length == 0)
            {
                if (BungeeClientDetector.a().get("messages.prefix") != null)
                {

                    // Console separators use sixteen dashes before the second prefix and fifteen
                    // after it, instead of eight and eight.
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
                        if (ProxyServer.getInstance().getPlayer(args[1]) != null && ProxyServer.getInstance().getPlayer(args[1]).isConnected()) {
                            ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[1]);
                            if (BungeeClientDetector.a().get("messages.prefix") != null) {

                                sender.sendMessage("§7------[" + args[1] + "]------");

                                // The report order matches the player branch: the client line with
                                // its fallback, the version if present, then the mods and
                                // LabyModAddons lists, each shown only when its lookup is
                                // non-null.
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
                        // Reached for any word count other than two after player, e.g. /cd player
                        // or /cd player Steve extra.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', BungeeClientDetector.a().getString("messages.prefix") + " &7Please use: &f/clientdetector player <player> (&7Bitte nutze: &f/clientdetector player <player>)"));
                    }
                }
            }
        }

    }
}
