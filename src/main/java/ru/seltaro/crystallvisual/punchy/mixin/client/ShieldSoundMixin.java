/*
 * Watches every sound passed to the sound manager's play method. When both physics settings are
 * enabled, the sound's id path equals the decoded target string, and the sound lies within the
 * distance limit of the local player, it starts a PunchAnimator swing and an ArmAnimator strafe
 * kick. Both use the arm chosen by PunchAnimator.getSwingHand.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import strings.StringDecoder;

import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1306;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.animation3.ArmAnimator;
import ru.seltaro.crystallvisual.punchy.client.hand.PunchAnimator;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

@Mixin(class_1144.class)
public class ShieldSoundMixin {
    
    /**
     * Starts the swing and arm animation when a matching sound plays close to the local player.
     */
    @Inject(method = "play(Lnet/minecraft/client/sound/SoundInstance;)V", at = @At("HEAD"))
    private void punchy$onPlaySound(class_1113 sound, CallbackInfo ci) {
        if (sound == null) return;
        // Either config switch turning physics off stops the hook before any id or string work.
        if (PunchyConfig.disableArmPhysics() || PunchyConfig.disableNativeItemPhysics()) return;
        
        class_2960 soundId = sound.method_4775();
        if (soundId == null) return;
        
        String path = soundId.method_12832();
        
        // Only the path of the id is compared, so any namespace with the same path also matches;
        // the decode call runs for every played sound that gets this far.
        boolean matchesTargetSound = path.equals(StringDecoder.decode(3462));
        
        if (matchesTargetSound) {
            class_310 client = class_310.method_1551();
            // Without a field_1724 player there is nothing to measure against or animate.
            if (client.field_1724 == null) return;
            
            // Only sounds within 2 blocks of the player (squared distance below 4)
            double distance = client.field_1724.method_5649(
                sound.method_4784(),
                sound.method_4779(),
                sound.method_4778()
            );
            
            if (distance < 4.0) {
                class_1306 arm = PunchAnimator.getSwingHand(client.field_1724);
                // A null arm skips both animators, so the swing and the strafe kick always start
                // together or not at all.
                if (arm != null) {
                    PunchAnimator.getInstance().startSwing(arm);
                    ArmAnimator.getInstance().kickStrafe(arm);
                }
            }
        }
    }
}
