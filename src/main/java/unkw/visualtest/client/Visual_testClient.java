/*
 * Client entry point that holds one HudState for the whole session. It registers a key binding,
 * with F8 as the default key, and attaches two listeners to the end of every client tick. Fabric
 * runs listeners in the order they were registered, so the HUD state reads the toggle key and
 * tracks the player before LoginGuard.enforceLogin runs.
 */
package unkw.visualtest.client;

import strings.StringDecoder;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.login.LoginGuard;

import unkw.visualtest.client.hud.HudState;

public final class Visual_testClient implements ClientModInitializer {
    private static final HudState HUD_STATE = new HudState();

    public static HudState state() {
        return HUD_STATE;
    }

    @Override
    public void onInitializeClient() {
        final class_304 hudKey = KeyBindingHelper.registerKeyBinding(new class_304(
                StringDecoder.decode(4450),
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F8,
                StringDecoder.decode(4451)
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> HUD_STATE.updateState(client, hudKey));
        ClientTickEvents.END_CLIENT_TICK.register(LoginGuard::enforceLogin);
    }
}
