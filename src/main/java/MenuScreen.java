import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runs the boot logos, every menu screen and the tournament flow between matches. It also keeps
 * the unlock flags and the high score list, and saves settings, scores and the continue point to
 * record stores. Menu entries are string IDs. Bit 0x2000 hides an entry and bit 0x4000 draws it in
 * a different colour. Both bits make an entry unselectable.
 */
public class MenuScreen
{
	private final TennisGame game;

	public int rowHeight;				// Height in pixels of one line in a menu
	public int wideRowHeight;			// Height in pixels of items with more spacing

	private boolean assetsLoaded = false;

  	// Help hints On/Off menu item toggle
	public boolean helpOn = true;					

	// Arrow images
	private Image arrowImage = null;
	/**
	 * Size of one arrow. The image holds the up arrow above the down arrow, so the height is half
	 * the image. Both stay 0 if the image fails to load.
	 */
	public int arrowWidth;
	public int arrowHeight;

	// Flags image
	private Image flagsImage = null;
	/**
	 * flagHeight is a quarter of the image height because four flags are stacked. Both values stay
	 * 0 if the image fails to load.
	 */
	public int flagWidth;
	public int flagHeight;

	// Current slide transition state (0 = idle, 1 = slide in, 2 = slide out)
	private int slideState;

	// Next screen to load when a transition completes
	public int pendingScreen = -1;

	// Selection for the next screen
	public int pendingArg = -1;

	// Menu images
	private static final String[] imageNames =
	{
		"bg_176x208"            , "racquet_176x208"   ,
		"ball_L_176x208"        , "ball_R_176x208"    ,
		"courta_176x208"        , "actua_logo_176x208",
	};

	// Actual images loaded, matches imageNames array
	private Image[] images = new Image[imageNames.length];
	private int[] imageWidths = new int[imageNames.length];
	private int[] imageHeights = new int[imageNames.length];
	/**
	 * These are image centres, because drawBackground draws every menu image with HCENTER |
	 * VCENTER.
	 */
	private int[] imageX = new int[imageNames.length];
	private int[] imageY = new int[imageNames.length];

	// Delay for the final "Saving Data" screen
	private int exitDelay;

	// Loading screens shown at boot time
	// -1=Blank, 0-3=Logo screens
	private int loadStep = -1;

	// Time remaining until the next loading screen
	private int loadTimer = 0;

	// Current splash image on loading screen
	private Image splashImage = null;

	// Background colour for each loading screen
	private static final int[] splashColors =
	{
		0xffffff, 0xffffff, 0xffffff, 0xffffff,
	};

	// True while the title screen score animation runs
	private boolean scoreAnimating = false;

	// Title screen score panel values
	private int[] panelValues = { 0, 0 };

	// Current score values
	private int[] animValues = { 0, 0 };

	// Target score values
	private int[] targetValues = { 0, 0 };

	// Score panel slide offsets
	private int[] panelBounds = { 0, 0 };

	// Attribute bars on tournament screens
	// [0=power, 1=speed, 2=serve, 3=skill]
	private int[] displayStats = { 0, 0, 0, 0 };
	/**
	 * Values the bars move toward, one segment per frame. At most 15 segments are ever drawn.
	 */
	private int[] targetStats = { 0, 0, 0, 0 };

	// Bar graph colours
	private static final int[] barColors =
	{
		0x00ff00, 0x24db00, 0x49b600, 0x6d9200,
		0x926d00, 0xb64900, 0xdb2400, 0xff0000,
		0xff2400, 0xff4900, 0xff6d00, 0xff9200,
		0xffb600, 0xffdb00, 0xffff00,
	};

	// Text wrapper
	private StringBuffer[] textLines = null;
	public int textOffset;		// Number of extra lines scrolled
	public int lineCount;		// Total number of lines
	public int cursorIndex;		// First menu item completely visible on screen
	public int visibleRows;		// Total number of visible rows per screen
	public int visibleRowsAlt;	// Number of visible rows with up/down arrows

	// Positions of various graphic elements
	private int bottomY;
	/**
	 * Set in loadAssets from the font and arrow sizes. They are 0 until then.
	 */
	private int upperArrowY;
	private int middleY;

	// Key sequence on the credits screen that unlocks everything
	private static final int[] unlockKeys = { 8, 8, 6, 2  };

	// Position reached in the unlock key sequence
	private int unlockStep = 0;		

	// Number of frames remaining for the "Unlocked" message
	private int flashTimer = 0;		

	// Player controlled menu screens
	private static final short[][] menuItems =
	{
		/* 00 = Splash titles */     { -1 },
		/* 01 = Main menu */         { Strings.CONTINUE, Strings.NEW_GAME, Strings.INSTRUCTIONS, Strings.OPTIONS, Strings.RANKINGS, Strings.CREDITS, Strings.QUIT },
		/* 02 = Start menu */        { Strings.GRAND_SLAM, Strings.TOURNAMENT, Strings.EXHIBITION, Strings.QUICK_MATCH, Strings.MINI_GAMES, Strings.PRACTICE },
		/* 03 = Option menu */       { Strings.VIBRATION_ON, Strings.SOUND_ON, Strings.HELP_ON },
		/* 04 = Pause menu */        { Strings.CONTINUE, Strings.VIBRATION_ON, Strings.SOUND_ON, Strings.HELP_ON, Strings.QUIT },
		/* 05 = Credits */           { -1 },
		/* 06 = Hi scores */         { -1 },
		/* 07 = Clear scores */      { Strings.NO, Strings.YES },
		/* 08 = Instructions help */ { Strings.HOW_TO_PLAY, Strings.CONTROLS },
		/* 09 = Help text */         { -1 },
		/* 10 = Controls text */     { -1 },
		/* 11 = Enter name */        { -1 },
		/* 12 = Player list */       { Strings.PLAYER_SCHAAF, Strings.PLAYER_KARADIMAS, Strings.PLAYER_LANCASTER, Strings.PLAYER_KALNOV, Strings.PLAYER_CONTIERI,
		                               Strings.PLAYER_DAWSON, Strings.PLAYER_AROYO, Strings.PLAYER_FRISK, Strings.PLAYER_STOJCEVIC, Strings.PLAYER_REDDIG,
		                               Strings.PLAYER_COVAS, Strings.PLAYER_VAN_HOOL, Strings.PLAYER_BUKHALOV, Strings.PLAYER_ODEGAARD, Strings.PLAYER_PETZVAL,
		                               Strings.PLAYER_NOVACEK },
		/* 13 = Country list */      { Strings.COUNTRY_AUSTRALIA, Strings.COUNTRY_FRANCE, Strings.COUNTRY_UK, Strings.COUNTRY_USA },
		/* 14 = Drill list */        { Strings.TARGET_PRACTICE, Strings.AGAINST_CLOCK },
		/* 15 = Practice list */     { Strings.SERVICE, Strings.RETURNING_SHOTS, Strings.RALLIES },
		/* 16 = Venue list */        { Strings.VENUE_MELBOURNE, Strings.VENUE_PARIS, Strings.VENUE_LONDON, Strings.VENUE_NEW_YORK },
		/* 17 = Match format list */ { Strings.ONE_SET, Strings.THREE_SETS, Strings.FIVE_SETS },
		/* 18 = Upcoming match */    { -1 },
		/* 19 = Set results */       { -1 },
		/* 20 = Game end */          { -1 },
		/* 21 = Tournament results */{ -1 },
		/* 22 = Skill point bonus */ { -1 },
		/* 23 = Exit confirm */      { Strings.NO, Strings.YES },
		/* 24 = Saving data */	     { -1 },
	};

	// Default image to show on menu screen, [screenID]=imgIndex
	private int[] imageIndices = new int[]
	{ 
		-1  , 5, 5, 3, -1,
		 1  , 3, 3, 2,  2,
		 2  , 3, 3, 1,  3,
		 1  , 1, 2, 3,  1,
		 2  , 1, 3, 3,  3,
	};

	// Current screen displayed by the player
	// 0 = Splash
	// 1 = Main menu
	// 2 = Start menu
	// 3 = Option menu
	// 4 = Pause menu
	// 5 = Credits scroll
	// 6 = Ranking list
	// 7 = Clear rankings
	// 8 = Instructions Help menu
	// 9 = Help scroll
	// 10 = Controls scroll
	// 11 = Enter name
	// 12 = Player selection
	// 13 = Grand Slam Country
	// 14 = Mini game - Drill level
	// 15 = Mini game - Practice area
	// 16 = Venue selection
	// 17 = Match format
	// 18 = Upcoming match
	// 19 = Set results
	// 20 = Game end
	// 21 = Tournament results
	// 22 = Skill point bonus
	// 23 = Exit confirm
	// 24 = Saving data
	public int screenId = 0;	

	// Current option for the active screen
	public int selection;				

	// Name buffer position when adding scores
	private int nameCursor = 0;			

	// High score name being entered (3 characters)
	private StringBuffer nameBuffer = new StringBuffer("...");

	// Default high score names
	private static final String[] defaultNames =
	{
		"MAT", "TED", "SAM", "JON", "COL",
		"ALX", "GRC", "AND", "KEV", "MAR",
	};

	// Default high score values
	private static final int[] defaultScores =
	{
		1000, 900, 800, 700, 600, 500, 400, 300, 200, 100,   
	};

	// Current high score names
	private String[] names = 
	{
		"MAT", "TED", "SAM", "JON", "COL",
		"ALX", "GRC", "AND", "KEV", "MAR",
	};

	// Current high score values
	private int[] scores =
	{
		1000, 900, 800, 700, 600, 500, 400, 300, 200, 100,
	};	

	// First high score visible on screen
	public int listOffset;				

	// Selected high score when adding new scores
	public int highlightIndex;			

	// Current game mode (0=GS, 1=Tournament, 2=Exibition, 3=Quick match, 4=Mini Game, 5=Practice)
	public int gameMode = 0;

	// Current Grand Slam tournament (country)
	public int countryIndex = 0;	

	// Currently selected venue
	public int selectedVenue = 0;	

	// Drill mode level selection before the match starts	
	public int drillLevel = 0;	

	// Practice area selection before the match starts		
	public int practiceArea = 0;	

	// Selected player		
	public int selectedPlayer = 0;	
	
	// Opponent for the next match
	public int randomOpponent = 0;

	// Selected match format		
	public int matchFormat = 0;		

	// Number of sets by mode (One Set, Three Sets, Five Sets)
	private static final int[] setCounts = { 1, 3, 5 };

	// Players available for selection
	public boolean[] unlockedPlayers =
	{
		false, false, false, false, false, false, false, false,
		true , true , true , true , true , true , true , true ,
	};	

	// Venues unlocked
	public boolean[] unlockedVenues =
	{
		true , false, false, false
	};

	// Mini game levels unlocked
	public boolean[] unlockedDrillLevels =
	{
		true , false, false
	};

	/**
	 * While bestDrillScores for a level still equals its starting value, no mini game result has beaten
	 * it. refreshMenu grants a skill point the first time it is beaten.
	 */
	public static final int[] startingDrillScores = { 250, 100, 100 };
	public int[] bestDrillScores = { 250, 100, 100 };		// Best mini game score by level

	// True while tournament matches are in progress
	private boolean matchInProgress = false;		

	// Round number for GS and Exhibition (0-4)
	public int tournamentRound;			

	// Array of opponents for the current GS tournament
	public int[] bracket = new int[31];

	// Bracket array positions of each round	
	public static final int[] bracketStart = { 0, 16, 24, 28, 30 };

	// Number of opponents per round
	public static final int[] bracketSizes = { 16, 8, 4, 2, 1 };		

	// Current tournament prize money
	private int winnings;				

	// Prize money awarded for each GS round
	private static final int[] roundPrizes = { 150, 250, 450, 700, 1000 };		

	// Skill points granted for winning GS rounds
	private static final int[] roundPoints = { 0, 1, 1, 1, 0 };

	// Tournament round(s) cleared for the current GS level
	private boolean[] roundCleared = { true, true, false, false, false };

	// Skill points in the stats bonus screen
	private int bonusPoints = 0;

	// Focused attribute in bonus screen
	private int statFocus = 0;	

	// Bonus per attribute in bonus screen
	private int[] statBonus = new int[4];


