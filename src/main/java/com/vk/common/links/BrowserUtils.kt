package com.vk.common.links

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.vk.core.extensions.CollectionExt
import com.vk.core.network.Network
import com.vk.core.util.Preference
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.log.L
import com.vk.metrics.eventtracking.VkTracker
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.LinkRedirActivity
import com.vtosters.lite.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.SendActivity
import com.vtosters.lite.ValidationActivity
import com.vtosters.lite.data.Analytics
import ru.vtosters.lite.utils.Preferences
import ru.vtosters.lite.utils.Proxy
import java.util.Random

/**
 * Opens links through an away redirect, Custom Tabs or an external browser. All members are static
 * helpers on the companion object.
 */
class BrowserUtils {
    companion object {

        //
        // Const
        //

        private val ignoredParams = hashSetOf("to", "utf", "away_token")
        /**
         * Anchored, so only the bare hosts away.vk.com and m.vk.com match and a host like
         * xaway.vk.com does not.
         */
        private val awayDomainRegex = "^(away|m)\\.vk\\.com$".toRegex()


        //
        // Api
        //

        @JvmStatic
        fun openUrl(context: Context, uri: Uri, bundle: Bundle?) {
            try {
                val viewIntent = buildAwayUrl(uri, bundle)
                    .toViewIntent()
                    .prepareBrowserIntent()

                // Any exception from building or starting the intent is only logged, so a failed
                // open gives the user no feedback.
                context.startActivity(viewIntent)

                logOpenLinkEvent(viewIntent, uri.toString())
            } catch (e: Exception) {
                VkTracker.logException(e)
            }

        }

        @JvmStatic
        @JvmOverloads
        fun openUrlWithCallback(context: Context, uri: Uri, options: LinkProcessor.LinkOptions, bundle: Bundle? = null) {

            if (options.skipBrowser()) {
            } else if (options.needsValidation()) {

                val intent = Intent(context, ValidationActivity::class.java)
                intent.putExtra("url", uri.toString())

                var activity = context
                // Unwraps ContextWrapper layers until an Activity is found. It stops at the first
                // context that is neither, leaving a non-Activity.
                while (activity !is Activity) {

                    if (activity is ContextWrapper) {
                        activity = activity.baseContext

                    } else {
                        break
                    }
                }
                if (activity is Activity) {
                    val activityIntent = activity.intent
                    if (activityIntent != null) {
                        if (activityIntent.hasExtra("device_token")) {
                            // The validation screen inherits device_token only when the calling
                            // Activity's own intent carries it.
                            intent.putExtra("device_token", activity.intent.getStringExtra("device_token"))
                        }
                    }
                }

                try {
                    context.startActivity(intent)
                } catch (e: Throwable) {
                    L.e("error: $e")
                    ToastUtils.show(R.string.unknown_error)
                }
            } else {
                L.e("unrecognized link: $uri")

                val urlStr = uri.toString()

                val url: Uri

                // Links without a VK scheme are normalized before the host checks below.
                if (!hasVKLinkScheme(urlStr)) {
                    url = Uri.parse(prepareVKLinkScheme(urlStr))
                } else {
                    url = uri
                }

                var urlTo: Uri = url
                if (LinkProcessor.isMobileSiteLink(url)) {
                    // A mobile-site link on any host other than m.vk.com is dropped without
                    // opening anything.
                    if ("m.vk.com" != url.authority) {
                        return
                    }
                    urlTo = url.buildUpon().scheme("http").build()
                }

                val urlToShow: Uri

                // VK links open directly over https unless the original host is away.vk.com or
                // m.vk.com. Those hosts go through the away-link branch instead.
                if (LinkProcessor.isVkLink(urlTo) && !awayDomainRegex.containsMatchIn(uri.authority ?: "")) {
                    urlToShow = urlTo.buildUpon().scheme("https").build()
                } else if (options.useAwayLink()) {
                    urlToShow = buildAwayUrl(urlTo, bundle);
                } else {
                    urlToShow = urlTo;
                }
                if (tryOpenInAnyBrowser(context, urlToShow)) {
                    return
                }
                // Reached only when no external browser accepted the URL. It falls back to any app
                // that handles a plain https URL.
                tryOpenInRandomDomain(context, urlToShow)
            }
        }

        @JvmStatic
        fun shareText(context: Context, s: String) {

            try {
                if (context is Activity) {
                    // When this Activity is the task root, MainActivity is started first so it is
                    // under the share screen in the task.
                    if (context.isTaskRoot) {
                        context.startActivity(Intent(context, MainActivity::class.java))
                    }
                }

                val sendIntent = Intent(context, SendActivity::class.java)
                    .putExtra("android.intent.extra.TEXT", s)
                    .putExtra("_internal", true)
                    .setType("text/plain")

                context.startActivity(sendIntent)

                logOpenLinkEvent(sendIntent, s)
            } catch (e: Exception) {
                VkTracker.logException(e)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun openTextUrl(context: Context, s: String, options: LinkProcessor.LinkOptions, bundle: Bundle? = null) {
            val uri = Uri.parse(s)
            openUrlWithCallback(context, uri, options, bundle)

        }

        //
        // Utils
        //

        private fun Uri.toViewIntent(): Intent {
            return Intent(Intent.ACTION_VIEW, this)
        }

        /**
         * Returns the URL unchanged when the away preference or the network config disables
         * redirects. Ad links get ad parameters but no away wrapper.
         */
        @JvmStatic
        fun buildAwayUrl(uri: Uri, bundle: Bundle?): Uri {
            if (Preferences.awayphp()) {
                return uri
            }
            if (Network.getConfig().shouldSkipAway()) {
                return uri
            }

            if (LinkProcessor.isAdLink(uri))
                return LinkProcessor.appendAdAwayParams(uri)

            val awayUrlBuilder = buildAwayUrlBuilder(bundle)
            // The target is appended last, after the bundle parameters, as the "to" query value.
            awayUrlBuilder.appendQueryParameter("to", uri.toString())
            return awayUrlBuilder.build()
        }

        fun buildAwayUrlWithParams(uri: Uri, params: Map<String, String>, bundle: Bundle?): Uri {
            if (Preferences.awayphp()) {
                return uri
            }
            if (Network.getConfig().shouldSkipAway()) {
                return uri
            }

            if (LinkProcessor.isAdLink(uri))
                return LinkProcessor.appendAdAwayParams(uri)

            val awayUrlBuilder = buildAwayUrlBuilder(bundle)
            for ((key, value) in params) {
                awayUrlBuilder.appendQueryParameter(key, value)
            }
            // Extra params come before "to". They are not checked against ignoredParams, unlike
            // the bundle keys.
            awayUrlBuilder.appendQueryParameter("to", uri.toString())
            return awayUrlBuilder.build()
        }

        private fun buildAwayUrlBuilder(bundle: Bundle?): Uri.Builder {

            // The feature flag selects both the path and the "app" parameter. Read once, both stay
            // consistent.
            val awayAppPoint = FeatureManager.isEnabled(Features.Type.FEATURE_AWAY_APP_ENTRY_POINT)

            val awayUrlBuilder = Uri.Builder()
                .scheme("https")
                .authority(getAwayHost())
                .path(if (awayAppPoint) "/app/away.php" else "/away")
                .appendQueryParameter("utf", "1")

            if (awayAppPoint)
                awayUrlBuilder.appendQueryParameter("app", "android")

            if (bundle != null) {
                for (key in bundle.keySet()) {
                    if (!ignoredParams.contains(key)) {
                        // A non-string bundle value gives null here, which is passed on as the
                        // parameter value.
                        val value = bundle.getString(key);
                        awayUrlBuilder.appendQueryParameter(key, value);
                    }
                }
            }
            val result = LinkProcessor.appendAdAwayParams(awayUrlBuilder.build()).buildUpon()

            return result;
        }

        private fun getAwayHost(): String {

            val mAwayPhpDomain = Preference.getDefaultPrefs().getString("awayPhpDomain", getAwayDomain())
            // The host always comes from Proxy. The stored domain read above is not used.
            return Proxy.getAwayPhpCom()
        }

        private fun getAwayDomain(): String {
            return if (FeatureManager.isEnabled(Features.Type.FEATURE_AWAY_APP_ENTRY_POINT)) "away.vk.com" else "m.vk.com"
        }

        private fun Intent.prepareBrowserIntent(tryAutoBrowser: Boolean = true): Intent {

            if (!isCustomTabsEnabled()) {
                return this
            }

            val context = AppContextHolder.context


            if (tryAutoBrowser) {
                // If the default browser is not among the external browsers, choose the last of them
                val urlToQuery = generateRandomDomainUrl()
                // A random host that cannot exist is resolved to find the handler for generic web
                // URLs, which is the default browser. App link handlers for real domains are not
                // counted.
                val defaultBrowser = urlToQuery.toViewIntent().resolveActivity(context.packageManager)
                val browsersResolveInfo = getExternalBrowsersInfo(context, urlToQuery)
                val resolved = browsersResolveInfo.find { it.activityInfo.packageName == defaultBrowser.packageName }
                // When the default browser is excluded or unresolved, the last external browser is
                // forced. The extra marks the choice for analytics.
                if (resolved == null && browsersResolveInfo.isNotEmpty()) {
                    val resolveInfo = browsersResolveInfo.last()
                    setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                    putExtra("auto_choose_browser", true)
                }

                // Leave the intent as is if the destination opens in an app other than the default browser
                val dataString = getDataString()
                val hackData = getData()
                val redirectUrl =
                    if ((hackData?.authority?.lowercase()?.contains(".vk.com") == true || hackData?.authority?.equals("vk.com", true) == true) && hackData?.path?.contains("/away") == true) {
                        // For a vk.com away link, the real destination in "to" decides which app
                        // would finally open it.
                        hackData?.getQueryParameter("to") ?: dataString
                    } else {
                        dataString
                    }
                val redirectIntent = Uri.parse(redirectUrl).toViewIntent()
                val finallyOpenedOnelinkApp = redirectIntent.resolveActivity(context.packageManager)
                // If another app would handle the final destination, the Custom Tabs extras are
                // skipped so that app can take the link.
                if (finallyOpenedOnelinkApp != null && finallyOpenedOnelinkApp != defaultBrowser) {
                    return this
                }
            }

            // Switch off sessions
            putExtra("android.support.customtabs.extra.SESSION", null as Parcelable?)

            // Colors

            putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", VKThemeHelper.resolveColor(R.attr.header_tint))
            // The value 1 asks Custom Tabs to show the page title.
            putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)

            // Button

            val customIntent = Intent(context, LinkRedirActivity::class.java); //will receive the callback
            customIntent.action = Intent.ACTION_SEND;


            val share = context.resources.getDrawable(R.drawable.ic_share) as BitmapDrawable

            val actionButtonBundle = Bundle()

            actionButtonBundle.putParcelable("android.support.customtabs.customaction.ICON", share.bitmap);
            // Request code 0 with no flags, so every call shares and reuses one PendingIntent for
            // LinkRedirActivity.
            actionButtonBundle.putParcelable("android.support.customtabs.customaction.PENDING_INTENT", PendingIntent.getActivity(context, 0, customIntent, 0));
            actionButtonBundle.putString("android.support.customtabs.customaction.DESCRIPTION", context.getString(R.string.share_copy));

            putExtra("android.support.customtabs.extra.ACTION_BUTTON_BUNDLE", actionButtonBundle)

            return this
        }

        private fun isCustomTabsEnabled() = Preference.getDefaultPrefs().getBoolean("useChromeCustomTabs", true)

        private fun getExternalBrowsersInfo(context: Context, uri: Uri): MutableList<ResolveInfo> {
            val exceptPackages = setOf("com.vtosters.lite", "com.vk.im")
            val result = context.packageManager.queryIntentActivities(uri.toViewIntent(), PackageManager.MATCH_DEFAULT_ONLY)
            // The app's own packages are removed so a link is never handed back to this app.
            CollectionExt.removeWhere(result) { exceptPackages.contains(it.activityInfo.packageName) }
            return result;
        }

        private fun generateRandomDomainUrl(): Uri {
            val random = Random()
            val randomUrlChars = CharArray(random.nextInt(10) + 10)
            for (i in randomUrlChars.indices) {
                randomUrlChars[i] = (random.nextInt(26) + 97).toChar()
            }
            return Uri.parse("https://${String(randomUrlChars)}/")
        }

        private fun logOpenLinkEvent(intent: Intent, url: String) {
            val autoOpened = intent.hasExtra("auto_choose_browser")
            val autoOpenedBrowserName = intent.component?.packageName
            val event = Analytics.event("ui_click_link")
            event.put("url", url)
            // 0 means Custom Tabs on, 1 means off. This reads the preference, not what actually
            // opened the link.
            event.put("browser_type", if (isCustomTabsEnabled()) 0 else 1)
            event.put("auto", autoOpened)
            if (autoOpened) {
                event.put("auto_browser_name", autoOpenedBrowserName)
            }
            event.send()
        }

        private fun tryOpenInBrowser(context: Context, uri: Uri, browserInfo: ResolveInfo): Boolean {
            try {
                val intentToBrowser = uri.toViewIntent().apply {
                    setClassName(browserInfo.activityInfo.packageName, browserInfo.activityInfo.name)
                }.prepareBrowserIntent(tryAutoBrowser = false)
                context.startActivity(intentToBrowser)
                logOpenLinkEvent(intentToBrowser, uri.toString())
                return true
            } catch (e: Throwable) {
                // A failure shows an error toast and returns false so the caller can try the next
                // fallback.
                ToastUtils.show(R.string.unknown_error)
                VkTracker.logException(e)
            }
            return false
        }

        private fun tryOpenInAnyBrowser(context: Context, uri: Uri): Boolean {
            val browsersResolveInfo = getExternalBrowsersInfo(context, uri)
            val chosenBrowser = browsersResolveInfo.firstOrNull()
            if (chosenBrowser != null) {
                if (tryOpenInBrowser(context, uri, chosenBrowser)) {
                    return true
                }
            }

            return false
        }

        private fun tryOpenInRandomDomain(context: Context, uri: Uri): Boolean {
            val urlToQuery = generateRandomDomainUrl()
            // Flags 0 is used rather than MATCH_DEFAULT_ONLY, and no packages are excluded, so
            // this is a wider last attempt.
            val chosenBrowser = context.packageManager.queryIntentActivities(urlToQuery.toViewIntent(), 0).firstOrNull()
            if (chosenBrowser != null) {
                if (tryOpenInBrowser(context, uri, chosenBrowser)) {
                    return true
                }
            }
            return false
        }

    }
}
