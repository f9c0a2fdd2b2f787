/*
 * Empty final class, visible only within the twitter4j package, with no declared members.
 */
package twitter4j;

final class w
{
}
