/*
 * Carries a class_332 context and a class_9779 delta tracker, passed to the generated constructor
 * in that order, with getters only.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.minecraft.class_332;
import net.minecraft.class_9779;

@AllArgsConstructor
public class GuiRenderState extends Toggle {

    @Getter
    private class_332 context;

    @Getter
    private class_9779 deltaTracker;

}
