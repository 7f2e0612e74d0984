package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.Session;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Shadows raised by the kage fruit's Shadow Army and naruto's shadow clones: they fight for their owner and spare it. */
class ShadowsTest {
    final Session s = new Session();

    @AfterEach
    void close() { s.close(); }

    <T extends Mob> List<T> around(Class<T> type) {
        return s.level.m_6443_(type, new AABB(-64, 0, -64, 64, 200, 64), e -> true);
    }

    @Test
    void theShadowArmyTurnsOnAFoeAndSparesItsOwner() {
        s.eat("kage_fruit");
        s.press(GLFW.GLFW_KEY_K); // shadow_army
        s.tick(2);
        List<Mob> army = around(Mob.class).stream().filter(m -> m.m_19880_().contains(Shadows.TAG)).toList();
        assertEquals(8, army.size());
        Zombie foe = EntityType.f_20501_.m_262496_(s.level, new BlockPos(8, 64, 8), MobSpawnType.COMMAND);
        for (Mob m : army) assertEquals(s.player.m_20148_(), Shadows.ownerOf(m));
        assertTrue(BossKit.fight(s, 100, () -> army.stream().allMatch(m -> m.m_5448_() == foe)));
        // neither side can hurt the other
        Mob shadow = army.get(0);
        float hp = s.player.m_21223_();
        s.player.f_19802_ = 0;
        shadow.m_7327_(s.player);
        assertEquals(hp, s.player.m_21223_());
        assertEquals(0, BossKit.blow(s, shadow));
        // one that strays past 64 blocks is brought back to its owner
        shadow.m_6021_(-60, 64, -60);
        assertTrue(BossKit.fight(s, 20, () -> shadow.m_20270_(s.player) < 2));
    }

    @Test
    void shadowClonesFollowTheirOwnerAndFightForIt() {
        s.eat("naruto_scroll");
        s.press(GLFW.GLFW_KEY_J); // shadow_clone
        s.tick(8);
        List<ShadowClone> clones = around(ShadowClone.class);
        assertEquals(6, clones.size());
        Zombie foe = EntityType.f_20501_.m_262496_(s.level, new BlockPos(8, 64, 8), MobSpawnType.COMMAND);
        for (ShadowClone c : clones) assertEquals(s.player, c.owner());
        assertTrue(BossKit.fight(s, 20, () -> clones.stream().allMatch(c -> c.m_213877_() || c.m_5448_() == foe)));
        // the owner's blows pass through them; anyone else's heavy blow makes one vanish
        ShadowClone c = clones.get(0);
        BossKit.blow(s, c);
        assertFalse(c.m_213877_());
        foe.m_7327_(c);
        assertTrue(c.m_213877_());
        // an owner more than 40 blocks away is joined at once
        s.player.m_6021_(50.5, 64, 50.5);
        s.tick(1);
        for (ShadowClone k : around(ShadowClone.class)) assertTrue(k.m_20270_(s.player) < 3.5);
    }
}
