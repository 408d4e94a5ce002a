package ru.seltaro.crystallvisual.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The licence check with no server to answer: it refuses, and nothing in it passes. */
class LicenceGateTest {

    @BeforeAll
    static void pointAtAClosedPortOnThisMachine() throws Exception {
        int port;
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
        assertFalse(Compatibility.isAvailable());
        assertFalse(Compatibility.isLinked());
    }

    @Test
    void loginWithoutServerIsRefused() throws Exception {
        CompletableFuture<Compatibility.LoginResult> answer = new CompletableFuture<>();
        Compatibility.login(answer::complete);
        assertFalse(answer.get(10, TimeUnit.SECONDS).isSuccess());
        assertEquals(Compatibility.State.FAILED, Compatibility.state());
    }
}
