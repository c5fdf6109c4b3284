/*
 * Main generates COM type-library text and Java wrapper sources for a set of Java classes, either
 * through a dialog or from an XML settings file passed on the command line. main parses the
 * settings into a SettingsFile, sets the class path, name overrides and library GUID, then calls
 * writeTypeLibrary. writeTypeLibrary uses buildClassMap to register classes from the working
 * directory, a jar, or a list of names, and to build one ComWrapperGenerator per queued class. It
 * then sorts the generators by class name and writes two text files before each generator writes
 * its own wrapper files. The static fields classesToAnalyze, classesAnalyzed, typelibUuid,
 * structClasses and mapAll hold state shared across these steps and with ComWrapperGenerator.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Main
{
	/**
	 * Appending EMPTY is used throughout to turn an Object, or a null, into a String.
	 */
	private static final String EMPTY = "";
	/**
	 * Built once when the class is initialized, so the version shown is fixed for the run.
	 */
	private static final String HELP_MESSAGE = Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion());

	/**
	* Holds a class Vector containing all classes to be analyzed
	*/
	public static Vector<Class<?>> classesToAnalyze;

	/**
	* Holds a Hashtable containing all analyzed classes
	* <key> is a Class object
	* <value> is a ComWrapperGenerator object
	*/
	public static Hashtable<Class<?>, ComWrapperGenerator> classesAnalyzed;

	/**
	 * GUID of library being built.
	 */
	public static String typelibUuid = new Uuid()+EMPTY;

	/**
	 * Classes to be mapped as structures, read from a system property
	 */
	public static Vector<Class<?>>
			structClasses = new Vector<Class<?>>();

	/**
	 * Whether name mappings are saved for all analyzed classes
	 */
	public static boolean
			mapAll = System.getProperties().getProperty(Main.decode("")) != null;

	/**
	 * Runs when Main is initialized, before main can call createClassLoader, so struct classes are
	 * resolved through GenNetClassLoader's state at that point. A property value of "a.X",
	 * separator, "b.Y" adds a.X on the first pass and b.Y after the break, and any name that fails
	 * to load is skipped silently.
	 */
	static
	{
		try
		{
			String s = System.getProperty(decode(""));
			if (s != null)
			{
				try
				{
					// Each occurrence of character 0x3B separates two class names.
					int i = s.indexOf(0x3B);
					do
					{
						if (i == -1)
						{
							try
							{
								structClasses.addElement(GenNetClassLoader.getClassForName(s));
							}
							catch (ClassNotFoundException ee)
							{
							}
							break;
						}
						String s2 = s.substring(0, i);
						try
						{
							structClasses.addElement(GenNetClassLoader.getClassForName(s2));
						}
						catch (ClassNotFoundException ee)
						{
						}
						s = s.substring(i + 1);
						i = s.indexOf(0x3B);
					} while (true);
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	* Main routine for the java2com program
	*
	* @param args Variables passed at command line
	* @throws java.lang.ClassNotFoundException
	* @throws java.io.IOException
	*/
	public static void main(String[] args)
			throws
			ClassNotFoundException, IOException
	{

		// No arguments opens the dialog; two or more only print help.
		if (args.length == 0)
		{
			MainDialog.main(args);
			return;
		}
		else if (args.length != 1)
		{
			System.out.println(HELP_MESSAGE);
			return;
		}
		else if (args[0].equals(decode("")))
		{
			// One argument equal to the decoded keyword opens the older dialog instead of being
			// read as a file path.
			ClassicMainDialog.main(args);
			return;
		}

		//Launch from a settings file
		try
		{

			{
				File f = new File(args[0]);

				// A missing settings file ends the process with exit code 0, not an error code.
				if (!f.exists())
				{
					System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
					System.exit(0);
				}

				String name = f.getPath();
				FileInputStream fis = new FileInputStream(f);

				// A path without the expected suffix returns without work, and main then ends
				// without reaching its System.exit call.
				if (!name.toLowerCase().endsWith(decode("")))
				{
					fis.close();
					return;
				}

				// Two characters of pushback are available to the parser. The reader is closed
				// right after XmlElement is built, so parsing must finish inside that constructor.
				PushbackReader reader = new PushbackReader(new InputStreamReader(fis), 2);
				XmlElement parser = new XmlElement(reader);
				reader.close();
				SettingsFile settings = new SettingsFile(parser);

				// An empty class source is treated as a corrupt settings file.
				if (settings.jarOrPackage.value.length() == 0)
				{
					System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
					System.exit(0);
				}

				// A GUID in the settings replaces the random one made at class initialization,
				// which keeps the library GUID stable across runs.
				typelibUuid = settings.properties.values.getOrDefault(decode(""), typelibUuid)+EMPTY;
				if(settings.classPath!=null)
				{
					Vector<String> outputClassLoaderUrls = new Vector<String>();
					// The class path is split on whitespace, and each token becomes one loader
					// URL.
					for (StringTokenizer toks = new StringTokenizer(settings.classPath.value); toks.hasMoreTokens();)
						outputClassLoaderUrls.add(toks.nextToken());
					GenNetClassLoader.createClassLoader(outputClassLoaderUrls.toArray(new String[0]));
				}
				// Name overrides must be set before any generator is built in writeTypeLibrary.
				ComWrapperGenerator.setNameOverrides(settings.generatorSettings);
				writeTypeLibrary(settings.properties.values.getOrDefault(decode(""), new File(EMPTY).getAbsoluteFile())+EMPTY, settings.jarOrPackage.value, settings.properties.values.get(decode(""))+EMPTY, null,
						settings.iidOverrides);
			}
		}
		catch (Exception e)
		{
			// Any failure is printed with its stack trace and ends the process with exit code 1.
			System.out.println(e);
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	static Hashtable<Class<?>, ComWrapperGenerator> buildClassMap(String jarorpackagename, TextField stat, String libName,
			Hashtable<String, String[]> iidOverrides)
			throws
			ClassNotFoundException, IOException
	{

		Class<?> c = null;
		ComWrapperGenerator o = null;

		ComWrapperGenerator.setGeneratedNames(iidOverrides);

		// vector of the classes to analyze
		classesToAnalyze = new Vector<Class<?>>();

		// analyzed classes
		classesAnalyzed = new Hashtable<Class<?>, ComWrapperGenerator>();

		// A blank source scans the working directory. Names come from file names, so only
		// default-package classes are found there.
		if (jarorpackagename.trim().equals(EMPTY))
		{
			// Load in all files in the current directory (if it exists)
			File workDir = new File(EMPTY).getAbsoluteFile();
			String l[] = workDir.list();
			if (l != null)
			{
				for (int a = 0; a < l.length; a++)
				{
					// isClassFile closes the stream it is given, so this FileInputStream is not
					// left open.
					if (l[a].endsWith(decode("")) && new File(workDir, l[a]).isFile() && isClassFile(new FileInputStream(new File(workDir, l[a]))))
					{
						String s = l[a].substring(0, l[a].lastIndexOf('.'));
						c = GenNetClassLoader.getClassForName(s);
						ComWrapperGenerator.registerType(c);
					}
				}
			}
		}
		else if (new File(jarorpackagename.trim()).isFile())
		{
			// load classes from jar file
			ZipFile z = new ZipFile(jarorpackagename);
			//load each class in the jar
			Enumeration<? extends ZipEntry> e = z.entries();
			while (e.hasMoreElements())
			{
				ZipEntry entry = e.nextElement();

				if (entry.isDirectory())
				{
					continue;
				}
				// A jar entry path such as a/b/C plus extension becomes a.b.C once the extension
				// is cut off.
				String name = entry.getName().replace('/', '.');

				if (name.endsWith(decode("")) && isClassFile(z.getInputStream(entry)))
				{ // Refers directly to class file

					c = GenNetClassLoader.getClassForName(name.substring(0, name.lastIndexOf('.')));
					ComWrapperGenerator.registerType(c);

				}

			}
			z.close();

		}
		else
		{
			// load each listed class
			StringTokenizer pt = new StringTokenizer(jarorpackagename);
			// Whitespace-separated class names.
			while (pt.hasMoreTokens())
			{
				String s = pt.nextToken();
				c = GenNetClassLoader.getClassForName(s);
				ComWrapperGenerator.registerType(c);
			}

		}

		// The queue is drained first-in first-out. Each class taken gets exactly one generator,
		// keyed by its Class.
		while (classesToAnalyze.size() != 0)
		{

			c = classesToAnalyze.firstElement();
			classesToAnalyze.removeElementAt(0);

			if (stat != null)
			{
				stat.setText(Messages.translate(Messages.ANALYZING_CLASS, c));
			}
			else
			{
				System.out.println(Messages.translate(Messages.ANALYZING_CLASS, c));
			}

			try
			{
				o = new ComWrapperGenerator(c, libName);
				classesAnalyzed.put(c, o);
			}
			catch (ExceptionInInitializerError eiie)
			{
				if (stat != null)
				{
					stat.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, eiie.getException()));
				}
				else
				{
					System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, eiie.getException()));
				}

				// After it is reported, the error is rethrown and the whole build stops; other
				// exceptions propagate without a status message.
				throw eiie;
			}

		} // while (classesToAnalyze.size()!=0)

		return classesAnalyzed;

	}

	/**
	* Constructs the typelibrary
	*
	* @param outDir Output directory for the created typelibrary
	* @param jarorpackagename Jar file or package used to build typelibrary
	* @param libName Name of typelibrary to build
	* @param stat Status text field
	* @throws java.lang.ClassNotFoundException
	* @throws java.io.IOException
	*/
	static void writeTypeLibrary(String outDir, String jarorpackagename, String libName, TextField stat,
			Hashtable<String, String[]> iidOverrides)
			throws
			ClassNotFoundException, IOException
	{

		ComWrapperGenerator o;
		// Reset before analysis, so the warning added at the end reflects only this run.
		ComWrapperGenerator.wrappersWillNotCompile = false;

		classesAnalyzed = buildClassMap(jarorpackagename, stat, libName, iidOverrides);

		// sort the analyzed classes by name
		Vector<ComWrapperGenerator> usedClasses = new Vector<ComWrapperGenerator>();
		for (Enumeration<ComWrapperGenerator> enum2 = classesAnalyzed.elements(); enum2.hasMoreElements();)
		{
			o = enum2.nextElement();
			String s1 = o.wrappedClass.getName();

			int a = 0;
			// Insertion sort by class name; equal names go after existing ones. With [a.A, c.C],
			// b.B passes a.A, stops at c.C, and is inserted at index 1.
			for (a = 0; a < usedClasses.size() && s1.compareTo(usedClasses.elementAt(a).wrappedClass.getName()) >= 0; a++);

			if (a == usedClasses.size())
			{
				usedClasses.addElement(o);
			}
			else
			{
				usedClasses.insertElementAt(o, a);
			}
		}

		// mapAll is true when its system property is set at all, whatever its value.
		if (mapAll)
		{
			for (Enumeration<ComWrapperGenerator> enum2 = usedClasses.elements(); enum2.hasMoreElements();)
			{
				o = enum2.nextElement();
				o.saveNameMappings();
			}
		}

		if (stat != null)
		{
			stat.setText(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
		}
		else
		{
			System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
		}

		String fileName = libName;
		// The extension is appended only when libName lacks it.
		if (!libName.endsWith(decode("")))
		{
			fileName += decode("");
		}

		java.io.File fqf = new java.io.File(outDir, fileName);
		PrintStream fos = new PrintStream(new FileOutputStream(fqf));
		fos.println("");
		fos.println(decode("")+typelibUuid+decode(""));
		fos.println(decode(""));

		String docString = libName + decode("")+jarorpackagename+decode("");
		// When the string reaches 255 characters, the package is shortened by the excess over 240.
		// For a 300-character string, 60 characters are cut from the package's end. If the package
		// has no more characters than the excess, the long string is kept.
		if (docString.length() >= 255)
		{
			//cut down entries of 255 characters or more
			int difference = (docString.length()-240);
			String modpackage = jarorpackagename.substring(0, Math.max(0, jarorpackagename.length() - difference)) + decode("");
			if (jarorpackagename.length() - difference > 0) //force at least packagename to be in string
			{
				docString = libName + decode("")+modpackage+decode("");
			}
		}

		fos.println(decode("")+docString+decode(""));
		fos.println("");
		fos.println(decode("")+libName + decode(""));
		fos.println(decode(""));

		fos.println("");
		fos.println(decode(""));

		// Three separate passes, each in sorted order, so every type header precedes every
		// interface, and both precede the integer constants.
		for (Enumeration<ComWrapperGenerator> enum3 = usedClasses.elements(); enum3.hasMoreElements();)
		{

			o = enum3.nextElement();

			o.writeTypeHeader(fos);

		}

		fos.println("");
		for (Enumeration<ComWrapperGenerator> enum3 = usedClasses.elements(); enum3.hasMoreElements();)
		{

			o = enum3.nextElement();

			o.writeInterface(fos);

		}

		for (Enumeration<ComWrapperGenerator> enum4 = usedClasses.elements(); enum4.hasMoreElements();)
		{
			o = enum4.nextElement();

			o.writeIntegerConstants(fos);
		}

		// The second file is named from a prefix and the formatted library GUID.
		fqf = new java.io.File(outDir, decode("") + ComWrapperGenerator.formatGuid(new Uuid(typelibUuid)));
		PrintStream fos2 = new PrintStream(new FileOutputStream(fqf));

		// The package line is written only when a wrapper package is set.
		if (ComWrapperGenerator.wrapperPackage.length() != 0)
		{
			fos2.println(decode("") + ComWrapperGenerator.wrapperPackage+"");
		}

		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println("");
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));

		for (Enumeration<ComWrapperGenerator> enum2 = usedClasses.elements(); enum2.hasMoreElements();)
		{
			o = enum2.nextElement();

			// Struct classes are left out of this list and written below through
			// writeFieldDeclarations, which receives both streams.
			if (!structClasses.contains(o.wrappedClass))
			{
				fos2.println(decode("") + o.wrappedClass.getName()+decode("")+ComWrapperGenerator.formatGuid(o.getIid())+decode(""));
			}
		}

		if(structClasses.size()>0)
		{

			for (Enumeration<ComWrapperGenerator> enum2 = usedClasses.elements(); enum2.hasMoreElements();)
			{
				ComWrapperGenerator generator = enum2.nextElement();

				if (structClasses.contains(generator.wrappedClass))
				{
					generator.writeFieldDeclarations(fos2, fos, typelibUuid);
				}

			}
		}

		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println("");
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println("");
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println("");
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println(decode(""));
		fos2.println("");
		fos.println("");
		// Both files are closed before the wrapper files are written.
		fos2.close();
		fos.close();

		for (Enumeration<ComWrapperGenerator> enum2 = usedClasses.elements(); enum2.hasMoreElements();)
		{
			o = enum2.nextElement();
			o.writeWrapperFiles(stat, outDir);
		}

		libName = libName + decode("");

		// Set by generators during analysis or writing, when wrappers are expected not to compile.
		if (ComWrapperGenerator.wrappersWillNotCompile)
		{
			libName = libName + decode("")+
					Messages.THERE_WERE_WARNINGS;
		}

		// Status goes to the text field in dialog mode and to standard output otherwise.
		if (stat != null)
		{
			stat.setText(libName);
			return;
		}
		System.out.println(libName);

	}

	/**
	* Whether a file or jar entry holds a class: class files begin with their magic number.
	*/
	static boolean isClassFile(InputStream stream) throws IOException
	{
		// readInt reads four bytes big-endian. A stream shorter than four bytes raises
		// EOFException and counts as not a class, and the finally closes the caller's stream in
		// every case.
		DataInputStream in = new DataInputStream(stream);
		try
		{
			return in.readInt() == 0xCAFEBABE;
		}
		catch (EOFException e)
		{
			return false;
		}
		finally
		{
			in.close();
		}
	}

	// Decodes an obfuscated string literal
	private static String decode(String text)
	{
		// Each character is XORed with CODER_KEYS[i % 5], so index 6 uses the second key. Applying
		// it twice returns the input.
		char[] str = text.toCharArray();
		for (int i = 0, length = str.length; i < length; i++)
		{
			str[i] ^= CODER_KEYS[i % 5];
		}
		return new String(str);
	}

	/**
	 * Exactly five keys, matching the modulus in decode.
	 */
	private static final int[] CODER_KEYS = {92, 53, 22, 120, 79};

}
