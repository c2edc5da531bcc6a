/*
 * Gathers the app's localization keys in one singleton, so callers pass typed LocalizationKey
 * constants instead of raw string literals. Each property wraps a string identical to its own
 * name, and LocalizationKey, from the platform utils package, carries that string to whatever code
 * resolves the text. The feature groups exist only as comments; nothing in the code ties a group
 * to a screen. There are no methods and no mutable state, so callers need not follow any call
 * order.
 */
package com.fenmetix.kmm.apps

import com.fenmetix.kmm.apps.platform.utils.LocalizationKey

/**
 * As a Kotlin object, the instance and every key in it are created together on first access to any
 * member, once per process, and JVM class initialization makes that creation thread-safe. All
 * properties are val, so a key reference never changes after that.
 */
object Strings {

    // Errors
    val error_service_not_available = LocalizationKey("error_service_not_available")
    val error_no_internet_connection = LocalizationKey("error_no_internet_connection")

    // Login
    val login_progress_verify = LocalizationKey("login_progress_verify")
    val login_progress_logging_in = LocalizationKey("login_progress_logging_in")
    val login_error_title = LocalizationKey("login_error_title")
    val reset_passwort_error_title = LocalizationKey("reset_passwort_error_title")
    val reset_passwort_error_message = LocalizationKey("reset_passwort_error_message")
    val login_error_user_not_confirmed = LocalizationKey("login_error_user_not_confirmed")
    val login_error_resend_confimation_mail = LocalizationKey("login_error_resend_confimation_mail")
    /**
     * Wrapping onto a second line only affects layout; the argument is still the single literal
     * that matches the property name.
     */
    val login_resend_confimation_mail_successful =
        LocalizationKey("login_resend_confimation_mail_successful")
    val login_error_user_or_pw_wrong = LocalizationKey("login_error_user_or_pw_wrong")
    val login_register_success_title = LocalizationKey("login_register_success_title")
    val login_register_sucess_message = LocalizationKey("login_register_sucess_message")
    val login_view_button = LocalizationKey("login_view_button")

    // App Version
    val app_update_require_title = LocalizationKey("app_update_require_title")
    val app_update_require_message = LocalizationKey("app_update_require_message")
    val button_quit = LocalizationKey("button_quit")

    // Change Password
    val change_password_error_title = LocalizationKey("change_password_error_title")

    // Registration
    val register_progress = LocalizationKey("register_progress")
    /**
     * Each registration error is a separate key, so the checks that choose one stay in callers,
     * and this object does not validate input.
     */
    val register_error_title = LocalizationKey("register_error_title")
    val register_error_invalid_email = LocalizationKey("register_error_invalid_email")
    val register_error_password_missmatch = LocalizationKey("register_error_password_missmatch")
    val register_error_password_too_short = LocalizationKey("register_error_password_too_short")
    val register_error_user_exists = LocalizationKey("register_error_user_exists")

    // long_text_continue
    val long_text_continue = LocalizationKey("long_text_continue")

    // PosDetails
    val posdetails_error_products_no_internet =
        LocalizationKey("posdetails_error_products_no_internet")
    /**
     * These mirror the two general error keys at the top with a posdetails prefix, giving the
     * detail screen its own key for each of the same two failure cases.
     */
    val posdetails_error_products_service_not_available =
        LocalizationKey("posdetails_error_products_service_not_available")

    // Products
    val general_yes = LocalizationKey("general_yes")
    /**
     * Although grouped under Products, general_yes and general_no are public keys like the rest,
     * and any screen can use them.
     */
    val general_no = LocalizationKey("general_no")
    val product_details_not_forwardable = LocalizationKey("product_details_not_forwardable")
    val product_details_availability = LocalizationKey("product_details_availability")
    val product_details_valid_until = LocalizationKey("product_details_valid_until")
    val product_details_validity = LocalizationKey("product_details_validity")
    val product_details_discount = LocalizationKey("product_details_discount")
    val product_details_free = LocalizationKey("product_details_free")
    val product_details_progress_verify_creditcard =
        LocalizationKey("product_details_progress_verify_creditcard")
    val product_details_progress_making_payment =
        LocalizationKey("product_details_progress_making_payment")
    val product_details_progress_retrieving_tickets =
        LocalizationKey("product_details_progress_retrieving_tickets")
    val product_details_purchase_error_title =
        LocalizationKey("product_details_purchase_error_title")
    val product_details_error_card_declined =
        LocalizationKey("product_details_error_card_declined")
    val product_details_purchase_success = LocalizationKey("product_details_purchase_success")
    val product_details_error_enter_credit_card =
        LocalizationKey("product_details_error_enter_credit_card")
    val product_details_error_purchase_availability =
        LocalizationKey("product_details_error_purchase_availability")

