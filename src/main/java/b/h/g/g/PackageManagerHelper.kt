/*
 * Looks up packages through the app context's package manager; a null or empty name, or any
 * exception thrown by the lookup, yields null. The installed checks and the one-argument overloads
 * all go through the two-argument lookup.
 */
package b.h.g.g

import android.content.pm.PackageInfo
import com.vk.core.util.AppContextHolder

object PackageManagerHelper {
    @JvmStatic
    fun getPackageInfo(packageName: String?, flags: Int): PackageInfo? {
        try {
            return if (packageName == null || packageName.isEmpty()) {
                null
            } else AppContextHolder.context.getPackageManager().getPackageInfo(packageName, flags)
        } catch (ignore: Exception) {
        }

        return null
    }

    @JvmStatic
    fun getPackageInfo(packageName: String?): PackageInfo? {
        // Flags of 0 ask for the basic package info only.
        return getPackageInfo(packageName, 0)
    }

    @JvmStatic
    fun isPackageInstalled(packageName: String?, flags: Int): Boolean {
        return getPackageInfo(packageName, flags) != null
    }

    @JvmStatic
    fun isPackageInstalled(packageName: String?): Boolean {
        return getPackageInfo(packageName, 0) != null
    }
}
