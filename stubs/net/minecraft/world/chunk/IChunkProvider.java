// Stand-in for Minecraft's IChunkProvider: the stand-in world keeps no chunks of its own.
package net.minecraft.world.chunk;

public interface IChunkProvider {
}
