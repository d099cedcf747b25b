/*
 * Form for a payment account made of an account string and a payee name. It is in add mode when no
 * "bank_card" extra is passed, and in edit mode when one is, which prefills both fields. Save
 * validates the trimmed input, shows loading and sends it through getUserService().requestData
 * with the edit flag. The callback dismisses loading and on success either opens MyBankActivity
 * for a MyWalletActivity caller or finishes. A text watcher warns as soon as the account contains
 * Chinese characters.
 */
package main.com.bellatro.order_lib.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.com.bellatro.order_lib.activity.mywallet.MyWalletActivity;
import main.com.bellatro.order_lib.adapter.bean.BankCardModel;

import org.json.JSONException;

/**
 * 添加支付宝账户
 */
public class AddZhiFuBaoActivity extends AbstractBaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * These views are filled by xUtils view injection; the layout is set before super.onCreate,
     * and the fields are first used after it returns.
     */
    @ViewInject(R.id.input_phone)
    EditText accountEdit;// 支付宝账号
    @ViewInject(R.id.input_name)
    EditText nameEdit;// 收款人姓名
    @ViewInject(R.id.btn_save)
    Button saveButton;

    /**
     * Becomes true only when fillForm receives a card, and is passed to requestData alongside the
     * trimmed fields.
     */
    private boolean isEditing;
    private BankCardModel editingCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.addzhifubao_act);
        super.onCreate(savedInstanceState);

        getDialogHelper().showBackButton();
        editingCard = (BankCardModel) getIntent().getSerializableExtra("bank_card");
        getDialogHelper().titleView.setText(editingCard == null ? "添加账户" : "修改账户");
        saveButton.setOnClickListener(this);
        accountEdit.addTextChangedListener(this);
        // 填充老数据
        fillForm(editingCard);
    }

    // 填充老数据
    private void fillForm(BankCardModel card) {
        if (card != null) {
            accountEdit.setText(card.account);
            nameEdit.setText(card.name);
            isEditing = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:// 保存按钮
                if (isInputValid()) {
                    getPhotoHelper().showLoading();
                    getUserService().requestData(accountEdit.getText().toString().trim(),
                            nameEdit.getText().toString().trim(), isEditing, new ProxyCallback() {

                                @Override
                                public void onFinish(Object object, ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                                    handleFinish((ImApiResponse) object, responseData);
                                }

                                // The superclass onFinish runs before loading is dismissed and the
                                // result handled.
                                public void handleFinish(ImApiResponse response, ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                                    super.onFinish(response, responseData);
                                    getPhotoHelper().dismissLoading();
                                    if (response.isSuccess()) {
                                        // Started from MyWalletActivity, success shows a toast and
                                        // opens MyBankActivity without finishing; from any other
                                        // caller it just finishes.
                                        if (getParentActivityClassName().equals(MyWalletActivity.class.getName())) {
                                            // 账户添加/编辑成功
                                            getPhotoHelper().showToast("添加成功");
                                            startActivity((new Intent(AddZhiFuBaoActivity.this, MyBankActivity.class)));
                                        } else {
                                            finish();
                                        }
                                    } else {
                                        // Failure hands the response and a fallback message to
                                        // showResponseError, and the form stays open.
                                        getPhotoHelper().showResponseError(response, "保存失败");
                                    }
                                }

                                @Override
                                public void onError(Exception error) {
                                    super.onError(error);
                                    getPhotoHelper().handleError(error);
                                }

                            });
                }
                break;
            default:
                break;
        }
    }

    // 是否合法
    private boolean isInputValid() {
        // Checks in order, one toast per click: empty account, Chinese characters, neither an
        // email nor an 11-digit number, then empty name. "12345678901" passes as a number, while
        // "user@mail" fails both patterns because its domain has no dot-separated suffix.
        boolean isable = false;
        if (StringUtils.isEmpty(accountEdit.getText().toString().trim())) {
            getPhotoHelper().showToast("请输入支付宝账号");
        } else if (containsChinese(accountEdit.getText().toString().trim())) {
            getPhotoHelper().showToast("请输入正确的支付宝账号");
        } else if (!isEmailAddress(accountEdit.getText().toString().trim()) && !isPhoneNumber(accountEdit.getText().toString().trim())) {
            getPhotoHelper().showToast("请输入正确的支付宝账号");
        } else if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
            getPhotoHelper().showToast("请输入支付宝姓名");
        } else {
            isable = true;
        }
        return isable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, so each keystroke while a Chinese character is present repeats the
        // toast; it only warns and does not alter the text.
        if (StringUtils.isNotEmpty(s.toString()) && containsChinese(s.toString())) {
            getPhotoHelper().showToast("请输入正确的支付宝账号");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 检测是否有中文
     */
    public boolean containsChinese(String MObile) {
        // Stops at the first character in the Unicode CJK unified ideographs range 0x4E00 to
        // 0x9FA5; full-width Chinese punctuation falls outside it.
        boolean flag = false;
        char[] ch = MObile.toCharArray();
        for (char c : ch) {
            if (c >= 0x4e00 && c <= 0x9fa5) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 验证手机号码是否正确（11位数字）
     */
    public boolean isPhoneNumber(String mobiles) {
        // Digits only and exactly 11 characters: "12345" and "1234567890a" both fail.
        return mobiles.matches("[0-9]+") && mobiles.length() == 11;
    }

    /**
     * 验证邮箱号码是否正确
     */
    public boolean isEmailAddress(String emails) {
        if (emails == null) {
            return false;
        }
        String strPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(emails);

        return m.matches();
    }
}
