package net.telletor.speed;

import android.content.Intent;
import android.net.Uri;

import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.ConfigurationBuilder;

final class OAuthLauncher implements Runnable {
    private Main activity;
    OAuthLauncher(Main activity){
        this.activity = activity;
    }

    public final void run() {
        try {
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
            cb.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
            twitter4j.conf.Configuration conf = cb.build();

            this.activity.oauth = new OAuthAuthorization(conf);
            this.activity.oauth.setOAuthAccessToken(null);

            String authorizeUrl;
            try {
                // The callback must keep the prefix that OAuthCallbackHandler checks; if this
                // request fails, no browser opens.
                authorizeUrl = this.activity.oauth.getOAuthRequestToken("telletor://speed").getAuthorizationURL();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl));
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
