/*
 * Deletes the app's cached files, and optionally its stored files, in the background.
 * clearAppCache starts an IO coroutine that runs clearCaches. clearCaches empties the cache
 * directories, in debug mode the files directories as well, and then the named ad directories.
 * Every pass uses clearDirectory, which deletes files recursively but keeps kept-list
 * subdirectories and cookie files.
 */
package app.dialog

import android.content.Context
import android.os.Environment
import androidx.annotation.WorkerThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference

/**
 * 缓存管理工具类
 */
object CacheManager {

    /**
     * 清理 AdMob 相关缓存
     */
    private fun Context.clearCacheDirs() {
        val cacheDirs = listOf(
            File(cacheDir, "ad_cache"),          // 内部缓存
            File(externalCacheDir, "ad_cache"),   // 外部缓存
            File(filesDir, "ad_assets"),          // 内部文件存储
            File(getExternalFilesDir(null), "ad_assets"), // 外部文件存储
            File(getExternalFilesDir(null), "ad_data"),
            File(Environment.getExternalStorageDirectory(), "AdMobCache")
        )

        cacheDirs.forEach { dir ->
            if (dir.exists()) {
                clearDirectory(dir)
            }
        }
    }

    /**
     * 清理应用缓存
     * 包括系统缓存、广告缓存等
     */
    @WorkerThread
    internal fun Context.clearCaches(isDebug: Boolean) {
        cacheDir?.let { dir ->
            clearDirectory(dir)
        }
        externalCacheDir?.let { dir ->
            clearDirectory(dir)
        }
        externalCacheDirs?.forEach { dir ->
            dir?.let { clearDirectory(it) }
        }
        if (isDebug) {
            // With isDebug the files directories are cleared too, but their shared_prefs and
            // databases subfolders survive.
            val validDebugDirs = listOf("shared_prefs", "databases")
            filesDir?.let { dir ->
                clearDirectory(dir, validDirs = validDebugDirs)
            }
            getExternalFilesDir(null)?.let { dir ->
                clearDirectory(dir, validDirs = validDebugDirs)
            }
            getExternalFilesDirs(null)?.forEach { dir ->
                dir?.let { clearDirectory(it, validDirs = validDebugDirs) }
            }
        }
        clearCacheDirs()
    }

    /**
     * 递归删除目录内容，保留 validDirs 中的子目录和以 cookie 开头的文件
     */
    private fun clearDirectory(file: File, validDirs: List<String> = listOf("shared_prefs")) {
        // Missing paths and plain files are ignored, so callers may pass directories that were
        // never created.
        if (!file.exists() || !file.isDirectory) {
            return
        }
        file.listFiles()?.let { files ->
            for (file1 in files) {
                // The kept list is passed down the recursion, so a shared_prefs folder is kept at
                // any depth.
                if (file1.isDirectory && file1.name in validDirs) {
                    continue
                }
                // The match ignores case, so both Cookies.db and cookie_store are kept.
                if (file1.isFile && file1.name.startsWith("cookie", true)) {
                    continue
                }
                // Only files are deleted and emptied subdirectories remain: cache/a/b.txt goes,
                // but cache/a stays.
                if (file1.isDirectory) {
                    clearDirectory(file1, validDirs)
                } else {
                    file1.delete()
                }
            }
        }

    }

    /**
     * 清理应用缓存
     * @param context 上下文
     * @param isDebug 是否同时清理文件目录，默认为 false
     */
    fun clearAppCache(context: Context, isDebug: Boolean = false) {
        // The context is held weakly, so if it is collected before the coroutine runs, nothing is
        // cleared.
        WeakReference(context).let {
            CoroutineScope(Dispatchers.IO).launch {
                it.get()?.clearCaches(isDebug)
            }
        }
    }

}
