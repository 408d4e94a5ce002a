package ru.seltaro.crystallvisual.chat2;

import lombok.Getter;

/**
 * A label with three offsets.
 */
public class NamedVector {
    
    @Getter
    private String label;
    
    @Getter
    private double offsetX, offsetY, offsetZ;
    
    @lombok.Generated
    public NamedVector(String label, double offsetX, double offsetY, double offsetZ) {
        this.label = label;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }
}
