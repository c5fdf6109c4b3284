/*
 * Parses a command-line option and, for the chosen option, lists the licenses loaded through
 * JintegraLicenseManager, adds a license entry to a license jar, or removes that entry from one. A
 * jar is rewritten by copying its entries through JarOutputStream into a work file, whose path is
 * the jar path plus a fixed string, and copyFile then copies that file back over the jar and
 * deletes it. hasLicenseEntry decides whether a jar already holds the license entry, and both
 * listing and installing depend on its answer. Many failures print to standard error and then
 * either return or call System.exit(0), so the exit status on those paths is zero. Two further
 * methods rewrite line-based licenses files, dropping or replacing a product's block of lines that
 * runs from a product line to an end marker. Many steps branch on LicenseException.debugFlag, and
 * the comments below follow the path taken when it is false.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Command-line tool that lists, installs and removes license entries held
 * in license jar files.
 */
public class JintegraLicenseTool implements Securable {
	protected static final String BLANK_ALPHA = "";
	protected static final String BLANK_BRAVO = "";
	protected static final String BLANK_CHARLIE = "";
	protected static final String BLANK_DELTA = "";
	protected static final String BLANK_ECHO = "";
	protected static final String BLANK_FOXTROT = "";
	protected static final String BLANK_GOLF = "";
	protected static final String BLANK_HOTEL = "";
	protected static final String BLANK_INDIA = "";
	protected static final String BLANK_JULIETT = "";
	protected static final String BLANK_KILO = "";
	protected static final String BLANK_LIMA = "";
	protected static final String BLANK_MIKE = "";
	protected static final String BLANK_NOVEMBER = "";
	protected static final String BLANK_OSCAR = "";
	protected static final String BLANK_PAPA = "";
	protected static final String BLANK_QUEBEC = "";
	protected static final String BLANK_ROMEO = "";
	protected static final String BLANK_SIERRA = "";
	protected static final String BLANK_TANGO = "";
	protected static final String BLANK_UNIFORM = "";
	protected static final String BLANK_VICTOR = "";
	protected static final String BLANK_WHISKEY = "";
	protected static final String BLANK_XRAY = "";
	/**
	 * Directory read from a system property when the tool is constructed; extractJarEntry writes
	 * its extracted entry file into it.
	 */
	protected String tempDir;

	protected JintegraLicenseTool() {
		tempDir = System.getProperties().getProperty(decrypt(""));
	}

	/**
	 * Entry point for an instance; all of the work, including every exit, happens in processArgs.
	 */
	protected void run(String[] args) {
		processArgs(args);
	}

