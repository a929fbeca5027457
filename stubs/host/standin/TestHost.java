// Stand-in for the host (Android itself): starts the platform-server stand-in for a run of the app.
package standin;

import com.obvivan.framework.util.PlatformConfig;

/**
 * Starts the platform-server stand-in for a run of the app. The port is the system property
 * standin.port (18080, the config asset's, by default); on another port the app's hosts are
 * pointed at it, so that two runs on one machine don't meet.
 */
public final class TestHost {

    private static final String[] HOST_KEYS = {"HH_SDK_HOST", "HH_H5_SDK_HOST", "HH_BOX_HOST", "HH_H5_BOX_HOST",
            "HH_OFFICIAL_HOST", "HH_IM_HOST", "HH_H5_IM_HOST", "HH_H5_INNER_BOX_HOST"};

    private TestHost() {
    }

    private static PlatformServer sRunning;

    /**
     * Call after the Application is made (a test's @Before) and before the first activity. A
     * server an earlier test left running is stopped first.
     */
    public static PlatformServer startServer() {
        int port = Integer.getInteger("standin.port", 18080);
        if (sRunning != null) {
            sRunning.stop();
        }
        PlatformServer server = PlatformServer.start(port);
        sRunning = server;
        if (port != 18080) {
            for (String key : HOST_KEYS) {
                PlatformConfig.getInstance().setData(key, server.baseUrl());
            }
        }
        return server;
    }
}
