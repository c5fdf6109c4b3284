package com.dorrotor.license;

/**
 * The lines of one product in the installed-licences text.
 */
class JintegraLicenseTool$ProdSnippetInfo
{
	String nameLine = "";
	String typeLine = "";
	String ownerLine = "";
	String hostLine = "";
	String endLine = "";
	boolean written = false;

	/**
	 * The owner is not kept; every line starts as empty text.
	 */
	JintegraLicenseTool$ProdSnippetInfo(JintegraLicenseTool owner)
	{
	}
}
