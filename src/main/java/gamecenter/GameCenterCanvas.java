package gamecenter;

import com.emag.open.ChallengeBack;
import com.emag.open.GameCenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as the screen controller driven by the frame loop: the loop calls updateGameState and
 * paintScreens each frame, handleCommand installs screens by numeric id, and handleInputResult
 * receives text typed into the shared TextInputForm.
 */
public final class GameCenterCanvas extends GameCanvasBase implements GameEventListener {

	/**
	 * Sent as the X-OF-Key header on every service request; set only through setApplicationKeys.
	 */
	private static String appKey = "";
	/**
	 * Secret used only inside signature, both as part of the signed text and as the signing key
	 * with "&" appended.
	 */
	private static String encodeKey = "";
	/**
	 * The registered player; autoRegister replaces it with the service's answer, which is null
	 * when registration fails, and its ub and uid are sent as headers on later requests.
	 */
	public static PlayerInfo currentUser;
	/**
	 * Goes into the path of every per-game endpoint, e.g. applicationId 7 gives
	 * "/op/games/7/achievements".
	 */
	private static int applicationId = 0;
	/**
	 * Sent as the x-up-calling-line-id header only when it is neither null nor empty.
	 */
	public static String callingLineId = "";
	static GameLoopCanvas displayCanvas;
	public static MIDlet midlet;
	
	/**
	 * The screen that was showing when the center opened; restoreDisplay puts it back.
	 */
	private static Displayable previousDisplayable; 
	public static ChallengeBack challengeCallback;
	/**
	 * Gates showDialog: true while the center is open, false after restoreDisplay, so calls made
	 * after closing show nothing.
	 */
	public static boolean dialogEnabled = false;
	/**
	 * "-1" is the sentinel for "no active challenge" checked by hasChallengerId; any other value
	 * is sent as challenger_id by uploadChallengerResult.
	 */
	public static String challengerId = "-1";
	
	/**
	 * Sent with the challenge score in uploadChallengerResult; it is not the same as the
	 * leaderboardId parameter of uploadScore.
	 */
	public static String leaderboardId = "";
	/**
	 * Eight feature switches, filled by parseModules: 0 leaderboard, 1 achievement, 2 challenger,
	 * 3 friend, 5 message, 6 stroll, 7 userAccount; index 4 is not written by any tag and keeps
	 * its reset value of true.
	 */
	public static boolean[] modulesEnabled;
	public static boolean pendingLoad = false;
	
	/**
	 * Set by getLeaderboardType: true when the server returned a leaderboard type list, false when
	 * it returned leaderboard entries directly.
	 */
	public static boolean isGameLeaderboardList = true;
	public static boolean hasCallback=true;
	public static boolean started = false;
	/**
	 * updateGameState waits on screen 99 until this becomes non-null, then requests screen 0,
	 * which installs it in slot 0.
	 */
	ListScreen mainPage;
	/**
	 * updateGameState waits on screen 100 until this becomes non-null, then requests screen 7.
	 */
	HomeScreen homePage;
	
	public static GameCenterCanvas instance;
	/**
	 * Slot 0 holds the page, slot 1 the dialog overlay; painting runs from 0 upward and input from
	 * the top down, so a visible dialog both covers the page and takes all input.
	 */
	public static BaseScreen[] screenStack;

	/**
	 * Position of the loading square, cycling 0 to 4; frameCount makes it advance every second
	 * frame.
	 */
	private int spinnerStep;
	private int frameCount;
	/**
	 * While true, paintScreens draws the spinner and updateGameState skips focus and pointer
	 * handling, so the user cannot act on screens during a load.
	 */
	private static boolean loading;

	/**
	 * Written by every list parse: reset to 1 first, then taken from the pagecount and currentPage
	 * attributes of the list's container tag; read them right after the call, before another list
	 * request replaces them.
	 */
	public static int totalPages = 1;
	public static int currentPage = 1;

	/**
	 * Path, query string and time of the last request actually sent; getHttpBytes compares against
	 * them to hold back an identical request made less than minRequestInterval milliseconds later.
	 */
	private static String lastUrl = "";
	private static String lastData = "";
	private static long lastRequestTime = 0L;
	private static long minRequestInterval = 1000L;

	/**
	 * Created lazily by getInputForm and reused for all text entry; handleInputResult checks
	 * results against this object.
	 */
	private static TextInputForm inputForm;
	private static Image spriteSheet;
	public static final Image profileIcon;
	public static final Image arrowIcon;
	public static final Image bannerImage;
	public static final Image defaultProfileIcon;
	public static Image selectedIcon = null;
	public static Image unselectedIcon = null;
	public static Image gameIconImage = null;
	public static Image labelImage = null;
	
	static {
		// Every icon is cut from this one sheet once, at class load, so a change to the sheet's
		// layout means changing the crop arguments below.
		spriteSheet = StringUtils.loadImage("/res/p.png");
		profileIcon = StringUtils.cropImage(spriteSheet, 1, 1, 32, 32);
		defaultProfileIcon = StringUtils.cropImage(spriteSheet, 70, 1, 32, 32);
		arrowIcon = StringUtils.cropImage(spriteSheet, 81, 37, 11, 8);
		bannerImage = StringUtils.cropImage(spriteSheet, 1, 55, 100, 50);
		selectedIcon = StringUtils.cropImage(spriteSheet, 103, 17, 15, 15);
		unselectedIcon = StringUtils.cropImage(spriteSheet, 103, 1, 15, 15);
		gameIconImage = StringUtils.cropImage(spriteSheet, 34, 1, 35, 35);
		labelImage = StringUtils.cropImage(spriteSheet, 1, 37, 80, 17);
	}

	/**
	 * Opens the center on its main list: clears the shared list and image caches so no data from
	 * an earlier session shows, creates a fresh canvas and controller, starts the frame loop on
	 * its own thread and switches the display to it.
	 */
	public static void openMainPage(MIDlet midlet,ChallengeBack callback) {
		hasCallback=true;
		GameCenterCanvas.challengeCallback = callback;
		// resetState runs before the new canvas is created, so the static loop flags from a
		// previous session cannot leak into the new one.
		resetState();
		dialogEnabled = true;
		GameCenterCanvas.midlet = midlet;
		started = true;
		ListCache.items=null;
		ListCache.leaderboard=null;
		SessionState.entries=null;
		SessionState.summary=null;
		SessionState.count=null;
		
		CacheStore.iconCache=null;
		CacheStore.imageCache=null;
		// Asks for a collection right after the caches are dropped, so their memory can be
		// reclaimed before the new screens load.
		System.gc();
		challengerId = "-1";
		displayCanvas = new GameLoopCanvas();
		// The constructor sets nextScreenId to 99, which makes updateGameState start the InitTask
		// loader on the first frame.
		instance = new GameCenterCanvas();
		new Thread(displayCanvas).start();
		// The controller is attached after the loop thread starts; the loop then drives this
		// instance's update and paint methods.
		GameLoopCanvas.attach(instance);
		// Read before setCurrent below; read afterwards it would return the center's own canvas
		// and restoreDisplay would have nothing to go back to.
		previousDisplayable = Display.getDisplay(GameCenterCanvas.midlet)
				.getCurrent();
		Display.getDisplay(GameCenterCanvas.midlet).setCurrent(displayCanvas);
	}

	/**
	 * Same start-up as openMainPage but with no challenge callback and no cache clearing, and it
	 * begins on screen 100, which runs LoadTask instead of InitTask.
	 */
	public static void openHomePage(MIDlet midlet) {
		hasCallback=false;
		resetState();
		dialogEnabled = true;
		GameCenterCanvas.midlet = midlet;
		started = true;
		displayCanvas = new GameLoopCanvas();
		instance = new GameCenterCanvas();
		// Overrides the 99 the constructor just set, so the home loader runs instead of the
		// main-page loader.
		instance.nextScreenId = 100;
		new Thread(displayCanvas).start();
		GameLoopCanvas.attach(instance);
		previousDisplayable = Display.getDisplay(GameCenterCanvas.midlet)
				.getCurrent();
		Display.getDisplay(GameCenterCanvas.midlet).setCurrent(displayCanvas);
	}

	/**
	 * Closes the center: stops dialogs, sets nextScreenId to -1, puts back the screen saved on
	 * opening and flags the loop to resume the game.
	 */
	public static void restoreDisplay() {		
		dialogEnabled = false;
		instance.nextScreenId = -1;
		Display.getDisplay(midlet).setCurrent(previousDisplayable);
		GameLoopCanvas.resumeRequested = true;
	}

	/**
	 * Clears the frame counters and every static input and event flag of GameLoopCanvas to their
	 * start values, and drops the previous canvas and saved screen.
	 */
	private static void resetState() {
		displayCanvas = null;
		previousDisplayable = null;
		GameCanvasBase.frameTicks = 0;
		GameCanvasBase.frameDelay = 10;
		GameLoopCanvas.paused = false;
		GameLoopCanvas.resumeRequested = false;
		GameLoopCanvas.keyHeld = false;
		GameLoopCanvas.pointerHeld = false;
		GameLoopCanvas.pendingEvent = null;
		GameLoopCanvas.pendingData = null;
		GameLoopCanvas.startTime = 0L;
		GameLoopCanvas.lastEventTime = 0L;
		GameLoopCanvas.eventCount = 0;
		GameLoopCanvas.eventFlag = false;
		GameLoopCanvas.lastEvent = null;
	}

