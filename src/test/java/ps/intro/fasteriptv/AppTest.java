package ps.intro.fasteriptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stand-in server in stubs/, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    private static Process server;
    protected static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/server.py", port + "")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        serverUrl = "http://localhost:" + port;
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * The user's setup: the server address set in Settings, and an activation, stored as the
     * test's own since the licence server's stand-in refuses every code.
     */
    protected static void activate() {
        AppHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SP_VAR_SERVER_URL", serverUrl)
                .putString("SP_VAR_ACTIVATION_CODE", "CODE-1234")
                .putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2030-01-31")
                .apply();
    }

    /** Lets the main looper run until the condition holds, as the server answers off the main thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; (i < 1000) && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity that the given one started, run as the system would start it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent + "", type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
