import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop. It creates the sounds, the match and the menus, runs
 * one of them each frame by screenState, turns key events into the flags they read, and holds the
 * screen layout, the soft keys and the integer trigonometry they share.
 */
public class TennisGame extends Canvas implements Runnable
{
	// Soft key labels, as string IDs
	public static final int SOFT_SELECT = Strings.OK;
	public static final int SOFT_START = Strings.EXIT;
	public static final int SOFT_BACK = Strings.BACK;
	public static final int SOFT_NEXT = Strings.NEXT;
	public static final int SOFT_CLEAR = Strings.CLEAR;

	// Key codes of the left and right soft keys
	private static final int KEY_SOFT_LEFT = -6;
	private static final int KEY_SOFT_RIGHT = -7;

	// Milliseconds per frame
	private static final int FRAME_PERIOD = 50;

	/**
	 * Frame counter. It steps once per frame, and the menus blink with its low bits.
	 */
	public static int displayFlags = 0;

	private static final Random random = new Random();

	// Sine of 0 to 64 steps of a 256-step circle, scaled by 1024
	private static final short[] sineTable =
	{
		   0,   25,   50,   75,  100,  125,  150,  175,  200,  224,  249,  273,  297,
		 321,  345,  369,  392,  415,  438,  460,  483,  505,  526,  548,  569,  590,
		 610,  630,  650,  669,  688,  706,  724,  742,  759,  775,  792,  807,  822,
		 837,  851,  865,  878,  891,  903,  915,  926,  936,  946,  955,  964,  972,
		 980,  987,  993,  999, 1004, 1009, 1013, 1016, 1019, 1021, 1023, 1024, 1024,
	};

	private final TennisMIDlet midlet;

	// The loop runs while this is its thread
	Thread loop;

	public Sounds sounds;
	public TennisMatch match;
	public MenuScreen menu;

	// 0 = boot logos, 1 = menus, 2 = match
	public int screenState = 0;

	// Milliseconds since the previous frame
	public long frameTime = 0;

	public boolean needsRepaint = false;

	// Set every match frame; the menu theme waits for a key after a match
	public boolean transitionActive = false;

	// Set to save and leave
	public boolean finishRequested = false;

	// Set to open the pause menu during a match
	public boolean quitRequested = false;
	public boolean pauseRequested = false;

	public boolean soundEnabled = true;
	public boolean vibrationEnabled = false;

	// Continue point: set while a match can be resumed
	public int resumeSlot = 0;
	public boolean[] canResume = { false };

	// Menu keys, set on a press and cleared by the menu
	public boolean fireKeyPressed = false;
	public boolean backKeyPressed = false;
	public boolean upKeyPressed = false;
	public boolean downKeyPressed = false;
	public boolean leftKeyPressed = false;
	public boolean rightKeyPressed = false;

	// Set by any key press
	public boolean anyKeyPressed = false;

	// D-pad held sideways
	public boolean leftHeld = false;
	public boolean rightHeld = false;

	// Digit keys 0 to 9, true from press to release
	public boolean[] keys = new boolean[10];

	// Labels of the soft keys as last drawn, or -1 when a key does nothing
	private int leftSoftKey = -1;
	private int rightSoftKey = -1;

	// Layout from the font and the screen
	public Font font;
	public int lineHeight;
	public int screenWidth;
	public int screenHeight;
	public int screenCenterX;
	public int contentHeight;		// Height above the soft key labels
	public int contentTop;			// Vertical centre of the content area
	public int columnSpacing;
	public int margin;
	public int messageBaseY;


