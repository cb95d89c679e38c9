package com;

import app.animation.AnimSprite;
import core.Callback;
import core.SplashScreen;
import app.gfx.GameMedia;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas. paint() draws the screen on top of the screen stack, then the pause box and the
// notice box over it.
public final class GameCanvas extends FullCanvas implements Config, GameText, Callback, Runnable {

	public static long frameIntervalMs = 80L;

	private static int[] bonusCounts;

	private static int bonusCount;

	private static AnimSprite backdrop;

	private static AnimSprite board;

	private static AnimSprite footerSprite2;

	private static AnimSprite headerPanel;

	private static AnimSprite arrowSprite;

	private static AnimSprite circleButton;

	private static AnimSprite carSprites;

	private static AnimSprite boardMenu;

	private static AnimSprite badgeSprite;

	private static AnimSprite badgeSprite2;

	private static AnimSprite backButton;

	private static AnimSprite leftCar;

	private static AnimSprite centerSprite;

	private static AnimSprite prevArrow;

	private static AnimSprite nextArrow;

	private static AnimSprite cursor;

	private static AnimSprite footerSprite;

	private static AnimSprite exitSprite;

	private static AnimSprite hintBar;

	private static AnimSprite infoButton;

	public static Image digitImage;

	private static Image buttonImage;

	public static Image coinImage;

	private static Image crownImage;

	public static Image background;

	public static int bgStep;

	public static int imageHeight;

	public static Player2 activeMenu;

	private static int level;

	private static int animTick;

	public static int pendingAction;

	private static boolean finished;

	private static boolean dialogOpen;

	public static boolean paused;

	public static int panelIndex;

	public static boolean isAnimating;

	private static boolean hasBadge;

	private static int[] bounceTable = { 0, 1, 2, 1, 0, -1, -2, -1 };

	private static int fadeStep;

	private static boolean isMenuOpen;

	private static int chapterIndex;

	private static int lineIndex;

	public static int lineIndex2;

	private static String[] lines;

	private static int menuCursor;

	private static int comboCount;

	private static int animFrame;

	private static boolean awaitingAction;

	private static int loadIndex;

	private static int selectionStart;

	private static int altIndex;

	private static int hoverIndex;

	private static boolean isMusicPlaying;

	private static String[] menuLabels;

	private static int listCursor;

	private static String[][] choiceLabels;

	public static String[] messageLines;

	private static int lineHeight;

	private static String[] infoLines;

	private static int hintIndex;

	private static Image[] pieceImages;

	private static Image[] iconFrames;

	private static int[] frameOrder = { 0, 5, 3, 6, 2, 7, 1, 4 };

	private static int[][][][] pieceShapes;

	private static int[] frameOffsets;

	private static int[] colOffsets;

	private static int[] cellSizes;

	private static int[] frameIndices;

	private static int boardLeft;

	private static int boardTop;

	private static int boardRight;

	private static int boardBottom;

	private static int cellHeight;

	private static int gridCols;

	private static int gridRows;

	private static int[] cardX = { 75, 165, 75, 165, 75, 165 };

	private static int[] cardY = { 70, 70, 135, 135, 200, 200 };

	private static int curPiece;

	private static int costA;

	private static int costB;

	private static int costC;

	private static int currentStage;

	private static int cellSize = 54 / (Config.fontHeight + 2);

	private static int[] textXs = { 36, 76 };

	private static int[] textYs = { 118 + (54 - GameCanvas.cellSize * (Config.fontHeight + 2)) / 2, 118 + (54 - GameCanvas.cellSize * (Config.fontHeight + 2)) / 2 };

	private static int[] rowY = { 90, 103, 116, 129, 142, 155, 168, 181, 194, 207, 220, 233 };

	private static int[] columnX = { 255, 275, 295 };

	private static int[] rowYs = { 60, 123, 187 };

	private static int[] arrowYs = { 84, 133, 182 };

	private static int[] gridXs;

	private static int[] dialogY;

	private static int[] barX;

	private static int[] barY;

	private static int linesPerPage;

	private static int smallOffset;

	public static final int bigUnit;

	private static int[] iconX;

	private static int[] iconY;

	private static int[] dotX;

	private static int[] dotY;

	private String titleText;

	private String challengeMsg;

	private String footerText;

