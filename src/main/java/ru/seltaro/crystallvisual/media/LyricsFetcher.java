/*
 * Fetches lyrics for a track over HTTP on a background daemon thread and turns them into a
 * time-sorted list of lines that a player can follow by position. start() must run before
 * requestLyrics() or toggle() can do anything, because both need the executor. requestLyrics()
 * resets the shared volatile flags, and the worker fills the synchronized line list and sets the
 * flags again when it finishes. A worker whose result arrives after a newer request changed
 * currentKey drops that result. findLineIndex() then binary-searches the sorted list for the line
 * active at a playback time.
 */
package ru.seltaro.crystallvisual.media;

import strings.StringDecoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LyricsFetcher {

    /**
     * Immutable pair of a start time in milliseconds and the text shown from that time; equality
     * and hashing use both fields.
     */
    public static final class LyricsLine {
        private final long timeMs;
        private final String text;

        public LyricsLine(long timeMs, String text) {
            this.timeMs = timeMs;
            this.text = text;
        }

        @Override
        public final String toString() {
            return "LyricsLine[timeMs=" + timeMs + ", text=" + text + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(timeMs, text);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof LyricsLine other) {
                return timeMs == other.timeMs && Objects.equals(text, other.text);
            }
            return false;
        }

        public long getTimeMs() {
            return timeMs;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Shared between the worker thread and readers; getLines() returns this same wrapped list, so
     * callers that iterate it need to hold its lock, as findLineIndex does.
     */
    private final List<LyricsLine> lines = Collections.synchronizedList(new ArrayList<>());

    /**
     * Created by start() and discarded by stop(); requestLyrics copies it into a local first so a
     * concurrent stop cannot null it mid-check.
     */
    private ExecutorService executor;

    private volatile boolean enabled;

    private volatile boolean loading;

    private volatile boolean loaded;

    /**
     * Once set, toggle() and requestLyrics() do nothing until reset() or stop() clears it.
     */
    private volatile boolean failed;

    /**
     * Identifies the request in flight or last loaded, as "track|artist|durationMs"; workers
     * compare against it to detect that they are stale.
     */
    private volatile String currentKey;

    public void start() {
        // Reuses a live executor, so repeated calls create at most one worker thread.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, StringDecoder.decode(828));
                // A daemon thread does not keep the JVM alive when the program exits.
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public void stop() {
        if (executor != null) {
            // Interrupts any fetch in progress; its late result is then discarded because reset()
            // clears currentKey.
            executor.shutdownNow();
            executor = null;
        }

        reset();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFailed() {
        return failed;
    }

    public List<LyricsLine> getLines() {
        return lines;
    }

    public void reset() {
        enabled = false;
        loaded = false;
        loading = false;
        failed = false;
        currentKey = null;
        lines.clear();
    }

    public void toggle(String trackName, String artistName, long durationMs) {
        if (failed) {
            return;
        }
        // Flips visibility even when lyrics are already loaded; a fetch starts only when turning
        // on with nothing loaded or loading.
        enabled = !enabled;
        if (enabled && !loaded && !loading) {
            requestLyrics(trackName, artistName, durationMs);
        }
    }

    public void requestLyrics(String trackName, String artistName, long durationMs) {
        if (failed) {
            return;
        }

        ExecutorService pool = executor;
        if (pool == null || pool.isShutdown()) {
            return;
        }

        String track = nonNull(trackName);
        String artist = nonNull(artistName);
        // For example "Song|Artist|215000"; two requests with the same key while one is loaded or
        // loading are collapsed into one.
        String key = track + "|" + artist + "|" + durationMs;

        if (currentKey != null && currentKey.equals(key) && (loaded || loading)) {
            return;
        }

        // The key is published before submitting so any older worker that finishes afterwards sees
        // a mismatch and returns.
        currentKey = key;
        lines.clear();
        loaded = false;
        loading = true;
        failed = false;

        pool.submit(() -> {
            try {
                List<LyricsLine> result = fetchLyrics(track, artist, durationMs);

                // A newer request replaced this one while it was running.
                if (!key.equals(currentKey)) {
                    return;
                }

                // Clear and add happen under the list lock so findLineIndex never sees a
                // half-filled list.
                synchronized (lines) {
                    lines.clear();
                    if (result != null) {
                        lines.addAll(result);
                    }
                }

                // An empty result counts as failure and also turns the display off, which blocks
                // later requests.
                boolean success = result != null && !result.isEmpty();
                loaded = true;
                loading = false;
                if (!success) {
                    failed = true;
                    enabled = false;
                } else {
                    failed = false;
                }
            } catch (Throwable ignored) {
                // Any exception ends loading without setting failed, so a later requestLyrics with
                // a different key can still retry.
                if (!key.equals(currentKey)) {
                    return;
                }
                loaded = true;
                loading = false;
            }
        });
    }

    /**
     * Returns the index of the last line whose start time is at or before timeMs, or -1 before the
     * first line. With times 0, 5000 and 9000, a query of 7000 gives 1. This depends on the list
     * being ascending, which both parsers guarantee.
     */
    public int findLineIndex(long timeMs) {
        synchronized (lines) {
            if (lines.isEmpty()) {
                return -1;
            }

            int low = 0;
            int high = lines.size() - 1;
            int result = -1;

            while (low <= high) {
                // The unsigned shift halves the sum without overflow.
                int mid = (low + high) >>> 1;
                LyricsLine line = lines.get(mid);
                if (line.timeMs <= timeMs) {
                    result = mid;
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }

            return result;
        }
    }

    private List<LyricsLine> fetchLyrics(String trackName, String artistName, long durationMs) {
        // The search request goes first; the second URL is tried only if the search gave nothing
        // and a positive duration in seconds is known.
        int duration = durationSeconds(durationMs);

        String url = buildSearchUrl(trackName, artistName, duration);
        String response = readUrl(url);

        // A non-2xx reply still returns its error body from readUrl, so it is not empty here and
        // the fallback is skipped; parsing that body then gives no lines.
        if ((response == null || response.isEmpty()) && duration > 0) {
            url = buildGetUrl(trackName, artistName, duration);
            response = readUrl(url);
        }

        if (response == null || response.isEmpty()) {
            return Collections.emptyList();
        }

        return parseResponse(response, durationMs);
    }

    /**
     * Accepts either a single object or an array of candidate objects, returning the first
     * candidate that yields any lines.
     */
    private List<LyricsLine> parseResponse(String response, long durationMs) {
        try {
            JsonElement root = JsonParser.parseString(response);

            if (root.isJsonObject()) {
                List<LyricsLine> parsed = parseJsonObject(root.getAsJsonObject(), durationMs);
                if (!parsed.isEmpty()) {
                    return parsed;
                }
            } else if (root.isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray()) {
                    if (element.isJsonObject()) {
                        List<LyricsLine> parsed = parseJsonObject(element.getAsJsonObject(), durationMs);
                        if (!parsed.isEmpty()) {
                            return parsed;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // Malformed responses yield no lyrics.
        }

        return Collections.emptyList();
    }

    /**
     * Timed text takes priority; the untimed field is used only when the timed one is missing or
     * empty.
     */
    private List<LyricsLine> parseJsonObject(JsonObject object, long durationMs) {
        String synced = getJsonString(object, StringDecoder.decode(814));
        if (synced != null && !synced.isEmpty()) {
            return parseTimedLines(synced);
        }

        String plain = getJsonString(object, StringDecoder.decode(815));
        if (plain != null && !plain.isEmpty()) {
            return parsePlainLines(plain, durationMs);
        }

        return Collections.emptyList();
    }

    private String getJsonString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }

        // Arrays and nested objects under the key are treated as absent.
        if (!element.isJsonPrimitive()) {
            return null;
        }

        String value = element.getAsString();

        if (value == null) {
            return null;
        }

        return value.replace(StringDecoder.decode(816), StringDecoder.decode(3)).replace(StringDecoder.decode(817), StringDecoder.decode(129));
    }

    /**
     * Untimed text is split into trimmed non-blank lines and spaced evenly from time zero.
     */
    private List<LyricsLine> parsePlainLines(String plain, long durationMs) {
        if (plain == null) {
            return Collections.emptyList();
        }

        String unifiedLineBreaks = plain.replace(StringDecoder.decode(818), StringDecoder.decode(129));
        String[] split = unifiedLineBreaks.split(StringDecoder.decode(129));
        List<String> rawLines = new ArrayList<>();

        for (String raw : split) {
            if (raw == null) {
                continue;
            }
            String trimmed = raw.trim();
            if (!trimmed.isEmpty()) {
                rawLines.add(trimmed);
            }
        }

        if (rawLines.isEmpty()) {
            return Collections.emptyList();
        }

        // Plain lyrics carry no timestamps, so lines are spread evenly over the track.
        long effectiveDuration = durationMs > 0L ? durationMs : 180000L;
        // Dividing by count plus one leaves a gap after the last line. With four lines over 200000
        // ms the step is 40000, giving 0, 40000, 80000 and 120000. With 200 lines over the 180000
        // default the quotient is 895, so the 1500 floor applies.
        long step = Math.max(1500L, effectiveDuration / Math.max(1, rawLines.size() + 1));

        List<LyricsLine> result = new ArrayList<>();
        long currentTime = 0L;

        for (String line : rawLines) {
            result.add(new LyricsLine(currentTime, line));
            currentTime += step;
        }

        return result;
    }

    private List<LyricsLine> parseTimedLines(String synced) {
        if (synced == null) {
            return Collections.emptyList();
        }

        String unifiedLineBreaks = synced.replace(StringDecoder.decode(818), StringDecoder.decode(129));
        String[] split = unifiedLineBreaks.split(StringDecoder.decode(129));
        List<LyricsLine> result = new ArrayList<>();

        for (String rawLine : split) {
            if (rawLine == null || rawLine.isEmpty()) {
                continue;
            }

            int startBracket = rawLine.indexOf('[');
            int endBracket = rawLine.indexOf(']');

            // Only lines that start with a bracket and have at least one character before the
            // closing bracket are kept; text outside this shape is skipped.
            if (startBracket != 0 || endBracket <= 1) {
                continue;
            }

            String timestampText = rawLine.substring(startBracket + 1, endBracket);
            // Only the first bracket tag of a line is read; text after it, possibly empty, is the
            // line.
            String lineText = rawLine.substring(Math.min(rawLine.length(), endBracket + 1)).trim();
            long timestamp = parseTimestamp(timestampText);
            // Tags that do not parse as a time are dropped rather than failing the whole text.
            if (timestamp >= 0L) {
                result.add(new LyricsLine(timestamp, lineText));
            }
        }

        // Sorting is required because findLineIndex binary-searches by time and tags may arrive
        // out of order.
        result.sort((first, second) -> Long.compare(first.timeMs, second.timeMs));
        return result;
    }

    /**
     * Returns -1 for anything that is not a minute part and a seconds part. Minutes 1 and seconds
     * 23.45 give 60000 + 23450 = 83450 ms, within float rounding.
     */
    private long parseTimestamp(String tag) {
        try {
            String[] parts = tag.split(StringDecoder.decode(819));
            if (parts.length < 2) {
                return -1L;
            }

            int minutes = Integer.parseInt(parts[0]);
            float seconds = Float.parseFloat(parts[1]);
            return (long) (minutes * 60000L + seconds * 1000.0f);
        } catch (Exception ignored) {
            return -1L;
        }
    }

    private String buildSearchUrl(String trackName, String artistName, int durationSec) {
        StringBuilder url = new StringBuilder(StringDecoder.decode(820));
        // An unknown duration (-1) is sent as 1 so the parameter is always present.
        int duration = Math.max(1, durationSec);

        url.append("?track_name=")
                .append(encode(trackName))
                .append("&artist_name=")
                .append(encode(artistName))
                .append("&album_name=")
                .append("&duration=")
                .append(duration);

        return url.toString();
    }

    private String buildGetUrl(String trackName, String artistName, int durationSec) {
        StringBuilder url = new StringBuilder(StringDecoder.decode(821));

        url.append(StringDecoder.decode(822))
                .append(encode(trackName))
                .append(StringDecoder.decode(823))
                .append(encode(artistName))
                .append(StringDecoder.decode(824));

        if (durationSec > 0) {
            url.append(StringDecoder.decode(825)).append(durationSec);
        }

        return url.toString();
    }

    /**
     * 215000 ms becomes 215 seconds, 500 stays 500, and zero or negative values give -1, meaning
     * unknown.
     */
    private int durationSeconds(long durationMs) {
        if (durationMs <= 0L) {
            return -1;
        }

        // Values under a second cannot be a track's length in milliseconds, so they are taken as
        // already being in seconds.
        if (durationMs < 1000L) {
            return (int) durationMs;
        }

        return (int) Math.max(1L, durationMs / 1000L);
    }

    private String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? StringDecoder.decode(3) : value, StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
            return StringDecoder.decode(3);
        }
    }

    private String readUrl(String url) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod(StringDecoder.decode(826));
            connection.setRequestProperty(StringDecoder.decode(827), StringDecoder.decode(423));

            int code = connection.getResponseCode();

            // The error stream is read for non-2xx codes; if it is null, the reader throws and the
            // catch returns null.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8))) {
                StringBuilder builder = new StringBuilder();
                String line;

                // readLine drops line terminators, so the returned body is the lines joined with
                // nothing between them.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                return builder.toString();
            }
        } catch (Exception ignored) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String nonNull(String value) {
        return value == null ? StringDecoder.decode(3) : value;
    }
}
