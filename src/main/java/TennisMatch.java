/*
 * Runs one match or practice drill: newMatch (or serialize reading a save, followed by
 * resumeMatch) sets up the state, update advances it once per frame and paint draws it. update
 * dispatches on phase: 0 is a start countdown, 1 is live play, and 2 and 3 hold a timer after a
 * game or after the match. In play each player goes through updatePlayer, which first rebuilds its
 * input flags in updateStatus; then updateBall moves the ball, and its bounces, net crossings and
 * misses award points through addPoint and endGame. startPoint and beginServe restart play,
 * repositioning both players through initPlayer and the ball through resetServe. The methods
 * communicate through the fields below, mostly two-entry arrays indexed by player slot, in integer
 * court units that projectPoint maps to the screen; loadImages must run before paint can show
 * sprites, and releaseImages drops them when the match closes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one match, whether scored play (mode below 4) or a practice mode (4 and 5): court
 * geometry, both players, the ball, scoring and the HUD. Slot 0 and slot 1 of each two-entry array
 * are the two players. topIdx is 0 and bottomIdx is 1 for the whole match.
 */
public class TennisMatch {
    /**
     * Owning game object, read for screen size, font, frame time in milliseconds, held keys,
     * sounds and the menu, and written for the resume and quit flags.
     */
    private final TennisGame game;

    /**
     * While true, update hands each frame to the menu instead of simulating, and paint overlays
     * the menu panel; set when a quit request opens the pause menu.
     */
    public boolean showingResult;

    /**
     * Set by resumeMatch to freeze play in phase 1; tickTimers clears it when the PLAY message
     * that follows GET_READY runs out.
     */
    private boolean suspended;

    /**
     * Becomes true only when the match winner is a slot with isComputer false.
     */
    public boolean matchWon;

    /**
     * Screen anchor for projectPoint. originX is the screen centre; originY starts at -19, and
     * loadImages adds half of any spare height beside the background.
     */
    private int originX;

    private int originY;

    /**
     * Output of projectPoint. Each call overwrites both, so callers must read or adjust them
     * before projecting anything else.
     */
    private int screenX;

    private int screenY;

    /**
     * Where paint draws the serve power bar. drawTopPlayer or drawBottomPlayer sets these for the
     * server; powerBarY of -1 means nothing set it this frame.
     */
    private int powerBarX;

    private int powerBarY;

    /**
     * Playback kind of each animation state, read by advanceAnimation and setPlayerState: 0 loops
     * forward, 1 loops backward from the last subframe, 2 runs forward and back.
     */
    private static final int[] stateTypes;

    /**
     * Index of each state's first sprite frame in topPlayerFrames and bottomPlayerFrames. A drawn
     * frame is frameOffsets[state] + (animFrames >> 4); states 8 and 9 share offset 42.
     */
    private static final int[] frameOffsets;

    /**
     * Sprite frames in each state. animFrames counts sixteenths of a frame, so a state has run out
     * when animFrames >> 4 reaches this count.
     */
    private static final int[] frameCounts;

    /**
     * Sixteenths of a frame added per update in each state. At 10, a seven-frame state passes 7 <<
     * 4 = 112 after about 12 updates.
     */
    private static final int[] frameSpeeds;

    /**
     * Serve contact frame, frameCounts[4] >> 1 = 3; the serve swing releases the ball once
     * animFrames passes 3 << 4 = 48.
     */
    private static final int serveHitFrame;

    /**
     * First frame at which a state 1 stroke can reach the ball, (7 >> 1) - 2 = 1; hitBall measures
     * swing timing from it.
     */
    private static final int reachA;

    /**
     * Same for state 2: (6 >> 1) - 2 = 1.
     */
    private static final int reachB;

    /**
     * Names the server and the half they serve from, 1 to 4. startPoint toggles 1 with 2 and 3
     * with 4 between points, initPlayer turns it into x positions, and updateBall uses it to
     * choose the service box a serve must land in.
     */
    private int courtSide;

    /**
     * Match phase: 0 countdown before play, 1 live play, 2 pause after a game, 3 pause after the
     * match or drill has ended.
     */
    public int phase;

    /**
     * Below 4 is scored play between two players; 4 and 5 are practice modes, where slot 0 is not
     * run by updatePlayer and updateService may drive it as a ball machine.
     */
    public int mode;

    public int level;

    /**
     * Index into surfaceImageNames for the background and, in updateBall, the choice of bounce
     * damping.
     */
    public int surface;

    /**
     * Drill kind within mode 4 and index into the menu's bestDrillScores: 0 aims at a moving
     * target with a limited number of balls, 1 counts shots against a clock, 2 scores matching
     * shots and ends on the first mismatch.
     */
    public int subMode;

    /**
     * Setup within mode 5: variant 0 runs serves and faults with no ball machine; variant 2 has
     * the machine fire at random points while tracking the ball sideways.
     */
    public int variant;

    /**
     * Per-character ratings, 16 entries indexed by characterIds. In hitBall, powerFactors raise
     * rally shot speed and lower its lift.
     */
    public short[] powerFactors;

    /**
     * speedFactors set the movement step in updateStatus and the recovery pause in hitBall; a
     * higher rating means a longer step and a shorter pause.
     */
    public short[] speedFactors;

    /**
     * serveFactors set a computer server's power and narrow the random spread of every serve in
     * updatePlayer.
     */
    public short[] serveFactors;

    public short[] skillFactors;

    /**
     * Guards loadImages and releaseImages, so each acts once per load and release pair.
     */
    private boolean imagesLoaded;

    public Image netImage;

    /**
     * Screen y of the net sprite's bottom edge, derived from the projected court centre in
     * loadImages.
     */
    private int netY;

    public Image backgroundImage;

    /**
     * Height of the loaded background, or 0 if it failed to load; paint fills any rows it leaves
     * uncovered with black.
     */
    public int backgroundHeight;

    /**
     * Background image names, indexed by surface; loadImages prefixes "/gfx/" and appends ".png".
     */
    private static final String[] surfaceImageNames;

    public Image scoreboardImage;

    public Image playerTopImage1;

    public Image playerTopImage2;

    public Image playerBottomImage1;

    public Image playerBottomImage2;

    /**
     * Strip of four equal icons side by side; drawing clips to one cell. Cells 0 to 2 are the shot
     * hints picked by hitIndex and cell 3 is the target marker.
     */
    private Image helpIconsImage;

    private int helpIconWidth;

    private int helpIconHeight;

    /**
     * Power bar image; if it is missing, loadImages falls back to a 31-pixel high, 8-pixel wide
     * bar drawn in solid colour.
     */
    private Image barImage;

    private int barWidth;

    private int barHeight;

    /**
     * Serve power meter. It climbs 16 per update while the tossed ball rises and drops 16 while it
     * falls; 100 or more makes the serve precise, and paint clamps the bar at full.
     */
    private int power;

    private Image umpireImage;

    private int umpireWidth;

    private int umpireHeight;

    /**
     * Screen position of the umpire sprite's bottom centre, projected once from court x 3840 on
     * the net line.
     */
    private int umpireX;

    private int umpireY;

    /**
     * Ballboy sprite, placed like the umpire but projected from court x -3760, on the far side of
     * the net line from the umpire.
     */
    private Image ballboyImage;

    private int ballboyWidth;

    private int ballboyHeight;

    private int ballboyX;

    private int ballboyY;

    /**
     * Ball machine sprite, loaded only in practice modes and drawn at court depth 7488 under aimX.
     */
    private Image machineImage;

    private int machineWidth;

    private int machineHeight;

    /**
     * Ball image. ballWidth and ballHeight are a quarter of its width and height: the top-left
     * cell is the ball and the cell to its right is drawn for trail dots.
     */
    public Image ballImage;

    private int ballWidth;

    private int ballHeight;

    /**
     * Snapshot of scores, games and setWins taken by copyScores. The HUD draws these rather than
     * the live arrays, so mid-point changes do not flicker onto the scoreboard.
     */
    private int[] savedScores;

    private int[] savedGames;

    private int[] savedSetWins;

    /**
     * Priority of the message on screen. showMessage replaces a message only with equal or higher
     * priority, and -1 means none is showing.
     */
    private int messagePriority;

    /**
     * String ids of the message's first and second lines, or -1 for none.
     */
    private int messageId;

    private int messageId2;

    private int messageY;

    /**
     * Milliseconds the current message stays up.
     */
    private int messageTimer;

    /**
     * Suggested shot kind, shown as a help icon and compared with shotKinds when a shot is played;
     * -1 hides it.
     */
    private int hitIndex;

    /**
     * Milliseconds the help icon stays visible.
     */
    private int hitTimer;

    /**
     * 1 slides the HUD out of view, 0 slides it in; in scored play tickTimers recomputes it every
     * update.
     */
    private int hudHideFlag;

    private int hudOffset;

    private int hudHeight;

    /**
     * Milliseconds left in the phase 0 countdown, 2000 at the start of a match.
     */
    private int serveTimer;

    /**
     * Milliseconds before phase 2 resumes play for the next game, or before phase 3 closes the
     * match.
     */
    private int pointTimer;

    /**
     * Remaining runs of the celebration animation in stroke mode 5.
     */
    private int celebrationCount;

    /**
     * Index into setTargets, so a match needs 1, 2 or 3 sets.
     */
    public int setIndex;

    /**
     * Number of sets finished so far, and the setHistory row that endGame fills next.
     */
    public int gameIndex;

    private static final int[] setTargets;

    /**
     * True while the current set can decide the match. endGame and startPoint then allow longer
     * sets, with a tiebreak at 8-8 instead of 6-6.
     */
    private boolean lastGame;

    /**
     * True from the game that reaches the tiebreak score until play resumes after the tiebreak
     * game. Points then count up from 100, and addPoint rotates the serve.
     */
    private boolean tiebreak;

    /**
     * Points left before the tiebreak serve changes hands: 1 for the first change, then 2 each
     * time.
     */
    private int tiebreakCounter;

    /**
     * Server of the game that led into the tiebreak; update uses it to pick who serves the
     * tiebreak and the game after it.
     */
    private int tiebreakServer;

    /**
     * Slots of the far and near player. The constructor sets both to 0 and newMatch sets 0 and 1.
     */
    private int topIdx;

    private int bottomIdx;

    /**
     * Slot of the player serving the current point.
     */
    private int servingIdx;

    /**
     * Faults on the current point; a second one in scored play loses the point.
     */
    private int faultCount;

    /**
     * Slot that launched the ball last, or -1 before a serve or machine shot. launchBall rejects a
     * hit from this slot, which stops a player from striking the same ball twice.
     */
    private int activeIdx;

    /**
     * True once addPoint has scored the current point; startPoint clears it.
     */
    private boolean serveDone;

    /**
     * Milliseconds until the waiting server bounces the ball again.
     */
    private int timeout;

    /**
     * Milliseconds left in the timed drill.
     */
    private int timeRemaining;

    /**
     * Balls left in the target drill; updateService takes one per delivery.
     */
    private int attempts;

    /**
     * True once the target has moved for the current machine ball, so it moves once per ball.
     */
    private boolean altAimed;

    /**
     * Court x of the ball machine.
     */
    private int aimX;

    /**
     * Drawn target position, eased a quarter of the way toward targetX and targetY each update.
     */
    private int smoothX;

    private int smoothY;

    /**
     * Court position of the target in the target drill, at depth 5760 in the far half.
     */
    private int targetX;

    private int targetY;

    /**
     * Character index of each slot, used for the rating tables and the player name strings.
     */
    public int[] characterIds;

    /**
     * Per-player stroke state run by updatePlayer: 0 waiting (the server can shuffle and toss), 1
     * ball tossed with the meter running, 2 serve swing, 3 moving between shots, 4 stroke under
     * way, 5 celebrating.
     */
    private int[] strokeModes;

    /**
     * Court position of each player: x across the court, and depth positive toward the top player
     * with the baselines at ±8128.
     */
    private int[] positionX;

    private int[] positionY;

    /**
     * Where updateStatus moves each player; launchBall sets the receiver's entry to the predicted
     * reachable point.
     */
    private int[] targetXs;

    private int[] targetYs;

    /**
     * Shot chosen by key: 0 from sliceRequested, 1 from swingRequested, 2 from volleyRequested. It
     * selects speed and lift in hitBall and the spin step from spinTable.
     */
    private int[] shotKinds;

    /**
     * Current animation state of each player, an index into the static tables.
     */
    private int[] animStates;

    /**
     * Signed subframe step; ping-pong states flip its sign at each end.
     */
    private int[] animSpeeds;

    /**
     * Animation position in sixteenths of a sprite frame.
     */
    private int[] animFrames;

    /**
     * Milliseconds during which updateStatus issues no movement or shot flags for that player.
     */
    private int[] pauseTimers;

    /**
     * Slot 0 starts computer-driven and slot 1 key-driven; updateStatus uses it to choose between
     * keypad input and automatic shot decisions.
     */
    private boolean[] isComputer;

    public int[] scores;

    /**
     * Games won in the current set. endGame increments it and setHistory records it. It
     * resets to zero when a set ends.
     */
    private int[] games;

    private int[] setWins;

    /**
     * Input flags for the current update, cleared and refilled by updateStatus before updatePlayer
     * reads them.
     */
    private boolean[] pressedLeft;

    private boolean[] pressedRight;

    private boolean[] pressedUp;

    private boolean[] pressedDown;

    private boolean[] swingRequested;

    private boolean[] volleyRequested;

    private boolean[] sliceRequested;

    /**
     * Steering flags for a ball in flight, read by updateBall until the first bounce.
     */
    private boolean[] steerLeftRequested;

    private boolean[] steerRightRequested;

    /**
     * Steering lock for each shot: -1 after steering left, 1 after steering right, 0 when
     * launchBall starts a new shot. The first direction taken blocks the other until then.
     */
    private int[] pendingHits;

    /**
     * Spin added per update of steering, indexed by the hitter's shotKinds. For example, shot kind
     * 1 adds 256, which turns ballDir by one step and moves landX by 128.
     */
    private int[] spinTable;

    /**
     * Accumulated steering spin of the current shot, reset to 0 by launchBall.
     */
    private int spin;

    /**
     * Lets a computer player swing once per hit by the key-driven player. It is set when that
     * player connects or a point starts, and cleared when the computer swings.
     */
    private boolean aceReady;

    /**
     * Highest shotPower each slot has reached with a serve.
     */
    public int[] bestShotPower;

    public int[] doubleFaults;

    /**
     * Games won by each player in each finished set, indexed [set][slot], six rows.
     */
    public int[][] setHistory;

    /**
     * Ball status: 0 dead, 1 held by the server, 2 tossed for a serve, 3 serve or machine ball in
     * flight, 4 rally shot in flight.
     */
    private int ballState;

    /**
     * Flight kind given to launchBall: 1 rally, 2 toss, 3 serve or machine delivery.
     * predictLanding chooses the number of steps after the bounce from it.
     */
    private int shotType;

    /**
     * When true, drawBall records trail dots until the second bounce.
     */
    private boolean shotPrecise;

    /**
     * Ball court position (x across, altitude above the ground, depth along the court), in the
     * same units as the players.
     */
    private int ballX;

    private int ballAltitude;

    private int ballDepth;

    /**
     * First bounce point predicted by predictLanding, -1 when unset; bounceY picks the hint icon.
     */
    private int bounceX;

    private int bounceY;

    /**
     * Predicted reachable point a few steps after the bounce. It becomes the receiver's target,
     * and steering shifts it.
     */
    private int landX;

    private int landY;

    /**
     * Heading as a 256-step angle, masked back into 0 to 255 after a wall reflection.
     */
    private int ballDir;

    /**
     * Horizontal speed; halved at each bounce, each wall reflection and each rolling update.
     */
    private int ballSpeed;

    /**
     * Vertical speed, positive upward; gravity subtracts 32 per update while the ball is above
     * altitude 64.
     */
    private int ballVertVel;

    private int bounceCount;

    /**
     * False once the current point is decided, so later bounces award nothing and launchBall
     * ignores hits.
     */
    private boolean rallyActive;

    /**
     * Displayed speed of the last shot: half the launch speed plus a random part.
     */
    public int shotPower;

    /**
     * Slot of the trail ring that drawBall writes next; a trailX of -1 marks an empty slot.
     */
    private int trailIndex;

    private int[] trailX;

    private int[] trailY;

    // Sprite frames: source x, source y, width, height, x offset, (unused)
    private static final int[][] topPlayerFrames;

    /**
     * Same layout for the near player. Frames from 29 on are cut from playerBottomImage2, while
     * the top table switches to playerTopImage2 at 22.
     */
    private static final int[][] bottomPlayerFrames;

