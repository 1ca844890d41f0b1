package surveyserver;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one server stand-in for the whole test run on a free port of 127.0.0.1 and points the
 * app's Constant at it before Constant is first read.
 */
public class TestServer {

    private static SurveyServer server;

    public static synchronized SurveyServer get() {
        if (server == null) {
            try {
                server = new SurveyServer(Files.createTempDirectory("survey-files").toFile());
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String root = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("survey.baseUrl", root + "survey/android/v1/");
            System.setProperty("survey.baseUrlWithoutWebservice", root);
            System.setProperty("survey.baseUrlAccount_webservice", root + "accounts/android/v1/");
        }
        return server;
    }

    /** Runs the main looper until the condition holds, as Volley answers on another thread. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
