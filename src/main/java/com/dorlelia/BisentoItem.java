/*
 * Turns a sword into a charged-move weapon that reads the stack's "QuakeMode" integer tag to pick
 * which move from Moves to fire. Sneak-use steps that tag forward, while a plain use by a player
 * with fruit power starts a hold. Each held tick plays bubble, crack and sound effects, and
 * release converts the ticks held into a strength passed to Moves.use. Melee hits by a powered
 * player add a knockback push with crack and ring effects, and the tooltip shows the stored mode.
 */
package com.dorlelia;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 衝勁杖。
 * 主手拿著：
 *   · 右鍵           → 蓄力；放開依蓄力高低發動目前模式的招式
 *   · SHIFT + 右鍵   → 切換 絕招模式
 *   · 近戰命中       → 擁有果實能力時擊退目標並產生裂紋特效
 */
public class BisentoItem extends SwordItem {

    /**
     * Cap on counted charge ticks. Release strength and effect sizes are scaled against it, and
     * charging past it adds nothing.
     */
    public static final int MAX_CHARGE = 40;   // 約 2 秒蓄滿
    public static final String[] MODES = Moves.IDS;

    /**
     * Returns the move ids of the player's fruit definition, falling back to Moves.IDS when there
     * is no player or no definition is found.
     */
    static String[] modes(net.minecraft.world.entity.player.Player p) {
        com.dorlelia.Fruits.Def d = p == null ? null : com.dorlelia.Fruits.get(com.dorlelia.DorleLia.fruit(p));
        return d == null ? Moves.IDS : d.moves();
    }

    public BisentoItem(Tier tier, int dmg, float speed, Item.Properties props) {
        super(tier, dmg, speed, props);
    }

    public static int mode(ItemStack stack) {
        int n = MODES.length;
        // floorMod keeps the result in 0..n-1 for any stored value. With 4 modes, a stored 5 gives
        // 1 and a stored -1 gives 3.
        return Math.floorMod(stack.m_41784_().m_128451_("QuakeMode"), n);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // SHIFT + 右鍵：切換絕招模式（依所拿果實的招式）
        if (player.m_6144_()) {
            // Wraps back to 0 after the last mode.
            int next = (mode(stack) + 1) % MODES.length;
            stack.m_41784_().m_128405_("QuakeMode", next);
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("hud.dorlelia." + modes(player)[next])
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        net.minecraft.sounds.SoundEvents.f_12490_.get(),
                        SoundSource.PLAYERS, 0.6f, 1.4f);
            }
            // Returns success without starting use, so sneaking never begins a charge.
            return InteractionResultHolder.m_19090_(stack);
        }
        // 無果實能力無法發動
        if (!DorleLia.hasPower(player)) {
            if (!level.f_46443_)
                player.m_5661_(Component.m_237115_("message.dorlelia.nopower").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // 開始蓄力
        player.m_6672_(hand);
        // Starting use is what makes the held-tick and release callbacks below run.
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Use duration is so long that a hold effectively never runs out. Charge is measured as this
     * minus the remaining ticks.
     */
    @Override public int m_8105_(ItemStack stack) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        // Held ticks are capped at MAX_CHARGE. After 25 ticks, remaining is 71975 and charge is
        // 25.
        int charge = Math.min(MAX_CHARGE, m_8105_(stack) - remaining);
        Vec3 tip = user.m_146892_().m_82549_(user.m_20154_().m_82490_(1.0)).m_82520_(0, -0.3, 0);
        if (level.f_46443_) return;
        // 蓄力氣泡
        if (level instanceof ServerLevel sl && user.f_19797_ % 2 == 0) {
            MeshFx.bubble(sl, user.m_19879_() * 31 + 7, tip,
                    (float) (0.25 + charge * 0.02), 4, 0xFFE8F6FF);
            if (charge >= MAX_CHARGE && user.f_19797_ % 6 == 0)
                MeshFx.crack(sl, tip, user.m_20154_(), 2.2f, 6, 0xFFBFE6FF);
        }
        // Once capped, charge stays at MAX_CHARGE, so the full-charge sound keys off the uncapped
        // ticks held and plays only once.
        if (m_8105_(stack) - remaining == MAX_CHARGE) {
            level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0f, 0.6f);
        } else if (charge < MAX_CHARGE && charge % 10 == 0) {
            level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 0.5f + charge / 40f);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remaining) {
        // Only a player on the server side fires a move.
        if (level.f_46443_ || !(user instanceof Player p)) return;
        int charge = Math.min(MAX_CHARGE, m_8105_(stack) - remaining);
        // Strength runs linearly from 0.35 to 1.0. A charge of 20 gives 0.35 + 0.65 × 0.5 = 0.675.
        float s = 0.35f + 0.65f * charge / MAX_CHARGE;
        Moves.use(p, mode(stack), s);   // 招式由「模式 × 所拿果實」決定
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof Player p && DorleLia.hasPower(p) && !attacker.m_9236_().f_46443_) {
            // Unit vector from attacker to target, used for both the push and the crack direction.
            Vec3 dir = target.m_20182_().m_82546_(attacker.m_20182_()).m_82541_();
            // Pushes horizontally at 2.2 times the direction and lifts by a fixed 0.6, regardless
            // of hit strength.
            target.m_5997_(dir.f_82479_ * 2.2, 0.6, dir.f_82481_ * 2.2);
            target.f_19864_ = true;
            ServerLevel sl = (ServerLevel) attacker.m_9236_();
            Vec3 loc = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
            // 粉碎命中：裂紋沿目標方向向外擊開，加白色衝擊環
            MeshFx.crack(sl, loc, dir, 3.2f, 14, 0xFFBFE6FF);
            MeshFx.ring(sl, loc, dir, 0.4f, 3.5f, 0.3f, 8, 0xF0FFFFFF);
            Fx.ring(sl, target.m_20182_().m_82520_(0, 1, 0), 1.2, 8, Fx.CRACK);
            sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 0.6f);
        }
        // The normal sword hit handling runs whether or not the power effects fired.
        return super.m_7579_(stack, target, attacker);
    }

    @Override public boolean m_5812_(ItemStack stack) { return false; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        // The mode label here is looked up in MODES, not in the holder's fruit move list.
        tip.add(Component.m_237110_("tooltip.dorlelia.mode",
                Component.m_237115_("hud.dorlelia." + MODES[mode(stack)])).m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237115_("tooltip.dorlelia.b1").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.dorlelia.b2").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.dorlelia.b3").m_130940_(ChatFormatting.AQUA));
    }
}
