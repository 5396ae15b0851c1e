/*
 * Shows a scaled contract board from a JSON snapshot sent by the server, and routes other snapshot
 * kinds to their own screens. receive parses the payload and either refreshes an open
 * ContractScreen in place or opens a new one, while updateProgress patches only the mission keys.
 * m_7856_ adds buttons from the tab, detail, confirm, category and page fields; the button
 * callbacks change those fields and call it again, or send an action through Network. Drawing and
 * mouse input both work in an 840x480 layout space mapped through scale, ox and oy, which m_7856_
 * sets before anything is drawn.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import nl.caltevel.armed.Network;
import nl.caltevel.armed.Settings;

public final class ContractScreen extends Screen
{
    private final BoardMap terrainMap=new BoardMap();
    private JsonObject data;
    /**
     * tab picks the view (0 board, 1 active mission, 2 team, any other value history), and
     * category indexes CATS. page is zero-based within the current list, and scroll is a pixel
     * offset kept in 0..600. selected indexes the full contracts array, not the filtered list.
     */
    private int tab,category,page,scroll,selected;
    /**
     * detail shows one contract instead of the grid; confirm shows the deployment dialog and
     * limits the buttons to confirm and back plus the sidebar.
     */
    private boolean detail,confirm;
    /**
     * received marks when the current data arrived, so the cooldown countdown can subtract the
     * time elapsed since then.
     */
    private float scale;private int ox,oy; private long received=System.currentTimeMillis();
    /**
     * tips is cleared at the start of each frame, filled while item icons are drawn, and read at
     * the end of the frame for tooltips.
     */
    private final List<Hit> tips=new ArrayList<>();
    private record Hit(int x,int y,ItemStack stack){}
    private static final int W=840,H=480,ORANGE=0xFFFFA141,TEXT=0xFFD6D8D7,MUTED=0xFF909A9E;
    private static final String[] TABS={"CONTRACTS","ACTIVE MISSION","TEAM","HISTORY"},CATS={"ALL","COMBAT","RECOVERY","SPECIAL"};
    public ContractScreen(JsonObject data){super(Component.m_237113_("CalteVel Contracts"));this.data=data;}
    /**
     * A factionLife payload goes to FactionScreen, which takes state from an already open
     * FactionScreen through retain, and a bench payload goes to BenchScreen. Anything else goes to
     * MissionClient, then refreshes an open ContractScreen while keeping its tab, page and
     * selection, or opens a new screen only when open is true.
     */
    public static void receive(String json,boolean open)
    {
        Minecraft mc=Minecraft.m_91087_(); JsonObject d=JsonParser.parseString(json).getAsJsonObject();
        if(d.has("factionLife")){FactionScreen n=new FactionScreen(d); if(mc.f_91080_ instanceof FactionScreen old) n.retain(old); mc.m_91152_(n); return;}
        if(d.has("bench")){mc.m_91152_(new BenchScreen(d));return;}
        MissionClient.receive(d); if(mc.f_91080_ instanceof ContractScreen s){s.data=d;s.received=System.currentTimeMillis(); s.m_7856_();} else if(open) mc.m_91152_(new ContractScreen(d));
    }
    public void updateProgress(JsonObject progress)
    {
        // A key missing from the update is removed from data, so a cleared mission stops showing.
        // No buttons are rebuilt here.
        for(String k:new String[]{"active","last","definition","serverTime"}) if(progress.has(k)) data.add(k,progress.get(k)); else data.remove(k);
    }
    @Override public boolean m_7043_(){return false;}
    private JsonArray array(String k){return data.has(k)?data.getAsJsonArray(k):new JsonArray();}
    private JsonObject active(){return data.has("active")&&!data.get("active").isJsonNull()?data.getAsJsonObject("active"):null;}
    /**
     * Uses teamLevel first, then level, and falls back to 1 when neither key is present.
     */
    private int teamLevel(){return data!=null&&data.has("teamLevel")?data.get("teamLevel").getAsInt():data!=null&&data.has("level")?data.get("level").getAsInt():1;}
    private boolean unlocked(JsonObject contract){return teamLevel()>=contract.get("minLevel").getAsInt();}
    /**
     * Clamps selected to the last contract, so a shorter refreshed list still yields a contract;
     * returns null when the list is empty.
     */
    private JsonObject chosen(){JsonArray a=array("contracts"); return a.size()==0?null:a.get(Math.min(selected,a.size()-1)).getAsJsonObject();}
    /**
     * Maps ids to categories: roadblock and checkpoint are 1 (COMBAT), shipment and extraction are
     * 2 (RECOVERY), and any other id is 3 (SPECIAL). Category 0 keeps every contract. The result
     * holds indices into the full array.
     */
    private List<Integer> filtered(){List<Integer> r=new ArrayList<>(); JsonArray contracts=array("contracts"); for(int i=0;i<contracts.size();i++){String id=contracts.get(i).getAsJsonObject().get("id").getAsString(); int c=id.equals("roadblock")||id.equals("checkpoint")?1:id.equals("shipment")||id.equals("extraction")?2:3; if(category==0||category==c) r.add(i);} return r;}

    @Override protected void m_7856_(){
        m_169413_();
        terrainMap.capture();
        // Fits the fixed 840x480 layout inside the window with a 6 px margin per side, and never
        // scales above 1. A 640x480 window gives scale = min(628/840, 468/480) ≈ 0.748, ox = 6 and oy
        // ≈ 60.
        scale=Math.min(1f,Math.min((f_96543_-12f)/W,(f_96544_-12f)/H)); ox=(int)((f_96543_-W*scale)/2); oy=(int)((f_96544_-H*scale)/2);
        // Each tab button resets detail, confirm, scroll and page, so a newly chosen tab opens at
        // its start.
        button(806,12,22,22,"X",this::m_7379_); for(int i=0;i<TABS.length;i++){int t=i;button(16,80+i*38,142,30,TABS[i],()->{tab=t;detail=false;confirm=false;scroll=0;page=0;m_7856_();});}
        button(16,430,142,26,"REFRESH",()->Network.action("refresh",""));
        // In confirm mode the method returns once confirm and back are added, so no board buttons
        // are placed under the dialog. The confirm button exists only while the chosen contract is
        // unlocked.
        if(confirm){
            m_169413_();
            // Sends start with the chosen contract's id, then switches to the active mission tab.
            if(chosen()!=null&&unlocked(chosen()))button(260,310,150,30,"CONFIRM CONTRACT",()->{confirm=false;Network.action("start",chosen().get("id").getAsString());tab=1;detail=false;m_7856_();});
            button(430,310,150,30,"BACK",()->{confirm=false;m_7856_();}); return;
        }
        if(tab==0&&!detail){
            for(int i=0;i<CATS.length;i++){int c=i;button(182+i*154,67,145,25,CATS[i],()->{category=c;page=0;m_7856_();});}
            List<Integer> indexes=filtered();
            // Six cards per page in 3 columns with a 214 px step and 2 rows with a 153 px step. On
            // page 1, i=8 gives cell 2 at x=610, y=105. Each callback captures source, the index
            // in the full array.
            for(int i=page*6;i<Math.min(indexes.size(),page*6+6);i++){int source=indexes.get(i),cell=i-page*6;button(182+(cell%3)*214,105+(cell/3)*153,204,143,"",()->{selected=source;detail=true;scroll=0;m_7856_();});}
            pagination(indexes.size(),6);
        } else if(tab==0){button(182,65,100,25,"< CONTRACTS",()->{detail=false;m_7856_();});if(chosen()!=null&&unlocked(chosen()))button(620,428,196,30,"START CONTRACT",()->{confirm=true;m_7856_();});}
        else if(tab==1){
            button(620,428,196,28,"XAERO WORLD MAP",()->XaeroContracts.openMap(this));
            button(182,428,180,28,"ABANDON CONTRACT",()->Network.action("cancel",""));
            button(376,428,180,28,"CLAIM REWARDS",()->Network.action("claim",""));
        } else if(tab==2){
            // The team tab lists up to 8 online players per page, each row 33 px below the last.
            JsonArray online=array("online"); for(int i=page*8;i<Math.min(online.size(),page*8+8);i++){String name=online.get(i).getAsString(); button(184,104+(i-page*8)*33,266,27,"INVITE "+name,()->Network.action("invite",name));} pagination(online.size(),8);
            // The local player gets no remove button, but rows are still placed by member index,
            // so that member's slot is left empty.
            if(data.has("party")&&!data.get("party").isJsonNull()){JsonObject p=data.getAsJsonObject("party");JsonArray members=p.getAsJsonArray("members");for(int i=0;i<members.size();i++){String id=members.get(i).getAsString();if(!id.equals(data.get("player").getAsString()))button(478,104+i*33,330,27,"REMOVE "+name(id),()->Network.action("remove",id));}}
            button(478,350,160,27,"LEAVE TEAM",()->Network.action("leave","")); button(648,350,160,27,"REJECT INVITES",()->Network.action("reject",""));
            // Only the first pending invitation gets an accept button.
            JsonArray invites=array("invitations"); if(!invites.isEmpty()) button(478,390,330,27,"ACCEPT "+name(invites.get(0).getAsString()),()->Network.action("accept",invites.get(0).getAsString()));
        }
    }
    /**
     * Falls back to the first 8 characters of the id when no display name was sent.
     */
    private String name(String id){return data.has("names")&&data.getAsJsonObject("names").has(id)?data.getAsJsonObject("names").get(id).getAsString():id.substring(0,Math.min(8,id.length()));}
    /**
     * Next advances only while another page exists: with count 13 and size 6, page 1 moves to 2
     * because 12 < 13, and page 2 stays because 18 < 13 fails.
     */
    private void pagination(int count,int size){button(182,428,70,25,"<",()->{page=Math.max(0,page-1);m_7856_();});button(260,428,70,25,">",()->{if((page+1)*size<count)page++;m_7856_();});}
    private void button(int x,int y,int w,int h,String label,Runnable click){m_142416_(new TacticalButton(x,y,w,h,label,click));}

    // Mouse input is mapped into the scaled 840x480 layout space.
    @Override public boolean m_6375_(double x,double y,int b){return super.m_6375_((x-ox)/scale,(y-oy)/scale,b);}
    @Override public boolean m_6348_(double x,double y,int b){return super.m_6348_((x-ox)/scale,(y-oy)/scale,b);}
    /**
     * Drag deltas are divided by scale as well, so drag distances match layout units.
     */
    @Override public boolean m_7979_(double x,double y,int b,double dx,double dy){return super.m_7979_((x-ox)/scale,(y-oy)/scale,b,dx/scale,dy/scale);}
    /**
     * Each wheel unit moves 25 px, and a positive d scrolls toward the top. The offset is clamped
     * to 0..600 for every tab, and the event is always consumed.
     */
    @Override public boolean m_6050_(double x,double y,double d){scroll=Math.max(0,Math.min(600,scroll-(int)(d*25)));return true;}
    /**
     * Converts a layout rectangle into window coordinates with the same offset and scale that the
     * render pose uses.
     */
    private void scissor(GuiGraphics g,int x,int y,int xx,int yy){g.m_280588_((int)(ox+x*scale),(int)(oy+y*scale),(int)(ox+xx*scale),(int)(oy+yy*scale));}

    /**
     * Mouse coordinates are turned into layout coordinates, and the pose is translated and scaled
     * so every draw call below uses the 840x480 space. The matching pop is at the end of render.
     */
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float dt){m_280273_(g); mx=(int)((mx-ox)/scale); my=(int)((my-oy)/scale); tips.clear(); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(ox,oy,0); g.m_280168_().m_85841_(scale,scale,1); g.m_280509_(-1,-1,W+1,H+1,0xFF765235); g.m_280509_(0,0,W,H,0xFF10151A);
        g.m_280509_(0,0,W,51,0xFF25221F);g.m_280509_(0,51,170,H,0xFF171C20); g.m_280509_(0,50,W,52,ORANGE); g.m_280056_(f_96547_,"CALTEVEL",16,16,ORANGE,false); g.m_280056_(f_96547_,"CONTRACT OPERATIONS",182,17,TEXT,false); g.m_280056_(f_96547_,"PVE / FIELD NETWORK",16,35,MUTED,false);
        // Remaining cooldown is the server value minus the time since receipt, floored at 0. A
        // cooldown of 90000 ms with 15000 ms elapsed leaves 75000, shown as 01:15 in orange; it
        // turns green at zero.
        long ready=Math.max(0,data.get("cooldown").getAsLong()-(System.currentTimeMillis()-received));
        g.m_280056_(f_96547_,"CONTRACT COOLDOWN",16,365,MUTED,false); g.m_280056_(f_96547_,String.format("%02d:%02d",ready/60000,(ready/1000)%60),16,382,ready>0?ORANGE:0xFF79C68B,false);
        // The bonus is 2% per level above 1, so level 6 shows +10%.
        if(data.has("level")){g.m_280056_(f_96547_,"CONTRACT LEVEL "+data.get("level").getAsInt()+" / 50",16,270,ORANGE,false); g.m_280056_(f_96547_,"XP "+data.get("xp")+" / "+data.get("nextLevelXp"),16,287,MUTED,false); g.m_280056_(f_96547_,"+"+(data.get("level").getAsInt()-1)*2+"% PAYOUT / LOOT",16,304,TEXT,false);}
        // Buttons are drawn before the card text, so names and stats sit on top of the blank card
        // buttons.
        super.m_88315_(g,mx,my,dt);
        // Card contents are inset 4 px from the matching button positions that m_7856_ places.
        if(tab==0&&!detail){List<Integer> idx=filtered();for(int i=page*6;i<Math.min(idx.size(),page*6+6);i++){int cell=i-page*6,cx=186+(cell%3)*214,cy=109+(cell/3)*153;JsonObject d=array("contracts").get(idx.get(i)).getAsJsonObject();preview(g,d,cx,cy,196,78);g.m_280056_(f_96547_,f_96547_.m_92834_(d.get("name").getAsString(),192),cx+4,cy+87,TEXT,false); g.m_280056_(f_96547_,unlocked(d)?d.get("difficulty").getAsString().toUpperCase()+" / "+d.get("enemies").getAsString()+" HOSTILES":"LOCKED - LEVEL "+d.get("minLevel").getAsInt()+" (TEAM "+teamLevel()+")",cx+4,cy+104,unlocked(d)?MUTED:0xFFEC7770,false);g.m_280056_(f_96547_,money()?"$"+d.get("payout").getAsString():"ITEM REWARDS",cx+4,cy+121,ORANGE,false);}}
        else if(tab==0&&chosen()!=null){JsonObject d=chosen(); scissor(g,181,98,817,418); int y=102-scroll; preview(g,d,184,y,286,130); text(g,d.get("name").getAsString().toUpperCase(),490,y+3,310,ORANGE); text(g,Settings.factionName(d.get("faction").getAsString()),490,y+25,310,TEXT); text(g,d.get("difficulty").getAsString()+" | "+d.get("enemies")+" enemies | ~"+d.get("minutes")+" minutes",490,y+50,310,MUTED); if(!unlocked(d))text(g,"LOCKED: REQUIRES LEVEL "+d.get("minLevel").getAsInt()+" (TEAM MIN "+teamLevel()+")",490,y+66,310,0xFFEC7770); text(g,money()?"ENTRY $"+d.get("fee")+"  /  PAYOUT $"+d.get("payout"):"FREE CONTRACT / ITEM REWARDS",490,y+82,310,ORANGE); y+=147; y=text(g,"MISSION OBJECTIVES",188,y,600,ORANGE); for(JsonElement o:d.getAsJsonArray("objectives"))y=text(g,"[ ] "+o.getAsString(),188,y+7,600,TEXT); y=text(g,"POSSIBLE REWARDS",188,y+18,600,ORANGE); rewards(g,d,188,y+8,610); g.m_280618_(); g.m_280509_(820,99,823,418,0xFF32383A); g.m_280509_(820,99+scroll/3,823,Math.min(418,143+scroll/3),ORANGE);}
        else if(tab==1){if(active()!=null||!data.has("last")||data.get("last").isJsonNull())terrainMap.render(g,590,125,active()); JsonObject m=active(); if(m==null&&data.has("last")&&!data.get("last").isJsonNull())m=data.getAsJsonObject("last"); if(m==null)text(g,"No active contract. Choose an operation from the board.",188,90,600,TEXT); else{String phase=m.get("phase").getAsString(); int c=phase.equals("COMPLETE")?0xFF79C68B:phase.equals("CANCELLED")||phase.equals("CONFLICT")?0xFFEC7770:ORANGE; g.m_280509_(182,70,816,104,0xFF222A2E); text(g,phase+" / "+m.get("type").getAsString().toUpperCase(),194,83,600,c); int y=125; for(String k:new String[]{"world","x","y","z","kills","cargo","security","prisonerFreed","diagnostic"})if(m.has(k))y=text(g,k.toUpperCase()+": "+m.get(k).getAsString(),190,y+8,310,TEXT); if(m.has("rewardItems") && active()==null){String id=data.get("player").getAsString(); JsonObject map=m.getAsJsonObject("rewardItems"); if(map.has(id)){text(g,"ASSIGNED ITEM REWARDS",540,125,260,ORANGE); int ri=0; for(JsonElement e:map.getAsJsonArray(id)){ItemStack stack=RewardIcons.fromNbt(e.getAsString()); int xx=540+(ri%6)*42,yy=145+(ri/6)*42;g.m_280509_(xx-2,yy-2,xx+30,yy+30,0xFF2A3033);g.m_280480_(stack,xx+4,yy+4);g.m_280370_(f_96547_,stack,xx+4,yy+4);tips.add(new Hit(xx+4,yy+4,stack));ri++;}}} if(m.has("rewards")){JsonObject r=m.getAsJsonObject("rewards"); String me=data.get("player").getAsString(); if(r.has(me))text(g,"YOUR REWARD STATUS: "+r.get(me).getAsString(),190,y+15,600,c);}}}
        else if(tab==2){text(g,"AVAILABLE PLAYERS",184,80,270,ORANGE); text(g,"ACCEPTED TEAM",478,80,330,ORANGE);}
        else{scissor(g,181,65,817,418); int y=80-scroll; text(g,"COMPLETED CONTRACTS: "+data.get("completed"),188,y,600,ORANGE); for(JsonElement e:array("history"))y=text(g,e.getAsString(),188,y+26,600,TEXT); g.m_280618_();}
        // The dialog dims the whole layout, then the buttons are drawn again so confirm and back
        // appear above the dark layer.
        if(confirm){g.m_280509_(0,0,W,H,0xD9000000);g.m_280509_(235,140,605,355,0xFF171C20);g.m_280509_(235,140,605,143,ORANGE);text(g,"CONFIRM DEPLOYMENT",260,165,320,ORANGE);text(g,"Every accepted teammate receives the contract cooldown after successful creation. Entry fees are validated by the server. Failed generation does not consume the cooldown.",260,198,320,TEXT);super.m_88315_(g,mx,my,dt);}
        if(data.has("error"))g.m_280056_(f_96547_,f_96547_.m_92834_(data.get("error").getAsString(),640),180,465,0xFFEE9B7C,false);
        // A tooltip needs the mouse over the 20x20 icon square and inside the 98..418 band, so
        // icons scrolled out of the clipped area give no tooltip; none are shown while confirming.
        if(!confirm)for(Hit h:tips) if(mx>=h.x&&mx<h.x+20&&my>=h.y&&my<h.y+20&&my>=98&&my<418) g.m_280153_(f_96547_,h.stack,mx,my);
        g.m_280168_().m_85849_();
    }
    /**
     * Money display needs a vault key that is present and true.
     */
    private boolean money(){return data.has("vault")&&data.get("vault").getAsBoolean();}
    /**
     * Wraps s to width w at 12 px per line and returns the y below the last line, so callers can
     * stack blocks.
     */
    private int text(GuiGraphics g,String s,int x,int y,int w,int color){for(FormattedCharSequence line:f_96547_.m_92923_(Component.m_237113_(s),w)){g.m_280649_(f_96547_,line,x,y,color,false);y+=12;}return y;}
    /**
     * Loot whose stack is empty is skipped without advancing i, so the 3-column grid has no holes.
     * The label uses pool when it is not blank, otherwise the item name. Chance is scaled by
     * 1+0.02*(level-1) and capped at 1, so 0.5 at level 11 gives 0.6, shown as 60%.
     */
    private void rewards(GuiGraphics g,JsonObject d,int x,int y,int w){if(!d.has("loot"))return;int i=0;for(JsonElement e:d.getAsJsonArray("loot")){JsonObject loot=e.getAsJsonObject();ItemStack stack=RewardIcons.fromLoot(loot);if(stack.m_41619_())continue;int xx=x+(i%3)*(w/3),yy=y+(i/3)*48;i++;g.m_280509_(xx,yy,xx+w/3-5,yy+42,0xFF252A2D);g.m_280480_(stack,xx+4,yy+6);tips.add(new Hit(xx+4,yy+6,stack));text(g,loot.has("pool")&&!loot.get("pool").getAsString().isBlank()?loot.get("pool").getAsString():stack.m_41786_().getString(),xx+26,yy+5,w/3-34,TEXT);g.m_280056_(f_96547_,"x"+loot.get("min")+"\u2013"+loot.get("max")+"  "+Math.round(Math.min(1,loot.get("chance").getAsDouble()*(data.has("level")?1+.02*(data.get("level").getAsInt()-1):1))*100)+"%",xx+26,yy+29,ORANGE,false);}}
    /**
     * Loads a texture named after the contract id and stretches its full 256x128 area into w by h.
     */
    private void preview(GuiGraphics g,JsonObject d,int x,int y,int w,int h){ResourceLocation image=new ResourceLocation("caltevel_armed_npcs","textures/gui/"+d.get("id").getAsString()+".png");g.m_280411_(image,x,y,w,h,0,0,256,128,256,128);}
    /**
     * Draws a flat fill that changes colour on hover, a 2 px orange bar on the left and a label
     * centred in the button.
     */
    private static final class TacticalButton extends Button{TacticalButton(int x,int y,int w,int h,String s,Runnable r){super(x,y,w,h,Component.m_237113_(s),b->r.run(),f_252438_);}@Override public void m_87963_(GuiGraphics g,int mx,int my,float dt){g.m_280509_(m_252754_(),m_252907_(),m_252754_()+f_93618_,m_252907_()+f_93619_,m_198029_()?0xFF57412D:0xFF272B2C);g.m_280509_(m_252754_(),m_252907_(),m_252754_()+2,m_252907_()+f_93619_,ORANGE);g.m_280653_(Minecraft.m_91087_().f_91062_,m_6035_(),m_252754_()+f_93618_/2,m_252907_()+(f_93619_-8)/2,TEXT);}}
}
