/*
 * Singleton ServerMessageListener that turns server events into UI changes. It opens list screens,
 * creating the shared ItemListScreen on demand, and updates players in RoomScreen. It also shows
 * dialogs through GameCanvas and stores login details. loadServerAddress fetches a server list
 * over HTTP, caches it in a record store and connects to the first host and port in it;
 * loadServerKey reads that cache back. Most list handlers call GameCanvas.clean before switching
 * screens and choose the screen to enter from based on GameCanvas.cScreen. The static serverLoaded
 * flag stops further fetches once a connect has been made.
 */
package game3;

import app.net.Connector;
import app.net.HttpConnection;

import app.storage.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ServerMessageHandler implements ServerMessageListener {
   private static ServerMessageHandler instance;
   private static boolean serverLoaded;

   /**
    * The list is entered only over RoomScreen or MenuScreen2. From any other screen the items are
    * loaded but no screen is entered.
    */
   public static void showSearchResults(Vector items) {
      if (ItemListScreen.instance == null) {
         ItemListScreen.instance = new ItemListScreen();
      }

      GameCanvas.clean();
      ItemListScreen.instance.showList(items);
      if (GameCanvas.cScreen == RoomScreen.instance) {
         ItemListScreen.instance.onEnter(RoomScreen.instance);
      } else {
         if (GameCanvas.cScreen != MenuScreen2.instance) {
            return;
         }

         ItemListScreen.instance.onEnter(MenuScreen2.instance);
      }

   }

   /**
    * Reads record 1 from the store named by storageKey of "vt" plus key. Any exception, including
    * a missing store, yields null instead.
    */
   private static byte[] loadStoredBytes(String key) {
      try {
         RecordStore storeLoaded = RecordStore.openRecordStore(GameUtil.storageKey("vt" + key), false);
         byte[] record = storeLoaded.getRecord(1);
         storeLoaded.closeRecordStore();
         return record;
      } catch (Exception ignored) {
         return null;
      }
   }

   /**
    * Reads up to length bytes in 4096-byte chunks. Unlike CaptchaManager.readBytes, an early end
    * of stream returns what was read so far, so the result can be shorter than length.
    */
   private static byte[] readUpTo(InputStream is, int length) throws IOException {
      if (length < 0) {
         throw new IOException("Invalid content length: " + length);
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
      byte[] buffer = new byte[4096];
      int remaining = length;
      while (remaining > 0) {
         int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
         if (n < 0) {
            break;
         }
         out.write(buffer, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }

   public static ServerMessageHandler getInstance() {
      if (instance == null) {
         instance = new ServerMessageHandler();
      }

      return instance;
   }

   /**
    * Attaches a downloaded image to the matching entry on the current screen only. The level list
    * stops at its first match, while the item list and the room player list set every entry with a
    * matching uid.
    */
   public static void setImageForItem(short itemId, Image image) {
      if (GameCanvas.cScreen == LevelListScreen.instance) {
         LevelListScreen targetScreen = LevelListScreen.instance;
         int i = 0;

         while(true) {
            if (i >= targetScreen.items.size()) {
               break;
            }

            LevelEntry loadedLevel = (LevelEntry)targetScreen.items.elementAt(i);
            if (loadedLevel.itemId == itemId) {
               loadedLevel.image = image;
               break;
            }

            ++i;
         }
      }

      // The pending level screen holds a single level, which takes the image with no id check.
      if (GameCanvas.cScreen == LevelListScreen.pendingInstance) {
         LevelListScreen.pendingInstance.level.image = image;
      }

      int i;
      PlayerInfo entry;
      if (GameCanvas.cScreen == ItemListScreen.instance) {
         for(i = 0; i < ItemListScreen.instance.items.size(); ++i) {
            entry = (PlayerInfo)ItemListScreen.instance.items.elementAt(i);
            if (entry.uid == itemId) {
               entry.avatarImage = image;
            }
         }
      }

      if (GameCanvas.cScreen == RoomScreen.instance) {
         for(i = 0; i < RoomScreen.instance.players.size(); ++i) {
            entry = (PlayerInfo)RoomScreen.instance.players.elementAt(i);
            if (entry.uid == itemId) {
               entry.avatarImage = image;
            }
         }
      }

      // On the profile screen the image becomes the avatar whatever itemId is.
      if (GameCanvas.cScreen == ProfileScreen.instance) {
         ProfileScreen.instance.avatar = image;
      }

   }

   public static String loadServerKey() {
      // Returns the server list cached by loadServerAddress under the same key, decoded with the
      // platform charset, or null when nothing was stored.
      byte[] b = loadStoredBytes("ARMY2");
      return b == null ? null : new String(b);
   }

   @Override
   public final void loadServerAddress() {
      String raw = "";

      // Labelled blocks: break fetched moves on to caching and parsing, while break done jumps to
      // the final dialog. That jump happens on an exception, when g() does not return 200, or when
      // serverLoaded is already true.
      done: {
         if (!serverLoaded) {
            fetched: {
               HttpConnection conn;
               InputStream is;
               try {
                  conn = (HttpConnection)Connector.open("http://config.example:8080/server.txt");
                  conn.setRequestMethod("GET");
                  conn.setRequestProperty("Content-Type", "//text plain");
                  conn.setRequestProperty("Connection", "close");
                  if (conn.g() == 200) {
                     is = conn.e();
                     int l = (int)conn.b();
                     // When b() gives -1, nothing is read and raw stays empty, yet it still goes
                     // on to caching and parsing.
                     if (l != -1) {
                        byte[] b = readUpTo(is, l);
                        raw = new String(b);
                     }
                     break fetched;
                  }
               } catch (Exception ignored) {
                  break done;
               }

               break done;
            }

            // cache the fetched server list
            try {
               RecordStore storeSaved = RecordStore.openRecordStore(GameUtil.storageKey("vtARMY2"), true);
               byte[] data = raw.getBytes();
               // Overwrites record 1 when e() is positive and otherwise adds a record, so
               // loadStoredBytes reads back record 1.
               if (storeSaved.e() > 0) {
                  storeSaved.setRecord(1, data, 0, data.length);
               } else {
                  storeSaved.addRecord(data, 0, data.length);
               }

               storeSaved.closeRecordStore();
            } catch (Exception ignored) {
            }

            // first entry has the form "<name>:<host>:<port>"
            try {
               // Only the text before the first comma is used. For example,
               // "main:hostA:5000,backup:hostB:6000" connects to hostA on port 5000.
               int comma = raw.indexOf(",");
               if (comma != -1) {
                  raw = raw.substring(0, comma);
               }

               // 58 is the character code of ':'.
               int firstColon = raw.indexOf(58);
               int secondColon = firstColon == -1 ? -1 : raw.indexOf(58, firstColon + 1);
               // An entry without two colons, or with a port that does not parse, leaves
               // serverLoaded false, so the next call fetches again.
               if (firstColon != -1 && secondColon != -1) {
                  String host = raw.substring(firstColon + 1, secondColon).trim();
                  int port = Integer.parseInt(raw.substring(secondColon + 1).trim());
                  ServerConnection.getInstance().connectTo(host, port);
                  serverLoaded = true;
               }
            } catch (Exception ignored) {
            }
         }
      }

      // Shown on every path, including when the fetch failed or was skipped.
      GameCanvas.sendDialog(Strings.connectDone());
   }

   @Override
   public final void showDownload(String title, String url) {
      DownloadAction handler = new DownloadAction(url);
      // The middle item has an empty label but runs the same download handler as the first.
      GameCanvas.messageDialog.setContent(title, new MenuItem("Download", handler), new MenuItem("", handler), new MenuItem(Strings.close(), new CloseDialogAction()));
      GameCanvas.inputSystem = GameCanvas.messageDialog;
   }

   @Override
   public final void showItemList(Vector items) {
      GameCanvas.clean();
      if (ItemListScreen6.instance == null) {
         ItemListScreen6.instance = new ItemListScreen6();
      }

      ItemListScreen6.instance.setItems(items);
      ItemListScreen6.instance.show();
   }

   @Override
   public final void setPlayerReady(int playerId, boolean ready) {
      if (playerId == TerrainMidlet.myInfo.playerId) {
         GameCanvas.clean();
      }

      RoomScreen room = RoomScreen.instance;

      // Every entry with this playerId is updated, and myInfo mirrors the flag when the change is
      // for this player.
      for(int i = 0; i < room.players.size(); ++i) {
         PlayerInfo entry = (PlayerInfo)room.players.elementAt(i);
         if (entry.playerId == playerId) {
            entry.ready = ready;
            if (TerrainMidlet.myInfo.playerId == playerId) {
               TerrainMidlet.myInfo.ready = ready;
            }
         }
      }

   }

   @Override
   public final void openSmsLink(String message, String smsUrl) {
      TerrainMidlet.confirmSms(message, "sms://" + smsUrl, new SmsLinkOkAction(), new SmsLinkCancelAction());
   }

   @Override
   public final void showRoomMessage(String message, int playerId) {
      // In room mode 7 a message arriving while the room screen is active is dropped. Gameplay
      // chat is used only when the room screen is not active.
      if (RoomScreen.instance.isActive()) {
         if (RoomScreen.mode != 7) {
            RoomScreen.instance.showMessage(playerId, message);
            return;
         }
      } else if (GameplayScreen.instance.isActive()) {
         GameplayScreen.instance.addMessage(playerId, message);
      }

   }

   @Override
   public final void onRequestResult(byte resultCode) {
      if (ItemListScreen.instance == null) {
         ItemListScreen.instance = new ItemListScreen();
      }

      // Code 0 means sent, 2 means denied, and any other code means failed. After success on a
      // list opened in mode 2, as showRoomList opens it, the player leaves the room.
      if (resultCode == 0) {
         GameCanvas.sendDialog(Strings.requestSent());
         if (GameCanvas.cScreen == ItemListScreen.instance && ItemListScreen.instance.mode == 2) {
            GameClient.getInstance().leaveRoom();
         }

      } else {
         if (resultCode == 2) {
            GameCanvas.sendDialog(Strings.requestDenied());
         } else {
            GameCanvas.sendDialog(Strings.requestFailed());
         }

      }
   }

   @Override
   public final void showServerMessage(String message) {
      GameCanvas.sendDialog(message);
   }

   @Override
   public final void showError(String message) {
      GameCanvas.sendDialog(message);
   }

   @Override
   public final void onDisconnected() {
      GameCanvas.sendDialog(Strings.disconnected());
      // Empties the cached equipment lists before returning to the login screen, so nothing from
      // the ended session remains in them.
      if (EquipScreen.instance != null) {
         EquipScreen.allItems.removeAllElements();
         EquipScreen.instance.equipList.removeAllElements();
      }

      LoginScreen.instance.onShow();
   }

   @Override
   public final void showLevelList(byte pageIndex, Vector items) {
      if (ItemListScreen.instance == null) {
         ItemListScreen.instance = new ItemListScreen();
      }

      GameCanvas.clean();
      ItemListScreen.instance.pageIndex = pageIndex;
      ItemListScreen.instance.open(5, items);
      // The pending level screen is passed to onEnter as the screen the list is entered from.
      ItemListScreen.instance.onEnter(LevelListScreen.pendingInstance);
   }

   @Override
   public final void onLoginSuccess() {
      String password;
      // rememberMode 1 saves both the user name and the password. Any other mode saves empty
      // strings for both, though the typed name is still used for this session.
      if (LoginScreen.rememberMode == 1) {
         TerrainMidlet.myInfo.name = LoginScreen.instance.loginPanel.getText();
         GameUtil.saveString("caroun", LoginScreen.instance.loginPanel.getText());
         password = LoginScreen.instance.passwordPanel.getText();
      } else {
         TerrainMidlet.myInfo.name = LoginScreen.instance.loginPanel.getText();
         password = "";
         GameUtil.saveString("caroun", "");
      }

      GameUtil.saveString("caropass", password);
      GameCanvas.clean();
      // A new main menu is built on each login. The message list is linked to it only when it
      // already holds messages.
      MenuScreen2.instance = new MenuScreen2();
      MenuScreen2.instance.onShow();
      if (MessageListScreen.instance.items.size() != 0) {
         MessageListScreen.instance.setParentScreen(MenuScreen2.instance);
      }
   }

   @Override
   public final void onPlayerSwap(int playerId, byte newSeat) {
      GameCanvas.clean();
      RoomScreen.instance.swapPlayer(playerId, newSeat);
   }

   @Override
   public final void showWaiting() {
      GameCanvas.sendDialogWating(Strings.pleaseWait());
   }

   @Override
   public final void onPlayerKicked(int playerId, String reason) {
      RoomScreen.instance.resetPlayer(playerId);
      // Outside room mode 7, a kicked local player gets a dialog showing the reason; in mode 7 the
      // local player goes straight to ItemListScreen4. Any other kicked player has their seat set
      // to -1 and their status emptied.
      if (RoomScreen.mode != 7) {
         if (playerId == TerrainMidlet.myInfo.playerId) {
            GameCanvas.messageDialog.setContent(reason, null, new MenuItem("OK", new BackOrLeaveAction()), null);
            GameCanvas.inputSystem = GameCanvas.messageDialog;
         } else {
            GameData.getPlayerById(playerId).seatIndex = -1;
            GameData.getPlayerById(playerId).statusText = "";
         }

      } else if (playerId == TerrainMidlet.myInfo.playerId) {
         ItemListScreen4.instance.onEnter();
      } else {
         GameData.getPlayerById(playerId).seatIndex = -1;
         GameData.getPlayerById(playerId).statusText = "";
      }
   }

   @Override
   public final void onSmsResponse(String message, boolean allowed, String smsUrl) {
      // A denied request only shows a message. An allowed one asks for confirmation of an sms:
      // link built from smsUrl.
      if (!allowed) {
         GameCanvas.sendDialog(Strings.smsDenied());
      } else {
         TerrainMidlet.confirmSms(message, "sms://" + smsUrl, new SmsResponseOkAction(), new SmsResponseCancelAction());
      }
   }

   @Override
   public final void showRoomList(Vector items) {
      if (ItemListScreen.instance == null) {
         ItemListScreen.instance = new ItemListScreen();
      }

      GameCanvas.clean();
      ItemListScreen.instance.open(2, items);
      // Unlike showSearchResults, this list can also be entered from gameplay.
      if (GameCanvas.cScreen == RoomScreen.instance) {
         ItemListScreen.instance.onEnter(RoomScreen.instance);
      } else if (GameCanvas.cScreen == GameplayScreen.instance) {
         ItemListScreen.instance.onEnter(GameplayScreen.instance);
      } else {
         if (GameCanvas.cScreen != MenuScreen2.instance) {
            return;
         }

         ItemListScreen.instance.onEnter(MenuScreen2.instance);
      }

   }

   @Override
   public final void showTitledList(byte listMode, byte pageIndex, Vector items, String title) {
      if (ItemListScreen.instance == null) {
         ItemListScreen.instance = new ItemListScreen();
      }

      GameCanvas.clean();
      ItemListScreen.instance.title = title;
      ItemListScreen.instance.pageIndex = pageIndex;
      ItemListScreen.instance.open(listMode, items);
      ItemListScreen.instance.onEnter(MenuScreen2.instance);
   }

   @Override
   public final void showConfirm(String message, String reportUrl, byte manager) {
      // The @username placeholder is replaced only when this player's name is known.
      if (TerrainMidlet.myInfo != null && TerrainMidlet.myInfo.name != null) {
         reportUrl = Fonts.replace(reportUrl, "@username", TerrainMidlet.myInfo.name);
      }

      OpenLinkAction handler = new OpenLinkAction(manager, reportUrl);
      GameCanvas.messageDialog.setContent(message, new MenuItem("OK", handler), new MenuItem("", handler), new MenuItem(Strings.report(), new ReportAction()));
      GameCanvas.inputSystem = GameCanvas.messageDialog;
   }

   @Override
   public final void onInviteResults(Vector vector) {
      // Results are matched by exact name against the text in the shared input dialog, and each
      // match is invited, so duplicate names each get an invite.
      if (vector.size() > 0) {
         for(int i = 0; i < vector.size(); ++i) {
            PlayerInfo targetEntry = (PlayerInfo)vector.elementAt(i);
            if (targetEntry.name.equals(GameCanvas.fromInput.captchaInputField.getText())) {
               GameCanvas.sendDialogWating(Strings.invitePrefix() + " " + targetEntry.name + " " + Strings.inviteSuffix());
               GameClient.getInstance().inviteToRoom(targetEntry.playerId);
            }
         }

      } else {
         GameCanvas.sendDialog(Strings.noPlayers());
      }
   }

   @Override
   public final void showNotice(String message) {
      GameCanvas.noticeDialog.setMessage(message);
      GameCanvas.noticeDialog.open();
   }

   @Override
   public final void showMessage(String message) {
      GameCanvas.sendDialog(message);
   }

   @Override
   public final void addFirstEntry(MessageEntry entry) {
      // The badge count rises only while the message list is not on screen.
      if (GameCanvas.cScreen != MessageListScreen.instance) {
         MessageBadge badge = GameCanvas.messageBadge;
         ++badge.count;
         badge.refresh();
      }

      MessageListScreen.instance.items.insertElementAt(entry, 0);
      // New entries go to the top. maxScroll assumes 40-pixel rows in a view of screen height
      // minus 100; for example, 10 entries on a 320-pixel screen give 400 - 220 = 180.
      MessageListScreen.instance.maxScroll = MessageListScreen.instance.items.size() * 40 - (GameCanvas.hieght - 100);
   }
}
