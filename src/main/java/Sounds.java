import com.nokia.mid.sound.Sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sounds
{

	/**
	 * IDs 0 to 5 index volumePriorities, midiPaths and soundData, so each of those arrays needs
	 * one entry per ID in the same order.
	 */
	private static byte soundCount = 0;
	public static final byte SOUND_HIT_1 = soundCount++;
	public static final byte SOUND_HIT_2 = soundCount++;
	public static final byte SOUND_HIT_3 = soundCount++;
	public static final byte SOUND_LINE_CALL = soundCount++;
	public static final byte SOUND_ID_E = soundCount++;
	public static final byte SOUND_THEME = soundCount++;
	
	/**
	 * A new sound-bank sound interrupts the one playing only when its priority is at least as
	 * high. With all five bank sounds at 10, each of them cuts off the others.
	 */
	private static final byte[] volumePriorities = new byte[]{	10, 10, 10, 10, 10, 50};
	/**
	 * Only the last ID has a MIDI file. ".mid" is added when loading, giving
	 * "/sfx/main_theme.mid".
	 */
	private static final String[] midiPaths = new String[]{	null, null, null, null, null, "/sfx/main_theme"};
	
	public static final byte[] soundDataHit1 = new byte[]{2,74,58,64,4,0,7,28,-125,64,0,0,0};
	public static final byte[] soundDataHit2 = new byte[]{2,74,58,64,4,0,7,28,-126,108,0,0,0};
	public static final byte[] soundDataHit3 = new byte[]{2,74,58,64,4,0,7,28,-126,-116,0,0,0};
	public static final byte[] soundDataLineCall = new byte[]{2,74,58,64,4,0,7,28,-126,-84,0,0,0};
	public static final byte[] soundDataE = new byte[]{2,74,58,64,4,0,7,28,-126,-20,0,0,0};
	
	/**
	 * The last slot is null because that ID plays through MIDI.
	 */
	private static final byte[][] soundData = new byte[][]{	soundDataHit1, soundDataHit2, soundDataHit3, soundDataLineCall, soundDataE, null};
	
	private TennisGame settings;
	
	//##
	//## Playback flag; while clear, play2 does nothing
	private volatile boolean enabled = true;
	
	//##
	//## Outputs
	private static int currentSound = -1;
	private Player[] midiPlayers = null;
	private static Sound[] sfxSounds = null;
	
	//##
	//## Playback control
	private int cooldown = 0;
	private volatile int currentPriority = 0;
	
	//##
	//## Returns true if the sound setting allows playback
	private final boolean canPlay(int soundId)
	{
		// Only the global sound setting is checked; the ID plays no part.
		if(!settings.soundEnabled)
			return false;
			
		return true;
	}
	
	//##
	//## New
	Sounds(TennisGame s)
	{
		settings = s;
	}
	
	//##
	//## Manage Sound cooldown
	public void updateCooldown()
	{
		// Counts down by the elapsed time while positive, and may end below zero, which play2
		// treats the same as zero. Starting from 500 with 40 elapsed per call, play2 is unblocked
		// after 13 calls.
		if( cooldown > 0)
			cooldown = (int)(cooldown - settings.frameTime);
	}
	
	//##
	//## Sets or clears the playback flag
	private synchronized void setEnabled(boolean flag)
	{
		enabled = flag;
	}
	
	//##
	//## Sets the playback flag and stops the active sound
	void resume()
	{
		// Playback is allowed again, and the sound left from before the pause is stopped.
		setEnabled(true);
		stop2();
		releaseResources();
	}
	
	//##
	//## Clears the playback flag
	void pause()
	{
		setEnabled(false);
	}
	
	//##
	//## Does nothing
	public void releaseResources()
	{
	}

	//##
	//## Event hook; does nothing
	void notifyEvent(int eventId, int param)
	{
	}
	
	//##
	//## Always reports sound as supported
	public boolean isSupported()
	{
		 return true;
	}
	
	//##
	//## Loads the MIDI players and the sound bank
	public void load()
	{
		// Each array is built only once, so a second call does nothing. sfxSounds is static, so
		// later Sounds objects reuse the first bank.
		if (midiPlayers == null)
		{
			//##
			//## Load MIDI
			midiPlayers = new Player[soundCount];
			for(int n = 0; n < soundCount; ++n)
			{			
				if(midiPaths[n] != null)
				{
					try
					{
						// A file that fails to load leaves its slot null, and play2 then tries the
						// sound bank for that ID.
						midiPlayers[n] = createPlayer(midiPaths[n] + ".mid", "audio/midi");
					}
					catch(Exception e)
					{
						// Ignore exception
					}
				}
			}
		}
		
		if (sfxSounds == null)
		{
			//##
			//## Load Soundbank
			sfxSounds = new Sound[soundCount];
			for(int n = 0; n < soundCount; ++n)
			{
				if(soundData[n] != null)
				{
					try
					{
						sfxSounds[n] = new Sound(soundData[n], 1);
					}
					catch(Exception e)
					{
						// Ignore exception
					}
				}
			}
		}
	}
	
	//##
	//## Utility to create a Player object
	//## Pass in:
	//##    1) resource to load; full path and filename
	//##    2) audio type, e.g. "audio/midi"
	//## On error, returns null
	//## Otherwise the returned object is in "realized" state
	private Player createPlayer(String midFileName, String audioCodecName)
	{
		Player player = null;
		try
		{
			player = Manager.createPlayer( getClass().getResourceAsStream(midFileName), audioCodecName);
			player.realize(); 
			return player;
		} 
		catch (Exception ex)
		{
			return null;
		}
	}
	
	//##
	//## Plays a requested sound; the last argument is the loop count
	public void play2(byte soundId, int additionalHandheldVolume, int loopCount)
	{
		if (!canPlay(soundId))
			return;
		
		// Playback goes ahead only when the cooldown is used up and the flag is set, which is
		// the state resume() leaves it in.
		if (cooldown > 0 || !enabled)
		{
			return;
		}
		else
		{
			// An ID that has a MIDI player always plays through MIDI, even if it also has bank
			// data.
			if(midiPlayers != null && midiPlayers[soundId] != null)
			{
				try
				{
					//##
					//## MIDI
					
					if (currentSound != -1)
						stop2();
					
					currentSound = soundId;
					
					//##
					//## Rewind
					try
					{ 
						midiPlayers[soundId].setMediaTime(0L); // Goto start
					}
					catch(Exception ex){}
					
					//##
					//## 0 = loop forever
					//## other = passed on as the loop count
					int loops = loopCount;

					// setLoopCount rejects 0, so the "forever" request is turned into -1.
					if(loops == 0)
					{
						loops = -1; // Infinite loop
					}
					//##
					//## Loop
					midiPlayers[soundId].setLoopCount(loops);
					
					// The cooldown is set only when start returns normally. A failed start leaves
					// play2 unblocked.
					try
					{
						midiPlayers[soundId].start();
						//##
						//## Set the cooldown
						cooldown = 500;
					}
					catch(Exception e){}
				}
				catch (Exception ex)
				{
				}
			}
			else if(sfxSounds != null && sfxSounds[soundId] != null)
			{
				try {
					// A MIDI sound has no bank slot: it is stopped like the MIDI branch stops
					// the current sound.
					if (currentSound != -1 && sfxSounds[currentSound] == null)
						stop2();

					// Play a sound
					if (currentSound != -1 && sfxSounds[currentSound].getState() == 0)
					{
						
						// Equal priority replaces the playing sound. A lower priority is dropped,
						// not queued.
						if (volumePriorities[soundId] >= currentPriority)
						{
							sfxSounds[currentSound].stop();
							currentSound = soundId;
							sfxSounds[currentSound].play(loopCount);
							currentPriority = volumePriorities[soundId];
						}
					}
					else
					{
						currentSound = soundId;
						sfxSounds[soundId].play(loopCount);
						currentPriority = volumePriorities[soundId];
					}
				} catch (Exception ex) {
					//##
					//## If an error occurs, reset the playback state
					currentSound = -1;
					currentPriority = 0;
				}
				return;
			}
		}
	}
	
	//##
	//## Stops the active sound
	public void stop2()
	{
		if (currentSound == -1)
			return;
		
		if(midiPlayers != null && midiPlayers[currentSound] != null)
		{
			try
			{
				// Rewinding after stopping makes the next start begin from the top.
				midiPlayers[currentSound].stop();
				
				//##
				//## Seek to beginning
				midiPlayers[currentSound].setMediaTime(0L);
			}
			catch(Exception e)
			{
			}
			// currentSound is cleared even if stop or rewind threw.
			currentSound = -1;
		}
		else if(sfxSounds != null && sfxSounds[currentSound] != null)
		{
			sfxSounds[currentSound].stop();
			currentSound = -1;
		}
	}
	
	//##
	//## Returns true if the active sound is playing
	public boolean isPlaying()
	{
		if (currentSound == -1)
			return false;
		
		if (midiPlayers != null && midiPlayers[currentSound] != null && midiPlayers[currentSound].getState() == Player.STARTED)
			return true;
		
		if (midiPlayers != null && sfxSounds[currentSound] != null && sfxSounds[currentSound].getState() == 0)
			return true;
		
		return false;
	}
	
	//##
	//## Always returns false
	public boolean isPaused()
	{
		return false;
	}
}
