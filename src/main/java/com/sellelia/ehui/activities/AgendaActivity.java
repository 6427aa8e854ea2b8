/*
 * Fetches a meeting's agenda through EhuiHttpClient and renders the returned HTML in a WebView;
 * the back button finishes the activity. The static meetingId must be set before the activity is
 * created, because onCreate passes it to the request. The response handler shows a loading dialog
 * on start and dismisses it on finish. A failed request shows the error toast.
 */
package com.sellelia.ehui.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaActivity extends HuodongBaseActivity implements View.OnClickListener {

	private WebView wv;
	private Button back;

	@Override
	protected void onHandleMessage(Message paramMessage) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda_activity);
		initViews();
		setListeners();
		// The request is sent only after initViews, because the handler writes into wv.
		EhuiHttpClient.getInstance().getAgenda(meetingId, new AgendaHandler());
	}

	private void setListeners() {
		back.setOnClickListener(this);
	}

	private void initViews() {
		wv = (WebView) findViewById(R.id.agenda_wv);
		back = (Button) findViewById(R.id.agenda_back);
	}

	/**
	 * Static, so it is shared by every instance and read once in onCreate; if nobody sets it, null
	 * is passed to getAgenda.
	 */
	public static String meetingId = null;

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.agenda_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		wv.destroy();
		super.onDestroy();
	}

	class AgendaHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			showLoadingDialog(null);
		}

		@Override
		public void onSuccess(JSONObject response) {
			String str = "";
			try {
				// A missing "agenda" key leaves str empty, so the WebView loads an empty page
				// instead of failing.
				str = response.getString("agenda");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			wv.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
		}

		@Override
		public void onFinish() {
			dismissDialog();
		}

		@Override
		public void onFailure(Throwable paramThrowable) {
			showErrorToast();
		}
	}

}