	TennisGame(TennisMIDlet midlet)
	{
		this.midlet = midlet;
		// Set before the size is read, so getWidth and getHeight report the full screen without
		// the title or soft key bars.
		setFullScreenMode(true);

		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		screenWidth = getWidth();
		screenHeight = getHeight();
		screenCenterX = screenWidth >> 1;
		// Leaves one text line plus 2 pixels at the bottom for the soft key labels; for example, a
		// 208-pixel screen with a 14-pixel font gives 192, and contentTop 96.
		contentHeight = screenHeight - lineHeight - 2;
		contentTop = contentHeight >> 1;
		columnSpacing = font.charWidth('0');
		margin = font.charWidth('0');
		messageBaseY = screenHeight >> 2;

		// Built before the sounds, the match and the menus are created.
		new Strings(null, null, midlet.getAppProperty("MIDlet-Version"));
		sounds = new Sounds(this);
		sounds.load();
		match = new TennisMatch(this);
		menu = new MenuScreen(this);

		// Settings, high scores and the saved game are read here, so a restart shows them before
		// any menu is opened.
		menu.activate();
		menu.loadSettings();
		menu.loadHiscores();
		menu.loadGame();
	}


	//--------------------------------------------------------------------------
	/**
	 * Starts the game loop.
	 */
	//--------------------------------------------------------------------------

	void start()
	{
		loop = new Thread(this);
		loop.start();
	}


