import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The mini games and the practice modes.
 */
public class MiniGameJobsTest
{
	private static void set(TennisMatch match, String name, int value) throws Exception
	{
		GameDriver.set(match, name, new Integer(value));
	}

	/** Drops the player's return from just above the ground at the given distance from the target. */
	private static void returnLands(TennisMatch match, int offset) throws Exception
	{
		set(match, "activeIdx", 1);
		set(match, "ballState", 4);
		set(match, "bounceCount", 0);
		set(match, "ballX", ((Integer) GameDriver.field(match, "targetX")).intValue() + offset);
		set(match, "ballDepth", ((Integer) GameDriver.field(match, "targetY")).intValue());
		set(match, "ballAltitude", 10);
		set(match, "ballVertVel", -100);
		set(match, "ballSpeed", 0);
		// With ballSpeed 0 the ball keeps the x and depth set above, so this one update lands it
		// exactly offset from the target.
		GameDriver.call(match, "updateBall");
	}

	@Test
	public void targetPracticeScoresByDistanceOverTenBallsAndABestEarnsASkillPoint() throws Exception
	{
		GameDriver d = new GameDriver();
		MenuScreen menu = d.game.menu;
		d.newGame(4);
		assertEquals(14, menu.screenId);
		d.press(GameDriver.FIRE);
		d.press(GameDriver.FIRE);
		TennisMatch match = d.game.match;
		assertEquals(4, match.mode);
		assertEquals(0, match.subMode);

		// 100 within 40 (distance >> 4), 50 within 70, 25 within 110, nothing further
		int[] offsets = { 30 << 4, 60 << 4, 100 << 4, 120 << 4 };
		// 30 << 4 is 480 units, and 480 >> 4 gives a distance of 30, inside 40; 120 << 4 gives
		// 120, past 110.
		int[] gains = { 100, 50, 25, 0 };
		// A miss sets no message, so the previous ball's BONUS_25 is still the one shown.
		int[] messages = { Strings.BONUS_100, Strings.BONUS_50, Strings.BONUS_25, Strings.BONUS_25 };
		for (int i = 0; i < offsets.length; i++)
		{
			int before = match.scores[1];
			returnLands(match, offsets[i]);
			assertEquals(gains[i], match.scores[1] - before);
			assertEquals(messages[i], ((Integer) GameDriver.field(match, "messageId")).intValue());
		}
		// 100 + 50 + 25 + 0; the 100 added below makes 275, above the best of 250.
		assertEquals(175, match.scores[1]);

		// A run ending above the starting best of 250 earns a skill point
		match.scores[1] += 100;
		d.playToEnd();
		assertEquals(0, ((Integer) GameDriver.field(match, "attempts")).intValue());
		assertEquals(22, menu.screenId);
		assertEquals(1, ((Integer) GameDriver.field(menu, "bonusPoints")).intValue());
		assertEquals(match.scores[1], menu.bestDrillScores[0]);

		// The point goes on SPD; the best and the point are kept by the save at exit
		int player = menu.selectedPlayer;
		int speed = match.speedFactors[player];
		// RIGHT picks the second bar; the first FIRE places the point and the second commits it.
		d.press(GameDriver.RIGHT);
		d.press(GameDriver.FIRE);
		d.press(GameDriver.FIRE);
		assertEquals(1, menu.screenId);
		MenuJobsTest.leave(d);
		// restart builds a new game from the stores, so the old match object only holds the
		// expected values.
		d.restart();
		assertEquals(match.scores[1], d.game.menu.bestDrillScores[0]);
		assertEquals(speed + 1, d.game.match.speedFactors[player]);
	}

	@Test
	public void againstTheClockCountsDownAMinute() throws Exception
	{
		GameDriver d = new GameDriver();
		MenuScreen menu = d.game.menu;
		d.newGame(4);
		// The second level is locked until a Grand Slam event is won
		d.press(GameDriver.DOWN);
		d.press(GameDriver.FIRE);
		assertEquals(14, menu.screenId);
		// Unlocked by hand after the press above showed the level staying shut.
		menu.unlockedDrillLevels[1] = true;
		d.press(GameDriver.FIRE);
		d.press(GameDriver.FIRE);
		TennisMatch match = d.game.match;
		assertEquals(1, match.subMode);

		int frames = 0;
		while (d.game.screenState == 2)
		{
			d.game.keys[4] = true;
			d.frames(1);
			frames++;
		}
		// 60999 ms at 50 ms a frame, then the end of the run
		assertTrue(frames >= 1220);
		assertTrue(frames < 1400);
		assertEquals(0, ((Integer) GameDriver.field(match, "timeRemaining")).intValue());
		// Past the starting best of 100 the skill point screen comes first
		assertEquals((match.scores[1] > 100) ? 22 : 1, menu.screenId);
	}

	@Test
	public void practiceStartsWithTheServeOrTheBallMachine() throws Exception
	{
		GameDriver d = new GameDriver();
		TennisMatch match = d.game.match;
		d.boot();
		d.choose(1);

		// Service: the player serves, no machine feeds
		d.choose(5);
		d.press(GameDriver.FIRE);
		assertEquals(5, match.mode);
		assertEquals(0, match.variant);
		d.frames(100);
		assertEquals(1, ((Integer) GameDriver.field(match, "servingIdx")).intValue());
		assertEquals(1, ((Integer) GameDriver.field(match, "ballState")).intValue());

		// Pause, Continue: the HUD is hidden, and Get Ready is drawn after the sprites' clips
		d.press(GameDriver.SOFT_LEFT);
		d.game.keyPressed(GameDriver.FIRE);
		d.frames(1);
		assertEquals(Strings.GET_READY, ((Integer) GameDriver.field(match, "messageId")).intValue());
		assertTrue(d.shows(Strings.GET_READY));

		// Returning shots: the machine serves; rallies: it hits a rally shot
		int[] shotTypes = { 3, 1 };
		for (int variant = 1; variant <= 2; variant++)
		{
			d.press(GameDriver.SOFT_LEFT);
			d.choose(4);
			d.choose(1);
			d.choose(5);
			d.choose(variant);
			assertEquals(variant, match.variant);
			d.frames(45);
			// After 45 frames the machine, slot 0, has hit: shotType 3 for a serve, 1 for a rally
			// shot.
			assertEquals(0, ((Integer) GameDriver.field(match, "activeIdx")).intValue());
			assertEquals(3, ((Integer) GameDriver.field(match, "ballState")).intValue());
			assertEquals(shotTypes[variant - 1], ((Integer) GameDriver.field(match, "shotType")).intValue());
		}
	}
}
