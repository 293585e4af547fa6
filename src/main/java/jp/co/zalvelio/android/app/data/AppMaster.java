/*
 * Holds app master settings: two version-update entries, the top menu image entries and two
 * promotional sections held as untyped objects. DigicluePlus, RetailBooster and TopMenuImages
 * compare by value, and their equals and hashCode cover the same fields, so equal instances hash
 * alike. DigicluePlus and RetailBooster each expose a shared DEFAULT instance with visible set to
 * 0 and empty strings. AndroidVerUp has no equals or hashCode of its own.
 */
package jp.co.zalvelio.android.app.data;

import java.util.Objects;

public class AppMaster {
    /**
     * Two instances are equal when visible and both image URLs match; Objects.equals treats two
     * nulls as equal.
     */
    public static class DigicluePlus {
        public Integer visible;
        public String top_imageurl;
        public String camp_imageurl;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass rather than using instanceof means an instance of a subclass
            // never equals a plain DigicluePlus.
            if (o == null || getClass() != o.getClass()) return false;
            DigicluePlus that = (DigicluePlus) o;
            return Objects.equals(visible, that.visible) &&
                    Objects.equals(top_imageurl, that.top_imageurl) &&
                    Objects.equals(camp_imageurl, that.camp_imageurl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(visible, top_imageurl, camp_imageurl);
        }

        /**
         * The static block below fills this instance with 0 and empty strings, so it equals any
         * instance holding exactly those values, e.g. visible 0 with both URLs empty, but not one
         * whose visible is null.
         */
        public static final DigicluePlus DEFAULT = new DigicluePlus();

        static {
            DEFAULT.visible = 0;
            DEFAULT.top_imageurl = "";
            DEFAULT.camp_imageurl = "";
        }
    }

    /**
     * Uses the same value rules as DigicluePlus, over visible, imageurl and title.
     */
    public static class RetailBooster {
        public Integer visible;
        public String imageurl;
        public String title;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RetailBooster that = (RetailBooster) o;
            return Objects.equals(visible, that.visible) &&
                    Objects.equals(imageurl, that.imageurl) &&
                    Objects.equals(title, that.title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(visible, imageurl, title);
        }

        /**
         * Filled by the static block below, so any instance with visible 0 and empty imageurl and
         * title equals it.
         */
        public static final RetailBooster DEFAULT = new RetailBooster();

        static {
            DEFAULT.visible = 0;
            DEFAULT.imageurl = "";
            DEFAULT.title = "";
        }
    }

    /**
     * Both version-update fields share the AndroidVerUp shape; nothing in this class ties one to
     * the other.
     */
    public AndroidVerUp android_vup;
    public AndroidVerUp android_vup_info;

    /**
     * Without equals or hashCode overrides, AndroidVerUp instances compare by identity.
     */
    public static class AndroidVerUp {
        public String appurl;
        public String message;
        public String version;
    }

    /**
     * Each field holds one menu entry's image value, and equality requires all ten fields to
     * match.
     */
    public static class TopMenuImages {
        public String okusuritechou;
        public String otoku;
        public String biyoukenkou;
        public String mypage;
        public String oshirase;
        public String chirashi;
        public String coupon;
        public String tenpokensaku;
        public String netshop;
        public String osusume;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TopMenuImages that = (TopMenuImages) o;
            return Objects.equals(okusuritechou, that.okusuritechou) &&
                    Objects.equals(otoku, that.otoku) &&
                    Objects.equals(biyoukenkou, that.biyoukenkou) &&
                    Objects.equals(mypage, that.mypage) &&
                    Objects.equals(oshirase, that.oshirase) &&
                    Objects.equals(chirashi, that.chirashi) &&
                    Objects.equals(coupon, that.coupon) &&
                    Objects.equals(tenpokensaku, that.tenpokensaku) &&
                    Objects.equals(netshop, that.netshop) &&
                    Objects.equals(osusume, that.osusume);
        }

        @Override
        public int hashCode() {
            return Objects.hash(okusuritechou, otoku, biyoukenkou, mypage, oshirase, chirashi, coupon, tenpokensaku, netshop, osusume);
        }
    }


    public TopMenuImages top_menu_image;
    /**
     * These two fields are typed as Object rather than DigicluePlus or RetailBooster, so callers
     * must check or convert the runtime type themselves before reading any fields.
     */
    public Object digiclueplus;
    public Object retailbooster;
}
