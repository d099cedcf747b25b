/*
 * Shows one purchase request passed in through the intent and offers quote, evaluation, phone and
 * chat actions, depending on who owns the request, its status and the viewer's identification
 * status. onCreate reads the bean, finishing at once if it is absent, binds the views and wires
 * the buttons. It then posts updateViewRunnable, which fills the fields and toggles section
 * visibility. The phone and send-message buttons each fetch the identification status again
 * through publishData, store it in getUserInfo().applyStatus, and branch to a notice, an
 * authentication prompt (request code 15) or the action. The onEventMainThread handlers close the
 * screen or mark it as evaluated.
 */
package com.teldefen.app.purchase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.BusMessageForEvalution;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.me.AuthenticateAccountActivity;
import com.teldefen.app.me.StarEvalutionActivity;
import com.teldefen.event.ListItemBean;
import com.teldefen.event.ValueBean;
import com.teldefen.image.BannerView;
import com.teldefen.image.ImageHelper;
import com.teldefen.popup2.QuotePopup;
import com.teldefen.presenter.CategoryDbPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Every handler below reads purchase, which onCreate guarantees is non-null before any view is
 * wired.
 */
public class PurchaseDetailInfoActivity extends AbstractBaseActivity {

	private TextView nameText, brandText, classText, quantityText, timeText, descText, addressText, versionText;
	private LinearLayout specLayout, arrivalTimeLayout, bottomLayout, vinLayout, typeViewLayout, purchaserLayout, categoryTagLayout;
	private ViewGroup brandGroup, classGroup, carModelGroup, versionGroup;
	// purchaser's store
	private TextView storeNameText, storeAddressText;
	private Button updateButton, phoneButton;
	private TextView vinText, carModelsText;
	private NewPurchaseAdapterBean purchase;
	private CategoryDbPresenter categoryDbPresenter;
	private SimpleDraweeView purchaserIcon;
	/**
	 * Set from the first publishData response, which gives -1 when "isIdentifyUser" is missing,
	 * and refreshed from applyStatus after an authentication result.
	 */
	private int identifyStatus;
	/**
	 * Read from "extra_viewType" with a default of 0; the values 1 and 5 turn the update button
	 * into an evaluation button.
	 */
	private int viewType;
	private final int evaluationRequestCode = 35;
	
	/**
	 * These injected views are null-checked before use, so the send-message row is treated as
	 * optional in the layout.
	 */
	@ViewInject(R.id.button_send_message)
	private Button sendMessageButton;
	@ViewInject(R.id.button_send_message_split_line)
	private View sendMessageSplitLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view hierarchy already exists when the
		// base class's onCreate runs.
		setContentView(R.layout.purchase_detail_info);
		super.onCreate(savedInstanceState);

		// A missing or non-matching extra leaves purchase null; finishing and returning here keeps
		// all later code from seeing a null bean.
		purchase = (NewPurchaseAdapterBean) getIntent().getSerializableExtra("extra_beanUserPurchaseInfo");
		if (purchase == null) {
			finish();
			return;
		}
		// Only a successful response updates identifyStatus, and no onError override is given for
		// this first query.
		getUserService().publishData(getUserInfo().userID, new ProxyCallback() {
			@Override
			public void onFinish(Object arg0, ResponseData arg1) {
				handleIdentifyResult((ImApiResponse) arg0, arg1);
			}

			public void handleIdentifyResult(ImApiResponse response, ResponseData data) {
				if (response.isSuccess()) {
					identifyStatus = JSONUtils.getInt(response.dataObject, "isIdentifyUser", -1);
				}

			}
		});
		viewType = getIntent().getIntExtra("extra_viewType", 0);
		typeViewLayout = (LinearLayout) findViewById(R.id.layout_typeView);
		nameText = (TextView) findViewById(R.id.text_name);
		brandText = (TextView) findViewById(R.id.txt_brand);
		classText = (TextView) findViewById(R.id.text_class);

		brandGroup = (ViewGroup) findViewById(R.id.view_brand);
		classGroup = (ViewGroup) findViewById(R.id.view_class);

