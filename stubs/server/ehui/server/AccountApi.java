/* Part of the replacement of the app's own web server: accounts, logins, verification codes and profiles. */
package ehui.server;

public class AccountApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
	}
}
