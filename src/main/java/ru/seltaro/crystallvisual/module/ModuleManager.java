/*
 * Registers the client's modules and toggles them from key, mouse-button and scroll binds. The
 * constructor subscribes this manager to the event bus. It then pre-creates one list per category
 * and indexes every module three ways: in registration order, by concrete class and by category.
 * Finally it collects each module's settings. The three handlers share the rules that nothing
 * fires in panic mode, outside a world or while mc.field_1755 is non-null. The key handler checks
 * the interface module's bind before applying the world checks.
 */
package ru.seltaro.crystallvisual.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import meteordevelopment.orbit.EventHandler;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.events.DoublePair;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.setting.SettingCollector;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.module.impl.GuiOpenModule;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.module.impl.PositionShareModule;
import ru.seltaro.crystallvisual.module.impl.TextSettingsModule;
import ru.seltaro.crystallvisual.modules.misc.AutoReplyModule;
import ru.seltaro.crystallvisual.modules.impl.misc.ChatCleanerModule;
import ru.seltaro.crystallvisual.modules.misc.ChatTimestampModule;
import ru.seltaro.crystallvisual.modules.misc.CommandCooldown;
import ru.seltaro.crystallvisual.modules.misc.CoordinatesShareModule;
import ru.seltaro.crystallvisual.modules.misc.CosmeticsModule;
import ru.seltaro.crystallvisual.modules.misc.DeathCoordsModule;
import ru.seltaro.crystallvisual.modules.misc.DurabilityWarning;
import ru.seltaro.crystallvisual.modules.misc.EffectNotifier;
import ru.seltaro.crystallvisual.modules.misc.HitSound;
import ru.seltaro.crystallvisual.modules.misc.HotbarSwapModule;
import ru.seltaro.crystallvisual.modules.impl.misc.InventoryOverlayModule;
import ru.seltaro.crystallvisual.modules.misc.ItemSwapper;
import ru.seltaro.crystallvisual.modules.impl.misc.MessageAlertModule;
import ru.seltaro.crystallvisual.modules.misc.MessageSchedulerModule;
import ru.seltaro.crystallvisual.modules.misc.PickupAnnouncer;
import ru.seltaro.crystallvisual.modules.misc.PlaceholderModule;
import ru.seltaro.crystallvisual.modules.misc.ShulkerBoxPreview;
import ru.seltaro.crystallvisual.modules.misc.ToggleModule;
import ru.seltaro.crystallvisual.modules.misc.TotemCounter;
import ru.seltaro.crystallvisual.modules.misc.TotemPopNotifier;
import ru.seltaro.crystallvisual.modules.misc.WaypointCreator;
import ru.seltaro.crystallvisual.modules.impl.visual.ArmorHudModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.ComboHud;
import ru.seltaro.crystallvisual.combat.hitfeedback.CrosshairModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.EntityHalo;
import ru.seltaro.crystallvisual.combat.hitfeedback.GlowModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.HandTransform;
import ru.seltaro.crystallvisual.combat.hitfeedback.HitFlashModule;
import ru.seltaro.crystallvisual.modules.impl.visual.ParticleModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.SkyColorModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.ThrowPreview;
import ru.seltaro.crystallvisual.modules.impl.visual.ViewBobModule;
import ru.seltaro.crystallvisual.util.ActionGate;
import ru.seltaro.crystallvisual.util.ChargeState;

public class ModuleManager implements ClientAccess {
    @Getter
    private final List<Module> moduleList = new ArrayList<>();
    /**
     * Keyed by exact runtime class, so getModule(SubType.class) does not find a module registered
     * under a subclass or superclass. If two modules share a class, the later one replaces the
     * earlier here but both stay in moduleList.
     */
    @Getter
    private final Map<Class<? extends Module>, Module> modulesByClass = new HashMap<>();
    /**
     * LinkedHashMap keeps categories in enum declaration order because the constructor inserts
     * them all before any module.
     */
    @Getter
    private final Map<ModuleCategory, List<Module>> modulesByCategory = new LinkedHashMap<>();
    /**
     * Immutable snapshot of the enum values in declaration order.
     */
    private final List<ModuleCategory> categories = List.of(ModuleCategory.values());

