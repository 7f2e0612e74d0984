package com.dorlelia;

import java.util.function.BooleanSupplier;

import example.Session;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/** Shared set-up of the boss, Mahoraga and shadow tests, in a player's terms. */
final class BossKit {
    private BossKit() {}

    /** Holds the boss's spawn egg and right-clicks it on the grass z blocks ahead; gives the boss that came out. */
    @SuppressWarnings("unchecked")
    static <T extends FruitUser> T egg(Session s, String fruit, int z) {
        s.hold(Bosses.info(fruit).id() + "_spawn_egg");
        s.useOn(z);
        s.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return (T) s.level.m_6443_(FruitUser.class, new AABB(new BlockPos(0, 63, z)).m_82400_(2), e -> true).get(0);
    }

    /** Armament Haki by key V: the boss can no longer sidestep the player's blows. */
    static void armament(Session s) { s.press(GLFW.GLFW_KEY_V); s.tick(1); }

    /** A player with the most health the host allows, so a boss's blows don't end the fight early. */
    static void sturdy(Session s) {
        s.player.m_21051_(Attributes.f_22276_).m_22100_(1024);
        s.player.m_21153_(1024);
    }

    /** Ticks while the player stands its ground at the origin, until done or max ticks; gives done. */
    static boolean fight(Session s, int max, BooleanSupplier done) { return fight(s, new Vec3(0.5, 64, 0.5), max, done); }

    /** Ticks while the player stands its ground at that spot, until done or max ticks; gives done. */
    static boolean fight(Session s, Vec3 at, int max, BooleanSupplier done) {
        for (int t = 0; t < max && !done.getAsBoolean(); t++) {
            s.player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            s.player.m_20256_(Vec3.f_82478_);
            s.tick(1);
        }
        return done.getAsBoolean();
    }

    /** The health a blow of the player takes off the entity, right away. */
    static float blow(Session s, net.minecraft.world.entity.LivingEntity e) {
        float before = e.m_21223_();
        e.f_19802_ = 0;
        s.player.m_5706_(e);
        return before - e.m_21223_();
    }
}
