/*
 * Reads vehicle, category and brand reference data from the local teldefen_category.db SQLite
 * database, and runs batches of SQL statements against it inside one transaction. Every query goes
 * through the inherited findAll and findFirst helpers with a WHERE clause built by string
 * concatenation. Text values are wrapped in single quotes after escapeQuotes, while codes and ids
 * are spliced in bare. Several lookups chain: a second-level category leads to its parent through
 * parentCode, a relation row's comma-separated brand ids fan out into one brand query each, and a
 * brand's relation rows lead to their parent categories.
 */
package com.teldefen.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.teldefen.db.BrandEntityBean_11;
import com.teldefen.db.CategoryAllOneBean;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryArticlesOneBean;
import com.teldefen.db.CategoryArticlesTwoBean;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.db.CategoryMaintain_brand_relatin_Entity_Bean;
import com.teldefen.db.Categorybrand_Maintain_relatin_Entity_Two_Bean_11;
import com.teldefen.db.ChildListOneBean;
import com.teldefen.db.ChildListThreeBean_11;
import com.teldefen.db.ChildListTwoBean_11;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryDbPresenter extends DatabaseHelper {
    private static final String TAG="DBpresenter";
    /**
     * Opened on the private LastTime preferences file by initPreferences; it stays null when the
     * no-argument constructor is used, as does prefsEditor.
     */
    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;


    /**
     * Set only by the Context constructor, which needs it to open the preferences.
     */
    private Context context;

    public CategoryDbPresenter() {
        super("teldefen_category.db");
    }

    public CategoryDbPresenter(Context context) {
        super("teldefen_category.db");
        this.context = context;
        initPreferences();
    }

    private void initPreferences() {
        prefs=context.getSharedPreferences("LastTime",context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
    }

    /* doubles single quotes so the value stays inside a quoted SQL literal */
    private static String escapeQuotes(String value) {
        // For example O'Neil becomes O''Neil, which keeps a quoted literal such as 'O''Neil'
        // closed. A null value passes through unchanged, and string concatenation then writes it
        // as the bare text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Only the code, name and logo columns are requested, so the other fields of each returned
     * bean are left unfilled.
     */
    public List<ChildListOneBean> loadCarBrands() {
        return findAll("teldefen_category.db", "car_brand_new", ChildListOneBean.class, new String[]{"logoCode", "logoName", "logo"}, null, null, null, null, null);
    }

    /**
     * Builds one inner list per brand, in the same order as carBrands, with one series query per
     * brand. Index i of the result therefore belongs to carBrands.get(i), and an empty input gives
     * an empty outer list.
     */
    public List<List<ChildListTwoBean_11>> loadSeriesByBrands(List<ChildListOneBean> carBrands) {
        List<List<ChildListTwoBean_11>> carSeries=new ArrayList<>();
        for (int i=0; i<carBrands.size(); i++) {
            carSeries.add(findAll("teldefen_category.db", "car_series_new", ChildListTwoBean_11.class, null, "logoCode = '" + escapeQuotes(carBrands.get(i).logoCode) + "'", null, null, null, null));
        }
        return carSeries;
    }



    /**
     * Each parent's categoryCode is appended without quotes, so the codes are expected to be
     * numeric literals. The inner lists stay aligned with the order of maintainOne.
     */
    public static List<List<CategoryMaintainTwoBean_11>> loadMaintainSubCategories(List<CategoryMaintainOneBean_11> maintainOne) {
        List<List<CategoryMaintainTwoBean_11>> maintainTwos=new ArrayList<>();
        for (int i=0; i<maintainOne.size(); i++) {
            maintainTwos.add(findAll("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "parentCode = " + maintainOne.get(i).categoryCode, null, null, null, null));
        }
        return maintainTwos;
    }

    public static List<ChildListThreeBean_11> loadModelsBySeries(String seriesCode) {
        return findAll("teldefen_category.db", "car_models_series", ChildListThreeBean_11.class, null, "seriesCode = '" + escapeQuotes(seriesCode) + "'", null, null, null, null);
    }

    public static ChildListTwoBean_11 findSeries(String seriesCode) {
        return (ChildListTwoBean_11) findFirst("teldefen_category.db", "car_series_new", ChildListTwoBean_11.class, null, "seriesCode = '" + escapeQuotes(seriesCode) + "'", null, null, null, null);
    }


    /**
     * Picks the table from type: 1 gives maintain second-level categories, 2 gives all-category
     * second-level entries, 3 gives article categories and 4 gives brands. Any other type, or a
     * missing row, returns the empty string. For example, type 4 with code "12" queries brandId
     * =12 and returns that row's brandName. Only type 3 quotes and escapes the code.
     */
    public static String getNameByType(int type, String code) {
        String typeName="";
        switch (type) {
            case 2:
                CategoryAllTwoBean_11 categoryAllTwo=(CategoryAllTwoBean_11) findFirst("teldefen_category.db", CategoryAllTwoBean_11.class, null, "categoryCode = " + code, null, null, null, null);
                if (categoryAllTwo != null) {
                    typeName=categoryAllTwo.categoryName;
                }
                break;
            case 1:
                CategoryMaintainTwoBean_11 categoryMaintainTwo=(CategoryMaintainTwoBean_11) findFirst("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "categoryCode =" + code, null, null, null, null);
                if (categoryMaintainTwo != null) {
                    typeName=categoryMaintainTwo.categoryName;
                }
                break;
            case 3:
                CategoryArticlesTwoBean article=(CategoryArticlesTwoBean) findFirst("teldefen_category.db", CategoryArticlesTwoBean.class, null, "categoryCode = '" + escapeQuotes(code) + "'", null, null, null, null);
                if (article != null) {
                    typeName=article.categoryName;
                }
                break;
            case 4:
                BrandEntityBean_11 brandEntity=(BrandEntityBean_11) findFirst("teldefen_category.db", BrandEntityBean_11.class, null, "brandId =" + code, null, null, null, null);
                if (brandEntity != null) {
                    typeName=brandEntity.brandName;
                }
                break;
        }
        return typeName;
    }

    /**
     * The % on both sides makes this a substring match, so a search for oil also finds a name such
     * as Engine oil.
     */
    public static List<CategoryAllTwoBean_11> searchAllTwoCategories(String str) {
        return findAll("teldefen_category.db", CategoryAllTwoBean_11.class, null, "categoryName LIKE '%" + escapeQuotes(str) + "%'", null, null, null, null);
    }

    public static CategoryAllTwoBean_11 findAllTwoByCode(String parentCode) {
        return (CategoryAllTwoBean_11) findFirst("teldefen_category.db", CategoryAllTwoBean_11.class, null, "categoryCode = " + parentCode, null, null, null, null);
    }

    public static CategoryAllTwoBean_11 findAllTwoByName(String name) {
        return (CategoryAllTwoBean_11) findFirst("teldefen_category.db", CategoryAllTwoBean_11.class, null, "categoryName ='" + escapeQuotes(name) + "'", null, null, null, null);
    }

    public static CategoryMaintainTwoBean_11 findMaintainTwoByName(String name) {
        return (CategoryMaintainTwoBean_11) findFirst("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "categoryName ='" + escapeQuotes(name) + "'", null, null, null, null);
    }

    public static List<CategoryMaintainTwoBean_11> searchMaintainTwoCategories(String str) {
        return findAll("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "categoryName LIKE '%" + escapeQuotes(str) + "%'", null, null, null, null);
    }

    /**
     * Unlike findAllOneByCode, this returns only the category name and reads it straight off the
     * lookup result.
     */
    public static String getAllOneName(String parentCode) {
        CategoryAllOneBean allOne=(CategoryAllOneBean) findFirst("teldefen_category.db", CategoryAllOneBean.class, null, "categoryCode = " + parentCode, null, null, null, null);
        return allOne.categoryName;
    }

    public static CategoryAllOneBean findAllOneByCode(String parentCode) {
        return (CategoryAllOneBean) findFirst("teldefen_category.db", CategoryAllOneBean.class, null, "categoryCode = " + parentCode, null, null, null, null);
    }

    public String getMaintainOneName(String parentCode) {
        CategoryMaintainOneBean_11 maintainOne=(CategoryMaintainOneBean_11) findFirst("teldefen_category.db", CategoryMaintainOneBean_11.class, null, "categoryCode = " + parentCode, null, null, null, null);
        return maintainOne.categoryName;
    }

    /*
     * find categories from db
     * */
    public static List<BrandEntityBean_11> loadAllBrands() {
        return findAll("teldefen_category.db", BrandEntityBean_11.class, null, null, null, null, null, null);
    }

    public static List<CategoryAllOneBean> loadAllOneCategories() {
        return findAll("teldefen_category.db", CategoryAllOneBean.class, null, null, null, null, null, null);
    }

    public static List<CategoryAllTwoBean_11> loadAllTwoByParent(String parentCode) {
        return findAll("teldefen_category.db", CategoryAllTwoBean_11.class, null, "parentCode = " + parentCode, null, null, null, null);
    }

    public static List<CategoryMaintainOneBean_11> loadMaintainOneCategories() {
        return findAll("teldefen_category.db", CategoryMaintainOneBean_11.class, null, null, null, null, null, null);
    }

    public static List<CategoryMaintainTwoBean_11> loadMaintainTwoByParent(String parentCode) {
        return findAll("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "parentCode = " + parentCode, null, null, null, null);
    }

    /**
     * Two lookups in sequence: the second-level row found by its code supplies parentCode, and
     * that value is used as the categoryCode of the first-level row. Returns null when the
     * second-level code has no row.
     */
    public static CategoryMaintainOneBean_11 findMaintainOneByTwoCode(String categoryCode) {
        CategoryMaintainTwoBean_11 maintainTwo=(CategoryMaintainTwoBean_11) findFirst("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "categoryCode = " + categoryCode, null, null, null, null);
        if (maintainTwo != null) {
            CategoryMaintainOneBean_11 maintainOne=(CategoryMaintainOneBean_11) findFirst("teldefen_category.db", CategoryMaintainOneBean_11.class, null, "categoryCode = " + maintainTwo.parentCode, null, null, null, null);
            return maintainOne;
        }
        return null;
    }

    /**
     * Same two-step parent lookup as findMaintainOneByTwoCode, but the child row is matched by its
     * escaped, quoted name.
     */
    public static CategoryMaintainOneBean_11 findMaintainOneByTwoName(String categoryName) {
        CategoryMaintainTwoBean_11 maintainTwo=(CategoryMaintainTwoBean_11) findFirst("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "categoryName = '" + escapeQuotes(categoryName) + "'", null, null, null, null);
        if (maintainTwo != null) {
            CategoryMaintainOneBean_11 maintainOne=(CategoryMaintainOneBean_11) findFirst("teldefen_category.db", CategoryMaintainOneBean_11.class, null, "categoryCode = " + maintainTwo.parentCode, null, null, null, null);
            return maintainOne;
        }
        return null;
    }

    public List<CategoryArticlesOneBean> loadArticleOneCategories() {
        return findAll("teldefen_category.db", CategoryArticlesOneBean.class, null, null, null, null, null, null);
    }

    public List<CategoryArticlesTwoBean> loadArticleTwoByParent(String parentCode) {
        return findAll("teldefen_category.db", CategoryArticlesTwoBean.class, null, "parentCode = " + parentCode, null, null, null, null);
    }

    /**
     * Returns an empty list when the category has no relation row. Otherwise it issues one brand
     * query per id in the relation's brandIds field.
     */
    public static List<BrandEntityBean_11> loadBrandsForCategory(String categoryCode) {
        List<BrandEntityBean_11> brandList=new ArrayList<>();
        CategoryMaintain_brand_relatin_Entity_Bean brandRelHead=(CategoryMaintain_brand_relatin_Entity_Bean) findFirst("teldefen_category.db", CategoryMaintain_brand_relatin_Entity_Bean.class, null, "categoryCode = " + categoryCode, null, null, null, null);
        if (brandRelHead != null) {
            // For example, brandIds "3,7" splits into "3" and "7", giving queries brandId = 3 and
            // brandId = 7. Each result is added as returned, so list positions follow the order of
            // the ids.
            String[] brandIdAs=brandRelHead.brandIds.split(",");
            for (int i=0; i<brandIdAs.length; i++) {
                BrandEntityBean_11 brand=(BrandEntityBean_11) findFirst("teldefen_category.db", BrandEntityBean_11.class, null, "brandId = " + brandIdAs[i], null, null, null, null);
                brandList.add(brand);
            }
        }
        return brandList;
    }

    /**
     * The relation rows returned here are the input that loadMaintainOneByRelations expects, which
     * then maps each row's parentCode to a first-level category.
     */
    public static List<Categorybrand_Maintain_relatin_Entity_Two_Bean_11> loadBrandRelationsByBrand(String brandId) {
        return findAll("teldefen_category.db", Categorybrand_Maintain_relatin_Entity_Two_Bean_11.class, null, "brandId = " + brandId, null, null, null, null);
    }

    /**
     * Makes one lookup per relation, keyed on that relation's parentCode. When several relations
     * share a parent, the same category appears once for each of them.
     */
    public static List<CategoryMaintainOneBean_11> loadMaintainOneByRelations(List<Categorybrand_Maintain_relatin_Entity_Two_Bean_11> relations) {
        List<CategoryMaintainOneBean_11> maintainOneList=new ArrayList<>();
        for (int i=0; i<relations.size(); i++) {
            CategoryMaintainOneBean_11 maintainOne=(CategoryMaintainOneBean_11) findFirst("teldefen_category.db", CategoryMaintainOneBean_11.class, null, "categoryCode = " + relations.get(i).parentCode, null, null, null, null);
            maintainOneList.add(maintainOne);
        }
        return maintainOneList;
    }

    public static List<CategoryMaintainTwoBean_11> loadMaintainTwoByCodes(String parentCodes) {

        List<CategoryMaintainTwoBean_11> maintainTwoList=new ArrayList<>();
        // A string of 17 characters or fewer is treated as a single code and used whole. A longer
        // one, such as 1001,1002,1003,1004 (19 characters), is split on commas into four separate
        // lookups.
        if (parentCodes.length() <= 17) {
            CategoryMaintainTwoBean_11 maintainTwo=(CategoryMaintainTwoBean_11) findFirst("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "categoryCode = " + parentCodes, null, null, null, null);
            maintainTwoList.add(maintainTwo);
        } else {
            String[] parentCodeAs=parentCodes.split(",");
            for (int i=0; i<parentCodeAs.length; i++) {
                CategoryMaintainTwoBean_11 maintainTwo=(CategoryMaintainTwoBean_11) findFirst("teldefen_category.db", CategoryMaintainTwoBean_11.class, null, "categoryCode = " + parentCodeAs[i], null, null, null, null);
                maintainTwoList.add(maintainTwo);
            }
        }
        return maintainTwoList;
    }

    /*批量執行sql*/
    public boolean executeStatements(String[] statements) {
        // Starts as true and only the catch block flips it to false, so true here means success.
        boolean failed=true;
        SQLiteDatabase db=getDatabase();
        db.beginTransaction();
        try {
            for (String sql : statements) {
                db.execSQL(sql);
                LogUtils.e(TAG,"sql"+sql);
            }
            // This is reached only when no statement threw. If it is skipped, endTransaction rolls
            // back every statement in the batch, including those that had already run.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            failed=false;
            LogUtils.e(TAG,"eeee"+e.getMessage());
        } finally {
            // endTransaction has to come before close. The database is closed after every call,
            // whether or not the batch succeeded.
            db.endTransaction();
            db.close();
        }
        return failed;
    }
}
