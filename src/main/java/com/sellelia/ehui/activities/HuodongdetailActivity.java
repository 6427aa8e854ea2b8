/*
 * Shows one meeting and lets the user mark interest in it or join it. onCreate binds views and
 * listeners, then asks EhuiHttpClient for the detail. MeetingDetailHandler parses the answer into
 * meeting, relation and the two urls, and showMeeting fills the texts, the picture strip and the
 * grid of feature buttons. Interest and join share the single relation value: likeOrJoin sends the
 * toggled type, and LikeOrJoinHandler stores it and redraws the icons only when the server reports
 * success. Several sub-screens get the meeting through their static fields, which are set just
 * before each one starts.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.MeetingParameters;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情: the meeting named by the "meetid" extra, join / interested, and the entries to its
 * sub-screens. Tab0Activity also passes "imgUrl", the head image shown before the detail arrives.
 */
public class HuodongdetailActivity extends HuodongBaseActivity implements View.OnClickListener {

	/**
	 * Relation types of ucenter/umrelation and userListByMeetid: 0 none, 2 interested, 3 joined.
	 */
	private static final int RELATION_NONE = 0;
	/**
	 * Interest and join live in one relation value, so they exclude each other: joining replaces
	 * interest and the other way round.
	 */
	private static final int RELATION_INTEREST = 2;
	private static final int RELATION_JOIN = 3;

	/**
	 * Feature buttons per row of item_layout.
	 */
	private static final int ITEMS_PER_ROW = 4;

	/**
	 * Taken from the "meetid" extra and passed unchanged to the detail request and to every
	 * sub-screen.
	 */
	private String meetId;
	/**
	 * Null until detailMeetByid has answered; the entries do nothing before that.
	 */
	private Meeting meeting = null;
	/**
	 * Replaced by the detail's rltype, then changed only by a successful LikeOrJoin; showRelation
	 * draws the icons from it.
	 */
	private int relation = RELATION_NONE;
	/**
	 * Both urls stay "" until the detail arrives. The report and winning buttons are built only
	 * after that, so they carry the loaded values.
	 */
	private String winningInfourl = "";
	private String mediaReporturl = "";

