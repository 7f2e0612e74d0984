/*
 * Swaps the list in a static field of playerAnimator's factory holder for a CopyOnWriteArrayList
 * holding the same elements, reaching both the library and sun.misc.Unsafe only by reflection.
 * apply reads and writes the field through Unsafe and reports success or failure to the "dorlelia"
 * logger instead of throwing.
 */
package com.dorlelia;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

/**
 * Replaces playerAnimator's static factory list with a CopyOnWriteArrayList so
 * that concurrent registrations are thread-safe. No-op if playerAnimator isn't
 * present.
 */
final class AnimFix {
    private AnimFix() {}

    @SuppressWarnings("unchecked")
    static void apply() {
        try {
            Class<?> holder = Class.forName(
                    "dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory$FactoryHolder");
            Field f = holder.getDeclaredField("factories");

            Class<?> unsafeCls = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeCls.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);

            Method staticFieldBase =
                    unsafeCls.getMethod("staticFieldBase", Field.class);
            Method staticFieldOffset =
                    unsafeCls.getMethod("staticFieldOffset", Field.class);
            Method getObjectVolatile =
                    unsafeCls.getMethod("getObjectVolatile", Object.class, long.class);
            Method putObjectVolatile =
                    unsafeCls.getMethod("putObjectVolatile", Object.class, long.class, Object.class);

            // Unsafe addresses a static field by a base object plus an offset; reading and writing
            // through that pair skips Field's access and final checks.
            Object base = staticFieldBase.invoke(unsafe, f);
            long offset = (Long) staticFieldOffset.invoke(unsafe, f);

            Object existing = getObjectVolatile.invoke(unsafe, base, offset);
            // Makes apply idempotent: a second call finds the list already swapped and leaves it
            // alone.
            if (existing instanceof CopyOnWriteArrayList) return; // already patched

            // The copy keeps the elements in order; a null field makes this constructor throw
            // NullPointerException, which the Throwable catch logs as a warning.
            CopyOnWriteArrayList<Object> safe =
                    new CopyOnWriteArrayList<>((List<Object>) existing);
            putObjectVolatile.invoke(unsafe, base, offset, safe);
            LoggerFactory.getLogger("dorlelia")
                    .info("Patched playerAnimator factory list to be thread-safe (fixes random startup crash)");
        } catch (ClassNotFoundException absent) {
            // playerAnimator not installed — nothing to fix
        } catch (Throwable t) {
            LoggerFactory.getLogger("dorlelia")
                    .warn("Could not patch playerAnimator factory list", t);
        }
    }
}
