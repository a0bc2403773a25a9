import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.ToneControl;

class pokerCanvas extends GameCanvas implements Runnable
{
 private int gameMode = 0;
 private int counter;
 private int corner;
 public boolean running = true;
 private final poker owner;

 private Image background, permanent, cashBack, table, people, buttons, symbols, charset;
 private Graphics bg, pg, cg;

 Thread runner;
 private int lastKey;
 private long nextTime, startTime, newPlayerArrives;
 private Random rnd = new Random();

 private TiledLayer textLayers[] = new TiledLayer[4];
 private int tileRotate = 0;
 private short textCol[] = {0, -4096, 0, 0}, textLine[] = new short[1359];
 private final int charTable[] =
 {
  1,  0,  0,  0, 34,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,
 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,  0,  0,  0,  0,  0,  0,
  0,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13, 14, 15, 16,
 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27
 };
 private final byte pX[] = {83, 47, 0, 0, 63}, pY[] = {0, 0, 0, 53, 50};
 private final short pSeatX[] = {135, 0, 0, 60, 128}, pSeatY[] = {20, 10, 88, 117, 88};
 private final byte pW[] = {41, 36, 47, 63, 48}, pH[] = {40, 50, 53, 44, 50};
 /**
  * GameCanvas UP_PRESSED, DOWN_PRESSED, LEFT_PRESSED and RIGHT_PRESSED, in the column order
  * nextSeats uses.
  */
 private final int directions[] = {2, 64, 4, 32};
 private final byte nextSeats[] = {-1, 4, 1, -1, -1, 2, -1, 0, 1, 3, -1, 3, -1, -1, 2, 4, 0, 3, 3, -1};
 private final int chipValues[] = {1, 5, 25, 100};
 private final short cashX[] = {143, 0, 1, 97, 144}, cashY[] = {8, 0, 138, 155, 139};
 private final short dealX[] = {120, 45, 41, 66, 117}, dealY[] = {33, 34, 91, 107, 106};
 private final short sCardX[] = {141, 34, 34, 94, 133}, sCardY[] = {60, 43, 102, 104, 87};
 private final short bCardX[] = {139, 2, 4, 72, 136}, bCardY[] = {23, 21, 103, 122, 100};
 private final short chipX[] = {120, 25, 26, 78, 115, 81}, chipY[] = {45, 56, 87, 102, 89, 32};
 private final short chipXs[][] = new short[5][5], chipYs[][] = new short[5][5];
 private final short ballX[] = {123, 0, 0, 63, 125}, ballY[] = {2, 4, 87, 103, 80}, ballT[] = {287, 243, 243, 265, 265};
 private final short butX[] = {123, 123, 123, 6, 62, 118, 6, 62, 118}, butY[] = {169, 169, 187, 188, 188, 188, 188, 188, 188};
 /**
  * State bits: 2 is pushed, 4 disabled, 8 hidden by row and 16 hidden in any row. A value above 3
  * cannot be selected. drawButton uses the whole value to pick the surface, 16 pixels per unit.
  */
 private final int butState[] = {8, 8, 8, 8, 8, 8, 8, 8, 8};

 private int mySeat, waitFor, beingAsked, activeButton, sitCount, maxSeated;
 private Player seated[] = new Player[5];
 /**
  * Seat status: 0 empty, 1 sitting out, 2 sitting in but not in this hand, 3 in the hand and yet
  * to post, 4 in the hand and able to act, 5 all in, 6 folded. Tests compare ranges, such as > 2
  * for in this hand and 4 or 5 for still holding cards, so the order of these values matters.
  */
 private int status[] = new int[5], cash[] = new int[5], chips[] = new int[6];
 private boolean payBigBlind[] = new boolean[5], paySmallBlind[] = new boolean[5];
 private boolean waitForBig[] = new boolean[5], hasShown[] = new boolean[5];
 private boolean hasPlayed[] = new boolean[5], hasActed[] = new boolean[5];
 private boolean sitOutNext, moveButton;
 private int lastBigBlind, bigBlind, lastSmallBlind, smallBlind, dealer;
 private int dealBX, dealBY, deadBlinds, bestBet, bet, bestHand, stackBase;
 /**
  * round is 0 while waiting for players, 1 while blinds are posted, 2 to 5 for the four betting
  * rounds, 6 for the showdown and 7 once the hand is over, until event 76 sets it back to 0.
  */
 private int round, pot, tablePot, lastToBet, lastToAct, betUnit;
 private int bets[] = new int[5], betLevel[] = new int[5], balloonOn[] = new int[5];
 private int communityCards[] = new int[5];

 private final String messages[] =
 {
  "PLEASE TAKE A SEAT",
  "SELECT SIT IN TO ENTER THE GAME",
  "WAITING FOR THE NEXT HAND TO START",
  "STARTING NEW HAND",
  "YOU HAVE TO WAIT FOR THE BUTTON TO PASS",
  "YOUR MOVE",
  "CURRENT BET $",
  "YOU ARE OUT OF MONEY",
 };

 private final String handTypes[] =
 {
  "HIGH CARD",
  "ONE PAIR",
  "TWO PAIR",
  "THREE OF A KIND",
  "A STRAIGHT",
  "A FLUSH",
  "A FULL HOUSE",
  "FOUR OF A KIND",
  "A STRAIGHT FLUSH",
  "A ROYAL STRAIGHT FLUSH"
 };

 private long qTimes[] = new long[32], lastEvent;
 private byte qTypes[] = new byte[32];
 /**
  * qA is the read index and qB the write index of a 32-slot ring, both wrapped with & 31. qA == qB
  * means empty, so at most 31 events can be pending; one more makes the queue read as empty.
  */
 private int qData[] = new int[32], qA, qB;

 private byte oTypes[] = new byte[32], oSeats[] = new byte[32];
 /**
  * Outgoing requests use the same ring layout as the event queue, with the same limit of 31
  * pending entries.
  */
 private int oData[] = new int[32], oA, oB;

 private final byte winData[] =
 {
  -2,  1, -3, 16,
  66,  4, 71, 16,
  66,  4, 73, 16,
  66,  4, 75,  8,
  73,  1, 71,  5,
  75,  4, 73,  4,
  66, 16
 };

 private final byte raiseData[] = {-2, 1, -3, 16, 72, 4, 74,  4};
 private final byte betData[]   = {-2, 1, -3, 16, 76, 4};

 javax.microedition.media.Player myPlayer;
 ToneControl myToneControl;

 public pokerCanvas(poker base)
 {
  // Passing true suppresses key events, so getKeyStates is the only input the loop reads.
  super(true);
  setFullScreenMode(true);
  owner = base;
  corner = Graphics.TOP | Graphics.LEFT;

  background = Image.createImage(176, 220);
  bg = background.getGraphics();

  // The permanent buffer holds the 176 by 164 table area. Each play frame copies it over bg first,
  // so anything drawn only to bg lasts one frame, while anything drawn to pg stays. The message
  // and button area below row 164 is not covered by that copy and keeps whatever was last drawn
  // there.
  permanent = Image.createImage(176, 164);
  pg = permanent.getGraphics();

  // cashBack holds five 31 by 9 strips, seat n at y = 9 * n. Each is a copy of the table behind
  // that seat's cash panel.
  cashBack = Image.createImage(31, 45);
  cg = cashBack.getGraphics();

  bg.setColor(0);
  // The bottom 12 rows stay black, because repaints only copy rows 0 to 207.
  bg.fillRect(0, 208, 176, 12);

  /** Show the introduction screen for four seconds */
  try
  {
   Image intro = Image.createImage("/intro.png");
   bg.drawImage(intro, 0, 0, corner);
  }
  catch (Exception e)
  {
  }

  nextTime = System.currentTimeMillis() + 4000L;
  gameMode = 1;
  runner = new Thread(this);
  runner.start();
 }

 /** Print text at the given position using one of a rotating set of tile layers */
 private void vPrint(int x, int y, String text, int tileOffset, Graphics g)
 {
  /** Load in the selected text tile layer with the message */
  int length = text.length(), charPos;
  for (charPos = 0; charPos < length; charPos++)
  {
   // charTable is indexed by character code minus 32, so only characters from space up to the end
   // of the table can be printed. The layer has 26 cells, so longer text throws.
   textLayers[tileRotate].setCell(charPos, 0, charTable[text.charAt(charPos) - 32] + tileOffset);
  }

  /** Get rid of old text by overwriting with empty tiles */
  textLayers[tileRotate].fillCells(length, 0, 26 - length, 1, 0);

  /** Draw the message over the background */
  textLayers[tileRotate].setPosition(x, y);
  textLayers[tileRotate].paint(g);

  /** Increment tile layer counter, wrapping at four */
  tileRotate = (tileRotate + 1) & 3;
 }

 /** Play a tone sequence through the device tone player */
 private void playTune(byte data[])
 {
  try
  {
   // Only one tone player is kept, and the previous one is closed first. The arrays passed in must
   // be tone sequences as ToneControl.setSequence expects. Media errors just leave the tune
   // unplayed.
   if (myPlayer != null)
    myPlayer.close();
   myPlayer = Manager.createPlayer("device://tone");
   myPlayer.realize();
   myToneControl = (ToneControl)myPlayer.getControl("ToneControl");
   myToneControl.setSequence(data);
   myPlayer.start();
  }
  catch (MediaException e)
  {
  }
  catch (IOException e)
  {
  }
 }

