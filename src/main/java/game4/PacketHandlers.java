/*
 * Decodes table packets for the screen held in GameCanvas.bauCuaScreen. Each handler opens the
 * packet's data stream, drops two leading bytes, reads its payload and passes the values to one or
 * two methods of that screen. When the screen is null the payload is still read and then
 * discarded. An IOException is printed and ends the handler, skipping the screen call for any
 * value not yet read.
 */
package game4;

import java.io.DataInputStream;
import java.io.IOException;

public class PacketHandlers {

    public static void onSlotResult(PacketBuffer pkb) {
        try {
            DataInputStream dis = pkb.getDataInput();
            // The two leading bytes are skipped in every handler, so payloads start at the third
            // byte; this one needs 5 bytes in all.
            dis.readByte();
            dis.readByte();
            byte[] d1 = new byte[1];
            byte[] d2 = new byte[1];
            byte[] d3 = new byte[1];
            d1[0] = dis.readByte();
            d2[0] = dis.readByte();
            d3[0] = dis.readByte();
            BauCuaTable canvas = GameCanvas.bauCuaScreen;
            if (canvas != null) {
                canvas.setDiceResult(d1[0], d2[0], d3[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onBoardState(PacketBuffer msg) {
        try {
            DataInputStream dis = msg.getDataInput();
            dis.readByte();
            dis.readByte();
            // One byte then six more, 9 bytes with the header; both go to setPlayerBets.
            byte b = dis.readByte();
            byte[] bets = new byte[6];
            for (int i = 0; i < 6; i++) {
                bets[i] = dis.readByte();
            }
            BauCuaTable canvas = GameCanvas.bauCuaScreen;
            if (canvas != null) {
                canvas.setPlayerBets(b, bets);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onBalances(PacketBuffer msg) {
        try {
            DataInputStream dis = msg.getDataInput();
            dis.readByte();
            dis.readByte();
            // Eight longs of 8 bytes each, so 66 bytes with the header.
            long[] longs = new long[8];
            for (int i = 0; i < 8; i++) {
                longs[i] = dis.readLong();
            }
            BauCuaTable canvas = GameCanvas.bauCuaScreen;
            if (canvas != null) {
                canvas.setPayouts(longs);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onBetCancelled(PacketBuffer pkb) {
        try {
            DataInputStream dis = pkb.getDataInput();
            dis.readByte();
            dis.readByte();
            // A single byte after the header, passed to setLastSeat.
            byte b = dis.readByte();
            BauCuaTable canvas = GameCanvas.bauCuaScreen;
            if (canvas != null) {
                canvas.setLastSeat(b);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onBetPlaced(PacketBuffer msg) {
        try {
            DataInputStream dis = msg.getDataInput();
            dis.readByte();
            dis.readByte();
            byte p1 = dis.readByte();
            byte p2 = dis.readByte();
            byte p3 = 0;
            // The third value is optional: with only two bytes after the header, available()
            // reports none left and p3 stays 0, so packets of 4 and 5 bytes both parse.
            if (dis.available() > 0) p3 = dis.readByte();
            BauCuaTable canvas = GameCanvas.bauCuaScreen;
            if (canvas != null) {
                canvas.setDuration(p1);
                GameCanvas.bauCuaScreen.startPhase(p2, p3);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onDiceResult(PacketBuffer pkb) {
        try {
            DataInputStream dis = pkb.getDataInput();
            dis.readByte();
            dis.readByte();
            byte[] d1 = new byte[1];
            byte[] d2 = new byte[1];
            byte[] d3 = new byte[1];
            byte[] d4 = new byte[1];
            // Four bytes after the header, handed to transferChips in read order.
            d1[0] = dis.readByte();
            d2[0] = dis.readByte();
            d3[0] = dis.readByte();
            d4[0] = dis.readByte();
            BauCuaTable canvas = GameCanvas.bauCuaScreen;
            if (canvas != null) {
                canvas.transferChips(d1[0], d2[0], d3[0], d4[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onBetsUpdate(PacketBuffer msg) {
        try {
            DataInputStream dis = msg.getDataInput();
            dis.readByte();
            dis.readByte();
            // Records of 10 bytes (byte, byte, long) are read until none remain, so a 32-byte
            // packet yields three onEvent calls. A trailing partial record throws EOFException
            // after the earlier records were already applied.
            while (dis.available() > 0) {
                byte b1 = dis.readByte();
                byte b2 = dis.readByte();
                long l = dis.readLong();
                BauCuaTable canvas = GameCanvas.bauCuaScreen;
                if (canvas != null) {
                    canvas.onEvent(b1, b2, l);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
