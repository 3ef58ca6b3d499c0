/*
 * Decodes every packet the game server sends and applies it to the client. One Sync object is the
 * connection listener. It passes connect, failure and close events to the ServerMessageListener
 * given to setHandler. In onPacket, each packet type has its own case, which reads fields in the
 * server's order and writes them into static screen, player and entity state or hands them to the
 * listener. Cases that start a battle animation block the delivering thread on the shared lock
 * until some thread notifies it, and reloadPending carries the start of a battle over to the next
 * turn packet.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import tuat.StatB2;

public final class Sync implements ConnectionListener {
   /**
    * Held for getInstance; it stays null until the first call creates it.
    */
   private static Sync instance;
   /**
    * Monitor shared by the packet thread and whatever code plays out battle events. Shot, move,
    * death and similar cases wait on it, type 83 wakes one waiter and type 14 wakes all. It is
    * public, static and not final, so any class can synchronize on it or notify it, though this
    * class never reassigns it.
    */
   public static Object lock = new Object();
   /**
    * The listener that receives UI-level callbacks. It is null until setHandler is called.
    * onSuccess, onFailure and onClose dereference it outside any try, so an event that comes
    * before setHandler throws there. The same dereference inside onPacket is printed by the catch
    * at the end.
    */
   private ServerMessageListener handler;
   /**
    * Set by the battle-start packet (type 20) after it shows a waiting dialog. The next turn
    * packet (type 24) clears it and calls GameCanvas.clean, so that dialog stays up until the
    * first turn arrives.
    */
   public static boolean reloadPending;

   /**
    * Creates the single instance on the first call and returns that same object on every later
    * call.
    */
   public static Sync getInstance() {
      if(instance == null)
         instance = new Sync();

      return instance;
   }

   /**
    * A successful connection only makes the listener show its waiting state.
    */
   @Override
   public final void onSuccess() {
      this.handler.showWaiting();
   }

   /**
    * A failed connection makes the listener fetch the server configuration.
    */
   @Override
   public final void onFailure() {
      this.handler.fetchServerConfig();
   }

   /**
    * A closed connection is reported to the listener as a disconnect.
    */
   @Override
   public final void onClose() {
      this.handler.onDisconnected();
   }

   /**
    * Replaces the listener used by every later event and packet. It should be set before the
    * connection can raise anything.
    */
   public final void setHandler(ServerMessageListener handler) {
      this.handler = handler;
   }

   /**
    * Each case reads its fields in the exact order the server writes them, so adding, removing or
    * reordering a read misaligns every later field of that packet. Any exception is printed by the
    * catch at the end and the rest of the packet is dropped, while state already changed stays
    * changed. That covers an IOException from a short stream, an index byte outside an array, a
    * screen instance not yet created, and an InterruptedException from lock.wait.
    */
   @Override
   public final void onPacket(PacketStream packet) {
      // A null packet is ignored. Otherwise StatB2.recv gets the type and input stream first. If
      // it returns true the packet counts as handled and the switch is skipped; only a false
      // result lets the cases below run.
      if((packet == null || !StatB2.recv(packet.type, packet.getInput())) && packet != null) {
         try {
            // The default case and any mode value not tested inside a case return without reading
            // the remaining bytes.
            switch(packet.type) {
            case 102: {
               // Mode 0 cleans the dialog, saves equipment slots, then shows the main menu. Mode 1
               // restores the slots, shows the menu, then cleans. The order of clean and show is
               // the reverse between the two modes.
               byte mode = packet.getInput().readByte();
               if(mode == 0) {
                  GameCanvas.clean();
                  EquipmentScreen.instance.saveSlots();
                  MainMenu.instance.show();
               }

               if(mode == 1) {
                  EquipmentScreen.instance.restoreSlots();
                  MainMenu.instance.show();
                  GameCanvas.clean();
               }

               if(mode == 2) {
                  // Mode 2 overwrites the local player's full table of 10 rows by 5 shorts, 50
                  // reads in row order (i from 0 to 9, then j from 0 to 4). It then opens the
                  // equipment screen over the main menu unless the inventory screen is the current
                  // one.
                  PlayerData myInfo = TerrainMidlet.myInfo;
                  for(int i = 0; i < 10; i++) {
                     for(int j = 0; j < 5; j++) {
                        myInfo.levelTimes[i][j] = packet.getInput().readShort();
                     }
                  }

                  if(GameCanvas.cScreen != InventoryScreen2.instance) {
                     EquipmentScreen.instance.open();
                     EquipmentScreen.instance.show(MainMenu.instance);
                     return;
                  }
               }
               return;
            }
            case 103: {
               // Reads count records of catalog coordinates, name, two prices, level and grade. A
               // record whose character, slot and id match no catalog part is still read in full
               // but dropped. listIndex therefore keeps the record's position in the packet, not
               // in the list: if record 1 of 3 is unknown, the list holds records 0 and 2 with
               // listIndex 0 and 2.
               Vector items = new Vector();
               short count = packet.getInput().readShort();
               for(int i = 0; i < count; i++) {
                  byte character = packet.getInput().readByte();
                  byte slot = packet.getInput().readByte();
                  short itemId = packet.getInput().readShort();
                  String name = packet.getInput().readUTF();
                  int priceMoney = packet.getInput().readInt();
                  int priceGold = packet.getInput().readInt();
                  byte level = packet.getInput().readByte();
                  byte grade = packet.getInput().readByte();
                  // For a known part, the level goes into expiry, the money price into price and
                  // the gold price into maxMp. The item is also marked not equipped and gets the
                  // character as its type.
                  ItemInfo2 item = ObjectGroup.findPart(character, slot, itemId);
                  if(item != null) {
                     item.name = name;
                     item.expiry = level;
                     item.price = priceMoney;
                     item.maxMp = priceGold;
                     item.grade = grade;
                     item.type = character;
                     item.equipped = false;
                     item.listIndex = i;
                     items.addElement(item);
                  }
               }

               // QuestScreen is created only when it does not exist yet. The filtered list is set
               // before the help view opens and the dialog is cleared.
               if(QuestScreen.instance == null) {
                  QuestScreen.instance = new QuestScreen();
               }

               QuestScreen.instance.setQuests(items);
               MainMenu.instance.openHelp();
               GameCanvas.clean();
               return;
            }
            case 104: {
               // Mode 0 adds one owned item. The fields are a database key, catalog coordinates
               // and a name, then a byte-counted array of long stats, then level, kind, an
               // unsigned plus level (0 to 255) and an option byte.
               byte mode = packet.getInput().readByte();
               if(mode == 0) {
                  int dbKey = packet.getInput().readInt();
                  byte character = packet.getInput().readByte();
                  byte slot = packet.getInput().readByte();
                  short itemId = packet.getInput().readShort();
                  String name = packet.getInput().readUTF();
                  byte slotCount = packet.getInput().readByte();
                  long[] slots = new long[slotCount];
                  for(int i = 0; i < slotCount; i++) {
                     slots[i] = packet.getInput().readLong();
                  }

                  byte level = packet.getInput().readByte();
                  byte kind = packet.getInput().readByte();
                  int plusLevel = packet.getInput().readUnsignedByte();
                  byte option = packet.getInput().readByte();
                  // The catalog copy gets the packet's stats first, so copyFrom below carries
                  // those stats into the new item together with the catalog's sprite parts and
                  // icon.
                  ItemInfo2 template = ObjectGroup.copyPart(character, slot, itemId);
                  template.setStats(slots);
                  ItemInfo2 item = new ItemInfo2();
                  PlayerData myInfo = TerrainMidlet.myInfo;
                  // The catalog entry gives the sprite parts, icon and stats.
                  item.copyFrom(template);
                  // Any non-zero option byte marks the item unique.
                  item.unique = option != 0;
                  item.expiry = level;
                  // A plus level of 0 leaves the name as sent. Otherwise it is appended after a
                  // space, so a name "Blade" with plus level 5 becomes "Blade 5".
                  item.name = name + (plusLevel == 0 ? "" : " " + plusLevel);
                  item.id = dbKey;
                  item.grade = template.grade;
                  item.percentMode = kind;
                  // Items added by this mode always get rank 3, while types 101 and 27 take rank
                  // from the packet.
                  item.rank = 3;

                  // When the part the player is wearing in the same kind slot has the same weight,
                  // that worn copy takes the new database key, so later updates by key also reach
                  // it.
                  ItemInfo2 equipped = myInfo.primaryParts.parts[item.kind];
                  if(equipped != null && equipped.weight == item.weight) {
                     equipped.id = dbKey;
                  }

                  EquipmentScreen.instance.addItem(item);
               }

               // Mode 1 only shows a text on the inventory screen, whose instance must already
               // exist.
               if(mode == 1) {
                  String message = packet.getInput().readUTF();
                  InventoryScreen2.instance.showMessage(message);
               }

               // Mode 2 overwrites the same 10 by 5 table as type 102 mode 2 but changes no
               // screen.
               if(mode == 2) {
                  PlayerData myInfo = TerrainMidlet.myInfo;
                  for(int i = 0; i < 10; i++) {
                     for(int j = 0; j < 5; j++) {
                        myInfo.levelTimes[i][j] = packet.getInput().readShort();
                     }
                  }
               }
               return;
            }
            case 105:
               // Two longs replace the local player's gold and cost. Nothing is redrawn here.
               TerrainMidlet.myInfo.gold = packet.getInput().readLong();
               TerrainMidlet.myInfo.cost = packet.getInput().readLong();
               return;
            case 106: {
               // The effect byte comes before the actor index. Type 106 passes true and type 107
               // passes false as setEffect's second argument. An index past the end of
               // Entities.actors, or a null slot, throws and is caught below.
               byte effect = packet.getInput().readByte();
               Entities.actors[packet.getInput().readByte()].setEffect(effect, true, 0);
               return;
            }
            case 107: {
               byte effect = packet.getInput().readByte();
               Entities.actors[packet.getInput().readByte()].setEffect(effect, false, 0);
               return;
            }
            case 108:
               // Type 108 carries only the actor index and calls setEffect with -1 and false.
               Entities.actors[packet.getInput().readByte()].setEffect((byte) -1, false, 0);
               return;
            case 109: {
               // Mode 0 adds a PathWalker for index starting at the two ints x and y. Mode 1
               // explodes the projectile registered under index. Any other mode reads only the two
               // bytes.
               byte mode = packet.getInput().readByte();
               byte index = packet.getInput().readByte();
               if(mode == 0) {
                  int x = packet.getInput().readInt();
                  int y = packet.getInput().readInt();
                  GameScreen.addProjectile(new PathWalker(index, x, y));
               }

               if(mode == 1) {
                  GameScreen.explodeProjectile(index);
                  return;
               }
               return;
            }
            case 110: {
               // Reads a rank, then a byte-counted list of RewardNote triples, a reward byte, and
               // a second list counted by an int. The triples are two bytes and an int in both
               // lists.
               int rank = packet.getInput().readInt();
               byte resultCount = packet.getInput().readByte();
               Vector results = new Vector();
               for(int i = 0; i < resultCount; i++) {
                  byte first = packet.getInput().readByte();
                  byte second = packet.getInput().readByte();
                  int value = packet.getInput().readInt();
                  results.addElement(new RewardNote(first, second, value));
               }

               byte reward = packet.getInput().readByte();
               int rankingCount = packet.getInput().readInt();
               Vector ranking = new Vector();
               for(int i = 0; i < rankingCount; i++) {
                  byte first = packet.getInput().readByte();
                  byte second = packet.getInput().readByte();
                  int value = packet.getInput().readInt();
                  ranking.addElement(new RewardNote(first, second, value));
               }

               // A rank above 1 shows the second list with the reward and rank. Rank 1 or less
               // arms the wheel with the first list, then blocks this thread on lock until another
               // thread notifies it.
               if(rank > 1) {
                  SpinWheelScreen.instance.showResult(ranking, reward, rank);
                  return;
               }

               GameCanvas.clean();
               SpinWheelScreen.instance.armSpin(results, reward);
               synchronized(lock) {
                  lock.wait();
                  return;
               }
            }
            case 115: {
               // Decodes a short-prefixed image for clanId. A cache entry is added only when none
               // with that id exists yet, but setItemImage gets the new image in both cases, so
               // the cache can keep an older image while setItemImage receives the newer one.
               short clanId = packet.getInput().readShort();
               short length = packet.getInput().readShort();
               byte[] data = new byte[length];
               packet.getInput().read(data, 0, length);
               Image icon = Image.createImage(data, 0, length);
               Level clan = new Level();
               clan.id = clanId;
               clan.image = icon;
               if(!GameCanvas.imageCache.containsId(clanId)) {
                  GameCanvas.imageCache.addEntry(clan);
               }

               ServerMessageHandler.setItemImage(clanId, icon);
               return;
            }
            case 116: {
               // The dialog is cleared before decoding. Level records are read until the stream
               // has no bytes left. minLevel and joined are read unsigned and narrowed back to
               // byte, so a wire value of 200 is stored as -56.
               GameCanvas.clean();
               byte page = packet.getInput().readByte();
               Vector clans = new Vector();
               while(packet.getInput().available() > 0) {
                  Level clan = new Level();
                  clan.id = packet.getInput().readShort();
                  clan.name = packet.getInput().readUTF();
                  clan.minLevel = (byte)packet.getInput().readUnsignedByte();
                  clan.joined = (byte)packet.getInput().readUnsignedByte();
                  clan.author = packet.getInput().readUTF();
                  clan.minScore = packet.getInput().readInt();
                  clan.maxScore = packet.getInput().readInt();
                  clan.count = packet.getInput().readInt();
                  clan.rating = packet.getInput().readByte();
                  clan.progress = packet.getInput().readByte();
                  clan.tag = packet.getInput().readUTF();
                  clans.addElement(clan);
               }

               // The list screen is shown over the current screen first, then given the page
               // number and the records.
               LevelListScreen.activeScreen.show(GameCanvas.cScreen);
               LevelListScreen.activeScreen.setLevels(page, clans);
               return;
            }
            case 117: {
               GameCanvas.clean();
               // Reads one detailed record: the fields of type 116 plus solved, total and a
               // notice, then a byte-counted member list. Each member is a name and an int widened
               // into the long timers array. The record goes onto pendingScreen, which must
               // already exist.
               Level clan = new Level();
               clan.id = packet.getInput().readShort();
               clan.name = packet.getInput().readUTF();
               clan.minLevel = (byte)packet.getInput().readUnsignedByte();
               clan.joined = (byte)packet.getInput().readUnsignedByte();
               clan.author = packet.getInput().readUTF();
               clan.minScore = packet.getInput().readInt();
               clan.maxScore = packet.getInput().readInt();
               clan.count = packet.getInput().readInt();
               clan.solved = packet.getInput().readInt();
               clan.total = packet.getInput().readInt();
               clan.rating = packet.getInput().readByte();
               clan.progress = packet.getInput().readByte();
               clan.tag = packet.getInput().readUTF();
               clan.notice = packet.getInput().readUTF();
               byte memberCount = packet.getInput().readByte();
               clan.players = new String[memberCount];
               clan.timers = new long[memberCount];
               for(int i = 0; i < memberCount; i++) {
                  clan.players[i] = packet.getInput().readUTF();
                  clan.timers[i] = packet.getInput().readInt();
               }

               LevelListScreen screen = LevelListScreen.pendingScreen;
               screen.level = clan;
               screen.show(GameCanvas.cScreen);
               return;
            }
            case 118: {
               // The string after the page byte is read and discarded.
               byte page = packet.getInput().readByte();
               Vector players = new Vector();
               packet.getInput().readUTF();
               while(packet.getInput().available() > 0) {
                  PlayerData player = new PlayerData();
                  player.activeLevel = packet.getInput().readInt();
                  player.name = packet.getInput().readUTF();
                  player.gold = packet.getInput().readInt();
                  player.typeId = packet.getInput().readByte();
                  player.selected = packet.getInput().readByte() != 0;
                  player.time = packet.getInput().readLong();
                  player.tier = packet.getInput().readByte();
                  player.count = packet.getInput().readUnsignedByte();
                  player.index = packet.getInput().readInt();
                  // Level is derived from the time value just read, before typeId selects which
                  // row of levelTimes receives the five shorts.
                  player.updateLevel();
                  // A typeId outside the rows of levelTimes throws. buildPrimary is called after
                  // each of the five reads, so the last call sees the full row.
                  for(int i = 0; i < 5; i++) {
                     player.levelTimes[player.typeId][i] = packet.getInput().readShort();
                     player.buildPrimary();
                  }

                  player.title = packet.getInput().readUTF();
                  player.description = packet.getInput().readUTF();
                  players.addElement(player);
               }

               this.handler.showRoomList(page, players);
               return;
            }
            case 119: {
               // The first byte is discarded. playerIndex picks the actor whose nameText starts
               // the floating text, so that actor slot must be filled.
               packet.getInput().readByte();
               byte playerIndex = packet.getInput().readByte();
               byte rewardType = packet.getInput().readByte();
               String playerName = Entities.actors[playerIndex].nameText;
               // Type 0 reads an unsigned short amount, so 250 shows as the player's name, ":
               // +250" and the coin unit. Type 1 adds a count and a name from SlotRenderer.names
               // at itemIndex. Type 2 looks up a catalog part to use as the message icon and takes
               // its text from the server. Type 3 shows a byte of experience as "xp". Type 4 shows
               // only the server text after "+ ", without the player's name.
               if(rewardType == 0) {
                  int amount = packet.getInput().readUnsignedShort();
                  String text = playerName + ": +" + amount + Strings.coinUnit();
                  GameScreen.instance.sprites.addElement(new FloatingMessage(text, null));
               }

               if(rewardType == 1) {
                  byte itemIndex = packet.getInput().readByte();
                  byte count = packet.getInput().readByte();
                  String text = playerName + " : +" + count + "x " + SlotRenderer.names[itemIndex];
                  GameScreen.instance.sprites.addElement(new FloatingMessage(text, null));
               }

               if(rewardType == 2) {
                  ItemInfo2 item = ObjectGroup.findPart(packet.getInput().readByte(), packet.getInput().readByte(), packet.getInput().readShort());
                  String text = playerName + " : +" + packet.getInput().readUTF();
                  GameScreen.instance.sprites.addElement(new FloatingMessage(text, item));
               }

               if(rewardType == 3) {
                  byte experience = packet.getInput().readByte();
                  String text = playerName + " : +" + experience + "xp";
                  GameScreen.instance.sprites.addElement(new FloatingMessage(text, null));
               }

               if(rewardType == 4) {
                  String text = packet.getInput().readUTF();
                  GameScreen.instance.sprites.addElement(new FloatingMessage("+ " + text, null));
                  return;
               }
               return;
            }
            case 120: {
               // Carries one numbered big image. The int length is checked against the remaining
               // bytes before any allocation, and a negative or too-large length drops the packet.
               byte index = packet.getInput().readByte();
               int length = packet.getInput().readInt();
               if(length < 0 || length > packet.getInput().available()) {
                  return;
               }

               byte[] data = new byte[length];
               packet.getInput().read(data, 0, length);
               // The raw bytes are saved under "bigImage" plus the index, which is the key that
               // type 90 step 5 reads back on a later login.
               GameCanvas.saveRms("bigImage" + index, data);
               ObjectGroup.images[index] = Image.createImage(data, 0, length);
               // The progress bar's upper mark follows the index, so index 3 sets maxProgress to
               // 93.
               LoginScreen.maxProgress = index + 90;
               // Index 9 ends loading whether or not the earlier indexes have arrived. It hides
               // the progress bar, requests data 6, clears the dialog and reports login success.
               if(index == 9) {
                  LoginScreen.showProgress = false;
                  ChatManager.getInstance().requestData((byte)6, (byte)0);
                  GameCanvas.clean();
                  this.handler.onLoginSuccess();
                  return;
               }
               return;
            }
            case 121: {
               // The boolean comes first on the wire but is passed second to inviteBySms.
               boolean success = packet.getInput().readBoolean();
               String title = packet.getInput().readUTF();
               String message = packet.getInput().readUTF();
               this.handler.inviteBySms(title, success, message);
               return;
            }
            case 122: {
               // Mode 0 reads triples of id, title and command until the stream is empty and
               // passes them as the event list. Mode 2 reads a title and an address for the
               // download dialog and leaves the vector unused. Other modes read nothing more.
               Vector announcements = new Vector();
               byte mode = packet.getInput().readByte();
               if(mode == 0) {
                  while(packet.getInput().available() > 0) {
                     RewardEntry announcement = new RewardEntry();
                     announcement.id = packet.getInput().readUTF();
                     announcement.title = packet.getInput().readUTF();
                     announcement.command = packet.getInput().readUTF();
                     announcements.addElement(announcement);
                  }

                  this.handler.showEventList(announcements);
               }

               if(mode == 2) {
                  String title = packet.getInput().readUTF();
                  String url = packet.getInput().readUTF();
                  this.handler.showDownloadDialog(title, url);
                  return;
               }
               return;
            }
            case 123: {
               // The title gets the invite suffix appended after a space. The id keeps its default
               // value, unlike type 5, which reads an id first.
               ScreenItem invitation = new ScreenItem();
               invitation.title = packet.getInput().readUTF() + " " + Strings.inviteSuffix();
               invitation.message = packet.getInput().readUTF();
               this.handler.addScreenItem(invitation);
               return;
            }
            case 124: {
               // Starts the actor at index sliding toward target and sets its facing from the
               // target's x and its own x. Only while the battle screen is current does this
               // thread then wait on lock.
               byte index = packet.getInput().readByte();
               byte target = packet.getInput().readByte();
               Entities.actors[index].startSlide(target);
               Actor2[] players = Entities.actors;
               Actor2 player = players[index];
               player.setFacing(players[target].posX, player.posX);
               if(GameCanvas.cScreen == GameScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 125:
               // Only sub-mode 0 is decoded. Each record's long id becomes both weight and stamp,
               // and the int quantity goes into countA.
               if(packet.getInput().readByte() == 0) {
                  byte count = packet.getInput().readByte();
                  for(int i = 0; i < count; i++) {
                     long id = packet.getInput().readLong();
                     int quantity = packet.getInput().readInt();
                     String name = packet.getInput().readUTF();
                     String description = packet.getInput().readUTF();
                     ItemInfo2 item = new ItemInfo2();
                     item.weight = id;
                     item.name = name;
                     item.label = description;
                     item.loaded = true;
                     item.stamp = id;
                     item.countA = quantity;
                     // A missing icon is taken from ItemTable when the id is cached. Otherwise it
                     // is requested with kind 0, and that reply (type 126 kind 0) reaches
                     // EquipmentScreen.setIcon.
                     if(item.icon == null) {
                        if(ItemTable.contains(id)) {
                           item.icon = ItemTable.iconOf(id);
                        } else {
                           ChatManager.getInstance().requestImage((byte)0, id, (byte)-1);
                        }
                     }

                     EquipmentScreen.addToPool(item);
                  }
               }
               return;
            case 126: {
               // Delivers an image requested elsewhere. kind matches the first argument of the
               // requestImage calls in this method: 0 for the equipment pool, 1 for shop and
               // market lists, 3 for slot grid entries, 4 for recipe materials, and 2 goes to the
               // game session. A length of zero or less ends the packet before any image is built.
               byte kind = packet.getInput().readByte();
               long id = packet.getInput().readLong();
               short length = packet.getInput().readShort();
               if(length <= 0) {
                  return;
               }

               byte[] data = new byte[length];
               packet.getInput().read(data, 0, length);
               Image image = Image.createImage(data, 0, length);
               if(kind == 0) {
                  ItemTable.add(new CachedImage(id, image));
                  EquipmentScreen.instance.setIcon(id, image);
               }

               // Kind 1 caches the image once and then offers it to whichever of the market panel
               // and the shop screen exists.
               if(kind == 1) {
                  ItemTable.add(new CachedImage(id, image));
                  ItemListPanel market = ItemListPanel.current;
                  if(market != null) {
                     market.setItemIcon(id, image);
                  }

                  ShopScreen auction = ShopScreen.instance;
                  if(auction != null) {
                     auction.setItemIcon(id, image);
                  }
               }

               if(kind == 2) {
                  GameScreen.gameSession.onImageLoaded(id, image);
               }

               // Kind 3 reads one more byte after the image data. findSlot must return a slot for
               // that byte, or the assignment throws.
               if(kind == 3) {
                  byte slot = packet.getInput().readByte();
                  SlotGridScreen.instance.findSlot(slot).icon = image;
               }

               // Kind 4 reads the recipe index after the image. Every material whose id in times
               // equals id gets the image, so a material listed twice is filled twice.
               if(kind == 4) {
                  byte recipeIndex = packet.getInput().readByte();
                  LoadState recipe = InventoryScreen.instance.getItem(recipeIndex);
                  for(int i = 0; i < recipe.images.length; i++) {
                     if(recipe.times[i] == id) {
                        recipe.images[i] = image;
                     }
                  }
                  return;
               }
               return;
            }
            case 127:
               // Everything after the type is left to CaptchaManager.
               CaptchaManager.handleCaptchaPacket(packet.getInput());
               return;
            case 8: {
               // Room join. Seat records are read until the stream ends, after a room id, a room
               // value and two discarded bytes. An activeLevel of -1 marks an empty seat, which
               // gets an empty name and has no further fields.
               Vector players = new Vector();
               int roomId = packet.getInput().readInt();
               int roomValue = packet.getInput().readInt();
               packet.getInput().readByte();
               packet.getInput().readByte();
               boolean bauCua = false;
               while(packet.getInput().available() > 0) {
                  PlayerData player = new PlayerData();
                  if((player.activeLevel = packet.getInput().readInt()) == -1) {
                     player.name = "";
                  } else {
                     player.code = packet.getInput().readShort();
                     player.name = packet.getInput().readUTF();
                     player.gold = packet.getInput().readLong();
                     player.time = packet.getInput().readLong();
                     player.updateLevel();
                     player.typeId = packet.getInput().readByte();
                     for(int i = 0; i < 5; i++) {
                        player.levelTimes[player.typeId][i] = packet.getInput().readShort();
                        player.buildPrimary();
                     }

                     player.selected = packet.getInput().readBoolean();
                     // The flag is overwritten by each filled seat, so the last filled seat in the
                     // packet decides whether the table is a BauCuaTable.
                     bauCua = packet.getInput().readBoolean();
                  }

                  players.addElement(player);
               }

               GameCanvas.clean();
               GameScreen.practiceMode = false;
               // The old lobby's slotTypes are kept, then copied into the new lobby. arraycopy
               // uses the new array's length, so the old array must be at least that long.
               int[] savedItems = null;
               BattleLobby room = BattleLobby.instance;
               if(room != null) {
                  savedItems = room.slotTypes;
               }

               // One BauCuaTable object goes into three static fields, so code reading
               // BattleLobby.instance, BauCuaTable.instance or GameCanvas.bauCuaScreen sees the
               // same table.
               if(bauCua) {
                  BauCuaTable screen = new BauCuaTable();
                  BattleLobby.instance = screen;
                  BauCuaTable.instance = screen;
                  GameCanvas.bauCuaScreen = screen;
                  BattleLobby.instance.setRoom(roomId, roomValue, players);
                  BauCuaTable.instance.resetGame();
               } else {
                  (BattleLobby.instance = new BattleLobby()).setRoom(roomId, roomValue, players);
               }

               if(savedItems != null) {
                  int[] items = BattleLobby.instance.slotTypes;
                  System.arraycopy(savedItems, 0, items, 0, items.length);
               }

               // The lobby is shown before its chat codes are removed.
               BattleLobby.instance.show();
               BattleLobby.instance.removeChatCodes();
               return;
            }
            case 9: {
               // A chat line passes its text first and the sender id second to the listener.
               int senderId = packet.getInput().readInt();
               String message = packet.getInput().readUTF();
               this.handler.showChatMessage(message, senderId);
               return;
            }
            case 10:
               this.handler.showNotice(packet.getInput().readUTF());
               return;
            case 11: {
               // The leading short is discarded before the sender id and text.
               packet.getInput().readShort();
               int senderId = packet.getInput().readInt();
               String message = packet.getInput().readUTF();
               this.handler.onPlayerKicked(senderId, message);
               return;
            }
            case 12: {
               // Fills one lobby seat. selected is always false for a newly arrived player, and
               // the clan icon for its code is requested. BattleLobby.instance must exist.
               PlayerData player = new PlayerData();
               byte slot = packet.getInput().readByte();
               player.activeLevel = packet.getInput().readInt();
               player.code = packet.getInput().readShort();
               player.name = packet.getInput().readUTF();
               player.time = packet.getInput().readLong();
               player.updateLevel();
               player.typeId = packet.getInput().readByte();
               for(int i = 0; i < 5; i++) {
                  player.levelTimes[player.typeId][i] = packet.getInput().readShort();
                  player.buildPrimary();
               }

               player.selected = false;
               BattleLobby.instance.setPlayer(slot, player);
               ChatManager.getInstance().requestClanIcon(player.code);
               return;
            }
            case 50: {
               // The second byte is discarded. Turn start is applied to the battle screen, then
               // the lobby updates its selection and sets cooldown to 5.
               byte result = packet.getInput().readByte();
               packet.getInput().readByte();
               int value = packet.getInput().readInt();
               GameScreen.instance.startTurn(result, value);
               BattleLobby.instance.updateSelected();
               BattleLobby.instance.cooldown = 5;
               return;
            }
            case 51: {
               // Outside lobby mode 7 the actor is taken by array index, and a null slot is
               // skipped without error. In mode 7 it is found with Entities.findPlayer instead,
               // which is called twice.
               byte index = packet.getInput().readByte();
               long health = packet.getInput().readLong();
               byte effect = packet.getInput().readByte();
               if(BattleLobby.mode != 7) {
                  Actor2 player = Entities.actors[index];
                  if(player != null) {
                     player.updateScore(health, effect);
                     return;
                  }
                  return;
               }

               if(Entities.findPlayer(index) != null) {
                  Entities.findPlayer(index).updateScore(health, effect);
                  return;
               }
               return;
            }
            case 52: {
               // Gold changes only when playerId equals the local player's activeLevel. The int
               // value is shown on the battle screen only while it is current.
               int playerId = packet.getInput().readInt();
               int value = packet.getInput().readInt();
               long money = packet.getInput().readLong();
               PlayerData myInfo = TerrainMidlet.myInfo;
               if(playerId == myInfo.activeLevel) {
                  myInfo.gold = money;
               }

               BaseScreen current = GameCanvas.cScreen;
               GameScreen battle = GameScreen.instance;
               if(current == battle) {
                  battle.onScoreChanged(value, playerId);
               }
               return;
            }
            case 53:
               // Java evaluates arguments left to right, so the index byte is read before the two
               // shorts, which are passed in that order.
               Entities.setPosition(packet.getInput().readByte(), packet.getInput().readShort(), packet.getInput().readShort());
               return;
            case 74:
               // The byte is offset by UpgradeScreen.pageSize before indexing: with a pageSize of
               // 3, byte 2 sets locked[5] to 1. The screen's commands are rebuilt afterwards.
               UpgradeScreen.locked[packet.getInput().readByte() + UpgradeScreen.pageSize] = 1;
               UpgradeScreen.instance.updateCommands();
               GameCanvas.clean();
               return;
            case 75: {
               // The lobby becomes the current screen by direct assignment, without show. Map ids
               // 27 and 100 skip loading. Any other id shows the wait dialog, clears the map
               // objects and loads that map.
               byte mapId = packet.getInput().readByte();
               GameCanvas.cScreen = BattleLobby.instance;
               BattleLobby.instance.updateSelected();
               BattleLobby.page = mapId;
               if(mapId != 27 && mapId != 100) {
                  GameCanvas.sendDialogWaiting(Strings.waitText());
                  MapObjectManager.objects.removeAllElements();
                  GameScreen.gameSession.loadMap(mapId);
               }

               if(GameScreen.statusText != "") {
                  ChatManager.getInstance().sendAction((byte)-3);
                  return;
               }
               return;
            }
            case 76: {
               // area and mode are stored in static fields before the title is passed on. mode
               // later changes how types 20, 51 and 14 are handled.
               BattleLobby.area = packet.getInput().readByte();
               byte roomIndex = packet.getInput().readByte();
               String title = packet.getInput().readUTF();
               BattleLobby.mode = packet.getInput().readByte();
               ItemListScreen2.setMessage(roomIndex, title);
               return;
            }
            case 86: {
               // Sender, text and a kind byte go to the listener's invite dialog in that order.
               String sender = packet.getInput().readUTF();
               String message = packet.getInput().readUTF();
               byte kind = packet.getInput().readByte();
               this.handler.showInviteDialog(sender, message, kind);
               return;
            }
            case 87: {
               // Only the local player's name is replaced.
               String name = packet.getInput().readUTF();
               TerrainMidlet.myInfo.name = name;
               return;
            }
            case 88: {
               // Each record carries two strings; only the first becomes a label and the second is
               // discarded. The label array is replaced and sized to count.
               byte count = packet.getInput().readByte();
               ListMenu.itemLabels = new String[count];
               for(int i = 0; i < count; i++) {
                  String name = packet.getInput().readUTF();
                  packet.getInput().readUTF();
                  ListMenu.itemLabels[i] = name;
               }
               return;
            }
            case 89: {
               // Adds count boss entries to the lobby's items and places them at the read
               // coordinates. The wait depends only on the last record's type: 23 or 24 blocks on
               // lock, anything else returns. With count 0, bossType stays -1, so there is no
               // wait.
               byte bossType = -1;
               byte count = packet.getInput().readByte();
               short[] xs = new short[count];
               short[] ys = new short[count];
               for(int i = 0; i < count; i++) {
                  PlayerData boss = new PlayerData();
                  boss.activeLevel = packet.getInput().readInt();
                  boss.name = packet.getInput().readUTF();
                  boss.health = packet.getInput().readLong();
                  bossType = packet.getInput().readByte();
                  boss.typeId = bossType;
                  boss.isBoss = true;
                  xs[i] = packet.getInput().readShort();
                  ys[i] = packet.getInput().readShort();
                  BattleLobby.instance.items.addElement(boss);
               }

               Entities.addBosses(xs, ys);
               if(bossType != 23 && bossType != 24) {
                  return;
               }

               synchronized(lock) {
                  lock.wait();
                  return;
               }
            }
            case 90: {
               // Each login data step compares a version byte with the locally stored version.
               // Only on a mismatch does it read the payload, apply it and save both version and
               // data to storage. A matching version skips the payload. Each step then advances
               // the progress bar and requests the next set: step 1 requests 3, step 3 requests 4
               // and step 4 requests 5.
               byte step = packet.getInput().readByte();
               if(step == 1) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.iconVersion) {
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     BattleLobby.loadResources(data);
                     GameCanvas.saveByte("iconversion2", version);
                     GameCanvas.saveRms("icondata2", data);
                  }

                  // After step 1, the bar runs from 45 to a mark of 60.
                  LoginScreen.progress = 45;
                  LoginScreen.maxProgress = 60;
                  ChatManager.getInstance().requestData((byte)3, GameCanvas.playerVersion);
                  return;
               }

               // Step 2 turns the progress bar on and turns it off again when the values version
               // matches, so the bar stays up only while an update is applied.
               if(step == 2) {
                  LoginScreen.showProgress = true;
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.valuesVersion) {
                     GameCanvas.sendDialogWaiting(Strings.updatingText());
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     GameCanvas.loadData(data, (byte)0);
                     GameCanvas.saveRms("valuesdata2", data);
                     GameCanvas.saveByte("valuesversion2", version);
                  } else {
                     GameCanvas.sendDialogWaiting(Strings.waitText());
                     LoginScreen.showProgress = false;
                  }

                  LoginScreen.progress = 15;
                  LoginScreen.maxProgress = 30;
                  ChatManager.getInstance().requestData((byte)1, (byte)0);
                  return;
               }

               if(step == 3) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.playerVersion) {
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     Actor2.loadSprites(data);
                     GameCanvas.saveByte("playerVersion2", version);
                     GameCanvas.saveRms("playerdata2", data);
                  }

                  LoginScreen.progress = 60;
                  LoginScreen.maxProgress = 75;
                  ChatManager.getInstance().requestData((byte)4, GameCanvas.equipVersion);
                  return;
               }

               // Step 4 alone uses an int length, and checks it against the remaining bytes before
               // allocating.
               if(step == 4) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.equipVersion) {
                     int length = packet.getInput().readInt();
                     if(length < 0 || length > packet.getInput().available()) {
                        return;
                     }

                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     GameCanvas.loadData(data, (byte)1);
                     GameCanvas.saveByte("equipVersion2", version);
                     GameCanvas.saveRms("equipdata2", data);
                  }

                  LoginScreen.progress = 75;
                  LoginScreen.maxProgress = 90;
                  ChatManager.getInstance().requestData((byte)5, GameCanvas.levelCVersion);
                  return;
               }

               // Step 5 with a new version applies the data and requests every big image. Login
               // then completes when type 120 delivers index 9.
               if(step == 5) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.levelCVersion) {
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     GameCanvas.loadData(data, (byte)2);
                     GameCanvas.saveByte("levelCVersion2", version);
                     GameCanvas.saveRms("levelCData2", data);
                     for(int i = 0; i < ObjectGroup.images.length; i++) {
                        ChatManager.getInstance().requestBigImage((byte)i);
                     }
                     return;
                  }

                  // use the cached big images, or download them all again if one is missing
                  for(int i = 0; i < ObjectGroup.images.length; i++) {
                     // One missing or empty saved image triggers a request for all of them and
                     // stops. Images loaded before it in this loop stay set but are replaced when
                     // the downloads arrive.
                     byte[] data = GameCanvas.loadBytes("bigImage" + i);
                     if(data == null || data.length == 0) {
                        for(int j = 0; j < ObjectGroup.images.length; j++) {
                           ChatManager.getInstance().requestBigImage((byte)j);
                        }
                        return;
                     }

                     ObjectGroup.images[i] = Image.createImage(data, 0, data.length);
                  }

                  // With every saved image loaded, login finishes here just as type 120 finishes
                  // it for index 9.
                  ChatManager.getInstance().requestData((byte)6, (byte)0);
                  GameCanvas.clean();
                  this.handler.onLoginSuccess();
                  return;
               }
               return;
            }
            case 92: {
               // Replaces the whole blocked id list with count shorts. A count of 0 leaves an
               // empty array.
               short count = packet.getInput().readShort();
               MapObjectManager.blockedIds = new short[count];
               for(int i = 0; i < count; i++) {
                  MapObjectManager.blockedIds[i] = packet.getInput().readShort();
               }
               return;
            }
            case 93: {
               // Moves the actor to the two shorts, marks it on the turn bar, and waits on lock
               // only while the battle screen is current.
               byte index = packet.getInput().readByte();
               Entities.teleport(index, packet.getInput().readShort(), packet.getInput().readShort());
               GameScreen.turnBar.select(index);
               if(GameCanvas.cScreen == GameScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 94:
               // Echoes the lobby's current slot types back to the server. The packet carries no
               // fields.
               ChatManager.getInstance().sendItems(BattleLobby.instance.slotTypes);
               return;
            case 95: {
               // The actor performs action item with true and -1, then the thread waits while in
               // battle.
               byte index = packet.getInput().readByte();
               byte item = packet.getInput().readByte();
               Entities.actors[index].performAction(item, true, -1);
               if(GameCanvas.cScreen == GameScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 96: {
               // The target is flagged frozen both logically and for display, and the actor at
               // index gets hitState 3. Both index bytes must name filled slots.
               byte index = packet.getInput().readByte();
               byte targetIndex = packet.getInput().readByte();
               Actor2[] players = Entities.actors;
               Actor2 target = players[targetIndex];
               target.frozen = true;
               target.frozenShown = true;
               players[index].hitState = 3;
               if(GameCanvas.cScreen == GameScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 97: {
               // Experience, deadline and maxPoints come first. Mode 0 adds a tier byte before the
               // gain is displayed. Mode 1 adds total experience, level and next-level experience
               // after it.
               int experience = packet.getInput().readInt();
               TerrainMidlet.myInfo.deadline = packet.getInput().readInt();
               TerrainMidlet.myInfo.maxPoints = packet.getInput().readInt();
               byte mode = packet.getInput().readByte();
               if(mode == 0) {
                  TerrainMidlet.myInfo.tier = packet.getInput().readByte();
               }

               // The gain is shown on the actor at currentUnit only in battle and only when that
               // slot is filled.
               if(GameCanvas.cScreen == GameScreen.instance) {
                  Actor2[] players = Entities.actors;
                  byte myIndex = GameScreen.currentUnit;
                  if(players[myIndex] != null) {
                     Entities.actors[myIndex].showExpGain(experience);
                  }
               }

               if(mode == 1) {
                  long totalExperience = packet.getInput().readLong();
                  byte level = packet.getInput().readByte();
                  long nextLevelExperience = packet.getInput().readLong();
                  TerrainMidlet.myInfo.nextLevelExperience = nextLevelExperience;
                  PlayerData myInfo = TerrainMidlet.myInfo;
                  myInfo.time = totalExperience;
                  myInfo.tier = level;
                  return;
               }
               return;
            }
            case -26: {
               // The agent string is read first, then the partner byte is stored in partnerId and
               // saved under "provider" in the same expression.
               String agent = packet.getInput().readUTF();
               GameUtil.saveByte("provider", TerrainMidlet.partnerId = packet.getInput().readByte());
               GameUtil.saveString("agent", agent);
               return;
            }
            case -25: {
               // The request id is kept in the AnswerCommand, so the yes or no answer can be sent
               // back with it.
               int requestId = packet.getInput().readInt();
               GameCanvas.sendYesNo(packet.getInput().readUTF(), new AnswerCommand(requestId));
               return;
            }
            case -24: {
               // The second int replaces the local player's index value. The first is shown as a
               // score gain on the current unit while in battle.
               int value = packet.getInput().readInt();
               int cups = packet.getInput().readInt();
               TerrainMidlet.myInfo.index = cups;
               if(GameCanvas.cScreen == GameScreen.instance) {
                  Actor2[] players = Entities.actors;
                  byte myIndex = GameScreen.currentUnit;
                  if(players[myIndex] != null) {
                     Entities.actors[myIndex].showScoreGain(value);
                     return;
                  }
               }
               return;
            }
            case -23: {
               // The dialog is cleared first, then Task records are read until the stream ends and
               // shown on the task screen.
               GameCanvas.clean();
               Vector missions = new Vector();
               while(packet.getInput().available() > 0) {
                  Task mission = new Task();
                  mission.id = packet.getInput().readByte();
                  mission.level = packet.getInput().readByte();
                  mission.title = packet.getInput().readUTF();
                  mission.description = packet.getInput().readUTF();
                  mission.total = packet.getInput().readInt();
                  mission.progress = packet.getInput().readInt();
                  mission.done = packet.getInput().readBoolean();
                  missions.addElement(mission);
               }

               TaskScreen.instance.setTasks(missions);
               TaskScreen.instance.show();
               return;
            }
            case -22:
               // Two ints go onto the level held by pendingScreen, which must already hold one, as
               // type 117 sets.
               LevelListScreen.pendingScreen.level.money = packet.getInput().readInt();
               LevelListScreen.pendingScreen.level.gold = packet.getInput().readInt();
               return;
            case -19: {
               // Each entry writes its name at position base + offset + 1: base 4 and offset 2 set
               // item 7.
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  byte base = packet.getInput().readByte();
                  String name = packet.getInput().readUTF();
                  byte offset = packet.getInput().readByte();
                  ListMenu.instance.setItemText(base + offset + 1, name);
               }
               return;
            }
            case -18: {
               // Mode 0 only shows a message with an OK action.
               if(packet.getInput().readByte() == 0) {
                  GameCanvas.showOkDialog(packet.getInput().readUTF(), new CleanScreenAction());
                  return;
               }

               // Any other mode rebuilds the recipe list. The old items are removed before
               // decoding, so a packet that fails midway leaves a partial list. The single cost
               // long is shared by every recipe as its timestamp.
               InventoryScreen.instance.items.removeAllElements();
               GameCanvas.clean();
               long cost = packet.getInput().readLong();
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  LoadState recipe = new LoadState();
                  long productId = packet.getInput().readLong();
                  String productName = packet.getInput().readUTF();
                  byte requiredLevel = packet.getInput().readByte();
                  byte character = packet.getInput().readByte();
                  byte formula = packet.getInput().readByte();
                  (recipe.nextLoader = ObjectGroup.copyPart(character, formula, productId)).name = productName;
                  recipe.index = requiredLevel;
                  recipe.timestamp = cost;
                  byte materialCount = packet.getInput().readByte();
                  recipe.images = new Image[materialCount];
                  recipe.names = new String[materialCount];
                  recipe.labels = new String[materialCount];
                  recipe.times = new long[materialCount];
                  // times keeps each material's id, which type 126 kind 4 uses to match a late
                  // image. names shows owned over required, so 3 owned of 10 gives "3/10". A
                  // material not in ItemTable keeps a null image until that reply arrives.
                  for(int j = 0; j < materialCount; j++) {
                     long materialId = packet.getInput().readLong();
                     String materialName = packet.getInput().readUTF();
                     recipe.labels[j] = materialName;
                     if(ItemTable.contains(materialId)) {
                        recipe.images[j] = ItemTable.iconOf(materialId);
                     } else {
                        ChatManager.getInstance().requestImage((byte)4, materialId, (byte)i);
                     }

                     recipe.times[j] = materialId;
                     long required = packet.getInput().readLong();
                     long owned = packet.getInput().readLong();
                     recipe.names[j] = owned + "/" + required;
                  }

                  // The required item's name gets its plus level appended unless it is 0, the same
                  // way as in type 104.
                  long requiredId = packet.getInput().readLong();
                  String requiredName = packet.getInput().readUTF();
                  byte requiredPlus = packet.getInput().readByte();
                  String fullName = requiredName + (requiredPlus == 0 ? "" : " " + requiredPlus);
                  boolean available = packet.getInput().readBoolean();
                  boolean craftable = packet.getInput().readBoolean();
                  byte lineCount = packet.getInput().readByte();
                  recipe.descriptions = new String[lineCount];
                  for(int j = 0; j < lineCount; j++) {
                     recipe.descriptions[j] = packet.getInput().readUTF();
                  }

                  // The row count is 18 per description line, so 4 lines give 72.
                  recipe.count = lineCount * 18;
                  // The available flag is kept in loaded, the required item becomes loader, and
                  // craftable goes into ready.
                  recipe.loaded = available;
                  (recipe.loader = ObjectGroup.copyPart(character, formula, requiredId)).name = fullName;
                  recipe.ready = craftable;
                  InventoryScreen.instance.addItem(recipe);
               }

               // The rebuilt list is shown over whichever of the inventory screen or the market
               // panel is current. When neither is, the list is updated without being shown.
               if(GameCanvas.cScreen == InventoryScreen2.instance) {
                  InventoryScreen.instance.show(InventoryScreen2.instance);
               }

               if(GameCanvas.cScreen == ItemListPanel.current) {
                  InventoryScreen.instance.show(ItemListPanel.current);
                  return;
               }
               return;
            }
            case -17: {
               // Mode -1 shows a message on the slot grid. Screens narrower than 200 pixels also
               // get it as a dialog. Lines are wrapped to the screen width minus 80, so a 240-wide
               // screen wraps at 160.
               byte mode = packet.getInput().readByte();
               if(mode == -1) {
                  byte animationType = packet.getInput().readByte();
                  String message = packet.getInput().readUTF();
                  if(GameCanvas.screenWidth < 200) {
                     GameCanvas.sendDialog(message);
                  }

                  SlotGridScreen.labels = Fonts.normal.splitLines(message, GameCanvas.screenWidth - 80);
                  (SlotGridScreen.tickCounter = new TickCounter2()).setBaseValue(animationType);
                  // The counter is created with the animation type as its base value and then
                  // reset before the grid is shown.
                  SlotGridScreen.tickCounter.reset();
                  SlotGridScreen.instance.show();
                  return;
               }

               if(mode == 0) {
                  // Mode 0 replaces one slot with an active, ready entry. Slot type 2 also
                  // requests its image, which type 126 kind 3 delivers to that slot.
                  byte index = packet.getInput().readByte();
                  SpeechBubble item = new SpeechBubble();
                  byte slotType = packet.getInput().readByte();
                  long itemId = packet.getInput().readLong();
                  String name = packet.getInput().readUTF();
                  item.id = index;
                  item.mode = slotType;
                  item.label = name;
                  item.animId = itemId;
                  item.active = true;
                  item.ready = true;
                  SlotGridScreen.instance.slots[index] = item;
                  if(item.mode == 2) {
                     ChatManager.getInstance().requestImage((byte)3, item.animId, index);
                  }
               }

               if(mode == -2) {
                  // Mode -2 refills all 12 slots. A slot type of -1 marks an empty slot with no
                  // further bytes, and the existing entry at that position is left as it was. Each
                  // filled slot also has its slotIds entry reset to -1.
                  for(int i = 0; i < 12; i++) {
                     SpeechBubble item = new SpeechBubble();
                     byte slotType = packet.getInput().readByte();
                     if(slotType != -1) {
                        long itemId = packet.getInput().readLong();
                        String name = packet.getInput().readUTF();
                        item.id = i;
                        item.mode = slotType;
                        item.label = name;
                        item.animId = itemId;
                        item.ready = true;
                        item.active = true;
                        SlotGridScreen screen = SlotGridScreen.instance;
                        screen.slots[i] = item;
                        screen.slotIds[i] = -1;
                        if(slotType == 2) {
                           ChatManager.getInstance().requestImage((byte)3, item.animId, (byte)i);
                        }
                     }
                  }

                  // The grid is set active and its buttons rebuilt only after all 12 positions are
                  // read.
                  SlotGridScreen screen = SlotGridScreen.instance;
                  screen.active = true;
                  screen.rebuildButtons();
                  return;
               }
               return;
            }
            case 19: {
               // The leading short is discarded and only the stake is applied to the lobby.
               packet.getInput().readShort();
               int stake = packet.getInput().readInt();
               BattleLobby.instance.setStake(stake);
               return;
            }
            case 20: {
               // Battle start. The lobby's item list is cleared first. Five practice shorts come
               // before the other fields only when practiceMode is already true on this client, so
               // that flag must match the packet.
               BattleLobby.instance.items.removeAllElements();
               long[] practiceValues = new long[5];
               if(GameScreen.practiceMode) {
                  for(int i = 0; i < 5; i++) {
                     practiceValues[i] = packet.getInput().readShort();
                  }
               }

               packet.getInput().readByte();
               byte mapId = packet.getInput().readByte();
               long value = packet.getInput().readShort();
               byte count;
               // Lobby mode 7 carries an explicit unit count; every other mode always has 8
               // entries.
               if(BattleLobby.mode == 7) {
                  count = packet.getInput().readByte();
               } else {
                  count = 8;
               }

               long[] xs = new long[count];
               long[] ys = new long[count];
               long[] healths = new long[count];
               for(int i = 0; i < count; i++) {
                  // An x of -1 marks an absent unit, whose y and health are not on the wire and
                  // stay 0.
                  long x = xs[i] = packet.getInput().readShort();
                  if(x != -1) {
                     ys[i] = packet.getInput().readShort();
                     healths[i] = packet.getInput().readLong();
                     System.out.println(new StringBuffer("[ca] HP=").append(healths[i]).append(" X= ").append(xs[i]).append(" Y= ").append(ys[i]));
                  }
               }

               // The battle screen is created on first use. Without practice mode it is
               // initialised and shown over the lobby; with it, MainMenu.startBattle gets the same
               // data plus the practice values.
               if(GameScreen.instance == null) {
                  GameScreen.instance = new GameScreen();
               }

               if(!GameScreen.practiceMode) {
                  GameScreen.instance.init(mapId, xs, ys, healths, value);
                  GameScreen.instance.show(BattleLobby.instance);
               } else {
                  MainMenu.startBattle(mapId, xs, ys, healths, practiceValues);
               }

               // Lobby slot types 4 to 7 pair with shop items 12 to 15. Each non-negative slot
               // type lowers the count of its item by one, so slotTypes[5] = 2 lowers item 13.
               if(BattleLobby.instance.slotTypes[4] >= 0) {
                  ShopScreen2.itemAt(12).value--;
               }

               if(BattleLobby.instance.slotTypes[5] >= 0) {
                  ShopScreen2.itemAt(13).value--;
               }

               if(BattleLobby.instance.slotTypes[6] >= 0) {
                  ShopScreen2.itemAt(14).value--;
               }

               if(BattleLobby.instance.slotTypes[7] >= 0) {
                  ShopScreen2.itemAt(15).value--;
               }

               // Besides clearing the dialog, the scroll list is turned off and the shot state
               // reset. A wait dialog is then left up until type 24 clears it through
               // reloadPending.
               GameCanvas.clean();
               GameCanvas.scrollList.active = false;
               ShotState.reset();
               GameCanvas.sendDialog(Strings.waitText());
               reloadPending = true;
               return;
            }
            case 21: {
               // The target position is stored before any check. If the actor already stands
               // there, nothing moves and there is no wait.
               byte index = packet.getInput().readByte();
               short x = packet.getInput().readShort();
               short y = packet.getInput().readShort();
               Actor2 player = Entities.actors[index];
               player.wantX = x;
               player.wantY = y;
               if(player.posX == x && player.posY == y) {
                  return;
               }

               Entities.moveTo(index, x, y);
               // After moveTo, the thread waits on lock only for a unit other than the local one
               // that is not marked moving.
               if(index != GameScreen.currentUnit && !Entities.actors[index].moving) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 24: {
               // Clears the pending shot flag, advances the turn to nextIndex and resets the HUD.
               // The first turn after a battle start also clears the waiting dialog.
               byte nextIndex = packet.getInput().readByte();
               Actor2.shotPending = false;
               Entities.nextTurn(nextIndex);
               GameScreen.hud.reset();
               if(reloadPending) {
                  reloadPending = false;
                  GameCanvas.clean();
                  return;
               }
               return;
            }
            case 25:
               // Both bytes are read left to right and passed in that order.
               GameScreen.setUnitEnabled(packet.getInput().readByte(), packet.getInput().readByte());
               return;
            case 26: {
               // Same effect as type 106, but here the actor index comes before the effect byte.
               byte index = packet.getInput().readByte();
               byte effect = packet.getInput().readByte();
               Entities.actors[index].setEffect(effect, true, 0);
               return;
            }
            case 27: {
               // Applies count item changes, each prefixed by a kind byte. Kind 0 subtracts a
               // quantity from the stored item with that key on both the equipment and inventory
               // screens. Kind 1 adds a new owned item with false. Kind 3 adds one with a count
               // and true. Kind 2 rewrites an existing item's stats. Any other kind reads nothing
               // more.
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  byte kind = packet.getInput().readByte();
                  if(kind == 0) {
                     int dbKey = packet.getInput().readInt();
                     long quantity = packet.getInput().readLong();
                     EquipmentScreen.instance.consume(dbKey, quantity);
                     InventoryScreen2.instance.tickItem(dbKey, quantity);
                  } else if(kind != 2) {
                     if(kind == 1) {
                        long id = packet.getInput().readLong();
                        String name = packet.getInput().readUTF();
                        String description = packet.getInput().readUTF();
                        ItemInfo2 item = new ItemInfo2();
                        item.weight = id;
                        item.name = name;
                        item.label = description;
                        item.loaded = true;
                        EquipmentScreen.addOwned(item, false);
                     } else if(kind == 3) {
                        long id = packet.getInput().readLong();
                        long quantity = packet.getInput().readLong();
                        String name = packet.getInput().readUTF();
                        String description = packet.getInput().readUTF();
                        ItemInfo2 item = new ItemInfo2();
                        item.weight = id;
                        item.countA = quantity;
                        item.name = name;
                        item.label = description;
                        item.loaded = true;
                        EquipmentScreen.addOwned(item, true);
                     }
                  } else {
                     int dbKey = packet.getInput().readInt();
                     byte slotCount = packet.getInput().readByte();
                     long[] slots = new long[slotCount];
                     for(int j = 0; j < slotCount; j++) {
                        slots[j] = packet.getInput().readLong();
                     }

                     byte status = packet.getInput().readByte();
                     byte level = packet.getInput().readByte();
                     byte option = packet.getInput().readByte();
                     ItemInfo2 item;
                     // The item is looked up only on the screen now current. When neither screen
                     // is current, the record has already been read in full and continue moves to
                     // the next one.
                     if(GameCanvas.cScreen == InventoryScreen2.instance) {
                        item = InventoryScreen2.instance.findItemById(dbKey);
                     } else {
                        item = null;
                     }

                     if(GameCanvas.cScreen == EquipmentScreen.instance) {
                        item = EquipmentScreen.instance.findItem(dbKey);
                     }

                     if(item == null) {
                        continue;
                     }

                     item.setStats(slots);
                     item.rank = status;
                     item.unique = option != 0;
                     item.expiry = level;
                     if(GameCanvas.cScreen == InventoryScreen2.instance) {
                        InventoryScreen2.instance.refresh();
                     }

                     if(GameCanvas.cScreen == EquipmentScreen.instance) {
                        EquipmentScreen.instance.refresh();
                     }

                     // When the worn part in the same kind slot has the same database id, it
                     // copies the updated item and the player's timers are reset. Stats are
                     // recalculated either way.
                     PlayerData myInfo = TerrainMidlet.myInfo;
                     ItemInfo2 equipped = myInfo.primaryParts.parts[item.kind];
                     if(equipped != null && equipped.id == item.id) {
                        equipped.copyFrom(item);
                        myInfo.resetTimers();
                     }

                     EquipmentScreen.instance.recalcStats();
                  }
               }

               // The inventory screen is refreshed once after the batch, even when no record
               // touched it.
               InventoryScreen2.instance.refresh();
               return;
            }
            case 32:
            case 33:
               // Types 32 and 33 share one path: a single result byte goes to the listener.
               this.handler.onJoinResult(packet.getInput().readByte());
               return;
            case 34: {
               String message;
               // An int of -1 means the player has no clan. Any other value is read and then
               // discarded.
               if(packet.getInput().readInt() != -1) {
                  String clanName = packet.getInput().readUTF();
                  long money = packet.getInput().readLong();
                  long level = packet.getInput().readLong();
                  byte levelPercent = packet.getInput().readByte();
                  long gold = packet.getInput().readLong();
                  int memberCount = packet.getInput().readInt();
                  int maxMembers = packet.getInput().readInt();
                  int rank = packet.getInput().readInt();
                  ProfileScreen detail = ProfileScreen.instance;
                  // The clan values reuse the profile screen's fields: level in totalExp, money in
                  // currentExp, gold in nextLevelExp, member counts in currentHp and maxHp, rank
                  // in score. ProfileScreen.instance must exist.
                  detail.totalExp = level;
                  detail.levelPercent = levelPercent;
                  detail.currentExp = money;
                  detail.nextLevelExp = gold;
                  detail.currentHp = memberCount;
                  detail.maxHp = maxMembers;
                  detail.score = rank;
                  detail.rank = packet.getInput().readUTF();
                  detail.setOwn(false);
                  // The avatar comes from the image cache by the player's code, or is requested as
                  // a clan icon, which type 115 delivers.
                  if(GameCanvas.imageCache.containsId(TerrainMidlet.myInfo.code)) {
                     ProfileScreen.instance.avatar = GameCanvas.imageCache.getImage(TerrainMidlet.myInfo.code);
                  } else {
                     ChatManager.getInstance().requestClanIcon(TerrainMidlet.myInfo.code);
                  }

                  // The summary reads "<clan text>: name. <fund text>: money<coin unit>-gold<gem
                  // unit>. Level:level+percent%". It is shown as a dialog only while the lobby is
                  // current; elsewhere the profile screen is shown instead.
                  message = Strings.clanText() + ": " + clanName + ". " + Strings.fundText() + ": " + money + Strings.coinUnit() + "-" + gold + Strings.gemUnit() + ". Level:" + level + "+" + levelPercent + "%";
                  if(GameCanvas.cScreen != BattleLobby.instance) {
                     GameCanvas.clean();
                     ProfileScreen.instance.show();
                     return;
                  }
               } else {
                  message = Strings.noClanText();
               }

               GameCanvas.sendDialog(message);
               return;
            }
            case 45:
               this.handler.showMessage(packet.getInput().readUTF());
               return;
            case 46:
               // The text is shown only when Actor2.saveFlag is set; otherwise it stays unread.
               if(Actor2.saveFlag) {
                  this.handler.showInfoBox(packet.getInput().readUTF());
                  return;
               }
               return;
            case 47:
               // The string is read and discarded.
               packet.getInput().readUTF();
               return;
            case 48:
               // The two strings are read left to right and passed in that order.
               this.handler.sendSmsInvite(packet.getInput().readUTF(), packet.getInput().readUTF());
               return;
            case 3: {
               // Login result. The chat session is reset, room -1 joined and client info sent
               // before decoding. myInfo is replaced by a new object, so any reference to the old
               // one no longer sees updates.
               ChatManager.getInstance().resetSession();
               ChatManager.getInstance().joinRoom((byte)-1, -1);
               ChatManager.getInstance().sendClientInfo();
               PlayerData myInfo = new PlayerData();
               TerrainMidlet.myInfo = myInfo;
               myInfo.activeLevel = packet.getInput().readInt();
               myInfo.gold = packet.getInput().readLong();
               myInfo.cost = packet.getInput().readLong();
               myInfo.typeId = packet.getInput().readByte();
               myInfo.code = packet.getInput().readShort();
               packet.getInput().readByte();
               // For each of the 10 characters a flag decides the layout. An unflagged one reads 5
               // shorts into levelTimes (10 bytes). A flagged one reads 5 into secondaryTimes and
               // then 5 into levelTimes (20 bytes).
               for(int i = 0; i < 10; i++) {
                  TerrainMidlet.isVip[i] = packet.getInput().readBoolean();
                  if(!TerrainMidlet.isVip[i]) {
                     for(int j = 0; j < 5; j++) {
                        myInfo.levelTimes[i][j] = packet.getInput().readShort();
                     }
                  } else {
                     for(int j = 0; j < 5; j++) {
                        myInfo.secondaryTimes[i][j] = packet.getInput().readShort();
                     }

                     for(int j = 0; j < 5; j++) {
                        myInfo.levelTimes[i][j] = packet.getInput().readShort();
                     }
                  }
               }

               Vector items = new Vector();
               // Exactly 36 shop entries of three ints follow, each wrapped with its position as
               // its byte id.
               for(int i = 0; i < 36; i++) {
                  int count = packet.getInput().readInt();
                  int priceMoney = packet.getInput().readInt();
                  int priceGold = packet.getInput().readInt();
                  items.addElement(new SlotRenderer((byte)i, count, priceMoney, priceGold));
               }

               ShopScreen2.setItems(items);
               // Upgrade entries 0 to 2 are fixed as locked value 1 with level and cost 0 and take
               // no bytes. Entries 3 to 9 each read a byte, a short multiplied by 1000 (12 becomes
               // 12000) and a short.
               for(int i = 0; i < 10; i++) {
                  if(i < 3) {
                     UpgradeScreen.locked[i] = 1;
                     UpgradeScreen.upgradeLevels[i] = 0;
                     UpgradeScreen.upgradeCosts[i] = 0;
                  } else {
                     UpgradeScreen.locked[i] = packet.getInput().readByte();
                     UpgradeScreen.upgradeLevels[i] = packet.getInput().readShort() * 1000;
                     UpgradeScreen.upgradeCosts[i] = packet.getInput().readShort();
                  }
               }

               MainMenu.title = packet.getInput().readUTF();
               MainMenu.label = packet.getInput().readUTF();
               MainMenu.hint = packet.getInput().readUTF();
               MainMenu.initItems(0);
               // When no progress bar is showing, login completes here. Otherwise data 5 is
               // requested with version 0 and the chain continues.
               if(!LoginScreen.showProgress) {
                  this.handler.onLoginSuccess();
                  return;
               }

               ChatManager.getInstance().requestData((byte)5, (byte)0);
               return;
            }
            case 4:
               this.handler.showError(packet.getInput().readUTF());
               return;
            case 5: {
               // Same as type 123 except that an int id comes first and the title gets no suffix.
               ScreenItem invitation = new ScreenItem();
               invitation.id = packet.getInput().readInt();
               invitation.title = packet.getInput().readUTF();
               invitation.message = packet.getInput().readUTF();
               this.handler.addScreenItem(invitation);
               return;
            }
            case 6: {
               // Reads four-byte records until the stream ends; the third byte of each is
               // discarded. ListMenu is created on demand. The game is resumed when a battle
               // screen exists, and lobby names are requested last.
               Vector entries = new Vector();
               while(packet.getInput().available() > 0) {
                  MenuItem entry = new MenuItem();
                  entry.level = packet.getInput().readByte();
                  entry.sortKey = packet.getInput().readByte();
                  packet.getInput().readByte();
                  entry.iconIndex = packet.getInput().readByte();
                  entries.addElement(entry);
               }

               GameCanvas.clean();
               if(ListMenu.instance == null) {
                  ListMenu.instance = new ListMenu();
               }

               ListMenu.instance.setItems(entries);
               ListMenu.instance.show();
               if(GameScreen.instance != null) {
                  GameScreen.resumeGame();
               }

               ChatManager.getInstance().requestLobbyNames();
               return;
            }
            case 7: {
               // While the lobby is current, the whole packet is ignored.
               if(GameCanvas.cScreen == BattleLobby.instance) {
                  return;
               }

               Vector rooms = new Vector();
               byte page = packet.getInput().readByte();
               while(packet.getInput().available() > 0) {
                  ItemInfo room = new ItemInfo();
                  room.id = packet.getInput().readByte();
                  room.count = packet.getInput().readByte();
                  room.maxCount = packet.getInput().readByte();
                  room.locked = packet.getInput().readBoolean();
                  room.price = packet.getInput().readInt();
                  // The boolean after the price is read and discarded.
                  packet.getInput().readBoolean();
                  room.name = packet.getInput().readUTF();
                  room.iconIndex = packet.getInput().readByte();
                  rooms.addElement(room);
               }

               GameCanvas.clean();
               if(ItemListScreen2.instance == null) {
                  ItemListScreen2.instance = new ItemListScreen2();
               }

               // The page number is set before the rooms, and the game is resumed after showing
               // the list when a battle screen exists.
               ItemListScreen2.instance.level = page;
               ItemListScreen2.setItems(rooms);
               ItemListScreen2.instance.show();
               if(GameScreen.instance != null) {
                  GameScreen.resumeGame();
               }

               return;
            }
            case -7: {
               // Five keys, one per worn part slot. An empty slot still consumes its key.
               PlayerData myInfo = TerrainMidlet.myInfo;
               for(int i = 0; i < 5; i++) {
                  int dbKey = packet.getInput().readInt();
                  ItemInfo2 equipped = myInfo.primaryParts.parts[i];
                  if(equipped != null) {
                     equipped.id = dbKey;
                  }

                  System.out.println("[ca] dbkey = " + dbKey);
               }
               return;
            }
            case -6: {
               // Shows the wait dialog and clears the map objects before loading. When the battle
               // screen is current, the lobby becomes the current screen first. A collection is
               // then suggested with System.gc.
               byte mapId = packet.getInput().readByte();
               GameCanvas.sendDialogWaiting(Strings.waitText());
               MapObjectManager.objects.removeAllElements();
               if(GameCanvas.cScreen == GameScreen.instance) {
                  GameCanvas.cScreen = BattleLobby.instance;
               }

               GameScreen.gameSession.loadMap(mapId);
               System.gc();
               return;
            }
            case -3: {
               // Mode 3 fills the points shop, creating its screen on demand. Mode 4 only updates
               // the points, so the shop screen must already exist. Any other mode fills the
               // priced item list in ItemListPanel.
               byte mode = packet.getInput().readByte();
               if(mode == 3) {
                  if(ShopScreen.instance == null) {
                     ShopScreen.instance = new ShopScreen();
                  }

                  ShopScreen.instance.points = packet.getInput().readInt();
                  Vector items = new Vector();
                  while(packet.getInput().available() > 0) {
                     long id = packet.getInput().readLong();
                     String name = packet.getInput().readUTF();
                     String description = packet.getInput().readUTF();
                     int cost = packet.getInput().readInt();
                     int iconId = packet.getInput().readInt();
                     byte level = packet.getInput().readByte();
                     byte state = packet.getInput().readByte();
                     ItemInfo2 item = new ItemInfo2();
                     item.weight = id;
                     item.name = name;
                     item.label = description;
                     item.maxHp = cost;
                     item.expiry = level;
                     item.loaded = true;
                     // A positive iconId marks the item not loaded and keeps the id in stamp
                     // without any request. Otherwise the icon comes from ItemTable or is
                     // requested with kind 1.
                     if(iconId > 0) {
                        item.loaded = false;
                        item.stamp = iconId;
                     } else if(ItemTable.contains(id)) {
                        item.icon = ItemTable.iconOf(id);
                     } else {
                        ChatManager.getInstance().requestImage((byte)1, id, (byte)-1);
                     }

                     // A state of 0 disables the item; any other state leaves it enabled.
                     if(state == 0) {
                        item.disabled = true;
                     }

                     items.addElement(item);
                  }

                  GameCanvas.clean();
                  ShopScreen.instance.setItems(items);
                  ShopScreen.instance.show(MainMenu.instance);
                  return;
               }

               if(mode == 4) {
                  ShopScreen.instance.points = packet.getInput().readInt();
                  return;
               }

               // Same record layout as mode 3, except that two int prices replace the cost and
               // icon id and are stored in price and maxMp.
               Vector items = new Vector();
               while(packet.getInput().available() > 0) {
                  long id = packet.getInput().readLong();
                  String name = packet.getInput().readUTF();
                  String description = packet.getInput().readUTF();
                  int priceMoney = packet.getInput().readInt();
                  int priceGold = packet.getInput().readInt();
                  byte level = packet.getInput().readByte();
                  byte state = packet.getInput().readByte();
                  ItemInfo2 item = new ItemInfo2();
                  item.weight = id;
                  item.name = name;
                  item.label = description;
                  item.price = priceMoney;
                  item.maxMp = priceGold;
                  item.expiry = level;
                  item.loaded = true;
                  if(ItemTable.contains(id)) {
                     item.icon = ItemTable.iconOf(id);
                  } else {
                     ChatManager.getInstance().requestImage((byte)1, id, (byte)-1);
                  }

                  if(state == 0) {
                     item.disabled = true;
                  }

                  items.addElement(item);
               }

               GameCanvas.clean();
               if(ItemListPanel.current == null) {
                  ItemListPanel.current = new ItemListPanel();
               }

               ItemListPanel.current.setItems(items);
               ItemListPanel.current.show(MainMenu.instance);
               return;
            }
            case -2: {
               // Mode 0 clears the flag for the current character. Any other mode reads 5 shorts
               // into that character's secondaryTimes row, rebuilds it and sets the flag. Stats
               // are recalculated either way.
               byte mode = packet.getInput().readByte();
               PlayerData myInfo = TerrainMidlet.myInfo;
               if(mode == 0) {
                  TerrainMidlet.isVip[myInfo.typeId] = false;
               } else {
                  for(int i = 0; i < 5; i++) {
                     myInfo.secondaryTimes[myInfo.typeId][i] = packet.getInput().readShort();
                  }

                  myInfo.buildSecondary();
                  TerrainMidlet.isVip[myInfo.typeId] = true;
               }

               EquipmentScreen.instance.recalcStats();
               return;
            }
            case 16: {
               // A member id and an online flag go to the listener's ready-state display.
               int friendId = packet.getInput().readInt();
               boolean online = packet.getInput().readBoolean();
               this.handler.setMemberReadyState(friendId, online);
               return;
            }
            case 17:
               // Only a leading 0 shows the confirmation text; otherwise the string is left
               // unread.
               if(packet.getInput().readByte() == 0) {
                  InventoryScreen2.instance.showConfirm(packet.getInput().readUTF());
                  return;
               }
               return;
            case 63: {
               // Both answer strings are kept in the ConfirmCommand attached to the yes or no
               // question.
               String question = packet.getInput().readUTF();
               String first = packet.getInput().readUTF();
               String second = packet.getInput().readUTF();
               GameCanvas.sendYesNo(question, new ConfirmCommand(first, second));
               return;
            }
            case 64: {
               // Game configuration tables, each preceded by its count byte. turnTime and the two
               // map arrays are assigned while reading, but Bullet.data, angleLimits and both stat
               // tables are assigned only after every read succeeds. One mapCount sizes both map
               // arrays.
               byte bulletCount = packet.getInput().readByte();
               byte[] bulletTypes = new byte[bulletCount];
               for(int i = 0; i < bulletCount; i++) {
                  bulletTypes[i] = packet.getInput().readByte();
               }

               byte damageCount = packet.getInput().readByte();
               short[] damageTable = new short[damageCount];
               for(int i = 0; i < damageCount; i++) {
                  damageTable[i] = packet.getInput().readShort();
               }

               byte levelCount = packet.getInput().readByte();
               byte[] characterLevels = new byte[levelCount];
               for(int i = 0; i < levelCount; i++) {
                  characterLevels[i] = packet.getInput().readByte();
               }

               byte typeCount = packet.getInput().readByte();
               byte[] characterTypes = new byte[typeCount];
               for(int i = 0; i < typeCount; i++) {
                  characterTypes[i] = packet.getInput().readByte();
               }

               Entities.turnTime = packet.getInput().readByte();
               byte mapCount = packet.getInput().readByte();
               BattleLobby.mapSlots = new byte[mapCount];
               for(int i = 0; i < mapCount; i++) {
                  BattleLobby.mapSlots[i] = packet.getInput().readByte();
               }

               BattleLobby.portraitIndexes = new byte[mapCount];
               for(int i = 0; i < mapCount; i++) {
                  BattleLobby.portraitIndexes[i] = packet.getInput().readByte();
               }

               Entities.windLimit = packet.getInput().readByte();
               Bullet.data = bulletTypes;
               Actor2.angleLimits = damageTable;
               UpgradeScreen.baseStats = characterLevels;
               UpgradeScreen.bonusStats = characterTypes;
               // New UpgradeScreen and ListMenu instances replace any existing ones, so they are
               // built against the tables just installed.
               UpgradeScreen.instance = new UpgradeScreen();
               ListMenu.instance = new ListMenu();
               return;
            }
            case 71:
               // The int is read before the byte, matching the parameter order.
               this.handler.onRoomUpdate(packet.getInput().readInt(), packet.getInput().readByte());
               return;
            case 72: {
               // count pairs of a byte id and an int count, then two longs, go to the shop state
               // together.
               byte count = packet.getInput().readByte();
               byte[] ids = new byte[count];
               int[] counts = new int[count];
               for(int i = 0; i < count; i++) {
                  ids[i] = packet.getInput().readByte();
                  counts[i] = packet.getInput().readInt();
               }

               ShopScreen2.restoreState(count, ids, counts, packet.getInput().readLong(), packet.getInput().readLong());
               return;
            }
            case 83:
               // Shows the main menu, resumes the game and wakes at most one thread waiting on
               // lock, whereas type 14 wakes all of them.
               MainMenu.instance.show();
               GameScreen.resumeGame();
               synchronized(lock) {
                  lock.notify();
                  return;
               }
            case 22:
            case 84: {
               // Shot replay, shared by types 22 and 84. The bytes after the angle depend on
               // bulletType: 17 and 19 carry an extra byte, 14 and 40 carry ShotState.extra plus
               // one discarded byte, and 44, 45 and 47 carry ShotState.extra only.
               byte mode = packet.getInput().readByte();
               byte shooter = packet.getInput().readByte();
               byte playerIndex = packet.getInput().readByte();
               byte bulletType = packet.getInput().readByte();
               short x = packet.getInput().readShort();
               short y = packet.getInput().readShort();
               short angle = packet.getInput().readShort();
               byte extra = bulletType != 17 && bulletType != 19 ? (byte)0 : packet.getInput().readByte();
               if(bulletType == 14 || bulletType == 40) {
                  ShotState.extra = packet.getInput().readByte();
                  packet.getInput().readByte();
               }

               if(bulletType == 44 || bulletType == 45 || bulletType == 47) {
                  ShotState.extra = packet.getInput().readByte();
               }

               byte force = packet.getInput().readByte();
               byte pathCount = packet.getInput().readByte();
               ShotState.count = pathCount;
               short[][] pathsX = new short[pathCount][];
               short[][] pathsY = new short[pathCount][];
               short[][] hitsX = new short[pathCount][];
               short[][] hitsY = new short[pathCount][];
               for(int i = 0; i < pathCount; i++) {
                  // In mode 0 the first point is two absolute shorts and each later point adds two
                  // signed byte deltas. A start of (100, 50) followed by deltas (3, -2) gives
                  // (103, 48).
                  short length = packet.getInput().readShort();
                  short[] deltaX = new short[length];
                  short[] deltaY = new short[length];
                  short[] pointsX = new short[length];
                  short[] pointsY = new short[length];
                  if(mode == 0) {
                     // the first point is absolute, the rest are byte offsets from the previous point
                     for(int j = 0; j < length; j++) {
                        if(j == 0) {
                           deltaX[j] = packet.getInput().readShort();
                           deltaY[j] = packet.getInput().readShort();
                           pointsX[j] = deltaX[j];
                           pointsY[j] = deltaY[j];
                        } else {
                           // For bullet 49, the last point is absolute and is followed by two
                           // offset bytes. A non-zero addX and addY are doubled together until
                           // addX reaches at least 15 in size, so (4, 1) becomes (8, 2) and then
                           // (16, 4).
                           if(j == length - 1 && bulletType == 49) {
                              pointsX[j] = packet.getInput().readShort();
                              pointsY[j] = packet.getInput().readShort();
                              BulletConfig.addX = packet.getInput().readByte();
                              BulletConfig.addY = packet.getInput().readByte();
                              if(BulletConfig.addX != 0) {
                                 while(Math.abs(BulletConfig.addX) < 15) {
                                    BulletConfig.addX += BulletConfig.addX;
                                    BulletConfig.addY += BulletConfig.addY;
                                 }
                              }

                              break;
                           }

                           deltaX[j] = packet.getInput().readByte();
                           deltaY[j] = packet.getInput().readByte();
                           pointsX[j] = (short)(pointsX[j - 1] + deltaX[j]);
                           pointsY[j] = (short)(pointsY[j - 1] + deltaY[j]);
                        }
                     }
                  }

                  // Mode 1 sends every point as two absolute shorts.
                  if(mode == 1) {
                     for(int j = 0; j < length; j++) {
                        pointsX[j] = packet.getInput().readShort();
                        pointsY[j] = packet.getInput().readShort();
                     }
                  }

                  pathsX[i] = pointsX;
                  pathsY[i] = pointsY;
                  // Bullet 48 adds a byte-counted list of hit points per path; for other bullets
                  // hitsX and hitsY stay null.
                  if(bulletType == 48) {
                     byte hitCount = packet.getInput().readByte();
                     short[] hitX = new short[hitCount];
                     short[] hitY = new short[hitCount];
                     for(int j = 0; j < hitCount; j++) {
                        hitX[j] = packet.getInput().readShort();
                        hitY[j] = packet.getInput().readShort();
                     }

                     hitsX[i] = hitX;
                     hitsY[i] = hitY;
                  }
               }

               // superType 1 or 2 carries a coordinate pair; any other value stores -1 for both.
               byte superType = packet.getInput().readByte();
               short superX;
               short superY;
               if(superType != 1 && superType != 2) {
                  superX = -1;
                  superY = -1;
               } else {
                  superX = packet.getInput().readShort();
                  superY = packet.getInput().readShort();
               }

               // The whole shot is replayed on the actor at playerIndex. While the battle screen
               // is current, the thread then waits on lock.
               Entities.actors[playerIndex].restoreState(shooter, playerIndex, x, y, bulletType, pathsX, pathsY, force, extra, angle, hitsX, hitsY, superX, superY);
               if(GameCanvas.cScreen == GameScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 112:
               // Sets the counts of the same shop items 12 to 15 that a battle start decrements.
               ShopScreen2.itemAt(12).value = packet.getInput().readInt();
               ShopScreen2.itemAt(13).value = packet.getInput().readInt();
               ShopScreen2.itemAt(14).value = packet.getInput().readInt();
               ShopScreen2.itemAt(15).value = packet.getInput().readInt();
               return;
            case 113: {
               // The actor at index gets the new angle byte.
               byte index = packet.getInput().readByte();
               byte angle = packet.getInput().readByte();
               Entities.actors[index].setAngle(angle);
               return;
            }
            case -100: {
               // The title is upper-cased into the menu's download row. The second string becomes
               // the download address and the third the file name before the download starts.
               String title = packet.getInput().readUTF();
               String header = packet.getInput().readUTF();
               String body = packet.getInput().readUTF();
               MainMenu.initItems(1);
               MainMenu.itemNames[MainMenu.downloadRow] = title.toUpperCase();
               if(LoadingScreen.instance == null) {
                  LoadingScreen.instance = new LoadingScreen();
               }

               LoadingScreen.downloadUrl = header;
               LoadingScreen.fileName = body;
               LoadingScreen.instance.startDownload();
               return;
            }
            case -98:
               // Sub-types 0 to 6 go to BauCuaPacketHandler only while the BauCuaTable screen is
               // current. Otherwise the rest of the packet is ignored. The handlers receive the
               // packet after the sub-type byte has been read.
               switch(packet.getInput().readByte()) {
               case 0:
                  if(GameCanvas.cScreen == BauCuaTable.instance) {
                     BauCuaPacketHandler.handleDice(packet);
                     return;
                  }
                  return;
               case 1:
                  if(GameCanvas.cScreen == BauCuaTable.instance) {
                     BauCuaPacketHandler.handlePlayerBets(packet);
                     return;
                  }
                  return;
               case 2:
                  if(GameCanvas.cScreen == BauCuaTable.instance) {
                     BauCuaPacketHandler.handlePayouts(packet);
                     return;
                  }
                  return;
               case 3:
                  if(GameCanvas.cScreen == BauCuaTable.instance) {
                     BauCuaPacketHandler.handleLastResult(packet);
                     return;
                  }
                  return;
               case 4:
                  if(GameCanvas.cScreen == BauCuaTable.instance) {
                     BauCuaPacketHandler.handleSettle(packet);
                     return;
                  }
                  return;
               case 5:
                  if(GameCanvas.cScreen == BauCuaTable.instance) {
                     BauCuaPacketHandler.handleTransfer(packet);
                     return;
                  }
                  return;
               case 6:
                  if(GameCanvas.cScreen == BauCuaTable.instance) {
                     BauCuaPacketHandler.handleHistory(packet);
                     return;
                  }
                  return;
               default:
                  return;
               }
            case -14: {
               // Mode -1 replaces menu group 7 with count names. Any other mode is a player list,
               // and the negated mode is passed to showTeamList, so -2 becomes 2.
               byte mode = packet.getInput().readByte();
               if(mode == -1) {
                  byte count = packet.getInput().readByte();
                  MainMenu.itemGroups[7] = new String[count];
                  for(int i = 0; i < count; i++) {
                     MainMenu.itemGroups[7][i] = packet.getInput().readUTF();
                  }
                  return;
               }

               byte page = packet.getInput().readByte();
               String title = packet.getInput().readUTF();
               Vector players = new Vector();
               while(packet.getInput().available() > 0) {
                  PlayerData player = new PlayerData();
                  player.activeLevel = packet.getInput().readInt();
                  player.name = packet.getInput().readUTF();
                  player.typeId = packet.getInput().readByte();
                  player.code = packet.getInput().readShort();
                  player.time = packet.getInput().readLong();
                  player.tier = packet.getInput().readByte();
                  player.updateLevel();
                  player.count = packet.getInput().readUnsignedByte();
                  for(int i = 0; i < 5; i++) {
                     player.levelTimes[player.typeId][i] = packet.getInput().readShort();
                  }

                  player.label = packet.getInput().readUTF();
                  // Every listed player is marked selected, and buildPrimary runs once after its
                  // full row is read.
                  player.selected = true;
                  player.buildPrimary();
                  players.addElement(player);
               }

               this.handler.showTeamList((byte)-mode, page, players, title);
               return;
            }
            case -12: {
               // The package screen is created on demand and filled with count records before
               // being shown.
               if(PackageScreen.instance == null) {
                  PackageScreen.instance = new PackageScreen();
               }

               Vector packages = new Vector();
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  PackageInfo info = new PackageInfo();
                  info.id = packet.getInput().readByte();
                  info.name = packet.getInput().readUTF();
                  info.price = packet.getInput().readInt();
                  info.amount = packet.getInput().readInt();
                  info.type = packet.getInput().readByte();
                  info.state = packet.getInput().readByte();
                  packages.addElement(info);
               }

               PackageScreen.instance.setPackages(packages);
               PackageScreen.instance.show();
               return;
            }
            case -10:
               // Exactly 8 flag bytes overwrite GameScreen.slotFlags.
               for(int i = 0; i < 8; i++) {
                  GameScreen.slotFlags[i] = packet.getInput().readByte();
               }
               return;
            case 14: {
               // The leaving player is cleared from the lobby and ownership moves to hostId. In
               // battle, the first actor whose unitId matches is set to mode 5, or removed
               // outright in lobby mode 7.
               int leavingId = packet.getInput().readInt();
               int hostId = packet.getInput().readInt();
               BattleLobby.instance.clearPlayer(leavingId);
               BattleLobby.instance.setOwnerId(hostId);
               if(GameCanvas.cScreen == GameScreen.instance) {
                  for(int i = 0; i < Entities.actors.length; i++) {
                     Actor2 player = Entities.actors[i];
                     if(player != null && leavingId == player.unitId) {
                        if(BattleLobby.mode != 7) {
                           Entities.actors[i].mode = 5;
                           break;
                        }

                        Entities.actors[i] = null;
                        break;
                     }
                  }
               }

               if(BattleLobby.mode != 7) {
                  TurnBar turnBar = GameScreen.turnBar;
                  if(turnBar != null) {
                     turnBar.select(Entities.current);
                  }
               }

               // notifyAll wakes every thread waiting on lock, so nothing stays blocked on an
               // action from the player who left.
               synchronized(lock) {
                  lock.notifyAll();
                  return;
               }
            }
            case 29: {
               // Player records are read until the stream ends. buildPrimary runs after each of
               // the five shorts, as in type 118.
               Vector players = new Vector();
               while(packet.getInput().available() > 0) {
                  PlayerData player = new PlayerData();
                  player.activeLevel = packet.getInput().readInt();
                  player.name = packet.getInput().readUTF();
                  player.gold = packet.getInput().readLong();
                  player.typeId = packet.getInput().readByte();
                  player.code = packet.getInput().readShort();
                  player.selected = packet.getInput().readByte() != 0;
                  player.time = packet.getInput().readLong();
                  player.tier = packet.getInput().readByte();
                  player.updateLevel();
                  for(int i = 0; i < 5; i++) {
                     player.levelTimes[player.typeId][i] = packet.getInput().readShort();
                     player.buildPrimary();
                  }

                  players.addElement(player);
               }

               this.handler.showPlayerSelect(players);
               return;
            }
            case 36: {
               // Each friend record is only an id and a name.
               Vector friends = new Vector();
               while(packet.getInput().available() > 0) {
                  PlayerData friend = new PlayerData();
                  friend.activeLevel = packet.getInput().readInt();
                  friend.name = packet.getInput().readUTF();
                  friends.addElement(friend);
               }

               this.handler.notifyInvites(friends);
               return;
            }
            case 59:
               // The emotion byte is passed straight to the battle screen.
               GameScreen.showEmotion(packet.getInput().readByte());
               return;
            case 69: {
               // The character change applies only when playerId is the local player's
               // activeLevel. The upgrade screen's commands are rebuilt in every case.
               int playerId = packet.getInput().readInt();
               byte characterIndex = packet.getInput().readByte();
               GameCanvas.clean();
               PlayerData myInfo = TerrainMidlet.myInfo;
               if(playerId == myInfo.activeLevel) {
                  myInfo.typeId = characterIndex;
                  UpgradeScreen.instance.applyUpgrade();
               }

               UpgradeScreen.instance.updateCommands();
               System.out.println("[ca] << change player " + characterIndex);
               return;
            }
            case 78: {
               // A false flag asks a question whose answer is carried by an InviteCommand with two
               // bytes and a string. A true flag reads a member list and shows the room's players.
               if(!packet.getInput().readBoolean()) {
                  String question = packet.getInput().readUTF();
                  byte first = packet.getInput().readByte();
                  byte second = packet.getInput().readByte();
                  String data = packet.getInput().readUTF();
                  GameCanvas.showChoiceDialog(question, new InviteCommand(first, second, data), new CleanScreenAction());
                  return;
               }

               byte count = packet.getInput().readByte();
               Vector members = new Vector();
               for(int i = 0; i < count; i++) {
                  PlayerData member = new PlayerData();
                  member.name = packet.getInput().readUTF();
                  member.activeLevel = packet.getInput().readInt();
                  member.typeId = packet.getInput().readByte();
                  member.gold = packet.getInput().readLong();
                  member.time = packet.getInput().readLong();
                  // Tier is read unsigned here, and level is derived only after the five shorts
                  // are in place.
                  member.tier = packet.getInput().readUnsignedByte();
                  for(int j = 0; j < 5; j++) {
                     member.levelTimes[member.typeId][j] = packet.getInput().readShort();
                  }

                  member.updateLevel();
                  member.buildPrimary();
                  member.selected = true;
                  members.addElement(member);
               }

               GameCanvas.clean();
               ServerMessageHandler.showRoomPlayers(members);
               return;
            }
            case 80:
               // The aim byte is passed with 0 as the second argument.
               GameScreen.setAim(packet.getInput().readByte(), 0);
               return;
            case 99: {
               // Refreshes the local profile. Level is derived from time and tier before the
               // next-level experience and five base values are read, and timers are reset at the
               // end.
               TerrainMidlet.myInfo.time = packet.getInput().readLong();
               TerrainMidlet.myInfo.tier = packet.getInput().readByte();
               TerrainMidlet.myInfo.updateLevel();
               TerrainMidlet.myInfo.nextLevelExperience = packet.getInput().readLong();
               for(int i = 0; i < 5; i++) {
                  TerrainMidlet.myInfo.baseValues[i] = packet.getInput().readLong();
               }

               TerrainMidlet.myInfo.deadline = packet.getInput().readInt();
               TerrainMidlet.myInfo.maxPoints = packet.getInput().readInt();
               TerrainMidlet.myInfo.index = packet.getInput().readInt();
               TerrainMidlet.myInfo.resetTimers();
               // When an own-profile view was requested, the flag is cleared and the profile
               // screen is created if needed and shown over the main menu.
               if(MainMenu.ownProfilePending) {
                  MainMenu.ownProfilePending = false;
                  GameCanvas.clean();
                  if(ProfileScreen.instance == null) {
                     ProfileScreen.instance = new ProfileScreen();
                  }

                  ProfileScreen.instance.setOwn(true);
                  ProfileScreen.instance.show(MainMenu.instance);
                  return;
               }
               return;
            }
            case 100: {
               // The actor dies and the thread always waits on lock, whichever screen is current.
               byte index = packet.getInput().readByte();
               Entities.actors[index].die();
               synchronized(lock) {
                  lock.wait();
                  return;
               }
            }
            case 101: {
               // Rebuilds the whole inventory. InventoryScreen2 is replaced before decoding. Items
               // are read as in type 104 mode 0, but with a status byte used as rank and the plus
               // level kept in the template's slotCount.
               InventoryScreen2.instance = new InventoryScreen2();
               Vector items = new Vector();
               PlayerData myInfo = TerrainMidlet.myInfo;
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  int dbKey = packet.getInput().readInt();
                  byte character = packet.getInput().readByte();
                  byte slot = packet.getInput().readByte();
                  short itemId = packet.getInput().readShort();
                  String name = packet.getInput().readUTF();
                  byte slotCount = packet.getInput().readByte();
                  long[] slots = new long[slotCount];
                  for(int j = 0; j < slotCount; j++) {
                     slots[j] = packet.getInput().readLong();
                  }

                  byte level = packet.getInput().readByte();
                  byte status = packet.getInput().readByte();
                  byte kind = packet.getInput().readByte();
                  int plusLevel = packet.getInput().readUnsignedByte();
                  byte option = packet.getInput().readByte();
                  ItemInfo2 template = ObjectGroup.copyPart(character, slot, itemId);
                  template.slotCount = plusLevel;
                  ItemInfo2 item = new ItemInfo2();
                  template.expiry = level;
                  template.name = name;
                  // The catalog entry gives the sprite parts, icon and stats.
                  item.copyFrom(template);
                  item.unique = option != 0;
                  item.type = character;
                  item.expiry = level;
                  // The name comes from the template, with its plus level appended unless it is 0,
                  // so a plus level of 2 adds " 2".
                  item.name = template.name + (template.slotCount == 0 ? "" : " " + template.slotCount);
                  item.id = dbKey;
                  item.grade = template.grade;
                  item.rank = status;
                  item.percentMode = kind;
                  myInfo.buildPrimary();
                  item.updateTotals();
                  item.setStats(slots);
                  items.addElement(item);
               }

               // Five keys, one per worn part slot. Each key goes to both the worn part's id and
               // the matching stats entry; empty slots skip both.
               for(int i = 0; i < 5; i++) {
                  int dbKey = packet.getInput().readInt();
                  ItemInfo2 equipped = myInfo.primaryParts.parts[i];
                  if(equipped != null) {
                     equipped.id = dbKey;
                     myInfo.stats[i] = dbKey;
                  }
               }

               // The new items become the equipment screen's pool, and that screen is created
               // first when missing.
               if(EquipmentScreen.instance == null) {
                  EquipmentScreen.instance = new EquipmentScreen();
               }

               EquipmentScreen.setPool(items);
               return;
            }
            default:
               return;
            }
         } catch(Exception e) {
            // Any failure while decoding is printed and the rest of this packet is dropped.
            e.printStackTrace();
         }
      }
   }
}
