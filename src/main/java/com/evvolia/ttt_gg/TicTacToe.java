/*
 * Hosts the game's OpenGL view in a Play Games base activity and ties the activity lifecycle to
 * ads, a multiplayer listener, a screen wake lock and sound resumption. onCreate stores static
 * references to itself that static entry points such as getJavaActivity and mxPlayGameMessage use
 * later, so those return or dereference null until it has run. Sound resumes in onResume at once,
 * or, if the keyguard is up, only when a USER_PRESENT broadcast arrives. Web overlays are built,
 * pointed at URLs and removed through runnables posted to the UI thread, all sharing one WebView
 * field and one full-screen layout.
 */
package com.evvolia.ttt_gg;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.example.games.basegameutils.BaseGameActivity;
import com.evvolia.util.CrossManager;
import com.evvolia.util.GdprManager;
import com.evvolia.util.JniMethods;
import com.evvolia.util.MoreManager;
import com.evvolia.util.NativeMethods;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TicTacToe extends BaseGameActivity
{

	private static final String TAG = "TicTacToe";
	public final static boolean CHARGE_LOG_TEST = false;
	
	/**
	 * Store identifiers; TEL_KIND below picks one of these values.
	 */
	public final static int TEL_TEST = 0;
	public final static int TEL_SKT = 1;
	public final static int TEL_KT = 2;
	public final static int TEL_LGU = 3;
	public final static int TEL_GOOGLE = 4;
	public final static int TEL_SAMSUNG = 5;
	public final static int TEL_NAVER = 6;
	public final static int TEL_FACEBOOK = 7;
	public final static int TEL_AMAZON = 8;
	
    /**
     * Fixed at compile time to TEL_GOOGLE, which is 4.
     */
    public final static int TEL_KIND = TEL_GOOGLE;
    public final static String GAMEID = "1172";
    
	public final static int RESULT_FAIL = 0;
	public final static int RESULT_SUCCESS = 1;
	
	public final static boolean FREEDOWN_MODE = true;
	
	public final static boolean GCM_ON = false;

	public final static boolean DEBUG_ON = false;
	
	public final static boolean ANALYTICS = true;
	public final static boolean TAPJOYON = false;
	
	/**
	 * Assigned in onCreate; mxPlayGameMessage dereferences it, so calls before onCreate fail with
	 * a NullPointerException.
	 */
	public static TicTacToe activity;
	public static Activity actInstance;
    public boolean bKor;
	
	public GdprManager gdprManager;
    public CrossManager crossManager;
    public MoreManager moreManager;
    
	public MxPlayGameMultiListener mxPlayGameMultiListener;
	public boolean bfirst = true;
	/**
	 * True while unlockdone is registered and sound is waiting for the user to unlock; onResume
	 * and the receiver check it before unregistering.
	 */
	public boolean bPauseContinue;
	
	private WebView m_webView;
	private LinearLayout m_webLayout;
	protected static Handler 		handler;
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static boolean bProgressLogin = false;
	private static Bundle mSavedInstanceState = null;

	/**
	 * Resumes sound after the keyguard is dismissed, then unregisters itself and clears
	 * bPauseContinue so onResume will not unregister it again.
	 */
	BroadcastReceiver unlockdone = new BroadcastReceiver() {
		  public static final String present = "android.intent.action.USER_PRESENT";
		  
		  @Override
		  public void onReceive(Context context, Intent intent) {
		   if (intent.getAction().equals(present) && bPauseContinue) {
		    TicTacToe.this.unregisterReceiver(unlockdone);
		    bPauseContinue = false;
		    NativeMethods.NativeSetSoundResume();
		   }
		  }
		 };

	/**
	 * Forwards start and stop to the multiplayer listener after the base activity's own handling.
	 */
	public void onStart() {
		super.onStart();
		mxPlayGameMultiListener.onStart();
	}
	public void onStop() {
		super.onStop();
		mxPlayGameMultiListener.onStop();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	protected void onPause() {
		// Ads are paused before the base activity pauses, and resumed after it resumes in
		// onResume.
		JniMethods.mxAdmob.pause();
		super.onPause(); 
		// The lock is not reference-counted, so this frees the holds from onCreate and onResume:
		// the screen stays on only while resumed, and onResume takes the lock again.
		lock.release();
	}
	
	protected void onResume() {
		super.onResume();
		JniMethods.mxAdmob.resume();
		lock.acquire();
		if( bfirst ) {
			bfirst = false;
		}
		// True while the keyguard is showing and input is restricted.
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		boolean bUnlockCheck = keyguardManager.inKeyguardRestrictedInputMode();

		if(bUnlockCheck) {
			// resume sound only once the user unlocks the screen
			IntentFilter unlockfilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			registerReceiver(unlockdone, unlockfilter);
			bPauseContinue = true;
		} else {
			// A receiver left from a locked resume is removed, since the flag it checks is cleared.
			if(bPauseContinue)
				unregisterReceiver(unlockdone);
			bPauseContinue = false;
			NativeMethods.NativeSetSoundResume();
		}
		JniMethods.refresh_plusBtn();
		
		// Returns focus to the GL view if another view, such as a web overlay, holds it.
		if( getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance() ) {
			Cocos2dxGLSurfaceView.getInstance().requestFocus();
		}
	}
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean bResult = false;
		  // The power key pauses the game and the event is consumed.
		  if (keyCode == KeyEvent.KEYCODE_POWER) {
		   NativeMethods.NativeSetPause();
		   bResult = true;
		  } else {
			  bResult = super.onKeyDown(keyCode, event);
		  } 
    	return bResult;
    }
	
	protected void onDestroy() {
		JniMethods.mxAdmob.destroy();
		// The lock is not reference-counted, so a release after onPause's is harmless.
		lock.release();
        super.onDestroy();
	}
	public PowerManager pm;
	public PowerManager.WakeLock lock;
	
    /**
     * Config arguments are red, green, blue, alpha, depth and stencil bits: RGB565 colour with no
     * alpha, a 16-bit depth buffer and the 8-bit stencil buffer.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// TicTacToe should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView ;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	activity = this;

    	// JniMethods gets the activity before init_admob and the ad creation calls below run.
    	JniMethods.activity = TicTacToe.activity;
    	JniMethods.init_admob();
    	// True when getCountry returns kr in any letter case, such as KR.
    	bKor = JniMethods.getCountry().equalsIgnoreCase("kr");
    	bPauseContinue = false;
    	
    	actInstance = this;
    	handler = new Handler();
    	mxPlayGameMultiListener = new MxPlayGameMultiListener(TicTacToe.this);
    	// The client mask is set before super.onCreate, since BaseGameActivity applies it when it
    	// creates its game helper there.
    	this.setRequestedClients(9);
		
		super.onCreate(savedInstanceState);
		// Full-screen layout added over the content view; displayWebView places each overlay
		// inside it with margins.
		m_webLayout =new LinearLayout(this);
		actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		pm = (PowerManager)this.getSystemService(POWER_SERVICE);
		lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "global");
		// Not reference-counted, so the acquire here plus the one in the first onResume are both
		// undone by a single release.
		lock.setReferenceCounted(false);
		lock.acquire();

		JniMethods.createAd();
		JniMethods.createMidAd();
		JniMethods.createFullAD();
		
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getRingerMode();
		// Only the normal ringer mode leaves sound on; silent and vibrate both set bMute.
		if( mode == AudioManager.RINGER_MODE_NORMAL ) {
			JniMethods.bMute = false;
		} else {
			JniMethods.bMute = true;
		}
		
		mSavedInstanceState = savedInstanceState;
		
		gdprManager = new GdprManager();
		gdprManager.init(this);

		crossManager = new CrossManager();
		crossManager.init(this, "AOS_PACKAGE", "webp", "480", 1);
		
		moreManager = new MoreManager();
		moreManager.init(this, "AOS_PACKAGE", "webp", 1, CrossManager.cross_getCountry());
    }

    /**
     * Returns the Base64 SHA-1 hash of this app's signing certificate, or an empty string when it
     * cannot be read.
     */
    public static String getKeyHash(Context context) {
 
        String	keyHash = "";
        
        try {
            PackageInfo packageInfo = context.getPackageManager()
                               .getPackageInfo(context.getPackageName(),
                                   PackageManager.GET_SIGNATURES);
 
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Only the digest of the last signature is returned.
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("ERROR", "NO NAME");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e("ERROR", "NO ALGO");
        }
 
        return keyHash;
    }
    
    protected static void facebookLogout() {
		
    }
    
	protected static void facebookLogin() {
    }
	
	protected static boolean isSessionOpened() {
		return false;
	}
	
	protected static void facebookPost() {
		
    }

	/**
	 * Returns true when every element of subset is found in superset, including for an empty
	 * subset; for example [a, b] against [a] fails at b.
	 */
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the base activity, then the multiplayer listener, then JniMethods,
		// each receiving the same arguments.
		super.onActivityResult(requestCode, resultCode, data);
		mxPlayGameMultiListener.onActivityResult(requestCode, resultCode, data);
		JniMethods.onActivityResult(requestCode, resultCode, data);
	}
	
	public static Object getJavaActivity() {
		return actInstance;
	}
	
	/**
	 * Creates a new WebView at each call, with x and y as left and top margins inside m_webLayout
	 * and width by height as its size in pixels; e.g. (10, 20, 300, 200) gives a 300 by 200 view
	 * 10 px from the left and 20 px down.
	 */
	public void displayWebView(final int x, final int y, final int width, final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 m_webView = new WebView(actInstance);
				 
				 m_webLayout.addView(m_webView);
				 
				 // addView has already given the WebView LinearLayout parameters, so this cast
				 // holds.
				 LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
				 linearParams.leftMargin=x;
				 linearParams.topMargin=y;
				 linearParams.width= width;
				 linearParams.height= height;
				 m_webView.setLayoutParams(linearParams);
				 
				 // A transparent background lets the game show through.
				 m_webView.setBackgroundColor(Color.TRANSPARENT);
				 // Pages are always fetched fresh, with neither the HTTP cache nor the application
				 // cache.
				 m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				 m_webView.getSettings().setAppCacheEnabled(false);
				 
				    m_webView.setWebViewClient(new WebViewClient() {
				        @Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				            // Returning false keeps every link loading inside this WebView.
				            return false;
				        }
				    });
			}
		});
	}
	
	/**
	 * Must follow displayWebView, or m_webView is null; since both post to the UI thread in call
	 * order, calling them back to back from one thread works.
	 */
	public void updateURL(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				  m_webView.loadUrl(url);
			}
		});
	}
	
	/**
	 * Removes the overlay from the layout before destroying it; the field still refers to the
	 * destroyed view until displayWebView runs again.
	 */
	public void removeWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				  m_webLayout.removeView(m_webView);
				  m_webView.destroy();
			}
		});
	}
	
	protected static void openTapjoy () {
		
	}
	
	protected static void engagementTapjoy() {
		
	}
	
	protected static int checkTapjoy() {
		return 0;
	}

    public static String mxPlayGameMessage(String message) {
        // Static entry point that forwards the message to the multiplayer listener and returns its
        // reply.
        return activity.mxPlayGameMultiListener.mxPlayGameMessage(message);
    }

	@Override
	public void onSignInFailed() {
		mxPlayGameMultiListener.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded() {
		// The plus button is set up before the multiplayer listener hears about the sign-in.
		JniMethods.init_plusBtn();
		mxPlayGameMultiListener.onSignInSucceeded();
	}

}
