/*
 * Shows a swipeable carousel of meeting cards for a city, loading them from the server or, without
 * a network, from a cached file. onCreate resolves the city and builds the views. onResume starts
 * HotDotMeetingTask until a load has succeeded, while the network-less path runs ReadLocalData
 * instead. Both tasks parse JSON in the background, then on the UI thread copy their list into
 * huiArrayList, rebuild the dot indicator and attach GuidePagerAdapter. The adapter appends one
 * trailing page that repeats the first card, and GuidePagerChangeListener jumps from it back to
 * page 0; city picks, menu refresh and mode switches all go through loadData, which cancels any
 * earlier fetch.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.MeetingParameters;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab0Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so shared by every instance in the process; onCreate resets them to "week" and "all"
     * each time.
     */
    public static String TIME_STATE = null;
    public static String MEET_TYPE = null;


    /**
     * Shown whenever a load ends without meetings or fails, and hidden again on success.
     */
    private ImageView noDataLayout;

    /**
     * 记录下来时候的gps城市(默认定位的城市)
     */
    public static String gpsCity = null;
    /**
     * 当前选取的城市
     */
    public static String currentCity = null;
    /**
     * Shows the chosen city; set from gpsCity in initViews, from the CityActivity result, and
     * after each successful fetch when currentCity is not empty.
     */
    private TextView city;
    /**
     * Picks the endpoint in HotDotMeetingTask (findHotMeetlist2 when true, guang when false),
     * decides whether the reply is cached to disk, and which of the two buttons is drawn pressed.
     */
    private boolean isHotMeetings = true;
    /**
     * Backing list read by GuidePagerAdapter and GuidePagerChangeListener; cleared in
     * HotDotMeetingTask.onPreExecute, refilled only on a successful load, and set to null in
     * onDestroy.
     */
    private ArrayList<Meeting> huiArrayList = new ArrayList<Meeting>();
    private View topCenterLayout;
    private Button hotMeetingButton;
    private Button reviewMeetingButton;
    /**
     * One indicator per loaded meeting, rebuilt by initDots after each successful load.
     */
    private ImageView[] dots;
    private LinearLayout dotsLayout;
    private ViewPager viewPager;
    /**
     * Full-size params for the placeholder card; they must be built before initViews, which uses
     * them.
     */
    private LinearLayout.LayoutParams lp;
    private LinearLayout switchLayout;
    /**
     * Placeholder card added to switchLayout until the first successful load removes it.
     */
    private View singelView;

    //百度地图
    private LocationClient mLocClient;

    /**
     * At most one fetch is kept; loadData, onPause and onDestroy cancel it before replacing or
     * dropping it.
     */
    private HotDotMeetingTask hotDotTask = null;
    private LayoutInflater inflater;
    /**
     * Set true by either task on success and never reset here, so onResume stops refetching once a
     * list is showing.
     */
    private boolean isSuccess = false;
    private ReadLocalData readLocalData = null;

    // screen class from getDisplayMetrics(); 4 selects the large item layout
    public static int displayType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only when no city is known yet: ask the shared location client for a fix and meanwhile
        // read the last city saved under "gpsname". mLocClient stays null otherwise, which also
        // turns onStart and onStop into no-ops.
        if (TextUtils.isEmpty(gpsCity)) {
            mLocClient = ((EhuiApplication) getApplication()).mLocationClient;
            if (mLocClient != null && mLocClient.isStarted()) {
                mLocClient.requestLocation();
            }
            gpsCity = Utils.readData(this, "gpsname", 1);
        }

        // Any city picked earlier is dropped on recreation; the carousel starts from the located
        // city again.
        currentCity = gpsCity;

        TIME_STATE = "week";
        MEET_TYPE = "all";

        setContentView(R.layout.huodong_activity);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        displayType=getDisplayMetrics();
        initViews();
        setListeners();

        int status = Utils.network_Identification(this);

        // The cache is read only if the file exists; otherwise the placeholder stays. On a fresh
        // instance readLocalData is null, so the else branch starts the task. With a network
        // nothing is loaded here; onResume, which follows, does it.
        if (status == 0) { // no network: fall back to the locally cached list

            Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
            File file = new File(Constant.EHUI_TOP_10_MEETING);
            if (file.exists()) {
                if (readLocalData != null) {
                    readLocalData.cancel(true);
                    readLocalData = null;
                } else {
                    readLocalData = new ReadLocalData();
                    readLocalData.execute();
                }
            }
        }

    }

    /**
     * Runs after onCreate and after every return to the activity; refetches only with a network
     * and while no load has succeeded, so a fetch cancelled by onPause is restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int status = Utils.network_Identification(this);

        if (status != 0) {
            if (!isSuccess) {
                loadData(currentCity);
            }

        }

    }

    /**
     * Cancelling first keeps two tasks from clearing and refilling huiArrayList at once; AsyncTask
     * does not call onPostExecute for a cancelled task, so only the newest result reaches the
     * views.
     */
    private void loadData(String city) {

        if (hotDotTask != null) {
            hotDotTask.cancel(true);
            hotDotTask = null;
        }

        hotDotTask = new HotDotMeetingTask(city);
        hotDotTask.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_xml, menu);
        return true;
    }

    /**
     * Restarts the location client that onStop stopped; only when onCreate obtained it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mLocClient != null && !mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    /**
     * Stops the location client whenever the activity stops; onStart restarts it.
     */
    @Override
    protected void onStop() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onStop();
    }

    /**
     * Cancels a running fetch while paused; since isSuccess is then still false, onResume starts a
     * new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (hotDotTask != null) {
            hotDotTask.cancel(true);
            hotDotTask = null;
        }

    }


    /**
     * menu_1 refetches the current city in the current hot/review mode; menu_2 opens settings.
     * Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_1:
                loadData(currentCity);
                break;
            case R.id.menu_2:
                Intent intent = new Intent(this, EhuiSettingActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Shows the custom toast layout near the top of the screen.
     */
    private void showToastAtTop(String msg) {
        View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
        Toast toast = new Toast(Tab0Activity.this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        // Anchored to the top edge, 80 pixels down.
        toast.setGravity(Gravity.TOP, 0, 80);
        toast.show();
    }

    /**
     * Looks up the views, puts the placeholder card into switchLayout and creates the single
     * adapter reused by every later load; it must run before setListeners and before any task
     * finishes.
     */
    private void initViews() {

        switchLayout = (LinearLayout) findViewById(R.id.switch_layout);

        topCenterLayout = findViewById(R.id.top_center_layout);
        city = (TextView) findViewById(R.id.huodong_city);
        if (!TextUtils.isEmpty(gpsCity)) {
            city.setText(gpsCity);
        }
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        dotsLayout = (LinearLayout) findViewById(R.id.dots);
        inflater = getLayoutInflater();

        noDataLayout = (ImageView) findViewById(R.id.no_data_layout);
        singelView = inflater.inflate(R.layout.huodong_hor_item, null);

        switchLayout.addView(singelView, lp);

        hotMeetingButton = (Button) findViewById(R.id.hot_btn);
        reviewMeetingButton = (Button) findViewById(R.id.review_btn);
        adapter = new GuidePagerAdapter();
    }

    /**
     * Builds size indicators of 15x15 pixels with 5-pixel side margins, the first one focused. The
     * size passed is the full list size, while the pager shows at most 10 meetings; size 0 leaves
     * the layout empty.
     */
    private void initDots(int size) {
        dotsLayout.removeAllViews();
        dots = new ImageView[size];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
        lp.setMargins(5, 0, 5, 0);

        for (int i = 0; i < size; i++) {

            ImageView dot = new ImageView(this);
            dot.setLayoutParams(lp);
            dots[i] = dot;
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                dots[i].setBackgroundResource(R.drawable.page_indicator);
            }
            dotsLayout.addView(dots[i]);
        }
    }

    private void setListeners() {
        topCenterLayout.setOnClickListener(this);
        hotMeetingButton.setOnClickListener(this);
        reviewMeetingButton.setOnClickListener(this);

    }

    /**
     * The city header opens CityActivity with request code 6; the two buttons switch mode and
     * reload.
     */
    @Override
    public void onClick(View paramView) {
        int key = paramView.getId();
        switch (key) {
            case R.id.hot_btn:
                hotBtnEvent();
                break;
            case R.id.review_btn:
                reviewBtnEvent();
                break;
            case R.id.top_center_layout:
                handStart(CityActivity.class, 6);
                break;
        }
    }

    /**
     * The button backgrounds change only after the fetch succeeds, in onPostExecute.
     */
    private void hotBtnEvent() {
        isHotMeetings = true;
        loadData(currentCity);
    }

    private void reviewBtnEvent() {
        isHotMeetings = false;
        loadData(currentCity);
    }

    /**
     * Passes the located city as the "gps" extra.
     */
    private void handStart(Class<?> paramClass, int requestCode) {
        Intent localIntent = new Intent(this, paramClass);
        localIntent.putExtra("gps", gpsCity);
        startActivityForResult(localIntent, requestCode);
    }

    /**
     * Dispatches on resultCode, not requestCode. A city pick always switches back to hot meetings
     * but refetches only when the city differs; picking the same city changes the flag without
     * reloading, and the next fetch then uses hot mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case CityActivity.CITY_RESULT:
                String str = handleResult(data, "cityname");
                isHotMeetings = true;
                city.setText(str);
                if (!str.equals(currentCity)) {
                    currentCity = str;
                    loadData(str);
                }
                break;
        }

    }

    /**
     * Cancels both tasks so neither posts to the views after destruction.
     */
    @Override
    protected void onDestroy() {
        if (hotDotTask != null) {
            hotDotTask.cancel(true);
            hotDotTask = null;
        }

        if (huiArrayList != null) {
            huiArrayList.clear();
            huiArrayList = null;
        }

        if (readLocalData != null) {
            readLocalData.cancel(true);
            readLocalData = null;
        }
        super.onDestroy();
    }

    /**
     * Returns "" for a missing or empty extra, so callers can compare it with equals without a
     * null check.
     */
    private String handleResult(Intent data, String name) {
        String str = data.getStringExtra(name);
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        return str;

    }

    /**
     * Opens HuodongdetailActivity for the given meeting.
     */
    private void gotoHuodongdetailActivity(Meeting meeting) {
        // With CLEAR_TOP, an existing detail activity in the task is brought forward and the
        // activities above it are closed.
        Intent localIntent = new Intent(this, HuodongdetailActivity.class);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        localIntent.putExtra("meetid", meeting.id);
        localIntent.putExtra("imgUrl", meeting.imgUrl);
        startActivity(localIntent);
    }

    /**
     * Fills one card from a meeting; the image URL suffix follows displayType, and the public
     * button, the image and the whole card each open the detail screen for that meeting.
     */
    private void inflateView(View view, Meeting meeting) {
        TextView hui_title = (TextView) view.findViewById(R.id.hui_title);
        hui_title.setText(meeting.title);

        TextView hui_begintime = (TextView) view
                .findViewById(R.id.hui_begintime);
        hui_begintime.setText(meeting.begintime + " — " + meeting.endtime);

        TextView hui_address = (TextView) view.findViewById(R.id.hui_address);
        hui_address.setText(meeting.address);

        TextView hui_summary = (TextView) view.findViewById(R.id.hui_summary);
        hui_summary.setText(meeting.summary);

        TextView likeCount = (TextView) view.findViewById(R.id.likeCount);
        likeCount.setText(meeting.weight);

        TextView joinCount = (TextView) view.findViewById(R.id.joinCount);
        joinCount.setText(meeting.signupCount);

        TextView type = (TextView) view.findViewById(R.id.hui_type);
        type.setText(MeetingParameters.getTypeString(meeting.meettype));

        TextView status = (TextView) view.findViewById(R.id.huodong_status);
        Utils.setStatus(status, meeting.status);

        WebImageView img = (WebImageView) view.findViewById(R.id.huodong_webimg);
        if(4 == displayType){
            img.setRoundImageWithURL(this, meeting.imgUrl + "_cut_480_330.jpg", R.drawable.hor_big_img,10);
        }else{
            img.setRoundImageWithURL(this, meeting.imgUrl + "_zoom_480.jpg", R.drawable.hor_big_img,10);
        }
        Button isPublicButton = (Button) view.findViewById(R.id.isPublicMeeting);
        // The public-meeting button only appears for public meetings, though its listener is set
        // either way.
        if (meeting.isPublic) {
            isPublicButton.setVisibility(View.VISIBLE);
        } else {
            isPublicButton.setVisibility(View.GONE);
        }
        isPublicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHuodongdetailActivity(meeting);
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHuodongdetailActivity(meeting);
            }
        });
        view.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHuodongdetailActivity(meeting);
            }
        });
    }

    /**
     * Created once in initViews and set on the pager again after each successful load.
     */
    private GuidePagerAdapter adapter = null;

    /**
     * Fetches the hot or review list for one city. resultCode stays -1 for an empty reply or bad
     * JSON, otherwise it is the server's "result" value; onPostExecute treats 1 as success, 0 as
     * no content and anything else as a busy network.
     */
    private class HotDotMeetingTask extends AsyncTask<Void, Void, Void> {

        private int resultCode = -1; // return result code
        private ArrayList<Meeting> huiArrayList01;
        private String cityStr = "";

        public HotDotMeetingTask(String city) {
            this.cityStr = city;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();

            // Emptied before the request so the list only ever holds the newest result.
            if (huiArrayList != null) {
                huiArrayList.clear();
            }

        }

        @Override
        protected Void doInBackground(Void... paramVarArgs) {

            String baseURL = "";

            // The mode is read when the task runs, not when it is created.
            if (isHotMeetings) {

                baseURL = Utils.getBaseURL() + "findHotMeetlist2";
            } else {
                baseURL = Utils.getBaseURL() + "guang";
            }

            List<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
            localArrayList.add(new BasicNameValuePair("city",
                    cityStr));

            localArrayList.add(new BasicNameValuePair(
                    "uid", GlobalVariable.userID));
            String str = Utils.getData(baseURL, localArrayList);

            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonRoot = new JSONObject(str);
                    resultCode = jsonRoot
                            .getInt("result");

                    // If reading "resultlist" throws after resultCode became 1, the catch resets
                    // it to -1, so a partly built list is never shown.
                    if (1 == resultCode) {
                        JSONArray huiList = jsonRoot
                                .getJSONArray("resultlist");

                        int len = huiList.length();
                        huiArrayList01 = new ArrayList<Meeting>();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = huiList.getJSONObject(i);
                            Meeting meeting = Meeting.getMeetingFromJson(json);
                            huiArrayList01.add(meeting);
                        }
                        // Only the hot list is cached, and only on success; the raw reply is
                        // stored, and ReadLocalData later parses it.
                        if (isHotMeetings) {
                            Utils.writeFile(Constant.EHUI_TOP_10_MEETING, str);
                        }
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCode = -1;
                }

            } else {
                resultCode = -1;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();

            // Trace: a reply with result 0 shows the no-content image without a toast; result 2 or
            // an empty reply shows it and adds the busy toast.
            if (resultCode == 1) {
                isSuccess = true;
                noDataLayout.setVisibility(View.GONE);

                switchLayout.removeView(singelView);

                // Appends into the list cleared in onPreExecute; the temporary list is then
                // cleared, so only huiArrayList holds the meetings.
                huiArrayList.addAll(huiArrayList01);

                // With no current city, the top toast is shown instead of updating the label.
                if (TextUtils.isEmpty(currentCity)) {
                    showToastAtTop("您定位的城市没有活动,以下是为您推荐的内容!");
                } else {
                    city.setText(currentCity);
                }

                initDots(huiArrayList01.size());
                dotsLayout.setVisibility(View.VISIBLE);
                huiArrayList01.clear();

                // The page listener is replaced on every successful load.
                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(new GuidePagerChangeListener());
                adapter.notifyDataSetChanged();

                // Draws the active mode's button pressed and the other released.
                if (isHotMeetings) {
                    hotMeetingButton
                            .setBackgroundResource(R.drawable.img_top_left_down);
                    reviewMeetingButton.setBackgroundResource(R.drawable.img_mid_up);
                } else {
                    reviewMeetingButton
                            .setBackgroundResource(R.drawable.img_mid_down);
                    hotMeetingButton.setBackgroundResource(R.drawable.img_top_left);
                }

            } else if (resultCode == 0) {

                dotsLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataLayout
                        .setBackgroundResource(R.drawable.no_content_img);

            } else {

                dotsLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataLayout
                        .setBackgroundResource(R.drawable.no_content_img);
                Toast.makeText(Tab0Activity.this, "网络正忙,请稍候再试", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Caps the pager at 10 meetings and appends one extra page: 3 meetings give 4 pages, 15 give
     * 11, none give 0.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private int mCount = 10;

        @Override
        public int getCount() {
            if (huiArrayList.size() > 10) {
                mCount = 10;
            } else {
                mCount = huiArrayList.size();
            }
            // The +1 page is the wrap page handled in instantiateItem and
            // GuidePagerChangeListener.
            return mCount == 0 ? 0 : mCount + 1;
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity check matches
         * them.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        /**
         * With 3 meetings, position 3 becomes 3 % 3 = 0, so the trailing page shows the first card
         * again. With 15 meetings, position 10 is below the size and shows the eleventh meeting.
         * The mCount changes here are overwritten by the next getCount.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            if (position >= huiArrayList.size()) {
                int newPosition = position % huiArrayList.size();
                position = newPosition;
                mCount++;
            }
            if (position < 0) {
                position = -position;
                mCount--;
            }
            Meeting meeting = huiArrayList.get(position);
            View view;

            if(4 == displayType){
                view = inflater.inflate(R.layout.huodong_hor_item_max, null);
            }else{
                view = inflater.inflate(R.layout.huodong_hor_item, null);
            }
            // Each page is tagged with its meeting id.
            view.setTag(meeting.id);
            inflateView(view, meeting);
            ((ViewPager) container).addView(view);
            return view;
        }

    }

    /**
     * Keeps the dots in step with the pager and turns the trailing wrap page into page 0.
     */
    class GuidePagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * With 3 meetings, selecting page 3 jumps to page 0 and focuses dot 0. With more than 10
         * meetings the last page is index 10, below the size, so no jump happens and dot 10 is
         * focused.
         */
        @Override
        public void onPageSelected(int position) {
            // the extra last page wraps around to the first one
            if (position == huiArrayList.size()) {
                position = 0;
                viewPager.setCurrentItem(position);
            }
            // Focuses the selected dot and resets all others; dots has one entry per loaded
            // meeting.
            for (int i = 0; i < dots.length; i++) {
                dots[position]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
                if (position != i) {
                    dots[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
    }

    /**
     * Reads the cached hot list written by HotDotMeetingTask, for use without a network. The
     * "result" field is ignored: 1 when the cached resultlist has items, 0 for an empty list or a
     * missing file, -1 for empty content or bad JSON.
     */
    private class ReadLocalData extends AsyncTask<Void, Void, Void> {

        private int resultCode = -1; // return result code
        private ArrayList<Meeting> huiArrayList01 = null;

        @Override
        protected Void doInBackground(Void... params) {

            InputStream inputStream;


            try {
                // A missing file lands in the FileNotFoundException branch and counts as no data.
                inputStream = new FileInputStream(new File(Constant.EHUI_TOP_10_MEETING));
                String str = Utils.convertStreamToString(inputStream);

                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject jsonRoot = new JSONObject(str);
                        JSONArray huiList = jsonRoot
                                .getJSONArray("resultlist");

                        int len = huiList.length();
                        huiArrayList01 = new ArrayList<Meeting>();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = huiList.getJSONObject(i);
                            Meeting meeting = Meeting.getMeetingFromJson(json);
                            huiArrayList01.add(meeting);
                        }
                        if(huiArrayList01.size() == 0){
                            resultCode = 0;
                            return null;
                        }
                        resultCode = 1;
                        return null;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCode = -1;
                    }

                } else {
                    resultCode = -1;
                }

            } catch (FileNotFoundException e) {
                resultCode = 0;
                e.printStackTrace();

            }

            return null;
        }

        /**
         * Mirrors the network success path but leaves the city label, mode buttons and toast
         * untouched; 0 and -1 both just show noDataLayout with its current background.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (resultCode == 1) {
                isSuccess = true;
                noDataLayout.setVisibility(View.GONE);

                switchLayout.removeView(singelView);

                huiArrayList.addAll(huiArrayList01);

                initDots(huiArrayList01.size());
                dotsLayout.setVisibility(View.VISIBLE);
                huiArrayList01.clear();

                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(new GuidePagerChangeListener());

                adapter.notifyDataSetChanged();

            } else if (resultCode == 0) {

                dotsLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

            } else {

                dotsLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

            }

        }

    }

}
