/*
 * Inserts a styled badge label into chat components in front of names that belong to the local
 * player or that the mod's SyncManager accepts, and moves a badge that is already present. Many
 * paths flatten a component into style runs (segmentOrdered) and join their text into one string
 * with a parallel per-char style list (expandStyles). They then pick an insertion point from
 * arrows, separators, earlier delimiters and name matches, and rebuild a new component from index
 * ranges with the badge spliced in. Ranges copied through appendWrapped drop existing delimiters,
 * which is how a badge is moved rather than doubled. A second path walks the component tree itself
 * (replaceMatches, markExactNameIn) and rewrites class_8828, class_2578 and class_2588 contents
 * node by node. The only mutable shared state is PATTERN_CACHE.
 */
package ru.seltaro.crystallvisual.chat2;

import com.mojang.datafixers.util.Either;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2578;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5481;
import net.minecraft.class_7417;
import net.minecraft.class_8828;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.config.SyncManager;
import ru.seltaro.crystallvisual.guard.ThrottledProfiler;

public final class ChatHighlighter {

    /**
     * BADGE_LABEL is read once at class load. badgePrefix trims it and adds exactly one space, so
     * the inserted badge text has a fixed form whatever whitespace surrounds the decoded value.
     */
    private static final String BADGE_LABEL = StringDecoder.decode(4105);
    /**
     * MARKER is the third form recognised by delimiters(), next to the prefix with and without its
     * trailing space. It is only searched for and skipped, never inserted by this class.
     */
    private static final String MARKER = StringDecoder.decode(4107);

    private ChatHighlighter() {}

    /**
     * Every insertion uses this text. delimiterLength takes the longest form found at a position,
     * so where the prefix matches, its space is consumed together with the label.
     */
    public static String badgePrefix() {
        return BADGE_LABEL.trim() + " ";
    }

    /**
     * Runs ChatDecorator.decorateComponent first and never passes the result through
     * markBeforeBreak; markMentionWithBadge does the opposite on both counts.
     */
    public static class_2561 markMention(class_2561 message, UUID senderUuid, String senderName) {
        return markMentionImpl(ChatDecorator.decorateComponent(message), senderUuid, senderName, false);
    }

    /**
     * Works on the message as given and passes whichever result it reaches through
     * markBeforeBreak, which may move the badge to a break point found by breakIndexBefore.
     */
    public static class_2561 markMentionWithBadge(class_2561 message, UUID senderUuid, String senderName) {
        return markMentionImpl(message, senderUuid, senderName, true);
    }

    /**
     * The stages run in a fixed order and each returns as soon as it yields a result: sender
     * check, existing badge, ChatDecorator.containsFriendName, exact name, first match, then
     * prepend. appendBadge only decides whether the result also goes through markBeforeBreak.
     */
    private static class_2561 markMentionImpl(class_2561 message, UUID senderUuid, String senderName, boolean appendBadge) {
        // The profiler section is closed in the finally block, so it ends on every return and on
        // every exception.
        long started = ThrottledProfiler.start();
        try {
            if (message == null) {
                return null;
            }
            // The local player counts even when no SyncManager exists; any other sender needs
            // sm.isTrusted to return true for its UUID or name.
            SyncManager sm = getSyncManager();
            boolean self = isSelfPlayer(senderUuid, senderName);
            boolean trusted = (sm != null && sm.isTrusted(senderUuid, senderName)) || self;
            if (!trusted) {
                return message;
            }
            // A delimiter in the rendered text means a badge is already present. It is kept, or
            // only moved by markBeforeBreak, so no second badge is added.
            if (hasMention(message)) {
                return appendBadge ? markBeforeBreak(message) : message;
            }
            // resolveName gives the form that is tried first as an exact token. A
            // ChatDecorator.containsFriendName hit on either form leaves the message untouched.
            String plainName = ChatDecorator.resolveName(senderName);
            if (ChatDecorator.containsFriendName(senderName) || ChatDecorator.containsFriendName(plainName)) {
                return message;
            }
            // Exact, case-insensitive whole-token matches are tried on class_8828 contents only:
            // first the resolved name, then the raw sender name when it differs beyond case.
            // markExactName returns null on no match, which lets the next stage run.
            class_2561 nameMarked = markExactName(message, plainName);
            if (nameMarked == null && plainName != null && senderName != null
                    && !plainName.equalsIgnoreCase(senderName)) {
                nameMarked = markExactName(message, senderName);
            }
            if (nameMarked != null) {
                return appendBadge ? markBeforeBreak(nameMarked) : nameMarked;
            }
            // markFirstMatch searches the flattened text. findMatchIndex ends with a loose pass
            // over any word, so this stage can badge a word other than the sender's name. It
            // returns the message itself when a badge already sits at the chosen spot.
            class_2561 markedToken = markFirstMatch(message, senderName, plainName);
            if (markedToken != null) {
                return appendBadge ? markBeforeBreak(markedToken) : markedToken;
            }
            // Last resort when no position was found: the badge goes in front of the whole
            // message.
            if (self || (sm != null && sm.isTrusted(senderUuid, senderName))) {
                class_2561 fallback = prependBadge(message);
                return appendBadge ? markBeforeBreak(fallback) : fallback;
            }
            return message;
        } catch (Throwable ignored) {
            return message;
        } finally {
            ThrottledProfiler.endSection(StringDecoder.decode(4106), started);
        }
    }

    /**
     * Same result as highlightLocalNames; both decorate before highlighting.
     */
    public static class_2561 highlightLocal(class_2561 message) {
        return highlightLocalNames(message);
    }

    public static class_2561 highlightLocalNames(class_2561 message) {
        return applyHighlight(ChatDecorator.decorateComponent(message));
    }

    /**
     * Unlike highlightLocalNames, this skips ChatDecorator.decorateComponent and highlights the
     * message as given.
     */
    public static class_2561 highlightAll(class_2561 message) {
        return applyHighlight(message);
    }

