/*
 * Stand-in for the game's resource packs screen, as Mixin leaves it once the mod's
 * ResourcePackScreenMixin is applied: the mixin's members are this screen's, and its @Inject
 * handlers run where their annotations put them (here the tail of method_1044 and the head of
 * method_1027, honouring cancel()). It draws its title and its buttons.
 */
package net.minecraft;

import com.mg37.texturemixerlegacy.fabric.mixin.ResourcePackScreenMixin;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class class_617 extends ResourcePackScreenMixin {
    @Override
    public void method_1044() {
        field_1232.add(new class_356(1, field_1230 / 2 - 100, field_1231 - 28, 200, 20, "Done"));
        inject("method_1044", "TAIL");
    }

    @Override
    protected void method_1027(class_356 button) {
        if (inject("method_1027", "HEAD", button)) return;
        if (button.field_1054 == 1) field_1229.method_2928(null);
    }

    @Override
    public void method_1025(int mouseX, int mouseY, float tickDelta) {
        method_1043();
        String title = "Select Resource Packs";
        field_1234.method_4246(title, (field_1230 - field_1234.method_954(title)) / 2f, 16, 0xFFFFFF, true);
        super.method_1025(mouseX, mouseY, tickDelta);
    }

    /** Runs the handlers injected at this point; true when one cancels. */
    private boolean inject(String method, String at, Object... args) {
        for (Method handler : ResourcePackScreenMixin.class.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            if (inject == null || !Arrays.asList(inject.method()).contains(method) || !inject.at()[0].value().equals(at)) continue;
            CallbackInfo info = new CallbackInfo(method, inject.cancellable());
            Object[] values = Arrays.copyOf(args, args.length + 1);
            values[args.length] = info;
            try {
                handler.setAccessible(true);
                handler.invoke(this, values);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (info.isCancelled()) return true;
        }
        return false;
    }
}
