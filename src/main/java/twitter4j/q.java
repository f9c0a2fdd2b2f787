/*
 * Serializable, comparable response whose only declared member returns a string id.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface q extends Serializable, Comparable, TwitterResponse {
    public abstract String getId();
}
