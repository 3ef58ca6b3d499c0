/*
 * Plain data for one menu row; rank -1 marks a group header.
 */
package game4;

public final class MenuItem {
  public byte rank;

  public String label = "";

  public byte sortKey;

  public byte iconType;

  public MenuItem() {
  }

  public MenuItem(byte n) {
    rank = -1;
    iconType = 0;
    sortKey = n;
  }
}
