/*
 * Server-side ability logic for a set of Naruto-style moves, built as static helpers plus nested
 * FTask subclasses that each play one multi-phase move by branching on t inside run(). The helpers
 * place the hand point, play cast rings and sounds, carve spheres of blocks, pick tail targets and
 * deal tail lashes. Each task keeps its phase in its own fields, such as the model m, positions,
 * the flags go, dead and drop, and the markers ht, dt, ft and bt, and compares t against class
 * constants to move between phases. Entity scans filter candidates through foe, and chakraMode
 * picks colours, radii and model variants when a task is built. Clone helpers are poofed both on
 * the task's own schedule and in cleanup, and big impacts hand off Trail or Big.Crater tasks to
 * QuakeTasks.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Rasengan family, shadow clone arts, oodama, tail lashes and the tailed-beast bomb. */
public final class NarutoTasks {
    /**
     * Holds only static members and nested task classes, so it is never instantiated.
     */
    private NarutoTasks() {}

    /**
     * Shared +Y vector, passed as the ring normal and model axis by most of the effects below.
     */
    static final Vec3 UP = new Vec3(0, 1, 0);
    /** rasengan colors: blue normally, gold in chakra mode. */
    public static final int BLUE = -7676673, GOLD = -14256, WHITE = -1;
    public static final int CHAKRA = -26066;

    /**
     * The literal sits on the left, so a null from Transform.active gives false instead of
     * throwing.
     */
    static boolean chakraMode(LivingEntity p){ return "naruto".equals(Transform.active(p)); }

    /** point just in front of the eyes, a bit to the side and low. that's where the ball lives. */
    static Vec3 hand(LivingEntity p, double fwd){
        // v is the direction the point is pushed forward along, scaled by fwd.
        Vec3 v=p.m_20154_();
        // Rotates v's horizontal part a quarter turn (x becomes -z, z becomes x), giving a
        // sideways vector at right angles to v.
        Vec3 side=new Vec3(-v.f_82481_,0,v.f_82479_);
        // When v points almost straight up or down its horizontal part has squared length under
        // 1e-4 and would not normalise, so +X is used instead.
        if(side.m_82556_()<1e-4) side=new Vec3(1,0,0); else side=side.m_82541_();
        // Starts from m_146892_, then steps fwd along v, 0.32 along side and 0.42 down; Rasengan
        // passes fwd 0.85.
        return p.m_146892_().m_82549_(v.m_82490_(fwd)).m_82549_(side.m_82490_(0.32)).m_82520_(0,-0.42,0);
    }

    /** cast flourish: ring at the feet and an aura, plus a shockwave for the big ones. */
    public static void cast(ServerLevel lv, LivingEntity p, boolean big){
        boolean y=chakraMode(p); Vec3 c=p.m_20182_();
        // big only changes the outer radius (7 against 3.2) and the aura size; chakra mode swaps
        // the colours.
        MeshFx.ring(lv,c.m_82520_(0,0.15,0),UP,0.4f,big?7f:3.2f,0.2f,10,y?GOLD:BLUE);
        MeshFx.aura(lv,p,big?50:14,y?-20416:-8402689);
        // Only big casts get the shock ring and the extra sound at volume 3.
        if(big){ MeshFx.shock(lv,c,1,16,20,y?-520105872:-524294401);
            lv.m_6263_(null,c.f_82479_,c.f_82480_,c.f_82481_,SoundEvents.f_11736_,SoundSource.PLAYERS,3,0.6f); }
        lv.m_6263_(null,c.f_82479_,c.f_82480_,c.f_82481_,SoundEvents.f_12054_,SoundSource.PLAYERS,1.2f,1.4f);
    }

    /** carve a rough ball of blocks; some get thrown outward, the rest are erased. */
    static void carveBall(FTask t, Vec3 ctr, double r, float chance){
        // R is r rounded up, so the cube from -R to R covers the whole sphere around the block c.
        int R=(int)Math.ceil(r); BlockPos c=BlockPos.m_274446_(ctr);
        for(int x=-R;x<=R;x++)for(int y=-R;y<=R;y++)for(int z=-R;z<=R;z++){
            // Keeps cells inside the sphere: for r = 1.8 (r² = 3.24), offset (1,1,1) with 3 stays,
            // while (2,0,0) with 4 is skipped.
            if(x*x+y*y+z*z>r*r)continue; BlockPos q=c.m_7918_(x,y,z);
            // Positions whose state reports m_60795_ are left alone.
            if(t.lv.m_8055_(q).m_60795_())continue;
            // A block is thrown only if the draw from r is under chance and throwBlock returns
            // true. The +0.5 on y keeps the centre cell from normalising a zero vector, and the
            // launch speed is 0.5 to 1.1 outward plus 0.45 up.
            if(t.r.m_188501_()<chance&&t.throwBlock(q,new Vec3(x,y+0.5,z).m_82541_().m_82490_(0.5+t.r.m_188500_()*0.6).m_82520_(0,0.45,0)))continue;
            // Reached both when the draw fails and when throwBlock refuses, so every solid cell in
            // the sphere is cleared one way or the other.
            t.erase(q);
        }
    }

    /**
     * A foe is a living entity with m_6084_ true that is not me and not Haki.mine for me,
     * excluding players for which m_7500_ or m_5833_ is true.
     */
    static boolean foe(LivingEntity me,Entity e){
        return e instanceof LivingEntity q&&q.m_6084_()&&e!=me&&!Haki.mine(me,q)
            &&!(e instanceof Player pl&&(pl.m_7500_()||pl.m_5833_()));
    }

    static void shout(ServerLevel lv,Vec3 at,Component m){
        // 4096 is 64 squared, so the message reaches only players within 64 blocks of at.
        for(ServerPlayer pl:lv.m_6907_())if(pl.m_20238_(at)<4096)pl.m_5661_(m,true);
    }

