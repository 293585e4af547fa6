/*
 * Declares list-content sources as Flows: one built from two strings and yielding
 * ListContentResponse, another from one string and yielding BannerResponse.
 */
package jp.co.valvilio.point.data.repository;

import jp.co.valvilio.point.model.listcontent.BannerResponse;
import jp.co.valvilio.point.model.listcontent.ListContentResponse;

import kotlinx.coroutines.flow.Flow;

public interface ListContentRepository {

    Flow<ListContentResponse> getListContent(String first, String second);

    Flow<BannerResponse> getProdListContent(String value);
}