 /** The game runs based on this thread */
 public void run()
 {
  int row, col, prevKey = 0;

  try
  {
   while(running)
   {
    /** Remember the current system time as the loop start time */
    startTime = System.currentTimeMillis();

    /** Increment the animation counter, capture key states */
    counter++;
    lastKey = getKeyStates();

    switch (gameMode)
    {
     /** Load in all the game graphics */
     case 1:
      // A failed load leaves that image null, and the first draw using it throws and ends the game
      // loop.
      try
      {
       table   = Image.createImage("/emptytable.png");
       people  = Image.createImage("/people.png");
       buttons = Image.createImage("/buttons.png");
       charset = Image.createImage("/charset.png");
       symbols = owner.symbols;
      }
      catch (Exception e)
      {
      }

      /** Create a set of text layers for use in printing text on the screen */
      for (row = 0; row < 4; row++)
      {
       textLayers[row] = new TiledLayer(26, 1, charset, 6, 9);
      }

      /** Work out the positions chips pass through on their way from each seat to the pot */
      for (row = 0; row < 5; row++)
      {
       for (col = 0; col < 5; col++)
       {
        // Steps 0 to 4 run in a straight line from the seat's chip spot to the pot at (81, 32),
        // which is chipX[5], chipY[5]. For seat 0, x goes 120, 111, 101, 91, 81 with integer
        // division.
        chipXs[row][col] = (short)(chipX[row] + (81 - chipX[row]) * col / 4);
        chipYs[row][col] = (short)(chipY[row] + (32 - chipY[row]) * col / 4);
       }
      }

      gameMode = 2;
     break;

     /** Show the introduction screen */
     case 2:
      // nextTime was set 4 seconds after construction, so the loading in mode 1 counts towards the
      // intro time.
      if (startTime > nextTime)
      {
       gameMode = 0;
       owner.showMenu();
      }
     break;

     /** Wait for the user to take a seat */
     case 3:
      /** Redraw the blank table */
      bg.drawImage(table, 0, 0, corner);

      /** Move the user to an adjacent seat if a direction key is pressed */
      if (lastKey != prevKey)
      {
       /** Check the direction keys against the valid seat move options */
       for (row = 0; row < 4; row++)
       {
        // Key states are compared for equality, so holding two keys matches no direction.
        // nextSeats is indexed seat * 4 + direction, and -1 means there is no seat that way.
        if ((lastKey == directions[row]) &&
            (nextSeats[mySeat * 4 + row] >= 0))
        {
         mySeat = nextSeats[mySeat * 4 + row];
        }
       }

       /** Sit in if the user presses fire or game A */
       if ((lastKey == FIRE_PRESSED) ||
           (lastKey == GAME_A_PRESSED))
       {
        sitMyselfDown();
       }

       /** Note which key was pressed for next time */
       prevKey = lastKey;
      }

      /** Bit 1 of the animation counter makes the user's player blink */
      if ((counter & 2) == 0)
       drawPlayer(mySeat, bg);
     break;

     /** Play poker! */
     case 4:
      /** Redraw the table from the permanent buffer */
      bg.drawImage(permanent, 0, 0, corner);

      /** Check if the user has pressed, held or released a button key */
      if (lastKey != prevKey)
      {
       /** Unpress the button for the current activeButton */
       drawButton(activeButton, false);

       /** Move activeButton to the previous enabled button */
       if ((lastKey == UP_PRESSED) || (lastKey == LEFT_PRESSED))
       {
        // Adding 8 mod 9 steps back and wraps 0 to 8. The skip loop needs at least one of the nine
        // buttons at state 3 or below, or it never ends.
        activeButton = (activeButton + 8) % 9;
        while(butState[activeButton] > 3)
         activeButton = (activeButton + 8) % 9;
       }
       /** Move activeButton to the next enabled button */
       else if ((lastKey == DOWN_PRESSED) || (lastKey == RIGHT_PRESSED))
       {
        activeButton = (activeButton + 1) % 9;
        while(butState[activeButton] > 3)
         activeButton = (activeButton + 1) % 9;
       }
       /** Select or press the activeButton button */
       else if ((lastKey == FIRE_PRESSED) ||
                (lastKey == GAME_A_PRESSED))
       {
        processSelect(activeButton);
       }

       /** Note which key was pressed */
       prevKey = lastKey;
      }

      /** Draw the activeButton button, blinking on bit 1 of the counter */
      drawButton(activeButton, (counter & 2) == 0);

      /** Another player has arrived, if the game can accommodate them */
      if ((sitCount < maxSeated) &&
          (newPlayerArrives < startTime))
      {
       /** Select a random vacant seat and sit the new player down */
       int newSeat = (rnd.nextInt() & 0xFFFF) % 5;
       // The mask keeps the index non-negative. An occupied seat is simply tried again next frame,
       // since only sitDown pushes newPlayerArrives back.
       if (seated[newSeat] == null)
       {
        sitDown(new Player(), newSeat);
       }
      }

      /** Read in instructions from the message output queue */
      for (; oB != oA; oA = (oA + 1) & 31)
      {
       int seat = oSeats[oA];

       /** Act on the instruction according to it's type */
       switch(oTypes[oA])
       {
        case 58:
         /** Sit the player in if they are not already in */
         if (status[seat] < 3)
         {
          if (seat == mySeat)
           sitOutNext = false;
          status[seat] = 2;
          addEvent(58, 500, seat);
         }
        break;

        case 59:
         /** A player in a hand sits out after it, otherwise sit out at once */
         if (status[seat] > 2)
          sitOutNext = oData[oA] > 0;
         else
         {
          status[seat] = 1;
          addEvent(59, 500, seat);
         }
        break;
       }
      }

      /** Step the round forward if appropriate */
      stepForward();

      /** Handle the next due event from the event queue */
      if ((qA != qB) && (qTimes[qA] <= startTime))
      {
       byte myType = qTypes[qA];
       int myData = qData[qA];
       switch (myType)
       {
        /** A player has sat in */
        case 58:
         if (myData == mySeat)
         {
          /** Swap the SIT IN button for SIT OUT and wait for the next hand */
          butState[0] = 16;
          butState[1] = 0;
          displayButtons(0);
          displayMessage(messages[2]);
         }
         updateCash(myData);
        break;

        /** A player has sat out */
        case 59:
         if (myData == mySeat)
         {
          sitOutNext = false;
          status[mySeat] = 1;
          butState[1] = 16;
          if (seated[myData].cash > 0)
          {
           /** Show the SIT IN button again */
           butState[0] = 0;
           displayButtons(0);
           displayMessage(messages[1]);
          }
          else
          {
           /** Show the out of money message with the SIT IN button disabled */
           butState[0] = 4;
           displayButtons(0);
           displayMessage(messages[7]);
          }
         }
         updateCash(myData);
        break;

        /** Start a new hand */
        case 60:
         refreshTable();

         /** Empty the pot stack */
         chips[5] = 0;

         /** Swap the user's SIT IN button for SIT OUT if they are playing this hand */
         if ((status[mySeat] > 2) && (butState[0] < 16))
         {
          butState[0] = 16;
          butState[1] = 0;
          displayButtons(0);
         }

         /** Tell the user whether they are in this hand or waiting for the button */
         displayMessage(messages[(status[mySeat] == 2) ? 4 : 3]);

         moveButton = true;
        break;

        /** A blind has been paid */
        case 63:
         updateCash(myData);
         updateChips(myData);
         updatePot();
        break;

        /** Ask for a check or bet */
        case 67:
         /** Ask the human to make a choice as to checking or betting */
         beingAsked = myData;
         if (beingAsked == mySeat)
         {
          displayButtons(3);
          vPrint(61, 172, messages[5], 0, bg);
         }
         /** Ask computer players as to checking or betting */
         else
         {
          /** Work out which position the player holds for the AI */
          int position = 0;
          if (beingAsked == dealer)
           position = 1;
          else if (beingAsked == smallBlind)
           position = 2;
          else if (beingAsked == bigBlind)
           position = 3;
          // Bets are passed in bet units, so a bet of 10 in units of 5 reaches the AI as 2. The
          // value it returns is queued as the next event type, 1.1 s later.
          addEvent(seated[beingAsked].makeChoice(false, false, rnd.nextInt() & 0xffff, round, position, bets[beingAsked] / betUnit, bet / betUnit, communityCards), 1100, beingAsked);
         }
         updateCash(beingAsked);
        break;

        /** Ask for a call, raise or fold; bit 3 set means raising is allowed */
        case 68:
         /** Ask the human to make a choice */
         beingAsked = myData & 7;
         if (beingAsked == mySeat)
         {
          if (myData > 7)
           butState[7] = 0;
          else
           butState[7] = 4;
          displayButtons(6);
          vPrint(43, 172, (messages[6] + bet), 0, bg);
         }
         /** Ask a computer player how to respond to the bet */
         else
         {
          /** Work out which position the player holds for the AI */
          int position = 0;
          if (waitFor == dealer)
           position = 1;
          else if (waitFor == smallBlind)
           position = 2;
          else if (waitFor == bigBlind)
           position = 3;
          addEvent(seated[beingAsked].makeChoice(true, myData > 7, rnd.nextInt() & 0xffff, round, position, bets[beingAsked] / betUnit, bet / betUnit, communityCards), 1100, beingAsked);
         }
         updateCash(beingAsked);
        break;

        /** Fold the player */
        case 69:
         beingAsked = -1;
         doFold(myData);

         /** Clear the area where the players cards were displayed */
         pg.setClip(sCardX[myData], sCardY[myData], 11, 13 );
         pg.drawImage(table, 0, 0, corner);
         pg.setClip(bCardX[myData], bCardY[myData], 35, 27);
         pg.drawImage(table, 0, 0, corner);

         /** Redraw the player over the cleared area */
         drawPlayer(myData, pg);
         pg.setClip(0, 0, 176, 164);
         // The if-else below pairs across its inner comment: a computer player's fold starts a
         // balloon, while the user's own fold redraws the sit buttons. The other moves follow the
         // same pattern.
         updateCash(myData);

         /** Start the fold sequence on the players balloon */
         if (myData != mySeat)
          balloonOn[myData] = 0xA5;
         else

         /** Bring back the sit buttons */
         displayButtons(0);
        break;

        /** Check instruction */
        case 70:
         beingAsked = -1;
         doCheck(myData);
         updateCash(myData);
         updateChips(myData);

         /** Start the check sequence on the players balloon */
         if (myData != mySeat)
          balloonOn[myData] = 0xA3;
         else

         /** Bring back the sit buttons */
         displayButtons(0);
        break;

        /** Call instruction */
        case 71:
         beingAsked = -1;
         doCall(myData);
         updateCash(myData);
         updateChips(myData);

         /** Start the call sequence on the players balloon */
         if (myData != mySeat)
          balloonOn[myData] = 0xA6;
         else

         /** Bring back the sit buttons */
         displayButtons(0);

         /** Show the new pot total */
         updatePot();

         /** Play a sound if sound is enabled */
         if (owner.soundOn)
          playTune(betData);
        break;

        /** Clear the message area between betting rounds */
        case 72:
         displayMessage(" ");
        break;

        /** Turn a player's cards face up and show their hand type */
        case 73:
         // myData packs card0 + 64 * card1 + 4096 * seat, six bits per card. Seat 2 holding cards
         // 10 and 40 arrives as 10 + 2560 + 8192 = 10762.
         int seat = myData / 4096;

         /** Draw the cards face up */
         drawCard(bCardX[seat], bCardY[seat], myData & 63, false);
         drawCard(bCardX[seat], bCardY[seat], (myData / 64) & 63, true);

         /** Display the hand type */
         if (seat == mySeat)
          displayMessage("YOU HAVE " + handTypes[seated[seat].handValue >> 20]);
         else
          displayMessage(handTypes[seated[seat].handValue >> 20]);
        break;

        /** Announce a winner and the winnings figure */
        case 75:
         // The data is (seat << 10) + amount. The low ten bits carry the amount, so winnings above
         // 1023 spill into the seat. Seat 3 winning 45 arrives as 3117. bets is reused to hold the
         // amount for the message.
         int winner = myData >> 10;
         bets[winner] =  myData & 1023;

         if (winner == mySeat)
         {
	  /** Announce the user's win with a tune */
	  displayMessage("YOU WIN $" + bets[winner]);
	  if (owner.soundOn)
	   playTune(winData);
         }
         else
         {
	  displayMessage("$" + bets[winner] + " FOR " + handTypes[seated[winner].handValue >> 20]);
         }

         break;

        /** The hand is over; get ready for the next one */
        case 76:
         round = 0;

         /** Count how many players are sitting in */
         int iCount = 0;
         // status above 1 counts every seat sitting in, whether or not it played the hand.
         for (row = 0; row < 5; row++)
         {
          if (status[row] > 1)
           iCount++;
         }

         /** Clear the table if there aren't enough players for another hand */
         if (iCount < 2)
          refreshTable();
        break;

        /** The last player left in the hand takes the pot */
        case 77:
         winner = myData >> 10;

         /** It may be the human with the winning bet */
         if (winner == mySeat)
         {
	  displayMessage("YOU WIN $" + (myData & 1023));
	  if (owner.soundOn)
	   playTune(winData);
         }
         /** It may also be a computer player with no cards revealed to the human */
         else
         {
	  displayMessage("$" + (myData & 1023) + " TO DEFAULT WINNER");
         }
        break;

        /** Make a bet */
        case 90:
         beingAsked = -1;
         doBet(myData);
         updateCash(myData);
         updateChips(myData);

         /** Start the bet sequence on the players balloon */
         if (myData != mySeat)
          balloonOn[myData] = 0xA4;
         else

         /** Bring back the sit buttons */
         displayButtons(0);

         /** Show the new pot total */
         updatePot();

         /** Play a sound if sound is enabled */
         if (owner.soundOn)
          playTune(betData);
        break;

        /** Raise instruction */
        case 91:
         beingAsked = -1;
         doRaise(myData);
         updateCash(myData);
         updateChips(myData);

         /** Start the raise sequence on the players balloon */
         if (myData != mySeat)
          balloonOn[myData] = 0xA7;
         else

         /** Bring back the sit buttons */
         displayButtons(0);

         /** Show the new pot total */
         updatePot();

         /** Play a sound if sound is enabled */
         if (owner.soundOn)
          playTune(raiseData);
        break;

        /** Draw a community card */
        case 104:
         // Community cards sit 20 pixels apart, starting at x = 39.
         drawCard(39 + myData * 20, 61, communityCards[myData], false);
        break;

        /** Draw a player's hole card as it is dealt */
        case 105:
         // myData is card + 64 * seat + 512 * cardIndex, so values above 511 mean the second card.
         // Seat 4's second card 17 is 17 + 256 + 512 = 785.
         seat = (myData / 64) & 7;

         /** The user's own cards are drawn face up */
         if (seat == mySeat)
         {
	  drawCard(bCardX[seat], bCardY[seat], myData & 63, myData > 511);
         }
         else
         {
          /** Other players get small card backs */
	  int iCardX = sCardX[seat];
	  int iCardY = sCardY[seat];

          /** Offset the second card */
	  if (myData > 511)
	  {
           iCardX += 3;
	   iCardY += 1;
          }

          pg.setClip(iCardX, iCardY, 8, 12);
          pg.drawImage(symbols, iCardX - 220, iCardY, corner);
          pg.setClip(0, 0, 176, 164);
         }
        break;

        /** Animate the players' bet stacks moving into the pot */
        case 110:
         /** Stage codes lower than five are steps along the way to the pot */
         int height = myData & 7;
         // The low three bits are the stage, 0 to 5. Bits 3 to 7 are a seat mask with seat n at 8
         // << n: seats 0 and 2 at stage 3 give 8 + 32 + 3 = 43.
         if (height < 5)
         {
          int bTest = 8;
          for (row = 0; row < 5; row++, bTest <<= 1)
          {
           if ((myData & bTest) > 0)
            drawStacks(row, chipXs[row][height], chipYs[row][height], true, false);

           /** At the first step clear the stacks from in front of the seats */
           if (height == 0)
           {
            pg.setClip(chipX[row], chipY[row], 14, 14);
            pg.drawImage(table, 0, 0, corner);
           }
          }
         }

         /** Stage code five draws the pot stack */
         else
         {
	  chips[5] = pot;
	  drawStacks(5, 81, 32, false, true);

          /** The seat stacks are now empty */
          for (row = 0; row < 5; row++)
           chips[row] = 0;
         }

         /** Reset the clipping rectangle */
         pg.setClip(0, 0, 176, 164);
        break;

        /** Animate winnings moving from the pot to a player */
        case 111:
         // myData is seat + 8 * stage + 64 * amount. Stages arrive 4 down to 0, so stage 4 comes
         // first and takes the amount out of the pot stack. Seat 1 taking 30 at stage 4 is 1 + 32
         // + 1920 = 1953.
         seat = myData & 7;

         /** At the first step take the winnings out of the pot stack */
         int stage = myData >> 3;
         stage = stage & 7;
         if (stage == 4)
         {
          chips[5] -= myData >> 6;
          chips[seat] = (myData >> 6);

          drawStacks(5, 81, 32, false, true);
         }

         /** Draw the winnings stack at this step */
         drawStacks(seat, chipXs[seat][stage], chipYs[seat][stage], false, stage == 0);
        break;
       }
       qA = (qA + 1) & 31;
      }

      /** Move the dealer button smoothly between seats */
      if (moveButton)
      {
       // dealBX < 0, which is set when the user sits down, puts the button straight onto the
       // dealer.
       if (dealBX < 0)
       {
        dealBX = dealX[dealer];
        dealBY = dealY[dealer];
       }
       else
       {
	// The button moves up to 6 pixels per axis per frame and snaps to the target once it is within
	// 6.
	if (dealBX < dealX[dealer] - 6)
	 dealBX = dealBX + 6;
	else if (dealBX < dealX[dealer] + 6)
	 dealBX = dealX[dealer];
	else
	 dealBX = dealBX - 6;
	if (dealBY < dealY[dealer] - 6)
	 dealBY = dealBY + 6;
	else if (dealBY < dealY[dealer] + 6)
	 dealBY = dealY[dealer];
	else
	 dealBY = dealBY - 6;
       }

       /** Draw the button at its current position */
       bg.setClip(dealBX, dealBY, 10, 10);
       bg.drawImage(symbols, dealBX - 220, dealBY - 12, corner);

       /** Once the button has arrived, draw it onto the permanent buffer as well */
       if ((dealBX == dealX[dealer]) && (dealBY == dealY[dealer]))
       {
	pg.setClip(dealBX, dealBY, 10, 10);
	pg.drawImage(symbols, dealBX - 220, dealBY - 12, corner);
        pg.setClip(0, 0, 176, 164);
        moveButton = false;
       }
      }

      /** Deal with any balloons that have been selected for temporary display */
      for (row = 0; row < 5; row++)
      {
       if (balloonOn[row] >= 0)
       {
        int iSym = balloonOn[row] & 15;
	bg.setClip(ballX[row], ballY[row], 51, 22);
	bg.drawImage(buttons, ballX[row], ballY[row] - ballT[row], corner);
	bg.setClip(ballX[row], ballY[row] + 4, 51, 9);
	bg.drawImage(buttons, ballX[row], ballY[row] + 4 - (9 * iSym), corner);
	// The low four bits pick the symbol row and stay fixed as 16 is taken off each frame. 0xA5
	// shows for 11 frames before the value goes negative and the balloon stops.
	balloonOn[row] = balloonOn[row] - 16;
       }
      }

      /** Reset the clipping rectangle to the entire background graphic */
      bg.setClip(0, 0, 176, 208);
     break;
    }

    /** Throw the entire back drawing buffer onto the screen */
    repaint(0, 0, 176, 208);
    serviceRepaints();

    /** Block the thread from running again until 75 milliseconds has elapsed, return on error */
    long passed = System.currentTimeMillis() - startTime;
    // Frames aim at 75 ms, so 20 ms of work sleeps 55 ms. From 65 ms on it still sleeps 10 ms, so
    // frames never run back to back.
    if (passed < 65)
     Thread.sleep(75 - passed);
    else
     Thread.sleep(10);
   }
  }
  catch (Exception e)
  {
   // Any exception thrown in the loop ends it, and with it the game thread.
   e.printStackTrace();
  }
 }

