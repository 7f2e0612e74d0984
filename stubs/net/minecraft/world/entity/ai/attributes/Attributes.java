// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * These are unregistered and carry no defaults, unlike the game's attributes, which are registered
 * and each have a default.
 */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 1.0, 1024.0);
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 0.0, 2048.0);
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0, 1.0);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 0.0, 2048.0);
    public static final Attribute f_22282_ = new Attribute("attribute.name.generic.attack_knockback", 0.0, 5.0);
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0, 30.0);
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness", 0.0, 20.0);
}
