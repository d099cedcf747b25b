/*
 * Builds a five-page smiley picker for a ViewPager and inserts the chosen smiley into an EditText
 * as an image span. The constructor does all setup through initViews. It inflates the pages once,
 * binds one shared click listener to every smiley and delete button, builds one indicator dot per
 * page and sizes the pager to page 1's measured height. The PagerAdapter overrides then only add
 * and remove those same page views by index. pageViews and indicatorViews are index-aligned, which
 * lets the page-change listener highlight the dot matching the selected page.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldefen.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.custommsg.SmileyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情选择面板
 */
public class FacePagerAdapter extends PagerAdapter {
    /**
     * Page roots are inflated once in initViews; pageViews holds these same five in order, so page
     * index i is facePage(i+1).
     */
    private View facePage1, facePage2, facePage3, facePage4, facePage5;
    /**
     * Fixed, ordered backing list: getCount, instantiateItem and destroyItem read it, and its size
     * decides how many indicator dots are built.
     */
    private final List<View> pageViews = new ArrayList<View>();
    /**
     * One dot per page, index-aligned with pageViews so the page-change listener can highlight the
     * dot at the selected index.
     */
    private final List<ImageView> indicatorViews = new ArrayList<ImageView>();

    private ViewGroup indicatorContainer;
    private ViewPager viewPager;
    private ViewGroup faceContainer;
    private LayoutInflater inflater;
    /**
     * Kept for the click listener, which reads resources and display density from it when
     * inserting a smiley.
     */
    private Context context;
    /**
     * Receives inserted smileys and delete key events; the listener checks it for null, so with a
     * null input the buttons do nothing.
     */
    private EditText inputView;

    /**
     * All setup runs here, and the fields must be assigned before initViews, which uses inflater,
     * indicatorContainer, viewPager and faceContainer. faceClickListener is declared lower down
     * but is a field initializer, and Java runs those before the constructor body, so it is
     * already non-null when initViews binds it.
     */
    public FacePagerAdapter(Context context,
                            EditText input,
                            ViewGroup indicatorContainer,
                            ViewPager viewPager,
                            ViewGroup faceContainer) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.indicatorContainer = indicatorContainer;
        this.viewPager = viewPager;
        this.faceContainer = faceContainer;
        this.inputView = input;

