/* Part of the replacement of the app's own web server: meetings, cities, lists and the meeting detail. */
package ehui.server;

public class MeetingApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
	}
}
