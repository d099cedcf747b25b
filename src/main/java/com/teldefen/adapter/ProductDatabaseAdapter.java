/*
 * Shows product library entries with an image, a title and a joined list of model names, and
 * exposes each row's purchase button through one shared listener. Typed getters cast the base
 * adapter's items to ProductAdapterBean, and the generic overrides at the end route back through
 * them.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ProductAdapterBean;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * 商品库的适配器
 */
public class ProductDatabaseAdapter extends AbstractBaseAdapter{

	public ProductDatabaseAdapter(Context context,ViewGroup emptyView) {
    	super(context,emptyView);
    }
	
    public ProductAdapterBean getProduct(int position) {
		// Calls super directly, so it does not loop through the getItemAt override below, which
		// itself calls this method.
		return (ProductAdapterBean) super.getItemAt(position);
	}

	@SuppressWarnings("unchecked")
	public List<ProductAdapterBean> getProducts() {
		return (List<ProductAdapterBean>) super.getItems();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder;
		if (convertView == null) {
			holder = new ProductViewHolder();
			convertView = inflater.inflate(R.layout.goods_database_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.modelText = (TextView) convertView.findViewById(R.id.tv_auto_apply);
			holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.img_icon);

			holder.purchaseButton =(LinearLayout) convertView.findViewById(R.id.img_purchase_car);
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

	class ProductViewHolder {
		public TextView modelText;
		public TextView titleText;
		public SimpleDraweeView iconView;
		public LinearLayout purchaseButton;
		
		void bind(int position) {
			ProductAdapterBean product = getProduct(position);
			
			if (StringUtils.isNotEmpty(product.url)){
				ImageHelper.loadImage(iconView,product.url);
			} else {
				// An empty url clears the image, so a recycled row does not keep the previous
				// product's picture.
				iconView.setImageURI((Uri) null);
			}
			// The product goes into the button's tag so the shared itemClickListener can tell
			// which product was tapped. The field's current value is attached at bind time, so a
			// listener assigned later reaches only rows bound after that.
			purchaseButton.setOnClickListener(itemClickListener);
			purchaseButton.setTag(product);
            
			titleText.setText(product.productTitle);
			
			String logonameAll = "";
			// Comma-separated names are joined with slashes: "A,B" gives "A/B". A value of just
			// "," splits into no parts and leaves nameAll empty, and the length check then keeps
			// substring from being called with -1.
			if (product.modelLogoName != null && product.modelLogoName.length()>0) {
				String[] appModels = product.modelLogoName.split(",");
				String nameAll = "";
				for (int i = 0; i < appModels.length; i++) {//获取所有内容
					nameAll=nameAll+appModels[i]+"/";
				}
				if (nameAll.length() > 0) {
					logonameAll = nameAll.substring(0,nameAll.length()-1);
				}
			}
			modelText.setText(logonameAll);
		}
	}

    @Override
    public Collection getItems() {
        return getProducts();
    }
    
    @Override
	public AdapterBean getItemAt(int position) {
		return getProduct(position);
	}
    
    @Override
    public Object getItem(int position) {
    	return getProduct(position);
    }
    
    //img_purchase_car 按钮的监听器，tag 为对应商品
  	public View.OnClickListener itemClickListener;
}
