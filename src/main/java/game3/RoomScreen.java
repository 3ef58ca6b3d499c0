/*
 * Lobby room screen that lays out up to eight player slots and draws each seated player's
 * character, avatar, rank icon, name and ready or host mark, along with coins, room name, the
 * chosen map, a chat box and an eight-cell item grid. Game and network code fill it through
 * setPlayers, setTurn, swapPlayer, resetPlayer and setStage, which change the players Vector that
 * paint and update then read every frame. handleInput moves selectedIndex over the grid by arrow
 * keys or taps. update chooses the soft-key commands from the chat text, the turn player, the
 * local player's ready flag and the panel and menu flags. Action classes reach private state
 * through the static accessors near the end.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoomScreen extends BaseScreen {
  public static RoomScreen instance;
  /**
   * Round number shown with a suffix in the header when nonzero; setStage also clears every ready
   * flag.
   */
  public int stage;
  /**
   * Id of the player marked with the host label in paint; only that player can see the
   * inviteButton as right command in update.
   */
  public int turnPlayerId;
  /**
   * Indexed by slot, so index i pairs with slotX[i] and slotY[i]; paint reads eight entries unless
   * mode is 7, and an id of -1 marks an empty seat.
   */
  public Vector players = new Vector();
  public Vector entries = new Vector();
  /**
   * Stored as a byte, so it prints in the range -128 to 127 in the header.
   */
  public static byte coins;
  /**
   * Checked in paint and update: 7 stacks every player at slot 0 and swaps actionButton for
   * inviteButton, 5 switches name fonts and adds an animated unit.
   */
  public static byte mode;
  /**
   * Screen anchor of each slot; even indices sit near the left edge and odd ones mirror them from
   * the right edge, in two rows 48 px apart.
   */
  public int slotX[] = new int[8];
  public int slotY[] = new int[8];
  /**
   * Stays -1 until setPlayers or swapPlayer finds the local player's id.
   */
  private int myIndex = -1;
  /**
   * Values passed to GameIcon.drawGrid, one per grid cell; resetSlots seeds them and getSlotStates
   * hands out a copy.
   */
  public int slotStates[] = new int[8];
  public static final String[] characterNames = {
    "GUNNER",
    "MISS 6",
    "ELECTICIAN",
    "KING KONG",
    "ROCKETER",
    "GRANOS",
    "CHICKY",
    "TARZAN",
    "APACHE",
    "MAGENTA",
    "LASER GIRL",
    "COW GIRL",
  };
  /**
   * Zero-based map index; the header prints it plus one, so 0 shows as "1. " and the first map
   * name.
   */
  public static byte currentRank = 0;
  public static byte[] byteData, iconIds;
  private boolean panelOpen = false;
  private boolean refreshing = false;
  private int menuX = 0;
  private int menuY = 0;
  private int chatY = 0;
  private int chatX = 0;
  private int flashTimer = 0;
  private MenuItem menuButton;
  private MenuItem chatButton;
  private MenuItem infoButton;
  private MenuItem readyButton;
  private MenuItem actionButton;
  private MenuItem startButton;
  private MenuItem inviteButton;
  private MenuItem leaveButton;
  private MenuItem backButton;
  private MenuItem joinButton;
  private MenuItem settingsButton;
  private MenuItem helpButton;
  private MenuItem closeButton;
  private MenuItem confirmButton;
  public static ScrollGrid cardPanel;
  public static ChatBox chatBox;
  public static Image[] buttonImages;
  public static Image[] skillIcons;
  private static Image quanhamImage;
  public static Image background;
  private static Image bulletIcon;
  public static Image defaultMap;
  private static Image lineImage;
  public static Image chatIcon;
  public static Image extraImage;
  public static Image secondExtraImage;
  public static Image[] mapImages;
  public static Image mapFrame;
  /**
   * Grid cell under the cursor, kept between 0 and 7 by the arrow keys; a second tap on the same
   * cell runs the center command.
   */
  private int selectedIndex;
  /**
   * Counts down once per update; the waiting button only becomes the center command once it
   * reaches 0.
   */
  public int readyCooldown;
  /**
   * Set by a tap in the grid strip near menuX and cleared only through closeMenu; while true the
   * larger overlay grid is drawn and takes taps.
   */
  private boolean menuOpen;

  public RoomScreen() {
    // Slots 0 and 1 form the outer top pair, 24 px in from each edge and 128 px above the bottom;
    // the pairs below follow the same left and right mirroring.
    slotX[0] = 24;
    slotY[0] = GameCanvas.hieght - 128;
    slotX[1] = GameCanvas.wdith - 24;
    slotY[1] = GameCanvas.hieght - 128;
    slotX[2] = 62;
    slotY[2] = GameCanvas.hieght - 80;
    slotX[3] = GameCanvas.wdith - 62;
    slotY[3] = GameCanvas.hieght - 80;
    slotX[4] = 62;
    slotY[4] = GameCanvas.hieght - 128;
    slotX[5] = GameCanvas.wdith - 62;
    slotY[5] = GameCanvas.hieght - 128;
    slotX[6] = 24;
    slotY[6] = GameCanvas.hieght - 80;
    slotX[7] = GameCanvas.wdith - 24;
    slotY[7] = GameCanvas.hieght - 80;
    // Runs after the positions are set so each slot state starts at its default before the screen
    // is first drawn.
    resetSlots();

    // Right-aligns the small grid with 18 px per column plus a 5 px margin; with 4 columns on a
    // 240 px screen menuX is 240 - 77 = 163.
    menuX = GameCanvas.wdith - (GameIcon.columns * 18 + 5);
    menuY = GameCanvas.hieght - (BaseScreen.barHeight + 42) + 5;
    chatX = GameCanvas.wdith / 2 - 68;
    // Top-left of the overlay grid, which handleInput hit-tests in 40 px cells and drawOverlay
    // draws to match.
    chatY = GameCanvas.hieght / 2 - 40;
    chatBox = new ChatBox();
    chatBox.rowCount = 2;
    chatBox.posY = GameCanvas.hieght - BaseScreen.bottomMargin - 25;
    if (GameCanvas.isTouch) {
      // Touch layouts lift the chat box a further 20 px.
      chatBox.posY = GameCanvas.hieght - BaseScreen.bottomMargin - 45;
    }
    chatBox.width = GameCanvas.wdith - 4;
    chatBox.posX = BaseScreen.bottomMargin + 2;
    chatBox.visible = true;

    menuButton = new MenuItem("Menu", new ShowRoomMenuAction(this));
    chatButton = new MenuItem("Chat", new NameSubmitAction(this));
    infoButton = new MenuItem(Strings.sendWaitingText(), new SendWaitingAction());
    readyButton = new MenuItem(Strings.menuLabelText(), new BuildPlayerListAction(this));
    backButton = new MenuItem(Strings.soundText(), new SoundToggleAction());
    startButton = new MenuItem(Strings.exitText(), new ExitAction());
    actionButton = new MenuItem(Strings.sendText(), new SendAction(this));
    inviteButton = new MenuItem(Strings.readyText(), new ReadyAction(this));
    leaveButton = new MenuItem(Strings.startText(), new StartAction(this));
    joinButton = new MenuItem(Strings.confirmText(), new CancelAction2(this));
    settingsButton = new MenuItem(Strings.settingsText(), new SettingsAction());
    helpButton = new MenuItem(Strings.kickText(), new KickAction(this));
    closeButton = new MenuItem(Strings.inviteText(), new InviteAction(this));
    confirmButton = new MenuItem(Strings.confirmText(), new LeaveAction(this));
    // Initial soft keys; update reassigns both every frame, so these hold only until the first
    // update.
    leftCommand = menuButton;
    rightCommand = leaveButton;
  }

  /**
   * Linear search over the seats, returning -1 when no seat carries the id.
   */
  private int indexOfPlayer(int playerId) {
    for (int i = 0; i < players.size(); i++) {
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      if (k.id == playerId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Fresh eight-zero array each call, so callers can modify the result freely.
   */
  public static int[] emptySlots() {
    return new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
  }

  /**
   * Replaces MapCache.instance, then pulls one PNG per entry of MenuScreen.mapFiles out of the
   * pack; mapImages[i] lines up with map index i, which paint reads with currentRank.
   */
  public static void loadMapImages(byte[] data) {
    MapCache.instance = new MapCache();
    mapImages = new Image[MenuScreen.mapCount];
    ImagePack pack = new ImagePack(data);
    for (int i = 0; i < MenuScreen.mapCount; i++) {
      mapImages[i] = pack.getImage(MenuScreen.mapFiles[i] + ".png");
    }
    mapFrame = pack.getImage("khungmap.png");
  }

  /**
   * Every cell gets -2, after which the first four cells are overwritten with 0, 0, 1, 1.
   */
  private void resetSlots() {
    for (int i = 0; i < slotStates.length; i++) {
      slotStates[i] = -2;
    }
    slotStates[0] = 0;
    slotStates[1] = 0;
    slotStates[2] = 1;
    slotStates[3] = 1;
  }

  /**
   * Returns an empty string when no seat has the id, so callers get no null.
   */
  public String getNameById(int playerId) {
    for (int i = 0; i < players.size(); i++) {
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      if (k.id == playerId) {
        return k.name;
      }
    }
    return "";
  }

  /**
   * Overwrites the seat in place; slotIndex must be below players.size() or Vector throws.
   */
  public void setPlayer(int slotIndex, PlayerInfo info) {
    players.setElementAt(info, slotIndex);
  }

  /**
   * Vacates the seat by setting its id to -1, which paint skips, while the PlayerInfo object stays
   * in the Vector.
   */
  public void resetPlayer(int playerId) {
    for (int i = 0; i < players.size(); i++) {
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      if (k.id == playerId) {
        k.id = -1;
        k.ready = false;
      }
    }
  }

  public void setStage(int n) {
    stage = n;
    for (int i = 0; i < players.size(); i++) {
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      k.ready = false;
    }
  }

  /**
   * Element-by-element copy, so callers cannot change slotStates through the returned array.
   */
  public int[] getSlotStates() {
    int[] data = new int[slotStates.length];
    for (int i = 0; i < data.length; i++) {
      data[i] = slotStates[i];
    }
    return data;
  }

  /**
   * The player must be seated: indexOfPlayer returns -1 otherwise, and elementAt(-1) throws
   * ArrayIndexOutOfBoundsException.
   */
  public void swapPlayer(int playerId, byte slot) {
    int i = indexOfPlayer(playerId);
    players.setElementAt(players.elementAt(i), slot);
    // The vacated seat gets a new PlayerInfo rather than null, because paint and the loops here
    // dereference every element.
    players.setElementAt(new PlayerInfo(), i);
    // Keeps myIndex pointing at the local player's seat so update can read their ready flag.
    if (playerId == TerrainMidlet.myInfo.id) {
      myIndex = slot;
    }
  }

  public void showMessage(int playerId, String text) {
    int i = indexOfPlayer(playerId);
    MessageBubble balloon = new MessageBubble();
    // The bubble sits 35 px above the speaker's slot anchor; an unseated id gives -1 and the slotX
    // lookup throws.
    balloon.show(90, slotX[i], slotY[i] - 35, text);
  }

  public void refreshAvatars() {
    for (int i = 0; i < players.size(); i++) {
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      // Asks the client for each seated player's avatar by avatarId; vacant seats are included
      // too.
      GameClient.getInstance().requestAvatar(k.avatarId);
    }
  }

  /**
   * Only sets the turn player's flag to true and leaves the others as they are; updateReadyFlags
   * clears the rest.
   */
  public void setTurn(int playerId) {
    turnPlayerId = playerId;
    for (int i = 0; i < players.size(); i++) {
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      if (k.id == turnPlayerId) {
        k.ready = true;
      }
    }
  }

  public void setPlayers(int n, int stage, Vector players) {
    this.stage = stage;
    // Stores the caller's Vector itself, so later changes made through either reference are seen
    // by both.
    this.players = players;
    setTurn(n);
    for (int i = 0; i < players.size(); i++) {
      // If the local id is missing, myIndex keeps its previous value.
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      if (k.id == TerrainMidlet.myInfo.id) {
        myIndex = i;
        break;
      }
    }
  }

  /**
   * The turn player is the only one left with ready set, e.g. ids 3, 5, 9 with turn 5 give false,
   * true, false.
   */
  public void updateReadyFlags() {
    for (int i = 0; i < players.size(); i++) {
      PlayerInfo k = (PlayerInfo) players.elementAt(i);
      if (k.id == turnPlayerId) {
        k.ready = true;
      } else {
        k.ready = false;
      }
    }
  }

  @Override
  public void onEnter() {
    super.onEnter();
    // slotStates is replaced by whatever BetScreen.copy returns for it, each time the screen is
    // entered.
    slotStates = BetScreen.copy(slotStates);
    Unit.actionPending = false;
    if (GameplayScreen.instance != null) {
      // Drops gameplay references when a match screen still exists.
      GameplayScreen.releaseRefs();
    }
  }

  @Override
  public void onKeyPressed(int i) {
    // Typed keys go to the chat box only when GameCanvas.inputSystem is null.
    if (GameCanvas.inputSystem == null) {
      chatBox.onKeyPressed(i);
    }
  }

  @Override
  public void handleInput() {
    if (GameCanvas.onClick) {
      // A tap anywhere in this 300x50 box around the small grid opens the overlay menu.
      if (GameCanvas.checkClick(menuX - 10, menuY - 10, 300, 50)) {
        menuOpen = true;
      }
      // Cell index is column plus row times four, measured from 10 px left of and above the grid
      // origin; a tap 85 px right and 55 px down gives 2 + (1 << 2) = 6.
      if (menuOpen && !panelOpen
              && GameCanvas.checkClick(chatX - 30, chatY - 30, 220, 140)) {
        // grid of 40px cells, 4 per row
        int tmp = (GameCanvas.xTouch - (chatX - 10)) / 40
                + ((GameCanvas.yTouch - (chatY - 10)) / 40 << 2);
        if (selectedIndex != tmp) {
          selectedIndex = tmp;
        } else {
          // The first tap selects a cell and a second tap on the same cell confirms it through the
          // current center command.
          centerCommand.action.run();
        }
      }
    }
    if (panelOpen) {
      cardPanel.handleInput();
    }
    boolean[] inputKey = GameCanvas.inputKey;
    if (inputKey[2]) {
      // Up subtracts one row and clamps at 0, so 2 - 4 becomes 0; while the card panel is open the
      // arrows leave selectedIndex alone.
      if (!panelOpen && (selectedIndex -= 4) < 0) {
        selectedIndex = 0;
      }
    } else if (inputKey[8]) {
      // Down adds one row and clamps at 7, so 5 + 4 becomes 7.
      if (!panelOpen && (selectedIndex += 4) > 7) {
        selectedIndex = 7;
      }
    } else if (inputKey[4]) {
      // Left steps back one cell and wraps from 0 to 7.
      if (!panelOpen && --selectedIndex < 0) {
        selectedIndex = 7;
      }
    } else if (inputKey[6] && !panelOpen) {
      // Right resets to 0 whenever the index reaches a multiple of 4, e.g. 3 -> 4 -> 0 and 7 -> 8
      // -> 0.
      selectedIndex += 1;
      if (selectedIndex % 4 == 0) {
        selectedIndex = 0;
      }
    }
    // A tap on the chat icon area at the top left opens chat input, matching where paint draws
    // chatIcon on touch devices.
    if (GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
      chatBox.handleInput();
    }
    super.handleInput();
    // Called after this screen's checks and super.handleInput have read this frame's GameCanvas
    // input.
    BaseScreen.resetInput();
  }

  @Override
  public void paint(Graphics g) {
    // Any exception while drawing is caught and printed, so one failing element ends this frame's
    // paint and the game loop keeps running.
    try {
      Background.paint(g);
      // Tiles the background every 32 px across the full width, 111 px above the bottom.
      for (int i = 0; i < GameCanvas.wdith; i += 32) {
        g.drawImage(background, i, GameCanvas.hieght - 111, 0);
      }
      Backdrop.paint(g);
      if (GameCanvas.isTouch) {
        // Touch layouts shift the floor decoration up by 20 px in total.
        g.translate(0, -15);
        g.translate(0, -5);
      }
      g.u(12965614);
      g.l(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);
      int i;
      for (i = 0; i < GameCanvas.wdith / lineImage.m(); i++) {
        g.drawRegion(lineImage, 0, 16, 33, 8, 0, (i + 1) * 33, GameCanvas.hieght - 96, 0);
      }
      g.l(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
      g.l(0, GameCanvas.hieght - 108, 75, 45);
      g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
      g.u(6985149);
      g.f(-1, GameCanvas.hieght - 108, 76, 45);
      g.f(GameCanvas.wdith - 76, GameCanvas.hieght - 108, 76, 45);
      g.u(9289);
      g.e(76, GameCanvas.hieght - 108, 76, GameCanvas.hieght - 63);
      g.e(GameCanvas.wdith - 77, GameCanvas.hieght - 108, GameCanvas.wdith - 77, GameCanvas.hieght - 63);
      for (i = 0; i < GameCanvas.wdith; i++) {
        g.drawRegion(lineImage, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 68, 0);
      }
      g.u(6985149);
      g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);
      for (i = 0; i < 2; i++) {
        g.drawRegion(lineImage, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 116, 0);
        g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.wdith - i * 33, GameCanvas.hieght - 116, 24);
      }
      g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.hieght - 116, 0);
      g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.wdith - 66, GameCanvas.hieght - 116, 24);
      // Resets the vertical translation before the players are drawn, then touch layouts get a
      // separate 15 px lift.
      g.translate(0, -g.s());
      if (GameCanvas.isTouch) {
        g.translate(0, -15);
      }
      if (players.size() != 0) {
        // Outside mode 7 exactly eight seats are read, each at its own slot anchor.
        if (mode != 7) {
          for (i = 0; i < 8; i++) {
            PlayerInfo k = (PlayerInfo) players.elementAt(i);
            if (k.id == -1) {
              continue;
            }
            // Odd slots, which sit near the right edge, draw the character 2 px inward with
            // direction 0; even slots draw it 2 px the other way with direction 2.
            boolean left = i % 2 != 0;
            byte type = k.characterType;
            Unit.drawByType(
              g,
              type,
              5,
              (int) (slotX[i] + (left ? -2 : 2)),
              (int) (slotY[i] + (GameCanvas.isTouch ? 8 : 13)),
              (!left) ? 2 : 0,
              k.costume);
            if (k.avatarImage != null) {
              g.drawImage(k.avatarImage, slotX[i] - 18, slotY[i] - (BaseScreen.barHeight - 4), 0);
            }
            drawIcon(g, k.rankIcon, slotX[i], slotY[i] - 21, 3);
            // In mode 5, and for odd slots in any other mode, names use numberFont; otherwise they
            // use nameFont.
            if (mode == 5 || i % 2 != 0) {
              Fonts.numberFont.draw(g, k.name, slotX[i], slotY[i] + 15, 2);
            } else {
              Fonts.nameFont.draw(g, k.name, slotX[i], slotY[i] + 15, 2);
            }
            // "ok" and the host mark share one position, and the two conditions never both hold,
            // so at most one of them is drawn.
            if (k.ready && k.id != turnPlayerId) {
              Fonts.smallFont.draw(g, "ok", slotX[i], slotY[i] - 32, 2);
            }
            if (k.id == turnPlayerId) {
              Fonts.smallFont.draw(g, Strings.hostMarkText(), slotX[i], slotY[i] - 32, 2);
            }
          }
        } else {
          // Mode 7 walks the whole Vector but draws every seated player at slot 0's anchor.
          for (i = 0; i < players.size(); i++) {
            PlayerInfo k = (PlayerInfo) players.elementAt(i);
            if (k.id == -1) {
              continue;
            }
            boolean left = i % 2 != 0;
            byte type = k.characterType;
            Unit.drawByType(
              g,
              type,
              5,
              (int) (slotX[0] + (left ? -2 : 2)),
              (int) (slotY[0] + (GameCanvas.isTouch ? 8 : 13)),
              !left ? 2 : 0,
              k.costume);
            if (k.avatarImage != null) {
              g.drawImage(k.avatarImage, slotX[0] - 18, slotY[0] - (BaseScreen.barHeight - 4), 0);
            }
            drawIcon(g, k.rankIcon, slotX[0], slotY[0] - 21, 3);
            if (i % 2 != 0) {
              Fonts.numberFont.draw(g, k.name, slotX[0], slotY[0] + 15, 2);
            } else {
              Fonts.nameFont.draw(g, k.name, slotX[0], slotY[0] + 15, 2);
            }
            if (k.ready && k.id != turnPlayerId) {
              Fonts.smallFont.draw(g, "ok", slotX[0], slotY[0] - 32, 2);
            }
            if (k.id == turnPlayerId) {
              Fonts.smallFont.draw(g, Strings.hostMarkText(), slotX[0], slotY[0] - 32, 2);
            }
          }
        }
      }

      // Only screens taller than 220 px have room for the animated unit above the floor.
      if (GameCanvas.hieght > 220) {
        try {
          if (mode == 5) {
            // Counts back from the end of byteData by the number of maps after currentRank; with
            // 10 bytes, 8 maps and rank 2 that is 10 - 6 = 4, so iconIds[4] is drawn.
            i = byteData.length - (MenuScreen.mapCount - currentRank);
            Unit.drawByType(
              g,
              iconIds[i],
              GameCanvas.gameTick % 10 <= 5 ? 1 : 0,
              GameCanvas.wdith / 2,
              GameCanvas.hieght - 95 - (GameCanvas.isTouch ? 4 : 0),
              2,
              null);
          }
        } catch (Exception e) {
        }
      }
      g.translate(0, -g.s());
      // Short screens print the header text at the top; screens at least 300 px tall print it
      // lower, and they draw the map thumbnail in the block after drawSlotLabels.
      if (GameCanvas.hieght < 300) {
        if (GameCanvas.wdith > 300) {
          g.u(16777215);
          g.l(GameCanvas.hw - 88, 13, 76, 46);

          // A missing map array or an out-of-range rank drops into the catch, which draws
          // defaultMap instead; a null entry draws no thumbnail but the frame is still drawn.
          try {
            Fonts.smallFont.draw(
              g,
              Strings.coinsLabel() + ": " + coins,
              GameCanvas.hw,
              12,
              0);
            Fonts.smallFont.draw(g, ItemListScreen4.roomName, GameCanvas.hw, 27, 0);
            Fonts.smallFont.draw(
              g,
              currentRank + 1 + ". " + MenuScreen.names[currentRank],
              GameCanvas.hw,
              42,
              0);
            if (mapImages[currentRank] != null) {
              g.drawImage(mapImages[currentRank], GameCanvas.hw - 50, 36, 3);
            }
          } catch (Exception e) {
            g.drawImage(defaultMap, GameCanvas.hw - 50, 36, 3);
          }

          g.drawImage(mapFrame, GameCanvas.hw - 50, 36, 3);
          if (stage != 0) {
            Fonts.smallFont.draw(
              g,
              stage + Strings.suffixText(),
              GameCanvas.wdith / 2,
              65,
              3);
          }
        } else {
          Fonts.smallFont.draw(
            g,
            Strings.coinsLabel() + ": " + coins,
            GameCanvas.hw,
            10,
            2);
          Fonts.smallFont.draw(g, ItemListScreen4.roomName, GameCanvas.hw, 25, 2);
          Fonts.smallFont.draw(
            g,
            currentRank + 1 + ". " + MenuScreen.names[currentRank],
            GameCanvas.hw,
            40,
            2);
        }
        // Narrow screens get the round label here because only the wide branch drew it above.
        if (GameCanvas.wdith < 200 && stage != 0) {
          Fonts.smallFont.draw(
            g,
            stage + Strings.suffixText(),
            GameCanvas.wdith / 2,
            60,
            3);
        }
      } else {
        Fonts.smallFont.draw(
          g,
          Strings.coinsLabel() + ": " + coins,
          GameCanvas.hw,
          85,
          2);
        Fonts.smallFont.draw(
          g,
          ItemListScreen4.roomName,
          GameCanvas.hw,
          100,
          2);
        if (stage != 0) {
          Fonts.smallFont.draw(
            g,
            stage + Strings.suffixText(),
            GameCanvas.wdith / 2,
            120,
            3);
        }
      }

      PlayerInfo me = TerrainMidlet.myInfo;
      // The suffix is appended to the local player's title, and the line sits 35 px above the
      // bottom bar.
      String title = me.title + Strings.suffixText();
      Fonts.titleFont.draw(
        g,
        "Lvl " + me.level + "  " + title,
        6,
        GameCanvas.hieght - BaseScreen.barHeight - 35,
        0);
      Sprites.drawStatus(g, 5, GameCanvas.hieght - BaseScreen.barHeight - 20);
      if (GameCanvas.wdith > 200) {
        // Centers the gold counter between x = 105 and menuX; with menuX 163 that is (163 - 105) /
        // 2 + 105 = 134.
        int x = (menuX - 105) / 2 + 105;
        g.drawImage(BaseScreen.iconFrame, x, GameCanvas.hieght - BaseScreen.barHeight - 26, 3);
        Fonts.smallFont.draw(
          g,
          String.valueOf(me.gold),
          x,
          GameCanvas.hieght - BaseScreen.barHeight - 17,
          3);
      }

      // Small grid at the menu position with 18 px columns; its item counts are drawn at that same
      // spacing.
      drawSlotLabels(g, menuX, menuY);
      // On tall screens the thumbnail is centered on hw and the map name goes below it, falling
      // back to defaultMap and a fixed label when the lookup throws.
      if (GameCanvas.hieght > 300) {
        g.u(16777215);
        g.l(GameCanvas.hw - 38, 13, 76, 46);
        try {
          if (mapImages[currentRank] != null) {
            g.drawImage(mapImages[currentRank], GameCanvas.hw, 36, 3);
            Fonts.smallFont.draw(
              g,
              currentRank + 1 + ". " + MenuScreen.names[currentRank],
              GameCanvas.hw,
              70,
              2);
          }
        } catch (Exception e) {
          g.drawImage(defaultMap, GameCanvas.hw, 36, 3);
          Fonts.smallFont.draw(g, "Unknow", GameCanvas.hw, 70, 2);
        }
        g.drawImage(mapFrame, GameCanvas.hw, 36, 3);
      }

      if (menuOpen) {
        drawOverlay(g, chatX, chatY);
      }

      if (panelOpen) {
        // Subtraction binds tighter than >>, so this is (width - panel width) / 2; a 240 px screen
        // and a 200 px panel give 20.
        int panelX = GameCanvas.wdith - cardPanel.width >> 1;
        int panelY = (GameCanvas.hieght - BaseScreen.barHeight) / 2;
        BaseScreen.drawPanel(
          g,
          panelY - 80,
          GameCanvas.isTouch ? 4 : 3,
          GameCanvas.isTouch ? 138 : 118,
          Strings.panelTitle());
        cardPanel.paint(panelX, panelY - 55, g, BetScreen.counts());
        // Shows the name of the item under the panel's cursor beneath the grid.
        Fonts.titleFont.draw(
          g,
          BetScreen.itemAt(cardPanel.selectedIndex).name,
          GameCanvas.wdith / 2,
          panelY - 80 + (GameCanvas.isTouch ? 115 : 95),
          3);
      }

      // Removes the remaining translation and resets to the full screen so the chat box and chat
      // icon draw in screen coordinates.
      g.translate(-g.r(), -g.s());
      g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      // The chat box is drawn only while it holds text, the same test update uses to swap in chat
      // commands.
      if (!chatBox.getText().equals("")) {
        chatBox.paint(g);
      }
      if (GameCanvas.isTouch) {
        g.drawImage(chatIcon, 30, 10, 0);
      }
      // Called last so the base screen's drawing lands on top of the room.
      super.paint(g);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void drawOverlay(Graphics g, int x, int y) {
    // With the card panel open, -1 is passed as the selection, so no overlay cell is highlighted.
    BaseScreen.drawPanel(g, chatY - 40, 4, 120, Strings.panelTitle());
    int s = panelOpen ? -1 : selectedIndex;
    GameIcon.drawGrid(g, slotStates, s, x, y, true, null);
    // Each branch below matches exactly one i, so the four counts for items 12 to 15 are drawn
    // once each, 40 px apart to match the 40 px tap cells.
    for (int i = 0; i < slotStates.length; i++) {
      if (i == slotStates.length - 1) {
        drawCount(g, BetScreen.itemAt(15).quantity, x + 129, y + 52);
      }
      if (i == slotStates.length - 2) {
        drawCount(g, BetScreen.itemAt(14).quantity, x + 89, y + 52);
      }
      if (i == slotStates.length - 3) {
        drawCount(g, BetScreen.itemAt(13).quantity, x + 49, y + 52);
      }
      if (i == slotStates.length - 4) {
        drawCount(g, BetScreen.itemAt(12).quantity, x + 9, y + 52);
      }
    }
  }

  /**
   * Same layout as drawOverlay, scaled to 18 px columns, with no highlight while the card panel is
   * open.
   */
  private void drawSlotLabels(Graphics g, int x, int y) {
    int sel = panelOpen ? -1 : selectedIndex;
    GameIcon.drawGrid(g, slotStates, sel, x, y, false, null);
    for (int i = 0; i < slotStates.length; i++) {
      if (i == slotStates.length - 1) {
        drawCount(g, BetScreen.itemAt(15).quantity, x + 63, y + 28);
      }
      if (i == slotStates.length - 2) {
        drawCount(g, BetScreen.itemAt(14).quantity, x + 45, y + 28);
      }
      if (i == slotStates.length - 3) {
        drawCount(g, BetScreen.itemAt(13).quantity, x + 27, y + 28);
      }
      if (i == slotStates.length - 4) {
        drawCount(g, BetScreen.itemAt(12).quantity, x + 9, y + 28);
      }
    }
  }

  private static void drawCount(Graphics g, int value, int x, int y) {
    Fonts.numberFont.draw(g, String.valueOf(value), x, y, 0);
  }

  /**
   * Takes a 12x12 cell from a vertical strip of rank icons, so iconSet 3 reads rows 36 to 47;
   * failures such as a null image are ignored and nothing is drawn.
   */
  public static void drawIcon(Graphics g, int iconSet, int x, int y, int anchor) {
    try {
      g.drawRegion(quanhamImage, 0, iconSet * 12, 12, 12, 0, x, y, anchor);
    } catch (Exception e) {
    }
  }

  @Override
  public void update() {
    // Both timers count down once per frame and stop at 0.
    if (readyCooldown > 0) {
      readyCooldown--;
    }
    if (flashTimer > 0) {
      flashTimer--;
    }
    // While chat text is pending, the center key submits the name and the right key sends the
    // chat; the left key is left as it was.
    if (!chatBox.getText().equals("")) {
      centerCommand = chatButton;
      rightCommand = chatBox.sendItem;
    } else {
      leftCommand = menuButton;
      rightCommand = leaveButton;
      // The turn player gets the ready command on the right key.
      if (turnPlayerId == TerrainMidlet.myInfo.id) {
        rightCommand = inviteButton;
        rightCommand.label = Strings.readyText();
      } else {
        // Other players get actionButton on the right key, except in mode 7 where they also get
        // inviteButton.
        rightCommand = mode != 7 ? actionButton : inviteButton;
        actionButton.label = Strings.sendText();
        for (int i = 0; i < players.size(); i++) {
          PlayerInfo k = (PlayerInfo) players.elementAt(i);
          // Once the local player is marked ready the label switches to waiting, and it can be
          // pressed again only after readyCooldown expires.
          if (k.id == TerrainMidlet.myInfo.id && k.ready) {
            actionButton.label = Strings.waitingText();
            if (readyCooldown == 0) {
              centerCommand = actionButton;
            } else {
              centerCommand = null;
            }
          }
        }
      }
      // Assigned after the loop, so this choice replaces any centerCommand set there; myIndex must
      // point at a seat for this lookup.
      if (turnPlayerId != TerrainMidlet.myInfo.id
              && ((PlayerInfo) players.elementAt(myIndex)).ready) {
        centerCommand = null;
      } else {
        centerCommand = closeButton;
      }
      // The card panel takes precedence over the normal commands and leaves only the confirm
      // command on the right key.
      if (panelOpen) {
        rightCommand = null;
        leftCommand = null;
      }
      if (panelOpen) {
        rightCommand = confirmButton;
      }
      // An open overlay menu overrides everything above, including the panel commands.
      if (menuOpen) {
        centerCommand = closeButton;
        rightCommand = joinButton;
        leftCommand = null;
      }
    }
    // Chat, card panel scrolling and backdrop animation advance every frame, whichever commands
    // were chosen.
    chatBox.update();
    cardPanel.smoothScroll();
    Backdrop.update();
  }

  /**
   * Package-level accessors let action classes read and change this screen's private fields by
   * passing the screen in.
   */
  static void clearPending(RoomScreen ui) {
    ui.refreshing = false;
  }

  static MenuItem getBackButton(RoomScreen ui) {
    return ui.backButton;
  }

  static MenuItem getStartButton(RoomScreen ui) {
    return ui.startButton;
  }

  static int getOwnIndex(RoomScreen ui) {
    return ui.myIndex;
  }

  static MenuItem getInfoButton(RoomScreen ui) {
    return ui.infoButton;
  }

  static MenuItem getReadyButton(RoomScreen ui) {
    return ui.readyButton;
  }

  static MenuItem getSettingsButton(RoomScreen ui) {
    return ui.settingsButton;
  }

  static MenuItem getHelpButton(RoomScreen ui) {
    return ui.helpButton;
  }

  static MenuItem getLeaveButton(RoomScreen ui) {
    return ui.leaveButton;
  }

  static int getStage(RoomScreen ui) {
    return ui.stage;
  }

  static int getTurnPlayerId(RoomScreen ui) {
    return ui.turnPlayerId;
  }

  static void setPanelOpen(RoomScreen ui, boolean b) {
    ui.panelOpen = b;
  }

  static int getFlashTimer(RoomScreen ui) {
    return ui.flashTimer;
  }

  static void startFlash(RoomScreen ui) {
    // Starts a 30-frame countdown that update decreases by one each frame.
    ui.flashTimer = 30;
  }

  static void closeMenu(RoomScreen ui) {
    ui.menuOpen = false;
  }

  /**
   * Returns false whatever the screen's state.
   */
  static boolean isBusy(RoomScreen ui) {
    return false;
  }

  static int getSelectedIndex(RoomScreen ui) {
    return ui.selectedIndex;
  }

  static boolean isPanelOpen(RoomScreen ui) {
    return ui.panelOpen;
  }

  static {
    // Shares the first five gameplay button images and other gameplay images rather than loading
    // its own, so GameplayScreen's images must already be set when this class initializes.
    skillIcons = new Image[5];
    skillIcons[0] = GameplayScreen.buttonImages[0];
    skillIcons[1] = GameplayScreen.buttonImages[1];
    skillIcons[2] = GameplayScreen.buttonImages[2];
    skillIcons[3] = GameplayScreen.buttonImages[3];
    skillIcons[4] = GameplayScreen.buttonImages[4];
    quanhamImage = GameplayScreen.quanhamImage;
    background = GameplayScreen.menuBgImage;
    bulletIcon = Bullet.iconImage;
    // Loaded in order inside one try: a failure leaves that image and any later ones null, and the
    // exception is swallowed.
    try {
      defaultMap = Image.createImage("/randomMap.png");
      lineImage = Image.createImage("/map/line.png");
      chatIcon = Image.createImage("/iconChat.png");
    } catch (Exception e) {
    }
  }
}
