package com.dorlelia;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Transformation forms: decides which body model an entity is shown with.
 *
 * Three sources can set a form, checked in priority order: a running task (start/end),
 * the entity's "dorlelia_xform" transform, and a fruit beast form for a flying player.
 * The chosen form and model size are kept in the entity's persistent data and sent to
 * tracking clients whenever they change.
 */
public final class Forms {

    private Forms() {}

    /**
     * NONE must stay 0: refresh() and sendTo() treat an absent form key, which reads back as 0, as
     * no form.
     */
    public static final int NONE = 0, PHOENIX = 1, DRAGON = 2, BUDDHA = 3,
                            WINGS = 4, SHADOW = 5, GEAR5 = 6, CHAKRA = 7,
                            CHAKRA_RED = 8, AWAKEN = 9;

    // Model size for a beast form.
    static float beastSize(int form) { return form == PHOENIX ? 0.34f : 0.42f; }

    // Beast form for a flying, non-spectator player holding the phoenix or dragon fruit.
    static int beast(LivingEntity p) {
        // A player holding both fruits gets PHOENIX, since phoenix is checked first.
        return p instanceof Player pl && pl.m_150110_().f_35935_ && !pl.m_5833_()
                ? DorleLia.has(pl, "phoenix") ? PHOENIX
                : DorleLia.has(pl, "dragon") ? DRAGON
                : NONE
                : NONE;
    }

    // Task form first, then the transform, then the beast form; syncs only on change.
    public static void refresh(LivingEntity p) {
        CompoundTag d = p.getPersistentData();
        int task = d.m_128451_(TASK_FORM);
        float sz = d.m_128457_(TASK_SIZE);

        // A task started with id NONE does not block the transform or beast form.
        if (task == NONE) {
            String x = d.m_128461_("dorlelia_xform");
            if (!x.isEmpty()) {
                task = Transform.form(x);
                sz = Transform.size(x);
            }
        }
        if (task == NONE) {
            task = beast(p);
            // Size 0 with no form matches the absent size key, so the change test below sees
            // nothing new.
            sz = task == NONE ? 0 : beastSize(task);
        }

        // Compares against the stored values, so repeated refreshes with no change send no
        // packets.
        if (task != d.m_128451_(CUR_FORM) || sz != d.m_128457_(CUR_SIZE)) {
            if (task == NONE) {
                // Keys are removed rather than set to 0, so sendTo() has nothing to send for a
                // formless entity.
                d.m_128473_(CUR_FORM);
                d.m_128473_(CUR_SIZE);
            } else {
                d.m_128405_(CUR_FORM, task);
                d.m_128350_(CUR_SIZE, sz);
            }
            Net.CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                    new Net.Form(p.m_19879_(), task, sz));
        }
    }

    /**
     * Sends only a stored form; an entity with NONE sends nothing to a single player.
     */
    static void sendTo(LivingEntity e, ServerPlayer who) {
        int i = e.getPersistentData().m_128451_(CUR_FORM);
        if (i != NONE)
            Net.CH.send(PacketDistributor.PLAYER.with(() -> who),
                    new Net.Form(e.m_19879_(), i, e.getPersistentData().m_128457_(CUR_SIZE)));
    }

    /**
     * Clears all form keys without a packet, so clients keep the last form they were sent.
     */
    static void reset(LivingEntity p) {
        CompoundTag d = p.getPersistentData();
        d.m_128473_(TASK_FORM);
        d.m_128473_(TASK_SIZE);
        d.m_128473_(OWNER);
        d.m_128473_(CUR_FORM);
        d.m_128473_(CUR_SIZE);
    }

    static final String TASK_FORM = "dorlelia_tform", TASK_SIZE = "dorlelia_tsize", OWNER = "dorlelia_towner", CUR_FORM = "dorlelia_form",
        CUR_SIZE = "dorlelia_fsize";

    // The owner's identity is stored so that end() only clears a form its own owner started.
    public static void start(LivingEntity p, Object owner, int id, float size) {
        // Form state is kept only on the server; client-side calls do nothing.
        if (p.m_9236_().f_46443_)
            return;
        CompoundTag d = p.getPersistentData();
        d.m_128405_(TASK_FORM, id);
        d.m_128350_(TASK_SIZE, size);
        // A later start() replaces this owner, after which the earlier owner's end() is ignored.
        d.m_128405_(OWNER, System.identityHashCode(owner));
        refresh(p);
    }

    public static void end(LivingEntity p, Object owner) {
        if (p.m_9236_().f_46443_)
            return;
        CompoundTag d = p.getPersistentData();
        // With no task form stored, end() is a no-op.
        if (!d.m_128441_(TASK_FORM) || d.m_128451_(OWNER) != System.identityHashCode(owner))
            return;
        d.m_128473_(TASK_FORM);
        d.m_128473_(TASK_SIZE);
        d.m_128473_(OWNER);
        refresh(p);
    }
}
