package game1;

// Referenced classes of package game1:
// Action, Soldier

final class ToggleSecondFlagAction implements Action {

    @Override
    public final void run()
    {
        Soldier.showHpText = !Soldier.showHpText;
        Soldier.saveSettings();
    }

    ToggleSecondFlagAction()
    {
    }
}
