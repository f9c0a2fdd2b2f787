/*
 * Hosts the game: onCreate keeps the activity and a new Session in statics, reads the saved
 * Twitter token pair and stacks the GameView and an ad row in one FrameLayout. The lifecycle
 * callbacks hand pause, resume and teardown to GameView. Twitter work runs on new threads, and the
 * pending sign-in flag in the save data is cleared and saved by initTwitter or by showLoginError.
 */
package net.telletor.speed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ads.BannerView;
import com.facebook.Session;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The activity: the game surface full screen with the ad container over it, and the sign-ins.
 */
public final class Main extends Activity {
    /**
     * Set in each onCreate, so it points at the newest activity; other classes read it for
     * dialogs, strings and UI-thread posts.
     */
    static Main instance;
    static Session session;
    static Bitmap facebookPicture;
    static Bitmap twitterPicture;

    boolean useJapanese = false;
    Twitter twitter;
    OAuthAuthorization oauth;
    String twitterToken;
    String twitterTokenSecret;
    boolean twitterReady = false;

    private LinearLayout adLayout;
    private View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        session = new Session();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Both default to an empty string when no token pair has been saved.
        twitterToken = preferences.getString("TwitterToken", "");
        twitterTokenSecret = preferences.getString("TwitterTokenSecret", "");

        GameView.instance = new GameView(this);
        adLayout = new LinearLayout(this);
        adView = new BannerView(this);
        adLayout.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(GameView.instance);
        // FrameLayout draws children in the order added, so the ad row lies over the game surface
        // rather than beside it.
        frame.addView(adLayout);
        setContentView(frame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The game is paused before background music and voice; onResume restarts them in the same
        // order.
        GameView.pauseGame();
        GameView.pauseBgm();
        GameView.pauseVoice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameView.resumeGame();
        GameView.resumeBgm();
        GameView.resumeVoice();
    }

    @Override
    protected void onDestroy() {
        // GameView's hooks are released before the superclass's own teardown runs.
        GameView.instance.releaseHooks();
        super.onDestroy();
    }

    /**
     * The browser's telletor://speed callback after the Twitter sign-in.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The callback is handled on a new thread, so this returns at once and the UI thread is
        // not held.
        new Thread(new OAuthCallbackHandler(this, intent)).start();
    }

    // the ad banner: its place (Gravity.BOTTOM or TOP), shown, hidden
    final void setAdGravity(final int gravity) {
        // Posted to the UI thread so the game thread can call these three; Android views may only
        // be changed there.
        runOnUiThread(() -> adLayout.setGravity(gravity));
    }

    final void showAd() {
        runOnUiThread(() -> adView.setVisibility(View.VISIBLE));
    }

    final void hideAd() {
        runOnUiThread(() -> adView.setVisibility(View.GONE));
    }

    /**
     * A Twitter client signed in with the saved token pair; the sign-in is complete.
     */
    final void initTwitter() {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
        cb.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
        cb.setOAuthAccessToken(twitterToken);
        cb.setOAuthAccessTokenSecret(twitterTokenSecret);
        twitter = new TwitterFactory(cb.build()).getInstance();
        twitterReady = true;
        // Saves only when a sign-in was marked, so repeated calls write nothing more.
        if (GameView.saveData.loginPending) {
            GameView.saveData.loginPending = false;
            GameView.saveGame();
        }
    }

    final void startTwitterThread(String message) {
        new Thread(new StatusPoster(this, message)).start();
    }

    final void loadProfileImage() {
        new Thread(new ProfileImageLoader(this)).start();
    }

    final void publishFeed(String message) {
        session.publish(message);
    }

    static void postToast(String message) {
        // Callable from any thread: runOnUiThread runs the ToastMessage on the UI thread.
        instance.runOnUiThread(new ToastMessage(message));
    }

    /**
     * A sign-in that was started did not complete: say so, once.
     */
    final void showLoginError() {
        GameView.saveData.loginPending = false;
        GameView.saveGame();
        postToast("The sign-in did not complete.");
    }
}
