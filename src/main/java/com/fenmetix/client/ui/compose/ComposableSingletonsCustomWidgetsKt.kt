/*
 * Holds two reusable composable lambdas. One renders the OK alert label inside a row. The other
 * draws FenmetixBottomNavigation from new state flows that hold fixed values: Wallet as the active
 * item, 105, and false.
 */
package com.fenmetix.client.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fenmetix.client.R
import kotlinx.coroutines.flow.MutableStateFlow

internal object ComposableSingletonsCustomWidgetsKt {
    internal val `lambda-1`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.alert_action_ok))
    }
    internal val `lambda-2`: @Composable () -> Unit = @Composable {
        FenmetixBottomNavigation(
            MutableStateFlow(NavigationItem.Wallet),
            MutableStateFlow(105),
            MutableStateFlow(false)
        )
    }
}
