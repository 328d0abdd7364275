/*
 * Drives the PayRespecc plugin through a StandInServer over a temporary folder. start() boots the
 * plugin jar, with any server options placed before it, and joins three players, making Alex and
 * Steve operators. run() feeds console lines and returns only what they printed. Config files can
 * be written before start() to test an old version, pressFkey turned off, or placeholder text. The
 * swap tests follow utilsre: a death sets the last dead player and a fresh paid list, each
 * permitted swap pays once, and a 20-tick timer clears the death after the configured timeout.
 */
package me.selteren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The respecc plugin's jobs, its jar loaded by the stand-in server and driven by console words. */
class RespeccTest {
    /**
     * The tag used both by the default config and by the config() helper, in section-sign form
     * with its separating space.
     */
    static final String TAG = "§8[§cF§8] ";
    /**
     * The default broadcast after colour translation, with the payer and the dead player as the
     * two %s.
     */
    static final String PAID = "§7%s has paid their respecc to §f%s§7.";

    @TempDir
    File root;
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    StandInServer server;

    /**
     * Returns only the output since this call, since a test may start a second server that writes
     * into the same buffer.
     */
    String start(String... options) throws IOException {
        int before = buffer.size();
        server = new StandInServer(root, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        // Options go first and the plugin jar last.
        String[] args = Arrays.copyOf(options, options.length + 1);
        args[options.length] = System.getProperty("plugin.jar");
        server.start(args);
        run("join Alex", "op Alex", "join Steve", "op Steve", "join Bob");
        return new String(Arrays.copyOfRange(buffer.toByteArray(), before, buffer.size()), StandardCharsets.UTF_8);
    }

    /** Hands the lines to the server's console and gives what it printed meanwhile. */
    String run(String... lines) {
        int before = buffer.size();
        for (String line : lines) {
            server.handle(line);
        }
        String all = buffer.toString(StandardCharsets.UTF_8);
        assertFalse(all.contains("Exception"), all);
        return new String(Arrays.copyOfRange(buffer.toByteArray(), before, buffer.size()), StandardCharsets.UTF_8);
    }

    File config() {
        return new File(root, "plugins/PayRespecc/config.yml");
    }

    void writeConfig(String yaml) throws IOException {
        // Makes the plugin folder so the file is in place before the first enable, which then
        // keeps it.
        config().getParentFile().mkdirs();
        Files.writeString(config().toPath(), yaml);
    }

    /**
     * With timeout 10 the death stays open for nine timer runs, and the tenth run clears it.
     */
    static String config(String version, String broadcast, boolean pressFkey) {
        return "version: " + version + "\nconfig:\n  tag: '&8[&cF&8]'\n  noperms: '&cNo.'\n  noplayer: '&cWho?'\n"
                + "  broadcast: '" + broadcast + "'\n  pressFkey: " + pressFkey + "\n  timeout: 10\n";
    }

    @Test
    void enableWritesTheDefaultConfig() throws IOException {
        String printed = start();
        assertTrue(printed.contains("[INFO] [PayRespecc] Example Dev's Pay Respecc Plugin Initialised"), printed);
        assertFalse(printed.contains("Old Config File Detected!"), printed);
        String written = Files.readString(config().toPath());
        assertTrue(written.contains("version: 3") && written.contains("pressFkey: true"), written);
    }

    @Test
    void anOldConfigIsKeptWithAWarningAndStartupGoesOn() throws IOException {
        writeConfig(config("2", "&7%user% paid %args%", true));
        String printed = start();
        // An old version only warns: the file keeps version 2, and its values are used, as the
        // Who? reply shows.
        assertTrue(printed.contains("[to console] [PayRespecc]§c Old Config File Detected!"), printed);
        assertTrue(printed.contains("Pay Respecc Plugin Initialised"), printed);
        assertTrue(Files.readString(config().toPath()).startsWith("version: 2"));
        assertEquals("[to Alex] " + TAG + "§cWho?\n", run("as Alex /f nobody"));
    }

    @Test
    void fWithoutArgumentShowsHelpOrNoPerms() throws IOException {
        start();
        // An operator with no argument gets the two help lines.
        assertEquals("[to Alex] " + TAG + "§fPay Respecc Plugin v1.0\n[to Alex] " + TAG + "§a/f <name> to pay respecc to that user.\n",
                run("as Alex /f"));
        assertEquals("[to Bob] " + TAG + "§cYou do not have permission to do that.\n", run("as Bob /f"));
    }

    @Test
    void fNameBroadcastsToAPartlyNamedPlayer() throws IOException {
        start();
        // The prefix Al finds Alex.
        assertEquals("[broadcast] " + TAG + String.format(PAID, "Steve", "Alex") + "\n", run("as Steve /f Al"));
        assertEquals("[to Steve] " + TAG + "§cThat player is not online.\n", run("as Steve /f Zed"));
        assertEquals("[to Bob] " + TAG + "§cYou do not have permission to do that.\n", run("as Bob /f Alex"));
    }

    @Test
    void placeholdersAreFilledForTheSenderOnlyWhenPlaceholderApiIsPresent() throws IOException {
        writeConfig(config("3", "%player_name% for %args%", true));
        start();
        // Without PlaceholderAPI enabled, %player_name% passes through untouched.
        assertEquals("[broadcast] " + TAG + "%player_name% for Alex\n", run("as Steve /f Alex"));
        server.stop();
        // A second server in the same folder, started with --placeholderapi, fills the placeholder
        // with the sender's name.
        start("--placeholderapi");
        assertEquals("[broadcast] " + TAG + "Steve for Alex\n", run("as Steve /f Alex"));
        // The swap path fills it too, for the player who swapped.
        assertTrue(run("die Bob", "swap Alex").contains("[broadcast] " + TAG + "Alex for Bob\n"));
    }

    @Test
    void freloadAnswersUnderTheOldTagAndRereadsTheFile() throws IOException {
        start();
        // Changes the tag in the file only; /f keeps the old tag until /freload, and the reload
        // reply still carries the old tag.
        Files.writeString(config().toPath(), Files.readString(config().toPath()).replace("&8[&cF&8]", "&8[&ePaid&8]"));
        assertEquals("[to Bob] " + TAG + "§cYou do not have permission to do that.\n", run("as Bob /freload"));
        assertTrue(run("as Alex /f").startsWith("[to Alex] " + TAG));
        assertEquals("[to console] " + TAG + "§aReloaded.\n", run("/freload"));
        assertTrue(run("as Alex /f").startsWith("[to Alex] §8[§ePaid§8] "));
    }

    @Test
    void swapPaysOncePerPlayerPerDeathAndIsThenCancelled() throws IOException {
        start();
        // With no death yet, the swap goes through and is not cancelled.
        assertEquals("Alex's hands swapped\n", run("swap Alex"));
        assertEquals("Bob died\n", run("die Bob"));
        assertEquals("[broadcast] " + TAG + String.format(PAID, "Alex", "Bob") + "\nAlex's swap was cancelled\n", run("swap Alex"));
        // Alex has already paid for this death, so the swap goes through.
        assertEquals("Alex's hands swapped\n", run("swap Alex"));
        assertEquals("[broadcast] " + TAG + String.format(PAID, "Steve", "Bob") + "\nSteve's swap was cancelled\n", run("swap Steve"));
        // Bob lacks payrespecc.use, so he is told on every swap and his swap is never cancelled.
        assertEquals("[to Bob] " + TAG + "§cYou do not have permission to do that.\nBob's hands swapped\n", run("swap Bob"));
        assertEquals("[to Bob] " + TAG + "§cYou do not have permission to do that.\nBob's hands swapped\n", run("swap Bob"));
    }

    @Test
    void aNewDeathOpensRespectsAnewUntilTheTimerClosesThem() throws IOException {
        start();
        run("die Bob", "swap Alex");
        // A new death starts a fresh paid list, so Alex can pay again.
        assertTrue(run("die Steve", "swap Alex").contains(String.format(PAID, "Alex", "Steve")));
        server.stop();
        start();
        // 180 ticks leave the death open, and one more tick lets the timer's tenth run close it.
        run("die Bob", "tick 180");
        assertTrue(run("swap Alex").contains("Alex's swap was cancelled"));
        assertEquals("Steve's hands swapped\n", run("tick 1", "swap Steve"));
        // Steve's death at tick 100 cancels Bob's timer and starts its own, so 180 ticks later
        // respects go to Steve.
        run("die Bob", "tick 100", "die Steve", "tick 180");
        assertTrue(run("swap Alex").contains(String.format(PAID, "Alex", "Steve")));
        assertEquals("Steve's hands swapped\n", run("tick 1", "swap Steve"));
    }

    @Test
    void withoutPressFkeyADeathOpensNothing() throws IOException {
        writeConfig(config("3", "&7%user% paid %args%", false));
        start();
        // With pressFkey false no death is tracked, so the swap is not cancelled.
        assertEquals("Bob died\nAlex's hands swapped\n", run("die Bob", "swap Alex"));
    }
}
