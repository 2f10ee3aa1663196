/*
 * An unchecked exception that carries only a message.
 */
package com.weltaria.common.utils;

public class AppRuntimeException extends RuntimeException {

	public AppRuntimeException(String message) {
		super(message);
	}
}
