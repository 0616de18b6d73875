// Replacement for the PIN pad SDK's message callback.
package rba_sdk;

public interface EventHandlerInterface {
	void PinPadMessageCallBack(int messageCode);
}
