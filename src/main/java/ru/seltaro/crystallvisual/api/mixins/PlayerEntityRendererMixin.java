/*
 * Adjusts how class_1007 builds and draws its per-frame state. At construction it adds a
 * CosmeticFeatureLayer. Three RETURN injectors on updateRenderState then rewrite the state that
 * method filled in: a cosmetic cape texture plus cape simulation data, an icon skin, and self-only
 * tweaks or preview blanking. Label rendering is rewritten as well: the label text is decorated at
 * HEAD. For the local player's own nametag, ChatDecorator.disableState and toggleState are called
 * around the draw, so both ends share ChatDecorator's static state and must stay paired.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.CapeSimulationGetter;
import ru.seltaro.crystallvisual.api.access.CapeStateAccess;
import ru.seltaro.crystallvisual.chat2.ChatDecorator;
import ru.seltaro.crystallvisual.chat2.ChatHighlighter;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticSection;
import ru.seltaro.crystallvisual.cosmetic.render.CapeSimulation;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticFeatureLayer;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticManager;
import ru.seltaro.crystallvisual.cosmetic.render.PreviewContext;
import ru.seltaro.crystallvisual.module.impl.IconModule;

/**
 * The superclass and its type arguments are declared so that the inherited method_4046 and the
 * constructor signature resolve against the target's own superclass.
 */
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin extends
        class_922<class_742, class_10055, class_591> {

    /**
     * Needed only because class_922 has no no-argument constructor; Mixin does not merge a mixin's
     * constructor into the target, so this body never runs.
     */
    protected PlayerEntityRendererMixin(class_5617.class_5618 context, class_591 model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /**
     * Injected at RETURN of the target constructor, so the layer is added once per renderer
     * instance, after the superclass setup has finished.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void crystallvisual$registerCosmeticFeatures(class_5617.class_5618 ctx, boolean slim, CallbackInfo ci) {
        this.method_4046(new CosmeticFeatureLayer(this));
    }

    @Inject(
            method = "updateRenderState(Lnet/minecraft/client/network/AbstractClientPlayerEntity;Lnet/minecraft/client/render/entity/state/PlayerEntityRenderState;F)V",
            at = @At("RETURN")
    )
    private void crystallvisual$applyCosmeticCape(class_742 player,
                                                  class_10055 state,
                                                  float partialTick,
                                                  CallbackInfo ci) {
        // field_53520 must be non-null because both its components and the simulation check below
        // read from it.
        if (player == null || state == null || state.field_53520 == null) {
            return;
        }

        // When slot class_1304.field_6174 holds class_1802.field_8833, the method returns before
        // the cape swap and before the simulation is attached or cleared.
        class_1799 equipped = player.method_6118(class_1304.field_6174);
        if (equipped.method_31574(class_1802.field_8833)) {
            return;
        }

        // Any missing link in this chain leaves cosmeticCape null, so the existing cape is kept,
        // but the simulation step at the end still runs.
        CrystallVisual mod = CrystallVisual.getInstance();
        CosmeticManager manager = mod == null ? null : mod.getCosmeticsService();
        class_2960 cosmeticCape = manager == null ? null : manager.getCapeTexture(player.method_5667(), player.method_7334().getName());
        if (cosmeticCape != null) {
            class_8685 current = state.field_53520;
            // A new class_8685 is built with every component copied from current except the third,
            // which becomes cosmeticCape. The other rewrite in applyAllSkins replaces only the
            // first component, so both changes survive whichever injector runs later.
            state.field_53520 = new class_8685(
                    current.comp_1626(),
                    current.comp_1911(),
                    cosmeticCape,
                    current.comp_1628(),
                    current.comp_1629(),
                    current.comp_1630()
            );
            // Setting field_53532 true is what lets attachCapeSimulation pass its check; without
            // it the simulation would be cleared even though a cape was set.
            state.field_53532 = true;
        }
        // Called whether or not a cosmetic cape was found, so a player's existing cape can also
        // get a simulation.
        crystallvisual$attachCapeSimulation(player, state, partialTick);
    }

    private void crystallvisual$attachCapeSimulation(class_742 player,
                                                     class_10055 state,
                                                     float partialTick) {
        // States that do not implement CapeStateAccess have nowhere to hold a simulation, so they
        // are left untouched.
        if (!(state instanceof CapeStateAccess access)) {
            return;
        }
        // In each rejected case the simulation is set to null, so one set on an earlier call does
        // not linger on this state.
        if (state.field_53333 || !state.field_53532
                || state.field_53520 == null || state.field_53520.comp_1627() == null) {
            access.crystallvisual$setCapeSimulation(null);
            return;
        }
        // The simulation object comes from the player itself through CapeSimulationGetter. On
        // every call initialize runs before update, and the state receives that same object.
        CapeSimulation sim = ((CapeSimulationGetter) player).crystallvisual$capeSimulation();
        sim.initialize(player);
        sim.update(player);
        access.crystallvisual$setCapeSimulation(sim);
        // The tick delta and crouch flag are stored next to the simulation so later rendering can
        // read them from the state.
        access.crystallvisual$setCapeTickDelta(partialTick);
        access.crystallvisual$setCapeCrouching(player.method_18276());
    }

    @Inject(
            method = "updateRenderState(Lnet/minecraft/client/network/AbstractClientPlayerEntity;Lnet/minecraft/client/render/entity/state/PlayerEntityRenderState;F)V",
            at = @At("RETURN")
    )
    private void crystallvisual$applyAllSkins(class_742 player,
                                              class_10055 state,
                                              float partialTick,
                                              CallbackInfo ci) {
        if (state == null || state.field_53520 == null) {
            return;
        }

        // A null icon means no icon is active, and the skin stays as updateRenderState left it.
        class_2960 iconSkin = IconModule.getActiveIcon();
        if (iconSkin == null) return;

        class_8685 st = state.field_53520;
        // Only the first component is replaced; comp_1627 is carried over, so a cape set by
        // applyCosmeticCape is kept.
        state.field_53520 = new class_8685(
                iconSkin,
                st.comp_1911(),
                st.comp_1627(),
                st.comp_1628(),
                st.comp_1629(),
                st.comp_1630()
        );
    }

    @Inject(
            method = "updateRenderState(Lnet/minecraft/client/network/AbstractClientPlayerEntity;Lnet/minecraft/client/render/entity/state/PlayerEntityRenderState;F)V",
            at = @At("RETURN")
    )
    private void crystallvisual$sanitizeSelfRenderState(class_742 player,
                                                        class_10055 state,
                                                        float partialTick,
                                                        CallbackInfo ci) {
        if (state == null) {
            return;
        }
        // In preview the three fields are nulled and the method returns. Because field_53529 is
        // null, isSelfNametagState and sanitizePlayerLabel both treat this state as not the local
        // player.
        if (PreviewContext.isActive()) {
            state.field_53337 = null;
            state.field_53525 = null;
            state.field_53529 = null;
            return;
        }

        CrystallVisual mod = CrystallVisual.getInstance();
        class_310 client = class_310.method_1551();
        // The check is by identity, so only the exact client.field_1724 object passes, not another
        // entity with the same name.
        if (mod == null || client == null || client.field_1724 == null || player != client.field_1724) {
            return;
        }

        CosmeticSection cosmetics = mod.getModuleManager().getModule(CosmeticSection.class);
        boolean selfEnabled = cosmetics != null && cosmetics.isEnabled();
        if (!selfEnabled) {
            return;
        }

        // Self decoration is applied only when the text is present; a null field_53337 stays null.
        state.field_53334 = false;
        if (state.field_53337 != null) {
            state.field_53337 = ChatDecorator.decorateWithSelf(state.field_53337);
        }
    }

    @Inject(
            method = "renderLabelIfPresent(Lnet/minecraft/client/render/entity/state/PlayerEntityRenderState;Lnet/minecraft/text/Text;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void crystallvisual$skipCosmeticPreviewPlayerLabel(CallbackInfo ci) {
        // The cancel happens at HEAD, so the RETURN injector endSelfNametagRender is never reached
        // for a preview label.
        if (PreviewContext.isActive()) {
            ci.cancel();
        }
    }

    /**
     * With require = 0, a missing injection point is not treated as an error.
     */
    @Inject(
            method = "renderLabelIfPresent(Lnet/minecraft/client/render/entity/state/PlayerEntityRenderState;Lnet/minecraft/text/Text;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"),
            require = 0
    )
    private void crystallvisual$beginSelfNametagRender(class_10055 state,
                                                       class_2561 text,
                                                       class_4587 matrices,
                                                       class_4597 consumers,
                                                       int light,
                                                       CallbackInfo ci) {
        // Returning here keeps this call paired with endSelfNametagRender, which is skipped in
        // preview because the label render is cancelled.
        if (PreviewContext.isActive()) {
            return;
        }
        if (this.crystallvisual$isSelfNametagState(state)) {
            ChatDecorator.disableState();
        }
    }

    @Inject(
            method = "renderLabelIfPresent(Lnet/minecraft/client/render/entity/state/PlayerEntityRenderState;Lnet/minecraft/text/Text;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("RETURN"),
            require = 0
    )
    private void crystallvisual$endSelfNametagRender(class_10055 state,
                                                     class_2561 text,
                                                     class_4587 matrices,
                                                     class_4597 consumers,
                                                     int light,
                                                     CallbackInfo ci) {
        // The self test is recomputed from the same state as at HEAD, so each toggleState matches
        // the disableState that came before it.
        if (this.crystallvisual$isSelfNametagState(state)) {
            ChatDecorator.toggleState();
        }
    }

    /**
     * This replaces the first class_2561 argument at HEAD. The trailing parameters are the
     * target's own arguments, so original is that same argument before any change.
     */
    @ModifyVariable(
            method = "renderLabelIfPresent(Lnet/minecraft/client/render/entity/state/PlayerEntityRenderState;Lnet/minecraft/text/Text;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true,
            require = 0
    )
    private class_2561 crystallvisual$sanitizePlayerLabel(class_2561 text,
                                                          class_10055 state,
                                                          class_2561 original,
                                                          class_4587 matrices,
                                                          class_4597 consumers,
                                                          int light) {
        CrystallVisual mod = CrystallVisual.getInstance();
        class_310 client = class_310.method_1551();
        class_2561 decorated;
        // Without the mod instance, the client, its field_1724 or a state, the label falls back to
        // full decoration.
        if (mod == null || client == null || client.field_1724 == null || state == null) {
            decorated = ChatDecorator.decorateComponentFull(text);
        } else {
            CosmeticSection cosmetics = mod.getModuleManager().getModule(CosmeticSection.class);
            String localName = client.field_1724.method_7334().getName();
            // This is the same case-insensitive name test as isSelfNametagState; for example,
            // field_53529 "Steve" matches a local name "steve".
            boolean selfEnabled = cosmetics != null && cosmetics.isEnabled()
                    && localName != null
                    && state.field_53529 != null
                    && state.field_53529.equalsIgnoreCase(localName);
            decorated = selfEnabled
                    ? ChatDecorator.decorateWithSelf(text)
                    : ChatDecorator.decorateComponentFull(text);
        }
        // The badge is added on top of either decoration, keyed only by field_53529, with a null
        // id.
        if (state != null && state.field_53529 != null) {
            decorated = ChatHighlighter.markMentionWithBadge(decorated, null, state.field_53529);
        }
        return decorated;
    }

    /**
     * Returns true only when the cosmetics module is enabled and field_53529 equals the local
     * profile name, ignoring case. It returns false whenever any link is null, including while a
     * preview has blanked field_53529.
     */
    private boolean crystallvisual$isSelfNametagState(class_10055 state) {
        CrystallVisual mod = CrystallVisual.getInstance();
        class_310 client = class_310.method_1551();
        if (mod == null || client == null || client.field_1724 == null || state == null) {
            return false;
        }

        CosmeticSection cosmetics = mod.getModuleManager().getModule(CosmeticSection.class);
        String localName = client.field_1724.method_7334().getName();
        return cosmetics != null && cosmetics.isEnabled()
                && localName != null
                && state.field_53529 != null
                && state.field_53529.equalsIgnoreCase(localName);
    }
}
