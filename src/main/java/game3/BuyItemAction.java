/*
 * Buys the shop slot selected in SlotShopScreen when the player's money covers its price, sending
 * the slot's offset from firstIndex; otherwise it shows a not-enough-money dialog.
 */
package game3;

final class BuyItemAction implements Action {
    BuyItemAction() {
    }

    @Override
    public final void run() {
        if (TerrainMidlet.myInfo.money >= SlotShopScreen.prices[SlotShopScreen.selectedIndex]) {
            GameClient.getInstance().sendBuy((byte)(SlotShopScreen.selectedIndex - SlotShopScreen.firstIndex), (byte)0);
            GameCanvas.sendNotice(Strings.buyingMessage());
        } else {
            GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
        }

    }
}
