/*
 * Event type names that NotificationsManager dispatches for received messages and registration
 * outcomes.
 */
package au.dorderix.mobile.ane.events;

public class NotificationEvent {

	public static final String NOTIFICATION_RECEIVED = "NotificationsManager.NotificationReceived";
	public static final String REGISTRATION_COMPLETE = "NotificationsManager.RegistrationComplete";
	public static final String REGISTRATION_FAILED = "NotificationsManager.RegistrationFailed";

}
