/*
 * Registers the mod's items, creative tab and particle type through deferred registers. It also
 * stores and reads each player's power ids in the player's persistent data. The registry objects
 * are only declarations until the constructor attaches their registers to the mod event bus, and
 * the tab resolves them lazily through suppliers. Power ids come in two slots, FRUIT_TAG and
 * FRUIT2_TAG, and the legacy POWER_TAG boolean still counts as "quake" in the first slot.
 * powerItem maps an id back to its item using explicit cases plus a "<id>_fruit" naming rule.
 */
package com.dorlelia;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(DorleLia.MODID)
public class DorleLia {
    /**
     * Namespace shared by all three deferred registers, by the tab's translation key and by
     * powerItem's default lookup, so changing it moves every registry name.
     */
    public static final String MODID = "dorlelia";
    /**
     * Legacy boolean flag: fruit() reports "quake" when this is true and FRUIT_TAG is empty, and
     * setFruit always resets it to false.
     */
    public static final String POWER_TAG = "dorlelia_power";
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.item.Item> ITEMS = net.minecraftforge.registries.DeferredRegister.create(net.minecraftforge.registries.ForgeRegistries.ITEMS, MODID);
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.item.CreativeModeTab> TABS =
        net.minecraftforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.f_279569_, MODID);
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLES =
        net.minecraftforge.registries.DeferredRegister.create(net.minecraftforge.registries.ForgeRegistries.PARTICLE_TYPES, MODID);
    /**
     * The particle type registered as "fx", with its type object produced by
     * GuraFxOptions::makeType.
     */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.core.particles.ParticleType<GuraFxOptions>> FX =
        PARTICLES.register("fx", GuraFxOptions::makeType);

    /**
     * Key under which the first-slot power id string is stored.
     */
    public static final String FRUIT_TAG = "devil_fruit";
    /**
     * Each fruit is a QuakeFruitItem that differs only by its id string, and every registry name
     * is that id plus "_fruit" (here "quake" becomes quake_fruit). powerItem's default branch
     * depends on this pairing, so renaming one side breaks the lookup.
     */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> FRUIT =
        ITEMS.register("quake_fruit", () -> new QuakeFruitItem("quake", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> ICE_FRUIT =
        ITEMS.register("ice_fruit", () -> new QuakeFruitItem("ice", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> MAGMA_FRUIT =
        ITEMS.register("magma_fruit", () -> new QuakeFruitItem("magma", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> LIGHTNING_FRUIT =
        ITEMS.register("lightning_fruit", () -> new QuakeFruitItem("lightning", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> DARK_FRUIT =
        ITEMS.register("dark_fruit", () -> new QuakeFruitItem("dark", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> FLAME_FRUIT =
        ITEMS.register("flame_fruit", () -> new QuakeFruitItem("flame", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> NIKA_FRUIT =
        ITEMS.register("nika_fruit", () -> new QuakeFruitItem("nika", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> ZUSHI_FRUIT =
        ITEMS.register("zushi_fruit", () -> new QuakeFruitItem("zushi", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> ITO_FRUIT =
        ITEMS.register("ito_fruit", () -> new QuakeFruitItem("ito", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> OPE_FRUIT =
        ITEMS.register("ope_fruit", () -> new QuakeFruitItem("ope", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> PIKA_FRUIT =
        ITEMS.register("pika_fruit", () -> new QuakeFruitItem("pika", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> SUNA_FRUIT =
        ITEMS.register("suna_fruit", () -> new QuakeFruitItem("suna", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> NIKYU_FRUIT =
        ITEMS.register("nikyu_fruit", () -> new QuakeFruitItem("nikyu", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> PHOENIX_FRUIT =
        ITEMS.register("phoenix_fruit", () -> new QuakeFruitItem("phoenix", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> BUDDHA_FRUIT =
        ITEMS.register("buddha_fruit", () -> new QuakeFruitItem("buddha", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> DRAGON_FRUIT =
        ITEMS.register("dragon_fruit", () -> new QuakeFruitItem("dragon", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> DOKU_FRUIT =
        ITEMS.register("doku_fruit", () -> new QuakeFruitItem("doku", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> SORU_FRUIT =
        ITEMS.register("soru_fruit", () -> new QuakeFruitItem("soru", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> MOCHI_FRUIT =
        ITEMS.register("mochi_fruit", () -> new QuakeFruitItem("mochi", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> KAGE_FRUIT =
        ITEMS.register("kage_fruit", () -> new QuakeFruitItem("kage", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> RAKI_FRUIT =
        ITEMS.register("raki_fruit", () -> new QuakeFruitItem("raki", fruitProps()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> CRYSTAL_FRUIT =
        ITEMS.register("crystal_fruit", () -> new QuakeFruitItem("crystal", fruitProps()));
    /**
     * Builds a fresh Properties object on each call, so every fruit gets its own instance, though
     * all fruits are configured identically.
     */
    private static net.minecraft.world.item.Item.Properties fruitProps() {
        return new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)
            .m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.3f).m_38765_().m_38767_());
    }

    /**
     * The tier and the two numeric arguments are passed straight to BisentoItem's constructor.
     * GRYPHON below follows the same pattern with 14 and -2.2f, and it is the item powerItem
     * returns for "shanks".
     */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> BISENTO =
        ITEMS.register("bisento", () -> new BisentoItem(net.minecraft.world.item.Tiers.NETHERITE, 10, -3.0f,
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC).m_41486_()));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> GRYPHON =
        ITEMS.register("gryphon", () -> new GryphonItem(net.minecraft.world.item.Tiers.NETHERITE, 14, -2.2f,
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC).m_41486_()));
    /**
     * For these items the power id differs from the registry name (naruto_scroll carries "naruto",
     * six_eyes carries "gojo", and so on). The "_fruit" rule cannot find them, so powerItem lists
     * each one explicitly.
     */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> NARUTO_SCROLL =
        ITEMS.register("naruto_scroll", () -> new NinjaScrollItem("naruto",
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> SIX_EYES =
        ITEMS.register("six_eyes", () -> new NinjaScrollItem("gojo",
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> TRAINING_LOG =
        ITEMS.register("training_log", () -> new NinjaScrollItem("saitama",
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> COSMIC_SHARD =
        ITEMS.register("cosmic_shard", () -> new NinjaScrollItem("garou",
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> CURSED_FINGER =
        ITEMS.register("cursed_finger", () -> new NinjaScrollItem("sukuna",
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));
    /**
     * Registered as "colosseum_core", which differs from the field name.
     */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> COLOSSEUM =
        ITEMS.register("colosseum_core", () -> new ColosseumItem(
            new net.minecraft.world.item.Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));

    /**
     * The tab's title key is "itemGroup." plus MODID, and its icon is a stack of the quake fruit.
     * The icon supplier runs only when the tab is built, after items are registered.
     */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.CreativeModeTab> TAB =
        TABS.register("main", () -> net.minecraft.world.item.CreativeModeTab.builder()
            .m_257941_(net.minecraft.network.chat.Component.m_237115_("itemGroup." + MODID))
            .m_257737_(() -> new net.minecraft.world.item.ItemStack(FRUIT.get()))
            .m_257501_((p, out) -> {
                // Insertion order here is the order shown in the tab, not the declaration order
                // (crystal comes before raki). A new item appears in the tab only if it is added
                // to this list.
                out.m_246326_(FRUIT.get());
                out.m_246326_(ICE_FRUIT.get());
                out.m_246326_(MAGMA_FRUIT.get());
                out.m_246326_(LIGHTNING_FRUIT.get());
                out.m_246326_(DARK_FRUIT.get());
                out.m_246326_(FLAME_FRUIT.get());
                out.m_246326_(NIKA_FRUIT.get());
                out.m_246326_(ZUSHI_FRUIT.get());
                out.m_246326_(ITO_FRUIT.get());
                out.m_246326_(OPE_FRUIT.get());
                out.m_246326_(PIKA_FRUIT.get());
                out.m_246326_(SUNA_FRUIT.get());
                out.m_246326_(NIKYU_FRUIT.get());
                out.m_246326_(PHOENIX_FRUIT.get());
                out.m_246326_(BUDDHA_FRUIT.get());
                out.m_246326_(DRAGON_FRUIT.get());
                out.m_246326_(DOKU_FRUIT.get());
                out.m_246326_(SORU_FRUIT.get());
                out.m_246326_(MOCHI_FRUIT.get());
                out.m_246326_(KAGE_FRUIT.get());
                out.m_246326_(CRYSTAL_FRUIT.get());
                out.m_246326_(RAKI_FRUIT.get());
                out.m_246326_(NARUTO_SCROLL.get());
                out.m_246326_(CURSED_FINGER.get());
                out.m_246326_(SIX_EYES.get());
                out.m_246326_(TRAINING_LOG.get());
                out.m_246326_(COSMIC_SHARD.get());
                out.m_246326_(BISENTO.get());
                out.m_246326_(GRYPHON.get());
                out.m_246326_(COLOSSEUM.get());
                // Boss eggs are appended after all other items, in whatever order Bosses.EGGS
                // iterates.
                Bosses.EGGS.values().forEach(e -> out.m_246326_(e.get()));
            })
            .m_257652_());

    /** Persistent-data key of the player's second fruit. */
    public static final String FRUIT2_TAG = "devil_fruit2";

    /**
     * An empty string means "no power". For example, a player with no stored id but the legacy
     * flag true gets "quake", while a player with id "ice" and the flag still true gets "ice",
     * because the stored id wins.
     */
    public static String fruit(Player p) {
        CompoundTag t = p.getPersistentData();
        String id = t.m_128461_(FRUIT_TAG);
        if (id.isEmpty() && t.m_128471_(POWER_TAG)) id = "quake";   // old boolean flag means quake
        return id;
    }
    /**
     * Checks only the first slot, including the legacy flag, so a player with only a second-slot
     * power gets false here.
     */
    public static boolean hasPower(Player p) { return !fruit(p).isEmpty(); }
    /** The second-slot fruit id, or "" if none. */
    public static String fruit2(Player p) { return p.getPersistentData().m_128461_(FRUIT2_TAG); }
    /**
     * Writes the id as given and leaves POWER_TAG untouched, unlike setFruit.
     */
    public static void setFruit2(Player p, String id) { p.getPersistentData().m_128359_(FRUIT2_TAG, id); }
    /** Does the player have this fruit/power in EITHER slot? */
    public static boolean has(Player p, String id) { return id.equals(fruit(p)) || id.equals(fruit2(p)); }
    /**
     * Clearing the legacy flag matters. Without it, calling setFruit(p, "") on a player who still
     * has the old flag would make fruit() keep returning "quake".
     */
    public static void setFruit(Player p, String id) {
        p.getPersistentData().m_128359_(FRUIT_TAG, id);
        p.getPersistentData().m_128379_(POWER_TAG, false);
    }

    /**
     * Non-fruit powers map to their own items; "shanks" maps to GRYPHON. Every other id is looked
     * up as "<id>_fruit" in this mod's namespace, so "magma" resolves to dorlelia:magma_fruit.
     */
    public static net.minecraft.world.item.Item powerItem(String id) {
        // Explicit cases cover the items whose names break the "<id>_fruit" rule. Every other id
        // goes through the registry, so "quake" resolves to dorlelia:quake_fruit, which is FRUIT.
        return switch (id) {
            case "naruto" -> NARUTO_SCROLL.get();
            case "gojo" -> SIX_EYES.get();
            case "saitama" -> TRAINING_LOG.get();
            case "garou" -> COSMIC_SHARD.get();
            case "sukuna" -> CURSED_FINGER.get();
            case "shanks" -> GRYPHON.get();
            default -> ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(MODID, id + "_fruit"));
        };
    }
    /** True for powers that are not Devil Fruits. */
    public static boolean notFruit(String id) {
        // Ids listed here get true; every other id gets false.
        return switch (id) { case "naruto", "gojo", "saitama", "garou", "sukuna", "mahoraga", "shanks" -> true; default -> false; };
    }

    /**
     * The order is: the client-only fix first, then Bosses.init on the mod bus, then the item, tab
     * and particle registers, then the Forge-bus handlers, then networking. All registers must be
     * attached before registry events fire, or their RegistryObjects are never filled.
     */
    public DorleLia() {
        // The distribution check ensures AnimFix.apply runs only on a client and never on a
        // dedicated server.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) AnimFix.apply();
        var modBus = net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get().getModEventBus();
        Bosses.init(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);
        PARTICLES.register(modBus);
        // Registering a Class rather than an instance subscribes only its static event-handler
        // methods.
        MinecraftForge.EVENT_BUS.register(ForgeEvents.class);
        Net.init();
    }
}
