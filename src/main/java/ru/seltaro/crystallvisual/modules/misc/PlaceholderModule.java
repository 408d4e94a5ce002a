/*
 * Registers a MISC module named by StringDecoder.decode(1086) that adds no settings, events or
 * behaviour of its own.
 */
package ru.seltaro.crystallvisual.modules.misc;

import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

import strings.StringDecoder;

public class PlaceholderModule extends Module {
   public PlaceholderModule() {
      super(StringDecoder.decode(1086), ModuleCategory.MISC);
   }
}
