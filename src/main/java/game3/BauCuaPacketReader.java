/*
 * Decodes incoming table messages and hands each decoded field to the screen held in
 * GameCanvas.bauCuaScreen. Every handler discards two leading bytes, reads its layout of bytes and
 * longs, and calls one method on the screen only when that screen is not null; a message that
 * arrives with no screen is read and dropped. A read failure prints a stack trace and ends the
 * handler. Except in handleLogs, where earlier records have already been passed on, the screen
 * then gets nothing from that message.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;

public class BauCuaPacketReader {
  public static void handleRoll(Message msg) {
    try {
      DataInputStream dis = msg.getInput();
      dis.readByte(); // skip header
      // This is the second byte of the two-byte prefix; without it every later field would be read
      // one byte early.
      dis.readByte();
      // The three dice values are one byte each and are passed on in the order read.
      byte d1 = dis.readByte();
      byte d2 = dis.readByte();
      byte d3 = dis.readByte();
      BauCuaTable screen = GameCanvas.bauCuaScreen;
      if (screen != null) {
        screen.setDiceResults(d1, d2, d3);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void handleBoard(Message msg) {
    try {
      DataInputStream dis = msg.getInput();
      dis.readByte(); // skip header
      dis.readByte();
      byte idx = dis.readByte();
      // Exactly six bytes follow the seat index. A shorter message throws EOFException, an
      // IOException, before setSeatBets is called.
      byte[] arr = new byte[6];
      for (int i = 0; i < 6; i++) {
        arr[i] = dis.readByte();
      }
      BauCuaTable screen = GameCanvas.bauCuaScreen;
      if (screen != null) {
        screen.setSeatBets(idx, arr);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void handleLongs(Message msg) {
    try {
      DataInputStream dis = msg.getInput();
      dis.readByte(); // skip header
      dis.readByte();
      // Eight longs make 64 payload bytes after the prefix.
      long[] arr = new long[8];
      for (int i = 0; i < 8; i++) {
        arr[i] = dis.readLong();
      }
      BauCuaTable screen = GameCanvas.bauCuaScreen;
      if (screen != null) {
        screen.setWinnings(arr);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void handleStatus(Message msg) {
    try {
      DataInputStream dis = msg.getInput();
      dis.readByte(); // skip header
      dis.readByte();
      byte idx = dis.readByte();
      BauCuaTable screen = GameCanvas.bauCuaScreen;
      if (screen != null) {
        screen.setSeatIndex(idx);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void handlePlayerBet(Message msg) {
    try {
      DataInputStream dis = msg.getInput();
      dis.readByte(); // skip header
      dis.readByte();
      byte room = dis.readByte();
      byte phase = dis.readByte();
      byte poolId = 0;
      // The pool id is optional. If no byte remains, it stays 0, so a four-byte message is still
      // accepted.
      if (dis.available() > 0) {
        poolId = dis.readByte();
      }
      BauCuaTable screen = GameCanvas.bauCuaScreen;
      if (screen != null) {
        screen.setRoundMinutes(room);
        GameCanvas.bauCuaScreen.startPhase(phase, poolId);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void handleFourBytes(Message msg) {
    try {
      DataInputStream dis = msg.getInput();
      dis.readByte(); // skip header
      dis.readByte();
      byte f = dis.readByte();
      byte won = dis.readByte();
      byte g = dis.readByte();
      byte h = dis.readByte();
      BauCuaTable screen = GameCanvas.bauCuaScreen;
      if (screen != null) {
        screen.transferChips(f, won, g, h);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void handleLogs(Message msg) {
    try {
      DataInputStream dis = msg.getInput();
      dis.readByte(); // skip header
      dis.readByte();
      // Each record is 10 bytes: room, assets and an 8-byte time. A partial record at the end
      // throws midway. The screen is looked up again for every record.
      while (dis.available() > 0) {
        byte room = dis.readByte();
        byte assets = dis.readByte();
        long time = dis.readLong();
        BauCuaTable screen = GameCanvas.bauCuaScreen;
        if (screen != null) {
          screen.onTimeUpdate(room, assets, time);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
