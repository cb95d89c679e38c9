package com;

import app.gfx.GameMedia;
import com.nokia.mid.ui.FullCanvas;
import core.Callback;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Config, GameConstants, Callback, Runnable {
	private static Image frameImage;

	private static Image coinImage;

	private static Image crownImage;

	public static int bgStep;

	public static int imageHeight;

	private static int animTick;

	public static boolean isAnimating;

	public static int colIndex;

	private static int[] gapSteps;

	// 生成每种方块的 8 种旋转/镜像形态
	private static void buildRotations() {
		pieceShapes = new int[8][][][];
		for (int shapeType = 0; shapeType < 8; shapeType++) {
			pieceShapes[shapeType] = new int[baseShapes.length][][];

			for (int type = 0; type < baseShapes.length; type++) {
				int rows = baseShapes[type].length;
				int cols = baseShapes[type][0].length;
				switch (shapeType) {

				case 0:
					pieceShapes[shapeType][type] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][r][c];
						}
					}
					break;

				case 1:
					pieceShapes[shapeType][type] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][rows - 1 - c][r];
						}
					}
					break;

				case 2:
					pieceShapes[shapeType][type] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][rows - 1 - r][cols - 1 - c];
						}
					}
					break;

				case 3:
					pieceShapes[shapeType][type] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][c][cols - 1 - r];
						}
					}
					break;

				case 4:
					pieceShapes[shapeType][type] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][r][cols - 1 - c];
						}
					}
					break;

				case 5:
					pieceShapes[shapeType][type] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][rows - 1 - c][cols - 1 - r];
						}
					}
					break;

				case 6:
					pieceShapes[shapeType][type] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][rows - 1 - r][c];
						}
					}
					break;

				case 7:
					pieceShapes[shapeType][type] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[shapeType][type][r][c] = baseShapes[type][c][r];
						}
					}
					break;
				}
			}
		}
	}

	private static void applyReward(int rewardType, int index) {
		int actual;
		switch (rewardType) {
		case 0:
			actual = index;
			if (actual > (GameConstants.crownRewards.length - 1)) {
				actual = GameConstants.crownRewards.length - 1;
			}
			if (GameConstants.crownRewards[actual].startsWith("gold")) {
				GameState.gold += Integer.parseInt(GameConstants.crownRewards[actual].substring(GameConstants.crownRewards[actual].indexOf(":") + 1));
				GameState.save();
			} else if (GameConstants.crownRewards[actual].startsWith("car")) {
				GameState.ownedCars[Integer.parseInt(GameConstants.crownRewards[actual].substring(GameConstants.crownRewards[actual].indexOf(":") + 1))] = true;
				GameState.save();
			} else if (GameConstants.crownRewards[actual].startsWith("power")) {
				GameState.powerCount++;
				GameState.save();
			} else if (GameConstants.crownRewards[actual].startsWith("score")) {
				GameState.score += Integer.parseInt(GameConstants.crownRewards[actual].substring(GameConstants.crownRewards[actual].indexOf(":") + 1));
				GameState.save();
			}
			GameState.saveRecords();
			break;
		case 1:

			actual = index;
			if (actual > (GameConstants.solveRewards.length - 1)) {
				actual = GameConstants.solveRewards.length - 1;
			}
			if (GameConstants.solveRewards[actual].startsWith("puzzle")) {
				if (GameState.puzzleState == 0) {
					GameState.puzzleState = 1;
					for (int i3 = 0; i3 < GameState.puzzleGrid[0].length; i3++) {
						GameState.puzzleGrid[0][i3] = GameConstants.puzzleLayouts[0][i3];
					}
					GameState.puzzleUnlocked[0] = true;
					GameState.savePuzzle();
				}
			} else if (GameConstants.solveRewards[actual].startsWith("gold")) {
				GameState.gold += Integer.parseInt(GameConstants.solveRewards[actual].substring(GameConstants.solveRewards[actual].indexOf(":") + 1));
				GameState.save();
			} else if (GameConstants.solveRewards[actual].startsWith("car")) {
				GameState.ownedCars[Integer.parseInt(GameConstants.solveRewards[actual].substring(GameConstants.solveRewards[actual].indexOf(":") + 1))] = true;
				GameState.save();

			} else if (GameConstants.solveRewards[actual].startsWith("stage")) {
				GameState.stageUnlocked = true;

				GameState.unlockedStages[Integer.parseInt(GameConstants.solveRewards[actual].substring(GameConstants.solveRewards[actual].indexOf(":") + 1))] = true;
				GameState.save();
				GameState.saveRecords();
			} else if (GameConstants.solveRewards[actual].startsWith("score")) {
				GameState.score += Integer.parseInt(GameConstants.solveRewards[actual].substring(GameConstants.solveRewards[actual].indexOf(":") + 1));
				GameState.save();
			}

		default:
			return;
		}

	}

	private static void drawBackground(Graphics g) {
		if (background != null) {
			for (int i2 = -bgStep * GameState.scrollTick / 3; i2 < 240; i2 += bgStep) {
				g.drawImage(background, i2, 160 - (imageHeight / 2), 0);
			}
		}
	}

	private static void drawRewardPanel(Graphics g, int rewardType, int index) {
		drawFrame(g, 40, 80, 160, 160);
		int originalIndex = index;
		switch (rewardType) {
		case 0:
			if (index > (GameConstants.crownRewards.length - 1)) {
				index = GameConstants.crownRewards.length - 1;
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(crownImage, 112, gapSteps[0], Graphics.VCENTER | Graphics.HCENTER);
			GameMedia.drawDigits(g, 120, gapSteps[0] - 5, digitImage, 6, new int[] {
				14
			}, 0, 0);
			GameMedia.drawNumber(g, 128, gapSteps[0] - 5, digitImage, 6, index + 1, 1, 1, 0);
			g.setClip(0, 0, 240, 320);
			g.setColor(0x0000ff);
			g.drawString("\u4f60\u83b7\u5f97\u4e86\u5956\u52b1:", 120, gapSteps[1] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x351f05);
			if (GameConstants.crownRewards[index].startsWith("gold")) {
				g.setClip(0, 0, 240, 320);
				g.drawImage(coinImage, 99, gapSteps[2] - 6, 0);
				GameMedia.drawNumber(g, 114, gapSteps[2] - 5, digitImage, 6, Integer.parseInt(GameConstants.crownRewards[index].substring(GameConstants.crownRewards[index].indexOf(":") + 1)), 1, 1, 0);
			} else if (GameConstants.crownRewards[index].startsWith("car")) {
				g.drawString(GameConstants.carNames[Integer.parseInt(GameConstants.crownRewards[index].substring(GameConstants.crownRewards[index].indexOf(":") + 1))], 120, gapSteps[2] - (Config.FONT_HEIGHT / 2),
					Graphics.TOP | Graphics.HCENTER);
				g.drawString("(\u5728\u9009\u8f66\u754c\u9762\u9009\u62e9)", 120, gapSteps[3] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);

			} else if (GameConstants.crownRewards[index].startsWith("power")) {
				g.drawString((GameConstants.powerRewardText)[0], 120, gapSteps[2] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameConstants.powerRewardText)[1], 120, gapSteps[3] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);

			} else if (GameConstants.crownRewards[index].startsWith("score")) {
				g.drawString((GameConstants.scoreLabels)[0] + ":" + Integer.parseInt(GameConstants.crownRewards[index].substring(GameConstants.crownRewards[index].indexOf(":") + 1)), 120, gapSteps[2]
					- (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameConstants.scoreLabels)[1] + ":" + (GameState.score + Integer.parseInt(GameConstants.crownRewards[index].substring(GameConstants.crownRewards[index].indexOf(":") + 1))), 120, gapSteps[3]
					- (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);

			}
			break;
		case 1:
			if (index > (GameConstants.solveRewards.length - 1)) {
				index = GameConstants.solveRewards.length - 1;
			}
			g.setClip(0, 0, 240 - Config.CHAR_WIDTH, 320);
			g.setColor(0x351f05);
			g.drawString("\u89e3", 120 - Config.CHAR_WIDTH, gapSteps[0] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
			GameMedia.drawDigits(g, 120, gapSteps[0] - 5, digitImage, 6, new int[] {
				14
			}, 0, 0);
			GameMedia.drawNumber(g, 128, gapSteps[0] - 5, digitImage, 6, originalIndex + 1, 1, 1, 0);
			g.setClip(0, 0, 240, 320);
			g.setColor(0x0000ff);
			g.drawString("\u4f60\u83b7\u5f97\u4e86\u5956\u52b1:", 120, gapSteps[1] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x351f05);
			if (GameConstants.solveRewards[index].startsWith("puzzle")) {
				g.drawString((GameConstants.puzzleRewardText)[0], 120, gapSteps[2] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameConstants.puzzleRewardText)[1], 120, gapSteps[3] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
			} else if (GameConstants.solveRewards[index].startsWith("gold")) {
				g.setClip(0, 0, 240, 320);
				g.drawImage(coinImage, 99, gapSteps[2] - 6, 0);
				GameMedia.drawNumber(g, 114, gapSteps[2] - 5, digitImage, 6, Integer.parseInt(GameConstants.solveRewards[index].substring(GameConstants.solveRewards[index].indexOf(":") + 1)), 1, 1, 0);

			} else if (GameConstants.solveRewards[index].startsWith("car")) {
				g.drawString(GameConstants.carNames[Integer.parseInt(GameConstants.solveRewards[index].substring(GameConstants.solveRewards[index].indexOf(":") + 1))], 120, gapSteps[2] - (Config.FONT_HEIGHT / 2),
					Graphics.TOP | Graphics.HCENTER);
				g.drawString("(\u5728\u9009\u8f66\u754c\u9762\u9009\u62e9)", 120, gapSteps[3] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);

			} else if (GameConstants.solveRewards[index].startsWith("stage")) {
				g.drawString((GameConstants.stageRewardText)[0], 120, gapSteps[2] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameConstants.stageRewardText)[1], 120, gapSteps[3] - (Config.FONT_HEIGHT / 2), Graphics.TOP | Graphics.HCENTER);
			} else if (GameConstants.solveRewards[index].startsWith("score")) {
				g.drawString((GameConstants.scoreLabels)[0] + ":" + Integer.parseInt(GameConstants.solveRewards[index].substring(GameConstants.solveRewards[index].indexOf(":") + 1)), 120, gapSteps[2] - (Config.FONT_HEIGHT / 2),
					Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameConstants.scoreLabels)[1] + ":" + (GameState.score + Integer.parseInt(GameConstants.solveRewards[index].substring(GameConstants.solveRewards[index].indexOf(":") + 1))), 120, gapSteps[3] - (Config.FONT_HEIGHT / 2),
					Graphics.TOP | Graphics.HCENTER);
			}
		}
		drawCursor(g, 185, 225);
	}

	public static void drawCursor(Graphics g, int i2, int i3) {
		GameMedia.drawImageRegion(g, frameImage, (i2 - 3), (i3 + ((animTick % 4) / 2)) - 2, 44, 25, 7, 4, 0);

	}

	private static void drawFrame(Graphics g, int i2, int i3, int i4, int i5) {
		if (i4 < 16 || i5 < 16) {
			return;
		}

		g.setClip(0, 0, 240, 320);
		g.setColor(0xf1eab1);

		g.fillRect(i2 + 8, i3 + 8, i4 - 16, i5 - 16);
		for (int i6 = 0; (16 + (i6 * 26)) < i4; i6++) {
			if ((16 + (26 * (i6 + 1))) > i4) {
				GameMedia.drawImageRegion(g, frameImage, i2 + 8 + (i6 * 26), i3, 8, 0, i4 - 16 - (i6 * 26), 8, 0);
				GameMedia.drawImageRegion(g, frameImage, i2 + 8 + (i6 * 26), (i3 + i5) - 8, 8, 34, i4 - 16 - (i6 * 26), 8, 0);
			} else {
				GameMedia.drawImageRegion(g, frameImage, i2 + 8 + (i6 * 26), i3, 8, 0, 26, 8, 0);
				GameMedia.drawImageRegion(g, frameImage, i2 + 8 + (i6 * 26), (i3 + i5) - 8, 8, 34, 26, 8, 0);
			}
		}
		for (int i7 = 0; (16 + (i7 * 26)) < i5; i7++) {
			if ((16 + (26 * (i7 + 1))) > i5) {
				GameMedia.drawImageRegion(g, frameImage, i2, i3 + 8 + (i7 * 26), 0, 8, 8, i5 - 16 - (i7 * 26), 0);
				GameMedia.drawImageRegion(g, frameImage, (i2 + i4) - 8, i3 + 8 + (i7 * 26), 34, 8, 8, i5 - 16 - (i7 * 26), 0);
			} else {
				GameMedia.drawImageRegion(g, frameImage, i2, i3 + 8 + (i7 * 26), 0, 8, 8, 26, 0);
				GameMedia.drawImageRegion(g, frameImage, (i2 + i4) - 8, i3 + 8 + (i7 * 26), 34, 8, 8, 26, 0);
			}
		}
		GameMedia.drawImageRegion(g, frameImage, i2, i3, 0, 0, 8, 8, 0);
		GameMedia.drawImageRegion(g, frameImage, (i2 + i4) - 8, i3, 34, 0, 8, 8, 0);
		GameMedia.drawImageRegion(g, frameImage, i2, (i3 + i5) - 8, 0, 34, 8, 8, 0);
		GameMedia.drawImageRegion(g, frameImage, (i2 + i4) - 8, (i3 + i5) - 8, 34, 34, 8, 8, 0);
	}

	public static void drawIconRow(Graphics g, int x, int y, int[] values, int mode, int digit123, int spaceChar) {
		int spacing = (mode + 1) * 6;
		int totalWidth = (values.length * spacing) - 6;
		for (int i = 0; i < values.length; i++) {
			GameMedia.drawNumber(g, (x - (totalWidth / 2)) + (i * spacing), y, digitImage, 6, values[i], mode, 0, 0);
		}
		for (int i = 0; i < (values.length - 1); i++) {
			GameMedia.drawDigits(g, (x - (totalWidth / 2)) + ((i + 1) * spacing) - 6, y, digitImage, 6, new int[] {
				digit123 + 10
			}, 0, 0);
		}
	}

	private static String[] wrapText(Font font, String[] lines, int maxWidth) {
		int lineCount = 0;
		int start = 0;
		int end = 0;
		String line = null;
		int i;
		int single = font.stringWidth("\u6d4b");
		for (i = 0; i < lines.length; i++) {
			for (start = 0;;) {
				end = Math.min(lines[i].length(), start + (maxWidth / single));
				line = lines[i].substring(start, end);
				if (font.stringWidth(line) < maxWidth) {
					if (end < lines[i].length()) {
						while (font.stringWidth(line) < maxWidth) {
							end++;
							if (end > lines[i].length()) {
								break;
							}
							line = lines[i].substring(start, end);
						}
						end--;
					}
				} else if (font.stringWidth(line) > maxWidth) {
					while (font.stringWidth(line) > maxWidth) {
						end--;
						line = lines[i].substring(start, end);
					}
				}
				// 断行处紧跟标点时，把标点并入本行
				if ((end + 1) <= lines[i].length() && (lines[i].substring(end, end + 1).equals(",") || (lines[i].substring(end, end + 1)).equals(".") || (lines[i].substring(end, end + 1)).equals(
					"!")
					|| (lines[i].substring(end, end + 1)).equals("?") || (lines[i].substring(end, end + 1).equals(":") || (lines[i].substring(end, end + 1)).equals("\uff0c"))
					|| (lines[i].substring(end, end + 1))
						.equals("\u3002")
					|| (lines[i].substring(end, end + 1).equals("\uff01") || (lines[i].substring(end, end + 1)).equals("\uff1f") || (lines[i].substring(end, end + 1)).equals("\uff1a"))))
				{
					end++;
				}
				lineCount++;
				if (end == lines[i].length()) {
					break;
				}
				start = end;
			}
		}
		String[] splitStrings = new String[lineCount];
		int lineIndex = 0;
		for (i = 0; i < lines.length; i++) {
			for (start = 0;;) {
				end = Math.min(lines[i].length(), start + (maxWidth / single));
				line = lines[i].substring(start, end);
				if (font.stringWidth(line) < maxWidth) {
					if (end < lines[i].length()) {
						while (font.stringWidth(line) < maxWidth) {
							end++;
							if (end > lines[i].length()) {
								break;
							}
							line = lines[i].substring(start, end);
						}
						end--;
					}
				} else if (font.stringWidth(line) > maxWidth) {
					while (font.stringWidth(line) > maxWidth) {
						end--;
						line = lines[i].substring(start, end);
					}
				}
				// 断行处紧跟标点时，把标点并入本行
				if ((end + 1) <= lines[i].length() && (lines[i].substring(end, end + 1).equals(",") || (lines[i].substring(end, end + 1)).equals(".") || (lines[i].substring(end, end + 1)).equals(
					"!")
					|| (lines[i].substring(end, end + 1)).equals("?") || (lines[i].substring(end, end + 1).equals(":") || (lines[i].substring(end, end + 1)).equals("\uff0c"))
					|| (lines[i].substring(end, end + 1))
						.equals("\u3002")
					|| (lines[i].substring(end, end + 1).equals("\uff01") || (lines[i].substring(end, end + 1)).equals("\uff1f") || (lines[i].substring(end, end + 1)).equals("\uff1a"))))
				{
					end++;
				}
				splitStrings[lineIndex] = lines[i].substring(start, end);
				lineIndex++;
				if (end == lines[i].length()) {
					break;
				}
				start = end;
			}
		}
		return splitStrings;
	}

	private static int[][][][] pieceShapes;

	public static Image digitImage;

	public static Image background;

}
