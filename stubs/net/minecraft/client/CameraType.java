// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client;

/** Where the camera sits: at the player's eyes, or behind or in front of them. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean m_90612_() {
        return this == FIRST_PERSON;
    }
}
