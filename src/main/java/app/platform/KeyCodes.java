/*
 * Translates LibGDX key codes into the game's own key codes by way of key names. initKeyCodes
 * fills a shared name-to-code table, and lookupKeyCode turns a LibGDX code into its upper-cased
 * name and reads that table, so initKeyCodes must run first.
 */
package app.platform;

import com.badlogic.gdx.Input;

import java.util.Hashtable;

public class KeyCodes {
    // Maps LibGDX key names to the game's own key codes.
    private static Hashtable keyCodes;

    /**
     * Each call replaces the table with a new one, so calling it again rebuilds the same mapping.
     */
    public static void initKeyCodes() {
        keyCodes = new Hashtable();

        keyCodes.put("A", 97);
        keyCodes.put("B", 98);
        keyCodes.put("C", 99);
        keyCodes.put("D", 100);
        keyCodes.put("E", 101);
        keyCodes.put("F", 102);
        keyCodes.put("G", 103);
        keyCodes.put("H", 104);
        keyCodes.put("I", 105);
        keyCodes.put("J", 106);
        keyCodes.put("K", 107);
        keyCodes.put("L", 108);
        keyCodes.put("M", 109);
        keyCodes.put("N", 110);
        keyCodes.put("O", 111);
        keyCodes.put("P", 112);
        keyCodes.put("Q", 113);
        keyCodes.put("R", 114);
        keyCodes.put("S", 115);
        keyCodes.put("T", 116);
        keyCodes.put("U", 117);
        keyCodes.put("V", 118);
        keyCodes.put("W", 119);
        keyCodes.put("X", 120);
        keyCodes.put("Y", 121);
        keyCodes.put("Z", 122);
        keyCodes.put("0", 48);
        keyCodes.put("1", 49);
        keyCodes.put("2", 50);
        keyCodes.put("3", 51);
        keyCodes.put("4", 52);
        keyCodes.put("5", 53);
        keyCodes.put("6", 54);
        keyCodes.put("7", 55);
        keyCodes.put("8", 56);
        keyCodes.put("9", 57);
        keyCodes.put("SPACE", 32);
        keyCodes.put("F1", -21);
        keyCodes.put("F2", -22);
        keyCodes.put("EQUALS", -25);
        keyCodes.put("MINUS", 45);
        keyCodes.put("F3", -23);
        keyCodes.put("UP", -1);
        keyCodes.put("DOWN", -2);
        keyCodes.put("LEFT", -3);
        keyCodes.put("RIGHT", -4);
        keyCodes.put("BACKSPACE", -8);
        keyCodes.put("PERIOD", 46);
        keyCodes.put("AT", 64);
        keyCodes.put("TAB", -26);
        // DELETE shares -8 with BACKSPACE, so both names give the same code.
        keyCodes.put("DELETE", -8);
        keyCodes.put("ENTER", -5);
    }

    /**
     * Input.Keys.toString(Input.Keys.A) gives "A", which maps to 97. A name missing from the table
     * makes the unboxing of null throw, as does a code with no name or a table not yet built; the
     * catch turns each of these into 0.
     */
    public static int lookupKeyCode(int keyCode) {
        try {
            String keyName = Input.Keys.toString(keyCode).toUpperCase();
            Integer customCode = (Integer) keyCodes.get(keyName);
            return customCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
