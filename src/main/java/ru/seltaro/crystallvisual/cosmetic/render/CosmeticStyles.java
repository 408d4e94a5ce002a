/*
 * Groups the Labeled style enums with the one label helper they share. CosmeticCategory also
 * labels its tabs through labelOf, which is package-private, so only this package can call it.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.Locale;

import ru.seltaro.crystallvisual.api.setting.Labeled;

/**
 * The style choices of PetModule's settings. Each enum is used in an EnumSetting, so each is
 * Labeled; a label is the constant's name in sentence case.
 */
public final class CosmeticStyles {
    private CosmeticStyles() {
    }

    /**
     * Takes any enum constant, so a single helper serves every enum here and CosmeticCategory as
     * well.
     */
    static String labelOf(Enum<?> constant) {
        // Underscores become spaces and everything is lowercased, then the first letter is raised,
        // so PARROT_FLOCK gives "Parrot flock". charAt(0) needs a non-empty name, which every enum
        // constant has.
        String name = constant.name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Tessellation of the world crystal: LOW, HIGH and ULTRA change it, MEDIUM keeps the
     * renderer's defaults.
     */
    public enum BodyType implements Labeled {
        /**
         * The labels read Low, Medium, High and Ultra in the settings list.
         */
        LOW, MEDIUM, HIGH, ULTRA;

        @Override
        public String getLabel() {
            return labelOf(this);
        }
    }

    /**
     * NONE, ROUND and SLIT pick an orb slot; BASE keeps the base offset.
     */
    public enum EyeStyle implements Labeled {
        NONE, ROUND, SLIT, BASE;

        @Override
        public String getLabel() {
            return labelOf(this);
        }
    }

    /**
     * The pet entity, in the order PetRenderer creates them.
     */
    public enum PetSkin implements Labeled {
        BAT, PARROT, PARROT_FLOCK, ALLAY, BEE, VEX, FOX, PIG, FROG, PUFFERFISH, SLIME;

        @Override
        public String getLabel() {
            return labelOf(this);
        }
    }

    /**
     * How the orbs move. STATIC keeps each orb at a fixed angle; the others animate it.
     */
    public enum TailStyle implements Labeled {
        STATIC, ORBIT, WAVE, SPIRAL, SWAY;

        @Override
        public String getLabel() {
            return labelOf(this);
        }
    }

    /**
     * The labels read None, Basic and Accented.
     */
    public enum WingStyle implements Labeled {
        NONE, BASIC, ACCENTED;

        @Override
        public String getLabel() {
            return labelOf(this);
        }
    }
}
