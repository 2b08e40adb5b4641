// Stand-in for Minecraft's IBlockState: a block with one of its metadata states.
package net.minecraft.block.state;

public interface IBlockState {
}
