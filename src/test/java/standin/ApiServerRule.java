package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import standin.api.ApiServer;
import tracker.tech.library.network.FamilyNetworkManager;

/**
 * Test fixture: starts the API stand-in (stubs/java/standin/api/ApiServer) on a free loopback
 * port before each test, points the app at it (system properties tracker.api.url and
 * tracker.ab.url) and drops the FamilyNetworkManager singleton so the next getInstance builds one
 * against this server and this test's application; stops it all after the test.
 */
public class ApiServerRule extends ExternalResource {

    private final String typeob;
    private final String[] accounts;
    private ApiServer server;

    /** typeob: what the A/B parameters answer; accounts: "email:password" users for the dashboard login. */
    public ApiServerRule(String typeob, String... accounts) {
        this.typeob = typeob;
        this.accounts = accounts;
    }

    public ApiServerRule() {
        this(null);
    }

    public ApiServer server() {
        return server;
    }

    @Override
    protected void before() throws Exception {
        server = ApiServer.start(0, typeob, accounts);
        System.setProperty("tracker.api.url", server.url());
        System.setProperty("tracker.ab.url", server.url());
        resetNetworkManager();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("tracker.api.url");
        System.clearProperty("tracker.ab.url");
        resetNetworkManager();
    }

    /** Forgets the FamilyNetworkManager singleton (it keeps its base URL, token and context). */
    public static void resetNetworkManager() {
        ReflectionHelpers.setStaticField(FamilyNetworkManager.class, "instance", null);
    }

    /** Runs the main looper until done holds (callbacks of network calls land there); 10 s at most. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for a callback");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One request to the server through its HTTP API, as another device would make it (token may
     * be null; body is sent as JSON when not null). Returns the JSON reply; fails on an error status.
     */
    public JsonObject call(String method, String path, String token, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path.replaceFirst("^/", "")).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400) throw new AssertionError(method + " " + path + ": " + status + " " + reply);
                return JsonParser.parseString(reply).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a device in (get_token) and returns its access token. */
    public String login(String deviceId) {
        return call("POST", "/api/users/get_token/", null, java.util.Map.of("device_id", deviceId)).get("accessToken").getAsString();
    }

    /** The id of the user the token belongs to (users/me). */
    public long userId(String token) {
        return call("GET", "/api/users/me/", token, null).getAsJsonObject("data").get("id").getAsLong();
    }

    /** A friend request from one user to a phone, accepted by another user with its code: the two are friends. */
    public void befriend(String from, String phone, String to) {
        String code = call("POST", "/api/users/friends/create_request/", from, java.util.Map.of("phone", phone))
                .getAsJsonObject("data").get("code").getAsString();
        call("POST", "/api/users/friends/accept_request/", to, java.util.Map.of("code", code));
    }
}
