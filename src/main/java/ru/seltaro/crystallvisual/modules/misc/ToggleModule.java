/*
 * Holds nine boolean settings, all false by default, and exposes them by index through isEnabled
 * so other code can query slots 0 to 8. The module keeps no other state and registers no handlers.
 */
package ru.seltaro.crystallvisual.modules.misc;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class ToggleModule extends Module {

    private final BooleanSetting setting0 = new BooleanSetting(StringDecoder.decode(1031), false);
    private final BooleanSetting setting1 = new BooleanSetting(StringDecoder.decode(1032), false);
    private final BooleanSetting setting2 = new BooleanSetting(StringDecoder.decode(1033), false);
    private final BooleanSetting setting3 = new BooleanSetting(StringDecoder.decode(1034), false);
    private final BooleanSetting setting4 = new BooleanSetting(StringDecoder.decode(1035), false);
    private final BooleanSetting setting5 = new BooleanSetting(StringDecoder.decode(1036), false);
    private final BooleanSetting setting6 = new BooleanSetting(StringDecoder.decode(1037), false);
    private final BooleanSetting setting7 = new BooleanSetting(StringDecoder.decode(1038), false);
    private final BooleanSetting setting8 = new BooleanSetting(StringDecoder.decode(1039), false);

    public ToggleModule() {
        super(StringDecoder.decode(1030), ModuleCategory.MISC);
    }

    /**
     * Slots 0 to 8 map to setting0 to setting8. Any other value, including negatives, returns
     * false instead of throwing; for example, isEnabled(9) and isEnabled(-1) are both false.
     */
    public boolean isEnabled(int slot) {
        return switch (slot) {
            case 0 -> setting0.getValue();
            case 1 -> setting1.getValue();
            case 2 -> setting2.getValue();
            case 3 -> setting3.getValue();
            case 4 -> setting4.getValue();
            case 5 -> setting5.getValue();
            case 6 -> setting6.getValue();
            case 7 -> setting7.getValue();
            case 8 -> setting8.getValue();
            default -> false;
        };
    }
}
