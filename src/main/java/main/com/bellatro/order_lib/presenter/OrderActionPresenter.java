/*
 * Carries out order actions through the user service of any AbstractBaseActivity, showing progress
 * and errors through that activity's photo helper. remindShipment, agreeRefund and deleteOrder
 * first post a confirm dialog to the activity's mainHandler, and only its positive button sends
 * the request; the other actions send at once. Responses come back in ProxyCallback objects.
 * Successes reach the caller's StatusCallback, a toast or an event-bus post. Failed responses go
 * to showResponseError or showErrorDialog, and exceptions go to handleError. Subclasses pass their
 * own activity and callback into these methods.
 */
package main.com.bellatro.order_lib.presenter;

import static com.bellatro.client.android.keyboard.ActivityHelper.CANCEL_CLICK_LISTENER;

import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;

import java.util.ArrayList;

import main.com.bellatro.order_lib.activity.order.CancelOrderActivity;
import main.com.bellatro.order_lib.activity.order.OrderDetailActivity;
import main.com.bellatro.order_lib.adapter.bean.EventTempEntity;
import main.com.bellatro.order_lib.listener.ChatCallbacks.StatusCallback;

public class OrderActionPresenter {
    //提醒发货
    public void remindShipment(final AbstractBaseActivity activity, String orderFormId, final StatusCallback callback) {
        Runnable proc = new Runnable() {
            @Override
            public void run() {
                //提醒
                final CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitle(R.string.order_remind_dialog_title);
                dialog.setMessage(activity.getString(R.string.order_remind_dialog_message));
                dialog.setCancelable(false);
                // The negative button uses the shared CANCEL_CLICK_LISTENER, so only the positive
                // button triggers the request.
                dialog.setNegativeButton(R.string.text_cancel, CANCEL_CLICK_LISTENER);
                dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        activity.getPhotoHelper().showLoading();
                        activity.getUserService().fetchData(orderFormId, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {

                            @Override
                            public void onFinish(ImApiResponse data, com.bellatro.client.android.service.RequestCallback
                                    .ResponseData responseData) {
                                if (data.isSuccess()) {
                                    callback.onStatusChanged(data, true);
                                    activity.getPhotoHelper().showToast("提醒发货成功");
                                } else {
                                    activity.getPhotoHelper().showResponseError(data, "提醒发货失败");
                                }
                                activity.getPhotoHelper().dismissLoading();
                            }

                            @Override
                            public void onError(Exception e) {
                                activity.getPhotoHelper().dismissLoading();
                                activity.getPhotoHelper().handleError(e);
                            }
                        });
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        };
        activity.mainHandler.post(proc);
    }

    //同意退款
    public void agreeRefund(final AbstractBaseActivity activity, final String orderFormId, final StatusCallback callback) {
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //确认
                final CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitle(R.string.order_confirm_dialog_title);
                dialog.setMessage(activity.getString(R.string.order_confirm_dialog_message));
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.text_cancel, CANCEL_CLICK_LISTENER);
                dialog.setPositiveButton(activity.getString(R.string.order_confirm_dialog_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        activity.getUserService().hasData(orderFormId, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {

                            @Override
                            public void onFinish(ImApiResponse data, com.bellatro.client.android.service.RequestCallback
                                    .ResponseData responseData) {
                                // On success the callback receives data.isSuccess(), which is true
                                // inside this branch. The failure branch only shows the response
                                // error.
                                if (data.isSuccess()) {
                                    //同意退款成功
                                    activity.getPhotoHelper().dismissLoading();
                                    callback.onStatusChanged(data, data.isSuccess());
                                } else {
                                    activity.getPhotoHelper().showResponseError(data, "同意退款失败");
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                activity.getPhotoHelper().dismissLoading();
                                activity.getPhotoHelper().handleError(e);
                            }

                        });

                    }

                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }

        });

    }

    //提醒
    public void remindOrder(final AbstractBaseActivity activity, String orderFormId) {
        activity.getPhotoHelper().showLoading();
        activity.getUserService().modifyData(orderFormId, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {

            @Override
            public void onFinish(ImApiResponse data,
                          com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {
                // Loading is dismissed before branching, so both the toast and the error dialog
                // appear without it.
                activity.getPhotoHelper().dismissLoading();
                if (data.isSuccess()) {
                    activity.getPhotoHelper().showToast("提醒成功");
                } else {
                    activity.getPhotoHelper().showErrorDialog(data, "提醒失败请重试");
                }
            }

            @Override
            public void onError(Exception e) {
                activity.getPhotoHelper().handleError(e);
            }

        });
    }

    /**
     * Confirms the deletion, then passes isBuyer along with formId to the boolean overload of
     * requestData. On success the callback gets true and a toast is shown.
     */
    public void deleteOrder(final AbstractBaseActivity activity, final boolean isBuyer, final String formId, final StatusCallback callback) {
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 删除订单
                final CommonDialog dialog = new CommonDialog(activity);
                dialog.setMessage(R.string.order_text_isdel_order);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.text_cancel, CANCEL_CLICK_LISTENER);
                dialog.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        activity.getUserService().requestData(isBuyer, formId, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {

                            @Override
                            public void onFinish(ImApiResponse data,
                                          com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {
                                if (data.isSuccess()) {
                                    callback.onStatusChanged(data, true);
                                    activity.getPhotoHelper().showToast("删除成功");
                                    // Only a detail screen is closed after deletion. Any other
                                    // activity stays open and learns of the change only through
                                    // the callback.
                                    if (activity instanceof OrderDetailActivity) {
                                        activity.finish();
                                    }
                                } else {
                                    activity.getPhotoHelper().showResponseError(data, "删除失败");
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                activity.getPhotoHelper().handleError(e);
                            }

                        });
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

    }

    /**
     * Shows loading and hands the caller's own callback straight to toggleData. That callback
     * therefore receives the response directly and is responsible for dismissing the loading.
     */
    public void loadOrder(final AbstractBaseActivity activity, String randomKey, ProxyCallback<ImApiResponse> callback) {
        activity.getPhotoHelper().showLoading();
        activity.getUserService().toggleData(randomKey, callback);
    }

    //发货
    public void shipOrder(final AbstractBaseActivity activity, String orderId) {
        activity.getPhotoHelper().showLoading();
        // This requestData overload is selected by its String, String, ArrayList and callback
        // argument types, here filled with an empty string and an empty list. Other methods in
        // this file call different overloads with the same name.
        activity.getUserService().requestData(orderId, "", new ArrayList<String>(),
                new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onFinish(ImApiResponse data,
                                  com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {
                        activity.getPhotoHelper().dismissLoading();
                        if (data.isSuccess()) {
                            // Unlike the event in CancelOrderPresenter, this one carries a message
                            // and false as its last flag, and isBuyer is not assigned.
                            EventTempEntity tempEntity = new EventTempEntity(true, "发货成功", false, false);
                            EventBus.getDefault().post(tempEntity);
                        } else {
                            activity.getPhotoHelper().showResponseError(data, "发货失败请重试");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.getPhotoHelper().dismissLoading();
                        activity.getPhotoHelper().handleError(e);
                    }

                });
    }

    //取消订单
    public void cancelOrder(final AbstractBaseActivity activity, String randomKey, final StatusCallback callback) {
        activity.getPhotoHelper().showLoading();
        activity.getUserService().deleteData(randomKey, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {

            @Override
            public void onFinish(final ImApiResponse data,
                          com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {
                if (data.isSuccess()) {
                    callback.onStatusChanged(data, true);
                    Intent intent = new Intent();
                    intent.setClass(activity, CancelOrderActivity.class);
                    // randomKey is captured by the anonymous callback, so it must stay effectively
                    // final.
                    intent.putExtra("order_key", randomKey);

                    activity.startActivity(intent);
                } else {
                    activity.getPhotoHelper().showResponseError(data, "取消订单失败");
                }

                // Loading is dismissed after both branches, which includes after the new activity
                // has been started.
                activity.getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                activity.getPhotoHelper().dismissLoading();
                activity.getPhotoHelper().handleError(e);
            }

        });

    }
}
