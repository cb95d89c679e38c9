/*
 * Runs the whole game interface on one full-screen canvas. The constructor starts a worker thread
 * whose loop calls updateState for the logic of the current screen, then repaint and
 * serviceRepaints so paint draws that same screen, then sleeps out the rest of a frameIntervalMs
 * frame. The current screen is an int on a small stack (bonusCounts, topped by bonusCount).
 * setScreen(int, boolean) builds a screen's sprites and images on entry and frees them on exit,
 * and both updateState and paint switch on the id at the top of the stack. Key presses arrive as
 * bit masks on the platform event thread and are latched once per frame, so each press is seen by
 * the updates of exactly one frame. Nearly all state is static and shared by update and paint, and
 * paint itself moves some of it forward (typewriter progress, sprite ticks), so the
 * update-then-paint order inside run has to be kept.
 */
package com;

import app.animation.AnimSprite;
import app.animation.Animation;
import com.nokia.mid.ui.FullCanvas;
import challenge.ChallengeScreen;
import com.emag.open.GameCenter;
import core.Callback;
import core.SplashScreen;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import app.gfx.GameMedia;
import billing.Billing;

/**
 * Screen ids handled by updateState, setScreen and paint: 0 splash, 1 sound prompt, 2 intro, 10
 * main menu, 11 car choice, 12 car menu, 13 stage map, 18 story dialogue, 20 race, 21 race menu,
 * 30 result, 31 upgrades, 32 puzzle tutorial, 40 volume, 41 help, 52 and 55 purchases through
 * Billing, 70 puzzle gallery, 71 free puzzle, 72 fragment placement, 75 reward list, 80 quit, 81
 * shop, 92 race loading, 106 notice, 200 quit prompt. An id that is missing from any one of the
 * three switches gets no resources, ignores keys, or paints a bare black frame.
 */
public final class GameCanvas extends FullCanvas implements ConfigDetail, GameText, Callback, Runnable
{
    /**
     * Target length of one frame in milliseconds. It is also the factor that turns tick counts
     * into time: best and lap times are stored in frames and multiplied by this before splitTime,
     * so 750 ticks become 60000 ms at the default 80.
     */
    public static long frameIntervalMs = 80L;
    /**
     * Screen stack with room for five ids, of which bonusCount indexes the top. Slot 0 starts at
     * 0, so the first screen that updateState and paint see is the splash, before any setScreen
     * call has stored an id.
     */
    private static int bonusCounts[];
    private static int bonusCount;
    /**
     * Animation data loaded when screen 1 is entered and shared by every AnimSprite built
     * afterwards. Later screens call releaseImages or releaseImagesOf on it to free images, but
     * the archive object itself stays loaded for the rest of the run.
     */
    public static Animation archive;

    /**
     * These sprites carry general names and are reused by many screens. Most are created in a
     * screen's entry branch of setScreen and released or set to null in its exit branch, so a
     * sprite can be used safely only while its screen, or a screen pushed on top of it, is
     * current.
     */
    private static AnimSprite backgroundSprite;
    private static AnimSprite mainSprite;
    private static AnimSprite panelSprite;
    private static AnimSprite headerPanel;
    private static AnimSprite arrowSprite;
    private static AnimSprite scrollArrow;
    private static AnimSprite iconSprite;
    private static AnimSprite selectionMarker;
    private static AnimSprite badgeSprite;
    private static AnimSprite sceneOverlay;
    private static AnimSprite rightSpeaker;
    private static AnimSprite leftSpeaker;
    private static AnimSprite prevButton;
    private static AnimSprite textFrame;
    private static AnimSprite cancelButton;
    private static AnimSprite cursorSprite;
    private static AnimSprite prevArrow;
    private static AnimSprite nextArrow;
    private static AnimSprite cursor;
    private static AnimSprite hintSprite;
    private static AnimSprite leftButtonSprite;
    private static AnimSprite rightButtonSprite;
    private static AnimSprite hintBar;
    private static AnimSprite statusIcon;

    /**
     * Strip of 6-pixel-wide glyphs passed to GameMedia.drawNumber and drawDigits. Besides the
     * digits, glyph indexes 10 plus the separator, 12, 14 and 15 are drawn from it.
     */
    public static Image digitImage;
    private static Image puzzleDigitImage;
    /**
     * Source image for the dialog borders drawn by drawFrame (8-pixel corners at offsets 0 and 34,
     * 26-pixel edge tiles from offset 8) and for the bobbing cursor, taken from the region at
     * 44,25.
     */
    private static Image frameImage;
    private static Image coinImage;
    private static Image crownImage;
    /**
     * Current backdrop image. Its width is stored in bgStep and used as the horizontal tiling
     * step, and its height in imageHeight so that drawBackground can centre it on y 160.
     */
    public static Image background;
    public static int bgStep;
    public static int imageHeight;
    /**
     * Race object created on entering loading screen 92. setState moves it forward while loading
     * and update runs it during screen 20. It is released and set to null when the main menu or
     * the stage map is entered.
     */
    public static Player2 raceScene;
    /**
     * Frames that race phase 1 has run since the stage music was started. Value 0 opens the shield
     * prompt, value 1 may show tip 9, and at 50 the race's own tick counter is reset.
     */
    public static int raceFrame;
    /**
     * Global frame counter. It is incremented at the end of every updateState, paused or not, and
     * drives the vertical bob, the cursor bounce, blinking outlines and the scrolling backdrops.
     */
    private static int animTick;
    /**
     * Last track requested, with its loop argument in musicLoop (1 or -1 as passed to
     * GameMedia.setSound). Both are kept so that resuming after a pause and changing the volume
     * can restart the same music.
     */
    private static String musicName;
    private static int musicLoop;
    /**
     * Index into ConfigDetail.VOLUME_LEVELS in the range 0 to 5. Screen 40 treats 0 as sound off,
     * and screen 1 sets 3 for on and 0 for off.
     */
    private static int volumeIndex;
    /**
     * Action that is deferred by one frame. Key handling sets it, and the next updateState of the
     * same screen acts on it and clears it. Meanwhile paint shows the notice box whenever it is
     * above zero, so the box is already on screen while a slow screen switch runs.
     */
    public static int pendingAction;
    private static boolean finished;
    /**
     * Modal flag shared by all screens. Each screen gives it its own meaning (reset prompt,
     * locked-stage notice, skip purchase, shield prompt, quit prompt, shop info), and while it is
     * set most of that screen's normal keys are ignored.
     */
    private static boolean dialogOpen;
    /**
     * Race state read by screen 20: 1 runs the race and checks for tips, 2 holds a tip box until
     * the 5 key (or key code -5) pages through it, and 3 keeps the race running until any key
     * opens the results.
     */
    public static int racePhase;
    public static boolean raceWon;
    private static boolean isDirty;
    public static int lapTimes[];
    public static int elapsedTicks;
    public static int finishPlace;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragTarget;
    public static boolean shieldActive;
    /**
     * Whether the current story stage uses the scrolling scene layout. It is copied from
     * GameText.stageFlags on entry, so that the exit branch knows whether sceneOverlay was
     * created.
     */
    private static boolean hasScene;
    /**
     * Vertical bob offsets for an 8-frame cycle, indexed by animTick % 8, so sprites move between
     * -2 and +2 pixels.
     */
    private static int bounceTable[] = {
        0, 1, 2, 1, 0, -1, -2, -1
    };
    /**
     * Characters of the current page revealed so far. The story and tutorial updates add one per
     * frame, and paint uses it to cut the page text short.
     */
    private static int typedChars;
    /**
     * Set by paint once the last line of the page is fully revealed. The advance key turns the
     * page only after this is true, and every page change resets it together with typedChars.
     */
    private static boolean pageShown;
    /**
     * Row of GameText.STORY_TEXT being shown: the stage index in screen 18, and 12 to 19 during
     * the tutorial. lineIndex counts entries inside it (triples of kind, expression and text), or
     * pairs of INTRO_TEXT during the intro.
     */
    private static int chapterIndex;
    private static int lineIndex;
    public static int pageIndex;
    /**
     * Wrapped lines of the entry currently shown. pageIndex selects a window of linesPerPage (or
     * introLinesPerPage) of them.
     */
    private static String lines[];
    /**
     * Intro auto-advance counter. A page turns each time it reaches 24, which is one page every 24
     * frames.
     */
    private static int animTimer;
    /**
     * Selection shared by the main menu and the race menu (21). itemCount below holds the length
     * of the list currently active, and the entries of screens 10, 12, 21 and 31 set it.
     */
    private static int cursorIndex;
    private static int menuCursor;
    private static int itemCount;
    private static int upgradeRow;
    private static int shopCursor;
    private static int shopItemCount;
    /**
     * Car that was selected when screen 11 was entered. Screen 12 compares against it so that
     * choosing a different car restarts from stage 0.
     */
    private static int lastCar;
    private static boolean stageChosen;
    /**
     * Largest Manhattan distance, in pixels, that one stage-map key press may jump between stage
     * nodes.
     */
    private static int nodeSearchRadius = 60;
    /**
     * Loading percentage from 0 to 100, advanced by one per frame on screen 92.
     */
    private static int loadProgress;
    /**
     * Upgrade levels of the selected car when screen 31 was entered. They act as the floor for
     * refunds, so only purchases made in the current visit can be sold back.
     */
    private static int levelsAtEntry[];
    private static int tutorialStep;
    private static int rewardTab;
    private static int rewardScroll;
    private static int crownCount;
    private static boolean shieldBought;
    /**
     * Wrapped lines for whichever prompt or help page is shown. Screens 12, 20, 41 and 72 fill it
     * on entry.
     */
    private static String textLines[];
    private static int listCursor;
    private static String upgradeTexts[][];
    /**
     * Wrapped text of the race tip shown in race phase 2. It is paged with tipLinesPerPage.
     */
    public static String messageLines[];
    private static int helpLinesPerPage;
    /**
     * Text of the shop's info box, with infoTop as the y of its first line, computed so the block
     * sits vertically centred.
     */
    private static String infoLines[];
    private static int infoTop;
    /**
     * Piece images at board scale (25 pixels per cell) and at tray and gallery scale (8 pixels per
     * cell), one per base shape.
     */
    private static Image pieceImages[];
    private static Image smallPieceImages[];
    /**
     * Maps a piece orientation 0 to 7 to the transform passed to GameMedia.drawImage. The values
     * equal the MIDP Sprite transform constants for the same turn or mirror; for example
     * orientation 1, a clockwise quarter turn in buildRotations, maps to 5, the value of
     * Sprite.TRANS_ROT90.
     */
    private static int orientationTransforms[] = {
        0, 5, 3, 6, 2, 7, 1, 4
    };
    /**
     * The nine puzzle shapes as row-major 0/1 grids. Their filled cells add up to
     * 4+5+3+4+4+5+5+5+5 = 40, exactly the 5-by-8 board, so a board with all nine pieces placed has
     * no empty cell.
     */
    public static final int baseShapes[][][] = {
        {
            {
                1, 1
            },
            {
                1, 1
            }
        }, {
            {
                1, 0, 0
            },
            {
                1, 1, 0
            },
            {
                0, 1, 1
            }
        }, {
            {
                1, 0
            },
            {
                1, 1
            }
        }, {
            {
                1, 1, 1, 1
            }
        }, {
            {
                1, 0
            },
            {
                1, 0
            },
            {
                1, 1
            }
        }, {
            {
                1, 1, 0, 0
            },
            {
                0, 1, 1, 1
            }
        }, {
            {
                1, 1, 1
            },
            {
                1, 0, 1
            }
        }, {
            {
                0, 1, 0
            },
            {
                1, 1, 1
            },
            {
                0, 1, 0
            }
        }, {
            {
                0, 0, 1, 0
            },
            {
                1, 1, 1, 1
            }
        }
    };
    /**
     * Shapes in all eight orientations, indexed [orientation][piece][row][column] and built by
     * buildRotations. The field is null while no puzzle screen is active, and the entries of
     * screens 70, 71 and 72 rebuild it when needed.
     */
    private static int pieceShapes[][][][];
    /**
     * The 5-by-8 board as [row][column]: 0 marks an empty cell, and piece k is stored as k + 1 so
     * that piece 0 can be told apart from empty.
     */
    private static int puzzleCells[][];
    /**
     * Top-left board cell of each piece's bounding box, set to -1 until the piece is first held.
     */
    private static int pieceColumns[];
    private static int pieceRows[];
    /**
     * Per piece: 0 in the tray, 1 placed on the board, 2 held by the cursor.
     */
    private static int pieceStates[];
    private static int pieceOrientations[];
    /**
     * Index of the piece being carried, or -1 when none.
     */
    private static int heldPiece;
    private static int cursorColumn;
    private static int cursorRow;
    /**
     * 0 when the cursor is on a board cell (cursorColumn and cursorRow), 1 when it is on a tray
     * slot (cursorColumn then indexes iconX and iconY).
     */
    private static int cursorZone;
    private static int blinkTimer;
    /**
     * Sub-state of the puzzle screens. In 71: 0 playing, 1 board complete, 2 new solution saved, 3
     * duplicate found, 4 reward shown. In 72: 0 fragment shown, 1 placing, 2 placed, 3 stage tip.
     */
    private static int puzzleStep;
    /**
     * Index of the saved solution that a finished board repeated, shown on the duplicate message.
     */
    private static int matchedPuzzle;
    private static int galleryPage;
    /**
     * Card centres for the six gallery entries on one page, in two columns of three rows.
     */
    private static int cardX[] = {
        75, 165, 75, 165, 75, 165
    };
    private static int cardY[] = {
        70, 70, 135, 135, 200, 200
    };
    /**
     * Cells the fragment on screen 72 must cover. paint for screen 71 also overwrites these fields
     * while drawing hint outlines.
     */
    private static int targetPiece;
    private static int targetOrientation;
    private static int targetColumn;
    private static int targetRow;
    /**
     * Fragment being placed on screen 72: 0 to 7 come from clearing stages 1 to 8, 8 is the
     * tutorial's fragment, and -1 means the last win gave none.
     */
    private static int fragmentIndex;
    // Unit size fitted to the area height; the leftover pixels are split evenly as margin
    private static int introLinesPerPage = 54 / (ConfigDetail.fontHeight + 2);
    /**
     * Text x for the two intro speaker kinds read from the even entries of INTRO_TEXT.
     */
    private static int textXs[] = {
        36, 76
    };
    /**
     * With a 14-pixel font, introLinesPerPage is 54 / 16 = 3, the lines use 48 of the 54 pixels,
     * and both entries start at 118 + 3 = 121.
     */
    private static int textYs[] = {
        118 + (54 - GameCanvas.introLinesPerPage * (ConfigDetail.fontHeight + 2)) / 2, 118 + (54 - GameCanvas.introLinesPerPage * (ConfigDetail.fontHeight + 2)) / 2
    };
    /**
     * Y of the up and down feedback arrows on the race menu.
     */
    private static int menuArrowYs[] = {
        180, 225
    };
    /**
     * X of the twelve upgrade-bar slots on the car screen, 13 pixels apart. carBarYs holds one row
     * per stat.
     */
    private static int carBarXs[] = {
        90, 103, 116, 129, 142, 155, 168, 181, 194, 207,
        220, 233
    };
    private static int carBarYs[] = {
        255, 275, 295
    };
    /**
     * Positions of the feedback arrows on the car screen: index 0 left, 1 centre, 2 right in x,
     * and top, middle, bottom in y.
     */
    private static int carArrowXs[] = {
        60, 123, 187
    };
    private static int carArrowYs[] = {
        84, 133, 182
    };
    /**
     * X of the eight upgrade slots on screen 31. Each slot shows two levels, so a stat can display
     * at most 16 levels.
     */
    private static int gridXs[];
    private static int slotYs[];
    private static int shopTextYs[];
    private static int infoTextYs[];
    /**
     * Story lines per page and the y of the first line. Both are set in the static block from the
     * font height.
     */
    private static int linesPerPage;
    private static int storyTextY;
    public static final int tipLinesPerPage;
    public static final int tipTextY;
    private static int itemWidths[];
    private static int itemHeights[];
    /**
     * Tray slot centres in two rows of five, 44 pixels apart. Slots 0 to 8 hold the nine pieces
     * and slot 9 carries the hint sprite.
     */
    private static int iconX[];
    private static int iconY[];
    private static int arrowX[];
    /**
     * Columns of a reward row: status icon, label with its number, and the reward itself.
     */
    private static int rewardColumnXs[];
    private static int rewardArrowYs[];
    /**
     * Rows of the reward panel: title number, heading, and two lines of reward text.
     */
    private static int rewardPanelYs[];
    private static long lastFrameTime;
    private static long frameDuration;
    private static boolean isFirstRun;
    public static boolean isSoundEnabled;
    private static boolean isVibrating;
    /**
     * Bits of the keys currently down, in keyBit's layout: set by keyPressed and cleared by
     * keyReleased.
     */
    private static int keyState;
    /**
     * Presses latched for the current frame. pressedKeys collects presses between latches, and
     * holdTicks counts consecutive frames with any key down.
     */
    private static int latchedKeys;
    private static int pressedKeys;
    private static int holdTicks;
    private String titleText;
    private String challengeMsg;
    private String footerText;
    /**
     * Address that main menu items 6 and 7 hand to MIDlet.platformRequest.
     */
    private static String serverUrl;
    /**
     * Labels of the nine main menu items, indexed by item id.
     */
    private static String menuNames[];
    /**
     * One-string hint texts. The menu reaches them only through hintOrder, and each is wrapped to
     * 200 pixels at draw time.
     */
    private static String menuHints[][];
    /**
     * Maps a menu item id to its hint row, for example item 3 to row 7 and item 8 to row 9.
     */
    private static final int hintOrder[] = {
        1, 2, 3, 7, 8, 4, 5, 6, 9
    };
    /**
     * 0 right after the main menu is entered, then 1 once updateMainMenu has started the menu
     * music, so the music starts on the first menu frame and only then.
     */
    private int menuIndex;
    /**
     * Identity order of the nine menu items. itemOrder points here, so a cursor position is also
     * the item id.
     */
    private static final int allIndexes[];
    private int itemOrder[];
    private Image bannerImage;
    private boolean isInitialized;
    private boolean isReady;
    private int nextScreen;
    private static boolean gamePaused;