 /** Useful method that prepares the main gameplay methods for a new game */
 public void prepareSession( int maxSeated )
 {
  this.maxSeated = maxSeated;

  /** Draw the starting table image onto the background buffers */
  bg.drawImage(table, 0, 0, corner);
  pg.drawImage(table, 0, 0, corner);

  /** Draw a rectangle for displaying messages over the base of the background buffers */
  bg.setColor(0x666666);
  bg.fillRect(0, 166, 176, 42);
  bg.setColor(0x000000);
  bg.drawLine(0, 164, 176, 164);
  bg.setColor(0x999999);
  bg.drawLine(0, 165, 176, 165);

  /** Ask the user to take a seat, starting at seat 3 */
  vPrint(33, 182, messages[0], 0, bg);
  mySeat = 3;
  gameMode = 3;
 }

 /** Method that draws a seated player in their current seat */
 void drawPlayer(int seat, Graphics graphics)
 {
  graphics.setClip(pSeatX[seat], pSeatY[seat], pW[seat], pH[seat]);
  graphics.drawImage(people, pSeatX[seat] - pX[seat], pSeatY[seat] - pY[seat], corner);
  graphics.setClip(0, 0, 176, 208);
 }

 /** Method used to sit the human down on the table for the first time */
 void sitMyselfDown()
 {
  int row = 0;
  for (; row < 5; row++)
  {
   seated[row] = null;
   status[row] = 0;
   payBigBlind[row] = false;
   paySmallBlind[row] = false;
   hasPlayed[row] = false;
   waitForBig[row] = false;
   balloonOn[row] = -1;
  }
  sitOutNext = false;
  sitCount = 0;

  /** Nobody is being waited for or asked yet */
  waitFor = -1;
  beingAsked = -1;

  pg.drawImage(table, 0, 0, corner);

  /** Sit the human player into the seat designated for them */
  sitDown(new Player(), mySeat);

  butState[0] = 0;
  butState[2] = 0;
  butState[1] = 16;
  displayButtons(0);
  displayMessage(messages[1]);

  newPlayerArrives = System.currentTimeMillis() + 4000;
  qA = 0;
  qB = 0;

  oA = 0;
  oB = 0;

  lastBigBlind = -1;
  lastSmallBlind = -1;

  dealBX = -1;
  moveButton = false;

  round = 0;
  gameMode = 4;
 }

