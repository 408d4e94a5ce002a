/*
 * Records the player's inventory as named presets kept in a JSON file, reports which items of the
 * active preset are still missing, and reorders the inventory to match that preset with slot
 * clicks. All state is static: the preset list and the two flags are read from disk lazily on
 * first use and written back after each change, but only while getOps() returns non-null.
 * startSwap drives two loops through DelayedTasks: runStep keeps an inventory screen open while
 * stepTimer runs, and tick sends one click every SWAP_BATCH ticks, asking planSwap for the next
 * source and destination once the previous three clicks are sent.
 */
package ru.seltaro.crystallvisual.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_490;
import net.minecraft.class_6903;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.auction.InventoryUtil;
import ru.seltaro.crystallvisual.auction.ItemPreset;
import ru.seltaro.crystallvisual.core.DelayedTasks;

public final class InventorySetupManager implements ClientAccess {

    private InventorySetupManager() {
    }

    /**
     * Indices 0 to 40 are handled; toSlot maps each to a screen slot id, and indices 36 to 39 get
     * extra checks in planSwap.
     */
    private static final int INVENTORY_SIZE = 41;

    private static boolean autoRestock = false;

    /**
     * Defaults to true, and load keeps it true when the file lacks its key; autoRestock defaults
     * to false in both cases.
     */
    private static boolean enabled = true;
    /**
     * Set while a runStep loop is queued, so scheduleStep never starts a second loop.
     */
    private static boolean scheduled;

    private static final List<ItemPreset> setups = new ArrayList<>();

    @Getter
    private static ItemPreset activeSetup;

    /**
     * Result of getSetupEntries, reused while cachedSetup is still the active preset and the
     * player's tick counter is within 5 of cachedTick; clearing cachedSetup forces a rebuild.
     */
    private static List<SetupEntry> cachedEntries = List.of();
    private static ItemPreset cachedSetup;
    private static int cachedTick = Integer.MIN_VALUE;

    private static boolean swapping;
    private static int swapTimer;
    /**
     * Zero while no swap has finished; set to wall-clock milliseconds when planSwap finds nothing
     * left to move.
     */
    private static long completedAt;

    /**
     * swapTimer starts at 60 and is tested before decrementing, so planning rounds 60 down to 1
     * pass and the 61st stops the run, capping one run at 60 swaps.
     */
    private static final int CLICK_TIMEOUT = 60;
    /**
     * Delay between tick calls, so one swap with its planning round takes 8 ticks: plan, then
     * three clicks 2 ticks apart, then the next plan.
     */
    private static final int SWAP_BATCH = 2;
    /**
     * tick resets stepTimer to this on every call, so the screen is kept open during a swap and
     * for up to 40 more runs of runStep afterwards.
     */
    private static final int STEP_DELAY = 40;
    // a swap is three pickup clicks: source, destination, source
    private static final int[] swapPair = new int[3];
    /**
     * Index of the next click in swapPair; 3 means no click is pending and the next tick plans a
     * new swap.
     */
    private static int swapStep = 3;
    private static int stepTimer;

    /**
     * Returns the live list itself after the lazy load, so changes made through it reach disk only
     * with the next save.
     */
    public static List<ItemPreset> getSetups() {
        load();
        return setups;
    }

    public static void setActiveSetup(ItemPreset setup) {
        activeSetup = setup;
        cachedSetup = null;
        completedAt = 0L;
    }

