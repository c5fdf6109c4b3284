/*
 * Holds the program's message text as public static String fields, most of them set during class
 * initialization by decodeString and then, when a translator is obtained, overwritten with the
 * translator's text looked up by the field's own name. Java runs static initializers in textual
 * order, so the layout matters: every string field first, then resourceClass, translateImpl and
 * translator, then the static block that rewrites the fields by reflection. The first use of any
 * member triggers that whole sequence once. The translate overloads put their arguments into an
 * Object array and format a pattern with java.text.MessageFormat, and classForName wraps
 * Class.forName.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.TextTranslate;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * internationalisation helper
 * 
 */
class Messages
{
	/**
	 * Decoded when the class initializes, like most fields here. Being first in the file, its
	 * value is already set when CONFIG_VERSION reads it two lines below.
	 */
	public static String ROOT_VERSION = decodeString("");
	/**
	 * Assigned as a plain literal without going through decodeString, so the translator receives
	 * this literal unchanged as the default text for the key SB_VERSION.
	 */
	public static String SB_VERSION = "";
	/**
	 * Built once from ROOT_VERSION and SB_VERSION while the field initializers run, before the
	 * static block translates anything, so it joins their decoded forms, not their translated
	 * ones. The static block then translates it under its own key, CONFIG_VERSION, with the joined
	 * text as the default. Reassigning either source field later does not update it. Moving this
	 * line above ROOT_VERSION would be rejected by the compiler as an illegal forward reference.
	 */
	public static String CONFIG_VERSION = ROOT_VERSION + " " + SB_VERSION;
	/**
	 * Like every string field here, this one is public and not final so that the static block can
	 * overwrite it through Field.set. Declaring any of these final would make that call throw,
	 * which aborts class initialization through the catch at the end of the static block.
	 */
	public static String EXCEPTION_REJECTING_CALL = decodeString("");
	public static String OBJECT_EXPORT_BANNED = decodeString("");
	public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = decodeString("");
	/**
	 * Each of these is read by other code through its field name. Because every read of a static
	 * field first completes class initialization, a reader always sees the value left after the
	 * translation pass, never the half-built state.
	 */
	public static String NO_SPI_SOCKET_MANAGER = decodeString("");
	public static String NO_SPI_DES = decodeString("");
	public static String NO_SPI_LICENSE = decodeString("");
	public static String NO_SPI_THREAD_MANAGER = decodeString("");
	/**
	 * The translation key is the field name itself, so renaming a field changes which text the
	 * translator looks up for it. A resource keyed by the old name would then no longer apply, and
	 * the decoded default would be used in its place.
	 */
	public static String NO_LICENSE = decodeString("");
	public static String BAD_LICENSE = decodeString("");
	public static String EXPIRED_LICENSE = decodeString("");
	/**
	 * Order among the string fields carries no meaning for translation. The static block handles
	 * each field independently, reading and rewriting only that field, so fields can be regrouped
	 * or moved freely as long as they stay above the static block.
	 */
	public static String RPC_LISTENER_STARTED = decodeString("");
	public static String REM_OR_TS = decodeString("");
	/**
	 * Other classes can reassign these public fields at any time after initialization. Nothing in
	 * this class checks that or restores a value, so the last assignment wins.
	 */
	public static String LOGGER_THREAD_DESC = decodeString("");
	public static String NATIVE_INIT_THREAD_DESC = decodeString("");
	public static String PONG_THREAD_DESC = decodeString("");
	public static String CID_RH_THREAD_DESC = decodeString("");
	public static String RH_THREAD_DESC = decodeString("");
	/**
	 * The fields from _5L down to _1214L follow the same pattern, and their names are used as they
	 * stand as translation keys. A resource entry for one of them must spell the name exactly,
	 * including the leading underscore and trailing L, for example _1214L.
	 */
	public static String _5L = decodeString("");
	public static String _12L = decodeString("");
	public static String _14L = decodeString("");
	public static String _32L = decodeString("");
	public static String _33L = decodeString("");
	public static String _58L = decodeString("");
	public static String _59L = decodeString("");
	public static String _64L = decodeString("");
	public static String _65L = decodeString("");
	public static String _67L = decodeString("");
	public static String _68L = decodeString("");
	public static String _69L = decodeString("");
	public static String _70L = decodeString("");
	public static String _71L = decodeString("");
	public static String _86L = decodeString("");
	public static String _89L = decodeString("");
	public static String _100L = decodeString("");
	public static String _101L = decodeString("");
	public static String _102L = decodeString("");
	public static String _103L = decodeString("");
	public static String _109L = decodeString("");
	public static String _111L = decodeString("");
	public static String _230L = decodeString("");
	public static String _231L = decodeString("");
	public static String _232L = decodeString("");
	public static String _233L = decodeString("");
	public static String _234L = decodeString("");
	public static String _240L = decodeString("");
	public static String _995L = decodeString("");
	public static String _996L = decodeString("");
	public static String _997L = decodeString("");
	public static String _998L = decodeString("");
	public static String _1001L = decodeString("");
	public static String _1056L = decodeString("");
	public static String _1057L = decodeString("");
	public static String _1058L = decodeString("");
	public static String _1059L = decodeString("");
	public static String _1060L = decodeString("");
	public static String _1061L = decodeString("");
	public static String _1062L = decodeString("");
	public static String _1064L = decodeString("");
	public static String _1067L = decodeString("");
	public static String _1069L = decodeString("");
	public static String _1070L = decodeString("");
	public static String _1114L = decodeString("");
	public static String _1115L = decodeString("");
	public static String _1150L = decodeString("");
	public static String _1151L = decodeString("");
	public static String _1152L = decodeString("");
	public static String _1153L = decodeString("");
	public static String _1154L = decodeString("");
	public static String _2202L = decodeString("");
	public static String _2250L = decodeString("");
	public static String _2401L = decodeString("");
	public static String _2402L = decodeString("");
	public static String _2404L = decodeString("");
	public static String _1200L = decodeString("");
	public static String _1201L = decodeString("");
	public static String _1203L = decodeString("");
	public static String _1204L = decodeString("");
	public static String _1205L = decodeString("");
	public static String _1206L = decodeString("");
	public static String _1209L = decodeString("");
	public static String _1210L = decodeString("");
	public static String _1211L = decodeString("");
	public static String _1212L = decodeString("");
	public static String _1213L = decodeString("");
	public static String _1214L = decodeString("");


