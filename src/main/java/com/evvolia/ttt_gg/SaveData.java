/*
 * Holds match and progress counters and round-trips them through JSON with Gson. Parsing fills a
 * temporary instance, whose fields are then copied over this one.
 */
package com.evvolia.ttt_gg;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class SaveData {
	public final static String TAG = "SaveData";
	public final static boolean DEBUG_ON = false;
	int m_win = 0;
	int m_draw = 0;
	int m_lose = 0;
	int s_score = 0;
	int s_3score = 0;
	int s_wincnt = 0;
	/**
	 * Starts at -1, unlike the other counters.
	 */
	int s_clrlv = -1;
	
	SaveData() {
		
	}
	
	public void setData(String json) {
		if( json != null ) {
			try {
				Gson gson = new Gson();
				SaveData data = gson.fromJson(json, SaveData.class);
				setData(data);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setData(SaveData data) {
		if( data != null ) {
			this.m_win = data.m_win;
			this.m_draw = data.m_draw;
			this.m_lose = data.m_lose;
			this.s_score = data.s_score;
			this.s_3score = data.s_3score;
			this.s_wincnt = data.s_wincnt;
			this.s_clrlv = data.s_clrlv;
		}
	}
	
	public String toJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public byte[] toBytes() {
		String json = toJsonString();
		// Uses the platform default charset.
		return json.getBytes();
	}
}
