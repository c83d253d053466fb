/*
 * Manages the account side of the Baidu game SDK. init configures BDGameSDK from the EMA channel
 * settings and registers an account-switch listener. login stores the SDK access token and uid,
 * hands off to EmaSDK.loginVerify, and registers a session-invalid listener that clears state and
 * logs in again. mUserInfo, mSession, mCode and mFlagIsLogin are shared by every callback and are
 * all reset together by clearUserInfo. init must run first, and EmaSDK.mActivity must be set,
 * because almost every method uses it.
 */
package cn.velrorex.framework.SDK;

import android.content.res.Configuration;

import cn.velrorex.framework.bean.EmaBeanUserInfo;
import cn.velrorex.framework.utils.LOG;
import cn.velrorex.framework.utils.ToastHelper;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;

import java.util.Map;

/**
	* EMA 用户模块.
	* 用户相关部分.
	* 用户处理和用户登陆具体相关的操作.
	* 通常有登出，登陆等等.
	* 
*/
public class EmaSDKUser {
	
	
	private static EmaSDKUser mInstance = null;
	/**
	 * Created on the first call and reused afterwards, so the SDK listeners and the user state all
	 * live on one object.
	 */
	public static  EmaSDKUser getInstance(){
		if (mInstance == null) mInstance = new EmaSDKUser();
		return mInstance;
	}
	private EmaSDKUser(){}
	private static final String TAG = EmaSDKUser.class.toString();
	/** 用户的基本信息类. */
	private EmaBeanUserInfo mUserInfo;
	/** 是否登陆的状态标识.*/
	protected boolean mFlagIsLogin = false;
	/** Session.*/
	private String mSession = null;
	/** Code.*/
	private String mCode = null;
	/**
	 * Both fields stay null until getAnnouncementInfo runs, which happens after a successful SDK
	 * init.
	 */
	public ActivityAnalytics mActivityAnalytics;
	public ActivityAdPage mActivityAdPage;
	
	/**
	 * Uses the same "#name#" format as EmaSDKIAP, listing the user functions this channel exposes.
	 */
	protected static String getSupportFunction(){
		StringBuffer sb = new StringBuffer();
        sb.append("#").append("isLogin").append("#");
        sb.append("#").append("getName").append("#");
        sb.append("#").append("getAvatar").append("#");
        sb.append("#").append("getAccount").append("#");
        sb.append("#").append("getSession").append("#");
        sb.append("#").append("getLoginCheckSign").append("#");
        sb.append("#").append("getUserId").append("#");
        sb.append("#").append("getAnnouncementInfo").append("#");
        sb.append("#").append("entryGameCenter").append("#");
        sb.append("#").append("retrievePassword").append("#");
        sb.append("#").append("openBBS").append("#");
        sb.append("#").append("registRealName").append("#");
        sb.append("#").append("antiAddiction").append("#");
        sb.append("#").append("toolbar").append("#");
        sb.append("#").append("showToolBar").append("#");
        sb.append("#").append("hideToolBar").append("#");
        sb.append("#").append("login").append("#");
        sb.append("#").append("logout").append("#");
        sb.append("#").append("switchLogin").append("#");
        sb.append("#").append("submitLoginGameRole").append("#");
		return sb.toString();
	}
	
