/*
 * Shows local contacts as contact rows under letter section headers, with an invite button on each
 * contact not yet invited. sortAndGroup turns loose contacts into that sorted, headed list.
 * getItemViewType and getViewTypeCount let the list recycle each row kind separately.
 * buildLetterIndex maps each sidebar letter to a header position for getLetterPosition and must be
 * rerun after the data changes.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.LocalContactAdapterBean;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class LocalContactAdapter extends AbstractBaseAdapter {
    /**
     * Set by the caller before rows are bound; each enabled invite button gets it, along with its
     * bean under tag_bean.
     */
    public View.OnClickListener inviteListener;
    /**
     * Sidebar letter to list position, filled by buildLetterIndex.
     */
    private HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();

    /**
     * Orders beans by lowercase pinyin with String.compareTo, that is, by UTF-16 code unit.
     */
    @SuppressWarnings("rawtypes")
    public static final Comparator<LocalContactAdapterBean> NAME_COMPARATOR =
            new Comparator() {
                public int compare(Object obj, Object obj1) {
                    return compareByName((LocalContactAdapterBean)obj, (LocalContactAdapterBean)obj1);
                }
        public int compareByName(LocalContactAdapterBean jtuser, LocalContactAdapterBean jtuser1) {
            return jtuser.getLowerCasePinyin().compareTo(jtuser1.getLowerCasePinyin());
        }
    };

    @Override
    public AdapterBean getItemAt(int position) {
        return getBean(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    private class LocalContactViewHolder {
        @ViewInject(R.id.text_name) TextView nameView;
        @ViewInject(R.id.button_invite) Button inviteButton;
        @ViewInject(R.id.text_mobile) TextView mobileView;
        @ViewInject(R.id.text) TextView sectionView;
        /**
         * mViewType 0 is a contact row and 1 is a section header showing mName; other types bind
         * nothing.
         */
        void bind(int position) {
            LocalContactAdapterBean bean = getBean(position);
            if (bean != null) {
                switch (bean.mViewType) {
                    case 0:
                        this.nameView.setText(bean.mName);
                        this.mobileView.setText(bean.mMobile);
                        // Invited contacts get a disabled button, so any listener left on a
                        // recycled button cannot fire.
                        if(bean.mIsInvited) {
                            this.inviteButton.setEnabled(false);
                            this.inviteButton.setText(R.string.text_already_invite);
                        } else {
                            this.inviteButton.setEnabled(true);
                            this.inviteButton.setText(R.string.text_invite);
                            this.inviteButton.setTag(R.id.tag_bean, bean);
                            this.inviteButton.setOnClickListener(LocalContactAdapter.this.inviteListener);
                        }
                        break;
                    case 1:
                        sectionView.setText(bean.mName);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Drops nulls and non-contact beans, so an already grouped list can be passed back in. It then
     * sorts by pinyin and inserts a header bean before each run of the same first letter. With
     * pinyin ann, ben, bob and first letters A, B, B, the result is header A, ann, header B, ben,
     * bob. The beans are reused; only the list is new.
     */
    public static final Collection<LocalContactAdapterBean> sortAndGroup(Collection<? extends LocalContactAdapterBean> collection) {
        ArrayList arraylist = new ArrayList();
        Iterator iterator = collection.iterator();
        do {
            if  (!iterator.hasNext()) {
                break;
            }
            LocalContactAdapterBean jtuser = (LocalContactAdapterBean)iterator.next();
            if (jtuser != null && jtuser.mViewType == 0) {
                jtuser.getLowerCasePinyin();
                arraylist.add(jtuser);
            }
        } while (true);
        Collections.sort(arraylist, NAME_COMPARATOR);
        ArrayList arraylist1 = new ArrayList(); 
        Iterator iterator1 = arraylist.iterator();
        // s holds the letter of the last header written, and is null until the first one.
        String s = null;
        String s1;
        String s2;
        do {
            if  (!iterator1.hasNext()) {
                break;
            }
            LocalContactAdapterBean jtuser1 = (LocalContactAdapterBean)iterator1.next();
            s2 = jtuser1.mUNameUpperCaseFirstChar;            
            // Only a non-null letter can start a header; with a null one s is kept, so a following
            // bean with the previous letter does not repeat its header.
            if (s2 != null) {
                s1 = s2;
                if (!s2.equals(s)) {
                    arraylist1.add(new LocalContactAdapterBean(s2));
                }
            }
            else {
                s1 = s;
            }
            arraylist1.add(jtuser1);
            s = s1;
        }while (true);
        return arraylist1;
    }

    public LocalContactAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public LocalContactAdapterBean getBean(int position) {
        return (LocalContactAdapterBean)super.getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalContactViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new LocalContactViewHolder();
            // The layout follows the row's view type; because getViewTypeCount and getItemViewType
            // are overridden, the list hands back only convertViews of the same type, so the
            // tagged holder always matches its layout.
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.jmessage_chat_item_local_contact, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.text_word, parent, false);
                    break;
                default: break;
            }
            if(convertView != null) {
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (LocalContactViewHolder)convertView.getTag();
        }
        viewHolder.bind(position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        LocalContactAdapterBean bean = getBean(position);
        return bean.mViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover types 0 and 1, since the list requires getItemViewType to stay below this
        // count.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are not clickable; only contact rows are enabled.
        return getItemViewType(position) == 0;
    }

    /**
     * Three passes: every sidebar letter starts at 0, each header row writes its position under
     * its name, then each letter still at 0 takes an earlier letter's position. With letters A, B,
     * C, D and headers A at 0, B at 3 and D at 6, C ends at 3.
     */
    public void buildLetterIndex() {
        letterIndex.clear();
        for(int i = 0; i < PinyinSideBar.WORDS.length; i ++){
            letterIndex.put(PinyinSideBar.WORDS[i], 0);
        }
        for(int i = 0; i < getCount(); i++){
            LocalContactAdapterBean contact = (LocalContactAdapterBean) getBean(i);
            if(contact.mViewType == 1) {
                letterIndex.put(contact.mName, Integer.valueOf(i));
            }
        }
        // 没有联系人的字母沿用前一个字母的位置
        for(int i = 0; i < PinyinSideBar.WORDS.length; i++){
            // The walk back stops at the first positive position or at the first letter; earlier
            // letters were filled left to right, so one step back usually suffices.
            if(0 == letterIndex.get(PinyinSideBar.WORDS[i]) && i > 0){
                for(int j = i-1; j >=0; j--){
                    int index = letterIndex.get(PinyinSideBar.WORDS[j]);
                    letterIndex.put(PinyinSideBar.WORDS[i], index);
                    if(index > 0 || j == 0){
                        break;
                    }
                }
            }
        }
    }

    /**
     * letter must be a key put by buildLetterIndex; otherwise get returns null and unboxing it
     * throws NullPointerException.
     */
    public int getLetterPosition(String letter){
        return this.letterIndex.get(letter);
    }
}
