/*
 * Serializable response whose only declared member returns a long id; it is not comparable.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface m extends Serializable, TwitterResponse {
    public abstract long getId();
}
