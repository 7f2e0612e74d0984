/*
 * Runs dragon-form techniques as tick-driven FTask subclasses. Each run reads the counter t, draws
 * particles, plays sounds and queues longer effects such as beams, tornadoes, craters and
 * shockwaves on QuakeTasks. Bolo, Bagua and Storm split their time into phases keyed on t and
 * return false until the final one. Storm also spawns a sky dragon, steers it each tick through
 * moveHead, and removes it at the end or in cleanup.
 */
package com.dorlelia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Dragon-form signature techniques. */
public final class DragonTasks {
    static final ParticleOptions SCALE = FTask.dust(0.25f, 0.75f, 0.85f, 3.2f);
    static final ParticleOptions BELLY = FTask.dust(0.95f, 0.9f, 0.7f, 2.6f);
    static final ParticleOptions FIRE = FTask.dust(1f, 0.5f, 0.1f, 3f);
    static final ParticleOptions WIND = FTask.dust(0.85f, 1f, 0.95f, 1.8f);

    /**
     * Needs at least two spine points, because the head direction comes from s[0] and s[1]. The
     * radius tapers from the head: with five points r is 4.0 at i=0 and 2.08 at i=3. u takes the
     * values 0, 0.34 and 0.68, so each segment gets three samples.
     */
    static void body(FTask b,Vec3[] s) { for (int i=0;i<s.length-1;i++){ double r=3.2*(1-(double)i/s.length)+0.8; Vec3 a=s[i],c=s[i+1]; for(double u=0;u<1;u+=0.34){ Vec3 p=a.m_82549_(c.m_82546_(a).m_82490_(u)); Fx.send(b.lv,SCALE,p.f_82479_,p.f_82480_,p.f_82481_,3,r*0.45,r*0.45,r*0.45,0); if(i%2==0) Fx.send(b.lv,BELLY,p.f_82479_,p.f_82480_-r*0.5,p.f_82481_,1,r*0.2,0.1,r*0.2,0);}} Vec3 h=s[0],d=h.m_82546_(s[1]).m_82541_(); b.ball(h.m_82549_(d.m_82490_(2)),3.2,40,SCALE,0); b.line(h.m_82549_(d.m_82490_(2)).m_82520_(0,2,0),h.m_82549_(d.m_82490_(-3)).m_82520_(0,5,0),0.5,BELLY,0.1); b.line(h.m_82549_(d.m_82490_(4)),h.m_82549_(d.m_82490_(8)).m_82520_(0,-1,0),0.6,WIND,0.3);} 

    /**
     * Charges for ticks 0 to 11 while the ball's size value 1.5+0.12t grows to 2.82, then fires
     * one beam at t=12. The beam's first value is 120+40·power, multiplied by 1.5 in dragon form,
     * so power 1 gives 160, or 240 as a dragon.
     */
    public static class Bolo extends FTask { public Bolo(net.minecraft.server.level.ServerLevel l, net.minecraft.world.entity.LivingEntity o, float a){super(l,o,a);} @Override boolean run(){Vec3 h=player.m_146892_(); if(t<12){ball(h.m_82549_(player.m_20154_().m_82490_(2)), 1.5+t*0.12,25,FIRE,0); p(ParticleTypes.f_123744_,h.m_82549_(player.m_20154_().m_82490_(2)),10,0.6,0.02); if(t==0)sound(h,SoundEvents.f_11894_,6,0.8f); return false;} sound(h,SoundEvents.f_11896_,8,0.5f); sound(h,SoundEvents.f_11705_,8,0.4f); boolean dragon=Transform.active(player).equals("dragon"); QuakeTasks.add(new Big.Beam(lv,player,h,player.m_20154_(),(120+40f*power)*(dragon?1.5:1),dragon?6.5:2.6,12,70+40f*power,10,FIRE,ParticleTypes.f_123744_,16,60).look(2).blocks(Blocks.f_50701_.m_49966_(),Blocks.f_50148_.m_49966_())); return true;}}