	/**
	 * Dispatches on args[0] by testing it against five option strings in turn: listing, two
	 * options that only print two lines, installing and removing. Any other value prints an
	 * unknown-option message. For listing, installing and removing, a second argument names one
	 * jar; without it the same work is done on two default jars in turn.
	 */
	private void processArgs(String[] args) {
		boolean debug = LicenseException.debugFlag;
		// matched first holds the argument count and is then reused as a 1/0 flag for whether
		// args[0] equals the option being tested.
		int matched = args.length;
		if (!debug) {
			if (matched == 0) {
				System.err.println(decrypt(""));
				return;
			}
			matched = args[0].equals(decrypt("")) ? 1 : 0;
		}
		// List the installed licenses once the license jar has been checked.
		if (!debug) {
			if (matched != 0) {
				printVersion();
				int found = args.length;
				// Leaving this block at its end or by break checked means the required jars hold
				// the license entry; every other path prints a message and returns without
				// listing.
				checked: {
					if (!debug) {
						if (found == 2) {
							System.err.println(new StringBuffer().append(decrypt(""))
									.append(args[1]).append(decrypt("")).toString());
							if (!debug) {
								// With an explicit jar, listing goes ahead only if that jar has
								// the license entry.
								if (hasLicenseEntry(args[1])) {
									break checked;
								}
								System.err.println(new StringBuffer()
										.append(decrypt(""))
										.append(args[1]).append("").toString());
								System.err.println(decrypt(""));
							}
							return;
						}
						// Without a jar argument, the first default jar is checked and then the
						// second, and both must hold the entry.
						System.err.println(decrypt(""));
						found = hasLicenseEntry(decrypt("")) ? 1 : 0;
					}
					if (!debug) {
						if (found == 0) {
							System.err.println(decrypt(""));
							System.err.println(decrypt(""));
							return;
						}
						System.err.println(decrypt(""));
						if (debug) {
							return;
						}
						found = hasLicenseEntry(decrypt("")) ? 1 : 0;
					}
					if (found == 0) {
						System.err.println(decrypt(""));
						System.err.println(decrypt(""));
						return;
					}
				}
				try {
					// The manager is initialized before Container is read; the cast requires the
					// stored value to be a SecureVector, and any failure here lands in the catch
					// below.
					new JintegraLicenseManager().initialize();
					SecureVector licenses = (SecureVector) Container.getValue(decrypt(""));
					System.err.println();
					System.err.println(decrypt(""));
					System.err.println(decrypt(""));
					int i = 0;
					int step;
					if (debug) {
						step = 0;
					} else {
						step = 1;
					}
					// Two-state loop: step 1 checks the bound and returns once every license is
					// printed, and step 0 prints license i with a separator and advances. With two
					// licenses it runs check, print, check, print, check, return.
					while (true) {
						if (step != 0) {
							// The tool passes itself as the first argument to size and elementAt.
							if (i >= licenses.size(this)) {
								return;
							}
							step = 0;
						} else {
							printLicense((JintegraProductSpecificLicenseImpl) licenses.elementAt(this, i));
							System.err.println(decrypt(""));
							i++;
							step = 1;
						}
					}
				} catch (Exception ex) {
					// Any failure while loading or printing licenses, including an unparseable
					// license date, prints two lines and ends the process with status 0.
					System.err.println(decrypt(""));
					System.err.println(decrypt(""));
					System.exit(0);
					if (!debug) {
						return;
					}
				}
			}
			// Reached only when args[0] was not the list option, because listing always returns or
			// exits.
			matched = args[0].equals(decrypt("")) ? 1 : 0;
		}
		if (!debug) {
			if (matched != 0) {
				System.err.println(decrypt(""));
				System.err.println(decrypt(""));
				if (!debug) {
					return;
				}
			}
			matched = args[0].equals(decrypt("")) ? 1 : 0;
		}
		unknownOption: {
			Throwable failure;
			failed: {
				removeDefault: {
					removeGiven: {
						installDone: {
							if (!debug) {
								if (matched != 0) {
									System.err.println(decrypt(""));
									System.err.println(decrypt(""));
									if (!debug) {
										return;
									}
								}
								matched = args[0].equals(decrypt("")) ? 1 : 0;
								if (debug) {
									break installDone;
								}
							}
							// Install a license jar.
							if (matched != 0) {
								// Install: with one jar named, only that jar gets the entry;
								// otherwise both default jars are done in turn, and deleteTempFile
								// runs once after the last one.
								try {
									printVersion();
									System.err.println(decrypt(""));
									if (!debug) {
										if (args.length == 2) {
											System.err.println(new StringBuffer().append(decrypt(""))
													.append(args[1]).append(decrypt("")).toString());
											installLicenseJar(args[1]);
											if (!debug) {
												deleteTempFile();
												System.err.println(decrypt(""));
												return;
											}
										}
										System.err.println(decrypt(""));
										installLicenseJar(decrypt(""));
										System.err.println(decrypt(""));
									}
									installLicenseJar(decrypt(""));
									deleteTempFile();
									System.err.println(decrypt(""));
									return;
								} catch (Exception ex) {
									// A failure stops the remaining installs and skips
									// deleteTempFile.
									System.err.println(new StringBuffer()
											.append(decrypt(""))
											.append(ex.getMessage()).toString());
									ex.printStackTrace();
									if (!debug) {
										return;
									}
								}
							}
							matched = args[0].equals(decrypt("")) ? 1 : 0;
							if (debug) {
								break removeGiven;
							}
						}
						// Remove the license entry from a jar.
						if (matched == 0) {
							break unknownOption;
						}
						try {
							printVersion();
							System.err.println(decrypt(""));
							if (debug) {
								break removeDefault;
							}
							// matched now holds the argument count for the remove step.
							matched = args.length;
						} catch (Exception ex) {
							failure = ex;
							break failed;
						}
					}
					try {
						// Remove: a named jar loses its license entry; without a name, the two
						// default jars are rebuilt in turn, the second one in the try that
						// follows.
						if (matched == 2) {
							System.err.println(new StringBuffer().append(decrypt("")).append(args[1])
									.append(decrypt("")).toString());
							rebuildJar(args[1]);
							if (!debug) {
								return;
							}
						}
						System.err.println(decrypt(""));
						rebuildJar(decrypt(""));
						System.err.println(decrypt(""));
					} catch (Exception ex) {
						failure = ex;
						break failed;
					}
				}
				// Second default jar; its failure, like the others, is reported through failure
				// below.
				try {
					rebuildJar(decrypt(""));
					return;
				} catch (Exception ex) {
					failure = ex;
				}
			}
			// Shared report for any remove failure: the message and stack trace are printed, then
			// the method returns.
			System.err.println(new StringBuffer().append(decrypt(""))
					.append(failure.getMessage()).toString());
			failure.printStackTrace();
			if (!debug) {
				return;
			}
		}
		// Reached when args[0] matches none of the options.
		System.err.println(new StringBuffer().append(decrypt("")).append(args[0])
				.toString());
		System.err.println(decrypt(""));
	}

