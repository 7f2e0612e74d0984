// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.common.util;

import java.util.Optional;

public class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>();

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    // nothing attaches capabilities in the stand-in, so the empty one is the only one there is
    public Optional<T> resolve() { return Optional.empty(); }
}
