/*
 * Keeps a cached view of the current media session by running MediaBridge queries on a single
 * daemon worker thread and passing each result back through the pendingSnapshot slot. poll or
 * applyPending take that slot on the caller's thread. poll drives the cycle: it restarts the
 * worker when needed, detects overdue queries, applies any waiting snapshot through applySnapshot
 * and, once the poll interval has passed, submits the next query guarded by the pending flag.
 * Track and play/pause commands go to the same worker, which sends the action and then re-queries
 * on a fixed delay schedule, while a quick-poll window shortens poll's interval. Applied snapshots
 * update title, artist, an extrapolated playback position and a class_1043 built from the artwork
 * bytes, kept in a six-entry cache keyed by the hash of those bytes.
 */
package ru.seltaro.crystallvisual.media;

import lib.bundled.media.MediaSessionHandle;
import strings.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.volume.MediaBridge;
import ru.seltaro.crystallvisual.volume.ThreadState;
import ru.seltaro.crystallvisual.system.volume.control.MediaAction;

/**
 * Опрашивает мультимедийную сессию на отдельном фоновом потоке и применяет полученные снимки
 * на вызывающем потоке.
 *
 * <p>Класс также хранит текстуры обложек, повторно использует уже загруженные и освобождает
 * те, что больше не нужны.</p>
 */
public final class MediaSessionTracker {
    /**
     * Read once at class load from system properties whose keys are decoded at runtime;
     * Boolean.getBoolean is true only when the property equals "true", ignoring case, so tracking
     * stays on unless that property is set.
     */
    private static final boolean enabled = !Boolean.getBoolean(StringDecoder.decode(841));
    private static final boolean debugLogging = Boolean.getBoolean(StringDecoder.decode(842));
    /**
     * Long.getLong and Integer.getInteger fall back to the shown defaults when the property is
     * absent or not a number; pollIntervalMs is the normal gap between queries and
     * quickPollIntervalMs the gap used inside the window that actionGraceMs opens after a command.
     */
    private static final long pollIntervalMs = Long.getLong(StringDecoder.decode(843), 450L);
    private static final long quickPollIntervalMs = Long.getLong(StringDecoder.decode(844), 120L);
    private static final long actionGraceMs = Long.getLong(StringDecoder.decode(845), 4000L);
    /**
     * staleMs bounds how long a local play/pause toggle overrides contrary query results in
     * smoothPlayingState; timeoutMs is how long poll waits for a query before calling
     * handleTimeout, and maxFailures is the timeout count that disables tracking.
     */
    private static final long staleMs = Long.getLong(StringDecoder.decode(846), 900L);
    private static final long timeoutMs = Long.getLong(StringDecoder.decode(847), 5000L);
    private static final int maxFailures = Integer.getInteger(StringDecoder.decode(848), 3);
    /**
     * Sentinel the worker stores when a query yields null or throws; poll and applyPending compare
     * it by identity, so it is never applied as real metadata.
     */
    private static final MediaBridge.MediaSnapshot emptySnapshot = new MediaBridge.MediaSnapshot(
        StringDecoder.decode(3), StringDecoder.decode(3), StringDecoder.decode(3), false, 0L, 0L, null, null);
    /**
     * Artwork keyed by Arrays.hashCode of its bytes; cacheOrder holds the same keys from least to
     * most recently used and is locked explicitly around its compound remove-and-add updates.
     */
    private final Map<Integer, class_1043> textureCache = new ConcurrentHashMap<>();
    private final List<Integer> cacheOrder = Collections.synchronizedList(new ArrayList<>());
    /**
     * pending stays true from the submit of a query until its task finishes, which stops a second
     * query from being queued; requestStartMs holds the submit time for the timeout check and is 0
     * when nothing is outstanding.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);
    private final AtomicReference<MediaBridge.MediaSnapshot> pendingSnapshot = new AtomicReference<>();
    private volatile long requestStartMs;
    private volatile int failures;
    /**
     * Used on the caller's thread; handleTimeout and shutdown null it so that the next poll or
     * command recreates it through start.
     */
    private ExecutorService executor;
    private volatile boolean disabled;
    /**
     * Volatile because the worker reads snapshot, session and lastAppliedMs to build each query
     * while the caller's thread replaces them.
     */
    private volatile MediaBridge.MediaSnapshot snapshot;
    private volatile MediaSessionHandle session;
    private volatile String title = StringDecoder.decode(3);
    private volatile String artist = StringDecoder.decode(3);
    /**
     * texture and textureHash change only through the texture helpers reached from poll,
     * applyPending and shutdown; textureHash 0 means there is no current texture.
     */
    private class_1043 texture;
    private int textureHash;
    private long lastQueryMs;
    /**
     * quickPollUntilMs is when the fast-poll window set by dispatchAction ends; snapshotChangedMs
     * stamps the last local play/pause toggle and returns to 0 once smoothPlayingState stops
     * overriding.
     */
    private volatile long quickPollUntilMs;
    private volatile long snapshotChangedMs;
    private volatile long lastAppliedMs;
    /**
     * positionStartMs is when positionMs was taken, so getPositionMs can add the time elapsed
     * since then; a value of 0 freezes the position.
     */
    private long durationMs;
    private long positionMs;
    private long positionStartMs;