    /** who the tail lashes. a mob's own target first, then whoever hit it or it hit recently,
     *  else the nearest foe in range. */
    public static LivingEntity tailTarget(LivingEntity me, double range){
        // First choice: for a Mob, its own m_5448_, as long as it passes foe and is closer than
        // range.
        if(me instanceof Mob m&&m.m_5448_()!=null&&foe(me,m.m_5448_())&&m.m_5448_().m_20270_(me)<range)return m.m_5448_();
        // a and b are two remembered entities, each checked against its own timestamp below.
        LivingEntity a=me.m_21188_(),b=me.m_21214_();
        // Accepted only while f_19797_ minus the matching timestamp is under 200 and the entity is
        // within range.
        if(a!=null&&foe(me,a)&&a.m_20270_(me)<range&&me.f_19797_-me.m_21213_()<200)return a;
        if(b!=null&&foe(me,b)&&b.m_20270_(me)<range&&me.f_19797_-me.m_21215_()<200)return b;
        // bd starts at range squared, so the scan only accepts entities inside range; distances
        // are compared squared to skip square roots.
        LivingEntity best=null; double bd=range*range;
        // players go for hostile mobs, everyone else goes for players
        for(Entity e:me.m_9236_().m_45933_(me,me.m_20191_().m_82400_(range)))
            if(foe(me,e)&&(me instanceof Player? e instanceof Enemy : e instanceof Player)){double d=e.m_20280_(me);if(d<bd){bd=d;best=(LivingEntity)e;}}
        // null when nothing qualifies, so callers must check before calling tailLash.
        return best;
    }

    /** tail whip: a curved beam from the back to the target, then damage and knockback. */
    public static void tailLash(ServerLevel lv, LivingEntity me, LivingEntity to, boolean big, float dmg){
        // The beam starts at 45% of me's height, pulled 0.4 back behind its Big.flat direction.
        Vec3 from=me.m_20182_().m_82520_(0,me.m_20206_()*0.45,0).m_82546_(Big.flat(me).m_82490_(0.4));
        // Aim point is the target's middle height.
        Vec3 to2=to.m_20182_().m_82520_(0,to.m_20206_()*0.5,0);
        // Bezier control point: the midpoint raised by 2.5 plus 15% of the distance and pushed 1.2
        // back. At distance 10 it sits 4 above the midpoint.
        Vec3 kn=from.m_82549_(to2).m_82490_(0.5).m_82520_(0,2.5+from.m_82554_(to2)*0.15,0).m_82546_(Big.flat(me).m_82490_(1.2));
        int c=big?-42448:-20416; Vec3 prev=from;
        // Samples the quadratic Bezier (1-u)²·from + 2u(1-u)·kn + u²·to2 at u = 1/6 … 1, drawing
        // six segments from the previous point.
        for(int i=1;i<=6;i++){ double u=i/6.0;
            Vec3 pt=from.m_82490_((1-u)*(1-u)).m_82549_(kn.m_82490_(2*u*(1-u))).m_82549_(to2.m_82490_(u*u));
            // Segment width tapers from 0.28 at i=1 to 0.08 at i=6.
            MeshFx.beam(lv,0,prev,pt,(float)(0.32-i*0.04),6,c,1); prev=pt; }
        // f_19802_ is zeroed before damage is applied; a Player caster gets the player damage
        // source, anything else the mob one.
        to.f_19802_=0; to.m_6469_(me instanceof Player pl? lv.m_269111_().m_269075_(pl) : lv.m_269111_().m_269333_(me),dmg);
        // Knockback uses only the horizontal offset; when from and to2 are stacked vertically it
        // falls back to +Z.
        Vec3 h=to2.m_82546_(from).m_82542_(1,0,1); if(h.m_82556_()<1e-4)h=new Vec3(0,0,1); else h=h.m_82541_();
        // Horizontal push 1.6 plus 0.55 up; f_19864_ is set after velocity writes throughout this
        // file.
        to.m_20256_(h.m_82490_(1.6).m_82520_(0,0.55,0)); to.f_19864_=true;
        Gfx.hit(lv,to2,big?16736320:16765040);
        MeshFx.speed(lv,to2,2.4f,6,c); MeshFx.toon(lv,to2,1.3f,14,big?0:3);
        lv.m_6263_(null,to2.f_82479_,to2.f_82480_,to2.f_82481_,SoundEvents.f_12317_,SoundSource.PLAYERS,1.5f,0.5f);
        lv.m_6263_(null,to2.f_82479_,to2.f_82480_,to2.f_82481_,SoundEvents.f_11705_,SoundSource.PLAYERS,1,1.3f);
    }