  /**
   * Declared with the fully qualified java.lang.String, which is the same type as String, so the
   * instanceof String test in the static block treats these exactly like the other string fields.
   */
  public static java.lang.String message1216 = decodeString("");
  public static java.lang.String message1217 = decodeString("");
  public static java.lang.String message1218 = decodeString("");
  public static java.lang.String message1219 = decodeString("");
  public static java.lang.String message1220 = decodeString("");
  public static java.lang.String message1221 = decodeString("");
  public static java.lang.String message1222 = decodeString("");
  public static java.lang.String message1223 = decodeString("");
  public static java.lang.String message1225 = decodeString("");
  public static java.lang.String message1226 = decodeString("");
  public static java.lang.String message1228 = decodeString("");
  public static java.lang.String message1229 = decodeString("");
  public static java.lang.String message1230 = decodeString("");
  public static java.lang.String message1231 = decodeString("");
  public static java.lang.String message1232 = decodeString("");
  public static java.lang.String message1233 = decodeString("");
  public static java.lang.String message1234 = decodeString("");
  public static java.lang.String message1235 = decodeString("");
  public static java.lang.String message1236 = decodeString("");
  public static java.lang.String message1237 = decodeString("");
  public static java.lang.String message1238 = decodeString("");
  public static java.lang.String message1239 = decodeString("");
  public static java.lang.String message1240 = decodeString("");
  public static java.lang.String message1241 = decodeString("");
  public static java.lang.String message1242 = decodeString("");
  public static java.lang.String message1243 = decodeString("");
  public static java.lang.String message1244 = decodeString("");
  public static java.lang.String message1245 = decodeString("");
  public static java.lang.String message1300 = decodeString("");
  public static java.lang.String message1301 = decodeString("");
  public static java.lang.String message1302 = decodeString("");
  public static java.lang.String message1303 = decodeString("");
  public static java.lang.String message1304 = decodeString("");
  public static java.lang.String message1305 = decodeString("");
  public static java.lang.String message1306 = decodeString("");
  public static java.lang.String message1307 = decodeString("");
  public static java.lang.String message1308 = decodeString("");
  public static java.lang.String message1309 = decodeString("");
  public static java.lang.String message1310 = decodeString("");
  public static java.lang.String message1311 = decodeString("");
  public static java.lang.String message1312 = decodeString("");
  public static java.lang.String message1313 = decodeString("");
  public static java.lang.String message1314 = decodeString("");
  public static java.lang.String message1315 = decodeString("");
  public static java.lang.String message1316 = decodeString("");
  public static java.lang.String message1317 = decodeString("");
  public static java.lang.String message1318 = decodeString("");
  public static java.lang.String message1319 = decodeString("");
  public static java.lang.String message1320 = decodeString("");
  public static java.lang.String message1321 = decodeString("");
  public static java.lang.String message1322 = decodeString("");
  public static java.lang.String message1323 = decodeString("");
  public static java.lang.String message1324 = decodeString("");
  public static java.lang.String message1325 = decodeString("");
  public static java.lang.String message1326 = decodeString("");
  public static java.lang.String message1327 = decodeString("");
  public static java.lang.String message1328 = decodeString("");
  public static java.lang.String message1329 = decodeString("");
  public static java.lang.String message1330 = decodeString("");
  public static java.lang.String message1331 = decodeString("");
  public static java.lang.String message1332 = decodeString("");
  public static java.lang.String message1333 = decodeString("");
  public static java.lang.String message1334 = decodeString("");
  public static java.lang.String message1335 = decodeString("");
  public static java.lang.String message1336 = decodeString("");
  public static java.lang.String message1337 = decodeString("");
  public static java.lang.String message1338 = decodeString("");
  public static java.lang.String message1340 = decodeString("");
  public static java.lang.String message1341 = decodeString("");
  public static java.lang.String message1342 = decodeString("");
  public static java.lang.String message1343 = decodeString("");
  public static java.lang.String message1344 = decodeString("");
  public static java.lang.String message1345 = decodeString("");
  public static java.lang.String message1346 = decodeString("");
  public static java.lang.String message1347 = decodeString("");
  public static java.lang.String message1348 = decodeString("");
	
	/**
	 * The gaps in the numbering of these names change nothing. The static block walks whatever
	 * fields are declared, not a numbered range, so adding or dropping a field needs no other edit
	 * here.
	 */
	public static String stringConstant1349   = decodeString( "" );
	public static String stringConstant1350 = decodeString( "" );
	public static String stringConstant1351 = decodeString( "" );
	public static String stringConstant1352 = decodeString( "" );
	public static String stringConstant1353 = decodeString( "" );
	public static String stringConstant1354 = decodeString( "" );
	public static String stringConstant1355 = decodeString( "" );
	public static String stringConstant1356 = decodeString( "" );
	public static String stringConstant1357 = decodeString( "" );
	public static String stringConstant1358 = decodeString( "" );
	public static String stringConstant1359 = decodeString( "" );
	public static String stringConstant1360 = decodeString( "" );
	public static String stringConstant1361 = decodeString( "" );
	public static String stringConstant1362 = decodeString( "" );
	public static String stringConstant1363 = decodeString( "" );
	public static String stringConstant1364 = decodeString( "" );
	public static String stringConstant1365 = decodeString( "" );
	public static String stringConstant1366 = decodeString( "" );
	public static String stringConstant1367 = decodeString( "" );
	public static String stringConstant1368 = decodeString( "" );
	public static String stringConstant1369 = decodeString( "" );
  public static String stringConstant1370 = decodeString( "" );
  public static String stringConstant1371 = decodeString( "" );
  public static String stringConstant1372 = decodeString( "" );
  public static String stringConstant1373 = decodeString( "" );
  public static String stringConstant1374 = decodeString( "" );
  public static String stringConstant1375 = decodeString( "" );
	public static String stringConstant1376 = decodeString( "" );
	public static String stringConstant1377 = decodeString( "" );
	public static String stringConstant1378 = decodeString( "" );
	public static String stringConstant1379 = decodeString( "" );
	public static String stringConstant1380 = decodeString( "" );
	public static String stringConstant1381 = decodeString( "" );
	public static String stringConstant1382 = decodeString( "" );
	public static String stringConstant1383 = decodeString( "" );
	public static String stringConstant1384 = decodeString( "" );
	public static String stringConstant1385 = decodeString( "" );
	public static String stringConstant1386 = decodeString( "" );
	public static String stringConstant1387 = decodeString( "" );
	public static String stringConstant1388 = decodeString( "" );
	public static String stringConstant1389 = decodeString( "" );
	public static String stringConstant1390 = decodeString( "" );
	public static String stringConstant1391 = decodeString( "" );
	public static String stringConstant1392 = decodeString( "" );
	public static String stringConstant1393 = decodeString( "" );
	public static String stringConstant1394 = decodeString( "" );
	public static String stringConstant1395 = decodeString( "" );
	public static String stringConstant1459 = decodeString( "" );
  public static String stringConstant1460 = decodeString( "" );
  
	/**
	 * Every decodeString call in these initializers runs inside class initialization, so its cost
	 * is paid on the first access to any member of this class, together with the reflective
	 * translation of all fields that follows.
	 */
	public static String stringConstant1700   = decodeString( "");
  public static String stringConstant1701   = decodeString( "");
  public static String stringConstant1702   = decodeString( "");
  public static String stringConstant1703   = decodeString( "");
  public static String stringConstant1704   = decodeString( "");
  public static String stringConstant1705   = decodeString( "");
  public static String stringConstant1706   = decodeString( "");
  public static String stringConstant1707   = decodeString( "");
  public static String stringConstant1708   = decodeString( "");
  public static String stringConstant1709   = decodeString( "");
  public static String stringConstant1710   = decodeString( "");
  public static String stringConstant1711   = decodeString( "");
  public static String stringConstant1712   = decodeString( "");
  public static String stringConstant1713   = decodeString( "");
  public static String stringConstant1714   = decodeString( "");
  public static String stringConstant1715   = decodeString( "");
  public static String stringConstant1716   = decodeString( "");
  public static String stringConstant1717   = decodeString( "");
  public static String stringConstant1718   = decodeString( "");
  public static String stringConstant1719   = decodeString( "");
  public static String stringConstant1720   = decodeString( "");
  public static String stringConstant1721   = decodeString( "");
  public static String stringConstant1722   = decodeString( "");
  public static String stringConstant1723   = decodeString( "");
  public static String stringConstant1724   = decodeString( "");
  public static String stringConstant1725   = decodeString( "");
  public static String stringConstant1726   = decodeString( "");
  public static String stringConstant1727   = decodeString( "");
  public static String stringConstant1728   = decodeString( "");

