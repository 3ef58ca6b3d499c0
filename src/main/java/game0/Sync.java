package game0;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import tuat.StatB2;

public final class Sync implements ConnectionListener {
   private static Sync instance;
   public static Object lock = new Object();
   private MessageHandler handler;
   public static boolean reloadPending;

   public static Sync getInstance() {
      if(instance == null)
         instance = new Sync();

      return instance;
   }

   @Override
   public final void onSuccess() {
      this.handler.refreshState();
   }

   @Override
   public final void onFailure() {
      this.handler.onFailure();
   }

   @Override
   public final void onClose() {
      this.handler.onDisconnected();
   }

   public final void setHandler(MessageHandler handler) {
      this.handler = handler;
   }

   @Override
   public final void onPacket(PacketStream packet) {
      if((packet == null || !StatB2.recv(packet.type, packet.getInput())) && packet != null) {
         try {
            byte type = packet.type;
            switch(type) {
            case 102: {
               byte mode = packet.getInput().readByte();
               if(mode == 0) {
                  GameCanvas.clean();
                  InventoryScreen.instance.onSaved();
                  MenuScreen.instance.show();
               }

               if(mode == 1) {
                  InventoryScreen.instance.onReset();
                  MenuScreen.instance.show();
                  GameCanvas.clean();
               }

               if(mode == 2) {
                  PlayerInfo myInfo = TerrainMidlet.myInfo;
                  for(int i = 0; i < 10; i++) {
                     for(int j = 0; j < 5; j++) {
                        myInfo.equipment[i][j] = packet.getInput().readShort();
                     }
                  }

                  if(GameCanvas.cScreen != EquipScreen.instance) {
                     InventoryScreen.instance.reload();
                     InventoryScreen.instance.open(MenuScreen.instance);
                     return;
                  }
               }
               return;
            }
            case 103: {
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
                  Item item = ItemFactory.getItem(character, slot, itemId);
                  if(item != null) {
                     item.name = name;
                     item.level = level;
                     item.priceMoney = priceMoney;
                     item.priceGold = priceGold;
                     item.grade = grade;
                     item.characterIndex = character;
                     item.equipped = false;
                     item.listIndex = i;
                     items.addElement(item);
                  }
               }

               if(ShopScreen.instance == null) {
                  ShopScreen.instance = new ShopScreen();
               }

               ShopScreen.instance.setItems(items);
               MenuScreen.instance.hide();
               GameCanvas.clean();
               return;
            }
            case 104: {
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
                  Item template = ItemFactory.getItem(character, slot, itemId);
                  template.setSlots(slots);
                  Item item = new Item();
                  PlayerInfo myInfo = TerrainMidlet.myInfo;
                  item.id = template.id;
                  item.option = option;
                  item.slot = template.slot;
                  item.iconId = template.iconId;
                  item.characterIndex = template.characterIndex;
                  item.imageId = template.imageId;
                  item.frameX = template.frameX;
                  item.frameY = template.frameY;
                  item.frameWidth = template.frameWidth;
                  item.frameHeight = template.frameHeight;
                  item.frameCount = template.frameCount;
                  item.level = level;
                  item.name = name + (plusLevel == 0 ? "" : " " + plusLevel);
                  item.dbKey = dbKey;
                  item.grade = template.grade;
                  item.kind = kind;
                  item.status = 3;

                  for(int i = 0; i < 5; i++) {
                     item.stats[i] = template.stats[i];
                     item.bonusStats[i] = template.bonusStats[i];
                     item.extraStats[i] = template.extraStats[i];
                  }

                  Item equipped = myInfo.equipped.items[item.slot];
                  if(equipped != null && equipped.id == item.id) {
                     equipped.dbKey = dbKey;
                  }

                  InventoryScreen.instance.addItem(item);
               }

               if(mode == 1) {
                  String message = packet.getInput().readUTF();
                  EquipScreen.instance.showResult(message);
               }

               if(mode == 2) {
                  PlayerInfo myInfo = TerrainMidlet.myInfo;
                  for(int i = 0; i < 10; i++) {
                     for(int j = 0; j < 5; j++) {
                        myInfo.equipment[i][j] = packet.getInput().readShort();
                     }
                  }
               }
               return;
            }
            case 105:
               TerrainMidlet.myInfo.money = packet.getInput().readLong();
               TerrainMidlet.myInfo.gold = packet.getInput().readLong();
               return;
            case 106: {
               byte effect = packet.getInput().readByte();
               BattleScreen.addEffect(packet.getInput().readByte(), effect);
               return;
            }
            case 107: {
               byte effect = packet.getInput().readByte();
               BattleScreen.removeEffect(packet.getInput().readByte(), effect);
               return;
            }
            case 108:
               BattleScreen.clearEffect(packet.getInput().readByte());
               return;
            case 109: {
               byte mode = packet.getInput().readByte();
               byte index = packet.getInput().readByte();
               if(mode == 0) {
                  int x = packet.getInput().readInt();
                  int y = packet.getInput().readInt();
                  BattleScreen.addBonus(new Bonus(index, x, y));
               }

               if(mode == 1) {
                  BattleScreen.removeBonus(index);
                  return;
               }
               return;
            }
            case 110: {
               int rank = packet.getInput().readInt();
               byte resultCount = packet.getInput().readByte();
               Vector results = new Vector();
               for(int i = 0; i < resultCount; i++) {
                  byte first = packet.getInput().readByte();
                  byte second = packet.getInput().readByte();
                  int value = packet.getInput().readInt();
                  results.addElement(new RankEntry(first, second, value));
               }

               byte reward = packet.getInput().readByte();
               int rankingCount = packet.getInput().readInt();
               Vector ranking = new Vector();
               for(int i = 0; i < rankingCount; i++) {
                  byte first = packet.getInput().readByte();
                  byte second = packet.getInput().readByte();
                  int value = packet.getInput().readInt();
                  ranking.addElement(new RankEntry((byte)first, (byte)second, value));
               }

               if(rank > 1) {
                  ResultScreen.instance.showRanking(ranking, reward, rank);
                  return;
               }

               GameCanvas.clean();
               ResultScreen.instance.showResult(results, reward);
               synchronized(lock) {
                  lock.wait();
                  return;
               }
            }
            case 115: {
               short clanId = packet.getInput().readShort();
               short length = packet.getInput().readShort();
               byte[] data = new byte[length];
               packet.getInput().read(data, 0, length);
               Image icon = Image.createImage(data, 0, length);
               ClanInfo clan = new ClanInfo();
               clan.id = clanId;
               clan.icon = icon;
               if(!GameCanvas.clanIcons.hasIcon(clanId)) {
                  GameCanvas.clanIcons.addIcon(clan);
               }

               ClanPanel.setIcon(clanId, icon);
               return;
            }
            case 116: {
               GameCanvas.clean();
               byte page = packet.getInput().readByte();
               Vector clans = new Vector();
               while(packet.getInput().available() > 0) {
                  ClanInfo clan = new ClanInfo();
                  clan.id = packet.getInput().readShort();
                  clan.name = packet.getInput().readUTF();
                  clan.level = (byte)packet.getInput().readUnsignedByte();
                  clan.memberCount = (byte)packet.getInput().readUnsignedByte();
                  clan.masterName = packet.getInput().readUTF();
                  clan.money = packet.getInput().readInt();
                  clan.gold = packet.getInput().readInt();
                  clan.cup = packet.getInput().readInt();
                  new StringBuffer("[ca] money2= ").append(clan.gold).append(" cup= ");
                  clan.rank = packet.getInput().readByte();
                  clan.status = packet.getInput().readByte();
                  clan.description = packet.getInput().readUTF();
                  clans.addElement(clan);
               }

               ClanScreen.listInstance.open(GameCanvas.cScreen);
               ClanScreen.listInstance.setClans(page, clans);
               return;
            }
            case 117: {
               GameCanvas.clean();
               ClanInfo clan = new ClanInfo();
               clan.id = packet.getInput().readShort();
               clan.name = packet.getInput().readUTF();
               clan.level = (byte)packet.getInput().readUnsignedByte();
               clan.memberCount = (byte)packet.getInput().readUnsignedByte();
               clan.masterName = packet.getInput().readUTF();
               clan.money = packet.getInput().readInt();
               clan.gold = packet.getInput().readInt();
               clan.cup = packet.getInput().readInt();
               clan.exp = packet.getInput().readInt();
               clan.nextExp = packet.getInput().readInt();
               clan.rank = packet.getInput().readByte();
               clan.status = packet.getInput().readByte();
               clan.description = packet.getInput().readUTF();
               clan.notice = packet.getInput().readUTF();
               byte memberCount = packet.getInput().readByte();
               clan.memberNames = new String[memberCount];
               clan.memberScores = new int[memberCount];
               for(int i = 0; i < memberCount; i++) {
                  clan.memberNames[i] = packet.getInput().readUTF();
                  clan.memberScores[i] = packet.getInput().readInt();
               }

               ClanScreen screen = ClanScreen.detailInstance;
               screen.clan = clan;
               screen.open(GameCanvas.cScreen);
               return;
            }
            case 118: {
               byte page = packet.getInput().readByte();
               Vector players = new Vector();
               packet.getInput().readUTF();
               while(packet.getInput().available() > 0) {
                  PlayerInfo player = new PlayerInfo();
                  player.id = packet.getInput().readInt();
                  player.name = packet.getInput().readUTF();
                  player.money = packet.getInput().readInt();
                  player.characterIndex = packet.getInput().readByte();
                  player.ready = packet.getInput().readByte() != 0;
                  player.experience = packet.getInput().readLong();
                  player.level = packet.getInput().readByte();
                  player.rank = packet.getInput().readUnsignedByte();
                  player.cups = packet.getInput().readInt();
                  player.updateLevel();
                  short[] values = new short[5];
                  for(int i = 0; i < 5; i++) {
                     short value = values[i] = packet.getInput().readShort();
                     player.equipment[player.characterIndex][i] = value;
                     player.updateEquipment();
                  }

                  player.title = packet.getInput().readUTF();
                  player.subtitle = packet.getInput().readUTF();
                  players.addElement(player);
               }

               this.handler.showPlayerList(page, players);
               return;
            }
            case 119: {
               packet.getInput().readByte();
               byte playerIndex = packet.getInput().readByte();
               byte rewardType = packet.getInput().readByte();
               String playerName = PlayerManager.players[playerIndex].name;
               if(rewardType == 0) {
                  int amount = packet.getInput().readUnsignedShort();
                  String text = playerName + ": +" + amount + Strings.coinUnit();
                  BattleScreen.instance.rewardMessages.addElement(new RewardMessage(text, null));
               }

               if(rewardType == 1) {
                  byte itemIndex = packet.getInput().readByte();
                  byte count = packet.getInput().readByte();
                  String text = playerName + " : +" + count + "x " + SpecialItem.names[itemIndex];
                  BattleScreen.instance.rewardMessages.addElement(new RewardMessage(text, null));
               }

               if(rewardType == 2) {
                  Item item = ItemFactory.getItem(packet.getInput().readByte(), packet.getInput().readByte(), packet.getInput().readShort());
                  String text = playerName + " : +" + packet.getInput().readUTF();
                  BattleScreen.instance.rewardMessages.addElement(new RewardMessage(text, item));
               }

               if(rewardType == 3) {
                  byte experience = packet.getInput().readByte();
                  String text = playerName + " : +" + experience + "xp";
                  BattleScreen.instance.rewardMessages.addElement(new RewardMessage(text, null));
               }

               if(rewardType == 4) {
                  String text = packet.getInput().readUTF();
                  BattleScreen.instance.rewardMessages.addElement(new RewardMessage("+ " + text, null));
                  return;
               }
               return;
            }
            case 120: {
               byte index = packet.getInput().readByte();
               int length = packet.getInput().readInt();
               if(length < 0 || length > packet.getInput().available()) {
                  return;
               }

               byte[] data = new byte[length];
               packet.getInput().read(data, 0, length);
               GameCanvas.SaveRms("bigImage" + (int)index, data);
               ItemFactory.bigImages[index] = Image.createImage(data, 0, length);
               LoadingScreen.progressTo = index + 90;
               if(index == 9) {
                  LoadingScreen.downloading = false;
                  Sender.getInstance().requestData((byte)6, (byte)0);
                  GameCanvas.clean();
                  this.handler.onDataLoaded();
                  return;
               }
               return;
            }
            case 121: {
               boolean success = packet.getInput().readBoolean();
               String title = packet.getInput().readUTF();
               String message = packet.getInput().readUTF();
               this.handler.showAccountResult(title, success, message);
               return;
            }
            case 122: {
               Vector announcements = new Vector();
               byte mode = packet.getInput().readByte();
               if(mode == 0) {
                  while(packet.getInput().available() > 0) {
                     Announcement announcement = new Announcement();
                     announcement.id = packet.getInput().readUTF();
                     announcement.content = packet.getInput().readUTF();
                     announcement.url = packet.getInput().readUTF();
                     announcements.addElement(announcement);
                     new StringBuffer("[ca] id= ").append(announcement.id).append(" content=").append(announcement.content).append(" url: ");
                  }

                  this.handler.showAnnouncements(announcements);
               }

               if(mode == 2) {
                  String title = packet.getInput().readUTF();
                  String url = packet.getInput().readUTF();
                  this.handler.openAnnouncement(title, url);
                  return;
               }
               return;
            }
            case 123: {
               Invitation invitation = new Invitation();
               invitation.title = packet.getInput().readUTF() + " " + Strings.inviteSuffix();
               invitation.message = packet.getInput().readUTF();
               this.handler.showInvitation(invitation);
               return;
            }
            case 124: {
               byte index = packet.getInput().readByte();
               byte target = packet.getInput().readByte();
               PlayerManager.players[index].teleportTo(target);
               Player[] players = PlayerManager.players;
               Player player = players[index];
               player.slide(players[target].x, player.x);
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 125:
               if(packet.getInput().readByte() == 0) {
                  byte count = packet.getInput().readByte();
                  for(int i = 0; i < count; i++) {
                     long id = packet.getInput().readLong();
                     int quantity = packet.getInput().readInt();
                     String name = packet.getInput().readUTF();
                     String description = packet.getInput().readUTF();
                     new StringBuffer("[ca] id= ").append(id).append("numb= ").append(quantity).append("nName= ").append(name).append(" mDetail= ");
                     Item item = new Item();
                     item.id = id;
                     item.name = name;
                     item.description = description;
                     item.special = true;
                     item.iconId = id;
                     item.quantity = quantity;
                     if(item.image == null) {
                        if(ImageCache.contains(id)) {
                           item.image = ImageCache.get(id);
                        } else {
                           Sender.getInstance().requestImage((byte)0, id, (byte)-1);
                        }
                     }

                     InventoryScreen.addMaterial(item);
                  }
               }
               return;
            case 126: {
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
                  ImageCache.add(new CachedImage(id, image));
                  InventoryScreen.instance.setImage(id, image);
               }

               if(kind == 1) {
                  ImageCache.add(new CachedImage(id, image));
                  MarketScreen market = MarketScreen.instance;
                  if(market != null) {
                     market.setImage(id, image);
                  }

                  AuctionScreen auction = AuctionScreen.instance;
                  if(auction != null) {
                     auction.setImage(id, image);
                  }
               }

               if(kind == 2) {
                  BattleScreen.mapLoader.setImage(id, image);
               }

               if(kind == 3) {
                  byte slot = packet.getInput().readByte();
                  SlotScreen.instance.getSlot(slot).icon = image;
               }

               if(kind == 4) {
                  byte recipeIndex = packet.getInput().readByte();
                  Recipe recipe = CraftScreen.instance.getRecipe(recipeIndex);
                  for(int i = 0; i < recipe.materialImages.length; i++) {
                     if(recipe.materialIds[i] == id) {
                        recipe.materialImages[i] = image;
                     }
                  }
                  return;
               }
               return;
            }
            case 127:
               ExtraHandler.handle(packet.getInput());
               return;
            case 8: {
               Vector players = new Vector();
               int roomId = packet.getInput().readInt();
               int roomValue = packet.getInput().readInt();
               packet.getInput().readByte();
               packet.getInput().readByte();
               boolean bauCua = false;
               while(packet.getInput().available() > 0) {
                  PlayerInfo player = new PlayerInfo();
                  if((player.id = packet.getInput().readInt()) == -1) {
                     player.name = "";
                  } else {
                     player.clanId = packet.getInput().readShort();
                     player.name = packet.getInput().readUTF();
                     player.money = packet.getInput().readLong();
                     new StringBuffer("[ca] IDDB join = ").append(player.id).append(" name join= ");
                     player.experience = packet.getInput().readLong();
                     player.updateLevel();
                     player.characterIndex = packet.getInput().readByte();
                     for(int i = 0; i < 5; i++) {
                        player.equipment[player.characterIndex][i] = packet.getInput().readShort();
                        player.updateEquipment();
                     }

                     player.ready = packet.getInput().readBoolean();
                     bauCua = packet.getInput().readBoolean();
                  }

                  players.addElement(player);
                  players.size();
               }

               GameCanvas.clean();
               BattleScreen.practiceMode = false;
               int[] savedItems = null;
               RoomScreen room = RoomScreen.instance;
               if(room != null) {
                  savedItems = room.items;
               }

               if(bauCua) {
                  BauCuaScreen screen = new BauCuaScreen();
                  RoomScreen.instance = screen;
                  BauCuaScreen.instance = screen;
                  GameCanvas.bauCuaScreen = screen;
                  RoomScreen.instance.setup(roomId, roomValue, players);
                  BauCuaScreen.instance.prepare();
               } else {
                  (RoomScreen.instance = new RoomScreen()).setup(roomId, roomValue, players);
               }

               if(savedItems != null) {
                  int[] items = RoomScreen.instance.items;
                  System.arraycopy(savedItems, 0, items, 0, items.length);
               }

               RoomScreen.instance.show();
               RoomScreen.instance.updateSlots();
               return;
            }
            case 9: {
               int senderId = packet.getInput().readInt();
               String message = packet.getInput().readUTF();
               this.handler.showChat(message, senderId);
               return;
            }
            case 10:
               this.handler.showAlert(packet.getInput().readUTF());
               return;
            case 11: {
               packet.getInput().readShort();
               int senderId = packet.getInput().readInt();
               String message = packet.getInput().readUTF();
               this.handler.showPrivateMessage(senderId, message);
               return;
            }
            case 12: {
               PlayerInfo player = new PlayerInfo();
               byte slot = packet.getInput().readByte();
               player.id = packet.getInput().readInt();
               player.clanId = packet.getInput().readShort();
               player.name = packet.getInput().readUTF();
               player.experience = packet.getInput().readLong();
               player.updateLevel();
               player.characterIndex = packet.getInput().readByte();
               for(int i = 0; i < 5; i++) {
                  player.equipment[player.characterIndex][i] = packet.getInput().readShort();
                  player.updateEquipment();
               }

               player.ready = false;
               RoomScreen.instance.setPlayer(slot, player);
               new StringBuffer("[ca] ").append(player.name);
               Sender.getInstance().requestClanIcon(player.clanId);
               return;
            }
            case 50: {
               byte result = packet.getInput().readByte();
               packet.getInput().readByte();
               int value = packet.getInput().readInt();
               BattleScreen.instance.finish(result, value);
               RoomScreen.instance.resetReady();
               RoomScreen.instance.state = 5;
               return;
            }
            case 51: {
               byte index = packet.getInput().readByte();
               long health = packet.getInput().readLong();
               byte effect = packet.getInput().readByte();
               if(RoomScreen.gameMode != 7) {
                  Player player = PlayerManager.players[index];
                  if(player != null) {
                     player.updateHealth(health, effect);
                     return;
                  }
                  return;
               }

               if(PlayerManager.findPlayer(index) != null) {
                  PlayerManager.findPlayer(index).updateHealth(health, effect);
                  return;
               }
               return;
            }
            case 52: {
               int playerId = packet.getInput().readInt();
               int value = packet.getInput().readInt();
               long money = packet.getInput().readLong();
               PlayerInfo myInfo = TerrainMidlet.myInfo;
               if(playerId == myInfo.id) {
                  myInfo.money = money;
               }

               Screen current = GameCanvas.cScreen;
               BattleScreen battle = BattleScreen.instance;
               if(current == battle) {
                  battle.updateMoney(value, playerId);
               }
               return;
            }
            case 53:
               PlayerManager.setPosition(packet.getInput().readByte(), packet.getInput().readShort(), packet.getInput().readShort());
               return;
            case 74:
               CharacterScreen.owned[packet.getInput().readByte() + CharacterScreen.pageOffset] = 1;
               CharacterScreen.instance.refresh();
               GameCanvas.clean();
               return;
            case 75: {
               byte mapId = packet.getInput().readByte();
               GameCanvas.cScreen = RoomScreen.instance;
               RoomScreen.instance.resetReady();
               RoomScreen.mapId = mapId;
               if(mapId != 27 && mapId != 100) {
                  GameCanvas.showWaiting(Strings.waitText());
                  MapObjects.objects.removeAllElements();
                  BattleScreen.mapLoader.load(mapId);
               }

               if(BattleScreen.pendingMessage != "") {
                  Sender.getInstance().sendAction((byte)-3);
                  return;
               }
               return;
            }
            case 76: {
               RoomScreen.mapType = packet.getInput().readByte();
               byte roomIndex = packet.getInput().readByte();
               String title = packet.getInput().readUTF();
               RoomScreen.gameMode = packet.getInput().readByte();
               RoomListScreen.setTitle(roomIndex, title);
               return;
            }
            case 86: {
               String sender = packet.getInput().readUTF();
               String message = packet.getInput().readUTF();
               byte kind = packet.getInput().readByte();
               this.handler.showMail(sender, message, kind);
               return;
            }
            case 87: {
               String name = packet.getInput().readUTF();
               TerrainMidlet.myInfo.name = name;
               return;
            }
            case 88: {
               byte count = packet.getInput().readByte();
               LobbyScreen.areaNames = new String[count];
               for(int i = 0; i < count; i++) {
                  String name = packet.getInput().readUTF();
                  packet.getInput().readUTF();
                  LobbyScreen.areaNames[i] = name;
               }
               return;
            }
            case 89: {
               byte bossType = -1;
               byte count = packet.getInput().readByte();
               short[] xs = new short[count];
               short[] ys = new short[count];
               for(int i = 0; i < count; i++) {
                  PlayerInfo boss = new PlayerInfo();
                  boss.id = packet.getInput().readInt();
                  boss.name = packet.getInput().readUTF();
                  boss.health = packet.getInput().readLong();
                  bossType = packet.getInput().readByte();
                  boss.characterIndex = bossType;
                  boss.isBoss = true;
                  xs[i] = packet.getInput().readShort();
                  ys[i] = packet.getInput().readShort();
                  new StringBuffer("[ca] send Boss index= ").append(boss.bossIndex).append(" nvUser: ");
                  RoomScreen.instance.bosses.addElement(boss);
               }

               BattleScreen.bossLayer.setPositions(xs, ys);
               if(bossType != 23 && bossType != 24) {
                  return;
               }

               synchronized(lock) {
                  lock.wait();
                  return;
               }
            }
            case 90: {
               byte step = packet.getInput().readByte();
               if(step == 1) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.iconVersion) {
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     RoomScreen.loadIcons(data);
                     GameCanvas.saveVersion("iconversion2", version);
                     GameCanvas.SaveRms("icondata2", data);
                  }

                  LoadingScreen.progressFrom = 45;
                  LoadingScreen.progressTo = 60;
                  Sender.getInstance().requestData((byte)3, GameCanvas.playerVersion);
                  return;
               }

               if(step == 2) {
                  LoadingScreen.downloading = true;
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.valuesVersion) {
                     GameCanvas.showWaiting(Strings.updatingText());
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     GameCanvas.applyData(data, (byte)0);
                     GameCanvas.SaveRms("valuesdata2", data);
                     GameCanvas.saveVersion("valuesversion2", version);
                  } else {
                     GameCanvas.showWaiting(Strings.waitText());
                     LoadingScreen.downloading = false;
                  }

                  LoadingScreen.progressFrom = 15;
                  LoadingScreen.progressTo = 30;
                  Sender.getInstance().requestData((byte)1, (byte)0);
                  return;
               }