    /** ball forms in hand, then you dash and grind it into the first foe you reach. */
    public static class Rasengan extends FTask{
        /**
         * FORM is the t span of growth in hand, DASH caps the dash length after that, and GRIND is
         * how long the ball grinds into a hit target.
         */
        static final int FORM=10, DASH=12, GRIND=9;
        /**
         * dir is frozen when the dash starts; ht stores the t at contact, so grind time is counted
         * from zero.
         */
        Model.Rasen m; Vec3 dir; LivingEntity hit; int ht;
        /**
         * rad grows 0.07 per power: at k = 2 it is 0.60 normally and 0.76 in chakra mode.
         */
        final boolean y; final double rad;
        public Rasengan(ServerLevel lv,LivingEntity p,float k){ super(lv,p,k); y=chakraMode(p); rad=(y?0.62:0.46)+0.07*k; }
        @Override boolean run(){
            // The model exists only from t==0, and every later branch calls m.at, so the task must
            // start at t = 0.
            if(t==0){ m=fx(new Model.Rasen(lv,y?1:0));
                sound(player.m_20182_(),SoundEvents.f_11767_,1.5f,1.8f); sound(player.m_20182_(),SoundEvents.f_11886_,0.5f,2.0f); }
            if(hit==null&&t<FORM){ // growing ball in hand
                // Scale (t+1)/FORM reaches full rad at t = 9.
                Vec3 h=hand(player,0.85); double s=(t+1.0)/FORM;
                m.at(h,rad*s,UP,0,1);
                if(t%3==0)MeshFx.ring(lv,h,player.m_20154_(),(float)rad*4,(float)rad*0.8f,0.18f,5,y?-1325412240:-1331109633);
                return false; }
            if(hit==null){ // dashing forward
                // dir is read once at t==FORM, so turning during the dash does not steer it.
                if(t==FORM){ dir=player.m_20154_(); Anim.play(player,"rasengan_dash");
                    sound(player.m_20182_(),SoundEvents.f_12317_,1.5f,0.6f); }
                // Dash speed is 1.45, with the vertical part clamped to at least -0.3 so a
                // downward look cannot make a steep dive.
                Vec3 v=dir.m_82490_(1.45); player.m_20334_(v.f_82479_,Math.max(-0.3,v.f_82480_),v.f_82481_);
                player.f_19864_=true; player.f_19789_=0;
                // Ball is carried 1.15 up and 1.05 ahead along dir.
                Vec3 ball=player.m_20182_().m_82520_(0,1.15,0).m_82549_(dir.m_82490_(1.05));
                m.at(ball,rad,UP,0,1);
                if(t%2==0)MeshFx.ring(lv,ball.m_82546_(dir.m_82490_(1.5)),dir,(float)rad,(float)rad*2.6f,0.2f,6,-1863780609);
                // The first foe within 1.5 of the ball becomes hit, and the break stops the scan
                // there.
                for(Entity e:lv.m_45933_(player,new AABB(ball,ball).m_82400_(1.5)))
                    if(foe(player,e)){hit=(LivingEntity)e;ht=t;sound(ball,SoundEvents.f_11998_,2,0.6f);break;}
                // With no contact, the dash ends at t = FORM+DASH = 22, or early once f_19862_ is
                // set after t = 12, and finishes with no target.
                if(hit==null&&(t>=FORM+DASH||(player.f_19862_&&t>FORM+2))){ finish(ball,null); return true; }
                return false; }
            // grinding into the target for a bit
            int g=t-ht; player.m_20256_(Vec3.f_82478_); player.f_19864_=true; player.f_19789_=0;
            // Ball sits in front of the target's middle, backed off along dir by half its m_20205_
            // plus 0.15.
            Vec3 ball=hit.m_20182_().m_82520_(0,hit.m_20206_()*0.5,0).m_82546_(dir.m_82490_(hit.m_20205_()*0.5+0.15));
            // Grows from rad to 1.7×rad as g goes from 0 to GRIND.
            m.at(ball,rad*(1+0.7*g/(double)GRIND),dir,0,1);
            hit.m_20256_(dir.m_82490_(0.04)); hit.f_19864_=true;
            // Even g values 0, 2, 4, 6 and 8 each deal 2 + power, so a full grind lands five ticks
            // of damage.
            if(g%2==0){ Big.dmg(this,hit,2f+power);
                MeshFx.ring(lv,ball,dir,(float)rad,(float)rad*4.5f,0.22f,6,y?-251670416:-257367809);
                MeshFx.speed(lv,ball,3.5f,5,WHITE); Fx.send(lv,ParticleTypes.f_123796_,ball.f_82479_,ball.f_82480_,ball.f_82481_,3,0.4,0.4,0.4,0.15); }
            if(g%3==0)sound(ball,SoundEvents.f_11886_,0.8f,1.6f+g*0.04f);
            // Grinding ends at g = 9 or as soon as the target is no longer m_6084_.
            if(g<GRIND&&hit.m_6084_())return false;
            finish(ball,hit); return true;
        }
        void finish(Vec3 at,LivingEntity tr){
            // Blast radius: 2.3 + 0.5·power, times 1.25 in chakra mode; power 1 gives 2.8, or 3.5
            // in chakra mode.
            float R=(float)(2.3+0.5*power)*(y?1.25f:1);
            // The target takes 26 + 18·power, is launched 3 + power along dir plus 0.6 up, and
            // gets a Trail task that follows its flight.
            if(tr!=null){ Big.dmg(this,tr,26+18*power); tr.m_20256_(dir.m_82490_(3+power).m_82520_(0,0.6,0)); tr.f_19864_=true; QuakeTasks.add(new Trail(lv,player,tr,y)); }
            MeshFx.toon(lv,at,R,20,y?3:1);
            Vec3 front=dir==null?player.m_20154_():dir;
            MeshFx.wave(lv,at,front,R*0.7f,0.32f,1.8f,10,y?-520105872:-524294401);
            for(int n=0;n<3;n++)MeshFx.ring(lv,at.m_82549_(front.m_82490_(n*0.9)),front,0.4f+n*0.4f,R*(1.4f+n*0.6f),0.28f,8+n*2,y?-251665248:-254216961);
            MeshFx.speed(lv,at,R*2.2f,8,WHITE); Gfx.flash(lv,at,R*1.6,y?16771232:14218495);
            // Area hit of radius 1.4·R around the impact point.
            blast(at,R*1.4,10+8*power,1.4,0.4,0);
            // Carves a sphere of radius 1.4 + 0.4·power, throwing about 35% of the blocks it
            // removes.
            carveBall(this,at,1.4+0.4*power,0.35f);
            Fx.shake(lv,at,30,3,10);
            sound(at,SoundEvents.f_11913_,2.5f,1.2f); sound(at,SoundEvents.f_215771_,1.4f,1.8f);
        }
    }
    /**
     * Follows a launched target, drawing rings along its motion.
     */
    static class Trail extends FTask{ final LivingEntity tr; final boolean y;
        Trail(ServerLevel l,LivingEntity q,LivingEntity tr,boolean y){super(l,q,1);this.tr=tr;this.y=y;}
        /**
         * Stops when tr is no longer m_6084_ or t passes 14.
         */
        @Override boolean run(){ if(!tr.m_6084_()||t>14)return true; Vec3 c=tr.m_20182_().m_82520_(0,tr.m_20206_()*0.5,0);
            // Rings are drawn only when squared speed is above 0.04 (speed above 0.2), aligned
            // with the motion, on even t.
            Vec3 v=tr.m_20184_(); if(v.m_82556_()>0.04&&t%2==0)MeshFx.ring(lv,c,v.m_82541_(),0.4f,1.8f,0.25f,6,y?-1325412240:-1327958785);
            if(t%3==0)Fx.send(lv,ParticleTypes.f_123796_,c.f_82479_,c.f_82480_,c.f_82481_,2,0.3,0.3,0.3,0.02); return false; }
    }

