/*
 * All network work goes through post, which sends the session name and the last link code as JSON
 * and resolves to the parsed reply only for status 200. Each public request feeds the reply to
 * apply or calls fail on error, so the volatile fields hold the latest outcome before any callback
 * runs. Callbacks run on whatever thread completes the future. check is guarded by an atomic flag,
 * but login, requestLink and pollLink are not and may overlap.
 */
package ru.seltaro.crystallvisual.login;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.minecraft.class_310;

/**
 * Licence and account-link check. Every answer comes from the licence server; nothing here grants
 * access by itself. The server's address is the system property {@code crystallvisual.licence.url}
 * and defaults to this machine, so with no server listening every request fails and the state ends
 * FAILED. The account is the current session name.
 */
public final class Compatibility {
    public static final String SERVER_PROPERTY = "crystallvisual.licence.url";
    private static final String DEFAULT_SERVER = "http://localhost:8765";
    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    public enum State { UNKNOWN, LOGGING_IN, SUCCESS, ACTIVE, BLOCKED, FAILED, EXPIRED }

    /**
     * Set while a check is in flight; compareAndSet lets only one caller start one.
     */
    private static final AtomicBoolean checking = new AtomicBoolean();
    /**
     * Created by init under the class lock, then reused for every request.
     */
    private static HttpClient http;
    /**
     * Written by the threads that complete requests and read by callers on other threads, hence
     * volatile.
     */
    private static volatile State state = State.UNKNOWN;
    private static volatile boolean available;
    private static volatile boolean linked;
    private static volatile String username = "";
    private static volatile String accountType = "";
    /**
     * The last code handed out by requestLink. It stays empty until then and is sent in every
     * request body.
     */
    private static volatile String linkCode = "";

    private Compatibility() {
    }

    public static synchronized void init() {
        if (http == null) {
            http = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
        }
    }

    public static State state() {
        return state;
    }

    public static void refresh() {
        check(null);
    }

    /**
     * Asks the server for the account's state. Only one check runs at a time; a call made while
     * one is pending does nothing. The callback, when given, receives the new state.
     */
    public static void check(Consumer<State> callback) {
        if (!checking.compareAndSet(false, true)) return;
        // Only the first check shows LOGGING_IN; later checks keep the last known state until the
        // reply arrives.
        if (state == State.UNKNOWN) state = State.LOGGING_IN;
        // A failed request, a status other than 200, an unparseable body or an exception inside
        // apply reaches whenComplete as error and becomes FAILED. The flag is cleared before the
        // callback, so the callback can start a new check.
        post("/check").thenAccept(Compatibility::apply).whenComplete((ignored, error) -> {
            if (error != null) fail();
            checking.set(false);
            if (callback != null) callback.accept(state);
        });
    }

    public static void login(Consumer<LoginResult> callback) {
        // Unlike check, login always shows LOGGING_IN and has no guard.
        state = State.LOGGING_IN;
        post("/login").thenApply(reply -> {
            apply(reply);
            // Only SUCCESS or ACTIVE counts as a successful login.
            boolean success = state == State.SUCCESS || state == State.ACTIVE;
            return new LoginResult(success, text(reply, "message"), text(reply, "detail"));
        }).exceptionally(error -> {
            fail();
            // message unwraps one level of cause, because a failure from the chain arrives wrapped
            // in a CompletionException.
            return new LoginResult(false, message(error), "");
        }).thenAccept(callback);
    }

    /**
     * Asks for a code to link the account; a failed request or a reply without a code hands on
     * null.
     */
    public static void requestLink(Consumer<LinkCode> callback) {
        post("/link/request").thenApply(reply -> {
            String code = text(reply, "code");
            // A missing or empty code leaves the stored linkCode unchanged.
            if (code.isEmpty()) return null;
            linkCode = code;
            // A reply without expiresAt gives 0.
            return new LinkCode(code, reply.has("expiresAt") ? reply.get("expiresAt").getAsLong() : 0L);
        }).exceptionally(error -> {
            fail();
            return null;
        }).thenAccept(callback);
    }

