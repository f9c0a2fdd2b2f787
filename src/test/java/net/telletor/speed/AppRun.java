/*
 * Drives one scripted session of the app. run starts a Device, reads the steps property, splits it
 * on ';' and each piece on whitespace, and passes the words to step. step switches on the first
 * word and turns it into Device gestures and waits, dialog widgets, Robolectric shadows,
 * reflection writes or plain HTTP to the ranking server. Every step shares the device field, and
 * restart swaps it for a fresh one, so later steps act on the new start. When the steps run out,
 * run saves the final screen, prints the state and closes the device.
 */
package net.telletor.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command: Main under Robolectric with the stand-in servers running, the surface created
 * and the game loop going; then the steps of -Dsteps, split by ';', and target/screen.png.
 * Steps: wait MS | tap X Y | drag X Y DY | back | click pos|neg|neutral | item N | type NAME |
 * seek N | play [a|b|lose] | shot NAME | pause | resume | ring | restart | browser |
 * ranking stop|start|maintenance|ok | seed N | revoke | save FIELD N (a save-data number) | print
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class AppRun {
    /**
     * Replaced by the restart step, which closes the old one first so its game thread is joined
     * before a new Main is built.
     */
    private Device device;

    @Test
    public void run() throws Exception {
        device = new Device();
        // Runs the main looper for half a second before the first step, the same pause restart
        // takes after building its new Device.
        device.sleep(500);
        // An unset property gives the empty string, and "".split(";") is a one-element array
        // holding "", so a run with no steps still reaches the screenshot and print.
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] word = step.trim().split("\\s+");
            // Blank pieces, such as the one after a trailing ';' or between ';;', trim to "" and
            // split to [""], and are skipped here instead of reaching the default branch that
            // throws.
            if (word[0].isEmpty()) {
                continue;
            }
            System.out.println("step: " + step.trim());
            step(word);
        }
        // A last 300 ms of looper time before the shot; shot takes the same lock the surface holds
        // from lockCanvas to unlockCanvasAndPost, so the file never catches a frame mid-draw.
        device.sleep(300);
        device.shot("target/screen.png");
        print();
        device.close();
    }

    private void step(String[] word) throws Exception {
        // Arguments are read by position with no count check, so a step missing a number fails
        // with an index or parse exception; an unknown first word throws IllegalArgumentException
        // and ends the run.
        switch (word[0]) {
        case "wait": device.sleep(Long.parseLong(word[1])); break;
        case "tap": device.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
        // The drag is always six moves of dy*i/6 each: drag 240 700 -300 passes y 650, 600, 550,
        // 500, 450 and lets go at 400.
        case "drag": device.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), 6); break;
        case "back": device.back(); break;
        case "click":
            // Only "pos" and "neg" are matched; any other word, not just "neutral", clicks the
            // neutral button.
            device.click(word[1].equals("pos") ? AlertDialog.BUTTON_POSITIVE
                    : word[1].equals("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
            break;
        case "item":
            // Waits for a showing AlertDialog and clicks row N of its list; the idle afterwards
            // lets work the click posted run on the main looper.
            ListView list = device.waitDialog().getListView();
            list.performItemClick(list, Integer.parseInt(word[1]), 0);
            device.idle();
            break;
        case "type":
            // The dialog must be up before the name field is written; with no word after type the
            // field is cleared.
            device.waitDialog();
            ((RankingManager) device.get("rankingTable")).nameInput.setText(word.length > 1 ? word[1] : "");
            break;
        case "seek":
            // Sets the level bar straight to N once the dialog shows; in PlayTest a progress of 30
            // reads as Level 31.
            device.waitDialog();
            device.stage().levelBar.setProgress(Integer.parseInt(word[1]));
            break;
        // Lays cards for side a unless a side word is given, and stops only when phase reads 7;
        // Device.play fails the run after three minutes without that.
        case "play": device.play(word.length > 1 ? word[1] : "a", () -> (int) device.get("phase") == 7); break;
        case "shot": device.shot("target/" + word[1] + ".png"); break;
        case "pause": device.controller.pause(); break;
        case "resume": device.controller.resume(); break;
        case "ring":
            // Puts Robolectric's TelephonyManager into the ringing state, which reaches the
            // call-state listeners registered with it.
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
            break;
        // Ends the current start and builds a new one; Device's constructor resets statics and
        // save data but keeps files, so what the app wrote to files carries over.
        case "restart": device.close(); device = new Device(); device.sleep(500); break;
        case "browser": browser(); break;
        case "ranking":
            // stop and start act on the one ranking server Device keeps for the whole JVM; start
            // reuses the port of R.string.ranking_url, the address the app calls.
            if (word[1].equals("stop")) Device.ranking.stop();
            if (word[1].equals("start")) Device.ranking.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.ranking_url)).getPort());
            // Runs for every ranking word, so maintenance is on only after ranking maintenance;
            // stop, start and ok all turn it off.
            Device.ranking.maintenance = word[1].equals("maintenance");
            break;
        case "revoke": Device.twitter.revoke(); break;
        case "seed":
            // Posts N entries straight to the server's regist path with score i*3%50: player0 gets
            // 0, player17 gets 51%50 = 1, so scores wrap past 49. Reading each response code sends
            // the request and waits for its reply before the next.
            for (int i = 0; i < Integer.parseInt(word[1]); i++) {
                HttpURLConnection post = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                        .getString(R.string.ranking_url) + "regist").openConnection();
                post.setDoOutput(true);
                post.getOutputStream().write(("name=player" + i + "&score=" + (i * 3 % 50) + "&nation=jp").getBytes());
                post.getResponseCode();
            }
            break;
        // Writes the named int field of the in-memory save data by reflection; an unknown field
        // name or a non-int field makes ReflectionHelpers throw.
        case "save": ReflectionHelpers.setField(GameView.saveData, word[1], Integer.parseInt(word[2])); break;
        case "print": print(); break;
        default: throw new IllegalArgumentException("no such step: " + word[0]);
        }
    }

    /** As the browser would: opens the URL the app started, follows it to the callback, hands that back. */
    private void browser() throws Exception {
        Intent started = null;
        // Polls for the next started activity up to 500 times at 20 ms, about ten seconds, running
        // the looper between tries so the app's request to open the page gets recorded.
        for (int i = 0; i < 500 && started == null; i++) {
            device.sleep(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("browser opens " + started.getData());
        HttpURLConnection page = (HttpURLConnection) new URL(started.getData().toString()).openConnection();
        // Redirects are not followed, so the Location header of the first response is the callback
        // address; getHeaderField is what sends the request.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        System.out.println("browser goes to " + callback);
        // The callback reaches the running activity as a new ACTION_VIEW intent, as a browser
        // handing back to the app would deliver it.
        device.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
    }

    private void print() {
        CodecState save = GameView.saveData;
        AlertDialog dialog = device.dialog();
        View ad = ReflectionHelpers.getField(device.main, "adView");
        // Only the vertical bits of the layout gravity are kept; the ad part below prints hidden
        // when the banner is not visible, top for TOP, and bottom for any other vertical gravity.
        int gravity = ((LinearLayout) ReflectionHelpers.getField(device.main, "adLayout")).getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        // The saved name is a byte array, so new String(...).trim() drops the spaces and NUL
        // padding at its end.
        System.out.println("state: scene " + device.scene() + " phase " + device.get("phase")
                + " cards left " + device.get("remainingA") + "/" + device.get("remainingB")
                + " paused " + ReflectionHelpers.getStaticField(GameView.class, "paused")
                + " dimmed " + ReflectionHelpers.getStaticField(GameView.class, "transitioning")
                + " | ad " + (ad.getVisibility() != View.VISIBLE ? "hidden" : gravity == Gravity.TOP ? "top" : "bottom")
                + " | toast " + ShadowToast.getTextOfLatestToast() + " (" + ShadowToast.shownToastCount() + " shown)"
                + " wins " + device.get("winCount") + " losses " + device.get("loseCount") + " draws " + device.get("drawCount")
                + " | saved level " + save.level + " total wins " + save.totalWins + " limit " + save.winLimit
                + " name '" + new String(save.name).trim() + "' sign-in pending " + save.loginPending
                + " | rank " + RankingManager.rank
                + " | twitter ready " + device.main.twitterReady + " token '"
                + device.main.getPreferences(Activity.MODE_PRIVATE).getString("TwitterToken", "") + "' picture " + (Main.twitterPicture != null)
                + " | facebook " + Main.session.isLoggedIn() + " picture " + (Main.facebookPicture != null)
                + " | dialog " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
        System.out.println("twitter statuses: " + Device.twitter.statuses);
        System.out.println("facebook published: " + Main.session.published);
        // rows may be null, so rows are printed only when the field is set; the scroll line is
        // printed either way.
        Object rows = ReflectionHelpers.getField(device.get("rankingView"), "rows");
        System.out.println("ranking list: scroll " + ReflectionHelpers.getField(device.get("rankingView"), "scrollY")
                + " of " + ReflectionHelpers.getField(device.get("rankingView"), "maxScroll"));
        if (rows != null) {
            for (AuthInfo row : (AuthInfo[]) rows) {
                System.out.println("ranking row: " + row.rank + " " + row.name + " " + row.score + " " + row.nation);
            }
        }
    }
}
