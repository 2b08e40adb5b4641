// Stand-in for Minecraft's IBlockState: a block with one of its metadata states.
package net.minecraft.block.state;

import net.minecraft.block.Block;

public interface IBlockState {
    Block getBlock();
}
