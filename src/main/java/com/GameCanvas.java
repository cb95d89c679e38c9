package com;

import app.animation.AnimSprite;
import app.animation.Animation;
import com.nokia.mid.ui.FullCanvas;
import core.Callback;
import core.SplashScreen;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import app.gfx.GameMedia;

public final class GameCanvas extends FullCanvas implements ConfigDetail, GameText, Callback, Runnable
{
    public static long frameIntervalMs = 80L;
    private static int bonusCounts[];
    private static int hoverIndex;
    public static Animation archive;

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
    private static AnimSprite prevButton;
    private static AnimSprite centerSprite;
    private static AnimSprite cancelButton;
    private static AnimSprite cursorSprite;
    private static AnimSprite prevArrow;
    private static AnimSprite nextArrow;
    private static AnimSprite cursor;
    private static AnimSprite extraSprite;
    private static AnimSprite footerSprite;
    private static AnimSprite exitSprite;
    private static AnimSprite hintBar;
    private static AnimSprite infoButton;

    public static Image digitImage;
    private static Image buttonImage;
    private static Image frameImage;
    private static Image coinImage;
    private static Image crownImage;
    public static Image background;
    public static int bgStep;
    public static int imageHeight;
    public static Player2 activeMenu;
    public static int level;
    private static int animTick;
    private static String musicName;
    private static int musicLoop;
    private static int levelIndex;
    public static int pendingAction;
    private static boolean finished;
    private static boolean dialogOpen;
    public static int colIndex;
    public static boolean paused;
    private static boolean isDirty;
    public static int pieceCells[];
    public static int elapsedTicks;
    public static int panelIndex;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragTarget;
    public static boolean isAnimating;
    private static boolean hasBadge;
    private static int bounceTable[] = {
        0, 1, 2, 1, 0, -1, -2, -1
    };
    private static int fadeStep;
    private static boolean isMenuOpen;
    private static int chapterIndex;
    private static int lineIndex;
    public static int lineIndex2;
    private static String lines[];
    private static int animTimer;
    private static int cursorIndex;
    private static int menuCursor;
    private static int itemCount;
    private static int comboCount;
    private static int animFrame;
    private static int bonusScore;
    private static int lastCell;
    private static boolean awaitingAction;
    private static int fps = 60;
    private static int loadProgress;
    private static int menuCounts[];
    private static int loadIndex;
    private static int selectionStart;
    private static int altIndex;
    private static int loadIndex2;
    private static boolean isMusicPlaying;
    private static String menuLabels[];
    private static int listCursor;
    private static String choiceLabels[][];
    public static String messageLines[];
    private static int lineHeight;
    private static String infoLines[];
    private static int hintIndex;
    private static Image pieceImages[];
    private static Image iconFrames[];
    private static int frameOrder[] = {
        0, 5, 3, 6, 2, 7, 1, 4
    };
    public static final int shapes[][][] = {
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
    private static int pieceShapes[][][][];
    private static int board2[][];
    private static int frameOffsets[];
    private static int colOffsets[];
    private static int cellSizes[];
    private static int frameIndices[];
    private static int boardLeft;
    private static int boardTop;
    private static int boardRight;
    private static int boardBottom;
    private static int cellWidth;
    private static int cellHeight;
    private static int gridCols;
    private static int gridRows;
    private static int cardX[] = {
        75, 165, 75, 165, 75, 165
    };
    private static int cardY[] = {
        70, 70, 135, 135, 200, 200
    };
    private static int curPiece;
    private static int costA;
    private static int costB;
    private static int costC;
    private static int currentStage;
    // Unit size fitted to the area height; the leftover pixels are split evenly as margin
    private static int cellSize = 54 / (ConfigDetail.gapCount + 2);
    private static int textXs[] = {
        36, 76
    };
    private static int textYs[] = {
        118 + (54 - GameCanvas.cellSize * (ConfigDetail.gapCount + 2)) / 2, 118 + (54 - GameCanvas.cellSize * (ConfigDetail.gapCount + 2)) / 2
    };
    private static int arrowXs[] = {
        180, 225
    };
    private static int rowY[] = {
        90, 103, 116, 129, 142, 155, 168, 181, 194, 207,
        220, 233
    };
    private static int columnX[] = {
        255, 275, 295
    };
    private static int rowYs[] = {
        60, 123, 187
    };
    private static int arrowYs[] = {
        84, 133, 182
    };
    private static int gridXs[];
    private static int slotYs[];
    private static int footerXs[];
    private static int footerYs[];
    private static int linesPerPage;
    private static int smallOffset;
    public static final int bigUnit;
    public static final int bigOffset;
    private static int itemWidths[];
    private static int itemHeights[];
    private static int iconX[];
    private static int iconY[];
    private static int arrowX[];
    private static int dotX[];
    private static int dotY[];
    private static int gapSteps[];
    private static long lastFrameTime;
    private static long currentTime;
    private static boolean isFirstRun;
    public static boolean isSoundEnabled;
    private static boolean isVibrating;
    private static int keyState;
    private static int prevKeyState;
    private static int pressedKeys;
    private static int holdTicks;
    private String titleText;
    private String challengeMsg;
    private String footerText;
    private static String serverUrl;
    private int menuIndex;
    private static final int allIndexes[];
    private int itemOrder[];
    private Image bannerImage;
    private boolean isInitialized;
    private boolean isReady;
    private int nextScreen;

    static
    {
        int gap = ConfigDetail.gapCount;
        gridXs = (new int[] {
            103, 116, 129, 142, 155, 168, 181, 194
        });
        slotYs = (new int[] {
            107, 137, 167
        });
        footerXs = (new int[] {
            260, 288
        });
        int slotXs[] = {
            101, 136, 171
        };
        footerYs = (new int[] {
            260, 288
        });
        linesPerPage = 50 / (ConfigDetail.gapCount + 2);
        smallOffset = 253 + (50 - linesPerPage * (ConfigDetail.gapCount + 2)) / 2;
        bigUnit = 75 / (ConfigDetail.gapCount + 2);
        bigOffset = 52 + (75 - bigUnit * (ConfigDetail.gapCount + 2)) / 2;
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
        dotX = (new int[] {
            56, 78, 155
        });
        dotY = (new int[] {
            105, 230
        });
        gapSteps = (new int[] {
            115, 150, 185, 205
        });
        int marginXs[] = {
            15, 225
        };
        int marginYs[] = {
            15, 225
        };
        currentTime = 0L;
        serverUrl = "http://portal.example/gamecms/go/jpgd";
        String menuNames[] = {
            "\u5f00\u59cb\u63a2\u9669", "\u62fc\u56fe\u6e38\u620f", "\u4efb\u52a1\u5956\u52b1",
            "\u97f3\u4e50\u8bbe\u7f6e", "\u5e2e\u52a9\u5173\u4e8e", "\u6e38\u620f\u5708\u5708",
            "\u7cbe\u54c1\u63a8\u8350", "\u66f4\u591a\u6e38\u620f", "\u7ed3\u675f\u63a2\u9669"
        };
        int menuSet6[] = {
            0, 1, 2, 3, 4, 8
        };
        int menuSet5[] = {
            0, 3, 4, 7, 8
        };
        int menuSet7[] = {
            0, 1, 2, 3, 4, 7, 8
        };
        int menuSet8[] = {
            0, 1, 2, 3, 4, 6, 7, 8
        };
        allIndexes = (new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8
        });
    }