    /**
     * Stores the current inventory into the preset with this name, creating and appending one when
     * none matches, then saves; returns null without a player. Indices past the inventory's size
     * get class_1799.field_8037, and index becomes the number of non-empty stacks, e.g. 12 filled
     * slots give 12.
     */
    public static ItemPreset findSetup(String name) {
        if (mc.field_1724 == null) return null;
        load();
        ItemPreset setup = null;
        for (var t : setups) {
            if (t.name != null && t.name.equals(name)) {
                setup = t;
                break;
            }
        }
        if (setup == null) {
            setup = new ItemPreset(name);
            setups.add(setup);
        }

        var inventory = mc.field_1724.method_31548();
        int filled = 0;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            class_1799 stack = i < inventory.method_5439() ? inventory.method_5438(i).method_7972() : class_1799.field_8037;
            setup.items[i] = stack;
            if (!stack.method_7960()) filled++;
        }
        setup.index = filled;
        if (activeSetup == setup) cachedSetup = null;
        save();
        return setup;
    }

    public static void deleteSetup(ItemPreset setup) {
        load();
        setups.remove(setup);
        if (activeSetup == setup) {
            activeSetup = null;
            cachedSetup = null;
        }
        save();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        load();
        if (enabled == value) return;
        enabled = value;
        save();
    }

    public static boolean isAutoRestock() {
        return autoRestock;
    }

    public static void setAutoRestock(boolean value) {
        load();
        if (autoRestock == value) return;
        autoRestock = value;
        save();
    }

    public static final class SetupEntry {
        private final class_1799 sample;
        private final int count;

        public SetupEntry(class_1799 sample, int count) {
            this.sample = sample;
            this.count = count;
        }

        @Override
        public final String toString() {
            return "SetupEntry[sample=" + sample + ", count=" + count + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(sample, count);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof SetupEntry other) {
                return Objects.deepEquals(sample, other.sample) && Objects.deepEquals(count, other.count);
            }
            return false;
        }

        public class_1799 getSample() {
            return sample;
        }

        public int getCount() {
            return count;
        }
    }

    // items of the active setup that are still missing from the inventory, cached for a few ticks
    public static List<SetupEntry> getSetupEntries() {
        // Math.abs makes the 5-tick window hold in both directions, so a counter that moved
        // backwards also reuses the cache.
        if (activeSetup == null || mc.field_1724 == null) return List.of();
        int tick = mc.field_1724.field_6012;
        if (activeSetup == cachedSetup && Math.abs(tick - cachedTick) < 5) return cachedEntries;
        cachedSetup = activeSetup;
        cachedTick = tick;

        // Counts are summed per item in first-seen order, e.g. two stacks of 64 of one item need
        // 128.
        LinkedHashMap<class_1792, Integer> need = new LinkedHashMap<>();
        HashMap<class_1792, class_1799> samples = new HashMap<>();
        for (class_1799 stack : activeSetup.items) {
            if (stack != null && !stack.method_7960()) {
                need.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
                samples.putIfAbsent(stack.method_7909(), stack);
            }
        }
        var inventory = mc.field_1724.method_31548();
        for (int i = 0; i < Math.min(inventory.method_5439(), INVENTORY_SIZE); i++) {
            class_1799 stack = inventory.method_5438(i);
            // computeIfPresent ignores items the preset does not contain, so extra items in the
            // inventory never create entries.
            if (!stack.method_7960()) need.computeIfPresent(stack.method_7909(), (item, n) -> n - stack.method_7947());
        }
        List<SetupEntry> entries = new ArrayList<>();
        need.forEach((item, count) -> {
            // Only positive remainders are kept: holding 100 of the 128 above leaves an entry of
            // 28, holding 130 leaves none.
            if (count > 0) entries.add(new SetupEntry(samples.get(item), count));
        });
        // Largest shortfall first; this same list is the cache handed to every caller within the
        // window.
        entries.sort(Comparator.comparingInt(SetupEntry::getCount).reversed());
        cachedEntries = entries;
        return cachedEntries;
    }

    public static boolean isSwapping() {
        return swapping;
    }

    public static boolean hasCompleted() {
        return completedAt != 0L;
    }

    /**
     * Does nothing while a swap runs or without an active preset or player; cancelled is cleared
     * here and nowhere else.
     */
    public static void startSwap() {
        if (activeSetup == null || swapping || mc.field_1724 == null) return;
        swapping = true;
        completedAt = 0L;
        swapStep = 3;
        cancelled = false;
        swapTimer = CLICK_TIMEOUT;
        scheduleStep();
        DelayedTasks.schedule(1, InventorySetupManager::tick);
    }

    /**
     * cancelled ends the runStep loop on its next run, and clearing swapping makes the next queued
     * tick return at once.
     */
    public static void cancelSwap() {
        cancelled = true;
        swapping = false;
        swapStep = 3;
        stepTimer = 0;
    }

    private static boolean cancelled;

    private static void scheduleStep() {
        // The timer is refreshed even when a loop is already queued, extending that loop instead
        // of starting another.
        stepTimer = STEP_DELAY;
        if (scheduled) return;
        scheduled = true;
        DelayedTasks.schedule(1, InventorySetupManager::runStep);
    }

    // keeps the inventory screen open while swapping
    private static void runStep() {
        // Counts stepTimer down once per run and reschedules with a delay of 1, opening a
        // class_490 screen only when no screen at all is shown, so any other open screen is left
        // in place.
        if (stepTimer-- > 0 && !cancelled) {
            if (mc.field_1724 != null && mc.field_1755 == null) {
                mc.method_1507(new class_490(mc.field_1724));
            }
            DelayedTasks.schedule(1, InventorySetupManager::runStep);
            return;
        }
        scheduled = false;
    }

    private static void tick() {
        if (!swapping) return;
        // A screen other than class_490, or none, ends the run without setting completedAt.
        if (activeSetup == null || mc.field_1724 == null || !(mc.field_1755 instanceof class_490)) {
            swapping = false;
            swapStep = 3;
            return;
        }
        stepTimer = STEP_DELAY;
        if (swapStep < 3) {
            InventoryUtil.clickSlot(swapPair[swapStep++], 0, class_1713.field_7790);
            DelayedTasks.schedule(SWAP_BATCH, InventorySetupManager::tick);
            return;
        }
        // A non-empty stack from method_34255 stops the run before another swap is planned.
        if (!mc.field_1724.field_7498.method_34255().method_7960()) {
            swapping = false;
            return;
        }
        if (swapTimer-- <= 0) {
            swapping = false;
            return;
        }
        // Only running out of moves counts as completion; the other exits leave completedAt at
        // zero.
        if (!planSwap()) {
            swapping = false;
            completedAt = System.currentTimeMillis();
            return;
        }
        DelayedTasks.schedule(SWAP_BATCH, InventorySetupManager::tick);
    }

    /**
     * Finds one source and destination and queues three clicks: source, destination, source. Items
     * are compared by type only, so a slot holding the right item in another amount is already
     * matched. Returns false when no unmatched destination has a usable source.
     */
    private static boolean planSwap() {
        var inventory = mc.field_1724.method_31548();
        int size = Math.min(inventory.method_5439(), INVENTORY_SIZE);
        boolean[] matched = new boolean[INVENTORY_SIZE];
        // Slots already holding their expected item are neither filled again nor taken as sources.
        for (int i = 0; i < size; i++) {
            var expected = activeSetup.items[i];
            if (expected == null || expected.method_7960()) continue;
            if (inventory.method_5438(i).method_7909() == expected.method_7909()) matched[i] = true;
        }
        for (int destination = 0; destination < size; destination++) {
            var expected = activeSetup.items[destination];
            if (expected == null || expected.method_7960()) continue;
            if (matched[destination]) continue;
            if (destination >= 36 && destination <= 39 && !inventory.method_5438(destination).method_7960()) continue;

            // For indices 36 to 39 a filled destination is skipped above, and the target slot must
            // also accept the expected stack through method_7680.
            if (destination >= 36 && destination <= 39) {
                var armorSlot = mc.field_1724.field_7498.method_7611(toSlot(destination));
                if (!armorSlot.method_7680(expected)) continue;
            }

            int source = -1;
            // The lowest-numbered unmatched slot holding the item is taken; a destination with no
            // source stays unfilled and the next one is tried.
            for (int candidate = 0; candidate < size; candidate++) {
                if (candidate == destination || matched[candidate]) continue;
                if (candidate >= 36 && candidate <= 39 && !inventory.method_5438(destination).method_7960()) continue;
                if (inventory.method_5438(candidate).method_7909() == expected.method_7909()) {
                    source = candidate;
                    break;
                }
            }
            if (source < 0) continue;

            swapPair[0] = toSlot(source);
            swapPair[1] = toSlot(destination);
            swapPair[2] = swapPair[0];
            swapStep = 0;
            return true;
        }
        return false;
    }

    // maps an inventory index to the slot id of the player screen handler
    static int toSlot(int inventoryIndex) {
        // Examples: 0 becomes 36 and 8 becomes 44, 9 to 35 stay as they are, 36 becomes 8 and 39
        // becomes 5, and 40 or any larger index becomes 45.
        if (inventoryIndex <= 8) return 36 + inventoryIndex;
        if (inventoryIndex <= 35) return inventoryIndex;
        if (inventoryIndex <= 39) return 8 - (inventoryIndex - 36);
        return 45;
    }

    private static Path getSavePath() {
        return CrystallVisual.getInstance().getGlobalsDir().toPath().resolve(a.a.a.a.a.e.d(684));
    }

    private static class_6903<JsonElement> getOps() {
        var connection = mc.method_1562();
        // Null when method_1562 returns null; load and save then return without doing anything, so
        // the file is only touched while this is non-null.
        return connection == null ? null : connection.method_29091().method_57093(JsonOps.INSTANCE);
    }

    private static boolean loaded;

    /**
     * Reads the file once; loaded then stays true, so later edits to the file are not picked up. A
     * missing file counts as loaded with the defaults, while a failed parse logs and leaves loaded
     * false so the next call retries. A preset that fails alone is logged and skipped.
     */
    private static void load() {
        if (loaded) return;
        var ops = getOps();
        if (ops == null) return;
        var path = getSavePath();
        if (!Files.exists(path)) {
            loaded = true;
            return;
        }
        try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            var json = JsonParser.parseReader(reader).getAsJsonObject();
            boolean autoRestockValue = json.has(a.a.a.a.a.e.d(685)) && json.get(a.a.a.a.a.e.d(685)).getAsBoolean();
            boolean enabledValue = !json.has(a.a.a.a.a.e.d(686)) || json.get(a.a.a.a.a.e.d(686)).getAsBoolean();
            List<ItemPreset> loadedTemplates = new ArrayList<>();
            if (json.has(a.a.a.a.a.e.d(687))) {
                for (var element : json.getAsJsonArray(a.a.a.a.a.e.d(687))) {
                    try {
                        loadedTemplates.add(ItemPreset.fromJson(ops, element.getAsJsonObject()));
                    } catch (Exception e) {
                        CrystallVisual.LOGGER.warn(a.a.a.a.a.e.d(688), e);
                    }
                }
            }
            // Fields change only after the whole file parsed, so a failure part-way leaves the
            // in-memory state as it was.
            autoRestock = autoRestockValue;
            enabled = enabledValue;
            setups.clear();
            setups.addAll(loadedTemplates);
            loaded = true;
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(a.a.a.a.a.e.d(689), e);
        }
    }

    // writes to a temporary file first, then moves it over the save file
    private static void save() {
        var ops = getOps();
        if (ops == null) return;
        // Loading first keeps a save from replacing the stored presets with the in-memory list
        // alone; when the file cannot be parsed, nothing is written.
        load();
        if (!loaded) return;
        try {
            var root = new JsonObject();
            root.addProperty(a.a.a.a.a.e.d(685), autoRestock);
            root.addProperty(a.a.a.a.a.e.d(686), enabled);
            var array = new JsonArray();
            for (var setup : setups) array.add(setup.toJson(ops));
            root.add(a.a.a.a.a.e.d(687), array);
            String formatted = new GsonBuilder().setPrettyPrinting().create().toJson(root);
            var path = getSavePath();
            var parent = path.getParent();
            if (parent != null) Files.createDirectories(parent);
            // Writing a sibling file and moving it over the target leaves the previous file intact
            // if the write fails; a plain move is used where an atomic one is not supported.
            var temp = path.resolveSibling(a.a.a.a.a.e.d(690));
            Files.writeString(temp, formatted, StandardCharsets.UTF_8);
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(a.a.a.a.a.e.d(691), e);
        }
    }
}
