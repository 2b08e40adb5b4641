// Stand-in for Minecraft's IChunkGenerator: the stand-in's terrain is flat, with no generator of its own.
package net.minecraft.world.gen;

public interface IChunkGenerator {
}
