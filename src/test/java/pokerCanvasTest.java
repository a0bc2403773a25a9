/*
 * Drives pokerCanvas from outside, through the MIDlet's menu and the canvas's own select calls,
 * and reads its private fields by name through emulatorSetup. Each test gets a new MIDlet with an
 * empty record store. The first two tests let the table's thread run and poll its fields. The last
 * four clear running and call the money methods directly on seats they fill in by hand, checking
 * that chips bet and chips paid out add up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The table: a whole hand through the program's own path, then the money rules it rests on.
public class pokerCanvasTest {
    private poker game;
    private pokerCanvas table;

    @Before
    public void openTable() throws Exception {
        game = emulatorSetup.newPokerWithEmptyStore();
        table = (pokerCanvas) emulatorSetup.get(game, "canvas");
    }

    @After
    public void closeTable() {
        table.running = false;
    }

    private int number(String field) throws Exception {
        return ((Integer) emulatorSetup.get(table, field)).intValue();
    }

    private int[] array(String field) throws Exception {
        return (int[]) emulatorSetup.get(table, field);
    }

    /**
     * There is no time limit here: the loop returns only once the thread ends or gameMode leaves
     * 1.
     */
    private void awaitImages() throws Exception {
        while (table.runner.isAlive() && number("gameMode") == 1)
            Thread.sleep(50);
    }

    @Test
    public void aHandIsPlayedToItsEndAndThePotPaidOut() throws Exception {
        // A fixed seed makes every run deal the same cards.
        emulatorSetup.set(table, "rnd", new Random(7));
        awaitImages();
        List menu = (List) emulatorSetup.get(game, "menu");
        menu.setSelectedIndex(3, true);
        game.commandAction(List.SELECT_COMMAND, menu);   // 2 players
        table.sitMyselfDown();                           // fire on the seat
        table.processSelect(0);                          // SIT IN

        Player[] seated = (Player[]) emulatorSetup.get(table, "seated");
        int mySeat = number("mySeat"), pot = 0;
        boolean shown = false;
        long end = System.currentTimeMillis() + 120000;
        // The loop runs until round 7 has been seen and round is back at 0, or for two minutes at
        // most.
        while (!(shown && number("round") == 0) && System.currentTimeMillis() < end) {
            assertTrue("the table's thread runs", table.runner.isAlive());
            int round = number("round");
            // pot is sampled in every round above 1 except 7, so the last sample is the one taken
            // before round 7.
            if (round == 7)
                shown = true;
            else if (round > 1)
                pot = number("pot");
            int[] butState = array("butState");
            // The test acts only when the table both asks this seat and waits for it; it presses
            // button 3 if that button's state is below 8, otherwise button 6.
            if (number("beingAsked") == mySeat && number("waitFor") == mySeat && (butState[3] < 8 || butState[6] < 8))
                table.processSelect(butState[3] < 8 ? 3 : 6);   // check or call
            Thread.sleep(100);
        }
        assertTrue("the hand ends", shown);
        assertTrue(pot > 0);
        int other = mySeat == 0 ? 1 : 0;
        for (int i=0; i<5; i++)
            if (i != mySeat && seated[i] != null)
                other = i;
        // The two stacks must still add up to 400, so the pot went back to the players in full,
        // and the user's stack is no longer 200.
        assertEquals(400, seated[mySeat].cash + seated[other].cash);
        assertTrue(seated[mySeat].cash != 200);
        // The user's hand reached Best Hands.
        assertEquals(1, ((Integer) emulatorSetup.get(game, "bestCount")).intValue());
    }

    @Test
    public void aPlayerWhoSitsInLeavesTheUsersSitOutStanding() throws Exception {
        awaitImages();
        table.prepareSession(2);
        table.sitMyselfDown();
        table.processSelect(0);                          // SIT IN
        long end = System.currentTimeMillis() + 30000;
        while (array("status")[number("mySeat")] < 3 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        table.processSelect(1);                          // SIT OUT after this hand
        Player[] seated = (Player[]) emulatorSetup.get(table, "seated");
        int free = 0;
        while (seated[free] != null)
            free++;
        table.sitDown(new Player(), free);               // a new player arrives and asks to sit in
        // A single deadline, set above, covers both waits.
        while (number("oA") != number("oB") && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(array("status")[number("mySeat")] > 2);
        assertTrue((Boolean) emulatorSetup.get(table, "sitOutNext"));
    }

    @Test
    public void aNewTableStartsCleanAfterThePotWasShown() throws Exception {
        awaitImages();
        table.running = false;
        // With the thread stopped, seat 2 is drawn through pg and the pot is updated, and then
        // prepareSession(2) must restore the table image. One pixel, at x 10, y 120, of permanent
        // is compared with the same pixel of table.
        table.drawPlayer(2, (Graphics) emulatorSetup.get(table, "pg"));
        table.updatePot();
        table.prepareSession(2);
        int[] now = new int[1], clean = new int[1];
        ((Image) emulatorSetup.get(table, "permanent")).getRGB(now, 0, 1, 10, 120, 1, 1);
        ((Image) emulatorSetup.get(table, "table")).getRGB(clean, 0, 1, 10, 120, 1, 1);
        assertEquals(clean[0], now[0]);
    }

    /**
     * Fills a seat without sitDown: a Player with cash and handValue, plus its status and betLevel
     * entries.
     */
    private void seat(int seat, int status, int cash, int betLevel, int handValue) throws Exception {
        Player player = new Player();
        player.cash = cash;
        player.handValue = handValue;
        ((Player[]) emulatorSetup.get(table, "seated"))[seat] = player;
        array("status")[seat] = status;
        array("betLevel")[seat] = betLevel;
    }

    private int cash(int seat) throws Exception {
        return ((Player[]) emulatorSetup.get(table, "seated"))[seat].cash;
    }

    @Test
    public void theAllInPlayerWinsTheMainPotAndTheNextHandTheSidePot() throws Exception {
        table.running = false;
        emulatorSetup.set(table, "dealer", Integer.valueOf(4));
        // The pot is 120 = 20 + 50 + 50. Seat 0 wins 3 * 20 = 60. The remaining 30 + 30 go to seat
        // 1, whose 0x200000 beats seat 2's 0x100000, giving 100 + 60 = 160, while seat 2 keeps
        // 100.
        seat(0, 5, 0, 20, 0x300000);
        seat(1, 4, 100, 50, 0x200000);
        seat(2, 4, 100, 50, 0x100000);
        emulatorSetup.set(table, "pot", Integer.valueOf(120));
        table.reportWinners();
        assertArrayEquals(new int[] {60, 160, 100}, new int[] {cash(0), cash(1), cash(2)});
        assertEquals(5, array("status")[0]);
    }

    @Test
    public void tiedHandsSplitThePotAndFoldedHandsWinNothing() throws Exception {
        table.running = false;
        emulatorSetup.set(table, "dealer", Integer.valueOf(2));
        // 121 is the four betLevels of 30 plus the one dead blind. Seat 2's 0x900000 wins nothing
        // at status 6, so the tied seats 0 and 1 add 60 and 61 to their 10.
        seat(0, 4, 10, 30, 0x400000);
        seat(1, 4, 10, 30, 0x400000);
        seat(2, 6, 10, 30, 0x900000);
        seat(3, 5, 0, 30, 0x100000);
        emulatorSetup.set(table, "deadBlinds", Integer.valueOf(1));
        emulatorSetup.set(table, "pot", Integer.valueOf(121));
        table.reportWinners();
        // The odd chip goes to the first player after the dealer.
        assertArrayEquals(new int[] {70, 71, 10, 0}, new int[] {cash(0), cash(1), cash(2), cash(3)});
        // The all-in player who lost everything sits out.
        assertEquals(1, array("status")[3]);
    }

    @Test
    public void aPlayerWhoCannotCoverABetOrABlindGoesAllIn() throws Exception {
        table.running = false;
        emulatorSetup.set(table, "round", Integer.valueOf(2));
        // The blinds are 5 live and 2 dead. Seat 0 pays 7 and keeps 93, seat 1's 4 covers the 2
        // dead and then 2 live, and seat 2's 1 is all dead. deadBlinds is 2 + 2 + 1 = 5 and pot is
        // 7 + 4 + 1 = 12.
        seat(0, 3, 100, 0, 0);
        seat(1, 3, 4, 0, 0);
        seat(2, 3, 1, 0, 0);
        seat(3, 4, 8, 0, 0);
        table.updateMoney(0, 5, 2);        // big blind and a dead small blind
        assertEquals(93, cash(0));
        table.updateMoney(1, 5, 2);        // the dead part first, the rest live
        assertEquals(0, cash(1));
        table.updateMoney(2, 5, 2);        // all of it dead
        assertEquals(0, cash(2));
        assertArrayEquals(new int[] {5, 2, 0}, new int[] {array("bets")[0], array("bets")[1], array("bets")[2]});
        assertArrayEquals(new int[] {5, 2, 0}, new int[] {array("betLevel")[0], array("betLevel")[1], array("betLevel")[2]});
        assertEquals(5, number("deadBlinds"));
        assertEquals(12, number("pot"));
        assertEquals(5, number("bet"));

        // Seat 3 holds 8 against a bet of 10, so it puts in all 8: pot goes from 12 to 20, bet
        // stays 10 and status becomes 5.
        emulatorSetup.set(table, "bet", Integer.valueOf(10));
        table.doCall(3);                   // eight to call ten
        assertEquals(0, cash(3));
        assertEquals(8, array("bets")[3]);
        assertEquals(20, number("pot"));
        assertEquals(10, number("bet"));
        assertEquals(5, array("status")[3]);
    }
}
