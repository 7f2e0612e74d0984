package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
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
            // dorlelia:main carries a move key to the server (NetCodecTest decodes the messages to the client)
            s.key(GLFW.GLFW_KEY_H);
            assertTrue(JobSteps.said(s, "You have no power."));
        } finally {
            s.close();
        }
    }
}
