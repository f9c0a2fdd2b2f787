/*
 * Serializable response giving a source user and a target user, each as a long id and a screen
 * name.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface f extends Serializable, TwitterResponse
{
  public abstract long getSourceUserId();

  public abstract long getTargetUserId();

  public abstract String getSourceUserScreenName();

  public abstract String getTargetUserScreenName();
}
