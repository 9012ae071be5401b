/*
 * Drives the plug-in through console lines and compares the exact output: vanishing under both
 * command labels, the PlaceholderAPI answers, and a format that mixes lists, amounts and
 * conditioned lines. lists() runs before each test, so every test starts with Steve, Alex and Bob
 * online, and Steve, the opped one, is the only staff member.
 */
package me.renlario.ultralist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UltraListTest extends ConsoleTest {

    @BeforeEach
    void lists() throws Exception {
        // a file without a dot in the lists folder is no list, and the rest still load
        start("lists/notes", "no list\n", "lists/staff.yml", "condition: 'player.hasPermission(\"staff\")'\n", "lists/online.yml", "separator: ' | '\n",
                "formats/list.yml", """
                openCommand:
                  name: list
                format:
                  - '{sender}: {online_amount} online: {online}'
                  - 'Staff: {staff}'
                  - 'No staff online [condition:{staff_amount}.equals("0")]'
                  - '{staff_amount} staff online [condition:!{staff_amount}.equals("0") && {online}.length() > 0]'
                """);
        run("join Steve", "join Alex", "join Bob", "op Steve");
    }

    @Test
    void vanishesThroughTheSharedCommand() throws Exception {
        // Vanishing someone else sends a message to both the target and the sender.
        assertEquals("[Bob] §aBob, you have been vanished by Steve.\n[Steve] §aBob has been vanished by Steve.\n", run("as Steve ucl vanish Bob"));
        assertEquals("[Alex] §cSorry Alex, you do not have permission.\n", run("as Alex ultralist vanish Steve"));
        // Bob is vanished here, so online counts 2. staff_amount is 1 and online is not empty, so
        // only the last conditioned line stays, and it keeps the space that stood before its cut
        // condition tag.
        assertEquals("[Steve] Steve: 2 online: Steve | Alex\n[Steve] Staff: Steve\n[Steve] 1 staff online \n", run("as Steve list"));
    }

    @Test
    void answersItsPlaceholders() throws Exception {
        // With Bob vanished and Alex gone, Steve is the only player counted below.
        run("ultralist vanish Bob", "quit Alex");
        assertEquals("true\nfalse\nSteve\n1\nSteve\n1\n", run("papi Bob %ultralist_vanish_isvanished%", "papi Alex %ultralist_vanish_isvanished%",
                "papi Steve %ultralist_list_staff%", "papi Steve %ultralist_amount_staff%", "papi Steve %ultralist_list_online%",
                "papi Steve %ultralist_amount_online%"));
        // an unknown id, an offline player, 002's placeholder and an unknown sub-placeholder stay as written
        assertEquals("%ultralist_list_nope%\n%ultralist_list_staff%\n%ultralist_isvanished%\n%ultralist_vanish_foo%\n", run("papi Steve %ultralist_list_nope%",
                "papi Alex %ultralist_list_staff%", "papi Steve %ultralist_isvanished%", "papi Steve %ultralist_vanish_foo%"));
    }

    @Test
    void opensFormatsWithListsAndAmounts() throws Exception {
        assertEquals("[Alex] Alex: 3 online: Steve | Alex | Bob\n[Alex] Staff: Steve\n[Alex] 1 staff online \n", run("as Alex list"));
        run("ultralist vanish Steve");
        // With Steve vanished, staff_amount is 0, so the empty staff list prints §4None and the
        // 'No staff online' line replaces the other one.
        assertEquals("[Alex] Alex: 2 online: Alex | Bob\n[Alex] Staff: §4None\n[Alex] No staff online \n", run("as Alex list"));
        // a list without appearOnVanish leaves out a player hidden from the sender
        run("hide Alex Bob");
        assertEquals("[Alex] Alex: 1 online: Alex\n[Alex] Staff: §4None\n[Alex] No staff online \n", run("as Alex list"));
    }
}
