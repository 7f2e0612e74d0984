/*
 * Keeps a registry of move sets keyed by id and turns a set id and move index into a
 * QuakeTasks.Task for the server level. Each set has six move ids, a cooldown number for each move
 * and a colour int. The static block fills ALL through def when the class loads, so get, moveSet
 * and create read a map that is already complete. moveSet picks the aw_ id of a set when that is
 * requested and registered. create then calls create0, which either hands the index to a per-set
 * factory or builds the task itself with a switch, and afterwards stamps source, set and move on
 * the result. The move index is the same position as in Def.moves and Def.cooldown, so the arrays
 * and the switches must stay in step.
 */
package com.dorlelia;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Catalog of every move set: its move ids, per-move cooldowns and colour. */
public final class Fruits {
    /**
     * One catalog entry, where moves[i] and cooldown[i] describe the same move and i is the idx
     * that create0 switches on; for quake, index 3 is "sky" and builds QuakeTasks.SkyCrack. As a
     * record it keeps the array references def hands it, so changing an array after registration
     * changes the entry.
     */
    public record Def(String id, String[] moves, int[] cooldown, int color) {}

    /**
     * Registry keyed by set id and filled by def in the static block below. LinkedHashMap keeps
     * insertion order, so iterating ALL yields the sets in the order they are registered here,
     * with the twenty base sets first. It is public and mutable, and a put with an existing id
     * replaces that entry.
     */
    public static final Map<String, Def> ALL = new LinkedHashMap<>();

