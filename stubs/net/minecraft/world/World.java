// Stand-in for Minecraft's World: flat terrain (solid up to y=63) with set blocks, entities, chunk population, particles.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;

public class World {
    /** Chunks populated around a player, in each direction. */
    private static final int VIEW_CHUNKS = 2;

    public final boolean isRemote = false;
    public final List<Entity> loadedEntityList = new ArrayList<Entity>();
    public final WorldProvider provider;
    private final MinecraftServer server;
    private final WorldInfo worldInfo;
    private final long seed;
    private final Map<Long, IBlockState> blocks = new HashMap<Long, IBlockState>();
    private final Set<Long> populated = new HashSet<Long>();

    public World(MinecraftServer server, String name, long seed, int dimension) {
        this.server = server;
        this.worldInfo = new WorldInfo(name);
        this.seed = seed;
        this.provider = new WorldProvider(dimension);
    }

    public WorldInfo getWorldInfo() {
        return worldInfo;
    }

    public long getSeed() {
        return seed;
    }

    public MinecraftServer getMinecraftServer() {
        return server;
    }

    public boolean spawnEntity(Entity entity) {
        entity.world = this;
        loadedEntityList.add(entity);
        // This always succeeds here, while Minecraft can refuse an entity, for example when its
        // chunk isn't loaded.
        return true;
    }

    public void removeEntity(Entity entity) {
        loadedEntityList.remove(entity);
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF;
    }

    private static IBlockState state(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id)).getDefaultState();
    }

    private static final IBlockState AIR = state("air");
    private static final IBlockState BEDROCK = state("bedrock");
    private static final IBlockState DIRT = state("dirt");
    private static final IBlockState GRASS = state("grass");

    public IBlockState getBlockState(BlockPos pos) {
        IBlockState set = blocks.get(key(pos.getX(), pos.getY(), pos.getZ()));
        if (set != null) return set;
        int y = pos.getY();
        // Minecraft reads the block from the chunk instead. Here, unset blocks depend on y alone:
        // bedrock at 0, dirt from 1 to 62, grass at 63, and air elsewhere.
        return y == 0 ? BEDROCK : y < 63 && y > 0 ? DIRT : y == 63 ? GRASS : AIR;
    }

    /** The flags (block updates, client sync) mean nothing here. */
    public boolean setBlockState(BlockPos pos, IBlockState state, int flags) {
        if (pos.getY() < 0 || pos.getY() > 255) return false;
        blocks.put(key(pos.getX(), pos.getY(), pos.getZ()), state);
        return true;
    }

    /** The position above the highest non-air block of the column. */
    public BlockPos getHeight(BlockPos pos) {
        int y = 255;
        while (y >= 0 && getBlockState(new BlockPos(pos.getX(), y, pos.getZ())) == AIR) y--;
        return new BlockPos(pos.getX(), y + 1, pos.getZ());
    }

    public Biome getBiome(BlockPos pos) {
        // Every position is plains here, where Minecraft returns the biome stored for the column.
        return Biome.PLAINS;
    }

    /** Prints what a client would see. */
    public void spawnParticle(EnumParticleTypes type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... args) {
        System.out.println(String.format(Locale.ROOT, "* particles %s x%d at (%.2f, %.2f, %.2f)", type, count, x, y, z));
    }

    /** Runs the world generators on the chunks around a block position that were never populated. */
    public void populateAround(double x, double z) {
        int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
        for (int i = cx - VIEW_CHUNKS; i <= cx + VIEW_CHUNKS; i++) {
            for (int j = cz - VIEW_CHUNKS; j <= cz + VIEW_CHUNKS; j++) {
                if (populated.add(key(i, 0, j))) GameRegistry.generateWorld(i, j, this);
            }
        }
    }
}