	/**
	 * Row heights depend on how many font lines fit in the content area. They must be set before
	 * loadAssets divides by rowHeight.
	 */
	public MenuScreen(TennisGame game)
	{
		this.game = game;

		//-- Scale the row height to the number of lines that fit on the screen
		if (this.game.contentHeight/this.game.lineHeight < 8)
		{
			// Fewer than 8 lines fit, so there is no extra spacing. Example: lineHeight 16 and
			// contentHeight 144 give 9 lines and rows of 16 + 2 = 18. contentHeight 200 gives 12
			// lines and rows of 16 + 4 = 20.
			rowHeight = this.game.lineHeight;
		}
		else if (this.game.contentHeight/this.game.lineHeight < 10)
		{
			rowHeight = this.game.lineHeight + (this.game.lineHeight >> 3);
		}
		else
		{
			rowHeight = this.game.lineHeight + (this.game.lineHeight >> 2);
		}

		// Only screens taller than 128 pixels get double spacing for the two-line prompts.
		if ( this.game.screenHeight > 128)
		{
			wideRowHeight = rowHeight << 1;			// Double-spaced
		}
		else
		{
			wideRowHeight = rowHeight;
		}

		if (!this.game.vibrationSupported())
		{
			// Hiding the vibration entry removes it from the Options list and from cursor
			// movement. menuItems is static, so the flag stays set for every instance.
			menuItems[ 3][0] |= 0x2000;
			menuItems[ 4][1] |= 0x2000;
		}

		if (!this.game.sounds.isSupported())
		{
			// The pause menu index is one higher than the Options index because Continue comes
			// first.
			menuItems[ 3][1] |= 0x2000;
			menuItems[ 4][2] |= 0x2000;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Updates the loading screen at boot time.
	 */
	//--------------------------------------------------------------------------

	public void updateLoading()
	{
		// loadStep -1 is the blank screen. loadTimer starts at 0, so this step ends on the first
		// call.
		if (loadStep < 0)
		{
			loadTimer--;				// Allow initialization to complete
		}
		else
		{
			// Logo screens count down by the elapsed frame time.
			loadTimer -= game.frameTime;
		}

		// Fire skips a logo screen, but not the blank one before the logos.
		if ((loadTimer <= 0) || ((loadStep >= 0) && (game.fireKeyPressed)))
		{
			game.fireKeyPressed = false;
			splashImage = null;
			System.gc();
			// Each logo stays up for 4000 units of game.frameTime unless fire is pressed.
			loadTimer = 50*80;
			loadStep++;

			if (loadStep < 4)
			{
				try
				{
					if( loadStep == 0)
					{
						splashImage = Image.createImage("/gfx/TunaMob_176x208.png");
					}
					else if( loadStep == 1)
					{
						splashImage = Image.createImage("/gfx/ZOO176x208.png");
					}
					else if( loadStep == 2)
					{
						splashImage = Image.createImage("/gfx/PX_176x208.png");
					}
					else if( loadStep == 3)
					{
						splashImage = Image.createImage("/gfx/ActuaSports_176x208.png");
					}
				}
				catch(Exception e)
				{
					// A logo that fails to load leaves just the background colour for that step.
					splashImage = null;
					System.gc();
				}

				if (loadStep == 3)
				{
					// Pre-wrap copyright information
					visibleRows = 99;

					wrapText(
						Strings.getString(Strings.COPYRIGHT), game.screenWidth);
				}
			}
			else
			{
				// Past the last logo, the menu graphics load first and only then does the main
				// menu open.
				loadAssets();

				// Show the main menu
				showMainMenu();
			}

			game.needsRepaint = true;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws the splash screen shown on boot.
	 * 
	 * @param graphics  Current graphics context
	 */
	//--------------------------------------------------------------------------

	public void drawSplash(Graphics graphics)
	{
		// loadStep indexes splashColors, so it must stay within 0..3 while the splash is drawn.
		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

		if (loadStep >= 0)
		{
			graphics.setColor(splashColors[loadStep]);
			graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);

			if (splashImage != null)
			{
				if(loadStep == 3)
				{
					int imgHeight = splashImage.getHeight();

					// Split the free space between image and copyright text
					int y = (game.screenHeight - imgHeight - (lineCount*rowHeight)) / 3;	
					// Example: screenHeight 208, image 100 high and 4 text lines of 18 leave 36
					// free pixels, so y is 12. endY is 208 - 12 - 36 = 160, the centre of a text
					// block running from 124 to 196, which leaves 12 pixels below it.
					int endY = game.screenHeight - y - ((lineCount*rowHeight)>>1);

					graphics.drawImage(
						splashImage, game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP);

					drawText(graphics, endY, textOffset, 0, false);
				}
				else
				{
					graphics.drawImage(splashImage,
						game.screenCenterX, game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
			}

			game.drawSoftKeys(null, TennisGame.SOFT_SELECT, -1);
		}
	}


	//--------------------------------------------------
	/**
	 * Resets the screen state and cancels any pending transition.
	 */
	//--------------------------------------------------

	public void activate()
	{
		// screenState ends as 0. update repaints every frame while screenState is not 1.
		game.needsRepaint = true;
		game.screenState = 1;
		game.screenState = 0;
		game.transitionActive = false;
	}


	//--------------------------------------------------------------------------
	/**
	 * Loads the graphics at menu intro time.
	 */
	//--------------------------------------------------------------------------

	public void loadAssets()
	{
		// Guarded so the repeated calls from refreshMenu after each match load the images only
		// once until unloadAssets runs.
		if (!assetsLoaded )
		{
			assetsLoaded = true;
			System.gc();

			// Release any wrapped text
			clearText();

			for(int i = 0; i < imageNames.length; i++)
			{
				try
				{
					// A missing image leaves a null entry and a size of 0. Every draw checks for
					// null.
					images[i] = Image.createImage("/gfx/"+imageNames[i]+".png");
					imageWidths[i] = images[i].getWidth();
					imageHeights[i] = images[i].getHeight();
				}
				catch (IOException e)
				{
					images[i] = null;
					imageWidths[i] = 0;
					imageHeights[i] = 0;
				}
			}

			// Logo, starts off the right edge
			imageX[5] = game.screenWidth + (imageWidths[5]>>1);
			imageY[5] = game.lineHeight + 2 + (imageHeights[5]>>1);

			// Court, starts below the bottom edge
			imageX[4] = game.screenCenterX;
			// Adding half the height to screenHeight puts the court's centre just far enough down
			// that the whole image is below the screen.
			imageY[4] = (game.screenHeight) + (imageHeights[4]>>1);

			// Racquet, starts off the right edge
			imageX[1] = game.screenWidth + (imageWidths[1]>>1);
			imageY[1] = (game.screenHeight>>1);

			// Left ball, starts off the left edge
			imageX[2] = -(imageWidths[2]>>1);
			imageY[2] = imageHeights[2]>>1;

			// Right ball, starts off the top right corner
			imageX[3] =	game.screenWidth + (imageWidths[3]>>1);
			imageY[3] = -(imageWidths[3]>>1);

			// Slide the first image onto the screen
			slideState = 1;

			// Scan images for validity
			for(int i = 0; i < imageIndices.length; i++)
			{
				if(imageIndices[i] != -1)
				{
					// Find next valid image
					if(images[imageIndices[i]] == null)
					{
						// A screen whose image failed to load takes the next loaded one instead.
						// The search skips the logo and wraps past the background at index 0 to 1.
						// After six tries with nothing loaded, the screen gets no image (-1).
						// imageIndices is per instance, so this rewrite affects only this object.
						int loopCount = 0;

						do
						{
							imageIndices[i]++;

							// Skip the logo image
							if(imageIndices[i] == 5)
							{
								imageIndices[i]++;
							}

							// Wrap around to the first valid image
							if(imageIndices[i] >= imageNames.length)
							{
								imageIndices[i] = 1;
							}
							loopCount++;
						}
						while ((images[imageIndices[i]] == null) &&
						       (loopCount < imageNames.length));

						if (loopCount >= imageNames.length)
						{
							// No valid images
							imageIndices[i] = -1;
						}
					}
				}
			}

			try
			{
				flagsImage = Image.createImage("/gfx/Flags.png");
				flagWidth = flagsImage.getWidth();
				flagHeight = flagsImage.getHeight()>>2;	// 4 stacked flags
			}
			catch (IOException e)
			{
				// Without the flags image, flagWidth and flagHeight stay 0 and the flag screens
				// draw nothing in the clip.
				;
			}

			try
			{
				arrowImage = Image.createImage("/gfx/Arrows.png");
				arrowWidth = arrowImage.getWidth();
				arrowHeight = arrowImage.getHeight()>>1;	// 2 stacked arrows (up and down)
			}
			catch (IOException e)
			{
				// Without the arrows image, the arrow sizes stay 0 and the layout below reserves
				// no room for arrows.
				;
			}

			// Calculate various key/arrow placements based on font size

			bottomY = (game.contentHeight - arrowHeight - game.lineHeight - (game.lineHeight >> 1));

			// Taller screens leave half a line between the up arrow and the selected item.
			// Example: contentHeight 180, arrowHeight 8 and lineHeight 16 give bottomY 148,
			// upperArrowY 132 and middleY 66.
			if (game.screenHeight > 128)
			{
				upperArrowY = bottomY - (game.lineHeight >> 1) - arrowHeight;
			}
			else
			{
				upperArrowY = bottomY - arrowHeight;
			}

			middleY = (upperArrowY>>1);

			// With rowHeight 18 this gives 10 rows, and (180 - 16) / 18 = 9 rows once both scroll
			// arrows take their room.
			visibleRows = game.contentHeight/rowHeight;
			visibleRowsAlt = (game.contentHeight - (arrowHeight << 1))/rowHeight;

			System.gc();
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Unloads the graphics at menu outro time.
	 */
	//--------------------------------------------------------------------------

	public void unloadAssets()
	{
		// Guarded so a second call, for example from onPause after playMatch, does nothing.
		if (assetsLoaded)
		{
			assetsLoaded = false;
			System.gc();

			// Release any wrapped text
			clearText();

			arrowImage = null;
			flagsImage = null;	

			for(int i = imageNames.length - 1; i >= 0; i--)
			{
				images[i] = null;
			}

			// Collect after every reference is dropped. Then yield and sleep 100 ms so the
			// collector can run before the match graphics load. yield and sleep are static and act
			// on the calling thread.
			System.gc();

			Thread.currentThread().yield();

			try
			{
				Thread.currentThread().sleep(100);
			}
			catch(InterruptedException	e)
			{
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Releases the menu resources.
	 */
	//--------------------------------------------------------------------------

	public void onPause()
	{
		unloadAssets();
	}


	//--------------------------------------------------------------------------
	/**
	 * Opens the pause menu.
	 */
	//--------------------------------------------------------------------------

	public void openPauseMenu()
	{
		game.sounds.stop2();
		screenId = 4;
		// Item 0 of the pause menu resumes the match.
		selection = 0;
	}


	//--------------------------------------------------------------------------
	/**
	 * Returns to the menus after a match.
	 */
	//--------------------------------------------------------------------------

	public void refreshMenu()
	{
		// loadAssets does nothing if the images are still held. The logo is parked off the right
		// edge again so it slides back in.
		loadAssets();

		imageX[5] = game.screenWidth + (imageWidths[5]>>1);
		slideState = 1;

		game.needsRepaint = true;

		// Coming back from another state always lands on the main menu first. The branches below
		// may change the screen again.
		if(game.screenState != 1)
		{
			game.screenState = 1;
			screenId = 1;
		}

		// game.canResume at the current game.resumeSlot decides whether Continue is offered.
		// New game and quitting practice clear it.
		if (!game.canResume[game.resumeSlot])
		{
			if (matchInProgress)
			{
				// This must run before screen 19 increments tournamentRound, because
				// unlockNextCourt only acts when the final (round 3) was won.
				unlockNextCourt();

				menuItems[ 1][0] &= ~0x2000;	// Enable "Continue"

				// Show current match results
				screenId = 19;
				selection = 0;
			}
			else
			{
				menuItems[ 1][0] |= 0x2000;	// Hide "Continue"
				screenId = 1;
				selection = 1;

				// Example: on level 0 the start is 250. A result of 300 gives a skill point and
				// becomes the best. A later 350 only updates the best.
				if ((gameMode == 4) && (game.match.scores[1] > bestDrillScores[drillLevel]))
				{
					// New best mini game score, the first one earns a skill point

					if (bestDrillScores[drillLevel] == startingDrillScores[drillLevel])
					{
						bonusPoints++;
						statFocus = 0;	// Focus on the first stat

						for(int i = 0; i < 4; i++)
						{
							statBonus[i] = 0;
						}

						screenId = 22;
						selection = 0;
					}

					bestDrillScores[drillLevel] = game.match.scores[1];
				}
			}
		}
		else
		{
			menuItems[ 1][0] &= ~0x2000;
			screenId = 1;
			selection = 0;
		}

		game.sounds.stop2();
	}


	//--------------------------------------------------------------------------
	/**
	 * Ends the game.
	 */
	//--------------------------------------------------------------------------

	private void exitGame()
	{
		// Called only when Yes is chosen on the exit confirmation screen.
		game.sounds.stop2();
		game.finishRequested = true;
	}


	//--------------------------------------------------------------------------
	/**
	 * Activates the currently selected menu item.
	 * 
	 * @param menuIndex  ID# of the current menu (Options menu or Pause menu)
	 * @param itemIndex  Position of the item within the current menu
	 */
	//--------------------------------------------------------------------------

	private final boolean activateItem(int menuIndex, int itemIndex)
	{
		// Returns true when a setting was toggled. It returns false when the match resumed, the
		// player quit, or the item is not a toggle.
		int action = itemIndex;

		switch(menuIndex)
		{
		case 4:				// Pause menu
			switch(itemIndex)
			{
			case 0:			// Return to Game

				// The keys are cleared so the resumed match does not act on the press that chose
				// this item.
				game.match.showingResult = false;
				game.fireKeyPressed = false;
				game.backKeyPressed = false;

				// Resume the match
				game.match.resumeMatch(false);
				return false;

			case 4:			// Quit

				game.match.showingResult = false;
				game.fireKeyPressed = false;
				game.backKeyPressed = false;

				// Exit immediately and return to main menu

				game.match.releaseImages();

				// No "Continue" after quitting practice

				if (game.match.mode == 5)
				{
					game.canResume[game.resumeSlot] = false;
				}

				refreshMenu();
				return false;
			}

			// This maps pause items 1..3 onto option items 0..2 (vibration, sound, help) so both
			// menus share the toggles below.
			action--;	// Account for the initial menu insert
		}

		switch(action)
		{
		case 0:				// Vibration

			if (game.vibrationSupported())
			{
				if(menuItems[ menuIndex][ itemIndex] == Strings.VIBRATION_ON)
				{
					game.vibrationEnabled = false;
					// The label is the stored state. Both menus are relabelled together so Options
					// and Pause always agree.
					menuItems[ 3][ 0] = Strings.VIBRATION_OFF;
					menuItems[ 4][ 1] = Strings.VIBRATION_OFF;
					break;
				}

				game.vibrationEnabled = true;				// Toggle vibration on/off
				game.vibrate(75, 200);
				menuItems[ 3][ 0] = Strings.VIBRATION_ON;
				menuItems[ 4][ 1] = Strings.VIBRATION_ON;
			}
			break;

		case 1:				// Sound

			if (game.sounds.isSupported())
			{
				if(menuItems[ menuIndex][ itemIndex] == Strings.SOUND_ON)
				{
					game.sounds.stop2();
					game.soundEnabled = false;						// Toggle sound on/off
					menuItems[ menuIndex][ itemIndex] = Strings.SOUND_OFF;
					menuItems[ 3][ 1] = Strings.SOUND_OFF;
					menuItems[ 4][ 2] = Strings.SOUND_OFF;
					break;
				}

				game.soundEnabled = true;						// Toggle sound on/off

				if(screenId != 4)	// Not while paused
				{
					game.sounds.play2(Sounds.SOUND_THEME, 8, 0);
				}

				menuItems[ 3][ 1] = Strings.SOUND_ON;
				menuItems[ 4][ 2] = Strings.SOUND_ON;
			}
			break;

		case 2:				// Show hints

			// helpOn holds the help setting. loadSettings and saveSettings map it to HELP_ON and
			// HELP_OFF.
			if(helpOn)
			{
				helpOn = false;
				menuItems[ 3][ 2] = menuItems[ 4][ 3] = Strings.HELP_OFF;
			}
			else
			{
				helpOn = true;
				menuItems[ 3][ 2] = menuItems[ 4][ 3] = Strings.HELP_ON;
			}
			break;

		default:
			return false;
		}

		game.needsRepaint = true;
		return true;
	}


	//--------------------------------------------------
	/**
	 * Update the current menu/tournament screen
	 */
	//--------------------------------------------------

	public void update()
	{
		// Runs once per frame. It handles the keys for the current screen and advances the slide.
		// Then it clears every key flag, so each press acts once.
		boolean activateKey = true;

		// Save current entry, to see if the screen needs updating
		int oldScreenId = screenId;
		// These values are compared at the end of the method to decide whether a repaint is
		// needed.
		int oldSelection = selection;
		int oldResumeSlot = game.resumeSlot;
		int oldTextOffset = textOffset;
		int oldCursorIndex = cursorIndex;
		int oldListOffset = listOffset;

		if(game.transitionActive && !game.anyKeyPressed)
		{
			activateKey = false;
		}

		// The menu sound is not played on the splash, pause or saving screens, and not while a
		// transition blocks keys, unless game.anyKeyPressed is set.
		if (activateKey && !game.sounds.isPlaying() && (screenId != 24) &&
			(screenId != 0) && (screenId != 4))
		{
			// Not on the loading screen, pause menu or saving screen
			game.transitionActive = false;
			game.sounds.play2(Sounds.SOUND_THEME, 8, 0);
		}

		// Only screens with an item under the cursor, or text too long to fit, need the blinking
		// arrows. They repaint when the two low bits of TennisGame.displayFlags are clear.
		if((menuItems[screenId][selection] != -1) || (lineCount > visibleRows))
		{
			// Periodic repaint for the blinking arrows
			if((TennisGame.displayFlags & 3) == 0)
			{
				game.needsRepaint = true;
			}
		}

		if((screenId == 0) && (scoreAnimating))
		{
			// Animate front screen if scores are being displayed

			for(int i = 0; i < 2; i++)
			{
				// Each value moves a third of the remaining distance, and at least 1. Example:
				// from 0 toward 10 it goes 3, 5, 6, 7, 8, 9, 10.
				int step = (targetValues[i] - animValues[i])/3;

				if(step == 0)
				{
					if(targetValues[i] > animValues[i])
					{
						animValues[i]++;
					}
					else
					{
						animValues[i]--;
					}
				}
				else
				{
					animValues[i] += step;
				}
			}

			// The animation stops as soon as either value reaches its target.
			if((animValues[0] == targetValues[0]) || (animValues[1] == targetValues[1]))
			{
				scoreAnimating = false;
			}

			game.needsRepaint = true;

			// Slide the score panel from each side

			panelBounds[0] -= 24;

			// The left panel moves 24 pixels per frame down to 0. The right one moves up to 256.
			if(panelBounds[0] < 0)
			{
				panelBounds[0] = 0;
			}

			panelBounds[1] += 24;

			if(panelBounds[1] > 256)
			{
				panelBounds[1] = 256;
			}
		}

		// The slide runs before key handling, so a finished slide-out applies the pending screen
		// this frame.
		updateSlide();

		// The cursor is frozen while the title score animation runs.
		if((screenId != 0) || (!scoreAnimating))
		{
			// Move the cursor, skipping disabled items

			if(menuItems[screenId].length > 1)
			{
				// Screens with a single -1 placeholder never move the cursor.
				if(game.upKeyPressed)
				{
					selection = nextEnabledIndex(screenId, selection, true);
				}
				else if(game.downKeyPressed)
				{
					selection = nextEnabledIndex(screenId, selection, false);
				}
			}
		}
		

		switch(screenId)
		{
		case 0:	// Title Screen

			break;

		case 1:	// Main menu

			if(game.fireKeyPressed)
			{
				switch(selection)
				{
				case 0:	// Continue

					//-- Initialize timer/frame counter and key state variables
					game.sounds.stop2();

					//-- Initialize game for a new session
					game.resetSession();

					//-- De-allocate memory for menu graphics
					unloadAssets();

					//-- Start paused match
					game.match.resumeMatch(true);
					break;
				case 1:	// New game

					// Starting a new game drops the continue point.
					game.canResume[game.resumeSlot] = false;
					menuItems[ 1][ 0] |= 0x2000;	// Disable "Continue"

					matchInProgress = false;
					goTo(2, gameMode);
					break;

				case 2:	// Game Instructions

					goTo(8, 0);
					break;

				case 3:	// Options

					// Help is always available, so it is the fallback when neither vibration nor
					// sound is supported.
					int optionSelection;

					// Select the "Vibration" or "Sound" option as appropriate

					if (game.vibrationSupported())
					{
						optionSelection = 0;
					}
					else if (game.sounds.isSupported())
					{
						optionSelection = 1;
					}
					else
					{
						optionSelection = 2;
					}

					goTo(3, optionSelection);
					break;

				case 4:	// Hi Scores

					// Show high score list without a highlighted entry
					highlightIndex = -1;
					goTo(6, 0);
					break;

				case 5:	// Credits

					goTo(5, 0);
					wrapText(Strings.getString(Strings.CREDITS_TEXT), game.screenWidth);
					break;

				case 6:	// Exit Game

					// Show exit confirmation screen
					goTo(23, 0);
					break;
				}
			}
			else if(game.backKeyPressed)
			{
				goTo(23, 0);					// Show exit confirmation screen
			}
			break;

		case 2:	// Game Start menu

			if(game.fireKeyPressed)
			{
				// The start menu order matches the gameMode numbers, from 0 for Grand Slam to 5
				// for Practice.
				gameMode = selection;

				switch(selection)
				{
				case 0:	// Grand Slam
				case 1:	// Tournament
				case 2:	// Exhibition
					goTo(12, selectedPlayer);
					break;

				case 3:	// Quick Match

					gameMode = 3;
					playMatch();
					break;

				case 4:	// Mini Game
					// The description for the remembered level is wrapped now. Screen 14 rewraps
					// it when the cursor moves.
					wrapText(Strings.getString(Strings.INSTRUCTIONS_TARGET_PRACTICE + drillLevel), game.screenWidth);
					goTo(14, drillLevel);
					break;

				case 5:	// Practice Area
					wrapText(Strings.getString(Strings.PRACTICE_SERVICE_DESC + practiceArea), game.screenWidth);
					goTo(15, practiceArea);
					break;
				}
			}
			else if(game.backKeyPressed)
			{
				goTo(1, 1);
			}
			break;

		case 3:	// Options menu

			if(game.fireKeyPressed)
			{
				activateItem(3, selection);
			}

			if(game.backKeyPressed)
			{
				goTo(1, 3);					// Return to main menu
			}

			break;

		case 4:	// Pause menu

			if(game.backKeyPressed)
			{
				// Back resumes the match
				selection = 0;
			}

			if(game.fireKeyPressed || game.backKeyPressed)
			{
				activateItem(4, selection);
			}

			break;

		case 5:	// Credits

		// Credits, help and controls share the back and scroll handling. Only credits also track
		// the unlock sequence below.
		case 9:	// Help menu
		case 10:	// Controls menu
			if(game.backKeyPressed)
			{
				// Clear the "Unlocked" message when exiting

				flashTimer = 0;	

				if(screenId == 9)
				{
					goTo(8, 0);			// Return to Help menu
				}

				if(screenId == 10)
				{
					goTo(8, 1);			// Return to Controls menu
				}

				// Return to main menu

				if(screenId == 5)
				{
					goTo(1, 5);
				}

				clearText();			// Release the wrapped text
			}
			else if(game.upKeyPressed)
			{
				scrollText(-1);
			}
			else if(game.downKeyPressed)
			{
				scrollText(1);
			}


			// unlockKeys lists the game.keys entries expected in order. Each match calls
			// game.clearDigitKeys and advances one step. After all four, the flash message starts
			// and every player, venue and mini game level is unlocked. game.anyKeyPressed without
			// the expected entry starts the sequence over.
			if(screenId == 5)
			{
				// Next key of the unlock sequence pressed
				if(game.keys[unlockKeys[unlockStep]])
				{
					game.clearDigitKeys();
					unlockStep++;

					if(unlockStep >= unlockKeys.length)
					{
						// Sequence complete, unlock everything
						flashTimer = 32;
						game.needsRepaint = true;
						
						for(int i = 0; i < unlockedPlayers.length; i++)
						{
							unlockedPlayers[i] = true;
						}

						for(int i = 0; i < unlockedVenues.length; i++)
						{
							unlockedVenues[i] = true;
						}

						for(int i = 0; i < unlockedDrillLevels.length; i++)
						{
							unlockedDrillLevels[i] = true;
						}

						unlockStep = 0;
					}
				}
				else if(game.anyKeyPressed)
				{
					// Any other key restarts the sequence
					game.clearDigitKeys();
					unlockStep = 0;
				}
			}

			break;

		case 6:	// Ranking list

			if(game.upKeyPressed)
			{
				// Cursor up

				if(listOffset > 0)
				{
					listOffset--;
				}
			}
			else if(game.downKeyPressed)
			{
				// Cursor down

				if(10 > visibleRows)
				{
					// When the 10 rows don't fit, the arrows take room. Example: visibleRows 8 and
					// visibleRowsAlt 7 show 7 rows and stop listOffset at 3, so the last view
					// holds entries 4 to 10.
					if(listOffset < 10 - visibleRowsAlt)
					{
						listOffset++;
					}
				}
				else if(listOffset < 10 - visibleRows)
				{
					listOffset++;
				}
			}

			// Showing a newly entered high score
			if(highlightIndex != -1)
			{
				// With a new score highlighted, fire only returns to the main menu. Clearing is
				// offered only when browsing.
				if(game.fireKeyPressed)
				{
					goTo(1, 1);				// Return to main menu
				}
			}
			else if(game.fireKeyPressed)
			{
				goTo(7, 0);					// Confirm high score clear
			}
			else if(game.backKeyPressed)
			{
				goTo(1, 4);					// Return to main menu
			}

			break;

		case 7:	// Confirm high score clear 

			if(game.fireKeyPressed)
			{
				// Item 1 is Yes.
				if(selection == 1)
				{
					resetNames();
				}

				goTo(6, 0);					// Return to high score display
			}
			else if(game.backKeyPressed)
			{
				goTo(6, 0);					// Return to high score display
			}
			break;

		case 8:	// Help selection

			if(game.fireKeyPressed)
			{
				if(selection == 0)
				{
					// Instructions

					goTo(9, 0);			// Show instructions
					wrapText(Strings.getString(Strings.HELP_TEXT) , game.screenWidth);
				}
				else
				{
					// Controls

					goTo(10, 0);			// Show controls
					wrapText(Strings.getString(Strings.CONTROLS_TEXT) , game.screenWidth);
				}
			}
			else if(game.backKeyPressed)
			{
				goTo(1, 2);					// Return to main menu
			}
			break;

		case 11:	// Enter name screen

			if(game.fireKeyPressed)
			{
				// Fire moves to the next of the three letters. On the last letter it stores
				// winnings under the name and shows the list with the new entry highlighted.
				if(nameCursor < nameBuffer.length() - 1)
				{
					nameCursor++;				// Advance to next character
					game.needsRepaint = true;
				}
				else
				{
					insertScore(winnings);		// Update current high score list
					goTo(6, 0);					// Return to high score display
				}
			}
			else
			{
				// Select character from alphabet list
				char listChars[] =
					 "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ0123456789. ".toCharArray();

				if(game.leftKeyPressed)
				{
					// Cursor left

					if(nameCursor > 0)
					{
						nameCursor--;
						game.needsRepaint = true;
					}
				}
				else if(game.rightKeyPressed)
				{
					// Cursor right

					game.rightKeyPressed = false;
					if(nameCursor < nameBuffer.length()-1)
					{
						nameCursor++;
						game.needsRepaint = true;
					}
				}

				// Every letter in nameBuffer comes from listChars, and the buffer starts as dots,
				// so indexOf always finds it.
				int cursorPos = (new String(listChars)).indexOf(nameBuffer.charAt(nameCursor));

				if(game.upKeyPressed)
				{
					// Next character

					cursorPos++;
					// Up from the trailing space wraps to A, and down from A wraps to the space.
					if(cursorPos > listChars.length - 1)
					{
						cursorPos = 0;
					}
					game.needsRepaint = true;
				}
				else if(game.downKeyPressed)
				{
					// Previous character

					cursorPos--;
					if(cursorPos < 0)
					{
						cursorPos = listChars.length - 1;
					}
					game.needsRepaint = true;
				}

				char activeChar = listChars[cursorPos];
				nameBuffer.setCharAt(nameCursor, activeChar);
			}
			break;

		case 12:	// Player selection

			// The shown player follows the cursor even when locked, so either the locked text or
			// that player's bars appear.
			selectedPlayer = selection;

			// Locked players can't be selected
			if(game.fireKeyPressed && unlockedPlayers[selectedPlayer])
			{
				switch (gameMode)
				{
				case 0:	// Grand Slam mode

					// A Grand Slam always starts at the first event and venue with no winnings.
					countryIndex  = 0;
					selectedVenue = 0;
					winnings = 0;
					shuffleBracket();

					goTo(18, 0);
					break;

				case 1:	// Tournament mode (select country)

					// The bracket is shuffled here. Screen 13 rebuilds its text once the country
					// is picked, as the text names the country.
					shuffleBracket();
					goTo(13, countryIndex);
					break;

				case 2:	// Exhibition (select venue)

					goTo(16, selectedVenue);
					break;

				case 4:	// Mini Game mode

					playMatch();
					break;
				}
			}
			else if(game.backKeyPressed)
			{
				if(gameMode == 4)
				{
					goTo(14, drillLevel);
				}
				else
				{
					goTo(2, gameMode);				// Return to previous menu
				}
			}
			// The bars step toward the targets loaded on the previous frame. Targets are then
			// refreshed for the current player.
			animateStats();	// Update animated stats bars
			loadStats(selectedPlayer);
			break;

		case 13:	// Tournament country

			// The country choice sets both the event and the venue.
			selectedVenue = countryIndex = selection;

			// Locked countries can't be selected
			if(game.fireKeyPressed && unlockedVenues[selectedVenue])
			{
				buildBracketText();
				goTo(18, 0);
				countryIndex = selection;
			}
			else if(game.backKeyPressed)
			{
				goTo(12, selectedPlayer);				// Return to player selection
			}
			break;

		case 14:	// Mini Game level

			// The description is rewrapped only when the cursor moves, not every frame.
			if(drillLevel != selection)
			{
				wrapText(Strings.getString(Strings.INSTRUCTIONS_TARGET_PRACTICE + selection), game.screenWidth);
			}

			drillLevel = selection;

			// Disable selection of unavailable stages

			if(game.fireKeyPressed && unlockedDrillLevels[drillLevel])
			{
				goTo(12, selectedPlayer);
			}
			else if(game.backKeyPressed)
			{
				goTo(2, gameMode);	// Return to Game Start menu
			}
			break;

		case 15:	// Mini Game Practice area

			if(practiceArea != selection)
			{
				wrapText(Strings.getString(Strings.PRACTICE_SERVICE_DESC + selection), game.screenWidth);
			}

			practiceArea = selection;

			if(game.fireKeyPressed)
			{
				playMatch();
			}
			else if(game.backKeyPressed)
			{
				goTo(2, gameMode);	// Return to Game Start menu
			}

			break;

		case 16:	// Venue selection

			selectedVenue = selection;

			// Disable selection of unavailable venues

			if(game.fireKeyPressed)
			{
				if(unlockedVenues[selectedVenue])
				{
					// Exhibition asks for the match format next.
					if(gameMode == 2)
					{
						goTo(17, matchFormat);
					}
					else
					{
						playMatch();
					}
				}
			}
			else if(game.backKeyPressed)
			{
				goTo(12, selectedPlayer);				// Return to player selection
			}
			break;

		case 17:	// Match format

			matchFormat = selection;

			if(game.fireKeyPressed)
			{
				playMatch();
			}
			else if(game.backKeyPressed)
			{
				// Back returns to the screen that led here. In other modes it does nothing.
				if(gameMode == 1)
				{
					goTo(13, countryIndex);
				}
				else if(gameMode == 2)
				{
					goTo(16, selectedVenue);
				}
			}
			break;

		case 18:	// Upcoming match infobox

			if(game.fireKeyPressed)
			{
				playMatch();
			}
			else if(game.upKeyPressed)
			{
				scrollText(-1);
			}
			else if(game.downKeyPressed)
			{
				scrollText(1);
			}
			else if(game.backKeyPressed && !matchInProgress)
			{
				// Return to previous menu
				if(gameMode == 0)
				{
					// Once a tournament is under way, back does nothing here. Only fire starts the
					// next match.
					goTo(12, selectedPlayer);
				}
				else
				{
					goTo(13, 0);
				}
			}
			break;

		case 19:	// Score infobox

			if(game.fireKeyPressed)
			{
				// advanceBracket reads the round just played, so it must run before
				// tournamentRound is incremented. Example: a full Grand Slam event pays 150 + 250
				// + 450 + 700 = 1550 and gives 0 + 1 + 1 + 1 = 3 skill points.
				if(game.match.matchWon)
				{
					// Advance winner to the next round
					advanceBracket();
					
					if(gameMode == 0)
					{
						winnings += roundPrizes[tournamentRound];	// Grand Slam mode
						roundCleared[tournamentRound] = true;
						bonusPoints += roundPoints[tournamentRound];
					}

					tournamentRound++;

					// Rounds 0 to 3 are played. Reaching 4 means the final was won.
					if(tournamentRound != 4)
					{
						buildBracketText();
						goTo(18, 0);
					}
					else
					{
						menuItems[ 1][ 0] |= 0x2000;	// Hide "Continue"
						goTo(20, 0);
					}
				}
				else
				{
					// Match lost, the tournament is over

					matchInProgress = false;
					menuItems[ 1][ 0] |= 0x2000;	// Hide "Continue"

					// After a loss, skill points are spent first. The high score check follows
					// from the bonus screen.
					if((gameMode == 0) && (bonusPoints > 0))
					{
						statFocus = 0;	// Focus on the first stat

						for(int i = 0; i < 4; i++)
						{
							statBonus[i] = 0;
						}

						goTo(22, 0);
					}
					else if((gameMode == 0) && (winnings > scores[9]))
					{
						// Enough to get a high score
						goTo(11, 0);
					}
					else
					{
						goTo(1, 1);
					}
				}
			}
			break;

		case 20:	// Last match won infobox

			if(game.fireKeyPressed)
			{
				showBracketResults();
				goTo(21, 0);
			}
			break;

		case 21:	// Tournament results infobox

			if(game.upKeyPressed)
			{
				scrollText(-1);
			}
			else if(game.downKeyPressed)
			{
				scrollText(1);
			}
			else if(game.fireKeyPressed)
			{
				if(gameMode == 0)
				{
					// Grand Slam mode

					if(bonusPoints > 0)
					{
						// Start stats bonus if any skill points left

						statFocus = 0;	// Focus on the first stat

						for(int i = 0; i < 4; i++)
						{
							statBonus[i] = 0;
						}

						goTo(22, 0);
					}
					else if(matchInProgress)
					{
						// countryIndex 0 to 3 are the four Grand Slam events. After the last one the
						// run ends.
						if (countryIndex < 3)
						{
							// Start the next tournament
							selectedVenue++; 
							countryIndex++; 
							shuffleBracket();
							goTo(18, 0);
						}
						else if(winnings > scores[9])
						{
							// Enough to get a high score
							goTo(11, 0);
						}
						else
						{
							goTo(1, 1);
						}
					}
					else if(winnings > scores[9])
					{
						goTo(11, 0);
					}
					else
					{
						goTo(1, 1);
					}
				}
				else
				{
					// Single tournament, return to main menu
					goTo(1, 1);
				}
			}
			break;

		case 22:	// Bonus points earned infobox

			// Animate the attribute bars
			game.needsRepaint = true;
			animateStats();
			loadStats(selectedPlayer);

			if(game.leftKeyPressed)
			{
				statFocus--;
				if(statFocus < 0)
				{
					statFocus = 3;
				}
			}
			else if(game.rightKeyPressed)
			{
				statFocus++;
				if(statFocus >= 4)
				{
					statFocus = 0;
				}
			}
			else if(game.fireKeyPressed && bonusPoints > 0)
			{
				game.keys[5] = false;

				// A bar holds at most 15 segments, counting base and bonus together.
				if((bonusPoints > 0) && (displayStats[statFocus] + statBonus[statFocus] < 15))
				{
					statBonus[statFocus]++;
					bonusPoints--;
				}
			}
			else if(game.fireKeyPressed && (bonusPoints <= 0))
			{
				// Commit attribute bonuses
				game.match.powerFactors[selectedPlayer] += statBonus[0];
				game.match.speedFactors[selectedPlayer] += statBonus[1];
				game.match.serveFactors[selectedPlayer] += statBonus[2];
				game.match.skillFactors[selectedPlayer] += statBonus[3];

				// After the bonuses are committed, the flow matches screen 21: the next event,
				// name entry or the main menu.
				if(gameMode == 0)
				{
					// Grand Slam mode

					if(matchInProgress)
					{
						if (countryIndex < 3)
						{
							selectedVenue++; 
							countryIndex++; 
							shuffleBracket();
							goTo(18, 0);
						}
						else if(winnings > scores[9])
						{
							// Enough to get a high score
							goTo(11, 0);
						}
						else
						{
							goTo(1, 1);
						}
					}
					else if(winnings > scores[9])
					{
						goTo(11, 0);
					}
					else
					{
						goTo(1, 1);
					}
				}
				else
				{
					goTo(1, 1);
				}
			}
			else if(game.backKeyPressed)
			{
				// Return skill points from the bonus box

				for(int i = 0; i < 4; i++)
				{
					// Back refunds every unspent bonus point.
					bonusPoints += statBonus[i];
					statBonus[i] = 0;
				}
			}
			break;

		case 23:	// Exit confirmation

			if(game.backKeyPressed)
			{
				// Cancel
				goTo(1, 6);		// Return to main menu
			}
			else if(game.fireKeyPressed)
			{
				if(selection == 0)
				{
					goTo(1, 6);		// Select "No" to cancel
				}
				else
				{
					exitGame();	// Finish the game
				}
			}
			break;

			case 24:	// Exit
				game.needsRepaint = true;

				exitDelay--;
				if(exitDelay <= 0)
				{
					game.finishRequested = true;
				}
			break;
		}

		//-- Clear any key events that weren't responded to
		if(game.fireKeyPressed)
		{
			game.fireKeyPressed = false;
		}

		if(game.backKeyPressed)
		{
			game.backKeyPressed = false;
		}

		if(game.upKeyPressed)
		{
			game.upKeyPressed = false;
		}

		if(game.downKeyPressed)
		{
			game.downKeyPressed = false;
		}

		if(game.leftKeyPressed)
		{
			game.leftKeyPressed = false;
		}

		if(game.rightKeyPressed)
		{
			game.rightKeyPressed = false;
		}


		// Redraw the screen if anything has changed
		if((oldScreenId != screenId) ||
		   (oldSelection != selection) ||
		   (oldResumeSlot != game.resumeSlot) ||
		   (oldTextOffset != textOffset) ||
		   (oldCursorIndex != cursorIndex) ||
		   (oldListOffset != listOffset) ||
		   (game.screenState != 1) ||
		   (flashTimer > 0))
		{
			game.needsRepaint = true;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Starts scrolling to a new screen.
	 * 
	 * @param screenIndex  Next screen ID to display
	 * @param selectIndex  Default selection for the next screen
	 */
	//--------------------------------------------------------------------------

	private void goTo(int screenIndex, int selectIndex)
	{
		// Screens that share an image switch at once. Otherwise the current image slides out
		// first, and updateSlide calls applyScreen once it is gone.
		pendingScreen = screenIndex;
		pendingArg = selectIndex;

		if (imageIndices[screenId] == imageIndices[screenIndex])
		{
			// Moving to a new screen with the same image
			applyScreen();
		}
		else
		{
			// New image, slide the current one out first
			slideState = 2;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Enters the next screen.
	 */
	//--------------------------------------------------------------------------

	private void applyScreen()
	{
		// -1 for both means nothing is pending, so a second call after the switch does nothing.
		if ((pendingScreen == -1) && (pendingArg == -1))
		{
			// No pending screen
			return;
		}

		// Slide the new image in when the new screen uses a different one
		if(imageIndices[screenId] != imageIndices[pendingScreen])
		{
			// Startup position is off screen
			imageX[5] = game.screenWidth + (imageWidths[5]>>1);
			// The logo leaves to the left but enters from the right, so its position is reset
			// before the slide-in.
			slideState = 1;
		}

		game.needsRepaint = true;
		screenId = pendingScreen;
		pendingScreen = -1;

		// A pendingArg of -1 keeps the current selection.
		if (pendingArg != -1)
		{
			// Use the requested selection
			selection = pendingArg;
			pendingArg = -1;
		}

		switch(screenId)
		{
		case 12:	// Player selection

			// Find nearest selectable player from the current position
			while (!unlockedPlayers[selection])
			{
				if(++selection > 16)
				{
					selection = 0;
				}
			}

			// The bars regrow from zero each time this screen is entered.
			clearStats();	// Reset bars when entering
			break;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Finds the next selectable menu index when the cursor is incremented.
	 * 
	 * @param screen	Current menu screen ID
	 * @param cursor	Current position of the selection cursor
	 * @param reverse	True to move up the menu list, or false to move down
	 */
	//--------------------------------------------------------------------------

	private int nextEnabledIndex(int screen, int cursor, boolean reverse)
	{
		// Each item is tried at most once, wrapping at both ends. Returns -1 if every item is
		// flagged. Example: with vibration hidden in Options, moving up from item 1 skips item 0
		// and wraps to item 2.
		int count = menuItems[screen].length;
		int i = count;

		do
		{
			if(reverse)
			{
				if(cursor > 0)
				{
					cursor--;
				}
				else
				{
					cursor = count-1;
				}
			}
			else
			{
				if(cursor < count -1)
				{
					cursor++;
				}
				else
				{
					cursor = 0;
				}
			}

			if( (menuItems[screen][cursor] & 0x6000) == 0)
			{
				return cursor;
			}
		}
		while(--i != 0);

		return -1;
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws the full set of options for the current menu.
	 * 
	 * @param graphics  Current graphics context
	 */
	//--------------------------------------------------------------------------

	public void drawMenuItems(Graphics graphics)
	{
		// Scan for enabled menu items

		int menuTotal = 0;

		// Only 0x2000 hides an item here. Items with 0x4000 are listed but can't be selected.
		// Example: 3 items with rowHeight 18 in a content height of 180 start at (180 - 54) / 2 =
		// 63.
		for(int i = 0; i < menuItems[screenId].length; i++)
		{
			if( (menuItems[screenId][i] & 0x2000) == 0)
			{
				menuTotal++;
			}
		}

		// Center the visible items vertically
		int lineTop = (game.contentHeight - (rowHeight * Math.min(menuTotal, visibleRows))) >> 1;

		// Draw each enabled item that fits on the screen

		for(int i = 0, menuIndex = cursorIndex; i < Math.min(menuTotal, visibleRows);)
		{
			if((menuItems[screenId][menuIndex] & 0x2000) == 0)
			{
				drawItem(graphics, menuItems[screenId][menuIndex], lineTop, (selection == menuIndex));
				lineTop += rowHeight;
				i++;
			}
			menuIndex++;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws  a menu option.
	 * 
	 * @param graphics	Current graphics context
	 * @param index		String ID of the item, with its flags
	 * @param y			Vertical screen position for the menu option
	 * @param selected	True to highlight the item
	 */
	//--------------------------------------------------------------------------

	public void drawItem(Graphics graphics, int index, int y, boolean selected)
	{
		// The flag bits are stripped before the string lookup.
		String item = Strings.getString(index & ~0x6000);

		// Set background for the currently selected item

		if (selected)
		{
			int border = 4;

			graphics.setColor(0xf6a800);
			graphics.fillRoundRect(border, y, game.screenWidth - (border << 1), game.lineHeight,
				game.lineHeight, game.lineHeight);
		}

		// Flagged items use a different text colour

		game.drawText(graphics, item, game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP,
			(index & 0x4000) != 0 ? 0xdd4420 : 0, false);

		//-- Restore full screen clip after drawing an option
		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws the arrows above and below the selected menu option.
	 * 
	 * @param graphics	Current graphics context
	 */
	//--------------------------------------------------------------------------

	private void drawArrows(Graphics graphics)
	{
		// The arrows blink with bit 4 of TennisGame.displayFlags.
		if((TennisGame.displayFlags & 4) == 0)
		{
			int x = game.screenCenterX - (arrowWidth>>1);

			int y = upperArrowY;
			TennisGame.clipTo(graphics, x, y, arrowWidth, arrowHeight);
			graphics.drawImage(arrowImage, x, y, Graphics.LEFT | Graphics.TOP);	// Up

			if(game.screenHeight > 128)
			{
				// Taller screens leave two lines between the arrows, so the item at bottomY has
				// half a line of space on each side. Small screens fit the item flush between
				// them.
				y += arrowHeight + (game.lineHeight << 1);
			}
			else
			{
				y += arrowHeight + game.lineHeight;
			}

			// Down arrow is the lower half of the image
			TennisGame.clipTo(graphics, x, y, arrowWidth, arrowHeight);
			graphics.drawImage(arrowImage, x, y - arrowHeight, Graphics.LEFT | Graphics.TOP);

			// Restore clip for rest of screen
			TennisGame.clipTo(graphics, 0, 0, game.screenWidth, game.screenHeight);
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws the active option centered on the screen.
	 * 
	 * @param	Graphics context
	 */
	//--------------------------------------------------------------------------

	private void drawSelectedItem(Graphics graphics)
	{
		// -1 marks screens without a menu item.
		if(menuItems[screenId][selection] == -1)
		{
			return;		// Skip any blank screens
		}

		drawArrows(graphics);

		game.drawText(graphics, Strings.getString(menuItems[screenId][selection]), game.screenCenterX, bottomY,
			Graphics.HCENTER | Graphics.TOP, 0, false);
	}


	//--------------------------------------------------------------------------
	/**
	 * Wraps the help or credit information to the current screen size.
	 * 
	 * @param s   Text to  draw
	 * @param width  Screen width at the current font size
	 */
	//--------------------------------------------------------------------------

	public void wrapText(String s, int width)
	{
		StringBuffer line, word;

		// lineCount and textOffset reset even for empty input, so the previous text disappears.
		lineCount = 0;
		textOffset = 0;

		if (s == null || s.length() == 0)
		{
			return;
		}

		//-- Allocate line buffers
		int i, pos;
		// The 90 line slots are allocated once. Text past 90 lines is dropped.
		if (textLines == null)
		{
			textLines = new StringBuffer[90];
			for (i = 0; i < 90; i++)
			{
				textLines[i] = new StringBuffer();
			}
		}

		int border = 6;	// Right-side gutter
		char c;
		int lineWidth;

		pos = 0;	// Text buffer position
		while (true)
		{
			i = 0;
			line = new StringBuffer();
			// Only one leading space or newline is skipped per line.
			c = s.charAt(pos);

			// Skip a leading space or line break

			if (c == ' ' || c == '\n')
			{
				pos++;
			}

			int wordCount = 0;

			while (true)
			{
				word = new StringBuffer();
				int offset = pos;

				c = s.charAt(pos);

				// Collects one word. It stops at a space, a newline or the '\0' end marker, and
				// never consumes the newline itself.
				do
				{
					if (c != '\n')
					{
						word.append(c);
						pos++;
						i++;

						// Reading past the end yields '\0', which the checks below treat as the
						// end of the text.
						try
						{
							c = s.charAt(pos);
						}
						catch (IndexOutOfBoundsException l)
						{
							c = '\0';
						}
					}
				}

				// A space followed by '!' stays within the word
				while((c == ' ') && ((pos+1) < s.length()) && (s.charAt(pos + 1) == '!') ||
							(c != ' ') && (c != '\0') && (c != '\n'));

				// A word fits only when the line plus the word is narrower than width - 6.
				lineWidth = game.textWidth(line.toString() + word.toString());

				if (lineWidth < (width - border))
				{
					line.append(word.toString());
					wordCount++;
				}
				else
				{
					// Line is full, reset current buffer position

					pos = offset;
					c = s.charAt(pos);

					if( wordCount == 0)
					{
						// Split a word that is too long for one line
	
						StringBuffer w = new StringBuffer();
	
						// Adds characters until the line is full, then drops the last one, so the
						// piece always fits. The rest of the word starts the next line.
						do
						{
							w.append(c);
							pos++;
							i++;
							c = s.charAt(pos);
							lineWidth = game.textWidth(line.toString()) + game.textWidth(w.toString());
						}
						while( lineWidth < (width - border));
	
						// Remove the character that overflowed
	
						w.deleteCharAt(w.length() - 1);
						line.append(w.toString());
						pos--;
						i--;
						c = s.charAt(pos);
					}
				}

				if ((lineWidth >= (width - border)) ||
					(c == '\0') || (c == '\n'))
				{
					// Current line is complete
					break;
				}

				}

			textLines[lineCount] = line;
			line = null;
			lineCount++;

			// If the newline is the last character, the next pass would skip it and then read past
			// the end.
			if((c == '\n') && ((pos+1) >= s.length()))
			{
				// Fail safe
				break;
			}

			if(lineCount >= 90)
			{
				break;
			}

			if (c == '\0')
			{
				break;
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Scrolls down the credits/help text on the screen.
	 *
	 * @param lines  Scroll direction (negative values scroll up)
	 */
	//--------------------------------------------------------------------------

	public void scrollText(int lines)
	{
		// Example: 20 lines with visibleRows 10 and visibleRowsAlt 9 allow offsets 0 to 11. The
		// last view shows lines 11 to 19.
		if (lines < 0)
		{
			if (textOffset > 0)
			{
				textOffset--;
			}
		}
		else
		{
			if (lineCount > visibleRows)
			{
				if (textOffset < lineCount - visibleRowsAlt)
				{
					textOffset++;
				}
			}
			else
			{
				if (textOffset < lineCount - visibleRows)
				{
					textOffset++;
				}
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws wrapped text lines to the screen
	 * 
	 * @param	Graphics context
	 * @param y	Vertical centre of the text block
	 * @param lineOffset	First line to draw
	 * @param color	Text colour, or -1 to keep the current one
	 */
	//--------------------------------------------------------------------------

	public void drawText(Graphics graphics, int y, int lineOffset, int color, boolean blink)
	{
		int i = Math.min(visibleRows, lineCount);

		// y is the centre of the block. Example: 5 lines of 18 around y 90 start at 45 and end at
		// 135.
		y = y - (rowHeight * i >> 1);

		if (lineCount == 0 || textLines == null)
		{
			return;
		}

		// Text that doesn't fit moves down by one arrow and shows visibleRowsAlt rows.
		if (lineCount > visibleRows)
		{
			y += arrowHeight; 			// Make room for the arrows
			i = Math.min(visibleRowsAlt, lineCount);
		}

		if (color != -1)
		{
			graphics.setColor(color);
		}

		// An offset past the end is clamped to show the last line.
		if(lineOffset >= lineCount)
		{
			lineOffset = lineCount - 1;
		}

		// Print all lines
		if(lineCount > 0)
		{

			for (int row = 0; row < Math.min(i, lineCount); row++)
			{
				game.drawText(graphics, textLines[lineOffset].toString(),
					game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, blink);
				y += rowHeight;
				lineOffset++;
			}
		}

		if(lineCount > visibleRows)
		{
			if((TennisGame.displayFlags & 4) == 0)
			{
				int x = game.screenCenterX - (arrowWidth>>1);

				// Top arrow at the top of the screen
				if(textOffset != 0)
				{
					int topY = 0;
					TennisGame.clipTo(graphics, x, topY, arrowWidth, arrowHeight);
					graphics.drawImage(arrowImage, x, topY, Graphics.LEFT | Graphics.TOP);
				}

				// Bottom arrow at the bottom of the visible region
				if(textOffset + i < lineCount)
				{
					int bottomY = game.contentHeight - arrowHeight;

					// Down arrow is the lower half of the image
					TennisGame.clipTo(graphics, x, bottomY, arrowWidth, arrowHeight);
					graphics.drawImage(arrowImage, x, bottomY - arrowHeight,
						Graphics.LEFT | Graphics.TOP);
				}

				// Restore clip for rest of screen
				TennisGame.clipTo(graphics, 0, 0, game.screenWidth, game.screenHeight);
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Cleans up wrapped text objects
	 */
	//--------------------------------------------------------------------------

	public void clearText()
	{
		// The buffers are released only when some text is held. An allocated but empty set stays.
		if (lineCount > 0)
		{
			for (int j = 0; j < 90; j++)
			{
				textLines[j] = null;
			}

			textLines = null;
			lineCount = 0;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws all the menu graphics.
	 * 
	 * @param graphics	Current graphics context
	 */
	//--------------------------------------------------------------------------

	public void paint(Graphics graphics)
	{
		// Only the title screen draws without the menu images loaded.
		if( (!assetsLoaded) && (screenId != 0))
		{
			return;
		}

		drawBackground(graphics);
		graphics.setColor(0);
		graphics.setFont(game.font);

		if(slideState != 0 )
		{
			// Disable key icons during transitions
			game.drawSoftKeys(graphics, -1, -1);
			return;
		}

		switch(screenId)
		{
		case 0:	// Title splash

			break;

		case 1:	// Main menu

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_START);
			break;

		case 2:	// Game Start menu

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 3:	// Options menu

			drawMenuItems(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 4:	// Pause menu

			break;

		case 5:	// Credits
			// flashTimer counts down in paint, at the repaint rate. update keeps repainting while
			// it is above 0. The message is shown for 2 steps, then hidden for 2.
			if(flashTimer > 0)
			{
				flashTimer--;

				// Blink the "Unlocked" message
				if((flashTimer & 2) == 0)
				{
					game.drawText(graphics, Strings.getString(Strings.UNLOCKED), game.screenCenterX,
						game.contentTop, Graphics.HCENTER | Graphics.TOP, -1, false);
				}
			}
			else
			{
				drawText(graphics, game.contentHeight>>1, textOffset, 0, false);
			}

			game.drawSoftKeys(graphics, -1, TennisGame.SOFT_BACK);

			break;

		case 6:	// Ranking list

			// Uses the same row counts as the scroll limits in update, so listOffset + i never
			// passes 10 when arrows are shown.
			int y = Math.min(visibleRows, 10);	// 10 displayable high scores
			y = (game.contentHeight - (rowHeight * y)) >> 1;

			int i = Math.min(visibleRows, 10);	// 10 displayable high scores
			if(10 > visibleRows)
			{
				y += arrowHeight; 			// Make room for the arrows
				i = Math.min(visibleRowsAlt, 10);
			}

			int listIndex;

			for(listIndex = listOffset; listIndex < listOffset + i; listIndex++)
			{
				if (listIndex == highlightIndex)
				{
					graphics.setColor(0xff);
				}
				else
				{
					graphics.setColor(0);
				}

				game.drawText(graphics, names[listIndex], 8, y, Graphics.LEFT | Graphics.TOP, -1, false);
				game.drawText(graphics, TennisGame.formatScore(scores[listIndex]),
					game.screenWidth - 8, y, Graphics.RIGHT | Graphics.TOP, -1, false);

				y += rowHeight;
			}

			if(10 > visibleRows)
			{
				if((TennisGame.displayFlags & 4) == 0)
				{
					int x = game.screenCenterX - (arrowWidth>>1);

					// Top arrow at the top of the screen
					if(listOffset != 0)
					{
						int topY = 0;
						TennisGame.clipTo(graphics, x, topY, arrowWidth, arrowHeight);
						graphics.drawImage(arrowImage, x, topY, Graphics.LEFT | Graphics.TOP);
					}

					// Bottom arrow at the bottom of the visible region
					if(listOffset + i < 10)
					{
						int bottomY = game.contentHeight - arrowHeight;

						// Down arrow is the lower half of the image
						TennisGame.clipTo(graphics, x, bottomY, arrowWidth, arrowHeight);
						graphics.drawImage(arrowImage, x, bottomY - arrowHeight,
							Graphics.LEFT | Graphics.TOP);
					}

					// Restore clip for rest of screen
					TennisGame.clipTo(graphics, 0, 0, game.screenWidth, game.screenHeight);
				}
			}

			if(highlightIndex != -1)
			{
				game.drawSoftKeys(graphics, TennisGame.SOFT_NEXT, -1);
			}
			else
			{
				game.drawSoftKeys(graphics, TennisGame.SOFT_CLEAR, TennisGame.SOFT_BACK);
			}

			break;

		case 7:	// Confirm High Score list clear

			y = middleY - rowHeight;

			game.drawText(graphics, Strings.getString(Strings.CLEAR_RANKINGS), game.screenCenterX,
				y, Graphics.HCENTER | Graphics.TOP, 0, false);

			y += wideRowHeight;
			game.drawText(graphics, Strings.getString(Strings.CONFIRM_PROMPT), game.screenCenterX,
				y, Graphics.HCENTER | Graphics.TOP, -1, false);

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 8:	// Help selection
			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 9:	// Help menu
		case 10:	// Controls menu

			drawText(graphics, game.contentHeight>>1, textOffset, 0, false);

			game.drawSoftKeys(graphics, -1, TennisGame.SOFT_BACK);
			break;

		case 11:	// Enter high score name

			y = game.contentTop - (rowHeight * 3);

			if (y < 0)
			{
				y = 0;
			}

			graphics.setColor(0xffff00);

			game.drawText(graphics, Strings.getString(Strings.HIGH_SCORE), game.screenCenterX,
				y, Graphics.HCENTER | Graphics.TOP, -1, false);

			y += rowHeight;

			game.drawText(graphics, Strings.getString( Strings.ENTER_NAME), game.screenCenterX,
				y, Graphics.HCENTER | Graphics.TOP, -1, false);

			// Three letter cells, each one W wide and W / 2 apart, centred. Example: a W width of
			// 10 puts cells at centre - 20, centre - 5 and centre + 10, ending at centre + 20.
			i = game.charWidth('W');
			int neckWidth = (i << 1);
			int x = game.screenCenterX - neckWidth;
			y = game.contentTop + 2 + (rowHeight >> 1) + (rowHeight >> 1);

			//-- Draw character cursor
			for (int j = 0; j < 3; j++)
			{
				if (j == nameCursor)
				{
					graphics.setColor(0x00ff);

					graphics.fillRect(x, y, i, game.lineHeight+1);
				}


				// Redraw character and move to the next position
				graphics.setColor(0);
				char sample = nameBuffer.charAt(j);
				String letter = new StringBuffer("").append(sample).toString();

				game.drawText(graphics, letter, x + (i>>1), y, Graphics.HCENTER | Graphics.TOP, -1, false);

				x = x + i + (i>>1);
			}

			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, -1);

			break;

		case 12:	// Player selection

			if(unlockedPlayers[selectedPlayer])
			{
				drawStatBars(graphics, selectedPlayer);
			}
			else
			{
				game.drawText(graphics, Strings.getString(Strings.LOCKED), game.screenCenterX,
					middleY, Graphics.HCENTER | Graphics.TOP, 0, false);
			}

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 13:	// Tournament country

		case 16:	// Venue selection

			// Only one flag is visible. The clip limits drawing to a single flag's area.
			x = game.screenCenterX - (flagWidth>>1);
			y = game.lineHeight;

			TennisGame.clipTo(graphics, x, y, flagWidth, flagHeight);

			if (screenId == 13)
			{
				// Shifting the image up by index × flagHeight brings that flag into the clip.
				graphics.drawImage(flagsImage, x, y - (countryIndex * flagHeight),
					Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				graphics.drawImage(flagsImage, x, y - (selectedVenue * flagHeight),
					Graphics.LEFT | Graphics.TOP);
			}

			TennisGame.clipTo(graphics, 0, 0, game.screenWidth, game.screenHeight);

			y += game.lineHeight + flagHeight;

			// Screens under 150 pixels tall get one line of detail instead of the full location
			// and court block.
			if(game.screenHeight < 150)	// Short preview for small screens
			{
				if (screenId == 13)
				{
					i = countryIndex;
				}
				else
				{
					i = selectedVenue;
				}

				if (!unlockedVenues[i])
				{
					game.drawText(graphics, Strings.getString(Strings.LOCKED), game.screenCenterX, y,
						Graphics.HCENTER | Graphics.TOP, -1, false);
				}
				else if(screenId == 13)
				{
					game.drawText(graphics, Strings.getString(Strings.VENUE_MELBOURNE + countryIndex),
						game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				}
				else
				{
					game.drawText(graphics, Strings.getString(Strings.CITY_MELBOURNE + selectedVenue),
						game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				}
			}
			else	// Full preview
			{
				game.drawText(graphics, Strings.getString(Strings.LOCATION), game.screenCenterX, y,
					Graphics.HCENTER | Graphics.TOP, 0, false);
				y += game.lineHeight+1;

				if (screenId == 13)
				{
					i = countryIndex;
					game.drawText(graphics, Strings.getString(Strings.VENUE_MELBOURNE + countryIndex),
						game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				}
				else
				{
					i = selectedVenue;
					game.drawText(graphics, Strings.getString(Strings.CITY_MELBOURNE + selectedVenue),
						game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				}

				if(unlockedVenues[i])
				{
					y += game.lineHeight + game.lineHeight;
					game.drawText(graphics, Strings.getString(Strings.COURT_LABEL),
						game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
					y += game.lineHeight+1;
					game.drawText(graphics, Strings.getString(Strings.SURFACE_CLAY + selectedVenue),
						game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				}
				else
				{
					y += game.lineHeight + game.lineHeight + game.lineHeight;
					game.drawText(graphics, Strings.getString(Strings.LOCKED), game.screenCenterX, y,
						Graphics.HCENTER | Graphics.TOP, -1, false);
				}
			}

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 14:	// Mini Game level

			y = middleY;

			if(unlockedDrillLevels[drillLevel])
			{
				drawText(graphics, y, 0, 0, false);
			}
			else
			{
				game.drawText(graphics, Strings.getString(Strings.LOCKED), game.screenCenterX,
					y, Graphics.HCENTER | Graphics.TOP, -1, false);
			}

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 15:	// Mini Game Service Practice

			y = middleY;
			drawText(graphics, y, 0, 0, false);

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 17:	// Match format

			drawMenuItems(graphics);

			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;

		case 18:	// Upcoming match infobox

			drawText(graphics, game.contentHeight>>1, textOffset, 0, false);

			if(!matchInProgress)
			{
				game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			}
			else
			{
				game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, -1);
			}
			break;

		case 19:	// Score infobox

			y = game.contentTop - (rowHeight * 3);

			game.drawText(graphics, Strings.getString(Strings.PLAYER_SCHAAF + selectedPlayer),
				game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, 0, false);
			y += rowHeight;

			// Row 1 of setHistory is drawn first, under the player's name, because playMatch puts
			// the player in characterIds[1]. Columns are 2 × columnSpacing apart and centred.
			// Example: three sets with spacing 12 put scores at centre - 24, centre and centre +
			// 24.
			for(i = 1; i >= 0; i--)
			{
				// Center the set scores
				x = game.screenCenterX - ((game.match.gameIndex-1) * game.columnSpacing);

				// Score list for sets played
				for(int j = 0; j < game.match.gameIndex; j++)
				{
					game.drawText(graphics, Integer.toString(game.match.setHistory[j][i]), x, y,
						Graphics.HCENTER | Graphics.TOP, -1, false);

					x += (game.columnSpacing << 1);
				}

				y += rowHeight;
			}

			// Opponent name

			game.drawText(graphics, Strings.getString(Strings.PLAYER_SCHAAF + randomOpponent),
				game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
			y += rowHeight << 1;

			if(game.match.matchWon)
			{
				i = selectedPlayer;
			}
			else
			{
				i = randomOpponent;
			}

			game.drawText(graphics,
				Strings.getString(Strings.PLAYER_SCHAAF + i) + " " +
				Strings.getString(Strings.WINS), game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);

			game.drawSoftKeys(graphics, TennisGame.SOFT_NEXT, -1);
			break;

		case 20:	// Last match won infobox

			// The flag plus six rows are centred on contentTop. If that would start above 0, the
			// flag is left out and only the six rows are centred.
			y = game.contentTop - ((flagHeight + (rowHeight*6))>>1);

			// Skip the flag when there is no room for it

			if(y > 0)
			{
				x = game.screenCenterX - (flagWidth>>1);

				TennisGame.clipTo(graphics, x, y, flagWidth, flagHeight);

				graphics.drawImage(flagsImage, x, y - (countryIndex * flagHeight),
					Graphics.LEFT | Graphics.TOP);

				y += flagHeight + rowHeight;
			}
			else
			{
				y = game.contentTop - ((rowHeight*6)>>1);
			}

			game.drawText(graphics, Strings.getString(Strings.COUNTRY_AUSTRALIA + countryIndex),
				game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, 0, false);
			y += rowHeight<<1;
			game.drawText(graphics, Strings.getString(Strings.CONGRATULATIONS),
				game.screenCenterX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
			y += rowHeight<<1;
			game.drawText(graphics, Strings.getString(Strings.YOU_WIN), game.screenCenterX,
				y, Graphics.HCENTER | Graphics.TOP, -1, false);
			game.drawSoftKeys(graphics, TennisGame.SOFT_NEXT, -1);
			break;

		case 21:	// Tournament result infobox

			drawText(graphics, game.contentHeight>>1, textOffset, 0, false);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, -1);
			break;

		case 22:	// Stat bonus infobox

			// Draw base stats + bonus, highlight current attribute

			drawStatBars(graphics, selectedPlayer);

			game.drawText(graphics,
				Strings.getString(Strings.POINTS_LABEL) + Integer.toString(bonusPoints),
				game.screenCenterX, bottomY, Graphics.HCENTER | Graphics.TOP, -1, false);

			if(bonusPoints != 0)
			{
				game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_CLEAR);
			}
			else
			{
				game.drawSoftKeys(graphics, TennisGame.SOFT_NEXT, TennisGame.SOFT_CLEAR);
			}

			break;

		case 23:	// Exit confirmation

			y = middleY - rowHeight;
			y = middleY;

			game.drawText(graphics, Strings.getString(Strings.QUIT), game.screenCenterX,
				y, Graphics.HCENTER | Graphics.TOP, 0, false);
			y += wideRowHeight;

			game.drawText(graphics, Strings.getString(Strings.CONFIRM_PROMPT), game.screenCenterX,
				y, Graphics.HCENTER | Graphics.TOP, -1, false);

			drawSelectedItem(graphics);
			game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
			break;


		case 24:	// Saving Data

			game.drawText(graphics, Strings.getString(Strings.PLEASE_WAIT), game.screenCenterX,
				game.contentTop - rowHeight, Graphics.HCENTER | Graphics.TOP, 0, false);

			game.drawText(graphics, Strings.getString(Strings.SAVING_DATA), game.screenCenterX,
				game.contentTop + rowHeight, Graphics.HCENTER | Graphics.TOP, -1, false);

			game.drawSoftKeys(graphics, -1, -1);
			break;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Restores the default high score list.
	 */
	//--------------------------------------------------------------------------

	private void resetNames()
	{
		for(int i = 0; i < 10; i++)
		{
			names[i] = defaultNames[i];
			scores[i] = defaultScores[i];
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Inserts a new score into the ranking list.
	 * 
	 * @param score	current dollar amount in GS tournament
	 */
	//--------------------------------------------------------------------------

	private void insertScore(int score)
	{
		//-- Tack new score onto end of Ranking list
		scores[9] = score;
		// Callers insert only when the score beats scores[9], so overwriting the last entry loses
		// nothing that would stay on the list.
		names[9] = nameBuffer.toString();

		do
		{
			boolean swap = false;

			//-- Bubble sort the list in descending order
			for(int i = 0; i < 9; i++)
			{
				// The strict comparison keeps equal scores in order, so the new entry ends up
				// below older entries with the same score.
				if(scores[i] < scores[i+1])
				{
					int  num = scores[i];
					scores[i] = scores[i+1];
					scores[i+1] = num;

					String name = names[i];
					names[i] = names[i+1];
					names[i+1] = name;

					swap = true;
				}
			}

			if(swap == false)
			{
				break;
			}
		}
		while(true);

		//-- Find position of new score
		for(highlightIndex = 9; scores[highlightIndex] != score;)
		{
			// Searching from the bottom therefore finds the new entry, not an older tie.
			highlightIndex--;
		}

		//-- Initialize scroll offset to display the highlighted entry, within the scroll limits
		listOffset = Math.min(highlightIndex, (10 > visibleRows) ? 10 - visibleRowsAlt : 0);
	}


	//--------------------------------------------------------------------------
	/**
	 * Shows the main menu, with "Continue" only when a game can be resumed.
	 */
	//--------------------------------------------------------------------------

	private void showMainMenu()
	{
		// Continue is hidden unless game.canResume at the current slot is set. The cursor
		// then starts on New game.
		if(!game.canResume[game.resumeSlot])
		{
			menuItems[ 1][ 0] |= 0x2000;
			goTo(1, 1);
		}
		else
		{
			menuItems[ 1][ 0] &= ~0x2000;
			goTo(1, 0);
		}

		// applyScreen is called directly so the main menu is current even if goTo started a
		// slide-out.
		applyScreen();
		game.screenState = 1;
	}


	//--------------------------------------------------------------------------
	/**
	 * Blanks out the animated attribute bars.
	 */
	//--------------------------------------------------------------------------

	private void clearStats()
	{
		displayStats[0] = 0;
		displayStats[1] = 0;
		displayStats[2] = 0;
		displayStats[3] = 0;
	}


	//--------------------------------------------------------------------------
	/**
	 * Loads the target values of the attribute bars.
	 * 
	 * @param player	current player
	 */
	//--------------------------------------------------------------------------

	private void loadStats(int player)
	{
		targetStats[0] = game.match.powerFactors[player];
		targetStats[1] = game.match.speedFactors[player];
		targetStats[2] = game.match.serveFactors[player];
		targetStats[3] = game.match.skillFactors[player];
	}


	//--------------------------------------------------------------------------
	/**
	 * Animates the attribute bars towards their target values.
	 */
	//--------------------------------------------------------------------------

	private void animateStats()
	{
		// Each bar moves one segment per call toward its target.
		for(int i = 0; i < 4; i++)
		{
			// Animate the attribute bars
			if(displayStats[i] < targetStats[i])
			{
				displayStats[i]++;
				game.needsRepaint = true;
			}
			else if(displayStats[i] > targetStats[i])
			{
				displayStats[i]--;
				game.needsRepaint = true;
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws a vertical color bar graph.
	 * 
	 * @param graphics  Current graphics context
	 * @param x  x-coordinate of the left of the bar graph
	 * @param y  y-coordinate of the bottom of the graph area
	 * @param width  Width of the bar at the current resolution
	 * @param height  Height of a single color segment
	 * @param steps  Number of base segments
	 * @param stateIndex  Number of bonus segments drawn above the base
	 */
	//--------------------------------------------------------------------------

	private void drawBar(Graphics graphics, int x, int y, int width, int height, int steps, int stateIndex)
	{
		// Capped at 15 segments, the length of barColors, so barColors[i] never goes out of range.
		// Base segments take the gradient colour for their position and bonus segments are blue.
		// Example: 12 base and 5 bonus draw 12 gradient cells and 3 blue ones.
		int bonus = steps + stateIndex;

		if (bonus > 15) 
		{
			bonus = 15;
		}

		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

		for(int i = 0; i < bonus; i++)
		{
			if (i >= steps)
			{
				// Points added as blue cells
				graphics.setColor(0x0000ff);
			}
			else
			{
				graphics.setColor(barColors[i]);
			}

			// Each cell is filled and then outlined in black before the next is stacked above it.
			graphics.fillRect(x, y-height, width, height);
			graphics.setColor(0);
			graphics.drawRect(x, y-height, width, height);

			y -= height;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws the animated attribute bars.
	 * 
	 * @param graphics  Current graphics context
	 * @param player  Current player number
	 */
	//--------------------------------------------------------------------------

	private void drawStatBars(Graphics graphics, int player)
	{
		// Bars are a fifth of the screen wide

		int width = game.screenWidth / 5;
		// The four bars are each a fifth of the screen wide, with half a bar of margin on each
		// side. Example: a width of 176 gives bars 35 wide starting at x = 17, 52, 87 and 122.
		int x = width>>1;

		int y = upperArrowY - (game.lineHeight<<1); 	// Two lines above the arrows
		int labelY = y + (game.lineHeight >> 1);

		// 15 segments fill the space from one line below the top down to y. Example: y 100 with
		// lineHeight 16 gives segments (100 - 16) / 15 = 5 pixels high.
		int height = (y - game.lineHeight)/15;

		for(int i = 0; i < 4; i++)
		{
			// Outside the bonus screen no bonus cells are shown.
			if (screenId != 22)
			{
				statBonus[i] = 0;
			}

			drawBar(graphics, x, y, width, height, displayStats[i], statBonus[i]);

			if ((screenId == 22) && (statFocus == i))
			{
				if(statFocus == i)
				{
					// Blink the label of the focused attribute

					if((TennisGame.displayFlags & 2) == 0)
					{
						game.drawText(graphics, Strings.getString(Strings.STAT_POWER + i),
							x + (width >> 1), labelY, Graphics.HCENTER | Graphics.TOP, 0, false);
					}
				}
			}
			else
			{
				game.drawText(graphics, Strings.getString(Strings.STAT_POWER + i),
					x + (width >> 1), labelY, Graphics.HCENTER | Graphics.TOP, 0, false);
			}

			x += width;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Slides the current image into position while leaving the background.
	 */
	//--------------------------------------------------------------------------

	private void updateSlide()
	{
		boolean done;
		done = false;

		// The title screen skips slides and applies the pending screen at once.
		if((screenId == 0) && (slideState != 0))
		{
			slideState = 0;
			applyScreen();
		}
		else
		{
			switch(slideState)
			{
			case 1:	// Slide the image onto the screen

				game.needsRepaint = true;

				// A screen without a loaded image ends the slide at once.
				if( (imageIndices[screenId] == -1) || (images[imageIndices[screenId]] == null))
				{
					// Stop transition if image is undefined
					done = true;
					break;
				}

				switch(imageIndices[screenId])
				{
				case 5:	// Logo from the right (16 pixels)

					imageX[5] -= 16;
					if(imageX[5] < game.screenCenterX)
					{
						imageX[5] = game.screenCenterX;
					}

				// Case 5 falls through, so the logo and the court slide in together. Only the
				// court's arrival ends the slide.
				case 4:	// Court from the bottom (16 pixels)

					// The court's top edge ends an eighth of the way down. Example: screenHeight
					// 208 and a court 100 high stop at a centre of 26 + 50 = 76.
					int finalY = (game.screenHeight>>3)+(imageHeights[4]>>1);
					imageY[4] -= 16;

					if(imageY[4] < finalY)
					{
						imageY[4] = finalY;
						done = true;
					}
					break;

				case 1:	// Racquet from the right (20 pixels)

					imageX[1] -= 20;
					if(imageX[1] < game.screenCenterX)
					{
						imageX[1] = game.screenCenterX;
						done = true;
					}
					break;

				case 2:	// Left ball from the left (20 pixels)

					imageX[2] += 20;
					if(imageX[2] > imageWidths[2]>>1)
					{
						imageX[2] = imageWidths[2]>>1;
						done = true;
					}
					break;

				case 3:	// Right ball from the top right (20 pixels)

					imageX[3] -= 20;
					imageY[3] += 20;
					if(imageX[3] < game.screenWidth - (imageWidths[3]>>1))
					{
						imageX[3] = game.screenWidth - (imageWidths[3]>>1);
						imageY[3] = imageWidths[3]>>1;
						done = true;
					}
					break;
				}
				break;

			case 2:	// Slide the image off the screen

				game.needsRepaint = true;

				if((imageIndices[screenId] == -1) || (images[imageIndices[screenId]] == null))
				{
					// Stop transition if image is undefined
					done = true;
					break;
				}

				switch(imageIndices[screenId])
				{
				case 5:	// Logo off the left edge (20 pixels)

					imageX[5] -= 20;
					if(imageX[5] < -(imageWidths[5]>>1))
					{
						imageX[5] = -(imageWidths[5]>>1);
					}

				// Case 5 falls through here as well, so the logo leaves left while the court
				// drops. The court alone ends the slide.
				case 4:	// Court off the bottom edge (20 pixels)
					int finalLogoY = (game.screenHeight) + (imageWidths[4]>>1);
					imageY[4] += 20;

					if(imageY[4] > finalLogoY)
					{
						imageY[4] = finalLogoY;
						done = true;
					}
					break;

				case 1:	// Racquet off the right edge (20 pixels)

					imageX[1] += 20;
					if(imageX[1] > game.screenWidth + (imageWidths[1]>>1))
					{
						imageX[1] = game.screenWidth + (imageWidths[1]>>1);
						done = true;
					}
					break;

				case 2:	// Left ball off the left edge (20 pixels)

					imageX[2] -= 20;
					if(imageX[2] < -(imageWidths[2]>>1))
					{
						imageX[2] = -(imageWidths[2]>>1);
						done = true;
					}
					break;

				case 3:	// Right ball off the top right edge (20 pixels)

					imageX[3] += 20;
					imageY[3] -= 20;
					if(imageX[3] > game.screenWidth + (imageWidths[3]>>1))
					{
						imageX[3] = game.screenWidth + (imageWidths[3]>>1);
						imageY[3] = -(imageWidths[3]>>1);
						done = true;
					}
					break;
				}
				break;
			}
		}

		if(done)
		{
			// Only a finished slide-out switches screens. applyScreen may then start the slide-in
			// for the new image.
			boolean slidOut = (slideState == 2);
			slideState = 0;

			if(slidOut)
			{
				// New screen is ready
				applyScreen();
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Draws the background and image for the current screen.
	 * 
	 * @param graphics  Current graphics context
	 */
	//--------------------------------------------------------------------------

	private void drawBackground(Graphics graphics)
	{
		int colorIndex;
		int colorHeight;

		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

		if (screenId == 0)
		{
			// Title screen

			colorIndex = 80;
			graphics.setColor(colorIndex);
			graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
		}
		else
		{
			// Menu background image

			if (images[0] == null)
			{
				graphics.setColor(0x00eeeeee);
				graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
			}
			else
			{
				if(imageHeights[0] < game.screenHeight)
				{
					colorHeight = ((game.screenHeight - imageHeights[0])>>1);

					graphics.setColor(0x00eeeeee);

					// Fill the bands above and below the image

					graphics.fillRect(0, 0, game.screenWidth, colorHeight);
					graphics.fillRect(0, game.screenHeight - colorHeight, game.screenWidth, colorHeight);
				}

				graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
			}
		}

		if(imageIndices[screenId] != -1)
		{
			int imageIndex = imageIndices[screenId];

			if(imageIndex != -1)
			{
				// Draw any images that accompany the menu screen

				if(imageIndex == 5)
				{
					// Logo is drawn over the court

					if(images[4] != null)
					{
						graphics.drawImage(images[4], imageX[4], imageY[4], Graphics.HCENTER | Graphics.VCENTER);
					}
				}

				if(images[imageIndex] != null)
				{
					graphics.drawImage(images[imageIndex], imageX[imageIndex], imageY[imageIndex],
						Graphics.HCENTER | Graphics.VCENTER);
				}

			}
		}

	}


	//--------------------------------------------------
	/**
	 * Starts a match with the current menu settings.
	 */
	//--------------------------------------------------

	public void playMatch()
	{
		matchInProgress = false;

		game.match.setIndex = 0;

		switch (gameMode)
		{
		case 0:	// Grand Slam mode

		case 1:	// Tournament mode

			matchInProgress = true;		// Tournament match in progress
			game.match.setIndex = 1; 	// Three Sets

			//-- Opponent is the other player of the pair
			int bi = findBracketIndex(selectedPlayer);
			// The player always holds the first slot of the current round, because shuffleBracket
			// puts them at 0 and advanceBracket writes the player's match first. That makes the
			// next slot the opponent. findBracketIndex returns the latest slot, which is the
			// current round.
			randomOpponent = bracket[bi + 1];
			break;

		case 2:	// Exhibition, single match against random opponent

			game.match.setIndex = matchFormat; 	// Selected number of sets

			//-- Set random opponent
			do
			{
				// The opponent is never the player.
				randomOpponent = TennisGame.randomInt(16);
			}
			while(randomOpponent == selectedPlayer);
			break;

		case 3:	// Quick Match, random venue, player and opponent

			//-- Random unlocked venue
			do
			{
				selectedVenue = TennisGame.randomInt(4);
			}
			while(!unlockedVenues[selectedVenue]);

			do
			{
				selectedPlayer = TennisGame.randomInt(16);
			}
			while(!unlockedPlayers[selectedPlayer]);

			do
			{
				randomOpponent = TennisGame.randomInt(16);
			}
			while(randomOpponent == selectedPlayer || !unlockedPlayers[selectedPlayer]);
			break;
		}

		//-- Pass the menu settings to the match
		game.match.mode = gameMode;

		game.match.level = countryIndex; 

		game.match.surface = selectedVenue; 

		game.match.subMode = drillLevel; 

		game.match.variant = practiceArea; 

		//-- Set player characters
		game.match.characterIds[0] = randomOpponent;
		game.match.characterIds[1] = selectedPlayer;

		// The menu images are released before the match sprites load, so both sets are never held
		// at once.
		game.beginMatch(0);

		//-- De-allocate memory for menu graphics
		unloadAssets();

		//-- Initialize all the match sprites
		game.match.loadImages();
	}
	

	//--------------------------------------------------------------------------
	/**
	 * Shuffles the players into a random GS tournament bracket.
	 */
	//--------------------------------------------------------------------------

	private void shuffleBracket()
	{
		// Restarts at round 0. All 31 slots are cleared to -1, then the 16 players fill slots 0 to
		// 15.
		tournamentRound = 0;

		// Clear the bracket array
		for(int i = 0; i < bracket.length; i++)
		{
			bracket[i] = -1;
		}

		for(int i = 0; i < 16; i++)
		{
			// Place player in a random unused position

			int index = TennisGame.randomInt(16);

			// A taken slot moves on to the next free one, wrapping at 16, so every player gets
			// exactly one slot.
			while(bracket[index] != -1)
			{
				index++;
				if(index >= 16)
				{
					index = 0;
				}
			}

			bracket[index] = i;
		}

		// Scan for the selected player
		int pi = 0;
		for(int i = 0; i < 16; i++)
		{
			if(bracket[i] == selectedPlayer)
			{
				pi = i;
			}
		}

		// Move the selected player to the first position

		if(pi > 0)
		{
			// Example: the player at slot 5 is in pair 4-5. That pair swaps with 0-1, putting the
			// player at 1, and the swap inside the pair moves them to 0.
			int index = pi & ~1;	// Match pairs of opponents (0-1, 2-3, etc.)

			if(index >= 2)
			{
				// Swap the player's pair with the first pair
	
				int num = bracket[index];
				bracket[index] = bracket[0];
				bracket[0] = num;

				num = bracket[index + 1];
				bracket[index + 1] = bracket[1];
				bracket[1] = num;
			}

			if(index != pi)
			{
				// Swap the player into the first position of the pair
				int num = bracket[1];
				bracket[1] = bracket[0];
				bracket[0] = num;
			}
		}

		// Show the round matchups
		buildBracketText();
	}


	//--------------------------------------------------------------------------
	/**
	 * Returns the last bracket array position of the specified player.
	 * 
	 * @param id  Player ID number
	 */
	//--------------------------------------------------------------------------

	private int findBracketIndex(int id)
	{
		// Search backwards for the latest round reached
		for(int i = 30; i >= 0; i--)
		{
			// Searching backwards finds the latest round the player reached.
			if(bracket[i] == id)
			{
				return i;
			}
		}

		// Returns 0 when the player is not in the bracket.
		return 0;	// Fail safe
	}


	//--------------------------------------------------------------------------
	/**
	 * Builds the bracket text for the current round.
	 */
	//--------------------------------------------------------------------------

	private void buildBracketText()
	{
		// Example: round 2 starts at slot 24 with 4 players, giving matches 24-25 and 26-27.
		int start = bracketStart[tournamentRound];	// Array position of the current round
		int count = bracketSizes[tournamentRound];	// Number of players in the current round

		StringBuffer page = new StringBuffer();

		if(gameMode == 0)
		{
			// Title bar for Grand Slam mode

			page.append(Strings.getString(Strings.GRAND_SLAM) + "\n");
		}

		page.append(Strings.getString(Strings.COUNTRY_AUSTRALIA + countryIndex) + "\n");
		page.append(Strings.getString(Strings.ROUND_1 + tournamentRound) + "\n" + "\n");

		// Consecutive slots form a match. The last match gets no trailing blank lines.
		for(int i = start; i < start + count; i += 2)
		{
			page.append(Strings.getString(Strings.PLAYER_SCHAAF + bracket[i]) + "\n");
			page.append(Strings.getString(Strings.VS) + "\n");
			page.append(Strings.getString(Strings.PLAYER_SCHAAF + bracket[i+1]));

			if (i+2 < start+count)
			{
				page.append("\n" + "\n");
			}
		}

		wrapText(page.toString(), game.screenWidth);
	}


	//--------------------------------------------------------------------------
	/**
	 * Advances the highest scoring player in each match to the next round.
	 */
	//--------------------------------------------------------------------------

	private void advanceBracket()
	{
		int start = bracketStart[tournamentRound];		// Array position of the current round
		int nextpos = bracketStart[tournamentRound + 1];	// Array position of the next round
		int count = bracketSizes[tournamentRound];	// Number of players in the current round

		int winner;

		for(int i = start; i < start + count; i += 2)
		{
			// Called only after the player won, so the player's match always sends the player
			// through.
			if((selectedPlayer == bracket[i]) || (selectedPlayer == bracket[i+1]))
			{
				// The player won this match
				winner = selectedPlayer;
			}
			else if(scoreOpponent(bracket[i]) > scoreOpponent(bracket[i+1]))
			{
				// A tie goes to the second player of the pair.
				winner = bracket[i];
			}
			else
			{
				winner = bracket[i+1];
			}

			// Move the winner to the next round
			bracket[nextpos] = winner;
			nextpos++;
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Returns a randomized total score for the specified opponent combining all 4 stats.
	 */
	//--------------------------------------------------------------------------

	private int scoreOpponent(int index)
	{
		// Skill counts four times, power and speed twice and serve once, plus four random
		// terms.
		return ((game.match.powerFactors[index]<<1) + TennisGame.randomInt(5)) + 
		       ((game.match.speedFactors[index]<<1) + TennisGame.randomInt(5)) + 
					 (game.match.serveFactors[index] + TennisGame.randomInt(5)) + 
					 ((game.match.skillFactors[index]<<2) + TennisGame.randomInt(5));
	}


	//--------------------------------------------------------------------------
	/**
	 * Builds the final rankings text for the tournament.
	 */
	//--------------------------------------------------------------------------

	private void showBracketResults()
	{
		// Players in order of the round they reached
		int[] placings = new int[16];

		for(int j = 0; j < 16; j++)
		{
			placings[j] = -1;
		}

		// Walking from slot 30 down lists the champion first, then the finalist, then the
		// semi-finalists and so on. A player already listed is skipped. Empty -1 slots match the
		// -1 fill, so they are never listed.
		int k = 0;
		boolean found = false;

		// Walk the bracket from the final back to the first round
		for(int i = 30; i >= 0; i--)
		{
			found = false;

			for(int j = 0; j < 16; j++)
			{
				if(bracket[i] == placings[j])
				{
					// Player already listed
					found = true;
				}
			}

			if(!found)
			{
				placings[k] = bracket[i];
				k++;
			}
		}

		// Build rankings text buffer for the infobox screen

		StringBuffer page = new StringBuffer();

		page.append(Strings.getString(Strings.WORLD_RANKINGS) + "\n" + "\n");

		for(int i = 0; i < 16; i++)
		{
			page.append( Integer.toString(i + 1) + "  " + Strings.getString(Strings.PLAYER_SCHAAF + placings[i]) + "\n");
		}

		wrapText(page.toString(), game.screenWidth);
	}


	//--------------------------------------------------------------------------
	/**
	 * Unlocks the next venue after a Grand Slam final is won.
	 */
	//--------------------------------------------------------------------------

	public void unlockNextCourt()
	{
		// Only a won Grand Slam final unlocks anything. The next venue opens, and the next mini
		// game level if one exists.
		if ((gameMode == 0) && game.match.matchWon && (tournamentRound == 3))
		{
			int next = countryIndex + 1;

			if (countryIndex < 3)
			{
				unlockedVenues[countryIndex + 1] = true;

				// unlockedDrillLevels has three entries, so winning the last event opens no further
				// level.
				if(next < unlockedDrillLevels.length)
				{
					unlockedDrillLevels[next] = true;
				}
			}
			else
			{
				// Last tournament won, unlock all players

				for(int i = 0; i < unlockedPlayers.length; i++)
				{
					unlockedPlayers[i] = true;
				}

				if(next < unlockedDrillLevels.length)
				{
					unlockedDrillLevels[next] = true;
				}
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Saves the option settings.
	 */
	//--------------------------------------------------------------------------

	public void saveSettings()
	{
		RecordStore record = null;

		//-- Remove the saved game if present
		try
		{
			// Saving settings also discards any saved game.
			RecordStore.deleteRecordStore("SaveGame");
		}
		catch(Exception e)
		{
			;
		}

		//-- Open the Settings record store, create it if first-time game run
		try
		{
			record = RecordStore.openRecordStore("Settings", true);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(buffer);

			// Field order must match loadSettings.
			writer.writeBoolean(game.canResume[0]);
			writer.writeBoolean(game.soundEnabled);
			writer.writeBoolean(game.vibrationEnabled);
			writer.writeBoolean(helpOn);
			game.match.serialize(null, writer, true);

			//-- Write the entire buffer to the record store
			writer.close();
			writer = null;

			byte[] data = buffer.toByteArray();

			// The first record added to a new store is record 1, which the loaders read.
			if(record.getNumRecords() == 0)
			{
				record.addRecord(data, 0, data.length);
			}
			else
			{
				record.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception bg)
		{
			// Any failure leaves the settings unsaved without telling the caller.
			;
		}
		finally
		{
			if (record != null)
			{
				try
				{
					record.closeRecordStore();
				}
				catch (Exception ok)
				{
					;
				}
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Retrieves the option settings.
	 */
	//--------------------------------------------------------------------------

	public void loadSettings()
	{
		RecordStore record = null;

		try
		{
			record = RecordStore.openRecordStore("Settings", false);

			byte[] data = record.getRecord(1);
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));

			// Reads the same fields in the order saveSettings wrote them. Any failure falls back
			// to the defaults below.
			game.canResume[0] = reader.readBoolean();
			game.soundEnabled = reader.readBoolean();
			game.vibrationEnabled = reader.readBoolean();
			helpOn = reader.readBoolean();
			game.match.serialize(reader, null, true);

			reader.close();
			reader = null;
		}
		catch (Exception e)
		{
			// Defaults when no settings are stored
			game.canResume[0] = false;

			if (game.sounds.isSupported())
			{
				game.soundEnabled = true;
			}
			else
			{
				game.soundEnabled = false;
			}

			game.vibrationEnabled = false;
		}
		finally
		{
			if (record != null)
			{
				try
				{
					record.closeRecordStore();
				}
				catch (Exception ok)
				{
					;
				}
			}
		}

		//-- Set initial menu state

		if(game.vibrationSupported())
		{
			// Labels in both menus are refreshed from the loaded values. Unsupported features keep
			// their hidden entries.
			menuItems[ 3][ 0] = game.vibrationEnabled ?
				Strings.VIBRATION_ON : Strings.VIBRATION_OFF;
				menuItems[ 4][ 1]  = game.vibrationEnabled ?
					Strings.VIBRATION_ON : Strings.VIBRATION_OFF;
		}

		if(game.sounds.isSupported())
		{
			menuItems[ 3][ 1] = game.soundEnabled ?
				Strings.SOUND_ON : Strings.SOUND_OFF;
				menuItems[ 4][ 2]  = game.soundEnabled ?
					Strings.SOUND_ON : Strings.SOUND_OFF;
		}

		menuItems[ 3][ 2] = helpOn ? Strings.HELP_ON : Strings.HELP_OFF;
		menuItems[ 4][ 3]  = helpOn ? Strings.HELP_ON : Strings.HELP_OFF;
	}


	//--------------------------------------------------------------------------
	/**
	 * Saves the high score values and names to a separate record store from the user options.
	 */
	//--------------------------------------------------------------------------

	public void saveHiscores()
	{
		RecordStore record = null;

		//-- Remove the ranking record store if present
		try
		{
			// Deleting and recreating the store keeps the scores in record 1.
			RecordStore.deleteRecordStore("Hiscores");
		}
		catch(Exception e)
		{
			;
		}

		try
		{
			record = RecordStore.openRecordStore("Hiscores", true);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(buffer);

			try
			{
				for(int i = 0; i < 10; i++)
				{
					// Each name is written with its score, in list order.
					writer.writeUTF(names[i]);
					writer.writeInt(scores[i]);					
				}
			}
			catch(IOException e)
			{
				;
			}

			//-- Write the entire buffer to the record store
			writer.close();
			writer = null;

			byte[] data = buffer.toByteArray();

			if(record.getNumRecords() == 0)
			{
				record.addRecord(data, 0, data.length);
			}
			else
			{
				record.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception bg)
		{
			;
		}
		finally
		{
			if (record != null)
			{
				try
				{
					record.closeRecordStore();
				}
				catch (Exception ok)
				{
					;
				}
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Loads the high score values and names from a separate record store from the user options.
	 */
	//--------------------------------------------------------------------------

	public void loadHiscores()
	{
		RecordStore record = null;

		try
		{
			record = RecordStore.openRecordStore("Hiscores", false);

			byte[] data = record.getRecord(1);
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));

			for(int i =0; i < 10; i++)
			{
				names[i] = reader.readUTF();
				scores[i] = reader.readInt();
			}

			reader.close();
			reader = null;
		}
		catch (Exception e)
		{
			// A missing store keeps the current list. A failure partway leaves the entries read so
			// far replaced.
			;
		}
		finally
		{
			if (record != null)
			{
				try
				{
					record.closeRecordStore();
				}
				catch (Exception ok)
				{
					;
				}
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Saves the match options and continue point.
	 */
	//--------------------------------------------------------------------------

	public void saveGame()
	{
		RecordStore record = null;

		//-- Remove the original record store if present
		try
		{
			// Deleting first means the new data is always record 1.
			RecordStore.deleteRecordStore("SaveGame");
		}
		catch(Exception e)
		{
			;
		}

		//-- Open the SaveGame record store, create it if first-time game run
		try
		{
			record = RecordStore.openRecordStore("SaveGame", true);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(buffer);

			//-- Write individual values one-at-a-time

			writer.writeInt(selection);

			// Field order must match loadGame exactly.
			writer.writeInt(gameMode);
			writer.writeInt(countryIndex);
			writer.writeInt(selectedVenue);
			writer.writeInt(drillLevel);
			writer.writeInt(practiceArea);

			writer.writeInt(selectedPlayer);
			writer.writeInt(randomOpponent);
			writer.writeInt(matchFormat);

			for (int i = 0; i < unlockedPlayers.length; i++)
			{
				writer.writeBoolean(unlockedPlayers[i]);
			}

			for (int i = 0; i < unlockedVenues.length; i++)
			{
				writer.writeBoolean(unlockedVenues[i]);
			}

			for(int i = 0; i < unlockedDrillLevels.length; i++)
			{
				writer.writeBoolean(unlockedDrillLevels[i]);
			}

			for(int i = 0; i < bestDrillScores.length; i++)
			{
				writer.writeInt(bestDrillScores[i]);
			}

			writer.writeInt(bonusPoints);

			// Grand Slam values

			writer.writeBoolean(matchInProgress);
			writer.writeInt(tournamentRound);

			for(int i = 0; i < bracket.length; i++)
			{
				writer.writeInt(bracket[i]);
			}

			writer.writeInt(winnings);

			for(int i = 0; i < roundCleared.length; i++)
			{
				writer.writeBoolean(roundCleared[i]);
			}

			// bonusPoints is written a second time here. loadGame reads both copies to keep later
			// fields aligned.
			writer.writeInt(bonusPoints);

			for(int i = 0; i < statBonus.length; i++)
			{
				writer.writeInt(statBonus[i]);
			}

			//-- Write match stats for the current interrupted match

			game.match.serialize(null, writer, false);

			//-- Write the entire save game buffer to the record store

			writer.close();
			writer = null;

			byte[] data = buffer.toByteArray();

			if(record.getNumRecords() == 0)
			{
				record.addRecord(data, 0, data.length);
			}
			else
			{
				record.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception like)
		{
			;
		}
		finally
		{
			if (record != null)
			{
				try
				{
					record.closeRecordStore();
				}
				catch (Exception du)
				{
					;
				}
			}
		}
	}


	//--------------------------------------------------------------------------
	/**
	 * Retrieves the match options and continue point.
	 */
	//--------------------------------------------------------------------------

	public void loadGame()
	{
		RecordStore record = null;

		try
		{
			record = RecordStore.openRecordStore("SaveGame", false);

			//-- Free up unreferenced objects before allocating another buffer
			System.gc();
			
			//-- Read the entire save game buffer from the record store
			int sizeRetry = 8;
			byte[] data = record.getRecord(1);

			DataInputStream reader;
			do
			{
				reader = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
			}
			while((reader == null) && (--sizeRetry > 0));

			if(reader != null)
			{
				selection = reader.readInt();

				gameMode = reader.readInt();
				countryIndex = reader.readInt();
				selectedVenue = reader.readInt();

				drillLevel = reader.readInt();
				practiceArea = reader.readInt();

				selectedPlayer = reader.readInt();
				randomOpponent = reader.readInt();
				matchFormat = reader.readInt();

				for (int i = 0; i < unlockedPlayers.length; i++)
				{
					unlockedPlayers[i] = reader.readBoolean();
				}

				for (int i = 0; i < unlockedVenues.length; i++)
				{
					unlockedVenues[i] = reader.readBoolean();
				}

				for(int i = 0; i < unlockedDrillLevels.length; i++)
				{
					unlockedDrillLevels[i] = reader.readBoolean();
				}

				for(int i = 0; i < bestDrillScores.length; i++)
				{
					bestDrillScores[i] = reader.readInt();
				}

				bonusPoints = reader.readInt();

				// Grand Slam values

				matchInProgress = reader.readBoolean();
				tournamentRound = reader.readInt();

				for(int i = 0; i < bracket.length; i++)
				{
					bracket[i] = reader.readInt();
				}

				winnings = reader.readInt();

				for(int i = 0; i < roundCleared.length; i++)
				{
					roundCleared[i] = reader.readBoolean();
				}

				// The second copy of bonusPoints overrides the first. Both reads are needed to
				// keep later fields aligned.
				bonusPoints = reader.readInt();

				for(int i = 0; i < statBonus.length; i++)
				{
					statBonus[i] = reader.readInt();
				}

				//-- Load the values of the current match
				game.match.serialize(reader, null, false);

				reader.close();
				reader = null;
			}
			else
			{
				// Disable "Continue"

				game.canResume[0] = false;
			}
		}
		catch (Exception e)
		{
			// Disable "Continue"

			game.canResume[0] = false;
		}
		finally
		{
			if (record != null)
			{
				try
				{
					record.closeRecordStore();
				}
				catch (Exception go)
				{
					;
				}
			}
		}
	}
}
