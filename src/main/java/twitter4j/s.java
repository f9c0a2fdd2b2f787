/*
 * Empty serializable interface that declares no methods for implementers to provide.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface s extends Serializable
{
}
