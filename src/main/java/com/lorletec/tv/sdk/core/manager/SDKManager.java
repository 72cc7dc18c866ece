/*
 * Process-wide singleton that holds SDK state: the activity, host and config info, logged-in
 * account, engine, listener list and native server port. getInstance(Activity) must create it
 * before the no-argument getInstance, which throws otherwise. init then starts the native server
 * on TV, or restores a stored login outside TV mode. onDestroy tears everything down and drops the
 * singleton, so a later getInstance(Activity) builds a new one. Toasts and delayed work go through
 * a handler bound to the main looper, and login state is shared with the engine through
 * cpWaitForOnLogin.
 */
package com.lorletec.tv.sdk.core.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.account.DisconnectQrDialog;
import com.lorletec.tv.sdk.account.ExitTimerDialog;
import com.lorletec.tv.sdk.account.RuYouLoginDialog;
import com.lorletec.tv.sdk.callback.CallBackListener;
import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.sdk.config.HostInfo;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.sdk.err.CrashApplication;
import com.lorletec.tv.sdk.util.AppUtil;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.DWBReadConfigUtils;
import com.lorletec.tv.sdk.util.NetworkUtil;
import com.lorletec.tv.sdk.util.pay.PayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "WorldReadableFiles" })
public class SDKManager {

	private List<CallBackListener> innerListeners;

	private HostInfo hostInfo;

	private DWBConfigInfo configInfo;

	private Account currentAccount;

	private BaseEngine engine;

	private UIHandler handler;

	private Activity activity;
	// 第一次进入标志
	boolean isFirst = true;

	private static SDKManager manager;

	private Context appContext;

	private boolean hasInit = false;

	// Set when login() runs without a logged-in account, so that the next non-null setAccount
	// reports onLogin to the engine. GameEngine.onLogin clears it.
	private boolean cpWaitForOnLogin = false;

	public static SDKManager getInstance(){
		if (manager == null) {
			throw new RuntimeException("SDKManager has not instance");
		}
		return manager;
	}

	// Port returned when the native server starts. It is 0 until init runs on TV, and a value
	// below 1 means the start failed.
	private int currentPort = 0;

	// Loads the native NetUtils library first, since every native method in NetUtils needs it.
	// Also registers lifecycle tracking and the crash handler for this activity's application.
	private SDKManager(Activity activity) {
		System.loadLibrary("NetUtils");
		this.activity = activity;
		appContext = this.activity.getApplicationContext();
		LifecycleManager.registerLifecycleListener(activity);
		handler = new UIHandler();
		innerListeners = new ArrayList<>();
		CrashApplication.getInstance(getActivity().getApplicationContext()).onCreate();
	}

	/**
	 * 初始化
	 */
	public void init() {
		// hasInit turns repeated calls into no-ops. It is never reset on this instance, but
		// onDestroy discards the instance.
		if (!hasInit) {
			hasInit = true;
			hostInfo = new HostInfo(activity.getApplicationContext());
			configInfo = new DWBConfigInfo(getActivity().getApplicationContext());
			if (isTV()) {
				currentPort = startServer();
				// A port below 1 is a failure. -100 from AppUtil.startServer leads to a network
				// tip shown after 2 seconds while init carries on. Any other failure shows a toast
				// and throws, aborting init after hasInit is already set.
				if (currentPort < 1) {
					if (currentPort == -100) {
						DWBLOG.e("need show set network dialog.");
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								AppUtil.noIpTip();
							}
						}, 2000);
					} else {
						showToast("端口初始化异常");
						throw new RuntimeException("如游SDK初始化异常");
					}
				} else {
					AppUtil.setServerInfo();
				}

