/*
 * Stand-in for Facebook's SDK session (a sign-in service, not rebuilt): no Facebook code and no
 * server. It signs in a local user when asked, keeps each message published to it so a run can
 * read them, and gives a plain placeholder picture.
 */
package com.facebook;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Vector;

public class Session {
    public final List<String> published = new Vector<>();
    private boolean loggedIn = false;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void logIn() {
        loggedIn = true;
    }

    public void publish(String message) {
        if (!loggedIn) {
            throw new IllegalStateException("not signed in");
        }
        published.add(message);
    }

    public Bitmap getPicture() {
        Bitmap picture = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3b5998);
        return picture;
    }
}
