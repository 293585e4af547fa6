/*
 * Nested area data: each Area has a name and a list of Prefecture entries, each with a name.
 */
package jp.co.zalvelio.android.app.data;

import java.util.List;

public class AreaMaster {
    public List<Area> area;

    public class Area {
        public String area_name;
        public List<Prefecture> prefecture;
    }

    public class Prefecture {
        public String prefecture_name;
    }
}
