// Replacement for the PIN pad SDK's connection settings.
package rba_sdk;

public class Comm_Settings {
	public int Interface_id;
	public String IP_Address;
	public String Port_Num;
}
