/*
 * Shows a city list mixed with letter header rows, where each CityNamesAdapterBean's mViewType
 * picks the layout: 0 gives a clickable city row and 1 a header row that cannot be clicked.
 * addCities appends entries in the order given. buildLetterIndex must run after the cities are in
 * place; it maps every letter of PinyinSideBar.WORDS to a row position, which getLetterPosition
 * then returns.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.CityNamesAdapterBean;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

public class CityAdapter extends BaseAdapter {
    private final ArrayList<CityNamesAdapterBean> cities = new ArrayList<>();
    private LayoutInflater inflater;
    private HashMap<String, Integer> letterIndex = new HashMap<>();

    /**
     * 进行拼音的排序
     */
    public static final Comparator<CityNamesAdapterBean> PINYIN_COMPARATOR = new Comparator<CityNamesAdapterBean>() {
        @Override
        public int compare(final CityNamesAdapterBean lhs, final CityNamesAdapterBean rhs) {
            return lhs.getNameLowerCasePinyin().compareTo(rhs.getNameLowerCasePinyin());
        }
    };


    public CityAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addCities(final Collection<? extends CityNamesAdapterBean> collection) {
        this.cities.addAll(collection);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(final int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public CityNamesAdapterBean getCity(final int position) {
        return cities.get(position);
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertview == null) {
            vh = new ViewHolder();
            //加入渲染类型
            switch (getItemViewType(position)) {
                // The two cases inflate different layouts, but each exposes a TextView with the id
                // text, so one ViewHolder type serves both.
                case 0:
                    convertview = this.inflater.inflate(R.layout.item_city_text, viewGroup, false);
                    vh.text = (TextView) convertview.findViewById(R.id.text);

                    break;
                case 1:
                    convertview = this.inflater.inflate(R.layout.text_word, viewGroup, false);
                    vh.text = (TextView) convertview.findViewById(R.id.text);
                default:
                    break;
            }
            convertview.setTag(vh);
        } else {
            vh = (ViewHolder) convertview.getTag();
        }

        vh.text.setText(getCity(position).mName);
        return convertview;
    }


    @Override
    public int getItemViewType(final int position) {
        return getCity(position).mViewType;
    }

    @Override
    public boolean isEnabled(final int position) {
        return this.getItemViewType(position) == 0;
    }

    @Override
    public int getViewTypeCount() {
        // mViewType must stay 0 or 1, because ListView requires each view type to be below this
        // count.
        return 2;
    }


    public void buildLetterIndex() {
        letterIndex.clear();
        for (int index = 0; index < PinyinSideBar.WORDS.length; index++) {
            letterIndex.put(PinyinSideBar.WORDS[index], 0);
        }
        for (int index = 0; index < getCount(); index++) {
            CityNamesAdapterBean cityNamesAdapterBean = getCity(index);
            if (cityNamesAdapterBean.mViewType == 1) {
                // Each header row maps its own name to its index, and a later header with the same
                // name overwrites an earlier one.
                letterIndex.put(cityNamesAdapterBean.mName, index);
            }
        }
        for (int index = 0; index < PinyinSideBar.WORDS.length; index++) {
            // A letter without a header takes the position of the nearest earlier letter that has
            // one. For example, if WORDS[3] has no header and WORDS[2] maps to 12, WORDS[3] also
            // gets 12. Earlier letters are already filled, so the walk back reaches index 0 only
            // while they are all 0.
            if (letterIndex.get(PinyinSideBar.WORDS[index]) == 0 && index > 0) {
                for (int svIndex = index - 1; ; svIndex--) {
                    int position = letterIndex.get(PinyinSideBar.WORDS[svIndex]);
                    letterIndex.put(PinyinSideBar.WORDS[index], position);
                    if (position > 0 || svIndex == 0) {
                        break;
                    }
                }
            }
        }
    }

    public int getLetterPosition(final String key) {
        // The map holds only WORDS letters and header names, and it is empty before
        // buildLetterIndex runs; any other key gives null, which throws NullPointerException when
        // unboxed to int.
        return letterIndex.get(key);
    }


    private static class ViewHolder {
        public TextView text;
    }







}
