package com.dorlelia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Fruit-wielding boss mob: cooldown-based casting and melee combos, an enraged phase at 50% HP
 *  and an awakening sequence (last stand) below 22% HP. */
public class FruitUser extends Monster {
    public final String fruit;
    final int[] cd = new int[6];
    int castDelay = 40, blinkCd = 60;
    int windowStart = 0; float windowDamage = 0;
    boolean enraged = false, awakened = false;
    int awakenAnim = 0;     // >0 → awakening sequence running — decrements per tick
    boolean deathGuard = false; // set during hurt() so a not-yet-awakened boss can't drop below 1 HP
    static final float NEAR_DEATH = 0.22f;
    static final int AWAKEN_TICKS = 60;
    private final ServerBossEvent bar;
    final ParticleOptions aura;
    int meleeCd = 20, busyUntil = 0; // locked until busyUntil (mid-combo)
    Awaken.Field field; // her own devil-fruit awaken field
    static final double HP = 2500.0, DMG = 30.0, SPEED = 0.36;
    static final double ARMOR = 30.0, TOUGH = 20.0;

    public FruitUser(EntityType<? extends Monster> t, Level l, String fruit) {
        super(t, l); this.fruit = fruit;
        this.f_21364_ = 500;
        Bosses.Info inf = Bosses.info(fruit);
        this.bar = new ServerBossEvent(Component.m_237115_(t.m_20675_()), inf.bar(), BossEvent.BossBarOverlay.NOTCHED_10);
        this.aura = Big.col(inf.egg2(), 1.6f);
        m_21530_();
        // 200 ticks is 10 s before the first ultimate.
        cd[5] = 200; // brief opening window before the ultimate is available
    }

