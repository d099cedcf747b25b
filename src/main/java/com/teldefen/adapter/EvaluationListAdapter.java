/*
 * Lists evaluation records and lets the user open a star rating for the ones not yet rated. Data
 * arrives through replaceEvaluations or appendEvaluations, which post the list change and the
 * refresh together through the base adapter's handler. getView reuses rows and hands each to its
 * holder's bind, which picks one of three layouts by evaluation type. The hosting
 * EvaluationListActivity is shared state: the adapter calls its openStarEvaluation, writes the
 * clicked row into its evaluationStatus field before opening a detail screen, and markAsEvaluated
 * later sets a row's status to 2 so its button turns grey.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.EvaluationListBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.me.EvaluationListActivity;
import com.teldefen.app.purchase.PurchaseDetailActivity;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.teldefen.image.ImageHelper;
import com.teldefen.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表适配器
 * 
 */
public class EvaluationListAdapter extends AbstractBaseAdapter{
	
	/**
	 * 当前列表集合
	 */
	private List<EvaluationListBean> evaluations;
	
	private EvaluationListActivity activity;

	/**
	 * The context must be an EvaluationListActivity; any other context makes this cast throw
	 * ClassCastException.
	 */
	public EvaluationListAdapter(Context context, ViewGroup emptyView) {
    	super(context, emptyView);
    	evaluations = new ArrayList<EvaluationListBean>();
		activity=(EvaluationListActivity) context;
    }
	
	/**
	 * The count comes straight from the list, which the methods below change only inside posted
	 * tasks.
	 */
	@Override
	public int getCount() {
		return evaluations.size();
	}
	