    /** clones pop out in a circle around you, more with power. the ones with the least life left go once you'd pass twelve. */
    public static class Clones extends FTask{
        public Clones(ServerLevel l,LivingEntity p,float k){super(l,p,k);}
        @Override boolean run(){
            // Nothing happens until t reaches 6; everything after runs in a single call.
            if(t<6)return false;
            // Spawn count is 4 + floor(2·power), capped at 8: power 1 gives 6, power 2 or more
            // gives 8.
            int want=Math.min(8,4+(int)(2*power));
            List<ShadowClone> mine=new ArrayList<>();
            // Gathers this caster's non-puppet ShadowClones within 64 blocks by comparing ownerId
            // with the caster's m_20148_.
            for(Entity e:lv.m_6249_(player,player.m_20191_().m_82400_(64),e->e instanceof ShadowClone))
                if(player.m_20148_().equals(((ShadowClone)e).ownerId())&&!((ShadowClone)e).puppet)mine.add((ShadowClone)e);
            // Ascending life, so the clones with the least life left come first.
            mine.sort((a,b)->Integer.compare(a.life,b.life));
            // Poofs enough of them to keep the total at 12 or fewer: with 10 existing and 6
            // wanted, the first 4 go; with 5 existing the bound is negative and none go.
            for(int i=0;i<mine.size()+want-12&&i<mine.size();i++)mine.get(i).poof();
            Vec3 c=player.m_20182_(),fw=Big.flat(player);
            for(int i=0;i<want;i++){
                // Angles are spread evenly, offset half a step from the facing angle, so with 6
                // clones they sit at ±30°, ±90° and ±150° and none lands straight ahead; the
                // distance is 2 to 3.2.
                double a=Math.atan2(fw.f_82481_,fw.f_82479_)+Math.PI*2*(i+0.5)/want,dist=2+r.m_188500_()*1.2;
                Vec3 at=Big.ground(lv,c.f_82479_+Math.cos(a)*dist,c.f_82481_+Math.sin(a)*dist,c.f_82480_+1);
                // If the ground found is more than 4 away vertically, the clone keeps the caster's
                // height.
                if(Math.abs(at.f_82480_-c.f_82480_)>4)at=new Vec3(at.f_82479_,c.f_82480_,at.f_82481_);
                // Lifetime is 600 + 200·power; each clone is pushed outward at 0.3 with 0.35 up.
                ShadowClone.spawn(lv,player,at,power,600+(int)(200*power),false).m_20334_(Math.cos(a)*0.3,0.35,Math.sin(a)*0.3);
            }
            MeshFx.toon(lv,c.m_82520_(0,1,0),2.6f,18,4); sound(c,SoundEvents.f_12291_,2,1.2f);
            return true;
        }
    }

    /** clones kick the target up four times, then you heel-drop it into the ground. */
    public static class Rendan extends FTask{
        /**
         * tg is the target entity; pt is the point used instead when there is none.
         */
        LivingEntity tg; Vec3 pt; final List<ShadowClone> cl=new ArrayList<>();
        boolean drop; int dt;
        /**
         * Shouted cumulatively, one more syllable per kick.
         */
        static final String[] CALL={"U!","ZU!","MA!","KI!"};
        public Rendan(ServerLevel l,LivingEntity p,float k){super(l,p,k);}
        @Override boolean persistent(){return true;}
        /**
         * Every position below follows the live target if there is one, otherwise the moving
         * fallback point.
         */
        Vec3 at(){return tg!=null?tg.m_20182_():pt;}
        @Override boolean run(){
            // f_19789_ is zeroed on every call for the whole move.
            player.f_19789_=0;
            if(t==0){
                // Picks the target at t==0 only, first through Big.lookTarget up to 24 away.
                tg=Big.lookTarget(lv,player,24);
                // if there's nothing in the crosshair grab the first foe close by
                if(tg==null)for(Entity e:lv.m_45933_(player,player.m_20191_().m_82400_(10)))
                    if(foe(player,e)){tg=(LivingEntity)e;break;}
                // Without a target, pt is the ground point 6 blocks ahead along Big.flat.
                pt=tg!=null?tg.m_20182_():Big.ground(lv,player.m_20185_()+Big.flat(player).f_82479_*6,player.m_20189_()+Big.flat(player).f_82481_*6,player.m_20186_());
                Vec3 c=at();
                // Four clones at quarter turns, each jittered by up to 0.4 rad, 1.8 out from the
                // target, lifetime 80.
                for(int i=0;i<4;i++){double a=Math.PI*i/2+r.m_188500_()*0.4;
                    cl.add(ShadowClone.spawn(lv,player,c.m_82520_(Math.cos(a)*1.8,0,Math.sin(a)*1.8),power,80,true));}
            }
            // clone kicks, one every 4 ticks
            if(t>=6&&t<=18&&(t-6)%4==0){
                // Kicks happen at t = 6, 10, 14 and 18, so i runs 0..3 and indexes both cl and
                // CALL; this relies on all four clones having been added.
                int i=(t-6)/4;Vec3 c=at();
                ShadowClone q=cl.get(i);double a=Math.PI*i/2+0.6;
                // The kicker is snapped 1.1 out and 0.6 below the target.
                Vec3 bp=c.m_82520_(Math.cos(a)*1.1,-0.6,Math.sin(a)*1.1);
                q.m_6021_(bp.f_82479_,bp.f_82480_,bp.f_82481_);
                // Yaw is set so the clone faces c, and the head and body angles are copied from
                // it.
                Vec3 fw=c.m_82546_(bp);q.m_146922_((float)Math.toDegrees(Math.atan2(-fw.f_82479_,fw.f_82481_)));q.m_5616_(q.m_146908_());q.f_20883_=q.m_146908_();q.m_146926_(-40);
                q.m_6674_(InteractionHand.MAIN_HAND);
                // Each kick lifts the target at 1.05; with no target the fallback point climbs 2.2
                // per kick instead.
                if(tg!=null){tg.f_19802_=0;Big.dmg(this,tg,5+3*power);tg.m_20334_(0,1.05,0);tg.f_19864_=true;}else pt=pt.m_82520_(0,2.2,0);
                Vec3 h=c.m_82520_(0,0.6,0);Gfx.hit(lv,h,16770720);MeshFx.speed(lv,h,2.6f,5,WHITE);
                MeshFx.ring(lv,h,UP,0.3f,2.2f,0.3f,6,-251658241);
                sound(h,SoundEvents.f_12314_,2,0.8f+i*0.1f);sound(h,SoundEvents.f_12313_,1.5f,1);
                // For i=2 this builds "U! ZU! MA!".
                StringBuilder s=new StringBuilder();for(int n=0;n<=i;n++)s.append(CALL[n]).append(' ');
                shout(lv,h,Component.m_237113_(s.toString().trim()).m_130944_(ChatFormatting.GOLD,ChatFormatting.BOLD));
            }
            // Until the drop, clones that have already kicked orbit 1.3 out, their angle advancing
            // 0.1 per t, each 0.2 lower than the last; clones reporting m_213877_ are skipped.
            if(t>6&&!drop)for(int i=0;i<cl.size()&&i<=(t-6)/4;i++){ShadowClone q=cl.get(i);if(q.m_213877_())continue;Vec3 c=at();double a=Math.PI*i/2+0.6+t*0.1;q.m_6021_(c.f_82479_+Math.cos(a)*1.3,c.f_82480_-1-i*0.2,c.f_82481_+Math.sin(a)*1.3);}
            // his own strike
            if(t==22){Vec3 c=at();player.m_6021_(c.f_82479_,c.f_82480_+2.6,c.f_82481_);player.m_20256_(Vec3.f_82478_);player.f_19864_=true;Anim.play(player,"heel_drop");
                // Shouted as the caster is placed 2.6 above the target.
                shout(lv,c,Component.m_237115_("shout.dorlelia.naruto_rendan_finish").m_130944_(ChatFormatting.GOLD,ChatFormatting.BOLD));
                sound(c,SoundEvents.f_12317_,2,0.6f);}
            // For t 23 to 25 the caster is held in place with a tiny upward drift.
            if(t>22&&t<26){player.m_20334_(0,0.02,0);player.f_19864_=true;}
            // At t = 26 the drop starts: dt marks it, the target is slammed down at 3.4 for 14 +
            // 10·power, and all clones are poofed.
            if(t==26){drop=true;dt=t;Vec3 c=at();if(tg!=null){tg.f_19802_=0;Big.dmg(this,tg,14+10*power);tg.m_20334_(0,-3.4,0);tg.f_19864_=true;}
                player.m_20334_(0,-2.4,0);player.f_19864_=true;
                MeshFx.crack(lv,c.m_82520_(0,1,0),UP,3,14,-3904);Gfx.flash(lv,c.m_82520_(0,1,0),3,16773312);sound(c,SoundEvents.f_12316_,2,0.5f);
                for(ShadowClone q:cl)q.poof();}
            // Without a target, the fallback point falls 3 per call.
            if(drop){Vec3 c=at();if(tg==null)pt=pt.m_82520_(0,-3,0);
                // Landing: target on ground or no longer m_6084_, or the fallback point inside a
                // block that is not m_60795_, or 20 past dt as a cap.
                if((tg!=null?(tg.m_20096_()||!tg.m_6084_()):!lv.m_8055_(BlockPos.m_274446_(pt)).m_60795_())||t-dt>20){
                    // Impact is placed on the ground below, searching from 1 above the current
                    // position.
                    Vec3 h=Big.ground(lv,c.f_82479_,c.f_82481_,c.f_82480_+1);
                    float R=3.5f+power;MeshFx.toon(lv,h,R,26,6);
                    QuakeTasks.add(new Big.Crater(lv,player,h,R,1.5+power*0.5,4,0.3f,null,0));
                    blast(h,R*1.3,10+8*power,1.4,0.5,0);Big.shakeAll(lv,h,50,4,14);
                    sound(h,SoundEvents.f_11668_,2,0.6f);sound(h,SoundEvents.f_11913_,3,0.9f);return true;}}
            // Hard cap: the move ends once t passes 70 even without landing.
            return t>70;
        }
        /**
         * Clones are poofed here too, so cutting the move short does not leave them behind.
         */
        @Override void cleanup(){for(ShadowClone q:cl)q.poof();cl.clear();super.cleanup();}
    }

