/*
 * Runs the user SyncManager against a SyncServer that is started once on a free loopback port. The
 * client's current server entry is set by reflection to a sync.test entry. Tests drive the manager
 * through the chat command dispatcher and direct calls, then poll with await until the session
 * state changes or until chat lines end in given decoded texts. A second SyncManager plays another
 * player by swapping the client's player around each of its requests. Other tests aim the manager
 * at a closed port or at a server that replies with non-JSON, and check HttpService's status
 * handling.
 */
package ru.seltaro.crystallvisual.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.chat.CommandManager;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticLoadout;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticManager;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticRegistry2;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticSlot;
import ru.seltaro.crystallvisual.cosmetic.render.PetModule;
import ru.seltaro.crystallvisual.gui.ServerListScreen;
import ru.seltaro.crystallvisual.network.HttpService;

import strings.StringDecoder;
import sync.SyncServer;

/** Sync rooms against the stand-in sync server on loopback, on the server key of sync.test. */
class SyncTest {
    /**
     * Decoded subcommand texts passed to command(), decoded once for the class.
     */
    private static final String ACCOUNT = StringDecoder.decode(358);
    private static final String LOGOUT = StringDecoder.decode(362);
    /**
     * Static so the server started by the first setUp serves every later test. Port 0 lets the
     * system pick a free port.
     */
    private static String url;

    private CrystallVisual mod;
    private class_310 client;
    private TestClient.Player player;
    private SyncManager sync;

    @BeforeEach
    void onServer() throws Exception {
        if (url == null) url = "http://127.0.0.1:" + SyncServer.start(0).getAddress().getPort() + "/";
        client = TestClient.start();
        mod = CrystallVisual.getInstance();
        player = TestClient.joinWorld();
        // the stand-in host connects nowhere, so nothing else sets the current server entry
        field(class_310.class, "currentServerEntry").set(client, new class_642("Test", "sync.test", class_642.class_8678.field_45611));
        sync = mod.getUserSyncManager();
        // Enables sync against the shared server with an empty third argument. offServer turns it
        // off again.
        sync.configure(true, url, "");
    }

    @AfterEach
    void offServer() throws Exception {
        // Sync must be off before the tick is posted, because the existing comment's session
        // clearing depends on it. Then the server entry and friends are reset for the next test.
        sync.configure(false, null, null);
        mod.getEventHandler().post(new EmptyToggle()); // with sync off, the tick clears the session
        field(class_310.class, "currentServerEntry").set(client, null);
        mod.getFriendManager().clear();
    }

    /**
     * getDeclaredField sees only fields declared on type itself, not inherited ones. setAccessible
     * opens private fields to get and set.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Binds a free port and closes it when the try block ends. The returned URL points at a port
     * with no listener at that moment.
     */
    private static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /**
     * Prefixes the decoded root command text, normalises it, and executes it with the manager's
     * own source, as if typed in chat.
     */
    private void command(String args) throws Exception {
        CommandManager commands = mod.getCommandManager();
        commands.getDispatcher().execute(commands.normalizeCommand(StringDecoder.decode(337) + " " + args), commands.getSource());
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /** Waits for the replies, running the chat lines they queue for the client thread. */
    private void await(Check done) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 seconds in all. The condition is checked first, so
        // one that already holds returns without sleeping.
        for (int i = 0; i < 100 && !done.holds(); i++) {
            Thread.sleep(50);
            client.method_1574();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.holds());
    }

    /**
     * Counts the player's chat lines whose text ends with the decoded text for key.
     */
    private long lines(int key) {
        return player.lines.stream().map(class_2561::getString).filter(line -> line.endsWith(StringDecoder.decode(key))).count();
    }

    /**
     * Requests read the sender from client.field_1724, so it is swapped to other for the call and
     * set back to player afterwards.
     */
    private void as(class_746 other, Runnable request) {
        client.field_1724 = other;
        request.run();
        client.field_1724 = player;
    }

    /**
     * True only if viewer trusts the player, counts them as a friend, has a style for them, and
     * lists a marker with their name in its private markers list.
     */
    private static boolean sees(SyncManager viewer, class_746 other) throws Exception {
        UUID id = other.method_7334().getId();
        String name = other.method_7334().getName();
        return viewer.isTrusted(id, name) && viewer.isFriend(id, name) && viewer.getStyle(id, name) != null
                && ((List<?>) field(SyncManager.class, "markers").get(viewer)).stream().anyMatch(marker -> ((SyncManager.Marker) marker).name.equals(name));
    }

