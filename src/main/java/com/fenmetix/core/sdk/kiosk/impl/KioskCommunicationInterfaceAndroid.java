/*
 * Android-side kiosk communication interface; it declares no members of its own.
 */
package com.fenmetix.core.sdk.kiosk.impl;

import com.fenmetix.core.internal.logic.kiosk.KioskCommunicationInterface;

public interface KioskCommunicationInterfaceAndroid extends KioskCommunicationInterface {

}
