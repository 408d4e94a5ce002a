/*
 * Resolves player skin assets through a single-entry cache: cacheSkin records one UUID's assets,
 * and lookups for that UUID return them. Any other player falls back to the class_1068 methods.
 */
package ru.seltaro.crystallvisual.render;

import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;

public final class SkinResolver {
    /**
     * Only one entry is kept, so each cacheSkin call replaces the previous UUID and assets; null
     * arguments leave the cache untouched.
     */
    private static UUID cachedUuid;
    private static class_8685 cachedSkin;

    private SkinResolver() {
    }

    public static boolean isCustomScreenOpen() {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1755 instanceof ClickGuiScreen;
    }

    public static void cacheSkin(UUID uuid, class_8685 assets) {
        if (uuid == null || assets == null) {
            return;
        }
        cachedUuid = uuid;
        cachedSkin = assets;
    }

    /**
     * A null player gets the method_4649 result; otherwise it returns the cached assets' comp_1626
     * on a UUID match, else comp_1626 of method_4648 for that UUID.
     */
    public static class_2960 getSkinTexture(class_1657 player) {
        if (player == null) {
            return class_1068.method_4649();
        }
        class_8685 assets = findCachedSkin(player.method_5667());
        if (assets != null) {
            return assets.comp_1626();
        }
        return class_1068.method_4648(player.method_5667()).comp_1626();
    }

    public static class_8685 getSkin(class_742 player) {
        if (player == null) {
            // A null player gets a fresh random UUID, so the result can differ from call to call.
            return class_1068.method_4648(UUID.randomUUID());
        }
        class_8685 assets = findCachedSkin(player.method_5667());
        if (assets != null) {
            return assets;
        }
        return class_1068.method_4648(player.method_5667());
    }

    /**
     * Returns null for a null UUID, an empty cache or a different UUID.
     */
    private static class_8685 findCachedSkin(UUID uuid) {
        if (uuid == null || cachedSkin == null) {
            return null;
        }
        return uuid.equals(cachedUuid) ? cachedSkin : null;
    }
}
