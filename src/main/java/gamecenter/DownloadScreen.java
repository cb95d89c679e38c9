package gamecenter;

/** The opening screen of openHomePage, with the buttons 下载 and 返回游戏. */
public class DownloadScreen extends ConfirmScreen {
}