    @Test
    void twoPlayersShareARoomEachSeesTheOtherAndTheCommandsAnswerWithTheRoomCode() throws Exception {
        // Turns on the pet module and the setting found by decoded name 1526, and equips a hat.
        // The finally block undoes all three.
        PetModule pet = mod.getModuleManager().getModule(PetModule.class);
        BooleanSetting petOn = (BooleanSetting) pet.getSettings().stream()
                .filter(setting -> setting.getName().equals(StringDecoder.decode(1526))).findFirst().orElseThrow();
        pet.setEnabled(true);
        petOn.setValue(true);
        CosmeticManager cosmetics = mod.getCosmeticsService();
        cosmetics.equipCosmetic(CosmeticSlot.HAT, CosmeticRegistry2.listFor(CosmeticSlot.HAT).get(1).getId());
        class_746 other = new class_746(client, client.field_1687, new class_634(null), new GameProfile(UUID.randomUUID(), "Other"));
        SyncManager otherSync = new SyncManager();
        // Keeps posted events from reaching otherSync, so only sync ticks on EmptyToggle.
        // otherSync acts only through the calls made here.
        mod.getEventHandler().unsubscribe(otherSync);
        otherSync.configure(true, url, "");
        try {
            // The account command opens a session: one line ending in text 371 appears and a room
            // code is set.
            command(ACCOUNT);
            await(() -> lines(371) == 1);
            assertNotNull(sync.getRoomCode());
            // Renaming to "room1" yields one line ending in text 370, and the stored code comes
            // back upper-cased as ROOM1.
            command(StringDecoder.decode(359) + " room1");
            await(() -> lines(370) == 1);
            assertEquals("ROOM1", sync.getRoomCode());

            // The other player joins by the lower-case name and gets an active session.
            as(other, () -> otherSync.requestRename("room1", null, null));
            await(otherSync::isSessionActive);
            as(other, () -> otherSync.sendPosition(new class_243(1, 2, 3)));
            sync.sendPosition(new class_243(4, 5, 6));
            // Each round ticks sync's poll and refreshes otherSync, until each side sees the other
            // in full.
            await(() -> {
                mod.getEventHandler().post(new EmptyToggle()); // the tick's poll
                as(other, () -> otherSync.requestRefresh(null, null));
                return sees(sync, other) && sees(otherSync, player);
            });
            assertTrue(cosmetics.hasCosmetic(CosmeticSlot.HAT, other.method_7334().getId(), "Other"));

            // Logging out yields one line ending in text 365 and ends the local session.
            command(LOGOUT);
            await(() -> lines(365) == 1);
            assertFalse(sync.isSessionActive());
        } finally {
            pet.setEnabled(false);
            petOn.reset();
            cosmetics.getState().setLocalLoadout(new CosmeticLoadout());
        }
    }

    @Test
    void theServerListShowsTheProfiles() throws Exception {
        command(ACCOUNT);
        // The server list needs an active session before it can fetch profiles.
        await(sync::isSessionActive);
        ServerListScreen list = new ServerListScreen(null);
        client.method_1507(list);
        // Reads the screen's private userServers list until one class_642 has field_3761 equal to
        // "sync.test".
        await(() -> ((List<?>) field(ServerListScreen.class, "userServers").get(list)).stream()
                .anyMatch(entry -> ((class_642) entry).field_3761.equals("sync.test")));
        client.method_1507(null);
    }

    @Test
    void withNoServerListeningEachRequestReportsItsErrorAndNothingChanges() throws Exception {
        command(ACCOUNT);
        await(sync::isSessionActive);
        String code = sync.getRoomCode();
        // Points the live session at a closed port, then clears chat so that only this test's
        // error lines are counted.
        sync.configure(true, closedUrl(), "");
        player.lines.clear();
        command(ACCOUNT);
        command(StringDecoder.decode(359) + " other");
        command(LOGOUT);
        // The three failing requests report two lines ending in text 357 and one ending in text
        // 369. The room code must stay as it was.
        await(() -> lines(357) == 2 && lines(369) == 1);
        assertEquals(code, sync.getRoomCode());
    }

    @Test
    void aReplyThatIsNotJsonIsIgnored() throws Exception {
        command(ACCOUNT);
        await(sync::isSessionActive);
        HttpServer junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicBoolean answered = new AtomicBoolean();
        junk.createContext("/", exchange -> {
            // The declared length of 6 matches the six bytes of "<html>" written next.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
            answered.set(true);
        });
        junk.start();
        sync.configure(true, "http://127.0.0.1:" + junk.getAddress().getPort() + "/", "");
        command(LOGOUT);
        // answered is set only after the exchange closes. The 300 ms sleep gives the manager time
        // to handle the reply, and method_1574 then runs whatever it queued.
        await(answered::get);
        Thread.sleep(300);
        client.method_1574();
        junk.stop(0);
        // The non-JSON reply must neither end the session nor print the 365 logout line.
        assertTrue(sync.isSessionActive());
        assertEquals(0, lines(365));
    }

    @Test
    void httpServiceHoldsTheReplyAndAFailureCarriesStatusMinusOne() throws Exception {
        HttpService http = new HttpService(HttpClient.newHttpClient());
        // The request body is a temp file holding "{}".
        var body = Files.writeString(Files.createTempFile("sync", ".json"), "{}");
        // The path from text 742 is refused with 400, which isSuccess reports as false.
        HttpService.HttpResponse refused = http.send("POST", url + StringDecoder.decode(742), body, "application/json", Duration.ofSeconds(5));
        assertEquals(400, refused.getStatusCode());
        assertFalse(refused.isSuccess());
        // A GET with no body and no content type succeeds, and the body contains the path's own
        // decoded text.
        HttpService.HttpResponse profiles = http.send("GET", url + StringDecoder.decode(743), null, null, Duration.ofSeconds(5));
        assertTrue(profiles.isSuccess() && profiles.getBody().contains(StringDecoder.decode(743)));
        // With nothing listening there is no HTTP status, so the response carries -1 and a
        // non-null message.
        HttpService.HttpResponse failed = http.send("GET", closedUrl(), null, null, Duration.ofSeconds(5));
        assertEquals(-1, failed.getStatusCode());
        assertNotNull(failed.getMessage());
        http.shutdown();
    }
}
