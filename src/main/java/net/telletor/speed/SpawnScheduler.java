/*
 * Simulates presses on hand-card buttons. On each tick it checks whether any of the four hand
 * cards neighbours the card of either pile. While one does, it counts down a random number of
 * ticks that depends on the level, then sets rightHit on that card's HitZone. tick must be called
 * once per step, and the constructor starts in the counting state with a countdown already drawn.
 */
package net.telletor.speed;

public final class SpawnScheduler {

    private int state;
    private int level;
    private int countdown;

    private Card[] piles;
    private CardSprite[] hand;
    private HitZone[] buttons;

    SpawnScheduler(int level, Card[] piles, CardSprite[] hand, HitZone[] buttons) {
        this.piles = piles;
        this.hand = hand;
        this.buttons = buttons;

        state = 1;
        // Levels above 99 are capped so that the index stays within the 100 rows of delays.
        if (level > 99) { level = 99; }
        this.level = level;

        // Draws base plus 0 to spread inclusive, because nextInt excludes its bound: level 0 gives
        // 50 + 0..50, so 50 to 100 ticks, and level 99 gives 1 to 2.
        countdown = delays[level][0] + CardGameScreen.random.nextInt(delays[level][1] + 1);
        return;
    }

    /**
     * States: 0 waits for a hand card next to either pile, 1 counts down while one stays there, 2
     * flags its button, 3 cools down. States 1 and 2 fall back to 0 when no hand card neighbours a
     * pile.
     */
    final void tick() {
        switch (state) {
            case 0:
                for (int i=0; i<4; i++) {
                    if (CardGameScreen.isNeighbour(piles[0].cardId, hand[i].cardIndex)||
                        CardGameScreen.isNeighbour(piles[1].cardId, hand[i].cardIndex)) {
                        // The loop does not break, so each neighbouring card redraws the countdown
                        // and the last draw stands.
                        countdown = delays[level][0] + CardGameScreen.random.nextInt(delays[level][1] + 1);
                        state = 1;
                    }
                }
                break;
            case 1:
                for (int i=0; i<4; i++) {
                    if (CardGameScreen.isNeighbour(piles[0].cardId, hand[i].cardIndex)||
                        CardGameScreen.isNeighbour(piles[1].cardId, hand[i].cardIndex)) {
                        countdown--;
                        // State 2 begins only once countdown falls below zero, so a countdown of
                        // 50 takes 51 ticks.
                        if (countdown < 0) {
                            state = 2;
                        }
                        break;
                    }
                    else
                        if (i == 3) state = 0;
                }
                break;
            case 2:
                for (int i=0; i<4; i++) {
                    if (CardGameScreen.isNeighbour(piles[0].cardId, hand[i].cardIndex)||
                        CardGameScreen.isNeighbour(piles[1].cardId, hand[i].cardIndex)) {
                        // Only the first neighbouring hand card's button is flagged, because the
                        // loop breaks here.
                        buttons[i].rightHit = true;
                        // A value of five makes state 3 last six ticks: 4, 3, 2, 1, 0, then -1
                        // returns to state 0.
                        countdown = 5;
                        state = 3;
                        break;
                    }
                    else
                        if (i == 3) state = 0;
                }
                break;
            case 3:
                countdown--;
                if (countdown < 0) state = 0;
                break;
        }
    }

    /**
     * Rows are indexed by level 0 to 99, and each holds a base tick count and a random spread,
     * both shrinking as the level grows.
     */
    private static int[][] delays = {
            {50,50},{50,40},{40,50},{40,40},{30,50},{30,40},{30,30},{30,20},{30,10},{30,5},
            {25,50},{25,45},{25,40},{25,35},{25,30},{25,25},{25,20},{25,15},{25,10},{25,5},
            {20,50},{20,45},{20,40},{20,35},{20,30},{20,25},{20,20},{20,15},{20,10},{20,5},
            {15,50},{15,45},{15,40},{15,35},{15,30},{15,25},{15,20},{15,15},{15,10},{15,5},
            {10,50},{10,45},{10,40},{10,35},{10,30},{10,25},{10,20},{10,15},{10,10},{10,5},
            {5,5},{5,5},{5,4},{5,4},{5,3},{5,3},{5,2},{5,2},{5,1},{5,1},
            {4,5},{4,5},{4,4},{4,4},{4,3},{4,3},{4,2},{4,2},{4,1},{4,1},
            {3,5},{3,5},{3,4},{3,4},{3,3},{3,3},{3,2},{3,2},{3,1},{3,1},
            {2,5},{2,5},{2,4},{2,4},{2,3},{2,3},{2,2},{2,2},{2,1},{2,1},
            {1,5},{1,5},{1,4},{1,4},{1,3},{1,3},{1,2},{1,2},{1,1},{1,1}
    };
}
