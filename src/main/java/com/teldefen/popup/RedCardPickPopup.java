/*
 * Shows three face-down red envelope cards in a popup and lets the user tap one to reveal a prize.
 * Tapping any card locks all three and requests the prize list for requestId. If at least three
 * prizes arrive, the callback posts itself to the activity's main handler, so the reveal and its
 * animations run on the UI thread. revealResult puts the first prize on the tapped card,
 * spreadCards plays the fan-open animation, and the four CirclePoints animate alongside. On a
 * failed request the card listeners are restored so the user can tap again.
 */
package com.teldefen.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.teldefen.widget.hongbao.CirclePoint;
import com.teldefen.widget.hongbao.RedCard;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 三张红包卡片的选择弹窗
 *
 */
public class RedCardPickPopup extends AnchorPopup implements android.view.View.OnClickListener
{

    /**
     * <B>构造方法</B><BR>
     *
     * @param activity
     * @param anchorView
     * @param requestId
     */
    public RedCardPickPopup(AbstractBaseActivity activity, View anchorView, long requestId)
    {
        super(activity, anchorView);
        this.requestId = requestId ;
        contentView = LayoutInflater.from(activity).inflate(R.layout.red_card, null) ;
        leftCard = (RedCard) contentView.findViewById(R.id.redCard_left);
        centerCard = (RedCard)contentView.findViewById(R.id.redCard_center) ;
        rightCard = (RedCard)contentView.findViewById(R.id.redCard_right) ;
        
        point1 = (CirclePoint)contentView.findViewById(R.id.circle_point1) ;
        point2 = (CirclePoint)contentView.findViewById(R.id.circle_point2) ;
        point3 = (CirclePoint)contentView.findViewById(R.id.circle_point3) ;
        point4 = (CirclePoint)contentView.findViewById(R.id.circle_point4) ;
        replaceLayout = (LinearLayout)contentView.findViewById(R.id.replace_layout) ;
        
        priceText = (TextView)contentView.findViewById(R.id.txt_replace_price) ;
        rootLayout = (FrameLayout) contentView.findViewById(R.id.rootView) ;
        closeButton = (ImageView)contentView.findViewById(R.id.img_close) ;
        setContentView(contentView);
        leftCard.setOnClickListener(this);
        // The side cards are tilted by minus and plus 6 degrees and flagged as not centered, and
        // the number labels run 1 to 3 from left to right.
        leftCard.setRotation(-6.0F) ;
        leftCard.setNotCenter(true) ;
        leftCard.setTxtTopNumberTxt("1");
        
        centerCard.setOnClickListener(this);
        centerCard.setTxtTopNumberTxt("2");
        
        rightCard.setOnClickListener(this);
        rightCard.setRotation(6.0F) ;
        rightCard.setNotCenter(true);
        rightCard.setTxtTopNumberTxt("3");
        
        closeButton.setOnClickListener(this) ;
        // The list order is left, center, right; spreadCards walks it in that order, and onClick
        // locks and unlocks every entry.
        cards.add(leftCard) ;
        cards.add(centerCard) ;
        cards.add(rightCard) ;
    }
    /**left*/
    private RedCard leftCard ;
    /**center*/
    private RedCard centerCard ;
    /**right*/
    private RedCard rightCard ;
    /**
     * left,center,right三张现金红包
     */
    private List<RedCard> cards = new ArrayList<RedCard>() ;
    /**point*/
    private CirclePoint point1 ;
    private CirclePoint point2 ;
    private CirclePoint point3 ;
    private CirclePoint point4 ;
    private LinearLayout replaceLayout ;
    private TextView priceText ;
    private FrameLayout rootLayout ;
    /**关闭按钮*/
    private ImageView closeButton ;
    
    private View contentView ;
    private AccelerateDecelerateInterpolator accelerateInterpolator = new AccelerateDecelerateInterpolator() ;
    