	private Button back;
	private TextView title, time, address, organizer, type, content;
	private WebImageView headImg;
	private View interestLayout, joinLayout;
	private ImageView likeIcon, joinIcon;
	private ProgressBar interestPb, joinPb;
	private TextView joinLabel;
	private View agendaLayout, userListLayout, thinkingLayout, printImageLayout, contentLayout;
	private TextView thinkingCount, imageCount;
	private ImageView noImgs;
	private LinearLayout imagesLayout;
	private LinearLayout itemLayout;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_detail_activity);
		// Kept for showMeeting and inflateItem, which inflate picture items and feature buttons
		// later.
		inflater = LayoutInflater.from(this);
		initViews();
		setListeners();

		meetId = getIntent().getStringExtra("meetid");
		String imgUrl = getIntent().getStringExtra("imgUrl");
		if (!TextUtils.isEmpty(imgUrl)) {
			// An early head image from the caller's url; showMeeting loads it again from the
			// detail with the same suffix.
			headImg.setImageWithURL(this, imgUrl + "_zoom_480.jpg", R.drawable.hor_big_img);
		}
		// Requested only once, so on failure or a bad answer meeting stays null and only back
		// responds.
		EhuiHttpClient.getInstance().getMeetingDetail(meetId, GlobalVariable.userID, new MeetingDetailHandler());
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	protected void onDestroy() {
		cancelLoading();
		super.onDestroy();
	}

	private void initViews() {
		back = (Button) findViewById(R.id.huodong_detail_back);
		title = (TextView) findViewById(R.id.huodong_detail_title);
		headImg = (WebImageView) findViewById(R.id.huodong_detail_img);
		time = (TextView) findViewById(R.id.huodong_detail_time);
		address = (TextView) findViewById(R.id.huodong_detail_address);
		organizer = (TextView) findViewById(R.id.huodong_detail_organizer);
		type = (TextView) findViewById(R.id.huodong_detail_type);
		content = (TextView) findViewById(R.id.huodong_detail_content);

		interestLayout = findViewById(R.id.interest_layout);
		likeIcon = (ImageView) findViewById(R.id.like_icon);
		interestPb = (ProgressBar) findViewById(R.id.interestpb);
		joinLayout = findViewById(R.id.join_layout);
		joinIcon = (ImageView) findViewById(R.id.join_icon);
		joinLabel = (TextView) findViewById(R.id.joinlabeltext);
		joinPb = (ProgressBar) findViewById(R.id.joinpb);

		contentLayout = findViewById(R.id.goto_huodong_content_layout);
		agendaLayout = findViewById(R.id.agendalayout);
		userListLayout = findViewById(R.id.userlistlayout);
		thinkingLayout = findViewById(R.id.thinkinglayout);
		thinkingCount = (TextView) findViewById(R.id.thinkingcount);
		printImageLayout = findViewById(R.id.goto_printimage_layout);
		imageCount = (TextView) findViewById(R.id.imagecount);
		noImgs = (ImageView) findViewById(R.id.no_imgs);
		imagesLayout = (LinearLayout) findViewById(R.id.imageslayout);
		itemLayout = (LinearLayout) findViewById(R.id.item_layout);
	}

	private void setListeners() {
		back.setOnClickListener(this);
		interestLayout.setOnClickListener(this);
		joinLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		agendaLayout.setOnClickListener(this);
		userListLayout.setOnClickListener(this);
		thinkingLayout.setOnClickListener(this);
		printImageLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.huodong_detail_back) {
			finish();
			return;
		}
		// Every other entry needs the loaded meeting (its title and content travel on).
		if (meeting == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.interest_layout:
			likeOrJoin(RELATION_INTEREST);
			break;
		case R.id.join_layout:
			likeOrJoin(RELATION_JOIN);
			break;
		case R.id.goto_huodong_content_layout:
			intent = new Intent(this, HuodongContentActivity.class);
			intent.putExtra("content", meeting.content);
			startActivity(intent);
			break;
		case R.id.agendalayout:
			intent = new Intent(this, AdvanceAgendaActivity.class);
			intent.putExtra("meetingId", meetId);
			intent.putExtra("meeting_Name", meeting.title);
			startActivity(intent);
			break;
		case R.id.userlistlayout:
			intent = new Intent(this, UserListActivity.class);
			intent.putExtra("meetid", meetId);
			startActivity(intent);
			break;
		case R.id.thinkinglayout:
			// ThinkingListActivity reads the meeting from its statics.
			ThinkingListActivity.meetingId = meetId;
			ThinkingListActivity.meetingName = meeting.title;
			startActivity(new Intent(this, ThinkingListActivity.class));
			break;
		case R.id.goto_printimage_layout:
			gotoShowImage();
			break;
		}
	}

	private void gotoShowImage() {
		// ShowImageActivity reads the meeting from its statics and clears them in onDestroy.
		ShowImageActivity.meetId = meetId;
		ShowImageActivity.meetName = meeting.title;
		startActivity(new Intent(this, ShowImageActivity.class));
	}

	/**
	 * Tapping the relation the user already has clears it (type 0); otherwise it is set.
	 */
	private void likeOrJoin(int retype) {
		if (!Utils.checkUser(this)) {
			return;
		}
		// With relation 2, tapping join gives newType 3; tapping join again with relation 3 gives
		// 0. Only newType is sent, and relation is left alone until the server confirms.
		int newType = (relation == retype) ? RELATION_NONE : retype;
		EhuiHttpClient.getInstance().LikeOrJoin(meetId, GlobalVariable.userID, newType, GlobalVariable.macLimit,
				new LikeOrJoinHandler(retype, newType));
	}

	private void showRelation() {
		// Only 2 lights the like icon and only 3 lights the join icon with "已参加"; 0 or any other
		// type shows both off.
		if (relation == RELATION_INTEREST) {
			likeIcon.setImageResource(R.drawable.like_icon_bottom);
		} else {
			likeIcon.setImageResource(R.drawable.like_icon_bottom_no);
		}
		if (relation == RELATION_JOIN) {
			joinIcon.setImageResource(R.drawable.join_icon_bottom);
			joinLabel.setText("已参加");
		} else {
			joinIcon.setImageResource(R.drawable.join_icon_bottom_no);
			joinLabel.setText("我要参加");
		}
	}

	private void showMeeting(JSONArray picList, int picCount) {
		title.setText(meeting.title);
		headImg.setImageWithURL(this, meeting.imgUrl + "_zoom_480.jpg", R.drawable.hor_big_img);
		time.setText(meeting.begintime + " — " + meeting.endtime);
		address.setText(meeting.address);
		organizer.setText(meeting.organizer);
		type.setText(MeetingParameters.getTypeString(meeting.meettype));
		content.setText(meeting.summary);
		thinkingCount.setText("(" + meeting.commentCount + ")");
		// picCount comes from "piccount", not from the list, so it may differ from the number of
		// pictures shown.
		imageCount.setText("(" + picCount + ")");
		showRelation();

		// Cleared first so a repeat call replaces the strip rather than adding to it.
		imagesLayout.removeAllViews();
		if (picList.length() == 0) {
			noImgs.setVisibility(View.VISIBLE);
		} else {
			noImgs.setVisibility(View.GONE);
			for (int i = 0; i < picList.length(); i++) {
				try {
					// Inflated against the strip to get its layout params but not attached;
					// addView below adds it.
					View item = inflater.inflate(R.layout.image_item, imagesLayout, false);
					WebImageView img = (WebImageView) item.findViewById(R.id.imgitem_webimg);
					img.setImageWithURL(this, "http://image.ehui.example" + picList.getJSONObject(i).getString("picurl")
							+ "_zoom_160.jpg", R.drawable.midd_imgbg);
					// The strip scrolls, so it swallows the layout's click: each picture opens the
					// photo wall itself.
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoShowImage();
						}
					});
					imagesLayout.addView(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		showItemButtons();
	}

	/**
	 * Fills item_layout with the sub-screen buttons, ITEMS_PER_ROW to a row. Video on demand and
	 * picture-text live only show when the meeting has them.
	 */
	private void showItemButtons() {
		// Cleared so a rebuild does not add a second set of buttons.
		itemLayout.removeAllViews();
		addItemButton(inflateItem(R.layout.meeting_guide_button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AgendaActivity reads the meeting from its static.
				AgendaActivity.meetingId = meetId;
				startActivity(new Intent(HuodongdetailActivity.this, AgendaActivity.class));
			}
		});
		addItemButton(inflateItem(R.layout.meeting_vote_button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuodongdetailActivity.this, VoteListActivity.class);
				intent.putExtra("meetingId", meetId);
				startActivity(intent);
			}
		});
		// Sign-in has no button layout of its own, so its button is made here like the inflated
		// ones: its word over its picture.
		Button sign = new Button(this);
		sign.setBackgroundResource(R.drawable.sign_clik_selector);
		sign.setText(R.string.sign_text);
		addItemButton(sign, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HuodongdetailActivity.this, SignListActivity.class));
			}
		});
		// The buttons come in this order: guide, vote and sign; then picture-text live and video
		// when present; then report, winning and download. That makes 6 to 8 buttons, and with 6
		// the second row holds 2.
		if (meeting.hasTextRecord) {
			addItemButton(inflateItem(R.layout.text_img_button), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HuodongdetailActivity.this, PictureDocLiveActivity.class);
					intent.putExtra("meetid", meetId);
					startActivity(intent);
				}
			});
		}
		if (meeting.hasVideo) {
			addItemButton(inflateItem(R.layout.video_dianbo_button), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HuodongdetailActivity.this, SceneDemandActivity.class);
					intent.putExtra("meetingid", meetId);
					startActivity(intent);
				}
			});
		}
		addItemButton(inflateItem(R.layout.media_report_button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuodongdetailActivity.this, ReportListActivity.class);
				intent.putExtra("meetid", meetId);
				intent.putExtra("mediaReporturl", mediaReporturl);
				startActivity(intent);
			}
		});
		addItemButton(inflateItem(R.layout.wininfo_button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuodongdetailActivity.this, LuckyActivity.class);
				intent.putExtra("winningInfourl", winningInfourl);
				startActivity(intent);
			}
		});
		addItemButton(inflateItem(R.layout.data_download_button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 lists the meeting's documents; the meet id travels in "topicid".
				Intent intent = new Intent(HuodongdetailActivity.this, AdvanceAgendaZiliaoActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("topicid", meetId);
				startActivity(intent);
			}
		});
	}

	private View inflateItem(int layoutId) {
		return inflater.inflate(layoutId, itemLayout, false);
	}

	private void addItemButton(View button, View.OnClickListener listener) {
		LinearLayout row;
		int rows = itemLayout.getChildCount();
		// A new row starts when there is none or the last row is full. The cast needs every child
		// of itemLayout to be a row made here, which holds because after the clear only this
		// method adds to it.
		if (rows == 0 || ((LinearLayout) itemLayout.getChildAt(rows - 1)).getChildCount() == ITEMS_PER_ROW) {
			row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			row = (LinearLayout) itemLayout.getChildAt(rows - 1);
		}
		button.setOnClickListener(listener);
		// Width 0 with weight 1 splits a row's width evenly among its buttons, so each of 2
		// buttons in a row takes half.
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * detailMeetByid: {result, meet:{Meeting item + organizer, content, commentcount}, rltype,
	 * piccount, piclist:[{picurl}], winningInfourl, mediaReporturl}.
	 */
	private class MeetingDetailHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			showLoadingDialog(null);
		}

		@Override
		public void onFailure(Throwable t) {
			showErrorToast();
		}

		@Override
		public void onFinish() {
			dismissDialog();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Any result other than 1 leaves meeting null, so the entries stay inert.
				if (response.getInt("result") != 1) {
					showToast("网络正忙,请稍后再试");
					return;
				}
				JSONObject meet = response.getJSONObject("meet");
				Meeting m = Meeting.getMeetingFromJson(meet);
				m.organizer = meet.getString("organizer");
				m.content = meet.getString("content");
				m.commentCount = meet.getString("commentcount");
				// getInt and getString throw on a missing key, and the catch then shows the same
				// busy toast.
				relation = response.getInt("rltype");
				winningInfourl = response.getString("winningInfourl");
				mediaReporturl = response.getString("mediaReporturl");
				int picCount = response.getInt("piccount");
				JSONArray picList = response.getJSONArray("piclist");
				// meeting is assigned only after every field has been read, so a failed parse
				// never leaves a half-filled meeting that onClick would accept.
				meeting = m;
				showMeeting(picList, picCount);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("网络正忙,请稍后再试");
			}
		}
	}

	/**
	 * The icon of the tapped relation gives way to its progress bar until the answer arrives.
	 */
	private class LikeOrJoinHandler extends JsonHttpResponseHandler {
		private int button;
		private int newType;

		public LikeOrJoinHandler(int button, int newType) {
			this.button = button;
			this.newType = newType;
		}

		@Override
		public void onStart() {
			// Only the tapped relation's icon is swapped for its progress bar.
			if (button == RELATION_JOIN) {
				joinIcon.setVisibility(View.GONE);
				joinPb.setVisibility(View.VISIBLE);
			} else {
				likeIcon.setVisibility(View.GONE);
				interestPb.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(Throwable t) {
			showErrorToast();
		}

		@Override
		public void onFinish() {
			// Runs after both success and failure, and restores both icons whichever one was
			// hidden.
			joinPb.setVisibility(View.GONE);
			interestPb.setVisibility(View.GONE);
			joinIcon.setVisibility(View.VISIBLE);
			likeIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getInt("result") == 1) {
					// The icons change only here, once the server has answered 1; any other answer
					// leaves relation and the icons as they were.
					relation = newType;
					showRelation();
					showToast("操作成功");
				} else {
					showToast("操作失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("操作失败");
			}
		}
	}
}