        initViews();
    }

    /**
     * Order matters: pages are put into pageViews before the indicator loop, because that loop
     * runs getCount() times and would build no dots on an empty list; the pager is sized last,
     * from a page that already exists.
     */
    private void initViews() {
        // 表情第1页
        facePage1 = inflater.inflate(R.layout.include_qq_face_1, null);

        facePage2 = inflater.inflate(R.layout.include_qq_face_2, null);

        // 表情第3页
        facePage3 = inflater.inflate(R.layout.include_qq_face_3, null);

        // 表情第4页
        facePage4 = inflater.inflate(R.layout.include_qq_face_4, null);

        // 表情第5页
        facePage5 = inflater.inflate(R.layout.include_qq_face_5, null);
        facePage1.setBackgroundResource(R.color.transparent);
        facePage2.setBackgroundResource(R.color.transparent);
        facePage3.setBackgroundResource(R.color.transparent);
        facePage4.setBackgroundResource(R.color.transparent);
        facePage5.setBackgroundResource(R.color.transparent);

        // Insertion order is the pager's page order and also the dot order built below.
        pageViews.add(facePage1);
        pageViews.add(facePage2);
        pageViews.add(facePage3);
        pageViews.add(facePage4);
        pageViews.add(facePage5);

        // 每页绑定OnClickListener
        facePage1.findViewById(R.id.smiley_0).setOnClickListener(faceClickListener);
        // Page 1 carries smiley ids 0 to 19, pages 2 to 4 the next twenty each, and page 5 ids 80
        // to 89, 90 in all. Every page has its own face_del; the listener branches on view id
        // alone, so one id shared by five pages works.
        facePage1.findViewById(R.id.smiley_1).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_2).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_3).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_4).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_5).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_6).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_7).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_8).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_9).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_10).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_11).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_12).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_13).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_14).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_15).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_16).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_17).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_18).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.smiley_19).setOnClickListener(faceClickListener);
        facePage1.findViewById(R.id.face_del).setOnClickListener(faceClickListener);

        facePage2.findViewById(R.id.smiley_20).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_21).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_22).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_23).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_24).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_25).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_26).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_27).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_28).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_29).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_30).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_31).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_32).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_33).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_34).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_35).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_36).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_37).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_38).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.smiley_39).setOnClickListener(faceClickListener);
        facePage2.findViewById(R.id.face_del).setOnClickListener(faceClickListener);

        facePage3.findViewById(R.id.smiley_40).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_41).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_42).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_43).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_44).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_45).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_46).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_47).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_48).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_49).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_50).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_51).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_52).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_53).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_54).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_55).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_56).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_57).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_58).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.smiley_59).setOnClickListener(faceClickListener);
        facePage3.findViewById(R.id.face_del).setOnClickListener(faceClickListener);

        facePage4.findViewById(R.id.smiley_60).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_61).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_62).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_63).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_64).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_65).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_66).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_67).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_68).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_69).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_70).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_71).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_72).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_73).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_74).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_75).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_76).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_77).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_78).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.smiley_79).setOnClickListener(faceClickListener);
        facePage4.findViewById(R.id.face_del).setOnClickListener(faceClickListener);

        facePage5.findViewById(R.id.smiley_80).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_81).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_82).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_83).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_84).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_85).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_86).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_87).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_88).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.smiley_89).setOnClickListener(faceClickListener);
        facePage5.findViewById(R.id.face_del).setOnClickListener(faceClickListener);

        // 添加页面指示器
        this.indicatorContainer.removeAllViews();

        // Runs once per page (five times); the first dot starts focused to match the pager's
        // initial page 0.
        for (int i = 0; i < getCount(); i++) {
            View localView = inflater.inflate(R.layout.image_pager_indicator, null);
            ImageView indictorCursor = (ImageView) localView.findViewById(R.id.image);

            indictorCursor.setImageResource(R.drawable.pager_indicator);
            if (i == 0) {
                indictorCursor.setImageResource(R.drawable.pager_indicator_focused);
            }

            indicatorViews.add(indictorCursor);
            this.indicatorContainer.addView(localView);
        }

        // setOnPageChangeListener keeps a single listener on the pager, so it replaces any
        // listener set earlier through the same setter.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Each pass re-marks the selected dot and resets dot i when it is another page;
                // for index 2 of 5 the result is dot 2 focused and dots 0, 1, 3 and 4 normal.
                // index comes from the pager, so it stays below indicatorViews.size().
                for (int i = 0; i < indicatorViews.size(); i++) {
                    indicatorViews.get(index).setImageResource(R.drawable.pager_indicator_focused);
                    if (index != i) {
                        indicatorViews.get(i).setImageResource(R.drawable.pager_indicator);
                    }
                }
            }
        });

        // 设置ViewPager高度
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 on both axes, so page 1 reports
        // its natural height; that height is fixed on the pager and every page is shown at it.
        // viewPager must already have layout params, since getLayoutParams returning null would
        // make params.height throw.
        facePage1.measure(0, 0);
        params.height = facePage1.getMeasuredHeight();
        viewPager.setLayoutParams(params);
        // The panel starts hidden after sizing; showing faceContainer is left to the caller.
        faceContainer.setVisibility(View.GONE);
    }

    /**
     * The view is detached but stays in pageViews, so instantiateItem later re-adds the same
     * instance and the page is never re-inflated. The cast requires the container to be a
     * ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        // Always 5, since pageViews is filled once in initViews and never changed afterwards.
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is the key handed back to the pager, which is why isViewFromObject
        // can compare by identity.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }


    /**
     * 表情gridivew事件处理
     */
    private final View.OnClickListener faceClickListener = new View.OnClickListener() {
        // Icon edge in pixels, computed on the first click rather than at construction.
        private int iconSize;
        private boolean initialized = false;

        // Converts 20 dp to pixels with the screen density; it returns true only so the caller can
        // assign the result straight to initialized.
        private boolean initIconSize() {
            iconSize = DisplayUtil.dip2px(20.0f,
                    context.getResources().getDisplayMetrics().density);
            return true;
        }

        @Override
        public void onClick(View v) {
            if (!initialized) {
                initialized = initIconSize();
            }

            int id = v.getId();
            // Delete: a KEYCODE_DEL key-down is sent to the EditText so it removes text the way a
            // keyboard backspace would; the early return skips the smiley lookup.
            if (id == R.id.face_del) {
                if(inputView != null) {
                    inputView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }

                return;
            } else {
                // Smiley path: the clicked view's id maps to the smiley text in smileyTexts, and
                // that text maps to a drawable resource in smileyDrawables; a null or empty text,
                // or a null input, inserts nothing.
                String facechar = SmileyUtils.smileyTexts.get(id);
                if (StringUtils.isNotEmpty(facechar) && (inputView != null)) {
                    // append adds at the end of the text, not at the cursor.
                    inputView.append(buildSmileySpan(facechar,
                            SmileyUtils.smileyDrawables.get(facechar)));
            }
        }
    }

        private SpannableString buildSmileySpan(final String faceString, int resId) {
        // The decoded bitmap is scaled to an iconSize square so every smiley sits at the same size
        // in the text.
        final Bitmap smileyBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        final Bitmap scaledSmileyBitmap = Bitmap.createScaledBitmap(smileyBitmap, iconSize, iconSize, true);
        // createScaledBitmap can return the source itself when the size already matches; recycling
        // it then would recycle the bitmap the span is about to draw.
        if (scaledSmileyBitmap != smileyBitmap) {
            smileyBitmap.recycle();
        }
        // The span covers the whole smiley text, so the EditText keeps the text code while drawing
        // the image; EXCLUSIVE_EXCLUSIVE means text typed at either edge does not join the span.
        ImageSpan imageSpan = new ImageSpan(context, scaledSmileyBitmap);
        SpannableString spannableString = new SpannableString(faceString);
        spannableString.setSpan(imageSpan, 0, faceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    };

}
