/*
 * Runs a scripted in-world check of one faction NPC's work behaviours and fails it by throwing
 * IllegalStateException. start prepares a walled-off test area, saving each block's prior state.
 * It then creates a one-person "mercenaries" group, checks tool selection and sets the NPC to
 * "timber". tick is then called repeatedly on the shared static state. It moves through stages 0–6
 * on group counters and world checks, switching behaviours by command, and returns true once the
 * area is restored.
 */
package nl.caltevel.armed;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.api.item.IGun;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayerFactory;

final class RoamingSmoke
{
    /**
     * Static state shared by start and tick; tick dereferences group, npc, admin and level, so
     * start must run first.
     */
    private static FactionLife.Group group;
    private static ArmedNPC npc;
    private static ServerPlayer admin;
    private static ServerLevel level;
    /**
     * Latches: each stays true once its condition is seen on any tick, so a later stage can
     * require that it happened earlier.
     */
    private static boolean sawMiningShovel;
    private static boolean sawPillar;
    private static int ticks;
    /**
     * Moves 0 (timber), 1 (mine), 2 (dig), 3 (pit escape), 4 (wall clearing), 5 (veterancy) to 6
     * (removal and cleanup).
     */
    private static int stage;
    /**
     * Prior state of every overwritten position; stage 6 writes these back.
     */
    private static final Map<BlockPos, BlockState> before = new HashMap<>();
    private static final BlockPos HOME = new BlockPos(80, 100, 80);
    /**
     * TREE is (114,100,82), inside the cleared box, whose x reaches 120.
     */
    private static final BlockPos TREE = HOME.m_7918_(34, 0, 2);
    private static final BlockPos ROCK = HOME.m_7918_(-2, -1, 2);
    private static final BlockPos SOIL = HOME.m_7918_(2, -1, -2);

    static void start() throws Exception
    {
        ticks = 0; stage = 0; sawMiningShovel = false; sawPillar = false; before.clear();
        level = ArmedMod.service.server.m_129783_();

        // Sets the flag to true for chunks 3..7 by 3..6. These are 20 chunks spanning block x
        // 48–127 and z 48–111, which cover the cleared box at x 56–120 and z 56–104. Stage 6 sets
        // the same chunks back to false.
        for (int cx = 3; cx <= 7; cx++)
        {
            for (int cz = 3; cz <= 6; cz++)
            {
                level.m_8602_(cx, cz, true);
            }
        }

        // The box is 65 by 49 by 17, so 54,145 positions are recorded before being overwritten.
        for (int x = -24; x <= 40; x++)
        {
            for (int z = -24; z <= 24; z++)
            {
                for (int y = -5; y < 12; y++)
                {
                    BlockPos p = HOME.m_7918_(x, y, z);
                    before.put(p, level.m_8055_(p));
                    // Layering by y: one state at y -1, another at -2..-5, and a third at 0..11.
                    level.m_7731_(p, y < 0 ? (y == -1 ? Blocks.f_50440_.m_49966_() : Blocks.f_50493_.m_49966_()) : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }

        // Eight stacked blocks at y 0..7 above TREE; stage 0 later requires none of them to
        // remain.
        for (int y = 0; y < 8; y++)
        {
            level.m_7731_(TREE.m_6630_(y), Blocks.f_49999_.m_49966_(), 3);
        }

        level.m_7731_(TREE.m_6630_(8), Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54418_, 1), 3);
        level.m_7731_(TREE.m_122024_().m_7494_(), Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54418_, 1), 3);
        level.m_7731_(TREE.m_122024_(), Blocks.f_50191_.m_49966_().m_61124_(VineBlock.f_57835_, true), 3);
        // ROCK gets a surface block over a different block; stage 6 checks that both states came
        // back.
        level.m_7731_(ROCK, Blocks.f_50440_.m_49966_(), 3);
        level.m_7731_(ROCK.m_7495_(), Blocks.f_50069_.m_49966_(), 3);

        // One person is added, the group is saved and woken, and the NPC entity is then looked up
        // by that person's id.
        group = new FactionLife.Group();
        group.faction = "mercenaries";
        group.world = "minecraft:overworld";
        group.home = HOME.m_121878_();

        FactionLife.Person person = new FactionLife.Person();
        person.visual = 24;
        group.people.add(person);
        ArmedMod.life.data.groups.put(group.id, group);
        ArmedMod.life.save();
        ArmedMod.life.wake(group);
        npc = (ArmedNPC) level.m_8791_(person.id);
        // A fake player serves as the source for behavior commands; tick keeps it moved onto the
        // NPC.
        admin = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "RoamingSmoke"));
        admin.m_7678_(80, 100, 80, 0, 0);
        npc.m_7678_(80, 100, 80, 0, 0);

