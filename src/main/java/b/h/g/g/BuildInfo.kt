package b.h.g.g

import android.content.pm.ApplicationInfo
import com.vk.core.util.AppContextHolder

/**
 * Facts about the running build, read from the installed package.
 */
object BuildInfo {

    /**
     * The debuggable flag of the installed package, read at run time.
     */
    @JvmStatic
    fun isDebug(): Boolean = AppContextHolder.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Test builds are exactly the debuggable ones.
     */
    @JvmStatic
    fun isTestBuild(): Boolean = isDebug()

    /** The version name with the version code, as "6.2 (5432)". */
    @JvmStatic
    fun getFullVersion(): String {
        val context = AppContextHolder.context
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // versionCode is deprecated but still read; a null versionName prints as "null".
        @Suppress("DEPRECATION")
        return "${info.versionName} (${info.versionCode})"
    }
}
