package app.io;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Entry points of the sampled-audio layer: hands on to the JDK's javax.sound.sampled.AudioSystem.
 * Its checked and unchecked failures (unknown file type, no converter, no line or no device) come
 * out as IOException, the error that the players of app.media handle.
 */
public final class AudioSystem {

    private AudioSystem() {
    }

    /**
     * Reads the header of an audio file (WAV, AU, AIFF). The stream must support mark/reset.
     */
    public static MetaInputStream getAudioInputStream(InputStream stream) throws IOException {
        try {
            return fromJdk(javax.sound.sampled.AudioSystem.getAudioInputStream(stream));
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("Unsupported audio data: " + e.getMessage(), e);
        }
    }

    /**
     * Converts a stream to the target format.
     */
    public static MetaInputStream getAudioInputStream(AudioFormat target, MetaInputStream source) throws IOException {
        try {
            return fromJdk(javax.sound.sampled.AudioSystem.getAudioInputStream(target, toJdk(source)));
        } catch (IllegalArgumentException e) {
            throw new IOException("Unsupported audio conversion: " + e.getMessage(), e);
        }
    }

    /**
     * Returns a line matching the info; a Clip for LineInfo(Clip.class, ...).
     */
    public static Object getLine(LineInfo info) throws IOException {
        try {
            Line line = javax.sound.sampled.AudioSystem.getLine(info);
            if (line instanceof javax.sound.sampled.Clip) {
                return new Clip((javax.sound.sampled.Clip) line);
            }
            return line;
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            throw new IOException("No audio line: " + e.getMessage(), e);
        }
    }

    static AudioInputStream toJdk(MetaInputStream stream) {
        return new AudioInputStream(stream, stream.getMeta(), stream.getSize());
    }

    private static MetaInputStream fromJdk(AudioInputStream stream) {
        return new MetaInputStream(stream, new StreamInfo(stream.getFormat()), stream.getFrameLength());
    }
}
