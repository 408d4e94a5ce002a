// Stand-in for the host (Minecraft): user session; holds the account data it was created with.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;
    private final String accessToken;
    private final Optional<String> xuid;
    private final Optional<String> clientId;
    private final class_321 accountType;

    public class_320(String username, UUID uuid, String accessToken, Optional<String> xuid, Optional<String> clientId, class_321 accountType) {
        this.username = username;
        this.uuid = uuid;
        this.accessToken = accessToken;
        this.xuid = xuid;
        this.clientId = clientId;
        this.accountType = accountType;
    }

    public String method_1676() {
        return username;
    }

    public UUID method_44717() {
        return uuid;
    }

    public String method_1674() {
        return accessToken;
    }

    public class_321 method_35718() {
        return accountType;
    }

    public enum class_321 {
        field_1990,
        field_1988,
        field_34962
    }
}
