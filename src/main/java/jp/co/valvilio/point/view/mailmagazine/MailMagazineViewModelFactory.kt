/*
 * Returns a MailMagazineViewModel on the given repository for any requested class; a request for
 * another type fails where the result is used.
 */
package jp.co.valvilio.point.view.mailmagazine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.point.data.repository.MailMagazineRepositoryImpl

class MailMagazineViewModelFactory(private val repository: MailMagazineRepositoryImpl) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MailMagazineViewModel(repository) as T
}
