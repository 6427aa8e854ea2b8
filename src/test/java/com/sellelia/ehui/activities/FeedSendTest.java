/*
 * Tests publishing a thinking through SendThinkingActivity: the remaining-character counter and
 * its limits, @friends returned by AndWhoActivity, and a gallery or camera photo delivered as an
 * activity result. After a post, the test checks the stored feed row and picture bytes in the test
 * server. The same picture is then checked on ShowImageActivity's column wall and in
 * ImageActivity's full-screen view by sampling its centre colour. NATIVE graphics mode makes
 * Robolectric encode and decode real pixels, which those colour checks depend on.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.views.FlowView;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Publish a thinking with a photo and @friends; the posted picture shows on the wall and in the viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedSendTest extends AppTestBase {

	/**
	 * SystemSetting.isBindRenren and ShowImageActivity.meetId are statics that outlive a test, so
	 * a value left by one test would change what the screens do in the next.
	 */
	@Before
	public void resetFeed() {
		SystemSetting.isBindRenren = false;
		ShowImageActivity.meetId = null;
	}

	/** A solid picture file, as the gallery or the camera leaves it. */
	static File picture(File file, int color) throws Exception {
		// The camera's EXTRA_OUTPUT path may point into a directory that does not exist yet.
		file.getParentFile().mkdirs();
		// The bitmap is one solid colour, so whichever pixel a screen samples after scaling or
		// re-encoding still carries that colour.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The colour in the middle of a picture matches, within JPEG's rounding. */
	static void assertColor(int expected, Bitmap bitmap) {
		// Only the centre pixel is compared, and each channel may differ by up to 4 to allow for
		// lossy re-encoding.
		int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Shifts 0, 8 and 16 compare the blue, green and red bytes; alpha is not checked. For
		// example, 0xff2266aa against 0xff2367a9 differs by 1 in each channel and passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 4);
		}
	}

	/** The wall's tile of a feed, once it has been placed in a column. */
	static FlowView placed(ViewGroup columns, String feedId) {
		// Searches every column and every tile in it, matching the feed id against the tile's
		// FlowTag.getMeetingId(). It returns null until the tile has been added, which lets
		// idleUntil poll for it.
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				FlowView tile = (FlowView) column.getChildAt(i);
				if (feedId.equals(tile.getFlowTag().getMeetingId())) {
					return tile;
				}
			}
		}
		return null;
	}

	/**
	 * The extra keys are spelled as the starting screens spell them, including "meetindID",
	 * because SendThinkingActivity reads exactly these keys.
	 */
	private static Intent from(SendThinkingActivity send, String meetingId) {
		// as ThinkingListActivity and ShowImageActivity start it
		return new Intent().putExtra("meeting_Name", "大会").putExtra("meetindID", meetingId);
	}

	/**
	 * selectImageEvent opens a chooser dialog. Item 0 starts an ACTION_GET_CONTENT picker and item
	 * 1 starts ACTION_IMAGE_CAPTURE, and the intent started for result is returned so the test can
	 * answer it.
	 */
	private static ShadowActivity.IntentForResult chooseFromDialog(SendThinkingActivity send, int item) {
		send.selectImageEvent(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(send).getNextStartedActivityForResult();
	}

	@Test
	public void postWithGalleryPhotoAndAtShowsOnTheWallAndInTheViewer() throws Exception {
		GlobalVariable.userID = "401";
		SendThinkingActivity send = start(SendThinkingActivity.class, from(null, "1"));
		assertEquals("大会", ((TextView) send.findViewById(R.id.meeting_Name)).getText().toString());
		((EditText) send.findViewById(R.id.idea_EditText)).setText("现场照片");
		// The counter shows the characters left out of 140: the text has 4 characters, and 140 − 4
		// = 136.
		assertEquals("136", ((TextView) send.findViewById(R.id.control_wordsize)).getText().toString());

		send.andWhoEvent(null);
		ShadowActivity.IntentForResult at = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(AndWhoActivity.class.getName(), at.intent.getComponent().getClassName());
		shadowOf(send).receiveResult(at.intent, 2013,
				new Intent().putStringArrayListExtra("useridlist", new ArrayList<String>(Arrays.asList("402", "403"))));

		ShadowActivity.IntentForResult pick = chooseFromDialog(send, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File file = picture(new File(send.getCacheDir(), "pick.png"), 0xff2266aa);
		// The reply is a file Uri in the result data, the form a gallery returns.
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(View.VISIBLE, send.findViewById(R.id.showSelectImageLayout).getVisibility());

		// saveData finishes the screen at once while the upload carries on, so the test waits for
		// the success toast before reading the server's store.
		send.saveData(null);
		assertTrue(send.isFinishing());
		FeedThinkingTest.awaitToast("分享想法成功");
		JSONObject stored = server.store.find("feeds", "content", "现场照片");
		assertEquals("1", stored.getString("meetid"));
		assertEquals("401", stored.getString("userid"));
		assertEquals("403,402", stored.getString("atuids"));
		String picurl = stored.getString("picurl");
		// The server keeps the uploaded bytes under the picurl path, so decoding them proves the
		// photo itself was uploaded, not a placeholder.
		byte[] kept = server.store.picture(picurl);
		assertColor(0xff2266aa, BitmapFactory.decodeByteArray(kept, 0, kept.length));

		// the meeting's wall, newest first, shows the server's bytes
		ShowImageActivity.meetId = "1";
		// The wall reads its meeting from the static meetId, not from the intent, so the static is
		// set first.
		ShowImageActivity wall = start(ShowImageActivity.class, new Intent());
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.find_main_layout);
		String id = stored.getString("id");
		idleUntil(() -> placed(columns, id) != null);
		assertColor(0xff2266aa, placed(columns, id).bitmap);

		// and so does the full-screen viewer a thinking's picture opens
		ImageActivity viewer = start(ImageActivity.class, new Intent().putExtra("url", "http://img.example" + picurl));
		ImageView large = (ImageView) viewer.findViewById(R.id.large_image);
		idleUntil(() -> large.getDrawable() instanceof BitmapDrawable);
		assertColor(0xff2266aa, ((BitmapDrawable) large.getDrawable()).getBitmap());
	}

	@Test
	public void textLimitCameraPhotoRemovalAndRefusal() throws Exception {
		GlobalVariable.userID = "401";
		SendThinkingActivity send = start(SendThinkingActivity.class, from(null, "2"));
		EditText box = (EditText) send.findViewById(R.id.idea_EditText);
		TextView counter = (TextView) send.findViewById(R.id.control_wordsize);
		send.saveData(null);
		assertEquals("想法内容不能为空", ShadowToast.getTextOfLatestToast());
		// 141 characters leaves 140 − 141 = −1, so the counter shows "-1" in red and saving is
		// refused while the screen stays open.
		char[] tooLong = new char[141];
		Arrays.fill(tooLong, '会');
		box.setText(new String(tooLong));
		assertEquals("-1", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		send.saveData(null);
		assertEquals("想法内容不能超过140字", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());

		// a camera shot written to EXTRA_OUTPUT, returned without extras; tapping the preview drops it
		ShadowActivity.IntentForResult shot = chooseFromDialog(send, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), 0xff33aa55);
		shadowOf(send).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		View preview = send.findViewById(R.id.showSelectImageLayout);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// Tapping the preview drops the photo, so the next post is stored with an empty picurl.
		preview.performClick();
		assertEquals(View.GONE, preview.getVisibility());
		box.setText("只有文字");
		send.saveData(null);
		FeedThinkingTest.awaitToast("分享想法成功");
		assertEquals("", server.store.find("feeds", "content", "只有文字").getString("picurl"));

		// the server refuses an unknown user
		GlobalVariable.userID = "999";
		SendThinkingActivity refused = start(SendThinkingActivity.class, from(null, "2"));
		((EditText) refused.findViewById(R.id.idea_EditText)).setText("谁在发");
		refused.saveData(null);
		FeedThinkingTest.awaitToast("分享想法失败,请稍后再试");
		assertNull(server.store.find("feeds", "content", "谁在发"));
		assertNotNull(server.store.find("feeds", "content", "只有文字"));
	}

	@Test
	public void aPhotoPostedFromTheMeetingWallShowsOnItWhenTheUserComesBack() throws Exception {
		GlobalVariable.userID = "401";
		ShowImageActivity.meetId = "1";
		ShowImageActivity.meetName = "大会";
		ShowImageActivity wall = start(ShowImageActivity.class, new Intent());
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.find_main_layout);
		// Waiting for tile 24 makes sure the wall's first load has finished, so the new feed is
		// not just part of that load.
		idleUntil(() -> placed(columns, "24") != null);
		wall.findViewById(R.id.goto_print_img).performClick();
		SendThinkingActivity send = start(SendThinkingActivity.class, nextStarted(wall));
		((EditText) send.findViewById(R.id.idea_EditText)).setText("墙上的新照片");
		File file = picture(new File(send.getCacheDir(), "wall.png"), 0xff884422);
		shadowOf(send).receiveResult(chooseFromDialog(send, 0).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		send.saveData(null);
		FeedThinkingTest.awaitToast("分享想法成功");
		String id = server.store.find("feeds", "content", "墙上的新照片").getString("id");
		// The same wall instance is polled after the post, so the new tile must appear without
		// starting the wall again.
		idleUntil(() -> placed(columns, id) != null);
		assertColor(0xff884422, placed(columns, id).bitmap);
	}
}
