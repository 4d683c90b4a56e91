import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The jobs of the menus: options, rankings, instructions and credits, and the sound.
 */
public class MenuJobsTest
{
	private static short[][] items() throws Exception
	{
		return (short[][]) GameDriver.field(MenuScreen.class, "menuItems");
	}

	/** Chooses Yes on the exit screen from the main menu, which saves and ends the MIDlet. */
	static void leave(GameDriver d)
	{
		d.choose(6);
		d.choose(1);
		assertTrue(d.game.finishRequested);
	}

	@Test
	public void optionsToggleSoundAndHelpInBothMenusAndKeepThem() throws Exception
	{
		GameDriver d = new GameDriver();
		d.boot();
		d.choose(3);
		assertEquals(3, d.game.menu.screenId);
		// The phone has no vibrator, so the cursor starts on Sound
		assertEquals(1, d.game.menu.selection);

		d.press(GameDriver.FIRE);
		d.choose(2);
		assertFalse(d.game.soundEnabled);
		assertFalse(d.game.menu.helpOn);
		assertEquals(Strings.SOUND_OFF, items()[3][1]);
		assertEquals(Strings.HELP_OFF, items()[3][2]);

		// The pause menu of a match shows the same values, and its toggles relabel Options too
		d.press(GameDriver.SOFT_RIGHT);
		// New Game, then Quick Match, then pause during play.
		d.choose(1);
		d.choose(3);
		d.press(GameDriver.SOFT_LEFT);
		assertEquals(4, d.game.menu.screenId);
		assertEquals(Strings.SOUND_OFF, items()[4][2]);
		assertEquals(Strings.HELP_OFF, items()[4][3]);
		d.choose(3);
		assertTrue(d.game.menu.helpOn);
		assertEquals(Strings.HELP_ON, items()[4][3]);
		assertEquals(Strings.HELP_ON, items()[3][2]);

		// Quit from the pause menu, then Exit and Yes, which saves.
		d.choose(4);
		leave(d);
		d.restart();
		// Settings are read in the canvas constructor, so they are checked here before any boot.
		assertFalse(d.game.soundEnabled);
		assertTrue(d.game.menu.helpOn);
		assertEquals(Strings.SOUND_OFF, items()[3][1]);
	}

	@Test
	public void aGrandSlamScoreAboveTheListIsNamedInsertedKeptAndCleared() throws Exception
	{
		GameDriver d = new GameDriver();
		d.newGame(0);
		// Two fire presses get past the screens before the first match.
		d.press(GameDriver.FIRE);
		d.press(GameDriver.FIRE);
		// Round 1 won pays 150, then the second round is lost
		d.finishMatch(true);
		d.press(GameDriver.FIRE);
		d.press(GameDriver.FIRE);
		// Losing round 2 ends the run with 150 points and opens name entry, screen 11.
		d.finishMatch(false);
		d.press(GameDriver.FIRE);
		assertEquals(11, d.game.menu.screenId);

		// Three letters: '.' goes up past ' ' to A and B, down to 9, and up to A
		d.press(GameDriver.UP);
		d.press(GameDriver.UP);
		d.press(GameDriver.UP);
		d.press(GameDriver.FIRE);
		d.press(GameDriver.DOWN);
		// Left and Right only move the cursor
		d.press(GameDriver.LEFT);
		d.press(GameDriver.RIGHT);
		d.press(GameDriver.FIRE);
		d.press(GameDriver.UP);
		d.press(GameDriver.UP);
		d.press(GameDriver.FIRE);

		String[] names = (String[]) GameDriver.field(d.game.menu, "names");
		int[] scores = (int[]) GameDriver.field(d.game.menu, "scores");
		assertEquals(6, d.game.menu.screenId);
		assertEquals("B9A", names[9]);
		assertEquals(150, scores[9]);
		assertEquals(200, scores[8]);
		// 150 ranks below the 200 in row 8, so it takes the last row and is highlighted there.
		assertEquals(9, d.game.menu.highlightIndex);
		// Draws the list with the highlight, so an error in drawing fails the test.
		d.paint();

		d.press(GameDriver.FIRE);
		leave(d);
		d.restart();
		d.boot();
		names = (String[]) GameDriver.field(d.game.menu, "names");
		assertEquals("B9A", names[9]);

		// Clear, Yes: the default list again
		d.choose(4);
		d.press(GameDriver.SOFT_LEFT);
		assertEquals(7, d.game.menu.screenId);
		d.choose(1);
		assertEquals(6, d.game.menu.screenId);
		// The array fetched after the restart still changes, so Clear resets the list in place.
		assertEquals("MAR", names[9]);
		assertEquals(100, ((int[]) GameDriver.field(d.game.menu, "scores"))[9]);
	}

