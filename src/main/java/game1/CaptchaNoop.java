/*
 * Declares an empty package-private class with no members.
 */
package game1;

class CaptchaNoop {
}
