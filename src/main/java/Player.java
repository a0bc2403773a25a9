/**
 * Picks a betting code for one seat from its two hole cards and the board. Each card is an int:
 * the value divided by 13 gives the suit and the value modulo 13 gives the rank. Before the flop,
 * makeChoice packs the hole cards into a starting-hand code and looks it up in five static tables
 * in turn. After the flop, the choice rests on computeHand's packed score, whose bits 20 and up
 * hold the hand category, together with the hasTopPair, hasFourFlush and hasOpenStraight tests. A
 * masked random value then sometimes shifts the chosen code.
 */
class Player {
  int seat = -1;
  int cash;
  int result;
  /**
   * Hole card codes in 0 to 51; computeHand treats codes of 52 and above as absent.
   */
  int[] cards = new int[2];
  /**
   * Overwritten with the computeHand score on each post-flop call to makeChoice; untouched before
   * the flop.
   */
  int handValue;

  /* Choose a betting action and return its code: 69, 70, 71, 90 or 91.
    facing: True if facing a bet.
    raiseAllowed: True if reraise is legal.
    random: low bits vary the choice now and then.
    round: 2 before the flop, otherwise the number of board cards dealt.
    flop: the board cards.
  */
  public int makeChoice(boolean facing, boolean raiseAllowed, int random, int round, int position, int roundbets, int roundraises, int[] flop) {
    // 69 is kept when a bet is faced and no rule below picks another code.
    int choice = 69;
    if (round == 2) {
      boolean playAhead = false;
      // Higher rank in bits 4-7, lower rank in bits 0-3, bit 8 set when suited.
      int startingHand = cards[0] % 13 > cards[1] % 13 ? 16 * (cards[0] % 13) + cards[1] % 13 : 16 * (cards[1] % 13) + cards[0] % 13;
      if (cards[0] / 13 == cards[1] / 13) {
        startingHand += 256;
      }
      // An entry without bit 8 matches the hand whether suited or not, while an entry with bit 8
      // matches only suited hands, because the hand's bit 8 must be at least the entry's. Setting
      // h to 100 ends the loop at the first match, since every table is shorter than that.
      for (int h = 0; h < reRaiseBeforeFlop.length; h++) {
        if ((startingHand & 255) == (reRaiseBeforeFlop[h] & 255) && (startingHand & 256) >= (reRaiseBeforeFlop[h] & 256)) {
          playAhead = true;
          h = 100;
        }
      }
      if (playAhead) {
        if (facing)
        {
          if (raiseAllowed) {
            choice = 91;
          } else
          {
            choice = 71;
          }
        } else
        {
          choice = 90;
        }
      }
      // Each later tier runs only while no earlier table matched, so a hand takes its code from
      // the first table that holds it.
      if (!playAhead) {
        for (int h = 0; h < raiseBeforeFlop.length; h++) {
          if ((startingHand & 255) == (raiseBeforeFlop[h] & 255) && (startingHand & 256) >= (raiseBeforeFlop[h] & 256)) {
            playAhead = true;
            h = 100;
          }
        }
        if (playAhead) {
          if (facing)
          {
            if (roundraises < 2) {
              choice = 91;
            } else
            {
              choice = 71;
            }
          } else
          {
            choice = 90;
          }
        }
      }
      if (!playAhead) {
        for (int h = 0; h < raiseOnButton.length; h++) {
          if ((startingHand & 255) == (raiseOnButton[h] & 255) && (startingHand & 256) >= (raiseOnButton[h] & 256)) {
            playAhead = true;
            h = 100;
          }
        }
        if (playAhead) {
          if (facing)
          {
            if (position == 1) {
              if (raiseAllowed) {
                choice = 91;
              } else {
                choice = 71;
              }
            } else if (roundraises < 3) {
              choice = 71;
            } else
            {
              choice = 69;
            }
          } else
          {
            choice = 70;
          }
        }
      }
      if (!playAhead) {
        for (int h = 0; h < callOneBetOnly.length; h++) {
          if ((startingHand & 255) == (callOneBetOnly[h] & 255) && (startingHand & 256) >= (callOneBetOnly[h] & 256)) {
            playAhead = true;
            h = 100;
          }
        }
        if (playAhead) {
          if (facing)
          {
            if (roundraises < 2) {
              choice = 71;
            } else
            {
              choice = 69;
            }
          } else
          {
            choice = 70;
          }
        }
      }
      if (!playAhead) {
        for (int h = 0; h < callOneBetOnButton.length; h++) {
          if ((startingHand & 255) == (callOneBetOnButton[h] & 255) && (startingHand & 256) >= (callOneBetOnButton[h] & 256)) {
            playAhead = true;
            h = 100;
          }
        }
        if (playAhead) {
          if (facing)
          {
            if (((position == 1) || (position == 2)) && (roundraises < 2)) {
              choice = 71;
            } else if ((position == 3) && (roundraises < 3)) {
              choice = 71;
            } else
            {
              choice = 69;
            }
          } else
          {
            choice = 70;
          }
        }
      }
      // A hand found in no table gets 70 when not facing a bet; when facing one it keeps 69.
      if ((!playAhead) && (!facing)) {
        choice = 70;
      }
      // This runs after every tier. Whenever a bet is faced and roundbets is above zero, the code
      // becomes 71, except at position 3 with exactly one bet. It can therefore replace a 91 or 69
      // picked above.
      if (facing) {
        if ((roundbets > 0) && (position != 3 || roundbets > 1)) {
          choice = 71;
        }
      }
    } else
    {
      // flop must hold at least five entries here, since computeHand reads flop[0] to flop[4]
      // whatever the round.
      handValue = computeHand(cards, flop, round);
      if ((handValue >> 20 >= 2) || (hasTopPair(cards, flop, round)))
      {
        if (facing)
        {
          // && binds tighter than ||, so 71 results when raising is barred, or when two raises are
          // in and the hand is only top pair. A category of 2 or more otherwise raises with 91.
          if ((roundraises >= 2) && (handValue >> 20 < 2) || !raiseAllowed) {
            choice = 71;
          } else {
            choice = 91;
          }
        } else
        {
          choice = 90;
        }
      } else if (handValue >> 20 == 1)
      {
        if (facing) {
          if (roundraises < 2) {
            choice = 71;
          } else
          {
            choice = 69;
          }
        } else
        {
          choice = 70;
        }
      } else if ((round < 5) && (hasFourFlush(cards, flop, round) || hasOpenStraight(cards, flop, round)))
      {
        if (facing) {
          if (roundraises < 2) {
            choice = 71;
          } else
          {
            choice = 69;
          }
        } else
        {
          choice = 70;
        }
      } else if (!facing) {
        choice = 70;
      } else {
        choice = 69;
      }
    }
    // Now and then play the hand differently than usual.
    if ((random & 1023) < 300) {
      if (choice == 91) {
        choice = 71;
      } else if (choice == 71) {
        if ((random & 1) != 0 || (!raiseAllowed)) {
          choice = 69;
        } else {
          choice = 91;
        }
      } else if ((choice == 69) && (facing)) {
        choice = 71;
      }
    }
    return choice;
  }

