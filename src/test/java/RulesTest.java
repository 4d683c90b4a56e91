import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the jobs rest on: scoring, the serve, the rally, the menus and the saves.
 */
public class RulesTest
{
	private GameDriver d;
	private TennisMatch match;

	/** A new match as the menus start one, with the given format. */
	private void match(int setIndex) throws Exception
	{
		d = new GameDriver();
		d.newGame(3);
		match = d.game.match;
		// Set before beginMatch starts the match in this format; 1 plays three sets, and with 0
		// the first set is already the deciding one.
		match.setIndex = setIndex;
		d.game.beginMatch(0);
	}

	private int get(String name) throws Exception
	{
		return ((Number) GameDriver.field(match, name)).intValue();
	}

	private int[] array(String name) throws Exception
	{
		return (int[]) GameDriver.field(match, name);
	}

	private void set(String name, int value) throws Exception
	{
		GameDriver.set(match, name, new Integer(value));
	}

	private void point(int side) throws Exception
	{
		GameDriver.call(match, "addPoint", new Integer(side));
	}

	/** Wins a game from love, and starts the next as the frames would. */
	private void game(int side) throws Exception
	{
		for (int i = 0; i < 4; i++)
		{
			point(side);
		}
		// Calls beginServe itself rather than running the frames of the pause, as toNextGame does.
		GameDriver.call(match, "beginServe");
	}

	private void games(int side, int count) throws Exception
	{
		for (int i = 0; i < count; i++)
		{
			game(side);
		}
	}

	/** The message shown at the start of a point with this score. */
	private int callAt(int points0, int points1) throws Exception
	{
		match.scores[0] = points0;
		match.scores[1] = points1;
		set("messagePriority", -1);
		set("messageId", -1);
		// Message id and priority are cleared first, so only a call made by this startPoint can
		// show.
		GameDriver.call(match, "startPoint", Boolean.TRUE);
		return get("messageId");
	}

	@Test
	public void pointsRunToGameThroughDeuceAndAdvantage() throws Exception
	{
		match(1);
		point(1);
		point(1);
		point(1);
		// The scores hold point counts, not 15, 30 and 40.
		assertArrayEquals(new int[] { 0, 3 }, match.scores);
		point(0);
		point(0);
		point(0);
		assertEquals(Strings.DEUCE, callAt(3, 3));
		point(1);
		// Advantage is held as 4 against 3.
		assertArrayEquals(new int[] { 3, 4 }, match.scores);
		// Against the advantage: back to deuce
		point(0);
		// Losing the advantage takes the leader back to 3, rather than both to 4.
		assertArrayEquals(new int[] { 3, 3 }, match.scores);
		point(0);
		point(0);
		assertArrayEquals(new int[] { 1, 0 }, array("games"));
		// Phase 2 is the pause after a game; toNextGame waits for phase 1.
		assertEquals(2, match.phase);
	}

	@Test
	public void setsNeedSixGamesAndTwoClearWithATiebreakAtSixAll() throws Exception
	{
		match(1);
		games(0, 5);
		games(1, 5);
		game(0);
		assertArrayEquals(new int[] { 6, 5 }, array("games"));
		for (int i = 0; i < 4; i++)
		{
			point(1);
		}
		assertTrue(((Boolean) GameDriver.field(match, "tiebreak")).booleanValue());
		assertEquals(Strings.TIE_BREAK, get("messageId"));
		// The player served the twelfth game, so the opponent serves first in the tiebreak
		toNextGame();
		assertEquals(0, get("servingIdx"));
		// Tiebreak points count up from 100, so 7-6 in points is 107-106.
		assertArrayEquals(new int[] { 100, 100 }, match.scores);

		// Won at seven points by two: 7-6 is not enough, 8-6 is
		for (int i = 0; i < 6; i++)
		{
			point(0);
			point(1);
		}
		// Six pairs leave 106-106; 107-106 is only one clear.
		point(0);
		assertArrayEquals(new int[] { 0, 0 }, array("setWins"));
		// 108-106 wins the set, kept in setHistory as 7-6 in games.
		point(0);
		assertArrayEquals(new int[] { 1, 0 }, array("setWins"));
		assertArrayEquals(new int[] { 7, 6 }, match.setHistory[0]);
		assertArrayEquals(new int[] { 0, 0 }, array("games"));

		// After the tiebreak the other player serves; second set 6-4 wins the match of three sets
		toNextGame();
		// Slot 0 served first in the tiebreak, so slot 1 serves the new set.
		assertEquals(1, get("servingIdx"));
		assertFalse(((Boolean) GameDriver.field(match, "tiebreak")).booleanValue());
		games(1, 4);
		games(0, 5);
		assertFalse(match.phase == 3);
		game(0);
		assertArrayEquals(new int[] { 6, 4 }, match.setHistory[1]);
		assertEquals(3, match.phase);
		// Slot 0 is the opponent, so its two sets lose the match for the player.
		assertFalse(match.matchWon);
	}

