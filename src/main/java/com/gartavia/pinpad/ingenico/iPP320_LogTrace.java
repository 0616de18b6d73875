/*
 * Writes SDK log text to standard output with print, adding no newline of its own.
 */
package com.gartavia.pinpad.ingenico;

import rba_sdk.LogTraceInterface;

public class iPP320_LogTrace implements LogTraceInterface {
	@Override
	public void Log(String logData) {
		System.out.print(logData);
	}
}