    /**
     * Puts a badge before the first word left of the earliest arrow char that is a self name or
     * accepted by isTrustedName, skipping words for which containsFriendName is true. If a badge
     * already lies left of the arrow, markBeforeArrow handles the message and moves that badge
     * instead.
     */
    public static class_2561 markAfterArrow(class_2561 message) {
        if (message == null) {
            return null;
        }
        // Only messages that ChatDecorator.hasSeparatorComponent reports on are touched.
        if (!ChatDecorator.hasSeparatorComponent(message)) {
            return message;
        }
        SyncManager sm = getSyncManager();
        // Flattening gives one string plus per-char styles, so positions found in the string map
        // back to styles during the rebuild.
        List<Segment> segments = segmentOrdered(message.method_30937());
        if (segments.isEmpty()) {
            return message;
        }
        String raw = joinSegments(segments);
        int arrow = arrowIndex(raw);
        // An arrow at index 0 leaves no header text to search, so both 0 and -1 return the message
        // unchanged.
        if (arrow <= 0) {
            return message;
        }
        String before = raw.substring(0, arrow);
        boolean reverse = containsDelimiter(before);
        if (reverse) {
            return markBeforeArrow(message);
        }
        List<class_2583> styles = expandStyles(segments);
        Matcher matcher = WORD_PATTERN.matcher(before);
        int highlighted = 0;
        boolean found = false;
        class_5250 out = class_2561.method_43470(StringDecoder.decode(3));
        while (matcher.find()) {
            String candidate = before.substring(matcher.start(), matcher.end());
            if (ChatDecorator.containsFriendName(candidate)) {
                continue;
            }
            boolean self = isSelfName(candidate);
            boolean trusted = sm != null && sm.isTrustedName(candidate);
            if (!self && !trusted && !reverse) {
                continue;
            }
            // leadingMarkerEnd keeps the badge after a LEADING_PATTERN prefix at the very start.
            // For example, a prefix ending at 4 and a word starting at 2 put the badge at 4.
            int markStart = Math.max(matcher.start(), leadingMarkerEnd(before));
            found = true;
            // Every range goes through appendWrapped, so the new badge is the only delimiter in
            // the rebuilt text.
            appendWrapped(out, raw, styles, highlighted, markStart);
            out.method_10852(class_2561.method_43470(badgePrefix()).method_10862(badgeStyle(class_2583.field_24360)));
            appendWrapped(out, raw, styles, markStart, matcher.end());
            highlighted = matcher.end();
            // Only the first qualifying word gets a badge.
            break;
        }
        if (!found) {
            return message;
        }
        appendWrapped(out, raw, styles, highlighted, raw.length());
        // The rebuilt text also goes through markBeforeArrow. That call returns it unchanged when
        // isTrailingSpaceAt sees the new badge directly before the name it finds.
        return markBeforeArrow(out);
    }

    public static class_2561 markArrowHeader(class_2561 message) {
        return markBeforeArrow(message);
    }

    /**
     * Moves an existing badge in the header, the text before the earliest arrow, so it sits
     * directly before the first word that is a self name or accepted by isTrustedName. A header
     * without a badge or without such a word is returned as is.
     */
    public static class_2561 markBeforeArrow(class_2561 message) {
        if (message == null) {
            return null;
        }
        if (!ChatDecorator.hasSeparatorComponent(message)) {
            return message;
        }
        List<Segment> segments = segmentOrdered(message.method_30937());
        if (segments.isEmpty()) {
            return message;
        }
        String raw = joinSegments(segments);
        int arrow = arrowIndex(raw);
        if (arrow <= 0) {
            return message;
        }
        String before = raw.substring(0, arrow);
        if (!containsDelimiter(before)) {
            return message;
        }
        int nameIndex = findNameIndex(before);
        if (nameIndex < 0) {
            return message;
        }
        List<class_2583> styles = expandStyles(segments);
        class_5250 out = class_2561.method_43470(StringDecoder.decode(3));
        // The start never falls inside a leading LEADING_PATTERN prefix. If a badge already ends
        // exactly at the start, nothing needs moving.
        int start = Math.max(nameIndex, leadingMarkerEnd(before));
        if (isTrailingSpaceAt(before, start)) {
            return message;
        }
        // Header ranges go through appendWrapped, which drops the old badge. The body from the
        // arrow on goes through appendRange and keeps any delimiters it holds.
        appendWrapped(out, raw, styles, 0, start);
        out.method_10852(class_2561.method_43470(badgePrefix()).method_10862(badgeStyle(class_2583.field_24360)));
        appendWrapped(out, raw, styles, start, arrow);
        appendRange(out, raw, styles, arrow, raw.length());
        return out;
    }

    /**
     * Only ordered text containing the glyph checked by containsBadgeGlyph is converted back into
     * a component, run through markBeforeArrow and flattened again. An empty rebuild falls back to
     * the original.
     */
    public static class_5481 highlightOrdered(class_5481 original) {
        if (original == null) {
            return null;
        }
        if (!containsBadgeGlyph(original)) {
            return original;
        }
        List<Segment> segments = segmentOrdered(original);
        if (segments.isEmpty()) {
            return original;
        }
        List<Segment> updated = segmentOrdered(markBeforeArrow(toText(segments)).method_30937());
        return updated.isEmpty() ? original : toOrderedText(updated);
    }

    /**
     * Returns null when the mod instance is missing; every caller treats that as no accepted
     * names.
     */
    private static SyncManager getSyncManager() {
        CrystallVisual instance = CrystallVisual.getInstance();
        return instance == null ? null : instance.getUserSyncManager();
    }

    /**
     * Uses only isTrustedName, without self names. matched is a one-element array so the recursive
     * rebuild can report a hit. When nothing matched, the original instance comes back rather than
     * the rebuilt copy.
     */
    private static class_2561 applyHighlight(class_2561 message) {
        SyncManager sm = getSyncManager();
        if (sm == null) {
            return message;
        }
        boolean[] matched = new boolean[]{false};
        class_2561 result = replaceMatches(message, sm::isTrustedName, false, matched);
        return matched[0] ? result : message;
    }

    /**
     * Adds self names to isTrustedName; without a SyncManager only self names can match. When
     * nothing matched, the decorated component is returned, not the input.
     */
    public static class_2561 highlightMatching(class_2561 message) {
        class_2561 decorated = ChatDecorator.decorateComponent(message);
        SyncManager sm = getSyncManager();
        Predicate<String> predicate = raw -> isSelfName(raw)
                || (sm != null && sm.isTrustedName(raw));
        boolean[] matched = new boolean[]{false};
        class_2561 result = replaceMatches(decorated, predicate, true, matched);
        return matched[0] ? result : decorated;
    }

