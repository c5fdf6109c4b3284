/*
 * A thread whose run logs a message, calls Cleaner.releaseAll, and logs a second message once that
 * call returns.
 */
package com.lantelio.jintegra;

class ShutdownHook extends Thread {

	public void run() {
		Log.logInfo(decrypt(""));
		Cleaner.releaseAll();
		Log.logInfo(decrypt(""));
	}

	// Decodes the XOR-masked string constants of this class.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 28;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 28;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
