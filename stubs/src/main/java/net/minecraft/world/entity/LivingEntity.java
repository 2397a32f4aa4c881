// Stand-in of Minecraft 1.21.1's LivingEntity: a body with health at a block position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LivingEntity {
    public int hurtTime;
    public int invulnerableTime;
    private final Level level;
    private BlockPos pos;
    private float health = 20.0F;
    private UUID uuid = UUID.randomUUID();

    public LivingEntity(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return pos;
    }

    public void setPos(BlockPos pos) {
        this.pos = pos;
    }

    public AABB getBoundingBox() {
        return new AABB(pos.x() + 0.2, pos.y(), pos.z() + 0.2, pos.x() + 0.8, pos.y() + 1.8, pos.z() + 0.8);
    }

    public boolean isAlive() {
        return health > 0.0F;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public void hurt(float amount) {
        // Health never drops below 1 here, and a blow during invulnerableTime still lands, unlike
        // the game's hurt.
        health = Math.max(1.0F, health - amount);
        hurtTime = 10;
        invulnerableTime = 20;
    }

    public void tick() {
        hurtTime = Math.max(0, hurtTime - 1);
        invulnerableTime = Math.max(0, invulnerableTime - 1);
    }
}
