/*
 * Holds fixed build switches plus the version and banner strings, which are computed once when the
 * class loads.
 */
package com.lantelio.jintegra;

class BuildInfo {

	static final boolean USE_NT_ANONYMOUS = false;
	static final boolean USE_DCOM = false;
	static final boolean USE_RMI = false;

	static final boolean USE_NEW_ASYNC_STUBS = false;

	static final boolean JIJAXWS_PATRON = false;

	static final boolean EVAL = true;
	static final boolean ADMINISTRATIVE = true;
	static final boolean ANONYMOUS = true;
	/**
	 * This is the only mutable field: it starts true and printBanner sets it false, so only the
	 * first call prints the banner to standard error.
	 */
	static boolean bannerShown = true;

	static final long buildTime = 891612800000L;

	static final String version = Messages.CONFIG_VERSION + "";

	static final String banner = Messages
			.translate(Messages.CONFIG_BANNER, version);

	static final String DESCRIPTION = banner;

	protected static void printBanner() {
		if (bannerShown) {
			System.err.println(banner);
			bannerShown = false;
		}
	}
}