    /**
     * Builds a one-line diagnostic string. It holds up to eight WORD_PATTERN tokens, each tagged
     * by whether it matched, the match count, listSize (-1 without a SyncManager) and whether
     * result's text has a delimiter. Failures are reported in the returned string instead of
     * thrown.
     */
    public static String debugDump(class_2561 component, class_2561 result) {
        try {
            SyncManager sm = getSyncManager();
            String raw = component == null ? StringDecoder.decode(3) : component.getString();
            Matcher matcher = WORD_PATTERN.matcher(raw);
            ArrayList<String> tokens = new ArrayList<>();
            int matches = 0;
            // find runs before the size check, so scanning stops once eight tokens are collected.
            while (matcher.find() && tokens.size() < 8) {
                String token = raw.substring(matcher.start(), matcher.end());
                boolean trusted = (isSelfName(token)
                        || (sm != null && sm.isTrustedName(token)));
                if (trusted) {
                    ++matches;
                }
                tokens.add(token + (trusted ? StringDecoder.decode(190) : StringDecoder.decode(3)));
            }
            return "listSize=" + (sm == null ? -1 : sm.trustedCount())
                    + " len=" + raw.length()
                    + " tokens=" + tokens
                    + " matched=" + matches
                    + " badgeInResult=" + (result != null && containsDelimiter(result.getString()));
        } catch (Throwable t) {
            return "debug failed: " + t;
        }
    }

    /**
     * Depth-first rebuild. The node's own content goes through replaceMatchesIn, then node's own
     * siblings are appended to the result, each processed once, after any children the rebuilt
     * content already holds. The matched flag is shared by the whole traversal.
     */
    private static class_2561 replaceMatches(class_2561 node, Predicate<String> predicate, boolean badgeOnMatch, boolean[] matched) {
        if (node == null) {
            return null;
        }
        class_2561 result = replaceMatchesIn(node, predicate, badgeOnMatch, matched);
        if (result == null) {
            result = node;
        }
        // A node without siblings needs no copy; its rebuilt content is the answer.
        if (node.method_10855().isEmpty()) {
            return result;
        }
        // Only when the content came back as the node itself does the copy still carry the old
        // children. They are cleared before the processed ones are added; otherwise each would
        // appear twice.
        class_5250 out = result.method_27661();
        if (result == node) {
            out.method_10855().clear();
        }
        for (class_2561 sibling : node.method_10855()) {
            out.method_10852(replaceMatches(sibling, predicate, badgeOnMatch, matched));
        }
        return out;
    }

    /**
     * Rebuilds one node's own content by type, ignoring its children. class_8828 text is
     * tokenised, class_2578 is resolved to one name and tested whole, and class_2588 has its
     * arguments rewritten. Any other content returns the node itself.
     */
    private static class_2561 replaceMatchesIn(class_2561 node, Predicate<String> predicate, boolean badgeOnMatch, boolean[] matched) {
        class_2583 style = node.method_10866();
        class_7417 content = node.method_10851();
        if (content instanceof class_8828) {
            String text = ((class_8828) content).comp_737();
            class_2561 highlighted = highlightTokensImpl(text, style, predicate, badgeOnMatch);
            if (highlighted != null) {
                matched[0] = true;
                return highlighted;
            }
            // Unmatched text is rebuilt without children, since replaceMatches adds the processed
            // siblings itself.
            return class_2561.method_43470(text).method_10862(style);
        }
        if (content instanceof class_2578) {
            class_2578 score = (class_2578) content;
            String objective = score.comp_3079();
            Either<?, ?> holder = score.comp_3078();
            // The name comes from the right side of the Either when it holds a String. Otherwise
            // it comes from the left value's toString passed through ChatDecorator.decorateString.
            // With neither, the node is kept.
            String resolved = holder.right().orElse(null) instanceof String name ? name : null;
            if (resolved == null) {
                Object selector = holder.left().orElse(null);
                resolved = ChatDecorator.decorateString(selector == null ? null : selector.toString());
            }
            if (resolved == null) {
                return node;
            }
            class_5250 scoreText = class_2561.method_43466(resolved, objective).method_10862(style);
            // Unlike text contents, the whole resolved name is tested once, and a hit puts the
            // badge in front via prependBadge.
            if (predicate.test(resolved)) {
                matched[0] = true;
                return prependBadge(scoreText);
            }
            return scoreText;
        }
        if (content instanceof class_2588) {
            class_2588 translatable = (class_2588) content;
            Object[] oldArgs = contentArgs(translatable);
            // When the arguments cannot be read, the rebuild uses an empty argument array.
            Object[] newArgs = oldArgs == null ? new Object[0] : new Object[oldArgs.length];
            if (oldArgs != null) {
                for (int i = 0; i < oldArgs.length; ++i) {
                    Object arg = oldArgs[i];
                    // Component arguments are rebuilt recursively and share the same matched flag.
                    if (arg instanceof class_2561) {
                        newArgs[i] = replaceMatches((class_2561) arg, predicate, badgeOnMatch, matched);
                        continue;
                    }
                    if (arg instanceof String) {
                        String textArg = (String) arg;
                        // String arguments are tokenised with class_2583.field_24360 rather than
                        // the node's style.
                        class_2561 highlightedArg = highlightTokensImpl(textArg, class_2583.field_24360, predicate, badgeOnMatch);
                        if (highlightedArg != null) {
                            matched[0] = true;
                        }
                        newArgs[i] = highlightedArg != null ? highlightedArg : textArg;
                        continue;
                    }
                    newArgs[i] = arg;
                }
            }
            String key = contentKey(translatable);
            // A missing or blank key keeps the node, since no replacement can be built without it.
            if (key == null || key.isBlank()) {
                return node;
            }
            String fallback = contentFallback(translatable);
            // method_48322 is used when a fallback string was read and method_43469 otherwise. The
            // node's style is reapplied either way.
            class_5250 out = fallback == null
                    ? class_2561.method_43469(key, newArgs)
                    : class_2561.method_48322(key, fallback, newArgs);
            return out.method_10862(style);
        }
        return node;
    }

    /**
     * Builds a new root holding the styled badge prefix followed by method_27661 of message.
     */
    private static class_2561 prependBadge(class_2561 message) {
        if (message == null) {
            return null;
        }
        return class_2561.method_43470(StringDecoder.decode(3))
                .method_10852(class_2561.method_43470(badgePrefix()).method_10862(badgeStyle(class_2583.field_24360)))
                .method_10852(message.method_27661());
    }

    /**
     * Checks the rendered string of the whole component for any delimiter form.
     */
    private static boolean hasMention(class_2561 message) {
        if (message == null) {
            return false;
        }
        return containsDelimiter(message.getString());
    }