    /**
     * The five directions fan from −30 to 30 degrees in 15-degree steps around the flat facing,
     * using a plain 2D rotation. Each tick a blade moves two 2.5-block sub-steps, and its
     * half-length is 3+0.4t, reaching 12.6 at t=24. Sample points bend back by 0.3·len·(s/len)²,
     * so the tips trail 0.3·len behind the centre and form a crescent.
     */
    public static class Blades extends FTask { final Vec3[] pos=new Vec3[5]; final Vec3[] dir=new Vec3[5]; final Set<UUID> hit=new HashSet<>(); public Blades(net.minecraft.server.level.ServerLevel l, net.minecraft.world.entity.LivingEntity o, float a){super(l,o,a); Vec3 f=Big.flat(o); for(int i=0;i<5;i++){double ang=Math.toRadians(-30+i*15); dir[i]=new Vec3(f.f_82479_*Math.cos(ang)-f.f_82481_*Math.sin(ang),0,f.f_82479_*Math.sin(ang)+f.f_82481_*Math.cos(ang)); pos[i]=o.m_20182_().m_82520_(0,1+(i%2)*1.5,0);}} @Override boolean run(){budget=6000; if(t==0){sound(player.m_20182_(),SoundEvents.f_12317_,8,0.4f); sound(player.m_20182_(),SoundEvents.f_11886_,6,1.5f);} for(int i=0;i<5;i++){Vec3 perp=new Vec3(-dir[i].f_82481_,0,dir[i].f_82479_); double len=3+t*0.4; for(int k=0;k<2;k++){ pos[i]=pos[i].m_82549_(dir[i].m_82490_(2.5)); for(double s=-len;s<=len;s+=1){Vec3 c=pos[i].m_82549_(perp.m_82490_(s)).m_82546_(dir[i].m_82490_(len*0.3*(s/len)*(s/len))); for(int y=-1;y<=2;y++)erase(BlockPos.m_274561_(c.f_82479_,c.f_82480_+y,c.f_82481_)); if(k==0&&(int)s%2==0)Fx.send(lv,WIND,c.f_82479_,c.f_82480_+0.5,c.f_82481_,1,0.1,0.3,0.1,0);} } if(t==0)MeshFx.flying(lv,0,pos[i].m_82520_(0,0.8,0).m_82546_(dir[i].m_82490_(len*0.7)),dir[i].m_82490_(4.72),new Vec3(0,1,0),dir[i],(float)len,0.4f,(i%2==0)?4:0,25);
        // The UUID set persists across ticks, so each entity is knocked at most once per cast, and
        // damaged only if it is living, however many blades cross it.
        for(Entity e:lv.m_45933_(player,new AABB(pos[i],pos[i]).m_82377_(len,3,len)))if(hit.add(e.m_20148_())){if(e instanceof LivingEntity le)Big.dmg(this,le,40+25f*power); e.m_20256_(dir[i].m_82490_(2).m_82520_(0,0.8,0)); e.f_19864_=true;}} if(t%3==0)sound(pos[2],SoundEvents.f_12317_,5,0.6f); return t>=24;}}

