package galdetec.crm.app;

import galdetec.crm.stub.ShopServer;

/**
 * Starts the shop server stand-in once per JVM on a free port and points the app at it through
 * the crm.server setting. Call it before URLs or HttpHelp load (e.g. in @BeforeClass).
 */
public class StandInServer {
	public static synchronized void start() throws Exception {
		if (System.getProperty("crm.server") == null) {
			int port = ShopServer.start(0, "src/test/resources/seed.json").port();
			System.setProperty("crm.server", "http://127.0.0.1:" + port + "/");
		}
	}
}