    public static void pollLink(Consumer<LinkStatus> callback) {
        post("/link/poll").thenApply(reply -> {
            String status = text(reply, "status");
            // Only a finished link updates the account state.
            if ("done".equals(status)) apply(reply);
            return new LinkStatus("pending".equals(status), "done".equals(status), text(reply, "message"));
        }).exceptionally(error -> {
            // A failure hands the callback null instead of a LinkStatus.
            fail();
            return null;
        }).thenAccept(callback);
    }

    public static boolean isAvailable() {
        return available;
    }

    public static boolean isLinked() {
        return linked;
    }

    public static boolean isExpired() {
        return state == State.EXPIRED;
    }

    public static String getUsername() {
        return username;
    }

    public static String getAccountType() {
        return accountType;
    }

    /**
     * Reads the server's reply: its state (anything unknown counts as FAILED), whether the
     * account is linked, its name and its type.
     */
    private static void apply(JsonObject reply) {
        State next;
        try {
            // valueOf is case sensitive, so "active" becomes FAILED. A missing state reads as the
            // empty string and also becomes FAILED.
            next = State.valueOf(text(reply, "state"));
        } catch (IllegalArgumentException e) {
            next = State.FAILED;
        }
        // A finished request never leaves the client in an in-progress state.
        if (next == State.UNKNOWN || next == State.LOGGING_IN) next = State.FAILED;
        state = next;
        // Every state except BLOCKED marks the service available, even FAILED or EXPIRED from a
        // reply.
        available = next != State.BLOCKED;
        // This is set on every reply, so a reply without the field unlinks the account.
        linked = reply.has("linked") && reply.get("linked").getAsBoolean();
        // The name and type keep their old values when the reply omits them.
        if (reply.has("username")) username = text(reply, "username");
        if (reply.has("accountType")) accountType = text(reply, "accountType");
    }

    private static void fail() {
        state = State.FAILED;
        available = false;
    }

    private static CompletableFuture<JsonObject> post(String path) {
        try {
            // Calling init here means requests work even if init was never called.
            init();
            JsonObject body = new JsonObject();
            body.addProperty("name", sessionName());
            body.addProperty("code", linkCode);
            // URI.create throws on a malformed server property; the catch turns that into a failed
            // future, so callers see the usual failure path.
            HttpRequest request = HttpRequest.newBuilder(URI.create(server() + path))
                    .timeout(TIMEOUT)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            return http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
                // Any status other than 200 fails the future, so the body is never parsed.
                if (response.statusCode() != 200) {
                    throw new IllegalStateException("licence server answered " + response.statusCode());
                }
                // A body that is not a JSON object throws here and also fails the future.
                return JsonParser.parseString(response.body()).getAsJsonObject();
            });
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private static String server() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trim();
        // One trailing slash is dropped, so a property ending in a slash still gives a single
        // slash before check.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String sessionName() {
        try {
            // Any failure while reading the session name sends an empty name instead.
            return class_310.method_1551().method_1548().method_1676();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String text(JsonObject reply, String key) {
        // Missing keys and JSON nulls both read as the empty string.
        return reply.has(key) && !reply.get(key).isJsonNull() ? reply.get(key).getAsString() : "";
    }

    private static String message(Throwable error) {
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        // Falls back to the class name when there is no message.
        return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
    }

    @Getter
    @AllArgsConstructor
    public static final class LoginResult {
        private final boolean success;
        private final String message;
        private final String detail;
    }

    @Getter
    @AllArgsConstructor
    public static final class LinkCode {
        private final String code;
        private final long expiresAt;
    }

    @Getter
    @AllArgsConstructor
    public static final class LinkStatus {
        private final boolean pending;
        private final boolean done;
        private final String message;
    }
}
