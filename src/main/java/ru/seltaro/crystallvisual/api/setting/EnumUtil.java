/*
 * Static helpers that find an enum constant's position and the constant after it. The private
 * constructor throws, so the class is never instantiated.
 */
package ru.seltaro.crystallvisual.api.setting;

import strings.StringDecoder;

public final class EnumUtil {
    /**
     * Compares constant names ignoring case and returns -1 when no constant matches.
     */
    public static <T extends Enum<T>> int indexOf(T enumValue) {
        Enum[] enumConstants = enumValue.getDeclaringClass().getEnumConstants();

        for (int i = 0; i < enumConstants.length; i++) {
            Enum constant = enumConstants[i];
            if (constant.name().equalsIgnoreCase(enumValue.name())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the constant at index plus one. For the last constant no index matches, so the code
     * falls through to the first: with A, B, C, next(C) gives A.
     */
    public static <T extends Enum<T>> T next(T enumValue) {
        Enum[] enumConstants = enumValue.getDeclaringClass().getEnumConstants();
        int currentIndex = indexOf(enumValue);

        for (int i = 0; i < enumConstants.length; i++) {
            Enum constant = enumConstants[i];
            if (i == currentIndex + 1) {
                return (T) constant;
            }
        }

        return (T) enumConstants[0];
    }

    private EnumUtil() {
        throw new UnsupportedOperationException(StringDecoder.decode(138));
    }
}
