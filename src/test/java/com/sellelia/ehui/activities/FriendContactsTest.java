/*
 * Robolectric tests of two contact pickers: the SMS invitation screen fed by the phone's contacts,
 * and the @ picker fed by the test server's follow and fan relations. PhoneContacts is registered
 * as the contacts provider and answers from fixed tables, both for the list of people and for each
 * person's numbers. The tests tick rows through the adapter's row views, then call saveData and
 * check the SMS intent or the result the picker returns. Searches narrow each list: by name prefix
 * on the phone, and by the server's search for the @ picker.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Invite phone contacts by SMS, pick contacts to @. */
public class FriendContactsTest extends FriendBase {

	/** The phone's contacts, as the host's contacts provider answers the queries the screen makes. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Contact id and display name.
		 */
		private static final String[][] PEOPLE = { { "1", "张三" }, { "2", "李四" }, { "3", "王五" } };
		/** contact id, number, type (1 home, 2 mobile, 3 work) */
		private static final String[][] PHONES = { { "1", "13912345678", "2" }, { "2", "010-62345678", "3" },
				{ "3", "13700000001", "2" }, { "3", "15800000002", "1" } };

		/**
		 * Paths starting with "/contacts" return people. Their names are filtered by args[0] with
		 * every % removed, so "王%" keeps only 王五, and null args keep everyone. Any other URI is
		 * treated as a phone query.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor people = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				for (String[] person : PEOPLE) {
					if (args == null || person[1].startsWith(args[0].replace("%", ""))) {
						people.addRow(person);
					}
				}
				return people;
			}
			// The contact id is whatever follows the first '=' in the selection, so "contact_id =
			// 3" gives "3" and two rows. A selection with no '=' is used whole.
			String id = selection.substring(selection.indexOf('=') + 1).trim();
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE });
			for (String[] phone : PHONES) {
				if (phone[0].equals(id)) {
					// TYPE goes in as an Integer, so it compares with the Phone type constants.
					phones.addRow(new Object[] { phone[1], Integer.valueOf(phone[2]) });
				}
			}
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Every row, in both screens, draws its tick in this CheckBox.
	 */
	private static CheckBox box(View row) {
		return (CheckBox) row.findViewById(R.id.isSelect_CheckBox);
	}

	@Test
	public void mobileContactsAreListedKeptSearchedAndInvitedBySms() throws Exception {
		// The provider must be registered before the screen starts, because the screen queries
		// contacts as it opens.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		NativeLinkmanActivity invite = start(NativeLinkmanActivity.class);
		assertEquals("从联系人导入", text(invite, R.id.top_title_TextView));
		ListView list = (ListView) invite.findViewById(R.id.contact_list);
		// The list is filled off the main thread, so its adapter appears only later.
		idleUntil(() -> list.getAdapter() != null);
		// one row per mobile number; the landline is left out
		assertEquals(Arrays.asList("张三", "王五", "王五"), texts(list, R.id.user_name));
		assertEquals(Arrays.asList("13912345678", "13700000001", "15800000002"), texts(list, R.id.user_phoneNumber));
		// The screen also writes its rows to the contacts table of ehui_contacts.db. Ordered by
		// phone, the first of the three is 王五's 13700000001.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(invite.getDatabasePath("ehui_contacts.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor kept = db.rawQuery("select name, phone from contacts order by phone", null);
		assertEquals(3, kept.getCount());
		kept.moveToFirst();
		assertEquals("王五", kept.getString(0));
		kept.close();
		db.close();

		// With nothing ticked, saving starts no activity.
		invite.saveData(null);
		assertNull(shadowOf(invite).getNextStartedActivity());
		View first = row(list, 0);
		box(first).setChecked(true);
		box(row(list, 2)).setChecked(true);
		// a row view reused for another row shows that row's tick, and changes no pick
		assertFalse(box(list.getAdapter().getView(1, first, list)).isChecked());
		assertTrue(box(list.getAdapter().getView(0, first, list)).isChecked());
		invite.saveData(null);
		Intent sms = nextStarted(invite);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// Rows 0 and 2 were ticked, and the address holds their numbers in this order, joined by a
		// comma.
		assertEquals("15800000002,13912345678", sms.getStringExtra("address"));
		assertEquals("示例会务，非常实用的学术会议信息与社交应用，快快加入吧！  http://www.app.example", sms.getStringExtra("sms_body"));

		EditText name = (EditText) invite.findViewById(R.id.search_friend_EditText);
		// A blank search keeps all three rows, while "王" narrows the list to 王五's two.
		name.setText(" ");
		invite.searchEvent(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
		name.setText("王");
		invite.searchEvent(null);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("王五", "王五"), texts(list, R.id.user_name));
	}

	@Test
	public void atPickerReturnsUpToFiveContactsAndSearchesFollows() throws Exception {
		// The picker lists user 601's follows, then fans, from the server's relations.
		login("601");
		AndWhoActivity who = start(AndWhoActivity.class);
		assertEquals("人脉", text(who, R.id.top_title_TextView));
		ListView list = (ListView) who.findViewById(R.id.friend_ListView);
		idleUntil(() -> rows(list).getCount() > 0);
		// follows, then fans
		assertEquals(Arrays.asList("林雪", "孙悦", "赵磊"), texts(list, R.id.user_name));
		// Saving with nothing ticked only raises a toast and returns nothing.
		who.saveData(null);
		assertEquals("请选择好友", toast());

		View first = row(list, 0);
		box(first).setChecked(true);
		box(row(list, 2)).setChecked(true);
		assertFalse(box(rows(list).getView(1, first, list)).isChecked());
		who.saveData(null);
		// The result carries code 2013 and the ticked users' ids, and the picker closes.
		assertEquals(2013, shadowOf(who).getResultCode());
		assertEquals(Arrays.asList("602", "603"), shadowOf(who).getResultIntent().getStringArrayListExtra("useridlist"));
		assertTrue(who.isFinishing());

		// Four more follows bring the list to 7 rows, so six can be ticked, one over the limit of
		// five. That save is refused and the picker stays open.
		for (String id : Arrays.asList("605", "606", "608", "609")) {
			relate("601", id, 1);
		}
		AndWhoActivity many = start(AndWhoActivity.class);
		ListView all = (ListView) many.findViewById(R.id.friend_ListView);
		idleUntil(() -> rows(all).getCount() == 7);
		for (int i = 0; i < 6; i++) {
			box(row(all, i)).setChecked(true);
		}
		many.saveData(null);
		assertEquals("@的用户不能超过5个", toast());
		assertFalse(many.isFinishing());

		EditText name = (EditText) many.findViewById(R.id.search_friend_EditText);
		name.setText("孙");
		// The search finds 孙悦 but not 赵磊, although 赵磊 appears among the unfiltered rows.
		many.searchEvent(name);
		idleUntil(() -> rows(all).getCount() == 1);
		assertEquals(Arrays.asList("孙悦"), texts(all, R.id.user_name));
		name.setText("赵");
		many.searchEvent(name);
		awaitToast("没有联系人");
	}
}