    /**
     * Indentation differs between groups in this file, but the layout has no effect. Only the type
     * and the name of each field matter to the translation pass.
     */
    public static String text1730 = decodeString("");
    public static String text1732 = decodeString("");
    public static String text1733 = decodeString("");
    public static String text1734 = decodeString("");
    public static String text1735 = decodeString("");
    public static String text1736 = decodeString("");
    public static String text1737 = decodeString("");
    public static String text1739 = decodeString("");
    public static String text1740 = decodeString("");
    public static String text1741 = decodeString("");
    public static String text1742 = decodeString("");
    public static String text1743 = decodeString("");
    public static String text1744 = decodeString("");
    public static String text1745 = decodeString("");
    public static String text1746 = decodeString("");
    public static String text1747 = decodeString("");
    public static String text1748 = decodeString("");
    public static String text1749 = decodeString("");
    public static String text1750 = decodeString("");
    public static String text1751 = decodeString("");
    public static String text1752 = decodeString("");
    public static String text1753 = decodeString("");
    public static String text1754 = decodeString("");
    public static String text1755 = decodeString("");
    public static String text1756 = decodeString("");
    public static String text1757 = decodeString("");
    public static String text1758 = decodeString("");
    public static String text1759 = decodeString("");
    public static String text1760 = decodeString("");
    public static String text1761 = decodeString("");
    public static String text1762 = decodeString("");
    public static String text1763 = decodeString("");
    public static String text1764 = decodeString("");
    public static String text1765 = decodeString("");
    public static String text1766 = decodeString("");
    public static String text1767 = decodeString("");
    public static String text1768 = decodeString("");
    public static String text1769 = decodeString("");
    public static String text1770 = decodeString("");
    public static String text1771 = decodeString("");
    public static String text1772 = decodeString("");
    public static String text1773 = decodeString("");
    public static String text1774 = decodeString("");
    public static String text1775 = decodeString("");
    public static String text1777 = decodeString("");
    public static String text1778 = decodeString("");
    public static String text1779 = decodeString("");
    public static String text1780 = decodeString("");
    public static String text1781 = decodeString("");
    public static String text1782 = decodeString("");
    public static String text1783 = decodeString("");
    public static String text1784 = decodeString("");
    public static String text1785 = decodeString("");
    public static String text1786 = decodeString("");
    public static String text1787 = decodeString("");
    public static String text1788 = decodeString("");
    public static String text1789 = decodeString("");
    public static String text1790 = decodeString("");
    public static String text1791 = decodeString("");
    public static String text1792 = decodeString("");
    public static String text1793 = decodeString("");
    public static String text1794 = decodeString("");
    public static String text1795 = decodeString("");
    public static String text1796 = decodeString("");
    public static String text1797 = decodeString("");
    public static String text1798 = decodeString("");
    public static String text1799 = decodeString("");
    public static String text1800 = decodeString("");
    public static String text1801 = decodeString("");
    public static String text1802 = decodeString("");
    public static String text1803 = decodeString("");
    public static String text1804 = decodeString("");
    public static String text1805 = decodeString("");
    public static String text1806 = decodeString("");
    public static String text1807 = decodeString("");
    public static String text1808 = decodeString("");
    public static String text1809 = decodeString("");
    public static String text1810 = decodeString("");
    public static String text1811 = decodeString("");
    public static String text1812 = decodeString("");
    public static String text1813 = decodeString("");
    public static String text1814 = decodeString("");
    public static String text1815 = decodeString("");
    public static String text1816 = decodeString("");
    public static String text1817 = decodeString("");
    public static String text1818 = decodeString("");
    public static String text1819 = decodeString("");
    public static String text1820 = decodeString("");
    public static String text1821 = decodeString("");
    public static String text1822 = decodeString("");
    public static String text1823 = decodeString("");
    public static String text1824 = decodeString("");
    public static String text1825 = decodeString("");
    public static String text1826 = decodeString("");
    public static String text1827 = decodeString("");
    public static String text1828 = decodeString("");

	
	
	/**
	 * These follow the same rules as the groups above. The value the rest of the program reads is
	 * whatever the static block stored after asking the translator about this exact name.
	 */
	public static String _1829L = decodeString("");
	public static String _1830L = decodeString("");
	public static String _1831L = decodeString("");
	public static String _1832L = decodeString("");
	public static String _1898L = decodeString("");
	public static String _1899L = decodeString("");
	public static String _1900L = decodeString("");
	public static String _1901L = decodeString("");
	public static String _1902L = decodeString("");
	public static String _1903L = decodeString("");
	public static String _1904L = decodeString("");
	public static String _1905L = decodeString("");
	public static String _1906L = decodeString("");
	public static String _1907L = decodeString("");
	public static String _1908L = decodeString("");
	public static String _1909L = decodeString("");
	public static String _1910L = decodeString("");
	public static String _1911L = decodeString("");
	public static String _1912L = decodeString("");
	public static String _1913L = decodeString("");
	public static String _6118L = decodeString("");
	
	/**
	 * The hex-style names are ordinary identifiers and serve as translation keys like any other
	 * field, so a resource must use them with matching case, for example _0X8000FFFFL with
	 * uppercase X and digits and a final L.
	 */
	public static String _0X8000FFFFL = decodeString("");
	public static String _0X80004001L = decodeString("");
	public static String _0X8007000EL = decodeString("");
	public static String _0X80070057L = decodeString("");
	public static String _0X80004002L = decodeString("");
	public static String _0X80004003L = decodeString("");
	public static String _0X80070006L = decodeString("");
	public static String _0X80004004L = decodeString("");
	public static String _0X80004005L = decodeString("");
	public static String _0X80070005L = decodeString("");
	public static String _0X80000001L = decodeString("");
	public static String _0X80000002L = decodeString("");
	public static String _0X80000003L = decodeString("");
	public static String _0X80000004L = decodeString("");
	public static String _0X80000005L = decodeString("");
	public static String _0X80000006L = decodeString("");
	public static String _0X80000007L = decodeString("");
	public static String _0X80000008L = decodeString("");
	public static String _0X80000009L = decodeString("");
	public static String _0X8000000AL = decodeString("");
	
	/**
	 * Another group of hex-named fields, decoded at initialization and then passed through the
	 * translator under their own names.
	 */
	public static String _0X80004006L = decodeString("");
	public static String _0X80004007L = decodeString("");
	public static String _0X80004008L = decodeString("");
	public static String _0X80004009L = decodeString("");
	
	/**
	 * Lookup is by exact field name, so _0X8000400AL and a lowercase variant would be separate
	 * keys. Keep the uppercase spelling used throughout when adding entries.
	 */
	public static String _0X8000400AL = decodeString("");
	public static String _0X8000400BL = decodeString("");
	public static String _0X8000400CL = decodeString("");
	public static String _0X8000400DL = decodeString("");
	public static String _0X8000400EL = decodeString("");
	public static String _0X8000400FL = decodeString("");
	
