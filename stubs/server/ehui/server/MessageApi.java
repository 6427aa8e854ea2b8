/* Part of the replacement of the app's own web server: the message centre, private letters and push messages. */
package ehui.server;

public class MessageApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
	}
}
