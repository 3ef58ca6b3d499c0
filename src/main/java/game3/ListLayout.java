/*
 * Measures a vector of MenuItems. Width is the widest label plus 10, at least 100. Height is 30
 * pixels per item on touch devices or 24 otherwise, plus 4. The block is centred vertically, so
 * three items without touch give 76 and topY is (hieght - 76) / 2.
 */
package game3;

import java.util.Vector;

public final class ListLayout
{

    public final void setItems(Vector vector)
    {
    	int stepY  = GameCanvas.isTouch ? 30 : 24;
        items = vector;
        maxWidth = 0;
        totalHeight = 0;
        for(int i = 0; i < vector.size(); i++)
        {
            MenuItem menuItemEx = (MenuItem)vector.elementAt(i);
            int j = Fonts.menuFont.getWidth(menuItemEx.label);
            if(j > maxWidth)
                maxWidth = j;
            totalHeight += stepY;
        }

        maxWidth += 5;
        maxWidth += 5;
        if(maxWidth < 100)
            maxWidth = 100;
        totalHeight += 4;
        topY = GameCanvas.hieght - totalHeight >> 1;
        bottomY = GameCanvas.hieght - 24;
        ready = true;
        scrollIndex = 0;
    }

    public Vector items;
    public int topY;
    public int totalHeight;
    public int bottomY;
    public int scrollIndex;
    public boolean ready;
    private int maxWidth;
}
