/*
 * Chooses what an EFFECT-slot cosmetic renders, one constant per kind.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

/**
 * Kind of effect an EFFECT-slot cosmetic draws. NONE draws nothing; MODEL stands for the pet
 * model toggle in the effects list.
 */
public enum EffectType {
    NONE,
    HALO,
    TRAIL,
    ORBIT,
    MODEL
}
