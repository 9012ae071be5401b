/*
 * Checks how a list file turns online players into the text of its placeholder. condition filters
 * the players, empty and separator shape the text, appearOnVanish and displayName depend on the
 * sender, and orderManager and nameManager sort and rename them. Most tests use startWithList,
 * which rebuilds the server with a single list named l.
 */
package me.renlario.ultralist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ListTest extends ConsoleTest {

    /**
     * Starts with one list, "l", and the open command "l" that shows it and its amount.
     */
    private void startWithList(String list, String... lines) throws Exception {
        // The line prints the list and then its size from {l_amount}. Where no separator is set,
        // names are joined with ', '.
        start("lists/l.yml", list, "formats/l.yml", "openCommand:\n  name: l\nformat: ['{l} ({l_amount})']\n");
        run(lines);
    }

    @Test
    void filtersAndJoinsNames() throws Exception {
        // staff gives empty and separator as text, with {sender} filled in. others gives them with
        // (java), as expressions whose string result is used.
        start("lists/staff.yml", """
                condition: 'player.hasPermission("staff")'
                empty: '§7none, {sender}'
                separator: ' | '
                """, "lists/others.yml", """
                condition: '!player.hasPermission("staff")'
                empty(java): '"none for " + {sender}'
                separator(java): '" & "'
                """, "formats/lists.yml", "openCommand:\n  name: lists\nformat: ['{staff} / {others}']\n");
        run("join Steve", "join Alex", "join Bob", "op Steve", "op Alex");
        assertEquals("[Bob] Steve | Alex / Bob\n", run("as Bob lists"));
        run("ultralist vanish Bob", "join Carl", "join Dave");
        // Vanished Bob leaves others, and Carl and Dave are joined by its java separator.
        assertEquals("[Bob] Steve | Alex / Carl & Dave\n", run("as Bob lists"));
        run("ultralist vanish Carl", "ultralist vanish Dave", "ultralist vanish Steve");
        assertEquals("[Bob] Alex / none for Bob\n", run("as Bob lists"));
        run("ultralist vanish Alex");
        // Once both lists are empty, each prints its own empty text for Bob.
        assertEquals("[Bob] §7none, Bob / none for Bob\n", run("as Bob lists"));
    }

    @Test
    void showsHiddenPlayersOnlyWhenTheyAppearOnVanish() throws Exception {
        // Alex and Steve both hide Bob. Only Steve passes appearOnVanish, so only he sees Bob, and
        // his amount counts Bob too.
        startWithList("appearOnVanish: 'sender.hasPermission(\"staff\")'\n", "join Steve", "join Alex", "join Bob", "op Steve",
                "hide Alex Bob", "hide Steve Bob");
        assertEquals("[Alex] Steve, Alex (2)\n[Steve] Steve, Alex, Bob (3)\n", run("as Alex l", "as Steve l"));
        // appearOnVanish brings back players hidden from the sender, but not vanished ones.
        run("ultralist vanish Bob");
        assertEquals("[Steve] Steve, Alex (2)\n", run("as Steve l"));
        // without appearOnVanish a hidden player never appears
        startWithList("{}", "join Steve", "join Alex", "join Bob", "hide Alex Bob");
        assertEquals("[Alex] Steve, Alex (2)\n", run("as Alex l"));
    }

    @Test
    void showsDisplayNamesWhenTheSenderMeetsDisplayName() throws Exception {
        // displayName is checked for the sender, so only Steve sees the nickname.
        startWithList("displayName: 'sender.hasPermission(\"staff\")'\n", "join Steve", "join Alex", "op Steve", "nick Steve Admin Steve");
        assertEquals("[Steve] Admin Steve, Alex (2)\n[Alex] Steve, Alex (2)\n", run("as Steve l", "as Alex l"));
    }

    @Test
    void ordersByTheOrderManager() throws Exception {
        // Managers apply by ascending priority: a (1) puts Alex first, ops (2) puts Steve next,
        // and Bob and Carl follow in join order. Anna fails the list condition and is left out.
        startWithList("""
                condition: '!player.getName().equals("Anna")'
                orderManager:
                  ops:
                    priority: 2
                    condition: 'player.hasPermission("staff")'
                  a:
                    priority: 1
                    condition: 'player.getName().startsWith("A")'
                """, "join Bob", "join Alex", "join Steve", "join Anna", "join Carl", "op Steve");
        assertEquals("[Bob] Alex, Steve, Bob, Carl (4)\n", run("as Bob l"));
        // a manager without a condition ends the order before it starts
        startWithList("orderManager:\n  first:\n    priority: 0\n  ops:\n    priority: 1\n    condition: 'player.hasPermission(\"staff\")'\n",
                "join Bob", "join Steve", "op Steve");
        assertEquals("[Bob] Bob, Steve (2)\n", run("as Bob l"));
    }

    @Test
    void renamesByTheNameManager() throws Exception {
        // Steve meets staff, Bob meets bob, and Alex falls to rest, which sets no new name but
        // shows his nickname only to staff senders. {player} is the account name, so Bob is
        // bracketed as Bob, not Bobby, and the java name is built for each sender.
        startWithList("""
                nameManager:
                  staff:
                    priority: 1
                    condition: 'player.hasPermission("staff")'
                    newName: '§c{player}'
                  bob:
                    priority: 2
                    condition: '{player}.equals("Bob")'
                    newName(java): '"[" + {player} + " for " + {sender} + "]"'
                  rest:
                    priority: 3
                    displayName: 'sender.hasPermission("staff")'
                """, "join Steve", "join Alex", "join Bob", "op Steve", "nick Alex Al", "nick Bob Bobby");
        assertEquals("[Steve] §cSteve, Al, [Bob for Steve] (3)\n[Alex] §cSteve, Alex, [Bob for Alex] (3)\n", run("as Steve l", "as Alex l"));
    }
}
