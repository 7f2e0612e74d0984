// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObfuscationReflectionHelper {
    /**
     * The name is looked up exactly as given; Forge would first remap it through its name mapping
     * service.
     */
    public static Field findField(Class<?> clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Unable to find field " + name + " on " + clazz.getName(), e);
        }
    }

    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method m = clazz.getDeclaredMethod(name, parameterTypes);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Unable to find method " + name + " on " + clazz.getName(), e);
        }
    }
}
