/*
 * Tests Punchy's config file, its animation JSON loader and its client tuning command. Commands
 * run through ClientCommandManager's active dispatcher with a source that stores each feedback
 * message in feedback. Animation resources come from an in-memory class_3300 that serves the same
 * JSON for any id. The config path and several JSON keys are built from StringDecoder values and
 * are used only as such.
 */
package ru.seltaro.crystallvisual.punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2605;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation.loader.AnimationLoader;
import ru.seltaro.crystallvisual.punchy.client.hand.HeldBlockRenderer2;
import ru.seltaro.crystallvisual.punchy.client.state.AnimationState;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

import strings.StringDecoder;

/** Punchy: its config file, the animation JSON loader, and the tuning command. */
class PunchyTest {
    private final List<class_2561> feedback = new ArrayList<>();
    /**
     * A method reference as the source collects every message the command sends. JUnit creates a
     * new test instance for each test, so the list starts empty each time.
     */
    private final FabricClientCommandSource source = feedback::add;

    @BeforeEach
    void started() {
        TestClient.start();
    }

    private static Path configFile() {
        // The same decoded value 37 that is a folder segment here also begins every command in
        // tune.
        return TestClient.RUN_DIR.resolve(StringDecoder.decode(235)).resolve(StringDecoder.decode(37)).resolve(StringDecoder.decode(3371));
    }

    private int tune(String... words) throws CommandSyntaxException {
        CommandDispatcher<FabricClientCommandSource> commands = ClientCommandManager.getActiveDispatcher();
        // Joins the words with spaces after the root and returns the command's int result. Input
        // that does not parse throws CommandSyntaxException.
        return commands.execute(StringDecoder.decode(37) + " " + String.join(" ", words), source);
    }

    @Test
    void theConfigIsClampedSavedAndReadBack() {
        PunchyConfig.Data data = PunchyConfig.snapshot();
        data.animationSpeed = 100.0f;
        PunchyConfig.applyAndSave(data);
        // A speed of 100 is applied as ANIMATION_SPEED_MAX, and the save writes the file.
        assertEquals(PunchyConfig.ANIMATION_SPEED_MAX, PunchyConfig.getAnimationSpeed());
        assertTrue(Files.isRegularFile(configFile()));

        PunchyConfig.Data other = PunchyConfig.snapshot();
        other.animationSpeed = 1.0f;
        PunchyConfig.applyAndSave(other);
        PunchyConfig.load();
        // Saving 1.0 and then loading reads 1.0 back, so what is saved is what load returns.
        assertEquals(1.0f, PunchyConfig.getAnimationSpeed());
    }

    @Test
    void aBrokenConfigFileGivesTheDefaultsAndIsLeftAsItIs() throws Exception {
        // The array here is never closed, so this is not valid JSON.
        Files.writeString(configFile(), "{ animationSpeed: [");
        PunchyConfig.load();
        assertEquals(PunchyConfig.ANIMATION_SPEED_DEFAULT, PunchyConfig.getAnimationSpeed());
        // load falls back to the default speed and leaves the broken file's text exactly as it
        // was.
        assertEquals("{ animationSpeed: [", Files.readString(configFile()));
    }

    @Test
    void theTuningCommandSetsTheOffsetsAndNeedsAllThree() throws Exception {
        // One successful run returns 1. "-2" is parsed as -2.0f, and a single feedback message is
        // sent.
        assertEquals(1, tune(StringDecoder.decode(2417), "1.5", "-2", "3"));
        assertEquals(1.5f, AnimationState.offsetX);
        assertEquals(-2.0f, AnimationState.offsetY);
        assertEquals(3.0f, AnimationState.offsetZ);
        assertEquals(1, feedback.size());

        // With two numbers the command does not parse, and offsetX keeps 1.5, so nothing is partly
        // applied.
        assertThrows(CommandSyntaxException.class, () -> tune(StringDecoder.decode(2417), "9", "9"));
        assertEquals(1.5f, AnimationState.offsetX);
    }

    @Test
    void turningTuningOnByCommandSavesItInTheConfig() throws Exception {
        boolean wasOn = AnimationState.enabled;
        // The command toggles tuning. If it was on, the first call turned it off and the second
        // turns it back on, so both paths end with tuning on.
        tune(StringDecoder.decode(2416));
        if (wasOn) {
            tune(StringDecoder.decode(2416));
        }
        assertTrue(AnimationState.enabled);
        assertTrue(PunchyConfig.isTuningEnabled());
        tune(StringDecoder.decode(2416));
        assertFalse(AnimationState.enabled);
        // Toggling off must also write false into the config.
        assertFalse(PunchyConfig.isTuningEnabled());
    }