	public void run()
	{
		long last = System.currentTimeMillis();

		// Setting loop to null, or starting another loop thread, ends this one after its current
		// frame.
		while (loop == Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			frame(now - last);
			last = now;

			// The frame's own work is taken off the period, so frames start about 50 ms apart.
			long wait = FRAME_PERIOD - (System.currentTimeMillis() - now);

			try
			{
				// Sleeps at least 1 ms even when a frame overran, so the loop never spins without
				// yielding.
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Runs one frame.
	 * 
	 * @param elapsed  Milliseconds since the previous frame
	 */
	//--------------------------------------------------------------------------

	void frame(long elapsed)
	{
		frameTime = elapsed;
		// Wraps after 2^31 frames; the blink test reads only bit 2, so the wrap does no harm.
		displayFlags++;
		sounds.updateCooldown();

		switch (screenState)
		{
		case 0:
			menu.updateLoading();
			break;
		case 1:
			menu.update();
			break;
		case 2:
			match.update();
			break;
		}

		// Checked after the update, so the request is served in the same frame that made it.
		if (finishRequested)
		{
			// Show "Saving data", save and leave
			loop = null;
			// Screen 24 shows the saving message. Stopping the loop first means no frame runs
			// during the save.
			menu.screenId = 24;
			screenState = 1;
			repaint();
			// The message is painted now, because save blocks this thread until it is done.
			serviceRepaints();
			save();
			// notifyDestroyed does not call destroyApp, so this save is the only one on this path.
			midlet.notifyDestroyed();
			return;
		}

		// A match redraws every frame; menus and logos redraw only when they ask.
		if (needsRepaint || (screenState == 2))
		{
			needsRepaint = false;
			repaint();
			serviceRepaints();
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Saves the settings, the high scores and the saved game: the unlocks, the mini game bests,
	 * the skill points and the continue point.
	 */
	//--------------------------------------------------------------------------

	void save()
	{
		menu.saveSettings();
		menu.saveHiscores();

		// saveSettings deletes the saved game, so it is written after
		menu.saveGame();
	}


	protected void paint(Graphics graphics)
	{
		switch (screenState)
		{
		case 0:
			menu.drawSplash(graphics);
			break;
		case 1:
			menu.paint(graphics);
			break;
		case 2:
			match.paint(graphics);
			break;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Starts a new match with the settings the menu passed to it.
	 */
	//--------------------------------------------------------------------------

	public void beginMatch(int option)
	{
		match.newMatch(option);
		screenState = 2;
	}


	//--------------------------------------------------------------------------
	/**
	 * Goes back to the match held in memory, with the key state cleared.
	 */
	//--------------------------------------------------------------------------

	public void resetSession()
	{
		// Keys held in the menu would otherwise read as a serve or swing on the first frame back.
		clearKeys();
		screenState = 2;
	}


	//--------------------------------------------------------------------------
	/**
	 * Clears the digit keys and the any-key flag, so the next key press starts afresh.
	 */
	//--------------------------------------------------------------------------

	public void clearDigitKeys()
	{
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = false;
		}

		anyKeyPressed = false;
	}


	private void clearKeys()
	{
		clearDigitKeys();
		fireKeyPressed = false;
		backKeyPressed = false;
		upKeyPressed = false;
		downKeyPressed = false;
		leftKeyPressed = false;
		rightKeyPressed = false;
		leftHeld = false;
		rightHeld = false;
	}


	protected void keyPressed(int keyCode)
	{
		anyKeyPressed = true;

		if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9))
		{
			keys[keyCode - KEY_NUM0] = true;
		}

		// Soft keys are handled before getGameAction and return, so they never set the d-pad or
		// fire flags. A key whose label is -1 does nothing.
		if (keyCode == KEY_SOFT_LEFT)
		{
			// The Pause label opens the pause menu instead of acting as fire.
			if (leftSoftKey == Strings.PAUSE)
			{
				quitRequested = true;
			}
			else if (leftSoftKey != -1)
			{
				fireKeyPressed = true;
			}
			return;
		}

		if (keyCode == KEY_SOFT_RIGHT)
		{
			if (rightSoftKey != -1)
			{
				backKeyPressed = true;
			}
			return;
		}

		int action = getGameAction(keyCode);

		// Held flags are set before the play check below, because the match reads them.
		if (action == LEFT)
		{
			leftHeld = true;
		}
		else if (action == RIGHT)
		{
			rightHeld = true;
		}

		// During play the match reads only the digit keys and the held d-pad
		if ((screenState == 2) && !match.showingResult)
		{
			return;
		}

		// Key 5 also acts as fire in the menus; during play it only sets keys[5].
		if ((action == FIRE) || (keyCode == KEY_NUM5))
		{
			fireKeyPressed = true;
		}
		else if (action == UP)
		{
			upKeyPressed = true;
		}
		else if (action == DOWN)
		{
			downKeyPressed = true;
		}
		else if (action == LEFT)
		{
			leftKeyPressed = true;
		}
		else if (action == RIGHT)
		{
			rightKeyPressed = true;
		}
	}


	protected void keyReleased(int keyCode)
	{
		if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9))
		{
			keys[keyCode - KEY_NUM0] = false;
		}

		// Menu flags are not cleared on release; the menu clears them once it has read them.
		if ((keyCode == KEY_SOFT_LEFT) || (keyCode == KEY_SOFT_RIGHT))
		{
			return;
		}

		int action = getGameAction(keyCode);

		if (action == LEFT)
		{
			leftHeld = false;
		}
		else if (action == RIGHT)
		{
			rightHeld = false;
		}
	}


	protected void hideNotify()
	{
		sounds.pause();

		// A call or another app that hides the canvas during play opens the pause menu.
		if (screenState == 2)
		{
			quitRequested = true;
		}
	}


	protected void showNotify()
	{
		sounds.resume();
	}


	//--------------------------------------------------------------------------
	/**
	 * Records the soft key labels, which the key handler obeys, and draws them in the bottom
	 * corners.
	 * 
	 * @param graphics  Current graphics context, or null to only record the labels
	 * @param left  String ID of the left soft key, or -1 for none
	 * @param right  String ID of the right soft key, or -1 for none
	 */
	//--------------------------------------------------------------------------

	public void drawSoftKeys(Graphics graphics, int left, int right)
	{
		// The labels are recorded even when graphics is null, because keyPressed obeys the
		// recorded labels.
		leftSoftKey = left;
		rightSoftKey = right;

		if (graphics != null)
		{
			graphics.setClip(0, 0, screenWidth, screenHeight);

			if (left != -1)
			{
				drawText(graphics, Strings.getString(left), 2, screenHeight - 1,
					Graphics.LEFT | Graphics.BOTTOM, -1, false);
			}

			if (right != -1)
			{
				drawText(graphics, Strings.getString(right), screenWidth - 2, screenHeight - 1,
					Graphics.RIGHT | Graphics.BOTTOM, -1, false);
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws a string in the game font, on the whole screen whatever clip a sprite left.
	 * 
	 * @param color  Text colour, or -1 to keep the current one
	 * @param blink  True to draw only on every other blink step
	 */
	//--------------------------------------------------------------------------

	public void drawText(Graphics graphics, String text, int x, int y, int anchor, int color, boolean blink)
	{
		// Bit 2 of the frame counter flips every 4 frames, so text blinks in 200 ms steps at 50 ms
		// a frame.
		if (blink && ((displayFlags & 4) != 0))
		{
			return;
		}

		if (color != -1)
		{
			graphics.setColor(color);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setFont(font);
		graphics.drawString(text, x, y, anchor);
	}


	public int charWidth(char c)
	{
		return font.charWidth(c);
	}


	public int textWidth(String text)
	{
		return font.stringWidth(text);
	}


	public boolean vibrationSupported()
	{
		// A zero-length vibration reports whether the phone has a vibrator
		return Display.getDisplay(midlet).vibrate(0);
	}


	public void vibrate(int strength, int duration)
	{
		Display.getDisplay(midlet).vibrate(duration);
	}


	public static void clipTo(Graphics graphics, int x, int y, int width, int height)
	{
		graphics.setClip(x, y, width, height);
	}


	public static String formatScore(int score)
	{
		return Integer.toString(score);
	}


	//--------------------------------------------------------------------------
	/**
	 * Returns a random number from 0 to n - 1.
	 */
	//--------------------------------------------------------------------------

	public static int randomInt(int n)
	{
		// n must be positive; Random.nextInt throws IllegalArgumentException for zero or a
		// negative n.
		return random.nextInt(n);
	}


	//--------------------------------------------------------------------------
	/**
	 * Returns the sine of a 256-step angle, scaled by 1024. Any angle is taken modulo 256.
	 */
	//--------------------------------------------------------------------------

	public static int sinOf(short angle)
	{
		// The table holds one quarter of the circle and the other three are mirrored. Entry 64 is
		// needed for angles 64 and 192. For example, 100 gives table[28] = 650 and 200 gives
		// -table[56] = -1004. A negative angle works too: -1 & 0xff = 255, which gives -25.
		int a = angle & 0xff;

		if (a < 64)
		{
			return sineTable[a];
		}
		else if (a < 128)
		{
			return sineTable[128 - a];
		}
		else if (a < 192)
		{
			return -sineTable[a - 128];
		}

		return -sineTable[256 - a];
	}


	public static int cosOf(short angle)
	{
		// Overflow in the short cast keeps the low 8 bits, so the result stays correct for any
		// angle.
		return sinOf((short)(angle + 64));
	}


	//--------------------------------------------------------------------------
	/**
	 * Returns the 256-step angle that points along (dx, -dy): its sine goes with dx and its
	 * cosine with -dy.
	 */
	//--------------------------------------------------------------------------

	public static short angleTo(int dx, int dy)
	{
		short best = 0;
		// Starting below any product means angle 0 is always taken first.
		long bestDot = Long.MIN_VALUE;

		// The closest direction has the largest dot product with (dx, -dy)
		for (short angle = 0; angle < 256; angle++)
		{
			// The long products keep dx * 1024 from overflowing an int.
			long dot = (long)dx * sinOf(angle) - (long)dy * cosOf(angle);

			// A strict comparison keeps the lowest of tied angles. For example, (0, -5) gives 0,
			// although 1 and 255 also reach 1024. (0, 0) gives 0.
			if (dot > bestDot)
			{
				bestDot = dot;
				best = angle;
			}
		}

		return best;
	}
}
