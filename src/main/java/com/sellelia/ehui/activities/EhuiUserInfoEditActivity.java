/*
 * Lets the user edit their profile and send it to the server. onCreate finds the views and fills
 * the industry spinner. The first onResume loads provinces and cities from a bundled JSON asset
 * into two parallel lists, wires the province and city spinners to them and fills every field from
 * GlobalVariable through addData. saveData runs validata, which copies the trimmed field text into
 * the String fields; SaveTask then reads those fields together with userImage, set by
 * PictureResultListener, posts them, and on result 1 writes them back to GlobalVariable and
 * finishes.
 */
package com.sellelia.ehui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.OnPictureIntentResultListener;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 文件名称：EhuiUserInfoEditActivity
 * <p>功               能：个人资料编辑界面<p>
 */
public class EhuiUserInfoEditActivity
  extends BaseActivity
{
  private static final String PROVINCE_TITLE = "PROVINCE_TITLE";
  private static final String CITY_TITLE = "CITY_text";
  private EditText autograph_EditText;
  private EditText phone_EditText;
  private EditText corporation_EditText;
  private EditText address_EditText;
  private EditText user_phone_textbox;
  private EditText email_EditText;
  private EditText post_EditText;
  private EditText user_Name;
  private ImageView user_Icon;
  private ImageView sex_man_ImageView;
  private ImageView sex_nv_ImageView;
  private Spinner industry_Spinner;
  private Spinner province_Spinner;
  private Spinner city_Spinner;
  /**
   * Gender code sent to the server: 1 for the male choice, 0 for the female one, and -1 while
   * nothing is chosen, which validata rejects.
   */
  private int sexType = -1;
  /**
   * industry, province and city hold codes or ids as strings, because they go straight into the
   * request parameters; "0" is only the starting value until a spinner or GlobalVariable sets
   * them.
   */
  private String industry = "0";
  private String province = "0";
  private String city = "0";
  private String autograph;
  private String userPhone;
  private String userName;//姓名
  private String corporation;//公司
  private String position;//职位
  private String address;//地址
  private String email;//邮箱
  private String telNum;//电话
  private Bitmap userImage;//头像
  /**
   * Replaced whenever the city list changes, because an ArrayAdapter is built over a fixed array.
   */
  private ArrayAdapter<String> cityAdapter = null;
  private SaveTask saveTask = null;
  private TextView validate_TextView;
  private TextView email_vali;
  private PictureResultListener pictureResultListener;
  private String[] provinceArr;
  private String[] cityArr;
  /**
   * provinceList and cityList run in parallel: entry i of cityList holds the cities of the
   * province at entry i of provinceList, so one spinner position indexes both.
   */
  private List<Map<String, ProvinceBean>> provinceList = new ArrayList();
  private List<List<Map<String, CityBean>>> cityList = new ArrayList();
  /**
   * City list of the province now shown, which the city spinner listener indexes by position. It
   * stays null until a province's cities are loaded.
   */
  private List<Map<String, CityBean>> tempList;
  /**
   * List positions, not ids, of the held province and city; onResume derives them from the ids in
   * GlobalVariable.
   */
  int provinceIndex = 0;
  int cityIndex = 0;
  private boolean isFirst = true;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.info_edit_interface);
    initUI();
    ArrayAdapter<String> industry_Adapter = new ArrayAdapter(this, R.drawable.spinner_textview, getResources().getStringArray(R.array.industry));
    industry_Adapter.setDropDownViewResource(17367049);
    this.industry_Spinner.setAdapter(industry_Adapter);
    this.industry_Spinner.setPrompt("请只选择一项");
    this.industry_Spinner.setSelection(0, true);
    this.industry_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Industry code is "1000" followed by the spinner position, for example position 3 gives
        // "10003"; addData turns a stored code back into a position by taking its last character.
        EhuiUserInfoEditActivity.this.industry = ("1000" + position);
      }

      public void onNothingSelected(AdapterView<?> arg0)
      {
      }
    });
  }

  protected void onResume()
  {
    super.onResume();
    // The spinners and fields are set up from GlobalVariable on the first resume only. Returning
    // from the camera or gallery must not overwrite choices and edits already made.
    if (!this.isFirst) {
      return;
    }
    // The asset is a JSON array; each item has a "province" object with id and areaname and a
    // "citys" array of objects with the same two keys.
    String str = Utils.getFromAssets(this, "province_citys.txt");
    try
    {
      JSONArray array = new JSONArray(str);
      for (int i = 0; i < array.length(); i++)
      {
        JSONObject item = array.getJSONObject(i);
        JSONObject province = item.getJSONObject("province");
        ProvinceBean provinceBean = new ProvinceBean();
        provinceBean.id = province.getInt("id");
        provinceBean.areaname = province.getString("areaname");
        Map pmap = new HashMap();
        pmap.put("PROVINCE_TITLE", provinceBean);
        this.provinceList.add(pmap);
        List cityList = new java.util.ArrayList();
        JSONArray citys = item.getJSONArray("citys");
        for (int j = 0; j < citys.length(); j++)
        {
          JSONObject city = citys.getJSONObject(j);
          CityBean cityBean = new CityBean();
          cityBean.id = city.getInt("id");
          cityBean.areaname = city.getString("areaname");
          Map cmap = new HashMap();
          cmap.put("CITY_text", cityBean);
          cityList.add(cmap);
        }
        this.cityList.add(cityList);
      }
    }
    catch (JSONException e1)
    {
      e1.printStackTrace();
    }
    int provinceCount = this.provinceList.size();
    this.provinceArr = new String[provinceCount];
    // Starts province at the first province's id, so a save with no stored province and no spinner
    // change sends that id.
    this.province = (this.provinceList.get(0).get("PROVINCE_TITLE").id + "");
    for (int i = 0; i < provinceCount; i++) {
      ProvinceBean provinceBean = this.provinceList.get(i).get("PROVINCE_TITLE");
      this.provinceArr[i] = provinceBean.areaname;
    }
    ArrayAdapter<String> province_Adapter = new ArrayAdapter(this, R.drawable.spinner_textview, this.provinceArr);
     province_Adapter.setDropDownViewResource(17367049);
    this.province_Spinner.setAdapter(province_Adapter);
    this.province_Spinner.setPrompt("请选择省份");
    this.province_Spinner.setSelection(0, true);
    // Selecting a province sets its id and rebuilds the city spinner through pConnCity. This
    // listener may run after onResume returns, so pConnCity keeps the held city selected by
    // matching this.city, which is already set by then.
    this.province_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
      {
        EhuiUserInfoEditActivity.ProvinceBean provinceBean = (EhuiUserInfoEditActivity.ProvinceBean)((Map)EhuiUserInfoEditActivity.this.provinceList.get(arg2)).get("PROVINCE_TITLE");
        EhuiUserInfoEditActivity.this.province = (provinceBean.id + "");
        EhuiUserInfoEditActivity.this.pConnCity(arg2);
      }

      public void onNothingSelected(AdapterView<?> arg0)
      {
      }
    });
    if (GlobalVariable.province != null)
    {
      this.province = GlobalVariable.province;
      try
      {
        // GlobalVariable.province holds a province id, not a position. The loop turns the id into
        // its list position. If no id matches, provinceIndex stays 0, the first province.
        this.provinceIndex = 0;
        int provinceId = Integer.parseInt(this.province);
        for (int i = 0; i < this.provinceList.size(); i++)
        {
          ProvinceBean provinceBean = (ProvinceBean)((Map)this.provinceList.get(i)).get("PROVINCE_TITLE");
          if (provinceId == provinceBean.id)
          {
            this.provinceIndex = i;
            break;
          }
        }
        this.province_Spinner.setSelection(this.provinceIndex, true);
      }
      catch (Exception localException1)
      {
        this.province_Spinner.setSelection(0, true);
      }
    }
    // A stored city id makes the city spinner start with the stored province's cities. Without one
    // it gets a single placeholder entry until a province selection calls pConnCity.
    if (GlobalVariable.city != null)
    {
      this.city = GlobalVariable.city;
      try
      {
        this.cityIndex = 0;
        int cityId = Integer.parseInt(this.city);
        // provinceIndex is the position worked out above, so the city list matches the province
        // selected in the spinner; if no province was stored it is 0.
        this.tempList = ((List)this.cityList.get(this.provinceIndex));
        int sizeTemp = this.tempList.size();
        this.cityArr = new String[sizeTemp];
        for (int i = 0; i < sizeTemp; i++)
        {
          CityBean cityBean = (CityBean)((Map)this.tempList.get(i)).get("CITY_text");
          this.cityArr[i] = cityBean.areaname;
          if (cityId == cityBean.id) {
            // Converts the saved city id into its position in the city spinner. It stays 0, the
            // first city, if nothing matches.
            this.cityIndex = i;
          }
        }
      }
      catch (Exception localException2)
      {
        // On a parse failure, such as a non-numeric stored city, the spinner falls back to one
        // placeholder entry at position 0.
        this.cityIndex = 0;
        this.cityArr = new String[] { "北京" };
      }
      this.cityAdapter = new ArrayAdapter(this, R.drawable.spinner_textview, this.cityArr);
      this.cityAdapter.setDropDownViewResource(17367049);
      this.city_Spinner.setAdapter(this.cityAdapter);
      this.city_Spinner.setPrompt("请选择城市");
      this.city_Spinner.setSelection(0, true);
      this.city_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
          EhuiUserInfoEditActivity.CityBean cityBean = (EhuiUserInfoEditActivity.CityBean)((Map)EhuiUserInfoEditActivity.this.tempList.get(arg2)).get("CITY_text");
          EhuiUserInfoEditActivity.this.city = (cityBean.id + "");
        }

        public void onNothingSelected(AdapterView<?> arg0)
        {
        }
      });
      // The earlier setSelection(0) happens before the listener exists; this call then selects the
      // stored city, and its listener sets city from tempList.
      this.city_Spinner.setSelection(this.cityIndex, true);
    }
    else
    {
      this.cityArr = new String[] { "北京" };
      this.cityAdapter = new ArrayAdapter(this, R.drawable.spinner_textview, this.cityArr);
      this.cityAdapter.setDropDownViewResource(17367049);
      this.city_Spinner.setAdapter(this.cityAdapter);
      this.city_Spinner.setPrompt("请选择城市");
      this.city_Spinner.setSelection(0, true);
      this.city_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
          EhuiUserInfoEditActivity.CityBean cityBean = (EhuiUserInfoEditActivity.CityBean)((Map)EhuiUserInfoEditActivity.this.tempList.get(arg2)).get("CITY_text");
          EhuiUserInfoEditActivity.this.city = (cityBean.id + "");
        }

        public void onNothingSelected(AdapterView<?> arg0)
        {
        }
      });
      this.city_Spinner.setSelection(this.cityIndex, true);
    }
    // Fields are filled only after the spinners have adapters, because addData selects an industry
    // position.
    addData();
    this.isFirst = false;
  }

  /**
   * Rebuilds the city spinner for the province at this list position. It resets tempList as well,
   * because the city listener indexes into it, and it selects the held city when the province has
   * it, else the first city.
   */
  private void pConnCity(int index)
  {
    this.tempList = ((List)this.cityList.get(index));
    int count = this.tempList.size();
    System.out.println("count = " + count);
    this.cityArr = new String[count];
    int selected = 0;
    for (int i = 0; i < count; i++)
    {
      CityBean cityBean = (CityBean)((Map)this.tempList.get(i)).get("CITY_text");
      this.cityArr[i] = cityBean.areaname;
      if (this.city.equals(cityBean.id + "")) selected = i;
    }
    this.cityAdapter = new ArrayAdapter(this, R.drawable.spinner_textview, this.cityArr);

    this.cityAdapter.setDropDownViewResource(17367049);
    this.city_Spinner.setAdapter(this.cityAdapter);
    this.city_Spinner.setPrompt("请选择城市");
    this.city_Spinner.setSelection(selected, true);
  }

  private void initUI()
  {
    this.autograph_EditText = ((EditText)findViewById(R.id.autograph_text_box));
    this.user_Icon = ((ImageView)findViewById(R.id.user_icon));
    this.user_Name = ((EditText)findViewById(R.id.username_text_box));
    this.sex_man_ImageView = ((ImageView)findViewById(R.id.sex_man));
    this.sex_nv_ImageView = ((ImageView)findViewById(R.id.sex_nv));
    this.corporation_EditText = ((EditText)findViewById(R.id.corporation_text_box));
    this.industry_Spinner = ((Spinner)findViewById(R.id.industry_spinner));
    this.post_EditText = ((EditText)findViewById(R.id.post_text_box));
    this.province_Spinner = ((Spinner)findViewById(R.id.province_Spinner));
    this.city_Spinner = ((Spinner)findViewById(R.id.city_Spinner));
    this.address_EditText = ((EditText)findViewById(R.id.address_text_box));
    this.user_phone_textbox = ((EditText)findViewById(R.id.phone_number_text_box));
    this.email_EditText = ((EditText)findViewById(R.id.email_text_box));
    this.phone_EditText = ((EditText)findViewById(R.id.phone_text_box));

    this.validate_TextView = ((TextView)findViewById(R.id.phone_number_vali));
    this.email_vali = ((TextView)findViewById(R.id.email_vali));
  }

  /**
   * Copies the profile held in GlobalVariable into the views. It marks the stored gender, picks
   * the industry position from the code's last character, and locks the email and mobile fields
   * when they are marked as verified.
   */
  private void addData()
  {
    this.autograph_EditText.setText(GlobalVariable.userAutograph);
    if (GlobalVariable.userIcon != null) {
      this.user_Icon.setImageBitmap(GlobalVariable.userIcon);
    }
    this.user_Name.setText(GlobalVariable.userName);
    // Only 1 or 0 marks a gender; any other stored value leaves sexType at -1, so the user has to
    // pick one before saving.
    if (1 == GlobalVariable.sexType)
    {
      this.sex_man_ImageView.setImageResource(R.drawable.sex_man_sel);
      this.sexType = 1;
    }
    else if (GlobalVariable.sexType == 0)
    {
      this.sex_nv_ImageView.setImageResource(R.drawable.sex_nv_sel);
      this.sexType = 0;
    }
    this.corporation_EditText.setText(GlobalVariable.corporation);
    try
    {
      if ((GlobalVariable.industry != null) && (GlobalVariable.industry.trim().length() > 0))
      {
        this.industry = GlobalVariable.industry;
        // Keeps only the last character of the code: "10003" becomes "3", and position 3 is
        // selected.
        this.industry = this.industry.substring(this.industry.length() - 1, this.industry.length());
        try
        {
          int industryIndex = Integer.parseInt(this.industry);
          this.industry_Spinner.setSelection(industryIndex, true);
        }
        catch (Exception e)
        {
          this.industry_Spinner.setSelection(0, true);
        }
      }
    }
    catch (Exception localException1) {}
    this.post_EditText.setText(GlobalVariable.position);
    this.address_EditText.setText(GlobalVariable.userAddress);
    this.email_EditText.setText(GlobalVariable.userEmail);
    if (GlobalVariable.activeEmail)
    {
      this.email_EditText.setFocusable(false);
      // Locks the text: typing arrives with a non-empty source and is replaced by "", while a
      // deletion arrives with an empty source and gets the removed text dest.subSequence(dstart,
      // dend) put back, so neither changes the field.
      this.email_EditText.setFilters(new InputFilter[] { new InputFilter()
      {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
          return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
        }
      } });

      this.email_vali.setText("已验证");
      this.email_vali.setBackgroundResource(R.drawable.phone_vali);
    }
    this.phone_EditText.setText(GlobalVariable.userTelNum);
    this.user_phone_textbox.setText(GlobalVariable.userPhone);
    // Same lock as for the email field, applied to the mobile number once it is marked as
    // verified.
    if (GlobalVariable.activeMobile)
    {
      this.user_phone_textbox.setFocusable(false);
      this.user_phone_textbox.setFilters(new InputFilter[] { new InputFilter()
      {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
          return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
        }
      } });

      this.validate_TextView.setText("已验证");
      this.validate_TextView.setBackgroundResource(R.drawable.phone_vali);
    }
  }

  public void backEvent(View view)
  {
    finish();
  }

  /**
   * Offers the gallery at position 0 and the camera at position 1. One PictureResultListener is
   * created on first use and reused for every later pick.
   */
  public void iconClick(View view)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择图像方式");
    String[] items = { "打开图片库", "打开相机" };
    builder.setItems(items, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {
        switch (item)
        {
        case 1:
          if (EhuiUserInfoEditActivity.this.pictureResultListener == null)
          {
            EhuiUserInfoEditActivity.this.pictureResultListener = new PictureResultListener();
            EhuiUserInfoEditActivity.this.startCamera(EhuiUserInfoEditActivity.this.pictureResultListener);
          }
          else
          {
            EhuiUserInfoEditActivity.this.startCamera(EhuiUserInfoEditActivity.this.pictureResultListener);
          }
          break;
        default:
          if (EhuiUserInfoEditActivity.this.pictureResultListener == null)
          {
            EhuiUserInfoEditActivity.this.pictureResultListener = new PictureResultListener();
            EhuiUserInfoEditActivity.this.startPicture(EhuiUserInfoEditActivity.this.pictureResultListener);
          }
          else
          {
            EhuiUserInfoEditActivity.this.startPicture(EhuiUserInfoEditActivity.this.pictureResultListener);
          }
          break;
        }
      }
    });


    builder.show();
  }

  /**
   * The tapped view's tag chooses the gender: "10001" sets 1 and "10002" sets 0, and each choice
   * swaps both icons so that only one shows as selected.
   */
  public void sexClick(View view)
  {
    Object sex = view.getTag();
    if (sex.equals("10001"))
    {
      this.sexType = 1;
      this.sex_man_ImageView.setImageResource(R.drawable.sex_man_sel);

      this.sex_nv_ImageView.setImageResource(R.drawable.sex_nv_unsel);
    }
    if (sex.equals("10002"))
    {
      this.sexType = 0;
      this.sex_man_ImageView.setImageResource(R.drawable.sex_man_unsel);

      this.sex_nv_ImageView.setImageResource(R.drawable.sex_nv_sel);
    }
  }

  /**
   * Reads every text field, trimmed, into the matching String field, which SaveTask later sends,
   * and then checks them in a fixed order. Only the first failing check shows a toast, and true is
   * returned only when all pass.
   */
  private boolean validata()
  {
    boolean flag = false;
    this.autograph = this.autograph_EditText.getText().toString().trim();
    this.userName = this.user_Name.getText().toString().trim();
    this.corporation = this.corporation_EditText.getText().toString().trim();

    this.position = this.post_EditText.getText().toString().trim();

    this.address = this.address_EditText.getText().toString().trim();

    this.email = this.email_EditText.getText().toString().trim();
    this.telNum = this.phone_EditText.getText().toString().trim();
    this.userPhone = this.user_phone_textbox.getText().toString().trim();
    if (this.autograph.length() > 2000) {
      Toast.makeText(this, "个性签名不能超过2000字", Toast.LENGTH_SHORT).show();
    } else if ((this.userName == null) || (this.userName.length() < 1)) {
      Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
    } else if (this.sexType == -1) {
      Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
    } else if ((this.corporation == null) || (this.corporation.length() < 1)) {
      Toast.makeText(this, "请输入公司", Toast.LENGTH_SHORT).show();
    } else if ((this.position == null) || (this.position.length() < 1)) {
      Toast.makeText(this, "请输入职位", Toast.LENGTH_SHORT).show();
    } else if (((this.userPhone == null) || (this.userPhone.length() <= 0)) || (this.userPhone.length() == 11))
    {
      // The format check runs only for emails longer than 4 characters, so an empty entry or one
      // such as "a@b" passes without it.
      if (((this.email != null) && (this.email.length() > 4)) && (!super.validateEmail(this.email))) {
        Toast.makeText(this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
      } else {
        flag = true;
      }
    }
    else
    {
      Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
    }
    return flag;
  }

  /**
   * Hides the keyboard and validates first, because SaveTask sends the fields that validata has
   * just filled. Any earlier task is cancelled first, so only the newest save acts on its result.
   */
  public void saveData(View view)
  {
    Utils.hiddenInput(this, view);
    if (validata())
    {
      if (this.saveTask != null) {
        this.saveTask.cancel(true);
      }
      this.saveTask = new SaveTask();
      this.saveTask.execute(new Void[0]);
    }
  }

  final class ProvinceBean
  {
    String areaname;
    int id;
  }

  final class CityBean
  {
    String areaname;
    int id;
  }

  private class SaveTask
          extends AsyncTask<Void, Void, Void>
  {
    private ProgressDialog save_pDialog;
    private String responseResult = "";
    private int resultCode = -1;

    private SaveTask() {}

    protected void onPreExecute()
    {
      super.onPreExecute();
      this.save_pDialog = new ProgressDialog(EhuiUserInfoEditActivity.this);
      this.save_pDialog.setMessage("正在保存...");
      this.save_pDialog.show();
    }

    /**
     * Runs off the UI thread and only collects resultCode; onPostExecute acts on it. Missing,
     * empty or unparsable responses all leave resultCode at -1.
     */
    protected Void doInBackground(Void... arg0)
    {
      String urlAddress = Utils.getBaseURL() + "ucenter/editUserInfo";
      List<NameValuePair> requestParams = new java.util.ArrayList();
      requestParams.add(new BasicNameValuePair("id", GlobalVariable.userID));
      requestParams.add(new BasicNameValuePair("autograph", EhuiUserInfoEditActivity.this.autograph));
      requestParams.add(new BasicNameValuePair("username", EhuiUserInfoEditActivity.this.userName));
      requestParams.add(new BasicNameValuePair("mobilenum", EhuiUserInfoEditActivity.this.userPhone));
      requestParams.add(new BasicNameValuePair("companyname", EhuiUserInfoEditActivity.this.corporation));
      requestParams.add(new BasicNameValuePair("gender", String.valueOf(EhuiUserInfoEditActivity.this.sexType)));
      requestParams.add(new BasicNameValuePair("position", EhuiUserInfoEditActivity.this.position));
      requestParams.add(new BasicNameValuePair("industrytype", EhuiUserInfoEditActivity.this.industry));
      requestParams.add(new BasicNameValuePair("province", EhuiUserInfoEditActivity.this.province));
      requestParams.add(new BasicNameValuePair("city", EhuiUserInfoEditActivity.this.city));
      requestParams.add(new BasicNameValuePair("address", EhuiUserInfoEditActivity.this.address));
      requestParams.add(new BasicNameValuePair("email", EhuiUserInfoEditActivity.this.email));
      requestParams.add(new BasicNameValuePair("telnumber", EhuiUserInfoEditActivity.this.telNum));
      // The authKey value comes from GlobalVariable.macLimit and is sent with the profile fields
      // in the same request.
      requestParams.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));
      // The picture is sent only when a new one was picked in this screen; otherwise the request
      // carries no headimage at all.
      if (EhuiUserInfoEditActivity.this.userImage != null) {
        requestParams.add(new BasicNameValuePair("headimage", Utils.getBase64ToBitmap(EhuiUserInfoEditActivity.this.userImage)));
      }
      this.responseResult = Utils.getData(urlAddress, requestParams);
      if (!TextUtils.isEmpty(this.responseResult)) {
        try
        {
          JSONObject result = new JSONObject(this.responseResult);
          this.resultCode = result.getInt("result");
        }
        catch (JSONException e)
        {
          this.resultCode = -1;
          e.printStackTrace();
        }
      } else {
        this.resultCode = -1;
      }
      return null;
    }

    protected void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      this.save_pDialog.dismiss();
      // On 1 the sent values become the new GlobalVariable profile, so later screens and a
      // reopened editor show them, and the screen closes. 2 and 0 show their own messages; any
      // other code, -1 included, shows none.
      if (1 == this.resultCode)
      {
        Toast.makeText(EhuiUserInfoEditActivity.this, "完善信息成功", Toast.LENGTH_SHORT).show();
        GlobalVariable.userAutograph = EhuiUserInfoEditActivity.this.autograph;
        GlobalVariable.userName = EhuiUserInfoEditActivity.this.userName;
        GlobalVariable.corporation = EhuiUserInfoEditActivity.this.corporation;
        GlobalVariable.sexType = EhuiUserInfoEditActivity.this.sexType;
        GlobalVariable.position = EhuiUserInfoEditActivity.this.position;
        GlobalVariable.industry = EhuiUserInfoEditActivity.this.industry;
        GlobalVariable.province = EhuiUserInfoEditActivity.this.province;
        GlobalVariable.city = EhuiUserInfoEditActivity.this.city;
        GlobalVariable.userAddress = EhuiUserInfoEditActivity.this.address;
        GlobalVariable.userEmail = EhuiUserInfoEditActivity.this.email;
        GlobalVariable.userTelNum = EhuiUserInfoEditActivity.this.telNum;
        GlobalVariable.userPhone = EhuiUserInfoEditActivity.this.userPhone;
        // The stored icon is replaced only when a new picture was picked, so a failed pick keeps
        // the old icon.
        if (EhuiUserInfoEditActivity.this.userImage != null) {
          GlobalVariable.userIcon = EhuiUserInfoEditActivity.this.userImage;
        }
        EhuiUserInfoEditActivity.this.finish();
      }
      if (2 == this.resultCode) {
        Toast.makeText(EhuiUserInfoEditActivity.this, "邮箱或者手机号已占用", Toast.LENGTH_SHORT).show();
      }
      if (0 == this.resultCode) {
        Toast.makeText(EhuiUserInfoEditActivity.this, "完善信息失败,请稍候再试...", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Receives the bitmap from the gallery or the camera, scales it to the icon view and keeps it in
   * userImage for SaveTask to send.
   */
  private class PictureResultListener
          implements OnPictureIntentResultListener
  {
    public void onPictureIntentResult(Bitmap bitmap)
    {
      if (bitmap != null)
      {
        try
        {
          // Scales to the first two entries that getViewWidth gives for user_Icon; if scaling
          // throws, the unscaled bitmap is kept instead.
          EhuiUserInfoEditActivity.this.userImage = Utils.zoomBitmap(bitmap, EhuiUserInfoEditActivity.this.getViewWidth(EhuiUserInfoEditActivity.this.user_Icon)[0], EhuiUserInfoEditActivity.this.getViewWidth(EhuiUserInfoEditActivity.this.user_Icon)[1]);
        }
        catch (Exception localException)
        {
          EhuiUserInfoEditActivity.this.userImage = bitmap;
        }
        if (EhuiUserInfoEditActivity.this.userImage != null) {
          EhuiUserInfoEditActivity.this.user_Icon.setImageBitmap(EhuiUserInfoEditActivity.this.userImage);
        }
      }
    }

    /**
     * Clears any picture picked earlier, so a failed pick leaves SaveTask sending no headimage.
     */
    public void OnException(Exception ex)
    {
      ex.printStackTrace();
      EhuiUserInfoEditActivity.this.userImage = null;
    }
  }
}
