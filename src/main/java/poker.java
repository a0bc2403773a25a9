/*
 * Runs a Texas Hold'em trainer as a MIDlet: a menu list, a help form and a hand-list form are
 * built here, and play is handed to pokerCanvas. Up to five best hands and their scores live in
 * the bestCards and bestScores arrays, which are loaded from a record store in the constructor and
 * saved as one 47-byte record in destroyApp. updateHighscores inserts new hands. Submitting
 * rescores the top hand with fixScore, sends it to a URL read from the submit.txt resource, drops
 * it from the list and shows the returned top list through prepareHighscores.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Cards are bytes 0 to 51, with suit v/13 and rank v%13; rank 12 counts high, and also low in the
 * 0,1,2,3,12 straight.
 */
public class poker extends MIDlet implements CommandListener {
    private final pokerCanvas canvas;
    private final String versionString = "1.0";

    // Menu items and help text.
    private Image[] icons  = new Image[7];
    private Image fiveCards;//show five cards in high-scores
    private List menu;
    private Form highForm;
    private Form helpTextForm;
    private Command toMenuCommand;
    private Command submitCommand;
    private Command exitCommand;
    /**
     * Entry 1 is filled by readPermanent; entries 3 to 6 start sessions of selected-1 players, so
     * 2 to 5.
     */
    private String[] menuItems = {"Help", null, "Best Hands", "2 players",
                               "3 players", "4 players", "5 players"};
    private String[] soundItems = {"Sound Off", "Sound On"};
    public  Image symbols;
    private Graphics cardG;// used to draw cards for high scores

    public boolean soundOn = true;
    /**
     * Rows 0 to 4 hold the ranked list; row 5 is scratch space so updateHighscores can shift a
     * full list down by one before the fifth entry falls off.
     */
    private byte[][] bestCards  = new byte[6][5];
    private int[]    bestScores = new int[6];
    private int      bestCount = 0;
    /**
     * Stays null when submit.txt can't be read, and then Submit is never offered.
     */
    private String connectorString = null;

    // Create menu, forms and canvas.
    public poker() {
        int i;
        // A failed image load is swallowed, leaving that icon or symbols null.
        try {
            for (i=0; i<7; i++)
                icons[i] = Image.createImage("/icons"+i+".png");
            symbols = Image.createImage("/symbols.png");
        }   catch (Exception e) {}

        // Prepare graphics for drawing up to five cards in the high-scores form.
        fiveCards = Image.createImage(109, 27);
        cardG = fiveCards.getGraphics();
        cardG.setColor(0xffffff);
        cardG.fillRect(0, 0, 109, 27);
        cardG.setColor(0x808080);
        for(i=0; i<5; i++) {
            cardG.drawLine(1+i*22,  0, 19+i*22,  0);
            cardG.drawLine(1+i*22, 26, 19+i*22, 26);
            cardG.drawLine(i*22,1, i*22,25);
            cardG.drawLine(i*22+20,1, i*22+20,25);
        }

        // readPermanent must run before the List is built, because it writes the sound label into
        // menuItems[1].
        getConnectorString();
        readPermanent();

        menu = new List("Poker Trainer", Choice.IMPLICIT, menuItems, icons);
        exitCommand = new Command("Quit", Command.EXIT, 1);
        menu.addCommand(exitCommand);
        menu.setCommandListener(this);

        highForm = new Form(null);
        toMenuCommand = new Command("Back", Command.BACK, 1);
        submitCommand = new Command("Submit", Command.SCREEN, 1);
        highForm.addCommand(toMenuCommand);
        highForm.setCommandListener(this);

        helpTextForm = new Form("Help");
        helpTextForm.append(new StringItem(null, "The Mobile Poker Trainer "
 + "simulates multi-player bet-limit Texas Hold'em.\nFor "
 + "complete information, visit cardgames.example."));
        helpTextForm.addCommand(toMenuCommand);
        helpTextForm.setCommandListener(this);

        canvas = new pokerCanvas(this);
    }