    /**
     * The id sent with queryData when a card is tapped.
     */
    private long requestId ;
    /** 奖品列表 */
 	protected List<RedEnvelopeListEntity> prizes = new ArrayList<RedEnvelopeListEntity>();
 	@Override
    public void onClick(View v)
    {
    	// The three card ids fall through to one branch, so any card starts the same request, and
    	// the tapped view is kept as the card that gets the winning prize.
    	switch (v.getId()) {
		case R.id.redCard_left:
			
		case R.id.redCard_center:
			
		case R.id.redCard_right:   
			
			RedCard card = (RedCard)v ;
			// Every card loses its listener and clickability before the request starts, so no
			// second tap can start another request while this one is pending.
			for(ViewGroup items : cards){
				items.setOnClickListener(null) ;
				items.setClickable(false) ;
			}
			activity.getPhotoHelper().showLoading() ;
			activity.getUserService().queryData(requestId, new ProxyCallback<ImApiResponse>()
			{
				
				@Override
				public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData)
				{
					handleResponse(result, responseData) ;
				}
				
				public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData){
					activity.getPhotoHelper().dismissLoading() ;
					if (response.isSuccess()){
						// The response array is turned back into JSON text and parsed by Gson, and
						// the result replaces the whole prizes list.
						final String jsonstring = response.dataArray.toString();
			 			prizes = new Gson().fromJson(jsonstring, new TypeToken<List<RedEnvelopeListEntity>>() {
			 			}.getType()); 
			 			// revealResult reads prizes 0, 1 and 2, so the reveal is posted only when
			 			// at least three came back; posting this callback makes its run() execute
			 			// on the main thread.
			 			if(prizes != null && prizes.size() >= 3 && cards.size() >= 3){
			 				activity.mainHandler.post(this) ;
			 			}
					}
					else{ 
						for(ViewGroup items : cards){
							// Setting a listener again also makes each card clickable, which
							// undoes the setClickable(false) applied before the request.
							items.setOnClickListener(RedCardPickPopup.this) ;
							
						}
						
						activity.getPhotoHelper().showResponseError(response, "获取红包失败");
				
					}
				}
				
				@Override
				public void onError(Exception exception)
				{
					 for(ViewGroup items : cards){
						 items.setOnClickListener(RedCardPickPopup.this) ;
					
					 }
					activity.getPhotoHelper().handleError(exception) ;
				    
				}
				
				@Override
				public void run()
				{
					// card is the view captured from the tap that started this request.
					revealResult(card) ;
				}

				
			}) ;
		
			
		
			
			break;
		case R.id.img_close:
			// Hides only while the popup is showing, so a repeated close tap does nothing.
			if(isShowing()){
				hide() ;
			}
			
			break ;

		default:
			break;
		}
    }
    
    private AnimatorListenerAdapter openEnd = new AnimatorListenerAdapter()
    {
        
        @Override
        public void onAnimationEnd(Animator animation)
        {
            
            
        }
    } ;
    
	private void revealResult(RedCard card)
	{
		// The first prize always goes to the tapped card, and its money is concatenated into the
		// price text shown after the reveal.
		RedEnvelopeListEntity openCard = prizes.get(0) ;
		bindCard(openCard, card);
		// This runs after bindCard, so on the picked card this label replaces the prize title.
		card.setTxtContent("喜获红包");
		priceText.setText("恭喜你获得"+openCard.money+"元红包");
		//其他信息
		prizes.get(1).title = "擦肩而过";
		prizes.get(2).title = "失之交臂";
		// The two other prizes fill the untapped cards from left to right; for example, tapping
		// center puts prize 1 on the left card and prize 2 on the right card.
		switch (card.getId())
        {
            case R.id.redCard_left:
                bindCard(prizes.get(1), centerCard);
                bindCard(prizes.get(2), rightCard);
                break;
            case R.id.redCard_center:
                bindCard(prizes.get(1), leftCard);
                bindCard(prizes.get(2), rightCard);
                break;
            case R.id.redCard_right:
                bindCard(prizes.get(1), leftCard);
                bindCard(prizes.get(2), centerCard);
                break;

            default:
                break;
        } 
		spreadCards(card);
		 point1.startAnimation(); 
		 point2.startAnimation(); 
		 point3.startAnimation(); 
		 point4.startAnimation(); 
	}

	
	private void bindCard(RedEnvelopeListEntity item, RedCard card)
	{
		// Writes the prize title as the card content and the money, through String.valueOf, as the
		// number text.
		card.setTxtContent(item.title);
		card.setNumberTxt(String.valueOf(item.money));
        
	}
	
	/**
	 * 扇形开启效果
	 */
	private void spreadCards(View card)
	{
		for (int i = 0; i < cards.size(); i++)
		{
			// Untapped cards turn gray and open after a 700 ms delay with the
			// accelerate-decelerate interpolator; the tapped card keeps its color, its root view
			// lifts 20 px over 300 ms, and it opens after 300 ms with its bound interpolator.
			if (cards.get(i).getId() != card.getId())
			{
				cards.get(i).setOpenInterpolator(accelerateInterpolator);
				cards.get(i).setAllGray(true);
				cards.get(i).getViewPropertyAnimator().setStartDelay(700);
				cards.get(i).startAnimation();
			}
			else
			{
				cards.get(i).setAllGray(false);
				cards.get(i).getViewPropertyAnimator().setStartDelay(300);
				cards.get(i).getRootView().animate().translationY(-20).setDuration(300)
						.setInterpolator(cards.get(i).getBoundInterpolator()).start();
				cards.get(i).setOpenInterpolator(cards.get(i).getBoundInterpolator());
				
                // Reads back the 300 ms delay just set, so the replace layout fades out and the
                // price text fades in, both over 800 ms, at the moment the picked card opens.
                long delay = cards.get(i).getViewPropertyAnimator().getStartDelay();
                
                replaceLayout.animate().alpha(0).setDuration(800)
				.setStartDelay(delay).setInterpolator(accelerateInterpolator).start();
                
                priceText.animate().alpha(1).setDuration(800)
				.setStartDelay(delay).setInterpolator(accelerateInterpolator).start();
				
				cards.get(i).startAnimation();
				
			}
		}
	 }
}
