/* Part of the replacement of the app's own web server: agendas, topics, votes, sign-in, live text, videos and reports. */
package ehui.server;

public class AgendaApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
	}
}
