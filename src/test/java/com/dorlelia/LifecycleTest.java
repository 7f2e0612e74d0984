/*
 * Covers what the mod does when a player logs in, dies and respawns, when the server stops, and
 * when someone breaks ground changed by an awakened Quake. ground() snapshots a fixed block region
 * before awakening, and tests compare it with later snapshots to see what changed and what came
 * back.
 */
package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 16: what the mod does when a player logs in, respawns, and when the server stops. */
class LifecycleTest {
    final Session s = new Session();

    @AfterEach
    void close() { s.close(); }

    /**
     * Lists 33 x 33 x 7 = 7623 states, with x outermost, then z, with y innermost;
     * breakingAnAwakenedBlockPutsItBack relies on this order to turn an index back into a
     * position.
     */
    List<BlockState> ground() {
        List<BlockState> out = new ArrayList<>();
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++)
                for (int y = 60; y <= 66; y++) out.add(s.level.m_8055_(new BlockPos(x, y, z)));
        return out;
    }

    /** Quake awakened by key R, its field at work for 20 ticks; gives the ground as it was before. */
    List<BlockState> awaken() {
        s.eat("quake_fruit");
        List<BlockState> before = ground();
        s.key(GLFW.GLFW_KEY_R);
        s.tick(20);
        return before;
    }

    @Test
    void loginLeavesTheSavedFormAndSyncsTheHud() {
        // A new player whose saved data holds a fruit, an active transform and a form, as if left
        // over from an earlier session.
        ServerPlayer back = new ServerPlayer(s.server, s.level, "Player");
        CompoundTag saved = back.getPersistentData();
        saved.m_128359_(DorleLia.FRUIT_TAG, "quake");
        saved.m_128359_(Transform.KEY, "quake");
        saved.m_128405_("dorlelia_form", 9);
        back.m_7678_(0.5, 64, 0.5, 0, 0);
        NetworkRegistry.connect(back, s.client);
        s.server.login(back);
        // Logging in drops the saved transform and form but keeps the fruit, which the HUD reports
        // once a few ticks have run.
        assertEquals("", Transform.active(back));
        assertFalse(saved.m_128441_("dorlelia_form"));
        s.tick(5);
        var huds = JobSteps.sent(Net.Hud.class);
        assertEquals("quake", huds.get(huds.size() - 1).fruit);
    }

    @Test
    void respawnKeepsBothFruitsAndTheSouls() {
        s.eat("kage_fruit");
        // The zombie is left at 1 health before the attack, and the check below expects exactly
        // one saved soul entry.
        Zombie mob = s.zombie(0, 64, 2, false);
        mob.m_21153_(1f);
        s.player.m_5706_(mob);
        s.eat("dark_fruit");
        // 1000 damage is enough to kill the player, so respawn starts from a dead player.
        s.player.m_6469_(s.level.m_269111_().m_269425_(), 1000f);
        assertFalse(s.player.m_6084_());
        ServerPlayer next = s.player.respawn(true);
        // Dark was eaten second, so it takes slot one and kage moves to slot two, and both carry
        // over to the new player object.
        assertEquals("dark", DorleLia.fruit(next));
        assertEquals("kage", DorleLia.fruit2(next));
        assertEquals(1, next.getPersistentData().m_128437_(Shadows.SOULS, 8).size());
    }

    @Test
    void serverStopEndsTheTasksAndRestoresTheGround() {
        List<BlockState> before = awaken();
        assertNotEquals(before, ground());
        // Stopping the session puts the ground back at once. The five ticks afterwards show that
        // no running task changes it again.
        s.close();
        assertEquals(before, ground());
        s.tick(5);
        assertEquals(before, ground());
    }

    @Test
    void breakingAnAwakenedBlockPutsItBack() {
        List<BlockState> before = awaken();
        List<BlockState> now = ground();
        int i = 0;
        while (before.get(i) == now.get(i)) i++;
        // Inverts ground()'s order, where i = (x+16)*231 + (z+16)*7 + (y-60); e.g. i = 240 gives x
        // = 240/231 - 16 = -15, y = 60 + 240%7 = 62, z = 240/7%33 - 16 = -15.
        BlockPos pos = new BlockPos(i / (33 * 7) - 16, 60 + i % 7, i / 7 % 33 - 16);
        assertFalse(s.player.breakBlock(pos));
        assertEquals(before.get(i), s.level.m_8055_(pos));
    }
}
