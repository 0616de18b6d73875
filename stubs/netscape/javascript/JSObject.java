// Stand-in for the browser's bridge to the page's JavaScript: a call is printed, not run.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String methodName, Object... args) {
		System.out.println(methodName + Arrays.toString(args));
		return null;
	}
}
