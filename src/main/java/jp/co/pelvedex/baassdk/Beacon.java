/*
 * A detected or registered beacon with public fields for identity, landmark link, signal data and
 * detection times. Identity is the UUID compared without case plus the major and minor values, and
 * hashCode is built to agree with that; clone gives a shallow copy.
 */
package jp.co.pelvedex.baassdk;

/**
 * ビーコン情報を保管するクラス
 */
public class Beacon implements Cloneable {
    public int id;
    public String name;
    public String tag;
    public String lpos1;
    public String lpos2;
    public String lpos3;
    public String ltag;
    public String uuid;
    public int majv;
    public int minv;
    public String lmid;
    public int txpower;
    public int rssi;
    public float distance;
    public long firstDetect;
    public long lastDetect;
    public boolean isNotified;

    @Override
    public boolean equals(Object o) {
        // UUID・Major・Minorで同一ビーコンとみなす
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon beacon = (Beacon) o;
        // The other beacon's UUID must be non-null; case is ignored, so the same UUID in upper and
        // lower case matches.
        return beacon.uuid != null && beacon.uuid.equalsIgnoreCase(this.uuid)
                && beacon.majv == this.majv && beacon.minv == this.minv;
    }

    @Override
    public int hashCode() {
        // The UUID is upper-cased so beacons equal under equalsIgnoreCase get the same hash.
        // Example: null UUID, major 1, minor 2 gives 0 + 31 + 2 = 33.
        return (uuid == null ? 0 : uuid.toUpperCase().hashCode()) * 31 * 31 + majv * 31 + minv;
    }

    @Override
    public Beacon clone() {
        try {
            // Object.clone copies every field; the strings are shared, which is enough since they
            // are immutable.
            return (Beacon) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
