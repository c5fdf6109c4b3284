/*
 * Generates COM IDL text and Java wrapper source files for one Java class or interface, found by
 * reflection. The constructor collects the type's public methods and fields, fixes its ids and IDL
 * names, and queues every referenced type not yet known into Main.classesToAnalyze through
 * registerType. The write methods then print from the collected vectors, looking up the generator
 * of each referenced type in Main.classesAnalyzed, so those types must be analyzed before output
 * or a RuntimeException is thrown. Static state is shared by all instances: the name override and
 * id tables, the type lookup tables filled by the static initializer, and the dispatch-id counters
 * read through getMethodId.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance per wrapped type. setNameOverrides and setGeneratedNames must be called before any
 * instance is built, because the constructor reads both tables.
 */
class ComWrapperGenerator
{
	/**
	 * Base of dispatch ids for methods declared by classes, cached in methodIds so the id is
	 * shared across all generators in one run; the first one handed out is 0x60030001.
	 */
	static final int methodIdBase = 0x60030000;
	/**
	 * Base of dispatch ids for methods declared by interfaces. These are numbered again on each
	 * pass from nextInterfaceOffset, which is not cached.
	 */
	static final int interfaceIdBase = 0x50030000;
	/**
	 * Base of field property ids. A field at index i of fields gets fieldIdBase + i + 1 in both
	 * writeInterface and writeWrapperFiles, so index 2 becomes 0x40030003 in each file.
	 */
	static final int fieldIdBase = 0x40030000;

	/**
	 * When true, the constructor, collectMethod, collectField and registerType print trace lines
	 * to standard output.
	 */
	static boolean debugEnabled = false;

	/**
	 * Chooses between the two body layouts in writeWrapperFiles: when true, per-method event
	 * bodies plus a dispatch table; when false, per-method stubs and field accessor stubs.
	 */
	static boolean emitEvents = true;

	// set this to true if we generate an error that will result in the
	// generated wrappers not compiling in idl
	static boolean wrappersWillNotCompile = false;

	/**
	 * New Uuid objects are made in the constructor but are replaced by any ids stored for the same
	 * class name in generatedNames, so a shared table keeps ids stable between runs.
	 */
	private Uuid classId;
	private Uuid interfaceId;
	private Uuid eventInterfaceId;
	/**
	 * Not stored in generatedNames, so each instance gets a fresh type library id.
	 */
	private Uuid typeLibId;

	// class name with the package dots removed and each part capitalised
	private String shortName;

	/**
	 * Built in computeNames by placing the dotted class name between two fixed texts. It is
	 * printed in the attribute lines of the IDL interface, event interface and class.
	 */
	private String qualifiedName;
	/**
	 * True for interfaces, abstract classes and classes without a public no-argument constructor.
	 * Such types get no IDL class block and no idlClassName.
	 */
	private boolean isInterfaceLike;

	// field names already written, kept in lower case since idl is
	// case-insensitive
	private Hashtable fieldNameSet;
	/**
	 * Maps a mapped method name to how often it has been used so far. writeMethod and
	 * saveNameMappings add that count as a suffix so overloads get distinct IDL names.
	 */
	private Hashtable usedNames;
	/**
	 * Methods accepted by collectMethod, in the order Class.getMethods returned them. Every pass
	 * that numbers interface method ids walks this vector, so the passes agree only while its
	 * order stays fixed.
	 */
	private Vector methods;
	/**
	 * Every field that collectField keeps except integral constants that fit in 32 bits. String
	 * constants appear here and in stringFields.
	 */
	private Vector fields;
	/**
	 * Static final Integer, Long, Short or Byte fields whose values lie in the int range.
	 */
	private Vector constantFields;
	/**
	 * Static final fields whose value is a String.
	 */
	private Vector stringFields;

	/**
	 * Stays null when isInterfaceLike is true.
	 */
	private String idlClassName;
	private String idlInterfaceName;
	/**
	 * True only for interfaces that eventBaseClass is assignable from. It selects the event
	 * interface block in writeInterface and the second file in writeWrapperFiles.
	 */
	private boolean hasEventInterface;
	private String sourcePackage;

	/**
	 * Keys are Member or Class toString() text or bare member names. A value replaces the mapped
	 * name, and a zero-length value excludes the member or type. saveNameMappings also writes into
	 * this table.
	 */
	private static Hashtable nameOverrides = new Hashtable();
	/**
	 * Maps a dotted class name to a String[3] of class id, interface id and event interface id, in
	 * that order.
	 */
	private static Hashtable generatedNames = new Hashtable();
	/**
	 * Package written at the top of each generated Java file. When it has zero length, no package
	 * line is written and no prefix is added to the dispatch class name.
	 */
	static String wrapperPackage;
	boolean wasProcessed;
	/**
	 * Parameter types of the single-argument methods that collectMethod sets aside for concrete
	 * classes, newest first. writeInterface lists the wrapper interface of each one in the class
	 * block.
	 */
	private Vector eventListenerTypes;

	/**
	 * Method names skipped when the event wrapper file is written.
	 */
	private static Vector excludedNames;
	/**
	 * String, Date, Object and BigDecimal: registerType never queues these, since the tables below
	 * map them directly.
	 */
	private static Vector builtInTypes;
	/**
	 * IDL type name for each primitive and built-in type. idlTypeNameOf checks this table before
	 * looking at arrays or wrapped types.
	 */
	private static Hashtable idlTypeNames;
	/**
	 * Variant type code, held as text, for each primitive, built-in type and void. The event file
	 * parses it as a decimal number, and the field list skips types without an entry.
	 */
	private static Hashtable variantTypeCodes;
	/**
	 * Null when loadEventBaseClass cannot load the class. hasEventInterface is then false for
	 * every type.
	 */
	private static final Class eventBaseClass;
	/**
	 * Source text of a default return value for each primitive and void. defaultReturnValue uses a
	 * fixed fallback for every other type.
	 */
	private static Hashtable defaultReturnValues;
	/**
	 * Declaration text for primitives and built-ins, used first by formatTypeRef.
	 */
	private static Hashtable paramDeclarations;
	/**
	 * By-reference declaration text for primitives and built-ins, used first by formatByRefType.
	 */
	private static Hashtable byRefTypeNames;
	/**
	 * Entries for the eight primitives only, read by comTypeName and writeEventMethod.
	 */
	private static Hashtable primitiveTypeNames;
	/**
	 * Names of interface methods that may be left out of the wrapper without the constructor
	 * reporting that the wrappers will not compile.
	 */
	private static Vector compileSafeNames;

	/**
	 * The reflected type this instance wraps. It is set once in the constructor.
	 */
	Class wrappedClass;

	/**
	 * Next offset for class method ids. It is only set in the static initializer, so it keeps
	 * counting across every generator in the run.
	 */
	static int nextMethodOffset;
	/**
	 * Next offset for interface method ids. Each pass that numbers methods resets it to 1 first,
	 * so every pass hands out the same sequence.
	 */
	static int nextInterfaceOffset;
	/**
	 * Cache from the topmost ancestor Method to its assigned id; see getMethodId.
	 */
	static Hashtable methodIds;

	static Class stringClass;
	static Class dateClass;
	static Class decimalClass;
	/**
	 * Both of these are loaded lazily the first time isComObjectClass needs them.
	 */
	static Class comBaseClass;
	static Class comMarkerClass;
	static Class objectClass;

