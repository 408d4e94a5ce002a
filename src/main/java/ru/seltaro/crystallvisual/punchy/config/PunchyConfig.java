/*
 * Keeps the client-side settings in one static Data instance, loaded from a pretty-printed JSON
 * file by load() and written back whole by write() after each change. Getters read the live DATA.
 * The pack-selection mutators, the mix override setter and applyAndSave edit or replace DATA, pass
 * it through sanitize(), then save it at once, so memory and file agree unless a write fails
 * silently. Item blacklist checks take a stack's registry id and compare it with normalized
 * entries, either exactly or as a glob, against the full id or only its namespace.
 */
package ru.seltaro.crystallvisual.punchy.config;

import strings.StringDecoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.combat.hitfeedback.HandTransform;

public final class PunchyConfig {
    private static final String FILE_NAME = StringDecoder.decode(3371);

/**
 * The Gson instance is shared by load() and write(), and pretty printing keeps the saved file
 * readable by hand. Animation speed defaults to 5.5 and sanitize() bounds it with 0.5 and 7.0.
 */
private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();public static final float ANIMATION_SPEED_DEFAULT = 5.5f;
public static final float ANIMATION_SPEED_MIN = 0.5f;
public static final float ANIMATION_SPEED_MAX = 7.0f;

public static final float FIRSTPERSON_HIDE_PITCH_DEFAULT = 60.0f;
public static final float FIRSTPERSON_HIDE_PITCH_MIN = 0.0f;
public static final float FIRSTPERSON_HIDE_PITCH_MAX = 90.0f;
/**
 * A hide pitch above this value means the first-person model is never hidden; see
 * isFirstPersonModelHideNever().
 */
public static final float FIRSTPERSON_HIDE_PITCH_NEVER_THRESHOLD = 85.0f;

public static final float SPRINT_ARM_SWING_INTENSITY_DEFAULT = 1.0f;
/**
 * Both sprint arm swing values share the range -1.0 to 1.0; intensity defaults to 1.0 and speed to
 * 0.0.
 */
public static final float SPRINT_ARM_SWING_INTENSITY_MIN = -1.0f;
public static final float SPRINT_ARM_SWING_INTENSITY_MAX = 1.0f;
public static final float SPRINT_ARM_SWING_SPEED_DEFAULT = 0.0f;
public static final float SPRINT_ARM_SWING_SPEED_MIN = -1.0f;
public static final float SPRINT_ARM_SWING_SPEED_MAX = 1.0f;

/**
 * The live configuration that every getter reads. load() and applyAndSave() replace it, while the
 * pack-selection setters change its maps in place before sanitizing and saving.
 */
private static Data DATA = new Data();

private PunchyConfig() {
}

/**
 * Only load() creates the config directory. The setters write to the same path without creating
 * it, so on a fresh install a save made before load() fails silently.
 */
public static void load() {
Path dir = getConfigDirectory().resolve(StringDecoder.decode(37));
Path file = dir.resolve(FILE_NAME);

Data data = null;

// Any exception while creating the directory or reading and parsing the file is swallowed and
// leaves data null. Gson also returns null for an empty file. Defaults are written only when no
// exception occurred, so a file that could not be read or parsed is left untouched.
boolean readFailed = false;
try {
Files.createDirectories(dir);

if (Files.exists(file)) {
try (FileReader reader = new FileReader(file.toFile())) {
data = GSON.fromJson(reader, Data.class);
}
}
} catch (Exception ignored) {
readFailed = true;
}

// A missing file takes this branch and gets a default file written. A read or parse failure gets
// defaults in memory only.
if (data == null) {
data = new Data();
if (!readFailed) {
write(file, data);
}
}

// Values parsed from the file are normalized here in memory, but the file keeps its raw contents
// until the next save.
DATA = sanitize(data);
}

public static boolean renderArmorArmsFP() {
return DATA != null && DATA.renderArmorArmsFP;
}

public static boolean isInteractiveStuffCompatEnabled() {
return DATA != null && DATA.interactiveStuffCompat;
}

public static boolean isBetterCombatCompatEnabled() {
return DATA != null && DATA.bettercombatCompat;
}

public static boolean isSwordBlockingCompatEnabled() {
return DATA != null && DATA.swordBlockingCompat;
}

public static float getAnimationSpeed() {
return DATA == null ? ANIMATION_SPEED_DEFAULT : DATA.animationSpeed;
}

public static float getFirstPersonModelHidePitch() {
return DATA == null ? FIRSTPERSON_HIDE_PITCH_DEFAULT : DATA.firstPersonModelHidePitch;
}

public static boolean isFirstPersonModelHideNever() {
// With the pitch at 86 this returns true; with 85 it returns false, because the comparison is
// strict.
return getFirstPersonModelHidePitch() > FIRSTPERSON_HIDE_PITCH_NEVER_THRESHOLD;
}

public static boolean isFirstPersonModelHideEnabled() {
return DATA == null || DATA.firstPersonModelHideEnabled;
}

/**
 * The stored enableMod flag counts only after punchModeActive() passes, so a disabled
 * HandTransform module turns the mod off whatever the file says.
 */
public static boolean isModEnabled() {
if (!punchModeActive()) return false;
return DATA == null || DATA.enableMod;
}

/**
 * True only when the CrystallVisual instance, its module manager and the HandTransform module all
 * exist, and both isEnabled() and isEnabled2() return true. Any Throwable, such as one from
 * calling this before the instance is set up, gives false.
 */
private static boolean punchModeActive() {
    try {
        var cv = CrystallVisual.getInstance();
        if (cv == null || cv.getModuleManager() == null) return false;
        var ht = cv.getModuleManager().getModule(HandTransform.class);
        if (ht == null || !ht.isEnabled()) return false;
        return ht.isEnabled2();
    } catch (Throwable ignored) {
        return false;
    }
}

public static boolean isTuningEnabled() {
return DATA != null && DATA.enableTuning;
}

/**
 * A stack for which method_7960 returns true is never blacklisted.
 */
public static boolean isItemBlacklisted(class_1799 stack) {
return DATA != null
&& DATA.itemBlacklist != null
&& stack != null
&& !stack.method_7960()
&& findBlacklistMatch(stack) != null;
}

/**
 * True only when the stack matches a blacklist entry whose dual-handed flag is TRUE. The matched
 * raw entry is the map key, which works because sanitize() rebuilds the map with exactly the
 * normalized list entries as keys.
 */
public static boolean isItemBlacklistDualHanded(class_1799 stack) {
if (DATA == null || DATA.blacklistApplyDualHanded == null || stack == null || stack.method_7960()) {
return false;
}
String match = findBlacklistMatch(stack);
if (match == null) return false;
return Boolean.TRUE.equals(DATA.blacklistApplyDualHanded.get(match));
}

/**
 * The hand in use is blocked when its own item matches any entry. The other hand blocks it only
 * through a dual-handed entry. Example: a null hand is treated as field_5808; if the field_5810
 * item matches an entry flagged TRUE, this returns true even when the field_5808 item matches
 * none.
 */
public static boolean isHandBlacklisted(class_1657 player, class_1268 hand) {
if (player == null) return false;
class_1268 activeHand = hand != null ? hand : class_1268.field_5808;
if (isItemBlacklisted(player.method_5998(activeHand))) return true;
class_1268 other = activeHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
return isItemBlacklistDualHanded(player.method_5998(other));
}

/**
 * Applies the same trim, lowercase and suffix trimming as sanitize(), so entries set in memory
 * without sanitizing still compare the same way.
 */
private static boolean matchesBlacklistEntry(String raw, String fullId, String namespace) {
if (raw == null || raw.isBlank()) return false;
String entry = raw.trim().toLowerCase(Locale.ROOT);
if (entry.endsWith(StringDecoder.decode(819))) {
entry = entry.substring(0, entry.length() - 1);
}
if (entry.isEmpty()) return false;

// Example: "examplemod:gem?" has both ':' and '?', so it is globbed against the full id and
// matches "examplemod:gem1". A plain "examplemod" matches every item in that namespace.
boolean glob = entry.indexOf('*') >= 0 || entry.indexOf('?') >= 0;
boolean hasNamespace = entry.indexOf(':') >= 0;

// Entries containing ':' are compared with the full id, the rest with the namespace
if (hasNamespace) {
  return glob ? globMatch(entry, fullId) : fullId.equals(entry);
}
return glob ? globMatch(entry, namespace) : namespace.equals(entry);
}

/**
 * Regex metacharacters get replacement strings from StringDecoder, '?' becomes '.', which matches
 * any one character, and all other characters are appended as they are.
 */
private static boolean globMatch(String pattern, String text) {
if (pattern == null || text == null) return false;
// Builds a regular expression from the pattern one character at a time
StringBuilder regex = new StringBuilder(pattern.length() * 2);
for (int i = 0; i < pattern.length(); i++) {
char ch = pattern.charAt(i);
switch (ch) {
case '$' -> regex.append(StringDecoder.decode(3372));
case '(' -> regex.append(StringDecoder.decode(3373));
case ')' -> regex.append(StringDecoder.decode(3374));
case '*' -> regex.append(StringDecoder.decode(3375));
case '+' -> regex.append(StringDecoder.decode(3376));
case '.' -> regex.append(StringDecoder.decode(770));
case '?' -> regex.append('.');
case '[' -> regex.append(StringDecoder.decode(3377));
case '\\' -> regex.append(StringDecoder.decode(3378));
case ']' -> regex.append(StringDecoder.decode(3379));
case '^' -> regex.append(StringDecoder.decode(3380));
case '{' -> regex.append(StringDecoder.decode(3381));
case '|' -> regex.append(StringDecoder.decode(3382));
case '}' -> regex.append(StringDecoder.decode(3383));
default -> regex.append(ch);
}
}
// String.matches needs the whole text to match, so a pattern without wildcards must equal the text
// exactly.
return text.matches(regex.toString());
}public static boolean disableResourcePackModelParts() {
return DATA != null && DATA.disableResourcePackModelParts;
}

public static boolean disableArmPhysics() {
return DATA != null && DATA.disableArmPhysics;
}

public static boolean disableNativeItemPhysics() {
return DATA != null && DATA.disableNativeItemPhysics;
}

public static boolean disableBoatMinecartRaftModels() {
// Because && binds tighter than ||, each of these four model checks is true when its own flag is
// set or when interactiveStuffCompat is on.
return DATA != null && DATA.disableBoatMinecartRaftModels || DATA != null && DATA.interactiveStuffCompat;
}

public static boolean disablePistonModels() {
return DATA != null && DATA.disablePistonModels || DATA != null && DATA.interactiveStuffCompat;
}

public static boolean disableChestModels() {
return DATA != null && DATA.disableChestModels || DATA != null && DATA.interactiveStuffCompat;
}

public static boolean disableEnchantingTableModels() {
return DATA != null && DATA.disableEnchantingTableModels || DATA != null && DATA.interactiveStuffCompat;
}

public static boolean disableBoatFirstPersonAnimations() {
return DATA != null && DATA.disableBoatFirstPersonAnimations;
}

public static boolean disableEnhancedFireArmEffects() {
return DATA != null && DATA.disableEnhancedFireArmEffects;
}

public static boolean enableCrawlAnimation() {
return DATA != null && DATA.enableCrawlAnimation;
}

public static boolean enableClimbAnimation() {
return DATA != null && DATA.enableClimbAnimation;
}

public static boolean enableSwimAnimation() {
return DATA != null && DATA.enableSwimAnimation;
}

public static boolean enableElytraFlightAnimation() {
return DATA == null || DATA.enableElytraFlightAnimation;
}

public static boolean enableCustomWalk() {
return DATA == null || DATA.enableCustomWalk;
}

public static boolean enableSprintArmSwing() {
return DATA == null || DATA.enableSprintArmSwing;
}

public static boolean enableFallArmAnimation() {
return DATA == null || DATA.enableFallArmAnimation;
}

public static float getSprintArmSwingIntensity() {
return DATA == null ? SPRINT_ARM_SWING_INTENSITY_DEFAULT : DATA.sprintArmSwingIntensity;
}

public static float getSprintArmSwingSpeed() {
return DATA == null ? SPRINT_ARM_SWING_SPEED_DEFAULT : DATA.sprintArmSwingSpeed;
}

public static boolean enableFreezeShake() {
return DATA == null || DATA.enableFreezeShake;
}

public static boolean enableFreezeArmOverlay() {
return DATA == null || DATA.enableFreezeArmOverlay;
}

public static boolean enableMud() {
return DATA == null || DATA.enableMud;
}

public static boolean enableSweat() {
return false;
}

public static boolean enableBurn() {
return DATA == null || DATA.enableBurn;
}

public static boolean enableParticles() {
return DATA == null || DATA.enableParticles;
}

public static boolean enableModelPartsGlow() {
return DATA != null && DATA.enableModelPartsGlow;
}

public static boolean enableBlurGlowAtDark() {
return DATA != null && DATA.enableBlurGlowAtDark;
}

/**
 * Scalar fields are copied and each collection goes into a new container, so a caller can edit the
 * snapshot without touching DATA until it passes it to applyAndSave(). When DATA is null, the copy
 * keeps Data's own defaults.
 */
public static Data snapshot() {
Data copy = new Data();
if (DATA != null) {
copy.renderArmorArmsFP = DATA.renderArmorArmsFP;
copy.interactiveStuffCompat = DATA.interactiveStuffCompat;
copy.bettercombatCompat = DATA.bettercombatCompat;
copy.swordBlockingCompat = DATA.swordBlockingCompat;
copy.animationSpeed = DATA.animationSpeed;
copy.enableMod = DATA.enableMod;
copy.enableTuning = DATA.enableTuning;
copy.disableResourcePackModelParts = DATA.disableResourcePackModelParts;
copy.disableArmPhysics = DATA.disableArmPhysics;
copy.disableNativeItemPhysics = DATA.disableNativeItemPhysics;
copy.disableBoatMinecartRaftModels = DATA.disableBoatMinecartRaftModels;
copy.disablePistonModels = DATA.disablePistonModels;
copy.disableChestModels = DATA.disableChestModels;
copy.disableEnchantingTableModels = DATA.disableEnchantingTableModels;
copy.disableBoatFirstPersonAnimations = DATA.disableBoatFirstPersonAnimations;
copy.disableEnhancedFireArmEffects = DATA.disableEnhancedFireArmEffects;
copy.enableCrawlAnimation = DATA.enableCrawlAnimation;
copy.enableClimbAnimation = DATA.enableClimbAnimation;
copy.enableSwimAnimation = DATA.enableSwimAnimation;
copy.enableElytraFlightAnimation = DATA.enableElytraFlightAnimation;
copy.enableCustomWalk = DATA.enableCustomWalk;
copy.enableSprintArmSwing = DATA.enableSprintArmSwing;
copy.enableFallArmAnimation = DATA.enableFallArmAnimation;
copy.sprintArmSwingIntensity = DATA.sprintArmSwingIntensity;
copy.sprintArmSwingSpeed = DATA.sprintArmSwingSpeed;
copy.enableFreezeShake = DATA.enableFreezeShake;
copy.enableFreezeArmOverlay = DATA.enableFreezeArmOverlay;
copy.enableMud = DATA.enableMud;
copy.enableSweat = DATA.enableSweat;
copy.enableBurn = DATA.enableBurn;
copy.enableParticles = DATA.enableParticles;
copy.enableModelPartsGlow = DATA.enableModelPartsGlow;
copy.enableBlurGlowAtDark = DATA.enableBlurGlowAtDark;
copy.firstPersonModelHideEnabled = DATA.firstPersonModelHideEnabled;
copy.firstPersonModelHidePitch = DATA.firstPersonModelHidePitch;
copy.itemBlacklist = DATA.itemBlacklist == null ? new ArrayList<>() : new ArrayList<>(DATA.itemBlacklist);
copy.blacklistApplyDualHanded = DATA.blacklistApplyDualHanded == null
? new LinkedHashMap<>()
: new LinkedHashMap<>(DATA.blacklistApplyDualHanded);
copy.animationPackSelections = DATA.animationPackSelections == null
? new LinkedHashMap<>()
: new LinkedHashMap<>(DATA.animationPackSelections);
copy.animationPackTypeSelections = DATA.animationPackTypeSelections == null
? new LinkedHashMap<>()
: new LinkedHashMap<>(DATA.animationPackTypeSelections);
copy.mixSpecificForceOverride = DATA.mixSpecificForceOverride == null
? new LinkedHashMap<>()
: new LinkedHashMap<>(DATA.mixSpecificForceOverride);
}
return copy;
}

public static String getAnimationPackSelection(String packName) {
if (packName == null || packName.isBlank()) return null;
if (DATA == null || DATA.animationPackSelections == null) return null;
return DATA.animationPackSelections.get(packName);
}

/**
 * A blank variant removes the pack's entry. Any other variant is stored trimmed and lowercased,
 * and the whole config is then saved.
 */
public static void setAnimationPackSelection(String packName, String variant) {
if (packName == null || packName.isBlank()) return;
if (DATA == null) {
DATA = new Data();
}
if (DATA.animationPackSelections == null) {
DATA.animationPackSelections = new LinkedHashMap<>();
}
if (variant == null || variant.isBlank()) {
DATA.animationPackSelections.remove(packName);
} else {
DATA.animationPackSelections.put(packName, variant.trim().toLowerCase(Locale.ROOT));
}
DATA = sanitize(DATA);
write(getConfigFile(), DATA);
}

public static String getAnimationPackTypeSelection(String packName, String assetType) {
if (packName == null || packName.isBlank()) return null;
if (assetType == null || assetType.isBlank()) return null;
if (DATA == null || DATA.animationPackTypeSelections == null) return null;
// The lookup key is the pack name as given, then '|', then the trimmed, lowercased asset type; for
// example pack "Pack A" with type " Swing " reads key "Pack A|swing".
return DATA.animationPackTypeSelections.get(packName + "|" + assetType.trim().toLowerCase(Locale.ROOT));
}

public static void setAnimationPackTypeSelection(String packName, String assetType, String variant) {
if (packName == null || packName.isBlank()) return;
if (assetType == null || assetType.isBlank()) return;
if (DATA == null) {
DATA = new Data();
}
if (DATA.animationPackTypeSelections == null) {
DATA.animationPackTypeSelections = new LinkedHashMap<>();
}
// Built the same way as in getAnimationPackTypeSelection() so the two agree on keys; a blank
// variant removes the entry instead of storing it.
String key = packName + "|" + assetType.trim().toLowerCase(Locale.ROOT);
if (variant == null || variant.isBlank()) {
DATA.animationPackTypeSelections.remove(key);
} else {
DATA.animationPackTypeSelections.put(key, variant.trim().toLowerCase(Locale.ROOT));
}
DATA = sanitize(DATA);
write(getConfigFile(), DATA);
}

public static void clearAnimationPackTypeSelections(String packName) {
if (packName == null || packName.isBlank()) return;
if (DATA == null || DATA.animationPackTypeSelections == null) return;
String prefix = packName + "|";
// The prefix includes the '|', so clearing "Pack" removes "Pack|swing" but leaves "Pack2|swing".
DATA.animationPackTypeSelections.entrySet().removeIf(e -> e != null && e.getKey() != null && e.getKey().startsWith(prefix));
DATA = sanitize(DATA);
write(getConfigFile(), DATA);
}

/**
 * Empties all three selection maps, including the mix-specific force overrides, then saves.
 */
public static void clearAnimationPackSelections() {
if (DATA == null) {
DATA = new Data();
}
if (DATA.animationPackSelections == null) {
DATA.animationPackSelections = new LinkedHashMap<>();
} else {
DATA.animationPackSelections.clear();
}
if (DATA.animationPackTypeSelections == null) {
DATA.animationPackTypeSelections = new LinkedHashMap<>();
} else {
DATA.animationPackTypeSelections.clear();
}
if (DATA.mixSpecificForceOverride == null) {
DATA.mixSpecificForceOverride = new LinkedHashMap<>();
} else {
DATA.mixSpecificForceOverride.clear();
}
DATA = sanitize(DATA);
write(getConfigFile(), DATA);
}

/**
 * The given maps are copied, so later edits by the caller do not reach DATA; null arguments become
 * empty maps.
 */
public static void replaceAnimationPackSelections(Map<String, String> packSel, Map<String, String> typeSel, Map<String, Boolean> forceSel) {
if (DATA == null) {
DATA = new Data();
}
DATA.animationPackSelections = packSel == null ? new LinkedHashMap<>() : new LinkedHashMap<>(packSel);
DATA.animationPackTypeSelections = typeSel == null ? new LinkedHashMap<>() : new LinkedHashMap<>(typeSel);
DATA.mixSpecificForceOverride = forceSel == null ? new LinkedHashMap<>() : new LinkedHashMap<>(forceSel);
DATA = sanitize(DATA);
write(getConfigFile(), DATA);
}

/**
 * Only a stored TRUE counts; sanitize() drops false entries, so an absent key and false mean the
 * same.
 */
public static boolean isMixSpecificForceOverride(String packPath) {
if (packPath == null || packPath.isBlank()) return false;
if (DATA == null || DATA.mixSpecificForceOverride == null) return false;
return Boolean.TRUE.equals(DATA.mixSpecificForceOverride.get(packPath));
}

/**
 * Disabling removes the key rather than storing false, which matches how sanitize() treats false
 * values.
 */
public static void setMixSpecificForceOverride(String packPath, boolean enabled) {
if (packPath == null || packPath.isBlank()) return;
if (DATA == null) {
DATA = new Data();
}
if (DATA.mixSpecificForceOverride == null) {
DATA.mixSpecificForceOverride = new LinkedHashMap<>();
}
if (enabled) {
DATA.mixSpecificForceOverride.put(packPath, true);
} else {
DATA.mixSpecificForceOverride.remove(packPath);
}
DATA = sanitize(DATA);
write(getConfigFile(), DATA);
}

/**
 * The passed object itself is sanitized in place and becomes the live DATA, so later changes the
 * caller makes to it show up in the getters without being saved.
 */
public static void applyAndSave(Data data) {
if (data == null) return;
DATA = sanitize(data);
write(getConfigFile(), DATA);
}

/**
 * Failures are swallowed, so DATA can differ from the file after a failed save and nothing reports
 * it.
 */
private static void write(Path file, Data data) {
try (FileWriter writer = new FileWriter(file.toFile())) {
GSON.toJson(data, writer);
} catch (Exception ignored) {
}
}

/**
 * Gives the same path as load() computes, without creating directories.
 */
private static Path getConfigFile() {
return getConfigDirectory().resolve(StringDecoder.decode(37)).resolve(FILE_NAME);
}

/**
 * With a client instance, the base is its field_1697 folder resolved with the decoded name;
 * without one, the decoded name is a relative path resolved against the working directory.
 */
private static Path getConfigDirectory() {
class_310 client = class_310.method_1551();
return client != null ? client.field_1697.toPath().resolve(StringDecoder.decode(235)) : Path.of(StringDecoder.decode(235));
}

/**
 * Modifies and returns the same object; a null argument yields a fresh Data. Each numeric setting
 * is passed to class_3532.method_15363 along with its MIN and MAX constants.
 */
private static Data sanitize(Data data) {
if (data == null) return new Data();
data.animationSpeed = class_3532.method_15363(data.animationSpeed, ANIMATION_SPEED_MIN, ANIMATION_SPEED_MAX);
data.firstPersonModelHidePitch = class_3532.method_15363(data.firstPersonModelHidePitch, FIRSTPERSON_HIDE_PITCH_MIN, FIRSTPERSON_HIDE_PITCH_MAX);
data.sprintArmSwingIntensity = class_3532.method_15363(data.sprintArmSwingIntensity, SPRINT_ARM_SWING_INTENSITY_MIN, SPRINT_ARM_SWING_INTENSITY_MAX);
data.sprintArmSwingSpeed = class_3532.method_15363(data.sprintArmSwingSpeed, SPRINT_ARM_SWING_SPEED_MIN, SPRINT_ARM_SWING_SPEED_MAX);
if (data.itemBlacklist == null) {
data.itemBlacklist = new ArrayList<>();
}
if (data.blacklistApplyDualHanded == null) {
data.blacklistApplyDualHanded = new LinkedHashMap<>();
}
if (data.animationPackSelections == null) {
data.animationPackSelections = new LinkedHashMap<>();
}
if (data.animationPackTypeSelections == null) {
data.animationPackTypeSelections = new LinkedHashMap<>();
}
if (data.mixSpecificForceOverride == null) {
data.mixSpecificForceOverride = new LinkedHashMap<>();
}
// The LinkedHashSet drops duplicates and keeps first-seen order, so entries that differ only in
// case or outer spaces collapse into one.
java.util.LinkedHashSet<String> unique = new java.util.LinkedHashSet<>();
for (String v : data.itemBlacklist) {
if (v == null) continue;
String trimmed = v.trim().toLowerCase(Locale.ROOT);
if (trimmed.endsWith(StringDecoder.decode(819))) {
trimmed = trimmed.substring(0, trimmed.length() - 1);
}
if (trimmed.isEmpty()) continue;
unique.add(trimmed);
}
data.itemBlacklist = new ArrayList<>(unique);

LinkedHashMap<String, Boolean> normalizedDual = new LinkedHashMap<>();
for (Map.Entry<String, Boolean> e : data.blacklistApplyDualHanded.entrySet()) {
if (e == null || e.getKey() == null) continue;
String trimmed = e.getKey().trim().toLowerCase(Locale.ROOT);
if (trimmed.endsWith(StringDecoder.decode(819))) {
trimmed = trimmed.substring(0, trimmed.length() - 1);
}
if (trimmed.isEmpty()) continue;
normalizedDual.put(trimmed, Boolean.TRUE.equals(e.getValue()));
}
// Rebuilt from the blacklist so it has exactly one key per entry, in list order. Example: list [A,
// B] and map {B: true, C: true} give {A: false, B: true}.
LinkedHashMap<String, Boolean> rebuilt = new LinkedHashMap<>();
for (String key : data.itemBlacklist) {
rebuilt.put(key, Boolean.TRUE.equals(normalizedDual.get(key)));
}
data.blacklistApplyDualHanded = rebuilt;

LinkedHashMap<String, String> packSelections = new LinkedHashMap<>();
for (Map.Entry<String, String> e : data.animationPackSelections.entrySet()) {
if (e == null || e.getKey() == null || e.getValue() == null) continue;
String k = e.getKey().trim();
String v = e.getValue().trim().toLowerCase(Locale.ROOT);
if (k.isEmpty() || v.isEmpty()) continue;
packSelections.put(k, v);
}
data.animationPackSelections = packSelections;

LinkedHashMap<String, String> typeSelections = new LinkedHashMap<>();
for (Map.Entry<String, String> e : data.animationPackTypeSelections.entrySet()) {
if (e == null || e.getKey() == null || e.getValue() == null) continue;
String k = e.getKey().trim();
String v = e.getValue().trim().toLowerCase(Locale.ROOT);
if (k.isEmpty() || v.isEmpty()) continue;
// Type selection keys without the decoded marker are dropped, while plain pack selections above
// keep any non-blank key.
if (!k.contains(StringDecoder.decode(2356))) continue;
typeSelections.put(k, v);
}
data.animationPackTypeSelections = typeSelections;

LinkedHashMap<String, Boolean> forceSelections = new LinkedHashMap<>();
for (Map.Entry<String, Boolean> e : data.mixSpecificForceOverride.entrySet()) {
if (e == null || e.getKey() == null) continue;
String k = e.getKey().trim();
if (k.isEmpty()) continue;
// Only TRUE values are kept, so false or null overrides disappear on the next save.
if (Boolean.TRUE.equals(e.getValue())) {
forceSelections.put(k, true);
}
}
data.mixSpecificForceOverride = forceSelections;
return data;
}

/**
 * Returns the raw list entry that matched, not a normalized copy, so the caller can use it as a
 * key into blacklistApplyDualHanded.
 */
private static String findBlacklistMatch(class_1799 stack) {
if (DATA == null || DATA.itemBlacklist == null || stack == null || stack.method_7960()) {
return null;
}
// The id comes from class_7923.field_41178.method_10221 for the stack's method_7909 value. Both
// the full id and the method_12836 namespace are lowercased to match the lowercased entries.
class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
if (id == null) return null;
String fullId = id.toString().toLowerCase(Locale.ROOT);
String namespace = id.method_12836().toLowerCase(Locale.ROOT);
// List order decides which entry wins when several match, and that choice controls the dual-handed
// flag that is used.
for (String raw : DATA.itemBlacklist) {
if (matchesBlacklistEntry(raw, fullId, namespace)) {
return raw;
}
}
return null;
}

/**
 * Gson creates this through its no-argument constructor, so a key missing from the JSON keeps the
 * initializer value shown here.
 */
public static final class Data {
public boolean renderArmorArmsFP = true;

public boolean interactiveStuffCompat = false;

/**
 * Reading accepts any of the listed names, and writing always uses the value name.
 */
@SerializedName(value = "bettercombatCompat", alternate = {"BetterCombatCompat", "betterCombatCompat"})
public boolean bettercombatCompat = false;

@SerializedName(value = "swordBlockingCompat", alternate = {"SwordBlockingCompat", "swordblockingCompat"})
public boolean swordBlockingCompat = false;

public float animationSpeed = ANIMATION_SPEED_DEFAULT;

public boolean enableMod = true;

public boolean enableTuning = false;

public boolean disableResourcePackModelParts = false;

public boolean disableArmPhysics = false;

public boolean disableNativeItemPhysics = false;

public boolean disableBoatMinecartRaftModels = false;

public boolean disablePistonModels = false;

public boolean disableChestModels = false;

public boolean disableEnchantingTableModels = false;

public boolean disableBoatFirstPersonAnimations = false;

public boolean disableEnhancedFireArmEffects = false;

public boolean enableCrawlAnimation = true;

public boolean enableClimbAnimation = true;

public boolean enableSwimAnimation = true;

public boolean enableElytraFlightAnimation = true;

public boolean enableCustomWalk = true;

public boolean enableSprintArmSwing = true;

public boolean enableFallArmAnimation = true;

public float sprintArmSwingIntensity = SPRINT_ARM_SWING_INTENSITY_DEFAULT;

public float sprintArmSwingSpeed = SPRINT_ARM_SWING_SPEED_DEFAULT;

@SerializedName(value = "enableFreezeShake", alternate = {"disableFreezeShake"})
public boolean enableFreezeShake = true;

@SerializedName(value = "enableFreezeArmOverlay", alternate = {"disableFreezeArmOverlay"})
public boolean enableFreezeArmOverlay = true;

public boolean enableMud = true;

public boolean enableSweat = true;

public boolean enableBurn = true;

public boolean enableParticles = true;

public boolean enableModelPartsGlow = false;

public boolean enableBlurGlowAtDark = false;

public boolean firstPersonModelHideEnabled = true;

public float firstPersonModelHidePitch = FIRSTPERSON_HIDE_PITCH_DEFAULT;

/**
 * Entries are item ids or namespaces, and they may contain '*' or '?'. sanitize() keeps them
 * lowercased, trimmed and unique.
 */
public List<String> itemBlacklist = new ArrayList<>();

/**
 * Keyed by blacklist entry; TRUE lets that entry on the other hand block the hand in use as well.
 */
public Map<String, Boolean> blacklistApplyDualHanded = new LinkedHashMap<>();

public Map<String, String> animationPackSelections = new LinkedHashMap<>();

/**
 * Keys take the form pack name, '|', then asset type, as built by setAnimationPackTypeSelection().
 */
public Map<String, String> animationPackTypeSelections = new LinkedHashMap<>();

/**
 * Keyed by pack path; only TRUE values are stored.
 */
public Map<String, Boolean> mixSpecificForceOverride = new LinkedHashMap<>();
}
}
