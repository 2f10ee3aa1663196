package com.weltaria.common.utils;

/**
 * Thrown when the user cancels a running task (see UserApp.isTaskCancelMessage).
 */
public class AppRuntimeCancelException extends RuntimeException {

	/**
	 * The message is fixed, so callers tell a cancel apart by its type.
	 */
	public AppRuntimeCancelException() {
		super("cancelled");
	}
}
