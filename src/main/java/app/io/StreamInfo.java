package app.io;

/**
 * The format that an audio stream's header declares, carried by a MetaInputStream (the JDK keeps
 * it as an AudioInputStream's AudioFormat).
 */
public class StreamInfo extends AudioFormat {

    public StreamInfo(javax.sound.sampled.AudioFormat format) {
        super(format);
    }
}