	/**
	 * Decoded during initialization like the groups before it. Adding a field to this run needs no
	 * change to the static block, because that block finds fields by reflection.
	 */
	public static String _0X80004010L = decodeString("");
	public static String _0X80004011L = decodeString("");
	public static String _0X80004012L = decodeString("");
	public static String _0X80004013L = decodeString("");
	public static String _0X80004014L = decodeString("");
	public static String _0X80004015L = decodeString("");
	public static String _0X80004016L = decodeString("");
	public static String _0X80004017L = decodeString("");
	public static String _0X80004018L = decodeString("");
	public static String _0X80004019L = decodeString("");
	public static String _0X8000401AL = decodeString("");
	public static String _0X8000401BL = decodeString("");
	public static String _0X8000401CL = decodeString("");
	public static String _0X8000401DL = decodeString("");
	public static String _0X8000401EL = decodeString("");
	public static String _0X8000401FL = decodeString("");
	public static String _0X80004020L = decodeString("");
	public static String _0X80004021L = decodeString("");
	
	/**
	 * Continues the same scheme. None of these fields is read anywhere else in this class, so only
	 * their names and default texts affect this class's behaviour.
	 */
	public static String _0X80040000L = decodeString("");
	public static String _0X80040001L = decodeString("");
	public static String _0X80040002L = decodeString("");
	public static String _0X80040003L = decodeString("");
	public static String _0X80040004L = decodeString("");
	public static String _0X80040005L = decodeString("");
	public static String _0X80040006L = decodeString("");
	public static String _0X80040007L = decodeString("");
	public static String _0X80040008L = decodeString("");
	public static String _0X80040009L = decodeString("");
	public static String _0X8004000AL = decodeString("");
	public static String _0X8004000BL = decodeString("");
	public static String _0X8004000CL = decodeString("");
	public static String _0X8004000DL = decodeString("");
	public static String _0X8004000EL = decodeString("");
	public static String _0X8004000FL = decodeString("");
	public static String _0X80040010L = decodeString("");
	public static String _0X80040011L = decodeString("");
	public static String _0X80040012L = decodeString("");
	
	/**
	 * Same decode-then-translate sequence as above. The static block visits these fields no matter
	 * where they sit among the declarations.
	 */
	public static String _0X80040064L = decodeString("");
	public static String _0X80040065L = decodeString("");
	public static String _0X80040066L = decodeString("");
	public static String _0X80040067L = decodeString("");
	public static String _0X80040068L = decodeString("");
	public static String _0X80040069L = decodeString("");
	public static String _0X8004006AL = decodeString("");
	public static String _0X8004006BL = decodeString("");
	public static String _0X8004006CL = decodeString("");
	public static String _0X8004006DL = decodeString("");
	
	/**
	 * Two more keyed fields, handled by the same translation pass.
	 */
	public static String _0X80040110L = decodeString("");
	public static String _0X80040111L = decodeString("");
	
	/**
	 * A single field in its own group, treated exactly like the others by the reflective loop.
	 */
	public static String _0X80040140L = decodeString("");
	
	/**
	 * Same pattern. The blank lines between groups carry no meaning for the code.
	 */
	public static String _0X80040150L = decodeString("");
	public static String _0X80040151L = decodeString("");
	public static String _0X80040152L = decodeString("");
	public static String _0X80040153L = decodeString("");
	public static String _0X80040154L = decodeString("");
	public static String _0X80040155L = decodeString("");
   /**
    * Written as static public instead of public static. The modifier order is irrelevant in Java,
    * so these fields are still public static and still rewritten by the static block.
    */
   static public String _0X80040170L = decodeString("");
   static public String _0X80040180L = decodeString("");
   static public String _0X80040181L = decodeString("");
   static public String _0X800401A0L = decodeString("");
   static public String _0X800401A1L = decodeString("");
   static public String _0X800401C0L = decodeString("");
   static public String _0X800401C1L = decodeString("");
   static public String _0X800401C2L = decodeString("");
   static public String _0X800401C3L = decodeString("");
   static public String _0X800401C4L = decodeString("");
   static public String _0X800401C5L = decodeString("");
   static public String _0X800401D0L = decodeString("");
   static public String _0X800401D1L = decodeString("");
   static public String _0X800401D2L = decodeString("");
   static public String _0X800401D3L = decodeString("");
   static public String _0X800401D4L = decodeString("");
   static public String _0X800401E0L = decodeString("");
   static public String _0X800401E1L = decodeString("");
   static public String _0X800401E2L = decodeString("");
   static public String _0X800401E3L = decodeString("");
   static public String _0X800401E4L = decodeString("");
   static public String _0X800401E5L = decodeString("");
   static public String _0X800401E6L = decodeString("");
   static public String _0X800401E7L = decodeString("");
   static public String _0X800401E8L = decodeString("");
   static public String _0X800401E9L = decodeString("");
   static public String _0X800401EAL = decodeString("");
   static public String _0X800401EBL = decodeString("");
   static public String _0X800401ECL = decodeString("");
   static public String _0X800401EDL = decodeString("");
   static public String _0X800401EEL = decodeString("");
   static public String _0X800401EFL = decodeString("");
   static public String _0X800401F0L = decodeString("");
   static public String _0X800401F1L = decodeString("");
   static public String _0X800401F2L = decodeString("");
   static public String _0X800401F3L = decodeString("");
   static public String _0X800401F4L = decodeString("");
   static public String _0X800401F5L = decodeString("");
   static public String _0X800401F6L = decodeString("");
   static public String _0X800401F7L = decodeString("");
   static public String _0X800401F8L = decodeString("");
   static public String _0X800401F9L = decodeString("");
   static public String _0X800401FAL = decodeString("");
   static public String _0X800401FBL = decodeString("");
   static public String _0X800401FCL = decodeString("");
   static public String _0X800401FDL = decodeString("");
   static public String _0X800401FEL = decodeString("");
   static public String _0X800401FFL = decodeString("");
   /**
    * These names start with _0X0004 rather than _0X8, but the static block draws no distinction by
    * name. Only the String type decides whether a field is translated.
    */
   static public String _0X00040000L = decodeString("");
   static public String _0X00040001L = decodeString("");
   static public String _0X00040002L = decodeString("");
   static public String _0X00040100L = decodeString("");
   static public String _0X00040101L = decodeString("");
   static public String _0X00040102L = decodeString("");
   static public String _0X00040130L = decodeString("");
   static public String _0X00040140L = decodeString("");
   static public String _0X00040170L = decodeString("");
   static public String _0X00040171L = decodeString("");
   static public String _0X00040172L = decodeString("");
   static public String _0X00040180L = decodeString("");
   static public String _0X00040181L = decodeString("");
   static public String _0X00040182L = decodeString("");
   static public String _0X000401A0L = decodeString("");
   static public String _0X000401C0L = decodeString("");
   static public String _0X000401E2L = decodeString("");
   static public String _0X000401E4L = decodeString("");
   static public String _0X000401E5L = decodeString("");
   static public String _0X000401E6L = decodeString("");
   static public String _0X000401E7L = decodeString("");
   /**
    * Decoded and translated like the rest of the keyed fields.
    */
   static public String _0X80080001L = decodeString("");
   static public String _0X80080002L = decodeString("");
   static public String _0X80080003L = decodeString("");
   static public String _0X80080004L = decodeString("");
   static public String _0X80080005L = decodeString("");
   static public String _0X80080006L = decodeString("");
   static public String _0X80080007L = decodeString("");
   static public String _0X80080008L = decodeString("");
   static public String _0X80080009L = decodeString("");
   static public String _0X80080010L = decodeString("");
   static public String _0X80080011L = decodeString("");
   /**
    * Sits among the _0X8008 names but begins with _0X0008. Its key is its exact name, so a
    * resource entry must match that spelling.
    */
   static public String _0X00080012L = decodeString("");
   /**
    * Start of another run of keyed fields, each looked up by its own name.
    */
   static public String _0X80020001L = decodeString("");
   static public String _0X80020003L = decodeString("");
   static public String _0X80020004L = decodeString("");
   static public String _0X80020005L = decodeString("");
   static public String _0X80020006L = decodeString("");
   static public String _0X80020007L = decodeString("");
   static public String _0X80020008L = decodeString("");
   static public String _0X80020009L = decodeString("");
   static public String _0X8002000AL = decodeString("");
   static public String _0X8002000BL = decodeString("");
   static public String _0X8002000CL = decodeString("");
   static public String _0X8002000DL = decodeString("");
   static public String _0X8002000EL = decodeString("");
   static public String _0X8002000FL = decodeString("");
   static public String _0X80020010L = decodeString("");
   static public String _0X80020011L = decodeString("");
   /**
    * More keyed fields. Gaps in the hex sequence have no effect, because nothing here iterates
    * over codes numerically.
    */
   static public String _0X80028016L = decodeString("");
   static public String _0X80028018L = decodeString("");
   static public String _0X80028019L = decodeString("");
   static public String _0X8002801CL = decodeString("");
   static public String _0X8002801DL = decodeString("");
   static public String _0X80028027L = decodeString("");
   static public String _0X80028028L = decodeString("");
   static public String _0X80028029L = decodeString("");
   static public String _0X8002802AL = decodeString("");
   static public String _0X8002802BL = decodeString("");
   static public String _0X8002802CL = decodeString("");
   static public String _0X8002802DL = decodeString("");
   static public String _0X8002802EL = decodeString("");
   static public String _0X8002802FL = decodeString("");
   static public String _0X800288BDL = decodeString("");
   static public String _0X800288C5L = decodeString("");
   static public String _0X800288C6L = decodeString("");
   static public String _0X800288CFL = decodeString("");
   static public String _0X80028CA0L = decodeString("");
   static public String _0X80028CA1L = decodeString("");
   static public String _0X80028CA2L = decodeString("");
   static public String _0X80028CA3L = decodeString("");
   static public String _0X80029C4AL = decodeString("");
   static public String _0X80029C83L = decodeString("");
   static public String _0X80029C84L = decodeString("");
   /**
    * These continue into the commented group below and follow the same initialization steps.
    */
   static public String _0X80010001L = decodeString("");
   static public String _0X80010002L = decodeString("");
   static public String _0X80010003L = decodeString("");
   static public String _0X80010004L = decodeString("");
   static public String _0X80010005L = decodeString("");
   static public String _0X80010006L = decodeString("");


