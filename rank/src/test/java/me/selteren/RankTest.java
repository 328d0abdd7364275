/*
 * Drives the timed-rank plugin through a StandInServer built over a temporary folder, feeding it
 * console lines and comparing what it printed. start() boots the jars and joins three players,
 * making Steve and Alex operators and leaving Bob without. run() feeds lines and returns only the
 * slice of the shared buffer that those lines added, failing on any printed exception. Between
 * commands, config.yml is read back to check stored entries, or rewritten to plant expiry entries
 * that expiry() builds in the stored form from the current clock. run() needs the server that
 * start() sets, so start() must come first in every test.
 */
package me.selteren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The rank plugin's jobs, its jar loaded by the stand-in server and driven by console words. */
class RankTest {
    /**
     * The default Format.tag with its '&' codes turned into section-sign codes, followed by the
     * space that separates it from each message.
     */
    static final String TAG = "§8[§dTimed Ranks§8] ";
    /**
     * A vip entry in the stored form that expiry() builds, with a year long past, so the plugin
     * treats it as due at once.
     */
    static final String EXPIRED = "vip 10 0 1 0 2020";

    /**
     * A fresh folder for each test, so config.yml entries never carry over from one test to the
     * next.
     */
    @TempDir
    File root;
    /**
     * Holds everything the server prints over a whole test; run() measures its size before and
     * after to cut out one step's output.
     */
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    StandInServer server;

    /**
     * With no jars given it loads the jar named by the plugin.jar property; it returns all output
     * so far, startup log included.
     */
    String start(String... jars) throws IOException {
        server = new StandInServer(root, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        server.start(jars.length > 0 ? jars : new String[] {System.getProperty("plugin.jar")});
        // Bob is the only one not made operator, which is the split the permission checks rely on.
        run("join Steve", "op Steve", "join Alex", "op Alex", "join Bob");
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Hands the lines to the server's console and gives what it printed meanwhile. */
    String run(String... lines) {
        // Byte position before these lines, so that only their output is returned.
        int before = buffer.size();
        for (String line : lines) {
            server.handle(line);
        }
        String all = buffer.toString(StandardCharsets.UTF_8);
        // Searches the whole output, startup included, so an exception printed by an earlier step
        // still fails a later one.
        assertFalse(all.contains("Exception"), all);
        // Slices bytes rather than the string, since the section sign takes two bytes in UTF-8 and
        // before was measured in bytes.
        return new String(Arrays.copyOfRange(buffer.toByteArray(), before, buffer.size()), StandardCharsets.UTF_8);
    }

    /**
     * The line expected for a message sent to the console sender.
     */
    static String console(String message) {
        return "[to console] " + message + "\n";
    }

    /**
     * The line expected when the plugin runs a command as the console; no handler answers it, so
     * the exact text the plugin built shows up.
     */
    static String dispatched(String command) {
        return "[CONSOLE ran] " + command + " (unknown command)\n";
    }

    File configFile() {
        return new File(root, "plugins/TimedRanks/config.yml");
    }

    YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(configFile());
    }

    /** Writes a key into config.yml, as an admin editing it by hand; every command rereads it. */
    void write(String path, String value) throws IOException {
        // Loads the current file first, so other keys survive the save.
        YamlConfiguration config = config();
        config.set(path, value);
        config.save(configFile());
    }

    /** A vip entry in the stored form, expiring minutes from now. */
    static String expiry(int minutes) {
        // Month is Calendar's zero-based month; with the clock at 14:30, expiry(125) gives hour 16
        // and minute 35 on the same day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return "vip " + c.get(Calendar.HOUR_OF_DAY) + " " + c.get(Calendar.MINUTE) + " " + c.get(Calendar.DAY_OF_MONTH) + " "
                + c.get(Calendar.MONTH) + " " + c.get(Calendar.YEAR);
    }

    /** Waits out the end of a minute, so that the entries written and the command see the same minute. */
    static void awaitFreshMinute() throws InterruptedException {
        // Stops waiting once two seconds of the minute remain; a minute turning over between
        // writing entries and running the command would shift each expected time by one minute.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
            Thread.sleep(200);
        }
    }

