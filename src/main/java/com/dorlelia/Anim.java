/*
 * Maps a fruit id and a move slot to an animation id through a static table, and sends a chosen
 * animation from the server to clients. BY_FRUIT is filled in the static initializer, keyed both
 * by plain fruit ids and by ids prefixed with "aw_". Every row holds six animation ids, one per
 * slot 0 to 5. forMove and play fit together: forMove answers null for an unknown fruit or slot,
 * and play skips a null id, so such a move plays nothing rather than failing.
 */
package com.dorlelia;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;

/**
 * Holds only static members; BY_FRUIT is a plain HashMap shared by every caller, filled during
 * class initialization.
 */
public final class Anim {

    // fruit id -> animation id per move slot
    static final Map<String, String[]> BY_FRUIT = new HashMap<>();

    static {
        // ============ normal ============
        BY_FRUIT.put("quake",     new String[]{"quake_punch", "grab_tilt",  "ground_slam", "sky_raise",      "double_thrust",  "power_up"});
        // Ids may repeat within a row: here slots 0 and 3 both map to "throw" and slots 1 and 4 to
        // "ground_slam", so different moves can share one animation.
        BY_FRUIT.put("ice",       new String[]{"throw",       "ground_slam","double_thrust","throw",         "ground_slam",    "power_up"});
        BY_FRUIT.put("magma",     new String[]{"quake_punch", "sky_raise",  "lunge",       "ground_slam",    "ground_slam",    "power_up"});
        // The slot is the array position: forMove("lightning", 2) returns "power_up", and slot 5,
        // the last, returns "sky_raise_long".
        BY_FRUIT.put("lightning", new String[]{"double_thrust","sky_raise", "power_up",    "sky_raise",      "lunge",          "sky_raise_long"});
        BY_FRUIT.put("dark",      new String[]{"double_thrust","ground_slam","double_thrust","power_up",      "ground_slam",    "power_up"});
        BY_FRUIT.put("flame",     new String[]{"quake_punch", "snap",       "power_up",    "finger_gun",     "throw",          "sky_raise_long"});
        BY_FRUIT.put("nika",      new String[]{"quake_punch", "sky_raise",  "ground_slam", "throw",          "power_up",       "gear5_dance"});
        BY_FRUIT.put("shanks",    new String[]{"thrust",      "power_up",   "slash_horizontal","slash_up",   "lunge",          "sky_raise_long"});
        BY_FRUIT.put("zushi",     new String[]{"slash_down",  "ground_slam","sky_raise",   "sky_raise",      "sky_raise_long", "sky_raise_long"});
        BY_FRUIT.put("ito",       new String[]{"throw",       "finger_gun", "power_up",    "slash_down",     "ground_slam",    "sky_raise_long"});
        BY_FRUIT.put("ope",       new String[]{"power_up",    "snap",       "slash_horizontal","sky_raise",  "thrust",         "sky_raise_long"});
        BY_FRUIT.put("pika",      new String[]{"finger_gun",  "double_thrust","lunge",     "slash_horizontal","lunge",          "sky_raise_long"});
        BY_FRUIT.put("suna",      new String[]{"throw",       "slash_horizontal","ground_slam","ground_slam","sky_raise",      "ground_slam"});
        BY_FRUIT.put("nikyu",     new String[]{"quake_punch", "double_thrust","throw",     "double_thrust",  "power_up",       "sky_raise_long"});
        BY_FRUIT.put("phoenix",   new String[]{"lunge",       "power_up",   "lunge",       "sky_raise",      "power_up",       "sky_raise_long"});
        BY_FRUIT.put("buddha",    new String[]{"quake_punch", "power_up",   "ground_slam", "double_thrust",  "barrage",        "ground_slam"});
        BY_FRUIT.put("dragon",    new String[]{"dragon_roar", "slash_horizontal","slash_down","sky_raise",   "sky_raise",      "sky_raise_long"});
        BY_FRUIT.put("doku",      new String[]{"finger_gun",  "hydra_summon","sky_raise",   "sky_raise",      "ground_slam",    "hydra_summon"});
        BY_FRUIT.put("soru",      new String[]{"soul_grab",   "summon_homie","summon_homie","slash_horizontal","sky_raise",    "sky_raise_long"});
        BY_FRUIT.put("mochi",     new String[]{"quake_punch", "barrage",    "mochi_slam",  "mochi_slam",     "trident_throw",  "sky_raise_long"});

        // ============ awakened ============
        BY_FRUIT.put("aw_quake",     new String[]{"ground_slam", "barrage",    "grab_tilt",  "sky_raise",     "power_up",       "sky_raise_long"});
        // Awakened rows are separate keys, not derived from the plain row: "aw_magma" and "magma"
        // agree on slot 0 ("quake_punch") only because both rows list it, while slot 1 differs
        // ("ground_slam" versus "sky_raise").
        BY_FRUIT.put("aw_magma",     new String[]{"quake_punch", "ground_slam","double_thrust","double_thrust","grab_tilt",     "sky_raise_long"});
        BY_FRUIT.put("aw_ice",       new String[]{"sky_raise",   "throw",      "ground_slam","snap",          "double_thrust",  "sky_raise_long"});
        BY_FRUIT.put("aw_mochi",     new String[]{"slash_horizontal","double_thrust","ground_slam","trident_throw","grab_tilt", "sky_raise_long"});
        BY_FRUIT.put("aw_shanks",    new String[]{"slash_horizontal","conqueror_roar","lunge","slash_up",      "power_up",       "slash_down"});
        BY_FRUIT.put("aw_ito",       new String[]{"finger_gun",  "power_up",   "slash_horizontal","double_thrust","slash_down", "sky_raise_long"});
        BY_FRUIT.put("aw_lightning", new String[]{"trident_throw","power_up",  "throw",      "finger_gun",     "sky_raise",      "sky_raise_long"});
        BY_FRUIT.put("aw_dark",      new String[]{"slash_horizontal","throw",  "ground_slam","ground_slam",   "sky_raise",      "sky_raise_long"});
        BY_FRUIT.put("aw_flame",     new String[]{"double_thrust","barrage",   "sky_raise",  "ground_slam",    "snap",           "sky_raise_long"});
        BY_FRUIT.put("aw_nika",      new String[]{"heel_drop",   "barrage",    "lunge",      "ground_slam",    "sky_raise",      "gear5_dance"});
        BY_FRUIT.put("aw_zushi",     new String[]{"slash_down",  "ground_slam","throw",      "power_up",       "sky_raise",      "sky_raise_long"});
        BY_FRUIT.put("aw_ope",       new String[]{"thrust",      "quake_punch","slash_horizontal","soul_grab", "finger_gun",     "power_up"});
        BY_FRUIT.put("aw_pika",      new String[]{"finger_gun",  "double_thrust","lunge",    "sky_raise",      "power_up",       "sky_raise_long"});
        BY_FRUIT.put("aw_suna",      new String[]{"slash_horizontal","soul_grab","ground_slam","ground_slam",  "grab_tilt",      "sky_raise_long"});
        BY_FRUIT.put("aw_nikyu",     new String[]{"quake_punch", "sky_raise",  "power_up",   "double_thrust",  "sky_raise",      "sky_raise_long"});
        BY_FRUIT.put("aw_phoenix",   new String[]{"throw",       "lunge",      "power_up",   "double_thrust",  "ground_slam",    "sky_raise_long"});
        BY_FRUIT.put("aw_buddha",    new String[]{"quake_punch", "ground_slam","power_up",   "ground_slam",    "power_up",       "sky_raise_long"});
        BY_FRUIT.put("aw_dragon",    new String[]{"slash_down",  "dragon_roar","dragon_roar","sky_raise",     "sky_raise",      "dragon_roar"});
        BY_FRUIT.put("aw_doku",      new String[]{"throw",       "double_thrust","power_up","hydra_summon",   "ground_slam",    "hydra_summon"});
        BY_FRUIT.put("aw_soru",      new String[]{"slash_horizontal","summon_homie","summon_homie","soul_grab","summon_homie",   "sky_raise_long"});

        // Keys need not come in pairs: "mahoraga" below has no "aw_" row, so
        // forMove("aw_mahoraga", s) returns null for every slot.
        BY_FRUIT.put("aw_kage",  new String[]{"thrust", "ground_slam", "shadow_rise", "lunge",  "throw",       "shadow_rise"});
        BY_FRUIT.put("naruto", new String[]{"rasengan_form", "hand_seal", "rasen_raise", "sky_raise",  "hand_seal", "hand_seal_long"});
        BY_FRUIT.put("aw_naruto", new String[]{"rasen_raise", "hand_seal_long", "power_up", "rasen_raise", "sky_raise_long", "hand_seal_long"});
        BY_FRUIT.put("aw_raki",    new String[]{"throw", "sky_raise", "snap", "ground_slam", "hand_seal_long", "sky_raise_long"});
        BY_FRUIT.put("raki",       new String[]{"lunge", "snap", "power_up", "hand_seal_long", "throw", "sky_raise_long"});
        BY_FRUIT.put("crystal",    new String[]{"throw", "ground_slam", "snap", "power_up", "hand_seal_long", "sky_raise_long"});
        BY_FRUIT.put("aw_crystal", new String[]{"hand_seal_long", "ground_slam", "sky_raise", "power_up", "sky_raise_long", "sky_raise_long"});
        BY_FRUIT.put("saitama", new String[]{"quake_punch", "barrage", "lunge", "grab_tilt", "power_up", "quake_punch"});
        BY_FRUIT.put("aw_saitama", new String[]{"quake_punch", "thrust", "barrage", "ground_slam", "snap", "power_up"});
        BY_FRUIT.put("garou", new String[]{"barrage", "hand_seal", "lunge", "snap", "double_thrust", "power_up"});
        BY_FRUIT.put("aw_garou", new String[]{"lunge", "hand_seal_long", "power_up", "barrage", "throw", "sky_raise_long"});
        BY_FRUIT.put("gojo", new String[]{"throw", "snap", "power_up", "lunge", "hand_seal_long", "hand_seal_long"});
        BY_FRUIT.put("aw_gojo", new String[]{"sky_raise", "throw", "barrage", "snap", "sky_raise_long", "hand_seal_long"});
        BY_FRUIT.put("sukuna", new String[]{"slash_horizontal", "snap", "quake_punch", "throw", "slash_down", "hand_seal_long"});
        BY_FRUIT.put("aw_sukuna", new String[]{"slash_horizontal", "soul_grab", "lunge", "sky_raise", "throw", "hand_seal_long"});
        BY_FRUIT.put("mahoraga", new String[]{"slash_horizontal", "ground_slam", "barrage", "grab_tilt", "power_up", "sky_raise_long"});
        // put replaces the value of a repeated key, so a fruit listed twice would keep only its
        // later row; each key in this block appears once.
        BY_FRUIT.put("kage", new String[]{"throw", "soul_grab", "shadow_rise", "ground_slam", "lunge", "shadow_rise"});
    }

    // Returns the animation id for the given fruit and move slot, or null if there is none.
    public static String forMove(String fruit, int slot) {
        // HashMap.get returns null both for an unknown fruit and for a null fruit, since HashMap
        // accepts a null key lookup.
        String[] a = BY_FRUIT.get(fruit);
        // The bounds check keeps a bad slot from throwing: forMove("quake", 6) and
        // forMove("quake", -1) give null, while forMove("quake", 2) gives "ground_slam".
        return (a != null && slot >= 0 && slot < a.length) ? a[slot] : null;
    }

    /**
     * Sends animId only when entity is a server-side player; other living entities are ignored.
     */
    public static void play(LivingEntity entity, String animId) {
        // The pattern variable sp is bound only when the instanceof test passes, and a null entity
        // fails that test, so a null entity and a null id both return without sending.
        if (animId == null || !(entity instanceof ServerPlayer sp)) return;
        // TRACKING_ENTITY_AND_SELF targets every client tracking sp plus sp's own client, so the
        // player sees the animation along with nearby players; the message carries sp.m_19879_()
        // and animId.
        Net.CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                new Net.PlayAnim(sp.m_19879_(), animId));
    }
}
