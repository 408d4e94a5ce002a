package ru.seltaro.crystallvisual.gui;

public class CrystallVisualScreen {
}
