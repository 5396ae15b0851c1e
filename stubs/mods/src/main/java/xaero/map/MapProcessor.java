// Stand-in for Xaero's World Map MapProcessor (xaero.map): the map state a map screen is opened with (nothing to process here).
package xaero.map;

public class MapProcessor {
}
