// Stand-in for the host (Minecraft): game options; holds the key bindings and option values in memory.
package net.minecraft;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class class_315 {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";

    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, MOVEMENT);
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, MOVEMENT);
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, MOVEMENT);
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, MOVEMENT);
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, MOVEMENT);
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, 340, MOVEMENT);
    public final class_304 field_1831 = new class_304("key.sprint", class_3675.class_307.field_1668, 341, MOVEMENT);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, GAMEPLAY);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, GAMEPLAY);
    /**
     * Holds only these nine bindings, while Minecraft's list also holds the inventory, chat,
     * hotbar and other key bindings.
     */
    public class_304[] field_1839 = {field_1886, field_1904, field_1894, field_1913, field_1881, field_1849, field_1903,
            field_1832, field_1831};

    public boolean field_1842;
    public String field_1828;
    public String field_1864 = "";
    public String field_1883 = "en_us";

    private final Set<class_1664> enabledPlayerModelParts = EnumSet.allOf(class_1664.class);
    private final Map<class_3419, class_7172<Double>> soundVolumes = new EnumMap<>(class_3419.class);
    private class_5498 perspective = class_5498.field_26664;

    private final class_7172<class_5365> method_42534 = new class_7172<>("method_42534", class_5365.field_25429);
    private final class_7172<Integer> method_42503 = new class_7172<>("method_42503", 12);
    private final class_7172<Integer> method_42510 = new class_7172<>("method_42510", 12);
    private final class_7172<class_6597> method_41798 = new class_7172<>("method_41798", class_6597.field_34788);
    private final class_7172<Integer> method_42524 = new class_7172<>("method_42524", 120);
    private final class_7172<Boolean> method_41792 = new class_7172<>("method_41792", true);
    private final class_7172<Boolean> method_42433 = new class_7172<>("method_42433", true);
    private final class_7172<Integer> method_42474 = new class_7172<>("method_42474", 0);
    private final class_7172<class_4061> method_42565 = new class_7172<>("method_42565", class_4061.field_18151);
    private final class_7172<Double> method_42473 = new class_7172<>("method_42473", 0.5);
    private final class_7172<class_4063> method_42528 = new class_7172<>("method_42528", class_4063.field_18162);
    private final class_7172<Boolean> method_42447 = new class_7172<>("method_42447", true);
    private final class_7172<class_5365> method_42475 = new class_7172<>("method_42475", class_5365.field_25427);
    private final class_7172<Boolean> method_42435 = new class_7172<>("method_42435", true);
    private final class_7172<Double> method_42517 = new class_7172<>("method_42517", 1.0);
    private final class_7172<Double> method_48580 = new class_7172<>("method_48580", 1.0);
    private final class_7172<Double> method_48581 = new class_7172<>("method_48581", 1.0);
    private final class_7172<Integer> method_57702 = new class_7172<>("method_57702", 0);
    private final class_7172<Boolean> method_42448 = new class_7172<>("method_42448", false);
    private final class_7172<class_1306> method_42552 = new class_7172<>("method_42552", class_1306.field_6183);
    private final class_7172<Boolean> method_42444 = new class_7172<>("method_42444", false);
    private final class_7172<Boolean> method_42443 = new class_7172<>("method_42443", false);
    private final class_7172<String> method_42477 = new class_7172<>("method_42477", "");
    private final class_7172<Double> method_42495 = new class_7172<>("method_42495", 0.5);
    private final class_7172<Boolean> method_42438 = new class_7172<>("method_42438", false);
    private final class_7172<Boolean> method_42423 = new class_7172<>("method_42423", false);
    private final class_7172<Boolean> method_42449 = new class_7172<>("method_42449", false);
    private final class_7172<Boolean> method_42450 = new class_7172<>("method_42450", false);
    private final class_7172<Boolean> method_41807 = new class_7172<>("method_41807", false);
    private final class_7172<Boolean> method_42439 = new class_7172<>("method_42439", true);
    private final class_7172<Boolean> method_42446 = new class_7172<>("method_42446", false);
    private final class_7172<Boolean> method_47395 = new class_7172<>("method_47395", false);
    private final class_7172<Double> method_41806 = new class_7172<>("method_41806", 1.0);
    private final class_7172<class_1659> method_42539 = new class_7172<>("method_42539", class_1659.field_7538);
    private final class_7172<Boolean> method_42427 = new class_7172<>("method_42427", true);
    private final class_7172<Boolean> method_42429 = new class_7172<>("method_42429", true);
    private final class_7172<Boolean> method_42431 = new class_7172<>("method_42431", true);
    private final class_7172<Boolean> method_42425 = new class_7172<>("method_42425", false);
    private final class_7172<Boolean> method_42451 = new class_7172<>("method_42451", false);
    private final class_7172<Double> method_42542 = new class_7172<>("method_42542", 1.0);
    private final class_7172<Double> method_42550 = new class_7172<>("method_42550", 0.5);
    private final class_7172<Double> method_42554 = new class_7172<>("method_42554", 0.0);
    private final class_7172<Double> method_42556 = new class_7172<>("method_42556", 1.0);
    private final class_7172<Double> method_41803 = new class_7172<>("method_41803", 1.0);
    private final class_7172<Double> method_41801 = new class_7172<>("method_41801", 0.44);
    private final class_7172<Double> method_42546 = new class_7172<>("method_42546", 1.0);
    private final class_7172<Double> method_42561 = new class_7172<>("method_42561", 0.0);
    private final class_7172<class_4065> method_42476 = new class_7172<>("method_42476", class_4065.field_18177);
    private final class_7172<Boolean> method_42445 = new class_7172<>("method_42445", false);
    private final class_7172<Double> method_48974 = new class_7172<>("method_48974", 1.0);
    private final class_7172<Double> method_42453 = new class_7172<>("method_42453", 1.0);
    private final class_7172<Double> method_42454 = new class_7172<>("method_42454", 1.0);
    private final class_7172<Boolean> method_41772 = new class_7172<>("method_41772", false);
    private final class_7172<Boolean> method_54581 = new class_7172<>("method_54581", false);
    private final class_7172<Double> method_48191 = new class_7172<>("method_48191", 1.0);
    private final class_7172<Double> method_45581 = new class_7172<>("method_45581", 1.0);
    private final class_7172<Boolean> method_49600 = new class_7172<>("method_49600", false);
    private final class_7172<Boolean> method_42440 = new class_7172<>("method_42440", false);
    private final class_7172<Boolean> method_42441 = new class_7172<>("method_42441", false);
    private final class_7172<Boolean> method_47609 = new class_7172<>("method_47609", false);
    private final class_7172<Boolean> method_42437 = new class_7172<>("method_42437", false);
    private final class_7172<Integer> method_41808 = new class_7172<>("method_41808", 70);

    public class_315() {
        for (class_3419 category : class_3419.values()) {
            soundVolumes.put(category, new class_7172<>("soundCategory." + category.name(), 1.0));
        }
    }

    /** Options live in memory only; nothing is written to disk. */
    public void method_1640() {
    }

    /**
     * The body is empty here, so the manager's enabled packs stay as they were, whereas
     * Minecraft's options push their saved pack list into the manager.
     */
    public void method_49598(class_3283 packManager) {
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public boolean method_32594(class_1664 part) {
        return enabledPlayerModelParts.contains(part);
    }

    public void method_1635(class_1664 part, boolean enabled) {
        if (enabled) {
            enabledPlayerModelParts.add(part);
        } else {
            enabledPlayerModelParts.remove(part);
        }
    }

    /** There is no server to send the client settings to. */
    public void method_1643() {
    }

    public class_7172<Double> method_45578(class_3419 category) {
        return soundVolumes.get(category);
    }

    public class_7172<class_5365> method_42534() {
        return method_42534;
    }

    public class_7172<Integer> method_42503() {
        return method_42503;
    }

    public class_7172<Integer> method_42510() {
        return method_42510;
    }

    public class_7172<class_6597> method_41798() {
        return method_41798;
    }

    public class_7172<Integer> method_42524() {
        return method_42524;
    }

    public class_7172<Boolean> method_41792() {
        return method_41792;
    }

    public class_7172<Boolean> method_42433() {
        return method_42433;
    }

    public class_7172<Integer> method_42474() {
        return method_42474;
    }

    public class_7172<class_4061> method_42565() {
        return method_42565;
    }

    public class_7172<Double> method_42473() {
        return method_42473;
    }

    public class_7172<class_4063> method_42528() {
        return method_42528;
    }

    public class_7172<Boolean> method_42447() {
        return method_42447;
    }

    public class_7172<class_5365> method_42475() {
        return method_42475;
    }

    public class_7172<Boolean> method_42435() {
        return method_42435;
    }

    public class_7172<Double> method_42517() {
        return method_42517;
    }

    public class_7172<Double> method_48580() {
        return method_48580;
    }

    public class_7172<Double> method_48581() {
        return method_48581;
    }

    public class_7172<Integer> method_57702() {
        return method_57702;
    }

    public class_7172<Boolean> method_42448() {
        return method_42448;
    }

    public class_7172<class_1306> method_42552() {
        return method_42552;
    }

    public class_7172<Boolean> method_42444() {
        return method_42444;
    }

    public class_7172<Boolean> method_42443() {
        return method_42443;
    }

    public class_7172<String> method_42477() {
        return method_42477;
    }

    public class_7172<Double> method_42495() {
        return method_42495;
    }

    public class_7172<Boolean> method_42438() {
        return method_42438;
    }

    public class_7172<Boolean> method_42423() {
        return method_42423;
    }

    public class_7172<Boolean> method_42449() {
        return method_42449;
    }

    public class_7172<Boolean> method_42450() {
        return method_42450;
    }

    public class_7172<Boolean> method_41807() {
        return method_41807;
    }

    public class_7172<Boolean> method_42439() {
        return method_42439;
    }

    public class_7172<Boolean> method_42446() {
        return method_42446;
    }

    public class_7172<Boolean> method_47395() {
        return method_47395;
    }

    public class_7172<Double> method_41806() {
        return method_41806;
    }

    public class_7172<class_1659> method_42539() {
        return method_42539;
    }

    public class_7172<Boolean> method_42427() {
        return method_42427;
    }

    public class_7172<Boolean> method_42429() {
        return method_42429;
    }

    public class_7172<Boolean> method_42431() {
        return method_42431;
    }

    public class_7172<Boolean> method_42425() {
        return method_42425;
    }

    public class_7172<Boolean> method_42451() {
        return method_42451;
    }

    public class_7172<Double> method_42542() {
        return method_42542;
    }

    public class_7172<Double> method_42550() {
        return method_42550;
    }

    public class_7172<Double> method_42554() {
        return method_42554;
    }

    public class_7172<Double> method_42556() {
        return method_42556;
    }

    public class_7172<Double> method_41803() {
        return method_41803;
    }

    public class_7172<Double> method_41801() {
        return method_41801;
    }

    public class_7172<Double> method_42546() {
        return method_42546;
    }

    public class_7172<Double> method_42561() {
        return method_42561;
    }

    public class_7172<class_4065> method_42476() {
        return method_42476;
    }

    public class_7172<Boolean> method_42445() {
        return method_42445;
    }

    public class_7172<Double> method_48974() {
        return method_48974;
    }

    public class_7172<Double> method_42453() {
        return method_42453;
    }

    public class_7172<Double> method_42454() {
        return method_42454;
    }

    public class_7172<Boolean> method_41772() {
        return method_41772;
    }

    public class_7172<Boolean> method_54581() {
        return method_54581;
    }

    public class_7172<Double> method_48191() {
        return method_48191;
    }

    public class_7172<Double> method_45581() {
        return method_45581;
    }

    public class_7172<Boolean> method_49600() {
        return method_49600;
    }

    public class_7172<Boolean> method_42440() {
        return method_42440;
    }

    public class_7172<Boolean> method_42441() {
        return method_42441;
    }

    public class_7172<Boolean> method_47609() {
        return method_47609;
    }

    public class_7172<Boolean> method_42437() {
        return method_42437;
    }

    public class_7172<Integer> method_41808() {
        return method_41808;
    }
}
