//##
//## An immutable container for language strings
//##
public class Strings 
{
   /**
    * Each id below takes the next value of this counter in declaration order, since static
    * initializers run top to bottom: LANG_ENGLISH gets 0, LANG_FRENCH 1, and so on. Inserting,
    * removing or moving a declaration shifts the value of every id after it, so ids must only be
    * added just before STRING_COUNT if existing values are to stay the same.
    */
   private static short indexCounter = 0;	
	
	///
	/// IDs
	///
   public static final short LANG_ENGLISH = indexCounter++;
   /**
    * The language ids run English 0, French 1, German 2, Spanish 3, Italian 4. buildTable fills
    * them in a different order, which is harmless because each slot is addressed by its id rather
    * than by position in the method.
    */
   public static final short LANG_FRENCH = indexCounter++;
   public static final short LANG_GERMAN = indexCounter++;
   public static final short LANG_SPANISH = indexCounter++;
   public static final short LANG_ITALIAN = indexCounter++;
   
   /**
    * SPACE is 5, the first id after the five language names; every text id counts on from here.
    */
   public static final short SPACE = indexCounter++;
	public static final short OK = indexCounter++;
	public static final short NEXT = indexCounter++;
	public static final short PAUSE = indexCounter++;
	public static final short BACK = indexCounter++;
	public static final short QUIT = indexCounter++;
	public static final short EXIT = indexCounter++;
	public static final short CLEAR = indexCounter++;
	public static final short CONTINUE  = indexCounter++;
	public static final short NEW_GAME = indexCounter++;
	public static final short INSTRUCTIONS = indexCounter++;
	public static final short OPTIONS = indexCounter++;
	public static final short RANKINGS = indexCounter++;
	public static final short CREDITS = indexCounter++;
	public static final short GRAND_SLAM = indexCounter++;
	public static final short TOURNAMENT = indexCounter++;
	public static final short EXHIBITION = indexCounter++;
	public static final short QUICK_MATCH = indexCounter++;
	public static final short MINI_GAMES = indexCounter++;
	public static final short PRACTICE = indexCounter++;
	public static final short TARGET_PRACTICE = indexCounter++;
	public static final short AGAINST_CLOCK = indexCounter++;
	public static final short SIMON_SAYS = indexCounter++;
	/**
	 * These three description ids sit between SIMON_SAYS and SERVICE in the numbering, while
	 * buildTable fills them only after the mini-game instructions; the order of assignment there
	 * has no effect on the values.
	 */
	public static final short PRACTICE_SERVICE_DESC = indexCounter++;
	public static final short PRACTICE_RETURN_DESC = indexCounter++;
	public static final short PRACTICE_RALLIES_DESC = indexCounter++;
	public static final short SERVICE = indexCounter++;
	public static final short RETURNING_SHOTS = indexCounter++;
	public static final short RALLIES = indexCounter++;
	public static final short VIEW_RANKINGS = indexCounter++;
	public static final short CLEAR_RANKINGS = indexCounter++;
	public static final short CONFIRM_PROMPT = indexCounter++;
	public static final short NO = indexCounter++;
	public static final short YES = indexCounter++;
	public static final short SOUND_OFF = indexCounter++;
	public static final short SOUND_ON = indexCounter++;
	public static final short VIBRATION_OFF = indexCounter++;
	public static final short VIBRATION_ON = indexCounter++;
	public static final short HELP_OFF = indexCounter++;
	public static final short HELP_ON = indexCounter++;
	public static final short HIGH_SCORE = indexCounter++;
	public static final short ENTER_NAME = indexCounter++;
	public static final short USE_CURSOR_KEYS = indexCounter++;
	public static final short HOW_TO_PLAY = indexCounter++;
	public static final short CONTROLS = indexCounter++;
	public static final short PLEASE_WAIT = indexCounter++;
	public static final short SAVING_DATA = indexCounter++;
	public static final short LOCATION = indexCounter++;
	public static final short LOCKED = indexCounter++;
	public static final short UNLOCKED = indexCounter++;
	/**
	 * Sixteen consecutive player-name ids, followed by sixteen consecutive three-letter code ids.
	 * Adding 16 to an id here gives the code id at the same position in the next block, for
	 * example PLAYER_SCHAAF + 16 == CODE_SUI.
	 */
	public static final short PLAYER_SCHAAF = indexCounter++;
	public static final short PLAYER_KARADIMAS = indexCounter++;
	public static final short PLAYER_LANCASTER = indexCounter++;
	public static final short PLAYER_KALNOV = indexCounter++;
	public static final short PLAYER_CONTIERI = indexCounter++;
	public static final short PLAYER_DAWSON = indexCounter++;
	public static final short PLAYER_AROYO = indexCounter++;
	public static final short PLAYER_FRISK = indexCounter++;
	public static final short PLAYER_STOJCEVIC = indexCounter++;
	public static final short PLAYER_REDDIG = indexCounter++;
	public static final short PLAYER_COVAS = indexCounter++;
	public static final short PLAYER_VAN_HOOL = indexCounter++;
	public static final short PLAYER_BUKHALOV = indexCounter++;
	public static final short PLAYER_ODEGAARD = indexCounter++;
	public static final short PLAYER_PETZVAL = indexCounter++;
	public static final short PLAYER_NOVACEK = indexCounter++;
	public static final short CODE_SUI = indexCounter++;
	public static final short CODE_AUS = indexCounter++;
	public static final short CODE_USA = indexCounter++;
	public static final short CODE_RUS = indexCounter++;
	public static final short CODE_ARG = indexCounter++;
	public static final short CODE_GBR = indexCounter++;
	public static final short CODE_ESP = indexCounter++;
	public static final short CODE_SWE = indexCounter++;
	public static final short CODE_CRO = indexCounter++;
	public static final short CODE_GER = indexCounter++;
	public static final short CODE_CHI = indexCounter++;
	public static final short CODE_BEL = indexCounter++;
	public static final short CODE_BLR = indexCounter++;
	public static final short CODE_DEN = indexCounter++;
	public static final short CODE_SVK = indexCounter++;
	public static final short CODE_CZE = indexCounter++;
	/**
	 * The country, city and venue blocks each hold four ids in the same order, so an offset of 4
	 * or 8 moves between matching entries. City and venue entries get identical text in
	 * buildTable, but they remain separate slots.
	 */
	public static final short COUNTRY_AUSTRALIA = indexCounter++;
	public static final short COUNTRY_FRANCE = indexCounter++;
	public static final short COUNTRY_UK = indexCounter++;
	public static final short COUNTRY_USA = indexCounter++;
	public static final short CITY_MELBOURNE = indexCounter++;
	public static final short CITY_PARIS = indexCounter++;
	public static final short CITY_LONDON = indexCounter++;
	public static final short CITY_NEW_YORK = indexCounter++;
	public static final short VENUE_MELBOURNE = indexCounter++;
	public static final short VENUE_PARIS = indexCounter++;
	public static final short VENUE_LONDON = indexCounter++;
	public static final short VENUE_NEW_YORK = indexCounter++;
	public static final short COURT_LABEL = indexCounter++;
	public static final short SURFACE_CLAY = indexCounter++;
	public static final short SURFACE_HARD = indexCounter++;
	public static final short SURFACE_GRASS = indexCounter++;
	public static final short SURFACE_ASPHALT = indexCounter++;
	/**
	 * The round ids run from ROUND_1 to FINAL in tournament order, four consecutive values.
	 */
	public static final short ROUND_1 = indexCounter++;
	public static final short QUARTER_FINALS = indexCounter++;
	public static final short SEMI_FINALS = indexCounter++;
	public static final short FINAL = indexCounter++;
	public static final short VERSUS = indexCounter++;
	public static final short VS = indexCounter++;
	/**
	 * ONE_SET, THREE_SETS and FIVE_SETS are consecutive, so ONE_SET + n selects the nth match
	 * length for n from 0 to 2.
	 */
	public static final short ONE_SET = indexCounter++;
	public static final short THREE_SETS = indexCounter++;
	public static final short FIVE_SETS = indexCounter++;
	public static final short INSTRUCTIONS_TARGET_PRACTICE = indexCounter++;
	public static final short INSTRUCTIONS_AGAINST_CLOCK = indexCounter++;
	public static final short INSTRUCTIONS_SIMON_SAYS = indexCounter++;
	public static final short HELP_TEXT = indexCounter++;
	public static final short CONTROLS_TEXT = indexCounter++;
	public static final short CREDITS_TEXT = indexCounter++;
	public static final short COPYRIGHT = indexCounter++;
	/**
	 * The score ids are consecutive, so SCORE_0 + n gives the text for a point count n: 0 gives
	 * "0", 1 gives "15", 2 gives "30", 3 gives "40", and SCORE_0 + 4 gives the advantage text.
	 */
	public static final short SCORE_0 = indexCounter++;
	public static final short SCORE_15 = indexCounter++;
	public static final short SCORE_30 = indexCounter++;
	public static final short SCORE_40 = indexCounter++;
	public static final short SCORE_ADVANTAGE = indexCounter++;
	public static final short OUT = indexCounter++;
	public static final short ACE = indexCounter++;
	public static final short FAULT = indexCounter++;
	public static final short DOUBLE_FAULT = indexCounter++;
	public static final short LET = indexCounter++;
	public static final short DEUCE = indexCounter++;
	public static final short GAME_POINT = indexCounter++;
	public static final short SET_POINT = indexCounter++;
	public static final short MATCH_POINT = indexCounter++;
	public static final short TIE_BREAK = indexCounter++;
	public static final short UNIT_MPH = indexCounter++;
	public static final short UNIT_KMH = indexCounter++;
	public static final short BALLS_LABEL = indexCounter++;
	public static final short POINTS_LABEL = indexCounter++;
	/**
	 * The bonus ids run from the largest award to the smallest: BONUS_100, BONUS_50, BONUS_25.
	 */
	public static final short BONUS_100 = indexCounter++;
	public static final short BONUS_50 = indexCounter++;
	public static final short BONUS_25 = indexCounter++;
	public static final short YOU_WIN = indexCounter++;
	public static final short YOU_LOSE = indexCounter++;
	public static final short WINS_GAME = indexCounter++;
	public static final short WINS_SET = indexCounter++;
	public static final short WINS = indexCounter++;
	public static final short NEW_HIGH_SCORE = indexCounter++;
	public static final short HI_SCORE_LABEL = indexCounter++;
	public static final short OUT_OF_TIME = indexCounter++;
	public static final short GET_READY = indexCounter++;
	public static final short PLAY = indexCounter++;
	public static final short SERVICE_CHANGE = indexCounter++;
	/**
	 * The four stat ids are consecutive in the order power, speed, serve, skill, matching the four
	 * stats described in the help text.
	 */
	public static final short STAT_POWER = indexCounter++;
	public static final short STAT_SPEED = indexCounter++;
	public static final short STAT_SERVE = indexCounter++;
	public static final short STAT_SKILL = indexCounter++;
	public static final short CONGRATULATIONS = indexCounter++;
	public static final short WORLD_RANKINGS = indexCounter++; 
	/**
	 * Read after the last increment, so it equals the number of ids. Counting from SPACE = 5,
	 * WORLD_RANKINGS is 158 and this is 159. Any id declared after this line would fall outside
	 * the table: buildTable would throw when writing it, and getString would return null for it.
	 */
	private static final short STRING_COUNT = indexCounter;	
	
