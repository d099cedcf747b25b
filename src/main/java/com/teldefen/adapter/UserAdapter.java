/*
 * Lists users from the AbstractBaseAdapter base data as rows whose action button and extra content
 * depend on a mode fixed at construction. getView injects annotated views into a ViewHolder and
 * calls its bind, which sets the shared fields and then branches on mode. Mode 0 adds a
 * main-category line, an add-friend button and up to three product thumbnails sized from the
 * screen width. Mode 1 turns the button into a send-message button wired to the chat data manager.
 * Mode 2 shows an audit message and an agree button whose look follows the request's deal status.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.UserBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import main.com.bellatro.order_lib.image.ImageViews;

import java.util.Collection;
import java.util.List;

public class UserAdapter extends AbstractBaseAdapter {

    // 0表示加为好友 1.发消息按钮 2.同意和拒绝按钮
    private int mode = 0;

    /**
     * 加为好友按钮事件
     */
    public View.OnClickListener onAddFriendClickListener;

    /**
     * 同意按钮事件
     */
    public View.OnClickListener onAgreeClickListener;


    /**
     * Side length in pixels of each square product thumbnail, computed once in the constructor
     * from the screen width.
     */
    private int itemWidth;


    public UserAdapter(Context context, ViewGroup parentContainer, int mode) {
        super(context, parentContainer);

        this.mode = mode;

        Resources resources = this.context.getResources();
        float density = resources.getDisplayMetrics().density;
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        // Three thumbnails share the screen width minus a 38dp margin converted to pixels. If that
        // margin comes to 114 px on a 1080 px screen, each thumbnail is (1080 - 114) / 3 = 322 px,
        // and the integer division drops any remainder.
        int unit = DisplayUtil.dip2px(38, density);

        // 每张图片大小
        itemWidth = (screenWidth - unit) / 3;
    }

    /**
     * Every base accessor routes through getUser or getUserList, so each item in the base list
     * must be a UserBean or the cast throws ClassCastException.
     */
    @Override
    public AdapterBean getItemAt(int position) {
        return getUser(position);
    }


    @Override
    public Collection getItems() {
        return getUserList();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }


    public UserBean getUser(int position) {
        return (UserBean) super.getItemAt(position);
    }

    public List<UserBean> getUserList() {
        return (List<UserBean>) super.getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // inject fills each @ViewInject field by looking up its id in the inflated row; the holder
        // is then kept in the tag so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.user_item, parent, false);
            if (convertView != null) {
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(position);
        return convertView;
    }


    private final class ViewHolder {
        @ViewInject(R.id.image)
        SimpleDraweeView avatarView;
        @ViewInject(R.id.text_name)
        TextView nameView;
        @ViewInject(R.id.text_company)
        TextView companyView;
        @ViewInject(R.id.text_city_name)
        TextView cityNameView;

        @ViewInject(R.id.text_add_contact)
        TextView addContactView;

        @ViewInject(R.id.txt_category_list)
        TextView categoryListView;
        @ViewInject(R.id.text_tag_buyer)
        TextView tagBuyerView;

        // 采购，报价，成交信息
        @ViewInject(R.id.rb_start)
        RatingBar ratingBar;
        @ViewInject(R.id.text_purchase_count)
        TextView purchaseCountView;

        // 产品图片
        @ViewInject(R.id.view_image)
        ViewGroup viewImageContainer;
        @ViewInject(R.id.image1)
        SimpleDraweeView image1View;
        @ViewInject(R.id.image2)
        SimpleDraweeView image2View;
        @ViewInject(R.id.image3)
        SimpleDraweeView image3View;
        @ViewInject(R.id.text_price1)
        TextView price1View;
        @ViewInject(R.id.text_price2)
        TextView price2View;
        @ViewInject(R.id.text_price3)
        TextView price3View;

        @ViewInject(R.id.auditingResult)
        TextView auditingResultView;


        @ViewInject(R.id.txt_name1)
        TextView productName1View;
        @ViewInject(R.id.txt_name2)
        TextView productName2View;
        @ViewInject(R.id.txt_name3)
        TextView productName3View;
        @ViewInject(R.id.text_success_count)
        TextView successCountView;


        void bindFriendButton(UserBean bean) {
            // Keyed tags carry the user's id and name on the button for the shared send-message
            // listener, and leave the plain tag, which bind sets to the bean, untouched.
            addContactView.setTag(R.id.tag_user_uid, bean.userID);
            addContactView.setTag(R.id.tag_uname, bean.name);
            addContactView.setText(R.string.text_usercontracts_send_msg);
            addContactView.setOnClickListener(UserAdapter.this.getChatDataManager().sendMessageClickListener);
        }

        /**
         * Makes one product slot visible as an itemWidth square and loads the picture resized to
         * that same size. The price is shown after a fullwidth yen sign, followed by the product
         * name. The layout params cast requires the image to sit inside a RelativeLayout.
         */
        @SuppressLint("SetTextI18n")
        void bindProductSlot(SimpleDraweeView imageView, TextView priceView, TextView productNameView, UserBean.StaticValue value) {
            imageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            imageView.setLayoutParams(params);
            ImageViews.setImageResized(imageView, value.pic, itemWidth, itemWidth);

            priceView.setVisibility(View.VISIBLE);
            priceView.setText("\uffe5" + NumberUtils.toThousandString(value.price));

            productNameView.setVisibility(View.VISIBLE);
            productNameView.setText(value.productName);
        }

        /**
         * Sets the fields shared by all modes first, then resets the mode-specific views and lets
         * the mode branch refine them, so a recycled row never keeps another mode's content.
         */
        @SuppressLint("SetTextI18n")
        void bind(int position) {
            UserBean bean = getUser(position);


            // 头像
            ImageViews.setImageResized(avatarView, bean.avatar, 96, 96);
            // 昵称
            nameView.setText(bean.name);

            companyView.setText(bean.storeTitle);

            // The city line is hidden when the area name is empty, though the address is still
            // written into it.
            cityNameView.setVisibility(StringUtils.isNotEmpty(bean.areaName) ? View.VISIBLE : View.GONE);
            cityNameView.setText(bean.areaName + " " + bean.address);


            // 星级
            ratingBar.setRating(bean.starNum);
            // Identity 0, 2 or 3 shows the purchase count; any other identity shows the bid count
            // instead.
            if (bean.identity == 0 || bean.identity == 2 || bean.identity == 3) {
                this.purchaseCountView.setText("采购 " + bean.purchaseNum);
            } else {
                this.purchaseCountView.setText("报价 " + bean.bidNum);
            }

            // 成交数量
            successCountView.setText("成交 " + bean.dealCount);

            addContactView.setVisibility(View.VISIBLE);
            // The whole bean rides on the button's plain tag, so a listener can recover the row's
            // user from the clicked view.
            addContactView.setTag(bean);

            tagBuyerView.setText(bean.identityName);

            // These three lines give the default visibility for each mode on every bind; the
            // branches below override them where a mode needs more.
            viewImageContainer.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

            auditingResultView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

            categoryListView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

            if (mode == 0) {

                // Refines the line above: in mode 0, the main-category line is still hidden when
                // the category name is empty.
                categoryListView.setVisibility(StringUtils.isEmpty(bean.categoryName) ? View.GONE : View.VISIBLE);
                categoryListView.setText("主营：" + bean.categoryName);

                // 加为好友按钮
                addContactView.setText("加为好友");
                // With no listener assigned, the button keeps whatever listener it already had.
                if (onAddFriendClickListener != null){
                    addContactView.setOnClickListener(onAddFriendClickListener);
                }

                // 推荐的产品，最多显示3个
                List<UserBean.StaticValue> staticValues = bean.productList;
                // All nine slot views are hidden first, so a recycled row shows no slot from a
                // previous user; the loop then binds one slot per product. With 2 products, slots
                // 1 and 2 are shown and slot 3 stays hidden. Products after the third reach the
                // default case and are ignored. A null or empty list hides the whole image
                // container.
                if (staticValues != null && staticValues.size() > 0) {
                    viewImageContainer.setVisibility(View.VISIBLE);
                    image1View.setVisibility(View.GONE);
                    image2View.setVisibility(View.GONE);
                    image3View.setVisibility(View.GONE);
                    price1View.setVisibility(View.GONE);
                    price2View.setVisibility(View.GONE);
                    price3View.setVisibility(View.GONE);
                    productName1View.setVisibility(View.GONE);
                    productName2View.setVisibility(View.GONE);
                    productName3View.setVisibility(View.GONE);

                    for (int c = 0; c < staticValues.size(); c++) {
                        UserBean.StaticValue value = staticValues.get(c);
                        switch (c) {
                            case 0:
                                // 绑定第一张图片
                                bindProductSlot(image1View, price1View, productName1View, value);
                                break;

                            case 1:
                                // 绑定第二张图片
                                bindProductSlot(image2View, price2View, productName2View, value);
                                break;

                            case 2:
                                // 绑定第三张图片
                                bindProductSlot(image3View, price3View, productName3View, value);
                                break;

                            default:
                                break;
                        }
                    }

                } else {
                    viewImageContainer.setVisibility(View.GONE);
                }

            } else if (mode == 1) {

                // 发消息按钮
                bindFriendButton(bean);
            } else if (mode == 2) {

                // 同意和拒绝是通一个按钮
                //通讯录-审核列表
                auditingResultView.setVisibility(StringUtils.isNotEmpty(bean.msg) ? View.VISIBLE : View.GONE);
                auditingResultView.setText(bean.msg);

                addContactView.setTag(bean);

                // Status 0 and 1 both show the orange agree button and attach onAgreeClickListener
                // when it is set. Status 2 (refused) and 3 (agreed) show a grey label with the
                // listener removed and clicks off. Any other status leaves the button as the
                // previous bind of that view left it.
                switch (bean.dealStatus) {
                    case 0:
                    case 1: {
                        // 可点击同意
                        addContactView.setText(R.string.text_usercontracts_agree1);
                        addContactView.setTextColor(Color.WHITE);
                        addContactView.setBackgroundResource(R.drawable.orange_button_background_round);
                        if (onAgreeClickListener != null){
                            addContactView.setOnClickListener(onAgreeClickListener);
                        }
                        break;
                    }
                    case 2: {
                        // 被拒绝
                        addContactView.setText(R.string.text_usercontracts_refuse1);
                        addContactView.setTextColor(ContextCompat.getColor(context, R.color.stalls_reason_color));
                        addContactView.setBackgroundResource(R.drawable.shape_gray_industry_button_background_round);
                        addContactView.setOnClickListener(null);
                        addContactView.setClickable(false);
                        break;
                    }
                    case 3: {
                        // 已同意
                        addContactView.setText(R.string.text_usercontracts_agree2);
                        addContactView.setTextColor(ContextCompat.getColor(context, R.color.stalls_reason_color));
                        addContactView.setBackgroundResource(R.drawable.shape_gray_industry_button_background_round);
                        addContactView.setOnClickListener(null);
                        addContactView.setClickable(false);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The view type comes straight from the bean's mViewType; with two declared types, it must be
     * 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        return this.getUser(position).mViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only rows of view type 0 are enabled, so type-1 rows cannot be clicked or selected in the
     * list.
     */
    @Override
    public boolean isEnabled(int position) {
        return (this.getItemViewType(position) == 0);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
