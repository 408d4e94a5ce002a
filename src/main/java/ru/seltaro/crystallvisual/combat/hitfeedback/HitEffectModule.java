/*
 * Connects attack, client tick and render events to a damage-particle controller and a
 * swing-effect controller that share one colour source. Both controllers' settings are appended to
 * this module's settings after the colour setting, and both lose their particles whenever the
 * module is enabled or disabled.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;

import meteordevelopment.orbit.EventHandler;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.PlayerEntityPair;
import ru.seltaro.crystallvisual.api.events.RenderStates.MatrixState;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ColorUtil;

public class HitEffectModule extends Module {
    private final ColorSetting colorSetting = new ColorSetting(StringDecoder.decode(1181), ColorUtil.getAnimatedColor());
    /**
     * Both controllers get currentColor, so the one colour setting drives both effects.
     */
    private final DamageParticleController particles = new DamageParticleController(this::currentColor);
    private final SwingEffectController swingEffects = new SwingEffectController(this::currentColor);

    public HitEffectModule() {
        super(StringDecoder.decode(680), ModuleCategory.RENDER);
        getSettings().add(colorSetting);
        getSettings().addAll(particles.getSettings());
        getSettings().addAll(swingEffects.getSettings());
    }

    /**
     * Falls back to the animated colour when the setting holds null.
     */
    private Color currentColor() {
        Color selected = colorSetting.getValue();
        return selected != null ? selected : ColorUtil.getAnimatedColor();
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // Clearing after super.onEnable starts each activation empty; onDisable clears before
        // calling super.onDisable.
        particles.clearParticles();
        swingEffects.clearParticles();
    }

    @Override
    public void onDisable() {
        particles.clearParticles();
        swingEffects.clearParticles();
        super.onDisable();
    }

    @EventHandler
    private void onAttack(PlayerEntityPair attackEntityEvent) {
        if (isNotInWorld() || attackEntityEvent.getEntity() == null) return;

        particles.spawnParticles(attackEntityEvent.getEntity());
        swingEffects.onAttack(attackEntityEvent.getEntity());
    }

    @EventHandler
    private void onClientTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) return;

        // Only the swing effects advance per tick; particles are timed by wall clock in render.
        swingEffects.onClientTick();
    }

    @EventHandler
    private void onRenderStage(MatrixState matrixStackStage) {
        if (isNotInWorld()) return;

        // Particles are drawn first, then swing effects with this stage's matrices.
        particles.render();
        swingEffects.onRenderStage(matrixStackStage.getMatrices());
    }
}
