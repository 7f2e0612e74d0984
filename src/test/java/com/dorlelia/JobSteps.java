package com.dorlelia;

import example.Session;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/** What a player does in the server-job tests, and what the game showed them. */
final class JobSteps {
    private JobSteps() {}

    /** A new game; the packets of earlier games are forgotten. */
    static Session start() {
        SimpleChannel.DELIVERED.clear();
        return new Session();
    }

    /** The mod's item, put in the main hand. */
    static ItemStack hold(Session s, String id) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(DorleLia.MODID, id)));
        s.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** A right click with the main hand. */
    static void use(Session s) { s.player.useItem(InteractionHand.MAIN_HAND); }

    /** Holds the fruit and eats it to the end. */
    static void eat(Session s, String fruit) {
        hold(s, fruit);
        use(s);
        for (int t = 0; t < 100 && s.player.m_6117_(); t++) s.tick(1);
    }

    /** A key press, sent by the client on its next tick. */
    static void key(Session s, int glfwKey) {
        s.press(glfwKey);
        s.tick(1);
    }

    /** Did the player see this text, in chat or on the action bar? */
    static boolean said(Session s, String text) {
        return s.player.messages.stream().anyMatch(m -> m.text().getString().equals(text));
    }

    /** The messages of this type that reached their handler. */
    static <T> List<T> sent(Class<T> type) {
        return SimpleChannel.DELIVERED.stream().map(SimpleChannel.Delivery::message).filter(type::isInstance).map(type::cast).toList();
    }

    /** A zombie standing at the block position, without its own will when ai is false. */
    static Zombie zombie(Session s, int x, int y, int z, boolean ai) {
        Zombie z0 = EntityType.f_20501_.m_262496_(s.level, new BlockPos(x, y, z), MobSpawnType.COMMAND);
        z0.m_21557_(!ai);
        return z0;
    }
}
