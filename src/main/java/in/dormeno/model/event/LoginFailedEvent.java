/*
 * Empty EventBus marker that LoginActivity posts when a login step fails.
 */
package in.dormeno.model.event;

public class LoginFailedEvent {
}
