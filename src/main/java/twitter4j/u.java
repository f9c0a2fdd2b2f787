/*
 * Serializable, comparable response whose only declared member returns an int id.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface u extends Serializable, Comparable, TwitterResponse {
    public abstract int getId();
}
