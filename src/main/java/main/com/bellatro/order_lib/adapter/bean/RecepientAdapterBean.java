/*
 * Models one consignee entry built either from a JSON object, using 0 or empty-string defaults for
 * missing keys, or from explicit values; convertData turns a JSON array into a list of these and
 * skips empty entries.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货人【列表】适配器数据模型对象（RecepientAdapterBean）
 */
public class RecepientAdapterBean extends AbstractBaseAdapter.AdapterBean
{
    private static final long serialVersionUID = 8176143301651934338L;

    public long recepientID;

    public long guid;

    public String name;
    public String mobile;
    public int areaID;
    public String detail;

    public RecepientAdapterBean(JSONObject json)
    {
        this.recepientID = JSONUtils.getLong(json, "recepientID", 0);
        this.guid = JSONUtils.getLong(json, "guid", 0);

        this.areaID = JSONUtils.getInt(json, "areaID", 0);

        this.name = JSONUtils.getString(json, "name", "");
        this.mobile = JSONUtils.getString(json, "mobile", "");
        this.detail = JSONUtils.getString(json, "detail", "");
    }

    /**
     * Copies the arguments as given; unlike the JSON constructor, it does not replace null strings
     * with empty ones.
     */
    public RecepientAdapterBean(long recepientID, long guid, int areaID,
                                String name, String mobile, String detail)
    {
        this.recepientID = recepientID;
        this.guid = guid;

        this.areaID = areaID;

        this.name = name;
        this.mobile = mobile;
        this.detail = detail;
    }

    /**
     * 转换为RecepientAdapterBean数据结构
     */
    public static final ArrayList<RecepientAdapterBean> convertData(
            JSONArray recepients)
    {
        // This list is returned even when parsing fails, so callers get an empty or partly filled
        // list rather than null.
        ArrayList<RecepientAdapterBean> newData = new ArrayList<RecepientAdapterBean>();
        try
        {
            // When isNotEmpty rejects the array, the loop is skipped and the empty list comes
            // back.
            if (JSONUtils.isNotEmpty(recepients))
            {
                JSONObject recepient;
                for (int i = 0; i < recepients.length(); i++)
                {
                    recepient = recepients.getJSONObject(i);

                    if (JSONUtils.isNotEmpty(recepient))
                    {
                        newData.add(new RecepientAdapterBean(recepient));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // A JSONException, for example when element 2 is not an object, ends the whole loop;
            // entries 0 and 1 that were already added stay in the result.
            e.printStackTrace();
        }
        return newData;
    }

}
