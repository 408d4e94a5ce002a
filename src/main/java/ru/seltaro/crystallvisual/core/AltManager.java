/*
 * Keeps a list of offline-style accounts in memory and mirrors it to a JSON file in the game
 * directory. The file is read lazily on the first account-list call and rewritten after every
 * change. Each account's UUID is recomputed from its name, so the file stores only the name and
 * the last-used time. Logging in builds a new class_320 session from an account and installs it
 * through the IMinecraftClient accessor, and only while isOnTitleScreen holds. The integration
 * methods merge these accounts, those exposed by IntegrationBridge and the current session into
 * one IntegrationState list, with no lower-cased name appearing twice.
 */
package ru.seltaro.crystallvisual.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_320;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.mixins.accessors.IMinecraftClient;

public final class AltManager {
    /**
     * Pretty-printing Gson instance used only by saveAccounts to write the accounts file.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared source of randomness for generateRandomName; it is only reached from
     * createRandomAccount, which holds the class lock.
     */
    private static final Random random = new Random();
    /**
     * generateRandomName joins one entry from this array, one entry from nameSuffixes and a number
     * from 100 to 999.
     */
    private static final String[] namePrefixes = {StringDecoder.decode(3866), StringDecoder.decode(3867), StringDecoder.decode(3868), StringDecoder.decode(3869), StringDecoder.decode(3870), StringDecoder.decode(3871), StringDecoder.decode(3872), StringDecoder.decode(3873), StringDecoder.decode(3874), StringDecoder.decode(3875), StringDecoder.decode(3876), StringDecoder.decode(3877), StringDecoder.decode(3878), StringDecoder.decode(3879), StringDecoder.decode(3880), StringDecoder.decode(3881), StringDecoder.decode(3882), StringDecoder.decode(3883), StringDecoder.decode(3884), StringDecoder.decode(3885)};
    private static final String[] nameSuffixes = {StringDecoder.decode(285), StringDecoder.decode(3886), StringDecoder.decode(3887), StringDecoder.decode(3888), StringDecoder.decode(862), StringDecoder.decode(3889), StringDecoder.decode(3890), StringDecoder.decode(3891), StringDecoder.decode(3892), StringDecoder.decode(3893), StringDecoder.decode(3894), StringDecoder.decode(3895), StringDecoder.decode(1372), StringDecoder.decode(3896)};
    /**
     * In-memory account list, filled once by loadAccounts and treated as the source of truth
     * afterwards; callers outside this class only see copies of it.
     */
    private static final List<AltAccount> accounts = new ArrayList<>();
    /**
     * Set before the file is read, so a missing or unreadable file is not retried during this run
     * and the list simply starts empty.
     */
    private static boolean loaded;

    private AltManager() {
    }

    /**
     * Returns a new list so callers can iterate without holding the class lock; the AltAccount
     * objects inside are shared, so a later renameAccount is visible through them.
     */
    public static synchronized List<AltAccount> getAccounts() {
        loadAccounts();
        return new ArrayList<>(accounts);
    }

    /**
     * Case-insensitive linear search that returns the first match; a null name returns null
     * without loading the file.
     */
    public static synchronized AltAccount findAccount(String name) {
        if (name == null) {
            return null;
        }
        loadAccounts();
        for (AltAccount account : accounts) {
            if (!account.getName().equalsIgnoreCase(name)) {
                continue;
            }
            return account;
        }
        return null;
    }

    /**
     * Invalid names give null. A case-insensitive match returns the stored account unchanged
     * instead of adding a second one, so adding "steve" when "Steve" is stored returns the "Steve"
     * entry and writes nothing.
     */
    public static synchronized AltAccount addAccount(String name) {
        if (!isValidUsername(name)) {
            return null;
        }
        loadAccounts();
        // findAccount is synchronized on the same class monitor, which this thread already holds,
        // so the nested call re-enters the lock.
        AltAccount existing = AltManager.findAccount(name);
        if (existing != null) {
            return existing;
        }
        AltAccount created = new AltAccount(name, AltManager.offlineUuid(name), System.currentTimeMillis());
        accounts.add(created);
        AltManager.saveAccounts();
        return created;
    }

