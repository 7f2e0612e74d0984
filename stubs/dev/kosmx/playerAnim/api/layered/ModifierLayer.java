// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package dev.kosmx.playerAnim.api.layered;

/** Holds the animation a player plays on this layer. */
public class ModifierLayer<T> {
    private T animation;

    public void setAnimation(T animation) {
        this.animation = animation;
    }

    public T getAnimation() {
        return animation;
    }
}