    @Test
    void bothPluginsStartFromTheirJars() throws IOException {
        // Both jars in one server, each writing its own default config under its own plugin
        // folder.
        String printed = start(System.getProperty("respecc.jar"), System.getProperty("plugin.jar"));
        assertTrue(printed.contains("[INFO] [PayRespecc] Example Dev's Pay Respecc Plugin Initialised"), printed);
        assertTrue(printed.contains("[INFO] SelteRen's Timed Ranks v1.0 Enabling...\n[INFO] SelteRen's Timed Ranks Plugin Enabled"), printed);
        assertEquals("3", YamlConfiguration.loadConfiguration(new File(root, "plugins/PayRespecc/config.yml")).getString("version"));
        YamlConfiguration config = config();
        assertEquals("&8[&dTimed Ranks&8]", config.getString("Format.tag"));
        assertEquals("&7rank has wore off.", config.getString("Format.wore-off"));
        assertEquals("pex user %user% group add %rank%", config.getString("Commands.add"));
        assertEquals("pex user %user% group remove %rank%", config.getString("Commands.remove"));
    }

    @Test
    void trankGrantsARankToAnOnlinePlayer() throws IOException {
        start();
        // The grant happens between two readings of the clock, so the stored entry must match one
        // of them even if a minute turns over in between.
        String before = expiry(48 * 60);
        // The name is typed in lower case, but the reply and the stored key use the player's own
        // name.
        String printed = run("/trank vip steve 2 days");
        String after = expiry(48 * 60);
        // The add command runs first with %user% and %rank% filled in, and only then is the
        // confirmation sent.
        assertEquals(dispatched("pex user Steve group add vip") + console(TAG + "§aSteve§7 set to rank §avip§7 for 2 days"), printed);
        String stored = config().getString("Players.Steve");
        assertTrue(stored.equals(before) || stored.equals(after), stored);
    }

    @Test
    void trankGrantErrors() throws IOException {
        start();
        assertEquals(console(TAG + "§cPlease use units: days, hours, mins."), run("/trank vip Steve 2 weeks"));
        assertEquals(console(TAG + "§cPlease specify a whole number, example: '1' '12' '23'. x is not excepted."),
                run("/trank vip Steve x days"));
        // Zed never joined, so the lookup finds nobody.
        assertEquals(console(TAG + "§cPlayer not found."), run("/trank vip Zed 2 days"));
        run("/trank vip Steve 2 days");
        assertEquals(console(TAG + "§cSteve §cis already assigned a rank!"), run("/trank gold Steve 1 hours"));
        // A prefix of an online name finds the same player, so it is refused too.
        assertEquals(console(TAG + "§cSteve §cis already assigned a rank!"), run("/trank gold ste 1 hours"));
        // Bob lacks permission, so the refusal goes to him rather than to the console.
        assertEquals("[to Bob] " + TAG + "§cNo Permission.\n", run("as Bob /trank vip Bob 2 days"));
        // The failed attempts leave Steve's first entry in place and add none for Bob.
        assertEquals("vip", config().getString("Players.Steve").split(" ")[0]);
        assertNull(config().getString("Players.Bob"));
    }

    @Test
    void trankListNamesTheRankedOrSaysEmpty() throws IOException {
        start();
        // With no entries the header still prints, followed by the empty notice.
        assertEquals(console(TAG + "§aPlayers with timed ranks:") + console("§cSeems kind of empty in here..."), run("/trank list"));
        run("/trank vip Steve 2 days", "/trank vip Alex 1 hours");
        // Names come out in the order they were granted.
        assertEquals(console(TAG + "§aPlayers with timed ranks:") + console("§7Steve") + console("§7Alex"), run("/trank list"));
    }