	// Messages for HRESULT codes, one field per code

	public static String _0X80010007L = 	decodeString("");

	/**
	 * Each field in this run is separated by a blank line, which has no effect. The tab between
	 * the equals sign and the call is only whitespace.
	 */
	public static String _0X80010008L =	decodeString("");

	public static String _0X80010009L = 	decodeString("");

	public static String _0X8001000AL =	decodeString("");

	public static String _0X8001000BL =	decodeString("");

	public static String _0X8001000CL =	decodeString("");

	public static String _0X8001000DL =	decodeString("");

	public static String _0X8001000EL =	decodeString("");

	public static String _0X8001000FL =	decodeString("");

	public static String _0X80010010L =	decodeString("");

	public static String _0X80010011L =	decodeString("");

	public static String _0X80010012L =	decodeString("");

	public static String _0X80010100L =	decodeString("");

	public static String _0X80010101L =	decodeString("");

	public static String _0X80010102L =	decodeString("");

	public static String _0X80010103L =	decodeString("");

	public static String _0X80010104L =	decodeString("");

	public static String _0X80010105L =	decodeString("");

	public static String _0X80010106L =	decodeString("");

	public static String _0X80010107L =	decodeString("");

	public static String _0X80010108L =	decodeString("");

	public static String _0X80010109L =	decodeString("");

	public static String _0X8001010AL =	decodeString("");

	public static String _0X8001010BL =	decodeString("");

	public static String _0X8001010CL =	decodeString("");

	public static String _0X8001010DL =	decodeString("");

	public static String _0X8001010EL =	decodeString("");

	public static String _0X8001010FL =	decodeString("");

	public static String _0X80010110L =	decodeString("");

	public static String _0X80010111L =	decodeString("");

	public static String _0X80010112L =	decodeString("");

	public static String _0X80010113L =	decodeString("");

	public static String _0X80010114L =	decodeString("");

	public static String _0X80010115L =	decodeString("");

	public static String _0X80010116L =	decodeString("");

	public static String _0X80010117L =	decodeString("");

	public static String _0X80010118L =	decodeString("");

	public static String _0X80010119L =	decodeString("");

	public static String _0X8001011AL =	decodeString("");

	public static String _0X8001011BL =	decodeString("");

	public static String _0X8001011CL =	decodeString("");

	public static String _0X8001011DL =	decodeString("");

	public static String _0X8001FFFFL =	decodeString("");

	/**
	 * Same decode-then-translate scheme for the _0X8009 run.
	 */
	public static String _0X80090001L =	decodeString("");

	public static String _0X80090002L =	decodeString("");

	public static String _0X80090003L =	decodeString("");

	public static String _0X80090004L =	decodeString("");

	public static String _0X80090005L =	decodeString("");

	public static String _0X80090006L =	decodeString("");

	public static String _0X80090007L =	decodeString("");

	public static String _0X80090008L =	decodeString("");

	public static String _0X80090009L =	decodeString("");

	public static String _0X8009000AL =	decodeString("");

	public static String _0X8009000BL =	decodeString("");

	public static String _0X8009000CL =	decodeString("");

	public static String _0X8009000DL =	decodeString("");

	public static String _0X8009000EL =	decodeString("");

	public static String _0X8009000FL =	decodeString("");

	public static String _0X80090010L =	decodeString("");

	public static String _0X80090011L =	decodeString("");

	public static String _0X80090012L =	decodeString("");

	public static String _0X80090013L =	decodeString("");

	public static String _0X80090014L =	decodeString("");

	public static String _0X80090015L =	decodeString("");

	public static String _0X80090016L =	decodeString("");

	public static String _0X80090017L =	decodeString("");

	public static String _0X80090018L =	decodeString("");

	public static String _0X80090019L =	decodeString("");

	public static String _0X8009001AL =	decodeString("");

	public static String _0X8009001BL =	decodeString("");

	public static String _0X8009001CL =	decodeString("");

	public static String _0X8009001DL =	decodeString("");

	public static String _0X8009001EL =	decodeString("");

	public static String _0X8009001FL =	decodeString("");

	public static String _0X80090020L =	decodeString("");

	public static String _0X80090021L =	decodeString("");

	/**
	 * Last run of hex-named fields, keyed like the others.
	 */
	public static String _0X800B0001L =	decodeString("");

	public static String _0X800B0002L =	decodeString("");

	public static String _0X800B0003L =	decodeString("");

	public static String _0X800B0004L =	decodeString("");

	public static String _0X800B0005L =	decodeString("");

	public static String _0X800B0006L =	decodeString("");

	public static String _0X800B0007L =	decodeString("");

	public static String _0X800B0008L =	decodeString("");

