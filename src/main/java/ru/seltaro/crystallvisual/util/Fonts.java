/*
 * Three NotificationIcon font handles are built once when the class loads, each from a decoded
 * string; @UtilityClass makes them static.
 */
package ru.seltaro.crystallvisual.util;

import lombok.experimental.UtilityClass;

import ru.seltaro.crystallvisual.gui2.NotificationIcon;

import strings.StringDecoder;

@UtilityClass
public class Fonts {
    public NotificationIcon MAIN_FONT = new NotificationIcon(StringDecoder.decode(595)),
    BOLD_FONT = new NotificationIcon(StringDecoder.decode(596)),
    ICON_FONT = new NotificationIcon(StringDecoder.decode(496));
}
