/*
 * Keeps the client in step with a remote sync service and draws shared-position markers on the
 * HUD. Each client tick works out a server key from the current server address and wipes trusted,
 * session and cosmetic state when that key changes. While sync is enabled with a base URL, the
 * tick posts a refresh every 400 ms or 5000 ms, depending on whether a session code is held. Every
 * POST goes through postRequest, and its replies feed handleResponse. loadTrusted and
 * applyCosmetics read the shared entries array, while applyFriends, only for the newest request
 * id, sets the session code, friend list and markers. These are read by the lookup methods and by
 * onHudRender and may be written from HTTP completion threads, so they are concurrent collections
 * or volatile references replaced as a whole.
 */
package ru.seltaro.crystallvisual.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import lombok.Getter;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_8646;

import org.joml.Vector3f;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticLoadout;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticLoadoutRegistry;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticManager;
import ru.seltaro.crystallvisual.cosmetic.render.LoadoutSerializer;
import ru.seltaro.crystallvisual.cosmetic.render.PetModule;
import ru.seltaro.crystallvisual.hud2.WorldProjection;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.impl.PositionShareModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.DepthTestScope;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.TextMetrics;

public class SyncManager implements ClientAccess {

    /**
     * Fallback value used wherever a string setting, marker name or world would otherwise be null;
     * the parsers below use the same call when a JSON key is missing.
     */
    private static final String placeholder = a.a.a.a.a.e.d(3);
    /**
     * Poll gap while no session code is held; see onClientTick.
     */
    private static final long pollIntervalMillis = 5000L;
    /**
     * Poll gap used instead while a session is active, so friend positions update about every 400
     * ms.
     */
    private static final long fastPollMillis = 400L;
    /**
     * Upper bound on friend entries accepted from one reply; any further entries are ignored.
     */
    private static final int maxEntries = 64;
    /**
     * Minimum gap between position posts; calls inside the window are dropped, not queued.
     */
    private static final long moveThrottleMillis = 450L;
    /**
     * Only this many of the last marker entries in a reply are kept for drawing.
     */
    private static final int maxRecent = 2;
    /**
     * Margins used by clampToScreen: 4 on the left and by default on the right, 24 at the top, 48
     * at the bottom, and 150 on the right when its world lookup succeeds.
     */
    private static final float minScreenMargin = 4.0f;
    private static final float minScreenY = 24.0f;
    private static final float bottomOffset = 48.0f;
    private static final float hotbarOffset = 150.0f;

    /**
     * One shared client for all requests, with a 4 s connect timeout and HTTP/1.1 only.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(4))
            .version(HttpClient.Version.HTTP_1_1)
            .build();
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Trusted sets are rebuilt from the entries array of each reply; names are stored trimmed and
     * lower-cased, so lookups ignore case.
     */
    private final Set<UUID> trustedUuids = ConcurrentHashMap.newKeySet();
    private final Set<String> trustedNames = ConcurrentHashMap.newKeySet();
    /**
     * Friends of the current session by UUID; rebuilt by applyFriends and cleared by reset.
     */
    private final Map<UUID, String> friendNames = new ConcurrentHashMap<>();
    /**
     * Names this class itself put into the friend manager, so reset and syncFriends remove only
     * those and leave entries the user added.
     */
    private final Set<String> addedFriends = ConcurrentHashMap.newKeySet();
    /**
     * Immutable snapshot replaced as a whole, so onHudRender can iterate it while another thread
     * publishes a new list.
     */
    private volatile List<Marker> markers = List.of();
    /**
     * Marker key mapped to the time that exact position was first seen; drives marker expiry in
     * onHudRender.
     */
    private final Map<String, Long> firstSeen = new ConcurrentHashMap<>();
    /**
     * Style and halo lookups by UUID and by lower-cased name, refilled from the entries of each
     * reply.
     */
    private final Map<UUID, Cosmetic> styleByUuid = new ConcurrentHashMap<>();
    private final Map<String, Cosmetic> styleByName = new ConcurrentHashMap<>();
    private final Map<UUID, Halo> haloByUuid = new ConcurrentHashMap<>();
    private final Map<String, Halo> haloByName = new ConcurrentHashMap<>();
    /**
     * Id of the newest request sent; replies to older ids do not touch session or friend state.
     */
    private final AtomicLong lastRequestId = new AtomicLong();

    @Getter
    private volatile boolean enabled = false;
    @Getter
    private volatile String baseUrl = placeholder;
    @Getter
    private volatile String authToken = placeholder;
    @Getter
    private volatile String roomCode = null;
    /**
     * Earliest time for the next automatic refresh, in epoch milliseconds.
     */
    private volatile long nextPollAt = 0L;
    /**
     * Server key seen on the previous tick; a different key triggers a full state wipe.
     */
    private String lastServer = null;
    /**
     * Time of the last position post attempt, stamped even when canSync then refuses that attempt.
     */
    private long lastSendAt = 0L;
    /**
     * Maps one reduced server key onto another, so both addresses produce the same key.
     */
    private static final Map<String, String> serverAliases = Map.of(a.a.a.a.a.e.d(771), a.a.a.a.a.e.d(772));

