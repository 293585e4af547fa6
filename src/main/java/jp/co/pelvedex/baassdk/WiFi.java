/*
 * Holds one Wi-Fi access point record. Equality and hashing use only ssid and bssid, and bssid is
 * compared without regard to case, so records that differ only in other fields count as equal.
 */
package jp.co.pelvedex.baassdk;

/**
 * WiFi情報を保管するクラス
 */
public class WiFi implements Cloneable {
    public int id;
    public String ssid;
    public String bssid;
    public String name;
    public String tag;
    public String lpos1;
    public String lpos2;
    public String lpos3;
    public String ltag;
    public String lmid;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WiFi)) return false;
        WiFi wifi = (WiFi) o;
        return ((wifi.ssid == null ? this.ssid == null : wifi.ssid.equals(this.ssid))
                && (wifi.bssid == null ? this.bssid == null
                    : (this.bssid != null && wifi.bssid.toUpperCase().equals(this.bssid.toUpperCase()))));
    }

    @Override
    public int hashCode() {
        // bssid is upper-cased here as in equals, so records that are equal also hash equally.
        return 31 * (ssid == null ? 0 : ssid.hashCode())
                + (bssid == null ? 0 : bssid.toUpperCase().hashCode());
    }

    public String toString() {
        return "name:" + name +
                " tag:" + tag +
                " id:" + id +
                " SSID:" + ssid +
                " BSSID:" + bssid +
                " lmid:" + lmid;
    }

    @Override
    public WiFi clone() {
        try {
            // The class implements Cloneable, so super.clone makes a field-by-field copy; the null
            // branch exists only to satisfy the checked exception.
            return (WiFi) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
