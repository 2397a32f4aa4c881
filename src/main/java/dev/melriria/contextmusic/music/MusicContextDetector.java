/*
 * Picks a music category for the local player by checking combat first, then being underground,
 * then night, and falling back to day. The only state is lastCombatMillis, a wall-clock timestamp.
 * markCombat, taking damage and a hostile mob in view all set it, and combat is reported until the
 * configured cooldown has passed since that time.
 */
package dev.melriria.contextmusic.music;

import dev.melriria.contextmusic.config.ContextMusicConfig;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class MusicContextDetector {
    /**
     * Night covers day-cycle ticks 12500 up to, but not including, 23500 of each 24000-tick day.
     */
    private static final long NIGHT_START_TICK = 12_500L;
    private static final long NIGHT_END_TICK = 23_500L;

    private long lastCombatMillis;

    public void markCombat() {
        this.lastCombatMillis = System.currentTimeMillis();
    }

    public MusicCategory detect(LocalPlayer player) {
        Level level = player.level();

        if (isCombat(player, level)) {
            return MusicCategory.COMBAT;
        }

        BlockPos pos = player.blockPosition();
        if (isUnderground(level, pos)) {
            return MusicCategory.CAVE;
        }

        if (isNight(level)) {
            return MusicCategory.NIGHT;
        }

        return MusicCategory.DAY;
    }

    private boolean isCombat(LocalPlayer player, Level level) {
        // && binds tighter than ||, so either a positive hurtTime alone, or being below max health
        // while invulnerable, counts.
        if (player.hurtTime > 0 || player.getHealth() < player.getMaxHealth() && player.invulnerableTime > 0) {
            this.lastCombatMillis = System.currentTimeMillis();
        }

        // A 12 s setting gives 12000 ms; combat holds while less time than that has passed since
        // the timestamp.
        long cooldownMs = ContextMusicConfig.COMBAT_COOLDOWN_SECONDS.get() * 1000L;
        if (System.currentTimeMillis() - this.lastCombatMillis < cooldownMs) {
            return true;
        }

        int radius = ContextMusicConfig.COMBAT_RADIUS.get();
        // inflate grows the box by radius on every side, so the search area is a box, not a
        // sphere.
        AABB box = player.getBoundingBox().inflate(radius);
        // Only living Enemy mobs count, and only with line of sight; the first one found also
        // renews the timestamp.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box, MusicContextDetector::isHostileThreat)) {
            if (mob.hasLineOfSight(player)) {
                this.lastCombatMillis = System.currentTimeMillis();
                return true;
            }
        }

        return false;
    }

    private static boolean isHostileThreat(LivingEntity entity) {
        return entity.isAlive() && entity instanceof Enemy;
    }

    /**
     * Visible sky never counts as a cave. Otherwise the position must be more than two blocks
     * below sea level: with sea level 63, y 60 qualifies and y 61 does not.
     */
    private static boolean isUnderground(Level level, BlockPos pos) {
        if (level.canSeeSky(pos)) {
            return false;
        }

        int seaLevel = level.getSeaLevel();
        return pos.getY() < seaLevel - 2;
    }

    private static boolean isNight(Level level) {
        if (level.dimensionType().hasFixedTime()) {
            // Fixed-time dimensions use their fixed time; a missing value becomes 0, which is not
            // night.
            long time = level.dimensionType().fixedTime().orElse(0L) % 24_000L;
            return isNightTick(time);
        }

        // The level's own night check wins first; the tick range is a second test.
        if (level.isNight()) {
            return true;
        }

        return isNightTick(level.getDayTime() % 24_000L);
    }

    private static boolean isNightTick(long timeOfDay) {
        return timeOfDay >= NIGHT_START_TICK && timeOfDay < NIGHT_END_TICK;
    }
}
