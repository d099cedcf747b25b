/*
 * Keeps shopping-cart products in a per-user table of a local database through static
 * DatabaseHelper calls, matching rows by productId. setUserId must run first, because it builds
 * the table name that every other method passes along; until then tableName is null. save merges a
 * product into an existing row by adding quantities, update overwrites a row, removeByProductId
 * deletes one, and loadAll, groupByStore and count read the table.
 */
package main.com.bellatro.order_lib.cart;

import java.util.ArrayList;
import java.util.Iterator;

import com.bellatro.client.android.db.DatabaseHelper;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;

public class ShoppingCartStore {
    private static final String dbName = "shopping_cart_infos.db";
    private static final String TABLE_NAME = "shopping_cart_infos";
    /**
     * Null until setUserId sets a new id, then "shopping_cart_infos_u" plus the id.
     */
    private static String tableName = null;

    /**
     * Starts at 0, so a first call of setUserId(0) changes nothing and leaves tableName null.
     */
    private static long userId = 0;

    public static void setUserId(long userId) {
        // Acts only when the id changes, so repeated calls for the same user skip ensureTable.
        // Example: id 42 selects table "shopping_cart_infos_u42".
        if (ShoppingCartStore.userId != userId){
            ShoppingCartStore.userId = userId;
            tableName = TABLE_NAME + "_u" + ShoppingCartStore.userId;
            DatabaseHelper.ensureTable(getDbName(), ShoppingCartProductBean.class, -1L, tableName);
        }
    }

    public static String getDbName() {
        return dbName;
    }

    public static void save(ShoppingCartProductBean shoppingCartProductBean){
        if (shoppingCartProductBean != null){
            // Looks up a stored row with the same productId to decide between inserting and
            // merging; a null bean is ignored.
            ShoppingCartProductBean shoppingCartProductDb = (ShoppingCartProductBean) DatabaseHelper.findFirst(getDbName(), tableName, ShoppingCartProductBean.class, null, "productId = ?", new String[]{String.valueOf(shoppingCartProductBean.productId)}, null, null, null);
            if(shoppingCartProductDb == null){
                DatabaseHelper.insertRow(getDbName(), tableName, shoppingCartProductBean.toContentValues());
            }else {
                // Merge example: stored quantity 2 plus incoming 3 sets the passed bean's own
                // orderQuantity to 5, and the stored row then takes all of that bean's values.
                int orderNumber = shoppingCartProductBean.orderQuantity;
                shoppingCartProductBean.orderQuantity = orderNumber + shoppingCartProductDb.orderQuantity;
                DatabaseHelper.updateRows(getDbName(), tableName, shoppingCartProductBean.toContentValues(), "productId = ?", new String[]{String.valueOf(shoppingCartProductBean.productId)});
            }
        }
    }

    public static void removeByProductId(long productId) {
        DatabaseHelper.deleteRows(getDbName(), tableName, "productId = ?", new String[]{String.valueOf(productId)});
    }

    public static void update(ShoppingCartProductBean shoppingCartProductBean){
        // Writes the bean's values over the row with its productId as they are, without adding
        // quantities as save does.
        DatabaseHelper.updateRows(getDbName(), tableName, shoppingCartProductBean.toContentValues(), "productId = ?", new String[]{String.valueOf(shoppingCartProductBean.productId)});
    }
    public static ArrayList<ShoppingCartProductBean> loadAll(){
       return DatabaseHelper.findAll(getDbName(), tableName, ShoppingCartProductBean.class, null, null, null, "storeId", null, null);
    }
    public static ArrayList<ArrayList<ShoppingCartProductBean>> groupByStore(ArrayList<ShoppingCartProductBean> shoppingCartProductBeanArrayList) {
        ArrayList<ArrayList<ShoppingCartProductBean>> shoppingCartProductBeans = new ArrayList<>();
        ShoppingCartProductBean childShoppingCartBean = null;
        // Runs one query per input item, so the result holds one list per item, not per store: two
        // items from store 7 give two identical lists. Empty input gives an empty result, and a
        // null list throws NullPointerException.
        for (Iterator<ShoppingCartProductBean> iterator = shoppingCartProductBeanArrayList.iterator(); iterator.hasNext(); ) {
            childShoppingCartBean = iterator.next();
            // The input item supplies only its storeId; the list contents come fresh from the
            // table.
            shoppingCartProductBeans.add(DatabaseHelper.findAll(getDbName(), tableName, ShoppingCartProductBean.class, null, "storeId = ?", new String[]{String.valueOf(childShoppingCartBean.storeId)}, null, null, null));
        }
        return shoppingCartProductBeans;
    }

    public static int count(){
        // Counts table rows with no filter; rows written through save are merged by productId, so
        // a product added twice still counts once.
        return DatabaseHelper.countRows(getDbName(), tableName,null,null);
    }

}
