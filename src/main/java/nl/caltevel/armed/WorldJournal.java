/*
 * Records the blocks a mission changes so a structure can be built into the world and later rolled
 * back. prepare merges the TerrainSite and StructurePlans output into one ordered plan and keeps a
 * Cell for each position whose live state differs from the plan or that holds a block entity,
 * storing both states as NBT text. step then walks the cells from cursor in budget-sized slices,
 * either applying them or reverting them, and records in conflicts the positions it declines to
 * overwrite. persist writes the journal as JSON; cursor and the recovery flags are transient, so
 * Gson leaves them out.
 */
package nl.caltevel.armed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import nl.caltevel.armed.core.Contracts;
import nl.caltevel.armed.core.DurableStore;
import nl.caltevel.armed.integration.BaseProtectionBridge;

public final class WorldJournal {
    public UUID mission;
    public String dimension;

    /**
     * One journaled position: pos is the packed long from m_121878_ (unpacked in step with
     * m_122022_), and before/after are the state strings produced by state().
     */
    public static final class Cell {
        public long pos;
        public String before;
        public String after;
        public String blockEntity;

        public Cell() {}

        /**
         * blockEntityTag is null when the position had no block entity at snapshot time.
         */
        Cell(BlockPos blockPos, String beforeState, String afterState, String blockEntityTag) {
            pos = blockPos.m_121878_();
            before = beforeState;
            after = afterState;
            blockEntity = blockEntityTag;
        }
    }

    public List<Cell> cells = new ArrayList<>();
    /**
     * Packed positions that step left untouched; each add is guarded by contains, so a position
     * appears at most once, and it is removed again once a later pass handles it.
     */
    public List<Long> conflicts = new ArrayList<>();
    /**
     * On restore, this suppresses conflicts for non-empty containers and for cells matching
     * neither state, but claimed positions are still recorded.
     */
    public boolean abandonConflicts;
    /**
     * Index of the next cell step will visit; it only moves forward in the shown code.
     */
    public transient int cursor;
    public transient boolean recovery;
    public transient boolean changedDuringRecovery;

    /**
     * step compares states by equality of this string form, so two states match only when their
     * serialized tags print identically.
     */
    public static String state(BlockState s) {
        return NbtUtils.m_129202_(s).toString();
    }

