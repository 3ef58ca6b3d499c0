/*
 * Decodes server packets for a three-dice betting screen: each static handler takes the packet's
 * input stream, discards two header bytes, reads a fixed layout of bytes or longs, and forwards
 * the values to GameCanvas.bauCuaScreen. The screen comes from a shared static field, so a packet
 * that arrives while no screen exists is still parsed and then dropped. Read errors are caught and
 * printed inside each handler, and every read happens before the screen call, so a short packet
 * leaves the screen untouched except in handleHistory.
 */
package game0;

import java.io.DataInputStream;
import java.io.IOException;

public class BauCuaPacketHandler {

    /**
     * Layout after the header is three single-byte die faces, passed to the screen in the order
     * read.
     */
    public static void handleDice(PacketStream packet) {
        try {
            DataInputStream in = packet.getInput();
            // two leading bytes are skipped
            in.readByte();
            in.readByte();
            byte die1 = in.readByte();
            byte die2 = in.readByte();
            byte die3 = in.readByte();

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.onDiceResult(die1, die2, die3);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one seat byte and then exactly six bet bytes, one per betting face, into an array
     * built fresh for each packet.
     */
    public static void handlePlayerBets(PacketStream packet) {
        try {
            DataInputStream in = packet.getInput();
            in.readByte();
            in.readByte();
            byte seat = in.readByte();
            byte[] bets = new byte[6];
            for (int i = 0; i < 6; ++i) {
                bets[i] = in.readByte();
            }

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setPlayerBets(seat, bets);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads eight big-endian 8-byte longs, so a complete packet is 2 + 8 × 8 = 66 bytes; fewer
     * bytes throw before setPayouts is reached.
     */
    public static void handlePayouts(PacketStream packet) {
        try {
            DataInputStream in = packet.getInput();
            in.readByte();
            in.readByte();
            long[] payouts = new long[8];
            for (int i = 0; i < 8; ++i) {
                payouts[i] = in.readLong();
            }

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setPayouts(payouts);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header plus a single result byte; any further bytes are left unread.
     */
    public static void handleLastResult(PacketStream packet) {
        try {
            DataInputStream in = packet.getInput();
            in.readByte();
            in.readByte();
            byte result = in.readByte();

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setLastResult(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The duration is set before the phase is started, and both calls are skipped together when no
     * screen exists.
     */
    public static void handleSettle(PacketStream packet) {
        try {
            DataInputStream in = packet.getInput();
            in.readByte();
            in.readByte();
            byte duration = in.readByte();
            byte phase = in.readByte();
            // the trailing byte is optional
            byte targetSeat = 0;
            // When the byte is absent, targetSeat stays 0.
            if (in.available() > 0) {
                targetSeat = in.readByte();
            }

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.setDurationMinutes(duration);
                GameCanvas.bauCuaScreen.startPhase(phase, targetSeat);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seat, source face, target face and amount are read as four signed bytes in that order, so a
     * wire value above 127 arrives negative.
     */
    public static void handleTransfer(PacketStream packet) {
        try {
            DataInputStream in = packet.getInput();
            in.readByte();
            in.readByte();
            byte seat = in.readByte();
            byte fromFace = in.readByte();
            byte toFace = in.readByte();
            byte amount = in.readByte();

            if (GameCanvas.bauCuaScreen != null) {
                GameCanvas.bauCuaScreen.transferChips(seat, fromFace, toFace, amount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is 10 bytes: two bytes, then an 8-byte time. Entries are dispatched one by one, so a
     * truncated final entry throws after earlier ones were applied.
     */
    public static void handleHistory(PacketStream packet) {
        try {
            DataInputStream in = packet.getInput();
            in.readByte();
            in.readByte();

            // available() counts the bytes not yet read, so the loop ends once the stream is
            // drained; a 32-byte packet (2 + 3 × 10) yields three onTimeSync calls.
            while (in.available() > 0) {
                byte totalTime = in.readByte();
                byte remaining = in.readByte();
                long serverTime = in.readLong();

                // The null check sits inside the loop, so entries are still consumed when no
                // screen exists.
                if (GameCanvas.bauCuaScreen != null) {
                    GameCanvas.bauCuaScreen.onTimeSync(totalTime, remaining, serverTime);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
