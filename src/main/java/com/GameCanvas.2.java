package com;

import app.animation.AnimSprite;
import app.animation.Animation;
import com.nokia.mid.ui.FullCanvas;
import core.InputListener;
import core.SplashScreen;
import app.gfx.GameMedia;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements ConfigDetail, GameText, InputListener, Runnable {
    private static int[] bonusCounts;
    private static int bonusCount;
    public static Animation archive;
    private static AnimSprite board;
    private static AnimSprite footerSprite2;
    private static AnimSprite headerPanel;
    private static AnimSprite arrowSprite;
    private static AnimSprite activeMenu;
    private static AnimSprite overlaySprite;
    private static AnimSprite prevArrow;
    private static AnimSprite nextArrow;
    private static AnimSprite soundOnSprite;
    private static AnimSprite soundOffSprite;
    public static Image storyImage;
    public static int storyImageWidth;
    public static int storyImageHeight;
    public static GameWorld world;
    public static int level;
    private static int animTick;
    private static String musicName;
    private static int musicLoop;
    private static int levelIndex;
    public static int pendingAction;
    private static boolean finished;
    private static boolean dialogOpen;
    public static int colIndex;
    public static boolean awaitingAction;
    public static int[] counters;
    public static int bonusScore;
    public static int frameCounter;
    public static boolean isAnimating;
    private static int fadeStep;
    private static boolean textShown;
    private static int chapterIndex;
    private static int lineIndex;
    public static int lineIndex2;
    private static String[] lines;
    private static int introTimer;
    private static int cursorIndex;
    private static int menuCursor;
    private static int itemCount;
    private static int comboCount;
    private static int hintIndex;
    private static int shopItemCount;
    private static int lastArea;
    private static boolean isMenuOpen;
    private static int fps = 60;
    private static int loadProgress;
    private static int[] menuCounts;
    private static int tutorialStep;
    private static int selectionStart;
    private static int altIndex;
    private static boolean isMusicPlaying;
    private static String[] menuLabels;
    private static int listCursor;
    public static String[] messageLines;
    private static int lineHeight;
    private static String[] infoLines;
    private static int infoTop;
    private static int[][][][] pieceShapes;
    private static int[][] board2;
    private static int[] frameOffsets;
    private static int[] colOffsets;
    private static int[] cellSizes;
    private static int[] frameIndices;
    private static int cellWidth;
    private static int boardTop;
    private static int boardRight;
    private static int boardBottom;
    private static int blinkTimer;
    private static int cellHeight;
    private static int cellLeftIndex;
    private static int gridRows;
    private static int[] cardX = {75, 165, 75, 165, 75, 165};
    private static int curPiece;
    private static int costA;
    private static int costB;
    private static int costC;
    private static int cellSize;
    private static int introLinesPerPage = 54 / (ConfigDetail.FONT_HEIGHT + 2);
    private static int[] arrowXs = {180, 225};
    private static int[] rowYs = {60, 123, 187};
    private static int[] arrowYs = {84, 133, 182};
    private static int linesPerPage;
    public static final int pageLines;
    private static int[] iconX;
    private static int[] iconY;

    // Per-frame logic of the current screen; key arguments are bit masks of game keys.
    private void updateState() {
        updateKeys();

        if (isPaused()) {
            switch (bonusCounts[bonusCount]) {
                case 0:
                    resumeGame();
                    break;
                default:
                    if (isKeyPressed(64)) {
                        GameMedia.setSound(musicName, musicLoop);
                        resumeGame();
                    }
                    break;
            }
        } else {
            switch (bonusCounts[bonusCount]) {
                case 0:
                    SplashScreen.getInstance().update();
                    break;

                case 1:
                    if (soundOnSprite.getAction() == 4) {
                        if (soundOnSprite.animate(false)) {
                            setScreen(2);
                        }
                    } else if (soundOffSprite.getAction() == 5) {
                        if (soundOffSprite.animate(false)) {
                            setScreen(2);
                        }
                    } else if (isKeyPressed(32)) {
                        GameMedia.soundEnabled = true;
                        levelIndex = 3;
                        GameMedia.volume = ConfigDetail.VOLUME_LEVELS[levelIndex];
                        soundOnSprite.setAction(4);
                        board.setAction(3);
                    } else if (isKeyPressed(64)) {
                        GameMedia.soundEnabled = false;
                        levelIndex = 0;
                        GameMedia.volume = ConfigDetail.VOLUME_LEVELS[levelIndex];
                        soundOffSprite.setAction(5);
                        board.setAction(3);
                    }
                    board.animate(false);
                    break;

                case 2:
                    switch (board.getAction()) {
                        case 0:
                            if (board.animate(false)) {
                                lineIndex = 0;
                                lineIndex2 = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.INTRO_TEXT[(lineIndex << 1) + 1]}, 157);
                                board.setAction(1);
                                break;
                            }
                            if (isKeyPressed(1048575) && !GameState.firstLaunch) {
                                board.setAction(7);
                            }
                            break;
                        case 1:
                            board.animate(true);
                            if (introTimer == 24) {
                                introTimer = 0;
                                if (lineIndex2 == (lines.length - 1) / introLinesPerPage) {
                                    if (lineIndex << 1 >= GameText.INTRO_TEXT.length - 2) {
                                        board.setAction(6);
                                    } else {
                                        lineIndex++;
                                        lines = wrapText(ConfigDetail.FONT,
                                                new String[]{GameText.INTRO_TEXT[(lineIndex << 1) + 1]}, 157);
                                        lineIndex2 = 0;
                                    }
                                } else {
                                    lineIndex2++;
                                }
                            }
                            introTimer++;
                            if (!GameState.firstLaunch && isKeyPressed(1048575)) {
                                board.setAction(7);
                            }
                            break;
                        case 4:
                        case 6:
                            if (board.animate(false)) {
                                board.setAction(7);
                                break;
                            }
                            if (!GameState.firstLaunch && isKeyPressed(1048575)) {
                                board.setAction(7);
                            }
                            break;
                        case 5:
                            board.animate(true);
                            if (isKeyPressed(1048575)) {
                                GameState.firstLaunch = false;
                                setScreen(10);
                            }
                            break;
                        case 7:
                            board.animate(true);
                            if (isKeyPressed(16)) {
                                GameState.firstLaunch = false;
                                setScreen(10);
                            }
                            break;
                        case 8:
                            board.animate(true);
                            if (isKeyPressed(32768)) {
                                GameState.firstLaunch = false;
                                setScreen(10);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case 10:
                    updateMainMenu();
                    break;

                case 11:
                    if (pendingAction > 0) {
                        switch (pendingAction) {
                            case 1:
                                if (GameState.areaUnlocked[GameState.selectedArea]) {
                                    if (GameState.stageOpen[0]) {
                                        setScreen(12);
                                    } else {
                                        GameState.stageOpen[0] = true;
                                        setScreen(13);
                                    }
                                }
                                break;
                            case 2:
                                GameMedia.stopSound();
                                musicName = GameText.MUSIC_FILES[0];
                                musicLoop = 1;
                                GameMedia.setSound(musicName, musicLoop);
                                setScreen(10);
                                break;
                        }
                        pendingAction = 0;
                        break;
                    }
                    if (GameText.GROUP_SIZE == 3) {
                        if (board.getAction() == 0 + GameState.selectedArea) {
                            if (board.animate(false)) {
                                board.setAction(12 + GameState.selectedArea);
                            }
                        } else {
                            board.animate(true);
                        }

                        if (isKeyPressed(16388)) {
                            GameState.selectedArea -= GameState.selectedArea % GameText.GROUP_SIZE;
                            GameState.selectedArea -= GameText.GROUP_SIZE;
                            if (GameState.selectedArea < 0) GameState.selectedArea = GameText.GROUP_SIZE << 1;
                            if (GameState.areaUnlocked[GameState.selectedArea]) {
                                board.setAction(0 + GameState.selectedArea);
                            } else {
                                board.setAction(9 + GameState.selectedArea / GameText.GROUP_SIZE);
                            }
                            board.setFrame(0);

                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(2);
                            arrowSprite.setPosition(rowYs[0], arrowYs[1]);
                        } else if (isKeyPressed(65544)) {
                            GameState.selectedArea -= GameState.selectedArea % GameText.GROUP_SIZE;
                            GameState.selectedArea += GameText.GROUP_SIZE;
                            if (GameState.selectedArea > (GameText.GROUP_SIZE * 3 - 1)) {
                                GameState.selectedArea = 0;
                            }

                            if (GameState.areaUnlocked[GameState.selectedArea]) {
                                board.setAction(0 + GameState.selectedArea);
                            } else {
                                board.setAction(9 + GameState.selectedArea / GameText.GROUP_SIZE);
                            }
                            board.setFrame(0);

                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(3);
                            arrowSprite.setPosition(rowYs[2], arrowYs[1]);
                        } else if (isKeyPressed(4097)) {
                            if (GameState.selectedArea > 0) {
                                GameState.selectedArea--;
                                if (GameState.selectedArea % 3 == GameText.GROUP_SIZE - 1) {
                                    GameState.selectedArea++;
                                } else {
                                    if (GameState.areaUnlocked[GameState.selectedArea]) {
                                        board.setAction(0 + GameState.selectedArea);
                                    } else {
                                        board.setAction(9 + GameState.selectedArea / GameText.GROUP_SIZE);
                                    }
                                    board.setFrame(0);
                                    arrowSprite = new AnimSprite(archive, 62, true);
                                    arrowSprite.setAction(0);
                                    arrowSprite.setPosition(rowYs[1], arrowYs[0]);
                                }
                            }
                        } else if (isKeyPressed(262146)) {
                            if (GameState.selectedArea < (GameText.GROUP_SIZE * 3)) {
                                GameState.selectedArea++;
                                if (GameState.selectedArea % 3 == 0) {
                                    GameState.selectedArea--;
                                } else {
                                    if (GameState.areaUnlocked[GameState.selectedArea]) {
                                        board.setAction(0 + GameState.selectedArea);
                                    } else {
                                        board.setAction(9 + GameState.selectedArea / GameText.GROUP_SIZE);
                                    }
                                    board.setFrame(0);
                                    arrowSprite = new AnimSprite(archive, 62, true);
                                    arrowSprite.setAction(1);
                                    arrowSprite.setPosition(rowYs[1], arrowYs[2]);
                                }
                            }
                        } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                            pendingAction = 1;
                        } else if (isKeyPressed(64) || isKeyPressed(128)) {
                            pendingAction = 2;
                        }
                    } else {
                        if (board.getAction() == 0 + GameState.selectedArea * 3) {
                            if (board.animate(false)) {
                                board.setAction(12 + GameState.selectedArea * 3);
                            }
                        } else {
                            board.animate(true);
                        }

                        if (isKeyPressed(16388)) {
                            GameState.selectedArea--;
                            if (GameState.selectedArea < 0) {
                                GameState.selectedArea = 2;
                            }
                            if (GameState.areaUnlocked[GameState.selectedArea]) {
                                board.setAction(0 + GameState.selectedArea * 3);
                            } else {
                                board.setAction(9 + GameState.selectedArea);
                            }
                            board.setFrame(0);

                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(2);
                            arrowSprite.setPosition(rowYs[0], arrowYs[1]);
                        } else if (isKeyPressed(65544)) {
                            GameState.selectedArea++;
                            if (GameState.selectedArea > 2) {
                                GameState.selectedArea = 0;
                            }
                            if (GameState.areaUnlocked[GameState.selectedArea]) {
                                board.setAction(0 + GameState.selectedArea * 3);
                            } else {
                                board.setAction(9 + GameState.selectedArea);
                            }
                            board.setFrame(0);

                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(3);
                            arrowSprite.setPosition(rowYs[2], arrowYs[1]);
                        } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                            pendingAction = 1;
                        } else if (isKeyPressed(64) || isKeyPressed(128)) {
                            pendingAction = 2;
                        }
                    }
                    break;
                case 12:
                    if (pendingAction > 0) {
                        switch (pendingAction) {
                            case 1:
                                if (lastArea != GameState.selectedArea) {
                                    GameState.currentStage = 0;
                                    lastArea = GameState.selectedArea;
                                }
                                GameState.stageRow = GameState.currentStage / 3;
                                GameState.stageCol = GameState.currentStage % 3;
                                setScreen(13);
                                break;
                            case 2:
                                setScreen(11);
                                break;
                        }
                        pendingAction = 0;
                        break;
                    }

                    if (dialogOpen) {
                        if (isKeyPressed(32)) {
                            dialogOpen = false;
                            GameState.resetProgress();
                            GameState.save();
                            GameMedia.stopSound();
                            musicName = GameText.MUSIC_FILES[0];
                            musicLoop = 1;
                            GameMedia.setSound(musicName, musicLoop);
                            setScreen(10);
                        } else if (isKeyPressed(64)) {
                            dialogOpen = false;
                        }
                    } else {
                        if (isKeyPressed(4097)) {
                            menuCursor--;
                            if (menuCursor < 0) {
                                menuCursor = itemCount - 1;
                            }
                        } else if (isKeyPressed(262146)) {
                            menuCursor++;
                            if (menuCursor > itemCount - 1) {
                                menuCursor = 0;
                            }
                        } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                            switch (menuCursor) {
                                case 0:
                                    pendingAction = 1;
                                    break;
                                case 1:
                                    comboCount = 0;
                                    pushScreen(31);
                                    break;
                                case 2:
                                    dialogOpen = true;
                                    break;
                            }
                        } else if (isKeyPressed(64) || isKeyPressed(128)) {
                            pendingAction = 2;
                        }
                    }
                    break;

                case 13:
                    if (pendingAction > 0) {
                        if (GameState.storySeen[GameState.currentStage]) {
                            setScreen(92);
                        } else {
                            setScreen(18);
                        }
                        pendingAction = 0;
                        break;
                    }

                    if (dialogOpen) {
                        if (isKeyPressed(32784) || isKeyPressed(32)) {
                            dialogOpen = false;
                        }
                    } else {
                        if (isMenuOpen) {
                            if (activeMenu.animate(false)) {
                                pendingAction = 1;
                            }
                        } else {
                            if (isKeyPressed(4097) || isKeyHeld(4097)) {
                                int minDist = fps;
                                int best = -1;
                                for (int idx = 0; idx < 12; idx++) {
                                    if (GameState.stageOpen[idx]) {
                                        if (GameText.NODE_Y[idx] < GameText.NODE_Y[GameState.currentStage]) {
                                            if (minDist > Math.abs(GameText.NODE_X[idx]
                                                    - GameText.NODE_X[GameState.currentStage])
                                                    + Math.abs(GameText.NODE_Y[idx]
                                                    - GameText.NODE_Y[GameState.currentStage])) {
                                                minDist = Math.abs(GameText.NODE_X[idx]
                                                        - GameText.NODE_X[GameState.currentStage])
                                                        + Math.abs(GameText.NODE_Y[idx]
                                                        - GameText.NODE_Y[GameState.currentStage]);
                                                best = idx;
                                            }
                                        }
                                    }
                                }
                                if (best != -1) {
                                    GameState.currentStage = best;
                                    GameState.stageRow = best / 3;
                                    GameState.stageCol = GameState.currentStage % 3;
                                }
                                activeMenu.setTick(0);
                            } else if (isKeyPressed(262146) || isKeyHeld(262146)) {
                                int minDist = fps;
                                int best = -1;
                                for (int idx = 0; idx < 12; idx++) {
                                    if (GameState.stageOpen[idx]) {
                                        if (GameText.NODE_Y[idx] > GameText.NODE_Y[GameState.currentStage]) {
                                            if (minDist > Math.abs(GameText.NODE_X[idx]
                                                    - GameText.NODE_X[GameState.currentStage])
                                                    + Math.abs(GameText.NODE_Y[idx]
                                                    - GameText.NODE_Y[GameState.currentStage])) {
                                                minDist = Math.abs(GameText.NODE_X[idx]
                                                        - GameText.NODE_X[GameState.currentStage])
                                                        + Math.abs(GameText.NODE_Y[idx]
                                                        - GameText.NODE_Y[GameState.currentStage]);
                                                best = idx;
                                            }
                                        }
                                    }
                                }
                                if (best != -1) {
                                    GameState.currentStage = best;
                                    GameState.stageRow = best / 3;
                                    GameState.stageCol = GameState.currentStage % 3;
                                }
                                activeMenu.setTick(0);
                            } else if (isKeyPressed(16388) || isKeyHeld(16388)) {
                                int minDist = fps;
                                int best = -1;
                                for (int idx = 0; idx < 12; idx++) {
                                    if (GameState.stageOpen[idx]) {
                                        if (GameText.NODE_X[idx] < GameText.NODE_X[GameState.currentStage]) {
                                            if (minDist > Math.abs(GameText.NODE_X[idx]
                                                    - GameText.NODE_X[GameState.currentStage])
                                                    + Math.abs(GameText.NODE_Y[idx]
                                                    - GameText.NODE_Y[GameState.currentStage])) {
                                                minDist = Math.abs(GameText.NODE_X[idx]
                                                        - GameText.NODE_X[GameState.currentStage])
                                                        + Math.abs(GameText.NODE_Y[idx]
                                                        - GameText.NODE_Y[GameState.currentStage]);
                                                best = idx;
                                            }
                                        }
                                    }
                                }
                                if (best != -1) {
                                    GameState.currentStage = best;
                                    GameState.stageRow = best / 3;
                                    GameState.stageCol = GameState.currentStage % 3;
                                }
                                activeMenu.setTick(0);
                            } else if (isKeyPressed(65544) || isKeyHeld(65544)) {
                                int minDist = fps;
                                int best = -1;
                                for (int idx = 0; idx < 12; idx++) {
                                    if (GameState.stageOpen[idx]) {
                                        if (GameText.NODE_X[idx] > GameText.NODE_X[GameState.currentStage]) {
                                            if (minDist > Math.abs(GameText.NODE_X[idx]
                                                    - GameText.NODE_X[GameState.currentStage])
                                                    + Math.abs(GameText.NODE_Y[idx]
                                                    - GameText.NODE_Y[GameState.currentStage])) {
                                                minDist = Math.abs(GameText.NODE_X[idx]
                                                        - GameText.NODE_X[GameState.currentStage])
                                                        + Math.abs(GameText.NODE_Y[idx]
                                                        - GameText.NODE_Y[GameState.currentStage]);
                                                best = idx;
                                            }
                                        }
                                    }
                                }
                                if (best != -1) {
                                    GameState.currentStage = best;
                                    GameState.stageRow = best / 3;
                                    GameState.stageCol = GameState.currentStage % 3;
                                }
                                activeMenu.setTick(0);
                            } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                                if (GameState.trialMode && !GameState.fullVersion) {
                                    pushScreen(52);
                                } else if ((GameState.currentStage == 9 && GameText.STAGES.length == 3
                                        && GameState.selectedArea != 1)
                                        || (GameState.currentStage == 10 && GameText.STAGES.length == 3
                                        && GameState.selectedArea != 2)
                                        || (GameState.currentStage == 9 && GameText.STAGES.length == 9
                                        && (GameState.selectedArea < 3 || GameState.selectedArea >= 6))
                                        || (GameState.currentStage == 10 && GameText.STAGES.length == 9
                                        && GameState.selectedArea < 6)) {
                                    dialogOpen = true;
                                } else {
                                    isMenuOpen = true;
                                    if (GameState.stageCleared[GameState.currentStage]
                                            && GameState.stagePerfect[GameState.currentStage]) {
                                        activeMenu.setAction(14);
                                    } else {
                                        activeMenu.setAction(5 + (GameText.NODE_TYPE[GameState.currentStage] == 1 ? 0 : 6));
                                    }
                                }
                            } else if (isKeyPressed(64) || isKeyPressed(128)) {
                                setScreen(12);
                            }
                        }
                    }
                    break;

                case 18:
                    if (pendingAction > 0) {
                        setScreen(92);
                        pendingAction = 0;
                        break;
                    }
                    if (dialogOpen) {
                        if (isKeyPressed(32)) {
                            if (GameState.coins >= 50000) {
                                GameState.coins -= 50000;
                                GameState.storySeen[chapterIndex] = true;
                                pendingAction = 1;
                                dialogOpen = false;
                            } else {
                                pushScreen(55);
                            }
                        } else if (isKeyPressed(64)) {
                            setScreen(13);
                            dialogOpen = false;
                        }
                    } else if (textShown && isKeyPressed(32784)) {
                        if (lineIndex2 == (lines.length - 1) / linesPerPage) {
                            if (lineIndex * 3 >= GameText.STORY_TEXT[chapterIndex].length - 3) {
                                GameState.storySeen[chapterIndex] = true;
                                pendingAction = 1;
                            } else {
                                lineIndex++;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                lineIndex2 = 0;
                                fadeStep = 0;
                                textShown = false;
                            }
                        } else {
                            lineIndex2++;
                            fadeStep = 0;
                            textShown = false;
                        }
                    } else {
                        fadeStep++;
                    }
                    break;

                case 20:
                    if (pendingAction > 0) {
                        switch (pendingAction) {
                            case 1:
                                GameMedia.stopSound();
                                setScreen(30);
                                break;
                            case 2:
                                setScreen(21);
                                break;
                        }
                        pendingAction = 0;
                        break;
                    }
                    if (dialogOpen) {
                        if (isKeyPressed(32)) {
                            isAnimating = true;
                            GameState.shieldCount--;
                            dialogOpen = false;
                        } else if (isKeyPressed(64)) {
                            dialogOpen = false;
                        }
                    } else {
                        if (isKeyPressed(32)) {
                            pendingAction = 2;
                        } else if (isKeyPressed(64)) {
                            pauseGame();
                        } else if (!isPaused()) {
                            switch (colIndex) {
                                case 1:
                                    world.update();
                                    if (level == 0 && GameState.shieldCount > 0) {
                                        dialogOpen = true;
                                    } else if (level == 1 && !GameState.tipShown[9]) {
                                        lineIndex2 = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[9]}, 200);
                                        colIndex = 2;
                                    } else if (world.player.pickupType >= 0
                                            && !GameState.tipShown[world.player.pickupType]) {
                                        GameState.tipShown[world.player.pickupType] = true;
                                        lineIndex2 = 0;
                                        messageLines = wrapText(ConfigDetail.FONT,
                                                new String[]{GameText.TIPS[world.player.pickupType]}, 200);
                                        colIndex = 2;
                                    } else if (world.player.depth > 4000 && !GameState.tipShown[5]) {
                                        GameState.tipShown[5] = true;
                                        lineIndex2 = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[5]}, 200);
                                        colIndex = 2;
                                    } else if (!GameState.tipShown[6]
                                            && (world.player.bombCount > 0 || world.player.drillCount > 0)) {
                                        GameState.tipShown[6] = true;
                                        lineIndex2 = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[6]}, 200);
                                        colIndex = 2;
                                    } else if (!GameState.tipShown[7] && world.player.hazardType >= 0) {
                                        GameState.tipShown[7] = true;
                                        lineIndex2 = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[7]}, 200);
                                        colIndex = 2;
                                    } else if (!GameState.tipShown[8] && GameState.currentStage > 0
                                            && world.player.distance > 10) {
                                        GameState.tipShown[8] = true;
                                        lineIndex2 = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[8]}, 200);
                                        colIndex = 2;
                                    }
                                    if (level == 50)
                                        world.raceTicks = 0;
                                    level++;
                                    break;

                                case 2:
                                    if (isKeyPressed(32784)) {
                                        if (lineIndex2 == (messageLines.length - 1) / pageLines) {
                                            colIndex = 1;
                                        } else {
                                            lineIndex2++;
                                        }
                                    }
                                    break;

                                case 3:
                                    world.update();
                                    if (isKeyPressed(1048575)) {
                                        pendingAction = 1;
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case 21:
                    if (pendingAction > 0) {
                        GameMedia.stopSound();
                        musicName = GameText.MUSIC_FILES[0];
                        musicLoop = 1;
                        GameMedia.setSound(musicName, musicLoop);
                        setScreen(10);
                        pendingAction = 0;
                        break;
                    }
                    if (dialogOpen) {
                        if (!isKeyPressed(32)) {
                            if (isKeyPressed(64)) {
                                dialogOpen = false;
                            }
                            break;
                        }
                        pendingAction = 1;
                        headerPanel.setAction(0);
                        dialogOpen = false;
                    }
                    if (headerPanel.animate(false)) {
                        switch (headerPanel.getAction()) {
                            case 1:
                                switch (cursorIndex) {
                                    case 0:
                                        setScreen(20);
                                        break;
                                    case 1:
                                        headerPanel.setAction(0);
                                        pushScreen(75);
                                        break;
                                    case 2:
                                        headerPanel.setAction(0);
                                        pushScreen(40);
                                        break;
                                    case 3:
                                        headerPanel.setAction(0);
                                        pushScreen(41);
                                        break;
                                    case 4:
                                        headerPanel.setAction(0);
                                        dialogOpen = true;
                                        break;
                                }
                                break;
                            case 2:
                                switch (cursorIndex) {
                                    case 0:
                                        headerPanel.loadAction(74, true, true, true);
                                        break;
                                    case 1:
                                        headerPanel.loadAction(67, true, true, true);
                                        break;
                                    case 2:
                                        headerPanel.loadAction(71, true, true, true);
                                        break;
                                    case 3:
                                        headerPanel.loadAction(72, true, true, true);
                                        break;
                                    case 4:
                                        headerPanel.loadAction(75, true, true, true);
                                        break;
                                }
                                headerPanel.setAction(0);
                                break;
                        }
                    }
                    if (isKeyPressed(4097) || isKeyPressed(262146)) {
                        switch (headerPanel.getAction()) {
                            case 0:
                                switch (cursorIndex) {
                                    case 0:
                                        headerPanel.loadAction(74, true, true, true);
                                        break;
                                    case 1:
                                        headerPanel.loadAction(67, true, true, true);
                                        break;
                                    case 2:
                                        headerPanel.loadAction(71, true, true, true);
                                        break;
                                    case 3:
                                        headerPanel.loadAction(72, true, true, true);
                                        break;
                                    case 4:
                                        headerPanel.loadAction(75, true, true, true);
                                        break;
                                }
                                headerPanel.setAction(2);
                                if (isKeyPressed(4097)) {
                                    cursorIndex--;
                                    if (cursorIndex < 0) {
                                        cursorIndex = itemCount - 1;
                                    }
                                    arrowSprite = new AnimSprite(archive, 62, true);
                                    arrowSprite.setAction(0);
                                    arrowSprite.setPosition(120, arrowXs[0]);
                                } else if (isKeyPressed(262146)) {
                                    cursorIndex++;
                                    if (cursorIndex > itemCount - 1) {
                                        cursorIndex = 0;
                                    }
                                    arrowSprite = new AnimSprite(archive, 62, true);
                                    arrowSprite.setAction(1);
                                    arrowSprite.setPosition(120, arrowXs[1]);
                                }
                                break;

                            case 2:
                                if (isKeyPressed(4097)) {
                                    cursorIndex--;
                                    if (cursorIndex < 0) {
                                        cursorIndex = itemCount - 1;
                                    }
                                } else if (isKeyPressed(262146)) {
                                    cursorIndex++;
                                    if (cursorIndex > itemCount - 1) {
                                        cursorIndex = 0;
                                    }
                                }
                                break;
                        }
                    } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                        switch (headerPanel.getAction()) {
                            case 0:
                                headerPanel.setAction(1);
                                break;
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        setScreen(20);
                    }
                    break;
                case 30:
                    updateResult();
                    break;
                case 31:
                    if (pendingAction > 0) {
                        GameState.applyUpgrades();
                        GameState.save();
                        popScreen(true);
                        pendingAction = 0;
                        break;
                    }
                    if (isKeyPressed(4097)) {
                        comboCount--;
                        if (comboCount < 0) {
                            comboCount = itemCount - 1;
                        }
                        if (GameState.upgradeLevels[GameState.selectedArea][comboCount] % 2 == 1) {
                            activeMenu.setAction(6);
                        } else {
                            activeMenu.setAction(7);
                        }
                    } else if (isKeyPressed(262146)) {
                        comboCount++;
                        if (comboCount > itemCount - 1) {
                            comboCount = 0;
                        }
                        if (GameState.upgradeLevels[GameState.selectedArea][comboCount] % 2 == 1) {
                            activeMenu.setAction(6);
                        } else {
                            activeMenu.setAction(7);
                        }
                    } else if (isKeyPressed(16388)) {
                        if (GameState.upgradeLevels[GameState.selectedArea][comboCount] > menuCounts[comboCount]) {
                            GameState.upgradeLevels[GameState.selectedArea][comboCount]--;
                            GameState.coins
                                    += GameText.UPGRADE_COST[GameState.upgradeLevels[GameState.selectedArea][comboCount]
                                    - GameText.UPGRADE_BASE[GameState.selectedArea][comboCount]];
                            if (GameState.upgradeLevels[GameState.selectedArea][comboCount] % 2 == 1) {
                                activeMenu.setAction(6);
                            } else {
                                activeMenu.setAction(7);
                            }
                        }
                    } else if (isKeyPressed(65544)) {
                        if (GameState.upgradeLevels[GameState.selectedArea][comboCount]
                                < GameText.UPGRADE_MAX[GameState.selectedArea][comboCount]) {
                            if (GameState.coins >= GameText.UPGRADE_COST[GameState.upgradeLevels[GameState.selectedArea][comboCount]
                                    - GameText.UPGRADE_BASE[GameState.selectedArea][comboCount]]) {
                                GameState.coins -=
                                        GameText.UPGRADE_COST[GameState.upgradeLevels[GameState.selectedArea][comboCount]
                                        - GameText.UPGRADE_BASE[GameState.selectedArea][comboCount]];
                                GameState.upgradeLevels[GameState.selectedArea][comboCount]++;
                                if (GameState.upgradeLevels[GameState.selectedArea][comboCount] % 2 == 1) {
                                    activeMenu.setAction(4);
                                } else {
                                    activeMenu.setAction(5);
                                }
                            }
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        pendingAction = 1;
                    }
                    break;
                case 32:
                    if (finished) {
                        if (isKeyPressed(32784) || isKeyPressed(32)) {
                            applyReward(1, 0);
                            GameMedia.stopSound();
                            musicName = GameText.MUSIC_FILES[0];
                            musicLoop = 1;
                            GameMedia.setSound(musicName, musicLoop);
                            setScreen(10);
                        }
                        break;
                    }
                    switch (tutorialStep) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                        case 11:
                        case 13:
                            if (textShown && isKeyPressed(32784)) {
                                if (lineIndex2 == (lines.length - 1) / linesPerPage) {
                                    if (lineIndex * 3 >= GameText.STORY_TEXT[chapterIndex].length - 3) {
                                        switch (tutorialStep) {
                                            case 0:
                                                tutorialStep = 1;
                                                storyImage = null;
                                                chapterIndex = 13;
                                                lineIndex = 0;
                                                lineIndex2 = 0;
                                                lines = wrapText(ConfigDetail.FONT,
                                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                                fadeStep = 0;
                                                textShown = false;
                                                break;
                                            case 1:
                                                tutorialStep = 2;
                                                storyImageWidth = (storyImage = GameMedia.loadImage(
                                                        "/" + GameText.IMAGE_FILES[5], false)).getWidth();
                                                storyImageHeight = storyImage.getHeight();
                                                chapterIndex = 14;
                                                lineIndex = 0;
                                                lineIndex2 = 0;
                                                lines = wrapText(ConfigDetail.FONT,
                                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                                fadeStep = 0;
                                                textShown = false;
                                                break;
                                            case 2:
                                                tutorialStep = 7;
                                                board = new AnimSprite(archive, 92, true);
                                                board.setAction(0);
                                                board.setPosition(120, 160);
                                                chapterIndex = 17;
                                                lineIndex = 0;
                                                lineIndex2 = 0;
                                                lines = wrapText(ConfigDetail.FONT,
                                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                                fadeStep = 0;
                                                textShown = false;
                                                cellSize = 8;
                                                pushScreen(72);
                                                break;
                                            case 4:
                                                tutorialStep = 5;
                                                board.setAction(1);
                                                break;
                                            case 6:
                                                tutorialStep = 10;
                                                board = new AnimSprite(archive, 92, true);
                                                board.setAction(4);
                                                board.setPosition(120, 160);
                                                break;
                                            case 7:
                                                tutorialStep = 8;
                                                board.setAction(1);
                                                break;
                                            case 11:
                                                tutorialStep = 12;
                                                board.setAction(5);
                                                break;
                                            case 13:
                                                finished = true;
                                                break;
                                        }
                                    } else {
                                        lineIndex++;
                                        lines = wrapText(ConfigDetail.FONT,
                                                new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                        lineIndex2 = 0;
                                        fadeStep = 0;
                                        textShown = false;
                                    }
                                } else {
                                    lineIndex2++;
                                    fadeStep = 0;
                                    textShown = false;
                                }
                            } else {
                                fadeStep++;
                            }
                            break;
                        case 3:
                            if (board.getFrame() == board.getFrameCount() - 1) {
                                tutorialStep = 4;
                                board.setAction(2);
                                chapterIndex = 15;
                                lineIndex = 0;
                                lineIndex2 = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                fadeStep = 0;
                                textShown = false;
                            }
                            break;
                        case 5:
                            if (board.getFrame() == board.getFrameCount() - 1) {
                                tutorialStep = 6;
                                board.setAction(3);
                                chapterIndex = 16;
                                lineIndex = 0;
                                lineIndex2 = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                fadeStep = 0;
                                textShown = false;
                            }
                            break;
                        case 8:
                            if (board.getFrame() == board.getFrameCount() - 1) {
                                tutorialStep = 9;
                                board.setAction(3);
                            }
                            break;
                        case 9:
                            if (board.getFrame() == board.getFrameCount() - 1) {
                                tutorialStep = 3;
                                board = new AnimSprite(archive, 91, true);
                                board.setAction(0);
                                board.setPosition(120, 160);
                            }
                            break;
                        case 10:
                            if (board.getFrame() == board.getFrameCount() - 1) {
                                tutorialStep = 11;
                                board.setAction(2);
                                chapterIndex = 18;
                                lineIndex = 0;
                                lineIndex2 = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                fadeStep = 0;
                                textShown = false;
                            }
                            break;
                        case 12:
                            if (board.getFrame() == board.getFrameCount() - 1) {
                                tutorialStep = 13;
                                storyImageWidth = (storyImage = GameMedia.loadImage(
                                        "/" + GameText.IMAGE_FILES[4], false)).getWidth();
                                storyImageHeight = storyImage.getHeight();
                                chapterIndex = 19;
                                lineIndex = 0;
                                lineIndex2 = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                fadeStep = 0;
                                textShown = false;
                                archive.load(new short[]{90, 108, 94, 95}, 0, true);
                                board = new AnimSprite(archive, 87, true);
                                board.setAction(0);
                                board.setPosition(120, 160);
                                overlaySprite = new AnimSprite(archive, 87, true);
                                overlaySprite.setAction(1);
                                overlaySprite.setPosition(120, 160);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 40:
                    if (isKeyPressed(16388)) {
                        if (levelIndex > 0) {
                            levelIndex--;
                            GameMedia.volume = ConfigDetail.VOLUME_LEVELS[levelIndex];
                            GameMedia.setSound(musicName, musicLoop);
                            if (levelIndex == 0) {
                                GameMedia.stopSound();
                                GameMedia.soundEnabled = false;
                            }
                            footerSprite2.selectFrame(0 + levelIndex);
                        }
                    } else if (isKeyPressed(65544)) {
                        if (levelIndex < 5) {
                            if (levelIndex == 0) {
                                GameMedia.soundEnabled = true;
                            }
                            levelIndex++;
                            GameMedia.volume = ConfigDetail.VOLUME_LEVELS[levelIndex];
                            GameMedia.setSound(musicName, musicLoop);
                            footerSprite2.selectFrame(0 + levelIndex);
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        popScreenDefault();
                    }
                    break;

                case 41:
                    if (isKeyPressed(4097) || isKeyHeld(4097)) {
                        if (listCursor > 0)
                            listCursor--;
                    } else if (isKeyPressed(262146) || isKeyHeld(262146)) {
                        if (listCursor < menuLabels.length - lineHeight)
                            listCursor++;
                    } else if (isKeyPressed(32) || isKeyPressed(32784)
                            || isKeyPressed(64) || isKeyPressed(128)) {
                        popScreenDefault();
                    }
                    break;
                case 70:
                    if (isKeyPressed(16388)) {
                        if (gridRows > 0) {
                            prevArrow.setFrame(0);
                            nextArrow.setFrame(0);
                            gridRows--;
                        }
                    } else if (isKeyPressed(65544)) {
                        if (gridRows < (GameState.puzzleCount - 1) / cardX.length) {
                            prevArrow.setFrame(0);
                            nextArrow.setFrame(0);
                            gridRows++;
                        }
                    } else if (isKeyPressed(32)) {
                        setScreen(71);
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        GameMedia.stopSound();
                        musicName = GameText.MUSIC_FILES[0];
                        musicLoop = 1;
                        GameMedia.setSound(musicName, musicLoop);
                        setScreen(10);
                    }
                    break;
                case 71:
                    switch (cellHeight) {
                        case 0:
                            if (dialogOpen) {
                                if (isKeyPressed(32784) || isKeyPressed(32)) {
                                    dialogOpen = false;
                                }
                                break;
                            }

                            if (isKeyPressed(4097)) {
                                int best = -1;
                                int bestKind = 0;
                                int bestX = 0;
                                int bestY = 0;
                                int cursorX = 0, cursorY = 0;

                                if (boardBottom == 0) {
                                    cursorX = 20 + 25 * boardTop;
                                    cursorY = 27 + 25 * boardRight;
                                } else {
                                    cursorX = iconX[boardTop];
                                    cursorY = iconY[boardTop];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((27 + row * 25 < cursorY)
                                                && (20 + col * 25 > (cursorX - 25)) && 20 + col * 25 < cursorX
                                                + 25) {

                                            if (cursorY - 27 - row * 25 < best || best == -1) {
                                                best = cursorY - 27 - row * 25;
                                                bestKind = 0;
                                                bestX = col;
                                                bestY = row;
                                            }
                                        }
                                    }
                                }

                                if (cellWidth == -1) {
                                    for (int row = 0; row < iconX.length; row++) {
                                        if ((iconY[row] < cursorY)
                                                && (iconX[row] > (cursorX - 25))
                                                && iconX[row] < cursorX + 25) {

                                            if (cursorY - iconY[row] < best || best == -1) {
                                                best = cursorY - iconY[row];
                                                bestKind = 1;
                                                bestX = row;
                                            }
                                        }
                                    }
                                }

                                if (best > 0) {
                                    boardBottom = bestKind;
                                    boardTop = bestX;
                                    boardRight = bestY;
                                }
                            } else if (isKeyPressed(262146)) {
                                int best = -1;
                                int bestKind = 0;
                                int bestX = 0;
                                int bestY = 0;
                                int cursorX = 0, cursorY = 0;

                                if (boardBottom == 0) {
                                    cursorX = 20 + 25 * boardTop;
                                    cursorY = 27 + 25 * boardRight;
                                } else {
                                    cursorX = iconX[boardTop];
                                    cursorY = iconY[boardTop];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((27 + row * 25 > cursorY)
                                                && (20 + col * 25 > (cursorX - 25)) && 20 + col * 25 < cursorX
                                                + 25) {

                                            if (27 + row * 25 - cursorY < best || best == -1) {
                                                best = 27 + row * 25 - cursorY;
                                                bestKind = 0;
                                                bestX = col;
                                                bestY = row;
                                            }
                                        }
                                    }
                                }

                                if (cellWidth == -1) {
                                    for (int row = 0; row < iconX.length; row++) {
                                        if ((iconY[row] > cursorY)
                                                && (iconX[row] > (cursorX - 25))
                                                && iconX[row] < cursorX + 25) {

                                            if (iconY[row] - cursorY < best || best == -1) {
                                                best = iconY[row] - cursorY;
                                                bestKind = 1;
                                                bestX = row;
                                            }
                                        }
                                    }
                                }

                                if (best > 0) {
                                    boardBottom = bestKind;
                                    boardTop = bestX;
                                    boardRight = bestY;
                                }
                            } else if (isKeyPressed(16388)) {
                                int best = -1;
                                int bestKind = 0;
                                int bestX = 0;
                                int bestY = 0;
                                int cursorX = 0, cursorY = 0;

                                if (boardBottom == 0) {
                                    cursorX = 20 + 25 * boardTop;
                                    cursorY = 27 + 25 * boardRight;
                                } else {
                                    cursorX = iconX[boardTop];
                                    cursorY = iconY[boardTop];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((20 + col * 25 < cursorX)
                                                && (27 + row * 25 > (cursorY - 25))
                                                && 27 + row * 25 < cursorY + 25) {

                                            if (cursorX - 20 - col * 25 < best || best == -1) {
                                                best = cursorX - 20 - col * 25;
                                                bestKind = 0;
                                                bestX = col;
                                                bestY = row;
                                            }
                                        }
                                    }
                                }

                                if (cellWidth == -1) {
                                    for (int row = 0; row < iconX.length; row++) {
                                        if ((iconX[row] < cursorX)
                                                && (iconY[row] > (cursorY - 25))
                                                && iconY[row] < cursorY + 25) {

                                            if (cursorX - iconX[row] < best || best == -1) {
                                                best = cursorX - iconX[row];
                                                bestKind = 1;
                                                bestX = row;
                                            }
                                        }
                                    }
                                }

                                if (best > 0) {
                                    boardBottom = bestKind;
                                    boardTop = bestX;
                                    boardRight = bestY;
                                }
                            } else if (isKeyPressed(65544)) {
                                int best = -1;
                                int bestKind = 0;
                                int bestX = 0;
                                int bestY = 0;
                                int cursorX = 0, cursorY = 0;

                                if (boardBottom == 0) {
                                    cursorX = 20 + 25 * boardTop;
                                    cursorY = 27 + 25 * boardRight;
                                } else {
                                    cursorX = iconX[boardTop];
                                    cursorY = iconY[boardTop];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((20 + col * 25 > cursorX)
                                                && (27 + row * 25 > (cursorY - 25))
                                                && 27 + row * 25 < cursorY + 25) {

                                            if (20 + col * 25 - cursorX < best || best == -1) {
                                                best = 20 + col * 25 - cursorX;
                                                bestKind = 0;
                                                bestX = col;
                                                bestY = row;
                                            }
                                        }
                                    }
                                }

                                if (cellWidth == -1) {
                                    for (int row = 0; row < iconX.length; row++) {
                                        if ((iconX[row] > cursorX)
                                                && (iconY[row] > (cursorY - 25))
                                                && iconY[row] < cursorY + 25) {

                                            if (iconX[row] - cursorX < best || best == -1) {
                                                best = iconX[row] - cursorX;
                                                bestKind = 1;
                                                bestX = row;
                                            }
                                        }
                                    }
                                }

                                if (best > 0) {
                                    boardBottom = bestKind;
                                    boardTop = bestX;
                                    boardRight = bestY;
                                }
                            } else if (isKeyPressed(256) || isKeyPressed(512)) {
                                cellSizes[cellWidth] = 0;
                                cellWidth = -1;
                            } else if (isKeyPressed(64) || isKeyPressed(128)) {
                                setScreen(70);
                            } else if (cellWidth >= 0) {
                                if (isKeyPressed(2048)) {
                                    frameIndices[cellWidth]--;
                                    if (frameIndices[cellWidth] == -1) {
                                        frameIndices[cellWidth] = 3;
                                    } else {
                                        if (frameIndices[cellWidth] == 3) {
                                            frameIndices[cellWidth] = 7;
                                        }
                                    }
                                } else if (isKeyPressed(8192)) {
                                    frameIndices[cellWidth]++;
                                    if (frameIndices[cellWidth] == 4) {
                                        frameIndices[cellWidth] = 0;
                                    } else {
                                        if (frameIndices[cellWidth] == 8) {
                                            frameIndices[cellWidth] = 4;
                                        }
                                    }
                                } else if (isKeyPressed(1024)) {
                                    switch (frameIndices[cellWidth]) {
                                        case 0:
                                            frameIndices[cellWidth] = 4;
                                            break;
                                        case 1:
                                            frameIndices[cellWidth] = 7;
                                            break;
                                        case 2:
                                            frameIndices[cellWidth] = 6;
                                            break;
                                        case 3:
                                            frameIndices[cellWidth] = 5;
                                            break;
                                        case 4:
                                            frameIndices[cellWidth] = 0;
                                            break;
                                        case 5:
                                            frameIndices[cellWidth] = 3;
                                            break;
                                        case 6:
                                            frameIndices[cellWidth] = 2;
                                            break;
                                        case 7:
                                            frameIndices[cellWidth] = 1;
                                            break;
                                    }
                                }

                                frameOffsets[cellWidth] = boardTop
                                        - pieceShapes[frameIndices[cellWidth]][cellWidth][0].length / 2;
                                colOffsets[cellWidth] = boardRight
                                        - pieceShapes[frameIndices[cellWidth]][cellWidth].length / 2;

                                if (isKeyPressed(32784)) {
                                    blinkTimer = 0;
                                    boolean fits = true;

                                    for (int r = 0; r < pieceShapes[frameIndices
                                            [cellWidth]][cellWidth].length; r++) {
                                        for (int c = 0; c < pieceShapes[frameIndices[cellWidth]]
                                                [cellWidth][0].length; c++) {
                                            if (pieceShapes[frameIndices[cellWidth]][cellWidth][r]
                                                    [c] == 1) {
                                                if (frameOffsets[cellWidth] + c < 0
                                                        || frameOffsets[cellWidth] + c >= 8
                                                        || colOffsets[cellWidth] + r < 0
                                                        || colOffsets[cellWidth] + r >= 5 ||
                                                        board2[colOffsets[cellWidth]
                                                                + r][frameOffsets[cellWidth]
                                                                + c] != 0) {
                                                    fits = false;
                                                }
                                            }
                                        }
                                    }

                                    if (fits) {
                                        for (int r = 0; r < pieceShapes[frameIndices[cellWidth]]
                                                [cellWidth].length; r++) {
                                            for (int c = 0;
                                                 c < pieceShapes[frameIndices[cellWidth]][cellWidth]
                                                         [0].length;
                                                 c++) {
                                                if (pieceShapes[frameIndices[cellWidth]][cellWidth]
                                                        [r][c] == 1) {
                                                    board2[colOffsets[cellWidth] + r][frameOffsets
                                                            [cellWidth] + c] = cellWidth + 1;
                                                }
                                            }
                                        }
                                        cellSizes[cellWidth] = 1;
                                        cellWidth = -1;
                                        fits = true;
                                        for (int k = 0; k < shapes.length; k++) {
                                            if (cellSizes[k] != 1) {
                                                fits = false;
                                            }
                                        }

                                        if (fits) {
                                            cellHeight = 1;
                                            musicName = "win.mid";
                                            musicLoop = 1;
                                            GameMedia.setSound(musicName, musicLoop);
                                        }
                                    } else {
                                        cellSizes[cellWidth] = 0;
                                        cellWidth = -1;
                                    }
                                }
                            } else if (isKeyPressed(32784)) {
                                blinkTimer = 0;
                                for (int idx = 0; idx < shapes.length; idx++) {
                                    if (cellWidth == -1) {
                                        if (cellSizes[idx] == 0) {
                                            if ((boardBottom == 1)) {
                                                if ((idx == boardTop)) {
                                                    cellSizes[idx] = 2;
                                                    cellWidth = idx;
                                                    boardBottom = 0;
                                                    boardTop = 4;
                                                    boardRight = 2;
                                                    frameOffsets[cellWidth] = boardTop
                                                            - pieceShapes[frameIndices
                                                            [cellWidth]][cellWidth][0].length / 2;
                                                    colOffsets[cellWidth] = boardRight
                                                            - pieceShapes[frameIndices[cellWidth]]
                                                            [cellWidth].length / 2;
                                                    break;
                                                }
                                            }
                                        } else {
                                            if (cellSizes[idx] == 1) {
                                                for (int r = 0; r < pieceShapes[frameIndices[idx]]
                                                        [idx].length; r++) {
                                                    for (int c = 0;
                                                         c < pieceShapes[frameIndices[idx]][idx][0]
                                                                 .length;
                                                         c++) {
                                                        if ((boardBottom == 0)) {
                                                            if ((boardTop == frameOffsets[idx] + c)
                                                                    && (boardRight == colOffsets[idx]
                                                                    + r)) {
                                                                if (pieceShapes[frameIndices[idx]][
                                                                        idx][r][c] == 1) {
                                                                    cellSizes[idx] = 2;
                                                                    cellWidth = idx;
                                                                    boardTop = frameOffsets
                                                                            [cellWidth]
                                                                            + pieceShapes
                                                                            [frameIndices
                                                                            [cellWidth]][
                                                                            cellWidth][0].length
                                                                            / 2;
                                                                    boardRight = colOffsets
                                                                            [cellWidth]
                                                                            + pieceShapes
                                                                            [frameIndices
                                                                            [cellWidth]][
                                                                            cellWidth].length / 2;
                                                                    for (int y = 0; y
                                                                            < pieceShapes
                                                                            [frameIndices
                                                                            [cellWidth]][
                                                                            cellWidth].length; y++) {
                                                                        for (int x = 0; x
                                                                                < pieceShapes
                                                                                [frameIndices
                                                                                [cellWidth]][
                                                                                cellWidth][0]
                                                                                .length; x++) {
                                                                            if (pieceShapes[
                                                                                    frameIndices[
                                                                                            cellWidth]]
                                                                                    [cellWidth][y][x]
                                                                                    == 1) {
                                                                                board2[colOffsets[cellWidth] + y][frameOffsets
                                                                                        [cellWidth] + x] = 0;
                                                                            }
                                                                        }
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            blinkTimer++;
                            break;
                        case 1:
                            if (isKeyPressed(32784)) {
                                boolean flag = true;
                                int rid = 0;
                                for (int idx = 0; idx < GameState.puzzleCount; idx++) {
                                    boolean flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameState.puzzles[idx][(r << 3) + c]) {
                                                flip = false;
                                            }
                                        }
                                    }
                                    if (flip) {
                                        flag = false;
                                        cellLeftIndex = idx;
                                        break;
                                    }
                                    flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameState.puzzles[idx][(4 - r << 3) + c]) {
                                                flip = false;
                                            }
                                        }
                                    }
                                    if (flip) {
                                        flag = false;
                                        cellLeftIndex = idx;
                                        break;
                                    }
                                    flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameState.puzzles[idx][(r << 3) + (7 - c)]) {
                                                flip = false;
                                            }
                                        }
                                    }
                                    if (flip) {
                                        flag = false;
                                        cellLeftIndex = idx;
                                        break;
                                    }
                                    flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameState.puzzles[idx][(4 - r << 3) + (7 - c)]) {
                                                flip = false;
                                            }
                                        }
                                    }
                                    if (flip) {
                                        flag = false;
                                        cellLeftIndex = idx;
                                        break;
                                    }
                                }
                                int eid = -1;
                                for (int idx = 0; idx < GameText.SPECIAL_PATTERNS.length; idx++) {
                                    boolean flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameText.SPECIAL_PATTERNS[idx][(r << 3) + c]) {
                                                flip = false;
                                            }
                                        }
                                    }
                                    if (flip) {
                                        eid = idx;
                                        break;
                                    }
                                    flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameText.SPECIAL_PATTERNS[idx][(4 - r << 3) + c]) {
                                                flip = false;
                                            }
                                        }
                                    }
                                    if (flip) {
                                        eid = idx;
                                        break;
                                    }
                                    flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameText.SPECIAL_PATTERNS[idx][(r << 3) + (7 - c)]) {
                                                flip = false;
                                            }
                                        }
                                    }
                                    if (flip) {
                                        eid = idx;
                                        break;
                                    }
                                    flip = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (board2[r][c] != GameText.SPECIAL_PATTERNS[idx][(4 - r << 3) + (7 - c)]) {
                                                flip = false;
                                            }
                                        }
                                    }

                                    if (flip) {
                                        eid = idx;
                                        break;
                                    }
                                }
                                if (flag) {
                                    GameState.puzzleCursor = 0;
                                    GameState.puzzleCount++;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            GameState.puzzles[GameState.puzzleCount - 1][(r << 3) + c] =
                                                    board2[r][c];
                                        }
                                    }
                                    for (int idx = 0; idx < shapes.length; idx++) {
                                        GameState.puzzles[GameState.puzzleCount - 1][40 + idx * 3] = frameIndices[
                                                idx];
                                        GameState.puzzles[GameState.puzzleCount - 1][40 + idx * 3
                                                + 1] = frameOffsets[idx];
                                        GameState.puzzles[GameState.puzzleCount - 1][40 + idx * 3
                                                + 2] = colOffsets[idx];
                                    }
                                    GameState.savePuzzles();
                                    cellHeight = 2;
                                } else {
                                    cellHeight = 3;
                                }
                                if (eid >= 0) {
                                    GameState.specialFound[eid] = true;
                                    GameState.savePuzzles();
                                }
                            }
                            break;

                        case 2:
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                cellHeight = 4;
                            }
                            break;

                        case 3:
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                GameMedia.stopSound();
                                musicName = GameText.MUSIC_FILES[0];
                                musicLoop = 1;
                                GameMedia.setSound(musicName, musicLoop);
                                setScreen(10);
                            }
                            break;

                        case 4:
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                applyReward(1, GameState.puzzleCount - 1);
                                GameState.savePuzzles();
                                setScreen(70);
                            }
                            break;
                    }
                    break;

                case 72:
                    switch (cellHeight) {
                        case 0:
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                cellWidth = curPiece;
                                boardTop = 4;
                                boardRight = 2;

                                frameOffsets[cellWidth] = boardTop
                                        - pieceShapes[frameIndices[cellWidth]][cellWidth][0].length
                                        / 2;
                                colOffsets[cellWidth] = boardRight
                                        - pieceShapes[frameIndices[cellWidth]][cellWidth].length /
                                        2;
                                cellHeight = 1;
                            }
                            break;

                        case 1:
                            if (isKeyPressed(4097)) {
                                boardRight--;
                                if (boardRight < 0) {
                                    boardRight = 0;
                                }
                            } else if (isKeyPressed(262146)) {
                                boardRight++;
                                if (boardRight > 4) {
                                    boardRight = 4;
                                }
                            } else if (isKeyPressed(16388)) {
                                boardTop--;
                                if (boardTop < 0) {
                                    boardTop = 0;
                                }
                            } else if (isKeyPressed(65544)) {
                                boardTop++;
                                if (boardTop > 7) {
                                    boardTop = 7;
                                }
                            } else if (isKeyPressed(2048)) {
                                frameIndices[cellWidth]--;
                                if (frameIndices[cellWidth] == -1) {
                                    frameIndices[cellWidth] = 3;
                                } else {
                                    if (frameIndices[cellWidth] == 3) {
                                        frameIndices[cellWidth] = 7;
                                    }
                                }
                            } else if (isKeyPressed(8192)) {
                                frameIndices[cellWidth]++;
                                if (frameIndices[cellWidth] == 4) {
                                    frameIndices[cellWidth] = 0;
                                } else {
                                    if (frameIndices[cellWidth] == 8) {
                                        frameIndices[cellWidth] = 4;
                                    }
                                }
                            } else if (isKeyPressed(1024)) {
                                switch (frameIndices[cellWidth]) {
                                    case 0:
                                        frameIndices[cellWidth] = 4;
                                        break;
                                    case 1:
                                        frameIndices[cellWidth] = 7;
                                        break;
                                    case 2:
                                        frameIndices[cellWidth] = 6;
                                        break;
                                    case 3:
                                        frameIndices[cellWidth] = 5;
                                        break;
                                    case 4:
                                        frameIndices[cellWidth] = 0;
                                        break;
                                    case 5:
                                        frameIndices[cellWidth] = 3;
                                        break;
                                    case 6:
                                        frameIndices[cellWidth] = 2;
                                        break;
                                    case 7:
                                        frameIndices[cellWidth] = 1;
                                        break;
                                }
                            }

                            frameOffsets[cellWidth] = boardTop
                                    - pieceShapes[frameIndices[cellWidth]][cellWidth][0].length / 2;
                            colOffsets[cellWidth] = boardRight
                                    - pieceShapes[frameIndices[cellWidth]][cellWidth].length / 2;

                            if (isKeyPressed(32784)) {
                                boolean fits = true;
                                if (frameOffsets[cellWidth] != costB || colOffsets[cellWidth] != costC) {
                                    fits = false;
                                } else {
                                    for (int r = 0; r < pieceShapes[costA][curPiece].length; r++) {
                                        for (int c = 0; c < pieceShapes[costA][curPiece][0].length; c++) {
                                            if (pieceShapes[costA][curPiece][r][c] == 1) {
                                                if (pieceShapes[frameIndices[cellWidth]][cellWidth][r][c]
                                                        != 1) {
                                                    fits = false;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (fits) {
                                    cellHeight = 2;
                                }
                            }
                            break;

                        case 2:
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                if (cellSize == 8) {
                                    popScreenDefault();
                                } else if (GameText.STAGE_EVENTS[GameState.currentStage - 1] != null) {
                                    cellHeight = 3;
                                } else {
                                    setScreen(12);
                                }
                            }
                            break;

                        case 3:
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                setScreen(12);
                            }
                            break;
                    }
                    break;
                case 75:
                    if (isKeyPressed(16388) || isKeyPressed(65544)) {
                        selectionStart = 1 - selectionStart;
                        altIndex = 0;
                    } else if (isKeyPressed(4097) || isKeyHeld(4097)) {
                        if (altIndex > 0)
                            altIndex--;
                    } else if (isKeyPressed(262146) || isKeyHeld(262146)) {
                        switch (selectionStart) {
                            case 0:
                                if (altIndex + 5 < GameText.TAB_ONE_ITEMS.length)
                                    altIndex++;
                                break;

                            case 1:
                                if (altIndex + 5 < GameText.TAB_TWO_ITEMS.length)
                                    altIndex++;
                                break;
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        popScreenDefault();
                    }
                    break;

                case 81:
                    if (dialogOpen) {
                        if (isKeyPressed(32)) {
                            if (isMusicPlaying == false) {
                                if (GameState.coins >= 30000) {
                                    GameState.coins -= 30000;
                                    GameState.shieldCount++;
                                    infoLines = wrapText(ConfigDetail.FONT,
                                            new String[]{
                                                    GameText.PURCHASE_TEXT[0]
                                                            + "\u73b0\u6709\u65e0\u9650\u6c2e\u6c14\u9632\u62a4\u6570\u91cf:"
                                                            + GameState.shieldCount},
                                            176);
                                    infoTop = (320 - (ConfigDetail.FONT_HEIGHT << 1)
                                            - infoLines.length * (ConfigDetail.FONT_HEIGHT + 1)) / 2;
                                    isMusicPlaying = true;
                                } else {
                                    pushScreen(55);
                                }
                            }
                        } else if (isKeyPressed(64)) {
                            dialogOpen = false;
                        }
                    } else {
                        if (isKeyPressed(4097)) {
                            hintIndex--;
                            if (hintIndex < 0) {
                                hintIndex = shopItemCount - 1;
                            }
                        } else if (isKeyPressed(262146)) {
                            hintIndex++;
                            if (hintIndex > shopItemCount - 1) {
                                hintIndex = 0;
                            }
                        } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                            switch (hintIndex) {
                                case 0:
                                    pushScreen(55);
                                    break;
                                case 1:
                                    infoLines = wrapText(ConfigDetail.FONT,
                                            new String[]{
                                                    GameText.COIN_INFO_TEXT[0] + "\u73b0\u6709\u91d1\u5e01\u6570\u91cf:"
                                                            + GameState.coins + " "
                                                            + "\u73b0\u6709\u65e0\u9650\u6c2e\u6c14\u9632\u62a4\u6570\u91cf:"
                                                            + GameState.shieldCount},
                                            176);
                                    infoTop = (320 - (ConfigDetail.FONT_HEIGHT << 1)
                                            - infoLines.length * (ConfigDetail.FONT_HEIGHT + 1)) / 2;
                                    isMusicPlaying = false;
                                    dialogOpen = true;
                                    break;
                            }
                        } else if (isKeyPressed(64) || isKeyPressed(128)) {
                            popScreenDefault();
                        }
                    }
                    break;
                case 92:
                    if (loadProgress < 100) {
                        loadProgress++;
                        board.setPosition(loadProgress * 240 / 100, 228);
                        world.setState(loadProgress);
                    }

                    if (loadProgress >= 100) {
                        setScreen(20);
                    }
                    break;

                case 106:
                    if (pendingAction > 0) {
                        switch (pendingAction) {
                            case 1:
                                setScreen(11);
                                break;
                            case 2:
                                setScreen(70);
                                break;
                        }
                        pendingAction = 0;
                    }
                    if (isKeyPressed(32784)) {
                        if (GameState.selectedArea < 0) {
                            GameState.selectedArea = 0;
                        }
                        pendingAction = 1;
                    }
                    break;
                case 200:
                    if (isKeyPressed(32)) {
                        setScreen(80);
                    } else if (isKeyPressed(64)) {
                        setScreen(10);
                    }
                    break;
            }

            GameMedia.playPendingSound();
        }

        animTick++;
    }
}
