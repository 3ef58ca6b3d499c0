package game1;

// Referenced classes of package game1:
// Action, ShopConfirmAction, GameCanvas, Strings

final class ShowShopAction implements Action {

    @Override
    public final void run() {
        GameCanvas.showMessageDialog(Strings.shopMessage(), new ShopConfirmAction());
    }

    ShowShopAction() {
    }
}
