/*
 * On class_8671 screens, mouse clicks are consumed without reaching the superclass while
 * OverlayPanel applies to the screen; otherwise they are handled as usual.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_8671;

import org.spongepowered.asm.mixin.Mixin;

import ru.seltaro.crystallvisual.hud2.OverlayPanel;

@Mixin(class_8671.class)
public abstract class ReconfiguringScreenMixin extends class_437 {
    /**
     * Constructor needed because the mixin extends class_437; it only forwards the title.
     */
    protected ReconfiguringScreenMixin(class_2561 t) {
        super(t);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Swallow clicks while the overlay applies to this screen.
        if (OverlayPanel.isApplicable(this)) {
            return true;
        }
        return super.method_25402(mx, my, button);
    }

}