	/**
	 * Fills the shared tables once per class load. The Class fields must be assigned before they
	 * are used as table keys, and eventBaseClass, being final, is set here exactly once.
	 */
	static
	{
		wrapperPackage = "";

		// Any exception while reading the package property, such as a SecurityException, leaves
		// wrapperPackage with zero length.
		try
		{
			String s = System.getProperty(decryptString(""));

			if (s != null)
				wrapperPackage = s;
		}
		catch (Exception ex)
		{
		}

		excludedNames = new Vector();
		builtInTypes = new Vector();
		idlTypeNames = new Hashtable();
		variantTypeCodes = new Hashtable();
		// loadEventBaseClass catches its own exceptions, so a missing event class cannot make
		// class initialization fail.
		eventBaseClass = loadEventBaseClass();
		defaultReturnValues = new Hashtable();
		paramDeclarations = new Hashtable();
		byRefTypeNames = new Hashtable();
		primitiveTypeNames = new Hashtable();
		compileSafeNames = new Vector();

		compileSafeNames.addElement(decryptString(""));
		compileSafeNames.addElement(decryptString(""));
		compileSafeNames.addElement(decryptString(""));
		compileSafeNames.addElement(decryptString(""));
		compileSafeNames.addElement(decryptString(""));
		compileSafeNames.addElement(decryptString(""));
		compileSafeNames.addElement(decryptString(""));

		stringClass = String.class;
		builtInTypes.addElement(stringClass);
		dateClass = java.util.Date.class;
		builtInTypes.addElement(dateClass);
		objectClass = Object.class;
		builtInTypes.addElement(objectClass);
		decimalClass = java.math.BigDecimal.class;
		builtInTypes.addElement(decimalClass);

		idlTypeNames.put(Boolean.TYPE, decryptString(""));
		idlTypeNames.put(Byte.TYPE, decryptString(""));
		idlTypeNames.put(Short.TYPE, decryptString(""));
		idlTypeNames.put(Character.TYPE, decryptString(""));
		idlTypeNames.put(Integer.TYPE, decryptString(""));
		idlTypeNames.put(Long.TYPE, decryptString(""));
		idlTypeNames.put(Float.TYPE, decryptString(""));
		idlTypeNames.put(Double.TYPE, decryptString(""));
		idlTypeNames.put(stringClass, decryptString(""));
		idlTypeNames.put(objectClass, decryptString(""));
		idlTypeNames.put(dateClass, decryptString(""));
		idlTypeNames.put(decimalClass, decryptString(""));

		paramDeclarations.put(Boolean.TYPE, decryptString(""));
		paramDeclarations.put(Byte.TYPE, decryptString(""));
		paramDeclarations.put(Short.TYPE, decryptString(""));
		paramDeclarations.put(Character.TYPE, decryptString(""));
		paramDeclarations.put(Integer.TYPE, decryptString(""));
		paramDeclarations.put(Long.TYPE, decryptString(""));
		paramDeclarations.put(Float.TYPE, decryptString(""));
		paramDeclarations.put(Double.TYPE, decryptString(""));
		paramDeclarations.put(stringClass, decryptString(""));
		paramDeclarations.put(objectClass, decryptString(""));
		paramDeclarations.put(dateClass, decryptString(""));
		paramDeclarations.put(decimalClass, decryptString(""));

		// Void.TYPE is included so that void returns also have a code.
		variantTypeCodes.put(Void.TYPE, decryptString(""));
		variantTypeCodes.put(Boolean.TYPE, decryptString(""));
		variantTypeCodes.put(Byte.TYPE, decryptString(""));
		variantTypeCodes.put(Short.TYPE, "");
		variantTypeCodes.put(Character.TYPE, "");
		variantTypeCodes.put(Integer.TYPE, "");
		variantTypeCodes.put(Long.TYPE, "");
		variantTypeCodes.put(Float.TYPE, "");
		variantTypeCodes.put(Double.TYPE, "");
		variantTypeCodes.put(stringClass, "");
		variantTypeCodes.put(objectClass, decryptString(""));
		variantTypeCodes.put(dateClass, "");
		variantTypeCodes.put(decimalClass, decryptString(""));

		primitiveTypeNames.put(Boolean.TYPE, decryptString(""));
		primitiveTypeNames.put(Byte.TYPE, decryptString(""));
		primitiveTypeNames.put(Short.TYPE, decryptString(""));
		primitiveTypeNames.put(Character.TYPE, decryptString(""));
		primitiveTypeNames.put(Integer.TYPE, decryptString(""));
		primitiveTypeNames.put(Long.TYPE, decryptString(""));
		primitiveTypeNames.put(Float.TYPE, decryptString(""));
		primitiveTypeNames.put(Double.TYPE, decryptString(""));

		byRefTypeNames.put(Boolean.TYPE, decryptString(""));
		byRefTypeNames.put(Byte.TYPE, decryptString(""));
		byRefTypeNames.put(Short.TYPE, decryptString(""));
		byRefTypeNames.put(Character.TYPE, decryptString(""));
		byRefTypeNames.put(Integer.TYPE, decryptString(""));
		byRefTypeNames.put(Long.TYPE, decryptString(""));
		byRefTypeNames.put(Float.TYPE, decryptString(""));
		byRefTypeNames.put(Double.TYPE, decryptString(""));
		byRefTypeNames.put(stringClass, decryptString(""));
		byRefTypeNames.put(objectClass, decryptString(""));
		byRefTypeNames.put(dateClass, decryptString(""));
		byRefTypeNames.put(decimalClass, decryptString(""));

		defaultReturnValues.put(Boolean.TYPE, decryptString(""));
		defaultReturnValues.put(Byte.TYPE, "");
		defaultReturnValues.put(Short.TYPE, "");
		defaultReturnValues.put(Character.TYPE, "");
		defaultReturnValues.put(Integer.TYPE, "");
		defaultReturnValues.put(Long.TYPE, "");
		defaultReturnValues.put(Float.TYPE, decryptString(""));
		defaultReturnValues.put(Double.TYPE, decryptString(""));
		defaultReturnValues.put(Void.TYPE, "");

		// Both counters start at 1, so the first ids handed out are base + 1.
		nextMethodOffset = 1;
		nextInterfaceOffset = 1;
		methodIds = new Hashtable();
	}


	/**
	 * Replaces the shared override table. Later lookups and saveNameMappings write into the table
	 * passed in.
	 */
	static void setNameOverrides(Hashtable nameOverrides)
	{
		ComWrapperGenerator.nameOverrides = nameOverrides;
	}


	/**
	 * Replaces the shared id table that constructors read and add to.
	 */
	static void setGeneratedNames(Hashtable generatedNames)
	{
		ComWrapperGenerator.generatedNames = generatedNames;
	}


	/**
	 * Returns the live table, including the ids added by every constructor since the last set, so
	 * a caller can keep it for a later run.
	 */
	static Hashtable getGeneratedNames()
	{
		return ComWrapperGenerator.generatedNames;
	}
	

	/**
	 * Returns isInterfaceLike rather than Class.isInterface, so abstract classes and classes
	 * without a public no-argument constructor also answer true.
	 */
	public boolean isInterface()
	{
		return isInterfaceLike;
	}


	public Uuid getIid()
	{
		return interfaceId;
	}


	public String getIdlClassName()
	{
		return idlClassName;
	}


	public String getIdlInterfaceName()
	{
		return idlInterfaceName;
	}


	/**
	 * Returns this instance's own vector, not a copy.
	 */
	public Vector getMethods()
	{
		return methods;
	}


	public Vector getFields()
	{
		return fields;
	}
	
	
	/**
	 * Settles a final name for every method and stores it in nameOverrides under the method's full
	 * toString() key, so later resolveMemberName calls return it. A repeated name gets the lowest
	 * count suffix that no other method already resolves to. Example: for foo(int), foo(String)
	 * and foo2(), the second foo tries foo2, finds that foo2() resolves to it, and settles on
	 * foo3; foo2() then keeps foo2.
	 */
	public void saveNameMappings()
	{
		for (Enumeration e = methods.elements(); e.hasMoreElements();)
		{
			Method m = (Method)e.nextElement();
			String methodName = resolveMemberName(m);
			
			// A method with its own full-signature override keeps that name, and the name is
			// counted once so later repeats get suffixes.
			if (nameOverrides.get(m.toString()) != null)
			{
				usedNames.put(methodName, new Integer(1));
				continue;
			}

			Integer usageCount = (Integer)usedNames.get(methodName);

			if (usageCount == null)
			{
				// first use of the name
				usedNames.put(methodName, new Integer(1));
			}
			else
			{
				// append the next usage count that no other method
				// already resolves to
				usageCount = new Integer(usageCount.intValue() + 1);
				boolean nameUsed;

				do
				{
					String candidate = methodName + usageCount;
					nameUsed = false;

					// Checks the candidate against every method's resolved name, including names
					// stored earlier in this loop.
					for (Enumeration e1 = methods.elements();
							e1.hasMoreElements();)
					{
						Method m1 = (Method)e1.nextElement();

						if (resolveMemberName(m1).equals(candidate))
						{
							nameUsed = true;
							break;
						}
					}

					if (nameUsed)
						usageCount = new Integer(usageCount.intValue() + 1);
				}
				while (nameUsed);

				// Records the suffix just used, so the next repeat of this name starts counting
				// from it.
				usedNames.remove(methodName);
				usedNames.put(methodName, usageCount);
				methodName = methodName + usageCount;
			}

			nameOverrides.put(m.toString(), methodName);
		}
	}

	
	/**
	 * Prints one line for each IDL name this generator defines: the interface, the event interface
	 * when present, and the class when it is not interface-like.
	 */
	void writeTypeHeader(
		PrintStream idlFile)
	{
		idlFile.println(decryptString("") + idlInterfaceName +
				"");

		if (hasEventInterface)
			idlFile.println(decryptString("") + idlInterfaceName +
					"");

		if (idlClassName != null)
			idlFile.println(decryptString("") + idlClassName +
					"");
	}


	/**
	 * Looks up an override first by the member's full toString() text, then by its bare name with
	 * '$' turned into '.', and otherwise uses that bare name. A zero-length override gives null,
	 * which callers treat as excluded; an override keyed by a bare name excludes every overload
	 * unless a full-signature key exists. The '$' of nested class names is always printed as '.'.
	 */
	static String resolveMemberName(Member member)
	{
		String s = (String)nameOverrides.get(member + "");

		if (s != null)
			return s.length() == 0 ? null : s.replace('$', '.');

		String s1 = (String)nameOverrides.get(member.getName().replace('$', '.'));

		if (s1 != null)
			return s1.length() == 0 ? null : s1.replace('$', '.');

		return member.getName().replace('$', '.');
	}

	
	/**
	 * Writes the integer constant block and then the string constant block; each one is skipped
	 * when it has no fields.
	 */
	void writeIntegerConstants(
		PrintStream idlFile)
	{
	      writeConstants( idlFile );
	      writeStringConstants( idlFile );
	}



