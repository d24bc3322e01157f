package ps.intro.fasteriptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stand-in server in stubs/, on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    private static Process server;
    protected static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        serverUrl = "http://localhost:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Setup behind the licence server, whose stand-in refuses every code: an activation, and the server. */
    protected static void activate() {
        AppHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SP_VAR_SERVER_URL", serverUrl)
                .putString("SP_VAR_ACTIVATION_CODE", "CODE-1234")
                .putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2030-01-31").apply();
    }

    /** Runs the main looper until the condition holds, as the server answers off the main thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; (i < 1000) && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity that the given one started, started as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent + "", type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rv_items);
    }

    protected static void click(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
