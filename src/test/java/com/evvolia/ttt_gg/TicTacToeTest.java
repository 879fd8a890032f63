package com.evvolia.ttt_gg;

import static org.junit.Assert.assertEquals;

import com.evvolia.util.NativeMethods;

import org.junit.Test;

import java.util.Arrays;

public class TicTacToeTest extends GameTestBase {

	@Test
	public void startSignsInAndLoadsTheCloudSave() throws Exception {
		start();

		assertEquals("{\"command\":\"googlelogin\",\"ret_code\":\"0\"}", NativeMethods.messages.get(0));
		assertEquals(Arrays.asList("googlelogin 0", "checksavedata"), natives());
	}
}

