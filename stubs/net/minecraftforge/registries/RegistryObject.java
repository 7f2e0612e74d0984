// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.registries;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements java.util.function.Supplier<T> {
    final ResourceLocation name;
    private T value;

    RegistryObject(ResourceLocation name) { this.name = name; }

    // empty until its RegisterEvent has fired, as in Forge
    @Override
    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }

    @SuppressWarnings("unchecked")
    void set(Object registered) { value = (T) registered; }
}