    static
    {
        gridXs = (new int[] {
            103, 116, 129, 142, 155, 168, 181, 194
        });
        slotYs = (new int[] {
            107, 137, 167
        });
        shopTextYs = (new int[] {
            260, 288
        });
        infoTextYs = (new int[] {
            260, 288
        });
        // With a 16-pixel font the story box holds 50 / 18 = 2 lines, and storyTextY is 253 + (50
        // - 36) / 2 = 260.
        linesPerPage = 50 / (ConfigDetail.fontHeight + 2);
        storyTextY = 253 + (50 - linesPerPage * (ConfigDetail.fontHeight + 2)) / 2;
        // With a 16-pixel font a tip page holds 75 / 18 = 4 lines, and tipTextY is 52 + (75 - 72)
        // / 2 = 53.
        tipLinesPerPage = 75 / (ConfigDetail.fontHeight + 2);
        tipTextY = 52 + (75 - tipLinesPerPage * (ConfigDetail.fontHeight + 2)) / 2;
        itemWidths = (new int[] {
            160, 160, 160, 160, 160, 160
        });
        itemHeights = (new int[] {
            146, 170, 194, 218
        });
        iconX = (new int[] {
            32, 76, 120, 164, 208, 32, 76, 120, 164, 208
        });
        iconY = (new int[] {
            205, 205, 205, 205, 205, 250, 250, 250, 250, 250
        });
        arrowX = (new int[] {
            30, 210
        });
        rewardColumnXs = (new int[] {
            56, 78, 155
        });
        rewardArrowYs = (new int[] {
            105, 230
        });
        rewardPanelYs = (new int[] {
            115, 150, 185, 205
        });
        frameDuration = 0L;
        serverUrl = "http://portal.example/gamecms/go/jpgd";
        menuNames = (new String[] {
            "\u5f00\u59cb\u63a2\u9669", "\u62fc\u56fe\u6e38\u620f", "\u4efb\u52a1\u5956\u52b1",
            "\u97f3\u4e50\u8bbe\u7f6e", "\u5e2e\u52a9\u5173\u4e8e", "\u6e38\u620f\u5708\u5708",
            "\u7cbe\u54c1\u63a8\u8350", "\u66f4\u591a\u6e38\u620f", "\u7ed3\u675f\u63a2\u9669"
        });
        // Identity order assigned to itemOrder when the main menu is entered.
        allIndexes = (new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8
        });
    }

    /**
     * Application object used by menu items that hand control to the platform or to GameCenter.
     */
    public final MIDlet getMidlet()
    {
        return MainMidlet.instance;
    }

    /**
     * Sets the instance texts and the shared arrays, then starts the game thread. Static fields
     * set here are shared, because the class is used as one single canvas.
     */
    public GameCanvas()
    {
        menuHints = new String[][] {
            {"\u5f3a\u70c8\u63a8\u8350\u548c\u5176\u4ed6\u73a9\u5bb6\u8054\u7f51\u6311\u6218\uff0c\u4f60\u53ef\u4ee5\u4e0a\u4f20\u8d5b\u8f66\u79ef\u5206\u548c\u5176\u4ed6\u73a9\u5bb6\u8fdb\u884c\u6bd4\u62fc\u3002"},
            {"\u63a2\u7d22\u4e30\u5bcc\u7cbe\u5f69\u7684\u5192\u9669\u6545\u4e8b\uff0c\u65e0\u6cd5\u53c2\u4e0e\u7f51\u7edc\u4e92\u52a8"},
            {"\u62fc\u56fe\u5c0f\u6e38\u620f\uff0c\u667a\u6167\u7684\u5192\u9669"},
            {"\u4efb\u52a1\u5b8c\u6210\u5ea6\u4e0e\u5956\u52b1\u4e00\u89c8"}, {"PK\u6392\u884c\u82f1\u96c4\u699c"},
            {"\u79ef\u5206\u6311\u6218\u4e13\u533a\uff0c\u653b\u7565\u3001\u79d8\u7c4d\u3001\u8bba\u575b\u5e94\u6709\u5c3d\u6709"},
            {"\u66f4\u591a\u7cbe\u5f69\u597d\u73a9\u7684\u6e38\u620f\uff0c\u4e0d\u5bb9\u9519\u8fc7"},
            {"\u97f3\u4e50\u8bbe\u7f6e"}, {"\u5e2e\u52a9\u5173\u4e8e"}, {"\u7ed3\u675f\u63a2\u9669"}
        };
        titleText = "很抱歉，您的机型不";
        challengeMsg = "支持\"挑战专区服务\"";
        footerText = "按5键进入普通模式";
        isInitialized = false;
        isReady = false;

        // Five slots in the screen stack. The deepest path in this class is one push above a
        // screen that was already pushed, for example shop 81 then purchase 55.
        bonusCounts = new int[5];
        levelsAtEntry = new int[3];
        upgradeTexts = new String[3][];
        isFirstRun = true;
        isSoundEnabled = false;
        isVibrating = false;
        keyState = 0;
        latchedKeys = 0;
        pressedKeys = 0;
        holdTicks = 0;
        // Starting the thread last means run already sees the stack and arrays allocated above.
        new Thread(this).start();
    }

    /**
     * Mask 64 is key code -7 in keyBit's layout.
     */
    public final boolean isRightSoftKeyPressed()
    {
        return isKeyPressed(64);
    }

    /**
     * 0xffffff covers every bit keyBit can produce, so any mapped key counts.
     */
    public final boolean isAnyKeyPressed()
    {
        return isKeyPressed(0xffffff);
    }

    /**
     * Mask 32 is key code -6 in keyBit's layout.
     */
    public final boolean isLeftSoftKeyPressed()
    {
        return isKeyPressed(32);
    }

    /**
     * Copies the splash screen's music choice into GameMedia. setScreen(2) then leaves the splash,
     * which has nothing to free, and enters the intro.
     */
    public final void startGame()
    {
        GameMedia.soundEnabled =
            SplashScreen.getInstance().isMusicOn();
        setScreen(2);
    }

    public final void exitGame()
    {
        MainMidlet.quitApp();
    }

    /**
     * Game loop owned by the thread started in the constructor. It never returns, and the game
     * ends only through MainMidlet.quitApp.
     */
    public final void run()
    {
        // Entering 0 starts the splash, and entering then leaving 1 loads the shared images and
        // archive and drops only screen 1's sprites and actor 76. The stack still reads 0, so the
        // splash is what updates and paints.
        setScreen(0, true);
        setScreen(1, true);
        setScreen(1, false);
        while (true) {
            lastFrameTime = System.currentTimeMillis();
            updateState();
            repaint();
            // Waits for paint to finish before the next update. Paint writes pageShown and ticks
            // sprites, so the next update must not run against a half-drawn frame.
            serviceRepaints();
            frameDuration = System.currentTimeMillis() - lastFrameTime;
            // A frame that took 30 ms sleeps the remaining 50 ms at the default interval. A frame
            // that took longer than the interval starts the next one at once, with no catch-up.
            if (frameDuration < frameIntervalMs) {
                try {
                    Thread.sleep(frameIntervalMs - frameDuration);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Maps a key code to one bit: digits 0 to 9 to 1024 up to 524288, '*' to 256, '#' to 512, and
     * codes -1 to -8 to bits 1 up to 128. Any other code gives 0. For example '5' (53) gives 1024
     * << 5 = 32768 and code -5 gives 1 << 4 = 16, which is why masks such as 32784 accept either
     * key.
     */
    private static int keyBit(int code)
    {
        if (code >= 48 && code <= 57)
            return 1024 << code - 48;
        if (code == 42)
            return 256;
        if (code == 35)
            return 512;
        return code < 0 && code >= -8 ? 1 << -code - 1 : 0;
    }

    /**
     * Sets both the held bit and the pressed bit under the class lock. updateKeys is static
     * synchronized and so takes the same lock, which means a press cannot land between its read of
     * pressedKeys and its reset.
     */
    protected final void keyPressed(int code)
    {
        synchronized (GameCanvas.class)
        {
            keyState |= keyBit(code);
            pressedKeys |= keyBit(code);
        }
    }

    /**
     * Clears only the held bit. A key pressed and released within one frame is still reported,
     * because its bit stays in pressedKeys until the next latch.
     */
    protected final void keyReleased(int code)
    {
        keyState &= ~keyBit(code);
    }

    /**
     * Called when the canvas is hidden. The game pauses and stops sound, and screens other than
     * the splash wait for mask 64 to resume.
     */
    protected final void hideNotify()
    {
        pauseGame();
    }

    // Latches the keys pressed since the last frame; held keys repeat after a short delay.
    private static synchronized void updateKeys()
    {
        latchedKeys = pressedKeys;
        pressedKeys = 0;
        // holdTicks counts frames in which any key is down, whatever the key. The first such frame
        // gives 1, and a frame with no key down resets it to 0.
        holdTicks = keyState == 0 ? 0 : holdTicks + 1;
    }

    /**
     * True if any bit of mask was pressed this frame. A combined mask such as 4097 (digit 2 or
     * code -1) accepts either key.
     */
    public static boolean isKeyPressed(int mask)
    {
        return (latchedKeys & mask) != 0;
    }

    /**
     * True from the fourth consecutive frame with a key down, about 320 ms at 80 ms a frame, and
     * then every frame while a key in mask stays down. Lists call it next to isKeyPressed to get
     * auto-repeat scrolling.
     */
    public static boolean isKeyHeld(int mask)
    {
        return holdTicks > 3 && (keyState & mask) != 0;
    }

    public static boolean isPaused()
    {
        return gamePaused;
    }

    /**
     * Sets the pause flag and stops the music. resumeGame does not restart the music; the caller
     * of resumeGame calls setSound again.
     */
    private static void pauseGame()
    {
        gamePaused = true;
        GameMedia.stopSound();
    }

    private static void resumeGame()
    {
        gamePaused = false;
    }

    /**
     * Replaces the top screen. The old screen is left before the new one is entered so its
     * resources are freed first, and the id is stored only afterwards, so while the new screen's
     * entry code runs the top slot still names the previous screen (screen 20 relies on this).
     */
    private void setScreen(int screen)
    {
        setScreen(bonusCounts[bonusCount], false);
        setScreen(screen, true);
        bonusCounts[bonusCount] = screen;
    }

    /**
     * Puts a screen above the current one without leaving it, so the screen below keeps its
     * sprites and resumes unchanged after the pop. The id is stored before entry, unlike
     * setScreen.
     */
    private void pushScreen(int screen)
    {
        bonusCounts[++bonusCount] = screen;
        setScreen(screen, true);
    }

    /**
     * Leaves the top screen when leave is true, then drops it. The screen below is not entered
     * again, because its resources were never freed.
     */
    private void popScreen(boolean leave)
    {
        if (leave)
            setScreen(bonusCounts[bonusCount], false);
        bonusCount--;
    }

    private void popScreenDefault()
    {
        popScreen(true);
    }

    // Per-frame logic of the current screen; key arguments are bit masks of game keys.
    private void updateState() {
        // Latching first means every check below sees this frame's presses.
        updateKeys();

        if (isPaused()) {
            // While paused, the splash resumes at once, and every other screen waits for mask 64.
            // It then restarts the remembered track, because pauseGame stopped it.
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

                // Sound prompt. Mask 32 turns sound on at volume index 3 and mask 64 turns it off;
                // each choice starts a button animation, and the intro opens when that animation's
                // tick returns true.
                case 1:
                    // While a chosen button's animation (action 4 or 5) is running, further keys
                    // are ignored, so the choice cannot change while the button is playing.
                    if (leftButtonSprite.getAction() == 4) {
                        if (leftButtonSprite.tick(false)) {
                            setScreen(2);
                        }
                    } else if (rightButtonSprite.getAction() == 5) {
                        if (rightButtonSprite.tick(false)) {
                            setScreen(2);
                        }
                    } else if (isKeyPressed(32)) {
                        GameMedia.soundEnabled = true;
                        volumeIndex = 3;
                        GameMedia.volume = ConfigDetail.VOLUME_LEVELS[volumeIndex];
                        leftButtonSprite.setAction(4);
                        mainSprite.setAction(3);
                    } else if (isKeyPressed(64)) {
                        GameMedia.soundEnabled = false;
                        volumeIndex = 0;
                        GameMedia.volume = ConfigDetail.VOLUME_LEVELS[volumeIndex];
                        rightButtonSprite.setAction(5);
                        mainSprite.setAction(3);
                    }
                    mainSprite.tick(false);
                    break;

                // Intro. Action 0 is the opening animation, 1 the auto-paged text, 4 and 6 closing
                // animations, and 5, 7 and 8 wait for a key before the main menu opens.
                case 2:
                    switch (mainSprite.getAction()) {
                        case 0:
                            if (mainSprite.tick(false)) {
                                // INTRO_TEXT holds pairs: the even entry is a speaker kind that
                                // paint parses, and the odd entry is the text, wrapped to 157
                                // pixels.
                                lineIndex = 0;
                                pageIndex = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.INTRO_TEXT[(lineIndex << 1) + 1]}, 157);
                                mainSprite.setAction(1);
                                break;
                            }
                            // 1048575 is 2^20 - 1, every bit keyBit can produce. Skipping to
                            // action 7 is allowed only once GameState.firstLaunch has been
                            // cleared.
                            if (isKeyPressed(1048575) && !GameState.firstLaunch) {
                                mainSprite.setAction(7);
                            }
                            break;
                        case 1:
                            mainSprite.tick(true);
                            // The counter is reset to 0 and then incremented to 1 in the same
                            // frame, so the check reaches 24 again after exactly 24 frames.
                            if (animTimer == 24) {
                                animTimer = 0;
                                // (lines.length - 1) / introLinesPerPage is the last page index: 7
                                // lines at 3 per page give pages 0 to 2.
                                if (pageIndex == (lines.length - 1) / introLinesPerPage) {
                                    // With 6 INTRO_TEXT entries the pairs are 0 to 2, and at
                                    // lineIndex 2, 2 << 1 = 4 >= 6 - 2, so the closing animation
                                    // starts.
                                    if (lineIndex << 1 >= GameText.INTRO_TEXT.length - 2) {
                                        mainSprite.setAction(6);
                                    } else {
                                        lineIndex++;
                                        lines = wrapText(ConfigDetail.FONT,
                                                new String[]{GameText.INTRO_TEXT[(lineIndex << 1) + 1]}, 157);
                                        pageIndex = 0;
                                    }
                                } else {
                                    pageIndex++;
                                }
                            }
                            animTimer++;
                            if (!GameState.firstLaunch && isKeyPressed(1048575)) {
                                mainSprite.setAction(7);
                            }
                            break;
                        case 4:
                        case 6:
                            if (mainSprite.tick(false)) {
                                mainSprite.setAction(7);
                                break;
                            }
                            if (!GameState.firstLaunch && isKeyPressed(1048575)) {
                                mainSprite.setAction(7);
                            }
                            break;
                        // Actions 5, 7 and 8 differ only in the key accepted: any key, mask 16
                        // (code -5), or mask 32768 (digit 5).
                        case 5:
                            mainSprite.tick(true);
                            if (isKeyPressed(1048575)) {
                                // Clearing firstLaunch here is what enables the skip keys on later
                                // intros.
                                GameState.firstLaunch = false;
                                setScreen(10);
                            }
                            break;
                        case 7:
                            mainSprite.tick(true);
                            if (isKeyPressed(16)) {
                                GameState.firstLaunch = false;
                                setScreen(10);
                            }
                            break;
                        case 8:
                            mainSprite.tick(true);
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

                // Car choice. Key handling only sets pendingAction; the next frame carries it out,
                // after paint has shown the notice box.
                case 11:
                    if (pendingAction > 0) {
                        switch (pendingAction) {
                            case 1:
                                // Confirm does nothing for a locked car, though pendingAction is
                                // still cleared. On the very first start, stage 0 is opened and
                                // the car menu is skipped in favour of the map.
                                if (GameState.carUnlocked[GameState.selectedCar]) {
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
                    // With GROUP_SIZE 3 the nine cars form three groups of three. Keys 4 and 6
                    // change group, keys 2 and 8 move within a group, and each group shows one
                    // locked picture (action 9 + group).
                    if (GameText.GROUP_SIZE == 3) {
                        // A newly shown unlocked car first plays its action once, then switches to
                        // action 12 + car, which loops.
                        if (mainSprite.getAction() == 0 + GameState.selectedCar) {
                            if (mainSprite.tick(false)) {
                                mainSprite.setAction(12 + GameState.selectedCar);
                            }
                        } else {
                            mainSprite.tick(true);
                        }

                        // Mask 16388 is digit 4 or code -3. The car snaps to the first of its
                        // group and steps back one group: car 5 becomes 3 and then 0, and car 1
                        // becomes -3, which wraps to GROUP_SIZE << 1 = 6.
                        if (isKeyPressed(16388)) {
                            GameState.selectedCar -= GameState.selectedCar % GameText.GROUP_SIZE;
                            GameState.selectedCar -= GameText.GROUP_SIZE;
                            if (GameState.selectedCar < 0) GameState.selectedCar = GameText.GROUP_SIZE << 1;
                            if (GameState.carUnlocked[GameState.selectedCar]) {
                                mainSprite.setAction(0 + GameState.selectedCar);
                            } else {
                                mainSprite.setAction(9 + GameState.selectedCar / GameText.GROUP_SIZE);
                            }
                            mainSprite.setFrame(0);

                            // A fresh arrow sprite is created per move; paint ticks it and drops
                            // it when the animation ends.
                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(2);
                            arrowSprite.setPosition(carArrowXs[0], carArrowYs[1]);
                        } else if (isKeyPressed(65544)) {
                            GameState.selectedCar -= GameState.selectedCar % GameText.GROUP_SIZE;
                            // Mask 65544 is digit 6 or code -4, the next group: car 7 becomes 6
                            // and then 9, which is past 8 and wraps to 0.
                            GameState.selectedCar += GameText.GROUP_SIZE;
                            if (GameState.selectedCar > (GameText.GROUP_SIZE * 3 - 1)) {
                                GameState.selectedCar = 0;
                            }

                            if (GameState.carUnlocked[GameState.selectedCar]) {
                                mainSprite.setAction(0 + GameState.selectedCar);
                            } else {
                                mainSprite.setAction(9 + GameState.selectedCar / GameText.GROUP_SIZE);
                            }
                            mainSprite.setFrame(0);

                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(3);
                            arrowSprite.setPosition(carArrowXs[2], carArrowYs[1]);
                        } else if (isKeyPressed(4097)) {
                            // Mask 4097 (digit 2 or code -1) steps to the previous car. Reaching
                            // the last slot of the previous group (car 3 to 2, and 2 % 3 == 2)
                            // undoes the step, so the cursor stays inside its group.
                            if (GameState.selectedCar > 0) {
                                GameState.selectedCar--;
                                if (GameState.selectedCar % GameText.GROUP_SIZE == GameText.GROUP_SIZE - 1) {
                                    GameState.selectedCar++;
                                } else {
                                    if (GameState.carUnlocked[GameState.selectedCar]) {
                                        mainSprite.setAction(0 + GameState.selectedCar);
                                    } else {
                                        mainSprite.setAction(9 + GameState.selectedCar / GameText.GROUP_SIZE);
                                    }
                                    mainSprite.setFrame(0);
                                    arrowSprite = new AnimSprite(archive, 62, true);
                                    arrowSprite.setAction(0);
                                    arrowSprite.setPosition(carArrowXs[1], carArrowYs[0]);
                                }
                            }
                        } else if (isKeyPressed(262146)) {
                            if (GameState.selectedCar < (GameText.GROUP_SIZE * 3)) {
                                // Mask 262146 (digit 8 or code -2) steps to the next car. Crossing
                                // into a new group (car 5 to 6, and 6 % 3 == 0) undoes the step.
                                GameState.selectedCar++;
                                if (GameState.selectedCar % GameText.GROUP_SIZE == 0) {
                                    GameState.selectedCar--;
                                } else {
                                    if (GameState.carUnlocked[GameState.selectedCar]) {
                                        mainSprite.setAction(0 + GameState.selectedCar);
                                    } else {
                                        mainSprite.setAction(9 + GameState.selectedCar / GameText.GROUP_SIZE);
                                    }
                                    mainSprite.setFrame(0);
                                    arrowSprite = new AnimSprite(archive, 62, true);
                                    arrowSprite.setAction(1);
                                    arrowSprite.setPosition(carArrowXs[1], carArrowYs[2]);
                                }
                            }
                        } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                            // Confirm with mask 32784 (digit 5 or code -5) or mask 32; masks 64
                            // and 128 go back to the main menu.
                            pendingAction = 1;
                        } else if (isKeyPressed(64) || isKeyPressed(128)) {
                            pendingAction = 2;
                        }
                    } else {
                        // Layout with three cars: the actions are spaced by three (car * 3 and 12
                        // + car * 3), the locked picture is 9 + car, and keys 4 and 6 cycle over
                        // cars 0 to 2.
                        if (mainSprite.getAction() == 0 + GameState.selectedCar * 3) {
                            if (mainSprite.tick(false)) {
                                mainSprite.setAction(12 + GameState.selectedCar * 3);
                            }
                        } else {
                            mainSprite.tick(true);
                        }

                        if (isKeyPressed(16388)) {
                            GameState.selectedCar--;
                            if (GameState.selectedCar < 0) {
                                GameState.selectedCar = 2;
                            }
                            if (GameState.carUnlocked[GameState.selectedCar]) {
                                mainSprite.setAction(0 + GameState.selectedCar * 3);
                            } else {
                                mainSprite.setAction(9 + GameState.selectedCar);
                            }
                            mainSprite.setFrame(0);

                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(2);
                            arrowSprite.setPosition(carArrowXs[0], carArrowYs[1]);
                        } else if (isKeyPressed(65544)) {
                            GameState.selectedCar++;
                            if (GameState.selectedCar > 2) {
                                GameState.selectedCar = 0;
                            }
                            if (GameState.carUnlocked[GameState.selectedCar]) {
                                mainSprite.setAction(0 + GameState.selectedCar * 3);
                            } else {
                                mainSprite.setAction(9 + GameState.selectedCar);
                            }
                            mainSprite.setFrame(0);

                            arrowSprite = new AnimSprite(archive, 62, true);
                            arrowSprite.setAction(3);
                            arrowSprite.setPosition(carArrowXs[2], carArrowYs[1]);
                        } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                            pendingAction = 1;
                        } else if (isKeyPressed(64) || isKeyPressed(128)) {
                            pendingAction = 2;
                        }
                    }
                    break;
                // Car menu with three items: start, upgrades, and reset progress behind a yes/no
                // prompt.
                case 12:
                    if (pendingAction > 0) {
                        switch (pendingAction) {
                            case 1:
                                // Picking a different car since screen 11 was entered restarts the
                                // map at stage 0. The map keeps three stages per row, so stage 7
                                // becomes row 2, column 1.
                                if (lastCar != GameState.selectedCar) {
                                    GameState.currentStage = 0;
                                    lastCar = GameState.selectedCar;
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
                        // Confirming the prompt wipes and saves progress, then returns to the main
                        // menu with its music.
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
                            // The cursor wraps: up from item 0 goes to item itemCount - 1.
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
                                    upgradeRow = 0;
                                    // Pushed rather than set, so this menu keeps its sprites and
                                    // continues as it was when screen 31 pops.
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

                // Stage map. A deferred start goes to loading (92) if the stage's story was
                // already seen, otherwise to the story (18).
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

                    // Here the prompt is the locked-stage notice, and it only needs to be
                    // dismissed.
                    if (dialogOpen) {
                        if (isKeyPressed(32784) || isKeyPressed(32)) {
                            dialogOpen = false;
                        }
                    } else {
                        if (stageChosen) {
                            // After a stage is picked the selection marker's animation plays once,
                            // and the start is deferred until its tick returns true.
                            if (selectionMarker.tick(false)) {
                                pendingAction = 1;
                            }
                        } else {
                            // Moves to the nearest open stage whose node lies strictly above the
                            // current one and within nodeSearchRadius by Manhattan distance. From
                            // (100,200), a node at (120,170) scores 20 + 30 = 50 and qualifies,
                            // while (150,160) scores 90 and is ignored; with no candidate the
                            // selection stays put.
                            if (isKeyPressed(4097) || isKeyHeld(4097)) {
                                int minDist = nodeSearchRadius;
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
                                // Restarts the marker animation at every move, including moves
                                // that found no target.
                                selectionMarker.setFrame(0);
                            } else if (isKeyPressed(262146) || isKeyHeld(262146)) {
                                // Same search for nodes strictly below. The left and right
                                // branches below compare x instead of y.
                                int minDist = nodeSearchRadius;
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
                                selectionMarker.setFrame(0);
                            } else if (isKeyPressed(16388) || isKeyHeld(16388)) {
                                int minDist = nodeSearchRadius;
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
                                selectionMarker.setFrame(0);
                            } else if (isKeyPressed(65544) || isKeyHeld(65544)) {
                                int minDist = nodeSearchRadius;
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
                                selectionMarker.setFrame(0);
                            } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                                // In trial mode, starting any stage without the full version opens
                                // the purchase screen (52) on top of the map.
                                if (GameState.trialMode && !GameState.fullVersion) {
                                    pushScreen(52);
                                } else if ((GameState.currentStage == 9 && GameText.carNames.length == 3
                                        && GameState.selectedCar != 1)
                                        || (GameState.currentStage == 10 && GameText.carNames.length == 3
                                        && GameState.selectedCar != 2)
                                        || (GameState.currentStage == 9 && GameText.carNames.length == 9
                                        && (GameState.selectedCar < 3 || GameState.selectedCar >= 6))
                                        || (GameState.currentStage == 10 && GameText.carNames.length == 9
                                        && GameState.selectedCar < 6)) {
                                    // Stages 9 and 10 need a particular car. With three cars,
                                    // stage 9 needs car 1 and stage 10 car 2; with nine cars,
                                    // stage 9 needs cars 3 to 5 and stage 10 cars 6 to 8. Any
                                    // other car only gets the notice.
                                    dialogOpen = true;
                                } else {
                                    stageChosen = true;
                                    if (GameState.stageCleared[GameState.currentStage]
                                            && GameState.stagePerfect[GameState.currentStage]) {
                                        // A stage that is both cleared and perfect uses marker
                                        // action 14; otherwise the action is 5, or 11 when
                                        // GameText.sideFlags is not 1.
                                        selectionMarker.setAction(14);
                                    } else {
                                        selectionMarker.setAction(5 + (GameText.sideFlags[GameState.currentStage] == 1 ? 0 : 6));
                                    }
                                }
                            } else if (isKeyPressed(64) || isKeyPressed(128)) {
                                // Back returns to the car menu, which setScreen re-enters from
                                // scratch.
                                setScreen(12);
                            }
                        }
                    }
                    break;

                // Story dialogue. A deferred action goes to loading, and the back key offers to
                // skip the rest of the story for 50000 coins.
                case 18:
                    if (pendingAction > 0) {
                        setScreen(92);
                        pendingAction = 0;
                        break;
                    }
                    if (dialogOpen) {
                        if (isKeyPressed(32)) {
                            if (GameState.coins >= 50000) {
                                // Paying marks the story as seen, so the next start of this stage
                                // goes straight to loading.
                                GameState.coins -= 50000;
                                GameState.storySeen[chapterIndex] = true;
                                pendingAction = 1;
                                dialogOpen = false;
                            } else {
                                // With too few coins the purchase screen is pushed. The prompt is
                                // still open on return, so the player can try again.
                                pushScreen(55);
                            }
                        } else if (isKeyPressed(64)) {
                            // Declining the skip leaves the story and returns to the map.
                            setScreen(13);
                            dialogOpen = false;
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        dialogOpen = true;
                    } else if (pageShown && isKeyPressed(32784)) {
                        // Turning the page needs pageShown, which paint sets once the typewriter
                        // has finished. After the last page of the last entry the story is marked
                        // seen.
                        if (pageIndex == (lines.length - 1) / linesPerPage) {
                            // STORY_TEXT entries are triples (kind, expression, text). With 9
                            // entries, at lineIndex 2, 2 * 3 = 6 >= 9 - 3, so this is the last
                            // one.
                            if (lineIndex * 3 >= GameText.STORY_TEXT[chapterIndex].length - 3) {
                                GameState.storySeen[chapterIndex] = true;
                                pendingAction = 1;
                            } else {
                                lineIndex++;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                pageIndex = 0;
                                typedChars = 0;
                                pageShown = false;
                            }
                        } else {
                            pageIndex++;
                            typedChars = 0;
                            pageShown = false;
                        }
                    } else {
                        // Reveals one more character per frame while the page is typing, and also
                        // keeps counting after it has finished.
                        typedChars++;
                    }
                    break;

                // Race. Outcome 1 stops the music and shows results, outcome 2 opens the race
                // menu; both are deferred one frame.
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
                    // Shield prompt shown at the start of the race: yes spends one shield and
                    // turns it on, no closes the prompt without spending.
                    if (dialogOpen) {
                        if (isKeyPressed(32)) {
                            shieldActive = true;
                            GameState.shieldCount--;
                            dialogOpen = false;
                        } else if (isKeyPressed(64)) {
                            dialogOpen = false;
                        }
                    } else {
                        if (isKeyPressed(32)) {
                            // Mask 32 opens the race menu and mask 64 pauses. The race is stepped
                            // only when neither was pressed.
                            pendingAction = 2;
                        } else if (isKeyPressed(64)) {
                            pauseGame();
                        } else if (!isPaused()) {
                            // Only one tip can start per frame, because the checks below form one
                            // else-if chain in a fixed order, and each that fires moves the race
                            // into phase 2.
                            switch (racePhase) {
                                case 1:
                                    raceScene.update();
                                    // The shield prompt can appear only on the first frame, while
                                    // raceFrame is still 0.
                                    if (raceFrame == 0 && GameState.shieldCount > 0) {
                                        dialogOpen = true;
                                    } else if (raceFrame == 1 && !GameState.tipShown[9]) {
                                        // Tip 9 is checked only on the second frame of the race.
                                        pageIndex = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[9]}, 200);
                                        racePhase = 2;
                                    } else if (raceScene.player.heldItem >= 0
                                            && !GameState.tipShown[raceScene.player.heldItem]) {
                                        // Tips 0 and up are indexed by the item the player holds,
                                        // and each is marked shown so it appears once.
                                        GameState.tipShown[raceScene.player.heldItem] = true;
                                        pageIndex = 0;
                                        messageLines = wrapText(ConfigDetail.FONT,
                                                new String[]{GameText.TIPS[raceScene.player.heldItem]}, 200);
                                        racePhase = 2;
                                    } else if (raceScene.player.boost > 4000 && !GameState.tipShown[5]) {
                                        // Tip 5 is shown once the player's boost passes 4000.
                                        GameState.tipShown[5] = true;
                                        pageIndex = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[5]}, 200);
                                        racePhase = 2;
                                    } else if (!GameState.tipShown[6]
                                            && (raceScene.player.stunTimer > 0 || raceScene.player.slowTimer > 0)) {
                                        // Tip 6 is shown once the player is stunned or slowed.
                                        GameState.tipShown[6] = true;
                                        pageIndex = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[6]}, 200);
                                        racePhase = 2;
                                    } else if (!GameState.tipShown[7] && raceScene.player.targetRival >= 0) {
                                        // Tip 7 is shown once the player has a rival as target.
                                        GameState.tipShown[7] = true;
                                        pageIndex = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[7]}, 200);
                                        racePhase = 2;
                                    } else if (!GameState.tipShown[8] && GameState.currentStage > 0
                                            && raceScene.player.segment > 10) {
                                        // Tip 8 is shown only on stages after the first, once the
                                        // player is past segment 10.
                                        GameState.tipShown[8] = true;
                                        pageIndex = 0;
                                        messageLines = wrapText(ConfigDetail.FONT, new String[]{GameText.TIPS[8]}, 200);
                                        racePhase = 2;
                                    }
                                    // Resets the race's own tick counter at frame 50; raceFrame
                                    // keeps counting.
                                    if (raceFrame == 50)
                                        raceScene.raceTicks = 0;
                                    raceFrame++;
                                    break;

                                // Tip box. The 5 key (or code -5) pages through messageLines and
                                // resumes the race after the last page: 6 lines at 4 per page give
                                // pages 0 and 1.
                                case 2:
                                    if (isKeyPressed(32784)) {
                                        if (pageIndex == (messageLines.length - 1) / tipLinesPerPage) {
                                            racePhase = 1;
                                        } else {
                                            pageIndex++;
                                        }
                                    }
                                    break;

                                // After the finish the race keeps running until any key requests
                                // the results.
                                case 3:
                                    raceScene.update();
                                    if (isKeyPressed(1048575)) {
                                        pendingAction = 1;
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                // Race menu with five items. The header panel animates between items, and the
                // chosen item runs when its confirm animation ends.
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
                        // While the quit prompt is open, anything but mask 32 leaves the whole
                        // case early, so the panel and the cursor stay frozen.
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
                    // Runs when the panel's current animation reports completion: action 1 acts on
                    // the chosen item, and action 2 swaps in the actor of the newly selected item.
                    if (headerPanel.tick(false)) {
                        switch (headerPanel.getAction()) {
                            case 1:
                                switch (cursorIndex) {
                                    case 0:
                                        // Resuming re-enters screen 20. During that entry the
                                        // stack top still reads 21, so the stage music and
                                        // raceFrame are not reset.
                                        setScreen(20);
                                        break;
                                    case 1:
                                        // The panel is reset to idle before pushing, so it is
                                        // ready again when the pushed screen pops back here.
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
                                        // Actor ids per menu position: 74, 67, 71, 72, 75. The
                                        // same mapping appears in the key handling below and in
                                        // setScreen(21).
                                        headerPanel.setActor(74, true, true, true);
                                        break;
                                    case 1:
                                        headerPanel.setActor(67, true, true, true);
                                        break;
                                    case 2:
                                        headerPanel.setActor(71, true, true, true);
                                        break;
                                    case 3:
                                        headerPanel.setActor(72, true, true, true);
                                        break;
                                    case 4:
                                        headerPanel.setActor(75, true, true, true);
                                        break;
                                }
                                headerPanel.setAction(0);
                                break;
                        }
                    }
                    if (isKeyPressed(4097) || isKeyPressed(262146)) {
                        switch (headerPanel.getAction()) {
                            // From idle, the outgoing item's actor plays its switch animation
                            // (action 2) while the cursor moves, wrapping at both ends.
                            case 0:
                                switch (cursorIndex) {
                                    case 0:
                                        headerPanel.setActor(74, true, true, true);
                                        break;
                                    case 1:
                                        headerPanel.setActor(67, true, true, true);
                                        break;
                                    case 2:
                                        headerPanel.setActor(71, true, true, true);
                                        break;
                                    case 3:
                                        headerPanel.setActor(72, true, true, true);
                                        break;
                                    case 4:
                                        headerPanel.setActor(75, true, true, true);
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
                                    arrowSprite.setPosition(120, menuArrowYs[0]);
                                } else if (isKeyPressed(262146)) {
                                    cursorIndex++;
                                    if (cursorIndex > itemCount - 1) {
                                        cursorIndex = 0;
                                    }
                                    arrowSprite = new AnimSprite(archive, 62, true);
                                    arrowSprite.setAction(1);
                                    arrowSprite.setPosition(120, menuArrowYs[1]);
                                }
                                break;

                            case 2:
                                // During the switch animation keys still move the cursor, and the
                                // actor chosen when it ends follows the final cursor.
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
                        // Confirm works only from idle, so a confirm pressed during a switch is
                        // dropped.
                        switch (headerPanel.getAction()) {
                            case 0:
                                headerPanel.setAction(1);
                                break;
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        // Back resumes the race in the same way as the first item.
                        setScreen(20);
                    }
                    break;
                case 30:
                    updateResult();
                    break;
                case 31:
                    // Leaving saves the upgrades and the game, then pops back to the car menu,
                    // which was never left.
                    if (pendingAction > 0) {
                        GameState.saveUpgrades();
                        GameState.save();
                        popScreen(true);
                        pendingAction = 0;
                        break;
                    }
                    // Rows wrap across the three stats. The marker uses action 6 when the level is
                    // odd (a half-filled slot) and 7 when it is even.
                    if (isKeyPressed(4097)) {
                        upgradeRow--;
                        if (upgradeRow < 0) {
                            upgradeRow = itemCount - 1;
                        }
                        if (GameState.upgradeLevels[GameState.selectedCar][upgradeRow] % 2 == 1) {
                            selectionMarker.setAction(6);
                        } else {
                            selectionMarker.setAction(7);
                        }
                    } else if (isKeyPressed(262146)) {
                        upgradeRow++;
                        if (upgradeRow > itemCount - 1) {
                            upgradeRow = 0;
                        }
                        if (GameState.upgradeLevels[GameState.selectedCar][upgradeRow] % 2 == 1) {
                            selectionMarker.setAction(6);
                        } else {
                            selectionMarker.setAction(7);
                        }
                    } else if (isKeyPressed(16388)) {
                        // Selling is allowed only down to the level held on entry. The refund uses
                        // the price of the level reached after the decrement, so it equals what
                        // that level cost to buy: base 2, level 5 goes to 4 and refunds
                        // upgradeCost[2].
                        if (GameState.upgradeLevels[GameState.selectedCar][upgradeRow] > levelsAtEntry[upgradeRow]) {
                            GameState.upgradeLevels[GameState.selectedCar][upgradeRow]--;
                            GameState.coins
                                    += GameText.upgradeCost[GameState.upgradeLevels[GameState.selectedCar][upgradeRow]
                                    - GameText.upgradeBase[GameState.selectedCar][upgradeRow]];
                            if (GameState.upgradeLevels[GameState.selectedCar][upgradeRow] % 2 == 1) {
                                selectionMarker.setAction(6);
                            } else {
                                selectionMarker.setAction(7);
                            }
                        }
                    } else if (isKeyPressed(65544)) {
                        // Buying needs a level below the car's maximum and enough coins. The price
                        // index is level minus the car's base level: base 2 at level 4 costs
                        // upgradeCost[2], then the level becomes 5.
                        if (GameState.upgradeLevels[GameState.selectedCar][upgradeRow]
                                < GameText.maxLevels[GameState.selectedCar][upgradeRow]) {
                            if (GameState.coins >= GameText.upgradeCost[GameState.upgradeLevels[GameState.selectedCar][upgradeRow]
                                    - GameText.upgradeBase[GameState.selectedCar][upgradeRow]]) {
                                GameState.coins -=
                                        GameText.upgradeCost[GameState.upgradeLevels[GameState.selectedCar][upgradeRow]
                                        - GameText.upgradeBase[GameState.selectedCar][upgradeRow]];
                                GameState.upgradeLevels[GameState.selectedCar][upgradeRow]++;
                                if (GameState.upgradeLevels[GameState.selectedCar][upgradeRow] % 2 == 1) {
                                    selectionMarker.setAction(4);
                                } else {
                                    selectionMarker.setAction(5);
                                }
                            }
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        // Back (masks 64 or 128) defers the save and pop to the next frame.
                        pendingAction = 1;
                    }
                    break;
                case 32:
                    // Once the tutorial is done, confirm grants the first solve reward and returns
                    // to the main menu.
                    if (finished) {
                        if (isKeyPressed(32784) || isKeyPressed(32)) {
                            // If solveRewards[0] is a puzzle reward and no solution is saved,
                            // applyReward stores pattern 0 as the first solution, so the menu's
                            // puzzle item opens the gallery from then on.
                            applyReward(1, 0);
                            GameMedia.stopSound();
                            musicName = GameText.MUSIC_FILES[0];
                            musicLoop = 1;
                            GameMedia.setSound(musicName, musicLoop);
                            setScreen(10);
                        }
                        break;
                    }
                    // Steps with text (0, 1, 2, 4, 6, 7, 11, 13) page like the story; animation
                    // steps wait for the last frame. Their order is 0, 1, 2, 7, 8, 9, 3, 4, 5, 6,
                    // 10, 11, 12, 13, then finished.
                    switch (tutorialStep) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                        case 11:
                        case 13:
                            if (pageShown && isKeyPressed(32784)) {
                                if (pageIndex == (lines.length - 1) / linesPerPage) {
                                    if (lineIndex * 3 >= GameText.STORY_TEXT[chapterIndex].length - 3) {
                                        // Runs when the last page of a chapter's last entry is
                                        // confirmed. Each step names the next step and loads its
                                        // chapter, sprite or backdrop.
                                        switch (tutorialStep) {
                                            case 0:
                                                tutorialStep = 1;
                                                // Step 1 shows its text with no backdrop.
                                                background = null;
                                                chapterIndex = 13;
                                                lineIndex = 0;
                                                pageIndex = 0;
                                                lines = wrapText(ConfigDetail.FONT,
                                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                                typedChars = 0;
                                                pageShown = false;
                                                break;
                                            case 1:
                                                tutorialStep = 2;
                                                bgStep = (background = GameMedia.loadImage(
                                                        "/" + GameText.backgroundImages[5], false)).getWidth();
                                                imageHeight = background.getHeight();
                                                chapterIndex = 14;
                                                lineIndex = 0;
                                                pageIndex = 0;
                                                lines = wrapText(ConfigDetail.FONT,
                                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                                typedChars = 0;
                                                pageShown = false;
                                                break;
                                            case 2:
                                                tutorialStep = 7;
                                                mainSprite = new AnimSprite(archive, 92, true);
                                                mainSprite.setAction(0);
                                                mainSprite.setPosition(120, 160);
                                                chapterIndex = 17;
                                                lineIndex = 0;
                                                pageIndex = 0;
                                                lines = wrapText(ConfigDetail.FONT,
                                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                                typedChars = 0;
                                                pageShown = false;
                                                // Fragment 8 makes screen 72 pop back here when the
                                                // placement is done. Screen 32 stays loaded
                                                // underneath because it is pushed.
                                                fragmentIndex = 8;
                                                pushScreen(72);
                                                break;
                                            case 4:
                                                tutorialStep = 5;
                                                mainSprite.setAction(1);
                                                break;
                                            case 6:
                                                tutorialStep = 10;
                                                mainSprite = new AnimSprite(archive, 92, true);
                                                mainSprite.setAction(4);
                                                mainSprite.setPosition(120, 160);
                                                break;
                                            case 7:
                                                tutorialStep = 8;
                                                mainSprite.setAction(1);
                                                break;
                                            case 11:
                                                tutorialStep = 12;
                                                mainSprite.setAction(5);
                                                break;
                                            // Chapter 19 ends the tutorial; paint then overlays
                                            // the reward panel.
                                            case 13:
                                                finished = true;
                                                break;
                                        }
                                    } else {
                                        lineIndex++;
                                        lines = wrapText(ConfigDetail.FONT,
                                                new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                        pageIndex = 0;
                                        typedChars = 0;
                                        pageShown = false;
                                    }
                                } else {
                                    pageIndex++;
                                    typedChars = 0;
                                    pageShown = false;
                                }
                            } else {
                                typedChars++;
                            }
                            break;
                        case 3:
                            // Animation steps move on once the main sprite reaches its last frame.
                            // paint ticks that sprite, so without painting these steps would never
                            // end.
                            if (mainSprite.getFrame() == mainSprite.getFrameCount() - 1) {
                                tutorialStep = 4;
                                mainSprite.setAction(2);
                                chapterIndex = 15;
                                lineIndex = 0;
                                pageIndex = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                typedChars = 0;
                                pageShown = false;
                            }
                            break;
                        case 5:
                            if (mainSprite.getFrame() == mainSprite.getFrameCount() - 1) {
                                tutorialStep = 6;
                                mainSprite.setAction(3);
                                chapterIndex = 16;
                                lineIndex = 0;
                                pageIndex = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                typedChars = 0;
                                pageShown = false;
                            }
                            break;
                        case 8:
                            if (mainSprite.getFrame() == mainSprite.getFrameCount() - 1) {
                                tutorialStep = 9;
                                mainSprite.setAction(3);
                            }
                            break;
                        case 9:
                            if (mainSprite.getFrame() == mainSprite.getFrameCount() - 1) {
                                // Step 9 swaps to actor 91 and returns to step 3, which waits for
                                // that animation before loading chapter 15.
                                tutorialStep = 3;
                                mainSprite = new AnimSprite(archive, 91, true);
                                mainSprite.setAction(0);
                                mainSprite.setPosition(120, 160);
                            }
                            break;
                        case 10:
                            if (mainSprite.getFrame() == mainSprite.getFrameCount() - 1) {
                                tutorialStep = 11;
                                mainSprite.setAction(2);
                                chapterIndex = 18;
                                lineIndex = 0;
                                pageIndex = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                typedChars = 0;
                                pageShown = false;
                            }
                            break;
                        case 12:
                            if (mainSprite.getFrame() == mainSprite.getFrameCount() - 1) {
                                tutorialStep = 13;
                                bgStep = (background = GameMedia.loadImage(
                                        "/" + GameText.backgroundImages[4], false)).getWidth();
                                imageHeight = background.getHeight();
                                chapterIndex = 19;
                                lineIndex = 0;
                                pageIndex = 0;
                                lines = wrapText(ConfigDetail.FONT,
                                        new String[]{GameText.STORY_TEXT[chapterIndex][3 * lineIndex + 2]}, 200);
                                typedChars = 0;
                                pageShown = false;
                                // Frees the images of actors no longer used before building the
                                // actor-87 scene.
                                archive.releaseImagesOf(new short[]{90, 108, 94, 95}, 0, true);
                                mainSprite = new AnimSprite(archive, 87, true);
                                mainSprite.setAction(0);
                                mainSprite.setPosition(120, 160);
                                sceneOverlay = new AnimSprite(archive, 87, true);
                                sceneOverlay.setAction(1);
                                sceneOverlay.setPosition(120, 160);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 40:
                    // Volume. Lowering to 0 stops the music and turns sound off; raising from 0
                    // turns it back on. setSound restarts the track at the new level, and the
                    // panel shows the index as its action.
                    if (isKeyPressed(16388)) {
                        if (volumeIndex > 0) {
                            volumeIndex--;
                            GameMedia.volume = ConfigDetail.VOLUME_LEVELS[volumeIndex];
                            GameMedia.setSound(musicName, musicLoop);
                            if (volumeIndex == 0) {
                                GameMedia.stopSound();
                                GameMedia.soundEnabled = false;
                            }
                            panelSprite.setAction(0 + volumeIndex);
                        }
                    } else if (isKeyPressed(65544)) {
                        if (volumeIndex < 5) {
                            if (volumeIndex == 0) {
                                GameMedia.soundEnabled = true;
                            }
                            volumeIndex++;
                            GameMedia.volume = ConfigDetail.VOLUME_LEVELS[volumeIndex];
                            GameMedia.setSound(musicName, musicLoop);
                            panelSprite.setAction(0 + volumeIndex);
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        popScreenDefault();
                    }
                    break;

                case 41:
                    // Help text scrolls one line per press, or per held frame. With 20 lines and 8
                    // per page the top line goes from 0 to 12.
                    if (isKeyPressed(4097) || isKeyHeld(4097)) {
                        if (listCursor > 0)
                            listCursor--;
                    } else if (isKeyPressed(262146) || isKeyHeld(262146)) {
                        if (listCursor < textLines.length - helpLinesPerPage)
                            listCursor++;
                    } else if (isKeyPressed(32) || isKeyPressed(32784)
                            || isKeyPressed(64) || isKeyPressed(128)) {
                        // Masks 32, 32784, 64 and 128 all close help.
                        popScreenDefault();
                    }
                    break;
                case 70:
                    // Gallery pages hold six cards. With 13 solutions the last page is (13 - 1) /
                    // 6 = 2, and the arrows restart at every page change.
                    if (isKeyPressed(16388)) {
                        if (galleryPage > 0) {
                            prevArrow.setFrame(0);
                            nextArrow.setFrame(0);
                            galleryPage--;
                        }
                    } else if (isKeyPressed(65544)) {
                        if (galleryPage < (GameState.puzzleCount - 1) / cardX.length) {
                            prevArrow.setFrame(0);
                            nextArrow.setFrame(0);
                            galleryPage++;
                        }
                    } else if (isKeyPressed(32)) {
                        // Leaving 70 clears pieceShapes, then entering 71 rebuilds it and the
                        // board arrays through initPieces.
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
                    // Free puzzle. The cursor moves between board cells and tray slots by
                    // searching in the pressed direction, and pieces are held, turned, mirrored
                    // and dropped.
                    switch (puzzleStep) {
                        case 0:
                            // While this prompt is open, confirm only closes it.
                            if (dialogOpen) {
                                if (isKeyPressed(32784) || isKeyPressed(32)) {
                                    dialogOpen = false;
                                }
                                break;
                            }

                            // Upward move. Board cells that are higher and within 25 pixels
                            // horizontally compete with tray slots, which count only when nothing
                            // is held; the smallest vertical gap wins, and the first one found
                            // keeps a tie. From tray slot 0 at (32,205), columns 0 and 1 of row 4
                            // (y 127) both lie 78 above, so the cursor lands on cell (0,4).
                            if (isKeyPressed(4097)) {
                                int best = -1;
                                int bestZone = 0;
                                int bestColumn = 0;
                                int bestRow = 0;
                                int cursorX = 0, cursorY = 0;

                                // A board cell's pixel origin is 20 + 25 * column by 27 + 25 *
                                // row, and a tray slot uses its icon centre.
                                if (cursorZone == 0) {
                                    cursorX = 20 + 25 * cursorColumn;
                                    cursorY = 27 + 25 * cursorRow;
                                } else {
                                    cursorX = iconX[cursorColumn];
                                    cursorY = iconY[cursorColumn];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((27 + row * 25 < cursorY)
                                                && (20 + col * 25 > (cursorX - 25)) && 20 + col * 25 < cursorX
                                                + 25) {

                                            if (cursorY - 27 - row * 25 < best || best == -1) {
                                                best = cursorY - 27 - row * 25;
                                                bestZone = 0;
                                                bestColumn = col;
                                                bestRow = row;
                                            }
                                        }
                                    }
                                }

                                // A held piece cannot be carried onto the tray, so the tray is
                                // searched only with empty hands.
                                if (heldPiece == -1) {
                                    for (int slot = 0; slot < iconX.length; slot++) {
                                        if ((iconY[slot] < cursorY)
                                                && (iconX[slot] > (cursorX - 25))
                                                && iconX[slot] < cursorX + 25) {

                                            if (cursorY - iconY[slot] < best || best == -1) {
                                                best = cursorY - iconY[slot];
                                                bestZone = 1;
                                                bestColumn = slot;
                                            }
                                        }
                                    }
                                }

                                // A gap of 0 is impossible for a strictly higher target, so best >
                                // 0 means a target was found.
                                if (best > 0) {
                                    cursorZone = bestZone;
                                    cursorColumn = bestColumn;
                                    cursorRow = bestRow;
                                }
                            } else if (isKeyPressed(262146)) {
                                // Downward, left and right moves below use the same search, with
                                // the direction and band swapped.
                                int best = -1;
                                int bestZone = 0;
                                int bestColumn = 0;
                                int bestRow = 0;
                                int cursorX = 0, cursorY = 0;

                                if (cursorZone == 0) {
                                    cursorX = 20 + 25 * cursorColumn;
                                    cursorY = 27 + 25 * cursorRow;
                                } else {
                                    cursorX = iconX[cursorColumn];
                                    cursorY = iconY[cursorColumn];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((27 + row * 25 > cursorY)
                                                && (20 + col * 25 > (cursorX - 25)) && 20 + col * 25 < cursorX
                                                + 25) {

                                            if (27 + row * 25 - cursorY < best || best == -1) {
                                                best = 27 + row * 25 - cursorY;
                                                bestZone = 0;
                                                bestColumn = col;
                                                bestRow = row;
                                            }
                                        }
                                    }
                                }

                                if (heldPiece == -1) {
                                    for (int slot = 0; slot < iconX.length; slot++) {
                                        if ((iconY[slot] > cursorY)
                                                && (iconX[slot] > (cursorX - 25))
                                                && iconX[slot] < cursorX + 25) {

                                            if (iconY[slot] - cursorY < best || best == -1) {
                                                best = iconY[slot] - cursorY;
                                                bestZone = 1;
                                                bestColumn = slot;
                                            }
                                        }
                                    }
                                }

                                if (best > 0) {
                                    cursorZone = bestZone;
                                    cursorColumn = bestColumn;
                                    cursorRow = bestRow;
                                }
                            } else if (isKeyPressed(16388)) {
                                int best = -1;
                                int bestZone = 0;
                                int bestColumn = 0;
                                int bestRow = 0;
                                int cursorX = 0, cursorY = 0;

                                if (cursorZone == 0) {
                                    cursorX = 20 + 25 * cursorColumn;
                                    cursorY = 27 + 25 * cursorRow;
                                } else {
                                    cursorX = iconX[cursorColumn];
                                    cursorY = iconY[cursorColumn];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((20 + col * 25 < cursorX)
                                                && (27 + row * 25 > (cursorY - 25))
                                                && 27 + row * 25 < cursorY + 25) {

                                            if (cursorX - 20 - col * 25 < best || best == -1) {
                                                best = cursorX - 20 - col * 25;
                                                bestZone = 0;
                                                bestColumn = col;
                                                bestRow = row;
                                            }
                                        }
                                    }
                                }

                                if (heldPiece == -1) {
                                    for (int slot = 0; slot < iconX.length; slot++) {
                                        if ((iconX[slot] < cursorX)
                                                && (iconY[slot] > (cursorY - 25))
                                                && iconY[slot] < cursorY + 25) {

                                            if (cursorX - iconX[slot] < best || best == -1) {
                                                best = cursorX - iconX[slot];
                                                bestZone = 1;
                                                bestColumn = slot;
                                            }
                                        }
                                    }
                                }

                                if (best > 0) {
                                    cursorZone = bestZone;
                                    cursorColumn = bestColumn;
                                    cursorRow = bestRow;
                                }
                            } else if (isKeyPressed(65544)) {
                                int best = -1;
                                int bestZone = 0;
                                int bestColumn = 0;
                                int bestRow = 0;
                                int cursorX = 0, cursorY = 0;

                                if (cursorZone == 0) {
                                    cursorX = 20 + 25 * cursorColumn;
                                    cursorY = 27 + 25 * cursorRow;
                                } else {
                                    cursorX = iconX[cursorColumn];
                                    cursorY = iconY[cursorColumn];
                                }

                                for (int row = 0; row < 5; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if ((20 + col * 25 > cursorX)
                                                && (27 + row * 25 > (cursorY - 25))
                                                && 27 + row * 25 < cursorY + 25) {

                                            if (20 + col * 25 - cursorX < best || best == -1) {
                                                best = 20 + col * 25 - cursorX;
                                                bestZone = 0;
                                                bestColumn = col;
                                                bestRow = row;
                                            }
                                        }
                                    }
                                }

                                if (heldPiece == -1) {
                                    for (int slot = 0; slot < iconX.length; slot++) {
                                        if ((iconX[slot] > cursorX)
                                                && (iconY[slot] > (cursorY - 25))
                                                && iconY[slot] < cursorY + 25) {

                                            if (iconX[slot] - cursorX < best || best == -1) {
                                                best = iconX[slot] - cursorX;
                                                bestZone = 1;
                                                bestColumn = slot;
                                            }
                                        }
                                    }
                                }

                                if (best > 0) {
                                    cursorZone = bestZone;
                                    cursorColumn = bestColumn;
                                    cursorRow = bestRow;
                                }
                            } else if (heldPiece >= 0 && (isKeyPressed(256) || isKeyPressed(512))) {
                                // '*' or '#' returns the held piece to the tray without placing
                                // it.
                                pieceStates[heldPiece] = 0;
                                heldPiece = -1;
                            } else if (isKeyPressed(64) || isKeyPressed(128)) {
                                // Back returns to the gallery, and leaving 71 discards the
                                // unfinished board.
                                setScreen(70);
                            } else if (heldPiece >= 0) {
                                // Digit 1 steps the orientation down within its group of four: 0
                                // to 3 are rotations, and 4 to 7 are their mirrored forms. So 0
                                // goes to 3 and 4 goes to 7.
                                if (isKeyPressed(2048)) {
                                    pieceOrientations[heldPiece]--;
                                    if (pieceOrientations[heldPiece] == -1) {
                                        pieceOrientations[heldPiece] = 3;
                                    } else {
                                        if (pieceOrientations[heldPiece] == 3) {
                                            pieceOrientations[heldPiece] = 7;
                                        }
                                    }
                                } else if (isKeyPressed(8192)) {
                                    // Digit 3 steps up within the group: 3 goes to 0 and 7 goes to
                                    // 4.
                                    pieceOrientations[heldPiece]++;
                                    if (pieceOrientations[heldPiece] == 4) {
                                        pieceOrientations[heldPiece] = 0;
                                    } else {
                                        if (pieceOrientations[heldPiece] == 8) {
                                            pieceOrientations[heldPiece] = 4;
                                        }
                                    }
                                } else if (isKeyPressed(1024)) {
                                    // Digit 0 swaps to the mirrored form of the current
                                    // orientation, pairing 0 with 4, 1 with 7, 2 with 6 and 3 with
                                    // 5, as buildRotations builds them.
                                    switch (pieceOrientations[heldPiece]) {
                                        case 0:
                                            pieceOrientations[heldPiece] = 4;
                                            break;
                                        case 1:
                                            pieceOrientations[heldPiece] = 7;
                                            break;
                                        case 2:
                                            pieceOrientations[heldPiece] = 6;
                                            break;
                                        case 3:
                                            pieceOrientations[heldPiece] = 5;
                                            break;
                                        case 4:
                                            pieceOrientations[heldPiece] = 0;
                                            break;
                                        case 5:
                                            pieceOrientations[heldPiece] = 3;
                                            break;
                                        case 6:
                                            pieceOrientations[heldPiece] = 2;
                                            break;
                                        case 7:
                                            pieceOrientations[heldPiece] = 1;
                                            break;
                                    }
                                }

                                // The held piece is centred on the cursor. A 3-wide piece at
                                // cursor column 4 starts at column 3, and it is repositioned every
                                // frame so that turns take effect at once.
                                pieceColumns[heldPiece] = cursorColumn
                                        - pieceShapes[pieceOrientations[heldPiece]][heldPiece][0].length / 2;
                                pieceRows[heldPiece] = cursorRow
                                        - pieceShapes[pieceOrientations[heldPiece]][heldPiece].length / 2;

                                // Confirm tries to drop the piece. Every filled cell must lie on
                                // the 8-by-5 board and on an empty cell, or the piece goes back to
                                // the tray.
                                if (isKeyPressed(32784)) {
                                    blinkTimer = 0;
                                    boolean fits = true;

                                    for (int r = 0; r < pieceShapes[pieceOrientations
                                            [heldPiece]][heldPiece].length; r++) {
                                        for (int c = 0; c < pieceShapes[pieceOrientations[heldPiece]]
                                                [heldPiece][0].length; c++) {
                                            if (pieceShapes[pieceOrientations[heldPiece]][heldPiece][r]
                                                    [c] == 1) {
                                                if (pieceColumns[heldPiece] + c < 0
                                                        || pieceColumns[heldPiece] + c >= 8
                                                        || pieceRows[heldPiece] + r < 0
                                                        || pieceRows[heldPiece] + r >= 5 ||
                                                        puzzleCells[pieceRows[heldPiece]
                                                                + r][pieceColumns[heldPiece]
                                                                + c] != 0) {
                                                    fits = false;
                                                }
                                            }
                                        }
                                    }

                                    // Writes piece + 1 into its cells so that 0 keeps meaning
                                    // empty.
                                    if (fits) {
                                        for (int r = 0; r < pieceShapes[pieceOrientations[heldPiece]]
                                                [heldPiece].length; r++) {
                                            for (int c = 0;
                                                 c < pieceShapes[pieceOrientations[heldPiece]][heldPiece]
                                                         [0].length;
                                                 c++) {
                                                if (pieceShapes[pieceOrientations[heldPiece]][heldPiece]
                                                        [r][c] == 1) {
                                                    puzzleCells[pieceRows[heldPiece] + r][pieceColumns
                                                            [heldPiece] + c] = heldPiece + 1;
                                                }
                                            }
                                        }
                                        pieceStates[heldPiece] = 1;
                                        heldPiece = -1;
                                        // fits is reused as the check that every piece is on the
                                        // board; since the shapes total 40 cells, that also means
                                        // the board is full.
                                        fits = true;
                                        for (int k = 0; k < baseShapes.length; k++) {
                                            if (pieceStates[k] != 1) {
                                                fits = false;
                                            }
                                        }

                                        if (fits) {
                                            puzzleStep = 1;
                                            musicName = "win.mid";
                                            musicLoop = 1;
                                            GameMedia.setSound(musicName, musicLoop);
                                        }
                                    } else {
                                        // A drop that does not fit returns the piece to the tray
                                        // instead of leaving it held.
                                        pieceStates[heldPiece] = 0;
                                        heldPiece = -1;
                                    }
                                }
                            } else if (isKeyPressed(32784)) {
                                // Confirm with empty hands picks up a piece: the tray piece under
                                // the cursor, or the placed piece that owns the board cell under
                                // it.
                                blinkTimer = 0;
                                for (int idx = 0; idx < baseShapes.length; idx++) {
                                    if (heldPiece == -1) {
                                        if (pieceStates[idx] == 0) {
                                            // A piece taken from the tray appears centred on board
                                            // cell (4,2).
                                            if ((cursorZone == 1)) {
                                                if ((idx == cursorColumn)) {
                                                    pieceStates[idx] = 2;
                                                    heldPiece = idx;
                                                    cursorZone = 0;
                                                    cursorColumn = 4;
                                                    cursorRow = 2;
                                                    pieceColumns[heldPiece] = cursorColumn
                                                            - pieceShapes[pieceOrientations
                                                            [heldPiece]][heldPiece][0].length / 2;
                                                    pieceRows[heldPiece] = cursorRow
                                                            - pieceShapes[pieceOrientations[heldPiece]]
                                                            [heldPiece].length / 2;
                                                    break;
                                                }
                                            }
                                        } else {
                                            // A placed piece is picked up only through one of its
                                            // filled cells. The cursor jumps to the piece's centre
                                            // and its board cells are cleared, so it can be
                                            // dropped back where it was.
                                            if (pieceStates[idx] == 1) {
                                                for (int r = 0; r < pieceShapes[pieceOrientations[idx]]
                                                        [idx].length; r++) {
                                                    for (int c = 0;
                                                         c < pieceShapes[pieceOrientations[idx]][idx][0]
                                                                 .length;
                                                         c++) {
                                                        if ((cursorZone == 0)) {
                                                            if ((cursorColumn == pieceColumns[idx] + c)
                                                                    && (cursorRow == pieceRows[idx]
                                                                    + r)) {
                                                                if (pieceShapes[pieceOrientations[idx]][
                                                                        idx][r][c] == 1) {
                                                                    pieceStates[idx] = 2;
                                                                    heldPiece = idx;
                                                                    cursorColumn = pieceColumns
                                                                            [heldPiece]
                                                                            + pieceShapes
                                                                            [pieceOrientations
                                                                            [heldPiece]][
                                                                            heldPiece][0].length
                                                                            / 2;
                                                                    cursorRow = pieceRows
                                                                            [heldPiece]
                                                                            + pieceShapes
                                                                            [pieceOrientations
                                                                            [heldPiece]][
                                                                            heldPiece].length / 2;
                                                                    for (int y = 0; y
                                                                            < pieceShapes
                                                                            [pieceOrientations
                                                                            [heldPiece]][
                                                                            heldPiece].length; y++) {
                                                                        for (int x = 0; x
                                                                                < pieceShapes
                                                                                [pieceOrientations
                                                                                [heldPiece]][
                                                                                heldPiece][0]
                                                                                .length; x++) {
                                                                            if (pieceShapes[
                                                                                    pieceOrientations[
                                                                                            heldPiece]]
                                                                                    [heldPiece][y][x]
                                                                                    == 1) {
                                                                                puzzleCells[pieceRows[heldPiece] + y][pieceColumns
                                                                                        [heldPiece] + x] = 0;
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
                            // Counts frames since the last confirm on this screen.
                            blinkTimer++;
                            break;
                        case 1:
                            // Checks the full board against every saved solution under four
                            // symmetries: as is, rows reversed, columns reversed, and both. Any
                            // match counts as a duplicate.
                            if (isKeyPressed(32784)) {
                                boolean isNew = true;
                                for (int idx = 0; idx < GameState.puzzleCount; idx++) {
                                    boolean matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            // Saved boards are flat, with 8 cells per row, so cell
                                            // (r,c) is at (r << 3) + c.
                                            if (puzzleCells[r][c] != GameState.puzzles[idx][(r << 3) + c]) {
                                                matches = false;
                                            }
                                        }
                                    }
                                    if (matches) {
                                        isNew = false;
                                        matchedPuzzle = idx;
                                        break;
                                    }
                                    matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            // (4 - r << 3) parses as (4 - r) * 8, the row read
                                            // bottom-up: row 0 is compared with saved row 4,
                                            // starting at index 32.
                                            if (puzzleCells[r][c] != GameState.puzzles[idx][(4 - r << 3) + c]) {
                                                matches = false;
                                            }
                                        }
                                    }
                                    if (matches) {
                                        isNew = false;
                                        matchedPuzzle = idx;
                                        break;
                                    }
                                    matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (puzzleCells[r][c] != GameState.puzzles[idx][(r << 3) + (7 - c)]) {
                                                matches = false;
                                            }
                                        }
                                    }
                                    if (matches) {
                                        isNew = false;
                                        matchedPuzzle = idx;
                                        break;
                                    }
                                    matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (puzzleCells[r][c] != GameState.puzzles[idx][(4 - r << 3) + (7 - c)]) {
                                                matches = false;
                                            }
                                        }
                                    }
                                    if (matches) {
                                        isNew = false;
                                        matchedPuzzle = idx;
                                        break;
                                    }
                                }
                                // Special patterns are tested with the same four symmetries. A
                                // match only marks that pattern found and does not decide whether
                                // the board is new.
                                int pattern = -1;
                                for (int idx = 0; idx < GameText.SPECIAL_PATTERNS.length; idx++) {
                                    boolean matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (puzzleCells[r][c] != GameText.SPECIAL_PATTERNS[idx][(r << 3) + c]) {
                                                matches = false;
                                            }
                                        }
                                    }
                                    if (matches) {
                                        pattern = idx;
                                        break;
                                    }
                                    matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (puzzleCells[r][c] != GameText.SPECIAL_PATTERNS[idx][(4 - r << 3) + c]) {
                                                matches = false;
                                            }
                                        }
                                    }
                                    if (matches) {
                                        pattern = idx;
                                        break;
                                    }
                                    matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (puzzleCells[r][c] != GameText.SPECIAL_PATTERNS[idx][(r << 3) + (7 - c)]) {
                                                matches = false;
                                            }
                                        }
                                    }
                                    if (matches) {
                                        pattern = idx;
                                        break;
                                    }
                                    matches = true;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (puzzleCells[r][c] != GameText.SPECIAL_PATTERNS[idx][(4 - r << 3) + (7 - c)]) {
                                                matches = false;
                                            }
                                        }
                                    }

                                    if (matches) {
                                        pattern = idx;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    // A new solution clears the hint, appends the 40 cells, then
                                    // stores each piece's orientation, column and row at 40 +
                                    // piece * 3.
                                    GameState.puzzleCursor = 0;
                                    GameState.puzzleCount++;
                                    for (int r = 0; r < 5; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            GameState.puzzles[GameState.puzzleCount - 1][(r << 3) + c] =
                                                    puzzleCells[r][c];
                                        }
                                    }
                                    for (int idx = 0; idx < baseShapes.length; idx++) {
                                        GameState.puzzles[GameState.puzzleCount - 1][40 + idx * 3] = pieceOrientations[
                                                idx];
                                        GameState.puzzles[GameState.puzzleCount - 1][40 + idx * 3
                                                + 1] = pieceColumns[idx];
                                        GameState.puzzles[GameState.puzzleCount - 1][40 + idx * 3
                                                + 2] = pieceRows[idx];
                                    }
                                    GameState.savePuzzles();
                                    puzzleStep = 2;
                                } else {
                                    puzzleStep = 3;
                                }
                                // A special pattern is recorded whether or not the board was new.
                                if (pattern >= 0) {
                                    GameState.specialFound[pattern] = true;
                                    GameState.savePuzzles();
                                }
                            }
                            break;

                        case 2:
                            // After the new-solution message, the next confirm shows the reward
                            // for this solution.
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                puzzleStep = 4;
                            }
                            break;

                        case 3:
                            // A duplicate board earns nothing and returns to the main menu.
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                GameMedia.stopSound();
                                musicName = GameText.MUSIC_FILES[0];
                                musicLoop = 1;
                                GameMedia.setSound(musicName, musicLoop);
                                setScreen(10);
                            }
                            break;

                        case 4:
                            // The reward for the nth solution is solveRewards[n - 1], clamped to
                            // the last entry by applyReward.
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                applyReward(1, GameState.puzzleCount - 1);
                                GameState.savePuzzles();
                                setScreen(70);
                            }
                            break;
                    }
                    break;

                case 72:
                    switch (puzzleStep) {
                        case 0:
                            // Fragment placement. Confirm picks up the target piece at its current
                            // orientation, centred on cell (4,2).
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                heldPiece = targetPiece;
                                cursorColumn = 4;
                                cursorRow = 2;

                                pieceColumns[heldPiece] = cursorColumn
                                        - pieceShapes[pieceOrientations[heldPiece]][heldPiece][0].length
                                        / 2;
                                pieceRows[heldPiece] = cursorRow
                                        - pieceShapes[pieceOrientations[heldPiece]][heldPiece].length /
                                        2;
                                puzzleStep = 1;
                            }
                            break;

                        case 1:
                            // Unlike screen 71, the cursor here moves one cell per press and is
                            // clamped to columns 0 to 7 and rows 0 to 4.
                            if (isKeyPressed(4097)) {
                                cursorRow--;
                                if (cursorRow < 0) {
                                    cursorRow = 0;
                                }
                            } else if (isKeyPressed(262146)) {
                                cursorRow++;
                                if (cursorRow > 4) {
                                    cursorRow = 4;
                                }
                            } else if (isKeyPressed(16388)) {
                                cursorColumn--;
                                if (cursorColumn < 0) {
                                    cursorColumn = 0;
                                }
                            } else if (isKeyPressed(65544)) {
                                cursorColumn++;
                                if (cursorColumn > 7) {
                                    cursorColumn = 7;
                                }
                            } else if (isKeyPressed(2048)) {
                                pieceOrientations[heldPiece]--;
                                if (pieceOrientations[heldPiece] == -1) {
                                    pieceOrientations[heldPiece] = 3;
                                } else {
                                    if (pieceOrientations[heldPiece] == 3) {
                                        pieceOrientations[heldPiece] = 7;
                                    }
                                }
                            } else if (isKeyPressed(8192)) {
                                pieceOrientations[heldPiece]++;
                                if (pieceOrientations[heldPiece] == 4) {
                                    pieceOrientations[heldPiece] = 0;
                                } else {
                                    if (pieceOrientations[heldPiece] == 8) {
                                        pieceOrientations[heldPiece] = 4;
                                    }
                                }
                            } else if (isKeyPressed(1024)) {
                                switch (pieceOrientations[heldPiece]) {
                                    case 0:
                                        pieceOrientations[heldPiece] = 4;
                                        break;
                                    case 1:
                                        pieceOrientations[heldPiece] = 7;
                                        break;
                                    case 2:
                                        pieceOrientations[heldPiece] = 6;
                                        break;
                                    case 3:
                                        pieceOrientations[heldPiece] = 5;
                                        break;
                                    case 4:
                                        pieceOrientations[heldPiece] = 0;
                                        break;
                                    case 5:
                                        pieceOrientations[heldPiece] = 3;
                                        break;
                                    case 6:
                                        pieceOrientations[heldPiece] = 2;
                                        break;
                                    case 7:
                                        pieceOrientations[heldPiece] = 1;
                                        break;
                                }
                            }

                            pieceColumns[heldPiece] = cursorColumn
                                    - pieceShapes[pieceOrientations[heldPiece]][heldPiece][0].length / 2;
                            pieceRows[heldPiece] = cursorRow
                                    - pieceShapes[pieceOrientations[heldPiece]][heldPiece].length / 2;

                            if (isKeyPressed(32784)) {
                                boolean fits = true;
                                // A drop succeeds only at the exact target column and row, with
                                // the same number of rows, and with every target cell also filled
                                // in the held shape.
                                if (pieceColumns[heldPiece] != targetColumn || pieceRows[heldPiece] != targetRow
                                        || pieceShapes[pieceOrientations[heldPiece]][heldPiece].length != pieceShapes[targetOrientation][targetPiece].length) {
                                    fits = false;
                                } else {
                                    for (int r = 0; r < pieceShapes[targetOrientation][targetPiece].length; r++) {
                                        for (int c = 0; c < pieceShapes[targetOrientation][targetPiece][0].length; c++) {
                                            if (pieceShapes[targetOrientation][targetPiece][r][c] == 1) {
                                                if (pieceShapes[pieceOrientations[heldPiece]][heldPiece][r][c]
                                                        != 1) {
                                                    fits = false;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (fits) {
                                    puzzleStep = 2;
                                }
                            }
                            break;

                        case 2:
                            if (isKeyPressed(32784) || isKeyPressed(32)) {
                                // The tutorial's fragment (index 8) pops back to screen 32. Stage
                                // fragments show the stage tip when one exists, and otherwise go
                                // to the car menu.
                                if (fragmentIndex == 8) {
                                    popScreenDefault();
                                } else if (GameText.stageTips[GameState.currentStage - 1] != null) {
                                    puzzleStep = 3;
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
                    // Reward list. Left and right swap between the crown tab (0) and the solve tab
                    // (1) and reset scrolling.
                    if (isKeyPressed(16388) || isKeyPressed(65544)) {
                        rewardTab = 1 - rewardTab;
                        rewardScroll = 0;
                    } else if (isKeyPressed(4097) || isKeyHeld(4097)) {
                        // Scrolling shows five rows at a time: with 12 rewards the top row goes
                        // from 0 to 7.
                        if (rewardScroll > 0)
                            rewardScroll--;
                    } else if (isKeyPressed(262146) || isKeyHeld(262146)) {
                        switch (rewardTab) {
                            case 0:
                                if (rewardScroll + 5 < GameText.crownRewards.length)
                                    rewardScroll++;
                                break;

                            case 1:
                                if (rewardScroll + 5 < GameText.solveRewards.length)
                                    rewardScroll++;
                                break;
                        }
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        popScreenDefault();
                    }
                    break;

                case 81:
                    // Shop info box. Mask 32 buys one shield for 30000 coins, or opens the coin
                    // purchase when coins are short; mask 64 closes the box.
                    if (dialogOpen) {
                        if (isKeyPressed(32)) {
                            // After one purchase shieldBought blocks further ones until the box is
                            // reopened from the list.
                            if (shieldBought == false) {
                                if (GameState.coins >= 30000) {
                                    GameState.coins -= 30000;
                                    GameState.shieldCount++;
                                    GameState.save();
                                    infoLines = wrapText(ConfigDetail.FONT,
                                            new String[]{
                                                    GameText.PURCHASE_TEXT[0]
                                                            + "\u73b0\u6709\u65e0\u9650\u6c2e\u6c14\u9632\u62a4\u6570\u91cf:"
                                                            + GameState.shieldCount},
                                            176);
                                    // Centres the text block. With a 16-pixel font and 4 lines:
                                    // (320 - 32 - 68) / 2 = 110.
                                    infoTop = (320 - (ConfigDetail.fontHeight << 1)
                                            - infoLines.length * (ConfigDetail.fontHeight + 1)) / 2;
                                    shieldBought = true;
                                } else {
                                    pushScreen(55);
                                }
                            }
                        } else if (isKeyPressed(64)) {
                            dialogOpen = false;
                        }
                    } else {
                        if (isKeyPressed(4097)) {
                            shopCursor--;
                            if (shopCursor < 0) {
                                shopCursor = shopItemCount - 1;
                            }
                        } else if (isKeyPressed(262146)) {
                            shopCursor++;
                            if (shopCursor > shopItemCount - 1) {
                                shopCursor = 0;
                            }
                        } else if (isKeyPressed(32784) || isKeyPressed(32)) {
                            // Item 0 opens the coin purchase on top of the shop; item 1 opens the
                            // info box with the current counts.
                            switch (shopCursor) {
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
                                    infoTop = (320 - (ConfigDetail.fontHeight << 1)
                                            - infoLines.length * (ConfigDetail.fontHeight + 1)) / 2;
                                    shieldBought = false;
                                    dialogOpen = true;
                                    break;
                            }
                        } else if (isKeyPressed(64) || isKeyPressed(128)) {
                            popScreenDefault();
                        }
                    }
                    break;
                case 92:
                    // Loading runs one percent per frame, about 8 seconds at 80 ms. The bar sprite
                    // moves across 240 pixels (50 percent puts it at x 120), and the race builds
                    // in step.
                    if (loadProgress < 100) {
                        loadProgress++;
                        mainSprite.setPosition(loadProgress * 240 / 100, 228);
                        raceScene.setState(loadProgress);
                    }

                    if (loadProgress >= 100) {
                        setScreen(20);
                    }
                    break;

                case 106:
                    // Notice screen. Confirm makes sure a car is selected and defers the move to
                    // car choice by one frame.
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
                        if (GameState.selectedCar < 0) {
                            GameState.selectedCar = 0;
                        }
                        pendingAction = 1;
                    }
                    break;
                case 52:
                case 55:
                    if (isKeyPressed(32784) || isKeyPressed(32)) {
                        // Purchase screens pass their own id to Billing.pay. Success on 52 unlocks
                        // the full version, and on 55 adds 50000 coins.
                        if (Billing.pay(bonusCounts[bonusCount])) {
                            if (bonusCounts[bonusCount] == 52)
                                GameState.fullVersion = true;
                            else
                                GameState.coins += 50000;
                            GameState.save();
                        }
                        // The screen pops whether or not the payment went through; leaving 52 or
                        // 55 frees nothing.
                        popScreenDefault();
                    } else if (isKeyPressed(64) || isKeyPressed(128)) {
                        popScreenDefault();
                    }
                    break;
                case 200:
                    // Quit prompt: mask 32 enters screen 80, which exits, and mask 64 returns to
                    // the main menu.
                    if (isKeyPressed(32)) {
                        setScreen(80);
                    } else if (isKeyPressed(64)) {
                        setScreen(10);
                    }
                    break;
            }

            // Plays any sound the screens above queued this frame. It is skipped while paused.
            GameMedia.playPendingSound();
        }

        // Counts frames during pauses too, so animations driven by animTick keep moving under the
        // pause box.
        animTick++;
    }

    /**
     * Loads the resources of a screen when entering it and frees them when leaving it.
     */
    private void setScreen(int screen, boolean enter) {
        // Negative ids are ignored.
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
            // Loads the assets every later screen shares (digit strip, frame, coin and crown
            // images, and the archive with all actors) and sets the default volume index 3.
            case 1:
                if (enter) {
                    digitImage = GameMedia.loadImage("/shuzi", false);
                    frameImage = GameMedia.loadImage("/kuang", false);
                    coinImage = GameMedia.loadImage("/jinbi", false);
                    crownImage = GameMedia.loadImage("/huangguan", false);
                    (archive = Animation.load("/game.bin", false)).loadActors(null);
                    (mainSprite = new AnimSprite(archive, 76, true)).setAction(0);
                    mainSprite.setPosition(120, 160);
                    (leftButtonSprite = new AnimSprite(archive, 76, true)).setAction(1);
                    leftButtonSprite.setPosition(65, 230);
                    (rightButtonSprite = new AnimSprite(archive, 76, true)).setAction(2);
                    rightButtonSprite.setPosition(175, 230);
                    volumeIndex = 3;
                    GameMedia.volume = ConfigDetail.VOLUME_LEVELS[volumeIndex];
                    return;
                }
                // Leaving drops only this screen's sprites and actor 76; the shared images and the
                // archive stay.
                mainSprite.release();
                leftButtonSprite.release();
                rightButtonSprite.release();
                mainSprite = null;
                leftButtonSprite = null;
                rightButtonSprite = null;
                archive.releaseActor(76);
                return;
            case 2:
                if (enter) {
                    (mainSprite = new AnimSprite(archive, 90, true)).setAction(0);
                    mainSprite.setPosition(120, 160);
                    (textFrame = new AnimSprite(archive, 90, true)).setPosition(120, 160);
                    // Progress is loaded here, so later screens can read GameState.
                    GameState.load();
                    return;
                }
                mainSprite.release();
                textFrame.release();
                mainSprite = null;
                textFrame = null;
                return;
            case 10:
                if (enter) {
                    // Entering the main menu closes the challenge screen and frees the race object
                    // and the archive images kept from earlier screens.
                    ChallengeScreen.getInstance().close();
                    this.bannerImage = GameMedia.loadImage("/menu_txt", false);
                    // menuIndex 0 makes updateMainMenu start musicName on its first frame; the
                    // music is only chosen here.
                    this.menuIndex = 0;
                    if (raceScene != null) {
                        raceScene.release();
                        raceScene = null;
                    }
                    archive.releaseImages();
                    this.itemOrder = allIndexes;
                    itemCount = this.itemOrder.length;
                    cursorIndex = 0;
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameText.backgroundImages[5]).toString(), false))
                            .getWidth();
                    imageHeight = background.getHeight();
                    (backgroundSprite = new AnimSprite(archive, 89, true)).setAction(0);
                    backgroundSprite.setPosition(120, 160);
                    (mainSprite = new AnimSprite(archive, 63, true)).setAction(0);
                    mainSprite.setPosition(120, 160);
                    arrowSprite = null;
                    dialogOpen = false;
                    musicName = GameText.MUSIC_FILES[0];
                    musicLoop = 1;
                    return;
                }
                this.bannerImage = null;
                mainSprite.release();
                mainSprite = null;
                headerPanel = null;
                arrowSprite = null;
                backgroundSprite.release();
                backgroundSprite = null;
                return;
            case 11:
                if (enter) {
                    // Records the car on entry, so that screen 12 can tell whether the player
                    // switched.
                    lastCar = GameState.selectedCar;
                    (hintBar = new AnimSprite(archive, 60, true)).setAction(1);
                    hintBar.setPosition(234, 314);
                    mainSprite = new AnimSprite(archive, 86, true);
                    // With GROUP_SIZE 3, the actor's layers 1 and 2 are shown instead of layer 0.
                    if (GameText.GROUP_SIZE == 3) {
                        mainSprite.setLayerVisible(1, true);
                        mainSprite.setLayerVisible(2, true);
                        mainSprite.setLayerVisible(0, false);
                    }
                    if (GameState.carUnlocked[GameState.selectedCar]) {
                        // Unlocked cars start on their own action: car 4 gives action 4 with
                        // groups of three, while with three cars car 1 gives action 3. Locked cars
                        // show 9 + car / GROUP_SIZE.
                        mainSprite.setAction(0 + (GameText.GROUP_SIZE == 3 ? GameState.selectedCar : GameState.selectedCar * 3));
                    } else {
                        mainSprite.setAction(9 + GameState.selectedCar / GameText.GROUP_SIZE);
                    }
                    mainSprite.setPosition(120, 160);
                    iconSprite = new AnimSprite(archive, 83, true);
                    scrollArrow = new AnimSprite(archive, 62, true);
                    arrowSprite = null;
                    musicName = "dialog.mid";
                    musicLoop = -1;
                    GameMedia.setSound(musicName, musicLoop);
                    return;
                }
                mainSprite.release();
                iconSprite.release();
                scrollArrow.release();
                mainSprite = null;
                iconSprite = null;
                scrollArrow = null;
                arrowSprite = null;
                return;
            case 12:
                if (enter) {
                    (hintBar = new AnimSprite(archive, 60, true)).setAction(1);
                    hintBar.setPosition(234, 314);
                    itemCount = 3;
                    (mainSprite = new AnimSprite(archive, 80, true)).setAction(0);
                    mainSprite.setPosition(120, 160);
                    // Text of the reset prompt, wrapped to 130 pixels.
                    textLines = wrapText(ConfigDetail.FONT, GameText.promptText, 130);
                    dialogOpen = false;
                    return;
                }
                mainSprite.release();
                mainSprite = null;
                return;
            case 13:
                if (enter) {
                    stageChosen = false;
                    if (raceScene != null) {
                        raceScene.release();
                        raceScene = null;
                    }
                    archive.releaseImages();
                    (hintBar = new AnimSprite(archive, 60, true)).setAction(1);
                    hintBar.setPosition(234, 314);
                    (mainSprite = new AnimSprite(archive, 85, true)).setAction(0);
                    mainSprite.setPosition(120, 160);
                    (headerPanel = new AnimSprite(archive, 85, true)).setPosition(120, 160);
                    iconSprite = new AnimSprite(archive, 85, true);
                    selectionMarker = new AnimSprite(archive, 85, true);
                    badgeSprite = new AnimSprite(archive, 85, true);
                    // Derives the map row and column of the current stage, three stages per row.
                    GameState.stageRow = GameState.currentStage / 3;
                    GameState.stageCol = GameState.currentStage % 3;
                    musicName = "dialog.mid";
                    musicLoop = -1;
                    GameMedia.setSound(musicName, musicLoop);
                    return;
                }
                mainSprite.release();
                headerPanel.release();
                iconSprite.release();
                selectionMarker.release();
                mainSprite = null;
                headerPanel = null;
                iconSprite = null;
                selectionMarker = null;
                return;
            case 18:
                if (enter) {
                    // Stages flagged in stageFlags use the scrolling scene with the stage sprite
                    // and the overlay; the others use the still backdrop.
                    hasScene = GameText.stageFlags[GameState.currentStage];
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameText.backgroundImages[GameText.stageBackground[GameState.currentStage]]).toString(), false))
                            .getWidth();
                    imageHeight = background.getHeight();
                    (rightSpeaker = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    (leftSpeaker = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    if (hasScene) {
                        (mainSprite = new AnimSprite(archive, 87, true)).setAction(0);
                        mainSprite.setPosition(120, 160);
                        (sceneOverlay = new AnimSprite(archive, 87, true)).setAction(1);
                        sceneOverlay.setPosition(120, 160);
                    }
                    // The story chapter is the stage index itself.
                    chapterIndex = GameState.currentStage;
                    lineIndex = 0;
                    pageIndex = 0;
                    lines = wrapText(ConfigDetail.FONT, new String[]{GameText.STORY_TEXT[chapterIndex][lineIndex * 3 + 2]}, 200);
                    typedChars = 0;
                    pageShown = false;
                    (textFrame = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    musicName = "dialog.mid";
                    musicLoop = -1;
                    GameMedia.setSound(musicName, musicLoop);
                    return;
                }
                if (hasScene) {
                    sceneOverlay.release();
                    sceneOverlay = null;
                }
                rightSpeaker.release();
                leftSpeaker.release();
                textFrame.release();
                rightSpeaker = null;
                leftSpeaker = null;
                textFrame = null;
                return;
            case 20:
                if (enter) {
                    (leftButtonSprite = new AnimSprite(archive, 60, true)).setAction(1);
                    leftButtonSprite.setPosition(6, 314);
                    (rightButtonSprite = new AnimSprite(archive, 60, true)).setAction(0);
                    rightButtonSprite.setPosition(234, 314);
                    textLines = wrapText(ConfigDetail.FONT,
                            new String[]{new StringBuffer()
                            .append("\u662f\u5426\u5728\u672c\u5173\u4f7f\u7528\u65e0\u9650\u6c2e\u6c14\u9632\u62a4\uff1f\u73b0\u6709\u65e0\u9650\u6c2e\u6c14\u9632\u62a4\u6570\u91cf:")
                            .append(GameState.shieldCount).toString()}, 130);
                    // The top slot still holds the previous screen during entry. Only a start from
                    // loading (92) begins the stage music and resets raceFrame; a return from the
                    // race menu continues as it was.
                    if (bonusCounts[bonusCount] == 92) {
                        musicName = GameText.MUSIC_FILES[GameText.stageMusic[GameState.currentStage]];
                        musicLoop = -1;
                        GameMedia.setSound(musicName, musicLoop);
                        raceFrame = 0;
                        return;
                    }
                }
                return;
            case 21:
                if (enter) {
                    itemCount = 5;
                    menuCursor = 0;
                    (mainSprite = new AnimSprite(archive, 63, true)).setAction(0);
                    mainSprite.setPosition(120, 160);
                    (headerPanel = new AnimSprite(archive, 74, true)).setPosition(120, 160);
                    arrowSprite = null;
                    // Shows the actor that matches the remembered cursor, using the same ids as
                    // the race-menu update.
                    switch (cursorIndex) {
                        case 0:
                            headerPanel.setActor(74, true, true, true);
                            break;
                        case 1:
                            headerPanel.setActor(67, true, true, true);
                            break;
                        case 2:
                            headerPanel.setActor(71, true, true, true);
                            break;
                        case 3:
                            headerPanel.setActor(72, true, true, true);
                            break;
                        case 4:
                            headerPanel.setActor(75, true, true, true);
                            break;
                        default:
                            break;
                    }
                    headerPanel.setAction(0);
                    return;
                }
                mainSprite.release();
                headerPanel.release();
                mainSprite = null;
                headerPanel = null;
                arrowSprite = null;
                return;
            case 30:
                applyRaceResult(enter);
                return;
            case 31:
                if (enter) {
                    itemCount = 3;
                    (panelSprite = new AnimSprite(archive, 83, true)).setPosition(120, 160);
                    panelSprite.setAction(0);
                    (headerPanel = new AnimSprite(archive, 83, true)).setPosition(120, 160);
                    iconSprite = new AnimSprite(archive, 83, true);
                    selectionMarker = new AnimSprite(archive, 83, true);
                    if (GameState.upgradeLevels[GameState.selectedCar][upgradeRow] % 2 == 1) {
                        selectionMarker.setAction(6);
                    } else {
                        selectionMarker.setAction(7);
                    }
                    (rightButtonSprite = new AnimSprite(archive, 83, true)).setAction(10);
                    rightButtonSprite.setPosition(175, 194);
                    for (int index = 0; index < 3; index++) {
                        upgradeTexts[index] = wrapText(ConfigDetail.FONT, new String[]{GameText.upgradeDescriptions[index]}, 220);
                    }
                    // Remembers the entry levels, which the refund key uses as the floor.
                    for (int index = 0; index < 3; index++) {
                        levelsAtEntry[index] = GameState.upgradeLevels[GameState.selectedCar][index];
                    }
                    return;
                }
                panelSprite.release();
                headerPanel.release();
                iconSprite.release();
                selectionMarker.release();
                panelSprite = null;
                headerPanel = null;
                iconSprite = null;
                selectionMarker = null;
                rightButtonSprite = null;
                return;
            case 32:
                if (enter) {
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameText.backgroundImages[4]).toString(), false)).getWidth();
                    imageHeight = background.getHeight();
                    chapterIndex = 12;
                    lineIndex = 0;
                    pageIndex = 0;
                    lines = wrapText(ConfigDetail.FONT, new String[]{GameText.STORY_TEXT[chapterIndex][lineIndex * 3 + 2]}, 200);
                    typedChars = 0;
                    pageShown = false;
                    (rightSpeaker = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    (leftSpeaker = new AnimSprite(archive, 87, true)).setPosition(120, 160);
                    (textFrame = new AnimSprite(archive, 87, true)).setAction(15);
                    textFrame.setPosition(120, 160);
                    // Frees images of actors that the tutorial does not use.
                    archive.releaseImagesOf(new short[]{81, 89, 83, 87, 88}, 0, true);
                    musicName = GameText.MUSIC_FILES[0];
                    musicLoop = 1;
                    GameMedia.setSound(musicName, musicLoop);
                    return;
                }
                rightSpeaker.release();
                leftSpeaker.release();
                textFrame.release();
                rightSpeaker = null;
                leftSpeaker = null;
                textFrame = null;
                return;
            case 40:
                if (enter) {
                    // With sound off the slider starts at 0, whatever index was stored before.
                    if (!GameMedia.soundEnabled) {
                        volumeIndex = 0;
                    }
                    (panelSprite = new AnimSprite(archive, 78, true)).setPosition(120, 160);
                    panelSprite.setAction(0 + volumeIndex);
                    (leftButtonSprite = new AnimSprite(archive, 78, true)).setAction(6);
                    leftButtonSprite.setPosition(65, 210);
                    (rightButtonSprite = new AnimSprite(archive, 78, true)).setAction(7);
                    rightButtonSprite.setPosition(175, 210);
                    return;
                }
                archive.releaseImagesOf(new short[]{49}, 0, true);
                panelSprite = null;
                leftButtonSprite = null;
                rightButtonSprite = null;
                return;
            case 41:
                if (enter) {
                    // help text, a blank line, then the about text
                    String[] lines = new String[GameText.helpText.length + GameText.aboutText.length + 1];
                    System.arraycopy(GameText.helpText, 0, lines, 0, GameText.helpText.length);
                    // wrapText turns an empty string into one empty line, so this entry becomes a
                    // blank row between help and about.
                    System.arraycopy(new String[]{""}, 0, lines, GameText.helpText.length, 1);
                    System.arraycopy(GameText.aboutText, 0, lines, GameText.helpText.length + 1, GameText.aboutText.length);
                    textLines = wrapText(ConfigDetail.FONT, lines, 180);
                    // With a 16-pixel font, 145 / 17 = 8 lines fit in the help panel.
                    helpLinesPerPage = 145 / (ConfigDetail.fontHeight + 1);
                    listCursor = 0;
                    (hintBar = new AnimSprite(archive, 60, true)).setAction(1);
                    hintBar.setPosition(234, 314);
                    (panelSprite = new AnimSprite(archive, 79, true)).setAction(0);
                    panelSprite.setPosition(120, 160);
                    return;
                }
                textLines = null;
                panelSprite = null;
                return;
            case 70:
                if (enter) {
                    // pieceShapes is null after any puzzle screen has been left, so initPieces
                    // rebuilds the shapes and allocates fresh board and image arrays.
                    if (pieceShapes == null) {
                        initPieces();
                    }
                    for (int index = 0; index < baseShapes.length; index++) {
                        smallPieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/xp").append(index).toString(), false);
                    }
                    puzzleDigitImage = GameMedia.loadImage("/ps", false);
                    (backgroundSprite = new AnimSprite(archive, 88, true)).setAction(2);
                    backgroundSprite.setPosition(120, 160);
                    (prevArrow = new AnimSprite(archive, 88, true)).setAction(6);
                    prevArrow.setPosition(arrowX[0], 131);
                    (nextArrow = new AnimSprite(archive, 88, true)).setAction(7);
                    nextArrow.setPosition(arrowX[1], 131);
                    (leftButtonSprite = new AnimSprite(archive, 88, true)).setAction(4);
                    leftButtonSprite.setPosition(45, 288);
                    (rightButtonSprite = new AnimSprite(archive, 88, true)).setAction(5);
                    rightButtonSprite.setPosition(195, 288);
                    galleryPage = 0;
                    return;
                }
                // The exit branches of 70, 71 and 72 end with break rather than return, so they
                // fall through to clearing pieceShapes.
                for (int index = 0; index < baseShapes.length; index++) {
                    smallPieceImages[index] = null;
                }
                puzzleDigitImage = null;
                backgroundSprite.release();
                prevArrow.release();
                nextArrow.release();
                leftButtonSprite.release();
                rightButtonSprite.release();
                backgroundSprite = null;
                prevArrow = null;
                nextArrow = null;
                leftButtonSprite = null;
                rightButtonSprite = null;
                break;
            case 71:
                if (enter) {
                    if (pieceShapes == null) {
                        initPieces();
                    }
                    for (int index = 0; index < baseShapes.length; index++) {
                        pieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/p").append(index).toString(), false);
                        smallPieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/xp").append(index).toString(), false);
                    }
                    (backgroundSprite = new AnimSprite(archive, 88, true)).setAction(0);
                    backgroundSprite.setPosition(120, 160);
                    (selectionMarker = new AnimSprite(archive, 88, true)).setAction(1);
                    (cursor = new AnimSprite(archive, 88, true)).setAction(3);
                    (hintSprite = new AnimSprite(archive, 88, true)).setAction(8);
                    hintSprite.setPosition(iconX[9], iconY[9]);
                    (rightButtonSprite = new AnimSprite(archive, 88, true)).setAction(5);
                    rightButtonSprite.setPosition(195, 288);
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 8; col++) {
                            puzzleCells[row][col] = 0;
                        }
                    }
                    for (int index = 0; index < baseShapes.length; index++) {
                        pieceStates[index] = 0;
                        pieceOrientations[index] = 0;
                        pieceColumns[index] = -1;
                        pieceRows[index] = -1;
                    }
                    heldPiece = -1;
                    cursorColumn = 0;
                    cursorRow = 0;
                    // The cursor starts on tray slot 0 with empty hands, and the board starts
                    // empty.
                    cursorZone = 1;
                    puzzleStep = 0;
                    matchedPuzzle = -1;
                    blinkTimer = 0;
                    return;
                }
                for (int index = 0; index < baseShapes.length; index++) {
                    pieceImages[index] = null;
                    smallPieceImages[index] = null;
                }
                backgroundSprite.release();
                selectionMarker.release();
                cursor.release();
                hintSprite.release();
                rightButtonSprite.release();
                backgroundSprite = null;
                selectionMarker = null;
                cursor = null;
                hintSprite = null;
                rightButtonSprite = null;
                break;
            case 72:
                if (enter) {
                    if (pieceShapes == null) {
                        initPieces();
                    }
                    for (int index = 0; index < baseShapes.length; index++) {
                        pieceImages[index] = GameMedia.loadImage(new StringBuffer().append("/p").append(index).toString(), false);
                    }
                    (backgroundSprite = new AnimSprite(archive, 88, true)).setAction(0);
                    backgroundSprite.setPosition(120, 160);
                    (selectionMarker = new AnimSprite(archive, 88, true)).setAction(1);
                    (cursor = new AnimSprite(archive, 88, true)).setAction(3);
                    // The tip text is prepared only for stage fragments that have a tip.
                    if (fragmentIndex != 8 && GameText.stageTips[GameState.currentStage - 1] != null) {
                        textLines = wrapText(ConfigDetail.FONT, new String[]{GameText.stageTips[GameState.currentStage - 1]}, 130);
                    }
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 8; col++) {
                            puzzleCells[row][col] = 0;
                        }
                    }
                    for (int index = 0; index < baseShapes.length; index++) {
                        pieceStates[index] = 0;
                        pieceOrientations[index] = 0;
                        pieceColumns[index] = -1;
                        pieceRows[index] = -1;
                    }
                    heldPiece = -1;
                    cursorColumn = 0;
                    cursorRow = 0;
                    puzzleStep = 0;
                    // Each fragment's target comes from piecePlacements as an (orientation,
                    // column, row) triple per piece.
                    targetPiece = GameText.fragmentOrder[fragmentIndex];
                    targetOrientation = GameText.piecePlacements[targetPiece * 3];
                    targetColumn = GameText.piecePlacements[targetPiece * 3 + 1];
                    targetRow = GameText.piecePlacements[targetPiece * 3 + 2];
                    return;
                }
                for (int index = 0; index < baseShapes.length; index++) {
                    pieceImages[index] = null;
                }
                break;
            case 75:
                if (enter) {
                    rewardTab = 0;
                    rewardScroll = 0;
                    crownCount = 0;
                    // The crown count is the number of perfect stages; row i of the crown tab
                    // counts as earned when i < crownCount.
                    for (int index = 0; index < 12; index++) {
                        if (GameState.stagePerfect[index]) {
                            crownCount++;
                        }
                    }
                    (panelSprite = new AnimSprite(archive, 77, true)).setAction(0 + rewardTab);
                    panelSprite.setPosition(120, 160);
                    statusIcon = new AnimSprite(archive, 77, true);
                    scrollArrow = new AnimSprite(archive, 62, true);
                    (rightButtonSprite = new AnimSprite(archive, 77, true)).setAction(4);
                    rightButtonSprite.setPosition(175, 235);
                    return;
                }
                panelSprite = null;
                statusIcon = null;
                scrollArrow = null;
                rightButtonSprite = null;
                return;
            case 81:
                if (enter) {
                    shopCursor = 0;
                    shopItemCount = 2;
                    (panelSprite = new AnimSprite(archive, 82, true)).setAction(0);
                    panelSprite.setPosition(120, 160);
                    (rightButtonSprite = new AnimSprite(archive, 82, true)).setAction(2);
                    rightButtonSprite.setPosition(175, 194);
                    return;
                }
                panelSprite = null;
                return;
            // Loading stops the music, frees archive images, shows the stage backdrop and creates
            // a fresh race.
            case 92:
                if (enter) {
                    GameMedia.stopSound();
                    archive.releaseImages();
                    bgStep = (background = GameMedia.loadImage(new StringBuffer().append("/").append(GameText.backgroundImages[GameText.stageBackground[GameState.currentStage]]).toString(), false))
                            .getWidth();
                    imageHeight = background.getHeight();
                    (mainSprite = new AnimSprite(archive, 61, true)).setAction(0);
                    mainSprite.setPosition(0, 228);
                    loadProgress = 0;
                    raceScene = new Player2();
                    return;
                }
                mainSprite.release();
                mainSprite = null;
                return;
            case 80:
                if (enter) {
                    exitGame();
                }
                return;
            case 200:
                if (enter) {
                    GameMedia.stopSound();
                    return;
                }
                return;
            default:
                return;
        }
        // leaving one of the piece screens drops the piece layouts
        pieceShapes = null;
    }

	/**
	 * Clears to black with a full-screen clip, draws the current screen, then the pause box and,
	 * except on the splash, the notice box while pendingAction is set. Anchor 17 used throughout
	 * is Graphics.TOP | HCENTER, and colour 3481349 is 0x351F05, the text colour drawRewardPanel
	 * sets in hex.
	 */
	protected final void paint(Graphics graphics) {
		graphics.setFont(ConfigDetail.FONT);
		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
		switch (bonusCounts[bonusCount]) {
			case 0: {
				SplashScreen.getInstance().render(graphics);
				break;
			}
			case 1: {
				mainSprite.paint(graphics);
				leftButtonSprite.paint(graphics);
				rightButtonSprite.paint(graphics);
				break;
			}
			case 2: {
				mainSprite.paint(graphics);
				switch (mainSprite.getAction()) {
					case 0: {
						graphics.setColor(16777215);
						// Drawn half a font height above 284, so the line is centred on that y.
						graphics.drawString("沉睡中的莫西镇，突然……", 120, 284 - ConfigDetail.fontHeight / 2, 17);
						break;
					}
					case 1: {
						// The speaker kind of the current pair picks the text-frame action (kind +
						// 2) and the text origin.
						int kind = Integer.parseInt(GameText.INTRO_TEXT[lineIndex << 1]);
						textFrame.setAction(kind + 2);
						textFrame.paint(graphics);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						for (int line = pageIndex * introLinesPerPage; line < Math.min((pageIndex + 1) * introLinesPerPage, lines.length); line++) {
							graphics.drawString(lines[line], textXs[kind], textYs[kind] + line % introLinesPerPage * (ConfigDetail.fontHeight + 2), 0);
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
				if (GameText.GROUP_SIZE == 3) {
					// With groups of three, the palette follows the car's position inside its
					// group.
					mainSprite.setPalette(GameState.selectedCar % GameText.GROUP_SIZE, false);
				}
				mainSprite.paint(graphics);
				if (GameText.GROUP_SIZE == 3) {
					// Arrows appear only where a move within the group is possible.
					if (GameState.selectedCar % GameText.GROUP_SIZE > 0) {
						scrollArrow.setAction(0);
						scrollArrow.setPosition(carArrowXs[1], carArrowYs[0]);
						scrollArrow.paint(graphics);
					}
					if (GameState.selectedCar % GameText.GROUP_SIZE < GameText.GROUP_SIZE - 1) {
						scrollArrow.setAction(1);
						scrollArrow.setPosition(carArrowXs[1], carArrowYs[2]);
						scrollArrow.paint(graphics);
					}
				}
				if (GameState.carUnlocked[GameState.selectedCar]) {
					// Per stat row: empty slots up to half the car's maximum, full slots for half
					// the level, and a half slot when the level is odd. Maximum 10 at level 5
					// gives five slots, two full and a half in slot 2.
					for (int col = 0; col < 3; col++) {
						for (int row = 0; row < GameText.maxLevels[GameState.selectedCar][col] / 2; row++) {
							iconSprite.setAction(1);
							iconSprite.setPosition(carBarXs[row], carBarYs[col]);
							iconSprite.paint(graphics);
						}
						for (int row = 0; row < GameState.upgradeLevels[GameState.selectedCar][col] / 2; row++) {
							iconSprite.setAction(3);
							iconSprite.setPosition(carBarXs[row], carBarYs[col]);
							iconSprite.paint(graphics);
						}
						if (GameState.upgradeLevels[GameState.selectedCar][col] % 2 == 1) {
							iconSprite.setAction(2);
							iconSprite.setPosition(carBarXs[GameState.upgradeLevels[GameState.selectedCar][col] / 2], carBarYs[col]);
							iconSprite.paint(graphics);
						}
					}
				} else {
					// A locked car shows glyph 12 in five slots of each row in place of its bars.
					for (int col = 0; col < 3; col++) {
						for (int row = 0; row < 5; row++) {
							GameMedia.drawDigits(graphics, carBarXs[row], carBarYs[col] - 5, digitImage, 6, new int[] { 12 }, 0, 0);
						}
					}
				}
				// The feedback arrow is ticked here and dropped when its animation ends.
				if (arrowSprite != null) {
					arrowSprite.paint(graphics);
					if (arrowSprite.tick(false)) {
						arrowSprite = null;
					}
				}
				hintBar.paint(graphics);
				break;
			}
			case 12: {
				drawBackground(graphics);
				// The car menu shows the highlighted item through the sprite's action.
				mainSprite.setAction(0 + menuCursor);
				mainSprite.paint(graphics);
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					for (int row = 0; row < textLines.length; row++) {
						graphics.drawString(textLines[row], 55, 95 + row * (ConfigDetail.fontHeight + 2), 0);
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
				mainSprite.paint(graphics);
				// The header art follows the map row of the current stage.
				headerPanel.setAction(15 + GameState.stageRow);
				headerPanel.paint(graphics);
				// Badges for stages 0, 3, 6 and 9 appear once those stages are cleared, as actions
				// 19 to 22.
				for (int slot = 0; slot < 4; slot++) {
					if (GameState.stageCleared[slot * 3]) {
						badgeSprite.setAction(slot + 19);
						badgeSprite.setPosition(120, 160);
						badgeSprite.paint(graphics);
					}
				}
				for (int node = 0; node < 12; node++) {
					// Shows every stage except the current one, hiding secret stages (flag 1)
					// until bonusActive. Any flag other than 0 or 1 is never shown.
					if (node != GameState.currentStage && (GameText.secretFlags[node] == 0 || GameText.secretFlags[node] == 1 && GameState.bonusActive)) {
						if (GameState.stageOpen[node]) {
							if (GameState.stageCleared[node]) {
								if (GameState.stagePerfect[node]) {
									// Icon actions: perfect 13, cleared 3, open 2, locked 1, each
									// plus 6 when sideFlags is not 1.
									iconSprite.setAction(13);
								} else {
									iconSprite.setAction(3 + (GameText.sideFlags[node] == 1 ? 0 : 6));
								}
							} else {
								iconSprite.setAction(2 + (GameText.sideFlags[node] == 1 ? 0 : 6));
							}
						} else {
							iconSprite.setAction(1 + (GameText.sideFlags[node] == 1 ? 0 : 6));
						}
						iconSprite.setPosition(GameText.NODE_X[node], GameText.NODE_Y[node]);
						iconSprite.paint(graphics);
					}
				}
				if (stageChosen) {
					selectionMarker.setPosition(GameText.NODE_X[GameState.currentStage], GameText.NODE_Y[GameState.currentStage]);
					selectionMarker.paint(graphics);
				} else {
					if (GameState.stageOpen[GameState.currentStage] && GameState.stageCleared[GameState.currentStage]) {
						if (GameState.stagePerfect[GameState.currentStage]) {
							selectionMarker.setAction(14);
						} else {
							selectionMarker.setAction(6 + (GameText.sideFlags[GameState.currentStage] == 1 ? 0 : 6));
						}
					} else {
						selectionMarker.setAction(4 + (GameText.sideFlags[GameState.currentStage] == 1 ? 0 : 6));
					}
					selectionMarker.setPosition(GameText.NODE_X[GameState.currentStage], GameText.NODE_Y[GameState.currentStage]);
					selectionMarker.paint(graphics);
					// The marker loops only while it shows an uncleared stage (action 4 or 10);
					// the other marker actions play once.
					selectionMarker.tick(selectionMarker.getAction() == 4 + (GameText.sideFlags[GameState.currentStage] == 1 ? 0 : 6));
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(4005909);
				graphics.drawString("当前纪录", 70, infoTextYs[0] - ConfigDetail.fontHeight / 2, 17);
				// Best times are stored in frames, so 750 frames turn into 60000 ms before
				// splitTime.
				drawNumberRow(graphics, 155, infoTextYs[0] - 5, GameMedia.splitTime(GameCanvas.frameIntervalMs * GameState.bestTimes[GameState.currentStage], 2), 2, 0, 1);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(4005909);
				if (GameText.finishRank[GameState.currentStage] == 1) {
					graphics.drawString(new StringBuffer().append(GameText.levelLabels[1]).append(GameText.finishRank[GameState.currentStage]).append(GameText.levelLabels[2])
							.append(GameText.levelLabels[3]).toString(), 120, infoTextYs[1] - ConfigDetail.fontHeight / 2, 17);
				} else {
					graphics.drawString(new StringBuffer().append(GameText.levelLabels[0]).append(GameText.finishRank[GameState.currentStage]).append(GameText.levelLabels[2])
							.append(GameText.levelLabels[3]).toString(), 120, infoTextYs[1] - ConfigDetail.fontHeight / 2, 17);
				}
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					graphics.drawString(GameText.dialogLabels[0], 120, 133 - ConfigDetail.fontHeight / 2, 17);
					// Names the car a restricted stage needs: with three cars, entries 1 or 2, and
					// with nine cars, entries 3 or 6, the first of that group.
					graphics.drawString(GameState.currentStage == 9 ? GameText.carNames[GameText.carNames.length / 3].substring(0, 3) : GameText.carNames[GameText.carNames.length / 3 << 1].substring(0, 3), 120, 160
							- ConfigDetail.fontHeight / 2, 17);
					graphics.drawString(GameText.dialogLabels[1], 120, 186 - ConfigDetail.fontHeight / 2, 17);
					drawCursor(graphics, 185, 225);
				}
				hintBar.paint(graphics);
				break;
			}
			case 18: {
				// The kind picks the speaker layout and the expression picks its animation.
				int kind = Integer.parseInt(GameText.STORY_TEXT[chapterIndex][lineIndex * 3]);
				int expression = Integer.parseInt(GameText.STORY_TEXT[chapterIndex][lineIndex * 3 + 1]);
				if (hasScene) {
					if (background != null) {
						// The backdrop scrolls four pixels per frame. bgStep 100 at animTick 30
						// gives 120 % 100 - 100 = -80, and copies are drawn at -80, 20, 120 and
						// 220.
						for (int x = (animTick << 2) % GameCanvas.bgStep - GameCanvas.bgStep; x < 240; x += GameCanvas.bgStep) {
							graphics.drawImage(background, x, 160 - imageHeight / 2, 0);
						}
					}
					mainSprite.setPosition(120, 160 + bounceTable[animTick % 8]);
					mainSprite.paint(graphics);
					switch (kind) {
						// Kind 0 animates the left speaker (expression + 2) with the right one
						// idle on 9, and kind 1 does the reverse; the two use different text
						// frames.
						case 0: {
							leftSpeaker.setAction(expression + 2);
							rightSpeaker.setAction(9);
							textFrame.setAction(15);
							break;
						}
						case 1: {
							leftSpeaker.setAction(2);
							rightSpeaker.setAction(expression + 9);
							textFrame.setAction(14);
							break;
						}
					}
					rightSpeaker.setPosition(120, 160 + bounceTable[animTick % 8]);
					rightSpeaker.paint(graphics);
					// Passes true while the page is still typing.
					rightSpeaker.tick(!pageShown);
					leftSpeaker.setPosition(120, 160 + bounceTable[animTick % 8]);
					leftSpeaker.paint(graphics);
					leftSpeaker.tick(!pageShown);
					sceneOverlay.paint(graphics);
					sceneOverlay.tick(true);
				} else {
					drawBackground(graphics);
					switch (kind) {
						case 0: {
							leftSpeaker.setAction(expression + 20);
							textFrame.setAction(15);
							leftSpeaker.paint(graphics);
							leftSpeaker.tick(!pageShown);
							break;
						}
						case 1: {
							rightSpeaker.setAction(expression + 9);
							textFrame.setAction(14);
							rightSpeaker.paint(graphics);
							rightSpeaker.tick(!pageShown);
							break;
						}
						case 2:
						case 3:
						case 4:
						case 5: {
							// Kinds 2 to 5 use right-speaker actions 16 to 19.
							rightSpeaker.setAction(kind + 16 - 2);
							textFrame.setAction(14);
							rightSpeaker.paint(graphics);
							rightSpeaker.tick(!pageShown);
							break;
						}
					}
				}
				textFrame.paint(graphics);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(3481349);
				// Typewriter text: show the page only up to typedChars characters.
				int charsBefore = 0;
				for (int line = pageIndex * linesPerPage; line < Math.min((pageIndex + 1) * linesPerPage, lines.length); line++) {
					// Typewriter with 4- and 3-character lines and typedChars 6: the first line is
					// drawn whole, the second cut to 6 - 4 = 2 characters. pageShown is set only
					// when the page's last line is complete.
					if (typedChars > charsBefore) {
						if (typedChars < charsBefore + lines[line].length()) {
							graphics.drawString(lines[line].substring(0, typedChars - charsBefore), 20, storyTextY + line % linesPerPage * (ConfigDetail.fontHeight + 2), 0);
						} else {
							graphics.drawString(lines[line], 20, storyTextY + line % linesPerPage * (ConfigDetail.fontHeight + 2), 0);
							if (line == Math.min((pageIndex + 1) * linesPerPage, lines.length) - 1) {
								pageShown = true;
							}
						}
					}
					charsBefore += lines[line].length();
				}
				if (pageShown && !dialogOpen) {
					drawCursor(graphics, 220, 298);
				}
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					graphics.drawString(GameText.rewardLabels[0], 120, 106 - ConfigDetail.fontHeight / 2, 17);
					// Centres the coin and digits: five digits of 6 pixels put the coin at 96 - 15
					// = 81.
					graphics.drawImage(coinImage, 96 - Integer.toString(50000).length() * 6 / 2, 127, 0);
					GameMedia.drawNumber(graphics, 120, 128, digitImage, 6, 50000, 1, 1, 17);
					graphics.setClip(0, 0, 240, 320);
					graphics.drawString(GameText.rewardLabels[1], 120, 160 - ConfigDetail.fontHeight / 2, 17);
					graphics.drawImage(coinImage, 96 - Integer.toString(GameState.coins).length() * 6 / 2, 180, 0);
					GameMedia.drawNumber(graphics, 120, 181, digitImage, 6, GameState.coins, 1, 1, 17);
					graphics.setClip(0, 0, 240, 320);
					graphics.drawString("是", 65, 205, 17);
					graphics.drawString("否", 175, 205, 17);
				}
				break;
			}
			case 20: {
				raceScene.paint(graphics);
				leftButtonSprite.paint(graphics);
				rightButtonSprite.paint(graphics);
				// The shield prompt is drawn over the race.
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					for (int row = 0; row < textLines.length; row++) {
						graphics.drawString(textLines[row], 55, 95 + row * (ConfigDetail.fontHeight + 2), 0);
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
					graphics.drawString("是", 0, 320 - ConfigDetail.fontHeight, 0);
					graphics.drawString("否", 240 - ConfigDetail.charWidth, 320 - ConfigDetail.fontHeight, 0);
				} else {
					drawBackground(graphics);
					mainSprite.paint(graphics);
					headerPanel.paint(graphics);
					if (arrowSprite != null) {
						arrowSprite.paint(graphics);
						if (arrowSprite.tick(false)) {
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
				panelSprite.paint(graphics);
				GameMedia.drawNumber(graphics, 130, 72, digitImage, 6, GameState.coins, 1, 1, 17);
				for (int col = 0; col < 3; col++) {
					for (int slot = 0; slot < GameText.maxLevels[GameState.selectedCar][col] / 2; slot++) {
						iconSprite.setAction(1);
						iconSprite.setPosition(gridXs[slot], slotYs[col]);
						iconSprite.paint(graphics);
					}
					for (int slot = 0; slot < GameState.upgradeLevels[GameState.selectedCar][col] / 2; slot++) {
						iconSprite.setAction(3);
						iconSprite.setPosition(gridXs[slot], slotYs[col]);
						iconSprite.paint(graphics);
					}
					if (GameState.upgradeLevels[GameState.selectedCar][col] % 2 == 1) {
						iconSprite.setAction(2);
						iconSprite.setPosition(gridXs[GameState.upgradeLevels[GameState.selectedCar][col] / 2], slotYs[col]);
						iconSprite.paint(graphics);
					}
				}
				// The marker sits on the slot of the current level: level 5 uses slot 2, and level
				// 0 also uses slot 0, because Java division truncates -1 / 2 to 0.
				selectionMarker.setPosition(gridXs[(GameState.upgradeLevels[GameState.selectedCar][upgradeRow] - 1) / 2], slotYs[upgradeRow]);
				selectionMarker.paint(graphics);
				selectionMarker.tick(false);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(3481349);
				switch (upgradeRow) {
					case 0: {
						if (GameState.upgradeLevels[GameState.selectedCar][0] < GameText.maxLevels[GameState.selectedCar][0]) {
							for (int row = 0; row < upgradeTexts[upgradeRow].length; row++) {
								graphics.drawString(upgradeTexts[upgradeRow][row], 120, shopTextYs[0] - ConfigDetail.fontHeight / 2 + row * (ConfigDetail.fontHeight + 1), 17);
							}
							// Shows the price of the next level, or a maxed-out message once the
							// level reaches the car's maximum.
							graphics.drawString(new StringBuffer().append("升级需要").append(GameText.upgradeCost[GameState.upgradeLevels[GameState.selectedCar][upgradeRow] - GameText.upgradeBase[GameState.selectedCar][upgradeRow]]).append("金币")
									.toString(), 120, shopTextYs[1] - ConfigDetail.fontHeight / 2, 17);
						} else {
							graphics.drawString("速度已经达到顶级", 120, shopTextYs[0], 17);
						}
						break;
					}
					case 1: {
						if (GameState.upgradeLevels[GameState.selectedCar][1] < GameText.maxLevels[GameState.selectedCar][1]) {
							for (int row = 0; row < upgradeTexts[upgradeRow].length; row++) {
								graphics.drawString(upgradeTexts[upgradeRow][row], 120, shopTextYs[0] - ConfigDetail.fontHeight / 2 + row * (ConfigDetail.fontHeight + 1), 17);
							}
							graphics.drawString(new StringBuffer().append("升级需要").append(GameText.upgradeCost[GameState.upgradeLevels[GameState.selectedCar][upgradeRow] - GameText.upgradeBase[GameState.selectedCar][upgradeRow]]).append("金币")
									.toString(), 120, shopTextYs[1] - ConfigDetail.fontHeight / 2, 17);
						} else {
							graphics.drawString("加速力已经达到顶级", 120, shopTextYs[0], 17);
						}
						break;
					}
					case 2: {
						if (GameState.upgradeLevels[GameState.selectedCar][2] < GameText.maxLevels[GameState.selectedCar][2]) {
							for (int row = 0; row < upgradeTexts[upgradeRow].length; row++) {
								graphics.drawString(upgradeTexts[upgradeRow][row], 120, shopTextYs[0] - ConfigDetail.fontHeight / 2 + row * (ConfigDetail.fontHeight + 1), 17);
							}
							graphics.drawString(new StringBuffer().append("升级需要").append(GameText.upgradeCost[GameState.upgradeLevels[GameState.selectedCar][upgradeRow] - GameText.upgradeBase[GameState.selectedCar][upgradeRow]]).append("金币")
									.toString(), 120, shopTextYs[1] - ConfigDetail.fontHeight / 2, 17);
						} else {
							graphics.drawString("安全性已经达到顶级", 120, shopTextYs[0], 17);
						}
						break;
					}
				}
				rightButtonSprite.paint(graphics);
				break;
			}
			case 32: {
				drawBackground(graphics);
				switch (tutorialStep) {
					case 0:
					case 1:
					case 2:
					case 4:
					case 6:
					case 7:
					case 11: {
						// Text steps 4, 6, 7 and 11 show the main sprite behind the dialogue.
						if (tutorialStep == 4 || tutorialStep == 6 || tutorialStep == 7 || tutorialStep == 11) {
							mainSprite.paint(graphics);
						}
						int kind = Integer.parseInt(GameText.STORY_TEXT[chapterIndex][lineIndex * 3]);
						int expression = Integer.parseInt(GameText.STORY_TEXT[chapterIndex][lineIndex * 3 + 1]);
						switch (kind) {
							case 0: {
								leftSpeaker.setAction(expression + 20);
								textFrame.setAction(15);
								leftSpeaker.paint(graphics);
								leftSpeaker.tick(!pageShown);
								break;
							}
							case 1: {
								rightSpeaker.setAction(expression + 9);
								textFrame.setAction(14);
								rightSpeaker.paint(graphics);
								rightSpeaker.tick(!pageShown);
								break;
							}
							case 2:
							case 3:
							case 4:
							case 5: {
								rightSpeaker.setAction(kind + 16 - 2);
								textFrame.setAction(14);
								rightSpeaker.paint(graphics);
								rightSpeaker.tick(!pageShown);
								break;
							}
						}
						textFrame.paint(graphics);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						int charsBefore = 0;
						for (int line = pageIndex * linesPerPage; line < Math.min((pageIndex + 1) * linesPerPage, lines.length); line++) {
							if (typedChars > charsBefore) {
								if (typedChars < charsBefore + lines[line].length()) {
									graphics.drawString(lines[line].substring(0, typedChars - charsBefore), 20, storyTextY + line % linesPerPage * (ConfigDetail.fontHeight + 2), 0);
								} else {
									graphics.drawString(lines[line], 20, storyTextY + line % linesPerPage * (ConfigDetail.fontHeight + 2), 0);
									if (line == Math.min((pageIndex + 1) * linesPerPage, lines.length) - 1) {
										pageShown = true;
									}
								}
							}
							charsBefore += lines[line].length();
						}
						if (pageShown) {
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
						// Animation steps tick their sprite here; update moves on at its last
						// frame.
						mainSprite.paint(graphics);
						mainSprite.tick(false);
						break;
					}
					case 13: {
						if (background != null) {
							// Step 13 scrolls two centred copies of the backdrop (anchor 3 is
							// HCENTER | VCENTER) one image width apart.
							graphics.drawImage(background, (animTick << 2) % GameCanvas.bgStep, 160, 3);
							graphics.drawImage(background, (animTick << 2) % GameCanvas.bgStep - GameCanvas.bgStep, 160, 3);
						}
						mainSprite.setPosition(120, 160 + bounceTable[animTick % 8]);
						mainSprite.paint(graphics);
						int kind = Integer.parseInt(GameText.STORY_TEXT[chapterIndex][lineIndex * 3]);
						int expression = Integer.parseInt(GameText.STORY_TEXT[chapterIndex][lineIndex * 3 + 1]);
						switch (kind) {
							case 0: {
								leftSpeaker.setAction(expression + 2);
								rightSpeaker.setAction(9);
								textFrame.setAction(15);
								break;
							}
							case 1: {
								leftSpeaker.setAction(2);
								rightSpeaker.setAction(expression + 9);
								textFrame.setAction(14);
								break;
							}
						}
						rightSpeaker.setPosition(120, 160 + bounceTable[animTick % 8]);
						rightSpeaker.paint(graphics);
						rightSpeaker.tick(!pageShown);
						leftSpeaker.setPosition(120, 160 + bounceTable[animTick % 8]);
						leftSpeaker.paint(graphics);
						leftSpeaker.tick(!pageShown);
						sceneOverlay.paint(graphics);
						sceneOverlay.tick(true);
						textFrame.paint(graphics);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						int charsBefore = 0;
						for (int line = pageIndex * linesPerPage; line < Math.min((pageIndex + 1) * linesPerPage, lines.length); line++) {
							if (typedChars > charsBefore) {
								if (typedChars < charsBefore + lines[line].length()) {
									graphics.drawString(lines[line].substring(0, typedChars - charsBefore), 20, storyTextY + line % linesPerPage * (ConfigDetail.fontHeight + 2), 0);
								} else {
									graphics.drawString(lines[line], 20, storyTextY + line % linesPerPage * (ConfigDetail.fontHeight + 2), 0);
									if (line == Math.min((pageIndex + 1) * linesPerPage, lines.length) - 1) {
										pageShown = true;
									}
								}
							}
							charsBefore += lines[line].length();
						}
						if (pageShown && !finished) {
							drawCursor(graphics, 220, 298);
						}
						break;
					}
				}
				// Once finished, the reward panel covers the last page until confirm.
				if (finished) {
					drawRewardPanel(graphics, 1, 0);
				}
				break;
			}
			case 40: {
				drawBackground(graphics);
				panelSprite.paint(graphics);
				panelSprite.tick(false);
				rightButtonSprite.paint(graphics);
				break;
			}
			case 41: {
				drawBackground(graphics);
				panelSprite.paint(graphics);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(4005909);
				for (int row = listCursor; row < Math.min(textLines.length, listCursor + helpLinesPerPage); row++) {
					graphics.drawString(textLines[row], 30, 98 + (row - listCursor) * (ConfigDetail.fontHeight + 1), 0);
				}
				if (textLines.length > helpLinesPerPage) {
					GameMedia.drawOutlinedString(graphics, "按上下键翻页", 120, 260, 16776960, 140353, 17);
				}
				hintBar.paint(graphics);
				break;
			}
			case 70: {
				backgroundSprite.paint(graphics);
				leftButtonSprite.paint(graphics);
				rightButtonSprite.paint(graphics);
				int cardIndex;
				for (int slot = 0; slot < cardX.length && (cardIndex = galleryPage * cardX.length + slot) < GameState.puzzleCount; slot++) {
					for (int part = 0; part < baseShapes.length; part++) {
						// Each card draws every piece from the saved layout at 8 pixels per cell.
						// The 64-by-40 board is centred by starting 32 left and 20 above the card
						// centre.
						GameMedia.drawImage(graphics, smallPieceImages[part], cardX[slot] - 32 + 8 * GameState.puzzles[cardIndex][40 + part * 3 + 1], cardY[slot] - 20 + 8
								* GameState.puzzles[cardIndex][40 + part * 3 + 2], orientationTransforms[GameState.puzzles[cardIndex][40 + part * 3]]);
					}
					// Solution numbers start at 1 and sit above the card.
					GameMedia.drawNumber(graphics, cardX[slot], cardY[slot] - 12 - 20 - 1, puzzleDigitImage, 8, cardIndex + 1, 1, 1, 17);
				}
				if (galleryPage > 0) {
					prevArrow.paint(graphics);
					prevArrow.tick(true);
				}
				if (galleryPage < (GameState.puzzleCount - 1) / cardX.length) {
					nextArrow.paint(graphics);
					nextArrow.tick(true);
				}
				break;
			}
			case 71: {
				backgroundSprite.paint(graphics);
				rightButtonSprite.paint(graphics);
				// When a hint is active, every piece's target cells from the hinted pattern are
				// outlined in yellow (0xFFFF00).
				if (GameState.puzzleCursor > 0) {
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(16776960);
					// Outline the target cells of every piece of the hinted stage.
					for (int part = 0; part < baseShapes.length; part++) {
						targetPiece = part;
						targetOrientation = GameText.SPECIAL_PATTERNS[GameState.puzzleCursor][40 + part * 3];
						targetColumn = GameText.SPECIAL_PATTERNS[GameState.puzzleCursor][40 + part * 3 + 1];
						targetRow = GameText.SPECIAL_PATTERNS[GameState.puzzleCursor][40 + part * 3 + 2];
						for (int row = 0; row < pieceShapes[targetOrientation][targetPiece].length; row++) {
							for (int column = 0; column < pieceShapes[targetOrientation][targetPiece][0].length; column++) {
								if (pieceShapes[targetOrientation][targetPiece][row][column] == 1) {
									// An edge is drawn only where the neighbouring cell of the
									// same shape is empty or outside the grid, so each piece gets
									// one outline around its cells.
									if (row == 0 || pieceShapes[targetOrientation][targetPiece][row - 1][column] != 1) {
										graphics.drawLine(20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row), 20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row));
									}
									if (row >= pieceShapes[targetOrientation][targetPiece].length - 1 || pieceShapes[targetOrientation][targetPiece][row + 1][column] != 1) {
										graphics.drawLine(20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row + 1), 20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row + 1));
									}
									if (column == 0 || pieceShapes[targetOrientation][targetPiece][row][column - 1] != 1) {
										graphics.drawLine(20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row), 20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row + 1));
									}
									if (column >= pieceShapes[targetOrientation][targetPiece][0].length - 1 || pieceShapes[targetOrientation][targetPiece][row][column + 1] != 1) {
										graphics.drawLine(20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row), 20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row + 1));
									}
								}
							}
						}
					}
				}
				for (int part = 0; part < baseShapes.length; part++) {
					if (pieceStates[part] == 0) {
						// Tray pieces are centred on their slot at 8 pixels per cell, in their
						// current orientation.
						GameMedia.drawImage(graphics, smallPieceImages[part], iconX[part] - 8 * pieceShapes[pieceOrientations[part]][part][0].length / 2, iconY[part] - 8 * pieceShapes[pieceOrientations[part]][part].length / 2,
								orientationTransforms[pieceOrientations[part]]);
					}
				}
				for (int part = 0; part < baseShapes.length; part++) {
					if (pieceStates[part] == 1) {
						GameMedia.drawImage(graphics, pieceImages[part], 20 + 25 * pieceColumns[part], 27 + 25 * pieceRows[part], orientationTransforms[pieceOrientations[part]]);
					}
				}
				if (heldPiece >= 0) {
					GameMedia.drawImage(graphics, pieceImages[heldPiece], 20 + 25 * pieceColumns[heldPiece], 27 + 25 * pieceRows[heldPiece], orientationTransforms[pieceOrientations[heldPiece]]);
					// The held-piece cursor sits at the piece's centre, mirroring how its position
					// is derived from the cursor.
					cursor.setPosition(20 + 25 * pieceColumns[heldPiece] + 25 * pieceShapes[pieceOrientations[heldPiece]][heldPiece][0].length / 2, 27 + 25 * pieceRows[heldPiece] + 25
							* pieceShapes[pieceOrientations[heldPiece]][heldPiece].length / 2);
					cursor.paint(graphics);
					cursor.tick(true);
				} else {
					if (cursorZone == 0) {
						selectionMarker.setPosition(20 + 25 * cursorColumn + 12, 27 + 25 * cursorRow + 12);
					} else {
						selectionMarker.setPosition(iconX[cursorColumn], iconY[cursorColumn]);
					}
					selectionMarker.paint(graphics);
				}
				switch (puzzleStep) {
					case 1: {
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("拼图完成！", 120, 230 - ConfigDetail.fontHeight / 2, 17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 2: {
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString(GameText.completeLabels[0], 120, 213 - ConfigDetail.fontHeight / 2, 17);
						graphics.drawString(new StringBuffer().append(GameText.completeLabels[1]).append(GameState.puzzleCount).append(GameText.completeLabels[2]).toString(), 120, 246
								- ConfigDetail.fontHeight / 2, 17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 3: {
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString(GameText.failLabels[0], 120, 213 - ConfigDetail.fontHeight / 2, 17);
						graphics.drawString(new StringBuffer().append(GameText.failLabels[1]).append(matchedPuzzle + 1).append(GameText.failLabels[2]).toString(), 120, 246 - ConfigDetail.fontHeight / 2,
								17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 4: {
						drawRewardPanel(graphics, 1, GameState.puzzleCount - 1);
						break;
					}
				}
				if (dialogOpen) {
					drawFrame(graphics, 40, 80, 160, 160);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					if (GameState.puzzleCursor == 0) {
						graphics.drawString(GameText.hintLabels[0], 120, 133 - ConfigDetail.fontHeight / 2, 17);
						graphics.drawString(GameText.hintLabels[1], 120, 186 - ConfigDetail.fontHeight / 2, 17);
					} else {
						graphics.drawString("已在提示中", 120, 160 - ConfigDetail.fontHeight / 2, 17);
					}
					drawCursor(graphics, 185, 225);
				}
				break;
			}
			case 72: {
				backgroundSprite.paint(graphics);
				// Fragments found before this one are drawn at their final places.
				for (int fragment = 0; fragment < fragmentIndex; fragment++) {
					int pieceIndex = GameText.fragmentOrder[fragment];
					GameMedia.drawImage(graphics, pieceImages[pieceIndex], 20 + 25 * GameText.piecePlacements[pieceIndex * 3 + 1], 27 + 25 * GameText.piecePlacements[pieceIndex * 3 + 2],
							orientationTransforms[GameText.piecePlacements[pieceIndex * 3]]);
				}
				switch (puzzleStep) {
					case 0: {
						drawFrame(graphics, 50, 70, 140, 180);
						// The new fragment is shown centred on (120,140) in the orientation it
						// will be picked up in.
						GameMedia.drawImage(graphics, pieceImages[GameText.fragmentOrder[fragmentIndex]], 120 - 25 * pieceShapes[pieceOrientations[GameText.fragmentOrder[fragmentIndex]]][GameText.fragmentOrder[fragmentIndex]][0].length / 2, 140
								- 25 * pieceShapes[pieceOrientations[GameText.fragmentOrder[fragmentIndex]]][GameText.fragmentOrder[fragmentIndex]].length / 2, orientationTransforms[pieceOrientations[GameText.fragmentOrder[fragmentIndex]]]);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("发现谜之碎片！", 120, 215 - ConfigDetail.fontHeight / 2, 17);
						drawCursor(graphics, 175, 235);
						break;
					}
					case 1: {
						if (heldPiece >= 0) {
							graphics.setClip(0, 0, 240, 320);
							// Blinking outline of the target cells.
							graphics.setColor(animTick % 4 < 2 ? 16776960 : 0);
							// The outline alternates yellow and black every two frames.
							for (int row = 0; row < pieceShapes[targetOrientation][targetPiece].length; row++) {
								for (int column = 0; column < pieceShapes[targetOrientation][targetPiece][0].length; column++) {
									if (pieceShapes[targetOrientation][targetPiece][row][column] == 1) {
										if (row == 0 || pieceShapes[targetOrientation][targetPiece][row - 1][column] != 1) {
											graphics.drawLine(20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row), 20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row));
										}
										if (row >= pieceShapes[targetOrientation][targetPiece].length - 1 || pieceShapes[targetOrientation][targetPiece][row + 1][column] != 1) {
											graphics.drawLine(20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row + 1), 20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row + 1));
										}
										if (column == 0 || pieceShapes[targetOrientation][targetPiece][row][column - 1] != 1) {
											graphics.drawLine(20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row), 20 + 25 * (targetColumn + column), 27 + 25 * (targetRow + row + 1));
										}
										if (column >= pieceShapes[targetOrientation][targetPiece][0].length - 1 || pieceShapes[targetOrientation][targetPiece][row][column + 1] != 1) {
											graphics.drawLine(20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row), 20 + 25 * (targetColumn + column + 1), 27 + 25 * (targetRow + row + 1));
										}
									}
								}
							}
							GameMedia.drawImage(graphics, pieceImages[heldPiece], 20 + 25 * pieceColumns[heldPiece], 27 + 25 * pieceRows[heldPiece], orientationTransforms[pieceOrientations[heldPiece]]);
							cursor.setPosition(20 + 25 * pieceColumns[heldPiece] + 25 * pieceShapes[pieceOrientations[heldPiece]][heldPiece][0].length / 2, 27 + 25 * pieceRows[heldPiece] + 25
									* pieceShapes[pieceOrientations[heldPiece]][heldPiece].length / 2);
							cursor.paint(graphics);
							cursor.tick(true);
						} else {
							selectionMarker.setPosition(20 + 25 * cursorColumn + 12, 27 + 25 * cursorRow + 12);
							selectionMarker.paint(graphics);
						}
						break;
					}
					case 2: {
						GameMedia.drawImage(graphics, pieceImages[heldPiece], 20 + 25 * pieceColumns[heldPiece], 27 + 25 * pieceRows[heldPiece], orientationTransforms[pieceOrientations[heldPiece]]);
						drawFrame(graphics, 30, 180, 180, 100);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("碎片放置完成！", 120, 230 - ConfigDetail.fontHeight / 2, 17);
						drawCursor(graphics, 195, 265);
						break;
					}
					case 3: {
						GameMedia.drawImage(graphics, pieceImages[heldPiece], 20 + 25 * pieceColumns[heldPiece], 27 + 25 * pieceRows[heldPiece], orientationTransforms[pieceOrientations[heldPiece]]);
						drawFrame(graphics, 40, 80, 160, 160);
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						for (int row = 0; row < textLines.length; row++) {
							graphics.drawString(textLines[row], 55, 95 + row * (ConfigDetail.fontHeight + 2), 0);
						}
						drawCursor(graphics, 185, 225);
						break;
					}
				}
				break;
			}
			case 75: {
				drawBackground(graphics);
				panelSprite.setAction(0 + rewardTab);
				panelSprite.paint(graphics);
				switch (rewardTab) {
					case 0: {
						for (int slot = 0; slot < 5; slot++) {
							if (rewardScroll + slot < GameText.crownRewards.length) {
								// Status 3 marks an earned row and 2 an unearned one.
								statusIcon.setAction(rewardScroll + slot >= crownCount ? 2 : 3);
								statusIcon.setPosition(rewardColumnXs[0], 125 + slot * 22);
								statusIcon.paint(graphics);
								graphics.setClip(0, 0, 240, 320);
								graphics.drawImage(crownImage, rewardColumnXs[1], 125 + slot * 22, 3);
								GameMedia.drawDigits(graphics, rewardColumnXs[1] + 8, 125 + slot * 22 - 5, digitImage, 6, new int[] { 14 }, 0, 0);
								GameMedia.drawNumber(graphics, rewardColumnXs[1] + 10 + 6, 125 + slot * 22 - 5, digitImage, 6, rewardScroll + slot + 1, 1, 1, 0);
								// Rows more than four past the earned count show glyph 12 three
								// times in place of the reward: with 2 crowns, rows 2 to 6 are
								// shown and rows from 7 are hidden.
								if (rewardScroll + slot - crownCount >= 5) {
									GameMedia.drawDigits(graphics, rewardColumnXs[2], 125 + slot * 22 - 5, digitImage, 6, new int[] { 12, 12, 12, }, 0, 17);
								} else {
									// Entries are "kind:value" strings, and the number after the
									// colon is parsed for coins, car index or points.
									if (GameText.crownRewards[rewardScroll + slot].startsWith("gold")) {
										graphics.setClip(0, 0, 240, 320);
										graphics.drawImage(coinImage, rewardColumnXs[2] - 12 - 9, 125 + slot * 22 - 6, 0);
										GameMedia.drawNumber(graphics, rewardColumnXs[2] - 6, 125 + slot * 22 - 5, digitImage, 6, Integer.parseInt(GameText.crownRewards[rewardScroll + slot].substring(GameText.crownRewards[rewardScroll + slot]
												.indexOf(":") + 1)), 1, 1, 0);
									} else {
										if (GameText.crownRewards[rewardScroll + slot].startsWith("car")) {
											graphics.setClip(0, 0, 240, 320);
											graphics.drawString(GameText.carNames[Integer.parseInt(GameText.crownRewards[rewardScroll + slot].substring(GameText.crownRewards[rewardScroll + slot].indexOf(":") + 1))], rewardColumnXs[2], 125 + slot * 22
													- ConfigDetail.fontHeight / 2, 17);
										} else {
											if (GameText.crownRewards[rewardScroll + slot].startsWith("power")) {
												graphics.setClip(0, 0, 240, 320);
												graphics.drawString(GameText.powerRewardText[0], rewardColumnXs[2], 125 + slot * 22 - ConfigDetail.fontHeight / 2, 17);
											} else {
												if (GameText.crownRewards[rewardScroll + slot].startsWith("score")) {
													graphics.setClip(0, 0, 240, 320);
													graphics.drawString("积分", rewardColumnXs[2] - 12 - 9, 125 + slot * 22 - ConfigDetail.fontHeight / 2, 17);
													GameMedia.drawNumber(graphics, rewardColumnXs[2], 125 + slot * 22 - 5, digitImage, 6,
															Integer.parseInt(GameText.crownRewards[rewardScroll + slot].substring(GameText.crownRewards[rewardScroll + slot].indexOf(":") + 1)), 1, 1, 0);
												}
											}
										}
									}
								}
							}
						}
						if (rewardScroll > 0) {
							scrollArrow.setAction(0);
							scrollArrow.setPosition(120, rewardArrowYs[0]);
							scrollArrow.paint(graphics);
						}
						if (rewardScroll + 5 < GameText.crownRewards.length) {
							scrollArrow.setAction(1);
							scrollArrow.setPosition(120, rewardArrowYs[1]);
							scrollArrow.paint(graphics);
						}
						break;
					}
					case 1: {
						for (int slot = 0; slot < 5; slot++) {
							if (rewardScroll + slot < GameText.solveRewards.length) {
								statusIcon.setAction(rewardScroll + slot >= GameState.puzzleCount ? 2 : 3);
								statusIcon.setPosition(rewardColumnXs[0], 125 + slot * 22);
								statusIcon.paint(graphics);
								graphics.setClip(0, 0, 240, 320);
								graphics.drawString("解", rewardColumnXs[1], 125 + slot * 22 - ConfigDetail.fontHeight / 2, 17);
								GameMedia.drawDigits(graphics, rewardColumnXs[1] + ConfigDetail.charWidth, 125 + slot * 22 - 5, digitImage, 6, new int[] { 14 }, 0, 0);
								GameMedia.drawNumber(graphics, rewardColumnXs[1] + ConfigDetail.charWidth + 2 + 6, 125 + slot * 22 - 5, digitImage, 6, rewardScroll + slot + 1, 1, 1, 0);
								// The last solve reward gets glyph 15 after its number.
								if (rewardScroll + slot + 1 == GameText.solveRewards.length) {
									GameMedia.drawDigits(graphics, rewardColumnXs[1] + ConfigDetail.charWidth + 4 + 18, 125 + slot * 22 - 5, digitImage, 6, new int[] { 15, }, 0, 0);
								}
								if (rewardScroll + slot - GameState.puzzleCount >= 5) {
									GameMedia.drawDigits(graphics, rewardColumnXs[2], 125 + slot * 22 - 5, digitImage, 6, new int[] { 12, 12, 12, }, 0, 17);
								} else {
									if (GameText.solveRewards[rewardScroll + slot].startsWith("gold")) {
										graphics.setClip(0, 0, 240, 320);
										graphics.drawImage(coinImage, rewardColumnXs[2] - 12 - 9, 125 + slot * 22 - 6, 0);
										GameMedia.drawNumber(graphics, rewardColumnXs[2] - 6, 125 + slot * 22 - 5, digitImage, 6, Integer.parseInt(GameText.solveRewards[rewardScroll + slot].substring(GameText.solveRewards[rewardScroll + slot]
												.indexOf(":") + 1)), 1, 1, 0);
									} else {
										if (GameText.solveRewards[rewardScroll + slot].startsWith("car")) {
											graphics.setClip(0, 0, 240, 320);
											graphics.drawString(GameText.carNames[Integer.parseInt(GameText.solveRewards[rewardScroll + slot].substring(GameText.solveRewards[rewardScroll + slot].indexOf(":") + 1))], rewardColumnXs[2], 125 + slot * 22
													- ConfigDetail.fontHeight / 2, 17);
										} else {
											if (GameText.solveRewards[rewardScroll + slot].startsWith("stage")) {
												graphics.setClip(0, 0, 240, 320);
												graphics.drawString("秘密赛道", rewardColumnXs[2], 125 + slot * 22 - ConfigDetail.fontHeight / 2, 17);
											} else {
												if (GameText.solveRewards[rewardScroll + slot].startsWith("puzzle")) {
													graphics.setClip(0, 0, 240, 320);
													graphics.drawString("拼图游戏", rewardColumnXs[2], 125 + slot * 22 - ConfigDetail.fontHeight / 2, 17);
												} else {
													if (GameText.solveRewards[rewardScroll + slot].startsWith("score")) {
														graphics.setClip(0, 0, 240, 320);
														graphics.drawString("积分", rewardColumnXs[2] - 12 - 9, 125 + slot * 22 - ConfigDetail.fontHeight / 2, 17);
														GameMedia.drawNumber(graphics, rewardColumnXs[2], 125 + slot * 22 - 5, digitImage, 6,
																Integer.parseInt(GameText.solveRewards[rewardScroll + slot].substring(GameText.solveRewards[rewardScroll + slot].indexOf(":") + 1)), 1, 1, 0);
													}
												}
											}
										}
									}
								}
							}
						}
						if (rewardScroll > 0) {
							scrollArrow.setAction(0);
							scrollArrow.setPosition(120, rewardArrowYs[0]);
							scrollArrow.paint(graphics);
						}
						if (rewardScroll + 5 < GameText.solveRewards.length) {
							scrollArrow.setAction(1);
							scrollArrow.setPosition(120, rewardArrowYs[1]);
							scrollArrow.paint(graphics);
						}
						break;
					}
				}
				rightButtonSprite.paint(graphics);
				break;
			}
			case 81: {
				drawBackground(graphics);
				panelSprite.setAction(0 + shopCursor);
				panelSprite.paint(graphics);
				switch (shopCursor) {
					case 0: {
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("现有金币数量:", 120, infoTextYs[0] - ConfigDetail.fontHeight / 2, 17);
						// Coin position shifts left by half the digit width, so the coin and the
						// number stay centred.
						graphics.drawImage(coinImage, 96 - Integer.toString(GameState.coins).length() * 6 / 2, infoTextYs[1] - 6, 0);
						GameMedia.drawNumber(graphics, 120, infoTextYs[1] - 5, digitImage, 6, GameState.coins, 1, 1, 17);
						break;
					}
					case 1: {
						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(3481349);
						graphics.drawString("现有无限氮气防护数量:", 120, infoTextYs[0] - ConfigDetail.fontHeight / 2, 17);
						GameMedia.drawNumber(graphics, 120, infoTextYs[1] - 5, digitImage, 6, GameState.shieldCount, 1, 1, 17);
						break;
					}
				}
				rightButtonSprite.paint(graphics);
				if (dialogOpen) {
					drawFrame(graphics, 0, 0, 240, 320);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					for (int row = 0; row < infoLines.length; row++) {
						graphics.drawString(infoLines[row], 32, infoTop + row * (ConfigDetail.fontHeight + 1), 0);
					}
					if (shieldBought) {
						graphics.drawString("返回", 228 - ConfigDetail.charWidth * "返回".length() / 2, 285, 17);
					} else {
						graphics.drawString("确认", 12 + ConfigDetail.charWidth * "确认".length() / 2, 285, 17);
						graphics.drawString("返回", 228 - ConfigDetail.charWidth * "返回".length() / 2, 285, 17);
					}
				}
				break;
			}
			case 92: {
				drawBackground(graphics);
				mainSprite.paint(graphics);
				mainSprite.tick(true);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(14118159);
				graphics.drawString(GameText.stageNames[GameState.currentStage], 120, 320 - ConfigDetail.fontHeight - 4, 17);
				break;
			}
			case 106: {
				drawFrame(graphics, 0, 0, 240, 320);
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(3481349);
				graphics.drawString(titleText, 120 - ConfigDetail.FONT.stringWidth(titleText) / 2, 96 + 0, 0);
				graphics.drawString(challengeMsg, 120 - ConfigDetail.FONT.stringWidth(challengeMsg) / 2, 96 + (ConfigDetail.fontHeight + 3), 0);
				// fontHeight + 3 << 1 parses as (fontHeight + 3) * 2, the third line.
				graphics.drawString(footerText, 120 - ConfigDetail.FONT.stringWidth(footerText) / 2, 96 + (ConfigDetail.fontHeight + 3 << 1), 0);
				break;
			}
			case 52:
			case 55: {
				Billing.show(graphics, bonusCounts[bonusCount] == 52 ? "\u5f00\u901a\u5b8c\u6574\u7248\u6e38\u620f" : "\u8d2d\u4e7050000\u91d1\u5e01");
				break;
			}
			case 200: {
				graphics.setColor(16777215);
				graphics.drawString("是否退出游戏？", 120, 160 - ConfigDetail.fontHeight / 2, 17);
				graphics.drawString("是", ConfigDetail.charWidth / 2 + 4, 320 - ConfigDetail.fontHeight - 4, 17);
				graphics.drawString("否", 240 - ConfigDetail.charWidth / 2 - 4, 320 - ConfigDetail.fontHeight - 4, 17);
				break;
			}
		}
		// The pause box is drawn over whatever screen is current.
		if (isPaused()) {
			drawFrame(graphics, 60, 130, 120, 60);
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(3481349);
			graphics.drawString("按右软键", 120, 130 + (60 - 2 * (ConfigDetail.fontHeight + 2)) / 2, 17);
			graphics.drawString("继续游戏", 120, 130 + (60 - 2 * (ConfigDetail.fontHeight + 2)) / 2 + ConfigDetail.fontHeight + 2, 17);
		}
		switch (bonusCounts[bonusCount]) {
			case 0:
				return;
			default:
				// Shows the notice box for a deferred action on every screen except the splash.
				if (pendingAction > 0) {
					drawFrame(graphics, 60, 130, 120, 60);
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(3481349);
					graphics.drawString(GameText.noticeLabels[0], 120, 130 + (60 - 2 * (ConfigDetail.fontHeight + 2)) / 2, 17);
					graphics.drawString(GameText.noticeLabels[1], 120, 130 + (60 - 2 * (ConfigDetail.fontHeight + 2)) / 2 + ConfigDetail.fontHeight + 2, 17);
				}
				break;
		}
	}

	// 生成每种方块的 8 种旋转/镜像形态
	private static void buildRotations() {
		// Orientations 0 to 3 turn the shape by 0, 90, 180 and 270 degrees clockwise, and 4 to 7
		// are the same turns of the left-right mirror. Rebuilt for all pieces on each call.
		pieceShapes = new int[8][][][];
		for (int orientation = 0; orientation < 8; orientation++) {
			pieceShapes[orientation] = new int[baseShapes.length][][];

			for (int piece = 0; piece < baseShapes.length; piece++) {
				int rows = baseShapes[piece].length;
				int cols = baseShapes[piece][0].length;
				switch (orientation) {

				case 0:
					pieceShapes[orientation][piece] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][r][c];
						}
					}
					break;

				case 1:
					// Quarter turn clockwise: the new row r reads old column r from bottom to top.
					// Shape 2, [[1,0],[1,1]], becomes [[1,1],[1,0]], and the 1-by-4 bar becomes
					// 4-by-1.
					pieceShapes[orientation][piece] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][rows - 1 - c][r];
						}
					}
					break;

				case 2:
					// Half turn: both rows and columns reversed.
					pieceShapes[orientation][piece] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][rows - 1 - r][cols - 1 - c];
						}
					}
					break;

				case 3:
					// Quarter turn counter-clockwise: the new row r reads old column cols - 1 - r
					// from top to bottom.
					pieceShapes[orientation][piece] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][c][cols - 1 - r];
						}
					}
					break;

				case 4:
					// Left-right mirror: columns reversed.
					pieceShapes[orientation][piece] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][r][cols - 1 - c];
						}
					}
					break;

				case 5:
					// Mirror across the anti-diagonal, the mirrored form of a clockwise quarter
					// turn.
					pieceShapes[orientation][piece] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][rows - 1 - c][cols - 1 - r];
						}
					}
					break;

				case 6:
					// Top-bottom mirror: rows reversed, the mirrored form of the half turn.
					pieceShapes[orientation][piece] = new int[rows][cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][rows - 1 - r][c];
						}
					}
					break;

				case 7:
					// Transpose, the mirrored form of a counter-clockwise quarter turn.
					pieceShapes[orientation][piece] = new int[cols][rows];
					for (int r = 0; r < cols; r++) {
						for (int c = 0; c < rows; c++) {
							pieceShapes[orientation][piece][r][c] = baseShapes[piece][c][r];
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Grants one reward from the crown list (type 0) or the solve list (type 1). The index is
	 * clamped to the last entry, so rewards past the end repeat the final one.
	 */
	private static void applyReward(int rewardType, int index) {
		int actual;
		switch (rewardType) {
		case 0:
			actual = index;
			if (actual > (GameText.crownRewards.length - 1)) {
				actual = GameText.crownRewards.length - 1;
			}
			// "gold" adds the number after the colon to the coins.
			if (GameText.crownRewards[actual].startsWith("gold")) {
				GameState.coins += Integer.parseInt(GameText.crownRewards[actual].substring(GameText.crownRewards[actual].indexOf(":") + 1));
				GameState.save();
			} else if (GameText.crownRewards[actual].startsWith("car")) {
				// "car" unlocks the car whose index follows the colon.
				GameState.carUnlocked[Integer.parseInt(GameText.crownRewards[actual].substring(GameText.crownRewards[actual].indexOf(":") + 1))] = true;
				GameState.save();
			} else if (GameText.crownRewards[actual].startsWith("power")) {
				GameState.shieldCount++;
				GameState.save();
			} else if (GameText.crownRewards[actual].startsWith("score")) {
				GameState.score += Integer.parseInt(GameText.crownRewards[actual].substring(GameText.crownRewards[actual].indexOf(":") + 1));
				GameState.save();
			}
			// Crown rewards also save the records, whatever their kind.
			GameState.saveRecords();
			break;
		case 1:

			actual = index;
			if (actual > (GameText.solveRewards.length - 1)) {
				actual = GameText.solveRewards.length - 1;
			}
			if (GameText.solveRewards[actual].startsWith("puzzle")) {
				// The puzzle reward seeds the first solution from special pattern 0 and marks it
				// found, but only when no solution exists.
				if (GameState.puzzleCount == 0) {
					GameState.puzzleCount = 1;
					for (int i = 0; i < GameState.puzzles[0].length; i++) {
						GameState.puzzles[0][i] = GameText.SPECIAL_PATTERNS[0][i];
					}
					GameState.specialFound[0] = true;
					GameState.savePuzzles();
				}
			} else if (GameText.solveRewards[actual].startsWith("gold")) {
				GameState.coins += Integer.parseInt(GameText.solveRewards[actual].substring(GameText.solveRewards[actual].indexOf(":") + 1));
				GameState.save();
			} else if (GameText.solveRewards[actual].startsWith("car")) {
				GameState.carUnlocked[Integer.parseInt(GameText.solveRewards[actual].substring(GameText.solveRewards[actual].indexOf(":") + 1))] = true;
				GameState.save();

			} else if (GameText.solveRewards[actual].startsWith("stage")) {
				// The stage reward reveals secret stages on the map and opens the stage named
				// after the colon.
				GameState.bonusActive = true;

				GameState.stageOpen[Integer.parseInt(GameText.solveRewards[actual].substring(GameText.solveRewards[actual].indexOf(":") + 1))] = true;
				GameState.save();
				GameState.saveRecords();
			} else if (GameText.solveRewards[actual].startsWith("score")) {
				GameState.score += Integer.parseInt(GameText.solveRewards[actual].substring(GameText.solveRewards[actual].indexOf(":") + 1));
				GameState.save();
			}

		// Reached by fall-through from type 1.
		default:
			return;
		}

	}

	/**
	 * Tiles the backdrop across the screen, shifted left by a third of its width per map column:
	 * bgStep 300 at column 1 starts at -100.
	 */
	private static void drawBackground(Graphics g) {
		if (background != null) {
			for (int x = -bgStep * GameState.stageCol / 3; x < 240; x += bgStep) {
				g.drawImage(background, x, 160 - (imageHeight / 2), 0);
			}
		}
	}

	private static void drawRewardPanel(Graphics g, int rewardType, int index) {
		drawFrame(g, 40, 80, 160, 160);
		// Keeps the caller's index for the solve number, while index itself is clamped for the
		// lookup.
		int originalIndex = index;
		switch (rewardType) {
		case 0:
			if (index > (GameText.crownRewards.length - 1)) {
				index = GameText.crownRewards.length - 1;
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(crownImage, 112, rewardPanelYs[0], Graphics.VCENTER | Graphics.HCENTER);
			GameMedia.drawDigits(g, 120, rewardPanelYs[0] - 5, digitImage, 6, new int[] {
				14
			}, 0, 0);
			// The crown number is taken after clamping.
			GameMedia.drawNumber(g, 128, rewardPanelYs[0] - 5, digitImage, 6, index + 1, 1, 1, 0);
			g.setClip(0, 0, 240, 320);
			g.setColor(0x0000ff);
			g.drawString("\u4f60\u83b7\u5f97\u4e86\u5956\u52b1:", 120, rewardPanelYs[1] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x351f05);
			if (GameText.crownRewards[index].startsWith("gold")) {
				g.setClip(0, 0, 240, 320);
				g.drawImage(coinImage, 99, rewardPanelYs[2] - 6, 0);
				GameMedia.drawNumber(g, 114, rewardPanelYs[2] - 5, digitImage, 6, Integer.parseInt(GameText.crownRewards[index].substring(GameText.crownRewards[index].indexOf(":") + 1)), 1, 1, 0);
			} else if (GameText.crownRewards[index].startsWith("car")) {
				g.drawString(GameText.carNames[Integer.parseInt(GameText.crownRewards[index].substring(GameText.crownRewards[index].indexOf(":") + 1))], 120, rewardPanelYs[2] - (ConfigDetail.fontHeight / 2),
					Graphics.TOP | Graphics.HCENTER);
				g.drawString("(\u5728\u9009\u8f66\u754c\u9762\u9009\u62e9)", 120, rewardPanelYs[3] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);

			} else if (GameText.crownRewards[index].startsWith("power")) {
				g.drawString((GameText.powerRewardText)[0], 120, rewardPanelYs[2] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameText.powerRewardText)[1], 120, rewardPanelYs[3] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);

			} else if (GameText.crownRewards[index].startsWith("score")) {
				g.drawString((GameText.scoreLabels)[0] + ":" + Integer.parseInt(GameText.crownRewards[index].substring(GameText.crownRewards[index].indexOf(":") + 1)), 120, rewardPanelYs[2]
					- (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
				// Shows the total the score will have once applyReward runs. Callers show this
				// panel before the confirm that applies the reward.
				g.drawString((GameText.scoreLabels)[1] + ":" + (GameState.score + Integer.parseInt(GameText.crownRewards[index].substring(GameText.crownRewards[index].indexOf(":") + 1))), 120, rewardPanelYs[3]
					- (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);

			}
			break;
		case 1:
			if (index > (GameText.solveRewards.length - 1)) {
				index = GameText.solveRewards.length - 1;
			}
			g.setClip(0, 0, 240 - ConfigDetail.charWidth, 320);
			g.setColor(0x351f05);
			g.drawString("\u89e3", 120 - ConfigDetail.charWidth, rewardPanelYs[0] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			GameMedia.drawDigits(g, 120, rewardPanelYs[0] - 5, digitImage, 6, new int[] {
				14
			}, 0, 0);
			// Uses the unclamped index, so the 15th solution reads 15 even when fewer solve
			// rewards exist.
			GameMedia.drawNumber(g, 128, rewardPanelYs[0] - 5, digitImage, 6, originalIndex + 1, 1, 1, 0);
			g.setClip(0, 0, 240, 320);
			g.setColor(0x0000ff);
			g.drawString("\u4f60\u83b7\u5f97\u4e86\u5956\u52b1:", 120, rewardPanelYs[1] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x351f05);
			if (GameText.solveRewards[index].startsWith("puzzle")) {
				g.drawString((GameText.puzzleRewardText)[0], 120, rewardPanelYs[2] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameText.puzzleRewardText)[1], 120, rewardPanelYs[3] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			} else if (GameText.solveRewards[index].startsWith("gold")) {
				g.setClip(0, 0, 240, 320);
				g.drawImage(coinImage, 99, rewardPanelYs[2] - 6, 0);
				GameMedia.drawNumber(g, 114, rewardPanelYs[2] - 5, digitImage, 6, Integer.parseInt(GameText.solveRewards[index].substring(GameText.solveRewards[index].indexOf(":") + 1)), 1, 1, 0);

			} else if (GameText.solveRewards[index].startsWith("car")) {
				g.drawString(GameText.carNames[Integer.parseInt(GameText.solveRewards[index].substring(GameText.solveRewards[index].indexOf(":") + 1))], 120, rewardPanelYs[2] - (ConfigDetail.fontHeight / 2),
					Graphics.TOP | Graphics.HCENTER);
				g.drawString("(\u5728\u9009\u8f66\u754c\u9762\u9009\u62e9)", 120, rewardPanelYs[3] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);

			} else if (GameText.solveRewards[index].startsWith("stage")) {
				g.drawString((GameText.stageRewardText)[0], 120, rewardPanelYs[2] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameText.stageRewardText)[1], 120, rewardPanelYs[3] - (ConfigDetail.fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			} else if (GameText.solveRewards[index].startsWith("score")) {
				g.drawString((GameText.scoreLabels)[0] + ":" + Integer.parseInt(GameText.solveRewards[index].substring(GameText.solveRewards[index].indexOf(":") + 1)), 120, rewardPanelYs[2] - (ConfigDetail.fontHeight / 2),
					Graphics.TOP | Graphics.HCENTER);
				g.drawString((GameText.scoreLabels)[1] + ":" + (GameState.score + Integer.parseInt(GameText.solveRewards[index].substring(GameText.solveRewards[index].indexOf(":") + 1))), 120, rewardPanelYs[3] - (ConfigDetail.fontHeight / 2),
					Graphics.TOP | Graphics.HCENTER);
			}
		}
		drawCursor(g, 185, 225);
	}

	/**
	 * Draws the 7-by-4 pointer from frameImage, bobbing one pixel: (animTick % 4) / 2 runs 0, 0,
	 * 1, 1.
	 */
	public static void drawCursor(Graphics g, int x, int y) {
		GameMedia.drawImageRegion(g, frameImage, (x - 3), (y + ((animTick % 4) / 2)) - 2, 44, 25, 7, 4, 0);

	}

	/**
	 * Draws a nine-part border from frameImage around a filled interior of 0xF1EAB1. Boxes under
	 * 16 pixels in either direction are skipped.
	 */
	private static void drawFrame(Graphics g, int x, int y, int width, int height) {
		if (width < 16 || height < 16) {
			return;
		}

		g.setClip(0, 0, 240, 320);
		g.setColor(0xf1eab1);

		g.fillRect(x + 8, y + 8, width - 16, height - 16);
		// Tiles the top and bottom edges 26 pixels at a time, cutting the last tile to fit. Width
		// 160 gives five full tiles and a 14-pixel one, 144 pixels between the corners.
		for (int tile = 0; (16 + (tile * 26)) < width; tile++) {
			if ((16 + (26 * (tile + 1))) > width) {
				GameMedia.drawImageRegion(g, frameImage, x + 8 + (tile * 26), y, 8, 0, width - 16 - (tile * 26), 8, 0);
				GameMedia.drawImageRegion(g, frameImage, x + 8 + (tile * 26), (y + height) - 8, 8, 34, width - 16 - (tile * 26), 8, 0);
			} else {
				GameMedia.drawImageRegion(g, frameImage, x + 8 + (tile * 26), y, 8, 0, 26, 8, 0);
				GameMedia.drawImageRegion(g, frameImage, x + 8 + (tile * 26), (y + height) - 8, 8, 34, 26, 8, 0);
			}
		}
		for (int tile = 0; (16 + (tile * 26)) < height; tile++) {
			if ((16 + (26 * (tile + 1))) > height) {
				GameMedia.drawImageRegion(g, frameImage, x, y + 8 + (tile * 26), 0, 8, 8, height - 16 - (tile * 26), 0);
				GameMedia.drawImageRegion(g, frameImage, (x + width) - 8, y + 8 + (tile * 26), 34, 8, 8, height - 16 - (tile * 26), 0);
			} else {
				GameMedia.drawImageRegion(g, frameImage, x, y + 8 + (tile * 26), 0, 8, 8, 26, 0);
				GameMedia.drawImageRegion(g, frameImage, (x + width) - 8, y + 8 + (tile * 26), 34, 8, 8, 26, 0);
			}
		}
		// Corners come last, so they cover the edge ends.
		GameMedia.drawImageRegion(g, frameImage, x, y, 0, 0, 8, 8, 0);
		GameMedia.drawImageRegion(g, frameImage, (x + width) - 8, y, 34, 0, 8, 8, 0);
		GameMedia.drawImageRegion(g, frameImage, x, (y + height) - 8, 0, 34, 8, 8, 0);
		GameMedia.drawImageRegion(g, frameImage, (x + width) - 8, (y + height) - 8, 34, 34, 8, 8, 0);
	}

	/**
	 * Draws values centred on x with a separator glyph between them. With 3 values and minDigits 2
	 * the step is 18 and the span 48, so values start at x - 24, x - 6 and x + 12, and separators
	 * sit at x - 12 and x + 6.
	 */
	public static void drawNumberRow(Graphics g, int x, int y, int[] values, int minDigits, int separator, int spaceChar) {
		int spacing = (minDigits + 1) * 6;
		int totalWidth = (values.length * spacing) - 6;
		for (int i = 0; i < values.length; i++) {
			GameMedia.drawNumber(g, (x - (totalWidth / 2)) + (i * spacing), y, digitImage, 6, values[i], minDigits, 0, 0);
		}
		for (int i = 0; i < (values.length - 1); i++) {
			// The separator is glyph 10 + separator of the digit strip.
			GameMedia.drawDigits(g, (x - (totalWidth / 2)) + ((i + 1) * spacing) - 6, y, digitImage, 6, new int[] {
				separator + 10
			}, 0, 0);
		}
	}

	/**
	 * Splits each string into lines no wider than maxWidth, with a new line for each input string.
	 * It runs two identical passes, one to count the lines and one to fill the array, so any
	 * change must go into both or the array size will not match.
	 */
	private static String[] wrapText(Font font, String[] lines, int maxWidth) {
		int lineCount = 0;
		int start = 0;
		int end = 0;
		String line = null;
		int i;
		// The width of one reference character gives the first guess of characters per line:
		// maxWidth 200 with 12-pixel characters guesses 16.
		int single = font.stringWidth("\u6d4b");
		for (i = 0; i < lines.length; i++) {
			for (start = 0;;) {
				end = Math.min(lines[i].length(), start + (maxWidth / single));
				line = lines[i].substring(start, end);
				// A narrow guess grows one character at a time until it reaches maxWidth and then
				// steps back one character. At the end of the string end overshoots by one and
				// steps back onto the length.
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
					// A wide guess shrinks until it fits. A guess of exactly maxWidth is kept as
					// it is.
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
					// A comma, stop, colon or exclamation or question mark (ASCII or full width)
					// right after the break is pulled onto this line, which may then run one
					// character past maxWidth.
					end++;
				}
				lineCount++;
				// An empty input string still yields one empty line, because end already equals
				// its length.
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

    /**
     * Builds the rotations and allocates fresh arrays for nine pieces and an empty 5-by-8 board.
     * Called whenever a puzzle screen is entered with pieceShapes null.
     */
    private static void initPieces() {
        buildRotations();
        pieceImages = new Image[9];
        smallPieceImages = new Image[9];
        puzzleCells = new int[5][8];
        pieceColumns = new int[9];
        pieceRows = new int[9];
        pieceStates = new int[9];
        pieceOrientations = new int[9];
    }

    private void updateMainMenu() {
        // Starts the menu music on the first frame after entry.
        if (this.menuIndex == 0) {
            this.menuIndex = 1;
            GameMedia.setSound(musicName, musicLoop);
        }
        backgroundSprite.tick(true);
        mainSprite.tick(true);
        // The cursor wraps with modulo: up from 0 with nine items gives (0 + 8) % 9 = 8.
        if (isKeyPressed(4097)) {
            cursorIndex = (cursorIndex + itemCount - 1) % itemCount;
        } else if (isKeyPressed(262146)) {
            cursorIndex = (cursorIndex + 1) % itemCount;
        } else if (isKeyPressed(32784)) {
            switch (this.itemOrder[cursorIndex]) {
                case 0:
                    setScreen(106);
                    break;
                case 1:
                    // The puzzle item opens the tutorial until a solution exists, then the
                    // gallery.
                    setScreen(GameState.puzzleCount == 0 ? 32 : 70);
                    break;
                case 2:
                    // Pushed screens keep the menu loaded underneath.
                    pushScreen(75);
                    break;
                case 3:
                    pushScreen(40);
                    break;
                case 4:
                    pushScreen(41);
                    break;
                case 5:
                    // Hands control to GameCenter with this application.
                    GameCenter.start(getMidlet());
                    break;
                case 6:
                case 7:
                    try {
                        // Asks the platform to open the address; any failure is ignored and the
                        // menu stays.
                        getMidlet().platformRequest(serverUrl);
                    } catch (Exception e) {
                    }
                    break;
                case 8:
                    setScreen(200);
                    break;
            }
        } else if (isKeyPressed(32)) {
            // Mask 32 opens the shop from anywhere in the menu.
            pushScreen(81);
        }
    }

    private void renderMainMenu(Graphics g) {
        drawBackground(g);
        backgroundSprite.paint(g);
        mainSprite.paint(g);
        if (this.bannerImage != null) {
            g.drawImage(this.bannerImage, 120, 36, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The frame grows with the item count: nine items with a 16-pixel font give 9 * 20 + 12 =
        // 192, from y 58 down to 250, where the hint frame starts.
        drawFrame(g, 50, 58, 140, itemCount * (ConfigDetail.fontHeight + 4) + 12);
        g.setClip(0, 0, 240, 320);
        g.setColor(3481349);
        for (int item = 0; item < itemCount; item++) {
            int y = 64 + item * (ConfigDetail.fontHeight + 4);
            g.drawString(menuNames[this.itemOrder[item]], 120, y, 17);
        }
        // The cursor sits 12 pixels left of the highlighted label, centred on its line.
        drawCursor(g, 120 - ConfigDetail.FONT.stringWidth(menuNames[this.itemOrder[cursorIndex]]) / 2 - 12, 64 + cursorIndex * (ConfigDetail.fontHeight + 4) + ConfigDetail.fontHeight / 2);
        // The hint is wrapped again every frame, and at most three lines are drawn.
        String[] hint = wrapText(ConfigDetail.FONT, menuHints[hintOrder[this.itemOrder[cursorIndex]]], 200);
        drawFrame(g, 10, 250, 220, 64);
        g.setClip(0, 0, 240, 320);
        g.setColor(3481349);
        for (int line = 0; line < hint.length && line < 3; line++) {
            g.drawString(hint[line], 120, 258 + line * (ConfigDetail.fontHeight + 1), 17);
        }
        g.setColor(16777215);
        g.drawString("\u5546\u57ce", 4, 4, 0);
    }

    // Result of a race (screen 30): a finished stage is marked, the next stage opens and coins are won.
    private void applyRaceResult(boolean enter) {
        // Only a won race changes progress; leaving 30 does nothing.
        if (!enter || !raceWon) {
            return;
        }
        int stage = GameState.currentStage;
        // A first clear of stages 1 to 8 yields fragment stage - 1: a first win on stage 3 leads
        // to fragment 2.
        fragmentIndex = !GameState.stageCleared[stage] && stage > 0 && stage <= 8 ? stage - 1 : -1;
        // Coins depend on the finishing place: 1st gives 6000, 3rd gives 4000.
        GameState.coins += (7 - finishPlace) * 1000;
        GameState.stageCleared[stage] = true;
        // A first win in 1st place makes the stage perfect and grants the crown reward whose index
        // is the new crown count minus one.
        if (finishPlace == 1 && !GameState.stagePerfect[stage]) {
            GameState.stagePerfect[stage] = true;
            int crowns = 0;
            for (int node = 0; node < 12; node++) {
                if (GameState.stagePerfect[node]) {
                    crowns++;
                }
            }
            applyReward(0, crowns - 1);
        }
        GameCenter.uploadScore(GameState.score);
        // Opens the next stage that is not secret: with 9 secret, finishing 8 opens 10.
        for (int next = stage + 1; next < 12; next++) {
            if (GameText.secretFlags[next] == 0) {
                GameState.stageOpen[next] = true;
                break;
            }
        }
        GameState.save();
    }

    private void updateResult() {
        if (isKeyPressed(32784)) {
            // The fragment screen follows only a won race that produced a fragment; otherwise the
            // map is shown.
            setScreen(raceWon && fragmentIndex >= 0 ? 72 : 13);
        }
    }

    private void renderResult(Graphics g) {
        drawFrame(g, 20, 30, 200, 260);
        g.setClip(0, 0, 240, 320);
        g.setColor(3481349);
        int step = ConfigDetail.fontHeight + 4;
        g.drawString(raceWon ? "\u6bd4\u8d5b\u80dc\u5229" : "\u6bd4\u8d5b\u5931\u8d25", 120, 46, 17);
        g.drawString("\u540d\u6b21  " + finishPlace, 40, 46 + step, 0);
        // Rows are title, place, one row per lap, total, then best, so the total row is
        // lapTimes.length + 2 steps below the title.
        int y = 46 + (lapTimes.length + 2) * step;
        g.drawString("\u603b\u65f6\u95f4", 40, y, 0);
        g.drawString("\u6700\u4f73\u65f6\u95f4", 40, y + step, 0);
        for (int lap = 0; lap < lapTimes.length; lap++) {
            g.drawString("\u7b2c" + (lap + 1) + "\u5708", 40, 46 + (lap + 2) * step, 0);
        }
        g.drawString("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", 120, 262, 17);
        for (int row = 0; row < lapTimes.length + 2; row++) {
            // Lap rows show lapTimes, the next row elapsedTicks, and the last row the stage's best
            // time, all in frames.
            int ticks = row < lapTimes.length ? lapTimes[row] : row == lapTimes.length ? elapsedTicks : GameState.bestTimes[GameState.currentStage];
            // Frames times frameIntervalMs give milliseconds; numbers sit 4 pixels below their
            // labels.
            drawNumberRow(g, 160, 50 + (row + 2) * step, GameMedia.splitTime(frameIntervalMs * ticks, 2), 2, 0, 1);
        }
    }
}