				TVGameManager.getInstance().init();
			} else {
				// Outside TV mode, a login saved by DWBConfigInfo is restored; setAccount only
				// calls onLogin if a caller is already waiting.
				Account user_info = configInfo.loadLoginInfo();
				// 如果本地存储有用户信息，先初始化
				if (user_info != null) {
					setAccount(user_info);
				}
			}

			DWBReadConfigUtils.submitGameInfo(configInfo);
			DWBReadConfigUtils.checkVersion(configInfo);
			
			registerInnerListener();
		}
	}

	/**
	 * 延迟注册网络变化和下载完成广播
	 */
	private void registerInnerListener() {
		// Receivers are registered 3 seconds after init. Connectivity changes are watched only on
		// TV; download completion is always watched.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				IntentFilter inFilter = new IntentFilter();
				if (isTV()) {
					inFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				}
				inFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				activity.registerReceiver(broadcastReceiver, inFilter);
			}
		}, 3000);
	}


	public int getCurrentPort() {
		return currentPort;
	}

	/**
	 * 获得SDKManager
	 * 
	 * @param activity
	 *            {@link Activity}
	 * @return SDKManager
	 */
	public static SDKManager getInstance(Activity activity) {
		// Only the first call uses its activity. Later calls return the existing manager and
		// ignore the argument until onDestroy clears it.
		if (manager == null) {
			manager = new SDKManager(activity);
		}
		return manager;
	}

	/**
	 * 更新运行引擎
	 */
	public void updateEngine(BaseEngine engine) {
		manager.engine = engine;
	}

	public HostInfo getHostInfo() {
		return hostInfo;
	}

	public static boolean hasInited() {
		return manager != null && manager.activity != null;
	}

	public BaseEngine getEngine() {
		return engine;
	}

	public DWBConfigInfo getConfigInfo() {
		return configInfo;
	}

	public Account getCurrentAccount() {
		return currentAccount;
	}

	public boolean isLogin() {
		return AppUtil.isLogin(currentAccount);
	}

	/**
	 * 判断当前为手机游戏还是TV游戏<br>
	 * 
	 * @return 是TV游戏-true/否则-false
	 */
	public boolean isTV() {
		return AppUtil.isTVBox(getConfigInfo());
	}

	/**
	 * 启动服务
	 */
	public int startServer() {
		return AppUtil.startServer(getActivity().getApplicationContext(), hostInfo);
	}
	
	/**
	 * 设置操作虚拟手柄图片形式<br>
	 */
	public boolean operateType(int model) {
		TVGameManager.getInstance().operateType(model);
		return true;
	}

	public boolean postData(String payInfomations) {
		return NativeHelper.postData(payInfomations);
	}
	
	/**
	 * 发起输入请求，只在TV模式下生效
	 * 
	 * @return 是否发起成功
	 */
	public boolean sendRequestInput(String string, String defaultContent,
			int type, int maxLen, boolean canBr) {
		// Returns true whenever TV mode is on, without checking the native result. Outside TV mode
		// nothing is sent.
		boolean result = false;
		if (isTV()) {
			NativeHelper.sendRequestInput(string, defaultContent, type,
					maxLen, canBr);
			result = true;
		}
		return result;
	}
	
	/**
	 * 已登录时直接回调onLogin，否则提示连接或打开登录对话框
	 */
	public boolean login() {
		// If already logged in, onLogin fires at once. Otherwise cpWaitForOnLogin is set so the
		// next setAccount delivers onLogin; TV mode only shows a toast asking the user to connect,
		// while other modes open the login dialog on the UI thread. Always returns true.
		if (isLogin()) {
			getEngine().onLogin(currentAccount);
		} else {
			cpWaitForOnLogin = true;
			if (isTV()) {
				showToast("请用电玩宝连接游戏");
			} else {
				runOnUi(new Runnable() {
					
					@Override
					public void run() {
						RuYouLoginDialog.showDialog(getActivity());
					}
				});
			}
			
		}
		return true;
	}

	public void setCpWaitForOnLogin(boolean cpWaitForOnLogin) {
		this.cpWaitForOnLogin = cpWaitForOnLogin;
	}

	public void logout() {
		// Removes the stored user from the "user-cfg" preferences. It then reports logout with the
		// current token, or "" when no account is set, before clearing the account.
		getInstance().getActivity().getSharedPreferences("user-cfg", Context.MODE_WORLD_READABLE)
		.edit().remove("user").commit();
		engine.onLogout(currentAccount == null ? "" : currentAccount.accessToken);
		currentAccount = null;
	}
	
	public void setAccount(Account account) {
		// engine.onLogin is called only while a caller is waiting from login(). GameEngine.onLogin
		// then clears the flag, so the report is made once.
		currentAccount = account;
		if (account != null) {
			if (isCpWaitForOnLogin()) {
				engine.onLogin(account);
			}
		}
	}

	/**
	 * 创建支付订单并打开支付渠道<br>
	 * 对应CallBackListener接口的onPayResult方法<br>
	 * 
	 * @return 是否提交支付参数和请求成功
	 */
	public boolean pay(String productName, int amount, int productCount, int subjectPrice, String orderId, String chargingPoint, String callback, String custom) {
		boolean result = false;
		// Without a login, a toast is shown and false is returned; otherwise PayUtil.pay's result
		// is returned.
		if (!isLogin()) {
			showToast("请先登录");
		} else {
			result = PayUtil.pay(productName, amount, productCount, subjectPrice, orderId, chargingPoint, callback, custom);
		}
		return result;
	}
	
	// The receiver and managers are released while the fields are still set. State is then
	// cleared, the native server stopped and the singleton dropped, so getInstance() throws until
	// a new getInstance(Activity).
	public void onDestroy() {
		AppUtil.unregisterBroadcastReceiver(activity, broadcastReceiver);
		ViewManager.getInstance().destroy();
		TVGameManager.getInstance().destroy();
		
		currentAccount = null;
		hostInfo = null;
		configInfo = null;
		activity = null;
		handler.removeCallbacksAndMessages(null);
		handler = null;
		isFirst = true;
		
		NativeHelper.stopServer();
		manager = null;
	}
	
	// UDP broadcasting follows the activity's visible lifetime: it starts in onStart and stops in
	// onStop.
	public void onStart() {
		NativeHelper.startUDP();
	}

	public void onStop() {
		NativeHelper.stopUDP();
	}

	public Activity getActivity() {
		return activity;
	}

	public void showToast(String txt) {
		// Posting what=0 to the main-looper handler lets callers on any thread show a toast;
		// UIHandler shows it with the application context.
		Message message = handler.obtainMessage(0, txt);
		handler.sendMessage(message);
	}

	public void runOnUi(Runnable runnable) {
		if (activity == null) {
			throw new RuntimeException("activity is null");
		} else {
			activity.runOnUiThread(runnable);
		}
	}
	
	public void addInnerListener(CallBackListener listener) {
		// Duplicates are ignored, so a listener added twice is notified once.
		if (!innerListeners.contains(listener)) {
			innerListeners.add(listener);
		}
	}

	public void removeInnerListener(CallBackListener listener) {
		if (innerListeners.contains(listener)) {
			innerListeners.remove(listener);
		}
	}

	public List<CallBackListener> getInnerListeners() {
		return innerListeners;
	}

	public void clearCpWaitForOnLogin() {
		this.cpWaitForOnLogin = false;
	}

	public boolean isCpWaitForOnLogin() {
		return cpWaitForOnLogin;
	}

	class UIHandler extends Handler {
		public UIHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String txt = (String) msg.obj;
				Toast.makeText(appContext, txt, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
					// The first connectivity broadcast after registration is skipped. isFirst is
					// reset to true only in onDestroy.
					if (isFirst) {
						isFirst = false;
					} else {
						String localip = NetworkUtil.getIP(context);
						
						// Any later change stops UDP and the server. They are restarted only when
						// a local IP exists and the new port is above 1, which also refreshes the
						// server info and QR code. The disconnect QR dialog is shown in every
						// case.
						NativeHelper.stopUDP();
						NativeHelper.stopServer();
						
						if (!TextUtils.isEmpty(localip)) {
							currentPort = startServer();
							if (currentPort > 1) {
								AppUtil.setServerInfo();
								TVGameManager.getInstance().updateQr();
								//打开广播
								NativeHelper.startUDP();	
							}
						}
						DisconnectQrDialog.showDialog();
					}
					
				} else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
					long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					// Only the download whose id AppUtil recorded is handled. The id is reset to
					// 0, and the installer opens for <appkey>_<VERSION>.apk in the external
					// download folder if that file exists.
					if (AppUtil.downloadId == downloadId) {
						AppUtil.downloadId = 0;
						String name = getConfigInfo().dwb_appkey
								+ "_"
								+ DWBConfigInfo.VERSION
								+ ".apk";
						File f = new File(Environment.getExternalStorageDirectory()
								+ "/download/" + name);
						if (f.exists()) {
							Intent promptInstall = new Intent(
									Intent.ACTION_VIEW);
							promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							promptInstall.setDataAndType(Uri.fromFile(f),
									"application/vnd.android.package-archive");
							getActivity().startActivity(promptInstall);
						}
					}
				}
			}
		}
	};
	
	public boolean filterLogout() {
		boolean doLogout = false;
		// Shows the exit timer dialog and returns true only in TV mode with dwb_logout_kill equal
		// to 1; otherwise it returns false and does nothing.
		if (isTV()) {
			if (getConfigInfo().dwb_logout_kill == 1) {
				doLogout = true;
				runOnUi(new Runnable() {
					
					@Override
					public void run() {
						ExitTimerDialog.showDialog(getActivity());
					}
				});
			}
		}
		return doLogout;
	}

	/**
	 * 释放内存资源，退出调用完毕后，程序直接结束<br>
	 */
	public void exit() {
		DWBLOG.e("DWB exit kill game!");

		// Finishes the activity and tears down SDK state before ending the process with
		// System.exit(0).
		if (activity != null) {
			activity.finish();
		}
		onDestroy();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
