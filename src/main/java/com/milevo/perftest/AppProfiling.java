/*
 * Static bridge over PerfLib that keeps no state of its own. Each method forwards its arguments to
 * one or two PerfLib calls. timeCheck alone reshapes its input, splitting the server text and
 * loading PerfLib before starting it. The others pass values through, turning booleans and numbers
 * into text for PerfLib.testValue.
 */
package com.milevo.perftest;

import android.content.Context;

/**
 * What perftestAPI calls: each member hands on to the PerfLib member of the same purpose.
 */
public class AppProfiling {
	/** Port taken when the server is given without one. */
	private static final int DEFAULT_PORT = 80;

	public static void cpuCheck() {
		PerfLib.checkPerf();
	}

	/**
	 * Keeps the first half of the text and masks the rest with '*': "abcdef" gives "abc***".
	 */
	public static String masking(String str) {
		char[] masked = str.toCharArray();
		// Starts at length / 2 rounded down, so an odd length masks the larger half: "abcde" gives
		// "ab***". An empty text stays empty.
		for (int i = masked.length / 2; i < masked.length; i++) {
			masked[i] = '*';
		}
		return new String(masked);
	}

	/**
	 * Loads PerfLib with the app's files folder and the key, then starts it against the server,
	 * written "host:port" (the port is 80 when left out).
	 */
	public static void timeCheck(String server, String key, int version, String zone, int wan,
			String service, String module, Context context) {
		String host = server;
		int port = DEFAULT_PORT;
		// The last colon splits host from port, so "localhost:10006" gives localhost and 10006. A
		// port that is not a number, or is empty after the colon, makes parseInt throw.
		int colon = server.lastIndexOf(':');
		if (colon >= 0) {
			host = server.substring(0, colon);
			port = Integer.parseInt(server.substring(colon + 1));
		}
		// Any non-zero wan is passed as true.
		PerfLib.loadPerfLib(context.getFilesDir().getAbsolutePath(), key, wan != 0, false);
		PerfLib.startPerfLib(service, key, version, host, port, zone, module, context, context.getPackageName());
	}

	/**
	 * Reports the value of module for owner, and runs a test measure when flag is set.
	 */
	public static void testTimeCheck(String module, String owner, boolean value, boolean flag) {
		PerfLib.testValue(module, owner, String.valueOf(value));
		if (flag) {
			PerfLib.testPerf();
		}
	}

	public static void memCheck() {
		PerfLib.etcData();
	}

	public static void queryCheck() {
		PerfLib.testQuery();
	}

	public static void settingTime(int interval) {
		PerfLib.testValue("time", "interval", String.valueOf(interval));
	}

	public static void testTimeCheck2(String name, String owner, boolean flag) {
		// The flag is reported as the value, and testPerf is never run from here.
		testTimeCheck(name, owner, flag, false);
	}

	public static void testData(int data) {
		PerfLib.testData(data);
	}
}