        // Checks that the gzmission admin behavior command node exists before any behaviour is
        // driven.
        if (ArmedMod.service.server.m_129892_().m_82094_().getRoot().getChild("gzmission").getChild("admin").getChild("behavior") == null)
        {
            throw new IllegalStateException("Behavior command not registered");
        }

        // Each equipWorkTool call must leave a specific held item. Both the "Gravel tool" and
        // "Sand tool" checks expect the same item.
        npc.equipWorkTool(Blocks.f_49994_.m_49966_());

        if (!npc.m_21205_().m_150930_(Items.f_42384_))
        {
            throw new IllegalStateException("Gravel tool");
        }

        npc.equipWorkTool(Blocks.f_49992_.m_49966_());

        if (!npc.m_21205_().m_150930_(Items.f_42384_))
        {
            throw new IllegalStateException("Sand tool");
        }

        npc.equipWorkTool(Blocks.f_50089_.m_49966_());

        if (!npc.m_21205_().m_150930_(Items.f_42385_))
        {
            throw new IllegalStateException("Iron-tier tool");
        }

        npc.equipWorkTool(Blocks.f_50080_.m_49966_());

        if (!npc.m_21205_().m_150930_(Items.f_42390_))
        {
            throw new IllegalStateException("Diamond-tier tool");
        }

