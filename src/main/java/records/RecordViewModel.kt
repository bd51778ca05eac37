package records

import androidx.lifecycle.ViewModel

/**
 * View model of the records tab.
 */
class RecordViewModel : ViewModel()
