/* Part of the replacement of the app's own web server: settings, privacy, feedback and recommended apps. */
package ehui.server;

public class SettingsApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
	}
}
