/*
 * A base whose hooks do nothing and which reports itself unavailable; getName and getDescription
 * both return a.a.a.a.a.e.d(3).
 */
package ru.seltaro.crystallvisual.config;

public class Feature {
    public boolean isAvailable() {
        return false;
    }

    public String getName() {
        return a.a.a.a.a.e.d(3);
    }

    public String getDescription() {
        return a.a.a.a.a.e.d(3);
    }

    public void onChange(boolean added, String id, String msg) {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
