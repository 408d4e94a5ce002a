// Stand-in for the host (Minecraft): status effect type; holds its category and translation key.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final String translationKey;

    public class_1291(class_4081 category, String translationKey) {
        this.category = category;
        this.translationKey = translationKey;
    }

    public class_4081 method_18792() {
        return category;
    }

    public String method_5567() {
        return translationKey;
    }

    public class_2561 method_5560() {
        return class_2561.method_43471(translationKey);
    }
}
