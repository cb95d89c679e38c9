/*
 * Holds the game's fixed texts and balance tables as interface constants. Most stage tables have
 * 12 entries indexed by stage number, the car tables have 9 entries indexed by car, and the race
 * colour tables have 5 entries, one per track variant. GameState copies upgradeBase into its
 * upgrade levels and sizes its puzzle records by SPECIAL_PATTERNS.
 */
package com;

// Texts and tables of the game. Stages 0..11 are the map nodes; cars are model * 3 + colour.
public interface GameText {
	// intro pages: layout "0" or "1" (comic frame 2 or 3, text x 36 or 76), text
	String[] INTRO_TEXT = {
		"0", "莫西镇有一块守护石板，保佑小镇年年办赛车节。",
		"1", "一天夜里，黑帽子抢走石板，把它摔成了九块！",
		"0", "碎片被他的手下带到了沙漠、雪山和更远的地方。",
		"1", "小镇最快的车手小卡，开上赛车出发了！"
	};

	// [kind, amount, text]: kind 0 小卡 (left), 1 波波 (right), 2 镇长, 3 飞沙, 4 雪狼, 5 黑帽子;
	// amount = expression (小卡 0..2, 波波 0..3). Chapters 0..11 stages, 12..19 the tutorial.
	String[][] STORY_TEXT = {
		{ "1", "2", "小卡，黑帽子抢走了石板，还把它摔成了碎片！",
			"0", "2", "没有石板，今年的赛车节就办不成了！",
			"1", "0", "碎片被他的手下带去了各地，只有赛车追得上。",
			"0", "1", "交给我吧！先在小镇环道上热热身。" },
		{ "2", "0", "林子里的车手捡到了一块会发光的碎片。",
			"0", "2", "那我一定要赢下比赛，把它拿回来！" },
		{ "1", "2", "湖边的路又湿又滑，转弯前要早点减速。",
			"0", "1", "放心，我的方向盘稳着呢！" },
		{ "3", "0", "小镇来的？黄沙沙漠可不是你玩的地方。",
			"0", "0", "我是来找石板碎片的，比一场就知道了！" },
		{ "1", "3", "金字塔旁边风沙很大，要看清前面的路。",
			"0", "2", "风沙再大也挡不住我！" },
		{ "3", "0", "你赢了。去绿洲吧，那里还有一块碎片。",
			"0", "1", "谢谢你，飞沙！" },
		{ "4", "0", "冰雪山谷是我的地盘，想过去就先赢我。",
			"0", "0", "好啊，来比一场！" },
		{ "1", "2", "冰湖上滑得很，别被对手挤出赛道。",
			"0", "1", "我还有护盾，不怕他们！" },
		{ "5", "0", "哼，小毛孩，想要石板就到城堡来找我！",
			"0", "2", "黑帽子！你跑不掉的！" },
		{ "1", "1", "这条秘密赛道，只有旋风号才跑得起来。",
			"0", "1", "旋风号，看你的了！" },
		{ "1", "1", "雷霆高原又高又陡，只有雷霆号跑得动。",
			"0", "2", "雷霆号，全速前进！" },
		{ "1", "3", "黑帽子就在城堡里，这是最后一战了！",
			"0", "2", "为了莫西镇，这场比赛我一定要赢！",
			"1", "1", "加油，小卡！大家都在等你回家。" },
		{ "1", "1", "欢迎来到赛车学校！我来教你比赛和拼图。",
			"0", "1", "好的，波波老师！" },
		{ "1", "0", "按左右键或4、6键转向，按下键或8键刹车。",
			"1", "0", "赛车会自己加速，跑完规定的圈数就到终点。" },
		{ "1", "0", "赢了比赛，常常能找到守护石板的碎片。",
			"1", "3", "把碎片放回石板：方向键移动，1、3键旋转，0键翻转，5键放下。" },
		{ "1", "0", "撞开路上的道具箱就能拿到道具，按5键使用。",
			"1", "0", "最多能带两个道具，按1或3键交换。" },
		{ "1", "0", "氮气槽攒够了，按上键或2键就能加速。",
			"1", "3", "倒计时结束的一瞬间按2键，还能起步冲刺！" },
		{ "1", "1", "放得好！再来看看比赛中的道具。" },
		{ "1", "0", "比赛赢来的金币，可以用来升级赛车。",
			"1", "0", "拼图游戏里，用九块碎片拼满石板，每种新拼法都有奖励。" },
		{ "1", "1", "都学会了吧？拼图游戏已经为你打开了！",
			"0", "1", "太好了，我这就去试试！" }
	};

