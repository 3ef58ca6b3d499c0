package game1;

// Referenced classes of package game1:
// Action, PlayerInfo, GameProgress, GameCanvas, Strings

final class EnterItemAction implements Action {

    @Override
    public final void run()
    {
        if(item.busy)
        {
        	GameCanvas.sendDialog(Strings.playerBusy());
        } else
        {
            GameProgress.getInstance().selectPlayer(item.id);
        }
    }

    EnterItemAction(PlayerInfo playerinfo) {
        item = playerinfo;
    }

    private final PlayerInfo item;
}
