/*
 * The player states that MediaPlayerService sets and reports to its observers.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
	LOADING, PLAYING, PAUSED, COMPLETED, IDLE, DESTROYED
}