    @Test
    void timeLeftInEachForm() throws IOException, InterruptedException {
        start();
        run("join Dan", "op Dan");
        awaitFreshMinute();
        // A span over the end of a month whose length differs from the month before it.
        LocalDate first = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        // Moves on from the first of next month until the month before it differs in length from
        // the one before that; starting in January, first becomes February 1, and since January
        // and December both have 31 days it moves to March 1.
        while (first.minusMonths(1).lengthOfMonth() == first.minusMonths(2).lengthOfMonth()) {
            first = first.plusMonths(1);
        }
        // The entry lies exactly days*24*60 minutes ahead, so the expected text has this calendar
        // count with zero hours and zero minutes.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), first);
        write("Players.Dan", expiry((int) days * 24 * 60));
        write("Players.Steve", expiry(24 * 60 + 5));
        write("Players.Alex", expiry(2 * 60 + 3));
        write("Players.Bob", expiry(5));
        // An entry for the current minute is reported as 1 minute, as the Carl assertion shows.
        write("Players.Carl", expiry(0));
        // Zero hours are still shown when days are present; the hours part is left out only when
        // days are zero, as for Bob.
        assertEquals(console(TAG + "§aSteve's §7rank will expire in: 1 days 0 hours 5 minutes"), run("/trank Steve"));
        // /tself shows the same time, sent to the player rather than to the console.
        assertEquals("[to Steve] " + TAG + "§aSteve's §7rank will expire in: 1 days 0 hours 5 minutes\n", run("as Steve /tself"));
        assertEquals(console(TAG + "§aAlex's §7rank will expire in: 2 hours 3 minutes"), run("/trank Alex"));
        assertEquals("[to Alex] " + TAG + "§aAlex's §7rank will expire in: 2 hours 3 minutes\n", run("as Alex /ts"));
        assertEquals(console(TAG + "§aBob's §7rank will expire in: 5 minutes"), run("/trank Bob"));
        assertEquals(console(TAG + "§aCarl's §7rank will expire in: 1 minute"), run("/trank Carl"));
        // Zed has no entry at all.
        assertEquals(console(TAG + "§cZed §cisn't assigned a rank!"), run("/trank Zed"));
        String left = "§aDan's §7rank will expire in: " + days + " days 0 hours 0 minutes";
        assertEquals(console(TAG + left), run("/trank Dan"));
        assertEquals("[to Dan] " + TAG + left + "\n", run("as Dan /tself"));
    }

    @Test
    void trankRemoveRunsTheRemoveCommandAndClearsTheEntry() throws IOException {
        start();
        run("/trank vip Steve 2 days");
        // The remove command takes its rank from the entry before the entry is cleared.
        assertEquals(dispatched("pex user Steve group remove vip") + console(TAG + "§7Steve's §avip§7 §7rank has been removed!"),
                run("/trank remove Steve"));
        assertNull(config().getString("Players.Steve"));
        // A second remove finds no entry.
        assertEquals(console(TAG + "§cSteve §cisn't assigned a rank!"), run("/trank remove Steve"));
    }

    @Test
    void teditShowsAndStoresTheCommands() throws IOException {
        start();
        String add = console(TAG + "§7Add rank current command: §a/pex user %user% group add %rank%");
        String remove = console(TAG + "§7Remove rank current command: §a/pex user %user% group remove %rank%");
        // With no argument both stored commands are shown with a leading slash, though they are
        // stored without one.
        assertEquals(add + remove, run("/tedit"));
        assertEquals(remove, run("/tedit remove"));
        // Steve, an operator, sets a new add command through the /te alias, and the words after
        // add become that command.
        assertEquals("[to Steve] " + TAG + "§7Set add rank command to: §a/lp user %user% parent add %rank%\n",
                run("as Steve /te add lp user %user% parent add %rank%"));
        // The very next grant already uses the new command.
        assertTrue(run("/trank vip Alex 1 hours").startsWith(dispatched("lp user Alex parent add vip")));
        assertEquals("[to Bob] " + TAG + "§cNo Permission.\n", run("as Bob /tedit add x y"));
        // Bob's refused edit leaves the command as Steve set it.
        assertEquals("lp user %user% parent add %rank%", config().getString("Commands.add"));
    }

