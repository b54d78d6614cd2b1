/*
 * End-to-end tests of sign-up, sign-in and the signed-in shell against the API server from
 * ApiServerTestBase. Activities are driven through Robolectric, Rx io and main-thread work runs
 * inline, and computation-scheduler timers move only when the test advances a TestScheduler.
 * Helpers fill in the phone, code and birthday steps, read the last code the server sent, and find
 * the current auth fragment. shell renders the signed-in screen and reports what one account sees.
 */
package com.vk.auth

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vk.api.base.ApiServerTestBase
import com.vk.auth.enterbirthday.EnterBirthdayFragment
import com.vk.auth.enterphone.EnterPhoneFragment
import com.vk.auth.init.exchange.ExchangeUsersFragment
import com.vk.auth.landing.AuthLandingFragment
import com.vk.auth.main.AuthActivity
import com.vk.auth.verification.sms.SmsCheckFragment
import com.vk.bridges.Account
import com.vk.catalog2.core.CatalogIds
import com.vk.friends.catalog.FriendsCatalogFragment
import com.vk.profile.catalog.CommunitiesCatalogFragment
import com.vk.socialgraph.SocialGraphActivity
import com.vtosters.lite.MainActivity
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthFlowTest : ApiServerTestBase() {

    /**
     * This scheduler is installed as the computation scheduler, so delays and countdowns advance
     * only through advanceTimeBy.
     */
    private val time = TestScheduler()
    /**
     * The shell tabs are shared static state; they are saved here and restored after each test.
     */
    private val savedTabs = MainActivity.tabs

    @Before
    fun schedulers() {
        // Trampoline runs io and main-thread work at once on the calling thread, so results are
        // ready when each call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { time }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetSchedulers() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        MainActivity.tabs = savedTabs
    }

    @Test
    fun startsOnSignInAndLandsOnTheShellSignedInAfterPhoneCodeAndBirthday() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With nobody signed in, the launcher finishes at once after starting sign-in, which
        // signUp then picks up.
        assertTrue(launcher.isFinishing)
        val auth = signUp(launcher)

        assertTrue(auth.isFinishing)
        // The finished sign-up starts the social graph screen first, then the shell.
        assertEquals(SocialGraphActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        val profile = VKAccountManager.getCurrent().toUserProfile()
        assertTrue(profile.uid > 0)
        // Choosing 2000 in chooseBirthday sets 1 January, which the server saves as 1.1.2000.
        assertEquals("1.1.2000", server.data.getJSONArray("users").let { it.getJSONObject(it.length() - 1).getString("bdate") })
        // Once an account is signed in, a new shell no longer finishes.
        assertFalse(Robolectric.buildActivity(MainActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun phoneStepSearchesCountriesChecksTheNumberAndOpensTheLegalLinks() {
        val auth = startAuth()
        click(auth, R.id.choose_country)
        val search = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.msv_query)
        search.setText("king")
        // Advancing 100 ms lets the delayed country search run for "king", which leaves a single
        // match.
        time.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        idle()
        // The list is looked up three parents above the search field, falling back to a search of
        // the whole dialog.
        val list = (search.parent.parent.parent as View).findViewById<ListView>(android.R.id.list)
            ?: findList(ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(1, list.adapter.count)
        shadowOf(list).performItemClick(0)
        assertEquals("United Kingdom +44", auth.findViewById<TextView>(R.id.choose_country).text.toString())

        click(auth, R.id.terms_link)
        // After the UK is picked, both legal links carry its country code, GB.
        assertEquals("https://m.example.com/terms?cc=GB", shadowOf(auth).nextStartedActivity.dataString)
        click(auth, R.id.privacy_link)
        assertEquals("https://m.example.com/privacy?cc=GB", shadowOf(auth).nextStartedActivity.data.toString())

        // A two-digit number is refused with a toast, and the phone step stays on screen.
        enterPhone(auth, "12")
        assertEquals(auth.getString(R.string.vk_auth_sign_up_invalid_phone), ShadowToast.getTextOfLatestToast())
        assertTrue(current(auth) is EnterPhoneFragment)
    }

    @Test
    fun codeStepRefusesAWrongCodeResendsAfterTheTimerAndFallsBackOnFlood() {
        // The server's auth_code_delay is set to 0, and 500 ms of scheduler time is then enough
        // for the resend button to show.
        server.data.put("auth_code_delay", 0)
        val auth = startAuth()
        enterPhone(auth, "9001112233")
        enterCode(auth, "000000")
        assertEquals(auth.getString(R.string.vk_auth_wrong_code), ShadowToast.getTextOfLatestToast())

        auth.findViewById<EditText>(R.id.code).setText("")
        val resend = auth.findViewById<View>(R.id.resend_btn)
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        assertEquals(View.VISIBLE, resend.visibility)
        val firstCode = sentCode()
        resend.performClick()
        idle()
        assertTrue(firstCode != sentCode())
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        // Two quick resends hit the flood response, which is shown as a toast.
        resend.performClick()
        resend.performClick()
        idle()
        assertEquals(auth.getString(R.string.vk_auth_sign_up_flood), ShadowToast.getTextOfLatestToast())

        // The latest code still completes the step.
        enterCode(auth, sentCode())
        assertTrue(current(auth) is EnterBirthdayFragment)
    }

    @Test
    fun birthdayStepRefusesAnAgeBelowTheLimit() {
        val auth = startAuth()
        enterPhone(auth, "9001112233")
        enterCode(auth, sentCode())
        val error = auth.findViewById<View>(R.id.error_txt)
        // A ten-year-old is below the age limit and gets the error; 1990 clears it and enables
        // continue.
        chooseBirthday(auth, Calendar.getInstance().get(Calendar.YEAR) - 10)
        assertEquals(View.VISIBLE, error.visibility)
        chooseBirthday(auth, 1990)
        assertEquals(View.GONE, error.visibility)
        assertTrue(auth.findViewById<View>(R.id.continue_btn).isEnabled)
    }

    @Test
    fun birthdayStepStaysUsableWhenTheAgeLimitsFailToLoad() {
        val auth = startAuth()
        enterPhone(auth, "9001112233")
        enterCode(auth, sentCode())
        // With the age limits removed from the server, opening the picker must still leave
        // continue clickable.
        server.data.remove("auth_age_limits")
        click(auth, R.id.choose_birthday)
        assertTrue(auth.findViewById<View>(R.id.continue_btn).isClickable)
    }

    @Test
    fun choosesOneOfTheSavedAccountsAndDeletesAnother() {
        VKAccountManager.signIn(Account(2, "Boris Kim", null, false, null), "token2")
        VKAccountManager.signIn(Account(3, "Vera Li", null, true, null), "token3")
        // Two accounts are signed in and then signed out, so sign-in opens on the saved-account
        // picker.
        VKAccountManager.signOut()
        val auth = startAuth()
        assertTrue(current(auth) is ExchangeUsersFragment)
        val users = auth.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.users)
        click(auth, R.id.delete_mode_btn)
        // Deleting the first row leaves only uid 3 saved; choosing the remaining row signs that
        // account in and finishes sign-in.
        users.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_btn).performClick()
        idle()
        assertEquals(listOf(3), VKAccountManager.savedAccounts().map { it.uid })
        click(auth, R.id.delete_mode_btn)
        users.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.user_controller).performClick()
        assertEquals("Vera Li", VKAccountManager.getCurrent().name)
        assertTrue(auth.isFinishing)
    }

    @Test
    fun twoAccountsEachSeeTheirOwnFriendsAndMembershipsAndJoinAsThemselves() {
        // The shell is limited to a friends tab and a communities tab, in that order, which shell
        // relies on.
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.shell_friends, FriendsCatalogFragment::class.java), MainActivity.Tab(R.string.shell_communities, CommunitiesCatalogFragment::class.java))
        signUp(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // A new account sees no such friend and has not joined Film notes; after it joins Chess
        // lovers, the first catalog group's members are exactly its uid.
        assertEquals(listOf(false, false), shell(join = true))
        assertEquals("[${VKAccountManager.getCurrent().uid}]", server.data.getJSONArray("catalog_groups").getJSONObject(0).getJSONArray("members").toString())
        // Account 1 sees the friend and is already in Film notes.
        VKAccountManager.signIn(Account(1, "Anna Orlova", null, true, null), "token")
        assertEquals(listOf(true, true), shell(join = false))
    }

    /** Opens the shell; answers whether Boris Kim is among the friends and whether the community Film notes is joined, after joining Chess lovers if [join]. */
    private fun shell(join: Boolean): List<Boolean> {
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Flattens the view tree depth-first, each parent before its children.
        fun tree(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { tree(group.getChildAt(it)) } } ?: emptyList())
        // Each read idles, measures and lays out the window at 1080x1920, then idles again, so the
        // views reflect a fresh layout.
        fun views() = shell.window.decorView.let { idle(); it.measure(1080, 1920); it.layout(0, 0, 1080, 1920); idle(); tree(it) }
        val friend = views().any { it.isShown && (it as? TextView)?.text == "Boris Kim" }
        shell.selectTab(MainActivity.tabs[1])
        // Finds the title with this name, climbs its parents to the first one that holds a
        // subscribe action, and returns that action view.
        fun subscribe(name: String) = views().single { it.id == CatalogIds.title && (it as TextView).text == name }
            .let { generateSequence(it) { row -> row.parent as View }.first { row -> row.findViewById<View>(CatalogIds.subscribe_action) != null } }
            .findViewById<View>(CatalogIds.subscribe_action)
        if (join) subscribe("Chess lovers").also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }.performClick().also { idle() }
        // A community counts as joined when its subscribe action is hidden.
        return listOf(friend, !subscribe("Film notes").isShown)
    }

    /** Signs up a new account through the sign-in screen that [launcher] started, from the landing to the birthday. */
    private fun signUp(launcher: MainActivity): AuthActivity =
        Robolectric.buildActivity(AuthActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get().also { auth ->
            click(auth, R.id.continue_btn)
            enterPhone(auth, "9001112233")
            enterCode(auth, sentCode())
            chooseBirthday(auth, 2000)
            click(auth, R.id.continue_btn)
        }

    /**
     * Starts sign-in from an empty intent and steps past the landing when it is shown, so tests
     * begin on the step after it.
     */
    private fun startAuth(): AuthActivity = Robolectric.buildActivity(AuthActivity::class.java, Intent()).setup().get().also {
        idle()
        if (current(it) is AuthLandingFragment) click(it, R.id.continue_btn)
    }

    private fun enterPhone(auth: AuthActivity, phone: String) {
        auth.findViewById<EditText>(R.id.phone).setText(phone)
        auth.findViewById<CheckBox>(R.id.terms_check).isChecked = true
        click(auth, R.id.continue_btn)
    }

    private fun enterCode(auth: AuthActivity, code: String) {
        assertTrue(current(auth) is SmsCheckFragment)
        auth.findViewById<EditText>(R.id.code).setText(code)
        click(auth, R.id.continue_btn)
    }

    private fun chooseBirthday(auth: AuthActivity, year: Int) {
        click(auth, R.id.choose_birthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month 0 is January, so every birthday chosen is the first of January.
        picker.updateDate(year, 0, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * The last code the server recorded, which a resend replaces.
     */
    private fun sentCode(): String = server.data.getJSONArray("auth_sessions").let { it.getJSONObject(it.length() - 1).getString("code") }

    private fun click(auth: AuthActivity, id: Int) {
        // Fails the test if no click listener handled the view.
        assertTrue(auth.findViewById<View>(id).performClick())
        idle()
    }

    private fun current(auth: AuthActivity): Fragment? = auth.supportFragmentManager.findFragmentById(DefaultAuthActivity.CONTAINER_ID)

    /**
     * Searches depth-first: a leaf that is not a ViewGroup fails the cast, runCatching turns that
     * failure into null, and firstNotNullOf throws if no child yields a list.
     */
    private fun findList(view: View): ListView = view as? ListView
        ?: (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf { runCatching { findList(view.getChildAt(it)) }.getOrNull() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