    public ModuleManager() {
        // RU: Подписываемся на события. | EN: Subscribe to events.
        CrystallVisual.getInstance().getEventHandler().subscribe(this);

        // Pre-filling gives every category a list, even a category with no modules, so
        // getModules(category) never falls back to the empty default for a known category.
        for (ModuleCategory category : ModuleCategory.values()) {
            modulesByCategory.put(category, new ArrayList<>());
        }

        // RU: Добавляем модули. | EN: Register modules.
        addModules(
                new ru.seltaro.crystallvisual.combat.hitfeedback.ProjectileTrajectory(),
                new ru.seltaro.crystallvisual.modules.impl.visual.SwingTweakModule(),
                new ru.seltaro.crystallvisual.module.impl.InterfaceModule(),
                new ru.seltaro.crystallvisual.module.impl.ShaderToggleModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticToggles(),
                new ru.seltaro.crystallvisual.modules.misc.ItemScrollerModule(),
                new ru.seltaro.crystallvisual.module.impl.IconModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticSection(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.ScaleSettings(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.EntityEsp(),
                new ru.seltaro.crystallvisual.modules.impl.visual.ScreenShakeModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.HandRenderModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.EffectIcons(),
                new ru.seltaro.crystallvisual.modules.impl.misc.ChatFilterModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.HitEffectModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.LegacyModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.OutlineModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.ZoomModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.TrailModule(),
                new ru.seltaro.crystallvisual.modules.impl.visual.ReachModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.SwingAnimationModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.HudState(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.Zoom(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.FreelookModule(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.JumpRings(),
                new ru.seltaro.crystallvisual.combat.hitfeedback.ItemSpinModule(),
                new ru.seltaro.crystallvisual.module.armor.FriendArmorModule(),
                new ItemSwapper(),
                new CoordinatesShareModule(),
                new DeathCoordsModule(),
                new ChatTimestampModule(),
                new MessageSchedulerModule(),
                new PickupAnnouncer(),
                new DurabilityWarning(),
                new ToggleModule(),
                new ChatCleanerModule(),
                new CommandCooldown(),
                new InventoryOverlayModule(),
                new WaypointCreator(),
                new PositionShareModule(),
                new HotbarSwapModule(),
                new EffectNotifier(),
                new MessageAlertModule(),
                new HitSound(),
                new ViewBobModule(),
                new ComboHud(),
                new HandTransform(),
                new PlaceholderModule(),
                new TextSettingsModule(),
                new TotemPopNotifier(),
                new TotemCounter(),
                new ShulkerBoxPreview(),
                new ThrowPreview(),
                new GlowModule(),
                new SkyColorModule(),
                new HitFlashModule(),
                new CrosshairModule(),
                new ParticleModule(),
                new EntityHalo(),
                new AutoReplyModule(),
                new GuiOpenModule(),
                new CosmeticsModule(),
                new ru.seltaro.crystallvisual.cosmetic.render.PetModule(),
                new ArmorHudModule()
        );

        // RU: Собираем настройки модулей. | EN: Collect module settings.
        for (Module module : moduleList) {
            // Runs after all modules are registered, once per module, passing its own settings
            // list and name.
            SettingCollector.collectSettings(module, module.getSettings(), module.getName());
        }
    }

    /**
     * RU: Добавляет модули в менеджер по классу и категории. | EN: Adds modules to the manager by class and category.
     */
    private void addModules(Module... modules) {
        for (Module module : modules) {
            moduleList.add(module);
            modulesByClass.put(module.getClass(), module);
            // computeIfAbsent covers any category missing from the pre-filled map, though the
            // constructor already inserted every enum value.
            modulesByCategory.computeIfAbsent(module.getCategory(), c -> new ArrayList<>()).add(module);
        }
    }

    /**
     * RU: Обрабатывает нажатия клавиш для бинда модулей.
     * EN: Handles key presses for module binds.
     *
     * @param keyInputEvent RU: Событие нажатия | EN: Key press event.
     */
    @EventHandler
    public void onKeyInput(IntTriple keyInputEvent) {
        CrystallVisual client = CrystallVisual.getInstance();
        // Panic mode suppresses every bind, including the interface bind below.
        if (client.isPanic()) return;


        // Only key events whose second value is 1 are handled; other values are ignored.
        if (keyInputEvent.getSecond() == 1) {
            int key = keyInputEvent.getFirst();
            if (key < 0) return;

            // RU: Обрабатываем бинд интерфейса отдельно. | EN: Handle interface bind first.
            InterfaceModule iface = getModule(InterfaceModule.class);
            // The interface bind is checked before the world and mc.field_1755 checks. A key
            // matching it is swallowed even outside a world, and no other module toggles on that
            // key.
            if (iface != null) {
                ChargeState ifaceBind = iface.getKeyBind();
                if (ifaceBind != null
                        && (ActionGate.isActiveAt(iface, key) || ifaceBind.matchesValue(key))) {
                    return;
                }
            }

            if (Module.isNotInWorld() || mc.field_1755 != null) return;

            for (Module module : moduleList) {
                // The interface module is toggled through its own bind handling, so this loop
                // skips it; every matching module toggles, so two modules sharing a key both flip.
                if (module instanceof InterfaceModule) continue;
                ChargeState keyBind = module.getKeyBind();
                // Keyboard binds are those neither pending nor resolved; a resolved bind is
                // matched by onMouseButton instead, so one ChargeState never fires from both a key
                // and a mouse button.
                if (!keyBind.isPending() && !keyBind.isResolved() && keyBind.getValue() == key) {
                    module.toggle();
                }
            }
        }
    }

    /**
     * RU: Обрабатывает нажатия мыши для бинда модулей.
     * EN: Handles mouse clicks for module binds.
     *
     * @param mouse RU: Событие нажатия | EN: Mouse press event.
     */
    @EventHandler
    public void onMouseButton(IntPair mouse) {
        if (Module.isNotInWorld() || mc.field_1755 != null || CrystallVisual.getInstance().isPanic()) return;
        if (mouse.getSecond() == 1) {
            int button = mouse.getFirst();
            if (button < 0) return;
            for (Module module : moduleList) {
                ChargeState keyBind = module.getKeyBind();
                // Only resolved, non-pending binds are matched against the button index; unlike
                // the key and scroll loops, this one does not skip the interface module.
                if (!keyBind.isPending() && keyBind.isResolved() && keyBind.getValue() == button) {
                    module.toggle();
                }
            }
        }
    }

    /**
     * RU: Обрабатывает прокрутку колесика для бинда модулей.
     * EN: Handles mouse scroll for module binds.
     *
     * @param scroll RU: Событие прокрутки | EN: Scroll event.
     */
    @EventHandler
    public void onMouseScroll(DoublePair scroll) {
        if (Module.isNotInWorld() || mc.field_1755 != null || CrystallVisual.getInstance().isPanic()) return;
        double sign = scroll.getSecond();
        // A zero delta carries no direction, so nothing can match a sign-based bind.
        if (sign == 0.0) return;
        for (Module module : moduleList) {
            if (module instanceof InterfaceModule) continue;
            // matchesSign decides from the delta's sign which modules fire, so one scroll can
            // toggle several modules.
            if (module.getKeyBind().matchesSign(sign)) {
                module.toggle();
            }
        }
    }

    /**
     * RU: Возвращает модули категории. | EN: Returns modules for a category.
     */
    public List<Module> getModules(ModuleCategory category) {
        // Returns the live per-category list, or an immutable empty list for a category that has
        // none.
        return modulesByCategory.getOrDefault(category, List.of());
    }

    /**
     * RU: Возвращает список категорий. | EN: Returns module categories.
     */
    public List<ModuleCategory> getCategories() {
        return categories;
    }

    /**
     * RU: Возвращает модуль по классу. | EN: Returns module by class.
     */
    public <T extends Module> T getModule(Class<T> clazz) {
        // Unchecked cast that is correct because addModules stores each module under its own
        // class; returns null for a class never registered.
        return (T) modulesByClass.get(clazz);
    }

    public List<Module> getModules() { return moduleList; }

    /**
     * Shorter alias that delegates to getModule with the same lookup and the same null result.
     */
    public <T extends Module> T get(Class<T> clazz) { return getModule(clazz); }
}
