package game0;

/**
 * Battle menu entry that passes the turn without shooting.
 */
final class SkillScreen implements Action {
    private final GameScreen owner;

    SkillScreen(GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Offered while menuIndex (3 per battle) is above 0 and the unit is aiming on its turn.
        GameScreen.setMenuIndex(this.owner, GameScreen.getMenuIndex(this.owner) - 1);
        Actor2 unit = Entities.actors[GameScreen.currentUnit];
        unit.aimLocked = false;
        Actor2.turnDone = true;
        // Ends the turn the way the turn timer does once every unit has settled.
        unit.ready = false;
        GameScreen.hud.stop();
        ChatManager.getInstance().endTurn();
    }
}
