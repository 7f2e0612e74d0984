package com.dorlelia.client;

import com.mojang.blaze3d.vertex.BufferUploader;
import example.Session;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared set-up of the client tests: a fresh game, the player's items, and what one frame drew. */
final class ClientKit {
    private ClientKit() {}

    /** A new game (the host empties its recorders). */
    static Session start() {
        return new Session();
    }

    static void stop(Session s) {
        if (s != null) s.close();
    }

    static ItemStack item(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("dorlelia", id)));
    }

    /** Holds the item and right-clicks it, then lets the ticks run until eating (or any use) is done. */
    static void use(Session s, String id) {
        s.player.m_21008_(InteractionHand.MAIN_HAND, item(id));
        s.player.useItem(InteractionHand.MAIN_HAND);
        s.tick(1);
        for (int t = 0; s.player.m_6117_() && t < 100; t++) s.tick(1);
        s.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** A key press read on the next tick. */
    static void key(Session s, int glfwKey) {
        s.press(glfwKey);
        s.tick(1);
    }

    /** The texture of each draw of one frame, in order; "direct" for the GUI's and particles' own draws. */
    static List<String> frame(Session s) {
        BufferUploader.DRAWN.clear();
        s.client.frame(0);
        return BufferUploader.DRAWN.stream()
                .map(d -> d.type() == null ? "direct" : d.type().texture.m_135815_()).toList();
    }
}
