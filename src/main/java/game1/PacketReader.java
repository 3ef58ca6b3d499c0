/*
 * Static decoders for server packets aimed at GameCanvas.bauCuaScreen. Each handler takes the
 * packet's DataInputStream, reads and discards two leading bytes, reads its fields and passes them
 * to the screen. Fields are read before the null check, so a packet is consumed even when the
 * screen is absent. A packet too short for its fields makes DataInputStream throw an IOException,
 * which is printed and ends the handler without calling the screen.
 */
package game1;

import java.io.DataInputStream;
import java.io.IOException;

public class PacketReader {
   public static void handleResultPacket(PacketBuffer packet) {
      try {
         DataInputStream in = packet.getInput();
         in.readByte();
         in.readByte();
         byte d1 = in.readByte();
         byte d2 = in.readByte();
         byte d3 = in.readByte();
         if (GameCanvas.bauCuaScreen != null) {
            GameCanvas.bauCuaScreen.setDiceResults(d1, d2, d3);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void handleBetsPacket(PacketBuffer packet) {
      try {
         DataInputStream in = packet.getInput();
         in.readByte();
         in.readByte();
         byte seatIdx = in.readByte();
         // The body after the seat byte is read as exactly six chip bytes; any further bytes are
         // left unread.
         byte[] chips = new byte[6];

         for(int i = 0; i < chips.length; ++i) {
            chips[i] = in.readByte();
         }

         if (GameCanvas.bauCuaScreen != null) {
            GameCanvas.bauCuaScreen.setSeatChips(seatIdx, chips);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void handleLongsPacket(PacketBuffer packet) {
      try {
         DataInputStream in = packet.getInput();
         in.readByte();
         in.readByte();
         // Eight big-endian longs follow the header, 64 bytes in all.
         long[] values = new long[8];

         for(int i = 0; i < values.length; ++i) {
            values[i] = in.readLong();
         }

         if (GameCanvas.bauCuaScreen != null) {
            GameCanvas.bauCuaScreen.setPayouts(values);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void handleTurnPacket(PacketBuffer packet) {
      try {
         DataInputStream in = packet.getInput();
         in.readByte();
         in.readByte();
         byte playerIdx = in.readByte();
         if (GameCanvas.bauCuaScreen != null) {
            GameCanvas.bauCuaScreen.setPendingIndex(playerIdx);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void handleSetPacket(PacketBuffer packet) {
      try {
         DataInputStream in = packet.getInput();
         in.readByte();
         in.readByte();
         byte minutes = in.readByte();
         byte seconds = in.readByte();
         // The last field is optional: when nothing is left after the seconds byte, millis stays
         // 0.
         byte millis = 0;
         if (in.available() > 0) {
            millis = in.readByte();
         }

         if (GameCanvas.bauCuaScreen != null) {
            GameCanvas.bauCuaScreen.setDurationMinutes(minutes);
            GameCanvas.bauCuaScreen.startPhase(seconds, millis);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void handleFourBytePacket(PacketBuffer packet) {
      try {
         DataInputStream in = packet.getInput();
         in.readByte();
         in.readByte();
         byte b1 = in.readByte();
         byte b2 = in.readByte();
         byte b3 = in.readByte();
         byte b4 = in.readByte();
         if (GameCanvas.bauCuaScreen != null) {
            GameCanvas.bauCuaScreen.moveChips(b1, b2, b3, b4);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void handleRecordsPacket(PacketBuffer packet) {
      try {
         DataInputStream in = packet.getInput();
         in.readByte();
         in.readByte();

         // Each record: two bytes followed by a long.
         while (in.available() > 0) {
            // Records are 10 bytes each and are passed on one at a time, so a truncated last
            // record throws only after the earlier ones have reached the screen.
            byte idx = in.readByte();
            byte kind = in.readByte();
            long time = in.readLong();
            // The screen is checked per record, so the stream is still read to the end while it is
            // null.
            if (GameCanvas.bauCuaScreen != null) {
               GameCanvas.bauCuaScreen.onServerTime(idx, kind, time);
            }
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