    static {
        // Every registration in this block gives six move ids and six cooldowns, paired by
        // position. def does not compare the two lengths, so each line has to keep them equal. The
        // arguments here run id, colour, moves, cooldowns, which is not the record's component
        // order; def reorders them.
        def("quake", -15811, new String[]{"punch", "shaker", "split", "sky", "tsunami", "quake_ult"}, new int[]{30, 140, 100, 160, 200, 1400});
        def("ice", -8399617, new String[]{"ice_partisan", "ice_age", "ice_time", "pheasant", "ice_spikes", "absolute_zero"}, new int[]{25, 300, 80, 140, 160, 1200});
        def("magma", -42465, new String[]{"dai_funka", "ryusei_kazan", "inugami", "magma_floor", "eruption", "volcano"}, new int[]{40, 220, 80, 160, 140, 1400});
        def("lightning", -7345665, new String[]{"sango", "el_thor", "kari", "mamaragan", "thunder_step", "raigo"}, new int[]{30, 160, 120, 200, 40, 1400});
        def("dark", -5079809, new String[]{"kurouzu", "black_hole", "liberation", "dark_drain", "abyss_wave", "black_world"}, new int[]{40, 200, 60, 300, 160, 1400});
        def("flame", -26066, new String[]{"hiken", "hotarubi", "enjomo", "higan", "jujika", "entei"}, new int[]{30, 160, 200, 60, 100, 1300});
        // nika is also what create0 builds for any set id it does not match, so the order of these
        // move ids must follow the final switch in create0.
        def("nika", -2878, new String[]{"pistol", "bajrang", "rubber_world", "thunder_grab", "gigant", "sun_god"}, new int[]{20, 160, 160, 140, 600, 1800});
        def("zushi", -7705601, new String[]{"gravity_blade", "gravity_crush", "floating_island", "gravity_meteor", "meteor_rain", "colossal_meteor"}, new int[]{40, 160, 300, 200, 400, 1600});
        def("ito", -45144, new String[]{"overheat", "bullet_string", "parasite", "god_thread", "string_awakening", "birdcage"}, new int[]{40, 60, 400, 200, 200, 1800});
        // Cooldowns are per move and independent of position: room's 300 sits first, while
        // shambles has only 20.
        def("ope", -10034945, new String[]{"room", "shambles", "amputate", "takt", "gamma_knife", "cube_cut"}, new int[]{300, 20, 160, 240, 120, 1600});
        def("pika", -4019, new String[]{"light_laser", "yasakani", "yata_mirror", "ama_no_murakumo", "light_kick", "amaterasu"}, new int[]{40, 200, 30, 120, 80, 1600});
        def("suna", -1851270, new String[]{"sables", "desert_spada", "barchan", "desert_girasole", "sables_pesado", "ground_death"}, new int[]{200, 100, 200, 240, 500, 1800});
        def("nikyu", -3561232, new String[]{"pad_cannon", "repel", "travel", "pad_barrage", "ursus_shock", "ursus_max"}, new int[]{30, 120, 80, 160, 300, 1600});
        def("phoenix", -12604929, new String[]{"phoenix_talon", "blue_flame_heal", "blue_bird", "phoenix_meteor", "regen_field", "phoenix_ascension"}, new int[]{40, 600, 80, 200, 800, 1600});
        def("buddha", -19641, new String[]{"buddha_palm", "great_buddha", "palm_press", "golden_wave", "thousand_palms", "buddha_impact"}, new int[]{40, 1000, 160, 140, 300, 1600});
        def("dragon", -11544928, new String[]{"bolo_breath", "kamikaze_blades", "thunder_bagua", "dragon_twister", "flame_clouds", "dragon_storm"}, new int[]{60, 80, 160, 400, 400, 1800});
        def("doku", -5226241, new String[]{"doku_dangan", "hydra", "doku_gumo", "doku_ame", "venom_flood", "hydra_judgement"}, new int[]{30, 160, 240, 300, 200, 1600});
        // The move ids here do not echo the class names create0 builds; life_or_death is
        // SoruTasks.Pocus and soul_empress is SoruTasks.Empress. Only the position in the array
        // links the two.
        def("soru", -32840, new String[]{"life_or_death", "zeus", "prometheus", "ikoku", "heavenly_fire", "soul_empress"}, new int[]{200, 600, 600, 60, 200, 1700});
        def("mochi", -858416, new String[]{"kaku_mochi", "buzz_cut", "mochi_pound", "mochi_land", "mogura", "mochi_awakening"}, new int[]{30, 160, 140, 400, 120, 1600});
        def("kage", -9819472, new String[]{"brick_bat", "shadow_steal", "shadow_army", "shadow_spikes", "doppelman", "shadows_asgard"}, new int[]{40, 160, 600, 120, 100, 1800});
        // aw_ variants of every fruit.
        def("aw_quake", -15811, new String[]{"aw_kabutowari", "aw_gekishin", "aw_kaishin", "aw_uplift", "aw_quake_dome", "aw_world_split"}, new int[]{60, 120, 160, 140, 200, 1600});
        // The aw_ entries from here through aw_kage reuse the colour int of their base set. Each
        // id is the base id plus the prefix, which is the form moveSet builds and create strips
        // again when it fills source.
        def("aw_magma", -42465, new String[]{"aw_meteor_fist", "aw_geysers", "aw_hounds", "aw_pyroclast", "aw_magma_prison", "aw_volcano"}, new int[]{50, 140, 160, 180, 200, 1600});
        def("aw_ice", -8399617, new String[]{"aw_spear_storm", "aw_flock", "aw_glacier_wall", "aw_coffin", "aw_blizzard", "aw_glacier_fall"}, new int[]{60, 140, 200, 180, 240, 1600});
        def("aw_mochi", -858416, new String[]{"aw_zangiri", "aw_mochi_tsunami", "aw_fist_garden", "aw_mogura_lance", "aw_mochi_prison", "aw_mochi_meteors"}, new int[]{40, 140, 160, 140, 200, 1600});
        def("aw_ito", -45144, new String[]{"aw_tamaito", "aw_puppet_web", "aw_goshikito", "aw_string_wave", "aw_overheat_lash", "aw_thread_rain"}, new int[]{40, 180, 120, 160, 120, 1600});
        def("aw_lightning", -7345665, new String[]{"aw_thunder_spear", "aw_raijin_drums", "aw_thunder_cage", "aw_railgun", "aw_thunder_dragon", "aw_indra"}, new int[]{40, 140, 160, 140, 200, 1600});
        def("aw_dark", -5079809, new String[]{"aw_abyss_claw", "aw_event_horizon", "aw_abyss_hands", "aw_void_spikes", "aw_black_eclipse", "aw_world_eater"}, new int[]{40, 140, 160, 140, 200, 1600});
        def("aw_flame", -26066, new String[]{"aw_shiranui", "aw_kagero", "aw_firestorm", "aw_hibashira", "aw_flame_cage", "aw_supernova"}, new int[]{40, 140, 160, 140, 200, 1600});
        def("aw_nika", -2878, new String[]{"aw_dawn_whip", "aw_dawn_gatling", "aw_dawn_rocket", "aw_rubber_quake", "aw_lightning_ball", "aw_drums_of_liberation"}, new int[]{40, 120, 140, 160, 200, 1600});
        def("aw_zushi", -7705601, new String[]{"aw_moko", "aw_gravity_press", "aw_gravity_ball", "aw_orbit_stones", "aw_reverse_world", "aw_starfall"}, new int[]{40, 160, 140, 160, 200, 1600});
        def("aw_ope", -10034945, new String[]{"aw_injection_shot", "aw_counter_shock", "aw_radio_knife", "aw_mes", "aw_shock_wille", "aw_puncture_wille"}, new int[]{40, 120, 100, 200, 160, 1600});
        def("aw_pika", -4019, new String[]{"aw_light_needles", "aw_prism_burst", "aw_mirror_dance", "aw_solar_lens", "aw_halo_blades", "aw_starburst"}, new int[]{30, 160, 140, 200, 160, 1600});
        def("aw_suna", -1851270, new String[]{"aw_desert_blade", "aw_mummify", "aw_quicksand", "aw_sand_wyrm", "aw_sand_coffin", "aw_desert_funeral"}, new int[]{40, 160, 180, 140, 180, 1600});
        def("aw_nikyu", -3561232, new String[]{"aw_pain_extract", "aw_pad_rain", "aw_repel_dome", "aw_bon_voyage", "aw_ursus_rain", "aw_great_paw"}, new int[]{60, 140, 240, 160, 200, 1600});
        def("aw_phoenix", -12604929, new String[]{"aw_flame_feathers", "aw_spiral_dive", "aw_phoenix_brand", "aw_twin_birds", "aw_blue_inferno", "aw_eternal_phoenix"}, new int[]{40, 120, 240, 140, 200, 1600});
        def("aw_buddha", -19641, new String[]{"aw_golden_fist", "aw_golden_path", "aw_mantra_ring", "aw_temple_bell", "aw_lotus_bloom", "aw_halo_judgement"}, new int[]{40, 140, 160, 180, 200, 1600});
        def("aw_dragon", -11544928, new String[]{"aw_dragon_claw", "aw_thunder_breath", "aw_dragonfire_rain", "aw_sky_coil", "aw_storm_eye", "aw_dragon_fury"}, new int[]{40, 140, 160, 180, 400, 1600});
        def("aw_doku", -5226241, new String[]{"aw_venom_lance", "aw_doku_fugu", "aw_venom_coat", "aw_venom_dragon", "aw_toxic_bloom", "aw_venom_deluge"}, new int[]{40, 140, 400, 200, 200, 1600});
        def("aw_soru", -32840, new String[]{"aw_napoleon_slash", "aw_thunderbolt_tempo", "aw_solar_wave", "aw_soul_harvest", "aw_homie_parade", "aw_mother_carnival"}, new int[]{40, 160, 140, 240, 300, 1600});
        def("aw_kage", -9819472, new String[]{"aw_bat_lance", "aw_shadow_bind", "aw_shadow_swamp", "aw_shadow_swap", "aw_bat_storm", "aw_night_kingdom"}, new int[]{40, 160, 180, 100, 200, 1600});
        // aw_shanks is registered ahead of shanks. Where a line sits affects only the iteration
        // order of ALL, because lookups go by id.
        def("aw_shanks", -50620, new String[]{"aw_haki_flash", "aw_conqueror_tempest", "aw_thousand_cuts", "aw_sky_cleaver", "aw_crimson_halo", "aw_divine_departure"}, new int[]{30, 200, 140, 160, 200, 1800});
        // naruto is not listed in FRUITS, and create0 builds its tasks inline instead of calling a
        // factory.
        def("naruto", -30178, new String[]{"rasengan", "shadow_clone", "rasenshuriken", "oodama_rasengan", "naruto_rendan", "bijuudama"}, new int[]{40, 400, 160, 200, 240, 1600});
        // Move ids inside an aw_ set need not carry the prefix, and the last one here does not.
        // create strips the prefix only from the set id when it fills source.
        def("aw_naruto", -30178, new String[]{"aw_planetary_rasengan", "aw_truth_seeking_orbs", "aw_rasen_barrage", "aw_lava_rasenshuriken", "aw_beast_rasenshuriken", "fox_spirit"}, new int[]{80, 500, 200, 220, 300, 1800});
        // mahoraga has no aw_ entry, so moveSet("mahoraga", true) returns "mahoraga" unchanged.
        def("mahoraga", -9846, new String[]{"mh_blade", "mh_stomp", "mh_rush", "mh_grapple", "mh_burst", "mh_judgment"}, new int[]{40, 140, 100, 160, 200, 1600});
        def("shanks", -50620, new String[]{"griffon_thrust", "conqueror", "haki_slash", "sky_split", "haki_assault", "kamusari"}, new int[]{30, 300, 80, 160, 200, 1600});
        def("sukuna", -2093014, new String[]{"dismantle", "cleave", "black_flash", "fuga", "world_slash", "malevolent_shrine"}, new int[]{30, 140, 100, 200, 240, 1600});
        // aw_raki dispatches to AwLuck and raki to LuckTasks in create0. The ids and class names
        // are tied together only by those two branches.
        def("aw_raki", -11702, new String[]{"aw_royal_flush", "aw_dice_of_fate", "aw_coin_judgement", "aw_chip_avalanche", "aw_wheel_of_fortune", "aw_all_in"}, new int[]{220, 240, 260, 300, 400, 1600});
        def("raki", -11702, new String[]{"luck_steal", "slot_machine", "lucky_streak", "misfortune", "roulette", "jackpot_festival"}, new int[]{60, 160, 400, 240, 200, 1600});
        def("crystal", -2569985, new String[]{"prism_lasers", "crystal_spikes", "crystallize", "mirror_shield", "prism_cannon", "crystal_cathedral"}, new int[]{40, 100, 160, 400, 260, 1600});
        def("aw_crystal", -2569985, new String[]{"aw_kaleidoscope", "aw_crystal_golems", "aw_crystal_meteors", "aw_crystal_lotus", "aw_prism_satellite", "aw_prismatic_eclipse"}, new int[]{200, 1200, 300, 300, 500, 1600});
        // One-Punch Man (Saitama / aw_saitama)
        def("saitama", -6048, new String[]{"normal_punch", "consecutive_punches", "serious_side_hops", "serious_table_flip", "serious_sneeze", "serious_punch"}, new int[]{40, 160, 200, 260, 300, 1600});
        // saitama and aw_saitama both go to SaitamaTasks, through create and createAw
        // respectively.
        def("aw_saitama", -1, new String[]{"space_shatter_punch", "punch_through_space", "reality_barrage", "serious_jump", "zero_punch", "reality_break"}, new int[]{60, 140, 240, 320, 600, 1800});
        // Garou
        def("garou", -3665874, new String[]{"whirlwind_iron_fist","flowing_water_fist","hunting_rush","martial_copy","martial_unification","monster_hunt"}, new int[]{60,300,80,200,160,1500});
        // garou and aw_garou follow the same split as saitama, through GarouTasks.create and
        // GarouTasks.createAw. Unlike most aw_ entries, aw_garou has a colour int different from
        // its base set.
        def("aw_garou", -7705857, new String[]{"cosmic_step","cosmic_flow","cosmic_mimicry","cosmic_barrage","lunar_crescent","galaxy_collapse"}, new int[]{70,360,300,200,200,1600});
        def("gojo", -7677697, new String[]{"lapse_blue", "reversal_red", "infinity", "blink", "hollow_purple", "unlimited_void"}, new int[]{60, 120, 400, 60, 320, 1600});
        // aw_gojo is registered here but dispatched by AwGojo, while gojo goes to GojoTasks.
        def("aw_gojo", -7677697, new String[]{"aw_max_blue", "aw_max_red", "aw_blink_rush", "aw_blue_red", "aw_purple_comet", "aw_void_barrage"}, new int[]{160, 160, 140, 180, 420, 1700});
        // aw_sukuna is the last registration, so it comes last when ALL is iterated.
        def("aw_sukuna", -2093014, new String[]{"aw_dismantle_storm", "aw_cleave_web", "aw_black_flash_chain", "aw_fuga_rain", "aw_cursed_cleavers", "aw_world_cutting_shrine"}, new int[]{40, 160, 160, 180, 200, 1600});
    }

