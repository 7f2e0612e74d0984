// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    // Forge makes every holder a supplier of its value
    default T get() { return m_203334_(); }

    // a holder of a value, with its registry key when it has one
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        public T m_203334_() { return value; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
    }
}