	/** Runs the frames of the pause after a game, until the next game is served. */
	private void toNextGame()
	{
		// Capped at 200 frames so a match that never reaches phase 1 ends the loop instead of
		// hanging.
		for (int i = 0; (match.phase != 1) && (i < 200); i++)
		{
			d.frames(1);
		}
	}

	@Test
	public void theScoreboardRowsKeepTheirColourWhileTheOpponentServes() throws Exception
	{
		match(1);
		d.frames(100);
		set("servingIdx", 0);
		int[] pixels = d.paint();
		// The player's row, the second, ends at the serve mark
		int top = get("hudOffset") + 3 + d.game.lineHeight + 4;
		assertTrue(top >= 0);
		for (int y = top; y < top + d.game.lineHeight; y++)
		{
			for (int x = 0; x < d.game.screenWidth - 40; x++)
			{
				// The mask drops alpha; the last 40 columns, where the serve mark is, are left
				// out.
				assertTrue((pixels[y * d.game.screenWidth + x] & 0xffffff) != 0xff0000);
			}
		}
	}

	@Test
	public void theDecidingSetGoesOnPastSixAllToATiebreakAtEightAll() throws Exception
	{
		match(0);
		games(0, 5);
		games(1, 5);
		game(0);
		game(1);
		// 6-6 in the deciding set gives no tiebreak.
		assertFalse(((Boolean) GameDriver.field(match, "tiebreak")).booleanValue());
		game(1);
		game(0);
		game(0);
		// 8-7 is only one game clear, so no set yet.
		assertArrayEquals(new int[] { 0, 0 }, array("setWins"));
		game(1);
		assertArrayEquals(new int[] { 8, 8 }, array("games"));
		assertTrue(((Boolean) GameDriver.field(match, "tiebreak")).booleanValue());
	}

	@Test
	public void gameSetAndMatchPointsAreCalled() throws Exception
	{
		match(1);
		assertEquals(Strings.GAME_POINT, callAt(3, 1));
		// 4-3 is advantage, still only a game point.
		assertEquals(Strings.GAME_POINT, callAt(4, 3));
		array("games")[1] = 5;
		array("games")[0] = 4;
		// Slot 1 leads 5-4 in games, so its game would take the set.
		assertEquals(Strings.SET_POINT, callAt(0, 3));
		// Slot 0 at 4-5 only reaches 5-5 with this game.
		assertEquals(Strings.GAME_POINT, callAt(3, 0));
		array("setWins")[1] = 1;
		// With a set already won, slot 1's set point becomes a match point.
		assertEquals(Strings.MATCH_POINT, callAt(2, 3));
	}

	/** Drops the ball from just above the ground where it lands. */
	private void lands(int x, int depth) throws Exception
	{
		set("ballX", x);
		set("ballDepth", depth);
		set("ballAltitude", 10);
		set("ballVertVel", -100);
		set("ballSpeed", 0);
		GameDriver.call(match, "updateBall");
	}