    /**
     * Registers one entry under id. Map.put replaces any earlier entry with the same id instead of
     * failing, so a repeated id keeps only the values from the later line. The arrays are stored
     * without copying and without length checks.
     */
    static void def(String id, int color, String[] moves, int[] cd) {
        ALL.put(id, new Def(id, moves, cd, color));
    }

    /**
     * Lists the twenty base sets in the same order as the first twenty registrations. It holds no
     * aw_ ids and none of the later styles such as naruto, gojo or sukuna. Nothing derives it from
     * ALL or ALL from it.
     */
    public static final String[] FRUITS = {"quake","ice","magma","lightning","dark","flame","nika","zushi","ito","ope","pika","suna","nikyu","phoenix","buddha","dragon","doku","soru","mochi","kage"};
    /**
     * Returns null for an id that was never registered, for example get("aw_mahoraga").
     */
    public static Def get(String id) { return ALL.get(id); }

    /** The aw_ variant of a fruit/style when requested and registered, otherwise the base id. */
    public static String moveSet(String set, boolean adminWarrior) {
        // The aw_ id is taken only when both conditions hold; otherwise set comes back unchanged.
        // Traces: ("quake", true) gives "aw_quake", ("mahoraga", true) gives "mahoraga", and
        // ("quake", false) gives "quake". ("aw_quake", true) looks up "aw_aw_quake", finds
        // nothing, and returns "aw_quake".
        return adminWarrior && ALL.containsKey("aw_" + set) ? "aw_" + set : set;
    }

