package app.media;

import app.io.AudioFormat;
import app.io.AudioFormat.AudioEncoding;
import app.io.AudioSystem;
import app.io.Clip;
import app.io.LineInfo;
import app.io.MetaInputStream;
import app.io.StreamInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.MP3Decoder;
import javazoom.jl.decoder.OutputBuffer;

/**
 * Plays a whole WAV ("audio/x-wav") or MP3 ("audio/mpeg") file from memory through a Clip. The
 * JDK decodes the WAV; libGDX's MP3 decoder (jlayer) turns an MP3 into 16-bit PCM first.
 * Data that cannot be decoded is a MediaException. When the machine has no sound device (or none
 * that takes the format) the player is still created and runs silent.
 */
final class EncodedAudioPlayer implements MidiPlayer {
    private final String type;
    private Clip clip = null;
    private int level = 100;

    EncodedAudioPlayer(InputStream stream, String type) throws MediaException, IOException {
        this.type = type;
        byte[] data = readAll(stream);
        MetaInputStream pcm = type.equals("audio/mpeg") ? decodeMp3(data) : decodeFile(data);

        try {
            this.clip = (Clip) AudioSystem.getLine(new LineInfo(Clip.class, pcm.getMeta(), -1));
            this.clip.open(pcm);
        } catch (IOException e) {
            this.clip = null;
            System.out.println("No audio device for " + type + ", playing silent: " + e.getMessage());
        }
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * WAV (or AU, AIFF) data through the JDK; a non-PCM encoding is converted to 16-bit signed PCM.
     */
    private MetaInputStream decodeFile(byte[] data) throws MediaException {
        try {
            MetaInputStream source = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            AudioFormat format = source.getMeta();
            if (format.getEncoding() == AudioEncoding.PCM_SIGNED || format.getEncoding() == AudioEncoding.PCM_UNSIGNED) {
                return source;
            }
            AudioFormat pcmFormat = new AudioFormat(AudioEncoding.PCM_SIGNED, format.getSampleRate(), 16, format.getChannels(),
                    format.getChannels() * 2, format.getSampleRate(), false);
            return AudioSystem.getAudioInputStream(pcmFormat, source);
        } catch (IOException e) {
            throw new MediaException("Cannot decode " + this.type + ": " + e.getMessage(), e);
        }
    }

    private MetaInputStream decodeMp3(byte[] data) throws MediaException {
        Bitstream bitstream = new Bitstream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        MP3Decoder decoder = new MP3Decoder();
        OutputBuffer buffer = null;
        int channels = 0;
        int sampleRate = 0;
        try {
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                if (buffer == null) {
                    channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
                    sampleRate = header.getSampleRate();
                    buffer = new OutputBuffer(channels, false);
                    decoder.setOutputBuffer(buffer);
                }
                decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                out.write(buffer.getBuffer(), 0, buffer.reset());
            }
            bitstream.close();
        } catch (Exception e) {
            throw new MediaException("Cannot decode " + this.type + ": " + e.getMessage(), e);
        }
        if (buffer == null) {
            throw new MediaException("Cannot decode " + this.type + ": no MP3 frame found");
        }
        byte[] pcm = out.toByteArray();
        AudioFormat format = new AudioFormat(AudioEncoding.PCM_SIGNED, sampleRate, 16, channels, channels * 2, sampleRate, false);
        return new MetaInputStream(new ByteArrayInputStream(pcm), new StreamInfo(format), pcm.length / (channels * 2));
    }

    /**
     * Plays from the current position; without a sound device it only reports that it runs silent.
     */
    @Override
    public void start() {
        if (this.clip != null) {
            this.clip.setLevel(this.level);
            this.clip.start();
        } else {
            System.out.println("No audio device: " + this.type + " plays silent");
        }
    }

    @Override
    public void stop() {
        if (this.clip != null) {
            this.clip.stop();
        }
    }

    @Override
    public Control getControl(String controlType) {
        return controlType.equals("VolumeControl") ? new VolumeControl(this) : null;
    }

    /**
     * The position is a frame index into the sound.
     */
    @Override
    public long setPosition(long position) {
        if (this.clip != null) {
            this.clip.setFramePosition(position);
        }
        return position;
    }

    void setLevel(int level) {
        this.level = level;
        if (this.clip != null) {
            this.clip.setLevel(level);
        }
    }
}