    private static boolean containsDelimiter(String raw) {
        if (raw == null || raw.isEmpty()) {
            return false;
        }
        return findDelimiter(raw, 0, raw.length()) >= 0;
    }

    // Looks for U+2726 (four pointed star) in the rendered text.
    private static boolean containsBadgeGlyph(class_5481 original) {
        // A one-element array, because the visitor lambda cannot assign a local.
        boolean[] found = new boolean[]{false};
        original.accept((index, style, codePoint) -> {
            if (codePoint == 10022) {
                found[0] = true;
                return false;
            }
            return true;
        });
        return found[0];
    }

    private static class_2561 markAfterIndent(class_2561 message) {
        if (message == null) {
            return null;
        }
        List<Segment> segments = segmentOrdered(message.method_30937());
        if (segments.isEmpty()) {
            return message;
        }
        String raw = joinSegments(segments);
        if (!containsDelimiter(raw)) {
            return message;
        }
        List<class_2583> styles = expandStyles(segments);
        class_5250 out = class_2561.method_43470(StringDecoder.decode(3));
        int base = leadingWhitespace(raw);
        appendRange(out, raw, styles, 0, base);
        out.method_10852(class_2561.method_43470(badgePrefix()).method_10862(badgeStyle(class_2583.field_24360)));
        appendWrapped(out, raw, styles, base, raw.length());
        return out;
    }

    /**
     * Moves an existing badge to the break point before the first word after the first delimiter.
     * firstTokenAfterDelimiter picks that word and breakIndexBefore picks the spot before it. The
     * text is then rebuilt with every old delimiter removed and one badge at the spot. Text
     * without a delimiter, or with a badge already right at the spot, is returned as is.
     */
    public static class_2561 markBeforeBreak(class_2561 message) {
        if (message == null) {
            return null;
        }
        List<Segment> segments = segmentOrdered(message.method_30937());
        if (segments.isEmpty()) {
            return message;
        }
        String raw = joinSegments(segments);
        if (!containsDelimiter(raw)) {
            return message;
        }
        int nameIndex = firstTokenAfterDelimiter(raw);
        if (nameIndex < 0) {
            return message;
        }
        int breakIndex = breakIndexBefore(raw, nameIndex);
        if (breakIndex >= 0 && breakIndex <= nameIndex) {
            if (isTrailingSpaceAt(raw, breakIndex)) {
                return message;
            }
            List<class_2583> styles = expandStyles(segments);
            class_5250 out = class_2561.method_43470(StringDecoder.decode(3));
            appendWrapped(out, raw, styles, 0, breakIndex);
            out.method_10852(class_2561.method_43470(badgePrefix()).method_10862(badgeStyle(class_2583.field_24360)));
            appendWrapped(out, raw, styles, breakIndex, raw.length());
            return out;
        }
        return message;
    }

    // Rebuilds the message with every badge delimiter removed.
    private static class_2561 stripBadges(class_2561 message) {
        if (message == null) {
            return null;
        }
        List<Segment> segments = segmentOrdered(message.method_30937());
        if (segments.isEmpty()) {
            return message;
        }
        String raw = joinSegments(segments);
        if (!containsDelimiter(raw)) {
            return message;
        }
        List<class_2583> styles = expandStyles(segments);
        class_5250 out = class_2561.method_43470(StringDecoder.decode(3));
        appendWrapped(out, raw, styles, 0, raw.length());
        return out;
    }

    public static class_5481 markOrderedWithBadge(class_5481 original) {
        if (original == null) {
            return null;
        }
        if (!containsBadgeGlyph(original)) {
            return original;
        }
        List<Segment> segments = segmentOrdered(original);
        if (segments.isEmpty()) {
            return original;
        }
        List<Segment> updated = segmentOrdered(markBeforeBreak(toText(segments)).method_30937());
        return updated.isEmpty() ? original : toOrderedText(updated);
    }

