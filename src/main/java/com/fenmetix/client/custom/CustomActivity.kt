/*
 * Base activity that gives subclasses shared helpers for starting activities with optional extras,
 * showing one progress dialog at a time, swapping fragments into a single container, and mapping
 * the device locale to a Language. Navigation helpers put an optional target-view key into the
 * Intent, and the targetView getter reads it back from the same extra. The progressDialog field
 * holds the dialog shared by showOrUpdateProgressDialog, withProgressDialog and
 * hideProgressDialog. setupFragmentContainer tags each fragment and back stack entry with the
 * fragment's qualified class name, and the back stack lookups depend on that to find fragments
 * again.
 */
package com.fenmetix.client.custom

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.fenmetix.app.shop.sdk.model.PushNotificationProperties.TARGET_VIEW
import com.fenmetix.app.shop.sdk.model.TargetView
import com.fenmetix.client.R
import com.fenmetix.client.activities.MainActivity_
import com.fenmetix.client.backend.BackendMigrationFacade
import com.fenmetix.client.mainConfiguration
import com.fenmetix.client.model.SharedPreferencesAccess
import com.fenmetix.client.utils.TouchEffect
import com.fenmetix.kmm.system.domain.Language
import com.fenmetix.shop.ShopClientAsync
import java.util.Locale

/**
 * Clicks from views registered through setTouchNClick reach onClick, which does nothing here, so
 * subclasses override it to react.
 */
abstract class CustomActivity(): AppCompatActivity(), View.OnClickListener {

    companion object {

        /**
         * Held in the companion, so one TouchEffect instance is shared by every activity of every
         * subclass.
         */
        val TOUCH = TouchEffect()
    }

    var progressDialog: CustomProgressDialog? = null
    private var lastFragment: CustomFragment? = null
    var visibleFragment: CustomFragment? = null
    enum class AnimationDirection {
        SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN, FADE_IN, NONE
    }
    /**
     * Built on first access from mainConfiguration.api, then reused for the life of this activity.
     */
    val shopClientAsync: ShopClientAsync by lazy { BackendMigrationFacade(mainConfiguration.api) }

    /**
     * Relaunches MainActivity_ and finishes this activity; with a non-null targetView its key
     * travels as the target-view extra.
     */
    fun restart(targetView: TargetView? = null) {
        LOG.entering(targetView)
        val i = Intent(this, MainActivity_::class.java)
        targetView?.let { it ->add(i, it)}
        startActivity(i)
        finish()
    }

    private fun add(i: Intent, targetView: TargetView) { this.addTargetView(i, targetView.key()) }

    private fun addTargetView(i: Intent, targetViewString: String?) { targetViewString?.let { it -> i.putExtra(TARGET_VIEW.key(), it) } }

    /**
     * CLEAR_TOP removes activities stacked above an existing instance of the target; a null
     * targetView adds no extra.
     */
    protected fun startNextActivity(ctx: Context, c: Class<*>, targetView: String? = null) {
        val i = Intent(ctx, c)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        this.addTargetView(i, targetView)
        startActivity(i)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Starts an activity, e.g. the home activity and sends a message to that activity.
     *
     * @param ctx The context of the calling activity.
     * @param c The class of the target activity.
     * @param msg The message to send to the target activity.
     */
    fun startNextActivityAndSendMsg(ctx: Context, c: Class<*>, msg: String) {
        val intent = Intent(ctx, c)
        // This key must match the one receiveMessageFromActivity reads.
        intent.putExtra("message", msg)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Receives a message send to an activity
     *
     * @return The message that is send to an activity.
     */
    protected fun receiveMessageFromActivity() = intent.getStringExtra("message")

    /**
     * addTargetView stores the extra as a String, which is Serializable, so toString returns that
     * key; an absent extra passes null to TargetView.of.
     */
    protected val targetView : TargetView?
        get() = TargetView.of(intent.getSerializableExtra(TARGET_VIEW.key())?.toString())

    protected fun storeCurrentActivityName() {
        // Stores the fully qualified class name, under the key that loadCurrentActivityName reads.
        SharedPreferencesAccess.write(this, resources.getString(R.string.last_activity), this.javaClass.name)
    }

    protected fun loadCurrentActivityName(): String {
        return SharedPreferencesAccess.read(this, resources.getString(R.string.last_activity))
    }

    protected fun setTouchNClick(id: Int): View {
        val v = setClick(id)
        v.setOnTouchListener(TOUCH)
        return v
    }

    private fun setClick(id: Int): View {
        val v = findViewById<View>(id)
        v.setOnClickListener(this)
        return v
    }

    override fun onClick(v: View) {}


    /**
     * Sets enter, exit, pop-enter and pop-exit animations, with the pop pair mirroring the first;
     * for SLIDE_LEFT the new fragment slides in from the right and back navigation reverses this.
     * NONE leaves the transaction unchanged.
     */
    protected fun setAnimation(transaction: FragmentTransaction, animationDirection: AnimationDirection) {
        when (animationDirection) {
            AnimationDirection.SLIDE_LEFT -> transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            AnimationDirection.SLIDE_RIGHT -> transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
            AnimationDirection.SLIDE_UP -> transaction.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_down)
            AnimationDirection.SLIDE_DOWN -> transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_up)
            AnimationDirection.FADE_IN -> transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            else -> {}
        }
    }

