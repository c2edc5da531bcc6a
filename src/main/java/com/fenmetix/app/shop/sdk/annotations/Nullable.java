/*
 * Marker annotation with no members; default retention keeps it out of runtime reflection.
 */
package com.fenmetix.app.shop.sdk.annotations;

public @interface Nullable {
}
