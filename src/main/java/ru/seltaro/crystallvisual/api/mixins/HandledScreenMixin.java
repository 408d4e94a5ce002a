/*
 * Hooks the class_465 screen to add features on top of vanilla handling: an auction panel and a
 * pending-slot highlight drawn after each render, a shulker preview after the tooltip, and an
 * item-scroller gesture spread over click, drag, release and scroll. Input hooks run at the head
 * of the vanilla method, and they call setReturnValue(true) when a feature takes the input, which
 * cancels the vanilla handler. The item-scroller hooks share the module's dragging state: a click
 * may start a drag, drags continue it, and release or screen removal end it. Closing a class_490
 * screen also cancels any pending inventory swap.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.mixins.accessors.IHandledScreen;
import ru.seltaro.crystallvisual.auction.AuctionPanelRenderer;
import ru.seltaro.crystallvisual.auction.PendingSlot;
import ru.seltaro.crystallvisual.config.InventorySetupManager;
import ru.seltaro.crystallvisual.modules.misc.ItemScrollerModule;
import ru.seltaro.crystallvisual.modules.misc.ShulkerBoxPreview;

@Mixin(class_465.class)
public abstract class HandledScreenMixin {
    /**
     * Passed unchanged to the shulker preview as the slot it renders for.
     */
    @Shadow
    protected class_1735 field_2787;

    /**
     * These three values go positionally to the auction panel for both drawing and click handling,
     * so both calls need the same order.
     */
    @Shadow
    protected int field_2776;
    @Shadow
    protected int field_2800;
    @Shadow
    protected int field_2792;

    @Inject(method = "render", at = @At("TAIL"))
    private void crystallvisual$invOverlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The double cast lets the mixin test its runtime screen type, and only class_490 screens
        // get the panel.
        class_437 screen = (class_437) (Object) this;
        if (!(screen instanceof class_490 invScreen)) {
            return;
        }
        AuctionPanelRenderer.render(context, invScreen, field_2776, field_2800, field_2792, mouseX, mouseY);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$invOverlayClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        class_437 screen = (class_437) (Object) this;
        if (!(screen instanceof class_490 invScreen)) {
            return;
        }
        // When the panel reports the click as handled, returning true stops vanilla from also
        // processing it.
        if (AuctionPanelRenderer.handleClick(invScreen, field_2776, field_2800, field_2792, mouseX, mouseY, button)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void crystallvisual$maintainFrozenCursor(class_332 context, int mouseX, int mouseY,
                                                     float delta, CallbackInfo ci) {
        // Runs each frame while a slot is pending, so the highlight is reapplied after vanilla has
        // drawn the screen.
        if (!PendingSlot.hasPendingSlot()) return;
        PendingSlot.applyHighlight((class_465<?>) (Object) this);
    }

    @Inject(method = "drawMouseoverTooltip", at = @At("TAIL"))
    private void crystallvisual$renderShulkerTooltip(class_332 context, int x, int y, CallbackInfo ci) {
        ShulkerBoxPreview shulkerPreview = CrystallVisual.getInstance().getModuleManager().getModule(ShulkerBoxPreview.class);
        if (shulkerPreview == null || !shulkerPreview.isEnabled()) {
            return;
        }
        shulkerPreview.renderShulkerPreview(context, field_2787, x, y);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$beginItemScroller(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        ItemScrollerModule itemScroller = CrystallVisual.getInstance().getModuleManager().getModule(ItemScrollerModule.class);
        if (itemScroller == null || !itemScroller.isEnabled()) {
            return;
        }
        ItemScrollerModule.ScrollAction action = itemScroller.resolveAction(
                button,
                class_437.method_25442(),
                class_437.method_25441(),
                class_437.method_25443());
        // With no action for this button and modifier combination, the click passes through to
        // vanilla.
        if (action == ItemScrollerModule.ScrollAction.NONE) {
            return;
        }
        class_1735 hoveredSlot = ((IHandledScreen) this).invokeGetSlotAt(mouseX, mouseY);
        // The click is taken when the module handled the slot or is now dragging, so a click that
        // starts a drag is consumed even if handleSlotClick returned false.
        if (itemScroller.handleSlotClick((class_465<?>) (Object) this, hoveredSlot, mouseX, mouseY, action)
                || itemScroller.isDragging()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$dragItemScroller(double mouseX, double mouseY, int button, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        ItemScrollerModule itemScroller = CrystallVisual.getInstance().getModuleManager().getModule(ItemScrollerModule.class);
        // Only button 0 continues a drag, and any other button or an idle module falls through to
        // vanilla dragging.
        if (itemScroller == null || !itemScroller.isEnabled() || !itemScroller.isDragging() || button != 0) {
            return;
        }

        class_1735 hoveredSlot = ((IHandledScreen) this).invokeGetSlotAt(mouseX, mouseY);
        itemScroller.dragSlot((class_465<?>) (Object) this, mouseX, mouseY, hoveredSlot);
        cir.setReturnValue(true);
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$releaseItemScroller(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        ItemScrollerModule itemScroller = CrystallVisual.getInstance().getModuleManager().getModule(ItemScrollerModule.class);
        // isEnabled is not checked here, so a drag started before the module was disabled still
        // ends on release.
        if (itemScroller == null || !itemScroller.isDragging() || button != 0) {
            return;
        }

        itemScroller.stopDrag();
        cir.setReturnValue(true);
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$scrollItemScroller(double mouseX, double mouseY, double horizontalAmount, double verticalAmount, CallbackInfoReturnable<Boolean> cir) {
        ItemScrollerModule itemScroller = CrystallVisual.getInstance().getModuleManager().getModule(ItemScrollerModule.class);
        if (itemScroller == null || !itemScroller.isEnabled()) {
            return;
        }
        // A purely horizontal scroll is ignored; otherwise a positive vertical amount is passed as
        // true.
        if (verticalAmount == 0.0) {
            return;
        }

        class_1735 hoveredSlot = ((IHandledScreen) this).invokeGetSlotAt(mouseX, mouseY);
        if (itemScroller.handleScroll((class_465<?>) (Object) this, hoveredSlot, verticalAmount > 0.0,
                class_437.method_25442(), class_437.method_25441(), class_437.method_25443())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "close", at = @At("HEAD"))
    private void crystallvisual$playerClosedInventory(CallbackInfo ci) {
        // Only class_490 screens cancel the swap, and other handled screens close without touching
        // it.
        if ((Object) this instanceof class_490) {
            InventorySetupManager.cancelSwap();
        }
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void crystallvisual$resetItemScrollerState(CallbackInfo ci) {
        ItemScrollerModule itemScroller = CrystallVisual.getInstance().getModuleManager().getModule(ItemScrollerModule.class);
        // Clears a drag left open when the screen goes away without a release, so the next screen
        // does not start in a dragging state.
        if (itemScroller != null && itemScroller.isDragging()) {
            itemScroller.stopDrag();
        }
    }
}
