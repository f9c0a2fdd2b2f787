/*
 * Stand-in for a type of the obfuscated Twitter client that twitter4j/e.java extends; no package
 * holds it and nothing calls it, so it is empty.
 */
package twitter4j.a;

public interface a {
}
