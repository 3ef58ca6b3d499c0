package game1;

// Referenced classes of package game1:
// Action, GameCanvas, Strings

final class ShowDialogAction
    implements Action
{

    @Override
    public final void run()
    {
        GameCanvas.sendDialog(Strings.notice());
    }

    ShowDialogAction()
    {
    }
}
