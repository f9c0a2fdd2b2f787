/*
 * Combines CursorSupport with o, a List response, and adds no methods.
 */
package twitter4j;

public abstract interface v extends CursorSupport, o
{
}
