/*
 * Returns a ListContentViewModel on the given repository for any requested class; a request for
 * another type fails where the result is used.
 */
package jp.co.valvilio.point.view.listcontent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.point.data.repository.ListContentRepositoryImpl

class ListContentViewModelFactory(private val repository: ListContentRepositoryImpl) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ListContentViewModel(repository) as T
}
