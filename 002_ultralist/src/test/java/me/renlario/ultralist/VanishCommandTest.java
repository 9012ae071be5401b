/*
 * Checks the vanish and unvanish subcommands for oneself, for a named player whether online or
 * not, and for everyone with @a. It also checks the messages each case sends, the help page and
 * tab completion. Each test starts with no files and three players, of whom only Steve is opped.
 */
package me.renlario.ultralist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VanishCommandTest extends ConsoleTest {

    @BeforeEach
    void players() throws Exception {
        start();
        // Only Steve is opped, so only he has the permission the subcommands need, and Bob's
        // attempts are refused.
        run("join Steve", "join Alex", "join Bob", "op Steve");
    }

    @Test
    void vanishesAndUnvanishesOneself() throws Exception {
        assertEquals("[Bob] §cSorry Bob, you do not have permission.\n", run("as Bob ultralist vanish"));
        assertEquals("[Steve] §cSteve, you are not vanished.\n", run("as Steve ultralist unvanish"));
        assertEquals("[Steve] §aSteve, you are now vanished.\n", run("as Steve ultralist vanish"));
        // ucl is the same command as ultralist, and vanishing twice is refused rather than
        // toggled.
        assertEquals("[Steve] §cSteve, you are already vanished.\n", run("as Steve ucl vanish"));
        assertEquals("true\n", run("papi Steve %ultralist_isvanished%"));
        assertEquals("[Steve] §aSteve, you are visible again.\n", run("as Steve ultralist unvanish"));
        assertEquals("[Bob] §cSorry Bob, you do not have permission.\n", run("as Bob ultralist unvanish"));
    }

    @Test
    void vanishesAndUnvanishesOthers() throws Exception {
        assertEquals("[Bob] §aBob, you have been vanished by Steve.\n[Steve] §aBob has been vanished by Steve.\n", run("as Steve ultralist vanish Bob"));
        assertEquals("[Steve] §cBob is already vanished, Steve.\n", run("as Steve ultralist vanish Bob"));
        // An offline name such as Herobrine can be vanished and made visible, and only the issuer
        // gets a message.
        assertEquals("[Steve] §aHerobrine has been vanished by Steve.\n", run("as Steve ultralist vanish Herobrine"));
        assertEquals("[Bob] §cSorry Bob, you do not have permission.\n", run("as Bob ultralist unvanish Herobrine"));
        assertEquals("[Bob] §aBob, you have been made visible by Steve.\n[Steve] §aBob has been made visible by Steve.\n", run("as Steve ultralist unvanish Bob"));
        assertEquals("[Steve] §cBob is not vanished, Steve.\n", run("as Steve ultralist unvanish Bob"));
        assertEquals("[Steve] §aHerobrine has been made visible by Steve.\n", run("as Steve ultralist unvanish Herobrine"));
        // naming oneself is vanishing oneself
        assertEquals("[Steve] §aSteve, you are now vanished.\n", run("as Steve ultralist vanish Steve"));
    }

    @Test
    void vanishesAndUnvanishesEveryone() throws Exception {
        run("ultralist vanish Bob");
        // @a vanishes only players not yet vanished. Bob already is, so the console reports 2, and
        // each newly vanished player is told who did it.
        assertEquals("[Steve] §aSteve, you have been vanished by CONSOLE.\n[Alex] §aAlex, you have been vanished by CONSOLE.\n"
                + "§aCONSOLE, 2 players have been vanished.\n", run("ultralist vanish @a"));
        run("ultralist unvanish Alex");
        // A count of one gives the singular 'one player' wording.
        assertEquals("[Alex] §aAlex, you have been vanished by Steve.\n[Steve] §aSteve, one player has been vanished.\n", run("as Steve ultralist vanish @a"));
        assertEquals("[Bob] §aBob, you have been made visible by CONSOLE.\n[Steve] §aSteve, you have been made visible by CONSOLE.\n"
                + "[Alex] §aAlex, you have been made visible by CONSOLE.\n§aCONSOLE, 3 players are visible again.\n", run("ultralist unvanish @a"));
        run("ultralist vanish Bob");
        assertEquals("[Bob] §aBob, you have been made visible by Steve.\n[Steve] §aSteve, one player is visible again.\n", run("as Steve ultralist unvanish @a"));
        assertEquals("false\nfalse\n", run("papi Bob %ultralist_isvanished%", "papi Alex %ultralist_isvanished%"));
    }

    @Test
    void showsTheHelpPage() throws Exception {
        assertEquals("[Alex] §8»§7§m------------------------§8«\n[Alex]   §4UltraList §cv1.0 §7- §cHelp Page\n"
                + "[Alex]   §8• §4/§cucl vanish §4(§c<player>§4)?\n[Alex]   §8• §4/§cucl unvanish §4(§c<player>§4)?\n"
                + "[Alex] §8»§7§m------------------------§8«\n", run("as Alex ultralist"));
        // The console gets the same page without colour codes, with a longer bar and a blank line
        // before it. Unknown extra arguments also show the help.
        assertEquals("\n»-----------------------------«\n  UltraList v1.0 - Help Page\n  • /ucl vanish (<player>)?\n"
                + "  • /ucl unvanish (<player>)?\n»-----------------------------«\n", run("ultralist help me please"));
    }

    @Test
    void completesTheCommand() throws Exception {
        run("ultralist vanish Bob");
        // Subcommands complete by prefix regardless of case, so VA gives vanish.
        assertEquals("[vanish, unvanish]\n[unvanish]\n[vanish]\n", run("tab Steve ultralist ", "tab Steve ultralist un", "tab Steve ultralist VA"));
        // vanish offers visible online players and @a, and leaves out the vanished Bob.
        assertEquals("[Steve, Alex]\n[Alex]\n[@a]\n", run("tab Steve ultralist vanish ", "tab Steve ucl vanish A", "tab Steve ultralist vanish @"));
        // unvanish offers only the vanished Bob, and the prefix u is enough to select unvanish.
        assertEquals("[Bob]\n[]\n[Bob]\n", run("tab Steve ultralist unvanish ", "tab Steve ultralist unvanish S", "tab Steve ultralist u B"));
        // Alex lacks the permission and gets no completions.
        assertEquals("[]\n", run("tab Alex ultralist "));
    }
}
