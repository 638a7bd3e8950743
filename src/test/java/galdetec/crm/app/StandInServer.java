package galdetec.crm.app;

import java.net.URL;

import galdetec.crm.stub.ShopServer;

/**
 * Starts the shop server stand-in once per JVM and points the app at it through the crm.server
 * setting: on the port that the build reserved for it (the pom sets crm.server for the tests, so
 * that URLs and HttpHelp read it whenever they load), else on a free port.
 */
public class StandInServer {
	public static synchronized void start() throws Exception {
		if (System.getProperty("crm.server.started") == null) {
			String server = System.getProperty("crm.server");
			int port = ShopServer.start(server == null ? 0 : new URL(server).getPort(), "src/test/resources/seed.json").port();
			if (server == null)
				System.setProperty("crm.server", "http://127.0.0.1:" + port + "/");
			System.setProperty("crm.server.started", "true");
		}
	}
}
