// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity;

// the limb swing of a walking entity: speed eases toward the distance moved, position adds it up
public class WalkAnimationState {
    private float speedOld, speed, position;

    public void m_267566_(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }

    public float m_267711_(float partial) { return speedOld + (speed - speedOld) * partial; }
    public float m_267590_(float partial) { return position - speed * (1.0F - partial); }
}
