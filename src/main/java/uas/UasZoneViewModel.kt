/*
 * Holds the zone id whose sheet currently owns the map selection.
 */
package uas

import androidx.lifecycle.ViewModel

class UasZoneViewModel : ViewModel() {
    var selectedZoneId: Long? = null
}
