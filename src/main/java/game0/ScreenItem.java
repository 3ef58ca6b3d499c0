package game0;

/**
 * One inbox message of ItemListScreen3: the sender's id (0 for a system notice), the title line
 * and the message text.
 */
public final class ScreenItem {
   public int id;
   public String title = "";
   public String message = "";
}
