package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 1: the host loads DorleLia and every part joins the game. */
class LoadTest {
    @Test
    void theModJoinsTheHost() {
        Session s = new Session();
        try {
            for (String id : new String[]{"quake_fruit", "crystal_fruit", "raki_fruit", "bisento", "gryphon", "naruto_scroll", "colosseum_core"})
                assertNotEquals("minecraft:air", ForgeRegistries.ITEMS.getKey(ForgeRegistries.ITEMS.getValue(new ResourceLocation(DorleLia.MODID, id))).toString(), id);
            // the tab lists the fruits first, crystal before raki, then the powers, weapons, core and eggs
            CreativeModeTab tab = DorleLia.TAB.get();
            var items = tab.m_260957_().stream().map(ItemStack::m_41720_).toList();
            assertEquals(DorleLia.FRUIT.get(), items.get(0));
            assertEquals(DorleLia.CRYSTAL_FRUIT.get(), items.get(20));
            assertEquals(DorleLia.RAKI_FRUIT.get(), items.get(21));
            assertEquals(30 + Bosses.EGGS.size(), items.size());
            // each boss type is registered with its attributes, so one can live in the level
            for (Bosses.Info i : Bosses.ALL) {
                var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(DorleLia.MODID, i.id()));
                assertNotNull(type, i.id());
                assertTrue(((LivingEntity) type.m_20615_(s.level)).m_21233_() > 20, i.id());
            }
            assertTrue(s.level.m_46469_().m_46207_(Bosses.MOB_ULTS));
            assertSame(DorleLia.FX.get(), ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(DorleLia.MODID, "fx")));
            // ForgeEvents hears the Forge bus: its player tick syncs even a powerless player's HUD
            s.tick(40);
            assertFalse(JobSteps.sent(Net.Hud.class).isEmpty());
            // dorlelia:main carries all nine messages: a move key to the server, the other eight to the client
            JobSteps.key(s, GLFW.GLFW_KEY_H);
            assertTrue(JobSteps.said(s, "You have no power."));
            int id = s.player.m_19879_();
            for (Object m : List.of(new Net.Hud("", "", new int[19]), new Net.PlayAnim(id, "none"), new Net.Form(id, 0, 1f),
                    new Net.MeshFxMsg(0, 0, 0, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, 0, 0, 0, 0, 0, 0, 0),
                    new Net.ShapeMsg(id, -1, 0, 0, 0, 0, new double[0]), new Net.HakiState(id, 0), new Net.Shake(0, 0), new Net.Impact(0, 0)))
                Net.CH.send(PacketDistributor.PLAYER.with(() -> s.player), m);
            assertEquals(9, SimpleChannel.DELIVERED.stream().filter(d -> d.channel().toString().equals("dorlelia:main") && d.handled())
                    .map(d -> d.message().getClass()).collect(Collectors.toSet()).size());
        } finally {
            s.close();
        }
    }
}
