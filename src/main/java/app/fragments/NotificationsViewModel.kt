/*
 * Holds one fixed text message in live data for a screen to observe.
 */
package app.fragments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    val message: MutableLiveData<String> = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
}
