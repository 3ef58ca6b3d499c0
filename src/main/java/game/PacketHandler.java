/*
 * Static readers for the dice-table packets. Each one skips two leading bytes, reads fixed fields
 * in order, and forwards them to GameCanvas.bauCuaScreen when it exists. Read errors are printed,
 * and nothing is forwarded for the field that failed.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

public class PacketHandler {
    public static void readTurnResult(PacketBuffer buffer) {
    try {
        DataInputStream d = buffer.getReader();

        // Two leading bytes are skipped in every reader before the payload.
        d.readByte();
        d.readByte();

        byte d1 = d.readByte();
        byte d2 = d.readByte();
        byte d3 = d.readByte();

        // The fields are read before this check, so the packet is consumed even when no table
        // screen exists.
        BauCuaTable table = GameCanvas.bauCuaScreen;
        if (table != null) {
            table.startResult(d1, d2, d3);
        }

    } catch (IOException e) {
        e.printStackTrace();
    }
}
    
     public static void readPlayerDice(PacketBuffer buffer) {
    try {
        DataInputStream d = buffer.getReader();

        d.readByte();
        d.readByte();

        byte mySeat = d.readByte();

        // Six bet bytes follow the seat byte.
        byte[] bets = new byte[6];

        for (int i = 0; i < 6; i++) {
            bets[i] = d.readByte();
        }

        BauCuaTable table = GameCanvas.bauCuaScreen;
        if (table != null) {
            table.setPlayerBets(mySeat, bets);
        }

    } catch (IOException e) {
        e.printStackTrace();
    }
}
     
     public static void readHistory(PacketBuffer buffer) {
    try {
        DataInputStream d = buffer.getReader();

        d.readByte();
        d.readByte();

        // Eight 8-byte values, 64 bytes in all.
        long[] money = new long[8];
       

        for (int i = 0; i < 8; i++) {
            money[i] = d.readLong();
        }

        BauCuaTable table = GameCanvas.bauCuaScreen;
        if (table != null) {
             table.setWinnings(money);
           
        }

    } catch (IOException e) {
        e.printStackTrace();
    }
}

    public static void readRoundStart(PacketBuffer buffer) {
        try {
            DataInputStream d = buffer.getReader();

            d.readByte();
            d.readByte();

            byte seat = d.readByte();

            BauCuaTable table = GameCanvas.bauCuaScreen;
            if (table != null) {
                table.setSelectedSeat(seat);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readBetResult(PacketBuffer buffer) {
        try {
            DataInputStream d = buffer.getReader();

            d.readByte();
            d.readByte();

            byte minute = d.readByte();
            byte second = d.readByte();

            // A trailing byte is optional; when the packet ends after the seconds byte, isDraw
            // stays 0.
            byte isDraw = 0;
            if (d.available() > 0) {
                isDraw = d.readByte();
            }

            BauCuaTable table = GameCanvas.bauCuaScreen;
            if (table != null) {
                table.setRoundMinutes(minute);
                // Same object as table, read again from the static field.
                GameCanvas.bauCuaScreen.startPhase(second, isDraw);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readRollResult(PacketBuffer buffer) {
        try {
            DataInputStream d = buffer.getReader();

            d.readByte();
            d.readByte();

            byte dice0  = d.readByte();
            byte wins   = d.readByte();
            byte result = d.readByte();
            byte count  = d.readByte();

            BauCuaTable table = GameCanvas.bauCuaScreen;
            if (table != null) {
                table.transferChips(
                    dice0,
                    wins,
                    result,
                    count
                );
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readBetBatch(PacketBuffer buffer) {
        try {
            DataInputStream d = buffer.getReader();

            d.readByte();
            d.readByte();

            // the rest of the packet is a list of (seat, chip, money) entries
            while (d.available() > 0) {

                // Each entry is 10 bytes (1 + 1 + 8). If the packet ends partway through an entry,
                // readLong throws EOFException, which is caught below; entries already passed to
                // the table stay applied.
                byte seat   = d.readByte();
                byte chip   = d.readByte();
                long money  = d.readLong();

                BauCuaTable table = GameCanvas.bauCuaScreen;
                if (table != null) {
                    table.onTimeSync(seat, chip, money);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
