/*
 * Constant order matters: the first nine are the overlay shapes, so inserting a constant among
 * them moves a later constant into the other group.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.util.Locale;

import ru.seltaro.crystallvisual.api.setting.Labeled;

/**
 * Look of the block outline. The first nine are overlay shapes that ShapeOverlayRenderer draws
 * with their own shader and the animated theme palette; the rest are fixed palettes for the
 * layered outline.
 */
public enum OverlayShape implements Labeled {
    ROUNDED, TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT,
    VIOLET, SAPPHIRE, SILVER, PRISM, LAVENDER, MAGENTA, FROST, GOLD;

    @Override
    public String getLabel() {
        // TOP_LEFT becomes "top left", then its first letter is raised to give "Top left".
        String label = name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(label.charAt(0)) + label.substring(1);
    }
}
