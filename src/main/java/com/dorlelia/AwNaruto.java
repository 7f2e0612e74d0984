/*
 * Builds the task object for a chosen technique id and holds five technique classes. Each class
 * moves through its phases inside run(), which returns false while it should keep going and true
 * when it is finished. Each class makes its models when t is 0. After that, the phase depends on
 * fields such as thrown, boom, split or landed, and on how far t has moved past a stored value.
 * The static stop helper sweeps a moving orb against blocks and foes. Planetary, LavaShuriken and
 * BeastShuriken use it to decide where a flying orb halts.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/* ======================== NARUTO TECHNIQUES ========================
 * Planetary rasengan, seeking orbs, super barrage, lava shuriken,
 * beast shuriken; anything else falls back to the fox spirit. */
public final class AwNaruto {
  private AwNaruto(){}

  /**
   * Colour constants packed as ARGB ints with a full 0xFF alpha byte on top, passed as colour
   * arguments to the effect helpers.
   */
  static final int GOLD=0xFFFFC850, CHAKRA=0xFFFF9A2E, LAVA=0xFFFF6A20,
      VIOLET=0xFF8A40FF, INK=0xFF2A2238;

  /**
   * Ids 0 to 4 pick a technique; any other id, negative ones included, falls back to
   * FoxTasks.FoxSpirit.
   */
  static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity p, float pw) {
    return switch (id) {
      case 0 -> new Planetary(lv,p,pw);
      case 1 -> new SeekingOrbs(lv,p,pw);
      case 2 -> new SuperBarrage(lv,p,pw);
      case 3 -> new LavaShuriken(lv,p,pw);
      case 4 -> new BeastShuriken(lv,p,pw);
      default -> new FoxTasks.FoxSpirit(lv,p,pw);
    };
  }

  /** sweeps a technique orb from {@code from} to {@code to}: returns the block
   *  hit, or the nearest point on the path where a foe comes within
   *  {@code reach}, whichever is closer; null when the path is clear. */
  static Vec3 stop(AwBase b, Vec3 from, Vec3 to, double reach){
    // Block collision for the segment: colliders only, fluids ignored, with b.player passed into
    // the clip context.
    BlockHitResult bh=b.lv.m_45547_(new ClipContext(from,to,
      ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,b.player));
    // The block hit point, or null when the ray missed, is the first candidate stop.
    Vec3 stop=bh.m_6662_()!=HitResult.Type.MISS?bh.m_82450_():null;
    // L is the segment length; a segment shorter than 1e-4 skips the foe pass, which keeps the
    // division by L below from blowing up.
    Vec3 d=to.m_82546_(from);double L=d.m_82553_();
    // Candidates are gathered around the segment midpoint with radius L/2+reach+1, which covers
    // every point of the segment plus the reach.
    if(L>1e-4)for(LivingEntity e:b.foes(from.m_82549_(to).m_82490_(0.5),L/2+reach+1)){
      // t projects the foe centre onto the segment as a distance from `from`, clamped to 0..L.
      // Example: from (0,0,0) to (4,0,0) with a foe centre at (3,1,0) gives dot 12, t=12/4=3,
      // closest point (3,0,0) at distance 1.
      Vec3 c=b.mid(e);double t=Math.max(0,Math.min(L,c.m_82546_(from).m_82526_(d)/L));
      // A foe counts when the closest point is within reach plus half its width. Continuing the
      // example with reach 1.2 and width 0.6, the limit is 1.5 and 1 passes. It replaces the
      // current stop only if it lies nearer to `from`, so the earliest contact wins.
      if(c.m_82554_(from.m_82549_(d.m_82490_(t/L)))<reach+e.m_20205_()*0.5&&(stop==null||t<stop.m_82554_(from)))
        stop=from.m_82549_(d.m_82490_(t/L));
    }
    // Null means neither a block nor a foe was met, and callers then move the full step.
    return stop;
  }

  //--- PLANETARY RASENGAN: hold it out, throw it, it bursts into three moons ---

  public static class Planetary extends AwBase {
    /**
     * Only MOONS/4, which is 3, moons are ever spawned, matching the three-slot arrays; FORM is
     * how long t stays in the held phase.
     */
    static final int FORM=16, MOONS=12;
    Model.Rasen orb; final Model.Rasen[] moon=new Model.Rasen[3];
    final Vec3[] mp=new Vec3[3],mv=new Vec3[3];
    /**
     * boom stays -1 until the burst and then stores the t of the burst; flight counts the calls
     * made while airborne.
     */
    Vec3 pos,vel,boomAt;boolean thrown;int flight,boom=-1;double R;
    public Planetary(ServerLevel l,LivingEntity p,float pw){super(l,p,pw);}
    boolean persistent(){return true;}
    boolean run(){
      // The radius scales with power, e.g. power 2 gives R=1.5.
      if(t==0){orb=fx(new Model.Rasen(lv,5));R=1.2+0.15*power;
        sound(player.m_20182_(),SoundEvents.f_11767_,2f,1.2f);}
      // Held 2.2 along the look vector from the eye and 0.8 higher. g ramps as (t+1)/FORM, so the
      // orb is half size at t=7 and full size from t=15.
      if(!thrown){Vec3 c=eye().m_82549_(look().m_82490_(2.2)).m_82520_(0,0.8,0);
        double g=Math.min(1,(t+1)/(double)FORM);
        orb.at(c,R*g,UP,0,1);
        if(t%3==0)MeshFx.ring(lv,c,UP,(float)(R*2.2*g),(float)(R*2.5*g),0.06f,4,GOLD);
        if(t%4==0)sound(c,SoundEvents.f_11886_,0.8f,1.8f);
        Fx.send(lv,ParticleTypes.f_123810_,c.f_82479_,c.f_82480_,c.f_82481_,2,R*1.5,R*0.5,R*1.5,0.02);
        // Once t reaches FORM, the orb leaves from the held point at 1.4 along the look direction
        // per call.
        if(t>=FORM){thrown=true;pos=c;vel=look().m_82490_(1.4);
          Anim.play(player,"throw");
          sound(c,SoundEvents.f_12520_,2f,0.6f);}
        return false;}
      if(boom<0){// flight: drags foes along, stops on a block, a foe or after 40 ticks
        // Each call moves by vel, and the sweep uses radius R, so the orb halts at the first block
        // or foe in the step.
        flight++;Vec3 to=pos.m_82549_(vel);Vec3 stop=AwNaruto.stop(this,pos,to,R);
        // Nearby foes take damage every third t, and their velocity is replaced by 0.85 of the
        // orb's plus a 0.3 pull toward its centre, so they are dragged along.
        for(LivingEntity e:foes(pos,R*2.6+1)){
          if(t%3==0){hit(e,5+2*power);Gfx.hit(lv,mid(e),0xFFD070);}
          Vec3 pull=pos.m_82546_(mid(e)).m_82541_().m_82490_(0.3);
          e.m_20256_(vel.m_82490_(0.85).m_82549_(pull));e.f_19864_=true;}
        // Snapping to the stop point keeps the orb from passing through what it touched.
        pos=stop!=null?stop:to;orb.at(pos,R,UP,0,1);
        if(t%2==0)MeshFx.ring(lv,pos.m_82546_(vel.m_82490_(0.5)),vel.m_82541_(),
          (float)R,(float)R*3f,0.12f,6,0x90FFE6A0);
        if(t%5==0)sound(pos,SoundEvents.f_11886_,1f,1.6f);
        if(stop==null&&flight<40)return false; // keeps streaking until it hits or runs out
        // Recording boom sends later calls to the moon branch, and boomAt fixes the burst centre.
        boom=t;boomAt=pos;
        impact(boomAt,(float)(3+0.5*power),3,GOLD,false);
        NarutoTasks.carveBall(this,boomAt,2.5+0.3*power,0.35f);
        hitAll(boomAt,5+power,40+15*power,1.4,0.8);
        orb.at(boomAt,0,UP,0,1);// the sphere splits into three moons
        // side is perpendicular to the flight direction and UP; a near-vertical throw makes that
        // cross product vanish, so the x axis is used instead.
        Vec3 fwd=vel.m_82541_(),side=fwd.m_82537_(UP).m_82556_()<1e-4?
          new Vec3(1,0,0):fwd.m_82537_(UP).m_82541_();
        for(int m=0;m<MOONS/4;m++){
          // Angles 0, 120 and 240 degrees. Moon 0 gets side*1 + up*0.4 + fwd*0.4, normalised to
          // speed 1.1.
          double a=Math.PI*2*m/(MOONS/4);
          moon[m]=fx(new Model.Rasen(lv,1));
          mp[m]=boomAt;
          mv[m]=side.m_82490_(Math.cos(a)).m_82549_(UP.m_82490_(0.4+Math.sin(a)*0.6))
            .m_82549_(fwd.m_82490_(0.4)).m_82541_().m_82490_(1.1);
        }
        // Returning false here lets the moons start moving on the next call.
        sound(boomAt,SoundEvents.f_215771_,3f,1.4f);return false;}
      // three moons drift out, then burst
      int tt=t-boom;
      for(int m=0;m<MOONS/4;m++){
        // For 12 calls each moon keeps 0.88 of its speed and drops 0.06, so it arcs outward and
        // down.
        if(tt<12){mp[m]=mp[m].m_82549_(mv[m]);mv[m]=mv[m].m_82490_(0.88).m_82520_(0,-0.06,0);
          moon[m].at(mp[m],R*0.45,UP,0,1);
          Fx.send(lv,ParticleTypes.f_123810_,mp[m].f_82479_,mp[m].f_82480_,mp[m].f_82481_,2,0.2,0.2,0.2,0.01);
        }else if(tt==12){
          moon[m].at(mp[m],0,UP,0,1);
          MeshFx.toon(lv,mp[m],2.6f,16,3);
          MeshFx.shock(lv,mp[m],0.5f,7f,10,GOLD);
          NarutoTasks.carveBall(this,mp[m],1.6,0.3f);
          hitAll(mp[m],4.5,20+8*power,1.1,0.7);
          sound(mp[m],SoundEvents.f_11913_,2.5f,1.3f);}}
      // The task ends two calls after the moon bursts.
      return tt>=14;
    }
  }

  //--- SEEKING ORBS: orbiting stars hunt the nearest foe, then gather and drop ---

  public static class SeekingOrbs extends AwBase {
    /**
     * DUR-FUSE sets when the orbiting phase ends; EVERY is the spacing of star launches.
     */
    static final int N=9,DUR=240,FUSE=22,EVERY=9; // orbiting stars
    final Model.Rasen[] orb=new Model.Rasen[N];
    final Vec3[] pos=new Vec3[N];
    final LivingEntity[] tgt=new LivingEntity[N];
    /**
     * While flying, out counts up from 1, and that count limits each flight.
     */
    final int[] out=new int[N]; // 0 idle,>0 flying,-1 returning
    Vec3 apex,fall;int launched;
    public SeekingOrbs(ServerLevel l,LivingEntity p,float pw){super(l,p,pw);}
    boolean persistent(){return true;}
    /**
     * Home slots lie on a circle of radius 1.7 in the plane of side() and vertical, 0.9 behind the
     * player at 62% of their height. The circle rotates 0.03 rad for each step of t.
     */
    Vec3 home(int i){Vec3 f=flat(),rt=side();double a=Math.PI*2*i/N+t*0.03;
      return player.m_20182_().m_82520_(0,player.m_20206_()*0.62,0)
        .m_82546_(f.m_82490_(0.9)).m_82549_(rt.m_82490_(Math.cos(a)*1.7))
        .m_82520_(0,Math.sin(a)*1.7,0);}
    boolean run(){
      if(t==0){for(int i=0;i<N;i++){orb[i]=fx(new Model.Rasen(lv,8));pos[i]=home(i);}
        sound(player.m_20182_(),SoundEvents.f_12376_,2f,0.6f);
        sound(player.m_20182_(),SoundEvents.f_11736_,2f,0.5f);}
      // With these constants grace is 218.
      int grace=DUR-FUSE; // orbiting phase: swat incoming projectiles, launch stars
      if(t<grace){
        for(Projectile pr:lv.<Projectile>m_45976_(Projectile.class,
            player.m_20191_().m_82400_(4.5))){
          // Projectiles owned by the player are left alone.
          if(pr.m_19749_()==player)continue;
          Vec3 pc=pr.m_20182_();
          Fx.send(lv,ParticleTypes.f_123765_,pc.f_82479_,pc.f_82480_,pc.f_82481_,8,0.2,0.2,0.2,0.02);
          MeshFx.ring(lv,pc,pr.m_20184_().m_82556_()<1e-4?UP:pr.m_20184_().m_82541_(),
            0.2f,1.4f,0.12f,6,INK);
          sound(pc,SoundEvents.f_144212_,1.5f,0.6f);
          pr.m_146870_();}
        // Launches start at t=EVERY and happen only when some foe is within 28. The scan starts
        // after the last launched star, so stars take turns. launched can reach N, and the modulo
        // wraps it.
        if(t%EVERY==0&&t>=EVERY){LivingEntity v=nearest(player.m_20182_(),28,Set.of());
          if(v!=null)for(int i=0;i<N;i++){int k=(launched+i)%N;
            if(out[k]==0){out[k]=1;tgt[k]=v;launched=k+1;
              sound(pos[k],SoundEvents.f_215778_,1f,1.6f);break;}}}
        for(int i=0;i<N;i++){
          // Each star fades in over 6 steps starting at t=i, so star 8 reaches full size at t=14.
          double g=Math.max(0,Math.min(1,(t-i)/6.0));
          Vec3 h=home(i);
          if(out[i]>0){LivingEntity e=tgt[i];
            // A flight is abandoned when the target is null or dead, or after 28 steps, and the
            // star then returns home.
            if(e==null||!e.m_6084_()||++out[i]>28)out[i]=-1;
            else{
              Vec3 d=mid(e).m_82546_(pos[i]);double L=d.m_82553_();
              // The step factor min(1, 2.3/L) moves 2.3 toward the target or lands on it: L=5
              // moves 2.3, L=1.5 moves the whole way.
              pos[i]=pos[i].m_82549_(d.m_82490_(Math.min(1,2.3/Math.max(L,1e-3))));
              // Contact is within 1.3 plus the target's width; striking sends the star home.
              if(L<1.3+e.m_20205_()){strike(e,pos[i]);out[i]=-1;}
              if(t%2==0)MeshFx.beam(lv,0,pos[i],pos[i].m_82546_(d.m_82541_().m_82490_(1.5)),
                0.12f,3,0xC03A3050,1);}
          }else if(out[i]<0){Vec3 d=h.m_82546_(pos[i]);double L=d.m_82553_();
            // Returning stars travel 1.8 per step and snap to home and idle within 1.6.
            if(L<1.6){out[i]=0;pos[i]=h;}
            else pos[i]=pos[i].m_82549_(d.m_82490_(1.8/L));}else pos[i]=h;
          orb[i].at(pos[i],0.38*g,UP,0,1);
        }
        return false;}
      // k counts calls from the start of the finale.
      int k=t-grace; // finale: stars gather at the apex, one swollen orb drops on the target
      if(k==0){LivingEntity v=nearest(player.m_20182_(),32,Set.of());
        // With no foe within 32, the drop point is 10 ahead along flat().
        Vec3 ax=v!=null?v.m_20182_():player.m_20182_().m_82549_(flat().m_82490_(10));
        // The apex sits 9 above the ground point under the target.
        fall=ground(ax.f_82479_,ax.f_82481_,ax.f_82480_+1);apex=fall.m_82520_(0,9,0);
        sound(apex,SoundEvents.f_12377_.m_203334_(),3f,0.5f);}
      // q runs 0.1..1 and is squared for ease-in. Star 0 swells to 0.38+1.6=1.98 while the others
      // shrink to 0.38*0.4.
      if(k<10){double q=(k+1)/10.0;
        for(int i=0;i<N;i++){
          orb[i].at(pos[i].m_165921_(apex,q*q),i==0?0.38+1.6*q:0.38*(1-q*0.6),UP,0,1);}
        // At k 9 every star except star 0 is set to size 0.
        if(k==9)for(int i=1;i<N;i++)orb[i].at(apex,0,UP,0,1);
        return false;}
      // For k 10..15, q runs from 1/6 to 1, bringing the big orb down from the apex to 1.9 above
      // the ground point.
      if(k<16){double q=(k-9)/6.0;
        orb[0].at(apex.m_165921_(fall.m_82520_(0,1.9,0),q*q),2,UP,0,1);return false;}
      if(k==16){orb[0].at(fall,0,UP,0,1);
        impact(fall.m_82520_(0,1,0),5+power*0.4f,2,INK,false);
        MeshFx.ring(lv,fall.m_82520_(0,0.3,0),UP,1,16,0.3f,14,0xFFC8C0E0);
        // Foes in the blast get a strike plus an extra hit.
        for(LivingEntity e:foes(fall,8+power)){strike(e,fall);hit(e,32+12*power);}
        sound(fall,SoundEvents.f_215771_,3f,0.5f);}
      // Ends at k 20, which is t 238.
      return k>=20;
    }
    void strike(LivingEntity e,Vec3 at){
      // Iterates over a copy, so removing effects does not change the collection being looped
      // over; only effects whose type passes m_19486_ are removed.
      for(MobEffectInstance in:new ArrayList<>(e.m_21220_()))
        if(in.m_19544_().m_19486_())e.m_21195_(in.m_19544_());
      MobEffect nul=GojoTasks.neutralization();
      // Neutralization is applied for 100 only when GojoTasks provides it.
      if(nul!=null)e.m_7292_(new MobEffectInstance(nul,100,0,false,false));
      hit(e,18+6*power);Vec3 c=mid(e);
      // The knock is horizontal, away from `at`, at strength 0.9, plus 0.4 upward.
      knock(e,c.m_82546_(at).m_82542_(1,0,1).m_82541_().m_82490_(0.9).m_82520_(0,0.4,0));
      MeshFx.ring(lv,c,UP,0.3f,3f,0.15f,8,0xFFC8C0E0);
      MeshFx.shock(lv,c,0.3f,3f,8,INK);
      Fx.send(lv,ParticleTypes.f_123765_,c.f_82479_,c.f_82480_,c.f_82481_,10,0.3,0.4,0.3,0.05);
      sound(c,SoundEvents.f_11668_,1.2f,0.5f);
    }
  }

  //--- SUPER BARRAGE: chakra arms slam giant rasengan around the target ---

  public static class SuperBarrage extends AwBase {
    /**
     * Slam s lands at t = GROW + s*GAP, so slam 0 is at 14 and slam 7 at 49.
     */
    static final int GROW=14,SLAMS=8,GAP=5,SWING=4; // four arms, two slams each
    final Model.Rasen[] ball=new Model.Rasen[SWING];
    LivingEntity tg;Vec3 c;double R;
    public SuperBarrage(ServerLevel l,LivingEntity p,float pw){super(l,p,pw);}
    boolean persistent(){return true;}
    Vec3 shoulder(){return player.m_20182_().m_82520_(0,player.m_20206_()*0.72,0)
      .m_82546_(flat().m_82490_(0.35));}
    /**
     * Arms 0 and 1 sit on one side and 2 and 3 on the other, at 2.2 or 3.8 out and 3.0 or 4.4 up,
     * with a small bob driven by t and k.
     */
    Vec3 raised(int k){double sd=(k<2?-1:1)*(2.2+k%2*1.6);
      return shoulder().m_82549_(side().m_82490_(sd))
        .m_82520_(0,3.0+k%2*1.4+Math.sin(t*0.2+k)*0.3,0).m_82546_(flat().m_82490_(0.8));}
    /**
     * Slams 0..6 ring the centre at angle s*2.4+0.3 and distance 3.5 or 5.
     */
    Vec3 land(int s){if(s==7)return c; // the final slam lands on the target
      double a=s*2.4+0.3,d=3.5+s%2*1.5;
      return ground(c.f_82479_+Math.cos(a)*d,c.f_82481_+Math.sin(a)*d,c.f_82480_+2);}
    boolean run(){
      if(t==0){for(int i=0;i<SWING;i++)ball[i]=fx(new Model.Rasen(lv,1));
        // Target choice: aimed within 40, else nearest within 24, else the aim point at 28.
        tg=aimed(40);if(tg==null)tg=nearest(player.m_20182_(),24,Set.of());
        Vec3 ax=tg!=null?tg.m_20182_():aim(28);
        c=ground(ax.f_82479_,ax.f_82481_,ax.f_82480_+1);
        R=1.8+0.25*power;
        sound(player.m_20182_(),SoundEvents.f_11705_,2f,0.5f);}
      // The centre tracks a living target until t 45. The last drop begins at t 45, so the final
      // slam lands where the target stood then.
      if(tg!=null&&tg.m_6084_()&&t<45)c=ground(tg.m_20185_(),tg.m_20189_(),tg.m_20186_()+1);
      // end is 14+7*5=49.
      int end=GROW+(SLAMS-1)*GAP;
      for(int i=0;i<SWING;i++){
        Vec3 p=raised(i);double g=R*Math.min(1,(t+1-i*2)/(double)GROW);
        // Arm i handles slams i and i+4, e.g. arm 0 slams at t 14 and 34.
        for(int s=i;s<SLAMS;s+=SWING){
          int st=GROW+s*GAP;
          // In the 4 calls before a slam, the ball eases (q squared) from its raised spot to R*0.6
          // above the landing point.
          if(t>st-4&&t<=st){double q=(t-(st-4))/4.0;
            p=p.m_165921_(land(s).m_82520_(0,R*0.6,0),q*q);} // the drop
          else if(t>st&&t<=st+6)p=land(s).m_82520_(0,R*0.6,0).m_165921_(p,(t-st)/6.0);
          if(t==st)slam(s);}
        // after the last slam the arms vanish; the final one lingers a little longer
        boolean raisedArm=(t>end+4&&i!=SWING-1)||t>end+8;
        ball[i].at(p,raisedArm?0:Math.max(0,g)*(t>end&&i==SWING-1?1.4:1),UP,0,1);
        if(raisedArm)continue;
        if(t%2==0)arm(shoulder(),p,i);
      }
      if(t<GROW&&t%3==0)sound(player.m_20182_(),SoundEvents.f_11886_,1f,1.8f);
      // Ends at t 59.
      return t>=end+10;
    }
    void arm(Vec3 a,Vec3 b,int seed){
      // Control point for a quadratic Bezier: 2.2 above the shoulder-to-ball midpoint, pushed 1.2
      // to the arm's side.
      Vec3 arc=a.m_82549_(b).m_82490_(0.5).m_82520_(0,2.2,0).m_82549_(side().m_82490_((seed<2?-1:1)*1.2)); // raised bow
      Vec3 pt=a;
      // Six segments taper from 0.385 to 0.21 in width and alternate colours.
      for(int j=1;j<=6;j++){double u=j/6.0;
        Vec3 q=a.m_82490_((1-u)*(1-u)).m_82549_(arc.m_82490_(2*u*(1-u))).m_82549_(b.m_82490_(u*u));
        MeshFx.beam(lv,0,pt,q,(float)(0.42-0.035*j),3,j%2==0?CHAKRA:0xFFFFB040,1);
        pt=q;}
    }
    void slam(int s){
      Vec3 at=land(s);boolean big=s==7; // the final slam is the big one
      if(big){
        impact(at.m_82520_(0,0.5,0),(float)R*2.4f,3,GOLD,true);
        NarutoTasks.carveBall(this,at,R*1.5,0.4f);
        hitAll(at,R+5,40+14*power,1.6,1.1);
        MeshFx.beam(lv,0,at,at.m_82520_(0,40,0),(float)R,16,GOLD,0);
      }else{MeshFx.toon(lv,at.m_82520_(0,0.5,0),(float)R*1.6f,16,3);
        MeshFx.shock(lv,at.m_82520_(0,0.5,0),0.5f,(float)R*4f,10,GOLD);
        MeshFx.ring(lv,at.m_82520_(0,0.3,0),UP,(float)R,(float)R*4.5f,0.25f,10,0xFFFFFFFF);
        NarutoTasks.carveBall(this,at,R*0.9,0.35f);
        hitAll(at,R+2.5,16+6*power,0.8,0.9);
        Fx.shake(lv,at,40,3f,6);}
      sound(at,SoundEvents.f_11913_,big?5f:2.5f,big?0.8f:1.2f);
      sound(at,SoundEvents.f_11886_,2f,1.6f);
    }
  }

  //--- LAVA SHURIKEN: lava ball arcs onto the target and shatters into burning shards ---

  public static class LavaShuriken extends AwBase {
    static final int FORM=16,ARC=18,N=16;
    Model.Rasen big;final List<Model.Rasen> small=new ArrayList<>();
    final List<Vec3[]> bits=new ArrayList<>();final List<Boolean> live=new ArrayList<>();
    Vec3 start,goal,pos;int split=-1;
    public LavaShuriken(ServerLevel l,LivingEntity p,float pw){super(l,p,pw);}
    boolean persistent(){return true;}
    boolean run(){
      if(t==0){big=fx(new Model.Rasen(lv,6));
        sound(player.m_20182_(),SoundEvents.f_11701_,2f,0.6f);}
      // Held 1.6 above the eye, 0.4 forward. Size is full by t 8, and sep ramps from t 4.8 to
      // 14.4.
      if(t<FORM){Vec3 mo=eye().m_82520_(0,1.6,0).m_82549_(look().m_82490_(0.4));
        double g=Math.min(1,(t+1)/(FORM*0.5));
        double sep=Math.max(0,Math.min(1,(t-FORM*0.3)/(FORM*0.6)));
        big.at(mo,1.1*g,look(),sep,1);
        if(t%3==0)Fx.send(lv,ParticleTypes.f_123756_,mo.f_82479_,mo.f_82480_,mo.f_82481_,2,0.5,0.5,0.5,0.0);
        if(t%4==0)sound(mo,SoundEvents.f_11874_,0.8f,0.8f);
        return false;}
      if(t==FORM){start=eye().m_82520_(0,1.6,0);
        LivingEntity v=aimed(60);
        Vec3 ax=v!=null?v.m_20182_():aim(50);
        // The goal is 9 above the ground under the target, so the arc ends high and the sweep
        // decides where it actually hits.
        goal=ground(ax.f_82479_,ax.f_82481_,ax.f_82480_+1).m_82520_(0,9,0);
        Anim.play(player,"throw");
        sound(start,SoundEvents.f_12520_,2f,0.5f);}
      if(split<0){// ball of lava arcs at the target
        // s runs 0..1 over ARC calls; sin(PI*s)*6 lifts the path, 6 above the straight line at
        // s=0.5.
        double s=Math.min(1,(t-FORM)/(double)ARC);
        // On the first flight call there is no pos yet, so the sweep starts at start.
        Vec3 prev=pos==null?start:pos;
        pos=start.m_165921_(goal,s).m_82520_(0,Math.sin(Math.PI*s)*6,0);
        // Facing follows the movement, falling back to UP when the orb did not move.
        Vec3 dir=pos.m_82546_(prev);big.at(pos,1.1,dir.m_82556_()<1e-4?UP:dir.m_82541_(),1,1);
        Fx.send(lv,ParticleTypes.f_123756_,pos.f_82479_,pos.f_82480_,pos.f_82481_,2,0.3,0.3,0.3,0.0);
        if(t%2==0)MeshFx.ring(lv,pos,dir.m_82556_()<1e-4?UP:dir.m_82541_(),
          1f,3.5f,0.12f,6,LAVA);
        Vec3 hit=AwNaruto.stop(this,prev,pos,1.2);
        if(hit!=null)pos=hit;
        // The arc ends at s=1 (t 34) or at the first block or foe met.
        if(s<1&&hit==null)return false;
        // shatters: a burst, and small lava orbs scatter
        split=t;big.at(pos,0,UP,0,1);
        MeshFx.toon(lv,pos,3.5f,20,0);MeshFx.shock(lv,pos,0.5f,12f,12,LAVA);
        hitAll(pos,5,30+10*power,1.0,0.5);
        // Shard angles are spread evenly, each offset by a jitter term scaled by 0.3.
        for(int i=0;i<N;i++){double a=Math.PI*2*i/N+r.m_188500_()*0.3;
          double out=0.45+r.m_188500_()*0.55;
          small.add(fx(new Model.Rasen(lv,6)));
          // Each entry holds {position, velocity}; small, bits and live are parallel lists indexed
          // by shard.
          bits.add(new Vec3[]{pos,new Vec3(Math.cos(a)*out,0.35+r.m_188500_()*0.3,
            Math.sin(a)*out)});
          live.add(true);}
        sound(pos,SoundEvents.f_11913_,3f,1.4f);
        sound(pos,SoundEvents.f_11705_,3f,0.6f);return false;}
      // burning shards fall and burst where they land
      boolean any=false;
      for(int i=0;i<bits.size();i++){if(!live.get(i))continue;
        any=true;Vec3[]b=bits.get(i);
        // The move uses the current velocity and is swept with reach 0.6.
        Vec3 to=b[0].m_82549_(b[1]);Vec3 ht=AwNaruto.stop(this,b[0],to,0.6);
        // Gravity of 0.07 and a 0.98 drag change the velocity after this step's move has been
        // taken.
        b[1]=b[1].m_82520_(0,-0.07,0).m_82490_(0.98);b[0]=ht!=null?ht:to;
        small.get(i).at(b[0],0.42,UP,1,1);
        if(t%2==0)Fx.send(lv,ParticleTypes.f_123744_,b[0].f_82479_,b[0].f_82480_,b[0].f_82481_,1,0.1,0.1,0.1,0.01);
        // A shard bursts when it hits something or 60 calls after the split; its model is set to
        // size 0 and live stays false after that.
        if(ht!=null||t-split>60){live.set(i,false);small.get(i).at(b[0],0,UP,0,1);
          MeshFx.toon(lv,b[0],1.8f,12,0);
          MeshFx.ring(lv,b[0].m_82520_(0,0.2,0),UP,0.4f,3.5f,0.2f,8,LAVA);
          for(LivingEntity e:foes(b[0],2.8)){hit(e,12+4*power);e.m_20254_(5);}
          NarutoTasks.carveBall(this,b[0],1.1,0.25f);
          Fx.send(lv,ParticleTypes.f_123756_,b[0].f_82479_,b[0].f_82480_,b[0].f_82481_,6,0.4,0.2,0.4,0.0);
          // Only every third shard plays a sound, 6 of the 16.
          if(i%3==0)sound(b[0],SoundEvents.f_11913_,1.5f,1.5f);}}
      // Finishes on the first call that finds no live shard, one call after the last burst.
      return !any;
    }
  }

  //--- BEAST SHURIKEN: charged overhead, thrown, grinds where it lands, then detonates ---

  public static class BeastShuriken extends AwBase {
    /**
     * SAW is how many calls the grinding phase lasts after landing.
     */
    static final int FORM=26,SAW=44;
    Model.Rasen orb;Vec3 pos,vel,at;boolean thrown;int flight,landed=-1;double R;
    public BeastShuriken(ServerLevel l,LivingEntity p,float pw){super(l,p,pw);}
    boolean persistent(){return true;}
    boolean run(){
      if(t==0){orb=fx(new Model.Rasen(lv,7));R=1.6+0.2*power;
        sound(player.m_20182_(),SoundEvents.f_215772_,2f,0.8f);}
      // Held 3+R above the eye; size is full at t 15.6 and sep ramps from t 10.4 to 23.4.
      if(!thrown){Vec3 c=eye().m_82520_(0,3+R,0);double g=Math.min(1,(t+1)/(FORM*0.6));
        double sep=Math.max(0,Math.min(1,(t-FORM*0.4)/(FORM*0.5)));
        orb.at(c,R*g,UP,sep,1);
        // Two beams start on opposite sides of a radius-5 circle that turns with t and run into
        // the orb.
        for(int i=0;i<2;i++){double a=t*0.5+i*Math.PI;
          MeshFx.beam(lv,0,c.m_82520_(Math.cos(a)*5,Math.sin(t*0.3)*2,Math.sin(a)*5),
            c,0.08f,3,i==0?VIOLET:GOLD,1);}
        if(t%5==0)sound(c,SoundEvents.f_11886_,1.2f,1.2f);
        if(t>=FORM){thrown=true;pos=c;vel=look().m_82490_(1.3);
          Anim.play(player,"throw");
          sound(c,SoundEvents.f_12520_,2.5f,0.4f);}
        return false;}
      if(landed<0){// thrown: a colossal ball of chakra
        flight++;Vec3 to=pos.m_82549_(vel);Vec3 stop=AwNaruto.stop(this,pos,to,R);
        pos=stop!=null?stop:to;orb.at(pos,R,vel.m_82541_(),1,1);
        if(t%2==0)MeshFx.ring(lv,pos.m_82546_(vel.m_82490_(0.6)),vel.m_82541_(),
          (float)R,(float)R*3.5f,0.15f,6,0x90FFB040);
        // Flight ends at the first stop or after 50 calls.
        if(stop!=null||flight>=50){
          // Settles 1.2 above the ground under the orb, unless that ground is more than 6 away
          // vertically; then it stays where it halted.
          landed=t;at=ground(pos.f_82479_,pos.f_82481_,pos.f_82480_+1).m_82520_(0,1.2,0);
          if(Math.abs(at.f_82480_-pos.f_82480_)>6)at=pos;
          MeshFx.shock(lv,at,1f,20f,16,0xE0FFD070);
          Gfx.flash(lv,at,10,0xFFE0A0);
          sound(at,SoundEvents.f_215771_,4f,1f);}
        return false;}
      int tt=t-landed;
      if(tt<SAW){
        // slice grows to R*2.6 by tt 9. At power 0, R=1.6 gives slice 4.16 and reach 15.6.
        double sw=Math.min(1,(tt+1)/10.0); // grows over the first ten ticks
        double slice=R*(1+sw*1.6);
        orb.at(at,slice,UP,1,1);
        // the saw reaches 3.75x the ball, spinning foes around it
        double reach=slice*3.75;
        // Every third call, foes more than 5 away vertically or beyond reach horizontally are
        // skipped.
        if(tt%3==0)for(LivingEntity e:foes(at,reach+1)){
          Vec3 rel=e.m_20182_().m_82546_(at).m_82542_(1,0,1);
          if(Math.abs(e.m_20186_()-at.f_82480_)>5||rel.m_82553_()>reach)continue;
          hit(e,8+3*power);
          // side is the horizontal offset turned 90 degrees. The new velocity is 0.9 along it plus
          // 0.25 inward plus 0.1 up, so foes circle the centre.
          Vec3 side=new Vec3(-rel.f_82481_,0,rel.f_82479_).m_82541_();
          Vec3 out=rel.m_82556_()<1e-4?Vec3.f_82478_:rel.m_82541_().m_82490_(-0.25);
          e.m_20256_(side.m_82490_(0.9).m_82549_(out).m_82520_(0,0.1,0));
          e.f_19864_=true;Gfx.hit(lv,mid(e),0xFFB040);}
        if(tt%4==0){
          MeshFx.ring(lv,at.m_82520_(0,0.2,0),UP,(float)reach*0.9f,(float)reach,
            0.2f,5,0xC0FFB040);
          // A slash appears at a random angle, 0.7 of the reach out, aligned with the circle.
          double ba=r.m_188500_()*Math.PI*2;
          MeshFx.slash(lv,at.m_82520_(Math.cos(ba)*reach*0.7,0.5,Math.sin(ba)*reach*0.7),
            UP,new Vec3(-Math.sin(ba),0,Math.cos(ba)),(float)reach*0.25f,1,6);
          Fx.send(lv,ParticleTypes.f_123796_,at.f_82479_,at.f_82480_,at.f_82481_,10,
            reach*0.4,0.2,reach*0.4,0.15);}
        if(tt%5==0)sound(at,SoundEvents.f_11886_,3f,
          1.2f+r.m_188501_()*0.4f);
        return false;}
      // Detonation happens once, at tt 44.
      if(tt==SAW){orb.at(at,0,UP,0,1);
        cataclysm(at,9+power,2,VIOLET);
        MeshFx.shock(lv,at,2f,40f,22,0xC0B070FF);
        NarutoTasks.carveBall(this,at,4.0+0.5*power,0.4f);
        hitAll(at,14+power,60+20*power,2.2,1.4);
        sound(at,SoundEvents.f_11913_,8f,0.5f);}
      // The task ends six calls after the detonation.
      return tt>=50;
    }
  }
}
