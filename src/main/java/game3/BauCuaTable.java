/*
 * Runs the table screen for a betting game with six faces and three dice, for up to eight seats.
 * Outside callers push state into the table: startPhase switches between a betting phase and a
 * transfer phase, setSeatBets and transferChips fill the per-seat chip grid, and setDiceResults
 * and setWinnings deliver the outcome. update turns keys and touches into local bet or transfer
 * choices and sends them through GameClient. paint draws the faces, chips, dice and players from
 * the same grid. tick drives updateTimers, which logs the result and calls resetRound once
 * resetDelay has passed after setDiceResults.
 */
package game3;

import java.sql.Timestamp;
import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class BauCuaTable extends RoomScreen {

	/**
	 * Gives every field its starting value, then builds the soft-key menu before clearing the
	 * round. refreshMenu reads turnPlayerId and TerrainMidlet.myInfo, so both must already be
	 * readable when a table is constructed; any exception is printed and the table is still
	 * created.
	 */
	public BauCuaTable() {
		// Eight seats by six faces; each cell is the chip count that seat has on that face.
		bets = new int[8][6];

		playerBets = new int[6];
		winnings = new long[8];
		isBettingPhase = false;
		isTransferPhase = false;
		seatIndex = -1;
		faceCounts = new int[6];
		diceResults = new int[3];
		// A limit of 600 gives a countdown of 600 / 60 = 10 in updateTimers and in the time label.
		roundDuration = 600;

		faceNames = new String[] { "Nai", "Bầu", "Gà", "Cá", "Cua", "Tôm" };
		minPlayers = 1;
		transferSource = -1;
		transferTarget = -1;
		selectingSource = true;
		cursorIndex = 0;
		transferSeat = -1;
		allReady = false;
		gameStarted = false;
		bettingSecondsLeft = 0;
		transferSecondsLeft = 0;
		phaseStart = 0;

		isBettingStage = false;
		isTransferStage = false;
		myReady = 0;
		resultTime = 0;
		resultPending = false;
		// Milliseconds between setDiceResults and the automatic resetRound.
		resetDelay = 6000;

		lastAnimTime = 0;
		animInterval = 200;
		try {

			refreshMenu();
			resetRoundState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets myReady to 1 only when the local player has a seat and that seat's ready flag is set,
	 * so refreshMenu can choose between the ready and cancel-ready labels.
	 */
	private void updateReadyState() {
		int seat = this.findMySeat();
		this.myReady = 0;
		if (seat >= 0 && seat < players.size()) {
			if (((PlayerInfo) players.elementAt(seat)).ready) {
				this.myReady = 1;
			}
		}

	}

	/**
	 * Appends one line to the shared history, such as "hh:mm:ss: Bầu x2, Cua x1" for dice 1, 1, 4.
	 * It reads faceCounts, so it must run before resetRound clears them.
	 */
	private void addLogEntry() {
		// Drops the oldest line first so history holds at most ten entries.
		if (history.size() >= 10) {
			history.removeElementAt(0);
		}

		long timeStamp = System.currentTimeMillis();
		String timeString = new Timestamp(timeStamp).toString();
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", so characters 11 to 18 are the
		// hh:mm:ss part.
		String logMessage = timeString.substring(11, 19) + ": ";
		boolean hasNonZeroCount = false;

		for (int i = 0; i < this.faceNames.length; ++i) {
			if (this.faceCounts[i] > 0) {
				if (hasNonZeroCount) {
					logMessage = logMessage + ", ";
				}

				logMessage = logMessage + this.faceNames[i] + " x" + this.faceCounts[i];
				hasNonZeroCount = true;
			}
		}

		// A round with all counts at zero leaves no history line.
		if (hasNonZeroCount) {
			history.addElement(logMessage);
		}

	}

	/**
	 * Adds to faceCounts without clearing it first, so startPhase or resetRound must zero the
	 * counts before each new result. Each dice value must be 0 to 5 or the index is out of range.
	 */
	private void countDice() {
		for (int i = 0; i < 3; ++i) {
			this.faceCounts[this.diceResults[i]]++;
		}

	}

	/**
	 * Truncates to the largest unit reached: 2,500,000 gives "2tr", 1,999 gives "1k" and 999 stays
	 * "999".
	 */
	private String formatMoney(long amount) {
		return amount >= 1000000000L ? amount / 1000000000L + "tỷ"
				: (amount >= 1000000L ? amount / 1000000L + "tr"
						: (amount >= 1000L ? amount / 1000L + "k" : String.valueOf(amount)));
	}

	/**
	 * Returns the index in players whose id matches the local player, or -1 when the local player
	 * is not seated.
	 */
	private int findMySeat() {
		for (int i = 0; i < players.size(); i++) {
			PlayerInfo player = (PlayerInfo) players.elementAt(i);
			if (player.id == TerrainMidlet.myInfo.id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A tap on a face does one of two things. During betting it adds one chip to that face, capped
	 * at 6, and resends all six counts. During transfer it is a two-step choice: the first tap
	 * picks a source face, and the second picks a different target and sends the transfer.
	 */
	private void onFaceClicked(int faceIndex) {
		if (!this.canAct()) {
			return;
		}

		if (this.isBettingPhase) {
			this.playerBets[faceIndex]++;
			if (this.playerBets[faceIndex] > 6) {
				this.playerBets[faceIndex] = 6;
			}

			this.sendPlayerBets();
		} else if (this.isTransferPhase && this.findMySeat() >= 0) {
			if (this.selectingSource) {
				boolean hasAnyBet = false;
				for (int i = 0; i < 8; i++) {
					if (i < players.size()) {
						PlayerInfo player = (PlayerInfo) players.elementAt(i);
						// The turn player's seat and empty seats (id -1) never count toward a
						// face's chips. This filter appears wherever the chips on a face are
						// counted.
						if (player.id != -1 && player.id != turnPlayerId && bets[i][faceIndex] > 0) {
							hasAnyBet = true;
							break;
						}
					}
				}

				if (hasAnyBet) {
					this.transferSource = faceIndex;
					this.selectingSource = false;
					GameCanvas.sendDialog("Đã chọn nguồn: " + this.faceNames[faceIndex] + ". Chọn đích để tả.");
				} else {
					GameCanvas.sendDialog("Con vật này không có chip để tả!");
				}
			} else {
				// Tapping the source again is refused, and the selection stays open so another
				// target can be picked.
				if (faceIndex != this.transferSource) {
					this.transferTarget = faceIndex;
					this.sendTransfer(this.transferSource, faceIndex);
					GameCanvas.sendDialog(
							"Đã tả: " + this.faceNames[this.transferSource] + " -> " + this.faceNames[this.transferTarget]);
					this.transferSource = -1;
					this.transferTarget = -1;
					// Clears the selection so the next tap starts a new source choice.
					this.selectingSource = true;
				} else {
					GameCanvas.sendDialog("Không thể tả cùng một con vật!");
				}
			}
		}

	}

	/**
	 * Hit-tests two rows of three 40x40 cells on a 45-pixel pitch, starting 65 pixels left of the
	 * screen centre. The top row maps to faces 0 to 2 and the bottom row to faces 3 to 5. The
	 * first hit moves the cursor there and stops.
	 */
	private void handleTouchFaces() {
		if (!this.canAct() || !GameCanvas.onClick)
			return;

		int width = 40;
		int height = 40;

		int row1Y = 84;
		int row1Start = GameCanvas.wdith / 2 - 65;
		for (int i = 0; i < 3; i++) {
			int columnX = row1Start + i * 45;
			if (GameCanvas.checkClick(columnX, row1Y, width, height)) {
				cursorIndex = i;
				onFaceClicked(i);
				return;
			}
		}

		int row2Y = 134;
		int row2Start = GameCanvas.wdith / 2 - 65;
		for (int i = 0; i < 3; i++) {
			int columnX = row2Start + i * 45;
			if (GameCanvas.checkClick(columnX, row2Y, width, height)) {
				cursorIndex = 3 + i;
				onFaceClicked(3 + i);
				return;
			}
		}
	}

	/**
	 * Clears every phase flag, selection, countdown and array. It is used only by the constructor;
	 * resetRound does the same clearing and also notifies other code.
	 */
	private void resetRoundState() {
		this.resultShown = false;
		this.isBettingPhase = false;
		this.isTransferPhase = false;
		this.seatIndex = -1;
		this.transferSource = -1;
		this.transferTarget = -1;
		this.selectingSource = true;
		this.cursorIndex = 0;
		this.transferSeat = -1;
		this.allReady = false;
		this.gameStarted = false;
		this.bettingSecondsLeft = 0;
		this.transferSecondsLeft = 0;
		this.isBettingStage = false;
		this.isTransferStage = false;
		this.resultPending = false;
		this.resultTime = 0L;

		int i;
		for (i = 0; i < 6; ++i) {
			this.faceCounts[i] = 0;
			this.playerBets[i] = 0;
		}

		for (i = 0; i < 3; ++i) {
			this.diceResults[i] = 0;
		}

		for (i = 0; i < 8; ++i) {
			this.winnings[i] = 0L;

			for (int j = 0; j < 6; ++j) {
				this.bets[i][j] = 0;
			}
		}

	}

	/**
	 * Draws up to four chips in the face's bottom-right corner, moving left 12 pixels for each
	 * seat with chips on this face, and labels each chip with that seat's count.
	 */
	private void drawChips(q g, int faceX, int faceY, int faceSize, int faceIndex) {
		int chipSize = 12;
		int margin = 4;

		int startX = faceX + faceSize - chipSize - margin;
		int startY = faceY + faceSize - chipSize - margin;
		int chipCount = 0;

		for (int i = 0; i < 8 && chipCount < 4; i++) {
			if (i < players.size()) {
				PlayerInfo player = (PlayerInfo) players.elementAt(i);
				if (player.id != -1 && player.id != turnPlayerId) {
					int bet = bets[i][faceIndex];
					if (bet > 0) {
						int offsetX = startX - chipCount * chipSize;
						int offsetY = startY;

						try {
							int colorIndex = 0;
							// colorIndex counts the eligible seats before seat i. With seat 0 as
							// turn player and seats 1 and 2 betting, seat 2 gets index 1 and so
							// uses the chip row at 12 pixels.
							for (int j = 0; j <= i; j++) {
								if (j < players.size()) {
									PlayerInfo p = (PlayerInfo) players.elementAt(j);
									if (p.id != -1 && p.id != turnPlayerId) {
										if (j == i)
											break;
										colorIndex++;
									}
								}
							}
							int chipY = (colorIndex % 4) * chipSize;
							g.g(BauCuaTable.chipImage, 0, chipY, chipSize, chipSize, 0, offsetX, offsetY, 0);
							g.u(0);
							Fonts.smallFont.drawText(g, String.valueOf(bet), offsetX + chipSize / 2, faceY + faceSize - 8,
									2);
						} catch (Exception e) {
							// Fallback when the chip image fails: a plain square coloured by draw
							// order instead of by seat.
							int[] colors = { 65280, 16776960, 16711680, 16711935 };
							g.u(colors[chipCount % colors.length]);
							g.l(offsetX, offsetY, chipSize, chipSize);
							Fonts.buttonFont.drawText(g, String.valueOf(bet), offsetX + chipSize / 2,
									faceY + faceSize - 8, 2);
						}

						chipCount++;
					}
				}
			}
		}
	}

	/**
	 * Shows the pending source and, once chosen, the target, but only to the player who may
	 * transfer now.
	 */
	private void drawTransferHint(q g, int y) {
		if (this.isTransferPhase && this.canAct()) {
			if (this.transferSource >= 0) {
				if (this.transferTarget < 0) {
					Fonts.smallFont.drawText(g,
							"Nguồn: " + this.faceNames[this.transferSource] + " - Chọn đích", 10, y + 115, 0);
				} else {
					String hint = "Tả: " + this.faceNames[this.transferSource] + " -> "
							+ this.faceNames[this.transferTarget];
					Fonts.smallFont.drawText(g, hint, 10, y + 115, 0);
				}
			}
		}

	}

	/**
	 * Draws the sum of one seat's chips over all six faces near that seat's avatar. The turn
	 * player, empty seats and seats with zero chips get nothing.
	 */
	private void drawFaceTotal(q g, int seatIndex, int centerX, int y) {
		if (seatIndex >= 0 && seatIndex < players.size()) {
			PlayerInfo player = (PlayerInfo) players.elementAt(seatIndex);
			if (player.id == -1 || player.id == turnPlayerId) {
				return;
			}

			int totalChips = 0;

			for (int face = 0; face < 6; face++) {
				totalChips += bets[seatIndex][face];
			}

			if (totalChips > 0) {
				int chipSize = 12;

				try {
					int colorIndex = 0;
					// Same seat-order colour index as drawChips, so a seat's total matches the
					// colour of its chips on the faces.
					for (int j = 0; j <= seatIndex; j++) {
						if (j < players.size()) {
							PlayerInfo p = (PlayerInfo) players.elementAt(j);
							if (p.id != -1 && p.id != turnPlayerId) {
								if (j == seatIndex)
									break;
								colorIndex++;
							}
						}
					}
					int chipY = (colorIndex % 4) * chipSize;
					g.g(BauCuaTable.chipImage, 0, chipY, chipSize, chipSize, 0, centerX - chipSize / 2, y, 0);
					g.u(0);
					Fonts.smallFont.drawText(g, String.valueOf(totalChips), centerX, y + 8, 2);
				} catch (Exception e) {
					int[] colors = { 65280, 16776960, 16711680, 16711935 };
					int colorIndex = 0;

					for (int j = 0; j <= seatIndex; j++) {
						if (j < players.size()) {
							PlayerInfo p = (PlayerInfo) players.elementAt(j);
							if (p.id != -1 && p.id != turnPlayerId) {
								if (j == seatIndex)
									break;
								colorIndex++;
							}
						}
					}

					int colorIdx = colorIndex % colors.length;
					g.u(colors[colorIdx]);
					int fillX = centerX - chipSize / 2;
					int fillY = y;
					g.l(fillX, fillY, chipSize, chipSize);
					g.u(0);
					g.f(fillX, fillY, chipSize, chipSize);
					Fonts.buttonFont.drawText(g, String.valueOf(totalChips), centerX, y + 8, 2);
				}
			}
		}

	}

	/**
	 * Nothing is drawn for a null or empty seat; otherwise the money is shortened by formatMoney
	 * and followed by the unit string.
	 */
	private void drawMoney(q g, PlayerInfo player, int x, int y) {
		if (player != null) {
			if (player.id == -1) {
				return;
			} else {
				String moneyText = this.formatMoney(player.money) + Strings.unit();
				Fonts.smallFont.drawText(g, moneyText, x, y, 2);
			}
		}
	}

	/**
	 * The "ok" ready mark is hidden during betting and above the seat that is transferring. While
	 * all are ready but the game has not started, every non-turn player shows it whatever their
	 * own flag. The turn label is drawn for the turn player in every stage.
	 */
	private void drawStatus(q g, PlayerInfo player, int x, int y, int seat) {
		if ((!this.isTransferStage || !this.isTransferSeat(seat)) && !this.isBettingStage) {
			if (this.allReady && !this.gameStarted) {
				if (player.id != this.turnPlayerId) {
					Fonts.smallFont.drawText(g, "ok", x, y - 32, 2);
				}
			} else if (player.ready && player.id != this.turnPlayerId) {
				Fonts.smallFont.drawText(g, "ok", x, y - 32, 2);
			}
		}
		if (player.id == this.turnPlayerId) {
			Fonts.smallFont.drawText(g, Strings.turnLabel(), x, y - 32, 2);
		}
	}

	/**
	 * Sends nothing outside the transfer phase. The rank is sent one higher than currentRank.
	 */
	public void sendEndTurn() {
		if (this.isTransferPhase) {
			GameClient.getInstance().sendEndTurn(coins, (byte) (currentRank + 1));
		}

	}

	public void endTurnIfTransferring() {
		if (this.isTransferPhase) {
			this.sendEndTurn();
		}

	}

	/**
	 * A phase value of 1 starts betting, and any other value starts transfer for the given seat.
	 * Both paths clear the dice and face counts so the previous result's highlights disappear, and
	 * both rebuild the soft keys for the new phase.
	 */
	public void startPhase(byte phase, byte seat) {
		// phaseStart feeds the transfer countdown in updateTimers and restarts with each phase.
		this.phaseStart = System.currentTimeMillis();
		this.resultShown = false;
		int i;
		if (phase == 1) {
			this.isBettingPhase = true;
			this.isTransferPhase = false;
			this.isBettingStage = true;
			this.bettingSecondsLeft = 15;
			this.isTransferStage = false;
			this.transferSeat = -1;

			for (i = 0; i < 6; ++i) {
				this.faceCounts[i] = 0;
			}

			for (i = 0; i < 3; ++i) {
				this.diceResults[i] = 0;
			}

			this.refreshMenu();
		} else {
			this.isBettingPhase = false;
			this.isTransferPhase = true;
			this.isBettingStage = false;
			this.bettingSecondsLeft = 15;
			this.isTransferStage = true;
			this.transferSeat = seat;

			for (i = 0; i < 6; ++i) {
				this.faceCounts[i] = 0;
			}

			for (i = 0; i < 3; ++i) {
				this.diceResults[i] = 0;
			}

			this.refreshMenu();
		}

	}

	public void setSeatIndex(int index) {
		this.seatIndex = index;
	}

	/**
	 * Builds the three soft keys from the phase flags. When no phase is active, the turn player
	 * gets a start key and the others get a ready or cancel-ready toggle. During transfer, only
	 * the transferring seat gets keys beyond Menu. During betting the centre key places a bet.
	 */
	public void refreshMenu() {
		if (!this.isBettingPhase && !this.isTransferPhase) {
			this.leftItem = new MenuItem("Menu",
					new ShowRoomMenuAction(this));

			if (this.turnPlayerId == TerrainMidlet.myInfo.id) {
				this.centerItem = new MenuItem("Bắt đầu", new ActionButtonListener(this, 0));
			} else {
				this.updateReadyState();
				this.centerItem = this.myReady == 0 ? new MenuItem("Sẵn sàng", new ActionButtonListener(this, 0))
						: new MenuItem("Hủy Sẵn sàng", new ActionButtonListener(this, 0));
			}

			this.rightItem = null;
		} else {
			boolean canTransfer;
			if (this.isTransferPhase) {
				// A player who is not the transferring seat keeps only Menu, so the centre and
				// right keys do nothing for them.
				if (this.transferSeat != this.findMySeat()) {
					this.leftItem = new MenuItem("Menu",
							new ShowRoomMenuAction(this));
					this.centerItem = null;
					this.rightItem = null;
					return;
				}

				this.leftItem = new MenuItem("Menu",
						new ShowRoomMenuAction(this));
				// The transfer key appears only when the local seat has at least one chip on any
				// face; the right key passes the turn either way.
				canTransfer = this.hasMyBets() ? true : false;
				if (canTransfer) {
					this.centerItem = new MenuItem("Tả", new ActionButtonListener(this, 6));
				} else {
					this.centerItem = null;
				}

				this.rightItem = new MenuItem("Bỏ lượt", new ActionButtonListener(this, 3));
			} else if (this.isBettingPhase) {
				this.leftItem = new MenuItem("Menu",
						new ShowRoomMenuAction(this));
				this.centerItem = new MenuItem("Cược", new ActionButtonListener(this, 1));
				this.rightItem = null;
				return;
			}

		}
	}

	/**
	 * Once resetDelay has passed since setDiceResults, this logs the result and resets the round.
	 * Before any result is shown, it counts both timers down from roundDuration / 60. tick calls
	 * it only while a phase flag is set.
	 */
	public void updateTimers() {
		long now = System.currentTimeMillis();
		if (this.resultPending && this.resultTime > 0L && now - this.resultTime >= (long) this.resetDelay) {
			this.addLogEntry();
			this.resetRound();
		} else if (!this.resultShown) {
			// phaseStartTime is set on the first call and only cleared by resetRound, so the
			// betting countdown runs from the first tick of the round.
			if (this.phaseStartTime == 0L) {
				this.phaseStartTime = now;
			}

			long elapsed = (now - this.phaseStartTime) / 1000L;
			long phaseElapsed = (now - this.phaseStart) / 1000L;
			// With the default limit of 10 and 3.4 s elapsed, elapsed is 3 and 7 seconds remain.
			// When elapsed reaches the limit the value is no longer updated and keeps its last
			// number.
			if (elapsed < (long) (this.roundDuration / 60)) {
				this.bettingSecondsLeft = this.roundDuration / 60 - (int) elapsed;
			}

			if (phaseElapsed < (long) (this.roundDuration / 60)) {
				this.transferSecondsLeft = this.roundDuration / 60 - (int) phaseElapsed;
			}

		}
	}

	/**
	 * Copies up to six bytes into the seat's row, reading each as 0 to 255 with & 255. A row for
	 * the local seat is also copied into playerBets, so local taps continue from the received
	 * counts.
	 */
	public void setSeatBets(int seat, byte[] data) {
		if (seat >= 0 && seat < 8) {
			int i;
			for (i = 0; i < 6 && i < data.length; ++i) {
				this.bets[seat][i] = data[i] & 255;
			}

			if (this.findMySeat() == seat) {
				for (i = 0; i < 6 && i < data.length; ++i) {
					this.playerBets[i] = data[i] & 255;
				}
			}

		}
	}

	/**
	 * Seats outside 0 to 7, including -1 for an unseated player, report no bets.
	 */
	public boolean hasBets(int seat) {
		if (seat >= 0 && seat < 8) {
			for (int face = 0; face < 6; ++face) {
				if (this.bets[seat][face] > 0) {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	public boolean hasMyBets() {
		int seat = this.findMySeat();
		return this.hasBets(seat);
	}

	/**
	 * The turn player can never act. In the betting stage every other player can act. In the
	 * transfer stage only the player sitting at transferSeat can act, and no one can when
	 * transferSeat is not a valid index.
	 */
	public boolean canAct() {
		if (TerrainMidlet.myInfo.id == this.turnPlayerId) {
			return false;
		} else if (this.isBettingStage) {
			return true;
		} else if (!this.isTransferStage) {
			return false;
		} else {
			return this.transferSeat >= 0 && this.transferSeat < players.size()
					? ((PlayerInfo) players.elementAt(this.transferSeat)).id == TerrainMidlet.myInfo.id
					: false;
		}
	}

	/**
	 * Handles one frame of input in a fixed order: touches, end turn, cursor movement, bet or
	 * transfer keys, then the soft keys. Each handled key is cleared so later blocks and later
	 * frames do not see it again.
	 */
	@Override
	public final void update() {
		try {
			this.handleTouchFaces();
			// Key 0 ends the turn here, before the transfer block below can read it.
			if (GameCanvas.inputKey[0] && this.isTransferStage && this.canAct()) {
				GameCanvas.inputKey[0] = false;
				this.sendEndTurn();
			}

			int i;
			// The up and down keys both swap rows, since there are only two. The left and right
			// keys wrap through 0 to 5, so right from 5 gives 0 and up from 1 gives 4. Each move
			// returns at once, so a frame handles at most one move.
			if ((this.isBettingPhase || this.isTransferPhase) && this.canAct()) {
				if (GameCanvas.inputKey[2]) {
					GameCanvas.inputKey[2] = false;
					if (this.cursorIndex >= 3) {
						this.cursorIndex -= 3;
					} else {
						this.cursorIndex += 3;
					}

					return;
				}

				if (GameCanvas.inputKey[4]) {
					GameCanvas.inputKey[4] = false;
					--this.cursorIndex;
					if (this.cursorIndex < 0) {
						this.cursorIndex = 5;
					}

					return;
				}

				if (GameCanvas.inputKey[6]) {
					GameCanvas.inputKey[6] = false;
					++this.cursorIndex;
					if (this.cursorIndex > 5) {
						this.cursorIndex = 0;
					}

					return;
				}

				if (GameCanvas.inputKey[8]) {
					GameCanvas.inputKey[8] = false;
					if (this.cursorIndex < 3) {
						this.cursorIndex += 3;
					} else {
						this.cursorIndex -= 3;
					}

					return;
				}
			}

			if (this.isBettingPhase && this.canAct()) {
				for (i = 0; i < 6; ++i) {
					// Keys 1 to 6 bet directly on faces 0 to 5, except that key 5 is skipped here.
					// Key 5 is read below as the confirm key for the face under the cursor
					// instead.
					if (i != 4 && GameCanvas.inputKey[i + 1]) {
						GameCanvas.inputKey[i + 1] = false;
						cursorIndex = i;
						this.playerBets[i]++;
						if (this.playerBets[i] > 6) {
							this.playerBets[i] = 6;
						}

						this.sendPlayerBets();
					}
				}

				// Confirms a bet on the face under the cursor, with the same cap of 6 chips.
				if (GameCanvas.inputKey[5] && !this.resultShown && this.isBettingPhase) {
					GameCanvas.inputKey[5] = false;
					++this.playerBets[this.cursorIndex];
					if (this.playerBets[this.cursorIndex] > 6) {
						this.playerBets[this.cursorIndex] = 6;
					}

					this.sendPlayerBets();
				}

				if (GameCanvas.inputKey[0]) {
					GameCanvas.inputKey[0] = false;
					this.sendPlayerBets();
				}
			}

			// Handles the same two-step source and target choice as onFaceClicked, through number
			// keys and the confirm key. A player with no seat is ignored.
			if (this.isTransferPhase && this.canAct()) {
				int mySeat = this.findMySeat();
				if (mySeat < 0) {
					return;
				}

				for (int face = 0; face < 6; ++face) {
					if (face != 4 && GameCanvas.inputKey[face + 1]) {
						GameCanvas.inputKey[face + 1] = false;
						cursorIndex = face;
						if (this.selectingSource) {
							boolean hasAnyBet = false;

							for (int seat = 0; seat < 8; ++seat) {
								if (seat < players.size()) {
									PlayerInfo player = (PlayerInfo) players.elementAt(seat);
									if (player.id != -1 && player.id != this.turnPlayerId && this.bets[seat][face] > 0) {
										hasAnyBet = true;
										break;
									}
								}
							}

							if (hasAnyBet) {
								this.transferSource = face;
								this.selectingSource = false;
								GameCanvas.sendDialog(
										"Đã chọn nguồn: " + this.faceNames[face] + ". Chọn đích để tả.");
							} else {
								GameCanvas.sendDialog("Con vật này không có chip để tả!");
							}
						} else {
							if (face != this.transferSource) {
								this.transferTarget = face;
								this.sendTransfer(this.transferSource, face);
								GameCanvas.sendDialog("Đã tả: " + this.faceNames[this.transferSource] + " -> "
										+ this.faceNames[this.transferTarget]);
								this.transferSource = -1;
								this.transferTarget = -1;
								this.selectingSource = true;
							} else {
								GameCanvas.sendDialog("Không thể tả cùng một con vật!");
							}
						}
					}
				}

				// Acts on the face under the cursor, either picking a source that has chips or
				// sending the transfer to a different target.
				if (GameCanvas.inputKey[5] && !this.resultShown) {
					GameCanvas.inputKey[5] = false;
					int seat;
					if (this.selectingSource) {
						boolean hasAnyBet = false;

						for (seat = 0; seat < 8; ++seat) {
							if (seat < players.size()) {
								PlayerInfo player = (PlayerInfo) players.elementAt(seat);
								if (player.id != -1 && player.id != this.turnPlayerId && this.bets[seat][this.cursorIndex] > 0) {
									hasAnyBet = true;
									break;
								}
							}
						}

						if (hasAnyBet) {
							this.transferSource = this.cursorIndex;
							this.selectingSource = false;
							GameCanvas.sendDialog("Đã chọn nguồn: " + this.faceNames[this.cursorIndex]
									+ ". Chọn đích để tả.");
						} else {
							GameCanvas.sendDialog("Con vật này không có chip để tả!");
						}
					} else if (this.cursorIndex != this.transferSource) {
						this.transferTarget = this.cursorIndex;
						this.sendTransfer(this.transferSource, this.transferTarget);
						GameCanvas.sendDialog(
								"Đã tả: " + this.faceNames[this.transferSource] + " -> " + this.faceNames[this.transferTarget]);
						this.transferSource = -1;
						this.transferTarget = -1;
						this.selectingSource = true;
					} else {
						GameCanvas.sendDialog("Không thể tả cùng một con vật!");
					}
				}

				if (GameCanvas.inputKey[0]) {
					GameCanvas.inputKey[0] = false;
					this.sendEndTurn();
				}
			}

			// Key 5 reaches the centre soft key only if the blocks above did not already clear it.
			if (GameCanvas.inputKey[5] || BaseScreen.isPressed((byte) 2)) {
				GameCanvas.inputKey[5] = false;
				if (this.centerItem != null && this.centerItem.action != null) {
					this.centerItem.action.run();
				}
			}

			// The left and right soft keys are blocked while key 5 is still held.
			if ((GameCanvas.inputKey[12] || BaseScreen.isPressed((byte) 0)) && !GameCanvas.keyReleased[5]) {
				GameCanvas.inputKey[12] = false;
				if (this.leftItem != null && this.leftItem.action != null) {
					this.leftItem.action.run();
				}
			}

			if (GameCanvas.inputKey[13]
					|| BaseScreen.isPressed((byte) 1) && !GameCanvas.keyReleased[5]) {
				GameCanvas.inputKey[13] = false;
				if (this.rightItem != null && this.rightItem.action != null) {
					this.rightItem.action.run();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isTransferSeat(int seat) {
		return this.transferSeat == seat;
	}

	/**
	 * Draws the table background, the dice, the six faces with their cursor, chips and result
	 * highlights, and then the players. After that come the status texts, the frame and the
	 * soft-key labels, each layer over the one before. Any exception stops the rest of the frame
	 * and is printed.
	 */
	@Override
	public void paint(q g) {
		try {
			Background.draw(g);
			g.v(0, 102, 102);
			g.l(0, 0, GameCanvas.wdith, GameCanvas.hieght);

			if (GameCanvas.isTouch) {
				g.w(0, -15);
				g.w(0, -5);
			}

			g.u(12965614);
			g.l(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);
			for (int i = 0; i < GameCanvas.wdith / lineImage4.m(); ++i) {
				g.g(lineImage4, 0, 16, 33, 8, 0, (i + 1) * 33, GameCanvas.hieght - 96, 0);
			}
			g.l(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
			g.l(0, GameCanvas.hieght - 108, 75, 45);
			g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
			g.u(6985149);
			g.f(-1, GameCanvas.hieght - 108, 76, 45);
			g.f(GameCanvas.wdith - 76, GameCanvas.hieght - 108, 76, 45);
			g.u(9289);
			g.e(76, GameCanvas.hieght - 108, 76, GameCanvas.hieght - 63);
			g.e(GameCanvas.wdith - 77, GameCanvas.hieght - 108, GameCanvas.wdith - 77, GameCanvas.hieght - 63);
			for (int i = 0; i < GameCanvas.wdith; ++i) {
				g.g(lineImage4, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 68, 0);
			}
			g.u(6985149);
			g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);

			for (int i = 0; i < 2; ++i) {
				g.g(lineImage4, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 116, 0);
				g.g(lineImage4, 0, 16, 33, 8, 0, GameCanvas.wdith - i * 33, GameCanvas.hieght - 116, 24);
			}

			g.g(lineImage4, 0, 0, 33, 8, 0, 66, GameCanvas.hieght - 116, 0);
			g.g(lineImage4, 0, 8, 33, 8, 0, GameCanvas.wdith - 66, GameCanvas.hieght - 116, 24);
			g.w(0, -g.s());

			if (GameCanvas.isTouch) {
				g.w(0, -15);
			}

			// draw dice
			if (this.resultPending) {
				// Three dice are drawn 62 pixels apart, starting 89 pixels left of centre.
				for (int f = 0; f < 3; ++f) {
					int offset = 62;
					int startX = GameCanvas.gameCanvas.getWidth() / 2 - 89;
					int faceX = startX + f * offset;
					byte faceY = 10;
					long currentTime = System.currentTimeMillis();
					long elapsedTime = currentTime - this.resultTime;
					int faceIndex;
					// The real dice appear only 3 seconds after the result arrives. When no phase
					// is active, frame 0 is drawn. Otherwise a random frame is drawn each paint.
					if (this.resultShown && elapsedTime >= 3000L) {
						faceIndex = this.diceResults[f];
					} else if (!this.isBettingPhase && !this.isTransferPhase) {
						faceIndex = 0;
					} else {
						if (currentTime - this.lastAnimTime >= (long) this.animInterval) {
							this.lastAnimTime = currentTime;
						}

						faceIndex = GameUtil.randomRange(6, 8);
					}

					int y;
					// A frame index that fails this bound check falls back to frame 0 before its
					// offset of index * 54 is taken.
					if (faceIndex >= baucuaImage.k() / 54) {
						faceIndex = 0;
					}

					try {

						y = faceIndex * 54;
						g.g(baucuaImage, 0, y, 54, 54, 0, faceX, faceY, 0);
					} catch (Exception e) {
					}
				}
			}

			// Top row of faces 0 to 2, drawn 10 pixels lower than the touch rows in
			// handleTouchFaces.
			for (int i = 0; i < 3; ++i) {
				int startX = GameCanvas.gameCanvas.getWidth() / 2 - 65;
				int chipX = startX + i * 45;
				int chipY = 94;

				try {
					// The cursor ring appears only to a player who can act. It is three circles of
					// radius 23, 22 and 21, each drawn as a point every 10 degrees, with points
					// off screen skipped. At angle 0 and radius 23 the point is 23 pixels right of
					// the cell centre.
					if (this.canAct() && this.cursorIndex == i) {
						g.u(65280);
						int centerX = chipX + 20;
						int centerY = chipY + 20;
						int radius = 23;

						for (int r = radius; r >= radius - 2; --r) {
							for (int angle = 0; angle < 360; angle += 10) {
								int px = centerX + (int) ((double) r * Math.cos((double) angle * 3.141592653589793D / 180.0D));
								int py = centerY + (int) ((double) r * Math.sin((double) angle * 3.141592653589793D / 180.0D));
								if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
									g.e(px, py, px, py);
								}
							}
						}

						g.u(16776960);
						g.l(chipX + 19, chipY + 44, 3, 6);
						int triSize = 4;

						// Below the ring is a small pointer whose rows are 3, 5, 7 and 9 pixels
						// wide.
						for (int row = 0; row < triSize; ++row) {
							int startXTri = centerX - (row + 1);
							int endXTri = centerX + (row + 1);

							for (int px = startXTri; px <= endXTri; ++px) {
								g.e(px, chipY + 40 + row, px, chipY + 40 + row);
							}
						}
					}

					int y = i * 40;
					g.g(diceImage, 0, y, 40, 40, 0, chipX, chipY, 0);

					// Three seconds after the result, each face the dice landed on is redrawn over
					// a fill and labelled with how many dice showed it.
					long elapsedTime = System.currentTimeMillis() - this.resultTime;
					if (this.resultShown && this.faceCounts[i] > 0 && elapsedTime >= 3000L) {
						g.u(65280);
						g.l(chipX, chipY, 40, 40);
						g.g(diceImage, 0, y, 40, 40, 0, chipX, chipY, 0);
						Fonts.titleFont.drawText(g, String.valueOf(this.faceCounts[i]), chipX + 20, chipY + 20, 2);
					}

					this.drawChips(g, chipX, chipY, 40, i);
				} catch (Exception e) {
				}
			}

			// Bottom row of faces 3 to 5, laid out the same way as the top row but 50 pixels
			// lower.
			for (int i = 0; i < 3; ++i) {
				int startX = GameCanvas.gameCanvas.getWidth() / 2 - 65;
				int chipX = startX + i * 45;
				int faceIndex = i + 3;
				int chipY = 144;

				try {
					if (this.canAct() && this.cursorIndex == faceIndex) {
						g.u(65280);
						int centerX = chipX + 20;
						int centerY = chipY + 20;
						int radius = 23;

						for (int r = radius; r >= radius - 2; --r) {
							for (int angle = 0; angle < 360; angle += 10) {
								int px = centerX + (int) ((double) r * Math.cos((double) angle * 3.141592653589793D / 180.0D));
								int py = centerY + (int) ((double) r * Math.sin((double) angle * 3.141592653589793D / 180.0D));
								if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
									g.e(px, py, px, py);
								}
							}
						}

						g.u(16776960);
						g.l(chipX + 19, chipY + 44, 3, 6);
						int triSize = 4;

						for (int row = 0; row < triSize; ++row) {
							int startXTri = centerX - (row + 1);
							int endXTri = centerX + (row + 1);

							for (int px = startXTri; px <= endXTri; ++px) {
								g.e(px, chipY + 40 + row, px, chipY + 40 + row);
							}
						}
					}

					int y = faceIndex * 40;
					g.g(diceImage, 0, y, 40, 40, 0, chipX, chipY, 0);

					long elapsedTime = System.currentTimeMillis() - this.resultTime;
					if (this.resultShown && this.faceCounts[faceIndex] > 0 && elapsedTime >= 3000L) {
						g.u(65280);
						g.l(chipX, chipY, 40, 40);
						g.g(diceImage, 0, y, 40, 40, 0, chipX, chipY, 0);
						Fonts.titleFont.drawText(g, String.valueOf(this.faceCounts[faceIndex]), chipX + 20, chipY + 20,
								2);
					}

					this.drawChips(g, chipX, chipY, 40, faceIndex);
				} catch (Exception e) {
				}
			}

			g.v(0, 102, 102);
			g.l(0, GameCanvas.hieght - 65, GameCanvas.wdith, 70);
			this.drawPlayers(g);
			if (this.resultShown) {
				Fonts.titleFont.drawText(g, "KẾT QUẢ!", GameCanvas.hw, 64, 2);

				for (int i = 0; i < players.size(); i++) {
					PlayerInfo player = (PlayerInfo) players.elementAt(i);
					// Only the local player's own non-zero winnings are shown, with a plus sign
					// for a win.
					if (player.id == TerrainMidlet.myInfo.id && this.winnings[i] != 0L) {
						String winText;
						if (this.winnings[i] > 0L) {
							winText = "Thắng: +" + this.winnings[i] + " xu";
						} else {
							winText = "Thua: " + this.winnings[i] + " xu";
						}
						Fonts.smallFont.drawText(g, winText, GameCanvas.hw, 182, 2);
					}
				}

				if (this.resultPending && this.resultTime > 0L) {
					long remainingTime = (long) resetDelay - (System.currentTimeMillis() - this.resultTime);
					if (remainingTime > 0L) {
						// The reset countdown appears only in its last three seconds. For example,
						// 2,500 ms remaining gives 2 + 1 = 3 and is shown, while 4,200 ms gives 5
						// and is not.
						int seconds = (int) (remainingTime / 1000L) + 1;
						if (seconds <= 3) {
							Fonts.smallFont.drawText(g, "Reset sau: " + seconds + "s", GameCanvas.hw, 197, 2);
						}
					}
				}
			} else {
				StringBuilder timeLabel = new StringBuilder();
				// The label shows roundDuration / 60, the same limit the countdowns start from.
				int roundsInMinutes = this.roundDuration / 60;
				timeLabel.append("Thời gian: ").append(roundsInMinutes).append("s");
				Fonts.smallFont.drawText(g, timeLabel.toString(), GameCanvas.hw, 59, 2);
				String countdownText;
				Fonts fontUsed = Fonts.smallFont;
				if (this.isBettingStage) {
					countdownText = "Giai đoạn cược - " + this.bettingSecondsLeft + "s";
					fontUsed.drawText(g, countdownText, GameCanvas.hw, 74, 2);
				} else if (this.isTransferStage) {
					// A transfer countdown still at zero is filled with the full limit before it
					// is drawn.
					if (this.transferSecondsLeft == 0) {
						this.transferSecondsLeft = this.roundDuration / 60;
					}

					countdownText = this.transferSeat >= 0 && this.transferSeat < players.size()
							? "Tả cược - " + ((PlayerInfo) players.elementAt(this.transferSeat)).name + " - " + this.transferSecondsLeft
									+ "s"
							: "Giai đoạn tả - " + this.transferSecondsLeft + "s";
					fontUsed.drawText(g, countdownText, GameCanvas.hw, 74, 2);
				} else if (this.allReady && !this.gameStarted) {
					fontUsed.drawText(g, "Tất cả đã sẵn sàng - Bắt đầu game!", GameCanvas.hw,
							79, 2);
				}
			}

			this.drawTransferHint(g, 204);
			Fonts.smallFont.drawText(g, ChannelUtil.statusText, GameCanvas.hw, 230, 2);
			if (this.countdown != 0) {
				Fonts.smallFont.drawText(g, this.countdown + Strings.unit(),
						GameCanvas.wdith / 2, 250, 3);
			}

			// Clears the offsets built up above so the frame and soft-key labels are placed in
			// screen coordinates.
			g.w(-g.r(), -g.s());
			g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
			BaseScreen.drawFrame(g);
			int bottomMargin = 3;
			if (GameCanvas.isTouch) {
				bottomMargin = 12;
			}

			int labelY = GameCanvas.hieght - Fonts.buttonFont.getHeight() - bottomMargin;
			// The soft-key labels are hidden while GameCanvas.inputSystem is set or
			// GameCanvas.field_34 is active.
			if (GameCanvas.inputSystem == null && !GameCanvas.field_34.active) {
				if (this.leftItem != null) {
					Fonts.buttonFont.drawText(g, this.leftItem.label, 5, labelY, 0);
				}

				if (this.centerItem != null) {
					Fonts.buttonFont.drawText(g, this.centerItem.label, GameCanvas.hw, labelY, 2);
				}

				if (this.rightItem != null) {
					Fonts.buttonFont.drawText(g, this.rightItem.label, GameCanvas.wdith - 5, labelY, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void tick() {
		Backdrop.update();
		// The timers advance only during a phase, so the reset delay is checked only then.
		if (this.isBettingPhase || this.isTransferPhase) {
			this.updateTimers();
		}

	}

	/**
	 * Draws each occupied seat with its figure, avatar, icon, name, chip total, money and status.
	 * In mode 7 every player is drawn at slot 0. In other modes seat i uses slot i, for up to
	 * eight seats.
	 */
	public void drawPlayers(q g) {
		if (players.size() != 0) {
			int odd;
			int offsetX;
			switch (mode) {
			case 7:
				for (int i = 0; i < players.size(); ++i) {
					PlayerInfo player = (PlayerInfo) players.elementAt(i);
					if (player.id != -1) {
						// Odd seats shift the figure 2 pixels left and flip it. Even seats shift
						// it 2 pixels right.
						odd = i % 2 == 0 ? 0 : 1;
						offsetX = odd != 0 ? -2 : 2;
						Unit.drawByType(g, player.type, 5, slotX[0] + offsetX, slotY[0] + (GameCanvas.isTouch ? 8 : 13), odd != 0 ? 0 : 2, player.style);

						if (player.avatar != null) {
							g.d(player.avatar, slotX[0] - 18, slotY[0] - (BaseScreen.lineHeight - 4), 0);
						}

						drawIcon(g, player.iconId, slotX[0], slotY[0] - 21, 3);
						Fonts font = odd != 0 ? Fonts.altNameFont : Fonts.nameFont;
						font.drawText(g, player.name, slotX[0], slotY[0] + 15, 2);
						this.drawFaceTotal(g, i, slotX[0], slotY[0] + 5);
						this.drawMoney(g, player, slotX[0], slotY[0] + 25);
						this.drawStatus(g, player, slotX[0], slotY[0], i);
					}
				}

				return;
			default:
				for (int i = 0; i < 8; ++i) {
					if (i < players.size()) {
						PlayerInfo player = (PlayerInfo) players.elementAt(i);
						if (player.id != -1) {
							odd = i % 2 == 0 ? 0 : 1;
							offsetX = odd != 0 ? -2 : 2;
							Unit.drawByType(g, player.type, 5, slotX[i] + offsetX, slotY[i] + (GameCanvas.isTouch ? 8 : 13), odd != 0 ? 0 : 2, player.style);

							if (player.avatar != null) {
								g.d(player.avatar, slotX[i] - 18, slotY[i] - (BaseScreen.lineHeight - 4), 0);
							}

							drawIcon(g, player.iconId, slotX[i], slotY[i] - 21, 3);
							Fonts font;
							// Mode 5 uses the alternate name font for every seat; other modes use
							// it only for odd seats.
							if (mode != 5 && odd == 0) {
								font = Fonts.nameFont;
							} else {
								font = Fonts.altNameFont;
							}

							if (this.isTransferStage && this.isTransferSeat(i)) {
								font.drawText(g, player.name, slotX[i], slotY[i] + 15, 2);
							} else {
								font.drawText(g, player.name, slotX[i], slotY[i] + 15, 2);
							}

							this.drawFaceTotal(g, i, slotX[i], slotY[i] + 5);
							this.drawMoney(g, player, slotX[i], slotY[i] + 25);
							this.drawStatus(g, player, slotX[i], slotY[i], i);
						}
					}
				}
			}
		}

	}

	/**
	 * Sends a transfer only when a source and a target are both chosen and the local seat itself
	 * has chips on the source. Otherwise it prompts for whichever choice is missing.
	 */
	public void tryTransfer() {
		if (this.isTransferPhase) {
			int mySeat = this.findMySeat();
			if (mySeat >= 0) {
				if (this.transferSource >= 0 && this.transferTarget >= 0) {
					if (this.bets[mySeat][this.transferSource] > 0) {
						this.sendTransfer(this.transferSource, this.transferTarget);
						this.transferSource = -1;
						this.transferTarget = -1;
						this.selectingSource = true;
					}
				} else if (this.transferSource < 0) {
					GameCanvas.sendDialog("Chọn con vật nguồn trước (có cược)");
				} else if (this.transferTarget < 0) {
					GameCanvas.sendDialog("Chọn con vật đích để tả cược");
				}

			}
		}
	}

	public void onTimeUpdate(int seat, int face, long value) {
		
	}

	/**
	 * Face images for the three dice, replaced by the static block below.
	 */
	private static v baucuaImage = new v();
	private static v diceImage = new v();
	private static v chipImage = new v();
	/**
	 * How many of the three dice showed each face; filled by countDice.
	 */
	private int[] faceCounts;
	/**
	 * Static, so the last ten result lines are shared across all tables.
	 */
	public static Vector history = new Vector();
	private int[] diceResults;
	/**
	 * Set by setDiceResults and cleared by startPhase and the reset methods; it switches paint
	 * from countdowns to results.
	 */
	private boolean resultShown;
	/**
	 * Start of the betting countdown; stays fixed until resetRound clears it.
	 */
	private long phaseStartTime;
	private int roundDuration;

	/**
	 * Chips per seat and face, shared by drawing, transfer checks and sending.
	 */
	private int[][] bets;
	/**
	 * The local seat's six counts, each 0 to 6, sent whole by sendPlayerBets.
	 */
	private int[] playerBets;
	/**
	 * Per-seat result from setWinnings, indexed like players.
	 */
	private long[] winnings;

	private boolean isBettingPhase;
	private boolean isTransferPhase; 
	private int seatIndex;

	private String[] faceNames; 

	private final int minPlayers;
	/**
	 * Face index chosen as the transfer source, or -1 when none is chosen.
	 */
	private int transferSource;
	private int transferTarget; 
	/**
	 * True while the next transfer choice picks a source, false while it picks the target.
	 */
	private boolean selectingSource;
	/**
	 * Face under the keyboard cursor: 0 to 2 on the top row and 3 to 5 on the bottom row.
	 */
	private int cursorIndex;
	/**
	 * Seat allowed to transfer in the current transfer phase, or -1 when no seat is.
	 */
	private int transferSeat; 
	private boolean allReady;
	private boolean gameStarted;
	private int bettingSecondsLeft;
	private int transferSecondsLeft;
	/**
	 * Start of the current phase, reset by every startPhase call.
	 */
	private long phaseStart; 
	private boolean isBettingStage; 
	private boolean isTransferStage; 

	public int myReady;

	/**
	 * When the dice result arrived; drives the 3-second reveal and the reset delay.
	 */
	private long resultTime;
	private boolean resultPending;
	private final int resetDelay;

	private long lastAnimTime;
	private final int animInterval;

	private static v lineImage4 = new v();

	static {
		try {
			baucuaImage = v.e("/baucua.png");
			diceImage = v.e("/odat.png");
			v lineImage = v.e("/map/line.png");
			lineImage4 = lineImage;
			chipImage = v.e("/chip.png");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * resetRound calls updateReadyFlags through this reference, so it must be assigned before any
	 * round resets.
	 */
	public static BauCuaTable instance8;

	/**
	 * Sends the local seat's six counts only during betting. Counts are capped at 6, so each fits
	 * in a byte.
	 */
	public void sendPlayerBets() {
		if (!this.isBettingPhase)
			return;

		byte[] betsArray = new byte[6];
		for (int i = 0; i < 6; i++) {
			betsArray[i] = (byte) this.playerBets[i];
		}

		GameClient.getInstance().sendBets(betsArray);
	}

	/**
	 * Adds up every eligible seat's chips on the source face and sends that total with both faces.
	 * A zero total shows a dialog instead. Because the total is cast to a byte, sums above 127
	 * wrap.
	 */
	public void sendTransfer(int fromFace, int toFace) {
		if (!this.isTransferPhase)
			return;

		int transferAmount = 0;
		for (int b = 0; b < 8; b++) {
			if (b < players.size()) {
				PlayerInfo p = (PlayerInfo) players.elementAt(b);
				if (p.id != -1 && p.id != this.turnPlayerId) {
					transferAmount += this.bets[b][fromFace];
				}
			}
		}

		if (transferAmount > 0) {
			GameClient.getInstance().sendTransfer(coins, (byte) (currentRank + 1), (byte) fromFace, (byte) toFace,
					(byte) transferAmount);
		} else {
			GameCanvas.sendDialog("Không có chip để tả ở " + this.faceNames[fromFace] + "!");
		}

	}

	/**
	 * Stores minutes * 60, so the countdown limit roundDuration / 60 equals the minutes given: 2
	 * gives 120 and a limit of 2.
	 */
	public void setRoundMinutes(int minutes) {
		this.roundDuration = minutes * 60;
	}

	/**
	 * Copies up to eight values; seats beyond the given array keep their previous winnings.
	 */
	public void setWinnings(long[] values) {
		for (int i = 0; i < 8 && i < values.length; ++i) {
			this.winnings[i] = values[i];
		}

	}

	/**
	 * Each value must be a face index from 0 to 5. Setting resultTime and resultPending here
	 * starts both the 3-second reveal in paint and the reset delay in updateTimers.
	 */
	public void setDiceResults(int first, int second, int third) {
		this.diceResults[0] = first;
		this.diceResults[1] = second;
		this.diceResults[2] = third;
		this.resultShown = true;
		this.countDice();
		this.resultTime = System.currentTimeMillis();
		this.resultPending = true;
	}

	/**
	 * Moves every eligible seat's chips on fromFace onto the moving seat's toFace. For example, if
	 * seats 1 and 2 hold 2 and 3 on face 0 and seat 1 moves them to face 5, then bets[1][5] rises
	 * by 5 and face 0 empties. Bad seat or face indexes are ignored.
	 */
	public void transferChips(int seat, int fromFace, int toFace, int amount) {
		if (seat >= 0 && seat < 8 && fromFace >= 0 && fromFace < 6 && toFace >= 0 && toFace < 6) {
			int total = 0;

			for (int i = 0; i < 8; ++i) {
				if (i < players.size()) {
					PlayerInfo info = (PlayerInfo) players.elementAt(i);
					if (info.id != -1 && info.id != this.turnPlayerId) {
						total += this.bets[i][fromFace];
					}
				}
			}

			if (total > 0) {
				Math.min(total, amount);

				for (int player = 0; player < 8; ++player) {
					if (player < players.size()) {
						PlayerInfo info = (PlayerInfo) players.elementAt(player);
						if (info.id != -1 && info.id != this.turnPlayerId && this.bets[player][fromFace] > 0) {
							int chipsToTransfer = this.bets[player][fromFace];
							this.bets[player][fromFace] = 0;

							this.bets[seat][toFace] += chipsToTransfer;
						}
					}
				}

				if (seat < players.size()) {
					PlayerInfo mover = (PlayerInfo) players.elementAt(seat);
					GameCanvas.sendDialog(mover.name + " tả " + total + " chip từ " + this.faceNames[fromFace] + " sang "
							+ this.faceNames[toFace]);
					// Resends the local counts, though sendPlayerBets sends only during betting.
					this.sendPlayerBets();
				}
			} else {
				GameCanvas.sendDialog("Không có chip để tả ở " + this.faceNames[fromFace]);
			}
		}

	}

	/**
	 * Zeroes the chip grid for all eight seats.
	 */
	public void clearBets() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 6; j++) {
				this.bets[i][j] = 0;
			}
		}
	}

	/**
	 * Clears the grid, dice, counts, winnings, flags, selections and timers. It then tells
	 * instance8 and GameClient that the round has ended, and rebuilds the idle menu last so it
	 * reads the cleared phase flags.
	 */
	public void resetRound() {

		this.clearBets();
		for (int i = 0; i < 6; i++) {
			this.playerBets[i] = 0;
		}
		for (int i = 0; i < 3; i++) {
			this.diceResults[i] = 0;
		}
		for (int i = 0; i < 6; i++) {
			this.faceCounts[i] = 0;
		}
		for (int i = 0; i < 8; i++) {
			this.winnings[i] = 0;
		}

		this.resultShown = false;
		this.isBettingPhase = false;
		this.isTransferPhase = false;
		this.isBettingStage = false;
		this.isTransferStage = false;
		this.resultPending = false;
		this.myReady = 0;

		instance8.updateReadyFlags();
		GameClient.getInstance().setRoundActive(false);
		this.seatIndex = -1;
		this.transferSeat = -1;
		this.transferSource = -1;
		this.transferTarget = -1;
		this.selectingSource = true;
		this.cursorIndex = 0;

		this.allReady = false;
		this.gameStarted = false;
		this.bettingSecondsLeft = 0;
		this.transferSecondsLeft = 0;
		this.resultTime = 0;
		this.phaseStartTime = 0;
		this.lastAnimTime = 0;

		this.refreshMenu();
	}
}
