/*
 * Handles server events on the client: each ServerMessageListener callback updates shared state
 * and switches screens or opens dialogs through GameCanvas statics. Screen singletons are created
 * lazily where needed and are usually opened after GameCanvas.clean, with onEnter given the screen
 * to return to. loadServerConfig fetches the server address once, caches the raw text where
 * loadServerText reads it, and connects. setItemImage hands a received image to whichever screen
 * is current.
 */
package game2;

import P.b;
import P.d;

import T.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.v;

public final class ServerMessageHandler implements ServerMessageListener {
    /**
     * Created lazily by getInstance, with no synchronization.
     */
    private static ServerMessageHandler instance;
    /**
     * Set only after a connect call is made, so a failed fetch or parse is retried on the next
     * loadServerConfig.
     */
    private static boolean serverConfigLoaded = false;

 /**
  * The list returns to the current screen when that is CharacterSelectScreen or LobbyMenu; from
  * any other screen, onEnter is not called.
  */
 public static void showPlayerList(Vector items) {
            if (ItemListScreen.instance == null)
                ItemListScreen.instance = new ItemListScreen();

            GameCanvas.clean();
            ItemListScreen.instance.showList(items);

            if (GameCanvas.cScreen == CharacterSelectScreen.instance)
                ItemListScreen.instance.onEnter(CharacterSelectScreen.instance);
            else if (GameCanvas.cScreen == LobbyMenu.instance) {
                ItemListScreen.instance.onEnter(LobbyMenu.instance);
            }
    }
    
    
  /**
   * Reads entry 1 from a.j with the name MathUtil.recordName("vt" + key); any exception yields
   * null, which callers treat as nothing stored.
   */
  private static byte[] loadRecordBytes(String key) {
        try {
            a rs = a.j(MathUtil.recordName("vt" + key), false);
            byte[] data = rs.f(1);
            rs.b();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

  /**
   * Unlike CaptchaManager.readBytes, an early end of stream returns what was read instead of
   * throwing. Called with Integer.MAX_VALUE, it reads until the stream ends.
   */
  private static byte[] readBytes(InputStream is, long len) throws IOException {
        if (len < 0 || len > Integer.MAX_VALUE) {
            throw new IOException("Invalid content length: " + len);
        }
        // Capacity is capped at 4096 so the Integer.MAX_VALUE case does not preallocate.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(len, 4096L));
        byte[] buf = new byte[4096];
        long remaining = len;
        while (remaining > 0) {
            int n = is.read(buf, 0, (int) Math.min((long) buf.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

  public static ServerMessageHandler getInstance() {
        if (instance == null) instance = new ServerMessageHandler();
        return instance;
    }

    /**
     * Only the current screen receives the image; an image that arrives after the player has left
     * that screen is dropped here.
     */
    public static void setItemImage(short itemId, v image) {
        int i;
        LevelInfo item;
        // On the level menu, the first LevelInfo whose id equals itemId gets the image; if none
        // matches, nothing changes.
        if (GameCanvas.cScreen == LevelListScreen.menuInstance) {
            i = 0;
            while (true) {
                if (i >= LevelListScreen.menuInstance.levels.size()) {
                    item = null;
                    break;
                } else if (((LevelInfo) LevelListScreen.menuInstance.levels.elementAt(i)).id == itemId) {
                    item = (LevelInfo) LevelListScreen.menuInstance.levels.elementAt(i);
                    break;
                } else {
                    i++;
                }
            }
            if (item != null) {
                item.image = image;
            }
        }
        if (GameCanvas.cScreen == LevelListScreen.levelInstance) {
            // The level screen and ProfileScreen take the image without checking itemId.
            LevelListScreen.levelInstance.level.image = image;
        }
        if (GameCanvas.cScreen == ItemListScreen.instance) {
            // Every player with a matching avatarId is updated, so duplicates all receive the
            // image.
            for (int i2 = 0; i2 < ItemListScreen.instance.items.size(); i2++) {
                PlayerInfo p = (PlayerInfo) ItemListScreen.instance.items.elementAt(i2);
                if (p.avatarId == itemId) {
                    p.avatar = image;
                }
            }
        }
        if (GameCanvas.cScreen == CharacterSelectScreen.instance) {
            for (int i3 = 0; i3 < CharacterSelectScreen.instance.players.size(); i3++) {
                PlayerInfo p2 = (PlayerInfo) CharacterSelectScreen.instance.players.elementAt(i3);
                if (p2.avatarId == itemId) {
                    p2.avatar = image;
                }
            }
        }
        if (GameCanvas.cScreen == ProfileScreen.instance) {
            ProfileScreen.instance.avatarImage = image;
        }
    }

    /**
     * Returns the text that loadServerConfig stored as ARMY2, decoded with the platform default
     * charset, or null.
     */
    public static String loadServerText() {
        byte[] data = loadRecordBytes("ARMY2");
        if (data == null) return null;
        return new String(data);
    }

    @Override
    public final void loadServerConfig() {
        // Skips the fetch once a connect has been issued; the connect message below is shown on
        // every call either way.
        if (!serverConfigLoaded) {
            try {
                d c = (d) b.a("http://game.example:8080/server.txt");
                c.d("GET");
                c.a("Content-Type", "//text plain");
                c.a("Connection", "close");
                // Proceeds only when c.g() returns 200; any other value skips both caching and
                // connecting.
                if (c.g() == 200) {
                    InputStream is = c.e();
                    long data_len = c.b();
                    String raw = "";
                    // A value of -1 from c.b() makes it read to the end of the stream.
                    if (data_len != -1) {
                        byte[] data = readBytes(is, data_len);
                        raw = new String(data);
                    } else {
                        raw = new String(readBytes(is, Integer.MAX_VALUE));
                    }
                    try {
                        // Stores the raw text under vtARMY2, the name loadServerText reaches
                        // through loadRecordBytes; failures here do not stop the connect below.
                        a rs = a.j(MathUtil.recordName("vtARMY2"), true);
                        byte[] tmp = raw.getBytes();
                        if (rs.e() > 0) {
                            rs.m(1, tmp, 0, tmp.length);
                        } else {
                            rs.a(tmp, 0, tmp.length);
                        }
                        rs.b();
                    } catch (Exception e) {
                    }
                    try {
                        // Only the entry before the first comma is used. Its host is the text
                        // between the first two colons and its port follows the second, so
                        // "name:host:9000,other" connects to host on port 9000. With fewer than
                        // two colons, nothing connects.
                        int idx = raw.indexOf(",");
                        if (idx != -1) {
                            raw = raw.substring(0, idx);
                        }
                        int idx2 = raw.indexOf(':');
                        int idx22 = idx2 == -1 ? -1 : raw.indexOf(':', idx2 + 1);
                        if (!(idx2 == -1 || idx22 == -1)) {
                            String ip = raw.substring(idx2 + 1, idx22).trim();
                            // A non-numeric port throws and is swallowed, leaving
                            // serverConfigLoaded false.
                            int port = Integer.parseInt(raw.substring(idx22 + 1).trim());
                            ServerConnection.getInstance().connect(ip, port);
                            serverConfigLoaded = true;
                        }
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e3) {
            }
        }
        GameCanvas.sendDialog(Strings.connectMessage());
    }

    @Override
    public final void showDownload(String msg, String url) {
        DownloadAction c = new DownloadAction(url);
        
        // The first two items share one DownloadAction, so both start the download; the dialog
        // then becomes the active input system.
        GameCanvas.msgDialog.show(msg, new MenuItem("Download", c), new MenuItem("", c), new MenuItem(Strings.cancelLabel(), new CancelDownloadAction()));
        GameCanvas.inputSystem = GameCanvas.msgDialog;
    }

    @Override
    public final void showEventList(Vector events) {
        GameCanvas.clean();
        if (EventListScreen.instance == null) {
            EventListScreen.instance = new EventListScreen();
        }
        EventListScreen.instance.setItems(events);
        EventListScreen.instance.onShow();
    }

    @Override
    public final void onPlayerReady(int playerId, boolean ready) {
        int i;
        // Only the local player's own ready change clears the canvas state.
        if (playerId == TerrainMidlet.myInfo.id)
            GameCanvas.clean();
        CharacterSelectScreen sc = CharacterSelectScreen.instance;
        // Expects CharacterSelectScreen.instance to exist, and keeps the copy in
        // TerrainMidlet.myInfo in step with the room list.
        for (i = 0; i < sc.players.size(); i++) {
            PlayerInfo p = (PlayerInfo) sc.players.elementAt(i);
            if (p.id == playerId) {
                p.ready = ready;
                if (TerrainMidlet.myInfo.id == playerId) {
                    TerrainMidlet.myInfo.ready = ready;
                }
            }
        }
    }

    @Override
    public final void onSmsRequest(String msg, String phone) {
        TerrainMidlet.sendSms(msg, "sms://" + phone, new SmsSuccessAction(), new SmsFailureAction());
    }

    @Override
    public final void onMapInfo(String monsterSeed, int levelId) {
        if (CharacterSelectScreen.instance.isShowing()) {
            // In mode 7 the character screen ignores map info. Otherwise the battle screen takes
            // it if showing, and it is dropped when neither screen shows.
            if (CharacterSelectScreen.mode != 7) {
                CharacterSelectScreen.instance.setMap(levelId, monsterSeed);
            }
        } else if (BattleScreen.instance.isShowing()) {
            BattleScreen.instance.setMap(levelId, monsterSeed);
        }
    }

    @Override
    public final void onRequestResult(byte status) {
        // Created first so the mode check below never reads a null screen.
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        // Status 0 means success and refreshes an open mode-2 list; 2 means rejected; any other
        // value is reported as failed.
        if (status == 0) {
            GameCanvas.sendDialog(Strings.requestSuccessMessage());
            if (GameCanvas.cScreen == ItemListScreen.instance && ItemListScreen.instance.mode == 2)
                GameClient.getInstance().refreshList();
        } else if (status == 2) {
            GameCanvas.sendDialog(Strings.requestRejectedMessage());
        } else {
            GameCanvas.sendDialog(Strings.requestFailedMessage());
        }
    }

    @Override
    public final void onServerMessage(String msg) {
        GameCanvas.sendDialog(msg);
    }

    @Override
    public final void onInfoMessage(String msg) {
        GameCanvas.sendDialog(msg);
    }

    @Override
    public final void onLoggedOut() {
        GameCanvas.sendDialog(Strings.disconnectMessage());
        // Both slot lists are emptied so the next login starts without stale items.
        if (SlotMenu.instance != null) {
            SlotMenu.allItems.removeAllElements();
            SlotMenu.instance.slotItems.removeAllElements();
        }
        LoginScreen.instance.onShow();
    }

    @Override
    public final void showLevelItems(byte mode, Vector players) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        ItemListScreen.instance.pageIndex = mode;
        // Uses list mode 5, and the return screen is always the level screen.
        ItemListScreen.instance.showItems(5, players);
        ItemListScreen.instance.onEnter(LevelListScreen.levelInstance);
    }

    @Override
    public final void onLoginSuccess() {
        String pass;
        // With rememberLogin 1, the user name and password are written under "caroun" and
        // "caropass"; otherwise both are overwritten with empty strings. The in-memory name is set
        // either way.
        if (LoginScreen.rememberLogin == 1) {
            TerrainMidlet.myInfo.name = LoginScreen.instance.userField.getText();
            MathUtil.writeString("caroun", LoginScreen.instance.userField.getText());
            pass = LoginScreen.instance.passField.getText();
        } else {
            TerrainMidlet.myInfo.name = LoginScreen.instance.userField.getText();
            MathUtil.writeString("caroun", "");
            pass = "";
        }
        MathUtil.writeString("caropass", pass);
        GameCanvas.clean();
        // A fresh LobbyMenu is built on each login; pending pets then open PetStore on top of it.
        LobbyMenu.instance = new LobbyMenu();
        LobbyMenu.instance.onShow();
        if (PetStore.instance.items.size() != 0) {
            PetStore.instance.onEnter(LobbyMenu.instance);
        }
    }

    @Override
    public final void onPlayerUpdate(int levelId, byte seed) {
        GameCanvas.clean();
        CharacterSelectScreen.instance.updatePlayer(levelId, seed);
    }

    @Override
    public final void onWaiting() {
        GameCanvas.sendDialogWating(Strings.waitMessage());
    }

    @Override
    public final void onPlayerLeft(int playerId, String msg) {
        CharacterSelectScreen.instance.removePlayer(playerId);
        // Outside mode 7, the local player leaving sees a dialog whose only item is OK, which runs
        // ExitOrBackAction. In mode 7 the local player returns to LevelListScreen2. Another
        // player's slot is reset to index -1 with an empty message in both modes, so findById must
        // find it.
        if (CharacterSelectScreen.mode != 7) {
            if (playerId == TerrainMidlet.myInfo.id) {
                GameCanvas.msgDialog.show(msg, null, new MenuItem("OK", new ExitOrBackAction()), null);
GameCanvas.inputSystem = GameCanvas.msgDialog;
            } else {
                PlayerData.findById(playerId).index = -1;
                PlayerData.findById(playerId).message = "";
            }
        } else if (playerId == TerrainMidlet.myInfo.id) {
            LevelListScreen2.instance.onShow();
        } else {
            PlayerData.findById(playerId).index = -1;
            PlayerData.findById(playerId).message = "";
        }
    }

    @Override
    public final void onChargeSms(String text, boolean free, String phone) {
        // Sends the SMS only when free is true; otherwise only the unavailable message appears.
        if (!free) {
            GameCanvas.sendDialog(Strings.notAvailableMessage());
        } else {
            TerrainMidlet.sendSms(text, "sms://" + phone, new ChargeSuccessAction(), new ChargeFailureAction());
        }
    }

    @Override
    public final void showItemList(Vector events) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        // Uses list mode 2, and the return screen follows the current one; any other screen skips
        // onEnter.
        ItemListScreen.instance.showItems(2, events);
        if (GameCanvas.cScreen == CharacterSelectScreen.instance) {
            ItemListScreen.instance.onEnter(CharacterSelectScreen.instance);
        } else if (GameCanvas.cScreen == BattleScreen.instance) {
            ItemListScreen.instance.onEnter(BattleScreen.instance);
        } else if (GameCanvas.cScreen == LobbyMenu.instance) {
            ItemListScreen.instance.onEnter(LobbyMenu.instance);
        }
    }

    @Override
    public final void showItemPage(byte mode, byte page, Vector ads, String title) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        ItemListScreen.instance.title = title;
        ItemListScreen.instance.pageIndex = page;
        ItemListScreen.instance.showItems(mode, ads);
        // Always returns to LobbyMenu, whatever the current screen is.
        ItemListScreen.instance.onEnter(LobbyMenu.instance);
    }

    @Override
    public final void showUrlNotice(String msg, String btnUrl, byte itemType) {
        PlayerInfo p = TerrainMidlet.myInfo;
        // Replaces the @username placeholder in the URL with the player's name when one is known.
        if (!(p == null || p.name == null)) {
            btnUrl = Fonts.replace(btnUrl, "@username", p.name);
        }
        OpenUrlAction2 d = new OpenUrlAction2(itemType, btnUrl);
        GameCanvas.msgDialog.show(msg, new MenuItem("OK", d), new MenuItem("", d), new MenuItem(Strings.closeLabel(), new CloseNoticeAction()));
        GameCanvas.inputSystem = GameCanvas.msgDialog;
    }

    @Override
    public final void onPlayerSearch(Vector players) {
        // Sends a request to each found player whose name exactly matches the text in the shared
        // input field. A non-empty result with no exact match ends silently; only an empty result
        // shows the not-found message.
        if (players.size() > 0) {
            for (int i = 0; i < players.size(); i++) {
                PlayerInfo p = (PlayerInfo) players.elementAt(i);
                if (p.name.equals(GameCanvas.fromInput.inputField.getText())) {
                    GameCanvas.sendDialogWating(Strings.requestToPrefix() + " " + p.name + " " + Strings.requestToSuffix());
                    GameClient.getInstance().sendRequestTo(p.id);
                }
            }
            return;
        }
        GameCanvas.sendDialog(Strings.playerNotFoundMessage());
    }

    @Override
    public final void showInfoPopup(String msg) {
        GameCanvas.infoPopup.setText(msg);
        GameCanvas.infoPopup.show();
    }

    @Override
    public final void onAlertMessage(String msg) {
        GameCanvas.sendDialog(msg);
    }

    @Override
    public final void onNewPet(PetInfo pet) {
        // The badge counts new pets only while the store is not open.
        if (GameCanvas.cScreen != PetStore.instance) {
            GameCanvas.badge.count++;
            GameCanvas.badge.refresh();
        }
        // Newest pets go first in the list.
        PetStore.instance.items.insertElementAt(pet, 0);
        // The scroll range is 40 pixels per pet minus the visible height: 10 pets on a 320-high
        // screen give 400 - 220 = 180, and a short list gives a negative value.
        PetStore.instance.maxScroll = (PetStore.instance.items.size() * 40) - (GameCanvas.hieght - 100);
    }

}
