/*
 * Serializable, comparable response whose only declared member returns an int id.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface x extends Serializable, Comparable, TwitterResponse {
    public abstract int getId();
}
