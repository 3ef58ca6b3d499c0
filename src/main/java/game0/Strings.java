package game0;

/**
 * The game's interface texts, in Vietnamese. Each accessor returns the text shown at its call
 * sites; texts that callers join with numbers carry their own leading space where they follow
 * the number directly (" xu", " giây").
 */
public final class Strings {

   /** Five item stat names, in the order of ItemInfo2's stat arrays. */
   private static final String[] STAT_NAMES = {"Sinh lực", "Sức mạnh", "Phòng thủ", "May mắn", "Đồng đội"};

   /** Names of the battle item types 0..15 (SlotRenderer.type); 12..15 are the locked slots. */
   private static final String[] ITEM_NAMES = {"Hồi máu", "Hồi máu đồng đội", "Bay", "Tàng hình", "Đóng băng",
         "Nhân đôi", "Khói độc", "Tên lửa", "Khoan đất", "Lựu đạn", "Mạng nhện", "Dịch chuyển",
         "Ô khóa", "Ô khóa", "Ô khóa", "Ô khóa"};

   /** SlotRenderer's size and weight tables cover 41 types. */
   private static final int ITEM_TYPES = 41;

   private Strings() {
   }

   public static String accessDeniedMessage() {
      return "Hãy hủy sẵn sàng trước khi rời phòng.";
   }

   public static String actionLabel() {
      return "Chọn";
   }

   public static String alreadySelectedText() {
      return "Bạn đã chọn mục này rồi.";
   }

   public static String altBuyLabel() {
      return "Mua bằng lượng";
   }

   public static String altCurrencyUnit() {
      return "lượng";
   }

   public static String amountLabel() {
      return "Số lượng";
   }

   public static String amountUnit() {
      return "cái";
   }

   public static String authorLabel() {
      return "Người tạo";
   }

   public static String back() {
      return "Rời phòng";
   }

   public static String backLabel() {
      return "Trở về";
   }

   public static String backText() {
      return "Trở về";
   }

   public static String balanceLabel() {
      return "Tài khoản";
   }

   public static String baseStatLabel() {
      return "Cơ bản";
   }

   public static String bestLabel() {
      return "Điểm";
   }

   public static String bonusStatLabel() {
      return "Cộng thêm";
   }

   public static String bossModeLabel() {
      return "ĐÁNH BOSS";
   }

   public static String bulletStatLabel() {
      return "Đạn";
   }

   public static String busyText() {
      return "Đang xử lý yêu cầu trước, vui lòng chờ.";
   }

   public static String buyCommandText() {
      return "Mua";
   }

   public static String buyLabel() {
      return "Mua bằng xu";
   }

   /** SetBetAction: the xu price (QuestScreen price). */
   public static String buyPriceUnit() {
      return " xu";
   }

   /** The item shop's centre key (ShopBuyAction): it closes the shop or its quantity panel. */
   public static String buyText() {
      return "Đóng";
   }

   /** Item shop popup (CancelEditAction): pays with the second currency. */
   public static String cancelEditLabel() {
      return "Mua bằng lượng";
   }

   public static String cancelLabel() {
      return "Hủy";
   }

   /** Friend list key (ItemNameInputAction): a private message to the chosen friend. */
   public static String cancelText() {
      return "Nhắn tin";
   }

   public static String changePasswordLabel() {
      return "ĐỔI MẬT KHẨU";
   }

   public static String clanLabel() {
      return "BIỆT ĐỘI";
   }

   public static String clanRankingLabel() {
      return "XẾP HẠNG BIỆT ĐỘI";
   }

   public static String clanText() {
      return "Biệt đội";
   }

   public static String closeText() {
      return "Đóng";
   }

   public static String closingText() {
      return " điểm";
   }

   public static String coinText() {
      return "xu";
   }

   public static String coinUnit() {
      return " xu";
   }

   public static String communityLabel() {
      return "CỘNG ĐỒNG";
   }

   public static String completeCommandText() {
      return "Nhận thưởng";
   }

   public static String configDoneLabel() {
      return "Xong";
   }

   /** Shown when the connection to the server fails (Sync.onFailure, fetchServerConfig). */
   public static String configMessage() {
      return "Không kết nối được máy chủ. Vui lòng thử lại sau.";
   }

   public static String confirmLabel() {
      return "Chọn";
   }

   public static String confirmMessage() {
      return "Bạn có chắc chắn không?";
   }

