/*
 * A text view that sends touches to BetterLinkMovementMethod when that is its movement method and
 * its text is Spannable; in every other case it dispatches touches as a normal AppCompatTextView.
 * The movement method is read on each event, so setting it later takes effect straight away.
 */
package com.fenmetix.client.ui.compose

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class LinkifyTextView : AppCompatTextView {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int,
  ) : super(context, attrs, defStyleAttr)

  // trigger link clicks, only when clicking on a hyperlink, else ignore the event
  override fun dispatchTouchEvent(event: MotionEvent): Boolean =
    when (movementMethod) {
      is BetterLinkMovementMethod ->
        when {
          // Text that is not Spannable skips the link handler and is dispatched normally; the
          // handler's boolean becomes the dispatch result.
          text is Spannable ->
            (movementMethod as BetterLinkMovementMethod).onTouchEvent(
              this,
              text as Spannable,
              event,
            )
          else -> super.dispatchTouchEvent(event)
        }
      else -> super.dispatchTouchEvent(event)
    }
}