    /**
     * Create the (windup-wrapped, where it suits) task for one move of a set.
     */
    public static QuakeTasks.Task create(String set, int idx, ServerLevel level, LivingEntity p, float power) {
        // create0 does all the dispatch. This wrapper only fills identity fields afterwards, so
        // every task made through create carries them, whichever factory built it.
        QuakeTasks.Task t = create0(set, idx, level, p, power);
        // Any task that did not identify itself gets the style id (without the aw_ prefix).
        if (t != null && t.source == null) {
            // A task whose builder left source null gets the set id with the aw_ prefix removed,
            // so "aw_ice" gives "ice" and "gojo" stays "gojo". A source already set by the task is
            // kept.
            t.source = set.startsWith("aw_") ? set.substring(3) : set;
        }
        // Dispatch identity: which set/move built this task, stamped once here.
        if (t != null) { t.set = set; t.move = idx; }
        // A null from create0 is returned as is, with no fields stamped.
        return t;
    }

    /**
     * Chooses the builder by exact, case-sensitive match on set. The first matching if wins, and a
     * set that matches none of them falls through to the nika switch at the end.
     */
    static QuakeTasks.Task create0(String set, int idx, ServerLevel level, LivingEntity p, float power) {
        // look and dir are computed before any dispatch. Only the constructors in this method
        // receive them; the delegated factories get just idx, level, p and power.
        Vec3 look = p.m_20154_();
        // flat copies look with its middle component set to 0.
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When flat.m_82556_() is below 1.0E-4, dir is the fixed vector (0,0,1) instead of
        // flat.m_82541_().
        Vec3 dir = flat.m_82556_() < 1.0E-4 ? new Vec3(0,0,1) : flat.m_82541_();

        // aw_ variants and the other styles delegate to their own factories.
        if (set.equals("aw_quake")) return (AwQuake.create(idx, level, p, power));
        // Each delegated factory receives the raw idx and decides what any index builds. Nothing
        // here checks its range.
        if (set.equals("aw_magma")) return (AwMagma.create(idx, level, p, power));
        if (set.equals("aw_ice")) return (AwIce.create(idx, level, p, power));
        if (set.equals("aw_mochi")) return (AwMochi.create(idx, level, p, power));
        if (set.equals("aw_ito")) return (AwIto.create(idx, level, p, power));
        if (set.equals("aw_shanks")) return (AwShanks.create(idx, level, p, power));
        if (set.equals("aw_lightning")) return (AwLightning.create(idx, level, p, power));
        if (set.equals("aw_dark")) return (AwDark.create(idx, level, p, power));
        if (set.equals("aw_flame")) return (AwFlame.create(idx, level, p, power));
        if (set.equals("aw_nika")) return (AwNika.create(idx, level, p, power));
        if (set.equals("aw_zushi")) return (AwZushi.create(idx, level, p, power));
        if (set.equals("aw_ope")) return (AwOpe.create(idx, level, p, power));
        if (set.equals("aw_pika")) return (AwPika.create(idx, level, p, power));
        if (set.equals("aw_suna")) return (AwSuna.create(idx, level, p, power));
        if (set.equals("aw_nikyu")) return (AwNikyu.create(idx, level, p, power));
        if (set.equals("aw_phoenix")) return (AwPhoenix.create(idx, level, p, power));
        if (set.equals("aw_buddha")) return (AwBuddha.create(idx, level, p, power));
        if (set.equals("aw_dragon")) return (AwDragon.create(idx, level, p, power));
        if (set.equals("aw_doku")) return (AwDoku.create(idx, level, p, power));
        if (set.equals("aw_soru")) return (AwSoru.create(idx, level, p, power));
        if (set.equals("aw_kage")) return (AwKage.create(idx, level, p, power));
        if (set.equals("aw_sukuna")) return (AwSukuna.create(idx, level, p, power));
        if (set.equals("aw_naruto")) return (AwNaruto.create(idx, level, p, power));
        // Sets outside the aw_ group that have their own factories. saitama, garou and their aw_
        // ids each share one class and are split by create versus createAw.
        if (set.equals("sukuna")) return (SukunaTasks.create(idx, level, p, power));
        if (set.equals("gojo")) return (GojoTasks.create(idx, level, p, power));
        if (set.equals("saitama")) return SaitamaTasks.create(idx, level, p, power);
        if (set.equals("aw_saitama")) return SaitamaTasks.createAw(idx, level, p, power);
        if (set.equals("garou")) return GarouTasks.create(idx, level, p, power);
        if (set.equals("aw_garou")) return GarouTasks.createAw(idx, level, p, power);
        if (set.equals("crystal")) return CrystalTasks.create(idx, level, p, power);
        if (set.equals("raki")) return LuckTasks.create(idx, level, p, power);
        if (set.equals("aw_raki")) return AwLuck.create(idx, level, p, power);
        if (set.equals("aw_crystal")) return AwCrystal.create(idx, level, p, power);
        if (set.equals("aw_gojo")) return AwGojo.create(idx, level, p, power);
        if (set.equals("mahoraga")) return MahoragaTasks.create(idx, level, p, power);
        // naruto builds inline. idx 0 to 4 map to the first five moves, and every other value,
        // including 5 and any out-of-range index, builds BeastBomb in the bijuudama slot.
        if (set.equals("naruto")) return switch (idx) {
            case 0 -> new NarutoTasks.Rasengan(level, p, power);
            case 1 -> new NarutoTasks.Clones(level, p, power);
            case 2 -> new NarutoTasks.Shuriken(level, p, power);
            case 3 -> new NarutoTasks.Oodama(level, p, power);
            case 4 -> new NarutoTasks.Rendan(level, p, power);
            default -> new NarutoTasks.BeastBomb(level, p, power);
        };

        // quake wraps each non-ultimate move in QuakeTasks.Windup, which receives a number and the
        // core task.
        if (set.equals("quake")) {
            QuakeTasks.Task core = switch (idx) {
                // Punch alone is given a position built from p.m_146892_(), look and 1.5, and also
                // look itself. The other quake moves take dir, a Fx.target result or neither.
                case 0 -> new QuakeTasks.Punch(level, p, p.m_146892_().m_82549_(look.m_82490_(1.5)), look, power);
                case 1 -> new QuakeTasks.Shaker(level, p, power);
                case 2 -> new QuakeTasks.Split(level, p, dir, power);
                // The third argument to Fx.target differs per move, for example 70 here, 60 for
                // ryusei_kazan and 45 for black_world. Each call is made when the task is created.
                case 3 -> new QuakeTasks.SkyCrack(level, p, Fx.target(level, p, 70), power);
                case 4 -> new QuakeTasks.Tsunami(level, p, dir, power);
                default -> new QuakeUlt(level, p, dir, power);
            };
            // Traces: idx 0 gives a Windup with 8 around Punch, idx 1 to 4 give a Windup with 12,
            // and idx 5 returns QuakeUlt with no wrapper.
            return idx == 5 ? core : new QuakeTasks.Windup(level, p, idx == 0 ? 8 : 12, core);
        }
        if (set.equals("ice")) {
            QuakeTasks.Task core = switch (idx) {
                case 0 -> new IceTasks.Partisan(level, p, power);
                case 1 -> new IceTasks.IceAge(level, p, power);
                case 2 -> new IceTasks.IceTime(level, p, power);
                case 3 -> new IceTasks.Pheasant(level, p, look, power);
                case 4 -> new IceTasks.Spikes(level, p, power);
                default -> new IceTasks.Absolute(level, p, power);
            };
            // Same shape as quake, but with IceTasks.Chill as the wrapper. idx 1 (ice_age) gets
            // 20, the other non-ultimate moves get 8, and idx 5 (Absolute) is returned bare.
            return idx == 5 ? core : new IceTasks.Chill(level, p, idx == 1 ? 20 : 8, core);
        }
        // From here on each switch returns its core task directly, with no wrapper. default
        // catches idx 5 and any other value not listed.
        if (set.equals("magma")) return switch (idx) {
            case 0 -> new MagmaTasks.DaiFunka(level, p, power);
            case 1 -> new MagmaTasks.Ryusei(level, p, Fx.target(level, p, 60), power);
            case 2 -> new MagmaTasks.Inugami(level, p, power);
            case 3 -> new MagmaTasks.Floor(level, p, power);
            case 4 -> new MagmaTasks.Eruption(level, p, Fx.target(level, p, 50), power);
            default -> new MagmaTasks.Volcano(level, p, dir, power);
        };
        if (set.equals("lightning")) return switch (idx) {
            case 0 -> new LightningTasks.Sango(level, p, power);
            case 1 -> new LightningTasks.ElThor(level, p, Fx.target(level, p, 70), power);
            case 2 -> new LightningTasks.Kari(level, p, power);
            case 3 -> new LightningTasks.Mamaragan(level, p, power);
            case 4 -> new LightningTasks.Step(level, p, Fx.target(level, p, 80), power);
            default -> new LightningTasks.Raigo(level, p, Fx.target(level, p, 60), power);
        };
        if (set.equals("dark")) return switch (idx) {
            case 0 -> new DarkTasks.Kurouzu(level, p, power);
            case 1 -> new DarkTasks.BlackHole(level, p, power);
            case 2 -> new DarkTasks.Liberation(level, p, power);
            case 3 -> new DarkTasks.Drain(level, p, power);
            case 4 -> new DarkTasks.Wave(level, p, dir, power);
            default -> new DarkTasks.BlackWorld(level, p, Fx.target(level, p, 45), power);
        };
        if (set.equals("flame")) return switch (idx) {
            case 0 -> new FlameTasks.Hiken(level, p, power);
            case 1 -> new FlameTasks.Hotarubi(level, p, power);
            case 2 -> new FlameTasks.Enjomo(level, p, power);
            case 3 -> new FlameTasks.Higan(level, p, power);
            case 4 -> new FlameTasks.Jujika(level, p, power);
            default -> new FlameTasks.Entei(level, p, power);
        };
        if (set.equals("zushi")) return switch (idx) {
            case 0 -> new ZushiTasks.Blade(level, p, power);
            case 1 -> new ZushiTasks.Crush(level, p, Fx.target(level, p, 60), power);
            // floating_island, gravity_meteor and meteor_rain each call Fx.target separately, with
            // 50, 80 and 60.
            case 2 -> new ZushiTasks.Levitate(level, p, Fx.target(level, p, 50), power);
            case 3 -> new ZushiTasks.OneMeteor(level, p, Fx.target(level, p, 80), power);
            case 4 -> new ZushiTasks.Rain(level, p, Fx.target(level, p, 60), power);
            default -> new ZushiTasks.Colossal(level, p, dir, power);
        };
        if (set.equals("ito")) return switch (idx) {
            case 0 -> new ItoTasks.Overheat(level, p, power);
            case 1 -> new ItoTasks.Bullets(level, p, power);
            case 2 -> new ItoTasks.Parasite(level, p, power);
            case 3 -> new ItoTasks.GodThread(level, p, Fx.target(level, p, 60), power);
            case 4 -> new ItoTasks.Awaken(level, p, power);
            default -> new ItoTasks.Birdcage(level, p, power);
        };
        if (set.equals("ope")) return switch (idx) {
            case 0 -> new OpeTasks.Room(level, p, power);
            case 1 -> new OpeTasks.Shambles(level, p, power);
            case 2 -> new OpeTasks.Amputate(level, p, power);
            case 3 -> new OpeTasks.Takt(level, p, power);
            case 4 -> new OpeTasks.Gamma(level, p, power);
            default -> new OpeTasks.CubeCut(level, p, power);
        };
        if (set.equals("pika")) return switch (idx) {
            case 0 -> new PikaTasks.Laser(level, p, power);
            case 1 -> new PikaTasks.Yasakani(level, p, Fx.target(level, p, 60), power);
            case 2 -> new PikaTasks.Mirror(level, p, power);
            case 3 -> new PikaTasks.Sword(level, p, power);
            case 4 -> new PikaTasks.Kick(level, p, power);
            default -> new PikaTasks.Amaterasu(level, p, power);
        };
        if (set.equals("suna")) return switch (idx) {
            case 0 -> new SunaTasks.Sables(level, p, power);
            case 1 -> new SunaTasks.Spada(level, p, power);
            case 2 -> new SunaTasks.Barchan(level, p, power);
            case 3 -> new SunaTasks.Girasole(level, p, Fx.target(level, p, 50), power);
            case 4 -> new SunaTasks.Storm(level, p, power);
            default -> new SunaTasks.GroundDeath(level, p, power);
        };
        if (set.equals("nikyu")) return switch (idx) {
            case 0 -> new NikyuTasks.PadHo(level, p, power);
            case 1 -> new NikyuTasks.Repel(level, p, power);
            case 2 -> new NikyuTasks.Travel(level, p, power);
            case 3 -> new NikyuTasks.Barrage(level, p, power);
            case 4 -> new NikyuTasks.Ursus(level, p, Fx.target(level, p, 60), power);
            default -> new NikyuTasks.UrsusMax(level, p, dir, power);
        };
        // Only phoenix_meteor (Dive) in this set takes a Fx.target result; the rest build from
        // level, p and power alone.
        if (set.equals("phoenix")) return switch (idx) {
            case 0 -> new PhoenixTasks.Talon(level, p, power);
            case 1 -> new PhoenixTasks.Heal(level, p, power);
            case 2 -> new PhoenixTasks.BlueBird(level, p, power);
            case 3 -> new PhoenixTasks.Dive(level, p, Fx.target(level, p, 60), power);
            case 4 -> new PhoenixTasks.Field(level, p, power);
            default -> new PhoenixTasks.Ascension(level, p, power);
        };
        if (set.equals("buddha")) return switch (idx) {
            case 0 -> new BuddhaTasks.Palm(level, p, power);
            case 1 -> new BuddhaTasks.Golden(level, p, power);
            case 2 -> new BuddhaTasks.Press(level, p, Fx.target(level, p, 50), power);
            case 3 -> new BuddhaTasks.Wave(level, p, power);
            case 4 -> new BuddhaTasks.Thousand(level, p, Fx.target(level, p, 60), power);
            default -> new BuddhaTasks.Impact(level, p, dir, power);
        };
        if (set.equals("dragon")) return switch (idx) {
            case 0 -> new DragonTasks.Bolo(level, p, power);
            case 1 -> new DragonTasks.Blades(level, p, power);
            case 2 -> new DragonTasks.Bagua(level, p, Fx.target(level, p, 50), power);
            case 3 -> new DragonTasks.Twister(level, p, Fx.target(level, p, 60), power);
            case 4 -> new DragonTasks.FlameClouds(level, p, Fx.target(level, p, 50), power);
            default -> new DragonTasks.Storm(level, p, dir, power);
        };
        if (set.equals("doku")) return switch (idx) {
            case 0 -> new DokuTasks.Bullets(level, p, power);
            case 1 -> new DokuTasks.Hydra(level, p, Fx.target(level, p, 60), power);
            case 2 -> new DokuTasks.Cloud(level, p, Fx.target(level, p, 40), power);
            case 3 -> new DokuTasks.Rain(level, p, Fx.target(level, p, 60), power);
            case 4 -> new DokuTasks.Flood(level, p, dir, power);
            // Both venom_flood and hydra_judgement take dir, so they use the (0,0,1) fallback when
            // flat is below the threshold.
            default -> new DokuTasks.Judgement(level, p, dir, power);
        };
        if (set.equals("soru")) return switch (idx) {
            case 0 -> new SoruTasks.Pocus(level, p, power);
            case 1 -> new SoruTasks.Zeus(level, p, power);
            case 2 -> new SoruTasks.Prometheus(level, p, power);
            case 3 -> new SoruTasks.Ikoku(level, p, power);
            case 4 -> new SoruTasks.HeavenlyFire(level, p, Fx.target(level, p, 60), power);
            // soul_empress takes dir, and heavenly_fire takes a Fx.target result built with 60.
            default -> new SoruTasks.Empress(level, p, dir, power);
        };
        if (set.equals("mochi")) return switch (idx) {
            case 0 -> new MochiTasks.Punch(level, p, power);
            case 1 -> new MochiTasks.Thousand(level, p, Fx.target(level, p, 50), power);
            case 2 -> new MochiTasks.Pound(level, p, Fx.target(level, p, 60), power);
            case 3 -> new MochiTasks.Land(level, p, power);
            case 4 -> new MochiTasks.Trident(level, p, power);
            default -> new MochiTasks.Awakening(level, p, dir, power);
        };
        if (set.equals("kage")) return switch (idx) {
            case 0 -> new KageTasks.Bats(level, p, Fx.target(level, p, 50), power);
            case 1 -> new KageTasks.Steal(level, p, power);
            case 2 -> new KageTasks.Army(level, p, power);
            case 3 -> new KageTasks.Spikes(level, p, power);
            case 4 -> new KageTasks.Doppel(level, p, power);
            default -> new KageTasks.Asgard(level, p, power);
        };
        // shanks mixes classes: conqueror is built from Haki, and the other moves from
        // ShanksTasks.
        if (set.equals("shanks")) return switch (idx) {
            case 0 -> new ShanksTasks.Thrust(level, p, power);
            // The only move in this method whose power is scaled before construction: power 10
            // becomes 14.
            case 1 -> new Haki.Conqueror(level, p, power * 1.4f);
            case 2 -> new ShanksTasks.Slash(level, p, power);
            case 3 -> new ShanksTasks.SkySplit(level, p, power);
            case 4 -> new ShanksTasks.Assault(level, p, power);
            default -> new ShanksTasks.Kamusari(level, p, power);
        };
        // default: nika
        return switch (idx) {
            // Reached by nika and by any set id not matched above, such as a mistyped id. nika is
            // the only registered id that relies on this fall-through.
            case 0 -> new NikaTasks.Pistol(level, p, power);
            case 1 -> new NikaTasks.Bajrang(level, p, Fx.target(level, p, 60), power);
            case 2 -> new NikaTasks.RubberWorld(level, p, power);
            case 3 -> new NikaTasks.ThunderGrab(level, p, Fx.target(level, p, 60), power);
            // Gigant gets the fixed arguments 600, 6.0f and false and is not passed power, so
            // building this move does not depend on the caller's power.
            case 4 -> new NikaTasks.Gigant(level, p, 600, 6.0f, false);
            // default covers idx 5 (sun_god) and any other value outside 0 to 4.
            default -> new NikaTasks.SunGod(level, p, power);
        };
    }
}
