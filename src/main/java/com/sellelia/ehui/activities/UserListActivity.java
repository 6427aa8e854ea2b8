/*
 * Shows a paged list of the users attached to one meeting, whose id arrives in the launching
 * intent, and lets the user filter it through a popup group menu. Each call to search() sends one
 * page request for the current group and page; UserListHandler appends the parsed users to the
 * shared userArrayList and, on finish, builds or refreshes UserListAdapter, which reads that same
 * list. Scrolling to the end raises pageNo and fetches the next page while hasMore holds. Picking
 * a different group resets pageNo, hasMore and the list before fetching again. Tapping a row opens
 * that user's profile unless it is the signed-in user.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.User;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui.views.MyListView.OnLoadMoreListener;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends HuodongBaseActivity implements OnClickListener{
	private MyListView lv;
	private Button back;
	/**
	 * One-based page number sent with each request; handlers compare it with 1 to tell a first
	 * load from a load-more.
	 */
	private int pageNo = 1;
	private ArrayList<User> userArrayList = new ArrayList<User>();
	private UserListAdapter adapter;
	private String meetId;
	/**
	 * Cleared only by an empty later page, and reset to true when the group changes.
	 */
	private boolean hasMore = true;
	private ImageView nolist;
	/**
	 * Index into groups and into the popup list rows, which getData builds from groups in the same
	 * order.
	 */
	private int currentPosition = 0;
	private ImageButton pop;
	private View popLayout;
	private PopupWindow popupWindow;
	private RelativeLayout topBar;
	private TextView typeText;
	/**
	 * Popup size defaults; onCreate replaces both according to getDisplayMetrics().
	 */
	private int popWidth = 150;
	private int popHeigh = 150;
	/**
	 * Vertical offset for the popup, so it opens just below the top bar.
	 */
	private int topbarHeight = 0;
	private static final String[] groups = {"全部","嘉宾","参会","感兴趣"};
	
	@Override
	protected void onHandleMessage(Message msg) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_list_activity);
		
		//按屏幕尺寸设置弹出框的宽、高
		switch (getDisplayMetrics()) {
		case 1:
			popWidth = 150;
			popHeigh = 160;
			break;
		case 2: 
			popWidth = 220;
			popHeigh = 250;
			break;
		case 3:
		default:
			popWidth = 300;
			popHeigh = 330;
			break;
		}
		
		// Views must be looked up before setListeners attaches listeners to them.
		initViews();
		setListeners();
		
		// meetId is read before search() because every request sends it.
		meetId = getIntent().getStringExtra("meetid");
		search();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Measuring with UNSPECIFIED specs gives the bar's natural height even if layout has not
		// run yet.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		topBar.measure(w, h);
		topbarHeight = topBar.getMeasuredHeight();
		topbarHeight += getStuteViewHeight();
	}
	
	/**
	 * Reads the default display's width in pixels from a fresh DisplayMetrics.
	 */
	public int getWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
	}
	
	private void setListeners() {
		back.setOnClickListener(this);
		popLayout.setOnClickListener(this);
		lv.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// With no more pages, the footer is released at once so the list does not stay in
				// its loading state.
				if (hasMore) {
					pageNo++;
					search();
				}else {
					lv.onLoadMoreComplete();
				}
			}
		});
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the profile only when Utils.checkUser returns true.
				if (Utils.checkUser(UserListActivity.this)) {
					String userId = adapter.getItem(position).userId;
					gotoUserInfo(userId);
				}
			}
		});
	}
	
	private void gotoUserInfo(String userId){
		// userId comes from the required "id" field, so a parsed user always has one to compare.
		if (userId.equals(GlobalVariable.userID)) {
			Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_LONG).show();
		}else {
			Intent intent = new Intent(this, OtherDataActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
		}
	}
	
	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.topbar_item);
		lv = (MyListView) findViewById(R.id.user_lv);
		back = (Button) findViewById(R.id.user_list_back);
		nolist = (ImageView) findViewById(R.id.no_list_layout);
		popLayout = findViewById(R.id.user_pop_layout);
		typeText = (TextView) findViewById(R.id.user_type_tv);
		typeText.setText(groups[0]);
		
		pop = (ImageButton) findViewById(R.id.popib);
	}
	
	private void showPopWindow(View v){
		// A new window is built on each call, so the group list and its listener are rebuilt every
		// time.
		popupWindow = makePopupWindow();
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			// The arrow turns up while the menu is shown; the dismiss listener set in
			// makePopupWindow turns it back down.
			pop.setBackgroundResource(R.drawable.wb_icon_arrowup_nor);
			popupWindow.showAtLocation(v, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, topbarHeight);
		}
	}
	
	private PopupWindow makePopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.group_list, null);
        ListView grop_ListView = (ListView) popView.findViewById(R.id.lvGroup);
        //实例化一个适配器  
        SimpleAdapter simAdapter = new SimpleAdapter(this, getData(),//数据源
                R.layout.group_item,//listItem的XML实现
                //动态数组与ImageItem对应的子项          
                new String[] {"title"}, 
                //子项对应的TextView ID
                new int[] {R.id.textview_item});
        //添加并且显示
        grop_ListView.setAdapter(simAdapter);
        //添加点击
        grop_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing the group already shown only closes the menu and does not reload.
				if (currentPosition != position) {
					currentPosition = position;
					typeText.setText(groups[position]);
					pageNo = 1;
					hasMore = true;
					// The list is emptied and the adapter told before the new request, so onFinish
					// sees only the new group's users and rebuilds the adapter for page 1.
					userArrayList.clear();
					if(adapter != null)
						adapter.notifyDataSetChanged();
					search();
				}
				
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}    	
        });

        // Focusable, so the window takes touches and key events while open.
        PopupWindow window = new PopupWindow(popView, popWidth, popHeigh, true);        
        // A background together with outside-touchable lets a tap outside the window dismiss it.
        window.setBackgroundDrawable(new BitmapDrawable(getResources()));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pop.setBackgroundResource(R.drawable.wb_icon_arrowdown_nor);
			}
		});
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }
	
	/**
	 * Builds one map per group label under the "title" key that the SimpleAdapter binds to its
	 * text view.
	 */
	private ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
		int lengh = groups.length;
		for (int i = 0; i < lengh; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", groups[i]);
			mData.add(item);
		}
		return mData;
	}
	
	private void search(){
		// The list index is not always the type code sent: index 0 and 1 are sent unchanged, index
		// 2 sends 3 and index 3 sends 2. For example, choosing the fourth entry requests type 2.
		switch (currentPosition) {
		case 0:
			EhuiHttpClient.getInstance().getUserList(meetId, GlobalVariable.userID, pageNo + "", currentPosition, new UserListHandler());
			break;
		case 2:
			EhuiHttpClient.getInstance().getUserList(meetId, GlobalVariable.userID, pageNo + "", 3, new UserListHandler());
			break;
		case 3:
			EhuiHttpClient.getInstance().getUserList(meetId, GlobalVariable.userID, pageNo + "", 2, new UserListHandler());
			break;
		default:
			EhuiHttpClient.getInstance().getUserList(meetId, GlobalVariable.userID, pageNo + "", currentPosition, new UserListHandler());
			break;
		}
		
	}
	
	/**
	 * A new handler is made for each request, so failed describes only that request.
	 */
	private class UserListHandler extends JsonHttpResponseHandler{
		private boolean failed = false;
		@Override
		public void onStart() {
			// Only the first page shows the full loading dialog; later pages use the list footer.
			if (pageNo == 1) {
				showLoadingDialog(null);
			}
		}
		@Override
		public void onFailure(Throwable e) {
			failed = true;
			showErrorToast();
		}
		@Override
		public void onSuccess( JSONObject json) {
			try {
				JSONArray list = json.getJSONArray("userlist");
				int len = list.length();
				// An empty first page leaves hasMore true; only an empty later page ends paging.
				// A later page that fails steps pageNo back in onFinish, so the next load asks for it
				// again.
				if (pageNo > 1 && len == 0) {
					hasMore = false;
				}
				for (int i = 0; i < len; i++) {
					JSONObject item = list.getJSONObject(i);
					// getString throws JSONException for a missing key, which ends parsing of the
					// page; users added before the bad item stay in the list.
					String postion = item.getString("position");
					String companyname = item.getString("companyname");
					User u = new User();
					u.userId = item.getString("id");
					u.userName = item.getString("username");
					// A literal "null" string is treated the same as an empty value and shown as
					// blank.
					if (TextUtils.isEmpty(postion) || "null".equals(postion)) {
						u.jobName = "";
					}else {
						u.jobName = postion;
					}
					if (TextUtils.isEmpty(companyname) || "null".equals(companyname)) {
						u.companyName = "";
					}else {
						u.companyName = companyname;
					}
					// The host is prepended to the returned path; the adapter later appends a size
					// suffix to this.
					u.headImg = "http://images.meetingapp.example" + item.getString("headimage");
					u.type = item.getInt("rltype");
					u.relType = item.getInt("userflag");
					u.time = item.getString("createtime");
					u.sex = item.getInt("gender");
					userArrayList.add(u);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			// Runs after success or failure, so the list and the empty image reflect whatever was
			// appended.
			if (userArrayList.size() > 0) {
				nolist.setVisibility(View.GONE);
				if (pageNo == 1) {
					// On page 1 a new adapter is set on the list, which also resets the scroll
					// position.
					adapter = new UserListAdapter(UserListActivity.this);
					lv.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
					
			}else {
				nolist.setVisibility(View.VISIBLE);
				nolist.setBackgroundResource(R.drawable.no_user_img);
			}
			if (pageNo == 1) {
				dismissDialog();
			}else {
				lv.onLoadMoreComplete();
				if (failed) {
					// Steps back only after a failed later page; a failed first page keeps pageNo
					// at 1.
					pageNo--;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_list_back:
			finish();
			break;
		case R.id.user_pop_layout:
			showPopWindow(v);
			break;
		}
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip the lookups.
	 */
	static class UserHolder {
		WebImageView userImg;
		TextView userName;
		TextView job;
		TextView company;
		ImageView sex;
		TextView type;
		ImageView relType;
	}
	
	/**
	 * Has no list of its own; it reads userArrayList directly, so any change to that list needs
	 * notifyDataSetChanged.
	 */
	private class UserListAdapter extends BaseAdapter{
		Context context;
		LayoutInflater inflater;
		
		public UserListAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return userArrayList.size();
		}
		
		@Override
		public User getItem(int position) {
			return userArrayList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Uses the list position as the id, which is the index getItem reads.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserHolder holder;
			// A null convertView means a new row is inflated and its holder filled; otherwise the
			// recycled row's holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_user_list_item, null);
				holder = new UserHolder();
				convertView.setTag(holder);
				holder.userImg = (WebImageView) convertView.findViewById(R.id.user_head);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.job = (TextView) convertView.findViewById(R.id.user_position);
				holder.company = (TextView) convertView.findViewById(R.id.user_corporation);
				holder.sex = (ImageView) convertView.findViewById(R.id.user_sex);
				holder.type = (TextView) convertView.findViewById(R.id.user_type);
				holder.relType = (ImageView) convertView.findViewById(R.id.user_rel);
			}else {
				holder = (UserHolder) convertView.getTag();
			}
			
			holder.userName.setText(userArrayList.get(position).userName);
			String imgURL = userArrayList.get(position).headImg + 
					"_zoom_80.jpg";
			holder.userImg.setImageWithURL(context, imgURL, R.drawable.user_icon);
			// Type 1 and 2 get their own labels and type 4 its own label; every other value falls
			// into the last branch, with black text instead of white.
			if (userArrayList.get(position).type == 1) {
				holder.type.setText("嘉宾");
				holder.type.setTextColor(Color.WHITE);
				holder.type.setBackgroundResource(R.drawable.guest_type_img);
			}else if (userArrayList.get(position).type == 4) {
				holder.type.setText("发布者");
				holder.type.setTextColor(Color.WHITE);
				holder.type.setBackgroundResource(R.drawable.interested_type_img);
			}else if (userArrayList.get(position).type == 2) {
				holder.type.setText("感兴趣");
				holder.type.setTextColor(Color.WHITE);
				holder.type.setBackgroundResource(R.drawable.interested_type_img);
			}else {
				holder.type.setText("参会用户");
				holder.type.setTextColor(Color.BLACK);
				holder.type.setBackgroundResource(R.drawable.take_part_type_img);
			}
			// Each of the relation values 0, 4, 2 and 1 picks its own connection icon.
			if (userArrayList.get(position).relType == 0) {
				holder.relType.setImageResource(R.drawable.connection0);
			}else if (userArrayList.get(position).relType == 4) {
				holder.relType.setImageResource(R.drawable.connection2);
			}else if (userArrayList.get(position).relType == 2) {
				holder.relType.setImageResource(R.drawable.connection3);
			}else if (userArrayList.get(position).relType == 1) {
				holder.relType.setImageResource(R.drawable.connection1);
			}
			
			holder.company.setText(userArrayList.get(position).companyName);
			holder.job.setText(userArrayList.get(position).jobName);
			// A gender of 1 picks man_icon and any other value women_icon.
			if (userArrayList.get(position).sex == 1) {
				holder.sex.setImageResource(R.drawable.man_icon);
			}else {
				holder.sex.setImageResource(R.drawable.women_icon);
			}
			return convertView;
		}
	}
	
}
