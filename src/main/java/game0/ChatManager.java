package game0;

import app.net.StreamConnection2;

import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Builds the client's requests and hands them to ServerConnection, which queues them until the
 * key exchange is done. Every method writes one packet: [type][u16 length][payload], payload in
 * DataOutputStream order (big-endian, strings as writeUTF).
 */
public final class ChatManager {
   private static ChatManager instance;

   public static ChatManager getInstance() {
      if(instance == null)
         instance = new ChatManager();

      return instance;
   }

   private static void send(PacketStream packet) {
      ServerConnection.getInstance().send(packet);
   }

   private static PacketStream empty(int type) {
      return new PacketStream((byte)type);
   }

   // ---- session and resources ----

   public final void requestData(byte step, byte version) {
      PacketStream p = empty(90);
      try {
         p.getOutput().writeByte(step);
         p.getOutput().writeByte(version);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestBigImage(byte index) {
      PacketStream p = empty(120);
      try {
         p.getOutput().writeByte(index);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestImage(byte kind, long id, byte extra) {
      PacketStream p = empty(126);
      try {
         p.getOutput().writeByte(kind);
         p.getOutput().writeLong(id);
         p.getOutput().writeByte(extra);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestClanIcon(int clanId) {
      PacketStream p = empty(115);
      try {
         p.getOutput().writeShort(clanId);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void login(String user, String password, String version) {
      PacketStream p = empty(1);
      try {
         p.getOutput().writeUTF(user);
         p.getOutput().writeUTF(password);
         p.getOutput().writeUTF(version);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   // The provider byte that -26 delivers and the settings keep.
   public final void setPartnerId(int partnerId) {
      sendByte(2, (byte)partnerId);
   }

   public final void setAgent(String agent) {
      PacketStream p = empty(13);
      try {
         p.getOutput().writeUTF(agent);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendClientInfo() {
      String platform = System.getProperty("microedition.platform");
      if(platform == null)
         platform = System.getProperty("os.name");

      PacketStream p = empty(15);
      try {
         p.getOutput().writeUTF(platform);
         p.getOutput().writeShort(GameCanvas.screenWidth);
         p.getOutput().writeShort(GameCanvas.screenHeight);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestPartnerId() {
      send(empty(-26));
   }

   public final void resetSession() {
      send(empty(18));
   }

   public final void joinRoom(byte type, int room) {
      PacketStream p = empty(23);
      try {
         p.getOutput().writeByte(type);
         p.getOutput().writeInt(room);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   // Closes the socket while the connection still counts as connected, so that the reader ends
   // through the close handler (onClose): it resets the connection and shows the login form.
   public final void disconnect() {
      StreamConnection2 connection = ServerConnection.connectionOf(ServerConnection.getInstance());
      try {
         if(connection != null)
            connection.close();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   // Both soft keys together: the global menu, whose one entry closes the connection.
   public final void openMenu() {
      Vector items = new Vector();
      items.addElement(new MenuItem2(Strings.exitLabel(), new DisconnectAction()));
      GameCanvas.scrollList.open(items, 0);
      // The two presses that opened it are spent: the screen's update() in this tick and the
      // menu's in the next would otherwise take them as select or close.
      GameCanvas.inputKey[12] = false;
      GameCanvas.inputKey[13] = false;
   }

   // ---- lobby and rooms ----

   public final void requestRoomList() {
      send(empty(6));
   }

   public final void requestLobbyNames() {
      send(empty(28));
   }

   public final void requestLevel(byte level) {
      PacketStream p = empty(7);
      try {
         p.getOutput().writeByte(level);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestTeamMatch(byte mode) {
      PacketStream p = empty(30);
      try {
         p.getOutput().writeByte(mode);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestQuickPlay(byte mode, String password) {
      PacketStream p = empty(31);
      try {
         p.getOutput().writeByte(mode);
         p.getOutput().writeUTF(password);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void selectServer(byte type, byte room, String password) {
      PacketStream p = empty(8);
      try {
         p.getOutput().writeByte(type);
         p.getOutput().writeByte(room);
         p.getOutput().writeUTF(password);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void joinPlayer(int playerId) {
      sendId(49, playerId);
   }

   public final void sendChat(String text) {
      PacketStream p = empty(9);
      try {
         p.getOutput().writeUTF(text);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void setReady(boolean ready) {
      sendFlag(16, ready);
   }

   public final void sendStartGame() {
      send(empty(20));
   }

   public final void selectMap(byte mapIndex) {
      sendByte(75, mapIndex);
   }

   public final void sendItems(int[] items) {
      PacketStream p = empty(94);
      try {
         for(int i = 0; i < items.length; i++)
            p.getOutput().writeByte(items[i]);

         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   // The room's bet, set by the host.
   public final void update(int bet) {
      sendId(19, bet);
   }

   // The character chosen in the room, sent before the ready flag.
   public final void sendTarget(int character) {
      sendByte(69, (byte)character);
   }

   public final void requestSelect(int playerId) {
      sendId(68, playerId);
   }

   public final void requestFriends() {
      send(empty(29));
   }

   public final void sendInvite(int playerId) {
      sendId(5, playerId);
   }

   public final void navigate(byte target) {
      sendByte(14, target);
   }

   public final void sendBetRequest(byte[] bets) {
      PacketStream p = empty(-98);
      try {
         p.getOutput().writeByte(1);
         for(int i = 0; i < bets.length; i++)
            p.getOutput().writeByte(bets[i]);

         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendRollRequest(int roomId, byte round) {
      PacketStream p = empty(-98);
      try {
         p.getOutput().writeByte(2);
         p.getOutput().writeInt(roomId);
         p.getOutput().writeByte(round);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendTransferRequest(int roomId, byte round, byte source, byte target, byte amount) {
      PacketStream p = empty(-98);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(5);
         out.writeInt(roomId);
         out.writeByte(round);
         out.writeByte(source);
         out.writeByte(target);
         out.writeByte(amount);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void setInGame(boolean inGame) {
      sendFlag(-97, inGame);
   }

   // ---- battle ----

   public final void sendMove(short x, short y) {
      sendPoint(21, x, y);
   }

   public final void sendLanding(short x, short y) {
      sendPoint(53, x, y);
   }

   public final void send(byte weapon, short x, short y, short angle, byte charge, byte release, byte power) {
      sendShot(22, weapon, x, y, angle, charge, release, power);
   }

   public final void sendExtended(byte weapon, short x, short y, short angle, byte charge, byte release, byte power) {
      sendShot(84, weapon, x, y, angle, charge, release, power);
   }

   public final void sendStatus(byte status) {
      sendByte(37, status);
   }

   public final void sendAction(byte item) {
      sendByte(95, item);
   }

   public final void reportHits(byte count, int[] flags, int[] aux) {
      PacketStream p = empty(38);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(count);
         for(int i = 0; i < count; i++) {
            out.writeInt(flags[i]);
            out.writeInt(aux[i]);
         }

         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void endTurn() {
      send(empty(39));
   }

   public final void notifyBattleEnded() {
      send(empty(40));
   }

   public final void prepareQuit() {
      send(empty(41));
   }

   public final void finishQuit() {
      send(empty(42));
   }

   // ---- menus and features ----

   public final void requestTraining() {
      send(empty(43));
   }

   public final void sendUpgrade(byte index, byte currency) {
      PacketStream p = empty(74);
      try {
         p.getOutput().writeByte(index);
         p.getOutput().writeByte(currency);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendRequest(int playerId) {
      sendId(32, playerId);
   }

   /**
    * The room's player list message (78) in its other form: false and a player's id invites that
    * player into the room (the friend list's key while a room is open); see requestAll.
    */
   public final void setLevelState(boolean list, int playerId) {
      requestAll(list, playerId);
   }

   public final void requestAll(boolean all, int id) {
      PacketStream p = empty(78);
      try {
         p.getOutput().writeBoolean(all);
         p.getOutput().writeInt(id);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestPage(int page) {
      sendByte(79, (byte)page);
   }

   public final void requestLevels(byte page) {
      sendByte(116, page);
   }

   public final void requestClan(int clanId) {
      PacketStream p = empty(117);
      try {
         p.getOutput().writeShort(clanId);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestGroupList(byte page, int clanId) {
      PacketStream p = empty(118);
      try {
         p.getOutput().writeByte(page);
         p.getOutput().writeShort(clanId);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestTopList(byte type, int page) {
      PacketStream p = empty(-14);
      try {
         p.getOutput().writeByte(type);
         p.getOutput().writeByte(page);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestTasks(byte mode, byte id) {
      PacketStream p = empty(-23);
      try {
         p.getOutput().writeByte(mode);
         p.getOutput().writeByte(id);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestProfile(int playerId) {
      sendId(99, playerId);
   }

   public final void sendValues(int[] values) {
      PacketStream p = empty(98);
      try {
         for(int i = 0; i < values.length; i++)
            p.getOutput().writeInt(values[i]);

         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendCredentials(String oldPassword, String newPassword) {
      PacketStream p = empty(44);
      try {
         p.getOutput().writeUTF(oldPassword);
         p.getOutput().writeUTF(newPassword);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendName(String name) {
      PacketStream p = empty(87);
      try {
         p.getOutput().writeUTF(name);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestMailbox() {
      send(empty(122));
   }

   public final void requestBoard(byte mode, byte index, long id, long quantity) {
      PacketStream p = empty(-3);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(mode);
         out.writeByte(index);
         out.writeLong(id);
         out.writeLong(quantity);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestClanRanking(byte mode, byte page, byte filter) {
      PacketStream p = empty(-12);
      try {
         p.getOutput().writeByte(mode);
         p.getOutput().writeByte(page);
         p.getOutput().writeByte(filter);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void buyItem(int kind, int index, int amount) {
      PacketStream p = empty(72);
      try {
         p.getOutput().writeByte(kind);
         p.getOutput().writeByte(index);
         p.getOutput().writeInt(amount);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   // One unit of the item.
   public final void sendPurchase(byte mode, byte currency, long id) {
      sendPurchase(mode, currency, id, 1L);
   }

   public final void sendPurchase(byte mode, byte currency, long id, long amount) {
      PacketStream p = empty(60);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(mode);
         out.writeByte(currency);
         out.writeLong(id);
         out.writeLong(amount);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendItemAction(byte mode, int dbKey) {
      PacketStream p = empty(102);
      try {
         p.getOutput().writeByte(mode);
         p.getOutput().writeInt(dbKey);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendSelection(byte mode, byte count, int[] ids, int[] quantities) {
      PacketStream p = empty(104);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(mode);
         out.writeByte(count);
         for(int i = 0; i < count; i++) {
            out.writeInt(ids[i]);
            out.writeInt(quantities[i]);
         }

         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendItem(byte mode, int[] ids, short value, byte option) {
      PacketStream p = empty(104);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(mode);
         out.writeByte(ids.length);
         for(int i = 0; i < ids.length; i++)
            out.writeInt(ids[i]);

         out.writeShort(value);
         out.writeByte(option);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendItemRequest(byte mode, byte count, int[] ids, int[] quantities) {
      PacketStream p = empty(54);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(mode);
         out.writeByte(count);
         for(int i = 0; i < count; i++) {
            out.writeInt(ids[i]);
            out.writeInt(quantities[i]);
         }

         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void timerOf(byte slot) {
      sendByte(-17, slot);
   }

   public final void sendNumber(byte kind, int value) {
      PacketStream p = empty(61);
      try {
         p.getOutput().writeByte(kind);
         p.getOutput().writeInt(value);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void requestSpin(byte type, int count) {
      PacketStream p = empty(110);
      try {
         p.getOutput().writeByte(type);
         p.getOutput().writeInt(count);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendGiftCode(String command, String first, String second) {
      PacketStream p = empty(62);
      try {
         p.getOutput().writeUTF(command);
         p.getOutput().writeUTF(first);
         p.getOutput().writeUTF(second);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void sendRewardRequest(byte mode, String id) {
      PacketStream p = empty(65);
      try {
         p.getOutput().writeByte(mode);
         p.getOutput().writeUTF(id);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void resetPlayer(byte value) {
      sendByte(66, value);
   }

   // ---- answers to server questions, room host, craft, private message ----

   // Yes to a server question (-25), by its request id.
   public final void answer(int requestId, boolean yes) {
      PacketStream p = empty(-25);
      try {
         p.getOutput().writeInt(requestId);
         p.getOutput().writeBoolean(yes);
         send(p);
      } catch(Exception e) {
      }
   }

   // Yes to a server question (63): the two values it came with.
   public final void sendConfirm(String first, String second) {
      PacketStream p = empty(63);
      try {
         p.getOutput().writeUTF(first);
         p.getOutput().writeUTF(second);
         send(p);
      } catch(Exception e) {
      }
   }

   // The room host removes a player from the room.
   public final void kickPlayer(int playerId) {
      sendId(11, playerId);
   }

   // Looks up players by name; the answer (36) lists the matches.
   public final void findPlayer(String name) {
      PacketStream p = empty(36);
      try {
         p.getOutput().writeUTF(name);
         send(p);
      } catch(Exception e) {
      }
   }

   // Mode 0 asks for the recipes that use an item, mode 1 crafts the recipe at that index.
   public final void sendCraft(byte mode, int id) {
      PacketStream p = empty(-18);
      try {
         p.getOutput().writeByte(mode);
         p.getOutput().writeInt(id);
         send(p);
      } catch(Exception e) {
      }
   }

   // A text message to one player; the receiver gets it as 5 (sender id, sender name, text).
   public final void sendPrivateMessage(int playerId, String text) {
      PacketStream p = empty(123);
      try {
         p.getOutput().writeInt(playerId);
         p.getOutput().writeUTF(text);
         send(p);
      } catch(Exception e) {
      }
   }

   // ---- shared payload shapes ----

   private static void sendByte(int type, byte value) {
      PacketStream p = empty(type);
      try {
         p.getOutput().writeByte(value);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   private static void sendFlag(int type, boolean value) {
      PacketStream p = empty(type);
      try {
         p.getOutput().writeBoolean(value);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   private static void sendId(int type, int id) {
      PacketStream p = empty(type);
      try {
         p.getOutput().writeInt(id);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   private static void sendPoint(int type, short x, short y) {
      PacketStream p = empty(type);
      try {
         p.getOutput().writeShort(x);
         p.getOutput().writeShort(y);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   private static void sendShot(int type, byte weapon, short x, short y, short angle, byte charge, byte release, byte power) {
      PacketStream p = empty(type);
      try {
         DataOutputStream out = p.getOutput();
         out.writeByte(weapon);
         out.writeShort(x);
         out.writeShort(y);
         out.writeShort(angle);
         out.writeByte(charge);
         out.writeByte(release);
         out.writeByte(power);
         send(p);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }
}
