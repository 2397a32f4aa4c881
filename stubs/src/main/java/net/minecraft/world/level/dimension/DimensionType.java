// Stand-in of Minecraft 1.21.1's DimensionType: only its fixed time.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

public record DimensionType(OptionalLong fixedTime) {
    /**
     * Vanilla loads dimension types from data, not constants.
     */
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty());
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L));
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L));

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }
}