	public static String _0X800B0009L =	decodeString("");

	public static String _0X800B000AL =	decodeString("");

	public static String _0X800B000BL =	decodeString("");

	public static String _0X800B0100L =	decodeString("");

	public static String _0X800B0101L =	decodeString("");

	public static String _0X800B0102L =	decodeString("");

	
	/**
	 * From here the fields have descriptive names, but they are handled the same way. If one of
	 * them is passed as the message argument of a translate overload, its translated text is
	 * parsed as a MessageFormat pattern, so braces and apostrophes in that text change the output.
	 */
	public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD = decodeString("");
	public static String ATTEMPT_TO_RELEASE_NON_EXISTENT = decodeString("");
	public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES = decodeString("");
	public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER = decodeString("");
	public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE = decodeString("");
	public static String CALL_METHOD_ON_NONEXISTANT_IPID = decodeString("");
	public static String CANNOT_FIND_OBJECT_PROXY = decodeString("");
	public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS = decodeString("");
	public static String CANNOT_GET_JVM_VERSION_INFO = decodeString("");
	public static String CANNOT_HANDLE_COM_TYPE = decodeString("");
	public static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS = decodeString("");
	public static String CANNOT_USE_COM_OBJS = decodeString("");
	public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO = decodeString("");
	public static String COM_INTERFACE_NOT_SUPPORTED = decodeString("");
	public static String COM_OBJ_REFERENCE_VIA_IID = decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED = decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED_IN_RPC = decodeString("");
	/**
	 * Like all of these, CONFIG_BANNER keeps its decoded default if no translator is found,
	 * because the static block only rewrites fields when translator is not null.
	 */
	public static String CONFIG_BANNER = decodeString("");
	public static String CONNECTION_LISTENER_REJECTED_CONNECTION = decodeString("");
	public static String CONNECTION_POINT_CONTAINER_NOT_DEFINED = decodeString("");
	public static String COOKIE_NOT_DEFINED = decodeString("");
	public static String CREATE_INSTANCE_FAILED = decodeString("");
	public static String CREATE_INSTANCE_EXCEPTION = decodeString("");
	public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2 = decodeString("");
	public static String DELIBERATE_EXCEPTION = decodeString("");
	public static String DELIBERATE_EXCEPTION_TO_PRINT_STACK_TRACE = decodeString("");
	public static String DO_NOT_KNOW_HOW_TO_MARSHAL = decodeString("");
	public static String DOMAIN_USER_PASSWORD_INCORRECT = decodeString("");
	public static String ELEMENT_IN_DATE_ARRAY_IS_NULL = decodeString("");
	public static String ERROR_ACTIVATING = decodeString("");
	public static String ERROR_ATTEMPTING_TO_REM_ADD_REF = decodeString("");
	public static String ERROR_CALLING_INITIALIZE_COM = decodeString("");
	public static String ERROR_CLOSING_ALL_CONNECTIONS = decodeString("");
	public static String ERROR_GETTING_PARAMETERS = decodeString("");
	public static String ERROR_INITIALISING_NATIVE_AUTH_SERVICES = decodeString("");
	public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING = decodeString("");
	public static String ERROR_PERFORMING_SIMPLE_PING = decodeString("");
	public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING = decodeString("");
	public static String ERROR_READING_CUSTOM_MARSHALLED_IRECORDINFO = decodeString("");
	public static String ERROR_RELEASING_ALL_OBJ_REFS = decodeString("");
	public static String ERROR_RELEASING_BATCHED_OBJ_REFS = decodeString("");
	public static String ERROR_USING_INTROSPECTION_ON = decodeString("");
	public static String EXCEPTION_INVOKING_MEMBER = decodeString("");
	public static String EXCEPTION_RELEASING_NATIVE_OBJ_REF = decodeString("");
	public static String EXCEPTION_START_OXID_RESOLVER = decodeString("");
	public static String EXPECTED_ACCEPTANCE_BUT_GOT = decodeString("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT = decodeString("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT_WHEN_CHANGING_CONTEXT = decodeString("");
	public static String EXPECTED_BIND_BUT_GOT = decodeString("");
	public static String EXPECTED_BIND_ACK_BUT_GOT = decodeString("");
	public static String EXPECTED_BIND_ACK_BUT_RECEIVED_PDU = decodeString("");
	public static String EXPECTED_REQUEST_BUT_GOT = decodeString("");
	public static String EXPECTED_RESPONSE_BUT_GOT = decodeString("");
	public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT = decodeString("");
	public static String FAILED_TO_CONNECT_TO_HOST = decodeString("");
	public static String FAILED_TO_GET_DRAWING_SURFACE_INFO = decodeString("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_INVOCATION = decodeString("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY = decodeString("");
	public static String FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY = decodeString("");
	public static String FAILED_TO_RELEASE = decodeString("");
	public static String FIELD_NOT_FOUND_IN_STRUCT_CLASS = decodeString("");
	public static String FIND_CONNECTION_POINT_FAILED_ON = decodeString("");
	public static String FORWARD_DECLARED_ALL_TYPES_DEFINED = decodeString("");
	public static String GET_NONEXISTENT_PORT_FROM_STRING_BINDING = decodeString("");
	public static String HOST_NAME_AND_PORT_NUMBER_MISSING = decodeString("");
	public static String HOST_UNRECOGNIZED = decodeString("");
	public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED = decodeString("");
	public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED = decodeString("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER = decodeString("");
	public static String IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID = decodeString("");
	public static String IDISPATCH_INVOKE_ERROR_IN_RESPONSE = decodeString("");
	public static String IDISPATCH_INVOKE_FOR_AN_EVENT = decodeString("");
	public static String IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER = decodeString("");
	public static String IDISPATCH_INVOKE_MEMBER_NOT_FOUND = decodeString("");
	public static String IDISPATCH_INVOKE_NO_MEMBER_WITH_ID = decodeString("");
	public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String IF_JAVA_VER_1_4_PUT_JRE_BIN_ON_SYS_PATH = decodeString("");
	public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY = decodeString("");
    public static String IREM_UNKNOWN_IID_NOT_SUPPORTED = decodeString("");
    public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
    public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
    public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String INCOMPATIBLE_VERSIONS_FOR_DISPATCH = decodeString("");
    public static String INITIALIZE_FAILED = decodeString("");
    public static String INITIALIZING_AUTH_EXCEPTION = decodeString("");
    public static String INSTANCIATE_CLASS_IN_UNREGISTERED_JVM = decodeString("");
    public static String INTERFACE_DESC_EXCEPTION = decodeString("");
    public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS = decodeString("");
    public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS = decodeString("");
    public static String INTERFACE_DESC_INTERNAL_ERROR = decodeString("");
    public static String INTERFACE_IS_NULL = decodeString("");
    public static String INTERFACE_NOT_SUPPORTED = decodeString("");
    public static String INTERNAL_ERROR_ON = decodeString("");
    /**
     * These product and version texts are translated under their own keys, independently of
     * CONFIG_VERSION, which was built earlier from ROOT_VERSION and SB_VERSION.
     */
    public static String INTERNAL_VERSION = decodeString("");
    public static String INVALID_LICENSE = decodeString("");
    public static String INVALID_NAME = decodeString("");
    public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = decodeString("");
    public static String INVALID_USE_OF_NULL_AUTH = decodeString("");
    public static String INVOKE = decodeString("");
    public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = decodeString("");
    public static String IO_EXCEPTION_READING_FROM_SOCKET = decodeString("");
    public static String IS = decodeString("");
    public static String JAVA_CLASS_NOT_SPECIFIED = decodeString("");
    public static String KEY_CANNOT_BE_SPECIFIED = decodeString("");
    public static String LICENSE = decodeString("");
    public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = decodeString("");
    public static String MARSHALLER_CANNOT_GET_FIELD = decodeString("");
    public static String MARSHALLER_CANNOT_SET_FIELD = decodeString("");
    public static String MARSHALLER_CANNOT_SET_VALUE = decodeString("");
    public static String METHOD_CANNOT_USE_IN_DCOM_MODE = decodeString("");
    public static String MISMATCH_GETTING_VT = decodeString("");
    public static String MISMATCH_GETTING_VT_VARIANT = decodeString("");
    public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = decodeString("");
    public static String NATIVE_OBJECT_REF_VIA_IID = decodeString("");
    public static String NBT_SESSION_REQUEST_FAILED = decodeString("");
    public static String NEGOTIATE_REQUEST_FAILED = decodeString("");
    public static String NO_AUTHENTICATION = decodeString("");
    public static String NON_DISPATCH_METHOD_INVOKED = decodeString("");
    public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = decodeString("");
    public static String NO_PPCP_IN_RESPONSE = decodeString("");
    public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = decodeString("");
    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = decodeString("");
    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = decodeString("");
    public static String NO_QI_RESULT = decodeString("");
    public static String NO_QI_RESULTS_IN_RESPONSE = decodeString("");
    public static String NO_SUCH_METHOD = decodeString("");
    public static String NO_SUCH_PROPERTY = decodeString("");
    public static String NOT_ENOUGH_DATA_IN_PDU = decodeString("");
    public static String OBJECT_EXPORTER_IPID_IS = decodeString("");
    public static String OBJECT_IS_NOT_REMOTE_OBJECT = decodeString("");
    public static String OBJECT_NOT_FOUND = decodeString("");
    public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = decodeString("");
    public static String OBJ_REF_MEOW_NOT_FOUND = decodeString("");
    public static String OBJREF_SIG_NOT_FOUND = decodeString("");
    public static String PARAMETER_IS_NULL = decodeString("");
    public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = decodeString("");
    public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = decodeString("");
    public static String PARAMETER_NOT_A_NUMBER = decodeString("");
    public static String PARAMETER_SHOULD_NOT_BE_NULL = decodeString("");
    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = decodeString("");
    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = decodeString("");
    public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = decodeString("");
    public static String PDU_HEADER_LARGER_THAN_BODY = decodeString("");
    public static String PING_CHECKER_HAS_DIED = decodeString("");
    public static String PRODUCT_NAME = decodeString("");
    public static String PRODUCT_VERSION_IS = decodeString("");
    public static String PROXY_NOT_FOUND_OR_NOT_CREATED = decodeString("");
    public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = decodeString("");
    public static String RECEIVED_A_REQUEST_WITH_NO_IPID = decodeString("");
    public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = decodeString("");
    public static String RECEIVED_ON = decodeString("");
    public static String REDUCED_LOGGING = decodeString("");
    public static String RELEASER_GOT_EXCEPTION = decodeString("");
    public static String REM_OBJECT_EXPORTER_TO_STRING = decodeString("");
    public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = decodeString("");

    /**
     * The blank lines between these declarations are layout only. Each field still gets one
     * decodeString call and one pass through the translator.
     */
    public static String RPC_PROTOCOL_ERROR = decodeString("");

    public static String RPC_BIND_PROTOCOL_ERROR = decodeString("");

    public static String RPC_EXPECTED_BIND_BUT_GOT = decodeString("");

    public static String RPC_BIND_ERROR = decodeString("");

    public static String RESPONSE_LENGTH_WAS_NOT_ONE = decodeString("");

    public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decodeString("");

    public static String RESPONSE_STATUS_NOT_OK = decodeString("");

    public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = decodeString("");

    public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = decodeString("");

    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = decodeString("");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decodeString("");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decodeString("");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decodeString("");

    public static String EXECUTOR_UNEXPECTED_ERROR = decodeString("");

    public static String RPC_CONNECTION_HANDLER_SEND_FAILED = decodeString("");

    public static String RPC_FAULT_RECEIVED = decodeString("");

    public static String UNEXPECTED_INVOKING = decodeString("");

    public static String UNEXPECTED_USING = decodeString("");

    public static String UNEXPECTED = decodeString("");

    public static String UNIMPLEMENTED_INVOCATION = decodeString("");

    public static String UNIMPLEMENTED = decodeString("");

    public static String UNEXPECTED_ERROR_INVOKING = decodeString("");

    public static String WRAPPER_AROUND = decodeString("");

    /**
     * Like every field in this file, this is only a string holder. Nothing in this class reads it,
     * so its effect depends entirely on the code that uses it.
     */
    public static String UNABLE_TO_CREATE_LOG_FILE = decodeString("");

    /**
     * Read by the static block's catch clause to build the failure message. If translation fails
     * partway, this field holds either its decoded default or its translated text, depending on
     * whether the loop had already reached it.
     */
    public static String INTERNAL_ERROR_TRANSLATING = decodeString("");

    public static String TERMINATING_WITH_EXCEPTION = decodeString("");

    public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decodeString("");

    public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decodeString("");

    public static String TKIND_NOT_SUPPORTED = decodeString("");

    public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decodeString("");

    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = decodeString("");

    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");

    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decodeString("");

    public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decodeString("");

    public static String TOO_MANY_DIMENSIONS = decodeString("");

    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString("");

    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decodeString("");

    public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decodeString("");

    public static String UNABLE_TO_RECEIVE_CALLS = decodeString("");

    public static String THREW_NULL_POINTER_EXCEPTION = decodeString("");

    public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decodeString("");

    public static String UNADVISE_ON_AND_GAVE_ERROR = decodeString("");

    public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decodeString("");

    public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decodeString("");

    public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decodeString("");

    public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decodeString("");

    public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decodeString("");

    public static String TOO_MANY_SECURITY_BINDINGS = decodeString("");

    public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decodeString("");

    public static String SECURITY_EXCEPTION_OPENING_SOCKET = decodeString("");

    public static String TOO_MANY_STRING_BINDINGS = decodeString("");

    public static String REM_OXID_RESOLVER_TO_STRING = decodeString("");

    public static String STRUCTURE_NULL_ON_SECOND_PASS = decodeString("");

    public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");

    public static String UNKNOWN_ALIGNMENT_FOR = decodeString("");

    public static String UNKNOWN_COM_INTERFACE = decodeString("");

    public static String UNKNOWN_STRUCT_UUID = decodeString("");

    public static String UNKNOWN_STRUCT_CLASS = decodeString("");

    public static String VARIANT_NOT_SUPPORTED = decodeString("");

    public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decodeString("");

    public static String UNCLAIMED_POINTER_IDS = decodeString("");

    public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decodeString("");

    public static String UNEXPECTED_ERROR_AT_STAGE = decodeString("");

    /**
     * Has no initializer, so it is still null when the translator's initializer runs. That
     * initializer and the static block both fill it lazily with Messages.class through the same
     * conditional. Giving it an explicit initializer would not change the result, because it is
     * declared before translator.
     */
    static Class resourceClass;

    /**
     * Also starts null and is set to TextTranslate.class the first time the translator's
     * initializer evaluates its conditional. It is passed as the second argument to Manager.get
     * and is not read again in this class.
     */
    static Class translateImpl;

    /** A static reference to a translator */
    private static Translate translator = (Translate) Manager.get(
            (resourceClass == null ? (resourceClass = Messages.class) : resourceClass),
            (translateImpl == null ? (translateImpl = TextTranslate.class) : translateImpl));

    /**
     * Placed after every string field and after the translator, so it runs only once all defaults
     * are decoded and Manager.get has returned. Moving it higher would make Field.get return null
     * for later fields, which the instanceof test then skips, leaving those fields untranslated.
     */
    static
    {
        // When Manager.get returns null, the whole pass is skipped and every field keeps the value
        // its own initializer gave it.
        if (translator != null)
        {
            // Any exception from reflection or from the translator stops the loop at the field
            // being processed. Fields already visited keep their translated text, and the rest
            // keep their defaults, until the throw below ends initialization.
            try
            {
                // getDeclaredFields returns every field declared in this class, including private
                // ones such as translator and the Class fields, in an unspecified order. The order
                // does not matter because each field is read and written on its own.
                Field[] fields = (resourceClass == null ? (resourceClass = Messages.class) : resourceClass).getDeclaredFields();
                // The counter is declared before the loop so that the loop's init clause can hold
                // the skip flag instead.
                int i = 0;
                // when the flag is set, the first field is processed before the bounds check
                for (boolean skipCheck = Dispatch.skipFirstCheck; skipCheck || i < fields.length; i++)
                {
                    // Clearing the flag at the top of the body means only the first pass can
                    // bypass the bounds test. Every later pass is checked normally against
                    // fields.length.
                    skipCheck = false;
                    // Note we use the name of the field as the key into the
                    // resource, not the text.
                    String fieldname = fields[i].getName();
                    // Passing null works because every field here is static, and code inside this
                    // class may read its own private fields without setAccessible.
                    Object value = fields[i].get(null);
                    // The test is false for null values and for non-String fields such as
                    // resourceClass, translateImpl and translator, so those are left untouched.
                    if (value instanceof String)
                    {
                        String text = (String) value;
                        // The translator's result replaces the field's value for the rest of the
                        // run. Field.set throws IllegalAccessException on a final field, so a
                        // string field declared final here would land in the catch below and fail
                        // class initialization.
                        fields[i].set(null, translator.textOf(fieldname, text));
                    }
                }
            }
            catch (Exception e)
            {
                // An unchecked exception escaping a static initializer becomes an
                // ExceptionInInitializerError for whichever code first touched this class. Later
                // uses then get NoClassDefFoundError, so a failure here makes every message field
                // unusable.
                throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
            }
        }
    };

    /**
     * translate a simple object
     * 
     * @param message
     *            the message being translated
     * @param object
     *            the object with which it is being formatted. If formatting
     *            with it fails then an empty string is used.
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, Object object)
    {
        // Formats message with one argument placed at index 0, so a pattern such as "value {0}"
        // receives the object. A null object is printed by MessageFormat as the text null.
        try
        {
            // MessageFormat calls toString on a plain object argument, so an object whose toString
            // throws makes this call fail and sends control to the fallback below.
            return MessageFormat.format(message, (new Object[]
            {
                object
            }));
        }
        catch (Exception e)
        {
            // The fallback formats the same pattern with an empty string at index 0. If the
            // pattern itself is malformed, this second call throws as well, and that exception
            // reaches the caller.
            String temp = new String("");
            // Unlike the first call, nothing guards this call, so only failures tied to the
            // argument are absorbed by the fallback.
            return MessageFormat.format(message, (new Object[]
            {
                temp
            }));
        }
    }

    /**
     * translate a simple boolean
     * 
     * @param message
     *            the message being translated
     * @param object
     *            the object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, boolean object)
    {
        // The primitive is wrapped so that MessageFormat can take it as an Object. For example,
        // translate("flag {0}", true) yields "flag true".
        return MessageFormat.format(message,
                (new Object[]
                {
                    new Boolean(object)
                }));
    }

    /**
     * translate a simple integer
     * 
     * @param message
     *            the message being translated
     * @param object
     *            the object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, int object)
    {
        // A Number argument without an explicit format is rendered through the default locale's
        // NumberFormat, so in an English locale 12345 with the pattern "count {0}" yields "count
        // 12,345", with the grouping separator.
        return MessageFormat.format(message,
                (new Object[]
                {
                    new Integer(object)
                }));
    }

    /**
     * translate a simple pair of integers
     * 
     * @param message
     *            the message being translated
     * @param o1
     *            the first object with which it is being formatted
     * @param o2
     *            the second object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, int o1, int o2)
    {
        // The two values go to indices 0 and 1, so the pattern "{0} of {1}" with 3 and 7 yields "3
        // of 7". Each value is formatted as a Number, so locale grouping applies here too.
        return MessageFormat.format(message,
                (new Object[]
                {
                        new Integer(o1), new Integer(o2)
                }));
    }

    /**
     * translate a simple pair of objects
     * 
     * @param message
     *            the message being translated
     * @param o1
     *            the first object with which it is being formatted
     * @param o2
     *            the second object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, Object o1, Object o2)
    {
        // The objects fill indices 0 and 1. Unlike the single-object overload, there is no
        // fallback here, so an exception from formatting either object reaches the caller.
        return MessageFormat.format(message, (new Object[]
        {
                o1, o2
        }));
    }

    /**
     * translate a simple array of objects
     * 
     * @param message
     *            the message being translated
     * @param objects
     *            the objects with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, Object[] objects)
    {
        // The array is handed to MessageFormat as is. A placeholder whose index has no element, or
        // any placeholder when the array is null, stays in the output as written, so "{0} of {1}"
        // with a one-element array of "a" yields "a of {1}".
        return MessageFormat.format(message, objects);
    }

    /**
     * Resolves a class by its fully qualified name using Class.forName, which uses the class
     * loader of this class and initializes the named class.
     */
    static Class classForName(String cn)
    {
        try
        {
            // Any static initializer of the named class runs during this call, so errors raised
            // there come out of this method.
            return Class.forName(cn);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // carries the original message, so callers need no throws clause. The original
            // exception is not attached as the cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Turns an encoded literal into its text by XOR-ing each character with one of five fixed
     * values, picked in rotation by the character's position. XOR with the same value undoes
     * itself, so running the result through this method again returns the input.
     */
    private static String decodeString(String s)
    {
        // toCharArray gives a fresh array, so changing y in place never touches the argument
        // string.
        char[] y = s.toCharArray();
        // The loop visits each character exactly once, so the result always has the same length as
        // the input.
        int m = y.length;
        // Each character is transformed using only its own value and its index, so the characters
        // do not affect one another.
        for (int i = 0; i < m; i++)
        {
            int mask;
            // The mask repeats every five characters: index 7 gives 7 % 5 = 2 and takes the case 2
            // value, and index 10 gives 0 and takes the case 0 value again. A change to any case
            // value therefore changes every fifth character.
            switch (i % 5)
            {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 65;
                    break;
            }
            // XOR of a char with an int gives an int. The cast back to char keeps the low 16 bits,
            // which suffices here because every mask fits in the low byte.
            y[i] = (char) (y[i] ^ mask);
        }
        // Builds a new String from the transformed array, which becomes the field's default text
        // before translation.
        return new String(y);
    }
    
}
