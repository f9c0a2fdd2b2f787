/*
 * Empty interface with no supertypes and no methods of its own.
 */
package twitter4j;

public abstract interface y
{
}
