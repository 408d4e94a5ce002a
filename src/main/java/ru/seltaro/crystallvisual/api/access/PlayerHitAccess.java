/*
 * Declares getter and setter pairs for a player flag and a hit color strength held per object.
 */
package ru.seltaro.crystallvisual.api.access;

public interface PlayerHitAccess {

    boolean crystallvisual$isPlayer();

    void crystallvisual$setPlayer(boolean value);

    float crystallvisual$getHitColorStrength();

    void crystallvisual$setHitColorStrength(float value);

}
