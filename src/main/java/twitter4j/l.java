/*
 * Declares getScreenName, which may throw TwitterException instead of returning a name.
 */
package twitter4j;

public abstract interface l
{
  public abstract String getScreenName()
    throws TwitterException;
}
