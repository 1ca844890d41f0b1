package surveyserver;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
    private static String refusing;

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

    /** The root URL of a second local server that refuses every request with 401, as on an auth failure. */
    public static synchronized String refusing() throws IOException {
        if (refusing == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                byte[] reply = "{\"status\":false,\"msg\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(401, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            http.start();
            refusing = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }
        return refusing;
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
