// Stand-in for the host (Minecraft): living entity; holds health, hands, equipment, effects and body/head rotation.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    public float field_6220;
    public float field_6241;
    public float field_6259;
    public float field_6283;
    public float field_6212;
    public float field_6250;
    public final class_8080 field_42108 = new class_8080();

    private float health = 20.0F;
    private float maxHealth = 20.0F;
    private float absorption;
    private int armor;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private final Map<class_1304, class_1799> equipment = new HashMap<>();
    private final Map<class_6880<class_1291>, class_1293> effects = new HashMap<>();
    private class_1268 activeHand = class_1268.field_5808;
    private class_1799 activeItem = class_1799.field_8037;
    private int itemUseTimeLeft;
    private class_1306 mainArm = class_1306.field_6183;
    private boolean fallFlying;
    private boolean climbing;
    private boolean sleepFlag;
    private float scale = 1.0F;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public float method_43078() {
        return field_6283;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    public float method_6032() {
        return health;
    }

    /**
     * Stored as given here, unlike the host, which clamps it between 0 and the max health.
     */
    public void method_6033(float health) {
        this.health = health;
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    public float method_6063() {
        return maxHealth;
    }

    public float method_6067() {
        return absorption;
    }

    public int method_6096() {
        return armor;
    }

    public float method_55693() {
        return scale;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5810 ? method_6079() : method_6047();
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public class_1799 method_61420(class_1306 arm) {
        return arm == mainArm ? method_6047() : method_6079();
    }

    public class_1306 method_6068() {
        return mainArm;
    }

    public boolean method_6115() {
        return !activeItem.method_7960();
    }

    public boolean method_6039() {
        return method_6115() && method_6030().method_7909() instanceof class_1819;
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    public class_1268 method_6058() {
        return activeHand;
    }


    public int method_6014() {
        return itemUseTimeLeft;
    }

    public int method_6048() {
        return method_6115() ? activeItem.method_7935(this) - itemUseTimeLeft : 0;
    }

    public boolean method_6113() {
        // Always false here; the host reports true while the entity has a sleeping position.
        return false;
    }

    public boolean method_6128() {
        return fallFlying;
    }

    public boolean method_6101() {
        return climbing;
    }

    public void method_29242(boolean flag) {
        this.sleepFlag = flag;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    public Map<class_6880<class_1291>, class_1293> method_6088() {
        return effects;
    }
}