 /** This method primes player variables and sets the player up for the game to start */
 void sitDown(Player player, int seat)
 {
  /** Record the seat that the player will be sitting at for as long as they will play */
  player.seat = seat;
  seated[seat] = player;
  status[seat] = 1;

  /** Give the player their starting cash */
  player.cash = 200;
  drawPlayer(seat, pg);

  /** Keep a copy of the table behind the player's cash panel */
  cg.setClip(0, seat * 9, 31, 9);
  cg.drawImage(permanent, -cashX[seat], (seat * 9) - cashY[seat], corner);

  /** Superimpose the player's cash count onto the panel */
  updateCash(seat);

  /** A new player owes the big blind */
  payBigBlind[seat] = true;

  sitCount++;

  /** Computer players ask to sit in straight away */
  if (seat != mySeat)
  {
   // Computer players ask to sit in through the same outgoing queue as the user, so they reach
   // status 2 on a later frame. The next arrival is then put 30 seconds off.
   sendToServer(58, seat, 1);

   /** Remember when the next player is likely to arrive at the table */
   newPlayerArrives = startTime + 30000;
  }
 }

 /** Update the credit panel for a player */
 void updateCash(int seat)
 {
  cash[seat] = seated[seat].cash;
  String label = ("$" + cash[seat]);
  int tileOffset = 0;

  /** Refresh the cash panel's background */
  pg.setClip(cashX[seat], cashY[seat], 31, 9);
  // The image is shifted up by 9 * seat so that only this seat's strip lands on the panel.
  pg.drawImage(cashBack, cashX[seat], cashY[seat] - (seat * 9), corner);
  pg.setClip(0, 0, 176, 164);

  /** Highlight the player being asked, dim a player who is sitting out */
  if (beingAsked == seat)
   tileOffset = 11;
  else if (status[seat] == 1)
   tileOffset = 22;
  // An offset of 11 or 22 takes tiles further along the charset for the highlighted or dimmed
  // panel.
  vPrint(cashX[seat], cashY[seat], label, tileOffset, pg);
 }

 /** Display a message on a bottom area of the screen reserved for messages */
 void displayMessage(String message)
 {
  /** Clear the old message off */
  int lineBreak1, lineBreak2, length = message.length();
  bg.setColor(0x666666);
  bg.fillRect(0, 166, 123, 42);

  /** Wrap message text onto three lines if it's very long */
  if (length > 35)
  {
   /** Find the first line break at a space after a third of the message */
   for (lineBreak1 = (length / 3) - 3; lineBreak1 < length; lineBreak1++)
   {
    // Lines are centred in the 123-pixel area at 6 pixels a character, x = 62 - 3 * length. Over
    // 35 characters, the first break is the first space from length / 3 - 3 and the second the
    // first space from 17 past it. Each search must find a space, or the following substring
    // starts past the end and throws.
    if (message.charAt(lineBreak1) == ' ')
     break;
   }

   String text1 = message.substring(0, lineBreak1);

   /** Find the second line break at a space further on */
   for (lineBreak2 = lineBreak1 + 17; lineBreak2 < length; lineBreak2++)
   {
    if (message.charAt(lineBreak2) == ' ')
     break;
   }

   String text2 = message.substring(lineBreak1 + 1, lineBreak2);
   String text3 = message.substring(lineBreak2 + 1, length);
   vPrint(62 - (text1.length() * 3), 170, text1, 0, bg);
   vPrint(62 - (text2.length() * 3), 182, text2, 0, bg);
   vPrint(62 - (text3.length() * 3), 194, text3, 0, bg);
  }
  /** Wrap onto two lines if it exceeds twenty characters in length */
  else if (length > 20)
  {
   /** Split the message at a space near the middle */
   for (lineBreak1 = (length / 2) - 3; lineBreak1 < length; lineBreak1++)
   {
    // A message of 21 to 35 characters likewise needs a space at or after length / 2 - 3.
    if (message.charAt(lineBreak1) == ' ')
     break;
   }

   String text1 = message.substring(0, lineBreak1), text2 = message.substring(lineBreak1 + 1, length);
   vPrint(62 - (text1.length() * 3), 176, text1, 0, bg);
   vPrint(62 - (text2.length() * 3), 188, text2, 0, bg);
  }

  /** If the message doesn't exceed twenty characters, display a single line in the centre of the area */
  else
  {
   vPrint(62 - (length * 3), 182, message, 0, bg);
  }
 }

 /** Display the row of three buttons starting at the given button and hide the other rows */
 void displayButtons(int firstButton)
 {
  /** Blank the background and work out the state of all the buttons */
  bg.setColor(0x666666);
  bg.fillRect(0, 166, 176, 42);
  int iButton = 0;
  for (; iButton < 9; iButton++)
  {
   // Buttons come in rows of three (0 to 2, 3 to 5, 6 to 8). Clearing bit 8 shows the chosen row
   // and setting it hides the others, while bit 16 still hides a button.
   if ((iButton / 3) == (firstButton / 3))
   {
    /** Show the buttons in the selected row */
    butState[iButton] = butState[iButton] & 23;
   }
   else
   {
    /** Hide the buttons in the other rows */
    butState[iButton] = butState[iButton] | 8;
   }
  }

  /** Highlight and activate the first button that can be pressed */
  activeButton = -1;

  /** Draw the row of buttons onto the background buffer */
  for (iButton = firstButton; iButton < (firstButton + 3); iButton++)
  {
   /** Don't draw hidden buttons; betting buttons lose their pushed state */
   if (butState[iButton] < 8)
   {
    // Betting buttons come back unpushed each time; the sit buttons keep their pushed state.
    if (iButton > 2)
     butState[iButton] = butState[iButton] & 253;

    drawButton(iButton, false);

    // If no button in the row is selectable, activeButton stays -1 and drawButton ignores it.
    if (activeButton < 0)
     if (butState[iButton] < 4)
      activeButton = iButton;
   }
  }
 }

 /** Draw an individual button on the screen with given state depending on backlit status */
 void drawButton(int button, boolean backlit)
 {
  if (button >= 0)
  {
   /** Work out the source y-coordinates for the button surface and its label according to it's state value */
   int topSrc = 162 + (butState[button] * 16);
   // Labels are 9 pixel rows per button, with the backlit set 81 rows further down. Button 3 uses
   // 23 unlit and 104 lit; a surface at state 2 starts at 194.
   int bottomSrc = (9 * button) - 4;
   if (backlit)
   {
    /** Use the backlit version of the button surface */
    topSrc = topSrc + 16;

    /** Use the backlit version of the label */
    bottomSrc = bottomSrc + 81;
   }
   bg.setClip(butX[button], butY[button], 51, 17);
   bg.drawImage(buttons, butX[button], butY[button] - topSrc, corner);
   bg.setClip(butX[button], butY[button] + 4, 51, 9);
   bg.drawImage(buttons, butX[button], butY[button] - bottomSrc, corner);
   bg.setClip(0, 0, 176, 208);
  }
 }

 /** This method directs the human player's button press */
 void processSelect(int button)
 {
  /** Toggle the button's pushed state */
  butState[button] = (butState[button] & 5) + 2 - (butState[button] & 2);

  // The toggle keeps bits 1 and 4, flips bit 2 and drops 8 and 16: 0 becomes 2, 2 becomes 0 and 4
  // becomes 6.
  switch(button)
  {
   case 0:
    /** Ask to sit in */
    sendToServer(58, mySeat, 0);
   break;

   // Sends 2 while pushed and 0 once released. For a seat in a hand, this sets or clears sitting
   // out after it.
   case 1:
    /** Toggle sitting out after this hand */
    sendToServer(59, mySeat, butState[button] & 2);
   break;

   case 2:
    gameMode = 0;
    owner.showMenu();
   break;

   case 3:
    /** The user checks */
    addEvent(70, 0, mySeat);
   break;

   case 4:
    /** The user bets */
    addEvent(90, 0, mySeat);
   break;

   case 5:
   case 8:
    /** The user folds */
    addEvent(69, 0, mySeat);
   break;

   case 6:
    /** The user calls */
    addEvent(71, 0, mySeat);
   break;

   case 7:
    /** The user raises */
    addEvent(91, 0, mySeat);
   break;
  }
 }

