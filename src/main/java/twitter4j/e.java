/*
 * Empty serializable interface that only joins its five listed supertypes into one type.
 */
package twitter4j;

import java.io.Serializable;

import twitter4j.a.a;

public abstract interface e extends Serializable, a, twitter4j.a.b, twitter4j.auth.b, l
{
}