   public static String confirmPasswordPrompt() {
      return "Nhập lại mật khẩu mới";
   }

   public static String confirmPrefix() {
      return "Bạn có muốn mua";
   }

   public static String confirmPrompt() {
      return "Bạn có muốn mở trang này không?";
   }

   public static String confirmText() {
      return "Đồng ý";
   }

   public static String confirmUseText() {
      return "Bạn có muốn dùng vật phẩm này không?";
   }

   public static String connectingText() {
      return "Đang kết nối...";
   }

   public static String costPrompt() {
      return "Bạn có muốn mua bằng lượng, giá ";
   }

   /** Character shop: the unit of the second price (upgradeCosts, paid in lượng). */
   public static String costSuffix() {
      return " lượng";
   }

   public static String costUnit() {
      return "lượng";
   }

   public static String countUnit() {
      return "cái";
   }

   public static String counterLabel() {
      return "Điểm";
   }

   public static String counterSuffix() {
      return " điểm";
   }

   public static String currencyUnit() {
      return " xu";
   }

   public static String detailLabel() {
      return "Chi tiết";
   }

   public static String disconnectText() {
      return "Đang ngắt kết nối...";
   }

   public static String disconnectedText() {
      return "Mất kết nối với máy chủ.";
   }

   public static String dismissLabel() {
      return "Bỏ qua";
   }

   public static String drawRgbLabel() {
      return "Hiệu ứng hố đạn";
   }

   /** Item shop popup (EditAction): pays with the first currency. */
   public static String editLabel() {
      return "Mua bằng xu";
   }

   public static String emptyInputMessage() {
      return "Bạn chưa nhập đủ thông tin.";
   }

   public static String emptyInputText() {
      return "Bạn chưa nhập gì.";
   }

   public static String emptyListMessage() {
      return "Không có người chơi nào.";
   }

   public static String emptyListText1() {
      return "Danh sách bạn bè trống.";
   }

   public static String emptyListText2() {
      return "Hãy kết bạn trong phòng chờ";
   }

   public static String emptyListText3() {
      return "hoặc khi chơi.";
   }

   public static String emptyMessage() {
      return "Chưa có dữ liệu.";
   }

   public static String emptyPasswordText() {
      return "Bạn chưa nhập mật khẩu.";
   }

   public static String emptyUsernameText() {
      return "Bạn chưa nhập tên đăng nhập.";
   }

   public static String enterNamePrompt() {
      return "Nhập tin nhắn cho ";
   }

   public static String equipmentLabel() {
      return "TRANG BỊ";
   }

   public static String exit() {
      return "Thoát";
   }

   public static String exitLabel() {
      return "Thoát";
   }

   public static String expiryLabel() {
      return "Hạn dùng";
   }

   public static String expiryUnit() {
      return " ngày";
   }

   public static String firstItemLabel() {
      return "Chơi";
   }

   public static String friendsLabel() {
      return "BẠN BÈ";
   }

   public static String fundText() {
      return "Quỹ";
   }

   public static String gemUnit() {
      return " lượng";
   }

   public static String getAmountLimitText() {
      return "Số tiền vượt quá tài khoản của bạn: ";
   }

   /** Equipment screen's centre key (RenewAction): leaves the screen, asking first to save changes. */
   public static String getCheckLabel() {
      return "Trở về";
   }

   public static String getCloseText() {
      return "Đóng";
   }

   public static String getDialogText() {
      return "Đã gửi lời mời.";
   }

   public static String getLevelPrefix() {
      return " xu";
   }

   public static String getLevelSuffix() {
      return " lượng";
   }

   public static String getMenuText() {
      return "Menu";
   }

   public static String getPointsName() {
      return " điểm";
   }

   public static String getPopupTitle() {
      return "Chọn số lượng";
   }

   public static String getPriceLabel() {
      return "Cần cấp ";
   }

   public static String getPriceSuffix() {
      return " để dùng vật phẩm này.";
   }

   /** Equipment screen's right key (RefreshAction, useSelected): wears the selected item. */
   public static String getRefreshLabel() {
      return "Trang bị";
   }

   public static String getTitle() {
      return "TRANG BỊ";
   }

   public static String getUnitName() {
      return "cái";
   }

   public static String getWaitingPrefix() {
      return "Đang chọn";
   }

