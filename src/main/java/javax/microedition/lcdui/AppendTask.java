package javax.microedition.lcdui;

import java.util.concurrent.CountDownLatch;

/**
 * Runs Displayable.append(String, Image) on the render thread; appendItemAsync releases the latch.
 */
final class AppendTask implements Runnable {
    private final Displayable screen;
    private final String text;
    private final Image image;
    private final CountDownLatch latch;

    AppendTask(Displayable screen, String text, Image image, CountDownLatch latch) {
        this.screen = screen;
        this.text = text;
        this.image = image;
        this.latch = latch;
    }

    @Override
    public void run() {
        Displayable.appendItemAsync(screen, text, image, latch);
    }
}