    suspend fun <T> withProgressDialog(@StringRes messageId: Int, block: suspend () -> T) : T{
        val message = this.getString(messageId)

        showOrUpdateProgressDialog(message)

        // The dialog is hidden whether block returns or throws.
        try {
            return block()
        } finally {
            hideProgressDialog()
        }
    }

    fun showOrUpdateProgressDialog(message: String) {
        // A dialog that is already showing only gets its text changed, so repeated calls never
        // stack dialogs.
        if (progressDialog != null) {
            this.updateProgressDialogMessage(message)
        } else {
            try {
                progressDialog = CustomProgressDialog(
                    this,
                    message ,
                )
                progressDialog?.show()
            } catch (e: RuntimeException) {
                // If creating or showing the dialog throws, the message still reaches the user as
                // a short toast.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updateProgressDialogMessage(message: String) {
        // Posted to the UI thread so callers on other threads can change the message.
        this.runOnUiThread {
            progressDialog?.setMessage(message)
        }
    }


    fun hideProgressDialog() {
        progressDialog?.let {
            it.cancel()
            // Clearing the field makes the next showOrUpdateProgressDialog build a new dialog.
            progressDialog = null
        }
    }

    /**
     * Sets up a fragment container to display a given fragment.
     *
     * @param fragment The fragment to be displayed.
     * @param animationDirection An optional direction for the animation of the fragment swipe. Defaults to NONE.
     * @param addToBackstack An optional parameter determining whether the fragment is added to the back stack. Defaults to true.
     */
    fun setupFragmentContainer(fragment: CustomFragment, animationDirection: AnimationDirection = AnimationDirection.NONE, addToBackstack: Boolean = true) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        if (animationDirection != AnimationDirection.NONE) setAnimation(transaction, animationDirection)

        // Set before the commit, so it already names the new fragment even when the commit fails.
        this.visibleFragment = fragment

        // The same class name serves as the fragment tag and the back stack entry name, which lets
        // goBackToFragmentBy and getFragmentBy resolve entries via findFragmentByTag.
        val fragmentTag = fragment::class.qualifiedName

        transaction.replace(R.id.frame_layout, fragment, fragmentTag)

        if(addToBackstack) transaction.addToBackStack(fragmentTag)

        try {
            // commit throws IllegalStateException after the activity state is saved; that case is
            // only logged and the transaction is dropped.
            transaction.commit()
        } catch (e: IllegalStateException){
            LOG.debug(e.message)
        }
    }

    fun goToLastFragment(){
        // Records the outgoing fragment before the back press, which runs on the UI thread.
        this.lastFragment = this.visibleFragment
        this.runOnUiThread { this.onBackPressed() }
    }

    fun goBackToFragmentBy(backcount: Int): Fragment? {
        // Counts from the top: with 5 entries, backcount 0 gives index 4 (the top entry) and
        // backcount 1 gives index 3; an index outside the stack makes getBackStackEntryAt throw.
        val targetBackStackPosition: Int = supportFragmentManager.backStackEntryCount - (backcount + 1)
        val backStackEntry: FragmentManager.BackStackEntry = supportFragmentManager.getBackStackEntryAt(targetBackStackPosition)
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag(backStackEntry.name)
        val flags = 0
        // With flags 0 every entry above the named one is popped while the named entry stays; the
        // fragment was looked up before the pop.
        supportFragmentManager.popBackStack(backStackEntry.name, flags)
        return fragment
    }

    fun getFragmentBy(backcount: Int): Fragment? {
        // Same top-down index arithmetic as goBackToFragmentBy, but the back stack is left
        // untouched.
        val targetBackStackPosition: Int = supportFragmentManager.backStackEntryCount - (backcount + 1)
        val backStackEntry: FragmentManager.BackStackEntry = supportFragmentManager.getBackStackEntryAt(targetBackStackPosition)
        return supportFragmentManager.findFragmentByTag(backStackEntry.name)
    }

    fun getSystemLanguage(): Language? {
        var res: Language? = null

        try {
            // Resources.getSystem reads the device configuration, not any locale set for the app,
            // and only the first locale is used.
            val locale: Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
            // getISO3Language throws MissingResourceException when no three-letter code exists,
            // and the catch turns that into null.
            val systemLanguage: String? = locale?.getISO3Language()
            // Both ISO 639-2 forms are accepted where they differ, e.g. a German locale gives
            // "deu" and maps to GERMAN; codes not listed return null.
            return when (systemLanguage) {
                "deu", "ger" -> Language.GERMAN
                "eng", "enm" -> Language.ENGLISH
                "fra", "fre" -> Language.FRENCH
                "spa" -> Language.LATIN_AMERICAN_SPANISH
                "ita" -> Language.ITALIAN
                "slv" -> Language.SLOVENIA
                else -> {res}
            }
        } catch (e: Exception) {

            return res
        }

    }
}
