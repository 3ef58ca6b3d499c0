/*
 * Stores GameplayScreen.screenMode under "graphic" and reloads the map unless the mode is 2. It
 * then puts the login screen in state 1 with new left and right commands and no center command.
 */
package game4;

final class OptionsAction2 implements Callback {
    
    final LoginScreen screen;
    
    OptionsAction2(LoginScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public final void run() {
        MathUtils.saveByte("graphic", GameplayScreen.screenMode);
        if(GameplayScreen.screenMode != 2) {
            GameplayScreen.mapManager.reload();
        }
        
        this.screen.screenState = 1;
        this.screen.running = true;
        this.screen.centerCommand = null;
        this.screen.leftCommand = new MenuItem2(Strings.leftCommandLabel(),new SoundConfigAction(this));
        this.screen.rightCommand = new MenuItem2(Strings.rightCommandLabel(), new ConfigInitializer(this));
    }
}
