/*
 * Starts the client a single time per JVM by calling the Fabric Launcher's non-public run method
 * reflectively; every call then returns the client from class_310.method_1551. The helpers put a
 * Player with a recording Connection into a fresh class_638 and take it out again. The Player
 * keeps every message shown to it and the Connection keeps every chat line and command sent, so
 * tests can assert on them without a server. joinWorld and leaveWorld change the shared client, so
 * a test that joins either leaves afterwards or relies on the next joinWorld overwriting the
 * fields.
 */
package ru.seltaro.crystallvisual;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.login.Compatibility;

/**
 * Starts the program once per test JVM the way the Fabric launcher does (client first, then the
 * entrypoints), with the run folder target/test-run and the licence server pointed at a closed port
 * on this machine. The gate stays shut: tests call the code behind it.
 */
public final class TestClient {
    public static final Path RUN_DIR = Path.of("target", "test-run").toAbsolutePath();
    /**
     * Guarded by the synchronized start method. Once true, start never launches again, even across
     * test classes in the same JVM.
     */
    private static boolean started;

    private TestClient() {
    }

    public static synchronized class_310 start() {
        if (!started) {
            try {
                // Binding port 0 lets the operating system pick a free port. Closing the socket at
                // the end of the try leaves nothing listening there, so requests to this URL are
                // refused.
                try (ServerSocket socket = new ServerSocket(0)) {
                    System.setProperty(Compatibility.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
                }
                // Sorting in reverse puts every child path before its folder, because a child
                // sorts after its parent. Files.delete fails on a non-empty directory, so this
                // order is what lets the walk empty the tree.
                if (Files.exists(RUN_DIR)) {
                    try (Stream<Path> files = Files.walk(RUN_DIR)) {
                        for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                            Files.delete(file);
                        }
                    }
                }
                // run is not public, so it is fetched with getDeclaredMethod and made accessible.
                // It receives the run folder and "0", and any non-zero return aborts the start.
                Method run = Launcher.class.getDeclaredMethod("run", String[].class);
                run.setAccessible(true);
                int exit = (int) run.invoke(null, (Object) new String[] {RUN_DIR.toString(), "0"});
                if (exit != 0) {
                    throw new IllegalStateException("the launcher exited with " + exit);
                }
            } catch (IOException | ReflectiveOperationException e) {
                // A failure leaves started false, so the next call attempts the whole launch
                // again, including wiping RUN_DIR.
                throw new IllegalStateException(e);
            }
            started = true;
        }
        return class_310.method_1551();
    }

    /** A stand-in player named Player in an empty world, no screen open. */
    public static Player joinWorld() {
        class_310 client = start();
        class_638 world = new class_638();
        Player player = new Player(client, world, new Connection());
        world.method_53875(player);
        client.field_1687 = world;
        client.field_1724 = player;
        // field_1755 is also cleared directly, so it is null whatever method_1507 does with a null
        // screen.
        client.method_1507(null);
        client.field_1755 = null;
        return player;
    }

    public static void leaveWorld() {
        class_310 client = start();
        client.field_1724 = null;
        client.field_1687 = null;
    }

    /** The player's chat as plain strings. */
    public static String chat(Player player) {
        StringBuilder text = new StringBuilder();
        for (class_2561 line : player.lines) {
            // Each message is flattened with getString and ends with a newline, so an empty chat
            // gives the empty string.
            text.append(line.getString()).append('\n');
        }
        return text.toString();
    }

    public static final class Player extends class_746 {
        public final List<class_2561> lines = new ArrayList<>();
        public final Connection connection;

        Player(class_310 client, class_638 world, Connection connection) {
            super(client, world, connection, new GameProfile(
                    UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player"));
            this.connection = connection;
        }

        @Override
        public void method_7353(class_2561 message, boolean overlay) {
            // The super call runs first so the normal handling still happens; the message is
            // recorded afterwards.
            super.method_7353(message, overlay);
            lines.add(message);
        }
    }

    /** The play connection, keeping what the client sends. */
    public static final class Connection extends class_634 {
        public final List<String> chat = new ArrayList<>();
        public final List<String> commands = new ArrayList<>();

        Connection() {
            // The superclass gets null. The two overrides below only record the text and never
            // call super.
            super(null);
        }

        @Override
        public void method_45729(String message) {
            // Nothing is forwarded, so sent chat ends up only in this list.
            chat.add(message);
        }

        @Override
        public void method_45730(String command) {
            commands.add(command);
        }
    }
}
