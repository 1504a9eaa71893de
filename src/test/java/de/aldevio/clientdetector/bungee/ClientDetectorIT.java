/*
 * Runs the packaged plug-in end to end: each test puts the jar into a fresh plugins folder, starts
 * StandInProxy on it in a child JVM, writes scripted joins, mod lists, plugin messages and
 * commands to its standard input, and compares every printed line with the expected chat output.
 * Output lines appear in input order, console replies before a player's whenever the console
 * commands come first. The system properties plugin.jar and plugin.version must be set, or run
 * fails when resolving the jar path and the banners cannot match.
 */
package de.aldevio.clientdetector.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each test starts the stand-in proxy (stubs/) with the built jar in a fresh plugins folder. */
class ClientDetectorIT
{

    /**
     * The default config's '&8[&bClientDetector&8]' prefix after its ampersand colour codes have
     * become section signs, the form it takes in every printed message.
     */
    private static final String PREFIX = "§8[§bClientDetector§8]";
    /**
     * The banner names this value, so it must equal the version in the jar's plug-in descriptor.
     */
    private static final String VERSION = System.getProperty("plugin.version");

    /**
     * A new empty directory for each test, used directly as the proxy's plugins folder, so
     * ClientDetector/config.yml is created under it and never leaks between tests.
     */
    @TempDir
    Path plugins;

