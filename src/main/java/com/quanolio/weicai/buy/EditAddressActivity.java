/*
 * Shows a form that adds or edits a shipping address; the "type" intent extra 1 means add, and
 * anything else, including a missing extra, means edit. An optional "info" bean pre-fills the
 * form. Text edits, region choices and toggles of the default tick all set modified, and while it
 * is set, leaving through back or the close button asks for confirmation first. The region comes
 * from a three-column picker built on first use from the bundled city.json. Saving validates the
 * form, sends the add or modify request, and then sets result -1 and finishes.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.City;
import com.quanolio.weicai.model.County;
import com.quanolio.weicai.model.Province;
import com.quanolio.weicai.model.RespAddress;
import com.quanolio.weicai.util.CountdownUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public class EditAddressActivity extends BaseActivityWithTitleWhite
{
  private LinearLayout cityLayout;
  private EditText nameEdit;
  private EditText phoneEdit;
  private TextView cityText;
  private EditText addressEdit;
  private EditText postcodeEdit;
  private ImageView checkIcon;
  private OptionsPickerView pickerView;

  /**
   * The region parts, set from the bean or from the picker, are sent as separate params; cityText
   * only shows them joined by spaces.
   */
  private String province, prefecture, county;
  /**
   * Read by confirmExit, through isModified, to decide whether leaving needs confirmation.
   */
  private boolean modified;
  /**
   * Comes from the "info" bean and is sent only by submitModify; it stays 0 when no bean is
   * passed.
   */
  private int addressId;

  /**
   * One shared watcher for the four edit fields; any change marks the form as modified.
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      modified = true;
    }

    @Override public void afterTextChanged(Editable s) {

    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_address);

    if (getIntent().getIntExtra("type", 2) == 1) {
      setBarTitle("添加收货地址");
      setRightTextRes(R.string.confirm);
    } else {
      setBarTitle("编辑收货地址");
      setRightTextRes(R.string.save);
    }

    initViews();
  }

  private void initViews() {
    cityLayout = (LinearLayout) findViewById(R.id.llCity);
    nameEdit = (EditText) findViewById(R.id.etName);
    phoneEdit = (EditText) findViewById(R.id.etPhone);
    cityText = (TextView) findViewById(R.id.tvCity);
    addressEdit = (EditText) findViewById(R.id.etAddress);
    postcodeEdit = (EditText) findViewById(R.id.etPostcode);
    checkIcon = (ImageView) findViewById(R.id.ivCheck);

    cityLayout.setOnClickListener(this);
    checkIcon.setOnClickListener(this);
    // The tag holds the default flag as a Boolean; it must be set before toggleDefault or a submit
    // casts it, because unboxing a missing tag would throw.
    checkIcon.setTag(false);

    RespAddress.Bean bean =
        (RespAddress.Bean) getIntent().getSerializableExtra("info");
    if (bean != null) {
      addressId = bean.AddressId;
      nameEdit.setText(bean.MailName);
      phoneEdit.setText(bean.MailPhone);
      province = bean.Province;
      prefecture = bean.Prefecture;
      county = bean.County;
      cityText.setText(province + " " + prefecture + " " + county);
      postcodeEdit.setText(bean.PostCode);
      addressEdit.setText(bean.AddressDetail);
      // The default address stays the default unless the user unticks it.
      if (bean.DefaultAddress != 0) {
        toggleDefault();
      }
    }

    // Watchers are attached only after pre-filling, so the setText calls above do not mark the
    // form as modified.
    nameEdit.addTextChangedListener(textWatcher);
    phoneEdit.addTextChangedListener(textWatcher);
    addressEdit.addTextChangedListener(textWatcher);
    postcodeEdit.addTextChangedListener(textWatcher);
  }

  @Override public void onSafeClick(View v) {
    switch (v.getId()) {
      case R.id._ivBack:
        // confirmExit returns true when it has shown the confirm dialog, and that dialog then
        // decides whether to finish.
        if (!confirmExit()) {
          finish();
        }
        break;
      case R.id.tvRight:
        if (validateInput()) {
          // Uses the same "type" test as onCreate, so the title and the request always match.
          if (getIntent().getIntExtra("type", 2) == 1) {
            submitAdd();
          } else {
            submitModify();
          }
        }
        break;
      case R.id.llCity:
        showCityPicker();
        break;
      case R.id.ivCheck:
        toggleDefault();
        // Set here rather than in toggleDefault, so the pre-fill toggle in initViews does not
        // count as a change.
        modified = true;
        break;
    }
  }

  @Override public void onBackPressed() {
    if (!confirmExit()) {
      super.onBackPressed();
    }
  }

  /**
   * Returns true only when there are unsaved changes and it has shown a dialog. In that dialog the
   * positive button finishes the activity and the negative one just closes the dialog.
   */
  private boolean confirmExit() {
    if (isModified()) {
      new ConfirmDialogBuilder(this).setMessage("尚未保存修改，是否退出？")
          .setNegativeDismiss()
          .setPositiveDismiss()
          .setNegativeCallback(dialog -> {
            dialog.dismiss();
          })
          .setPositiveCallback(dialog -> {
            dialog.dismiss();
            finish();
          })
          .show();
      return true;
    }
    return false;
  }

  private boolean isModified() {
    return modified;
  }

  private void showCityPicker() {
    // Hides the soft keyboard before the picker appears.
    DensityUtil.hideKeyboard(this);
    // The picker is built once and reused; only the first opening parses the asset.
    if (pickerView != null) {
      pickerView.show();
    } else {
      // The asset is read and parsed inside runAsync's subscriber. The resulting AreaData goes to
      // the Consumer, which builds and shows the picker.
      CountdownUtils.runAsync(new ObservableOnSubscribe<AreaData>() {
        @Override public void subscribe(ObservableEmitter<AreaData> subscriber) {
          InputStreamReader inputStreamReader = null;
          try {
            inputStreamReader = new InputStreamReader(getAssets().open("city.json"));
          } catch (IOException e) {
            e.printStackTrace();
          }
          Gson gson = new Gson();
          ArrayList<Province> provinces;
          try {
            // Gson maps the JSON array into Province objects; the finally block closes the reader
            // whether or not parsing throws.
            provinces = gson.fromJson(inputStreamReader,
                new TypeToken<List<Province>>() {
                }.getType());
          } finally {
            if (inputStreamReader != null) {
              try {
                inputStreamReader.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
          AreaData areaData = new AreaData(provinces);
          subscriber.onNext(areaData);
        }
      }).subscribe(new Consumer<AreaData>() {
        @Override public void accept(AreaData areaData) {
          showPicker(areaData);
        }
      });
    }
  }

  private void submitModify() {
    showLoading();
    // The tick state is sent as DefaultAddress, 1 when ticked and 0 when not.
    boolean checked = (boolean) checkIcon.getTag();
    // Unlike the add request, this also sends addressId and uses sendPut.
    getTask(2).setUrl("Account/ModifyMailAddress")
        .addParam("Province", province)
        .addParam("Prefecture", prefecture)
        .addParam("County", county)
        .addParam("addressId", addressId)
        .addParam("AddressDetail", addressEdit.getText().toString().trim())
        .addParam("MailName", nameEdit.getText().toString().trim())
        .addParam("MailPhone", phoneEdit.getText().toString().trim())
        .addParam("PostCode", postcodeEdit.getText().toString().trim())
        .addParam("DefaultAddress", checked ? 1 : 0)
        .sendPut(new HttpRequest.ResponseCallback<BaseResp>() {
          @Override public void onSuccess(BaseResp response, boolean fromCache) {
            hideLoading();
            ToastUtils.showToast("修改地址成功");
            // -1 is Activity.RESULT_OK, which tells the caller that the address changed.
            setResult(-1);
            EditAddressActivity.this.finish();
          }

          @Override public void onError(Throwable e) {
            hideLoading();
          }
        });
  }

  private void submitAdd() {
    showLoading();
    boolean checked = (boolean) checkIcon.getTag();
    // Sends the same fields as submitModify, but without addressId and with send instead of
    // sendPut.
    getTask(1).setUrl("Account/AddMailAddress")
        .addParam("Province", province)
        .addParam("Prefecture", prefecture)
        .addParam("County", county)
        .addParam("AddressDetail", addressEdit.getText().toString().trim())
        .addParam("MailName", nameEdit.getText().toString().trim())
        .addParam("MailPhone", phoneEdit.getText().toString().trim())
        .addParam("PostCode", postcodeEdit.getText().toString().trim())
        .addParam("DefaultAddress", checked ? 1 : 0)
        .send(new HttpRequest.ResponseCallback<BaseResp>() {
          @Override public void onSuccess(BaseResp response, boolean fromCache) {
            hideLoading();
            ToastUtils.showToast("添加地址成功");
            setResult(-1);
            EditAddressActivity.this.finish();
          }

          @Override public void onError(Throwable e) {
            hideLoading();
          }
        });
  }

  /**
   * Checks run in a fixed order, and the first failure shows its toast and returns false. A name
   * must have at least 2 characters, so "A" fails. A phone needs at least 7, so "123456" fails.
   * The address, region text and postcode must not be blank.
   */
  private boolean validateInput() {
    String name = this.nameEdit.getText().toString().trim();
    if (name.isEmpty()) {
      ToastUtils.showToast("姓名不能为空");
    } else if (name.length() < 2) {
      ToastUtils.showToast("姓名不少于2位字符");
    } else {
      String phone = this.phoneEdit.getText().toString().trim();
      if (phone.isEmpty()) {
        ToastUtils.showToast("电话不能为空");
      } else if (phone.length() < 7) {
        ToastUtils.showToast("手机号不正确");
      } else {
        String addr = this.addressEdit.getText().toString().trim();
        if (addr.isEmpty()) {
          ToastUtils.showToast("地址不能为空");
        } else {
          // The region text is blank only when no bean pre-filled it and no picker choice was
          // made.
          String city = this.cityText.getText().toString().trim();
          if (city.isEmpty()) {
            ToastUtils.showToast("地区不能为空");
          } else {
            String postcode = this.postcodeEdit.getText().toString().trim();
            if (postcode.isEmpty()) {
              ToastUtils.showToast("邮编不能为空");
            } else {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Builds the picker from AreaData's three parallel lists. The chosen indices index into them;
   * for example, options 2, 0, 1 pick provinces[2], cities[2][0] and counties[2][0][1].
   */
  private void showPicker(final AreaData data) {
    pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
      @Override public void onOptionsSelect(int options1, int options2, int options3, View v) {
        province = data.provinces.get(options1);
        prefecture = data.cities.get(options1).get(options2);
        county = data.counties.get(options1).get(options2).get(options3);
        String address = province + " " + prefecture + " " + county;
        cityText.setText(address);
        modified = true;
      }
    }).setSubmitColor(Color.BLACK).setCancelColor(Color.BLACK).setContentTextSize(20).setCancelText("取消").setSubmitText("确定").build();
    // The three lists are nested the same way, so each column's choices follow the one to its
    // left.
    pickerView.setPicker(data.provinces, data.cities, data.counties);
    pickerView.show();
  }

  /**
   * Flips the Boolean tag and shows the matching circle icon; it is called by pre-fill and by taps
   * on ivCheck.
   */
  private void toggleDefault() {
    boolean isDefault = (boolean) checkIcon.getTag();
    if (isDefault) {
      checkIcon.setImageResource(R.mipmap.circle_uncheck);
    } else {
      checkIcon.setImageResource(R.mipmap.circle_check);
    }
    checkIcon.setTag(!isDefault);
  }

  /**
   * Holds parallel name lists for the picker: provinces[i], cities[i][j] and counties[i][j][k].
   */
  public static class AreaData {
    public List<String> provinces = new ArrayList<>();
    public List<List<String>> cities = new ArrayList<>();
    public List<List<List<String>>> counties = new ArrayList<>();

    public AreaData(List<Province> provinces) {
      fillAreas(provinces);
    }

    /**
     * Walks the provinces, then their cities, then their counties, in one pass. Along the way it
     * stamps each City with its province id and each County with its city id, which changes the
     * parsed objects.
     */
    private void fillAreas(List<Province> provinces) {
      int count = provinces.size();
      for (int index = 0; index < count; ++index) {
        Province province = provinces.get(index);
        this.provinces.add(province.getAreaName());
        List<City> cities = province.getCities();
        List<String> cityStrings = new ArrayList<>();
        List<List<String>> countiesStrings = new ArrayList<>();

        int cityCount = cities.size();
        for (int j = 0; j < cityCount; ++j) {
          City cityEntity = cities.get(j);
          cityEntity.setProvinceId(province.getAreaId());
          cityStrings.add(cityEntity.getAreaName());
          List<County> countyList = cityEntity.getCounties();
          ArrayList<String> countyStrings = new ArrayList<>();
          int countyCount = countyList.size();
          // a city without counties is listed as its own only county
          if (countyCount == 0) {
            // This keeps the third column from being empty; for example, a city with no counties
            // offers a single county that has the city's own name.
            countyStrings.add(cityEntity.getAreaName());
          } else {
            for (int m = 0; m < countyCount; ++m) {
              County county = countyList.get(m);
              county.setCityId(cityEntity.getAreaId());
              countyStrings.add(county.getAreaName());
            }
          }
          // Appended once per city, so counties[i] always has as many entries as cities[i].
          countiesStrings.add(countyStrings);
        }

        this.cities.add(cityStrings);
        this.counties.add(countiesStrings);
      }
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
}