    /**
     * Compares against method_7334 of field_1724 on the class_310 instance. UUID equality is
     * checked first, then a case-insensitive name match. Any missing link in that chain gives
     * false.
     */
    private static boolean isSelfPlayer(UUID uuid, String nickname) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1724.method_7334() == null) {
            return false;
        }
        UUID selfUuid = mc.field_1724.method_7334().getId();
        if (uuid != null && selfUuid != null && uuid.equals(selfUuid)) {
            return true;
        }
        String selfName = mc.field_1724.method_7334().getName();
        return nickname != null && selfName != null && nickname.equalsIgnoreCase(selfName);
    }

    /**
     * Besides the plain name match, also accepts the self name after ChatDecorator.resolveName,
     * but only when resolving changed it beyond case.
     */
    private static boolean isSelfName(String token) {
        if (token == null || token.isBlank()) {
            return false;
        }
        if (isSelfPlayer(null, token)) {
            return true;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1724.method_7334() == null) {
            return false;
        }
        String selfName = mc.field_1724.method_7334().getName();
        String plain = ChatDecorator.resolveName(selfName);
        return !plain.equalsIgnoreCase(selfName) && token.equalsIgnoreCase(plain);
    }

    private static class_2561 decorateRecursive(class_2561 message) {
        if (message == null) {
            return null;
        }
        class_5250 copy = message.method_27661();
        copy.method_10862(withBadgeColor(copy.method_10866()));
        if (!copy.method_10855().isEmpty()) {
            for (int i = 0; i < copy.method_10855().size(); ++i) {
                copy.method_10855().set(i, decorateRecursive(copy.method_10855().get(i)));
            }
        }
        return copy;
    }

    /**
     * Returns null rather than the message when no token matched, so markMentionImpl can try the
     * next name form.
     */
    private static class_2561 markExactName(class_2561 message, String name) {
        if (message == null || name == null || name.isBlank()) {
            return null;
        }
        boolean[] matched = new boolean[]{false};
        class_2561 result = markExactNameIn(message, name, matched);
        return matched[0] ? result : null;
    }

    /**
     * Same tree rebuild as replaceMatches. When the node came back unchanged, the copied children
     * are cleared before each original child is processed and re-added, which keeps them from
     * appearing twice.
     */
    private static class_2561 markExactNameIn(class_2561 node, String name, boolean[] matched) {
        if (node == null) {
            return null;
        }
        class_2561 result = markExactNameNode(node, name, matched);
        if (result == null) {
            result = node;
        }
        if (node.method_10855().isEmpty()) {
            return result;
        }
        class_5250 out = result.method_27661();
        if (result == node) {
            out.method_10855().clear();
        }
        for (class_2561 child : node.method_10855()) {
            out.method_10852(markExactNameIn(child, name, matched));
        }
        return out;
    }

    /**
     * Only class_8828 contents are searched; each token equal to name ignoring case gets a badge
     * through highlightTokens. All other contents are kept.
     */
    private static class_2561 markExactNameNode(class_2561 node, String name, boolean[] matched) {
        class_2583 style = node.method_10866();
        class_7417 content = node.method_10851();
        if (content instanceof class_8828) {
            String text = ((class_8828) content).comp_737();
            class_2561 marked = highlightTokens(text, style, token -> token.equalsIgnoreCase(name));
            if (marked != null) {
                matched[0] = true;
                return marked;
            }
        }
        return node;
    }

    /**
     * Flattens the message, finds a word with findMatchIndex and inserts the badge at
     * breakIndexBefore that word, removing other delimiters. Null means no word was found. The
     * message itself comes back when a badge already sits at the spot.
     */
    private static class_2561 markFirstMatch(class_2561 message, String token, String plain) {
        if (message == null) {
            return null;
        }
        List<Segment> segments = segmentOrdered(message.method_30937());
        if (segments.isEmpty()) {
            return null;
        }
        String raw = joinSegments(segments);
        int index = findMatchIndex(raw, 0, token, plain);
        if (index < 0) {
            return null;
        }
        int breakIndex = breakIndexBefore(raw, index);
        if (breakIndex < 0 || breakIndex > index) {
            breakIndex = Math.max(0, index);
        }
        if (isTrailingSpaceAt(raw, breakIndex)) {
            return message;
        }
        List<class_2583> styles = expandStyles(segments);
        class_5250 out = class_2561.method_43470(StringDecoder.decode(3));
        appendWrapped(out, raw, styles, 0, breakIndex);
        out.method_10852(class_2561.method_43470(badgePrefix()).method_10862(badgeStyle(class_2583.field_24360)));
        appendWrapped(out, raw, styles, breakIndex, raw.length());
        return out;
    }

    /**
     * Runs three passes from the from index onward, each returning its first hit. Pass one tries
     * whole-word regex matches of plain, then token. Pass two looks for a WORD_PATTERN token equal
     * to token ignoring case. Pass three takes any word without a containsFriendName hit, or else
     * the first word of all. For example, plain bob in 'hi bob_x, bob!' skips bob_x because an
     * underscore follows, and returns 10.
     */
    private static int findMatchIndex(String raw, int from, String token, String plain) {
        if (raw == null || raw.isEmpty()) {
            return -1;
        }
        int start = Math.max(0, Math.min(from, raw.length()));
        String[] candidates = new String[]{plain, token};
        for (String candidate : candidates) {
            if (candidate == null || candidate.isBlank()) {
                continue;
            }
            // Keeps the compiled whole-word patterns from growing without bound.
            if (PATTERN_CACHE.size() > 512) {
                PATTERN_CACHE.clear();
            }
            // The pattern is case-insensitive with Unicode case folding, quotes the name
            // literally, and requires no letter, digit or underscore directly on either side.
            Pattern pattern = PATTERN_CACHE.computeIfAbsent(candidate, p -> Pattern.compile(
                    "(?iu)(?<![\\p{L}\\p{N}_])" + Pattern.quote(p) + "(?![\\p{L}\\p{N}_])"));
            Matcher exact = pattern.matcher(raw);
            if (exact.find(start)) {
                return exact.start();
            }
        }
        if (token != null && !token.isBlank()) {
            Matcher ci = WORD_PATTERN.matcher(raw);
            ci.region(start, raw.length());
            while (ci.find()) {
                if (!token.equalsIgnoreCase(ci.group())) continue;
                return ci.start();
            }
        }
        Matcher loose = WORD_PATTERN.matcher(raw);
        loose.region(start, raw.length());
        int firstFallback = -1;
        while (loose.find()) {
            if (!ChatDecorator.containsFriendName(loose.group())) {
                return loose.start();
            }
            // Remembers the first friend-name word in case every word turns out to be one.
            if (firstFallback >= 0) continue;
            firstFallback = loose.start();
        }
        return firstFallback;
    }

    /**
     * A null style starts from class_2583.field_24360 before BADGE_COLOR is applied through
     * method_27703.
     */
    private static class_2583 withBadgeColor(class_2583 style) {
        class_2583 base = style == null ? class_2583.field_24360 : style;
        return base.method_27703(BADGE_COLOR);
    }

    /**
     * Adds method_10982(true) and BADGE_FONT on top. highlightTokensImpl passes the surrounding
     * text style as the base; the other insertions start from field_24360.
     */
    private static class_2583 badgeStyle(class_2583 style) {
        return withBadgeColor(style)
                .method_10982(true)
                .method_27704(BADGE_FONT);
    }

    /**
     * Visits every code point and merges consecutive ones with equal style into one Segment; null
     * styles count as class_2583.field_24360. Code points outside the BMP are appended as two
     * chars, so segment lengths stay in UTF-16 units like the rest of the index math. Empty input
     * gives an empty list.
     */
    private static List<Segment> segmentOrdered(class_5481 original) {
        ArrayList<Segment> segments = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        class_2583[] current = new class_2583[]{null};
        original.accept((index, style, codePoint) -> {
            class_2583 resolved = style == null ? class_2583.field_24360 : style;
            // current starts as null, so the first code point always opens a run. A Segment is
            // added only after current is set, so none gets a null style.
            if (current[0] == null || !current[0].equals(resolved)) {
                if (!builder.isEmpty()) {
                    segments.add(new Segment(current[0], builder.toString()));
                    builder.setLength(0);
                }
                current[0] = resolved;
            }
            builder.appendCodePoint(codePoint);
            return true;
        });
        if (!builder.isEmpty()) {
            segments.add(new Segment(current[0], builder.toString()));
        }
        return segments;
    }

    /**
     * Indices in the joined string line up with expandStyles, which lets appendRange look up
     * styles by position.
     */
    private static String joinSegments(List<Segment> segments) {
        StringBuilder builder = new StringBuilder();
        for (Segment segment : segments) {
            builder.append(segment.text);
        }
        return builder.toString();
    }

    // One style entry per UTF-16 char of the joined text.
    private static List<class_2583> expandStyles(List<Segment> segments) {
        ArrayList<class_2583> styles = new ArrayList<>();
        for (Segment segment : segments) {
            class_2583 style = segment.style == null ? class_2583.field_24360 : segment.style;
            for (int i = 0; i < segment.text.length(); ++i) {
                styles.add(style);
            }
        }
        return styles;
    }

    /**
     * Past the end it repeats the last style, so a range reaching beyond the list still gets
     * styled. Negative indexes and an empty list get class_2583.field_24360.
     */
    private static class_2583 styleAt(List<class_2583> styles, int index) {
        if (styles.isEmpty() || index < 0) {
            return class_2583.field_24360;
        }
        if (index >= styles.size()) {
            return styles.getLast();
        }
        return styles.get(index) == null ? class_2583.field_24360 : styles.get(index);
    }

    /**
     * Appends raw[start, end) as one child per run of equal styles, with start clamped to 0 and
     * end to the text length. For example, 'abc' with styles A, A, B yields 'ab' in A, then 'c' in
     * B. Delimiters inside the range are copied as they are.
     */
    private static void appendRange(class_5250 out, String raw, List<class_2583> styles, int start, int end) {
        if (out == null || raw == null || start >= end) {
            return;
        }
        int index = Math.max(0, start);
        int last = Math.min(end, raw.length());
        while (index < last) {
            class_2583 style = styleAt(styles, index);
            int next = index + 1;
            while (next < last && styleAt(styles, next).equals(style)) {
                ++next;
            }
            out.method_10852(class_2561.method_43470(raw.substring(index, next)).method_10862(style));
            index = next;
        }
    }

    // Appends the range, skipping existing badge delimiters and the whitespace after them.
    private static void appendWrapped(class_5250 out, String raw, List<class_2583> styles, int start, int end) {
        // Lets a badge be reinserted anywhere without doubling. 'a ' + prefix + '  b' copies as 'a
        // ' then 'b', because the prefix and the whitespace after it are skipped.
        if (out == null || raw == null || start >= end) {
            return;
        }
        int current = Math.max(0, start);
        int limit = Math.min(end, raw.length());
        while (current < limit) {
            int delim = findDelimiter(raw, current, limit);
            if (delim < 0 || delim >= limit) {
                appendRange(out, raw, styles, current, limit);
                return;
            }
            appendRange(out, raw, styles, current, delim);
            current = delim + delimiterLength(raw, delim);
            while (current < limit && Character.isWhitespace(raw.charAt(current))) {
                ++current;
            }
        }
    }

    /**
     * Returns where a LEADING_PATTERN match ends, but only if the first match found starts at 0.
     * Otherwise it returns 0, so callers can use the result as a lower bound for the badge
     * position.
     */
    private static int leadingMarkerEnd(String raw) {
        if (raw == null || raw.isEmpty()) {
            return 0;
        }
        Matcher matcher = LEADING_PATTERN.matcher(raw);
        if (matcher.find() && matcher.start() == 0) {
            return matcher.end();
        }
        return 0;
    }

    /**
     * Returns the smallest index of any of the six arrow chars, or -1 if none occurs. In 'a » b >
     * c' the » at 2 wins over the > at 6.
     */
    private static int arrowIndex(String raw) {
        if (raw == null || raw.isEmpty()) {
            return -1;
        }
        int best = -1;
        char[] charArray = new char[]{'>', '\u00bb', '\u21e8', '\u2192', '\u27a4', '\u279c'};
        for (char arrow : charArray) {
            int index = raw.indexOf(arrow);
            if (index < 0 || best >= 0 && index >= best) continue;
            best = index;
        }
        return best;
    }

    /**
     * Steps back over whitespace before start, then returns where the preceding word begins; a
     * word ending in ']' is taken back to the last '[' before it. In '[Mod] Bob' with start 6 it
     * returns 0. With only whitespace before start, or a preceding word over 48 chars, start
     * itself is returned.
     */
    private static int wordStartBefore(String raw, int start) {
        if (raw == null || start <= 0 || start > raw.length()) {
            return Math.max(0, start);
        }
        int index = start;
        while (index > 0 && Character.isWhitespace(raw.charAt(index - 1))) {
            --index;
        }
        if (index <= 0) {
            return Math.max(0, start);
        }
        if (raw.charAt(index - 1) == ']') {
            int open = raw.lastIndexOf(91, index - 1);
            if (open >= 0) {
                return open;
            }
        }
        int wordStart = index;
        while (wordStart > 0 && !Character.isWhitespace(raw.charAt(wordStart - 1))) {
            --wordStart;
        }
        while (wordStart < index && Character.isWhitespace(raw.charAt(wordStart))) {
            ++wordStart;
        }
        String word = raw.substring(wordStart, index).trim();
        if (word.isBlank() || word.length() > 48) {
            return Math.max(0, start);
        }
        return wordStart;
    }

    /**
     * Tries three choices in order for where a badge goes before the word at start. First is
     * arrowIndexAt, the word or bracket group before the last delimiter ahead of start. Next is a
     * separator from ChatDecorator.findSeparatorIndex. Last is the word before start, found after
     * stepping over a delimiter followed only by whitespace. Start 0 or out of range yields max(0,
     * start).
     */
    private static int breakIndexBefore(String raw, int start) {
        if (raw == null || start <= 0 || start > raw.length()) {
            return Math.max(0, start);
        }
        int arrow = arrowIndexAt(raw, start);
        if (arrow >= 0) {
            return arrow;
        }
        int separator = ChatDecorator.findSeparatorIndex(raw, start);
        if (separator >= 0 && separator < start) {
            return separator;
        }
        int end = start;
        while (end > 0 && Character.isWhitespace(raw.charAt(end - 1))) {
            --end;
        }
        int delimiter = findLastDelimiter(raw, 0, end);
        if (delimiter >= 0) {
            int contentStart = delimiter + delimiterLength(raw, delimiter);
            boolean blank = true;
            for (int i = contentStart; i < end; ++i) {
                if (Character.isWhitespace(raw.charAt(i))) continue;
                blank = false;
                break;
            }
            if (blank) {
                end = delimiter;
                while (end > 0 && Character.isWhitespace(raw.charAt(end - 1))) {
                    --end;
                }
            }
        }
        return wordStartBefore(raw, end);
    }

    private static int breakIndexAfter(String raw, int start) {
        if (raw == null || start <= 0 || start > raw.length()) {
            return -1;
        }
        int arrow = arrowIndexAt(raw, start);
        if (arrow >= 0) {
            int next = findLastDelimiter(raw, arrow, Math.min(start, raw.length()));
            int classStart = next >= 0 ? next : start;
            String nameAfter = raw.substring(arrow, classStart).trim();
            return isSignificant(nameAfter) ? arrow : -1;
        }
        int end = start;
        while (end > 0 && Character.isWhitespace(raw.charAt(end - 1))) {
            --end;
        }
        int delimiter = findLastDelimiter(raw, 0, end);
        if (delimiter >= 0) {
            int contentStart = delimiter + delimiterLength(raw, delimiter);
            boolean blank = true;
            for (int i = contentStart; i < end; ++i) {
                if (Character.isWhitespace(raw.charAt(i))) continue;
                blank = false;
                break;
            }
            if (blank) {
                end = delimiter;
                while (end > 0 && Character.isWhitespace(raw.charAt(end - 1))) {
                    --end;
                }
            }
        }
        int wordStart = wordStartBefore(raw, end);
        if (wordStart < 0 || wordStart >= end) {
            return -1;
        }
        String previousWord = raw.substring(wordStart, end).trim();
        return isSignificant(previousWord) ? wordStart : -1;
    }

    private static boolean isSignificant(String token) {
        if (token == null) {
            return false;
        }
        String clean = token.trim();
        if (clean.isBlank() || clean.length() > 48) {
            return false;
        }
        boolean letter = false;
        int i = 0;
        while (i < clean.length()) {
            int codePoint = clean.codePointAt(i);
            if (Character.isLetterOrDigit(codePoint)) {
                letter = true;
                break;
            }
            i += Character.charCount(codePoint);
        }
        return letter || clean.codePointCount(0, clean.length()) >= 1;
    }

    /**
     * Finds the last delimiter before position and returns the start of the word just before it,
     * or the '[' opening a bracket group that ends there. For '[Mod] ' + prefix + 'Bob', with
     * position at Bob, it returns 0. No delimiter, or only whitespace before it, gives -1.
     */
    private static int arrowIndexAt(String raw, int position) {
        if (raw == null || raw.isEmpty()) {
            return -1;
        }
        int delimiter = findLastDelimiter(raw, 0, Math.min(position, raw.length()));
        if (delimiter < 0) {
            return -1;
        }
        int end = delimiter;
        while (end > 0 && Character.isWhitespace(raw.charAt(end - 1))) {
            --end;
        }
        if (end <= 0) {
            return -1;
        }
        if (raw.charAt(end - 1) == ']') {
            int open = raw.lastIndexOf(91, end - 1);
            if (open >= 0) {
                return open;
            }
        }
        int start = end;
        while (start > 0 && !Character.isWhitespace(raw.charAt(start - 1))) {
            --start;
        }
        return start < end ? start : -1;
    }

    /**
     * Built on each call from badgePrefix, so all three forms follow BADGE_LABEL and MARKER.
     */
    private static String[] delimiters() {
        return new String[]{badgePrefix(), badgePrefix().trim(), MARKER};
    }

    /**
     * Returns the earliest start among the forms within [start, end). A form counts by where it
     * starts, so it may run past end. Returns -1 when none starts in range.
     */
    private static int findDelimiter(String raw, int start, int end) {
        if (raw == null || raw.isEmpty()) {
            return -1;
        }
        int index = Math.max(0, start);
        int last = Math.min(Math.max(index, end), raw.length());
        int found = -1;
        for (String marker : delimiters()) {
            int position;
            if (marker == null || marker.isEmpty() || (position = raw.indexOf(marker, index)) < index || position >= last || found >= 0 && position >= found) continue;
            found = position;
        }
        return found;
    }

    /**
     * Returns the latest start among the forms in [start, end), found with lastIndexOf from end -
     * 1. Equal positions keep the form listed first.
     */
    private static int findLastDelimiter(String raw, int start, int end) {
        if (raw == null || raw.isEmpty()) {
            return -1;
        }
        int index = Math.max(0, start);
        int last = Math.min(Math.max(index, end), raw.length());
        int found = -1;
        for (String marker : delimiters()) {
            int position;
            if (marker == null || marker.isEmpty() || (position = raw.lastIndexOf(marker, Math.max(0, last - 1))) < index || position >= last || position <= found) continue;
            found = position;
        }
        return found;
    }

    /**
     * Length of the longest form starting at index, or 0 when none does. Because badgePrefix is
     * the trimmed label plus a space, a badge followed by a space is measured with that space.
     */
    private static int delimiterLength(String raw, int index) {
        if (raw == null || index < 0 || index >= raw.length()) {
            return 0;
        }
        int length = 0;
        for (String marker : delimiters()) {
            if (marker == null || marker.isEmpty() || !raw.startsWith(marker, index) || marker.length() <= length) continue;
            length = marker.length();
        }
        return length;
    }

    /**
     * Rebuilds a component with one child per nonempty segment, each carrying its segment's style;
     * null styles become class_2583.field_24360.
     */
    private static class_2561 toText(List<Segment> segments) {
        class_5250 out = class_2561.method_43470(StringDecoder.decode(3));
        for (Segment segment : segments) {
            if (segment == null || segment.text == null || segment.text.isEmpty()) continue;
            out.method_10852(class_2561.method_43470(segment.text)
                    .method_10862(segment.style == null ? class_2583.field_24360 : segment.style));
        }
        return out;
    }

    /**
     * Completes the round trip used by highlightOrdered and markOrderedWithBadge by turning the
     * rebuilt component back into a class_5481 via method_30937.
     */
    private static class_5481 toOrderedText(List<Segment> segments) {
        return toText(segments).method_30937();
    }

    /**
     * Passes null names, so findMatchIndex goes straight to its loose pass: the first word after
     * the first delimiter without a containsFriendName hit, else the first word there. Without a
     * delimiter the search starts at 0.
     */
    private static int firstTokenAfterDelimiter(String raw) {
        if (raw == null || raw.isEmpty()) {
            return -1;
        }
        int delim = findDelimiter(raw, 0, raw.length());
        return findMatchIndex(raw, delim < 0 ? 0 : delim + delimiterLength(raw, delim), null, null);
    }

    /**
     * Returns the first WORD_PATTERN token that is a self name or accepted by isTrustedName.
     * Unlike the other scans, this one does not skip friend names.
     */
    private static int findNameIndex(String raw) {
        if (raw == null || raw.isEmpty()) {
            return -1;
        }
        SyncManager sm = getSyncManager();
        Matcher matcher = WORD_PATTERN.matcher(raw);
        while (matcher.find()) {
            String token = raw.substring(matcher.start(), matcher.end());
            if (isSelfName(token)) {
                return matcher.start();
            }
            if (sm != null && sm.isTrustedName(token)) {
                return matcher.start();
            }
        }
        return -1;
    }

    // True when only whitespace lies between the last delimiter before index and index itself.
    private static boolean isTrailingSpaceAt(String raw, int index) {
        // Callers use this to avoid a second badge: when their chosen spot already follows a
        // delimiter with only whitespace between, they return the message unchanged. An index
        // right at the end of a delimiter counts too.
        if (raw == null || index < 0) {
            return false;
        }
        int delim = findLastDelimiter(raw, 0, index);
        if (delim < 0) {
            return false;
        }
        int pos = delim + delimiterLength(raw, delim);
        while (pos < index && pos < raw.length() && Character.isWhitespace(raw.charAt(pos))) {
            ++pos;
        }
        return pos == index;
    }

    private static int leadingWhitespace(String raw) {
        if (raw == null || raw.isEmpty()) {
            return 0;
        }
        int index = 0;
        while (index < raw.length() && Character.isWhitespace(raw.charAt(index))) {
            ++index;
        }
        return index;
    }

    /**
     * Looks up a public no-argument method on class_2588 by name and returns null when it is
     * absent. That null makes contentArgs, contentKey and contentFallback return null in turn.
     */
    private static Method lookupMethod(String name) {
        try {
            return class_2588.class.getMethod(name);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A ReflectiveOperationException from the call yields null, and replaceMatchesIn then uses an
     * empty argument array.
     */
    private static Object[] contentArgs(class_2588 content) {
        if (CONTENT_ARGS_METHOD == null) {
            return null;
        }
        try {
            return (Object[]) CONTENT_ARGS_METHOD.invoke(content);
        }
        catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A null or blank key makes replaceMatchesIn keep the original node.
     */
    private static String contentKey(class_2588 content) {
        if (CONTENT_KEY_METHOD == null) {
            return null;
        }
        try {
            return (String) CONTENT_KEY_METHOD.invoke(content);
        }
        catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A null result selects method_43469 instead of method_48322 in replaceMatchesIn.
     */
    private static String contentFallback(class_2588 content) {
        if (CONTENT_FALLBACK_METHOD == null) {
            return null;
        }
        try {
            return (String) CONTENT_FALLBACK_METHOD.invoke(content);
        }
        catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static class_2561 highlightTokens(String raw, class_2583 style, Predicate<String> predicate) {
        return highlightTokensImpl(raw, style, predicate, false);
    }

    /**
     * Splits raw with WORD_PATTERN and puts a badge before each token the predicate accepts,
     * skipping friend names. The badge goes where wordStartBefore points. It returns null when
     * nothing matched, so callers can tell a hit from plain text. '[Mod] Bob hi' with Bob accepted
     * yields badge, '[Mod] ', 'Bob', ' hi', all in the given style except the badge.
     */
    private static class_2561 highlightTokensImpl(String raw, class_2583 style, Predicate<String> predicate, boolean appendBadge) {
        if (raw == null || raw.isEmpty() || predicate == null) {
            return null;
        }
        Matcher matcher = WORD_PATTERN.matcher(raw);
        int cursor = 0;
        boolean replaced = false;
        class_2583 base = style == null ? class_2583.field_24360 : style;
        class_5250 out = class_2561.method_43470(StringDecoder.decode(3)).method_10862(base);
        while (matcher.find()) {
            String token = raw.substring(matcher.start(), matcher.end());
            if (ChatDecorator.containsFriendName(token) || !predicate.test(token)) continue;
            replaced = true;
            int wordStart = wordStartBefore(raw, matcher.start());
            // The clamp keeps the badge from reaching back into text already emitted for an
            // earlier match, or past the token itself.
            if (wordStart < cursor || wordStart > matcher.start()) {
                wordStart = matcher.start();
            }
            if (wordStart > cursor) {
                out.method_10852(class_2561.method_43470(raw.substring(cursor, wordStart)).method_10862(base));
            }
            out.method_10852(class_2561.method_43470(badgePrefix()).method_10862(badgeStyle(base)));
            if (matcher.start() > wordStart) {
                out.method_10852(class_2561.method_43470(raw.substring(wordStart, matcher.start())).method_10862(base));
            }
            out.method_10852(class_2561.method_43470(token).method_10862(base));
            cursor = matcher.end();
        }
        if (!replaced) {
            return null;
        }
        if (cursor < raw.length()) {
            out.method_10852(class_2561.method_43470(raw.substring(cursor)).method_10862(base));
        }
        return out;
    }

    /**
     * A run of consecutive code points that share one style, as produced by segmentOrdered.
     */
    static final class Segment {
        final class_2583 style;
        final String text;

        Segment(class_2583 style, String text) {
            this.style = style;
            this.text = text;
        }
    }

    /**
     * BADGE_COLOR and BADGE_FONT style every inserted badge through badgeStyle.
     */
    private static final class_5251 BADGE_COLOR = class_5251.method_27717(5592575);
    /**
     * WORD_PATTERN decides what counts as a word in every token scan: name lookup, loose matching,
     * debugDump and highlightTokensImpl.
     */
    private static final Pattern WORD_PATTERN =
            Pattern.compile(StringDecoder.decode(4108));
    /**
     * LEADING_PATTERN marks a prefix at the start of a header that a badge is placed after, never
     * inside.
     */
    private static final Pattern LEADING_PATTERN =
            Pattern.compile(StringDecoder.decode(4109));
    /**
     * Maps a name to its compiled whole-word pattern and is shared across calls; findMatchIndex
     * clears it wholesale once it holds more than 512 entries.
     */
    private static final Map<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<>();
    private static final class_2960 BADGE_FONT = class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(4110));
    /**
     * Looked up once at class load; a null here makes the matching accessor return null on every
     * call.
     */
    private static final Method CONTENT_ARGS_METHOD = lookupMethod(StringDecoder.decode(4111));
    private static final Method CONTENT_KEY_METHOD = lookupMethod(StringDecoder.decode(4112));
    private static final Method CONTENT_FALLBACK_METHOD = lookupMethod(StringDecoder.decode(4113));
}
