/*
 * Draws the level marks behind item icons through one shared instance. drawBonus fills a coloured
 * square and prints the level. drawOrbs runs up to four trails of six dots around a square border,
 * moving one step per GameCanvas.gameTick, so calling it each frame animates them.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public class RingEffect {
  /**
   * Every border path uses step = cellSize - 2 = 16, so one lap takes 64 ticks.
   */
  private static int cellSize = 18;

  /**
   * Square colour per level, indexed by min(level, 16); levels 0 to 3 get colour 0.
   */
  private int[] sizeColors = {
      0, 0, 0, 0, 600841, 600841, 667658, 667658,
      3346944, 3346688, 4199680, 5052928, 3276851, 3932211, 4587571, 5046280,
      6684682, 3359744
  };
  /**
   * One row per level group from drawOrbs, and one shade per dot from the leading dot to the tail.
   */
  private int[][] ringPalette = {
      {18687, 16869, 15052, 13235, 11161, 9344},
      {45824, 39168, 32768, 26112, 19712, 13056},
      {16744192, 15037184, 13395456, 11753728, 10046464, 8404992},
      {13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
      {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}
  };
  /**
   * Dot sizes in pixels, lead dot first. The array's length also sets the number of dots per
   * trail, which a palette row's six shades must cover.
   */
  private int[] ringWidths = {2, 1, 1, 1, 1, 1};

  public static RingEffect instance() {
    return Holder.instance;
  }

  // X position of a point moving around the border of a square
  private static int ringOffsetX(int offset) {
    int step = cellSize - 2;
    // For non-negative offsets, phase runs 0 to 63: 0–15 is the top edge (x = phase), 16–31 the
    // right edge (x = 16), 32–47 the bottom edge (x = 16 - phase % 16) and 48–63 the left edge (x
    // = 0). For example, offset 20 gives x 16.
    int phase = offset % (step * 4);
    if (phase >= 0 && phase < step)
      return phase % step;
    if (step <= phase && phase < step * 2)
      return step;
    if (step * 2 <= phase && phase < step * 3)
      return step - phase % step;
    return 0;
  }

  // Y position of a point moving around the border of a square
  private static int ringOffsetY(int offset) {
    int step = cellSize - 2;
    // Matching y: 0 on the top edge, phase % 16 down the right, 16 on the bottom, then 16 - phase
    // % 16 up the left. Offset 20 gives y 4, so that point is (16, 4).
    int phase = offset % (step * 4);
    if (phase >= 0 && phase < step)
      return 0;
    if (step <= phase && phase < step * 2)
      return phase % step;
    if (step * 2 <= phase && phase < step * 3)
      return step;
    return step - phase % step;
  }

  /**
   * index must be 0 or more; values past 16 reuse entry 16. The 17-pixel square starts one pixel
   * left of and below (x, y).
   */
  public final void drawBonus(int x, int y, int index, Graphics graphics) {
    graphics.setColor(sizeColors[Math.min(index, 16)]);
    int size = cellSize - 1;
    graphics.fillRect(x - 1, y + 1, size, size);
    Fonts.fontSmall.drawString(graphics, "+" + index, x + 11, y - 5, Fonts.LEFT);
  }

  /**
   * count picks a palette row: below 4 is row 0, 4–7 row 1, 8–11 row 2, 12–14 row 3, and 15 and up
   * row 4. The first trail always draws, and extra trails 1, 2 or 3 edges behind it appear as
   * count rises: 1 shows one trail, 2 two, 3 three and 7 four. Within a trail, dot i lags 4*i
   * ticks.
   */
  public final void drawOrbs(int x, int y, int count, Graphics graphics) {
    int step = cellSize - 2;
    int group = 0;
    if (count >= 4) {
      if (count < 8)
        group = 1;
      else if (count < 12)
        group = 2;
      else if (count > 14)
        group = 4;
      else
        group = 3;
    }

    for (int i = 0; i < ringWidths.length; i ++) {
      int half = step / 2;
      int tick = GameCanvas.gameTick, lag = i << 2;
      int drawX = x - half + ringOffsetX(tick - lag);
      int drawY = y - half + ringOffsetY(GameCanvas.gameTick - lag);
      graphics.setColor(ringPalette[group][i]);
      int size = ringWidths[i];
      int halfSize = size / 2;
      graphics.fillRect(drawX - halfSize, drawY - halfSize, size, size);
    }

    // At counts 4 and 8, the first count of a new row, the opposite trail uses the previous row's
    // colours.
    if (count == 4 || count == 8) {
      for (int i = 0; i < ringWidths.length; i ++) {
        int half = step / 2;
        int tick = GameCanvas.gameTick, offset = step * 2, lag = i << 2;
        int drawX = x - half + ringOffsetX(tick - offset - lag);
        int drawY = y - half + ringOffsetY(GameCanvas.gameTick - offset - lag);
        graphics.setColor(ringPalette[group - 1][i]);
        int size = ringWidths[i];
        int halfSize = size / 2;
        graphics.fillRect(drawX - halfSize, drawY - halfSize, size, size);
      }
    }

    if (count != 1 && count != 4 && count != 8) {
      for (int i = 0; i < ringWidths.length; i ++) {
        int half = step / 2;
        int tick = GameCanvas.gameTick, offset = step * 2, lag = i << 2;
        int drawX = x - half + ringOffsetX(tick - offset - lag);
        int drawY = y - half + ringOffsetY(GameCanvas.gameTick - offset - lag);
        graphics.setColor(ringPalette[group][i]);
        int size = ringWidths[i];
        int halfSize = size / 2;
        graphics.fillRect(drawX - halfSize, drawY - halfSize, size, size);
      }
    }

    if (count != 1 && count != 4 && count != 8 && count != 12 && count != 2 && count != 5 && count != 9) {
      for (int i = 0; i < ringWidths.length; i ++) {
        int half = step / 2;
        int tick = GameCanvas.gameTick, offset = step, lag = i << 2;
        int drawX = x - half + ringOffsetX(tick - offset - lag);
        int drawY = y - half + ringOffsetY(GameCanvas.gameTick - offset - lag);
        graphics.setColor(ringPalette[group][i]);
        int size = ringWidths[i];
        int halfSize = size / 2;
        graphics.fillRect(drawX - halfSize, drawY - halfSize, size, size);
      }
    }

    if (count != 1 && count != 4 && count != 8 && count != 12 && count != 2 && count != 5 && count != 9 && count != 13 && count != 3 && count != 6 && count != 10 && count != 15) {
      for (int i = 0; i < ringWidths.length; i ++) {
        int half = step / 2;
        int tick = GameCanvas.gameTick, offset = step * 3, lag = i << 2;
        int drawX = x - half + ringOffsetX(tick - offset - lag);
        int drawY = y - half + ringOffsetY(GameCanvas.gameTick - offset - lag);
        graphics.setColor(ringPalette[group][i]);
        int size = ringWidths[i];
        int halfSize = size / 2;
        graphics.fillRect(drawX - halfSize, drawY - halfSize, size, size);
      }
    }
  }
}
