/*
 * Restores and highlights the tab strip of a paged tab group. resetTabBackgrounds gives every tab
 * that exists a white background and a black label at 14 sp. highlightTab then marks one tab,
 * chosen by a 1-based index, with the blue_bottom_split_line background and orange label text. The
 * tabView and tab label fields are inherited and any of them may be null, since a subclass may set
 * up only some tabs, so each is checked before use.
 */
package main.com.bellatro.client.android.app;

import android.content.res.ColorStateList;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;

public class AbstractViewPagerOrangeOrderStyleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

    @Override
    protected void resetTabBackgrounds() {
        if (tabView1 != null) {
            tabView1.setBackgroundResource(R.color.white);
        }

        if (tabView2 != null) {
            // Every branch sets the same white background, so whether tabView1 or tabView3 exists
            // does not change how tab2 looks. The same holds for the checks on tab3 and tab4
            // below.
            if(tabView3 == null){
            	tabView2.setBackgroundResource(R.color.white);
            }else if(tabView1 == null)
            {
            	tabView2.setBackgroundResource(R.color.white);
            }else{
            	tabView2.setBackgroundResource(R.color.white);
            }
        }

        if (tabView3 != null) {
            if(tabView4 == null){
            	tabView3.setBackgroundResource(R.color.white);
            }else{
            	tabView3.setBackgroundResource(R.color.white);
            }
        }

        if (tabView4 != null) {
            if(tabView5 == null){
            	tabView4.setBackgroundResource(R.color.white);
            }else{
            	tabView4.setBackgroundResource(R.color.white);
            }
        }

        if (tabView5 != null) {
            tabView5.setBackgroundResource(R.color.white);
        }
        
      //字体颜色
        ColorStateList csl = getResources().getColorStateList(R.color.black);
        
       
        
        if(tab1Text != null)
        {
        	tab1Text.setTextColor(csl);
        	// The 14 sp size is set here and nowhere in highlightTab, so a highlighted tab keeps
        	// the size reset gave it.
        	tab1Text.setTextSize(14.0f);
        }
        if(tab2Text != null)
        {
        	tab2Text.setTextColor(csl);
        	tab2Text.setTextSize(14.0f);
        }
        if(tab3Text != null)
        {
        	tab3Text.setTextColor(csl);
        	tab3Text.setTextSize(14.0f);
        }
        if(tab4Text != null)
        {
        	tab4Text.setTextColor(csl);
        	tab4Text.setTextSize(14.0f);
        }
        if(tab5Text != null)
        {
        	tab5Text.setTextColor(csl);
        	tab5Text.setTextSize(14.0f);
        }
        
        
    }

    /**
     * index is 1-based and matches tab1 to tab5, so any other value changes nothing. Only the
     * chosen tab is styled and the others are not cleared, so the old highlight stays unless
     * resetTabBackgrounds runs first.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void highlightTab(int index) {
        // Tab的背景
        switch (index) {
            // Index 1 to 5 picks the tab whose background becomes the blue split-line drawable. A
            // missing tab view or any other index leaves the backgrounds as they were.
            case 1:
                if (tabView1 != null) {
                    tabView1.setBackgroundResource(R.drawable.blue_bottom_split_line);
                }
                break;

            case 2:
                if (tabView2 != null) {
                	if(tabView3 == null){
                		tabView2.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}else{
                		tabView2.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}
                }
                break;

            case 3:
                if (tabView3 != null) {
                	if(tabView4 == null){
                		tabView3.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}else{
                		tabView3.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}
                }
                break;

            case 4:
                if (tabView4 != null) {
                	if(tabView5 == null){
                		tabView4.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}else{
                		tabView4.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}
                }
                break;

            case 5:
                if (tabView5 != null) {
                    tabView5.setBackgroundResource(R.drawable.blue_bottom_split_line);
                }
                break;
            default: break;
        }
        
        // The orange colour is read once, after the backgrounds are set. A second switch on the
        // same index then colours only the matching label.
        int color = getResources().getColor(R.color.orange);
        
       
        switch (index) {
        case 1:
        	if(tab1Text != null)
            {
              tab1Text.setTextColor(color);
            }
            
        	break;
        case 2:
        	if(tab2Text != null)
            {
              tab2Text.setTextColor(color);
            }
            
        	break;
        case 3:
            if(tab3Text != null)
            {
               tab3Text.setTextColor(color);
            }
            
        	break;
        case 4:
        	if(tab4Text != null)
            {
             tab4Text.setTextColor(color);
            }
            
        	break;
        case 5:
        	if(tab5Text != null)
            {
        	  tab5Text.setTextColor(color);
            }
            
        	break;
        
        default: break;
    }
     
    }

}
