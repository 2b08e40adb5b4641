/*
 * Builds a large shrine compound in dimension 0 and spawns two toad NPCs in it, and lets other
 * code find the nearest shrine for a player. The world is split into square regions of
 * shrineSpacingChunks chunks, and each region gets one candidate chunk from a hash of the world
 * seed and the region coordinates. generate builds only in that chunk, and findNearestShrine calls
 * the same candidateForRegion, so it points where generation would build. All world, block and
 * entity calls go through reflection, trying each listed method name in turn.
 */
package com.jaltetro.toadsage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.gen.IChunkGenerator;
import net.minecraftforge.fml.common.IWorldGenerator;

public class ShrineWorldGenerator implements IWorldGenerator {
    /**
     * Read from the config on each call; generate and findNearestShrine only agree on shrine
     * positions while this returns the same value.
     */
    private static int shrineSpacingChunks() {
        return SageTrainingConfig.shrineSpacingChunks();
    }

    /**
     * The supplied Random is ignored, so placement depends only on the seed and region
     * coordinates, and findNearestShrine can work it out without generating anything.
     */
    @Override
    public void generate(final Random ignoredRandom, final int chunkX, final int chunkZ,
            final World world, final IChunkGenerator chunkGenerator, final IChunkProvider chunkProvider) {
        // Any failure, including a missing block or entity class, is caught here and logged. A
        // shrine may then be left partly built.
        try {
            if (world == null || getDimension(world) != 0 || !isCandidateChunk(world, chunkX, chunkZ)) {
                return;
            }
            // Centre block of the chunk, e.g. chunk (3, -2) gives origin (56, -24).
            final int originX = chunkX * 16 + 8;
            final int originZ = chunkZ * 16 + 8;
            final int y = getSurfaceY(world, originX, originZ);
            // Surface heights outside 45..200 skip the shrine. This keeps the roof, whose ridge
            // reaches y+22, below the height limit that set enforces.
            if (y < 45 || y > 200) {
                return;
            }
            // The shrine must be built before the toads spawn, so they stand on the finished
            // pavilions.
            buildShrine(world, originX, y, originZ);
            spawnShrineToads(world, originX, y + 1, originZ);
        } catch (final Throwable t) {
            System.err.println("[ToadSageQuest] Shrine generation failed at chunk " + chunkX + "," + chunkZ);
            t.printStackTrace();
        }
    }

