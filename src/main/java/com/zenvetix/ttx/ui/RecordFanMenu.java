package com.zenvetix.ttx.ui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zenvetix.ttx.R;
import com.fenvovel.ttx.log.ClientLogger;

public class RecordFanMenu extends LinearLayout {
    /** the inner radius of fan menu area, currently it is the radius of the close button.*/
    final int INTERNAL_RADIUS_DP = 32;  
    /** the external radius of fan menu area */
    final int EXTERNAL_RADIUS_DP = 120; 
    /** because the center point of fan menu is at the bottom of the screen, we need a little margin for Y */
    final int DISTANCE_FROM_BOTTOM_DP = 22; 
    
    final int ANGLE_0 = 0; 		/** 0 degree */ 
    final int ANGLE_1 = 55; 	/** (180 / 360) * 110 */ 
    final int ANGLE_2 = 125;  	/** (180 / 360) * 250 */
    final int ANGLE_3 = 180; 	/** 180 degree */
    
    /** set when the finger moved out of the inner circle while opening the menu; the menu is then hidden
     * immediately if the finger is released inside the inner circle.*/
    boolean isMoveFarFirstTime = false;            
    
    /** context used to load animations and access system services */
	Context context; 
	
    /** fan menu is hidden flag */
	boolean isFanMenuHiden = true;
	/** event listener to inform activity */
    MenuEventListener menuEventListener;
    OpenMenuListener openMenuListener;
    /** center point of the fan menu, coordinate on screen */
	int centerX;
	int centerY;
	/** internal and external fan menu radius in px unit */
	float internalRadiusPx;
	float externalRadiusPx;
	/** whether the open button reacts to touch events */
    boolean isReceiveOnTouchEvent = true;
    /** shadow(mask) view is visible when fan menu is opened */
	View maskView;
	/** called before the fan menu opens */
	public static interface OpenMenuListener{
	    public void triggerEventBeforeOpenMenu();
	}
	/** event listener interface, used per activity */
	public static interface MenuEventListener {
		/** called with the chosen flow when the user selects one of the menu items */
	    public void triggerMenuEvent(int nextFlow);
	}
	/** initialize normal to large animation */
	Animation animationGoneToLarger;
	/** initialize large to normal animation */
	Animation animationLargerToNormal;
	/** initialize normal to gone animation */
	Animation animationNormalToGone;
	Animation animationMaskFade;
	Animation animationMaskFadeReverse;

	public RecordFanMenu(Context context) {
		super(context);
		this.context = context;
		prepareDatas();
		prepareOnTouchEvent(context);
	}

