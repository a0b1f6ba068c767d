/*
 * Drives the KarmaKeeper plug-in end to end through the Server class under org.bukkit, with no
 * real game server. Each test may first write a config.yml into a fresh temporary server folder.
 * It then loads the plug-in from plugin.yml on the test class path and feeds it console lines.
 * Finally it compares the captured standard output and the YAML files under plugins/KarmaKeeper
 * with what it expects. Messages to a player print behind the player's name in brackets and
 * console messages print bare, so the assertions can tell the sender's reply from the target's
 * notice.
 */
package seltano.karmakeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test loads Core through plugin.yml as the stand-in server does, in a fresh server folder. */
class CoreTest {

    /**
     * The header line that every help answer is expected to begin with.
     */
    private static final String HELP = "-------------- KarmaKeeper Help -----------------";

    /**
     * JUnit gives each test a new empty folder, so no config or karma file carries over from one
     * test to the next.
     */
    @TempDir
    File folder;
    private Server server;
    /**
     * One buffer serves the whole test, including a second start in the restart test, and run
     * clears it before each batch.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private File file(String name) {
        return new File(folder, "plugins/KarmaKeeper/" + name);
    }

    private List<String> lines(String name) throws Exception {
        return Files.readAllLines(file(name).toPath());
    }

    /**
     * A null config leaves the folder as it is, so the plug-in's own defaults apply. Calling start
     * again builds a new Server over the same folder, which then reads the files the first one
     * wrote.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            // The data folder does not exist before the first load, so it must be made before
            // config.yml can be written into it.
            file("config.yml").getParentFile().mkdirs();
            Files.writeString(file("config.yml").toPath(), config);
        }
        // Redirected before the Server is built so that messages printed while enabling are
        // captured too.
        System.setOut(new PrintStream(out, true));
        server = new Server();
        server.load(getClass().getClassLoader(), folder);
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Clearing first keeps output from start or from earlier batches out of the returned text.
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        return out.toString();
    }

    @Test
    void enableWritesConfigKeepingOwnerValuesAndCreatesData() throws Exception {
        start("max_karma: 50\n");
        // The owner's max_karma of 50 survives, and the missing default_karma is filled in with 0
        // and listed first.
        assertEquals(List.of("default_karma: 0", "max_karma: 50"), lines("config.yml"));
        assertTrue(file("player_karma.yml").exists());
    }

    @Test
    void badConfigDisablesCommandsAndJoins() throws Exception {
        // A default of 200 above a maximum of 100 is expected to disable every command and every
        // join, for the console and for an op alike.
        start("default_karma: 200\nmax_karma: 100\n");
        String printed = run("join Steve", "op Steve", "karma get Steve", "as Steve karma get Steve", "karmakeeper:karma add Steve 5");
        assertTrue(printed.contains("\nThe plugin is disabled. Reason: Default Karma is greater than maximum karma."));
        assertTrue(printed.contains("[Steve] The plugin is disabled. Reason:"));
        // The data file is expected not to exist at all, since no join was handled.
        assertFalse(file("player_karma.yml").exists());
    }

    @Test
    void joinStoresDefaultOnceAndKeepsKnownValue() throws Exception {
        start("default_karma: 7\n");
        run("join Steve", "karma add Steve 3", "join Alex", "join Steve");
        // Steve joins at 7 and gains 3 to reach 10, Alex joins at 7, and Steve's second join keeps
        // 10 rather than resetting it. Entries stay in first-join order.
        assertEquals(List.of("Steve: 10", "Alex: 7"), lines("player_karma.yml"));
    }

    @Test
    void getAnswersTheConsole() throws Exception {
        start(null);
        run("join Steve");
        // A lower-case name still finds Steve, and the answer spells the name as Steve joined.
        assertEquals("Steve's karma is 0.\n", run("karma get steve"));
    }

    @Test
    void addTellsSenderAndTarget() throws Exception {
        start(null);
        String printed = run("join Steve", "karma add Steve 5");
        // endsWith is used because the join message printed earlier in the same batch.
        assertTrue(printed.endsWith("Added 5 to Steve's account!\n[Steve] Your karma has been updated to 5\n"));
        assertEquals(List.of("Steve: 5"), lines("player_karma.yml"));
    }

    @Test
    void subtractTellsSenderAndTarget() throws Exception {
        start(null);
        String printed = run("join Steve", "karma add Steve 5", "karma subtract Steve 2");
        assertTrue(printed.endsWith("Subtracted 2 from Steve's account!\n[Steve] Your karma has been updated to 3\n"));
        assertEquals(List.of("Steve: 3"), lines("player_karma.yml"));
    }

    @Test
    void helpAndUsage() throws Exception {
        start(null);
        run("join Steve");
        // Too few arguments and an unknown action are each expected to print the full help text.
        for (String line : List.of("karma", "karma get", "karma take Steve", "karma take Steve 5")) {
            assertTrue(run(line).startsWith(HELP + "\n"), line);
        }
        // An extra argument or a non-numeric amount makes the command report failure, so the
        // server prints the declared usage line.
        assertEquals("/karma <add|subtract|get> <player> [amount]\n", run("karma add Steve 5 6"));
        assertEquals("/karma <add|subtract|get> <player> [amount]\n", run("karma add Steve x"));
    }

    @Test
    void unknownOrOfflinePlayer() throws Exception {
        start(null);
        run("join Steve", "op Steve");
        assertEquals("I do not know who Nobody is. Typo?\n", run("karma add Nobody 5"));
        assertEquals("[Steve] I do not know who Alex is. Typo?\n", run("as Steve karma subtract Alex 5"));
    }

    @Test
    void permissionNeededByPlayersOnly() throws Exception {
        start(null);
        run("join Steve", "join Alex");
        // Alex is refused until made op; the console needs no op at all.
        assertEquals("[Alex] You do not have sufficient permissions to use this command!\n", run("as Alex karma"));
        assertEquals("[Alex] Steve's karma is 0.\n", run("op Alex", "as Alex karma get Steve"));
    }

    @Test
    void disableSavesConfig() throws Exception {
        start(null);
        // Deleting the file before stop shows that disabling writes config.yml again, here with
        // the defaults 0 and 100.
        file("config.yml").delete();
        server.stop();
        assertEquals(List.of("default_karma: 0", "max_karma: 100"), lines("config.yml"));
    }

    @Test
    void addCapsAtMaxAndSubtractFloorsAtZeroOnBothPaths() throws Exception {
        start(null);
        run("join Steve", "join Alex", "op Alex");
        // 95 + 6 = 101 exceeds 100, so the add is reported as maxed out. The same is checked for a
        // player sender adding 101 from 0.
        assertTrue(run("karma add Steve 95", "karma add Steve 6").endsWith("Maxed out Steve's account! (6 would go over karma limit).\n"));
        assertTrue(run("as Alex karma add Alex 101").endsWith("[Alex] Maxed out Alex's account! (101 would go over karma limit).\n"));
        // Subtracting -5 would raise the value, yet both accounts are expected to stay at exactly
        // 100.
        run("karma subtract Steve -5", "as Alex karma subtract Alex -5");
        assertEquals(List.of("Steve: 100", "Alex: 100"), lines("player_karma.yml"));
        // 100 - 101 = -1, which is expected to floor at 0.
        assertTrue(run("karma subtract Steve 101").endsWith("[Steve] Your karma has been updated to 0\n"));
        assertTrue(run("as Alex karma subtract Alex 101").endsWith("[Alex] Your karma has been updated to 0\n"));
        assertEquals(List.of("Steve: 0", "Alex: 0"), lines("player_karma.yml"));
    }

    @Test
    void restartKeepsValuesAndLowersThemToANewMaxAtTheNextJoin() throws Exception {
        start(null);
        run("join Steve", "join Alex", "karma add Steve 51", "karma add Alex 30");
        server.stop();
        Files.writeString(file("config.yml").toPath(), "max_karma: 50\n");
        start(null);
        // Only Alex has rejoined after the restart, so Steve is unknown even though his 51 is
        // still stored.
        assertTrue(run("join Alex", "karma get Steve", "karma get Alex").endsWith("I do not know who Steve is. Typo?\nAlex's karma is 30.\n"));
        // The new maximum of 50 has not yet touched Steve's stored 51, because he has not joined
        // since.
        assertEquals(List.of("Steve: 51", "Alex: 30"), lines("player_karma.yml"));
        run("join Steve", "join Carl");
        // Steve's 51 is lowered to 50 on joining, and Carl is appended with the default 0.
        assertEquals(List.of("Steve: 50", "Alex: 30", "Carl: 0"), lines("player_karma.yml"));
    }
}
