/*
 * Stand-in for Google's sample sign-in helper for Play Games, written from its callers: it connects
 * the API client on start unless the player signed out, and takes the invitation that a connection
 * brings.
 */
package com.google.example.games.basegameutils;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private final BaseGameActivity mActivity;
	private final GoogleApiClient mGoogleApiClient;
	private boolean mConnectOnStart = true;
	private String mInvitationId;

	public GameHelper(BaseGameActivity activity) {
		mActivity = activity;
		mGoogleApiClient = new GoogleApiClient(this, this);
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public void onStart() {
		if (mConnectOnStart)
			mGoogleApiClient.connect();
	}

	public void onStop() {
		disconnect();
	}

	/** Signed in already, the activity hears of it again. */
	public void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		if (mGoogleApiClient.isConnected())
			mActivity.onSignInSucceeded();
		else
			mGoogleApiClient.connect();
	}

	public void signOut() {
		mConnectOnStart = false;
		disconnect();
	}

	public void disconnect() {
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (connectionHint != null) {
			Invitation invitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
			if (invitation != null)
				mInvitationId = invitation.getInvitationId();
		}
		mActivity.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(int errorCode) {
		// Fails at once, where the sample helper first tries the failure's resolution, such as the
		// sign-in screen.
		mActivity.onSignInFailed();
	}
}