    public TennisMatch(final TennisGame tennisGame) {
        this.showingResult = false;
        this.suspended = false;
        this.matchWon = false;
        this.courtSide = 1;
        this.phase = 0;
        this.mode = 0;
        this.level = 0;
        this.surface = 0;
        this.subMode = 0;
        this.variant = 0;
        this.powerFactors = new short[] { 7, 9, 9, 11, 7, 5, 9, 11, 9, 9, 5, 3, 9, 7, 7, 7 };
        this.speedFactors = new short[] { 11, 9, 7, 5, 11, 9, 9, 5, 7, 7, 7, 9, 5, 3, 7, 5 };
        this.serveFactors = new short[] { 9, 7, 11, 7, 5, 5, 7, 9, 9, 9, 7, 5, 7, 5, 7, 5 };
        this.skillFactors = new short[] { 11, 9, 7, 7, 7, 9, 9, 7, 7, 5, 7, 7, 5, 3, 5, 3 };
        this.imagesLoaded = false;
        this.power = 0;
        this.savedScores = new int[] { 0, 0 };
        this.savedGames = new int[] { 0, 0 };
        this.savedSetWins = new int[] { 0, 0 };
        this.messagePriority = 0;
        this.messageId = -1;
        this.messageId2 = -1;
        this.messageY = 0;
        this.messageTimer = 0;
        this.hitIndex = 0;
        this.hitTimer = 0;
        this.hudHideFlag = 0;
        this.hudOffset = 0;
        this.serveTimer = 0;
        this.pointTimer = 0;
        this.celebrationCount = 0;
        this.setIndex = 0;
        this.gameIndex = 0;
        this.lastGame = false;
        this.tiebreak = false;
        this.tiebreakCounter = 0;
        this.tiebreakServer = 0;
        // Both start at 0; newMatch assigns the near player to slot 1.
        this.topIdx = 0;
        this.bottomIdx = 0;
        this.servingIdx = 0;
        this.faultCount = 0;
        this.activeIdx = 0;
        this.serveDone = false;
        this.timeout = 0;
        this.timeRemaining = 0;
        this.attempts = 0;
        this.altAimed = false;
        this.smoothX = 0;
        this.smoothY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.characterIds = new int[] { 0, 0 };
        this.strokeModes = new int[] { 0, 0 };
        this.positionX = new int[] { 0, 0 };
        this.positionY = new int[] { 0, 0 };
        this.targetXs = new int[] { 0, 0 };
        this.targetYs = new int[] { 0, 0 };
        this.shotKinds = new int[] { 0, 0 };
        this.animStates = new int[] { 0, 0 };
        this.animSpeeds = new int[] { 0, 0 };
        this.animFrames = new int[] { 0, 0 };
        this.pauseTimers = new int[] { 0, 0 };
        // Slot 0 starts computer-driven and slot 1 key-driven; serialize can overwrite both.
        this.isComputer = new boolean[] { true, false };
        this.scores = new int[] { 0, 0 };
        this.games = new int[] { 0, 0 };
        this.setWins = new int[] { 0, 0 };
        this.pressedLeft = new boolean[] { false, false };
        this.pressedRight = new boolean[] { false, false };
        this.pressedUp = new boolean[] { false, false };
        this.pressedDown = new boolean[] { false, false };
        this.swingRequested = new boolean[] { false, false };
        this.volleyRequested = new boolean[] { false, false };
        this.sliceRequested = new boolean[] { false, false };
        this.steerLeftRequested = new boolean[] { false, false };
        this.steerRightRequested = new boolean[] { false, false };
        this.pendingHits = new int[] { 0, 0 };
        this.spinTable = new int[] { 76, 256, 128, 0, 204 };
        this.bestShotPower = new int[] { 0, 0 };
        this.doubleFaults = new int[] { 0, 0 };
        this.setHistory = new int[6][2];
        this.ballState = 0;
        this.shotType = 0;
        this.shotPrecise = false;
        this.ballX = 0;
        this.ballAltitude = 0;
        this.ballDepth = 0;
        this.bounceX = 0;
        this.bounceY = 0;
        this.landX = 0;
        this.landY = 0;
        this.ballDir = 0;
        this.ballSpeed = 0;
        this.ballVertVel = 0;
        this.bounceCount = 0;
        this.rallyActive = false;
        this.shotPower = 0;
        this.trailX = new int[8];
        this.trailY = new int[8];
        this.game = tennisGame;
        // Court x 0 projects to the horizontal screen centre.
        this.originX = this.game.screenCenterX;
        // Vertical anchor before any background is loaded; loadImages recentres it.
        this.originY = -19;
        // HUD strip of two text lines plus padding. hudOffset slides between -hudHeight
        // (hidden) and 0 (fully shown).
        this.hudHeight = (this.game.lineHeight << 1) + 6;
    }

