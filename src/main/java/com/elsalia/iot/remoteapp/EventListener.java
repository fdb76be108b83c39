package com.elsalia.iot.remoteapp;

/**
 * Receives the events EventDispatcher hands on to the app.
 */
public interface EventListener {
	void processSysEvent(String sysEvent);
}
