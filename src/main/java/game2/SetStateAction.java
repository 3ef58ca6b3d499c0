/*
 * Stores the state in CharacterSelectScreen.gold, sets the level list message for the given index,
 * then sends the state and index with an empty string.
 */
package game2;

final class SetStateAction implements Action {

	private final byte state;
	private final byte index;
	private final String text;

	SetStateAction(byte state, byte index, String text) {
		this.state = state;
		this.index = index;
		this.text = text;
	}

	@Override
	public final void run() {
		CharacterSelectScreen.gold = this.state;
		LevelListScreen2.setMessage(this.index, this.text);
		GameClient.getInstance().sendState(this.state, this.index, "");
	}
}
