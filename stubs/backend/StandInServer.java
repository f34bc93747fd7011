/*
 * Stand-in for the OneLock backend (the sign-in service and the server that commands devices),
 * which can't be had here. A small server on the JDK's HTTP server that keeps what it is sent in
 * memory and answers from it: accounts and their tokens, one RSA key pair per account that signs
 * the commands queued for its devices, enrolled devices, command results, notes, errors, clock
 * shifts and vehicle logs. POST /api/<op> with a JSON body, "Authorization: Bearer <token>".
 * Run alone: StandInServer <port>; it prints one line per request handled.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request runs on the JDK server's handler thread, which takes the op from the path after
 * /api/ and strips a leading "Bearer " from the Authorization header. It then passes the parsed
 * body to answer while holding the server's monitor, so the maps and lists change one request at a
 * time. answer handles register, login, biz_enroll, biz_error and biz_command_send by the account
 * token. Any other op must name a device_id whose device token matches, and goes to deviceOp,
 * which hands biz_clock to clock. Every answer, including a failure or an exception while
 * answering, is sent back as HTTP 200 with ok and, on failure, error.
 */
public final class StandInServer {

    /** A registered account and the key pair that signs its commands. */
    public static final class Account {
        public final String email;
        public final String password;
        public final KeyPair keys;

        Account(String email, String password, KeyPair keys) {
            this.email = email;
            this.password = password;
            this.keys = keys;
        }
    }

    /** An enrolled device with its queued commands, shifts (newest first) and logs (newest first). */
    public static final class Device {
        public final int id;
        public final Account account;
        public final String token = UUID.randomUUID().toString();
        public final List<JSONObject> commands = new ArrayList<>();
        public final List<JSONObject> shifts = new ArrayList<>();
        public final List<JSONObject> logs = new ArrayList<>();

        Device(int id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Account> accountTokens = new HashMap<>();
    public final Map<Integer, Device> devices = new HashMap<>();
    /** The bodies of the command results, notes and errors received, oldest first. */
    public final List<JSONObject> results = new ArrayList<>();
    public final List<JSONObject> notes = new ArrayList<>();
    public final List<JSONObject> errors = new ArrayList<>();
    private int nextCommandId = 1;
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 and the port, or a free port for 0. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println("OneLock stand-in listening on " + server.address());
    }

    /** The address to give the app's onelock.server property. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring("/api/".length());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                reply = answer(op, body, auth == null ? "" : auth.replaceFirst("^Bearer ", ""));
            }
        } catch (Exception e) {
            reply = fail(String.valueOf(e.getMessage()));
        }
        System.out.println(op + " -> " + (reply.optBoolean("ok") ? "ok" : reply.optString("error")));
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("ok", true));
    }

    private static JSONObject fail(String error) {
        return new JSONObject(Map.of("ok", false, "error", error));
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        accountTokens.put(token, account);
        return token;
    }

    private JSONObject answer(String op, JSONObject body, String token) throws Exception {
        String email = body.optString("email");
        String password = body.optString("password");
        Account account = accountTokens.get(token);
        switch (op) {
            case "register":
                if (email.isBlank() || password.isBlank()) return fail("email and password required");
                if (accounts.containsKey(email)) return fail("email already registered");
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                accounts.put(email, new Account(email, password, generator.generateKeyPair()));
                return ok().put("token", newToken(accounts.get(email)));
            case "login":
                Account known = accounts.get(email);
                if (known == null || !known.password.equals(password)) return fail("wrong email or password");
                return ok().put("token", newToken(known));
            case "biz_enroll":
                if (account == null) return fail("not signed in");
                Device enrolled = new Device(devices.size() + 1, account);
                devices.put(enrolled.id, enrolled);
                return ok().put("device_token", enrolled.token).put("device_id", enrolled.id).put("device_type", "employee");
            case "biz_error":
                if (account == null) return fail("not signed in");
                errors.add(body);
                return ok();
            case "biz_command_send":
                Device target = devices.get(body.optInt("device_id"));
                if (account == null || target == null || target.account != account) return fail("no such device");
                String cmd = new JSONObject().put("op", body.optString("op")).putOpt("text", body.opt("text")).toString();
                Signature signer = Signature.getInstance("SHA256withRSA");
                signer.initSign(account.keys.getPrivate());
                signer.update(cmd.getBytes(StandardCharsets.UTF_8));
                JSONObject command = new JSONObject().put("id", nextCommandId++).put("cmd", cmd)
                        .put("signature", Base64.getEncoder().encodeToString(signer.sign()));
                target.commands.add(command);
                return ok().put("id", command.getInt("id"));
            default:
                Device device = devices.get(body.optInt("device_id"));
                if (device == null || !device.token.equals(token)) return fail("unknown device");
                return deviceOp(op, body, device);
        }
    }

    private JSONObject deviceOp(String op, JSONObject body, Device device) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (op) {
            case "biz_commands_fetch":
                return ok().put("account_pubkey", Base64.getEncoder().encodeToString(device.account.keys.getPublic().getEncoded()))
                        .put("commands", new JSONArray(device.commands));
            case "biz_command_result":
                results.add(body);
                device.commands.removeIf(c -> c.optInt("id") == body.optInt("id"));
                return ok();
            case "biz_note":
                if (body.optString("text").isBlank()) return fail("empty note");
                notes.add(body);
                return ok();
            case "biz_vlog_save":
                if (body.optString("vehicle").isBlank()) return fail("vehicle required");
                device.logs.add(0, new JSONObject().put("vehicle", body.optString("vehicle"))
                        .put("odometer", body.optString("odometer")).put("fuel", body.optString("fuel"))
                        .put("notes", body.optString("notes")).put("created_at", now));
                return ok();
            case "biz_vlog_fetch":
                return ok().put("logs", new JSONArray(device.logs));
            case "biz_clock":
                return clock(body.optString("type"), device, now);
            default:
                return fail("unknown op " + op);
        }
    }

    private static JSONObject clock(String type, Device device, long now) throws Exception {
        JSONObject open = device.shifts.isEmpty() || device.shifts.get(0).optLong("clock_out") > 0 ? null : device.shifts.get(0);
        switch (type) {
            case "in":
                if (open != null) return fail("already clocked in");
                device.shifts.add(0, new JSONObject().put("clock_in", now).put("clock_out", 0).put("minutes", 0));
                return ok().put("msg", "Clocked in.");
            case "out":
                if (open == null) return fail("not clocked in");
                open.put("clock_out", now).put("minutes", (now - open.optLong("clock_in")) / 60);
                return ok().put("msg", "Clocked out.");
            case "status":
                long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                long minutes = 0;
                for (JSONObject shift : device.shifts) {
                    long in = shift.optLong("clock_in");
                    long out = shift.optLong("clock_out");
                    if (in >= midnight) minutes += ((out > 0 ? out : now) - in) / 60;
                }
                return ok().put("state", open != null ? "in" : "out").put("today_minutes", minutes)
                        .put("shifts", new JSONArray(device.shifts));
            default:
                return fail("unknown clock type " + type);
        }
    }
}