    /** Feeds the lines to the stand-in and answers what it printed. */
    private List<String> run(String... lines) throws Exception
    {
        // The jar must be in place before the child starts, because StandInProxy detects plug-ins
        // only once, at startup.
        Files.copy(Paths.get(System.getProperty("plugin.jar")), plugins.resolve("clientdetector.jar"));
        // Starts the same Java installation with the test classpath so StandInProxy and the
        // BungeeCord API resolve; standard error is inherited so it shows in the build log and
        // cannot fill an unread pipe.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "StandInProxy", plugins.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the stream after the last line gives the child end of input, which ends its read
        // loop; without it readLine blocks and waitFor never returns.
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Everything is read up to end of stream before waiting, so a full output pipe cannot
        // stall the child.
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            List<String> printed = out.lines().collect(Collectors.toList());
            // A non-zero exit, such as from an exception leaving the child's main, fails the test
            // even if the printed lines looked right.
            assertEquals(0, process.waitFor());
            return printed;
        }
    }

    @Test
    void startWritesTheDefaultConfig() throws Exception
    {
        // With no input lines only enabling runs, which prints nothing but copies the bundled
        // config.yml because none exists yet.
        assertEquals(List.of(), run());
        assertEquals("messages:\n  prefix: '&8[&bClientDetector&8]'\n",
                new String(Files.readAllBytes(plugins.resolve("ClientDetector/config.yml")), StandardCharsets.UTF_8));
    }

    @ParameterizedTest
    @ValueSource(strings = {"cd", "clientdetector"})
    void bannerNamesTheVersionFromTheDescriptor(String command) throws Exception
    {
        // The console's separator lines use 16 and 15 dashes, a player's 8 and 8. Alex needs
        // clientdetector.team to get any reply.
        assertEquals(List.of(
                "[CONSOLE] " + PREFIX + " §7§l----------------§7" + PREFIX + "§7§l---------------",
                "[CONSOLE] " + PREFIX + " §7ClientDetector(" + VERSION + ") by ExampleAuthor",
                "[CONSOLE] " + PREFIX + " §7§l----------------§7" + PREFIX + "§7§l---------------",
                "[Alex] " + PREFIX + " §7§l--------§7" + PREFIX + "§7§l--------",
                "[Alex] " + PREFIX + " §7ClientDetector(" + VERSION + ") by ExampleAuthor",
                "[Alex] " + PREFIX + " §7§l--------§7" + PREFIX + "§7§l--------"),
                run("join Alex clientdetector.team", command, "chat Alex /" + command));
    }

    @ParameterizedTest
    @ValueSource(strings = {"cd", "clientdetector"})
    void helpInAnyCaseShowsTheUsageLines(String command) throws Exception
    {
        String help = PREFIX + " §7/clientdetector help §f-> Get help about the plugin (Hilfe über das Plugin)";
        String player = PREFIX + " §7/clientdetector player <player> §f-> Get information about a player (Informationen über einen Spieler)";
        // The console types "HeLp" and the player "help", so the subcommand is matched regardless
        // of case.
        assertEquals(List.of(
                "[CONSOLE] " + PREFIX + " §7§l----------------§7" + PREFIX + "§7§l---------------",
                "[CONSOLE] " + help,
                "[CONSOLE] " + player,
                "[CONSOLE] " + PREFIX + " §7§l----------------§7" + PREFIX + "§7§l---------------",
                "[Alex] " + PREFIX + " §7§l--------§7" + PREFIX + "§7§l--------",
                "[Alex] " + help,
                "[Alex] " + player,
                "[Alex] " + PREFIX + " §7§l--------§7" + PREFIX + "§7§l--------"),
                run("join Alex clientdetector.team", command + " HeLp", "chat Alex /" + command + " help"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"cd", "clientdetector"})
    void playerReportShowsWhatIsKnown(String command) throws Exception
    {
        // The header shows the name as typed ("steve"), not as joined ("Steve"); each list section
        // follows a blank line, and a mod is its id and version joined by a space.
        List<String> report = List.of(
                "§7------[steve]------",
                "§7Client: §bLabyMod",
                "§7Version: §b3.9.25",
                "",
                "§7Mods:",
                "§7-§bfml 8.0.99.99",
                "§7-§bforge 14.23.5.2859",
                "",
                "§7LabyModAddons:",
                "§7-§bVoiceChat",
                "§7-§bEmotes",
                "§7------[steve]------");
        // The mod list must be set before the message, because mods are only recorded when a
        // plugin message arrives; that one LabyMod message then fills client, version, mods and
        // addons.
        List<String> printed = run("join Alex clientdetector.team", "join Steve", "mods Steve fml:8.0.99.99 forge:14.23.5.2859",
                "message Steve labymod3:main INFO {\"version\":\"3.9.25\",\"addons\":[{\"uuid\":\"a1\",\"name\":\"VoiceChat\"},{\"uuid\":\"a2\",\"name\":\"Emotes\"}]}",
                command + " player steve", "chat Alex /" + command + " player steve", command + " player Alex");

        // The first 12 lines answer the console and the next 12 the player; the ten-character
        // "[CONSOLE] " tag is stripped before comparing.
        assertEquals(report, printed.subList(0, 12).stream().map(line -> line.substring("[CONSOLE] ".length())).collect(Collectors.toList()));
        assertEquals(report, printed.subList(12, 24).stream().map(line -> line.substring("[Alex] ".length())).collect(Collectors.toList()));
        // Alex sent no plugin message, so the report holds only the fallback client line, which
        // begins with a space, and no blank lines or sections.
        assertEquals(List.of(
                "[CONSOLE] §7------[Alex]------",
                "[CONSOLE] §7Client: §b Vanilla Minecraft / Undetectable Client",
                "[CONSOLE] §7------[Alex]------"), printed.subList(24, printed.size()));
    }

    @Test
    void brandOnEitherChannelBecomesTheClient() throws Exception
    {
        // Alex uses the current brand channel and Steve the legacy one; the brand string becomes
        // the client name unchanged, and no Version line follows.
        List<String> printed = run("join Alex", "join Steve", "message Alex minecraft:brand fabric", "message Steve MC|Brand forge",
                "cd player Alex", "cd player Steve");

        assertEquals(List.of(
                "[CONSOLE] §7------[Alex]------",
                "[CONSOLE] §7Client: §bfabric",
                "[CONSOLE] §7------[Alex]------",
                "[CONSOLE] §7------[Steve]------",
                "[CONSOLE] §7Client: §bforge",
                "[CONSOLE] §7------[Steve]------"), printed);
    }

    @Test
    void labyModInfoOnEitherChannelGivesClientVersionAndAddonsAndOtherKeysAreLeftAlone() throws Exception
    {
        // Steve's LabyMod message carries OTHER instead of INFO, so it is ignored and the earlier
        // brand "vanilla" stays his client.
        List<String> printed = run("join Alex", "join Steve",
                "message Alex LMC INFO {\"version\":\"3.6.6\",\"addons\":[{\"uuid\":\"a1\",\"name\":\"Minimap\"}]}",
                "message Steve minecraft:brand vanilla", "message Steve labymod3:main OTHER {\"version\":\"1\"}",
                "cd player Alex", "cd player Steve");

        assertEquals(List.of(
                "[CONSOLE] §7------[Alex]------",
                "[CONSOLE] §7Client: §bLabyMod",
                "[CONSOLE] §7Version: §b3.6.6",
                "[CONSOLE] ",
                "[CONSOLE] §7LabyModAddons:",
                "[CONSOLE] §7-§bMinimap",
                "[CONSOLE] §7------[Alex]------",
                "[CONSOLE] §7------[Steve]------",
                "[CONSOLE] §7Client: §bvanilla",
                "[CONSOLE] §7------[Steve]------"), printed);
    }

    @Test
    void forgeModListBecomesTheModsOnTheNextPluginMessage() throws Exception
    {
        // minecraft:register is neither a brand nor a LabyMod channel, yet it still records Alex's
        // mod list; Steve has none, so he gets no Mods section.
        List<String> printed = run("join Alex", "join Steve", "mods Alex jei:4.16",
                "message Alex minecraft:register fml:handshake", "message Steve minecraft:register fml:handshake",
                "cd player Alex", "cd player Steve");

        assertEquals(List.of(
                "[CONSOLE] §7------[Alex]------",
                "[CONSOLE] §7Client: §b Vanilla Minecraft / Undetectable Client",
                "[CONSOLE] ",
                "[CONSOLE] §7Mods:",
                "[CONSOLE] §7-§bjei 4.16",
                "[CONSOLE] §7------[Alex]------",
                "[CONSOLE] §7------[Steve]------",
                "[CONSOLE] §7Client: §b Vanilla Minecraft / Undetectable Client",
                "[CONSOLE] §7------[Steve]------"), printed);
    }

    @ParameterizedTest
    @ValueSource(strings = {"cd", "clientdetector"})
    void nameNotOnlineWrongWordCountAndUnknownWords(String command) throws Exception
    {
        String notOnline = PREFIX + " §7Player §fNobody §7isn't online! (§7Der Spieler §fNobody §7ist nicht online!)";
        String usage = PREFIX + " §7Please use: §f/clientdetector player <player> (§7Bitte nutze: §f/clientdetector player <player>)";
        // Four commands from each side give three lines: "players" and "info" are not subcommands
        // and get no reply, while a missing name or an extra word gives the usage line.
        assertEquals(List.of("[CONSOLE] " + notOnline, "[CONSOLE] " + usage, "[CONSOLE] " + usage,
                "[Alex] " + notOnline, "[Alex] " + usage, "[Alex] " + usage),
                run("join Alex clientdetector.team",
                        command + " player Nobody", command + " player", command + " player Alex extra", command + " players Alex",
                        "chat Alex /" + command + " player Nobody", "chat Alex /" + command + " player",
                        "chat Alex /" + command + " player Alex extra", "chat Alex /" + command + " info"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"cd", "clientdetector"})
    void playerWithoutTheTeamPermissionGetsNoReply(String command) throws Exception
    {
        // Without clientdetector.team none of the three forms prints anything, not even an error.
        assertEquals(List.of(), run("join Bob clientdetector.other",
                "chat Bob /" + command, "chat Bob /" + command + " help", "chat Bob /" + command + " player Bob"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"cd", "clientdetector"})
    void configWithoutPrefixGivesNoBannerAndErrorLines(String command) throws Exception
    {
        Files.createDirectories(plugins.resolve("ClientDetector"));
        // Written before run, so the plug-in loads this file instead of copying the default; with
        // messages.prefix missing, each line starts with an empty prefix.
        Files.write(plugins.resolve("ClientDetector/config.yml"), "messages:\n  other: x\n".getBytes(StandardCharsets.UTF_8));

        // The console gets two error lines for its three commands, while the player gets three,
        // the bare command reading "configuration error".
        assertEquals(List.of(
                "[CONSOLE]  §7Error: configerror",
                "[CONSOLE]  §7Error: configerror",
                "[Alex]  §7Error: configuration error",
                "[Alex]  §7Error: configerror"),
                run("join Alex clientdetector.team",
                        command, command + " help", command + " player Alex",
                        "chat Alex /" + command, "chat Alex /" + command + " help", "chat Alex /" + command + " player Alex"));
    }
}
