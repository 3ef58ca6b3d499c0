/*
 * Base for LCDUI screens, each backed by its own scene2d Stage. Content is stacked row by row in a
 * Table inside a ScrollPane that scrolls only vertically. Commands become TextButtons placed
 * directly on the stage, and updateCommandList lays them out in a row on every paint. The
 * constructor and most mutators post their widget work through GameScreen.runOnMainThread and
 * block the calling thread on a CountDownLatch until that task has run. itemMap links each created
 * widget to the item that owns it.
 */
package javax.microedition.lcdui;

import app.render.Resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.input.InputManager;
import app.main.GameScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public abstract class Displayable {

    protected CommandListener listener;
    private ItemCommandListener itemCommandListener;
    protected Stage stage;
    private boolean closed;

    private Label label;

    private Skin skin;
    private ScrollPane scrollPane;
    protected Table table;
    private int currCell = 0;
    private Displayable parent;
    /**
     * Holds Commands in the order added until updateCommandList sorts them by priority.
     */
    protected List commandList;
    protected List textFieldList;
    /**
     * Keys are the created TextField and CheckBox widgets; values are the TextItem or ChoiceGroup
     * they belong to.
     */
    protected Map itemMap = new ConcurrentHashMap();

    Displayable(String str) {
        // Waiting here means stage, skin and table are set before the constructor returns, which
        // every other method relies on.
        CountDownLatch latch = new CountDownLatch(1);
        GameScreen.runOnMainThread(0, () -> {
            stage = new Stage(new ScreenViewport());
            Resources resources = Resources.getInstance();
            skin = resources.getSkin();
            table = new Table();
            table.setFillParent(true);
            scrollPane = new ScrollPane(table);
            scrollPane.setFillParent(true);
            scrollPane.setScrollingDisabled(true, false);
            addActor(scrollPane);

            filterUnsupportedChars(str, resources.getFont());
            latch.countDown();
        });
        commandList = new ArrayList();
        textFieldList = new ArrayList();

        lock(latch);
    }

    /**
     * Each call raises the table's bottom padding by 50 times the number of earlier calls: the
     * first adds 0, the second 50 and the third 100. Scroll focus then moves to the new actor.
     */
    private Cell addToTable(Actor actor) {
        Cell cell = table.add(actor);
        table.padBottom(currCell++ * 50);
        stage.setScrollFocus(actor);
        stage.getViewport().getCamera().update();
        scrollToFirstCell();
        return cell;
    }

    /**
     * Does its work directly on the calling thread, which must be the one that owns the stage. It
     * releases the caller's latch only after the row is closed.
     */
    public static void appendItemAsync(Displayable screen, final String text, final Image image, final CountDownLatch latch) {
        String filtered = filterUnsupportedChars(text, Resources.getInstance().getFont());
        screen.addToTable(new Label(filtered, screen.skin));
        // The image is optional; if it or its texture is missing, only the text label is added.
        if (image != null && image.texture != null) {
            screen.addToTable(new com.badlogic.gdx.scenes.scene2d.ui.Image(image.texture));
        }
        screen.table.row();
        latch.countDown();
    }


    private static String filterUnsupportedChars(String str, BitmapFont bitmapFont) {
        // null becomes an empty string; any other string comes back unchanged.
        if (str == null) return "";

        return str;
    }


    /**
     * If the wait is interrupted, the stack trace is printed and the caller continues, possibly
     * before the posted task has run.
     */
    private void lock(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void scrollToFirstCell() {
        if (stage != null && scrollPane != null) {
            try {
                // Layout must run first so the scroll range includes rows added just before.
                scrollPane.layout();
                // Scroll offset is rows times 34, so three rows scroll to 102.
                scrollPane.setScrollY(table.getRows() * 34);
                scrollPane.updateVisualScroll();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


    protected void addActor(Actor actor) {
        stage.addActor(actor);
    }

    /**
     * The listener field is read at click time, so setCommandListener may be called before or
     * after the command is added. The button's size and position are left to updateCommandList.
     */
    public void addCommand(Command command) {
        CountDownLatch latch = new CountDownLatch(1);
        /// Add command
        GameScreen.runOnMainThread(2, () -> {
            TextButton textButton = new TextButton(command.getLabel(), skin);
            command.setButton(textButton);
            commandList.add(command);
            textButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (listener != null) {
                        listener.commandAction(command, Displayable.this);
                    }
                }
            });
            stage.addActor(textButton);
            latch.countDown();
        });
        lock(latch);
    }

    protected void append(int i, Component component) {

    }

    public void append(String text) {
        CountDownLatch latch = new CountDownLatch(1);
        GameScreen.runOnMainThread(2, () -> {
            String filteredText = Displayable.filterUnsupportedChars(text, Resources.getInstance().getFont());
            addToTable(new Label(filteredText, skin)).row();
            latch.countDown();
        });
        lock(latch);
    }


    public void append(String text, Image image) {
        CountDownLatch latch = new CountDownLatch(1);
        GameScreen.runOnMainThread(2, new AppendTask(this, text, image, latch));
        lock(latch);
    }

    /**
     * Adds a label row and then a field row. The field is the display width minus 100, so 380 on a
     * 480-wide display.
     */
    public void append(TextItem item) {
        CountDownLatch latch = new CountDownLatch(1);
        GameScreen.runOnMainThread(2, () -> {
            TextField field = new TextField(item.getString(), skin);
            textFieldList.add(item);
            BitmapFont bitmapFont = Resources.getInstance().getFont();
            String labelText = filterUnsupportedChars(item.getLabel(), bitmapFont);
            Label label = new Label(labelText, skin);
            addToTable(label).row();
            addToTable(field).width(Display.getDisplayWidth()-100).row();
            item.setTextField(field);
            item.setLabelActor(label);
            // Lọc ký tự theo loại ràng buộc của item
            field.setTextFieldFilter((field1, c) -> {
                if (item.getConstraints() != 0) {
                    if (item.getConstraints() == 2) {
                        return Character.isDigit(c);
                    } else if (item.getConstraints() == 1) {
                        return Character.isLetterOrDigit(c) || c == '@' || c == '.' || c == '_';
                    } else if (item.getConstraints() == 3) {
                        return Character.isDigit(c) || c == '+' || c == '-' || c == ' ';
                    } else if (item.getConstraints() == 4) {
                        return Character.isLetterOrDigit(c) || c == '.' || c == '/' || c == ':'
                            || c == '-' || c == '_';
                    }
                }
                return true;
            });
            itemMap.put(field, item);
            latch.countDown();
        });
        lock(latch);
        // Runs after the wait, and the cast needs this to be a Form. For any other subclass it
        // throws ClassCastException after the widgets have already been added.
        item.setOwner((Form) this);
    }

    public void append(ChoiceGroup group) {
        CountDownLatch latch = new CountDownLatch(1);
        GameScreen.runOnMainThread(2, () -> {
            for (CheckBox c : group.getCheckBoxes()) {
                addToTable(c).row();
               // Every checkbox of the group maps to the same group.
               itemMap.put(c, group);
            }
            latch.countDown();
        });
        lock(latch);
        group.setOwner((Form) this);
    }

    /**
     * Dispatches on the runtime type. null throws NullPointerException, and anything other than
     * TextItem or ChoiceGroup throws IllegalArgumentException.
     */
    public void append(Component item) {
        if (item == null) {
            throw new NullPointerException("Item cannot be null");
        }
        if (item instanceof TextItem) {
            append((TextItem) item);
        } else if (item instanceof ChoiceGroup) {
            append((ChoiceGroup) item);
        } else {
            throw new IllegalArgumentException("Unsupported item type: " + item.getClass().getName());
        }
    }

    public void close() {
        // The flag makes repeat calls no-ops. Removal and disposal are only queued, so close
        // returns before the stage is gone.
        if (closed) return;
        closed = true;
        GameScreen.runOnMainThread(1, () -> {
            InputManager.removeProcessor(stage);
            stage.dispose();
        });
    }

    protected void delete(int i) {
    }

    protected int getHeight() {
        return Display.getDisplayHeight() - 17;
    }

    public Displayable getParent() {
        return parent;
    }

    public int getWidth() {
        return Display.getDisplayWidth();
    }

    public void paint() {
        // Nothing is drawn until the constructor's task has created the stage.
        if (stage == null) return;
        updateCommandList();
        Color color = Color.WHITE;
        Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    public abstract void paint(Graphics g);

    public void removeCommand(Command command) {
        CountDownLatch latch = new CountDownLatch(1);
        GameScreen.runOnMainThread(2, () -> {
            try {
                // The finally block releases the caller even if this throws, for example for a
                // command with no button.
                command.getButton().remove();
                commandList.remove(command);
            } finally {
                latch.countDown();
            }
        });
        lock(latch);
    }

    /**
     * Unlike paint, this neither clears the screen nor lays out commands, and it returns without
     * waiting.
     */
    public void repaint() {
        Gdx.app.postRunnable(() -> {
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        });

    }

    public void setCommandListener(CommandListener commandListener) {
        this.listener = commandListener;
    }

    public void setItemCommandListener(ItemCommandListener itemCommandListener) {

    }

    public void setParent(Displayable screen) {
        parent = screen;
    }

    /**
     * The title label is made on first use and kept at the top left of the stage.
     */
    public void setTitle(String title) {
        // Posted without waiting. The label sits at y = stage height minus label height, which is
        // the top edge in scene2d's bottom-up coordinates.
        GameScreen.runOnMainThread(2, () -> {
            if (label == null) {
                label = new Label("", skin);
                addActor(label);
            }
            label.setText(title == null ? "" : title);
            label.pack();
            label.setPosition(0, stage.getHeight() - label.getHeight());
        });
    }


    public void updateCommandList() {
        // Sort commandList by priority
        commandList.sort(Comparator.comparingInt(Command::getPriority));

        int screenWidth = Display.getDisplayWidth();
        int n = commandList.size();
        if (n == 0) return;

        // The division is on ints before the float conversion. At width 480 with 3 commands the
        // span is 160, buttons are 128 wide, padding is (480 - 384) / 4 = 24, and buttons start at
        // x 24, 176 and 328, each 40 high.
        float totalSpan = screenWidth / n; // tính 1 lần
        float buttonWidth = 0.8f * totalSpan;

        int totalButtonWidth = (int) (n * buttonWidth);
        int padding = (screenWidth - totalButtonWidth) / (n + 1);

        int currentX = padding;
        for (int i = 0; i < n; i++) {
            Command cmd = (Command) commandList.get(i);
            // Priorities are renumbered to 0..n-1 in sorted order, so the next sort keeps this
            // order.
            cmd.setPriority(i);

            Actor btn = cmd.getButton();
            btn.setSize(buttonWidth, Math.min(40f, 0.3f * totalSpan)); // reuse totalSpan
            btn.setX(currentX);
            currentX += (int) (btn.getWidth() + padding);
        }
    }

}