    /**
     * The leap fraction f=(t+1)/12 lands exactly on target at t=11, with a 12·sin(fπ) lift that
     * peaks near t=5. On landing with power 1, rad is 22, so the bolts fall on a ring of 13.2 and
     * the blast is sized 33.
     */
    public static class Bagua extends FTask { final Vec3 target; final Vec3 from; public Bagua(net.minecraft.server.level.ServerLevel l, net.minecraft.world.entity.LivingEntity o, Vec3 t, float a){super(l,o,a); target=t; from=o.m_20182_();} @Override boolean run(){ if(t<12){Vec3 m=from.m_82549_(target.m_82546_(from).m_82490_((t+1)/12.0)).m_82520_(0,Math.sin((t+1)/12.0*Math.PI)*12,0); player.m_6021_(m.f_82479_,m.f_82480_,m.f_82481_); player.f_19789_=0; arc(m.m_82520_(0,2,0),m.m_82520_(0,5,0),FTask.dust(0.9f,0.9f,1f,1.5f)); if(t==0)sound(from,SoundEvents.f_11894_,6,1); return false;} double rad=16+6f*power; Fx.send(lv,ParticleTypes.f_123747_,target.f_82479_,target.f_82480_+1,target.f_82481_,3,1,1,1,0); Fx.send(lv,ParticleTypes.f_123812_,target.f_82479_,target.f_82480_,target.f_82481_,6,rad*0.4,1,rad*0.4,0); sound(target,SoundEvents.f_12090_,12,0.6f); sound(target,SoundEvents.f_11913_,12,0.5f); for(int i=0;i<6;i++){double ang=r.m_188500_()*Math.PI*2; bolt(target.f_82479_+Math.cos(ang)*rad*0.6,target.f_82481_+Math.sin(ang)*rad*0.6,target.f_82480_,false);} blast(target,rad*1.5,100+50f*power,3.5,1.5,0); QuakeTasks.add(new Big.Crater(lv,player,target,rad,rad*0.6,8,0.05f,null,0.05f)); QuakeTasks.add(new Shockwave(lv,player,target,rad+2,rad*4,1.1f)); Big.shakeAll(lv,target,140,14,25); return true;}}

    /**
     * Finishes in a single run, queuing one tornado that drifts along the flat facing at a quarter
     * scale.
     */
    public static class Twister extends FTask { final Vec3 c; public Twister(net.minecraft.server.level.ServerLevel l, net.minecraft.world.entity.LivingEntity o, Vec3 c, float a){super(l,o,a); this.c=c;} @Override boolean run(){lv.m_8606_(0,1200,true,true); QuakeTasks.add(new Big.Tornado(lv,player,c,Big.flat(player).m_82490_(0.25),12+4f*power,80,300,WIND,SCALE,true,12+6f*power)); sound(c,SoundEvents.f_11894_,10,0.6f); return true;}}

