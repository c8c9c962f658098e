/*
 * Turns a raw resource into a parsed Gpx delivered through LiveData: a background coroutine looks
 * the resource up by name, copies it to track.gpx in the cache directory, parses that copy and
 * posts the result.
 */
package cz.jalmevel.cityguide.utils

import androidx.lifecycle.MutableLiveData
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.gpx.Gpx
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FileUtils {
    companion object {
        fun getGpxTestLiveData(): MutableLiveData<Gpx> {
            val gpxLiveData = MutableLiveData<Gpx>()
            GlobalScope.launch(Dispatchers.Default) {
                // postValue rather than setValue, because this runs on a Dispatchers.Default
                // thread; the LiveData stays empty until parsing finishes.
                gpxLiveData.postValue(readTextGpxFromRaw())
            }
            return gpxLiveData
        }

        private fun readTextGpxFromRaw(rawFileName: String = "budejce"): Gpx {
            val resourceId: Int = appContext.resources.getIdentifier(rawFileName, "raw", appContext.packageName);
            val inputStream = appContext.resources.openRawResource(resourceId)
            val file = inputStream.toFile(appContext.cacheDir.toString() + "/track.gpx")
            val gpx = Gpx.parseGpx(file)
            return gpx
        }

        private fun InputStream.toFile(path: String): File {
            // use closes the input stream once copying ends.
            use { input ->
                val file = File(path)
                file.outputStream().use { input.copyTo(it)}
                return File(path)
            }
        }
    }
}