	/**
	 * Builds an empty two-slot stack and turns all eight modules on; the constructor also sets the
	 * static instance, so the newest object is the one every static method works with.
	 */
	public GameCenterCanvas() {
		instance = this;
		GameCenterCanvas.screenStack = new BaseScreen[2];
		modulesEnabled = new boolean[8];
		for (int i = 0; i < modulesEnabled.length; i++)
			modulesEnabled[i] = true;
		// 99 is the main-page loading screen handled in updateGameState.
		nextScreenId = 99;
	}

	public static void showLoading() {
		loading = true;
	}

	public static void hideLoading() {
		loading = false;
	}

	/**
	 * Must be called before any request: the id builds endpoint paths, appKey goes in a header,
	 * and encodeKey signs each request.
	 */
	public static void setApplicationKeys(int applicationId, String appKey,
			String encodeKey) {
		GameCenterCanvas.applicationId = applicationId;
		GameCenterCanvas.appKey = appKey;
		GameCenterCanvas.encodeKey = encodeKey;
		// Only the id is printed; both keys are masked in the log.
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		System.out.println("ApplicationId:" + applicationId);
		System.out.println("Key:***");
		System.out.println("EncodeKey:***");
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	/**
	 * Stores the platform's soft-key codes in the loop canvas, which reads them when matching key
	 * presses.
	 */
	public static void setSoftKeyCodes(int leftKeyCode, int rightKeyCode) {
		GameLoopCanvas.leftSoftKeyCode = leftKeyCode;
		GameLoopCanvas.rightSoftKeyCode = rightKeyCode;
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		System.out.println("leftSoftKeyCode:" + leftKeyCode);
		System.out.println("rightSoftKeyCode:" + rightKeyCode);
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	/**
	 * Makes up to three registration attempts and stops early once GameCenter reports the user as
	 * registered; currentUser keeps the last answer, which may be null.
	 */
	public static void autoRegister() {
		int error_retry = 0;
		while(error_retry<3){
			// The if covers only the try block, so the first attempt runs at once and attempts two
			// and three each wait one second: a full failure costs three requests and two pauses,
			// plus any retry inside fetchBytes.
			if(error_retry!=0)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {      
					  
				}
				error_retry++;
				currentUser = requestAutoRegister();
				// Success is judged by the platform library's registration state, not by
				// currentUser, so a non-null player alone does not end the loop.
				if(GameCenter.isRegistered())
					break;
		}
		System.out.println(currentUser);
	}

	/**
	 * Calls the auto_reg endpoint and returns the parsed player when the status is "0"; on any
	 * other status it shows the server's message and returns null.
	 */
	private static PlayerInfo requestAutoRegister() {
		boolean connect = false;
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId + "/auto_reg", null);
			// connect records whether any bytes came back, so the handler below can tell a network
			// failure from a bad response.
			connect = data != null;
			// With null data this constructor throws, which sends control to the handler with
			// connect still false.
			String response = new String(data, "UTF-8");
			System.out.println(response);
			InputStream is = new ByteArrayInputStream(data);
			XmlReader input = GameCenterCanvas.createParser(is);
			// The player is parsed before the status is checked; parsePlayer reads to the end of
			// the document when no closing user tag appears.
			PlayerInfo playerInfo = GameCenterCanvas
					.parsePlayer(input);
			is.close();
			if (extractStatus(response).equals("0"))
				return playerInfo;			
			else{
				showDialog(extractMessage(response));
				return null;
			}			
		} catch (Exception e) {			
			// Shows a network-settings message when nothing was received, and a maintenance
			// message when bytes arrived but could not be handled.
			if(!connect){
				System.out.println("net bad....!!!!!!!!!!");
					showDialog("连接失败,请修改网络设置,采用CMWAP连接");
			}else{
				System.out.println("net ok....!!!!!!!!!!");
				showDialog("系统维护中,请稍后登陆");
			}				
			GameLoopCanvas.statusMessage = "getLoginInfo:"
					+ e.getMessage();
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the new nickname, shows whatever message the server returns, and reports whether the
	 * status was "0".
	 */
	private static boolean updateNickName(String nick_name) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/up_nick_name", "name=" + nick_name);
			String message = new String(data, "UTF-8");
			System.out.println("upNickName " + message);
			showServerMessage(message);
			// Any failure, including a missing status tag, lands in the handler and yields false.
			return extractStatus(message).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "upNickName:"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The text is URL-encoded here before it goes into the query string; sortParams decodes it
	 * again, so the signature is computed over the plain text.
	 */
	public static void sendMessage(String friendId, String message) {
		try {
			System.out.println("sending message to.......");
			byte[] data = fetchBytes("/op/message/send_message",
					"friendId=" + friendId + "&message=" + URLEncoder.encode(message, "UTF-8"));
			String response = new String(data, "UTF-8");
			System.out.println("sendMsgTo " + response);
			showServerMessage(response);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "sendMsgTo:"
					+ e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a friend by id, shows the server's message and returns true only for status "0"; the
	 * three friend-request methods below follow the same pattern on their own endpoints.
	 */
	public static boolean deleteFriend(String friendId) {
		try {
			byte[] data = fetchBytes(
					"/op/friend_requests/friend_delete", "friendId="
							+ friendId + "");
			String response = new String(data, "UTF-8");
			System.out.println("deleteUserFriend " + response);
			showServerMessage(response);
			return extractStatus(response).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "deleteUserFriend:"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends a friend request; the return value is true only for status "0".
	 */
	public static boolean addFriend(String friendId) {
		try {
			byte[] data = fetchBytes(
					"/op/friend_requests/friend_add",
					"friendId=" + friendId + "");
			String response = new String(data, "UTF-8");
			System.out.println("addFriend" + response);
			showServerMessage(response);
			return extractStatus(response).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "addFriend"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Accepts a pending friend request; on failure it returns false after logging.
	 */
	public static boolean acceptFriend(String friendId) {
		try {
			byte[] data = fetchBytes(
					"/op/friend_requests/friend_accept",
					"friendId=" + friendId + "");
			String response = new String(data, "UTF-8");
			System.out.println("addFriend" + response);
			showServerMessage(response);
			return extractStatus(response).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "addFriend"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Declines a pending friend request, reporting success only for status "0".
	 */
	public static boolean ignoreFriend(String friendId) {
		try {
			byte[] data = fetchBytes(
					"/op/friend_requests/friend_ignore",
					"friendId=" + friendId + "");
			String response = new String(data, "UTF-8");
			System.out.println("ignoreFriend" + response);
			showServerMessage(response);
			return extractStatus(response).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "ignoreFriend"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns a two-element pair: {"0", server message} on success, or {"999", fixed failure text}
	 * when the status is not "0" or the request fails.
	 */
	public static String[] uploadScore(int score, String leaderboardId) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/leaderboards/", "leaderboard_id=" + leaderboardId
					+ "&score=" + score);
			String response = new String(data, "UTF-8");
			System.out.println("uploadScore " + response);
			String[] result;
			if (extractStatus(response).equals("0"))
				result = new String[]{
					"0",
					extractMessage(response)
				};
			else
				result = new String[]{
					"999",
					"上传成绩失败，请稍后再试"
				};
			System.out.println("+++++++++=+++++"+result[0]+result[1]);
			return result;
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "uploadScore:"
					+ e.getMessage();
			e.printStackTrace();
			return new String[]{
				"999",
				"上传成绩失败，请稍后再试"
			};
		}
	}

	/**
	 * Stores one user setting on the server, the same id and value pairs that getSettingList
	 * returns as ConfigDetail items.
	 */
	public static boolean updateUserSetting(String config_id,
			String config_value) {
		try {
			byte[] data = fetchBytes(
					"/op/user/update_userCfg",
					"config_id=" + config_id + "&config_value=" + config_value);
			String response = new String(data, "UTF-8");
			System.out.println("updateUserSetting" + response);
			showServerMessage(response);
			return extractStatus(response).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "updateUserSetting"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True whenever challengerId holds anything other than the "-1" sentinel.
	 */
	public static boolean hasChallengerId() {
		if (challengerId.equals("-1"))
			return false;
		else
			return true;
	}

	public static void clearChallengerId() {
		challengerId = "-1";
	}

	/**
	 * Creates a challenge against one player and returns a ChallengerInfo whose status field says
	 * what happened; null means the request itself failed.
	 */
	public static ChallengerInfo sponsorChallenge(int experimentNum,
			String timeLong, String byChallengerUid, String g_leaderboard_id) {
		try {
			// people_num, honor_use and challenger_type are always sent with the fixed values 1, 0
			// and 0; only the other four values come from the arguments.
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/challenger/user_sponsor_challenge",
					"experiment_num=" + experimentNum + "&time_long="
							+ timeLong + "&people_num=1" + "&honor_use=0"
							+ "&challenger_type=0" + "&by_challenger_uid="
							+ byChallengerUid + "&g_leaderboard_id="
							+ g_leaderboard_id);
			String response = new String(data, "UTF-8");
			System.out.println("sponsor_challenger " + response);
			ChallengerInfo info;
			String status = extractStatus(response);
			// On success the whole response is parsed again as XML to fill the challenge details;
			// on failure only status and message are copied from the raw text.
			if ("0".equals(status)) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				XmlReader parser = createParser(bais);
				info = parseChallenger(parser);
				info.status = "0";
				showDialog("创建挑战成功");
			} else {
				info = new ChallengerInfo();
				info.status = status;
				info.message = extractMessage(response);
			}
			return info;
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "sponsor_challenger:"
					+ e.getMessage();
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uploads a challenge score using the static challengerId and leaderboardId, and returns {"0",
	 * readable summary} or {"999", failure text}.
	 */
	public static String[] uploadChallengerResult(int score) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/challenger/upload_challenge_score", "challenger_id="
					+ challengerId + "&leaderboard_id=" + leaderboardId
					+ "&challenge_score=" + score);
			final String response = new String(data, "UTF-8");
			System.out.println("uploadChallengerResult " + response);
			String[] result;
			String msg = "";
			if (extractStatus(response).equals("0")) {
				// Open and close tags share an index, so openTags[i] pairs with closeTags[i] when
				// cutting out each value.
				final String[] openTags = { "<message>", "<challengeScore>",
						"<challengeRank>" };
				final String[] closeTags = { "</message>", "</challengeScore>",
						"</challengeRank>" };
				// When the response contains "user", the summary is the message followed by the
				// score and rank when those tags are present; otherwise it is the message alone.
				if (response.indexOf("user") != -1) {
					if (response.indexOf(openTags[0]) != -1)
						msg += response.substring(response.indexOf(openTags[0])
								+ openTags[0].length(), response
								.indexOf(closeTags[0]));
					// Each part is added only if its open tag exists, but the close tag is looked
					// up without a check, so a response with an open tag and no close tag throws
					// and reaches the handler.
					if (response.indexOf(openTags[1]) != -1) {
						msg += " 您的擂台分数为:";
						msg += response.substring(response.indexOf(openTags[1])
								+ openTags[1].length(), response
								.indexOf(closeTags[1]));
					}
					if (response.indexOf(openTags[2]) != -1) {
						msg += " 擂台排名为:";
						msg += response.substring(response.indexOf(openTags[2])
								+ openTags[2].length(), response
								.indexOf(closeTags[2]));
					}
					result = new String[]{
						"0",
						msg
					};
				} else {
					if (response.indexOf(openTags[0]) != -1)
						msg += response.substring(response.indexOf(openTags[0])
								+ openTags[0].length(), response
								.indexOf(closeTags[0]));
					result = new String[]{
						"0",
						msg
					};
				}
			} else
				result = new String[]{
					"999",
					"上传游戏挑战成绩失败,请稍后再试"
				};
			System.out.println("++++++++++++++"+result[0]+result[1]);
			return result;
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "uploadChallengerResult:"
					+ e.getMessage();
			e.printStackTrace();
			return new String[]{
				"999",
				"上传挑战成绩失败，请稍后再试"
			};
		}
	}

	/**
	 * Deletes a challenge by its id and shows the server's message; this parameter shadows the
	 * static challengerId, which is left unchanged.
	 */
	public static boolean deleteChallenger(String challengerId) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/challenger/delete_challenger",
					"challengerId=" + challengerId);
			String response = new String(data, "UTF-8");
			System.out.println("deleteChallenger " + response);

			showServerMessage(response);
			return extractStatus(response).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "deleteChallenger:"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the player's challenge record as four strings: victories, failures, ratio and honor
	 * points, each null when its tag is missing.
	 */
	public static String[] getUserChallenger() {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/challenger/user_challenger", null);
			String response = new String(data, "UTF-8");
			System.out.println("getUserChallenger:" + response);
			InputStream is = new ByteArrayInputStream(data);
			return parseUserChallengerStats(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getUserChallenger:"
					+ e.getMessage();
			e.printStackTrace();
			// On failure the array holds three nulls, one fewer than a parsed result.
			return new String[3];
		}
	}

	/**
	 * Each list getter below sends a page number and page size, logs the raw reply, and returns
	 * parseResponseList's items, or an empty Vector when the request or the parse fails.
	 */
	public static Vector getFriendsScores(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/leaderboards/friends_scores", "pageNo=" + pageNo + "&"
					+ "pageSize=" + pageSize);
			System.out.println("friends_scores" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "friends_scores:"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * data_span is always sent as 0; only the page values come from the caller.
	 */
	public static Vector getHighScores(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/leaderboards/high_scores", "data_span=0&pageNo=" + pageNo
					+ "&" + "pageSize=" + pageSize);
			System.out.println("highScoresTop10"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "highScoresTop10:"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Same endpoint as getHighScores, narrowed to one leaderboard and its type.
	 */
	public static Vector getLeaderboardHighScores(String leaderboardId,
			String type, int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/leaderboards/high_scores", "data_span=0&pageNo=" + pageNo
					+ "&" + "pageSize=" + pageSize + "&leaderboard_id="
					+ leaderboardId + "&leaderboard_type=" + type);
			System.out.println("highScoresTop10"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "highScoresTop10:"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Shows the text between the first message tags in a dialog; a reply without both tags throws
	 * here, which the calling methods catch.
	 */
	private static void showServerMessage(String xmlString) {
		final String openTag = "<message>";
		final String closeTag = "</message>";
		final String message = xmlString.substring(xmlString
				.indexOf(openTag)
				+ openTag.length(), xmlString.indexOf(closeTag));
		System.out.println("+++message:"+message);
		showDialog(message);
	}

	/**
	 * Cuts out the text between the first "<message>" and the first "</message>"; it uses the same
	 * method of cutting as extractStatus below.
	 */
	private static String extractMessage(String response) {
		final String openTag = "<message>";
		final String closeTag = "</message>";
		return response.substring(response.indexOf(openTag)
				+ openTag.length(), response.indexOf(closeTag));
	}

	/**
	 * For "<r><status>0</status>" the open tag is at 3, the value starts at 3 + 8 = 11 and the
	 * close tag is at 12, giving "0"; without the tags, substring throws and the caller's handler
	 * runs.
	 */
	private static String extractStatus(String response) {
		final String openTag = "<status>";
		final String closeTag = "</status>";
		return response.substring(response.indexOf(openTag)
				+ openTag.length(), response.indexOf(closeTag));
	}

	/**
	 * Builds the query from paging plus whichever of name and tel are non-empty, trimmed and
	 * URL-encoded; with both empty it sends paging alone.
	 */
	public static Vector findPlayers(String userName, String userTel,
			int pageNo, int pageSize) {
		try {
			String data = "pageNo=" + pageNo + "&" + "pageSize=" + pageSize;
			if (userName != null && !"".equals(userName))
				data += "&name=" + URLEncoder.encode(userName.trim(), "UTF-8");
			if (userTel != null && !"".equals(userTel))
				data += "&tel=" + URLEncoder.encode(userTel.trim(), "UTF-8");
			System.out.println("...................." + data);
			byte[] bytes = fetchBytes("/op/friend_requests/friend_query",
					data);
			System.out.println("findPlayers" + new String(bytes, "UTF-8"));
			InputStream is = new ByteArrayInputStream(bytes);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "findPlayers"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getFriendList(int pageNo, int pageSize) {
		try {
			byte[] bytes = fetchBytes(
					"/op/friend_requests/friend_list", "pageNo=" + pageNo
							+ "&" + "pageSize=" + pageSize);
			System.out.println("getFriendList" + new String(bytes, "UTF-8"));
			InputStream is = new ByteArrayInputStream(bytes);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getFriendList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getFriendApplyList(int pageNo, int pageSize) {
		try {
			byte[] bytes = fetchBytes(
					"/op/friend_requests/friend_applyList", "pageNo="
							+ pageNo + "&" + "pageSize=" + pageSize);
			System.out.println("getFriendApplyList"
					+ new String(bytes, "UTF-8"));
			InputStream is = new ByteArrayInputStream(bytes);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getFriendApplyList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Fetches the leaderboard list and decides from the root element which kind of answer it is: a
	 * list of leaderboard types goes to LeaderboardCache, while direct entries go to ListCache and
	 * switch to screen 12.
	 */
	public static void getLeaderboardType() {
		try {
			GameLoopCanvas.statusMessage = ".....0";
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/leaderboards/game_type_leaderboard_list", null);
			GameLoopCanvas.statusMessage = ".....00";
			System.out.println("getLeadBoardTypeList"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			// A separate reader is used just to look at the root tag; the same bytes are parsed
			// again from the start by parseResponseList below.
			XmlReader input = new XmlReader(new InputStreamReader(is, "UTF-8"));
			GameLoopCanvas.statusMessage = ".....1";
			// Two steps are taken so the reader rests on the root element; the switch below acts
			// only if that event is a start tag.
			input.next();
			input.next();
			GameLoopCanvas.statusMessage = "++++++++"+(input
					.getName());
			switch (input.getEventType()) {
			case 2:
				if (input.getName().equals("gameLeaderboardListResponse")) {
					GameLoopCanvas.statusMessage = ".....ranktype";
					isGameLeaderboardList = true;
					LeaderboardCache.items = parseResponseList(new ByteArrayInputStream(
						data));	
				}else if (input.getName().equals("leaderboardResponse")){
					GameLoopCanvas.statusMessage = ".....rankdouble";
					isGameLeaderboardList = false;
					// Entries came back directly, so the spinner is cleared before the list screen
					// is requested.
					GameCenterCanvas.instance.loading = false;
					ListCache.items = parseResponseList(new ByteArrayInputStream(
							data));	
					// parseResponseList has just set the static paging from this response, so the
					// copies here match the list being cached.
					ListCache.totalPages = GameCenterCanvas.totalPages;
					ListCache.currentPage = GameCenterCanvas.currentPage;
					ListCache.pageNumber = ListCache.currentPage;								
					GameCenterCanvas.instance.nextScreenId=12;					
				}else{
					// Any other root tag is treated as a failure and handed to the catch below.
					throw new Exception();
				}
				}
		} catch (Throwable e) {
			// Everything, checked exceptions included, is rethrown unchanged instead of being
			// logged and swallowed as the other request methods do, so callers see the failure.
			throw rethrow(e);
		}		
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable is not checked at run time, so the original throwable
		// leaves as is; the RuntimeException return type lets callers write "throw rethrow(e)" so
		// the compiler knows the method never returns normally.
		throw (T) thrown;
	}

	/**
	 * Fetches the game's level list, which parseResponseList turns into LeaderboardInfo items
	 * through parseLevels.
	 */
	public static Vector getGameLevels() {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/leaderboards/game_levels", null);
			System.out.println("getGameLevels" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getGameLevels"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Fetches game-wide activity entries, returned as GameState items holding only the message
	 * text.
	 */
	public static Vector getMovementList(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/game_movement", "pageNo=" + pageNo + "&" + "pageSize="
					+ pageSize);
			System.out.println("getMovementList" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getMovementList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getFriendMovementList(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/friend_movement", "pageNo=" + pageNo + "&"
					+ "pageSize=" + pageSize);
			System.out.println("getFriendMovementList"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getMovementList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Same as the movement lists above but for one user, chosen by uid.
	 */
	public static Vector getUserMovementList(String u_uid, int pageNo,
			int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/user_movement", "uid=" + u_uid + "&pageNo=" + pageNo
					+ "&" + "pageSize=" + pageSize);
			System.out.println("getUserMovementList"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getUserMovementList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getUserGameList(String u_uid, int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/user_game_list", "uid=" + u_uid + "&pageNo=" + pageNo
					+ "&" + "pageSize=" + pageSize);
			System.out.println("getUserGameList" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getUserMovementList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Fetches all achievements of this game; there is no paging, so totalPages and currentPage end
	 * at 1 unless the reply's container tag carries page attributes.
	 */
	public static Vector getAchievementList() {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/achievements", null);
			System.out
					.println("getAchievementList" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getAchievementList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getAchievementRankList(String friend_flag, int pageNo,
			int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/achievement/achievement_leaderboard", "friend_flag="
					+ friend_flag + "&pageNo=" + pageNo + "&" + "pageSize="
					+ pageSize);
			System.out.println("getAchievementRankList"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getAchievementRankList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Uses parseMessages rather than parseResponseList, because message lists use a messages
	 * container and message items.
	 */
	public static Vector getMessageList(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/message/receive_messages", "pageNo="
					+ pageNo + "&" + "pageSize=" + pageSize);
			System.out.println("getMessageList" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseMessages(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getMessageList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getSysMessageList(int pageNo, int pageSize,
			boolean is_all) {
		try {
			byte[] data;
			// With is_all the request sends paging and all_flag=1; otherwise it sends no
			// parameters at all.
			if (is_all)
				data = fetchBytes("/op/message/user_sys_msgList", "pageNo="
						+ pageNo + "&" + "pageSize=" + pageSize + "&all_flag=1");
			else
				data = fetchBytes("/op/message/user_sys_msgList", null);
			System.out
					.println("getSysMessageList" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseMessages(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getSysMessageList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Deletes one message by its msgid, shows the server's reply and returns true only for status
	 * "0".
	 */
	public static boolean deleteMessage(String msgid) {
		try {
			byte[] data = fetchBytes("/op/message/delete_message", "msgid="
					+ msgid);
			String response = new String(data, "UTF-8");
			System.out.println("deleteMessage " + response);
			showServerMessage(response);
			return extractStatus(response).equals("0");
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "deleteMessage"
					+ e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	public static Vector getRecommendedGames(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/gameStore/recommended_game_list", "pageNo=" + pageNo
					+ "&" + "pageSize=" + pageSize);
			System.out.println("getMoreGame" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getMoreGame"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getChallengerArenaList(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/challenger/my_challenge_list", "pageNo=" + pageNo + "&"
					+ "pageSize=" + pageSize);
			System.out.println("getChallengerArenaList"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getChallengerArenaList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getChallengerResultList(int pageNo, int pageSize) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/challenger/my_challenge_exp", "pageNo=" + pageNo + "&"
					+ "pageSize=" + pageSize);
			System.out.println("getChallengerResultList"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getChallengerResultList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getChallengerSituationList(int pageNo, int pageSize,
			String challenger_id) {
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/challenger/challenge_situation", "pageNo=" + pageNo
					+ "&" + "pageSize=" + pageSize + "&challenger_id="
					+ challenger_id);
			System.out.println("getChallengerSituationList"
					+ new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getChallengerResultList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Returns the user's settings as ConfigDetail items; there are no paging parameters.
	 */
	public static Vector getSettingList() {
		try {
			byte[] data = fetchBytes("/op/user/user_cfgDetails_list", null);
			System.out.println("getSettingList" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			return parseResponseList(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getSettingList"
					+ e.getMessage();
			e.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Resets all eight switches to true, then lets the server turn them off; if the request or the
	 * parse fails, the switches stay true.
	 */
	public static void loadModulesEnabled() {
		modulesEnabled = new boolean[8];
		for (int i = 0; i < modulesEnabled.length; i++)
			modulesEnabled[i] = true;
		System.out.println("getModulesEnabled");
		try {
			byte[] data = fetchBytes("/op/games/" + applicationId
					+ "/product_module_list", null);
			System.out.println("getModulesEnabled" + new String(data, "UTF-8"));
			InputStream is = new ByteArrayInputStream(data);
			parseModules(is);
		} catch (Exception e) {
			GameLoopCanvas.statusMessage = "getMoreGame"
					+ e.getMessage();
			e.printStackTrace();
		}
		// Shows a dialog only when every one of the eight switches ended up false.
		boolean allFalse = true;
		for (int i = 0; i < modulesEnabled.length; i++) {
			if (modulesEnabled[i] == true) {
				allFalse = false;
				break;
			}
		}
		if (allFalse)
			showDialog("弱联网功能未开启");
	}

	// XmlReader event types: 1 = end of document, 2 = start tag, 3 = end tag
	private static void parseModules(InputStream inputStream) throws IOException {
		// Scans the whole document; each known tag's following text event is read, and only the
		// exact string "true" after trimming turns a module on, so "True" or an empty value turns
		// it off.
		XmlReader input = new XmlReader(new InputStreamReader(inputStream,"UTF-8"));
		do {
			if (input.next() == 1)
				return;
			switch (input.getEventType()) {
				case 2 :
					if (input.getName().equals("leaderboard")) {
						input.next();
						modulesEnabled[0] = "true".equals(input.getText()
								.trim());
					} else if (input.getName().equals("achievement")) {
						input.next();
						modulesEnabled[1] = "true".equals(input.getText()
								.trim());
					} else if (input.getName().equals("challenger")) {
						input.next();
						modulesEnabled[2] = "true".equals(input.getText()
								.trim());
					} else if (input.getName().equals("friend")) {
						input.next();
						modulesEnabled[3] = "true".equals(input.getText()
								.trim());
					} else if (input.getName().equals("message")) {
						input.next();
						modulesEnabled[5] = "true".equals(input.getText()
								.trim());
					} else if (input.getName().equals("stroll")) {
						input.next();
						modulesEnabled[6] = "true".equals(input.getText()
								.trim());
					} else if (input.getName().equals("userAccount")) {
						input.next();
						modulesEnabled[7] = "true".equals(input.getText()
								.trim());
					}
					break;
			}
		} while (true);
	}

	/**
	 * Collects GameText items from both message and sysMsgList tags, and takes paging from the
	 * messages container when it has at least two attributes.
	 */
	private static Vector parseMessages(InputStream inputStream) throws IOException {
		totalPages = 1;
		currentPage = 1;
		XmlReader input = new XmlReader(new InputStreamReader(inputStream,"UTF-8"));
		Vector items = new Vector();
		do {
			if (input.next() == 1)
				return items;
			switch (input.getEventType()) {
				case 2 :
					if (input.getName().equals("message")) {
						try {
							GameText message = parseMessage(input);
							items.addElement(message);
						} catch (Exception ex) {

							ex.printStackTrace();
						}
					} else if (input.getName().equals("messages")) {
						// The attribute count guard skips a container without paging data; a
						// non-numeric value makes parseInt throw out of this method.
						if (input.getAttributeCount() >= 2) {
							totalPages = Integer.parseInt(input
									.getAttribute("pagecount"));
							currentPage = Integer.parseInt(input
									.getAttribute("currentPage"));
						}
					} else if (input.getName().equals("sysMsgList")) {
						// parseMessage returns at the next closing message tag, so an item opened
						// by sysMsgList keeps reading until one appears or the document ends.
						try {
							GameText message = parseMessage(input);
							items.addElement(message);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;

				case 3 :
					if (input.getName().equals("messages")) {
					}
					break;
			}
		} while (true);
	}

	/**
	 * Walks one response and turns every recognised item tag into an object, appending them in
	 * document order; a broken item is logged and skipped while the rest of the list still loads.
	 */
	private static Vector parseResponseList(InputStream inputStream) throws IOException {
		totalPages = 1;
		currentPage = 1;
		XmlReader input = new XmlReader(new InputStreamReader(inputStream,"UTF-8"));
		Vector items = new Vector();
		do {
			if (input.next() == 1)
				return items;
			switch (input.getEventType()) {
				case 2 :
					// A status other than "0" ends parsing at once and returns whatever items were
					// already collected, usually none because status comes first.
					if (input.getName().equals("status")) {
						try {
							input.next();
							if (!"0".equals(input.getText()))
								return items;
						} catch (Exception e) {
							GameLoopCanvas.statusMessage = "parseComment: "
									+ e.getMessage();
							e.printStackTrace();
						}
					}else if (input.getName().equals("user")
							|| input.getName().equals("highScore")) {
						// Each item parser consumes events up to its own closing tag, so this loop
						// resumes just after the item.
						try {
							PlayerInfo userInfo = parsePlayer(input);
							items.addElement(userInfo);
						} catch (Exception e) {
							GameLoopCanvas.statusMessage = "parseHighScore: "
									+ e.getMessage();
							e.printStackTrace();
						}
					} else if (input.getName().equals("movement")) {
						try {
							GameState movement = parseMovement(input);
							items.addElement(movement);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if(input.getName().equals("userGame")){
						try {
							GameInfo game = parseGameInfo(input);
							items.addElement(game);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (input.getName().equals("game")) {
						try {
							GameInfo game = parseGameInfo(input);
							items.addElement(game);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (input.getName().equals("levels")) {
						try {
							LeaderboardInfo level = parseLevels(input);
							items.addElement(level);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (input.getName().equals("achievement")) {
						try {
							AchievementInfo achieveInfo = parseAchievement(input);
							items.addElement(achieveInfo);
						} catch (Exception e) {
							GameLoopCanvas.statusMessage = "parseAchievement: "
									+ e.getMessage();
							e.printStackTrace();
						}
					} else if (input.getName().equals("gameInfo")) {
						try {
							GameInfo game = parseGameInfo(input);
							items.addElement(game);
						} catch (Exception e) {
							GameLoopCanvas.statusMessage = "parseGameNesting: "
									+ e.getMessage();
							e.printStackTrace();
						}
					}else if (input.getName().equals("users")
							|| input.getName().equals("highScores")
							|| input.getName().equals("applyList")
							|| input.getName().equals("comments")
							|| input.getName().equals("challengers")
							|| input.getName().equals("movements")
							|| input.getName().equals("gameList")) {
						// These container tags carry the paging for the list; with fewer than two
						// attributes the values stay at 1.
						if (input.getAttributeCount() >= 2) {
							totalPages = Integer.parseInt(input
									.getAttribute("pagecount"));
							currentPage = Integer.parseInt(input
									.getAttribute("currentPage"));
						}
					} 
					else if (input.getName().equals("leaderboard")){
						try{
						LeaderboardInfo leaderboard = parseLeaderBoard(input);
						items.addElement(leaderboard);
						}catch(Exception e){
							GameLoopCanvas.statusMessage = "parseLeaderBoardType: "
									+ e.getMessage();
							e.printStackTrace();
						}
					}else if (input.getName().equals("message")){
						try{
							System.out.println("this is praseXMl");
						GameText message = parseMessage(input);
						items.addElement(message);
						}catch(Exception e){
							GameLoopCanvas.statusMessage = "parseMessageType: "
									+ e.getMessage();
							e.printStackTrace();
						}
					}else if (input.getName().equals("challenger")){
						try{
							System.out.println("this is praseXMl");
						ChallengerInfo challenger = parseChallenger(input);
						items.addElement(challenger);
						}catch(Exception e){
							GameLoopCanvas.statusMessage = "parseChallengerInfo: "
									+ e.getMessage();
							e.printStackTrace();
						}
					}else if (input.getName().equals("challengeUser")){
						try{
							System.out.println("this is praseXMl");
						PlayerInfo challengeUser = parseChallengeUser(input);
						items.addElement(challengeUser);
						}catch(Exception e){
							GameLoopCanvas.statusMessage = "parseChallengerSituation: "
									+ e.getMessage();
							e.printStackTrace();
						}
					}else if(input.getName().equals("cfgDetails")){
						try{
							System.out.println("cfgDetails");
						ConfigDetail configDetail = parseConfigDetail(input);
						items.addElement(configDetail);
						}catch(Exception e){
							GameLoopCanvas.statusMessage = "parseChallengerInfo: "
									+ e.getMessage();
							e.printStackTrace();
						}
					}
					break;
				case 3 :
					if (input.getName().equals("users")) {
					} else if (input.getName().equals("highScores")) {
					}
					
			}
		} while (true);
	}

	/**
	 * Wraps a byte stream in a UTF-8 reader; the caller closes the stream.
	 */
	private static XmlReader createParser(InputStream inputStream) throws IOException {
		return new XmlReader(new InputStreamReader(inputStream,"UTF-8"));
	}

	/**
	 * Fills four slots by tag name and returns at the closing userChallengerResponse tag or at end
	 * of document, whichever comes first.
	 */
	private static String[] parseUserChallengerStats(InputStream inputStream) throws IOException {
		String[] bundle = new String[4];
		XmlReader input = new XmlReader(new InputStreamReader(inputStream,"UTF-8"));
		do {
			if (input.next() == 1)
				return bundle;
			switch (input.getEventType()) {
				case 2 :
					if (input.getName().equals("victoryNum")) {
						input.next();
						bundle[0] = input.getText();
					} else if (input.getName().equals("failureNum")) {
						input.next();
						bundle[1] = input.getText();
					} else if (input.getName().equals("ratio")) {
						input.next();
						bundle[2] = input.getText();
					} else if (input.getName().equals("honorPoints")) {
						input.next();
						bundle[3] = input.getText();
					}
					break;
					case 3 :
						if (input.getName().equals("userChallengerResponse"))
						return bundle;
						break;
				}
			} while (true);
	}
	/**
	 * Reads id, name and value until the closing cfgDetails tag; description is stepped over
	 * without being kept.
	 */
	private static ConfigDetail parseConfigDetail(XmlReader parser)throws IOException{
		ConfigDetail configDetail = new ConfigDetail();
		do {
			if (parser.next() == 1)
				return configDetail;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("configId")) {
						parser.next();
						configDetail.configId = parser.getText();
					} else if (parser.getName().equals("configName")) {
						parser.next();
						configDetail.configName = parser.getText();
					} else if (parser.getName().equals("description")) {
						parser.next();
					} else if (parser.getName().equals("configValue")) {
						parser.next();
						configDetail.configValue = parser.getText();						
					} 
					break;
				case 3 :
					if (parser.getName().equals("cfgDetails"))
						return configDetail;
						break;
				}
			} while (true);
	}
	
	/**
	 * Only the message text is kept; uid, name and picture URL are stepped over so their text is
	 * not mistaken for another field.
	 */
	private static GameState parseMovement(XmlReader parser)
			throws IOException {
		GameState movement = new GameState();
		do {
			if (parser.next() == 1)
				return movement;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("uid")) {
						parser.next();
					} else if (parser.getName().equals("name")) {
						parser.next();
					} else if (parser.getName().equals("profilePictureUrl")) {
						parser.next();
					} else if (parser.getName().equals("message")) {
						parser.next();
						movement.message = parser.getText();
					}
					break;
					
				case 3 :
					if (parser.getName().equals("movement"))
						return movement;
					
			}
		} while (true);
	}
	
	/**
	 * feint is parsed as an int, so a non-numeric value throws and parseResponseList drops this
	 * achievement.
	 */
	private static AchievementInfo parseAchievement(XmlReader parser)
			throws IOException {
		AchievementInfo achieveInfo = new AchievementInfo();
		do {
			if (parser.next() == 1)
				return achieveInfo;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("iconUrl")) {
						parser.next();
					} else if (parser.getName().equals("title")) {
						parser.next();
						achieveInfo.title = parser.getText();
					} else if (parser.getName().equals("description")) {
						parser.next();
						achieveInfo.description = parser.getText();
					} else if (parser.getName().equals("feint")) {
						parser.next();
						achieveInfo.feint = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("isUnlocked")) {
						parser.next();
						// Only the exact text "true" unlocks; any other value, including "TRUE",
						// leaves it locked.
						achieveInfo.isUnlocked = "true".equals(parser.getText());
					} else if (parser.getName().equals("unlockDate")) {
						parser.next();
						achieveInfo.unlockDate = parser.getText();
					}
					break;
					
				case 3 :
					if (parser.getName().equals("achievement"))
						return achieveInfo;					
			}
		} while (true);
	}

	/**
	 * Reads a challenge until its closing challenger tag; challengerType must be numeric, and
	 * several timing and count fields are stepped over without being stored.
	 */
	private static ChallengerInfo parseChallenger(XmlReader parser)
			throws IOException {
		ChallengerInfo challenger = new ChallengerInfo();
		do {
			if (parser.next() == 1)
				return challenger;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("challengerId")) {
						parser.next();
						challenger.challengerId = parser.getText();
					} else if (parser.getName().equals("content")) {
						parser.next();
						challenger.content = parser.getText();
					} else if (parser.getName().equals("challengerUid")) {
						parser.next();
						challenger.challengerUid = parser.getText();
					} else if (parser.getName().equals("ratio")) {
						parser.next();
					} else if (parser.getName().equals("honorPoints")) {						
						parser.next();
					} else if (parser.getName().equals("challengerType")) {
						parser.next();
						challenger.challengerType = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("participantNum")) {
						parser.next();
					} else if (parser.getName().equals("score")) {
						parser.next();
					} else if (parser.getName().equals("availableTime")) {
						parser.next();
					} else if (parser.getName().equals("startTime")) {
						parser.next();
					} else if (parser.getName().equals("experimentNum")) {
						parser.next();
					} else if (parser.getName().equals("leaderboardId")) {
						parser.next();
						challenger.leaderboardId = parser.getText();
					}
					break;
					
				case 3 :
					if (parser.getName().equals("challenger"))
						return challenger;					
			}
		} while (true);
	}

	/**
	 * Reads one participant of a challenge; score and rank must be integers or the item is dropped
	 * by the caller.
	 */
	private static PlayerInfo parseChallengeUser(XmlReader parser)
			throws IOException {
		PlayerInfo challengeUser = new PlayerInfo();
		do {
			if (parser.next() == 1)
				return challengeUser;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("name")) {
						parser.next();
						challengeUser.name = parser.getText();
					} else if (parser.getName().equals("uid")) {
						parser.next();
						challengeUser.uid = parser.getText();
					} else if (parser.getName().equals("challengeScore")) {
						parser.next();
						challengeUser.score = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("challengeRank")) {
						parser.next();
						challengeUser.rank = Integer.parseInt(parser.getText());
					}
					break;
					
				case 3 :
					if (parser.getName().equals("challengeUser"))
						return challengeUser;
										
			}
		} while (true);
	}

	/**
	 * Stops at the first closing message tag; a nested message start tag is stepped over, so its
	 * text does not overwrite the fields already read.
	 */
	private static GameText parseMessage(XmlReader parser)
			throws IOException {
		GameText message = new GameText();
		do {
			if (parser.next() == 1)
				return message;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("msgid")) {
						parser.next();
						message.msgid = (parser.getText());
					}  else if (parser.getName().equals("msgfromid")) {
						parser.next();
						message.msgfromid = (parser.getText());
					} else if (parser.getName().equals("msgfrom")) {
						parser.next();
						message.msgfrom = (parser.getText());
					} else if (parser.getName().equals("content")) {
						parser.next();
						message.content = parser.getText();
					} else if (parser.getName().equals("dateline")) {
						parser.next();
						message.dateline = parser.getText();
					} else if (parser.getName().equals("status")) {
						parser.next();
						// status is parsed as an int, so a non-numeric value throws out of this
						// method and the message is not added.
						message.status = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("msgTitle")) {
						parser.next();
					} else if (parser.getName().equals("message")) {
						parser.next();
					} else if (parser.getName().equals("type")) {
						parser.next();
					} else if (parser.getName().equals("createDate")) {
						parser.next();
					} else if (parser.getName().equals("subject")) {
						parser.next();
					}
					break;
				case 3 :
					if (parser.getName().equals("message"))
						return message;
					
			}
		} while (true);
	}

	/**
	 * Accepts two names for several fields: name or nickName for the name, gamerScore or score for
	 * the score, feint or gameFeint for feint; the later tag wins when both appear.
	 */
	private static PlayerInfo parsePlayer(XmlReader parser)
			throws IOException {
		PlayerInfo player = new PlayerInfo();
		do {
			if (parser.next() == 1)
				return player;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("uid")) {
						parser.next();
						player.uid = (parser.getText());
					} else if (parser.getName().equals("ub")) {
						parser.next();
						player.ub = (parser.getText());
					} else if (parser.getName().equals("gameFeint")) {
						parser.next();
						player.feint = (parser.getText());
					} else if (parser.getName().equals("rank")) {
						parser.next();
						player.rank = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("name")
							|| parser.getName().equals("nickName")) {
						parser.next();
						player.name = parser.getText();
					} else if (parser.getName().equals("gamerScore")
							|| parser.getName().equals("score")) {
						parser.next();
						player.score = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("profilePictureUrl")) {
						parser.next();
						player.profilePictureUrl = parser.getText();
					} else if (parser.getName().equals("province")) {
						parser.next();
						player.province = parser.getText();
					} else if (parser.getName().equals("city")) {
						parser.next();
						player.city = parser.getText();
					} else if (parser.getName().equals("mood")) {
						parser.next();
						player.mood = parser.getText();
					} else if (parser.getName().equals("feint")) {
						parser.next();
						player.feint = (parser.getText());
					} else if (parser.getName().equals("completeDate")) {
						parser.next();
						player.completeDate = (parser.getText());
					} else if (parser.getName().equals("achievementNum")) {
						parser.next();
						player.achievementNum = (parser.getText());
					}
					break;
				case 3 :
					// Ends at a closing user or highScore tag; otherwise it reads to end of
					// document, as in the registration reply.
					if (parser.getName().equals("user")
							|| parser.getName().equals("highScore"))
						return player;
			}
		} while (true);
	}

	/**
	 * One parser serves three item tags (gameInfo, userGame and game) and ends at the closing tag
	 * of any of them; only name, image URL, user count and details URL are kept.
	 */
	private static GameInfo parseGameInfo(XmlReader input)
			throws IOException {
		GameInfo game = new GameInfo();
		do {
			if (input.next() == 1)
				return game;
			switch (input.getEventType()) {
				case 2 :
					if (input.getName().equals("productName")) {
						input.next();
						game.productName = input.getText();
					} else if (input.getName().equals("productId")) {
						input.next();
					} else if (input.getName().equals("lastDate")) {
						input.next();
					} else if (input.getName().equals("typeName")) {
						input.next();
					} else if (input.getName().equals("gameImgUrl")) {
						input.next();
						game.gameImgUrl = input.getText();
					} else if (input.getName().equals("userNum")) {
						input.next();
						game.userNum = input.getText();
					} else if (input.getName().equals("sharingNum")) {
						input.next();
					} else if (input.getName().equals("achievementNum")) {
						input.next();
					} else if (input.getName().equals("gameFeint")) {
						input.next();
					} else if (input.getName().equals("highestScore")) {
						input.next();
					} else if (input.getName().equals("rank")) {
						input.next();
					} else if (input.getName().equals("gameDetailsUrl")) {
						input.next();
						game.gameDetailsUrl = (input.getText());
					}
					break;
				case 3 :
					if (input.getName().equals("gameInfo")||(input.getName().equals("userGame"))||(input.getName().equals("game")))
						return game;
		
			}
		} while (true);
	}

	/**
	 * Takes leaderboardId and parent from the start tag's attributes before advancing, then reads
	 * title and type from child tags.
	 */
	private static LeaderboardInfo parseLeaderBoard(XmlReader parser)
			throws IOException {
		LeaderboardInfo leaderboard = new LeaderboardInfo();
		leaderboard.leaderboardId = parser.getAttribute("leaderboardId");
		leaderboard.parent = parser.getAttribute("parent");
		System.out.println("this is parseLeaderBoardFromXml");
		System.out.println(leaderboard.parent);
		do {
			if (parser.next() == 1)
				return leaderboard;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("title")) {
						parser.next();
						leaderboard.title = (parser.getText());
					} else if (parser.getName().equals("type")) {
						parser.next();
						leaderboard.type =(parser.getText());						
					} else if (parser.getName().equals("description")) {
						parser.next();
					} else if (parser.getName().equals("startTime")) {						
						parser.next();
					} else if (parser.getName().equals("endTime")) {
						parser.next();
					}
					break;
				case 3 :
					if (parser.getName().equals("leaderboard"))
						return leaderboard;
			}
		} while (true);
	}
	
	/**
	 * Unlike parseLeaderBoard, the id here comes from a child leaderboardId tag rather than an
	 * attribute.
	 */
	private static LeaderboardInfo parseLevels(XmlReader parser)
			throws IOException {
		LeaderboardInfo leaderboard = new LeaderboardInfo();
		do {
			if (parser.next() == 1)
				return leaderboard;
			switch (parser.getEventType()) {
				case 2 :
					if (parser.getName().equals("title")) {
						parser.next();
						leaderboard.title=(parser.getText());
					} else if (parser.getName().equals("leaderboardId")) {
						parser.next();
						leaderboard.leaderboardId=(parser.getText());
					}
					break;
				case 3 :
					if (parser.getName().equals("levels"))
						return leaderboard;
					
					
			}
		} while (true);
	}	

	/**
	 * Tries once, waits one second and tries again on null; the one-second pause also outlasts
	 * minRequestInterval, so a repeat that getHttpBytes held back goes through on the second try,
	 * e.g. two quick getFriendList(1, 10) calls send twice, one second apart.
	 */
	private static byte[] fetchBytes(String url, String queryString) {
		byte[] data = getHttpBytes(url, queryString);
		if (data == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			data = getHttpBytes(url, queryString);
		}
		return data;
	}

	/**
	 * Sends one signed GET and returns the raw body only when the reply's Content-Type contains
	 * application/octet-stream; any other type, or any exception, gives null.
	 */
	private static byte[] getHttpBytes(String url, String queryString) {
		HttpConnection hc = null;
		InputStream is = null;
		try {
			GameLoopCanvas.statusMessage = "getHttpBytes_data:0";
			String data = queryString;
			String path = url;
			// the same request repeated within minRequestInterval is not sent
			if ((System.currentTimeMillis()-lastRequestTime) < minRequestInterval){
				// With no query string, a call counts as a repeat only if the last one also had
				// none and the path matches; with one, both query string and path must match.
				if (data == null){
					if (lastData == null && path.equals(lastUrl)){
						System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
						System.out.println("url:"+path);
						System.out.println("url_last:"+lastUrl);
						System.out.println("data:"+data);
						System.out.println("data_last:"+lastData);
						System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
						return null;
					}
				}
				else if (data.equals(lastData) && path.equals(lastUrl)){
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					System.out.println("url:"+path);
					System.out.println("url_last:"+lastUrl);
					System.out.println("data:"+data);
					System.out.println("data_last:"+lastData);
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					return null;
				}
			}
			// Recorded only for calls that pass the check, so held-back repeats do not extend the
			// one-second window.
			lastUrl = url;
			lastData = queryString;
			lastRequestTime = System.currentTimeMillis();
			url = "http://api.gamehub.example/cmgcenter" + url;
					if (data != null)
						url += "?" + encodeParams(data);
				    // The connection goes to server() plus "/cmgcenter" and the path, with the
				    // encoded query appended when there is one.
				    if (data == null){
						System.out.println(server() + "/" + "cmgcenter"
						+ path);
						hc = (HttpConnection) Connector
						.open(server() + "/" + "cmgcenter"
								+ path);
				    }
				    else{
				    	hc = (HttpConnection) Connector
						.open(server() + "/" + "cmgcenter"
								+ path +"?"+ encodeParams(data));
				    	
				    }				    							
			// The service host is named in this header separately from the host the connection
			// opens.
			hc.setRequestProperty("X-Online-Host", "api.gamehub.example");
			hc.setRequestMethod("GET");
			// The signature is computed from sorted, decoded parameters, so it does not depend on
			// the order the caller built the query in.
			String signature = signature(path, sortParams(data));
			hc.setRequestProperty("X-OF-Signature", signature);
			System.out.println(" sig  "+ signature(path, data));
			hc.setRequestProperty("X-OF-Key", GameCenterCanvas.appKey);
			hc.setRequestProperty("Response-Type", "xml");
			// Identity headers are added only when present: calling line id when non-empty, UB and
			// UID once currentUser has them.
			if (GameCenterCanvas.callingLineId != null
					&& !GameCenterCanvas.callingLineId.equals(""))
				hc.setRequestProperty("x-up-calling-line-id",
						GameCenterCanvas.callingLineId);
			if (currentUser != null && currentUser.ub != null)
				hc.setRequestProperty("UB", currentUser.ub);
			if (currentUser != null && currentUser.uid != null)
				hc.setRequestProperty("UID", currentUser.uid);
			hc.setRequestProperty("OS_TYPE", "2");
			GameLoopCanvas.statusMessage = "getHttpBytes_data:1";
			is = hc.openInputStream();
			// getHeaderField gives null when the header is absent, so indexOf below throws and the
			// catch returns null.
			String contentType = hc.getHeaderField("Content-Type");
			if (contentType.indexOf("application/octet-stream") != -1) {
				GameLoopCanvas.statusMessage = "getHttpBytes_data:2";
				byte[] body = readAllBytes(is);
				String status = extractStatus(new String(body, "UTF-8"));
				// status 1003: register the user again
				if ("1003".equals(status) && !path.endsWith("/auto_reg"))
					autoRegister();
				return body;
			}
			// A reply of any other content type is treated like no reply, which lets fetchBytes
			// retry.
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			// The stream and the connection are closed only when a connection was opened; a
			// failure while closing is logged, not rethrown.
			if (hc != null) {
				try {
					if (is != null)
						is.close();
					hc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// the game center's server (host:port) from the system property gamecenter.server: the stand-in on this machine
	private static String server() {
		String server = System.getProperty("gamecenter.server");
		return "http://" + (server == null ? "127.0.0.1:8280" : server);
	}

	/**
	 * Splits on "&", encodes each "name=value" piece whole with UrlCodec and joins them again;
	 * null or empty input gives "".
	 */
	private static String encodeParams(String originalParams) {
		String params = "";
		if (originalParams == null || "".equals(originalParams))
			return params;
		for (String str : StringUtils.split(originalParams, "&")) {
			params += UrlCodec.encode(str, "UTF-8") + "&";
		}
		// Drops the "&" left after the last piece.
		params = params.substring(0, params.length() - 1);
		return params;
	}

	/**
	 * Turns a query string into the canonical form that is signed: each value is URL-decoded, the
	 * pairs are sorted with ParamComparator, and they are joined as name=value with "&".
	 */
	private static String sortParams(String queryString) throws IOException {
		String params = "";
		if (queryString == null || "".equals(queryString))
			return params;
		final String[] vs = StringUtils.split(queryString, "&");
		QueryParam[] array = new QueryParam[vs.length];
		for (int i = 0; i < array.length; i++) {
			// The split is at the first "="; a piece without one makes substring throw, which
			// getHttpBytes turns into a null reply.
			int eq = vs[i].indexOf('=');
			final QueryParam queryParam = new QueryParam();
			queryParam.setName(vs[i].substring(0, eq));
			// Values arrive already encoded by callers such as findPlayers, so decoding here means
			// "a%20b" is signed as "a b".
			queryParam.setValue(URLDecoder.decode(vs[i].substring(eq + 1), "UTF-8"));
			array[i] = queryParam;
		}
		ArraySorter.sort(array, new ParamComparator());
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i].getName());
			sb.append("=");
			sb.append(array[i].getValue());
			sb.append("&");
		}
		String result = sb.toString();
		// Removes the trailing "&"; input that is null or empty returned "" earlier, so at least
		// one pair is always present here.
		result = result.substring(0, result.length() - 1);
		return result;
	}

	public static Image getImage(String url) {
		return loadImage(url);
	}

	/**
	 * Downloads an image through the same server() base: the second part of parseImageUrl's result
	 * is the request path and the first goes in the X-Online-Host header; it returns null if the
	 * URL cannot be split, the download fails or the bytes do not decode.
	 */
	private static Image loadImage(String url) {
		String[] hostAndPath = StringUtils.parseImageUrl(url);
		if (hostAndPath == null)
			return null;
		Image image = null;
		HttpConnection hc = null;
		InputStream is = null;
		try {
			System.out.println("get img " + url);
			System.out.println(server() + hostAndPath[1]);
			System.out.println(hostAndPath[0]);
			hc = (HttpConnection) Connector
					.open(server() + hostAndPath[1]);
			hc.setRequestProperty("X-Online-Host", hostAndPath[0]);
			hc.setRequestProperty("Accept", "*/*");
			is = hc.openInputStream();
			byte[] data = readAllBytes(is);
			// The whole body is decoded in memory, so the image must arrive complete.
			image = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			if (hc != null) {
				try {
					if (is != null)
						is.close();
					hc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	/**
	 * Copies the stream to memory in 256-byte reads until end of stream, e.g. a 600-byte body
	 * taken as full reads comes in 256 + 256 + 88.
	 */
	private static byte[] readAllBytes(InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int read;
		while ((read = inputStream.read(buffer)) != -1)
			bos.write(buffer, 0, read);
		return bos.toByteArray();
	}

	/**
	 * The signed text is path, "+", encodeKey, "+GET+" and the parameters, e.g.
	 * "/op/friend_requests/friend_add+KEY+GET+friendId=42"; null or empty parameters both end it
	 * with "+GET+".
	 */
	private static String signature(String path, String data) {
		StringBuffer sb = new StringBuffer();
		sb.append(path);
		sb.append("+");
		sb.append(encodeKey);
		if (data != null) {
			sb.append("+GET+");
			sb.append(data);
		} else
			sb.append("+GET+");
		String content = sb.toString();
		// XmlReader.sign receives the text and encodeKey plus "&" as its key, and SignatureEncoder
		// turns the result into the header value.
		return SignatureEncoder.encode(XmlReader.sign(content,
				encodeKey + "&"));
	}

	/**
	 * Replaces the page in slot 0 directly; the dialog slot is left alone.
	 */
	public static void setRootScreen(BaseScreen screen) {
		screenStack[0] = screen;
	}

	/**
	 * Installs a screen for a numeric id: some ids build the screen here, most hand the id to
	 * ScreenTransition, and ids not listed do nothing.
	 */
	public final void handleCommand(int command) {
		switch (command) {
			// Id 0 is what updateGameState requests once the main page has been loaded, so it also
			// ends the spinner.
			case 0 :
				loading = false;
				screenStack[0] = mainPage;
				break;
			case 1 :
				new ScreenTransition(this, (byte) 1);
				break;
			case 2 :
				new ScreenTransition(this, (byte) 2);
				break;
			case 3 :
				new ScreenTransition(this, (byte) 3);
				break;
			case 5 :
				new ScreenTransition(this, (byte) 5);
				break;
			case 6 :
				new ScreenTransition(this, (byte) 6);
				break;
			case 7 :
				new ScreenTransition(this, (byte) 7);
				break;
			case 8 :
				new ScreenTransition(this, (byte) 8);
				break;
			case 9 :
				// The static edit settings are set first so they are already in place when the new
				// EditScreen exists; id 17 does the same with its own values.
				EditScreen.editMode = 5;
				EditScreen.screenId = 9;
				screenStack[0] = new EditScreen();
				break;
			case 11 :
				new ScreenTransition(this, (byte) 11);
				break;
			case 12 :
				new ScreenTransition(this, (byte) 12);
				break;
			case 16 :
				screenStack[0] = new MenuScreen();
				break;
			case 17 :
				EditScreen.screenId = 17;
				EditScreen.editMode = 6;
				screenStack[0] = new EditScreen();
				break;
			case 32 :
				new ScreenTransition(this, (byte) 32);
				break;
			case 52 :
				screenStack[0] = new NicknameScreen();
				break;
			case 53 :
				new ScreenTransition(this, (byte) 53);
				break;
			case 99 :
				// Blocks the calling thread in 100 ms sleeps until the loop canvas leaves its idle
				// state, so the confirm screen is not installed before the loop is running.
				do {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (GameLoopCanvas.activeState == GameLoopCanvas.idleState);
				// The first button label is left blank, so this screen offers only the
				// return-to-game choice.
				ConfirmScreen confirmScreen = new ConfirmScreen();
				confirmScreen.buttons = new String[]{
					 "","返回游戏"
				};
				screenStack[0] = confirmScreen;
				break;
			case 100 :
				do {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (GameLoopCanvas.activeState == GameLoopCanvas.idleState);
				// A DownloadScreen fills the same slot as the confirm screen above, with both
				// button labels set here.
				ConfirmScreen downloadScreen = new DownloadScreen();
				downloadScreen.buttons[0] = "下载";
				downloadScreen.buttons[1] = "返回游戏";
				screenStack[0] = downloadScreen;
				break;
			case 111 :
				new ScreenTransition(this, (byte) 111);
				break;
			case 112 :
				new ScreenTransition(this, (byte) 112);
				break;
		}
	}

	/**
	 * Draws every visible screen in stack order with the clip reset to the full canvas each time,
	 * so the dialog in slot 1 lands on top; while loading, a small square stepping left to right
	 * is drawn over everything.
	 */
	public final void paintScreens(Graphics graphics) {
		graphics.setClip(0, 0, width, height);
		for (int i = 0; i < screenStack.length; i++) {
			final BaseScreen screen = screenStack[i];
			if (screen != null && screen.visible) {
				graphics.setClip(0, 0, width, height);
				screen.paint(graphics);
			}
		}
		// A square at spinnerStep 0 to 4 sits 20, 10, 0 units left of center or 10, 20 right, and
		// grows from 5 to 9 pixels: on a 176-wide canvas, center 88, step 3 gives a 8x8 square at
		// x 98.
		if (loading) {
			graphics.setClip(0, 0, width, height);
			final int color = graphics.getColor();
			graphics.setColor(0xCAFF70);
			final int center = (width >> 1);
			int x = 0;
			if (spinnerStep == 0)
				x = center - 20;
			else if (spinnerStep == 1)
				x = center - 10;
			else if (spinnerStep == 2)
				x = center;
			else if (spinnerStep == 3)
				x = center + 10;
			else if (spinnerStep == 4)
				x = center + 20;
			graphics.fillRect(x, height >> 1,
					5 + spinnerStep, 5 + spinnerStep);
			// The previous colour is restored, so the next screen's drawing is not tinted.
			graphics.setColor(color);
			// The step advances every second frame and wraps after 4, so one full sweep takes ten
			// frames.
			if (frameCount % 2 == 0)
				spinnerStep++;
			frameCount++;
			if (spinnerStep >= 5)
				spinnerStep = 0;
		}
	}

	/**
	 * Replaces any dialog already in slot 1, so only the latest message shows; nothing is shown
	 * while dialogEnabled is false, and screenStack must already exist.
	 */
	public static void showDialog(String message) {
		if (dialogEnabled) {
			MessageDialog dialog = new MessageDialog();
			dialog.setMessage(message);
			screenStack[1] = dialog;
		}
	}

	/**
	 * On loader screens 99 and 100 the first frame starts the loader thread and the spinner, later
	 * frames only wait for the page; afterwards the topmost visible screen gets focus and pointer
	 * events, unless loading is still on.
	 */
	public final void updateGameState() {
		if (screenId == 99) {
			// loadTicks is 0 only on the first frame of this screen, so exactly one loader thread
			// is started per visit.
			if (loadTicks == 0) {
				loading = true;
				new InitTask(this).start();
			}
			// The loader has produced the page: the spinner stops and screen 0 is requested, which
			// handleCommand turns into installing mainPage.
			if (mainPage != null) {
				System.out.println(".........base_Main_Page is not null.........1" );
				loading = false;
				System.out.println(".........base_Main_Page is not null.........2" );
				System.out.println(".........base_Main_Page is not null.........3" );
				nextScreenId = 0;
				System.out.println(".........base_Main_Page is not null.........4" );
			}
		} else if (screenId == 100) {
			// Same pattern for the home page: LoadTask runs once, and once homePage exists screen
			// 7 is requested.
			if (loadTicks == 0) {
				loading = true;
				new LoadTask(this).start();
			}
			if (homePage != null) {
				loading = false;
				nextScreenId = 7;
			}
		}
		if (!loading) {
			// Runs from the top slot down and stops at the first visible screen, so a visible
			// dialog takes focus instead of the page beneath it.
			for (int i = screenStack.length - 1; i >= 0; i--) {
				BaseScreen screen = screenStack[i];
				if (screen != null && screen.visible) {
					screen.onFocus();
					if (screen instanceof ConfirmScreen)
						((ConfirmScreen) screen).refresh();
					break;
				}
			}
			// Pointer events also go to the topmost visible screen only; when both flags are set,
			// the press is handled and the release is not.
			if (GameLoopCanvas.pressed || GameLoopCanvas.released) {
				for (int i = screenStack.length - 1; i >= 0; i--) {
					final BaseScreen screen = screenStack[i];
					if (screen != null && screen.visible) {
						if (GameLoopCanvas.pressed) {
							System.out.println("+++++++++++++RuoLianWang pointerPressed");
							screen.pointerPressed();
						} else if (GameLoopCanvas.released) {
							System.out.println("+++++++++++++RuoLianWang pointerReleased");
							screen.pointerReleased();
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Creates the shared form on first use, with its owner set to the instance current at that
	 * moment; later calls return the same form unchanged.
	 */
	public static TextInputForm getInputForm() {
		if (inputForm == null) {
			inputForm = new TextInputForm();
			inputForm.owner = instance;
		}
		return inputForm;
	}

	/**
	 * Acts only on results from the shared form; the command tells which field was being edited
	 * and so which screen in slot 0 gets the text.
	 */
	public final void handleInputResult(Object source, int command) {
		if (source == inputForm) {
			String input = (inputForm.getTextItem()).getString();
			switch (command) {
				case 1 :
					// The nickname checks run in order, special characters first and then length,
					// and each failure shows a dialog and stops before anything is sent.
					if (StringUtils
							.containsSpecial(input)) {
						showDialog("含有特殊字符");
						return;
					}
					// Accepted lengths are 4 to 16 inclusive as counted by charLength: 3 or 17 is
					// rejected, 4 and 16 pass.
					if (StringUtils.charLength(input) > 16
							|| StringUtils.charLength(input) < 4) {
						showDialog("输入的昵称长度请大于4,小于16");
						return;
					}
					if (StringUtils.charLength(input) == 0) {
						showDialog("不能为空!");
						return;
					}
					// Only a successful server update changes currentUser.name; the list screen
					// then takes the selected item out and adds it back after rebuilding so it
					// shows the new name.
					if (updateNickName(input)) {
						currentUser.name = input;
						if (screenStack[0] instanceof ListScreen) {
							ListScreen screen = (ListScreen) screenStack[0];
							screen.items.removeElement(screen.selectedItem);
							screen.rebuild();
							screen.addItem(screen.selectedItem);
						}
					}
					break;
				case 3 :
					// Commands 3 and 6 expect a NicknameScreen in slot 0 and throw a
					// ClassCastException otherwise; they only store the text in the nickname or
					// signature item without sending it.
					NicknameScreen sc = (NicknameScreen) screenStack[0];
					sc.nicknameItem.value = input;
					break;
				case 6 :
					sc = (NicknameScreen) screenStack[0];
					sc.signatureItem.value = input;
					break;
				// Commands 11, 13 and 14 copy the form's alternate text item into the EditScreen's
				// input field and expect an EditScreen in slot 0.
				case 11 :
					EditScreen editScreen = (EditScreen) screenStack[0];
					editScreen.inputField.setText((inputForm.getAltTextItem())
							.getString());
					break;
				case 13 :
					editScreen = (EditScreen) screenStack[0];
					editScreen.inputField.setText((inputForm.getAltTextItem())
							.getString());
					break;
				case 14 :
					editScreen = (EditScreen) screenStack[0];
					editScreen.inputField.setText((inputForm.getAltTextItem())
							.getString());
					break;
			}
		}
	}
}