    /** Flame Clouds: fire rains down from a burning cloud layer over the area. */
    public static class FlameClouds extends FTask { final Vec3 c; final double R; public FlameClouds(net.minecraft.server.level.ServerLevel l,net.minecraft.world.entity.LivingEntity o,Vec3 c,float a){super(l,o,a); this.c=c; R=40+15f*a;} @Override boolean persistent(){return true;} @Override boolean run(){budget=4000; if(t==0)sound(c,SoundEvents.f_11701_,10,0.4f); double y=c.f_82480_+30; for(int i=0;i<25;i++){double a=r.m_188500_()*Math.PI*2,d=Math.sqrt(r.m_188500_())*R; Fx.send(lv,i%3==0?ParticleTypes.f_123744_:ParticleTypes.f_123755_,c.f_82479_+Math.cos(a)*d,y+r.m_188500_()*4,c.f_82481_+Math.sin(a)*d,3,1.5,0.5,1.5,.01);} if(t%2==0)for(int i=0;i<3;i++){double a=r.m_188500_()*Math.PI*2,d=Math.sqrt(r.m_188500_())*R;Vec3 g=Big.ground(lv,c.f_82479_+Math.cos(a)*d,c.f_82481_+Math.sin(a)*d,c.f_82480_);line(new Vec3(g.f_82479_,y,g.f_82481_),g,1.5,ParticleTypes.f_123744_,0.3);carve(g,3,0,0.1f,1.0,null);for(int k=0;k<4;k++)fireAt(g.f_82479_+(r.m_188500_()-.5)*6,g.f_82481_+(r.m_188500_()-.5)*6,g.f_82480_);blast(g,5,20+12f*power,1,0.5,8);} if(t%8==0)sound(c,SoundEvents.f_11913_,10,0.7f); return t>=160;}}
    /** Storm: lightning and two tornadoes strike around the target area while a
     *  giant sky dragon circles overhead, then dives and breathes a beam at the
     *  center before flying off. */
    public static class Storm extends FTask { final Vec3 c; double ang=0; SkyDragon dragon; Vec3 head; Vec3 aim=new Vec3(0,-1,0);
        public Storm(net.minecraft.server.level.ServerLevel l,net.minecraft.world.entity.LivingEntity o,Vec3 dir,float a){super(l,o,a); Vec3 g=o.m_20182_().m_82549_(dir.m_82490_(60)); c=Big.ground(l,g.f_82479_,g.f_82481_,o.m_20186_());}
        @Override boolean persistent(){return true;}
        /**
         * Orbit of radius 45 around c at height 45+y, with an 8-block wobble that repeats three
         * times per lap.
         */
        Vec3 path(double k,double y){return c.m_82520_(Math.cos(k)*45,45+y+Math.sin(k*3)*8,Math.sin(k)*45);}
        /**
         * Clamped smoothstep: ease(0.2)=0.104 and ease(0.5)=0.5, and it is flat at both ends.
         */
        static double ease(double x){x=Math.max(0,Math.min(1,x));return x*x*(3-2*x);}
        /**
         * With no aim, the dragon faces along its motion since the last head position. On the
         * first call head is null, and the fallback gives the direction (1,0,0). head updates
         * before the dragon check, so the path stays continuous even without a dragon.
         */
        void moveHead(Vec3 to,Vec3 aim,float mouth){Vec3 dir=aim!=null?aim:to.m_82546_(head==null?to.m_82492_(1,0,0):head);head=to;
            if(dragon==null||dragon.m_213877_())return; dragon.poke();dragon.setMouth(mouth);
            // Near-zero directions keep the previous facing, and the clamp stops rounding from
            // pushing asin out of range.
            if(dir.m_82556_()>1.0e-6){Vec3 n=dir.m_82541_();dragon.m_146922_((float)Math.toDegrees(Math.atan2(-n.f_82479_,n.f_82481_)));dragon.m_146926_((float)Math.toDegrees(-Math.asin(Math.max(-1,Math.min(1,n.f_82480_)))));}
            dragon.m_6034_(to.f_82479_,to.f_82480_,to.f_82481_);}
        @Override boolean run(){
            // Runs only once, at t=0. If creating the dragon returns null, the strikes and effects
            // still run but there is nothing to steer.
            if(t==0){Big.announce(lv,"message.dorlelia.dragon_storm",ChatFormatting.DARK_AQUA);lv.m_8606_(0,3000,true,true);lv.m_8615_(14000L);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_,300,4,false,false));
                sound(player.m_20182_(),SoundEvents.f_11894_,16,0.4f); head=path(0,60);
                dragon=Bosses.SKY_DRAGON.get().m_20615_(lv); if(dragon!=null){dragon.setSize(3.6f);dragon.m_7678_(head.f_82479_,head.f_82480_,head.f_82481_,0,0);lv.m_7967_(dragon);}}
            // The extra height 60·(1−ease(t/25)) reaches zero by t=25, which settles the dragon
            // onto the 45-block orbit.
            if(t<140){ang+=0.075; moveHead(path(ang,60*(1-ease(t/25.0))),null,0);
                if(t%4==0)Fx.send(lv,ParticleTypes.f_123796_,head.f_82479_,head.f_82480_,head.f_82481_,6,3,2,3,0.05);
                // The square root spreads bolts evenly over the 80-block disc instead of bunching
                // them at the centre.
                if(t%3==0){double g=r.m_188500_()*Math.PI*2,d=Math.sqrt(r.m_188500_())*80;bolt(c.f_82479_+Math.cos(g)*d,c.f_82481_+Math.sin(g)*d,c.f_82480_,false);}
                if(t%10==0){sound(head,SoundEvents.f_11894_,16,0.5f); Big.shakeAll(lv,c,200,3,10);}
                if(t==40||t==90){double ag=r.m_188500_()*Math.PI*2; QuakeTasks.add(new Big.Tornado(lv,player,Big.ground(lv,c.f_82479_+Math.cos(ag)*35,c.f_82481_+Math.sin(ag)*35,c.f_82480_),new Vec3(-Math.sin(ag),0,Math.cos(ag)).m_82490_(.5),12,90,200,WIND,DragonTasks.SCALE,true,12));}
                return false;}
            // u reaches 1 at t=162, shrinking the radius from 45 to 10 and raising the height from
            // 45 to 77. At t=140 it starts on the orbit's radius and base height, so the hand-off
            // is smooth.
            if(t<165){double u=ease((t-140)/22.0);ang+=0.11; double rad=45+-35*u;Vec3 to=c.m_82520_(Math.cos(ang)*rad,45+32*u,Math.sin(ang)*rad);
                // The mouth opens over 8 ticks from t=150 (0.5 at t=154, full at t=158). From then
                // on the head faces aim, the unit vector toward c.
                float mouth=t<150?0:Math.min(1,(t-150)/8f);aim=c.m_82546_(to).m_82541_(); moveHead(to,t>=150?aim:null,mouth);
                if(t>=150){Vec3 mz=head.m_82549_(aim.m_82490_(6));ball(mz,2+(t-150)*0.35,80,DragonTasks.FIRE,0);p(ParticleTypes.f_123744_,mz,30,2,0.05);}if(t%5==0)sound(head,SoundEvents.f_11705_,16,0.3f);return false;}
            // The beam's length is the muzzle's distance to c, so the beam ends at the centre.
            if(t==165){moveHead(head,aim,1); Vec3 mz=head.m_82549_(aim.m_82490_(6)); sound(mz,SoundEvents.f_11896_,16,0.3f);
                QuakeTasks.add(new Big.Beam(lv,player,mz,aim,mz.m_82554_(c),6,10,400,15,FIRE,ParticleTypes.f_123744_,0,0).look(2).blocks(Blocks.f_50701_.m_49966_(),Blocks.f_50148_.m_49966_()));}
            if(t>165&&t<175)moveHead(head,aim,1);
            if(t==172){Fx.send(lv,ParticleTypes.f_123747_,c.f_82479_,c.f_82480_+5,c.f_82481_,12,12,6,12,0); Fx.send(lv,ParticleTypes.f_123812_,c.f_82479_,c.f_82480_+2,c.f_82481_,40,30,4,30,0);
                sound(c,SoundEvents.f_11913_,16,0.2f); sound(c,SoundEvents.f_215771_,16,0.2f);
                // 160000 is 400 squared, so players within 400 blocks of c are shaken.
                for(net.minecraft.server.level.ServerPlayer sp:lv.m_6907_())if(sp.m_20238_(c)<160000)Net.shake(sp,24,80);
                blast(c,70,450,6,2.5,15); QuakeTasks.add(new Big.Crater(lv,player,c,48,30,30,0.03f,Blocks.f_50450_.m_49966_(),0.2f)); QuakeTasks.add(new Shockwave(lv,player,c,50,240,1.6f));
                for(int i=0;i<20;i++){double g=r.m_188500_()*Math.PI*2,d=50+r.m_188500_()*60;bolt(c.f_82479_+Math.cos(g)*d,c.f_82481_+Math.sin(g)*d,c.f_82480_,false);}}
            // Starts at radius 10 and height 77, where the approach ended, then spirals out toward
            // 60 and up toward 167 as u nears 1 at t=215. The mouth closes over the first 8 ticks.
            if(t>=175&&t<215){ang+=0.09; double u=(t-175)/40.0; moveHead(c.m_82520_(Math.cos(ang)*(10+50*u),77+70*u*u+20*u,Math.sin(ang)*(10+50*u)),null,Math.max(0,1-(t-175)/8f));
                if(t%5==0)Fx.send(lv,ParticleTypes.f_123796_,head.f_82479_,head.f_82480_,head.f_82481_,10,4,3,4,0.05);}
            if(t>=215){if(dragon!=null)dragon.m_146870_(); return true;}return false;}
        /**
         * Removes the dragon if it still exists; the check skips a dragon that was already removed
         * at t=215.
         */
        @Override void cleanup(){if(dragon!=null&&!dragon.m_213877_())dragon.m_146870_(); super.cleanup();}}
}
