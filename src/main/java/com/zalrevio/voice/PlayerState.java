/*
 * Integer codes that VoicePlayer2 posts as Handler message codes and VoicePlayerHandler maps to
 * listener callbacks.
 */
package com.zalrevio.voice;

public class PlayerState {
	public static final int	STATE_IDLE					= 0;

	public static final int	STATE_PLAYING			= 1;
	public static final int	STATE_PAUSED				= 3;
	public static final int	STATE_COMPLETED			= 4;

}
