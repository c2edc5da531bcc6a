/*
 * Shared Compose widgets: a modal dialog and a toast that are driven by nullable MutableState
 * holders, a password field, link text, a progress dialog, a bottom navigation bar with a sliding
 * marker and a wallet badge, dividers, and HTML text shown in an Android view. The state-driven
 * widgets read their holder and set it back to null once it is handled, so a caller shows one by
 * assigning a value. The bottom bar both reads and writes the activeItem flow. The
 * bottomNavigationItems list sets the item order, the result of isLeftOf and the marker position.
 * HtmlText builds its view once and parses the HTML again on each update.
 */
package com.fenmetix.client.ui.compose

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.text.util.Linkify
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.text.HtmlCompat
import com.fenmetix.client.R
import com.fenmetix.client.ui.compose.theme.AppTheme
import com.fenmetix.kmm.system.domain.model.HtmlString
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import me.saket.bettermovementmethod.BetterLinkMovementMethod

@Composable
fun ModalDialog( dialogState: MutableState<DialogState?>) {
    // Nothing is composed while the holder is null; assigning a DialogState makes the next
    // composition show the matching dialog.
    val state = dialogState.value ?: return
    // Every branch clears the holder on dismiss, so the next recomposition hits the early return
    // above and the dialog disappears.
    when (state) {
        is DialogState.Alert -> ModalAlertDialog(state) { dialogState.value = null }
        is DialogState.Confirm -> ModalConfirmDialog(
            state = state,
            onDismiss = { dialogState.value = null },
            onConfirm = {
                dialogState.value = null
                state.onConfirm()
            },
            confirmText = state.confirmText ?: stringResource(R.string.alert_action_ok),
            dismissText = state.dismissText ?: stringResource(R.string.alert_action_cancel)
        )
    }
}

@Composable
fun ModalAlertDialog(
    state: DialogState.Alert,
    onDismiss: () -> Unit,
) {
    // A single OK button and an outside tap both call onDismiss, so this dialog has no result
    // beyond closing.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.alert_action_ok))
            }
        },
        title = {
            state.title?.let { Text(text = it) }
        },
        text = {
            Text(text = state.message)
        }
    )
}
@Composable
fun ModalConfirmDialog(
    state: DialogState.Confirm,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmText: String,
    dismissText: String,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmText)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(dismissText)
            }
        },
        title = {
            state.title?.let { Text(text = it) }
        },
        text = {
            Text(text = state.message)
        }
    )
}

@Composable
fun Toast(toastState: MutableState<ToastState?>) {
    // The toast is shown during composition and the holder is reset at once, so the recomposition
    // caused by that write finds null and does not show it again.
    toastState.value?.let {
        val context = LocalContext.current
        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        toastState.value = null
    }
}


@Composable
fun PasswordTextField(
    value: String,
    modifier: Modifier,
    showPassword: Boolean,
    label: String = stringResource(R.string.login_view_password),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    onPasswordToggle: () -> Unit,
    onValueChange: (String) -> Unit
) {
    // Toggling showPassword changes only how the text is drawn; the value passed in and out is
    // unchanged.
    val visualTransformation =
        if (showPassword) VisualTransformation.None else PasswordVisualTransformation()
    // The caller's options are kept and only the keyboard type is forced, so a passed ImeAction,
    // for example, survives.
    val keyboardType =
        keyboardOptions.copy(keyboardType = KeyboardType.Password)

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(text = label) },
        trailingIcon = {
            IconButton(onClick = onPasswordToggle) {
                Icon(
                    imageVector = if (showPassword) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    contentDescription = if (showPassword) "Hide password" else "Show password"
                )
            }
        },
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardType,
        keyboardActions = keyboardActions,
        singleLine = true
    )
}

@Composable
fun ClickableUrlText(
    modifier: Modifier = Modifier,
    prefix: String,
    url: String,
    clickableText: String,
    suffix: String
) {
    val annotatedString = buildAnnotatedString {
        append(prefix)
        // The URL is stored as an annotation tagged "URL", which the click handler finds by
        // character offset.
        pushStringAnnotation("URL", url)
        // Only the style is popped after clickableText; it colours the link with the theme's
        // clickable text colour.
        pushStyle(SpanStyle(color = AppTheme.clickableTextStyle.color))
        append(clickableText)
        pop()
        append(suffix)
    }

    val uriHandler = LocalUriHandler.current
    ClickableText(
        text = annotatedString,
        modifier = modifier,
        onClick = { offset ->
            annotatedString.getStringAnnotations("URL", offset, offset)
                .firstOrNull()?.let {
                    uriHandler.openUri(it.item)
                }
        }
    )
}
@Composable
fun ProgressDialog(text: String) {
    // Back press and outside taps are disabled and onDismissRequest does nothing, so the dialog
    // stays until the caller stops composing ProgressDialog.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        ProgressContent(text = text)
    }
}

