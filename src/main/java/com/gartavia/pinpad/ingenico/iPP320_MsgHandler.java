/*
 * Receives PIN pad event codes from the SDK and passes authorization data to a JavaScript function
 * on the applet's page. Callback must set the applet and the function name first; until then every
 * event is ignored. For code 50 it reads the card fields from SDK parameters, fetches GetKTB from
 * the applet and calls the function with them. Every other code is only logged.
 */
package com.gartavia.pinpad.ingenico;

import netscape.javascript.JSObject;

import rba_sdk.EventHandlerInterface;
import rba_sdk.RBA_API;

public class iPP320_MsgHandler implements EventHandlerInterface {

	private iPP320 _applet;
	private String _callback;

	public void Callback(iPP320 applet, String callback) {
		_applet = applet;
		_callback = callback;
	}

	@Override
	public void PinPadMessageCallBack(int messageCode) {
		if (_applet != null && _callback != null) {
			JSObject win = JSObject.getWindow(_applet);
			switch (messageCode) {
			case 50:
				System.out.println("MESSAGE M50_AUTHORIZATION");
				String serialNumber = RBA_API.GetParam(204);
				String txnNumber = RBA_API.GetParam(205);
				String accountSource = RBA_API.GetParam(206);
				String magData = RBA_API.GetParam(207);
				String pinBlock = RBA_API.GetParam(209);           
				String ktb = _applet.GetKTB();
				// Arguments go in this order: serial number, transaction number, track, mag data,
				// PIN block, KTB.
				win.call(_callback, serialNumber, txnNumber, TrackNumber(accountSource), magData, pinBlock, ktb);
				break;

			default:
				System.out.println("Event Message Received: " + messageCode);
				break;

			}
		}
	}
    

	/**
	 * The check ignores case. "h" or "x" gives "01", "d" or "t" gives "02", and anything else
	 * gives an empty string.
	 */
	private String TrackNumber(String accountSource){
		accountSource = accountSource.toLowerCase();  
		if(accountSource.equals("h") || accountSource.equals("x"))
			return "01";  
		
        if(accountSource.equals("d") || accountSource.equals("t"))
			return "02";

		return "";    
	}
}
