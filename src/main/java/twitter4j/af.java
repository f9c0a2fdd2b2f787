/*
 * Serializable, comparable response giving two dates and an array of t entries.
 */
package twitter4j;

import java.io.Serializable;
import java.util.Date;

public abstract interface af extends Serializable, Comparable, TwitterResponse
{
  public abstract Date getAsOf();

  public abstract Date getTrendAt();

  public abstract t[] getTrends();
}