   public static String giftClaimText() {
      return "Đã gửi yêu cầu nhận quà.";
   }

   public static String areaLabel() {
      return "Khu vực";
   }

   public static String goldText() {
      return "lượng";
   }

   public static String goldUnit() {
      return " xu";
   }

   public static String graphicLabel() {
      return "Đồ họa";
   }

   public static String graphicTitle() {
      return "Chọn đồ họa";
   }

   public static String groupLabel() {
      return "BIỆT ĐỘI";
   }

   public static String headerLabel() {
      return "Tên";
   }

   public static String playersLabel() {
      return "Người chơi";
   }

   public static String helpLabel() {
      return "Hướng dẫn";
   }

   public static String hintText() {
      return "Nhấn phím 5 để bắn";
   }

   public static String host() {
      return "Chủ phòng";
   }

   public static String disconnectLabel() {
      return "Ngắt kết nối";
   }

   public static String infoLabel() {
      return "Thông tin";
   }

   public static String infoText() {
      return "Thông tin";
   }

   public static String inputMenuLabel() {
      return "Đặt cược";
   }

   public static String inputPrompt() {
      return "Nhập";
   }

   public static String inventoryLabel() {
      return "Hành trang";
   }

   public static String inventoryTitle() {
      return "HÀNH TRANG";
   }

   public static String invite() {
      return "Mời";
   }

   public static String inviteSentPrefix() {
      return "Đã gửi lời mời tới";
   }

   public static String inviteSentSuffix() {
      return ", vui lòng chờ trả lời.";
   }

   public static String inviteSuffix() {
      return "mời bạn vào phòng";
   }

   /** A room, in the room list and the room's caption (ItemListScreen2, ShowItemAction). */
   public static String itemLabel() {
      return "Phòng";
   }

   public static String itemListTitle() {
      return "CỬA HÀNG";
   }

   public static String itemShopLabel() {
      return "Mua vật phẩm";
   }

   /** Personal menu row 5: the inbox of messages (ItemListScreen3). */
   public static String itemsLabel() {
      return "TIN NHẮN";
   }

   public static String joinFailedText() {
      return "Không kết bạn được.";
   }

   /** Answers 32/33 (onJoinResult) are the results of adding a friend. */
   public static String joinedText() {
      return "Kết bạn thành công.";
   }

   public static String kick() {
      return "Đuổi";
   }

   public static String leave() {
      return "Rời phòng";
   }

   public static String leavePrompt() {
      return "Bạn có muốn rời trận đấu không?";
   }

   public static String leftCommandText() {
      return "Menu";
   }

   public static String leftKeyLabel() {
      return "Menu";
   }

   public static String levelLabel() {
      return "Cấp";
   }

   public static String levelListTitle() {
      return "BIỆT ĐỘI";
   }

   /** Character shop: the unit of the first price (upgradeLevels, paid in xu). */
   public static String levelSuffix() {
      return " xu";
   }

   public static String levelsLabel() {
      return "BIỆT ĐỘI";
   }

   public static String linkAltLabel() {
      return "Trang khác";
   }

   public static String linkOpenLabel() {
      return "Mở";
   }

   public static String linkTitle() {
      return "Mở trang web";
   }

   /** Header of the room list (ItemListScreen2). */
   public static String listHeader() {
      return "Tên phòng";
   }

   public static String listTitle() {
      return "CỬA HÀNG";
   }

   public static String loadingMessage() {
      return "Đang tải dữ liệu...";
   }

   public static String loadingText() {
      return "Đang tải...";
   }

   public static String loggingInText() {
      return "Đang đăng nhập...";
   }

   public static String loginLabel() {
      return "Đăng nhập";
   }

   public static String loseText() {
      return "THUA";
   }

   public static String luckyWheelLabel() {
      return "VÒNG QUAY";
   }

   public static String luongUnit() {
      return "lượng";
   }

   public static String mailboxLabel() {
      return "HÒM THƯ";
   }

   public static String menuLabel() {
      return "Menu";
   }

   /** Left key of the player lists in a room (ItemListScreen cmdMenu, ItemSelectAction): invites the chosen player. */
   public static String menuText() {
      return "Mời";
   }

   public static String mismatchMessage() {
      return "Mật khẩu nhập lại không khớp.";
   }

   public static String moneyLabel() {
      return "Tài khoản";
   }

