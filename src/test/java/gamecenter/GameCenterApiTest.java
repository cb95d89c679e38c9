/*
 * Calls GameCenterCanvas's static request methods against a GameCenterServer on a local port,
 * which the request code finds through the gamecenter.server system property. Before each test the
 * application keys are set and dialogs turned off. Users are registered by phone number, and
 * setting currentUser decides who makes the next request. The server lives for the whole class,
 * and each test registers its own numbers, so the counts it checks hold whatever ran before.
 */
package gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gamecenter.server.GameCenterServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game center's API calls, through GameCenterCanvas's own request code, against the stand-in server. */
public class GameCenterApiTest {
	private static GameCenterServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Built with port 0; port() reads back the port actually bound.
		server = new GameCenterServer(0);
		System.setProperty("gamecenter.server", "127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void keys() {
		GameCenterCanvas.setApplicationKeys(1001, "kart", "kart-secret");
		GameCenterCanvas.dialogEnabled = false;
	}

	private static PlayerInfo register(String phone) {
		// Clearing currentUser makes autoRegister sign in anew from callingLineId; the user it
		// sets is returned.
		GameCenterCanvas.currentUser = null;
		GameCenterCanvas.callingLineId = phone;
		GameCenterCanvas.autoRegister();
		return GameCenterCanvas.currentUser;
	}

	@Test
	public void registersOnceByPhone() {
		PlayerInfo p = register("13800000001");
		assertTrue(p.name.startsWith("玩家"));
		// The same phone gives the same uid, so registering twice does not make a second account.
		assertEquals(p.uid, register("13800000001").uid);
	}

	@Test
	public void leaderboardPagesRankedScores() {
		int[] scores = { 500, 900, 300 };
		for (int i = 0; i < 3; i++) {
			register("1390000000" + i);
			assertEquals("0", GameCenterCanvas.uploadScore(scores[i], "1")[0]);
		}
		// Three scores in pages of two give two pages: page 1 holds 900 then the rank-2 entry,
		// page 2 starts at rank 3.
		Vector page = GameCenterCanvas.getHighScores(1, 2);
		assertEquals(2, GameCenterCanvas.totalPages);
		assertEquals(1, GameCenterCanvas.currentPage);
		assertEquals(900, ((PlayerInfo) page.elementAt(0)).score);
		assertEquals(2, ((PlayerInfo) page.elementAt(1)).rank);
		page = GameCenterCanvas.getHighScores(2, 2);
		assertEquals(2, GameCenterCanvas.currentPage);
		assertEquals(3, ((PlayerInfo) page.elementAt(0)).rank);
		// one leaderboard: its first page goes straight to the high-score screen
		new GameCenterCanvas();
		GameCenterCanvas.getLeaderboardType();
		assertFalse(GameCenterCanvas.isGameLeaderboardList);
		assertEquals(12, GameCenterCanvas.instance.nextScreenId);
		assertEquals(3, ListCache.items.size());
	}

	@Test
	public void friendAddedAndMessageReadBack() {
		PlayerInfo bob = register("13700000002");
		PlayerInfo amy = register("13700000001");
		assertTrue(GameCenterCanvas.addFriend(bob.uid));
		assertEquals(bob.name, ((PlayerInfo) GameCenterCanvas.getFriendList(1, 10).elementAt(0)).name);
		// Chinese text, a space, '+' and '%' must come back unchanged after the request encoding.
		GameCenterCanvas.sendMessage(bob.uid, "你好 a+b%");
		GameCenterCanvas.currentUser = bob;
		assertEquals(amy.uid, ((PlayerInfo) GameCenterCanvas.getFriendApplyList(1, 10).elementAt(0)).uid);
		GameText m = (GameText) GameCenterCanvas.getMessageList(1, 10).elementAt(0);
		assertEquals(amy.name, m.msgfrom);
		assertEquals("你好 a+b%", m.content);
		// the message's own & and = stay in it, and a blank search is still sent
		GameCenterCanvas.currentUser = amy;
		GameCenterCanvas.sendMessage(bob.uid, "a&b=c");
		assertEquals("a&b=c", ((GameText) GameCenterCanvas.getMessageList(1, 10).elementAt(0)).content);
		assertFalse(GameCenterCanvas.findPlayers(" ", null, 1, 10).isEmpty());
	}

	@Test
	public void listItemsEndAtTheirOwnTags() throws Exception {
		HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers fixed XML with an octet-stream type, so the parser must split the two game items
		// at their own closing tags.
		canned.createContext("/", x -> {
			byte[] b = ("<response><status>0</status>" + (x.getRequestURI().getPath().endsWith("msgList")
					? "<messages><sysMsgList><msgid>7</msgid><content>维护通知</content></sysMsgList></messages>"
					: "<gameList><game><productName>A</productName></game><game><productName>B</productName></game></gameList>")
					+ "</response>").getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "application/octet-stream");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		canned.start();
		System.setProperty("gamecenter.server", "127.0.0.1:" + canned.getAddress().getPort());
		try {
			Vector games = GameCenterCanvas.getRecommendedGames(1, 10);
			assertEquals(2, games.size());
			assertEquals("B", ((GameInfo) games.elementAt(1)).productName);
			assertEquals("维护通知", ((GameText) GameCenterCanvas.getSysMessageList(1, 10, true).elementAt(0)).content);
		} finally {
			canned.stop(0);
			// Points the property back at the main server for the tests that follow.
			System.setProperty("gamecenter.server", "127.0.0.1:" + server.port());
		}
	}

	@Test
	public void challengeCreatedAndListed() {
		PlayerInfo bob = register("13600000002");
		register("13600000001");
		// Status "0" is the success the other calls in this class also check.
		ChallengerInfo c = GameCenterCanvas.sponsorChallenge(3, "7", bob.uid, "1");
		assertEquals("0", c.status);
		GameCenterCanvas.currentUser = bob;
		assertEquals(c.challengerId, ((ChallengerInfo) GameCenterCanvas.getChallengerArenaList(1, 10).elementAt(0)).challengerId);
	}

	@Test
	public void failedStatusShowsDialog() {
		register("13500000001");
		GameCenterCanvas.dialogEnabled = true;
		// With dialogs on, the failed status pushes a MessageDialog at index 1 of the new canvas's
		// stack, holding the server's text.
		new GameCenterCanvas();
		assertFalse(GameCenterCanvas.addFriend("nobody"));
		assertEquals("用户不存在", ((MessageDialog) GameCenterCanvas.screenStack[1]).message);
		GameCenterCanvas.setApplicationKeys(1001, "kart", "wrong");
		// A wrong secret makes the server answer 999, returned as the first element.
		assertEquals("999", GameCenterCanvas.uploadScore(1, "1")[0]);
	}
}
