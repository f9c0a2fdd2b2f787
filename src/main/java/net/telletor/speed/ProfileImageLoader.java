/*
 * Fetches the signed-in user's profile picture into Main.twitterPicture while holding the lock on
 * Main.instance. It looks up the user by its own screen name, reads the image URL, decodes the
 * stream and shows a success toast.
 */
package net.telletor.speed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import twitter4j.TwitterException;

final class ProfileImageLoader implements Runnable {

    private Main activity;
    ProfileImageLoader(Main activity) {
        this.activity = activity;
    }

    public final void run() {
        synchronized (Main.instance) {
            try {
                try (InputStream in = this.activity.twitter.showUser(this.activity.twitter.getScreenName()).getProfileImageURL().openConnection().getInputStream()) {
                    // decodeStream returns null for data it cannot decode, and that leaves
                    // twitterPicture null.
                    Main.twitterPicture = BitmapFactory.decodeStream(in);
                }
                Main.postToast("twitter Login sccess");
            } catch (TwitterException e) {
                // A 401 blanks the stored token pair, and any Twitter error marks the client not
                // ready.
                if (e.getStatusCode() == 401) {
                    SharedPreferences.Editor editor = this.activity.getPreferences(Activity.MODE_PRIVATE).edit();
                    editor.putString("TwitterToken", "");
                    editor.putString("TwitterTokenSecret", "");
                    editor.commit();
                }
                this.activity.twitterReady = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