 /** Redraw the table with the seated players and no chips */
 void refreshTable()
 {
  pg.drawImage(table, 0, 0, corner);
  for (int seat = 0; seat < 5; seat++)
  {
   if (seated[seat] != null)
   {
    drawPlayer(seat, pg);
    updateCash(seat);
   }
   chips[seat] = 0;
  }
 }

 /** Draw a player's bet as up to four chip stacks in front of their seat */
 void updateChips(int seat)
 {
  /** Set the value of a full stack according to the betting round */
  int iStack, iBase = 5;
  // A full stack is worth 5 up to round 3 and 10 after. A bet of 12 at 5 draws two full stacks and
  // one part stack.
  if (round > 3)
   iBase = 10;

  /** Clear the chip area in front of the player */
  pg.setClip(chipX[seat], chipY[seat], 14, 14);
  pg.drawImage(table, 0, 0, corner);

  /** Store the total bet for the player, then draw the stacks on a 2 by 2 grid */
  chips[seat] = bets[seat];
  iStack = chips[seat];
  for (int iRow = 0; iRow <= 6; iRow += 6)
  {
   for (int iCol = 0; iCol <= 6; iCol += 6)
   {
    pg.setClip(chipX[seat] + iCol, chipY[seat] + iRow, 8, 8);
    if (iStack >= iBase)
     pg.drawImage(symbols, chipX[seat] + iCol - 212, chipY[seat] + iRow, corner);
    else if (iStack > 0)
     pg.drawImage(symbols, chipX[seat] + iCol - 204, chipY[seat] + iRow, corner);

    iStack = iStack - iBase;
   }
  }

  /** Restore the target to the full size of the background buffer */
  pg.setClip(0, 0, 176, 164);
 }

 /** This method draws the chips of a seat or of the pot at a given position */
 void drawStacks(int seat, int iStackX, int iStackY, boolean fixedChips, boolean refreshing)
 {
  /** Clear the table under the stack first */
  if (refreshing)
  {
   bg.setClip(iStackX, iStackY, 14, 14);
   bg.drawImage(table, 0, 0, corner);
  }

  int iStack = chips[seat];

  /** Bets are drawn as stacks of a fixed value */
  if (fixedChips)
  {
   for (int iRow = 0; iRow <= 6; iRow += 6)
   {
    for (int iCol = 0; iCol <= 6; iCol += 6)
    {
     bg.setClip(iStackX + iCol, iStackY + iRow, 8, 8);
     if (iStack >= stackBase)
      bg.drawImage(symbols, iStackX + iCol - 212, iStackY + iRow, corner);
     else if (iStack > 0)
      bg.drawImage(symbols, iStackX + iCol - 204, iStackY + iRow, corner);
     iStack = iStack - stackBase;
    }
   }
  }

  /** Otherwise each stack shows the largest chip value that still fits */
  else
  {
   int chipDepth;
   // Picks the largest chip value not above the amount: 130 draws stacks of 100, 25 and 5 and
   // leaves the fourth cell empty. Anything beyond four stacks isn't shown.
   for (chipDepth = 3; (iStack > 0) && (chipValues[chipDepth] > iStack); chipDepth--)
   {
   }
   for (int iRow = 0; iRow <= 6; iRow += 6)
   {
    for (int iCol = 0; iCol <= 6; iCol += 6)
    {
     if (iStack > 0)
     {
      bg.setClip(iStackX + iCol, iStackY + iRow, 8, 8);

      /** Draw a chip stack for the chip type being counted */
      bg.drawImage(symbols, iStackX + iCol - (204 + (8 * (chipDepth & 1))), iStackY + iRow - (8 * ((chipDepth & 2) / 2)), corner);

      iStack = iStack - chipValues[chipDepth];
      while ((iStack > 0) && (chipValues[chipDepth] > iStack))
      {
       /** Move to a smaller chip value */
       chipDepth--;
      }
     }
    }
   }
  }

  /** Restore the target to the full size of the background buffer */
  bg.setClip(0, 0, 176, 208);

  /** Copy the redrawn stack onto the permanent buffer */
  if (refreshing)
  {
   // With refreshing set, the finished area is copied to pg so it survives the next frame's redraw
   // from permanent.
   pg.setClip(iStackX, iStackY, 14, 14);
   pg.drawImage(background, 0, 0, corner);
   pg.setClip(0, 0, 176, 164);
  }
 }

 /** This method updates the pot total at the top of the table */
 void updatePot()
 {
  /** Clear the old pot total */
  pg.setClip(63, 10, 49, 9);
  pg.drawImage(table, 0, 0, corner);

  pg.setClip(0, 0, 176, 164);

  /** Print the current pot total */
  vPrint(63, 10, "POT $" + pot, 0, pg);
 }

 /** This method draws the face of a playing card at a chosen location using the card code */
 void drawCard(int iCardX, int iCardY, int code, boolean secondCard)
 {
  /** Offset of the second card */
  int card2 = 16, placement = 1, startX = iCardX, startY = iCardY;

  /** The second card is drawn overlapping the first */
  if (secondCard)
  {
   startX = startX + card2;
   startY = startY + 2;
   pg.setClip(startX - placement, startY, 20, 25);
   pg.drawImage(symbols, startX - 20, startY, corner);
  }
  else
  {
   /** Draw the blank card face */
   pg.setClip(startX, startY, 19, 25);
   pg.drawImage(symbols, startX, startY, corner);
  }

  /** Split the card code into value and suit */
  int value = code % 13;
  // Card codes run 0 to 51. suit >> 1 picks the image row and suit & 1 the column of the suit
  // symbol.
  int suit = code / 13;

  /** Draw the card value */
  pg.setClip(startX + 4, startY + 2, 11, 10);
  pg.drawImage(symbols, startX - 35 - (11 * value), startY + 2 - (10 * (suit >> 1)), corner);

  /** Draw the card value's suit symbol */
  pg.setClip(startX + 4, startY + 12, 11, 11);
  pg.drawImage(symbols, startX - 178 - (11 * (suit & 1)), startY + 12 - (11 * (suit >> 1)), corner);
  pg.setClip(0, 0, 176, 208);
 }

 /** Put a player request onto the outgoing queue */
 void sendToServer(int type, int seat, int parameter)
 {
  /** The action is stored in it's relevant queue together with the player seat number */
  oTypes[oB] = (byte)type;
  oSeats[oB] = (byte)seat;

  /** Parameter data for this event is stored in the data queue */
  oData[oB] = parameter;

  /** Set the next position to write the data to */
  oB = (oB + 1) & 31;
 }

 /** Queue an event to happen the given time after the previous queued event */
 void addEvent(int type, long time, int parameter)
 {
  /** If the queue has run dry, time the event from now */
  if (lastEvent < startTime)
   lastEvent = startTime;
  // Times chain off the previous queued event, not off now: three 500 ms events added in one frame
  // fall due at +500, +1000 and +1500. Only one due event is handled per frame, so zero-delay
  // events still play out one per frame, about 75 ms apart.
  lastEvent = lastEvent + time;
  qTimes[qB] = lastEvent;

  /** The action is stored in it's relevant queue */
  qTypes[qB] = (byte)type;

  /** Data for this message is stored in the data queue */
  qData[qB] = parameter;

  /** Set the next position to write the data to */
  qB = (qB + 1) & 31;
 }

