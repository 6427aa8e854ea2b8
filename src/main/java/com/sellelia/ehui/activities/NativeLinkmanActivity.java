/*
 * Shows the device's contacts as a checkable list of mobile numbers and opens the SMS app with an
 * invitation addressed to the picked numbers. On creation, a worker thread reads every contact
 * through findContacts, passes the list to DBHelper.saveContacts and signals the Handler, which
 * installs the adapter on the UI thread and closes the progress dialog. A search runs findContacts
 * again with a name prefix off the UI thread and replaces contactsList through the same Handler.
 * The adapter and its checkbox listeners read contactsList and write selectContactList, which
 * saveData turns into the SMS address list.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.adapters.DBHelper;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeLinkmanActivity extends Activity {

    private Context ctx = this;
    private ListView listView;
    private EditText input_EditText;
    /**
     * Rows from findContacts, each with "name", "phone" and "type" keys. It stays null until the
     * first load finishes, and no adapter may be set before then because getCount reads its size.
     */
    private List<HashMap<String, String>> contactsList = null;
    /**
     * Phone numbers of checked rows, keyed by number rather than position, so picks survive a new
     * search. A number listed under two contacts can be added twice.
     */
    private ArrayList<String> selectContactList = new ArrayList<String>();
    private ProgressDialog progressDialog = null;
    private final int MESSAGE_SUCC_LOAD = 0;
    private final int MESSAGE_SUCC_QUERY = 1;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it binds to the
     * main thread's looper and handleMessage runs where views may be touched. Both cases build a
     * new adapter because the adapter reads contactsList directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MESSAGE_SUCC_LOAD:
                listView.setAdapter(new ContactsAdapter(ctx));
                progressDialog.dismiss();
                break;

            case MESSAGE_SUCC_QUERY:
                contactsList = (List<HashMap<String, String>>) msg.obj;
                listView.setAdapter(new ContactsAdapter(ctx));
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_linkman_interface);
        this.initUI();
    }

    private void initUI() {

        TextView title = (TextView) this.findViewById(R.id.top_title_TextView);
        title.setText("从联系人导入");
        Button backBtn = (Button) this.findViewById(R.id.top_right_Button);
        this.input_EditText = (EditText) this.findViewById(R.id.search_friend_EditText);
        this.listView = (ListView) this.findViewById(R.id.contact_list);
        loadAndSaveContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //  查询按钮事件
    public void searchEvent(View view){
        String keyword = this.input_EditText.getText().toString().trim();
        // A blank or whitespace-only entry does nothing, so the current list stays in place.
        if(keyword != null && keyword.length() >= 1){
            queryContacts(keyword);
        }
    }

    private void loadAndSaveContacts(){
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("正在加载联系人数据,我们不存储任何通讯录信息");
        this.progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread because it makes one phone query per contact. A null
                // keyword means no name filter.
                contactsList = findContacts(null);
                DBHelper.saveContacts(ctx, contactsList); //将联系人写入数据库
                handler.sendEmptyMessage(MESSAGE_SUCC_LOAD);
            }
        }.start();
    }

    private void queryContacts(final String keyWord) {
        new Thread() {
            @Override
            public void run() {
                // The result travels in msg.obj and is assigned to contactsList only on the main
                // thread, so this worker never changes the list under the adapter.
                handler.obtainMessage(MESSAGE_SUCC_QUERY, findContacts(keyWord)).sendToTarget();
            }
        }.start();
    }

    /**
     * Collects one row per mobile number. Contacts are read sorted by display name. For each
     * contact, its phone rows are queried by contact ID, and a number is kept only when
     * Utils.isMobileNO accepts it.
     */
    public List<HashMap<String, String>> findContacts(String keword) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor cursor;
        String selection = null;
        if (keword == null){
            cursor = ctx.getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI,
                            null, null, null, "display_name COLLATE LOCALIZED ASC");
        }
        else{
            // 按姓名前缀过滤
            String keyword = keword + "%";
            // With keyword "Li" the bound argument is "Li%", which matches names that start with
            // Li.
            selection = "display_name like ?";
            cursor = ctx.getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI,
                            null, selection, new String[]{keyword}, "display_name COLLATE LOCALIZED ASC");
        }
        while (cursor.moveToNext()) {
            // 取得联系人姓名
            int index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String name = cursor.getString(index);

            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                    null, null);
            while (phones.moveToNext()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                String mobile_Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                boolean isPhoneNumber = Utils.isMobileNO(mobile_Number);
                if(isPhoneNumber){
                    hashMap.put("name", name);
                    hashMap.put("phone", mobile_Number);
                    // 取得电话类型
                    int typeId = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Maps the numeric phone type to a framework string resource, so "type" holds
                    // the localized label, such as the one for a mobile number.
                    int resId = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(typeId);
                    hashMap.put("type", getString(resId));
                    // HashMap equality compares contents, so a second phone row with the same
                    // name, number and label is dropped. The linear contains check makes this
                    // quadratic in the result size.
                    if (!list.contains(hashMap)) {
                        list.add(hashMap);
                    }
                }
            }
            phones.close();
        }
        // 记得要把cursor给close掉!
        cursor.close();
        return list;
    }

    /**
     * Starts from the launcher icon and replaces it only when a Data row whose _ID equals photo_id
     * has a non-null PHOTO blob. A null or empty id skips the query entirely. decodeByteArray
     * returns null for bytes it cannot decode, so the result can be null.
     */
    public static Bitmap getPhoto(Context mContext, String photo_id) {
        Bitmap photo = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.ic_launcher);
        String photoNumber;
        if (photo_id != null && !"".equals(photo_id)) {
            String[] projectionPhotos = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
            photoNumber = ContactsContract.Data._ID + " = ?";
            final Cursor photoCursor = mContext.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            projectionPhotos, photoNumber, new String[]{photo_id}, null);
            if (photoCursor != null) {
                if (photoCursor.moveToFirst()) {
                    byte[] data = photoCursor.getBlob(photoCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Photo.PHOTO));
                    if (data != null) {
                        photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
                photoCursor.close();
            }
        }
        return photo;
    }

    class ContactsAdapter extends BaseAdapter{

        private LayoutInflater inflater = null;

        public ContactsAdapter(Context ctx){
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Reads the activity's field on every call, so the adapter always reflects whatever
            // list was last assigned.
            return contactsList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its three child views only when there is no row to reuse.
            // A recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                holder.isSelectCheckBox = (CheckBox) convertView.findViewById(R.id.isSelect_CheckBox);
                holder.NameTextView = (TextView) convertView.findViewById(R.id.user_name);
                holder.phoneTextView = (TextView) convertView.findViewById(R.id.user_phoneNumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.NameTextView.setText(contactsList.get(position).get("name"));
            holder.phoneTextView.setText(contactsList.get(position).get("phone"));
            // A fresh listener is set on every bind, so a recycled row reports the position it now
            // shows, and the box shows whether that row is picked.
            holder.isSelectCheckBox.setOnCheckedChangeListener(null);
            // Clearing the listener first matters. Otherwise setChecked on a recycled row would
            // fire the previous row's listener and add or remove that row's number.
            holder.isSelectCheckBox.setChecked(selectContactList.contains(contactsList.get(position).get("phone")));
            holder.isSelectCheckBox.setOnCheckedChangeListener(new NativeLinkmanActivity.ContactsAdapter.CheckBoxListener(position));
            return convertView;
        }

        private class CheckBoxListener implements CheckBox.OnCheckedChangeListener {
            /**
             * Captured at bind time. Rebinding the row replaces this listener, so the value always
             * matches the row's current position.
             */
            private int position;
            public CheckBoxListener(int pos){
                this.position = pos;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectContactList.add(contactsList.get(position).get("phone"));
                }else{
                    // ArrayList.remove(Object) drops only the first matching entry, so a number
                    // added twice keeps one copy.
                    selectContactList.remove(contactsList.get(position).get("phone"));
                }
            }
        }

        public final class ViewHolder {
            private TextView NameTextView;
            private TextView phoneTextView;
            private CheckBox isSelectCheckBox;
        }
    }

    // 返回按钮事件
    public void backEvent(View view) {
        this.finish();
    }

    // 向选中的联系人发送邀请短信
    public void saveData(View view) {
        if (selectContactList.size() > 0) {
            String smsStr = "";
            for (String phoneNumber : selectContactList) {
                // Prepending reverses the order. Picks 111 then 222 give "111," then "222,111,",
                // and trimming the final comma yields "222,111".
                smsStr = phoneNumber + "," + smsStr;
            }
            smsStr = smsStr.substring(0, smsStr.length() - 1);
            // An ACTION_VIEW intent with the mms-sms type and the address and sms_body extras
            // opens a message composer with the recipients and text filled in. Nothing happens
            // when no number is checked.
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.putExtra("address", smsStr);
            mIntent.putExtra("sms_body", "示例会务，非常实用的学术会议信息与社交应用，快快加入吧！  http://www.app.example");
            mIntent.setType("vnd.android-dir/mms-sms");
            startActivity(mIntent);
        }

    }
}