	/**
	 * Prints one license's fields. The date field holds epoch milliseconds as a decimal string,
	 * and a parse failure there throws NumberFormatException out to the caller.
	 */
	private void printLicense(JintegraProductSpecificLicenseImpl p) {
		System.err.println(new StringBuffer().append(decrypt("")).append(p.productName).toString());
		System.err.println(new StringBuffer().append(decrypt("")).append(p.licenseStruct.days).toString());
		System.err.println(new StringBuffer().append(decrypt("")).append(Version.getVersion()).
				toString());
		System.err.println(new StringBuffer().append(decrypt("")).append(p.userName).toString());
		System.err.println(new StringBuffer().append(decrypt("")).append(p.company).toString());
		System.err.println(new StringBuffer().append(decrypt("")).append(p.licenseStruct.type).toString());
		// Only for one license type are the seat count and an expiry warning printed; the seat
		// count is passed to isExpired as its day span.
		if (p.licenseStruct.type.equals(decrypt(""))) {
			System.err.
				println(new StringBuffer().append(decrypt("")).append(p.seatCount).
					append(decrypt("")).toString());

			if (isExpired(p.licenseStruct.date, p.seatCount)) {
				System.err.
					println(decrypt(""));
			}
		}

		// DateFormat style 1 is DateFormat.LONG, formatted in the default locale.
		Date d = new Date(Long.parseLong(p.licenseStruct.date));
		System.err.
			println(new StringBuffer().append(decrypt("")).
				append(DateFormat.getDateInstance(1).format(d)).toString());
	}

	/**
	 * Prints the library version between two fixed strings.
	 */
	private void printVersion() {
		System.err.println(new StringBuffer().append(decrypt("")).append(Version.getVersion()).
				append(decrypt("")).
				toString());
	}