	public RecordFanMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepareDatas();
		prepareOnTouchEvent(context);
	}
	
	public void setOnTouchEnable(boolean isEnable) {
	    isReceiveOnTouchEvent = isEnable;
	}

	public void setMenuEventListener(MenuEventListener menuEventListener) {
	    this.menuEventListener = menuEventListener;
	}
	
	public void setOpenMenuListener(OpenMenuListener openMenuListener){
	    this.openMenuListener = openMenuListener;
	}
	
	public boolean isVisible() {
		return !isFanMenuHiden;
	}

	public void gone() {
		hideRecordFanMenu();
	}
	
	/**
	 * Starts the scale animation for the given view. When the gone animation ends, the close button and
	 * the mask view are hidden; when the gone to larger animation ends, the larger to normal animation follows.
	 *
	 * @param view view to be scaled
	 * @param animationIncome animation to run
	 */
	private void startScaleAnimation(Context context, final View view,final Animation animationIncome) {
        // Each call replaces the listener on the shared animation object. Ending the gone
        // animation hides the close button and mask. Ending the grow animation starts the shrink
        // back to normal size.
        animationIncome.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			    if(animationIncome==animationNormalToGone){
			        findViewById(R.id.closeButton).setVisibility(View.GONE);
			        maskView.setVisibility(View.INVISIBLE);
			    } else if(animationIncome==animationGoneToLarger){
			        view.startAnimation(animationLargerToNormal);
			    }
			}
		});
        view.startAnimation(animationIncome);
    }
	
	/** compute current angle user touch on the mask view */
	private int computeCurrentAngle(float currentX, float currentY) {
	    //In right triangle ABC, ( AC represent X value, AB represent Y value, BC is touched place to center )
        // To get BAC angle, delta = arccos (AC/BC)
        float distance = (float) Math.sqrt((currentX - centerX) * (currentX - centerX) + (currentY - centerY) * (currentY - centerY));
        // acos gives 0 for a touch straight right of the center, 90 straight above, and 180
        // straight left. It cannot tell above from below, so a point below the center gets the
        // angle of its mirror point above. For example, 100 px right and 100 px up gives a
        // distance of about 141.4, acos(0.707) = 45, which is the right image. At the center
        // itself the distance is 0 and the NaN result casts to 0.
        int delta = (int) ((Math.acos((currentX-centerX) / distance)*180)/Math.PI);
        return delta;
	}
	
	/** calculate the center point and radii of the menu and load the animations */
	private void prepareDatas(){
	    
	    int width = getResources().getDisplayMetrics().widthPixels;
	    int height= getResources().getDisplayMetrics().heightPixels;
		float density = getResources().getDisplayMetrics().density;
        externalRadiusPx         = EXTERNAL_RADIUS_DP * density + 0.5f;
        externalRadiusPx        *= externalRadiusPx;
        internalRadiusPx         = INTERNAL_RADIUS_DP * density + 0.5f;
                
        internalRadiusPx        *= internalRadiusPx;
        /*(width / 2), (height - DISTANCE_FROM_BOTTOM_DP) refer to center of fan menu */
        centerX         = width/2;
        centerY         = (int) (height - DISTANCE_FROM_BOTTOM_DP * density - 0.5f);
		
	    animationGoneToLarger = AnimationUtils.loadAnimation(context,
                R.anim.scale_gone_to_larger);
	    animationGoneToLarger.setFillEnabled(true);
	    /**Leave the animation animated on the last frame after the animation finishes*/
        animationGoneToLarger.setFillAfter(true);
	    animationLargerToNormal = AnimationUtils.loadAnimation(context,
                R.anim.scale_larger_to_normal);
	    animationNormalToGone = AnimationUtils.loadAnimation(context,
                R.anim.scale_normal_to_gone);
	    /**keep the last frame after the animation finishes*/
	    animationNormalToGone.setFillEnabled(true);
	    animationNormalToGone.setFillAfter(true);
	    animationMaskFade = AnimationUtils.loadAnimation(context, R.anim.fade_short_time);
	    animationMaskFadeReverse = AnimationUtils.loadAnimation(context, R.anim.fade_reverse_short_time);
	    animationMaskFadeReverse.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if(findViewById(R.id.closeButton).getVisibility()==View.VISIBLE){
                    findViewById(R.id.closeButton).setVisibility(View.GONE);
                }
            }
        });
	}

	/**
	 * 
	 * prepare touch listeners for the open button, the close button and the mask view.
	 */
	private void prepareOnTouchEvent(final Context context) {
	    //This method must be called before any of the other findViewById methods can be used.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so every findViewById below depends on this call
        // coming first.
        mInflater.inflate(R.layout.record_fan_menu, this);
        View openButton = findViewById(R.id.openButton);
        final View closeButton = findViewById(R.id.closeButton);
        maskView = findViewById(R.id.maskView);
        final View fanImage = findViewById(R.id.fan_image);
        final View focusedLImage = findViewById(R.id.record_focused_left_image);
        final View focusedUpImage = findViewById(R.id.record_focused_up_image);
        final View focusedRImage = findViewById(R.id.record_focused_right_image);
        /** write by touch; take photo by camera; add photo from album*/
        //******************************Click the center record image to show fan menu******************************
        openButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(isReceiveOnTouchEvent){
                	// Called on every event the open button receives (down, move and up), not only
                	// before the menu opens.
                	if(openMenuListener!=null){
                	    openMenuListener.triggerEventBeforeOpenMenu();
                	}
                    int currentX = (int)event.getRawX();
                    int currentY = (int)event.getRawY();
                    int distance = (currentX - centerX) * (currentX - centerX) + (currentY - centerY) * (currentY - centerY);
                    int delta = computeCurrentAngle(currentX, currentY);
                    switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Clears any gone animation still running on the close button so it shows
                        // at once.
                        closeButton.clearAnimation();
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setEnabled(true);
                        maskView.setVisibility(View.VISIBLE);
                        maskView.startAnimation(animationMaskFade);
                        fanImage.setVisibility(View.VISIBLE);
                        /*add vibrate when open menu*/
                        playVibrate(); 
                        /**animate fan menu*/
                        startScaleAnimation(context, fanImage,animationGoneToLarger);
                        isFanMenuHiden = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    	ClientLogger.logEvent("EVENT_RECORD_MENU", context);
                        /**the action_up position may be internal circle, need to show focused image*/
                        startFocusedEvent(distance, focusedLImage,focusedUpImage,focusedRImage);
                        /**maybe user touch down outer internal and touch up internal*/
                        if(distance <=internalRadiusPx && isMoveFarFirstTime) {
                            hideRecordFanMenu();
                        }
                        isMoveFarFirstTime=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        showFocusedImage(distance,delta,focusedLImage,focusedUpImage,focusedRImage);
                        /**remember that the finger left the inner circle, so that releasing it back
                         * inside the inner circle hides the menu immediately.  */
                        if(distance> internalRadiusPx) {
                            isMoveFarFirstTime=true;
                        }
                        break;
                    }
                    return true;
                }else {
                    return false;
                }
            }
        });
        //******************************Click the close image to close fan menu******************************
        closeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int currentX = (int)event.getRawX();
                int currentY = (int)event.getRawY();
                int distance = (currentX - centerX) * (currentX - centerX) + (currentY - centerY) * (currentY - centerY);
                int delta = computeCurrentAngle(currentX, currentY);
                switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    showFocusedImage(distance,delta,focusedLImage,focusedUpImage,focusedRImage);
                    break;
                case MotionEvent.ACTION_UP:
                    /**the action_up position may be one of four circles, need to show focused image*/
                    startFocusedEvent(distance,focusedLImage,focusedUpImage,focusedRImage);
                    if(distance <=internalRadiusPx){
                        hideRecordFanMenu();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    showFocusedImage(distance,delta,focusedLImage,focusedUpImage,focusedRImage);
                    break;
                }
                return true;
            }
        });
        //******************************Click the outer image to close fan menu******************************
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int currentX = (int)event.getRawX();
                int currentY = (int)event.getRawY();
                int distance = (currentX - centerX) * (currentX - centerX) + (currentY - centerY) * (currentY - centerY);
                int delta = computeCurrentAngle(currentX, currentY);
                switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    showFocusedImage(distance,delta,focusedLImage,focusedUpImage,focusedRImage);
                    // Touching down beyond the outer circle closes the menu at once.
                    if(distance>externalRadiusPx) {
                        hideRecordFanMenu();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    /**the act_up action is somewhere likely a target, so show the focused image first*/
                    startFocusedEvent(distance, focusedLImage, focusedUpImage,focusedRImage);
                    // Both checks skip hiding when a flow already closed the menu, so the hide
                    // animation does not run twice.
                    if(distance>externalRadiusPx&&!isFanMenuHiden) {
                        hideRecordFanMenu();
                    }
                    if(distance <=internalRadiusPx&&!isFanMenuHiden){
                        hideRecordFanMenu();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    showFocusedImage(distance,delta,focusedLImage,focusedUpImage,focusedRImage);
                    break;
                    }
                return true;
            }
        });       
	}
	
	/** show focued image by calculate delta degree 
	**/ 
	private void showFocusedImage(float distance, int delta, View focusedLeftImage,
            View focusedUpImage, View focusedRightImage) {
	    if(!isFanMenuHiden){
	        // Distance and radii are both squared here. A touch exactly on either circle changes
	        // nothing.
	        if(distance<externalRadiusPx&&distance>internalRadiusPx){
	            // Angles below 55 select the right image, 55 to 124 the up image, and 126 to 179
	            // the left image. At exactly 125, 0 or 180, the previous focus is kept.
	            if(delta > ANGLE_0 && delta < ANGLE_1) {
	                focusedLeftImage.setVisibility(View.GONE);
	                focusedUpImage.setVisibility(View.GONE);
	                focusedRightImage.setVisibility(View.VISIBLE);
	            } else if(delta > ANGLE_0 && delta < ANGLE_2) {
	                focusedLeftImage.setVisibility(View.GONE);
	                focusedUpImage.setVisibility(View.VISIBLE);
	                focusedRightImage.setVisibility(View.GONE);
	            } else if(delta > ANGLE_2 && delta < ANGLE_3) {
	                focusedLeftImage.setVisibility(View.VISIBLE);
	                focusedUpImage.setVisibility(View.GONE);
	                focusedRightImage.setVisibility(View.GONE);
	            }
	        } else if(distance < internalRadiusPx){
	            /** when drag from outer area between inner circle, the focused image should be reset */
	            focusedLeftImage.setVisibility(View.GONE);
	            focusedUpImage.setVisibility(View.GONE);
	            focusedRightImage.setVisibility(View.GONE);
	        }
	    }
    }

    /** when user click on fan menu image, it will do following steps:
	 * 1. check the focused image 2. log event 3. start the matching flow and hide record fan menu 
	 */
	private void startFocusedEvent(float distance, View focusedLeftImage,
            View focusedUpImage, View focusedRightImage) {
	    /**when user touch the left image, which mean want to write*/
        if(focusedLeftImage.getVisibility()==View.VISIBLE){
        	ClientLogger.logEvent("EVENT_RECORD_BY_WRITING", context);
            startRecord(100003);
        }else if(focusedUpImage.getVisibility()==View.VISIBLE){
        	ClientLogger.logEvent("EVENT_RECORD_CAMERA", context);
            startRecord(100000);
        } else if(focusedRightImage.getVisibility()==View.VISIBLE){
        	ClientLogger.logEvent("EVENT_RECORD_FROM_ALBUM", context);
            startRecord(100001);
        }
    }

    /** inform the listener of the chosen flow */
    private void startRecord(int nextFlow) {
        if(menuEventListener!=null){
            menuEventListener.triggerMenuEvent(nextFlow); 
        }
        hideRecordFanMenu();
    }
	  
	/** hide record fan menu */
	private void hideRecordFanMenu() {
        maskView.startAnimation(animationMaskFadeReverse);
        // The close button is disabled at once so it takes no input during the fade. It becomes
        // GONE when the mask fade or the fan's gone animation ends.
        findViewById(R.id.closeButton).setEnabled(false);
        /**hide all focused images */
        findViewById(R.id.record_focused_left_image).setVisibility(View.GONE);
        findViewById(R.id.record_focused_up_image).setVisibility(View.GONE);
        findViewById(R.id.record_focused_right_image).setVisibility(View.GONE);
        startScaleAnimation(context, findViewById(R.id.fan_image), animationNormalToGone);
        /**when user touch another place, need set isFanMenuHiden to true*/
        isFanMenuHiden = true;
    }
	
	/** short quick vibration */
    private void playVibrate() {
        Vibrator vibrator= (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] quickVibrate ={50,18};
        // The pattern waits 50 ms, then vibrates 18 ms. -1 means it does not repeat.
        vibrator.vibrate(quickVibrate, -1);
    }
}
