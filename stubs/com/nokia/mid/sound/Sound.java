/*
 * Stand-in for the Nokia phone's sound device (com.nokia.mid.sound.Sound), which no registry
 * serves and no emulator here plays. It keeps only the members that Sounds calls and makes no
 * noise: it reports whether play or stop was called last.
 */
package com.nokia.mid.sound;

public class Sound
{
	// getState() is 0 while the sound plays and 1 once it is stopped or before it is played
	private int state = 1;

	public Sound(byte[] data, int type)
	{
	}

	/**
	 * Stays playing until stop; the device's sound ends on its own.
	 */
	public void play(int loops)
	{
		state = 0;
	}

	public void stop()
	{
		state = 1;
	}

	public int getState()
	{
		return state;
	}
}
