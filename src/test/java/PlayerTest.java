/*
 * Turns two-character card names into the integers Player uses and checks Player.computeHand and
 * Player.makeChoice against fixed cases. The helpers card and cards build five-slot arrays. value
 * passes them to computeHand with a count of board cards to use, and choice builds a new Player
 * holding the hole cards before asking makeChoice. Values are compared as plain ints, with the
 * hand type read as value >> 20.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The computer player's rules: hand values and betting choices.
public class PlayerTest {
    // A card from its rank (2 ... A) and suit (s, h, d, c): suit * 13 + rank.
    static int card(String name) {
        // An unknown rank or suit character makes indexOf return -1 and so gives a wrong card.
        // Example: "Ah" is 1 * 13 + 12 = 25, and "2s" is 0.
        return "shdc".indexOf(name.charAt(1)) * 13 + "23456789TJQKA".indexOf(name.charAt(0));
    }

    /**
     * The array always has five slots, so hole cards also come back with three extra slots, and
     * any slot not named stays 0, the same number as "2s". For an empty string the length check
     * stops the loop before card is called.
     */
    static int[] cards(String names) {
        String[] split = names.split(" ");
        int[] cards = new int[5];
        for (int i=0; i<split.length && names.length() > 0; i++)
            cards[i] = card(split[i]);
        return cards;
    }

    /**
     * dealt is the number of board slots computeHand may use; slots past it are ignored, as the
     * not-dealt-yet test shows.
     */
    static int value(String hole, String board, int dealt) {
        return Player.computeHand(cards(hole), cards(board), dealt);
    }

    @Test
    public void eachHandTypeRanksAboveTheOneBelowIt() {
        // Rows go from the lowest type to the highest, so the row index is the expected type, 0 to
        // 9, and each value must beat the row before it.
        String[][] hands = {
            {"As 9h", "2d 5c 7h Js Kd"},   // high card
            {"As Ah", "2d 5c 7h Js Kd"},   // one pair
            {"As Ah", "2d 2c 7h Js Kd"},   // two pair
            {"As Ah", "Ad 5c 7h Js Kd"},   // three of a kind
            {"9s Th", "Jd Qc Kh 2s 4d"},   // straight
            {"2h 9h", "Jh Qh 4h 5s Kd"},   // flush
            {"As Ah", "Ad Kc Kh 2s 4d"},   // full house
            {"As Ah", "Ad Ac Kh 2s 4d"},   // four of a kind
            {"9h Th", "Jh Qh Kh 2s 4d"},   // straight flush
            {"Ah Th", "Jh Qh Kh 2s 4d"},   // royal straight flush
        };
        int previous = -1;
        for (int type=0; type<hands.length; type++) {
            int value = value(hands[type][0], hands[type][1], 5);
            assertEquals(hands[type][0], type, value >> 20);
            assertTrue(hands[type][0], value > previous);
            previous = value;
        }
        // Within a type the higher ranks and kickers win.
        assertTrue(value("As Kh", "2d 2c 7h Js 9d", 5) > value("As Qh", "2d 2c 7h Js 9d", 5));
        assertTrue(value("Ks Kh", "Ad Ac 7h 7s 9d", 5) > value("Qs Qh", "Ad Ac 7h 7s 9d", 5));
        // Aces full of nines beats kings full of aces: the three of a kind decides before the pair
        // does.
        assertTrue(value("As Ah", "Ad 9c 9h 3s 4d", 5) > value("Ks Kh", "Kd Ac Ah 3s 4d", 5));
    }

    @Test
    public void theAceLowStraightIsTheLowestStraight() {
        int wheel = value("As 2h", "3d 4c 5h 9s Jd", 5);
        // The wheel and the ace-to-five straight flush checked below share the lower bits 0x30000;
        // only the type above bit 20 differs, 4 against 8.
        assertEquals(0x430000, wheel);
        assertTrue(wheel < value("6s 2h", "3d 4c 5h 9s Jd", 5));
        assertTrue(wheel > value("As Ah", "Ad 4c 5h 9s Jd", 5));
        assertEquals(0x830000, value("Ah 2h", "3h 4h 5h 9s Jd", 5));
        // No straight turns the corner from the ace.
        assertEquals(0, value("Qs Kh", "Ad 2c 3h 8s 9d", 5) >> 20);
    }

    @Test
    public void boardCardsNotDealtYetDoNotCount() {
        // With dealt 3 the board aces in slots 3 and 4 are ignored, so the hand is one pair of
        // aces, type 1, not four of a kind.
        assertEquals(1, value("As Ah", "2d 5c 7h Ad Ac", 3) >> 20);
        assertEquals(value("As Ah", "2d 5c 7h", 3), value("As Ah", "2d 5c 7h Ad Ac", 3));
        // Four hearts before the turn give only a high card; at dealt 4 the 5h is the fifth heart
        // and makes a flush, type 5.
        assertEquals(0, value("2h 9h", "Jh Qh 4s 5h", 3) >> 20);
        assertEquals(5, value("2h 9h", "Jh Qh 4s 5h", 4) >> 20);
    }

    /**
     * The board goes through cards, so an empty board is five zeros; dealt 2 with an empty board
     * is how these tests ask for a choice before the flop.
     */
    static int choice(String hole, boolean facing, boolean strong, int random, int dealt, int position,
                      int roundstarts, int roundraises, String board) {
        Player player = new Player();
        player.cards = cards(hole);
        return player.makeChoice(facing, strong, random, dealt, position, roundstarts, roundraises, cards(board));
    }

    @Test
    public void choicesBeforeTheFlopFollowTheStartingHand() {
        int steady = 1023;   // low bits that leave the choice as it is
        assertEquals(90, choice("As Ah", false, false, steady, 2, 0, 0, 1, ""));
        assertEquals(91, choice("As Ah", true, true, steady, 2, 0, 0, 1, ""));
        assertEquals(71, choice("As Ah", true, false, steady, 2, 0, 0, 1, ""));
        assertEquals(91, choice("Ks Qs", true, true, steady, 2, 0, 0, 1, ""));
        // This matches the line above except for roundraises 2 instead of 1, which turns 91 into
        // 71.
        assertEquals(71, choice("Ks Qs", true, true, steady, 2, 0, 0, 2, ""));
        assertEquals(70, choice("7s 2h", false, false, steady, 2, 3, 1, 1, ""));
        assertEquals(69, choice("7s 2h", true, true, steady, 2, 0, 0, 1, ""));
        assertEquals(69, choice("7s 2h", true, true, steady, 2, 3, 1, 2, ""));
        assertEquals(71, choice("7s 2h", true, true, steady, 2, 0, 1, 2, ""));
        // Sixes call one bet, as fives and sevens do.
        assertEquals(71, choice("6s 6h", true, true, steady, 2, 0, 0, 1, ""));
        // Now and then the choice changes.
        assertEquals(71, choice("As Ah", true, true, 0, 2, 0, 0, 1, ""));
        assertEquals(71, choice("7s 2h", true, true, 0, 2, 0, 0, 1, ""));
    }

    @Test
    public void choicesAfterTheFlopFollowTheHand() {
        int steady = 1023;
        assertEquals(90, choice("As 7h", false, false, steady, 3, 0, 0, 0, "Ad 5c 9h"));
        assertEquals(91, choice("As 7h", true, true, steady, 3, 0, 0, 1, "Ad 5c 9h"));
        assertEquals(71, choice("5s 7h", true, true, steady, 3, 0, 0, 1, "Ad 5c 9h"));
        assertEquals(69, choice("5s 7h", true, true, steady, 3, 0, 0, 2, "Ad 5c 9h"));
        assertEquals(71, choice("2h 7h", true, true, steady, 4, 0, 0, 1, "Ah 5h 9c Ks"));
        assertEquals(69, choice("2h 7h", true, true, steady, 5, 0, 0, 1, "Ah 5h 9c Ks Qd"));
        assertEquals(70, choice("2s 7h", false, false, steady, 3, 0, 0, 0, "Ad Jc 9h"));
        assertEquals(69, choice("2s 7h", true, true, steady, 3, 0, 0, 1, "Ad Jc 9h"));
    }
}