   public static String moreLabel() {
      return "KHÁC";
   }

   public static String namePrefix() {
      return "[";
   }

   public static String newPasswordPrompt() {
      return "Mật khẩu mới";
   }

   public static String no() {
      return "Không";
   }

   public static String noClanText() {
      return "Bạn chưa có biệt đội.";
   }

   /** ConfirmInputCommand: the change-password form's first field left empty. */
   public static String noInputText() {
      return "Bạn chưa nhập mật khẩu.";
   }

   public static String noPlayersText() {
      return "Không có người chơi nào để mời.";
   }

   public static String noopLabel() {
      return "";
   }

   /** Character shop refusal, for either currency (ConfirmUpgradeAction, RulesDialog). */
   public static String notEnoughGoldMessage() {
      return "Bạn không đủ tiền để nâng cấp.";
   }

   public static String notEnoughGoldText() {
      return "Bạn không đủ xu để vào trận.";
   }

   public static String notEnoughMoneyMessage() {
      return "Bạn không đủ tiền.";
   }

   public static String notEnoughMoneyText() {
      return "Bạn không đủ tiền để mua.";
   }

   public static String noticeText() {
      return "Chức năng này chưa mở.";
   }

   public static String offText() {
      return "Tắt";
   }

   public static String ok() {
      return "OK";
   }

   public static String okLabel() {
      return "OK";
   }

   public static String oldPasswordPrompt() {
      return "Mật khẩu cũ";
   }

   public static String onText() {
      return "Bật";
   }

   public static String openLabel() {
      return "Mở";
   }

   public static String openLinkText() {
      return "Bạn có muốn mở trang web không?";
   }

   public static String openText() {
      return "Xem";
   }

   public static String optionText() {
      return "Tùy chọn";
   }

   public static String optionsLabel() {
      return "Tùy chọn";
   }

   public static String ownedLabel() {
      return "Đang có";
   }

   public static String panelTitle() {
      return "Vật phẩm";
   }

   public static String passwordLabel() {
      return "Mật khẩu";
   }

   public static String pauseMessage() {
      return "Tạm dừng trận đấu?";
   }

   public static String personalLabel() {
      return "CÁ NHÂN";
   }

   public static String playLabel() {
      return "CHƠI";
   }

   public static String playerLabel() {
      return "Tên";
   }

   public static String playerMenuLabel() {
      return "Thông tin";
   }

   public static String pleaseWait() {
      return "Vui lòng chờ...";
   }

   public static String pleaseWaitText() {
      return "Vui lòng chờ...";
   }

   /** Battle menu (PremiumScreen): fires the special shot. */
   public static String premiumLabel() {
      return "Bắn đặc biệt";
   }

   public static String priceLabel() {
      return "Giá";
   }

   /** The lượng price (character shop ShowRulesAction; SetBetAction for maxMp). */
   public static String priceUnit() {
      return " lượng";
   }

   public static String primaryCurrency() {
      return " xu";
   }

   public static String primaryPayLabel() {
      return "Mua bằng xu";
   }

   public static String processingMessage() {
      return "Đang xử lý...";
   }

   public static String profileMenuText() {
      return "Menu";
   }

   public static String progressLabel() {
      return "Tiến độ";
   }

   public static String purchaseText() {
      return "Mua lượt";
   }

   public static String quantityPrefix() {
      return "Bạn có muốn bán";
   }

   public static String quantityTitle() {
      return "Chọn số lượng";
   }

   public static String quantityUnit() {
      return "cái";
   }

   public static String questScreenTitle() {
      return "NHIỆM VỤ";
   }

   public static String quickPlayLabel() {
      return "CHƠI NHANH";
   }

   public static String quitLabel() {
      return "Thoát";
   }

   public static String quitMessage() {
      return "Bạn đã rời trận đấu.";
   }

   public static String quitPrompt() {
      return "Bạn có muốn thoát trận đấu không?";
   }

   public static String randomModeLabel() {
      return "NGẪU NHIÊN";
   }

   public static String rankLabel() {
      return "Hạng";
   }

   public static String rankingLabel() {
      return "CỬA HÀNG";
   }

   public static String readyWaitText() {
      return "Đang chờ...";
   }

   public static String recordLabel() {
      return "Kỷ lục";
   }

   /** Entries of the recipe screen's menu (BuildListAction), numbered from 1. */
   public static String recipeLabel() {
      return "Vật phẩm";
   }