    public final MIDlet getMidlet()
    {
        return MainMidlet.instance;
    }

    public GameCanvas()
    {
        int dialogRect[] = {
            24, 206, 192, 60
        };
        int gap = ConfigDetail.gapCount;
        int infoRect[] = {
            30, 120 - ConfigDetail.topOffset, 192, 50
        };
        int offsetY = ConfigDetail.topOffset;
        int buttonRects[][] = {
            {
                10, 297, 183, 84, 49, 13
            }, {
                10, 297, 142, 100, 50, 16
            }, {
                184, 297, 59, 14, 56, 13
            }
        };
        (new String[1])[0] = "\u4f60\u53ef\u4ee5\u514d\u8d39\u4e0a\u4f20\u79ef\u5206\u53c2\u4e0ePK\u6392\u540d\uff0c\u4e0e\u5176\u4ed6\u73a9\u5bb6\u548cQQ\u597d\u53cb\u8fdb\u884c\u6311\u6218PK\uff0c\u8fd8\u6709\u673a\u4f1a\u8d62\u5f97\u6e38\u620f\u5956\u52b1\uff0c\u8fdb\u5165\u6311\u6218\u4e13\u533a\u67e5\u770b\u66f4\u591a\u8be6\u7ec6PK\u6218\u51b5\uff01";
        int stepTimes[] = {
            150, 150, 150, 180, 190, 200, 180, 240, 160, 130, 210, 240
        };
        int levelSizes[] = {
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 22, 25, 25
        };
        String menuHints[][] = {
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

        bonusCounts = new int[5];
        isFirstRun = true;
        isSoundEnabled = false;
        isVibrating = false;
        keyState = 0;
        prevKeyState = 0;
        pressedKeys = 0;
        holdTicks = 0;
        new Thread(this).start();
    }

    public final boolean isLeftKeyPressed()
    {
        return isKeyPressed(64);
    }

    public final boolean isAllKeysPressed()
    {
        return isKeyPressed(0xffffff);
    }

    public final boolean isFireKeyPressed()
    {
        return isKeyPressed(32);
    }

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
}
