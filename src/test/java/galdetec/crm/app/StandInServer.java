package galdetec.crm.app;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galdetec.crm.stub.ShopServer;

/**
 * Starts the shop server stand-in once per JVM and points the app at it through the crm.server
 * setting: on the port that the build reserved for it (the pom sets crm.server for the tests, so
 * that URLs and HttpHelp read it whenever they load), else on a free port.
 */
public class StandInServer {
	public static synchronized void start() throws Exception {
		// A system property marks the start, so every test class in the JVM shares one server.
		if (System.getProperty("crm.server.started") == null) {
			String server = System.getProperty("crm.server");
			// Port 0 lets the server pick any free port.
			int port = ShopServer.start(server == null ? 0 : new URL(server).getPort(), "src/test/resources/seed.json").port();
			if (server == null)
				System.setProperty("crm.server", "http://127.0.0.1:" + port + "/");
			System.setProperty("crm.server.started", "true");
		}
	}

	/** Runs the action (which must give true) and returns the mobile code the stand-in printed meanwhile for the mobile. */
	public static String printedCode(String mobile, Callable<Boolean> action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stream autoflushes, so each printed line reaches the buffer.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			if (!action.call())
				throw new AssertionError("no mobile code sent");
		} finally {
			// System.out is restored even when the action throws.
			System.setOut(out);
		}
		// The code is the six digits printed after the mobile.
		Matcher m = Pattern.compile("mobile code for " + mobile + ": (\\d{6})").matcher(buf.toString("UTF-8"));
		if (!m.find())
			throw new AssertionError("no mobile code printed for " + mobile);
		return m.group(1);
	}
}
