/* Part of the replacement of the app's own web server: thinking feeds, comments, dynamics and photo walls. */
package ehui.server;

public class FeedApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
	}
}
