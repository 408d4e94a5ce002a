/*
 * Rewrites chat text on the client. Own names become a configured replacement name, and prefixes
 * in front of names become a configured donate text. Friend names become one shared alias, a count
 * is regrouped, decoration markers are swapped, and text after a separator is masked. Component
 * and class_5481 inputs are split by collectSegments into StyledSegment runs; regexes run on the
 * joined plain text, and expandStyles maps each position back to its style before toComponent or
 * toOrderedText rebuilds the result. String inputs keep their '&' and '§' codes and are edited
 * through stripFormatting's plain-to-raw index map. Shared state is the Pattern caches,
 * componentCache, the volatile friendCache and ChatModeState's mode, which the scan methods set
 * from chat text.
 */
package ru.seltaro.crystallvisual.chat2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5481;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.config.TrackedStringList;
import ru.seltaro.crystallvisual.guard.ThrottledProfiler;
import ru.seltaro.crystallvisual.module.impl.TextSettingsModule;
import ru.seltaro.crystallvisual.util2.RegexPatterns;

public final class ChatDecorator {
    /**
     * Compiled patterns are cached per name, or per "first\0second" key in the three pair caches,
     * so each regex is built once. These six maps only grow, because computeIfAbsent is the only
     * operation used on them. ConcurrentHashMap keeps concurrent computeIfAbsent calls consistent.
     */
    private static final Map<String, Pattern> namePatterns = new ConcurrentHashMap<>();
    private static final Map<String, Pattern> prefixPatterns = new ConcurrentHashMap<>();
    private static final Map<String, Pattern> glyphPatterns = new ConcurrentHashMap<>();
    private static final Map<String, Pattern> pairPatterns = new ConcurrentHashMap<>();
    private static final Map<String, Pattern> bracketPatterns = new ConcurrentHashMap<>();
    private static final Map<String, Pattern> bracketNamePatterns = new ConcurrentHashMap<>();
    /**
     * Results of decorateWithName, keyed by the input component and held weakly, so an entry goes
     * once its key is no longer strongly reachable. The map is wrapped for synchronized access,
     * and scanSentText empties it.
     */
    private static final Map<class_2561, CachedComponent> componentCache = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Snapshot of the friend alias map together with the list text and manager version it was
     * built from. getFriendAliases replaces the whole object with one volatile write instead of
     * changing it, so a reader always sees a name, version and map that belong together. It starts
     * with version -1.
     */
    private static volatile FriendCache friendCache = new FriendCache(StringDecoder.decode(3), -1, Collections.emptyMap());
    private static int tickCounter;

    private ChatDecorator() {
    }

