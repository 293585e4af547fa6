package jp.co.zalvelio.android.app.databinding;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalvelio.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Inflates every binding through its own inflate(), so a layout that lacks a bound view (or holds
 * it under another type) fails with the binding's own "Missing required view" or a cast error.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {
    private static final String[] BINDINGS = {
            "ActivityLoginBinding", "ActivityLotteryBinding", "ActivityMainBinding",
            "ActivityQrCodeScanBinding", "ActivityRegistFavshopBinding", "ActivityRegistMemberBinding",
            "ActivityStoreWebBinding", "AdapterAllStoresSectionBinding",
            "AdapterCouponCategorySectionBinding", "AdapterCouponSectionFooterBinding",
            "AdapterTopMenuBannerBinding", "AdapterTopMenuFullWidthItemBinding",
            "AdapterTopMenuItemBinding", "AdapterTopMenuMemberBinding",
            "AdapterTopMenuMemberFooterBinding", "AdapterTopMenuPickUpFooterBinding",
            "AdapterTopMenuRecommendBinding", "AdapterTopMenuSectionBinding",
            "AdapterTopRecommendItemBinding", "AdapterTopRecommendNoTitleItemBinding",
            "CommonTitlebarBinding", "CustomInfoWindowBinding", "EdgeBinding", "ExlistAreaChildBinding",
            "ExlistAreaGroupBinding", "FragmentAboutappBinding", "FragmentCouponAllStoresBinding",
            "FragmentCouponBinding", "FragmentCouponDetailBinding", "FragmentCouponFavoriteBinding",
            "FragmentCouponFavoriteStoreBinding", "FragmentCouponListContainerBinding",
            "FragmentFlyerBinding", "FragmentFlyerDetailBinding", "FragmentFlyerImageDetailBinding",
            "FragmentFlyerListBinding", "FragmentLicenseDetailBinding", "FragmentLicenseListBinding",
            "FragmentLoginBinding", "FragmentLoginSelectBinding", "FragmentMapSearchBinding",
            "FragmentMembershipBinding", "FragmentMembershipRootBinding", "FragmentNoticeBinding",
            "FragmentNoticeDetailBinding", "FragmentNoticeListBinding", "FragmentSettingBinding",
            "FragmentSpotAreaBinding", "FragmentSpotDetailAddressBinding", "FragmentSpotDetailBinding",
            "FragmentSpotDetailHolidayBinding", "FragmentSpotDetailNearestBinding",
            "FragmentSpotDetailTelBinding", "FragmentSpotDetailTimeBinding", "FragmentSpotListBinding",
            "FragmentSpotMapBinding", "FragmentSpotMenuBinding", "FragmentSpotSearchBinding",
            "FragmentStoreWebBinding", "FragmentTabRootBinding", "FragmentTopBinding",
            "FragmentTopMenuBinding", "FragmentTopRecommendBinding", "FragmentTopRootBinding",
            "LayoutBookmarkBinding", "LayoutCouponLowBinding", "LayoutDetailviewSwitcherBinding",
            "LayoutDialogCouponDetailBinding", "LayoutDialogCouponsDetailBinding",
            "LayoutDialogListBinding", "LayoutLoopImageBinding", "LayoutNoticeRowBinding",
            "LayoutQrCodeScannerBinding", "LayoutSidebuttonsBinding", "LayoutTopFortunelinkRowBinding",
            "LayoutWebpageBinding", "ListCouponAddFavoriteStoreBinding", "ListCouponFavoriteBinding",
            "ListCouponShopHeaderBinding", "ListCouponStoreBinding", "ListCouponsCouponBinding",
            "ListCouponsHeaderBinding", "ListFlyerFlyerBinding", "ListFlyerShopBinding", "ListInfoBinding",
            "ListItemEmptyBinding", "ListItemSpotBinding", "ListLicenseBinding",
            "ListTopBottomBannerBinding", "ListTopHeaderBinding", "ListswithHeadBinding",
            "LoadingProgressDialogBinding", "MainBinding", "TabwidgetItemCouponBinding",
            "TabwidgetItemFlyerBinding", "TabwidgetItemInfoBinding", "TabwidgetItemMemberBinding",
            "TabwidgetItemSearchBinding", "TabwidgetItemSettingBinding", "TabwidgetItemTopBinding"
    };

    @Test
    public void everyBindingInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failures = new ArrayList<>();
        for (String name : BINDINGS) {
            try {
                Class<?> cls = Class.forName(BindingInflateTest.class.getPackage().getName() + "." + name);
                ViewGroup parent = new FrameLayout(activity);
                Object binding;
                try {
                    Method inflate = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    binding = inflate.invoke(null, inflater, parent, false);
                } catch (NoSuchMethodException merge) {
                    binding = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
                }
                if (cls.getMethod("getRoot").invoke(binding) == null) {
                    failures.add(name + ": no root");
                }
            } catch (InvocationTargetException e) {
                failures.add(name + ": " + e.getCause());
            } catch (ReflectiveOperationException | LinkageError e) {
                failures.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
