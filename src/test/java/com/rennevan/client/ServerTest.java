package com.rennevan.client;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import uws.StandInServer;

/** Starts the stand-in UWS server of stubs/ on a free port and logs in to it for each test class. */
public abstract class ServerTest {
	protected static StandInServer server;
	protected static Query query;

	@BeforeClass
	public static void start() throws Exception {
		server = new StandInServer(0, "ann@example.com:secret");
		query = new Query(Query.login("ann@example.com", "secret", server.url()));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}
}
