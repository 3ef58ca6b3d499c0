package game0;

/**
 * One mission row of TaskScreen: its title and reward text, the progress towards the required
 * count, and whether it is done (then the complete command claims it by id).
 */
public final class Task {
   public byte id;
   public byte level;
   public String title = "";
   public String description = "";
   public int total;
   public int progress;
   public boolean done;
}
