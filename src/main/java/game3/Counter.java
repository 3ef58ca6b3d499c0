/*
 * Ticker that draws a small rounded badge near the top-right corner with an icon and the current
 * count; execute does nothing, so count only changes when other code sets it.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Counter extends Ticker
{
  public static Image[] images;
  
  public Counter()
  {
    // The image array is static and shared; each construction refreshes both entries from the
    // gameplay message images.
    if (images == null) {
      images = new Image[2];
    }
    images[0] = GameplayScreen.messageImages[0];
    images[1] = GameplayScreen.messageImages[1];
  }
  
  @Override
  public final void execute() {}
  
  @Override
  public final void paint(Graphics g)
  {
    // Undoes any translation so the badge uses absolute screen coordinates.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
    g.setColor(14279153);
    g.m(GameCanvas.wdith - 60, 5, 34, 20, 6, 6);
    g.setColor(4682453);
    g.l(GameCanvas.wdith - 58, 7, 30, 16);
    g.drawImage(images[0], GameCanvas.wdith - 56, 9, 0);
    Fonts.regular.drawString(g, String.valueOf(count), GameCanvas.wdith - 32, 9, 2);
  }
  
  /**
   * Value shown in the badge, turned into text at each paint.
   */
  public int count;
}