    private static class_3300 resources(String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        return new class_3300() {
            @Override
            public Optional<class_3298> method_14486(class_2960 id) {
                // The supplier opens a new ByteArrayInputStream on each call, so the same bytes
                // can be read more than once.
                return Optional.of(new class_3298("test", () -> new ByteArrayInputStream(bytes)));
            }
        };
    }

    /**
     * Builds one clip with a single bone, "right_arm". Each time string becomes a keyframe key
     * with the vector [1, 2, 3], placed under decoded key names.
     */
    private static JsonObject clip(float length, String... times) {
        JsonObject position = new JsonObject();
        for (String time : times) {
            JsonArray vector = new JsonArray();
            vector.add(1.0f);
            vector.add(2.0f);
            vector.add(3.0f);
            position.add(time, vector);
        }
        JsonObject bone = new JsonObject();
        bone.add(StringDecoder.decode(44), position);
        JsonObject bones = new JsonObject();
        bones.add("right_arm", bone);
        JsonObject clip = new JsonObject();
        clip.addProperty(StringDecoder.decode(40), length);
        clip.addProperty(StringDecoder.decode(41), StringDecoder.decode(2190)); // hold on the last frame
        clip.add(StringDecoder.decode(42), bones);
        return clip;
    }

    @Test
    void anAnimationFileGivesItsClipsAndAKeyframeThatIsNoNumberEndsTheFile() {
        JsonObject animations = new JsonObject();
        animations.add("swing", clip(2.0f, "0", "1.5"));
        // "soon" is no number. Gson keeps insertion order, so "broken" comes before "after" when
        // the file is read.
        animations.add("broken", clip(1.0f, "0", "soon"));
        animations.add("after", clip(1.0f, "0"));
        JsonObject root = new JsonObject();
        root.add(StringDecoder.decode(51), animations);
        class_3300 manager = resources(root.toString());
        class_2960 id = class_2960.method_60655("crystallvisual", "animations/test.json");

        // The name has spaces around it and is still found.
        AnimationClip swing = AnimationLoader.loadClip(manager, id, " swing ");
        assertNotNull(swing);
        assertEquals(2.0f, swing.getLength());
        assertTrue(swing.isHoldLastFrame());
        // Trace: keyframes at 0 and 1.5 are read, and a third at 2.0, the clip length, is added
        // because the clip holds its last frame.
        assertEquals(List.of(0.0f, 1.5f, 2.0f), new ArrayList<>(swing.getBoneTrack("right_arm").getKeyframesByTime().keySet()),
                "the last keyframe is held from its time to the clip's end");
        assertNull(AnimationLoader.loadClip(manager, id, "broken"));
        // "after" is valid, but it comes after the bad keyframe, so it is null too.
        assertNull(AnimationLoader.loadClip(manager, id, "after"));
        // Text that is not JSON gives null rather than an exception.
        assertNull(AnimationLoader.loadClip(resources("not json"), id, "swing"));
    }

    @Test
    void theHeldBookAdvancesItsTickCounterOncePerTickNotPerFrame() throws ReflectiveOperationException {
        Class<?> bookState = Class.forName(HeldBlockRenderer2.class.getName() + "$BookState");
        // The nested BookState type and updateBookAnimation are private, so both are reached by
        // reflection. invoke with a null target calls the static method.
        Method frame = HeldBlockRenderer2.class.getDeclaredMethod("updateBookAnimation",
                class_746.class, bookState, class_2605.class, long.class, class_243.class);
        frame.setAccessible(true);
        var constructor = bookState.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object state = constructor.newInstance();
        class_2605 book = new class_2605(null, null);
        class_746 player = TestClient.joinWorld();
        // Four frames fall in two distinct ticks: three in tick 1 and one in tick 2. The counter
        // ends at 2, one step per tick, not four.
        for (long tick : new long[] {1, 1, 1, 2}) {
            frame.invoke(null, player, state, book, tick, class_243.field_1353);
        }
        assertEquals(2, book.field_11961);
    }
}