    @Test
    void tselfNeedsAPlayerWithTheNodeAndARank() throws IOException {
        start();
        // From the console the command is refused before any entry is looked up.
        assertEquals(console(TAG + "§cPlease execute command as a Player!"), run("/tself"));
        assertEquals("[to Alex] " + TAG + "§cAlex §cisn't assigned a rank!\n", run("as Alex /tself"));
        assertEquals("[to Bob] " + TAG + "§cNo Permission.\n", run("as Bob /ts"));
    }

    @Test
    void thelpShowsTheLinesEachPermissionAllows() throws IOException {
        start();
        // Bob sees the header and only the /tself line, while an operator sees all eight lines.
        assertEquals("[to Bob] " + TAG + "§fTimed Ranks v1.0\n[to Bob] §aCheck your rank: §7/tself\n", run("as Bob /th"));
        String all = run("as Steve /thelp");
        assertEquals(8, all.lines().count(), all);
        assertTrue(all.contains("[to Steve] §aEdit remove command: §7/tedit remove <command without '/'>\n"), all);
        assertTrue(all.endsWith("[to Steve] §aList Users With Ranks: §7/trank list\n"), all);
    }

    @Test
    void treloadRereadsTheConfig() throws IOException {
        start();
        // Both replies already carry the new tag, even the one sent before any reload, since each
        // command rereads the file.
        write("Format.tag", "&8[&bTR&8]");
        assertEquals("[to Bob] §8[§bTR§8] §cNo Permission.\n", run("as Bob /treload"));
        assertEquals(console("§8[§bTR§8] §aReloaded."), run("/trl"));
    }

    @Test
    void expiredRanksAreRemovedByTheCheckerEvery600Ticks() throws IOException {
        start();
        // An entry not in the stored form, which the checker must pass over without printing an
        // exception.
        write("Players.Amy", "vip soon");
        write("Players.Steve", EXPIRED);
        // Zed is not online, so his remove command runs but no wore-off message is sent to anyone.
        write("Players.Zed", "gold 10 0 1 0 2020");
        // Any command makes the plugin reread the entries just written.
        run("/trank list");
        // The first tick already runs a check: Steve is told, while for Zed only the remove
        // command runs.
        assertEquals(dispatched("pex user Steve group remove vip") + "[to Steve] " + TAG + "§7Steve's §avip §7rank has wore off.\n"
                + dispatched("pex user Zed group remove gold"), run("tick 1"));
        assertNull(config().getString("Players.Steve"));
        write("Players.Alex", EXPIRED);
        run("/trank list");
        // 599 more ticks pass without a check, and the 600th tick runs the next one.
        assertEquals("", run("tick 599"));
        assertEquals(dispatched("pex user Alex group remove vip") + "[to Alex] " + TAG + "§7Alex's §avip §7rank has wore off.\n",
                run("tick 1"));
        assertNull(config().getString("Players.Alex"));
    }

    @Test
    void expiredRanksAreRemovedByTselfAndTrankUser() throws IOException, InterruptedException {
        start();
        awaitFreshMinute();
        write("Players.Amy", "vip soon");
        write("Players.Alex", EXPIRED);
        write("Players.Steve", expiry(5));
        // /tself first sweeps out expired entries, so Alex's removal is printed before Steve's own
        // time.
        assertEquals(dispatched("pex user Alex group remove vip") + "[to Alex] " + TAG + "§7Alex's §avip §7rank has wore off.\n"
                + "[to Steve] " + TAG + "§aSteve's §7rank will expire in: 5 minutes\n", run("as Steve /tself"));
        write("Players.Zed", EXPIRED);
        // Zed's expired entry is removed first, and the lookup then finds nothing.
        assertEquals(dispatched("pex user Zed group remove vip") + console(TAG + "§cZed §cisn't assigned a rank!"), run("/trank Zed"));
        assertNull(config().getString("Players.Alex"));
        assertNull(config().getString("Players.Zed"));
    }
}