    /**
     * Removes only the first case-insensitive match and saves only when something was removed; for
     * a null name equalsIgnoreCase is false for every entry, so the result is false.
     */
    public static synchronized boolean removeAccountByName(String name) {
        loadAccounts();
        for (int i = 0; i < accounts.size(); ++i) {
            if (accounts.get(i).getName().equalsIgnoreCase(name)) {
                accounts.remove(i);
                AltManager.saveAccounts();
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean removeAccount(AltAccount altAccount) {
        return altAccount != null && AltManager.removeAccountByName(altAccount.getName());
    }

    /**
     * Rejects a name held by any other account, compared case-insensitively, but lets an account
     * change the case of its own name. The UUID is recomputed from the new name.
     */
    public static synchronized boolean renameAccount(AltAccount altAccount, String name) {
        if (altAccount == null || !isValidUsername(name)) {
            return false;
        }
        loadAccounts();
        for (AltAccount account : accounts) {
            if (account != altAccount && account.getName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        // Checked before updateCredentials because the UUID changes with the name; if the renamed
        // account was the active session, the session is rebuilt so it carries the new name and
        // UUID.
        boolean equals = altAccount.getUuid().equals(AltManager.getCurrentUuid());
        altAccount.updateCredentials(name, AltManager.offlineUuid(name));
        AltManager.saveAccounts();
        if (equals) {
            AltManager.applySession(altAccount);
        }
        return true;
    }

    /**
     * Tries up to 120 random names and skips any already stored; returns null only if every
     * attempt collides with an existing account.
     */
    public static synchronized AltAccount createRandomAccount() {
        AltAccount altAccount;
        loadAccounts();
        for (int attempt = 0; attempt < 120; ++attempt) {
            String name = AltManager.generateRandomName();
            if (AltManager.findAccount(name) != null) continue;
            altAccount = new AltAccount(name, AltManager.offlineUuid(name), System.currentTimeMillis());
            accounts.add(altAccount);
            AltManager.saveAccounts();
            return altAccount;
        }
        return null;
    }

    /**
     * True only when the client exists and both field_1687 and field_1724 are null.
     */
    public static boolean isOnTitleScreen() {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1687 == null && client.field_1724 == null;
    }

    /**
     * Not synchronized. It refuses to switch unless isOnTitleScreen holds, and it updates lastUsed
     * and saves only after the session was actually installed; any exception is logged with the
     * account name and turned into false.
     */
    public static boolean loginAccount(AltAccount altAccount) {
        if (altAccount == null) {
            return false;
        }
        if (!AltManager.isOnTitleScreen()) {
            return false;
        }
        try {
            if (AltManager.applySession(altAccount)) {
                altAccount.markUsed();
                AltManager.saveAccounts();
                return true;
            }
            return false;
        } catch (Throwable e) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(3858), altAccount.getName(), e.getMessage());
            return false;
        }
    }

    /**
     * An invalid name returns false without touching the list. A valid name is added or reused
     * first, so it stays saved even when the login is then refused because the client is not on
     * the title screen.
     */
    public static boolean loginByName(String name) {
        AltAccount account = AltManager.addAccount(name);
        return account != null && AltManager.loginAccount(account);
    }

    /**
     * States whose handle is an AltAccount are renamed locally; any other handle, including null,
     * is passed on to IntegrationBridge, and only when it is available.
     */
    public static synchronized boolean renameIntegration(IntegrationBridge.IntegrationState integrationState, String name) {
        if (integrationState == null) {
            return false;
        }
        if (integrationState.getHandle() instanceof AltAccount) {
            return AltManager.renameAccount((AltAccount)integrationState.getHandle(), name);
        }
        return IntegrationBridge.isAvailable() && IntegrationBridge.renameIntegration(integrationState, name);
    }

    /**
     * Routes removal the same way as renameIntegration: local accounts by handle type, everything
     * else to the bridge.
     */
    public static synchronized boolean removeIntegration(IntegrationBridge.IntegrationState integrationState) {
        if (integrationState == null) {
            return false;
        }
        if (integrationState.getHandle() instanceof AltAccount) {
            return AltManager.removeAccount((AltAccount)integrationState.getHandle());
        }
        return IntegrationBridge.isAvailable() && IntegrationBridge.removeIntegration(integrationState);
    }

    /**
     * Entries are ordered as local accounts first, then bridge accounts, then the current session.
     * Local entries get canLogin false, insecure true and their own UUID as skin.
     */
    public static List<IntegrationBridge.IntegrationState> getIntegrationStates() {
        ArrayList<IntegrationBridge.IntegrationState> result = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (AltAccount account : AltManager.getAccounts()) {
            result.add(new IntegrationBridge.IntegrationState(account, account.getUuid(), account.getName(), false, true, account.getUuid(), StringDecoder.decode(483)));
            seen.add(account.getName().toLowerCase(Locale.ROOT));
        }
        if (IntegrationBridge.isAvailable()) {
            for (IntegrationBridge.IntegrationState integrationState : IntegrationBridge.getIntegrationStates()) {
                // seen.add returns false for a name already listed, so a bridge account with the
                // same lower-cased name as a local one is dropped, and null states or names are
                // skipped.
                if (integrationState == null || integrationState.getName() == null || !seen.add(integrationState.getName().toLowerCase(Locale.ROOT))) continue;
                result.add(integrationState);
            }
        }
        String name = AltManager.getCurrentUsername();
        UUID uuid = AltManager.getCurrentUuid();
        // The current session is appended with a null handle only if its name is not already
        // listed. canLogin and insecure are set to opposite values, depending on whether
        // isOfflineSession reports it as online.
        if (name != null && !name.isBlank() && seen.add(name.toLowerCase(Locale.ROOT))) {
            boolean online = !AltManager.isOfflineSession();
            result.add(new IntegrationBridge.IntegrationState(null, uuid, name, online, !online, uuid, online ? StringDecoder.decode(3859) : StringDecoder.decode(483)));
        }
        return result;
    }

    /**
     * Any failure while reading the session yields null rather than an exception.
     */
    public static String getCurrentUsername() {
        try {
            class_310 client = class_310.method_1551();
            return client == null || client.method_1548() == null ? null : client.method_1548().method_1676();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static UUID getCurrentUuid() {
        try {
            class_310 client = class_310.method_1551();
            return client == null || client.method_1548() == null ? null : client.method_1548().method_44717();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Needs both a matching UUID and an exact, case-sensitive name match against the current
     * session; a missing session UUID gives false.
     */
    public static boolean isCurrentSession(IntegrationBridge.IntegrationState integrationState) {
        if (integrationState == null) {
            return false;
        }
        UUID uuid = AltManager.getCurrentUuid();
        String name = AltManager.getCurrentUsername();
        return uuid != null && uuid.equals(integrationState.getUuid()) && integrationState.getName().equals(name);
    }

    /**
     * Builds a name-based (version 3) UUID from "OfflinePlayer:" plus the name in UTF-8, so the
     * same name always yields the same UUID while "Steve" and "steve" yield different ones.
     */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Accepts 3 to 16 characters from ASCII letters, digits and underscore; "ab" fails on length
     * and "a-b_c" fails on the hyphen.
     */
    public static boolean isValidUsername(String name) {
        if (name == null) {
            return false;
        }
        int length = name.length();
        if (length < 3 || length > 16) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            char value = name.charAt(i);
            boolean valid = value >= '\u0041' && value <= '\u005a' || value >= '\u0061' && value <= '\u007a' || value >= '\u0030' && value <= '\u0039' || value == '_';
            if (valid) continue;
            return false;
        }
        return true;
    }

    /**
     * Builds a session from the account's name and UUID, a decoded constant, two empty optionals
     * and the field_1990 type, then swaps it in through the accessor. A missing client or any
     * exception returns false, and exceptions are also logged.
     */
    private static boolean applySession(AltAccount altAccount) {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return false;
            }
            class_320 session = new class_320(altAccount.getName(), altAccount.getUuid(), StringDecoder.decode(135), Optional.empty(), Optional.empty(), class_320.class_321.field_1990);
            ((IMinecraftClient)client).crystallvisual$setSession(session);
            return true;
        } catch (Throwable e) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(3860), e.getMessage());
            return false;
        }
    }

    /**
     * Treated as offline when there is no client or session, when the session type is field_1990,
     * when method_1674 returns the same decoded constant applySession uses, or when reading the
     * session throws.
     */
    private static boolean isOfflineSession() {
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_1548() == null) {
                return true;
            }
            class_320 session = client.method_1548();
            return session.method_35718() == class_320.class_321.field_1990 || StringDecoder.decode(135).equals(session.method_1674());
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * The number part is always three digits. Names longer than 16 are cut, so a 9-character
     * prefix plus a 6-character suffix plus "742" (18 characters) becomes 16 characters ending in
     * "7".
     */
    private static String generateRandomName() {
        String name = namePrefixes[random.nextInt(namePrefixes.length)] + nameSuffixes[random.nextInt(nameSuffixes.length)] + (100 + random.nextInt(900));
        if (name.length() > 16) {
            name = name.substring(0, 16);
        }
        return name;
    }

    /**
     * Accepts either a bare JSON array or an object holding the array under a fixed key. Entries
     * that are not objects or whose name fails isValidUsername are skipped, lastUsed defaults to
     * 0, and the UUID is recomputed rather than read. Duplicate names in the file are all kept. An
     * exception part-way stops the loop, leaving the entries read so far, and is logged.
     */
    private static void loadAccounts() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Path file = AltManager.getAccountsFile();
            if (!Files.exists(file)) {
                return;
            }
            JsonElement element = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            JsonArray array = null;
            if (element.isJsonArray()) {
                array = element.getAsJsonArray();
            } else if (element.isJsonObject()) {
                JsonObject root = element.getAsJsonObject();
                if (root.has(StringDecoder.decode(3861)) && root.get(StringDecoder.decode(3861)).isJsonArray()) {
                    array = root.getAsJsonArray(StringDecoder.decode(3861));
                }
            }
            if (array == null) {
                return;
            }
            for (JsonElement entry : array) {
                String name;
                JsonObject object;
                if (entry == null || !entry.isJsonObject() || !AltManager.isValidUsername(name = (object = entry.getAsJsonObject()).has(StringDecoder.decode(343)) ? object.get(StringDecoder.decode(343)).getAsString() : null)) continue;
                long lastUsed = object.has(StringDecoder.decode(3862)) ? object.get(StringDecoder.decode(3862)).getAsLong() : 0L;
                accounts.add(new AltAccount(name, AltManager.offlineUuid(name), lastUsed));
            }
        } catch (Throwable throwable) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(3863), throwable.getMessage());
        }
    }

    /**
     * Rewrites the whole file as an object holding an array under the key loadAccounts reads, with
     * only name and lastUsed per entry. A failure is logged and leaves the in-memory list as it
     * is, so memory and disk can differ until the next successful save.
     */
    private static void saveAccounts() {
        try {
            Path file = AltManager.getAccountsFile();
            // Creates any missing parent directories so the first save works on a fresh game
            // directory.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            JsonObject object = new JsonObject();
            JsonArray array = new JsonArray();
            for (AltAccount account : accounts) {
                JsonObject entry = new JsonObject();
                entry.addProperty(StringDecoder.decode(343), account.getName());
                entry.addProperty(StringDecoder.decode(3862), account.getLastUsed());
                array.add(entry);
            }
            object.add(StringDecoder.decode(3861), array);
            Files.writeString(file, gson.toJson(object), StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(3864), throwable.getMessage());
        }
    }

    /**
     * The file sits in a fixed subdirectory of the game directory reported by the Fabric loader.
     */
    private static Path getAccountsFile() {
        return FabricLoader.getInstance().getGameDir().resolve(StringDecoder.decode(25)).resolve(StringDecoder.decode(3865));
    }

    /**
     * Mutable account record. Name and UUID are changed together only through updateCredentials,
     * and the mutators are package-private, so only code in this package can change an account.
     */
    public static final class AltAccount {
        private String name;
        private UUID uuid;
        private long lastUsed;

        AltAccount(String name, UUID uuid, long lastUsed) {
            this.name = name;
            this.uuid = uuid;
            this.lastUsed = lastUsed;
        }

        public String getName() {
            return this.name;
        }

        public UUID getUuid() {
            return this.uuid;
        }

        public long getLastUsed() {
            return this.lastUsed;
        }

        /**
         * Stamps the current wall-clock time in milliseconds; loginAccount calls it only after a
         * successful session switch.
         */
        void markUsed() {
            this.lastUsed = System.currentTimeMillis();
        }

        void updateCredentials(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            return "AltAccount[name=" + this.name + ", uuid=" + this.uuid + ", lastUsed=" + this.lastUsed + "]";
        }
    }
}
