/*
 * Serializable response interface that declares no methods of its own.
 */
package twitter4j;

import java.io.Serializable;

public abstract interface h extends Serializable, TwitterResponse
{
}
