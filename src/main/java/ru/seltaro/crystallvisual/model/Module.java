/*
 * Base type for client feature modules. It holds a name, a category, an enabled flag, a key
 * binding and a settings list that subclasses fill. Turning a module on or off goes through
 * setEnabled, which calls onEnable or onDisable. Those methods flip the flag and subscribe or
 * unsubscribe the instance on the shared event handler. They then show a notification and play a
 * sound unless toggle feedback is suppressed. Subclasses change behaviour by overriding the small
 * boolean hooks and the enable and disable methods.
 */
package ru.seltaro.crystallvisual.model;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_1074;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.config.SoundManager;
import ru.seltaro.crystallvisual.hud.NotificationManager;
import ru.seltaro.crystallvisual.util.ChargeState;

@Getter
public abstract class Module implements ClientAccess {
    private final String name;
    private final String descriptionKey;
    private final ModuleCategory category;
    protected boolean enabled;
    @Setter
    private ChargeState keyBind = new ChargeState(-1, false);
    private final List<Setting<?>> settings = new ArrayList<>();
    private static final Set<String> NON_TOGGLEABLE_NAMES = Set.of(StringDecoder.decode(850), StringDecoder.decode(851), StringDecoder.decode(852), StringDecoder.decode(853), StringDecoder.decode(854));

    public Module(String name, ModuleCategory category) {
        this.name = name;
        this.category = category;
        // Built once from the category key and the lower-cased name: with name "Foo" and a
        // category key "visual" it is "descriptions.visual.foo". Locale.ROOT keeps the lowering
        // independent of the user's locale.
        this.descriptionKey = "descriptions." + category.getKey() + "." + name.toLowerCase(Locale.ROOT);
    }

    public String getTranslatedName() {
        String key = "modules." + name.toLowerCase(Locale.ROOT);
        String tr = class_1074.method_4662(key);
        // A lookup that returns the key itself is treated as missing, so the raw name is shown
        // instead.
        return key.equals(tr) ? name : tr;
    }

    public void onEnable() {
        enabled = true;
        // Subscribing happens before any feedback and whatever the suppress flag says, so a silent
        // enable still receives events.
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
        boolean sbs = CrystallVisual.getInstance().isSuppressToggleFeedback();
        // The notification also needs the world check to pass, while the sound below depends only
        // on the suppress flag, so the sound still plays outside a world.
        if (!sbs && !isNotInWorld()) {
            NotificationManager.getInstance().showNow(getTranslatedName(), true);
        }
        SoundManager sm = CrystallVisual.getInstance().getSoundManager();
        if (!sbs) {
            if (sm != null) {
                sm.playEnableSound();
            }
        }
    }

    public void onDisable() {
        enabled = false;
        CrystallVisual.getInstance().getEventHandler().unsubscribe(this);
        boolean sbs = CrystallVisual.getInstance().isSuppressToggleFeedback();
        if (!sbs) {
            if (!isNotInWorld()) {
                NotificationManager.getInstance().showNow(getTranslatedName(), false);
            }
        }
        SoundManager sm = CrystallVisual.getInstance().getSoundManager();
        if (!sbs) {
            if (sm != null) {
                sm.playDisableSound();
            }
        }
    }

    /**
     * There is no check against the current state: calling this with true on an enabled module
     * runs onEnable again, including the subscribe call and the feedback.
     */
    public void setEnabled(boolean newState) {
        if (newState) {
            onEnable();
        } else {
            onDisable();
        }
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    public boolean isToggled() {
        return enabled;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isInstant() {
        return false;
    }

    public void onBindPressed() {
        toggle();
    }

    public boolean isInstantBind() {
        return isInstant();
    }

    /**
     * Membership is by exact name against the fixed five-entry set, so a renamed module stops
     * matching.
     */
    public boolean isCore() {
        return NON_TOGGLEABLE_NAMES.contains(name);
    }

    /**
     * Returns one fixed string for every module; descriptionKey is not used here.
     */
    public String getDescription() {
        return StringDecoder.decode(849);
    }

    public static boolean isNotInWorld() {
        // True when either of the two client fields is null; the enable and disable paths use it
        // to skip notifications.
        return client.field_1724 == null || client.field_1687 == null;
    }

    protected void registerSound() {
        // This local named client shadows the inherited client field. The instance and its sound
        // manager are both null-checked, so an early call does nothing instead of throwing.
        CrystallVisual client = CrystallVisual.getInstance();
        if (client == null) {
            return;
        }
        SoundManager sm = client.getSoundManager();
        if (sm != null) {
            sm.registerSound(this);
        }
    }
}
