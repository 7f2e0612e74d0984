/*
 * Registers the mod's boss and helper entity types, one spawn egg per boss, a boolean game rule
 * and the entity attributes, all driven by the static table of boss entries. The static
 * initializer walks that table once, registering each boss type and its egg as deferred suppliers
 * and recording both in maps keyed by fruit. init must run on the mod event bus so the deferred
 * registers fire, the attribute listener is attached and the game rule is set up; attributes later
 * resolves the registered types. info and ultimatesAllowed are lookups used at play time.
 */
package com.dorlelia;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.LoggerFactory;

/** Warlord bosses + the {@link SkyDragon} + their spawn eggs + the attribute wiring. */
public final class Bosses {
    /**
     * Only static state and helpers live here, so no instance is ever built.
     */
    private Bosses() {}

    // fruit · entity id · egg base · egg spots · boss-bar colour · fire immune
    public record Info(String fruit, String id, int egg1, int egg2, BossEvent.BossBarColor bar, boolean fireImmune) {}

    /**
     * The 29 entries have distinct fruits and ids, six of them fire immune; list order sets
     * registration order, the iteration order of TYPES and EGGS, and the fallback returned by
     * info.
     */
    public static final List<Info> ALL = List.of(
        new Info("quake",     "quake_warlord",     0xE8E2D0, 0xD4A530, BossEvent.BossBarColor.WHITE,  false),
        new Info("ice",       "frost_warlord",     0x9FD8F5, 0xFFFFFF, BossEvent.BossBarColor.BLUE,   false),
        new Info("magma",     "magma_warlord",     0x2A2220, 0xFF5A1F, BossEvent.BossBarColor.RED,    true),
        new Info("lightning", "thunder_warlord",   0x3A3F6B, 0xFFE94D, BossEvent.BossBarColor.YELLOW, false),
        new Info("dark",      "darkness_warlord",  0x1B1026, 0xB27CFF, BossEvent.BossBarColor.PURPLE, false),
        new Info("flame",     "flame_warlord",     0x8A2A10, 0xFFB02E, BossEvent.BossBarColor.RED,    true),
        new Info("nika",      "sun_warrior",       0xF5F5F5, 0xFFD24D, BossEvent.BossBarColor.WHITE,  false),
        new Info("shanks",    "haki_swordmaster",  0x151515, 0xE0303A, BossEvent.BossBarColor.RED,    false),
        new Info("zushi",     "gravity_warlord",   0x5A3FB0, 0xC9B8FF, BossEvent.BossBarColor.PURPLE, false),
        new Info("ito",       "string_warlord",    0xF2F2F2, 0xFF4FA8, BossEvent.BossBarColor.PINK,   false),
        new Info("ope",       "surgeon_warlord",   0x1F6F78, 0x66E0FF, BossEvent.BossBarColor.BLUE,   false),
        new Info("pika",      "light_warlord",     0xFFF6D8, 0xFFF04D, BossEvent.BossBarColor.YELLOW, false),
        new Info("suna",      "sand_warlord",      0xD9B77A, 0x8A6A30, BossEvent.BossBarColor.YELLOW, false),
        new Info("nikyu",     "paw_warlord",       0x8E79B8, 0xFFB0D0, BossEvent.BossBarColor.PINK,   false),
        new Info("phoenix",   "phoenix_warlord",   0x1A4A9A, 0x3FE0FF, BossEvent.BossBarColor.BLUE,   true),
        new Info("buddha",    "golden_giant",      0xE0A830, 0xFF7A1A, BossEvent.BossBarColor.YELLOW, false),
        new Info("dragon",    "dragon_warlord",    0x1F7A62, 0xFFD24D, BossEvent.BossBarColor.GREEN,  true),
        new Info("doku",      "venom_warden",      0x3A1A4A, 0xB040FF, BossEvent.BossBarColor.PURPLE, false),
        new Info("soru",      "soul_queen",        0xE8508A, 0xFFE066, BossEvent.BossBarColor.PINK,   true),
        new Info("mochi",     "mochi_general",     0x3A2418, 0xF2E6D0, BossEvent.BossBarColor.WHITE,  false),
        new Info("kage",      "shadow_warlord",    0x1A0E26, 0x6A2AB0, BossEvent.BossBarColor.PURPLE, false),
        new Info("naruto",    "nine_tails_ninja",  0x1B1C2C, 0xFF8A1E, BossEvent.BossBarColor.YELLOW, false),
        new Info("sukuna",    "king_of_curses",    0x1A0608, 0xE0102A, BossEvent.BossBarColor.RED,    true),
        new Info("raki",      "fortune_dealer",    0x18161C, 0xFFD24A, BossEvent.BossBarColor.YELLOW, false),
        new Info("crystal",   "crystal_warlord",   0xE8DCFF, 0xA070FF, BossEvent.BossBarColor.PINK,   false),
        new Info("gojo",      "strongest_sorcerer", 0x161C34, 0x8AD8FF, BossEvent.BossBarColor.BLUE,   false),
        new Info("saitama",   "hero_for_fun",      0x2A3A6A, 0xF4F4F4, BossEvent.BossBarColor.WHITE,  false),
        new Info("garou",     "cosmic_monster",    0x120C26, 0x8A6AFF, BossEvent.BossBarColor.PURPLE, false),
        new Info("mahoraga",  "mahoraga",           0xD8D2C4, 0xC8A040, BossEvent.BossBarColor.WHITE, false)
    );