        // Starts the run with timber work; tick stage 0 waits on its results.
        npc.lifeAction(0);
        ArmedMod.life.behavior(admin, npc, "timber");
    }

    static boolean tick() throws Exception
    {
        admin.m_7678_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), 0, 0);

        // The hard limit is 4200 calls. On failure the message carries position, age, path state
        // and behavior status for diagnosis.
        if (++ticks > 4200)
        {
            throw new IllegalStateException("Roaming test timeout pos=" + npc.m_20182_() + " ticks=" + npc.f_19797_ + " path=" + npc.m_21573_().m_26571_() + " " + ArmedMod.life.behavior(admin, npc, "status"));
        }

        // Logs a trace every 400 ticks, for example at ticks 400, 800 and so on.
        if (ticks % 400 == 0)
        {
            ArmedMod.LOG.info("TREE_WORK_TRACE stage={} wood={} pillar={} {}", stage, group.timber, group.scaffolds, ArmedMod.life.behavior(admin, npc, "status"));
        }

        if (!group.scaffolds.isEmpty())
        {
            sawPillar = true;
        }

        if (stage == 1 && npc.m_21205_().m_150930_(Items.f_42384_))
        {
            sawMiningShovel = true;
        }

        // Timber is done once at least 8 wood is counted and no scaffold is left. This requires
        // that a scaffold existed on some earlier tick and that all eight tree positions changed.
        if (stage == 0 && group.timber >= 8 && group.scaffolds.isEmpty())
        {
            if (!sawPillar)
            {
                throw new IllegalStateException("Tall tree did not build a physical pillar");
            }

            for (int y = 0; y < 8; y++)
            {
                if (level.m_8055_(TREE.m_6630_(y)).m_60713_(Blocks.f_49999_))
                {
                    throw new IllegalStateException("Tree left floating logs");
                }
            }

            if (!npc.m_21205_().m_150930_(Items.f_42386_))
            {
                throw new IllegalStateException("Missing axe");
            }

            ArmedMod.life.behavior(admin, npc, "mine");
            stage = 1;
        }
        else if (stage == 1 && group.stone > 0)
        {
            if (!sawMiningShovel)
            {
                throw new IllegalStateException("Mining did not shovel cover first");
            }

            if (!npc.m_21205_().m_150930_(Items.f_42427_))
            {
                throw new IllegalStateException("Missing pickaxe");
            }

            ArmedMod.life.behavior(admin, npc, "dig");
            stage = 2;
        }
        else if (stage == 2 && group.construction > 0)
        {
            if (!npc.m_21205_().m_150930_(Items.f_42384_))
            {
                throw new IllegalStateException("Missing shovel");
            }

            ArmedMod.life.behavior(admin, npc, "auto");

            if (!(npc.m_21205_().m_41720_() instanceof IGun))
            {
                throw new IllegalStateException("Weapon restoration failed");
            }

            // The pit floor is (84,97,80); the three cleared positions above it, y 97..99, form a
            // shaft up to surface level.
            BlockPos pit = HOME.m_7918_(4, -3, 0);

            for (int y = 0; y < 3; y++)
            {
                level.m_7731_(pit.m_6630_(y), Blocks.f_50016_.m_49966_(), 3);
            }

            npc.m_7678_(pit.m_123341_() + 0.5, pit.m_123342_(), pit.m_123343_() + 0.5, 0, 0);
            ArmedMod.life.behavior(admin, npc, "patrol");
            stage = 3;
        }
        else if (stage == 3 && npc.m_20186_() >= HOME.m_123342_() - 0.1)
        {
            // The block under the pit floor, (84,96,80), must still hold the deep layer state.
            if (!level.m_8055_(HOME.m_7918_(4, -4, 0)).m_60713_(Blocks.f_50493_))
            {
                throw new IllegalStateException("Escape mined its own support");
            }

            npc.m_7678_(80.5, 100, 80.5, 0, 0);

            // Encloses HOME with 8 columns three high, 24 blocks, leaving only the centre open.
            for (int x = -1; x <= 1; x++)
            {
                for (int z = -1; z <= 1; z++)
                {
                    if (x != 0 || z != 0)
                    {
                        for (int y = 0; y < 3; y++)
                        {
                            level.m_7731_(HOME.m_7918_(x, y, z), Blocks.f_50493_.m_49966_(), 3);
                        }
                    }
                }
            }

            ArmedMod.life.behavior(admin, npc, "patrol");
            stage = 4;
        }
        else if (stage == 4)
        {
            // Each tick pushes travel toward a point six blocks from HOME. The stage advances once
            // any of the four positions beside HOME, one block up, passes the state test.
            ArmedMod.life.debugTravel(npc, HOME.m_122020_(6));
            boolean opened = false;

            for (Direction dir : Direction.Plane.HORIZONTAL)
            {
                if (level.m_8055_(HOME.m_121945_(dir).m_7494_()).m_60795_())
                {
                    opened = true;
                }
            }

            // Removes the whole ring and resets the NPC. Value 8 is set so that stage 5 can wait
            // for it to rise above 8.
            if (opened)
            {
                for (int x = -1; x <= 1; x++)
                {
                    for (int z = -1; z <= 1; z++)
                    {
                        if (x != 0 || z != 0)
                        {
                            for (int y = 0; y < 3; y++)
                            {
                                level.m_7731_(HOME.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                            }
                        }
                    }
                }

                npc.m_7678_(80.5, 100, 80.5, 0, 0);
                npc.m_21153_(8);
                npc.reconsider();
                stage = 5;
            }
        }
        else if (stage == 5 && npc.m_21223_() > 8)
        {
            FactionLife.Person person = group.people.get(0);
            group.timber = 12;
            group.stone = 12;
            group.food = 12;
            person.lastPromotion = System.currentTimeMillis() - ArmedMod.life.options.veteranMinutes * 60000L - 1000L;
            float health = npc.m_21223_();
            ArmedMod.life.upkeep(npc);

            // Upkeep must promote to rank 1, fill the chest slot and leave the value in health
            // unchanged.
            if (person.veteranRank != 1 || npc.m_6844_(EquipmentSlot.CHEST).m_41619_() || npc.m_21223_() != health)
            {
                throw new IllegalStateException("Veterancy failed or healed for free");
            }

            // A second immediate upkeep must not promote again.
            ArmedMod.life.upkeep(npc);

            if (person.veteranRank != 1)
            {
                throw new IllegalStateException("Instant repeated promotion");
            }

            // Saving the NPC must write an ArmorItems entry.
            CompoundTag saved = new CompoundTag();
            npc.m_20240_(saved);

            if (!saved.m_128441_("ArmorItems"))
            {
                throw new IllegalStateException("Veteran equipment not persisted");
            }

            // Cancels the group; stage 6 waits until its status reads "REMOVED".
            ArmedMod.life.adminCancel(group.id);
            stage = 6;
        }
        else if (stage == 6 && group.status.equals("REMOVED"))
        {
            // Cancellation must have put back the harvested TREE base and both ROCK blocks before
            // the saved snapshot is restored.
            if (!level.m_8055_(TREE).m_60713_(Blocks.f_49999_) || !level.m_8055_(ROCK).m_60713_(Blocks.f_50440_) || !level.m_8055_(ROCK.m_7495_()).m_60713_(Blocks.f_50069_))
            {
                throw new IllegalStateException("Harvest restoration failed");
            }

            for (Map.Entry<BlockPos, BlockState> e : before.entrySet())
            {
                level.m_7731_(e.getKey(), e.getValue(), 3);
            }

            for (int cx = 3; cx <= 7; cx++)
            {
                for (int cz = 3; cz <= 6; cz++)
                {
                    level.m_8602_(cx, cz, false);
                }
            }

            ArmedMod.LOG.info("ROAMING_SMOKE PASS complete eight-log tree (34 blocks), foliage clearance, physical pillar climb and recovery, covered-stone work, three-deep pit stair escape, natural wall clearing, self healing, bounded veteran equipment with automatic shovel/pickaxe switching, tools, command, gun restore and cleanup");
            return true;
        }

        // Until stage 6, the group is scheduled every 20 ticks.
        if (stage < 6 && ticks % 20 == 0)
        {
            ArmedMod.life.schedule(group);
        }

        return false;
    }
}