	/** A shot in flight from the hitter, not yet bounced. */
	private void inFlight(int hitter, int ballState) throws Exception
	{
		set("activeIdx", hitter);
		set("ballState", ballState);
		set("bounceCount", 0);
		GameDriver.set(match, "rallyActive", Boolean.TRUE);
	}

	@Test
	public void aServeOutsideItsBoxFaultsTwiceGivesThePointAndAnUnreturnedServeIsAnAce() throws Exception
	{
		match(1);
		// The player (slot 1) serves first, from side 4, into the box at x -2592..0
		assertEquals(1, get("servingIdx"));
		assertEquals(4, get("courtSide"));
		inFlight(1, 3);
		// x 1000 is outside the box served into from side 4.
		lands(1000, 2000);
		assertEquals(1, get("faultCount"));
		assertEquals(Strings.FAULT, get("messageId"));

		// The second serve from the same side, too long
		GameDriver.call(match, "startPoint", Boolean.TRUE);
		assertEquals(4, get("courtSide"));
		inFlight(1, 3);
		// x -1000 is inside the box, but depth 5000 is past it.
		lands(-1000, 5000);
		assertArrayEquals(new int[] { 1, 0 }, match.scores);
		assertEquals(Strings.DOUBLE_FAULT, get("messageId"));

		// The next point from side 3, into x 0..2592, bounces twice unreturned
		GameDriver.call(match, "startPoint", Boolean.FALSE);
		assertEquals(3, get("courtSide"));
		inFlight(1, 3);
		lands(1000, 2000);
		// An in serve on the new point leaves the fault count at 0.
		assertEquals(0, get("faultCount"));
		// The second bounce with no return gives the server the point.
		lands(1000, 2500);
		assertArrayEquals(new int[] { 1, 1 }, match.scores);
		assertEquals(Strings.ACE, get("messageId"));
	}

	@Test
	public void aRallyShotOutsideTheOtherHalfIsOutAndASecondBounceIsTheHittersPoint() throws Exception
	{
		match(1);
		// The player hits toward positive depth, the opponent toward negative depth
		inFlight(1, 4);
		// Depth 8000 is past the far half, so the point goes to slot 0.
		lands(0, 8000);
		assertArrayEquals(new int[] { 1, 0 }, match.scores);
		assertEquals(Strings.OUT, get("messageId"));

		inFlight(0, 4);
		// Slot 0 must land at negative depth; 3000 is on its own side, so slot 1 scores.
		lands(0, 3000);
		assertArrayEquals(new int[] { 1, 1 }, match.scores);

		inFlight(1, 4);
		lands(2000, 3000);
		assertArrayEquals(new int[] { 1, 1 }, match.scores);
		// The first bounce at 3000 was in; the second gives slot 1 the point.
		lands(2000, 4000);
		assertArrayEquals(new int[] { 1, 2 }, match.scores);
	}

	@Test
	public void theCursorSkipsHiddenEntriesWrapsAndLockedChoicesStay() throws Exception
	{
		d = new GameDriver();
		MenuScreen menu = d.game.menu;
		d.boot();
		// Continue is hidden: up from New Game wraps to Quit
		d.press(GameDriver.UP);
		assertEquals(6, menu.selection);
		d.press(GameDriver.DOWN);
		assertEquals(1, menu.selection);

		// Options without vibration: up from Sound wraps to Help, down from Help to Sound
		d.choose(3);
		d.press(GameDriver.UP);
		assertEquals(2, menu.selection);
		d.press(GameDriver.DOWN);
		assertEquals(1, menu.selection);
		d.press(GameDriver.SOFT_RIGHT);

		// A locked player and a locked venue cannot be chosen
		d.choose(1);
		d.choose(2);
		d.press(GameDriver.UP);
		d.press(GameDriver.FIRE);
		// Still 12: the player above is locked.
		assertEquals(12, menu.screenId);
		d.press(GameDriver.DOWN);
		d.press(GameDriver.FIRE);
		assertEquals(16, menu.screenId);
		d.press(GameDriver.DOWN);
		d.press(GameDriver.FIRE);
		// Still 16: the venue below is locked.
		assertEquals(16, menu.screenId);
		d.paint();
	}