  /**
   * Starting-hand codes in the layout built in makeChoice; bit 8 demands a suited hand.
   */
  static int[] reRaiseBeforeFlop = {0xCC, 0xBB, 0xAA, 0x99};
  static int[] raiseBeforeFlop  = {0x88, 0x1CA, 0x1C9, 0x1BA, 0xCB, 0x77, 0x198, 0x1A9, 0x1B9, 0x1C8, 0xCA};
  static int[] raiseOnButton = {0x187, 0xBA, 0x66, 0x1A8, 0x176, 0x197, 0xC9, 0x1B8};
  static int[] callOneBetOnly = {0x55, 0x165, 0x1A7, 0x186, 0xB9, 0xA9, 0x98, 0x154, 0x175, 0x1C7, 0x1C6, 0x1C5, 0x1C4, 0x1C3, 0x1C2, 0x1C1, 0x1C0, 0x143, 0x00, 0x44, 0xC8, 0x33, 0x164, 0xB8, 0xA8, 0x132, 0x1B7, 0x196, 0x153, 0x22, 0x97, 0x121, 0x87, 0x11, 0x76, 0x142, 0x00, 0x1B6, 0x1B5, 0x1B4, 0x1B3, 0x1B2, 0x1B1, 0x1B0, 0x185, 0x1A6};
  static int[] callOneBetOnButton = {0x65, 0x131, 0xC7, 0xA7, 0x54, 0x110, 0x174, 0x163, 0x96, 0x195, 0x43, 0x32, 0x152, 0xB7, 0x86};