    /**
     * Inverse of state(): parses the text back into a tag and resolves the block through the
     * level's registry lookup; malformed text throws.
     */
    public static BlockState decode(ServerLevel level, String text) throws Exception {
        return NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), TagParser.m_129359_(text));
    }

    /**
     * Because the plan is a LinkedHashMap, cells follow insertion order: TerrainSite entries
     * first, then StructurePlans. A later put for the same position replaces the target state but
     * keeps the first position in the order. For example, with 100 planned positions where 90
     * already match and hold no block entity, the journal gets 10 cells.
     */
    public static WorldJournal prepare(ServerLevel level,
                                       Contracts.Mission mission,
                                       int variant) throws Exception {
        WorldJournal journal = new WorldJournal();
        journal.mission = mission.id;
        journal.dimension = mission.world;
        LinkedHashMap<BlockPos, BlockState> plan = new LinkedHashMap<>();
        BlockPos center = new BlockPos(mission.x, mission.y, mission.z);
        TerrainSite.prepare(level, plan, center);
        StructurePlans.populate(plan, center, mission.type, variant);
        for (Map.Entry<BlockPos, BlockState> entry : plan.entrySet()) {
            BlockPos pos = entry.getKey();
            if (!level.m_46805_(pos)) {
                throw new IllegalStateException("Chunk unloaded during snapshot");
            }
            BlockEntity blockEntity = level.m_7702_(pos);
            BlockState before = level.m_8055_(pos);
            // Block entities are journaled even when the state already matches, so their data can
            // be written back on restore.
            if (blockEntity != null || !before.equals(entry.getValue())) {
                journal.cells.add(new Cell(pos, state(before), state(entry.getValue()),
                        blockEntity == null ? null : blockEntity.m_187480_().toString()));
            }
        }
        return journal;
    }

    // True when both states are the same leaves block and differ only in decay distance.
    private static boolean leafDistanceOnly(ServerLevel level,
                                            BlockState first,
                                            String expectedState) throws Exception {
        // Both states are forced to distance 7 before comparing. For example, leaves at distance 3
        // and at distance 5 both become 7 and compare equal, while a different leaves block fails
        // the block check.
        if (!first.m_204336_(BlockTags.f_13035_)) {
            return false;
        }
        BlockState second = decode(level, expectedState);
        return first.m_60734_() == second.m_60734_()
                && first.m_204336_(BlockTags.f_13035_)
                && first.m_61138_(LeavesBlock.f_54418_)
                && second.m_61138_(LeavesBlock.f_54418_)
                && first.m_61124_(LeavesBlock.f_54418_, 7).equals(second.m_61124_(LeavesBlock.f_54418_, 7));
    }

    // True when both states are the same door and differ only in being open.
    private static boolean doorOpenOnly(ServerLevel level,
                                        BlockState current,
                                        String expected) throws Exception {
        // Both sides are forced to closed, so a door that was opened since it was placed still
        // counts as the expected state. step uses this only when restoring.
        if (!(current.m_60734_() instanceof DoorBlock)) {
            return false;
        }
        BlockState owned = decode(level, expected);
        return current.m_60734_() == owned.m_60734_()
                && current.m_61124_(DoorBlock.f_52727_, false)
                .equals(owned.m_61124_(DoorBlock.f_52727_, false));
    }

    public void persist(DurableStore store) throws Exception {
        // The file name is "poi-" followed by the mission UUID, so each mission has one journal
        // file that is overwritten on each persist.
        store.write("poi-" + mission + ".json", ArmedMod.JSON.toJson(this));
    }

    /**
     * Returns true once every cell has been visited. It returns false when the budget runs out, or
     * when a cell's chunk is not loaded, in which case cursor stays put and the same cell is
     * retried on the next call. restore=false moves cells from before to after; restore=true moves
     * them back.
     */
    public boolean step(ServerLevel level, boolean restore, int budget) throws Exception {
        Set<ChunkPos> held = new HashSet<>();
        int n = 0;
        while (n < budget && cursor < cells.size()) {
            Cell c = cells.get(cursor);
            BlockPos pos = BlockPos.m_122022_(c.pos);
            ChunkPos workingChunk = new ChunkPos(pos);
            // Each chunk is passed to TerrainSite.hold once per call, however many of its cells
            // are processed.
            if (held.add(workingChunk)) {
                TerrainSite.hold(level, workingChunk.f_45578_, workingChunk.f_45579_);
            }
            if (!level.m_46805_(pos)) {
                // Requests the chunk and stops the slice without advancing, so nothing is skipped
                // while it loads.
                level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
                return false;
            }
            // In a recovery restore, a chunk whose marker already reads restored for this mission
            // is treated as done, and its cell's conflict is cleared.
            if (restore && recovery
                    && ChunkJournalMarkers.restored(level.m_46745_(pos), mission)) {
                conflicts.remove(c.pos);
            } else {
                if (restore && recovery) changedDuringRecovery = true;
                BlockState currentState = level.m_8055_(pos); String current = state(currentState);
                String expected = restore ? c.after : c.before;
                String target = restore ? c.before : c.after;
                // The block is already in the target state, so nothing is written.
                if (current.equals(target) || leafDistanceOnly(level, currentState, target)) {
                    conflicts.remove(c.pos);
                    // A block entity recorded over a state the plan kept gets its saved data back.
                    BlockEntity kept = restore && c.blockEntity != null && c.before.equals(c.after) ? level.m_7702_(pos) : null;
                    if (kept != null) { kept.m_142466_(TagParser.m_129359_(c.blockEntity)); kept.m_6596_(); }
                } else if (current.equals(expected)
                        || leafDistanceOnly(level, currentState, expected)
                        || (restore && doorOpenOnly(level, currentState, expected))) {
                    BlockEntity be = level.m_7702_(pos);
                    // A container that still holds items is not overwritten on restore, so its
                    // contents are not lost.
                    if (restore && be instanceof Container inv && !inv.m_7983_()) {
                        if (!abandonConflicts && !conflicts.contains(c.pos)) conflicts.add(c.pos);
                    } else if (BaseProtectionBridge.claimed(level, pos)) {
                        if (!conflicts.contains(c.pos)) conflicts.add(c.pos);
                    } else {
                        // Before applying a cell, its chunk's marker for this mission is set to
                        // false, and the end-of-restore sweep sets it back to true.
                        if (!restore) {
                            ChunkJournalMarkers.restored(level.m_46745_(pos), mission, false);
                        }
                        level.m_7731_(pos, decode(level, target), 50);
                        conflicts.remove(c.pos);
                        if (restore && c.blockEntity != null) {
                            BlockEntity restored = level.m_7702_(pos);
                            // The target state was expected to carry a block entity, so its
                            // absence aborts the step with an exception.
                            if (restored == null) throw new IllegalStateException("Missing restored block entity at " + pos);
                            restored.m_142466_(TagParser.m_129359_(c.blockEntity));
                            restored.m_6596_();
                        }
                    }
                } else if (!restore || !abandonConflicts) {
                    if (!conflicts.contains(c.pos)) conflicts.add(c.pos);
                }
            }
            // Skipped and conflicting cells also consume budget.
            n++;
            cursor++;
        }
        // Runs on each restore call made once cursor is at the end. For example, with cells in
        // chunks A and B and one conflict left in B, only A is marked restored.
        if (restore && cursor >= cells.size()) {
            // Mark every chunk without remaining conflicts as restored.
            Set<ChunkPos> chunks = new HashSet<>();
            for (Cell c : cells) chunks.add(new ChunkPos(BlockPos.m_122022_(c.pos)));
            for (ChunkPos chunk : chunks) {
                boolean conflict = conflicts.stream().anyMatch(p ->
                        new ChunkPos(BlockPos.m_122022_(p)).equals(chunk));
                if (!conflict) {
                    ChunkJournalMarkers.restored(level.m_6325_(chunk.f_45578_, chunk.f_45579_),
                            mission, true);
                }
            }
        }
        return cursor >= cells.size();
    }
}