   public static String refreshTexts() {
      return "Chọn vật phẩm để xem chi tiết";
   }

   /** Equipment menu (MainScreen, RefreshAction2): opens the equipment screen again. */
   public static String reloadLabel() {
      return "Làm lại";
   }

   /** Own profile's stat-point panel (ProfileScreen, GameScreen2): the key and the prompt that add points. */
   public static String addPointsLabel() {
      return "Cộng điểm";
   }

   /** Own profile's menu (ProfileMenuAction): rename. */
   public static String renameLabel() {
      return "Đổi tên";
   }

   public static String renamePrompt() {
      return "Nhập tên mới cho ";
   }

   /** The room's invite list menu (ShowPageListAction): invite a player by a typed name. */
   public static String inviteByNameLabel() {
      return "Mời theo tên";
   }

   public static String rememberLabel() {
      return "Nhớ mật khẩu";
   }

   public static String rememberedLabel() {
      return "Không nhớ";
   }

   public static String requestSentText() {
      return "Đã gửi yêu cầu.";
   }

   public static String requestingMessage() {
      return "Đang gửi yêu cầu";
   }

   /** The room list's right key (ResetAction): back to the lobby list. */
   public static String resetLabel() {
      return "Trở về";
   }

   public static String resetLocale() {
      return "Trận đấu có đặt cược";
   }

   public static String resultMessage() {
      return "Xem kết quả trận đấu?";
   }

   public static String rewardHeader() {
      return "Phần thưởng";
   }

   public static String rewardOtherText() {
      return "Bạn nhận được một phần quà.";
   }

   public static String rewardPrefix() {
      return "Bạn nhận được ";
   }

   public static String rewardRequestText() {
      return "Đang nhận thưởng...";
   }

   public static String rewardTitle() {
      return "PHẦN THƯỞNG";
   }

   public static String rightCommandLabel() {
      return "Đóng";
   }

   public static String rightKeyLabel() {
      return "Thoát";
   }

   /** The item shop's right key (CheckStatusAction): picks the item, then buys the amount. */
   public static String rightKeyText() {
      return "Mua";
   }

   public static String roomFullText() {
      return "Danh sách bạn bè đã đầy.";
   }

   public static String roomListLabel() {
      return "DANH SÁCH PHÒNG";
   }

   /** Character shop popup (ShowRulesAction, RulesDialog): pays with the second currency. */
   public static String rulesLabel() {
      return "Mua bằng lượng";
   }

   public static String secondCurrencyUnit() {
      return " lượng";
   }

   /** Second field of the card top-up form (RewardScreen, "napthe:"). */
   public static String secondFieldLabel() {
      return "Số seri";
   }

   /** The server list's centre key (SecondMenuAction): ends the program. */
   public static String secondItemLabel() {
      return "Thoát";
   }

   public static String secondaryCurrency() {
      return " lượng";
   }

   public static String secondaryPayLabel() {
      return "Mua bằng lượng";
   }

   public static String selectLabel() {
      return "Chọn";
   }

   public static String selectText() {
      return "Chọn";
   }

   public static String readyLabel() {
      return "Sẵn sàng";
   }

   public static String sendLabel() {
      return "Gửi";
   }

   public static String separatorText() {
      return " điểm";
   }

   public static String settings() {
      return "Cài đặt";
   }

   /** Battle menu (ConditionalScreenAction): opens the item grid. */
   public static String settingsLabel() {
      return "Vật phẩm";
   }

   public static String shopLabel() {
      return "Cửa hàng";
   }

   public static String shopTitle() {
      return "CỬA HÀNG";
   }

   public static String skillLabel() {
      return "Kỹ năng";
   }

   public static String slotPrimaryText() {
      return "Chọn";
   }

   public static String slotSecondaryText() {
      return "Trở về";
   }

   public static String smsDeniedText() {
      return "Không gửi được tin nhắn.";
   }

   public static String soloModeLabel() {
      return "ĐẤU ĐƠN";
   }

   public static String chooseMapLabel() {
      return "Chọn bản đồ";
   }

   public static String soundLabel() {
      return "Âm thanh";
   }

   public static String soundTitle() {
      return "Âm lượng";
   }

   public static String startLabel() {
      return "Bắt đầu";
   }

   public static String subMenuText() {
      return "Xem";
   }

