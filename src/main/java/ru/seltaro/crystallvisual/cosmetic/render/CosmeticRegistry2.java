/*
 * Keeps a static catalogue of cosmetic definitions, filled once in the static initializer and then
 * read by id or by slot. Each registered definition goes into an id map and into its slot's list.
 * A slot's built-in default is added only to that list, and always first, which defaultFor relies
 * on. Lookups trim and lower-case the query, and findOrDefault and isSlotAllowed add a slot check
 * on top.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import strings.StringDecoder;

public final class CosmeticRegistry2 {
    /**
     * The LinkedHashMap keeps registration order, and its keys are the ids exactly as the
     * definitions hold them.
     */
    private static final java.util.Map<String, CosmeticDefinition> definitionsById = new LinkedHashMap<>();
    /**
     * The EnumMap holds one list per slot. After the static block every slot has a list whose
     * first element is its default.
     */
    private static final java.util.Map<CosmeticSlot, List<CosmeticDefinition>> definitionsBySlot = new EnumMap<>(CosmeticSlot.class);

    static {
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            // This runs before any register call, so each slot's default sits at index 0.
            definitionsBySlot.computeIfAbsent(slot, key -> new ArrayList<>()).add(CosmeticDefinition.defaultOf(slot));
        }

        // The four capes share one texture path, and the hats and wings below repeat some texture
        // and model paths across entries.
        register(CosmeticDefinition.basic(StringDecoder.decode(1451), StringDecoder.decode(1452), StringDecoder.decode(1453)));
        register(CosmeticDefinition.basic(StringDecoder.decode(1454), StringDecoder.decode(1455), StringDecoder.decode(1453)));
        register(CosmeticDefinition.basic(StringDecoder.decode(1456), StringDecoder.decode(1457), StringDecoder.decode(1453)));
        register(CosmeticDefinition.basic(StringDecoder.decode(1458), StringDecoder.decode(1459), StringDecoder.decode(1453)));

        register(CosmeticDefinition.modelled(StringDecoder.decode(1460), CosmeticSlot.HAT, StringDecoder.decode(1461), StringDecoder.decode(1462), StringDecoder.decode(1463), CosmeticModelAnchor.HEAD));
        register(CosmeticDefinition.modelled(StringDecoder.decode(1464), CosmeticSlot.HAT, StringDecoder.decode(1465), StringDecoder.decode(1466), StringDecoder.decode(1467), CosmeticModelAnchor.HEAD));
        register(CosmeticDefinition.modelled(StringDecoder.decode(1468), CosmeticSlot.HAT, StringDecoder.decode(1469), StringDecoder.decode(1470), StringDecoder.decode(1471), CosmeticModelAnchor.HEAD));
        register(CosmeticDefinition.modelled(StringDecoder.decode(1472), CosmeticSlot.HAT, StringDecoder.decode(1473), StringDecoder.decode(1462), StringDecoder.decode(1474), CosmeticModelAnchor.HEAD));

        register(CosmeticDefinition.modelled(StringDecoder.decode(1475), CosmeticSlot.WINGS, StringDecoder.decode(1476), StringDecoder.decode(1477), StringDecoder.decode(1478), CosmeticModelAnchor.BODY));
        register(CosmeticDefinition.modelled(StringDecoder.decode(1479), CosmeticSlot.WINGS, StringDecoder.decode(1480), StringDecoder.decode(1481), StringDecoder.decode(1482), CosmeticModelAnchor.BODY));
        register(CosmeticDefinition.modelled(StringDecoder.decode(1483), CosmeticSlot.WINGS, StringDecoder.decode(1484), StringDecoder.decode(1477), StringDecoder.decode(1478), CosmeticModelAnchor.BODY));
        register(CosmeticDefinition.modelled(StringDecoder.decode(1485), CosmeticSlot.WINGS, StringDecoder.decode(1486), StringDecoder.decode(1481), StringDecoder.decode(1482), CosmeticModelAnchor.BODY));

        register(CosmeticDefinition.withEffect(StringDecoder.decode(1487), StringDecoder.decode(1488), StringDecoder.decode(1489), EffectType.HALO));
        // Registered with EffectType.NONE, so this effect-slot entry reports hasEffect as false.
        register(CosmeticDefinition.withEffect(StringDecoder.decode(1490), StringDecoder.decode(1491), StringDecoder.decode(1489), EffectType.NONE));
        register(CosmeticDefinition.withEffect(StringDecoder.decode(1492), StringDecoder.decode(1493), StringDecoder.decode(1489), EffectType.TRAIL));
        register(CosmeticDefinition.withEffect(StringDecoder.decode(1494), StringDecoder.decode(1495), StringDecoder.decode(1489), EffectType.ORBIT));
    }

    private CosmeticRegistry2() {
    }

    private static void register(CosmeticDefinition definition) {
        // A repeated id replaces the map entry but appends a second list entry, so listFor would
        // show both.
        definitionsById.put(definition.getId(), definition);
        definitionsBySlot.computeIfAbsent(definition.getSlot(), key -> new ArrayList<>()).add(definition);
    }

    public static Optional<CosmeticDefinition> findById(String id) {
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        // Only the query is normalised, so a key must already be trimmed and lower-case to be
        // found.
        return Optional.ofNullable(definitionsById.get(id.trim().toLowerCase(Locale.ROOT)));
    }

    public static CosmeticDefinition findOrDefault(String id, CosmeticSlot slot) {
        // An id that exists but belongs to another slot falls back to the slot default, just like
        // an unknown id.
        return findById(id)
                .filter(definition -> definition.getSlot() == slot)
                .orElseGet(() -> defaultFor(slot));
    }

    public static CosmeticDefinition defaultFor(CosmeticSlot slot) {
        List<CosmeticDefinition> definitions = definitionsBySlot.get(slot);
        // The missing or empty case builds a fresh default that is not stored.
        return definitions == null || definitions.isEmpty()
                ? CosmeticDefinition.defaultOf(slot)
                : (CosmeticDefinition)definitions.getFirst();
    }

    public static List<CosmeticDefinition> listFor(CosmeticSlot slot) {
        List<CosmeticDefinition> definitions = definitionsBySlot.get(slot);
        // Returns a read-only view of the live list, not a copy.
        return definitions == null ? List.of(defaultFor(slot)) : Collections.unmodifiableList(definitions);
    }

    public static boolean isSlotAllowed(String id, CosmeticSlot slot) {
        // Blank ids and the default id fit every slot
        if (id != null && !id.isBlank() && !StringDecoder.decode(1449).equals(id.trim().toLowerCase(Locale.ROOT))) {
            // The prefix test runs on the raw id, before trimming or lower-casing, and accepts
            // capes that have no registry entry.
            if (slot == CosmeticSlot.CAPE && id.startsWith(StringDecoder.decode(1450))) {
                return true;
            }
            // Unknown ids are rejected, and so is an id from another slot; for example, a hat id
            // checked against WINGS gives false.
            return findById(id).map(definition -> definition.getSlot() == slot).orElse(false);
        }
        return true;
    }
}