	/**
	 * Compares the whole seconds elapsed since dateMillis with days expressed in seconds. For days
	 * = 30 the limit is 2,592,000 seconds, so a date 31 days back returns true and one 29 days
	 * back returns false; an elapsed time exactly at the limit is not expired. A date that is not
	 * a decimal long counts as expired.
	 */
	private boolean isExpired(String dateMillis, int days) {
		try {
			Date d = new Date(Long.parseLong(dateMillis));
			long currentTime = (new Date()).getTime();
			long nSeconds = (currentTime - d.getTime()) / 1000;
			// The product is computed in int, so it stays exact only up to 24855 days; larger
			// values wrap around.
			long intervalSeconds = 24 * 60 * 60 * days;

			if (nSeconds > intervalSeconds) {
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException ex) {
			return true;
		}
	}

	/**
	 * The main method
	 * @param args a list of arguments
	 */
	static public void main(String[] args) {
		// Any exception escaping run is printed with its message and stack trace.
		try {
			JintegraLicenseTool lt = new JintegraLicenseTool();
			lt.run(args);
		} catch (Exception x) {
			System.err.println(decrypt(""));
			System.err.println(new StringBuffer().append(decrypt("")).append(x.getMessage()).
					toString());
			x.printStackTrace();
		}
	}

	/**
	 * Drops one product's block from a licenses file. Lines are copied to a second file in the
	 * same directory, skipping everything from the line built from productName through the next
	 * end-marker line. The licenses file is then deleted and the copy renamed onto its name. If no
	 * product line matched, a message is printed and the process exits with status 0; otherwise a
	 * confirmation is printed.
	 */
	private void removeLicenseLine(String productName) throws
		FileNotFoundException, IOException {
		boolean debug = LicenseException.debugFlag;
		String dir = JintegraHelpers.findDirectoryContaining(decrypt(""));

		if (!debug) {
			if (null == dir) {
				System.err.
					println(decrypt(""));
				System.err.println(decrypt(""));
				System.exit(0);
			}
		} else {
			System.exit(0);
		}

		// The product line must equal this string exactly; a line with any extra characters is
		// copied unchanged.
		String normalLine = new StringBuffer().append(decrypt("")).append(productName).append("").append(decrypt("")).
			toString();
		File newLicensesFile = new File(dir +
						JintegraHelpers.fileSeparator +
						decrypt(""));
		FileInputStream fis = new FileInputStream(newLicensesFile);
		BufferedInputStream bis = new BufferedInputStream(fis);
		BufferedReader r = new BufferedReader(new InputStreamReader(bis));

		File oldLicensesFile = new File(dir +
						JintegraHelpers.fileSeparator +
						decrypt(""));
		// The output file is recreated empty before writing.
		boolean exists = oldLicensesFile.exists();
		if (!debug) {
			if (exists) {
				oldLicensesFile.delete();
			}
			oldLicensesFile.createNewFile();
		}

		FileOutputStream ofos = new FileOutputStream(oldLicensesFile);
		FilterOutputStream obos = new BufferedOutputStream(ofos);
		BufferedWriter w = new BufferedWriter(new OutputStreamWriter(obos));
		boolean copying = true;
		int foundProductEntry = 0;

		// Copy every line except the product's entry, which runs from the
		// product line up to and including its end marker.
		readLoop:
		while (true) {
			String s = r.readLine();
			if (null == s) {
				break;
			}
			// test starts as whether this line opens the product's block; when debugFlag is false,
			// the inner loops below always end with continue readLoop.
			boolean test = s.equals(normalLine);
			lineLoop:
			while (true) {
				int step;
				if (!debug) {
					if (test) {
						foundProductEntry = 1;
						copying = false;
						step = 0;
					} else {
						step = 0;
					}
				} else {
					step = 1;
				}
				while (true) {
					if (step != 0) {
						if (test) {
							s = new StringBuffer().append(s).append("\n").toString();
							w.write(s, 0, s.length());
						}
						test = copying;
					} else {
						test = copying;
						if (!debug) {
							step = 1;
							continue;
						}
					}
					if (test) {
						continue readLoop;
					}
					// Only while lines are being skipped is a line compared with the end marker.
					// The marker itself is not written, because the write was decided before
					// copying is set back to true.
					test = s.equals(decrypt(""));
					if (debug) {
						break;
					}
					if (!test) {
						continue readLoop;
					}
					copying = true;
					if (!debug) {
						if (debug) {
							break lineLoop;
						}
						continue readLoop;
					}
					step = 0;
				}
			}
			break;
		}

		// Every stream is closed before the delete and rename, since an open handle can block both
		// on some platforms.
		w.flush();
		r.close();
		bis.close();
		fis.close();
		ofos.close();
		obos.close();
		w.close();
		bis = null;
		fis = null;
		r = null;
		ofos = null;
		obos = null;
		w = null;
		System.gc();
		newLicensesFile.delete();
		oldLicensesFile.renameTo(newLicensesFile);
		int status = foundProductEntry;
		// foundProductEntry 1 skips ahead to the confirmation; 0 prints a not-found message and
		// exits with status 0.
		reported: {
			if (!debug) {
				if (status != 0) {
					break reported;
				}
				System.err.
					println(new StringBuffer().append(decrypt("")).append(productName).
						append(decrypt("")).toString());
				System.err.println(decrypt(""));
				status = 0;
			}
			System.exit(status);
			if (!debug) {
				return;
			}
		}
		System.err.
			println(new StringBuffer().append(decrypt("")).append(productName).
				append(decrypt("")).toString());
	}

	/**
	 * Replaces product blocks in a second licenses file with the blocks read from the first. The
	 * first pass reads the licenses file and collects one ProdSnippetInfo per end marker, with
	 * each field set from a line carrying a known prefix and stored with a fixed string in front;
	 * the third line read is kept as keepLine. The second pass copies the other file to a
	 * temporary file, swapping matching product blocks for the collected ones, and the temporary
	 * file then replaces that file.
	 */
	private void rewriteSnippets() throws FileNotFoundException,
		IOException {
		boolean debug = LicenseException.debugFlag;

		String dir = JintegraHelpers.findDirectoryContaining(decrypt(""));
		if (!debug) {
			if (null == dir) {
				System.err.
					println(decrypt(""));
				System.err.println(decrypt(""));

				System.exit(0);
			}
		} else {
			System.exit(0);
		}

		// Create a vector to hold the temporary data
		Vector snippets = new Vector();
		String keepLine = null;

		// Open, buffer and read the lines of the installed licenses file.
		File newLicensesFile = new File(dir +
						JintegraHelpers.fileSeparator +
						decrypt(""));
		// A missing licenses file prints three lines and exits with status 0.
		int exists = newLicensesFile.exists() ? 1 : 0;

		if (!debug) {
			if (exists == 0) {
				System.err.
					println(decrypt(""));
				System.err.println(decrypt(""));
				System.err.
					println(decrypt(""));
				exists = 0;
				System.exit(exists);
			}
		} else {
			System.exit(exists);
		}

		FileInputStream fis = new FileInputStream(newLicensesFile);
		BufferedInputStream bis = new BufferedInputStream(fis);
		BufferedReader r = new BufferedReader(new InputStreamReader(bis));

		int lineNumber = 1;
		int noProductLine = 1;
		// p accumulates the current block and is replaced by a fresh object after each end marker,
		// so a block with no end marker is never collected.
		JintegraLicenseTool$ProdSnippetInfo p = new JintegraLicenseTool$ProdSnippetInfo(this);

		// Collect each product's lines; a product ends at its end marker.
		do {
			String line = r.readLine();
			if (null == line) {
				break;
			}
			// The prefix tests are not exclusive: a line matching several prefixes sets several
			// fields, and a later line with the same prefix overwrites the earlier value.
			int test = 3;
			if (!debug) {
				if (test == lineNumber) {
					keepLine = line;
				}
				test = hasPrefix(decrypt(""), line) ? 1 : 0;
			}
			secondLine: {
				if (!debug) {
					if (test != 0) {
						p.nameLine = new StringBuffer().append(decrypt("")).append(line).toString();
						noProductLine = 0;
					}
					test = hasPrefix(decrypt(""), line) ? 1 : 0;
					if (debug) {
						break secondLine;
					}
				}
				if (test != 0) {
					p.typeLine = new StringBuffer().append(decrypt("")).append(line).toString();
				}
				test = hasPrefix(decrypt(""), line) ? 1 : 0;
			}
			if (!debug) {
				if (test != 0) {
					p.ownerLine = new StringBuffer().append(decrypt("")).append(line).toString();
				}
				test = hasPrefix(decrypt(""), line) ? 1 : 0;
			}
			if (!debug) {
				if (test != 0) {
					p.hostLine = new StringBuffer().append(decrypt("")).append(line).toString();
				}
				test = line.equals(decrypt("")) ? 1 : 0;
			}
			if (test != 0) {
				p.endLine = new StringBuffer().append(decrypt("")).append(line).toString();
				snippets.addElement(p);
				p = new JintegraLicenseTool$ProdSnippetInfo(this);
			}
			lineNumber++;
		} while (!debug);

		// noProductLine stays 1 when no line had the product prefix; that case prints three lines
		// and exits with status 0.
		int missing = noProductLine;
		if (!debug) {
			if (missing != 0) {
				System.err.
					println(decrypt(""));
				System.err.println(decrypt(""));
				System.err.
					println(decrypt(""));
				missing = 0;
				System.exit(missing);
			}
		} else {
			System.exit(missing);
		}

		String dir2 = JintegraHelpers.findDirectoryContaining(decrypt(""));
		if (!debug) {
			if (null == dir2) {
				System.err.
					println(decrypt(""));
				System.err.println(decrypt(""));
				System.exit(0);
			}
		} else {
			System.exit(0);
		}

		File oldLicensesFile = new File(dir2 +
						JintegraHelpers.fileSeparator +
						decrypt(""));
		FileInputStream oldFis = new FileInputStream(oldLicensesFile);
		BufferedInputStream oldBis = new BufferedInputStream(oldFis);
		BufferedReader oldReader = new BufferedReader(new InputStreamReader(oldBis));

		// Now open the temporary licenses file.
		File tempLicensesFile = new File(dir2 +
					JintegraHelpers.fileSeparator +
					decrypt(""));
		// The temporary file is recreated empty. writingSnippetsVec 1 means old lines are copied
		// and 0 means an old block is being replaced; writtenSnippets records whether any block
		// was replaced by name.
		boolean tempExists = tempLicensesFile.exists();
		if (!debug) {
			if (tempExists) {
				tempLicensesFile.delete();
			}
			tempLicensesFile.createNewFile();
		}
		FileOutputStream ofos = new FileOutputStream(tempLicensesFile);
		FilterOutputStream obos = new BufferedOutputStream(ofos);
		BufferedWriter w = new BufferedWriter(new OutputStreamWriter(obos));

		int writingSnippetsVec = 1;
		int writtenSnippets = 0;

		lineNumber = 1;
		do {
			String line = oldReader.readLine();
			if (null == line) {
				break;
			}
			// On the ninth line read, the second file must match keepLine from the licenses file.
			// A mismatch prints five lines, closes and deletes the temporary file and exits with
			// status 0, leaving the second file unchanged.
			int test = 9;
			copyDone: {
				copyCheck: {
					endCheck: {
						if (!debug) {
							if (test == lineNumber) {
								test = line.equals(keepLine) ? 1 : 0;
								if (!debug) {
									if (test == 0) {
										System.err.
											println(decrypt(""));
										System.err.println(decrypt(""));
										System.err.
											println(decrypt(""));
										System.err.println(decrypt(""));
										System.err.
											println(decrypt(""));
										w.flush();
										ofos.close();
										obos.close();
										w.close();
										w = null;
										obos = null;
										ofos = null;
										System.gc();
										tempLicensesFile.delete();
										System.exit(0);
									}
									test = hasPrefix(decrypt(""), line) ? 1 : 0;
								}
							} else {
								test = hasPrefix(decrypt(""), line) ? 1 : 0;
							}
							if (debug) {
								break endCheck;
							}
						}
						// On a product marker, write the snippets for the same product.
						if (test != 0) {
							int si = 0;
							int step;
							if (debug) {
								step = 0;
							} else {
								step = 1;
							}
							while (true) {
								if (step != 0) {
									if (si >= snippets.size()) {
										break;
									}
									step = 0;
								} else {
									JintegraLicenseTool$ProdSnippetInfo snippet = (JintegraLicenseTool$ProdSnippetInfo) snippets.elementAt(si);
									int match = snippet.nameLine.equals(line) ? 1 : 0;
									notMatched: {
										if (!debug) {
											if (match == 0) {
												break notMatched;
											}
											writtenSnippets = 1;
											match = 0;
										}
										writingSnippetsVec = match;
										// Each newline is appended to the stored field itself, so
										// a written nameLine no longer equals any line read later,
										// and the same snippet is not written twice by name.
										snippet.nameLine = new StringBuffer().append(snippet.nameLine).append("\n").toString();
										snippet.typeLine = new StringBuffer().append(snippet.typeLine).append("\n").toString();
										snippet.ownerLine = new StringBuffer().append(snippet.ownerLine).append("\n").toString();
										snippet.hostLine = new StringBuffer().append(snippet.hostLine).append("\n").toString();
										snippet.endLine = new StringBuffer().append(snippet.endLine).append("\n").toString();
										w.write(snippet.nameLine, 0, snippet.nameLine.length());
										w.write(snippet.typeLine, 0, snippet.typeLine.length());
										w.write(snippet.ownerLine, 0, snippet.ownerLine.length());
										w.write(snippet.hostLine, 0, snippet.hostLine.length());
										w.write(snippet.endLine, 0, snippet.endLine.length());
										snippet.written = true;
									}
									si++;
									step = 1;
								}
							}
						}
						test = line.equals(decrypt("")) ? 1 : 0;
						if (debug) {
							break copyCheck;
						}
					}
					// At an end marker with nothing written yet, write all unwritten snippets.
					if (test != 0) {
						test = writtenSnippets;
						if (debug) {
							break copyCheck;
						}
						if (test == 0) {
							int si = 0;
							int step;
							if (debug) {
								step = 0;
							} else {
								step = 1;
							}
							while (true) {
								if (step != 0) {
									if (si >= snippets.size()) {
										break;
									}
									step = 0;
								} else {
									JintegraLicenseTool$ProdSnippetInfo snippet = (JintegraLicenseTool$ProdSnippetInfo) snippets.elementAt(si);
									if (!debug) {
										if (!snippet.written) {
											snippet.nameLine = new StringBuffer().append(snippet.nameLine).append("\n").toString();
											snippet.typeLine = new StringBuffer().append(snippet.typeLine).append("\n").toString();
											snippet.ownerLine = new StringBuffer().append(snippet.ownerLine).append("\n").toString();
											snippet.hostLine = new StringBuffer().append(snippet.hostLine).append("\n").toString();
											snippet.endLine = new StringBuffer().append(snippet.endLine).append("\n").toString();
											w.write(snippet.nameLine, 0, snippet.nameLine.length());
											w.write(snippet.typeLine, 0, snippet.typeLine.length());
											w.write(snippet.ownerLine, 0, snippet.ownerLine.length());
											w.write(snippet.hostLine, 0, snippet.hostLine.length());
											w.write(snippet.endLine, 0, snippet.endLine.length());
										}
									} else {
										w.write(snippet.endLine, 0, snippet.endLine.length());
									}
									si++;
									step = 1;
								}
							}
						}
					}
					// The current line is copied only in copy mode; the lines of a block being
					// replaced, including its end marker, are dropped.
					test = writingSnippetsVec;
					if (debug) {
						break copyDone;
					}
				}
				if (test != 0) {
					line = new StringBuffer().append(line).append("\n").toString();
					w.write(line, 0, line.length());
				}
				test = writingSnippetsVec;
			}
			// Resume copying after the end marker of a replaced product.
			resume: {
				// In replace mode, the old block's end marker switches back to copy mode for the
				// next line.
				if (!debug) {
					if (test != 0) {
						break resume;
					}
					test = line.equals(decrypt("")) ? 1 : 0;
				}
				if (!debug) {
					if (test != 0) {
						test = 1;
						writingSnippetsVec = test;
					}
				} else {
					writingSnippetsVec = test;
				}
			}
			lineNumber++;
		} while (!debug);

		// Both readers and the writer are closed before the second file is deleted and the
		// temporary file is renamed onto it.
		w.flush();
		oldReader.close();
		oldBis.close();
		oldFis.close();
		ofos.close();
		obos.close();
		w.close();
		r.close();
		bis.close();
		fis.close();

		oldReader = r = null;
		oldBis = bis = null;
		oldFis = fis = null;
		ofos = null;
		obos = null;
		w = null;
		System.gc();
		oldLicensesFile.delete();
		tempLicensesFile.renameTo(oldLicensesFile);
	}

	/**
	 * True only when line is strictly longer than prefix and starts with it: with prefix "ab", the
	 * line "abc" matches but "ab" does not.
	 */
	private boolean hasPrefix(String prefix, String line) {
		if (prefix.length() >= line.length()) {
			return false;
		}

		if (line.substring(0, prefix.length()).equals(prefix)) {
			return true;
		}
		return false;
	}

	/**
	 * Copies one named entry out of the jar found for entryName into a file under tempDir, in
	 * 1024-byte chunks. A jar path that cannot be resolved, or a jar without the entry, prints a
	 * message and exits with status 0; other exceptions are rethrown.
	 */
	private void extractJarEntry(String entryName) throws Exception {
		String tempFileName;

		try {
			String installedLicensesJarName = JintegraHelpers.
				resolveFilePath(entryName);

			if (installedLicensesJarName == null) {
				System.err.println(new StringBuffer().append(decrypt("")).append(entryName).
						append(decrypt("")).toString());
				System.err.
					println(new StringBuffer().append(decrypt("")).append(entryName).
						append(decrypt("")).
						toString());
				System.err.println(decrypt(""));
				System.err.
					println(decrypt(""));
				System.exit(0);

			}

			File ilj = new File(installedLicensesJarName);
			JarFile jarf = new JarFile(ilj);
			JarEntry je = jarf.getJarEntry(decrypt(""));

			if (je == null) {
				System.err.
					println(new StringBuffer().append(decrypt("")).
						append(entryName).toString());
				System.err.
					println(decrypt(""));
				System.err.
					println(decrypt(""));
				System.exit(0);
			}

			tempFileName = tempDir + JintegraHelpers.fileSeparator +
				decrypt("");
			FileOutputStream fos = new FileOutputStream(tempFileName);

			InputStream is = jarf.getInputStream(je);
			byte[] bytes = new byte[1024];
			int nRead = 0;

			while ( -1 != (nRead = is.read(bytes))) {
				fos.write(bytes, 0, nRead);
			}

			jarf.close();
			jarf = null;
			is.close();
			is = null;
			fos.flush();
			fos.close();
			fos = null;
			return;
		} catch (Exception x) {
			throw x;
		}
	}

	/**
	 * Deletes each of two resolved files that exists; a name that does not resolve is skipped.
	 */
	private void deleteTempFiles() {
		String tempFileName;
		if (null != (tempFileName = JintegraHelpers.resolveFilePath(decrypt("")))) {
			File tempFile = new File(tempFileName);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			tempFile = null;
			tempFileName = null;
		}

		if (null != (tempFileName = JintegraHelpers.resolveFilePath(decrypt("")))) {
			File tempFile = new File(tempFileName);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			tempFile = null;
			tempFileName = null;
		}
	}

	/**
	 * Deletes one resolved file if it exists.
	 */
	private void deleteTempFile() {
		String tempFileName;
		if (null != (tempFileName = JintegraHelpers.resolveFilePath(decrypt("")))) {
			File tempFile = new File(tempFileName);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Refuses a jar that already holds the license entry by printing a message and exiting with
	 * status 0, which also skips any later jar; otherwise it rewrites the jar with the entry. A
	 * ZipException, such as one thrown for a file that is not a valid jar, gets a message before
	 * being rethrown.
	 */
	private void installLicenseJar(String licenseJar) throws Exception {
		try {
			if (hasLicenseEntry(licenseJar)) {
				System.err.
					println(new StringBuffer().append(decrypt("")).append(licenseJar).toString());
				System.err.println(decrypt(""));
				System.exit(0);
			}

			writeJarWithEntry(licenseJar);
			return;
		} catch (ZipException x) {
			System.err.
				print(new StringBuffer().append(decrypt("")).append(licenseJar).append(decrypt("")).toString());
			System.err.println(decrypt(""));
			throw x;
		} catch (Exception x) {
			throw x;
		}
	}

	/**
	 * Returns whether the resolved jar has the license entry. An unresolved path prints two lines
	 * and exits with status 0; any exception while opening the jar, such as for a missing or
	 * corrupt file, yields false.
	 */
	private boolean hasLicenseEntry(String licenseJar) {
		try {
			String installedLicensesJarName = JintegraHelpers.
				resolveFilePath(licenseJar);

			if (installedLicensesJarName == null) {
				System.err.println(new StringBuffer().append(decrypt("")).append(licenseJar).
						append(decrypt("")).toString());
				System.err.
					println(new StringBuffer().append(decrypt("")).append(licenseJar).
						append(decrypt("")).
						toString());
				System.exit(0);
			}

			File ilj = new File(installedLicensesJarName);
			if (new JarFile(ilj).getJarEntry(decrypt("")) != null) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Writes the work file with the license entry first, taken from a local file, followed by
	 * every other entry of the jar; copyFile then copies the work file over the jar and deletes
	 * it. If the jar or the local entry file cannot be resolved, a message is printed and the
	 * process exits with status 0.
	 */
	private void writeJarWithEntry(String licensesJar) throws Exception {
		boolean debug = LicenseException.debugFlag;
		try {
			System.gc();

			String installedLicensesJarName = JintegraHelpers.
				resolveFilePath(licensesJar);

			if (!debug) {
				if (installedLicensesJarName == null) {
					System.err.println(new StringBuffer().append(decrypt("")).append(licensesJar).
							append(decrypt("")).toString());
					System.err.
						println(new StringBuffer().append(decrypt("")).append(licensesJar).
							append(decrypt("")).
							toString());
					System.exit(0);
				}
			} else {
				System.exit(0);
			}

			File ilj = new File(installedLicensesJarName);
			File ilj2 = new File(installedLicensesJarName + decrypt(""));

			// Get the existing local entry.
			String installedLicensesEntryName = JintegraHelpers.
				resolveFilePath(decrypt(""));
			if (!debug) {
				if (null == installedLicensesEntryName) {
					System.err.
						println(decrypt(""));
					System.err.println(decrypt(""));

					System.exit(0);
				}
			} else {
				System.exit(0);
			}

			File ow = new File(installedLicensesEntryName);

			JarFile jarFile = new JarFile(ilj);
			jarFile.getManifest();

			// Wrap the destination jar file within a Jar output stream
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(ilj2));

			// Write the license entry first, then copy the other entries.
			byte[] buffer = new byte[1024];
			FileInputStream fis = new FileInputStream(ow);
			jos.putNextEntry(new JarEntry(decrypt("")));
			int length;
			while ((length = fis.read(buffer)) != -1) {
				jos.write(buffer, 0, length);
			}

			fis.close();

			Enumeration entries = jarFile.entries();
			int checkMore;
			if (debug) {
				checkMore = 0;
			} else {
				checkMore = 1;
			}
			// Two-state loop: checkMore 1 tests for another entry and finishes once there is none,
			// and checkMore 0 takes the next entry and copies it. For a jar with entries M, L and
			// C, where L has the license name, the output gets L from the local file, then M and
			// C.
			entriesLoop:
			while (true) {
				if (checkMore == 0) {
					ZipEntry je = (JarEntry) entries.nextElement();
					// The old license entry is skipped.
					while (!je.getName().equals(decrypt(""))) {
						InputStream is = jarFile.getInputStream(je);
						jos.putNextEntry(je);
						if (!debug) {
							int readNext;
							if (debug) {
								readNext = 0;
							} else {
								readNext = 1;
							}
							while (true) {
								if (readNext != 0) {
									if ((length = is.read(buffer)) == -1) {
										checkMore = 1;
										continue entriesLoop;
									}
									readNext = 0;
									continue;
								}
								jos.write(buffer, 0, length);
								readNext = 1;
							}
						}
					}
					checkMore = 1;
					continue;
				}
				// The source jar is closed before copyFile writes over it.
				if (!entries.hasMoreElements()) {
					jos.close();
					if (!debug) {
						jos = null;
						buffer = null;
						entries = null;
						jarFile.close();
						jarFile = null;
						copyFile(licensesJar);
						return;
					}
					checkMore = 1;
				} else {
					checkMore = 0;
				}
			}
		} catch (Exception x) {
			throw x;
		}
	}

	/**
	 * Copies the work file, found by appending the same fixed string to licensesJar, over the
	 * resolved jar in 1024-byte chunks, then deletes the work file. The jar is overwritten from
	 * its start, so a failure partway through leaves it truncated while the work file remains.
	 */
	private void copyFile(String licensesJar) throws Exception {
		try {
			System.gc();
			String installedLicensesJarName = JintegraHelpers.
				resolveFilePath(licensesJar);
			String installedLicensesEntryName = JintegraHelpers.
				resolveFilePath(licensesJar + decrypt(""));

			// Open both files.
			FileInputStream fis = new FileInputStream(installedLicensesEntryName);
			FileOutputStream fos = new FileOutputStream(installedLicensesJarName);
			byte[] b = new byte[1024];
			while (true) {
				FileOutputStream out;
				int c;
				if ((c = fis.read(b)) == -1) {
					fis.close();
					out = fos;
					if (!LicenseException.debugFlag) {
						out.close();
						fos = null;
						fis = null;
						System.gc();
						new File(installedLicensesEntryName).delete();
						return;
					}
				} else {
					out = fos;
				}
				out.write(b, 0, c);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Removes the license entry: every other entry is copied into the work file, and copyFile then
	 * copies it over the jar and deletes it. An unresolved jar path prints two lines and exits
	 * with status 0. A jar without the license entry is copied whole.
	 */
	private void rebuildJar(String licensesJar) throws Exception {
		boolean debug = LicenseException.debugFlag;
		try {
			System.gc();

			String installedLicensesJarName = JintegraHelpers.
				resolveFilePath(licensesJar);
			if (!debug) {
				if (installedLicensesJarName == null) {
					System.err.println(new StringBuffer().append(decrypt("")).append(licensesJar).
							append(decrypt("")).toString());
					System.err.
						println(new StringBuffer().append(decrypt("")).append(licensesJar).
							append(decrypt("")).
							toString());
					System.exit(0);
				}
			} else {
				System.exit(0);
			}

			File ilj = new File(installedLicensesJarName);
			JarFile jarFile = new JarFile(ilj);
			File ilj2 = new File(installedLicensesJarName + decrypt(""));

			jarFile.getManifest();

			JarOutputStream jos = new JarOutputStream(new FileOutputStream(
						ilj2));

			// Copy everything except the license entry.
			byte[] buffer = new byte[1024];

			Enumeration entries = jarFile.entries();
			int checkMore;
			if (debug) {
				checkMore = 0;
			} else {
				checkMore = 1;
			}
			entriesLoop:
			while (true) {
				if (checkMore == 0) {
					ZipEntry je = (JarEntry) entries.nextElement();
					// The license entry fails this test and is left out; each other entry is
					// copied, and control goes back to fetch the next one.
					while (!je.getName().equals(decrypt(""))) {
						InputStream is = jarFile.getInputStream(je);
						jos.putNextEntry(je);
						if (!debug) {
							int length;
							while ((length = is.read(buffer)) != -1) {
								jos.write(buffer, 0, length);
							}
							checkMore = 1;
							continue entriesLoop;
						}
					}
					checkMore = 1;
					continue;
				}
				if (!entries.hasMoreElements()) {
					jos.close();
					if (!debug) {
						jos = null;
						buffer = null;
						jarFile.close();
						jarFile = null;
						entries = null;
						copyFile(licensesJar);
						return;
					}
					checkMore = 1;
				} else {
					checkMore = 0;
				}
			}
		} catch (Exception x) {
			throw x;
		}
	}

	/**
	 * XORs each character with one of five keys chosen by its index modulo 5, so index 5 reuses
	 * the key of index 0. XOR undoes itself: code 65 at index 0 becomes 65 ^ 50 = 115, and 115 ^
	 * 50 gives back 65. The output has the same length as the input.
	 */
	private static String decrypt(String srv) {

		char[] serv = srv.toCharArray();

		for (int z = 0, max = serv.length; z < max; z++) {
			switch (z % 5) {
			case 0:
				serv[z] = (char)(serv[z] ^ 50);
				break;
			case 1:
				serv[z] = (char)(serv[z] ^ 84);
				break;
			case 2:
				serv[z] = (char)(serv[z] ^ 20);
				break;
			case 3:
				serv[z] = (char)(serv[z] ^ 99);
				break;
			default:
				serv[z] = (char)(serv[z] ^ 116);
				break;
			}
		}
		return new String(serv);
	}
}
