/*
 * Bottom-anchored, full-screen popup that shows a commodity's name, price, stock and picture with
 * a quantity editor. On confirm it either opens order confirmation or saves the product to the
 * local shopping cart. show casts the constructor's Context to Activity to reach its decor view,
 * so that context must be an Activity. actionType 1 starts OrderConfirmActivity with a one-store
 * map, and 2 saves through ShoppingCartStore, notifies the listener and shows a toast. Any other
 * value only dismisses the popup once the quantity is non-zero.
 */
package com.teldefen.popup2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.image.ImageHelper;
import com.teldefen.util.ToastUtil;
import com.teldefen.widget.NumEditer;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

public class CommodityPreBuyPopup extends PopupWindow {
	
    private View contentView;
    private Context context;
    
    @SuppressLint("SetTextI18n")
	public CommodityPreBuyPopup(final Context context, final CommodityModel commodity, final int actionType, final AddToCartListener listener) {
		super(context);
		this.context = context;
		contentView = View.inflate(context, R.layout.commodity_pre_buy_popup, null);
		final TextView commodityNameTv = (TextView) contentView.findViewById(R.id.commodity_name_tv);
		final TextView commodityPriceTv = (TextView) contentView.findViewById(R.id.commodity_price_tv);
		final TextView commoditySaveCountTv = (TextView) contentView.findViewById(R.id.commodity_save_count_tv);
		final SimpleDraweeView commodityIconView = (SimpleDraweeView) contentView.findViewById(R.id.commodity_icon_iv);
		final Button closeBtn = (Button) contentView.findViewById(R.id.close_btn);
		final Button confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);
		final NumEditer numEditer = (NumEditer) contentView.findViewById(R.id.num_editer);
		// A null commodity leaves the labels as they were inflated from the layout. The confirm
		// handler then only closes the popup once the quantity is non-zero.
		if(commodity!=null){
			commodityNameTv.setText(commodity.getProductName());
			commodityPriceTv.setText(commodity.getPrice()+"");
			// The stock value fills the format placeholder in text_commodity_save_count.
			commoditySaveCountTv.setText(String.format(context.getResources().getString(R.string.text_commodity_save_count), commodity.getStock()));
			if(commodity.getPicture()!=null){
				ImageHelper.loadImage(commodityIconView, commodity.getPicture());
			}
			
		}
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A quantity of 0 blocks confirmation and keeps the popup open, showing a toast
				// built from text_cant_down with 0.
				if(numEditer.getResult() == 0){
					ToastUtil.show(context, String.format(context.getResources().getString(R.string.text_cant_down), 0));
					return;
				}
				// Without a commodity there is nothing to order, so the popup only closes.
				if(commodity == null){
					dismiss();
					return;
				}
				// The quantity is read from numEditer at the moment of the tap, and the unit is
				// fixed to 件.
				ShoppingCartProductBean product = new ShoppingCartProductBean(commodity.getStoreID(), commodity.getStoreTitle(), commodity.getProductID(), 
						commodity.getUserBidID(), commodity.getPicture(), commodity.getProductName(), Double.valueOf(commodity.getPrice()),"件", 
						numEditer.getResult(), commodity.getOriginalPrice(), commodity.getShadowTag(), commodity.getIsCashTag());
				// 1：直接下单，2：加入购物车
				if(actionType == 1){
					// OrderConfirmActivity receives products grouped by store id. A direct buy is
					// a single store holding a one-item list, e.g. {storeId → [product]}.
					HashMap<Long, List<ShoppingCartProductBean>> hashMapStoreProduct = new HashMap<Long, List<ShoppingCartProductBean>>();
					List<ShoppingCartProductBean> shoppingCartProductBeans = new ArrayList<ShoppingCartProductBean>();
					shoppingCartProductBeans.add(product);
					hashMapStoreProduct.put(product.storeId, shoppingCartProductBeans);
					Intent intent = new Intent(context, OrderConfirmActivity.class);
					// HashMap goes in as a Serializable extra, so every list element is serialized
					// with it when the intent is delivered.
					intent.putExtra("extra_hashMapStoreProduct", hashMapStoreProduct);
		            context.startActivity(intent);
				}else if(actionType == 2){
					ShoppingCartStore.save(product);
					// The listener is optional and is called only after the product has been
					// saved.
					if(listener!=null){
						listener.onAddToCart();
					}
					ToastUtil.showToast(context, R.string.text_order_already_add_shopping_cart);
				}
				// Reached for both action types and for any other value, so a confirmed, non-zero,
				// non-null order always closes the popup.
				dismiss();
			}
		});
        
        this.setFocusable(true);                  //设置窗体为获取焦点
        // A background drawable is set so the focusable popup can be dismissed by an outside touch
        // or the back key.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE lets the window resize when the soft keyboard opens for the quantity
        // editor.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setContentView(contentView);
	}
	
    public void show() {
        // Anchored at the bottom of the decor view with no offset.
        showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    
    public interface AddToCartListener{
		public void onAddToCart();
	}
}
