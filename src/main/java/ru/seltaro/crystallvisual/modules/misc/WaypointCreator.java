/*
 * Adds named entries to the CoordinateTracker returned by getWaypointManager. A matching key or
 * mouse event creates one at the block hit by a 128-range ray from mc.field_1724, or at its own
 * block position if nothing is hit. Each tick may call createMarker depending on two settings and
 * the tracker's isHinted/isAvailable. While mc.field_1724 is dead, a tick adds one entry per
 * death. createdThisLife and nameCounter carry state across ticks and calls.
 */
package ru.seltaro.crystallvisual.modules.misc;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_3965;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.chat2.NamedVector;
import ru.seltaro.crystallvisual.config.CoordinateTracker;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.ChargeState;

/**
 * Every handler and createAtCrosshair returns early when the module is off.
 */
public class WaypointCreator extends Module {
    /**
     * onKey tests this binding with matchesValue and onMouseButton with matchesResolvedValue.
     */
    private final KeyBindSetting hotkey = new KeyBindSetting(StringDecoder.decode(1108), new ChargeState(-1, false));
    private final BooleanSetting createOnDeath = new BooleanSetting(StringDecoder.decode(1109), true);
    private final BooleanSetting clearOnWorldChange = new BooleanSetting(StringDecoder.decode(1110), true);
    private final BooleanSetting createOnJoin = new BooleanSetting(StringDecoder.decode(1111), true);

    /**
     * Reset to false on any tick where mc.field_1724 is alive, which lets the next death add
     * another entry.
     */
    private boolean createdThisLife;
    /**
     * Shared by both name bases and never reset; for example, a hotkey entry takes 1 and the next
     * death entry takes 2.
     */
    private int nameCounter = 1;

    public WaypointCreator() {
        super(StringDecoder.decode(1107), ModuleCategory.MISC);
        this.getSettings().add(this.hotkey);
        this.getSettings().add(this.createOnDeath);
        this.getSettings().add(this.clearOnWorldChange);
        this.getSettings().add(this.createOnJoin);
    }

    @EventHandler
    private void onKey(IntTriple event) {
        // Ignored while mc.field_1755 is non-null or the event's second value is not 1.
        if (!this.isEnabled() || mc.field_1755 != null || event.getSecond() != 1) return;
        if (this.hotkey.getValue().matchesValue(event.getFirst())) {
            this.createAtCrosshair();
        }
    }

    @EventHandler
    private void onMouseButton(IntPair event) {
        if (!this.isEnabled() || mc.field_1755 != null || event.getSecond() != 1) return;
        if (this.hotkey.getValue().matchesResolvedValue(event.getFirst())) {
            this.createAtCrosshair();
        }
    }

    @EventHandler
    private void onTick(EmptyToggle event) {
        if (!this.isEnabled()) return;
        CoordinateTracker manager = CrystallVisual.getInstance().getWaypointManager();
        if (manager != null) {
            // When clearOnWorldChange is on and the tracker is hinted, the else branch is skipped.
            // createMarker runs again on every tick while either condition holds.
            if (this.clearOnWorldChange.getValue() && manager.isHinted()) {
                manager.createMarker();
            } else if (this.createOnDeath.getValue() && manager.isAvailable() && !manager.isHinted()) {
                manager.createMarker();
            }
        }

        if (mc.field_1724 == null) return;
        // Dead means method_29504 is true or method_6032 is at or below 0.
        boolean dead = mc.field_1724.method_29504() || mc.field_1724.method_6032() <= 0.0f;
        if (!dead) {
            this.createdThisLife = false;
            return;
        }

        // One waypoint per death, at the spot where the player died
        if (this.createOnJoin.getValue() && !this.createdThisLife) {
            class_2338 pos = mc.field_1724.method_24515();
            this.addWaypoint(this.uniqueName(StringDecoder.decode(1112)), pos);
            this.createdThisLife = true;
        }
    }

    private void createAtCrosshair() {
        if (!this.isEnabled()) return;
        class_2338 pos = this.getTargetPos();
        this.addWaypoint(this.uniqueName(StringDecoder.decode(1113)), pos);
    }

    private class_2338 getTargetPos() {
        // A 128-range ray with tick delta 1.0f; only a class_3965 result of type field_1332
        // supplies a block position.
        class_239 hit = mc.field_1724.method_5745(128.0, 1.0f, false);
        if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) {
            return blockHit.method_17777();
        }
        return mc.field_1724.method_24515();
    }

    private void addWaypoint(String name, class_2338 pos) {
        CoordinateTracker manager = CrystallVisual.getInstance().getWaypointManager();
        // With no tracker, neither an entry nor a chat message is produced.
        if (manager == null) return;
        manager.addItem(new NamedVector(name, pos.method_10263(), pos.method_10264(), pos.method_10260()));
        // A fixed prefix, then the name and the three integer coordinates separated by spaces.
        ChatUtil.sendMessage("\u041c\u0435\u0442\u043a\u0430 \u0441\u043e\u0437\u0434\u0430\u043d\u0430: " + name + " "
                + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
    }

    // Appends an increasing number until the name is not taken yet
    private String uniqueName(String base) {
        CoordinateTracker manager = CrystallVisual.getInstance().getWaypointManager();
        // With no tracker, the bare base name is returned and the counter does not advance.
        if (manager == null) return base;
        String name;
        do {
            // The counter advances on every try, so with counter 3 and the name ending in 3
            // already taken, the result ends in 4 and the counter ends at 5.
            name = base + " " + this.nameCounter++;
        } while (manager.findItem(name) != null);
        return name;
    }
}
