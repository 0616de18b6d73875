// Stand-in for the iPP320 PIN pad: prints each message, answers it with its number, sends typed lines.
import java.io.*;
import java.net.*;

/**
 * Accepts one loopback connection, prints each received line, and replies with its leading number
 * (adding field 273 for 90), also forwarding typed lines.
 */
public class PinPad {
	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
				Socket terminal = server.accept()) {
			PrintWriter toTerminal = new PrintWriter(terminal.getOutputStream(), true);
			Thread typed = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(toTerminal::println));
			typed.setDaemon(true);
			typed.start();
			BufferedReader fromTerminal = new BufferedReader(new InputStreamReader(terminal.getInputStream()));
			for (String line; (line = fromTerminal.readLine()) != null;) {
				System.out.println(line);
				String number = line.split("\\|")[0];
				toTerminal.println(number.equals("90") ? number + "|273=" + args[1] : number);
			}
		}
	}
}
