/*
 * Groups the user pool, app client and AWS region settings into one value-equal data class.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.amazonaws.regions.Regions

data class CognitoCredentials(
    val userPoolId: String,
    val clientId: String,
    val clientSecret: String,
    val regions: Regions
)