	/**
	 * Writes one IDL block for the integral constants, prefixed by idlInterfaceName.
	 * constantFields only holds values in the int range, so printing them as long is exact.
	 */
	void writeConstants(
		PrintStream idlFile)
	{
		if( constantFields.size( ) == 0 )
			return;

	      idlFile.println(decryptString("") + idlInterfaceName + decryptString("") );

		// filter-out duplicates
		Vector already = new Vector( );

	      for( Enumeration e = constantFields.elements( ) ; e.hasMoreElements( ) ; )
	      {
	         Field field = (Field)e.nextElement( );

	         try
	         {
				String fieldName = resolveMemberName( field );

	            if( fieldName == null || already.indexOf( fieldName ) != -1 )
	               continue;

	            // get(null) works because every field here is static.
	            Number fieldValue = (Number)field.get(null);

	            idlFile.println(decryptString("") + idlInterfaceName + "" + fieldName + decryptString("") +
	                  fieldValue.longValue() + "" );

				already.addElement( fieldName );

	         }
	         catch( Exception ex )
	         {
	            System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
	         }
	      }

	      idlFile.println(decryptString("") + idlInterfaceName + decryptString("") );
	      idlFile.println( "" );
	}
	


	/**
	 * Writes one IDL block for the String constants, escaping backslash, tab, newline, carriage
	 * return and form feed with fixed replacement texts and copying every other character
	 * unchanged.
	 */
	void writeStringConstants(
		PrintStream idlFile)
	{
		if( stringFields.size( ) == 0 )
			return;

	      idlFile.println(decryptString("") + idlInterfaceName + decryptString("") );

		// filter-out duplicates
		Vector already = new Vector( );

	      for( Enumeration e = stringFields.elements( ) ; e.hasMoreElements( ) ; )
	      {
	         Field field = (Field)e.nextElement( );

	         try
	         {
				String fieldName = resolveMemberName( field );

	            if( fieldName == null || already.indexOf( fieldName ) != -1 )
	               continue;

	            // A null constant throws at toCharArray, which the catch below reports before
	            // moving on to the next field.
	            String fieldValue = (String)field.get( null );
				String escapedFieldValue = "";
				char[] fChars = fieldValue.toCharArray();
				
				for (int i = 0; i < fChars.length; i++)
				{
					
					switch (fChars[i])
					{
						case '\\':
							escapedFieldValue += decryptString("");
							break;

						case '\t':
							escapedFieldValue += decryptString("");
							break;

						case '\n':
							escapedFieldValue += decryptString("");
							break;

						case '\r':
							escapedFieldValue += decryptString("");
							break;

						case '\f':
							escapedFieldValue += decryptString("");
							break;

						default:
							escapedFieldValue += fChars[i];
							break;
					}
				}

	            idlFile.println(decryptString("") + shortName + "" + fieldName + decryptString("") + escapedFieldValue + decryptString("") );

				already.addElement( fieldName );

	         }
	         catch( Exception ex )
	         {
	            System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
	         }
	      }

	      idlFile.println(decryptString("") );
	      idlFile.println( "" );
	}


	/**
	 * Writes matching type-library field lists to the Java and IDL streams. The IDL line uses the
	 * field's mapped name, and the Java line uses its raw name plus the variant code. The
	 * sourcePackage parameter, not the field of the same name, is printed.
	 */
	void writeFieldDeclarations (PrintStream javaFile, PrintStream idlFile, String sourcePackage)
	{
		javaFile.println(decryptString(""));
		javaFile.println(decryptString("") + typeLibId + decryptString(""));
		javaFile.println(decryptString("") + sourcePackage + decryptString(""));
		
		javaFile.println(decryptString(""));
		javaFile.println(decryptString(""));
		javaFile.println(decryptString("") + wrappedClass.getName().replace('$', '.') + decryptString(""));
		javaFile.println(decryptString(""));

		idlFile.println(decryptString(""));
		idlFile.println("");
		idlFile.println(decryptString("") + typeLibId + "");
	
		idlFile.println("");
		idlFile.println(decryptString("") );
		idlFile.println("");

		for (Enumeration e = fields.elements(); e.hasMoreElements();)
		{
			Field field = (Field)e.nextElement();
			// Only types with an entry in variantTypeCodes can be listed; wrapped classes and
			// arrays have no usable code.
			String typeCodeString = (String)variantTypeCodes.get(field.getType());

			// arrays and types without a plain variant type are skipped
			if (field.getType().isArray() || typeCodeString == null ||
				typeCodeString.equals(decryptString("")))
			{
				continue;
			}

			// resolveMemberName is used in the IDL output so overrides apply there as well.
			String resolvedFieldName = resolveMemberName(field);

			idlFile.println(decryptString("") + idlTypeNameOf(field.getType()) + " " + resolvedFieldName + "" );

			javaFile.println(decryptString("") + field.getName().replace('$', '.') + decryptString("") + typeCodeString + decryptString(""));
		}
		
		javaFile.println(decryptString(""));
		idlFile.println(decryptString("") + idlClassName +
				decryptString(""));
	}
	

	/**
	 * Writes the IDL dispatch interface for the collected methods and fields, then the event
	 * interface when hasEventInterface is set, then, for types that are not interface-like, the
	 * class block naming the main interface and each event listener's wrapper interface.
	 */
	void writeInterface(
		PrintStream idlFile)
	{
		idlFile.println("");
		idlFile.println( decryptString("") );
		idlFile.println(decryptString("") + interfaceId + decryptString("") );
		idlFile.println(decryptString("") + qualifiedName + decryptString("") );
		idlFile.println(decryptString("") );
		idlFile.println(decryptString("") );
		idlFile.println( "" );
		
		idlFile.println(decryptString("") + idlInterfaceName +
				decryptString("") );

		// Two names are marked as already used, so a method with either name gets a count suffix
		// in writeMethod.
		usedNames.put(decryptString(""), new Integer(1));
		usedNames.put(decryptString(""), new Integer(1));

		// Field ids start at 1 and grow for every field, including ones writeField skips, so they
		// stay equal to fields.indexOf(field) + 1 as used in writeWrapperFiles.
		int id = 0x1;
		
		// Restarting here gives interface-declared methods the same ids as the emitEvents dispatch
		// table in writeWrapperFiles, as long as both walk methods in the same order.
		nextInterfaceOffset = 1;

		for (Enumeration e = methods.elements(); e.hasMoreElements();)
		{
			Method m = (Method)e.nextElement();
			writeMethod(idlFile, m, getMethodId(m));
		}

		// Reset per interface, so case-insensitive duplicate checks only compare fields of this
		// type.
		fieldNameSet = new Hashtable();
		
		for (Enumeration e3 = fields.elements(); e3.hasMoreElements();)
		{
			Field field = (Field)e3.nextElement();
			
			writeField(idlFile, field, id);
			
			id++;
		}


		idlFile.println(decryptString("") );
		
		if (hasEventInterface)
		{
			idlFile.println("");
			idlFile.println(decryptString("") + eventInterfaceId + decryptString("") );
			idlFile.println(decryptString("") + qualifiedName + decryptString("") );
			idlFile.println("");
			
			idlFile.println(decryptString("") + idlInterfaceName +
					decryptString("") );

			idlFile.println(decryptString("") );

			idlFile.println(decryptString("") );

			// A fresh table means event method names are suffixed independently of the main
			// interface. The counts from the main interface are lost.
			usedNames = new Hashtable();

			usedNames.put(decryptString(""), new Integer(1));
			usedNames.put(decryptString(""), new Integer(1));
		
			nextInterfaceOffset = 1;

			for (Enumeration e = methods.elements(); e.hasMoreElements();)
			{
				Method m = (Method)e.nextElement();
				writeMethod(idlFile, m, getMethodId(m));
			}								

			idlFile.println(decryptString("") );
		}
			
		// Interface-like types stop here: they get no class block.
		if (isInterfaceLike)
		{
			idlFile.println("");
			return;
		}

		idlFile.println("");
		idlFile.println(decryptString("") + classId + decryptString("") );
		idlFile.println(decryptString("") + qualifiedName + decryptString("") );
		idlFile.println("");

		idlFile.println(decryptString("") + idlClassName +
				decryptString("") );
		
		idlFile.println(decryptString("") + idlInterfaceName +
				"" );
		

		// Throws if a listener type collected by collectMethod never got its own generator in
		// Main.classesAnalyzed.
		for (Enumeration e1 = eventListenerTypes.elements();
				e1.hasMoreElements();)
		{
			Class eventType = (Class)e1.nextElement();
			ComWrapperGenerator gen = Main.classesAnalyzed.get(eventType);

			if (gen == null)
			{
				throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE, eventType));
			}