    /**
     * Fetches every block state first, so a missing block throws before any block is placed. It
     * then clears and paves a 49 by 55 area and draws the walls, gate, path, ponds and lanterns.
     * Last come the main hall, the teacher pavilions and the walled temple with its roof and
     * trees.
     */
    private static void buildShrine(final World w, final int ox, final int y, final int oz) throws Exception {
        final Object stone = state("minecraft:stonebrick");
        final Object mossy = state("minecraft:mossy_cobblestone");
        final Object cobble = state("minecraft:cobblestone");
        state("minecraft:planks");
        state("minecraft:log");
        final Object leaf = stateMeta("minecraft:leaves", 4);
        final Object fence = state("minecraft:fence");
        final Object wall = state("minecraft:cobblestone_wall");
        final Object water = state("minecraft:water");
        final Object lily = state("minecraft:waterlily");
        final Object glow = state("minecraft:glowstone");
        final Object red = stateMeta("minecraft:stained_hardened_clay", 14);
        final Object darkWood = stateMeta("minecraft:planks", 1);
        final Object darkLog = stateMeta("minecraft:log", 1);
        final Object redCarpet = stateMeta("minecraft:carpet", 14);
        final Object yellowCarpet = stateMeta("minecraft:carpet", 4);
        final Object air = state("minecraft:air");

        // Runs first, because it pours air from y+1 to y+18; any structure placed before it would
        // be erased.
        for (int x = -24; x <= 24; x++) {
            for (int z = -27; z <= 27; z++) {
                set(w, ox + x, y - 1, oz + z, cobble);
                set(w, ox + x, y, oz + z, (x * 17 + z * 11 & 9) == 0 ? mossy : stone);
                for (int h = 1; h <= 18; h++) set(w, ox + x, y + h, oz + z, air);
            }
        }
        for (int x = -23; x <= 23; x++) {
            // The front wall at z+26 skips |x| <= 4, which leaves a nine-block entrance for the
            // path. The back wall at z-26 runs unbroken.
            if (Math.abs(x) > 4) {
                set(w, ox + x, y + 1, oz + 26, red);
                set(w, ox + x, y + 2, oz + 26, red);
                set(w, ox + x, y + 3, oz + 26, darkWood);
            }
            set(w, ox + x, y + 1, oz - 26, red);
            set(w, ox + x, y + 2, oz - 26, red);
            set(w, ox + x, y + 3, oz - 26, darkWood);
        }
        for (int z = -25; z <= 25; z++) {
            set(w, ox - 23, y + 1, oz + z, red);
            set(w, ox - 23, y + 2, oz + z, red);
            set(w, ox - 23, y + 3, oz + z, darkWood);
            set(w, ox + 23, y + 1, oz + z, red);
            set(w, ox + 23, y + 2, oz + z, red);
            set(w, ox + 23, y + 3, oz + z, darkWood);
        }
        // side -1 and +1 place the two gate pillars at x-6 and x+6. Each gets a stone base and
        // rises from y+1 to y+7 at z+23.
        for (int side = -1; side <= 1; side += 2) {
            final int px = ox + side * 6;
            for (int h = 1; h <= 7; h++) {
                set(w, px, y + h, oz + 23, red);
            }
            set(w, px, y, oz + 23, stone);
        }
        // The lintel rows over the gate: red at y+7 across 21 blocks, dark wood at y+8, and a
        // shorter dark-wood row at y+6.
        for (int x = -10; x <= 10; x++) {
            set(w, ox + x, y + 7, oz + 23, red);
        }
        for (int x = -9; x <= 9; x++) {
            set(w, ox + x, y + 8, oz + 23, darkWood);
        }
        for (int x = -7; x <= 7; x++) {
            set(w, ox + x, y + 6, oz + 23, darkWood);
        }
        // A stone path seven blocks wide, from the front entrance (z+25) back to z+9.
        for (int z = 9; z <= 25; z++) {
            for (int x = -3; x <= 3; x++) {
                set(w, ox + x, y, oz + z, stone);
            }
        }
        // step / 2 gives heights y+1, y+1, y+2, y+2 at z+9, z+8, z+7, z+6, which forms a short
        // stair up toward the hall.
        for (int step = 0; step < 4; step++) {
            for (int x = -5; x <= 5; x++) {
                set(w, ox + x, y + 1 + step / 2, oz + 9 - step, stone);
            }
        }
        // The ponds are centred 13 blocks either side of the path. Each spans x +-6 and z +-5, so
        // it sits beside the seven-wide path and does not touch it.
        formalPond(w, ox - 13, y, oz + 11, cobble, stone, mossy, water, lily, darkWood);
        formalPond(w, ox + 13, y, oz + 11, cobble, stone, mossy, water, lily, darkWood);
        // Lanterns in pairs at x -8 and +8 along the path (z+20 and z+5), and one pair near the
        // front corners at x -19 and +19.
        shrineLantern(w, ox - 8, y, oz + 20, stone, wall, glow, darkWood);
        shrineLantern(w, ox + 8, y, oz + 20, stone, wall, glow, darkWood);
        shrineLantern(w, ox - 8, y, oz + 5, stone, wall, glow, darkWood);
        shrineLantern(w, ox + 8, y, oz + 5, stone, wall, glow, darkWood);
        shrineLantern(w, ox - 19, y, oz + 19, stone, wall, glow, darkWood);
        shrineLantern(w, ox + 19, y, oz + 19, stone, wall, glow, darkWood);

        // Main hall floor with a red rim and carpet ring.
        for (int x = -7; x <= 7; x++) {
            // rim is true on the outer ring of this 15 by 13 floor, which is centred one block
            // back at oz-1.
            for (int z = -6; z <= 6; z++) {
                final boolean rim = Math.abs(x) == 7 || Math.abs(z) == 6;
                set(w, ox + x, y + 1, oz - 1 + z, rim ? red : darkWood);
            }
        }
        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                set(w, ox + x, y + 2, oz - 1 + z, darkWood);
            }
        }
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                final int d = x * x + z * z;
                // A ring of red carpet between squared radii 10 and 18. (3,1) gives 10 and (4,0)
                // gives 16, so both are included; (2,2) gives 8 and (4,2) gives 20, so both are
                // left out.
                if (d >= 10 && d <= 18) set(w, ox + x, y + 3, oz - 1 + z, redCarpet);
            }
        }
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                set(w, ox + x, y + 3, oz - 1 + z, yellowCarpet);
            }
        }
        set(w, ox, y + 2, oz - 1, glow);
        // The pavilions sit at x -13 and +13, z-5. spawnShrineToads uses the same offsets, so each
        // toad lands on one.
        teacherPavilion(w, ox - 13, y, oz - 5, darkLog, darkWood, red, stone, redCarpet, glow);
        teacherPavilion(w, ox + 13, y, oz - 5, darkLog, darkWood, red, stone, redCarpet, glow);
        // The temple floor runs from z-24 to z-9, behind the main hall, whose floor ends at z-7.
        for (int x = -18; x <= 18; x++) {
            for (int z = -24; z <= -9; z++) {
                set(w, ox + x, y + 1, oz + z, darkWood);
            }
        }
        for (int x = -5; x <= 5; x++) set(w, ox + x, y + 1, oz - 8, stone);
        // This dark-wood step at y+2, z-9 lies inside the gap the front fence below leaves for |x|
        // <= 6.
        for (int x = -4; x <= 4; x++) set(w, ox + x, y + 2, oz - 9, darkWood);
        // Six front columns at z-10, plus columns at x -17 and +17 down both sides. All rise from
        // y+2 to y+9, under the roof that starts at y+10.
        for (final int x : new int[] { -17, -11, -5, 5, 11, 17 }) {
            for (int h = 2; h <= 9; h++) set(w, ox + x, y + h, oz - 10, darkLog);
        }
        for (final int x : new int[] { -17, 17 }) {
            for (final int z : new int[] { -23, -18, -13 }) {
                for (int h = 2; h <= 9; h++) set(w, ox + x, y + h, oz + z, darkLog);
            }
        }
        for (int x = -7; x <= 7; x++) {
            for (int h = 2; h <= 6; h++) {
                set(w, ox + x, y + h, oz - 23, red);
            }
        }
        // The altar: a stone row, a narrower mossy row on top, and a glowstone block at y+4.
        for (int x = -4; x <= 4; x++) set(w, ox + x, y + 2, oz - 21, stone);
        for (int x = -3; x <= 3; x++) set(w, ox + x, y + 3, oz - 21, mossy);
        set(w, ox, y + 4, oz - 21, glow);

        // Fence rails along the front and back of the temple floor.
        for (int x = -16; x <= 16; x++) {
            if (Math.abs(x) > 6) set(w, ox + x, y + 2, oz - 9, fence);
            set(w, ox + x, y + 2, oz - 24, fence);
        }

        // The roof is centred at z-17, the middle of the temple floor's z-24..-9 span.
        templeRoof(w, ox, y, oz - 17, darkWood, darkLog);
        shrinePlanterTree(w, ox - 20, y, oz + 21, stone, darkLog, leaf);
        shrinePlanterTree(w, ox + 20, y, oz + 21, stone, darkLog, leaf);
        shrinePlanterTree(w, ox - 20, y, oz - 18, stone, darkLog, leaf);
        shrinePlanterTree(w, ox + 20, y, oz - 18, stone, darkLog, leaf);
    }

    /**
     * Fills a 13 by 11 basin. The rim is stone or mossy at y with stone at y+1, and the inside is
     * cobble at y with water at y+1, so the water surface is level with the rim top.
     */
    private static void formalPond(final World w, final int ox, final int y, final int oz,
            final Object cobble, final Object stone, final Object mossy, final Object water,
            final Object lily, final Object plank) throws Exception {
        for (int x = -6; x <= 6; x++) {
            for (int z = -5; z <= 5; z++) {
                set(w, ox + x, y - 1, oz + z, cobble);
                // A block is on the edge when it lies on the outer ring, where |x| is 6 or |z| is
                // 5.
                final boolean edge = Math.abs(x) == 6 || Math.abs(z) == 5;
                if (edge) {
                    set(w, ox + x, y, oz + z, (x + z & 3) == 0 ? mossy : stone);
                    set(w, ox + x, y + 1, oz + z, stone);
                } else {
                    set(w, ox + x, y, oz + z, cobble);
                    set(w, ox + x, y + 1, oz + z, water);
                    // ((x*7 + z*3) & 7) == 0 picks scattered lily spots, e.g. (0,0) and (1,-5).
                    if ((x * 7 + z * 3 & 7) == 0) set(w, ox + x, y + 2, oz + z, lily);
                }
            }
        }
        // The three-wide bridge at y+2 is laid after the lilies, so it replaces any lily in the
        // middle three columns, such as the one at (0,0).
        for (int z = -5; z <= 5; z++) {
            for (int x = -1; x <= 1; x++) {
                set(w, ox + x, y + 2, oz + z, plank);
            }
        }
    }

    /**
     * A five-block post: stone at y and y+1, then a wall piece, glowstone at y+3 and a plank cap.
     */
    private static void shrineLantern(final World w, final int x, final int y, final int z,
            final Object stone, final Object wall, final Object glow, final Object plank) throws Exception {
        set(w, x, y, z, stone);
        set(w, x, y + 1, z, stone);
        set(w, x, y + 2, z, wall);
        set(w, x, y + 3, z, glow);
        set(w, x, y + 4, z, plank);
    }

    /**
     * The floor is stone at y+1 and plank at y+2, with a carpet patch at y+3 for z -2..1. Corner
     * logs rise to y+6, and red walls fill the back and both sides for y+3..y+5, leaving the front
     * (+z) open. The roof is stepped planks from y+7 to y+9 with a log at y+10.
     */
    private static void teacherPavilion(final World w, final int ox, final int y, final int oz,
            final Object darkLog, final Object plank, final Object red,
            final Object stone, final Object carpet, final Object glow) throws Exception {
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) set(w, ox + x, y + 1, oz + z, stone);
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) set(w, ox + x, y + 2, oz + z, plank);
        // The toad spawned here stands on this carpet at y+3.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 1; z++) set(w, ox + x, y + 3, oz + z, carpet);
        for (final int x : new int[] { -3, 3 }) for (final int z : new int[] { -3, 3 }) for (int h = 2; h <= 6; h++) set(w, ox + x, y + h, oz + z, darkLog);
        for (int x = -2; x <= 2; x++) for (int h = 3; h <= 5; h++) set(w, ox + x, y + h, oz - 3, red);
        for (int z = -2; z <= 2; z++) for (int h = 3; h <= 5; h++) { set(w, ox - 3, y + h, oz + z, red); set(w, ox + 3, y + h, oz + z, red); }
        set(w, ox, y + 5, oz - 2, glow);
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) set(w, ox + x, y + 7, oz + z, plank);
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) set(w, ox + x, y + 8, oz + z, plank);
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) set(w, ox + x, y + 9, oz + z, plank);
        set(w, ox, y + 10, oz, darkLog);
    }

    private static void templeRoof(final World w, final int ox, final int y, final int oz,
            final Object plank, final Object log) throws Exception {
        // Eleven layers, one per block from y+10 to y+20, shrinking from 43 by 25 at the bottom to
        // 5 by 5 at the top. Both arrays must keep the same length.
        final int[] halfX = { 21, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2 };
        final int[] halfZ = { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };
        for (int layer = 0; layer < halfX.length; layer++) {
            final int roofY = y + 10 + layer;
            for (int x = -halfX[layer]; x <= halfX[layer]; x++) {
                for (int z = -halfZ[layer]; z <= halfZ[layer]; z++) {
                    set(w, ox + x, roofY, oz + z, plank);
                }
            }
        }
        // A log ridge nine blocks long at y+21, with a single log above its centre at y+22.
        for (int z = -4; z <= 4; z++) set(w, ox, y + 21, oz + z, log);
        set(w, ox, y + 22, oz, log);
    }
    /**
     * A stone ring one block high around a six-block log. Leaves from y+5 to y+8 form a diamond
     * with |x|+|z| <= 5; the top layer shrinks to <= 3 because of the +2 penalty.
     */
    private static void shrinePlanterTree(final World w, final int ox, final int y, final int oz,
            final Object stone, final Object log, final Object leaf) throws Exception {
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            if (Math.abs(x) == 2 || Math.abs(z) == 2) set(w, ox + x, y + 1, oz + z, stone);
        }
        for (int h = 1; h <= 6; h++) set(w, ox, y + h, oz, log);
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int h = 5; h <= 8; h++) {
            if (Math.abs(x) + Math.abs(z) + (h == 8 ? 2 : 0) <= 5) set(w, ox + x, y + h, oz + z, leaf);
        }
    }

    /**
     * y is already surface+1, so +2.0625 puts the toads' feet at surface+3.0625, just on top of
     * the pavilion carpet at surface+3. If the first class cannot be loaded, the exception stops
     * the second toad from spawning too.
     */
    private static void spawnShrineToads(final World w, final int ox, final int y, final int oz) throws Exception {
        spawnToad(w, "net.narutomod.entity.EntityToadFukasaku$EntityCustom", ox - 13D, y + 2.0625D, oz - 5D, 2D);
        spawnToad(w, "net.narutomod.entity.EntityToadShima$EntityCustom", ox + 13D, y + 2.0625D, oz - 5D, 2D);
    }

    private static void spawnToad(final World w, final String className, final double x, final double y, final double z, final double homeRadius) throws Exception {
        // Needs a public constructor that takes a World. If the class is missing, the exception
        // goes up to generate's catch, after the shrine is already built.
        final Object entity = Class.forName(className).getConstructor(World.class).newInstance(w);
        // An object that is not an Entity is dropped without being spawned.
        if (!(entity instanceof Entity)) return;
        final Entity e = (Entity) entity;
        invoke(e, new String[] { "setPositionAndRotation", "func_70012_b" },
                new Class[] { double.class, double.class, double.class, float.class, float.class },
                x, y, z, 0F, 0F);

        // Mark the shrine toad as a permanent quest NPC before spawning.
        ShrineNpcHandler.makeShrineToadPermanent(e);

        try {
            // The tags record the NPC flag, the spawn point as its home, and the home radius.
            final Object data = invoke(e, new String[] { "getEntityData" }, new Class[] {});
            if (data != null) {
                invoke(data, new String[] { "setBoolean", "func_74757_a" }, new Class[] { String.class, boolean.class }, "ToadSageShrineNPC", true);
                invoke(data, new String[] { "setDouble", "func_74780_a" }, new Class[] { String.class, double.class }, "ToadSageHomeX", x);
                invoke(data, new String[] { "setDouble", "func_74780_a" }, new Class[] { String.class, double.class }, "ToadSageHomeY", y);
                invoke(data, new String[] { "setDouble", "func_74780_a" }, new Class[] { String.class, double.class }, "ToadSageHomeZ", z);
                invoke(data, new String[] { "setDouble", "func_74780_a" }, new Class[] { String.class, double.class }, "ToadSageHomeRadius", homeRadius);
            }
        } catch (final Throwable ignored) {
            // Entity data tags are optional; the toad is spawned without them.
        }

        // The spawn result is checked only when it comes back as a Boolean; false means the world
        // refused the entity, which is logged.
        final Object spawned = invoke(w, new String[] { "spawnEntity", "func_72838_d" }, new Class[] { Entity.class }, e);
        if (spawned instanceof Boolean && !((Boolean) spawned).booleanValue()) {
            System.err.println("[ToadSageQuest] AHZNB shrine NPC spawn was rejected: " + className);
        }
    }

    /**
     * floorDiv rounds toward negative infinity, so with a spacing of 32, chunk -1 falls in region
     * -1 and not region 0. Returns true only for the one chunk picked for its region.
     */
    private static boolean isCandidateChunk(final World w, final int chunkX, final int chunkZ) {
        final int regionX = Math.floorDiv(chunkX, shrineSpacingChunks());
        final int regionZ = Math.floorDiv(chunkZ, shrineSpacingChunks());
        final int[] candidate = candidateForRegion(w, regionX, regionZ);
        return candidate != null && chunkX == candidate[0] && chunkZ == candidate[1];
    }

    private static int[] candidateForRegion(final World w, final int regionX, final int regionZ) {
        // The seed and both region coordinates, each scaled by its own constant, are XORed
        // together and mixed into one region hash.
        final long hash = mix(getSeed(w) ^ ((long) regionX * 341873128712L) ^ ((long) regionZ * 132897987541L));
        for (int attempt = 0; attempt < 16; attempt++) {
            // The offset uses attempt + 1, so every attempt's hash differs from the base hash the
            // fallback uses.
            final long attemptHash = mix(hash + 0x9E3779B97F4A7C15L * (attempt + 1L));
            final int chunkX = regionX * shrineSpacingChunks()
                    + CompatMath.floorMod(attemptHash, shrineSpacingChunks());
            final int chunkZ = regionZ * shrineSpacingChunks()
                    + CompatMath.floorMod(attemptHash >>> 24, shrineSpacingChunks());
            final int blockX = chunkX * 16 + 8;
            final int blockZ = chunkZ * 16 + 8;
            // The biome is tested at the chunk centre at y 64, and the first of up to 16 attempts
            // that passes wins.
            if (isSuitableBiome(w, blockX, 64, blockZ)) return new int[] { chunkX, chunkZ };
        }
        // If all 16 attempts fail, the region still gets a chunk, taken from the base hash
        // whatever its biome. generate then builds there if the surface height is in range.
        return new int[] {
                regionX * shrineSpacingChunks() + CompatMath.floorMod(hash, shrineSpacingChunks()),
                regionZ * shrineSpacingChunks() + CompatMath.floorMod(hash >>> 24, shrineSpacingChunks())
        };
    }

    /**
     * Searches square rings of regions around the player's region, at radii 0 to 12. It returns
     * {x, y, z} for the closest candidate chunk centre, or null for a null world or when nothing
     * is found.
     */
    public static int[] findNearestShrine(final World w, final int playerX, final int playerZ) {
        if (w == null) return null;
        final int playerChunkX = Math.floorDiv(playerX, 16);
        final int playerChunkZ = Math.floorDiv(playerZ, 16);
        final int centerRegionX = Math.floorDiv(playerChunkX, shrineSpacingChunks());
        final int centerRegionZ = Math.floorDiv(playerChunkZ, shrineSpacingChunks());
        int bestX = Integer.MIN_VALUE;
        int bestY = 0;
        int bestZ = Integer.MIN_VALUE;
        double bestDist = Double.MAX_VALUE;
        for (int radius = 0; radius <= 12; radius++) {
            for (int rx = centerRegionX - radius; rx <= centerRegionX + radius; rx++) {
                for (int rz = centerRegionZ - radius; rz <= centerRegionZ + radius; rz++) {
                    // Radius 0 checks the player's own region. Each larger radius visits only the
                    // ring's border cells, because the inner cells were covered by smaller radii.
                    if (radius > 0
                            && Math.abs(rx - centerRegionX) != radius
                            && Math.abs(rz - centerRegionZ) != radius) {
                        continue;
                    }
                    final int[] candidate = candidateForRegion(w, rx, rz);
                    if (candidate == null) continue;
                    final int x = candidate[0] * 16 + 8;
                    final int z = candidate[1] * 16 + 8;
                    final double dx = x - playerX;
                    final double dz = z - playerZ;
                    // Squared distance is compared and never square-rooted, which is enough to
                    // order candidates.
                    final double dist = dx * dx + dz * dz;
                    if (dist < bestDist) {
                        // The surface is read only when a candidate becomes the new best. A failed
                        // read or a height outside 1..254 leaves 64.
                        int y = 64;
                        try {
                            final int surfaceY = getSurfaceY(w, x, z);
                            if (surfaceY >= 1 && surfaceY <= 254) {
                                y = surfaceY;
                            }
                        } catch (final Throwable ignored) {}
                        bestDist = dist;
                        bestX = x;
                        bestY = y;
                        bestZ = z;
                    }
                }
            }
            // The loop does not stop after radius 0 even with a hit there, because a candidate in
            // a neighbouring region can be nearer than the player's own region's one. It stops
            // after the first ring of radius 1 or more that ends with a best.
            if (bestDist != Double.MAX_VALUE && radius >= 1) {
                break;
            }
        }
        return bestDist == Double.MAX_VALUE ? null : new int[] { bestX, bestY, bestZ };
    }

    /**
     * Returns 0 when the seed cannot be read, so placement then depends only on the region
     * coordinates.
     */
    private static long getSeed(final World w) {
        try {
            final Object value = invoke(w, new String[] { "getSeed", "func_72905_C" }, new Class[] {});
            return value instanceof Number ? ((Number) value).longValue() : 0L;
        } catch (final Throwable ignored) {
            return 0L;
        }
    }

    /**
     * A reversible scramble of shifts and multiplications that spreads changes in any input bit
     * over the whole result.
     */
    private static long mix(final long value) {
        long x = value;
        x ^= x >>> 33;
        x *= 0xff51afd7ed558ccdL;
        x ^= x >>> 33;
        x *= 0xc4ceb9fe1a85ec53L;
        x ^= x >>> 33;
        return x;
    }

    /**
     * Reads the provider field, then asks it for its dimension id. Any failure returns 0, so
     * generate then goes on as if in dimension 0.
     */
    private static int getDimension(final World w) {
        try {
            final Field f = findField(w.getClass(), "provider", "field_73011_w");
            final Object provider = f.get(w);
            final Object dim = invoke(provider, new String[] { "getDimension" }, new Class[] {});
            return dim instanceof Number ? ((Number) dim).intValue() : 0;
        } catch (final Throwable ignored) {
            return 0;
        }
    }

    /**
     * Asks getHeight for the top at column (x, z), falling back to getTopSolidOrLiquidBlock if
     * that call fails. One is subtracted from the returned Y to get the surface block.
     */
    private static int getSurfaceY(final World w, final int x, final int z) throws Exception {
        final Object p = pos(x, 0, z);
        Object top;
        try {
            top = invoke(w, new String[] { "getHeight", "func_175645_m" }, new Class[] { posClass() }, p);
        } catch (final Throwable ignored) {
            top = invoke(w, new String[] { "getTopSolidOrLiquidBlock", "func_175672_r" }, new Class[] { posClass() }, p);
        }
        return ((Number) invoke(top, new String[] { "getY", "func_177956_o" }, new Class[] {})).intValue() - 1;
    }

    /**
     * Rejects any biome whose lowercased registry name contains one of the listed words. A null
     * name becomes "null" and passes, and any failure also counts as suitable.
     */
    private static boolean isSuitableBiome(final World w, final int x, final int y, final int z) {
        try {
            final Object biome = invoke(w, new String[] { "getBiome", "func_180494_b" }, new Class[] { posClass() }, pos(x, y, z));
            final Object registry = invoke(biome, new String[] { "getRegistryName" }, new Class[] {});
            final String name = String.valueOf(registry).toLowerCase();
            return !(name.contains("ocean") || name.contains("river") || name.contains("desert") || name.contains("mesa") || name.contains("beach") || name.contains("ice") || name.contains("frozen"));
        } catch (final Throwable ignored) {
            return true;
        }
    }

    /**
     * Looks the block up by id in Forge's block registry and returns its default state. A missing
     * block throws, which aborts the whole buildShrine.
     */
    private static Object state(final String id) throws Exception {
        final Object registry = Class.forName("net.minecraftforge.fml.common.registry.ForgeRegistries").getField("BLOCKS").get(null);
        final Class<?> resourceClass = Class.forName("net.minecraft.util.ResourceLocation");
        final Object key = resourceClass.getConstructor(String.class).newInstance(id);
        final Object block = registry.getClass().getMethod("getValue", resourceClass).invoke(registry, key);
        if (block == null) throw new IllegalStateException("Missing block " + id);
        return invoke(block, new String[] { "getDefaultState", "func_176223_P" }, new Class[] {});
    }

    /**
     * Same lookup as state, but asks the block for the state matching the given metadata value.
     */
    private static Object stateMeta(final String id, final int meta) throws Exception {
        final Object registry = Class.forName("net.minecraftforge.fml.common.registry.ForgeRegistries").getField("BLOCKS").get(null);
        final Class<?> resourceClass = Class.forName("net.minecraft.util.ResourceLocation");
        final Object key = resourceClass.getConstructor(String.class).newInstance(id);
        final Object block = registry.getClass().getMethod("getValue", resourceClass).invoke(registry, key);
        if (block == null) throw new IllegalStateException("Missing block " + id);
        return invoke(block, new String[] { "getStateFromMeta", "func_176203_a" }, new Class[] { int.class }, meta);
    }

    private static void set(final World w, final int x, final int y, final int z, final Object state) throws Exception {
        // Positions outside y 1..254 and null states are skipped without error.
        if (y < 1 || y > 254 || state == null) return;
        final Class<?> stateClass = Class.forName("net.minecraft.block.state.IBlockState");
        try {
            // Tries the three-argument setBlockState with flag 2. If that throws, it falls back to
            // the two-argument form.
            invoke(w, new String[] { "setBlockState", "func_180501_a" }, new Class[] { posClass(), stateClass, int.class }, pos(x, y, z), state, 2);
        } catch (final Throwable ignored) {
            invoke(w, new String[] { "setBlockState", "func_175656_a" }, new Class[] { posClass(), stateClass }, pos(x, y, z), state);
        }
    }

    private static Class<?> posClass() throws Exception {
        return Class.forName("net.minecraft.util.math.BlockPos");
    }

    private static Object pos(final int x, final int y, final int z) throws Exception {
        return posClass().getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
    }

    /**
     * Throws NullPointerException if target is null, because the lookup starts from
     * target.getClass().
     */
    private static Object invoke(final Object target, final String[] names, final Class<?>[] types, final Object... args) throws Exception {
        return findMethod(target.getClass(), names, types).invoke(target, args);
    }

    /**
     * Walks from the class up through its superclasses. In each class it tries the names in order
     * with exact parameter types, and the first match is made accessible and returned.
     */
    private static Method findMethod(final Class<?> c, final String[] names, final Class<?>... types) throws Exception {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (final String n : names) {
                try {
                    final Method m = k.getDeclaredMethod(n, types);
                    m.setAccessible(true);
                    return m;
                } catch (final NoSuchMethodException ignored) { }
            }
        }
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    /**
     * Finds fields the same way findMethod finds methods, through the superclasses and name by
     * name, and makes the first match accessible.
     */
    private static Field findField(final Class<?> c, final String... names) throws Exception {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (final String n : names) {
                try {
                    final Field f = k.getDeclaredField(n);
                    f.setAccessible(true);
                    return f;
                } catch (final NoSuchFieldException ignored) { }
            }
        }
        throw new NoSuchFieldException(Arrays.toString(names));
    }
}
