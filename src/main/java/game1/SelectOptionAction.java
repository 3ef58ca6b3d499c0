/*
 * Applies a chosen option. It stores type in CharacterSelectScreen.coins, shows name at index
 * through ItemListScreen3.setMessage, and sends type and index via GameProgress.selectOption with
 * an empty string.
 */
package game1;

// Referenced classes of package game1:
// Action, CharacterSelectScreen, ItemListScreen3, GameProgress

final class SelectOptionAction implements Action {

    @Override
    public final void run() {
        CharacterSelectScreen.coins = type;
        ItemListScreen3.setMessage(index, name);
        GameProgress.getInstance().selectOption(type, index, "");
    }

    SelectOptionAction(byte region_type1, byte index1, String myName1) {
        type = region_type1;
        index = index1;
        name = myName1;
    }

    private final byte type;
    private final byte index;
    private final String name;
}
