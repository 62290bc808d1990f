package com.project.oula;

import org.junit.After;
import org.junit.Before;

import server.OulaServer;

/**
 * A test of the app's jobs: the replacement server runs and the app holds its permissions; after each test the
 * request queue settles (a Volley delivery dropped with the test would hold back later requests to the same URL).
 */
public abstract class JobTestBase {

    @Before
    public final void startServer() throws Exception {
        OulaServer.start();
        Drive.grantPermissions();
    }

    @After
    public final void settleRequests() throws Exception {
        Drive.settle();
    }
}
