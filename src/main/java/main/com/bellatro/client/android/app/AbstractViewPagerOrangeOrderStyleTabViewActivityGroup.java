package main.com.bellatro.client.android.app;

import android.content.res.ColorStateList;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;

/**
 * Order tab style: a tab is unselected with a white background and black 14sp text, and selected
 * with the bottom split line and orange text.
 */
public class AbstractViewPagerOrangeOrderStyleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

    /**
     * Puts every tab back to the unselected look. Each view and label is null-checked because
     * subclasses assign only the tabs they lay out: three for search, five for orders.
     */
    @Override
    protected void resetTabStyle() {
        if (tab1View != null) {
            tab1View.setBackgroundResource(R.color.white);
        }

        if (tab2View != null) {
            if(tab3View == null){
            	tab2View.setBackgroundResource(R.color.white);
            }else if(tab1View == null)
            {
            	tab2View.setBackgroundResource(R.color.white);
            }else{
            	tab2View.setBackgroundResource(R.color.white);
            }
        }

        if (tab3View != null) {
            if(tab4View == null){
            	tab3View.setBackgroundResource(R.color.white);
            }else{
            	tab3View.setBackgroundResource(R.color.white);
            }
        }

        if (tab4View != null) {
            if(tab5View == null){
            	tab4View.setBackgroundResource(R.color.white);
            }else{
            	tab4View.setBackgroundResource(R.color.white);
            }
        }

        if (tab5View != null) {
            tab5View.setBackgroundResource(R.color.white);
        }
        
      //字体颜色
        ColorStateList csl = getResources().getColorStateList(R.color.black);
        
       
        
        if(tab1Text != null)
        {
        	tab1Text.setTextColor(csl);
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
     * resetTabStyle runs first.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void highlightTab(int index) {
        // Tab的背景
        switch (index) {
            case 1:
                if (tab1View != null) {
                    tab1View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                }
                break;

            case 2:
                if (tab2View != null) {
                	if(tab3View == null){
                		tab2View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}else{
                		tab2View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}
                }
                break;

            case 3:
                if (tab3View != null) {
                	if(tab4View == null){
                		tab3View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}else{
                		tab3View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}
                }
                break;

            case 4:
                if (tab4View != null) {
                	if(tab5View == null){
                		tab4View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}else{
                		tab4View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                	}
                }
                break;

            case 5:
                if (tab5View != null) {
                    tab5View.setBackgroundResource(R.drawable.blue_bottom_split_line);
                }
                break;
            default: break;
        }
        
        // getColor(int) is deprecated on newer API levels, which is why the warning is suppressed
        // above.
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
