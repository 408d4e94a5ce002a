// Stand-in for the host (Minecraft): player entity; holds profile, inventory, abilities, cooldowns and its chat lines.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    public final class_1723 field_7498;
    public class_1703 field_7512;
    public double field_7500;
    public double field_7499;
    public float field_7505;
    public float field_7483;
    public float field_7510;
    public int field_7520;

    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    private final class_1702 hunger = new class_1702();
    private final class_1796 cooldowns = new class_1796();
    private final class_269 scoreboard = new class_269();
    private final List<class_2561> messages = new ArrayList<>();
    private boolean spectator;
    private float attackCooldown = 1.0F;

    protected class_1657(class_1937 world, GameProfile profile) {
        // The entity type is null here; the host passes the player entity type.
        super(null, world);
        this.profile = profile;
        if (profile != null && profile.getId() != null) {
            this.uuid = profile.getId();
        }
        this.field_7498 = new class_1723(inventory);
        this.field_7512 = field_7498;
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return profile != null ? class_2561.method_43470(profile.getName()) : super.method_5477();
    }

    @Override
    public String method_5820() {
        return profile != null ? profile.getName() : super.method_5820();
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1702 method_7344() {
        return hunger;
    }

    public class_1796 method_7357() {
        return cooldowns;
    }

    public class_269 method_7327() {
        return scoreboard;
    }

    public boolean method_7325() {
        return spectator;
    }

    /**
     * Always 1.0 here, whatever baseTime is; the host works the progress out from the ticks since
     * the last attack.
     */
    public float method_7261(float baseTime) {
        return attackCooldown;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    @Override
    public class_1799 method_6047() {
        int selected = inventory.field_7545;
        return selected >= 0 && selected < 9 ? inventory.field_7547.get(selected) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_6079() {
        return inventory.field_7544.get(0);
    }
}
