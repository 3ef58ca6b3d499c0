/*
 * Receives server events through the ServerListener callbacks and turns each into screen changes,
 * dialogs or network calls on static screen singletons such as ItemListScreen.instance and
 * RoomScreen.current. List screens are created lazily, and several handlers call GameCanvas.clean
 * first. It also locates the game server: fetchServerInfo downloads a server list over HTTP and
 * caches the text in a record store that readStoredServerInfo reads back. It then connects to the
 * first entry once, tracked by serverConnected.
 */
package game4;

import app.net.Connector;
import app.net.HttpConnection;
import app.storage.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ServerMessageHandler implements ServerListener {

	private static ServerMessageHandler instance;

	private static boolean serverConnected;

	/**
	 * Fills the shared list screen and opens it with the room or main menu passed to onShow; from
	 * any other screen the list is filled but not shown.
	 */
	public static void showPlayerList(Vector vector) {
		if (ItemListScreen.instance == null) {
			ItemListScreen.instance = new ItemListScreen();
		}
		GameCanvas.clean();
		ItemListScreen listScreen = ItemListScreen.instance;
		listScreen.showItems(vector);
		if (GameCanvas.cScreen == RoomScreen.current) {
			ItemListScreen.instance.onShow(RoomScreen.current);
		} else if (GameCanvas.cScreen == MainMenu.instance) {
			ItemListScreen.instance.onShow(MainMenu.instance);
		}
	}

	/**
	 * Reads record 1 of an existing store named through MathUtils.recordName; a missing store or
	 * record, or any error, gives null, and the store is closed either way.
	 */
	private static byte[] readRecord(String str) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(MathUtils.recordName("vt" + str), false);
			byte[] record = recordStore.getRecord(1);
			return record;
		} catch (Exception e) {
			return null;
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public static ServerMessageHandler getInstance() {
		if (instance == null) {
			instance = new ServerMessageHandler();
		}
		return instance;
	}

	/**
	 * Updates only the screen currently shown. Level items stop at the first id match, player
	 * entries take the image on every slot match, and LevelListScreen.previous sets its single
	 * item's icon without checking the id.
	 */
	public static void setItemImage(short id, Image image) {
		if (GameCanvas.cScreen == LevelListScreen.current) {
			for (int i = 0; i < LevelListScreen.current.items.size(); i++) {
				LevelItem levelItem = (LevelItem) LevelListScreen.current.items.elementAt(i);
				if (levelItem.id == id) {
					levelItem.icon = image;
					break;
				}
			}
		}
		if (GameCanvas.cScreen == LevelListScreen.previous) {
			LevelListScreen.previous.item.icon = image;
		}
		if (GameCanvas.cScreen == ItemListScreen.instance) {
			for (int i2 = 0; i2 < ItemListScreen.instance.items.size(); i2++) {
				PlayerData k = (PlayerData) ItemListScreen.instance.items.elementAt(i2);
				if (k.slot == id) {
					k.avatar = image;
				}
			}
		}
		if (GameCanvas.cScreen == RoomScreen.current) {
			for (int i2 = 0; i2 < RoomScreen.current.players.size(); i2++) {
				PlayerData k = (PlayerData) RoomScreen.current.players.elementAt(i2);
				if (k.slot == id) {
					k.avatar = image;
				}
			}
		}
		if (GameCanvas.cScreen == ProfileScreen.instance) {
			ProfileScreen.instance.avatarImage = image;
		}
	}

	public static String readStoredServerInfo() {
		byte[] info = readRecord("ARMY2");
		return info == null ? null : new String(info);
	}

	@Override
	public final void fetchServerInfo() {
		// serverConnected is set only after connect is called, so a failed download or parse lets
		// the next call retry; once connected the download is skipped, but the status dialog still
		// shows.
		if (!serverConnected) {
			HttpConnection connection = null;
			InputStream input = null;
			try {
				connection = (HttpConnection) Connector.open("http://host.example:8080/server.txt");
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Content-Type", "//text plain");
				connection.setRequestProperty("Connection", "close");
				if (connection.getResponseCode() == 200) {
					input = connection.openInputStream();
					int length = (int) connection.getLength();
					String str = "";
					// With a known length the body is read until the array is full or the stream
					// ends; only the off bytes actually received become the string.
					if (length != -1) {
						byte[] data = new byte[length];
						int off = 0;
						while (off < length) {
							int n = input.read(data, off, length - off);
							if (n == -1) {
								break;
							}
							off += n;
						}
						str = new String(data, 0, off);
					} else {
						// no length given: the body is read to its end
						ByteArrayOutputStream all = new ByteArrayOutputStream();
						for (int b = input.read(); b != -1; b = input.read()) {
							all.write(b);
						}
						str = new String(all.toByteArray());
					}
					// Caching errors are swallowed and parsing goes on; record 1 is overwritten if
					// the store has records, otherwise a first record is added.
					try {
						RecordStore recordInfo = RecordStore.openRecordStore(MathUtils.recordName("vt" + "ARMY2"), true);
						byte[] bytes = str.getBytes();
						if (recordInfo.getNumRecords() > 0) {
							recordInfo.setRecord(1, bytes, 0, bytes.length);
						} else {
							recordInfo.addRecord(bytes, 0, bytes.length);
						}
						recordInfo.closeRecordStore();
					} catch (Exception e) {
					}
					// Only the first entry is used; its format is "name:host:port"
					if (str.indexOf(",") != -1) {
						str = str.substring(0, str.indexOf(","));
					}
					// 58 is the colon character; the host lies between the first two colons and
					// the port after the second. Example: "a:b:9000,c:d:80" is cut to "a:b:9000",
					// with colons at 1 and 3, host "b" and port 9000.
					int indexOf = str.indexOf(58);
					int i = -1;
					if (indexOf != -1) {
						i = str.indexOf(58, indexOf + 1);
					}
					if (indexOf != -1 && i != -1) {
						String host = str.substring(indexOf + 1, i).trim();
						// A port that is not a number throws NumberFormatException, which the
						// outer catch swallows, leaving serverConnected false.
						int parseInt = Integer.parseInt(str.substring(i + 1).trim());
						NetworkConnection.getInstance().connect(host, parseInt);
						serverConnected = true;
					}
				}
			} catch (Exception e2) {
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e3) {
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e3) {
					}
				}
			}
		}
		GameCanvas.sendDialog(Strings.serverStatus());
	}

	@Override
	public final void onDownloadPrompt(String str, String upgrade) {
		// The same DownloadAction backs the labelled left item and the blank middle item;
		// assigning inputSystem sends input to the message box.
		DownloadAction downloadAction = new DownloadAction(upgrade);
		GameCanvas.messageBox.show(str, new MenuItem2("Download", downloadAction), new MenuItem2("", downloadAction), new MenuItem2(Strings.cancel(), new CancelAction()));
		GameCanvas.inputSystem = GameCanvas.messageBox;
	}

	@Override
	public final void onRoomChat(String str, int slot) {
		// Chat becomes floating text in an active room unless mapType is 7, where it is dropped;
		// otherwise it goes to the gameplay message log if that screen is active.
		if (RoomScreen.current.isActive()) {
			if (RoomScreen.mapType != 7) {
				RoomScreen.current.showFloatingText(slot, str);
			}
		} else if (GameplayScreen.instance.isActive()) {
			GameplayScreen.instance.addMessage(slot, str);
		}
	}

	@Override
	public final void onRewards(Vector vector) {
		GameCanvas.clean();
		if (RewardScreen.instance == null) {
			RewardScreen.instance = new RewardScreen();
		}
		RewardScreen.instance.setItems(vector);
		RewardScreen.instance.onShow();
	}

	@Override
	public final void onPlayerReady(int slot, boolean ready) {
		// Only the player's own ready change clears the current screen; the list entry is matched
		// by id, and for the player's own id the flag is also copied to myInfo.
		if (slot == TerrainMidlet.myInfo.id) {
			GameCanvas.clean();
		}
		RoomScreen roomScreen = RoomScreen.current;
		for (int i = 0; i < roomScreen.players.size(); i++) {
			PlayerData k = (PlayerData) roomScreen.players.elementAt(i);
			if (k.id == slot) {
				k.ready = ready;
				if (TerrainMidlet.myInfo.id == slot) {
					TerrainMidlet.myInfo.ready = ready;
				}
			}
		}
	}

	@Override
	public final void onSmsSend(String str, String text) {
		TerrainMidlet.showSmsDialog(str, "sms://" + text, new SmsSendAction(), new SmsErrorAction());
	}

	@Override
	public final void onJoinResult(byte result) {
		if (ItemListScreen.instance == null) {
			ItemListScreen.instance = new ItemListScreen();
		}
		// Result 0 is success and, on an item list in mode 2, also starts the game; 2 shows the
		// joinFull message and any other value shows joinError.
		if (result == 0) {
			GameCanvas.sendDialog(Strings.joinSuccess());
			if (GameCanvas.cScreen == ItemListScreen.instance && ItemListScreen.instance.mode == 2) {
				Network.getInstance().startGame();
			}
			return;
		}
		if (result == 2) {
			GameCanvas.sendDialog(Strings.joinFull());
		} else {
			GameCanvas.sendDialog(Strings.joinError());
		}
	}

	@Override
	public final void showMessage(String str) {
		GameCanvas.sendDialog(str);
	}

	@Override
	public final void showNotice(String str) {
		GameCanvas.sendDialog(str);
	}

	@Override
	public final void onDisconnect() {
		GameCanvas.sendDialog(Strings.disconnected());
		// Equipment lists are emptied only if that screen was created.
		if (EquipScreen.instance != null) {
			EquipScreen.allItems.removeAllElements();
			EquipScreen.instance.equipped.removeAllElements();
		}
		LoginScreen.instance.reset();
	}

	@Override
	public final void onPlayerList(byte mode, Vector vector) {
		if (ItemListScreen.instance == null) {
			ItemListScreen.instance = new ItemListScreen();
		}
		GameCanvas.clean();
		ItemListScreen listScreen = ItemListScreen.instance;
		// The mode byte is stored as the page index, the list is filled in type 5, and
		// LevelListScreen.previous is passed to onShow.
		listScreen.pageIndex = mode;
		listScreen.showList(5, vector);
		ItemListScreen.instance.onShow(LevelListScreen.previous);
	}

	@Override
	public final void onLoginSuccess() {
		String str;
		// With rememberPassword equal to 1, the username and password are saved under "caroun" and
		// "caropass"; otherwise both saved values are blanked. A fresh MainMenu is built on each
		// login, and the guide opens on top when it has items.
		if (LoginScreen.rememberPassword == 1) {
			TerrainMidlet.myInfo.name = LoginScreen.instance.usernameField.getText();
			MathUtils.saveString("caroun", LoginScreen.instance.usernameField.getText());
			str = LoginScreen.instance.passwordField.getText();
		} else {
			TerrainMidlet.myInfo.name = LoginScreen.instance.usernameField.getText();
			str = "";
			MathUtils.saveString("caroun", "");
		}
		MathUtils.saveString("caropass", str);
		GameCanvas.clean();
		MainMenu.instance = new MainMenu();
		MainMenu.instance.onShow();
		if (Guide.instance.items.size() != 0) {
			Guide.instance.showScreen(MainMenu.instance);
		}
	}

	@Override
	public final void onSlotChange(int slot, byte code) {
		GameCanvas.clean();
		RoomScreen.current.swapSlot(slot, code);
	}

	@Override
	public final void onWaiting() {
		GameCanvas.sendDialogWating(Strings.pleaseWait());
	}

	@Override
	public final void onKicked(int slot, String str) {
		// The slot is cleared first in every case. Outside map type 7 the kicked local player gets
		// a message box with only an OK command, while in map type 7 ItemListScreen3.onEnter runs
		// instead. Another player's actor just gets team -1 and an empty status text.
		RoomScreen.current.clearSlot(slot);
		if (RoomScreen.mapType != 7) {
			if (slot == TerrainMidlet.myInfo.id) {
				GameCanvas.messageBox.show(str, null, new MenuItem2("OK", new ConfirmKickedAction()), null);
				GameCanvas.inputSystem = GameCanvas.messageBox;
				return;
			}
			ActorList.find(slot).team = -1;
			ActorList.find(slot).statusText = "";
			return;
		}
		if (slot == TerrainMidlet.myInfo.id) {
			ItemListScreen3.instance.onEnter();
		} else {
			ActorList.find(slot).team = -1;
			ActorList.find(slot).statusText = "";
		}
	}

	@Override
	public final void onSmsRequest(String str, boolean parse, String str2) {
		if (!parse) {
			GameCanvas.sendDialog(Strings.smsDisabled());
		} else {
			TerrainMidlet.showSmsDialog(str, "sms://" + str2, new SmsAcceptAction(), new SmsRejectAction());
		}
	}

	@Override
	public final void onListUpdate(Vector vector) {
		if (ItemListScreen.instance == null) {
			ItemListScreen.instance = new ItemListScreen();
		}
		GameCanvas.clean();
		// The list is filled in type 2 and opened from the room, gameplay or main menu; from any
		// other screen it is filled but not shown.
		ItemListScreen.instance.showList(2, vector);
		if (GameCanvas.cScreen == RoomScreen.current) {
			ItemListScreen.instance.onShow(RoomScreen.current);
		} else if (GameCanvas.cScreen == GameplayScreen.instance) {
			ItemListScreen.instance.onShow(GameplayScreen.instance);
		} else if (GameCanvas.cScreen == MainMenu.instance) {
			ItemListScreen.instance.onShow(MainMenu.instance);
		}
	}

	@Override
	public final void onRoomJoined(byte mode, byte pageIndex, Vector vector, String str) {
		if (ItemListScreen.instance == null) {
			ItemListScreen.instance = new ItemListScreen();
		}
		GameCanvas.clean();
		ItemListScreen listScreen = ItemListScreen.instance;
		listScreen.title = str;
		listScreen.pageIndex = pageIndex;
		listScreen.showList(mode, vector);
		ItemListScreen.instance.onShow(MainMenu.instance);
	}

	@Override
	public final void onServerPrompt(String str, String msg, byte code) {
		if (TerrainMidlet.myInfo != null && TerrainMidlet.myInfo.name != null) {
			msg = TextRenderer.replace(msg, "@username", TerrainMidlet.myInfo.name);
		}
		ServerAction serverAction = new ServerAction(code, msg);
		GameCanvas.messageBox.show(str, new MenuItem2("OK", serverAction), new MenuItem2("", serverAction), new MenuItem2(Strings.closeLabel(), new ExitAction()));
		GameCanvas.inputSystem = GameCanvas.messageBox;
	}

	@Override
	public final void onPlayersFound(Vector vector) {
		// Every result whose name exactly equals the text in GameCanvas.fromInput is invited. A
		// non-empty list with no exact match shows nothing, and an empty one shows the no-players
		// message.
		if (vector.size() > 0) {
			for (int i = 0; i < vector.size(); i++) {
				PlayerData k = (PlayerData) vector.elementAt(i);
				if (k.name.equals(GameCanvas.fromInput.inputField.getText())) {
					GameCanvas.sendDialogWating(Strings.waitingPrefix() + " " + k.name + " " + Strings.waitingSuffix());
					Network.getInstance().invite(k.id);
				}
			}
			return;
		}
		GameCanvas.sendDialog(Strings.noPlayersFound());
	}

	@Override
	public final void onToast(String str) {
		GameCanvas.waitDialog.show(str);
		GameCanvas.waitDialog.hide();
	}

	@Override
	public final void showInfo(String str) {
		GameCanvas.sendDialog(str);
	}

	@Override
	public final void onNewsItem(NewsItem newsItem) {
		// The badge counter rises only when the guide is not on screen. New items go to the front,
		// and scrollMax is items × 40 minus (height − 100); example: 10 items at height 320 give
		// 400 − 220 = 180, and 3 items give −100.
		if (GameCanvas.cScreen != Guide.instance) {
			ScoreBadge scoreBadge = GameCanvas.badge;
			scoreBadge.count++;
			scoreBadge.refresh();
		}
		Guide.instance.items.insertElementAt(newsItem, 0);
		Guide.instance.scrollMax = (Guide.instance.items.size() * 40) - (GameCanvas.hieght - 100);
	}
}
