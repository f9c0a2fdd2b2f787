package net.telletor.speed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import twitter4j.auth.AccessToken;

final class OAuthCallbackHandler implements Runnable {

    private Main activity;
    private final Intent intent;
    OAuthCallbackHandler(Main activity, Intent intent){
        this.activity = activity;
        this.intent = intent;
    }

    public final void run() {
        Uri uri = this.intent.getData();
        // Any other intent, or one without data, is ignored and shows no error.
        if (uri != null && uri.toString().startsWith("telletor://speed")) {
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            try {
                AccessToken accessToken = this.activity.oauth.getOAuthAccessToken(oauthVerifier);
                activity.twitterToken = accessToken.getToken();
                activity.twitterTokenSecret = accessToken.getTokenSecret();

                // commit writes synchronously, so the pair is stored before initTwitter and the
                // calls that follow it run.
                SharedPreferences.Editor editor = this.activity.getPreferences(Activity.MODE_PRIVATE).edit();
                editor.putString("TwitterToken", this.activity.twitterToken);
                editor.putString("TwitterTokenSecret", this.activity.twitterTokenSecret);
                editor.commit();

                this.activity.initTwitter();
                this.activity.startTwitterThread(Main.instance.getString(R.string.first_login_wallmessage));
                this.activity.loadProfileImage();
            } catch (Exception e) {
                e.printStackTrace();
                this.activity.showLoginError();
            }
        }
    }
}
