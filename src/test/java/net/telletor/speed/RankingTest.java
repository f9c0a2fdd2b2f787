/*
 * Tests the ranking flow against the server Device starts once per JVM. It covers registering a
 * CPU run's score from the result, opening the world list from the menu, its refetch delay and
 * scrolling, and the retry and give-up dialogs. The server is shared by all tests, so the @After
 * method turns maintenance off after each one, and entries seeded by one test remain for later
 * ones. Player names are written as bytes into the save data's name array before the menu is used.
 */
package net.telletor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Register a run's score, view the world ranking, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class RankingTest {
    private Device device;

    @After
    public void close() throws Exception {
        if (device != null) {
            device.close();
        }
        // The flag lives on the static server, so leaving it on would give every later test server
        // errors.
        Device.ranking.maintenance = false;
    }

    private void saveName(String name) {
        // Only bytes.length bytes are copied; bytes of an earlier, longer name past that length
        // stay in place.
        byte[] bytes = name.getBytes();
        System.arraycopy(bytes, 0, GameView.saveData.name, 0, bytes.length);
    }

    /** The list is up in scene 3. */
    private boolean listShown() {
        // Scene 3 alone is not enough; rankingPhase must also read 3 before the rows are read.
        return device.scene() == 3 && (int) device.get("rankingPhase") == 3;
    }

    private String title() {
        // Waits for a showing dialog and returns its title as a string.
        return shadowOf(device.waitDialog()).getTitle().toString();
    }

    @Test
    public void aCpuRunThatReachesTheLimitRegistersTheScoreAndShowsItsRank() throws Exception {
        device = new Device();
        device.tap(240, 597);
        device.waitDialog();
        device.stage().levelBar.setProgress(99);
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> (int) device.get("phase") == 4);
        // B's draw pile emptied and side a laying only when B cannot, so B wins and the tap at
        // (240, 400) leads into the ranking dialogs.
        ReflectionHelpers.setField(device.stage(), "remainingB", 0);
        device.play("lose", () -> (int) device.get("phase") == 7);
        device.waitFor(() -> ((BottomBar) device.get("resultPanel")).offset == 0);
        device.tap(240, 400);

        RankingManager manager = device.get("rankingTable");
        device.waitDialog();
        // Neutral on the first dialog opens the back-to-title dialog; its negative button returns
        // to the name dialog, where the name is typed and confirmed.
        device.click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(device.main.getString(R.string.back_to_title), title());
        device.click(AlertDialog.BUTTON_NEGATIVE);
        device.waitDialog();
        manager.nameInput.setText("carol");
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> device.scene() == 3);

        RankingView view = device.get("rankingView");
        assertEquals(0, view.mode);
        boolean own = false;
        for (AuthInfo row : view.rows) {
            // The list must hold a row with the typed name, the rank now in RankingManager.rank
            // and score 0.
            own |= row.name.equals("carol") && row.rank.equals(RankingManager.rank) && row.score.equals("0");
        }
        assertTrue(own);
        assertEquals("carol", new String(GameView.saveData.name).trim());
    }

    @Test
    public void theMenuListIsKeptThirtySecondsAndScrollsWithinItsBounds() throws Exception {
        Device.servers();
        // Twenty entries with scores 10 to 29 go straight to the server before the app starts, so
        // the list has at least 20 rows and room to scroll.
        for (int i = 0; i < 20; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(Device.ranking.base() + "ranking/regist").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("name=seed" + i + "&score=" + (10 + i) + "&nation=kr").getBytes());
            assertEquals(200, post.getResponseCode());
        }
        device = new Device();
        saveName("dave");
        GameView.saveData.winLimit = 15;
        device.tap(240, 675);
        device.waitFor(this::listShown);
        RankingView view = device.get("rankingView");
        RankingManager manager = device.get("rankingTable");
        assertEquals(1, view.mode);
        assertTrue(view.rows.length >= 20 && view.maxScroll > 0);
        assertTrue(Integer.parseInt(RankingManager.rank) > 1);

        // Dragging down by 2000 must clamp at 0, a short drag up must leave 0, and a long drag up
        // must clamp at maxScroll.
        device.drag(240, 300, 2000, 6);
        device.waitFor(() -> view.scrollY == 0);
        device.drag(240, 700, -300, 6);
        device.waitFor(() -> view.scrollY > 0);
        device.drag(240, 700, -3000, 6);
        device.waitFor(() -> view.scrollY == view.maxScroll);

        long fetched = manager.lastFetchTime;
        device.back();
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> device.scene() == 1);
        device.tap(240, 675);
        device.waitFor(this::listShown);
        // Reopening the list right away reuses it: lastFetchTime is unchanged.
        assertEquals(fetched, manager.lastFetchTime);

        device.back();
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> device.scene() == 1);
        // Moving the fetch time 31 s back makes the next open fetch again; the name becomes one
        // space with NUL bytes up to index 127, which needs a name array of at least 128 bytes,
        // and the rank then comes back as "0".
        manager.lastFetchTime -= 31000;
        saveName(" ");
        for (int i = 1; i < 0x80; i++) {
            GameView.saveData.name[i] = 0;
        }
        device.tap(240, 675);
        device.waitFor(this::listShown);
        assertNotEquals(fetched, manager.lastFetchTime);
        assertEquals("0", RankingManager.rank);
    }

    @Test
    public void connectionAndServerErrorsAskToRetryOrGiveUp() throws Exception {
        device = new Device();
        saveName("erin");
        int port = Device.ranking.port();
        // With the server stopped the open fails with connecting_error; restarting it on the same
        // port before pressing the positive button lets the retry load the list.
        Device.ranking.stop();
        device.tap(240, 675);
        assertEquals(device.main.getString(R.string.connecting_error), title());
        Device.ranking.start(port);
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(this::listShown);

        device.back();
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> device.scene() == 1);
        ((RankingManager) device.get("rankingTable")).lastFetchTime = 0;
        // lastFetchTime was set to 0 so the open fetches again; with maintenance on, the reply
        // gives server_error, and the negative button gives up back to scene 1.
        Device.ranking.maintenance = true;
        device.tap(240, 675);
        assertEquals(device.main.getString(R.string.server_error), title());
        device.click(AlertDialog.BUTTON_NEGATIVE);
        device.waitFor(() -> device.scene() == 1);
    }
}
