/* Part of the replacement of the app's own web server: people, relations, visitors and attendees. */
package ehui.server;

public class FriendApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
	}
}
