/*
 * Holds the local player's cosmetic loadout and decides, per player, which cosmetics are shown.
 * Edits such as equipCosmetic and setSlotValue store a new local loadout in the shared
 * CosmeticLoadoutRegistry. Each edit then asks the SyncManager for a refresh and saves the config
 * unless it is loading. Lookups go through getCosmeticsFor, which checks an active preview first,
 * then the local loadout, then a stored loadout by UUID or name. isVisibleTo filters capes and
 * hasCosmetic by the enabled flag, trust and the visibility mode.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.UUID;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.config.SyncManager;

import strings.StringDecoder;

public final class CosmeticManager implements ClientAccess {

    private final CosmeticLoadoutRegistry state = new CosmeticLoadoutRegistry();

    /**
     * Both flags are volatile, so a write from one thread is seen by readers on another.
     */
    private volatile boolean enabled = true;

    private volatile CosmeticVisibility visibility = CosmeticVisibility.EVERYONE;

    public CosmeticLoadoutRegistry getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isRestricted() {
        // True for every visibility mode except NONE.
        return visibility != CosmeticVisibility.NONE;
    }

    public void setVisibility(CosmeticVisibility cosmeticVisibility) {
        // A null mode falls back to EVERYONE, so the switch in isVisibleTo never receives null.
        this.visibility = cosmeticVisibility == null ? CosmeticVisibility.EVERYONE : cosmeticVisibility;
    }

    public CosmeticLoadout getActiveCosmetics() {
        return state.getLocalLoadout();
    }

    public void equipCosmetic(CosmeticSlot cosmeticSlot, String key) {
        // The call is ignored if there is no slot or the registry rejects this key for the slot;
        // nothing is synced or saved in that case.
        if (cosmeticSlot == null || !CosmeticRegistry2.isSlotAllowed(key, cosmeticSlot)) {
            return;
        }

        // The loadout returned by withName is stored back as the new local loadout.
        state.setLocalLoadout(state.getLocalLoadout().withName(cosmeticSlot, key));
        syncToServer();

        CrystallVisual instance = CrystallVisual.getInstance();
        // No save happens while the config is loading.
        if (instance != null && !instance.isConfigLoading()) {
            instance.getConfigManager().save();
        }
    }

    public void equipByKey(String key) {
        // The key is resolved by CosmeticRegistry first; a null or blank result is dropped by
        // equipLabyCosmetic.
        equipLabyCosmetic(CosmeticRegistry.resolveLabyKey(key));
    }

    public void equipLabyCosmetic(String key) {
        if (key == null || key.isBlank()) {
            return;
        }
        // The name goes into the cape slot with the five-character "laby:" prefix.
        equipCosmetic(CosmeticSlot.CAPE, "laby:" + key);
        CosmeticRegistry.loadLabyCosmetic(key);
        CosmeticRegistry.getLabyTexture(key);
    }

    public void setDefaultSlot(int value) {
        setSlotValue(CosmeticSlot.HAT, value);
    }

    public void setSlotValue(CosmeticSlot cosmeticSlot, int value) {
        // Unlike equipCosmetic, this stores the level without checking the slot.
        state.setLocalLoadout(state.getLocalLoadout().withLevel(cosmeticSlot, value));
        syncToServer();
        CrystallVisual instance = CrystallVisual.getInstance();
        if (instance != null && !instance.isConfigLoading()) {
            instance.getConfigManager().save();
        }
    }

    public int getSlotValue(CosmeticSlot cosmeticSlot, @Nullable UUID uuid, @Nullable String key) {
        return getCosmeticsFor(uuid, key).getLevel(cosmeticSlot);
    }

    public CosmeticLoadout getCosmeticsFor(@Nullable UUID uuid, @Nullable String key) {
        PreviewContext.PreviewState preview = PreviewContext.get();
        // An active preview overrides everything, including the local player's own loadout.
        if (preview != null) {
            return preview.profile();
        }

        if (uuid != null && isLocalPlayer(uuid)) {
            return state.getLocalLoadout();
        }

        CosmeticLoadout loadout = state.getLoadoutByUuidOrName(uuid, key);
        if (!loadout.isEmpty()) {
            return loadout;
        }

        // If nothing is stored, a new empty loadout is returned.
        return new CosmeticLoadout();
    }

    public CosmeticDefinition getSlotItem(CosmeticSlot cosmeticSlot, @Nullable UUID uuid, @Nullable String key) {
        // If the registry has no entry for the slot's name, findOrDefault returns the slot's
        // default, and hasCosmetic treats that as nothing equipped.
        return CosmeticRegistry2.findOrDefault(getCosmeticsFor(uuid, key).getName(cosmeticSlot), cosmeticSlot);
    }

    public @Nullable class_2960 getCapeTexture(@Nullable UUID uuid, @Nullable String key) {
        if (!isVisibleTo(uuid, key)) {
            return null;
        }

        String name = getCosmeticsFor(uuid, key).getName(CosmeticSlot.CAPE);

        // One decoded name selects the backdrop texture instead of a registry entry.
        if (StringDecoder.decode(1451).equals(name)) {
            return BackdropRenderer.requestBackground();
        }
        // A name starting with the other decoded prefix has its first five characters dropped
        // before its texture is looked up.
        if (name != null && name.startsWith(StringDecoder.decode(1450))) {
            return CosmeticRegistry.getLabyTexture(name.substring(5));
        }
        CosmeticDefinition definition = CosmeticRegistry2.findOrDefault(name, CosmeticSlot.CAPE);
        // A default definition means no cape, so null is returned.
        return definition.isDefault() ? null : definition.getTexture();
    }

    public boolean isVisibleTo(@Nullable UUID uuid, @Nullable String key) {
        // Check order matters: preview, then the enabled flag, then the local player, and only
        // then trust and mode for other players.
        if (PreviewContext.isActive()) {
            return true;
        }

        if (!enabled) {
            return false;
        }

        if (uuid != null && isLocalPlayer(uuid)) {
            return true;
        }

        CrystallVisual instance = CrystallVisual.getInstance();
        if (instance == null) {
            return false;
        }

        SyncManager syncManager = instance.getUserSyncManager();
        // A missing sync manager or an untrusted player hides cosmetics whatever the mode.
        if (syncManager == null || !syncManager.isTrusted(uuid, key)) {
            return false;
        }

        return switch (visibility) {
            case EVERYONE -> true;
            // FRIENDS checks the name-based friend list; SYNCED_FRIENDS asks the sync manager.
            case FRIENDS -> isFriend(key);
            case SYNCED_FRIENDS -> syncManager.isFriend(uuid, key);
            case NONE -> false;
            default -> throw new IllegalStateException(StringDecoder.decode(1029));
        };
    }

    private boolean isFriend(@Nullable String key) {
        // Matching is by name only; a null or blank name never counts as a friend.
        if (key == null || key.isBlank()) {
            return false;
        }
        CrystallVisual instance = CrystallVisual.getInstance();
        if (instance == null || instance.getFriendManager() == null) {
            return false;
        }
        return instance.getFriendManager().contains(key);
    }

    public boolean hasCosmetic(CosmeticSlot cosmeticSlot, @Nullable UUID uuid, @Nullable String key) {
        if (!isVisibleTo(uuid, key)) {
            return false;
        }
        return !getSlotItem(cosmeticSlot, uuid, key).isDefault();
    }

    public void clearSlots() {
        state.clear();
    }

    public void syncToServer() {
        SyncManager syncManager = CrystallVisual.getInstance().getUserSyncManager();
        if (syncManager != null) {
            // Both arguments are null, so the refresh is not tied to a particular player or name.
            syncManager.requestRefresh(null, null);
        }
    }

    private boolean isLocalPlayer(UUID uuid) {
        // With no local player or profile, no UUID counts as local, so the lookup falls through to
        // stored loadouts.
        if (client.field_1724 == null || client.field_1724.method_7334() == null) {
            return false;
        }
        UUID id = client.field_1724.method_7334().getId();
        return id != null && id.equals(uuid);
    }
}
