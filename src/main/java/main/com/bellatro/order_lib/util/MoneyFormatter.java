package main.com.bellatro.order_lib.util;

import com.bellatro.android.util.NumberUtils;

/**
 * Money and account texts of the wallet screens: amounts with thousands separators and two
 * decimals, account numbers with their middle hidden.
 */
public final class MoneyFormatter {

    private MoneyFormatter() {
    }

    /** 1234.5 gives "1,234.50". */
    public static String format(double amount) {
        return NumberUtils.toThousandSymbolStringWithZero(amount);
    }

    /** A card or account number, shown masked as formatAccount does. */
    public static String format(String account) {
        return formatAccount(account);
    }

    /** Keeps the first three and the last four characters: "13812345678" gives "138****5678". */
    public static String formatAccount(String account) {
        if (account == null) {
            return "";
        }
        if (account.length() <= 7) {
            return account;
        }
        return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
    }
}
