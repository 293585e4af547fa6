/*
 * Holds a stored point balance and the time it was stored, plus an id. It is filled either by Gson
 * from JSON or by the database mapping, and it compares and hashes by all three fields.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import com.google.gson.annotations.SerializedName;

/**
 * Point balance with the time it was stored
 */
public final class PointInfo {

    /*
     * Point Data
     */

    public final int id;

    /**
     * Gson reads the JSON keys "value" and "timestamp"; id has no annotation, so Gson matches it
     * by its field name.
     */
    @SerializedName("value")
    private int value = 0;

    @SerializedName("timestamp")
    private long timestamp = 0;

    public PointInfo() {
        // A mask of 7 has both bit 2 and bit 4 set (7 & 2 = 2, 7 & 4 = 4), so value, timestamp and
        // id all start at 0.
        this(0, 0L, 7);
    }

    public PointInfo(int id, int value, long timestamp) {
        // This full constructor keeps the id as given, which is how rows read back from the
        // database keep their primary key.
        this.id = id;
        this.value = value;
        this.timestamp = timestamp;
    }

    /*
     * Defaults constructor: bit 2 resets value, bit 4 resets timestamp; id is always 0
     */
    public PointInfo(int value, long timestamp, int defaultsMask) {
        // With value 50, timestamp 1000 and mask 2, value becomes 0 and timestamp stays 1000; bit
        // 1 has no effect.
        int actualValue = (defaultsMask & 2) != 0 ? 0 : value;
        long actualTimestamp = (defaultsMask & 4) != 0 ? 0L : timestamp;
        this.id = 0;
        this.value = actualValue;
        this.timestamp = actualTimestamp;
    }

    public final int getValue() {
        return this.value;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /*
     * Overrided methods
     */

    @Override
    public final boolean equals(Object obj) {
        // The same instance is always equal, which skips the field comparison.
        if (this != obj) {
            if (obj instanceof PointInfo) {
                PointInfo other = (PointInfo) obj;

                if (this.id != other.id) {
                    return false;
                } else if (this.value != other.value) {
                    return false;
                } else {
                    return this.timestamp == other.timestamp;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal objects always have equal hash codes.
        int result = this.id;
        result = result * 31 + this.value;
        return result * 31 + Long.hashCode(this.timestamp);
    }

    @Override
    public final String toString() {
        return "PointInfo(id=" + this.id + ", value=" + this.value + ", timestamp=" + this.timestamp + ")";
    }
}
