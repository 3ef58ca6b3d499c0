package game0;

/**
 * Holds the one RingEffect, made when this class is first used.
 */
final class Holder {
    static final RingEffect instance = new RingEffect();
}
