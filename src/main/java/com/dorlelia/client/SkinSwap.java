package com.dorlelia.client;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.LoggerFactory;

/**
 * Temporarily swaps a player's cached skin texture while they are in the Nine-Tailed Fox
 * Ninja's Chakra forms, by patching the {@link PlayerInfo}'s texture map. The original skin
 * is restored after each player render and, as a safety net, at the end of every client tick.
 */
public final class SkinSwap {

    private SkinSwap() {}

    static final ResourceLocation CHAKRA = new ResourceLocation("dorlelia",
            "textures/entity/nine_tails_ninja_awakened.png");

    private static Field field; // PlayerInfo's texture map (f_105299_)
    /**
     * Set after the first failure; from then on textures always returns null and no skin is
     * swapped.
     */
    private static boolean broken;

    /** The override skin for {@code p}, or null to leave their skin alone. */
    static ResourceLocation skinFor(Player p) {
        FormRender.St s = FormRender.state(p);
        if (s != null && (s.form == 7 || s.form == 8)) return CHAKRA;
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<MinecraftProfileTexture.Type, ResourceLocation> textures(PlayerInfo info) {
        if (broken) return null;
        try {
            // Looked up once and cached for every later call.
            if (field == null) field = ObfuscationReflectionHelper
                    .findField(PlayerInfo.class, "f_105299_");
            return (Map<MinecraftProfileTexture.Type, ResourceLocation>) field.get(info);
        } catch (Throwable t) {
            broken = true; // give up once rather than fail every frame
            LoggerFactory.getLogger("dorlelia").warn("Could not swap the Chakra Mode skin", t);
            return null;
        }
    }

    /**
     * Per player: [0] the patched texture map, [1] the skin it held before, which may be null.
     */
    private static final Map<UUID, Object[]> SAVED = new HashMap<>();

    /**
     * Highest priority for the swap and lowest for the restore, so other handlers of these events
     * run while the swapped skin is in place.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void pre(RenderPlayerEvent.Pre e) {
        Player p = e.getEntity();
        ResourceLocation skin = skinFor(p);
        if (skin == null || Minecraft.m_91087_().m_91403_() == null) return;
        PlayerInfo info = Minecraft.m_91087_().m_91403_().m_104949_(p.m_20148_());
        if (info == null) return;
        info.m_105337_(); // make sure the textures are registered before patching the map
        var map = textures(info);
        if (map == null) return;
        // keep the original skin if one is already saved and not yet restored
        if (!SAVED.containsKey(p.m_20148_()))
            SAVED.put(p.m_20148_(), new Object[]{map, map.get(MinecraftProfileTexture.Type.SKIN)});
        map.put(MinecraftProfileTexture.Type.SKIN, skin);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void post(RenderPlayerEvent.Post e) {
        restore(e.getEntity().m_20148_());
    }

    /** Safety net: restore any skin still swapped at the end of the client tick. */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END || SAVED.isEmpty()) return;
        // Keys are copied first because restore removes entries from SAVED during the loop.
        for (UUID id : SAVED.keySet().toArray(new UUID[0])) restore(id);
    }

    static void restore(UUID id) {
        Object[] saved = SAVED.remove(id);
        if (saved == null) return;
        @SuppressWarnings("unchecked")
        Map<MinecraftProfileTexture.Type, ResourceLocation> map =
                (Map<MinecraftProfileTexture.Type, ResourceLocation>) saved[0];
        // A null original means the map had no skin entry, so the entry is removed rather than set
        // to null.
        if (saved[1] == null) map.remove(MinecraftProfileTexture.Type.SKIN);
        else map.put(MinecraftProfileTexture.Type.SKIN, (ResourceLocation) saved[1]);
    }
}