	@Test
	public void theBracketHoldsEveryPlayerOnceWithThePlayerFirstInEachRound() throws Exception
	{
		d = new GameDriver();
		MenuScreen menu = d.game.menu;
		for (int player = 0; player < 16; player++)
		{
			menu.selectedPlayer = player;
			GameDriver.call(menu, "shuffleBracket");
			boolean[] seen = new boolean[16];
			for (int i = 0; i < 16; i++)
			{
				assertFalse(seen[menu.bracket[i]]);
				seen[menu.bracket[i]] = true;
			}
			assertEquals(player, menu.bracket[0]);

			for (int round = 0; round < 4; round++)
			{
				GameDriver.call(menu, "advanceBracket");
				// The test steps tournamentRound itself after each advanceBracket.
				menu.tournamentRound++;
				int start = MenuScreen.bracketStart[round + 1];
				assertEquals(player, menu.bracket[start]);
				for (int i = 0; i < MenuScreen.bracketSizes[round + 1]; i++)
				{
					// Round r's entries sit in pairs from bracketStart[r]; each winner in the next
					// round comes from its pair.
					int a = menu.bracket[MenuScreen.bracketStart[round] + 2 * i];
					int b = menu.bracket[MenuScreen.bracketStart[round] + 2 * i + 1];
					int winner = menu.bracket[start + i];
					assertTrue((winner == a) || (winner == b));
				}
			}
		}
	}

	@Test
	public void savesReadBackWhatWasWrittenAndMissingStoresLeaveTheDefaults() throws Exception
	{
		d = new GameDriver();
		MenuScreen menu = d.game.menu;
		String[] names = (String[]) GameDriver.field(menu, "names");
		assertEquals("MAT", names[0]);
		assertTrue(d.game.soundEnabled);
		assertFalse(d.game.canResume[0]);

		d.game.soundEnabled = false;
		menu.helpOn = false;
		d.game.canResume[0] = true;
		names[3] = "XYZ";
		((int[]) GameDriver.field(menu, "scores"))[3] = 777;
		menu.gameMode = 1;
		menu.countryIndex = 2;
		menu.selectedPlayer = 11;
		menu.randomOpponent = 4;
		menu.matchFormat = 1;
		menu.unlockedPlayers[0] = true;
		menu.bestDrillScores[1] = 333;
		menu.tournamentRound = 2;
		// Index 20 lies past the 16 first-round slots, so later rounds are saved too.
		menu.bracket[20] = 7;
		GameDriver.set(menu, "winnings", new Integer(1234));
		d.game.match.setHistory[1][0] = 4;
		d.game.match.powerFactors[3] = 13;
		d.game.match.characterIds[0] = 5;
		menu.saveSettings();
		menu.saveHiscores();
		menu.saveGame();

		// restart reads the stores anew, so every value below must come from the three saves.
		d.restart();
		menu = d.game.menu;
		assertFalse(d.game.soundEnabled);
		assertFalse(menu.helpOn);
		assertTrue(d.game.canResume[0]);
		assertEquals("XYZ", ((String[]) GameDriver.field(menu, "names"))[3]);
		assertEquals(777, ((int[]) GameDriver.field(menu, "scores"))[3]);
		assertEquals(1, menu.gameMode);
		assertEquals(2, menu.countryIndex);
		assertEquals(11, menu.selectedPlayer);
		assertEquals(4, menu.randomOpponent);
		assertEquals(1, menu.matchFormat);
		assertTrue(menu.unlockedPlayers[0]);
		assertEquals(333, menu.bestDrillScores[1]);
		assertEquals(2, menu.tournamentRound);
		assertEquals(7, menu.bracket[20]);
		assertEquals(1234, ((Integer) GameDriver.field(menu, "winnings")).intValue());
		assertEquals(4, d.game.match.setHistory[1][0]);
		assertEquals(13, d.game.match.powerFactors[3]);
		assertEquals(5, d.game.match.characterIds[0]);
	}
}
