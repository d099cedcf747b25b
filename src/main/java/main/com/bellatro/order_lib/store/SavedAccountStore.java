package main.com.bellatro.order_lib.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account holder last entered for a bank card (name, phone, id card number), kept in private
 * prefs so the add-card form can fill them in again; logout saves empty values.
 */
public final class SavedAccountStore {

    private static final String PREFS_NAME = "saved_account";

    private final SharedPreferences prefs;

    private SavedAccountStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SavedAccountStore getInstance(Context context) {
        return new SavedAccountStore(context);
    }

    public void save(String name, String phone, String idCardNo) {
        prefs.edit().putString("name", name).putString("phone", phone).putString("idCardNo", idCardNo).apply();
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }

    public String getIdCardNo() {
        return prefs.getString("idCardNo", "");
    }
}
