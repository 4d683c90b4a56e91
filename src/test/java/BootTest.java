import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest
{
	@Test
	public void bootRunsTheLogosAndOpensTheMainMenu() throws Exception
	{
		GameDriver driver = new GameDriver();
		TennisGame game = driver.game;
		assertEquals(0, game.screenState);

		// Without a key, each logo stays up for its time, then the copyright, then the menus
		int frames = 0;
		// The 1000-frame cap turns a boot that never ends into a failed assert instead of a hang.
		while ((game.screenState == 0) && (frames < 1000))
		{
			driver.frames(1);
			frames++;
		}

		// Over 300 frames shows that nothing skips the logos when no key is pressed.
		assertTrue("four logos of 4 s at 50 ms a frame", frames > 300);
		assertEquals(1, game.screenState);
		assertEquals(1, game.menu.screenId);
		// No continue point: Continue is hidden and the cursor starts on New Game
		assertEquals(1, game.menu.selection);
		short[][] items = (short[][]) GameDriver.field(MenuScreen.class, "menuItems");
		assertTrue((items[1][0] & 0x2000) != 0);
	}
}
