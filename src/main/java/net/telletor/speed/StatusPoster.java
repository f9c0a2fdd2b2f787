/*
 * Posts one status text through the activity's Twitter client. A 401 reply blanks the stored token
 * pair, and any Twitter error sets twitterReady to false. Other failures are only printed and
 * leave twitterReady unchanged.
 */
package net.telletor.speed;

import android.app.Activity;
import android.content.SharedPreferences;

import twitter4j.TwitterException;

final class StatusPoster implements Runnable {

    private final String status;
    private Main activity;
    StatusPoster(final Main activity, final String status) {
        this.activity = activity;
        this.status = status;
    }

    public final void run()  {
        try {
            this.activity.twitter.updateStatus(this.status);
        } catch (TwitterException e) {
            // Blanking keeps both keys present with empty values instead of removing them.
            if (e.getStatusCode() == 401) {
                SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                editor.putString("TwitterToken", "");
                editor.putString("TwitterTokenSecret", "");
                editor.commit();
            }
            activity.twitterReady = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