	protected final void paint(Graphics graphics) {
		graphics.setFont(Config.font);
		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
		switch (bonusCounts[bonusCount]) {
			case 0: {
				SplashScreen.getInstance().render(graphics);
				break;
			}
			case 1: {
				board.paint(graphics);
				footerSprite.paint(graphics);
				exitSprite.paint(graphics);
				break;
			}
			case 2: {
				board.paint(graphics);
				switch (board.getFrame()) {
					case 0: {
						graphics.setColor(16777215);
						graphics.drawString("沉睡中的莫西镇，突然……", 120, 284 - Config.fontHeight / 2, 17);
						break;
					}
					case 1: {
						int kind = Integer.parseInt(GameText.introLayouts[lineIndex << 1]);
						centerSprite.setFrame(kind + 2);
						centerSprite.paint(graphics);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						for (int line = lineIndex2 * cellSize; line < Math.min((lineIndex2 + 1) * cellSize, lines.length); line++) {
							graphics.drawString(lines[line], textXs[kind], textYs[kind] + line % cellSize * (Config.fontHeight + 2), 0);
						}
						break;
					}
				}
				break;
			}
			case 10: {
				renderMainMenu(graphics);
				break;
			}
			case 11: {
				if (GameText.columnCount == 3) {
					board.setSequence(GameState.currentLevel % 3, false);
				}
				board.paint(graphics);
				if (GameText.columnCount == 3) {
					if (GameState.currentLevel % 3 > 0) {
						circleButton.setFrame(0);
						circleButton.setPosition(rowYs[1], arrowYs[0]);
						circleButton.paint(graphics);
					}
					if (GameState.currentLevel % 3 < GameText.columnCount - 1) {
						circleButton.setFrame(1);
						circleButton.setPosition(rowYs[1], arrowYs[2]);
						circleButton.paint(graphics);
					}
				}
				if (GameState.levelUnlocked[GameState.currentLevel]) {
					for (int col = 0; col < 3; col++) {
						for (int row = 0; row < GameText.maxLevels[GameState.currentLevel][col] / 2; row++) {
							carSprites.setFrame(1);
							carSprites.setPosition(rowY[row], columnX[col]);
							carSprites.paint(graphics);
						}
						for (int row = 0; row < GameState.upgradeLevels[GameState.currentLevel][col] / 2; row++) {
							carSprites.setFrame(3);
							carSprites.setPosition(rowY[row], columnX[col]);
							carSprites.paint(graphics);
						}
						if (GameState.upgradeLevels[GameState.currentLevel][col] % 2 == 1) {
							carSprites.setFrame(2);
							carSprites.setPosition(rowY[GameState.upgradeLevels[GameState.currentLevel][col] / 2], columnX[col]);
							carSprites.paint(graphics);
						}
					}
				} else {
					for (int col = 0; col < 3; col++) {
						for (int row = 0; row < 5; row++) {
							GameMedia.drawDigits(graphics, rowY[row], columnX[col] - 5, digitImage, 6, new int[] { 12 }, 0, 0);
						}
					}
				}
				if (arrowSprite != null) {
					arrowSprite.paint(graphics);
					if (arrowSprite.setActive(false)) {
						arrowSprite = null;
					}
				}
				hintBar.paint(graphics);
				break;
			}
			case 12: {
				drawBackground(graphics);
				board.setFrame(0 + menuCursor);
				board.paint(graphics);
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					for (int row = 0; row < menuLabels.length; row++) {
						graphics.drawString(menuLabels[row], 55, 95 + row * (Config.fontHeight + 2), 0);
					}
					graphics.drawString("是", 65, 205, 17);
					graphics.drawString("否", 175, 205, 17);
				}
				if (!dialogOpen) {
					hintBar.paint(graphics);
				}
				break;
			}
			case 13: {
				board.paint(graphics);
				headerPanel.setFrame(15 + GameState.rewardFrame);
				headerPanel.paint(graphics);
				for (int slot = 0; slot < 4; slot++) {
					if (GameState.carSelected[slot * 3]) {
						badgeSprite.setFrame(slot + 19);
						badgeSprite.setPosition(120, 160);
						badgeSprite.paint(graphics);
					}
				}
				for (int car = 0; car < 12; car++) {
					if (car != GameState.selectedCar && (GameText.visibleFlags[car] == 0 || GameText.visibleFlags[car] == 1 && GameState.bonusActive)) {
						if (GameState.carOwned[car]) {
							if (GameState.carSelected[car]) {
								if (GameState.carDamaged[car]) {
									carSprites.setFrame(13);
								} else {
									carSprites.setFrame(3 + (GameText.sideFlags[car] == 1 ? 0 : 6));
								}
							} else {
								carSprites.setFrame(2 + (GameText.sideFlags[car] == 1 ? 0 : 6));
							}
						} else {
							carSprites.setFrame(1 + (GameText.sideFlags[car] == 1 ? 0 : 6));
						}
						carSprites.setPosition(GameText.posX[car], GameText.posY[car]);
						carSprites.paint(graphics);
					}
				}
				if (awaitingAction) {
					boardMenu.setPosition(GameText.posX[GameState.selectedCar], GameText.posY[GameState.selectedCar]);
					boardMenu.paint(graphics);
				} else {
					if (GameState.carOwned[GameState.selectedCar] && GameState.carSelected[GameState.selectedCar]) {
						if (GameState.carDamaged[GameState.selectedCar]) {
							boardMenu.setSequence(14);
						} else {
							boardMenu.setSequence(6 + (GameText.sideFlags[GameState.selectedCar] == 1 ? 0 : 6));
						}
					} else {
						boardMenu.setSequence(4 + (GameText.sideFlags[GameState.selectedCar] == 1 ? 0 : 6));
					}
					boardMenu.setPosition(GameText.posX[GameState.selectedCar], GameText.posY[GameState.selectedCar]);
					boardMenu.paint(graphics);
					boardMenu.setActive(boardMenu.getFrame() == 4 + (GameText.sideFlags[GameState.selectedCar] == 1 ? 0 : 6));
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(4005909);
				graphics.drawString("当前纪录", 70, barY[0] - Config.fontHeight / 2, 17);
				drawIconRow(graphics, 155, barY[0] - 5, GameMedia.splitTime(GameCanvas.frameIntervalMs * GameState.lapTimes[GameState.selectedCar], 2), 2, 0, 1);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(4005909);
				if (GameText.levelNums[GameState.selectedCar] == 1) {
					graphics.drawString(new StringBuffer().append(GameText.levelLabels[1]).append(GameText.levelNums[GameState.selectedCar]).append(GameText.levelLabels[2])
							.append(GameText.levelLabels[3]).toString(), 120, barY[1] - Config.fontHeight / 2, 17);
				} else {
					graphics.drawString(new StringBuffer().append(GameText.levelLabels[0]).append(GameText.levelNums[GameState.selectedCar]).append(GameText.levelLabels[2])
							.append(GameText.levelLabels[3]).toString(), 120, barY[1] - Config.fontHeight / 2, 17);
				}
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					graphics.drawString(GameText.dialogLabels[0], 120, 133 - Config.fontHeight / 2, 17);
					graphics.drawString(GameState.selectedCar == 9 ? GameText.carNames[GameText.carNames.length / 3].substring(0, 3) : GameText.carNames[GameText.carNames.length / 3 << 1].substring(0, 3), 120, 160
							- Config.fontHeight / 2, 17);
					graphics.drawString(GameText.dialogLabels[1], 120, 186 - Config.fontHeight / 2, 17);
					drawCursor(graphics, 185, 225);
				}
				hintBar.paint(graphics);
				break;
			}
			case 18: {
				int kind = Integer.parseInt(GameText.chapterLines[chapterIndex][lineIndex * 3]);
				int amount = Integer.parseInt(GameText.chapterLines[chapterIndex][lineIndex * 3 + 1]);
				if (hasBadge) {
					if (background != null) {
						for (int x = (animTick << 2) % GameCanvas.bgStep - GameCanvas.bgStep; x < 240; x += GameCanvas.bgStep) {
							graphics.drawImage(background, x, 160 - imageHeight / 2, 0);
						}
					}
					board.setPosition(120, 160 + bounceTable[animTick % 8]);
					board.paint(graphics);
					switch (kind) {
						case 0: {
							leftCar.setSequence(amount + 2);
							backButton.setSequence(9);
							centerSprite.setFrame(15);
							break;
						}
						case 1: {
							leftCar.setSequence(2);
							backButton.setSequence(amount + 9);
							centerSprite.setFrame(14);
							break;
						}
					}
					backButton.setPosition(120, 160 + bounceTable[animTick % 8]);
					backButton.paint(graphics);
					backButton.setActive(!isMenuOpen);
					leftCar.setPosition(120, 160 + bounceTable[animTick % 8]);
					leftCar.paint(graphics);
					leftCar.setActive(!isMenuOpen);
					badgeSprite2.paint(graphics);
					badgeSprite2.setActive(true);
				} else {
					drawBackground(graphics);
					switch (kind) {
						case 0: {
							leftCar.setSequence(amount + 20);
							centerSprite.setFrame(15);
							leftCar.paint(graphics);
							leftCar.setActive(!isMenuOpen);
							break;
						}
						case 1: {
							backButton.setSequence(amount + 9);
							centerSprite.setFrame(14);
							backButton.paint(graphics);
							backButton.setActive(!isMenuOpen);
							break;
						}
						case 2:
						case 3:
						case 4:
						case 5: {
							backButton.setSequence(kind + 16 - 2);
							centerSprite.setFrame(14);
							backButton.paint(graphics);
							backButton.setActive(!isMenuOpen);
							break;
						}
					}
				}
				centerSprite.paint(graphics);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(3481349);
				// Typewriter text: show the page only up to fadeStep characters.
				int charsBefore = 0;
				for (int line = lineIndex2 * linesPerPage; line < Math.min((lineIndex2 + 1) * linesPerPage, lines.length); line++) {
					if (fadeStep > charsBefore) {
						if (fadeStep < charsBefore + lines[line].length()) {
							graphics.drawString(lines[line].substring(0, fadeStep - charsBefore), 20, smallOffset + line % linesPerPage * (Config.fontHeight + 2), 0);
						} else {
							graphics.drawString(lines[line], 20, smallOffset + line % linesPerPage * (Config.fontHeight + 2), 0);
							if (line == Math.min((lineIndex2 + 1) * linesPerPage, lines.length) - 1) {
								isMenuOpen = true;
							}
						}
					}
					charsBefore += lines[line].length();
				}
				if (isMenuOpen && !dialogOpen) {
					drawCursor(graphics, 220, 298);
				}
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					graphics.drawString(GameText.rewardLabels[0], 120, 106 - Config.fontHeight / 2, 17);
					graphics.drawImage(coinImage, 96 - Integer.toString(50000).length() * 6 / 2, 127, 0);
					GameMedia.drawNumber(graphics, 120, 128, digitImage, 6, 50000, 1, 1, 17);
					graphics.setClip(0, 0, 240, 320);
					graphics.drawString(GameText.rewardLabels[1], 120, 160 - Config.fontHeight / 2, 17);
					graphics.drawImage(coinImage, 96 - Integer.toString(GameState.coins).length() * 6 / 2, 180, 0);
					GameMedia.drawNumber(graphics, 120, 181, digitImage, 6, GameState.coins, 1, 1, 17);
					graphics.setClip(0, 0, 240, 320);
					graphics.drawString("是", 65, 205, 17);
					graphics.drawString("否", 175, 205, 17);
				}
				break;
			}
			case 20: {
				activeMenu.paint(graphics);
				footerSprite.paint(graphics);
				exitSprite.paint(graphics);
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					for (int row = 0; row < menuLabels.length; row++) {
						graphics.drawString(menuLabels[row], 55, 95 + row * (Config.fontHeight + 2), 0);
					}
					graphics.drawString("是", 65, 205, 17);
					graphics.drawString("否", 175, 205, 17);
				}
				break;
			}
			case 21: {
				if (dialogOpen) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.setColor(16777215);
					graphics.drawString("是否返回主菜单？", 120, 160, 17);
					graphics.drawString("是", 0, 320 - Config.fontHeight, 0);
					graphics.drawString("否", 240 - Config.charWidth, 320 - Config.fontHeight, 0);
				} else {
					drawBackground(graphics);
					board.paint(graphics);
					headerPanel.paint(graphics);
					if (arrowSprite != null) {
						arrowSprite.paint(graphics);
						if (arrowSprite.setActive(false)) {
							arrowSprite = null;
						}
					}
				}
				break;
			}
			case 30: {
				renderResult(graphics);
				break;
			}
			case 31: {
				drawBackground(graphics);
				footerSprite2.paint(graphics);
				GameMedia.drawNumber(graphics, 130, 72, digitImage, 6, GameState.coins, 1, 1, 17);
				for (int col = 0; col < 3; col++) {
					for (int slot = 0; slot < GameText.maxLevels[GameState.currentLevel][col] / 2; slot++) {
						carSprites.setFrame(1);
						carSprites.setPosition(gridXs[slot], dialogY[col]);
						carSprites.paint(graphics);
					}
					for (int slot = 0; slot < GameState.upgradeLevels[GameState.currentLevel][col] / 2; slot++) {
						carSprites.setFrame(3);
						carSprites.setPosition(gridXs[slot], dialogY[col]);
						carSprites.paint(graphics);
					}
					if (GameState.upgradeLevels[GameState.currentLevel][col] % 2 == 1) {
						carSprites.setFrame(2);
						carSprites.setPosition(gridXs[GameState.upgradeLevels[GameState.currentLevel][col] / 2], dialogY[col]);
						carSprites.paint(graphics);
					}
				}
				boardMenu.setPosition(gridXs[(GameState.upgradeLevels[GameState.currentLevel][comboCount] - 1) / 2], dialogY[comboCount]);
				boardMenu.paint(graphics);
				boardMenu.setActive(false);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(3481349);
				switch (comboCount) {
					case 0: {
						if (GameState.upgradeLevels[GameState.currentLevel][0] < GameText.maxLevels[GameState.currentLevel][0]) {
							for (int row = 0; row < choiceLabels[comboCount].length; row++) {
								graphics.drawString(choiceLabels[comboCount][row], 120, barX[0] - Config.fontHeight / 2 + row * (Config.fontHeight + 1), 17);
							}
							graphics.drawString(new StringBuffer().append("升级需要").append(GameText.upgradeCosts[GameState.upgradeLevels[GameState.currentLevel][comboCount] - GameText.levelStarts[GameState.currentLevel][comboCount]]).append("金币")
									.toString(), 120, barX[1] - Config.fontHeight / 2, 17);
						} else {
							graphics.drawString("速度已经达到顶级", 120, barX[0], 17);
						}
						break;
					}
					case 1: {
						if (GameState.upgradeLevels[GameState.currentLevel][1] < GameText.maxLevels[GameState.currentLevel][1]) {
							for (int row = 0; row < choiceLabels[comboCount].length; row++) {
								graphics.drawString(choiceLabels[comboCount][row], 120, barX[0] - Config.fontHeight / 2 + row * (Config.fontHeight + 1), 17);
							}
							graphics.drawString(new StringBuffer().append("升级需要").append(GameText.upgradeCosts[GameState.upgradeLevels[GameState.currentLevel][comboCount] - GameText.levelStarts[GameState.currentLevel][comboCount]]).append("金币")
									.toString(), 120, barX[1] - Config.fontHeight / 2, 17);
						} else {
							graphics.drawString("加速力已经达到顶级", 120, barX[0], 17);
						}
						break;
					}
					case 2: {
						if (GameState.upgradeLevels[GameState.currentLevel][2] < GameText.maxLevels[GameState.currentLevel][2]) {
							for (int row = 0; row < choiceLabels[comboCount].length; row++) {
								graphics.drawString(choiceLabels[comboCount][row], 120, barX[0] - Config.fontHeight / 2 + row * (Config.fontHeight + 1), 17);
							}
							graphics.drawString(new StringBuffer().append("升级需要").append(GameText.upgradeCosts[GameState.upgradeLevels[GameState.currentLevel][comboCount] - GameText.levelStarts[GameState.currentLevel][comboCount]]).append("金币")
									.toString(), 120, barX[1] - Config.fontHeight / 2, 17);
						} else {
							graphics.drawString("安全性已经达到顶级", 120, barX[0], 17);
						}
						break;
					}
				}
				exitSprite.paint(graphics);
				break;
			}
			case 32: {
				drawBackground(graphics);
				switch (loadIndex) {
					case 0:
					case 1:
					case 2:
					case 4:
					case 6:
					case 7:
					case 11: {
						if (loadIndex == 4 || loadIndex == 6 || loadIndex == 7 || loadIndex == 11) {
							board.paint(graphics);
						}
						int kind2 = Integer.parseInt(GameText.chapterLines[chapterIndex][lineIndex * 3]);
						int amount2 = Integer.parseInt(GameText.chapterLines[chapterIndex][lineIndex * 3 + 1]);
						switch (kind2) {
							case 0: {
								leftCar.setSequence(amount2 + 20);
								centerSprite.setFrame(15);
								leftCar.paint(graphics);
								leftCar.setActive(!isMenuOpen);
								break;
							}
							case 1: {
								backButton.setSequence(amount2 + 9);
								centerSprite.setFrame(14);
								backButton.paint(graphics);
								backButton.setActive(!isMenuOpen);
								break;
							}
							case 2:
							case 3:
							case 4:
							case 5: {
								backButton.setSequence(kind2 + 16 - 2);
								centerSprite.setFrame(14);
								backButton.paint(graphics);
								backButton.setActive(!isMenuOpen);
								break;
							}
						}
						centerSprite.paint(graphics);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						int charsBefore = 0;
						for (int line = lineIndex2 * linesPerPage; line < Math.min((lineIndex2 + 1) * linesPerPage, lines.length); line++) {
							if (fadeStep > charsBefore) {
								if (fadeStep < charsBefore + lines[line].length()) {
									graphics.drawString(lines[line].substring(0, fadeStep - charsBefore), 20, smallOffset + line % linesPerPage * (Config.fontHeight + 2), 0);
								} else {
									graphics.drawString(lines[line], 20, smallOffset + line % linesPerPage * (Config.fontHeight + 2), 0);
									if (line == Math.min((lineIndex2 + 1) * linesPerPage, lines.length) - 1) {
										isMenuOpen = true;
									}
								}
							}
							charsBefore += lines[line].length();
						}
						if (isMenuOpen) {
							drawCursor(graphics, 220, 298);
						}
						break;
					}
					case 3:
					case 5:
					case 8:
					case 9:
					case 10:
					case 12: {
						board.paint(graphics);
						board.setActive(false);
						break;
					}
					case 13: {
						if (background != null) {
							graphics.drawImage(background, (animTick << 2) % GameCanvas.bgStep, 160, 3);
							graphics.drawImage(background, (animTick << 2) % GameCanvas.bgStep - GameCanvas.bgStep, 160, 3);
						}
						board.setPosition(120, 160 + bounceTable[animTick % 8]);
						board.paint(graphics);
						int kind2 = Integer.parseInt(GameText.chapterLines[chapterIndex][lineIndex * 3]);
						int amount2 = Integer.parseInt(GameText.chapterLines[chapterIndex][lineIndex * 3 + 1]);
						switch (kind2) {
							case 0: {
								leftCar.setSequence(amount2 + 2);
								backButton.setSequence(9);
								centerSprite.setFrame(15);
								break;
							}
							case 1: {
								leftCar.setSequence(2);
								backButton.setSequence(amount2 + 9);
								centerSprite.setFrame(14);
								break;
							}
						}
						backButton.setPosition(120, 160 + bounceTable[animTick % 8]);
						backButton.paint(graphics);
						backButton.setActive(!isMenuOpen);
						leftCar.setPosition(120, 160 + bounceTable[animTick % 8]);
						leftCar.paint(graphics);
						leftCar.setActive(!isMenuOpen);
						badgeSprite2.paint(graphics);
						badgeSprite2.setActive(true);
						centerSprite.paint(graphics);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						int charsBefore = 0;
						for (int line = lineIndex2 * linesPerPage; line < Math.min((lineIndex2 + 1) * linesPerPage, lines.length); line++) {
							if (fadeStep > charsBefore) {
								if (fadeStep < charsBefore + lines[line].length()) {
									graphics.drawString(lines[line].substring(0, fadeStep - charsBefore), 20, smallOffset + line % linesPerPage * (Config.fontHeight + 2), 0);
								} else {
									graphics.drawString(lines[line], 20, smallOffset + line % linesPerPage * (Config.fontHeight + 2), 0);
									if (line == Math.min((lineIndex2 + 1) * linesPerPage, lines.length) - 1) {
										isMenuOpen = true;
									}
								}
							}
							charsBefore += lines[line].length();
						}
						if (isMenuOpen && !finished) {
							drawCursor(graphics, 220, 298);
						}
						break;
					}
				}
				if (finished) {
					drawRewardPanel(graphics, 1, 0);
				}
				break;
			}
			case 40: {
				drawBackground(graphics);
				footerSprite2.paint(graphics);
				footerSprite2.setActive(false);
				exitSprite.paint(graphics);
				break;
			}
			case 41: {
				drawBackground(graphics);
				footerSprite2.paint(graphics);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(4005909);
				for (int row = listCursor; row < Math.min(menuLabels.length, listCursor + lineHeight); row++) {
					graphics.drawString(menuLabels[row], 30, 98 + (row - listCursor) * (Config.fontHeight + 1), 0);
				}
				if (menuLabels.length > lineHeight) {
					GameMedia.drawOutlinedString(graphics, "按上下键翻页", 120, 260, 16776960, 140353, 17);
				}
				hintBar.paint(graphics);
				break;
			}
			case 70: {
				backdrop.paint(graphics);
				footerSprite.paint(graphics);
				exitSprite.paint(graphics);
				int cardIndex;
				for (int slot = 0; slot < cardX.length && (cardIndex = gridRows * cardX.length + slot) < GameState.stageCount; slot++) {
					for (int part = 0; part < shapes.length; part++) {
						GameMedia.drawImage(graphics, iconFrames[part], cardX[slot] - 32 + 8 * GameState.cardStates[cardIndex][40 + part * 3 + 1], cardY[slot] - 20 + 8
								* GameState.cardStates[cardIndex][40 + part * 3 + 2], frameOrder[GameState.cardStates[cardIndex][40 + part * 3]]);
					}
					GameMedia.drawNumber(graphics, cardX[slot], cardY[slot] - 12 - 20 - 1, buttonImage, 8, cardIndex + 1, 1, 1, 17);
				}
				if (gridRows > 0) {
					prevArrow.paint(graphics);
					prevArrow.setActive(true);
				}
				if (gridRows < (GameState.stageCount - 1) / cardX.length) {
					nextArrow.paint(graphics);
					nextArrow.setActive(true);
				}
				break;
			}
			case 71: {
				backdrop.paint(graphics);
				exitSprite.paint(graphics);
				if (GameState.selectedStage > 0) {
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(16776960);
					// Outline the target cells of every piece of the hinted stage.
					for (int part = 0; part < shapes.length; part++) {
						curPiece = part;
						costA = GameText.stageData[GameState.selectedStage][40 + part * 3];
						costB = GameText.stageData[GameState.selectedStage][40 + part * 3 + 1];
						costC = GameText.stageData[GameState.selectedStage][40 + part * 3 + 2];
						for (int row = 0; row < pieceShapes[costA][curPiece].length; row++) {
							for (int column = 0; column < pieceShapes[costA][curPiece][0].length; column++) {
								if (pieceShapes[costA][curPiece][row][column] == 1) {
									if (row == 0 || pieceShapes[costA][curPiece][row - 1][column] != 1) {
										graphics.drawLine(20 + 25 * (costB + column), 27 + 25 * (costC + row), 20 + 25 * (costB + column + 1), 27 + 25 * (costC + row));
									}
									if (row >= pieceShapes[costA][curPiece].length - 1 || pieceShapes[costA][curPiece][row + 1][column] != 1) {
										graphics.drawLine(20 + 25 * (costB + column), 27 + 25 * (costC + row + 1), 20 + 25 * (costB + column + 1), 27 + 25 * (costC + row + 1));
									}
									if (column == 0 || pieceShapes[costA][curPiece][row][column - 1] != 1) {
										graphics.drawLine(20 + 25 * (costB + column), 27 + 25 * (costC + row), 20 + 25 * (costB + column), 27 + 25 * (costC + row + 1));
									}
									if (column >= pieceShapes[costA][curPiece][0].length - 1 || pieceShapes[costA][curPiece][row][column + 1] != 1) {
										graphics.drawLine(20 + 25 * (costB + column + 1), 27 + 25 * (costC + row), 20 + 25 * (costB + column + 1), 27 + 25 * (costC + row + 1));
									}
								}
							}
						}
					}
				}
				for (int part = 0; part < shapes.length; part++) {
					if (cellSizes[part] == 0) {
						GameMedia.drawImage(graphics, iconFrames[part], iconX[part] - 8 * pieceShapes[frameIndices[part]][part][0].length / 2, iconY[part] - 8 * pieceShapes[frameIndices[part]][part].length / 2,
								frameOrder[frameIndices[part]]);
					}
				}
				for (int part = 0; part < shapes.length; part++) {
					if (cellSizes[part] == 1) {
						GameMedia.drawImage(graphics, pieceImages[part], 20 + 25 * frameOffsets[part], 27 + 25 * colOffsets[part], frameOrder[frameIndices[part]]);
					}
				}
				if (boardLeft >= 0) {
					GameMedia.drawImage(graphics, pieceImages[boardLeft], 20 + 25 * frameOffsets[boardLeft], 27 + 25 * colOffsets[boardLeft], frameOrder[frameIndices[boardLeft]]);
					cursor.setPosition(20 + 25 * frameOffsets[boardLeft] + 25 * pieceShapes[frameIndices[boardLeft]][boardLeft][0].length / 2, 27 + 25 * colOffsets[boardLeft] + 25
							* pieceShapes[frameIndices[boardLeft]][boardLeft].length / 2);
					cursor.paint(graphics);
					cursor.setActive(true);
				} else {
					if (boardBottom == 0) {
						boardMenu.setPosition(20 + 25 * boardTop + 12, 27 + 25 * boardRight + 12);
					} else {
						boardMenu.setPosition(iconX[boardTop], iconY[boardTop]);
					}
					boardMenu.paint(graphics);
				}
				switch (cellHeight) {
					case 1: {
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("拼图完成！", 120, 230 - Config.fontHeight / 2, 17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 2: {
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString(GameText.completeLabels[0], 120, 213 - Config.fontHeight / 2, 17);
						graphics.drawString(new StringBuffer().append(GameText.completeLabels[1]).append(GameState.stageCount).append(GameText.completeLabels[2]).toString(), 120, 246
								- Config.fontHeight / 2, 17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 3: {
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString(GameText.failLabels[0], 120, 213 - Config.fontHeight / 2, 17);
						graphics.drawString(new StringBuffer().append(GameText.failLabels[1]).append(gridCols + 1).append(GameText.failLabels[2]).toString(), 120, 246 - Config.fontHeight / 2,
								17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 4: {
						drawRewardPanel(graphics, 1, GameState.stageCount - 1);
						break;
					}
				}
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					if (GameState.selectedStage == 0) {
						graphics.drawString(GameText.hintLabels[0], 120, 133 - Config.fontHeight / 2, 17);
						graphics.drawString(GameText.hintLabels[1], 120, 186 - Config.fontHeight / 2, 17);
					} else {
						graphics.drawString("已在提示中", 120, 160 - Config.fontHeight / 2, 17);
					}
					drawCursor(graphics, 185, 225);
				}
				break;
			}
			case 72: {
				backdrop.paint(graphics);
				for (int fragment = 0; fragment < currentStage; fragment++) {
					int pieceIndex = GameText.fragmentOrder[fragment];
					GameMedia.drawImage(graphics, pieceImages[pieceIndex], 20 + 25 * GameText.fragmentPos[pieceIndex * 3 + 1], 27 + 25 * GameText.fragmentPos[pieceIndex * 3 + 2],
							frameOrder[GameText.fragmentPos[pieceIndex * 3]]);
				}
				switch (cellHeight) {
					case 0: {
						drawFrame(graphics, 50, 70, 140, 180);
						GameMedia.drawImage(graphics, pieceImages[GameText.fragmentOrder[currentStage]], 120 - 25 * pieceShapes[frameIndices[GameText.fragmentOrder[currentStage]]][GameText.fragmentOrder[currentStage]][0].length / 2, 140
								- 25 * pieceShapes[frameIndices[GameText.fragmentOrder[currentStage]]][GameText.fragmentOrder[currentStage]].length / 2, frameOrder[frameIndices[GameText.fragmentOrder[currentStage]]]);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("发现谜之碎片！", 120, 215 - Config.fontHeight / 2, 17);
						drawCursor(graphics, 175, 235);
						break;
					}
					case 1: {
						if (boardLeft >= 0) {
							graphics.setClip(0, 0, 240, 320);
							// Blinking outline of the target cells.
							graphics.setColor(animTick % 4 < 2 ? 16776960 : 0);
							for (int row = 0; row < pieceShapes[costA][curPiece].length; row++) {
								for (int column = 0; column < pieceShapes[costA][curPiece][0].length; column++) {
									if (pieceShapes[costA][curPiece][row][column] == 1) {
										if (row == 0 || pieceShapes[costA][curPiece][row - 1][column] != 1) {
											graphics.drawLine(20 + 25 * (costB + column), 27 + 25 * (costC + row), 20 + 25 * (costB + column + 1), 27 + 25 * (costC + row));
										}
										if (row >= pieceShapes[costA][curPiece].length - 1 || pieceShapes[costA][curPiece][row + 1][column] != 1) {
											graphics.drawLine(20 + 25 * (costB + column), 27 + 25 * (costC + row + 1), 20 + 25 * (costB + column + 1), 27 + 25 * (costC + row + 1));
										}
										if (column == 0 || pieceShapes[costA][curPiece][row][column - 1] != 1) {
											graphics.drawLine(20 + 25 * (costB + column), 27 + 25 * (costC + row), 20 + 25 * (costB + column), 27 + 25 * (costC + row + 1));
										}
										if (column >= pieceShapes[costA][curPiece][0].length - 1 || pieceShapes[costA][curPiece][row][column + 1] != 1) {
											graphics.drawLine(20 + 25 * (costB + column + 1), 27 + 25 * (costC + row), 20 + 25 * (costB + column + 1), 27 + 25 * (costC + row + 1));
										}
									}
								}
							}
							GameMedia.drawImage(graphics, pieceImages[boardLeft], 20 + 25 * frameOffsets[boardLeft], 27 + 25 * colOffsets[boardLeft], frameOrder[frameIndices[boardLeft]]);
							cursor.setPosition(20 + 25 * frameOffsets[boardLeft] + 25 * pieceShapes[frameIndices[boardLeft]][boardLeft][0].length / 2, 27 + 25 * colOffsets[boardLeft] + 25
									* pieceShapes[frameIndices[boardLeft]][boardLeft].length / 2);
							cursor.paint(graphics);
							cursor.setActive(true);
						} else {
							boardMenu.setPosition(20 + 25 * boardTop + 12, 27 + 25 * boardRight + 12);
							boardMenu.paint(graphics);
						}
						break;
					}
					case 2: {
						GameMedia.drawImage(graphics, pieceImages[boardLeft], 20 + 25 * frameOffsets[boardLeft], 27 + 25 * colOffsets[boardLeft], frameOrder[frameIndices[boardLeft]]);
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("碎片放置完成！", 120, 230 - Config.fontHeight / 2, 17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 3: {
						GameMedia.drawImage(graphics, pieceImages[boardLeft], 20 + 25 * frameOffsets[boardLeft], 27 + 25 * colOffsets[boardLeft], frameOrder[frameIndices[boardLeft]]);
						drawFrame(graphics, 40, 80, 160, 160);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						for (int row = 0; row < menuLabels.length; row++) {
							graphics.drawString(menuLabels[row], 55, 95 + row * (Config.fontHeight + 2), 0);
						}
						drawCursor(graphics, 185, 225);
						break;
					}
				}
				break;
			}
			case 75: {
				drawBackground(graphics);
				footerSprite2.setFrame(0 + selectionStart);
				footerSprite2.paint(graphics);
				switch (selectionStart) {
					case 0: {
						for (int slot = 0; slot < 5; slot++) {
							if (altIndex + slot < GameText.shopItems.length) {
								infoButton.setFrame(altIndex + slot >= hoverIndex ? 2 : 3);
								infoButton.setPosition(dotX[0], 125 + slot * 22);
								infoButton.paint(graphics);
								graphics.setClip(0, 0, 240, 320);
								graphics.drawImage(crownImage, dotX[1], 125 + slot * 22, 3);
								GameMedia.drawDigits(graphics, dotX[1] + 8, 125 + slot * 22 - 5, digitImage, 6, new int[] { 14 }, 0, 0);
								GameMedia.drawNumber(graphics, dotX[1] + 10 + 6, 125 + slot * 22 - 5, digitImage, 6, altIndex + slot + 1, 1, 1, 0);
								if (altIndex + slot - hoverIndex >= 5) {
									GameMedia.drawDigits(graphics, dotX[2], 125 + slot * 22 - 5, digitImage, 6, new int[] { 12, 12, 12, }, 0, 17);
								} else {
									if (GameText.shopItems[altIndex + slot].startsWith("gold")) {
										graphics.setClip(0, 0, 240, 320);
										graphics.drawImage(coinImage, dotX[2] - 12 - 9, 125 + slot * 22 - 6, 0);
										GameMedia.drawNumber(graphics, dotX[2] - 6, 125 + slot * 22 - 5, digitImage, 6, Integer.parseInt(GameText.shopItems[altIndex + slot].substring(GameText.shopItems[altIndex + slot]
												.indexOf(":") + 1)), 1, 1, 0);
									} else {
										if (GameText.shopItems[altIndex + slot].startsWith("car")) {
											graphics.setClip(0, 0, 240, 320);
											graphics.drawString(GameText.carNames[Integer.parseInt(GameText.shopItems[altIndex + slot].substring(GameText.shopItems[altIndex + slot].indexOf(":") + 1))], dotX[2], 125 + slot * 22
													- Config.fontHeight / 2, 17);
										} else {
											if (GameText.shopItems[altIndex + slot].startsWith("power")) {
												graphics.setClip(0, 0, 240, 320);
												graphics.drawString(GameText.powerLabels[0], dotX[2], 125 + slot * 22 - Config.fontHeight / 2, 17);
											} else {
												if (GameText.shopItems[altIndex + slot].startsWith("score")) {
													graphics.setClip(0, 0, 240, 320);
													graphics.drawString("积分", dotX[2] - 12 - 9, 125 + slot * 22 - Config.fontHeight / 2, 17);
													GameMedia.drawNumber(graphics, dotX[2], 125 + slot * 22 - 5, digitImage, 6,
															Integer.parseInt(GameText.shopItems[altIndex + slot].substring(GameText.shopItems[altIndex + slot].indexOf(":") + 1)), 1, 1, 0);
												}
											}
										}
									}
								}
							}
						}
						if (altIndex > 0) {
							circleButton.setFrame(0);
							circleButton.setPosition(120, dotY[0]);
							circleButton.paint(graphics);
						}
						if (altIndex + 5 < GameText.shopItems.length) {
							circleButton.setFrame(1);
							circleButton.setPosition(120, dotY[1]);
							circleButton.paint(graphics);
						}
						break;
					}
					case 1: {
						for (int slot = 0; slot < 5; slot++) {
							if (altIndex + slot < GameText.unlockItems.length) {
								infoButton.setFrame(altIndex + slot >= GameState.stageCount ? 2 : 3);
								infoButton.setPosition(dotX[0], 125 + slot * 22);
								infoButton.paint(graphics);
								graphics.setClip(0, 0, 240, 320);
								graphics.drawString("解", dotX[1], 125 + slot * 22 - Config.fontHeight / 2, 17);
								GameMedia.drawDigits(graphics, dotX[1] + Config.charWidth, 125 + slot * 22 - 5, digitImage, 6, new int[] { 14 }, 0, 0);
								GameMedia.drawNumber(graphics, dotX[1] + Config.charWidth + 2 + 6, 125 + slot * 22 - 5, digitImage, 6, altIndex + slot + 1, 1, 1, 0);
								if (altIndex + slot + 1 == GameText.unlockItems.length) {
									GameMedia.drawDigits(graphics, dotX[1] + Config.charWidth + 4 + 18, 125 + slot * 22 - 5, digitImage, 6, new int[] { 15, }, 0, 0);
								}
								if (altIndex + slot - GameState.stageCount >= 5) {
									GameMedia.drawDigits(graphics, dotX[2], 125 + slot * 22 - 5, digitImage, 6, new int[] { 12, 12, 12, }, 0, 17);
								} else {
									if (GameText.unlockItems[altIndex + slot].startsWith("gold")) {
										graphics.setClip(0, 0, 240, 320);
										graphics.drawImage(coinImage, dotX[2] - 12 - 9, 125 + slot * 22 - 6, 0);
										GameMedia.drawNumber(graphics, dotX[2] - 6, 125 + slot * 22 - 5, digitImage, 6, Integer.parseInt(GameText.unlockItems[altIndex + slot].substring(GameText.unlockItems[altIndex + slot]
												.indexOf(":") + 1)), 1, 1, 0);
									} else {
										if (GameText.unlockItems[altIndex + slot].startsWith("car")) {
											graphics.setClip(0, 0, 240, 320);
											graphics.drawString(GameText.carNames[Integer.parseInt(GameText.unlockItems[altIndex + slot].substring(GameText.unlockItems[altIndex + slot].indexOf(":") + 1))], dotX[2], 125 + slot * 22
													- Config.fontHeight / 2, 17);
										} else {
											if (GameText.unlockItems[altIndex + slot].startsWith("stage")) {
												graphics.setClip(0, 0, 240, 320);
												graphics.drawString("秘密赛道", dotX[2], 125 + slot * 22 - Config.fontHeight / 2, 17);
											} else {
												if (GameText.unlockItems[altIndex + slot].startsWith("puzzle")) {
													graphics.setClip(0, 0, 240, 320);
													graphics.drawString("拼图游戏", dotX[2], 125 + slot * 22 - Config.fontHeight / 2, 17);
												} else {
													if (GameText.unlockItems[altIndex + slot].startsWith("score")) {
														graphics.setClip(0, 0, 240, 320);
														graphics.drawString("积分", dotX[2] - 12 - 9, 125 + slot * 22 - Config.fontHeight / 2, 17);
														GameMedia.drawNumber(graphics, dotX[2], 125 + slot * 22 - 5, digitImage, 6,
																Integer.parseInt(GameText.unlockItems[altIndex + slot].substring(GameText.unlockItems[altIndex + slot].indexOf(":") + 1)), 1, 1, 0);
													}
												}
											}
										}
									}
								}
							}
						}
						if (altIndex > 0) {
							circleButton.setFrame(0);
							circleButton.setPosition(120, dotY[0]);
							circleButton.paint(graphics);
						}
						if (altIndex + 5 < GameText.unlockItems.length) {
							circleButton.setFrame(1);
							circleButton.setPosition(120, dotY[1]);
							circleButton.paint(graphics);
						}
						break;
					}
				}
				exitSprite.paint(graphics);
				break;
			}
			case 81: {
				drawBackground(graphics);
				footerSprite2.setFrame(0 + animFrame);
				footerSprite2.paint(graphics);
				switch (animFrame) {
					case 0: {
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("现有金币数量:", 120, barY[0] - Config.fontHeight / 2, 17);
						graphics.drawImage(coinImage, 96 - Integer.toString(GameState.coins).length() * 6 / 2, barY[1] - 6, 0);
						GameMedia.drawNumber(graphics, 120, barY[1] - 5, digitImage, 6, GameState.coins, 1, 1, 17);
						break;
					}
					case 1: {
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("现有无限氮气防护数量:", 120, barY[0] - Config.fontHeight / 2, 17);
						GameMedia.drawNumber(graphics, 120, barY[1] - 5, digitImage, 6, GameState.shieldCount, 1, 1, 17);
						break;
					}
				}
				exitSprite.paint(graphics);
				if (dialogOpen) {
					drawFrame(graphics, 0, 0, 240, 320);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					for (int row = 0; row < infoLines.length; row++) {
						graphics.drawString(infoLines[row], 32, hintIndex + row * (Config.fontHeight + 1), 0);
					}
					if (isMusicPlaying) {
						graphics.drawString("返回", 228 - Config.charWidth * "返回".length() / 2, 285, 17);
					} else {
						graphics.drawString("确认", 12 + Config.charWidth * "确认".length() / 2, 285, 17);
						graphics.drawString("返回", 228 - Config.charWidth * "返回".length() / 2, 285, 17);
					}
				}
				break;
			}
			case 92: {
				drawBackground(graphics);
				board.paint(graphics);
				board.setActive(true);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(14118159);
				graphics.drawString(GameText.endLabels[GameState.selectedCar], 120, 320 - Config.fontHeight - 4, 17);
				break;
			}
			case 106: {
				drawFrame(graphics, 0, 0, 240, 320);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(3481349);
				String line = this.titleText;
				int x = 120 - Config.font.stringWidth(this.titleText) / 2;
				int gap = Config.fontHeight + 3;
				graphics.drawString(line, x, 96 + 0, 0);
				graphics.drawString(challengeMsg, 120 - Config.font.stringWidth(challengeMsg) / 2, 96 + (Config.fontHeight + 3), 0);
				graphics.drawString(footerText, 120 - Config.font.stringWidth(footerText) / 2, 96 + (Config.fontHeight + 3 << 1), 0);
				break;
			}
			case 200: {
				graphics.setColor(16777215);
				graphics.drawString("是否退出游戏？", 120, 160 - Config.fontHeight / 2, 17);
				graphics.drawString("是", Config.charWidth / 2 + 4, 320 - Config.fontHeight - 4, 17);
				graphics.drawString("否", 240 - Config.charWidth / 2 - 4, 320 - Config.fontHeight - 4, 17);
				break;
			}
		}
		if (isPaused()) {
			drawFrame(graphics, 60, 130, 120, 60);
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(3481349);
			graphics.drawString("按右软键", 120, 130 + (60 - 2 * (Config.fontHeight + 2)) / 2, 17);
			graphics.drawString("继续游戏", 120, 130 + (60 - 2 * (Config.fontHeight + 2)) / 2 + Config.fontHeight + 2, 17);
		}
		switch (bonusCounts[bonusCount]) {
			case 0:
				return;
			default:
				if (pendingAction > 0) {
					drawFrame(graphics, 60, 130, 120, 60);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					graphics.drawString(GameText.noticeLabels[0], 120, 130 + (60 - 2 * (Config.fontHeight + 2)) / 2, 17);
					graphics.drawString(GameText.noticeLabels[1], 120, 130 + (60 - 2 * (Config.fontHeight + 2)) / 2 + Config.fontHeight + 2, 17);
				}
				break;
		}
	}

}