    /**
     * Writes the match to dataOutputStream when one is given, then reads it from dataInputStream
     * when one is given; skip suppresses both. The two blocks list the same fields in the same
     * order and must stay in step: a field added to one must go at the same place in the other, or
     * every later value lands in the wrong field. Images, projected positions, messageId2,
     * messagePriority, spin, pendingHits, aceReady, the trail and the input flags are not stored,
     * so after a read they keep their current values.
     */
    public void serialize(final DataInputStream dataInputStream, final DataOutputStream dataOutputStream, final boolean skip) throws IOException {
        if (dataOutputStream != null && !skip) {
            dataOutputStream.writeBoolean(this.matchWon);
            dataOutputStream.writeInt(this.courtSide);
            dataOutputStream.writeInt(this.phase);
            dataOutputStream.writeInt(this.mode);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.surface);
            dataOutputStream.writeInt(this.subMode);
            dataOutputStream.writeInt(this.variant);
            // The four rating tables are interleaved per character, so both loops must keep this
            // nesting.
            for (int i = 0; i < 16; ++i) {
                dataOutputStream.writeShort(this.powerFactors[i]);
                dataOutputStream.writeShort(this.speedFactors[i]);
                dataOutputStream.writeShort(this.serveFactors[i]);
                dataOutputStream.writeShort(this.skillFactors[i]);
            }
            dataOutputStream.writeInt(this.power);
            dataOutputStream.writeInt(this.topIdx);
            dataOutputStream.writeInt(this.bottomIdx);
            dataOutputStream.writeInt(this.servingIdx);
            dataOutputStream.writeInt(this.faultCount);
            dataOutputStream.writeInt(this.activeIdx);
            dataOutputStream.writeBoolean(this.serveDone);
            for (int j = 0; j < 2; ++j) {
                dataOutputStream.writeInt(this.savedScores[j]);
                dataOutputStream.writeInt(this.savedGames[j]);
                dataOutputStream.writeInt(this.savedSetWins[j]);
            }
            dataOutputStream.writeInt(this.messageId);
            dataOutputStream.writeInt(this.messageY);
            dataOutputStream.writeInt(this.messageTimer);
            dataOutputStream.writeInt(this.hitIndex);
            dataOutputStream.writeInt(this.hitTimer);
            dataOutputStream.writeInt(this.hudHideFlag);
            dataOutputStream.writeInt(this.hudOffset);
            dataOutputStream.writeInt(this.serveTimer);
            dataOutputStream.writeInt(this.pointTimer);
            dataOutputStream.writeInt(this.celebrationCount);
            dataOutputStream.writeInt(this.setIndex);
            dataOutputStream.writeInt(this.gameIndex);
            dataOutputStream.writeBoolean(this.lastGame);
            dataOutputStream.writeBoolean(this.tiebreak);
            dataOutputStream.writeInt(this.tiebreakCounter);
            dataOutputStream.writeInt(this.tiebreakServer);
            dataOutputStream.writeInt(this.timeRemaining);
            dataOutputStream.writeInt(this.attempts);
            dataOutputStream.writeBoolean(this.altAimed);
            dataOutputStream.writeInt(this.aimX);
            dataOutputStream.writeInt(this.smoothX);
            dataOutputStream.writeInt(this.smoothY);
            dataOutputStream.writeInt(this.targetX);
            dataOutputStream.writeInt(this.targetY);
            for (int k = 0; k < 2; ++k) {
                dataOutputStream.writeInt(this.characterIds[k]);
                dataOutputStream.writeInt(this.strokeModes[k]);
                dataOutputStream.writeInt(this.positionX[k]);
                dataOutputStream.writeInt(this.positionY[k]);
                dataOutputStream.writeInt(this.targetXs[k]);
                dataOutputStream.writeInt(this.targetYs[k]);
                dataOutputStream.writeInt(this.shotKinds[k]);
                dataOutputStream.writeInt(this.animStates[k]);
                dataOutputStream.writeInt(this.animSpeeds[k]);
                dataOutputStream.writeInt(this.animFrames[k]);
                dataOutputStream.writeInt(this.pauseTimers[k]);
                dataOutputStream.writeBoolean(this.isComputer[k]);
                dataOutputStream.writeInt(this.scores[k]);
                dataOutputStream.writeInt(this.games[k]);
                dataOutputStream.writeInt(this.setWins[k]);
                dataOutputStream.writeInt(this.bestShotPower[k]);
                dataOutputStream.writeInt(this.doubleFaults[k]);
            }
            // setHistory is stored row by row: six sets of two slots.
            for (int row = 0; row < 6; ++row) {
                for (int col = 0; col < 2; ++col) {
                    dataOutputStream.writeInt(this.setHistory[row][col]);
                }
            }
            dataOutputStream.writeInt(this.ballState);
            dataOutputStream.writeInt(this.shotType);
            dataOutputStream.writeBoolean(this.shotPrecise);
            dataOutputStream.writeInt(this.ballX);
            dataOutputStream.writeInt(this.ballAltitude);
            dataOutputStream.writeInt(this.ballDepth);
            dataOutputStream.writeInt(this.bounceX);
            dataOutputStream.writeInt(this.bounceY);
            dataOutputStream.writeInt(this.landX);
            dataOutputStream.writeInt(this.landY);
            dataOutputStream.writeInt(this.ballDir);
            dataOutputStream.writeInt(this.ballSpeed);
            dataOutputStream.writeInt(this.ballVertVel);
            dataOutputStream.writeInt(this.bounceCount);
            dataOutputStream.writeBoolean(this.rallyActive);
            dataOutputStream.writeInt(this.shotPower);
        }
        // Reading mirrors the write order above, field by field.
        if (dataInputStream != null && !skip) {
            this.matchWon = dataInputStream.readBoolean();
            this.courtSide = dataInputStream.readInt();
            this.phase = dataInputStream.readInt();
            this.mode = dataInputStream.readInt();
            this.level = dataInputStream.readInt();
            this.surface = dataInputStream.readInt();
            this.subMode = dataInputStream.readInt();
            this.variant = dataInputStream.readInt();
            for (int i = 0; i < 16; ++i) {
                this.powerFactors[i] = dataInputStream.readShort();
                this.speedFactors[i] = dataInputStream.readShort();
                this.serveFactors[i] = dataInputStream.readShort();
                this.skillFactors[i] = dataInputStream.readShort();
            }
            this.power = dataInputStream.readInt();
            this.topIdx = dataInputStream.readInt();
            this.bottomIdx = dataInputStream.readInt();
            this.servingIdx = dataInputStream.readInt();
            this.faultCount = dataInputStream.readInt();
            this.activeIdx = dataInputStream.readInt();
            this.serveDone = dataInputStream.readBoolean();
            for (int j = 0; j < 2; ++j) {
                this.savedScores[j] = dataInputStream.readInt();
                this.savedGames[j] = dataInputStream.readInt();
                this.savedSetWins[j] = dataInputStream.readInt();
            }
            this.messageId = dataInputStream.readInt();
            this.messageY = dataInputStream.readInt();
            this.messageTimer = dataInputStream.readInt();
            this.hitIndex = dataInputStream.readInt();
            this.hitTimer = dataInputStream.readInt();
            this.hudHideFlag = dataInputStream.readInt();
            this.hudOffset = dataInputStream.readInt();
            this.serveTimer = dataInputStream.readInt();
            this.pointTimer = dataInputStream.readInt();
            this.celebrationCount = dataInputStream.readInt();
            this.setIndex = dataInputStream.readInt();
            this.gameIndex = dataInputStream.readInt();
            this.lastGame = dataInputStream.readBoolean();
            this.tiebreak = dataInputStream.readBoolean();
            this.tiebreakCounter = dataInputStream.readInt();
            this.tiebreakServer = dataInputStream.readInt();
            this.timeRemaining = dataInputStream.readInt();
            this.attempts = dataInputStream.readInt();
            this.altAimed = dataInputStream.readBoolean();
            this.aimX = dataInputStream.readInt();
            this.smoothX = dataInputStream.readInt();
            this.smoothY = dataInputStream.readInt();
            this.targetX = dataInputStream.readInt();
            this.targetY = dataInputStream.readInt();
            for (int k = 0; k < 2; ++k) {
                this.characterIds[k] = dataInputStream.readInt();
                this.strokeModes[k] = dataInputStream.readInt();
                this.positionX[k] = dataInputStream.readInt();
                this.positionY[k] = dataInputStream.readInt();
                this.targetXs[k] = dataInputStream.readInt();
                this.targetYs[k] = dataInputStream.readInt();
                this.shotKinds[k] = dataInputStream.readInt();
                this.animStates[k] = dataInputStream.readInt();
                this.animSpeeds[k] = dataInputStream.readInt();
                this.animFrames[k] = dataInputStream.readInt();
                this.pauseTimers[k] = dataInputStream.readInt();
                this.isComputer[k] = dataInputStream.readBoolean();
                this.scores[k] = dataInputStream.readInt();
                this.games[k] = dataInputStream.readInt();
                this.setWins[k] = dataInputStream.readInt();
                this.bestShotPower[k] = dataInputStream.readInt();
                this.doubleFaults[k] = dataInputStream.readInt();
            }
            for (int row = 0; row < 6; ++row) {
                for (int col = 0; col < 2; ++col) {
                    this.setHistory[row][col] = dataInputStream.readInt();
                }
            }
            this.ballState = dataInputStream.readInt();
            this.shotType = dataInputStream.readInt();
            this.shotPrecise = dataInputStream.readBoolean();
            this.ballX = dataInputStream.readInt();
            this.ballAltitude = dataInputStream.readInt();
            this.ballDepth = dataInputStream.readInt();
            this.bounceX = dataInputStream.readInt();
            this.bounceY = dataInputStream.readInt();
            this.landX = dataInputStream.readInt();
            this.landY = dataInputStream.readInt();
            this.ballDir = dataInputStream.readInt();
            this.ballSpeed = dataInputStream.readInt();
            this.ballVertVel = dataInputStream.readInt();
            this.bounceCount = dataInputStream.readInt();
            this.rallyActive = dataInputStream.readBoolean();
            this.shotPower = dataInputStream.readInt();
        }
    }

    /**
     * Loads each image in its own try block, so a missing file leaves only that field null, and
     * the drawing code skips it or substitutes a filled shape. It also derives layout from the
     * loaded sizes: originY from the background height, netY from the net, and the umpire and
     * ballboy positions through projectPoint. It returns at once if the images are already loaded.
     */
    public void loadImages() {
        if (this.imagesLoaded) {
            return;
        }
        this.imagesLoaded = true;
        // Requests a garbage collection and yields before decoding, as it does between the later
        // loads.
        Thread.currentThread();
        System.gc();
        Thread.yield();
        try {
            this.backgroundImage = Image.createImage(new StringBuffer().append("/gfx/").append(TennisMatch.surfaceImageNames[this.surface]).append(".png").toString());
            this.backgroundHeight = this.backgroundImage.getHeight();
            // Resetting to -19 first keeps repeated loads from adding the centring twice. For
            // example, a 220-pixel screen with a 208-pixel background gives -19 + (12 >> 1) = -13.
            this.originY = -19;
            this.originY += this.game.screenHeight - this.backgroundHeight >> 1;
        }
        catch (Exception ex) {
            // A missing background leaves originY uncentred, and paint then fills the whole screen
            // with black.
            this.backgroundHeight = 0;
        }
        System.gc();
        Thread.yield();
        try {
            this.playerBottomImage1 = Image.createImage("/gfx/PlayerBottom1.png");
            System.gc();
            Thread.yield();
            this.playerBottomImage2 = Image.createImage("/gfx/PlayerBottom2.png");
            System.gc();
            Thread.yield();
            // Top-player sprites are loaded only in scored play; practice modes draw the ball
            // machine there instead.
            if (this.mode < 4) {
                this.playerTopImage1 = Image.createImage("/gfx/PlayerTop1.png");
                System.gc();
                Thread.yield();
                this.playerTopImage2 = Image.createImage("/gfx/PlayerTop2.png");
                System.gc();
                Thread.yield();
            }
        }
        catch (Exception ex) {}
        try {
            this.netImage = Image.createImage("/gfx/Net_176x208.png");
            // Projects the court centre at ground level; the net is drawn bottom-anchored a third
            // of its height below that point.
            this.projectPoint(0, 0, 0);
            this.netY = this.screenY + this.netImage.getHeight() / 3;
        }
        catch (Exception ex) {}
        if (this.mode < 4) {
            try {
                this.scoreboardImage = Image.createImage("/gfx/scoreboard.png");
            }
            catch (Exception ex) {}
        }
        try {
            this.helpIconsImage = Image.createImage("/gfx/HelpIcons.png");
            // Four icons side by side, so one cell is a quarter of the width.
            this.helpIconWidth = this.helpIconsImage.getWidth() >> 2;
            this.helpIconHeight = this.helpIconsImage.getHeight();
        }
        catch (Exception ex) {}
        try {
            this.barImage = Image.createImage("/gfx/Bar.png");
            this.barWidth = this.barImage.getWidth();
            this.barHeight = this.barImage.getHeight();
        }
        catch (Exception ex) {
            // The solid-colour fallback uses barHeight 31 and barWidth 31 / 3 - 2 = 8.
            this.barWidth = (this.barHeight = 31) / 3 - 2;
        }
        if (this.mode < 4) {
            try {
                this.umpireImage = Image.createImage("/gfx/umpire.png");
                this.umpireWidth = this.umpireImage.getWidth();
                this.umpireHeight = this.umpireImage.getHeight();
                // The umpire and ballboy stand on the net line on opposite sides of the court;
                // their screen positions are computed once here.
                this.projectPoint(3840, 0, 0);
                this.umpireX = this.screenX;
                this.umpireY = this.screenY + (this.umpireHeight >> 3);
            }
            catch (Exception ex) {}
            try {
                this.ballboyImage = Image.createImage("/gfx/ballboy.png");
                this.ballboyWidth = this.ballboyImage.getWidth();
                this.ballboyHeight = this.ballboyImage.getHeight();
                this.projectPoint(-3760, 0, 0);
                this.ballboyX = this.screenX;
                this.ballboyY = this.screenY + this.ballboyHeight / 3;
            }
            catch (Exception ex) {}
        }
        if (this.mode >= 4) {
            try {
                this.machineImage = Image.createImage("/gfx/Machine.png");
                this.machineWidth = this.machineImage.getWidth();
                this.machineHeight = this.machineImage.getHeight();
            }
            catch (Exception ex) {}
        }
        try {
            this.ballImage = Image.createImage("/gfx/Ball.png");
            // Each cell of the ball image is a quarter of its width and height; drawBall clips to
            // a single cell.
            this.ballWidth = this.ballImage.getWidth() >> 2;
            this.ballHeight = this.ballImage.getHeight() >> 2;
        }
        catch (Exception ex10) {
            // Fallback 4 by 4 solid squares when the ball image is missing.
            this.ballHeight = (this.ballWidth = 4);
        }
        System.gc();
    }

    /**
     * Drops every image reference so the memory can be reclaimed, and clears imagesLoaded so a
     * later loadImages reloads them. Layout values such as netY and umpireX are kept. It sleeps
     * 100 ms after requesting a collection.
     */
    public void releaseImages() {
        if (this.imagesLoaded) {
            this.imagesLoaded = false;
            System.gc();
            this.ballImage = null;
            this.machineImage = null;
            this.ballboyImage = null;
            this.umpireImage = null;
            this.barImage = null;
            this.helpIconsImage = null;
            this.scoreboardImage = null;
            this.netImage = null;
            this.playerTopImage2 = null;
            this.playerTopImage1 = null;
            this.playerBottomImage2 = null;
            this.playerBottomImage1 = null;
            this.backgroundImage = null;
            System.gc();
            Thread.currentThread();
            Thread.yield();
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException ex) {}
        }
    }

    /**
     * Resets the whole match: stops a sound channel, marks the save slot resumable, zeroes games,
     * sets and statistics, picks the first server and calls beginServe, which also zeroes the
     * point scores. mode, surface, setIndex, characterIds and isComputer are left as they are.
     */
    public void newMatch(final int option) {
        this.game.sounds.stop2();
        this.game.canResume[this.game.resumeSlot] = true;
        this.suspended = false;
        this.phase = 0;
        this.serveTimer = 2000;
        this.matchWon = false;
        this.showingResult = false;
        // Zeroing frameTime keeps the first update from subtracting a stale interval from the
        // fresh timers.
        this.game.frameTime = 0L;
        if (this.mode == 4 && this.subMode == 1) {
            // 60999 ms shows as 1:00 in drawHud, since 60999 / 1000 is 60 whole seconds.
            this.timeRemaining = 60999;
        }
        this.attempts = 10;
        this.altAimed = false;
        this.aimX = 0;
        this.smoothX = 0;
        // The first target is placed at a random x, -2592 plus randomInt(5184), at depth 5760;
        // smoothX and smoothY ease toward it.
        this.targetX = -2592 + TennisGame.randomInt(5184);
        this.targetY = 5760;
        this.smoothY = 5760;
        for (int i = 0; i < 2; ++i) {
            this.games[i] = 0;
            this.setWins[i] = 0;
            this.bestShotPower[i] = 0;
            this.doubleFaults[i] = 0;
            for (int j = 0; j < 6; ++j) {
                this.setHistory[j][i] = 0;
            }
        }
        this.gameIndex = 0;
        // With setIndex 0 a single set decides the match, so lastGame is true from the start. With
        // setIndex 1, 0 + 1 >= 2 is false, and it becomes true only for a later set.
        if (this.gameIndex + 1 >= TennisMatch.setTargets[this.setIndex]) {
            this.lastGame = true;
        }
        else {
            this.lastGame = false;
        }
        this.tiebreak = false;
        this.topIdx = 0;
        this.bottomIdx = 1;
        // The first idle ball bounce comes after one second.
        this.timeout = 1000;
        if (this.mode == 5) {
            // Mode 5 keeps the HUD hidden, because tickTimers recomputes hudHideFlag only in
            // scored play; mode 4 shows its drill panel.
            this.hudHideFlag = 1;
        }
        else {
            this.hudHideFlag = 0;
        }
        // The HUD starts hidden and slides in from hudOffset = -hudHeight.
        this.hudOffset = -this.hudHeight;
        // In scored play, and in mode 5 variant 0, the bottom player serves first. In the other
        // practice modes the machine at the top serves.
        if (this.mode < 4 || (this.mode == 5 && this.variant == 0)) {
            this.servingIdx = this.bottomIdx;
        }
        else {
            this.servingIdx = this.topIdx;
        }
        this.messageId = -1;
        this.messageId2 = -1;
        this.messageTimer = 0;
        this.messagePriority = 0;
        this.beginServe();
    }

    /**
     * Continues a saved or paused match: reloads images if asked, freezes play and shows
     * GET_READY. tickTimers later replaces it with PLAY and clears suspended when PLAY runs out.
     */
    public void resumeMatch(final boolean reload) {
        if (reload) {
            this.loadImages();
        }
        this.suspended = true;
        this.showingResult = false;
        this.showMessage(Strings.GET_READY, -1, this.game.messageBaseY, 2000, 3);
    }

    /**
     * Starts a new game: sets the point scores (100 in a tiebreak, so drawHud shows numbers and
     * addPoint counts up to 107), puts courtSide on the server's pair, clears faults and sets up
     * the first point. startPoint(true) keeps the courtSide chosen here for that point.
     */
    private void beginServe() {
        int startScore = 0;
        if (this.tiebreak) {
            startScore = 100;
        }
        for (int i = 0; i < 2; ++i) {
            this.scores[i] = startScore;
        }
        // courtSide 1 or 2 means topIdx serves, 3 or 4 means bottomIdx serves. The pair
        // alternates sides between points.
        if (this.servingIdx == this.topIdx) {
            this.courtSide = 1;
        }
        else {
            this.courtSide = 4;
        }
        this.faultCount = 0;
        this.startPoint(true);
        // Clears the message only if nothing of priority 1 or more is showing, since showMessage
        // needs a priority at least equal to the current one.
        this.showMessage(-1, -1, 0, 0, 0);
        // Hides the help icon.
        this.setHitIndicator(-1, 0);
    }

    /**
     * Advances one frame. While the result menu is up, only the menu runs. Phase 0 counts
     * serveTimer down with both players held in the idle pose, phase 1 runs players, ball and
     * timers, and phases 2 and 3 keep animating until pointTimer runs out. A quit request from the
     * game, checked after the phase step, opens the pause menu.
     */
    public void update() {
        this.game.transitionActive = true;
        if (this.showingResult) {
            this.game.menu.update();
        }
        else {
            switch (this.phase) {
                case 0: {
                    this.tickTimers();
                    this.serveTimer -= this.game.frameTime;
                    if (this.serveTimer <= 0) {
                        this.phase = 1;
                    }
                    // Holds both players on the idle pose at subframe 16, which is frame 1 of
                    // state 0.
                    this.setPlayerState(0, 0, false);
                    this.animFrames[0] = 16;
                    this.setPlayerState(1, 0, false);
                    this.animFrames[1] = 16;
                    break;
                }
                case 1: {
                    // While suspended, only the message timers run, so the GET_READY and PLAY
                    // sequence can finish before play resumes.
                    if (this.suspended) {
                        this.tickTimers();
                        break;
                    }
                    // In practice modes slot 0 is the ball machine, so updateService runs in place
                    // of updatePlayer.
                    if (this.mode < 4) {
                        this.updatePlayer(0);
                    }
                    else {
                        this.updateService();
                    }
                    this.updatePlayer(1);
                    this.updateBall();
                    this.tickTimers();
                    // Once the ball has died in scored play or in mode 5 variant 0, the next point
                    // starts. After exactly one fault, startPoint(true) keeps the side for the
                    // second serve; otherwise the side flips. updateBall resets faultCount to 0
                    // after a good serve, so the point after a rally changes side.
                    if (this.ballState == 0 && (this.mode < 4 || (this.mode == 5 && this.variant == 0))) {
                        this.startPoint(this.faultCount == 1);
                    }
                    if (this.mode == 4) {
                        if (this.subMode == 1) {
                            this.timeRemaining -= this.game.frameTime;
                            if (this.timeRemaining <= 0) {
                                this.timeRemaining = 0;
                                this.endGame();
                            }
                        }
                        else if (this.subMode == 0) {
                            // Eases the drawn target a quarter of the remaining distance per
                            // update: from 0 toward 2000 it moves to 500, then 875.
                            this.smoothX += this.targetX - this.smoothX >> 2;
                            this.smoothY += this.targetY - this.smoothY >> 2;
                        }
                    }
                    break;
                }
                case 2:
                case 3: {
                    if (this.mode < 4) {
                        this.updatePlayer(0);
                    }
                    this.updatePlayer(1);
                    this.updateBall();
                    this.tickTimers();
                    // Players and ball keep updating during the pause, so celebrations and rolling
                    // balls play out.
                    this.pointTimer -= this.game.frameTime;
                    if (this.pointTimer <= 0) {
                        // When phase 2 ends, play resumes with a new game, normally served by the
                        // other player; the tiebreak case follows.
                        if (this.phase == 2) {
                            this.phase = 1;
                            if (!this.tiebreak) {
                                this.servingIdx = (this.servingIdx + 1 & 0x1);
                                this.beginServe();
                                // Avoids overwriting the TIE_BREAK announcement with SERVICE_CHANGE.
                                if (this.messageId != Strings.TIE_BREAK) {
                                    this.showMessage(Strings.SERVICE_CHANGE, -1, this.game.messageBaseY, 2000, 3);
                                }
                                break;
                            }
                            // The tiebreak is served first by the player who did not serve the game
                            // before it. After a tiebreak, the next game is served by the player
                            // who did not serve first in it.
                            int nextServer = (this.tiebreakServer + 1 & 0x1);
                            // Tiebreak scores start at 100, so a score of 100 or more means the
                            // tiebreak has just been played, while a lower score means it is about
                            // to start. After the tiebreak the flag is cleared and tiebreakServer
                            // serves.
                            if (this.scores[1] >= 100) {
                                this.tiebreak = false;
                                nextServer = this.tiebreakServer;
                            }
                            boolean serverChanged = false;
                            if (this.servingIdx != nextServer) {
                                serverChanged = true;
                            }
                            this.servingIdx = nextServer;
                            this.beginServe();
                            if (serverChanged) {
                                this.showMessage(Strings.SERVICE_CHANGE, -1, this.game.messageBaseY, 2000, 3);
                            }
                            break;
                        }
                        // When phase 3 ends, the save slot is no longer resumable, images are
                        // released and the menu takes over.
                        this.game.canResume[this.game.resumeSlot] = false;
                        this.releaseImages();
                        this.game.menu.refreshMenu();
                    }
                    break;
                }
            }
            // A pending quit request is consumed along with any pause request, and the pause menu
            // opens over the match.
            if (this.game.quitRequested) {
                this.game.quitRequested = false;
                this.game.pauseRequested = false;
                this.showingResult = true;
                this.game.menu.openPauseMenu();
            }
        }
    }

    /**
     * Draws back to front by court depth. Depth is positive toward the top player, so the ball is
     * drawn before or after each player according to which side of them it lies on.
     */
    public void paint(final Graphics graphics) {
        // Reset so the power bar is drawn only if a server sprite sets its position this frame.
        this.powerBarY = -1;
        graphics.setFont(this.game.font);
        graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        // Black bands of the full gap height go at the top and bottom; the centred background
        // covers the middle.
        if (this.backgroundHeight < this.game.screenHeight) {
            final int gap = this.game.screenHeight - this.backgroundHeight;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.game.screenWidth, gap);
            graphics.fillRect(0, this.game.screenHeight - gap, this.game.screenWidth, gap);
        }
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, this.game.screenCenterX, this.game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Target drill marker: cell 3 of the help icon strip, drawn centred on the eased target
        // position.
        if (this.mode == 4 && this.subMode == 0 && this.helpIconsImage != null) {
            this.projectPoint(this.smoothX, 0, this.smoothY);
            this.screenX -= this.helpIconWidth >> 1;
            this.screenY -= this.helpIconHeight >> 1;
            graphics.setClip(this.screenX, this.screenY, this.helpIconWidth, this.helpIconHeight);
            graphics.drawImage(this.helpIconsImage, this.screenX - this.helpIconWidth * 3, this.screenY, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        }
        // Ball shadow on the ground
        this.projectPoint(this.ballX, 0, this.ballDepth);
        this.screenX -= this.ballWidth >> 1;
        this.screenY -= this.ballHeight >> 1;
        graphics.setColor(0);
        // The shadow is a black rectangle half the ball's height, at the ground point under the
        // ball.
        graphics.fillRect(this.screenX, this.screenY, this.ballWidth, this.ballHeight >> 1);
        // Ball beyond the far player, so it is drawn before them.
        if (this.ballDepth > this.positionY[this.topIdx]) {
            this.drawBall(graphics);
        }
        if (this.mode < 4) {
            this.drawTopPlayer(graphics);
        }
        else if ((this.mode != 5 || this.variant != 0) && this.machineImage != null) {
            this.projectPoint(this.aimX, 0, 7488);
            this.screenX -= this.machineWidth >> 1;
            this.screenY -= this.machineHeight;
            graphics.setClip(this.screenX, this.screenY, this.machineWidth, this.machineHeight);
            graphics.drawImage(this.machineImage, this.screenX, this.screenY, Graphics.LEFT | Graphics.TOP);
        }
        // Ball between the far player and the net.
        if (this.ballDepth <= this.positionY[this.topIdx] && this.ballDepth > 0) {
            this.drawBall(graphics);
        }
        graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        if (this.netImage != null) {
            graphics.drawImage(this.netImage, this.game.screenCenterX, this.netY, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (this.mode < 4) {
            if (this.ballboyImage != null) {
                graphics.drawImage(this.ballboyImage, this.ballboyX, this.ballboyY, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (this.umpireImage != null) {
                graphics.drawImage(this.umpireImage, this.umpireX, this.umpireY, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        // Ball between the net and the near player, drawn before the near player.
        if (this.ballDepth <= 0 && this.ballDepth >= this.positionY[this.bottomIdx]) {
            this.drawBall(graphics);
        }
        this.drawBottomPlayer(graphics);
        // Ball in front of the near player.
        if (this.ballDepth <= this.positionY[this.bottomIdx]) {
            this.drawBall(graphics);
        }
        this.drawHud(graphics);
        // powerBarY stays -1 unless the serving player's sprite was on screen this frame, since
        // drawTopPlayer and drawBottomPlayer set it.
        if (!this.isComputer[this.servingIdx] && this.powerBarY != -1 && this.power > 0 && (this.strokeModes[this.servingIdx] == 1 || this.strokeModes[this.servingIdx] == 2)) {
            // Bar fill as a share of barHeight: power 50 with a 31-pixel bar fills 50 * 31 / 100 =
            // 15 pixels, and power above 100 is clamped to full.
            int fill = this.power * this.barHeight / 100;
            if (fill > this.barHeight) {
                fill = this.barHeight;
            }
            graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(this.powerBarX, this.powerBarY, this.barWidth, this.barHeight);
            if (this.barImage != null) {
                // Clipping to the bottom fill rows reveals only that part of the bar image, so the
                // bar fills upward.
                graphics.setClip(this.powerBarX, this.powerBarY + this.barHeight - fill, this.barWidth, fill);
                graphics.drawImage(this.barImage, this.powerBarX, this.powerBarY, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            }
            else {
                graphics.setColor(0xff0000);
                graphics.fillRect(this.powerBarX, this.powerBarY + this.barHeight - fill, this.barWidth, fill);
            }
            graphics.setColor(0xffffff);
            graphics.drawRect(this.powerBarX, this.powerBarY, this.barWidth, this.barHeight);
        }
        graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        // Result panel, nine lines tall and starting five lines above the screen centre, behind
        // the menu items.
        if (this.showingResult) {
            graphics.setColor(0x197400);
            graphics.fillRect(4, (this.game.screenHeight >> 1) - this.game.lineHeight * 5, this.game.screenWidth - 8, this.game.lineHeight * 9);
            graphics.setColor(0xffff00);
            graphics.drawRect(4, (this.game.screenHeight >> 1) - this.game.lineHeight * 5, this.game.screenWidth - 8, this.game.lineHeight * 9);
            graphics.setColor(0);
            this.game.menu.drawMenuItems(graphics);
            this.game.drawSoftKeys(graphics, TennisGame.SOFT_SELECT, TennisGame.SOFT_BACK);
        }
        else {
            graphics.setColor(0);
            this.game.drawSoftKeys(null, Strings.PAUSE, -1);
        }
    }

    private void drawTopPlayer(final Graphics graphics) {
        if (this.playerTopImage1 != null) {
            // Sprite frame index: for example, serve state 4 at animFrames 40 gives 23 + 2 = 25.
            final int frame = TennisMatch.frameOffsets[this.animStates[this.topIdx]] + (this.animFrames[this.topIdx] >> 4);
            this.projectPoint(this.positionX[this.topIdx], 0, this.positionY[this.topIdx]);
            // The sprite box sits 19 pixels left of and 43 above the projected point, then shifts
            // right by the frame's x offset.
            this.screenX -= 19;
            this.screenX += TennisMatch.topPlayerFrames[frame][4];
            this.screenY -= 43;
            // A fully off-screen sprite is skipped, which also leaves the power bar undrawn.
            if (this.screenX > -TennisMatch.topPlayerFrames[frame][2] && this.screenX < this.game.screenWidth && this.screenY > -TennisMatch.topPlayerFrames[frame][3] && this.screenY < this.game.screenHeight) {
                if (this.topIdx == this.servingIdx) {
                    // The bar's right edge is 29 pixels right of the sprite's left edge, and its
                    // top is half a bar above the sprite's top.
                    this.powerBarX = this.screenX + 29 - this.barWidth;
                    this.powerBarY = this.screenY - (this.barHeight >> 1);
                }
                graphics.setClip(this.screenX, this.screenY, TennisMatch.topPlayerFrames[frame][2], TennisMatch.topPlayerFrames[frame][3]);
                // Frames 0 to 21 are cut from playerTopImage1 and later ones from playerTopImage2,
                // whose source coordinates restart at 0, 0.
                if (frame < 22) {
                    graphics.drawImage(this.playerTopImage1, this.screenX - TennisMatch.topPlayerFrames[frame][0], this.screenY - TennisMatch.topPlayerFrames[frame][1], Graphics.LEFT | Graphics.TOP);
                }
                else if (this.playerTopImage2 != null) {
                    graphics.drawImage(this.playerTopImage2, this.screenX - TennisMatch.topPlayerFrames[frame][0], this.screenY - TennisMatch.topPlayerFrames[frame][1], Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    private void drawBottomPlayer(final Graphics graphics) {
        if (this.playerBottomImage1 != null) {
            final int frame = TennisMatch.frameOffsets[this.animStates[this.bottomIdx]] + (this.animFrames[this.bottomIdx] >> 4);
            this.projectPoint(this.positionX[this.bottomIdx], 0, this.positionY[this.bottomIdx]);
            // baseX keeps the position before the per-frame offset, so the power bar does not jump
            // as the frames change.
            final int baseX = this.screenX -= 22;
            this.screenX += TennisMatch.bottomPlayerFrames[frame][4];
            this.screenY -= 51;
            if (this.screenX > -TennisMatch.bottomPlayerFrames[frame][2] && this.screenX < this.game.screenWidth && this.screenY > -TennisMatch.bottomPlayerFrames[frame][3] && this.screenY < this.game.screenHeight) {
                if (this.bottomIdx == this.servingIdx) {
                    this.powerBarX = baseX + 40 - this.barWidth;
                    this.powerBarY = this.screenY - (this.barHeight >> 1);
                }
                graphics.setClip(this.screenX, this.screenY, TennisMatch.bottomPlayerFrames[frame][2], TennisMatch.bottomPlayerFrames[frame][3]);
                // Frames 0 to 28 come from the first image and frames from 29 on from the second.
                if (frame < 29) {
                    graphics.drawImage(this.playerBottomImage1, this.screenX - TennisMatch.bottomPlayerFrames[frame][0], this.screenY - TennisMatch.bottomPlayerFrames[frame][1], Graphics.LEFT | Graphics.TOP);
                }
                else if (this.playerBottomImage2 != null) {
                    graphics.drawImage(this.playerBottomImage2, this.screenX - TennisMatch.bottomPlayerFrames[frame][0], this.screenY - TennisMatch.bottomPlayerFrames[frame][1], Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Draws the ball above its ground point, then a trail of up to eight earlier screen positions,
     * and records the current position when the shot is precise.
     */
    private void drawBall(final Graphics graphics) {
        this.projectPoint(this.ballX, this.ballAltitude, this.ballDepth);
        this.screenX -= this.ballWidth >> 1;
        this.screenY -= this.ballHeight;
        if (this.ballImage != null) {
            graphics.setClip(this.screenX, this.screenY, this.ballWidth, this.ballHeight);
            graphics.drawImage(this.ballImage, this.screenX, this.screenY, Graphics.LEFT | Graphics.TOP);
        }
        else {
            graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            graphics.setColor(0xffff00);
            graphics.fillRect(this.screenX, this.screenY, this.ballWidth, this.ballHeight);
        }
        // Walks the ring from trailIndex forward when the top player hit last and backward
        // otherwise, wrapping between 0 and 7.
        int index = this.trailIndex;
        int step;
        if (this.activeIdx == this.topIdx) {
            step = 1;
        }
        else {
            step = -1;
        }
        // Clears the slot about to be written, so the oldest dot disappears even when no new one
        // is recorded.
        this.trailX[this.trailIndex] = -1;
        for (int i = 0; i < 8; ++i) {
            if (index < 0) {
                index = 7;
            }
            else if (index >= 8) {
                index = 0;
            }
            if (this.trailX[index] != -1) {
                if (this.ballImage != null) {
                    graphics.setClip(this.trailX[index], this.trailY[index], this.ballWidth, this.ballHeight);
                    // Drawn one ball width left of the clip, so the image's second cell shows as
                    // the trail dot.
                    graphics.drawImage(this.ballImage, this.trailX[index] - this.ballWidth, this.trailY[index], Graphics.LEFT | Graphics.TOP);
                }
                else {
                    graphics.setColor(0xa0a000);
                    graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    graphics.fillRect(this.trailX[index], this.trailY[index], this.ballWidth, this.ballHeight);
                }
            }
            index += step;
        }
        // Dots are recorded only for precise shots before the second bounce.
        if (this.shotPrecise && this.bounceCount < 2) {
            this.trailX[this.trailIndex] = this.screenX;
            this.trailY[this.trailIndex] = this.screenY;
        }
        // trailIndex advances on every drawBall call.
        if (++this.trailIndex >= 8) {
            this.trailIndex = 0;
        }
    }

    /**
     * Sets up one point. Unless keepSide is set, faults are cleared and courtSide flips to the
     * other half of the same server's pair. Then both players and the ball are reset and the HUD
     * snapshot is refreshed, and in scored play deuce, game, set or match point is announced.
     */
    private void startPoint(final boolean keepSide) {
        if (!keepSide) {
            this.faultCount = 0;
            if (this.courtSide == 1) {
                this.courtSide = 2;
            }
            else if (this.courtSide == 2) {
                this.courtSide = 1;
            }
            else if (this.courtSide == 3) {
                this.courtSide = 4;
            }
            else if (this.courtSide == 4) {
                this.courtSide = 3;
            }
        }
        this.serveDone = false;
        this.initPlayer(0);
        this.initPlayer(1);
        this.resetServe();
        this.copyScores();
        if (this.mode < 4) {
            // Leader is the higher score, with slot 1 taken on a tie.
            int leader;
            if (this.scores[0] > this.scores[1]) {
                leader = 0;
            }
            else {
                leader = 1;
            }
            final int trailer = leader + 1 & 0x1;
            boolean gamePoint = false;
            if (!this.tiebreak) {
                // Normal-game scores are the steps 0 to 4 that addPoint keeps: 3 each is deuce and
                // 4 is advantage. It is game point when one side has 3 against less, or either
                // side has 4.
                if (this.scores[0] == 3 && this.scores[1] == 3) {
                    this.showMessage(Strings.DEUCE, -1, this.game.messageBaseY, 2000, 1);
                }
                else if ((this.scores[0] == 3 && this.scores[1] < 3) || (this.scores[1] == 3 && this.scores[0] < 3) || this.scores[0] == 4 || this.scores[1] == 4) {
                    gamePoint = true;
                }
            }
            else if (this.scores[leader] >= 106 && this.scores[trailer] <= this.scores[leader] - 1) {
                gamePoint = true;
            }
            if (gamePoint) {
                boolean setPoint = false;
                if (!this.tiebreak) {
                    if (!this.lastGame) {
                        // Winning this game would take the set with 5 against 4 or fewer, or 6
                        // against 5 or fewer; in a deciding set also 7 against 6 or fewer and 8
                        // against 7 or fewer, matching endGame's set rules.
                        if ((this.games[leader] == 5 && this.games[trailer] <= 4) || (this.games[leader] == 6 && this.games[trailer] <= 5)) {
                            setPoint = true;
                        }
                    }
                    else if ((this.games[leader] == 5 && this.games[trailer] <= 4) || (this.games[leader] == 6 && this.games[trailer] <= 5) || (this.games[leader] == 7 && this.games[trailer] <= 6) || (this.games[leader] == 8 && this.games[trailer] <= 7)) {
                        setPoint = true;
                    }
                }
                else {
                    // A tiebreak game point is also a set point, since winning the tiebreak ends
                    // the set.
                    setPoint = true;
                }
                if (setPoint) {
                    // A set point becomes match point when one more set reaches setTargets.
                    if (this.setWins[leader] + 1 == TennisMatch.setTargets[this.setIndex]) {
                        this.showMessage(Strings.MATCH_POINT, -1, this.game.messageBaseY, 2000, 3);
                    }
                    else {
                        this.showMessage(Strings.SET_POINT, -1, this.game.messageBaseY, 2000, 3);
                    }
                }
                else {
                    this.showMessage(Strings.GAME_POINT, -1, this.game.messageBaseY, 2000, 3);
                }
            }
            // After the countdown, points on screens up to 1140 high start with the HUD sliding
            // away; in scored play tickTimers recomputes the flag every update.
            if (this.game.screenHeight <= 1140 && this.phase != 0) {
                this.hudHideFlag = 1;
            }
        }
    }

    /**
     * Places a player on their baseline. positionY ±8128 is the baseline depth and positionX ±1296
     * is the half chosen from courtSide. A computer server waits 2 s before the automatic
     * serve.
     */
    private void initPlayer(final int idx) {
        this.strokeModes[idx] = 0;
        if (idx == this.topIdx) {
            this.positionY[idx] = 8128;
            // courtSide 2 or 3 puts the top player at +1296, and 1 or 4 puts the bottom player at
            // +1296, so the two always stand on opposite x sides. For example, courtSide 1 gives
            // top -1296 and bottom +1296.
            if (this.courtSide != 2 && this.courtSide != 3) {
                this.positionX[idx] = -1296;
            }
            else {
                this.positionX[idx] = 1296;
            }
        }
        else {
            this.positionY[idx] = -8128;
            if (this.courtSide != 4 && this.courtSide != 1) {
                this.positionX[idx] = -1296;
            }
            else {
                this.positionX[idx] = 1296;
            }
        }
        // Machine practice setups centre the players at x 0.
        if (this.mode >= 4 && (this.mode != 5 || this.variant != 0)) {
            this.positionX[idx] = 0;
        }
        this.pauseTimers[idx] = 0;
        // The server takes the serve pose, state 4, and the receiver the idle pose.
        if (idx == this.servingIdx) {
            if (this.isComputer[idx]) {
                this.pauseTimers[idx] = 2000;
            }
            this.setPlayerState(idx, 4, true);
        }
        else {
            this.setPlayerState(idx, 0, true);
        }
    }

    /**
     * Runs one player's stroke state after updateStatus has set its input flags. The server goes
     * 0, 1, 2, then 3; rallies alternate between 3 and 4; endGame starts 5 for celebrations.
     */
    private void updatePlayer(final int idx) {
        this.updateStatus(idx);
        switch (this.strokeModes[idx]) {
            case 0: {
                if (this.servingIdx == idx) {
                    boolean moveLeft = false;
                    boolean moveRight = false;
                    // Inside this branch servingIdx equals idx, so the first half decides.
                    // courtSide 2 or 4 keeps the server within x 640 to 2336, otherwise within
                    // -2336 to -640, moving 96 per update.
                    if ((this.servingIdx == idx && (this.courtSide == 2 || this.courtSide == 4)) || (this.servingIdx != idx && (this.courtSide == 1 || this.courtSide == 3))) {
                        if (this.pressedLeft[idx] && this.positionX[idx] > 640) {
                            moveLeft = true;
                        }
                        else if (this.pressedRight[idx] && this.positionX[idx] < 2336) {
                            moveRight = true;
                        }
                    }
                    else if (this.pressedLeft[idx] && this.positionX[idx] > -2336) {
                        moveLeft = true;
                    }
                    else if (this.pressedRight[idx] && this.positionX[idx] < -640) {
                        moveRight = true;
                    }
                    if (moveLeft) {
                        this.positionX[idx] -= 96;
                        // Sidestep states 8 and 9 exist only for the bottom player. setPlayerState
                        // ignores states above 7 for topIdx.
                        if (idx == this.bottomIdx && TennisMatch.frameCounts[8] != 0) {
                            this.setPlayerState(idx, 8, false);
                            this.advanceAnimation(idx);
                        }
                    }
                    else if (moveRight) {
                        this.positionX[idx] += 96;
                        if (idx == this.bottomIdx && TennisMatch.frameCounts[9] != 0) {
                            this.setPlayerState(idx, 9, false);
                            this.advanceAnimation(idx);
                        }
                    }
                    else {
                        this.setPlayerState(idx, 0, true);
                        this.animFrames[idx] = 16;
                    }
                    // The held ball follows the server, 320 to the side and 64 toward the net.
                    if (idx == this.topIdx) {
                        this.ballX = this.positionX[idx] + 320;
                        this.ballDepth = this.positionY[idx] - 64;
                    }
                    else {
                        this.ballX = this.positionX[idx] - 320;
                        this.ballDepth = this.positionY[idx] + 64;
                    }
                    this.timeout -= this.game.frameTime;
                    // The idle bounce starts only while the ball rests at 640; lowering it to 639
                    // makes updateBall's held state move it.
                    if (this.timeout < 0 && this.ballAltitude == 640) {
                        // Occasionally bounce the ball while waiting to serve
                        this.timeout = 1500 + TennisGame.randomInt(2000);
                        this.ballVertVel = -128;
                        --this.ballAltitude;
                    }
                    if (this.swingRequested[idx]) {
                        this.strokeModes[idx] = 1;
                        this.power = 0;
                        this.ballAltitude = 640;
                        // activeIdx is cleared before launchBall so the toss passes its
                        // last-hitter check, and again afterwards so the server can later strike
                        // its own toss.
                        this.activeIdx = -1;
                        this.launchBall(idx, 2, 2, 0, 0, 240, false);
                        this.activeIdx = -1;
                        this.setPlayerState(idx, 4, true);
                    }
                    break;
                }
                // The receiver only animates until a serve is in flight, then starts moving.
                this.advanceAnimation(idx);
                if (this.ballState == 3) {
                    this.strokeModes[idx] = 3;
                    this.setPlayerState(idx, 0, true);
                }
                break;
            }
            case 1: {
                // The toss leaves with vertical speed 240 and loses 32 per update. The first
                // reading here sees 208, so the meter rises on seven updates to 112 before it
                // starts falling.
                if (this.ballVertVel > 0) {
                    this.power += 16;
                }
                else {
                    this.power -= 16;
                }
                this.advanceAnimation(idx);
                // Holds the serve pose on frame 1 during the toss.
                if (this.animFrames[idx] > 16) {
                    this.animFrames[idx] = 16;
                }
                // A toss that falls back below altitude 960 without a swing is abandoned, and the
                // ball returns to the hand.
                if (this.ballVertVel < 0 && this.ballAltitude < 960) {
                    this.strokeModes[idx] = 0;
                    this.ballState = 1;
                    this.setPlayerState(idx, 0, true);
                    break;
                }
                if (this.swingRequested[idx]) {
                    this.strokeModes[idx] = 2;
                }
                break;
            }
            case 2: {
                this.advanceAnimation(idx);
                // Fires once: launchBall moves ballState from 2 to 3, so later updates skip this.
                if (this.animFrames[idx] > TennisMatch.serveHitFrame << 4 && this.ballState == 2) {
                    if (this.isComputer[idx]) {
                        // Computer serve power: serve rating 9 gives 78 plus randomInt(10).
                        this.power = 60 + (this.serveFactors[this.characterIds[idx]] << 1) + TennisGame.randomInt(10);
                    }
                    if (this.power >= 100) {
                        this.shotPrecise = true;
                    }
                    else {
                        this.shotPrecise = false;
                    }
                    // For example, power 100 gives speed 176 and lift 140.
                    final int speed = 170 + (this.power >> 4);
                    final int lift = 134 + (this.power >> 4);
                    int direction;
                    // Base heading for each courtSide, on the 256-step angle scale.
                    if (this.courtSide == 1) {
                        direction = 118;
                    }
                    else if (this.courtSide == 2) {
                        direction = 138;
                    }
                    else if (this.courtSide == 3) {
                        direction = 10;
                    }
                    else {
                        direction = 246;
                    }
                    // Higher serve ratings narrow the spread. Example: factor 11 gives randomInt(4
                    // - 2).
                    int deviation = TennisGame.randomInt(4 - (this.serveFactors[this.characterIds[idx]] >> 2));
                    if (TennisGame.randomInt(2) == 0) {
                        deviation = -deviation;
                    }
                    this.launchBall(idx, 3, 3, direction + deviation, speed, lift, true);
                }
                // The serve animation loops forward, so animFrames back at 0 marks its end.
                if (this.animFrames[idx] == 0) {
                    this.strokeModes[idx] = 3;
                    this.setPlayerState(idx, 0, true);
                }
                break;
            }
            case 3: {
                // Up and down share state 7. updateStatus has already moved the player; these
                // branches only pick the running animation.
                if (this.pressedUp[idx]) {
                    this.setPlayerState(idx, 7, false);
                }
                else if (this.pressedDown[idx]) {
                    this.setPlayerState(idx, 7, false);
                }
                else if (this.pressedLeft[idx]) {
                    this.setPlayerState(idx, 6, false);
                }
                else if (this.pressedRight[idx]) {
                    this.setPlayerState(idx, 5, false);
                }
                else {
                    this.setPlayerState(idx, 0, true);
                    this.animFrames[idx] = 16;
                }
                this.advanceAnimation(idx);
                // With no swing or volley this update, a slice request starts state 3; with none
                // at all, the player keeps moving.
                if (!this.swingRequested[idx] && !this.volleyRequested[idx]) {
                    if (this.sliceRequested[idx]) {
                        this.strokeModes[idx] = 4;
                        this.setPlayerState(idx, 3, true);
                        this.shotKinds[idx] = 0;
                    }
                    break;
                }
                this.strokeModes[idx] = 4;
                // Picks state 1 or 2 by which side of the predicted landing x the player stands,
                // mirrored for the top player.
                if ((idx == this.topIdx && this.positionX[idx] > this.landX) || (idx != this.topIdx && this.positionX[idx] < this.landX)) {
                    this.setPlayerState(idx, 1, true);
                }
                else {
                    this.setPlayerState(idx, 2, true);
                }
                if (this.swingRequested[idx]) {
                    this.shotKinds[idx] = 1;
                    break;
                }
                this.shotKinds[idx] = 2;
                break;
            }
            case 4: {
                this.advanceAnimation(idx);
                // Contact window: the player did not hit last, the rally is live, and the
                // animation has reached frame 1 of state 1, 2 or 3, since reachA and reachB are
                // both 1.
                if (idx != this.activeIdx && this.rallyActive && ((this.animStates[idx] == 1 && this.animFrames[idx] >> 4 >= TennisMatch.reachA) || (this.animStates[idx] == 2 && this.animFrames[idx] >> 4 >= TennisMatch.reachB) || (this.animStates[idx] == 3 && this.animFrames[idx] >> 4 >= 1))) {
                    // The ball must be level with the player or on their net side, and within a
                    // Manhattan distance of 80 << 4 = 1280 units.
                    if (((idx == this.topIdx && this.ballDepth <= this.positionY[idx]) || (idx != this.topIdx && this.ballDepth >= this.positionY[idx])) && Math.abs(this.positionX[idx] - this.ballX) + Math.abs(this.positionY[idx] - this.ballDepth) >> 4 < 80) {
                        if (!this.isComputer[idx]) {
                            // aceReady then lets the computer player swing back once.
                            this.aceReady = true;
                        }
                        this.hitBall(idx);
                    }
                    break;
                }
                // An animation that ends without contact returns the player to moving.
                if (this.animFrames[idx] == 0) {
                    this.strokeModes[idx] = 3;
                    this.setPlayerState(idx, 0, true);
                }
                break;
            }
            case 5: {
                this.advanceAnimation(idx);
                // Each time animFrames returns to 0, one run is counted off and the state
                // restarts; at 0 the player goes idle. endGame's count of 3 in state 11 therefore
                // plays that animation three times.
                if (this.animFrames[idx] == 0 && --this.celebrationCount > 0) {
                    this.setPlayerState(idx, this.animStates[idx], true);
                }
                if (this.celebrationCount <= 0) {
                    this.setPlayerState(idx, 0, true);
                    this.animFrames[idx] = 16;
                }
                break;
            }
        }
    }

    /**
     * Turns a contact into a return shot, aimed sideways by swing timing. elapsed is how far the
     * animation is past the contact frame, and window is the span to the last frame, both in
     * subframes times speed; a contact in the last frame does nothing. For example, state 1 has
     * window (7 - 1 - 1 << 4) * 10 = 800, and animFrames 40 gives elapsed (40 - 16) * 10 = 240, in
     * the second quarter.
     */
    private void hitBall(final int idx) {
        int elapsed = 0;
        int window = 0;
        if (this.animStates[idx] == 1) {
            elapsed = (this.animFrames[idx] - (TennisMatch.reachA << 4)) * TennisMatch.frameSpeeds[this.animStates[idx]];
            window = (TennisMatch.frameCounts[this.animStates[idx]] - 1 - TennisMatch.reachA << 4) * TennisMatch.frameSpeeds[this.animStates[idx]];
        }
        else if (this.animStates[idx] == 2) {
            elapsed = (this.animFrames[idx] - (TennisMatch.reachB << 4)) * TennisMatch.frameSpeeds[this.animStates[idx]];
            window = (TennisMatch.frameCounts[this.animStates[idx]] - 1 - TennisMatch.reachB << 4) * TennisMatch.frameSpeeds[this.animStates[idx]];
        }
        else {
            elapsed = (this.animFrames[idx] - 16) * TennisMatch.frameSpeeds[this.animStates[idx]];
            window = (TennisMatch.frameCounts[this.animStates[idx]] - 1 - 1 << 4) * TennisMatch.frameSpeeds[this.animStates[idx]];
        }
        if (elapsed < window) {
            // Aim sideways depending on how early or late the swing connects
            int aimSide;
            // The four quarters of the window map to four lanes: 648 or more to one side, -648 +
            // randomInt(1296) around the centre, randomInt(1296) on one side, and 648 or more to
            // the other side. State 1 versus 2 and the court end decide which side comes first.
            if (idx == this.topIdx) {
                if (this.animStates[idx] == 1) {
                    if (elapsed < window >> 2) {
                        aimSide = -(648 + TennisGame.randomInt(1296));
                    }
                    else if (elapsed < window >> 1) {
                        aimSide = -648 + TennisGame.randomInt(1296);
                    }
                    else if (elapsed < (window >> 1) + (window >> 2)) {
                        aimSide = TennisGame.randomInt(1296);
                    }
                    else {
                        aimSide = 648 + TennisGame.randomInt(1296);
                    }
                }
                else if (elapsed < window >> 2) {
                    aimSide = 648 + TennisGame.randomInt(1296);
                }
                else if (elapsed < window >> 1) {
                    aimSide = -648 + TennisGame.randomInt(1296);
                }
                else if (elapsed < (window >> 1) + (window >> 2)) {
                    aimSide = -TennisGame.randomInt(1296);
                }
                else {
                    aimSide = -(648 + TennisGame.randomInt(1296));
                }
            }
            else if (this.animStates[idx] == 1) {
                if (elapsed < window >> 2) {
                    aimSide = 648 + TennisGame.randomInt(1296);
                }
                else if (elapsed < window >> 1) {
                    aimSide = -648 + TennisGame.randomInt(1296);
                }
                else if (elapsed < (window >> 1) + (window >> 2)) {
                    aimSide = -TennisGame.randomInt(1296);
                }
                else {
                    aimSide = -(648 + TennisGame.randomInt(1296));
                }
            }
            else if (elapsed < window >> 2) {
                aimSide = -(648 + TennisGame.randomInt(1296));
            }
            else if (elapsed < window >> 1) {
                aimSide = -648 + TennisGame.randomInt(1296);
            }
            else if (elapsed < (window >> 1) + (window >> 2)) {
                aimSide = TennisGame.randomInt(1296);
            }
            else {
                aimSide = 648 + TennisGame.randomInt(1296);
            }
            // Random depth 1872..5615 into the receiver's half. The sign is flipped when topIdx
            // hits toward negative depth.
            int aimDepth = 1872 + TennisGame.randomInt(3744);
            if (idx == this.topIdx) {
                aimDepth = -aimDepth;
            }
            final short angle = TennisGame.angleTo(aimSide - this.ballX, this.ballDepth - aimDepth);
            int speed;
            int lift;
            // Shot kind 1, for example power rating 9: speed 145 + 18 = 163, lift 240 - 27 = 213.
            if (this.shotKinds[idx] == 1) {
                final int shotKind = 1;
                final int baseSpeed = 145;
                final int baseLift = 240;
                speed = baseSpeed + (this.powerFactors[this.characterIds[idx]] << 1);
                lift = baseLift - ((this.powerFactors[this.characterIds[idx]] << 1) + this.powerFactors[this.characterIds[idx]]);
                // Only key-driven entries (isComputer false) can earn a precise shot, and only by
                // choosing the shot the hint icon suggested.
                if (!this.isComputer[idx] && this.hitIndex == this.shotKinds[idx] && TennisGame.randomInt(32) == 0) {
                    this.shotPrecise = true;
                }
                else {
                    this.shotPrecise = false;
                }
            }
            else if (this.shotKinds[idx] == 2) {
                final int shotKind = 2;
                // Shot kind 2 is slower and higher, and ignores the power rating.
                speed = 95 + TennisGame.randomInt(20);
                lift = 320;
                // Matching the hint makes this shot precise when randomInt(3) is 0, against
                // randomInt(32) for kind 1.
                if (!this.isComputer[idx] && this.hitIndex == this.shotKinds[idx] && TennisGame.randomInt(3) == 0) {
                    this.shotPrecise = true;
                }
                else {
                    this.shotPrecise = false;
                }
            }
            else {
                // Shot kind 0 restarts from altitude 960, flat and fast: rating 11 gives speed 242
                // plus randomInt(20) and lift 88.
                this.ballAltitude = 960;
                final int shotKind = 0;
                final int baseSpeed = 220 + TennisGame.randomInt(20);
                final int baseLift = 110;
                speed = baseSpeed + (this.powerFactors[this.characterIds[idx]] << 1);
                lift = baseLift - (this.powerFactors[this.characterIds[idx]] << 1);
                if (!this.isComputer[idx] && this.hitIndex == this.shotKinds[idx] && TennisGame.randomInt(3) == 0) {
                    this.shotPrecise = true;
                }
                else {
                    this.shotPrecise = false;
                }
            }
            this.launchBall(idx, 1, 4, angle, speed, lift, true);
            // Drill scoring: in the timed drill a shot matching the hint earns 5 and any other
            // shot 1; in subMode 2 a match earns 5 and a mismatch ends the drill.
            if (this.mode == 4) {
                if (this.subMode == 1) {
                    if (this.hitIndex == this.shotKinds[idx]) {
                        this.scores[idx] += 5;
                    }
                    else {
                        ++this.scores[idx];
                    }
                }
                else if (this.subMode == 2) {
                    if (this.hitIndex == this.shotKinds[idx]) {
                        this.scores[idx] += 5;
                    }
                    else {
                        this.endGame();
                    }
                }
            }
            // Recovery pause before moving again. Example: speed 11 gives (5 << 6) = 320 ms plus
            // up to 199. The other player waits half as long.
            this.pauseTimers[idx] = (16 - this.speedFactors[this.characterIds[idx]] << 6) + TennisGame.randomInt(200);
            // The other player also gets a pause, half the length, before chasing.
            final int other = idx + 1 & 0x1;
            this.pauseTimers[other] = (16 - this.speedFactors[this.characterIds[other]] << 5) + TennisGame.randomInt(200);
        }
    }

    /**
     * Clears and refills the input flags for one player. Entries with isComputer false read the
     * keypad; entries with isComputer true are steered automatically toward targetXs/targetYs.
     */
    private void updateStatus(final int idx) {
        this.pressedLeft[idx] = false;
        this.pressedRight[idx] = false;
        this.pressedUp[idx] = false;
        this.pressedDown[idx] = false;
        this.swingRequested[idx] = false;
        this.volleyRequested[idx] = false;
        this.sliceRequested[idx] = false;
        this.steerLeftRequested[idx] = false;
        this.steerRightRequested[idx] = false;
        // Steering for key-driven players while a serve or rally ball is in flight. It runs before
        // the pause check, so it still works during a recovery pause, and pendingHits keeps the
        // first direction until launchBall resets it.
        if ((this.ballState == 3 || this.ballState == 4) && !this.isComputer[idx]) {
            if ((!this.game.leftHeld && !this.game.keys[5]) || this.pendingHits[idx] > 0) {
                if ((this.game.rightHeld || this.game.keys[6]) && this.pendingHits[idx] >= 0) {
                    this.pendingHits[idx] = 1;
                    this.steerRightRequested[idx] = true;
                }
            }
            else {
                this.pendingHits[idx] = -1;
                this.steerLeftRequested[idx] = true;
            }
        }
        // While the pause runs, all other flags stay false and the player does not move.
        if (this.pauseTimers[idx] > 0) {
            this.pauseTimers[idx] -= this.game.frameTime;
            return;
        }
        switch (this.strokeModes[idx]) {
            case 0: {
                if (!this.isComputer[idx]) {
                    // Left and right shuffle the waiting server; keys[4] is consumed, starts the
                    // toss and adds a 50 ms pause.
                    if (this.game.leftHeld) {
                        this.pressedLeft[idx] = true;
                    }
                    else if (this.game.rightHeld) {
                        this.pressedRight[idx] = true;
                    }
                    if (this.game.keys[4]) {
                        this.game.keys[4] = false;
                        this.swingRequested[idx] = true;
                        this.pauseTimers[idx] = 50;
                    }
                    break;
                }
                // A computer server tosses once the initPlayer pause ends, then waits 200 plus
                // randomInt(200) ms; case 1 then requests the swing on its first unpaused update.
                if (this.servingIdx == idx) {
                    this.swingRequested[idx] = true;
                    this.pauseTimers[idx] = 200 + TennisGame.randomInt(200);
                }
                break;
            }
            case 1: {
                if (!this.isComputer[idx]) {
                    if (this.game.keys[4]) {
                        this.game.keys[4] = false;
                        this.swingRequested[idx] = true;
                    }
                    break;
                }
                this.swingRequested[idx] = true;
                break;
            }
            case 3:
            case 4: {
                if (this.strokeModes[idx] == 3) {
                    // Key-driven players pick at most one shot per update, in the order keys[4],
                    // keys[7], keys[1], consuming that key.
                    if (!this.isComputer[idx]) {
                        if (this.game.keys[4]) {
                            this.game.keys[4] = false;
                            this.swingRequested[idx] = true;
                        }
                        else if (this.game.keys[7]) {
                            this.game.keys[7] = false;
                            this.volleyRequested[idx] = true;
                        }
                        else if (this.game.keys[1]) {
                            this.game.keys[1] = false;
                            this.sliceRequested[idx] = true;
                        }
                    }
                    else if (idx != this.activeIdx && this.rallyActive && this.aceReady && Math.abs(this.positionX[idx] - this.ballX) + Math.abs(this.positionY[idx] - this.ballDepth) >> 4 < 200) {
                        this.swingRequested[idx] = true;
                        this.aceReady = false;
                    }
                }
                // Movement here is automatic for both kinds of player; the pressed flags set below
                // only tell updatePlayer which running animation to show.
                int targetPX;
                int targetPY;
                // Reduces to idx != activeIdx and bounceCount <= 1. The receiver heads for its
                // target until the ball has bounced twice, while the hitter, and anyone after a
                // second bounce, returns to a spot 400 across and 7008 deep on their own side.
                if (idx != this.activeIdx && (idx == this.activeIdx || this.bounceCount <= 1)) {
                    targetPX = this.targetXs[idx];
                    targetPY = this.targetYs[idx];
                }
                else if (idx == this.topIdx) {
                    targetPX = 400;
                    targetPY = 7008;
                }
                else {
                    targetPX = -400;
                    targetPY = -7008;
                }
                // Movement per frame grows with speed. Example: speed 7 gives 96 + 28 = 124.
                final int step = 96 + (this.speedFactors[this.characterIds[idx]] << 2);
                // A player moves only while more than one step from the target, so they settle
                // within a step instead of stepping past it each update.
                if (this.positionX[idx] > targetPX + step) {
                    this.pressedLeft[idx] = true;
                    this.positionX[idx] -= step;
                }
                else if (this.positionX[idx] < targetPX - step) {
                    this.pressedRight[idx] = true;
                    this.positionX[idx] += step;
                }
                if (this.positionY[idx] > targetPY + step) {
                    this.pressedUp[idx] = true;
                    this.positionY[idx] -= step;
                    break;
                }
                if (this.positionY[idx] < targetPY - step) {
                    this.pressedDown[idx] = true;
                    this.positionY[idx] += step;
                }
                break;
            }
        }
    }

    /**
     * Switches the animation state and rewinds it when restart is set or the current subframe lies
     * beyond the new state's frames. Reversed states start from their last subframe (state 8, with
     * four frames, starts at (4 << 4) - 1 = 63) and the others at 0. The speed is reloaded from
     * frameSpeeds on every call.
     */
    private void setPlayerState(final int idx, final int state, final boolean restart) {
        if (idx == this.topIdx && state > 7) {
            return;
        }
        this.animStates[idx] = state;
        if (restart || this.animFrames[idx] >> 4 >= TennisMatch.frameCounts[state]) {
            if (TennisMatch.stateTypes[state] == 1) {
                this.animFrames[idx] = (TennisMatch.frameCounts[state] << 4) - 1;
            }
            else {
                this.animFrames[idx] = 0;
            }
        }
        this.animSpeeds[idx] = TennisMatch.frameSpeeds[state];
    }

    /**
     * Moves animFrames by animSpeeds according to the state's stateTypes entry; callers treat a
     * return to 0 as the end of a forward loop.
     */
    private void advanceAnimation(final int idx) {
        if (TennisMatch.stateTypes[this.animStates[idx]] == 2) {
            // Ping-pong animation
            this.animFrames[idx] += this.animSpeeds[idx];
            // Ping-pong example: state 0 has 3 frames and speed 4, so animFrames climbs to 48,
            // steps back to 44 with the sign flipped, and turns again once it drops below 0.
            if ((this.animSpeeds[idx] > 0 && this.animFrames[idx] >> 4 >= TennisMatch.frameCounts[this.animStates[idx]]) || (this.animSpeeds[idx] < 0 && this.animFrames[idx] < 0)) {
                this.animSpeeds[idx] = -this.animSpeeds[idx];
                this.animFrames[idx] += this.animSpeeds[idx];
            }
        }
        else if (TennisMatch.stateTypes[this.animStates[idx]] == 1) {
            // Reversed looping animation
            this.animFrames[idx] -= this.animSpeeds[idx];
            if (this.animFrames[idx] < 0) {
                this.animFrames[idx] = (TennisMatch.frameCounts[this.animStates[idx]] << 4) - 1;
            }
        }
        else {
            this.animFrames[idx] += this.animSpeeds[idx];
            // Forward loop example: state 4, with 7 frames at speed 10, wraps to 0 once it reaches
            // 7 << 4 = 112 or more.
            if (this.animFrames[idx] >> 4 >= TennisMatch.frameCounts[this.animStates[idx]]) {
                this.animFrames[idx] = 0;
            }
        }
    }

    /**
     * Awards the point to slot idx in scored play; practice modes ignore it. A winning point in a
     * normal game calls endGame before any score changes, and endGame picks the winner as the
     * higher score.
     */
    private void addPoint(final int idx) {
        if (this.mode < 4) {
            final int other = idx + 1 & 0x1;
            this.serveDone = true;
            if (!this.tiebreak) {
                // 3 against less than 3 wins, and 4 (advantage) wins. A point taken against
                // advantage puts the other side back to 3, which is deuce; otherwise the score
                // steps up.
                if (this.scores[idx] == 3 && this.scores[other] < 3) {
                    this.endGame();
                }
                else if (this.scores[idx] == 4) {
                    this.endGame();
                }
                else if (this.scores[other] == 4) {
                    --this.scores[other];
                }
                else {
                    ++this.scores[idx];
                }
            }
            else {
                ++this.scores[idx];
                // Tiebreak serve change: when the counter runs out the other player serves,
                // courtSide moves to the matching value of their pair (1 with 4, 2 with 3), the
                // counter resets to 2, and startPoint(false) restarts the point at once, flipping
                // within the new pair.
                if (--this.tiebreakCounter <= 0) {
                    ++this.servingIdx;
                    this.servingIdx &= 0x1;
                    if (this.courtSide == 1) {
                        this.courtSide = 4;
                    }
                    else if (this.courtSide == 2) {
                        this.courtSide = 3;
                    }
                    else if (this.courtSide == 3) {
                        this.courtSide = 2;
                    }
                    else if (this.courtSide == 4) {
                        this.courtSide = 1;
                    }
                    this.tiebreakCounter = 2;
                    this.startPoint(false);
                }
                // The tiebreak ends at 107 or more with a two-point lead: 107-105 ends it, 107-106
                // plays on.
                if (this.scores[idx] >= 107 && this.scores[other] <= this.scores[idx] - 2) {
                    this.endGame();
                }
            }
        }
    }

    /**
     * Closes a game or drill. In scored play it credits the game to the higher score, applies the
     * set and match rules, records finished sets in setHistory and moves to phase 2 (next game) or
     * phase 3 (match over). The WINS_GAME, WINS_SET and WINS messages are layered by priority so
     * the last and weightiest stays. Practice modes check the drill high score and end in phase 3;
     * then the HUD snapshot is refreshed and a celebration starts if the near player won.
     */
    private void endGame() {
        int extra = 0;
        int setOver = 0;
        int matchOver = 0;
        int first = -1;
        int second = -1;
        int winner;
        if (this.mode < 4) {
            if (this.scores[0] > this.scores[1]) {
                winner = 0;
            }
            else {
                winner = 1;
            }
            final int loser = winner + 1 & 0x1;
            this.phase = 2;
            this.pointTimer = 4000;
            int count = 1;
            ++this.games[winner];
            this.showMessage(Strings.PLAYER_SCHAAF + this.characterIds[winner], Strings.WINS_GAME, this.game.messageBaseY, 4000, 2);
            if (!this.tiebreak) {
                // A normal set goes to a tiebreak at 6-6 and is won 6 against 4 or fewer, or 7-5.
                // A deciding set runs longer: 8-8 starts a tiebreak, and it is won 6 against 4 or
                // fewer, 7 against 5 or fewer, 8 against 6 or fewer, or 9 against 7 or fewer.
                if (!this.lastGame) {
                    if (this.games[winner] == 6 && this.games[loser] == 6) {
                        this.tiebreak = true;
                        this.tiebreakCounter = 1;
                        // tiebreakCounter 1 makes the serve change after the first tiebreak point.
                        this.tiebreakServer = this.servingIdx;
                        this.showMessage(Strings.TIE_BREAK, -1, this.game.messageBaseY, 6000, 4);
                    }
                    else if ((this.games[winner] == 6 && this.games[loser] <= 4) || (this.games[winner] == 7 && this.games[loser] <= 5)) {
                        setOver = 1;
                    }
                }
                else if (this.games[winner] == 8 && this.games[loser] == 8) {
                    this.tiebreak = true;
                    this.tiebreakCounter = 1;
                    this.tiebreakServer = this.servingIdx;
                }
                else if ((this.games[winner] == 6 && this.games[loser] <= 4) || (this.games[winner] == 7 && this.games[loser] <= 5) || (this.games[winner] == 8 && this.games[loser] <= 6) || (this.games[winner] == 9 && this.games[loser] <= 7)) {
                    setOver = 1;
                }
            }
            else {
                // Winning the tiebreak game wins the set.
                setOver = 1;
            }
            if (setOver != 0) {
                this.showMessage(Strings.PLAYER_SCHAAF + this.characterIds[winner], Strings.WINS_SET, this.game.messageBaseY, 6000, 3);
                if (++this.setWins[winner] == TennisMatch.setTargets[this.setIndex]) {
                    matchOver = 1;
                    if (!this.isComputer[winner]) {
                        this.matchWon = true;
                    }
                    this.showMessage(Strings.PLAYER_SCHAAF + this.characterIds[winner], Strings.WINS, this.game.messageBaseY, 6000, 3);
                    this.phase = 3;
                    this.pointTimer = 5000;
                }
                // Row gameIndex receives the final game counts, then both counters restart for the
                // next set. lastGame is recomputed: with setTargets 3, after two sets 2 + 1 >= 3
                // makes the next set deciding.
                this.setHistory[this.gameIndex][0] = this.games[0];
                this.setHistory[this.gameIndex][1] = this.games[1];
                ++this.gameIndex;
                if (this.gameIndex + 1 >= TennisMatch.setTargets[this.setIndex]) {
                    this.lastGame = true;
                }
                else {
                    this.lastGame = false;
                }
                this.games[1] = 0;
                this.games[0] = 0;
            }
        }
        else {
            winner = this.topIdx;
            this.pointTimer = 2000;
            if (this.mode == 4) {
                // A drill score above the stored best for this subMode counts as a win for the
                // near player and lengthens the pause.
                if (this.scores[1] > this.game.menu.bestDrillScores[this.subMode]) {
                    winner = this.bottomIdx;
                    setOver = 1;
                    this.showMessage(Strings.NEW_HIGH_SCORE, -1, this.game.messageBaseY, 3000, 3);
                    this.pointTimer = 4000;
                }
                else if (this.subMode == 1) {
                    this.showMessage(Strings.OUT_OF_TIME, -1, this.game.messageBaseY, 3000, 3);
                }
                else if (this.subMode == 2) {
                    this.showMessage(Strings.YOU_LOSE, -1, this.game.messageBaseY, 3000, 3);
                }
            }
            this.phase = 3;
        }
        this.copyScores();
        if (winner == this.bottomIdx) {
            // Celebration animation for the bottom player
            this.strokeModes[winner] = 5;
            this.celebrationCount = 0;
            if (matchOver != 0) {
                // A match win in tournamentRound 3 of modes 0 and 1 gets state 10 five times,
                // other match wins state 11 three times, and a set win state 11 twice. A plain
                // game leaves the count at 0, so the celebration ends on the next update.
                if (this.game.menu.tournamentRound == 3 && (this.mode == 0 || this.mode == 1)) {
                    this.setPlayerState(winner, 10, true);
                    this.celebrationCount = 5;
                }
                else {
                    this.setPlayerState(winner, 11, true);
                    this.celebrationCount = 3;
                }
            }
            else if (setOver != 0) {
                this.setPlayerState(winner, 11, true);
                this.celebrationCount = 2;
            }
        }
    }

    /**
     * Puts the ball back in the server's hand at altitude 640, clears motion, predictions and the
     * trail, and reopens the rally and aceReady for the new point.
     */
    private void resetServe() {
        this.ballState = 1;
        this.rallyActive = true;
        this.shotPrecise = false;
        this.aceReady = true;
        if (this.servingIdx == this.topIdx) {
            this.ballX = this.positionX[this.servingIdx] + 320;
            this.ballDepth = this.positionY[this.servingIdx] - 64;
        }
        else {
            this.ballX = this.positionX[this.servingIdx] - 320;
            this.ballDepth = this.positionY[this.servingIdx] + 64;
        }
        this.ballAltitude = 640;
        this.ballDir = 0;
        this.ballSpeed = 0;
        this.ballVertVel = 0;
        this.landX = -1;
        this.landY = -1;
        this.bounceX = -1;
        this.bounceY = -1;
        this.trailIndex = 0;
        for (int i = 0; i < 8; ++i) {
            this.trailX[i] = -1;
            this.trailY[i] = -1;
        }
    }

    /**
     * Moves the ball according to ballState and applies the rules. A held ball (state 1) moves
     * only while bouncing below 640, and a tossed ball (2) flies freely; served and rally balls (3
     * and 4) are steered, stopped by the net, bounced or rolled, and judged on their bounces.
     */
    private void updateBall() {
        boolean bounced = false;
        switch (this.ballState) {
            case 1: {
                // A held ball rebounds off the ground and is caught again at 640.
                if (this.ballAltitude < 640) {
                    this.moveBall();
                }
                if (this.ballAltitude <= 0) {
                    this.ballAltitude = -this.ballAltitude;
                    this.ballVertVel = -this.ballVertVel;
                }
                if (this.ballAltitude > 640) {
                    this.ballAltitude = 640;
                    this.ballVertVel = 0;
                }
                break;
            }
            case 2: {
                this.moveBall();
                break;
            }
            case 3:
            case 4: {
                final int prevX = this.ballX;
                final int prevAltitude = this.ballAltitude;
                final int prevDepth = this.ballDepth;
                this.moveBall();
                // The old spin's effect on heading, landing point and the receiver's target is
                // removed, spin changes by the shot's spinTable step, and the new effect is added
                // back, so the effects never stack.
                if (this.bounceCount == 0 && (this.steerLeftRequested[this.activeIdx] || this.steerRightRequested[this.activeIdx])) {
                    // Player steers the ball sideways before the first bounce
                    if (this.activeIdx == this.bottomIdx) {
                        this.ballDir -= this.spin / 256;
                    }
                    else {
                        this.ballDir += this.spin / 256;
                    }
                    // The receiver's target moves by spin / 2 as well, so they keep chasing the
                    // steered landing point.
                    this.targetXs[this.activeIdx + 1 & 0x1] -= this.spin / 2;
                    this.landX -= this.spin / 2;
                    if (this.steerLeftRequested[this.activeIdx]) {
                        this.spin -= this.spinTable[this.shotKinds[this.activeIdx]];
                    }
                    else {
                        this.spin += this.spinTable[this.shotKinds[this.activeIdx]];
                    }
                    if (this.activeIdx == this.bottomIdx) {
                        this.ballDir += this.spin / 256;
                    }
                    else {
                        this.ballDir -= this.spin / 256;
                    }
                    this.targetXs[this.activeIdx + 1 & 0x1] += this.spin / 2;
                    this.landX += this.spin / 2;
                }
                // A ball that crosses depth 0 below altitude 320 is stopped at its previous
                // position with no horizontal speed and drops, and the rally closes. In scored
                // play a serve into the net is a fault, with the second giving the receiver the
                // point, and a rally shot gives the hitter's opponent the point; mode 5 variant 0
                // records only a single fault.
                if (((prevDepth > 0 && this.ballDepth < 0) || (prevDepth < 0 && this.ballDepth > 0)) && this.ballAltitude < 320) {
                    // Ball hit the net
                    this.ballX = prevX;
                    this.ballAltitude = prevAltitude;
                    this.ballDepth = prevDepth;
                    this.ballSpeed = 0;
                    if (this.ballVertVel > 0) {
                        this.ballVertVel = 0;
                    }
                    this.rallyActive = false;
                    if (this.mode < 4 || (this.mode == 5 && this.variant == 0)) {
                        if (this.ballState == 3) {
                            if (this.mode < 4) {
                                if (++this.faultCount > 1) {
                                    this.addPoint(this.servingIdx + 1 & 0x1);
                                    this.showMessage(Strings.DOUBLE_FAULT, -1, this.game.messageBaseY, 2000, 1);
                                }
                                else {
                                    this.showMessage(Strings.FAULT, -1, this.game.messageBaseY, 2000, 1);
                                }
                            }
                            else {
                                this.faultCount = 1;
                                this.showMessage(Strings.FAULT, -1, this.game.messageBaseY, 2000, 1);
                            }
                        }
                        else {
                            this.addPoint(this.activeIdx + 1 & 0x1);
                        }
                    }
                }
                if (this.ballAltitude <= 0) {
                    // A ball falling faster than 64 per update bounces: horizontal speed halves,
                    // and the rebound keeps 1/2 of the vertical speed on surface 1, 1/2 - 1/16 on
                    // surface 2 and 1/2 + 1/8 elsewhere. For example, -160 rebounds at 80, 70 or
                    // 100.
                    if (this.ballVertVel < -64) {
                        this.ballSpeed >>= 1;
                        this.ballAltitude = -this.ballAltitude;
                        if (this.surface == 1) {
                            this.ballVertVel = -(this.ballVertVel >> 1);
                        }
                        else if (this.surface == 2) {
                            this.ballVertVel = -((this.ballVertVel >> 1) - (this.ballVertVel >> 4));
                        }
                        else {
                            this.ballVertVel = -((this.ballVertVel >> 1) + (this.ballVertVel >> 3));
                        }
                        bounced = true;
                        ++this.bounceCount;
                        break;
                    }
                    // A slow drop rolls instead: altitude stays 0 and speed halves each update
                    // until speed >> 1 is 0, when the ball is dead and update starts the next
                    // point.
                    this.ballAltitude = 0;
                    this.ballVertVel = 0;
                    this.ballSpeed >>= 1;
                    if (this.ballSpeed >> 1 == 0) {
                        this.ballState = 0;
                    }
                }
                break;
            }
        }
        if (bounced && this.rallyActive) {
            if (this.ballState == 3) {
                // The first bounce of a serve must land in the box for courtSide: depth within
                // 4032 of the net on the receiver's side, and x between 0 and 2592 on the side
                // that courtSide names.
                if (this.bounceCount == 1) {
                    boolean fault = false;
                    switch (this.courtSide) {
                        case 1: {
                            if (this.ballDepth >= -4032 && this.ballDepth < 0 && this.ballX <= 2592 && this.ballX >= 0) {
                                break;
                            }
                            fault = true;
                            break;
                        }
                        case 2: {
                            if (this.ballDepth >= -4032 && this.ballDepth < 0 && this.ballX >= -2592 && this.ballX <= 0) {
                                break;
                            }
                            fault = true;
                            break;
                        }
                        case 3: {
                            if (this.ballDepth <= 4032 && this.ballDepth > 0 && this.ballX <= 2592 && this.ballX >= 0) {
                                break;
                            }
                            fault = true;
                            break;
                        }
                        case 4: {
                            if (this.ballDepth <= 4032 && this.ballDepth > 0 && this.ballX >= -2592 && this.ballX <= 0) {
                                break;
                            }
                            fault = true;
                            break;
                        }
                    }
                    if (fault) {
                        if (this.mode < 4) {
                            this.rallyActive = false;
                            ++this.faultCount;
                            if (this.faultCount > 1) {
                                this.addPoint(this.servingIdx + 1 & 0x1);
                                this.showMessage(Strings.DOUBLE_FAULT, -1, this.game.messageBaseY, 2000, 1);
                            }
                            else {
                                this.showMessage(Strings.FAULT, -1, this.game.messageBaseY, 2000, 1);
                                this.game.sounds.play2(Sounds.SOUND_LINE_CALL, 128, 1);
                            }
                        }
                        else if (this.mode == 5 && this.variant == 0) {
                            this.rallyActive = false;
                            this.faultCount = 1;
                            this.showMessage(Strings.FAULT, -1, this.game.messageBaseY, 2000, 1);
                            this.game.sounds.play2(Sounds.SOUND_LINE_CALL, 128, 1);
                        }
                    }
                    else {
                        // A good serve clears faultCount, so the next point flips sides instead of
                        // repeating a second serve.
                        this.faultCount = 0;
                    }
                }
                else if (this.bounceCount == 2) {
                    if (this.mode == 4 && this.subMode == 2) {
                        this.endGame();
                    }
                    this.rallyActive = false;
                    if (this.mode < 4) {
                        this.addPoint(this.servingIdx);
                        ++this.doubleFaults[this.servingIdx];
                        this.showMessage(Strings.ACE, -1, this.game.messageBaseY, 2000, 1);
                    }
                }
            }
            else if (this.ballState == 4 && (this.mode < 4 || (this.mode == 5 && this.variant == 0))) {
                // Rally judgement in scored play and mode 5 variant 0: a first bounce outside the
                // opponent's half gives the opponent the point, and a second bounce gives the
                // hitter the point.
                if (this.bounceCount == 1) {
                    if (this.activeIdx == this.topIdx) {
                        // A rally shot must first bounce inside the bottom half: depth up to
                        // 7488 from the net and |x| ≤ 2592.
                        if (this.ballDepth < -7488 || this.ballDepth >= 0 || this.ballX > 2592 || this.ballX < -2592) {
                            this.rallyActive = false;
                            this.addPoint(this.bottomIdx);
                            // Skips repeating the call while OUT is already showing.
                            if (this.messageId != Strings.OUT) {
                                this.showMessage(Strings.OUT, -1, this.game.messageBaseY, 2000, 1);
                                this.game.sounds.play2(Sounds.SOUND_LINE_CALL, 128, 1);
                            }
                        }
                    }
                    else if (this.ballDepth > 7488 || this.ballDepth <= 0 || this.ballX > 2592 || this.ballX < -2592) {
                        this.rallyActive = false;
                        this.addPoint(this.topIdx);
                        if (this.messageId != Strings.OUT) {
                            this.showMessage(Strings.OUT, -1, this.game.messageBaseY, 2000, 1);
                            this.game.sounds.play2(Sounds.SOUND_LINE_CALL, 128, 1);
                        }
                    }
                }
                else if (this.bounceCount > 1) {
                    this.rallyActive = false;
                    this.addPoint(this.activeIdx);
                }
            }
        }
        if (this.mode == 4 && this.subMode == 0 && this.activeIdx != -1 && bounced && !this.isComputer[this.activeIdx] && this.bounceCount == 1) {
            // Target practice: score by distance to the target
            short messageId = 0;
            // Distance is Manhattan in units of 16: below 40, 70 and 110 it earns 100, 50 and 25
            // points, with the message one line lower than usual.
            final int distance = Math.abs(this.targetX - this.ballX) + Math.abs(this.targetY - this.ballDepth) >> 4;
            if (distance < 40) {
                this.scores[1] += 100;
                messageId = Strings.BONUS_100;
            }
            else if (distance < 70) {
                this.scores[1] += 50;
                messageId = Strings.BONUS_50;
            }
            else if (distance < 110) {
                this.scores[1] += 25;
                messageId = Strings.BONUS_25;
            }
            if (messageId != 0) {
                this.showMessage(messageId, -1, this.game.messageBaseY + this.game.lineHeight, 2000, 1);
            }
        }
    }

    /**
     * Starts a flight from hitter with the given kind, state, heading, speed and lift. It does
     * nothing unless the rally is live and hitter did not launch the previous ball, which prevents
     * repeated contact. With predict set it also runs predictLanding, sends the receiver toward
     * the reachable point and sets the hint icon for a key-driven receiver.
     */
    private void launchBall(final int hitter, final int shotType, final int ballState, final int ballDir, final int ballSpeed, final int ballVertVel, final boolean predict) {
        if (this.rallyActive && hitter != this.activeIdx) {
            this.pendingHits[hitter] = 0;
            if (ballSpeed > 0) {
                // Shown speed: a launch speed of 176 gives 88 plus randomInt(22).
                this.shotPower = (ballSpeed >> 1) + TennisGame.randomInt(ballSpeed >> 3);
            }
            else {
                this.shotPower = 0;
            }
            if (ballState != 2) {
                // The toss, state 2, plays no hit sound.
                this.game.sounds.play2((byte)(Sounds.SOUND_HIT_1 + TennisGame.randomInt(3)), 128, 1);
            }
            if (ballState == 3 && this.shotPower > this.bestShotPower[hitter]) {
                this.bestShotPower[hitter] = this.shotPower;
            }
            // Every launch starts from at least hand height 640.
            if (this.ballAltitude < 640) {
                this.ballAltitude = 640;
            }
            this.activeIdx = hitter;
            this.shotType = shotType;
            this.ballState = ballState;
            this.ballDir = ballDir;
            this.ballSpeed = ballSpeed;
            this.ballVertVel = ballVertVel;
            this.bounceCount = 0;
            this.spin = 0;
            if (predict) {
                this.predictLanding();
                final int receiver = hitter + 1 & 0x1;
                this.targetXs[receiver] = this.landX;
                this.targetYs[receiver] = this.landY;
                // The receiver's target stops 480 short of the landing point on the side they
                // approach from: a receiver at x 0 with a landing at 1000 aims for 520.
                if (this.positionX[receiver] < this.targetXs[receiver]) {
                    this.targetXs[receiver] -= 480;
                }
                else {
                    this.targetXs[receiver] += 480;
                }
                if (!this.isComputer[receiver]) {
                    if (this.mode == 4 && this.subMode == 2) {
                        this.setHitIndicator(TennisGame.randomInt(3), 1500);
                    }
                    else if (receiver == this.topIdx) {
                        // Hint by bounce depth for the top receiver: before 2016 gives icon 0,
                        // beyond 5760 icon 2, and between them icon 1; the signs are mirrored for
                        // the bottom receiver.
                        if (this.bounceY < 2016) {
                            this.setHitIndicator(0, 1500);
                        }
                        else if (this.bounceY > 5760) {
                            this.setHitIndicator(2, 1500);
                        }
                        else {
                            this.setHitIndicator(1, 1500);
                        }
                    }
                    else if (this.bounceY > -2016) {
                        this.setHitIndicator(0, 1500);
                    }
                    else if (this.bounceY < -5760) {
                        this.setHitIndicator(2, 1500);
                    }
                    else {
                        this.setHitIndicator(1, 1500);
                    }
                }
            }
        }
    }

    /**
     * Advances the ball one frame. Direction is a 256-step angle and the sin/cos results are
     * scaled by 1024, so the >> 8 moves four units per unit of speed. Gravity of 32 applies only
     * above height 64.
     */
    private void moveBall() {
        boolean reflected = false;
        this.ballX += TennisGame.sinOf((short)this.ballDir) * this.ballSpeed >> 8;
        this.ballDepth += TennisGame.cosOf((short)this.ballDir) * this.ballSpeed >> 8;
        this.ballAltitude += this.ballVertVel;
        if (this.ballAltitude > 64) {
            this.ballVertVel -= 32;
        }
        // Side walls at x ±4624 reflect the heading per quadrant: 40 becomes -40, masked to 216,
        // and 100 becomes 192 - 36 = 156.
        if (this.ballX < -4624 || this.ballX > 4624) {
            if (this.ballDir < 64) {
                this.ballDir = -this.ballDir;
            }
            else if (this.ballDir < 128) {
                this.ballDir = 192 - (this.ballDir - 64);
            }
            else if (this.ballDir < 192) {
                this.ballDir = 256 - this.ballDir;
            }
            else {
                this.ballDir = 64 - (this.ballDir - 192);
            }
            reflected = true;
        }
        // Only the far end has a back wall, at depth 12480: 30 becomes 98 and 200 becomes 184.
        if (this.ballDepth > 12480) {
            if (this.ballDir < 64) {
                this.ballDir = 128 - this.ballDir;
            }
            else if (this.ballDir < 128) {
                this.ballDir = 128 - this.ballDir;
            }
            else if (this.ballDir < 192) {
                this.ballDir = -(this.ballDir - 128);
            }
            else {
                this.ballDir = 128 + (256 - this.ballDir);
            }
            reflected = true;
        }
        // After a reflection the ball moves once more at half speed along the new heading.
        if (reflected) {
            this.ballDir &= 0xFF;
            this.ballSpeed >>= 1;
            this.ballX += TennisGame.sinOf((short)this.ballDir) * this.ballSpeed >> 8;
            this.ballDepth += TennisGame.cosOf((short)this.ballDir) * this.ballSpeed >> 8;
        }
    }

    // Simulates the flight to find the bounce point and where the ball can be reached after it
    private void predictLanding() {
        // Saves the position and vertical speed, runs the same integration as moveBall without
        // walls until the altitude drops below 0, and then restores them; heading and speed are
        // never changed.
        final int savedX = this.ballX;
        final int savedAltitude = this.ballAltitude;
        final int savedDepth = this.ballDepth;
        final int savedVertVel = this.ballVertVel;
        do {
            this.ballX += TennisGame.sinOf((short)this.ballDir) * this.ballSpeed >> 8;
            this.ballDepth += TennisGame.cosOf((short)this.ballDir) * this.ballSpeed >> 8;
            this.ballAltitude += this.ballVertVel;
            if (this.ballAltitude > 64) {
                this.ballVertVel -= 32;
            }
        } while (this.ballAltitude >= 0);
        this.bounceX = this.ballX;
        this.bounceY = this.ballDepth;
        // After the bounce point, rally shots (type 1) advance 3 more steps at launch speed,
        // serves and machine deliveries 5, and the toss none.
        if (this.shotType != 2) {
            int steps;
            if (this.shotType == 1) {
                steps = 3;
            }
            else {
                steps = 5;
            }
            do {
                this.ballX += TennisGame.sinOf((short)this.ballDir) * this.ballSpeed >> 8;
                this.ballDepth += TennisGame.cosOf((short)this.ballDir) * this.ballSpeed >> 8;
            } while (--steps > 0);
        }
        this.landX = this.ballX;
        this.landY = this.ballDepth;
        this.ballX = savedX;
        this.ballAltitude = savedAltitude;
        this.ballDepth = savedDepth;
        this.ballVertVel = savedVertVel;
    }

    // Perspective projection of a court position onto the screen
    private void projectPoint(final int x, final int height, final int depth) {
        // Depth is shifted by 29884 and height by -16542, then both are rotated by step 138 of the
        // 256-step angle to give distance and elevation. Screen offsets scale by 690 and 517 over
        // that distance, and x is subtracted, so positive court x lands left of originX.
        final int angle = 138;
        final int shiftedDepth = depth - -29884;
        final int shiftedHeight = height - 16542;
        int distance = shiftedDepth * TennisGame.cosOf((short)angle) - shiftedHeight * TennisGame.sinOf((short)angle) >> 10;
        final int elevation = shiftedHeight * TennisGame.cosOf((short)angle) + shiftedDepth * TennisGame.sinOf((short)angle) >> 10;
        // Guards the divisions below against zero.
        if (distance == 0) {
            ++distance;
        }
        this.screenX = this.originX - x * 690 / distance;
        this.screenY = this.originY - elevation * 517 / distance;
        this.screenY += (shiftedHeight + 16542) * 517 / distance;
    }

    /**
     * Replaces the message when the new priority is at least the current one: WINS_GAME at 2 gives
     * way to WINS_SET at 3, while a FAULT at 1 is dropped until the timer clears the higher
     * message. Passing id -1 clears the message and drops the priority to -1, so any message can
     * follow.
     */
    private void showMessage(final int id, final int id2, final int y, final int duration, final int priority) {
        if (priority >= this.messagePriority) {
            this.messageId = id;
            this.messageId2 = id2;
            this.messageY = y;
            this.messageTimer = duration;
            if (id == -1) {
                this.messagePriority = -1;
            }
            else {
                this.messagePriority = priority;
            }
        }
    }

    private void setHitIndicator(final int hitIndex, final int hitTimer) {
        this.hitIndex = hitIndex;
        this.hitTimer = hitTimer;
    }

    /**
     * Counts the help icon and the message down by frameTime, steps the resume sequence, and
     * slides the HUD 3 pixels per update toward its target.
     */
    private void tickTimers() {
        if (this.hitTimer > 0) {
            this.hitTimer -= this.game.frameTime;
            if (this.hitTimer < 0) {
                this.hitTimer = 0;
            }
        }
        if (this.messageId != -1) {
            this.messageTimer -= this.game.frameTime;
            if (this.messageTimer <= 0) {
                // While suspended, GET_READY is followed by PLAY at priority 4; when PLAY expires,
                // suspended is cleared.
                if (this.suspended && this.messageId == Strings.GET_READY) {
                    this.showMessage(Strings.PLAY, -1, this.game.messageBaseY, 2000, 4);
                }
                else {
                    this.suspended = false;
                    this.messageId = -1;
                    this.messagePriority = -1;
                }
            }
        }
        if (this.mode < 4) {
            // In scored play the HUD hides while a serve or rally ball has bounced fewer than two
            // times, and on screens 140 high or less while the near player's strokeModes is below
            // 3, but not in phase 0.
            if (((this.bounceCount < 2 && (this.ballState == 3 || this.ballState == 4)) || (this.game.screenHeight <= 140 && this.strokeModes[this.bottomIdx] < 3)) && this.phase != 0) {
                this.hudHideFlag = 1;
            }
            else {
                this.hudHideFlag = 0;
            }
        }
        if (this.hudHideFlag == 1 && this.hudOffset > -this.hudHeight) {
            this.hudOffset -= 3;
        }
        else if (this.hudHideFlag == 0 && this.hudOffset < 0) {
            // Slides in 3 pixels per update and stops exactly at 0.
            this.hudOffset += 3;
            if (this.hudOffset > 0) {
                this.hudOffset = 0;
            }
        }
    }

    /**
     * Snapshot for the HUD, taken at each point start and at each endGame.
     */
    private void copyScores() {
        for (int i = 0; i < 2; ++i) {
            this.savedScores[i] = this.scores[i];
            this.savedGames[i] = this.games[i];
            this.savedSetWins[i] = this.setWins[i];
        }
    }

    /**
     * Draws the scoreboard offset by hudOffset, then the hint icon and the current message, or the
     * serve speed when no message shows. Scored play lists name, points, games and sets for each
     * slot, with a red mark beside the server; mode 4 shows its points and best score, plus balls
     * left or time left.
     */
    private void drawHud(final Graphics graphics) {
        int spareA = 0;
        int spareB = 0;
        int spareC = 0;
        int spareD = 0;
        int spareE = 0;
        int lineY = 3;
        if (this.hudOffset > -this.hudHeight) {
            graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            if (this.mode < 4) {
                final int visibleHeight = this.hudOffset + this.hudHeight;
                // Columns are laid out right to left from the screen edge: sets, games and points,
                // with the serve mark 7 pixels left of the points column.
                final int setsX = this.game.screenWidth - this.game.margin - 5;
                final int setsTextX = setsX + 4;
                final int gamesX = setsX - (this.game.margin + 6);
                final int gamesTextX = gamesX + 4;
                final int pointsX = gamesX - ((this.game.margin << 1) + 6);
                final int pointsTextX = pointsX + this.game.margin + 4;
                final int serveMarkX = pointsX - 7;
                final int serveMarkOffset = 4;
                if (this.scoreboardImage != null) {
                    graphics.drawImage(this.scoreboardImage, 0, this.hudOffset, 0);
                }
                else {
                    graphics.setColor(0);
                    graphics.fillRect(0, this.hudOffset, this.game.screenWidth, 29);
                }
                // Each player's row sits lineHeight + 4 below the previous one.
                for (int i = 0; i < 2; ++i) {
                    this.game.drawText(graphics, Strings.getString(Strings.PLAYER_SCHAAF + this.characterIds[i]), 2, this.hudOffset + lineY, Graphics.LEFT | Graphics.TOP, -1, false);
                    // Normal-game scores index point names via SCORE_0. Tiebreak scores (100
                    // and up) are shown as numbers after subtracting 100.
                    if (this.savedScores[i] < 100) {
                        this.game.drawText(graphics, Strings.getString(Strings.SCORE_0 + this.savedScores[i]), pointsTextX, this.hudOffset + lineY, Graphics.HCENTER | Graphics.TOP, -1, false);
                    }
                    else {
                        this.game.drawText(graphics, Integer.toString(this.savedScores[i] - 100), pointsTextX, this.hudOffset + lineY, Graphics.HCENTER | Graphics.TOP, -1, false);
                    }
                    this.game.drawText(graphics, Integer.toString(this.savedGames[i]), gamesTextX, this.hudOffset + lineY, Graphics.LEFT | Graphics.TOP, -1, false);
                    this.game.drawText(graphics, Integer.toString(this.savedSetWins[i]), setsTextX, this.hudOffset + lineY, Graphics.LEFT | Graphics.TOP, -1, false);
                    if (i == this.servingIdx) {
                        // The rows' text keeps its colour across the red serve mark.
                        final int textColor = graphics.getColor();
                        graphics.setColor(0xff0000);
                        graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                        graphics.fillRect(serveMarkX, this.hudOffset + lineY + serveMarkOffset, 4, 4);
                        graphics.setColor(textColor);
                    }
                    lineY += this.game.lineHeight + 4;
                }
            }
            if (this.mode == 4) {
                graphics.setColor(0x808080);
                graphics.fillRect(0, this.hudOffset, this.game.screenWidth, this.hudHeight);
                graphics.setColor(0xffffff);
                graphics.drawRect(0, this.hudOffset, this.game.screenWidth, this.hudHeight);
                int rowY = 3;
                this.game.drawText(graphics, new StringBuffer().append(Strings.getString(Strings.POINTS_LABEL)).append(Integer.toString(this.scores[1])).toString(), 2, this.hudOffset + rowY, Graphics.LEFT | Graphics.TOP, -1, false);
                this.game.drawText(graphics, new StringBuffer().append(Strings.getString(Strings.HI_SCORE_LABEL)).append(Integer.toString(this.game.menu.bestDrillScores[this.subMode])).toString(), this.game.screenWidth - 2, this.hudOffset + rowY, Graphics.RIGHT | Graphics.TOP, -1, false);
                if (this.subMode == 0) {
                    rowY += this.game.lineHeight + 3;
                    this.game.drawText(graphics, new StringBuffer().append(Strings.getString(Strings.BALLS_LABEL)).append(Integer.toString(this.attempts)).toString(), 2, this.hudOffset + rowY, Graphics.LEFT | Graphics.TOP, -1, false);
                }
                if (this.subMode == 1) {
                    // Time as minutes and seconds: 60999 ms gives 1:00 and 9500 ms gives 0:09.
                    final int totalSeconds = this.timeRemaining / 1000;
                    final int minutes = totalSeconds / 60;
                    final int seconds = totalSeconds % 60;
                    String str;
                    if (seconds > 9) {
                        str = new StringBuffer().append(minutes).append(":").append(seconds).toString();
                    }
                    else if (seconds > 0) {
                        str = new StringBuffer().append(minutes).append(":0").append(seconds).toString();
                    }
                    else {
                        str = new StringBuffer().append(minutes).append(":00").toString();
                    }
                    final int timeY = rowY + (this.game.lineHeight + 1);
                    this.game.drawText(graphics, str, this.game.screenWidth - 2, this.hudOffset + timeY, Graphics.RIGHT | Graphics.TOP, -1, false);
                }
            }
        }
        // The hint icon shows while hitTimer runs, when help is on or in the subMode 2 drill, but
        // never in the target drill; it is clipped to cell hitIndex of the strip.
        if ((this.mode != 4 || this.subMode != 0) && (this.game.menu.helpOn || (this.mode == 4 && this.subMode == 2)) && this.hitIndex != -1 && this.hitTimer > 0 && this.helpIconsImage != null) {
            final int iconY = this.game.messageBaseY - (this.helpIconHeight >> 1);
            graphics.setClip(4, iconY, this.helpIconWidth, this.helpIconHeight);
            graphics.drawImage(this.helpIconsImage, 4 - this.helpIconWidth * this.hitIndex, iconY, Graphics.LEFT | Graphics.TOP);
        }
        if (this.messageId != -1) {
            this.game.drawText(graphics, Strings.getString(this.messageId), this.game.screenCenterX, this.messageY, Graphics.HCENTER | Graphics.TOP, 0xffffff, false);
            if (this.messageId2 != -1) {
                this.game.drawText(graphics, Strings.getString(this.messageId2), this.game.screenCenterX, this.messageY + (this.game.lineHeight + (this.game.lineHeight >> 1)), Graphics.HCENTER | Graphics.TOP, 0xffffff, false);
            }
        }
        else if (this.ballState == 3 && !this.isComputer[this.servingIdx] && this.bounceCount < 2) {
            final String string = new StringBuffer().append(Integer.toString(this.shotPower)).append(Strings.getString(Strings.UNIT_MPH)).toString();
            this.game.drawText(graphics, string, this.game.screenCenterX, this.game.messageBaseY, Graphics.HCENTER | Graphics.TOP, 0xffffff, false);
        }
    }

    /**
     * Drives the ball machine in slot 0 for practice modes other than mode 5 variant 0. Stroke
     * mode 0 fires one ball and switches to 3; mode 3 waits for the drill's condition, then sets 0
     * so the next ball fires.
     */
    private void updateService() {
        if (this.mode == 5 && this.variant == 0) {
            return;
        }
        final int machine = 0;
        switch (this.strokeModes[machine]) {
            case 0: {
                // Reopens the rally and clears activeIdx so launchBall accepts the machine's shot.
                this.rallyActive = true;
                this.activeIdx = -1;
                this.ballAltitude = 640;
                this.ballDepth = 7487;
                // Variant 2 fires a rally-type shot from aimX toward a random x at depth -2016;
                // other setups fire a serve-type ball from x 0 with heading 118 plus
                // randomInt(20).
                if (this.mode == 5 && this.variant == 2) {
                    this.ballX = this.aimX;
                    final int aimSide = -1296 + TennisGame.randomInt(2592);
                    final int aimDepthUnused = -(1872 + TennisGame.randomInt(3744));
                    final int aimDepth = -2016;
                    final int speed = 170 + TennisGame.randomInt(15);
                    this.launchBall(machine, 1, 3, TennisGame.angleTo(aimSide - this.ballX, this.ballDepth - aimDepth), speed, 200, true);
                }
                else {
                    this.ballX = 0;
                    this.launchBall(machine, 3, 3, 118 + TennisGame.randomInt(20), 180, 144, true);
                }
                this.shotPrecise = false;
                this.altAimed = false;
                // Each delivery uses one ball of the target drill.
                --this.attempts;
                this.strokeModes[machine] = 3;
                break;
            }
            case 3: {
                // Target drill: once the ball dies the drill ends if no balls remain, otherwise
                // the next ball fires. After the ball dies or bounces twice the target moves, once
                // per ball.
                if (this.mode == 4 && this.subMode == 0) {
                    if (this.ballState == 0) {
                        if (this.attempts == 0) {
                            this.endGame();
                        }
                        else {
                            this.strokeModes[machine] = 0;
                            this.shotPrecise = false;
                        }
                    }
                    if ((this.ballState != 0 && this.bounceCount <= 1) || this.altAimed || this.attempts <= 0) {
                        break;
                    }
                    // Move the target for the next attempt
                    this.altAimed = true;
                    this.targetX = -2592 + TennisGame.randomInt(5184);
                    this.targetY = 5760;
                    break;
                }
                if (this.mode == 4 && this.subMode == 1) {
                    // Timed drill: the next ball fires when the player's return is 1600 beyond
                    // them toward the net, or when the machine's own ball dies or bounces twice.
                    if ((this.activeIdx == this.bottomIdx && this.ballDepth > this.positionY[this.bottomIdx] + 1600) || (this.activeIdx == this.topIdx && (this.ballState == 0 || this.bounceCount > 1))) {
                        this.strokeModes[machine] = 0;
                    }
                    break;
                }
                if (this.mode == 5 && this.variant == 2) {
                    // Variant 2: the next ball fires when a ball on the far side passes 10688 or
                    // bounces twice, or dies on the near side; meanwhile the machine follows the
                    // ball's x within ±3456.
                    if ((this.ballDepth > 0 && (this.ballDepth > 10688 || this.bounceCount > 1)) || (this.ballDepth < 0 && this.ballState == 0)) {
                        this.strokeModes[machine] = 0;
                    }
                    if (this.ballX > -3456 && this.ballX < 3456) {
                        this.aimX = this.ballX;
                    }
                    break;
                }
                // Other setups fire again once the ball dies.
                if (this.ballState == 0) {
                    this.strokeModes[machine] = 0;
                }
                break;
            }
        }
    }

    static {
        stateTypes = new int[] { 2, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0 };
        frameOffsets = new int[] { 0, 3, 10, 16, 23, 30, 34, 38, 42, 42, 46, 51 };
        frameCounts = new int[] { 3, 7, 6, 7, 7, 4, 4, 4, 4, 4, 5, 5 };
        frameSpeeds = new int[] { 4, 10, 10, 10, 10, 10, 10, 10, 10, 10, 5, 5 };
        serveHitFrame = TennisMatch.frameCounts[4] >> 1;
        reachA = (TennisMatch.frameCounts[1] >> 1) - 2;
        reachB = (TennisMatch.frameCounts[2] >> 1) - 2;
        surfaceImageNames = new String[] { "Clay_176x208", "Blue_176x208", "Grass_176x208", "Synth_176x208" };
        // Sets needed to win the match for setIndex 0, 1 and 2.
        setTargets = new int[] { 1, 2, 3 };
        topPlayerFrames = new int[][] { { 0, 0, 16, 47, 11, 0 }, { 16, 0, 15, 47, 12, 0 }, { 31, 0, 16, 47, 12, 0 },
                { 47, 0, 19, 47, 8, 0 }, { 66, 0, 24, 47, 3, 0 }, { 90, 0, 27, 47, 1, 0 }, { 117, 0, 23, 47, 5, 0 },
                { 0, 47, 23, 47, 5, 0 }, { 23, 47, 17, 47, 13, 0 }, { 40, 47, 16, 47, 12, 0 }, { 56, 47, 18, 47, 14, 0 },
                { 74, 47, 18, 47, 14, 0 }, { 92, 47, 23, 47, 14, 0 }, { 115, 47, 16, 47, 14, 0 }, { 0, 94, 15, 47, 13, 0 },
                { 15, 94, 18, 47, 11, 0 }, { 33, 94, 15, 47, 13, 0 }, { 48, 94, 18, 47, 10, 0 }, { 66, 94, 18, 47, 10, 0 },
                { 84, 94, 18, 47, 11, 0 }, { 102, 94, 17, 47, 12, 0 }, { 119, 94, 14, 47, 14, 0 }, { 0, 0, 17, 47, 11, 0 },
                { 17, 0, 19, 47, 8, 0 }, { 36, 0, 25, 47, 3, 0 }, { 61, 0, 23, 47, 7, 0 }, { 84, 0, 21, 47, 10, 0 },
                { 105, 0, 15, 47, 13, 0 }, { 120, 0, 16, 47, 12, 0 }, { 0, 47, 17, 47, 10, 0 }, { 17, 47, 24, 47, 10, 0 },
                { 41, 47, 23, 47, 11, 0 }, { 64, 47, 22, 47, 12, 0 }, { 86, 47, 23, 47, 10, 0 }, { 109, 47, 23, 47, 5, 0 },
                { 0, 94, 22, 47, 4, 0 }, { 22, 94, 23, 47, 4, 0 }, { 45, 94, 24, 47, 4, 0 }, { 69, 94, 19, 47, 11, 0 },
                { 88, 94, 19, 47, 13, 0 }, { 107, 94, 18, 47, 11, 0 }, { 125, 94, 19, 47, 11, 0 } };
        bottomPlayerFrames = new int[][] { { 0, 0, 19, 55, 9, 0 }, { 19, 0, 17, 55, 11, 0 }, { 36, 0, 17, 55, 12, 0 },
                { 53, 0, 21, 55, 12, 0 }, { 74, 0, 27, 55, 12, 0 }, { 101, 0, 33, 55, 12, 0 }, { 134, 0, 36, 55, 9, 0 },
                { 170, 0, 25, 55, 6, 0 }, { 0, 55, 17, 55, 11, 0 }, { 17, 55, 17, 55, 11, 0 }, { 34, 55, 20, 55, 5, 0 },
                { 54, 55, 26, 55, 0, 0 }, { 80, 55, 24, 55, 3, 0 }, { 104, 55, 16, 55, 11, 0 }, { 120, 55, 16, 55, 11, 0 },
                { 136, 55, 17, 55, 11, 0 }, { 153, 55, 21, 55, 10, 0 }, { 174, 55, 21, 55, 7, 0 }, { 0, 110, 20, 55, 7, 0 },
                { 20, 110, 23, 55, 6, 0 }, { 43, 110, 17, 55, 9, 0 }, { 60, 110, 16, 55, 11, 0 }, { 76, 110, 16, 55, 12, 0 },
                { 92, 110, 18, 55, 12, 0 }, { 110, 110, 25, 55, 12, 0 }, { 135, 110, 22, 55, 8, 0 }, { 157, 110, 19, 55, 6, 0 },
                { 176, 110, 17, 55, 8, 0 }, { 193, 110, 16, 55, 12, 0 }, { 0, 0, 16, 55, 12, 0 }, { 16, 0, 30, 55, 6, 0 },
                { 46, 0, 27, 55, 8, 0 }, { 73, 0, 24, 55, 11, 0 }, { 97, 0, 27, 55, 9, 0 }, { 124, 0, 30, 55, 9, 0 },
                { 154, 0, 27, 55, 10, 0 }, { 181, 0, 24, 55, 10, 0 }, { 0, 55, 27, 55, 9, 0 }, { 27, 55, 17, 55, 10, 0 },
                { 44, 55, 15, 55, 12, 0 }, { 59, 55, 16, 55, 12, 0 }, { 75, 55, 14, 55, 13, 0 }, { 89, 55, 18, 55, 10, 0 },
                { 107, 55, 19, 55, 9, 0 }, { 126, 55, 21, 55, 8, 0 }, { 147, 55, 22, 55, 7, 0 }, { 169, 55, 24, 55, 12, 0 },
                { 0, 110, 28, 55, 12, 0 }, { 28, 110, 29, 55, 10, 0 }, { 57, 110, 28, 55, 11, 0 }, { 85, 110, 30, 55, 11, 0 },
                { 115, 110, 20, 55, 12, 0 }, { 135, 110, 18, 55, 12, 0 }, { 153, 110, 19, 55, 12, 0 }, { 172, 110, 18, 55, 12, 0 },
                { 190, 110, 18, 55, 12, 0 } };
    }
}
