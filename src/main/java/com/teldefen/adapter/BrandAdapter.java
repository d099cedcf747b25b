/*
 * Backs a sticky-header grid of brands, each row showing a logo and a name, grouped by the first
 * character of the brand's sort letters. setBrands fills the rows and a parallel list of sort
 * letters. The SectionIndexer methods map a row to the character code of its first sort letter and
 * back, and that code doubles as the header ID, so rows sharing a first character share one
 * header. getHeaderView shows the letter only on the first row of a section, and getHeaderOffset
 * derives a padded row count for a letter from the same data.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.BrandEntityBean_11;
import com.teldefen.image.ImageHelper;
import com.teldefen.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌的adapter
 */
public class BrandAdapter extends BaseAdapter implements SectionIndexer, StickyGridHeadersSimpleAdapter {
    private Context context;
    private List<String> names =new ArrayList<>();
    /**
     * brands holds the rows in display order. names holds the sort letters of the brands from
     * the latest setBrands call and is only read by getHeaderOffset.
     */
    private ArrayList<BrandEntityBean_11> brands =new ArrayList<>();

    public BrandAdapter(Context context) {
        this.context = context;
    }


    @Override
    public long getHeaderId(int i) {
        // Rows with the same first sort character get the same ID; for example, every brand whose
        // sort letters are "B" returns 66.
        return getSectionForPosition(i);
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_search_item_header, null);
            holder = new HeaderHolder();
            holder.headerText = (TextView) convertView.findViewById(R.id.txt_baseheader);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // True only when i is the first row found for its section; a -1 from getPositionForSection
        // never matches, so the header text stays hidden.
        if (i == getPositionForSection(getSectionForPosition(i))) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(brands.get(i).getSortLetters());
        } else {
            holder.headerText.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setBrands(ArrayList<BrandEntityBean_11> brands) {
        this.brands.clear();
        this.names.clear();
        this.brands.addAll(brands);
        for (int i = 0; i < this.brands.size(); i++) {
            names.add(this.brands.get(i).getSortLetters());
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_search_item_content, null);
            holder = new ItemHolder();
            holder.title=(TextView)convertView.findViewById(R.id.title);
            holder.icon=(SimpleDraweeView)convertView.findViewById(R.id.img_icon);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final BrandEntityBean_11 bean = brands.get(i);
        ImageHelper.loadImage(holder.icon, bean.brandLogo);
        holder.title.setText(bean.brandName);
        return convertView;
    }

    @Override
    public int getSectionForPosition(int i) {
        return brands.get(i).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int i) {
        for (int index = 0; index < getCount(); index++) {
            // The stored letter is uppercased before it is compared with the section value, a
            // character code, and the first matching row wins.
            if (brands.get(index).getSortLetters().toUpperCase().charAt(0) == i) {
                return index;

            }
        }
        // -1 means no row starts with that character.
        return -1;


    }

    public int getHeaderOffset(String LeaderName) {
        int offset = 0;
        // Only the first character of LeaderName is used to build the following letter, so an
        // empty string throws StringIndexOutOfBoundsException here.
        String currentLeader = String.valueOf(LeaderName.charAt(0));
        String nextLeader = String.valueOf((char) (currentLeader.charAt(0) + 1));
        // When no brand's sort letters equal the following character, such as "B" after "A", the
        // offset stays 0.
        if (names.contains(nextLeader)) {
            int childCount = 0;
            for (int index = 0; index < getCount(); index++) {
                // Rows are counted by whole-string equality with LeaderName, not by first
                // character alone.
                if (LeaderName.equals(brands.get(index).getSortLetters())) {
                    childCount++;
                }
            }
            // round up to a multiple of 3
            while ((childCount != 0) & (childCount % 3 != 0)) {
                childCount++;
            }
            if (childCount != 0) {
                // Worked example: four brands under "A" with at least one brand under "B" gives
                // childCount 4, rounded up to 6, and an offset of 9.
                offset = 3 + childCount;
            }

        }
        return offset;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    public BrandEntityBean_11 getBrand(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public class HeaderHolder {
        public TextView headerText;
    }

    public class ItemHolder {
        public SimpleDraweeView icon;
        public TextView title;

    }



    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }


}