    /**
     * The decorate methods gate on this, directly or through the method they delegate to. It is
     * false while the core, its module manager or TextSettingsModule is missing, and otherwise
     * follows the module's toggle.
     */
    public static boolean isActive() {
        TextSettingsModule module;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.getModuleManager() == null) {
            return false;
        }
        module = core.getModuleManager().getModule(TextSettingsModule.class);
        return module != null && module.isToggled();
    }

    /**
     * Returns the module prefix, trimmed, as the name that replaces the player's own names. It
     * falls back to StringDecoder.decode(3) when the module is missing or off, or when the prefix
     * is null.
     */
    public static String getReplacementName() {
        TextSettingsModule module;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.getModuleManager() == null) {
            return StringDecoder.decode(3);
        }
        module = core.getModuleManager().getModule(TextSettingsModule.class);
        if (module == null || !module.isToggled()) {
            return StringDecoder.decode(3);
        }
        String prefix = module.getPrefix();
        return prefix == null ? StringDecoder.decode(3) : prefix.trim();
    }

    /**
     * Maps an own name to the replacement name and a friend to its alias, with codes stripped.
     * When that result is blank the input comes back unchanged, as do null and blank input.
     */
    public static String resolveName(String name) {
        String resolved;
        if (name == null || name.isBlank()) {
            return name;
        }
        resolved = stripFormatCodes(getReplacementFor(name));
        return resolved.isBlank() ? name : resolved;
    }

    /**
     * The mode is read from ChatModeState, which updateModeFromText sets from incoming chat lines.
     */
    public static boolean isCompactStyle() {
        return ChatModeState.getMode() == ChatModeState.ChatMode.COMPACT;
    }

    /**
     * Finds where a decoration in front of a name begins. findPrefixStart walks back from
     * indexOfMatch, at most 64 characters, to the previous '<', '>', ':', '|', ',' or line break.
     * The slice is accepted in compact mode, when it holds a symbol, or when it is wrapped in
     * decode(160) and decode(162). Example: "<Steve> VIP Bob" with indexOfMatch 12 yields start 8
     * for the slice "VIP". It returns -1 for null text, an index outside 1..length, or a rejected
     * slice.
     */
    public static int findSeparatorIndex(String ownRaw, int indexOfMatch) {
        int start;
        if (ownRaw == null || indexOfMatch <= 0 || indexOfMatch > ownRaw.length()) {
            return -1;
        }
        start = findPrefixStart(ownRaw, indexOfMatch);
        if (start >= 0 && start < indexOfMatch) {
            String prefix = ownRaw.substring(start, indexOfMatch).trim();
            if (prefix.isBlank() || isServiceText(prefix)) {
                return -1;
            }
            return isCompactStyle() || containsSymbol(prefix) || prefix.startsWith(StringDecoder.decode(160)) && prefix.endsWith(StringDecoder.decode(162)) ? start : -1;
        }
        return -1;
    }

    /**
     * Also requires the module's show-names option. splitAndStyle and decorateString swap the
     * DECORATION_OFF and DECORATION_ON markers only while this holds.
     */
    public static boolean isDonateVisible() {
        TextSettingsModule module;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.getModuleManager() == null) {
            return false;
        }
        module = core.getModuleManager().getModule(TextSettingsModule.class);
        return module != null && module.isToggled() && module.isShowNames();
    }

    /**
     * Picks the decoded marker that replaces group 3 of DECORATION_ON (true) or DECORATION_OFF
     * (false).
     */
    private static String decorationFor(boolean prefix) {
        return prefix ? StringDecoder.decode(4118) : StringDecoder.decode(4119);
    }

    /**
     * Does nothing; every cache and pattern in this class is set up by static initialisers.
     */
    public static void init() {
    }

    /**
     * Only reads the plain text to update the chat mode; the component itself is not changed.
     */
    public static void scanComponent(class_2561 root) {
        if (root == null) {
            return;
        }
        updateModeFromText(stripFormatting(root.getString()).plainText);
    }

    /**
     * String form of scanComponent; null or empty text is ignored.
     */
    public static void scanText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        updateModeFromText(stripFormatting(text).plainText);
    }

    /**
     * Text the player sends can force a refresh: scanSentText flags ChatModeState and clears
     * componentCache when it sees the bracketed-mode or decoration-off pattern.
     */
    public static void scanSentComponent(class_2561 root) {
        if (root == null) {
            return;
        }
        scanSentText(stripFormatting(root.getString()).plainText);
    }

    /**
     * The state methods from here to deactivateDefault forward unchanged to ChatModeState, which
     * holds all of that state.
     */
    public static void resetState() {
        ChatModeState.resetState();
    }

    public static void enableState() {
        ChatModeState.enableState();
    }

    public static boolean isStateEnabled() {
        return ChatModeState.isStateEnabled();
    }

    public static void disableState() {
        ChatModeState.disableState();
    }

    public static void toggleState() {
        ChatModeState.toggleState();
    }

    public static boolean isStateActive() {
        return ChatModeState.isStateActive();
    }

    public static void activateDefault() {
        ChatModeState.activateDefault();
    }

    public static void deactivateDefault() {
        ChatModeState.deactivateDefault();
    }

    /**
     * Detects a rewrite whose only effect is putting the custom name where the old text had
     * decode(205). The custom name is the module suffix, read even while the module is off.
     * pickBetterComponent and the string entry points use this check to keep the input in that
     * case. Equal texts, null texts and a blank custom name give false.
     */
    private static boolean isReplacedMatch(String oldText, String newText) {
        String custom;
        if (oldText == null || newText == null || oldText.equals(newText)) {
            return false;
        }
        custom = stripFormatCodes(getCustomName()).trim();
        if (custom.isEmpty()) {
            return false;
        }
        return matchesWithSubstitute(stripFormatCodes(oldText), stripFormatCodes(newText), custom);
    }

    /**
     * Both conditions must hold: newRaw contains the target and oldRaw does not. Every target in
     * newRaw then becomes decode(205), both sides go through normalizeWhitespace, and the results
     * are compared exactly.
     */
    static boolean matchesWithSubstitute(String oldRaw, String newRaw, String target) {
        String expected;
        if (oldRaw == null || newRaw == null || target == null || target.isEmpty()) {
            return false;
        }
        if (!newRaw.contains(target)) {
            return false;
        }
        if (oldRaw.contains(target)) {
            return false;
        }
        expected = normalizeWhitespace(newRaw.replace(target, StringDecoder.decode(205)));
        return expected.equals(normalizeWhitespace(oldRaw));
    }

    /**
     * Replaces every cleanPattern match with decode(205) and trims both ends, so
     * matchesWithSubstitute compares the two texts in one canonical form.
     */
    private static String normalizeWhitespace(String text) {
        return cleanPattern.matcher(text).replaceAll(StringDecoder.decode(205)).trim();
    }

    /**
     * Returns newComponent unless it differs from baseComponent only by the custom-name
     * substitution described at isReplacedMatch, in which case the original wins. A null on either
     * side, or the same instance on both, returns newComponent.
     */
    private static class_2561 pickBetterComponent(class_2561 baseComponent, class_2561 newComponent) {
        if (baseComponent == null || newComponent == null || baseComponent == newComponent) {
            return newComponent;
        }
        if (isReplacedMatch(baseComponent.getString(), newComponent.getString())) {
            return baseComponent;
        }
        return newComponent;
    }

    /**
     * Lightweight pass: splits the component into style runs and runs splitAndStyle without header
     * handling, returning the original instance when nothing changed. The profiler section is
     * closed in finally, so early returns are timed too.
     */
    public static class_2561 decorateComponent(class_2561 component) {
        List<StyledSegment> segments;
        SplitResult result;
        long started = ThrottledProfiler.start();
        try {
            if (!isActive() || component == null) {
                return component;
            }
            // method_30937() yields the class_5481 visitor that collectSegments walks code point
            // by code point.
            segments = collectSegments(component.method_30937());
            if (segments.isEmpty()) {
                return component;
            }
            result = splitAndStyle(segments, false);
            return result.changed ? pickBetterComponent(component, toComponent(result.items)) : component;
        } finally {
            ThrottledProfiler.endSection(StringDecoder.decode(4120), started);
        }
    }

    /**
     * Same as decorateComponent plus two extra passes. If an own name or the replacement name
     * appears, appendDonateBadge recolours the runs that isDarkColor accepts to 16777215. If the
     * joined text holds the badge, ChatHighlighter.highlightAll reprocesses the whole line, and
     * its runs replace the working list.
     */
    public static class_2561 decorateComponentFull(class_2561 component) {
        List<StyledSegment> segments;
        SplitResult split;
        List<StyledSegment> items;
        boolean changed;
        DonateResult badge;
        class_2561 highlighted;
        List<StyledSegment> replaced;
        long started = ThrottledProfiler.start();
        try {
            if (!isActive() || component == null) {
                return component;
            }
            segments = collectSegments(component.method_30937());
            if (segments.isEmpty()) {
                return component;
            }
            split = splitAndStyle(segments, false);
            items = split.items;
            changed = split.changed;
            if (containsAnyName(joinSegments(items))) {
                badge = appendDonateBadge(items);
                items = badge.items;
                changed |= badge.changed;
            }
            if (containsDonateText(joinSegments(items))) {
                highlighted = ChatHighlighter.highlightAll(toComponent(items));
                // A null result, or one with no characters, leaves the working list as it was. Any
                // other result counts as a change, even when it is identical.
                if (highlighted != null && !(replaced = collectSegments(highlighted.method_30937())).isEmpty()) {
                    items = replaced;
                    changed = true;
                }
            }
            return changed ? pickBetterComponent(component, toComponent(items)) : component;
        } finally {
            ThrottledProfiler.endSection(StringDecoder.decode(4121), started);
        }
    }

    /**
     * Full self-decoration. With a blank custom name it defers to decorateComponentFull. Otherwise
     * it rewrites the prefix before the first own or replacement name that has one, renames own
     * names to the replacement name, and collapses a doubled own prefix through replaceOwnPrefix.
     * Finally it restores the badge when the input showed it but the rewrite lost it.
     */
    public static class_2561 decorateWithSelf(class_2561 component) {
        List<StyledSegment> items;
        boolean donateVisible;
        class_2561 fullResult;
        String customName;
        String spacedName;
        ReplaceResult replaced;
        String displayName;
        if (component == null) {
            return component;
        }
        if (!isActive()) {
            return component;
        }
        items = collectSegments(component.method_30937());
        if (items.isEmpty()) {
            return decorateComponentFull(component);
        }
        // Measured on the input before any rewrite, so the later checks can tell whether this
        // method dropped the badge.
        donateVisible = containsDonateText(joinSegments(items));
        customName = getCustomName();
        if (customName.isBlank()) {
            fullResult = decorateComponentFull(component);
            // If the badge vanished inside decorateComponentFull, decorateFriendLike inserts it
            // again before the first name. This recovered result is returned without
            // pickBetterComponent.
            if (donateVisible && fullResult != null && !containsDonateText(fullResult.getString())) {
                ReplaceResult fixed = decorateFriendLike(collectSegments(fullResult.method_30937()));
                return fixed.changed ? toComponent(fixed.items) : fullResult;
            }
            return fullResult;
        }
        // replaceResourcePrefix replaces everything from the prefix word up to the name, including
        // the space before the name, so the replacement carries its own trailing space.
        spacedName = customName + " ";
        replaced = new ReplaceResult(items, false);
        StringDecoder.decode(1449);
        // Each name is tried with three strategies in turn: a symbol prefix pattern, a glyph
        // pattern, then a styled or symbol-bearing word before the name. Every attempt starts from
        // items rather than from an earlier result, so only the first name that changes anything
        // is kept.
        for (String name : getNamesWithSelf()) {
            if (name == null || name.isBlank()) continue;
            replaced = replaceByPatternStyled(items, buildPrefixPattern(name), customName, false, true, true, 16711680);
            if (replaced.changed) {
                displayName = "prefix:" + name;
            }
            if (!replaced.changed) {
                replaced = replaceByPatternStyled(items, buildGlyphPattern(name), customName, false, true, true, 16711680);
                if (replaced.changed) {
                    displayName = "glyph:" + name;
                }
            }
            if (!replaced.changed) {
                replaced = replaceResourcePrefix(items, name, spacedName, 16711680, true);
                if (replaced.changed) {
                    displayName = "resource:" + name;
                }
            }
            if (replaced.changed) {
                break;
            }
        }
        List<StyledSegment> result = replaced.changed ? replaced.items : items;
        boolean changed = replaced.changed;
        String replacementName = isActive() ? getReplacementName() : StringDecoder.decode(3);
        if (!replacementName.isBlank()) {
            // Each own name is replaced as a whole word wherever it occurs. Names equal to the
            // replacement ignoring case are skipped.
            for (String selfName : getSelfNames()) {
                if (selfName != null && !selfName.isBlank() && !selfName.equalsIgnoreCase(replacementName)) {
                    ReplaceResult renamed = replaceGroupWord(result, buildNamePattern(selfName), 0, replacementName, null);
                    result = renamed.items;
                    changed |= renamed.changed;
                }
            }
        }
        // replaceOwnPrefix acts only when the donate text equals the replacement name. It then
        // turns "[X] X" or "X X" into a single X.
        ReplaceResult own = replaceOwnPrefix(result);
        List<StyledSegment> finalItems = own.items;
        boolean finalChanged = changed | own.changed;
        // Restores the badge only when the input had it and the final runs do not.
        if (donateVisible && !containsDonateText(joinSegments(finalItems))) {
            ReplaceResult fixed = decorateFriendLike(finalItems);
            finalItems = fixed.items;
            finalChanged |= fixed.changed;
        }
        return finalChanged ? pickBetterComponent(component, toComponent(finalItems)) : component;
    }

    /**
     * Round-trips through a component so that ordered text gets the same decoration as
     * decorateWithSelf. Any input with at least one character comes back as a rebuilt class_5481,
     * even when nothing changed or the module is off.
     */
    public static class_5481 decorateOrderedText(class_5481 orderedText) {
        List<StyledSegment> items;
        class_2561 styled;
        List<StyledSegment> decorated;
        if (orderedText == null) {
            return orderedText;
        }
        items = collectSegments(orderedText);
        if (items.isEmpty()) {
            return orderedText;
        }
        styled = decorateWithSelf(toComponent(items));
        if (styled == null) {
            return orderedText;
        }
        decorated = collectSegments(styled.method_30937());
        return decorated.isEmpty() ? orderedText : toOrderedText(decorated);
    }

    /**
     * Handles lines with an arrow separator. The text up to and including the separator is
     * decorated as a header, and the rest is reattached untouched, so this method never edits the
     * message body. Lines without an arrow separator go to decorateComponent. Example: "Steve »
     * hi" has its separator at 6, so the header is "Steve »" and the tail is " hi".
     */
    public static class_2561 decorateNameFirst(class_2561 component) {
        List<StyledSegment> split;
        String plain;
        int index;
        List<StyledSegment> tail;
        List<StyledSegment> headerWorking;
        boolean changed;
        ReplaceResult header;
        List<StyledSegment> out;
        ReplaceResult fixed;
        ReplaceResult replaced;
        if (!isActive() || component == null) {
            return component;
        }
        split = collectSegments(component.method_30937());
        if (split.isEmpty()) {
            return component;
        }
        plain = joinSegments(split);
        if (!hasArrowSeparator(plain)) {
            return decorateComponent(component);
        }
        index = findSeparatorIndexInText(plain);
        tail = null;
        headerWorking = split;
        if (index > 0 && index < plain.length()) {
            // index + 1 keeps the separator character inside the header slice.
            headerWorking = sliceSegmentsBefore(split, index + 1);
            tail = sliceSegmentsFrom(split, index + 1);
        }

        debugLog("input plain='" + component.getString() + "' customDonate='" + getDonateText() + "' replacementName='" + getReplacementName()
                + "' selfNames=" + getSelfNames());

        // Measured before rewriting, so that applyDonateSlices below runs only on headers that had
        // no own name with a prefix and were not rewritten.
        boolean headerHasSelf = containsSelfName(headerWorking);
        header = replaceHeaderNames(headerWorking);
        // With fullStyle true, splitAndStyle inserts donate text only for own names found before
        // the separator.
        SplitResult split2 = splitAndStyle(header.items, true);
        out = split2.items;
        changed = header.changed || split2.changed;

        // applyDonateSlices strips a donate text sitting directly before the replacement name.
        // Skipping it when the header held an own name, or was just rewritten, leaves those
        // prefixes as they are.
        if (!headerHasSelf && !header.changed) {
            fixed = applyDonateSlices(out);
            out = fixed.items;
            changed |= fixed.changed;
        }

        replaced = replaceOwnPrefix(out);
        out = replaced.items;
        changed |= replaced.changed;

        if (changed) {
            debugLog("output changed=true plain='" + joinSegments(out) + "'");
        } else {
            debugLog(StringDecoder.decode(4122));
        }

        // When nothing changed, the original instance is returned rather than a rebuilt copy.
        if (!changed) {
            return component;
        }

        // The tail segments were sliced from the input and are appended as they are.
        if (tail != null && !tail.isEmpty()) {
            ArrayList<StyledSegment> joined = new ArrayList<>(out.size() + tail.size());
            joined.addAll(out);
            joined.addAll(tail);
            return pickBetterComponent(component, toComponent(joined));
        }
        return pickBetterComponent(component, toComponent(out));
    }

    /**
     * Builds a before/after summary for debugLog, only while the module is on and a donate text is
     * set.
     */
    public static void logChatHud(class_2561 before, class_2561 after) {
        if (!isActive() || before == null || after == null) {
            return;
        }
        if (getDonateText().isBlank()) {
            return;
        }
        debugLog("ChatHud before='" + before.getString() + "' after='" + after.getString()
                + "' changed=" + !before.getString().equals(after.getString()));
    }

    /**
     * Null-safe component form of hasArrowSeparator.
     */
    public static boolean hasSeparatorComponent(class_2561 component) {
        return component != null && hasArrowSeparator(component.getString());
    }

    /**
     * The first separator found by findSeparatorIndexInText must be arrow-like ('>', '»' or one of
     * the arrow code points) and must be neither the first nor the last character. Example: "Time:
     * Steve » hi" finds ':' first and gives false, while "Steve » hi" gives true. Null or empty
     * text yields index -1 and therefore false.
     */
    public static boolean hasArrowSeparator(String plain) {
        int index;
        char c;
        index = findSeparatorIndexInText(plain);
        if (index <= 0 || index >= plain.length() - 1) {
            return false;
        }
        c = plain.charAt(index);
        return c == '>' || c == '\u00bb' || c == '\u21e8' || c == '\u2192' || c == '\u27a4' || c == '\u279c';
    }

    /**
     * Decorates a message whose sender name the caller already knows. It acts only when serverName
     * is an own name, or a friend whose alias differs from it. Results are cached per component
     * and reused while the sender, donate text and replacement stay the same.
     */
    public static class_2561 decorateWithName(class_2561 component, String serverName) {
        boolean isSelf;
        String donate;
        boolean donateMismatch;
        CachedComponent cached;
        List<StyledSegment> items;
        boolean changed;
        String joined;
        ReplaceResult replaced;
        class_2561 updated;
        long started;
        if (!isActive() || component == null || serverName == null || serverName.isBlank()) {
            return component;
        }
        // Runs before the cache lookup, because it can clear componentCache.
        scanSentComponent(component);
        isSelf = isSelfName(serverName);
        // For an own name this is the replacement name; for a friend it is the alias from
        // getFriendAliases.
        donate = getReplacementFor(serverName);
        donateMismatch = !donate.isBlank() && !serverName.equalsIgnoreCase(donate);
        if (!isSelf && !donateMismatch) {
            return component;
        }
        // The donate text is inserted only for own names; friends are only renamed.
        String custom = isSelf ? getDonateValue() : StringDecoder.decode(3);
        cached = componentCache.get(component);
        // A hit needs all three inputs to equal those stored at put time. A changed donate text or
        // alias makes the entry miss, and it is then overwritten.
        if (cached != null && cached.matches2(serverName, custom, donate)) {
            return cached.component;
        }
        started = ThrottledProfiler.start();
        try {
            items = collectSegments(component.method_30937());
            if (items.isEmpty()) {
                return component;
            }
            changed = false;
            joined = joinSegments(items);
            // Skipped when the joined text already shows the donate text followed by whitespace
            // and the sender name, so repeated calls do not stack prefixes.
            if (isSelf && !custom.isBlank() && !hasDonateBeforeName(joined, serverName, custom)) {
                replaced = new ReplaceResult(items, false);
                // For each own or replacement name it tries a symbol prefix, a glyph prefix, a
                // bracketed or styled slice, then the text back to the previous separator. The
                // first name that changes anything ends the loop, and every attempt starts from
                // the unmodified items.
                for (String name : getNamesWithDonate(true)) {
                    if (name == null || name.isBlank()) continue;
                    replaced = replaceByPatternStyled(items, buildPrefixPattern(name), custom, false, true, false, 16711680);
                    if (!replaced.changed) {
                        replaced = replaceByPatternStyled(items, buildGlyphPattern(name), custom, false, true, false, 16711680);
                    }
                    if (!replaced.changed) {
                        replaced = replaceNameSliceFlags(items, name, getSpacedDonate(), 16711680, true, false);
                    }
                    if (!replaced.changed) {
                        replaced = replaceAfterSeparator(items, name, getSpacedDonate(), 16711680, true);
                    }
                    if (replaced.changed) {
                        break;
                    }
                }
                items = replaced.items;
                changed = replaced.changed;
                if (changed) {
                    joinSegments(items);
                }
            }
            // For a friend, the sender name is replaced as a whole word by its alias.
            if (donateMismatch) {
                replaced = replaceGroupWord(items, buildNamePattern(serverName), 0, donate, null);
                items = replaced.items;
                changed |= replaced.changed;
            }
            replaced = replaceOwnPrefix(items);
            items = replaced.items;
            changed |= replaced.changed;
            updated = changed ? pickBetterComponent(component, toComponent(items)) : component;
            // Unchanged results are cached too, so repeated calls on the same component skip the
            // segment work.
            componentCache.put(component, new CachedComponent(updated, serverName, custom, donate));
            return updated;
        } finally {
            ThrottledProfiler.endSection(StringDecoder.decode(4123), started);
        }
    }

    /**
     * Same as decorateComponent.
     */
    public static class_2561 decorateSimple(class_2561 component) {
        return decorateComponent(component);
    }

    /**
     * Ordered-text form of decorateComponent. It has no component for pickBetterComponent, so it
     * applies isReplacedMatch to the joined texts itself.
     */
    public static class_5481 decorateOrderedSimple(class_5481 orderedText) {
        List<StyledSegment> items;
        SplitResult split;
        long started = ThrottledProfiler.start();
        try {
            if (!isActive() || orderedText == null) {
                return orderedText;
            }
            items = collectSegments(orderedText);
            if (items.isEmpty()) {
                return orderedText;
            }
            split = splitAndStyle(items, false);
            if (!split.changed) {
                return orderedText;
            }
            if (isReplacedMatch(joinSegments(items), joinSegments(split.items))) {
                return orderedText;
            }
            return toOrderedText(split.items);
        } finally {
            ThrottledProfiler.endSection(StringDecoder.decode(4124), started);
        }
    }

    /**
     * Raw-string pipeline that keeps '&' and '§' codes in place. The steps run in this order:
     * NAME_PLACEHOLDER to the replacement name, donate text before own names, donate text at
     * PREFIX_NAME, own names to the replacement, friends to their alias, the count, the decoration
     * markers, then masking after a separator. The raw input is returned instead when
     * isReplacedMatch finds that only the custom name was swapped in.
     */
    public static String decorateString(String raw) {
        String replacement;
        String result;

        long started = ThrottledProfiler.start();
        try {
            if (!isActive() || raw == null || raw.isEmpty()) {
                return raw;
            }
            replacement = stripFormatCodes(getReplacementName());
            result = raw;
            if (!replacement.isBlank()) {
                result = replacePattern(result, RegexPatterns.NAME_PLACEHOLDER, replacement);
            }
            // replaceNames inserts the spaced donate text before own names that have a prefix.
            // applyDonate then replaces group 2 of each PREFIX_NAME match with the donate text.
            result = applyDonate(replaceNames(result));
            if (!replacement.isBlank()) {
                // Runs after donate insertion, so the patterns above still see the own name rather
                // than the replacement.
                for (String name : getSelfNames()) {
                    if (name == null || name.isEmpty() || name.equals(replacement)) continue;
                    result = replaceAllMatches(result, buildNamePattern(name), replacement);
                }
            }

            Map<String, String> aliases = getFriendAliases();
            if (!aliases.isEmpty()) {
                // Keys are lower-case names, and buildNamePattern is case-insensitive, so
                // mixed-case occurrences still match. Entries whose alias is blank or equals the
                // key are skipped.
                for (Map.Entry<String, String> entry : aliases.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (value == null || value.isBlank() || key.equalsIgnoreCase(value)) continue;
                    result = replaceAllMatches(result, buildNamePattern(key), value);
                }
            }
            // Count regrouping does not depend on the donate settings; it runs whenever the module
            // is on and has a tag.
            result = insertFriendCount(result);
            if (isDonateVisible()) {
                // DECORATION_OFF is rewritten first, then DECORATION_ON on that result; in both,
                // only group 3 changes.
                result = replaceGroup(replaceGroup(result, RegexPatterns.DECORATION_OFF, 3, decorationFor(false)),
                        RegexPatterns.DECORATION_ON, 3, decorationFor(true));
            }
            // Runs last, so the masking also covers any text the earlier steps inserted after the
            // separator.
            result = maskAfterSeparator(result);
            if (isReplacedMatch(raw, result)) {
                return raw;
            }
            return result;
        } finally {
            ThrottledProfiler.endSection(StringDecoder.decode(4125), started);
        }
    }

    /**
     * Returns a display name with codes stripped. Null or blank input gives decode(3), and the
     * module being off gives the stripped input. An existing replacement or alias is returned when
     * there is one, and otherwise the result of decorateString.
     */
    public static String resolveDisplayName(String name) {
        String replacement;

        if (name == null || name.isBlank()) {
            return StringDecoder.decode(3);
        }
        if (!isActive()) {
            return stripFormatCodes(name);
        }
        replacement = getReplacementFor(name);
        if (replacement != null && !replacement.isBlank()) {
            return stripFormatCodes(replacement);
        }
        return stripFormatCodes(decorateString(name));
    }

    /**
     * True only for an own name, compared as a whole and ignoring case, while the module is on and
     * no replacement name is set.
     */
    public static boolean isSelfNameMessage(String message) {
        return isActive() && isSelfName(message) && stripFormatCodes(getReplacementName()).isBlank();
    }

    /**
     * A whole-message comparison, not a search: the stripped, trimmed message must equal a friend
     * name or its alias, ignoring case. Aliases that are blank or equal to their key are ignored.
     */
    public static boolean containsFriendName(String message) {
        Map<String, String> aliases;
        if (!isActive() || message == null || message.isBlank()) {
            return false;
        }
        String stripped = stripFormatCodes(message).trim();
        if (stripped.isEmpty()) {
            return false;
        }
        aliases = getFriendAliases();
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null || value.isBlank() || key.equalsIgnoreCase(value)) continue;
            if (stripped.equalsIgnoreCase(stripFormatCodes(key)) || stripped.equalsIgnoreCase(stripFormatCodes(value))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops each '&' or '§' together with the next character when class_124.method_544 resolves
     * that character lower-cased; other markers stay. It handles only two-character codes, not the
     * eight-character hex forms or the {#...} and <#...> tags that stripFormatting removes. Null
     * and empty input are returned as they are.
     */
    public static String stripFormatCodes(String text) {
        int i;
        char current;
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (i = 0; i < text.length(); i++) {
            current = text.charAt(i);
            if ((current == '&' || current == '\u00a7') && i + 1 < text.length()
                    && class_124.method_544(Character.toLowerCase(text.charAt(i + 1))) != null) {
                i++;
                continue;
            }
            builder.append(current);
        }
        return builder.toString();
    }

    /**
     * Keeps everything up to findSeparatorEnd and turns each later non-whitespace character into
     * '*'. Without a separator match the text is unchanged. Example: maskFrom("ab cd", 2) gives
     * "ab **".
     */
    public static String maskPrefix(String text) {
        if (!isActive() || text == null || text.isEmpty()) {
            return text;
        }
        return maskFrom(text, findSeparatorEnd(text));
    }

    /**
     * Masks like maskPrefix, then cuts a window from the masked text. start and length are
     * clamped, so a window past the end yields an empty string rather than an exception. Example:
     * a masked text of length 10 with start 12 and length 3 gives begin 10 and end 10. It returns
     * null when the module is off, the input is empty, or no separator matches.
     */
    public static String substringAfterSeparator(String text, int start, int length) {
        int position;
        String masked;
        int begin;
        int end;
        if (!isActive() || text == null || text.isEmpty()) {
            return null;
        }
        position = findSeparatorEnd(text);
        if (position < 0) {
            return null;
        }
        masked = maskFrom(text, position);
        begin = Math.max(0, Math.min(start, masked.length()));
        end = Math.min(masked.length(), begin + Math.max(0, length));
        return masked.substring(begin, end);
    }

    /**
     * True when MASK_PREFIX matches anywhere and the module is on.
     */
    public static boolean hasSeparator(String text) {
        if (!isActive() || text == null || text.isEmpty()) {
            return false;
        }
        return findSeparatorEnd(text) > -1;
    }

    /**
     * Returns the player profile name first, then the session name if it is not already present
     * with identical case. A fresh list is built on each call, so callers may add to it. It holds
     * at most two names and is empty without a client.
     */
    private static List<String> getSelfNames() {
        List<String> names = new ArrayList<>(2);
        class_310 client = class_310.method_1551();
        if (client == null) {
            return names;
        }
        if (client.field_1724 != null && client.field_1724.method_7334() != null) {
            String name = client.field_1724.method_7334().getName();
            if (name != null && !name.isEmpty()) {
                names.add(name);
            }
        }
        if (client.method_1548() != null) {
            String session = client.method_1548().method_1676();
            if (session != null && !session.isEmpty() && !names.contains(session)) {
                names.add(session);
            }
        }
        return names;
    }

    /**
     * Own names plus the stripped replacement name, which is added only when no own name equals it
     * ignoring case.
     */
    private static List<String> getNamesWithSelf() {
        List<String> names = new ArrayList<>(getSelfNames());
        String replacement = stripFormatCodes(getReplacementName());
        if (replacement == null || replacement.isBlank()) {
            return names;
        }
        boolean exists = false;
        for (String name : names) {
            if (name != null && name.equalsIgnoreCase(replacement)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            names.add(replacement);
        }
        return names;
    }

    /**
     * Module suffix, trimmed; decode(3) when the module is missing or off, or the suffix is null.
     */
    private static String getDonateText() {
        TextSettingsModule module;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.getModuleManager() == null) {
            return StringDecoder.decode(3);
        }
        module = core.getModuleManager().getModule(TextSettingsModule.class);
        if (module == null || !module.isToggled()) {
            return StringDecoder.decode(3);
        }
        String suffix = module.getSuffix();
        return suffix == null ? StringDecoder.decode(3) : suffix.trim();
    }

    /**
     * Unlike getDonateText, this does not require the module to be on. It yields decode(3) instead
     * of a suffix that equals the replacement name, ignoring case and codes.
     */
    private static String getCustomName() {
        TextSettingsModule module;
        String base;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.getModuleManager() == null) {
            return StringDecoder.decode(3);
        }
        module = core.getModuleManager().getModule(TextSettingsModule.class);
        if (module == null) {
            return StringDecoder.decode(3);
        }
        String suffix = module.getSuffix();
        base = suffix == null ? StringDecoder.decode(3) : suffix.trim();
        return isSameAsSelf(base) ? StringDecoder.decode(3) : base;
    }

    /**
     * The donate text, with the case where it equals the replacement name mapped to decode(3);
     * this is the form every insertion path reads.
     */
    private static String getDonateValue() {
        String name = getDonateText();
        return isSameAsSelf(name) ? StringDecoder.decode(3) : name;
    }

    /**
     * Compares with codes stripped, trimmed and ignoring case. A blank text or a blank replacement
     * name gives false.
     */
    private static boolean isSameAsSelf(String text) {
        String plainText = stripFormatCodes(text);
        String plainName = stripFormatCodes(getReplacementName());
        if (plainText == null || plainName == null || plainText.trim().isBlank() || plainName.trim().isBlank()) {
            return false;
        }
        return plainText.trim().equalsIgnoreCase(plainName.trim());
    }

    /**
     * The module tag, regrouped by formatNumberGroups into comma-separated groups of three. It
     * gives decode(3) when the module is off or the tag is blank.
     */
    private static String getCountText() {
        TextSettingsModule module;
        String raw;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.getModuleManager() == null) {
            return StringDecoder.decode(3);
        }
        module = core.getModuleManager().getModule(TextSettingsModule.class);
        if (module == null || !module.isToggled()) {
            return StringDecoder.decode(3);
        }
        raw = module.getTag();
        if (raw == null || raw.isBlank()) {
            return StringDecoder.decode(3);
        }
        return ChatModeState.getMode() == ChatModeState.ChatMode.COMPACT ? formatNumberGroups(raw) : formatNumberGroups(raw);
    }

    /**
     * In bracketed mode the donate text gets square brackets, so "VIP" becomes "[VIP]"; otherwise
     * it is returned as is.
     */
    private static String getStyledDonate() {
        String donate = getDonateValue();
        if (donate.isBlank()) {
            return donate;
        }
        return ChatModeState.getMode() == ChatModeState.ChatMode.BRACKETED ? "[" + donate + "]" : donate;
    }

    /**
     * Donate text plus one trailing space, for insertion directly before a name.
     */
    private static String getSpacedDonate() {
        String donate = getDonateValue();
        if (donate.isBlank()) {
            return donate;
        }
        return donate + " ";
    }

    /**
     * Same result as getStyledDonate, with the mode test going through isBracketMode.
     */
    private static String getBracketedName() {
        String name = getDonateValue();
        if (name.isBlank()) {
            return name;
        }
        return isBracketMode() ? "[" + name + "]" : name;
    }

    /**
     * Bracketed form plus a trailing space; a blank value stays blank.
     */
    private static String getSpacedBracketed() {
        String bracketed = getBracketedName();
        if (bracketed.isBlank()) {
            return bracketed;
        }
        return bracketed + " ";
    }

    /**
     * Module comment, trimmed; buildAliasMap uses it as the single alias shared by every friend.
     */
    private static String getFriendListText() {
        TextSettingsModule module;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.getModuleManager() == null) {
            return StringDecoder.decode(3);
        }
        module = core.getModuleManager().getModule(TextSettingsModule.class);
        if (module == null || !module.isToggled()) {
            return StringDecoder.decode(3);
        }
        String comment = module.getComment();
        return comment == null ? StringDecoder.decode(3) : comment.trim();
    }

    /**
     * Own names map to the replacement name; anything else maps to its friend alias or decode(3).
     */
    private static String getReplacementFor(String name) {
        if (name == null || name.isBlank()) {
            return StringDecoder.decode(3);
        }
        if (isSelfName(name)) {
            return getReplacementName();
        }
        return lookupAlias(name);
    }

    /**
     * Keys are stored lower-cased in Locale.ROOT, so the lookup lower-cases the same way.
     */
    private static String lookupAlias(String name) {
        if (name == null || name.isBlank()) {
            return StringDecoder.decode(3);
        }
        return getFriendAliases().getOrDefault(name.toLowerCase(Locale.ROOT), StringDecoder.decode(3));
    }

    /**
     * Rebuilds the alias map only when the list text or the friend manager's version differs from
     * the cached snapshot; the version is -1 without a manager. Two threads may both rebuild, and
     * each publishes a complete snapshot with one volatile write.
     */
    private static Map<String, String> getFriendAliases() {
        FriendCache cache = friendCache;
        String listRaw = getFriendListText();
        CrystallVisual core = CrystallVisual.getInstance();
        TrackedStringList manager = core == null ? null : core.getFriendManager();
        int version = manager == null ? -1 : manager.getVersion();
        if (cache.matchesFriend(listRaw, version)) {
            return cache.aliases;
        }
        Map<String, String> aliases = buildAliasMap(listRaw, manager);
        cache = new FriendCache(listRaw, version, aliases);
        friendCache = cache;
        return cache.aliases;
    }

    /**
     * For each own name not already marked or decorated, replaces group 1 of the prefix pattern
     * with the spaced donate text when that group passes isLikelyDonate. In compact mode it tries
     * a glyph prefix next, then the bracket-bounded slice through replaceAfterPrefix. Each own
     * name continues from the previous name's result.
     */
    private static String replaceNames(String text) {
        String result = text;
        String donate = getSpacedDonate();
        if (donate.isBlank()) {
            return result;
        }
        for (String self : getSelfNames()) {
            String replaced;
            if (self == null || self.isBlank()) {
                continue;
            }
            // containsNameWithMarkers skips names with HEADER_MARKER text before them.
            // isAlreadyDecorated skips names already preceded by the donate text, so repeated
            // calls do not insert it twice.
            if (containsNameWithMarkers(result, self) || isAlreadyDecorated(result, self)) {
                continue;
            }
            replaced = replaceGroupIfDonate(result, buildPrefixPattern(self), 1, donate);
            if (replaced.equals(result) && isCompactStyle()) {
                replaced = replaceGroupIfDonate(result, buildGlyphPattern(self), 1, donate);
            }
            if (replaced.equals(result) && isCompactStyle()) {
                replaced = replaceAfterPrefix(result, self, donate);
            }
            result = replaced;
        }
        return result;
    }

    /**
     * Inserts the donate text at each PREFIX_NAME match; nothing happens when the donate text is
     * blank.
     */
    private static String applyDonate(String message) {
        String donate = getDonateValue();
        if (donate.isBlank()) {
            return message;
        }
        return insertDonatePrefix(message, donate);
    }

    /**
     * True when HEADER_MARKER occurs anywhere in the stripped text before the first whole-word
     * occurrence of name.
     */
    private static boolean containsNameWithMarkers(String text, String name) {
        if (text == null || text.isBlank() || name == null || name.isBlank()) {
            return false;
        }
        StrippedText stripped = stripFormatting(text);
        if (stripped.plainText.isBlank()) {
            return false;
        }
        Matcher matcher = buildNamePattern(name).matcher(stripped.plainText);
        if (!matcher.find()) {
            return false;
        }
        String before = stripped.plainText.substring(0, matcher.start());
        return RegexPatterns.HEADER_MARKER.matcher(before).find();
    }

    /**
     * Styled donate text followed by a space; a blank value stays blank.
     */
    private static String getTextValueOrBlank() {
        String name = getStyledDonate();
        if (name.isBlank()) {
            return name;
        }
        return name + " ";
    }

    /**
     * For each PREFIX_NAME match on the plain text, copies the raw text up to the end of group 1,
     * appends a space and the donate text, and resumes copying after group 2. Group 2, and any raw
     * codes between the groups, are therefore replaced. A plain index p maps to raw indexMap[p],
     * and a plain end e maps to indexMap[e - 1] + 1.
     */
    private static String insertDonatePrefix(String text, String donate) {
        if (text == null || text.isEmpty() || donate == null || donate.isBlank()) {
            return text;
        }
        StrippedText stripped = stripFormatting(text);
        if (stripped.plainText.isEmpty()) {
            return text;
        }
        Matcher matcher = RegexPatterns.PREFIX_NAME.matcher(stripped.plainText);
        if (!matcher.find()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int copyRawStart = 0;
        do {
            int prefixPlainEnd = matcher.end(1);
            int namePlainEnd = matcher.end(2);
            // continue inside a do-while jumps to the matcher.find() condition, so an unusable
            // match is skipped without ending the loop.
            if (prefixPlainEnd <= 0 || namePlainEnd <= prefixPlainEnd) {
                continue;
            }
            // Raw ends are taken from the last plain character, so codes right after a group fall
            // outside the cut.
            int prefixRawEnd = stripped.indexMap.get(prefixPlainEnd - 1) + 1;
            int nameRawEnd = stripped.indexMap.get(namePlainEnd - 1) + 1;
            builder.append(text, copyRawStart, prefixRawEnd)
                    .append(' ')
                    .append(donate);
            copyRawStart = nameRawEnd;
        } while (matcher.find());
        builder.append(text.substring(copyRawStart));
        return builder.toString();
    }

    /**
     * Replaces group 2 of each COUNT match with the coloured count text. In compact mode the
     * whitespace after the group is absorbed and exactly one space is written after the count
     * instead.
     */
    private static String insertFriendCount(String text) {
        String countText = getCountText();
        if (countText == null || countText.isBlank()) {
            return text;
        }
        StrippedText stripped = stripFormatting(text);
        if (stripped.plainText.isEmpty()) {
            return text;
        }
        Matcher matcher = RegexPatterns.COUNT.matcher(stripped.plainText);
        if (!matcher.find()) {
            return text;
        }
        String styledCount = colorize(countText);
        StringBuilder builder = new StringBuilder(text.length() + 4);
        int copyRawStart = 0;
        do {
            int start = matcher.start(2);
            int end = matcher.end(2);
            if (start < 0 || end <= start) {
                continue;
            }
            int rawStart = stripped.indexMap.get(start);
            // skipLeadingSpace moves the end past the following whitespace, so that whitespace is
            // dropped from the raw copy.
            int compactEnd = isCompactMode() ? skipLeadingSpace(stripped.plainText, end) : end;
            int rawEnd = stripped.indexMap.get(compactEnd - 1) + 1;
            builder.append(text, copyRawStart, rawStart)
                    .append(styledCount);
            if (isCompactMode()) {
                builder.append(' ');
            }
            copyRawStart = rawEnd;
        } while (matcher.find());
        builder.append(text.substring(copyRawStart));
        return builder.toString();
    }

    /**
     * Maps each friend's lower-cased name to the single trimmed list text. Friends that are blank,
     * equal that text ignoring case, or are own names are left out. It returns an empty map when
     * the list text is blank, the manager is missing or empty, or no friend remains, and an
     * unmodifiable map otherwise.
     */
    private static Map<String, String> buildAliasMap(String listText, TrackedStringList manager) {
        Map<String, String> aliases;
        String donateName;
        if (listText == null || listText.isBlank() || manager == null || manager.isEmpty()) {
            return Collections.emptyMap();
        }
        aliases = new LinkedHashMap<>();
        donateName = listText.trim();
        if (donateName.isEmpty()) {
            return Collections.emptyMap();
        }
        for (String name : manager.getEntries()) {
            if (name == null || name.isBlank() || name.equalsIgnoreCase(donateName) || isSelfName(name)) {
                continue;
            }
            // putIfAbsent keeps the first spelling when two entries differ only in case.
            aliases.putIfAbsent(name.toLowerCase(Locale.ROOT), donateName);
        }
        return aliases.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(aliases);
    }

    /**
     * Compact mode uses 16484360 for the count; the other modes use 16777045.
     */
    private static int getHeaderColor() {
        return ChatModeState.getMode() == ChatModeState.ChatMode.COMPACT ? 16484360 : 16777045;
    }

    /**
     * COMPACT prefixes a §x hex sequence for 16484360, BRACKETED prefixes "§e", and PLAIN adds
     * nothing. Any other mode throws IllegalStateException, so a new ChatMode value needs a case
     * here.
     */
    private static String colorize(String text) {
        if (text == null || text.isBlank()) {
            return text;
        }
        switch (ChatModeState.getMode()) {
            case COMPACT:
                return formatHexColor(16484360) + text;
            case BRACKETED:
                return "\u00a7e" + text;
            case PLAIN:
                return text;
            default:
                throw new IllegalStateException(StringDecoder.decode(1029));
        }
    }

    /**
     * Formats rgb with the decoded format string and spreads the first six resulting characters
     * into §x followed by six § pairs. The format must yield at least six characters, or the array
     * access throws.
     */
    private static String formatHexColor(int rgb) {
        char[] hex = String.format(Locale.ROOT, StringDecoder.decode(4126), rgb).toCharArray();
        return "\u00a7x\u00a7" + hex[0]
                + "\u00a7" + hex[1]
                + "\u00a7" + hex[2]
                + "\u00a7" + hex[3]
                + "\u00a7" + hex[4]
                + "\u00a7" + hex[5];
    }

    /**
     * Bracketed mode is tested first and wins when both patterns match. Text matching neither
     * pattern leaves the mode unchanged.
     */
    private static void updateModeFromText(String text) {
        if (text == null || text.isBlank()) {
            return;
        }
        if (RegexPatterns.BRACKETED_MODE.matcher(text).find()) {
            ChatModeState.setMode(ChatModeState.ChatMode.BRACKETED);
            return;
        }
        if (RegexPatterns.COMPACT_MODE.matcher(text).find()) {
            ChatModeState.setMode(ChatModeState.ChatMode.COMPACT);
        }
    }

    /**
     * A match marks ChatModeState for refresh and empties componentCache, so every later
     * decorateWithName call recomputes its result.
     */
    private static void scanSentText(String text) {
        if (text == null || text.isBlank()) {
            return;
        }
        if (RegexPatterns.BRACKETED_MODE.matcher(text).find() || RegexPatterns.DECORATION_OFF.matcher(text).find()) {
            ChatModeState.setNeedsRefresh(true);
            componentCache.clear();
        }
    }

    private static boolean isBracketMode() {
        return ChatModeState.getMode() == ChatModeState.ChatMode.BRACKETED;
    }

    /**
     * Case-insensitive, Unicode-aware whole-word pattern: the quoted name may not touch a letter,
     * digit or underscore on either side. Example: "Steve" matches in "[VIP] Steve:" but not in
     * "Steve_2" or "xSteve".
     */
    private static Pattern buildNamePattern(String name) {
        return namePatterns.computeIfAbsent(name,
                key -> Pattern.compile("(?iu)(?<![\\p{L}\\p{N}_])" + Pattern.quote(key) + "(?![\\p{L}\\p{N}_])"));
    }

    /**
     * Group 1 captures one to six runs of prefix symbols, each followed by optional whitespace,
     * directly before the name. The symbol text is inserted unquoted, so it must be a valid regex
     * fragment. The cache key is only the name, so a cached pattern keeps the symbol set that was
     * read when it was first compiled.
     */
    private static Pattern buildPrefixPattern(String name) {
        String symbols = getPrefixSymbols();
        return prefixPatterns.computeIfAbsent(name,
                key -> Pattern.compile("(?iu)(?<![\\p{L}\\p{N}_])((?:(?:" + symbols + ")\\s*){1,6})"
                        + Pattern.quote(key) + "(?![\\p{L}\\p{N}_])"));
    }

    /**
     * Like buildPrefixPattern, but group 1 is one to six runs of one to eight private-use,
     * other-symbol or listed star characters. The pattern has no i flag, so the name must match in
     * its exact case.
     */
    private static Pattern buildGlyphPattern(String name) {
        return glyphPatterns.computeIfAbsent(name,
                key -> Pattern.compile("(?u)(?<![\\p{L}\\p{N}_])((?:(?:[\\p{Co}\\p{So}\u2605\u2726\u2727\u269d\u269c\u265b]{1,8})\\s*){1,6})"
                        + Pattern.quote(key) + "(?![\\p{L}\\p{N}_])"));
    }

    /**
     * Matches first, then whitespace, then second, both as whole words ignoring case.
     * hasDonateBeforeName uses it to spot an inserted donate text.
     */
    private static Pattern buildPairPattern(String first, String second) {
        return pairPatterns.computeIfAbsent(first + "\0" + second,
                key -> Pattern.compile("(?iu)(?<![\\p{L}\\p{N}_])" + Pattern.quote(first) + "\\s+"
                        + Pattern.quote(second) + "(?![\\p{L}\\p{N}_])"));
    }

    /**
     * first, bare or in square brackets, then whitespace and second. Group 1 is second, whose
     * style replaceOwnPrefix keeps.
     */
    private static Pattern buildBracketPattern(String first, String second) {
        return bracketPatterns.computeIfAbsent(first + "\0" + second,
                key -> Pattern.compile("(?iu)(?<![\\p{L}\\p{N}_])(?:\\[" + Pattern.quote(first) + "]|"
                        + Pattern.quote(first) + ")\\s+(" + Pattern.quote(second) + ")(?![\\p{L}\\p{N}_])"));
    }

    /**
     * Same shape without a capture group, so the whole span is replaced.
     */
    private static Pattern buildBracketNamePattern(String first, String second) {
        return bracketNamePatterns.computeIfAbsent(first + "\0" + second,
                key -> Pattern.compile("(?iu)(?<![\\p{L}\\p{N}_])(?:\\[" + Pattern.quote(first) + "]|"
                        + Pattern.quote(first) + ")\\s+" + Pattern.quote(second) + "(?![\\p{L}\\p{N}_])"));
    }

    /**
     * Searches the text as given, with the pair pattern of the stripped donate text and the name.
     * It returns false when any argument is null or blank, or when stripping leaves the donate
     * text blank.
     */
    private static boolean hasDonateBeforeName(String text, String name, String donate) {
        if (text == null || text.isEmpty() || name == null || name.isBlank() || donate == null || donate.isBlank()) {
            return false;
        }
        String plainDonate = stripFormatCodes(donate);
        if (plainDonate != null && !plainDonate.isBlank()) {
            return buildPairPattern(plainDonate, name).matcher(text).find();
        }
        return false;
    }

    /**
     * Checks the plain donate text and, when it differs, the bracketed form too, so a name
     * preceded by either counts as decorated.
     */
    private static boolean isAlreadyDecorated(String text, String name) {
        String donate = getDonateValue();
        if (hasDonateBeforeName(text, name, donate)) {
            return true;
        }
        String styled = getStyledDonate();
        return !styled.equals(donate) && hasDonateBeforeName(text, name, styled);
    }

    /**
     * Bracketed-mode variant that checks only the styled donate form.
     */
    private static boolean isBracketDecorated(String text, String name) {
        return hasDonateBeforeName(text, name, getStyledDonate());
    }

    /**
     * Acts only when the stripped donate text equals the replacement name ignoring case. Each "[X]
     * X" or "X X" span then collapses to the replacement name, parsed for codes and given the
     * style of the second X. Example with both set to "Neo": "[Neo] Neo joined" becomes "Neo
     * joined".
     */
    private static ReplaceResult replaceOwnPrefix(List<StyledSegment> items) {
        if (items == null || items.isEmpty()) {
            return new ReplaceResult(items, false);
        }
        String donate = stripFormatCodes(getDonateValue());
        String replacement = stripFormatCodes(getReplacementName());
        if (donate == null || replacement == null) {
            return new ReplaceResult(items, false);
        }
        String donateTrimmed = donate.trim();
        String replacementTrimmed = replacement.trim();
        if (donateTrimmed.isBlank() || replacementTrimmed.isBlank() || !donateTrimmed.equalsIgnoreCase(replacementTrimmed)) {
            return new ReplaceResult(items, false);
        }
        String joined = joinSegments(items);
        Matcher matcher = buildBracketPattern(donateTrimmed, replacementTrimmed).matcher(joined);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        // expandStyles gives one style per char of joined, so matcher positions index it directly.
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        int copyPlainStart = 0;
        boolean changed;
        do {
            appendStyledRange(out, joined, styles, copyPlainStart, matcher.start());
            // The replacement name is parsed rather than stripped here, so its own codes become
            // styles.
            appendParsedText(out, styleAt(styles, matcher.start(1)), getReplacementName());
            copyPlainStart = matcher.end();
            changed = true;
        } while (matcher.find());
        appendStyledRange(out, joined, styles, copyPlainStart, joined.length());
        return new ReplaceResult(out, changed);
    }

    /**
     * True when the first whole-word match of name starts before the first separator from
     * findSeparatorIndexInText. Example: in "Steve » hi Bob" the separator is at 6, so "Steve"
     * passes and "Bob" at 11 does not.
     */
    private static boolean isSelfNameMatch(String text, String name) {
        if (text == null || text.isBlank() || name == null || name.isBlank()) {
            return false;
        }
        Matcher matcher = buildNamePattern(name).matcher(text);
        if (!matcher.find()) {
            return false;
        }
        int separator = findSeparatorIndexInText(text);
        return separator >= 0 && matcher.start() < separator;
    }

    /**
     * Scans forward, so the first qualifying character wins: any arrow character, or '>', '»' or
     * ':'. Example: "12:30 Steve: hi" passes over the colon at 2 and returns 11. It returns -1 for
     * null, empty, or no separator.
     */
    private static int findSeparatorIndexInText(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        int found = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isArrowChar(c)) {
                if (found < 0 || i < found) {
                    found = i;
                }
            } else if ((c == '>' || c == ':' || c == '\u00bb')
                    && (c != ':' || i + 1 >= text.length() || !Character.isDigit(text.charAt(i + 1)))
                    && (found < 0 || i < found)) {
                // a colon followed by a digit is a time or a count, not a separator
                found = i;
            }
        }
        return found;
    }

    /**
     * Covers '»' and four arrow code points. Plain '>' is not included, so callers such as
     * containsSeparatorChar test it separately.
     */
    private static boolean isArrowChar(char c) {
        return c == '\u00bb' || c == '\u21e8' || c == '\u2192' || c == '\u27a4' || c == '\u279c';
    }

    /**
     * True when an own name follows a prefix-symbol or glyph run anywhere in the joined text; the
     * separator is not considered here.
     */
    private static boolean containsSelfName(List<StyledSegment> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        String joined = joinSegments(items);
        if (joined == null || joined.isBlank()) {
            return false;
        }
        for (String name : getSelfNames()) {
            if (name != null && !name.isBlank()
                    && (buildPrefixPattern(name).matcher(joined).find() || buildGlyphPattern(name).matcher(joined).find())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries own names and the replacement name in turn. Only names found before the separator go
     * to replaceHeaderName, and the first successful replacement ends the loop. Empty input or a
     * blank donate text returns the items unchanged.
     */
    private static ReplaceResult replaceHeaderNames(List<StyledSegment> items) {
        if (items == null || items.isEmpty()) {
            return new ReplaceResult(items, false);
        }
        String donate = getDonateValue();
        if (donate.isBlank()) {
            return new ReplaceResult(items, false);
        }
        List<StyledSegment> result = items;
        boolean changed = false;
        String initial = joinSegments(result);
        debugLog("header initial='" + initial + "' separator=" + findSeparatorIndexInText(initial));
        for (String name : getNamesWithDonate(true)) {
            if (name == null || name.isBlank()) {
                continue;
            }
            String joined = joinSegments(result);
            debugLog("header target='" + name + "' inHeader=" + isSelfNameMatch(joined, name));
            if (!isSelfNameMatch(joined, name)) {
                continue;
            }
            ReplaceResult next = replaceHeaderName(result, name, donate);
            result = next.items;
            changed |= next.changed;
            if (next.changed) {
                break;
            }
        }
        return new ReplaceResult(result, changed);
    }

    /**
     * In arrow-separated headers only, replaces the text between a bracket-bounded prefix and the
     * name with the donate text. The slice must be non-blank, not service text, free of separator
     * characters and at most 48 characters long. It must also look styled, symbolic or bracketed,
     * or pass isLikelyDonate. Everything from the name onward is copied unchanged.
     */
    private static ReplaceResult replaceHeaderName(List<StyledSegment> items, String name, String donate) {
        if (items == null || items.isEmpty() || name == null || name.isBlank() || donate == null || donate.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String joined = joinSegments(items);
        int separator = findSeparatorIndexInText(joined);
        if (separator <= 0) {
            debugLog("replace skip: no separator joined='" + joined + "'");
            return new ReplaceResult(items, false);
        }
        if (!hasArrowSeparator(joined)) {
            debugLog("replace skip: system header joined='" + joined + "'");
            return new ReplaceResult(items, false);
        }
        Matcher matcher = buildNamePattern(name).matcher(joined);
        if (matcher.find() && matcher.start() < separator) {
            // findBracketStart looks back at most 48 characters, either to a '[' paired with a ']'
            // just before the name or to the previous boundary character.
            int prefixStart = findBracketStart(joined, matcher.start());
            if (prefixStart >= 0 && prefixStart < matcher.start() && prefixStart <= separator) {
                List<class_2583> styles = expandStyles(items);
                String slice = joined.substring(prefixStart, matcher.start()).trim();
                // Styled, symbol-bearing or bracketed slices count as prefixes even when
                // isLikelyDonate would reject them.
                boolean resourcePack = isPrefixStyled(styles, prefixStart, matcher.start(), slice);
                if (!slice.isBlank() && !isServiceText(slice) && !containsSeparatorChar(slice) && slice.length() <= 48) {
                    if (!resourcePack && !isLikelyDonate(slice)) {
                        debugLog("replace skip: not a donate slice='" + slice + "'");
                        return new ReplaceResult(items, false);
                    }
                    debugLog("replace apply: name='" + name + "' slice='" + slice + "' donate='" + donate + "'");
                    List<StyledSegment> out = new ArrayList<>();
                    appendStyledRange(out, joined, styles, 0, prefixStart);
                    appendDonateName(out, styleAt(styles, prefixStart), donate);
                    // Copying resumes at the name, so the name and everything after it keep their
                    // runs.
                    appendStyledRange(out, joined, styles, matcher.start(), joined.length());
                    return new ReplaceResult(out, true);
                }
                debugLog("replace skip: prefix rejected slice='" + slice + "' service=" + isServiceText(slice) + " likely="
                        + isLikelyDonate(slice) + " resourcePack=" + resourcePack);
                return new ReplaceResult(items, false);
            }
            debugLog("replace skip: no prefixStart name='" + name + "' nameStart=" + matcher.start() + " prefixStart="
                    + prefixStart);
            return new ReplaceResult(items, false);
        }
        debugLog("replace skip: name not before separator name='" + name + "' separator=" + separator);
        return new ReplaceResult(items, false);
    }

    /**
     * True for '>', ':', '|', line breaks and arrow characters; a slice holding one spans a
     * separator and is not treated as a prefix.
     */
    private static boolean containsSeparatorChar(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '>' || c == ':' || c == '|' || c == '\n' || c == '\r' || isArrowChar(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the badge, then the donate text in colour 16711680 followed by decode(205). In
     * bracketed mode the donate text is wrapped in brackets coloured 16777215. Both styles start
     * from class_2583.field_24360 because resetStyle is true, so the passed style does not carry
     * over.
     */
    private static void appendDonateName(List<StyledSegment> out, class_2583 style, String donate) {
        if (donate.isBlank()) {
            return;
        }
        class_2583 bracketStyle = withColor(style, 16777215, true);
        class_2583 donateStyle = withColor(style, 16711680, true);
        appendBadge(out);
        if (isBracketMode()) {
            appendSegment(out, bracketStyle, StringDecoder.decode(160));
            appendParsedText(out, donateStyle, donate);
            appendSegment(out, bracketStyle, StringDecoder.decode(162));
            appendSegment(out, donateStyle, StringDecoder.decode(205));
        } else {
            appendParsedText(out, donateStyle, donate);
            appendSegment(out, donateStyle, StringDecoder.decode(205));
        }
    }

    /**
     * The badge text is ChatHighlighter.badgePrefix() in a fixed style built on
     * class_2583.field_24360 with colour 5592575. decorateFriendLike builds the same style without
     * the method_27704 step.
     */
    private static void appendBadge(List<StyledSegment> out) {
        appendSegment(out, class_2583.field_24360.method_27703(class_5251.method_27717(5592575))
                .method_10982(true)
                .method_27704(class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(4110))), ChatHighlighter.badgePrefix());
    }

    private static void debugLog(String message) {
    }

    /**
     * True when either decoded marker occurs. Otherwise true when the stripped, lower-cased text
     * contains an own name, the replacement name or the donate text as a plain substring.
     */
    private static boolean mentionsDonate(String text) {
        if (text == null || text.isBlank()) {
            return false;
        }
        if (!text.contains(StringDecoder.decode(4127)) && !text.contains(StringDecoder.decode(4128))) {
            String lowered = stripFormatCodes(text).toLowerCase(Locale.ROOT);
            for (String name : getNamesWithDonate(true)) {
                String plainName = stripFormatCodes(name);
                if (plainName != null && !plainName.isBlank() && lowered.contains(plainName.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            String donate = stripFormatCodes(getDonateText());
            return donate != null && !donate.isBlank() && lowered.contains(donate.toLowerCase(Locale.ROOT));
        }
        return true;
    }

    /**
     * Removes a donate text sitting right before the replacement name. For both the plain and the
     * styled donate form, each "donate replacement" or "[donate] replacement" span becomes the
     * replacement name, parsed for codes. Example with donate "VIP" and replacement "Neo": "VIP
     * Neo »" becomes "Neo »".
     */
    private static ReplaceResult applyDonateSlices(List<StyledSegment> items) {
        if (items == null || items.isEmpty()) {
            return new ReplaceResult(items, false);
        }
        String donate = stripFormatCodes(getDonateText());
        String replacement = stripFormatCodes(getReplacementName());
        if (donate == null || donate.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        List<StyledSegment> result = items;
        boolean changed = false;
        String styled = stripFormatCodes(getStyledDonate());
        for (String candidate : new String[]{donate.trim(), styled == null ? StringDecoder.decode(3) : styled.trim()}) {
            if (!candidate.isBlank()) {
                ReplaceResult next = replaceGroupSpan(result, buildBracketNamePattern(candidate, replacement.trim()), 0,
                        getReplacementName(), null);
                result = next.items;
                changed |= next.changed;
            }
        }
        return new ReplaceResult(result, changed);
    }

    private static String getFallbackText() {
        return StringDecoder.decode(4129);
    }

    /**
     * Replaces every match in the raw text, running the pattern on the stripped text and keeping
     * codes outside the matches.
     */
    private static String replacePattern(String text, Pattern pattern, String replacement) {
        return replacePattern(text, pattern, replacement, false);
    }

    private static String replaceAllMatches(String text, Pattern pattern, String replacement) {
        return replacePattern(text, pattern, replacement, true);
    }

    /**
     * Example: raw "&aBob&r hi" strips to "Bob hi" with indexMap [2, 3, 4, 7, 8, 9]. A match of
     * "Bob" at plain 0..3 gives raw start 2 and raw end 5, so the output keeps "&a", writes the
     * replacement, and continues from "&r hi". Codes inside a match are removed along with it.
     */
    private static String replacePattern(String text, Pattern pattern, String replacement, boolean consumeLeadingSpaces) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StrippedText stripped = stripFormatting(text);
        if (stripped.plainText.isEmpty()) {
            return text;
        }
        Matcher matcher = pattern.matcher(stripped.plainText);
        if (!matcher.find()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int copyRawStart = 0;
        do {
            int matchPlainStart = matcher.start();
            int matchPlainEnd = matcher.end();
            // A zero-length match has no last character to map, so it is skipped.
            if (matchPlainEnd <= matchPlainStart) {
                continue;
            }
            // With consumeLeadingSpaces the copy stops one whitespace character earlier. The lines
            // below then write that whitespace, and any codes up to the match, back before the
            // replacement.
            int removePlainStart = consumeLeadingSpaces
                    ? skipLeadingSpaceBefore(stripped.plainText, matchPlainStart)
                    : matchPlainStart;
            int removeRawStart = stripped.indexMap.get(removePlainStart);
            int matchRawStart = stripped.indexMap.get(matchPlainStart);
            int matchRawEnd = stripped.indexMap.get(matchPlainEnd - 1) + 1;
            builder.append(text, copyRawStart, removeRawStart);
            if (removePlainStart < matchPlainStart) {
                builder.append(text, removeRawStart, matchRawStart);
            }
            builder.append(expandReplacement(matcher, replacement));
            copyRawStart = matchRawEnd;
        } while (matcher.find());
        builder.append(text.substring(copyRawStart));
        return builder.toString();
    }

    /**
     * Replaces only the chosen group of each match, keeping the rest of the match and the raw
     * codes around it.
     */
    private static String replaceGroup(String text, Pattern pattern, int group, String replacement) {
        return replaceGroupAdvanced(text, pattern, group, replacement, false, false);
    }

    /**
     * Also absorbs the whitespace after the group, which is written back after the replacement.
     */
    private static String replaceGroupAll(String text, Pattern pattern, int group, String replacement) {
        return replaceGroupAdvanced(text, pattern, group, replacement, false, true);
    }

    /**
     * Like replaceGroup, but a match is rewritten only when its group passes isLikelyDonate. A
     * leading run of separator symbols in the group is kept before the replacement. If no match is
     * rewritten, the input text comes back.
     */
    private static String replaceGroupIfDonate(String text, Pattern pattern, int group, String replacement) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StrippedText stripped = stripFormatting(text);
        if (stripped.plainText.isEmpty()) {
            return text;
        }
        Matcher matcher = pattern.matcher(stripped.plainText);
        StringBuilder builder = new StringBuilder(text.length());
        int copyRawStart = 0;
        boolean changed = false;
        // A plain while loop, so continue goes straight to the next find().
        while (matcher.find()) {
            if (group > matcher.groupCount()) {
                continue;
            }
            int groupPlainStart = matcher.start(group);
            int groupPlainEnd = matcher.end(group);
            if (groupPlainStart < 0 || groupPlainEnd <= groupPlainStart) {
                continue;
            }
            if (!isLikelyDonate(stripped.plainText.substring(groupPlainStart, groupPlainEnd))) {
                continue;
            }
            int rawStart = stripped.indexMap.get(groupPlainStart);
            // countFormatSpan gives the length of the leading symbol run. When it is 0, nothing
            // before the replacement is kept.
            int formatEndPlain = groupPlainStart + countFormatSpan(stripped.plainText, groupPlainStart, groupPlainEnd);
            int formatEndRaw = formatEndPlain > groupPlainStart ? stripped.indexMap.get(formatEndPlain - 1) + 1 : rawStart;
            int rawEnd = stripped.indexMap.get(groupPlainEnd - 1) + 1;
            builder.append(text, copyRawStart, rawStart);
            if (formatEndRaw > rawStart) {
                builder.append(text, rawStart, formatEndRaw);
            }
            builder.append(expandReplacement(matcher, replacement));
            copyRawStart = rawEnd;
            changed = true;
        }
        if (!changed) {
            return text;
        }
        builder.append(text.substring(copyRawStart));
        return builder.toString();
    }

    /**
     * Core of raw-text group replacement. The optional leading and trailing whitespace ranges are
     * copied back around the replacement, so they appear in the output unchanged, and copying
     * resumes after the trailing range. The input text is returned when no match yields a
     * non-empty group.
     */
    private static String replaceGroupAdvanced(String text, Pattern pattern, int group, String replacement, boolean consumeLeadingSpaces, boolean consumeTrailingSpaces) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StrippedText stripped = stripFormatting(text);
        if (stripped.plainText.isEmpty()) {
            return text;
        }
        Matcher matcher = pattern.matcher(stripped.plainText);
        if (!matcher.find()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int copyRawStart = 0;
        boolean changed = false;
        do {
            if (group > matcher.groupCount()) {
                continue;
            }
            int groupPlainStart = matcher.start(group);
            int groupPlainEnd = matcher.end(group);
            if (groupPlainStart < 0 || groupPlainEnd <= groupPlainStart) {
                continue;
            }
            int removePlainStart = consumeLeadingSpaces
                    ? skipLeadingSpaceBefore(stripped.plainText, groupPlainStart)
                    : groupPlainStart;
            int removePlainEnd = consumeTrailingSpaces
                    ? skipLeadingSpace(stripped.plainText, groupPlainEnd)
                    : groupPlainEnd;
            int removeRawStart = stripped.indexMap.get(removePlainStart);
            int groupRawStart = stripped.indexMap.get(groupPlainStart);
            int groupRawEnd = stripped.indexMap.get(groupPlainEnd - 1) + 1;
            int removeRawEnd = stripped.indexMap.get(removePlainEnd - 1) + 1;
            builder.append(text, copyRawStart, removeRawStart);
            if (removePlainStart < groupPlainStart) {
                builder.append(text, removeRawStart, groupRawStart);
            }
            String replacementText = expandReplacement(matcher, replacement);
            if (removePlainEnd > groupPlainEnd) {
                replacementText += text.substring(groupRawEnd, removeRawEnd);
            }
            builder.append(replacementText);
            copyRawStart = removeRawEnd;
            changed = true;
        } while (matcher.find());
        if (!changed) {
            return text;
        }
        builder.append(text.substring(copyRawStart));
        return builder.toString();
    }

    /**
     * Substitutes "$1", "$2" and so on with the matcher's groups by plain text replacement rather
     * than Matcher.appendReplacement, so other '$' characters and backslashes stay as they are. A
     * group that did not take part becomes decode(3). Example: "[$1]" with group 1 "VIP" gives
     * "[VIP]".
     */
    private static String expandReplacement(Matcher matcher, String replacement) {
        String result;
        if (replacement.indexOf('$') == -1 || matcher.groupCount() < 1) {
            return replacement;
        }
        result = replacement;
        for (int i = 1; i <= matcher.groupCount(); i++) {
            String groupValue = matcher.group(i);
            result = result.replace("$" + i, groupValue == null ? StringDecoder.decode(3) : groupValue);
        }
        return result;
    }

    // Drops colour codes and hex colour tags, remembering for each plain character its index in the raw text
    private static StrippedText stripFormatting(String text) {
        // Every kept character records its raw index, so indexMap.size() always equals the plain
        // length. Callers map a plain range [s, e) back to the raw range [indexMap[s],
        // indexMap[e-1]+1). Example: raw "&#1A2B3CHi" gives plain "Hi" and indexMap [8, 9]. The
        // text must not be null.
        StringBuilder builder = new StringBuilder(text.length());
        List<Integer> indexMap = new ArrayList<>(text.length());
        int index = 0;
        while (index < text.length()) {
            char ch = text.charAt(index);
            // Eight-character hex codes are checked before two-character codes, so an "&x" form is
            // not cut after its first two characters.
            int colorLength = formatCodeLength(text, index);
            if (colorLength > 0) {
                index += colorLength;
                continue;
            }
            if ((ch == '\u00a7' || ch == '&') && index + 1 < text.length() && isFormatCodeChar(text.charAt(index + 1))) {
                index += 2;
                continue;
            }
            // A '{' or '<' opens a tag only when the next closing character makes an exact #rrggbb
            // or /#rrggbb body; any other brace or angle bracket stays as text.
            if (ch == '{') {
                int brace = text.indexOf('}', index);
                if (brace != -1 && isHexColorRange(text, index, brace)) {
                    index = brace + 1;
                    continue;
                }
            }
            if (ch == '<') {
                int tag = text.indexOf('>', index);
                if (tag != -1 && isHexColorTag(text, index, tag)) {
                    index = tag + 1;
                    continue;
                }
            }
            builder.append(ch);
            indexMap.add(index);
            index++;
        }
        return new StrippedText(builder.toString(), indexMap);
    }

    /**
     * Masks from the end of the first MASK_PREFIX match. With no match the position is -1, and
     * maskFrom returns the text unchanged.
     */
    private static String maskAfterSeparator(String text) {
        int position = findSeparatorEnd(text);
        return maskFrom(text, position);
    }

    /**
     * End of the first MASK_PREFIX match, moved one further past a directly following ':' or '='.
     * It is -1 for null, empty, or no match.
     */
    private static int findSeparatorEnd(String text) {
        int position;
        char next;
        if (text == null || text.isEmpty()) {
            return -1;
        }
        Matcher separator = RegexPatterns.MASK_PREFIX.matcher(text);
        if (!separator.find()) {
            return -1;
        }
        position = separator.end();
        if (position < text.length()) {
            next = text.charAt(position);
            if (next == ':' || next == '=') {
                position++;
            }
        }
        return position;
    }

    /**
     * Keeps [0, startIndex) and replaces every later non-whitespace char with '*'. An index
     * outside the text returns it unchanged.
     */
    private static String maskFrom(String text, int startIndex) {
        StringBuilder builder;
        if (text == null || text.isEmpty() || startIndex < 0 || startIndex >= text.length()) {
            return text;
        }
        builder = new StringBuilder(text.length());
        builder.append(text, 0, startIndex);
        for (int i = startIndex; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(Character.isWhitespace(c) ? c : '*');
        }
        return builder.toString();
    }

    /**
     * Returns 8 for a marker, then '#' or 'x'/'X', then six hex digits, and 0 otherwise. The guard
     * needs index + 8 <= length: "&#1A2B3C" at index 0 of an eight-char string passes, while a
     * seven-char string does not.
     */
    private static int formatCodeLength(String text, int index) {
        if (index + 7 >= text.length()) {
            return 0;
        }
        char marker = text.charAt(index);
        if (marker != '\u00a7' && marker != '&') {
            return 0;
        }
        char prefix = text.charAt(index + 1);
        if (prefix == '#') {
            return isHexRange(text, index + 2, index + 8) ? 8 : 0;
        }
        if (prefix == 'x' || prefix == 'X') {
            return isHexRange(text, index + 2, index + 8) ? 8 : 0;
        }
        return 0;
    }

    /**
     * The range must fit inside the text and hold only ASCII hex digits of either case.
     */
    private static boolean isHexRange(String text, int start, int endExclusive) {
        if (start < 0 || endExclusive > text.length()) {
            return false;
        }
        for (int i = start; i < endExclusive; i++) {
            char c = text.charAt(i);
            boolean digit = c >= '0' && c <= '9';
            boolean upper = c >= 'A' && c <= 'F';
            boolean lower = c >= 'a' && c <= 'f';
            if (!digit && !upper && !lower) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hex digits, 'x' and k, l, m, n, o, r in either case; stripFormatting drops the marker and
     * this character together.
     */
    private static boolean isFormatCodeChar(char c) {
        return c >= '0' && c <= '9'
                || c >= 'a' && c <= 'f'
                || c >= 'A' && c <= 'F'
                || c == 'x' || c == 'X'
                || c == 'k' || c == 'K'
                || c == 'l' || c == 'L'
                || c == 'm' || c == 'M'
                || c == 'n' || c == 'N'
                || c == 'o' || c == 'O'
                || c == 'r' || c == 'R';
    }

    /**
     * The text between start and endExclusive must be "#" plus six hex digits, or "/#" plus six.
     * Example: "<#FF00AA>" and "</#FF00AA>" pass, "<#FF00>" does not.
     */
    private static boolean isHexColorTag(String text, int start, int endExclusive) {
        String inner;
        if (endExclusive <= start + 2) {
            return false;
        }
        inner = text.substring(start + 1, endExclusive);
        if (inner.length() == 7 && inner.charAt(0) == '#') {
            return isHexDigitsFrom(inner, 1);
        }
        if (inner.length() == 8 && inner.charAt(0) == '/' && inner.charAt(1) == '#') {
            return isHexDigitsFrom(inner, 2);
        }
        return false;
    }

    /**
     * The same test for brace-delimited tags.
     */
    private static boolean isHexColorRange(String text, int start, int endExclusive) {
        String inner;
        if (endExclusive <= start + 2) {
            return false;
        }
        inner = text.substring(start + 1, endExclusive);
        if (inner.length() == 7 && inner.charAt(0) == '#') {
            return isHexDigitsFrom(inner, 1);
        }
        if (inner.length() == 8 && inner.charAt(0) == '/' && inner.charAt(1) == '#') {
            return isHexDigitsFrom(inner, 2);
        }
        return false;
    }

    /**
     * An empty remainder counts as valid.
     */
    private static boolean isHexDigitsFrom(String text, int startIndex) {
        for (int i = startIndex; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean digit = c >= '0' && c <= '9';
            boolean upper = c >= 'A' && c <= 'F';
            boolean lower = c >= 'a' && c <= 'f';
            if (!digit && !upper && !lower) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trims, removes every decode(4130) match, then trims again; blank input gives decode(3).
     */
    private static String getNamePatternTextFormatted(String raw) {
        if (raw == null || raw.isBlank()) {
            return StringDecoder.decode(3);
        }
        return raw.trim().replaceAll(StringDecoder.decode(4130), StringDecoder.decode(3)).trim();
    }

    /**
     * After removing decode(3564) matches, inserts a comma every three characters counted from the
     * right. Seven remaining characters form groups of 1, 3 and 3, as in "1,234,567". Six
     * characters have remainder 0, so the first group takes 3 and the result is "123,456".
     */
    private static String formatNumberGroups(String raw) {
        String digits = getNamePatternTextFormatted(raw).replaceAll(StringDecoder.decode(3564), StringDecoder.decode(3));
        if (digits.isEmpty()) {
            return StringDecoder.decode(3);
        }
        StringBuilder formatted = new StringBuilder(digits.length() + digits.length() / 3);
        int first = digits.length() % 3;
        if (first == 0) {
            first = 3;
        }
        formatted.append(digits, 0, first);
        for (int i = first; i < digits.length(); i += 3) {
            formatted.append(',').append(digits, i, i + 3);
        }
        return formatted.toString();
    }

    /**
     * Counts code points, so a surrogate pair counts as one.
     */
    private static boolean isSingleCodePoint(String text) {
        return text != null && text.codePointCount(0, text.length()) == 1;
    }

    /**
     * Compares ignoring case against the player profile name, then the session name. It is false
     * without a client and for blank input.
     */
    private static boolean isSelfName(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return false;
        }
        if (client.field_1724 != null && client.field_1724.method_7334() != null) {
            String playerName;
            playerName = client.field_1724.method_7334().getName();
            if (playerName != null && name.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        if (client.method_1548() != null) {
            String sessionName = client.method_1548().method_1676();
            return sessionName != null && name.equalsIgnoreCase(sessionName);
        }
        return false;
    }

    /**
     * Whole-word search for own names, then for the stripped replacement name.
     */
    private static boolean containsAnyName(String text) {
        if (text == null || text.isBlank()) {
            return false;
        }
        for (String name : getSelfNames()) {
            if (name != null && !name.isBlank() && buildNamePattern(name).matcher(text).find()) {
                return true;
            }
        }
        String donate = stripFormatCodes(getReplacementName());
        return donate != null && !donate.isBlank() && buildNamePattern(donate).matcher(text).find();
    }

    /**
     * Adds no text. Each run whose colour isDarkColor accepts, including runs with no colour, gets
     * colour 16777215, and other runs are copied. The input list is returned when no run
     * qualified.
     */
    private static DonateResult appendDonateBadge(List<StyledSegment> items) {
        List<StyledSegment> badged;
        boolean changed;
        class_2583 style;
        class_2583 darkStyle;

        if (items.isEmpty()) {
            return new DonateResult(items, false);
        }
        badged = new ArrayList<>(items.size());
        changed = false;
        for (StyledSegment existing : items) {
            style = existing.style == null ? class_2583.field_24360 : existing.style;
            if (!isDarkColor(style)) {
                badged.add(new StyledSegment(style, existing.text));
                continue;
            }
            darkStyle = style.method_27703(class_5251.method_27717(16777215));
            badged.add(new StyledSegment(darkStyle, existing.text));
            changed = true;
        }
        return new DonateResult(changed ? badged : items, changed);
    }

    /**
     * A missing colour counts as dark. Otherwise the colour must be near-grey, with its largest
     * and smallest channels at most 10 apart, and red between 80 and 210. Examples: 0x555555 (85
     * each) and 0xAAAAAA (170) qualify; 0xFFFFFF and 0x404040 do not.
     */
    private static boolean isDarkColor(class_2583 style) {
        class_5251 color;
        int rgb;
        int red;
        int green;
        int blue;
        int max;
        int min;
        color = style == null ? null : style.method_10973();
        if (color == null) {
            return true;
        }
        rgb = color.method_27716() & 0xFFFFFF;
        red = rgb >> 16 & 0xFF;
        green = rgb >> 8 & 0xFF;
        blue = rgb & 0xFF;
        max = Math.max(red, Math.max(green, blue));
        min = Math.min(red, Math.min(green, blue));
        return max - min <= 10 && red >= 80 && red <= 210;
    }

    /**
     * Reads a text value by reflection. Two decoded no-argument method names are tried in turn,
     * and a String or class_2561 result is returned as text. Anything else falls back to
     * toString().
     */
    private static String getTextValue(Object menuText) {
        Object value;
        if (menuText == null) {
            return null;
        }
        try {
            value = menuText.getClass().getMethod(StringDecoder.decode(4131)).invoke(menuText);
            if (value instanceof String result) {
                return result;
            }
            if (value instanceof class_2561 textValue) {
                return textValue.getString();
            }
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            value = menuText.getClass().getMethod(StringDecoder.decode(4132)).invoke(menuText);
            if (value instanceof String result) {
                return result;
            }
            if (value instanceof class_2561 textValue) {
                return textValue.getString();
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return menuText.toString();
    }

    /**
     * Rebuilds a class_2588 with each argument decorated: class_2561 arguments through
     * decorateComponent, strings through decorateString, and others as they are. The original's
     * style is set on the new component through method_10862(method_10866()). Without a key,
     * original.method_27661() is returned.
     */
    private static class_5250 buildTranslation(class_2561 original, class_2588 translation) {
        Object[] translationArgs = getTranslationArgs(translation);
        // When the arguments cannot be read, an empty argument array is used.
        Object[] args = translationArgs == null ? new Object[0] : new Object[translationArgs.length];
        if (translationArgs != null) {
            for (int i = 0; i < translationArgs.length; i++) {
                Object arg = translationArgs[i];
                if (arg instanceof class_2561 component) {
                    args[i] = decorateComponent(component);
                } else if (arg instanceof String stringArg) {
                    args[i] = decorateString(stringArg);
                } else {
                    args[i] = arg;
                }
            }
        }
        String key = getTranslationKey(translation);
        if (key != null && !key.isBlank()) {
            String fallback = getTranslationFallback(translation);
            return (fallback == null
                    ? class_2561.method_43469(key, args)
                    : class_2561.method_48322(key, fallback, args)).method_10862(original.method_10866());
        }
        return original.method_27661();
    }

    /**
     * The accessor is looked up by its decoded name at run time; null means the call failed.
     */
    private static Object[] getTranslationArgs(class_2588 translation) {
        try {
            return (Object[]) translation.getClass().getMethod(StringDecoder.decode(4111)).invoke(translation);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static String getTranslationKey(class_2588 translation) {
        try {
            return (String) translation.getClass().getMethod(StringDecoder.decode(4112)).invoke(translation);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static String getTranslationFallback(class_2588 translation) {
        try {
            return (String) translation.getClass().getMethod(StringDecoder.decode(4113)).invoke(translation);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Folds the visitor's code points into runs of equal style. A null style becomes
     * class_2583.field_24360, and the visitor's index is not used. Example: 'H' and 'i' in style
     * A, then '!' in style B, give ("Hi", A) and ("!", B).
     */
    private static List<StyledSegment> collectSegments(class_5481 orderedText) {
        List<StyledSegment> segments = new ArrayList<>();
        StringBuilder buffer = new StringBuilder();
        class_2583[] currentStyle = {null};
        orderedText.accept((index, style, codePoint) -> {
            class_2583 safeStyle = style == null ? class_2583.field_24360 : style;
            // A change of style, or the first code point, closes the run collected so far.
            if (currentStyle[0] == null || !currentStyle[0].equals(safeStyle)) {
                if (buffer.length() > 0) {
                    segments.add(new StyledSegment(currentStyle[0], buffer.toString()));
                    buffer.setLength(0);
                }
                currentStyle[0] = safeStyle;
            }
            buffer.appendCodePoint(codePoint);
            // Returning true lets the visitor continue; toOrderedText stops when its consumer
            // returns false.
            return true;
        });
        if (buffer.length() > 0) {
            segments.add(new StyledSegment(currentStyle[0], buffer.toString()));
        }
        return segments;
    }

    /**
     * True when the trimmed badge text occurs in the plain text.
     */
    private static boolean containsDonateText(String plain) {
        if (plain == null || plain.isEmpty()) {
            return false;
        }
        String badge = ChatHighlighter.badgePrefix().trim();
        return !badge.isEmpty() && plain.contains(badge);
    }

    /**
     * Inserts the badge right before the first whole-word match of the replacement name or,
     * failing that, of an own name. Lines that already contain the badge, or contain none of these
     * names, are returned unchanged.
     */
    private static ReplaceResult decorateFriendLike(List<StyledSegment> items) {
        String joined;
        List<String> names;
        String replacement;
        String trimmed;
        List<class_2583> headerParts;

        if (items == null || items.isEmpty()) {
            return new ReplaceResult(items, false);
        }

        joined = joinSegments(items);
        if (joined == null || joined.isEmpty() || containsDonateText(joined)) {
            return new ReplaceResult(items, false);
        }

        names = new ArrayList<>();
        replacement = stripFormatCodes(getReplacementName());
        if (replacement != null && !replacement.isBlank()) {
            names.add(replacement.trim());
        }

        for (String name : getSelfNames()) {
            String plainName = stripFormatCodes(name);
            if (plainName == null || plainName.isBlank()) continue;
            trimmed = plainName.trim();
            boolean exists = false;
            for (String existing : names) {
                if (existing.equalsIgnoreCase(trimmed)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) names.add(trimmed);
        }

        headerParts = expandStyles(items);
        for (String name : names) {
            Matcher matcher = buildNamePattern(name).matcher(joined);
            if (!matcher.find()) continue;
            List<StyledSegment> split = new ArrayList<>();
            appendStyledRange(split, joined, headerParts, 0, matcher.start());
            appendSegment(split, class_2583.field_24360.method_27703(class_5251.method_27717(5592575)).method_10982(true), ChatHighlighter.badgePrefix());
            appendStyledRange(split, joined, headerParts, matcher.start(), joined.length());
            return new ReplaceResult(split, true);
        }

        return new ReplaceResult(items, false);
    }

    /**
     * Concatenates the runs; positions in the result line up with expandStyles.
     */
    private static String joinSegments(List<StyledSegment> items) {
        StringBuilder builder = new StringBuilder();
        for (StyledSegment segment : items) {
            builder.append(segment.text);
        }
        return builder.toString();
    }

    /**
     * Offsets are UTF-16 chars. Example: runs "Ste", "ve »" and " hi" with plainEnd 7 keep the
     * first two whole and drop the third; a run crossing plainEnd is cut. Uncut runs are the same
     * objects as in the input.
     */
    private static List<StyledSegment> sliceSegmentsBefore(List<StyledSegment> items, int plainEnd) {
        List<StyledSegment> result = new ArrayList<>();
        int cursor = 0;
        for (StyledSegment seg : items) {
            int next = cursor + seg.text.length();
            if (next <= plainEnd) {
                result.add(seg);
            } else if (cursor < plainEnd) {
                result.add(new StyledSegment(seg.style, seg.text.substring(0, plainEnd - cursor)));
            }
            cursor = next;
        }
        return result;
    }

    /**
     * Counterpart of sliceSegmentsBefore: runs at or after plainStart are shared, a crossing run
     * is cut, and earlier runs are dropped. With the runs above and plainStart 7, only " hi" is
     * kept.
     */
    private static List<StyledSegment> sliceSegmentsFrom(List<StyledSegment> items, int plainStart) {
        List<StyledSegment> result = new ArrayList<>();
        int cursor = 0;
        for (StyledSegment seg : items) {
            int next = cursor + seg.text.length();
            if (cursor >= plainStart) {
                result.add(seg);
            } else if (next > plainStart) {
                result.add(new StyledSegment(seg.style, seg.text.substring(plainStart - cursor)));
            }
            cursor = next;
        }
        return result;
    }

    /**
     * Emits each run's code points with char-based indices, stopping and returning false as soon
     * as the consumer does. The list is read on each visit, not copied, so it must not change
     * afterwards.
     */
    private static class_5481 toOrderedText(List<StyledSegment> items) {
        return consumer -> {
            int index = 0;
            for (StyledSegment segment : items) {
                class_2583 style = segment.style == null ? class_2583.field_24360 : segment.style;
                String text = segment.text;
                // Advances by code point, so a surrogate pair is sent as one value while index
                // still counts chars.
                for (int i = 0; i < text.length(); ) {
                    int codePoint = text.codePointAt(i);
                    if (!consumer.accept(index, style, codePoint)) {
                        return false;
                    }
                    int length = Character.charCount(codePoint);
                    index += length;
                    i += length;
                }
            }
            return true;
        };
    }

    /**
     * Same as toOrderedText, for one text in one style.
     */
    private static class_5481 toOrderedStyled(String text, class_2583 style) {
        class_2583 safeStyle = style == null ? class_2583.field_24360 : style;
        return consumer -> {
            int index = 0;
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (!consumer.accept(index, safeStyle, codePoint)) {
                    return false;
                }
                int length = Character.charCount(codePoint);
                index += length;
                i += length;
            }
            return true;
        };
    }

    /**
     * Core segment rewrite shared by the component entry points. The steps run in this order:
     * NAME_PLACEHOLDER to the replacement name, donate insertion, own names to the replacement,
     * the own-prefix collapse, friend aliases, the count, and, with show-names on, the decoration
     * markers. fullStyle selects per-name insertion for own names before the separator; otherwise
     * donate text goes in at each PREFIX_NAME match.
     */
    private static SplitResult splitAndStyle(List<StyledSegment> items, boolean fullStyle) {
        List<StyledSegment> split;
        boolean changed;
        String replacement;
        String donate;
        boolean notificationLike;
        ReplaceResult replaced;
        List<StyledSegment> items2;
        boolean changed2;
        Map<String, String> aliases;
        String countText;
        // Works on fresh segment objects, so the caller's list is not modified.
        split = copySegments(items);
        changed = false;
        replacement = getReplacementName();
        donate = getDonateValue();
        // With fullStyle, lines that isTitleLike accepts get no donate insertion at all.
        notificationLike = fullStyle && isTitleLike(joinSegments(split));
        new ReplaceResult(split, false);
        if (!replacement.isBlank()) {
            ReplaceResult next = replaceGroupSpan(split, RegexPatterns.NAME_PLACEHOLDER, 0, replacement, null);
            split = next.items;
            changed |= next.changed;
        }
        // With fullStyle, each own name found before the separator gets the donate text once, and
        // names already decorated are skipped. Afterwards replaceWholeStyled still runs over
        // PREFIX_NAME matches.
        if (!donate.isBlank() && !notificationLike && fullStyle) {
            for (String name : fullStyle ? getSelfNames() : getNamesWithDonate(false)) {
                if (name == null || name.isBlank()) continue;
                String joined = joinSegments(split);
                if (fullStyle && !isSelfNameMatch(joined, name)) continue;
                // In bracketed mode, names already preceded by the bracketed donate text are
                // skipped. A glyph run is tried when no symbol prefix matched; keepAfter is false,
                // so the base style is kept.
                if (fullStyle && ChatModeState.getMode() == ChatModeState.ChatMode.BRACKETED) {
                    if (isBracketDecorated(joined, name)) continue;
                    replaced = replaceAfterPrefixDonate(split, buildPrefixPattern(name), donate);
                    if (!replaced.changed) {
                        replaced = replaceByPatternStyled(split, buildGlyphPattern(name), donate, true, true, false, 16711680);
                    }
                } else {
                    // Outside bracketed mode both prefix strategies run with keepBefore and
                    // keepAfter set to true.
                    if (isAlreadyDecorated(joined, name)) continue;
                    if (fullStyle) {
                        replaced = replaceByPatternFlags(split, buildPrefixPattern(name), donate, true, true);
                        if (!replaced.changed) {
                            replaced = replaceByPatternFlags(split, buildGlyphPattern(name), donate, true, true);
                        }
                    } else if (ChatModeState.getMode() == ChatModeState.ChatMode.COMPACT) {
                        replaced = replaceByPatternFlags(split, buildPrefixPattern(name), donate, false, true);
                        if (!replaced.changed) {
                            replaced = replaceByPatternFlags(split, buildGlyphPattern(name), donate, false, true);
                        }
                        if (!replaced.changed) {
                            replaced = replaceNameSliceFlag(split, name, getSpacedDonate(), 16711680, true);
                        }
                        if (!replaced.changed) {
                            replaced = replaceNameSliceFlags(split, name, getSpacedDonate(), 16711680, true, false);
                        }
                        if (!replaced.changed) {
                            replaced = replaceAfterSeparator(split, name, getSpacedDonate(), 16711680, true);
                        }
                    } else {
                        replaced = replaceByPatternFlags(split, buildPrefixPattern(name), donate, false, false);
                        if (!replaced.changed) {
                            replaced = replaceNameSliceFlags(split, name, getSpacedDonate(), 16711680, false, false);
                        }
                        if (!replaced.changed) {
                            replaced = replaceAfterSeparator(split, name, getSpacedDonate(), 16711680, false);
                        }
                    }
                }
                split = replaced.items;
                changed |= replaced.changed;
            }
            // replaceWholeStyled swaps group 2 of each PREFIX_NAME match for the donate text in
            // colour 16711680.
            replaced = replaceWholeStyled(split, donate, 16711680);
            split = replaced.items;
            changed |= replaced.changed;
        } else if (!donate.isBlank() && !notificationLike) {
            replaced = replaceWholeStyled(split, donate, 16711680);
            split = replaced.items;
            changed |= replaced.changed;
        }
        // Own names are renamed after donate insertion, so the patterns above still see the names
        // as they were.
        if (!replacement.isBlank()) {
            for (String selfName : getSelfNames()) {
                if (selfName == null || selfName.isBlank() || selfName.equalsIgnoreCase(replacement)) continue;
                replaced = replaceGroupWord(split, buildNamePattern(selfName), 0, replacement, null);
                split = replaced.items;
                changed |= replaced.changed;
            }
        }
        replaced = replaceOwnPrefix(split);
        items2 = replaced.items;
        changed2 = changed | replaced.changed;
        // Each friend name becomes its alias as a whole word; entries whose alias is blank or
        // equals the key are skipped.
        aliases = getFriendAliases();
        if (!aliases.isEmpty()) {
            for (Map.Entry<String, String> entry : aliases.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null || value.isBlank() || key.equalsIgnoreCase(value)) continue;
                ReplaceResult next = replaceGroupWord(items2, buildNamePattern(key), 0, value, null);
                items2 = next.items;
                changed2 |= next.changed;
            }
        }
        // The count is written by replaceTailStyled in the header colour for the current mode.
        countText = getCountText();
        if (!countText.isBlank()) {
            ReplaceResult next = replaceTailStyled(items2, countText, getHeaderColor());
            items2 = next.items;
            changed2 |= next.changed;
        }
        if (isDonateVisible()) {
            // DECORATION_OFF first, then DECORATION_ON; each replaces only group 3, as a literal
            // segment in the style of the group's first char.
            ReplaceResult first = replaceGroupCore(items2, RegexPatterns.DECORATION_OFF, 3, decorationFor(false), null);
            boolean changed3 = changed2 | first.changed;
            ReplaceResult second = replaceGroupCore(first.items, RegexPatterns.DECORATION_ON, 3, decorationFor(true), null);
            items2 = second.items;
            changed2 = changed3 | second.changed;
        }
        return new SplitResult(items2, changed2);
    }

    /**
     * True when the lower-cased text contains any of six decoded markers; Locale.ROOT keeps the
     * lower-casing independent of the user's locale.
     */
    private static boolean isTitleLike(String plain) {
        if (plain == null || plain.isBlank()) {
            return false;
        }
        String lowered = plain.toLowerCase(Locale.ROOT);
        return lowered.contains(StringDecoder.decode(4133))
                || lowered.contains(StringDecoder.decode(4134))
                || lowered.contains(StringDecoder.decode(4135))
                || lowered.contains(StringDecoder.decode(4136))
                || lowered.contains(StringDecoder.decode(4137))
                || lowered.contains(StringDecoder.decode(4138));
    }

    /**
     * Own names, plus, with includeReplacement, the replacement name unless an own name equals it
     * ignoring case. Its stripped form is then added too when that form is new.
     */
    private static List<String> getNamesWithDonate(boolean includeReplacement) {
        List<String> names = new ArrayList<>(getSelfNames());
        if (!includeReplacement) {
            return names;
        }
        String replacement = getReplacementName();
        if (replacement.isBlank()) {
            return names;
        }
        for (String name : names) {
            if (replacement.equalsIgnoreCase(name)) {
                return names;
            }
        }
        names.add(replacement);
        String plain = stripFormatCodes(replacement);
        if (!plain.isBlank()) {
            boolean exists = false;
            for (String name : names) {
                if (plain.equalsIgnoreCase(name)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                names.add(plain);
            }
        }
        return names;
    }

    /**
     * For each PREFIX_NAME match, keeps the text up to the end of group 1 and writes decode(205)
     * in the style of the last prefix char. It then writes the donate text, parsed for codes, in
     * the name's style (recoloured when colorOverride is set), and drops group 2. Matches with an
     * empty group 1 or group 2 are skipped.
     */
    private static ReplaceResult replaceWholeStyled(List<StyledSegment> items, String donate, Integer colorOverride) {
        if (items.isEmpty() || donate == null || donate.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String joined = joinSegments(items);
        Matcher matcher = RegexPatterns.PREFIX_NAME.matcher(joined);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        int copyPlainStart = 0;
        boolean changed = false;
        do {
            int prefixPlainEnd = matcher.end(1);
            int nameStart = matcher.start(2);
            int nameEnd = matcher.end(2);
            if (prefixPlainEnd <= 0 || nameStart < 0 || nameEnd <= nameStart) {
                continue;
            }
            appendStyledRange(out, joined, styles, copyPlainStart, prefixPlainEnd);
            appendSegment(out, styleAt(styles, Math.max(prefixPlainEnd - 1, 0)), StringDecoder.decode(205));
            class_2583 nameStyle = styleAt(styles, nameStart);
            appendParsedText(out, colorOverride == null ? nameStyle : nameStyle.method_27703(class_5251.method_27717(colorOverride)), donate);
            copyPlainStart = nameEnd;
            changed = true;
        } while (matcher.find());
        appendStyledRange(out, joined, styles, copyPlainStart, joined.length());
        return new ReplaceResult(out, changed);
    }

    /**
     * keepBefore true and keepAfter false; see replaceByPatternStyled.
     */
    private static ReplaceResult replaceAfterPrefixDonate(List<StyledSegment> items, Pattern pattern, String donate) {
        return replaceByPatternFlags(items, pattern, donate, true, false);
    }

    /**
     * Always with allowServiceLike true and colour 16711680.
     */
    private static ReplaceResult replaceByPatternFlags(List<StyledSegment> items, Pattern pattern, String replacement, boolean keepBefore, boolean keepAfter) {
        return replaceByPatternFlagsAll(items, pattern, replacement, keepBefore, keepAfter, true);
    }

    private static ReplaceResult replaceByPatternFlagsAll(List<StyledSegment> items, Pattern pattern, String replacement, boolean keepBefore, boolean keepAfter, boolean allowServiceLike) {
        return replaceByPatternStyled(items, pattern, replacement, keepBefore, keepAfter, allowServiceLike, 16711680);
    }

    // keepBefore wraps the replacement in brackets, keepAfter drops the original style, allowServiceLike requires a donate-like prefix
    private static ReplaceResult replaceByPatternStyled(List<StyledSegment> items, Pattern pattern, String replacement, boolean keepBefore, boolean keepAfter, boolean allowServiceLike, Integer color) {
        // Blank replacement or empty input returns the items untouched, with changed false.
        if (items.isEmpty() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = pattern.matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        int copyPlainStart = 0;
        boolean changed = false;
        do {
            int prefixStart = matcher.start(1);
            int prefixEnd = matcher.end(1);
            // Only group 1, the prefix run, is rewritten; the name after it is copied by the next
            // iteration or by the final range.
            if (prefixStart < 0 || prefixEnd <= prefixStart) {
                continue;
            }
            String nameChunk = close.substring(prefixStart, prefixEnd);
            boolean styled = isStyledRange(styles, prefixStart, prefixEnd);
            String strippedName = stripBadge(nameChunk);
            boolean donateLike = containsSymbol(strippedName);
            // The prefix must have word content outside the noise list, a non-default style, or a
            // symbol; otherwise the match is skipped.
            if (!isServiceTextLike(nameChunk) && !styled && !donateLike) {
                continue;
            }
            // With allowServiceLike, a plain, unstyled prefix without symbols must also pass
            // isLikelyDonate.
            if (allowServiceLike && !styled && !donateLike && !isLikelyDonate(strippedName)) {
                continue;
            }
            appendStyledRange(out, close, styles, copyPlainStart, prefixStart);
            // Text before the insertion point survives: a leading badge with its spaces, or
            // failing that a leading run of separator symbols. Example: for a group-1 text "• VIP
            // " without a badge, countFormatSpan keeps "• " and the replacement covers "VIP ".
            int insertPoint = findWordStartAfter(close, prefixStart, prefixEnd);
            if (insertPoint <= prefixStart) {
                insertPoint = prefixStart + countFormatSpan(close, prefixStart, prefixEnd);
            }
            if (insertPoint > prefixStart) {
                appendStyledRange(out, close, styles, prefixStart, insertPoint);
            }
            // The style comes from the first replaced char, or from the last char of the group
            // when the insertion point is at its end.
            class_2583 baseStyle = styleAt(styles, Math.min(insertPoint, prefixEnd - 1));
            class_2583 neutralStyle = withColor(baseStyle, 16777215, keepAfter);
            class_2583 donateStyle = withColor(baseStyle, color, keepAfter);
            if (keepBefore) {
                appendSegment(out, neutralStyle, StringDecoder.decode(160));
            }
            appendParsedText(out, donateStyle, replacement);
            if (keepBefore) {
                appendSegment(out, neutralStyle, StringDecoder.decode(974));
            } else {
                appendSegment(out, donateStyle, StringDecoder.decode(205));
            }
            copyPlainStart = prefixEnd;
            changed = true;
        } while (matcher.find());
        appendStyledRange(out, close, styles, copyPlainStart, close.length());
        return new ReplaceResult(out, changed);
    }

    /**
     * True when something remains after removing the badge and non-word characters, and
     * NOISE_TOKEN does not match it. For non-blank text this is the opposite of isServiceText
     * applied after stripBadge; blank text is false here but true there.
     */
    private static boolean isServiceTextLike(String raw) {
        String cleaned;
        String token;
        if (raw == null || raw.isBlank()) {
            return false;
        }
        cleaned = stripBadge(raw);
        if (cleaned.isBlank()) {
            return false;
        }
        token = stripNonWordChars(cleaned).trim();
        return !token.isBlank() && !isNoiseText(token);
    }

    /**
     * Removes the badge in both its full and trimmed forms; null or empty input gives decode(3).
     */
    private static String stripBadge(String text) {
        String badge;
        if (text == null || text.isEmpty()) {
            return StringDecoder.decode(3);
        }
        badge = ChatHighlighter.badgePrefix();
        String result = text;
        if (badge != null && !badge.isBlank()) {
            result = result.replace(badge, StringDecoder.decode(3)).replace(badge.trim(), StringDecoder.decode(3));
        }
        return result;
    }

    // Index right after a leading badge (and the spaces around it), or -1 if the range does not start with one
    private static int findWordStartAfter(String text, int start, int end) {
        // Without a badge configured there is nothing to skip, so the result is -1.
        if (text == null || start < 0 || end <= start || start >= text.length()) {
            return -1;
        }
        String badge = ChatHighlighter.badgePrefix();
        if (badge == null || badge.isBlank()) {
            return -1;
        }
        int index = start;
        while (index < end && Character.isWhitespace(text.charAt(index))) {
            index++;
        }
        // The full badge is tried first, then its trimmed form, both starting right after the
        // leading whitespace.
        if (!text.regionMatches(index, badge, 0, badge.length())) {
            String trimmed = badge.trim();
            if (trimmed.isEmpty() || !text.regionMatches(index, trimmed, 0, trimmed.length())) {
                return -1;
            }
            index += trimmed.length();
        } else {
            index += badge.length();
        }
        while (index < end && Character.isWhitespace(text.charAt(index))) {
            index++;
        }
        return index;
    }

    /**
     * In raw text, replaces the bracket-bounded slice before the first whole-word match of name
     * with donate, keeping a leading symbol run and everything from the name onward. Only the
     * first match is handled, and the slice must pass isLikelyDonate. Example: if "[VIP] " passes,
     * raw "[VIP] Steve" with donate "Neo " becomes "Neo Steve".
     */
    private static String replaceAfterPrefix(String text, String name, String donate) {
        if (text == null || text.isEmpty() || name == null || name.isBlank() || donate == null || donate.isBlank()) {
            return text;
        }
        StrippedText stripped = stripFormatting(text);
        if (stripped.plainText.isEmpty()) {
            return text;
        }
        Matcher matcher = buildNamePattern(name).matcher(stripped.plainText);
        if (!matcher.find()) {
            return text;
        }
        int nameStart = matcher.start();
        int prefixStart = findBracketStart(stripped.plainText, nameStart);
        if (prefixStart < 0 || prefixStart >= nameStart) {
            return text;
        }
        String between = stripped.plainText.substring(prefixStart, nameStart);
        if (!isLikelyDonate(between)) {
            return text;
        }
        int rawPrefixStart = stripped.indexMap.get(prefixStart);
        int compactStart = prefixStart + countFormatSpan(stripped.plainText, prefixStart, nameStart);
        int copyStart = compactStart > prefixStart ? stripped.indexMap.get(compactStart - 1) + 1 : rawPrefixStart;
        int rawNameStart = stripped.indexMap.get(nameStart);
        return text.substring(0, copyStart) + donate + text.substring(rawNameStart);
    }

    /**
     * Wrapper chain: replaceNameSlice calls replaceNameSliceFlag with keepBefore false, which
     * calls replaceNameSliceFlags with allowServiceLike true.
     */
    private static ReplaceResult replaceNameSlice(List<StyledSegment> items, String name, String replacement, Integer color) {
        return replaceNameSliceFlag(items, name, replacement, color, false);
    }

    private static ReplaceResult replaceNameSliceFlag(List<StyledSegment> items, String name, String replacement, Integer color, boolean keepBefore) {
        return replaceNameSliceFlags(items, name, replacement, color, keepBefore, true);
    }

    /**
     * Replaces the slice that findBracketStart finds before the first match of name. With
     * allowServiceLike the slice must pass isLikelyDonate; without it, the slice must be a bracket
     * slice or carry a non-default style. A leading symbol run is kept, and keepBefore is passed
     * to withColor as resetStyle.
     */
    private static ReplaceResult replaceNameSliceFlags(List<StyledSegment> items, String name, String replacement, Integer color, boolean keepBefore, boolean allowServiceLike) {
        if (items.isEmpty() || name == null || name.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        List<class_2583> styles = expandStyles(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }

        int nameStart = matcher.start();
        int prefixStart = findBracketStart(close, nameStart);
        if (prefixStart < 0 || prefixStart >= nameStart) {
            return new ReplaceResult(items, false);
        }
        String prefix = close.substring(prefixStart, nameStart);
        if (allowServiceLike && !isLikelyDonate(prefix)) {
            return new ReplaceResult(items, false);
        }
        if (!allowServiceLike && !isBracketSlice(prefix) && !isStyledRange(styles, prefixStart, nameStart)) {
            return new ReplaceResult(items, false);
        }

        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, prefixStart);
        int prefixEnd = prefixStart + countFormatSpan(close, prefixStart, nameStart);
        if (prefixEnd > prefixStart) {
            appendStyledRange(out, close, styles, prefixStart, prefixEnd);
        }
        class_2583 style = withColor(styleAt(styles, Math.min(prefixEnd, nameStart - 1)), color, keepBefore);
        appendParsedText(out, style, replacement);
        appendStyledRange(out, close, styles, nameStart, close.length());
        return new ReplaceResult(out, true);
    }

    /**
     * True when any char in [start, end) has a method_27708() value other than
     * class_2583.field_24360's. A start past the list is clamped to the last entry. Example: five
     * styles with start 7 and end 9 test only index 4.
     */
    private static boolean isStyledRange(List<class_2583> styles, int start, int end) {
        if (styles == null || styles.isEmpty() || start < 0 || end <= start) {
            return false;
        }
        int safeEnd = Math.min(end, styles.size());
        for (int i = Math.min(start, styles.size() - 1); i < safeEnd; i++) {
            class_2583 style = styles.get(i);
            if (style != null && style.method_27708() != null && !style.method_27708().equals(class_2583.field_24360.method_27708())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a trimmed slice of at most 32 chars that is not service text and holds no '>', ':',
     * '|' or line break, provided it is styled, has a symbol or is a bracket slice.
     */
    private static boolean isPrefixStyled(List<class_2583> styles, int start, int end, String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.isBlank() || trimmed.length() > 32 || isServiceText(trimmed)) {
            return false;
        }
        if (trimmed.indexOf('>') >= 0 || trimmed.indexOf(':') >= 0 || trimmed.indexOf('|') >= 0
                || trimmed.indexOf('\n') >= 0 || trimmed.indexOf('\r') >= 0) {
            return false;
        }
        return isStyledRange(styles, start, end) || containsSymbol(trimmed) || isBracketSlice(trimmed);
    }

    /**
     * Uses findPrefixStart, which runs back to the previous '<', '>', ':', '|', ',' or line break
     * and so may cover several words. The prefix is replaced by donate when it is styled, or when
     * it holds a symbol, is a bracket slice or passes isLikelyDonate. A leading symbol run and
     * everything from the name onward are kept.
     */
    private static ReplaceResult replaceAfterSeparator(List<StyledSegment> items, String name, String donate, Integer nameColor, boolean resetStyle) {
        if (items.isEmpty() || name == null || name.isBlank() || donate == null || donate.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        int nameStart = matcher.start();
        int prefixStart = findPrefixStart(close, nameStart);
        if (prefixStart < 0 || prefixStart >= nameStart) {
            return new ReplaceResult(items, false);
        }
        String prefix = close.substring(prefixStart, nameStart).trim();
        if (prefix.isBlank() || isServiceText(prefix)) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        boolean styled = isStyledRange(styles, prefixStart, nameStart);
        boolean donateLike = containsSymbol(prefix) || isBracketSlice(prefix) || isLikelyDonate(prefix);
        if (!styled && !donateLike) {
            return new ReplaceResult(items, false);
        }
        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, prefixStart);
        int prefixEnd = prefixStart + countFormatSpan(close, prefixStart, nameStart);
        if (prefixEnd > prefixStart) {
            appendStyledRange(out, close, styles, prefixStart, prefixEnd);
        }
        appendParsedText(out, withColor(styleAt(styles, Math.min(prefixEnd, nameStart - 1)), nameColor, resetStyle), donate);
        appendStyledRange(out, close, styles, nameStart, close.length());
        return new ReplaceResult(out, true);
    }

    /**
     * Replaces the word between a leading glyph and the name, keeping the glyph and the spaces
     * after it.
     */
    private static ReplaceResult replaceAfterGlyph(List<StyledSegment> items, String name, String replacement, Integer color, boolean resetStyle) {
        if (items.isEmpty() || name == null || name.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        int nameStart = matcher.start();
        int prefixStart = findPrefixStart(close, nameStart);
        if (prefixStart < 0 || prefixStart >= nameStart) {
            return new ReplaceResult(items, false);
        }
        int wordStart = skipGlyphPrefix(close, prefixStart, nameStart);
        if (wordStart <= prefixStart || wordStart >= nameStart) {
            return new ReplaceResult(items, false);
        }
        String word = close.substring(wordStart, nameStart).trim();
        if (word.isBlank() || isServiceText(word)) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, wordStart);
        appendParsedText(out, withColor(styleAt(styles, wordStart), color, resetStyle), replacement);
        appendStyledRange(out, close, styles, nameStart, close.length());
        return new ReplaceResult(out, true);
    }

    // Skips one leading non-alphanumeric glyph followed by whitespace; -1 if there is none
    private static int skipGlyphPrefix(String text, int start, int end) {
        if (text == null || start < 0 || end <= start) {
            return -1;
        }
        boolean glyph = false;
        int index = start;
        while (index < end && Character.isWhitespace(text.charAt(index))) {
            index++;
        }
        if (index >= end) {
            return -1;
        }
        int glyphStart = index;
        int codePoint = text.codePointAt(index);
        // Only one code point counts as the glyph. For "* VIP" the result is the index of 'V',
        // while "VIP" and "*VIP" both give -1.
        if (!Character.isLetterOrDigit(codePoint)) {
            glyph = true;
            index += Character.charCount(codePoint);
        }
        if (glyph && index < end && Character.isWhitespace(text.charAt(index))) {
            while (index < end && Character.isWhitespace(text.charAt(index))) {
                index++;
            }
            return index > glyphStart ? index : -1;
        }
        return -1;
    }

    /**
     * Replaces the whitespace-delimited word right before the name, but only when the last
     * non-space char before that word is a separator code point. Example: in "• VIP Steve" the
     * word "VIP" follows '•' and is replaced, unless it is service text; in "said VIP Steve"
     * nothing changes.
     */
    private static ReplaceResult replaceWordAfterSymbol(List<StyledSegment> items, String name, String replacement, Integer color, boolean resetStyle) {
        if (items.isEmpty() || name == null || name.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        int nameStart = matcher.start();
        int wordEnd = nameStart;
        while (wordEnd > 0 && Character.isWhitespace(close.charAt(wordEnd - 1))) {
            wordEnd--;
        }
        if (wordEnd <= 0 || wordEnd >= nameStart) {
            return new ReplaceResult(items, false);
        }
        int wordStart = wordEnd;
        while (wordStart > 0 && !Character.isWhitespace(close.charAt(wordStart - 1))) {
            wordStart--;
        }
        if (wordStart >= wordEnd) {
            return new ReplaceResult(items, false);
        }
        int symbolEnd = wordStart;
        while (symbolEnd > 0 && Character.isWhitespace(close.charAt(symbolEnd - 1))) {
            symbolEnd--;
        }
        if (symbolEnd <= 0 || !isDonateSeparatorCode(close.codePointBefore(symbolEnd))) {
            return new ReplaceResult(items, false);
        }
        String word = close.substring(wordStart, wordEnd).trim();
        if (word.isBlank() || isServiceText(word)) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, wordStart);
        appendParsedText(out, withColor(styleAt(styles, wordStart), color, resetStyle), replacement);
        appendStyledRange(out, close, styles, nameStart, close.length());
        return new ReplaceResult(out, true);
    }

    /**
     * Same as replaceWordAfterSymbol without the separator-symbol check.
     */
    private static ReplaceResult replacePreviousWord(List<StyledSegment> items, String name, String replacement, Integer color, boolean resetStyle) {
        if (items.isEmpty() || name == null || name.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        int nameStart = matcher.start();
        int wordEnd = nameStart;
        while (wordEnd > 0 && Character.isWhitespace(close.charAt(wordEnd - 1))) {
            wordEnd--;
        }
        if (wordEnd <= 0 || wordEnd >= nameStart) {
            return new ReplaceResult(items, false);
        }
        int wordStart = wordEnd;
        while (wordStart > 0 && !Character.isWhitespace(close.charAt(wordStart - 1))) {
            wordStart--;
        }
        if (wordStart >= wordEnd) {
            return new ReplaceResult(items, false);
        }
        String word = close.substring(wordStart, wordEnd).trim();
        if (word.isBlank() || isServiceText(word)) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, wordStart);
        appendParsedText(out, withColor(styleAt(styles, wordStart), color, resetStyle), replacement);
        appendStyledRange(out, close, styles, nameStart, close.length());
        return new ReplaceResult(out, true);
    }

    /**
     * Takes the prefix from findPrefixStart and keeps a leading badge with its spaces. The rest up
     * to the name, including the space before it, is replaced if it is not service text and is
     * styled or holds a symbol. The replacement's style comes from the char just before the name.
     */
    private static ReplaceResult replaceResourcePrefix(List<StyledSegment> items, String name, String replacement, Integer color, boolean resetStyle) {
        if (items.isEmpty() || name == null || name.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        int nameStart = matcher.start();
        int prefixStart = findPrefixStart(close, nameStart);
        if (prefixStart < 0 || prefixStart >= nameStart) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        int wordStart = findWordStartAfter(close, prefixStart, nameStart);
        if (wordStart <= prefixStart) {
            wordStart = prefixStart;
        }
        while (wordStart < nameStart && Character.isWhitespace(close.charAt(wordStart))) {
            wordStart++;
        }
        if (wordStart >= nameStart) {
            return new ReplaceResult(items, false);
        }
        String word = close.substring(wordStart, nameStart).trim();
        if (word.isBlank() || isServiceText(word)) {
            return new ReplaceResult(items, false);
        }
        if (!isStyledRange(styles, wordStart, nameStart) && !containsSymbol(word)) {
            return new ReplaceResult(items, false);
        }
        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, prefixStart);
        int badgeEnd = findWordStartAfter(close, prefixStart, nameStart);
        if (badgeEnd > prefixStart) {
            appendStyledRange(out, close, styles, prefixStart, badgeEnd);
        }
        appendParsedText(out, withColor(styleAt(styles, Math.max(wordStart, Math.min(nameStart - 1, styles.size() - 1))), color, resetStyle), replacement);
        appendStyledRange(out, close, styles, nameStart, close.length());
        return new ReplaceResult(out, true);
    }

    /**
     * Replaces the whitespace-delimited word after the first match of name with the trimmed
     * replacement; the name itself stays.
     */
    private static ReplaceResult replaceNextWord(List<StyledSegment> items, String name, String replacement, Integer color, boolean resetStyle) {
        if (items.isEmpty() || name == null || name.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        int wordStart = matcher.end();
        while (wordStart < close.length() && Character.isWhitespace(close.charAt(wordStart))) {
            wordStart++;
        }
        if (wordStart >= close.length()) {
            return new ReplaceResult(items, false);
        }
        int wordEnd = wordStart;
        while (wordEnd < close.length() && !Character.isWhitespace(close.charAt(wordEnd))) {
            wordEnd++;
        }
        if (wordStart >= wordEnd) {
            return new ReplaceResult(items, false);
        }
        String word = close.substring(wordStart, wordEnd).trim();
        if (word.isBlank() || isServiceText(word)) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, wordStart);
        appendParsedText(out, withColor(styleAt(styles, wordStart), color, resetStyle), replacement.trim());
        appendStyledRange(out, close, styles, wordEnd, close.length());
        return new ReplaceResult(out, true);
    }

    /**
     * Replaces the text between the nearest separator symbol before the name, within 80 chars, and
     * the name.
     */
    private static ReplaceResult replaceAfterSymbol(List<StyledSegment> items, String name, String replacement, Integer color, boolean resetStyle) {
        if (items.isEmpty() || name == null || name.isBlank() || replacement == null || replacement.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = buildNamePattern(name).matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        int nameStart = matcher.start();
        int wordStart = findWordStart(close, nameStart);
        if (wordStart < 0 || wordStart >= nameStart) {
            return new ReplaceResult(items, false);
        }
        String word = close.substring(wordStart, nameStart).trim();
        if (word.isBlank() || isServiceText(word)) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        appendStyledRange(out, close, styles, 0, wordStart);
        appendParsedText(out, withColor(styleAt(styles, wordStart), color, resetStyle), replacement);
        appendStyledRange(out, close, styles, nameStart, close.length());
        return new ReplaceResult(out, true);
    }

    // Start of the text that follows the nearest separator symbol within 80 characters before start
    private static int findWordStart(String text, int start) {
        int end;
        int boundaryStart;
        int boundaryEnd;
        int codePoint;
        if (text == null || start <= 0 || start > text.length()) {
            return -1;
        }
        end = start - 1;
        while (end >= 0 && Character.isWhitespace(text.charAt(end))) {
            end--;
        }
        if (end < 0) {
            return -1;
        }
        boundaryStart = -1;
        boundaryEnd = Math.max(0, start - 80);
        int codePointStart;
        // Walks back one code point at a time. Example: "• VIP Steve" with start 6 skips the space
        // at 5, scans P, I, V and the space, stops at '•' and returns 2.
        for (int index = end; index >= boundaryEnd; index = codePointStart - 1) {
            codePoint = text.codePointBefore(index + 1);
            codePointStart = index + 1 - Character.charCount(codePoint);
            if (isDonateSeparatorCode(codePoint)) {
                boundaryStart = codePointStart + Character.charCount(codePoint);
                break;
            }
        }
        if (boundaryStart < 0 || boundaryStart >= start) {
            return -1;
        }
        while (boundaryStart < start && Character.isWhitespace(text.charAt(boundaryStart))) {
            boundaryStart++;
        }
        if (boundaryStart >= start) {
            return -1;
        }
        return boundaryStart;
    }

    /**
     * Length of a leading run of whitespace and separator code points. It counts only when the run
     * has at least one separator and stops before end. Examples: "• VIP" gives 2, while "VIP" and
     * "• " give 0.
     */
    private static int countFormatSpan(String text, int start, int end) {
        if (text == null || start < 0 || end <= start || start >= text.length()) {
            return 0;
        }
        int index = start;
        int safeEnd = Math.min(end, text.length());
        boolean foundSeparator = false;
        while (index < safeEnd) {
            int codePoint = text.codePointAt(index);
            if (Character.isWhitespace(codePoint)) {
                index += Character.charCount(codePoint);
                continue;
            }
            if (!isDonateSeparatorCode(codePoint)) {
                break;
            }
            foundSeparator = true;
            index += Character.charCount(codePoint);
        }
        if (!foundSeparator || index >= safeEnd) {
            return 0;
        }
        return index - start;
    }

    /**
     * Separators are other, private-use, math and modifier symbols, dash punctuation and five
     * listed bullets, but never letters, digits, '[', '&' or '§'. Math symbols include '>', '|'
     * and '+', and dash punctuation includes '-'.
     */
    private static boolean isDonateSeparatorCode(int codePoint) {
        if (codePoint == '[' || codePoint == '&' || codePoint == '\u00a7') {
            return false;
        }
        if (Character.isLetterOrDigit(codePoint)) {
            return false;
        }
        int type = Character.getType(codePoint);
        return type == Character.OTHER_SYMBOL
                || type == Character.PRIVATE_USE
                || type == Character.MATH_SYMBOL
                || type == Character.MODIFIER_SYMBOL
                || type == Character.DASH_PUNCTUATION
                || codePoint == 0x2022
                || codePoint == 0x25CF
                || codePoint == 0x25C6
                || codePoint == 0x2756
                || codePoint == 0x271A;
    }

    /**
     * Walks back from the last non-space char before start, up to 64 chars, until the previous
     * char is '<', '>', ':', '|', ',' or a line break. Whitespace does not stop it, so several
     * words can be included. Example: "<Steve> VIP Bob" with start 12 stops after '>' and returns
     * 8.
     */
    private static int findPrefixStart(String text, int start) {
        int index;
        char prev;
        if (text == null || text.isEmpty() || start <= 0 || start > text.length()) {
            return -1;
        }
        index = start - 1;
        while (index >= 0 && Character.isWhitespace(text.charAt(index))) {
            index--;
        }
        if (index < 0) {
            return -1;
        }
        int limit = Math.max(0, start - 64);
        int foundIndex = index;
        while (foundIndex > limit && (prev = text.charAt(foundIndex - 1)) != '<' && prev != '>' && prev != ':'
                && prev != '|' && prev != ',' && prev != '\n' && prev != '\r') {
            foundIndex--;
        }
        while (foundIndex < start && Character.isWhitespace(text.charAt(foundIndex))) {
            foundIndex++;
        }
        if (foundIndex >= start) {
            return -1;
        }
        return foundIndex;
    }

    /**
     * Blank text counts as service text, as does text that is blank or matches NOISE_TOKEN after
     * keeping only letters, digits, '_', '+' and '-'.
     */
    private static boolean isServiceText(String raw) {
        String token;
        if (raw == null || raw.isBlank()) {
            return true;
        }
        token = stripNonWordChars(raw.trim());
        return token.isBlank() || isNoiseText(token);
    }

    /**
     * The trimmed text must start with decode(160), end with decode(162), and have non-noise word
     * content.
     */
    private static boolean isBracketSlice(String raw) {
        String trimmed;
        String token;
        if (raw == null) {
            return false;
        }
        trimmed = raw.trim();
        if (!trimmed.startsWith(StringDecoder.decode(160)) || !trimmed.endsWith(StringDecoder.decode(162))) {
            return false;
        }
        token = stripNonWordChars(trimmed);
        return !token.isBlank() && !isNoiseText(token);
    }

    /**
     * Replaces group 2 of each COUNT match with countText in the given colour, keeping the style
     * of the group's first char. In compact mode it writes decode(205) after the count and skips
     * the whitespace that followed the group.
     */
    private static ReplaceResult replaceTailStyled(List<StyledSegment> items, String countText, Integer color) {
        if (items.isEmpty() || countText == null || countText.isBlank()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = RegexPatterns.COUNT.matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        int copyPlainStart = 0;
        boolean changed = false;
        do {
            int countStart = matcher.start(2);
            int countEnd = matcher.end(2);
            if (countStart < 0 || countEnd <= countStart) {
                continue;
            }
            appendStyledRange(out, close, styles, copyPlainStart, countStart);
            class_2583 style = styleAt(styles, countStart);
            class_2583 applied = color == null ? style : style.method_27703(class_5251.method_27717(color));
            appendSegment(out, applied, countText);
            if (isCompactMode()) {
                appendSegment(out, applied, StringDecoder.decode(205));
            }
            copyPlainStart = isCompactMode() ? skipLeadingSpace(close, countEnd) : countEnd;
            changed = true;
        } while (matcher.find());
        appendStyledRange(out, close, styles, copyPlainStart, close.length());
        return new ReplaceResult(out, changed);
    }

    /**
     * Wrapper flags: replaceMode pulls in one whitespace char before the match, keepSpacing pulls
     * in all whitespace after it, and appendTail parses codes in the replacement. Pulled-in
     * whitespace is written back inside the replacement segment, so it takes the replacement's
     * style.
     */
    private static ReplaceResult replaceGroupCore(List<StyledSegment> items, Pattern pattern, int group, String replacement, Integer color) {
        return replaceGroupCore(items, pattern, group, replacement, color, false, false);
    }

    private static ReplaceResult replaceGroupBoundary(List<StyledSegment> items, Pattern pattern, int group, String replacement, Integer color) {
        return replaceGroupCore(items, pattern, group, replacement, color, true, false);
    }

    private static ReplaceResult replaceGroupSpan(List<StyledSegment> items, Pattern pattern, int group, String replacement, Integer color) {
        return replaceGroupCoreFull(items, pattern, group, replacement, color, false, false, true);
    }

    private static ReplaceResult replaceGroupWord(List<StyledSegment> items, Pattern pattern, int group, String replacement, Integer color) {
        return replaceGroupCoreFull(items, pattern, group, replacement, color, true, false, true);
    }

    private static ReplaceResult replaceGroupSpaced(List<StyledSegment> items, Pattern pattern, int group, String replacement, Integer color) {
        return replaceGroupCore(items, pattern, group, replacement, color, false, true);
    }

    private static ReplaceResult replaceGroupCore(List<StyledSegment> items, Pattern pattern, int group, String replacement, Integer color, boolean replaceMode, boolean keepSpacing) {
        return replaceGroupCoreFull(items, pattern, group, replacement, color, replaceMode, keepSpacing, false);
    }

    /**
     * Group 0 means the whole match. Each replacement is styled from the first char of the group,
     * recoloured when color is set, and written parsed or literally depending on appendTail.
     */
    private static ReplaceResult replaceGroupCoreFull(List<StyledSegment> items, Pattern pattern, int group, String replacement, Integer color, boolean replaceMode, boolean keepSpacing, boolean appendTail) {
        if (items.isEmpty()) {
            return new ReplaceResult(items, false);
        }
        String close = joinSegments(items);
        Matcher matcher = pattern.matcher(close);
        if (!matcher.find()) {
            return new ReplaceResult(items, false);
        }
        List<class_2583> styles = expandStyles(items);
        List<StyledSegment> out = new ArrayList<>();
        int copyPlainStart = 0;
        boolean changed = false;
        do {
            int nameStart = group == 0 ? matcher.start() : matcher.start(group);
            int nameEnd = group == 0 ? matcher.end() : matcher.end(group);
            if (nameStart < 0 || nameEnd <= nameStart) {
                continue;
            }
            int removeStart = replaceMode ? skipLeadingSpaceBefore(close, nameStart) : nameStart;
            int removeEnd = keepSpacing ? skipLeadingSpace(close, nameEnd) : nameEnd;
            appendStyledRange(out, close, styles, copyPlainStart, removeStart);
            class_2583 style = styleAt(styles, nameStart);
            class_2583 applied = color == null ? style : style.method_27703(class_5251.method_27717(color));
            String updatedReplacement = expandReplacement(matcher, replacement);
            if (removeStart < nameStart) {
                updatedReplacement = close.substring(removeStart, nameStart) + updatedReplacement;
            }
            if (removeEnd > nameEnd) {
                updatedReplacement += close.substring(nameEnd, removeEnd);
            }
            if (appendTail) {
                appendParsedText(out, applied, updatedReplacement);
            } else {
                appendSegment(out, applied, updatedReplacement);
            }
            copyPlainStart = removeEnd;
            changed = true;
        } while (matcher.find());
        appendStyledRange(out, close, styles, copyPlainStart, close.length());
        return new ReplaceResult(out, changed);
    }

    /**
     * Moves back over at most one whitespace char. Example: ("a b", 2) gives 1, and ("ab", 1)
     * gives 1.
     */
    private static int skipLeadingSpaceBefore(String text, int index) {
        if (text != null && index > 0 && index <= text.length()) {
            return Character.isWhitespace(text.charAt(index - 1)) ? index - 1 : index;
        }
        return index;
    }

    /**
     * Moves forward over all whitespace; an index outside the text comes back unchanged. Example:
     * ("x   y", 1) gives 4.
     */
    private static int skipLeadingSpace(String text, int index) {
        if (text != null && index >= 0 && index < text.length()) {
            int position = index;
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
            return position;
        }
        return index;
    }

    private static boolean isCompactMode() {
        return ChatModeState.getMode() == ChatModeState.ChatMode.COMPACT;
    }

    /**
     * resetStyle discards the incoming style and starts from class_2583.field_24360; a null colour
     * leaves the base colour as it is.
     */
    private static class_2583 withColor(class_2583 style, Integer color, boolean resetStyle) {
        class_2583 base = resetStyle ? class_2583.field_24360 : style == null ? class_2583.field_24360 : style;
        return color == null ? base : base.method_27703(class_5251.method_27717(color));
    }

    /**
     * A ']' just before the name (spaces skipped) returns its '[' if that lies within 48 chars.
     * Otherwise it walks back to a boundary char and returns the char after it, or the '[' itself.
     * Examples: "[VIP] Steve" gives 0, "VIP Steve" gives 0, and "Bob said Steve" gives 4, the
     * start of "said".
     */
    private static int findBracketStart(String close, int nameStart) {
        if (close == null || close.isEmpty() || nameStart <= 0 || nameStart > close.length()) {
            return -1;
        }
        int foundIndex = nameStart - 1;
        while (foundIndex >= 0 && Character.isWhitespace(close.charAt(foundIndex))) {
            foundIndex--;
        }
        if (foundIndex < 0) {
            return -1;
        }
        int limit = Math.max(0, nameStart - 48);
        int openBracket;
        if (close.charAt(foundIndex) == ']' && (openBracket = close.lastIndexOf('[', foundIndex)) >= limit) {
            return openBracket;
        }
        while (foundIndex >= limit && !isBoundaryChar(close.charAt(foundIndex))) {
            foundIndex--;
        }
        int start = foundIndex >= limit && close.charAt(foundIndex) == '[' ? foundIndex : foundIndex + 1;
        while (start < nameStart && Character.isWhitespace(close.charAt(start))) {
            start++;
        }
        if (start >= nameStart) {
            return -1;
        }
        if (close.substring(start, nameStart).trim().isEmpty()) {
            return -1;
        }
        return start;
    }

    /**
     * Whitespace counts as a boundary, so findBracketStart normally stops at the previous word.
     */
    private static boolean isBoundaryChar(char ch) {
        return Character.isWhitespace(ch)
                || ch == '<' || ch == '>'
                || ch == '[' || ch == ']'
                || ch == '(' || ch == ')'
                || ch == '{' || ch == '}'
                || ch == ':' || ch == ';'
                || ch == '|' || ch == ','
                || ch == '\u00ab' || ch == '\u00bb';
    }

    /**
     * Accepts one to six parts, split by the decode(71) regex. Every part must be a likely name
     * token without noise content, and at least one must have a symbol, brackets, a DONATE_TOKEN
     * match or only uppercase letters. A blank part rejects the whole value.
     */
    private static boolean isLikelyDonate(String value) {
        String trimmed;
        String[] parts;
        boolean hasServiceToken;
        if (value == null) {
            return false;
        }
        trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        parts = trimmed.split(StringDecoder.decode(71));
        if (parts.length == 0 || parts.length > 6) {
            return false;
        }
        hasServiceToken = false;
        for (String part : parts) {
            if (part == null || part.isBlank()) {
                return false;
            }
            if (!isLikelyNameToken(part)) {
                return false;
            }
            String token = stripNonWordChars(part);
            if (isNoiseText(token)) {
                return false;
            }
            if (containsSymbol(part) || RegexPatterns.DONATE_TOKEN.matcher(token).matches() || hasBracketAroundName(part, token) || isCapitalized(token)) {
                hasServiceToken = true;
            }
        }
        return hasServiceToken;
    }

    /**
     * After stripping to word chars, a DONATE_TOKEN match accepts before the noise check.
     * Otherwise noise rejects, and a symbol, brackets or all-uppercase letters accept.
     */
    private static boolean isLikelyNameToken(String token) {
        String cleaned;
        cleaned = stripNonWordChars(token);
        if (cleaned.isEmpty()) {
            return false;
        }
        if (RegexPatterns.DONATE_TOKEN.matcher(cleaned).matches()) {
            return true;
        }
        if (isNoiseText(cleaned)) {
            return false;
        }
        if (containsSymbol(token)) {
            return true;
        }
        if (hasBracketAroundName(token, cleaned)) {
            return true;
        }
        return isCapitalized(cleaned);
    }

    /**
     * Both brackets must appear somewhere in the token; their order is not checked.
     */
    private static boolean hasBracketAroundName(String token, String cleaned) {
        return token != null && cleaned != null && !cleaned.isBlank()
                && token.indexOf('[') >= 0 && token.indexOf(']') >= 0 && !isNoiseText(cleaned);
    }

    /**
     * NOISE_TOKEN must match the whole value.
     */
    private static boolean isNoiseText(String value) {
        return value != null && RegexPatterns.NOISE_TOKEN.matcher(value).matches();
    }

    /**
     * Every letter must be uppercase and there must be at least one; digits and symbols are
     * ignored. Examples: "VIP+" is true, while "Vip" and "123" are false. A letter that
     * isUpperCase rejects, including caseless letters, makes it false.
     */
    private static boolean isCapitalized(String value) {
        boolean hasLetter = false;
        boolean hasUpper = false;
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (Character.isLetter(codePoint)) {
                hasLetter = true;
                if (!Character.isUpperCase(codePoint)) {
                    return false;
                }
                hasUpper = true;
            }
            i += Character.charCount(codePoint);
        }
        return hasLetter && hasUpper;
    }

    /**
     * Only OTHER_SYMBOL and PRIVATE_USE count, a narrower set than isDonateSeparatorCode.
     */
    private static boolean containsSymbol(String text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            int type = Character.getType(codePoint);
            if (type == Character.OTHER_SYMBOL || type == Character.PRIVATE_USE) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Keeps letters, digits, '_', '+' and '-'. Example: "[VIP+]" gives "VIP+".
     */
    private static String stripNonWordChars(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (Character.isLetterOrDigit(codePoint) || codePoint == '_' || codePoint == '+' || codePoint == '-') {
                builder.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    /**
     * Decoded regex text, inserted unquoted into buildPrefixPattern.
     */
    private static String getPrefixSymbols() {
        return StringDecoder.decode(4139);
    }

    /**
     * One entry per UTF-16 char, so index i holds the style of char i of joinSegments(items);
     * every styled replacer relies on this alignment.
     */
    private static List<class_2583> expandStyles(List<StyledSegment> items) {
        List<class_2583> styles = new ArrayList<>();
        for (StyledSegment segment : items) {
            class_2583 style = segment.style == null ? class_2583.field_24360 : segment.style;
            for (int i = 0; i < segment.text.length(); i++) {
                styles.add(style);
            }
        }
        return styles;
    }

    /**
     * Writes close[start, end) as runs of equal style; an empty or reversed range writes nothing.
     */
    private static void appendStyledRange(List<StyledSegment> out, String close, List<class_2583> styles, int start, int end) {
        if (start >= end) {
            return;
        }
        int index = start;
        while (index < end) {
            class_2583 style = styleAt(styles, index);
            int next = index + 1;
            while (next < end && styleAt(styles, next).equals(style)) {
                next++;
            }
            appendSegment(out, style, close.substring(index, next));
            index = next;
        }
    }

    /**
     * A negative index gives class_2583.field_24360, and an index past the end gives the last
     * style, so callers can pass positions such as nameStart - 1 without bounds checks.
     */
    private static class_2583 styleAt(List<class_2583> styles, int index) {
        if (styles.isEmpty()) {
            return class_2583.field_24360;
        }
        if (index < 0) {
            return class_2583.field_24360;
        }
        if (index >= styles.size()) {
            return styles.get(styles.size() - 1);
        }
        return styles.get(index) == null ? class_2583.field_24360 : styles.get(index);
    }

    /**
     * Extends the last run when its style is equal, otherwise adds a new run. Every run added here
     * has a non-null style, which the equals call relies on. Null or empty text is ignored.
     */
    private static void appendSegment(List<StyledSegment> out, class_2583 style, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        class_2583 safeStyle = style == null ? class_2583.field_24360 : style;
        if (!out.isEmpty()) {
            StyledSegment last = out.get(out.size() - 1);
            if (last.style.equals(safeStyle)) {
                last.text = last.text + text;
                return;
            }
        }
        out.add(new StyledSegment(safeStyle, text));
    }

    /**
     * Applies '&' or '§' codes inside text, starting from style and starting a new run at each
     * code. Text that is blank once codes are stripped is written literally, codes included. A
     * marker whose next char method_544 does not resolve stays as text.
     */
    private static void appendParsedText(List<StyledSegment> out, class_2583 style, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (stripFormatCodes(text).isBlank()) {
            appendSegment(out, style, text);
            return;
        }
        StringBuilder plainText;
        class_2583 baseStyle;
        class_2583 currentStyle;
        plainText = new StringBuilder();
        baseStyle = style == null ? class_2583.field_24360 : style;
        currentStyle = baseStyle;
        for (int index = 0; index < text.length(); index++) {
            char prefix = text.charAt(index);
            class_124 formatting;
            if ((prefix == '&' || prefix == '\u00a7')
                    && index + 1 < text.length()
                    && (formatting = class_124.method_544(Character.toLowerCase(text.charAt(index + 1)))) != null) {
                if (!plainText.isEmpty()) {
                    appendSegment(out, currentStyle, plainText.toString());
                    plainText.setLength(0);
                }
                currentStyle = applyFormatCode(currentStyle, baseStyle, formatting);
                index++;
                continue;
            }
            plainText.append(prefix);
        }
        if (!plainText.isEmpty()) {
            appendSegment(out, currentStyle, plainText.toString());
        }
    }

    /**
     * class_124.field_1070 returns to baseStyle, not to field_24360. Codes whose method_543() is
     * true change only the colour, five other codes each set one flag on the current style, and
     * the rest change nothing.
     */
    private static class_2583 applyFormatCode(class_2583 currentStyle, class_2583 baseStyle, class_124 formatting) {
        class_2583 safeBase = baseStyle == null ? class_2583.field_24360 : baseStyle;
        class_2583 safeCurrent = currentStyle == null ? safeBase : currentStyle;
        if (formatting == class_124.field_1070) {
            return safeBase;
        }
        if (formatting.method_543()) {
            class_5251 color = class_5251.method_27718(formatting);
            return color == null ? safeCurrent : safeCurrent.method_27703(color);
        }
        return switch (formatting) {
            case field_1067 -> safeCurrent.method_10982(true);
            case field_1056 -> safeCurrent.method_10978(true);
            case field_1073 -> safeCurrent.method_30938(true);
            case field_1055 -> safeCurrent.method_36140(true);
            case field_1051 -> safeCurrent.method_36141(true);
            default -> safeCurrent;
        };
    }

    /**
     * New StyledSegment objects with the same style and text.
     */
    private static List<StyledSegment> copySegments(List<StyledSegment> items) {
        List<StyledSegment> copy = new ArrayList<>(items.size());
        for (StyledSegment segment : items) {
            copy.add(new StyledSegment(segment.style, segment.text));
        }
        return copy;
    }

    /**
     * Starts from method_43470(decode(3)) and appends one child per run with that run's style;
     * empty runs are skipped.
     */
    private static class_2561 toComponent(List<StyledSegment> items) {
        class_5250 root = class_2561.method_43470(StringDecoder.decode(3));
        for (StyledSegment segment : items) {
            appendComponent(root, segment.style, segment.text);
        }
        return root;
    }

    private static void appendComponent(class_5250 target, class_2583 style, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        target.method_10852(class_2561.method_43470(text).method_10862(style == null ? class_2583.field_24360 : style));
    }

    /**
     * Parses codes in text first, then appends each resulting run as a child.
     */
    private static void appendStyledComponent(class_5250 target, class_2583 style, String text) {
        if (target == null || text == null || text.isEmpty()) {
            return;
        }
        List<StyledSegment> segments = new ArrayList<>();
        appendParsedText(segments, style, text);
        for (StyledSegment segment : segments) {
            appendComponent(target, segment.style, segment.text);
        }
    }

    /**
     * Built from the same decoded source text as isLikelyDonate's split; it is initialised with
     * the other static fields before outside callers can run any method.
     */
    private static final Pattern cleanPattern = Pattern.compile(StringDecoder.decode(71));

    /**
     * decorateWithName creates it as (result, serverName, custom, donate). original therefore
     * holds the sender, replacement the donate text inserted for own names, and selfName the
     * replacement or alias; matches2 takes the same order.
     */
    static final class CachedComponent {
        final class_2561 component;
        private final String original;
        private final String replacement;
        private final String selfName;

        CachedComponent(class_2561 component, String original, String replacement, String selfName) {
            this.component = component;
            this.original = original;
            this.replacement = replacement;
            this.selfName = selfName;
        }

        boolean matches2(String original, String replacement, String selfName) {
            return sameText(this.original, original)
                    && sameText(this.replacement, replacement)
                    && sameText(this.selfName, selfName);
        }

        /**
         * Null-safe equality: two nulls are equal, while a null and a non-null are not.
         */
        static boolean sameText(String original, String replacement) {
            if (original == null) {
                return replacement == null;
            }
            return original.equals(replacement);
        }
    }

    /**
     * When changed is false, items may be the very list that was passed in.
     */
    static final class ReplaceResult {
        final List<StyledSegment> items;
        final boolean changed;

        ReplaceResult(List<StyledSegment> items, boolean changed) {
            this.items = items;
            this.changed = changed;
        }
    }

    /**
     * Same shape as ReplaceResult, returned by splitAndStyle.
     */
    static final class SplitResult {
        final List<StyledSegment> items;
        final boolean changed;

        SplitResult(List<StyledSegment> items, boolean changed) {
            this.items = items;
            this.changed = changed;
        }
    }

    static final class DonateResult {
        final List<StyledSegment> items;
        final boolean changed;

        DonateResult(List<StyledSegment> items, boolean changed) {
            this.items = items;
            this.changed = changed;
        }
    }

    /**
     * friendName holds the friend list text and friendCount the manager version, -1 without a
     * manager; matchesFriend compares both.
     */
    static final class FriendCache {
        private final String friendName;
        private final int friendCount;
        final Map<String, String> aliases;

        FriendCache(String friendName, int friendCount, Map<String, String> aliases) {
            this.friendName = friendName;
            this.friendCount = friendCount;
            this.aliases = aliases;
        }

        boolean matchesFriend(String name, int count) {
            return this.friendCount == count && CachedComponent.sameText(this.friendName, name);
        }
    }

    /**
     * indexMap.get(i) is the raw index of plain char i, so both lists have the same length.
     */
    static final class StrippedText {
        final String plainText;
        final List<Integer> indexMap;

        StrippedText(String plainText, List<Integer> indexMap) {
            this.plainText = plainText;
            this.indexMap = indexMap;
        }
    }

    /**
     * text is mutable so that appendSegment can extend the last run in place; style is fixed.
     */
    static final class StyledSegment {
        final class_2583 style;
        String text;

        StyledSegment(class_2583 style, String text) {
            this.style = style;
            this.text = text;
        }
    }
}
