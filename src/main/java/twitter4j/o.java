/*
 * A List that is also a TwitterResponse, adding no methods of its own.
 */
package twitter4j;

import java.util.List;

public abstract interface o extends List, TwitterResponse {
}
