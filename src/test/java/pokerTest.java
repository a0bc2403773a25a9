/*
 * Runs the poker MIDlet on the emulator and drives its menu as a user would, by selecting list
 * items and firing its Command fields. It then checks which screen is current and what private
 * fields hold. Each test starts from an empty record store and clears the canvas's running flag
 * afterwards. Only the Quit test builds a second MIDlet on the same store, to read back what was
 * saved. The Submit tests run with the local topListServer and without it, to cover both outcomes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// The menu: the start, Help, Sound, Best Hands, Submit and Quit.
public class pokerTest {
    private poker game;

    @Before
    public void startClean() throws Exception {
        game = emulatorSetup.newPokerWithEmptyStore();
    }

    @After
    public void stopTable() throws Exception {
        ((pokerCanvas) emulatorSetup.get(game, "canvas")).running = false;
    }

    private Displayable current() {
        return Display.getDisplay(game).getCurrent();
    }

    // Display.setCurrent takes effect on the emulator's event thread.
    private Displayable shown(String field) throws Exception {
        Object expected = emulatorSetup.get(game, field);
        // The check polls up to 100 times, 100 ms apart, and then asserts that the field's object
        // is current.
        for (int i=0; i<100 && current() != expected; i++)
            Thread.sleep(100);
        assertSame(expected, current());
        return current();
    }

    /**
     * Sets the menu's selection, then sends SELECT_COMMAND to the MIDlet's handler as the list
     * would.
     */
    private void select(int item) throws Exception {
        List menu = (List) emulatorSetup.get(game, "menu");
        menu.setSelectedIndex(item, true);
        game.commandAction(List.SELECT_COMMAND, menu);
    }

    private void command(String name) throws Exception {
        // Fires the named private Command field against whatever screen is current.
        game.commandAction((Command) emulatorSetup.get(game, name), current());
    }

    @Test
    public void startShowsTheIntroThenTheMenu() throws Exception {
        // startApp shows the canvas first, for the intro, and then the menu.
        game.startApp();
        shown("canvas");
        assertEquals("Poker Trainer", shown("menu").getTitle());
    }

    @Test
    public void helpShowsTheHelpFormAndBackReturns() throws Exception {
        select(0);
        Form help = (Form) shown("helpTextForm");
        assertEquals("Help", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("The Mobile Poker Trainer"));
        command("toMenuCommand");
        shown("menu");
    }

    @Test
    public void soundTogglesTheFlagAndTheLabel() throws Exception {
        List menu = (List) emulatorSetup.get(game, "menu");
        assertEquals("Sound On", menu.getString(1));
        // Each time menu item 1 is selected it flips both soundOn and the item's label.
        select(1);
        assertFalse(game.soundOn);
        assertEquals("Sound Off", menu.getString(1));
        select(1);
        assertTrue(game.soundOn);
        assertEquals("Sound On", menu.getString(1));
    }

    @Test
    public void bestHandsKeepsTheFiveHighestInOrder() throws Exception {
        select(2);
        Form form = (Form) shown("highForm");
        assertEquals("Your Best Hands", form.getTitle());
        assertEquals(1, form.size());
        assertEquals("Empty", ((StringItem) form.get(0)).getText());

        // Six hands compete for five places, so score 1 is dropped. Each hand's first card byte is
        // its index i, which lets the order be checked: 9 came from i = 1 and 3 from i = 4.
        int[] scores = {5, 9, 1, 7, 3, 8};
        for (int i=0; i<scores.length; i++)
            game.updateHighscores(scores[i], new byte[] {(byte) i, 13, 26, 39, 51});
        int[] best = (int[]) emulatorSetup.get(game, "bestScores");
        byte[][] cards = (byte[][]) emulatorSetup.get(game, "bestCards");
        assertEquals(5, ((Integer) emulatorSetup.get(game, "bestCount")).intValue());
        assertArrayEquals(new int[] {9, 8, 7, 5, 3}, new int[] {best[0], best[1], best[2], best[3], best[4]});
        assertArrayEquals(new byte[] {1, 13, 26, 39, 51}, cards[0]);
        assertEquals(4, cards[4][0]);

        // Showing the list again builds two items per hand, the rank label first: ten items, with
        // " 5. " at item 8.
        select(2);
        assertEquals(10, form.size());
        assertEquals(" 1. ", ((StringItem) form.get(0)).getText());
        assertEquals(" 5. ", ((StringItem) form.get(8)).getText());
    }

    @Test
    public void quitSavesSoundAndBestHandsForTheNextStart() throws Exception {
        // Item 1 turns sound off before Quit saves it.
        select(1);
        game.updateHighscores(0x100000, new byte[] {0, 13, 5, 20, 30});
        game.updateHighscores(0x412345, new byte[] {51, 50, 49, 48, 47});
        command("exitCommand");

        // This uses newPoker, not the empty-store variant, so the record store written by Quit is
        // read back.
        poker next = emulatorSetup.newPoker();
        ((pokerCanvas) emulatorSetup.get(next, "canvas")).running = false;
        assertFalse(next.soundOn);
        assertEquals("Sound Off", ((List) emulatorSetup.get(next, "menu")).getString(1));
        assertEquals(2, ((Integer) emulatorSetup.get(next, "bestCount")).intValue());
        assertArrayEquals((int[]) emulatorSetup.get(game, "bestScores"), (int[]) emulatorSetup.get(next, "bestScores"));
        byte[][] cards = (byte[][]) emulatorSetup.get(next, "bestCards");
        // The 0x412345 hand was added second but ranks first.
        assertArrayEquals(new byte[] {51, 50, 49, 48, 47}, cards[0]);
        assertArrayEquals(new byte[] {0, 13, 5, 20, 30}, cards[1]);
    }

    @Test
    public void submitSendsTheBestHandAndShowsTheTopList() throws Exception {
        HttpServer server = topListServer.start();
        // The finally stops the server even when a step fails.
        try {
            // Of the two hands, 0x400000 is the better. After Submit only the 0x112345 hand, with
            // first card 12, is left.
            game.updateHighscores(0x112345, new byte[] {12, 25, 3, 17, 44});
            game.updateHighscores(0x400000, new byte[] {0, 14, 28, 42, 4});
            select(2);
            command("submitCommand");
        } finally {
            server.stop(0);
        }
        Form form = (Form) shown("highForm");
        assertEquals("Top List", form.getTitle());
        assertEquals(1, form.size());
        // The server names its first entry Player 1.
        assertEquals(" 1. Player 1", ((ImageItem) form.get(0)).getLabel());
        assertEquals(1, ((Integer) emulatorSetup.get(game, "bestCount")).intValue());
        assertEquals(12, ((byte[][]) emulatorSetup.get(game, "bestCards"))[0][0]);
    }

    @Test
    public void submitWithNoServerKeepsTheHandAndShowsTheMenu() throws Exception {
        // With no server listening, Submit goes back to the menu and keeps the hand.
        game.updateHighscores(0x112345, new byte[] {12, 25, 3, 17, 44});
        select(2);
        command("submitCommand");
        shown("menu");
        assertEquals(1, ((Integer) emulatorSetup.get(game, "bestCount")).intValue());
    }
}
