/*
 * Shows a scaled, full-screen list of server entries, pings them in the background, and handles
 * the mouse and keyboard for searching, selecting, joining, adding, editing and deleting.
 * method_25426 loads the local list, merges it with profile entries from the sync manager in
 * filterServers, and starts the pings. Each frame, method_25394 lays everything out on a virtual
 * canvas 1080 units tall and writes each clickable rectangle into a float[4] bounds array;
 * method_25402 then hit-tests those arrays, so clicks are matched against the previous frame's
 * layout. Ping callbacks are handed back to the client thread with client.execute. The static
 * caches of ping results and resolved IPs outlive each screen instance.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2926;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_639;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.minecraft.class_644;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.config.SyncManager;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public final class ServerListScreen extends class_437 implements ClientAccess {
    /**
     * Width of the list panel in virtual units; listX centres the panel using it, while
     * renderPanel passes the same width as a literal.
     */
    private static final float panelWidth = 1000.0f;
    /**
     * Top y of the panel in virtual units; maxVisibleRows also subtracts it from the available
     * height.
     */
    private static final float headerHeight = 168.0f;
    private static final float padding = 12.0f;
    private static final float leftInset = 22.0f;
    /**
     * Height of the strip at the top of the panel that holds the title, refresh button and search
     * box; entries start this far below the panel's top edge.
     */
    private static final float footerHeight = 68.0f;
    /**
     * Height of one entry. Scroll limits, row positions, culling and hit rectangles are all
     * multiples of it.
     */
    private static final float rowHeight = 64.0f;
    /**
     * Height of the strip at the bottom of the panel that holds the action buttons; renderPanel
     * places it at panel bottom minus this value.
     */
    private static final float bottomBarHeight = 76.0f;
    private static final Color titleColor = HudRenderer.TEXT_PRIMARY;
    private static final Color textColor = HudRenderer.TEXT_SECONDARY;
    private static final Color accentColor = HudRenderer.TEXT_FAINT;
    private static final Color secondaryColor = HudRenderer.TEXT_DISABLED;
    private static final Color dimColor = HudRenderer.OUTLINE_LIGHT;
    private static final Color mutedColor = HudRenderer.OUTLINE_DARK;
    private static final Color hoverColor = HudRenderer.SHADOW_COLOR;
    private static final Color dangerColor = HudRenderer.ACCENT_RED;
    private static final Color deleteBackground = new Color(224, 110, 110, 140);
    private static final AtomicInteger threadCounter = new AtomicInteger();
    /**
     * Shared by every instance: five daemon threads run the address resolution and ping
     * submission, and daemon status lets the JVM exit while tasks are still queued. threadCounter
     * only numbers the thread names.
     */
    private static final ExecutorService pingExecutor = Executors.newFixedThreadPool(5, runnable -> {
        Thread thread = new Thread(runnable, "Crystall Server Pinger #" + threadCounter.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private final class_437 parentScreen;
    private class_641 serverList;
    private final class_644 serverPinger;
    /**
     * Decoded icon textures keyed by serverKey; method_25432 closes and clears them.
     */
    private final Map<String, class_1043> iconCache = new HashMap<String, class_1043>();
    /**
     * Keys whose icon loadIcon has already tried to build. For these loadIcon returns null until a
     * ping callback removes the key, so a missing or broken icon is tried again only after a new
     * ping result.
     */
    private final Set<String> iconLoading = new HashSet<String>();
    /**
     * Identity set of entries with a ping task queued or running. It is synchronized because the
     * render thread adds to it and the executor threads remove from it. It keeps a second ping for
     * the same object from being queued.
     */
    private final Set<class_642> pinging = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    /**
     * Ping start time per entry. expirePingTimes reads it every frame to enforce the 7-second
     * timeout, and successful or failed pings remove their entry.
     */
    private final Map<class_642, Long> pingStartTimes = new ConcurrentHashMap<class_642, Long>();
    /**
     * Static snapshot of the last label, player data and ping per serverKey. When a ping starts,
     * pingServer copies it into any entry whose field_3757 is blank, so a freshly opened screen
     * shows earlier results at once.
     */
    private static final Map<String, ServerSelection> selectionCache = new ConcurrentHashMap<String, ServerSelection>();
    /**
     * Static map from serverKey to the numeric host address, filled at most once per key on an
     * executor thread. filterServers reads it so a search can also match the resolved IP.
     */
    private static final Map<String, String> resolvedAddresses = new ConcurrentHashMap<String, String>();
    /**
     * updateScale sets this to window method_4502 divided by 1080, so all layout works in a
     * virtual space 1080 units tall.
     */
    private float guiScale = 1.0f;
    /**
     * Window size divided by guiScale. Example: a 2560×1440 window gives guiScale 1.333 and a
     * canvas of 1920×1080.
     */
    private int scaledWidth = 1;
    private int scaledHeight = 1;
    /**
     * Rows of {name, address}. applyUserServers appends each row unless its address is already
     * taken. The array holds no rows, so that loop adds nothing.
     */
    private static final String[][] defaultServers = new String[][]{};
    /**
     * The visible entries that match the search, in visibleServers order. selectedIndex,
     * serverIndices, entryBounds and hoverAnimations all index into this list.
     */
    private final List<class_642> filteredServers = new ArrayList<class_642>();
    /**
     * Entries built from sync-manager profiles. They are always listed first, are never filtered
     * out by search, and cannot be edited or deleted.
     */
    private final List<class_642> userServers = new ArrayList<class_642>();
    /**
     * The user entries followed by the local-list entries whose lowercase address no user entry
     * already uses. renderEntries walks this list so that entries just filtered out can still fade
     * away.
     */
    private final List<class_642> visibleServers = new ArrayList<class_642>();
    /**
     * Index into filteredServers, or -1 for no selection.
     */
    private int selectedIndex = -1;
    private String searchText = StringDecoder.decode(3);
    private boolean searchFocused;
    /**
     * The eased scroll position in virtual units. renderEntries moves it toward scrollTarget, and
     * the mouse wheel changes only scrollTarget.
     */
    private float scrollOffset;
    private float scrollTarget;
    /**
     * Time and row of the previous entry click, used to detect double clicks within 300 ms.
     */
    private long lastClickTime;
    private int lastClickIndex = -1;
    /**
     * The entry handed to RemoveServerScreen. cancelDelete passes it to serverList.method_2983 and
     * then clears it.
     */
    private class_642 pendingRemoval;
    private final TimedAnimation backHover = HudRenderer.newAnimation();
    private final TimedAnimation directHover = HudRenderer.newAnimation();
    private final TimedAnimation pingBackground = HudRenderer.newAnimation();
    private final TimedAnimation searchHover = HudRenderer.newAnimation();
    private final TimedAnimation refreshHover = HudRenderer.newAnimation();
    private final TimedAnimation editHover = HudRenderer.newAnimation();
    private final TimedAnimation deleteHover = HudRenderer.newAnimation();
    private final TimedAnimation directConnectHover = HudRenderer.newAnimation();
    private final TimedAnimation addHover = HudRenderer.newAnimation();
    private final TimedAnimation joinHover = HudRenderer.newAnimation();
    private final TimedAnimation cancelHover = HudRenderer.newAnimation();
    /**
     * Each bounds array holds {x, y, width, height} in virtual units. The render pass fills it
     * through HudRenderer.setRect and method_25402 tests it, so every array is all zeros until the
     * first frame.
     */
    private final float[] addServerBounds = new float[4];
    private final float[] backBounds = new float[4];
    private final float[] settingsBounds = new float[4];
    private final float[] nextBounds = new float[4];
    private final float[] searchBounds = new float[4];
    private final float[] refreshBounds = new float[4];
    private final float[] editBounds = new float[4];
    private final float[] deleteBounds = new float[4];
    private final float[] directBounds = new float[4];
    private final float[] addBounds = new float[4];
    private final float[] joinBounds = new float[4];

    /**
     * Rebuilt every frame with one zero-filled slot per filtered entry. Only rows that are
     * actually drawn get real bounds, and the click loop skips slots whose width is still zero.
     */
    private final List<float[]> entryBounds = new ArrayList<float[]>();
    /**
     * Slide and fade state per entry object, kept by identity so each entry animates separately
     * even when entries compare equal.
     */
    private final Map<class_642, ItemAnimation> entryAnimations = new IdentityHashMap<class_642, ItemAnimation>();
    /**
     * Hover animations keyed by filtered index rather than by entry, so after refiltering the
     * animation belongs to whatever row now sits at that index.
     */
    private final Map<Integer, TimedAnimation> hoverAnimations = new HashMap<Integer, TimedAnimation>();
    /**
     * Cleaned display strings per entry object. getRenderCache rebuilds them only when one of the
     * source fields it tracks points to a different object.
     */
    private final Map<class_642, RenderCache> renderCache = new IdentityHashMap<class_642, RenderCache>();
    /**
     * Maps an entry to its index in filteredServers and is rebuilt by filterServers. A missing key
     * means the entry is filtered out, and renderEntries then treats it as index -1.
     */
    private final Map<class_642, Integer> serverIndices = new IdentityHashMap<class_642, Integer>();
    /**
     * Set by ping callbacks. method_25394 then calls serverList.method_2987 no more than once
     * every 2 seconds, and method_25432 calls it once more if a call is still pending.
     */
    private boolean needsRefresh;
    private long lastRefreshTime;
    /**
     * Smoothed parallax offsets in the range -1..1 that are passed to
     * HudRenderer.drawScreenBackground.
     */
    private float backgroundOffsetX;
    private float backgroundOffsetY;
    /**
     * Set only on the first method_25426 call, so later calls do not replay the slide-in of the
     * panel.
     */
    private long openedTime;
    private long lastFrameTime;
    /**
     * Maps a decoded button key to the time it was clicked. fadeAlpha turns this into a 150 ms
     * press effect.
     */
    private final Map<String, Long> recentlyPinged = new HashMap<String, Long>();
    private final TimedAnimation searchFocusAnim = HudRenderer.newAnimation();
    private final TimedAnimation settingsHover = HudRenderer.newAnimation();
    private final float[] optionsBounds = new float[4];
    /**
     * Patterns compiled from decoded strings. sanitize, displayName and versionText use them, and
     * versionText parses group 1 of versionPattern as an integer.
     */
    private static final Pattern colorCodePattern = Pattern.compile(StringDecoder.decode(3736));
    private static final Pattern decorationPattern = Pattern.compile(StringDecoder.decode(3737));
    private static final Pattern bracketPattern = Pattern.compile(StringDecoder.decode(3738));
    private static final Pattern versionPattern = Pattern.compile(StringDecoder.decode(3739));

    /**
     * Scales the colour's own alpha by alpha clamped to [0,1], and returns the same instance for
     * values of at least 0.999. Example: a colour with alpha 200 at 0.5 gives alpha 100. Rows use
     * this to fade every element together.
     */
    private static Color withAlpha(Color color, float alpha) {
        if (alpha >= 0.999f) {
            return color;
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue(),
                Math.round(color.getAlpha() * class_3532.method_15363(alpha, 0.0f, 1.0f)));
    }

    /**
     * Each screen creates its own class_644 pinger. method_25394 calls method_3000 on it every
     * frame and method_25432 calls method_3004.
     */
    public ServerListScreen(class_437 class_4372) {
        super(class_2561.method_43470(StringDecoder.decode(3722)));
        this.parentScreen = class_4372;
        this.serverPinger = new class_644();
    }

    /**
     * Runs every time the screen is initialised. It builds a new class_641 loaded with
     * method_2981, merges and pings those entries right away, and asks for profile entries last;
     * those are merged later, when the reply arrives.
     */
    protected void method_25426() {
        if (this.openedTime == 0L) {
            this.openedTime = System.currentTimeMillis();
        }
        this.serverList = new class_641(this.client);
        this.serverList.method_2981();
        this.filterServers();
        this.pingVisibleServers();
        this.requestUserServers();
    }

    /**
     * Without a sync manager it applies an empty list at once, so the merge still runs. Otherwise
     * the callback goes through client.execute so that applyUserServers changes the lists only on
     * the client thread.
     */
    private void requestUserServers() {
        SyncManager syncManager = CrystallVisual.getInstance().getUserSyncManager();
        if (syncManager == null) {
            this.applyUserServers(List.of());
            return;
        }
        syncManager.requestProfiles((Consumer<List<SyncManager.PlayerInfo>>) list -> this.client.execute(() -> this.applyUserServers(list)));
    }

    /**
     * Rebuilds userServers with a new entry for each profile (name and IP). The set collects the
     * lowercase addresses, with a null address counted as decode(3), so default rows never
     * duplicate an address. It then refilters and pings every user entry; these are new objects,
     * so the identity guard in pingServer never blocks them.
     */
    private void applyUserServers(List<SyncManager.PlayerInfo> list) {
        this.userServers.clear();
        HashSet<String> set = new HashSet<String>();
        for (SyncManager.PlayerInfo playerInfo : list) {
            class_642 class_6422 = new class_642(playerInfo.getName(), playerInfo.getIp(), class_642.class_8678.field_45611);
            this.userServers.add(class_6422);
            set.add(playerInfo.getIp() == null ? StringDecoder.decode(3) : playerInfo.getIp().toLowerCase(Locale.ROOT));
        }
        for (String[] stringArray : defaultServers) {
            // set.add returns false when the lowercase address is already present, and that row is
            // skipped.
            if (!set.add(stringArray[1].toLowerCase(Locale.ROOT))) continue;
            class_642 defaultServer = new class_642(stringArray[0], stringArray[1], class_642.class_8678.field_45611);
            this.userServers.add(defaultServer);
        }
        this.filterServers();
        for (class_642 defaultServer : this.userServers) {
            this.pingServer(defaultServer);
        }
    }

    /**
     * Membership test against userServers. User entries are always shown, get the highlighted
     * card, and are refused by editSelected and deleteSelected.
     */
    private boolean isUserServer(class_642 class_6422) {
        return class_6422 != null && this.userServers.contains(class_6422);
    }

    /**
     * Stores the click time of a button key. fadeAlpha reads it on the following frames.
     */
    private void recordPingTime(String string) {
        this.recentlyPinged.put(string, System.currentTimeMillis());
    }

    /**
     * Returns 1 right after a click on the key and falls linearly to 0 over 150 ms, then forgets
     * the key. Example: 60 ms after the click it returns 1 - 60/150 = 0.6. Callers shift the
     * button down and shrink its icon by this amount.
     */
    private float fadeAlpha(String string) {
        Long l = this.recentlyPinged.get(string);
        if (l == null) {
            return 0.0f;
        }
        float f = (System.currentTimeMillis() - l) / 150.0f;
        if (f >= 1.0f) {
            this.recentlyPinged.remove(string);
            return 0.0f;
        }
        return 1.0f - f;
    }

    /**
     * Rebuilds visibleServers, then filteredServers, then serverIndices, in that order, because
     * each step depends on the one before. User entries come first, and their lowercase addresses
     * hide local entries with the same address.
     */
    private void filterServers() {
        this.visibleServers.clear();
        HashSet<String> set = new HashSet<String>();
        for (class_642 class_6422 : this.userServers) {
            this.visibleServers.add(class_6422);
            set.add(class_6422.field_3761 == null ? StringDecoder.decode(3) : class_6422.field_3761.toLowerCase(Locale.ROOT));
        }
        // Walks the local list by index; null entries and local entries whose address a user entry
        // already uses are left out.
        for (int i = 0; i < this.serverList.method_2984(); ++i) {
            class_642 class_6423 = this.serverList.method_2982(i);
            if (class_6423 == null || set.contains(class_6423.field_3761 == null ? StringDecoder.decode(3) : class_6423.field_3761.toLowerCase(Locale.ROOT))) continue;
            this.visibleServers.add(class_6423);
        }
        // The query is trimmed and lowercased once. An empty query keeps every visible entry.
        this.filteredServers.clear();
        String string = this.searchText.trim().toLowerCase(Locale.ROOT);
        for (class_642 class_6424 : this.visibleServers) {
            // User servers are always shown, other servers are matched by name, address or resolved IP
            if (!this.isUserServer(class_6424) && !string.isEmpty()) {
                String string2 = class_6424.field_3752 == null ? StringDecoder.decode(3) : class_6424.field_3752.toLowerCase(Locale.ROOT);
                String string3 = class_6424.field_3761 == null ? StringDecoder.decode(3) : class_6424.field_3761.toLowerCase(Locale.ROOT);
                String string4 = resolvedAddresses.getOrDefault(ServerListScreen.serverKey(class_6424), StringDecoder.decode(3));
                if (!(string2.contains(string) || string3.contains(string) || string4.contains(string))) continue;
            }
            this.filteredServers.add(class_6424);
        }
        // Clamps the selection only downward: if the filtered list shrinks below it, the last row
        // is selected, and an empty list leaves -1.
        if (this.selectedIndex >= this.filteredServers.size()) {
            this.selectedIndex = this.filteredServers.size() - 1;
        }
        // Index lookup for renderEntries. An entry listed twice would keep its last index.
        this.serverIndices.clear();
        for (int i = 0; i < this.filteredServers.size(); ++i) {
            this.serverIndices.put(this.filteredServers.get(i), i);
        }
    }

    /**
     * Pings every non-null visible entry, user entries included. pingServer itself skips entries
     * that already have a ping in flight.
     */
    private void pingVisibleServers() {
        for (class_642 class_6422 : this.visibleServers) {
            if (class_6422 == null) continue;
            this.pingServer(class_6422);
        }
    }

    /**
     * Marks the entry as pending, fills in cached results, and queues a task that first resolves
     * the IP and then hands the entry to the shared pinger. Both pinger callbacks post their work
     * to the client thread.
     */
    private void pingServer(class_642 class_6422) {
        String string = ServerListScreen.serverKey(class_6422);
        // Guard by identity: while this object is queued or running, repeated refresh clicks do
        // nothing.
        if (!this.pinging.add(class_6422)) {
            return;
        }
        // Sets status field_47881, which expirePingTimes treats as pending and signalLevel shows
        // as zero bars.
        class_6422.method_55824(class_642.class_9083.field_47881);
        this.pingStartTimes.put(class_6422, System.currentTimeMillis());
        ServerSelection serverSelection = selectionCache.get(string);
        // Cached results are copied only when the entry has no label yet, so a label the entry
        // already has is never overwritten by an older snapshot.
        if (serverSelection != null && (class_6422.field_3757 == null || class_6422.field_3757.getString().isBlank())) {
            class_6422.field_3757 = serverSelection.getLabel();
            class_6422.field_3753 = serverSelection.getPlayerCountLabel();
            class_6422.field_41861 = serverSelection.getPlayers();
            class_6422.field_3758 = serverSelection.getPing();
        }
        pingExecutor.submit(() -> {
            // Resolves the host once per key. The parsed host goes through InetAddress.getByName,
            // and any failure is swallowed, so an unresolvable address just stays unsearchable by
            // IP.
            if (!resolvedAddresses.containsKey(string) && class_6422.field_3761 != null && !class_6422.field_3761.isBlank()) {
                try {
                    String host = class_639.method_2950(class_6422.field_3761).method_2952();
                    resolvedAddresses.put(string, InetAddress.getByName(host).getHostAddress());
                } catch (Throwable throwable) {
                }
            }
            try {
                // The first callback flags a list refresh, lets loadIcon retry the icon, and
                // caches the results if a label exists. The second callback sets field_47884,
                // which signalLevel and expirePingTimes treat as success, stops the timeout, and
                // always caches the snapshot.
                this.serverPinger.method_3003(class_6422, () -> this.client.execute(() -> {
                    this.needsRefresh = true;
                    this.iconLoading.remove(string);
                    if (class_6422.field_3757 != null && !class_6422.field_3757.getString().isBlank()) {
                        selectionCache.put(string, new ServerSelection(class_6422.field_3757, class_6422.field_3753, class_6422.field_41861, class_6422.field_3758));
                    }
                }), () -> this.client.execute(() -> {
                    class_6422.method_55824(class_642.class_9083.field_47884);
                    this.pingStartTimes.remove(class_6422);
                    selectionCache.put(string, new ServerSelection(class_6422.field_3757, class_6422.field_3753, class_6422.field_41861, class_6422.field_3758));
                }));
            } catch (Throwable throwable) {
                // Any exception thrown while submitting the ping marks the entry as failed right
                // away instead of waiting for the timeout.
                this.markPingFailed(class_6422);
            } finally {
                // The entry leaves the in-flight set as soon as method_3003 returns or throws, so
                // a later refresh can ping it again.
                this.pinging.remove(class_6422);
            }
        });
    }

    /**
     * Sets status field_47882, which shows as zero bars and no ping text, removes the timeout
     * entry, and gives the entry a decoded placeholder label only when it has none.
     */
    private void markPingFailed(class_642 class_6422) {
        class_6422.method_55824(class_642.class_9083.field_47882);
        this.pingStartTimes.remove(class_6422);
        if (class_6422.field_3757 == null || class_6422.field_3757.getString().isBlank()) {
            class_6422.field_3757 = class_2561.method_43470(StringDecoder.decode(3723));
        }
    }

    /**
     * Runs every frame, before drawing. Entries with status field_47884 are only removed. Entries
     * still at field_47881 for more than 7000 ms are marked failed and removed. Entries in any
     * other status stay in the map.
     */
    private void expirePingTimes() {
        if (this.pingStartTimes.isEmpty()) {
            return;
        }
        long l = System.currentTimeMillis();
        Iterator<Map.Entry<class_642, Long>> iterator = this.pingStartTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_642, Long> entry = iterator.next();
            class_642 class_6422 = entry.getKey();
            if (class_6422.method_55825() == class_642.class_9083.field_47884) {
                iterator.remove();
                continue;
            }
            // Pings still pending after 7 seconds count as failed
            if (class_6422.method_55825() != class_642.class_9083.field_47881 || l - entry.getValue() <= 7000L) continue;
            this.markPingFailed(class_6422);
            iterator.remove();
        }
    }

    /**
     * Builds the key as name + "|" + address, with nulls replaced by decode(3). Entries with the
     * same name and address share an icon, a cached snapshot and a resolved IP.
     */
    private static String serverKey(class_642 class_6422) {
        return (class_6422.field_3752 == null ? StringDecoder.decode(3) : class_6422.field_3752) + "|" + (class_6422.field_3761 == null ? StringDecoder.decode(3) : class_6422.field_3761);
    }

    /**
     * Returns the cached texture, or builds one from the entry's method_49306 bytes on the first
     * try for the key.
     */
    private class_1043 loadIcon(class_642 class_6422) {
        String string = ServerListScreen.serverKey(class_6422);
        class_1043 class_10432 = this.iconCache.get(string);
        if (class_10432 != null) {
            return class_10432;
        }
        // A key that was tried before and is not cached (no bytes, a failed decode, or still
        // waiting) yields null without trying again.
        if (!this.iconLoading.add(string)) {
            return null;
        }
        // With no bytes the key stays in iconLoading, so the next try happens only after a ping
        // callback removes it.
        byte[] byArray = class_6422.method_49306();
        if (byArray == null) {
            return null;
        }
        try {
            // Decodes the bytes with class_1011.method_49277, wraps the result in a class_1043,
            // sets method_4527(true, false) and caches it. A failure is logged with the address
            // and gives null.
            class_1011 class_10112 = class_1011.method_49277(byArray);
            class_1043 class_10433 = new class_1043(class_10112);
            class_10433.method_4527(true, false);
            this.iconCache.put(string, class_10433);
            return class_10433;
        } catch (Throwable throwable) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(3724), class_6422.field_3761);
            return null;
        }
    }

    /**
     * Keeps the previous scale if there is no client or window. The 0.05 floor keeps the division
     * safe for a tiny window. Example: a 1280×720 window gives scale 0.667 and a canvas of
     * 1920×1080.
     */
    private void updateScale() {
        if (this.client == null || this.client.method_22683() == null) {
            return;
        }
        this.guiScale = Math.max(0.05f, this.client.method_22683().method_4502() / 1080.0f);
        this.scaledWidth = Math.max(1, Math.round(this.client.method_22683().method_4486() / this.guiScale));
        this.scaledHeight = Math.max(1, Math.round(this.client.method_22683().method_4502() / this.guiScale));
    }

    /**
     * Per-frame order: rescale, advance the pinger and the timeouts, flush a throttled refresh,
     * then draw the background, top bar, header, account pill, clock, hint, optional music widget
     * and the sliding panel, all inside one pose scaled by guiScale.
     */
    @Override
    public void method_25394(class_332 class_3322, int n, int n2, float f) {
        this.updateScale();
        HudRenderer.checkTrackFinished();
        this.serverPinger.method_3000();
        this.expirePingTimes();
        // At most one serverList.method_2987 call every 2 seconds, however many ping callbacks set
        // needsRefresh.
        if (this.needsRefresh && System.currentTimeMillis() - this.lastRefreshTime > 2000L) {
            this.lastRefreshTime = System.currentTimeMillis();
            this.needsRefresh = false;
            this.serverList.method_2987();
        }
        class_4587 class_45872 = class_3322.method_51448();
        class_45872.method_22903();
        class_45872.method_22905(this.guiScale, this.guiScale, 1.0f);
        // The mouse is converted to virtual coordinates so that hover tests match the scaled
        // drawing.
        int n3 = Math.round(n / this.guiScale);
        int n4 = Math.round(n2 / this.guiScale);
        Icons.setScale(this.guiScale);
        // Normalises the mouse position to -1..1 from the centre of the screen, for example -1 at
        // the left edge. Each frame the offsets move 8% of the remaining distance toward it.
        float f2 = class_3532.method_15363((n3 - this.scaledWidth / 2.0f) / (this.scaledWidth / 2.0f), -1.0f, 1.0f);
        float f3 = class_3532.method_15363((n4 - this.scaledHeight / 2.0f) / (this.scaledHeight / 2.0f), -1.0f, 1.0f);
        this.backgroundOffsetX += (f2 - this.backgroundOffsetX) * 0.08f;
        this.backgroundOffsetY += (f3 - this.backgroundOffsetY) * 0.08f;
        HudRenderer.drawScreenBackground(class_45872, this.scaledWidth, this.scaledHeight, this.backgroundOffsetX, this.backgroundOffsetY);
        this.renderTopBar(class_45872, n3, n4);
        HudRenderer.drawHeader(class_45872, this.scaledWidth);
        this.renderAccount(class_45872, n3, n4);
        HudRenderer.drawClockAndDate(class_45872, this.scaledWidth);
        this.renderHint(class_45872);
        if (HudRenderer.isMusicActive()) {
            HudRenderer.drawPlayerWidget(class_45872, n3, n4, this.pingBackground, this.nextBounds);
        }
        // Cubic ease-out slide-in of the panel after opening
        float f4 = class_3532.method_15363((System.currentTimeMillis() - this.openedTime) / 240.0f, 0.0f, 1.0f);
        // Example: 120 ms after opening, f4 = 0.5 and f5 = 1 - 0.125 = 0.875, so the panel is
        // drawn 18 × 0.125 = 2.25 units lower than its resting place.
        float f5 = 1.0f - (1.0f - f4) * (1.0f - f4) * (1.0f - f4);
        class_45872.method_22903();
        class_45872.method_46416(0.0f, (1.0f - f5) * 18.0f, 0.0f);
        this.renderPanel(class_3322, class_45872, n3, n4);
        // Pops the translation and then the scale, matching the two pushes.
        class_45872.method_22909();
        class_45872.method_22909();
        Icons.setScale(1.0f);
    }

    /**
     * Back button at (56, 44), 38 units high and as wide as the arrow, the label and the padding.
     * Hover lifts the drawn panel by the animation value, while backBounds keeps the unlifted y so
     * the hit area does not move.
     */
    private void renderTopBar(class_4587 class_45872, int n, int n2) {
        Font2 font2 = MsdfFonts.defaultFont.withSize(10.0f);
        String string = StringDecoder.decode(3725);
        float f2 = 38.0f;
        float f3 = 17.0f;
        float f4 = 12.0f + f3 + 9.0f + font2.getWidth(string) + 15.0f;
        float f5 = 56.0f;
        float f6 = 44.0f;
        boolean bl = HudRenderer.isPointInRect(n, n2, f5, f6, f4, f2);
        float f7 = HudRenderer.updateAnimation(this.backHover, bl);
        float f8 = f6 - f7;
        HudRenderer.drawPanel(class_45872, f5, f8, f4, f2, 8.0f, f7, false);
        Icons.arrowLeft(class_45872, f5 + 12.0f + f3 / 2.0f, f8 + f2 / 2.0f, f3, accentColor);
        RenderUtil.drawText(class_45872, font2, string, f5 + 12.0f + f3 + 9.0f, f8 + f2 / 2.0f - font2.getHeight() / 2.0f, textColor);
        HudRenderer.setRect(this.backBounds, f5, f6, f4, f2);
    }

    /**
     * A pill centred horizontally just below the clock font height. It holds the initial of the
     * player's name on a round badge, the name, a divider and an italic label, and its width is
     * the sum of those parts and their gaps.
     */
    private void renderAccount(class_4587 class_45872, int n, int n2) {
        String string = HudRenderer.getPlayerName();
        Font2 font2 = MsdfFonts.defaultFont.withSize(11.0f);
        Font2 font22 = MsdfFonts.italicFont.withSize(11.0f);
        String string2 = StringDecoder.decode(3726);
        float f = 34.0f;
        float f2 = 26.0f;
        float f3 = 5.0f + f2 + 10.0f + font2.getWidth(string) + 10.0f + 1.0f + 10.0f + font22.getWidth(string2) + 7.0f;
        float f4 = 44.0f + MsdfFonts.monoFont.withSize(23.0f).getHeight();
        float f5 = this.scaledWidth / 2.0f - f3 / 2.0f;
        float f6 = f4 + 12.0f;
        HudRenderer.drawPanel(class_45872, f5, f6, f3, f, 17.0f, 0.0f, false);
        float f7 = f5 + 5.0f;
        float f8 = f6 + (f - f2) / 2.0f;
        RenderUtil.fillRoundedGradient(class_45872, f7, f8, f2, f2, f2 / 2.0f, new Color(42, 56, 48), new Color(16, 22, 19));
        RenderUtil.drawRoundedOutline(class_45872, f7, f8, f2, f2, f2 / 2.0f, 1.0f, 1.4f, HudRenderer.accentColorFromFraction(0.32f));
        Font2 font23 = MsdfFonts.defaultFont.withSize(9.0f);
        // The first letter of the name, uppercased, or the decoded fallback when the name is
        // empty.
        String string3 = string.isEmpty() ? StringDecoder.decode(128) : string.substring(0, 1).toUpperCase(Locale.ROOT);
        RenderUtil.drawText(class_45872, font23, string3, f7 + (f2 - font23.getWidth(string3)) / 2.0f, f8 + (f2 - font23.getHeight()) / 2.0f, HudRenderer.getAccentColor());
        float f9 = f7 + f2 + 10.0f;
        RenderUtil.drawText(class_45872, font2, string, f9, f6 + f / 2.0f - font2.getHeight() / 2.0f, titleColor);
        float f10 = f9 + (font2.getWidth(string) + 10.0f);
        RenderUtil.fillRoundedRect(class_45872, f10, f6 + (f - 14.0f) / 2.0f, 1.0f, 14.0f, 0.0f, HudRenderer.whiteWithAlpha(0.12f));
        float f11 = f10 + 11.0f;
        float f12 = font22.getWidth(string2);
        float f13 = f6 + f / 2.0f - font22.getHeight() / 2.0f - 1.0f;
        // The hit area covers only the italic label, across the full height of the pill. It is
        // stored in settingsBounds, and a click there opens ClickGuiScreen.
        boolean bl = HudRenderer.isPointInRect(n, n2, f11, f6, f12, f);
        float f14 = HudRenderer.updateAnimation(this.directHover, bl);
        RenderUtil.drawText(class_45872, font22, string2, f11, f13, HudRenderer.lerpColor(secondaryColor, HudRenderer.getAccentColor(), f14));
        HudRenderer.setRect(this.settingsBounds, f11, f6, f12, f);
    }

    private void renderHint(class_4587 class_45872) {
        Font2 font2 = MsdfFonts.outlineFont.withSize(9.5f);
        RenderUtil.drawText(class_45872, font2, StringDecoder.decode(3727), 56.0f, this.scaledHeight - 44.0f - font2.getHeight(), mutedColor);
    }

    private void renderHeader(class_4587 class_45872, float f, float f2, float f3, int n, int n2) {
        float f4 = f2 + 34.0f;
        Font2 font2 = MsdfFonts.monoFont.withSize(17.0f);
        RenderUtil.drawText(class_45872, font2, StringDecoder.decode(3722), f + leftInset, f4 - font2.getHeight() / 2.0f, titleColor);
        float f5 = 36.0f;
        float f6 = f + f3 - leftInset - f5;
        float f7 = f4 - f5 / 2.0f;
        boolean bl = HudRenderer.isPointInRect(n, n2, f6, f7, f5, f5);
        float f8 = HudRenderer.updateAnimation(this.refreshHover, bl);
        // For 150 ms after a click the refresh icon drops by up to 1 unit, shrinks from 18 to 15
        // units and takes the accent colour.
        float f9 = this.fadeAlpha(StringDecoder.decode(3728));
        PanelRenderer2.drawOutline(class_45872, f6, f7 + f9, f5, f5, f8, false);
        Icons.sync(class_45872, f6 + f5 / 2.0f, f7 + f9 + f5 / 2.0f, 18.0f - 3.0f * f9, HudRenderer.lerpColor(accentColor, HudRenderer.getAccentColor(), Math.max(f8, f9)));
        HudRenderer.setRect(this.refreshBounds, f6, f7, f5, f5);
        float f10 = HudRenderer.updateAnimation(this.searchFocusAnim, this.searchFocused);
        // The search box widens from 320 to 344 units while focused and grows toward the left,
        // because its right edge stays 12 units from the refresh button.
        float f11 = 320.0f + 24.0f * f10;
        float f12 = 36.0f;
        float f13 = f6 - 12.0f - f11;
        float f14 = f4 - f12 / 2.0f;
        boolean bl2 = HudRenderer.isPointInRect(n, n2, f13, f14, f11, f12);
        PanelRenderer2.drawOutline(class_45872, f13, f14, f11, f12, Math.max(HudRenderer.updateAnimation(this.searchHover, bl2 || this.searchFocused), f10), false);
        Icons.search(class_45872, f13 + 13.0f + 7.0f, f14 + f12 / 2.0f, 17.0f, HudRenderer.lerpColor(dimColor, HudRenderer.getAccentColor(), f10));
        Font2 font22 = MsdfFonts.italicFont.withSize(12.5f);
        float f15 = f13 + 13.0f + 14.0f + 10.0f;
        // The placeholder shows only when the query is empty and the box is not focused. Otherwise
        // the query is drawn, even if empty, so the caret has a position.
        if (this.searchText.isEmpty() && !this.searchFocused) {
            RenderUtil.drawText(class_45872, font22, StringDecoder.decode(3729), f15, f14 + f12 / 2.0f - font22.getHeight() / 2.0f, dimColor);
        } else {
            RenderUtil.drawText(class_45872, font22, this.searchText, f15, f14 + f12 / 2.0f - font22.getHeight() / 2.0f, textColor);
            // Blinking caret
            if (this.searchFocused && System.currentTimeMillis() / 500L % 2L == 0L) {
                RenderUtil.fillRoundedRect(class_45872, f15 + font22.getWidth(this.searchText) + 1.0f, f14 + f12 / 2.0f - 6.0f, 1.0f, 12.0f, 0.5f, textColor);
            }
        }
        HudRenderer.setRect(this.searchBounds, f13, f14, f11, f12);
        // A one-unit separator along the bottom of the header strip.
        RenderUtil.fillRoundedRect(class_45872, f, f2 + footerHeight - 1.0f, f3, 1.0f, 0.0f, HudRenderer.whiteWithAlpha(0.07f));
    }

    /**
     * Eases the scroll, rebuilds entryBounds and draws each visible entry clipped to the list
     * area. Entries that are filtered out keep being drawn until they have faded out.
     */
    private void renderEntries(class_332 class_3322, class_4587 class_45872, float f, float f2, float f3, float f4, int n, int n2) {
        this.entryBounds.clear();
        boolean bl = false;
        // bl is true while any entry is still visibly fading, which keeps the list drawn after the
        // filter leaves it empty.
        for (ItemAnimation itemAnimation : this.entryAnimations.values()) {
            if (!(itemAnimation.alpha > 0.01f)) continue;
            bl = true;
            break;
        }
        if (this.filteredServers.isEmpty() && !bl) {
            Font2 font2 = MsdfFonts.italicFont.withSize(13.0f);
            // Picks one decoded message when there is no query and another when a query matched
            // nothing.
            String string = this.searchText.isEmpty() ? StringDecoder.decode(3730) : StringDecoder.decode(3538);
            RenderUtil.drawText(class_45872, font2, string, f + (f3 - font2.getWidth(string)) / 2.0f, f2 + f4 / 2.0f - font2.getHeight() / 2.0f, dimColor);
            HudRenderer.setRect(this.addServerBounds, 0.0f, 0.0f, 0.0f, 0.0f);
            return;
        }
        HudRenderer.setRect(this.addServerBounds, 0.0f, 0.0f, 0.0f, 0.0f);
        long l = System.currentTimeMillis();
        // Frame time in seconds: 0.016 on the first frame, at most 0.05 after that, so a stall
        // does not make the scroll jump.
        float f5 = this.lastFrameTime == 0L ? 0.016f : Math.min(0.05f, (l - this.lastFrameTime) / 1000.0f);
        this.lastFrameTime = l;
        // Maximum scroll. Example: 10 rows in a 5-row viewport gives 640 - 320 = 320. The target
        // is clamped again here because the list may have shrunk since the last wheel event.
        float f6 = Math.max(0.0f, this.filteredServers.size() * rowHeight - f4);
        this.scrollTarget = class_3532.method_15363(this.scrollTarget, 0.0f, f6);
        // Frame-rate independent smoothing towards the scroll target
        float f7 = 1.0f - (float) Math.exp(-13.0f * f5);
        this.scrollOffset += (this.scrollTarget - this.scrollOffset) * f7;
        if (Math.abs(this.scrollTarget - this.scrollOffset) < 0.4f) {
            this.scrollOffset = this.scrollTarget;
        }
        // One slot per filtered index, zero-filled until renderEntry fills in the rows it draws.
        for (int i = 0; i < this.filteredServers.size(); ++i) {
            this.entryBounds.add(new float[4]);
        }
        RenderUtil.beginScissor(class_3322, f, f2, f3, f4);
        for (class_642 class_6422 : this.visibleServers) {
            if (class_6422 == null) {
                continue;
            }
            ItemAnimation itemAnimation2 = this.entryAnimations.computeIfAbsent(class_6422, class_6425 -> new ItemAnimation());
            // Rows that are filtered in aim at index × rowHeight. Rows that are filtered out keep
            // their current offset, so they fade where they were.
            int n3 = this.serverIndices.getOrDefault(class_6422, -1);
            boolean bl2 = n3 >= 0;
            float f8 = bl2 ? n3 * rowHeight : itemAnimation2.offsetY;
            // An entry seen for the first time appears at its place at once: fully opaque if
            // filtered in, transparent if not.
            if (!itemAnimation2.initialized) {
                itemAnimation2.offsetY = f8;
                itemAnimation2.alpha = bl2 ? 1.0f : 0.0f;
                itemAnimation2.initialized = true;
            }
            // Fixed 22% per frame for position and alpha, which ties this motion to the frame
            // rate, unlike the scroll.
            float f9 = 0.22f;
            itemAnimation2.offsetY += (f8 - itemAnimation2.offsetY) * f9;
            if (Math.abs(f8 - itemAnimation2.offsetY) < 0.3f) {
                itemAnimation2.offsetY = f8;
            }
            itemAnimation2.alpha += ((bl2 ? 1.0f : 0.0f) - itemAnimation2.alpha) * f9;
            if (Math.abs((bl2 ? 1.0f : 0.0f) - itemAnimation2.alpha) < 0.01f) {
                itemAnimation2.alpha = bl2 ? 1.0f : 0.0f;
            }
            if (itemAnimation2.alpha <= 0.01f) continue;
            float f10 = f2 + itemAnimation2.offsetY - this.scrollOffset;
            // Skips rows more than one row height outside the viewport. Rows near the edge are
            // still drawn and the scissor clips them.
            if (f10 + rowHeight < f2 - rowHeight || f10 > f2 + f4 + rowHeight) continue;
            // A fading row also slides up to 14 units to the left.
            float f11 = f + (1.0f - itemAnimation2.alpha) * -14.0f;
            this.renderEntry(class_45872, class_6422, n3, f11, f10, f3, n, n2, f2, f4, itemAnimation2.alpha);
        }
        RenderUtil.endScissor(class_3322);
    }

    /**
     * Compares the name, field_3757 and field_3760 by reference, so the cleaned strings are
     * rebuilt when any of them is assigned a different object, or on first use.
     */
    private RenderCache getRenderCache(class_642 class_6422) {
        RenderCache renderCache = this.renderCache.computeIfAbsent(class_6422, class_6425 -> new RenderCache());
        if (renderCache.titleText == null || renderCache.serverName != class_6422.field_3752 || renderCache.motd != class_6422.field_3757 || renderCache.versionComponent != class_6422.field_3760) {
            renderCache.serverName = class_6422.field_3752;
            renderCache.motd = class_6422.field_3757;
            renderCache.versionComponent = class_6422.field_3760;
            renderCache.titleText = ServerListScreen.displayName(class_6422);
            renderCache.motdText = ServerListScreen.motdText(class_6422);
            renderCache.versionText = ServerListScreen.versionText(class_6422);
        }
        return renderCache;
    }

    /**
     * n is the filtered index (-1 for an entry fading out), f/f2/f3 give the row's x, y and width,
     * n2/n3 the mouse, f4/f5 the viewport top and height, and f6 the row alpha that every colour
     * is multiplied by.
     */
    private void renderEntry(class_4587 class_45872, class_642 class_6422, int n, float f, float f2, float f3, int n2, int n3, float f4,
                             float f5, float f6) {
        RenderCache renderCache = this.getRenderCache(class_6422);
        boolean bl2 = n >= 0 && n == this.selectedIndex;
        // Hover counts only for an almost opaque row while the mouse is inside the viewport
        // vertically, so clipped parts of a row cannot be hovered.
        boolean bl = f6 > 0.9f && n3 >= f4 && n3 <= f4 + f5 && HudRenderer.isPointInRect(n2, n3, f, f2, f3, rowHeight);
        // Rows fading out get no hover animation, and a selected row animates toward zero.
        float f7 = n < 0 ? 0.0f : HudRenderer.updateAnimation(this.hoverAnimations.computeIfAbsent(n, integer -> HudRenderer.newAnimation()), bl && !bl2);
        // User entries get an inset card with a translucent accent fill and two accent outlines.
        if (this.isUserServer(class_6422)) {
            float f8 = f + 2.0f;
            float f9 = f2 + 3.0f;
            float f10 = f3 - 4.0f;
            float f11 = rowHeight - 6.0f;
            RenderUtil.fillRoundedRect(class_45872, f8, f9, f10, f11, 9.0f, ServerListScreen.withAlpha(HudRenderer.accentColorFromFraction(0.08f), f6));
            RenderUtil.drawRoundedOutline(class_45872, f8, f9, f10, f11, 9.0f, 1.0f, 3.4f, ServerListScreen.withAlpha(HudRenderer.accentColorFromFraction(0.18f), f6));
            RenderUtil.drawRoundedOutline(class_45872, f8, f9, f10, f11, 9.0f, 1.0f, 1.4f, ServerListScreen.withAlpha(HudRenderer.accentColorFromFraction(0.6f), f6));
        }
        // The selected row gets a faint accent fill and a 2-unit accent bar on its left edge,
        // which replace the hover tint.
        if (bl2) {
            RenderUtil.fillRoundedRect(class_45872, f, f2, f3, rowHeight, 0.0f, ServerListScreen.withAlpha(HudRenderer.accentColorFromFraction(0.05f), f6));
            RenderUtil.fillRoundedRect(class_45872, f, f2, 2.0f, rowHeight, 0.0f, ServerListScreen.withAlpha(HudRenderer.getAccentColor(), f6));
        } else if (f7 > 0.001f) {
            RenderUtil.fillRoundedRect(class_45872, f, f2, f3, rowHeight, 0.0f, ServerListScreen.withAlpha(HudRenderer.whiteWithAlpha(0.035f * f7), f6));
        }
        // A divider line along the bottom of each row.
        RenderUtil.fillRoundedRect(class_45872, f, f2 + rowHeight - 1.0f, f3, 1.0f, 0.0f, ServerListScreen.withAlpha(HudRenderer.whiteWithAlpha(0.05f), f6));
        float f12 = f + leftInset;
        float f13 = f2 + rowHeight / 2.0f;
        float f14 = 38.0f;
        float f15 = f12;
        float f16 = f13 - f14 / 2.0f;
        class_1043 class_10432 = this.loadIcon(class_6422);
        if (class_10432 != null) {
            // The 32-unit icon is centred inside the 38-unit frame with a 3-unit margin.
            float f17 = (f14 - 32.0f) / 2.0f;
            RenderUtil.drawTexture(class_45872, f15 + f17, f16 + f17, 32.0f, 32.0f, 6.0f, class_10432, ServerListScreen.withAlpha(Color.WHITE, f6));
            RenderUtil.drawRoundedOutline(class_45872, f15, f16, f14, f14, 8.0f, 1.0f, 1.4f, ServerListScreen.withAlpha(HudRenderer.whiteWithAlpha(0.1f), f6));
        } else {
            // No server icon: colored tile with the first letter of the name
            Color color = ServerListScreen.avatarColor(class_6422);
            RenderUtil.fillRoundedGradient(class_45872, f15, f16, f14, f14, 8.0f, ServerListScreen.withAlpha(color, f6), ServerListScreen.withAlpha(ServerListScreen.darken(color), f6));
            RenderUtil.drawRoundedOutline(class_45872, f15, f16, f14, f14, 8.0f, 1.0f, 1.4f, ServerListScreen.withAlpha(bl2 ? HudRenderer.accentColorFromFraction(0.32f) : HudRenderer.whiteWithAlpha(0.1f), f6));
            Font2 font2 = MsdfFonts.defaultFont.withSize(12.0f);
            String string = renderCache.titleText;
            // The letter tile uses the first character of the cleaned title, or the decoded
            // fallback when the title is empty.
            String string2 = (string.isEmpty() ? StringDecoder.decode(128) : string.substring(0, 1)).toUpperCase(Locale.ROOT);
            RenderUtil.drawText(class_45872, font2, string2, f15 + (f14 - font2.getWidth(string2)) / 2.0f, f16 + (f14 - font2.getHeight()) / 2.0f, ServerListScreen.withAlpha(bl2 ? HudRenderer.getAccentColor() : ServerListScreen.lightAvatarColor(class_6422), f6));
        }
        Font2 font22 = MsdfFonts.outlineFont.withSize(11.0f);
        Font2 font23 = MsdfFonts.outlineFont.withSize(10.5f);
        // The right column holds the players text on the upper line and, below it, the signal bars
        // followed by the ping text when there is one.
        String string = ServerListScreen.playersText(class_6422);
        String string3 = ServerListScreen.playerCountText(class_6422);
        float f18 = 18.0f;
        // Width of the lower right-hand group: 18 units of bars, plus a 7-unit gap and the ping
        // text when present.
        float f19 = f18 + (string3.isEmpty() ? 0.0f : 7.0f + font23.getWidth(string3));
        // The left edge of the right column is set by the wider of its two lines, so the title and
        // MOTD stop 14 units before it.
        float f20 = f + f3 - leftInset - Math.max(font22.getWidth(string), f19);
        RenderUtil.drawText(class_45872, font22, string, f + f3 - leftInset - font22.getWidth(string), f13 - 2.5f - font22.getHeight(), ServerListScreen.withAlpha(accentColor, f6));
        float f21 = f + f3 - leftInset - f19;
        float f22 = f13 + 2.5f + 14.0f;
        this.renderSignalBars(class_45872, f21, f22, class_6422, f6);
        if (!string3.isEmpty()) {
            RenderUtil.drawText(class_45872, font23, string3, f21 + f18 + 7.0f, f22 - 7.0f - font23.getHeight() / 2.0f, ServerListScreen.withAlpha(bl2 ? HudRenderer.getAccentColor() : accentColor, f6));
        }
        float f23 = f15 + f14 + 14.0f;
        // Width left for the title and MOTD between the icon and the right column. It can be zero
        // or less, and truncateText then returns decode(3).
        float f24 = f20 - 14.0f - f23;
        Font2 font24 = MsdfFonts.defaultFont.withSize(11.5f);
        String string4 = ServerListScreen.truncateText(font24, renderCache.titleText, f24);
        float f25 = f13 - 2.0f - font24.getHeight();
        RenderUtil.drawText(class_45872, font24, string4, f23, f25, ServerListScreen.withAlpha(titleColor, f6));
        String string5 = renderCache.versionText;
        if (!string5.isEmpty()) {
            float f26 = 16.0f;
            Font2 font25 = MsdfFonts.outlineFont.withSize(9.0f);
            float f27 = f23 + font24.getWidth(string4) + 8.0f;
            float f28 = 12.0f + font25.getWidth(string5);
            // The version badge is only drawn if it fits next to the name
            if (f27 + f28 <= f23 + f24) {
                // Centres the 16-unit badge vertically on the title line.
                float f29 = f25 + font24.getHeight() / 2.0f - 8.0f;
                RenderUtil.drawRoundedOutline(class_45872, f27, f29, f28, f26, 4.0f, 1.0f, 1.4f, ServerListScreen.withAlpha(HudRenderer.whiteWithAlpha(0.12f), f6));
                RenderUtil.drawText(class_45872, font25, string5, f27 + 6.0f, f29 + f26 / 2.0f - font25.getHeight() / 2.0f, ServerListScreen.withAlpha(accentColor, f6));
            }
        }
        Font2 font26 = MsdfFonts.italicFont.withSize(12.0f);
        String string6 = ServerListScreen.truncateText(font26, renderCache.motdText, f24);
        RenderUtil.drawText(class_45872, font26, string6, f23, f13 + 2.0f, ServerListScreen.withAlpha(secondaryColor, f6));
        // Only entries that are filtered in get a hit rectangle; method_25402 ignores slots that
        // were never filled.
        if (n >= 0 && n < this.entryBounds.size()) {
            HudRenderer.setRect(this.entryBounds.get(n), f, f2, f3, rowHeight);
        }
    }

    /**
     * Draws four bars, 3 units wide, 5 units apart and 5, 8, 11 and 14 units tall, with their
     * bottoms at f2; the first n bars use the accent colour.
     */
    private void renderSignalBars(class_4587 class_45872, float f, float f2, class_642 class_6422, float f3) {
        int n = ServerListScreen.signalLevel(class_6422);
        float f4 = 3.0f;
        float f5 = 5.0f;
        float[] fArray = new float[]{5.0f, 8.0f, 11.0f, 14.0f};
        for (int i = 0; i < 4; ++i) {
            float f6 = f + i * f5;
            Color color = i < n ? HudRenderer.getAccentColor() : HudRenderer.whiteWithAlpha(0.16f);
            RenderUtil.fillRoundedRect(class_45872, f6, f2 - fArray[i], f4, fArray[i], 1.0f, ServerListScreen.withAlpha(color, f3));
        }
    }

    /**
     * Returns zero bars unless the status is field_47884. Then a ping below 80 gives 4, 80–120
     * gives 3, 121–200 gives 2 and anything higher gives 1. Example: field_3758 = 100 gives 3
     * bars.
     */
    private static int signalLevel(class_642 class_6422) {
        if (class_6422.method_55825() == class_642.class_9083.field_47882 || class_6422.method_55825() == class_642.class_9083.field_47883) {
            return 0;
        }
        if (class_6422.method_55825() != class_642.class_9083.field_47884) {
            return 0;
        }
        long l = class_6422.field_3758;
        if (l < 80L) {
            return 4;
        }
        if (l <= 120L) {
            return 3;
        }
        if (l <= 200L) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns the ping from field_3758 followed by a unit suffix, but only when the status is
     * field_47884; otherwise decode(3), which renderEntry then leaves undrawn.
     */
    private static String playerCountText(class_642 class_6422) {
        if (class_6422.method_55825() == class_642.class_9083.field_47884) {
            return class_6422.field_3758 + " \u043c\u0441";
        }
        return StringDecoder.decode(3);
    }

    /**
     * Null gives decode(3). Otherwise it removes colorCodePattern matches, applies one more
     * decoded regex replacement, and trims.
     */
    private static String sanitize(String string) {
        if (string == null) {
            return StringDecoder.decode(3);
        }
        return colorCodePattern.matcher(string).replaceAll(StringDecoder.decode(3)).replaceAll(StringDecoder.decode(71), StringDecoder.decode(205)).trim();
    }

    /**
     * Cleans the name in order: sanitize, then remove decorationPattern, then bracketPattern, then
     * one more decoded regex. If nothing is left, the raw address is used instead.
     */
    private static String displayName(class_642 class_6422) {
        String string2 = ServerListScreen.sanitize(class_6422.field_3752 == null ? StringDecoder.decode(3) : class_6422.field_3752);
        string2 = decorationPattern.matcher(string2).replaceAll(StringDecoder.decode(3));
        string2 = bracketPattern.matcher(string2).replaceAll(StringDecoder.decode(3)).trim();
        string2 = string2.replaceAll(StringDecoder.decode(3731), StringDecoder.decode(3)).trim();
        if (string2.isEmpty()) {
            string2 = class_6422.field_3761 == null ? StringDecoder.decode(3) : class_6422.field_3761;
        }
        return string2;
    }

    private static String motdText(class_642 class_6422) {
        String string = class_6422.field_3757 == null ? StringDecoder.decode(3) : class_6422.field_3757.getString();
        // Newlines become spaces before cleaning, so the MOTD fits on a single line.
        return ServerListScreen.sanitize(string.replace('\n', ' '));
    }

    private static String versionText(class_642 class_6422) {
        String string = class_6422.field_3760 == null ? StringDecoder.decode(3) : class_6422.field_3760.getString();
        string = ServerListScreen.sanitize(string);
        if (string.isEmpty()) {
            return StringDecoder.decode(3);
        }
        // Collapse the version string into a "1.min-1.max" range of the found minor versions
        Matcher matcher = versionPattern.matcher(string);
        // n and n2 start at the int extremes; after the loop n2 is negative only if no match was
        // found.
        int n = Integer.MAX_VALUE;
        int n2 = Integer.MIN_VALUE;
        while (matcher.find()) {
            int n3 = Integer.parseInt(matcher.group(1));
            if (n3 < n) {
                n = n3;
            }
            if (n3 <= n2) continue;
            n2 = n3;
        }
        // With no version match, the cleaned text is cut to 12 characters. Example: matches 8 and
        // 20 give "1.8–1.20", and a single match of 20 gives "1.20".
        if (n2 < 0) {
            return string.length() > 12 ? string.substring(0, 12) : string;
        }
        return n == n2 ? "1." + n : "1." + n + "\u20131." + n2;
    }

    /**
     * A null field_41861 gives a decoded placeholder. Otherwise it shows comp_1280, a slash and
     * comp_1279, each grouped by formatCount.
     */
    private static String playersText(class_642 class_6422) {
        if (class_6422.field_41861 == null) {
            return StringDecoder.decode(3672);
        }
        return ServerListScreen.formatCount(class_6422.field_41861.comp_1280()) + " / " + ServerListScreen.formatCount(class_6422.field_41861.comp_1279());
    }

    /**
     * Negative numbers are clamped to 0. Example: for 1234567 (7 digits) a separator goes before
     * the digits at i = 1 and i = 4, where (7 - i) % 3 == 0, giving "1 234 567".
     */
    private static String formatCount(int n) {
        String string = Integer.toString(Math.max(0, n));
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < string.length(); ++i) {
            // Group thousands with a non-breaking space
            if (i > 0 && (string.length() - i) % 3 == 0) {
                stringBuilder.append('\u00a0');
            }
            stringBuilder.append(string.charAt(i));
        }
        return stringBuilder.toString();
    }

    /**
     * The hue comes from the hash of the address, or the name when the address is null, or the
     * decoded fallback. A fixed saturation and low brightness give a dark tile, so an entry always
     * gets the same colour. Example: a hash of 450 gives 450 % 360 = 90, hue 0.25.
     */
    private static Color avatarColor(class_642 class_6422) {
        String string = class_6422.field_3761 == null ? class_6422.field_3752 == null ? StringDecoder.decode(128) : class_6422.field_3752 : class_6422.field_3761;
        float f = Math.abs(string.hashCode()) % 360 / 360.0f;
        Color color = Color.getHSBColor(f, 0.42f, 0.2f);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 255);
    }

    /**
     * Same hue as avatarColor but bright, for the letter drawn on the dark tile.
     */
    private static Color lightAvatarColor(class_642 class_6422) {
        String string = class_6422.field_3761 == null ? class_6422.field_3752 == null ? StringDecoder.decode(128) : class_6422.field_3752 : class_6422.field_3761;
        float f = Math.abs(string.hashCode()) % 360 / 360.0f;
        return Color.getHSBColor(f, 0.45f, 0.8f);
    }

    /**
     * Multiplies each channel by 0.62 and keeps alpha, for example red 100 becomes 62; this is the
     * lower stop of the tile gradient.
     */
    private static Color darken(Color color) {
        return new Color(Math.round(color.getRed() * 0.62f), Math.round(color.getGreen() * 0.62f), Math.round(color.getBlue() * 0.62f), color.getAlpha());
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are added one at a time, each
     * measured on its own, while the running width plus the decoded suffix still fits; then the
     * suffix is appended. If not even one character fits, only the suffix is returned.
     */
    private static String truncateText(Font2 font2, String string, float f) {
        if (string == null) {
            return StringDecoder.decode(3);
        }
        if (f <= 0.0f) {
            return StringDecoder.decode(3);
        }
        if (font2.getWidth(string) <= f) {
            return string;
        }
        String string2 = StringDecoder.decode(484);
        float f2 = font2.getWidth(string2);
        float f3 = 0.0f;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < string.length(); ++i) {
            float f4 = font2.getWidth(String.valueOf(string.charAt(i)));
            if (f3 + f4 + f2 > f) break;
            stringBuilder.append(string.charAt(i));
            f3 += f4;
        }
        return stringBuilder + string2;
    }

    /**
     * The panel starts at (listX, headerHeight) with a fixed width of 1000 and a height that
     * follows the visible row count. The header, entries and footer are stacked inside it, and the
     * corner accents are drawn last, on top.
     */
    private void renderPanel(class_332 class_3322, class_4587 class_45872, int n, int n2) {
        float f = this.listX();
        float f2 = headerHeight;
        float f3 = 1000.0f;
        float f4 = this.listTotalHeight();
        PanelRenderer2.drawPanel(class_45872, f, f2, f3, f4);
        this.renderHeader(class_45872, f, f2, f3, n, n2);
        this.renderEntries(class_3322, class_45872, f, f2 + footerHeight, f3, this.listContentHeight(), n, n2);
        this.renderFooterButtons(class_45872, f, f2 + f4 - bottomBarHeight, f3, n, n2);
        PanelRenderer2.drawCornerAccents(class_45872, f, f2, f3, f4);
    }

    /**
     * Centres the panel: a canvas 1920 wide gives x = 960 - 500 = 460.
     */
    private float listX() {
        return this.scaledWidth / 2.0f - panelWidth / 2.0f;
    }

    /**
     * Rows that fit between the margins, header and strips, never fewer than 1. Example: at height
     * 1080, 1080 - 44 - 110 - 168 - 68 - 76 = 614, and floor(614 / 64) = 9 rows.
     */
    private int maxVisibleRows() {
        float f = 44.0f;
        float f2 = 110.0f;
        float f4 = this.scaledHeight - f - f2 - headerHeight - footerHeight - bottomBarHeight;
        return Math.max(1, (int) Math.floor(f4 / rowHeight));
    }

    private float listContentHeight() {
        // Always at least one row high, so the empty message has room, and capped at
        // maxVisibleRows; the list scrolls beyond that.
        return Math.min(Math.max(this.filteredServers.size(), 1), this.maxVisibleRows()) * rowHeight;
    }

    private float listTotalHeight() {
        return footerHeight + this.listContentHeight() + bottomBarHeight;
    }

    /**
     * Icon buttons for edit and delete and an options button sit at the left. The join, add and
     * direct buttons are placed right to left from the right edge, 9 units apart, all centred 38
     * units into the bottom strip.
     */
    private void renderFooterButtons(class_4587 class_45872, float f, float f2, float f3, int n, int n2) {
        float f4 = f2 + 38.0f;
        // Edit and delete are only available for servers from the local list
        boolean bl = this.selectedIndex >= 0 && this.selectedIndex < this.filteredServers.size() && !this.isUserServer(this.filteredServers.get(this.selectedIndex));
        float f5 = 38.0f;
        float f6 = f4 - f5 / 2.0f;
        float f7 = f + leftInset;
        // Hover effects only react while editing is allowed. editBounds and deleteBounds are still
        // recorded when it isn't, and editSelected and deleteSelected repeat the checks
        // themselves.
        boolean bl2 = bl && HudRenderer.isPointInRect(n, n2, f7, f6, f5, f5);
        float f8 = HudRenderer.updateAnimation(this.editHover, bl2);
        float f9 = this.fadeAlpha(StringDecoder.decode(3732));
        PanelRenderer2.drawOutline(class_45872, f7, f6 + f9, f5, f5, f8, false);
        Icons.cog(class_45872, f7 + f5 / 2.0f, f6 + f9 + f5 / 2.0f, 17.0f - 2.0f * f9, bl ? HudRenderer.lerpColor(accentColor, textColor, f8) : mutedColor);
        HudRenderer.setRect(this.editBounds, f7, f6, f5, f5);
        float f10 = f7 + f5 + 9.0f;
        boolean bl3 = bl && HudRenderer.isPointInRect(n, n2, f10, f6, f5, f5);
        float f11 = HudRenderer.updateAnimation(this.deleteHover, bl3);
        float f12 = this.fadeAlpha(StringDecoder.decode(3733));
        PanelRenderer2.drawOutline(class_45872, f10, f6 + f12, f5, f5, f11, true);
        Icons.trash(class_45872, f10 + f5 / 2.0f, f6 + f12 + f5 / 2.0f, 17.0f - 2.0f * f12, bl ? HudRenderer.lerpColor(accentColor, dangerColor, f11) : mutedColor);
        HudRenderer.setRect(this.deleteBounds, f10, f6, f5, f5);
        float f13 = f10 + f5 + 9.0f;
        Font2 font2 = MsdfFonts.boldFont.withSize(10.5f);
        String string = StringDecoder.decode(3533);
        float f14 = font2.getWidth(string);
        float f15 = 34.0f + f14 + 15.0f;
        boolean bl5 = HudRenderer.isPointInRect(n, n2, f13, f6, f15, f5);
        float f16 = HudRenderer.updateAnimation(this.settingsHover, bl5);
        PanelRenderer2.drawOutline(class_45872, f13, f6, f15, f5, f16, false);
        Icons.user(class_45872, f13 + 17.0f, f6 + f5 / 2.0f, 16.0f, HudRenderer.lerpColor(accentColor, HudRenderer.getAccentColor(), f16));
        RenderUtil.drawText(class_45872, font2, string, f13 + 31.0f, f6 + f5 / 2.0f - font2.getHeight() / 2.0f, HudRenderer.lerpColor(textColor, HudRenderer.TEXT_PRIMARY, f16));
        HudRenderer.setRect(this.optionsBounds, f13, f6, f15, f5);
        Font2 font22 = MsdfFonts.defaultFont.withSize(11.0f);
        float f17 = 44.0f;
        float f18 = f4 - f17 / 2.0f;
        String string2 = StringDecoder.decode(3579);
        float f19 = 50.0f + font22.getWidth(string2) + 24.0f;
        float f20 = f + f3 - leftInset - f19;
        boolean bl6 = HudRenderer.isPointInRect(n, n2, f20, f18, f19, f17);
        float f21 = HudRenderer.updateAnimation(this.joinHover, bl6);
        // For 150 ms after a click the button is drawn up to 2 units lower; the recorded bounds
        // stay unshifted.
        this.renderAccentButton(class_45872, f20, f18 + 2.0f * this.fadeAlpha(StringDecoder.decode(359)), f19, f17, f21, font22, string2);
        HudRenderer.setRect(this.joinBounds, f20, f18, f19, f17);
        String string3 = StringDecoder.decode(3545);
        float f22 = 43.0f + font22.getWidth(string3) + 18.0f;
        float f23 = f20 - 9.0f - f22;
        boolean bl7 = HudRenderer.isPointInRect(n, n2, f23, f18, f22, f17);
        float f24 = HudRenderer.updateAnimation(this.addHover, bl7);
        this.renderToolButton(class_45872, f23, f18 + 2.0f * this.fadeAlpha(StringDecoder.decode(219)), f22, f17, f24, font22, string3, true);
        HudRenderer.setRect(this.addBounds, f23, f18, f22, f17);
        String string4 = StringDecoder.decode(3734);
        float f25 = 20.0f + font22.getWidth(string4) + 20.0f;
        float f26 = f23 - 9.0f - f25;
        boolean bl8 = HudRenderer.isPointInRect(n, n2, f26, f18, f25, f17);
        float f27 = HudRenderer.updateAnimation(this.directConnectHover, bl8);
        this.renderPlainButton(class_45872, f26, f18 + 2.0f * this.fadeAlpha(StringDecoder.decode(3735)), f25, f17, f27, font22, string4);
        HudRenderer.setRect(this.directBounds, f26, f18, f25, f17);
    }

    /**
     * A translucent button with a plus icon at a fixed left inset and the label after it. The
     * hover value only brightens the outline.
     */
    private void renderToolButton(class_4587 class_45872, float f, float f2, float f3, float f4, float f5, Font2 font2, String string, boolean bl) {
        RenderUtil.fillRoundedRect(class_45872, f, f2, f3, f4, 8.0f, HudRenderer.whiteWithAlpha(0.04f));
        RenderUtil.drawRoundedOutline(class_45872, f, f2, f3, f4, 8.0f, 1.0f, 1.4f, HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.24f), f5));
        Icons.plus(class_45872, f + 18.0f + 7.5f, f2 + f4 / 2.0f, 18.0f, accentColor);
        float f8 = f + 18.0f + 15.0f + 10.0f;
        RenderUtil.drawText(class_45872, font2, string, f8, f2 + f4 / 2.0f - font2.getHeight() / 2.0f, textColor);
    }

    /**
     * A translucent button whose label is centred horizontally; the hover value only brightens the
     * outline.
     */
    private void renderPlainButton(class_4587 class_45872, float f, float f2, float f3, float f4, float f5, Font2 font2, String string) {
        RenderUtil.fillRoundedRect(class_45872, f, f2, f3, f4, 8.0f, HudRenderer.whiteWithAlpha(0.04f));
        RenderUtil.drawRoundedOutline(class_45872, f, f2, f3, f4, 8.0f, 1.0f, 1.4f, HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.24f), f5));
        float f6 = f + (f3 - font2.getWidth(string)) / 2.0f;
        RenderUtil.drawText(class_45872, font2, string, f6, f2 + f4 / 2.0f - font2.getHeight() / 2.0f, textColor);
    }

    /**
     * A solid accent button that rises by the hover value and brightens by up to 7%, with a thin
     * highlight along its top edge. Example: red 200 at full hover becomes round(214) = 214,
     * capped at 255.
     */
    private void renderAccentButton(class_4587 class_45872, float f, float f2, float f3, float f4, float f5, Font2 font2, String string) {
        float f6 = f2 - f5;
        // Brighten the accent color slightly while hovered
        Color color = HudRenderer.getAccentColor();
        int n = Math.min(255, Math.round(color.getRed() * (1.0f + 0.07f * f5)));
        int n2 = Math.min(255, Math.round(color.getGreen() * (1.0f + 0.07f * f5)));
        int n3 = Math.min(255, Math.round(color.getBlue() * (1.0f + 0.07f * f5)));
        RenderUtil.fillRoundedRect(class_45872, f, f6, f3, f4, 8.0f, new Color(n, n2, n3));
        RenderUtil.fillRoundedRect(class_45872, f + 8.0f, f6 + 1.0f, f3 - 16.0f, 1.0f, 0.5f, HudRenderer.whiteWithAlpha(0.35f));
        Icons.arrowRight(class_45872, f + 24.0f + 7.5f, f6 + f4 / 2.0f, 18.0f, hoverColor);
        float f9 = f + 24.0f + 15.0f + 11.0f;
        RenderUtil.drawText(class_45872, font2, string, f9, f6 + f4 / 2.0f - font2.getHeight() / 2.0f, hoverColor);
    }

    /**
     * Only button 0 is handled here; other buttons go to super. Targets are tested in a fixed
     * order, so the earlier rectangle wins where two overlap, and all of them come from the last
     * rendered frame.
     */
    @Override
    public boolean method_25402(double d, double d2, int n) {
        if (n != 0) {
            return super.method_25402(d, d2, n);
        }
        float f = (float) (d / this.guiScale);
        float f2 = (float) (d2 / this.guiScale);
        if (HudRenderer.isPointInArray(this.backBounds, f, f2)) {
            this.goBack();
            return true;
        }
        if (HudRenderer.isPointInArray(this.settingsBounds, f, f2)) {
            this.openSettings();
            return true;
        }
        if (HudRenderer.isMusicActive() && HudRenderer.isPointInArray(this.nextBounds, f, f2)) {
            HudRenderer.togglePlayback();
            return true;
        }
        // Any left click updates focus: inside the search box it focuses and is consumed, anywhere
        // else it unfocuses before the other targets are tested.
        this.searchFocused = HudRenderer.isPointInArray(this.searchBounds, f, f2);
        if (this.searchFocused) {
            return true;
        }
        if (this.addServerBounds[2] > 0.0f && HudRenderer.isPointInArray(this.addServerBounds, f, f2)) {
            this.addServer();
            return true;
        }
        if (HudRenderer.isPointInArray(this.refreshBounds, f, f2)) {
            this.recordPingTime(StringDecoder.decode(3728));
            this.pingVisibleServers();
            return true;
        }
        if (HudRenderer.isPointInArray(this.joinBounds, f, f2)) {
            this.recordPingTime(StringDecoder.decode(359));
            this.joinSelected();
            return true;
        }
        if (HudRenderer.isPointInArray(this.addBounds, f, f2)) {
            this.recordPingTime(StringDecoder.decode(219));
            this.addServer();
            return true;
        }
        if (HudRenderer.isPointInArray(this.directBounds, f, f2)) {
            this.recordPingTime(StringDecoder.decode(3735));
            this.directConnect();
            return true;
        }
        if (HudRenderer.isPointInArray(this.editBounds, f, f2)) {
            this.recordPingTime(StringDecoder.decode(3732));
            this.editSelected();
            return true;
        }
        if (HudRenderer.isPointInArray(this.deleteBounds, f, f2)) {
            this.recordPingTime(StringDecoder.decode(3733));
            this.deleteSelected();
            return true;
        }
        if (HudRenderer.isPointInArray(this.optionsBounds, f, f2)) {
            this.openSettings();
            return true;
        }
        // The index of a hit rectangle equals the filtered index, so it can be used directly as
        // selectedIndex.
        for (int i = 0; i < this.entryBounds.size(); ++i) {
            float[] fArray = this.entryBounds.get(i);
            if (!(fArray[2] > 0.0f) || !HudRenderer.isPointInArray(fArray, f, f2)) continue;
            long l = System.currentTimeMillis();
            // A second click on the same entry within 300 ms joins the server
            boolean bl = i == this.lastClickIndex && l - this.lastClickTime < 300L;
            this.selectedIndex = i;
            this.lastClickIndex = i;
            this.lastClickTime = l;
            if (bl) {
                this.joinSelected();
            }
            return true;
        }
        return super.method_25402(d, d2, n);
    }

    @Override
    public boolean method_25401(double d, double d2, double d3, double d4) {
        // Each wheel step moves 0.8 rows (51.2 units), and a positive d4 scrolls toward the top.
        // The target is clamped to the same range that renderEntries uses.
        this.scrollTarget = class_3532.method_15363(this.scrollTarget - (float) d4 * rowHeight * 0.8f, 0.0f, Math.max(0.0f, this.filteredServers.size() * rowHeight - this.listContentHeight()));
        return true;
    }

    @Override
    public boolean method_25404(int n, int n2, int n3) {
        // GLFW key codes: 256 (Escape) always goes back, even while typing in the search box.
        if (n == 256) {
            this.goBack();
            return true;
        }
        if (this.searchFocused) {
            // 259 (Backspace) removes the last character and refilters only when there is
            // something to remove, and it is consumed either way while the box is focused.
            if (n == 259) {
                if (!this.searchText.isEmpty()) {
                    this.searchText = this.searchText.substring(0, this.searchText.length() - 1);
                    this.filterServers();
                }
                return true;
            }
            // 257 and 335 (the two Enter keys) only unfocus the search box while it is focused.
            // Without focus they join the selected entry.
            if (n == 257 || n == 335) {
                this.searchFocused = false;
                return true;
            }
        }
        if (n == 257 || n == 335) {
            this.joinSelected();
            return true;
        }
        return super.method_25404(n, n2, n3);
    }

    @Override
    public boolean method_25400(char c, int n) {
        // Characters below the space character are ignored. Every typed character refilters at
        // once.
        if (this.searchFocused && c >= ' ') {
            this.searchText = this.searchText + c;
            this.filterServers();
            return true;
        }
        return super.method_25400(c, n);
    }

    /**
     * Calls HudRenderer.suppressNextStop before switching, as every other navigation here does,
     * and method_25432 then calls handleStopRequest. With no parent screen it opens a new
     * AccountScreen.
     */
    private void goBack() {
        HudRenderer.suppressNextStop();
        if (this.parentScreen != null) {
            this.client.method_1507(this.parentScreen);
        } else {
            this.client.method_1507(new AccountScreen());
        }
    }

    /**
     * Returns the filtered entry at selectedIndex, or null when the index is out of range.
     */
    private class_642 selectedServer() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.filteredServers.size()) {
            return this.filteredServers.get(this.selectedIndex);
        }
        return null;
    }

    /**
     * Connects through class_412.method_36877 with the entry's parsed address; nothing happens
     * without a selection.
     */
    private void joinSelected() {
        class_642 class_6422 = this.selectedServer();
        if (class_6422 == null) {
            return;
        }
        class_412.method_36877(this, this.client, class_639.method_2950(class_6422.field_3761), class_6422, false, null);
    }

    /**
     * Only local-list entries can be edited; the entry object itself is passed to ServerEditScreen
     * with false.
     */
    private void editSelected() {
        class_642 class_6422 = this.selectedServer();
        if (class_6422 == null || this.isUserServer(class_6422)) {
            return;
        }
        HudRenderer.suppressNextStop();
        this.client.method_1507(new ServerEditScreen(this, class_6422, false));
    }

    /**
     * Opens ServerEditScreen on a new entry with a decoded default name, an empty address and the
     * flag true.
     */
    private void addServer() {
        HudRenderer.suppressNextStop();
        this.client.method_1507(new ServerEditScreen(this, new class_642(StringDecoder.decode(3519), StringDecoder.decode(3), class_642.class_8678.field_45611), true));
    }

    private void directConnect() {
        HudRenderer.suppressNextStop();
        this.client.method_1507(new ServerAddressScreen(this));
    }

    /**
     * Records the entry in pendingRemoval before opening RemoveServerScreen, because cancelDelete
     * works on that field rather than on the selection.
     */
    private void deleteSelected() {
        class_642 class_6422 = this.selectedServer();
        if (class_6422 == null || this.isUserServer(class_6422)) {
            return;
        }
        this.pendingRemoval = class_6422;
        HudRenderer.suppressNextStop();
        this.client.method_1507(new RemoveServerScreen(this, class_6422));
    }

    /**
     * When bl is true the entry is first added with method_2988(entry, false). In both cases the
     * list calls method_2987, is refiltered, and the entry is pinged so its row fills in.
     */
    void saveServer(class_642 class_6422, boolean bl) {
        if (bl) {
            this.serverList.method_2988(class_6422, false);
        }
        this.serverList.method_2987();
        this.filterServers();
        this.pingServer(class_6422);
    }

    /**
     * Does nothing unless pendingRemoval is set. Otherwise it passes the entry to method_2983,
     * calls method_2987, clears the selection and refilters so the row fades out.
     */
    void cancelDelete() {
        if (this.pendingRemoval != null) {
            this.serverList.method_2983(this.pendingRemoval);
            this.serverList.method_2987();
            this.pendingRemoval = null;
            this.selectedIndex = -1;
            this.filterServers();
        }
    }

    /**
     * Builds a temporary entry with a decoded name and the given address and connects with it; the
     * entry is never added to either list.
     */
    void connectTo(String string) {
        class_642 class_6422 = new class_642(StringDecoder.decode(3519), string, class_642.class_8678.field_45611);
        class_412.method_36877(this, this.client, class_639.method_2950(string), class_6422, false, null);
    }

    private void openSettings() {
        if (this.client == null) {
            return;
        }
        HudRenderer.suppressNextStop();
        this.client.method_1507(new ClickGuiScreen(this));
    }

    /**
     * Flushes a pending method_2987 call, calls method_3004 on the pinger, closes every cached
     * texture while ignoring errors, and clears both icon sets. The static selection and address
     * caches are kept for the next screen.
     */
    @Override
    public void method_25432() {
        if (this.needsRefresh) {
            this.needsRefresh = false;
            this.serverList.method_2987();
        }
        this.serverPinger.method_3004();
        for (class_1043 class_10432 : this.iconCache.values()) {
            try {
                class_10432.close();
            } catch (Throwable throwable) {}
        }
        this.iconCache.clear();
        this.iconLoading.clear();
        HudRenderer.handleStopRequest();
        super.method_25432();
    }

    public boolean method_25422() {
        return false;
    }

    /**
     * Left empty; method_25394 draws the background itself through
     * HudRenderer.drawScreenBackground.
     */
    @Override
    public void method_25420(class_332 class_3322, int n, int n2, float f) {
    }

    /**
     * An immutable snapshot of one ping result (label, player-count label, player data and ping),
     * stored in selectionCache by serverKey and copied back into blank entries by pingServer.
     * Equality compares all four values.
     */
    static final class ServerSelection {
        private final class_2561 label;
        private final class_2561 playerCountLabel;
        private final class_2926.class_2927 players;
        private final long ping;

        ServerSelection(class_2561 class_25612, class_2561 class_25613, class_2926.class_2927 class_29272, long l) {
            this.label = class_25612;
            this.playerCountLabel = class_25613;
            this.players = class_29272;
            this.ping = l;
        }

        @Override
        public final String toString() {
            return "ServerSelection[label=" + this.label + ", playerCountLabel=" + this.playerCountLabel + ", players=" + this.players + ", ping=" + this.ping + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.label, this.playerCountLabel, this.players, this.ping);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            return object instanceof ServerSelection && Objects.deepEquals(this.label, ((ServerSelection) object).label) && Objects.deepEquals(this.playerCountLabel, ((ServerSelection) object).playerCountLabel) && Objects.deepEquals(this.players, ((ServerSelection) object).players) && Objects.deepEquals(this.ping, ((ServerSelection) object).ping);
        }

        public class_2561 getLabel() {
            return this.label;
        }

        public class_2561 getPlayerCountLabel() {
            return this.playerCountLabel;
        }

        public class_2926.class_2927 getPlayers() {
            return this.players;
        }

        public long getPing() {
            return this.ping;
        }
    }

    /**
     * Per-entry list animation: alpha runs from 0 to 1, and offsetY is the row's y within the list
     * before scrolling. initialized tells renderEntries to place a new entry without animating it.
     */
    static final class ItemAnimation {
        float alpha;
        float offsetY;
        boolean initialized;
    }

    /**
     * Source references and the cleaned strings built from them; getRenderCache compares the three
     * references to decide whether the strings must be rebuilt.
     */
    static final class RenderCache {
        String serverName;
        class_2561 motd;
        class_2561 versionComponent;
        String titleText;
        String motdText;
        String versionText;
    }
}
