/*
 * Does nothing when PathWalker.labels is null or empty. Otherwise it copies the path and level at
 * the owner screen's index into TerrainMidlet, saves settings and stores that index under
 * "mcntn_data".
 */
package game3;

final class SaveSelectionAction implements Action {
    private SaveSlotScreen screen;

    SaveSelectionAction(SaveSlotScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (PathWalker.labels == null || PathWalker.labels.length == 0) {
            return;
        }
        TerrainMidlet.selectedPath = PathWalker.paths[SaveSlotScreen.getOwner(screen).screen.index];
        TerrainMidlet.selectedLevel = PathWalker.levels[SaveSlotScreen.getOwner(screen).screen.index];
        String menu = TerrainMidlet.selectedPath;
        int level = TerrainMidlet.selectedLevel;
        SaveSlotScreen.getOwner(screen).screen.saveSettings();
        GameUtil.saveByte("mcntn_data", SaveSlotScreen.getOwner(screen).screen.index);
    }
}
