/*
 * Stand-in for Google's sample base activity for Play Games games, written from its callers: it
 * owns the GameHelper that signs the player in and tells the activity how that went.
 */
package com.google.example.games.basegameutils;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class BaseGameActivity extends Cocos2dxActivity {
	public GameHelper mHelper;
	/** Which clients the helper is to use; the stand-in service offers all of them. */
	protected int mRequestedClients = 1;

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	public GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	public void signOut() {
		mHelper.signOut();
	}

	public String getInvitationId() {
		return mHelper.getInvitationId();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
