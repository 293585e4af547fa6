/*
 * Holds optional beacon-matching criteria (tag, id list, UUID, major and minor) set through
 * chainable setters that return the same instance. Unset values default to an empty tag and UUID,
 * null ids, and -1 for major and minor.
 */
package jp.co.pelvedex.baassdk;

public class DetectBeaconFilter {
    private String tag = "";
    private int[] ids = null;
    private String uuid = "";
    private int majv = -1;
    private int minv = -1;

    public int[] getBeaconIds(){return ids;}
    public int getMajor(){return majv;}
    public int getMinor(){return minv;}
    public String getTag(){return tag;}
    public String getUuid(){return uuid;}
    public DetectBeaconFilter setBeaconIds(int[] ids){this.ids=ids;return this;}
    public DetectBeaconFilter setMajor(int majv){this.majv=majv;return this;}
    public DetectBeaconFilter setMinor(int minv){this.minv=minv;return this;}
    public DetectBeaconFilter setTag(String tag){this.tag=tag;return this;}
    public DetectBeaconFilter setUuid(String uuid){this.uuid=uuid;return this;}
}
