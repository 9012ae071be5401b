/*
 * Checks the plug-in as a whole: what start-up creates, the vanish command and the isvanished
 * placeholder, message texts from messages.yml, vanished names kept across a restart, and
 * 'ultralib reload' rereading lists and formats.
 */
package me.renlario.ultralist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;

class PluginTest extends ConsoleTest {

    private static final String STAFF_FORMAT = "openCommand:\n  name: staff\nformat: ['Staff: {staff}']\n";

    @Test
    void startsWithItsFilesCommandsAndPlaceholders() throws Exception {
        start("lists/staff.yml", "condition: 'player.hasPermission(\"staff\")'\n", "formats/staff.yml", STAFF_FORMAT);
        // Start-up adds messages.yml and both folders beside the written files.
        assertTrue(Files.isRegularFile(FOLDER.resolve("messages.yml")));
        assertTrue(Files.isDirectory(FOLDER.resolve("lists")) && Files.isDirectory(FOLDER.resolve("formats")));
        run("join Steve", "join Alex", "op Steve");
        assertEquals("[Alex] Staff: Steve\n[Steve] §aSteve, you are now vanished.\ntrue\n",
                run("as Alex staff", "as Steve ucl vanish", "papi Steve %ultralist_isvanished%"));
    }

    @Test
    void keepsAnExistingMessagesFile() throws Exception {
        // An existing messages.yml is kept, so its no-permission text is the one sent.
        start("messages.yml", "no-permission: 'Nope, {sender}.'\n");
        run("join Bob");
        assertEquals("[Bob] Nope, Bob.\n", run("as Bob ultralist vanish"));
        // a message that the file lacks is not sent
        assertEquals("", run("ultralist vanish Bob"));
    }

    @Test
    void answersIsVanished() throws Exception {
        start();
        // Herobrine never joins, yet the name can be vanished, and isvanished answers true for it.
        run("join Steve", "join Alex", "ultralist vanish Steve", "ultralist vanish Herobrine");
        assertEquals("true\nfalse\ntrue\n%ultralist_foo%\n", run("papi Steve %ultralist_isvanished%", "papi Alex %ultralist_isvanished%",
                "papi Herobrine %ultralist_isvanished%", "papi Steve %ultralist_foo%"));
        // without a player, as from the console, it stays as written
        assertEquals("%ultralist_isvanished%", PlaceholderAPI.setPlaceholders(null, "%ultralist_isvanished%"));
    }

    @Test
    void keepsVanishedNamesOverARestart() throws Exception {
        start("lists/all.yml", "{}", "formats/all.yml", "openCommand:\n  name: all\nformat: ['{all}']\n");
        // Steve and Herobrine are vanished and Bob quits, which leaves Alex alone in all.
        run("join Steve", "join Alex", "join Bob", "ultralist vanish Steve", "ultralist vanish Herobrine", "quit Bob");
        assertEquals("[Alex] Alex\n", run("as Alex all"));
        stop();
        // Unlike start(), restart() does not clear plugins/UltraList, and the vanished names still
        // hold after it.
        restart();
        run("join Steve", "join Alex", "join Bob");
        // Steve stays hidden after rejoining, and Herobrine still counts as vanished.
        assertEquals("[Alex] Alex, Bob\ntrue\n", run("as Alex all", "papi Herobrine %ultralist_isvanished%"));
        run("quit Alex", "quit Steve", "join Steve");
        // The unvanish report counts one player, Steve, who rejoined. Steve's own notice is cut
        // out before comparing.
        assertEquals("[Bob] Bob\n§aCONSOLE, one player is visible again.\n", run("as Bob all", "ultralist unvanish @a").replaceAll("\\[Steve].*\n", ""));
        assertEquals("[Bob] Bob, Steve\n", run("as Bob all"));
    }

    @Test
    void reloadsListsAndFormats() throws Exception {
        start("lists/staff.yml", "condition: 'player.hasPermission(\"staff\")'\n", "formats/staff.yml", STAFF_FORMAT,
                "formats/old.yml", "openCommand:\n  name: old\nformat: [Old]\n");
        run("join Steve", "join Alex", "op Steve");
        assertEquals("[Alex] Staff: Steve\n[Alex] Old\n", run("as Alex staff", "as Alex old"));
        write("formats/staff.yml", "openCommand:\n  name: staff\nformat: ['Team: {staff}']\n");
        write("lists/staff.yml", "condition: '!player.hasPermission(\"staff\")'\n");
        Files.delete(FOLDER.resolve("formats/old.yml"));
        // Reload rereads the files: staff now matches Alex, the format says Team, and old loses
        // its command.
        assertEquals("The plug-ins have been reloaded.\n", run("ultralib reload"));
        assertEquals("[Alex] Team: Alex\n[Alex] Unknown command.\n", run("as Alex staff", "as Alex old"));
    }
}
