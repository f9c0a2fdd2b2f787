/*
 * Empty serializable interface with no methods for implementers to provide.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface z extends Serializable
{
}
