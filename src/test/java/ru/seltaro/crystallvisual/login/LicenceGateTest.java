/*
 * Tests the Compatibility licence check and login against servers that never answer yes. The
 * server address is read from a system property, which is set once for the class to a port with
 * nothing listening, so every connection fails. One test instead runs a local HTTP server that
 * records the request body and answers 403. Results arrive through callbacks, so each test
 * completes a CompletableFuture and waits at most 10 seconds for it.
 */
package ru.seltaro.crystallvisual.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.TestClient;

/** The licence check: with no server to answer, or one that says no, it refuses, and nothing in it passes. */
class LicenceGateTest {

    @BeforeAll
    static void pointAtAClosedPortOnThisMachine() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The socket closes at the end of the
        // try, which leaves that port with nothing listening, though another process could take it
        // in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(Compatibility.SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }

    @Test
    void checkWithoutServerFails() throws Exception {
        CompletableFuture<Compatibility.State> answer = new CompletableFuture<>();
        Compatibility.check(answer::complete);
        assertEquals(Compatibility.State.FAILED, answer.get(10, TimeUnit.SECONDS));
        // A failed check must leave both isAvailable and isLinked false.
        assertFalse(Compatibility.isAvailable());
        assertFalse(Compatibility.isLinked());
    }

    @Test
    void loginWithoutServerIsRefused() throws Exception {
        CompletableFuture<Compatibility.LoginResult> answer = new CompletableFuture<>();
        Compatibility.login(answer::complete);
        assertFalse(answer.get(10, TimeUnit.SECONDS).isSuccess());
        // A refused login must also put the shared state at FAILED.
        assertEquals(Compatibility.State.FAILED, Compatibility.state());
    }

    @Test
    void theLoginAsksAboutTheSessionsNameAndARefusalStaysARefusal() throws Exception {
        TestClient.start();
        CompletableFuture<String> asked = new CompletableFuture<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before the reply so that asked holds whatever the login posted.
            // Passing −1 to sendResponseHeaders sends the 403 with no response body.
            asked.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        // The class-wide property is saved here and restored in finally so that the other tests
        // keep pointing at the closed port.
        String before = System.getProperty(Compatibility.SERVER_PROPERTY);
        System.setProperty(Compatibility.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            CompletableFuture<Compatibility.LoginResult> answer = new CompletableFuture<>();
            Compatibility.login(answer::complete);
            assertFalse(answer.get(10, TimeUnit.SECONDS).isSuccess());
            assertEquals(Compatibility.State.FAILED, Compatibility.state());
            // The posted JSON must carry a name field equal to method_1548().method_1676() of the
            // running client.
            assertEquals(class_310.method_1551().method_1548().method_1676(),
                    JsonParser.parseString(asked.get(10, TimeUnit.SECONDS)).getAsJsonObject().get("name").getAsString());
        } finally {
            System.setProperty(Compatibility.SERVER_PROPERTY, before);
            server.stop(0);
        }
    }
}
