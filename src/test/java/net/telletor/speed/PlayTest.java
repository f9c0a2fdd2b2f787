/*
 * Plays whole games through Device and checks them by reading stage fields through reflection:
 * phases, tallies, save data, sounds played on the pool, and the ad banner's visibility and
 * vertical gravity. Each test builds its own Device and the @After method closes it, so one test's
 * game thread is ended before the next starts. Games are driven by Device.play or shortened by
 * writing stage fields directly (remaining counts, hand and pile ids, busy). The tests wait for
 * phase 4 before laying cards and for phase 7 to end a game.
 */
package net.telletor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Two players, the CPU, the back key, interruptions and sound, saved progress, the ad banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class PlayTest {
    private Device device;

    @After
    public void close() throws Exception {
        // Null when a test fails before building its Device.
        if (device != null) {
            device.close();
        }
    }

    private int phase() {
        return device.get("phase");
    }

    /**
     * True only while the banner is visible and the layout's vertical gravity equals the given
     * value; horizontal gravity bits are masked out.
     */
    private boolean adShownAt(int gravity) {
        View ad = ReflectionHelpers.getField(device.main, "adView");
        LinearLayout layout = ReflectionHelpers.getField(device.main, "adLayout");
        return ad.getVisibility() == View.VISIBLE && (layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == gravity;
    }

    private boolean played(int sound) {
        // The pool is a static of GameView; Robolectric's shadow records each resource id played
        // on it, so this stays true once the sound has played.
        SoundPool pool = ReflectionHelpers.getStaticField(GameView.class, "soundPool");
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    /** Side A lays its hand with its draw pile emptied, to a result. */
    private void winShortGame(String sides) {
        // Waiting for phase 4 first keeps the write from landing before play begins; with
        // remainingA at 0 side A has only its hand left, so laying it out ends the game fast.
        device.waitFor(() -> phase() == 4);
        ReflectionHelpers.setField(device.stage(), "remainingA", 0);
        device.play(sides, () -> phase() == 7);
        // Taps on the result screen are made only once the panel's offset has reached 0.
        device.waitFor(() -> ((BottomBar) device.get("resultPanel")).offset == 0);
    }

    @Test
    public void twoPlayersPlayToAResultAndNextKeepsTheTallies() throws Exception {
        device = new Device();
        // At the menu the banner sits at the bottom; the waits below check it is gone while
        // playing and back at the top at the result.
        device.waitFor(() -> adShownAt(Gravity.BOTTOM));
        device.tap(240, 522);
        device.waitFor(() -> phase() == 4);
        // The tap at (240, 522) leads to gameMode 1.
        assertEquals(1, (int) device.get("gameMode"));
        device.waitFor(() -> !adShownAt(Gravity.BOTTOM));
        // "ab" lets side b lay whenever a cannot, so the table does not stall with only a's moves
        // tried.
        winShortGame("ab");
        assertEquals(1, (int) device.get("winCount"));
        assertEquals(0, (int) device.get("lastResult"));
        device.waitFor(() -> adShownAt(Gravity.TOP));
        // All five sounds must have played at some point during the game.
        assertTrue(played(R.raw.se_01) && played(R.raw.se_02) && played(R.raw.se_00) && played(R.raw.se_08) && played(R.raw.se_04));
        device.tap(132, 806);
        device.waitFor(() -> phase() < 7);
        // After the tap at (132, 806) phase drops below 7 and winCount is still 1, so the tally
        // carries into the next game, while the saved totalWins stays 0 for this mode.
        assertEquals(1, (int) device.get("winCount"));
        assertEquals(0, GameView.saveData.totalWins);
    }

    @Test
    public void cpuLevelDialogThenAWinRaisesTheSavedLevelAndWins() throws Exception {
        device = new Device();
        device.tap(240, 597);
        device.waitDialog();
        // A progress of 30 reads as Level 31, one more than the bar; the negative button cancels,
        // leaving level at 0 and the stage no longer busy.
        device.stage().levelBar.setProgress(30);
        assertEquals("Level 31", device.stage().levelLabel.getText().toString());
        device.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, device.stage().level);
        assertFalse(device.stage().busy);

        device.tap(240, 597);
        device.waitDialog();
        device.stage().levelBar.setProgress(49);
        device.click(AlertDialog.BUTTON_POSITIVE);
        // Confirming stores the bar's 49 as the saved level at once, before any game is played.
        assertEquals(49, GameView.saveData.level);
        device.waitFor(() -> phase() == 4);
        // the CPU lays cards by itself
        device.play("lose", () -> (int) device.get("remainingB") < 22);
        winShortGame("a");
        assertEquals(0, (int) device.get("lastResult"));
        // The win raises the saved level from 49 to 50 and counts one total win.
        assertEquals(50, GameView.saveData.level);
        assertEquals(1, GameView.saveData.totalWins);

        // The new Device replaces saveData with a fresh CodecState, so the 50 read back below came
        // from the files the app wrote.
        device.close();
        device = new Device();
        assertEquals(50, device.stage().level);
        assertEquals(1, GameView.saveData.totalWins);
    }

    @Test
    public void aLossBelowTheLimitEndsTheRunAndBackAsksBackToTitle() throws Exception {
        device = new Device();
        // No wins are saved yet and the limit is 5, so the coming loss ends the run below it.
        GameView.saveData.winLimit = 5;
        device.tap(240, 597);
        device.waitDialog();
        device.stage().levelBar.setProgress(99);
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> phase() == 4);
        // Back during play opens a dialog; declining it keeps scene 2 and clears busy.
        device.back();
        device.click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(device.stage().busy);
        assertEquals(2, device.scene());

        // With side B's draw pile emptied and side a laying only when B cannot, B finishes first
        // and lastResult is 1.
        ReflectionHelpers.setField(device.stage(), "remainingB", 0);
        device.play("lose", () -> phase() == 7);
        assertEquals(1, (int) device.get("lastResult"));
        device.waitFor(() -> ((BottomBar) device.get("resultPanel")).offset == 0);
        assertTrue(played(R.raw.se_05) && played(R.raw.se_03));
        // The tap at (240, 400) and then confirming the dialog return to scene 1 with the banner
        // back at the bottom.
        device.tap(240, 400);
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> device.scene() == 1 && adShownAt(Gravity.BOTTOM));

        // Back on the title asks again; confirming finishes the activity.
        device.back();
        device.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(device.main.isFinishing());
    }

    @Test
    public void pauseDimsUntilATapAndACallOrResumeResetsTheZones() throws Exception {
        device = new Device();
        // Pausing sets the static paused flag; resuming sets transitioning, which stays set until
        // a tap clears it.
        device.controller.pause();
        assertTrue((boolean) ReflectionHelpers.getStaticField(GameView.class, "paused"));
        device.controller.resume();
        assertTrue((boolean) ReflectionHelpers.getStaticField(GameView.class, "transitioning"));
        device.tap(240, 300);
        device.waitFor(() -> !(boolean) ReflectionHelpers.getStaticField(GameView.class, "transitioning"));

        HitZone[] buttons = device.get("menuButtons");
        // A finger held on (240, 522) with no ACTION_UP keeps menu button 0 at stage 0; the
        // ringing call alone must bring it back to stage 1.
        device.touch(MotionEvent.ACTION_DOWN, 240, 522);
        device.waitFor(() -> buttons[0].stage == 0);
        shadowOf((TelephonyManager) device.main.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
        device.waitFor(() -> buttons[0].stage == 1);

        // A headset-plug broadcast with state 1 sets GameView.headsetPlugged once the main looper
        // delivers it.
        device.main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        device.idle();
        assertTrue(GameView.headsetPlugged);
    }

    @Test
    public void aBlockedTableIsRedealtAndBothSidesEmptyAtOnceIsTheFirstSidesWin() throws Exception {
        device = new Device();
        device.tap(240, 522);
        device.waitFor(() -> phase() == 4);
        CardGameScreen screen = device.stage();
        CardSprite[] cardsA = device.get("cardsA");
        CardSprite[] cardsB = device.get("cardsB");
        Card[] piles = device.get("pileMarkers");
        // busy is set, and 100 ms pass, before piles and hands are rewritten; clearing busy
        // afterwards lets the stage check the new table.
        screen.busy = true;
        device.sleep(100);
        // Piles 0 and 13 are both 0 modulo 13, and hand ids 5+13i and 7+13i are 5 and 7 modulo 13,
        // never 1 or 12 apart from the piles; so no card fits, phase goes from 4 to 5, pile 0
        // becomes 52 and se_07 plays.
        piles[0].cardId = 0;
        piles[1].cardId = 13;
        for (int i = 0; i < 4; i++) {
            cardsA[i].cardIndex = 5 + 13 * i;
            cardsB[i].cardIndex = 7 + 13 * i;
        }
        screen.busy = false;
        device.waitFor(() -> phase() != 4);
        assertEquals(5, phase());
        assertEquals(52, piles[0].cardId);
        assertTrue(played(R.raw.se_07));
        device.waitFor(() -> phase() == 4);

        screen.busy = true;
        device.sleep(100);
        // Both draw piles at 0 and every hand id set to 52 empty both sides in one check; the
        // result counts for side A, with lastResult 0 and winCount 1.
        ReflectionHelpers.setField(screen, "remainingA", 0);
        ReflectionHelpers.setField(screen, "remainingB", 0);
        for (int i = 0; i < 4; i++) {
            cardsA[i].cardIndex = 52;
            cardsB[i].cardIndex = 52;
        }
        screen.busy = false;
        device.waitFor(() -> phase() == 6);
        assertEquals(0, (int) device.get("lastResult"));
        assertEquals(1, (int) device.get("winCount"));
    }
}
