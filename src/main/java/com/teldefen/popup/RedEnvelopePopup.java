/*
 * Fetches the user's red envelope list and shows it in a popup list that drops in from above with
 * an elastic bounce. loadEnvelopes keeps the caller's dialog and starts syncAll. The callback
 * parses a non-empty response and posts itself to the main handler, whose run() dismisses that
 * dialog, fills the adapter and shows the popup. Any click on the registered views slides the
 * content down before really hiding it, and in a PurchaseCenterActivity it also toggles the offer
 * dialog half a second later.
 */
package com.teldefen.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teldefen.R;
import com.teldefen.adapter.RedCardListAdapter;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.teldefen.app.release.PurchaseCenterActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表弹出窗口
 *
 */
public class RedEnvelopePopup extends AnchorPopup implements View.OnClickListener {
	/**
	 * The elastic curve used only for the drop-in animation in the load callback.
	 */
	private ElasticInterpolator interpolator = new ElasticInterpolator();
	private RedCardListAdapter adapter;
	private View popupView;
	private RelativeLayout contentLayout;
	private ListView listView;
	private Button confirmButton;
	private List<RedEnvelopeListEntity> envelopes = new ArrayList<RedEnvelopeListEntity>();
	private CommonDialog dialog ;

	public RedEnvelopePopup(AbstractBaseActivity activity, View anchorView) {
		super(activity, anchorView);

		popupView = LayoutInflater.from(activity).inflate(R.layout.red_card_list_pop, null);
		contentLayout = (RelativeLayout) popupView.findViewById(R.id.content_layout);
		listView = (ListView) popupView.findViewById(R.id.listview_pop);
		confirmButton = (Button) popupView.findViewById(R.id.btn_ok);
		adapter = new RedCardListAdapter(activity, listView);
		listView.setAdapter(adapter);

		setContentView(popupView);
		popupView.setOnClickListener(this);
		contentLayout.setOnClickListener(this) ;
		confirmButton.setOnClickListener(this);

	}

	/**
	 * The dialog may be null; run() checks for null and only dismisses a dialog that is still
	 * showing.
	 */
	public void loadEnvelopes(CommonDialog commonDialog) {
		dialog = commonDialog ;
		activity.getUserService().syncAll(loadCallback);

	}
	/**
	 * 获取奖品信息
	 */
	private ProxyCallback<ImApiResponse> loadCallback = new ProxyCallback<ImApiResponse>() {
		@Override
		public void onError(Exception exception) {
			activity.getPhotoHelper().handleError(exception);
		}

		@Override
		public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
			handleResponse(result, responseData);
		}

		/**
		 * 请求事务回调
		 *
		 * @param response
		 * @param responseData
		 */
		public void handleResponse(final ImApiResponse response,
								   RequestCallback.ResponseData responseData) {
			// An unsuccessful, missing or empty result leaves the popup unshown and the adapter
			// unchanged.
			if (response.isSuccess() && response.dataArray != null && response.dataArray.length() > 0) {
				final String jsonstring = response.dataArray.toString();
				envelopes = new Gson().fromJson(jsonstring, new TypeToken<List<RedEnvelopeListEntity>>() {
				}.getType());
				if(envelopes != null && envelopes.size()>0){
					// Posting the callback itself makes its run() execute on the main thread,
					// where the adapter and views are changed.
					activity.mainHandler.post(this);
				}

			}

		}

		@Override
		public void run() {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}

			adapter.addAll(envelopes);

			adapter.notifyDataSetChanged();
			// envelopes is cleared after it is handed to the adapter.
			envelopes.clear();
			show();
			// The content starts 1500 px above its place and settles at 0 over 1000 ms after a 100
			// ms delay.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", new float[]{-1500.0F, 0});
			objectAnimator.setInterpolator(interpolator);
			objectAnimator.setDuration(1000);
			objectAnimator.setStartDelay(100);
			objectAnimator.start();

		}
	};
	@Override
	public void hide() {
		
		 // The content slides 1500 px down over 300 ms, and super.hide() runs only when that
		 // animation ends, so the popup stays until the slide finishes.
		 ViewPropertyAnimator animator =  contentLayout.animate();
		 animator.translationY(1500)
		  .setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        animator.setListener(new AnimatorListenerAdapter() {
			 @Override
			 public void onAnimationEnd(Animator animation) {
				  RedEnvelopePopup.super.hide() ;
			 }
        }) ;
		 
		// Only a PurchaseCenterActivity host gets the toggleOfferDialog call, posted 500 ms after
		// the hide starts.
		if(activity instanceof PurchaseCenterActivity) {
			final PurchaseCenterActivity centerActivity=(PurchaseCenterActivity) activity;
			activity.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					centerActivity.toggleOfferDialog();
				}
			},500) ;
		}

	
	}
	
	@Override
	public void onClick(View v) {
	
			// The background, the content layout and the confirm button all reach here, so a tap
			// on any of them closes the popup.
			hide() ;

		
	}
	

	/**
	 * 弹出式动画
	 */
	public class ElasticInterpolator implements
			Interpolator {
		@Override
		public float getInterpolation(float paramFloat) {
			
			// Computes 2^(-16t) * sin((t - 0.1) * 2π / 0.4) + 1, a sine with a period of 0.4 whose
			// swing decays; t=0 gives sin(-π/2)+1 = 0, t=0.2 gives about 0.109+1 = 1.109, which is
			// an 11% overshoot, and t=1 ends within 0.0001 of 1.
			return (float) (Math.pow(2.0D, -16.0F * paramFloat)
					* Math.sin((paramFloat - 0.4F / 4.0F)
							* 6.283185307179586D / 0.4F) + 1.0D);
		}
	}

}
