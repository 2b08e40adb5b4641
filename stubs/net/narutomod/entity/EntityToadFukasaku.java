// Stand-in for NarutoMod's EntityToadFukasaku: the toad sage Fukasaku.
package net.narutomod.entity;

import net.minecraft.world.World;

public class EntityToadFukasaku {
    public static class EntityCustom extends EntitySummonAnimal {
        public EntityCustom(World world) {
            super(world, "Fukasaku");
        }
    }
}