			idlFile.println(decryptString("") + gen.idlInterfaceName + "" );
		}			
		
		idlFile.println(decryptString("") );
		idlFile.println( "" );
	}
	

	/**
	 * Writes the IDL property accessors for one field, all sharing the id fieldIdBase + id: a
	 * getter always, a setter when the field is not final, and, for non-final complex types, a
	 * third accessor. The description text is the field's toString() cut to 200 characters plus a
	 * fixed marker.
	 */
	void writeField(
		PrintStream idlFile,
		Field field,
		int id)
	{
		String s = field.toString();

		if (s.length() > 200)
			s = s.substring(0, 200) + decryptString("");
		
		String fieldName = resolveMemberName(field);
		// IDL names are not case-sensitive, so fields named Size and size collide; only the first
		// one written is kept.
		String lowerCaseFieldName = fieldName.toLowerCase();

		// skip fields whose name differs only in case from one already written
		if (fieldNameSet.get(lowerCaseFieldName) != null)
			return;

		fieldNameSet.put(lowerCaseFieldName, new Integer(1));

		idlFile.println(decryptString("") + Integer.toHexString(fieldIdBase + id) +
				decryptString("") + s + decryptString("") );

		idlFile.println(decryptString("") + fieldName +
				decryptString("") + idlTypeNameOf(field.getType()) + decryptString("") );
		
		idlFile.println( "" );
		
		// final fields only get a get method

		if (!Modifier.isFinal(field.getModifiers()))
		{
			idlFile.println(decryptString("") + Integer.toHexString(
					fieldIdBase + id) + decryptString("") + s + decryptString("") );

			idlFile.println(decryptString("") + fieldName +
					decryptString("") + idlTypeNameOf(field.getType()) + decryptString("") );

			idlFile.println( "" );

			if (isComplexType(field.getType()))
			{
				idlFile.println(decryptString("") + Integer.toHexString(
						fieldIdBase + id) + decryptString("") + s + decryptString("") );

				idlFile.println(decryptString("") + fieldName +
						decryptString("") + idlTypeNameOf(field.getType()) + decryptString("") );

				idlFile.println( "" );	
			}
		}

	}
	

	/**
	 * Writes one IDL method with hex id id. Parameters are named by their 1-based position, and a
	 * non-void return type is written as one more entry after them. Unless Main.mapAll is set, a
	 * name seen before in usedNames gets its new count appended, so a second foo becomes foo2 and
	 * a third becomes foo3.
	 */
	void writeMethod(
		PrintStream idlFile,
		Method m,
		int id)
	{
		String s = m.toString();

		if (s.length() > 200)
			s = s.substring(0, 200) + decryptString("");
		
		idlFile.println(decryptString("") + Integer.toHexString(id) + decryptString("") + s +
				decryptString("") );					

		String mappedMethodName = resolveMemberName(m);

		if (!Main.mapAll)
		{
			Integer usageCount = (Integer)usedNames.get(mappedMethodName);

			if (usageCount == null)
			{
				// first use of the name
				usedNames.put(mappedMethodName, new Integer(1));
			}
			else
			{
				// name already used: append its new usage count
				usageCount = new Integer(usageCount.intValue() + 1);
				usedNames.remove(mappedMethodName);
				usedNames.put(mappedMethodName, usageCount);
				mappedMethodName = mappedMethodName + usageCount;
			}
		}

		String methodHeader = decryptString("") + mappedMethodName + "";

		idlFile.print(methodHeader);

		// continuation lines are indented to line up under the method header
		String prefix = "";

		// Builds a run of spaces as long as the header, so a 12-character header gives 12 spaces
		// and each later parameter starts under the first.
		for (int i = 0; i < methodHeader.length(); i++)
			prefix += " ";

		Class parmTypes[] = m.getParameterTypes();

		for (int i = 0; i < parmTypes.length; i++)
		{
			if (i != 0)
			{
				idlFile.println( "" );
				idlFile.print( prefix );
			}

			idlFile.print(decryptString("") +
					idlTypeNameOf(parmTypes[i]) +
					decryptString("") + (i + 1));
		}

		Class returnType = m.getReturnType();

		if (returnType != Void.TYPE)
		{
			if (parmTypes.length != 0)
			{
				idlFile.println( "" );
				idlFile.print( prefix );
			}


			idlFile.print(decryptString("") +
					idlTypeNameOf(returnType) +
					decryptString(""));
		}


		idlFile.println(decryptString("") );				

		idlFile.println( "" );
	}

	
	/**
	 * True for Object and every wrapped class or interface; false for primitives, arrays, String,
	 * Date and BigDecimal. For example Object gives true and int[] gives false.
	 */
	private boolean isComplexType(Class c) 
	{
		return !c.isPrimitive() && !c.isArray() &&
			c != stringClass && c != dateClass && c != decimalClass;
	}

	
	/**
	 * Uses idlTypeNames first, then one fixed name for every array whatever its element type, then
	 * the wrapped type's IDL class name, or its interface name when it has no class, plus a
	 * suffix. Throws if the type has no generator in Main.classesAnalyzed.
	 */
	private String idlTypeNameOf(Class type)
	{
		String name = (String)idlTypeNames.get(type);
		
		if (name != null)
			return name;
		
		if (type.isArray())
			return decryptString("");

		ComWrapperGenerator gen = Main.classesAnalyzed.get(type);
		
		if (gen == null)
		{
			throw new RuntimeException(
				Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, type));
		}

		return (gen.idlClassName != null ? gen.idlClassName : gen.idlInterfaceName) + 
				"";
	}

	
	/**
	 * Relies on the Uuid text being the last 36 characters in 8-4-4-4-12 form. The four hyphens,
	 * at offsets 8, 13, 18 and 23 from p, become underscores, so
	 * 12345678-aaaa-bbbb-cccc-0123456789ab ends the result as
	 * 12345678_aaaa_bbbb_cccc_0123456789ab, usable as an identifier and a file base name.
	 */
	static String formatGuid(Uuid g)
	{
		StringBuffer buffer = new StringBuffer(decryptString("") + g);
		int p = buffer.length() - 36;

		// build an identifier from the guid by replacing its separators with '_'
		buffer.setCharAt(p + 8, '_');
		buffer.setCharAt(p + 13, '_');
		buffer.setCharAt(p + 18, '_');
		buffer.setCharAt(p + 23, '_');

		return buffer.toString();
	}

	
	/**
	 * Writes one parameter descriptor per argument, named with a fixed prefix and its 0-based
	 * index and flagged as input, followed by a descriptor for the return value flagged through
	 * formatParameter's return codes.
	 */
	void writeMethodParams(
		Method m,
		int id,
		PrintStream file)
	{
		file.println(decryptString(""));
		Class[] parmTypes = m.getParameterTypes();

		for (int i = 0; i < parmTypes.length; i++)
		{
			file.print(decryptString(""));
			file.print(formatParameter(parmTypes[i], decryptString("") + i, false));
			file.println(decryptString(""));
		}
		
		file.print(decryptString(""));
		file.print(formatParameter(m.getReturnType(), decryptString(""), true));
		file.println( "" );		
		
		file.println(decryptString(""));
	}

	
	/**
	 * Writes the body of one event-style wrapper method. It declares a result holding
	 * defaultReturnValue for non-void returns, builds the argument list with each primitive
	 * wrapped using its primitiveTypeNames entry and other arguments passed by index, and makes a
	 * call that carries the method name and dispatch index id. Failures print
	 * UNEXPECTED_EXCEPTION_TEXT, and for non-void methods the result is then returned using the
	 * base type name.
	 */
	void writeEventMethod(
		Method m,
		int id,
		PrintStream file)
	{
		Class returnType = m.getReturnType();
		
		if (returnType != Void.TYPE)
		{
			file.println(decryptString("") + getBaseTypeName(returnType) + decryptString("") +
					defaultReturnValue(returnType) + decryptString("") );
		}
		else
			file.println(decryptString("") );

		Class parmTypes[] = m.getParameterTypes();
		
		file.print(decryptString(""));

		for (int i = 0; i < parmTypes.length; i++)
		{
			Class type = parmTypes[i];

			if (type.isPrimitive())
			{
				file.print(decryptString("") +
						primitiveTypeNames.get(parmTypes[i]) + decryptString("") + 
						i + decryptString("") );				
			}
			else
			{
				file.print("" + 
						i + decryptString("") );
			}
		}

		file.println(decryptString("") );
		file.println(decryptString("") );
		file.println(decryptString("") + 
				m.getName().replace('$', '.') + decryptString("") + id + decryptString("") );
		file.println(decryptString("") );
		file.println(decryptString("") +
				Messages.UNEXPECTED_EXCEPTION_TEXT + decryptString("") );
		file.println(decryptString("") );

		if (returnType != Void.TYPE)
		{
			file.println(decryptString("") +
					getBaseTypeName(returnType) + decryptString("") );
		}
	}

	
	/**
	 * Decides whether a type already belongs to the COM side, so it is neither wrapped nor used in
	 * signatures. An interface qualifies only if it has a public field of a fixed name whose type
	 * is String; a class qualifies if its direct superclass is comBaseClass or comMarkerClass is
	 * assignable from it. The name checks that print messages only report; they do not change the
	 * answer.
	 */
	static boolean isComObjectClass(Class c)
	{
		if (c.toString().indexOf(decryptString("")) != -1)
		{
			System.out.println(Messages.translate(
					Messages.WAS_GENERATED_BY_COM2JAVA, c));
		}

		if (c.isInterface())
		{
			try
			{
				if (c.toString().indexOf(decryptString("")) != -1)
				{
					System.out.println( 
						"" + (c.getField(
							decryptString("")).getType() ==
									stringClass));
				}


				return c.getField(decryptString("")).getType() ==
						stringClass;
			}
			catch (Throwable ex)
			{
				// Any failure here, usually NoSuchFieldException when the field is absent, means
				// the interface is not a COM type.
				return false;
			}
		}

		try
		{
		// The conditional loads comBaseClass on first use and reuses it after that. If loading
		// fails, the field stays null and the load is tried again on the next call.
		if (c.getSuperclass() == (comBaseClass == null
				? (comBaseClass = loadClass(decryptString(""))) : comBaseClass))
			return true;
		
		if ((comMarkerClass == null
				? (comMarkerClass = loadClass(decryptString(""))) : comMarkerClass)
				.isAssignableFrom(c))
		{
			if (c.toString().indexOf(decryptString("")) != -1)
				System.out.println(Messages.YES);

			return true;
		}
		}
		catch (NoClassDefFoundError ex)
		{
			// the COM classes named here are not to be had
		}
		
		return false;
	}


	/**
	 * Writes the Java wrapper source into dir, in a file named from formatGuid(interfaceId), and,
	 * for types with an event interface, a second file named from the event interface id. COM
	 * types are skipped. Progress goes to the text field when one is given and to standard output
	 * otherwise. Method and field stubs are numbered from 7 in collection order, so the first
	 * method gets 7 and the third gets 9.
	 */
	void writeWrapperFiles(
		TextField progressTextField,
		String dir)
		throws IOException
	{
		if (isComObjectClass(wrappedClass))
			return;

		if (progressTextField != null)
		{
			progressTextField.setText(Messages.translate(
					Messages.CREATING_WRAPPER_FOR, wrappedClass));
		}
		else
		{
			System.out.println(Messages.translate(
				Messages.CREATING_WRAPPER_FOR, wrappedClass));
		}
		
		boolean isInterface = wrappedClass.isInterface();
		
		String fileBase = formatGuid(interfaceId) + decryptString("") ;
		String fileName = fileBase + decryptString("");
		File f = new File(dir, fileName);
		PrintStream fileOut = new PrintStream(new FileOutputStream(f));
		
		if (wrapperPackage.length() != 0)
		{
			fileOut.println(decryptString("") + wrapperPackage + "");
		}	
		
		
		fileOut.println(decryptString("") );
		fileOut.print(decryptString("") + fileBase + decryptString("") );
		
		if (isInterface)
		{
			// For interfaces, the wrapped interface's dotted name is appended to the header line.
			fileOut.print(decryptString("") + wrappedClass.getName().replace('$', '.'));
		}
		
		fileOut.println(decryptString("") );

		fileOut.println(decryptString("") + wrappedClass.getName().replace('$', '.') + decryptString("") );
		fileOut.println( "" );
		fileOut.println(decryptString("") + Version.getVersion() + decryptString("") );
		fileOut.println( "" );

		if (isInterface)
		{
			fileOut.println(decryptString("") + fileBase + decryptString("") );
			fileOut.println(decryptString("") + interfaceId + decryptString("") );
			fileOut.println(decryptString("") );
			fileOut.println( "" );
		}
		

		Vector methodsProcessed = new Vector();
		// Counts every method and field accessor, skipped duplicates included, so later stubs keep
		// their numbers.
		int methodId = 0;
		
		for (Enumeration e = methods.elements(); e.hasMoreElements();)
		{
			Method m = (Method)e.nextElement();
			
			Class parmTypes[] = m.getParameterTypes();
			Class returnType = m.getReturnType();

			// Stub layout: convert each parameter from its by-reference form, call the wrapped
			// method by name, then convert any return value back.
			if (!emitEvents)
			{
				fileOut.print(decryptString("") + (methodId + 7) + decryptString(""));

				fileOut.println(decryptString("") +
						wrappedClass.getName().replace('$', '.') + decryptString(""));

				for (int i = 0; i < parmTypes.length; i++)
				{
					fileOut.print(decryptString("") + getBaseTypeName(parmTypes[i]) +
								  decryptString("") + i + decryptString(""));
					fileOut.println(formatTypeRef(parmTypes[i], "" + i) + "");
				}

				fileOut.println(decryptString(""));
				
				if (returnType != Void.TYPE)
				{
					fileOut.println(decryptString("") +
							getBaseTypeName(returnType) + decryptString("") + defaultReturnValue(
							returnType) + "");
				}

				fileOut.println(decryptString(""));

				if (returnType != Void.TYPE)
					fileOut.print(decryptString(""));
				else
					fileOut.print(decryptString(""));
				
				fileOut.print(decryptString("") +
						m.getName().replace('$', '.') + "");

				for (int i = 0; i < parmTypes.length; i++)
				{
					if (i != 0)
					{
						fileOut.print(decryptString(""));
					}

					fileOut.print("" + i);
				}
				
				fileOut.println(decryptString(""));
				fileOut.println(decryptString(""));

				if (returnType != Void.TYPE)
				{
					fileOut.println(decryptString("") +
							formatByRefType(returnType, decryptString("")) + "");	
				}
				
				fileOut.println(decryptString(""));
				fileOut.println(decryptString(""));
			}


			// Concrete classes need no interface implementation, so only the stub above is written
			// for them; the counter still advances.
			if (!isInterface)
			{
				methodId++;
				continue;
			}

			// Takes the name and parameter list out of Method.toString(). For public abstract void
			// a.B.run(int) throws X, substring becomes run(int) and methodDeclaration becomes ")
			// throws X", which keeps the throws clause when it is appended after the new parameter
			// list.
			String mString = m.toString();
			int typeDecIndx = mString.indexOf(m.getName().replace('$', '.'));
			
			// method name and parameter list
			String tempString = mString.substring(typeDecIndx);
			String substring = tempString.substring(0, tempString.indexOf(')') + 1);

			// skip methods whose name and parameter list were already written
			if (methodsProcessed.contains(substring))
			{
				methodId++;
				continue;
			}

			// getMethods can list one signature more than once, for instance when it is inherited
			// through two interfaces; the wrapper may contain it only once.
			methodsProcessed.addElement(substring);

			String methodDeclaration = mString;
			methodDeclaration = methodDeclaration.substring(
					methodDeclaration.indexOf(')'));

			
			fileOut.print(decryptString("") +
					getBaseTypeName(returnType) + " " + m.getName().replace('$', '.') + "");

			for (int i = 0; i < parmTypes.length; i++)
			{
				if (i != 0)
				{
					fileOut.print(decryptString(""));
				}

				fileOut.print(getBaseTypeName(parmTypes[i]) + decryptString("") + i);
			}

			fileOut.println(methodDeclaration + decryptString(""));

			// Both layouts use methodId + 7, so the index here matches the one the stub loop gave
			// the same method.
			if (emitEvents)
				writeEventMethod(m, methodId + 7, fileOut);
			else
			{
				fileOut.println(decryptString("") );
				fileOut.println(decryptString("") + 
						m.getName().replace('$', '.') + decryptString("") );

				for (int i = 0; i < parmTypes.length; i++)
				{
					fileOut.println(decryptString("") +
							formatByRefType(parmTypes[i], "" + i) + "");
				}

				fileOut.println(decryptString("") + m.getName().replace('$', '.') +
						decryptString("") + (methodId + 7) + decryptString(""));

				if (returnType != Void.TYPE)
				{
					fileOut.print(decryptString("") + getBaseTypeName(returnType) +
							decryptString(""));
					fileOut.println(formatTypeRef(returnType, decryptString("")) + "");
				}

				fileOut.println(decryptString(""));

				if (returnType != Void.TYPE)
					fileOut.println(decryptString(""));

				fileOut.println(decryptString(""));
				fileOut.println(decryptString(""));
				fileOut.println(decryptString(""));
			}
			
			fileOut.println(decryptString("") );
			methodId++;
		}

		
		Field m1;

		for (Enumeration e1 = fields.elements(); e1.hasMoreElements();)
		{
			m1 = (Field)e1.nextElement();
			Class type1 = m1.getType();

			// With emitEvents set, field accessors appear only in the dispatch table below.
			if (emitEvents)
				continue;

			// Getter, setter and third accessor each take the next index. With two methods and one
			// non-final Object field, they get 9, 10 and 11.
			fileOut.print(decryptString("") + (methodId + 7) + decryptString(""));

			fileOut.println(decryptString("") +
					wrappedClass.getName().replace('$', '.') + decryptString(""));
			
			fileOut.println(decryptString("") + formatByRefType(type1, decryptString("") +
					m1.getName().replace('$', '.')) + "");

			fileOut.println(decryptString(""));
			fileOut.println(decryptString(""));
			
			methodId++;

			// Final fields get only a getter.
			if (Modifier.isFinal(m1.getModifiers()))
				continue;

			fileOut.print(decryptString("") + (methodId + 7) + decryptString(""));
		
			fileOut.println(decryptString("") +
					wrappedClass.getName().replace('$', '.') + decryptString(""));
			
			fileOut.println(decryptString("") + m1.getName().replace(
					'$', '.') + decryptString("") +
					formatTypeRef(
						m1.getType(), m1.getName().replace('$', '.')) + "");
			
			fileOut.println(decryptString(""));
			fileOut.println(decryptString(""));
		
			methodId++;
			
			if (isComplexType(m1.getType()))
			{
				fileOut.print(decryptString("") + (methodId + 7) + decryptString(""));
		
				fileOut.println(decryptString("") +
						wrappedClass.getName().replace('$', '.') + decryptString(""));
			
				fileOut.println(decryptString("") + m1.getName().replace(
						'$', '.') + decryptString("") +
						formatTypeRef(
							m1.getType(), m1.getName().replace('$', '.')) + "");
			
				fileOut.println(decryptString(""));
				fileOut.println(decryptString(""));
		
				methodId++;
			}
		}

		// Writes the dispatch table: an entry for each method and field accessor carrying its id,
		// parameter type list and parameter descriptors, keyed to interfaceId and to the wrapper
		// class name with its package prefix.
		if (emitEvents)
		{
			fileOut.println(decryptString(""));

			String packagePrefix = wrapperPackage.length() == 0 ? "" : wrapperPackage + "";

			fileOut.println(decryptString("") + interfaceId + decryptString("") +
					packagePrefix + fileBase + decryptString(""));

			int dispatchIndex = 0;
			// Restarted so interface-declared methods get the same ids as in writeInterface.
			nextInterfaceOffset = 1;

			for (Enumeration e2 = methods.elements(); e2.hasMoreElements();)
			{
				Method m = (Method)e2.nextElement();

				fileOut.println(decryptString("") +
						m.getName().replace('$', '.') + decryptString(""));
				// Class-declared methods get their cached id, so the id printed here equals the
				// one in the IDL.
				fileOut.println(decryptString("") +
						Integer.toHexString(getMethodId(m)) + "");
				fileOut.print(decryptString(""));

				Class parmTypes[] = m.getParameterTypes();

				for (int i = 0; i < parmTypes.length; i++)
				{
					fileOut.print(comTypeName(parmTypes[i]) + decryptString(""));
				}

				fileOut.println(decryptString(""));
				writeMethodParams(m, dispatchIndex + 7, fileOut);
				dispatchIndex++;
			}

			for (Enumeration e3 = fields.elements(); e3.hasMoreElements();)
			{
				Field field = (Field)e3.nextElement();

				fileOut.println(decryptString("") +
						field.getName().replace('$', '.') + decryptString(""));
				// fields.indexOf(field) + 1 reproduces the id counter writeInterface used for this
				// field.
				fileOut.println(decryptString("") +
						Integer.toHexString(fieldIdBase + fields.indexOf(field) + 1) + "");
				fileOut.println(decryptString(""));
				fileOut.println(decryptString(""));
				fileOut.print(decryptString(""));
				fileOut.print(formatParameter(field.getType(), decryptString(""), true));
				fileOut.println(decryptString(""));
				dispatchIndex++;

				// Setter and third accessor entries are written under the same rules as
				// writeField: non-final fields only, and the third one only for complex types.
				if (Modifier.isFinal(field.getModifiers()))
					continue;

				fileOut.println(decryptString("") +
						field.getName().replace('$', '.') + decryptString(""));
				fileOut.println(decryptString("") +
						Integer.toHexString(fieldIdBase + fields.indexOf(field) + 1) + "");
				fileOut.println(decryptString("") +
						comTypeName(field.getType()) + decryptString(""));
				fileOut.println(decryptString(""));
				fileOut.print(decryptString(""));
				fileOut.print(formatParameter(field.getType(), decryptString(""), false));
				fileOut.println(decryptString(""));
				fileOut.print(decryptString(""));
				fileOut.print(formatParameter(Void.TYPE, decryptString(""), true));
				fileOut.println(decryptString(""));
				dispatchIndex++;

				if (isComplexType(field.getType()))
				{
					fileOut.println(decryptString("") +
							field.getName().replace('$', '.') + decryptString(""));
					fileOut.println(decryptString("") +
							Integer.toHexString(fieldIdBase + fields.indexOf(field) + 1) + "");
					fileOut.println(decryptString("") +
							comTypeName(field.getType()) + decryptString(""));
					fileOut.println(decryptString(""));
					fileOut.print(decryptString(""));
					fileOut.print(formatParameter(field.getType(), decryptString(""), false));
					fileOut.println(decryptString(""));
					fileOut.println(decryptString(""));
					fileOut.print(formatParameter(Void.TYPE, decryptString(""), true));
					fileOut.println(decryptString(""));
					dispatchIndex++;
				}
			}

			fileOut.println(decryptString(""));
			fileOut.println(decryptString(""));
		}

		fileOut.println("");
		fileOut.close();

		// Only interfaces assignable to eventBaseClass reach the event file.
		if (!hasEventInterface)
			return;

		String eventFileBase = formatGuid(eventInterfaceId) + decryptString("");
		String eventFileName = eventFileBase + decryptString("");
		File eventFile = new File(dir, eventFileName);
		PrintStream eventOut = new PrintStream(new FileOutputStream(eventFile));

		if (wrapperPackage.length() != 0)
		{
			eventOut.println(decryptString("") + wrapperPackage + "");
		}

		eventOut.println(decryptString(""));
		eventOut.println(decryptString("") + eventFileBase + decryptString("") +
				wrappedClass.getName().replace('$', '.') + decryptString(""));
		eventOut.println(decryptString("") +
				wrappedClass.getName().replace('$', '.') + decryptString(""));
		eventOut.println("");
		eventOut.println("");
		eventOut.println(decryptString("") + Version.getVersion() + decryptString(""));
		eventOut.println("");
		eventOut.println(decryptString("") + eventFileBase + decryptString(""));
		eventOut.println(decryptString("") + eventInterfaceId + decryptString(""));
		eventOut.println(decryptString(""));
		eventOut.println("");

		// Reads wrappedClass.getMethods() again rather than methods, so methods that collectMethod
		// dropped are also written here unless their names are in excludedNames.
		Method[] eventMethods = wrappedClass.getMethods();
		// Restarted so the event method ids begin at interfaceIdBase + 1.
		nextInterfaceOffset = 1;

		for (int i = 0; i < eventMethods.length; i++)
		{
			String methodName = eventMethods[i].getName().replace('$', '.');

			if (excludedNames.contains(methodName))
				continue;

			String methodString = eventMethods[i].toString();
			String methodSuffix = methodString.substring(methodString.indexOf(')'));
			Class parmTypes[] = eventMethods[i].getParameterTypes();

			// event methods are expected to return void
			if (eventMethods[i].getReturnType() != Void.TYPE)
			{
				// A non-void method breaks the event rule: it is reported on standard error and
				// given a body that only carries a message, not a dispatch.
				System.err.println(Messages.translate(
					Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD, methodString));

				eventOut.print(decryptString("") +
						getBaseTypeName(eventMethods[i].getReturnType()) + " " +
						eventMethods[i].getName().replace('$', '.') + "");

				for (int j = 0; j < parmTypes.length; j++)
				{
					if (j != 0)
					{
						eventOut.print(decryptString(""));
					}

					eventOut.print(getBaseTypeName(parmTypes[j]) + decryptString("") + j);
				}

				eventOut.println(methodSuffix + decryptString(""));
				eventOut.println(decryptString("") +
						Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC + decryptString(""));
				eventOut.println(decryptString(""));
				continue;
			}

			eventOut.print(decryptString("") + methodName + "");

			for (int j = 0; j < parmTypes.length; j++)
			{
				eventOut.print(getTypeName(parmTypes[j]) + decryptString("") + (j + 1));

				if (j != parmTypes.length - 1)
				{
					eventOut.print("");
				}
			}

			eventOut.println(methodSuffix + decryptString(""));
			eventOut.println(decryptString(""));
			eventOut.print(decryptString(""));

			for (int j = 0; j < parmTypes.length; j++)
			{
				// An array's variant code is taken from its element type.
				Class baseType = parmTypes[j].isArray() ?
						parmTypes[j].getComponentType() : parmTypes[j];
				String typeCodeString = (String)variantTypeCodes.get(baseType);
				// Types with no table entry use 9. The table text must be a decimal number, or
				// parseInt throws NumberFormatException out of this method.
				int typeCode = typeCodeString == null ? 9 : Integer.parseInt(typeCodeString);

				// The array flag 8192 is added to the element code, so an element code of 5
				// becomes 8197.
				if (parmTypes[j].isArray())
				{
					// combine the element type with the array flag
					typeCode += 8192;

					eventOut.print(decryptString("") + (j + 1) + decryptString("") +
							typeCode + decryptString("") + getTypeName(parmTypes[j]) +
							decryptString("") + (j + 1) + decryptString(""));
				}
				else
				{
					eventOut.print(decryptString("") + (j + 1) + decryptString("") +
							typeCode + decryptString("") + (j + 1) + decryptString(""));
				}
			}

			eventOut.println(decryptString(""));
			eventOut.println(decryptString("") + methodName + decryptString("") +
					getMethodId(eventMethods[i]) + decryptString(""));
			eventOut.println(decryptString(""));
			eventOut.println(decryptString(""));
			eventOut.println(decryptString(""));
			eventOut.println(decryptString(""));
			eventOut.println("");
		}

		eventOut.println("");
		eventOut.close();
	}


	/**
	 * Only one array level is handled: int[] gives int plus a fixed suffix, and int[][] gives the
	 * element class name, which starts with '['.
	 */
	String getTypeName(Class type)
	{
		if (!type.isArray())
			return type.getName().replace('$', '.');

		return type.getComponentType().getName().replace('$', '.') +
				decryptString("");
	}

	
	/**
	 * Any Exception while loading gives null, which turns off event interfaces for every type.
	 */
	private static Class loadEventBaseClass( )
	{
		try
		{
			return Class.forName(decryptString(""));
		}
		catch( Exception ex )
		{
		}

		return null;		
	}


	/**
	 * Non-primitive types use their base type name and primitives use their primitiveTypeNames
	 * entry, each with a fixed suffix.
	 */
	static String comTypeName(Class type)
	{
		if (!type.isPrimitive())
			return getBaseTypeName(type) + decryptString("");

		return primitiveTypeNames.get(type) + decryptString("");
	}

	
	/**
	 * Builds one parameter descriptor. The flag code is 0x2 for parameters, 0x14 for a non-void
	 * return and 0x8 for a void return. Arrays are described as Object. Types in variantTypeCodes
	 * use their code, types without a generator get a descriptor with only the flag code, and
	 * wrapped types also carry their interface id and its formatGuid identifier.
	 */
	static String formatParameter(
		Class type,
		String parameterName,
		boolean isReturn)
	{
		int typeCode;

		if (isReturn)
		{
			if (type.equals(Void.TYPE))
				typeCode = 0x8;
			else typeCode = 0x14;
		}
		else typeCode = 0x2;

		if (type.isArray())
			type = objectClass;
			
		String vbTypeId = (String)variantTypeCodes.get(type);
		
		if (vbTypeId != null)
			return "" + parameterName + decryptString("") +
					vbTypeId + decryptString("") + typeCode + decryptString("");
		
		ComWrapperGenerator gen =
			Main.classesAnalyzed.get(type);
		
		if (gen == null)
			return "" + parameterName + decryptString("") + typeCode +
					decryptString("");
		
		return "" + parameterName + decryptString("") + typeCode +
				decryptString("") + gen.interfaceId + decryptString("") + formatGuid(gen.interfaceId) +
				decryptString("") + decryptString("");
	}
	

	/**
	 * Builds the declaration that converts argument id to the wrapper's type. The table text is
	 * used for primitives and built-ins; for other types there are separate forms for unwrapped
	 * classes, wrapped classes (with the formatGuid of their interface id), arrays of primitives
	 * or built-ins, two-level arrays (named by their inner element), and arrays of objects.
	 */
	static String formatTypeRef(Class type, String id)
	{
		String typeName = (String)paramDeclarations.get(type);
		
		if (typeName != null)
			return typeName + "" + 
					id +
					decryptString("");
		
		if (!type.isArray())
		{
			ComWrapperGenerator gen =
				Main.classesAnalyzed.get(type);

			if (gen == null)
			{
				return "" + type.getName().replace('$', '.') +
						decryptString("") + id +
						decryptString("");
			}
			
			return "" + type.getName().replace('$', '.') +
					decryptString("") + id +
					decryptString("") + formatGuid(gen.interfaceId) +
					decryptString("") + decryptString("");
		}
		
		Class type2 = type.getComponentType();

		if (type2.isPrimitive() ||
			type2 == stringClass ||
			type2 == dateClass ||
			type2 == decimalClass)
		{
			return "" + type2.getName().replace('$', '.') +
					decryptString("") + id +
					decryptString("");
		}
		
		if (type2.isArray())
		{
			Class component = type2.getComponentType();

			return "" + 
					component.getName().replace('$', '.') +
					decryptString("") + id +
					decryptString("");
		}
		
		return "" + type2.getName().replace('$', '.') +
				decryptString("") + decryptString("") + id + decryptString("") +
				type2.getName().replace('$', '.') +
				decryptString("");
	}

	
	/**
	 * Builds by-reference declaration text for argument or result id, which appears twice in each
	 * form. The table text is used for primitives and built-ins; non-array types without a
	 * generator get a plain form, wrapped types also get their interface id, and every array type
	 * shares one form.
	 */
	static String formatByRefType(Class type, String id)
	{
		String typeName = (String)byRefTypeNames.get(type);
		
		if (typeName != null)
			return typeName + id + decryptString("") + id +
					decryptString("");
		
		if (!type.isArray())
		{
			ComWrapperGenerator gen =
				Main.classesAnalyzed.get(type);

			if (gen == null)
			{
				return decryptString("") + id +
						decryptString("") + id +
						decryptString("");
			}
			
			return decryptString("") + id +
					decryptString("") + id +
					decryptString("") + gen.interfaceId +
					decryptString("");
		}

		return decryptString("") + id +
				decryptString("") + id + decryptString("");
	}

	
	/**
	 * Returns the table entry for primitives and void, and a fixed fallback for every other type.
	 */
	static String defaultReturnValue(Class type)
	{
		String s = (String)defaultReturnValues.get(type);
		
		if (s == null)
			s = decryptString("");
		
		return s;	
	}


	/**
	 * Sets up the ids, names and member lists for javaClass. isInterfaceLike must be settled
	 * before computeNames, which picks the IDL names by it, and computeNames must run before
	 * members are collected.
	 */
	ComWrapperGenerator(
		Class javaClass,
		String packageName)
	{
		this.classId = new Uuid();
		this.interfaceId = new Uuid();
		this.eventInterfaceId = new Uuid();
		this.typeLibId = new Uuid();
		this.fieldNameSet = new Hashtable();
		this.usedNames = new Hashtable();
		this.methods = new Vector();
		this.fields = new Vector();
		this.constantFields = new Vector();
		this.stringFields = new Vector();
		wasProcessed = false;
		eventListenerTypes = new Vector();
		
		if (debugEnabled)
			System.out.println(javaClass);

		wrappedClass = javaClass;		
		sourcePackage = packageName;

		{
			// The table key is the dotted class name, the same text the put below builds, so a
			// second generator for the same class name reuses the first one's three ids.
			String[] guids = (String[])
				generatedNames.get(
					javaClass.getName().replace('$', '.'));

			if (guids == null)
			{
				guids = new String[3];
				guids[0] = classId.toString();
				guids[1] = interfaceId.toString();
				guids[2] = eventInterfaceId.toString();

				generatedNames.put(
					new StringBuffer(
						javaClass.getName().replace('$', '.')).append("").toString(),
					guids);
			}
			else
			{
				classId = new Uuid(guids[0]);
				interfaceId = new Uuid(guids[1]);
				eventInterfaceId = new Uuid(guids[2]);
			}
		}


		// 0x400 is Modifier.ABSTRACT.
		isInterfaceLike = javaClass.isInterface( );

		// abstract classes are exposed as interfaces only
		if (!isInterfaceLike)
			isInterfaceLike = (javaClass.getModifiers() & 0x400) != 0;

		if (!isInterfaceLike)
		{
			try
			{
				// getConstructor() finds only a public constructor with no arguments.
				javaClass.getConstructor();
			}
			catch (NoSuchMethodException ex)
			{
				// without a public no-argument constructor only the
				// interface is exposed
				isInterfaceLike = true;
			}
		}
		
		computeNames();		
		Method[] aMethods = javaClass.getMethods();

		boolean errorReported = false;
		
		for (int i = 0; i < aMethods.length; i++)
		{
			boolean methodIncluded = collectMethod(aMethods[i]);

			// An interface wrapper that leaves out one of the interface's methods cannot implement
			// it. The first such method per type is reported, and the shared
			// wrappersWillNotCompile flag is set.
			if (!errorReported && javaClass.isInterface( ) &&
				!methodIncluded &&
				!compileSafeNames.contains(
					aMethods[i].getName().replace('$', '.')))
			{
				System.err.println(Messages.translate(
					Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE,
					aMethods[i]));

				errorReported = true;
				wrappersWillNotCompile = true;
			}
		}

		Field[] aFields = javaClass.getFields();

		for (int i = 0; i < aFields.length; i++)
			collectField(aFields[i]);
	}


	/**
	 * Derives shortName, qualifiedName, hasEventInterface and the IDL names. shortName drops each
	 * dot and upper-cases the next character, then upper-cases the first one: java.util.Vector
	 * becomes JavaUtilVector. A class-level override, keyed by the class's toString() such as
	 * class java.util.Vector, replaces shortName in the IDL names.
	 */
	private void computeNames()
	{
		shortName = wrappedClass.getName().replace('$', '.');
		
		int i = shortName.indexOf('.');
		
		while (i != -1)
		{
			// Each pass removes the first remaining dot, so the loop ends once no dots are left.
			shortName = shortName.substring(0, i) + 
					shortName.substring(
					i + 1, i + 2).toUpperCase() + 
					shortName.substring(i + 2);

			i = shortName.indexOf('.');			
		}

		shortName = shortName.substring(0, 1).toUpperCase() + shortName.substring(1);

		qualifiedName = decryptString("") + wrappedClass.getName().replace('$', '.') + decryptString("");

		this.hasEventInterface = wrappedClass.isInterface() && eventBaseClass != null &&
			eventBaseClass.isAssignableFrom(wrappedClass);

		String s =
			(String)nameOverrides.get(wrappedClass + "");

		if (s == null)
			s = shortName;

		if (isInterfaceLike)
		{
			idlInterfaceName = s;
			idlInterfaceName = idlInterfaceName.replace('$', '.');
			idlClassName = null;
		}
		else
		{
			idlInterfaceName = "" + s;
			idlInterfaceName = idlInterfaceName.replace('$', '.');
			idlClassName = s;
			idlClassName = idlClassName.replace('$', '.');
			hasEventInterface = false;
		}
	}
	
	
	/**
	 * Decides whether a method is exposed and returns that decision for the constructor's compile
	 * check. A null resolved name or an excluded return or parameter type drops the method;
	 * otherwise it is added and its types are registered.
	 */
	private boolean collectMethod(Method m)
	{
		if (debugEnabled)
			System.out.println(decryptString("") + m);

		String methodName = resolveMemberName(m);

		if (methodName == null)
			return false;
		
		// The pattern tests below use the raw name, so an override does not change them.
		methodName = m.getName().replace('$', '.');

		Class[] parmTypes = m.getParameterTypes();

		// Methods matching this prefix and suffix are kept only for interfaces.
		if (methodName.startsWith(decryptString("")) &&
				methodName.endsWith(decryptString("")))
		{
			if (!wrappedClass.isInterface())
				return false;
		}

		// Single-parameter methods matching this pattern always register their parameter type. For
		// classes they are dropped and their parameter type is recorded as an event listener type
		// for the class block.
		if (methodName.startsWith(decryptString("")) &&
				methodName.endsWith(decryptString("")) &&
				(parmTypes.length == 1))
		{			
			registerType(parmTypes[0]);
			
			if (!wrappedClass.isInterface())
			{
				eventListenerTypes.insertElementAt(parmTypes[0], 0);
				return false;
			}
		}


		if (isExcludedType(m.getReturnType()))
			return false;

		for (int i = 0; i < parmTypes.length; i++)
		{
			if (isExcludedType(parmTypes[i]))
				return false;
		}

		methods.addElement(m);

		registerType(m.getReturnType());
		
		for (int i = 0; i < parmTypes.length; i++)
			registerType(parmTypes[i]);

		return true;
	}

	
	/**
	 * Sorts an accepted field into constantFields, stringFields and fields, and registers its
	 * type. Fields with a null resolved name or an excluded type are dropped.
	 */
	private void collectField(Field f)
	{
		if (debugEnabled)
			System.out.println(decryptString("") + f);

		String fieldName = resolveMemberName(f);

		if (fieldName == null)
			return;

		if (isExcludedType(f.getType()))
			return;

		if (Modifier.isFinal(f.getModifiers()) &&
				Modifier.isStatic(f.getModifiers()))
		{
			try
			{
				// get(null) works because the field is static; an exception is reported and the
				// field still goes into fields.
				Object initValue = f.get(null);

				if ((initValue instanceof Integer) ||
					(initValue instanceof Long) ||
					(initValue instanceof Short) ||
					(initValue instanceof Byte))
				{
					long value = ((Number)initValue).longValue();

					// Only values that fit in an int become IDL constants. A Long of 5000000000
					// falls through and is exposed as an ordinary field.
					if ((value >= -0x80000000L) && (value <= 0x7fffffffL))
					{
						constantFields.addElement(f);
						registerType(f.getType());
						return;
					}

					// if cannot expose constant, expose as a field/property
				}
				else if (initValue instanceof String)
				{
					// string constants are also exposed as properties
					stringFields.addElement(f);
				}
			}
			catch (Exception ex)
			{
				System.err.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}

		// String constants arrive here as well, so they are also exposed as properties.
		fields.addElement(f);
		registerType(f.getType());
	}
	
	
	/**
	 * Handles up to two array levels: the innermost of those two gives the name, followed by a
	 * suffix chosen by the depth.
	 */
	static String getBaseTypeName(Class type)
	{
		if (type.isArray())
		{
			Class baseType = type.getComponentType();
			
			if (baseType.isArray())
			{
				baseType = baseType.getComponentType();
				return baseType.getName().replace('$', '.') +
						decryptString("");
			}
			
			return baseType.getName().replace('$', '.') + decryptString("");
		}

		return type.getName().replace('$', '.');
	}


	/**
	 * A type is excluded if it is a COM type or if its element type, with all array levels
	 * stripped, has a zero-length override.
	 */
	static boolean isExcludedType(Class type)
	{
		if (isComObjectClass(type))
			return true;

		// The COM check above is made on the type as given, before array levels are stripped.
		while (type.isArray())
			type = type.getComponentType();

		String typeName = (String)nameOverrides.get(type + "");
		
		if (typeName != null && typeName.length() == 0)
			return true;

		return false;
	}
	

	/**
	 * Queues the element type of type for analysis unless it is excluded, primitive (void
	 * included), built-in, already queued or already analyzed, so each type is queued at most
	 * once.
	 */
	static void registerType(Class type)
	{
		while (type.isArray())
			type = type.getComponentType();

		if (isExcludedType(type))
			return;

		if (type.isPrimitive())
			return;
		
		if (Main.classesToAnalyze.contains(type) ||
			Main.classesAnalyzed.containsKey(type) ||
			builtInTypes.contains(type))
		{
			return;
		}

		if (debugEnabled)
		{
			System.out.println(decryptString("") +
				Messages.translate(Messages.ADDING_TYPE, type));
		}
		
		Main.classesToAnalyze.addElement(type);
	}


	/**
	 * Returns a dispatch id. Methods declared by interfaces take the next interface offset, with
	 * no caching, so callers reset nextInterfaceOffset before each pass. Class methods are keyed
	 * by their topmost declaring ancestor, so an override shares its ancestor's id: if C, B and A
	 * all have foo(), C.foo and B.foo both get A.foo's id.
	 */
	static int getMethodId(Method m)
	{
		Method m2 = m;
		String methodName = m.getName().replace('$', '.');

		Class[] parmTypes = m.getParameterTypes();

		Class topClass = m.getDeclaringClass();

		if (topClass.isInterface())
			return interfaceIdBase + nextInterfaceOffset++;
	
		// use the topmost superclass that declares the same method, so that
		// overriding methods share one id
		try
		{
			Class ancestorClass = topClass.getSuperclass();
			
			// Each superclass that still has the method replaces m2. The first one without it
			// throws NoSuchMethodException, which ends the walk with m2 unchanged.
			while ((ancestorClass != null) &&
				(ancestorClass != objectClass))
			{
				m2 = ancestorClass.getMethod(methodName, parmTypes);
				ancestorClass = ancestorClass.getSuperclass();
			}
		}
		catch (NoSuchMethodException ex)
		{
		}

		// Method equality covers the declaring class, name, parameter types and return type, so
		// the same ancestor method always hits the same cache entry.
		Integer methodOffset = (Integer)methodIds.get(m2);
		
		if (methodOffset == null)
		{
			methodOffset = new Integer(methodIdBase + nextMethodOffset++);
			methodIds.put(m2, methodOffset);
		}

		return methodOffset.intValue();
	}


	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, which isComObjectClass catches.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	
	/**
	 * XORs each character with one of five fixed values chosen by its index modulo 5. The length
	 * is kept, and applying the method twice returns the original text.
	 */
	private static String decryptString(String s)
	{
		char chars[] = s.toCharArray();
		
		for (int i = 0; i < chars.length; i++)
			switch (i % 5)
			{
				case 0:
					chars[i] ^= (char)100;
					break;
				case 1:
					chars[i] ^= (char)28;
					break;
				case 2:
					chars[i] ^= (char)83;
					break;
				case 3:
					chars[i] ^= (char)3;
					break;
				default:
					chars[i] ^= (char)17;
					break;
			}
		
		return new String(chars);
	}
}