    /** rasenshuriken: forms overhead, gets thrown, then bursts into a growing dome of slashes. */
    public static class Shuriken extends FTask{
        /**
         * FORM is when the throw happens; LIFE is how long the detonation dome lasts, counted from
         * bt.
         */
        static final int FORM=18, LIFE=34;
        Model.Rasen m; Vec3 pos,vel; boolean go,dead; int bt; float R;
        /**
         * gut records each UUID that has already taken the first-hit bonus.
         */
        final boolean y; final double rad; final Set<UUID> gut=new HashSet<>();
        /**
         * A fixed top byte ORed with 24 random low bits, passed as the first argument of every
         * dome this task draws.
         */
        final int d=0x5A000000|(int)(Math.random()*0xFFFFFF);
        Vec3 boom;
        /**
         * rad is 0.75 + 0.1 per power.
         */
        public Shuriken(ServerLevel l,LivingEntity p,float k){super(l,p,k);y=chakraMode(p);rad=0.75+0.1*k;}
        @Override boolean persistent(){return true;}
        @Override boolean run(){
            if(t==0){m=fx(new Model.Rasen(lv,y?4:2));sound(player.m_20182_(),SoundEvents.f_11767_,2,1.5f);}
            if(!go){ // growing ball, then it starts to spin, then he throws it
                // Held 1.05 above m_146892_ and 0.3 forward.
                Vec3 v=player.m_20154_(),h=player.m_146892_().m_82520_(0,1.05,0).m_82549_(v.m_82490_(0.3));
                // s hits full size at t = 8; spin stays 0 through t = 6, then climbs to 1 by t =
                // 17.
                double s=Math.min(1,(t+1)/8.1),spin=Math.max(0,Math.min(1,(t-6.3)/9.9));
                m.at(h,rad*s,v,spin,1);
                if(t%4==0)sound(h,SoundEvents.f_11886_,0.7f,2);
                // Spin rings only appear once spin is positive, from t = 7.
                if(t%3==0&&spin>0)MeshFx.ring(lv,h,v,(float)rad*3.2f,(float)rad*4.5f,0.08f,5,0x80FFFFFF);
                // At t = 18 the ball leaves h with velocity 1.7 along the look vector.
                if(t>=FORM){go=true;pos=h;vel=v.m_82490_(1.7);Anim.play(player,"throw");
                    sound(h,SoundEvents.f_12520_,2,0.7f);sound(h,SoundEvents.f_12317_,2,0.5f);}
                return false;
            }
            if(!dead){ // flying
                // Block ray from pos to the next position against colliders, ignoring fluids.
                Vec3 b=pos.m_82549_(vel); var bh=lv.m_45547_(new ClipContext(pos,b,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,player));
                Vec3 hit=bh.m_6662_()!=HitResult.Type.MISS?bh.m_82450_():null;
                // A foe within 1.3 of the segment's box overrides the block hit, snapping the ball
                // to its middle.
                for(Entity e:lv.m_45933_(player,new AABB(pos,b).m_82400_(1.3)))
                    if(foe(player,e)){hit=e.m_20182_().m_82520_(0,e.m_20206_()*0.5,0);break;}
                pos=hit!=null?hit:b; m.at(pos,rad,vel.m_82541_(),1,1);
                if(t%2==0)MeshFx.ring(lv,pos.m_82546_(vel.m_82490_(0.6)),vel.m_82541_(),(float)rad,(float)rad*3.5f,0.15f,6,-1863780609);
                if(t%5==0)sound(pos,SoundEvents.f_11886_,1,2);
                // Bursts on contact or after t passes 63; R is 7 + 2.5·power, times 1.2 in chakra
                // mode, so power 1 gives 9.5.
                if(hit!=null||t>63){dead=true;bt=t;boom=pos;R=(float)((7+2.5*power)*(y?1.2:1));
                    sound(pos,SoundEvents.f_215771_,4,1.3f);sound(pos,SoundEvents.f_11913_,4,0.8f);
                    MeshFx.shock(lv,pos,1,R*2.4f,18,-385875969);Gfx.flash(lv,pos,R*1.2,15267583);
                    Fx.shake(lv,pos,60,4,20);}
                return false;
            }
            // detonation: a growing dome of slashes catching everything inside
            int a=t-bt; float g=Math.min(1,(a+1)/6f); float cur=R*g;
            // The dome radius cur reaches R at a = 5 and stays there.
            MeshFx.dome(lv,d,boom,cur,6,y?-1593842008:-1596396289,0);
            // The model grows to 3.2×rad along with the dome.
            m.at(boom,rad*(1+2.2*g),UP,1,1);
            // Three slashes per call at random points inside 0.75·cur, each with a random
            // normalised facing from r.
            for(int i=0;i<3;i++){Vec3 p=boom.m_82549_(new Vec3(r.m_188583_(),r.m_188583_(),r.m_188583_()).m_82541_().m_82490_(cur*0.75*r.m_188500_()));
                Vec3 p2=new Vec3(r.m_188583_(),r.m_188583_(),r.m_188583_()).m_82541_();
                // The up vector is the cross product with UP, falling back to +X when the facing
                // is almost parallel to it.
                Vec3 up=p2.m_82537_(UP).m_82556_()<1e-3?new Vec3(1,0,0):p2.m_82537_(UP).m_82541_();
                MeshFx.slash(lv,p,p2,up,cur*(0.25f+r.m_188501_()*0.2f),i==0?0:4,6);}
            if(a%3==0)MeshFx.speed(lv,boom,cur,5,WHITE);
            if(a%4==0)sound(boom,SoundEvents.f_11886_,2.5f,1.4f+r.m_188501_()*0.4f);
            // hits everything inside every other tick, with extra damage on the first hit
            if(a%2==0)for(Entity e:lv.m_45933_(player,new AABB(boom,boom).m_82400_(cur)))
                if(foe(player,e)&&e.m_20182_().m_82554_(boom)<=cur){LivingEntity q=(LivingEntity)e;q.f_19802_=0;Big.dmg(this,q,3+1.5f*power+(gut.add(q.m_20148_())?10:0));Vec3 v=boom.m_82546_(q.m_20182_()).m_82490_(0.06);q.m_20256_(q.m_20184_().m_82490_(0.4).m_82549_(v).m_82520_(0,0.05,0));q.f_19864_=true;}
            // A single carve at a==3, radius R/2, throwing about 25% of the blocks it removes.
            if(a==3)carveBall(this,boom,R*0.5,0.25f);
            // Finishes at a = LIFE, 34 after the burst.
            if(a>=LIFE){MeshFx.toon(lv,boom,R*0.8f,24,4);Gfx.flash(lv,boom,R,16777215);sound(boom,SoundEvents.f_11913_,3,1.1f);return true;}
            return false;
        }
    }

