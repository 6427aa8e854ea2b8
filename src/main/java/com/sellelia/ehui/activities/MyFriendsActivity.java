/*
 * Runs a five-tab friends screen in which a row of five clickable views drives the TabHost, and
 * each index is shared by a button, its id and its tab. Tabs 2, 3 and 4 open only once the Sina
 * Weibo, QQ or Renren account is bound. Clicking one of them while unbound starts that service's
 * login instead. Success comes back through SinaCallBack, the Renren listener or a broadcast
 * caught by AuthReceiver, and each of these selects the tab, highlights its button and shows the
 * bound logo. Binding state lives in static SystemSetting flags, which onResume and onClick read.
 */
package com.sellelia.ehui.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellelia.ehui.beans.QQCallback;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.WeiBoSSOCallBack;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

/**
 * Implements QQCallback so AuthReceiver can hand control back here once the QQ open id is known.
 */
public class MyFriendsActivity extends TabActivity implements View.OnClickListener, QQCallback {

    private TabHost mth;

    /**
     * Index i here must be the tab index i added in initTab, because onClick passes the matched
     * index straight to setCurrentTab.
     */
    public int[] bottom_btn_ids = null;

    private View[] bottom_btns = null;

    private TextView textView00, textView01, textView02, textView03;

    /**
     * Non-null only while registered, because unregisterIntentReceivers sets it back to null.
     */
    private AuthReceiver receiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfriend);
        // Must run before setListeners, which reads mth and bottom_btns and would fail on nulls
        // otherwise.
        initViews();
        setListeners();
    }

    private void initViews() {
        initTab();
        bottom_btn_ids = new int[] { R.id.top_tab0_relativelayout, R.id.top_tab1_relativelayout,
                R.id.top_tab2_relativelayout, R.id.top_tab3_relativelayout, R.id.top_tab4_relativelayout };
        bottom_btns = new View[5];
        bottom_btns[0] = findViewById(bottom_btn_ids[0]);
        bottom_btns[1] = findViewById(bottom_btn_ids[1]);
        bottom_btns[2] = findViewById(bottom_btn_ids[2]);
        bottom_btns[3] = findViewById(bottom_btn_ids[3]);
        bottom_btns[4] = findViewById(bottom_btn_ids[4]);
        textView00 = (TextView) findViewById(R.id.textview00);
        textView01 = (TextView) findViewById(R.id.textview2);
        textView02 = (TextView) findViewById(R.id.textview3);
        textView03 = (TextView) findViewById(R.id.textview4);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While QQ is unbound, any earlier receiver is dropped before a new one is registered, so
        // repeated resumes leave one registration rather than piling them up.
        if (SystemSetting.isBindqq) {
            textView02.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.qq_bindlogo), null, null);
        } else {
            // wait for the QQ login result broadcast
            if (receiver != null) {
                unregisterIntentReceivers();
                receiver = null;
            }
            registerIntentReceivers();
        }
        if (SystemSetting.isBindRenren) {
            textView03.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.rr_bindlogo), null, null);
        }

        if (SystemSetting.isBindSina) {
            textView01.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sina_bindlogo), null, null);
        }
    }

    /**
     * Opens TencentActivity with the client id, a comma-separated permission scope, a target and a
     * callback URI. No result is read here; a token only takes effect if AuthReceiver gets a
     * matching broadcast.
     */
    private void auth(String cliendId, String target) {
        Intent intent = new Intent();
        intent.setClass(MyFriendsActivity.this, TencentActivity.class);
        intent.putExtra("client_id", cliendId);
        intent.putExtra("scope", "get_simple_userinfo," + "get_user_info," + "get_user_profile," + "add_share," + "add_topic,"
                + "list_album," + "upload_pic," + "add_album," + "get_idollist,"
                + "check_page_fans ");
        intent.putExtra("target", target);
        intent.putExtra("callback", "auth://tauth.qq.com");
        startActivity(intent);
    }

    private void unregisterIntentReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so callers check receiver for null first.
        unregisterReceiver(receiver);
        receiver = null;
    }

    private void setListeners() {
        for (int i = 0; i < bottom_btns.length; i++) {
            bottom_btns[i].setOnClickListener(this);
        }
        // Starts on tab 0 with the same highlight and recommend icon that the i == 0 branch of
        // onClick applies.
        mth.setCurrentTab(0);
        bottom_btns[0].setBackgroundResource(R.drawable.img_iocbg_down);
        textView00.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.img_recommend_down), null, null);

    }

    /**
     * The order of the addTab calls fixes tab indices 0 to 4, which onClick, the auth callbacks
     * and bottom_btn_ids all depend on.
     */
    private void initTab() {
        mth = getTabHost();
        mth.addTab(mth.newTabSpec("0").setIndicator(getString(R.string.rocommend)).setContent(new Intent(this, RecommendActivity.class)));
        mth.addTab(mth.newTabSpec("1").setIndicator(getString(R.string.near_man)).setContent(new Intent(this, RecommendActivity.class)));
        mth.addTab(mth.newTabSpec("2").setIndicator(getString(R.string.sina_friend)).setContent(new Intent(this, SinaFriendActivity.class)));
        mth.addTab(mth.newTabSpec("3").setIndicator(getString(R.string.tencent_friend)).setContent(new Intent(this, TencentFriendsActivity.class)));
        mth.addTab(mth.newTabSpec("4").setIndicator(getString(R.string.renren_friend)).setContent(new Intent(this, RenRenFriendActivity.class)));
    }

    public void backEvent(View view) {
        finish();
    }

    public void searchFriend(View view) {
        Intent intent = new Intent(this, SearchFriendsActivity.class);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        // Each pass handles the clicked button and resets every other one to the plain background.
        // For example, clicking button 3 while QQ is unbound starts auth and resets buttons 0, 1,
        // 2 and 4, so button 3 keeps its earlier background and the current tab stays put.
        for (int i = 0; i < bottom_btns.length; i++) {
            if (bottom_btn_ids[i] == key) {
                if (i == 0) {
                    mth.setCurrentTab(i);
                    bottom_btns[i].setBackgroundResource(R.drawable.img_iocbg_down);
                    textView00.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.img_recommend_down), null, null);

                }
                if (i == 1) {
                    mth.setCurrentTab(i);
                    bottom_btns[i].setBackgroundResource(R.drawable.img_iocbg_down);
                }
                if (i == 2) {
                    if (SystemSetting.isBindSina) {
                        mth.setCurrentTab(i);
                        bottom_btns[i].setBackgroundResource(R.drawable.img_iocbg_down);
                    } else {
                        // The shared BaseActivity instance runs the Weibo login and reports
                        // success to SinaCallBack.callBack.
                        BaseActivity.baseActivity.bindSinaWeibo(new SinaCallBack());
                    }
                }
                if (i == 3) {
                    if (SystemSetting.isBindqq) {
                        mth.setCurrentTab(i);
                        bottom_btns[i].setBackgroundResource(R.drawable.img_iocbg_down);
                    } else {
                        auth("YOUR_QQ_APP_ID", "_self");
                    }
                }
                if (i == 4) {
                    if (SystemSetting.isBindRenren) {
                        mth.setCurrentTab(i);
                        bottom_btns[i].setBackgroundResource(R.drawable.img_iocbg_down);
                    } else {
                        // A new Renren client is built on each such click, and the login outcome
                        // goes to listener.
                        Renren renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY",
                                "YOUR_RENREN_APP_ID", this);
                        Utils.bindRenRen(this, renren, listener);
                    }
                }
            } else {
                bottom_btns[i].setBackgroundResource(R.drawable.img_iocbg);
            }

        }
    }

    /**
     * Only onComplete changes the screen; an error, a cancelled auth or a cancelled login leaves
     * the tab and buttons as they were.
     */
    private final RenrenAuthListener listener = new RenrenAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            mth.setCurrentTab(4);
            bottom_btns[4].setBackgroundResource(R.drawable.img_iocbg_down);
            textView03.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.rr_bindlogo), null, null);
        }

        @Override
        public void onRenrenAuthError(RenrenAuthError renrenAuthError) {

        }

        @Override
        public void onCancelAuth(Bundle values) {

        }

        @Override
        public void onCancelLogin() {

        }
    };

    /**
     * Reached from AuthReceiver inside runOnUiThread after the open id is stored, so these view
     * changes run on the UI thread.
     */
    @Override
    public void callbackMehthod() {
        mth.setCurrentTab(3);
        bottom_btns[3].setBackgroundResource(R.drawable.img_iocbg_down);
        textView02.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.qq_bindlogo), null, null);
    }

    private void registerIntentReceivers() {
        receiver = new AuthReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.auth.BROWSER");
        // From Android 13 a runtime receiver can be registered with an export flag, and
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Being an inner class, it can call the activity's runOnUiThread from the async callbacks.
     */
    public class AuthReceiver extends BroadcastReceiver {
        private QQCallback qqCallback;

        public AuthReceiver(QQCallback qqCallback) {
            this.qqCallback = qqCallback;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String access_token = intent.getStringExtra("access_token");
            // A missing or empty token is ignored and leaves all binding state unchanged.
            if (!TextUtils.isEmpty(access_token)) {
                // The token is kept in memory and saved under "qq_token", and isBindqq is set
                // before the open id lookup finishes. So the flag reads true until onFail clears
                // it.
                SystemSetting.mAccessToken = access_token;
                SystemSetting.isBindqq = true;
                Utils.writeData(context, "qq_token", access_token);
                // The token is exchanged for an open id; both outcomes are posted to the UI thread
                // before they touch shared state.
                TencentOpenAPI.openid(SystemSetting.mAccessToken, new Callback() {

                    @Override
                    public void onSuccess(final Object obj) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The success result is cast to OpenId; the id is counted, saved
                                // under "mOpenId" and then the tab is switched through the
                                // callback.
                                SystemSetting.mOpenId = ((OpenId) obj).getOpenId();
                                Utils.countBindOpenPlate(SystemSetting.mOpenId,"qq");
                                Utils.writeData(context, "mOpenId", SystemSetting.mOpenId);
                                qqCallback.callbackMehthod();
                            }

                        });
                    }

                    @Override
                    public void onFail(int arg0, String arg1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Only the flag is reset here; the token stays in
                                // SystemSetting.mAccessToken and in the stored "qq_token" entry.
                                SystemSetting.isBindqq = false;
                            }
                        });

                    }
                });
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null when QQ was already bound at every resume, so the check avoids
        // unregistering a receiver that was never registered.
        if (receiver != null) {
            unregisterIntentReceivers();
        }
    }

    /**
     * Receives the Weibo binding result and, like the other bind paths, selects tab 2 and shows
     * its bound logo.
     */
    private class SinaCallBack implements WeiBoSSOCallBack {

        @Override
        public void callBack() {
            mth.setCurrentTab(2);
            bottom_btns[2].setBackgroundResource(R.drawable.img_iocbg_down);
            textView01.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sina_bindlogo), null, null);

        }

    }

}
