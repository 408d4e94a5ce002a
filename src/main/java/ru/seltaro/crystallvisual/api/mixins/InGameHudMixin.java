/*
 * Hooks the in-game HUD's render pass so the mod's own HUD, crosshair, scoreboard text and vitals
 * bars can replace or add to vanilla drawing. A frame opens at the head of render, where theme
 * state is initialized, RenderContext is begun and the backdrop capture is forced or updated. It
 * closes at the return of render, where the render event is posted if no hook posted it yet, the
 * HudManager overlay is drawn and RenderContext.end runs in a finally block. Sidebar hooks
 * dispatch the render event mid-frame and pass sidebar strings and texts through ChatDecorator.
 * When the EntityHalo module is enabled, the hotbar hook draws HotbarRenderer and VitalsRenderer,
 * and the vanilla hotbar, status bars, experience bar and level are cancelled.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_1844;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_746;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.combat.hitfeedback.CrosshairModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticToggles;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.gui2.ThemeState;
import ru.seltaro.crystallvisual.hud.MusicHud;
import ru.seltaro.crystallvisual.hud.ScoreboardHud;
import ru.seltaro.crystallvisual.hud2.HotbarRenderer;
import ru.seltaro.crystallvisual.hud2.VitalsRenderer;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.BackdropCapture;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderContext;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.chat2.ChatDecorator;
import ru.seltaro.crystallvisual.combat.hitfeedback.EntityHalo;

@Mixin(class_329.class)
public abstract class InGameHudMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void crystallvisual$beginHudFrame(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        ThemeState.initialize();
        // RenderContext.begin pairs with RenderContext.end in crystallvisual$finishHudFrame; the
        // state it opens is what later hooks in the same frame read through
        // RenderContext.current().
        RenderContext.begin(drawContext, tickCounter);
        class_310 client = class_310.method_1551();
        // While the click GUI is the open screen the backdrop is forced instead of refreshed;
        // otherwise it is updated only when a world is loaded and ColorUtil reports that glow can
        // be rendered.
        if (client.field_1755 instanceof ClickGuiScreen) {
            BackdropCapture.setForced(true);
        } else if (client.field_1687 != null && ColorUtil.canRenderGlow()) {
            BackdropCapture.update();
        }
    }

    @Inject(method = "renderStatusEffectOverlay", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$hideVanillaStatusEffectOverlay(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        ru.seltaro.crystallvisual.hud.PotionEffectsHud hud = CrystallVisual.getInstance().getHudManager().getElement(ru.seltaro.crystallvisual.hud.PotionEffectsHud.class);
        // The vanilla potion icons are suppressed only while the PotionEffectsHud element exists,
        // is enabled and is not fully hidden; in every other case the vanilla overlay draws as
        // usual.
        if (hud != null && hud.isEnabled() && !hud.isFullyHidden()) {
            ci.cancel();
        }
    }

    @Inject(method = "renderCrosshair", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$renderCustomCrosshair(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        CrosshairModule crosshair = CrystallVisual.getInstance().getModuleManager().getModule(CrosshairModule.class);
        if (crosshair == null || !crosshair.isEnabled()) {
            return;
        }
        // The custom crosshair is drawn in either case; hidesVanilla only decides whether the
        // vanilla crosshair is also drawn after this hook returns, on top of the custom one.
        if (crosshair.hidesVanilla()) {
            ci.cancel();
        }
        crosshair.render(drawContext, tickCounter);
    }

    @Inject(method = "render", at = @At("RETURN"))
    public void crystallvisual$finishHudFrame(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        // The finally block makes RenderContext.end run even when posting or overlay drawing
        // throws, so a failure cannot leave this frame's context open into the next render.
        try {
            RenderContext.RenderState state = RenderContext.current();
            if (state == null) {
                return;
            }
            // If no earlier hook posted the render event this frame it is posted here; if it was
            // already posted and the state is still available, only the MusicHud island is drawn
            // again on top of the vanilla HUD.
            if (!state.isPosted()) {
                RenderContext.postRenderEvent(CrystallVisual.getInstance().getEventHandler());
            } else if (state.isAvailable()) {
                crystallvisual$renderDynamicIslandTop(drawContext, tickCounter);
            }
            crystallvisual$renderHudWindowOverlay(drawContext);
        } finally {
            RenderContext.end();
        }
    }

    @Inject(method = "renderScoreboardSidebar(Lnet/minecraft/client/gui/DrawContext;Lnet/minecraft/scoreboard/ScoreboardObjective;)V", at = @At("HEAD"), cancellable = true)
    public void renderScoreboardSidebar(class_332 drawContext, class_266 scoreboardObjective, CallbackInfo ci) {
        // ChatDecorator.init is called here, before the vanilla sidebar draws any text through the
        // decorate hooks below, and dispatchRender sends the mod's render event from inside the
        // frame.
        ChatDecorator.init();
        RenderContext.dispatchRender(CrystallVisual.getInstance().getEventHandler());
        CosmeticToggles cosmetics = CrystallVisual.getInstance().getModuleManager().getModule(CosmeticToggles.class);
        // The fourth cosmetic toggle cancels the vanilla sidebar outright; it is checked before
        // the ScoreboardHud test, so it takes effect even when the custom scoreboard is off.
        if (cosmetics != null && cosmetics.isEnabled() && cosmetics.fourthToggle.getValue().booleanValue()) {
            ci.cancel();
            return;
        }
        ScoreboardHud hud = CrystallVisual.getInstance().getHudManager().getElement(ScoreboardHud.class);
        // The vanilla sidebar is replaced only when the interface GUI is active and the
        // ScoreboardHud is present, enabled and not fully hidden.
        if (InterfaceModule.isGuiActive() && hud != null && hud.isEnabled() && !hud.isFullyHidden()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_65023", at = @At("RETURN"), cancellable = true)
    private static void crystallvisual$sanitizeScoreboardText(String string, CallbackInfoReturnable<String> cir) {
        // scanText receives the unmodified return value before decorateString replaces it; the
        // handler is static because Mixin requires it to match the static target method.
        ChatDecorator.scanText((String) cir.getReturnValue());
        cir.setReturnValue(ChatDecorator.decorateString((String) cir.getReturnValue()));
    }

    /**
     * require = 0 lets loading continue when this injection point is missing, in which case
     * sidebar names pass through undecorated; index 0 selects the first Text argument of the
     * SidebarEntry constructor.
     */
    @ModifyArg(method = "method_55439", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/hud/InGameHud$SidebarEntry;<init>(Lnet/minecraft/text/Text;Lnet/minecraft/text/Text;I)V"), index = 0, require = 0)
    private class_2561 crystallvisual$sanitizeSidebarName(class_2561 text) {
        ChatDecorator.scanComponent(text);
        return ChatDecorator.decorateComponent(text);
    }

    /**
     * Same scan and decoration for the second Text argument of the SidebarEntry constructor,
     * selected by index 1.
     */
    @ModifyArg(method = "method_55439", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/hud/InGameHud$SidebarEntry;<init>(Lnet/minecraft/text/Text;Lnet/minecraft/text/Text;I)V"), index = 1, require = 0)
    private class_2561 crystallvisual$sanitizeSidebarScore(class_2561 text) {
        ChatDecorator.scanComponent(text);
        return ChatDecorator.decorateComponent(text);
    }

    /**
     * Covers Text drawn directly by renderScoreboardSidebar through drawTextWithShadow; index 1 is
     * the Text argument that follows the TextRenderer.
     */
    @ModifyArg(method = "renderScoreboardSidebar(Lnet/minecraft/client/gui/DrawContext;Lnet/minecraft/scoreboard/ScoreboardObjective;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/Text;III)I"), index = 1, require = 0)
    private class_2561 crystallvisual$sanitizeSidebarDrawText(class_2561 text) {
        ChatDecorator.scanComponent(text);
        return ChatDecorator.decorateComponent(text);
    }

    @ModifyArg(method = "renderScoreboardSidebar(Lnet/minecraft/client/gui/DrawContext;Lnet/minecraft/scoreboard/ScoreboardObjective;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/OrderedText;III)I"), index = 1, require = 0)
    private class_5481 crystallvisual$sanitizeSidebarDrawOrderedText(class_5481 text) {
        // OrderedText is only decorated, not scanned, unlike the Text hooks above.
        return ChatDecorator.decorateOrderedText(text);
    }

    /* ===========================================
       === ПОЛНЫЙ КОНТРОЛЬ ПОЛОСОК: Hotbar + EXP ===
       =========================================== */

    @Inject(method = "renderHotbar", at = @At("HEAD"), cancellable = true, require = 0)
    private void crystallvisual$customHotbar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Without a player this hook does nothing and the vanilla hotbar draws unchanged.
        if (client.field_1724 == null) return;

        // The module state is read once, so the custom draw and the cancel agree within this call;
        // when EntityHalo is off nothing here draws and vanilla proceeds.
        boolean useVitals = crystallvisual$customVitalsActive();
        if (useVitals) {
            HotbarRenderer.render(context, tickCounter);
        }
        if (useVitals) {
            // Vitals are drawn from the hotbar hook because renderStatusBars is cancelled whenever
            // custom vitals are active.
            crystallvisual$drawVitals(context);
        }
        if (useVitals) ci.cancel();
    }

    // === EXP BAR UP ===
    @Inject(method = "renderExperienceBar", at = @At("HEAD"), cancellable = true, require = 0)
    private void crystallvisual$expBarUp(class_332 ctx, int x, CallbackInfo ci) {
        // With custom vitals active the bar is cancelled and no matrix is pushed; the RETURN hook
        // makes the same check, so push and pop stay paired as long as the module state does not
        // change between them.
        if (crystallvisual$customVitalsActive()) {
            ci.cancel();
            return;
        }
        ctx.method_51448().method_22903();
        // Lifts the vanilla experience bar by 2 GUI units for as long as this matrix is pushed.
        ctx.method_51448().method_46416(0, -2, 0);
    }

    @Inject(method = "renderExperienceBar", at = @At("RETURN"), require = 0)
    private void crystallvisual$expBarUpPop(class_332 ctx, int x, CallbackInfo ci) {
        if (crystallvisual$customVitalsActive()) return;
        // Pops the matrix pushed in crystallvisual$expBarUp.
        ctx.method_51448().method_22909();
    }

    @Inject(method = "renderStatusBars", at = @At("HEAD"), cancellable = true, require = 0)
    private void crystallvisual$cancelVanillaStatus(class_332 ctx, CallbackInfo ci) {
        if (crystallvisual$customVitalsActive()) ci.cancel();
    }

    @Inject(method = "renderExperienceLevel", at = @At("HEAD"), cancellable = true, require = 0)
    private void crystallvisual$cancelVanillaExpLevel(class_332 ctx, class_9779 tc, CallbackInfo ci) {
        if (crystallvisual$customVitalsActive()) ci.cancel();
    }

    /**
     * Draws nothing unless player and world exist and none of the options field_1842, the player's
     * method_7325 or the abilities field_7477 is set; otherwise it fills a VitalsData from the
     * player and hands it to VitalsRenderer.
     */
    @Unique
    private void crystallvisual$drawVitals(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1842 || client.field_1724.method_7325()) return;
        if (client.field_1724.method_31549().field_7477) return;

        EntityHalo ei = crystallvisual$vitalsModule();
        if (ei == null) return;

        class_746 player = client.field_1724;
        VitalsRenderer.VitalsData data = new VitalsRenderer.VitalsData();
        data.mode = ei.getMode();
        data.radius = ei.getRadius();
        data.outline = ei.isOutline();
        // maxHealth is clamped to at least 1 so healthRatio never divides by zero; for example
        // 13.2 health of 20 gives health 14 after ceil and healthRatio 0.66.
        float maxHealth = Math.max(1f, player.method_6063());
        data.health = (int) Math.ceil(player.method_6032());
        data.healthRatio = player.method_6032() / maxHealth;
        data.saturation = player.method_7344().method_7586();
        // Saturation is scaled against 20, so a saturation of 5 yields a ratio of 0.25.
        data.saturationRatio = data.saturation / 20f;
        data.foodLevel = player.field_7510;
        data.exhaustion = player.field_7520;
        data.absorption = player.method_6096();
        int currentXp = player.method_5669();
        int maxXp = player.method_5748();
        // xpProgress falls back to 1 when maxXp is zero or negative; otherwise 150 of 300 gives
        // 0.5.
        data.xpProgress = maxXp <= 0 ? 1f : (float) currentXp / maxXp;
        // highlighted is true whenever currentXp is still below maxXp or method_5869 returns true.
        data.highlighted = player.method_5869() || currentXp < maxXp;
        data.hasStrength = player.method_6059(class_1294.field_5899);
        data.hasRegeneration = player.method_6059(class_1294.field_5920);
        data.hasResistance = player.method_6059(class_1294.field_5903);

        // Mount data is filled only when the ridden entity is a class_1309; its ratio uses the
        // same clamp of the maximum to at least 1, and riding keeps its default otherwise.
        if (player.method_5854() instanceof class_1309 mount) {
            data.riding = true;
            data.mountRatio = mount.method_6032() / Math.max(1f, mount.method_6063());
        }

        class_746 clientPlayer = client.field_1724;
        if (clientPlayer != null) {
            // The method_3151 value is clamped to the range 0 to 1 before it reaches the renderer.
            data.temperature = Math.max(0f, Math.min(1f, clientPlayer.method_3151()));
        }

        VitalsRenderer.render(context, data);
    }

    /**
     * Looks the module up again on every call, so enabling or disabling EntityHalo takes effect on
     * the next hook.
     */
    @Unique
    private static EntityHalo crystallvisual$vitalsModule() {
        return CrystallVisual.getInstance().getModuleManager().getModule(EntityHalo.class);
    }

    /**
     * This single check switches every vitals, hotbar and experience hook in this mixin between
     * custom and vanilla drawing.
     */
    @Unique
    private static boolean crystallvisual$customVitalsActive() {
        EntityHalo module = crystallvisual$vitalsModule();
        return module != null && module.isEnabled();
    }

    /**
     * Runs at the end of every frame; returns without drawing if the mod instance or its
     * HudManager is missing.
     */
    @Unique
    private void crystallvisual$renderHudWindowOverlay(class_332 drawContext) {
        CrystallVisual client = CrystallVisual.getInstance();
        if (client == null || client.getHudManager() == null) {
            return;
        }
        client.getHudManager().renderOverlay(drawContext);
    }

    /**
     * Draws the MusicHud after the vanilla HUD when the render event was already posted earlier in
     * the frame, so the island lands above vanilla elements.
     */
    @Unique
    private void crystallvisual$renderDynamicIslandTop(class_332 drawContext, class_9779 tickCounter) {
        RenderContext.RenderState state = RenderContext.current();
        if (state == null) {
            return;
        }
        CrystallVisual client = CrystallVisual.getInstance();
        if (client == null || client.getHudManager() == null) {
            return;
        }
        MusicHud music = client.getHudManager().getElement(MusicHud.class);
        if (!client.getHudManager().isVisible(music)) {
            return;
        }
        // The state is consumed only after visibility is confirmed, so an invisible music element
        // leaves it untouched; RenderUtil.prepare runs before the element draws.
        state.consume();
        RenderUtil.prepare(drawContext);
        GuiRenderState renderState = new GuiRenderState(drawContext, tickCounter);
        music.onHudRender(renderState);
    }

    /**
     * Returns true only for a class_1812 item whose potion contents component exists, holds a
     * present value, and lists an effect instance whose effect is the given one by reference; any
     * missing piece gives false.
     */
    @Unique
    private boolean isPotion(class_1799 itemStack, class_1291 effect) {
        if (!(itemStack.method_7909() instanceof class_1812)) return false;
        class_1844 potionContentsComponent = itemStack.method_57824(class_9334.field_49651);
        if (potionContentsComponent == null) return false;
        if (potionContentsComponent.comp_2378().isEmpty()) return false;
        for (class_1293 statusEffectInstance : potionContentsComponent.comp_2378().get().comp_349().method_8049()) {
            if (!(statusEffectInstance.method_5579().comp_349() == effect)) continue;
            return true;
        }
        return false;
    }

}
