/*
 * Bottom popup offering three choices for a purchase request: quote directly, quote by picking
 * from the commodity list, or cancel. Direct quoting is refused with a toast when the signed-in
 * user owns the purchase. Otherwise QuotedPriceActivity starts with the buyer account, purchase
 * id, category type and the whole bean. show2 anchors the popup to the activity's decor view.
 */
package com.teldefen.popup2;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.commodity.ui.CommodityListActivity;
import com.teldefen.app.purchase.QuotedPriceActivity;
import com.bellatro.client.android.app.AbstractBaseActivity;

public class QuotePopup extends PopupWindow {

    private AbstractBaseActivity activity;

    public QuotePopup(final AbstractBaseActivity activity, final NewPurchaseAdapterBean purchase) {
        super(activity);
        this.activity = activity;
        View view = View.inflate(activity, R.layout.popup_quoted, null);
        Button quoteBtn = (Button) view.findViewById(R.id.quote_btn);
        Button quoteFromCommodityBtn = (Button) view.findViewById(R.id.quote_from_commodity_btn);
        Button cannelBtn = (Button) view.findViewById(R.id.cannel_btn);

        quoteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasToken is checked first, so a user without a token always proceeds, even if
                // the userID values happen to match.
                if(activity.getUserInfo().hasToken() && purchase.userID==activity.getUserInfo().userID){ //不能对自己商品报价
                    Toast.makeText(activity, R.string.text_no_bid_my_info, Toast.LENGTH_SHORT).show();
                }else{
                    //跳转到报价页面
                    Intent intent = new Intent(activity, QuotedPriceActivity.class);
                    intent.putExtra("extra_stringUserPhone", purchase.userAccount);
                    intent.putExtra("extra_intUserPurchaseId", purchase.userPurchaseId);
                    intent.putExtra("extra_categoryType", purchase.categoryType);
                    intent.putExtra("extraIsObj", purchase);
                    activity.startActivity(intent);
                    // Only this branch dismisses, so after the own-purchase toast the popup stays
                    // open and the user can still pick another option.
                    dismiss();
                }
            }
        });
        quoteFromCommodityBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到商品列表页面
                Intent intent = new Intent(activity, CommodityListActivity.class);
                // Only the bean is passed here. CommodityListActivity gets none of the separate
                // account, id or category extras.
                intent.putExtra("extraIsObj", purchase);
                activity.startActivity(intent);
                dismiss();
            }
        });
        cannelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setFocusable(true);// 设置窗体为获取焦点
        // The background drawable lets the focusable popup be dismissed by an outside touch or the
        // back key.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setContentView(view);
    }

    public void show2() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
