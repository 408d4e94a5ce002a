// Stand-in for the host (Minecraft): the client; holds its state (window, options, screen, subsystems),
// runs queued tasks and ticks the open screen, draws nothing. Created by the launcher with the run directory.
package net.minecraft;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Function;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public final class_315 field_1690;
    public final class_327 field_1772;
    public final class_309 field_1774;
    public final class_312 field_1729;
    public final class_329 field_1705;
    public class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_636 field_1761;
    public class_239 field_1765;
    public class_757 field_1773;
    public class_761 field_1769;

    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_3300 resourceManager = new class_3300() {
    };
    private final class_1092 bakedModelManager = new class_1092();
    private final class_5599 entityModels = new class_5599();
    private final class_918 itemRenderer = new class_918();
    private final class_4074 statusEffectSpriteManager = new class_4074();
    private final class_4599 bufferBuilders = new class_4599();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private class_320 session;
    private class_4071 overlay;
    private class_642 currentServerEntry;
    private class_1132 server;
    private class_634 networkHandler;
    private class_1297 cameraEntity;
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_1076 languageManager;
    private final class_3283 resourcePackManager = new class_3283();
    private final class_776 blockRenderManager = new class_776();
    private final class_898 entityRenderDispatcher;
    private final class_824 blockEntityRenderDispatcher = new class_824();
    /**
     * Always gives a tick progress of 1, where the game's counter gives the fraction of the
     * current tick.
     */
    private final class_9779 renderTickCounter = ignoreFreeze -> 1.0F;
    private final class_10442 itemModelManager = new class_10442();
    private int itemUseCooldown;
    private int currentFps;
    private long lastTickNanos = System.nanoTime();
    private boolean paused;
    private boolean running = true;

    public class_310(File runDirectory) {
        instance = this;
        this.field_1697 = runDirectory;
        this.window = new class_1041(854, 480);
        this.framebuffer = new class_276(window.method_4480(), window.method_4507(), true);
        this.field_1690 = new class_315();
        this.field_1772 = new class_327();
        this.field_1774 = new class_309(this);
        this.field_1729 = new class_312(this);
        this.field_1705 = new class_329(this);
        this.languageManager = new class_1076(field_1690.field_1883);
        this.entityRenderDispatcher = new class_898(field_1690);
        this.field_1773 = new class_757(this);
        this.field_1769 = new class_761();
        // A fixed offline session named Player, where the game takes the session from its launch
        // arguments.
        String name = "Player";
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.session = new class_320(name, uuid, "", Optional.empty(), Optional.empty(), class_320.class_321.field_1990);
        method_1507(new class_442());
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** One client tick: runs the tasks queued from other threads, then ticks the open screen. */
    public void method_1574() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        lastTickNanos = System.nanoTime();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }

    /** Runs the task now on the client thread; from any other thread it waits for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null && screen != field_1755) {
            field_1755.method_25432();
        }
        // Falls back to the title screen only when there is no world; the game also opens a death
        // screen, or respawns the player, when the player is dead.
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public void method_18502(class_4071 overlay) {
        this.overlay = overlay;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_3283 method_1520() {
        return resourcePackManager;
    }

    public CompletableFuture<Void> method_1521() {
        // Reloads nothing and is already complete, where the game reloads the resource packs and
        // completes the future when that is done.
        return CompletableFuture.completedFuture(null);
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public class_776 method_1541() {
        return blockRenderManager;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_824 method_31975() {
        return blockEntityRenderDispatcher;
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    public class_5599 method_31974() {
        return entityModels;
    }

    public Path method_1479() {
        return field_1697.toPath().resolve("resourcepacks");
    }

    public class_1092 method_1554() {
        return bakedModelManager;
    }

    public Function<class_2960, class_1058> method_1549(class_2960 atlasId) {
        return bakedModelManager.method_24153(atlasId)::method_4608;
    }

    public class_4074 method_18505() {
        return statusEffectSpriteManager;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }

    public class_10442 method_65386() {
        return itemModelManager;
    }

    /** As in the game, the connection is the player's while there is one. */
    public class_634 method_1562() {
        return field_1724 != null ? field_1724.field_3944 : networkHandler;
    }

    public class_642 method_1558() {
        return currentServerEntry;
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_1297 method_1560() {
        return cameraEntity;
    }

    public boolean method_1542() {
        return server != null;
    }

    public boolean method_29043() {
        return false;
    }

    public boolean method_1493() {
        // Never set in this stub, so it always reads false.
        return paused;
    }

    public static boolean method_1498() {
        return instance == null || !instance.field_1690.field_1842;
    }

    public int method_47599() {
        // Never updated, so it always reads 0, where the game counts frames each second.
        return currentFps;
    }

    public long method_47600() {
        return lastTickNanos;
    }

    public void method_1592() {
        running = false;
    }
}