@Composable
private fun ProgressContent(text: String) {
    // The card has a fixed size of 400 by 150 dp, centred in the dialog window.
    Box(
        modifier = Modifier
            .size(400.dp, 150.dp)
            .background(AppTheme.colors.background, shape = AppTheme.shapes.medium)
            .padding(AppTheme.paddings.defaultPadding),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.padding(
                    bottom = AppTheme.paddings.smallPadding
                )
            )
            Text(text = text)
        }
    }
}

/**
 * The order of this list sets the left-to-right layout, the marker index and the result of
 * isLeftOf.
 */
private val bottomNavigationItems = listOf(
    NavigationItem.Map,
    NavigationItem.Wallet,
    NavigationItem.Profile,
)
/**
 * The result comes from index order, so Map.isLeftOf(Profile) compares 0 < 2 and is true. An item
 * missing from the list gets index -1 and counts as left of every listed item.
 */
fun NavigationItem.isLeftOf(otherItem: NavigationItem): Boolean {
    return bottomNavigationItems.indexOf(this) < bottomNavigationItems.indexOf(otherItem)
}

@Composable
fun FenmetixBottomNavigation(
    activeItem: MutableStateFlow<NavigationItem>,
    walletBadge: StateFlow<Int?>,
    hideDivider: StateFlow<Boolean>

) {
    // The flow is collected so that the one-pixel line above the bar can be hidden at runtime.
    val hideDividerState by hideDivider.collectAsState()
    if(!hideDividerState)
        HorizontalDivider()
    // The Canvas below fills this Box, so the marker is drawn over the navigation bar.
    Box(contentAlignment = Alignment.TopStart) {
        val activeItemState by activeItem.collectAsState()
        // This is kept as a State object rather than delegated, so NavigationIcon reads the
        // current count itself.
        val walletBadgeState = walletBadge.collectAsState()
        BottomNavigation(
            backgroundColor = with(AppTheme) { components.bottomNavbar.color.background }
        ) {
            bottomNavigationItems.forEach { item ->
                val isSelected = item == activeItemState
                BottomNavigationItem(
                    selected = isSelected,
                    onClick = {

                        activeItem.value = item
                    },
                    icon = {
                        NavigationIcon(item, walletBadgeState, isSelected)
                    },
                    selectedContentColor = with(AppTheme) { components.bottomNavbar.color.selectedItem },
                    unselectedContentColor = with(AppTheme) { components.bottomNavbar.color.unSelectedItem }
                )
            }
        }
        // The index is animated as a float so the marker slides; going from Map to Profile moves
        // it from 0f to 2f through fractional positions. An item missing from the list yields -1,
        // which puts the marker wholly left of the bar, where the clip hides it.
        val position by animateFloatAsState(targetValue = bottomNavigationItems.indexOf(
            activeItemState
        ).toFloat())
        val primaryColor = AppTheme.colors.primary
        Canvas(modifier = Modifier.matchParentSize()) {
            drawMarker(position, primaryColor)
        }

    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun NavigationIcon(item: NavigationItem, walletBadgeState: State<Int?>, isSelected: Boolean) {
    // The badge appears only on Wallet and only for a non-null count, so a count of 0 still shows
    // "0".
    if (isShowBadge(item, walletBadgeState)) {
        BadgedBox(
            badge = {
                Badge(backgroundColor = with(AppTheme) { components.bottomNavbar.color.badge }) {
                    Text(text = walletBadgeState.value.toString())
                }
            }
        ) {
            Icon(painterResource(item.icon(isSelected)), contentDescription = null)
        }
    } else {
        Icon(painterResource(item.icon(isSelected)), contentDescription = null)
    }
}

private fun isShowBadge(item: NavigationItem, walletBadgeState: State<Int?>): Boolean {
    return item == NavigationItem.Wallet && walletBadgeState.value != null
}

// Draws the marker above the active item; its upper half is clipped away.
private fun DrawScope.drawMarker(currentItem: Float, color: Color) {
    // With a width of 360 and 3 items, itemWidth is 120, so position 1 gives a centre at 180. A
    // height of 56 gives a marker about 9.33 tall and 48 wide with its left edge at 156. The top
    // at -4.67 leaves only the part from 0 to 4.67 inside the clip.
    val itemWidth = size.width / bottomNavigationItems.size
    val centerLinePos = (currentItem * itemWidth) + itemWidth / 2f
    val markerHeight = size.height / 6
    val markerWidth = itemWidth / 2.5f
    val markerLeft = centerLinePos - markerWidth / 2
    val markerTop = 0 - markerHeight
    clipRect(0f, 0f, size.width, size.height) {
        drawRoundRect(
            color = color,
            topLeft = Offset(markerLeft, markerTop / 2),
            size = Size(markerWidth, markerHeight),
            cornerRadius = CornerRadius(8f, 8f),
        )
    }
}
@Composable
fun HorizontalDivider(){
    // This draws a 1 dp full-width line in the theme's divider colour.
    Spacer(Modifier.fillMaxWidth().height(1.dp).background(with(AppTheme) {
        AppTheme.colors.divider
    }))
}

@Composable
fun VerticalDivider(){
    // This is the vertical counterpart: 1 dp wide, full height, same colour.
    Spacer(Modifier.fillMaxHeight().width(1.dp).background(with(AppTheme) {
        AppTheme.colors.divider
    }))
}

@Composable
fun HtmlText(
    modifier: Modifier = Modifier,
    html: HtmlString,
    style: TextStyle,
    maxLines: Int? = null,
) {
    // Links take the theme's primary colour, converted to an ARGB int for the Android view.
    val linkColor = AppTheme.colors.primary.toArgb()
    AndroidView(
        factory = { context ->
            LinkifyTextView(context).apply {
                textSize = style.fontSize.value
                typeface = Typeface.create("${style.fontFamily}", style.fontStyle?.value ?: 400)
                // TextView letter spacing is measured in ems, and this factor scales the style's
                // value, so 1 becomes 0.0624.
                letterSpacing = style.letterSpacing.value * 0.0624f
                setTextColor(style.color.toArgb())
                // Extra spacing is added only when a line height is set and differs from the font
                // size; for example, a size of 14 with a line height of 20 adds 6 with a
                // multiplier of 1.
                if (style.lineHeight.type != TextUnitType.Unspecified && style.lineHeight.value != style.fontSize.value) {
                    setLineSpacing(style.lineHeight.value - style.fontSize.value, 1f)
                }
                maxLines?.let { setMaxLines(it) }
                setLinkTextColor(linkColor)
                Linkify.addLinks(this, Linkify.ALL)
                // BetterLinkMovementMethod handles taps on the link spans inside the text.
                movementMethod = BetterLinkMovementMethod.getInstance()
            }
        },
        modifier = modifier,
        update = { view ->
            val spannable = makeHtmlSpannable(html, style)
            view.setText(spannable)
        }
    )
}

private fun makeHtmlSpannable(html: HtmlString, style : TextStyle) : SpannableStringBuilder {

    // Each closing paragraph tag gets an extra break, because compact mode separates blocks with a
    // single newline; this leaves a blank line between paragraphs.
    val spannable = SpannableStringBuilder( HtmlCompat.fromHtml(html.value.replace("</p>", "</p><br>"), HtmlCompat.FROM_HTML_MODE_COMPACT))
    // Each bullet span is swapped for one with a 20-pixel gap in the text colour. Its start and
    // end are read before removal, because a removed span no longer has a position.
    val spans = spannable.getSpans(0, spannable.length, BulletSpan::class.java)
    spans.forEach { span ->
        val spanStart = spannable.getSpanStart(span)
        val spanEnd = spannable.getSpanEnd(span)
        spannable.removeSpan(span)
        spannable.setSpan(
            BulletSpan(20, style.color.toArgb()),
            spanStart,
            spanEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannable
}

/**
 * This preview shows the progress card inside the app theme, without the dialog window.
 */
@Preview()
@Composable
fun ProgressContentPreview() {
    AppTheme {
        ProgressContent("Text")
    }
}
