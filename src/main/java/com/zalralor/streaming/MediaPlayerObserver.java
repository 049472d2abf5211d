/*
 * MediaPlayerService invokes three of these: progress with percent and elapsed text, state with
 * the new state, and network mode.
 */
package com.zalralor.streaming;

import com.zalralor.constants.MediaPlayerStates;

/**
 * What MediaPlayerService tells the ones registered with it.
 */
public interface MediaPlayerObserver {

	void handleProgressChanged(int progress, String elapsedTime);

	void handleProgressChanged();

	void handleProgressChanged(int progress);

	void handleStateChanged();

	void handleStateChanged(MediaPlayerStates playerState);

	void handleNetworkModeChange(boolean isOn);
}