 /** Progress a hand through it's stages */
 private void stepForward()
 {
  switch(round)
  {
   /** Start a new hand once at least two players are sitting in */
   case 0:
   {
    int iMan = 0;
    for (int iSeat = 0; iSeat < 5; iSeat++)
    {
     if (status[iSeat] > 1)
      iMan++;
    }

    if (iMan > 1)
    {
     waitFor = -1;
     round = 1;

     for (int iSeat = 0; iSeat < 5; iSeat++)
     {
      bets[iSeat] = 0;
      betLevel[iSeat] = 0;
      if (status[iSeat] > 1)
      {
       status[iSeat] = 3;
       hasShown[iSeat] = false;
      }
      if (seated[iSeat] != null)
       seated[iSeat].handValue = 0;
     }

     /** On the first hand pick the blinds afresh, otherwise move them on from last hand's */
     int iTest, iFinal;
     // lastBigBlind < 0 marks the first hand after the user sits down. Seats are walked with (seat
     // + 4) % 5, which steps to the next lower index; from lastSmallBlind = -1 the search starts
     // at seat 3. These loops end because at least two seats have status 3.
     if (lastBigBlind < 0)
     {
      /** Skip forward from the old small blind until a player in the hand is found */
      for (smallBlind = ((lastSmallBlind + 4) % 5); status[smallBlind] < 3; smallBlind = ((smallBlind + 4) % 5))
      {
      }

      /** Skip forward from the small blind until the next player in the hand is found for the button */
      for (dealer = ((smallBlind + 4) % 5); status[dealer] < 3; dealer = ((dealer + 4) % 5))
      {
      }

      /** The dealer takes the big blind position on the first hand */
      bigBlind = dealer;
      // On the first hand the dealer also takes the big blind, and the small blind owes only the
      // small blind.
      paySmallBlind[smallBlind] = true;
      payBigBlind[smallBlind] = false;
     }
     else
     {
      /** Set the button to the position previously occupied by the small blind */
      dealer = lastSmallBlind;

      /** Go through the seats between the old blinds */
      for (iTest = ((lastSmallBlind + 4) % 5); iTest != lastBigBlind; iTest = ((iTest + 4) % 5))
      {
       /** A player who has played before owes a small blind */
       paySmallBlind[iTest] = hasPlayed[iTest];

       /** While more than two players remain, this player waits out the hand */
       if (status[iTest] == 3)
       {
        // Players between the old blinds missed their blinds. They sit this hand out, but only
        // while more than two players still remain in it.
        if (iMan > 2)
        {
         status[iTest] = 2;
         iMan--;
        }
       }
      }

      /** The old big blind becomes the small blind */
      smallBlind = iTest;
      paySmallBlind[smallBlind] = hasPlayed[iTest];

      /** A new small blind who still owes the big blind waits out the hand */
      if (payBigBlind[smallBlind] && (status[smallBlind] > 2) && (iMan > 2))
      {
       status[smallBlind] = 2;
       iMan--;
      }

      /** A dealer who still owes a blind waits out the hand */
      if ((payBigBlind[dealer] || paySmallBlind[dealer]) && (status[dealer] > 2) && (iMan > 2))
      {
       status[dealer] = 2;
       iMan--;
      }

      /** Find the big blind after the small blind; players skipped on the way will owe the big blind */
      iFinal = (smallBlind + 4) % 5;
      // iTest bounds the walk to five seats. Every seat passed before the next player in the hand
      // is marked as owing the big blind.
      iTest = 0;
      while ((status[iFinal] != 3) && (iTest < 5))
      {
       payBigBlind[iFinal] = true;
       iFinal = (iFinal + 4) % 5;
       iTest++;
      }

      /** Set the big blind */
      bigBlind = iFinal;
      payBigBlind[iFinal] = true;
      paySmallBlind[iFinal] = false;
     }
     deadBlinds = 0;

     /** Reset the bet level of the best shown hand */
     bestBet = 0;

     /** Set the overall bet for the round */
     bet = 0;

     /** Reset the best hand value variable */
     bestHand = 0;

     /** Reset the pot and table current pot counters */
     pot = 0;
     tablePot = 0;

     waitFor = -1;
     lastToBet = -1;
     lastToAct = -1;
     addEvent(60, 1000, 0);
    }
   }
   break;

   /** Collect the blinds, then deal the hole cards */
   case 1:
   {
    /** Count the players in the hand yet to post */
    int iFinal, iToPost = 0;

    for (int iSeat = 0; iSeat < 5; iSeat++)
    {
     if (status[iSeat] > 2)
     {
      if (status[iSeat] < 4)
       iToPost++;
     }
    }

    if (iToPost > 0)
    {
     /** Start looking after the dealer */
     iFinal = (dealer + 4) % 5;

     /** Skip forward until a player yet to post is found */
     int iTest = 0;
     // Blinds are posted one seat per frame, in order after the dealer, until no seat has status
     // 3. A seat owing nothing moves straight to status 4.
     while ((status[iFinal] != 3) && (iTest < 5))
     {
      iFinal = (iFinal + 4) % 5;
      iTest++;
     }

     /** A player who owes no blind joins the hand without paying */
     if (!paySmallBlind[iFinal] && !payBigBlind[iFinal])
     {
      if (waitFor != iFinal)
       status[iFinal] = 4;
     }
     else if (waitFor == iFinal)
     {
      /** Wait for the player */
     }

     else
     {
      /** Pay the required blind for the player */
      doBlind(iFinal);
     }
    }
    else
    {
     /** Remember the blinds for the next hand */
     lastBigBlind = bigBlind;
     lastSmallBlind = smallBlind;

     /** Deal two cards to each player and display the results */
     dealCards();
     round = 2;

     /** Betting starts after the big blind */
     lastToAct = bigBlind;

     /** Reset everyone's hasActed flag as they have still to make a first decision about betting */
     for (int iSeat = 0; iSeat < 5; iSeat++)
      hasActed[iSeat] = false;
    }
   }
   break;

   /** Betting rounds */
   case 2:
   case 3:
   case 4:
   case 5:
   {
    /** Small bets before the turn, big bets after */
    betUnit = 10;
    // Units of 5 in rounds 2 and 3, and 10 in rounds 4 and 5.
    if (round < 4)
     betUnit = 5;

    /** Count the players still in the hand */
    int iInHand = 0;
    for (int iSeat = 0; iSeat < 5; iSeat++)
    {
     if ((status[iSeat] == 4) || (status[iSeat] == 5))
      iInHand++;
    }

    if (iInHand > 1)
    {
     /** Find the next player who still has to act */
     int iFinal = (lastToAct + 4) % 5;
     // A seat must act if it has status 4 and either hasn't acted this round or is below the
     // current bet. iTest reaching 5 means no seat must act.
     int iTest = 0;

     /** Skip players who are all in, out, or have acted and matched the bet */
     while ((iTest < 5) && ((status[iFinal] != 4) || (hasActed[iFinal] && (bets[iFinal] >= bet))))
     {
      iFinal = (iFinal + 4) % 5;
      iTest++;
     }
     // waitFor >= 0 means a question is already queued. The round moves on only after the answer's
     // handler has set waitFor back to -1.
     if ((iTest < 5) && (waitFor < 0))
     {
      /** Wait for the player */
      waitFor = iFinal;
      // The raise cap is 7 * betUnit / 2 in integer maths: 17 with units of 5 and 35 with units of
      // 10. So a bet of 15 can still be raised to 20, but a bet of 20 cannot.
      if (bets[iFinal] < bet)
      {
       /** Allow a raise while under the raise cap and the player can afford more than a call */
       if ((bet < (7 * betUnit / 2)) && (cash[iFinal] > (bet - bets[iFinal])))
        addEvent(68, 500, iFinal | 8);
       else
        addEvent(68, 500, iFinal);
      }
      else
      {
       addEvent(67, 500, iFinal);
      }
     }

     /** Everyone has acted, move on to the next round */
     else if (waitFor < 0)
     {
      round++;

      /** Betting starts after the dealer */
      lastToAct = dealer;

      /** Pause before the next card, clearing the message area */
      addEvent(72, 1000, round);

      // stackBase is the value of a full stack while bets travel to the pot.
      stackBase = betUnit;

      /** Mark which seats have bets to move into the pot */
      int iChips = 0, iSeatBit = 8;
      for (int iSeat = 0; iSeat < 5; iSeat++)
      {
       if (bets[iSeat] > 0)
        iChips += iSeatBit;
       iSeatBit = iSeatBit << 1;
      }
      if (iChips > 0)
      {
       /** Animate the bets into the pot */
       for (int iFill = 0; iFill < 6; iFill++)
       {
        addEvent(110, 0, iChips | iFill);
       }
      }

      /** With fewer than two players able to bet, nobody needs to act again */
      int iStillIn = 0, iCount = 0;
      for (int iSeat = 0; iSeat < 5; iSeat++)
      {
       if ((status[iSeat] == 4) || (status[iSeat] == 5))
       {
        iStillIn++;
        if (status[iSeat] == 4)
         iCount++;
       }
      }
      for (int iSeat = 0; iSeat < 5; iSeat++)
      {
       // When fewer than two players can still bet but at least two hold cards, everyone counts as
       // having acted, so the remaining cards come out without asking anyone.
       hasActed[iSeat] = (iCount < 2) && (iStillIn > 1);
       bets[iSeat] = 0;
      }
      bet = 0;

      /** Deal community cards for the flop, turn or river */
      if (round < 6)
      {
       /** Clear the last bettor */
       lastToBet = -1;

       /** Work out what range of cards is to be drawn */
       int iDraw = 0;
       // Entering round 3 draws cards 0 to 2, round 4 draws card 3 and round 5 draws card 4.
       // Reaching round 6 goes to the showdown instead.
       if (round < 4)
        iDraw = 0;
       else
        iDraw = (round - 1);
       while (iDraw < round)
       {
        addEvent(104, 300, iDraw++);
       }
      }
      else
      {
       /** The showdown starts with the last bettor, or after the dealer if nobody bet */
       iTest = 0;
       if (lastToBet < 0)
       {
        iFinal = (dealer + 4) % 5;
       }
       else
       {
        iFinal = lastToBet;
       }
       while ((status[iFinal] < 4) || ((status[iFinal] > 5) && (iTest < 5)))
       {
        iFinal = (iFinal + 4) % 5;
        iTest++;
       }

       /** Evaluate the hand */
       seated[iFinal].handValue = Player.computeHand(seated[iFinal].cards, communityCards, 5);

       /** Show the hand */
       doShow(iFinal);
      }
     }
    }

    /** Only one player is left in the hand */
    else
    {
     defaultWin();
    }
   }
   break;

   /** Showdown: reveal hands in turn, mucking hands that can't win */
   case 6:
   {
    /** Start with the last bettor, or after the dealer if nobody bet */
    int iFinal, iTest = 0;
    if (lastToBet < 0)
    {
     iFinal = (dealer + 4) % 5;
    }
    else
    {
     iFinal = lastToBet;
    }
    while ((iTest < 5) && (hasShown[iFinal] || (status[iFinal] < 4) || (status[iFinal] > 5)))
    {
     iFinal = (iFinal + 4) % 5;
     iTest++;
    }

    // Each showdown step reveals or mucks one hand. hasShown and the fold to status 6 keep a seat
    // from being picked twice, and iTest reaching 5 means every hand is settled.
    if (iTest < 5)
    {
     seated[iFinal].handValue = Player.computeHand(seated[iFinal].cards, communityCards, 6);

     /** Muck a hand that is beaten by a shown hand with no smaller stake; otherwise show it */
     if ((status[iFinal] <= 4) && (betLevel[iFinal] <= bestBet) && (seated[iFinal].handValue < bestHand))
     {
      // A hand is mucked only if it isn't all in, staked no more than the best shown hand and
      // loses to it. status changes now, so the next step can't pick this seat before its delayed
      // fold event runs.
      status[iFinal] = 6;
      addEvent(69, 2000, iFinal);
     }
     else
     {
      doShow(iFinal);
     }
    }
    else
    {
     /** All hands have been shown, award the pot */
     round = 7;
     reportWinners();
    }
   }
   break;
  }
 }

