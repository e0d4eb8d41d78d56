/*
 * Appends an entry with a fixed id to field_1232 after method_1044 runs. When method_1027 receives
 * that id, it opens a LegacyMixerScreen over this screen.
 */
package com.mg37.texturemixerlegacy.fabric.mixin;

import com.mg37.texturemixerlegacy.fabric.LegacyMixerScreen;

import net.minecraft.class_1664;
import net.minecraft.class_356;
import net.minecraft.class_388;
import net.minecraft.class_617;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_617.class)
public abstract class ResourcePackScreenMixin extends class_388 {
    /**
     * Links the entry added in method_1044 to the check in method_1027, so any entry sharing this
     * id is intercepted too.
     */
    private static final int TEXTUREMIXER_BUTTON = 3737;

    @Inject(method = "method_1044", at = @At("TAIL"))
    private void texturemixer$addButton(CallbackInfo info) {
        String label = class_1664.method_5934("tml.button.open");
        // Width is the larger of 80 and method_954 of the label plus 16. For example, 50 gives 80
        // and 100 gives 116.
        this.field_1232.add(new class_356(TEXTUREMIXER_BUTTON, 4, 4, Math.max(80, this.field_1234.method_954(label) + 16), 20, label));
    }

    @Inject(method = "method_1027", at = @At("HEAD"), cancellable = true)
    private void texturemixer$open(class_356 button, CallbackInfo info) {
        if (button.field_1054 == TEXTUREMIXER_BUTTON) {
            this.field_1229.method_2928(new LegacyMixerScreen(this));
            // Cancelling at HEAD skips the rest of method_1027 for this id only.
            info.cancel();
        }
    }
}
