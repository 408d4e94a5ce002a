/*
 * Connects to another mod's account system entirely through reflection. The static initializer
 * resolves all needed classes and members once, and only if a specific mod is loaded. If any
 * lookup fails, available is false and the account operations return empty or false or do nothing.
 * Accounts are read from a static list field and wrapped as IntegrationState snapshots, while
 * edits change that list directly and then call the reload and save methods in that order. Login
 * either runs the foreign login on the foreign executor behind a progress screen or, for accounts
 * that cannot log in, starts an offline login and reopens the parent screen.
 */
package ru.seltaro.crystallvisual.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;

import strings.StringDecoder;

public final class IntegrationBridge {
    /**
     * Final and assigned once, at the end of the static initializer; every reflective handle below
     * is only used after checking it.
     */
    private static final boolean available;
    /**
     * After a failed initialization some of these handles may be set and others null, which is why
     * callers check available rather than individual handles.
     */
    private static Field accountsField;
    private static Method getUuidMethod;
    private static Method getNameMethod;
    private static Method canLoginMethod;
    private static Method isInsecureMethod;
    private static Method getSkinMethod;
    private static Method getTypeMethod;
    private static Method loginMethod;
    private static Method saveMethod;
    private static Method reloadMethod;
    private static Method executorMethod;
    private static Method startLoginMethod;
    private static Method nameToUuidMethod;
    private static Constructor<?> accountConstructor;
    private static Constructor<?> stateConstructor;
    private static Constructor<?> screenConstructor;
    private static Constructor<?> altScreenConstructor;

    private IntegrationBridge() {
    }

    public static boolean isAvailable() {
        return available;
    }

    private static class_310 getClient() {
        return class_310.method_1551();
    }

    /**
     * True when either field_1687 or field_1724 is set, which is the opposite of
     * AltManager.isOnTitleScreen.
     */
    public static boolean isInWorld() {
        class_310 client = IntegrationBridge.getClient();
        return client != null && (client.field_1687 != null || client.field_1724 != null);
    }

