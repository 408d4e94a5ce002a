/*
 * Runs a cosmetics module whose settings are grouped behind four boolean master toggles, with
 * visibility suppliers so that each group shows only while its toggle is on. Two render event
 * handlers shift the matrix stack into camera-relative space and hand the frame to the model, pet
 * or world renderer, restoring the stack afterwards. A key handler raises a one-shot flag that a
 * renderer reads through consumeToggle. Disabling the module clears that flag and resets all four
 * renderer helpers. The module also exports the pet and world settings as JSON objects for other
 * code.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.google.gson.JsonObject;

import java.awt.Color;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.events.RenderMatrixState;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticStyles.BodyType;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticStyles.EyeStyle;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticStyles.PetSkin;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticStyles.TailStyle;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticStyles.WingStyle;
import ru.seltaro.crystallvisual.hud.NotificationManager;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.ChargeState;

public class PetModule extends Module {

    final class_2960 icon = CrystallVisual.id(StringDecoder.decode(1277));

    final BooleanSetting modelEnabled = new BooleanSetting(StringDecoder.decode(1524), false);
    final BooleanSetting worldEnabled = new BooleanSetting(StringDecoder.decode(1525), false);
    final BooleanSetting petEnabled = new BooleanSetting(StringDecoder.decode(1526), false);
    final BooleanSetting hudEnabled = new BooleanSetting(StringDecoder.decode(1527), false);

    final EnumSetting<PetSkin> skin = new EnumSetting<>(StringDecoder.decode(1528), PetSkin.PARROT, this::isPetEnabled);
    final BooleanSetting lockSkin = new BooleanSetting(StringDecoder.decode(1529), true, this::isPetEnabled);
    /**
     * Shown only while isSpecialSkin holds. The bound key sets the toggled flag in onKeyInput.
     */
    final KeyBindSetting toggleKey = new KeyBindSetting(StringDecoder.decode(1530), new ChargeState(-1, false), this::isSpecialSkin);
    /**
     * A one-shot flag. onKeyInput sets it, and consumeToggle or resetRenderers clear it, so a
     * press is seen by at most one consumeToggle call.
     */
    boolean toggled = false;

    final BooleanSetting mirrorModel = new BooleanSetting(StringDecoder.decode(1531), false, this::isWorldEnabled);
    final BooleanSetting smoothRotation = new BooleanSetting(StringDecoder.decode(1532), true, this::isWorldEnabled);
    /**
     * Default 72, range 8 to 192 in whole steps of 1.
     */
    final FloatRangeSetting scale = new FloatRangeSetting(StringDecoder.decode(1533), 72f, 8f, 192f, 1f, this::isWorldEnabled);
    final EnumSetting<BodyType> bodyType = new EnumSetting<>(StringDecoder.decode(1534), BodyType.MEDIUM, this::isWorldEnabled);
    final ColorSetting bodyColor = new ColorSetting(StringDecoder.decode(1535), new Color(255, 255, 255, 255), this::isWorldEnabled);
    final BooleanSetting showNameTag = new BooleanSetting(StringDecoder.decode(1536), true, this::isWorldEnabled);
    final FloatRangeSetting bodyHeight = new FloatRangeSetting(StringDecoder.decode(1537), 0.36f, 0.18f, 0.90f, 0.01f, this::isWorldEnabled);
    final FloatRangeSetting bodyWidth = new FloatRangeSetting(StringDecoder.decode(1538), 0.06f, 0.02f, 0.16f, 0.01f, this::isWorldEnabled);
    final FloatRangeSetting bodyOffset = new FloatRangeSetting(StringDecoder.decode(1539), 0.10f, -0.60f, 0.60f, 0.01f, this::isWorldEnabled);

    final EnumSetting<TailStyle> tailStyle = new EnumSetting<>(StringDecoder.decode(1540), TailStyle.STATIC, this::isModelEnabled);
    final EnumSetting<WingStyle> wingStyle = new EnumSetting<>(StringDecoder.decode(1541), WingStyle.BASIC, this::isModelEnabled);
    final ColorSetting wingColor = new ColorSetting(StringDecoder.decode(1542), new Color(255, 200, 100, 200), this::isModelEnabled);
    final ColorSetting wingAccentColor = new ColorSetting(StringDecoder.decode(1543), new Color(255, 150, 255, 200), this::isModelEnabled);
    final ColorSetting wingGlowColor = new ColorSetting(StringDecoder.decode(1544), new Color(150, 150, 255, 200), this::isModelEnabled);
    final FloatRangeSetting wingSpeed = new FloatRangeSetting(StringDecoder.decode(1545), 0.12f, 0.05f, 0.22f, 0.01f, this::isModelEnabled);
    final FloatRangeSetting wingAmplitude = new FloatRangeSetting(StringDecoder.decode(1546), 0.42f, 0.18f, 1.25f, 0.01f, this::isModelEnabled);
    final FloatRangeSetting wingAngle = new FloatRangeSetting(StringDecoder.decode(1547), 0.05f, -1.20f, 3.5f, 0.01f, this::isModelEnabled);

    /**
     * Visible only when a tail style other than TailStyle.STATIC is chosen.
     */
    final FloatRangeSetting tailLength = new FloatRangeSetting(StringDecoder.decode(1548), 1.85f, 0.2f, 4.0f, 0.01f, () -> isModelEnabled() && tailStyle.getValue() != TailStyle.STATIC);
    /**
     * Unlike the tail settings around it, sway depends only on the model toggle, so it stays
     * visible for every tail style.
     */
    final FloatRangeSetting tailSway = new FloatRangeSetting(StringDecoder.decode(1549), 0.08f, 0.0f, 0.3f, 0.01f, this::isModelEnabled);
    /**
     * Wag speed is shown only for TailStyle.WAVE and TailStyle.SPIRAL. Twist and curl below are shown only
     * for TailStyle.SWAY.
     */
    final FloatRangeSetting tailWagSpeed = new FloatRangeSetting(StringDecoder.decode(1550), 1.25f, 0.2f, 6.0f, 0.01f, () -> isModelEnabled() && (tailStyle.getValue() == TailStyle.WAVE || tailStyle.getValue() == TailStyle.SPIRAL));
    final FloatRangeSetting tailTwist = new FloatRangeSetting(StringDecoder.decode(1551), 0.22f, 0.0f, 1.2f, 0.01f, () -> isModelEnabled() && tailStyle.getValue() == TailStyle.SWAY);
    final FloatRangeSetting tailCurl = new FloatRangeSetting(StringDecoder.decode(1552), 2.4f, 0.6f, 8.0f, 0.01f, () -> isModelEnabled() && tailStyle.getValue() == TailStyle.SWAY);

    final EnumSetting<EyeStyle> eyeStyle = new EnumSetting<>(StringDecoder.decode(1553), EyeStyle.BASE, this::isModelEnabled);
    final FloatRangeSetting eyeOffsetX = new FloatRangeSetting(StringDecoder.decode(1554), 0f, -1.5f, 1.5f, 0.01f, this::isModelEnabled);
    final FloatRangeSetting eyeOffsetY = new FloatRangeSetting(StringDecoder.decode(1555), 0f, -1.5f, 1.5f, 0.01f, this::isModelEnabled);

    /**
     * Hat height and scale are hidden when wingStyle is WingStyle.NONE, even though hatEnabled stays
     * visible.
     */
    final FloatRangeSetting hatHeight = new FloatRangeSetting(StringDecoder.decode(1556), 18f, 6f, 48f, 1f, () -> isModelEnabled() && wingStyle.getValue() != WingStyle.NONE);
    final FloatRangeSetting hatScale = new FloatRangeSetting(StringDecoder.decode(1557), 1.1f, 0.2f, 2.2f, 0.01f, () -> isModelEnabled() && wingStyle.getValue() != WingStyle.NONE);
    final BooleanSetting hatEnabled = new BooleanSetting(StringDecoder.decode(1558), true, this::isModelEnabled);
    final BooleanSetting trailEnabled = new BooleanSetting(StringDecoder.decode(1559), false, this::isModelEnabled);
    final BooleanSetting glowEnabled = new BooleanSetting(StringDecoder.decode(1560), true, this::isModelEnabled);

    final FloatRangeSetting rainbowSpeed = new FloatRangeSetting(StringDecoder.decode(1561), 0.65f, 0.15f, 2.5f, 0.01f, this::isPetEnabled);
    final FloatRangeSetting rainbowOffset = new FloatRangeSetting(StringDecoder.decode(1562), 0.95f, -0.5f, 3.0f, 0.01f, this::isPetEnabled);
    final FloatRangeSetting auraDensity = new FloatRangeSetting(StringDecoder.decode(1563), 1.15f, 0.05f, 5.0f, 0.01f, this::isPetEnabled);
    final FloatRangeSetting hue = new FloatRangeSetting(StringDecoder.decode(1564), 0.55f, 0.15f, 2.0f, 0.01f, this::isPetEnabled);

    final FloatRangeSetting outlineColor = new FloatRangeSetting(StringDecoder.decode(1565), 210f, 0f, 255f, 1f, this::isSpecialSkin);
    final ColorSetting brightness = new ColorSetting(StringDecoder.decode(1566), new Color(20, 20, 20, 255), this::isSpecialSkin);
    final FloatRangeSetting specialPercentage = new FloatRangeSetting(StringDecoder.decode(1567), 65f, 0f, 100f, 1f, this::isSpecialSkin);

    /**
     * These are built after all settings above, because field initializers run in order, so each
     * helper receives a module whose settings already exist.
     */
    final CrystalRenderer worldRenderer = new CrystalRenderer(this);
    final OrbitalRenderer skinRenderer = new OrbitalRenderer(this);
    final PetRenderer petRenderer = new PetRenderer(this);
    final EffectsHolder petStateTracker = new EffectsHolder(this);

    public PetModule() {
        super(StringDecoder.decode(1523), ModuleCategory.COSMETICS);
    }

    @Override
    public void onDisable() {
        // Resetting before super.onDisable clears any pending key toggle and renderer state while
        // the module still counts as enabled.
        resetRenderers();
        super.onDisable();
    }

    public void resetRenderers() {
        toggled = false;
        // Each helper is checked and reset on its own, so a missing one does not stop the others
        // from being reset.
        if (skinRenderer != null) {
            skinRenderer.reset();
        }
        if (worldRenderer != null) {
            worldRenderer.reset();
        }
        if (petRenderer != null) {
            petRenderer.reset();
        }
        if (petStateTracker != null) {
            petStateTracker.reset();
        }
    }

    @EventHandler
    public void onMatrixStack(RenderStates.MatrixState matrixStackStage) {
        if (isNotInWorld()) return;
        boolean modelEnabled = isModelEnabled();
        boolean petEnabled = isPetEnabled();
        // Both toggles off means nothing to draw, so the handler returns before touching the
        // matrix stack.
        if (!modelEnabled && !petEnabled) return;

        class_4587 matrices = matrixStackStage.getMatrices();
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        // Pushes a fresh matrix entry so the camera translation below stays local to this frame's
        // cosmetics. The pop in the finally block undoes it.
        matrices.method_22903();
        // Translate into camera-relative world coordinates
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
        try {
            if (modelEnabled) {
                skinRenderer.render(matrixStackStage);
            }
            if (petEnabled) {
                boolean firstPerson = client.field_1690.method_31044().method_31034();
                // In first person the pet is drawn only when lockSkin is on. In other views it is
                // always drawn.
                if (!firstPerson || isOn(lockSkin)) {
                    petRenderer.render(matrixStackStage);
                }
            }
        } finally {
            // Runs even if a renderer throws, keeping pushes and pops balanced for the rest of the
            // frame.
            matrices.method_22909();
        }
    }

    @EventHandler
    public void onWorldRender(RenderMatrixState worldRenderEvent) {
        if (isNotInWorld() || !isWorldEnabled()) return;
        // Wraps the world event's delta tracker and matrices into the same MatrixState type the
        // other renderers take, so worldRenderer shares their render signature.
        RenderStates.MatrixState matrixState = new RenderStates.MatrixState(worldRenderEvent.getDeltaTracker(), worldRenderEvent.getMatrices());
        class_4587 matrices = matrixState.getMatrices();
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        // Same push, translate and pop pattern as onMatrixStack, applied to the world event's
        // matrices.
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
        try {
            worldRenderer.render(matrixState);
        } finally {
            matrices.method_22909();
        }
    }

    @EventHandler
    public void onKeyInput(IntTriple keyInputEvent) {
        if (isNotInWorld()) return;
        int action = keyInputEvent.getSecond();
        // Only action value 1 goes on. Every other action value returns before the key is
        // compared.
        if (action != 1) return;
        if (isSpecialSkin() && toggleKey.getValue().matchesValue(keyInputEvent.getFirst())) {
            // Pressing again before a consumeToggle call leaves the flag true, so two quick
            // presses give a single toggle. Each press still queues a notification and plays a
            // sound.
            toggled = true;
            NotificationManager.getInstance().enqueue(StringDecoder.decode(1568));
            CrystallVisual.getInstance().getSoundManager().play();
        }
    }

    /**
     * Returns true once per pending press and clears the flag. For example, after one press the
     * first call returns true and the next returns false.
     */
    boolean consumeToggle() {
        if (!toggled) return false;
        toggled = false;
        return true;
    }

    boolean isModelEnabled() {
        return isOn(modelEnabled);
    }

    boolean isWorldEnabled() {
        return isOn(worldEnabled);
    }

    boolean isPetEnabled() {
        return isOn(petEnabled);
    }

    public class_1309 getPetEntity() {
        // Returns null while the pet toggle is off, even if the renderer holds an entity.
        if (!isPetEnabled() || petRenderer == null) {
            return null;
        }
        return petRenderer.getPetEntity();
    }

    /**
     * Unlike getPetEntity, this does not check the pet toggle, so a caller can fetch the entity
     * for any skin.
     */
    public class_1309 getPetFor(PetSkin petSkin) {
        if (petRenderer == null) {
            return null;
        }
        return petRenderer.getPetFor(petSkin);
    }

    /**
     * Checks only the pet toggle, not whether the module itself is enabled, unlike
     * getPetConfigJson.
     */
    public boolean hasPet() {
        return isPetEnabled();
    }

    public JsonObject getPetConfigJson() {
        // Null unless both the module and the pet toggle are on, so callers must handle a null
        // result.
        if (!isEnabled() || !isPetEnabled()) {
            return null;
        }
        JsonObject object = new JsonObject();
        // The skin is stored as its enum constant name. The other four values are stored as plain
        // floats.
        object.addProperty(StringDecoder.decode(730), skin.getValue().name());
        object.addProperty(StringDecoder.decode(731), rainbowSpeed.getValue());
        object.addProperty(StringDecoder.decode(732), rainbowOffset.getValue());
        object.addProperty(StringDecoder.decode(733), auraDensity.getValue());
        object.addProperty(StringDecoder.decode(45), hue.getValue());
        return object;
    }

    public JsonObject getWorldConfigJson() {
        if (!isEnabled() || !isWorldEnabled()) {
            return null;
        }
        JsonObject object = new JsonObject();
        // The colour is stored as one packed ARGB int from Color.getRGB. For example, the default
        // opaque white 255,255,255,255 becomes 0xFFFFFFFF, which is -1.
        object.addProperty(StringDecoder.decode(734), bodyColor.getValue().getRGB());
        object.addProperty(StringDecoder.decode(731), bodyHeight.getValue());
        object.addProperty(StringDecoder.decode(736), bodyWidth.getValue());
        object.addProperty(StringDecoder.decode(737), bodyOffset.getValue());
        // The name-tag flag goes through isOn, so an unset setting is written as false.
        object.addProperty(StringDecoder.decode(735), isOn(showNameTag));
        return object;
    }

    public CrystalRenderer getWorldRenderer() {
        return worldRenderer;
    }

    boolean isHudEnabled() {
        return isOn(hudEnabled);
    }

    /**
     * Each isSkin method below compares the selected skin with exactly one PetSkin constant, so at
     * most one of them is true at a time.
     */
    boolean isSkinA() {
        return skin.getValue() == PetSkin.BAT;
    }

    boolean isSkinB() {
        return skin.getValue() == PetSkin.PARROT;
    }

    /**
     * The PARROT_FLOCK test, which isSpecialSkin builds on.
     */
    boolean isSkinC() {
        return skin.getValue() == PetSkin.PARROT_FLOCK;
    }

    boolean isSkinD() {
        return skin.getValue() == PetSkin.ALLAY;
    }

    boolean isSkinE() {
        return skin.getValue() == PetSkin.BEE;
    }

    boolean isSkinF() {
        return skin.getValue() == PetSkin.VEX;
    }

    boolean isSkinG() {
        return skin.getValue() == PetSkin.FOX;
    }

    boolean isSkinH() {
        return skin.getValue() == PetSkin.PIG;
    }

    boolean isSkinI() {
        return skin.getValue() == PetSkin.FROG;
    }

    boolean isSkinJ() {
        return skin.getValue() == PetSkin.PUFFERFISH;
    }

    boolean isSkinK() {
        return skin.getValue() == PetSkin.SLIME;
    }

    /**
     * Requires the pet to be enabled as well as skin PetSkin.PARROT_FLOCK. Changing the skin alone does not
     * activate the key or its settings.
     */
    boolean isSpecialSkin() {
        return isPetEnabled() && isSkinC();
    }

    /**
     * Null-safe: a missing setting, or one whose value is null, counts as off, because
     * Boolean.TRUE.equals is false for null.
     */
    public static boolean isOn(BooleanSetting booleanSetting) {
        return booleanSetting != null && Boolean.TRUE.equals(booleanSetting.getValue());
    }

    /**
     * These getters return the setting objects themselves, not copies of their values, so callers
     * can read or change the live setting.
     */
    public BooleanSetting getModelEnabled() {
        return modelEnabled;
    }

    public BooleanSetting getWorldEnabled() {
        return worldEnabled;
    }

    public BooleanSetting getPetEnabled() {
        return petEnabled;
    }

    public BooleanSetting getTrailEnabled() {
        return trailEnabled;
    }

    public BooleanSetting getHudEnabled() {
        return hudEnabled;
    }

    /**
     * Returns the live skin setting, which drives the isSkin checks and the skin name written by
     * getPetConfigJson.
     */
    public EnumSetting<PetSkin> getSkin() {
        return skin;
    }
}
