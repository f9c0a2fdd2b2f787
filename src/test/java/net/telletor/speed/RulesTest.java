/*
 * Checks game rules on objects built directly, with no Device or game loop: the neighbour test on
 * card ids, SpawnScheduler's countdown and choice of card, CardSprite's slide states, and
 * SpriteAnimation's frame placement. Private fields are read through ReflectionHelpers.
 */
package net.telletor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The rules that play rests on: neighbours, the CPU's delays, the hand cards, the overlays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void neighboursWrapFromKingToAceAndTheEmptyPileTakesAnyCard() {
        // Each true pair is 1 or 12 apart once both ids are taken modulo 13 (12 and 0, 0 and 12, 5
        // and 6), while 5 and 7 are 2 apart and 5 and 18 are both 5; the pairs with 52 and 53
        // follow a rule of their own, with 53 taking 40 and no pair with 52 passing.
        assertTrue(CardGameScreen.isNeighbour(12, 13));
        assertTrue(CardGameScreen.isNeighbour(13, 25));
        assertTrue(CardGameScreen.isNeighbour(5, 19));
        assertFalse(CardGameScreen.isNeighbour(5, 7));
        assertFalse(CardGameScreen.isNeighbour(5, 18));
        assertTrue(CardGameScreen.isNeighbour(53, 40));
        assertFalse(CardGameScreen.isNeighbour(53, 52));
        assertFalse(CardGameScreen.isNeighbour(6, 52));
    }

    private static int countdown(SpawnScheduler cpu) {
        return ReflectionHelpers.getField(cpu, "countdown");
    }

    @Test
    public void theCpuWaitsItsLevelsDelayThenPlaysOnlyTheFirstCardThatFits() {
        Card[] piles = { new Card(0, 0), new Card(0, 0) };
        piles[0].cardId = 0;
        piles[1].cardId = 31;
        CardSprite[] hand = new CardSprite[4];
        HitZone[] zones = new HitZone[4];
        // Piles 0 and 31 with hand 7, 1, 30, 52: both 1 (next to 0) and 30 (next to 31) fit, so
        // zone 1 alone being hit shows the first fitting card is chosen.
        int[] cards = { 7, 1, 30, 52 };
        for (int i = 0; i < 4; i++) {
            hand[i] = new CardSprite(0, 0);
            hand[i].cardIndex = cards[i];
            zones[i] = new HitZone();
        }
        SpawnScheduler slow = new SpawnScheduler(0, piles, hand, zones);
        // Level 0 gives a countdown of 50 to 100 ticks; level 150 gives 1 or 2.
        int delay = countdown(slow);
        assertTrue(50 <= delay && delay <= 100);
        // No hit for delay+1 ticks and a hit on the next: with a countdown of 60, ticks 1 to 61
        // are quiet and tick 62 lays card 1.
        for (int tick = 0; tick < delay + 1; tick++) {
            slow.tick();
            assertFalse(zones[1].rightHit);
        }
        slow.tick();
        assertTrue(zones[1].rightHit);
        assertFalse(zones[2].rightHit);

        int fast = countdown(new SpawnScheduler(150, piles, hand, zones));
        assertTrue(1 <= fast && fast <= 2);

        zones[1].rightHit = false;
        hand[1].cardIndex = 7;
        hand[2].cardIndex = 7;
        // With hand ids 7, 7, 7, 52 nothing fits either pile, so after 20 ticks the state is still
        // 0 and no zone is hit.
        SpawnScheduler blocked = new SpawnScheduler(99, piles, hand, zones);
        for (int tick = 0; tick < 20; tick++) {
            blocked.tick();
        }
        assertEquals(0, (int) ReflectionHelpers.getField(blocked, "state"));
        assertFalse(zones[0].rightHit || zones[1].rightHit || zones[2].rightHit);
    }

    @Test
    public void aHandCardSlidesToItsPileWaitsThereAndSlidesHome() {
        CardSprite card = new CardSprite(24, 684);
        // slideTo keeps state 3 through seven updates and gives state 2 on the eighth, at x 284
        // with lastSlide 1; returnToHome gives state 1, and eight updates bring state 0 at y 684.
        card.slideTo(1, 284, 352);
        assertEquals(3, card.state);
        for (int i = 0; i < 7; i++) {
            card.update();
        }
        assertEquals(3, card.state);
        card.update();
        assertEquals(2, card.state);
        assertEquals(1, card.lastSlide);
        assertEquals(284, (int) ReflectionHelpers.getField(card, "x"));
        card.returnToHome();
        assertEquals(1, card.state);
        for (int i = 0; i < 8; i++) {
            card.update();
        }
        assertEquals(0, card.state);
        assertEquals(684, (int) ReflectionHelpers.getField(card, "y"));
        // snapBack gives state 1 after one update, and reset returns state 0 and the x the sprite
        // was built with, 24.
        card.snapBack(504, 684);
        card.update();
        assertEquals(1, card.state);
        card.reset();
        assertEquals(0, card.state);
        assertEquals(24, (int) ReflectionHelpers.getField(card, "x"));
    }

    @Test
    public void overlaysSitAtTheirCentresAndTheRedealtCardsGlideApart() {
        // On a 480x854 overlay, configure(3, 1, 0) centres frame 0 at (240, 427+150), unflipped,
        // with frame 1 flipped.
        SpriteAnimation overlay = new SpriteAnimation(480, 854);
        overlay.configure(3, 1, 0);
        Frame[] frames = ReflectionHelpers.getField(overlay, "frames");
        assertEquals(240, frames[0].centerX);
        assertEquals(427 + 150, frames[0].centerY);
        assertFalse(frames[0].flipped);
        assertTrue(frames[1].flipped);

        // configure(2, 27, 40) puts frame 0 at x 240-38-51 = 151 with source (102, 300); after ten
        // updates frame 0 has moved 20 pixels to 171 and frame 1 sits at 240+44+51-20 = 315.
        overlay.configure(2, 27, 40);
        frames = ReflectionHelpers.getField(overlay, "frames");
        assertEquals(240 - 38 - 51, frames[0].centerX);
        assertEquals(427, frames[0].centerY);
        assertEquals(102, frames[0].srcX);
        assertEquals(300, frames[0].srcY);
        for (int i = 0; i < 10; i++) {
            overlay.update();
        }
        assertEquals(240 - 38 - 51 + 20, frames[0].centerX);
        assertEquals(240 + 44 + 51 - 20, frames[1].centerX);
        assertEquals(427, frames[1].centerY);
    }
}
