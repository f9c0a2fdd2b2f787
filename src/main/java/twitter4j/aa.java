/*
 * Adds nothing to o, which is a List that is also a TwitterResponse.
 */
package twitter4j;

public abstract interface aa extends o
{
}
