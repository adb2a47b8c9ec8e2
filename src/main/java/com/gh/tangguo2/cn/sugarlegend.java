/*
 * Hosts the Cocos2d-x game and connects it to payments, analytics and online configuration. Native
 * code calls the static BBBB and BBBD, which queue messages on mHandler; its switch routes pay
 * requests to YWPayInteface.onPayAction, pay-UI events to YWPayInteface.onEvent, and level events
 * to UMGameAgent. Umeng online configuration values and the channel are passed into
 * Cocos2dxHelper.AAAAB under numeric keys. Lifecycle callbacks forward to PaymentUtil and
 * Cocos2dxHelper, and GongDing results come back through onActivityResult.
 */
package com.gh.tangguo2.cn;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gh.interf.GongDingPayer;
import com.gh.interf.YWPayInteface;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.melvolin.pay.PaymentUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class sugarlegend extends Cocos2dxActivity {
	static {
		// Runs in the static initializer, so the native library is loaded before any instance or
		// native call exists.
		System.loadLibrary("game");
	}

	private String mChannel = null;
    public static final int REQUEST_TYPE = 2014;
	/**
	 * Static so the static BBBB and BBBD can post to it; it stays null until onCreate runs.
	 */
	private static Handler mHandler = null;
	private screenLockReceiver mScreenLockReceiver = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChannel = YWPayInteface.getChanel(this);
		// Created before YWPayInteface.onPayInit, so it is in place before any pay call can be
		// routed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// low byte of arg2 is the code, the next byte the chance
				int code = (msg.arg2 & 0x000000FF);
				// Shift binds tighter than the mask, so this is (arg2 >> 8) & 0xFF; for arg2 =
				// 0x0305, code is 5 and chance is 3.
				int chance = msg.arg2 >> 8 & 0x000000FF;
				switch (msg.what) {
				case 100:
					// Pay requests pass the whole arg2 as chance; only cases 120 to 122 use the
					// split code and chance.
					YWPayInteface.onPayAction(YWPayInteface.YW_PAYSDK_TYPE_SKY,msg.arg1,msg.arg2,
							sugarlegend.this);
					break;
				case 101:
					// arg1 picks the analytics action and arg2 is the level, so arg1 = 2 with arg2
					// = 7 finishes "level-7"; arg1 outside 1 to 9 does nothing.
					switch (msg.arg1) {
					case 1:
					UMGameAgent.startLevel("level-"+msg.arg2);
						break;
					case 2:
						 UMGameAgent.finishLevel("level-"+msg.arg2);
						break;
					case 3:
						 UMGameAgent.failLevel("level-"+msg.arg2);
						break;
					case 4:
						UMGameAgent.onEvent(sugarlegend.this, "useItem1", "level-"+msg.arg2);
						break;
					case 5:
						UMGameAgent.onEvent(sugarlegend.this, "useItem2", "level-"+msg.arg2);
						break;
					case 6:
						UMGameAgent.onEvent(sugarlegend.this, "useItem3", "level-"+msg.arg2);
						break;
					case 7:
						UMGameAgent.onEvent(sugarlegend.this, "useItem4", "level-"+msg.arg2);
						break;
					case 8:
						UMGameAgent.onEvent(sugarlegend.this, "useItem5", "level-"+msg.arg2);
						break;
					case 9:
						UMGameAgent.onEvent(sugarlegend.this, "clickHELP");
						break;
					}
				    break;
				case 102:
					YWPayInteface.onPayAction(YWPayInteface.YW_PAYSDK_TYPE_GDING,msg.arg1,msg.arg2,
							sugarlegend.this);
					break;
				case 103:
					YWPayInteface.onPayAction(YWPayInteface.YW_PAYSDK_TYPE_YXJD,msg.arg1,msg.arg2,
							sugarlegend.this);
				    break;
				case 120://ui打开
					// code is passed in onEvent's chance slot and chance in its indexAuto slot.
					YWPayInteface.onEvent(YWPayInteface.YW_PAYSDK_TYPE_UIOPEN,msg.arg1,code,chance,
							sugarlegend.this);
					break;
				case 121://ui确定
					YWPayInteface.onEvent(YWPayInteface.YW_PAYSDK_TYPE_UICONFIRM,msg.arg1,code,chance,
							sugarlegend.this);
					break;
				case 122: //ui取消
					YWPayInteface.onEvent(YWPayInteface.YW_PAYSDK_TYPE_UICANCEL,msg.arg1,code,chance,
							sugarlegend.this);
					break;
				default:
					break;
				}
			}
		};
		YWPayInteface.onPayInit(this);
		Log.e("cocos", "onInit()");
		// Each non-empty config string is sent under its own key (1, 2, 3, 7, then 4 for the pay
		// SDK JSON).
		UMGameAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
			    try {
			    	if (data != null) {
						String showFeeBeforeExit = data.optString("showFeeBeforeExit");
						
						Log.e("cocos2d", "listener json1="+showFeeBeforeExit);
				        if (showFeeBeforeExit != null && showFeeBeforeExit.length() != 0) {
						    Cocos2dxHelper.AAAAB(1,showFeeBeforeExit,sugarlegend.this);
						}
				        
				        String showPayUIAtMainScene = data.optString("showPayUIAtMainScene");
						if (showPayUIAtMainScene != null && showPayUIAtMainScene.length() != 0) {
						    Cocos2dxHelper.AAAAB(2,showPayUIAtMainScene,sugarlegend.this);
						}
				    
				        String showPayUIAtLevelBegin = data.optString("showPayUIAtLevelBegin");
						if (showPayUIAtLevelBegin != null && showPayUIAtLevelBegin.length() != 0) {
						    Cocos2dxHelper.AAAAB(3,showPayUIAtLevelBegin,sugarlegend.this);
						}					
						
						String changePayUIFont = data.optString("changePayUIFont");
					    if (changePayUIFont != null && changePayUIFont.length() != 0) {
						   Cocos2dxHelper.AAAAB(7,changePayUIFont,sugarlegend.this);
						}
					    
					    
					    String configPaySDK = data.optString("configPaySDK");
					    // An empty or malformed configPaySDK throws JSONException here, which
					    // skips key 4; keys 1, 2, 3 and 7 were already sent.
					    JSONObject paySDKJson = new JSONObject(configPaySDK);    
					    String operator = getSimOperator();
					    
					    // With no recognised operator, "cm" is used.
					    if (operator.length() != 0) {
						    paySDKJson.put("simoperator", operator);
					    } else {
					    	paySDKJson.put("simoperator", "cm");
					    }
					    
					    String string = paySDKJson.toString();
					    Log.e("cocos2d", "listener json4="+string);
					    if (string != null && string.length() != 0) {
						   Cocos2dxHelper.AAAAB(4,string,sugarlegend.this);
					    }			    
					}			    			    
			    }catch (JSONException e) {
					e.printStackTrace();
				}  
			   
			}
			
		});
		// The listener is registered before the update is requested.
		UMGameAgent.updateOnlineConfig(this);
		
		// Listens for screen on and off; onDestroy unregisters it.
		mScreenLockReceiver = new screenLockReceiver();
	      IntentFilter recevierFilter = new IntentFilter();
	      recevierFilter.addAction(Intent.ACTION_SCREEN_ON);
	      recevierFilter.addAction(Intent.ACTION_SCREEN_OFF);
	      this.registerReceiver(mScreenLockReceiver, recevierFilter);
	}
	
	protected void onResume() {
		super.onResume();
        Log.e("cocos", "onResume()");
		if (mChannel != null && mChannel.length() != 0) {
			// The channel is re-sent on every resume, followed by key 6 with an empty string.
			Cocos2dxHelper.AAAAB(5,mChannel,this);
		}
		
		 Cocos2dxHelper.AAAAB(6, "", this);
		Log.e("cocos", "onReause()");
		PaymentUtil.resume(this);
	}

	protected void onPause() {
		Log.e("cocos", "onPause()");
		super.onPause();
		PaymentUtil.pause(this);
	}
	
	protected void onStart() {
		super.onStart();
		Log.e("cocos", "onStart()");
		// Passes false on start and true on stop.
		Cocos2dxHelper.AAAAH(false);
	}

	protected void onStop() {
		super.onStop();
		Cocos2dxHelper.AAAAH(true);
		Log.e("cocos", "onStop()");
	}

	
	protected void onDestroy() {
		// Guards against unregistering when onCreate never set the receiver.
		if( mScreenLockReceiver != null)
	        unregisterReceiver( mScreenLockReceiver );
		PaymentUtil.destory(this);
		super.onDestroy();
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GongDing 支付界面（requestPay 的 REQUEST_TYPE）返回的结果
		if (requestCode == REQUEST_TYPE) {
			// Success passes empty strings; any other result passes the result code, as text, in
			// both string arguments.
			if (resultCode == RESULT_OK) {
				GongDingPayer.getInstance().onPayCallback(YWPayInteface.YW_PAYSDK_RESULT_SUCCESS, "", "");
			} else {
				GongDingPayer.getInstance().onPayCallback(YWPayInteface.YW_PAYSDK_RESULT_FAIL,
						resultCode + "", resultCode + "");
			}
		}
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * Static entry point for the game side; it queues a message on mHandler so the work runs on
	 * the thread that created it in onCreate. Types map to what codes 1→100, 2→102, 3→103,
	 * 20–22→120–122 and 1230→222. The handler's switch has no case for 222, so that message is
	 * ignored. Any other type sends nothing, and every call is dropped until onCreate has set
	 * mHandler.
	 */
	public static void BBBB(int type, int index, int code){
		Log.e("cocos2d", "BBBB, type="+type+", index="+index+", code="+code);
		if (mHandler != null) {
	      Message message = null;
	      if (type == 1) {
	          message = mHandler.obtainMessage(100);
		   } else if (type == 2) {
		      message = mHandler.obtainMessage(102);
		   } else if (type == 3) {
			  message = mHandler.obtainMessage(103);
		   }  else if (type == 20) {//购买界面OPEN 
			  message = mHandler.obtainMessage(120);
		   }  else if (type == 21) {//购买界面 CONFIRM 
			  message = mHandler.obtainMessage(121);
		   }  else if (type == 22) {//购买界面 CANCEL 
			  message = mHandler.obtainMessage(122);
		    }  else if (type == 1230) {
			  message = mHandler.obtainMessage(222);
		   }
		   if (message != null) {
		      message.arg1 = index;
		      message.arg2 = code;
		      mHandler.sendMessage(message);
		   }
		}
	}
	
	/**
	 * Queues a 101 analytics message with the action type in arg1 and the level in arg2; calls are
	 * dropped until onCreate has set mHandler.
	 */
	public static void BBBD(int type, int level) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage(101);
			message.arg1 = type;
			message.arg2 = level;
			mHandler.sendMessage(message);
		}
	}
	
	private String getSimOperator() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		String operator = "";
		// The IMSI's leading MCC+MNC is matched against known prefixes. A null IMSI or no match
		// returns an empty string.
		if (imsi == null) {
			operator = "";
		} else if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
			operator = "cm";
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			operator = "cu";
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
			operator = "ct";
		}
		return operator;
	}
}
