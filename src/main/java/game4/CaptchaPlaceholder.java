/*
 * Declares an empty package-private class with no fields or methods.
 */
package game4;

class CaptchaPlaceholder {
}
