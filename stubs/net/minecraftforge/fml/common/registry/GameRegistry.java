// Stand-in for Forge's GameRegistry: the world generators, run lightest weight first on each new chunk.
package net.minecraftforge.fml.common.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.World;
import net.minecraftforge.fml.common.IWorldGenerator;

public class GameRegistry {
    private static final List<IWorldGenerator> GENERATORS = new ArrayList<IWorldGenerator>();
    private static final List<Integer> WEIGHTS = new ArrayList<Integer>();

    public static void registerWorldGenerator(IWorldGenerator generator, int weight) {
        int i = 0;
        while (i < WEIGHTS.size() && WEIGHTS.get(i) <= weight) i++;
        GENERATORS.add(i, generator);
        WEIGHTS.add(i, weight);
    }

    public static void generateWorld(int chunkX, int chunkZ, World world) {
        for (IWorldGenerator generator : GENERATORS) {
            Random random = new Random(world.getSeed() ^ (chunkX * 341873128712L + chunkZ * 132897987541L));
            // Both chunk arguments are null here; Forge passes the world's chunk generator and
            // provider.
            generator.generate(random, chunkX, chunkZ, world, null, null);
        }
    }
}
