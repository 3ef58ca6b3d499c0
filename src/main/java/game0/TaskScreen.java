/*
 * Shows a vertical list of tasks in 65 px rows, each with its title, a progress bar, a count, a
 * description and a done or not-done icon. setTasks must run first with a non-empty list, because
 * updateCommand and getSelectedTask index into tasks. setTasks also sets rowHeight and maxScroll
 * and fixes the selection. Keys, drags and taps change selected and scrollTarget. tick calls
 * animateScroll to move scrollPos toward scrollTarget, and paint shifts the list by scrollPos.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TaskScreen extends BaseScreen
{
	public static TaskScreen instance;
	private int scrollTarget;
	private int scrollPos;
	private int scrollVelocity;
	private int maxScroll;
	private boolean dragging = false;
	private Vector tasks = new Vector();
	private int selected;
	private int rowHeight;
	private int touchStartX;
	private int touchStartScroll;

	public TaskScreen() 
	{
		this.leftCommand = new MenuItem2(Strings.leftCommandText(), new ListenerStub());
	}
	
	private void updateCommand() 
	{
		// Only a done task gets a centre command. Otherwise it is cleared.
		this.centerCommand = this.getSelectedTask().done ? new MenuItem2(Strings.completeCommandText(), new ReturnAction(this)) : null;
	}

	@Override
    public final void animateScroll() 
	{
		if (scrollPos != scrollTarget) 
		{
			// The arithmetic shift floors: a gap of 1..3 below the target moves 1 px a step.
			scrollVelocity = (scrollTarget - scrollPos) >> 2;
			if (scrollVelocity == 0) scrollVelocity = 1;
			scrollPos += scrollVelocity;
		}
	}
	
	@Override
    public final void update() 
	{
		super.update();

		// --- Keyboard Down ---
		if (GameCanvas.inputKey[8]) 
		{
			GameCanvas.inputKey[8] = false;
			selected++;
			// Wraps from the last task back to the first.
			if (selected == tasks.size()) selected = 0;
			updateCommand();
			// Aims the scroll so the selected row sits near the bottom of the list area. With
			// screenHeight 320 and lineHeight 20, selected 5 gives 325 - 260 = 65 before clamping
			// to 0..maxScroll.
			scrollTarget = selected * rowHeight - (GameCanvas.screenHeight - (lineHeight * 3));
			if (scrollTarget < 0) scrollTarget = 0;
			if (scrollTarget > maxScroll) scrollTarget = maxScroll;
			// Wrapping to the first or last task jumps at once instead of easing across the whole
			// list.
			if (selected == tasks.size() - 1 || selected == 0) 
			{
				scrollPos = scrollTarget;
			}
		} 
		// --- Keyboard Up ---
		else if (GameCanvas.inputKey[2]) 
		{
			GameCanvas.inputKey[2] = false;
			selected--;
			if (selected < 0) selected = tasks.size() - 1;
			updateCommand();
			scrollTarget = selected * rowHeight - (GameCanvas.screenHeight - (lineHeight * 3));
			if (scrollTarget < 0) scrollTarget = 0;
			if (scrollTarget > maxScroll) scrollTarget = maxScroll;
			if (selected == tasks.size() - 1 || selected == 0) 
			{
				scrollPos = scrollTarget;
			}
		} 
		else 
		{
			// Left and right keys are consumed without effect
			if (GameCanvas.inputKey[4]) 
			{
				GameCanvas.inputKey[4] = false;
			} 
			else if (GameCanvas.inputKey[6]) 
			{
				GameCanvas.inputKey[6] = false;
			}
		}

		// --- Touch Drag ---
		if (GameCanvas.onTouch) 
		{
			if (!dragging) 
			{
				touchStartScroll = scrollPos;
				dragging = true;
				touchStartX = GameCanvas.pointerX;
			}
			scrollTarget = touchStartScroll + (GameCanvas.pressY - GameCanvas.yTouch);
			if (scrollTarget > maxScroll) scrollTarget = maxScroll;
			if (scrollTarget < 0) scrollTarget = 0;
		}

		// --- Touch Click ---
		if (GameCanvas.onClick) 
		{
			dragging = false;
			// A touch that drifted more than 50 px sideways since it started is not treated as a
			// tap.
			if (Math.abs(GameCanvas.pointerX - touchStartX) <= 50) 
			{
				int movement = GameCanvas.pressY - GameCanvas.yTouch;
				if (GameCanvas.checkClick(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - barHeight) && Math.abs(movement) < 10) 
				{
					// Converts the tap to a row through scroll plus tap y minus the header height.
					// With scroll 0 and lineHeight 20, a tap at y 140 gives 100/65 = row 1.
					int offset = scrollTarget + GameCanvas.yTouch - (lineHeight << 1);
					int selectedRow = offset < 0 ? -1 : offset / rowHeight;
					// A tap on the selected row runs the centre command when present, otherwise the right one.
					if (selectedRow == selected) 
					{
						if (centerCommand == null) 
						{
							if (rightCommand != null) rightCommand.action.run();
						} 
						else 
						{
							centerCommand.action.run();
						}
					}
					selected = selectedRow;
					if (selected < 0) selected = 0;
					// Clamps into the list, so a tap below the last row selects the last task.
					if (selected >= tasks.size()) selected = tasks.size() - 1;
					updateCommand();
				}
			}
		}
	}
	
	@Override
    public final void paint(Graphics g) 
	{
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Background.draw(g);
		Background2.draw(g);

		for (int x = 0; x <= GameCanvas.screenWidth; x += 32) 
		{
			g.drawImage(BattleLobby.backgroundImage, x, GameCanvas.screenHeight - 62, 0);
		}

		g.setColor(0x157ABA);
		g.fillRect(0, 25, GameCanvas.screenWidth, lineHeight);
		Fonts.header.drawString(g, "NHI\u1ec6M V\u1ee4", GameCanvas.screenWidth / 2, 3, 17);
		Fonts.label.drawString(g, "Nhi\u1ec7m v\u1ee5", 10, 28, Fonts.LEFT);
		Fonts.label.drawString(g, "Ho\u00e0n th\u00e0nh", GameCanvas.screenWidth - 10, 28, Fonts.RIGHT);
		// The list starts below the 25 px title band and the column header row.
		g.translate(0, lineHeight + 25);
		
		int startY = 0;
		g.setClip(0, 1, GameCanvas.screenWidth, GameCanvas.screenHeight - 46 - lineHeight);
		g.translate(0, -scrollPos);

		for (int i = 0; i < tasks.size(); i++) 
		{
			if (i == selected) 
			{
				g.setColor(0xFFD200);
				g.fillRect(0, startY, GameCanvas.screenWidth, rowHeight);
			}

			// Skips drawing rows that lie outside the visible band, using the current translation.
			// The highlight is still filled regardless.
			if (i * rowHeight + rowHeight > -g.getTranslateY() && i * rowHeight < -g.getTranslateY() + GameCanvas.screenHeight)
			{
				Task task = (Task) tasks.elementAt(i);
				Fonts.detail.drawString(g, task.title, 7, startY + 10, Fonts.LEFT);
				
				g.setColor(0x17393E);
				g.fillRect(5, startY + 26, 102, 17);
				
				g.setColor(0x24496D);
				g.fillRect(6, startY + 27, 100, 15);
				
				// Bar width in pixels of a 100 px track: 3 of 4 gives 75. task.total must not be
				// zero.
				int progress = task.progress * 100 / task.total;
				g.setColor(0xFFDB49);
				g.fillRect(6, startY + 27, progress, 15);
				
				Fonts.detail.drawString(g, task.progress + "/" + task.total, 56, startY + 26, Fonts.CENTER);
				Fonts.detail.drawString(g, task.description, 7, startY + 43, Fonts.LEFT);
				
				g.drawImage(!task.done ? GameScreen.buttonIcons[1] : GameScreen.buttonIcons[0], GameCanvas.screenWidth - 20, startY + 32, 3);
			}
			
			startY += rowHeight;
		}

		super.paint(g);
	}
	
	@Override
    public final void tick() 
	{
		this.animateScroll();
		Background2.update();
	}
	
	public final void setTasks(Vector tasks) 
	{
		this.tasks = tasks;
		this.rowHeight = 65;
		// Total list height minus the visible area between the header rows and the bar, plus 10
		// px. Ten tasks with screenHeight 320, lineHeight 20 and barHeight 30 give 650 - 250 + 10
		// = 410.
		this.maxScroll = this.tasks.size() * this.rowHeight - (GameCanvas.screenHeight - (lineHeight + lineHeight + barHeight)) + 10;
		if (this.maxScroll < 0) this.maxScroll = 0;
		// A shorter new list resets the selection to the first task, and the command is then
		// rebuilt for it.
		if (this.selected >= this.tasks.size()) this.selected = 0;
		this.updateCommand();
	}
	
	public final Task getSelectedTask() 
	{
		return (Task)this.tasks.elementAt(this.selected);
	}
}
