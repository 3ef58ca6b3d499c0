package app.io;

/**
 * Describes the line that AudioSystem.getLine should return: the JDK's DataLine.Info, with this
 * package's Clip standing for the JDK's Clip.
 */
public class LineInfo extends javax.sound.sampled.DataLine.Info {

    public LineInfo(Class lineClass, AudioFormat format, int bufferSize) {
        super(lineClass == Clip.class ? javax.sound.sampled.Clip.class : lineClass, format, bufferSize);
    }
}
