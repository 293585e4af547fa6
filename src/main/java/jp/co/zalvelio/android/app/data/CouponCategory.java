/*
 * Coupon categories with numeric codes 1 to 5, plus OTHER. valueOf(int) maps a code back to its
 * category and falls back to OTHER when nothing matches, so 9 gives OTHER. The declaration order
 * also sets the order of the category groups that CouponCollection builds.
 */
package jp.co.zalvelio.android.app.data;

public enum CouponCategory {
    SPECIAL(1),
    HEALTH(2),
    BEAUTY(3),
    DAILY_NECESSITIES(4),
    FOOD(5),
    /**
     * OTHER's code is Integer.MAX_VALUE, so valueOf with that exact value also returns OTHER.
     */
    OTHER(Integer.MAX_VALUE);

    private final int mValue;

    CouponCategory(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static CouponCategory valueOf(int value) {
        for (CouponCategory category : values()) {
            if (category.getValue() == value) {
                return category;
            }
        }

        return OTHER;
    }
}
