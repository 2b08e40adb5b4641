// Stand-in for Forge's LivingAttackEvent: posted before an entity takes damage; cancelling it stops the damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;

public class LivingAttackEvent extends LivingEvent {
    public LivingAttackEvent(EntityLivingBase entity) {
        super(entity);
    }
}