	/**
	 * Static and shared by all instances. Each constructor call replaces it with a new table.
	 * getString reads it without a null check, so a Strings object must be constructed before any
	 * lookup, or strings.length throws a NullPointerException.
	 */
	private static String[] strings;
		
	//##
	//## New
	Strings(String copyrightMid, String copyrightTemplate, String version)
	{
		// The table is built once per construction. The version argument reaches only the credits
		// text.
		strings = buildTable(version);
	}
	
	//##
	//## Build the string database
	private String[] buildTable(String version)
	{
		// Sized by STRING_COUNT so that every declared id is a valid index. Slots start as null,
		// and a slot left unassigned stays null, which getString then returns unchanged.
		String[] table = new String[STRING_COUNT];
		// Each language name is written in its own language, so the entry reads the same whatever
		// language the rest of the table uses.
		table[LANG_ENGLISH] = "English";
		table[LANG_GERMAN] = "Deutsch";
		table[LANG_ITALIAN] = "Italiano";
		table[LANG_SPANISH] = "Español";
		table[LANG_FRENCH] = "Français";
		// A single space held as an entry, so callers can join pieces of text through the same
		// lookup as other strings.
		table[SPACE] = " ";
		table[OK] = "OK";
		table[NEXT] = "Next";
		table[PAUSE] = "Pause";
		table[BACK] = "Back";
		table[QUIT] = "Quit";
		table[EXIT] = "Exit";
		table[CLEAR] = "Clear";
		table[CONTINUE] = "Continue";
		table[NEW_GAME] = "New Game";
		table[INSTRUCTIONS] = "Instructions";
		table[OPTIONS] = "Options";
		table[RANKINGS] = "Rankings";
		table[CREDITS] = "Credits";
		table[GRAND_SLAM] = "Grand Slam";
		table[TOURNAMENT] = "Tournament";
		table[EXHIBITION] = "Exhibition";
		table[QUICK_MATCH] = "Quick Match";
		table[MINI_GAMES] = "Mini Games";
		table[PRACTICE] = "Practice";
		table[TARGET_PRACTICE] = "Target Practice";
		table[AGAINST_CLOCK] = "Against the Clock";
		table[SIMON_SAYS] = "Simon Says";		
		table[SERVICE] = "Service";
		table[RETURNING_SHOTS] = "Returning Shots";
		table[RALLIES] = "Rallies";
		table[VIEW_RANKINGS] = "View Rankings";
		table[CLEAR_RANKINGS] = "Clear Rankings";
		table[CONFIRM_PROMPT] = "Are you sure?";
		table[NO] = "No";
		table[YES] = "Yes";
		// On and off texts come in pairs with the off id first, so OFF + 1 is the matching ON id
		// for sound, vibration and help.
		table[SOUND_OFF] = "Sound: Off";
		table[SOUND_ON] = "Sound: On";
		table[VIBRATION_OFF] = "Vibration: Off";
		table[VIBRATION_ON] = "Vibration: On";
		table[HELP_OFF] = "Help: Off";
		table[HELP_ON] = "Help: On";
		table[HIGH_SCORE] = "HIGH SCORE";
		table[ENTER_NAME]= "Enter your name";
		table[USE_CURSOR_KEYS] = "Use cursor keys";
		table[HOW_TO_PLAY] = "How To Play";
		table[CONTROLS] = "Controls";
		table[PLEASE_WAIT] = "Please wait";
		table[SAVING_DATA] = "Saving data...";
		// These labels end with a colon, and the text that follows them is not part of the entry.
		table[LOCATION] = "Location:";
		table[LOCKED] = "LOCKED";
		table[UNLOCKED] = "UNLOCKED";
		// Player names are stored as an initial, a space and a surname.
		table[PLAYER_SCHAAF] = "J Schaaf";
		table[PLAYER_KARADIMAS] = "K Karadimas";
		table[PLAYER_LANCASTER] = "F Lancaster";
		table[PLAYER_KALNOV] = "A Kalnov";
		table[PLAYER_CONTIERI] = "G Contieri";
		table[PLAYER_DAWSON] = "N Dawson";
		table[PLAYER_AROYO] = "M Aroyo";
		table[PLAYER_FRISK] = "H Frisk";
		table[PLAYER_STOJCEVIC] = "R Stojcevic";
		table[PLAYER_REDDIG] = "N Reddig";
		table[PLAYER_COVAS] = "J Covas";
		table[PLAYER_VAN_HOOL] = "J Van Hool";
		table[PLAYER_BUKHALOV] = "M Bukhalov";
		table[PLAYER_ODEGAARD] = "C Odegaard";
		table[PLAYER_PETZVAL] = "O Petzval";
		table[PLAYER_NOVACEK] = "B Novacek";
		table[CODE_SUI] = "SUI";
		table[CODE_AUS] = "AUS";
		table[CODE_USA] = "USA";
		table[CODE_RUS] = "RUS";
		table[CODE_ARG] = "ARG";
		table[CODE_GBR] = "GBR";
		table[CODE_ESP] = "ESP";
		table[CODE_SWE] = "SWE";
		table[CODE_CRO] = "CRO";
		table[CODE_GER] = "GER";
		table[CODE_CHI] = "CHI";
		table[CODE_BEL] = "BEL";
		table[CODE_BLR] = "BLR";
		table[CODE_DEN] = "DEN";
		table[CODE_SVK] = "SVK";
		table[CODE_CZE] = "CZE";
		table[COUNTRY_AUSTRALIA] = "Australia";
		table[COUNTRY_FRANCE] = "France";
		table[COUNTRY_UK] = "UK";
		table[COUNTRY_USA] = "USA";
		table[CITY_MELBOURNE] = "Melbourne";
		table[CITY_PARIS] = "Paris";
		table[CITY_LONDON] = "London";
		table[CITY_NEW_YORK] = "New York";
		table[VENUE_MELBOURNE] = "Melbourne";
		table[VENUE_PARIS] = "Paris";
		table[VENUE_LONDON] = "London";
		table[VENUE_NEW_YORK] = "New York";
		table[COURT_LABEL] = "Court:";
		table[SURFACE_CLAY] = "Clay";
		table[SURFACE_HARD] = "Hard";
		table[SURFACE_GRASS] = "Grass";
		table[SURFACE_ASPHALT] = "Asphalt";
		table[ROUND_1] = "Round 1";
		table[QUARTER_FINALS] = "Quarter Finals";
		table[SEMI_FINALS] = "Semi Finals";
		table[FINAL] = "Final";
		table[VERSUS] = "Versus";
		table[VS] = "Vs";
		table[ONE_SET] = "1 Set";
		table[THREE_SETS] = "3 Sets";
		table[FIVE_SETS] = "5 Sets";
		// The instruction texts are single long lines without line breaks.
		table[INSTRUCTIONS_TARGET_PRACTICE] = "Return the balls to the target in the opposite end of the court. The closer to the centre you get, the more points you score!";
		table[INSTRUCTIONS_AGAINST_CLOCK] = "Return as many balls as you can in the time limit. The more you return, the more points you score!";
		table[INSTRUCTIONS_SIMON_SAYS] = "Return each ball with the specific shot as instructed by Simon. The more you return with the correctly, the more points you score!";
		table[PRACTICE_SERVICE_DESC] = "Practice your service as often as you wish.";
		table[PRACTICE_RETURN_DESC] = "Practice returning balls fired from the serving machine.";
		table[PRACTICE_RALLIES_DESC] = "Practice your rallies.";
		// Local pieces used only in CONTROLS_TEXT. note ends with a blank line, so softkeyNote
		// starts a separate paragraph after it.
		String note = "(The D-Pad can also be used if available for aftertouch)\n\n";
		String softkeyNote = "Left softkey = Pause";
		// Sections are separated by "\n\n" and lines within a section by a single "\n". Any screen
		// that shows this text has to handle embedded newlines.
		table[HELP_TEXT] = "Service - Press 4 to start the serve.\n" +
				"The meter indicates the power of the service - press 4 again to strike the ball.\n" +
				"Aim to hit the ball when the indicator is at the top of the meter.\n" +
				"Pressing Left and Right on the D-Pad moves your player left and right along the baseline.\n\n" +
				"Return Shots - Press 1, 4 or 7 to choose either a smash, a safe shot or a lob.\n" +
				"The indicator suggests the best shot.\n" +
				"Use 5 and 6 to add aftertouch to your shot.\n" +
				"Your player's movement around the court is automatic.\n\n" +
				"Once you earn Stat Points, either in the Mini Games or in the Grand Slam, you can improve your player's stats.\n" +
				"Power = Faster shots.\n" +
				"Speed = Move around the court faster.\n" +
				"Serve = A faster service.\n" +
				"Skill = More aftertouch.\n\n" +
				"Game Modes:\n\n" +
				"Grand Slam - take part in all four tournaments in sequence to increase your world ranking and earn stat points.\n\n" +
				"Tournament - take part in any of the four tournaments.\n\n" +
				"Exhibition - take part in a single match against a random opponent.\n\n" +
				"Quick Match - Go straight into a 1 set match.\n\n" +
				"Mini Games - take part in fun games to earn stat points.\n\n" +
				"Practice - practice your tennis skills.";
		// Each key line is "key = action" ended by "\n". The two local notes are appended last, so
		// the pause softkey line ends the text with no trailing newline.
		table[CONTROLS_TEXT] = "1 = Hit Smash\n" +
				"4 = Hit Safe\n" +
				"7 = Hit Lob\n" +
				"5 = Aftertouch Left\n" +
				"6 = Aftertouch Right\n" +
				"D-Pad = Move player when serving\n" +
				note +
				softkeyNote;
		// The version argument is joined after "v" near the end of the text. For example, "1.2"
		// produces "v1.2 r0.28" on the last line. A null version is joined by Java string
		// concatenation as "null", producing "vnull r0.28".
		table[CREDITS_TEXT] = "Actua Tennis\n\n" +
				"© Acme Games Inc. 2005.\nAll rights reserved\n\n" +
				"Developed by Sample Studio Co.\n\n" +
				"Actua® is a registered trademark of Acme Games Inc.\n" +
				"Actua Sports/Actua Tennis is a trademark of Acme Games Inc.\n\n" +
				"Executive Producer\nJordan Reed\n\n" +
				"Produced By\nChris Vale\nRobin Hale\n\n" +
				"Design and Audio\nCasey Moor\n\n" +
				"Programming\nDana Frost\nLee Marsh\n\n" +
				"Art\nKim Ashby\nPat Quill\nJamie Brook\n\n" +
				"\nExample Partner:\n\nCEO\nMorgan Lane\n\nSales Director\nJules Crane\n\nHead of Development\n" +
				"Drew Fenn\n\nSales Manager\nRiley Stone\n\nProduction Coordinator\nQuinn Hart\n" +
				"\nJoint CEO\nAvery Knox\n\n\nAcme Games:\nacme-games.example\n\n" +
				"Producer\nSydney Fox\n\nDevelopment Manager\nJesse Wren\n\nProduction Director\n" +
				"Cameron Gray\n\nProduct Manager\nRowan Blake\n\nv" + version + " r0.28";
		// A one-line notice, separate from the multi-line credits text.
		table[COPYRIGHT] = "(c) Acme Games Inc. 2005. All rights reserved.";
		table[SCORE_0] = "0";
		table[SCORE_15] = "15";
		table[SCORE_30] = "30";
		table[SCORE_40] = "40";
		table[SCORE_ADVANTAGE] = "A";
		table[OUT] = "OUT";
		table[ACE] = "ACE";
		table[FAULT] = "FAULT";
		table[DOUBLE_FAULT] = "DOUBLE FAULT";
		table[LET] = "LET";
		table[DEUCE] = "DEUCE";
		table[GAME_POINT] = "GAME POINT";
		table[SET_POINT] = "SET POINT";
		table[MATCH_POINT] = "MATCH POINT";
		table[TIE_BREAK] = "TIE BREAK";
		// Both unit strings begin with a space, so they can be appended directly after a number.
		// For example, 120 followed by this entry gives "120 MPH".
		table[UNIT_MPH] = " MPH";
		table[UNIT_KMH] = " KMH";
		// These labels end with a space so a count can follow them directly, for example "BALLS:
		// 5".
		table[BALLS_LABEL] = "BALLS: ";
		table[POINTS_LABEL] = "POINTS: ";
		table[BONUS_100] = "100 POINTS";
		table[BONUS_50] = "50 POINTS";
		table[BONUS_25] = "25 POINTS";
		table[YOU_WIN] = "You Win!";
		table[YOU_LOSE] = "You Lose!";
		table[WINS_GAME] = "Wins Game";
		table[WINS_SET] = "Wins Set";
		table[WINS] = "Wins!";
		table[NEW_HIGH_SCORE] = "New High Score";
		// Like the labels above, this ends with a space so that a score can be appended after it.
		table[HI_SCORE_LABEL] = "Hi: ";
		table[OUT_OF_TIME] = "Out of Time!";
		table[GET_READY] = "Get Ready";
		table[PLAY] = "Play";
		table[SERVICE_CHANGE] = "Service Change";
		// The stat labels are fixed three-letter abbreviations, in the same order as the stat ids.
		table[STAT_POWER] = "PWR";
		table[STAT_SPEED] = "SPD";
		table[STAT_SERVE] = "SRV";
		table[STAT_SKILL] = "SKL";
		table[CONGRATULATIONS] = "Congratulations";
		table[WORLD_RANKINGS] = "World Rankings";
		// The returned array becomes the shared table, and nothing in this class writes to it
		// again until the next construction.
		return table;
	}
	
	//##
	//## Returns a string using its identifier
	public static String getString(int index)
	{
		// Indexes outside 0 to strings.length - 1 return null instead of throwing. For example, -1
		// and 159 both return null, while 158 returns the last entry. A null result can also come
		// from an in-range slot that was never filled.
		if (index < 0 || index >= strings.length)
			return null;
		return strings[index];
	}
}