    /** leap up with two clones, grow a huge ball overhead, then dive and slam it down. */
    public static class Oodama extends FTask{
        /**
         * R is 2.2 + 0.6·power, times 1.25 in chakra mode (power 1: 2.8 or 3.5).
         */
        final boolean y;final double R;final List<ShadowClone> help=new ArrayList<>();
        Model.Rasen m; Vec3 tg; boolean drop; int dt;
        public Oodama(ServerLevel l,LivingEntity p,float k){super(l,p,k);y=chakraMode(p);R=(2.2+0.6*k)*(y?1.25:1);}
        @Override boolean persistent(){return true;}
        @Override boolean run(){
            player.f_19789_=0;
            // The dive target is fixed once at t==0, from Fx.target up to 50 away.
            if(t==0){m=fx(new Model.Rasen(lv,y?1:0));tg=Fx.target(lv,player,50);
                // Launch: 1.25 up, keeping a quarter of the horizontal look direction.
                Vec3 v=player.m_20154_();player.m_20334_(v.f_82479_*0.25,1.25,v.f_82481_*0.25);player.f_19864_=true;
                sound(player.m_20182_(),SoundEvents.f_11886_,1.5f,1.1f);sound(player.m_20182_(),SoundEvents.f_11767_,2,0.9f);
                // two clones help shape the ball. they poof when the dive starts
                Vec3 fw=Big.flat(player),side=new Vec3(-fw.f_82481_,0,fw.f_82479_);
                // i = -1 and +1 put one clone 1.6 to each side, lifetime 40.
                for(int i=-1;i<=1;i+=2)help.add(ShadowClone.spawn(lv,player,player.m_20182_().m_82549_(side.m_82490_(1.6*i)),power,40,true));
            }
            if(!drop){
                // Ball centre sits above the head, 0.95·R higher.
                Vec3 h=player.m_20182_().m_82520_(0,player.m_20206_()+R*0.95,0);
                // Reaches full size at t = 13.
                m.at(h,R*Math.min(1,(t+1)/14.0),UP,0,1);
                // From t = 7 the rise is damped every call (horizontal halved, vertical ×0.15) so
                // the caster hangs in the air.
                if(t>6){player.m_20256_(player.m_20184_().m_82542_(0.5,0.15,0.5));player.f_19864_=true;}
                // clones hold the sides
                Vec3 fw=Big.flat(player),side=new Vec3(-fw.f_82481_,0,fw.f_82479_);
                // Clones are re-placed 1.4 to each side every call and copy the caster's yaw.
                for(int i=0;i<help.size();i++){ShadowClone q=help.get(i);Vec3 at=player.m_20182_().m_82549_(side.m_82490_(i==0?-1.4:1.4)).m_82520_(0,0.2,0);
                    q.m_6021_(at.f_82479_,at.f_82480_,at.f_82481_);q.m_146922_(player.m_146908_());q.m_5616_(player.m_146908_());q.m_146926_(-60);
                    // They swing on alternate beats: the first when t%6 is 0, the second when it
                    // is 3.
                    if(t%6==i*3)q.m_6674_(InteractionHand.MAIN_HAND);}
                if(t%2==0)MeshFx.ring(lv,h,new Vec3(Math.sin(t),1,Math.cos(t)).m_82541_(),(float)R*3,(float)R*1.1f,0.14f,7,y?-1862283152:-1866471681);
                if(t%4==0)sound(h,SoundEvents.f_11886_,1,1.4f);
                // At t = 16 the dive starts; the list is cleared after poofing, so cleanup has
                // nothing left to repeat.
                if(t>=16){drop=true;dt=t;
                    for(ShadowClone q:help)q.poof();help.clear();
                    Anim.play(player,"mochi_slam");
                    sound(h,SoundEvents.f_12317_,2,0.5f);}
                return false;
            }
            // diving at the target point
            Vec3 dv=tg.m_82546_(player.m_20182_());double ld=dv.m_82553_();
            // Heads straight for tg at a speed clamped to 1.2–2.4: 10 away gives 2.4, 1.5 away
            // gives 1.5; at about zero distance it goes straight down at 1.
            Vec3 f=ld<1e-3?new Vec3(0,-1,0):dv.m_82490_(1/ld).m_82490_(Math.min(2.4,Math.max(1.2,ld)));
            player.m_20256_(f);player.f_19864_=true;
            // Ball leads the caster by 0.85·R along the dive.
            Vec3 c=player.m_20182_().m_82520_(0,0.9,0);Vec3 at=c.m_82549_(f.m_82541_().m_82490_(R*0.85));
            m.at(at,R,UP,0,1);
            if(t%2==0)MeshFx.ring(lv,at.m_82546_(f.m_82541_().m_82490_(R)),f.m_82541_(),(float)R*0.6f,(float)R*1.8f,0.18f,6,-1863780609);
            // Impact when the caster is m_20096_, within 1.8 of tg, the block under the ball is
            // not m_60795_, or 30 past dt.
            boolean hit=player.m_20096_()||ld<1.8||!lv.m_8055_(BlockPos.m_274446_(at.m_82520_(0,-R*0.7,0))).m_60795_()||t-dt>30;
            if(hit){
                Vec3 h=Big.ground(lv,at.f_82479_,at.f_82481_,at.f_82480_);float k2=(float)R;
                MeshFx.toon(lv,h.m_82520_(0,1,0),k2*2.5f,30,y?3:1);
                MeshFx.dome(lv,0,h,k2*2.6f,12,y?-1862277464:-1866471681,0);
                MeshFx.shock(lv,h,1,k2*7,22,-387517185);
                for(int i=0;i<4;i++)MeshFx.ring(lv,h.m_82520_(0,0.5+i*0.6,0),UP,0.5f+i,k2*(2+i*0.9f),0.2f,10+i*3,y?-251665248:-254216961);
                // Crater radius is 4.5 + 1.8·power, with the power part scaled by 1.25 in chakra
                // mode.
                QuakeTasks.add(new Big.Crater(lv,player,h,4.5+1.8*power*(y?1.25:1),2.5+power,6,0.3f,null,0));
                blast(h,k2*3.4,30+20*power,2.2,1,0);Big.shakeAll(lv,h,80,6,22);
                // Small bounce after the slam, plus a 30-long effect at amplifier 3.
                player.m_20334_(0,0.55,0);player.f_19864_=true;player.m_7292_(new MobEffectInstance(MobEffects.f_19606_,30,3,false,false));
                sound(h,SoundEvents.f_11913_,5,0.7f);sound(h,SoundEvents.f_215771_,3,1.2f);sound(h,SoundEvents.f_11668_,2,0.5f);
                return true;}
            return false;
        }
        @Override void cleanup(){for(ShadowClone q:help)q.poof();help.clear();super.cleanup();}
    }

