/*
 * Drives the Play Games side of TicTacToe through its native-command entry point and through the
 * multiplayer listener's callbacks. It checks two things: the messages handed back to native code,
 * and the state the GoogleApiClient records (connection, best scores, achievements, snapshots,
 * rooms and sent messages). Most tests call start() first so that sign-in has run, then clear its
 * messages with natives(). Tests about sign-in, invitations on connect or loading saves set
 * service fields before start(). Screens are checked in launch order, and room details are read
 * from the newest room.
 */
package com.evvolia.ttt_gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evvolia.util.NativeMethods;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Leaderboards;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MxPlayGameMultiListenerTest extends GameTestBase {
	private static final String SAVE = "mxsaveSnap";

	/**
	 * rooms is a LinkedHashMap, so iteration follows insertion order and the last value is the
	 * most recently created room; the result is null when there are none.
	 */
	private Room lastRoom() {
		Room room = null;
		for (Room each : service.rooms.values())
			room = each;
		return room;
	}

	/**
	 * The player id is derived from the participant id, so peer("p_a", "A", s) has player
	 * "p_a_player".
	 */
	private static Participant peer(String participantId, String name, int status) {
		return new Participant(participantId, name, new Player(participantId + "_player", name), status);
	}

	/**
	 * The inviter joins as participant "p_" + name, so invitation("inv4", "Alice") comes from
	 * "p_Alice".
	 */
	private static Invitation invitation(String id, String inviter) {
		return new Invitation(id, peer("p_" + inviter, inviter, Participant.STATUS_JOINED));
	}

	/** A quick match that opponents A and B joined while C is still invited. */
	private Room roomWithOpponents() throws Exception {
		send("{\"command\":\"startmatch\"}");
		Room room = lastRoom();
		room.getParticipants().add(peer("p_a", "A", Participant.STATUS_JOINED));
		room.getParticipants().add(peer("p_b", "B", Participant.STATUS_JOINED));
		room.getParticipants().add(peer("p_c", "C", Participant.STATUS_INVITED));
		listener.onConnectedToRoom(room);
		natives();
		return room;
	}

	/**
	 * The time becomes the snapshot's modification time, which the conflict tests use to tell
	 * which version is newer.
	 */
	private static Snapshot saved(long time, int wins) {
		return new Snapshot(new SnapshotMetadata(SAVE, time, ""), ("{\"m_win\":" + wins + "}").getBytes());
	}

	/**
	 * Reads the current SAVE snapshot from the client; it fails with a NullPointerException when
	 * nothing has been saved.
	 */
	private int savedWins() throws Exception {
		return new JSONObject(new String(service.snapshots.get(SAVE).getSnapshotContents().readFully())).getInt("m_win");
	}

	@Test
	public void loginAndLogoutAnswerNativeCode() throws Exception {
		start();
		natives();

		// Each command answers ret_code 0, and the client's connection follows it.
		send("{\"command\":\"googlelogout\"}");
		assertFalse(service.isConnected());
		send("{\"command\":\"googlelogin\"}");
		assertTrue(service.isConnected());
		assertEquals(Arrays.asList("googlelogout 0", "googlelogin 0"), natives());
	}

	@Test
	public void aFailedLoginAnswersOneAndOfflineLoginAnswersNothing() throws Exception {
		start();
		send("{\"command\":\"googlelogout\"}");
		natives();

		// A non-zero connectionError makes connect() call onConnectionFailed(4) instead of
		// connecting, which reaches native code as "googlelogin 1".
		service.connectionError = 4;
		send("{\"command\":\"googlelogin\"}");
		assertEquals(Arrays.asList("googlelogin 1"), natives());

		// Once offline, the login command answers nothing at all, while logout still answers 0.
		offline();
		send("{\"command\":\"googlelogin\"}");
		send("{\"command\":\"googlelogout\"}");
		assertEquals(Arrays.asList("googlelogout 0"), natives());
	}

	@Test
	public void anInvitationThatCameWithSignInIsReportedAndJoined() throws Exception {
		// connect() hands this bundle to onConnected, so the invitation arrives with sign-in and
		// is reported as gcminviteed before googlelogin.
		Bundle hint = new Bundle();
		hint.putParcelable(Multiplayer.EXTRA_INVITATION, invitation("inv1", "Friend"));
		service.connectionHint = hint;
		start();
		assertEquals(Arrays.asList("gcminviteed 0", "googlelogin 0", "checksavedata"), natives());

		// Accepting joins the room of invitation inv1 with the standard variant and opens the
		// waiting room under request code 10002.
		send("{\"command\":\"gcminviteedok\"}");
		assertEquals("inv1", lastRoom().config.invitationId);
		assertEquals(MxPlayGameMultiListener.VAR_GAMEID, lastRoom().config.variant);
		assertScreen(RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM, 10002);
	}

	@Test
	public void reconnectRequiredFromAGamesScreenLogsOut() throws Exception {
		start();
		// Each pass signs in again, because the pass before logged out. RESULT_RECONNECT_REQUIRED
		// from each of these three request codes must log out and disconnect.
		for (int screen : new int[] { 5001, 10000, 10001 }) {
			send("{\"command\":\"googlelogin\"}");
			natives();
			activity.onActivityResult(screen, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
			idle();
			assertEquals(Arrays.asList("googlelogout 0"), natives());
			assertFalse(service.isConnected());
		}
	}

	@Test
	public void leaderboardsOpenAndKeepTheBestScores() throws Exception {
		start();
		send("{\"command\":\"googleleaderboard\"}");
		assertScreen(Leaderboards.ACTION_SHOW_LEADERBOARDS, 5001);

		// Without a value nothing is submitted. Then each numbered command keeps its score under
		// its own leaderboard id: 1 goes to the single-win-point board, 2 to the multi-win-point
		// board and 3 to the single-3-point board.
		send("{\"command\":\"changeleaderboard2\"}");
		assertTrue(service.bestScores.isEmpty());
		send("{\"command\":\"changeleaderboard1\",\"value\":1200}");
		send("{\"command\":\"changeleaderboard2\",\"value\":3}");
		send("{\"command\":\"changeleaderboard3\",\"value\":700}");
		assertEquals(1200L, (long)service.bestScores.get(activity.getString(R.string.leaderboard_single_win_point)));
		assertEquals(3L, (long)service.bestScores.get(activity.getString(R.string.leaderboard_multi_win_point)));
		assertEquals(700L, (long)service.bestScores.get(activity.getString(R.string.leaderboard_single_3_point)));
	}

	@Test
	public void achievementsUnlockAndIncrementByTheStepsNotYetReported() throws Exception {
		String single = activity.getString(R.string.achievement_single_win_100_progress);
		String multi = activity.getString(R.string.achievement_multi_win_10000_progress);
		// The single progress achievement starts at 3 steps, before the player signs in.
		service.achievements.put(single, new Achievement(single, Achievement.TYPE_INCREMENTAL, 3));
		start();
		send("{\"command\":\"googleachivement\"}");
		assertScreen(Achievements.ACTION_SHOW_ACHIEVEMENTS, 5001);

		String[] named = { "single_win_1", "single_win_5", "single_win_9", "single_win_point_3000",
				"single_win_point_30000", "single_win_point_100000", "single_win_point_500000",
				"single_win_point_1000000", "multi_win_1", "multi_win_3", "multi_win_10", "multi_win_100" };
		for (String name : named) {
			send("{\"command\":\"unlockachivement\",\"value\":\"achievement_" + name + "\",\"subvalue\":0}");
			// getIdentifier turns the value name into its string resource, whose text is the key
			// the client records the unlock under.
			int id = activity.getResources().getIdentifier("achievement_" + name, "string", activity.getPackageName());
			assertTrue(name, service.achievements.containsKey(activity.getString(id)));
		}
		// Reporting 10 twice leaves 10 steps, not 23: the first report adds 7 to the 3 already
		// there, and the second adds nothing. The multi one starts absent and ends at 5. That
		// gives 14 entries: the 12 named unlocks plus the 2 progress achievements.
		send("{\"command\":\"unlockachivement\",\"value\":\"achievement_single_win_100_progress\",\"subvalue\":10}");
		send("{\"command\":\"unlockachivement\",\"value\":\"achievement_single_win_100_progress\",\"subvalue\":10}");
		send("{\"command\":\"unlockachivement\",\"value\":\"achievement_multi_win_10000_progress\",\"subvalue\":5}");
		assertEquals(10, service.achievements.get(single).getCurrentSteps());
		assertEquals(5, service.achievements.get(multi).getCurrentSteps());
		assertEquals(14, service.achievements.size());
	}

	@Test
	public void achievementsAreDroppedWhileDisconnected() throws Exception {
		start();
		// Disconnecting through mHelper rather than a logout command leaves no logout message; the
		// unlock that follows is simply not recorded.
		activity.mHelper.disconnect();

		send("{\"command\":\"unlockachivement\",\"value\":\"achievement_single_win_1\",\"subvalue\":0}");
		assertTrue(service.achievements.isEmpty());
	}

	@Test
	public void aQuickMatchConnectsBothSides() throws Exception {
		start();
		// The 33 variant of startmatch creates its room with VAR_GAMEID_33RULE. Leaving, clearing
		// the messages and consuming the waiting-room launch give the quick match below a clean
		// start.
		send("{\"command\":\"startmatch33\"}");
		assertEquals(MxPlayGameMultiListener.VAR_GAMEID_33RULE, lastRoom().config.variant);
		send("{\"command\":\"leavematch\"}");
		natives();
		shadowOf(activity).getNextStartedActivityForResult();

		Room room = roomWithOpponents();
		assertEquals(MxPlayGameMultiListener.VAR_GAMEID, room.config.variant);
		// A minimum and maximum of 1 auto-matched player means the quick match looks for exactly
		// one opponent.
		assertEquals(1, room.config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS));
		assertEquals(1, room.config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
		assertScreen(RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM, 10002);
		// onRoomConnected first sends setmy with the player's own name, player id and participant
		// id, then one setopp for each joined opponent, starting with A. It also records one sent
		// message per opponent; the second is a reliable sendmydata to p_b.
		listener.onConnectedToRoom(room);
		listener.onRoomConnected(0, room);
		JSONObject my = setData(NativeMethods.messages.get(0));
		assertEquals(Arrays.asList("setmy", "Me", "player_me", "p_player_me"),
				Arrays.asList(my.getString("setdatacom"), my.getString("name"), my.getString("id"), my.getString("parid")));
		assertEquals("A", setData(NativeMethods.messages.get(1)).getString("name"));
		assertEquals(Arrays.asList("setmy", "setopp", "setopp"), natives());
		assertEquals(2, service.sent.size());
		assertTrue(service.sent.get(1).startsWith("reliable to p_b: {\"command\":\"sendmydata\""));

		// RESULT_OK from the waiting room shows a dialog, which stays up until native code sends
		// gamestart.
		activity.onActivityResult(10002, Activity.RESULT_OK, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		send("{\"command\":\"gamestart\"}");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Leaving answers myoutend and removes the room from the client.
		send("{\"command\":\"leavematch\"}");
		assertEquals(Arrays.asList("myoutend"), natives());
		assertTrue(service.rooms.isEmpty());
	}

	@Test
	public void leavingTheWaitingRoomEndsTheMatchWithItsReason() throws Exception {
		start();
		send("{\"command\":\"startmatch\"}");
		natives();
		// Cancelling the waiting room and leaving it both end the match with myoutend and an error
		// code of 50001, but each carries its own message text.
		activity.onActivityResult(10002, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("myoutend", "onerror 50001 " + activity.getString(R.string.goo_user_cancel)), natives());

		send("{\"command\":\"startmatch\"}");
		activity.onActivityResult(10002, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
		assertEquals(Arrays.asList("myoutend", "onerror 50001 " + activity.getString(R.string.goo_wait_out)), natives());
		assertTrue(service.rooms.isEmpty());
	}

	@Test
	public void roomFailuresAndLeavingPeersReachNativeCode() throws Exception {
		start();
		Room room = roomWithOpponents();

		// A failed room creation reports its status in brackets after the message, here [7000]. A
		// departed peer becomes oppout and a room disconnect becomes disconroom, in that order.
		listener.onRoomCreated(7000, null);
		listener.onPeerLeft(room, Collections.singletonList("p_a"));
		listener.onDisconnectedFromRoom(room);
		assertEquals(Arrays.asList("onerror 50001 " + activity.getString(R.string.goo_roomcreatefail) + "[7000]",
				"oppout", "disconroom"), natives());
	}

	@Test
	public void invitingChosenPlayersCreatesARoomForThem() throws Exception {
		start();
		send("{\"command\":\"googleinvite\"}");
		assertScreen(RealTimeMultiplayer.ACTION_SELECT_OPPONENTS, 10000);

		// The chosen player ids become the room's invited players. Without
		// EXTRA_MAX_AUTOMATCH_PLAYERS there are no auto-match criteria; the second result adds
		// that extra and so gets criteria with a maximum of 1.
		Intent chosen = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<String>(Arrays.asList("friend")));
		activity.onActivityResult(10000, Activity.RESULT_OK, chosen);
		assertEquals(Arrays.asList("friend"), lastRoom().config.invitedPlayerIds);
		assertNull(lastRoom().config.autoMatchCriteria);
		assertScreen(RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM, 10002);

		activity.onActivityResult(10000, Activity.RESULT_OK, chosen.putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 1));
		assertEquals(1, lastRoom().config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
	}

	@Test
	public void anInvitationChosenInTheInboxIsJoined() throws Exception {
		start();
		send("{\"command\":\"googleinviteview\"}");
		assertScreen(Invitations.ACTION_SHOW_INVITATIONS, 10001);

		// The invitation returned by the inbox screen is joined directly, with no native answer
		// first.
		activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation("inv3", "Bob")));
		assertEquals("inv3", lastRoom().config.invitationId);
		assertScreen(RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM, 10002);
	}

	@Test
	public void anInvitationInPlayAsksThePlayer() throws Exception {
		start();
		natives();

		// An invitation during play asks through an AlertDialog whose message is the inviter's
		// name followed by the invite text.
		service.invitationListener.onInvitationReceived(invitation("inv4", "Alice"));
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Alice" + activity.getString(R.string.goo_invite_rcv_msg), shadowOf(dialog).getMessage().toString());
		// Accepting reports googleinviteed 0, and the googleinviteedok command then joins inv4.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("googleinviteed 0"), natives());
		send("{\"command\":\"googleinviteedok\"}");
		assertEquals("inv4", lastRoom().config.invitationId);

		service.invitationListener.onInvitationReceived(invitation("inv5", "Carol"));
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(natives().isEmpty());
		assertNull(listener.mIncomingInvitationId);
	}

	@Test
	public void messagesReachTheJoinedOpponents() throws Exception {
		start();
		roomWithOpponents();

		// sendmessage and sendmessage_unreliable go to every joined opponent, A and B, but not to
		// the invited C. sendmessageto with udp true sends unreliably to its pid alone. The list
		// holds nothing for the last command, which has no udp flag.
		send("{\"command\":\"sendmessage\",\"ret_msg\":\"move 4\"}");
		send("{\"command\":\"sendmessage_unreliable\",\"ret_msg\":\"tick\"}");
		send("{\"command\":\"sendmessageto\",\"ret_msg\":\"hi\",\"pid\":\"p_b\",\"udp\":true}");
		send("{\"command\":\"sendmessageto\",\"ret_msg\":\"lost\",\"pid\":\"p_b\"}");
		assertEquals(Arrays.asList("reliable to p_a: move 4", "reliable to p_b: move 4",
				"unreliable to p_a: tick", "unreliable to p_b: tick", "unreliable to p_b: hi"), service.sent);
	}

	@Test
	public void receivedMessagesReachNativeCodeOnlyInARoom() throws Exception {
		start();
		roomWithOpponents();

		// Inside a room, a received message reaches native code as "onmessage 0" followed by its
		// text. After leavematch, a late message hands nothing over.
		listener.onRealTimeMessageReceived(new RealTimeMessage("p_a", "move 4".getBytes()));
		assertEquals(Arrays.asList("onmessage 0 move 4"), natives());
		send("{\"command\":\"leavematch\"}");
		natives();
		listener.onRealTimeMessageReceived(new RealTimeMessage("p_a", "late".getBytes()));
		assertTrue(natives().isEmpty());
	}

	@Test
	public void changedDataIsSavedToTheCloudWhileSignedIn() throws Exception {
		start();
		// This is what native code answers when asked about a cloud reset, and the listener copies
		// it into b_cloudReset while saving.
		NativeMethods.cloudReset = true;

		// The value is parsed into m_saveData and, while signed in, written to the SAVE snapshot
		// with a "Modified data at: " description.
		send("{\"command\":\"changejavadata\",\"value\":\"{\\\"m_win\\\":3,\\\"s_score\\\":120}\"}");
		assertEquals(120, listener.m_saveData.s_score);
		assertTrue(listener.b_cloudReset);
		assertEquals(3, savedWins());
		assertTrue(service.snapshots.get(SAVE).getMetadata().getDescription().startsWith("Modified data at: "));

		// After logout the local data still changes to 4, but the snapshot keeps 3.
		send("{\"command\":\"googlelogout\"}");
		send("{\"command\":\"changejavadata\",\"value\":\"{\\\"m_win\\\":4}\"}");
		assertEquals(4, listener.m_saveData.m_win);
		assertEquals(3, savedWins());
	}

	@Test
	public void aConflictOnLoadKeepsTheNewerSave() throws Exception {
		// The save and a newer conflicting version exist before sign-in, so loading meets the
		// conflict. The version from time 2000 wins over the one from 1000, is handed to native
		// code in the checksavedata message (the second message) and becomes the stored snapshot.
		service.snapshots.put(SAVE, saved(1000, 1));
		service.conflicts.put("c1", saved(2000, 2));
		start();

		JSONObject loaded = new JSONObject(setData(NativeMethods.messages.get(1)).getString("value"));
		assertEquals(2, loaded.getInt("m_win"));
		assertEquals(Arrays.asList("googlelogin 0", "checksavedata"), natives());
		assertEquals(2, savedWins());
		assertTrue(service.conflicts.isEmpty());
	}

	@Test
	public void aConflictOnSaveKeepsTheNewerAndSavesOverIt() throws Exception {
		start();
		// These are set after start(), so the conflict arises on the next save instead. The newer
		// version is resolved first and then overwritten with 9.
		service.snapshots.put(SAVE, saved(1000, 1));
		service.conflicts.put("c1", saved(2000, 2));

		send("{\"command\":\"changejavadata\",\"value\":\"{\\\"m_win\\\":9}\"}");
		assertEquals(9, savedWins());
		assertTrue(service.conflicts.isEmpty());
	}

	@Test
	public void aSecondConflictGivesUp() throws Exception {
		// Resolving c1 still leaves conflicts, so loading gives up. One toast is shown, no
		// checksavedata is sent, and c2 and c3 stay unresolved.
		service.snapshots.put(SAVE, saved(1000, 1));
		service.conflicts.put("c1", saved(2000, 2));
		service.conflicts.put("c2", saved(3000, 3));
		service.conflicts.put("c3", saved(4000, 4));
		start();

		assertEquals(Arrays.asList("googlelogin 0"), natives());
		assertEquals("Could not resolve snapshot conflicts", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("c2", "c3"), new ArrayList<String>(service.conflicts.keySet()));
	}

	@Test
	public void inputThatIsNotACommandAnswersAnError() {
		start();

		// Text that is not JSON, or JSON without a command, returns ret_code 50001; a handled
		// command returns an empty object.
		assertEquals("{\"ret_code\":\"50001\"}", send("not json"));
		assertEquals("{\"ret_code\":\"50001\"}", send("{\"value\":1}"));
		assertEquals("{}", send("{\"command\":\"googleleaderboard\"}"));
	}
}