  /**
   * True when the hole cards and the first round board cards hold four ranks stepping down by one.
   * The ranks are sorted high to low, then each window of four neighbours is checked. A repeated
   * rank inside the run breaks it, and rank 0 is not linked to rank 12. For example, ranks
   * 9,8,8,7,6 give false.
   */
  static boolean hasOpenStraight(int[] cards, int[] flop, int round) {
    boolean rc = false;
    int[] nums = new int[7];
    nums[0] = (cards[0] % 13);
    nums[1] = (cards[1] % 13);
    for (int i = 0; i < round; i++) {
      nums[(i + 2)] = (flop[i] % 13);
    }
    for (int i = 0; i < round + 1; i++) {
      for (int j = i + 1; j < round + 2; j++) {
        if (nums[i] < nums[j]) {
          int t = nums[i]; nums[i] = nums[j]; nums[j] = t;
        }
      }
    }
    // round+2 ranks leave room for round-1 windows of four.
    for (int i = 0; i < round - 1; i++) {
      int s = 0;
      for (int j = i; j < i + 3; j++) {
        if (nums[j] == nums[(j + 1)] + 1) {
          s++;
        }
      }
      rc = (rc) || (s == 3);
    }
    return rc;
  }

  /**
   * True only when some suit has exactly four cards, so five of a suit gives false.
   */
  static boolean hasFourFlush(int[] cards, int[] flop, int round) {
    int[] suits = new int[4];
    suits[(cards[0] / 13)] += 1;
    suits[(cards[1] / 13)] += 1;
    for (int i = 0; i < round; i++) {
      suits[(flop[i] / 13)] += 1;
    }
    if ((suits[0] == 4) || (suits[1] == 4) || (suits[2] == 4) || (suits[3] == 4)) {
      return true;
    }
    return false;
  }

  /**
   * True when the two highest sorted ranks are equal and a hole card has that rank. For example,
   * hole ranks 12 and 5 with board 12,7,3 sort to 12,12,7,5,3 and give true, while a board pair of
   * 12 with hole ranks 9 and 5 gives false.
   */
  static boolean hasTopPair(int[] cards, int[] flop, int round) {
    int topNumb = 0;
    boolean rc = false;
    int[] nums = new int[7];
    nums[0] = (cards[0] % 13);
    nums[1] = (cards[1] % 13);
    for (int i = 0; i < round; i++) {
      nums[(i + 2)] = (flop[i] % 13);
    }
    for (int i = 0; i < round + 1; i++) {
      for (int j = i + 1; j < round + 2; j++) {
        if (nums[i] < nums[j]) {
          int t = nums[i]; nums[i] = nums[j]; nums[j] = t;
        }
      }
    }
    if (nums[0] == nums[1]) {
      topNumb = nums[0];
      rc = true;
    }
    if ((rc == false) || ((cards[0] % 13 != topNumb) && (cards[1] % 13 != topNumb)))
    {
      rc = false;
    }
    return rc;
  }