    /**
     * Stops the shared HTTP client; any Throwable is swallowed so shutdown never fails its caller.
     */
    public void shutdown() {
        try {
            httpClient.shutdownNow();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Subscribing to the event bus is what makes onClientTick and onHudRender run; the main
     * instance must exist before this is built.
     */
    public SyncManager() {
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
    }

    /**
     * Replaces settings only and clears no state; if enabled turns off, the next tick calls reset.
     * Null values become the placeholder, and other values are trimmed.
     */
    public void configure(boolean enabled, String baseUrl, String authToken) {
        this.enabled = enabled;
        this.baseUrl = baseUrl == null ? placeholder : baseUrl.trim();
        this.authToken = authToken == null ? placeholder : authToken.trim();
    }

    /**
     * Checks the UUID first and falls back to a case-insensitive name match. Returns false while
     * sync is disabled, even though the sets keep their contents.
     */
    public boolean isTrusted(UUID uuid, String name) {
        if (!enabled) {
            return false;
        }
        if (uuid != null && trustedUuids.contains(uuid)) {
            return true;
        }
        return isTrustedName(name);
    }

    public boolean isTrustedName(String name) {
        if (!enabled) {
            return false;
        }
        if (name == null || name.isBlank()) {
            return false;
        }
        // Names are stored trimmed and lower-cased, so " Steve " and "steve" hit the same entry.
        return trustedNames.contains(name.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Counts names, not UUIDs; an entry whose UUID fails to parse still adds a name.
     */
    public int trustedCount() {
        return enabled ? trustedNames.size() : 0;
    }

    /**
     * Order matters here. The server-change check runs before the enabled check, so switching
     * servers wipes state even while sync is off, and the poll timer is checked last. Example:
     * with no session, a poll at t=10 000 sets nextPollAt to 15 000, so ticks before then return
     * early. Once a session code is held, the gap drops to 400.
     */
    @EventHandler
    public void onClientTick(EmptyToggle clientTickEvent) {
        if (Module.isNotInWorld()) return;

        String serverKey = getServerKey();
        if (serverKey == null) {
            // Leaving a server wipes everything once; later ticks with a null key do nothing
            // because lastServer is already null.
            if (lastServer != null) {
                clearTrusted();
                reset();
                clearCosmetics();
                lastServer = null;
            }
            return;
        }
        // Trusted, session and cosmetic state are cleared before the first poll for the new
        // server, so nothing from the previous server carries over.
        if (!serverKey.equals(lastServer)) {
            clearTrusted();
            reset();
            clearCosmetics();
            lastServer = serverKey;
        }

        // With sync disabled or no base URL, the session is dropped on every tick, but trusted and
        // cosmetic data stay until the next server change.
        if (!enabled || baseUrl.isBlank()) {
            reset();
            return;
        }

        long now = System.currentTimeMillis();
        if (now < nextPollAt) {
            return;
        }
        // nextPollAt is set before the request goes out, so a slow or failed reply does not cause
        // a burst of retries.
        nextPollAt = now + (isSessionActive() ? fastPollMillis : pollIntervalMillis);

        onServerChanged(serverKey);
    }

    /**
     * Each poll is a refresh with no callbacks; its results land only through handleResponse.
     */
    private void onServerChanged(String serverKey) {
        requestRefresh(null, null);
    }

    /**
     * Returns the reply's JSON object, or null when the reply is ignored.
     */
    private JsonObject handleResponse(String text, long requestId) {
        // Blank or unparsable replies return null, so postRequest then calls neither the success
        // nor the error callback.
        if (text == null || text.isBlank()) return null;
        JsonObject json;
        try {
            json = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception exception) {
            return null;
        }
        // Trusted and cosmetic data are applied from every reply, even stale ones, while
        // applyFriends runs only for the newest request. Example: refresh 5 is in flight when
        // position post 6 is sent. When the reply to 5 arrives, lastRequestId is 6, so its session
        // and friend data are skipped.
        loadTrusted(json);
        if (lastRequestId.get() == requestId) {
            applyFriends(json);
        }
        applyCosmetics(json);
        return json;
    }

    /**
     * Reads the same entries array as loadTrusted. A missing or non-array entries value clears the
     * registry and all style and halo maps. Each entry needs a usable UUID or name plus a
     * cosmetics object. A loadout is stored only if non-empty, while style and halo are parsed
     * separately from two sub-keys of that object. These are the keys attachCosmetics writes the
     * pet and world config under.
     */
    private void applyCosmetics(JsonObject json) {
        CosmeticManager cosmeticsService = CrystallVisual.getInstance().getCosmeticsService();
        if (cosmeticsService == null) return;
        CosmeticLoadoutRegistry state = cosmeticsService.getState();
        if (!json.has(a.a.a.a.a.e.d(738)) || !json.get(a.a.a.a.a.e.d(738)).isJsonArray()) {
            state.clear();
            styleByUuid.clear();
            styleByName.clear();
            haloByUuid.clear();
            haloByName.clear();
            return;
        }

        Map<UUID, CosmeticLoadout> byUuid = new HashMap<>();
        Map<String, CosmeticLoadout> byName = new HashMap<>();
        Map<UUID, Cosmetic> parsedStyleByUuid = new HashMap<>();
        Map<String, Cosmetic> parsedStyleByName = new HashMap<>();
        Map<UUID, Halo> parsedHaloByUuid = new HashMap<>();
        Map<String, Halo> parsedHaloByName = new HashMap<>();
        for (var el : json.getAsJsonArray(a.a.a.a.a.e.d(738))) {
            if (!el.isJsonObject()) continue;
            JsonObject obj = el.getAsJsonObject();
            // A missing key gives the placeholder, which then goes through the same blank and UUID
            // checks as a real value.
            String uuidRaw = obj.has(a.a.a.a.a.e.d(739)) ? obj.get(a.a.a.a.a.e.d(739)).getAsString() : a.a.a.a.a.e.d(3);
            String nameRaw = obj.has(a.a.a.a.a.e.d(343)) ? obj.get(a.a.a.a.a.e.d(343)).getAsString() : a.a.a.a.a.e.d(3);

            UUID uuid = null;
            if (uuidRaw != null && !uuidRaw.isBlank()) {
                try {
                    // An unparsable UUID leaves uuid null, so the entry can still be keyed by
                    // name.
                    uuid = UUID.fromString(uuidRaw);
                } catch (IllegalArgumentException ignored) {
                }
            }
            String name = (nameRaw != null && !nameRaw.isBlank())
                    ? nameRaw.trim().toLowerCase(Locale.ROOT)
                    : null;

            if (uuid == null && name == null) continue;
            if (!obj.has(a.a.a.a.a.e.d(659)) || !obj.get(a.a.a.a.a.e.d(659)).isJsonObject()) {
                continue;
            }
            JsonObject payloadCosmetics = obj.getAsJsonObject(a.a.a.a.a.e.d(659));
            CosmeticLoadout loadout = LoadoutSerializer.fromJsonObject(payloadCosmetics);
            // A later entry with the same UUID or name overwrites an earlier one in these maps.
            if (!loadout.isEmpty()) {
                if (uuid != null) {
                    byUuid.put(uuid, loadout);
                }
                if (name != null) {
                    byName.put(name, loadout);
                }
            }

            Cosmetic style = Cosmetic.parse(payloadCosmetics.get(a.a.a.a.a.e.d(740)));
            if (style != null) {
                if (uuid != null) parsedStyleByUuid.put(uuid, style);
                if (name != null) parsedStyleByName.put(name, style);
            }
            Halo halo = Halo.parse(payloadCosmetics.get(a.a.a.a.a.e.d(741)));
            // A missing halo skips only the halo maps; loadout and style for this entry are
            // already recorded.
            if (halo == null) continue;

            if (uuid != null) parsedHaloByUuid.put(uuid, halo);
            if (name == null) continue;

            parsedHaloByName.put(name, halo);
        }
        // putAll followed by retainAll swaps contents in place, so readers on other threads see
        // old keys, new keys or a superset, never an empty map. Example: old keys {A,B} and parsed
        // keys {B,C} give {A,B,C} after putAll and {B,C} after retainAll.
        state.replaceAll(byUuid, byName);
        styleByUuid.putAll(parsedStyleByUuid);
        styleByUuid.keySet().retainAll(parsedStyleByUuid.keySet());
        styleByName.putAll(parsedStyleByName);
        styleByName.keySet().retainAll(parsedStyleByName.keySet());
        haloByUuid.putAll(parsedHaloByUuid);
        haloByUuid.keySet().retainAll(parsedHaloByUuid.keySet());
        haloByName.putAll(parsedHaloByName);
        haloByName.keySet().retainAll(parsedHaloByName.keySet());
    }

    /**
     * A UUID match wins; the name is used only when the UUID is null or not found. The name is
     * trimmed and lower-cased first, matching how applyCosmetics stores it.
     */
    public Cosmetic getStyle(UUID uuid, String name) {
        if (!enabled) return null;
        if (uuid != null) {
            Cosmetic byUuid = styleByUuid.get(uuid);
            if (byUuid != null) return byUuid;
        }
        if (name != null && !name.isBlank()) {
            return styleByName.get(name.trim().toLowerCase(Locale.ROOT));
        }
        return null;
    }

    /**
     * Same lookup order as getStyle, over the halo maps.
     */
    public Halo getHalo(UUID uuid, String name) {
        if (!enabled) return null;
        if (uuid != null) {
            Halo byUuid = haloByUuid.get(uuid);
            if (byUuid != null) return byUuid;
        }
        if (name != null && !name.isBlank()) {
            return haloByName.get(name.trim().toLowerCase(Locale.ROOT));
        }
        return null;
    }

    /**
     * Sends the current cosmetics with the request, so each poll both uploads and downloads
     * cosmetic state. onSuccess receives null and runs only after handleResponse has applied the
     * reply.
     */
    public void requestRefresh(Consumer<Void> onSuccess, Consumer<String> onError) {
        String serverKey = getServerKey();
        if (!canSync(serverKey)) {
            // Precondition failures report one fixed message key through onError, synchronously on
            // the calling thread.
            if (onError != null) onError.accept(a.a.a.a.a.e.d(368));
            return;
        }
        JsonObject request = buildRequest(serverKey);
        attachCosmetics(request);
        postRequest(a.a.a.a.a.e.d(742), request, json -> {
            if (onSuccess != null) onSuccess.accept(null);
        }, onError);
    }

    /**
     * Answers the server's profiles, or an empty list while sync is off or when the request fails.
     */
    public void requestProfiles(Consumer<List<PlayerInfo>> onSuccess) {
        // With no callback there is nothing to answer, so no request is sent.
        if (onSuccess == null) return;
        if (!enabled || baseUrl.isBlank()) {
            onSuccess.accept(List.of());
            return;
        }
        try {
            // A GET to the profiles path. A transport error or a non-200 status passes null to
            // parseProfiles, which yields an empty list. The callback runs on an HTTP completion
            // thread, not on the caller's thread.
            httpClient.sendAsync(HttpRequest.newBuilder(buildUri(a.a.a.a.a.e.d(743))).build(), HttpResponse.BodyHandlers.ofString())
                    .whenComplete((response, error) -> onSuccess.accept(parseProfiles(error == null && response.statusCode() == 200 ? response.body() : null)));
        } catch (IllegalArgumentException e) {
            // A malformed base URL makes building the request throw before anything is sent.
            onSuccess.accept(List.of());
        }
    }

    /**
     * Builds at most 20 entries and skips entries without an ip value. The ip is trimmed and cut
     * to 128 characters, a blank name falls back to the ip, and names are cut to 48. Example: a
     * 200-character ip keeps its first 128 characters, and with no name, those become the name cut
     * to 48. A parse error partway through keeps the entries already collected.
     */
    private static List<PlayerInfo> parseProfiles(String response) {
        List<PlayerInfo> out = new ArrayList<>();
        if (response == null || response.isBlank()) return out;
        try {
            JsonObject json = JsonParser.parseString(response).getAsJsonObject();
            if (!json.has(a.a.a.a.a.e.d(743)) || !json.get(a.a.a.a.a.e.d(743)).isJsonArray()) return out;
            for (var el : json.getAsJsonArray(a.a.a.a.a.e.d(743))) {
                if (out.size() >= 20) break;
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                String ip = o.has(a.a.a.a.a.e.d(744)) ? o.get(a.a.a.a.a.e.d(744)).getAsString() : a.a.a.a.a.e.d(3);
                if (ip == null || ip.isBlank()) continue;
                String normalizedIp = ip.trim();
                if (normalizedIp.length() > 128) normalizedIp = normalizedIp.substring(0, 128);
                String name = o.has(a.a.a.a.a.e.d(343)) ? o.get(a.a.a.a.a.e.d(343)).getAsString() : a.a.a.a.a.e.d(3);
                if (name == null || name.isBlank()) name = normalizedIp;
                else name = name.trim();
                if (name.length() > 48) name = name.substring(0, 48);
                out.add(new PlayerInfo(normalizedIp, name));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * Sends the cosmetics registry as JSON. When PetModule is loaded, its pet and world config go
     * under the two keys that Cosmetic.parse and Halo.parse read from. Nothing is attached when
     * the cosmetics service is absent.
     */
    private void attachCosmetics(JsonObject request) {
        CosmeticManager cosmeticsService = CrystallVisual.getInstance().getCosmeticsService();
        if (cosmeticsService == null) return;
        JsonObject payload = cosmeticsService.getState().toJson();

        PetModule petModule = getCosmeticsModule();
        if (petModule != null) {
            JsonObject pet = petModule.getPetConfigJson();
            if (pet != null) payload.add(a.a.a.a.a.e.d(740), pet);
            JsonObject world = petModule.getWorldConfigJson();
            if (world != null) payload.add(a.a.a.a.a.e.d(741), world);
        }

        request.add(a.a.a.a.a.e.d(659), payload);
    }

    /**
     * Null when the main instance or its module manager is not available yet.
     */
    private PetModule getCosmeticsModule() {
        CrystallVisual base = CrystallVisual.getInstance();
        if (base == null || base.getModuleManager() == null) return null;
        return base.getModuleManager().getModule(PetModule.class);
    }

    /**
     * An entry is trusted only if both UUID and name are non-blank; an unparsable UUID still lets
     * the name in. A reply without the entries key leaves the sets unchanged, whereas
     * applyCosmetics clears in that case. The sets are swapped in place with addAll then
     * retainAll, so concurrent readers never see them empty.
     */
    private void loadTrusted(JsonObject json) {
        if (!json.has(a.a.a.a.a.e.d(738))) {
            return;
        }
        JsonArray array = json.getAsJsonArray(a.a.a.a.a.e.d(738));
        Set<UUID> nextUuids = new HashSet<>();
        Set<String> nextNames = new HashSet<>();
        for (var element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject obj = element.getAsJsonObject();
            String uuidRaw = obj.has(a.a.a.a.a.e.d(739)) ? obj.get(a.a.a.a.a.e.d(739)).getAsString() : a.a.a.a.a.e.d(3);
            String nameRaw = obj.has(a.a.a.a.a.e.d(343)) ? obj.get(a.a.a.a.a.e.d(343)).getAsString() : a.a.a.a.a.e.d(3);
            if ((uuidRaw == null || uuidRaw.isBlank()) || (nameRaw == null || nameRaw.isBlank())) {
                continue;
            }
            try {
                nextUuids.add(UUID.fromString(uuidRaw));
            } catch (IllegalArgumentException ignored) {
            }
            nextNames.add(nameRaw.trim().toLowerCase(Locale.ROOT));
        }
        trustedUuids.addAll(nextUuids);
        trustedUuids.retainAll(nextUuids);
        trustedNames.addAll(nextNames);
        trustedNames.retainAll(nextNames);
    }

    /**
     * A non-blank room code is the only session flag; applyFriends sets it and reset clears it.
     */
    public boolean isSessionActive() {
        return roomCode != null && !roomCode.isBlank();
    }

    /**
     * The UUID is checked first; the name fallback scans all friend names case-insensitively, at
     * most 64 of them.
     */
    public boolean isFriend(UUID uuid, String name) {
        if (!isSessionActive()) {
            return false;
        }
        if (uuid != null && friendNames.containsKey(uuid)) {
            return true;
        }
        if (name != null && !name.isBlank()) {
            for (String value : friendNames.values()) {
                if (name.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list sorted case-insensitively, so callers may change it freely.
     */
    public List<String> getFriendNames() {
        List<String> out = new ArrayList<>();
        for (String name : friendNames.values()) {
            if (name != null && !name.isBlank()) {
                out.add(name);
            }
        }
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /**
     * Uses String.contains, so the test is case-sensitive, unlike isFriend. A friend name anywhere
     * in the message counts, even inside a longer word.
     */
    public boolean containsFriendName(String message) {
        if (!isSessionActive() || message == null || message.isBlank()) {
            return false;
        }
        for (String name : friendNames.values()) {
            if (name != null && !name.isBlank() && message.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts with no extra fields and answers with the room code that handleResponse just stored.
     * If the reply had no session, or was stale and no code was held, roomCode is null and onError
     * gets a fixed message key instead.
     */
    public void requestAccountName(Consumer<String> onSuccess, Consumer<String> onError) {
        String serverKey = getServerKey();
        if (!canSync(serverKey)) {
            if (onError != null) onError.accept(a.a.a.a.a.e.d(368));
            return;
        }

        JsonObject request = buildRequest(serverKey);

        postRequest(a.a.a.a.a.e.d(745), request, json -> {
            String code = roomCode;
            if (code == null || code.isBlank()) {
                if (onError != null) {
                    onError.accept(a.a.a.a.a.e.d(353));
                }
                return;
            }
            if (onSuccess != null) {
                onSuccess.accept(code);
            }
        }, onError);
    }

    /**
     * The new code is trimmed and upper-cased before sending, so " ab12 " goes out as "AB12"; a
     * blank result fails like unavailable sync. It is sent under the same key that applyFriends
     * reads the session code from. Success reports whatever code the reply left stored.
     */
    public void requestRename(String newName, Consumer<String> onSuccess, Consumer<String> onError) {
        String serverKey = getServerKey();
        String normalized = normalizeCode(newName);
        if (!canSync(serverKey) || normalized.isBlank()) {
            if (onError != null) onError.accept(a.a.a.a.a.e.d(368));
            return;
        }

        JsonObject request = buildRequest(serverKey);
        request.addProperty(a.a.a.a.a.e.d(360), normalized);

        postRequest(a.a.a.a.a.e.d(746), request, json -> {
            String code = roomCode;
            if (code == null || code.isBlank()) {
                if (onError != null) {
                    onError.accept(a.a.a.a.a.e.d(353));
                }
                return;
            }
            if (onSuccess != null) {
                onSuccess.accept(code);
            }
        }, onError);
    }

    /**
     * Requires an active session, and that check has its own message key. On success, reset runs
     * after handleResponse has applied the reply. It drops the session, the friends this class
     * added to the friend manager, and the markers.
     */
    public void requestLogout(Consumer<Void> onSuccess, Consumer<String> onError) {
        String serverKey = getServerKey();
        if (!canSync(serverKey)) {
            if (onError != null) onError.accept(a.a.a.a.a.e.d(368));
            return;
        }
        if (!isSessionActive()) {
            if (onError != null) onError.accept(a.a.a.a.a.e.d(363));
            return;
        }

        JsonObject request = buildRequest(serverKey);
        postRequest(a.a.a.a.a.e.d(747), request, json -> {
            reset();
            if (onSuccess != null) onSuccess.accept(null);
        }, onError);
    }

    /**
     * lastSendAt is stamped before canSync, so refused calls also start the throttle window.
     * Example: calls at 1 000, 1 300 and 1 500 ms. The 1 300 call is dropped (300 < 450); the 1
     * 500 call passes because 500 ms have passed since the last stamp.
     */
    public void sendPosition(class_243 pos) {
        if (pos == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastSendAt < moveThrottleMillis) {
            return;
        }
        lastSendAt = now;
        String serverKey = getServerKey();
        if (!canSync(serverKey) || !isSessionActive()) {
            return;
        }

        JsonObject request = buildRequest(serverKey);
        // The room code is normalised the same way as in requestRename.
        request.addProperty(a.a.a.a.a.e.d(360), normalizeCode(roomCode));
        JsonObject posJson = new JsonObject();
        posJson.addProperty(a.a.a.a.a.e.d(748), pos.field_1352);
        posJson.addProperty(a.a.a.a.a.e.d(749), pos.field_1351);
        posJson.addProperty(a.a.a.a.a.e.d(750), pos.field_1350);
        String worldKey = getCurrentWorld();
        // Without a world, the placeholder is both sent and stored as the marker's world.
        String world = worldKey == null ? placeholder : worldKey;
        posJson.addProperty(a.a.a.a.a.e.d(751), world);
        request.add(a.a.a.a.a.e.d(752), posJson);

        // Adds a marker for the local player's own position.
        if (mc.field_1724 != null && mc.field_1724.method_7334() != null) {
            String name = mc.field_1724.method_7334().getName();
            UUID uuid = mc.field_1724.method_7334().getId();
            String key = markerKey(uuid, name, pos.field_1352, pos.field_1351, pos.field_1350, world);
            // computeIfAbsent keeps the first timestamp for an unchanged position, so standing
            // still does not refresh the marker's age.
            long timestamp = firstSeen.computeIfAbsent(key, ignored -> System.currentTimeMillis());
            // Copy, append, then publish a new immutable list, so a render pass iterating the old
            // list is unaffected.
            List<Marker> next = new ArrayList<>(markers);
            next.add(new Marker(name, uuid, pos.field_1352, pos.field_1351, pos.field_1350, world, timestamp));
            markers = List.copyOf(next);
        }

        // Errors are ignored here, but a successful reply still runs handleResponse and can update
        // friends and markers.
        postRequest(a.a.a.a.a.e.d(753), request, json -> {
        }, null);
    }

    /**
     * Posts the body with a new request id. A 200 reply goes to handleResponse and, unless it is
     * ignored, to onSuccess; a failure, another status or a malformed base URL goes to onError.
     */
    private void postRequest(String path, JsonObject body, Consumer<JsonObject> onSuccess, Consumer<String> onError) {
        // Every POST takes a new id, position posts included, which is what makes replies to
        // earlier requests stale for applyFriends.
        long requestId = lastRequestId.incrementAndGet();
        try {
            HttpRequest request = HttpRequest.newBuilder(buildUri(path))
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
                // Success needs no error and status 200; for any other status, the body text is
                // what onError receives.
                if (error == null && response.statusCode() == 200) {
                    JsonObject json = handleResponse(response.body(), requestId);
                    if (json != null && onSuccess != null) onSuccess.accept(json);
                } else if (onError != null) {
                    onError.accept(error != null ? error.getMessage() : response.body());
                }
            });
        } catch (IllegalArgumentException e) {
            if (onError != null) onError.accept(e.getMessage());
        }
    }

    /**
     * Callers must check canSync first, since the player's id and name are read here without null
     * checks. The token is added only when non-blank.
     */
    private JsonObject buildRequest(String serverKey) {
        JsonObject json = new JsonObject();
        json.addProperty(a.a.a.a.a.e.d(754), serverKey);
        JsonObject player = new JsonObject();
        player.addProperty(a.a.a.a.a.e.d(739), mc.field_1724.method_7334().getId().toString());
        player.addProperty(a.a.a.a.a.e.d(343), mc.field_1724.method_7334().getName());
        json.add(a.a.a.a.a.e.d(755), player);
        if (!authToken.isBlank()) {
            json.addProperty(a.a.a.a.a.e.d(412), authToken);
        }
        return json;
    }

    /**
     * Every POST requires all of these: sync enabled, a base URL, a server key, and a player with
     * a value from method_7334.
     */
    private boolean canSync(String serverKey) {
        return enabled && !baseUrl.isBlank() && serverKey != null && mc.field_1724 != null && mc.field_1724.method_7334() != null;
    }

    /**
     * Null becomes the placeholder; otherwise the code is trimmed and upper-cased with the root
     * locale, so the result does not depend on the system language.
     */
    private String normalizeCode(String code) {
        return code == null ? placeholder : code.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Accepts 1 to 16 ASCII letters, digits or underscores. Example: "Steve_01" passes, "bad-name"
     * fails at the hyphen, and any 17-character name fails on length.
     */
    private static boolean isValidName(String name) {
        if (name == null) return false;
        int len = name.length();
        if (len < 1 || len > 16) return false;
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z')
                    || (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')
                    || c == '_';
            if (!ok) return false;
        }
        return true;
    }

    /**
     * Strips one leading character matched by the stored prefix, then resolves in two steps
     * against the base URL using java.net.URI rules. A malformed base URL throws
     * IllegalArgumentException, which both request paths catch.
     */
    private URI buildUri(String path) {
        String cleanPath = path.startsWith(a.a.a.a.a.e.d(13)) ? path.substring(1) : path;
        return URI.create(baseUrl).resolve(a.a.a.a.a.e.d(165)).resolve(cleanPath);
    }

    @SuppressWarnings("unused")
    private static String sanitizeMode(String raw) {
        if (raw == null || raw.isBlank()) return a.a.a.a.a.e.d(756);
        try {
            JsonObject json = JsonParser.parseString(raw).getAsJsonObject();
            if (!json.has(a.a.a.a.a.e.d(460))) return a.a.a.a.a.e.d(756);
            String mode = json.get(a.a.a.a.a.e.d(460)).getAsString();
            String m = mode == null ? a.a.a.a.a.e.d(3) : mode;
            if (m.equals(a.a.a.a.a.e.d(757)) || m.equals(a.a.a.a.a.e.d(758)) || m.equals(a.a.a.a.a.e.d(759))
                    || m.equals(a.a.a.a.a.e.d(363)) || m.equals(a.a.a.a.a.e.d(760)) || m.equals(a.a.a.a.a.e.d(761))) {
                return mode;
            }
            return a.a.a.a.a.e.d(756);
        } catch (Exception ignored) {
            return a.a.a.a.a.e.d(756);
        }
    }

    /**
     * Null when there is no client, no player, or no value from method_7334.
     */
    private static UUID getLocalUuid() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1724.method_7334() == null) {
            return null;
        }
        return mc.field_1724.method_7334().getId();
    }

    /**
     * Skipped for blank names. The chat call is passed to execute rather than run inline, because
     * applyFriends, which calls this, can run on an HTTP completion thread.
     */
    private void sendMessage(String key, String name) {
        if (name == null || name.isBlank()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        mc.execute(() -> ChatUtil.sendMessage(class_1074.method_4662(key, name)));
    }

    /**
     * A missing session object or a blank code ends the session through reset. Otherwise the code
     * is stored and friends are rebuilt from up to 64 entries. Each entry needs a parsable UUID
     * and a name that passes isValidName.
     */
    private void applyFriends(JsonObject json) {
        if (!json.has(a.a.a.a.a.e.d(337)) || !json.get(a.a.a.a.a.e.d(337)).isJsonObject()) {
            reset();
            return;
        }
        JsonObject session = json.getAsJsonObject(a.a.a.a.a.e.d(337));
        String code = session.has(a.a.a.a.a.e.d(360)) ? session.get(a.a.a.a.a.e.d(360)).getAsString() : a.a.a.a.a.e.d(3);
        if (code == null || code.isBlank()) {
            reset();
            return;
        }
        this.roomCode = code;

        Map<UUID, String> nextFriends = new HashMap<>();
        if (session.has(a.a.a.a.a.e.d(762)) && session.get(a.a.a.a.a.e.d(762)).isJsonArray()) {
            for (var element : session.getAsJsonArray(a.a.a.a.a.e.d(762))) {
                if (nextFriends.size() >= maxEntries) {
                    break;
                }
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject obj = element.getAsJsonObject();
                String uuidRaw = obj.has(a.a.a.a.a.e.d(739)) ? obj.get(a.a.a.a.a.e.d(739)).getAsString() : a.a.a.a.a.e.d(3);
                String nameRaw = obj.has(a.a.a.a.a.e.d(343)) ? obj.get(a.a.a.a.a.e.d(343)).getAsString() : a.a.a.a.a.e.d(3);
                if (uuidRaw != null && !uuidRaw.isBlank() && isValidName(nameRaw)) {
                    try {
                        UUID uuid = UUID.fromString(uuidRaw);
                        nextFriends.put(uuid, nameRaw);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        // Join and leave notices go out only when a previous list exists, so the first list after
        // joining a session is not announced. The local player never triggers a notice.
        if (!friendNames.isEmpty()) {
            UUID localUuid = getLocalUuid();
            for (Map.Entry<UUID, String> entry : nextFriends.entrySet()) {
                if (isAbsent(friendNames.keySet(), entry.getKey()) && !entry.getKey().equals(localUuid)) {
                    sendMessage(a.a.a.a.a.e.d(763), entry.getValue());
                }
            }
            for (Map.Entry<UUID, String> entry : friendNames.entrySet()) {
                if (isAbsent(nextFriends.keySet(), entry.getKey()) && !entry.getKey().equals(localUuid)) {
                    sendMessage(a.a.a.a.a.e.d(764), entry.getValue());
                }
            }
        }
        // Swaps the friend map in place as in applyCosmetics, then brings the friend manager in
        // line.
        friendNames.putAll(nextFriends);
        friendNames.keySet().retainAll(nextFriends.keySet());
        syncFriends();

        // Missing coordinates default to 0.0, and a blank name falls back to the friend name
        // stored for the UUID.
        List<Marker> next = new ArrayList<>();
        Set<String> keepKeys = new HashSet<>();
        long now = System.currentTimeMillis();
        if (session.has(a.a.a.a.a.e.d(765)) && session.get(a.a.a.a.a.e.d(765)).isJsonArray()) {
            for (var element : session.getAsJsonArray(a.a.a.a.a.e.d(765))) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject obj = element.getAsJsonObject();
                double x = obj.has(a.a.a.a.a.e.d(748)) ? obj.get(a.a.a.a.a.e.d(748)).getAsDouble() : 0.0;
                double y = obj.has(a.a.a.a.a.e.d(749)) ? obj.get(a.a.a.a.a.e.d(749)).getAsDouble() : 0.0;
                double z = obj.has(a.a.a.a.a.e.d(750)) ? obj.get(a.a.a.a.a.e.d(750)).getAsDouble() : 0.0;
                String name = obj.has(a.a.a.a.a.e.d(766)) ? obj.get(a.a.a.a.a.e.d(766)).getAsString() : a.a.a.a.a.e.d(3);
                String world = obj.has(a.a.a.a.a.e.d(751)) ? obj.get(a.a.a.a.a.e.d(751)).getAsString() : a.a.a.a.a.e.d(3);
                UUID uuid = null;
                if (obj.has(a.a.a.a.a.e.d(767))) {
                    try {
                        uuid = UUID.fromString(obj.get(a.a.a.a.a.e.d(767)).getAsString());
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                if ((name == null || name.isBlank()) && uuid != null) {
                    name = friendNames.getOrDefault(uuid, a.a.a.a.a.e.d(3));
                }
                // The key includes exact coordinates, so the first-seen time survives only while a
                // reported position is unchanged.
                String key = markerKey(uuid, name, x, y, z, world);
                keepKeys.add(key);
                long timestamp = firstSeen.computeIfAbsent(key, ignored -> now);
                next.add(new Marker(name, uuid, x, y, z, world, timestamp));
            }
        }
        // Timestamps for positions no longer reported are dropped; an empty list clears the map
        // outright.
        if (keepKeys.isEmpty()) {
            firstSeen.clear();
        } else {
            firstSeen.keySet().removeIf(key -> !keepKeys.contains(key));
        }
        // Only the last two entries are drawn. Example: five entries give subList(3, 5), keeping
        // the fourth and fifth, while firstSeen still keeps keys for all five.
        if (next.size() > maxRecent) {
            next = new ArrayList<>(next.subList(next.size() - maxRecent, next.size()));
        }
        markers = List.copyOf(next);
    }

    /**
     * Negated membership test used by the join and leave loops.
     */
    private static boolean isAbsent(Set<UUID> current, UUID uuid) {
        return !current.contains(uuid);
    }

    /**
     * Draws only in a world, with an active session, and only markers whose world matches. Markers
     * older than the timeout are skipped, and a timeout of 0 turns expiry off. A marker with a
     * blank world shows in every world.
     */
    @EventHandler
    public void onHudRender(GuiRenderState hudRenderEvent) {
        if (Module.isNotInWorld()) return;
        if (!isSessionActive()) return;
        if (markers.isEmpty()) return;
        String currentWorld = getCurrentWorld();
        if (currentWorld == null) return;

        long now = System.currentTimeMillis();
        long timeout = getMarkerTimeout();
        for (Marker marker : markers) {
            if (marker == null) continue;
            if (timeout > 0L && now - marker.timestamp > timeout) continue;
            if (!marker.dimension.isBlank() && !marker.dimension.equals(currentWorld)) continue;
            renderMarker(hudRenderEvent, marker);
        }
    }

    /**
     * Returns early, drawing nothing, when the camera-direction check is at most 0.05, when the
     * projected point's third component is not positive, or when that point lies more than 100
     * units outside the window. Opacity falls with distance and floors at 0.4: 500 gives 0.8, and
     * from 1 500 on it stays at 0.4.
     */
    private void renderMarker(GuiRenderState hudRenderEvent, Marker marker) {
        class_243 worldPos = new class_243(marker.x, marker.y, marker.z);
        class_243 cameraPos = mc.field_1773.method_19418().method_19326();
        Vector3f camVec = mc.field_1773.method_19418().method_19335();
        class_243 toTarget = worldPos.method_1020(cameraPos).method_1029();
        if (toTarget.method_1026(new class_243(camVec)) <= 0.05) return;

        class_243 screenPos = WorldProjection.worldToScreen(worldPos);
        if (screenPos.field_1350 <= 0) return;
        if (screenPos.method_10216() < -100 || screenPos.method_10216() > mc.method_22683().method_4486() + 100) return;
        if (screenPos.method_10214() < -100 || screenPos.method_10214() > mc.method_22683().method_4502() + 100) return;

        double distance = mc.field_1724.method_19538().method_1022(worldPos);
        float alpha = Math.max(0.4f, 1f - (float) (distance / 2500f));
        String name = marker.name == null || marker.name.isBlank()
                ? a.a.a.a.a.e.d(768)
                : marker.name;
        // Distance is rounded to a whole number with an m suffix, so 37.6 becomes "38m".
        String distText = Math.round(distance) + "m";

        float iconX = (float) screenPos.method_10216();
        float iconY = (float) screenPos.method_10214();
        Color base = ColorUtil.getAnimatedColor();
        Color iconColor = new Color(
                base.getRed(),
                base.getGreen(),
                base.getBlue(),
                (int) (255 * alpha)
        );

        // The 32-unit icon is centred on the projected point by drawing from -16 to 16 after the
        // translation.
        float icon = 32f;

        // try-with-resources closes the DepthTestScope even if drawing throws.
        try (var depth = DepthTestScope.open()) {
            hudRenderEvent.getContext().method_51448().method_22903();
            hudRenderEvent.getContext().method_51448().method_46416(iconX, iconY, -100f);
            RenderUtil.drawTexture(hudRenderEvent.getContext().method_51448(),
                    -icon / 2f, -icon / 2f, icon, icon,
                    0f, CrystallVisual.id(a.a.a.a.a.e.d(769)), iconColor);
            hudRenderEvent.getContext().method_51448().method_22909();
        }

        float nameWidth = TextMetrics.measureWidth(name, 8f);
        float distWidth = TextMetrics.measureWidth(distText, 7f);
        // Box width is the wider text plus 12, giving 6 of padding per side. Example: a name 40
        // wide and a distance 20 wide give a 52-wide box starting at iconX - 26. The box sits 16
        // below the icon centre, which is the icon's lower edge.
        float textBoxW = Math.max(nameWidth, distWidth) + 12f;
        float textBoxH = 26f;

        float rawBoxX = iconX - textBoxW / 2f;
        float rawBoxY = iconY + 16f;

        // Clamped so the label stays on screen even when the icon is near an edge.
        float[] boxPos = clampToScreen(rawBoxX, rawBoxY, textBoxW, textBoxH);
        float boxX = boxPos[0];
        float boxY = boxPos[1];

        Color bgColor = new Color(0, 0, 0, (int) (150 * alpha));
        RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), boxX, boxY, textBoxW, textBoxH, 3f, bgColor);

        Color nameColor = new Color(255, 255, 255, (int) (255 * alpha));
        Color distColor = new Color(200, 200, 200, (int) (220 * alpha));

        // Each line is centred in the box by half of its leftover width.
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), TextMetrics.fontOf(8f), name, boxX + (textBoxW - nameWidth) / 2f, boxY + 5f, nameColor);
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), TextMetrics.fontOf(7f), distText, boxX + (textBoxW - distWidth) / 2f, boxY + 16f, distColor);
    }

    /**
     * maxX and maxY are raised to the minimum when the box is wider or taller than the room left,
     * so an oversized box pins to the left or top margin. Example: a width of 854, a right margin
     * of 4 and a 52-wide box give maxX 798, so x 820 becomes 798 and x -10 becomes 4. A height of
     * 480 with a 26-high box gives maxY 406.
     */
    private float[] clampToScreen(float x, float y, float width, float height) {
        float screenW = mc.method_22683().method_4486();
        float screenH = mc.method_22683().method_4502();

        float leftPadding = minScreenMargin;
        float rightPadding = leftPadding;
        // The wider right margin of 150 applies when this lookup on field_1687 returns an object.
        if (mc.field_1687 != null && mc.field_1687.method_8428() != null && mc.field_1687.method_8428().method_1189(class_8646.field_45157) != null) {
            rightPadding = hotbarOffset;
        }
        float topPadding = minScreenY;
        float bottomPadding = bottomOffset;

        float minX = leftPadding;
        float maxX = Math.max(minX, screenW - rightPadding - width);
        float minY = topPadding;
        float maxY = Math.max(minY, screenH - bottomPadding - height);

        float clampedX = Math.max(minX, Math.min(x, maxX));
        float clampedY = Math.max(minY, Math.min(y, maxY));
        return new float[]{clampedX, clampedY};
    }

    /**
     * Null when there is no world; this string form is what positions and markers store as their
     * world.
     */
    private String getCurrentWorld() {
        if (mc.field_1687 != null && mc.field_1687.method_27983() != null) {
            return mc.field_1687.method_27983().method_29177().toString();
        }
        return null;
    }

    private void clearTrusted() {
        trustedUuids.clear();
        trustedNames.clear();
    }

    /**
     * Clears the room code, friends and markers, and removes from the friend manager only the
     * names this class added.
     */
    private void reset() {
        roomCode = null;
        friendNames.clear();
        TrackedStringList friendManager = CrystallVisual.getInstance().getFriendManager();
        if (friendManager != null) {
            for (String name : addedFriends) {
                friendManager.remove(name);
            }
        }
        addedFriends.clear();
        markers = List.of();
        firstSeen.clear();
    }

    /**
     * Clears cosmetic slots through the service and drops all style and halo lookups.
     */
    private void clearCosmetics() {
        CosmeticManager s = CrystallVisual.getInstance().getCosmeticsService();
        if (s != null) {
            s.clearSlots();
        }
        styleByUuid.clear();
        styleByName.clear();
        haloByUuid.clear();
        haloByName.clear();
    }

    /**
     * Adds each friend not already present (compared case-insensitively) and records it in
     * addedFriends, skipping the local player's name. Any name this class added that is no longer
     * a friend is then removed from both. A name the user already had is never added or removed
     * here.
     */
    private void syncFriends() {
        TrackedStringList friendManager = CrystallVisual.getInstance().getFriendManager();
        if (friendManager == null) {
            return;
        }
        String self = null;
        if (mc.field_1724 != null && mc.field_1724.method_7334() != null) {
            self = mc.field_1724.method_7334().getName();
        }
        Set<String> next = new HashSet<>();
        for (String name : friendNames.values()) {
            if (name == null || name.isBlank()) {
                continue;
            }
            if (self != null && self.equalsIgnoreCase(name)) {
                continue;
            }
            next.add(name);
            if (friendManager.containsIgnoreCase(name)) {
                continue;
            }
            friendManager.add(name);
            addedFriends.add(name);
        }
        addedFriends.removeIf(existing -> {
            if (next.contains(existing)) {
                return false;
            }
            friendManager.remove(existing);
            return true;
        });
    }

    /**
     * Null when there is no current entry or its address is blank. Otherwise the address is
     * lower-cased, reduced by extractHost and passed through serverAliases.
     */
    private String getServerKey() {
        class_642 entry = mc.method_1558();
        if (entry != null && entry.field_3761 != null) {
            String address = entry.field_3761.trim().toLowerCase(Locale.ROOT);
            if (address.isEmpty()) {
                return null;
            }
            String host = extractHost(address);
            return serverAliases.getOrDefault(host, host);
        }
        return null;
    }

    /**
     * Drops a port only when there is exactly one colon and it is not at the start, so an address
     * with several colons stays whole; "host:25565" becomes "host". Leading and trailing dots are
     * then trimmed, so "..x.y." becomes "x.y". Hosts that look like IPs are kept as they are;
     * other hosts keep only their last two parts, joined by a dot.
     */
    private static String extractHost(String address) {
        int portIdx = address.indexOf(':');
        if (portIdx > 0 && portIdx == address.lastIndexOf(':')) {
            address = address.substring(0, portIdx);
        }
        int start = 0;
        int end = address.length();
        while (start < end && address.charAt(start) == '.') start++;
        while (end > start && address.charAt(end - 1) == '.') end--;
        String host = address.substring(start, end);
        if (host.isEmpty() || isIpAddress(host)) {
            return host;
        }
        String[] parts = host.split(a.a.a.a.a.e.d(770));
        if (parts.length < 2) {
            return host;
        }
        return parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    /**
     * Any colon counts as an IP; otherwise only digits and dots are allowed, with at least one
     * digit. A host with any letter is not an IP.
     */
    private static boolean isIpAddress(String host) {
        if (host.indexOf(':') >= 0) {
            return true;
        }
        boolean hasDigit = false;
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (c == '.') {
                continue;
            }
            if (c < '0' || c > '9') {
                return false;
            }
            hasDigit = true;
        }
        return hasDigit;
    }

    /**
     * Returns 60 000 ms when the module manager or PositionShareModule is missing. Otherwise
     * returns the module's delay, with negatives raised to 0, which turns expiry off.
     */
    private long getMarkerTimeout() {
        CrystallVisual base = CrystallVisual.getInstance();
        if (base == null || base.getModuleManager() == null) {
            return 60_000L;
        }
        PositionShareModule module = base.getModuleManager().getModule(PositionShareModule.class);
        if (module == null) {
            return 60_000L;
        }
        return Math.max(0L, module.getDelayMillis());
    }

    /**
     * Identity is the UUID when present, else the trimmed, lower-cased name. Coordinates go in as
     * raw bits, so only exactly equal doubles match: 10.0 and 10.000001 give different keys.
     */
    private String markerKey(UUID uuid, String name, double x, double y, double z, String dim) {
        String id = uuid != null
                ? uuid.toString()
                : (name == null ? placeholder : name.trim().toLowerCase(Locale.ROOT));
        String world = dim == null ? placeholder : dim;
        return id + "|" + world + "|"
                + Double.doubleToLongBits(x) + ":"
                + Double.doubleToLongBits(y) + ":"
                + Double.doubleToLongBits(z);
    }

    /**
     * Immutable profile entry built by parseProfiles; equality and hash use both ip and name.
     */
    public static final class PlayerInfo {
        private final String ip;
        private final String name;

        public PlayerInfo(String ip, String name) {
            this.ip = ip;
            this.name = name;
        }

        @Override
        public final String toString() {
            return "SyncPayload[ip=" + ip + ", name=" + name + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(ip, name);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PlayerInfo that)) return false;
            return Objects.deepEquals(this.ip, that.ip) &&
                    Objects.deepEquals(this.name, that.name);
        }

        public String getIp() {
            return ip;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Immutable marker; a null name or world becomes the placeholder, so readers can call isBlank
     * without null checks.
     */
    static final class Marker {
        final String name;
        final UUID uuid;
        final double x;
        final double y;
        final double z;
        final String dimension;
        final long timestamp;

        Marker(String name, UUID uuid, double x, double y, double z, String dimension, long timestamp) {
            this.name = name == null ? placeholder : name;
            this.uuid = uuid;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimension = dimension == null ? placeholder : dimension;
            this.timestamp = timestamp;
        }
    }

    /**
     * Style values parsed from a cosmetics payload; the name is stored upper-cased and the four
     * numbers are clamped.
     */
    public static final class Cosmetic {
        public final String name;
        public final float sizeFactor;
        public final float offsetY;
        public final float speed;
        public final float alpha;

        private Cosmetic(String name, float sizeFactor, float offsetY, float speed, float alpha) {
            this.name = name;
            this.sizeFactor = sizeFactor;
            this.offsetY = offsetY;
            this.speed = speed;
            this.alpha = alpha;
        }

        /**
         * Null unless the element is an object with a non-blank name. Defaults and ranges:
         * sizeFactor 0.65 in 0.15–2.5, offsetY 0.95 in -0.5–3.0, speed 1.15 in 0.05–5.0, alpha
         * 0.55 in 0.15–2.0.
         */
        static Cosmetic parse(JsonElement element) {
            if (element == null || !element.isJsonObject()) return null;
            JsonObject obj = element.getAsJsonObject();
            String nameRaw = obj.has(a.a.a.a.a.e.d(730)) ? obj.get(a.a.a.a.a.e.d(730)).getAsString() : a.a.a.a.a.e.d(3);
            if (nameRaw == null || nameRaw.isBlank()) return null;
            return new Cosmetic(
                    nameRaw.trim().toUpperCase(Locale.ROOT),
                    readClamped(obj, a.a.a.a.a.e.d(731), 0.65f, 0.15f, 2.5f),
                    readClamped(obj, a.a.a.a.a.e.d(732), 0.95f, -0.5f, 3.0f),
                    readClamped(obj, a.a.a.a.a.e.d(733), 1.15f, 0.05f, 5.0f),
                    readClamped(obj, a.a.a.a.a.e.d(45), 0.55f, 0.15f, 2.0f)
            );
        }

        /**
         * A missing or unreadable value gives the fallback, and the result is clamped to the
         * range. Example: 9 with range 0.05–5.0 gives 5.0, while "x" makes getAsFloat throw, so
         * the fallback is used.
         */
        static float readClamped(JsonObject obj, String key, float fallback, float min, float max) {
            float value = fallback;
            if (obj.has(key)) {
                try {
                    value = obj.get(key).getAsFloat();
                } catch (Exception ignored) {
                }
            }
            return Math.max(min, Math.min(max, value));
        }
    }

    /**
     * Halo settings parsed from a cosmetics payload.
     */
    public static final class Halo {
        public final int level;
        public final float radius;
        public final float spin;
        public final float wobble;
        public final boolean visible;

        private Halo(int level, float radius, float spin, float wobble, boolean visible) {
            this.level = level;
            this.radius = radius;
            this.spin = spin;
            this.wobble = wobble;
            this.visible = visible;
        }

        /**
         * Any JSON object yields a halo, even an empty one. level defaults to -1 and visible to
         * true when missing or unreadable. radius reads the same key Cosmetic uses for sizeFactor
         * and is clamped to 0.18–0.9 (default 0.36); spin is clamped to 0.02–0.16 (0.06) and
         * wobble to -0.6–0.6 (0.10).
         */
        static Halo parse(JsonElement element) {
            if (element == null || !element.isJsonObject()) return null;
            JsonObject obj = element.getAsJsonObject();
            int level = -1;
            if (obj.has(a.a.a.a.a.e.d(734))) {
                try {
                    level = obj.get(a.a.a.a.a.e.d(734)).getAsInt();
                } catch (Exception ignored) {
                }
            }
            boolean visible = true;
            if (obj.has(a.a.a.a.a.e.d(735))) {
                try {
                    visible = obj.get(a.a.a.a.a.e.d(735)).getAsBoolean();
                } catch (Exception ignored) {
                }
            }
            return new Halo(
                    level,
                    Cosmetic.readClamped(obj, a.a.a.a.a.e.d(731), 0.36f, 0.18f, 0.9f),
                    Cosmetic.readClamped(obj, a.a.a.a.a.e.d(736), 0.06f, 0.02f, 0.16f),
                    Cosmetic.readClamped(obj, a.a.a.a.a.e.d(737), 0.10f, -0.6f, 0.6f),
                    visible
            );
        }
    }
}
