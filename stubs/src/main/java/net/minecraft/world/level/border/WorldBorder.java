// Stand-in for the game's world border: a square around a centre.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centreX;
    private double centreZ;
    private double size = 5.9999968E7D;

    public void setCenter(double x, double z) {
        this.centreX = x;
        this.centreZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    public double getMinX() {
        // Not clamped here, whereas the game clamps each edge to its absolute world limit.
        return centreX - size / 2.0D;
    }

    public double getMaxX() {
        return centreX + size / 2.0D;
    }

    public double getMinZ() {
        return centreZ - size / 2.0D;
    }

    public double getMaxZ() {
        return centreZ + size / 2.0D;
    }
}
