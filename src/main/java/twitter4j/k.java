/*
 * Serializable, comparable response whose only declared member returns a long id.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface k extends Serializable, Comparable, TwitterResponse
{
  public abstract long getId();
}
