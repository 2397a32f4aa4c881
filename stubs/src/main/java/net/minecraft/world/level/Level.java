// Stand-in of Minecraft 1.21.1's Level: day time, dimension, sky and entities around the player.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

public class Level {
    public final List<LivingEntity> entities = new ArrayList<>();
    public long dayTime;
    public DimensionType dimensionType = DimensionType.OVERWORLD;
    /** Whether the sky is seen from where the player stands. */
    public boolean skyVisible = true;

    public <T extends LivingEntity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> entity.getBoundingBox().intersects(box)).filter(filter).toList();
    }

    public boolean canSeeSky(BlockPos pos) {
        return skyVisible;
    }

    public int getSeaLevel() {
        return 63;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    /** The sky is dark: night in a dimension with a day cycle. */
    public boolean isNight() {
        long time = dayTime % 24000L;
        return !dimensionType.hasFixedTime() && time >= 13000L && time < 23000L;
    }

    public long getDayTime() {
        return dayTime;
    }
}
