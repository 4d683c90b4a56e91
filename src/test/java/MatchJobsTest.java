/*
 * Each test builds a fresh headless game through GameDriver, moves through the menus with key
 * presses, and runs frames by hand. It then reads the match and menu state, often from private
 * fields through reflection. Quick match is played out by holding key 4, while exhibition is ended
 * at once with finishMatch. The last test leaves through the exit screen, restarts on the same
 * in-memory record stores, and checks that Continue brings back the same score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The jobs that play a match: quick match, exhibition, the pause menu, and leaving a match to
 * continue it at the next start.
 */
public class MatchJobsTest
{
	@Test
	public void quickMatchPlaysTwoPlayersAtAnUnlockedVenueToTheEnd() throws Exception
	{
		GameDriver d = new GameDriver();
		// Boots to the main menu, chooses New Game, then item 3, Quick Match.
		d.newGame(3);
		TennisMatch match = d.game.match;
		assertEquals(2, d.game.screenState);
		assertEquals(3, match.mode);
		assertTrue(d.game.menu.unlockedVenues[match.surface]);
		assertTrue(d.game.menu.unlockedPlayers[match.characterIds[1]]);
		assertTrue(match.characterIds[0] != match.characterIds[1]);
		assertNotNull(match.playerBottomImage1);

		// Holds key 4 every frame until the match hands back to the menus, with a cap of 200000
		// frames.
		d.playToEnd();
		// One set, taken by six or seven games, then the main menu
		assertEquals(1, match.gameIndex);
		assertTrue(Math.max(match.setHistory[0][0], match.setHistory[0][1]) >= 6);
		assertEquals(1, d.game.screenState);
		assertEquals(1, d.game.menu.screenId);
		assertFalse(d.game.canResume[0]);
		assertNull(match.ballImage);
	}

	@Test
	public void exhibitionTakesPlayerVenueAndSetsAndShowsTheWinner() throws Exception
	{
		GameDriver d = new GameDriver();
		d.newGame(2);
		d.press(GameDriver.DOWN);
		d.press(GameDriver.FIRE);
		assertEquals(16, d.game.menu.screenId);
		d.press(GameDriver.FIRE);
		assertEquals(17, d.game.menu.screenId);
		d.choose(2);

		TennisMatch match = d.game.match;
		assertEquals(2, match.mode);
		assertEquals(9, match.characterIds[1]);
		assertTrue(match.characterIds[0] != 9);
		assertEquals(0, match.surface);
		// Five sets: three to win
		assertEquals(2, match.setIndex);

		// Sets the player's games to 5 and the score to 3 against 0 with one set left, then awards
		// the point, so the first set ends 6 games to 0.
		d.finishMatch(true);
		assertTrue(match.matchWon);
		assertEquals(6, match.setHistory[0][1]);
		assertEquals(Strings.PLAYER_SCHAAF + 9, ((Integer) GameDriver.field(match, "messageId")).intValue());
		assertEquals(Strings.WINS, ((Integer) GameDriver.field(match, "messageId2")).intValue());
		assertEquals(1, d.game.menu.screenId);
	}

	@Test
	public void pauseContinuesAfterReadyAndGoAndQuitOffersContinueExceptAfterPractice() throws Exception
	{
		GameDriver d = new GameDriver();
		TennisMatch match = d.game.match;
		d.newGame(3);
		// keyPressed obeys the soft key labels last recorded when drawing, so one frame paints the
		// match before the left soft key is pressed.
		d.frames(1);
		d.press(GameDriver.SOFT_LEFT);
		assertTrue(match.showingResult);
		assertEquals(4, d.game.menu.screenId);

		// Pressed without press's 40 settle frames, so the state after exactly one frame can be
		// checked.
		d.game.keyPressed(GameDriver.FIRE);
		d.frames(1);
		assertFalse(match.showingResult);
		assertEquals(Strings.GET_READY, ((Integer) GameDriver.field(match, "messageId")).intValue());
		d.frames(40);
		assertEquals(Strings.PLAY, ((Integer) GameDriver.field(match, "messageId")).intValue());
		// After 40 frames, 2 s at 50 ms each, PLAY is shown while play is still held; 40 more
		// frames let it run.
		assertTrue(((Boolean) GameDriver.field(match, "suspended")).booleanValue());
		d.frames(40);
		assertFalse(((Boolean) GameDriver.field(match, "suspended")).booleanValue());

		d.press(GameDriver.SOFT_LEFT);
		d.choose(4);
		assertEquals(1, d.game.screenState);
		assertEquals(0, d.game.menu.selection);
		assertFalse(GameDriver.continueHidden());

		// Practice: Quit leaves nothing to continue
		d.choose(1);
		d.choose(5);
		d.press(GameDriver.FIRE);
		assertEquals(5, match.mode);
		d.press(GameDriver.SOFT_LEFT);
		d.choose(4);
		assertTrue(GameDriver.continueHidden());
		assertFalse(d.game.canResume[0]);
	}

	@Test
	public void exitSavesAndEndsAndTheMatchContinuesWithItsScoreAtTheNextStart() throws Exception
	{
		GameDriver d = new GameDriver();
		d.newGame(3);
		TennisMatch match = d.game.match;
		int[] games = (int[]) GameDriver.field(match, "games");
		// Plays until either side wins a game, so there is a nonzero score to compare after the
		// restart.
		for (int i = 0; (games[0] + games[1] == 0) && (i < 20000); i++)
		{
			d.game.keys[4] = true;
			d.frames(1);
		}
		int[] score = { games[0], games[1], match.scores[0], match.scores[1] };
		int player = match.characterIds[1];

		d.press(GameDriver.SOFT_LEFT);
		d.choose(4);
		d.choose(6);
		d.choose(1);
		assertEquals(24, d.game.menu.screenId);
		// GameDriver.field walks up the superclasses to find this flag.
		assertTrue(((Boolean) GameDriver.field(d.midlet, "destroyed")).booleanValue());

		// The new MIDlet reads the record stores that the exit saved to.
		d.restart();
		d.boot();
		assertFalse(GameDriver.continueHidden());
		assertEquals(0, d.game.menu.selection);
		d.press(GameDriver.FIRE);
		// Read again, because the restart built a new game and a new match.
		match = d.game.match;
		games = (int[]) GameDriver.field(match, "games");
		assertEquals(2, d.game.screenState);
		assertEquals(player, match.characterIds[1]);
		assertArrayEquals(score, new int[] { games[0], games[1], match.scores[0], match.scores[1] });
		assertNotNull(match.backgroundImage);
	}
}
