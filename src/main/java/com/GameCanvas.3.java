package com;

import app.animation.AnimSprite;
import app.animation.Animation;
import challenge.ChallengeScreen;
import com.nokia.mid.ui.FullCanvas;
import core.Callback;
import core.SplashScreen;
import app.gfx.GameMedia;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Config, GameConstants, Callback, Runnable {
    private static int[] screenStack;
    private static int screenStackTop;
    public static Animation archive;
    private static AnimSprite backgroundSprite;
    private static AnimSprite mainSprite;
    private static AnimSprite panelSprite;
    private static AnimSprite overlaySprite;
    private static AnimSprite extraSprite;
    private static AnimSprite iconSprite;
    private static AnimSprite markerSprite;
    private static AnimSprite cursorSprite;
    private static AnimSprite detailSprite;
    private static AnimSprite portraitSprite;
    private static AnimSprite dialogBoxSprite;
    private static AnimSprite dialogTextSprite;
    private static AnimSprite effectSprite;
    private static AnimSprite leftArrowSprite;
    private static AnimSprite rightArrowSprite;
    private static AnimSprite pieceSprite;
    private static AnimSprite hintSprite;
    private static AnimSprite leftButtonSprite;
    private static AnimSprite rightButtonSprite;
    private static AnimSprite backButtonSprite;
    private static AnimSprite coinSprite;
    public static Image digitsImage;
    private static Image previewImage;
    private static Image frameImage;
    private static Image coinImage;
    private static Image crownImage;
    public static Image background;
    public static int bgStep;
    public static int imageHeight;
    public static GameSession session;
    public static int counter;
    private static String musicFile;
    private static int musicLoop;
    private static int volumeLevel;
    public static int state;
    private static boolean confirming;
    public static int selection;
    public static boolean paused;
    private static boolean hasPortrait;
    private static int textProgress;
    private static boolean textDone;
    private static int dialogId;
    private static int dialogLine;
    public static int dialogTimer;
    private static String[] dialogLines;
    private static int menuCursor;
    private static int subMenuCursor;
    private static int itemCount;
    private static int selectedItem;
    private static int confirmCursor;
    private static int optionCount;
    private static int chapterCursor;
    private static boolean stageChosen;
    private static int gameTicks;
    private static int[] itemSnapshot;
    private static int achievementPage;
    private static int achievementCursor;
    private static int unlockedCount;
    private static String[] textLines;
    private static int scrollOffset;
    private static String[][] itemTexts;
    private static int linesPerPage;
    private static Image[] pieceImages;
    private static Image[] smallPieceImages;
    private static int[][][][] pieceLayouts;
    private static int[][] board;
    private static int[] placedRow;
    private static int[] placedColumn;
    private static int[] pieceState;
    private static int[] pieceOffset;
    private static int selectedPiece;
    private static int cursorRow;
    private static int cursorColumn;
    private static int pieceStep;
    private static int moveCount;
    private static int placedCount;
    private static int lastPiece;
    private static int previewIndex;
    private static int puzzleId;
    private static int puzzleWidth;
    private static int puzzleHeight;
    private static int puzzleGoal;
    private static int puzzleIndex;
    private static int[] hintX;
    private static int[] hintY;
    private static int[] arrowX;
    private int menuIndex;
    private static final int[] MENU_ITEMS;
    private int[] menuItems;
    private Image bannerImage;

    /**
     * Loads the resources of a screen when entering it and frees them when leaving it.
     */
    private void setScreen(int screen, boolean enter) {
        if (screen < 0) {
            return;
        }
        switch (screen) {
            case 0:
                if (enter) {
                    SplashScreen.start(this);
                    return;
                }
                return;
            case 1:
                if (enter) {
                    digitsImage = GameMedia.loadImage("/shuzi", false);
                    frameImage = GameMedia.loadImage("/kuang", false);
                    coinImage = GameMedia.loadImage("/jinbi", false);
                    crownImage = GameMedia.loadImage("/huangguan", false);
                    (archive = Animation.open("/game.bin", false)).prepare(null);
                    (mainSprite = new AnimSprite(archive, 76, true)).setAnimation(0);
                    mainSprite.setPosition(120, 160);
                    (leftButtonSprite = new AnimSprite(archive, 76, true)).setAnimation(1);
                    leftButtonSprite.setPosition(65, 230);
                    (rightButtonSprite = new AnimSprite(archive, 76, true)).setAnimation(2);
                    rightButtonSprite.setPosition(175, 230);
                    volumeLevel = 3;
                    GameMedia.volume = Config.volumeLevels[volumeLevel];
                    return;
                }
                mainSprite.release();
                leftButtonSprite.release();
                rightButtonSprite.release();
                mainSprite = null;
                leftButtonSprite = null;
                rightButtonSprite = null;
                archive.release(76);
                return;
            case 2:
                if (enter) {
                    (mainSprite = new AnimSprite(archive, 90, true)).setAnimation(0);
                    mainSprite.setPosition(120, 160);
                    (effectSprite = new AnimSprite(archive, 90, true)).setPosition(120, 160);
                    GameState.reset();
                    return;
                }
                mainSprite.release();
                effectSprite.release();
                mainSprite = null;
                effectSprite = null;
                return;
            case 10:
                if (enter) {
                    ChallengeScreen.getInstance().close();
                    this.bannerImage = GameMedia.loadImage("/menu_txt", false);
                    this.menuIndex = 0;
                    if (session != null) {
                        session.dispose();
                        session = null;
                    }
                    archive.releaseAll();
                    this.menuItems = MENU_ITEMS;
                    itemCount = this.menuItems.length;
                    menuCursor = 0;
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameConstants.backgroundImages[5]).toString(), false))
                            .getWidth();
                    imageHeight = background.getHeight();
                    (backgroundSprite = new AnimSprite(archive, 89, true)).setAnimation(0);
                    backgroundSprite.setPosition(120, 160);
                    (mainSprite = new AnimSprite(archive, 63, true)).setAnimation(0);
                    mainSprite.setPosition(120, 160);
                    extraSprite = null;
                    confirming = false;
                    musicFile = GameConstants.themeMusicFiles[0];
                    musicLoop = 1;
                    return;
                }
                this.bannerImage = null;
                mainSprite.release();
                mainSprite = null;
                overlaySprite = null;
                extraSprite = null;
                backgroundSprite.release();
                backgroundSprite = null;
                return;
            case 11:
                if (enter) {
                    chapterCursor = GameState.chapter;
                    (backButtonSprite = new AnimSprite(archive, 60, true)).setAnimation(1);
                    backButtonSprite.setPosition(234, 314);
                    mainSprite = new AnimSprite(archive, 86, true);
                    if (GameConstants.groupSize == 3) {
                        mainSprite.setLayerVisible(1, true);
                        mainSprite.setLayerVisible(2, true);
                        mainSprite.setLayerVisible(0, false);
                    }
                    if (GameState.chapterUnlocked[GameState.chapter]) {
                        mainSprite.setAnimation(0 + (GameConstants.groupSize == 3 ? GameState.chapter : GameState.chapter * 3));
                    } else {
                        mainSprite.setAnimation(9 + GameState.chapter / GameConstants.groupSize);
                    }
                    mainSprite.setPosition(120, 160);
                    markerSprite = new AnimSprite(archive, 83, true);
                    iconSprite = new AnimSprite(archive, 62, true);
                    extraSprite = null;
                    musicFile = "dialog.mid";
                    musicLoop = -1;
                    GameMedia.setStartSound(musicFile, musicLoop);
                    return;
                }
                mainSprite.release();
                markerSprite.release();
                iconSprite.release();
                mainSprite = null;
                markerSprite = null;
                iconSprite = null;
                extraSprite = null;
                return;
            case 12:
                if (enter) {
                    (backButtonSprite = new AnimSprite(archive, 60, true)).setAnimation(1);
                    backButtonSprite.setPosition(234, 314);
                    itemCount = 3;
                    (mainSprite = new AnimSprite(archive, 80, true)).setAnimation(0);
                    mainSprite.setPosition(120, 160);
                    textLines = wrapText(Config.font, GameConstants.promptText, 130);
                    confirming = false;
                    return;
                }
                mainSprite.release();
                mainSprite = null;
                return;
            case 13:
                if (enter) {
                    stageChosen = false;
                    if (session != null) {
                        session.dispose();
                        session = null;
                    }
                    archive.releaseAll();
                    (backButtonSprite = new AnimSprite(archive, 60, true)).setAnimation(1);
                    backButtonSprite.setPosition(234, 314);
                    (mainSprite = new AnimSprite(archive, 85, true)).setAnimation(0);
                    mainSprite.setPosition(120, 160);
                    (overlaySprite = new AnimSprite(archive, 85, true)).setPosition(120, 160);
                    markerSprite = new AnimSprite(archive, 85, true);
                    cursorSprite = new AnimSprite(archive, 85, true);
                    detailSprite = new AnimSprite(archive, 85, true);
                    GameState.stageRow = GameState.stage / 3;
                    GameState.stageColumn = GameState.stage % 3;
                    musicFile = "dialog.mid";
                    musicLoop = -1;
                    GameMedia.setStartSound(musicFile, musicLoop);
                    return;
                }
                mainSprite.release();
                overlaySprite.release();
                markerSprite.release();
                cursorSprite.release();
                mainSprite = null;
                overlaySprite = null;
                markerSprite = null;
                cursorSprite = null;
                return;
            case 18:
                if (enter) {
                    hasPortrait = GameConstants.stageFlags[GameState.stage];
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameConstants.backgroundImages[GameConstants.stageBackground[GameState.stage]]).toString(), false))
                            .getWidth();
                    imageHeight = background.getHeight();
                    (dialogBoxSprite = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    (dialogTextSprite = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    if (hasPortrait) {
                        (mainSprite = new AnimSprite(archive, 87, true)).setAnimation(0);
                        mainSprite.setPosition(120, 160);
                        (portraitSprite = new AnimSprite(archive, 87, true)).setAnimation(1);
                        portraitSprite.setPosition(120, 160);
                    }
                    dialogId = GameState.stage;
                    dialogLine = 0;
                    dialogTimer = 0;
                    dialogLines = wrapText(Config.font, new String[]{GameConstants.dialogs[dialogId][dialogLine * 3 + 2]}, 200);
                    textProgress = 0;
                    textDone = false;
                    (effectSprite = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    musicFile = "dialog.mid";
                    musicLoop = -1;
                    GameMedia.setStartSound(musicFile, musicLoop);
                    return;
                }
                if (hasPortrait) {
                    portraitSprite.release();
                    portraitSprite = null;
                }
                dialogBoxSprite.release();
                dialogTextSprite.release();
                effectSprite.release();
                dialogBoxSprite = null;
                dialogTextSprite = null;
                effectSprite = null;
                return;
            case 20:
                if (enter) {
                    (leftButtonSprite = new AnimSprite(archive, 60, true)).setAnimation(1);
                    leftButtonSprite.setPosition(6, 314);
                    (rightButtonSprite = new AnimSprite(archive, 60, true)).setAnimation(0);
                    rightButtonSprite.setPosition(234, 314);
                    textLines = wrapText(Config.font,
                            new String[]{new StringBuffer()
                            .append("\u662f\u5426\u5728\u672c\u5173\u4f7f\u7528\u65e0\u9650\u6c2e\u6c14\u9632\u62a4\uff1f\u73b0\u6709\u65e0\u9650\u6c2e\u6c14\u9632\u62a4\u6570\u91cf:")
                            .append(GameState.nitrogenShields).toString()}, 130);
                    if (screenStack[screenStackTop] == 92) {
                        musicFile = GameConstants.musicFiles[GameConstants.stageMusic[GameState.stage]];
                        musicLoop = -1;
                        GameMedia.setStartSound(musicFile, musicLoop);
                        counter = 0;
                        return;
                    }
                }
                return;
            case 21:
                if (enter) {
                    itemCount = 5;
                    subMenuCursor = 0;
                    (mainSprite = new AnimSprite(archive, 63, true)).setAnimation(0);
                    mainSprite.setPosition(120, 160);
                    (overlaySprite = new AnimSprite(archive, 74, true)).setPosition(120, 160);
                    extraSprite = null;
                    switch (menuCursor) {
                        case 0:
                            overlaySprite.load(74, true, true, true);
                            break;
                        case 1:
                            overlaySprite.load(67, true, true, true);
                            break;
                        case 2:
                            overlaySprite.load(71, true, true, true);
                            break;
                        case 3:
                            overlaySprite.load(72, true, true, true);
                            break;
                        case 4:
                            overlaySprite.load(75, true, true, true);
                            break;
                        default:
                            break;
                    }
                    overlaySprite.setAnimation(0);
                    return;
                }
                mainSprite.release();
                overlaySprite.release();
                mainSprite = null;
                overlaySprite = null;
                extraSprite = null;
                return;
            case 30:
                setupIntroScreen(enter);
                return;
            case 31:
                if (enter) {
                    itemCount = 3;
                    (panelSprite = new AnimSprite(archive, 83, true)).setPosition(120, 160);
                    panelSprite.setAnimation(0);
                    (overlaySprite = new AnimSprite(archive, 83, true)).setPosition(120, 160);
                    markerSprite = new AnimSprite(archive, 83, true);
                    cursorSprite = new AnimSprite(archive, 83, true);
                    if (GameState.itemCounts[GameState.chapter][selectedItem] % 2 == 1) {
                        cursorSprite.setAnimation(6);
                    } else {
                        cursorSprite.setAnimation(7);
                    }
                    (rightButtonSprite = new AnimSprite(archive, 83, true)).setAnimation(10);
                    rightButtonSprite.setPosition(175, 194);
                    for (int index = 0; index < 3; index++) {
                        itemTexts[index] = wrapText(Config.font, new String[]{GameConstants.itemDescriptions[index]}, 220);
                    }
                    for (int index = 0; index < 3; index++) {
                        itemSnapshot[index] = GameState.itemCounts[GameState.chapter][index];
                    }
                    return;
                }
                panelSprite.release();
                overlaySprite.release();
                markerSprite.release();
                cursorSprite.release();
                panelSprite = null;
                overlaySprite = null;
                markerSprite = null;
                cursorSprite = null;
                rightButtonSprite = null;
                return;
            case 32:
                if (enter) {
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameConstants.backgroundImages[4]).toString(), false)).getWidth();
                    imageHeight = background.getHeight();
                    dialogId = 12;
                    dialogLine = 0;
                    dialogTimer = 0;
                    dialogLines = wrapText(Config.font, new String[]{GameConstants.dialogs[dialogId][dialogLine * 3 + 2]}, 200);
                    textProgress = 0;
                    textDone = false;
                    (dialogBoxSprite = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    (dialogTextSprite = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    (effectSprite = new AnimSprite(archive, 87, true)).setAnimation(15);
                    effectSprite.setPosition(120, 160);
                    archive.preload(new short[]{81, 89, 83, 87, 88}, 0, true);
                    musicFile = GameConstants.themeMusicFiles[0];
                    musicLoop = 1;
                    GameMedia.setStartSound(musicFile, musicLoop);
                    return;
                }
                dialogBoxSprite.release();
                dialogTextSprite.release();
                effectSprite.release();
                dialogBoxSprite = null;
                dialogTextSprite = null;
                effectSprite = null;
                return;
            case 40:
                if (enter) {
                    if (!GameMedia.soundEnabled) {
                        volumeLevel = 0;
                    }
                    (panelSprite = new AnimSprite(archive, 78, true)).setPosition(120, 160);
                    panelSprite.setAnimation(0 + volumeLevel);
                    (leftButtonSprite = new AnimSprite(archive, 78, true)).setAnimation(6);
                    leftButtonSprite.setPosition(65, 210);
                    (rightButtonSprite = new AnimSprite(archive, 78, true)).setAnimation(7);
                    rightButtonSprite.setPosition(175, 210);
                    return;
                }
                archive.preload(new short[]{49}, 0, true);
                panelSprite = null;
                leftButtonSprite = null;
                rightButtonSprite = null;
                return;
            case 41:
                if (enter) {
                    // help text, a blank line, then the about text
                    String[] lines = new String[GameConstants.helpText.length + GameConstants.aboutText.length + 1];
                    System.arraycopy(GameConstants.helpText, 0, lines, 0, GameConstants.helpText.length);
                    System.arraycopy(new String[]{""}, 0, lines, GameConstants.helpText.length, 1);
                    System.arraycopy(GameConstants.aboutText, 0, lines, GameConstants.helpText.length + 1, GameConstants.aboutText.length);
                    textLines = wrapText(Config.font, lines, 180);
                    linesPerPage = 145 / (Config.lineHeight + 1);
                    scrollOffset = 0;
                    (backButtonSprite = new AnimSprite(archive, 60, true)).setAnimation(1);
                    backButtonSprite.setPosition(234, 314);
                    (panelSprite = new AnimSprite(archive, 79, true)).setAnimation(0);
                    panelSprite.setPosition(120, 160);
                    return;
                }
                textLines = null;
                panelSprite = null;
                return;
            case 70:
                if (enter) {
                    if (pieceLayouts == null) {
                        initPieces();
                    }
                    for (int index = 0; index < PIECES.length; index++) {
                        smallPieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/xp").append(index).toString(), false);
                    }
                    previewImage = GameMedia.loadImage("/ps", false);
                    (backgroundSprite = new AnimSprite(archive, 88, true)).setAnimation(2);
                    backgroundSprite.setPosition(120, 160);
                    (leftArrowSprite = new AnimSprite(archive, 88, true)).setAnimation(6);
                    leftArrowSprite.setPosition(arrowX[0], 131);
                    (rightArrowSprite = new AnimSprite(archive, 88, true)).setAnimation(7);
                    rightArrowSprite.setPosition(arrowX[1], 131);
                    (leftButtonSprite = new AnimSprite(archive, 88, true)).setAnimation(4);
                    leftButtonSprite.setPosition(45, 288);
                    (rightButtonSprite = new AnimSprite(archive, 88, true)).setAnimation(5);
                    rightButtonSprite.setPosition(195, 288);
                    previewIndex = 0;
                    return;
                }
                for (int index = 0; index < PIECES.length; index++) {
                    smallPieceImages[index] = null;
                }
                previewImage = null;
                backgroundSprite.release();
                leftArrowSprite.release();
                rightArrowSprite.release();
                leftButtonSprite.release();
                rightButtonSprite.release();
                backgroundSprite = null;
                leftArrowSprite = null;
                rightArrowSprite = null;
                leftButtonSprite = null;
                rightButtonSprite = null;
                break;
            case 71:
                if (enter) {
                    if (pieceLayouts == null) {
                        initPieces();
                    }
                    for (int index = 0; index < PIECES.length; index++) {
                        pieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/p").append(index).toString(), false);
                        smallPieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/xp").append(index).toString(), false);
                    }
                    (backgroundSprite = new AnimSprite(archive, 88, true)).setAnimation(0);
                    backgroundSprite.setPosition(120, 160);
                    (cursorSprite = new AnimSprite(archive, 88, true)).setAnimation(1);
                    (pieceSprite = new AnimSprite(archive, 88, true)).setAnimation(3);
                    (hintSprite = new AnimSprite(archive, 88, true)).setAnimation(8);
                    hintSprite.setPosition(hintX[9], hintY[9]);
                    (rightButtonSprite = new AnimSprite(archive, 88, true)).setAnimation(5);
                    rightButtonSprite.setPosition(195, 288);
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 8; col++) {
                            board[row][col] = 0;
                        }
                    }
                    for (int index = 0; index < PIECES.length; index++) {
                        pieceState[index] = 0;
                        pieceOffset[index] = 0;
                        placedRow[index] = -1;
                        placedColumn[index] = -1;
                    }
                    selectedPiece = -1;
                    cursorRow = 0;
                    cursorColumn = 0;
                    pieceStep = 1;
                    placedCount = 0;
                    lastPiece = -1;
                    moveCount = 0;
                    return;
                }
                for (int index = 0; index < PIECES.length; index++) {
                    pieceImages[index] = null;
                    smallPieceImages[index] = null;
                }
                backgroundSprite.release();
                cursorSprite.release();
                pieceSprite.release();
                hintSprite.release();
                rightButtonSprite.release();
                backgroundSprite = null;
                cursorSprite = null;
                pieceSprite = null;
                hintSprite = null;
                rightButtonSprite = null;
                break;
            case 72:
                if (enter) {
                    if (pieceLayouts == null) {
                        initPieces();
                    }
                    for (int index = 0; index < PIECES.length; index++) {
                        pieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/p").append(index).toString(), false);
                    }
                    (backgroundSprite = new AnimSprite(archive, 88, true)).setAnimation(0);
                    backgroundSprite.setPosition(120, 160);
                    (cursorSprite = new AnimSprite(archive, 88, true)).setAnimation(1);
                    (pieceSprite = new AnimSprite(archive, 88, true)).setAnimation(3);
                    if (GameConstants.stageTips[GameState.stage - 1] != null) {
                        textLines = wrapText(Config.font, new String[]{GameConstants.stageTips[GameState.stage - 1]}, 130);
                    }
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 8; col++) {
                            board[row][col] = 0;
                        }
                    }
                    for (int index = 0; index < PIECES.length; index++) {
                        pieceState[index] = 0;
                        pieceOffset[index] = 0;
                        placedRow[index] = -1;
                        placedColumn[index] = -1;
                    }
                    selectedPiece = -1;
                    cursorRow = 0;
                    cursorColumn = 0;
                    placedCount = 0;
                    puzzleId = GameConstants.puzzleIds[puzzleIndex];
                    puzzleWidth = GameConstants.puzzleParams[puzzleId * 3];
                    puzzleHeight = GameConstants.puzzleParams[puzzleId * 3 + 1];
                    puzzleGoal = GameConstants.puzzleParams[puzzleId * 3 + 2];
                    return;
                }
                for (int index = 0; index < PIECES.length; index++) {
                    pieceImages[index] = null;
                }
                break;
            case 75:
                if (enter) {
                    achievementPage = 0;
                    achievementCursor = 0;
                    unlockedCount = 0;
                    for (int index = 0; index < 12; index++) {
                        if (GameState.unlockFlags[index]) {
                            unlockedCount++;
                        }
                    }
                    (panelSprite = new AnimSprite(archive, 77, true)).setAnimation(0 + achievementPage);
                    panelSprite.setPosition(120, 160);
                    coinSprite = new AnimSprite(archive, 77, true);
                    iconSprite = new AnimSprite(archive, 62, true);
                    (rightButtonSprite = new AnimSprite(archive, 77, true)).setAnimation(4);
                    rightButtonSprite.setPosition(175, 235);
                    return;
                }
                panelSprite = null;
                coinSprite = null;
                iconSprite = null;
                rightButtonSprite = null;
                return;
            case 81:
                if (enter) {
                    confirmCursor = 0;
                    optionCount = 2;
                    (panelSprite = new AnimSprite(archive, 82, true)).setAnimation(0);
                    panelSprite.setPosition(120, 160);
                    (rightButtonSprite = new AnimSprite(archive, 82, true)).setAnimation(2);
                    rightButtonSprite.setPosition(175, 194);
                    return;
                }
                panelSprite = null;
                return;
            case 92:
                if (enter) {
                    GameMedia.finishSound();
                    archive.releaseAll();
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameConstants.backgroundImages[GameConstants.stageBackground[GameState.stage]]).toString(), false))
                            .getWidth();
                    imageHeight = background.getHeight();
                    (mainSprite = new AnimSprite(archive, 61, true)).setAnimation(0);
                    mainSprite.setPosition(0, 228);
                    gameTicks = 0;
                    session = new GameSession();
                    return;
                }
                mainSprite.release();
                mainSprite = null;
                return;
            case 200:
                if (enter) {
                    GameMedia.finishSound();
                    return;
                }
                return;
            default:
                return;
        }
        // leaving one of the piece screens drops the piece layouts
        pieceLayouts = null;
    }
}