    /** tailed-beast bomb: charge a huge ball, compress it, fire it, then a giant blast dome. */
    public static class BeastBomb extends FTask{
        /**
         * CHARGE and COMPRESS are t spans before release; FLY caps flight length after ft; BOOM is
         * the dome life after bt.
         */
        static final int CHARGE=44, COMPRESS=14, FLY=60, BOOM=18;
        /**
         * R is 3.4 + 0.8·power; d is built like Shuriken's, with a different top byte.
         */
        Model.Rasen m; final double R; final int d=0x5B000000|(int)(Math.random()*0xFFFFFF);
        /**
         * ft and bt stay -1 until release and detonation; each is set exactly once.
         */
        Vec3 at,pos,dir; int ft=-1,bt=-1; float R2;
        public BeastBomb(ServerLevel l,LivingEntity p,float k){super(l,p,k);R=3.4+0.8*k;}
        @Override boolean persistent(){return true;}
        /**
         * Ahead by 3.4 + 0.6·R and up by 1.6 + 0.4·R from m_146892_, recomputed each call so the
         * ball follows the caster.
         */
        Vec3 spot(){return player.m_146892_().m_82549_(Big.flat(player).m_82490_(3.4+R*0.6)).m_82520_(0,1.6+R*0.4,0);}
        @Override boolean run(){
            if(t==0){m=fx(new Model.Rasen(lv,3));Big.announce(lv,"message.dorlelia.bijuudama",ChatFormatting.DARK_PURPLE);
                // Effect length 120 covers the 58-long charge and compress.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_,120,3,false,false));
                sound(player.m_20182_(),SoundEvents.f_215772_,6,0.6f);sound(player.m_20182_(),SoundEvents.f_11739_,6,0.5f);
                Big.shakeAll(lv,player.m_20182_(),60,2,CHARGE);}
            // Charge and compress both run while t < 58.
            if(ft<0&&t<CHARGE+COMPRESS){
                // Horizontal speed is zeroed and upward speed removed every call; only falling is
                // kept.
                player.m_20334_(0,Math.min(0,player.m_20184_().f_82480_),0);player.f_19864_=true;
                at=spot();
                if(t<CHARGE){
                    // Grows from 0.25·R to R across the charge.
                    double s=(t+1.0)/CHARGE;m.at(at,R*(0.25+0.75*s),UP,0,1);
                    // lines from far out coming in
                    for(int i=0;i<2;i++){Vec3 p=at.m_82549_(new Vec3(r.m_188583_(),r.m_188583_()*0.6,r.m_188583_()).m_82541_().m_82490_(10+r.m_188500_()*8));
                        int c=r.m_188503_(3)==0?-724737:r.m_188499_()?-10870608:-46480;
                        MeshFx.beam(lv,0,p,at,0.07f+r.m_188501_()*0.08f,5,c,1);}
                    if(t%6==0)MeshFx.ring(lv,player.m_20182_().m_82520_(0,0.2,0),UP,6,0.5f,0.15f,10,-1336270672);
                    if(t%8==0)sound(at,SoundEvents.f_11768_,4,0.5f);
                }else{
                    // Compression shrinks the ball to 0.35·R while spin rises from 0 to 1.
                    double s=(t-CHARGE+1.0)/COMPRESS;m.at(at,R*(1-0.65*s),UP,s,1);
                    if(t%3==0)MeshFx.ring(lv,at,UP,(float)R*2.5f,(float)R*0.4f,0.2f,5,-793747201);
                    if(t==CHARGE){sound(at,SoundEvents.f_215772_,6,1.2f);Anim.play(player,"double_thrust");}
                }
                return false;
            }
            // Release runs once, when t reaches 58; the ball starts from the last spot and dir is
            // frozen.
            if(ft<0){ // out of hands
                ft=t;pos=at;dir=player.m_20154_();
                sound(at,SoundEvents.f_215771_,8,0.5f);sound(at,SoundEvents.f_11896_,6,0.5f);
                MeshFx.shock(lv,at,1,14,16,-525303553);
                // Recoil of 0.9 opposite dir plus 0.2 up.
                Vec3 back=dir.m_82490_(-0.9);player.m_5997_(back.f_82479_,0.2,back.f_82481_);player.f_19864_=true;
            }
            if(bt<0){ // flying
                // Moves 2.6 per call, with a block ray over each step.
                Vec3 b=pos.m_82549_(dir.m_82490_(2.6));var bh=lv.m_45547_(new ClipContext(pos,b,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,player));
                Vec3 hit=bh.m_6662_()!=HitResult.Type.MISS?bh.m_82450_():null;
                // Foes within R/2 of the step's box stop the ball at their middle.
                for(Entity e:lv.m_45933_(player,new AABB(pos,b).m_82400_(R*0.5)))if(foe(player,e)){hit=e.m_20182_().m_82520_(0,e.m_20206_()*0.5,0);break;}
                // 0.35·R matches the size the compression ended at.
                pos=hit!=null?hit:b;m.at(pos,R*0.35,UP,1,1);
                if((t-ft)%2==0)MeshFx.ring(lv,pos.m_82546_(dir.m_82490_(2)),dir,(float)R*0.4f,(float)R*1.8f,0.25f,8,-1067835216);
                // Detonates on contact or once more than 60 have passed since ft; R2 is 16 +
                // 6·power.
                if(hit!=null||t-ft>FLY){bt=t;R2=16+6*power;
                    // detonation flash
                    MeshFx.toon(lv,pos,R2*0.75f,40,1);MeshFx.toon(lv,pos.m_82520_(0,R2*0.15,0),R2*0.5f,40,0);
                    MeshFx.shock(lv,pos,2,R2*3.5f,30,-385875969);Gfx.flash(lv,pos,40,16777215);
                    // crater
                    Vec3 floor=Big.ground(lv,pos.f_82479_,pos.f_82481_,pos.f_82480_);
                    // A crater is queued only if the burst is less than 0.6·R2 above the floor:
                    // power 1 gives R2 = 22, so within 13.2.
                    if(pos.f_82480_-floor.f_82480_<R2*0.6)QuakeTasks.add(new Big.Crater(lv,player,floor,R2*0.75,R2*0.35,14,0.2f,null,0.02f));
                    for(Entity e:lv.m_45933_(player,new AABB(pos,pos).m_82400_(R2*1.3))){
                        // The box is only a coarse filter; the exact distance must also be within
                        // 1.3·R2.
                        if(!foe(player,e))continue;double dd=e.m_20182_().m_82554_(pos);if(dd>R2*1.3)continue;
                        // Non-player casters deal 45% of the damage.
                        float s=player instanceof Player?1:0.45f;
                        // Damage falls linearly to half at the edge: power 1 from a player gives
                        // 140 at the centre and 70 at 1.3·R2.
                        Big.dmg(this,(LivingEntity)e,(float)((90+50*power)*s*(1-0.5*dd/(R2*1.3))));
                        // Pushed 4 outward and 1.5 up; an entity within 0.1 of the centre gets UP,
                        // which gives no horizontal push.
                        Vec3 v=dd<0.1?UP:e.m_20182_().m_82546_(pos).m_82541_();e.m_5997_(v.f_82479_*4,1.5,v.f_82481_*4);e.f_19864_=true;
                    }
                    Big.shakeAll(lv,pos,140,9,BOOM+22);
                    sound(pos,SoundEvents.f_11913_,10,0.5f);sound(pos,SoundEvents.f_12090_,10,0.5f);sound(pos,SoundEvents.f_215771_,8,0.4f);
                    // The model is removed here; the dome phase after it is drawn only with
                    // MeshFx.
                    m.remove();
                }
                return false;
            }
            // blast dome grows
            int a=t-bt;float cur=R2*Math.min(1,(a+1)/10f);
            // The colour changes once the dome is full size at a = 10.
            MeshFx.dome(lv,d,pos,cur,8,a<10?-1058475777:-2134320897,1);
            if(a%3==0)MeshFx.ring(lv,pos,UP,cur*0.8f,cur*1.6f,0.12f,8,-1056964609);
            // A single carve at a==4, radius 0.45·R2, throwing about 15% of the blocks it removes.
            if(a==4)carveBall(this,pos,R2*0.45,0.15f);
            // The move ends BOOM (18) after detonation.
            return a>=BOOM;
        }
    }
}
