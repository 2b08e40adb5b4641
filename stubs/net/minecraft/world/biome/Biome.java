// Stand-in for Minecraft's Biome: a biome by its registry name.
package net.minecraft.world.biome;

import net.minecraft.util.ResourceLocation;

public class Biome {
    public static final Biome PLAINS = new Biome(new ResourceLocation("plains"));

    private final ResourceLocation registryName;

    public Biome(ResourceLocation registryName) {
        this.registryName = registryName;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }
}
