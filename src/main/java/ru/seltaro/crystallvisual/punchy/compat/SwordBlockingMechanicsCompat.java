/*
 * Bridges optional external classes through reflection, with a separate hand-tracking path.
 * initialize loads the first handler class that exists and looks up two one-argument methods on
 * it. isBlocking and getParryStrengthScale call those methods and fall back to false and 1.0 on
 * any failure. getEventResultPass lazily reads one static field from another class and caches it.
 * recordBlockingStart and recordBlockingStop share one hand value for the player held in the
 * client's field_1724, and shouldUseBlockingAnimation compares against it. Until initialize runs,
 * available is false and the queries return their fallbacks.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import strings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation3.InteractionHandler;

public final class SwordBlockingMechanicsCompat {
    private static final String EVENT_RESULT_CLASS = StringDecoder.decode(3360);
    // Candidate handler classes, tried in order
    private static final String[] HANDLER_CLASSES = new String[]{StringDecoder.decode(3362), StringDecoder.decode(3363)};

    /**
     * True once a handler class loaded; either Method may still be null, so each query checks its
     * own Method too.
     */
    private static boolean available;

    /**
     * Set before the lookup, so a failed lookup is never retried.
     */
    private static boolean initialized;
    private static Method isActiveItemStackBlocking;
    private static Method getParryStrengthScale;
    private static Object eventResultPass;

    /**
     * Cleared only by a stop for the same hand, so a start without a matching stop leaves it set.
     */
    private static class_1268 callbackBlockingHand;

    private SwordBlockingMechanicsCompat() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        Class<?> handler = findClass(HANDLER_CLASSES);
        available = handler != null;
        if (handler == null) {
            return;
        }
        try {
            // Chosen by name and one parameter only; parameter types are not compared.
            isActiveItemStackBlocking = findMethod(handler, StringDecoder.decode(3358), 1);
            getParryStrengthScale = findMethod(handler, StringDecoder.decode(3359), 1);
        } catch (Exception e) {
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public static boolean shouldUseBlockingAnimation(class_1268 hand) {
        return hand != null && callbackBlockingHand == hand;
    }

    public static void recordBlockingStart(class_1657 player, class_1268 hand) {
        class_310 mc = class_310.method_1551();
        // The non-null field_1724 check also rules out a null player; the hand is passed on to
        // InteractionHandler as its pending hand.
        if (mc != null && mc.field_1724 != null && player == mc.field_1724 && hand != null) {
            callbackBlockingHand = hand;
            InteractionHandler.setPendingHand(hand);
        }
    }

    public static void recordBlockingStop(class_1657 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null && player == mc.field_1724 && callbackBlockingHand == hand) {
            callbackBlockingHand = null;
        }
    }

    public static boolean isBlocking(class_1309 player) {
        if (!available || player == null) {
            return false;
        }
        if (isActiveItemStackBlocking == null) {
            return false;
        }
        try {
            // The null receiver works only for a static method; any exception, a null result or a
            // non-Boolean result all give false.
            Object out = isActiveItemStackBlocking.invoke(null, player);
            return out instanceof Boolean && (Boolean) out;
        } catch (Exception e) {
            return false;
        }
    }

    public static double getParryStrengthScale(class_1309 player) {
        if (!available || player == null) {
            return 1.0;
        }
        if (getParryStrengthScale == null) {
            return 1.0;
        }
        try {
            // A Double passes through, a Float is widened (0.5f gives 0.5), and anything else,
            // null included, gives 1.0.
            Object out = getParryStrengthScale.invoke(null, player);
            if (out instanceof Double) {
                return (Double) out;
            }
            if (out instanceof Float) {
                return (double) ((Float) out).floatValue();
            }
            return 1.0;
        } catch (Exception e) {
            return 1.0;
        }
    }

    public static Object getEventResultPass() {
        if (!available) {
            return null;
        }
        // Only a non-null value is cached, so a field holding null is read again on every call.
        if (eventResultPass != null) {
            return eventResultPass;
        }
        try {
            Class<?> clazz = Class.forName(EVENT_RESULT_CLASS);
            Field f = clazz.getField(StringDecoder.decode(3361));
            eventResultPass = f.get(null);
            return eventResultPass;
        } catch (Exception e) {
            return null;
        }
    }

    private static Class<?> findClass(String... candidates) {
        if (candidates == null) {
            return null;
        }
        for (String name : candidates) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> type, String name, int paramCount) {
        if (type == null || name == null) {
            return null;
        }
        // getMethods includes inherited public methods in no specified order, so among same-named
        // methods of equal arity the pick is not fixed.
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            if (m.getParameterCount() != paramCount) {
                continue;
            }
            return m;
        }
        return null;
    }
}
