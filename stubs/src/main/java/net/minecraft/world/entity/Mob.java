// Stand-in of Minecraft 1.21.1's Mob: sees the player or not.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final boolean seesPlayer;

    public Mob(Level level, BlockPos pos, boolean seesPlayer) {
        super(level, pos);
        this.seesPlayer = seesPlayer;
    }

    public boolean hasLineOfSight(LivingEntity entity) {
        return seesPlayer;
    }
}
