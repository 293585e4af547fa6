/*
 * Keeps favourite coupons as a map from content id to an entry that also holds a use-together
 * flag. The map is loaded from preferences as a JSON list when the single enum instance is first
 * used. Each change (register, unregister, setting or clearing use-together) updates the map,
 * writes the whole map back through save, then posts a matching event on CouponEventBus. Calls
 * that would change nothing return early without saving or posting. cleanup drops entries whose
 * ids are absent from a given content list and saves, but posts no events.
 */
package jp.co.zalvelio.android.app.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.pelvedex.baassdk.Content;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;

/**
 * 「お気に入り」のクーポンを保持するクラスです。
 * 「お気に入り」のクーポンを登録/解除します。
 * また、クーポンの併用の設定/解除を行います。
 */
public enum FavoriteCouponStorage {
    shared;

    /**
     * Runs once, when shared is first touched, so the application context and preferences must
     * already be usable at that moment.
     */
    private FavoriteCouponStorage() {
        load();
    }

    /**
     * Stored form of one favourite. Gson writes and reads these fields as the items of the JSON
     * list.
     */
    private static class Entity {
        public boolean isUseTogether;
        public String contentId;

        Entity(String contentId) {
            this.contentId = contentId;
        }
    }

    private Map<String, Entity> mContentIdToEntity;
    private final CouponEventBus mCouponEventBus = CouponEventBus.shared;

    /**
     * お気に入りのクーポン情報を読み込みます。
     */
    private void load() {
        String json = PreferenceUtil.getFavoriteCoupons(DemoApp.getContext());
        Type type = new TypeToken<List<Entity>>(){}.getType();
        List<Entity> entities = new Gson().fromJson(json, type);
        Map<String, Entity> map = new HashMap<>();
        // If the stored list holds the same contentId twice, the later entry replaces the earlier
        // one.
        for (Entity entity : entities) {
            map.put(entity.contentId, entity);
        }
        mContentIdToEntity = map;
    }

    /**
     * お気に入りのクーポン情報を保存します。
     */
    private void save() {
        // Only the map's values are written, so each id survives solely inside its Entity, and
        // load rebuilds the keys from contentId.
        String json = new Gson().toJson(mContentIdToEntity.values());
        PreferenceUtil.setFavoriteCoupons(DemoApp.getContext(), json);
    }

    /**
     * 判定対象のコンテンツリストに存在しないクーポンを「お気に入り」から削除します。
     * @param contents 判定対象となるコンテンツリスト
     */
    public void cleanup(List<Content> contents) {
        Set<String> existedIds = new HashSet<>();
        for (Content content: contents) {
            existedIds.add(content.id);
        }

        // Ids to drop are gathered first and removed afterwards. Removing from a HashMap while
        // iterating its keySet would throw ConcurrentModificationException.
        ArrayList<String> discardedIds = new ArrayList<>();
        Set<String> registeredIds = mContentIdToEntity.keySet();
        for (String registeredId: registeredIds) {
            if (!existedIds.contains(registeredId)) {
                discardedIds.add(registeredId);
            }
        }

        // Returning here avoids rewriting preferences when every favourite still exists in the
        // content list.
        if (discardedIds.isEmpty()) {
            return;
        }

        for (String id : discardedIds) {
            mContentIdToEntity.remove(id);
        }

        save();
    }

    /**
     * 該当のクーポンが「お気に入り」登録済みかどうかを判定します。
     * @param coupon 判定対象となるクーポン
     * @return true: 「お気に入り」登録済み, false: 未登録
     */
    public boolean isRegistered(CouponData coupon) {
        return mContentIdToEntity.containsKey(coupon.id);
    }

    /**
     * 該当のクーポンが「お気に入り」登録済み かつ 併用設定済みかどうかを判定します。
     * @param coupon 判定対象となるクーポン
     * @return true:「お気に入り」登録済み かつ 併用設定済み
     *         false: 未登録 or 併用未設定
     */
    public boolean isUseTogether(CouponData coupon) {
        Entity entity = mContentIdToEntity.get(coupon.id);
        return (entity != null) && entity.isUseTogether;
    }

    /**
     * 該当のクーポンを「お気に入り」登録します。
     * @param couponData 登録するクーポン
     */
    public void register(CouponData couponData) {

        // Registering a coupon that is already registered does nothing, so no second save or event
        // happens.
        if (mContentIdToEntity.containsKey(couponData.id)) {
            return;
        }

        // A new entry starts with isUseTogether false.
        mContentIdToEntity.put(couponData.id, new Entity(couponData.id));
        save();
        mCouponEventBus.postRegisterFavoriteCouponEvent(couponData);
    }

    /**
     * 該当のクーポンの「お気に入り」登録を解除します。
     * @param couponData 解除するクーポン
     */
    public void unregister(CouponData couponData) {
        if (!mContentIdToEntity.containsKey(couponData.id)) {
            return;
        }

        mContentIdToEntity.remove(couponData.id);
        save();
        mCouponEventBus.postUnregisterFavoriteCouponEvent(couponData);
    }

    /**
     * 該当のクーポンを「併用」設定します。
     * @param couponData 設定するクーポン
     */
    public void setUseTogether(CouponData couponData) {
        Entity entity = mContentIdToEntity.get(couponData.id);
        // Only a registered coupon whose flag is currently off changes. Otherwise nothing is saved
        // or posted.
        if ((entity == null) || entity.isUseTogether) {
            return;
        }

        entity.isUseTogether = true;
        save();
        // Setting and clearing post the same kind of event, so the event kind alone does not tell
        // the direction of the change.
        mCouponEventBus.postChangeFavoriteCouponUseTogether(couponData);
    }

    /**
     * 該当のクーポンの「併用」を解除します。
     * @param couponData 解除するクーポン
     */
    public void unsetUseTogether(CouponData couponData) {
        Entity entity = mContentIdToEntity.get(couponData.id);
        if ((entity == null) || !entity.isUseTogether) {
            return;
        }

        entity.isUseTogether = false;
        save();
        mCouponEventBus.postChangeFavoriteCouponUseTogether(couponData);
    }
}