    /**
     * Lists hands k = first..last-1 under the numbers k, while cards and names are read from index
     * j = 0 upward. Each hand is painted onto the shared fiveCards image, and Image.createImage
     * then takes an immutable copy, so later repainting doesn't change items already added.
     */
    public void prepareHighscores(String title, byte[][] cards, int first, int last, String[] names) {
        highForm.setTitle(title);
        for (int i=highForm.size()-1; i>=0; i--)
            highForm.delete(i);
        int j, k;
        for (j=0, k=first; k<last; k++, j++) {
            for (int i=0; i<5; i++) {
                // Rank glyph: the column is chosen by 11*rank and the row by v/26; for v=27 the
                // image moves 45 more pixels left and 10 up.
                cardG.setClip(5+i*22, 3, 11, 10);
                cardG.drawImage(symbols, i*22-34-11*(cards[j][i]%13),
                                         3-10*(cards[j][i]/26), Graphics.LEFT|Graphics.TOP);
                // Suit glyph: the column depends on the parity of v/13 and the row on v/26.
                cardG.setClip(5+i*22, 13, 11, 11);
                cardG.drawImage(symbols, i*22-177-11*(cards[j][i]/13&1),
                                         13-11*(cards[j][i]/26), Graphics.LEFT|Graphics.TOP);
            }
            if (names == null) {
                highForm.append(new StringItem(null, " " + k + ". "));
                highForm.append(new ImageItem(null, Image.createImage(fiveCards), ImageItem.LAYOUT_CENTER, null));
            } else {
                highForm.append(new ImageItem(" " + k + ". " + names[j], Image.createImage(fiveCards), ImageItem.LAYOUT_LEFT, null));
            }
        }
        if (first == last)
            highForm.append(new StringItem(null, "Empty"));
        // Removed first so the command is never left over from a previous listing; it is added
        // back only for a non-empty local list when a submit URL exists.
        highForm.removeCommand(submitCommand);
        if (names == null && last > first && connectorString != null)
            highForm.addCommand(submitCommand);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void showMenu() {
        Display.getDisplay(this).setCurrent(menu);
        System.gc();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == toMenuCommand) {
            showMenu();
        } else if (c == exitCommand) {
            exitRequested();
        } else if (c == submitCommand) {
            // Taken off before sending, so the same list can't be submitted twice.
            highForm.removeCommand(submitCommand);
            submitHighscore();
        } else if (c == List.SELECT_COMMAND) {
            int selected = menu.getSelectedIndex();
            if (selected == 0) {
                Display.getDisplay(this).setCurrent(helpTextForm);
            } else if (selected == 1) {
                soundOn = !soundOn;
                menu.set(1, soundItems[soundOn?1:0], icons[1]);
            } else if (selected == 2) {
                // Numbered from 1, so entries read 1..bestCount.
                prepareHighscores("Your Best Hands", bestCards, 1, bestCount+1, null);
                Display.getDisplay(this).setCurrent(highForm);
            } else {
                canvas.prepareSession(selected - 1);
                Display.getDisplay(this).setCurrent(canvas);
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        storePermanent();
    }


    //
    // Stop the game, save state and exit.
    //
    void exitRequested() {
        // Clears the canvas flag before saving and leaving.
        canvas.running = false;
        destroyApp(false);
        notifyDestroyed();
    }


    // Checksum of the first best-hand entry and its score.
    public int bestCardsHash() {
        // Each card shifts the hash 3 bits; the score adds its low 12 bits and its bits from 12
        // up. Since & binds tighter than ^, all-zero cards with score 0x830000 give 0 ^ 0 ^ 0x830
        // = 2096.
        int h = 0;
        for (int i=0; i<5; i++)
            h = (h<<3) ^ bestCards[0][i];
        return h ^ bestScores[0] & 0xfff ^ bestScores[0] >> 12;
    }

    // Add freshly created score to top list.
    public void updateHighscores(int score, byte[] cards) {
        // Insertion sort step from the end; strict < keeps an earlier hand ahead of a new one with
        // an equal score. When the list is full and the new score is lowest, it lands in row 5 and
        // is dropped because bestCount stays 5.
        int i = bestCount;
        while (i > 0 && bestScores[i-1] < score) {
            bestScores[i] = bestScores[i-1];
            for (int k=0; k<5; k++)
                bestCards[i][k] = bestCards[i-1][k];
            i--;
        }
        bestScores[i] = score;
        for (int k=0; k<5; k++)
            bestCards[i][k] = cards[k];
        if (bestCount < 5)
            bestCount++;
    }


    // Recompute the score of the first best hand from its cards.
    void fixScore() {
        // Scores take a category in bits 20 to 23 (9 royal flush, 8 straight flush, 7 four of a
        // kind, 6 full house, 5 flush, 4 straight, 3 three of a kind, 2 two pairs, 1 pair, 0 high
        // card), with deciding ranks below in descending nibbles, so comparing ints compares
        // hands.
        byte[] fiveByte = bestCards[0];
        int[] suitCount = new int[4];
        int[] rankCount = new int[13];
        int[] fiveOrdered= new int[5];
        int score=0;
        for (int j=0; j<5; j++) {
            suitCount[fiveByte[j]/13]++;
            rankCount[fiveByte[j]%13]++;
        }
        // Order cards by rank. Suit does not matter in this context.
        for (int j=0; j<5; j++)
            fiveOrdered[j] = fiveByte[j];
        // Selection-style swap sort, ascending by rank.
        for (int j=0; j<4; j++)
            for (int h=j+1; h<5; h++)
                if (fiveOrdered[j]%13 > fiveOrdered[h]%13) {
                    int temp = fiveOrdered[j];
                    fiveOrdered[j] = fiveOrdered[h];
                    fiveOrdered[h] = temp;
                }
        // Flushes are tested first; five cards of one suit from one deck have distinct ranks, so
        // no pair-based hand is possible.
        if (suitCount[0] == 5 || suitCount[1] == 5 ||
            suitCount[2] == 5 || suitCount[3] == 5) {
            // Five of the same suit.
            if (fiveOrdered[0]%13 == 0 && fiveOrdered[3]%13 == 3 && fiveOrdered[4]%13 == 12)
                score = 0x830000;   // Low straight flush
            else if (fiveOrdered[4]%13 < 12 && fiveOrdered[4]%13 == fiveOrdered[0]%13 + 4)
                score = 0x800000 + (fiveOrdered[4]%13<<16);   // Straight flush
            else if (fiveOrdered[4]%13 == 12 && fiveOrdered[4]%13 == fiveOrdered[0]%13 + 4)
                score = 0x900000;   // Royal flush
            else {
                // Starting at 5 and shifting in five ranks puts the 5 in bits 20 to 23, as
                // 0x5abcde.
                score = 5;          // Flush
                for (int r=4; r>=0; r--)
                    score = (score<<4) + fiveOrdered[r]%13;
            }
        } else {
            // Highest count of cards sharing one rank.
            int d = 0;
            for (int j=0; j<13; j++)
                if (rankCount[j] > d)
                    d = rankCount[j];
            if (d == 4) {
                // Four of a kind.
                score = 0x700000;
                // After sorting, the four matching cards are either the first four or the last
                // four; the odd card becomes the kicker nibble.
                if (fiveOrdered[0]%13 == fiveOrdered[1]%13)
                    score += (fiveOrdered[0]%13<<16) + (fiveOrdered[4]%13<<12);
                else
                    score += (fiveOrdered[4]%13<<16) + (fiveOrdered[0]%13<<12);
            } else if (d == 1 && fiveOrdered[0]%13 == 0 && fiveOrdered[3]%13 == 3 && fiveOrdered[4]%13 == 12) {
                // An ace-low straight scores as a straight with high rank 3, below every other
                // straight.
                score = 0x430000;   // Low straight
            } else if (d == 1 && fiveOrdered[4]%13 == fiveOrdered[0]%13 + 4) {
                // Straight
                score = 0x400000 + (fiveOrdered[4]%13<<16);
            } else if (d == 3) {
                // Three of a kind.
                int p = -1;
                for (int i=0; i<13; i++)
                    if (rankCount[i] == 2) p = i;
                if (p >= 0) {
                    // Three of a kind + pair of another kind = full house.
                    score = 0x600000 + (fiveOrdered[2]%13<<16) + (p<<12);
                } else {
                    // Three of a kind, no pair of another kind
                    int k = 3, recent = fiveOrdered[2]%13;
                    // Triple rank, then the two kickers from high to low; the shift by 8 aligns
                    // 0x3rab into 0x3rab00.
                    score = ((k<<4)+recent);
                    for (int i=4; i>=0; i--)
                        if (fiveOrdered[i]%13 != recent)
                            score = (score<<4) + fiveOrdered[i]%13;
                    score <<= 8;
                }
            } else if (d == 2) {
                // Count number of pairs:
                int numpairs = 0;
                for (int i=0; i<13; i++)
                    if (rankCount[i] == 2)
                        numpairs++;
                if (numpairs == 2) {
                    // Two pairs.
                    int k=2;
                    // Higher pair first, then the kicker; for example 10,10,3,3,7 builds 0x2A37
                    // and then 0x2A3700.
                    for (int i=12; i>=0; i--)
                        if (rankCount[i] == 2)
                            k = (k<<4)+i;
                    for (int i=12; i>=0; i--)
                        if (rankCount[i] == 1)
                            k = (k<<4)+i;
                    score=(k<<8);
                } else {
                    int k=1;
                    for (int i=12; i>=0; i--)
                        if (rankCount[i] == 2)
                            k = (k<<4)+i;
                    for (int i=12; i>=0; i--)
                        if (rankCount[i] == 1)
                            k = (k<<4)+i;
                    // Pair rank plus three kickers is 0x1pabc, shifted once to 0x1pabc0.
                    score=(k<<4);
                }
            } else {
                // No match: five ranks from high to low fill the low 20 bits under a zero
                // category.
                for (int i=12; i>=0; i--)
                    if (rankCount[i] == 1)
                        score = (score<<4) + i;
            }
        }

        bestScores[0] = score;
    }


    /**
     * On an IOException both streams are closed and the menu is shown with the hand kept; after
     * any completed read, entry 0 is removed whatever the reply says.
     */
    public void submitHighscore() {
        // Send the first best hand to the server and show the returned top list.
        int pos = 0, temp;
        byte[] response = new byte[150];
        byte[][] cards = new byte[5][5];
        String[] names = new String[5];
        StreamConnection con = null;
        InputStream     iStrm = null;
        // Rescoring entry 0 before hashing makes the checksum match the cards being sent.
        fixScore();
        try {
            StringBuffer b = new StringBuffer(connectorString.length() + 50);
            b.append(connectorString);
            for (int i=0; i<5; i++) {
                b.append("&card");
                b.append(i+1);
                b.append('=');
                b.append(bestCards[0][i]);
            }
            b.append("&version=");
            b.append(versionString);
            b.append("&checksum=");
            b.append(bestCardsHash());
            con = (StreamConnection) Connector.open(b.toString());

            iStrm = con.openInputStream();
            // At most 150 bytes are kept; pos ends as the byte count.
            while (pos < response.length && (temp = iStrm.read()) != -1)
                response[pos++] = (byte) temp;

            iStrm.close();
            con.close();
        } catch (IOException ioe) {
            try {
                if (iStrm != null)
                    iStrm.close();
                if (con != null)
                    con.close();
            } catch (IOException e) {}
            showMenu();
            return;
        }
        // Remove the submitted hand from the list.
        for (int i=0; i<bestCount-1; i++) {
            bestScores[i] = bestScores[i+1];
            for (int j=0; j<5; j++)
                bestCards[i][j] = bestCards[i+1][j];
        }
        if (bestCount > 0) bestCount--;
        int length = pos;
        // Reply layout: byte 0 is 1 when a list follows, bytes 1 to 5 form the big-endian starting
        // position, byte 6 is the entry count, and each entry is 5 card bytes, a length byte and
        // that many name bytes. Any other first byte leaves the display as it is.
        if (response[0] == 1) {
            pos = 0;
            for (int i=1; i<6; i++)
                pos = (pos<<8) + (256+response[i]&255);
            int k = 7;
            // The count is clamped to 0..5, then cut at the first entry that would run past the
            // bytes received. For count 1 with a two-byte name, the length byte sits at index 12
            // and the name ends at 15.
            int count = response[6];
            if (count < 0)
                count = 0;
            if (count > cards.length)
                count = cards.length;
            for (int i=0; i<count; i++) {
                if (k + 6 > length) {
                    count = i;
                    break;
                }
                for (int j=0; j<5; j++)
                    cards[i][j] = response[k++];
                temp = response[k++];
                if (temp < 0 || k + temp > length) {
                    count = i;
                    break;
                }
                // Uses the platform default character encoding.
                names[i] = new String(response, k, temp);
                k += temp;
            }
            // The listing is numbered from the server position pos.
            prepareHighscores("Top List", cards, pos, pos+count, names);
            Display.getDisplay(this).setCurrent(highForm);
        }
    }


    /**
     * A missing resource or one over 200 bytes throws, and the catch leaves connectorString null.
     */
    private void getConnectorString() {
        byte[] buffer = new byte[200];
        try {
            InputStream conStrStrm = this.getClass().getResourceAsStream("/submit.txt");
            int temp, pos=0;
            while ((temp = conStrStrm.read()) >= 0)
                buffer[pos++] = (byte) temp;
            conStrStrm.close();
            connectorString = new String(buffer, 0, pos);
        } catch (Exception e) {}
    }


    // Load the sound setting and best hands from the record store.
    private void readPermanent() {
        // Record layout: byte 0 is the sound flag, byte 1 the count, then five entries of 5 card
        // bytes plus a 4-byte big-endian score, so 2 + 5*9 = 47 bytes. Only the first enumerated
        // record is read.
        int i, j, pos=2;
        try {
            RecordStore record = RecordStore.openRecordStore("pokertrainer", true);
            RecordEnumeration e = record.enumerateRecords(null, null, false);
            if (e.hasNextElement()) {
                byte[] r = e.nextRecord();
                soundOn = (r[0] != 0);
                bestCount = r[1];
                for (i=0; i<5; i++) {
                    for (j=0; j<5; j++)
                        bestCards[i][j] = r[pos++];
                    for (j=24; j>=0; j-=8)
                        bestScores[i] = (bestScores[i]<<8) + (256+r[pos++]&255);
                }
            }
            record.closeRecordStore();
        }
        catch (Exception e) {}
        // Runs even when reading fails, so the menu always has a sound label, which is "Sound On"
        // by default.
        menuItems[1] = soundItems[soundOn?1:0];
    }

    private void storePermanent() {
        int i, j, pos=2;
        try {
            byte[] r = new byte[47];
            r[0] = (byte) (soundOn ? 1 : 0);
            r[1] = (byte) bestCount;
            for (i=0; i<5; i++) {
                for (j=0; j<5; j++)
                    r[pos++] = bestCards[i][j];
                for (j=24; j>=0; j-=8)
                    r[pos++] = (byte) (bestScores[i]>>j & 255);
            }
            RecordStore record = RecordStore.openRecordStore("pokertrainer", true);
            // Deletes the record with the highest ID issued so far before adding the new one.
            if (record.getNumRecords() > 0)
                record.deleteRecord(record.getNextRecordID()-1);
            record.addRecord(r, 0, 47);
            record.closeRecordStore();
        }
        catch (Exception e) {}
    }
}
