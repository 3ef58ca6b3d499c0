package app.io;

import java.io.IOException;

import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;

/**
 * A line that holds a whole sound in memory and plays it from a frame position: hands on to the
 * JDK's Clip, which AudioSystem.getLine obtains.
 */
public final class Clip {
    private final javax.sound.sampled.Clip line;

    Clip(javax.sound.sampled.Clip line) {
        this.line = line;
    }

    /**
     * Loads the stream's data. A device that is busy or refuses the format is reported as an
     * IOException.
     */
    public void open(MetaInputStream stream) throws IOException {
        try {
            this.line.open(AudioSystem.toJdk(stream));
        } catch (LineUnavailableException | IllegalArgumentException e) {
            throw new IOException("Audio line unavailable: " + e.getMessage(), e);
        }
    }

    public void start() {
        this.line.start();
    }

    public void stop() {
        this.line.stop();
    }

    public void setFramePosition(long frames) {
        this.line.setFramePosition((int) frames);
    }

    public void addLineListener(LineListener listener) {
        this.line.addLineListener(listener);
    }

    /**
     * Sets the loudness from 0 (silent) to 100 (full) through the line's mute and master gain
     * controls, where the device has them.
     */
    public void setLevel(int level) {
        if (this.line.isControlSupported(BooleanControl.Type.MUTE)) {
            ((BooleanControl) this.line.getControl(BooleanControl.Type.MUTE)).setValue(level <= 0);
        }
        if (this.line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) this.line.getControl(FloatControl.Type.MASTER_GAIN);
            float db = level <= 0 ? gain.getMinimum() : (float) (20.0 * Math.log10(level / 100.0));
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
        }
    }
}
