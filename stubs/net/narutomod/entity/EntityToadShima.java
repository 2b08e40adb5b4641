// Stand-in for NarutoMod's EntityToadShima: the toad sage Shima.
package net.narutomod.entity;

import net.minecraft.world.World;

public class EntityToadShima {
    public static class EntityCustom extends EntitySummonAnimal {
        public EntityCustom(World world) {
            super(world, "Shima");
        }
    }
}
