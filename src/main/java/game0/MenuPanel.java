package game0;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A one-line text field (user name, password, chat, amounts). Typed character keys append to it,
 * the clear key or its command deletes the last character, and a tap opens the platform's text
 * input for the whole text. Input type 1 takes digits only, 2 shows the text as stars.
 */
public final class MenuPanel implements CommandListener {
    public int x;
    public int y;
    public int width;
    public int height = BaseScreen.lineHeight + 2;
    /** Text rows shown (the chat box shows two). */
    public int columns = 1;
    /** Draws the caret and takes keys. */
    public boolean focused;
    public boolean editable = true;
    /** The soft-key command that deletes the last character. */
    public MenuItem2 command;

    private StringBuffer text = new StringBuffer();
    private int inputType;
    private int caretTicks;
    private TextBox textBox;

    public MenuPanel() {
        this.command = new MenuItem2("Xóa", new RefreshListAction(this));
    }

    public String getText() {
        // An empty text is the literal "": callers test it with == "".
        return this.text.length() == 0 ? "" : this.text.toString();
    }

    public void setText(String s) {
        this.text = new StringBuffer(s == null ? "" : s);
    }

    /** 1 digits only, 2 password, anything else free text. */
    public void setInputType(int type) {
        this.inputType = type;
    }

    /** Deletes the last character. */
    public void refresh() {
        if (this.text.length() > 0) {
            this.text.setLength(this.text.length() - 1);
        }
    }

    /** A key code as the canvas gives it: characters are typed, -8 and 8 delete. */
    public void keyPressed(int key) {
        if (!this.editable) {
            return;
        }
        if (key == -8 || key == 8) {
            this.refresh();
            return;
        }
        if (key < 32 || key == 127) {
            return;
        }
        if (this.inputType == 1 && (key < '0' || key > '9')) {
            return;
        }
        if (this.text.length() < 100) {
            this.text.append((char) key);
        }
    }

    /** Per tick: the caret blinks. */
    public void tick() {
        ++this.caretTicks;
    }

    /** Opens the platform's text input, prefilled with the text. */
    public void openInput() {
        if (!this.editable) {
            return;
        }
        this.textBox = new TextBox(Strings.inputPrompt(), this.getText(), 101, this.inputType == 1 ? 2 : 0);
        this.textBox.addCommand(new Command("OK", Command.OK, 0));
        this.textBox.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (d == this.textBox) {
            String s = this.textBox.getText();
            this.setText(s);
            if (this.inputType == 1) {
                StringBuffer digits = new StringBuffer();
                for (int i = 0; i < s.length(); ++i) {
                    if (s.charAt(i) >= '0' && s.charAt(i) <= '9') {
                        digits.append(s.charAt(i));
                    }
                }
                this.text = digits;
            }
            this.textBox = null;
        }
    }

    public void paint(Graphics g) {
        g.setColor(this.focused ? 0x2E5A9A : 0x1F3A5F);
        g.fillRect(this.x, this.y, this.width, this.height * this.columns);
        g.setColor(this.focused ? 0xFF8C00 : 0xD9E1F1);
        g.drawRect(this.x, this.y, this.width - 1, this.height * this.columns - 1);
        String shown = this.getText();
        if (this.inputType == 2) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); ++i) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(this.x + 2, this.y, this.width - 4, this.height * this.columns);
        String[] rows = this.columns > 1 ? Fonts.defaultFont.splitLines(shown, this.width - 8) : new String[] {shown};
        int first = rows.length > this.columns ? rows.length - this.columns : 0;
        int textX = this.x + 4;
        int rowY = this.y + 2;
        String last = rows.length > 0 ? rows[rows.length - 1] : "";
        if (this.columns == 1) {
            // A long line scrolls left so its end and the caret stay visible.
            int over = Fonts.defaultFont.stringWidth(last) - (this.width - 10);
            if (over > 0) {
                textX -= over;
            }
        }
        for (int i = first; i < rows.length; ++i) {
            Fonts.defaultFont.drawString(g, rows[i], textX, rowY, Fonts.LEFT);
            rowY += this.height;
        }
        if (this.focused && this.editable && (this.caretTicks / 8 & 1) == 0) {
            int caretX = textX + Fonts.defaultFont.stringWidth(last);
            g.setColor(0xFFFFFF);
            g.fillRect(caretX, rowY - this.height + 2, 1, this.height - 4);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
