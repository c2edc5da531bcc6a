/*
 * Base fragment for screens hosted by MainActivity. It records the window's top system inset into
 * a value shared by every instance, and initToolbar later adds that value to the toolbar's top
 * margin, so the offset is current only once insets have been dispatched after onViewCreated. It
 * also shows reservation and message dialogs, toggles a progress bar while making the host window
 * ignore touches, swaps content for a no-data view, and wires toolbar buttons to click lambdas.
 * The progressBar, noDataView and toolbar fields are only read here, so subclasses assign them.
 */
package com.fenmetix.client.custom

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import com.fenmetix.app.shop.sdk.model.EntitlementProperties
import com.fenmetix.client.R
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.core.sdk.common.model.Entitlement
import com.fenmetix.utils.expressions.safe

open class CustomFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Lives in the companion, so it is shared by all fragments and keeps the last inset
         * reported by any of them; it stays 0 until the first insets dispatch.
         */
        var statusBarSize = 0
    }

    /**
     * The cast runs on first access and throws if the host is not a MainActivity; requireActivity
     * also throws if that first access happens while the fragment is detached.
     */
    protected val mainActivity: MainActivity by lazy {
        requireActivity() as MainActivity
    }

    protected var progressBar: ProgressBar? = null
    protected var noDataView: View? = null
    protected var toolbar: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The insets are returned unchanged, so child views still receive them after the top value
        // is stored.
        view.setOnApplyWindowInsetsListener { _, insets ->
            statusBarSize = insets.systemWindowInsetTop
            insets
        }

        super.onViewCreated(view, savedInstanceState)
    }

    open fun onReservationSuccessful(entitlement: Entitlement) {
        activity?.runOnUiThread {
            AlertDialog.Builder(context, R.style.default_dialog_style)
                    .setTitle(R.string.alert_reservation_success_title)
                    .setMessage(
                            getString(R.string.alert_reservation_success_message)
                                    .replace(
                                            "%@01",
                                            entitlement.properties[EntitlementProperties.RESERVATION_ID.key()].toString()
                                    )
                    )
                    .setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    /**
     * Unlike the reservation dialogs this neither posts to the UI thread nor guards against
     * detachment, because requireContext throws once the fragment is detached; the title is set
     * only when one is passed.
     */
    open fun showAlertDialog(msg: String, title: String? = null) {
        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.default_dialog_style)
            .setMessage(msg)
            .setPositiveButton(requireContext().getString(R.string.alert_action_ok)) { dialog, _ ->
                dialog.dismiss()
            }
        title?.let { dialogBuilder.setTitle(it) }
        dialogBuilder.show()
    }

    open fun onReservationError() {
        activity?.runOnUiThread {
            AlertDialog.Builder(context, R.style.default_dialog_style)
                .setMessage(R.string.alert_error_reservation_failed)
                .setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }

    }

    /**
     * Returns null unless a subclass overrides it.
     */
    open fun getActionBar(): Toolbar? {
        return null
    }

    override fun onPause() {
        // The let block ignores the token, so the input method manager is looked up whenever a
        // context exists.
        val imm: InputMethodManager? =
            this.view?.rootView?.windowToken.let {
                context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as? InputMethodManager
            }
        // Hiding the keyboard and clearing focus before the pause keeps the soft keyboard from
        // staying up over the next screen.
        imm?.hideSoftInputFromWindow(this.view?.rootView?.windowToken, 0);
        this.view?.clearFocus()
        super.onPause()
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    open fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Does nothing here; views passed to setTouchNClick or setClick send their clicks to a
     * subclass override.
     */
    override fun onClick(v: View) {

    }

    /**
     * Also attaches the shared touch listener from CustomActivity, and returns the same view so
     * calls can be chained.
     */
    fun setTouchNClick(v: View): View {
        v.setOnClickListener(this)
        v.setOnTouchListener(CustomActivity.TOUCH)
        return v
    }

    fun setClick(v: View): View {
        v.setOnClickListener(this)
        return v
    }


    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so every call needs a matching
     * hideProcessIndicator or the screen stays unresponsive.
     */
    protected fun showProcessIndicator(activity: Activity?) {
        progressBar?.visibility = View.VISIBLE
        if (activity != null && activity.window != null) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    protected fun hideProcessIndicator(activity: Activity?) {
        // INVISIBLE rather than GONE keeps the bar's layout space, so surrounding views do not
        // shift.
        progressBar?.visibility = View.INVISIBLE
        if (activity != null && activity.window != null) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }


    /**
     * The description is written even when the no-data view is being hidden; passing true hides
     * the content and shows the no-data view, and false does the reverse.
     */
    protected fun setVisibilityNoDataView(
        visibility: Boolean,
        contentHolder: View?,
        description: String
    ) {
        (noDataView?.findViewById<View>(R.id.tv_noData) as TextView).text = description

        if (visibility) {
            contentHolder?.visibility = View.GONE
            noDataView?.visibility = View.VISIBLE
        } else {
            contentHolder?.visibility = View.VISIBLE
            noDataView?.visibility = View.GONE
        }
    }

    /**
     * Same as setVisibilityNoDataView, but contentHolder's visibility is left as it is.
     */
    protected fun setFilterViewVisibilityNoDataView(
        visibility: Boolean,
        contentHolder: View?,
        description: String
    ) {
        (noDataView?.findViewById<View>(R.id.tv_noData) as TextView).text = description

        if (visibility) {
            noDataView?.visibility = View.VISIBLE
        } else {
            noDataView?.visibility = View.GONE
        }
    }

    /**
     * The coroutine is bound to the fragment's lifecycle, so it is cancelled when the fragment is
     * destroyed; showing and dismissing the dialog around the block is left to
     * MainActivity.withProgressDialog.
     */
    protected fun launchWithProgressDialog(messageId: Int, block: suspend () -> Unit){
        lifecycleScope.launch {
            mainActivity.withProgressDialog(messageId, block)
        }
    }

    protected fun initToolbar(
        title: String,
        type: ButtonType? = null,
        onClickListener: (() -> Unit)? = null,
    ) {

        val toolbarContainer =  toolbar?.findViewById<RelativeLayout>(R.id.toolbar_container)
        var params = toolbarContainer?.layoutParams as? LinearLayout.LayoutParams
        // For example, a stored inset of 63 px and a pad of 30 px give a top margin of 93 px.
        params?.topMargin = statusBarSize + resources.getDimension(R.dimen.pad_10dp).toInt()
        toolbar?.findViewById<RelativeLayout>(R.id.toolbar_container)?.setLayoutParams(
            params
        )

        toolbar?.findViewById<TextView>(R.id.toolbar_text)?.let { tv_title ->
            tv_title.text = title
        }

        val backButtonContainer =
            toolbar?.findViewById<LinearLayout>(R.id.toolbar_back_button_container)
        val rightButtonContainer =
            toolbar?.findViewById<LinearLayout>(R.id.toolbar_right_button_container)
        val rightButtonContainer2 =
            toolbar?.findViewById<LinearLayout>(R.id.toolbar_right_button_container2)

        // All three containers are hidden first, so only the one chosen by type shows, and a later
        // call with another type resets the earlier one.
        backButtonContainer?.visibility = View.GONE
        rightButtonContainer?.visibility = View.GONE
        rightButtonContainer2?.visibility = View.GONE


        when (type) {
            // BACK falls back to the host's back handling, while CLOSE and ADD fall back to an
            // empty lambda, which leaves them clickable but doing nothing.
            ButtonType.BACK -> enable(backButtonContainer, onClickListener ?: {
                (activity as MainActivity).onBackPressed()
            })
            ButtonType.CLOSE -> enable(
                rightButtonContainer,
                onClickListener ?: { },
                R.drawable.ic_remove
            )
            ButtonType.ADD -> enable(
                rightButtonContainer2,
                onClickListener ?: { },
                R.drawable.ic_add2
            )
            null -> Unit
        }.safe()
    }

    private fun enable(layout: LinearLayout?, onClickListener: () -> Unit, drawableId: Int? = null)  {
        layout?.visibility = View.VISIBLE
        layout?.isClickable = true
        layout?.setOnClickListener {
            onClickListener()
        }
        // The icon goes on both right image views, so ADD also sets ic_add2 on the close button's
        // image and CLOSE sets ic_remove on both.
        drawableId?.run {
            getRightToolbarButton()?.setImageResource(this)
            getRightAddToolbarButton()?.setImageResource(this)
        }
    }

    protected fun getRightToolbarButton(): ImageView? {
        return toolbar?.findViewById<ImageView>(R.id.toolbar_right_button)
    }

    protected fun getRightAddToolbarButton(): ImageView? {
        return toolbar?.findViewById<ImageView>(R.id.toolbar_right_button2)
    }

    enum class ButtonType {
        BACK,
        CLOSE,
        ADD
    }

}
