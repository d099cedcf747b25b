/*
 * Collects a rejection reason, plus images when requireImage is set, in a bottom popup over a
 * dimmed activity. xUtils injects the views, and ImagePicker manages the image grid and uploads.
 * On submit, the trimmed reason must be non-empty and, when images are required, at least one
 * image key must exist. Any image not yet uploaded is uploaded, one per pass, and submission
 * starts again after each upload. Finally the reason and image keys go to the RejectListener.
 */
package main.com.bellatro.order_lib.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.keyboard.ImagePicker;
import com.bellatro.client.android.jmessage.chat.view.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.e.a.d.e;
import com.e.a.b.j;

import java.util.List;

import org.json.JSONObject;

public class RejectReasonPopupWindow extends PopupWindow {

    private AbstractBaseActivity activity;
    /**
     * If no listener is set, submission still validates and uploads but delivers nothing.
     */
    private RejectListener listener;

    @ViewInject(R.id.et_reject_reason)
    private EditText rejectReasonInput;

    public ImagePicker picAdapter;

    @ViewInject(R.id.gridview)
    private NoScrollGridView imageGrid;

    @ViewInject(R.id.tv_submit)
    private TextView submitView;

    /**
     * Controls both the grid's visibility and whether at least one image key is required.
     */
    private boolean requireImage;

    private final View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String reason = rejectReasonInput.getText().toString().trim();
            if (StringUtils.isEmpty(reason)) {
                activity.getPhotoHelper().showToast(R.string.input_reject_reason);
                return;
            }

            if (requireImage) {
                if (picAdapter.getImageKeys().isEmpty()) {
                    activity.getPhotoHelper().showToast("必须上传图片");
                    return;
                }
            }

            // 先上传未上传成功的图片，上传完成后重新提交
            for (GridImageAdapterBean bean : picAdapter.getBeans()) {
                if (!bean.mIsUploadSuccess) {
                    picAdapter.uploadBean(bean, true, new e() {
                        @Override
                        public void a(String s, j uploadResult, JSONObject jsonObject) {
                            if (uploadResult.a()) {
                                submitListener.onClick(v);
                            }
                        }
                    });
                    return;
                }
            }

            if (listener != null) {
                listener.onReasonSubmit(reason, picAdapter.getImageKeys());
            }
        }
    };

    public RejectReasonPopupWindow(AbstractBaseActivity activity, boolean requireImage) {
        this.activity = activity;
        this.requireImage = requireImage;
        View dialogView = this.activity.getLayoutInflater().inflate(R.layout.pop_reject, null);

        // Must run before imageGrid and submitView are used below, since they stay null until
        // injected.
        ViewUtils.inject(this, dialogView);

        // Hidden when no images are required.
        imageGrid.setVisibility(this.requireImage ? View.VISIBLE : View.GONE);
        picAdapter = new ImagePicker(this.activity, dialogView, 19,
                R.drawable.ic_add_pic, R.drawable.ic_add_pic, R.drawable.ic_add_pic, R.drawable.ic_add_pic);

        submitView.setOnClickListener(submitListener);

        setFocusable(true);
        // 需要添加此项属性，back键和menu键才会起作用
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.dialogStyle);
        // The dismiss listener restores the window alpha and dim flag that showPopup applies.
        setOnDismissListener(dismissListener);
        setContentView(dialogView);
    }

    public void setRejectListener(RejectListener listener) {
        this.listener = listener;
    }

    /**
     * Dims the activity window to 0.48 alpha, then anchors the popup at the bottom of the decor
     * view.
     */
    public void showPopup() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.48f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        super.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp1 = activity.getWindow().getAttributes();
            lp1.alpha = 1.0f;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp1);
        }
    };

    /**
     * Receives the trimmed reason and the picker's image keys once every image has been uploaded.
     */
    public interface RejectListener {
        public void onReasonSubmit(String reason, List<String> paths);
    }
}
