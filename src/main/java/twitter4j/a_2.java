/*
 * Serializable, comparable response exposing a long id, a profile image URL and a screen name.
 */
package twitter4j;

import java.io.Serializable;
import java.net.URL;

public abstract interface a_2 extends Serializable, Comparable, TwitterResponse {
    public abstract long getId();

    public abstract URL getProfileImageURL();

    public abstract String getScreenName();
}
