/*
 * Declares an empty package-private class with no fields or methods.
 */
package game2;

class CaptchaHelper {
}
