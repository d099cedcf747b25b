// Stand-in for the backend's user accounts (wallets): balances and their records, kept in memory.
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One balance and one list of records per user id, for the server it belongs to. The order routes
 * credit a seller when a buyer confirms receipt of an order paid online, and move refunded money
 * back to the buyer; the wallet routes read balances and records here and add their own. A record
 * has the fields of the app's deal history: charge (signed), createDT, recordCode,
 * userAccountTransactionType (1 money in, 2 money out), processStatus (1 trade, 5 refund, 20
 * after-sales), tradeAmount, tradeFee, commission.
 */
public class Ledger {

    public static final int TRADE = 1;
    public static final int REFUND = 5;
    public static final int AFTER_SALE = 20;

    private static final Map<BackendServer, Ledger> INSTANCES = new WeakHashMap<>();

    private final Map<Long, Double> balances = new ConcurrentHashMap<>();
    private final Map<Long, List<JSONObject>> records = new ConcurrentHashMap<>();

    /** The ledger of this server, made on first use. */
    public static synchronized Ledger of(BackendServer s) {
        Ledger l = INSTANCES.get(s);
        if (l == null) {
            l = new Ledger();
            INSTANCES.put(s, l);
        }
        return l;
    }

    public double balance(long uid) {
        Double b = balances.get(uid);
        return b == null ? 0 : b;
    }

    /** The user's records, newest first. */
    public List<JSONObject> records(long uid) {
        List<JSONObject> list = records.get(uid);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            List<JSONObject> copy = new ArrayList<>(list);
            Collections.reverse(copy);
            return copy;
        }
    }

    /** Adds charge (negative takes money out) to the balance and records it. */
    public synchronized JSONObject add(long uid, double charge, String recordCode, int processStatus, double tradeAmount) {
        balances.put(uid, Math.round((balance(uid) + charge) * 100) / 100.0);
        try {
            JSONObject r = new JSONObject().put("charge", charge)
                    .put("createDT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                    .put("recordCode", recordCode).put("userAccountTransactionType", charge >= 0 ? 1 : 2)
                    .put("processStatus", processStatus).put("tradeAmount", tradeAmount).put("tradeFee", 0)
                    .put("commission", 0);
            List<JSONObject> list = records.get(uid);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<JSONObject>());
                records.put(uid, list);
            }
            list.add(r);
            return r;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
