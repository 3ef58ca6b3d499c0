/*
 * Receives server events through a lazily created singleton listener and turns each one into
 * screen changes, dialogs or state updates on the game's static screens. Several handlers create
 * ItemListScreen on first use, fill it and enter it with the current screen as its return target.
 * loadServerConfig fetches a server list over HTTP, stores the raw text for loadArmyKey to read
 * back, and connects to the host and port it finds. Handlers rely on shared statics such as
 * GameCanvas.cScreen, inputSystem and fromInput.
 */
package game1;

import net.ConnectionFactory;
import net.HttpLink;

import storage.RecordFile;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ServerMessageHandler implements game1.ServerMessageListener {
    private static game1.ServerMessageHandler instance;
    public static game1.ServerMessageHandler getInstance() {
        if (instance == null) instance = new game1.ServerMessageHandler();
        return instance;
    }

    /**
     * Fills the item list with the search results and enters it from the character select screen
     * or the lobby. From any other current screen the list is filled but not entered.
     */
    public static void showSearchResult(Vector paramVector) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        ItemListScreen.instance.setPlayers(paramVector);

        if (GameCanvas.cScreen == CharacterSelectScreen.instance) {
            ItemListScreen.instance.onEnter(CharacterSelectScreen.instance);
        } else if (GameCanvas.cScreen == LobbyMenu.instance) {
            ItemListScreen.instance.onEnter(LobbyMenu.instance);
        }
    }

    /**
     * Returns the raw text that loadServerConfig last saved, since both use the store named by
     * storeKey("vtARMY2"). The bytes are decoded with the platform default charset, and the result
     * is null when nothing could be read.
     */
    public static String loadArmyKey() {
        byte[] data = loadRecord("ARMY2");
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    /**
     * Reads record 1 from the store named by storeKey("vt" + key). Any exception while opening or
     * reading yields null, and the store is closed if it had been opened.
     */
    private static byte[] loadRecord(String key) {
        RecordFile rs = null;
        try {
            rs =
                    RecordFile.open(
                            MathUtil.storeKey("vt" + key), false);
            byte[] result = rs.getRecord(1);
            rs.close();
            return result;
        } catch (Exception ex) {
            if (rs != null) try { rs.close(); } catch (Exception e) {}
            return null;
        }
    }

    /**
     * Set only after a host and port were parsed and a connection was started; later calls then
     * skip the fetch and only show the dialog.
     */
    private static boolean loaded = false;

    @Override
    public final void loadServerConfig() {
        if (!loaded) {
            HttpLink hc = null;
            InputStream is = null;
            try {
                hc = (HttpLink) ConnectionFactory
                        .open("http://game.example:8080/server.txt");
                hc.setMethod("GET");
                hc.setHeader("Content-Type", "//text plain");
                hc.setHeader("Connection", "close");
                if (hc.getStatus() == 200) {
                    is = hc.openStream();
                    // With a known length, reads until that many bytes arrive, since one read may
                    // return fewer; an early end keeps the bytes read so far. With an unknown
                    // length (-1) the body is not read and result stays empty, so no host is
                    // found.
                    int sz = (int) hc.getLength();
                    String result = "";
                    if (sz != -1) {
                        byte[] b = new byte[sz];
                        int off = 0;
                        while (off < sz) {
                            int n = is.read(b, off, sz - off);
                            if (n < 0) break;
                            off += n;
                        }
                        result = new String(b, 0, off);
                    }
                    RecordFile rs = null;
                    try {
                        // The raw text is saved before parsing, so it is kept even when no host or
                        // port can be extracted. Record 1 is overwritten when present and added
                        // otherwise.
                        rs = RecordFile.open(MathUtil.storeKey("vtARMY2"), true);
                        byte[] value = result.getBytes();
                        if (rs.getRecordCount() > 0) {
                            rs.setRecord(1, value, 0, value.length);
                        } else {
                            rs.addRecord(value, 0, value.length);
                        }
                        rs.close();
                    } catch (Exception ex1) {
                        if (rs != null) try { rs.close(); } catch (Exception e2) {}
                    }
                    // Only the text before the first comma is used, and it must contain two
                    // colons. For "x:h:5000,y" the host is h and the port is 5000. A non-numeric
                    // port throws, the outer catch swallows it, and loaded stays false so the next
                    // call tries again.
                    int oakIndex = result.indexOf(",");
                    if (oakIndex != -1) {
                        result = result.substring(0, oakIndex);
                    }
                    int index1 = result.indexOf(':');
                    int index2 = index1 == -1 ? -1 : result.indexOf(':', index1 + 1);
                    if (index1 != -1 && index2 != -1) {
                        String host = result.substring(index1 + 1, index2).trim();
                        int port = Integer.parseInt(result.substring(index2 + 1).trim());
                        game1.NetworkConnection.getInstance().connect(host, port);
                        loaded = true;
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (is != null) try { is.close(); } catch (Exception e) {}
                if (hc != null) try { hc.close(); } catch (Exception e) {}
            }
        }
        // Shown on every call, whether the fetch succeeded, failed or was skipped.
        GameCanvas.sendDialog(Strings.serverConfigText());
    }

    @Override
    public final void promptDownload(String message, String url) {
        game1.DownloadAction action = new game1.DownloadAction(url);

        // The first two buttons share one DownloadAction, and the second has an empty label.
        game1.GameCanvas.confirmDialog.show(
                message,
                new game1.MenuItem("Download", action),
                new game1.MenuItem("", action),
                new game1.MenuItem(game1.Strings.cancelText(), new game1.CancelDownloadAction()));
        game1.GameCanvas.inputSystem = GameCanvas.confirmDialog;
    }

    @Override
    public final void showMailList(Vector paramVector) {
        GameCanvas.clean();
        if (RewardListScreen.instance == null) {
            RewardListScreen.instance = new RewardListScreen();
        }
        RewardListScreen.instance.setItems(paramVector);
        RewardListScreen.instance.onShow();

    }

    @Override
    public final void setPlayerOnline(int playerId, boolean isOnline) {
        // Updates the online flag of every slot with a matching id, and of the local info when
        // that id is the local player's. Only an update for the local player clears the canvas
        // first.
        if (playerId == game1.TerrainMidlet.myInfo.id) {
            GameCanvas.clean();
        }
        CharacterSelectScreen charSelect = CharacterSelectScreen.instance;
        for (int i = 0; i < charSelect.slots.size(); i++) {
            game1.PlayerInfo mychar = (game1.PlayerInfo) charSelect.slots
                    .elementAt(i);
            if (mychar.id == playerId) {
                mychar.online = isOnline;
                if (game1.TerrainMidlet.myInfo.id == playerId) {
                    game1.TerrainMidlet.myInfo.online = isOnline;
                }
            }
        }
    }

    @Override
    public final void sendSms(String paramString1, String paramString2) {
        TerrainMidlet.sendSms(paramString1, "sms://" + paramString2,
                new SmsOkAction(), new SmsCancelAction());
    }

    @Override
    public final void showChatMessage(String paramString, int paramInt1) {

        if (CharacterSelectScreen.instance.isShowing()) {

            // Chat bubbles are suppressed in character select mode 7. When neither the select
            // screen nor the game scene is showing, the message is dropped.
            if (CharacterSelectScreen.mode != 7) {
                CharacterSelectScreen.instance.showBubble(paramInt1,
                        paramString);
            }
        } else {

            if (GameScene.instance.isShowing()) {
                GameScene.instance.addMessage(paramInt1, paramString);
            }

        }

    }

    @Override
    public final void showResultMessage(byte paramByte) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        if (paramByte == 0) {
            GameCanvas.sendDialog(Strings.resultSuccessText());


            // After a success, the friend list is requested again if the item list is showing in
            // mode 2, the mode showFriendList uses.
            if ((GameCanvas.cScreen == ItemListScreen.instance)
                    && ((ItemListScreen.instance.mode == 2))) {

                GameProgress.getInstance().requestFriendList();
            }
        } else if (paramByte == 2) {
            GameCanvas.sendDialog(Strings.resultCode2Text());
        } else {
            GameCanvas.sendDialog(Strings.resultErrorText());
        }
    }

    @Override
    public final void showNotice(String paramString) {
        GameCanvas.sendDialog(paramString);
    }

    @Override
    public final void showMessage(String paramString) {
        GameCanvas.sendDialog(paramString);
    }

    /**
     * Logs out: after the dialog, clears both equipment item lists if that screen was ever
     * created, then shows the login screen.
     */
    @Override
    public final void clearChatData() {
        GameCanvas.sendDialog(Strings.logoutText());
        if (EquipmentScreen.instance != null) {
            EquipmentScreen.allItems.removeAllElements();
            EquipmentScreen.instance.ownedItems.removeAllElements();
        }
        LoginScreen.instance.onShow();
    }

    @Override
    public final void showRankList(byte paramByte, Vector paramVector) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        // Uses list mode 5 and returns to the last opened level screen.
        ItemListScreen.instance.pageIndex = paramByte;
        ItemListScreen.instance.show(5, paramVector);
        ItemListScreen.instance.onEnter(LevelListScreen.lastInstance);
    }

    @Override
    public final void showSavedLogin() {
        String str = "";
        // With remember on, both the typed username and the password are saved; otherwise both are
        // saved blank. The local name comes from the field either way.
        if (LoginScreen.rememberFlag == 1) {
            game1.TerrainMidlet.myInfo.name = LoginScreen.instance.drivePanel
                    .getText();
            MathUtil.saveString("caroun", LoginScreen.instance.drivePanel
                    .getText());
            str = LoginScreen.instance.passPanel.getText();
        } else {
            game1.TerrainMidlet.myInfo.name = LoginScreen.instance.drivePanel
                    .getText();
            MathUtil.saveString("caroun", "");
        }

        MathUtil.saveString("caropass", str);
        GameCanvas.clean();
        // A new lobby replaces any previous instance. If messages are waiting, the message screen
        // opens on top with the lobby as its return target.
        LobbyMenu.instance = new LobbyMenu();
        LobbyMenu.instance.onShow();

        if (MessageScreen.instance.messages.size() != 0) {
            MessageScreen.instance.onEnter(LobbyMenu.instance);

        }

    }

    @Override
    public final void updateStatus(int playerId, byte status) {
        GameCanvas.clean();
        CharacterSelectScreen.instance.moveSlot(playerId, status);
    }

    @Override
    public final void showWaiting() {
        GameCanvas.sendDialogWating(Strings.waitingText());
    }

    @Override
    public final void handleKicked(int playerId, String message) {
        // The slot is cleared first in every case. Outside mode 7, the local player gets a dialog
        // whose OK runs BackOrLeaveAction; in mode 7, the local player goes straight to
        // ItemListScreen3. For any other player, the battle entry is detached from its slot and
        // its chat text is cleared.
        CharacterSelectScreen.instance.clearSlot(playerId);
        if (CharacterSelectScreen.mode != 7) {
            if (playerId == game1.TerrainMidlet.myInfo.id) {
                game1.GameCanvas.confirmDialog.show(message, null, new game1.MenuItem("OK", new game1.BackOrLeaveAction()), null);
                game1.GameCanvas.inputSystem = game1.GameCanvas.confirmDialog;
            } else {
                Battle.getPlayer(playerId).slotIndex = -1;
                Battle.getPlayer(playerId).chatText = "";
            }
        } else if (playerId == game1.TerrainMidlet.myInfo.id) {

            ItemListScreen3.instance.onEnter();
        } else {
            Battle.getPlayer(playerId).slotIndex = -1;
            Battle.getPlayer(playerId).chatText = "";
        }
    }

    @Override
    public final void sendSmsConfirm(
            String paramString1, boolean paramBoolean, String paramString2) {
        if (!paramBoolean) {
            GameCanvas.sendDialog(Strings.smsDisabledText());
        } else {
            TerrainMidlet.sendSms(paramString1,
                    "sms://" + paramString2, new ChargeOkAction(), new ChargeCancelAction());
        }
    }

    @Override
    public final void showFriendList(Vector paramVector) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        ItemListScreen.instance.show(2, paramVector);

        // Same as search results, except that the game scene is also accepted as a return target.
        if (GameCanvas.cScreen == CharacterSelectScreen.instance) {
            ItemListScreen.instance.onEnter(CharacterSelectScreen.instance);
        } else if (GameCanvas.cScreen == GameScene.instance) {
            ItemListScreen.instance.onEnter(GameScene.instance);
        } else if (GameCanvas.cScreen == LobbyMenu.instance) {
            ItemListScreen.instance.onEnter(LobbyMenu.instance);
        }
    }

    @Override
    public final void showPlayerList(byte paramByte1, byte paramByte2,
                               Vector paramVector, String paramString) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        GameCanvas.clean();
        // The server supplies the list mode, page and title, and the lobby is always the return
        // target.
        ItemListScreen.instance.title = paramString;
        ItemListScreen.instance.pageIndex = paramByte2;
        ItemListScreen.instance.show(paramByte1, paramVector);
        ItemListScreen.instance.onEnter(LobbyMenu.instance);
    }

    @Override
    public final void showInviteDialog(
            String message, String appId, byte instructionId) {
        // @username in appId is replaced with the local name only when the local info and its name
        // exist. OK and the empty-labelled second button share one PlatformLinkAction.
        if (game1.TerrainMidlet.myInfo != null) {
            if (game1.TerrainMidlet.myInfo.name
                    != null) {
                appId = FontSet.replace(appId, "@username", game1.TerrainMidlet.myInfo.name);
            }
        }
        game1.PlatformLinkAction action = new game1.PlatformLinkAction(instructionId, appId);
        game1.GameCanvas.confirmDialog.show(
                message,
                new game1.MenuItem("OK", action),
                new game1.MenuItem("", action),
                new game1.MenuItem(game1.Strings.laterText(), new game1.DismissInviteAction()));
        game1.GameCanvas.inputSystem = GameCanvas.confirmDialog;
    }

    @Override
    public final void handleTransfer(Vector paramVector) {
        // Compares each returned player's name with the text still in the shared input box and
        // requests a transfer for each match. An empty list shows a not-found dialog, while a
        // non-empty list with no match shows nothing.
        if (paramVector.size() > 0) {

            for (int i = 0; i < paramVector.size(); i++) {
                PlayerInfo per = (PlayerInfo) paramVector.elementAt(i);

                if (per.name.equals(game1.GameCanvas.fromInput.inputField.getText())) {
                    GameCanvas.sendDialogWating(Strings.transferWaitPrefix() + " "
                            + per.name + " " + Strings.transferWaitSuffix());
                    GameProgress.getInstance().requestTransfer(per.id);
                }

            }

        } else {
            GameCanvas.sendDialog(Strings.playerNotFoundText());
        }
    }

    @Override
    public final void showInputText(String paramString) {
        GameCanvas.noticeBox.setText(paramString);
        GameCanvas.noticeBox.show();
    }

    @Override
    public final void showDialogText(String paramString) {
        GameCanvas.sendDialog(paramString);
    }

    /**
     * Assigns a downloaded image to whatever the current screen shows under that id. On the level
     * list it goes to the first level with a matching id, and on the item list or character select
     * to every player whose avatarId matches. On the last level screen and the profile screen it
     * is assigned regardless of id, and other screens are ignored.
     */
    public static void setItemIcon(short iconId, Image image) {
        if (GameCanvas.cScreen == LevelListScreen.instance) {
            LevelData level = null;
            LevelListScreen instance = LevelListScreen.instance;
            for (int j = 0; j < instance.levels.size(); j++) {
                LevelData candidate = (LevelData) instance.levels
                        .elementAt(j);
                if (candidate.id == iconId) {
                    level = candidate;
                    break;
                }
            }
            if (level != null) {
                level.icon = image;
            }
        }
        if (GameCanvas.cScreen == LevelListScreen.lastInstance) {
            LevelListScreen.lastInstance.level.icon = image;
        }
        
        if (GameCanvas.cScreen == ItemListScreen.instance) {
            ItemListScreen lv = ItemListScreen.instance;
            for (int j = 0; j < lv.items.size(); j++) {
                PlayerInfo p = (PlayerInfo) lv.items
                        .elementAt(j);
                if (p.avatarId == iconId) {
                    p.avatar = image;
                }
            }

        }
        if (GameCanvas.cScreen == CharacterSelectScreen.instance) {
            CharacterSelectScreen lv = CharacterSelectScreen.instance;
            for (int j = 0; j < lv.slots.size(); j++) {
                PlayerInfo p = (PlayerInfo) lv.slots
                        .elementAt(j);
                if (p.avatarId == iconId) {
                    p.avatar = image;
                }
            }

        }
        if (GameCanvas.cScreen == ProfileScreen.instance) {
            ProfileScreen p = ProfileScreen.instance;
            p.avatar = image;

        }
    }

    @Override
    public final void addMessage(game1.MessageItem paramdi) {
        // The unread badge grows only when the message screen is not current. The newest message
        // goes first, and scrollY becomes size * 40 - (hieght - 100). With 10 messages and hieght
        // 320 that is 180; with only 2 messages it is -140.
        if (GameCanvas.cScreen != MessageScreen.instance) {
            game1.GameCanvas.mailIcon.count++;
            game1.GameCanvas.mailIcon.refresh();
        }
        MessageScreen.instance.messages.insertElementAt(paramdi, 0);
        MessageScreen.instance.scrollY = (MessageScreen.instance.messages.size() * 40 - (game1.GameCanvas.hieght - 100));
    }
}
