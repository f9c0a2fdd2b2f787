/*
 * Serializable and comparable type whose only declared member returns a long id.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface c extends Serializable, Comparable {
    public abstract long getId();
}
