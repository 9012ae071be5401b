/*
 * Checks format files and the commands they open: the sender requirement with its error, aliases,
 * fixed args with wrongArgs and tab completion, conditioned lines, and start-up reports for broken
 * formats. LIST is opened as list or who with exactly the argument all.
 */
package me.renlario.ultralist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OpenCommandTest extends ConsoleTest {

    /**
     * The requirement is tested on the sender first: Bob, whose name has three letters, gets the
     * error and no lines.
     */
    private static final String LIST = """
            requirement: 'sender.getName().length() > 3'
            error: '§cNo list for you, {sender}.'
            openCommand:
              name: list
              aliases: [who]
              args: [all]
              wrongArgs: '§cUse /list all, {sender}.'
            format:
              - '§7{sender}: {online_amount} online: {online}'
              - '§7Staff: {staff}, vanished: %ultralist_isvanished%'
              - '§cStaff only [condition:sender.hasPermission("staff")]'
              - '§cStaff online [condition:!{staff_amount}.equals("0")]'
            """;

    private String startWithPlayers(String... files) throws Exception {
        String output = start(files);
        run("join Steve", "join Alex", "join Bob", "op Steve");
        return output;
    }

    @Test
    void opensTheFormat() throws Exception {
        startWithPlayers("lists/staff.yml", "condition: 'player.hasPermission(\"staff\")'", "lists/online.yml", "{}", "formats/list.yml", LIST);
        // Steve passes both conditions, and the space before each cut condition tag stays in its
        // line.
        assertEquals("[Steve] §7Steve: 3 online: Steve, Alex, Bob\n[Steve] §7Staff: Steve, vanished: false\n[Steve] §cStaff only \n"
                + "[Steve] §cStaff online \n", run("as Steve list all"));
        // Alex is not staff and loses the 'Staff only' line, and who works the same as list.
        assertEquals("[Alex] §7Alex: 3 online: Steve, Alex, Bob\n[Alex] §7Staff: Steve, vanished: false\n[Alex] §cStaff online \n", run("as Alex who all"));
        assertEquals("[Bob] §cNo list for you, Bob.\n", run("as Bob list all"));
        // args must match exactly: a missing argument, the wrong case and one argument too many
        // each send wrongArgs.
        assertEquals("[Steve] §cUse /list all, Steve.\n[Steve] §cUse /list all, Steve.\n[Steve] §cUse /list all, Steve.\n",
                run("as Steve list", "as Steve list ALL", "as Steve list all all"));
        // The console is refused, and the format is sent only to players.
        assertEquals("§cSorry CONSOLE, only players can use this command.\n", run("list all"));
        run("ultralist vanish Steve");
        // Vanished Steve leaves both lists. The empty staff list prints §4None, 'Staff online'
        // drops because staff_amount is 0, and isvanished turns true.
        assertEquals("[Steve] §7Steve: 2 online: Alex, Bob\n[Steve] §7Staff: §4None, vanished: true\n[Steve] §cStaff only \n", run("as Steve list all"));
    }

    @Test
    void pointsLineConditionsBackAtTheSenderAfterAnAmount() throws Exception {
        startWithPlayers("lists/online.yml", "condition: '%ultralist_isvanished%.equals(\"false\")'\n", "formats/count.yml", """
                openCommand:
                  name: count
                format:
                  - 'Online: {online_amount}'
                  - 'You are hidden[condition:%ultralist_isvanished%.equals("true")]'
                """);
        run("ultralist vanish Steve");
        // The online condition reads isvanished for each player, which drops Steve. The
        // conditioned line then reads it for Steve as the sender, so that line is shown.
        assertEquals("[Steve] Online: 2\n[Steve] You are hidden\n", run("as Steve count"));
    }

    @Test
    void completesTheArgs() throws Exception {
        startWithPlayers("formats/list.yml", LIST, "formats/top.yml", """
                openCommand:
                  name: top
                  args: [top, 'ten players']
                format: [Top]
                """);
        // Completion offers an arg whose start matches the typed word, and offers nothing once all
        // args are given.
        assertEquals("[all]\n[all]\n[]\n[]\n", run("tab Steve list ", "tab Steve who a", "tab Steve list b", "tab Steve list all "));
        // An arg that contains a space is offered and accepted with the space removed.
        assertEquals("[top]\n[tenplayers]\n[]\n", run("tab Alex top ", "tab Alex top top ten", "tab Alex top tip "));
        assertEquals("[Alex] Top\n", run("as Alex top top tenplayers"));
        // no wrongArgs: nothing is sent
        assertEquals("", run("as Alex top"));
    }

    @Test
    void reportsFormatsWithoutNameOrLines() throws Exception {
        String output = startWithPlayers("formats/ok.yml", "openCommand:\n  name: ok\nformat: ['{sender} {online} ok']\n", "formats/noname.yml", "openCommand:\n  aliases: [x]\nformat: [X]\n",
                "formats/nolines.yml", "openCommand:\n  name: empty\n");
        // Formats that lack a command name or lines are reported and register nothing, while ok
        // still loads.
        assertTrue(output.contains("Couldn't find the open command in noname.yml."), output);
        assertTrue(output.contains("The format couldn't be found in nolines.yml."), output);
        assertEquals("[Steve] Unknown command.\n[Steve] Unknown command.\n", run("as Steve x", "as Steve empty"));
        // without lists only {sender} is a placeholder
        assertEquals("[Steve] Steve {online} ok\n", run("as Steve ok"));
    }
}
