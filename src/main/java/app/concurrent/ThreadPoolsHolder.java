package app.concurrent;

/**
 * Holder idiom: the ThreadPools instance is built when ThreadPools.getInstance first reads it.
 */
class ThreadPoolsHolder {
    static final ThreadPools INSTANCE = new ThreadPools();
}