   /** Personal menu row 0: the ranking categories (MainMenu.itemGroups[7]). */
   public static String subOptionsLabel() {
      return "XẾP HẠNG";
   }

   public static String submittingMessage() {
      return "Đang gửi...";
   }

   public static String tasksLabel() {
      return "NHIỆM VỤ";
   }

   public static String teamMatchLabel() {
      return "ĐẤU ĐỘI";
   }

   /** The server list's right key (ThirdMenuAction): back to the login form. */
   public static String thirdItemLabel() {
      return "Trở về";
   }

   public static String timeLabel() {
      return "Thời gian";
   }

   public static String itemsTitle() {
      return "Vật phẩm";
   }

   public static String titleText() {
      return "CÀI ĐẶT";
   }

   public static String tooShortMessage() {
      return "Tên quá ngắn.";
   }

   /** Community menu row 2: the market (requestBoard 0, ItemListPanel). */
   public static String topPlayersLabel() {
      return "CHỢ";
   }

   public static String trainingLabel() {
      return "LUYỆN TẬP";
   }

   public static String tutorialMessage() {
      return "Xem hướng dẫn?";
   }

   /** The battle guide, for the touch mode the desktop runs in (GameScreen.update, Actor2.handleInput). */
   public static String tutorialText() {
      return "Nhấn và kéo trên màn hình để chỉnh góc bắn. Phím mũi tên trái, phải (hoặc nút mũi tên) để di chuyển. Giữ Enter (hoặc nút FIRE) để lấy lực, thả ra để bắn.";
   }

   public static String unitSuffix() {
      return " xu";
   }

   public static String unready() {
      return "Hủy sẵn sàng";
   }

   /** Equipment on leaving: Có saves (RenewYesAction), Không discards. */
   public static String unsavedChangesMessage() {
      return "Bạn có muốn lưu các thay đổi không?";
   }

   public static String updatingText() {
      return "Đang cập nhật dữ liệu...";
   }

   public static String upgradeLabel() {
      return "NÂNG CẤP";
   }

   public static String upgradeSentMessage() {
      return "Đã gửi yêu cầu nâng cấp.";
   }

   public static String useCommandText() {
      return "Dùng";
   }

   public static String usernameLabel() {
      return "Tên";
   }

   public static String vibrateLabel() {
      return "Rung";
   }

   public static String viewLabel() {
      return "Xem";
   }

   public static String waitMessage() {
      return "Vui lòng chờ...";
   }

   public static String waitText() {
      return "Vui lòng chờ...";
   }

   public static String waitingText() {
      return "Đang chờ...";
   }

   public static String wildLabel() {
      return "Giá";
   }

   public static String wildText() {
      return "Miễn phí";
   }

   public static String winText() {
      return "THẮNG";
   }

   public static String xuUnit() {
      return " xu";
   }

   public static String yes() {
      return "Có";
   }

   public static String youLabel() {
      return "Bạn";
   }

   public static String statName0() {
      return STAT_NAMES[0];
   }

   public static String statName1() {
      return STAT_NAMES[1];
   }

   public static String statName2() {
      return STAT_NAMES[2];
   }

   public static String statName3() {
      return STAT_NAMES[3];
   }

   public static String statName4() {
      return STAT_NAMES[4];
   }

   /**
    * Titles of ItemListScreen's list modes, indexed by mode: 1 invite list, 2 friends, 3 rewards,
    * 4 player list, 5 clan members. Mode 0 and below take their titles from MainMenu.itemGroups[7].
    */
   public static String[] listTitles() {
      return new String[]{"", "MỜI BẠN", "BẠN BÈ", "PHẦN THƯỞNG", "NGƯỜI CHƠI", "BIỆT ĐỘI"};
   }

   /** Names of the graphic modes 0..2 (GameScreen.screenMode): 0 draws every effect, 2 no background and fewest effects. */
   public static String[] loadGraphicNames() {
      return new String[]{"Cao", "Trung bình", "Thấp"};
   }

   /** Item names for every SlotRenderer type; types past the named ones are numbered. */
   public static String[] slotNames() {
      String[] names = new String[ITEM_TYPES];
      for (int i = 0; i < ITEM_TYPES; ++i) {
         names[i] = i < ITEM_NAMES.length ? ITEM_NAMES[i] : "Vật phẩm " + (i + 1);
      }
      return names;
   }
}
