/*
 * Checks the Toad Sage Shrine the mod generates. Its blocks and two teacher toads appear where
 * /locate points once a player comes near. Another overworld builds a copy only when the surface
 * height is in range, and only once; the nether gets none. Shrine toads take no damage and are
 * pulled back home on the next tick. The tests share one server, so the main world's toads are
 * found by scanning its loaded entities.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.run;
import static com.jaltetro.toadsage.StandIn.shrine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.narutomod.entity.EntitySummonAnimal;
import net.narutomod.entity.EntityToadFukasaku;
import net.narutomod.entity.EntityToadShima;

class ShrineTest {
    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
    }

    /**
     * Collects every summon animal loaded in the world, in list order.
     */
    private static List<Entity> toads(World w) {
        List<Entity> toads = new ArrayList<Entity>();
        for (Entity e : w.loadedEntityList) if (e instanceof EntitySummonAnimal) toads.add(e);
        return toads;
    }

    private static String block(World w, int x, int y, int z) {
        return String.valueOf(w.getBlockState(new BlockPos(x, y, z)));
    }

    /**
     * A new world with the given dimension and the main world's seed, so the shrine falls at the
     * same spot.
     */
    private static World world(String name, int dimension) {
        return new World(StandIn.server, name, StandIn.server.getEntityWorld().getSeed(), dimension);
    }

    @Test
    void theShrineIsBuiltWhereLocatePointsWithATeacherOnEachPavilion() {
        int x = shrine[0], y = shrine[1], z = shrine[2];
        World w = StandIn.server.getEntityWorld();
        run("join Sid");
        assertEquals("[Sid] The nearest Toad Sage Shrine is at [" + x + ", ~, " + z + "] (Y \u2248 63)\n", run("/locate ToadSageShrine"));
        // The shrine is not built yet while no player is near.
        assertEquals("minecraft:air", block(w, x - 6, y + 1, z + 23));
        // Teleporting above the shrine centre triggers its building.
        run("tp " + x + " 70 " + z);
        for (int h = 1; h <= 5; h++) {
            assertEquals("minecraft:stained_hardened_clay[color=red]", block(w, x - 6, y + h, z + 23));
            assertEquals("minecraft:stained_hardened_clay[color=red]", block(w, x + 6, y + h, z + 23));
        }
        assertEquals("minecraft:glowstone", block(w, x, y + 2, z - 1));
        assertEquals("minecraft:water", block(w, x - 13, y + 1, z + 11));
        assertEquals("minecraft:water", block(w, x + 13, y + 1, z + 11));
        List<Entity> toads = toads(w);
        assertEquals(2, toads.size());
        for (Entity toad : toads) {
            // Fukasaku's home is 13 blocks toward negative x from the centre and Shima's 13 toward
            // positive x, both 5 toward negative z.
            double home = toad instanceof EntityToadFukasaku.EntityCustom ? x - 13 : x + 13;
            assertEquals(home, toad.posX);
            // Toads stand 3.0625 above the surface y from before the build, which the look output
            // shows as 66.06 for surface 63.
            assertEquals(y + 3.0625D, toad.posY);
            assertEquals(z - 5, toad.posZ);
            assertTrue(toad.getEntityData().getBoolean("ToadSageShrineNPC"));
            assertEquals(home, toad.getEntityData().getDouble("ToadSageHomeX"));
            assertEquals(y + 3.0625D, toad.getEntityData().getDouble("ToadSageHomeY"));
            assertEquals(z - 5, toad.getEntityData().getDouble("ToadSageHomeZ"));
            assertEquals(2D, toad.getEntityData().getDouble("ToadSageHomeRadius"));
        }
        // Fukasaku is loaded before Shima, and the later tests rely on that when they take index 0
        // or 1.
        assertTrue(toads.get(0) instanceof EntityToadFukasaku.EntityCustom && toads.get(1) instanceof EntityToadShima.EntityCustom);
        String look = run("tp " + x + " 66 " + (z - 5), "look");
        assertTrue(look.contains("Fukasaku at (" + (x - 13) + ".00, 66.06, " + (z - 5) + ".00) health 20.0/20.0"), look);
        assertTrue(look.contains("Shima at (" + (x + 13) + ".00, 66.06, " + (z - 5) + ".00) health 20.0/20.0"), look);
    }

    @Test
    void onlyAnOverworldCandidateWithItsSurfaceIn45To200GetsAShrineOnce() {
        // Chunk coordinates of the shrine: block coordinates shifted right by 4, that is, divided
        // by 16.
        int cx = shrine[0] >> 4, cz = shrine[2] >> 4;
        World other = world("other", 0);
        // Generating only the chunk next to the shrine's own places no toads.
        GameRegistry.generateWorld(cx + 1, cz, other);
        assertEquals(0, toads(other).size());
        // Populating around the shrine builds it; populating again 20 blocks toward positive z
        // must not build a second copy.
        other.populateAround(shrine[0], shrine[2]);
        other.populateAround(shrine[0], shrine[2] + 20);
        assertEquals(2, toads(other).size());

        // The same seed in the nether gives no shrine.
        World nether = world("nether", -1);
        nether.populateAround(shrine[0], shrine[2]);
        assertEquals(0, toads(nether).size());

        World high = world("high", 0);
        // A dirt block at 201 raises the surface above 200, so the candidate is rejected and no
        // blocks are placed.
        high.setBlockState(new BlockPos(shrine[0], 201, shrine[2]), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("dirt")).getDefaultState(), 2);
        high.populateAround(shrine[0], shrine[2]);
        assertEquals(0, toads(high).size());
        assertEquals("minecraft:air", block(high, shrine[0] - 6, 64, shrine[2] + 23));
    }

    @Test
    void shrineToadsCannotBeHurtButAZombieCan() {
        run("join Pat", "tp " + (shrine[0] - 11) + " 66 " + (shrine[2] - 5));
        // Clearing the invulnerable flag on Fukasaku still leaves him unharmed, so the protection
        // does not rest on that flag alone.
        toads(StandIn.server.getEntityWorld()).get(0).setEntityInvulnerable(false);
        assertTrue(run("attack fukasaku 50").contains("Pat hits Fukasaku: no damage, health 20.0/20.0"));
        run("summon zombie");
        assertTrue(run("attack zombie 5").contains("Pat hits Zombie for 5.0, health 15.0/20.0"));
        assertTrue(run("attack zombie 15").contains("Zombie died"));
        // The dead zombie is gone from the world, so nothing is within reach.
        assertTrue(run("attack zombie 1").contains("No zombie within reach"));
    }

    @Test
    void aShrineToadMovedFromHomeIsPutBackAndKeptPermanentOnTheNextWorldTick() {
        run("join Kim", "tp " + shrine[0] + " 70 " + shrine[2]);
        EntitySummonAnimal shima = (EntitySummonAnimal) toads(StandIn.server.getEntityWorld()).get(1);
        // Shima is moved 20 blocks toward positive x, given a short life span and made hurtable,
        // and the next tick should undo all three.
        shima.setPosition(shrine[0] + 20, 66, shrine[2]);
        shima.lifeSpan = 100;
        shima.setEntityInvulnerable(false);
        run("tick");
        assertEquals(shrine[0] + 13, shima.posX);
        assertEquals(shrine[1] + 3.0625D, shima.posY);
        assertEquals(shrine[2] - 5, shima.posZ);
        // The life span is reset to the mod's fixed large value.
        assertEquals(2147473647, shima.lifeSpan);
        assertTrue(shima.getIsInvulnerable() && shima.isNoDespawnRequired());
    }
}