    // Product Detail View
    val product_detail_view_buy_button = LocalizationKey("product_detail_view_buy_button")
    val product_detail_view_free_button = LocalizationKey("product_detail_view_free_button")
    /**
     * Its name marks it as text placed after a price; the object itself does no formatting or
     * number handling.
     */
    val price_per_day_suffix = LocalizationKey("price_per_day_suffix")

    // Ticket View
    val ticket_view_card_number = LocalizationKey("ticket_view_card_number")
    val ticket_view_valid_until = LocalizationKey("ticket_view_valid_until")

    // Days/Months

    val weekdays_monday_short = LocalizationKey("weekdays_monday_short")
    /**
     * Weekday keys run Monday through Sunday in declaration order, but the object exposes no list
     * or index, so code that maps a day number to a key must build that mapping itself.
     */
    val weekdays_tuesday_short = LocalizationKey("weekdays_tuesday_short")
    val weekdays_wednesday_short = LocalizationKey("weekdays_wednesday_short")
    val weekdays_thursday_short = LocalizationKey("weekdays_thursday_short")
    val weekdays_friday_short = LocalizationKey("weekdays_friday_short")
    val weekdays_saturday_short = LocalizationKey("weekdays_saturday_short")
    val weekdays_sunday_short = LocalizationKey("weekdays_sunday_short")

    /**
     * The same holds for the twelve month keys: one property per month, no array, and order only
     * by position in the source.
     */
    val month_january_short = LocalizationKey("month_january_short")
    val month_february_short = LocalizationKey("month_february_short")
    val month_march_short = LocalizationKey("month_march_short")
    val month_april_short = LocalizationKey("month_april_short")
    val month_may_short = LocalizationKey("month_may_short")
    val month_june_short = LocalizationKey("month_june_short")
    val month_july_short = LocalizationKey("month_july_short")
    val month_august_short = LocalizationKey("month_august_short")
    val month_september_short = LocalizationKey("month_september_short")
    val month_october_short = LocalizationKey("month_october_short")
    val month_november_short = LocalizationKey("month_november_short")
    val month_december_short = LocalizationKey("month_december_short")


    // OpeningHours
    val openingHours_allYear = LocalizationKey("openingHours_allYear")
    /**
     * Opening-hour pieces such as from, to, and, and until are separate keys, so any sentence that
     * joins them is assembled by the caller.
     */
    val openingHours_from = LocalizationKey("openingHours_from")
    val openingHours_to = LocalizationKey("openingHours_to")
    val openingHours_closed = LocalizationKey("openingHours_closed")
    val openingHours_today = LocalizationKey("openingHours_today")
    val openingHours_opened = LocalizationKey("openingHours_opened")
    val openingHours_and = LocalizationKey("openingHours_and")
    val openingHours_until = LocalizationKey("openingHours_until")

    // Webcontent
    val copyright_prefix = LocalizationKey("copyright_prefix")

    // Register Dialog
    val registration_dialog_title = LocalizationKey("registration_dialog_title")
    /**
     * The title, the body and the two buttons give four keys for one dialog, and each can be
     * resolved on its own.
     */
    val registration_dialog_body = LocalizationKey("registration_dialog_body")
    val register_button = LocalizationKey("register_button")
    val no_register_button = LocalizationKey("no_register_button")

    // Woerthersee Dialog
    val woerthersee_card_added_title = LocalizationKey("woerthersee_card_added_title")
    val woerthersee_card_added_body = LocalizationKey("woerthersee_card_added_body")

    // Thx Messages
    val feedback_thx_message = LocalizationKey("feedback_thx_message")
    val support_thx_message = LocalizationKey("support_thx_message")

    /**
     * These keys sit outside any commented group; where a key is placed in this object has no
     * effect on behavior.
     */
    val pos_detail_view_opening_hours = LocalizationKey("pos_detail_view_opening_hours")
    val pos_detail_view_event_opening_hours = LocalizationKey("pos_detail_view_event_opening_hours")

    val posdetail_view_prod_not_available = LocalizationKey("posdetail_view_prod_not_available")
}
