/*
 * Runs the chat side of the one-key purchase flow. Each public action shows the ActivityHelper
 * loading state, calls a ServiceManager endpoint with a ProxyCallback, and on success either
 * updates chat messages or opens the next screen. Publishing a purchase goes through
 * markBeginRelease, which sets the isClickBeginRelease extra on the clicked message and on
 * received BeginAskRelease messages, then notifies EventBus subscribers. submitPurchaseRelease
 * chains two requests, while openPurchaseDetail and openOrderConfirm turn server data into
 * Intents. Private helpers convert the server's picture and category JSON arrays.
 */
package com.bellatro.client.android.jmessage.chat.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.MessageUpdateBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.One_StepEntity;
import com.teldefen.adapter.bean.ProductCategory;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.teldefen.app.release.ReleaseDemandNewActivity;
import com.teldefen.presenter.PurchaseDetail_ForMyPurchase_Presenter;
import com.google.gson.Gson;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.adapter.ChatMessageAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.custommsg.CustomMsgType;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.keyboard.QiniuUploader;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一键下单辅助类
 */
public class ChatPurchaseHelper {

    /**
     * Empty body: binding plain message content leaves the holder as it is, and the bind methods
     * below are empty the same way.
     */
    public static final void bindMessageContent(ChatMessageAdapter adapter, ChatMessageAdapter.MessageViewHolder holder, MessageContent content) {

    }

    public static void bindMessageBean(ChatMessageAdapter chatMessageAdapter, ChatMessageAdapter.MessageViewHolder viewHolder, MessageContent content, ImMessageBean messgaeBean) {

    }

    public static final void bindImageContent(ChatMessageAdapter adapter, ChatMessageAdapter.MessageViewHolder holder, MessageContent content) {

    }

    public static final void bindLocationContent(ChatMessageAdapter adapter, ChatMessageAdapter.MessageViewHolder holder, MessageContent content) {

    }

    public static final void bindCardContent(ChatMessageAdapter chatMessageAdapter, ChatMessageAdapter.MessageViewHolder viewHolder, MessageContent content) {

    }

    /**
     * Empty body, so a click routed here has no effect on the message view.
     */
    public static final void handleViewClick(ChatMessageAdapter adapter, ChatMessageAdapter.MessageViewHolder holder, View anchorView, Message message) {

    }

    /**
     * 底层消息 View 长按事件
     */
    public static final void handleViewLongClick(ChatMessageAdapter adapter, ChatMessageAdapter.MessageViewHolder holder, View anchorView, Message message) {

    }

    /**
     * Asks the server to generate a one-key purchase, sending messageUserId as a decimal string.
     * On success it flags the messages, posts this callback's run() to handler to restyle the
     * holder's exclaim text, and fires MessageUpdateBean(0). On failure it shows a 发送失败 error
     * dialog. Both result branches end by dismissing the loading indicator.
     */
    public static void publishPurchase(final Handler handler, List<Message> messages, Message message, final ActivityHelper activityHelper, final ChatMessageAdapter.MessageViewHolder holder, final Conversation conversation, long messageUserId) {
        activityHelper.showLoading();
        activityHelper.getServiceManager().generateOneKeyPurchase(String.valueOf(messageUserId), new ProxyCallback() {

            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                handleResult((ImApiResponse) o, responseData);
            }
            public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess()) {
                    ChatPurchaseHelper.markBeginRelease(messages, message, conversation);
                    // handler.post takes a Runnable, so the anonymous ProxyCallback is itself one;
                    // run() below executes through the handler's looper and not inline in
                    // handleResult.
                    handler.post(this);
                    EventBus.getDefault().post(new MessageUpdateBean(0));
                } else {
                    activityHelper.showErrorDialog(result, "发送失败");
                }
                activityHelper.dismissLoading();
            }

            public void onError(Exception error) {
                activityHelper.handleError(error);
            }

