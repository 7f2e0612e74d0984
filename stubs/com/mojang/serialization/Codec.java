// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package com.mojang.serialization;

public interface Codec<A> {
    // a codec whose every decode gives the one value
    static <A> Codec<A> unit(A value) { return new Unit<>(value); }

    record Unit<A>(A value) implements Codec<A> {
    }
}
