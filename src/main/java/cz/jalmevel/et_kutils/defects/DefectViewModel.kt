/*
 * Keeps the defect being edited, with its device position and indoor-map position as observable
 * LiveData.
 */
package cz.jalmevel.et_kutils.defects

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DefectViewModel : ViewModel() {
    var defect = Defect()
    val position = MutableLiveData<Location>()
    val xyPosition = MutableLiveData<MapBoxPosition>()
}