 /** Shuffle and deal the community cards and two hole cards to each player in the hand */
 void dealCards()
 {
  /** Start with an ordered deck */
  byte suitedDeck[] = new byte[52];
  for (int newCard = 0; newCard < 52; newCard++)
  {
   suitedDeck[newCard] = (byte)newCard;
  }

  /** Number of cards left in the deck */
  int iUpTo = 52;

  int iSeat = 0, iCard = 0, iPos = 0;

  /** Deal the five community cards */
  for (iSeat = 0; iSeat < 5; iSeat++)
  {
   // Masking with 0xFFFF keeps the random value non-negative, so the modulo gives an index below
   // iUpTo. The slot taken is refilled with the last live card, so no card is dealt twice.
   iPos = (rnd.nextInt() & 0xFFFF) % iUpTo;

   /** Write the card to the community cards */
   communityCards[iSeat] = suitedDeck[iPos];

   iUpTo--;

   /** Remove the card from the deck so it can't be taken again */
   suitedDeck[iPos] = suitedDeck[iUpTo];
  }

  /** Deal two cards each to five players, starting at dealer + 4 */
  while (iCard < 2)
  {
   for (iSeat = (dealer + 4) % 5, iPos = 0; iPos < 5; iSeat = (iSeat + 4) % 5, iPos++)
   {
    // Only status 4 and 5 get cards, because & 254 maps 5 to 4. Seats are walked from the one
    // after the dealer.
    if (seated[iSeat] != null)
    {
     /** Only players still in the hand get cards */
     if ((status[iSeat] & 254) == 4)
     {
      /** Keep the loop counter while picking a random card */
      int iOldPos = iPos;

      iPos = (rnd.nextInt() & 0xFFFF) % iUpTo;

      /** Write the card to the player's hand */
      seated[iSeat].cards[iCard] = suitedDeck[iPos];
      iUpTo--;

      /** Remove the card from the deck so it can't be taken again */
      suitedDeck[iPos] = suitedDeck[iUpTo];

      /** Send a message along the queue to cause the card to be displayed */
      addEvent(105, 250, seated[iSeat].cards[iCard] + iSeat * 64 + 512 * iCard);

      // iPos is also the seat loop counter, hence the save and restore around the card draw.
      iPos = iOldPos;
     }
    }
   }
   iCard++;
  }
 }

 /** Take the blind a player owes: the big blind, the small blind, or a dead small blind */
 void doBlind(int iSeat)
 {
  /** Work out the live amount and the dead amount to pay */
  int iLive = 0, iDead = 0;

  hasPlayed[iSeat] = true;
  // The big blind is 5 and a live small blind 2. A small blind owed by a seat that isn't the small
  // blind this hand is paid as 2 dead.
  if (payBigBlind[iSeat])
  {
   iLive = 5;
  }
  if (paySmallBlind[iSeat])
  {
   if (smallBlind != iSeat)
   {
    iDead = 2;
   }
   else
   {
    iLive = 2;
   }
  }

  /** The player is now in the hand */
  status[iSeat] = 4;

  /** Take the blind from the player's cash */
  updateMoney(iSeat, iLive, iDead);

  /** Show the blind on the table */
  addEvent(63, 500, iSeat);

  /** The blinds owed have been paid */
  paySmallBlind[iSeat] = false;
  payBigBlind[iSeat] = false;

  // A blind made only of dead money leaves bets at 0, so doAllIn folds the player rather than
  // leaving them all in.
  if (seated[iSeat].cash == 0)
  {
    doAllIn(iSeat);
  }
 }

 /** The current player has made a check */
 public void doCheck(int iSeat)
 {
  hasActed[iSeat] = true;
  lastToAct = iSeat;

  /** Stop waiting for this player */
  waitFor = -1;
 }

 /** The current player has made a call */
 public void doCall(int iSeat)
 {
  /** Update the player's dollar stack and bet total */
  updateMoney(iSeat, bet, 0);

  /** Show that the player has acted */
  hasActed[iSeat] = true;
  lastToAct = iSeat;

  if (seated[iSeat].cash == 0)
   doAllIn(iSeat);

  /** Stop waiting for this player */
  waitFor = -1;
 }

 /** The current player has made a bet */
 public void doBet(int iSeat)
 {
  /** Update the player's dollar stack and bet total */
  updateMoney(iSeat, bets[iSeat] + betUnit, 0);

  /** Mark the player as having acted */
  hasActed[iSeat] = true;
  lastToAct = iSeat;

  if (seated[iSeat].cash == 0)
   doAllIn(iSeat);

  /** Set the last player to have bet */
  lastToBet = iSeat;

  /** Stop waiting for this player */
  waitFor = -1;
 }

 /** The current player has raised the bet by one unit */
 public void doRaise(int iSeat)
 {
  /** Update the player's dollar stack and raise the bet */
  updateMoney(iSeat, bet + betUnit, 0);

  /** Mark the player as having acted */
  hasActed[iSeat] = true;
  lastToAct = iSeat;

  if (seated[iSeat].cash == 0)
   doAllIn(iSeat);

  /** Set the last player to have bet */
  lastToBet = iSeat;

  /** Stop waiting for this player */
  waitFor = -1;
 }

 /** The current player has made a fold */
 public void doFold(int iSeat)
 {
  /** Mark the player as folded */
  status[iSeat] = 6;
  hasActed[iSeat] = true;
  lastToAct = iSeat;
  waitFor = -1;

  /** Sit the user out now if they asked to sit out after this hand */
  if ((iSeat == mySeat) && sitOutNext)
   addEvent(59, 0, iSeat);

  /** Check what the user's hand is from the community and hole cards */
  if ((round > 2) && (iSeat == mySeat))
  {
   if (round < 6)
    seated[mySeat].handValue = Player.computeHand(seated[mySeat].cards, communityCards, round);

   /** Record the user's hand for the high scores */
   owner.updateHighscores(seated[mySeat].handValue, orderCards());
  }
 }

 /** A player has run out of cash */
 public void doAllIn(int iSeat)
 {
  /** A player with nothing bet before the deal folds instead of going all in */
  if ((round <= 1) && (bets[iSeat] <= 0))
  {
   doFold(iSeat);
  }
  else
  {
   status[iSeat] = 5;

   hasActed[iSeat] = true;
  }
 }

 /** Show the player's cards and adjust the best hand variable if they have the best so far */
 public void doShow(int iSeat)
 {
  hasShown[iSeat] = true;
  if (seated[iSeat].handValue > bestHand)
  {
   // bestBet keeps the stake behind the best hand shown so far, for the muck test.
   bestHand = seated[iSeat].handValue;
   bestBet = betLevel[iSeat];
  }

  /** Turn the cards over after a pause */
  addEvent(73, 2000, seated[iSeat].cards[0] + 64 * seated[iSeat].cards[1] + 4096 * iSeat);

  /** Record the user's hand for the high scores */
  if (iSeat == mySeat)
   owner.updateHighscores(seated[mySeat].handValue, orderCards());
 }

 /** Method to update the amount of money a player has when they bet money */
 void updateMoney(int iSeat, int iAmount, int iDead)
 {
  /** Subtract the bet amount or go all in if the player can't cover it */
  if ((seated[iSeat].cash) < (iAmount + iDead - bets[iSeat]))
  {
   // The player can't cover the cost, which is iAmount + iDead - bets[iSeat], with iAmount the new
   // total bet rather than an increment: calling 10 with 5 already in costs 5. Everything goes in,
   // dead part first. Dead money reaches the pot but never bets or betLevel.
   seated[iSeat].result = seated[iSeat].result - seated[iSeat].cash;

   /** Pay the dead part first */
   if (seated[iSeat].cash >= iDead)
   {
    seated[iSeat].cash = seated[iSeat].cash - iDead;
    tablePot = tablePot + iDead;
    deadBlinds = deadBlinds + iDead;
    pot = pot + iDead;
   }
   else
   {
    /** All the cash goes to the dead part */
    tablePot = tablePot + seated[iSeat].cash;
    pot = pot + seated[iSeat].cash;
    deadBlinds = deadBlinds + seated[iSeat].cash;
    seated[iSeat].cash = 0;
   }
   if (seated[iSeat].cash > 0)
   {
    /** Wager all the cash that remains */
    betLevel[iSeat] = betLevel[iSeat] + seated[iSeat].cash;
    bets[iSeat] = bets[iSeat] + seated[iSeat].cash;
    pot = pot + seated[iSeat].cash;
   }
   seated[iSeat].cash = 0;
  }
  else
  {
   /** Raise the bet to the specified amount */
   seated[iSeat].cash = seated[iSeat].cash - (iAmount + iDead - bets[iSeat]);
   seated[iSeat].result = seated[iSeat].result - (iAmount + iDead - bets[iSeat]);
   pot = pot + iAmount + iDead - bets[iSeat];
   tablePot = tablePot + iDead;
   betLevel[iSeat] = betLevel[iSeat] + (iAmount - bets[iSeat]);
   bets[iSeat] = iAmount;
   deadBlinds = deadBlinds + iDead;
  }

  /** Adjust overall bet to match highest bet placed or called */
  bet = Math.max(bet, bets[iSeat]);
 }

