package com.elsalia.iot.device;

/**
 * Receives the commands CommandDispatcher hands on to the controller.
 */
public interface CommandListener {
	void processSysCommand(String sysCommand);
}
