package game1;

// Referenced classes of package game1:
// Action, Soldier

final class ToggleFirstFlagAction implements Action {

    @Override
    public final void run() {
        Soldier.showAimLine = !Soldier.showAimLine;
        Soldier.saveSettings();
    }

    ToggleFirstFlagAction() {
    }
}
