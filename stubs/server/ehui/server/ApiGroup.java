/* Part of the replacement of the app's own web server: the groups of API paths it answers. */
package ehui.server;

public interface ApiGroup {
	void register(EhuiServer server);

	ApiGroup[] ALL = { new AccountApi(), new MeetingApi(), new AgendaApi(), new FeedApi(), new MessageApi(), new FriendApi(), new SocialApi(), new SettingsApi() };
}