               if(step == 3) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.playerVersion) {
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     Player.loadData(data);
                     GameCanvas.saveVersion("playerVersion2", version);
                     GameCanvas.SaveRms("playerdata2", data);
                  }

                  LoadingScreen.progressFrom = 60;
                  LoadingScreen.progressTo = 75;
                  Sender.getInstance().requestData((byte)4, GameCanvas.equipVersion);
                  return;
               }

               if(step == 4) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.equipVersion) {
                     int length = packet.getInput().readInt();
                     if(length < 0 || length > packet.getInput().available()) {
                        return;
                     }

                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     GameCanvas.applyData(data, (byte)1);
                     GameCanvas.saveVersion("equipVersion2", version);
                     GameCanvas.SaveRms("equipdata2", data);
                  }

                  LoadingScreen.progressFrom = 75;
                  LoadingScreen.progressTo = 90;
                  Sender.getInstance().requestData((byte)5, GameCanvas.mapVersion);
                  return;
               }

               if(step == 5) {
                  byte version = packet.getInput().readByte();
                  if(version != GameCanvas.mapVersion) {
                     int length = packet.getInput().readUnsignedShort();
                     byte[] data = new byte[length];
                     packet.getInput().read(data, 0, length);
                     GameCanvas.applyData(data, (byte)2);
                     GameCanvas.saveVersion("levelCVersion2", version);
                     GameCanvas.SaveRms("levelCData2", data);
                     for(int i = 0; i < GameCanvas.bigImageCount; i++) {
                        Sender.getInstance().requestBigImage((byte)i);
                     }
                     return;
                  }

                  // use the cached big images, or download them all again if one is missing
                  for(int i = 0; i < GameCanvas.bigImageCount; i++) {
                     byte[] data = GameCanvas.loadRms("bigImage" + i);
                     if(data == null || data.length == 0) {
                        for(int j = 0; j < GameCanvas.bigImageCount; j++) {
                           Sender.getInstance().requestBigImage((byte)j);
                        }
                        return;
                     }

                     ItemFactory.bigImages[i] = Image.createImage(data, 0, data.length);
                  }

                  Sender.getInstance().requestData((byte)6, (byte)0);
                  GameCanvas.clean();
                  this.handler.onDataLoaded();
                  return;
               }
               return;
            }
            case 92: {
               short count = packet.getInput().readShort();
               MapObjects.ids = new short[count];
               for(int i = 0; i < count; i++) {
                  MapObjects.ids[i] = packet.getInput().readShort();
               }
               return;
            }
            case 93: {
               byte index = packet.getInput().readByte();
               PlayerManager.teleport(index, packet.getInput().readShort(), packet.getInput().readShort());
               BattleScreen.turnBar.select(index);
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 94:
               Sender.getInstance().sendItems(RoomScreen.instance.items);
               return;
            case 95: {
               byte index = packet.getInput().readByte();
               byte item = packet.getInput().readByte();
               PlayerManager.players[index].useItem(item);
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 96: {
               byte index = packet.getInput().readByte();
               byte targetIndex = packet.getInput().readByte();
               Player[] players = PlayerManager.players;
               Player target = players[targetIndex];
               target.frozen = true;
               target.frozenShown = true;
               players[index].hitState = 3;
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 97: {
               int experience = packet.getInput().readInt();
               TerrainMidlet.myInfo.points = packet.getInput().readInt();
               TerrainMidlet.myInfo.maxPoints = packet.getInput().readInt();
               byte mode = packet.getInput().readByte();
               if(mode == 0) {
                  TerrainMidlet.myInfo.level = packet.getInput().readByte();
               }

               if(GameCanvas.cScreen == BattleScreen.instance) {
                  Player[] players = PlayerManager.players;
                  byte myIndex = BattleScreen.myIndex;
                  if(players[myIndex] != null) {
                     PlayerManager.players[myIndex].addExperience(experience);
                  }
               }

               if(mode == 1) {
                  long totalExperience = packet.getInput().readLong();
                  byte level = packet.getInput().readByte();
                  long nextLevelExperience = packet.getInput().readLong();
                  TerrainMidlet.myInfo.nextLevelExperience = nextLevelExperience;
                  PlayerInfo myInfo = TerrainMidlet.myInfo;
                  myInfo.experience = totalExperience;
                  myInfo.level = level;
                  return;
               }
               return;
            }
            case -26: {
               String agent = packet.getInput().readUTF();
               Settings.putInt("provider", TerrainMidlet.provider = packet.getInput().readByte());
               Settings.putString("agent", agent);
               return;
            }
            case -25: {
               int requestId = packet.getInput().readInt();
               GameCanvas.sendYesNo(packet.getInput().readUTF(), new AnswerCommand(requestId));
               return;
            }
            case -24: {
               int value = packet.getInput().readInt();
               int cups = packet.getInput().readInt();
               TerrainMidlet.myInfo.cups = cups;
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  Player[] players = PlayerManager.players;
                  byte myIndex = BattleScreen.myIndex;
                  if(players[myIndex] != null) {
                     PlayerManager.players[myIndex].addCups(value);
                     return;
                  }
               }
               return;
            }
            case -23: {
               GameCanvas.clean();
               Vector missions = new Vector();
               while(packet.getInput().available() > 0) {
                  Mission mission = new Mission();
                  mission.id = packet.getInput().readByte();
                  mission.level = packet.getInput().readByte();
                  mission.name = packet.getInput().readUTF();
                  mission.reward = packet.getInput().readUTF();
                  mission.required = packet.getInput().readInt();
                  mission.progress = packet.getInput().readInt();
                  mission.done = packet.getInput().readBoolean();
                  new StringBuffer("[ca] id = ").append(mission.id).append(" level= ").append(mission.level).append(" name= ").append(mission.name).append(" require=").append(mission.required).append(" have= ").append(mission.progress).append(" reward= ");
                  missions.addElement(mission);
               }

               MissionScreen.instance.setMissions(missions);
               MissionScreen.instance.show();
               return;
            }
            case -22:
               ClanScreen.detailInstance.clan.money = packet.getInput().readInt();
               ClanScreen.detailInstance.clan.gold = packet.getInput().readInt();
               return;
            case -19: {
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  byte base = packet.getInput().readByte();
                  String name = packet.getInput().readUTF();
                  byte offset = packet.getInput().readByte();
                  LobbyScreen.instance.setRoomName(base + offset + 1, name);
               }
               return;
            }
            case -18: {
               if(packet.getInput().readByte() == 0) {
                  GameCanvas.showMessage(packet.getInput().readUTF(), new OkCommand());
                  return;
               }

               CraftScreen.instance.recipes.removeAllElements();
               GameCanvas.clean();
               long cost = packet.getInput().readLong();
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  Recipe recipe = new Recipe();
                  long productId = packet.getInput().readLong();
                  String productName = packet.getInput().readUTF();
                  byte requiredLevel = packet.getInput().readByte();
                  byte character = packet.getInput().readByte();
                  byte formula = packet.getInput().readByte();
                  new StringBuffer("[ca] id item create= ").append(productId).append(" type Fomula= ").append(formula).append(" gun= ").append(character).append(" lvRequire: ");
                  (recipe.product = ItemFactory.createItem(character, formula, productId)).name = productName;
                  recipe.requiredLevel = requiredLevel;
                  recipe.cost = cost;
                  byte materialCount = packet.getInput().readByte();
                  recipe.materialImages = new Image[materialCount];
                  recipe.amounts = new String[materialCount];
                  recipe.materialNames = new String[materialCount];
                  recipe.materialIds = new long[materialCount];
                  for(int j = 0; j < materialCount; j++) {
                     long materialId = packet.getInput().readLong();
                     String materialName = packet.getInput().readUTF();
                     recipe.materialNames[j] = materialName;
                     if(ImageCache.contains(materialId)) {
                        recipe.materialImages[j] = ImageCache.get(materialId);
                     } else {
                        Sender.getInstance().requestImage((byte)4, materialId, (byte)i);
                     }

                     recipe.materialIds[j] = materialId;
                     long required = packet.getInput().readLong();
                     long owned = packet.getInput().readLong();
                     recipe.amounts[j] = owned + "/" + required;
                     new StringBuffer("[ca]  Image id= ").append(requiredLevel).append(" name= ").append(materialName).append(" numMaterial= ");
                  }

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

                  recipe.height = lineCount * 18;
                  recipe.available = available;
                  (recipe.requiredItem = ItemFactory.createItem(character, formula, requiredId)).name = fullName;
                  recipe.craftable = craftable;
                  new StringBuffer("[ca] idEquipNeed=").append(requiredId).append(" equipNeedName=");
                  CraftScreen.instance.addRecipe(recipe);
               }

               if(GameCanvas.cScreen == EquipScreen.instance) {
                  CraftScreen.instance.open(EquipScreen.instance);
               }

               if(GameCanvas.cScreen == MarketScreen.instance) {
                  CraftScreen.instance.open(MarketScreen.instance);
                  return;
               }
               return;
            }
            case -17: {
               byte mode = packet.getInput().readByte();
               if(mode == -1) {
                  byte animationType = packet.getInput().readByte();
                  String message = packet.getInput().readUTF();
                  if(GameCanvas.wdith < 200) {
                     GameCanvas.sendDialog(message);
                  }

                  SlotScreen.messageLines = Font.normal.splitLines(message, GameCanvas.wdith - 80);
                  (SlotScreen.effect = new Animation()).setType(animationType);
                  SlotScreen.effect.start();
                  SlotScreen.instance.show();
                  return;
               }

               if(mode == 0) {
                  byte index = packet.getInput().readByte();
                  SlotItem item = new SlotItem();
                  byte slotType = packet.getInput().readByte();
                  long itemId = packet.getInput().readLong();
                  String name = packet.getInput().readUTF();
                  item.index = index;
                  item.type = slotType;
                  item.name = name;
                  item.itemId = itemId;
                  item.visible = true;
                  item.enabled = true;
                  SlotScreen.instance.slots[index] = item;
                  if(item.type == 2) {
                     Sender.getInstance().requestImage((byte)3, item.itemId, index);
                  }
               }

               if(mode == -2) {
                  for(int i = 0; i < 12; i++) {
                     SlotItem item = new SlotItem();
                     byte slotType = packet.getInput().readByte();
                     if(slotType != -1) {
                        long itemId = packet.getInput().readLong();
                        String name = packet.getInput().readUTF();
                        item.index = i;
                        item.type = slotType;
                        item.name = name;
                        item.itemId = itemId;
                        item.enabled = true;
                        item.visible = true;
                        SlotScreen screen = SlotScreen.instance;
                        screen.slots[i] = item;
                        screen.slotTimers[i] = -1;
                        if(slotType == 2) {
                           Sender.getInstance().requestImage((byte)3, item.itemId, (byte)i);
                        }
                     }
                  }

                  SlotScreen screen = SlotScreen.instance;
                  screen.loaded = true;
                  screen.layout();
                  return;
               }
               return;
            }
            case 19: {
               packet.getInput().readShort();
               int playerId = packet.getInput().readInt();
               RoomScreen.instance.setReady(playerId);
               return;
            }
            case 20: {
               RoomScreen.instance.bosses.removeAllElements();
               long[] practiceValues = new long[5];
               if(BattleScreen.practiceMode) {
                  for(int i = 0; i < 5; i++) {
                     practiceValues[i] = packet.getInput().readShort();
                  }
               }

               packet.getInput().readByte();
               byte mapId = packet.getInput().readByte();
               long value = packet.getInput().readShort();
               byte count;
               if(RoomScreen.gameMode == 7) {
                  count = packet.getInput().readByte();
               } else {
                  count = 8;
               }

               long[] xs = new long[count];
               long[] ys = new long[count];
               long[] healths = new long[count];
               for(int i = 0; i < count; i++) {
                  long x = xs[i] = packet.getInput().readShort();
                  if(x != -1) {
                     ys[i] = packet.getInput().readShort();
                     healths[i] = packet.getInput().readLong();
                     System.out.println(new StringBuffer("[ca] HP=").append(healths[i]).append(" X= ").append(xs[i]).append(" Y= ").append(ys[i]));
                  }
               }

               if(BattleScreen.instance == null) {
                  BattleScreen.instance = new BattleScreen();
               }

               if(!BattleScreen.practiceMode) {
                  BattleScreen.instance.start(mapId, xs, ys, healths, value);
                  BattleScreen.instance.open(RoomScreen.instance);
               } else {
                  MenuScreen.startPractice(mapId, xs, ys, healths, practiceValues);
               }

               if(RoomScreen.instance.items[4] >= 0) {
                  ItemStore.get(12).count--;
               }

               if(RoomScreen.instance.items[5] >= 0) {
                  ItemStore.get(13).count--;
               }

               if(RoomScreen.instance.items[6] >= 0) {
                  ItemStore.get(14).count--;
               }

               if(RoomScreen.instance.items[7] >= 0) {
                  ItemStore.get(15).count--;
               }

               GameCanvas.clean();
               GameCanvas.waitState.active = false;
               ShotState.reset();
               GameCanvas.sendDialog(Strings.waitText());
               reloadPending = true;
               return;
            }
            case 21: {
               byte index = packet.getInput().readByte();
               short x = packet.getInput().readShort();
               short y = packet.getInput().readShort();
               Player player = PlayerManager.players[index];
               player.targetX = x;
               player.targetY = y;
               if(player.x == x && player.y == y) {
                  return;
               }

               PlayerManager.moveTo(index, x, y);
               if(index != BattleScreen.myIndex && !PlayerManager.players[index].moving) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 24: {
               byte nextIndex = packet.getInput().readByte();
               Player.shooting = false;
               PlayerManager.nextTurn(nextIndex);
               BattleScreen.windIndicator.timer = 0;
               if(reloadPending) {
                  reloadPending = false;
                  GameCanvas.clean();
                  return;
               }
               return;
            }
            case 25:
               BattleScreen.setPlayerState(packet.getInput().readByte(), packet.getInput().readByte());
               return;
            case 26: {
               byte index = packet.getInput().readByte();
               byte effect = packet.getInput().readByte();
               PlayerManager.players[index].setEffect(effect, true, 0);
               return;
            }
            case 27: {
               byte count = packet.getInput().readByte();
               for(int i = 0; i < count; i++) {
                  byte kind = packet.getInput().readByte();
                  if(kind == 0) {
                     int dbKey = packet.getInput().readInt();
                     long quantity = packet.getInput().readLong();
                     InventoryScreen.instance.setQuantity(dbKey, quantity);
                     EquipScreen.instance.setQuantity(dbKey, quantity);
                  } else if(kind != 2) {
                     if(kind == 1) {
                        long id = packet.getInput().readLong();
                        String name = packet.getInput().readUTF();
                        String description = packet.getInput().readUTF();
                        Item item = new Item();
                        item.id = id;
                        item.name = name;
                        item.description = description;
                        item.special = true;
                        InventoryScreen.addSpecialItem(item, false);
                     } else if(kind == 3) {
                        long id = packet.getInput().readLong();
                        long quantity = packet.getInput().readLong();
                        String name = packet.getInput().readUTF();
                        String description = packet.getInput().readUTF();
                        Item item = new Item();
                        item.id = id;
                        item.quantity = quantity;
                        item.name = name;
                        item.description = description;
                        item.special = true;
                        InventoryScreen.addSpecialItem(item, true);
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
                     Item item;
                     if(GameCanvas.cScreen == EquipScreen.instance) {
                        item = EquipScreen.instance.findItem(dbKey);
                     } else {
                        item = null;
                     }

                     if(GameCanvas.cScreen == InventoryScreen.instance) {
                        item = InventoryScreen.instance.findItem(dbKey);
                     }

                     item.setSlots(slots);
                     item.status = status;
                     item.option = option;
                     item.level = level;
                     if(GameCanvas.cScreen == EquipScreen.instance) {
                        EquipScreen.instance.refresh();
                     }

                     if(GameCanvas.cScreen == InventoryScreen.instance) {
                        InventoryScreen.instance.refresh();
                     }

                     PlayerInfo myInfo = TerrainMidlet.myInfo;
                     Item equipped = myInfo.equipped.items[item.slot];
                     if(equipped != null && equipped.dbKey == item.dbKey) {
                        equipped.copyFrom(item);
                        myInfo.refreshEquipment();
                     }

                     InventoryScreen.instance.updateStats();
                  }
               }

               EquipScreen.instance.refreshList();
               return;
            }
            case 32:
            case 33:
               this.handler.onJoinResult(packet.getInput().readByte());
               return;
            case 34: {
               String message;
               if(packet.getInput().readInt() != -1) {
                  String clanName = packet.getInput().readUTF();
                  long money = packet.getInput().readLong();
                  long level = packet.getInput().readLong();
                  byte levelPercent = packet.getInput().readByte();
                  long gold = packet.getInput().readLong();
                  int memberCount = packet.getInput().readInt();
                  int maxMembers = packet.getInput().readInt();
                  int rank = packet.getInput().readInt();
                  ClanDetailScreen detail = ClanDetailScreen.instance;
                  detail.level = level;
                  detail.levelPercent = levelPercent;
                  detail.money = money;
                  detail.gold = gold;
                  detail.memberCount = memberCount;
                  detail.maxMembers = maxMembers;
                  detail.rank = rank;
                  detail.notice = packet.getInput().readUTF();
                  if(GameCanvas.clanIcons.hasIcon(TerrainMidlet.myInfo.clanId)) {
                     ClanDetailScreen.instance.icon = GameCanvas.clanIcons.getIcon(TerrainMidlet.myInfo.clanId);
                  } else {
                     Sender.getInstance().requestClanIcon(TerrainMidlet.myInfo.clanId);
                  }

                  message = Strings.clanText() + ": " + clanName + ". " + Strings.fundText() + ": " + money + Strings.coinUnit() + "-" + gold + Strings.gemUnit() + ". Level:" + level + "+" + levelPercent + "%";
                  if(GameCanvas.cScreen != RoomScreen.instance) {
                     GameCanvas.clean();
                     ClanDetailScreen.instance.show();
                     return;
                  }
               } else {
                  message = Strings.noClanText();
               }

               GameCanvas.sendDialog(message);
               return;
            }
            case 45:
               this.handler.showInfo(packet.getInput().readUTF());
               return;
            case 46:
               if(Player.chatEnabled) {
                  this.handler.showBattleChat(packet.getInput().readUTF());
                  return;
               }
               return;
            case 47:
               packet.getInput().readUTF();
               return;
            case 48:
               this.handler.showMessage(packet.getInput().readUTF(), packet.getInput().readUTF());
               return;
            case 3: {
               Sender.getInstance().resetSession();
               Sender.getInstance().joinRoom((byte)-1, -1);
               System.currentTimeMillis();
               Sender.getInstance().sendClientInfo();
               PlayerInfo myInfo = new PlayerInfo();
               TerrainMidlet.myInfo = myInfo;
               myInfo.id = packet.getInput().readInt();
               myInfo.money = packet.getInput().readLong();
               myInfo.gold = packet.getInput().readLong();
               myInfo.characterIndex = packet.getInput().readByte();
               myInfo.clanId = packet.getInput().readShort();
               packet.getInput().readByte();
               for(int i = 0; i < 10; i++) {
                  TerrainMidlet.isVip[i] = packet.getInput().readBoolean();
                  if(!TerrainMidlet.isVip[i]) {
                     for(int j = 0; j < 5; j++) {
                        myInfo.equipment[i][j] = packet.getInput().readShort();
                     }
                  } else {
                     for(int j = 0; j < 5; j++) {
                        myInfo.vipEquipment[i][j] = packet.getInput().readShort();
                     }

                     for(int j = 0; j < 5; j++) {
                        myInfo.equipment[i][j] = packet.getInput().readShort();
                     }
                  }
               }

               Vector items = new Vector();
               for(int i = 0; i < 36; i++) {
                  int count = packet.getInput().readInt();
                  int priceMoney = packet.getInput().readInt();
                  int priceGold = packet.getInput().readInt();
                  new StringBuffer("[ca] numI= ").append(count).append("size= 36 xu= ").append(priceMoney).append("luong = ");
                  items.addElement(new SpecialItem((byte)i, count, priceMoney, priceGold));
               }

               ItemStore.setItems(items);
               for(int i = 0; i < 10; i++) {
                  if(i < 3) {
                     CharacterScreen.owned[i] = 1;
                     CharacterScreen.prices[i] = 0;
                     CharacterScreen.goldPrices[i] = 0;
                  } else {
                     CharacterScreen.owned[i] = packet.getInput().readByte();
                     CharacterScreen.prices[i] = packet.getInput().readShort() * 1000;
                     CharacterScreen.goldPrices[i] = packet.getInput().readShort();
                  }
               }

               MenuScreen.infoTitle = packet.getInput().readUTF();
               MenuScreen.infoText = packet.getInput().readUTF();
               MenuScreen.infoLink = packet.getInput().readUTF();
               MenuScreen.setMode(0);
               if(!LoadingScreen.resourcesPending) {
                  GameCanvas.openMainMenu();
                  return;
               }

               Sender.getInstance().requestData((byte)5, (byte)0);
               return;
            }
            case 4:
               this.handler.onLoginFailed(packet.getInput().readUTF());
               return;
            case 5: {
               Invitation invitation = new Invitation();
               invitation.id = packet.getInput().readInt();
               invitation.title = packet.getInput().readUTF();
               invitation.message = packet.getInput().readUTF();
               this.handler.showInvitation(invitation);
               return;
            }
            case 6: {
               Vector entries = new Vector();
               while(packet.getInput().available() > 0) {
                  LobbyEntry entry = new LobbyEntry();
                  entry.id = packet.getInput().readByte();
                  entry.playerCount = packet.getInput().readByte();
                  packet.getInput().readByte();
                  entry.status = packet.getInput().readByte();
                  entries.addElement(entry);
               }

               GameCanvas.clean();
               if(LobbyScreen.instance == null) {
                  LobbyScreen.instance = new LobbyScreen();
               }

               LobbyScreen.instance.setEntries(entries);
               LobbyScreen.instance.show();
               if(BattleScreen.instance != null) {
                  BattleScreen.reset();
               }

               Sender.getInstance().requestRoomList();
               return;
            }
            case 7: {
               if(GameCanvas.cScreen == RoomScreen.instance) {
                  return;
               }

               Vector rooms = new Vector();
               byte page = packet.getInput().readByte();
               while(packet.getInput().available() > 0) {
                  RoomInfo room = new RoomInfo();
                  room.id = packet.getInput().readByte();
                  room.playerCount = packet.getInput().readByte();
                  room.maxPlayers = packet.getInput().readByte();
                  room.hasPassword = packet.getInput().readBoolean();
                  room.bet = packet.getInput().readInt();
                  packet.getInput().readBoolean();
                  room.name = packet.getInput().readUTF();
                  room.mode = packet.getInput().readByte();
                  rooms.addElement(room);
               }

               GameCanvas.clean();
               if(RoomListScreen.instance == null) {
                  RoomListScreen.instance = new RoomListScreen();
               }

               RoomListScreen.instance.page = page;
               RoomListScreen.setRooms(rooms);
               RoomListScreen.instance.show();
               if(BattleScreen.instance != null) {
                  BattleScreen.reset();
               }

               rooms.size();
               return;
            }
            case -7: {
               PlayerInfo myInfo = TerrainMidlet.myInfo;
               for(int i = 0; i < 5; i++) {
                  int dbKey = packet.getInput().readInt();
                  Item equipped = myInfo.equipped.items[i];
                  if(equipped != null) {
                     equipped.dbKey = dbKey;
                  }

                  System.out.println("[ca] dbkey = " + dbKey);
               }
               return;
            }
            case -6: {
               byte mapId = packet.getInput().readByte();
               GameCanvas.showWaiting(Strings.waitText());
               MapObjects.objects.removeAllElements();
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  GameCanvas.cScreen = RoomScreen.instance;
               }

               BattleScreen.mapLoader.load(mapId);
               System.gc();
               return;
            }
            case -3: {
               byte mode = packet.getInput().readByte();
               if(mode == 3) {
                  if(AuctionScreen.instance == null) {
                     AuctionScreen.instance = new AuctionScreen();
                  }

                  AuctionScreen.instance.balance = packet.getInput().readInt();
                  Vector items = new Vector();
                  while(packet.getInput().available() > 0) {
                     long id = packet.getInput().readLong();
                     String name = packet.getInput().readUTF();
                     String description = packet.getInput().readUTF();
                     int cost = packet.getInput().readInt();
                     int iconId = packet.getInput().readInt();
                     byte level = packet.getInput().readByte();
                     byte state = packet.getInput().readByte();
                     Item item = new Item();
                     item.id = id;
                     item.name = name;
                     item.description = description;
                     item.cost = cost;
                     item.level = level;
                     item.special = true;
                     if(iconId > 0) {
                        item.special = false;
                        item.iconId = iconId;
                     } else if(ImageCache.contains(id)) {
                        item.image = ImageCache.get(id);
                     } else {
                        Sender.getInstance().requestImage((byte)1, id, (byte)-1);
                     }

                     if(state == 0) {
                        item.disabled = true;
                     }

                     items.addElement(item);
                  }

                  GameCanvas.clean();
                  AuctionScreen.instance.setItems(items);
                  AuctionScreen.instance.open(MenuScreen.instance);
                  return;
               }

               if(mode == 4) {
                  AuctionScreen.instance.balance = packet.getInput().readInt();
                  return;
               }

               Vector items = new Vector();
               while(packet.getInput().available() > 0) {
                  long id = packet.getInput().readLong();
                  String name = packet.getInput().readUTF();
                  String description = packet.getInput().readUTF();
                  int priceMoney = packet.getInput().readInt();
                  int priceGold = packet.getInput().readInt();
                  byte level = packet.getInput().readByte();
                  byte state = packet.getInput().readByte();
                  Item item = new Item();
                  item.id = id;
                  item.name = name;
                  item.description = description;
                  item.priceMoney = priceMoney;
                  item.priceGold = priceGold;
                  item.level = level;
                  item.special = true;
                  if(ImageCache.contains(id)) {
                     item.image = ImageCache.get(id);
                  } else {
                     Sender.getInstance().requestImage((byte)1, id, (byte)-1);
                  }

                  if(state == 0) {
                     item.disabled = true;
                  }

                  items.addElement(item);
               }

               GameCanvas.clean();
               if(MarketScreen.instance == null) {
                  MarketScreen.instance = new MarketScreen();
               }

               MarketScreen.instance.setItems(items);
               MarketScreen.instance.open(MenuScreen.instance);
               return;
            }
            case -2: {
               byte mode = packet.getInput().readByte();
               PlayerInfo myInfo = TerrainMidlet.myInfo;
               if(mode == 0) {
                  TerrainMidlet.isVip[myInfo.characterIndex] = false;
               } else {
                  for(int i = 0; i < 5; i++) {
                     short value = packet.getInput().readShort();
                     myInfo.vipEquipment[myInfo.characterIndex][i] = value;
                  }

                  myInfo.updateVipEquipment();
                  TerrainMidlet.isVip[myInfo.characterIndex] = true;
               }

               InventoryScreen.instance.updateStats();
               return;
            }
            case 16: {
               int friendId = packet.getInput().readInt();
               boolean online = packet.getInput().readBoolean();
               this.handler.onFriendStatus(friendId, online);
               return;
            }
            case 17:
               if(packet.getInput().readByte() == 0) {
                  EquipScreen.instance.showNotice(packet.getInput().readUTF());
                  return;
               }
               return;
            case 63: {
               String question = packet.getInput().readUTF();
               String first = packet.getInput().readUTF();
               String second = packet.getInput().readUTF();
               GameCanvas.sendYesNo(question, new ConfirmCommand(first, second));
               return;
            }
            case 64: {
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

               PlayerManager.turnTime = packet.getInput().readByte();
               byte mapCount = packet.getInput().readByte();
               RoomScreen.mapIds = new byte[mapCount];
               for(int i = 0; i < mapCount; i++) {
                  RoomScreen.mapIds[i] = packet.getInput().readByte();
               }

               RoomScreen.mapLevels = new byte[mapCount];
               for(int i = 0; i < mapCount; i++) {
                  RoomScreen.mapLevels[i] = packet.getInput().readByte();
               }

               PlayerManager.windLimit = packet.getInput().readByte();
               BulletConfig.types = bulletTypes;
               Player.damageTable = damageTable;
               CharacterScreen.characterLevels = characterLevels;
               CharacterScreen.characterTypes = characterTypes;
               CharacterScreen.instance = new CharacterScreen();
               LobbyScreen.instance = new LobbyScreen();
               return;
            }
            case 71:
               this.handler.onRequest(packet.getInput().readInt(), packet.getInput().readByte());
               return;
            case 72: {
               byte count = packet.getInput().readByte();
               byte[] ids = new byte[count];
               int[] counts = new int[count];
               for(int i = 0; i < count; i++) {
                  ids[i] = packet.getInput().readByte();
                  counts[i] = packet.getInput().readInt();
               }

               ItemStore.updateItems(count, ids, counts, packet.getInput().readLong(), packet.getInput().readLong());
               return;
            }
            case 83:
               MenuScreen.instance.show();
               BattleScreen.reset();
               synchronized(lock) {
                  lock.notify();
                  return;
               }
            case 22:
            case 84: {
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
                           if(j == length - 1 && bulletType == 49) {
                              pointsX[j] = packet.getInput().readShort();
                              pointsY[j] = packet.getInput().readShort();
                              BulletConfig.addX = packet.getInput().readByte();
                              BulletConfig.addY = packet.getInput().readByte();
                              new StringBuffer("MGT addX: ").append(BulletConfig.addX).append(" addY: ");
                              if(BulletConfig.addX != 0) {
                                 while(Math.abs(BulletConfig.addX) < 15) {
                                    BulletConfig.addX += BulletConfig.addX;
                                    BulletConfig.addY += BulletConfig.addY;
                                 }
                              }

                              new StringBuffer("MGT addX2: ").append(BulletConfig.addX).append(" addY2: ");
                              break;
                           }

                           deltaX[j] = (short)packet.getInput().readByte();
                           deltaY[j] = (short)packet.getInput().readByte();
                           pointsX[j] = (short)(pointsX[j - 1] + deltaX[j]);
                           pointsY[j] = (short)(pointsY[j - 1] + deltaY[j]);
                        }

                        if(bulletType == 17) {
                           new StringBuffer("[ca] xPaint= ").append(pointsX[j]).append("yPaint= ");
                        }
                     }
                  }

                  if(mode == 1) {
                     for(int j = 0; j < length; j++) {
                        pointsX[j] = packet.getInput().readShort();
                        pointsY[j] = packet.getInput().readShort();
                     }
                  }

                  pathsX[i] = pointsX;
                  pathsY[i] = pointsY;
                  if(bulletType == 48) {
                     byte hitCount = packet.getInput().readByte();
                     short[] hitX = new short[hitCount];
                     short[] hitY = new short[hitCount];
                     for(int j = 0; j < hitCount; j++) {
                        hitX[j] = packet.getInput().readShort();
                        hitY[j] = packet.getInput().readShort();
                        new StringBuffer("[ca] xHit= ").append(hitX[j]).append(" yHit=");
                     }

                     hitsX[i] = hitX;
                     hitsY[i] = hitY;
                  }
               }

               byte superType = packet.getInput().readByte();
               short superX;
               short superY;
               if(superType != 1 && superType != 2) {
                  superX = -1;
                  superY = -1;
               } else {
                  short readX = packet.getInput().readShort();
                  short readY = packet.getInput().readShort();
                  new StringBuffer("[ca] xsuper= ").append(readX).append(" ysuper= ");
                  superY = readY;
                  superX = readX;
               }

               PlayerManager.players[playerIndex].shoot(shooter, playerIndex, x, y, bulletType, pathsX, pathsY, force, extra, angle, hitsX, hitsY, superX, superY);
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  synchronized(lock) {
                     lock.wait();
                     return;
                  }
               }
               return;
            }
            case 112:
               ItemStore.get(12).count = packet.getInput().readInt();
               ItemStore.get(13).count = packet.getInput().readInt();
               ItemStore.get(14).count = packet.getInput().readInt();
               ItemStore.get(15).count = packet.getInput().readInt();
               return;
            case 113: {
               byte index = packet.getInput().readByte();
               byte angle = packet.getInput().readByte();
               PlayerManager.players[index].setAngle(angle);
               return;
            }
            case -100: {
               String title = packet.getInput().readUTF();
               String header = packet.getInput().readUTF();
               String body = packet.getInput().readUTF();
               MenuScreen.setMode(1);
               MenuScreen.titles[MenuScreen.titleIndex] = title.toUpperCase();
               if(MessageScreen.instance == null) {
                  MessageScreen.instance = new MessageScreen();
               }

               MessageScreen.header = header;
               MessageScreen.body = body;
               MessageScreen.instance.display();
               return;
            }
            case -98:
               switch(packet.getInput().readByte()) {
               case 0:
                  if(GameCanvas.cScreen == BauCuaScreen.instance) {
                     BauCuaHandler.onState(packet);
                     return;
                  }
                  return;
               case 1:
                  if(GameCanvas.cScreen == BauCuaScreen.instance) {
                     BauCuaHandler.onBet(packet);
                     return;
                  }
                  return;
               case 2:
                  if(GameCanvas.cScreen == BauCuaScreen.instance) {
                     BauCuaHandler.onRoll(packet);
                     return;
                  }
                  return;
               case 3:
                  if(GameCanvas.cScreen == BauCuaScreen.instance) {
                     BauCuaHandler.onJoin(packet);
                     return;
                  }
                  return;
               case 4:
                  if(GameCanvas.cScreen == BauCuaScreen.instance) {
                     BauCuaHandler.onLeave(packet);
                     return;
                  }
                  return;
               case 5:
                  if(GameCanvas.cScreen == BauCuaScreen.instance) {
                     BauCuaHandler.onMessage(packet);
                     return;
                  }
                  return;
               case 6:
                  if(GameCanvas.cScreen == BauCuaScreen.instance) {
                     BauCuaHandler.onEnd(packet);
                     return;
                  }
                  return;
               default:
                  return;
               }
            case -14: {
               byte mode = packet.getInput().readByte();
               if(mode == -1) {
                  byte count = packet.getInput().readByte();
                  MenuScreen.menuTexts[7] = new String[count];
                  for(int i = 0; i < count; i++) {
                     MenuScreen.menuTexts[7][i] = packet.getInput().readUTF();
                  }
                  return;
               }

               byte page = packet.getInput().readByte();
               String title = packet.getInput().readUTF();
               Vector players = new Vector();
               while(packet.getInput().available() > 0) {
                  PlayerInfo player = new PlayerInfo();
                  player.id = packet.getInput().readInt();
                  player.name = packet.getInput().readUTF();
                  player.characterIndex = packet.getInput().readByte();
                  player.clanId = packet.getInput().readShort();
                  player.experience = packet.getInput().readLong();
                  player.level = packet.getInput().readByte();
                  player.updateLevel();
                  player.rank = packet.getInput().readUnsignedByte();
                  for(int i = 0; i < 5; i++) {
                     player.equipment[player.characterIndex][i] = packet.getInput().readShort();
                  }

                  player.note = packet.getInput().readUTF();
                  player.ready = true;
                  player.updateEquipment();
                  players.addElement(player);
               }

               this.handler.showRankings((byte)-mode, page, players, title);
               return;
            }
            case -12: {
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
               for(int i = 0; i < 8; i++) {
                  BattleScreen.mapFlags[i] = packet.getInput().readByte();
               }
               return;
            case 14: {
               int leavingId = packet.getInput().readInt();
               int hostId = packet.getInput().readInt();
               RoomScreen.instance.removePlayer(leavingId);
               RoomScreen.instance.setHost(hostId);
               if(GameCanvas.cScreen == BattleScreen.instance) {
                  for(int i = 0; i < PlayerManager.players.length; i++) {
                     Player player = PlayerManager.players[i];
                     if(player != null && leavingId == player.userId) {
                        if(RoomScreen.gameMode != 7) {
                           PlayerManager.players[i].state = 5;
                           break;
                        }

                        PlayerManager.players[i] = null;
                        break;
                     }
                  }
               }

               if(RoomScreen.gameMode != 7) {
                  TurnBar turnBar = BattleScreen.turnBar;
                  if(turnBar != null) {
                     turnBar.select(PlayerManager.currentTurn);
                  }
               }

               synchronized(lock) {
                  lock.notifyAll();
                  return;
               }
            }
            case 29: {
               Vector players = new Vector();
               while(packet.getInput().available() > 0) {
                  PlayerInfo player = new PlayerInfo();
                  player.id = packet.getInput().readInt();
                  player.name = packet.getInput().readUTF();
                  player.money = packet.getInput().readLong();
                  player.characterIndex = packet.getInput().readByte();
                  player.clanId = packet.getInput().readShort();
                  player.ready = packet.getInput().readByte() != 0;
                  player.experience = packet.getInput().readLong();
                  player.level = packet.getInput().readByte();
                  player.updateLevel();
                  short[] values = new short[5];
                  for(int i = 0; i < 5; i++) {
                     short value = values[i] = packet.getInput().readShort();
                     player.equipment[player.characterIndex][i] = value;
                     new StringBuffer("[ca] id EQuip ").append(i).append("= ");
                     player.updateEquipment();
                  }

                  players.addElement(player);
               }

               this.handler.showRoomPlayers(players);
               return;
            }
            case 36: {
               Vector friends = new Vector();
               while(packet.getInput().available() > 0) {
                  PlayerInfo friend = new PlayerInfo();
                  friend.id = packet.getInput().readInt();
                  friend.name = packet.getInput().readUTF();
                  friends.addElement(friend);
               }

               this.handler.showFriends(friends);
               return;
            }
            case 59:
               BattleScreen.showEmotion(packet.getInput().readByte());
               return;
            case 69: {
               int playerId = packet.getInput().readInt();
               byte characterIndex = packet.getInput().readByte();
               GameCanvas.clean();
               PlayerInfo myInfo = TerrainMidlet.myInfo;
               if(playerId == myInfo.id) {
                  myInfo.characterIndex = characterIndex;
                  CharacterScreen screen = CharacterScreen.instance;
                  screen.selectCharacter(screen.selectedIndex);
               }

               CharacterScreen.instance.update();
               System.out.println("[ca] << change player " + (int)characterIndex);
               return;
            }
            case 78: {
               if(!packet.getInput().readBoolean()) {
                  String question = packet.getInput().readUTF();
                  byte first = packet.getInput().readByte();
                  byte second = packet.getInput().readByte();
                  String data = packet.getInput().readUTF();
                  GameCanvas.showConfirm(question, new InviteCommand(first, second, data), new DeclineCommand());
                  return;
               }

               byte count = packet.getInput().readByte();
               Vector members = new Vector();
               for(int i = 0; i < count; i++) {
                  PlayerInfo member = new PlayerInfo();
                  member.name = packet.getInput().readUTF();
                  member.id = packet.getInput().readInt();
                  member.characterIndex = packet.getInput().readByte();
                  member.money = packet.getInput().readLong();
                  member.experience = packet.getInput().readLong();
                  member.level = packet.getInput().readUnsignedByte();
                  for(int j = 0; j < 5; j++) {
                     member.equipment[member.characterIndex][j] = packet.getInput().readShort();
                  }

                  member.updateLevel();
                  member.updateEquipment();
                  member.ready = true;
                  members.addElement(member);
               }

               GameCanvas.clean();
               ClanPanel.showMembers(members);
               return;
            }
            case 80:
               BattleScreen.setWind(packet.getInput().readByte());
               return;
            case 99: {
               TerrainMidlet.myInfo.experience = packet.getInput().readLong();
               TerrainMidlet.myInfo.level = packet.getInput().readByte();
               TerrainMidlet.myInfo.updateLevel();
               TerrainMidlet.myInfo.nextLevelExperience = packet.getInput().readLong();
               for(int i = 0; i < 5; i++) {
                  TerrainMidlet.myInfo.stats[i] = packet.getInput().readLong();
               }

               TerrainMidlet.myInfo.points = packet.getInput().readInt();
               TerrainMidlet.myInfo.maxPoints = packet.getInput().readInt();
               TerrainMidlet.myInfo.cups = packet.getInput().readInt();
               TerrainMidlet.myInfo.updateStats();
               if(MenuScreen.profileRequested) {
                  MenuScreen.profileRequested = false;
                  GameCanvas.clean();
                  if(ProfileScreen.instance == null) {
                     ProfileScreen.instance = new ProfileScreen();
                  }

                  ProfileScreen.instance.open(MenuScreen.instance);
                  return;
               }
               return;
            }
            case 100: {
               byte index = packet.getInput().readByte();
               PlayerManager.players[index].die();
               synchronized(lock) {
                  lock.wait();
                  return;
               }
            }
            case 101: {
               EquipScreen.instance = new EquipScreen();
               Vector items = new Vector();
               PlayerInfo myInfo = TerrainMidlet.myInfo;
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
                  new StringBuffer("[ca] vip I= ").append(kind).append(" level= ");
                  Item template = ItemFactory.createItem(character, slot, itemId);
                  template.plusLevel = plusLevel;
                  Item item = new Item();
                  template.level = level;
                  template.name = name;
                  item.id = template.id;
                  item.option = option;
                  item.slot = template.slot;
                  item.imageId = template.imageId;
                  item.frameX = template.frameX;
                  item.frameY = template.frameY;
                  item.frameWidth = template.frameWidth;
                  item.frameHeight = template.frameHeight;
                  item.frameCount = template.frameCount;
                  item.iconId = template.iconId;
                  item.slot = template.slot;
                  item.characterIndex = character;
                  item.level = level;
                  item.name = template.name + (template.plusLevel == 0 ? "" : " " + template.plusLevel);
                  item.dbKey = dbKey;
                  item.grade = template.grade;
                  item.status = status;
                  item.kind = kind;
                  myInfo.updateEquipment();
                  item.updateStats();
                  item.setSlots(slots);
                  items.addElement(item);
               }

               for(int i = 0; i < 5; i++) {
                  int dbKey = packet.getInput().readInt();
                  Item equipped = myInfo.equipped.items[i];
                  if(equipped != null) {
                     equipped.dbKey = dbKey;
                     myInfo.itemKeys[i] = dbKey;
                  }
               }

               if(InventoryScreen.instance == null) {
                  InventoryScreen.instance = new InventoryScreen();
               }

               InventoryScreen.setItems(items);
               return;
            }
            default:
               return;
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }
}
