package gamecenter;

/** The opening screen of start3, with the buttons 下载 and 返回游戏. */
public class DownloadScreen extends ConfirmScreen {
}
