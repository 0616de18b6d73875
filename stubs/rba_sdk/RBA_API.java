// Replacement for the PIN pad SDK: one message a line over TCP, "<number>|<param>=<value>...".
package rba_sdk;

import java.io.*;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.*;

/**
 * Connect opens a TCP socket and starts a daemon reader thread. SetParam accumulates fields that
 * ProcessMessage sends as one line before waiting up to three seconds for a reply with the same
 * number. The reader stores every received field for GetParam and passes other messages to the
 * message callback on new threads.
 */
public class RBA_API {
	public enum ConnectionStatus { CONNECTED, DISCONNECTED }

	private static LogTraceInterface logCallBack;
	private static EventHandlerInterface messageCallBack;
	private static Socket socket;
	private static PrintWriter toPad;
	private static volatile String awaited;
	private static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	private static final StringBuilder params = new StringBuilder();
	private static final Map<Integer, String> fields = new ConcurrentHashMap<>();

	public static ErrorCodes Initialize(boolean unused) {
		return ErrorCodes.RESULT_SUCCESS;
	}

	public static void SetLogCallBack(LogTraceInterface callBack) {
		logCallBack = callBack;
	}

	public static void SetMessageCallBack(EventHandlerInterface callBack) {
		messageCallBack = callBack;
	}

	public static ErrorCodes Connect(Comm_Settings settings) {
		try {
			socket = new Socket(settings.IP_Address, Integer.parseInt(settings.Port_Num));
			toPad = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader fromPad = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Thread reader = new Thread(() -> Read(fromPad));
			reader.setDaemon(true);
			reader.start();
			return ErrorCodes.RESULT_SUCCESS;
		} catch (IOException | NumberFormatException e) {
			return ErrorCodes.RESULT_ERROR;
		}
	}

	private static void Read(BufferedReader fromPad) {
		try {
			for (String line; (line = fromPad.readLine()) != null;) {
				Trace("RECV " + line);
				String[] parts = line.split("\\|");
				for (int i = 1; i < parts.length; i++) {
					String[] field = parts[i].split("=", 2);
					fields.put(Integer.valueOf(field[0]), field[1]);
				}
				if (parts[0].equals(awaited))
					answers.add(line);
				else
					new Thread(() -> messageCallBack.PinPadMessageCallBack(Integer.parseInt(parts[0]))).start();
			}
		} catch (IOException e) {
		}
	}

	private static void Trace(String line) {
		if (logCallBack != null)
			logCallBack.Log(line + "\n");
	}

	public static synchronized void SetParam(int id, String value) {
		params.append('|').append(id).append('=').append(value);
	}

	public static synchronized ErrorCodes ProcessMessage(int messageId) {
		String line = messageId + params.toString();
		params.setLength(0);
		if (GetConnectionStatus() == ConnectionStatus.DISCONNECTED)
			return ErrorCodes.RESULT_ERROR;
		answers.clear();
		awaited = String.valueOf(messageId);
		Trace("SEND " + line);
		toPad.println(line);
		try {
			return answers.poll(3, TimeUnit.SECONDS) != null ? ErrorCodes.RESULT_SUCCESS : ErrorCodes.RESULT_ERROR;
		} catch (InterruptedException e) {
			return ErrorCodes.RESULT_ERROR;
		} finally {
			awaited = null;
		}
	}

	public static String GetParam(int id) {
		return fields.get(id);
	}

	public static ConnectionStatus GetConnectionStatus() {
		return socket != null && !socket.isClosed() ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED;
	}

	public static void Disconnect() {
		toPad.close();
	}

	public static void Shutdown() {
		logCallBack = null;
		messageCallBack = null;
	}
}
