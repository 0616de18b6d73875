/*
 * Runs the applet against a fake PIN pad on a loopback socket and checks two things: the lines the
 * pad receives, and the trace and page calls printed to standard output. start() opens a
 * one-connection server thread. That thread records each incoming line in received and answers it,
 * then start() opens the applet on that port and removes the init message from the queue. Standard
 * output goes to printed for each test, and close() stops the applet afterwards, so every test
 * must open one.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;

import com.gartavia.pinpad.ingenico.iPP320;

public class AppletPageTest {
	/**
	 * Key block the fake pad returns in field 273 of its message 90 reply; tests expect it back
	 * from GetKTB and in the page callback.
	 */
	static final String KTB = "FFFF0123456789ABCDEF";
	final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Written on the server thread before it reads the first line, so it is set once start() has
	 * seen the init message; volatile makes that write visible to the test thread.
	 */
	volatile PrintWriter toTerminal;
	iPP320 applet;

	@Before
	public void capture() {
		// Fixes the default locale so locale-dependent formatting gives the same text on any
		// machine.
		Locale.setDefault(Locale.US);
		// The SEND/RECV trace and page calls that the assertions search for land in printed.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void close() {
		applet.stop();
	}

	iPP320 open(int port) {
		return applet = AppletPage.open("callback=onAuthorization", "IpAddress=127.0.0.1", "Port=" + port);
	}

	iPP320 start() throws Exception {
		// Port 0 picks a free port; backlog 1 because only the applet connects.
		ServerSocket pad = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket server = pad; Socket terminal = server.accept()) {
				toTerminal = new PrintWriter(terminal.getOutputStream(), true);
				BufferedReader fromTerminal = new BufferedReader(new InputStreamReader(terminal.getInputStream()));
				for (String line; (line = fromTerminal.readLine()) != null;) {
					received.add(line);
					// The reply is the message number alone, e.g. "4|9=B|8=0|10=1250" gets "4",
					// except that "90|..." gets field 273 set to KTB.
					toTerminal.println(line.startsWith("90|") ? "90|273=" + KTB : line.split("\\|")[0]);
				}
			} catch (IOException e) {
			}
		}).start();
		open(pad.getLocalPort());
		// Taking the init line here leaves received holding only what each test itself triggers.
		assertEquals("1|2=0000|3=0000", received.poll(3, TimeUnit.SECONDS));
		return applet;
	}

	@Test
	public void initGoesOnlineWithTraceAndStopGoesOffline() throws Exception {
		start().stop();
		assertTrue(printed.toString().contains("SEND 1|2=0000|3=0000\nRECV 1\n"));
		// The only line left is the 0 that stop() sent.
		assertEquals("[0]", received.toString());
	}

	@Test
	public void initWithoutPadFailsAndStopSendsNothing() throws Exception {
		// Binding and then closing leaves a port with no listener, so the applet's connect is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		open(closed.getLocalPort()).stop();
		assertTrue(printed.toString().contains("Failed to connect: "));
		assertFalse(printed.toString().contains("SEND"));
	}

	@Test
	public void addLineItemEndsTheAmountAtColumn20() throws Exception {
		start().AddLineItem("Coffee", "3.50");
		applet.AddLineItem("Blueberry Muffin Large", "4.75");
		// Each amount ends at character 20: "Coffee" is padded to 15 before "$3.50", and a longer
		// label is cut, here to "Blueberry Muffi".
		assertEquals("[28|151=9|152=104|153=Coffee         $3.50, 28|151=9|152=104|153=Blueberry Muffi$4.75]", received.toString());
	}

	@Test
	public void creditAndDebitSwipeShowTheTotalAndAskForACard() throws Exception {
		start().CreditSwipe("12.50");
		applet.DebitSwipe("12.50");
		// Credit and debit differ only in field 9 (B or A); "12.50" goes out as 10=1250.
		assertEquals("[14|64=01, 28|151=9|152=120|153=TOTAL DUE     $12.50, 4|9=B|8=0|10=1250, "
				+ "14|64=01, 28|151=9|152=120|153=TOTAL DUE     $12.50, 4|9=A|8=0|10=1250]", received.toString());
	}

	@Test
	public void swipeOnThePadCallsThePageWithTheKeyBlock() throws Exception {
		start();
		// An unsolicited message 50 goes to the applet's message callback, which is expected to
		// request the key block with 90|269=1.
		toTerminal.println("50|204=0001|205=0042|206=H|207=;4111111111111111=2512?|209=1234ABCD");
		assertEquals("90|269=1", received.poll(3, TimeUnit.SECONDS));
		String call = "onAuthorization[0001, 0042, 01, ;4111111111111111=2512?, 1234ABCD, " + KTB + "]";
		// The page call comes from another thread, so this waits up to 30 × 100 ms.
		for (int i = 0; i < 30 && !printed.toString().contains(call); i++)
			Thread.sleep(100);
		assertTrue(printed.toString().contains(call));
	}

	@Test
	public void authResponseSendsTodaysDate() throws Exception {
		start().AuthResponse("0001", "0042", "00", "123456", "APPROVED");
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals("[50|214=0001|215=0042|216=00|217=123456|218=" + today + "|219=APPROVED]", received.toString());
	}

	@Test
	public void getKTBReadsThePadsKeyBlock() throws Exception {
		assertEquals(KTB, start().GetKTB());
		// GetKTB sends 90|269=1 and returns field 273 from the pad's reply.
		assertEquals("[90|269=1]", received.toString());
	}

	@Test
	public void hardReset() throws Exception {
		start().HardReset();
		assertEquals("[10|53=1]", received.toString());
	}
}
