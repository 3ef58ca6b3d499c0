/*
 * Finishes setup by setting the owning screen's state, silencing sound and saving both that volume
 * and a completion flag, swapping the screen's commands, then returning to the previous screen.
 */
package game0;

final class SetupFinishAction implements Action {
    SetupFinishAction(ShowGraphicCommand owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.owner.state = 2;
        this.owner.owner.active = true;
        LoginScreen.soundVolume = 0;
        SoundManager.setVolume(0);
        // The zero volume is saved under "sound" and "cfgDone" is set to 1, so both values
        // persist.
        GameUtil.saveByte("sound", LoginScreen.soundVolume);
        GameUtil.saveByte("cfgDone", 1);
        // The new left command's callback wraps this action.
        this.owner.owner.leftCommand = new MenuItem2(Strings.getMenuText(), new ActionCallback(this));
        this.owner.owner.centerCommand = null;
        BaseScreen.goBack();
    }

    final ShowGraphicCommand owner;
}
