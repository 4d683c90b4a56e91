import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game as MicroEmulator starts the MIDlet (headless, record stores in
 * memory), then stops the game's own loop so that a test runs the frames and presses the keys.
 */
public class GameDriver
{
	/**
	 * Raw key codes as the emulator sends them. The canvas maps the d-pad and fire codes through
	 * getGameAction and compares the soft key codes directly.
	 */
	public static final int FIRE = -5;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	public TennisMIDlet midlet;
	public TennisGame game;

	// The game of the previous test, ended before the next starts, so it saves nothing there
	private static TennisMIDlet last;

	public GameDriver() throws Exception
	{
		if (last != null)
		{
			last.notifyDestroyed();
		}
		// Record stores in memory survive restart, which reuses them, but not the test JVM.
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
		last = started;
		// Waits up to 2 s (200 × 10 ms) while startApp builds the canvas on the emulator's thread.
		for (int i = 0; (midlet.game == null) && (i < 200); i++)
		{
			Thread.sleep(10);
		}
		game = midlet.game;
		Thread loop = game.loop;
		game.loop = null;
		// After the join, frames run only when the test calls them, never at the same time as the
		// game's thread.
		loop.join();
	}

	/** Runs frames as the loop does, until the game has left. */
	public void frames(int count)
	{
		// Stops once the game asks to leave, so no frame runs after notifyDestroyed.
		for (int i = 0; (i < count) && !game.finishRequested; i++)
		{
			game.frame(50);
		}
	}

	/** Presses a key for one frame, then lets any slide between menu screens finish. */
	public void press(int keyCode)
	{
		game.keyPressed(keyCode);
		// One frame with the key down lets the menu see the press before it is released.
		game.frame(50);
		game.keyReleased(keyCode);
		// 40 frames is 2 s of game time.
		frames(40);
	}

	public void digit(int n)
	{
		press(Canvas.KEY_NUM0 + n);
	}

	/** Draws the current screen as the display does and returns its pixels; a fault in drawing throws here. */
	public int[] paint()
	{
		Image image = Image.createImage(game.screenWidth, game.screenHeight);
		game.paint(image.getGraphics());
		int[] pixels = new int[game.screenWidth * game.screenHeight];
		image.getRGB(pixels, 0, game.screenWidth, 0, 0, game.screenWidth, game.screenHeight);
		return pixels;
	}

	/** True when the text of a string ID reaches the screen: the screen drawn without it differs. */
	public boolean shows(int id) throws Exception
	{
		String[] strings = (String[]) field(Strings.class, "strings");
		String text = strings[id];
		int[] with = paint();
		strings[id] = "";
		int[] without = paint();
		strings[id] = text;
		return !Arrays.equals(with, without);
	}

	/** Boots to the main menu, skipping each logo with fire. */
	public void boot()
	{
		while (game.screenState == 0)
		{
			press(FIRE);
		}
	}

	/** Boots and chooses New Game, then the game mode on the start menu (3 is Quick Match). */
	public void newGame(int mode)
	{
		boot();
		choose(1);
		choose(mode);
	}

	/** Moves the menu cursor down to the item and selects it. */
	public void choose(int item)
	{
		// Gives up after 20 presses and fires on whatever item is selected.
		for (int i = 0; (game.menu.selection != item) && (i < 20); i++)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	/** True when the main menu hides Continue. */
	public static boolean continueHidden() throws Exception
	{
		return (((short[][]) field(MenuScreen.class, "menuItems"))[1][0] & 0x2000) != 0;
	}

	/** Runs match frames until the match hands back to the menus. */
	public void playToEnd()
	{
		for (int i = 0; (game.screenState == 2) && (i < 200000); i++)
		{
			// The player serves and swings with 4
			game.keys[4] = true;
			game.frame(50);
		}
	}

	/**
	 * Puts the player (slot 1) or the opponent (slot 0) one point from the match, awards that
	 * point, and runs the frames until the menus take over.
	 */
	public void finishMatch(boolean playerWins) throws Exception
	{
		TennisMatch match = game.match;
		int winner = playerWins ? 1 : 0;
		int[] setTargets = (int[]) field(TennisMatch.class, "setTargets");
		((int[]) field(match, "setWins"))[winner] = setTargets[match.setIndex] - 1;
		((int[]) field(match, "games"))[winner] = 5;
		((int[]) field(match, "games"))[1 - winner] = 0;
		// Forty-love plus 5-0 in games: the awarded point takes the set 6-0, and that set
		// completes the match.
		match.scores[winner] = 3;
		match.scores[1 - winner] = 0;
		call(match, "addPoint", winner);
		for (int i = 0; (game.screenState == 2) && (i < 1000); i++)
		{
			game.frame(50);
		}
	}

	/** Calls a method of the game's own classes by name, private ones too. */
	public static Object call(Object owner, String name, Object... args) throws Exception
	{
		// Takes the first method with that name and argument count; invoke unboxes Integer
		// arguments to int.
		for (Method m : owner.getClass().getDeclaredMethods())
		{
			if (m.getName().equals(name) && (m.getParameterTypes().length == args.length))
			{
				m.setAccessible(true);
				return m.invoke(owner, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static void set(Object owner, String name, Object value) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	public static Object field(Object owner, String name) throws Exception
	{
		Class type = (owner instanceof Class) ? (Class) owner : owner.getClass();
		// Walks up to the superclasses. A name no class declares ends with a NullPointerException.
		while (!hasField(type, name))
		{
			type = type.getSuperclass();
		}
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		// When given a Class, the field is read as a static one.
		return f.get(owner instanceof Class ? null : owner);
	}

	private static boolean hasField(Class type, String name)
	{
		Field[] fields = type.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}
}