	public void init(){
		LOG.d(TAG, "EmaSDKUser init");
		
		// The Baidu app id and key come from EmaSDK's channel settings, which must already be
		// loaded.
		this.initBDGameSDK(EmaSDK.getInstance().getChannelAppID(), EmaSDK.getInstance().getChannelAppKey());
		
		// Fires when the account is changed from the SDK's floating window. Code 204 is sent
		// before any result-specific code, for every result.
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc,
                    Void extraData) {
                LOG.d(TAG, "Switchlogin "+resultCode);
                EmaSDK.getInstance().makeCallBack(204);
                switch (resultCode) {
                    // -21 clears the user and sends 201; -20 keeps the current user and sends 202;
                    // 0 clears, takes the new token and uid and calls loginVerify; any other code
                    // sends 201 without clearing.
                    case -21:
                        LOG.d(TAG, "Switchlogin failed"+resultDesc);
                        clearUserInfo();
                        EmaSDK.getInstance().makeCallBack(201);
                        break;

                    case -20:
                        LOG.d(TAG, "Switchlogin canceled "+resultDesc);
                        EmaSDK.getInstance().makeCallBack(202);
                        break;

                    case 0:
                        LOG.d(TAG, "Switchlogin success"+resultDesc);
                        clearUserInfo();
                        mSession = BDGameSDK.getLoginAccessToken();
                        setUserId(BDGameSDK.getLoginUid());
                        EmaSDK.getInstance().loginVerify();
                        break;
                    default:
                    	LOG.d(TAG, "Switchlogin failed"+resultDesc);
                    	EmaSDK.getInstance().makeCallBack(201);
                        break;
                }
            }
        });
	}
	/**
		* 初始化接口.
		* @param appId  初始化参数.
		* @param appKey  初始化Key.
	*/
	private void initBDGameSDK(String appId , String appKey) {
		
		BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();
        // parseInt runs outside the try block, so a non-numeric channel app id throws
        // NumberFormatException out of init.
        bdGameSDKSetting.setAppID(Integer.parseInt(appId)); 
        bdGameSDKSetting.setAppKey(appKey); 
        bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE); 

        // Any configuration other than landscape, including an undefined one, is passed to the SDK
        // as portrait.
        if (EmaSDK.getInstance().mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        }else{
        	bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        }
        
        try {
            // An exception thrown by BDGameSDK.init is only logged and sends no callback code,
            // unlike a result code delivered to onResponse.
            BDGameSDK.init(EmaSDK.getInstance().mActivity, bdGameSDKSetting,
                new IResponse<Void>() {

                    @Override
                    public void onResponse(int resultCode, String resultDesc,
                    Void extraData) {
                        LOG.d(TAG, "initBDGameSDK init done.   resultCode:" + resultCode);
                        switch (resultCode) {
				        // Only code 0 loads the announcement and ad pages and sends 100; -10 and
				        // every other code send 101.
				        case 0:
				            LOG.d(TAG, resultDesc);
				            getAnnouncementInfo();
				            
				            EmaSDK.getInstance().makeCallBack(100);
				            break;
				        case -10:
				            LOG.d(TAG, resultDesc);
				            EmaSDK.getInstance().makeCallBack(101);
				            break;
				        default:
				            LOG.d(TAG, resultDesc);
				            EmaSDK.getInstance().makeCallBack(101);
				            break;
						}
                    }
                    // Only logs that the listener object is being collected.
                    protected void finalize() throws Throwable {
                        LOG.d(TAG, "BDGameSDK.init finalize");
                        super.finalize();
                    };
            });
        } catch (Exception e) {
            LOG.e(TAG, "init failed", e);
        }
    }
	
	
	/**
		* 程序调用此方法进行登陆状态的查询
		* @return 是否已经登陆.
	*/
	public boolean  isLogin(){
		// Both conditions must hold. The login callback here never sets the flag, and
		// clearUserInfo resets it, so the SDK login alone does not make this true.
		return this.mFlagIsLogin && BDGameSDK.isLogined();
	}
	protected void setLogin(boolean isLogin){
		this.mFlagIsLogin = isLogin;
	}
	
	
	/**
		* 获取用户名.
		* @return 用户的用户名.
	*/
	public String getName() {
		// getName, getAvatar and getAccount return null before a uid has been set and after
		// clearUserInfo.
		if (mUserInfo == null) {
			LOG.d(TAG,"获取用户名字失败，用户名为空");
			return null;
		}else{
			LOG.d(TAG,"name:"+mUserInfo.getNickName());	
			return mUserInfo.getNickName();
		}
	}
	/**
		* 获取用户头像.
		* @return 用户的用户头像.
	*/
	public String getAvatar() {
		if (mUserInfo == null) {
			LOG.d(TAG,"获取用户头像失败或者头像不存在");
			return null;
		}else{
			LOG.d(TAG,"avatar:"+mUserInfo.getAvatar());
			return mUserInfo.getAvatar();
		}
	}
	/**
		* 获取用户帐号.
		* @return 用户的用户帐号.
	*/
	public String getAccount() {
		if (mUserInfo == null) {
			LOG.d(TAG,"获取用户账号失败，账户为空");
			return null;
		}else{
			LOG.d(TAG,"account:"+mUserInfo.getUserName());
			return mUserInfo.getUserName();
		}
	}
	/**
	* 获取用户Session.
	* @return 用户的用户Session.
	*/
	public String getSession() {
		
		EmaSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
		if (mSession == null) {
			LOG.d(TAG,"获取Session失败，Session为空");
			return null;
		}else{
			LOG.d(TAG,"Session:***");
			return mSession;
		}
	}
	/**
	* 获取登陆验证信息.
	* @return 用户登陆验证信息.
	*/
	public String getLoginCheckSign() {
		// mCode is reset by clearUserInfo, so after logout or a session loss this returns null.
		if (mCode == null) {
			LOG.d(TAG,"获取Code失败，Code为空");
			return null;
		}else{
			LOG.d(TAG,"验证信息code:"+mCode);
			return mCode;
		}
	}
	
	/**
	* 获取ID.
	* @return ID.
	*/
	public String getUserId() {
		// When called on the UI thread, runOnUiThread runs the refresh immediately, so the read
		// below sees the SDK's current uid. From another thread the refresh is only queued, and
		// the value returned may be the earlier one or null.
		EmaSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mUserInfo == null) {
					mUserInfo = new EmaBeanUserInfo();
				}
				mUserInfo.setUserId(BDGameSDK.getLoginUid());					
			}
		});
		
		if (mUserInfo == null) {
			LOG.d(TAG,"获取 uid 失败， uid为空");
			return null;
		}else{
			LOG.d(TAG,"userID:"+mUserInfo.getUserId());	
			return mUserInfo.getUserId();
		}
	}
	/**
	* 通过登陆状态的回调设置设置ID.
	*/
	private void setUserId(String uid) {
		// Creates the bean on demand, so a uid can be recorded before any other user data exists.
		if (mUserInfo == null) {
			mUserInfo = new EmaBeanUserInfo();
		}
		mUserInfo.setUserId(uid);			
	}
	
	/**
	* 获取公告信息
	*/
	public void getAnnouncementInfo() {
		// Runs on the UI thread because it creates Activity-bound SDK objects.
		EmaSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
				
			@Override
			public void run() {

				BDGameSDK.getAnnouncementInfo(EmaSDK.getInstance().mActivity);//获取公告信息

                try {
                	
                    mActivityAnalytics = new ActivityAnalytics(EmaSDK.getInstance().mActivity);
                    
                    mActivityAdPage = new ActivityAdPage(EmaSDK.getInstance().mActivity, new ActivityAdPage.Listener() {
						
						@Override
						public void onClose() {
						}
					});
              
                } catch (Exception e) {
                    // Failures while creating the analytics or ad page objects are only logged,
                    // leaving those fields null.
                    LOG.d(TAG, "EmaSDK initPluginSystem throw exception");
                    e.toString();
                }
			}
		});

	}
	
	/**
	* 程序调用此方法进游戏中心
	*/
	public void entryGameCenter() {
		// Only logs; no SDK call is made for the game center, and the same holds for the four
		// methods below.
		LOG.d(TAG,"entryGameCenter");
		
	}
	/**
	* 程序调用此方法进去找回密码UI
	*/
	public void retrievePassword() {
		LOG.d(TAG,"RetrievePassword");
		
	}
	/**
	* 程序调用此方法进去打开论坛UI接口
	*/
	public void openBBS() {
		LOG.d(TAG,"OpenBBS 打开论坛");
		
	}
	/**
	* 程序调用此方注册实名制
	*/
	public void registRealName() {
		LOG.d(TAG,"RealName 实名制");
		
	}
	/**
	* 程序调用此方先进行防沉迷查询
	*/
	public void antiAddiction() {
		LOG.d(TAG,"AntiAddiction 防沉迷查询接口");
		
	}
	
	
	/**
	* 显示工具条
	*/
	public void showToolBar() {
		LOG.d(TAG,"showToolBar");
		// The SDK float view is attached to the activity, so showing it and hiding it are both
		// posted to the UI thread.
		EmaSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				BDGameSDK.showFloatView(EmaSDK.getInstance().mActivity);
				
			}
		});
	}
	/**
	* 隐藏工具条
	*/
	public void hideToolBar() {
		LOG.d(TAG,"hideToolBar");
		EmaSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				BDGameSDK.closeFloatView(EmaSDK.getInstance().mActivity);
				
			}
		});
	}
	
	/**
		* 程序调用此方法进行登陆.
	*/
	public void login()  {
		LOG.d(TAG,"call baidu login");
		
		
		// Result 0 stores the session and uid, then defers to EmaSDK.loginVerify. -20 sends 202,
		// and every other code sends 201.
		BDGameSDK.login(new IResponse<Void>() {

	        @Override
	        public void onResponse(int resultCode, String resultDesc,
	                Void extraData) {
	            LOG.d(TAG, "call login running resultCode=="+resultCode+" resultDesc= "+resultDesc+"  extraData");

	            String resultString = "";
	            switch (resultCode) {
	                case 0:
	                    resultString = "login success";
	                    LOG.d(TAG, resultString + resultDesc);
	                    // The token and uid are stored before loginVerify is called. mFlagIsLogin
	                    // is left unchanged at this point.
	                    mSession = BDGameSDK.getLoginAccessToken();
	                    
	                    setUserId(BDGameSDK.getLoginUid());
	                    EmaSDK.getInstance().loginVerify();
	                    
	                    // Registered again on each successful login, so a later session expiry is
	                    // always handled.
	                    setSessionInvalidListener();
	                    break;
	                case -20:
	                    resultString = "login cancel";
	                    LOG.d(TAG, resultString + resultDesc);
	                    EmaSDK.getInstance().makeCallBack(202);
	                    break;
	                default:
	                    resultString = "login fail";
	                    LOG.d(TAG, "login result  resultCode = " +resultString);
	                    LOG.d(TAG, resultString + resultDesc);
	                    EmaSDK.getInstance().makeCallBack(201);
	                    break;
	            }
	            LOG.d(TAG, "login result  resultCode = " + resultCode+"  " + resultDesc);
	        }
	    });
		
	}
	
	/**
		* 程序调用此方法进行登出.
	*/
	public void logout() {
		LOG.d(TAG,"logout");
		// The logout runs on the UI thread. Success clears all user state and sends 300; if
		// BDGameSDK.logout throws, 301 is sent instead.
		EmaSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        try {
		            BDGameSDK.logout();
		            clearUserInfo();
		            EmaSDK.getInstance().makeCallBack(300);
		        } catch (Exception e) {
		        	EmaSDK.getInstance().makeCallBack(301);
		            // Sets the flag to true even if it was false before logout was called.
		            setLogin(true);
		        }		
			}
		});
        
	}
	
	/**
		* 清理信息.
	*/
	private void clearUserInfo(){
		// Resets the flag, user bean, session and code together, so getters never mix data from an
		// old account with a new one.
		setLogin(false);
        mUserInfo = null;
        mSession = null;
        mCode = null;
	}
	
	/**
		* 程序调用此方法切换账号. 暂时未使用！
	*/
	public void switchLogin() {
		LOG.d(TAG,"SwitchLogin");
	}
	
	/**
		* 接受session失效的回调函数.
	*/
	private void setSessionInvalidListener() {
		 LOG.d(TAG,"setSessionInvalidListener");
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

                @Override
                public void onResponse(int resultCode, String resultDesc,
                        Void extraData) {
                    // Only code 0 is acted on; any other code is ignored.
                    if (resultCode == 0) {
                    	ToastHelper.toast(EmaSDK.getInstance().mActivity, "会话失效，请重新登录");
                    	clearUserInfo();
                    	EmaSDK.getInstance().makeCallBack(204);
                    	// Logging in again re-registers this listener when it succeeds, so every
                    	// new session is covered.
                    	login();
                    }
                }
            });
	}
	
	/**
		* 提交角色信息，百度不需要处理.
		* @param data 角色数据信息
	*/
	public void submitLoginGameRole(Map<String,String> data) {
		// The role data is ignored; the method only logs.
		LOG.d(TAG,"submitLoginGameRole");
	}
	
}
