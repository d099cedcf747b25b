/*
 * Edits a shop's name, type, area, address and photos, prefilled from intent extras; for a signed
 * provider every field is disabled and greyed. Saving reads the fields, resolves an area id and
 * checks them with validateShopInput. uploadPicsAndSave then uploads pending photos one at a time
 * before submitShop sends the form with the image keys. The type is chosen in MyCategoryActivity
 * under request code 30, and onActivityResult reloads it from the user record.
 */
package com.teldefen.app.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.presenter.EditShopPresenter;
import com.e.a.b.j;
import com.e.a.d.e;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.keyboard.ImagePicker;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 商铺编辑页面
 */
public class Edit_Shop_Activity extends EditShopPresenter implements
        View.OnClickListener {
	private View stallsAreaArrow;
	private View stallsCategoryArrow;

	protected EditText nameEdit;
	protected TextView typeText;
	protected TextView cityText;
	protected EditText addressEdit;
	protected String nameValue;
	protected String addressValue;
	protected String categoryValue;
	protected Context context;
	private boolean isSignedProvider;
	/**
	 * Intent extra key for the signed-provider flag; when the flag is true, every input is
	 * disabled after setup.
	 */
	public static  String EXTRA_IS_SIGNED_PROVIDER="extra_boolean_is_signed_provider";
	protected ImagePicker imageAdapter;
	private ArrayList<String> picList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_shop_act);
		super.onCreate(savedInstanceState);
		context = this;
		nameValue = getIntent().getStringExtra("name_key");
		addressValue = getIntent().getStringExtra("addr_key");
		categoryValue = getIntent().getStringExtra("category_key");
		picList = getIntent().getStringArrayListExtra("pic_list");
		isSignedProvider=getIntent().getBooleanExtra(EXTRA_IS_SIGNED_PROVIDER, false);

		// The signed-provider flag is also passed on to ImagePicker.
		imageAdapter = new ImagePicker(this, 3,
				R.drawable.img_mentou,  R.drawable.img_dianpu,isSignedProvider);
		getDialogHelper().titleView.setText(getResources().getString(
				R.string.text_edit_shop));
		getDialogHelper().showBackButton();
		getDialogHelper().setRightButton(R.string.text_save, this);
		nameEdit = (EditText) findViewById(R.id.edit_shop_name);
		addressEdit = (EditText) findViewById(R.id.edit_address);
		typeText = (TextView) findViewById(R.id.txt_stalls_type);
		cityText = (TextView) findViewById(R.id.txt_chose_city);
		stallsAreaArrow = (View) findViewById(R.id.stalls_area_arrow_right);
		stallsCategoryArrow = (View) findViewById(R.id.stalls_category_arrow_right);
		typeText.setOnClickListener(this);
		cityText.setOnClickListener(this);
		onAddToCart();
		// 是供应商 都不能编辑
		if(isSignedProvider){
			nameEdit.setEnabled(false);
			nameEdit.setTextColor(ContextCompat.getColor(this, R.color.gray));

			typeText.setEnabled(false);
			typeText.setTextColor(ContextCompat.getColor(this, R.color.gray));
			stallsCategoryArrow.setVisibility(View.INVISIBLE);

			cityText.setEnabled(false);
			cityText.setTextColor(ContextCompat.getColor(this, R.color.gray));
			stallsAreaArrow.setVisibility(View.INVISIBLE);

			addressEdit.setEnabled(false);
			addressEdit.setTextColor(ContextCompat.getColor(this, R.color.gray));
		}
	}

	/**
	 * Fills the form from the extras. An address containing a space is cut at its last space,
	 * keeping that space: "A B C" shows " C", while an address with no space is shown whole. The
	 * area label and district come from getLocationArea.
	 */
	@SuppressLint("SetTextI18n")
	private void onAddToCart() {
		if (picList != null && picList.size() > 0) {
			imageAdapter.addImages(picList);
		}

		if (StringUtils.isNotEmpty(nameValue)) {
			nameEdit.setText(nameValue);
		}
		if (StringUtils.isNotEmpty(addressValue)
				&& addressValue.contains(" ")) {
			addressEdit.setText(StringUtils.isEmpty(addressValue) ? ""
					: addressValue.substring(
							addressValue.lastIndexOf(" "),
							addressValue.length()));

		} else {
			addressEdit.setText(addressValue);
		}
		typeText.setText("" + categoryValue);
		district = getLocationArea(cityText, district);
	}

	@Override
	public void onImageCropped(int curposition, Bitmap croppedPhoto) {
		imageAdapter.addBitmap(curposition, croppedPhoto);
	}

	@Override
	public void onGalleryResult(final int curposition,
			ArrayList<String> compImages,
			ArrayList<Boolean> isCameraList) {
		imageAdapter.loadPhotosAsync(curposition, compImages, isCameraList);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.nav_right_text:// 保存
			saveShop();
			break;
		case R.id.txt_stalls_type:// 选择类别
			intent = new Intent();
			intent.setClass(this, MyCategoryActivity.class);
			// Request code 30 is matched in onActivityResult to reload the type label.
			startActivityForResult(intent, 30);
			break;
		case R.id.txt_chose_city:// 选择地区
			showAreaPicker(cityText);
			break;
		default:
			break;
		}

	}

	/**
	 * 校验输入
	 */
	private void saveShop() {
		// Each field is turned into a String with "" +. areaId stays 0 when district is null; when
		// district has areaID 0, the id is looked up from the district name saved in
		// location_file.
		int areaId = 0;
		String shopName = "" + nameEdit.getText();
		String shopAddr = "" + addressEdit.getText();
		String shopType = "" + typeText.getText();
		String shopArea = "" + cityText.getText();
		if(district != null){
			areaId = district.areaID == 0 ? CityAreaConstant
					.getDistrictAreaId(
							getSharedPreferences("location_file", Context.MODE_PRIVATE).
							getString("districe", "")) : district.areaID;
		}
		if (validateShopInput(shopName, shopType, shopArea, shopAddr)) {
			uploadPicsAndSave(shopName, areaId, shopAddr);
		}
	}

	/*
	 * 上传店铺照片
	 */
	private void uploadPicsAndSave(final String name, final int areaId,
			final String address) {
		// Handles at most one photo per call: it starts the first upload not yet marked successful
		// and returns. The callback re-enters this method when results.a() is true, so photos
		// upload in order and submitShop runs only once none remain. If results.a() is false, the
		// chain stops there.
		for (GridImageAdapterBean bean : imageAdapter.getBeans()) {
			if (!bean.mIsUploadSuccess) {
				imageAdapter.uploadBean(bean, true, new e() {
					@Override
					public void a(String key, j results, JSONObject jo) {
						if (results.a()) {
							uploadPicsAndSave(name, areaId, address);
						}
					}
				});
				return;
			}
		}
		submitShop(name, areaId, address, imageAdapter.getImageKeys());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 30:
			// Runs for request 30 whatever the result code, reading the category text from the
			// user record rather than from the returned intent.
			typeText.setText(getUserInfo().getCategoryText(this, 0));
			break;
		}
	}
}
