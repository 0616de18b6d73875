// Stand-in for the page that hosts the applet: <param>s, init(), "Method|arg" lines as JavaScript calls, stop().
import java.applet.*;
import java.io.*;
import java.net.URL;
import java.util.*;

import com.gartavia.pinpad.ingenico.iPP320;

public class AppletPage {
	public static iPP320 open(String... params) {
		Map<String, String> values = new HashMap<>();
		for (String param : params) {
			String[] pair = param.split("=", 2);
			values.put(pair[0], pair[1]);
		}
		iPP320 applet = new iPP320();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return values.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		// Only init() is called here, whereas a browser calls start() after init().
		applet.init();
		return applet;
	}

	public static void main(String[] args) throws Exception {
		iPP320 applet = open(args);
		BufferedReader page = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = page.readLine()) != null;) {
			String[] call = line.split("\\|");
			Class<?>[] types = new Class<?>[call.length - 1];
			Arrays.fill(types, String.class);
			Object value = iPP320.class.getMethod(call[0], types).invoke(applet, (Object[]) Arrays.copyOfRange(call, 1, call.length));
			if (value != null)
				System.out.println(value);
		}
		applet.stop();
	}
}
