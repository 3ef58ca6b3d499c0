package app.io;

/**
 * The layout of sampled sound data. It is the JDK's javax.sound.sampled.AudioFormat, with its
 * encoding always one of the AudioEncoding constants below, so that callers can compare encodings
 * with ==.
 */
public class AudioFormat extends javax.sound.sampled.AudioFormat {

    public AudioFormat(AudioEncoding encoding, float sampleRate, int sampleSizeInBits, int channels,
            int frameSize, float frameRate, boolean bigEndian) {
        super(encoding, sampleRate, sampleSizeInBits, channels, frameSize, frameRate, bigEndian);
    }

    /**
     * Copies a format that the JDK reports.
     */
    AudioFormat(javax.sound.sampled.AudioFormat format) {
        this(AudioEncoding.of(format.getEncoding()), format.getSampleRate(), format.getSampleSizeInBits(),
                format.getChannels(), format.getFrameSize(), format.getFrameRate(), format.isBigEndian());
    }

    @Override
    public AudioEncoding getEncoding() {
        return (AudioEncoding) super.getEncoding();
    }

    /**
     * The JDK's sample encodings, one shared instance each.
     */
    public static class AudioEncoding extends Encoding {
        public static final AudioEncoding PCM_SIGNED = new AudioEncoding(Encoding.PCM_SIGNED.toString());
        public static final AudioEncoding PCM_UNSIGNED = new AudioEncoding(Encoding.PCM_UNSIGNED.toString());
        public static final AudioEncoding PCM_FLOAT = new AudioEncoding(Encoding.PCM_FLOAT.toString());
        public static final AudioEncoding ULAW = new AudioEncoding(Encoding.ULAW.toString());
        public static final AudioEncoding ALAW = new AudioEncoding(Encoding.ALAW.toString());

        private AudioEncoding(String name) {
            super(name);
        }

        static AudioEncoding of(Encoding encoding) {
            AudioEncoding[] known = {PCM_SIGNED, PCM_UNSIGNED, PCM_FLOAT, ULAW, ALAW};
            for (int i = 0; i < known.length; i++) {
                if (known[i].equals(encoding)) {
                    return known[i];
                }
            }
            return new AudioEncoding(encoding.toString());
        }
    }
}
