/*
 * Stand-in for the app's backend: the account-aggregator API (user/..., app/... and one FIU-facing
 * endpoint, fiu/consent-request) and the FIP data host (balancerequest, datarequest), both served on
 * one loopback port. It is not the real service: state lives in memory, seeded from
 * /standin/seed.json, and OTPs are printed on the console instead of being sent by SMS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StandInServer {

    private final HttpServer server;
    private final State state;

    /** Binds 127.0.0.1:port (0 picks a free port); call start() to serve. */
    public StandInServer(int port) throws IOException, JSONException {
        try (InputStream seed = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
            state = new State(new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        state.baseUrl = baseUrl();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last OTP "sent by SMS" to this mobile number, or null. */
    public String lastOtp(String mobile) {
        synchronized (state) {
            return state.lastOtp.get(mobile);
        }
    }

    /** Lets every OTP sent so far run out, as if its validity had passed. */
    public void expireOtps() {
        synchronized (state) {
            state.expireOtps();
        }
    }

    /** A registered user, as if signed up, OTP-verified and given a VUA with the consent PIN 123456. */
    public void addUser(String name, String mobile, String pin, String vua) {
        synchronized (state) {
            State.User user = state.addUser(name, mobile, pin);
            user.confirmed = true;
            user.vua = vua;
            user.consentPin = "123456";
        }
    }

    /** Ends every session of this mobile number, as a session timeout on the server would. */
    public void expireSessions(String mobile) {
        synchronized (state) {
            state.sessions.values().removeIf(user -> user.mobile.equals(mobile));
        }
    }

    /** Raises a consent request as POST fiu/consent-request does; answers the new consent's eventID. */
    public String requestConsent(JSONObject request) throws JSONException {
        synchronized (state) {
            return state.requestConsent(request).getString("eventID");
        }
    }

    /** Links a seed account of the FIP to the user, as discovery and a confirmed link would. */
    public void linkAccount(String mobile, String fipID, String accRefNumber) throws JSONException {
        synchronized (state) {
            state.linkAccount(mobile, fipID, accRefNumber);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
            synchronized (state) {
                reply = route(exchange.getRequestURI().getPath().substring(1), body,
                        exchange.getRequestHeaders().getFirst("sessionId"));
            }
        }
        catch (State.ApiError e) {
            status = e.status;
            reply = new JSONObject(Map.of("errorCode", e.code, "errorMessage", e.getMessage()));
        }
        catch (Exception e) {
            status = 400;
            reply = new JSONObject(Map.of("errorCode", "INVALID_REQUEST", "errorMessage", String.valueOf(e.getMessage())));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject body, String sessionId) throws JSONException {
        switch (path) {
            case "user/signup": return state.signUp(body);
            case "user/otp": return state.confirmSignUp(body);
            case "user/registration/resend-otp": return state.resendSignUpOtp(body);
            case "user/setvua": return state.setVua(body);
            case "user/login": return state.login(body);
            case "user/forgot-password": return state.forgotPin(body);
            case "user/forgot-password/confirm": return state.resetPin(body);
            case "fiu/consent-request": return state.requestConsent(body);
            case "balancerequest": return state.fipData(state.session(sessionId), body, false);
            case "datarequest": return state.fipData(state.session(sessionId), body, true);
        }
        if (path.startsWith("fip/authorize/"))
            return state.authorizeLink(path.substring("fip/authorize/".length()));
        if (!path.startsWith("app/") && !path.equals("user/user-profile"))
            throw new State.ApiError(404, "NOT_FOUND", "No endpoint " + path);
        State.User user = state.session(sessionId);
        state.expireConsents();
        switch (path) {
            case "user/user-profile": return state.profile(user);
            case "app/fip": return state.fipList();
            case "app/fiu": return state.fiuList();
            case "app/dashboard": return state.dashboard(user);
            case "app/activity-log": return state.activityLog(user);
            case "app/otp/send": return state.sendActionOtp(user, body);
            case "app/otp/validate": return state.validateIdentifier(user, body);
            case "app/consent/confirm": return state.confirmConsent(user, body);
            case "app/consent/status/update": return state.updateConsent(user, body);
            case "app/accounts/discover": return state.discover(user, body);
            case "app/accounts/link": return state.link(user, body);
            case "app/accounts/otp": return state.confirmLink(user, body);
            case "app/accounts/delink": return state.delink(user, body);
        }
        if (path.startsWith("app/consent/history/"))
            return state.consentTimeline(user, path.substring("app/consent/history/".length()));
        if (path.startsWith("app/consent/"))
            return state.consentDetails(user, path.substring("app/consent/".length()));
        throw new State.ApiError(404, "NOT_FOUND", "No endpoint " + path);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in backend at " + server.baseUrl());
    }
}