		carModelGroup = (ViewGroup) findViewById(R.id.view_car_model);
		addressText = (TextView) findViewById(R.id.text_address);
		categoryTagLayout = (LinearLayout) findViewById(R.id.ll_category_tag);

		bottomLayout = (LinearLayout) findViewById(R.id.view_bottom);
		vinLayout = (LinearLayout) findViewById(R.id.layout_vin);
		vinText = (TextView) findViewById(R.id.text_vin);
		carModelsText = (TextView) findViewById(R.id.text_look_all_car_models);

		quantityText = (TextView) findViewById(R.id.text_quantity);
		timeText = (TextView) findViewById(R.id.text_time);
		descText = (TextView) findViewById(R.id.text_desc);
		storeNameText = (TextView) findViewById(R.id.store_name);
		purchaserLayout = (LinearLayout) findViewById(R.id.ll_purchaser);
		storeAddressText = (TextView) findViewById(R.id.store_address);
		purchaserIcon = (SimpleDraweeView) findViewById(R.id.purchaser_icon);

		updateButton = (Button) findViewById(R.id.btn_update);
		arrivalTimeLayout = (LinearLayout) findViewById(R.id.ll_arrival_time);
		specLayout = (LinearLayout) findViewById(R.id.ll_spec);
		versionGroup = (LinearLayout) findViewById(R.id.view_version);
		versionText = (TextView) findViewById(R.id.text_version);
		phoneButton = (Button) findViewById(R.id.btn_phone);
		// Clicking shows a loader, fetches the identification status, and then chooses between a
		// quote offer, notices and dialing.
		phoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPhotoHelper().showLoading();
				getUserService().publishData(getUserInfo().userID, new ProxyCallback() {

					@Override
					public void onFinish(Object arg0, ResponseData arg1) {
						handleIdentifyResult((ImApiResponse) arg0, arg1);
					}

					@Override
					public void onError(Exception e) {
						super.onError(e);
						getPhotoHelper().handleError(e);
					}

					public void handleIdentifyResult(ImApiResponse response, ResponseData data) {
						if (response.isSuccess()) {
							// -1 is the fallback for a missing key, so only a real status
							// overwrites the cached applyStatus.
							int status = JSONUtils.getInt(response.dataObject, "isIdentifyUser", -1);
							if (status != -1) {
								getUserInfo().applyStatus = status;
							}
							// When the current user has no bid on this purchase, the quote dialog
							// is offered and the status branches are skipped.
							if (!isUserInBidList()) {
								onAddToCart();
							} else {
								// Status 1 shows a notice, 0, negative or 2 prompts
								// authentication, and anything else dials; for example, status 3
								// reaches showDialConfirm with purchase.userAccount. The -1
								// fallback falls into the authentication branch.
								if (status == 1) {
									getPhotoHelper().showKnownDialogRes(R.string.tip_message);
								} else if (status <= 0 || status == 2) {
									getPhotoHelper().showTitledDialog(getResources().getString(R.string.tip_title),
											getResources().getString(R.string.tip_message_au), "立即认证", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													startActivityForResultFromBottom(new Intent(PurchaseDetailInfoActivity.this,
															AuthenticateAccountActivity.class), 15);
												}
											});
								} else {
									getPhotoHelper().showDialConfirm(purchase.userAccount);
								}
							}
						}
						// Runs after both successful and unsuccessful responses, while the onError
						// path relies on handleError instead.
						getPhotoHelper().dismissLoading();
					}
				});
			}
		});

		// && binds tighter than ||, so the button hides when the logged-in user owns the purchase,
		// or when status is 1 or -1 whatever the login state.
		if (getUserInfo().hasToken() && purchase.userID == getUserInfo().userID || purchase.status == 1 || purchase.status == -1) {
			updateButton.setVisibility(View.GONE);
		}
		// This listener is only a default: updateViewRunnable replaces it according to viewType
		// and evaluateStatus.
		findViewById(R.id.btn_update).setOnClickListener(quoteClickListener);
		// The banner is bound to the gallery layout here, and its images are supplied later in
		// updateViewRunnable.
		lifecycleHelper = new BannerView(this, findViewById(R.id.gallery_layout));
		findViewById(R.id.image_back).setOnClickListener(getDialogHelper().finishListener);

		categoryDbPresenter = new CategoryDbPresenter();
		if (purchase != null) {
			// Posting defers filling the views until after onCreate returns, on the handler's
			// thread.
			mainHandler.post(updateViewRunnable);
		}
		
		if(sendMessageButton != null) {
			// The chat entry starts hidden, and updateViewRunnable shows it only when the intent
			// allows it and the purchaser id is usable.
			sendMessageButton.setVisibility(View.GONE);
			sendMessageSplitLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from a network callback, so the dialog is built inside a posted Runnable. The dialog
	 * can only be left through its buttons, and the positive button opens the quote popup for this
	 * purchase.
	 */
	public void onAddToCart() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CommonDialog dialog = new CommonDialog(getActivity());
				dialog.setMessage(R.string.text_tel);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setNegativeButton(R.string.text_know_, ActivityHelper.CANCEL_CLICK_LISTENER);
				dialog.setPositiveButton(R.string.text_quote_price_to_she, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new QuotePopup(PurchaseDetailInfoActivity.this, purchase).show2();
					}
				});
				dialog.show();
			}
		});

	}

	/**
	 * Scans the whole list without breaking early and returns true if any bid's userId equals the
	 * current user's id. A null purchase, a null list or an empty list gives false.
	 */
	private boolean isUserInBidList() {
		if (purchase == null || purchase.userBidList == null) {
			return false;
		}

		boolean isInList = false;
		for (NewBidUserAdapterBean userBid : purchase.userBidList) {
			isInList = userBid.userId == getUserInfo().userID ? true : isInList;
		}

		return isInList;
	}

	View.OnClickListener quoteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new QuotePopup(PurchaseDetailInfoActivity.this, purchase).show2();
		}
	};

	private View.OnClickListener evaluationClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PurchaseDetailInfoActivity.this, StarEvalutionActivity.class);
			// Passes the first bid's id as a string, or "" when the list is empty; the list itself
			// is dereferenced, so it must be non-null here.
			intent.putExtra("userBid", purchase.userBidList.size() > 0 ? purchase.userBidList.get(0).userBidId + "" : "");
			intent.putExtra("status", 1);
			startActivityForResult(intent, evaluationRequestCode);
		}
	};

	/**
	 * Fills every field from purchase and decides section visibility; later checks read
	 * visibilities set by earlier ones, so the order of steps matters.
	 */
	private final Runnable updateViewRunnable = new Runnable() {
		@Override
		public void run() {
			if (purchase != null) {
				lifecycleHelper.setImages(purchase.picutres);
				nameText.setText(purchase.productTitle);
				quantityText.setText(purchase.purchaseCount + purchase.unit);
				arrivalTimeLayout.setVisibility(View.GONE);
				String cityAreaName = CityAreaConstant.getShowProvinceCityAreaNameInfo(purchase.areaID);
				if (StringUtils.isNotEmpty(cityAreaName)) {
					// Drops everything up to the first space; for example, "A B C" becomes "B C".
					// Without a space indexOf gives -1, so substring(0) keeps the whole name.
					addressText.setText(cityAreaName.substring(cityAreaName.indexOf(" ") + 1));
				} else {
					typeViewLayout.setVisibility(View.GONE);
				}

				// A code of "0" is treated the same as no car model.
				if (StringUtils.isNotEmpty(purchase.carModelCode) && !"0".equals(purchase.carModelCode)) {
					carModelsText.setText(purchase.carModelName);
				} else {
					carModelGroup.setVisibility(View.GONE);
				}

				// The purchaser block is hidden for the viewer's own account, or when the address
				// or store title is exactly "". A null address does not match "" and goes to the
				// else branch. userAccount must be non-null because equals is called on it.
				if (purchase.userAccount.equals(getUserInfo().userAccount) || "".equals(purchase.address) || "".equals(purchase.storeTitle)) {
					purchaserLayout.setVisibility(View.GONE);
				} else {
					purchaserLayout.setVisibility(View.VISIBLE);
					storeNameText.setText(purchase.storeTitle);
					storeAddressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(purchase.storeAreaID) + " " + purchase.address);
					ImageHelper.loadImage(purchaserIcon, purchase.logo);
				}

				// The bottom bar shows only if the purchase status is not 1, the first bid (if
				// any) does not have status -3, and the viewer is not the owner.
				if (purchase.status != 1 && (purchase.userBidList == null || purchase.userBidList.size() <= 0 || purchase.userBidList.get(0).status != -3)
						&& purchase.userID != getUserInfo().userID) {
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					bottomLayout.setVisibility(View.GONE);
				}
				if (viewType == 1 || viewType == 5) {
					updateButton.setText(R.string.text_evalution_name_title);
					updateButton.setOnClickListener(evaluationClickListener);
				} else {
					updateButton.setText(R.string.text_quote_price_to_she);
					updateButton.setOnClickListener(quoteClickListener);
				}

				// Runs after the viewType branch, so an evaluated purchase always ends up with a
				// disabled button.
				if (purchase.evaluateStatus == 2) {
					updateButton.setText("已评价");
					updateButton.setOnClickListener(null);
				}
				if (StringUtils.isNotEmpty(purchase.purchaseDesc)) {
					specLayout.setVisibility(View.VISIBLE);
					descText.setText(purchase.purchaseDesc);
				} else {
					specLayout.setVisibility(View.GONE);
				}

				if (StringUtils.isNotEmpty(purchase.vinCode)) {
					vinLayout.setVisibility(View.VISIBLE);
					vinText.setText(purchase.vinCode);
				} else {
					vinLayout.setVisibility(View.GONE);
				}

				String brand = "";
				// For categoryType 1 no brand is shown and the class is looked up as type 2.
				// Otherwise the brand uses type 4 with brandId as a string, and the class uses
				// type 1.
				if (purchase.categoryType != 1) {
					brand = CategoryDbPresenter.getNameByType(4, purchase.brandId + "");
				}
				String carClass = CategoryDbPresenter.getNameByType(purchase.categoryType == 1 ? 2 : 1, purchase.categoryCode);

				if (StringUtils.isNotEmpty(brand)) {
					brandText.setText(brand);
					brandGroup.setVisibility(View.VISIBLE);
				} else {
					brandGroup.setVisibility(View.GONE);
				}
				if (StringUtils.isNotEmpty(carClass)) {
					classText.setText(carClass);
					classGroup.setVisibility(View.VISIBLE);
				} else {
					classGroup.setVisibility(View.GONE);
				}

				// The tag row is hidden only when all three groups are gone; nothing here makes it
				// visible again.
				if (carModelGroup.getVisibility() == View.GONE && brandGroup.getVisibility() == View.GONE && classGroup.getVisibility() == View.GONE) {
					categoryTagLayout.setVisibility(View.GONE);
				}

				if (StringUtils.isNotEmpty(purchase.modelVersion)) {
					versionGroup.setVisibility(View.VISIBLE);
					versionText.setText(purchase.modelVersion);
				} else {
					versionGroup.setVisibility(View.GONE);
				}
				
				// Ids 0 and -1 are excluded, and the uid is stored as a view tag so the click
				// handler can read it back from the view.
				if(sendMessageButton != null && getIntent().getBooleanExtra("extra_send_message", false) && purchase.userID != 0 && purchase.userID != -1) {
					sendMessageButton.setVisibility(View.VISIBLE);
					sendMessageSplitLine.setVisibility(View.VISIBLE);
					sendMessageButton.setTag(R.id.tag_user_uid, purchase.userID);
					sendMessageButton.setOnClickListener(sendMessageClickListener);
				}

			}
		}
	};
	
	/**
	 * Uses the same identification flow as the phone button without the bid-list check, and on the
	 * final branch opens the chat screen for the uid tagged on the clicked view.
	 */
	public final OnClickListener sendMessageClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			getPhotoHelper().showLoading();
			getUserService().publishData(getUserInfo().userID, new ProxyCallback() {

				@Override
				public void onFinish(Object arg0, ResponseData arg1) {
					handleIdentifyResult((ImApiResponse) arg0, arg1);
				}

				@Override
				public void onError(Exception e) {
					super.onError(e);
					getPhotoHelper().handleError(e);
				}

				public void handleIdentifyResult(ImApiResponse response, ResponseData data) {
					if (response.isSuccess()) {
						int status = JSONUtils.getInt(response.dataObject, "isIdentifyUser", -1);
						if (status != -1) {
							getUserInfo().applyStatus = status;
						}
						if (status == 1) {
							getPhotoHelper().showKnownDialogRes(R.string.tip_message);
						} else if (status <= 0 || status == 2) {
							getPhotoHelper().showTitledDialog(getResources().getString(R.string.tip_title),
									getResources().getString(R.string.tip_message_au), "立即认证", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											startActivityForResultFromBottom(new Intent(PurchaseDetailInfoActivity.this, AuthenticateAccountActivity.class),
													15);
										}
									});
						} else {
							// Only tag_user_uid is set by updateViewRunnable in this class, and
							// every tag is read with a fallback of -1 or null.
							long uid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1L);
							String uname = StringUtils.getString(v.getTag(R.id.tag_uname), null);
							String tel = StringUtils.getString(v.getTag(R.id.tag_tel), null);
							
							String browseProdjson = StringUtils.getString(v.getTag(R.id.tag_json_1), null);
							String browseBidInterestjson = StringUtils.getString(v.getTag(R.id.tag_json_2), null);
							String bidQuotejson = StringUtils.getString(v.getTag(R.id.tag_json_3), null);
							String browseQuotejson = StringUtils.getString(v.getTag(R.id.tag_json_4), null);
							
							// Calls ChatUtils.onActivityResume before launching the message list.
							openChat();
							
							Intent intent = new Intent(PurchaseDetailInfoActivity.this, MessageListActivity.class);
							intent.putExtra("extra_longUid", uid);
							intent.putExtra("extra_stringUName", uname);
							// An empty name is replaced with the phone tag, so "extra_stringUName"
							// holds whichever of the two is available.
							if(StringUtils.isEmpty(uname)) {
								intent.putExtra("extra_stringUName", tel);
							}
							intent.putExtra("extra_jsonStringBrowseProductMsgBody", browseProdjson);
							intent.putExtra("extra_jsonStringBrowseBidInterestMsgBody", browseBidInterestjson);
							intent.putExtra("extra_jsonStringBidQuoteMsgBody", bidQuotejson);
							intent.putExtra("extra_jsonStringBrowseQuoteMsgBody", browseQuotejson);
							getPhotoHelper().startActivity2(intent);
						}
					}
					getPhotoHelper().dismissLoading();
				}
			});
		}

		void openChat() {
			ChatUtils.onActivityResume(PurchaseDetailInfoActivity.this);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 15 comes from the authentication prompts; identifyStatus is copied from applyStatus
		// only when the result carries apply=true.
		if (requestCode == 15 && data != null && data.getBooleanExtra("apply", false)) {
			identifyStatus = getUserInfo().applyStatus;
		}
	}

	/**
	 * Any non-null ValueBean event closes this screen.
	 */
	public void onEventMainThread(ValueBean valueBean) {
		if (valueBean != null) {
			finish();
		}
	}

	public void onEventMainThread(BusMessageForEvalution object) {
		// Uses the same "evaluated" state as updateViewRunnable when evaluateStatus is 2: the
		// label changes and the click listener is removed.
		if (object != null && object.isNeedRefres) {
			updateButton.setText("已评价");
			updateButton.setOnClickListener(null);
		}
	}

	/**
	 * Any non-null ListItemBean event also closes the screen.
	 */
	public void onEventMainThread(ListItemBean listItemBean) {
		if (listItemBean != null) {
			finish();
		}
	}

}
