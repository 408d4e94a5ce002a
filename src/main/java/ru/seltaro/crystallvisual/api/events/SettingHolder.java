/*
 * Carries one Setting of any type, final and set by the generated constructor.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import ru.seltaro.crystallvisual.api.setting.Setting;

@RequiredArgsConstructor
public class SettingHolder extends Toggle {

    @Getter
    private final Setting<?> setting;

}
