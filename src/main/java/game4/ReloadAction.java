/*
 * Menu callback that copies the path and id at the screen's selected index into TerrainMidlet,
 * applies the selection and saves the index under mcntn_data; it does nothing when there are no
 * entries.
 */
package game4;

final class ReloadAction implements Callback {
  private LoginAction login;

  ReloadAction(LoginAction login) {
    this.login = login;
  }

  @Override
  public final void run() {
    if (PathWalker.entryNames == null || PathWalker.entryNames.length == 0) {
      return;
    }
    TerrainMidlet.selectedPath = PathWalker.entryPaths[login.screen.selectedIndex];
    TerrainMidlet.selectedId = PathWalker.entryIds[login.screen.selectedIndex];
    String savedString = TerrainMidlet.selectedPath;
    int savedNumber = TerrainMidlet.selectedId;
    login.screen.applySelection();
    MathUtils.saveByte("mcntn_data", login.screen.selectedIndex);
  }
}
