// Stand-in for NarutoMod's PlayerTracker: a player's Ninja XP (battle XP), kept in the player's entity data.
package net.narutomod;

import net.minecraft.entity.player.EntityPlayer;

public class PlayerTracker {
    public static double getBattleXp(EntityPlayer player) {
        return player.getEntityData().getDouble("BattleXp");
    }

    public static void addBattleXp(EntityPlayer player, double amount) {
        player.getEntityData().setDouble("BattleXp", getBattleXp(player) + amount);
    }
}
