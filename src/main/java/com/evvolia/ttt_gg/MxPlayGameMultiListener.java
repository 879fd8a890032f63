/*
 * Bridges native game code and Google Play Games Services for sign-in, two-player real-time
 * matches, leaderboards, achievements, invitations and a cloud save. Native code sends JSON
 * commands to mxPlayGameMessage, which turns each one into a Message for handler; handleMessage
 * then starts the matching Games API call on the handler's thread. Results and room events go back
 * to native code as JSON strings through NativeMethods.NativeMxPlayGameMessageEnd, either directly
 * or wrapped by setData. Room callbacks keep mRoomId, mParticipants and mMyId, and message sending
 * does nothing while mRoomId is null. Cloud-save work is gated on m_bDisconnected, which only a
 * successful sign-in clears. Snapshot conflicts loop through onActivityResult into
 * resolveSnapshotConflict.
 */
package com.evvolia.ttt_gg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.gson.Gson;
import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the room update, room status, message and invitation listener, so every
 * callback about a match arrives here and can share the room fields below.
 */
public class MxPlayGameMultiListener   implements RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener , OnInvitationReceivedListener,GoogleApiClient.ConnectionCallbacks { 
	
	public static final boolean DEBUG_ON = false;
	/**
	 * Variant used for normal quick matches and for accepted invitations; only players who asked
	 * for the same variant are auto-matched together.
	 */
	public static final int VAR_GAMEID = 1172;
	/**
	 * Variant for the "33" quick match, which keeps these players apart from those using
	 * VAR_GAMEID.
	 */
	public static final int VAR_GAMEID_33RULE = 99021172;
	/**
	 * JSON keys used in both directions: native code sends "command" and its arguments, and
	 * replies to native code carry command, ret_code and ret_msg.
	 */
	public static final String PLAYGAME_KEY_COMMAND ="command";
	public static final String PLAYGAME_KEY_RETURN ="ret_code";
	public static final String PLAYGAME_KEY_MESSAGE ="ret_msg";
	public static final String PLAYGAME_KEY_DATA ="value";
	public static final String PLAYGAME_KEY_SUB_DATA ="subvalue";
	
	/**
	 * Values for ret_code in replies; ERROR is also the only field that mxPlayGameMessage returns
	 * synchronously, and only when the request JSON cannot be parsed.
	 */
	public static final String PLAYGAME_VALUE_RETURN_SUCCESS ="0";
	public static final String PLAYGAME_VALUE_RETURN_FAIL ="1";
	public static final String PLAYGAME_VALUE_RETURN_ERROR ="50001";
	
	/**
	 * Command names accepted by mxPlayGameMessage or sent back to native code; the ones ending in
	 * "ed" are only ever sent back as notifications.
	 */
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGIN ="googlelogin";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGOUT ="googlelogout";
	
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GAMESTART ="gamestart";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SETDATA ="onsetdata";
	
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE ="sendmessage";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO ="sendmessageto";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE ="sendmessage_unreliable";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE ="onmessage";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ONERROR ="onerror";
	
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD ="googleleaderboard";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_POINT ="changeleaderboard1";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT ="changeleaderboard2";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_3_POINT ="changeleaderboard3";
	
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT ="googleachivement";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT ="unlockachivement";
	
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE ="googleinvite";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW ="googleinviteview";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED ="googleinviteed";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK ="googleinviteedok";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED ="gcminviteed";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK ="gcminviteedok";
	
	/**
	 * Native commands for the two quick-match kinds; they reach setQuickGame as kind 0 and kind 1.
	 */
	public static final String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH ="startmatch";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH33 ="startmatch33";
	
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH ="leavematch";
	
	/**
	 * Native command that replaces the Java-side save data and, when signed in, writes it to the
	 * cloud snapshot.
	 */
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA ="changejavadata";
	
	/**
	 * Key inside the payload that setData wraps; its value names the room or save event, such as
	 * setopp or oppout.
	 */
	public static final String PLAYGAME_SETDATA_COMMAND ="setdatacom";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETMY ="setmy";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP ="setopp";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT ="oppout";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM ="disconroom";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND ="myoutend";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA ="checksavedata";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETSAVEDATA ="setsavedata";
   	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART ="gamestart";
   	
   	/**
   	 * PLAYGAME_GAMEMSG_KEY_MYDATA is used as the command value of the identity message that each
   	 * player broadcasts to the other on room connection.
   	 */
   	public static final String PLAYGAME_GAMEMSG_KEY_SAVEDATA ="sendsavedata";
   	public static final String PLAYGAME_GAMEMSG_KEY_MYDATA ="sendmydata";
   	public static final String PLAYGAME_GAMEMSG_VALUE ="value";
   	
   	/**
   	 * Keys of the own-identity payloads sent in setmy and in the sendmydata broadcast; the setopp
   	 * payload uses only the name key.
   	 */
   	public static final String PLAYGAME_SETDATA_SETOPP_KEY_REALNAME ="realname";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_NAME ="name";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_ID ="id";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID ="parid";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_VALUE ="value";
    
    /**
     * Extra names for the synthetic Intents that processSnapshotOpenResult builds and hands to
     * onActivityResult, carrying the chosen snapshot's metadata.
     */
    public static final String SNAPSHOT_METADATA = "snapshotmeta";
    public static final String SNAPSHOT_METADATA_LIST = "snapshotmetaList";
    
    
    /**
     * Extra holding the conflict id; its absence tells onActivityResult to reopen the snapshot
     * instead of resolving a conflict.
     */
    public static final String CONFLICT_ID = "conflictId";
    /**
     * Extra holding the retry count carried between conflict-resolution rounds.
     */
    public static final String RETRY_COUNT = "retrycount";
    
	/**
	 * Dialog created by the latest showWarning call.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Snapshot name opened when no metadata is given; a chosen snapshot or a newly created
	 * temporary name replaces it in onActivityResult.
	 */
	private String currentSaveName = "mxsaveSnap";
	
	/**
	 * Host activity, used for the Games API client, sign-in state, windows, string resources and
	 * starting the Games UI screens.
	 */
	public BaseGameActivity activity;
	
	  // Request code we use when invoking other Activities to complete the
	  // game invitation UI flow.
	  final static int RC_INVITATION_INBOX = 10001;

	  // Request code we use when invoking other Activities to complete the
	  // game invitation UI flow.
	  final static int RC_SELECT_PLAYERS = 10000;

	  // Request code we use when invoking other Activities to wait for the
	  // game to be ready to play (another player joined the game).
	  final static int RC_WAITING_ROOM = 10002;
	  
	  private static final int RC_SIGN_IN = 0;
	  /**
	   * Request codes for the saved-games list and snapshot selection screens, handled in the
	   * second half of onActivityResult.
	   */
	  private static final int RC_LIST_SAVED_GAMES = 9002;
	  private static final int  RC_SELECT_SNAPSHOT  = 9003;
	  /**
	   * RC_SAVE_SNAPSHOT and RC_LOAD_SNAPSHOT are only passed to onActivityResult by this class
	   * itself, to say whether a resolved snapshot should be saved or loaded.
	   */
	  private static final       int RC_SAVE_SNAPSHOT  = 9004;
	  private static final int  RC_LOAD_SNAPSHOT  = 9005;
	 
	  /**
	   * Request code for the leaderboard and achievement screens; their only handled outcome is
	   * RESULT_RECONNECT_REQUIRED.
	   */
	  final static int RC_UNUSED = 5001;
	  
	  // Room ID where the currently active game is taking place; null if we're
	  // not playing.
	  String mRoomId = null;

	  // Participants who are playing
	  ArrayList<Participant> mParticipants = null;

	  // My participant ID in the currently active game
	  String mMyId = null;
	  /**
	   * Own player id and the two display names, read in onConnectedToRoom and sent to native code
	   * and to the opponent.
	   */
	  String mMyPlayerId = null;
	  String mMyDisplayName =null;
      String mMyPlayerName =null;

	  // If non-null, this is the id of the invitation we received via the
	  // invitation listener
	  String mIncomingInvitationId = null;

      /**
       * Set once a snapshot's contents have been read, after which onSignInSucceeded no longer
       * starts the initial load.
       */
      boolean mAlreadyLoadedState = false;
      
      /**
       * Current save data, replaced by changeSaveData or by a loaded snapshot; toBytes gives what
       * writeSnapshot stores and Gson gives what checkSaveData reports.
       */
      public SaveData m_saveData =null;
      
      /**
       * Step counts already on the server for the two incremental achievements, so each increment
       * sends only the difference.
       */
      public AchiveProgressServerData m_progressData =null;

      /**
       * Refreshed from native code on every changeSaveData call.
       */
      public boolean b_cloudReset =false;
      
      /**
       * Spinner from the latest showSpinner call; dismissSpinner acts on this reference and does
       * not clear it.
       */
      private ProgressDialog mProgressDialog;
      
      public static final String TAG = "MxPlayGameMultiListener";
      
      private static final int OUR_STATE_KEY = 0;
	  
      /**
       * With a limit of 1, one conflict resolution is tried per open. The first conflict carries
       * count 1 and resolves; a second conflict from that resolution carries count 2 and ends with
       * a toast.
       */
      static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 1;
      
      public int payid = 0;
      