	/** Every wrapped line fits the screen; with scrolling, the text moves a line a key. */
	private static void assertWrapped(GameDriver d, boolean scrolls) throws Exception
	{
		MenuScreen menu = d.game.menu;
		StringBuffer[] lines = (StringBuffer[]) GameDriver.field(menu, "textLines");
		assertTrue(menu.lineCount > 8);
		for (int i = 0; i < menu.lineCount; i++)
		{
			// Each line leaves at least 6 pixels of the screen width free.
			assertTrue(lines[i].toString(), d.game.textWidth(lines[i].toString()) < d.game.screenWidth - 6);
		}
		assertEquals(scrolls, menu.lineCount > menu.visibleRows);
		d.press(GameDriver.DOWN);
		d.press(GameDriver.DOWN);
		d.press(GameDriver.UP);
		// Down, down, up leaves an offset of 1 when the text scrolls and 0 when it fits.
		assertEquals(scrolls ? 1 : 0, menu.textOffset);
	}

	@Test
	public void instructionsAndCreditsWrapScrollAndTheCreditsKeysUnlockAll() throws Exception
	{
		GameDriver d = new GameDriver();
		MenuScreen menu = d.game.menu;
		d.boot();
		d.choose(2);
		d.press(GameDriver.FIRE);
		assertEquals(9, menu.screenId);
		assertWrapped(d, true);
		d.press(GameDriver.SOFT_RIGHT);
		d.choose(1);
		assertEquals(10, menu.screenId);
		assertWrapped(d, false);
		d.press(GameDriver.SOFT_RIGHT);
		d.press(GameDriver.SOFT_RIGHT);
		d.choose(5);
		assertEquals(5, menu.screenId);
		assertWrapped(d, true);

		// Another key restarts the sequence: 8 8 3 6 2 unlocks nothing
		int[] wrong = { 8, 8, 3, 6, 2 };
		for (int i = 0; i < wrong.length; i++)
		{
			d.digit(wrong[i]);
		}
		assertFalse(menu.unlockedPlayers[0]);
		assertFalse(menu.unlockedVenues[3]);

		// Without the extra 3, the same digits unlock all 16 players, 4 venues and 3 drill levels.
		int[] right = { 8, 8, 6, 2 };
		for (int i = 0; i < right.length; i++)
		{
			d.digit(right[i]);
		}
		for (int i = 0; i < 16; i++)
		{
			assertTrue(menu.unlockedPlayers[i]);
		}
		for (int i = 0; i < 4; i++)
		{
			assertTrue(menu.unlockedVenues[i]);
		}
		for (int i = 0; i < 3; i++)
		{
			assertTrue(menu.unlockedDrillLevels[i]);
		}

		// Kept by the save at exit, with no match left
		d.press(GameDriver.SOFT_RIGHT);
		// The right soft key leaves the credits; Exit then saves the unlocks.
		leave(d);
		d.restart();
		assertTrue(d.game.menu.unlockedPlayers[15]);
		assertTrue(d.game.menu.unlockedVenues[3]);
	}

	private static boolean effectPlaying() throws Exception
	{
		Sound[] bank = (Sound[]) GameDriver.field(Sounds.class, "sfxSounds");
		for (int i = 0; i < bank.length; i++)
		{
			if ((bank[i] != null) && (bank[i].getState() == 0))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean effectWithin(GameDriver d, int frames) throws Exception
	{
		for (int i = 0; i < frames; i++)
		{
			d.game.keys[4] = true;
			d.frames(1);
			if (effectPlaying())
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void theThemePlaysInTheMenusEffectsInAMatchAndSoundOffStopsThem() throws Exception
	{
		GameDriver d = new GameDriver();
		d.boot();
		assertTrue(d.game.sounds.isPlaying());

		// An effect asked for over the theme plays, and the theme stops
		d.frames(20);
		// Asked for directly, not through a match event.
		d.game.sounds.play2(Sounds.SOUND_HIT_1, 128, 1);
		assertTrue(effectPlaying());
		Player theme = ((Player[]) GameDriver.field(d.game.sounds, "midiPlayers"))[Sounds.SOUND_THEME];
		assertTrue(theme.getState() != Player.STARTED);

		d.choose(1);
		d.choose(3);
		// Holding 4 serves and swings; 2000 frames is a cap so the test cannot hang.
		assertTrue(effectWithin(d, 2000));

		// Sound: Off in the pause menu
		d.press(GameDriver.SOFT_LEFT);
		d.choose(2);
		assertFalse(d.game.soundEnabled);
		// Switching sound off stops the effect that is playing at once.
		assertFalse(effectPlaying());
		d.press(GameDriver.SOFT_RIGHT);
		assertFalse(effectWithin(d, 2000));

		d.press(GameDriver.SOFT_LEFT);
		d.choose(4);
		assertEquals(1, d.game.screenState);
		// With sound off, the theme does not start again back in the menus.
		assertFalse(d.game.sounds.isPlaying());
	}
}