	// 0..4 the item just picked up, 5..9 race hints
	String[] TIPS = {
		"拿到地雷！按5键放在车后，撞上的对手会翻车。",
		"拿到护盾！按5键使用，一段时间内不怕攻击。",
		"拿到闪电！按5键使用，前面的对手都会打滑。",
		"拿到导弹！按5键发射，打中前面的对手。",
		"拿到氮气瓶！按5键使用，氮气值立刻翻倍。",
		"氮气攒够了！按上键或2键就能加速冲刺。",
		"被打中了会减速，用护盾可以保护自己。",
		"小心！对手的导弹正朝你飞来。",
		"道具最多带两个，按1或3键交换顺序。",
		"倒计时结束的一瞬间按2键，可以起步冲刺！"
	};

	// [0] menu theme, then the race tunes chosen by stageMusic
	String[] MUSIC_FILES = { "menu.mid", "race1.mid", "race2.mid", "race3.mid" };
	// [0..3] stage regions, [4] tutorial, [5] menus
	String[] backgroundImages = { "bg_town", "bg_desert", "bg_snow", "bg_night", "bg_sky", "bg_menu" };

	/**
	 * Colours per car model, matching the model * 3 + colour numbering, so car 4 is model 1,
	 * colour 1.
	 */
	int GROUP_SIZE = 3;
	String[] carNames = { "闪电号·红", "闪电号·蓝", "闪电号·金", "旋风号·红", "旋风号·蓝", "旋风号·金",
		"雷霆号·红", "雷霆号·蓝", "雷霆号·金" };