      // Runs the requests coming from native code on the thread that created this listener.
      public Handler handler = new Handler() {
    	  @Override
    	  public void handleMessage(Message msg) {
    		  try {
    			  // Any exception in a request is caught and dropped below, so a failing request
    			  // produces no reply to native code.
    			  switch (msg.what) {
    			  case MSG_GOOLOGIN:
    				  // With a network, sign-in is started through the activity; without one,
    				  // onSignInFailed marks the listener disconnected and closes the spinner.
    				  if (JniMethods.checkNet())
    					  activity.beginUserInitiatedSignIn();
    				  else
    					  onSignInFailed();
    				  break;
    			  case MSG_GOOLOGOUT:
    				  // onSignOut runs in both branches, so native code gets its logout reply even
    				  // when signOut could not be called.
    				  if (JniMethods.checkNetSilent())
    				  {
    					  activity.signOut();
    					  onSignOut();
    				  }
    				  else
    					  onSignOut();
    				  break;
    			  // Posted by onActivityResult when the Games UI requires a reconnect: native code
    			  // hears of the logout first, then the helper is disconnected without a signOut
    			  // call.
    			  case MSG_GOOLOGOUT_BACK:
    				  onSignOut();
    				  if (JniMethods.checkNetSilent())
    					  activity.mHelper.disconnect();
    				  break;
    			  // Kind 0 starts a VAR_GAMEID match, and any other kind starts a
    			  // VAR_GAMEID_33RULE match.
    			  case MSG_GAMESTART:
    				  setQuickGame(0);
    				  break;
    			  case MSG_GAMESTART33:
    				  setQuickGame(1);
    				  break;
    			  case MSG_SENDTOMESSAGE:
    			  {
    				  // Missing text and pid become empty strings, and a missing udp flag means
    				  // reliable delivery.
    				  String strsndtoMsg = msg.getData().getString("msg");
    				  String strsndtopid = msg.getData().getString("pid");
    				  boolean unreliable = msg.getData().getBoolean("udp", false);
    				  if (strsndtoMsg == null)
    					  strsndtoMsg = "";
    				  if (strsndtopid == null)
    					  strsndtopid = "";
    				  sendToMessage(strsndtopid, strsndtoMsg, unreliable);
    				  break;
    			  }
    			  case MSG_SENDBROADMESSAGE:
    			  {
    				  String strMsg = msg.getData().getString("msg");
    				  if (strMsg == null)
    					  strMsg = "";
    				  broadcastMessage(strMsg, false);
    				  break;
    			  }
    			  case MSG_SENDBROADMESSAGE_UNRELIABLE:
    			  {
    				  String strMsg = msg.getData().getString("msg");
    				  broadcastMessage(strMsg, true);
    				  break;
    			  }
    			  // Native code sends gamestart once its game scene runs; this closes the spinner
    			  // that waitGameStart opened after the waiting room.
    			  case MSG_GAMESCENESTART:
    				  startGame();
    				  break;
    			  // Ending a match leaves the room; onLeftRoom then reports myoutend.
    			  case MSG_GAMEEND:
    				  leaveRoom();
    				  break;
    			  case MSG_CHANGEJAVADATA:
    			  {
    				  String strwinloseMsg = msg.getData().getString("msg");
    				  if (strwinloseMsg == null)
    					  strwinloseMsg = "";
    				  // The message is the whole new save data, not a delta.
    				  changeSaveData(strwinloseMsg);
    				  break;
    			  }
    			  // Opens the leaderboard screen under RC_UNUSED. Like every case that checks
    			  // checkNetSilent, it drops the request without a reply when there is no network.
    			  case MSG_LEADERBOARD:
    				  if (JniMethods.checkNetSilent())
    					  activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(activity.getApiClient()), RC_UNUSED);
    				  break;
    			  case MSG_LEADERBOARD_CHANGE1:
    				  if (JniMethods.checkNetSilent())
    				  {
    					  // Submits the integer from the "data" entry to the leaderboard named by
    					  // the string resource.
    					  int singleWinPoint = msg.getData().getInt("data");
    					  Games.Leaderboards.submitScore(activity.getApiClient(), activity.getString(R.string.leaderboard_single_win_point), singleWinPoint);
    				  }
    				  break;
    			  case MSG_LEADERBOARD_CHANGE2:
    				  if (JniMethods.checkNetSilent())
    				  {
    					  int multiWinPoint = msg.getData().getInt("data");
    					  Games.Leaderboards.submitScore(activity.getApiClient(), activity.getString(R.string.leaderboard_multi_win_point), multiWinPoint);
    				  }
    				  break;
    			  case MSG_LEADERBOARD_CHANGE3:
    				  if (JniMethods.checkNetSilent())
    				  {
    					  int single3Point = msg.getData().getInt("data");
    					  Games.Leaderboards.submitScore(activity.getApiClient(), activity.getString(R.string.leaderboard_single_3_point), single3Point);
    				  }
    				  break;
    			  case MSG_ACHIEVEMENT:
    				  if (JniMethods.checkNetSilent())
    					  activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getApiClient()), RC_UNUSED);
    				  break;
    			  case MSG_ACHIEVEMENT_UNLOCK:
    				  // Achievement updates also need a connected client, because m_progressData
    				  // bookkeeping must match what reaches the server.
    				  if (JniMethods.checkNetSilent() && activity.getApiClient().isConnected())
    				  {
    					  String strKind = msg.getData().getString("kind");
    					  int totalsteps = msg.getData().getInt("step");
    					  if (strKind == null)
    						  strKind = "";
    					  
    					  // Each accepted kind string names the string resource holding the
    					  // achievement id; an unrecognised kind does nothing.
    					  if (strKind.equals("achievement_single_win_1"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_1));
    					  else if (strKind.equals("achievement_single_win_5"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_5));
    					  else if (strKind.equals("achievement_single_win_9"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_9));
    					  else if (strKind.equals("achievement_single_win_point_3000"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_point_3000));
    					  else if (strKind.equals("achievement_single_win_point_30000"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_point_30000));
    					  else if (strKind.equals("achievement_single_win_point_100000"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_point_100000));
    					  else if (strKind.equals("achievement_single_win_point_500000"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_point_500000));
    					  else if (strKind.equals("achievement_single_win_point_1000000"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_single_win_point_1000000));
    					  else if (strKind.equals("achievement_multi_win_1"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_multi_win_1));
    					  else if (strKind.equals("achievement_multi_win_3"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_multi_win_3));
    					  else if (strKind.equals("achievement_multi_win_10"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_multi_win_10));
    					  else if (strKind.equals("achievement_multi_win_100"))
    						  Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_multi_win_100));
    					  else if (strKind.equals("achievement_single_win_100_progress"))
    					  {
    						  // only the steps not yet reported are sent
    						  int steps = totalsteps - m_progressData.single_score;
    						  // Example: the server has 40 steps and native code reports a total
    						  // of 43, so 3 steps are sent and 43 is stored. Reporting 43 again,
    						  // or any lower total, sends nothing.
    						  if (steps > 0)
    						  {
    							  m_progressData.single_score += steps;
    							  Games.Achievements.increment(activity.getApiClient(), activity.getString(R.string.achievement_single_win_100_progress), steps);
    						  }
    					  }
    					  else if (strKind.equals("achievement_multi_win_10000_progress"))
    					  {
    						  // The multi-win counter follows the same rule: a total of 12 against
    						  // a stored 10 sends 2 steps and stores 12.
    						  int steps = totalsteps - m_progressData.multi_win;
    						  if (steps > 0)
    						  {
    							  m_progressData.multi_win += steps;
    							  Games.Achievements.increment(activity.getApiClient(), activity.getString(R.string.achievement_multi_win_10000_progress), steps);
    						  }
    					  }
    				  }
    				  break;
    			  case MSG_INVITE:
    				  if (JniMethods.checkNetSilent())
    					  setInvitePlayers();
    				  break;
    			  case MSG_INVITE_VIEW:
    				  if (JniMethods.checkNetSilent())
    					  setSeeInvitations();
    				  break;
    			  case MSG_LOGININVITEOK:
    				  if (JniMethods.checkNetSilent())
    					  acceptInviteToRoom(activity.getInvitationId());
    				  break;
    			  case MSG_GAMEINVITEOK:
    				  if (JniMethods.checkNetSilent())
    				  {
    					  acceptInviteToRoom(mIncomingInvitationId);
    					  mIncomingInvitationId = null;
    				  }
    				  break;
    			  default:
    				  break;
    			  }
    		  } catch (Exception e) {
    		  }
    		  // Every message reaches the base Handler after the switch, including unknown ids.
    		  super.handleMessage(msg);
    	  }
      };
      
      /**
       * Runs after the achievement load started at sign-in. It copies the server's current steps
       * for the two incremental achievements into m_progressData, and all other achievements are
       * ignored.
       */
      ResultCallback<Achievements.LoadAchievementsResult> mLoadAchievementsResultCallback =
       new ResultCallback<Achievements.LoadAchievementsResult>() {
           @Override
           public void onResult(Achievements.LoadAchievementsResult result) {
        	   AchievementBuffer achievementbuffer = result.getAchievements();
        	      for (Achievement achievement : achievementbuffer)
        	      {
        	          // Only incremental achievements have step counts, so other types are skipped
        	          // before the id is compared.
        	          if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
        	          {
        		    	  if(achievement.getAchievementId().equals(activity.getString(R.string.achievement_single_win_100_progress)))
        		    	  {
        		    		  m_progressData.single_score =  achievement.getCurrentSteps();
        		    	  }
        		    	  else if(achievement.getAchievementId().equals(activity.getString(R.string.achievement_multi_win_10000_progress)))
        		    	  {
        		    		  m_progressData.multi_win =  achievement.getCurrentSteps();
        		    	  }
        	          }
        	      }
           }
       };
      
      private boolean mIntentInProgress;
   
      /**
       * True from construction until sign-in succeeds, and set again on sign-in failure, sign-out
       * or a reconnect-required result. Cloud saves, loads and conflict resolution all require it
       * to be false.
       */
      private boolean m_bDisconnected;
      
      /**
       * Starts disconnected, with empty save and progress data; the handler belongs to the thread
       * that runs this constructor.
       */
      public MxPlayGameMultiListener(BaseGameActivity baseActivity)
      {
    	  activity = baseActivity;
          m_saveData = new SaveData();
          m_progressData =new  AchiveProgressServerData();
          m_bDisconnected =true;
      }
 
      
      /**
       * Message ids that mxPlayGameMessage posts and handleMessage switches on; because they are
       * final and constant-initialised they can serve as case labels.
       */
      public final int MSG_GOOLOGIN = 1101; //구글 로그인
  	  public final int MSG_GOOLOGOUT = 1102; //구글 로그아웃
  	  public final int MSG_GOOLOGOUT_BACK = 1103; //구글 로그아웃
	
  	  public final int MSG_GAMESTART = 1301; //게임시작
  	  public final int MSG_GAMESTART33 = 1302; //게임시작
  	  
	  public final int MSG_SENDTOMESSAGE = 1401; //메세지 1대1 전송
  	  public final int MSG_SENDBROADMESSAGE = 1402; //메세지 전체 전송
  	  public final int MSG_SENDBROADMESSAGE_UNRELIABLE = 1403; //메세지 전체 전송
		   	  
  	  /**
  	   * Posted for the native gamestart command once the game scene is ready.
  	   */
  	  public final int MSG_GAMESCENESTART = 1410; //진짜 게임 시작
  	  
  	  public final int MSG_PING = 1499;
  	  
	  /**
	   * Posted for leavematch; handleMessage answers it by leaving the room.
	   */
	  public final int MSG_GAMEEND = 1501; //게임끝(매치끝남) , 접속끊길때
	
	  /**
	   * Carries new save data from native code to changeSaveData.
	   */
	  public final int MSG_CHANGEJAVADATA = 1580;
	  
	  public final int MSG_LEADERBOARD = 1610;
	  public final int MSG_LEADERBOARD_CHANGE1 = 1611; //단판점수
	  public final int  MSG_LEADERBOARD_CHANGE2= 1612; //다판승수
	  public final int MSG_LEADERBOARD_CHANGE3 = 1613; //삼삼점수
	  
	  public final int MSG_ACHIEVEMENT = 1710;
	  public final int MSG_ACHIEVEMENT_UNLOCK = 1711;
	
	  public final int MSG_INVITE = 1810;
	  public final int MSG_INVITE_VIEW = 1820;
	  
	  public final int MSG_LOGININVITEOK = 1910;
	  public final int MSG_GAMEINVITEOK = 1920;
    	 
  	  /**
  	   * Parses a native JSON request, posts the matching Message and returns at once. The return
  	   * value is "{}" even for unknown commands or dropped requests, and carries ret_code 50001
  	   * only when the JSON cannot be parsed or has no command; real results arrive later through
  	   * NativeMethods.
  	   */
  	  public String mxPlayGameMessage(String message){
  		  
		  JSONObject retMessage = new JSONObject();
		  JSONObject jsonMessage;
		try {
			// The getString below throws JSONException when "command" is missing, which leads to
			// the 50001 reply.
			jsonMessage = new JSONObject(message);
			String command = jsonMessage.getString(PLAYGAME_KEY_COMMAND);
			 
    		if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGIN)){
    			
    			try {
    				// Requests without arguments only post a bare Message id.
    				Message msg = Message.obtain(handler, MSG_GOOLOGIN);
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    			}
    			
    		}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGOUT)){
    			
    			try {
    				Message msg = Message.obtain(handler, MSG_GOOLOGOUT); 
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    			}
    		}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD)){
    			
    			try {
    				Message msg = Message.obtain(handler, MSG_LEADERBOARD); 
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    			}
   
    		}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_POINT)){
				   			
    			try {
    				// getInt also accepts numeric strings; a missing or non-numeric value throws,
    				// the inner catch drops the request, and nothing is posted.
    				int win= jsonMessage.getInt(PLAYGAME_KEY_DATA);
    				Message msg = Message.obtain(handler, MSG_LEADERBOARD_CHANGE1);
    				Bundle bundle = new Bundle();
    				bundle.putInt("data", win);
    				msg.setData(bundle);
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    			}
			    
    		}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_3_POINT)){
			   			
    			try {
    				int win= jsonMessage.getInt(PLAYGAME_KEY_DATA);
    				Message msg = Message.obtain(handler, MSG_LEADERBOARD_CHANGE3);
    				Bundle bundle = new Bundle();
    				bundle.putInt("data", win);
    				msg.setData(bundle);
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    			}
			    
    		}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT)){
    			
    			try {
    				int win= jsonMessage.getInt(PLAYGAME_KEY_DATA);
    				Message msg = Message.obtain(handler, MSG_LEADERBOARD_CHANGE2);
    				Bundle bundle = new Bundle();
    				bundle.putInt("data", win);
    				msg.setData(bundle);
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    			}
			    
    		}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT)){
        			
    			try {
    				Message msg = Message.obtain(handler, MSG_ACHIEVEMENT); 
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    			}
   				 
        	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT)){
        		 			
        			try {
        				// Both value (the achievement kind) and subvalue (the total steps) must be
        				// present, even for one-shot unlocks, or the request is dropped.
        				String sendMsg = jsonMessage.getString(PLAYGAME_KEY_DATA);
        				int totalsteps= jsonMessage.getInt(PLAYGAME_KEY_SUB_DATA);
        				Message msg = Message.obtain(handler, MSG_ACHIEVEMENT_UNLOCK);
        				Bundle bundle = new Bundle();
        				bundle.putString("kind", sendMsg);
        				bundle.putInt("step", totalsteps);
        				msg.setData(bundle);
        				handler.sendMessage(msg);
        			} catch (Exception e) {
        			}
        	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE)){ 			
        			try {
        				Message msg = Message.obtain(handler, MSG_INVITE); 
        				handler.sendMessage(msg);
        			} catch (Exception e) {
        			}
        		  
        	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW)){	
        			try {
        				Message msg = Message.obtain(handler, MSG_INVITE_VIEW); 
        				handler.sendMessage(msg);
        			} catch (Exception e) {
        			}
  		 
        	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK)){
        			    	  
        			// gcminviteedok accepts the invitation id held by the activity, which
        			// onSignInSucceeded announced with gcminviteed.
        			try {
        				Message msg = Message.obtain(handler, MSG_LOGININVITEOK); 
        				handler.sendMessage(msg);
        			} catch (Exception e) {
        			}
        		  
        	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK)){
    			   			
        			// googleinviteedok accepts the invitation saved by onInvitationReceived after
        			// the player pressed yes in the popup.
        			try {
        				Message msg = Message.obtain(handler, MSG_GAMEINVITEOK); 
        				handler.sendMessage(msg);
        			} catch (Exception e) {
        			}
				 
        	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH)){
   			
        			try {
        				Message msg = Message.obtain(handler, MSG_GAMESTART); 
        				handler.sendMessage(msg);
        			} catch (Exception e) {
        			}
			
	    	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH33)){
	    			try {
	    				Message msg = Message.obtain(handler, MSG_GAMESTART33); 
	    				handler.sendMessage(msg);
	    			} catch (Exception e) {
	    			}
			
	    	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH)){
				   
	    			try {
	    				Message msg = Message.obtain(handler, MSG_GAMEEND); 
	    				handler.sendMessage(msg);
	    			} catch (Exception e) {
	    			}
		    		
	    	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_GAMESTART)){
		   			
	    			try {
	    				Message msg = Message.obtain(handler, MSG_GAMESCENESTART); 
	    				handler.sendMessage(msg);
	    			} catch (Exception e) {
	    			}
				
	    	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA)){
	   	
	   			try {
	   				String sendMsg = jsonMessage.getString(PLAYGAME_KEY_DATA);
	   				Message msg = Message.obtain(handler, MSG_CHANGEJAVADATA);
	   				Bundle bundle = new Bundle();
	   				bundle.putString("msg", sendMsg);
	   				msg.setData(bundle);
	   				handler.sendMessage(msg);
	   			} catch (Exception e) {
	   			}
			
	    	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE)){
	   			
	   			try {
	   				// Broadcast text is read from ret_msg, not from value.
	   				String sendMsg = jsonMessage.getString(PLAYGAME_KEY_MESSAGE);
	   				Message msg = Message.obtain(handler, MSG_SENDBROADMESSAGE);
	   				Bundle bundle = new Bundle();
	   				bundle.putString("msg", sendMsg);
	   				msg.setData(bundle);
	   				handler.sendMessage(msg);
	   			} catch (Exception e) {
	   			}
			
	    	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE)){
	   			
	   			try {
	   				String sendMsg = jsonMessage.getString(PLAYGAME_KEY_MESSAGE);
	   				Message msg = Message.obtain(handler, MSG_SENDBROADMESSAGE_UNRELIABLE);
	   				Bundle bundle = new Bundle();
	   				bundle.putString("msg", sendMsg);
	   				msg.setData(bundle);
	   				handler.sendMessage(msg);
	   			} catch (Exception e) {
	   			}

	    	}else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO)){
		   				
		   			try {
		   				String sendMsg = jsonMessage.getString(PLAYGAME_KEY_MESSAGE);
		   				// Targeted sends need pid and a boolean udp flag; without either, the
		   				// request is dropped.
		   				String sendPid = jsonMessage.getString("pid");
		   				boolean budp = jsonMessage.getBoolean("udp");
		   				Message msg = Message.obtain(handler, MSG_SENDTOMESSAGE);
		   				Bundle bundle = new Bundle();
		   				bundle.putString("msg", sendMsg);
		   				bundle.putString("pid", sendPid);
		   				bundle.putBoolean("udp", budp);
		   				msg.setData(bundle);
		   				handler.sendMessage(msg);
		   			} catch (Exception e) {
		   			}
				    	
			}
    		
	    	} catch (JSONException e) {
				// A malformed request or a missing command ends here, and the only reply is the
				// 50001 code returned below.
				e.printStackTrace();
				try {
					retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

    	  // An unparsable request returns {"ret_code":"50001"}; every other request returns {}.
    	  return retMessage.toString();
      } 
  	
  	  /**
  	   * Wraps a payload string as ret_msg of an onsetdata success message. Because the payload is
  	   * itself JSON text, native code parses it twice, for example
  	   * {"command":"onsetdata","ret_code":"0","ret_msg":"{\"setdatacom\":\"oppout\"}"}.
  	   */
  	  public  void setData(String data){
  		
  		  	JSONObject retMessage = new JSONObject();
		    try {
		    	retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_SETDATA);
		    	retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
		    	// data is stored as a string value, not as a nested object.
		    	retMessage.put(PLAYGAME_KEY_MESSAGE, data);
			} catch (JSONException e) {
				e.printStackTrace();
		    }
						
		    NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
	}


  // Called when we failed to connect to the Play Games Services.
  public void onSignInFailed() {
	// The disconnected flag is set before the network check, so cloud-save work stops even when no
	// reply is sent.
	m_bDisconnected =true;
	   
    dismissSpinner();
    // Without a network, native code gets no login failure message.
    if(!JniMethods.checkNetSilent())
	     return;
   
    JSONObject retMessage = new JSONObject();
    try {
		retMessage.put(PLAYGAME_KEY_COMMAND ,PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
		retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_FAIL);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	    
    NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
  }


  // Called when we are connected to the Play Games Services.
  public void onSignInSucceeded() {
	  // Clearing the disconnected flag first lets the snapshot load at the end of this method pass
	  // its gate.
	  m_bDisconnected =false;
	  
	  dismissSpinner();
   	  if(!JniMethods.checkNetSilent())
		  return;
	 
	  // Registers this instance for incoming invitations, delivered to onInvitationReceived.
	  Games.Invitations.registerInvitationListener(activity.getApiClient(), this);
	  
	  // true forces a reload from the server, so m_progressData starts from the server's current
	  // step counts.
	  Games.Achievements.load(activity.getApiClient(),true).setResultCallback(mLoadAchievementsResultCallback);
	  
	  // When the activity holds an invitation id, native code first hears gcminviteed and is
	  // expected to answer with gcminviteedok to join that room.
	  if(activity.getInvitationId() != null)
	  {
		  JSONObject retMessage = new JSONObject();
	    	
		  try {
				retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED);
				retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  
		  NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
	  } 
	     
	  JSONObject retMessage = new JSONObject();
	    	
	  try {
			retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
			retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	  
	  NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
	 
	  // Loads the cloud save once per listener: loadFromSnapshot(null) opens currentSaveName and
	  // creates it when it is missing.
	  if(!mAlreadyLoadedState)
		  loadFromSnapshot(null);
  }
  
  /**
   * Marks the listener disconnected and always replies with a logout success.
   */
  public void onSignOut() {

	m_bDisconnected =true;   
	  
    JSONObject retMessage = new JSONObject();
    try {
		retMessage.put(PLAYGAME_KEY_COMMAND ,PLAYGAME_VALUE_COMMAND_GOO_LOGOUT);
		retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
	} catch (JSONException e) {
		e.printStackTrace();
	}
    
    NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
  }
  
  /**
   * Only strMsg reaches native code, always with ret_code 50001; callers embed the status in the
   * text, for example "...[6]".
   */
  public void onError(int error, String strMsg) 
  {
	 dismissSpinner();
     JSONObject retMessage = new JSONObject();
     try {
		 retMessage.put(PLAYGAME_KEY_COMMAND ,PLAYGAME_VALUE_COMMAND_GOO_ONERROR);
		 retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
		 // The text comes from string resources plus the bracketed status code.
		 retMessage.put(PLAYGAME_KEY_MESSAGE, strMsg);
	  } catch (JSONException e) {
			e.printStackTrace();
	  }
	    
	  NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
  }
  
  // Activity is going to the background. We have to leave the current room.
  
  public void onStop() {
	
	  // Leaving the room also ends any match in progress when the activity stops, and the
	  // keep-screen-on flag is cleared in any case.
	  leaveRoom();  
	  stopKeepingScreenOn();
  }
  
  public  void onStart() {
	  
  }

  
  /**
   * 0 selects the normal match, and any other value selects the 33 match.
   */
  public void setQuickGame(int kind){
	  if(kind ==0)
		  startQuickGame();
	  else
		  startQuickGame33();  
  }
  

  // Start a quickmatch game with a preset number of players.  
  
  public void startQuickGame() {
     
	// auto-match criteria to invite one random automatch opponent.
    Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
    // The criteria ask for exactly one automatched opponent with no exclusive role mask. This
    // instance also receives the RoomUpdateListener callbacks, starting with onRoomCreated.
    RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
    rtmConfigBuilder.setVariant(VAR_GAMEID);
    rtmConfigBuilder.setMessageReceivedListener(this);
    rtmConfigBuilder.setRoomStatusUpdateListener(this);
    rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

    // The spinner closes in onRoomCreated, or after the 10-second timeout in showSpinner.
    showSpinner();
    
    // prevent screen from sleeping during handshake    
    keepScreenOn();
    
    // go  
    resetGameVars();
    // Room creation is asynchronous; the result arrives in onRoomCreated.
    Games.RealTimeMultiplayer.create(activity.getApiClient(), rtmConfigBuilder.build());
  }
  
  public void startQuickGame33() {
	     
		// auto-match criteria to invite one random automatch opponent.
	    Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
	    RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
	    // The only difference from startQuickGame is this variant.
	    rtmConfigBuilder.setVariant(VAR_GAMEID_33RULE);
	    rtmConfigBuilder.setMessageReceivedListener(this);
	    rtmConfigBuilder.setRoomStatusUpdateListener(this);
	    rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

	    showSpinner();
	    
	    // prevent screen from sleeping during handshake    
	    keepScreenOn();
	    
	    // go  
	    resetGameVars();
	    Games.RealTimeMultiplayer.create(activity.getApiClient(), rtmConfigBuilder.build());
	  }

  /**
   * Called before every room create or join; it currently resets nothing.
   */
  public void resetGameVars() {
	
	  } 
  
  /**
   * On failure, native code gets onerror with the resource text plus the code, for example
   * "...[2]". On success the room id is kept so leaveRoom can leave before play starts.
   */
  public void onRoomCreated(int statusCode, Room room) {
	dismissSpinner();  
    if (statusCode != GamesStatusCodes.STATUS_OK) {
    	showErrorMessage(statusCode,"onRoomCreated room:"+statusCode);
    	
    	onError(statusCode, activity.getString(R.string.goo_roomcreatefail) + "[" + statusCode + "]");
    }
    else
    {
    	// save room ID so we can leave cleanly before the game starts.
    	mRoomId = room.getRoomId();
    	// The waiting room's outcome comes back under RC_WAITING_ROOM in onActivityResult.
    	showWaitingRoom(room);
   }
  }
  
  
  /**
   * The waiting room returns RESULT_OK once 2 participants are connected.
   */
  public void showWaitingRoom(Room room) {
	 // show waiting room UI; the game needs two players
	 Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(activity.getApiClient(), room, 2);
	 // The spinner shown before this screen stays up until onActivityResult dismisses it.
	 activity.startActivityForResult(i, RC_WAITING_ROOM);
	  }
  
  
  /**
   * Runs after acceptInviteToRoom. mRoomId is not set here; onConnectedToRoom sets it once the
   * connection is made.
   */
  public void onJoinedRoom(int statusCode, Room room) 
  {
	 if (statusCode != GamesStatusCodes.STATUS_OK) {
	 
	    showErrorMessage(statusCode,"onRoomCreated room:"+room);
	    	
	    // show error message and return to main screen
	    onError(0, activity.getString(R.string.goo_waitroom_in_fail) + "[" + statusCode + "]");
	 } 
	  else
	  {
	    showWaitingRoom(room);
	  }
 }
    
	    
   /**
    * Reports myoutend whatever the status code, so native code can finish its exit.
    */
   public void onLeftRoom(int statusCode, String roomId) {
	  
	  dismissSpinner();
   	  
   	  JSONObject retMessage = new JSONObject();
   	  try {
   		  	// The payload is {"setdatacom":"myoutend"}, delivered through setData.
   		  	retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND);
		} catch (JSONException e) {
			e.printStackTrace();
		}
      setData(retMessage.toString()); 
      
      
    }
  public void onPeersConnected(Room room, List<String> peers) {
    
  }

 
  /**
   * On success, each other joined participant is reported to native code as setopp, and then this
   * player's identity is broadcast as sendmydata. The broadcast reaches the peer's
   * onRealTimeMessageReceived and is passed to its native code as onmessage.
   */
  public void onRoomConnected(int statusCode, Room room) {
	  dismissSpinner();
	  
	  if (statusCode != GamesStatusCodes.STATUS_OK) {
   	    
      showErrorMessage(statusCode,"onRoomCreated room:"+room);
    	
      // show error message and return to main screen
      onError(statusCode, activity.getString(R.string.goo_roomconfail) + "[" + statusCode + "]");
	   } 
	  else
	  {
		  // The participant list is refreshed here, because statuses may have changed since
		  // onConnectedToRoom.
		  mParticipants = room.getParticipants();
		  // Without a room id, neither the setopp notices nor the broadcast are sent.
		  if(mRoomId != null)
		    {
			   for (Participant p : mParticipants) 
		       {
		           String pid = p.getParticipantId(); 
		           
		           // mMyId from onConnectedToRoom is what keeps the local player out of the
		           // opponent list.
		           if(!pid.equals(mMyId))
		           {
		        		 // Participants that have not joined, for example ones that declined or
		        		 // left, are not reported.
		        		 if(p.getStatus() == Participant.STATUS_JOINED )
		                 {
		        			 String oppname = p.getDisplayName();
		        			 JSONObject retMessage = new JSONObject();
		        		   	  try {
		        		   		  	retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP);
		        		   		  	// Only the display name is sent for the opponent; its other
		        		   		  	// details arrive in the opponent's own sendmydata broadcast.
		        		   		  	retMessage.put("name", oppname);
		        					} catch (JSONException e) {
		        						e.printStackTrace();
		        				  }
		        		   	  
		        		     setData(retMessage.toString()); 
		        		 } 
		           }
		       }
	           JSONObject retMessage = new JSONObject();
	      	   try {
	      		   // The broadcast's command is "sendmydata", which native code can tell apart
	      		   // from game messages.
	      		   retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_GAMEMSG_KEY_MYDATA);
	      		   retMessage.put("realname", mMyDisplayName);
	      		   retMessage.put("name", mMyPlayerName);
	      		   retMessage.put("id", mMyPlayerId);
	      		   retMessage.put(PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID, mMyId);
	      	   } catch (JSONException e) {
					e.printStackTrace();
	      	   }
      		   // Sent reliably so the opponent does not miss the identity data.
      		   broadcastMessage(retMessage.toString(),false);
		    }
	  }
  }

  public void onP2PConnected(String participantId) {
    
  }
  
  /**
   * Records the room, its participants and this player's ids, and reports them to native code as
   * setmy, before onRoomConnected uses mMyId.
   */
  @Override
  public void onConnectedToRoom(Room room) {
    
    // record the room ID
    mRoomId = room.getRoomId();
   
    mParticipants = room.getParticipants();
    // Maps the signed-in player id to this room's participant id, which is the id used for sending
    // and for filtering.
    mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(activity.getApiClient()));
    // Every lookup below relies on mMyId being present in the room.
    mMyPlayerId = room.getParticipant(mMyId).getPlayer().getPlayerId();
    mMyDisplayName=room.getParticipant(mMyId).getDisplayName();
    mMyPlayerName=room.getParticipant(mMyId).getPlayer().getDisplayName();
    
    JSONObject retMessage = new JSONObject();
   	try {
   	  		retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_SETMY);
   	  		retMessage.put(PLAYGAME_SETDATA_SETOPP_KEY_REALNAME, mMyDisplayName);
   	  		retMessage.put(PLAYGAME_SETDATA_SETOPP_KEY_NAME, mMyPlayerName);
   	  		retMessage.put(PLAYGAME_SETDATA_SETOPP_KEY_ID, mMyPlayerId);
   	 		retMessage.put(PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID, mMyId);
   	} catch (JSONException e) {
			e.printStackTrace();
   	}
      
    setData(retMessage.toString()); 
    
   
  }

 
  /**
   * Clearing mRoomId stops both sending and the forwarding of incoming messages, and native code
   * is told disconroom.
   */
  public void onDisconnectedFromRoom(Room room) {
	  dismissSpinner();
	  
	  // A later leaveRoom finds no room id and does not call leave, so no myoutend follows.
	  mRoomId = null;
	  
	  JSONObject retMessage = new JSONObject();
	  try {
		  	retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM);
	  } catch (JSONException e) {
			e.printStackTrace();
	  }
    setData(retMessage.toString()); 
  }

 
  /**
   * Any departure is reported as oppout, which suits a room of exactly two players.
   */
  public void onPeerLeft(Room room, List<String> peersWhoLeft) {
    
  	dismissSpinner();
  	
  	JSONObject retMessage = new JSONObject();
  	try {
  		  retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT);
		} catch (JSONException e) {
			e.printStackTrace();
		  }
      setData(retMessage.toString()); 
  }
  
  
  /**
   * Only the spinner is closed; native code is told nothing here and relies on onPeerLeft or
   * onDisconnectedFromRoom.
   */
  public void onPeersDisconnected(Room room, List<String> peers) {
	 
	dismissSpinner();
  }

  
  public void onPeerDeclined(Room room, List<String> peers) {
    
  }

 
  
  public void onPeerJoined(Room room, List<String> peers) {
    
  }

 
  
  public void onPeerInvitedToRoom(Room room, List<String> peers) {
    
  }

 
  /**
   * Replaces the participant list when a room is given; a null room keeps the old list.
   */
  void updateRoom(Room room) {
    if (room != null) {
      mParticipants = room.getParticipants();
    }
    if (mParticipants != null) {
    }
  }

  
  public void onRoomAutoMatching(Room room) {

  }

 
  public void onRoomConnecting(Room room) {
  }


  // Called when we receive a real-time message from the network.
 
  public void onRealTimeMessageReceived(RealTimeMessage rtm) {
      // The payload is turned back into text using the platform's default charset, matching the
      // getBytes used by the senders.
      byte[] buf = rtm.getMessageData();
      String sender = rtm.getSenderParticipantId();
      String receivedMessage = new String(buf);
      
      // Messages that arrive while no room id is held are dropped without notice.
      if(mRoomId != null)
      {
    		    JSONObject retMessage = new JSONObject();
    			try {
	    			retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE);
	    			retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
	    			retMessage.put(PLAYGAME_KEY_MESSAGE, receivedMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    		    NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
       }
  }

  // Send a message to every other joined participant.
 
  public void broadcastMessage(String message,boolean unreliable) {
   	   // Sends the text to each participant other than this player whose status was JOINED when
   	   // mParticipants was last refreshed. Reliable sends pass a null callback, so delivery
   	   // results are not seen.
   	   if(mRoomId != null)
       {
    		byte[] sendBuf = message.getBytes();
                        	
        	for (Participant p : mParticipants) 
        	{
              // don't send to self
        		if (!p.getParticipantId().equals(mMyId)) 
        		{   if(p.getStatus() == Participant.STATUS_JOINED )
        			{
        				if(unreliable)
        				{
        					// Unreliable sends take no callback and may be lost or arrive out of
        					// order.
        					Games.RealTimeMultiplayer.sendUnreliableMessage(activity.getApiClient(), sendBuf, mRoomId, p.getParticipantId());
              		    }else
        				{
        					Games.RealTimeMultiplayer.sendReliableMessage(activity.getApiClient(),null, sendBuf, mRoomId, p.getParticipantId());
        				}	
              		    
        			
        			}
        		}
        	}
        }
 }
  
  
  /**
   * Same filter as broadcastMessage, but only the participant whose id equals pid receives the
   * message; an id with no match sends nothing.
   */
  public void sendToMessage(String pid,String message,boolean unreliable) {
	   	   if(mRoomId != null)
	       {
	    		byte[] sendBuf = message.getBytes();
	                        	
	        	for (Participant p : mParticipants) 
	        	{
	              // don't send to self
	        		if (!p.getParticipantId().equals(mMyId)) 
	        		{   
	        			if(p.getStatus() == Participant.STATUS_JOINED )
	        			{	if(p.getParticipantId().equals(pid))
	        				{
	        					if(unreliable)
	        					{	
	        						Games.RealTimeMultiplayer.sendUnreliableMessage(activity.getApiClient(), sendBuf, mRoomId, p.getParticipantId());
	        					}
	        					else
	        					{
	        						Games.RealTimeMultiplayer.sendReliableMessage(activity.getApiClient(),null, sendBuf, mRoomId, p.getParticipantId());
	        					}	
	        				}
	        			
	        			}
	        		}
	        	}
	        }
	 }
	  
  
   /**
    * Takes the status and text, but shows nothing.
    */
   public void showErrorMessage(int statusCode, String message){}
 	/*In case you don't know, this is how an alert dialog can be called*/
 	public void showWarning(String title, String message) {
 		// The dialog is not cancelable, so it closes only through its OK button, which does
 		// nothing more.
 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
 		
 		alertDialogBuilder.setTitle(title).setMessage(message);
          
 		 alertDialogBuilder.setCancelable(false)
 		 .setPositiveButton("OK",new DialogInterface.OnClickListener() {
 		 
		 public void onClick(DialogInterface dialog,int id) {					
		}
                                        
                            });
 		  
 		     // create alert dialog
 		    mAlertDialog = alertDialogBuilder.create();
 		      
 		     // show it				
 		    mAlertDialog.show();
 		  }
       
    
   
    /**
     * Opens a non-cancelable progress dialog and schedules a dismissal after 10 seconds, so a lost
     * callback cannot leave the player stuck.
     */
    public void showSpinner() {
  	 mProgressDialog  = ProgressDialog.show(activity, "", "Please Wait", false); 
  	 
  	 // 10000 ms is the limit the timer below waits before dismissing.
  	 int TIME_OUT = 10000;  // Let the user wait for at most 10 seconds.
        final Timer timer = new Timer();
        
       TimerTask timerTask = new TimerTask() {
    	 
     	   @Override
     	   public void run() {
     		       // The timer fires on a background thread after 10 s, and it also dismisses any
     		       // later spinner still showing then. Cancelling it ends its thread.
     		       dismissSpinner();
     		       timer.cancel();
     	   }
     	// Will be called by the Timer after TIME_OUT milliseconds.
        };
        
		timer.schedule(timerTask, TIME_OUT);
	}

    
    /**
     * Dismisses only the latest spinner, and does nothing when no spinner has ever been shown.
     */
    public void dismissSpinner() {
    		if(mProgressDialog!=null)
    		{
    			mProgressDialog.dismiss();
    		}
  	}
    
  
    /**
     * Set while a match is being made and cleared by leaveRoom and onStop.
     */
    public void keepScreenOn() {
    	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

   
    public void stopKeepingScreenOn() {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  
  @Override
  public void onP2PDisconnected(String participant) {}

 	// Stores the given data and saves it to the cloud snapshot while connected.
 	public void changeSaveData(String data) {
 		// The new data is kept in memory even while offline, so the next successful save writes
 		// it.
 		m_saveData.setData(data);
 		
 		b_cloudReset = NativeMethods.NativeGetCloudReset();

 		if(!m_bDisconnected)
 		   saveSnapshot(null);
 	}
 	  	
 	/**
 	 * Serialises m_saveData with Gson and sends it as checksavedata in the value field. After a
 	 * load it runs on the AsyncTask worker thread.
 	 */
 	public void checkSaveData(){
 		JSONObject retMessage = new JSONObject();
	    try {
	    	Gson gson = new Gson();
	    	String s_data = gson.toJson(m_saveData);
	    	retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA);
	    	retMessage.put(PLAYGAME_KEY_DATA, s_data);
		} catch (JSONException e) {
			e.printStackTrace();
	    }
			
		setData(retMessage.toString());
	}

 		  /**
 		   * Opens a snapshot on a worker thread and reads it into m_saveData, then reports it
 		   * through checkSaveData. It uses the given metadata, or else currentSaveName, creating
 		   * that snapshot if it does not exist; nothing happens unless the client is connected and
 		   * signed in with a network.
 		   */
 		  public void loadFromSnapshot(final SnapshotMetadata snapshotMetadata) {
 				// Load a snapshot.
 			  if(activity.getApiClient().isConnected() && activity.isSignedIn()&& JniMethods.checkNetSilent()   && !m_bDisconnected)
 			  {
 				  // await blocks, so opening and reading run in doInBackground, and only the error
 				  // toasts run on the UI thread.
 				  AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>()
		 				{
		 					@Override
		 					protected Integer doInBackground(Void... params) {
		 					try
		 					{
		 						int retStatus = GamesStatusCodes.STATUS_OK;
		 						OpenSnapshotResult result =null;
		 						
		 						// Metadata without a unique name is treated like null and falls
		 						// back to currentSaveName.
		 						if ((snapshotMetadata != null) && (snapshotMetadata.getUniqueName() != null))
		 						{
		 							result = Games.Snapshots.open(activity.getApiClient(), snapshotMetadata).await();
		 						}
		 						else
		 						{
		 							result = Games.Snapshots.open(activity.getApiClient(), currentSaveName, true).await();
		 						}
		 						Snapshot snapshot = null;
                     
		 						retStatus = result.getStatus().getStatusCode();
		 						// STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE is not read here; it only
		 						// produces a toast in onPostExecute.
		 						if (retStatus == GamesStatusCodes.STATUS_OK)
		 						{
		 							snapshot = result.getSnapshot();
		 						} else if (retStatus == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
		 							// On a conflict this hands off to onActivityResult under
		 							// RC_LOAD_SNAPSHOT, still on the worker thread, and returns
		 							// null. The status therefore stays CONFLICT, and the read
		 							// happens later when the resolved snapshot is loaded again.
		 							snapshot = processSnapshotOpenResult(
		 								RC_LOAD_SNAPSHOT, result, 0);
		 							if (snapshot != null) {
		 								retStatus = GamesStatusCodes.STATUS_OK;
		 							}
		 						}
		 						if (snapshot != null) {
		 							try {
		 								// Contents are decoded with the default charset; if
		 								// reading fails, the exception is only printed and
		 								// mAlreadyLoadedState stays false.
		 								m_saveData.setData(new String(snapshot.getSnapshotContents().readFully()));
		 								mAlreadyLoadedState=true;
		 								// Native code receives the loaded data only when a
		 								// snapshot was read.
		 								checkSaveData();  
		 							} catch (Exception e) {
		 								e.printStackTrace();
		 							}
		 						}
		 						return retStatus;
		 					}catch(Exception e)
		 					{
		 						e.printStackTrace();
		 						// 0 is the value of STATUS_OK, so onPostExecute shows no toast
		 						// when an exception occurs.
		 						return 0;
		 					}
		 				}
		         
		 		    @Override
		 				protected void onPostExecute(Integer status) {
		 					
		 					// Only these three statuses produce a toast; a conflict or any other
		 					// failure is silent.
		 					if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND)
			 				{
		 						Toast.makeText(activity.getBaseContext(), "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
			 				}
			 				else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
			 				{
			 					Toast.makeText(activity.getBaseContext(), "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();
			 				}
			 				else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE)
			 				{
			 					Toast.makeText(activity.getBaseContext(), "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
			 				}
		 					
		 				}
		     		};
		 					
		 					task.execute();
				 }
 			  }

 		  public void saveSnapshot(final SnapshotMetadata snapshotMetadata) {

 			  // Opens the target snapshot on a worker thread and writes m_saveData to it on the UI
 			  // thread. Given metadata is used after a conflict resolution; otherwise
 			  // currentSaveName is used, created if missing.
 			  if(activity.getApiClient().isConnected() && activity.isSignedIn()&& JniMethods.checkNetSilent()   && !m_bDisconnected)
			  {
			  AsyncTask<Void, Void, OpenSnapshotResult> task = new AsyncTask<Void, Void, OpenSnapshotResult>()
			  {
		 				@Override
		 				protected OpenSnapshotResult doInBackground(Void... params) {
		 					OpenSnapshotResult ret = null;
		 					
		 					// The state is checked again on the worker; if the connection was lost
		 					// in the meantime, null is returned and nothing is written.
		 					if(activity.getApiClient().isConnected() && activity.isSignedIn()&& !m_bDisconnected)
		 					{ 
		 					  if (snapshotMetadata == null)
		 					  {
		 						 ret = Games.Snapshots.open(activity.getApiClient(), currentSaveName, true).await();
		 					  }else
		 					  {
		 						 ret = Games.Snapshots.open(activity.getApiClient(), snapshotMetadata).await();
		 					  }
		 					}
		 					return ret;
		 				}

		 				@Override
		 				protected void onPostExecute(OpenSnapshotResult result) {
		 				  // A conflict returns null here while resolution starts under
		 				  // RC_SAVE_SNAPSHOT; the save is then repeated on the resolved snapshot.
		 				  Snapshot toWrite =  processSnapshotOpenResult(RC_SAVE_SNAPSHOT, result, 0);
		 				  // writeSnapshot ignores a null snapshot, so a failed open writes
		 				  // nothing.
		 				  writeSnapshot(toWrite);
		 				}
		 				
		 			};
		 				 
		  task.execute();
			  }
	     }
         
 		  /**
 		   * Turns an open result into a snapshot to use. OK and CONTENTS_UNAVAILABLE return the
 		   * snapshot, and any other status returns null. A conflict picks a winner and is sent
 		   * back through onActivityResult under requestCode, which is why null is returned for it.
 		   */
 		  Snapshot processSnapshotOpenResult(int requestCode, OpenSnapshotResult result, int retryCount)
		 {
			// The count is raised before use, so a first conflict (passed 0) carries 1 and a
			// conflict after one resolution (passed 1) carries 2.
			retryCount++;

			int status = GamesStatusCodes.STATUS_OK;

			if (result == null) 
			{
					return null;
			}
			
			Snapshot resolvedSnapshot = null;
			
			status = result.getStatus().getStatusCode();

			// A null result (handled above) or an unexpected status yields null, and the caller
			// skips the read or write.
			if (status == GamesStatusCodes.STATUS_OK) 
		    {
				return result.getSnapshot();
			} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
			{
 			   // The snapshot is returned even though its contents could not be fetched.
 			   return result.getSnapshot();
			}
			else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) 
		    {
				Snapshot snapshot = result.getSnapshot();
				Snapshot conflictSnapshot = result.getConflictingSnapshot();

			   // you can do your own conflict resolution here based
			   // on whatever criteria; bu in this example we'll just
			   // pick the most recently modified

				resolvedSnapshot = snapshot;

				// Keeps the more recently modified version; on a tie the result's own snapshot
				// wins. Example: times 1000 and 2000 choose the conflicting snapshot.
				if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) 
			    {
					resolvedSnapshot = conflictSnapshot;
				}

				// The Intent is never started; it only carries extras into onActivityResult.
				Intent intent = new Intent("");
				intent.putExtra(SNAPSHOT_METADATA, resolvedSnapshot.getMetadata().freeze());
				intent.putExtra(CONFLICT_ID, result.getConflictId());
				intent.putExtra(RETRY_COUNT, retryCount);
			
				// With the conflict id present, onActivityResult passes these values to
				// resolveSnapshotConflict.
				onActivityResult(requestCode, Activity.RESULT_OK,intent);
			}
			return null;
		}
 		 
 		 /**
 		  * Writes m_saveData into the open snapshot and commits it with a description stamped with
 		  * the current time. Returns the snapshot's text form, or "" when the state checks fail or
 		  * an exception occurs.
 		  */
 		 private String writeSnapshot(final Snapshot snapshot) {
 			
 			 if(activity.getApiClient().isConnected() && activity.isSignedIn()&& JniMethods.checkNetSilent()   && !m_bDisconnected  && snapshot !=null)
 			 {		 
 				
		 				try {
		 					
		 					// The full save data replaces whatever the snapshot held.
		 					byte[] saveBytes = m_saveData.toBytes();
		 					
		 					snapshot.getSnapshotContents().writeBytes(saveBytes);
		 			
		 					// Only the description changes in the metadata; no cover image or play
		 					// time is set.
		 					SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();
		 			
		 					// The commit's result is not awaited, and commitAndClose also closes
		 					// the snapshot.
		 					Games.Snapshots.commitAndClose(activity.getApiClient(),snapshot, metadataChange);
		 			
		 					return snapshot.toString();
		 				} catch (Exception e) {
		 					e.printStackTrace();
		 					return "";
		 				}
 			  }else
 				  return "";
 		 }
 	 
 		/**
 		 * Resolution reopens the chosen snapshot and then asks the service to resolve conflictId
 		 * with it. The result is fed back through processSnapshotOpenResult with the carried retry
 		 * count, so a further conflict comes back through onActivityResult; once the count passes
 		 * the limit, the failure is shown and no further resolution is tried.
 		 */
 		private void resolveSnapshotConflict(final int requestCode, final String conflictId,final int retryCount,final SnapshotMetadata snapshotMetadata) {
 			
 			// Example: a first conflict arrives with count 1 and is resolved; if that resolution
 			// conflicts again, count 2 exceeds the limit of 1 and only the toast appears.
 			if(retryCount > MAX_SNAPSHOT_RESOLVE_RETRIES)
 			{
 				String message = "Could not resolve snapshot conflicts";
 				Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_LONG).show();
 			}
 			else if(activity.getApiClient().isConnected() && activity.isSignedIn()&& JniMethods.checkNetSilent()   && !m_bDisconnected)
 			{ 		 
 			      AsyncTask<Void,Void,OpenSnapshotResult> task = new AsyncTask<Void, Void,OpenSnapshotResult>() 
			 	  {
				     @Override
			         public  OpenSnapshotResult  doInBackground(Void... voids) 
				     {
			        	 OpenSnapshotResult result;
                                     
						// A chosen version without a unique name falls back to currentSaveName.
						if (snapshotMetadata.getUniqueName() !=null)
						{
							result = Games.Snapshots.open(activity.getApiClient(), snapshotMetadata).await();
						} else {
							result = Games.Snapshots.open(activity.getApiClient(), currentSaveName, true).await();
						}
					
			        	 OpenSnapshotResult resolved =null;
			        	  
			        	  try {
			                    // If the resolve call throws, resolved stays null.
			                    // processSnapshotOpenResult then returns null, and nothing else is
			                    // reported.
			                    resolved = Games.Snapshots.resolveConflict(activity.getApiClient(), conflictId, result.getSnapshot()).await();
			              } catch (Exception e) {
			            	 
			              }
			              // The resolve result, or null, is handed to onPostExecute.
			              return resolved;
			          }
	
			      @Override
			          protected void onPostExecute(OpenSnapshotResult result) {
			    	  // The count stays the same here and processSnapshotOpenResult raises it, so
			    	  // a new conflict is routed onward with the higher count.
			    	  Snapshot item= processSnapshotOpenResult(requestCode, result, retryCount);
			    		  if(item !=null)
			    		  {
			    		 	 // The Intent has no conflict id, so onActivityResult reopens the
			    		 	 // resolved snapshot through loadFromSnapshot or saveSnapshot,
			    		 	 // according to requestCode.
			    		 	 Intent intent = new Intent("");
			    		 	 intent.putExtra(SNAPSHOT_METADATA, item.getMetadata().freeze());
			    		 	 onActivityResult(requestCode, Activity.RESULT_OK,intent);
			    		  }
			    
			         }
			     };
			    
			    task.execute();
 			}
		}

 		
 		  /**
 		   * Builds a room from the player picker's result: the chosen invitees, plus an automatch
 		   * range when the picker asked for one. No variant is set, unlike quick matches and
 		   * accepted invitations.
 		   */
 		  public void handleSelectPlayersResult(int response, Intent data) {
 		  if (response != Activity.RESULT_OK) {
 		  return;
 		  }

 		  // get the invitee list
 		  final ArrayList<String> invitees =
 		  data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

 		  // get automatch criteria
 		  Bundle autoMatchCriteria = null;
 		  // Missing extras count as 0.
 		  int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
 		  int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
 		  // Example: min 1 and max 1 give criteria for one automatched player, while 0 and 0 leave
 		  // only the invitees.
 		  if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
 		  autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
 		  minAutoMatchPlayers, maxAutoMatchPlayers, 0);
 		  } else {
 		  autoMatchCriteria = null;
 		  }

 		  RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
 		  // Invitee ids come from Games.EXTRA_PLAYER_IDS in the picker result.
 		  rtmConfigBuilder.addPlayersToInvite(invitees);
 		  rtmConfigBuilder.setMessageReceivedListener(this);
 		  rtmConfigBuilder.setRoomStatusUpdateListener(this);
 		  if (autoMatchCriteria != null) {
 		  rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
 		  }
 		  showSpinner();
 		  keepScreenOn();
 		  // kick the match off
 		  resetGameVars();
 		  // As with quick matches, the result arrives in onRoomCreated.
 		  Games.RealTimeMultiplayer.create(activity.getApiClient(), rtmConfigBuilder.build());
 		  }

 		  // Handle the result of the invitation inbox UI, where the player can pick an
 		  // invitation
 		  // to accept. We react by accepting the selected invitation, if any.
 		  public void handleInvitationInboxResult(int response, Intent data) {
 		  // Any response other than RESULT_OK is ignored, so no room is joined.
 		  if (response != Activity.RESULT_OK) {
 		  return;
 		  }

 		// The chosen invitation is read from the result extras, and its id is accepted through the
 		// same path as the other accepts.
 		Invitation inv =
 		  data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

 		  // accept invitation
 		  acceptInviteToRoom(inv.getInvitationId());
 		  }
 		  
 		  /**
 		   * Shows a spinner after the waiting room until native code sends gamestart or the
 		   * 10-second timeout passes.
 		   */
 		  public void waitGameStart()
 		  {
 			  showSpinner();
 		  }
 		  
 		   /**
 		    * Runs for the native gamestart command and only closes the spinner.
 		    */
 		   public void startGame()
 		    {
 			    dismissSpinner();
 		    }
 		  
 		  /**
 		   * Always closes the spinner and lets the screen sleep again. It calls leave only with a
 		   * network, a connected client and a room id; mRoomId is cleared at once so sends stop,
 		   * and onLeftRoom reports the exit later.
 		   */
 		  public void leaveRoom()
 		  {
 			  dismissSpinner();
 			  	
         	  stopKeepingScreenOn();
         	  if(!JniMethods.checkNetSilent())
 				  return;
 		     // Without a room id there is no leave call, so onLeftRoom does not run and no
 		     // myoutend is sent.
 		     if ((activity.getApiClient().isConnected())&& mRoomId != null)
 		      {        	      	
 		          Games.RealTimeMultiplayer.leave(activity.getApiClient(), this, mRoomId);
 		          // Cleared before onLeftRoom runs, so incoming messages are dropped from this
 		          // point on.
 		          mRoomId = null;        	    		        	
 		      }
 		 }
 		  
 		  public void setInvitePlayers() {
 		  // launch the player selection screen
 			  if(!JniMethods.checkNetSilent())
 				  return;
 			  
 			  // The picker allows exactly one opponent, because its minimum and maximum are both
 			  // 1.
 			  Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(activity.getApiClient(), 1, 1);
 			  showSpinner();
 			  activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
        
 		  }
 		  
 		 public void setSeeInvitations() {
 		  // launch the intent to show the invitation inbox screen
 			 if(!JniMethods.checkNetSilent())
 				  return;
 			 
 			 // The inbox result returns under RC_INVITATION_INBOX, where the spinner is closed and
 			 // the invitation accepted.
 			 Intent intent = Games.Invitations.getInvitationInboxIntent(activity.getApiClient());
 			 showSpinner();
 			 activity.startActivityForResult(intent, RC_INVITATION_INBOX); 
 		  
 		  }
 		 
 		/**
 		 * A newer invitation overwrites the stored id, so only the latest one can be accepted from
 		 * the popup.
 		 */
 		@Override
		  public void onInvitationReceived(
		  final Invitation invitation) {
			  // We got an invitation to play a game! So, store it in
			  // mIncomingInvitationId and show the popup on the screen.
			  mIncomingInvitationId = invitation.getInvitationId();
			  
			  AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
		         // The message text is the inviter's display name followed by a string resource.
		         alt_bld.setMessage(invitation.getInviter().getDisplayName() +activity.getString(R.string.goo_invite_rcv_msg)).setCancelable(
		             false).setPositiveButton(R.string.goo_invite_rcv_yes,
		             new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		            	 // Yes only informs native code; the room is joined when native code
		            	 // answers with googleinviteedok.
		            	 setAcceptPopupInvitation();
		             }
		         }).setNegativeButton(R.string.goo_invite_rcv_no,
		             new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		            	 // No forgets the invitation, so a later googleinviteedok finds no id to
		            	 // accept.
		            	 mIncomingInvitationId =null;
		            	 dialog.cancel();
		             }
		         });
		         AlertDialog alert = alt_bld.create();
		         // Title for AlertDialog
		         alert.setTitle(R.string.goo_invite_rcv_title);
		         // Icon for AlertDialog
		         alert.setIcon(R.drawable.icon);
		         alert.show(); 
		  }

		  /**
		   * Tells native code that the player accepted the popup invitation, using the
		   * googleinviteed notice.
		   */
		  public void setAcceptPopupInvitation() {
			  JSONObject retMessage = new JSONObject();
	    	
		    	  try {
						retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_INVITEED);
						retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
		    	  
				NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());
		   }
		  
		  @Override
		  public void onInvitationRemoved(String invitationId) {
		  }

		  public void acceptInviteToRoom(String invId) {
		  // accept the invitation
		  RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		  // Accepted invitations use the normal variant, including those started from a 33 match
		  // screen.
		  roomConfigBuilder.setVariant(VAR_GAMEID);
		  roomConfigBuilder.setInvitationIdToAccept(invId)
		       .setMessageReceivedListener(this)
		       .setRoomStatusUpdateListener(this);
		  showSpinner();
		  keepScreenOn();
		  resetGameVars();
		  // The join result arrives in onJoinedRoom, which opens the waiting room.
		  Games.RealTimeMultiplayer.join(activity.getApiClient(), roomConfigBuilder.build());
		  }
     

		/**
		 * Handles results in two stages. The switch covers the Games UI screens, and after a
		 * network check the if-chain covers snapshot codes. Because the code sets share no
		 * members, each result is handled by only one stage.
		 */
		public void onActivityResult(int requestCode, int responseCode,
				Intent intent) {
			
        // The spinner opened before each Games UI screen is closed when that screen returns.
        switch (requestCode) {
           // Nothing happens on RESULT_OK; a reconnect-required result logs the player out through
           // MSG_GOOLOGOUT_BACK and marks the listener disconnected.
           case RC_UNUSED: /* Used by the Achievements or Leaderboards buttons */
       	                dismissSpinner();
       	                if (responseCode == Activity.RESULT_OK) {
		 	           	 
                   	} else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                   	
		 		  		try {
		 		  			// Posted rather than called directly, so the logout runs after this
		 		  			// callback returns.
		 		  			Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
		 		  			handler.sendMessage(msg);
		 		  			} catch (Exception e) {
		 		  			}
		 		  		
		 		  		m_bDisconnected =true;
		 		  	}
         			    	
         	break;
         	// A selection creates a room with the chosen players; reconnect-required logs out, as
         	// for RC_UNUSED.
         	case RC_SELECT_PLAYERS:
   			  // we got the result from the "select players" UI -- ready to create the room
        		dismissSpinner();
   			  
   			  if (responseCode == Activity.RESULT_OK) {
   		      // handle the selected invitees
    		      handleSelectPlayersResult(responseCode, intent);
   		      
   			  }else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			    
					// disconnect from Google Play Services
				try
		 		{	
		 		   Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
		 		   handler.sendMessage(msg);
				 } catch (Exception e)
				  {
				  }
		 		  		
				  m_bDisconnected =true;
		     }
   			  break;
         	case RC_INVITATION_INBOX:
   			  // we got the result from the "select invitation" UI (invitation inbox). We're
   			  // ready to accept the selected invitation:
        		dismissSpinner();
   			  
   			  if (responseCode == Activity.RESULT_OK) {
   		          // handle invitation selection
   		          handleInvitationInboxResult(responseCode, intent);
   			  }
        		
        	else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			    
   					// disconnect from Google Play Services
   					try
  		 		  	{	
  		 		  		Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
  		 		  		handler.sendMessage(msg);
  		 		  	} catch (Exception e)
  		 		  	{
  		 		  	}
   		 		  		
			       m_bDisconnected =true;
			    }
   			  break;
         	// RESULT_OK waits for native code's gamestart; leaving or cancelling leaves the room
         	// and reports onerror with the response code and a resource text.
         	case RC_WAITING_ROOM:
       			  // we got the result from the "waiting room" UI.
       			  dismissSpinner();
       			  
       			  if (responseCode == Activity.RESULT_OK) {
       		          // that's nice
                          	waitGameStart();
       			  }else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                               // player decided to quit
	                       leaveRoom();
	                       // leaveRoom runs first, so native code may also receive myoutend from
	                       // onLeftRoom.
	                       onError(responseCode, activity.getString(R.string.goo_wait_out));
      				  } else if (responseCode == Activity.RESULT_CANCELED) {
      					   
	                    	leaveRoom();
                          	onError(responseCode, activity.getString(R.string.goo_user_cancel));
      				  }
       			  break;
         	}
		 
		 // Without a network, snapshot results are ignored, including the conflict intents built
		 // by processSnapshotOpenResult.
		 if(!JniMethods.checkNetSilent())
	  					return;
		 
		 // A pick from the saved-games list either loads the chosen snapshot or starts a new one,
		 // and becomes the name used for later loads and saves.
		 if(requestCode == RC_LIST_SAVED_GAMES)
		 {
			 if(intent !=null)
			 {        
			      if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA))
			      {
				    // Load a snapshot.
					 SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
				     // Later loads and saves without metadata use this name too.
				     currentSaveName = snapshotMetadata.getUniqueName();
				 
				   // Load the game data from the Snapshot
				   loadFromSnapshot(snapshotMetadata);
			      } else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) 
				  {
				    // Create a new snapshot named with a unique string
					String unique = new BigInteger(281, new Random()).toString(13);
			    	currentSaveName = "snapshotTemp-" + unique;
					
			    	// Create the new snapshot
			    	saveSnapshot(null);
				  }
			  }
		 }
		 else if(requestCode == RC_SELECT_SNAPSHOT)
		 {
			 // Returning from the 'Select Snapshot' activity.
		        if (responseCode == Activity.RESULT_OK && intent != null) 
		        {
		   	        // Only the SNAPSHOT_METADATA extra is checked, and the Games list extra is not
		   	        // consulted here.
		   	        if (intent.hasExtra(SNAPSHOT_METADATA))
			        {
			          // Load the selected snapshot.
				      SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SNAPSHOT_METADATA);
				      currentSaveName = snapshotMetadata.getUniqueName();
				  
				      // Load the game data from the Snapshot
				      loadFromSnapshot(snapshotMetadata);
			        }
		        }
		 }
		 else if(requestCode == RC_LOAD_SNAPSHOT)
		 {
			    // Returning from load a snapshot or resolving a conflict
		        if (responseCode== Activity.RESULT_OK && (intent != null)) {
		            // if there is a conflict  
		            if (intent.hasExtra(SNAPSHOT_METADATA)) 
			        {
		                // A missing conflict id means the Intent came from a finished resolution,
		                // so the snapshot is simply loaded again.
		                String conflictId = intent.getStringExtra(CONFLICT_ID);
		                // A missing count defaults to 1, the same as a first conflict.
		                int retryCount = intent.getIntExtra(RETRY_COUNT, 1);
		                SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SNAPSHOT_METADATA);
		                // With no conflict the resolved snapshot is reloaded; otherwise the
		                // conflict is resolved with the carried retry count.
		                if(conflictId == null)
		                {
			     			loadFromSnapshot(snapshotMetadata);
		                }
			    	    else
			    	    {
			     			resolveSnapshotConflict(requestCode,conflictId,retryCount,snapshotMetadata);
			     			
			    	    }
			        }
		       
		        }
		 }
		 else if(requestCode == RC_SAVE_SNAPSHOT)
		 {
			    // Returning from load a snapshot or resolving a conflict
		        if (responseCode== Activity.RESULT_OK && (intent != null)) {
		            // if there is a conflict  
		            if (intent.hasExtra(SNAPSHOT_METADATA)) 
			        {
		                String conflictId = intent.getStringExtra(CONFLICT_ID);
		                int retryCount = intent.getIntExtra(RETRY_COUNT, 1);
		                SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SNAPSHOT_METADATA);
		                // With no conflict the save is repeated on the resolved snapshot, so the
		                // current m_saveData is written to it.
		                if(conflictId == null)
		                {
		                	saveSnapshot(snapshotMetadata);
		                }
		                else
		                {
		                	resolveSnapshotConflict(requestCode,conflictId,retryCount,snapshotMetadata);
		                	
		                }
		             
			        } 
		        }
		 } 	 
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			
		}


		@Override
		public void onConnectionSuspended(int cause) {
			
		}

		
}
