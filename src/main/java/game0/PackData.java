package game0;

/**
 * One map's data pack from the values data (format 0): the map id, its object data and the five
 * settings that follow it. A value of -1 in a setting keeps the map's default.
 */
public final class PackData {
    public int id;
    // width, height, object count and the objects, read by MapObjectManager.loadMap
    public byte[] data;
    public int backgroundId;
    public int layerX;
    public int layerY;
    public int baseOffset;
    public int liquidType;

    public PackData(byte[] data, byte id, short[] values) {
        this.data = data;
        this.id = id;
        this.backgroundId = values[0];
        this.layerX = values[1];
        this.layerY = values[2];
        this.baseOffset = values[3];
        this.liquidType = values[4];
    }
}