	// stage map: 9 and 10 are the secret stages, 11 the castle
	int[] NODE_X = { 30, 75, 120, 165, 195, 180, 135, 90, 60, 120, 185, 75 };
	/**
	 * Paired with NODE_X by stage: stage 11, the castle, sits at 75, 100.
	 */
	int[] NODE_Y = { 230, 220, 232, 220, 200, 160, 150, 160, 140, 110, 118, 100 };
	/**
	 * sideFlags and secretFlags hold one value per stage; secretFlags is 1 only for stages 9 and
	 * 10.
	 */
	int[] sideFlags = { 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0 };
	int[] secretFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0 };
	/**
	 * true only for stages 0 and 11.
	 */
	boolean[] stageFlags = { true, false, false, false, false, false, false, false, false, false, false, true };
	/**
	 * Index into backgroundImages: stages 0 to 2 use bg_town, 9 to 11 use bg_night.
	 */
	int[] stageBackground = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
	/**
	 * Index into MUSIC_FILES, never 0, the menu theme; stage 4 gets 2, race2.mid.
	 */
	int[] stageMusic = { 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 3, 1 };
	String[] stageNames = { "莫西镇·小镇环道", "莫西镇·林间小路", "莫西镇·湖畔公路", "黄沙沙漠·仙人掌道",
		"黄沙沙漠·金字塔", "黄沙沙漠·绿洲", "冰雪山谷·雪松林", "冰雪山谷·冰湖", "冰雪山谷·雪峰",
		"秘密赛道·旋风峡谷", "秘密赛道·雷霆高原", "黑帽城堡" };
	/**
	 * Fragments of the stage goal text.
	 */
	String[] levelLabels = { "进入前", "获得第", "名", "即可过关" };

	// upgrades per car: speed, acceleration, safety; a level costs upgradeCost[level - base]
	int[] upgradeCost = { 800, 1200, 1600, 2000, 2500, 3000, 3600, 4200, 5000, 6000, 7000, 8000 };
	/**
	 * Starting levels per car in the order speed, acceleration, safety; GameState.resetProgress
	 * copies each row into upgradeLevels.
	 */
	int[][] upgradeBase = { { 2, 2, 2 }, { 3, 2, 1 }, { 2, 3, 2 }, { 4, 2, 2 }, { 5, 2, 1 }, { 4, 3, 2 },
		{ 3, 3, 5 }, { 4, 3, 4 }, { 3, 4, 5 } };
	/**
	 * The widest gap from base to maximum is 12 levels (car 3 speed, 4 to 16), the length of
	 * upgradeCost; by the rule above, a level equal to its base picks upgradeCost[0] = 800.
	 */
	int[][] maxLevels = { { 12, 12, 12 }, { 12, 12, 12 }, { 12, 12, 12 }, { 16, 12, 10 }, { 16, 12, 10 },
		{ 16, 12, 10 }, { 14, 14, 16 }, { 14, 14, 16 }, { 14, 14, 16 } };
	/**
	 * One line per upgrade, in the same order as the columns of upgradeBase.
	 */
	String[] upgradeDescriptions = { "提高赛车的最高速度", "让赛车更快跑到高速", "被攻击后恢复得更快" };

	// reward of the n-th crown / of the n-th puzzle solution (the last one repeats)
	String[] crownRewards = { "gold:5000", "car:1", "gold:8000", "power", "car:3", "gold:10000", "car:2",
		"score:500", "car:6", "power", "gold:20000", "car:4" };
	/**
	 * Entries are kind:amount strings; stage:9 and stage:10 name the two stages the map comment
	 * calls secret, and the first entry opens the puzzle game.
	 */
	String[] solveRewards = { "puzzle", "gold:3000", "car:5", "gold:5000", "stage:9", "gold:6000", "car:8",
		"gold:8000", "stage:10", "car:7", "score:1000", "gold:2000" };
	/**
	 * Two-line texts shown for the power, puzzle and stage rewards.
	 */
	String[] powerRewardText = { "无限氮气防护", "数量加1" };
	String[] puzzleRewardText = { "拼图游戏开启", "可在主菜单进入" };
	String[] stageRewardText = { "秘密赛道开启", "快到地图上看看" };
	String[] scoreLabels = { "获得积分", "总积分" };

	// puzzle board rows: 40 cells (row * 8 + column, piece + 1), then per piece {orientation, column, row}
	int[][] SPECIAL_PATTERNS = {
		{ 1, 1, 2, 2, 9, 9, 9, 9, 1, 1, 8, 2, 2, 7, 9, 7, 3, 8, 8, 8, 2, 7, 7, 7, 3, 3, 8, 6, 6, 5, 5, 5,
			4, 4, 4, 4, 6, 6, 6, 5, 0, 0, 0, 2, 2, 0, 0, 0, 2, 0, 0, 4, 7, 5, 3, 0, 3, 3, 2, 5, 1, 0, 1,
			1, 6, 4, 0 },
		{ 1, 1, 5, 5, 5, 6, 3, 3, 1, 1, 2, 2, 5, 6, 3, 4, 7, 7, 8, 2, 2, 6, 6, 4, 7, 8, 8, 8, 2, 9, 6, 4,
			7, 7, 8, 9, 9, 9, 9, 4, 0, 0, 0, 2, 2, 1, 1, 6, 0, 1, 7, 1, 7, 2, 0, 5, 5, 0, 3, 0, 2, 0, 1,
			2, 0, 3, 3 },
		{ 1, 1, 7, 7, 9, 9, 9, 9, 1, 1, 7, 6, 6, 6, 9, 4, 5, 2, 7, 7, 8, 6, 6, 4, 5, 2, 2, 8, 8, 8, 3, 4,
			5, 5, 2, 2, 8, 3, 3, 4, 0, 0, 0, 0, 1, 2, 3, 5, 3, 1, 7, 1, 0, 0, 2, 2, 3, 1, 3, 2, 0, 0, 3,
			2, 6, 4, 0 },
		{ 3, 3, 2, 9, 9, 9, 9, 4, 3, 8, 2, 2, 9, 1, 1, 4, 8, 8, 8, 2, 2, 1, 1, 4, 7, 8, 7, 5, 6, 6, 6, 4,
			7, 7, 7, 5, 5, 5, 6, 6, 0, 5, 1, 0, 2, 0, 1, 0, 0, 1, 7, 0, 5, 3, 3, 2, 4, 3, 2, 0, 3, 0, 0,
			1, 2, 3, 0 }
	};
	// stone fragments: fragment -> piece ([8] is the tutorial's), and where each piece lies
	int[] fragmentOrder = { 3, 7, 1, 5, 8, 2, 6, 4, 0 };
	int[] piecePlacements = { 0, 0, 2, 3, 4, 1, 1, 0, 0, 0, 3, 4, 1, 5, 0, 4, 0, 3, 1, 3, 0, 0, 1, 0, 7, 6, 1 };
	// shown after the fragment of stage n + 1 is placed
	String[] stageTips = { "石板碎片闪了一下，好像在为你加油！", "碎片上显出一片黄沙，下一站是黄沙沙漠！", null, null,
		"石板上显出了雪山，下一站是冰雪山谷！", null, "碎片背面写着：拼出不同的图形，秘密赛道就会出现。",
		"石板快拼好了！黑帽子的城堡就在前方。", null, null, null };

	/**
	 * Confirms a new adventure; its list of what is cleared and that puzzles stay matches
	 * GameState.resetProgress.
	 */
	String[] promptText = { "重新开始会清除赛道、赛车、升级、金币和氮气防护（拼图保留），确定吗？" };
	/**
	 * Entries in 【】 brackets are section headings; the rest are lines under them.
	 */
	String[] helpText = { "【操作说明】", "左右键或4、6键：转向", "下键或8键：刹车", "上键或2键：氮气加速",
		"5键：使用道具", "1、3键：交换道具", "0键：切换视角", "左软键：菜单", "右软键：暂停", "【游戏玩法】",
		"在各地赛道上跑进规定名次就能过关，还能找回石板碎片。赢来的金币可以升级赛车。在拼图游戏里找出新拼法，可以得到更多奖励。" };
	String[] aboutText = { "【关于】", "卡丁车大冒险", "版本：1.0" };
	/**
	 * completeLabels and failLabels each wrap a solution number between their second and third
	 * entry.
	 */
	String[] completeLabels = { "发现了新的拼法！", "这是第", "种拼法" };
	String[] failLabels = { "这种拼法已经有了", "和第", "种拼法相同" };
	String[] hintLabels = { "用九块碎片", "拼满整块石板" };
	/**
	 * The required car's name goes between the two parts.
	 */
	String[] dialogLabels = { "需要驾驶", "才能进入这条赛道" };
	/**
	 * Labels for the cost of skipping the story and the coins on hand.
	 */
	String[] rewardLabels = { "跳过剧情需要", "现有金币" };
	String[] noticeLabels = { "正在读取", "请稍候……" };
	String[] PURCHASE_TEXT = { "购买成功！" };
	/**
	 * Price of one power item: 30000 coins.
	 */
	String[] COIN_INFO_TEXT = { "无限氮气防护：一场比赛里氮气用不完，也不怕攻击。每个30000金币。" };

	// race tables
	String[] trackFiles = { "t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "t10", "t11" };
	/**
	 * One variant per stage; its values run 0 to 4, as many as the entries of each colour table
	 * below.
	 */
	int[] trackVariant = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 4 };
	/**
	 * Every stage row lists types 0 to 4, and typeWeights has five entries.
	 */
	int[][] typeTable = { { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 },
		{ 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 },
		{ 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 } };
	/**
	 * Grows with the stage, with stages 9 and 10 both at 24000.
	 */
	int[] aiUpgradePoints = { 0, 1500, 3000, 6000, 8000, 10000, 13000, 16000, 20000, 24000, 24000, 30000 };
	int[] typeWeights = { 60, 80, 100, 120, 140 };
	// required rank per stage (rank < value wins); also shown on the stage map
	int[] finishRank = { 3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1 };
	/**
	 * Every track runs 3 laps.
	 */
	int[] lapsByTrack = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
	/**
	 * Two close shades per variant.
	 */
	int[][] stripeColors = { { 0x6e6e6e, 0x7c7c7c }, { 0xc8a060, 0xd4ac6c }, { 0xc8d8e8, 0xb8c8d8 },
		{ 0x8c5a3c, 0x9a6646 }, { 0x4a4a5a, 0x585868 } };
	int[] wallTopColors = { 0xe0e0e0, 0xf0d090, 0xffffff, 0xc08060, 0x8080a0 };
	int[] wallSideColors = { 0xc03030, 0xa07030, 0x80a0c0, 0x804020, 0x505070 };
	int[] groundColors = { 0x3c8c3c, 0xe0c080, 0xf0f8ff, 0xa06040, 0x303040 };
	int[] skyColors = { 0x80c0ff, 0xffe0a0, 0xc0d8f0, 0xffa060, 0x402040 };
	/**
	 * One duration per track variant.
	 */
	int[] oilTime = { 20, 20, 30, 20, 25 };
	int boostPowerA = 2000, boostPowerB = 4000, boostRange = 100, boostTimeA = 20, boostTimeB = 40;
	int oilPower = 50, oilRange = 100, mushPower = 3000, mushRange = 100, mushTime = 40;
	int itemPower = 0, itemTime = 100, carPower = 0, hitRange = 50, carTime = 0;
	int[] slotIndices = { 0, 1, 2, 3, 4, 5 };
	/**
	 * zoomLevels and scaleHeights both have six steps and both fall as the index rises.
	 */
	int[] zoomLevels = { 56, 42, 32, 24, 16, 10 };
	int[] scaleHeights = { 96, 72, 54, 40, 28, 18 };
	int[][] wheelOffsets = { { -1, 0, 1 }, { 1, 0, 1 }, { 0, 1, 0 } };
	int minePower = 0, mineRange = 0, mineTime = 0;
}
