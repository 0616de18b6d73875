/*
 * Applet that drives a PIN pad through the RBA SDK. init sets up the SDK, registers the log and
 * message handlers, connects over IP and brings the terminal online, and stop takes it offline and
 * shuts the SDK down. Each public operation stages values with RBA_API.SetParam and then sends one
 * ProcessMessage, so every SetParam must come before the ProcessMessage that consumes it. Card
 * data arrives asynchronously through iPP320_MsgHandler, and AuthResponse sends the answer back to
 * the device.
 */
package com.gartavia.pinpad.ingenico;

import java.applet.Applet;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rba_sdk.Comm_Settings;
import rba_sdk.ErrorCodes;
import rba_sdk.RBA_API;

public class iPP320 extends Applet {
	
	public void init() {
		if (RBA_API.Initialize(false) == ErrorCodes.RESULT_SUCCESS) {
			System.out.println("SDK Initialized...");
			RBA_API.SetLogCallBack(new iPP320_LogTrace());

			// initialize the message callback
			iPP320_MsgHandler msgHandler = new iPP320_MsgHandler();
			// The handler forwards events to JavaScript only when this "callback" applet parameter
			// is present.
			msgHandler.Callback(this, this.getParameter("callback"));
			RBA_API.SetMessageCallBack(msgHandler);

			// connect to the device over IP
			Comm_Settings config = new Comm_Settings();
			config.Interface_id = 0;
			// Address and port come from the applet parameters "IpAddress" and "Port".
			config.IP_Address = this.getParameter("IpAddress");
			config.Port_Num = this.getParameter("Port");

			ErrorCodes code = RBA_API.Connect(config);
			if (code == ErrorCodes.RESULT_SUCCESS) {
				System.out.println("Device Connected...");
				// The terminal is brought online only after a successful connect.
				if (this.Online() == ErrorCodes.RESULT_SUCCESS) {
					System.out.println("Terminal Open...");
				}
			} else {
				System.out.println("Failed to connect: " + code.toString());
			}
		} else {
			System.out.println("Failed to initialize RBA SDK...");
		}
	}

	public void stop() {
		System.out.println("Shutting down...");
		// Offline and Disconnect run only while connected, but Shutdown runs in every case.
		if (RBA_API.GetConnectionStatus() != RBA_API.ConnectionStatus.DISCONNECTED) {
			this.Offline();
			RBA_API.Disconnect();
		}
		RBA_API.Shutdown();
		System.gc();
	}

	private ErrorCodes Online() {
		RBA_API.SetParam(2, "0000");
		RBA_API.SetParam(3, "0000");
		return RBA_API.ProcessMessage(1);
	}

	private ErrorCodes Offline() {
		return RBA_API.ProcessMessage(0);
	}
	
    public void AddLineItem(String description,String amount){
        // new BigDecimal throws NumberFormatException if amount is not a plain number.
        String str_amount = formatCurrency(new BigDecimal(amount));

        SetVariable("9","104",descriptionFormat(description,str_amount));
    }

	public void CreditSwipe(String amount){
		System.out.println("Credit Swipe..." + amount);
		// Credit and debit differ only in the payment type code, "B" here and "A" in DebitSwipe.
		Transaction("01","B",new BigDecimal(amount));
	}

	public void DebitSwipe(String amount){
		System.out.println("Debit Swipe..." + amount);
		Transaction("01","A",new BigDecimal(amount));
	}

	public void AuthResponse(String serialNumber, String txnNumber, String rspCode, String approvalCode, String prompt){
		RBA_API.SetParam(214, serialNumber);
		RBA_API.SetParam(215, txnNumber);
		RBA_API.SetParam(216, rspCode);
		RBA_API.SetParam(217, approvalCode);
		// The current date is sent as yyMMdd.
		RBA_API.SetParam(218, formatDate(new Date()));
		RBA_API.SetParam(219, prompt);
		RBA_API.ProcessMessage(50);
	}

	/**
	 * Order matters: transaction type first, then the total shown on screen, then the payment type
	 * with the amount.
	 */
	private void Transaction(String txnType,String paymentType, BigDecimal amount){
		String str_amount = formatCurrency(amount);

		SetTxnType(txnType);

		SetVariable("9","120",descriptionFormat("TOTAL DUE",str_amount));

		// The amount loses every non-digit, so "$12.50" is sent as "1250".
		SetPaymentType(paymentType,true,str_amount.replaceAll("[^\\d]", ""));		
	}

	public String GetKTB(){
		RBA_API.SetParam(269, "1");
		RBA_API.ProcessMessage(90);
		// The result is read back right after ProcessMessage returns; iPP320_MsgHandler calls this
		// while handling an authorization event.
		return RBA_API.GetParam(273);
	}

	public void HardReset(){
		RBA_API.SetParam(53, "1");
		RBA_API.ProcessMessage(10);		
	}

	private void SetVariable(String responseType,String variableId,String variableData){
        RBA_API.SetParam(151, responseType);
        RBA_API.SetParam(152, variableId);
        RBA_API.SetParam(153, variableData);
        RBA_API.ProcessMessage(28);
    }

    private void SetTxnType(String txnType){
        RBA_API.SetParam(64, txnType);
        RBA_API.ProcessMessage(14);
    }

    private void SetPaymentType(String paymentType, boolean forcePaymentType){
        String force = "1";

        if(forcePaymentType){
            force = "0";
        }

        RBA_API.SetParam(9, paymentType);
        RBA_API.SetParam(8, force);
        RBA_API.ProcessMessage(4);
    }

    /**
     * forcePaymentType true sends "0" and false sends "1".
     */
    private void SetPaymentType(String paymentType, boolean forcePaymentType,String amount){
        String force = "1";

        if(forcePaymentType){
            force = "0";
        }

        RBA_API.SetParam(9, paymentType);
        RBA_API.SetParam(8, force);
        RBA_API.SetParam(10, amount);
        RBA_API.ProcessMessage(4);
    }

  

	private void Swipe(){
		RBA_API.SetParam(116, "Swipe Card");
		RBA_API.ProcessMessage(23);
	}

	private String formatCurrency(BigDecimal amount){
		// Formatting uses the default locale's currency, so symbols and separators depend on the
		// machine.
		return NumberFormat.getCurrencyInstance().format(amount);
	}

	private String formatDate(Date date){
		return new SimpleDateFormat("yyMMdd").format(date);
	}

	private String descriptionFormat(String desc, String amount){
		// The description is padded or cut so that description plus amount fills 20 characters.
		// For example, "TOTAL DUE" with "$12.50" (6 characters) is padded to 14.
		int desc_max_length = 20 - amount.length();

		if(desc.length() > desc_max_length)
			desc = desc.substring(0, desc_max_length);
		else
			desc = String.format("%1$-" + desc_max_length + "s", desc);

		return desc+amount;
	}
}