    /**
     * Создаёт фоновый однопоточный исполнитель, если он ещё не создан или уже остановлен.
     *
     * <p>Если отслеживание отключено системным свойством, метод только помечает службу как
     * отключённую и возвращается.</p>
     */
    public void start() {
        if (!enabled) {
            disabled = true;
            return;
        }
        // Also rebuilds the executor after handleTimeout or shutdown; while the worker is alive,
        // repeated calls do nothing.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(() -> {
                    boolean started = false;
                    try {
                        // ThreadState.exit runs only when enter reported true, so a refused or
                        // failed enter is never paired with an exit.
                        started = ThreadState.enter();
                        task.run();
                    } finally {
                        if (started) {
                            ThreadState.exit();
                        }
                    }
                }, StringDecoder.decode(840));
                // A daemon worker does not keep the JVM alive if a query hangs.
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    /**
     * Обрабатывает превышение времени ожидания результата фонового опроса.
     *
     * <p>Сбрасывает ожидающий снимок, останавливает исполнитель, учитывает очередную ошибку и при
     * достижении порога окончательно отключает службу.</p>
     */
    private void handleTimeout() {
        // The field is cleared before shutdownNow so that poll sees no executor and start builds a
        // new one; shutdownNow interrupts the hung query.
        ExecutorService executor = this.executor;
        this.executor = null;
        pending.set(false);
        pendingSnapshot.set(null);
        requestStartMs = 0L;
        if (executor != null) {
            executor.shutdownNow();
        }
        // Any query that finishes sets failures back to 0 in its finally block, so with the
        // default limit of 3 the third timeout without a finished query in between sets disabled,
        // after which poll and applyPending return EMPTY.
        failures++;
        CrystallVisual.LOGGER.warn(StringDecoder.decode(833), Long.valueOf(timeoutMs), Integer.valueOf(failures));
        if (failures >= maxFailures) {
            disabled = true;
            CrystallVisual.LOGGER.warn(StringDecoder.decode(834), Integer.valueOf(failures));
        }
    }

    /**
     * Освобождает внутренние ресурсы и возвращает компонент в исходное состояние.
     *
     * <p>Останавливает исполнитель, освобождает текстуры и кэш, очищает метаданные и счётчики.</p>
     */
    public void shutdown() {
        this.pendingSnapshot.set(null);
        this.pending.set(false);
        this.requestStartMs = 0L;
        this.failures = 0;
        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }
        // releaseTexture runs first so texture is null during clearTextureCache, and a current
        // texture that lives in the cache is closed with the other entries instead of being
        // skipped.
        releaseTexture();
        clearTextureCache();
        this.snapshot = null;
        this.session = null;
        this.lastAppliedMs = 0L;
        this.durationMs = 0L;
        this.positionMs = 0L;
        this.positionStartMs = 0L;
    }

    /**
     * Применяет готовый снимок сессии и при необходимости ставит новый запрос в фоновый поток.
     *
     * <p>Сначала проверяет, не превышено ли время ожидания предыдущего запроса, затем забирает
     * свежий снимок. Пустой ответ очищает сессию только спустя время после последнего
     * применённого снимка. Когда истёк интервал опроса, отправляет новый асинхронный запрос,
     * не блокируя вызывающий поток.</p>
     *
     * @return результат с флагами {@code mediaChanged} и {@code cleared}
     */
    public MediaSessionInfo poll() {
        // Restarts the worker lazily, including after a timeout shut it down; once disabled is set
        // the next check returns EMPTY anyway.
        if (enabled && (this.executor == null || this.executor.isShutdown())) {
            start();
        }
        if (disabled) {
            return MediaSessionInfo.EMPTY;
        }
        // With the default 5000 ms, a query submitted at t=1000 and still pending at t=6001
        // triggers handleTimeout, and this call reports nothing.
        if (this.pending.get() && requestStartMs > 0L && System.currentTimeMillis() - requestStartMs > timeoutMs) {
            handleTimeout();
            return MediaSessionInfo.EMPTY;
        }
        ExecutorService executor = this.executor;
        if (executor == null || executor.isShutdown()) {
            return MediaSessionInfo.EMPTY;
        }
        boolean changed = false;
        boolean cleared = false;
        long currentTimeMillis = System.currentTimeMillis();
        // getAndSet takes the waiting result exactly once, so a snapshot the worker stores after
        // this point is kept for the next call.
        MediaBridge.MediaSnapshot andSet = pendingSnapshot.getAndSet(null);
        if (andSet != null) {
            if (andSet == emptySnapshot) {
                // An empty result clears state only 6000 ms after the last real snapshot: after
                // one applied at t=10000, an empty result at t=14000 is ignored and one at t=16500
                // clears, so short gaps in the session do not wipe the display.
                if (this.snapshot != null && currentTimeMillis - lastAppliedMs >= 6000L) {
                    logDebug(StringDecoder.decode(835));
                    clearSession();
                    cleared = true;
                }
            } else {
                this.lastAppliedMs = currentTimeMillis;
                logDebug("applying media snapshot owner='" + andSet.owner() + "' title='" + andSet.title() + "'");
                changed = applySnapshot(andSet);
            }
        }
        long interval;
        // Inside the window dispatchAction opens, queries run every 120 ms by default instead of
        // 450 ms; dispatchAction also zeroes lastQueryMs, so the next call passes the interval
        // check at once.
        interval = currentTimeMillis < this.quickPollUntilMs ? quickPollIntervalMs : pollIntervalMs;
        if (currentTimeMillis - this.lastQueryMs < interval) {
            return new MediaSessionInfo(changed, cleared);
        }
        // At most one query may be outstanding; the compareAndSet below handles a claim that
        // happens between this check and the submit.
        if (this.pending.get()) {
            return new MediaSessionInfo(changed, cleared);
        }
        this.lastQueryMs = currentTimeMillis;
        if (!this.pending.compareAndSet(false, true)) {
            return new MediaSessionInfo(changed, cleared);
        }
        requestStartMs = currentTimeMillis;
        try {
            executor.submit(() -> {
                try {
                    // The worker reads snapshot, session and lastAppliedMs when it runs, so each
                    // query is based on whatever state was applied before it started.
                    MediaBridge.MediaSnapshot next = MediaBridge.query(session,
                            snapshot == null ? null : snapshot.owner(), snapshot, lastAppliedMs);
                    // A null result becomes the emptySnapshot sentinel, which lets the caller's
                    // thread tell "nothing found" apart from "no result yet".
                    this.pendingSnapshot.set(next == null ? emptySnapshot : next);
                } catch (Throwable error) {
                    CrystallVisual.LOGGER.debug(StringDecoder.decode(839), error);
                    this.pendingSnapshot.set(emptySnapshot);
                    return;
                } finally {
                    // Runs on success and on failure, so a finished query releases pending, stops
                    // the timeout clock and resets the failure count.
                    this.pending.set(false);
                    this.requestStartMs = 0L;
                    this.failures = 0;
                }
            });
        } catch (RejectedExecutionException ex) {
            // Rejection happens once the executor has been shut down; the flags are released so
            // that a later poll can submit again after start rebuilds it.
            this.pending.set(false);
            this.requestStartMs = 0L;
        }
        return new MediaSessionInfo(changed, cleared);
    }

    /**
     * Применяет уже полученный снимок сессии, не ставя новый запрос. Сообщает, изменилась ли
     * сессия и была ли она очищена.
     *
     * @return состояние обновлений, полученных за текущую итерацию
     */
    public MediaSessionInfo applyPending() {
        if (disabled) {
            return MediaSessionInfo.EMPTY;
        }
        boolean changed = false;
        boolean cleared = false;
        long currentTimeMillis = System.currentTimeMillis();
        // Same application step as poll, but without restarting the worker, checking timeouts or
        // submitting a query; it returns EMPTY when no result is waiting.
        MediaBridge.MediaSnapshot andSet = pendingSnapshot.getAndSet(null);
        if (andSet == null) {
            return MediaSessionInfo.EMPTY;
        }
        if (andSet == emptySnapshot) {
            // Applies the same 6000 ms rule as poll before an empty result may clear the session.
            if (this.snapshot != null && currentTimeMillis - lastAppliedMs >= 6000L) {
                logDebug(StringDecoder.decode(835));
                clearSession();
                cleared = true;
            }
        } else {
            this.lastAppliedMs = currentTimeMillis;
            logDebug("applying media snapshot owner='" + andSet.owner() + "' title='" + andSet.title() + "'");
            changed = applySnapshot(andSet);
        }
        return new MediaSessionInfo(changed, cleared);
    }

    /**
     * A paused snapshot counts as media only when its title or artist, with null replaced by
     * decoded string 3, is not empty.
     */
    public boolean hasMedia() {
        if (this.snapshot == null) {
            return false;
        }
        return this.snapshot.playing()
            || !nullToEmpty(this.snapshot.title()).isEmpty()
            || !nullToEmpty(this.snapshot.artist()).isEmpty();
    }

    public boolean isPlaying() {
        return this.snapshot != null && this.snapshot.playing();
    }

    /**
     * Returns the display form set by applySnapshot, where an empty title becomes decoded string
     * 506; getRawTitle returns the snapshot's own value instead.
     */
    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getRawTitle() {
        return this.snapshot == null ? StringDecoder.decode(3) : nullToEmpty(this.snapshot.title());
    }

    public String getRawArtist() {
        return this.snapshot == null ? StringDecoder.decode(3) : nullToEmpty(this.snapshot.artist());
    }

    public long getReportedDurationMs() {
        return this.snapshot == null ? 0L : this.snapshot.durationMs();
    }

    /**
     * Remembers the last positive reported duration, so a snapshot reporting 0 or less leaves the
     * previous value in place here.
     */
    public long getDurationMs() {
        if (this.snapshot != null && this.snapshot.durationMs() > 0L) {
            durationMs = this.snapshot.durationMs();
        }
        return durationMs;
    }

    /**
     * While playing, the position is extrapolated: positionMs 30000 taken 5000 ms ago gives 35000,
     * clamped to 32000 if durationMs is 32000; when paused, or when positionStartMs is 0, the
     * stored value is returned as is.
     */
    public long getPositionMs() {
        if (this.snapshot != null && this.snapshot.playing() && positionStartMs > 0L) {
            long elapsed = positionMs + Math.max(0L, System.currentTimeMillis() - positionStartMs);
            return durationMs > 0L ? Math.min(elapsed, durationMs) : elapsed;
        }
        return positionMs;
    }

    public MediaSessionHandle getSession() {
        return session;
    }

    /**
     * Passes the current raw title so runActionSequence keeps re-querying until the title differs;
     * true means only that the command was queued.
     */
    public boolean previousTrack() {
        return dispatchAction(MediaAction.PREVIOUS, isPlaying(), getRawTitle());
    }

    /**
     * Freezes the extrapolated position on pause and restarts its clock on resume, then flips the
     * local play state at once so the display reacts before the player reports back.
     */
    public boolean togglePlayPause() {
        boolean playing = isPlaying();
        if (playing) {
            positionMs = getPositionMs();
            positionStartMs = 0L;
        } else {
            positionStartMs = System.currentTimeMillis();
        }
        toggleLocalPlayingState();
        // The state before the toggle is passed as expected, so the follow-up queries stop once
        // the player reports the opposite state.
        return dispatchAction(MediaAction.PLAY_PAUSE, playing, null);
    }

    public boolean nextTrack() {
        return dispatchAction(MediaAction.NEXT, isPlaying(), getRawTitle());
    }

    /**
     * May be null; the returned object is closed once it is replaced while not cached, or evicted
     * from the cache while not current.
     */
    public class_1043 getArtworkTexture() {
        return texture;
    }

    /**
     * Queues the command on the worker behind any pending query, opens the quick-poll window (4000
     * ms by default) and zeroes lastQueryMs so that the next poll queries at once.
     */
    private boolean dispatchAction(MediaAction mediaAction, boolean expected, String expectedTitle) {
        if (!enabled) {
            return false;
        }
        start();
        ExecutorService executor = this.executor;
        if (executor == null || executor.isShutdown()) {
            return false;
        }
        quickPollUntilMs = System.currentTimeMillis() + actionGraceMs;
        lastQueryMs = 0L;
        try {
            executor.submit(() -> {
                runActionSequence(mediaAction, expected, expectedTitle);
            });
            return true;
        } catch (RejectedExecutionException ex) {
            return false;
        }
    }

    private void runActionSequence(MediaAction mediaAction, boolean expected, String expectedTitle) {
        try {
            // A failure in resolving the session or sending the action is logged at debug level,
            // and the follow-up queries still run.
            MediaBridge.sendAction((MediaSessionHandle) MediaBridge.resolveSession(session), mediaAction);
        } catch (Throwable ex) {
            CrystallVisual.LOGGER.debug(StringDecoder.decode(836), mediaAction, ex);
        }
        // Повторно опрашивает сессию, пока результат действия не станет виден
        long[] delays;
        if (mediaAction == MediaAction.PLAY_PAUSE) {
            delays = new long[]{0L, 80L, 180L, 350L, 650L, 1100L};
        } else {
            delays = new long[]{0L, 120L, 280L, 500L, 900L, 1400L, 2200L};
        }
        // delays are offsets from the start, so each wait is the gap to the previous offset: for
        // PLAY_PAUSE the sleeps are 80, 100, 170, 300 and 450 ms, 1100 ms in all; for track
        // changes they are 120, 160, 220, 400, 500 and 800 ms, 2200 ms in all.
        long previous = 0L;
        for (long delay : delays) {
            long wait = Math.max(0L, delay - previous);
            previous = delay;
            if (wait > 0L) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and stops; a shutdownNow from handleTimeout or
                    // shutdown ends the sequence this way.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            try {
                MediaBridge.MediaSnapshot next = MediaBridge.query(session,
                    snapshot == null ? null : snapshot.owner(), snapshot, lastAppliedMs);
                if (next == null) {
                    continue;
                }
                // Each non-null result is published even before the action shows, so intermediate
                // states still reach poll.
                pendingSnapshot.set(next);
                // For track changes, an unknown or blank old title cannot be compared, so the
                // whole schedule runs; otherwise the sequence ends as soon as the title differs.
                if (mediaAction == MediaAction.PLAY_PAUSE) {
                    // expected is the play state before the toggle, so equality means the change
                    // has not shown yet.
                    if (next.playing() == expected) {
                        continue;
                    }
                } else if (expectedTitle == null
                    || expectedTitle.isBlank()
                    || Objects.equals(nullToEmpty(next.title()), expectedTitle)) {
                    continue;
                }
                // Reached once the expected change is visible in the latest query.
                return;
            } catch (Throwable ex) {
                CrystallVisual.LOGGER.debug(StringDecoder.decode(837), ex);
            }
        }
    }

    /**
     * Replaces the snapshot with one that has the inverted play flag and the frozen positionMs,
     * and stamps snapshotChangedMs so smoothPlayingState keeps this flag against contrary query
     * results for up to staleMs.
     */
    private void toggleLocalPlayingState() {
        MediaBridge.MediaSnapshot current = this.snapshot;
        if (current == null) {
            return;
        }
        // The artwork array is copied, so the new snapshot does not share it with the previous
        // one.
        byte[] bs = current.artwork();
        this.snapshot = new MediaBridge.MediaSnapshot(
            current.owner(),
            current.title(),
            current.artist(),
            !current.playing(),
            current.durationMs(),
            positionMs,
            bs == null ? null : Arrays.copyOf(bs, bs.length),
            current.session()
        );
        snapshotChangedMs = System.currentTimeMillis();
    }

    /**
     * Returns true when owner, title, artist or play state differ from the current snapshot after
     * smoothing; in that case duration and position are taken from the snapshot as given.
     */
    private boolean applySnapshot(MediaBridge.MediaSnapshot mediaSnapshot) {
        if (mediaSnapshot == null) {
            clearSession();
            return false;
        }
        MediaBridge.MediaSnapshot applied;
        boolean sourceChanged = differsFromCurrent(applied = smoothPlayingState(mediaSnapshot));
        if (sourceChanged) {
            durationMs = 0L;
            positionMs = 0L;
        }
        snapshot = applied;
        session = applied.session();
        title = blankToPlaceholder(applied.title());
        artist = sanitizeArtist(applied.artist());
        long max = Math.max(0L, applied.durationMs());
        long max1 = Math.max(0L, applied.positionMs());
        if (sourceChanged) {
            durationMs = max;
            // Position is clamped to a known duration: a reported 200000 with duration 180000
            // becomes 180000.
            if (max > 0L && max1 > max) {
                max1 = max;
            }
            positionMs = max1;
            // Restarts the extrapolation clock from the newly reported position.
            positionStartMs = System.currentTimeMillis();
        } else {
            if (max > 0L) {
                durationMs = max;
            } else if (applied.durationMs() == 0L) {
                durationMs = 0L;
            }
            if (durationMs > 0L && max1 > durationMs) {
                max1 = durationMs;
            }
            positionMs = max1;
            positionStartMs = System.currentTimeMillis();
        }
        // Runs for every applied snapshot; artwork that has not changed only refreshes its place
        // in the cache.
        updateTexture(applied.artwork());
        return sourceChanged;
    }

    /**
     * Drops everything tied to the session but keeps the artwork cache, so a session that comes
     * back can reuse its decoded artwork.
     */
    private void clearSession() {
        snapshot = null;
        session = null;
        title = StringDecoder.decode(3);
        artist = StringDecoder.decode(3);
        releaseTexture();
        lastAppliedMs = 0L;
        durationMs = 0L;
        positionMs = 0L;
        positionStartMs = 0L;
    }

    /**
     * Checks run in this order: a matching non-zero hash with a live texture only touches the
     * cache; missing or empty bytes release the current texture; a cached entry is reused;
     * otherwise the bytes are decoded, cached and made current, and a failed decode releases the
     * current texture.
     */
    private void updateTexture(byte[] byArray) {
        int hash;
        hash = byArray == null ? 0 : Arrays.hashCode(byArray);
        if (hash != 0 && hash == textureHash && texture != null) {
            touchCache(hash);
            return;
        }
        if (byArray == null || byArray.length == 0) {
            releaseTexture();
            return;
        }
        class_1043 cached = textureCache.get(hash);
        if (cached != null) {
            setTexture(hash, cached);
            touchCache(hash);
            return;
        }
        class_1043 created = decodeTexture(byArray);
        if (created == null) {
            releaseTexture();
            return;
        }
        // Caching before setTexture puts the new id at the most recent end of cacheOrder, so the
        // eviction loop in cacheTexture cannot remove it.
        cacheTexture(hash, created);
        setTexture(hash, created);
    }

    /**
     * Closes the current class_1043 only when it is not the cache entry under textureHash; cached
     * entries are closed on eviction or by clearTextureCache.
     */
    private void releaseTexture() {
        if (texture != null) {
            int hash;
            hash = textureCache.getOrDefault(Integer.valueOf(textureHash), null) == texture ? 1 : 0;
            if (hash == 0) {
                texture.close();
            }
        }
        texture = null;
        textureHash = 0;
    }

    /**
     * An IOException while reading yields null, which updateTexture treats as a failed decode;
     * other throwables propagate after the stream close is tried, with any close failure attached
     * as suppressed.
     */
    private class_1043 decodeTexture(byte[] byArray) {
        ByteArrayInputStream stream = new ByteArrayInputStream(byArray);
        class_1043 texture;
        try {
            class_1011 nativeImage = class_1011.method_4309(stream);
            texture = new class_1043(nativeImage);
        } catch (Throwable ex) {
            try {
                try {
                    stream.close();
                } catch (Throwable closeEx) {
                    ex.addSuppressed(closeEx);
                }
                throw ex;
            } catch (IOException ioEx) {
                return null;
            }
        }
        try {
            stream.close();
        } catch (IOException ex) {
        }
        return texture;
    }

    /**
     * The replaced texture is closed only when the cache does not hold it; setting the same object
     * again leaves it open.
     */
    private void setTexture(int id, class_1043 newTexture) {
        if (texture != null && texture != newTexture) {
            int hash;
            hash = textureCache.getOrDefault(Integer.valueOf(textureHash), null) == texture ? 1 : 0;
            if (hash == 0) {
                texture.close();
            }
        }
        texture = newTexture;
        textureHash = id;
    }

    /**
     * Re-adding an id moves it to the most recent end; an evicted object that is still current
     * stays open here and is closed later by releaseTexture or setTexture, because it is no longer
     * in the cache.
     */
    private void cacheTexture(int id, class_1043 newTexture) {
        textureCache.put(id, newTexture);
        synchronized (cacheOrder) {
            cacheOrder.remove(Integer.valueOf(id));
            cacheOrder.add(Integer.valueOf(id));
            // Хранит не более шести обложек, вытесняя самые давние
            while (cacheOrder.size() > 6) {
                Integer evicted = cacheOrder.remove(0);
                class_1043 old = textureCache.remove(evicted);
                if (old != null && old != texture) {
                    old.close();
                }
            }
        }
    }

    private void touchCache(int id) {
        synchronized (cacheOrder) {
            cacheOrder.remove(Integer.valueOf(id));
            cacheOrder.add(Integer.valueOf(id));
        }
    }

    /**
     * The current texture is skipped here and closed by releaseTexture once it is no longer in the
     * cache; shutdown calls releaseTexture first, so nothing is skipped there.
     */
    private void clearTextureCache() {
        for (Map.Entry entry : textureCache.entrySet()) {
            class_1043 value = (class_1043) entry.getValue();
            if (value != null && value != texture) {
                value.close();
            }
        }
        textureCache.clear();
        synchronized (cacheOrder) {
            cacheOrder.clear();
        }
    }

    private static String nullToEmpty(String string) {
        return string == null ? StringDecoder.decode(3) : string;
    }

    /**
     * Null and empty titles become decoded string 506; a title made only of whitespace is kept as
     * is.
     */
    private static String blankToPlaceholder(String string) {
        String s = nullToEmpty(string);
        return s.isEmpty() ? StringDecoder.decode(506) : s;
    }

    /**
     * Only null is replaced; the artist text is otherwise returned unchanged.
     */
    private static String sanitizeArtist(String string) {
        return nullToEmpty(string);
    }

    /**
     * Logs at info level, but only when the debug system property is set, so these messages do not
     * depend on the logger's own level.
     */
    private static void logDebug(String string) {
        if (debugLogging) {
            CrystallVisual.LOGGER.info(StringDecoder.decode(838), string);
        }
    }

    /**
     * Lets a local toggle win over queries that still report the old play state: after a toggle at
     * t=0, a same-source snapshot at t=500 with the opposite flag is rebuilt with the local flag,
     * while one at t=1000 exceeds the default 900 ms and is taken as is. Every pass-through resets
     * snapshotChangedMs, which ends the override early.
     */
    private MediaBridge.MediaSnapshot smoothPlayingState(MediaBridge.MediaSnapshot mediaSnapshot) {
        if (mediaSnapshot != null && this.snapshot != null && snapshotChangedMs > 0L) {
            if (System.currentTimeMillis() - snapshotChangedMs > staleMs) {
                snapshotChangedMs = 0L;
                return mediaSnapshot;
            }
            if (!sameSource(mediaSnapshot, this.snapshot)) {
                snapshotChangedMs = 0L;
                return mediaSnapshot;
            }
            if (mediaSnapshot.playing() == this.snapshot.playing()) {
                snapshotChangedMs = 0L;
                return mediaSnapshot;
            }
            byte[] bs = mediaSnapshot.artwork();
            return new MediaBridge.MediaSnapshot(
                mediaSnapshot.owner(),
                mediaSnapshot.title(),
                mediaSnapshot.artist(),
                this.snapshot.playing(),
                mediaSnapshot.durationMs(),
                mediaSnapshot.positionMs(),
                bs == null ? null : Arrays.copyOf(bs, bs.length),
                mediaSnapshot.session()
            );
        }
        return mediaSnapshot;
    }

    /**
     * Compares owner, title and artist only; a null argument counts as a different source.
     */
    private static boolean sameSource(MediaBridge.MediaSnapshot mediaSnapshot, MediaBridge.MediaSnapshot mediaSnapshot2) {
        if (mediaSnapshot != null && mediaSnapshot2 != null) {
            return Objects.equals(mediaSnapshot.owner(), mediaSnapshot2.owner())
                && Objects.equals(mediaSnapshot.title(), mediaSnapshot2.title())
                && Objects.equals(mediaSnapshot.artist(), mediaSnapshot2.artist());
        }
        return false;
    }

    /**
     * Unlike sameSource, this also counts a flip of the play state as a change, and it returns
     * true whenever either snapshot is missing.
     */
    private boolean differsFromCurrent(MediaBridge.MediaSnapshot mediaSnapshot) {
        if (mediaSnapshot != null && this.snapshot != null) {
            if (!Objects.equals(mediaSnapshot.owner(), this.snapshot.owner())) {
                return true;
            }
            if (!Objects.equals(mediaSnapshot.title(), this.snapshot.title())) {
                return true;
            }
            if (!Objects.equals(mediaSnapshot.artist(), this.snapshot.artist())) {
                return true;
            }
            return mediaSnapshot.playing() != this.snapshot.playing();
        }
        return true;
    }

    /**
     * Итоговое описание изменений и состояния очистки, возвращаемое методами опроса.
     */
    public static final class MediaSessionInfo {
        private final boolean mediaChanged;
        private final boolean cleared;
        /**
         * Shared result for calls that applied nothing.
         */
        public static final MediaSessionInfo EMPTY = new MediaSessionInfo(false, false);

        public MediaSessionInfo(boolean mediaChanged, boolean cleared) {
            this.mediaChanged = mediaChanged;
            this.cleared = cleared;
        }

        @Override
        public final String toString() {
            return "MediaSessionInfo[mediaChanged=" + mediaChanged + ", cleared=" + cleared + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(mediaChanged, cleared);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // deepEquals on the boxed booleans amounts to plain value equality, which matches
            // hashCode.
            if (object instanceof MediaSessionInfo info) {
                return Objects.deepEquals(mediaChanged, info.mediaChanged)
                    && Objects.deepEquals(cleared, info.cleared);
            }
            return false;
        }

        public boolean isMediaChanged() {
            return mediaChanged;
        }

        public boolean isCleared() {
            return cleared;
        }
    }
}
