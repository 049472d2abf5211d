/*
 * Receives a fetched result, or a failure with or without its section.
 */
package com.zalralor.events;

public interface OnDataReadyListener {

	void onDataReady(Object data);

	void onDataError(Exception e, String section);

	void onDataError(Exception e);
}
