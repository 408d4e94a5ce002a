/*
 * Runs drawing code with the default MSDF font and the client's GL state. The font's widths grow
 * with the text, four screens each render one frame without throwing, and HUD elements gain a
 * nonzero size. MusicHud takes its colour from the cleared frame's pixels. The HUD loops build a
 * new GuiRenderState every 20 ms and tick and render with it for up to 3 seconds, until the size
 * or colour appears. close clears the current screen after each test.
 */
package ru.seltaro.crystallvisual.gui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_337;
import net.minecraft.class_345;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.mixins.accessors.IBossBarHud;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticsScreen;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.hud.CoordinatesHud;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.hud.MusicHud;
import ru.seltaro.crystallvisual.hud.PlayerStatusHud;
import ru.seltaro.crystallvisual.hud.PotionEffectsHud;
import ru.seltaro.crystallvisual.login.LoginScreen;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.modules.misc.CosmeticsModule;

/** Drawing with the shipped font files: text is measured, screens draw a frame, HUD elements size to their text and read the frame's pixels. */
class DrawingTest {
    private class_310 client;
    private TestClient.Player player;

    @BeforeEach
    void inWorld() {
        client = TestClient.start();
        player = TestClient.joinWorld();
    }

    @AfterEach
    void close() {
        client.method_1507(null);
    }

    @Test
    void aFontMeasuresTextByItsGlyphs() {
        MsdfFont font = MsdfFonts.defaultFont.getFont();
        // Measured at size 10, six glyphs must come out wider than three.
        float abc = font.measureWidth("abc", 10.0f);
        assertTrue(abc > 0.0f);
        assertTrue(font.measureWidth("abcdef", 10.0f) > abc);
    }

    @Test
    void theLoginClickGuiServerListAndCosmeticsScreensDrawAFrame() {
        CosmeticsModule cosmetics = CrystallVisual.getInstance().getModuleManager().getModule(CosmeticsModule.class);
        // Each screen is made current with method_1507 before one render at mouse (100, 100) with
        // delta 0.5. A throw fails the test, named after the screen's class.
        for (class_437 screen : List.of(new LoginScreen(), new ClickGuiScreen(), new ServerListScreen(null),
                new CosmeticsScreen(cosmetics, null))) {
            client.method_1507(screen);
            assertDoesNotThrow(() -> screen.method_25394(new class_332(client, null), 100, 100, 0.5f),
                    screen.getClass().getSimpleName());
        }
    }

    @Test
    void hudElementsTakeTheirSizeFromTheirText() throws InterruptedException {
        // Two effects go straight into method_6088's map, so PotionEffectsHud has lines to size
        // itself by.
        player.method_6088().put(class_1294.field_5904, new class_1293(class_1294.field_5904, 600, 1));
        player.method_6088().put(class_1294.field_5910, new class_1293(class_1294.field_5910, 600, 0));
        HudManager hud = CrystallVisual.getInstance().getHudManager();
        for (Class<? extends HudElement> type : List.of(PlayerStatusHud.class, CoordinatesHud.class, PotionEffectsHud.class)) {
            HudElement element = hud.getElement(type);
            element.setEnabled(true);
            // Each element is disabled again in finally, so the next type and later tests start
            // with it off.
            try {
                long deadline = System.currentTimeMillis() + 3_000;
                while (element.getWidth() <= 0.0f && System.currentTimeMillis() < deadline) {
                    GuiRenderState frame = new GuiRenderState(new class_332(client, null), client.method_61966());
                    element.onHudTick(frame);
                    element.onHudRender(frame);
                    Thread.sleep(20);
                }
                assertTrue(element.getWidth() > 0.0f && element.getHeight() > 0.0f, type.getSimpleName());
            } finally {
                element.setEnabled(false);
            }
        }
    }

    @Test
    void musicHudSamplesItsColoursFromThePixelsOfTheFrame() throws ReflectiveOperationException, InterruptedException {
        // MusicHud is given a boss bar HUD that implements IBossBarHud. It is placed by reflection
        // into field_2030 of field_1705.
        Field bossBars = class_329.class.getDeclaredField("field_2030");
        bossBars.setAccessible(true);
        bossBars.set(client.field_1705, new AccessedBossBarHud(client));
        // Worked: clearing to (0.2, 0.4, 0.6) gives 0.2 × 255 = 51, 0.4 × 255 = 102 and 0.6 × 255
        // = 153, the Color the loop waits for.
        GL11.glClearColor(0.2f, 0.4f, 0.6f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        MusicHud music = CrystallVisual.getInstance().getHudManager().getElement(MusicHud.class);
        // colorA is private, so the sampled colour is read by reflection on each round.
        Field sampled = MusicHud.class.getDeclaredField("colorA");
        sampled.setAccessible(true);
        music.setEnabled(true);
        try {
            long deadline = System.currentTimeMillis() + 3_000;
            while (!new Color(51, 102, 153).equals(sampled.get(music)) && System.currentTimeMillis() < deadline) {
                GuiRenderState frame = new GuiRenderState(new class_332(client, null), client.method_61966());
                music.onHudTick(frame);
                music.onHudRender(frame);
                Thread.sleep(20);
            }
            assertEquals(new Color(51, 102, 153), sampled.get(music));
        } finally {
            music.setEnabled(false);
        }
    }

    /** The boss bar HUD with the IBossBarHud accessor mixin applied, as the host's mixin would. */
    private static final class AccessedBossBarHud extends class_337 implements IBossBarHud {
        AccessedBossBarHud(class_310 client) {
            super(client);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Map<UUID, class_345> getBossBars() {
            try {
                // Reads class_337's private bossBars map by reflection. A lookup failure is
                // rethrown as IllegalStateException.
                Field bars = class_337.class.getDeclaredField("bossBars");
                bars.setAccessible(true);
                return (Map<UUID, class_345>) bars.get(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
