// Stand-in for Minecraft's Block: its default state and its states by metadata, shown as id[property=value].
package net.minecraft.block;

import net.minecraft.block.state.IBlockState;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class Block {
    private final IBlockState[] states = new IBlockState[16];

    /** Metadata picks one of the property's values; a block without a property shows as its id alone. */
    public Block(final String property, final String... values) {
        for (int meta = 0; meta < 16; meta++) {
            final String value = property == null ? "" : "[" + property + "=" + values[meta % values.length] + "]";
            states[meta] = new IBlockState() {
                @Override
                public String toString() {
                    return ForgeRegistries.BLOCKS.getKey(Block.this) + value;
                }
            };
        }
    }

    public IBlockState getDefaultState() {
        return states[0];
    }

    public IBlockState getStateFromMeta(int meta) {
        return states[meta & 15];
    }
}
