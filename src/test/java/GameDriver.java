import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game as MicroEmulator starts the MIDlet (headless, record stores in
 * memory), then stops the game's own loop so that a test runs the frames and presses the keys.
 */
public class GameDriver
{
	public static final int FIRE = -5;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	public TennisMIDlet midlet;
	public TennisGame game;

	public GameDriver() throws Exception
	{
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "TennisMIDlet" });
		takeOver((TennisMIDlet) MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Starts the game again on the same record stores, as a new start of the phone's MIDlet.
	 */
	public void restart() throws Exception
	{
		TennisMIDlet next = new TennisMIDlet();
		MIDletBridge.getMIDletAccess(next).startApp();
		takeOver(next);
	}

	private void takeOver(TennisMIDlet started) throws Exception
	{
		midlet = started;
		for (int i = 0; (midlet.game == null) && (i < 200); i++)
		{
			Thread.sleep(10);
		}
		game = midlet.game;
		Thread loop = game.loop;
		game.loop = null;
		loop.join();
	}

	public void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			game.frame(50);
		}
	}

	/** Presses a key for one frame, then lets any slide between menu screens finish. */
	public void press(int keyCode)
	{
		game.keyPressed(keyCode);
		game.frame(50);
		game.keyReleased(keyCode);
		frames(40);
	}

	public void digit(int n)
	{
		press(Canvas.KEY_NUM0 + n);
	}

	/** Boots to the main menu, skipping each logo with fire. */
	public void boot()
	{
		while (game.screenState == 0)
		{
			press(FIRE);
		}
	}

	/** Moves the menu cursor down to the item and selects it. */
	public void choose(int item)
	{
		for (int i = 0; (game.menu.selection != item) && (i < 20); i++)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	public static Object field(Object owner, String name) throws Exception
	{
		Class type = (owner instanceof Class) ? (Class) owner : owner.getClass();
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}
}
