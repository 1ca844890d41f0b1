/*
 * Stand-in for the survey service that the app talks to (not the real server): a small working
 * replacement on the JDK's HTTP server, its state in memory. Endpoints sit under
 * /survey/android/v1/<name>; every other GET serves a stored file (a survey's logo, an uploaded
 * image) from the files folder, as the real host does under baseUrlWithoutWebservice.
 *
 * State: surveys by id, each a JSON object with id, userid, name, description, logo,
 * questionnaire_view_type, "questionnaire" (its questions, each kept as addQuestion sent it, plus
 * the server's "id" and an "id" on every choice) and "responses" (each {id, raw_response,
 * started_on}; raw_response is JSON text keyed by question id). A data file of the same shape,
 * {"surveys":[...]}, can be loaded at start, since responses come from respondents.
 *
 * Run: java ... surveyserver.SurveyServer PORT [DATA_FILE]
 */
package surveyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyServer {

    /** One endpoint: answers the posted JSON body. */
    public interface Endpoint {
        JSONObject answer(JSONObject body) throws Exception;
    }

    public static final String SERVICE_PATH = "/survey/android/v1/";

    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, JSONObject> surveys = new LinkedHashMap<>();
    final File files;
    private long lastId = 100;
    private HttpServer http;

    public SurveyServer(File files) {
        this.files = files;
        endpoints.put("addSurvey", this::addSurvey);
        endpoints.put("surveyforms", this::surveyforms);
        TableEndpoints.register(this);
        ResponseEndpoints.register(this);
        SkipLogicEndpoints.register(this);
        ReportEndpoints.register(this);
        QuestionEndpoints.register(this);
    }

    public static void main(String[] args) throws Exception {
        SurveyServer server = new SurveyServer(Files.createTempDirectory("survey-files").toFile());
        if (args.length > 1) {
            server.load(new File(args[1]));
        }
        server.start(Integer.parseInt(args[0]));
        System.out.println("survey server on http://127.0.0.1:" + server.port() + SERVICE_PATH);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads a data file {"surveys":[...]} into the state, keeping the ids it gives. */
    public synchronized void load(File data) throws IOException, JSONException {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("surveys");
        for (int i = 0; i < list.length(); i++) {
            JSONObject survey = list.getJSONObject(i);
            if (!survey.has("questionnaire")) survey.put("questionnaire", new JSONArray());
            if (!survey.has("responses")) survey.put("responses", new JSONArray());
            surveys.put(survey.getString("id"), survey);
            lastId = Math.max(lastId, Long.parseLong(survey.getString("id")));
        }
    }

    synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** The survey of a posted id, or null. */
    public synchronized JSONObject survey(Object id) {
        return id == null ? null : surveys.get(String.valueOf(id));
    }

    /** An endpoint's answer that is a file (its bytes and their type) instead of JSON. */
    static class FileReply extends JSONObject {
        final byte[] bytes;
        final String type;

        FileReply(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", true);
    }

    static JSONObject refusal(String msg) throws JSONException {
        return new JSONObject().put("status", false).put("msg", msg);
    }

    /** What the endpoint of that name answers to a posted body. */
    public synchronized JSONObject answer(String name, JSONObject body) throws Exception {
        Endpoint endpoint = endpoints.get(name);
        return endpoint == null ? refusal("unknown endpoint " + name) : endpoint.answer(body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith(SERVICE_PATH)) {
                String name = path.substring(SERVICE_PATH.length());
                if (!endpoints.containsKey(name)) code = 404;
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject answer = answer(name, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
                if (answer instanceof FileReply) {
                    reply = ((FileReply) answer).bytes;
                    type = ((FileReply) answer).type;
                }
            } else {
                File file = new File(files, path.substring(1));
                if (file.isFile()) {
                    reply = Files.readAllBytes(file.toPath());
                    String guessed = URLConnection.guessContentTypeFromName(file.getName());
                    type = guessed == null ? "application/octet-stream" : guessed;
                } else {
                    code = 404;
                    reply = refusal("no file " + path).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            reply = ("{\"status\":false,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    JSONObject addSurvey(JSONObject body) throws JSONException {
        String userid = body.optString("userid");
        String name = body.optString("name").trim();
        if (userid.isEmpty() || name.isEmpty()) {
            return refusal("name and userid are required");
        }
        String id = newId();
        surveys.put(id, new JSONObject().put("id", id).put("userid", userid).put("name", name)
                .put("description", "").put("logo", "")
                .put("questionnaire_view_type", body.optString("questionnaire_view_type", "2"))
                .put("questionnaire", new JSONArray()).put("responses", new JSONArray()));
        return ok().put("data", new JSONObject().put("insert_id", id));
    }

    JSONObject surveyforms(JSONObject body) throws JSONException {
        String userid = body.optString("userid");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject survey : surveys.values()) {
            if (survey.getString("userid").equals(userid)) {
                mine.add(new JSONObject().put("id", survey.getString("id")).put("name", survey.getString("name"))
                        .put("description", survey.optString("description")).put("logo", survey.optString("logo")));
            }
        }
        return ok().put("data", new JSONArray(mine));
    }
}
