/*
 * Declares an empty package-private type with no fields or methods.
 */
package game0;

class CaptchaToken {
}
