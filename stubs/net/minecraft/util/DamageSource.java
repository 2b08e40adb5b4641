// Stand-in for Minecraft's DamageSource: damage and the entity ultimately behind it.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class DamageSource {
    private final Entity trueSource;

    public DamageSource(Entity trueSource) {
        this.trueSource = trueSource;
    }

    public static DamageSource causePlayerDamage(EntityPlayer player) {
        return new DamageSource(player);
    }

    public Entity getTrueSource() {
        return trueSource;
    }
}
