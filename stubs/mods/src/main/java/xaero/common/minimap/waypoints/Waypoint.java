// Stand-in for Xaero's Minimap Waypoint (xaero.common.minimap.waypoints): a named point with symbol, colour index and type.
package xaero.common.minimap.waypoints;

public class Waypoint {
    private int x, y, z;
    private String name;
    private final String symbol;
    private final int color, type;
    private final boolean temporary;

    public Waypoint(int x, int y, int z, String name, String symbol, int color, int type, boolean temp) {
        this.x = x; this.y = y; this.z = z; this.name = name; this.symbol = symbol; this.color = color; this.type = type; temporary = temp;
    }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getName() { return name; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setZ(int z) { this.z = z; }
    public void setName(String name) { this.name = name; }
    @Override public String toString() { return "[" + symbol + "] " + name + " " + x + " " + y + " " + z + (temporary ? " (temporary)" : ""); }
}
