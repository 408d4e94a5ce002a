package ru.seltaro.crystallvisual.punchy.compat;

// SKELETON
public class FirstPersonModelCompat {
}