	/**
	 * 替换相关数据
	 */
	public void replaceEvaluations(final List<EvaluationListBean> l) {
		// Clearing, filling and notifying happen in one posted task, so the refresh always follows
		// the complete replacement.
		handler.post(new Runnable() {
			@Override
			public void run() {
				evaluations.clear();
				evaluations.addAll(l);

				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 追加评价列表数据
	 */
	public void appendEvaluations(final List<EvaluationListBean> l) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				evaluations.addAll(l);

				notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaluationViewHolder holder;
		// A new row looks up every child view once and keeps them in its tag; a recycled row gets
		// them back from the tag.
		if (convertView == null) {
			holder = new EvaluationViewHolder();
			convertView = inflater.inflate(R.layout.item_evaluation, parent,false);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.headerText=(TextView) convertView.findViewById(R.id.item_subtitle);
			holder.tip1Title=(TextView) convertView.findViewById(R.id.txt_tip1_title);
			holder.tip1Money=(TextView) convertView.findViewById(R.id.txt_tip1_money);
			holder.tip2Money=(TextView) convertView.findViewById(R.id.txt_tip2_money);
			holder.tip2Title=(TextView) convertView.findViewById(R.id.txt_tip2_title);
			holder.brandText=(TextView) convertView.findViewById(R.id.txt_brand);
			holder.numberText=(TextView) convertView.findViewById(R.id.txt_number);
			holder.cityText=(TextView) convertView.findViewById(R.id.text_city);
			holder.modelText=(TextView) convertView.findViewById(R.id.text_model);
			holder.titleText=(TextView) convertView.findViewById(R.id.text_title);
			
			holder.tip1Layout=(LinearLayout) convertView.findViewById(R.id.layout_tip1);
			holder.tip2Layout=(RelativeLayout) convertView.findViewById(R.id.layout_tip2);
			holder.tip3Layout=(LinearLayout) convertView.findViewById(R.id.layout_tip3);
			
			holder.tip1Image=(SimpleDraweeView) convertView.findViewById(R.id.item_img_tip1);
			holder.tip3Image=(SimpleDraweeView) convertView.findViewById(R.id.item_img_tip3);
			holder.detailButton=(Button) convertView.findViewById(R.id.btn_todetail);
			holder.evaluateButton=(Button) convertView.findViewById(R.id.btn_eva);
			holder.rootLayout=(LinearLayout) convertView.findViewById(R.id.layout_root);
			convertView.setTag(holder);
		} else {
			holder = (EvaluationViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}
	/**
	 * Holds one row's views; as an inner class, bind reads the adapter's list and activity
	 * directly.
	 */
	private class EvaluationViewHolder{
		TextView title;
		TextView headerText;
		
		TextView tip1Title;
		TextView tip1Money;
		
		TextView modelText;
		TextView cityText;
		TextView numberText;
		TextView brandText;
		TextView titleText;
		
		TextView tip2Money;
		TextView tip2Title;
		Button detailButton;
		Button evaluateButton;
		
		LinearLayout tip1Layout;
		RelativeLayout tip2Layout;
		LinearLayout tip3Layout;
		LinearLayout rootLayout;
		SimpleDraweeView tip1Image;
		SimpleDraweeView tip3Image;
		
		@SuppressLint({ "NewApi", "SetTextI18n" })
		void bind(final int position){
			final EvaluationListBean evaluation=evaluations.get(position);
			title.setText(evaluation.getEvaluatedUserName()+" "+evaluation.getEvaluatedStoreName());
			// Status 2 means already rated. The listener is cleared explicitly because a recycled
			// row may still carry the rating listener of an unrated row.
			if (evaluation.getStatus()==2){//已评论
				evaluateButton.setBackgroundResource(R.drawable.shape_orange_solid_button_gray);
				evaluateButton.setText("已评价");
				evaluateButton.setTextColor(ContextCompat.getColor(activity, R.color.textGray));
				evaluateButton.setOnClickListener(null);
			}else{//未评论
				evaluateButton.setBackgroundResource(R.drawable.shape_orange_solid_button);
				evaluateButton.setText("评价");
				evaluateButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
				evaluateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Passes the bid id as text, the evaluation type and the row position to
						// the activity.
						activity.openStarEvaluation(evaluation.getUserbid().getUserBidId()+"", evaluation.getEvaluateType(), position);
					}
				});
			}
			
			// Type 1 shows the purchase layout (tip3), type 2 the product layout (tip1), and type
			// 3 the bid layout (tip2). Each case sets all three visibilities because rows are
			// reused.
			switch (evaluation.getEvaluateType()) {
			case 1://采购评论
				tip1Layout.setVisibility(View.GONE);
				tip2Layout.setVisibility(View.GONE);
				tip3Layout.setVisibility(View.VISIBLE);
				headerText.setText("采购评价");
				ImageHelper.loadImage(tip3Image, evaluation.getUserPurchase().getPic());
				titleText.setText(evaluation.getUserPurchase().getCategoryTitle());
				// A brand id of zero or below hides the brand line; otherwise the name is read
				// from the purchase's product brand.
				if (evaluation.getUserPurchase().getBrandId()<=0) {
					brandText.setVisibility(View.GONE);
				}else {
					brandText.setText("品牌:"+evaluation.getUserPurchase().getProductBrand().getBrandName());
					brandText.setVisibility(View.VISIBLE);
				}
				if (StringUtils.isNotEmpty(evaluation.getUserPurchase().getModelVersion())) {
					modelText.setText("型号:"+evaluation.getUserPurchase().getModelVersion());
					modelText.setVisibility(View.VISIBLE);
				}else {
					modelText.setVisibility(View.GONE);
				}
				numberText.setText("采购:"+evaluation.getUserPurchase().getPurchaseCount());
				// Area id 0 hides the city; any other id is turned into province, city and area
				// text.
				if (evaluation.getUserPurchase().getAreaID()!=0) {
					cityText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(evaluation.getUserPurchase().getAreaID()));
					cityText.setVisibility(View.VISIBLE);
				}else {
					cityText.setVisibility(View.GONE);
				}
				detailButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Purchase evaluations open PurchaseDetailActivity with the purchase's
						// group number, while types 2 and 3 open the my-purchase detail with the
						// bid's group number.
						openPurchaseDetail(position, evaluation.getUserPurchase().getGroupNo(), evaluation.getUserbid().getUserBidId());
					}
				});
				rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPurchaseDetail(position, evaluation.getUserPurchase().getGroupNo(), evaluation.getUserbid().getUserBidId());
					}
				});
				break;
				
			case 2://商品评论
				tip1Layout.setVisibility(View.VISIBLE);
				tip2Layout.setVisibility(View.GONE);
				tip3Layout.setVisibility(View.GONE);
				headerText.setText("报价评价");
				ImageHelper.loadImage(tip1Image, evaluation.getProduct().getPicture());
				
				// Builds the price with a currency sign and enlarges everything before the decimal
				// point to 18sp. For example, a price text of "12.5" becomes "￥12.5", and the span
				// covers indexes 0 to 3, which is "￥12".
				String money=evaluation.getProduct().getPrice()+"";
				money="￥"+money;
				Spannable styleMoney = new SpannableString(money);
				int size=AppUtils.spToPxRounded(activity, 18.0F);
				styleMoney.setSpan(new AbsoluteSizeSpan(size), 0, money.indexOf("."), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tip1Money.setText(styleMoney);
				tip1Title.setText(evaluation.getProduct().getProductName());
				
				detailButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openMyPurchaseDetail(position, evaluation.getUserbid().getGroupNo());
					}
				});
				
				rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openMyPurchaseDetail(position, evaluation.getUserbid().getGroupNo());
					}
				});
				break;
			
			case 3://报价评论
				tip1Layout.setVisibility(View.GONE);
				tip2Layout.setVisibility(View.VISIBLE);
				tip3Layout.setVisibility(View.GONE);
				headerText.setText("报价评价");
				
				// Same sizing as the product price, but taken from the bid's price.
				String money2=evaluation.getUserbid().getPrice()+"";
				money2="￥"+money2;
				Spannable styleMoney2 = new SpannableString(money2);
				int size2=AppUtils.spToPxRounded(activity, 18.0F);
				styleMoney2.setSpan(new AbsoluteSizeSpan(size2), 0, money2.indexOf("."), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tip2Money.setText(styleMoney2);
				tip2Title.setText(evaluation.getUserbid().getBidDesc()+"");
				detailButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openMyPurchaseDetail(position, evaluation.getUserbid().getGroupNo());
					}
				});
				rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openMyPurchaseDetail(position, evaluation.getUserbid().getGroupNo());
					}
				});
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 设置该评论为已评论，并刷新
	 */
	public void markAsEvaluated(final int position){
		handler.post(new Runnable() {
			@Override
			public void run() {
				evaluations.get(position).setStatus(2);
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 打开我的采购的采购详情
	 * @param position
	 * @param groupNo
	 */
	private void openMyPurchaseDetail(int position,long groupNo){
		activity.evaluationStatus=position;//设置点击的position
		Intent intent=new Intent(activity, PurchaseDetail_ForMyPurchase_Activity.class);
		// The group number travels as a string under the detail screen's own extra key.
		intent.putExtra(PurchaseDetail_ForMyPurchase_Activity.EXTRA_PURCHASE_ID, String.valueOf(groupNo));
		activity.startActivity(intent);
	}
	
	/**
	 * * 打开采购详情
	 */
	private void openPurchaseDetail(int position,long grounpNo,int userBidId) {
		activity.evaluationStatus=position;//设置点击的position
		Intent intent = new Intent();
		intent.setClass(activity, PurchaseDetailActivity.class);
		// The detail screen receives a bean carrying only the group number and bid id, plus view
		// type 1, under these literal extra keys.
		NewPurchaseAdapterBean purchasebBeaan = new NewPurchaseAdapterBean();
		purchasebBeaan.groupNo= String.valueOf(grounpNo);
		purchasebBeaan.userBidId=userBidId;
		intent.putExtra("extra_beanUserPurchaseInfo", purchasebBeaan);
		intent.putExtra("extra_viewType", 1);
		activity.startActivity(intent);
	}
}
