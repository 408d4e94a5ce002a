/*
 * Maps an item stack to a display category and a tool kind through ordered chains of checks, where
 * the first check that matches decides the result. resolveToolCategory runs these checks in order:
 * an empty test, a per-stack override from StatusEffectMacros, five tags from class_3489, the
 * consumable test, a lookup with method_57824, fixed items, item-type tests, block subtypes and
 * finally a fixed set. Anything left over gets ItemDisplayCategory.L. resolveToolKind first calls
 * resolveToolCategory and reuses its answer whenever a ToolKind constant has the same name;
 * otherwise it runs its own shorter chain. Every method is static and reads only constant tags and
 * sets, so no state carries from one call to the next.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1749;
import net.minecraft.class_1753;
import net.minecraft.class_1755;
import net.minecraft.class_1764;
import net.minecraft.class_1785;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1808;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_1839;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2338;
import net.minecraft.class_2440;
import net.minecraft.class_2527;
import net.minecraft.class_2533;
import net.minecraft.class_2577;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_4739;
import net.minecraft.class_5538;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.class_9362;
import ru.seltaro.crystallvisual.punchy.client.transform3.tool.ToolKind;
import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;

/**
 * Классификация предметов для трансформаций рук.
 */
public final class ItemClassifier
{
    /**
     * All six tags are built once when the class loads, in the registry given by
     * class_7924.field_41197. They share one namespace string, differ only in path, and are only
     * ever tested through method_31573 on a stack.
     */
    private static final class_6862<class_1792> primaryToolTag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(a.a.a.a.a.e.d(2180), a.a.a.a.a.e.d(2839)));
    private static final class_6862<class_1792> secondaryToolTag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(a.a.a.a.a.e.d(2180), a.a.a.a.a.e.d(2868)));
    private static final class_6862<class_1792> tertiaryToolTag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(a.a.a.a.a.e.d(2180), a.a.a.a.a.e.d(2869)));
    private static final class_6862<class_1792> quaternaryToolTag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(a.a.a.a.a.e.d(2180), a.a.a.a.a.e.d(2870)));
    private static final class_6862<class_1792> quinaryToolTag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(a.a.a.a.a.e.d(2180), a.a.a.a.a.e.d(2871)));

    /**
     * isEquipmentStack tests this tag before it compares any item, so a tagged stack counts as
     * equipment whatever its item is.
     */
    private static final class_6862<class_1792> senaryToolTag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(a.a.a.a.a.e.d(2180), a.a.a.a.a.e.d(2872)));

    /**
     * Set.of builds an immutable set and throws while the class initialises if any entry is null
     * or repeated, so every listed constant must be distinct and non-null.
     */
    private static final Set<class_1792> SPECIAL_ITEMS = Set.of(
            class_1802.field_8725,
            class_1802.field_8793,
            class_1802.field_8530,
            class_1802.field_8619,
            class_1802.field_8857,
            class_1802.field_8230,
            class_1802.field_8537,
            class_1802.field_8865,
            class_1802.field_8357,
            class_1802.field_8878,
            class_1802.field_8643,
            class_1802.field_8566,
            class_1802.field_8366,
            class_1802.field_22420,
            class_1802.field_8239,
            class_1802.field_8249,
            class_1802.field_8105,
            class_1802.field_27051,
            class_1802.field_8848,
            class_1802.field_8211,
            class_1802.field_8655,
            class_1802.field_28101,
            class_1802.field_43194
    );

    /**
     * The class holds only static methods and is never instantiated.
     */
    private ItemClassifier()
    {
    }

    private static boolean isSpecialItem(class_1792 item)
    {
        return SPECIAL_ITEMS.contains(item);
    }

    /**
     * Compares identity against six fixed item constants; any other item goes on to the type
     * checks that follow in resolveToolCategory.
     */
    private static boolean isBlockLikeItem(class_1792 item)
    {
        return item == class_1802.field_28354
                || item == class_1802.field_8478
                || item == class_1802.field_8108
                || item == class_1802.field_8666
                || item == class_1802.field_8714
                || item == class_1802.field_37533;
    }

    /**
     * Tests two types first. It then falls back to a substring match on the path of the registry
     * id, so an item of any type whose path contains the string from e.d(2866) also counts. A null
     * item gives false.
     */
    private static boolean isMeleeWeapon(class_1792 item)
    {
        if (item == null) return false;
        if (item instanceof class_1785) return true;
        if (item instanceof class_1755) return true;
        // The id is checked for null before its path is read, so an item with no id gives false.
        class_2960 id = class_7923.field_41178.method_10221(item);
        return id != null && id.method_12832().contains(a.a.a.a.a.e.d(2866));
    }

    private static boolean isSpecialToolItem(class_1792 item)
    {
        return item instanceof class_1808;
    }

    private static boolean isBucketLike(class_1792 item)
    {
        return item instanceof class_1749;
    }

    /**
     * True for only two block types; every other block, including other light-giving ones, gives
     * false.
     */
    private static boolean isLightSourceBlock(class_1747 blockItem)
    {
        class_2248 block = blockItem.method_7711();
        return block instanceof class_2269 || block instanceof class_2440;
    }

    private static boolean isFlowerLikeBlock(class_1747 blockItem)
    {
        return blockItem.method_7711() instanceof class_2533;
    }

    private static boolean isSignBlock(class_1747 blockItem)
    {
        return blockItem.method_7711() instanceof class_2577;
    }

    private static boolean isWorkstationBlock(class_1747 blockItem)
    {
        return blockItem.method_7711() instanceof class_2244;
    }

    private static boolean isChestLikeBlock(class_1747 blockItem)
    {
        return blockItem.method_7711() instanceof class_4739;
    }

    /**
     * Uses the same substring approach as isMeleeWeapon but with a different string, and gives
     * false when the id is null.
     */
    private static boolean hasCustomTag(class_1792 item)
    {
        class_2960 id = class_7923.field_41178.method_10221(item);
        return id != null && id.method_12832().contains(a.a.a.a.a.e.d(2867));
    }

    /**
     * Takes the block's default state from method_9564 and evaluates it at class_2338.field_10980
     * in class_2682.field_12294. Both the first predicate and method_9614 on the derived shape
     * must be true.
     */
    private static boolean isPlantableBlockItem(class_1747 blockItem)
    {
        class_2680 state = blockItem.method_7711().method_9564();
        return state.method_26234(class_2682.field_12294, class_2338.field_10980)
                && class_2248.method_9614(state.method_26220(class_2682.field_12294, class_2338.field_10980));
    }

    /**
     * The order of tests decides the answer. An empty stack or one with a custom animation is
     * never consumable, and a class_1835 item is excluded even if it carries primaryToolTag or has
     * the matching use action.
     */
    private static boolean isConsumableStack(class_1799 stack)
    {
        if (stack == null || stack.method_7960()) return false;
        if (StatusEffectMacros.findCustomAnimation(stack) != null) return false;
        if (stack.method_7909() instanceof class_1835) return false;
        if (stack.method_31573(primaryToolTag)) return true;
        return stack.method_7976() == class_1839.field_8951;
    }

    private static boolean isEquipmentStack(class_1799 stack)
    {
        if (stack == null || stack.method_7960()) return false;
        if (stack.method_31573(senaryToolTag)) return true;
        class_1792 item = stack.method_7909();
        return item == class_1802.field_8184 || item == class_1802.field_23254 || item instanceof class_1787;
    }

    /**
     * Null or empty stacks give a_4 without using fallback. fallback is returned only when
     * method_7909 yields null. Every other path returns a fixed constant or the non-null override.
     * Because every class_1747 item returns from inside the block-item branch, a block item listed
     * in SPECIAL_ITEMS gets a block category and never K.
     */
    public static ItemDisplayCategory resolveToolCategory(class_1799 stack, ItemDisplayCategory fallback)
    {
        if (stack == null || stack.method_7960()) return ItemDisplayCategory.a_4;
        ItemDisplayCategory custom = StatusEffectMacros.getCustomCategory(stack);
        if (custom != null) return custom;
        // stack is already known to be non-null at this point, so the ternary always takes its
        // first branch.
        class_1792 item = stack != null ? stack.method_7909() : null;
        if (item == null) return fallback;

        // The five tags are tested in a fixed order, so a stack that carries more than one of them
        // gets the earliest one's category.
        if (stack.method_31573(class_3489.field_42611)) return ItemDisplayCategory.e_2;
        if (stack.method_31573(class_3489.field_42612)) return ItemDisplayCategory.b;
        if (stack.method_31573(class_3489.field_42614)) return ItemDisplayCategory.c;
        if (stack.method_31573(class_3489.field_42615)) return ItemDisplayCategory.f;
        if (stack.method_31573(class_3489.field_42613)) return ItemDisplayCategory.d;

        if (isConsumableStack(stack)) return ItemDisplayCategory.H;

        // This test sits ahead of every item-type test. A block item with a value here therefore
        // gets E, not h.
        if (stack.method_57824(class_9334.field_50075) != null) return ItemDisplayCategory.E;

        if (item == class_1802.field_16539
                || item == class_1802.field_22016
                || hasCustomTag(item))
        {
            return ItemDisplayCategory.p;
        }

        if (isBlockLikeItem(item)) return ItemDisplayCategory.r;
        if (isMeleeWeapon(item)) return ItemDisplayCategory.s;
        if (isSpecialToolItem(item)) return ItemDisplayCategory.t;
        if (isBucketLike(item)) return ItemDisplayCategory.u;
        if (item instanceof class_1753) return ItemDisplayCategory.z;
        if (item == class_1802.field_8107) return ItemDisplayCategory.A;
        if (item instanceof class_1764) return ItemDisplayCategory.B;
        if (item instanceof class_1819) return ItemDisplayCategory.g;
        // Because this test comes after the class_1819 test, a class_1819 item gives g even when
        // it carries senaryToolTag.
        if (isEquipmentStack(stack)) return ItemDisplayCategory.J;
        if (item instanceof class_1835) return ItemDisplayCategory.I;
        if (item instanceof class_5538) return ItemDisplayCategory.C;
        if (item instanceof class_1786) return ItemDisplayCategory.D;
        if (item instanceof class_9362) return ItemDisplayCategory.G;
        // Block subtypes are tested in a fixed order, and the four tool tags are consulted only
        // after the plantable test fails. h is the default, so no class_1747 item ever reaches K
        // or L.
        if (item instanceof class_1747 blockItem)
        {
            if (blockItem.method_7711() instanceof class_2527) return ItemDisplayCategory.o;
            if (isChestLikeBlock(blockItem)) return ItemDisplayCategory.n;
            if (isLightSourceBlock(blockItem)) return ItemDisplayCategory.v;
            if (isFlowerLikeBlock(blockItem)) return ItemDisplayCategory.w;
            if (isSignBlock(blockItem)) return ItemDisplayCategory.x;
            if (isWorkstationBlock(blockItem)) return ItemDisplayCategory.y;
            if (isPlantableBlockItem(blockItem)) return ItemDisplayCategory.i;
            if (stack.method_31573(secondaryToolTag)) return ItemDisplayCategory.j;
            if (stack.method_31573(tertiaryToolTag)) return ItemDisplayCategory.k;
            if (stack.method_31573(quaternaryToolTag)) return ItemDisplayCategory.l;
            if (stack.method_31573(quinaryToolTag)) return ItemDisplayCategory.m;
            return ItemDisplayCategory.h;
        }
        if (isSpecialItem(item)) return ItemDisplayCategory.K;

        return ItemDisplayCategory.L;
    }

    /**
     * Matching is by name alone. If the category is e_2, ToolKind.valueOf("e_2") returns at once.
     * If the category is H and ToolKind has no H, valueOf throws, the exception is ignored, and a
     * consumable then reaches ToolKind.v in the chain below. A category whose name exists in
     * ToolKind is mapped by name even where the chain below would choose a different kind.
     */
    public static ToolKind resolveToolKind(class_1799 stack, ToolKind fallback)
    {
        if (stack == null || stack.method_7960()) return ToolKind.a_4;
        // Сначала ищется вид с тем же именем, что и у категории
        ItemDisplayCategory category = resolveToolCategory(stack, ItemDisplayCategory.L);
        if (category != null)
        {
            try
            {
                return ToolKind.valueOf(category.name());
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }
        // Reached only when no ToolKind shares the category's name. Anything unmatched here
        // returns the caller's fallback.
        class_1792 item = stack != null ? stack.method_7909() : null;
        if (item == null) return fallback;

        if (stack.method_31573(class_3489.field_42611)) return ToolKind.e_2;
        if (stack.method_31573(class_3489.field_42612)) return ToolKind.b;
        if (stack.method_31573(class_3489.field_42614)) return ToolKind.c;
        if (stack.method_31573(class_3489.field_42615)) return ToolKind.f;
        if (stack.method_31573(class_3489.field_42613)) return ToolKind.d;
        if (isConsumableStack(stack)) return ToolKind.v;
        if (stack.method_57824(class_9334.field_50075) != null) return ToolKind.o;
        if (item instanceof class_1753) return ToolKind.p;
        if (item instanceof class_1764) return ToolKind.r;
        if (item instanceof class_1819) return ToolKind.g;
        if (item instanceof class_1835) return ToolKind.w;
        if (item instanceof class_9362) return ToolKind.u;
        // Every block item that reaches this line gets h, whatever its block subtype.
        if (item instanceof class_1747) return ToolKind.h;
        return fallback;
    }
}
