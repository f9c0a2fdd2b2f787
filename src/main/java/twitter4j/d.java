/*
 * Serializable, cursor-supporting response whose one method returns an array of long IDs.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface d extends Serializable, CursorSupport, TwitterResponse
{
  public abstract long[] getIDs();
}