 /** Share the pot, including side pots, among the best hands */
 public void reportWinners()
 {
  int iSeat, iCard, iBest, iRound, iDraw, iMatch, iWinners, iLeft, iTotal, iIndex;
  int iRank[][] = new int[5][2], iLink[] = new int[5], iWinnings[] = new int[5];
  iRound = 0;
  int iPay = pot, iMaxLink = 0;

  /** Work out how much of the pot each player can win */
  for (iSeat = 0; iSeat < 5; iSeat++)
  {
   // iLink is the most a seat can win: the dead blinds plus no more than its own stake from every
   // seat, itself included. With stakes 20, 50 and 50 and no dead blinds, the short stake can win
   // 60 and the others 120.
   iLink[iSeat] = deadBlinds;
   for (iDraw = 0; iDraw < 5; iDraw++)
   {
    /** A player wins at most their own stake from each other player */
    iLink[iSeat] = iLink[iSeat] + Math.min(betLevel[iSeat], betLevel[iDraw]);
   }

   /** Note the largest stake */
   if (iLink[iSeat] > iMaxLink)
    iMaxLink = iLink[iSeat];
  }

  /** List the hands in order from the player after the dealer */
  iTotal = 0;
  for (iSeat = ((dealer + 4) % 5), iDraw = 0; iDraw < 5; iDraw++)
  {
   if ((status[iSeat] > 3) && (status[iSeat] < 6))
   {
    iRank[iDraw][0] = seated[iSeat].handValue;
   }
   else
   {
    /** Hand value of zero for players who are out of the hand */
    iRank[iDraw][0] = 0;
   }
   iRank[iDraw][1] = iSeat;

   iTotal = iTotal + iRank[iDraw][0];

   iSeat = (iSeat + 4) % 5;
  }

  // If every hand value is zero, nothing is shared out.
  if (iTotal == 0)
   iPay = 0;

  /** Share out the pot, one side pot per pass */
  while ((iPay > 0) && (iRound < 5))
  {
   /** Sort order of hands */
   for (iCard = 0; iCard < 4; iCard++)
   {
    for (iSeat = (iCard + 1); iSeat < 5; iSeat++)
    {
     if (iRank[iCard][0] < iRank[iSeat][0])
     {
      int iHold = iRank[iCard][0];
      iRank[iCard][0] = iRank[iSeat][0];
      iRank[iSeat][0] = iHold;
      iHold = iRank[iCard][1];
      iRank[iCard][1] = iRank[iSeat][1];
      iRank[iSeat][1] = iHold;
     }
    }
   }

   /** See who has the best hand */
   iBest = iRank[0][0];

   /** The share is capped by the smallest stake among the tied best hands */
   iMatch = iPay;
   for (iWinners = 0; (iWinners < 5) && (iRank[iWinners][0] == iBest); iWinners++)
   {
    if (iLink[iRank[iWinners][1]] < iMatch)
     iMatch = iLink[iRank[iWinners][1]];
   }

   /** Split the share equally among the tied hands */
   iLeft = iMatch;
   for (iCard = 0; iCard < iWinners; iCard++)
   {
    iWinnings[iRank[iCard][1]] = iWinnings[iRank[iCard][1]] + (iMatch / iWinners);
    iLeft = iLeft - (iMatch / iWinners);
   }

   /** Award indivisible chips to the first players in order */
   iCard = 0;
   // Chips that won't divide go one each to the top of the sorted list: 25 split three ways gives
   // 8 each, and 1 extra goes to the first.
   while (iLeft > 0)
   {
    iWinnings[iRank[iCard++][1]]++;
    iLeft--;
   }

   /** Take the share off every stake and drop players whose stake is used up */
   for (iCard = 0; iCard < 5; iCard++)
   {
    // Each pass takes the paid share off every limit. In the example above, a win by the short
    // stake takes 60, leaves 60 for the next pass between the other two and drops the short stake
    // out.
    iLink[iRank[iCard][1]] = iLink[iRank[iCard][1]] - iMatch;
    if (iLink[iRank[iCard][1]] <= 0)
     iRank[iCard][0] = 0;
   }

   iPay = iPay - iMatch;
   iRound++;
  }

  /** Pay out the winnings, starting after the dealer */
  iSeat = (dealer + 4) % 5;
  for (iCard = 0; iCard < 5; iCard++)
  {
   // Stage 4 is queued first. All five steps fall due one per frame after the announcement.
   if (iWinnings[iSeat] > 0)
   {
    addEvent(75, 1500, (iSeat << 10) + iWinnings[iSeat]);
    seated[iSeat].cash = seated[iSeat].cash + iWinnings[iSeat];
    for (iIndex = 4; iIndex >= 0; iIndex--)
    {
     addEvent(111, 0, iSeat + iIndex * 8 + 64 * iWinnings[iSeat]);
    }
   }

   iSeat = (iSeat + 4) % 5;
  }

  handFinished();
 }

 /** Give the pot to the only player left in the hand */
 public void defaultWin()
 {
  int iPlayer, iMatch, iIndex, iWinAmount = deadBlinds;

  /** Animate the bets into the pot */
  stackBase = betUnit;
  int iChips = 0, iSeatBit = 8;
  for (int iSeat = 0; iSeat < 5; iSeat++)
  {
   if (bets[iSeat] > 0)
    iChips += iSeatBit;
   iSeatBit = iSeatBit << 1;
  }
  if (iChips > 0)
  {
   for (int iFill = 0; iFill < 6; iFill++)
   {
    addEvent(110, 0, iChips | iFill);
   }
  }

  for (iPlayer = 0; iPlayer < 5; iPlayer++)
  {
   if ((status[iPlayer] > 3) && (status[iPlayer] < 6))
   {
    for (iMatch = 0; iMatch < 5; iMatch++)
    {
     // This sum includes the winner's own stake, each seat capped at the winner's stake as in
     // reportWinners.
     iWinAmount = iWinAmount + Math.min(betLevel[iPlayer], betLevel[iMatch]);
    }

    /** Pay the winner and animate the chips to them */
    seated[iPlayer].cash = seated[iPlayer].cash + iWinAmount;

    addEvent(77, 1000, (iPlayer << 10) + iWinAmount );

    for (iIndex = 4; iIndex >= 0; iIndex--)
    {
     addEvent(111, 0, iPlayer + iIndex * 8 + 64 * iWinAmount);
    }

    /** Record the user's hand for the high scores once the flop is out */
    if ((round > 2) && (iPlayer == mySeat))
    {
     seated[iPlayer].handValue = Player.computeHand(seated[iPlayer].cards, communityCards, round);
     owner.updateHighscores(seated[mySeat].handValue, orderCards());
    }
    // Setting iPlayer to 5 ends the loop once the first seat still holding cards has been paid.
    iPlayer = 5;
   }
  }

  round = 7;
  handFinished();
 }

 /** Method to tidy up the end of a hand */
 public void handFinished()
 {
  int iPlayer;

  for (iPlayer = 0; iPlayer < 5; iPlayer++)
  {
   /** Sit out all-in players who have lost everything, and the user if they asked to */
   if (((status[iPlayer] == 5) && (seated[iPlayer].cash == 0)) || (iPlayer == mySeat && (sitOutNext)))
   {
    // status 1 is set now so the next hand won't count this seat. Event 59 updates the buttons and
    // cash panel later.
    status[iPlayer] = 1;
    addEvent(59, 0, iPlayer);
   }
  }

  /** Finish the hand after a pause */
  addEvent(76, 3000, 0);
 }

 /** Pick the five cards making up the user's hand, in the order given by the hand value */
 private byte[] orderCards()
 {
  byte iHand[] = new byte[5];
  int iAll[] = new int[7];
  int iSuits[] = new int[4];
  int iFlush = 0, iCount, iSort, iPossible, iTemp, iValue;

  /** Original seven cards for which to find the best five, adding the community cards to the user's hole hand */
  for (iCount = 0; iCount < 5; iCount++)
  {
   iAll[iCount] = communityCards[iCount];
  }
  iAll[5] = seated[mySeat].cards[0];
  iAll[6] = seated[mySeat].cards[1];

  /** Order the cards according to their value */
  for (iTemp = 0; iTemp < 6; iTemp++)
  {
   for (iSort = (iTemp + 1); iSort < 7; iSort++)
   {
    // The cards are sorted highest rank first, so the flush case takes the top five of its suit.
    if ((iAll[iTemp] % 13) < (iAll[iSort] % 13))
    {
     /** Swapover value for highest ordering */
     int iShuffle = iAll[iTemp];
     iAll[iTemp] = iAll[iSort];
     iAll[iSort] = iShuffle;
    }
   }
  }

  /** Find the most common suit */
  for (iCount = 0; iCount < 7; iCount++)
  {
   iSuits[iAll[iCount] / 13]++;
  }
  // iSort ends up as the suit with the most cards; on a tie the lower suit is kept.
  for (iCount = 0, iFlush = 0, iSort = 0; iCount < 4; iCount++)
  {
   if (iSuits[iCount] > iFlush)
   {
    iFlush = iSuits[iCount];
    iSort = iCount;
   }
  }

  /** Pick the cards according to the hand type */
  iCount = 0;
  iValue = seated[mySeat].handValue;
  // Hand value layout: bits 20 and up hold the hand type that indexes handTypes, bits 16 to 19 the
  // leading rank, and each lower group of four bits the next rank in order.
  iPossible = iValue >> 16;
  iPossible = iPossible & 15;
  switch(iValue >> 20)
  {
   /** Straight */
   case 4:
    /** Pick the cards downwards from the top of the straight */
    while (iCount < 5)
    {
     for (iTemp = 0; iTemp < 7; iTemp++)
     {
      if (((iAll[iTemp] % 13) == iPossible) && (iCount < 5))
      {
       iHand[iCount++] = (byte)iAll[iTemp];
       // Adding 12 mod 13 steps one rank down and wraps rank 0 to 12. These loops repeat until
       // five cards match, so handValue must describe these seven cards or they never end.
       iPossible = (iPossible + 12) % 13;
      }
     }
    }
   break;

   /** Flush or Royal Flush */
   case 5:
   case 9:
    /** Select the highest cards of the flush suit */
    for (iTemp = 0; iTemp < 7; iTemp++)
    {
     if (((iAll[iTemp] / 13) == iSort) && (iCount < 5))
     {
      iHand[iCount++] = (byte)iAll[iTemp];
     }
    }
   break;

   /** Straight flush */
   case 8:
    /** Pick the cards of the flush suit downwards from the top of the straight */
    while (iCount < 5)
    {
     for (iTemp = 0; iTemp < 7; iTemp++)
     {
      if (((iAll[iTemp] / 13) == iSort) && ((iAll[iTemp] % 13) == iPossible) && (iCount < 5))
      {
       iHand[iCount++] = (byte)iAll[iTemp];
       iPossible = (iPossible + 12) % 13;
      }
     }
    }
   break;

   default:
    /** Pick cards in the order of the ranks packed into the hand value */
    int iShift = 12;
    while (iCount < 5)
    {
     for (iTemp = 0; iTemp < 7; iTemp++)
     {
      if (((iAll[iTemp] % 13) == iPossible) && (iCount < 5))
      {
       iHand[iCount++] = (byte)iAll[iTemp];
       iPossible = (iValue >> iShift) & 15;
       iShift -= 4;
      }
     }
    }
   break;
  }

  return iHand;
 }

 /** Copy the back buffer to the screen */
 public void paint(Graphics graphics)
 {
  graphics.drawImage(background, 0, 0, corner);
 }
}
