// Replacement for the PIN pad SDK's trace callback.
package rba_sdk;

public interface LogTraceInterface {
	void Log(String logData);
}
