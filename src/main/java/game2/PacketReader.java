/*
 * Decodes packets for GameCanvas.bauCuaScreen. Each reader takes the buffer's data stream, skips
 * two leading bytes, reads a fixed layout of bytes or longs and hands the values to that screen.
 * The screen is called only when it exists, but the bytes are consumed either way. An IOException
 * is printed and swallowed, so a short packet produces no call to the screen, except in
 * readTimedUpdates, where earlier records have already been delivered.
 */
package game2;

import java.io.DataInputStream;
import java.io.IOException;

public class PacketReader {

    public static void readSlotUpdate(ByteBuffer buffer) {
        try {
            DataInputStream dataInputStream = buffer.getDataInput();
            // The two leading bytes are read and dropped; the next three are passed to
            // startResults in the order read.
            dataInputStream.readByte();
            dataInputStream.readByte();
            byte first = dataInputStream.readByte();
            byte second = dataInputStream.readByte();
            byte third = dataInputStream.readByte();
            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.startResults(first, second, third);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readSixByteUpdate(ByteBuffer buffer) {
        try {
            DataInputStream dataInputStream = buffer.getDataInput();
            dataInputStream.readByte();
            dataInputStream.readByte();
            byte player = dataInputStream.readByte();
            // One player byte follows, then exactly six bet bytes.
            byte[] bets = new byte[6];

            for (int i = 0; i < 6; ++i) {
                bets[i] = dataInputStream.readByte();
            }

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setPlayerBets(player, bets);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readLongArrayUpdate(ByteBuffer buffer) {
        try {
            DataInputStream dataInputStream = buffer.getDataInput();
            dataInputStream.readByte();
            dataInputStream.readByte();
            // Eight longs follow, each read as eight big-endian bytes, so the payload after the
            // skipped pair is 64 bytes.
            long[] payouts = new long[8];

            for (int i = 0; i < 8; ++i) {
                payouts[i] = dataInputStream.readLong();
            }

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setPayouts(payouts);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readByteUpdate(ByteBuffer buffer) {
        try {
            DataInputStream dataInputStream = buffer.getDataInput();
            dataInputStream.readByte();
            dataInputStream.readByte();
            byte selected = dataInputStream.readByte();
            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setSelected(selected);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readTwoByteUpdate(ByteBuffer buffer) {
        try {
            DataInputStream dataInputStream = buffer.getDataInput();
            dataInputStream.readByte();
            dataInputStream.readByte();
            byte minutes = dataInputStream.readByte();
            byte phase = dataInputStream.readByte();
            byte extra = 0;
            // The trailing byte is optional: a four-byte packet leaves extra at 0, and a five-byte
            // one reads it. Minutes are set before the phase starts.
            if (dataInputStream.available() > 0) {
                extra = dataInputStream.readByte();
            }

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setRoundMinutes(minutes);
                GameCanvas.bauCuaScreen.startPhase(phase, extra);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readFourByteUpdate(ByteBuffer buffer) {
        try {
            DataInputStream dataInputStream = buffer.getDataInput();
            dataInputStream.readByte();
            dataInputStream.readByte();
            // Four bytes are forwarded unchanged to applyTransfer.
            byte first = dataInputStream.readByte();
            byte second = dataInputStream.readByte();
            byte third = dataInputStream.readByte();
            byte fourth = dataInputStream.readByte();
            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.applyTransfer(first, second, third, fourth);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readTimedUpdates(ByteBuffer buffer) {
        try {
            DataInputStream input = buffer.getDataInput();
            input.readByte();
            input.readByte();

            // Records of 10 bytes (two bytes and a long) repeat until the stream is empty. With 32
            // bytes after the skipped pair, three records are delivered; the last 2 bytes then
            // throw when the long is read.
            while (input.available() > 0) {
                byte first = input.readByte();
                byte second = input.readByte();
                long amount = input.readLong();
                if (GameCanvas.bauCuaScreen != null) {
                    GameCanvas.bauCuaScreen.onResultUpdate(first, second, amount);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
