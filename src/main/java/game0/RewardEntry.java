package game0;

/**
 * One event row of RewardScreen: the entry's id, the title shown, and the command run when it is
 * chosen (a link, "napthe:", "nhanqua:" or else a reward request by id).
 */
public final class RewardEntry {
   public String id = "";
   public String title = "";
   public String command = "";
}