    public static AttributeSupplier.Builder attributes() {
        // high HP, hard-hitting
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, HP).m_22268_(Attributes.f_22281_, DMG)
            .m_22268_(Attributes.f_22279_, SPEED).m_22268_(Attributes.f_22277_, 96.0)
            .m_22268_(Attributes.f_22284_, ARMOR).m_22268_(Attributes.f_22285_, TOUGH)
            .m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22282_, 2.0);
    }

    /** Applies the per-fruit stats. Heals to the new max only when max HP was actually raised;
     *  current HP is otherwise kept. */
    void upgradeStats() {
        double target = hp();
        // Only a real increase refills health. Reapplying the same value on load, or a fruit that
        // keeps the base 2500, leaves current health as it is.
        boolean raise = m_21051_(Attributes.f_22276_).m_22115_() < target;
        set(Attributes.f_22276_, target);
        set(Attributes.f_22281_, fruit.equals("shanks") ? 45 : fruit.equals("sukuna") ? 39 : fruit.equals("gojo") ? 37.5 : fruit.equals("saitama") ? 48 : fruit.equals("garou") ? 40.5 : DMG);
        set(Attributes.f_22279_, SPEED);
        set(Attributes.f_22284_, ARMOR); set(Attributes.f_22285_, TOUGH); set(Attributes.f_22278_, 1.0);
        if (raise) m_21153_(m_21233_());
    }
    /** Max HP by fruit: top-tier users get a larger pool. */
    double hp() { return fruit.equals("shanks") || fruit.equals("saitama") ? HP * 2 : fruit.equals("sukuna") || fruit.equals("gojo") || fruit.equals("garou") ? HP * 1.7 : HP; }
    private void set(Attribute a, double v) {
        var inst = m_21051_(a); if (inst != null) inst.m_22100_(v);
    }

    public boolean enraged() { return enraged; }
    public void hideBar() { bar.m_8321_(false); bar.m_7706_(); }

    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.25, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 24));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // also hunt rival bosses of another fruit
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, FruitUser.class, 10, true, false,
            e -> e instanceof FruitUser fu && !fu.fruit.equals(this.fruit)));
    }

    /** Current target, or else the last attacker if it hit within the last 600 ticks
     *  (spectating players are ignored). */
    LivingEntity foe() {
        LivingEntity cur = m_5448_();
        if (cur != null && cur.m_6084_()) return cur;
        LivingEntity prov = m_21188_();
        // The gap is measured in ticks, so 600 ticks is 30 s at 20 ticks per second.
        if (prov != null && prov.m_6084_() && f_19797_ - m_21213_() < 600
                && !(prov instanceof Player p && p.m_5833_())) return prov;
        return null;
    }

    @Override protected void m_8024_() {
        super.m_8024_();
        ServerLevel sl = (ServerLevel) m_9236_();
        if (fruit.equals("saitama")) SaitamaTasks.track(this);
        // Health over max gives the bar a fraction from 0 to 1.
        this.bar.m_142711_(m_21223_() / m_21233_());
        for (int i = 0; i < 6; i++) if (cd[i] > 0) cd[i]--;
        if (blinkCd > 0) blinkCd--; if (meleeCd > 0) meleeCd--;
        // The enrage check runs before the last-stand check. If one tick drops her from above 50%
        // to below 22%, she is enraged first, and lastStand then sees enraged already set.
        if (!enraged && m_21223_() < m_21233_() * 0.5f) awaken(sl);
        if (!awakened && m_21223_() < m_21233_() * NEAR_DEATH) lastStand(sl);
        // the awakening sequence locks out everything else
        if (awakenAnim > 0) { awakening(sl); return; }
        if (GojoTasks.frozen(this)) { m_21573_().m_26573_(); return; } // frozen in place
        if (f_19797_ % 20 == 0) { // light passive regen
            // Every 20 ticks she regains 0.2%, 0.3% or 0.4% of max HP. At 2500 max that is 5, 7.5
            // or 10 per second.
            m_5634_(m_21233_() * (awakened ? 0.004f : enraged ? 0.003f : 0.002f));
            for (var d : List.of(MobEffects.f_19597_, MobEffects.f_19613_, MobEffects.f_19610_, MobEffects.f_216964_, MobEffects.f_19620_,
                MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19599_, MobEffects.f_19604_))
                if (!m_20069_()) m_21195_(d); // shake off harmful effects, except while in water
            // The effects last 40 ticks and are renewed every 20, so they never lapse while she is
            // enraged.
            if (enraged) { m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1, false, false)); m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 2, false, false)); }
        }
        if (m_20069_() && !DorleLia.notFruit(fruit)) { // devil-fruit users are weakened in water
            // The effects are renewed every tick in water and wear off 30 ticks after she leaves
            // it.
            m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false));
            m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 2, false, false));
        }
        // When this check holds, she is moved to just above the top motion-blocking block of her
        // column.
        if (m_5830_()) m_6021_(m_20185_(), sl.m_6924_(Heightmap.Types.MOTION_BLOCKING, m_146903_(), m_146907_()) + 0.1, m_20189_());
        if (enraged && f_19797_ % 40 == 0) MeshFx.aura(sl, this, 46, 0xFF000000 | Bosses.info(fruit).egg2()); // wrathful dome while riled
        if (fruit.equals("naruto")) ninja(sl);
        if (fruit.equals("ope") && awakened && f_19797_ % 20 == 0) { // the surgeon owns a wide room while awakened
            OpeTasks.setRoom(this, m_20182_(), 40, 45);
            MeshFx.dome(sl, m_19879_() ^ 0xBE0, m_20182_(), 40, 30, 0xFF66E0FF, 0);
        }
        // devil-fruit user locks herself in her own awakened field
        if (awakened && Awaken.isFruit(fruit) && f_19797_ % 40 == 0 && Shadows.ownerOf(this) == null) {
            // The field is started with no practical end and restarted only once it reports over.
            if (field == null || field.over) field = Awaken.start(sl, this, fruit, 1.6f, Integer.MAX_VALUE);
            if (!Awaken.hasForm(fruit) && getPersistentData().m_128451_("dorlelia_form") != 9)
            // fruits without a form of their own get the generic awakened form
            Forms.start(this, this, 9, Awaken.index(fruit));
        }
        if (f_19797_ % (enraged ? 2 : 4) == 0)
            Fx.send(sl, aura, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), enraged ? 4 : 2, m_20205_() * 0.6, m_20206_() * 0.45, m_20205_() * 0.6, 0.01);

        LivingEntity t = foe();
        if (t == null) return;
        double d = m_20270_(t);
        // Path only toward an attacker kept in memory; a real target is already chased by the
        // melee goal.
        if (m_5448_() == null && f_19797_ % 20 == 0) m_21573_().m_5624_(t, 1.2); // keep chasing a remembered attacker
        if (f_19797_ < busyUntil) return; // mid-combo: locked into the animation
        // close gaps with a long blink
        if (d > 16 && d < 90 && blinkCd <= 0) { blink(sl, t); blinkCd = enraged ? 40 : 70; return; }
        // close-quarters kit between casts
        if (meleeCd <= 0 && m_142582_(t) && !m_20069_()) {
            boolean armed = !m_21205_().m_41619_();
            if (d < 4.5 && this.f_19796_.m_188501_() < 0.7f) {
                // Repeated entries weight the roll: the armed kit picks 3 two times in five, the
                // unarmed kit picks 0 two times in six.
                int[] kit = armed ? new int[]{3, 3, 0, 1, 2} : new int[]{0, 0, 1, 2, 3, 5}; // armed vs unarmed combos
                startCombo(sl, kit[this.f_19796_.m_188503_(kit.length)], t); return;
            } else if (d >= 4.5 && d < 16 && this.f_19796_.m_188501_() < 0.45f) {
                int[] kit = new int[]{4, 4, 6, 5}; // mid-range combos
                startCombo(sl, kit[this.f_19796_.m_188503_(kit.length)], t); return;
            } else meleeCd = 6; // short retry delay
        }
        // cast cadence — escalates by phase
        if (--castDelay > 0 || m_20069_()) return; // no casting in water
        // The delay ranges are 6–15 ticks awakened, 10–24 enraged and 18–39 otherwise.
        castDelay = awakened ? 6 + this.f_19796_.m_188503_(10) : enraged ? 10 + this.f_19796_.m_188503_(15) : 18 + this.f_19796_.m_188503_(22);
        // castDelay has already been reset above, so an out-of-range or hidden target costs a
        // whole new delay before the next try.
        if (d > 90 || !m_142582_(t)) return; // only cast at a visible target in range
        int slot = pickMove(); if (slot >= 0) cast(slot, t);
    }

    /** Naruto: keeps afloat in water; while enraged holds the beast form and lashes nearby foes with its tails. */
    void ninja(ServerLevel sl) {
        // push upward while in water
        if (m_20069_() && m_20184_().f_82480_ < 0.15) m_20334_(m_20184_().f_82479_, 0.18, m_20184_().f_82481_);
        if (!enraged) return; // the rest only while enraged
        // keep the beast form on
        if (f_19797_ % 40 == 0 && getPersistentData().m_128451_("dorlelia_form") != 8) Forms.start(this, this, 8, 1f);
        if (f_19797_ % 2 == 0) Fx.send(sl, ParticleTypes.f_123744_, m_20185_(), m_20186_() + m_20206_() * 0.45, m_20189_(), 2, 0.4, m_20206_() * 0.3, 0.4, 0.03); // chakra haze
        if (f_19797_ % 22 == 0) { // tail lash at anything close
            LivingEntity tgt = NarutoTasks.tailTarget(this, 10);
            if (tgt != null) NarutoTasks.tailLash(sl, this, tgt, true, 14f);
        }
    }

    void startCombo(ServerLevel sl, int move, LivingEntity t) {
        m_21573_().m_26573_(); // stop; the combo task drives the movement
        QuakeTasks.add(new BossMelee.Combo(sl, this, t, move));
        busyUntil = f_19797_ + BossMelee.duration(move);
        // The melee lockout outlasts the combo. For a 20-tick combo it is 26–35 ticks enraged,
        // otherwise 34–53.
        meleeCd = BossMelee.duration(move) + (enraged ? 6 + this.f_19796_.m_188503_(10) : 14 + this.f_19796_.m_188503_(20));
        // Casting waits at least 8 ticks after a combo starts.
        castDelay = Math.max(castDelay, 8);
    }

    /** Enrages at 50% HP: heals, warns nearby players, frees the ultimate and raises Haki. */
    void awaken(ServerLevel sl) {
        enraged = true;
        m_5634_(m_21233_() * 0.10f); // heal 10%
        bar.m_7003_(true);
        var warn = Component.m_237110_("message.dorlelia.boss_awaken", m_5446_()).m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
        // Distances are squared, so this compares against 160 blocks without a square root.
        for (var p : sl.m_6907_()) if (p.m_20280_(this) < 160 * 160) { p.m_5661_(warn, false); Net.shake(p, 8f, 30); }
        // rage eruption: roar, rings and blast
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 6f, 0.7f);
        Fx.send(sl, ParticleTypes.f_123747_, m_20185_(), m_20186_() + 1, m_20189_(), 2, 0.5, 0.5, 0.5, 0);
        for (int i = 0; i < 4; i++) Fx.dustRing(sl, m_20182_().m_82520_(0, 0.5 + i * 0.8, 0), new Vec3(0, 1, 0), 3 + i * 4, 60, aura);
        Fx.blast(sl, this, m_20182_(), 12, 20f, 3.5, 1.2);
        if (Bosses.ultimatesAllowed(sl)) this.cd[5] = 0; // ultimate ready at once
        if (fruit.equals("garou") && Shadows.ownerOf(this) == null) {
            QuakeTasks.add(new GarouTasks.Ascension(sl, this));
            // This overrides the instant-ready ultimate set just above.
            cd[5] = 160; // hold the ultimate back during the ascension
        }
        Haki.setArmament(this, true);
        if (Shadows.ownerOf(this) == null) {
            // At 20 ticks per second, 400 ticks of game time is 20 s.
            getPersistentData().m_128356_("dorlelia_conq_ready", sl.m_46467_() + 400); // ~20s from now
            QuakeTasks.add(new Haki.Conqueror(sl, this, 1.6f));
        }
    }

    /** Below ~22% HP: starts the awakening sequence and warns nearby players. */
    void lastStand(ServerLevel sl) {
        awakened = true;
        boolean finale = !enraged && fruit.equals("garou");
        if (!enraged) awaken(sl); // enrage first if that phase was skipped
        awakenAnim = finale ? 80 : 60;
        m_21153_(Math.max(m_21223_(), 1f)); // keep at least 1 HP
        m_21573_().m_26573_();
        var warn = Component.m_237110_("message.dorlelia.boss_last_stand", m_5446_()).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
        for (var p : sl.m_6907_()) if (p.m_20280_(this) < 200 * 200) { p.m_5661_(warn, false); Net.shake(p, 4f, 20); }
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215762_, SoundSource.HOSTILE, 8f, 0.5f);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 6f, 0.5f);
    }

    /** Awakening sequence: rises, charges with effects throttled to every 5–10 ticks while healing
     *  each tick, then erupts into the awakened phase. */
    void awakening(ServerLevel sl) {
        int t = AWAKEN_TICKS - awakenAnim; // age 0..59
        int col = Awaken.isFruit(fruit) ? Awaken.color(fruit) : 0xFF000000 | Bosses.info(fruit).egg2();
        Vec3 c = m_20182_().m_82520_(0, m_20206_() * 0.5, 0);
        m_20242_(true); m_21573_().m_26573_(); // staged: rising, locked
        // At 0.16 per tick over the first 25 ticks she rises about 4 blocks, then holds still.
        m_20334_(0, t < 25 ? 0.16 : 0.0, 0); // rises early on, then hovers
        this.f_19864_ = true; this.f_19789_ = 0;
        if (target() != null) m_7618_(EntityAnchorArgument.Anchor.EYES, target().m_146892_()); // face the target
        if (t % 5 == 0) { // pillar, ring and ground circle
            MeshFx.beam(sl, 0, m_20182_().m_82520_(0, -20, 0), m_20182_().m_82520_(0, 120, 0), 1.5f + t * 0.06f, 8, col, 0);
            MeshFx.ring(sl, c, new Vec3(0, 1, 0), 0.5f, 6f + t * 0.3f, 0.3f, 10, col); // expanding ring
            // The circle is lowered by her height above the ground so it sits on the surface under
            // her.
            Gfx.magicCircle(sl, m_20182_().m_82492_(0, m_20186_() - Big.ground(sl, m_20185_(), m_20189_(), m_20186_()).f_82480_, 0), 6.0 + t * 0.25, col & 0xFFFFFF, 8);
        }
        if (t % 10 == 0) { // aura, shock, sound and screen shake
            MeshFx.aura(sl, this, 30, col);
            MeshFx.shock(sl, c, 0.5f, 4f + t * 0.1f, 10, col);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215762_, SoundSource.HOSTILE, 8f, 0.5f + t * 0.01f);
            for (var p : sl.m_6907_()) if (p.m_20280_(this) < 120 * 120) Net.shake(p, 1.5f + t * 0.08f, 10);
        }
        Fx.send(sl, aura, c.f_82479_, c.f_82480_, c.f_82481_, 10, m_20205_(), m_20206_() * 0.6, m_20205_(), 0.08); // dense dust
        // 45% of max HP spread over AWAKEN_TICKS. At 2500 max that is 18.75 per tick, or 1125 over
        // 60 ticks.
        m_5634_(m_21233_() * 0.45f / AWAKEN_TICKS); // heals while charging
        // Everything after this line runs only once, on the tick the counter reaches 0.
        if (--awakenAnim > 0) return;
        m_20242_(false);
        var shout = Component.m_237110_("message.dorlelia.boss_awakened", m_5446_()).m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
        for (var p : sl.m_6907_()) if (p.m_20280_(this) < 200 * 200) { p.m_5661_(shout, false); Net.shake(p, 12f, 40); }
        MeshFx.toon(sl, c, 9f, 50, 4); // final burst
        MeshFx.shock(sl, c, 1f, 45f, 22, col);
        MeshFx.ring(sl, m_20182_().m_82520_(0, 0.4, 0), new Vec3(0, 1, 0), 1f, 60f, 0.15f, 20, -1); // ground pressure ring
        Gfx.flash(sl, c, 20, col & 0xFFFFFF);
        Fx.blast(sl, this, m_20182_(), 18, 30f, 4.5, 1.6); // the room erupts
        if (Shadows.ownerOf(this) == null) QuakeTasks.add(
            new Shockwave(sl, this, Big.ground(sl, m_20185_(), m_20189_(), m_20186_()), 6, 70, 1.4f)); // rolling shockwave
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 10f, 0.5f);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 10f, 0.5f);
        // signature awakened forms
        if (fruit.equals("shanks")) Forms.start(this, this, 9, 20f);
        if (fruit.equals("sukuna")) Forms.start(this, this, 9, 21f);
        if (fruit.equals("gojo")) Forms.start(this, this, 9, 22f);
        if (fruit.equals("saitama")) Forms.start(this, this, 9, 25f);
        if (fruit.equals("raki") && Shadows.ownerOf(this) == null) { field = Awaken.start(sl, this, fruit, 1.6f, Integer.MAX_VALUE); Forms.start(this, this, 9, 24f);
            getPersistentData().m_128405_("dorlelia_luck", 80); }
        if (fruit.equals("crystal") && Shadows.ownerOf(this) == null) { field = Awaken.start(sl, this, fruit, 1.6f, Integer.MAX_VALUE); Forms.start(this, this, 9, 23f); }
        // awakened field and form
        if (Awaken.isFruit(fruit) && Shadows.ownerOf(this) == null) {
            field = Awaken.start(sl, this, fruit, 1.6f, Integer.MAX_VALUE); // her domain — infinite
            if (!Awaken.hasForm(fruit)) Forms.start(this, this, 9, Awaken.index(fruit));
        }
        // All cooldowns are cleared so the awakened phase opens at full pace.
        Arrays.fill(cd, 0); castDelay = 0; // every move ready again
        // This re-blocks only the ultimate for 600 ticks (30 s) when ultimates are off.
        if (!Bosses.ultimatesAllowed(sl)) cd[5] = 600; // hold the ultimate while ultimates aren't allowed
        LivingEntity tgt = target(); // open the phase with the ultimate
        if (tgt != null && Bosses.ultimatesAllowed(sl)) cast(5, tgt);
    }

    LivingEntity target() { return foe(); }

    void blink(ServerLevel sl, LivingEntity t) {
        Vec3 old = m_20182_();
        Vec3 side = t.m_20182_().m_82546_(old).m_82542_(1, 0, 1).m_82541_();
        Vec3 dst = t.m_20182_().m_82546_(side.m_82490_(2.5));
        // The first try is 2.5 blocks short of the target on her side; the second is on top of the
        // target. If both fail she stays put and shows no effects, but blinkCd is still reset by
        // the caller.
        if (!m_20984_(dst.f_82479_, dst.f_82480_, dst.f_82481_, false) && !m_20984_(t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), false)) return;
        // streaking after-image
        for (double p = 0; p < 1; p += 0.05) { Vec3 pt = old.m_82549_(m_20182_().m_82546_(old).m_82490_(p));
            Fx.send(sl, aura, pt.f_82479_, pt.f_82480_ + 1, pt.f_82481_, 1, 0.2, 0.4, 0.2, 0); }
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 2f, 1.6f);
        m_7618_(EntityAnchorArgument.Anchor.EYES, t.m_146892_());
    }

    float castPower() { return awakened ? 1.8f : enraged ? 1.6f : 1.3f; }

    /**
     * && binds tighter than ||, so this reads as: awakened, or (garou and cosmic), or (saitama and
     * enraged).
     */
    String set() { return Fruits.moveSet(fruit, awakened || fruit.equals("garou") && cosmic() || fruit.equals("saitama") && enraged); } // awakened move set (Garou: also when cosmic; Saitama: once enraged)

    boolean cosmic() { return getPersistentData().m_128471_("dorlelia_cosmic"); }
    int pickMove() {
        if (Fruits.get(set()) == null) return -1; // no move set for this fruit
        boolean high = m_21223_() < m_21233_() * 0.75f;
        // Without a phase, the ultimate also needs a 50% roll each time it is picked.
        if (cd[5] <= 0 && high && Bosses.ultimatesAllowed(m_9236_())
            && (enraged || awakened || this.f_19796_.m_188501_() < 0.5f)) return 5; // ultimate below 75% HP, when allowed
        // Ope outside its room: only move 0
        if (fruit.equals("ope") && !awakened && !OpeTasks.inRoom(this)) return cd[0] <= 0 ? 0 : -1;
        // pick a random ready move
        List<Integer> ready = new ArrayList<>();
        // When ope isn't awakened, move 0 never appears here. The branch above already returned it
        // when she is outside the room, so she uses it only there.
        for (int i = 0; i < 5; i++) if (cd[i] <= 0 && !(fruit.equals("ope") && !awakened && i == 0)
            && !(fruit.equals("phoenix") && i == 1 && m_21223_() > m_21233_() * 0.7f)) ready.add(i); // phoenix move 1 only at or below 70% HP
        return ready.isEmpty() ? -1 : ready.get(this.f_19796_.m_188503_(ready.size()));
    }

    void cast(int slot, LivingEntity t) {
        var set = Fruits.get(set());
        m_7618_(EntityAnchorArgument.Anchor.EYES, t.m_146892_());
        m_5616_(m_146908_()); m_5618_(m_146908_());
        // Move cooldowns scale by phase plus 10 ticks. For a base of 100 that gives 65, 45 enraged
        // or 35 awakened. The ultimate waits 900, 600 or 420 ticks (45, 30 or 21 s).
        cd[slot] = slot == 5 ? (awakened ? 420 : enraged ? 600 : 900) : (int)(set.cooldown()[slot] * (awakened ? 0.25f : enraged ? 0.35f : 0.55f)) + 10;
        QuakeTasks.add(Fruits.create(set(), slot, (ServerLevel) m_9236_(), this, castPower()));
        if (fruit.equals("naruto")) NarutoTasks.cast((ServerLevel) m_9236_(), this, slot == 5);
        else Gfx.cast((ServerLevel) m_9236_(), this, set.color(), slot == 5);
        m_6674_(InteractionHand.MAIN_HAND);
        // announce the move on the action bar of nearby players
        var call = m_5446_().m_6881_().m_130940_(awakened ? ChatFormatting.GOLD : enraged ? ChatFormatting.DARK_RED : ChatFormatting.RED)
            .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237115_("shout.dorlelia." + set.moves()[slot]).m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
        for (var p : ((ServerLevel) m_9236_()).m_6907_())
            if (p.m_20280_(this) < 80 * 80) p.m_5661_(call, true);
    }

    public float damageMult(LivingEntity t) {
        float race = fruit.equals("shanks") || fruit.equals("saitama") ? 1.3f : fruit.equals("sukuna") || fruit.equals("gojo") || fruit.equals("garou") ? 1.2f : 1.0f; // named threats hit harder
        // Worked value: shanks, awakened, against a player gives 1.3 × 1.6 = 2.08.
        return race * (t instanceof Player ? (awakened ? 1.6f : enraged ? 1.5f : 1.25f) : (awakened ? 6.0f : enraged ? 5.0f : 3.5f)); // scales with phase; far higher against non-players
    }

    /** Anti one-shot: caps damage at 4% of max HP per 10-tick window, so no burst can delete her at once. */
    public float capDamage(float out) {
        // The window is fixed, not sliding: it restarts on the first call at least 10 ticks after
        // the last start. With max HP 2500 the cap is 100, so hits of 80 and 80 in one window pass
        // 80 and then 20, and later ones pass 0.
        if (f_19797_ - windowStart >= 10) { windowStart = f_19797_; windowDamage = 0; }
        // The outer max keeps the result from going negative if max HP dropped below what was
        // already taken this window.
        float cap = Math.max(0, Math.min(out, (float) (m_21233_() * 0.04) - windowDamage));
        windowDamage += cap;
        return cap;
    }

    @Override public boolean m_6469_(DamageSource s, float a) {
        if (s.m_269533_(DamageTypeTags.f_268725_) && (fruit.equals("lightning") || fruit.equals("dragon"))) return false; // their own lightning
        if (s.m_269533_(DamageTypeTags.f_268419_) && fruit.equals("ice")) return false; // their own cold
        if (s.m_269533_(DamageTypeTags.f_268549_) || s.m_269533_(DamageTypeTags.f_268581_) || s.m_276093_(DamageTypes.f_268612_) || s.m_276093_(DamageTypes.f_268613_))
            return false; // immune to these damage types
        boolean lethal = s.m_276093_(DamageTypes.f_286979_) || s.m_276093_(DamageTypes.f_268724_); // kill command / the void
        // The immunities above are checked first, so a damage type listed there is refused even
        // during the awakening.
        if (awakenAnim > 0 && !lethal) return false; // immune during the awakening, except to those
        // These steps run on the server only. Sources with this tag skip both the dodge roll and
        // the phase reduction.
        if (!m_9236_().f_46443_ && !s.m_269533_(DamageTypeTags.f_268738_)) {
            // evasion: chance to simply dodge the strike outright
            Entity atk = s.m_7639_();
            // players with Armament Haki and unstoppable attacks can't be dodged
            if (atk != null && atk != this && !(atk instanceof Player pl && Haki.armament(pl)) && !SaitamaTasks.unstoppable(s, this) && this.f_19796_.m_188501_() < (enraged ? 0.3f : 0.2f)) {
                if (dodge(atk)) return false; // sidestepped
            }
            // A hit of 100 becomes 75 normally, 60 enraged and 55 awakened.
            a *= awakened ? 0.55f : enraged ? 0.6f : 0.75f; // damage reduction by phase
        }
        // until awakened, a hit (other than the kill command / the void) can't take her below 1 HP
        deathGuard = !lethal && !awakened && !m_9236_().f_46443_;
        try { return super.m_6469_(s, a); } finally { deathGuard = false; }
    }

    /** Teleports 3–5 blocks sideways, perpendicular to the attacker; false if no spot was found. */
    boolean dodge(Entity atk) {
        Vec3 toMe = m_20182_().m_82546_(atk.m_20182_()).m_82542_(1, 0, 1);
        // A horizontal vector at right angles to the attacker's direction: (-z, 0, x). It is near
        // zero when the attacker is straight above or below, which is why +x is used as a
        // fallback.
        Vec3 side = new Vec3(-toMe.f_82481_, 0, toMe.f_82479_);
        if (side.m_82556_() < 1e-4) side = new Vec3(1, 0, 0); else side = side.m_82541_().m_82490_(this.f_19796_.m_188499_() ? 1 : -1);
        Vec3 start = m_20182_(); Vec3 dst = start.m_82549_(side.m_82490_(3.0 + this.f_19796_.m_188500_() * 2.0));
        // When the teleport fails, the method returns false and the strike goes through as normal.
        if (!m_20984_(dst.f_82479_, dst.f_82480_, dst.f_82481_, false)) return false;
        if (m_9236_() instanceof ServerLevel sl) {
            for (int i = 0; i < 12; i++) { // trail at the old spot
                Fx.send(sl, aura, start.f_82479_, start.f_82480_ + i * 0.2, start.f_82481_, 2, 0.25, 0.05, 0.25, 0);
            }
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12315_, SoundSource.HOSTILE, 1.5f, 1.4f);
        }
        return true;
    }

    @Override public boolean m_7327_(Entity t) {
        boolean hit = super.m_7327_(t);
        // her punch blasts a target AWAY — creating space instead of chain-stunning in place
        if (hit && m_9236_() instanceof ServerLevel sl) {
            // The push is horizontal away from her, 2 blocks or 3 when enraged, plus 0.7 upward.
            t.m_20256_(t.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(enraged ? 3.0 : 2.0).m_82520_(0, 0.7, 0));
            t.f_19864_ = true;
            // burst of energy at the struck point, plus a sonic crack
            Fx.send(sl, aura, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 15, 0.4, 0.4, 0.4, 0.05);
            Fx.send(sl, ParticleTypes.f_123813_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 1, 0, 0, 0, 0);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_12316_, SoundSource.HOSTILE, 2f, 0.6f);
        }
        return hit;
    }

    @Override public void m_21153_(float amount) {
        // This works only together with deathGuard from the damage override: while it is set, any
        // health at or below zero becomes 1. All other callers set health unchanged.
        if (deathGuard && amount <= 0) amount = 1; // hold at 1 HP while guarded
        super.m_21153_(amount);
    }

    @Override public boolean m_142535_(float d, float b, DamageSource s) { return false; }

    @Override public SpawnGroupData m_6518_(ServerLevelAccessor l, DifficultyInstance d,
                                            MobSpawnType r, SpawnGroupData g, CompoundTag t) {
        SpawnGroupData data = super.m_6518_(l, d, r, g, t);
        if (fruit.equals("quake"))
            m_8061_(EquipmentSlot.MAINHAND, new ItemStack(DorleLia.BISENTO.get()));
        if (fruit.equals("shanks")) {
            m_8061_(EquipmentSlot.MAINHAND, new ItemStack(DorleLia.GRYPHON.get()));
            // The health is filled after upgradeStats, because a fresh spawn may already sit at
            // the new max, in which case upgradeStats doesn't refill it.
            upgradeStats(); m_21153_(m_21233_());
        }
        if (fruit.equals("sukuna") || fruit.equals("gojo") || fruit.equals("saitama") || fruit.equals("garou")) { upgradeStats(); m_21153_(m_21233_()); }
        if (fruit.equals("raki")) getPersistentData().m_128405_("dorlelia_luck", 60); // dice are loaded before the fight begins
        // A drop chance of 0 means the main-hand item is never dropped.
        m_21409_(EquipmentSlot.MAINHAND, 0.0f); // never drops its weapon
        return data;
    }

    @Override protected void m_7472_(DamageSource s, int l, boolean h) {
        super.m_7472_(s, l, h);
        // The item drops only when the fruit maps to one.
        var it = DorleLia.powerItem(fruit); if (it != null) m_19983_(new ItemStack(it));
    }

    @Override public void m_6667_(DamageSource s) {
        super.m_6667_(s);
        // restore normal scale if she was made giant
        if (getPersistentData().m_128471_("dorlelia_giant") && !m_9236_().f_46443_) NikaTasks.scale(this, 1f);
    }

    @Override public boolean m_6785_(double d) { return false; }

    @Override public void m_6457_(ServerPlayer p) { super.m_6457_(p); bar.m_6543_(p); }
    @Override public void m_6452_(ServerPlayer p) { super.m_6452_(p); bar.m_6539_(p); }
    @Override public void m_6593_(Component n) { super.m_6593_(n); bar.m_6456_(m_5446_()); }

    @Override public void m_7380_(CompoundTag tag) {
        // Only the two phase flags are saved. Cooldowns, castDelay, busyUntil and awakenAnim start
        // fresh after a reload, so an awakening that was still running is never resumed.
        super.m_7380_(tag); tag.m_128379_("GuraEnraged", enraged); tag.m_128379_("GuraAwakened", awakened);
    }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.enraged = tag.m_128471_("GuraEnraged"); this.awakened = tag.m_128471_("GuraAwakened");
        // Because awakenAnim isn't saved, the end of the sequence that turns gravity back on would
        // never run after a reload.
        m_20242_(false); // clear a leftover no-gravity from an unfinished awakening
        bar.m_7003_(enraged);
        if (this.m_8077_()) bar.m_6456_(m_5446_());
        // On reload the stored max HP already equals hp(), so upgradeStats keeps current health
        // instead of refilling it.
        upgradeStats(); // reapply the per-fruit stats
    }
}
