/*
 * Runs a quake finisher as an FTask whose run() is called with a rising tick counter t and returns
 * true when the task is done. Ticks 0 to 19 lay lightning and crack segments outward along dir,
 * forward and backward from the cast point, with periodic sound and shake. Tick 20 releases the
 * final blast and passes the lasting ground splits and shaking to QuakeTasks. origin is captured
 * once in the constructor, so every effect stays anchored where the cast began even if the caster
 * moves.
 */
package com.dorlelia;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 地震终式：前 20 tick 沿 dir 两侧逐段劈出雷纹与裂痕，第 20 tick 爆发冲击、附近玩家屏震，并朝前后撕开两道裂地。
 */
public class QuakeUlt extends FTask {
    final Vec3 dir;
    final Vec3 origin;

    public QuakeUlt(ServerLevel lv, LivingEntity player, Vec3 dir, float power) {
        super(lv, player, power);
        this.dir = dir;
        this.origin = player.m_20182_();
    }

    @Override
    boolean run() {
        Vec3 eye = player.m_146892_();
        // Horizontal vector perpendicular to dir. It is used only to place the two opening air
        // cracks 1.2 blocks to either side of the eye.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        if (t == 0) {
            for (ServerPlayer s : lv.m_6907_())
                s.m_5661_(Component.m_237115_("message.dorlelia.quake_ult").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            Fx.airCrack(lv, eye.m_82549_(side.m_82490_(1.2)).m_82549_(dir), dir, 3.0);
            Fx.airCrack(lv, eye.m_82549_(side.m_82490_(-1.2)).m_82549_(dir), dir, 3.0);
            sound(origin, SoundEvents.f_215772_, 8.0F, 0.4F);
        }
        if (t < 20) {
            // 距离 160 分 20 段，每 tick 向两侧各推进一段
            double far = 160.0 * (t + 1) / 20.0, near = 160.0 * t / 20.0;
            // side0 is -1 and then 1, so the segment is drawn backward and forward along dir, not
            // along the perpendicular side vector.
            for (int side0 = -1; side0 <= 1; side0 += 2) {
                Vec3 a = origin.m_82549_(dir.m_82490_(side0 * near)).m_82520_(0, 40.0 + Math.sin(near * 0.3) * 2.0, 0);
                Vec3 b = origin.m_82549_(dir.m_82490_(side0 * far)).m_82520_((r.m_188500_() - 0.5) * 4.0, 40.0 + Math.sin(far * 0.3) * 2.0, (r.m_188500_() - 0.5) * 4.0);
                // The lifetime 70 - t makes start tick plus lifetime equal 70 for every segment,
                // so segments started late don't outlast earlier ones.
                MeshFx.bolt(lv, a, b, 0.55f, 70 - t, 0xFFF4FAFF);
                MeshFx.crack(lv, b, new Vec3(0, 1, 0), 9.0f + r.m_188501_() * 5.0f, 70 - t, 0xFFBFE6FF);
                Fx.send(lv, Fx.CRACK, b.f_82479_, b.f_82480_, b.f_82481_, 6, 2.0, 1.0, 2.0, 0.05);
            }
            // Fires at t = 0, 4, 8, 12 and 16. Pitch climbs from 0.3 to 0.62 and shake strength
            // from 2.0 to 5.2.
            if (t % 4 == 0) {
                sound(origin, SoundEvents.f_11983_, 8.0F, 0.3F + t * 0.02F);
                Fx.shake(lv, origin, 160.0, 2.0F + t * 0.2F, 6);
            }
            return false;
        }
        if (t == 20) {
            // 终式：冲击 + 朝前后撕开的裂地
            Fx.send(lv, ParticleTypes.f_123747_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 4, 2.0, 2.0, 2.0, 0.0);
            sound(origin, SoundEvents.f_215771_, 12.0F, 0.2F);
            sound(origin, SoundEvents.f_11913_, 12.0F, 0.3F);
            for (ServerPlayer s : lv.m_6907_())
                if (s.m_20238_(origin) < 250.0 * 250.0) Net.shake(s, 16.0F, 70);
            // Two splits in opposite directions, dir and its negation, plus a shaker carry the
            // effect on after this task ends.
            QuakeTasks.add(new QuakeTasks.Split(lv, player, dir, 2.0F));
            QuakeTasks.add(new QuakeTasks.Split(lv, player, dir.m_82490_(-1), 2.0F));
            QuakeTasks.add(new QuakeTasks.Shaker(lv, player, 1.3F));
            for (int i = 1; i <= 6; i++)
                Fx.dustRing(lv, origin.m_82520_(0, 1, 0), new Vec3(0, 1, 0), i * 12, i * 50, Fx.WHITE);
        }
        // Reached only when t >= 20, so this returns true and ends the task on its final tick.
        return t >= 20;
    }
}
