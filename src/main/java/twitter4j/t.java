/*
 * Serializable type giving three strings: a name, a query and a URL.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface t extends Serializable
{
  public abstract String getName();

  public abstract String getQuery();

  public abstract String getUrl();
}
