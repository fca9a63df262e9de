/*
 * Shows a draggable floating button in a non-modal window. The button snaps to the left or right
 * screen edge, fades and slides partly off screen when left alone, and opens ContainerActivity
 * with the float function code on a tap. Touch handling and a 50 ms fade timer share timeCount,
 * timer, params and secondTouchOnFloatView, and the timer posts to handler so view changes run on
 * the handler's thread. Two one-second timers post to onlineHandler to enforce night and daily
 * limits for minors and a one-hour tourist limit. Each alert is started at most once per onCreate.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FloatDialog extends Dialog {

	private Activity activity;
	private ImageView floatButton;
	
	private String accessToken = "";
	
	/**
	 * Handles fade ticks. Each tick lowers timeCount and the alpha: the first tick gives 19 and
	 * 200-(20-19)*7=193, and at timeCount 1 the alpha is 200-19*7=67. The timer null check drops
	 * ticks already queued after a touch cancelled the timer.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 0 && timeCount > 0 && timer != null){
				timeCount--;
				floatButton.getBackground().setAlpha(200 - (20 - timeCount)*7);//透明度最小值为0，最大为255
				// On the last tick the button slides 40 px left on the left half, or by view width
				// minus 100 px on the right half, and setFillAfter keeps it there. Clearing
				// secondTouchOnFloatView makes the next press only bring it back, and cancelling
				// the timer ends the fade.
				if(timeCount == 1 ){
					if(params.x <= windowSize.x/2 ){
						
						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation = new TranslateAnimation(0, -40, 0, 0);
		                animationSet.setDuration(500);
		                animationSet.addAnimation(translateAnimation);
		                animationSet.setFillAfter(true);
		                view.startAnimation(animationSet);
					}else if (params.x > windowSize.x/2) {
						
						Log.d("YoFiSdk", params.x+""+view.getWidth());
						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation = new TranslateAnimation(0, view.getWidth()-100, 0, 0);
		                animationSet.setDuration(500);
		                animationSet.addAnimation(translateAnimation);
		                animationSet.setFillAfter(true);
		                view.startAnimation(animationSet);
					}
					secondTouchOnFloatView = 0;
					timer.cancel();
					timer = null;
				}
				
			}
			
		}
	};

	// 防沉迷
	private boolean mIntercepeted;
	private boolean mTiped; // 已提示过
	/**
	 * mIntercepeted, mTiped and mTouristTimed each let their alert start ContainerActivity only
	 * once, and onCreate clears all three.
	 */
	private boolean mTouristTimed;
	/**
	 * userTimer sends what 1 and touristTimer sends what 2 to onlineHandler, each once per second.
	 */
	private Timer userTimer;
	private Timer touristTimer;
	/**
	 * what 1 intercepts minors under forced authentication at night or past the daily allowance,
	 * with a tip 300 ticks before the limit. what 2 intercepts tourist logins at 3600.
	 */
	Handler onlineHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean intercepeted = false;
			boolean tip = false;
			// 累计在线1.5小时拦截进入下线，如果为节假日、周末则是可以上线上3小时
			if (msg.what == 1) {
				// excuteTimer is called on every tick, before the age and forceAuthen checks can
				// return early.
				UserManager.instance().excuteTimer();
				boolean forceAuthen = YoFiSdkImp.instance().isForceAuthen();
				if(UserManager.instance().getAge() >= 18){
					return;
				}
				if(!forceAuthen)
					return;
				// 判断当前时间是否在22:00 - 08:00之间
				long curTime = System.currentTimeMillis();
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(java.util.Calendar.YEAR);
				int month = calendar.get(java.util.Calendar.MONTH);
				int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
				// Today's 22:00 and today's 08:00 bound the night window: 23:10 is at or after
				// 22:00 and 07:30 is before 08:00, so both are intercepted, while 12:00 passes
				// both checks.
				calendar.set(year, month, day, 22, 0, 0);
				Date starttimeDate = calendar.getTime();
				if(curTime >= starttimeDate.getTime()){
					intercepeted = true;
				}
				calendar.set(year, month, day, 8, 0, 0);
				Date endTimeDate = calendar.getTime();
				if(curTime < endTimeDate.getTime()){
					intercepeted = true;
				}
				boolean holiday = UserManager.instance().isHoliday();
				// A holiday allows 10800 with a tip from 10500, and a workday allows 5400 with a
				// tip from 5100.
				if(holiday){
					//休息日
					if(UserManager.instance().getOnlineTime() >= 10800){
						intercepeted = true;
					}
					if(UserManager.instance().getOnlineTime() >= 10500){
						tip = true;
					}
				}else{
					//工作日
					if(UserManager.instance().getOnlineTime() >= 5400){
						intercepeted = true;
					}
					if(UserManager.instance().getOnlineTime() >= 5100){
						tip = true;
					}
				}
				
				// An intercept takes precedence over a tip in the same tick, and each alert's flag
				// keeps later ticks from starting it again.
				if(intercepeted){
					if(!mIntercepeted){
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
						mBundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.LOGIN.getValue());
						mBundle.putString("CONTENT", activity.getResources().getString(activity.getResources().getIdentifier(
								"addiction_alert_8", "string", activity.getPackageName())));
						intent.putExtras(mBundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
						mIntercepeted = true;
					}
				}else if(tip){
					if(!mTiped){
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
						mBundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PAY.getValue());
						mBundle.putString("CONTENT", activity.getResources().getString(activity.getResources().getIdentifier(
								"addiction_alert_7", "string", activity.getPackageName())));
						intent.putExtras(mBundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
						mTiped = true;
					}
				}
			}else if(msg.what == 2){
				// 快速游客累计在线1.0小时拦截
				if(UserManager.instance().getLoginType() != Constants.LOGIN_TYPE.TOURIST.getValue()){
					return;
				}
				UserManager.instance().excuteTouristTimer();
				if(UserManager.instance().getTouristOnlineTime() >= 3600){
					intercepeted = true;
				}
				if(intercepeted){
					if(!mTouristTimed){
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
						mBundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.TOURIST.getValue());
						mBundle.putString("CONTENT", activity.getResources().getString(activity.getResources().getIdentifier(
								"addiction_alert_12", "string", activity.getPackageName())));
						intent.putExtras(mBundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
						mTouristTimed = true;
					}
				}
			}
		}
	};
	
	/**
	 * These are the dialog window's layout attributes. Because gravity is LEFT|TOP, x and y are
	 * pixel offsets from the top-left, and they are written by onCreate, dragging and edge
	 * snapping.
	 */
	private WindowManager.LayoutParams params;
	private View view;
	private float initialTouchX,initialTouchY;
	
	/**
	 * Counts presses since the button last hid. A tap opens the menu only when this is 2 or more,
	 * so the first tap on a hidden button only brings it back.
	 */
	private int secondTouchOnFloatView = 0;
	/**
	 * A startSide of 1 starts at the left edge, and any other value at the right edge. startYRatio
	 * is a share of screen height, so 0.5 on a 1920 px display gives y 960.
	 */
	private int startSide;
	private float startYRatio;
	/**
	 * startTimer sets this to 20 before any tick reads it.
	 */
	private int timeCount = 8;
	private Timer timer;
	private Point windowSize = new Point();
	
	public FloatDialog(Activity activity,int startSide,float startYRatio ) {
		super(activity, activity.getResources().getIdentifier("YoFi_Dialog", "style", activity.getPackageName()));
		this.activity = activity;
		this.startSide = startSide;
		this.startYRatio = startYRatio;
	}
	
	/**
	 * Replaces any running fade timer, then ticks every 50 ms after a 1.5 s delay, so the 19 ticks
	 * from 20 down to 1 take about 0.95 s.
	 */
	private void startTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
        timeCount = 20;
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 1500, 50);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(activity.getResources().getIdentifier("yofi_float_combine", "layout", activity.getPackageName()), null);
        setContentView(view);

		floatButton = (ImageView)findViewById(activity.getResources().getIdentifier("btn_float", "id", activity.getPackageName()));

		// The empty click listener makes the button clickable, so the view's own touch handling
		// consumes ACTION_DOWN even though the listener returns false, and MOVE and UP still
		// arrive.
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		floatButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Every touch event stops the fade and puts the alpha back to 200.
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				
				floatButton.getBackground().setAlpha(200);
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://0
					secondTouchOnFloatView++;
					// The first press since hiding animates the button back over 100 ms from its
					// offset, -40 px on the left or view width minus 30 px on the right.
					if(secondTouchOnFloatView < 2){
						
						if(params.x <= windowSize.x/2 ){
							
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(-40, 0, 0, 0);
			                animationSet.setDuration(100);
			                animationSet.addAnimation(translateAnimation);
			                animationSet.setFillAfter(true);
			                view.startAnimation(animationSet);
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
								
						}else if (params.x > windowSize.x/2) {
							AnimationSet animationSet = new AnimationSet(true);
							// 定义平移动画
							TranslateAnimation translateAnimation = new TranslateAnimation( view.getWidth()-30, 0, 0, 0);
			                animationSet.setDuration(100);
			                animationSet.addAnimation(translateAnimation);
			                animationSet.setFillAfter(true);
			                view.startAnimation(animationSet);
			                
			                initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
							
			                
						}
						return false;
						
					} else{
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
					}
					
					return false;
				case MotionEvent.ACTION_MOVE://2
					
					// Movement under 10 px on both axes counts as a tap and does not move the
					// window.
					if(Math.abs(event.getRawX()-initialTouchX)<10 && Math.abs(event.getRawY() - initialTouchY) < 10){
						return false;
					}
					
					// Puts the finger at the view's bottom-right corner: a touch at raw (500, 800)
					// on a 100x100 view gives x 400 and y 700.
					params.x = (int) (event.getRawX() - view.getWidth());
					params.y = (int) (event.getRawY() - view.getHeight());
					
					getWindow().setAttributes(params);
					
					return false;
				case MotionEvent.ACTION_UP://1
					
					// 松手后贴边
					if(params.x <= windowSize.x/2 ){
						params.x = 0;
						
						getWindow().setAttributes(params);
					}else if (params.x > windowSize.x/2) {
						params.x = windowSize.x;
						
						getWindow().setAttributes(params);
					}
					
					// The fade countdown restarts after every release, whether drag or tap.
					timeCount = 20;
					startTimer();
					
					// A release within 10 px of the press is a tap, and it opens the menu only on
					// the second or later press since the last hide.
					if(Math.abs(event.getRawX()-initialTouchX)<10 && Math.abs(event.getRawY() - initialTouchY) < 10){
						Log.i("YofiSdk", "button no");
						if(secondTouchOnFloatView < 2){
							return true;
						}
						
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("FUNCTION_CODE",Constants.FUNC_CODE_FLOAT);
						mBundle.putString("ACCESS_TOKEN", accessToken);
						intent.putExtras(mBundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
						
						// Zero animation ids switch to the activity without a transition.
						activity.overridePendingTransition(0,0);					
						
						
						
					}else{
						Log.i("YoFiSdk", "button");
					}
					
					break;
				default:
					return false;
				}
				// Only ACTION_UP reaches here, and it consumes the release.
				return true;
			}
		});

		setCancelable(false);
		
		Window window = getWindow();
		params = window.getAttributes();  
		 
        params.format = PixelFormat.RGBA_8888;
        // The window is not focusable and not touch modal, so the activity below keeps key focus
        // and gets touches outside the button.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        
        params.gravity = Gravity.LEFT | Gravity.TOP;
		
        // The display size in pixels sets the snap midpoint, the right edge and the starting y.
        Display display = window.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();
        
        if(startSide == 1){
			params.x = 0;
		}else {
			params.x = windowSize.x;
		}
        params.y = (int) (windowSize.y * startYRatio);
        
        
        window.setAttributes(params);
        
        // Fading begins at once, so an untouched button hides about 2.45 s after creation.
        startTimer();
        
        // 防沉迷计时
        mIntercepeted = false;
        mTiped = false;
        mTouristTimed = false;
        // 启动计时器，每秒一次
 		if(UserManager.instance().isAuthened() && UserManager.instance().getAge() < 18){
 			if(userTimer != null){
 				userTimer.cancel();
 				userTimer = null;
 			}
 			userTimer = new Timer();
 			TimerTask task = new TimerTask() {  
 	            public void run() {
 	            	Message msg = new Message();
 	            	msg.what = 1;
 	            	onlineHandler.sendMessage(msg);
 	            }  
 	        };  
 	        userTimer.schedule(task, 1000, 1000);
 		}
     	
        // 游客模式计时器
 		if(touristTimer != null){
 			touristTimer.cancel();
 			touristTimer = null;
 		}
 		touristTimer = new Timer();
 		TimerTask touristTask = new TimerTask() {  
            public void run() {
            	Message msg = new Message();
            	msg.what = 2;
            	onlineHandler.sendMessage(msg);
            }  
        };  
        touristTimer.schedule(touristTask, 1000, 1000);
        
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/**
	 * Cancels both limit timers so no further what 1 or what 2 messages are posted after closing.
	 */
	@Override
	public void dismiss() {
		if(userTimer != null)
			userTimer.cancel();
		if(touristTimer != null)
			touristTimer.cancel();
		super.dismiss();
	}

}
