/*
 * Holds one recommendation's fields, several of them read from the JSON keys in the annotations.
 * The nested Comparator sorts items by numeric priority, largest first, and breaks ties by newer
 * termStart.
 */
package jp.co.zalvelio.android.app.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * おすすめコンテンツのデータクラスです。
 */
public class RecommendData {

    public static final RecommendData DIGICLUE = new RecommendData();
    public static final RecommendData RETAIL_BOOSTER = new RecommendData();
    public String id;
    public String title;
    public String url;

    @SerializedName("画像")
    public String imageUrl;

    @SerializedName("優先度")
    public String priority;

    @SerializedName("ITEMID")
    public String itemId;

    public Date termStart;

    /**
     * priority starts as an empty string, so the comparator's trim has a string to work on for
     * objects built here.
     */
    public RecommendData() {
        this.priority = "";
    }

    public static class Comparator implements java.util.Comparator<RecommendData> {
        private static final String PATTERN = "^[0-9]+$";
        private static final String REMOVE_PATTERN = " |\u3000|\t|\n|\r\n|\r";

        @Override
        public int compare(RecommendData src, RecommendData dst) {
            // Whitespace, including full-width spaces, is removed, so " 3 " becomes "3".
            String s1 = src.priority.trim().replaceAll(REMOVE_PATTERN, "");
            String s2 = dst.priority.trim().replaceAll(REMOVE_PATTERN, "");
            boolean isSrcNumber = s1.matches(PATTERN);
            boolean isDstNumber = s2.matches(PATTERN);
            if (isSrcNumber && isDstNumber) {
                int nSrcPriority = Integer.parseInt(s1);
                int nDstPriority = Integer.parseInt(s2);
                int nCompareResult = Integer.compare(nSrcPriority, nDstPriority);
                // Larger numbers sort first. With priorities 10 and 2, Integer.compare gives 1,
                // and negating it gives -1, so 10 comes first. Equal numbers fall back to the
                // newer termStart first.
                return !(nCompareResult == 0) ? (-1) * nCompareResult
                        : (-1) * src.termStart.compareTo(dst.termStart);

            } else if (isSrcNumber) {
                // A numeric priority sorts before any non-numeric one.
                return -1;

            } else if (isDstNumber) {
                return +1;

            } else {
                // When neither priority is numeric, the newer termStart comes first.
                return (-1) * src.termStart.compareTo(dst.termStart);
            }
        }
    }
}
