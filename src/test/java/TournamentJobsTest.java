import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The tournament jobs: a single tournament and the Grand Slam.
 */
public class TournamentJobsTest
{
	private static String line(GameDriver d, int i) throws Exception
	{
		return ((StringBuffer[]) GameDriver.field(d.game.menu, "textLines"))[i].toString();
	}

	private static int menuInt(GameDriver d, String name) throws Exception
	{
		return ((Integer) GameDriver.field(d.game.menu, name)).intValue();
	}

	@Test
	public void tournamentAdvancesTheWinnerAndEndsOnALoss() throws Exception
	{
		GameDriver d = new GameDriver();
		MenuScreen menu = d.game.menu;
		d.newGame(1);
		d.press(GameDriver.FIRE);
		assertEquals(13, menu.screenId);
		int player = menu.selectedPlayer;
		// Player names are consecutive string ids from PLAYER_SCHAAF.
		String name = Strings.getString(Strings.PLAYER_SCHAAF + player);

		// France is locked until a Grand Slam event is won; its bracket then names it
		d.press(GameDriver.DOWN);
		d.press(GameDriver.FIRE);
		assertEquals(13, menu.screenId);
		menu.unlockedVenues[1] = true;
		d.press(GameDriver.FIRE);
		assertEquals(18, menu.screenId);
		assertEquals("France", line(d, 0));
		assertEquals("Round 1", line(d, 1));
		assertEquals(name, line(d, 3));
		assertEquals("Vs", line(d, 4));

		d.press(GameDriver.FIRE);
		// Slot 0 plays the first-round partner, bracket[1]; the player is slot 1.
		assertEquals(menu.bracket[1], d.game.match.characterIds[0]);
		assertEquals(player, d.game.match.characterIds[1]);
		d.finishMatch(true);
		assertEquals(19, menu.screenId);
		d.press(GameDriver.FIRE);
		assertEquals(18, menu.screenId);
		assertEquals("Quarter Finals", line(d, 1));
		assertEquals(name, line(d, 3));
		// bracket[16] is the first quarter-final slot, the winner of entries 0 and 1.
		assertEquals(player, menu.bracket[16]);

		d.press(GameDriver.FIRE);
		assertEquals(menu.bracket[17], d.game.match.characterIds[0]);
		d.finishMatch(false);
		d.press(GameDriver.FIRE);
		assertEquals(1, menu.screenId);
		// The loss ends the run without stepping the round past 1.
		assertEquals(1, menu.tournamentRound);
		assertTrue(GameDriver.continueHidden());
	}

	@Test
	public void grandSlamPaysEachRoundGrantsSkillPointsAndUnlocksTheNextEvent() throws Exception
	{
		GameDriver d = new GameDriver();
		MenuScreen menu = d.game.menu;
		d.newGame(0);
		d.press(GameDriver.FIRE);
		assertEquals(18, menu.screenId);
		assertEquals("Grand Slam", line(d, 0));
		int player = menu.selectedPlayer;

		// Running totals: 150, then 250, 450 and 700 more.
		int[] winnings = { 150, 400, 850, 1550 };
		// No point for the first round, one for each later round.
		int[] points = { 0, 1, 2, 3 };
		for (int round = 0; round < 4; round++)
		{
			d.press(GameDriver.FIRE);
			d.finishMatch(true);
			d.press(GameDriver.FIRE);
			assertEquals(winnings[round], menuInt(d, "winnings"));
			assertEquals(points[round], menuInt(d, "bonusPoints"));
		}

		// The final won: the next venue and mini game level open
		assertTrue(menu.unlockedVenues[1]);
		assertTrue(menu.unlockedDrillLevels[1]);
		assertFalse(menu.unlockedVenues[2]);
		assertEquals(20, menu.screenId);
		assertTrue(GameDriver.continueHidden());
		// The flag is drawn under a clip, and the text after it still shows
		assertTrue(d.shows(Strings.CONGRATULATIONS));
		d.press(GameDriver.FIRE);
		assertEquals(21, menu.screenId);
		d.press(GameDriver.FIRE);
		assertEquals(22, menu.screenId);

		// Three points on the second bar, then committed to the player
		int speed = d.game.match.speedFactors[player];
		d.press(GameDriver.RIGHT);
		d.press(GameDriver.FIRE);
		// Each FIRE places one of the three points; the fourth commits them.
		d.press(GameDriver.FIRE);
		d.press(GameDriver.FIRE);
		assertEquals(0, menuInt(d, "bonusPoints"));
		d.press(GameDriver.FIRE);
		assertEquals(speed + 3, d.game.match.speedFactors[player]);

		// On to the second event
		assertEquals(18, menu.screenId);
		assertEquals(1, menu.countryIndex);
		assertEquals("France", line(d, 1));
	}
}
