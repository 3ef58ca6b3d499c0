package app.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ios.AudioManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

/**
 * Players made through AudioPlayerFactory, as game0's SoundManager makes them. They must work the
 * same with and without a sound device: without one they run silent.
 */
class AudioPlayerFactoryTest {

    /** A 50 ms 440 Hz tone, 16-bit mono PCM, as a WAV or AU file. */
    private static byte[] tone(AudioFileFormat.Type fileType) throws Exception {
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, fileType == AudioFileFormat.Type.AU);
        byte[] pcm = new byte[800];
        for (int i = 0; i < pcm.length / 2; i++) {
            int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) (format.isBigEndian() ? v >> 8 : v);
            pcm[2 * i + 1] = (byte) (format.isBigEndian() ? v : v >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), fileType, out);
        return out.toByteArray();
    }

    /** One quarter note of middle C as a standard MIDI file. */
    private static byte[] midiNote() throws Exception {
        javax.sound.midi.Sequence sequence = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 24);
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 24));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.sound.midi.MidiSystem.write(sequence, 0, out);
        return out.toByteArray();
    }

    private static void setVolumeAndStart(MidiPlayer player) throws Exception {
        player.stop();
        Control control = player.getControl("VolumeControl");
        assertTrue(control instanceof VolumeControl);
        assertEquals(40, ((VolumeControl) control).setLevel(40));
        assertEquals(100, ((VolumeControl) control).setLevel(250));
        assertEquals(0L, player.setPosition(0L));
        player.start();
    }

    @Test
    void wavPlayerOpensStartsAndTakesTheVolume() throws Exception {
        MidiPlayer player = AudioPlayerFactory.createPlayer(new ByteArrayInputStream(tone(AudioFileFormat.Type.WAVE)), "audio/x-wav");
        assertTrue(player instanceof EncodedAudioPlayer);
        setVolumeAndStart(player);
        assertNull(player.getControl("GainControl"));
    }

    @Test
    void midiPlayerOpensStartsAndTakesTheVolume() throws Exception {
        MidiPlayer player = AudioPlayerFactory.createPlayer(new ByteArrayInputStream(midiNote()), "audio/midi");
        assertTrue(player instanceof MidiAudioPlayer);
        setVolumeAndStart(player);
    }

    @Test
    void sampledPlayerTakesTheSystemSoundPathWithoutIosBindings() throws Exception {
        assertFalse(AudioManager.getInstance().isAvailable());
        MidiPlayer player = AudioPlayerFactory.createPlayer(new ByteArrayInputStream(tone(AudioFileFormat.Type.AU)), "audio/basic");
        assertNotNull(player);
        player.start();
    }

    @Test
    void undecodableDataIsAMediaExceptionAndUnknownTypesGetNoPlayer() throws Exception {
        byte[] junk = "this is not a sound".getBytes("US-ASCII");
        assertThrows(MediaException.class, () -> AudioPlayerFactory.createPlayer(new ByteArrayInputStream(junk), "audio/x-wav"));
        assertThrows(MediaException.class, () -> AudioPlayerFactory.createPlayer(new ByteArrayInputStream(junk), "audio/mpeg"));
        assertNull(AudioPlayerFactory.createPlayer(new ByteArrayInputStream(junk), "audio/ogg"));
    }
}
