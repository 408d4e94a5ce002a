/*
 * Defines a cosmetics module with no settings of its own, built from a.a.a.a.a.e.d(1330) and the
 * COSMETICS category.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class CosmeticSection extends Module {

    public CosmeticSection() {
        super(a.a.a.a.a.e.d(1330), ModuleCategory.COSMETICS);

    }

}