    public static UUID getSessionUuid() {
        try {
            class_310 client = IntegrationBridge.getClient();
            return client != null && client.method_1548() != null ? client.method_1548().method_44717() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static String getSessionName() {
        try {
            class_310 client = IntegrationBridge.getClient();
            return client != null && client.method_1548() != null ? client.method_1548().method_1676() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Each account is read through six reflective getters. An account whose getter throws, or
     * returns null for one of the two boolean values, is skipped alone. A failure reading the list
     * itself returns whatever was collected so far.
     */
    public static List<IntegrationState> getIntegrationStates() {
        ArrayList<IntegrationState> result = new ArrayList<IntegrationState>();
        if (!available) {
            return result;
        }
        try {
            // Raw List because the element type is known only reflectively.
            List accounts = (List)accountsField.get(null);
            if (accounts == null) {
                return result;
            }
            for (Object account : accounts) {
                if (account == null) continue;
                try {
                    UUID uuid = (UUID)getUuidMethod.invoke(account, new Object[0]);
                    String name = (String)getNameMethod.invoke(account, new Object[0]);
                    boolean canLogin = (Boolean)canLoginMethod.invoke(account, new Object[0]);
                    boolean insecure = (Boolean)isInsecureMethod.invoke(account, new Object[0]);
                    UUID skin = (UUID)getSkinMethod.invoke(account, new Object[0]);
                    String type = (String)getTypeMethod.invoke(account, new Object[0]);
                    result.add(new IntegrationState(account, uuid, name, canLogin, insecure, skin, type));
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Does nothing while in a world. States that cannot log in are sent to loginOffline instead.
     * Otherwise the progress screen is shown first and then the foreign login runs on the foreign
     * executor with that screen and a null Runnable, and errors inside that task are swallowed. If
     * building the screen or getting the executor fails, the alternate screen opens instead.
     */
    public static void loginIntegration(IntegrationState integrationState, class_437 parent) {
        if (!available || integrationState == null || IntegrationBridge.isInWorld()) {
            return;
        }
        if (!integrationState.canLogin()) {
            IntegrationBridge.loginOffline(integrationState.getName(), parent);
            return;
        }
        try {
            final class_310 client = IntegrationBridge.getClient();
            if (client == null) {
                return;
            }
            final Object progressScreen = screenConstructor.newInstance(parent);
            client.method_1507((class_437)progressScreen);
            ((Executor)executorMethod.invoke(null, new Object[0])).execute(() -> {
                try {
                    loginMethod.invoke(integrationState.getHandle(), progressScreen, null);
                } catch (Throwable ignored) {
                }
            });
        } catch (Throwable throwable) {
            IntegrationBridge.openAltScreen(parent);
        }
    }

    /**
     * The UUID comes from the foreign name-to-UUID method and the state is built with a decoded
     * constant and false. When the login call returns a CompletableFuture, the parent screen is
     * reopened on the client after it completes; otherwise it is queued right away. All errors are
     * ignored.
     */
    public static void loginOffline(String name, class_437 parent) {
        if (!available || name == null || IntegrationBridge.isInWorld()) {
            return;
        }
        try {
            class_310 client = IntegrationBridge.getClient();
            if (client == null) {
                return;
            }
            UUID uuid = (UUID)nameToUuidMethod.invoke(null, name);
            Object state = stateConstructor.newInstance(name, uuid, StringDecoder.decode(3898), false);
            Object future = startLoginMethod.invoke(null, client, state);
            if (future instanceof CompletableFuture) {
                CompletableFuture<?> completableFuture = (CompletableFuture<?>)future;
                completableFuture.thenRunAsync(() -> client.method_1507(parent), client);
            } else {
                client.execute(() -> client.method_1507(parent));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The new offline account gets a null UUID. Equal entries, by the foreign class's equals, are
     * removed first, so adding an existing name replaces it instead of duplicating it.
     */
    public static boolean addOfflineIntegration(String name) {
        if (!available || !IntegrationBridge.isValidName(name)) {
            return false;
        }
        try {
            Object account = accountConstructor.newInstance(name, null);
            List accounts = (List)accountsField.get(null);
            accounts.removeIf(Predicate.isEqual(account));
            accounts.add(account);
            reloadMethod.invoke(null, new Object[0]);
            saveMethod.invoke(null, new Object[0]);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Only states that cannot log in may be renamed. The old handle is removed and a fresh offline
     * account with the new name takes its place, replacing any equal entry.
     */
    public static boolean renameIntegration(IntegrationState integrationState, String name) {
        if (!available || integrationState == null || integrationState.canLogin() || !IntegrationBridge.isValidName(name)) {
            return false;
        }
        try {
            List accounts = (List)accountsField.get(null);
            accounts.remove(integrationState.getHandle());
            Object renamed = accountConstructor.newInstance(name, null);
            accounts.removeIf(Predicate.isEqual(renamed));
            accounts.add(renamed);
            reloadMethod.invoke(null, new Object[0]);
            saveMethod.invoke(null, new Object[0]);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns true whenever no exception occurs, including when the handle was not in the list.
     */
    public static boolean removeIntegration(IntegrationState integrationState) {
        if (!available || integrationState == null) {
            return false;
        }
        try {
            ((List)accountsField.get(null)).remove(integrationState.getHandle());
            reloadMethod.invoke(null, new Object[0]);
            saveMethod.invoke(null, new Object[0]);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void openAltScreen(class_437 parent) {
        if (!available) {
            return;
        }
        try {
            class_310 client = IntegrationBridge.getClient();
            if (client == null) {
                return;
            }
            client.method_1507((class_437)altScreenConstructor.newInstance(parent));
        } catch (Throwable throwable) {
        }
    }

    /**
     * Applies the same length and character rules as AltManager.isValidUsername.
     */
    private static boolean isValidName(String name) {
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

    static {
        // Every class and member is resolved before initialized is set, so one missing name leaves
        // the bridge unavailable. The progress screen constructor is found with
        // getDeclaredConstructor and made accessible so a non-public constructor still works. Any
        // Throwable, such as a class or method not found, is caught and ends with available false.
        boolean initialized = false;
        try {
            if (FabricLoader.getInstance().isModLoaded(StringDecoder.decode(3899))) {
                ClassLoader loader = IntegrationBridge.class.getClassLoader();
                Class<?> integrationClass = Class.forName(StringDecoder.decode(3900), true, loader);
                Class<?> accountClass = Class.forName(StringDecoder.decode(3901), true, loader);
                Class<?> offlineAccountClass = Class.forName(StringDecoder.decode(3902), true, loader);
                Class<?> storageClass = Class.forName(StringDecoder.decode(3903), true, loader);
                Class<?> loginClass = Class.forName(StringDecoder.decode(3904), true, loader);
                Class<?> stateClass = Class.forName(StringDecoder.decode(3905), true, loader);
                Class<?> progressListenerClass = Class.forName(StringDecoder.decode(3906), true, loader);
                Class<?> progressScreenClass = Class.forName(StringDecoder.decode(3907), true, loader);
                Class<?> altScreenClass = Class.forName(StringDecoder.decode(3908), true, loader);
                accountsField = integrationClass.getField(StringDecoder.decode(3909));
                getUuidMethod = accountClass.getMethod(StringDecoder.decode(739));
                getNameMethod = accountClass.getMethod(StringDecoder.decode(343));
                canLoginMethod = accountClass.getMethod(StringDecoder.decode(3910));
                isInsecureMethod = accountClass.getMethod(StringDecoder.decode(3911));
                getSkinMethod = accountClass.getMethod(StringDecoder.decode(730));
                getTypeMethod = accountClass.getMethod(StringDecoder.decode(2307));
                loginMethod = accountClass.getMethod(StringDecoder.decode(3912), progressListenerClass, Runnable.class);
                saveMethod = storageClass.getMethod(StringDecoder.decode(3913));
                reloadMethod = storageClass.getMethod(StringDecoder.decode(3914));
                executorMethod = storageClass.getMethod(StringDecoder.decode(3915));
                startLoginMethod = loginClass.getMethod(StringDecoder.decode(3916), class_310.class, stateClass);
                nameToUuidMethod = offlineAccountClass.getMethod(StringDecoder.decode(739), String.class);
                accountConstructor = offlineAccountClass.getConstructor(String.class, UUID.class);
                stateConstructor = stateClass.getConstructor(String.class, UUID.class, String.class, Boolean.TYPE);
                screenConstructor = progressScreenClass.getDeclaredConstructor(class_437.class);
                screenConstructor.setAccessible(true);
                altScreenConstructor = altScreenClass.getConstructor(class_437.class);
                initialized = true;
            }
        } catch (Throwable ignored) {
            initialized = false;
        }
        available = initialized;
    }

    /**
     * Immutable snapshot of one account. Its handle is an AltAccount, a foreign account object, or
     * null for the current-session entry built by AltManager. equals and hashCode cover all seven
     * fields, with the handle compared by its own equals.
     */
    public static final class IntegrationState {
        private final Object handle;
        private final UUID uuid;
        private final String name;
        private final boolean canLogin;
        private final boolean insecure;
        private final UUID skin;
        private final String type;

        public IntegrationState(Object handle, UUID uuid, String name, boolean canLogin, boolean insecure, UUID skin, String type) {
            this.handle = handle;
            this.uuid = uuid;
            this.name = name;
            this.canLogin = canLogin;
            this.insecure = insecure;
            this.skin = skin;
            this.type = type;
        }

        @Override
        public final String toString() {
            return "IntegrationState[handle=" + this.handle + ", uuid=" + this.uuid + ", name=" + this.name + ", canLogin=" + this.canLogin + ", insecure=" + this.insecure + ", skin=" + this.skin + ", type=" + this.type + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.handle, this.uuid, this.name, this.canLogin, this.insecure, this.skin, this.type);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof IntegrationState) {
                IntegrationState state = (IntegrationState)object;
                return Objects.deepEquals(this.handle, state.handle) && Objects.deepEquals(this.uuid, state.uuid) && Objects.deepEquals(this.name, state.name) && Objects.deepEquals(this.canLogin, state.canLogin) && Objects.deepEquals(this.insecure, state.insecure) && Objects.deepEquals(this.skin, state.skin) && Objects.deepEquals(this.type, state.type);
            }
            return false;
        }

        public Object getHandle() {
            return this.handle;
        }

        public UUID getUuid() {
            return this.uuid;
        }

        public String getName() {
            return this.name;
        }

        public boolean canLogin() {
            return this.canLogin;
        }

        public boolean isInsecure() {
            return this.insecure;
        }

        public UUID getSkin() {
            return this.skin;
        }

        public String getType() {
            return this.type;
        }
    }
}
