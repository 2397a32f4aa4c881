// Stand-in of Minecraft 1.21.1's LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class LocalPlayer extends LivingEntity {
    /**
     * Unlike the game's constructor, takes only a level and position.
     */
    public LocalPlayer(Level level, BlockPos pos) {
        super(level, pos);
    }
}
