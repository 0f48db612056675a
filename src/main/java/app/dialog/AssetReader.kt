/*
 * Reads a whole asset file into a UTF-8 string, sizing the buffer from available(); on IOException
 * it prints the stack trace and returns null.
 */
package app.dialog

import android.content.Context
import java.io.IOException

object AssetReader {
    fun readAssetText(context: Context, fileName: String): String? {
        return try {
            val inputStream = context.assets.open(fileName)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
