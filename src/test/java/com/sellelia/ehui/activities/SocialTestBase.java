package com.sellelia.ehui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.renren.api.connect.android.Renren;
import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui_education.R;
import com.tencent.tauth.http.ClientHttpRequest;
import com.weibo.sdk.android.net.HttpManager;

import org.junit.Before;

/** Third-party accounts: the statics the sign-in and share screens keep, and the QQ OAuth page's part. */
public abstract class SocialTestBase extends AppTestBase {

	@Before
	public void resetSocialState() {
		SystemSetting.isBindRenren = false;
		SystemSetting.mAccessToken = "";
		SystemSetting.mOpenId = "";
		SystemSetting.loginIndex = 1;
		BaseActivity.accessToken = null;
		BaseActivity.sina_uid = null;
		GlobalVariable.renrenuid = 0;
		WeiBoLoginActivity.realName = null;
		WeiBoLoginActivity.weiboname = "";
		WeiBoLoginActivity.email_str = "";
		WeiBoLoginActivity.corporation_name = "";
		WeiBoLoginActivity.userBitmap = null;
		WeiBoLoginActivity.sexType = 1;
		HttpManager.statuses.clear();
		ClientHttpRequest.posted.clear();
		Renren.posted.clear();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the QQ OAuth page the Intent names and hands its WebView the redirect the page loads after the
	 * user grants access: the redirect_uri it was given, with the token in the fragment.
	 */
	static TencentActivity grantQq(Intent authorize, String token) {
		TencentActivity page = start(TencentActivity.class, authorize);
		WebView web = (WebView) page.findViewById(R.id.loadWeiBoHEML);
		String redirect = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("redirect_uri");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				redirect + "?#access_token=" + token + "&expires_in=7776000");
		return page;
	}
}