  /**
   * Scores the best hand as an int, with the category at bit 20: 0 high card, 1 pair, 2 two pair,
   * 3 trips, 4 straight, 5 flush, 6 full house, 7 quads, 8 straight flush, and 9 when it tops at
   * rank 12. Ranks fill 4-bit fields from bit 16 down.
   */
  static int computeHand(int[] cards, int[] flop, int round)
  {
    int[] sevenCards = new int[7];
    int[] numberCount = new int[13];
    int[] acc = new int[5];
    int[] suitsCount = new int[5];
    int[] consecHi = new int[13];
    for (int i = 0; i < 5; i++) {
      sevenCards[i] = flop[i];
    }
    // Board cards not yet dealt get values outside the deck.
    for (int i = round; i < 5; i++) {
      // For round 3 the placeholders are 57 and 58. They divide to suit 4, hence the fifth slot in
      // suitsCount, and the below-52 checks skip them.
      sevenCards[i] = (54 + i);
    }
    sevenCards[5] = cards[0];
    sevenCards[6] = cards[1];
    boolean flush = false;
    for (int i = 0; i < 13; i++) {
      numberCount[i] = 0;
    }
    for (int i = 0; i < 5; i++) {
      acc[i] = 0;
    }
    for (int i = 0; i < 4; i++) {
      suitsCount[i] = 0;
    }
    for (int i = 0; i < 7; i++) {
      suitsCount[(sevenCards[i] / 13)] += 1;
    }
    if ((suitsCount[0] > 4) || (suitsCount[1] > 4) || (suitsCount[2] > 4) || (suitsCount[3] > 4)) {
      flush = true;
    }
    if (!flush) {
      for (int i = 0; i < 7; i++) {
        if (sevenCards[i] < 52) {
          numberCount[(sevenCards[i] % 13)] += 1;
        }
      }
      for (int i = 0; i < 13; i++) {
        // acc[k] counts the ranks seen exactly k times.
        acc[numberCount[i]] += 1;
      }
      if (acc[4] > 0) {
        int high = 0;
        for (high = 0; (high < 13) && (numberCount[high] < 4); high++) {}
        // 0x11110 copies the quad rank into bits 16, 12, 8 and 4, and the highest other rank fills
        // bits 0 to 3. For example, four 9s with a 12 give 0x79999C.
        int score = 0x700000 + high * 0x11110;
        numberCount[high] = 0;
        for (high = 12; (high >= 0) && (numberCount[high] == 0); high--) {}
        return score + high;
      }
      int hi = 0;
      int str = 0;
      for (int i = 0; i < 13; i++) {
        // consecHi[i] counts links in the run of present ranks ending at i, and (i+12)%13 links
        // rank 0 to rank 12. For example, ranks 12,0,1,2,3 give 4 at rank 3 and score 0x430000.
        if ((numberCount[i] > 0) && (numberCount[((i + 12) % 13)] > 0)) {
          hi++;
        } else
        {
          hi = 0;
        }
        consecHi[i] = hi;
        if (hi > str) {
          str = hi;
        }
      }
      // Seven cards cannot hold a straight together with quads or a full house, so testing it
      // before trips loses nothing.
      if (str > 3) {
        int high = 0;
        for (high = 12; (high >= 0) && (consecHi[high] < 4); high--) {}
        return 0x400000 + (high << 16);
      }
      if (acc[3] > 0) {
        int trip = 0;
        for (trip = 12; (trip >= 0) && (numberCount[trip] < 3); trip--) {}
        // Another rank seen twice adds a further 0x300000, making category 6, and sets rem to -4,
        // so no kicker follows. For example, trips 7 with pair 4 give 0x677744.
        int score = 0x300000 + trip * 0x11100;
        int rem = 4;
        numberCount[trip] = 0;
        for (int i = 12; (i >= 0) && (rem >= 0); i--) {
          if (numberCount[i] > 1) {
            score += 0x300000 + i * 0x11;
            rem -= 8;
            numberCount[i] = 0;
          }
        }
        for (int i = 12; (i >= 0) && (rem >= 0); i--) {
          if (numberCount[i] > 0) {
            score += (i << rem);
            rem -= 4;
          }
        }
        return score;
      }
      if (acc[2] > 0) {
        int score = 0;
        int rem = 16;
        // Each pair adds 0x100000 and fills two fields. After two pairs rem is 0, so a third pair
        // can only become the kicker. For example, a pair of 10 with kickers 12, 8 and 5 gives
        // 0x1AAC85.
        for (int i = 12; (i >= 0) && (rem > 0); i--) {
          if (numberCount[i] == 2) {
            score += 0x100000 + (i << rem);
            rem -= 4;
            score += (i << rem);
            rem -= 4;
            numberCount[i] = 0;
          }
        }
        for (int i = 12; (i >= 0) && (rem >= 0); i--) {
          if (numberCount[i] > 0) {
            score += (i << rem);
            rem -= 4;
          }
        }
        return score;
      }
      int rem = 16;
      int score = 0;
      for (int i = 12; (i >= 0) && (rem >= 0); i--) {
        if (numberCount[i] > 0) {
          score += (i << rem);
          rem -= 4;
        }
      }
      return score;
    }
    // Only one suit can hold five of seven cards. numberCount is still all zero here, so it marks
    // only that suit's ranks.
    int flSuit = 0;int flSuitCount = 0;
    for (int i = 0; i < 4; i++) {
      if (suitsCount[i] > flSuitCount) {
        flSuitCount = suitsCount[i];
        flSuit = i;
      }
    }
    for (int i = 0; i < 7; i++) {
      if ((sevenCards[i] / 13 == flSuit) && (sevenCards[i] < 52)) {
        numberCount[(sevenCards[i] % 13)] = 1;
      }
    }
    int hi = 0;
    int str = 0;
    for (int i = 0; i < 13; i++) {
      if ((numberCount[i] > 0) && (numberCount[((i + 12) % 13)] > 0)) {
        hi++;
      } else
      {
        hi = 0;
      }
      consecHi[i] = hi;
      if (hi > str) {
        str = hi;
      }
    }
    int score;
    // Quads and full houses cannot occur alongside a seven-card flush, so this path needs no other
    // category.
    if (str > 3) {
      int high = 0;
      for (high = 12; (high >= 0) && (consecHi[high] < 4); high--) {}
      if (high == 12) {
        score = 0x900000;
      } else {
        score = 0x800000 + (high << 16);
      }
    } else {
      score = 0x500000;
      int rem = 16;
      for (int i = 12; (i >= 0) && (rem >= 0); i--) {
        if (numberCount[i] > 0) {
          score += (i << rem);
          rem -= 4;
        }
      }
    }
    return score;
  }
}
