/*
 * Tests signing in with Twitter and Facebook by driving the app through Device, which starts Main
 * afresh and taps and waits as a person would. Each test keeps its Device in one field that the
 * @After method closes, so the game thread ends even when an assertion fails. A test that restarts
 * the app closes the old Device before it builds the new one. Save data and toasts are then
 * checked to show what a restart carries over.
 */
package net.telletor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sign-in with Twitter against its stand-in, the Facebook stand-in, the achievement posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class SignInTest {
    /**
     * Reassigned on each restart within a test, so it always holds the Device that is still
     * running.
     */
    private Device device;

    @After
    public void close() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    /**
     * The tap at (390, 349) in game pixels opens the list dialog; item 0 is Twitter and item 1 is
     * Facebook, in the order that LoginChoiceRunnable passes to setItems.
     */
    private void choose(int service) {
        device.tap(390, 349);
        ListView list = device.waitDialog().getListView();
        list.performItemClick(list, service, 0);
        device.idle();
    }

    /** The authorize URL the app opened a browser for. */
    private Uri browser() {
        Intent[] started = new Intent[1];
        // The Twitter choice opens the browser from its own thread, so this polls.
        // getNextStartedActivity consumes the intent it returns, and the one-element array lets
        // the lambda keep it.
        device.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0].getData();
    }

    private String savedToken() {
        return device.main.getPreferences(Activity.MODE_PRIVATE).getString("TwitterToken", "");
    }

    @Test
    public void twitterSignsInThroughTheBrowserAndLaterFromTheSavedTokens() throws Exception {
        device = new Device();
        choose(0);
        HttpURLConnection page = (HttpURLConnection) new URL(browser().toString()).openConnection();
        // Redirects are not followed, so the Location header holds the callback URL that a browser
        // would be sent to.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback.startsWith("telletor://speed?"));
        // Hands the callback to Main the way a browser returning to the app would.
        device.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        device.waitFor(() -> Main.twitterPicture != null);
        assertTrue(savedToken().matches("\\d+-\\w+"));
        assertTrue(device.main.twitterReady);
        assertFalse(GameView.saveData.loginPending);
        device.waitFor(() -> Device.twitter.statuses.contains(device.main.getString(R.string.first_login_wallmessage)));

        device.close();
        device = new Device();
        device.waitFor(() -> device.main.twitterReady && Main.twitterPicture != null);
        // Null means the restart did not open the browser again; it signed in from the saved
        // token.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Device.twitter.revoke();
        device.close();
        device = new Device();
        // The token was revoked on the server, so this start must clear the saved token instead of
        // signing in.
        device.waitFor(() -> savedToken().isEmpty() && !device.main.twitterReady);
        assertNull(Main.twitterPicture);
    }

    @Test
    public void aCallbackOfAnotherSchemeIsIgnoredAndAFailedOrUnfinishedSignInIsReported() throws Exception {
        device = new Device();
        choose(0);
        Uri authorize = browser();
        // The scheme does not match, so no toast shows and the sign-in stays pending.
        device.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://speed?oauth_verifier=x")));
        device.sleep(500);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(GameView.saveData.loginPending);
        // This callback has the right scheme but carries the authorize URL's own query, so the
        // sign-in fails and is reported once.
        device.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("telletor://speed?" + authorize.getEncodedQuery())));
        device.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("The sign-in did not complete.", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedToken());
        assertFalse(device.main.twitterReady);
        assertFalse(GameView.saveData.loginPending);

        // Starts another sign-in and closes the app before any callback. loginPending is saved as
        // true, so the next start reports it, and the toast count reaches 2 across the restart.
        choose(0);
        browser();
        device.close();
        device = new Device();
        device.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("The sign-in did not complete.", ShadowToast.getTextOfLatestToast());
        assertFalse(GameView.saveData.loginPending);
    }

    @Test
    public void facebookSignsInAndGetsTheHundredthWinAndTheTenWinRun() throws Exception {
        device = new Device();
        choose(1);
        assertTrue(Main.session.isLoggedIn());
        assertTrue(Main.facebookPicture != null);
        // Once signed in with Facebook, the same tap opens no dialog.
        device.tap(390, 349);
        assertNull(device.dialog());

        // With 99 saved wins, the next win is the hundredth, which posts the first message checked
        // below.
        GameView.saveData.totalWins = 99;
        GameView.saveData.winLimit = 1000;
        device.tap(240, 597);
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> (int) device.get("phase") == 4);
        ReflectionHelpers.setField(device.stage(), "remainingA", 0);
        device.play("a", () -> (int) device.get("phase") == 7);
        String hundred = device.main.getString(R.string.achieve_02_wallmessage_1) + 100
                + device.main.getString(R.string.achieve_02_wallmessage_2);
        assertEquals(hundred, Main.session.published.get(0));

        // Set while the result panel is still sliding in; once it reaches offset 0, the tap on the
        // panel posts the ten-win message.
        ReflectionHelpers.setField(device.stage(), "winCount", 10);
        device.waitFor(() -> ((BottomBar) device.get("resultPanel")).offset == 0);
        device.tap(348, 806);
        device.waitFor(() -> Main.session.published.size() == 2);
        assertEquals(device.main.getString(R.string.achieve_01_wallmessage_1) + 10
                + device.main.getString(R.string.achieve_01_wallmessage_2), Main.session.published.get(1));
        device.click(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> device.scene() == 1);
    }
}
