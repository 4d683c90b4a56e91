import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game. The game canvas is created once and runs its own loop; pause and destroy calls
 * are handed on to it.
 */
public class TennisMIDlet extends MIDlet
{
	TennisGame game;

	protected void startApp()
	{
		// startApp runs again after every pauseApp, so the canvas is built only once.
		if (game == null)
		{
			game = new TennisGame(this);
			Display.getDisplay(this).setCurrent(game);
			game.start();
		}
		else
		{
			// Back from a pause: the menus load their images again
			Display.getDisplay(this).setCurrent(game);
			game.sounds.resume();

			if (game.screenState == 1)
			{
				game.menu.loadAssets();
			}
		}
	}

	protected void pauseApp()
	{
		game.sounds.pause();
		game.menu.onPause();
	}

	protected void destroyApp(boolean unconditional)
	{
		// Ends the loop after its current frame before the save.
		game.loop = null;
		game.save();
	}
}