    /**
     * This namespace must match the "dorlelia:" prefix passed to each builder below.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dorlelia");

    /**
     * The path string passed to register and the one given to m_20712_ agree ("sky_dragon" under
     * the "dorlelia" namespace), as the note on ENTITIES requires.
     */
    public static final RegistryObject<EntityType<SkyDragon>> SKY_DRAGON = ENTITIES.register("sky_dragon",
        () -> EntityType.Builder.<SkyDragon>m_20704_(SkyDragon::new, MobCategory.MISC)
            .m_20699_(3.0F, 3.0F).m_20702_(16).m_20717_(1)
            .m_20698_().m_20719_().m_20712_("dorlelia:sky_dragon"));

    public static final RegistryObject<EntityType<ShadowClone>> SHADOW_CLONE = ENTITIES.register("shadow_clone",
        () -> EntityType.Builder.<ShadowClone>m_20704_(ShadowClone::new, MobCategory.MISC)
            .m_20699_(0.6F, 1.8F).m_20702_(10)
            .m_20712_("dorlelia:shadow_clone"));

    /**
     * Both maps are filled only by the static block below and keep ALL's order because they are
     * linked maps.
     */
    public static final Map<String, RegistryObject<EntityType<FruitUser>>> TYPES = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> EGGS = new LinkedHashMap<>();
    static {
        for (Info i : ALL) {
            // The supplier captures the current entry and runs later, when the entity registry
            // fires, so every value it reads comes from that entry.
            var t = ENTITIES.register(i.id(), () -> {
                // Mahoraga gets its own entity class, a larger body and a longer tracking range.
                boolean special = i.fruit().equals("mahoraga");
                // The factory result is declared as FruitUser, so Mahoraga must be a FruitUser
                // subtype; for "mahoraga" m_20699_ gets 1.3F and 4.3F and m_20702_ gets 16, while
                // every other entry gets 0.72F, 2.34F and 12.
                var b = EntityType.Builder.<FruitUser>m_20704_(
                            (type, level) -> special ? new Mahoraga(type, level) : new FruitUser(type, level, i.fruit()),
                            MobCategory.MONSTER)
                        .m_20699_(special ? 1.3F : 0.72F, special ? 4.3F : 2.34F).m_20702_(special ? 16 : 12);
                // Only entries flagged fireImmune get the extra m_20719_ call, for example
                // magma_warlord but not quake_warlord.
                if (i.fireImmune()) b = b.m_20719_();
                return b.m_20712_("dorlelia:" + i.id());
            });
            TYPES.put(i.fruit(), t);
            // The egg captures the RegistryObject rather than the type itself, so it can be built
            // before the entity type resolves; its id is the entity id plus "_spawn_egg", for
            // example "frost_warlord_spawn_egg", with egg1 and egg2 passed as its two colours.
            EGGS.put(i.fruit(), DorleLia.ITEMS.register(i.id() + "_spawn_egg",
                () -> new ForgeSpawnEggItem(t, i.egg1(), i.egg2(), new Item.Properties())));
        }
    }

    /**
     * A linear scan over ALL; an unknown fruit, or null (equals on a non-null fruit returns
     * false), falls back to the first entry, so info("missing") yields the quake entry rather than
     * null.
     */
    public static Info info(String fruit) {
        for (Info i : ALL) if (i.fruit().equals(fruit)) return i;
        return ALL.get(0);
    }

    /** The game rule deciding whether mobs may use their ultimates.
     *
     *  It is registered by reflection and must fail soft: if registration fails, the rule is
     *  simply absent and the mobs keep their ults. */
    static GameRules.Key<GameRules.BooleanValue> MOB_ULTS = null;

    /**
     * Both reflective invoke calls return Object, so their results are cast to the generic rule
     * types.
     */
    @SuppressWarnings("unchecked")
    static void registerRule() {
        try {
            // Invoked statically on BooleanValue with true, this builds the rule type whose
            // default value is true.
            GameRules.Type<GameRules.BooleanValue> type = (GameRules.Type<GameRules.BooleanValue>) ObfuscationReflectionHelper.findMethod(
                    GameRules.BooleanValue.class, "m_46250_", boolean.class).invoke(null, true);

            // GameRules.m_46189_(String, Category, Type<T>) registers the rule and returns its Key.
            MOB_ULTS = (GameRules.Key<GameRules.BooleanValue>) ObfuscationReflectionHelper.findMethod(GameRules.class, "m_46189_",
                    String.class, GameRules.Category.class, GameRules.Type.class)
                .invoke(null, "dorleliaMobUltimates", GameRules.Category.MOBS, type);
        } catch (Throwable t) {
            // Any failure, including a missing method, is logged and swallowed, which leaves
            // MOB_ULTS null.
            LoggerFactory.getLogger("dorlelia").warn("Could not register the dorleliaMobUltimates game rule", t);
        }
    }

    /** May this boss use a fruit's ultimate right now?  Defaults to yes when the rule
     *  never registered. */
    static boolean ultimatesAllowed(Level level) {
        // The null check short-circuits first, so a rule that never registered is never looked up
        // and the answer is true.
        return MOB_ULTS == null || level.m_46469_().m_46207_(MOB_ULTS);
    }

    /**
     * The attribute listener and the register call both need this mod bus; registerRule runs here,
     * so MOB_ULTS stays null before init.
     */
    public static void init(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(Bosses::attributes);
        registerRule();
    }

    /**
     * Called once per attribute event, after registration, so get() resolves; every boss type,
     * Mahoraga included, receives FruitUser's attribute set.
     */
    static void attributes(EntityAttributeCreationEvent e) {
        for (var t : TYPES.values()) e.put(t.get(), FruitUser.attributes().m_22265_());
        e.put(SHADOW_CLONE.get(), ShadowClone.attributes().m_22265_());
    }
}
