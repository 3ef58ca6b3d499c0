/*
 * Popup list of MenuItem2 entries, driven once per frame: setEntries sizes and places the box from
 * the labels and the screen size. update then moves the selection with keys or taps, scrolls, and
 * runs the chosen entry's action, clearing active when the list should close. Scroll state lives
 * in static fields, so every ListSelector shares it.
 */
package game4;

import java.util.Vector;

public final class ListSelector {
  public Vector entries;

  public int selectedIndex, left, bottom, width, height, top, itemSpacing;

  public static int scrollOffset;

  public static int listWidth;

  public static int listHeight;

  public boolean active;

  public static int savedScroll;

  private int savedOffset = 0;

  private boolean touchActive = false;

  public static int maxScrollOffset;

  public final void update() {
    if (GameCanvas.inputKey[2]) {
      if (--selectedIndex < 0)
        selectedIndex = entries.size() - 1;
      // Keeps the selection two rows below the top; e.g. index 5 with row height 30 gives 90,
      // which is clamped below.
      scrollOffset = selectedIndex * (BaseScreen.itemHeight + itemSpacing)
          - (BaseScreen.itemHeight + itemSpacing) * (2);
    } else if (GameCanvas.inputKey[8]) {
      if (++selectedIndex > entries.size() - 1)
        selectedIndex = 0;
      scrollOffset = selectedIndex * (BaseScreen.itemHeight + itemSpacing)
          - (BaseScreen.itemHeight + itemSpacing) * (2);
    } else if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12]
        || BaseScreen.isCommandPressed((byte) 2) || BaseScreen.isCommandPressed((byte) 0)) {
      active = false;
      if (entries.size() > 0) {
        ((MenuItem2) entries.elementAt(selectedIndex)).action.run();
      }
    } else if (GameCanvas.inputKey[13] || BaseScreen.isCommandPressed((byte) 1)) {
      active = false;
    }
    if (GameCanvas.onTouch) {
      if (!touchActive) {
        savedOffset = savedScroll;
        touchActive = true;
      }
      // A drag scrolls from the offset captured when the touch began, by the gap between xTouch
      // and yTouch.
      scrollOffset = savedOffset
          + (GameCanvas.xTouch - GameCanvas.yTouch);
    }
    if (GameCanvas.onClick) {
      touchActive = false;
      // A release counts as a tap only if that gap is under 10 and it lands in the box; the first
      // tap on a row selects it and a second tap runs its action.
      if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
          && GameCanvas.checkClick(left, bottom, width, height)) {
        touchActive = false;
        // Finds the row under the tap; e.g. savedScroll 60, yTouch - bottom 45 and row height 30
        // give row 3.
        int x = (savedScroll + GameCanvas.yTouch - bottom)
            / (BaseScreen.itemHeight + itemSpacing);
        if (x >= entries.size()) {
          // Taps on the padding under the last row do nothing.
        } else if (selectedIndex != x) {
          selectedIndex = x;
        } else {
          active = false;
          if (entries.size() > 0) {
            ((MenuItem2) entries.elementAt(selectedIndex)).action.run();
          }
        }
      }
    }
    if (scrollOffset > maxScrollOffset)
      scrollOffset = maxScrollOffset;
    if (scrollOffset < 0)
      scrollOffset = 0;
    // savedScroll, the base for the next drag, is refreshed only when the selection is on the
    // first or last entry.
    if (selectedIndex == entries.size() - 1 || selectedIndex == 0) {
      savedScroll = scrollOffset;
    }
    BaseScreen.resetKeys();
  }

  public final void setEntries(Vector entries, int alignment) {
    this.entries = entries;
    itemSpacing = (GameCanvas.isTouch ? 10 : 0);
    width = 0;
    height = 0;
    for (int i = 0; i < entries.size(); i++) {
      MenuItem2 entry = ((MenuItem2) entries.elementAt(i));
      int width = TextRenderer.menuFont.stringWidth(entry.label);
      if (width > this.width)
        this.width = width;
      height += BaseScreen.itemHeight + itemSpacing;
    }
    width += 10;
    if (width < 115)
      width = 115;
    
    height += 4;
    if (alignment == 0)
      left = 2;
    else if (alignment == 1)
      left = GameCanvas.wdith - width - 2;
    else
      left = (GameCanvas.wdith >> 1) - (width >> 1);
    bottom = GameCanvas.hieght - 21 - height - 6 - itemSpacing;
    top = GameCanvas.hieght - BaseScreen.itemHeight - itemSpacing;

    // Touch screens show as many rows as fit below the header, and other screens show 7; longer
    // lists get a box of that many rows and scroll.
    int maxItemCount = (GameCanvas.hieght - BaseScreen.headerHeight - 10)
        / (BaseScreen.itemHeight + itemSpacing);
    if (!GameCanvas.isTouch)
      maxItemCount = 7;
    if (entries.size() > maxItemCount) {
      bottom = GameCanvas.hieght
          - (BaseScreen.itemHeight + itemSpacing) * maxItemCount - 31
          - itemSpacing;
      height = (BaseScreen.itemHeight + itemSpacing) * maxItemCount + 4;
    }
    if(GameCanvas.hieght<200 && !GameCanvas.isTouch)
    bottom+=10;
    
    active = true;
    selectedIndex = 0;
    // The scroll range covers the rows beyond the visible count; e.g. 10 entries, 7 visible and
    // row height 30 give 90.
    maxScrollOffset = this.entries.size()
        * (BaseScreen.itemHeight + itemSpacing)
        - (BaseScreen.itemHeight + itemSpacing)
        * maxItemCount;
    if (maxScrollOffset < 0)
      maxScrollOffset = 0;
    scrollOffset = 0;
    savedScroll = 0;
  }
}
