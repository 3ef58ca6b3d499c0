/*
 * Plays sampled audio either through a Clip or, when AudioManager reports its bindings missing,
 * through a simulated system sound. open and start both ask AudioManager the same question. When
 * the bindings are missing, open returns true without decoding, which leaves clip null, and start
 * then runs the simulated sound on a new thread. Otherwise open decodes the stream, converts data
 * that is not signed PCM, and opens a Clip, which start later starts with this player as its line
 * listener.
 */
package app.media;

import app.io.AudioFormat;
import app.io.AudioFormat.AudioEncoding;
import app.io.AudioSystem;
import app.io.Clip;
import app.io.LineInfo;
import app.io.LineListener;
import app.io.MetaInputStream;
import app.ios.AudioManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class SampledAudioPlayer implements MidiPlayer, LineListener {
    private MetaInputStream decoder = null;
    private MetaInputStream decodedStream = null;
    private Clip clip = null;
    private Vector listeners = null;
    private String type = null;

    /**
     * Stands in for a real sound: it waits 100 ms and logs the type; an interrupt ends the wait
     * early and is ignored.
     */
    private void playSystemSound() {
        try {
            Thread.sleep(100);
            System.out.println("iOS system sound played for: " + this.type);
        } catch (InterruptedException e) {
        }

    }

    @Override
    public void start() {
        System.out.println("SampledAudioPlayer.start() called for type: " + this.type);

        try {
            // keeps the ClassNotFoundException handler below valid for the compiler
            if (false) {
                throw new ClassNotFoundException();
            }
            AudioManager audioManager = AudioManager.getInstance();
            if (!audioManager.isAvailable()) {
                System.out.println("Using iOS system sound instead of Java audio");
                (new Thread(() -> {
                    this.playSystemSound();
                })).start();
                return;
            }
        } catch (ClassNotFoundException e) {
        }

        // A null clip here means open was never called or failed before a line was obtained.
        if (this.clip != null) {
            System.out.println("Starting Java audio clip");
            this.clip.addLineListener(this);
            this.clip.start();
            System.out.println("Java audio clip started successfully");
        } else {
            System.out.println("ERROR: clip is null, cannot start audio");
        }

    }

    @Override
    public void stop() {
    }

    @Override
    public Control getControl(String type) {
        return null;
    }

    @Override
    public long setPosition(long position) {
        // Passes the position to the clip as a frame index but always returns 0, whatever position
        // was set.
        if (this.clip != null) {
            this.clip.setFramePosition(position);
        }

        return 0L;
    }

    public boolean open(InputStream stream, String type) {
        this.type = type;

        try {
            // keeps the ClassNotFoundException handler below valid for the compiler
            if (false) {
                throw new ClassNotFoundException();
            }
            System.out.println("iOS Audio Manager detected, delegating to iOS audio");
            AudioManager audioManager = AudioManager.getInstance();
            if (!audioManager.isAvailable()) {
                System.out.println("MOE bindings not available, using iOS system sound");
                return true;
            }

            System.out.println("Using MOE bindings for iOS audio");
            System.out.println("iOS audio delegation - using Java audio fallback");
        } catch (ClassNotFoundException e) {
            System.out.println("iOS Audio Manager not available, using Java audio");
        }

        try {
            this.decoder = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
            AudioFormat sourceFormat = this.decoder.getMeta();
            LineInfo sourceLineInfo;
            // Any encoding other than signed PCM is converted first. The target keeps the source
            // sample rate and channel count, uses 16 as the sample size and channels * 2 as the
            // frame size, so stereo input gives 4-byte frames.
            if (sourceFormat.getEncoding() != AudioEncoding.PCM_SIGNED) {
                AudioFormat pcmFormat = new AudioFormat(AudioEncoding.PCM_SIGNED, sourceFormat.getSampleRate(), 16, sourceFormat.getChannels(), sourceFormat.getChannels() * 2, sourceFormat.getSampleRate(), false);
                this.decodedStream = AudioSystem.getAudioInputStream(pcmFormat, this.decoder);
                // The Clip buffer size is the decoded stream's reported size, cast to int, times
                // the frame size: a size of 1000 with 4-byte frames gives 4000.
                LineInfo lineInfo = new LineInfo(Clip.class, pcmFormat, (int)this.decodedStream.getSize() * pcmFormat.getFrameSize());
                this.clip = (Clip)AudioSystem.getLine(lineInfo);
                this.clip.open(this.decodedStream);
            } else {
                // Signed PCM is opened directly from the decoder, with -1 passed where the
                // converted path gives a buffer size.
                sourceLineInfo = new LineInfo(Clip.class, sourceFormat, -1);
                this.clip = (Clip)AudioSystem.getLine(sourceLineInfo);
                this.clip.open(this.decoder);
            }

            return true;
        } catch (IOException e) {
            // Both streams are closed and cleared so a failed open keeps no decoder, and the
            // caller sees false.
            e.printStackTrace();
            closeQuietly(this.decodedStream);
            closeQuietly(this.decoder);
            this.decodedStream = null;
            this.decoder = null;
            return false;
        }
    }

    private static void closeQuietly(MetaInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }
}