            // Turns the exclaim label into a grey 正在发布.... status with a transparent background
            // and 5dp of horizontal padding, converted with the screen density.
            public void run() {
                holder.exclaimTextView.setBackgroundColor(Color.TRANSPARENT);
                holder.exclaimTextView.setText("正在发布....");
                holder.exclaimTextView.setTextColor(Color.parseColor("#808080"));
                holder.exclaimTextView.setPadding(DisplayUtil.dip2px(5F, holder.exclaimTextView.getContext().getResources().getDisplayMetrics().density), 0, DisplayUtil.dip2px(5F, holder.exclaimTextView.getContext().getResources().getDisplayMetrics().density), 0);
            }
        });
    }

    /**
     * Sets the boolean extra isClickBeginRelease to true on message and on each received message
     * whose custom type code is JMSGCustomMsgType_BeginAskRelease. The in-memory content changes
     * even without a conversation; updateMessageExtra persists the change only when conversation
     * is non-null. A null message or a null list is skipped, so passing a null message flags only
     * the list, as submitPurchaseRelease does.
     */
    public static void markBeginRelease(List<Message> messages, Message message, Conversation conversation) {
        if (message != null) {
            message.getContent().setBooleanExtra("isClickBeginRelease", true);
            if (conversation != null) {
                conversation.updateMessageExtra(message, "isClickBeginRelease", true);
            }
        }
        if (messages != null) {
            Message tmpBean;
            Iterator iterator = messages.iterator();
            // Runs until hasNext() is false; null entries, sent messages and other custom types
            // are left untouched.
            do {
                if (!iterator.hasNext()) {
                    break;
                }

                tmpBean = (Message) iterator.next();
                if (tmpBean != null && tmpBean.getDirect() == MessageDirect.receive && ImHelper.CustomMsgHelper.getCustomMsgType(tmpBean.getContent()) == CustomMsgType.JMSGCustomMsgType_BeginAskRelease.code) {
                    tmpBean.getContent().setBooleanExtra("isClickBeginRelease", true);
                    if (conversation != null) {
                        conversation.updateMessageExtra(tmpBean, "isClickBeginRelease", true);
                    }
                }
            } while (true);
        }
    }

    /**
     * Releases a purchase in two chained requests. First, getOneKeyPurchaseDetail(messageBootom)
     * loads its stored fields; then requestData resubmits them together with the picture URLs and
     * messageUserId. If the second call succeeds, received BeginAskRelease messages are flagged,
     * MessageUpdateBean(1) is posted and the raw response is saved on imMessageBean's message. If
     * it fails, the OK button is restored. If the first call fails, 请求订单详情错误 is shown and nothing
     * is submitted.
     */
    public static void submitPurchaseRelease(final List<Message> messageList, final Handler handler, final ImMessageBean imMessageBean, final ActivityHelper activityHelper, final ChatMessageAdapter.MessageViewHolder holder, final Conversation conversation, String messageBootom, final long messageUserId) {
        activityHelper.showLoading();
        activityHelper.getServiceManager().getOneKeyPurchaseDetail(messageBootom, new ProxyCallback() {

            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                handleResult((ImApiResponse) o, responseData);
            }
            public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess()) {
                    // Missing string fields default to empty strings; note that the server key for
                    // the area is spelled areaID.
                    String carModelCode = result.dataObject.optString("carModelCode", "");
                    String carModelName = result.dataObject.optString("carModelName", "");
                    String purchaseDesc = result.dataObject.optString("purchaseDesc", "");
                    String areaId = result.dataObject.optString("areaID", "");
                    JSONArray productCategoryListArray = result.dataObject.optJSONArray("detailList");
                    JSONArray normalPicArray = result.dataObject.optJSONArray("pics");
                    String vinCode = result.dataObject.optString("vinCode", "");

                    // picUrls stays empty when pics is absent or has no entries; otherwise it is a
                    // serialized JSON array of the url values, e.g. [{"url":"a.jpg"}] gives
                    // ["a.jpg"].
                    String picUrls = "";
                    if (normalPicArray != null && normalPicArray.length() != 0) {
                        picUrls = buildPicUrls(normalPicArray);
                    }

                    // Loading is shown again for the second request. Its own callback dismisses
                    // it, and the outer dismissLoading below runs once requestData has been
                    // called.
                    activityHelper.showLoading();

                    activityHelper.getServiceManager().requestData(carModelCode, carModelName, purchaseDesc, areaId, productCategoryListArray.toString(), picUrls, vinCode, messageBootom, messageUserId, new ProxyCallback() {

                        @Override
                        public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                            handleResult((ImApiResponse) o, responseData);
                        }
                        public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                            activityHelper.dismissLoading();
                            if (result.isSuccess()) {
                                // Passing null as the message flags only the received
                                // BeginAskRelease messages in messageList.
                                markBeginRelease(messageList, null, conversation);
                                EventBus.getDefault().post(new MessageUpdateBean(1));

                                // The whole raw response is kept as a string under
                                // release_purchase, in memory and, when a conversation exists,
                                // persistently.
                                String jsonMessage = result.rawData.toString();
                                imMessageBean.mJMessageObject.getContent().setStringExtra("release_purchase", jsonMessage);
                                if (conversation != null) {
                                    conversation.updateMessageExtra(imMessageBean.mJMessageObject, "release_purchase", jsonMessage);
                                }
                            } else {
                                // On failure the OK button comes back and the confirmation text is
                                // hidden; both changes are posted through the handler.
                                handler.post(new Runnable() {
                                    public void run() {
                                        holder.OkButton.setVisibility(View.VISIBLE);
                                        holder.isOkText.setVisibility(View.GONE);
                                    }
                                });
                                activityHelper.showErrorDialog(result, "发布失败");
                            }
                        }

                        public void onError(Exception error) {
                            super.onError(error);
                            activityHelper.handleError(error);
                        }
                    });
                } else {
                    activityHelper.showErrorDialog(result, "请求订单详情错误");
                }
                activityHelper.dismissLoading();
            }

            public void onError(Exception error) {
                super.onError(error);
                activityHelper.handleError(error);
            }
        });
    }

    /**
     * With a non-empty first argument, opens PurchaseDetail_ForMyPurchase_Activity with that
     * string under EXTRA_PURCHASE_ID and makes no request. Otherwise it fetches the one-key
     * purchase by messageBootom and opens ReleaseDemandNewActivity, passing a
     * NewPurchaseAdapterBean built from the response fields plus messageBootom and messgaeUserId.
     */
    public static void openPurchaseDetail(String productCategoryListJsonArray, final Context context, final ActivityHelper activityHelper, long messgaeUserId, String messageBootom) {
        if (StringUtils.isNotEmpty(productCategoryListJsonArray)) {
            Intent tmpIntent = new Intent(context, PurchaseDetail_ForMyPurchase_Activity.class);
            tmpIntent.putExtra(PurchaseDetail_ForMyPurchase_Presenter.EXTRA_PURCHASE_ID, productCategoryListJsonArray);
            context.startActivity(tmpIntent);
        } else {
            activityHelper.showLoading();
            activityHelper.getServiceManager().getOneKeyPurchaseDetail(messageBootom, new ProxyCallback() {

                @Override
                public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                    handleResult((ImApiResponse) o, responseData);
                }
                public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                    activityHelper.dismissLoading();
                    if (result.isSuccess()) {
                        String carModelCode = result.dataObject.optString("carModelCode", "");
                        String carModelName = result.dataObject.optString("carModelName", "");
                        String purchaseDesc = result.dataObject.optString("purchaseDesc", "");
                        String areaId = result.dataObject.optString("areaID", "");
                        JSONArray productCategoryListArray = result.dataObject.optJSONArray("detailList");
                        JSONArray normalPicArray = result.dataObject.optJSONArray("pics");
                        String vinCode = result.dataObject.optString("vinCode", "");

                        NewPurchaseAdapterBean mAdapterBean = new NewPurchaseAdapterBean();
                        mAdapterBean.carModelName = carModelName;
                        mAdapterBean.carModelCode = carModelCode;
                        mAdapterBean.purchaseDesc = purchaseDesc;
                        mAdapterBean.oneKeyPurchaseId = messageBootom;
                        mAdapterBean.vinCode = vinCode;
                        // areaID must arrive as a decimal integer string, because Integer.parseInt
                        // throws NumberFormatException for anything else, including the empty
                        // default.
                        mAdapterBean.areaID = Integer.parseInt(areaId);
                        mAdapterBean.messageUserId = messgaeUserId;
                        // Each detailList entry becomes one ProductCategory, in the same order.
                        mAdapterBean.productCategoryList = parseProductCategories(productCategoryListArray);

                        // Pictures are set only when pics has entries; each non-empty url is
                        // prefixed with QiniuUploader.baseUrl.
                        if (normalPicArray != null && normalPicArray.length() > 0) {
                            mAdapterBean.picutres = buildPicFullUrls(normalPicArray);
                        }

                        Intent tmpIntent = new Intent(context, ReleaseDemandNewActivity.class);
                        tmpIntent.putExtra("extra_beanUserPurchaseInfo", mAdapterBean);
                        context.startActivity(tmpIntent);
                    } else {
                        activityHelper.showErrorDialog(result, "请求订单详情错误");
                    }
                }

                public void onError(Exception error) {
                    super.onError(error);
                    activityHelper.handleError(error);
                }
            });
        }
    }

    /**
     * Loads the one-key order for the uid stored on mView under R.id.tag_user_uid; that tag must
     * be a Long, since it is cast and unboxed. On success the raw JSON is parsed with Gson into
     * One_StepEntity and flattened into ShoppingCartProductBeans grouped by store ID.
     * OrderConfirmActivity receives the map as extra_hashMapStoreProduct. On failure 获取商品详情失败 is
     * shown.
     */
    public static final void openOrderConfirm(ChatMessageAdapter chatMessageAdapter, final ActivityHelper activityHelper, ChatMessageAdapter.MessageViewHolder viewHolder, View mView, Message message) {
        long messageUserId = (Long) mView.getTag(R.id.tag_user_uid);
        activityHelper.showLoading();
        activityHelper.getServiceManager().getOneKeyOrderDetail(String.valueOf(messageUserId), new ProxyCallback() {
            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                handleResult((ImApiResponse) o, responseData);
            }
            public void handleResult(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess()) {
                    String jsonResult = result.rawJson.toString();
                    One_StepEntity mOne_StepEntity = new Gson().fromJson(jsonResult, One_StepEntity.class);
                    HashMap<Long, List<ShoppingCartProductBean>> hashMapStoreProduct = new HashMap<>();
                    // Each supplier gets one new list holding one bean per bid, and each put
                    // stores that same list under the supplier's storeID, so the map ends up
                    // holding the full list. Example: a supplier with storeID 12 and two bids maps
                    // 12 to a two-bean list. A supplier with no bids adds no key, and when two
                    // suppliers share a storeID only the later list is kept.
                    for (int i = 0; i < mOne_StepEntity.data.supplierList.size(); i++) {
                        List<ShoppingCartProductBean> productBeans = new ArrayList<>();
                        for (int j = 0; j < mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.size(); j++) {
                            // The store name falls back to the profile name when storeTitle is
                            // empty. The unit is fixed to 件, and the order-level oneKeyOrderID and
                            // alreadyUsed are copied into every bean.
                            ShoppingCartProductBean bean = new ShoppingCartProductBean(mOne_StepEntity.data.supplierList.get(i).profile.store.storeID,
                                    StringUtils.isNotEmpty(mOne_StepEntity.data.supplierList.get(i).profile.store.storeTitle) ? mOne_StepEntity.data.supplierList.get(i).profile.store.storeTitle : mOne_StepEntity.data.supplierList.get(i).profile.name,
                                    0, mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.get(j).userBidId,
                                    "", mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.get(j).categoryTitle,
                                    mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.get(j).price, "件",
                                    mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.get(j).count,
                                    mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.get(j).originalPrice,
                                    mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.get(j).bidDesc,
                                    mOne_StepEntity.data.supplierList.get(i).profile.isSellSign,
                                    mOne_StepEntity.data.supplierList.get(i).profile.isCashTag,
                                    mOne_StepEntity.data.oneKeyOrderID,
                                    mOne_StepEntity.data.supplierList.get(i).userBidPurchaseType.get(j).oneKeyOrderDetailID,
                                    mOne_StepEntity.data.alreadyUsed);
                            productBeans.add(bean);
                            hashMapStoreProduct.put(bean.storeId, productBeans);
                        }
                    }
                    Intent mIntent = new Intent(activityHelper.getActivity(), OrderConfirmActivity.class);
                    mIntent.putExtra("extra_hashMapStoreProduct", hashMapStoreProduct);
                    activityHelper.getActivity().startActivity(mIntent);
                } else {
                    activityHelper.showResponseError(result, "获取商品详情失败");
                }
                activityHelper.dismissLoading();
            }

            public void onError(Exception error) {
                activityHelper.handleError(error);
            }
        });
    }

    /**
     * Collects the non-empty url field of each entry into a new JSONArray and returns it
     * serialized; entries without a url are dropped. Example: [{"url":"a.jpg"},{}] becomes
     * ["a.jpg"].
     */
    private static String buildPicUrls(JSONArray array) {
        JSONArray picArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject tmpJsonObject = array.optJSONObject(i);
            String urlString = tmpJsonObject.optString("url", "");
            if (StringUtils.isNotEmpty(urlString)) {
                picArray.put(urlString);
            }
        }
        return picArray.toString();
    }

    // 解析商品类型
    private static ArrayList<ProductCategory> parseProductCategories(JSONArray array) {
        // Keeps array order, building one ProductCategory per entry with its JSONObject
        // constructor.
        ArrayList<ProductCategory> productCategories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject tmpObject = array.optJSONObject(i);
            ProductCategory productCategory = new ProductCategory(tmpObject);
            productCategories.add(productCategory);
        }
        return productCategories;
    }

    // 解析普通图片
    private static ArrayList<String> buildPicFullUrls(JSONArray array) {
        // Filters the same way as buildPicUrls but returns a list of full URLs: a url of a.jpg
        // becomes QiniuUploader.baseUrl followed by a.jpg.
        ArrayList<String> pictures = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject tmpJsonObject = array.optJSONObject(i);
            String urlString = tmpJsonObject.optString("url", "");
            if (StringUtils.isNotEmpty(urlString)) {
                pictures.add(QiniuUploader.baseUrl + urlString);
            }
        }
        return pictures;
    }
}
