/*
 * Turns server callbacks into screen changes: each listener method either shows a dialog through
 * GameCanvas or fills a list screen and shows it over the current one. List screens such as
 * ItemListScreen.instance are created on first use. Several methods choose the screen to return to
 * by checking GameCanvas.cScreen. fetchServerConfig also downloads the server address over HTTP,
 * caches the raw text under the key that readCachedText reads back, and opens the connection only
 * once. The handler itself is a lazily created singleton.
 */
package game0;

import app.net.Connector;
import app.net.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ServerMessageHandler implements ServerMessageListener {

    private static ServerMessageHandler instance;
    /**
     * Set only after the config has parsed and connect has been called, so later fetchServerConfig
     * calls skip the download and only show the message.
     */
    private static boolean serverLoaded;


    public static void showRoomPlayers(Vector players) {
        // The list is filled in every case but shown only over the battle lobby or the main menu,
        // with that screen as the one to go back to. From any other screen it stays hidden.
        if (ItemListScreen.instance == null) ItemListScreen.instance = new ItemListScreen();
        GameCanvas.clean();
        ItemListScreen.instance.showRewards(players);
        if(GameCanvas.cScreen == BattleLobby.instance){
            ItemListScreen.instance.show(BattleLobby.instance);
        }else {
            if (GameCanvas.cScreen == MainMenu.instance) {
                ItemListScreen.instance.show(MainMenu.instance);
            }
        }
    }

    // Đọc bản ghi đầu tiên của kho lưu trữ đã cache
    private static byte[] readCachedBytes(String key) {
        // Adds the "vt" prefix, so key "ARMY2" reads the record that fetchServerConfig saves as
        // "vtARMY2".
        return GameUtil.loadBytes("vt" + key);
    }

    public static ServerMessageHandler getInstance() {
        if (instance == null) instance = new ServerMessageHandler();
        return instance;
    }

    /**
     * Cập nhật ảnh cho item code `code` trong mọi screen/list đang mở.
     */
    public static void setItemImage(short code, Image image) {
        // Only the screen being shown is updated; lists on other screens keep their old images.
        if (GameCanvas.cScreen == LevelListScreen.activeScreen) {
            LevelListScreen screen = LevelListScreen.activeScreen;
            Level found = null;
            for (int i = 0; i < screen.levels.size(); i++) {
                Level lvl = (Level) screen.levels.elementAt(i);
                // Stops at the first level with a matching id, while the player lists below update
                // every matching entry.
                if (lvl.id == code) {
                    found = lvl;
                    break;
                }
            }
            if (found != null) {
                found.image = image;
            }
        }
        if (GameCanvas.cScreen == LevelListScreen.pendingScreen) {
            LevelListScreen.pendingScreen.level.image = image;
        }
        if (GameCanvas.cScreen == ItemListScreen.instance) {
            ItemListScreen screen = ItemListScreen.instance;
            int i = 0;
            while (i < screen.items.size()) {
                PlayerData player = (PlayerData) screen.items.elementAt(i);
                if (player.code == code) {
                    player.icon = image;
                }
                i++;
            }
        }
        if (GameCanvas.cScreen == BattleLobby.instance) {
            BattleLobby lobby = BattleLobby.instance;
            int i = 0;
            while (i < lobby.players.size()) {
                PlayerData player = (PlayerData) lobby.players.elementAt(i);
                if (player.code == code) {
                    player.icon = image;
                }
                i++;
            }
        }
        if (GameCanvas.cScreen == ProfileScreen.instance) {
            ProfileScreen.instance.avatar = image;
        }
    }

    public static String readCachedText() {
        byte[] data = readCachedBytes("ARMY2");
        if (data == null) {
            return null;
        }
        // Returns null when nothing has been cached; otherwise the bytes are decoded with the
        // platform default charset.
        return new String(data);
    }

    /**
     * Tải cấu hình server từ file text HTTP.
     * Định dạng: xxx:HOST:PORT[,...]; chỉ dùng mục trước dấu phẩy đầu tiên.
     */
    @Override
    public final void fetchServerConfig() {
        if (!serverLoaded) {
            HttpConnection conn = null;
            InputStream is = null;
            try {
                String content = null;
                conn = (HttpConnection) Connector.open("http://config.example:8080/server.txt");
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "//text plain");
                conn.setRequestProperty("Connection", "close");
                // Any status other than 200 skips the body and leaves serverLoaded false, so the
                // next call tries again.
                if (conn.getResponseCode() == 200) {
                    is = conn.openInputStream();
                    int len = (int) conn.getLength();
                    // -1: no length given, so the body is read to its end
                    byte[] buffer = new byte[len == -1 ? 1024 : Math.min(len, 1024)];
                    ByteArrayOutputStream collected = new ByteArrayOutputStream(buffer.length);
                    // With a known length, at most that many bytes are read; otherwise reading
                    // stops only at end of stream.
                    int remaining = len == -1 ? Integer.MAX_VALUE : len;
                    while (remaining > 0) {
                        int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
                        if (n == -1) {
                            break;
                        }
                        collected.write(buffer, 0, n);
                        remaining -= n;
                    }
                    content = new String(collected.toByteArray());

                    // The whole text is cached before parsing, including any entries after the
                    // first comma.
                    GameUtil.saveBytes(content.getBytes(), "vtARMY2");

                    try {
                        // For example, "x:host:5000,y:other:6000" is cut to "x:host:5000". The
                        // colons (char 58) at 1 and 6 then give host "host" and port 5000.
                        int cutPos = content.indexOf(",");
                        if (cutPos != -1) {
                            content = content.substring(0, cutPos);
                        }
                        int sep1 = content.indexOf(58);
                        int sep2 = sep1 == -1 ? -1 : content.indexOf(58, sep1 + 1);
                        // Text with fewer than two colons connects to nothing. A non-numeric port
                        // throws and is absorbed by the catch, leaving serverLoaded false.
                        if (sep1 != -1 && sep2 != -1) {
                            String host = content.substring(sep1 + 1, sep2).trim();
                            int port = Integer.parseInt(content.substring(sep2 + 1).trim());
                            ServerConnection.getInstance().connect(host, port);
                            serverLoaded = true;
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            } finally {
                // Each close has its own try, so a failing stream close still lets the connection
                // close.
                try { if (is != null) is.close(); } catch (Exception e) {}
                try { if (conn != null) conn.close(); } catch (Exception e) {}
            }
        }
        // Shown after every call, whether or not the download or connection succeeded.
        GameCanvas.sendDialog(Strings.configMessage());
    }

    @Override
    public final void showDownloadDialog(String title, String url) {
        DownloadAction action = new DownloadAction(url);
        // The Download command and the blank-labelled center command share one action, so either
        // one starts the download.
        GameCanvas.dialogSystem.setMessage(title, new MenuItem2("Download", action), new MenuItem2("", action), new MenuItem2(Strings.cancelLabel(), new CleanScreenAction()));
        GameCanvas.inputSystem = GameCanvas.dialogSystem;
    }

    @Override
    public final void showEventList(Vector entries) {
        GameCanvas.clean();
        if (RewardScreen.instance == null) {
            RewardScreen.instance = new RewardScreen();
        }
        // The reward screen is created once and then refilled on every call.
        RewardScreen.instance.setItems(entries);
        RewardScreen.instance.show();
    }

    @Override
    public final void setMemberReadyState(int entityId, boolean ready) {
        // Clears the current dialog only when the change belongs to the local player.
        if (entityId == TerrainMidlet.myInfo.activeLevel) {
            GameCanvas.clean();
        }
        BattleLobby screen = BattleLobby.instance;
        for (int j = 0; j < screen.players.size(); j++) {
            PlayerData player = (PlayerData) screen.players.elementAt(j);
            if (player.activeLevel == entityId) {
                player.selected = ready;
                // The local player's flag is copied onto myInfo so both copies agree.
                if (TerrainMidlet.myInfo.activeLevel == entityId) {
                    TerrainMidlet.myInfo.selected = ready;
                }
            }
        }
    }

    @Override
    public final void sendSmsInvite(String body, String phoneNumber) {
        TerrainMidlet.sendSms(body, "sms://" + phoneNumber, new SmsSentAction(), new SmsFailedAction());
    }

    @Override
    public final void showChatMessage(String text, int senderEntityId) {
        if (BattleLobby.instance.isActive()) {
            // Lobby mode 7 drops chat, and a message is ignored when neither the lobby nor the
            // game screen is active.
            if (BattleLobby.mode != 7) {
                BattleLobby.instance.showMessage(senderEntityId, text);
            }
        } else if (GameScreen.instance.isActive()) {
            GameScreen.instance.addMessage(senderEntityId, text);
        }
    }

    @Override
    public final void onJoinResult(byte code) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        // Code 0 shows the joined text, code 2 the room-full text, and any other code the failure
        // text. After a join, friends are re-requested only while the list is on screen in mode 2.
        if (code == 0) {
            GameCanvas.sendDialog(Strings.joinedText());
            if (GameCanvas.cScreen == ItemListScreen.instance && ItemListScreen.instance.mode == 2) {
                ChatManager.getInstance().requestFriends();
            }
        } else if (code == 2) {
            GameCanvas.sendDialog(Strings.roomFullText());
        } else {
            GameCanvas.sendDialog(Strings.joinFailedText());
        }
    }

    @Override
    public final void showNotice(String text) {
        GameCanvas.sendDialog(text);
    }

    @Override
    public final void showMessage(String text) {
        GameCanvas.sendDialog(text);
    }

    @Override
    public final void onDisconnected() {
        GameCanvas.sendDialog(Strings.disconnectedText());
        if (EquipmentScreen.instance != null) {
            // Both the shared equipment list and the screen's own list are emptied, so the next
            // login starts without old items.
            EquipmentScreen.allItems.removeAllElements();
            EquipmentScreen.instance.items.removeAllElements();
        }
        LoginScreen.instance.show();
    }

    @Override
    public final void showRoomList(byte page, Vector players) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        ItemListScreen.instance.currentPage = page;
        ItemListScreen.instance.showList(5, players);
        // The room list is shown in mode 5 and returns to LevelListScreen.pendingScreen when
        // closed.
        ItemListScreen.instance.show(LevelListScreen.pendingScreen);
    }

    @Override
    public final void onLoginSuccess() {
        String password;
        // With remember flag 1 the name and password are both saved. Otherwise both saved values
        // are blanked, though the name still goes into myInfo.
        if (LoginScreen.rememberFlag == 1) {
            TerrainMidlet.myInfo.name = LoginScreen.instance.leftPanel.getText();
            GameUtil.saveString("caroun", LoginScreen.instance.leftPanel.getText());
            password = LoginScreen.instance.rightPanel.getText();
        } else {
            TerrainMidlet.myInfo.name = LoginScreen.instance.leftPanel.getText();
            password = "";
            GameUtil.saveString("caroun", "");
        }
        GameUtil.saveString("caropass", password);
        GameCanvas.clean();
        // A new MainMenu is built on every login instead of reusing the old one.
        MainMenu.instance = new MainMenu();
        MainMenu.instance.show();
        // Items already queued in ItemListScreen3 are shown over the main menu straight after
        // login.
        if (ItemListScreen3.instance.items.size() != 0) {
            ItemListScreen3.instance.show(MainMenu.instance);
        }
    }

    @Override
    public final void onRoomUpdate(int playerId, byte seat) {
        GameCanvas.clean();
        // Closes any dialog first, then moves the player to the given seat.
        BattleLobby.instance.swapPlayer(playerId, seat);
    }

    @Override
    public final void showWaiting() {
        GameCanvas.sendDialogWaiting(Strings.pleaseWaitText());
    }

    @Override
    public final void onPlayerKicked(int entityId, String reason) {
        BattleLobby.instance.clearPlayer(entityId);
        // Outside mode 7, a kicked local player gets a dialog whose OK returns to the lobby; in
        // mode 7 they go straight to ItemListScreen2. In both modes any other kicked player's
        // entity gets mode 5 and a blank name.
        if (BattleLobby.mode != 7) {
            if (entityId == TerrainMidlet.myInfo.activeLevel) {
                GameCanvas.dialogSystem.setMessage(reason, null, new MenuItem2("OK", new ReturnToLobbyAction()), null);
                GameCanvas.inputSystem = GameCanvas.dialogSystem;
            } else {
                Entities.getEntity(entityId).mode = 5;
                Entities.getEntity(entityId).nameText = "";
            }
        } else if (entityId == TerrainMidlet.myInfo.activeLevel) {
            ItemListScreen2.instance.show();
        } else {
            Entities.getEntity(entityId).mode = 5;
            Entities.getEntity(entityId).nameText = "";
        }
    }

    @Override
    public final void inviteBySms(String message, boolean sendSms, String phoneNumber) {
        if (!sendSms) {
            GameCanvas.sendDialog(Strings.smsDeniedText());
        } else {
            TerrainMidlet.sendSms(message, "sms://" + phoneNumber, new SmsSentAction(), new SmsFailedAction());
        }
    }

    @Override
    public final void showPlayerSelect(Vector players) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        ItemListScreen.instance.showList(2, players);
        // Player selection uses list mode 2 and is shown only over the lobby, the game screen or
        // the main menu.
        if (GameCanvas.cScreen == BattleLobby.instance) {
            ItemListScreen.instance.show(BattleLobby.instance);
        } else if (GameCanvas.cScreen == GameScreen.instance) {
            ItemListScreen.instance.show(GameScreen.instance);
        } else if (GameCanvas.cScreen == MainMenu.instance) {
            ItemListScreen.instance.show(MainMenu.instance);
        }
    }

    @Override
    public final void showTeamList(byte mode, byte page, Vector players, String title) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        // The server's mode, page and title go straight into the list, which always returns to the
        // main menu.
        ItemListScreen.instance.footerText = title;
        ItemListScreen.instance.currentPage = page;
        ItemListScreen.instance.showList(mode, players);
        ItemListScreen.instance.show(MainMenu.instance);
    }

    @Override
    public final void showInviteDialog(String title, String url, byte kind) {
        if (TerrainMidlet.myInfo != null && TerrainMidlet.myInfo.name != null) {
            // The "@username" placeholder is filled only when the player's name is known;
            // otherwise the url is used as given.
            url = Fonts.replace(url, "@username", TerrainMidlet.myInfo.name);
        }
        OpenLinkAction leftAction = new OpenLinkAction(kind, url);
        GameCanvas.dialogSystem.setMessage(title, new MenuItem2("OK", leftAction), new MenuItem2("", leftAction), new MenuItem2(Strings.dismissLabel(), new CleanScreenAction()));
        GameCanvas.inputSystem = GameCanvas.dialogSystem;
    }

    @Override
    public final void notifyInvites(Vector players) {
        // An invite goes to every returned player whose name equals the typed text. A non-empty
        // list with no match returns without any dialog.
        if (players.size() > 0) {
            for (int i = 0; i < players.size(); i++) {
                PlayerData player = (PlayerData) players.elementAt(i);
                if (player.name.equals(GameCanvas.fromInput.list.getText())) {
                    GameCanvas.sendDialogWaiting(Strings.inviteSentPrefix() + " " + player.name + " " + Strings.inviteSentSuffix());
                    ChatManager.getInstance().sendInvite(player.activeLevel);
                }
            }
            return;
        }
        GameCanvas.sendDialog(Strings.noPlayersText());
    }

    @Override
    public final void showInfoBox(String text) {
        GameCanvas.sendDialog(text);
    }

    @Override
    public final void showError(String text) {
        // The failed login (Sync 4): the login screen stops showing the loading progress over
        // this message. Both on the render thread, between two paints: a paint under way would
        // else write its progress over the message.
        app.main.GameScreen.runOnMainThread(1, () -> {
            LoginScreen.showProgress = false;
            GameCanvas.sendDialog(text);
        });
    }

    @Override
    public final void addScreenItem(ScreenItem data) {
        // The badge counts new items only while some other screen is shown.
        if (GameCanvas.cScreen != ItemListScreen3.instance) {
            BadgeCounter badge = GameCanvas.badgeCounter;
            badge.count++;
            badge.refresh();
        }
        // Inserted at the front, so the newest item is listed first.
        ItemListScreen3.instance.items.insertElementAt(data, 0);
        // For example, 5 items with screenHeight 320 give 5*40 - (320-100) = -20; the value stays
        // negative while the 40-pixel rows fit within screenHeight - 100.
        ItemListScreen3.instance.maxScroll = ItemListScreen3.instance.items.size() * 40 - (GameCanvas.screenHeight - 100);
    }

}
