/*
 * Static helpers for converting between strings, numbers, hex text, byte arrays and packed date
 * bytes, plus time-of-day arithmetic, delimiter parsing, HTTP requests, URL downloads, file MD5
 * and ZIP/GZIP handling. Most conversions come in pairs: a getXFromY name delegates to an xToY or
 * yToX worker, so either name gives the same result. The parsing helpers swallow format errors and
 * return 0, an empty string or an empty array instead of throwing. The network and file helpers
 * differ in how they report failure: some return a flag, some return a result map, and some let
 * the exception reach the caller. Nearly all methods are static and keep no state between calls.
 */
package at.clockwork.utility

import groovy.transform.CompileStatic

import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.logging.Logger
import java.util.zip.GZIPInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import javax.net.ssl.HttpsURLConnection

import wslite.rest.RESTClient
import wslite.rest.Response

@CompileStatic
class ToolsService
{

void logMethoden(Map infos)
{
  Logger.getLogger("")
  String parameter1 = ""
  String parameter2 = ""
  if ( infos?.get("parameter1")?.getClass() == "String" ) parameter1 = ((String) infos.get("parameter1")).substring(0, Math.min(((String) infos.get("parameter1")).size(), 250))
  if ( infos?.get("parameter2")?.getClass() == "String" ) parameter2 = ((String) infos.get("parameter1")).substring(0, Math.min(((String) infos.get("parameter2")).size(), 250))
}

// <><>><><>><><>><><>><><>><><><>< 
// <>                  DATE        
// <><>><><>><><>><><>><><>><><><><

static Date getDateFromMiliseconds(Long miliseconds)
{
  // Delegates to milisecondsToDate, like the other getX aliases in this class.
  return(milisecondsToDate(miliseconds))
}

static Date milisecondsToDate(Long miliseconds)
{
  // Shifts the input by the fixed offset before building the Date, so an input of 62135596800000
  // yields the Java epoch and an input of 0 yields the instant the trailing comment names.
  return(new Date(miliseconds-62135596800000))

  // 0001-01-01 00:00:00
  // -62135596800000
}

static Date getDateFromString(String dateString, String format)
{
  return(stringToDate(dateString, format))
}

static Date stringToDate(String dateString, String format)
{
  // Null or empty text, or a null or empty pattern, returns null before any formatter is built.
  if ( !dateString || dateString.size()==0 || !format || format.size()==0 ) return null
  SimpleDateFormat dateFormat = new SimpleDateFormat(format)
  // When the text is shorter than the pattern, trailing '0' characters are appended up to the
  // pattern length. For example, a 12-letter pattern with 8 characters of input gets four zeros,
  // so trailing hour and minute fields parse as zero.
  if ( format.size()>dateString.size() )
  {
    dateString = dateString.padRight(format.size(), "0")
  }
  // Text that still does not match the pattern makes SimpleDateFormat throw a ParseException,
  // which is not caught here.
  Date date = dateFormat.parse(dateString)

  return(date)
}

void printlnMap(Map map)
{
  map.each{ key, value -> Log.printToStdout("Key: $key, Value: $value") }
}

static String minToString(Integer minuten)
{
  // Whole hours come from truncating the quotient, and the remainder is padded to two digits: 125
  // becomes 2.08, then 2, with remainder 5, giving "2:05".
  return((minuten/60).toInteger().toString() + ":" + (minuten%60).toString().padLeft(2, "0"))
}

static String dateToString(Date datum)
{
  return(datum.format("yyyyMMdd"))
}

static Integer newInteger(Integer value)
{
  // The boxed and primitive overloads let callers pass either form; this one returns its argument
  // unchanged.
  return(value)
}

static Integer newInteger(int value)
{
  return(value)
}

static Integer newInteger(Double value)
{
  return((Integer) value)
}

static Integer newInteger(double value)
{
  return((Integer) value)
}

static Integer newInteger(Long value)
{
  return((Integer) value)
}

static Integer newInteger(long value)
{
  return((Integer) value)
}

static Integer newInteger(String value)
{
  // Zero is the fallback for text that cannot be parsed.
  Integer i=0
  // The text is trimmed first, so " 42 " gives 42; null or non-numeric text throws
  // NumberFormatException, which is swallowed, leaving 0.
  try{i= new Integer(value?.trim())}
  catch(NumberFormatException e){}

  return(i)
}

static Long newLong(Long value)
{
  return(value)
}

static Long newLong(long value)
{
  return(value)
}

static Long newLong(Double value)
{
  return((Long) value)
}

static Long newLong(double value)
{
  return((Long) value)
}

static Long newLong(Integer value)
{
  return((Long) value)
}

static Long newLong(int value)
{
  return((Long) value)
}

static Long newLong(String value)
{
  Long l=0L
  // Same scheme as newInteger(String): the text is trimmed, and null or unparseable input yields
  // 0L.
  try{l = new Long(value?.trim())}
  catch(NumberFormatException e){}

  return(l)
}

static Double newDouble(Double value)
{
  return(value)
}

static Double newDouble(double value)
{
  return(value)
}

static Double newDouble(Integer value)
{
  return((Double) value)
}

static Double newDouble(int value)
{
  return((Double) value)
}

static Double newDouble(Long value)
{
  return((Double) value)
}

static Double newDouble(long value)
{
  return((Double) value)
}

static Double newDouble(String value)
{
  Double d=0.0d
  try
  {
    // Commas become dots, so "3,5" parses as 3.5; text such as "1.234,5" becomes "1.234.5", fails,
    // and leaves 0.0.
    value = value?.trim()?.replaceAll(",", ".")
    d = value.toDouble()
  }
  catch(Exception e){}

  return(d)
}

static boolean newBoolean(Boolean value)
{
  return(value)
}

static boolean newBoolean(boolean value)
{
  return(value)
}

static boolean newBoolean(String value)
{
  boolean b = false
  String s = value?.trim()

  // Only the six listed spellings give true; "yes", "TrUe", null and anything else fall to the
  // default and give false.
  switch ( s )
  {
    case['t','true','T','True','TRUE', '1']:
    b = true
    break

    case['f','false','F','False','FALSE', '0']:
    b = false
    break

    default:
    b = false
    break
  }
  return(b)
}

static Double getDoubleValue(double value)
{
  return(toDoubleValue(value))
}

static Double toDoubleValue(double value)
{
	Double d = 0.0d

	// Any value equal to zero keeps the initial 0.0; every other value is boxed unchanged.
	if ( value!=0.0 ) d = value

	return(d)
}

static byte[] newByteArray(String string)
{
  // Null or empty text returns a new zero-length array.
  if ( !string ) return new byte[0]

  // The result holds the platform-charset encoding of the text, byte for byte, in a new array.
  byte[] byteArray = string.getBytes()

  return(byteArray)
}

static byte[] newByteArray(String string1, String string2)
{
  // When one side is empty, the other side's bytes are returned directly rather than copied into a
  // combined array.
  if ( !string1 && !string2 ) return new byte[0]
  if ( !string1 ) return(string2.getBytes())
  if ( !string2 ) return(string1.getBytes())

  // The combined array holds the first string's bytes followed by the second's.
  byte[] byteArray = newByteArray(string1.getBytes(), string2.getBytes())

  return(byteArray)
}

static byte[] newByteArray(String string, byte[] byteArray1, byte... byteArray2)
{
  // Builds the result in three steps: the string's bytes, then byteArray1 appended, then
  // byteArray2 appended.
  byte[] resultByteArray1 = newByteArray(string)
  byte[] resultByteArray2 = newByteArray(resultByteArray1, byteArray1)
  byte[] resultByteArray3 = newByteArray(resultByteArray2, byteArray2)

  return(resultByteArray3)
}

static byte[] newByteArray(byte[] byteArray1, byte... byteArray2)
{
  // When one array is null or empty, the other array object itself is returned, so later writes to
  // the result also change the caller's array.
  if ( !byteArray1 && !byteArray2 ) return new byte[0]
  if ( !byteArray1 ) return(byteArray2)
  if ( !byteArray2 ) return(byteArray1)

  byte[] byteArray = new byte[byteArray1.size() + byteArray2.size()]
  // First array at offset 0, second directly after it; a 2-byte and a 3-byte input give a 5-byte
  // result.
  System.arraycopy(byteArray1, 0, byteArray, 0, byteArray1.size())
  System.arraycopy(byteArray2, 0, byteArray, byteArray1.size(), byteArray2.size())

  return(byteArray)
}

/**
 * Vergleicht 2 byte[]
 *
 * @param a erstes byte[]
 * @param b zweites byte[]
 * @return true wenn beide byte[] gleich sind, false wenn sie nicht gleich sind
 */
static boolean equals(byte[] a, byte... b)
{
  // A null array counts as length 0, so null and an empty array compare as equal.
  int sizeA = (a != null) ? a.size() : 0
  int sizeB = (b != null) ? b.size() : 0
  if ( sizeA != sizeB ) return(false)
  // After the lengths match, both being zero means equal without indexing a possibly null array.
  if ( ( sizeA==0 ) && ( sizeB==0 ) ) return(true)

  for ( int i in 0 ..< a.size() )
  {
    if ( a[i] != b[i] ) return(false)
  }

  return(true)
}

static int getIntegerFromHexString(String hexString)
{
  return(hexStringToInt(hexString))
}

/**
 * Wandelt einen HexString in einen Integer um.
 * z.B.: "0017" ==> 23
 *
 * @param hexString HexString
 * @return Integer
 */
static int hexStringToInt(String hexString)
{
  int i = 0
  try
  {
    // Parses base 16; null, empty or invalid text (or a value beyond int range) is swallowed and
    // gives 0.
    i = Integer.parseInt(hexString, 16)
  }
  catch ( Exception e )
  {}
  return(i)
}

static int getIntegerFromByteArray(byte... bytes)
{
  return(byteArrayToInt(bytes))
}

/**
 * Byte-Array (vorzeichenlos, hoechstwertiges Byte zuerst) in Int umwandeln
 * Beispiel: bArray = {3, 8} ==> 776
 * 3 * 256 hoch 1 erg.: 768 + 8 * 256 hoch 0 erg.: 8 = 776
 *
 * @param bytes Byte-Array
 * @return Int
 */
static int byteArrayToInt(byte... bytes)
{
  int i = 0
  for ( int j in 0 ..< bytes.size() )
  {
    // Each byte is read unsigned and weighted by 256 to the power of its distance from the last
    // byte, so the first byte is most significant.
    i += (int) (Byte.toUnsignedInt(bytes[j]) * (256 ** ( bytes.size() - j-1 )))
  }
  return(i)
}

static long getLongFromHexString(String hexString)
{
  return(hexStringToLong(hexString))
}

/**
 * Wandelt einen HexString in einen Long um.
 * z.B.: "0017" ==> 23
 *
 * @param hexString HexString
 * @return Long
 */
static long hexStringToLong(String hexString)
{
  long l = 0l
  try
  {
    // Same as hexStringToInt but over the long range; invalid input gives 0.
    l = Long.parseLong(hexString, 16)
  }
  catch ( Exception e )
  {}

  return(l)
}

static String getHexStringFromByteArray(byte... bytes)
{
  return(byteArrayToHexString(bytes))
}

/**
 * Byte-Array in einen Hex-String wandeln <br>
 * Beispiel: [35, 35, 35] wird zu "232323"
 *
 * @param bytes Uebergabe-Parameter des zu wandelnden Byte-Arrays
 * @return String konvertiertes Byte-Array als Hex-String
 */
static String byteArrayToHexString(byte... bytes)
{
  // Null input gives an empty string, and an empty array also yields "".
  if ( bytes == null ) return ""

  StringBuffer hexString = new StringBuffer()

  try
  {
    for ( int j in 0 ..< bytes.size() )
    {
      // A negative byte widens to a negative int whose hex form is eight digits, for example
      // "ffffff80" for -128.
      String h = Integer.toHexString(bytes[j])
      // Keeping the last two digits recovers the byte's own value, so -128 gives "80".
      if ( h.length() > 2 ) h = h.substring(h.length() - 2)
      // Values below 16 get a leading zero, so 5 gives "05" and [-128, 5] gives "8005".
      if ( h.length() == 1 ) hexString.append("0")

      hexString.append(h)
    }
  }
  catch ( Exception e )
  {
    e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each { element -> println(element) }
  }

  // The hex digits are upper-cased on return.
  return(hexString?.toString()?.toUpperCase())
}

static String getHexStringFromInteger(int value, int length)
{
  return(intToHexString(value, length))
}

static String intToHexString(int value, int length)
{
  String hexString = intToHexString(value)
  // Pads with zeros on the left but never truncates: 255 with length 4 gives "00FF", while -1 with
  // length 4 stays "FFFFFFFF".
  if ( hexString.size() < length ) hexString = hexString.padLeft(length, "0")

  return(hexString.toUpperCase())
}

static String getHexStringFromInteger(int value)
{
  return(intToHexString(value))
}

static String intToHexString(int value)
{
  // Negative values come out as two's complement, for example -1 gives "FFFFFFFF".
  return(Integer.toHexString(value).toUpperCase())
}

static String getHexStringFromLong(long value, int length)
{
  return(longToHexString(value, length))
}

static String longToHexString(long value, int length)
{
  String hexString = longToHexString(value)
  // Same padding rule as intToHexString(int, int), over the long range.
  if ( hexString.size() < length ) hexString = hexString.padLeft(length, "0")

  return(hexString.toUpperCase())
}

static String getHexStringFromLong(long value)
{
  return(longToHexString(value))
}

static String longToHexString(long value)
{
  return(Long.toHexString(value).toUpperCase())
}

static String getWellReadableHexString(String hexString)
{
  int len            = hexString.size()
  String text        = ""

  // An odd length gets a leading zero so the pairs align from the right: "ABC" becomes "0ABC".
  if ( (len % 2) != 0 ) hexString = "0" + hexString
  for ( int counter = 0; counter < hexString.size(); counter += 2 )
  {
    if ( text.size() > 0 ) text += " "
    // Appends each two-character pair, separated by spaces, so "0ABC" gives "0A BC".
    text += hexString[counter..counter+1]
  }

  return(text)
}

static String getStringFromByteArray(byte... bytes)
{
  return(byteArrayToString(bytes))
}

/**
 * Byte-Array in einen String wandeln
 *
 * @param bytes Uebergabe-Parameter des zu wandelnden Byte-Arrays
 * @return String konvertiertes Byte-Array als String
 */
static String byteArrayToString(byte... bytes)
{
  if ( bytes == null ) return ""

  // Decodes with the platform default charset.
  return(new String(bytes))
}

static String getStringFromByteArray(byte[] bytes, String charSet)
{
  return(byteArrayToString(bytes, charSet))
}

/**
 * Byte-Array in einen String wandeln
 * 'UTF-8' 'Cp1252' 'cp850'
 *
 * @param bytes   Uebergabe-Parameter des zu wandelnden Byte-Arrays
 * @param charSet Zeichensatz (z.B. 'cp850')
 * @return String konvertiertes Byte-Array als String
 */
static String byteArrayToString(byte[] bytes, String charSet)
{
  if ( bytes == null ) return ""
  // A null charset name yields an empty string instead of falling back to a default charset.
  if ( charSet == null ) return ""

  // An unknown charset name throws UnsupportedEncodingException to the caller.
  return(new String(bytes, charSet))
}

static byte[] getByteArrayFromHexString(String hexString)
{
  return(hexStringToByteArray(hexString))
}

/**
 * wandelt HexString in ByteArray um
 *
 * @param String hexString HexString
 * @return byte-Array der uebergebenen Werte
 */
static byte[] hexStringToByteArray(String hexString)
{
  int len        = hexString.size()
  int i          = 0
  int j          = 0
  // Two hex digits per byte: "0A1B" yields a 2-byte array.
  byte[] output  = new byte[(int) (len/2)]
  int teil       = 0

  try
  {
    while ( i < len )
    {
      // Each pair is decoded as hexadecimal, so "0A1B" gives 10 then 27.
      teil = Integer.decode("0x" + hexString.substring(i, i+2))
      output[j] = (byte)teil
      i = i + 2
      j++
    }
  }
  catch ( NumberFormatException e )
  {
  }
  catch ( NullPointerException e )
  {
  }

  return(output)
}

static byte[] getByteArrayFromNumberString(String numberString)
{
  return(numberStringToByteArray(numberString))
}

/**
 * waendelt HexString in ByteArray um
 * str = "0123456789"
 * ergibt [0], [1], [2]
 *
 * @param String 0123456789
 * @return byte-Array der uebergebenen Werte
 */
static byte[] numberStringToByteArray(String numberString)
{
  // Unlike hexStringToByteArray, each character becomes its own byte, so "0A9" gives [0, 10, 9].
  byte[] bytes  = new byte[numberString.size()]
  int zeichen   = 0

  for ( int i in 0 ..< numberString.size() )
  {
    // A character that is not a hex digit throws NumberFormatException, which is not caught here.
    zeichen = Integer.decode("0x" + numberString.substring(i, i+1))
    bytes[i] = (byte)zeichen
  }

  return(bytes)
}

static byte[] getByteArrayFromDate(Date date)
{
  return(dateToByteArray(date))
}

/**
 * Datum in ByteArray umwandeln
 *
 * @param date Datum als Date-Objekt
 * @return Byte-Array aus Datum (& Zeit) (5 Bytes, YYMMDDhhmm)
 */
static byte[] dateToByteArray(Date date)
{
  byte[] bytes              = new byte[5]
  // Calendar.getInstance uses the default time zone, so the digits depend on the JVM's zone
  // setting.
  Calendar cal              = Calendar.getInstance()

  cal.setTime(date)
  int minute                = cal.get(Calendar.MINUTE)
  int hourOfDay             = cal.get(Calendar.HOUR_OF_DAY)
  int dayOfMonth            = cal.get(Calendar.DAY_OF_MONTH)
  int month                 = cal.get(Calendar.MONTH) + 1
  // Only the last two digits of the year are kept.
  int year                  = cal.get(Calendar.YEAR) % 100
  // Each field is packed as two decimal digits, tens in the high nibble and units in the low
  // nibble; minute 45 becomes 0x45 (69).
  bytes[0]                  = (byte) (((int)(year / 10) << 4) + (year % 10))
  bytes[1]                  = (byte) (((int)(month / 10) << 4) + (month % 10))
  bytes[2]                  = (byte) (((int)(dayOfMonth / 10) << 4) + (dayOfMonth % 10))
  bytes[3]                  = (byte) (((int)(hourOfDay / 10) << 4) + (hourOfDay % 10))
  bytes[4]                  = (byte) (((int)(minute / 10) << 4) + (minute % 10))

  return(bytes)
}

/**
 * XOR-Verknuepfung zweier Byte-Werte<br>
 *
 * @param byte byte1 erstes Byte
 * @param byte byte2 zweites Byte
 * @return byte XOR-Verknuepfung aus der Uebergabe
 */
static byte xor(byte byte1, byte byte2)
{
  // The operands are promoted to int for the XOR, and the result is narrowed back to a byte.
  return((byte)  (byte1^byte2))
}

/**
 * XOR-Verknuepfung zweier byte-Arrays mit unterschiedlicher Laenge zueinander<br>
 * gibt das Array mit der Laenge 'byte1' zurueck
 * z.B. ObisID mit Passwort verknuepfen
 *
 * @param bytes1 erstes byte-Array
 * @param bytes2 zweites byte-Array
 * @return byte[] aus der XOR-Verknuepfung
 */
static byte[] xor(byte[] bytes1, byte... bytes2)
{
  // An empty or null input on either side gives an empty array.
  if ( !bytes1 || bytes1.size()==0 ) return(new byte[0])
  if ( !bytes2 || bytes2.size()==0 ) return(new byte[0])
  // The first array's length must be an exact multiple of the second's; 5 bytes against a 3-byte
  // key give an empty array.
  if ( ( bytes1.size() % bytes2.size() ) > 0 ) return(new byte[0])

  byte[] bytes = new byte[bytes1.size()]
  int size = bytes2.size()
  // The second array is applied repeatedly as a key. With 6 bytes and a 3-byte key, mult is 2, and
  // positions 0 to 2 and 3 to 5 are each XORed with key bytes 0 to 2.
  int mult = (int) (bytes1.size() / bytes2.size())
  for ( int i in 0 ..< mult )
  {
    for ( int j in 0 ..< bytes2.size() )
    {
      bytes[size * i + j] = xor(bytes1[size * i + j], bytes2[j])
    }
  }

  return(bytes)
}

// Byte-Wert zu Int wandeln
static int getIntFromByte(byte b)
{
  return(byteToInt(b))
}

static int byteToInt(byte b)
{
  int i=b
  // Adds 256 to negative values to give the unsigned value, so -1 becomes 255.
  if ( i<0 ) i+=256
  return(i)
}

static String trimLeadingString(String src, List<String> leadings)
{
  // Prefixes are stripped in list order, and each one repeatedly. ["0","x"] on "0x0" first gives
  // "x0", then "0".
  leadings.each
  { itLeading ->
                src=trimLeadingString(src,itLeading)
  }
  return(src)
}

static String trimLeadingString(String src, String leading)
{
  // A null or empty prefix leaves the text unchanged; otherwise every repeated leading copy is
  // removed, so "0x0x12" with "0x" gives "12".
  while ( leading && src.startsWith(leading) ) src=src.substring(leading.size())
  return(src)
}

static int getMinutesFromTimeString(String timeString)
{
  return(timeStringToMinutes(timeString))
}

static int timeStringToMinutes(String timeString)
{
  int minutes = 0
  try
  {
    int index = timeString.indexOf(':')
    // Text without a colon is read as plain minutes, so "90" gives 90.
    if ( index < 0 )
    {
      minutes = newInteger(timeString)
    }
    else
    {
      // Text before the colon counts as hours and text after it as minutes: "1:30" gives 60 + 30 =
      // 90.
      minutes  = newInteger(timeString[0 .. index - 1]) * 60
      minutes += newInteger(timeString[(index + 1) .. -1])
    }
  }
  catch ( Exception e )
  {}

  return(minutes)
}

static int getHoursFromTimeMinutes(int timeMinutes)
{
  return(timeMinutesToHours(timeMinutes))
}

static int timeMinutesToHours(int timeMinutes)
{
  // The sign is dropped before dividing, so -90 gives 1 hour.
  return((int) (((double) timeMinutes).abs() / 60))
}

static int getMinutesFromTimeMinutes(int timeMinutes)
{
  return(timeMinutesToMinutes(timeMinutes))
}

static int timeMinutesToMinutes(int timeMinutes)
{
  // Also sign-free: -90 gives 30 minutes, so a negative duration must carry its sign separately.
  return((int) (((double) timeMinutes).abs() % 60))
}

static Date startOfDay(Date date)
{
  Calendar dCal = Calendar.getInstance()
  dCal.setTime(date)
  // Clears every field below the day, using the default time zone.
  dCal.set(Calendar.HOUR_OF_DAY,0)
  dCal.set(Calendar.MINUTE,0)
  dCal.set(Calendar.SECOND,0)
  dCal.set(Calendar.MILLISECOND,0)
  return(dCal.getTime())
}

static Date endOfDay(Date date)
{
  Calendar dCal = Calendar.getInstance()
  dCal.setTime(date)
  // Sets the last millisecond of the same day, so a range from startOfDay to endOfDay covers the
  // whole day inclusively.
  dCal.set(Calendar.HOUR_OF_DAY,23)
  dCal.set(Calendar.MINUTE,59)
  dCal.set(Calendar.SECOND,59)
  dCal.set(Calendar.MILLISECOND,999)
  return(dCal.getTime())
}

static Date startOfMinute(Date date)
{
  Calendar dCal = Calendar.getInstance()
  dCal.setTime(date)
  // Clears seconds and milliseconds while keeping the hour and minute.
  dCal.set(Calendar.SECOND,0)
  dCal.set(Calendar.MILLISECOND,0)
  return(dCal.getTime())
}

static Date endOfMinute(Date date)
{
  Calendar dCal = Calendar.getInstance()
  dCal.setTime(date)
  dCal.set(Calendar.SECOND,59)
  dCal.set(Calendar.MILLISECOND,999)
  return(dCal.getTime())
}

/**
 * liefert den Wochentag
 * Montag = 1 .. Sonntag = 7
 *
 * @param Calendar cal
 * @return int day
 */

static int getDayOfWeek(Calendar cal)
{
  int day = 0
  // Converts Calendar's Sunday-first constants to the numbering in the comment above.
  switch( cal.get(Calendar.DAY_OF_WEEK) )
  {
    case Calendar.MONDAY:
    day = 1
    break
    case Calendar.TUESDAY:
    day = 2
    break
    case Calendar.WEDNESDAY:
    day = 3
    break
    case Calendar.THURSDAY:
    day = 4
    break
    case Calendar.FRIDAY:
    day = 5
    break
    case Calendar.SATURDAY:
    day = 6
    break
    case Calendar.SUNDAY:
    day = 7
    break
  }
  return(day)
}

/**
 * liefert die durch die Vorgabe ermittelten Elemente
 *
 * selectList       zu pruefenden Liste
 * delimiterParts   delimiter zum auftrennen der Teile
 * delimiterKeyAndValue delimiter zum auftrennen von Key und Value
 *
 * @return  List resultList Liste der Maps aus Key und Value
 */
static List<Map> getSelectedItems(List<String> selectList, String delimiterParts, String delimiterKeyAndValue)
{
  List resultList = []

  selectList.each { select ->
    LinkedHashMap map = [:]

    // first split the select from eventlist
    String[] parts = select.split(delimiterParts)

    // Each select string becomes one map. With parts delimiter ";" and key delimiter "=",
    // "a=1;b=2" gives [a:1, b:2].
    for( int i=0; i<=parts.size()-1; i++ )
    {
      // split treats both delimiters as regular expressions, so characters such as "|" or "." must
      // be escaped by the caller.
      String[] keyAndValue = parts[i].split(delimiterKeyAndValue)

      // Each part must contain the key delimiter, or index 1 throws
      // ArrayIndexOutOfBoundsException; a repeated key keeps the later value.
      map.put(keyAndValue[0], keyAndValue[1])
    }
    // Builds a new list with the map appended, so the result keeps the order of selectList.
    resultList = resultList + map
  }

  return((List<Map>) resultList)
}

/**
 * entfernt Elemente, zu deren id es ein Element mit neuerem timestamp gibt
 *
 * baseList       zu pruefenden Liste
 * idName   Name der id
 *
 * @return  List resultList Liste ohne die aelteren Elemente
 */
static List<Map> removeSelectedItemsWithOlderTimestamp(List<Map> baseList, String idName)
{
  List removeList = []
  List resultList = []

  // Compares every pair of entries, so the cost grows with the square of the list size.
  for ( int i=0; i < baseList.size(); i++ )
  {
    for ( int j=0; j < baseList.size(); j++ )
    {
      if ( i != j )
      {
        if ( baseList.get(i).get(idName)==baseList.get(j).get(idName) )
        {
          // An entry is dropped only if another entry with the same id has a strictly greater
          // timestamp; entries with equal timestamps are all kept.
          if ( (long) baseList.get(i).get("timestamp") < (long) baseList.get(j).get("timestamp") )
          {
            // The break stops the inner loop, so each older entry is added to removeList once.
            removeList = removeList + baseList.get(i)
            break
          }
        }
      }
    }
  }

  // List minus removes every element equal to one in removeList; maps compare by content, so
  // identical duplicates disappear together.
  resultList = baseList - removeList

  return(resultList)
}

/**
 * liefert die durch stringList enthaltenen Elemente
 *
 * @param stringList     zusammengesetzte Liste durch delimiter
 * @param delimiterParts das trennende Zeichen z. B. ','
 * @return   list der geforderten Elemente
 */
static List<String> getListFromStringList(String stringList, String delimiterParts)
{
  return(stringListToList(stringList, delimiterParts))
}

static List<String> stringListToList(String stringList, String delimiterParts)
{
  List resultList = []

  // first split the select from eventlist
  String[] array = stringList.split(delimiterParts)
  if ( array )
  {
    for( int element=0; element<=array.size()-1; element++ )
    {
      resultList = resultList + array[element]
    }
  }

  return((List<String>) resultList)
}

// return: Long aus string
static long getId(String strId)
{
  // Uses newLong, so unparseable text gives 0.
  return(newLong(strId))
}

static long newId()
{
  Date date = new Date()
  // The id is the current time in milliseconds, so calls within the same millisecond return the
  // same value.
  return(date.getTime())
}

static void printMapProperties(Map map)
{
 Log.printToStdout("")
 Log.printToStdout("mapProperties")
 map.getProperties().each{ k, v -> Log.printToStdout("$k: $v") }
}

static int hexToDecimal(String hex)
{
  return(hexToInteger(hex))
}

static int hexToInteger(String hex)
{
  int result = 0
  // Parsing failures give 0.
  try{ result = Integer.parseInt(hex, 16) }
  catch(Exception e){}

  return(result)
}

static long hexToLong(String hex)
{
  long result = 0

  try{ result = Long.parseLong(hex, 16) }
  catch(Exception e){}

	return(result)
}

static String hexToDecimalString(String hex)
{
	long result = 0

  try{ result = Long.parseLong(hex, 16) }
  catch(Exception e){}

	// Renders the parsed value in decimal, so "FF" gives "255" and invalid input gives "0".
	return("" + result)
}

static int stringToInteger(String sNumber)
{
	int result = 0

	// Unlike newInteger(String), the input is not trimmed, so " 5" fails and gives 0.
	try{ result = Integer.parseInt(sNumber) }
  catch(Exception e){}

	return(result)
}

static long stringToLong(String sNumber)
{
	long result = 0

	try{ result = Long.parseLong(sNumber) }
  catch(Exception e){}

	return(result)
}

static String byteToHex(byte b)
{
  // Rebuilds the unsigned value from both nibbles, so -1 gives "FF" and 10 gives "0A".
  int result = b & 0x0F
  result += ((b>>4) & 0x0F)*16

  return(String.format("%02X", result))
}

static int byteToInteger(byte b)
{
  if(byte.class == null)
    return(0)
  else
  {
    int intValue = b

    if(intValue < 0)
      intValue = intValue + 256

    return(intValue)
  }
}

static String substringLeft(String str, int length)
{
  if ( !str || length==0 ) return ""

  // A length beyond the string returns the whole string.
  return(str.substring(0, Math.min(length, str.size())))
}

static String substringRight(String str, int length)
{
  if ( !str || length==0 ) return ""

  // Takes the last characters; a length beyond the string returns the whole string.
  return(str.substring(Math.max(0, str.size()-length), str.size()))
}

static String integerToString(Integer i, Integer size, String character)
{
  String result = i.toInteger().toString()
  // Too many digits are cut from the right, keeping the leftmost ones: 12345 with size 3 gives
  // "123".
  if ( result.size() > size ) result = result.substring(0, size)

  // Short results are padded on the left with the given character: 7, size 3, "0" gives "007".
  result = result.padLeft(size, character)

  return(result)
}

static String longToString(Long l, Integer size, String character)
{
  String result = l.toLong().toString()
  if ( result.size() > size ) result = result.substring(0, size)

  result = result.padLeft(size, character)

  return(result)
}

static String integerToHexString(Integer i, Integer size, String character)
{
  String result = Integer.toHexString(i)

  // A size of zero or less skips both truncation and padding.
  if ( size > 0 )
  {
    // Truncation keeps the leftmost digits: 0x12345 with size 3 gives "123"; 255 with size 4 and
    // "0" gives "00FF".
    if ( result.size() > size ) result = result.substring(0, size)

    result = result.padLeft(size, character)
  }

  return(result.toUpperCase())
}

static String longToHexString(Long l, Integer size, String character)
{
  String result = Long.toHexString(l)

  if ( size > 0 )
  {
    if ( result.size() > size ) result = result.substring(0, size)

    result = result.padLeft(size, character)
  }

  return(result.toUpperCase())
}

static byte[] addByteArrayToByteArray(byte[] source, List listByteArray)
{
  // Starts with source on its own; a non-empty source is returned as the same object by the
  // two-argument overload.
  byte[] bs = addByteArrayToByteArray(new byte[0], source)

  // Each list element is cast to byte[] and appended in list order; any other element type fails
  // the cast.
  listByteArray.each{ byteArray ->
                                  bs = addByteArrayToByteArray(bs, (byte[]) byteArray)
                    }

  return(bs)
}

static byte[] addByteArrayToByteArray(byte[] source, byte... destination)
{
  if ( !source && !destination ) return new byte[0]
  // When one side is null or empty, the other array object itself is returned, not a copy.
  if ( !source ) return(destination)
  if ( !destination ) return(source)

  byte[] b = new byte[source.size() + destination.size()]
  System.arraycopy(source,0,b,0,source.size())
  System.arraycopy(destination,0,b,source.size(),destination.size())

  return(b)
}

static byte[] addDouble(byte[] bytes, byte byteToDouble, int startSearchPosition, int endSearchPosition)
{
  if ( !bytes || bytes.size()==0 ) return(bytes)

  // Counts the target bytes within the inclusive range to size the output; the range must lie
  // inside the array or the slice throws.
  int characterCount = countOccurrenceOf(bytes[startSearchPosition..endSearchPosition] as byte[], byteToDouble)
  byte[] newBytes = new byte[bytes.size() + characterCount]

  int counter1 = 0
  int counter2 = 0
  while ( counter1 < bytes.size() )
  {
    newBytes[counter2] = bytes[counter1]
    // Each target byte inside the range is written twice. With target 7 and range 0..2, [1, 7, 2]
    // becomes [1, 7, 7, 2].
    if ( ( bytes[counter1] == byteToDouble ) && ( counter1 >= startSearchPosition ) && ( counter1 <= endSearchPosition ) )
    {
      newBytes[++counter2] = byteToDouble
    }
    counter1++
    counter2++
  }

  return(newBytes)
}

static byte[] removeDouble(byte[] bytes, byte byteToRemove, int startSearchPosition, int endSearchPosition)
{
  if ( !bytes || bytes.size()==0 ) return(bytes)

  int characterCount = 0
  try
  {
    // Counts non-overlapping pairs of the target byte in the range; each pair shrinks the output
    // by one byte.
    characterCount = countOccurrenceOf(bytes[startSearchPosition..endSearchPosition] as byte[], byteToRemove, byteToRemove)
  }
  catch(Exception e)
  {
    Log.printToStdout("\nerror in ToolsService.removeDouble\nbytes=${bytes}\nbyte?.size()=${bytes?.size()}\nbyteToRemove=${byteToRemove}\nstartSearchPosition=${startSearchPosition}\nendSearchPosition=${endSearchPosition}\n")
    e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each{ element -> println(element) }
  }
  // If counting failed, characterCount stays 0 and the output keeps the input's length.
  byte[] newBytes = new byte[bytes.size() - characterCount]

  int counter1 = 1
  int counter2 = 1
  // The first byte is always copied, because each pair check looks back one position.
  newBytes[0] = bytes[0]
  while ( counter1 < bytes.size() )
  {
    // The second byte of an adjacent pair inside the range is skipped, so [7, 7, 3] with target 7
    // and range 0..2 becomes [7, 3]. Both bytes of a pair lie in the range and pairs do not
    // overlap, as counted above: the byte after a skipped one is copied, so [7, 7, 7] gives [7, 7].
    if ( ( counter1 > startSearchPosition ) && ( counter1 <= endSearchPosition ) && ( bytes[counter1-1] == byteToRemove ) && ( bytes[counter1] == byteToRemove ) )
    {
      counter1++
      if ( counter1 < bytes.size() ) newBytes[counter2++] = bytes[counter1++]
      continue
    }
    newBytes[counter2] = bytes[counter1]
    counter1++
    counter2++
  }

  return(newBytes)
}

/**
 * Zaehlt wie oft ein byte[] in einem byte[] vorkommt
 *
 * @param byte[] baseBytes
 * @param byte[] searchBytes
 * @return int zaehlt die Anzahl der Teile, nicht den gesuchten Teil
 */
static int countOccurrenceOf(byte[] baseBytes, byte... searchBytes)
{
  int baseSize = baseBytes.size()
  int searchSize = searchBytes.size()

  int count = 0
  // An empty input, an empty pattern, or a pattern longer than the input counts as zero matches.
  if ( ( baseSize == 0 ) || ( searchSize == 0 ) || ( baseSize < searchSize ) ) return(0)

  for ( int i = 0; i <= baseSize - searchSize; i++ )
  {
    boolean equals = true
    for ( int j in 0 ..< searchSize )
    {
      if ( baseBytes[i+j] != searchBytes[j] )
      {
        equals = false
        break
      }
    }
    if ( equals )
    {
      // After a match the scan jumps past it, so matches never overlap: [1, 1, 1] holds one match
      // of [1, 1], not two.
      count++
      i += searchSize - 1
    }
  }

  return(count)
}

static Map restGet(String server, String path, Map dataMap)
{
  LinkedHashMap result = [:]

  try
  {
    Log.printToStdout("${new Date().format("yyyy-MM-dd HH:mm:ss.SSS")}: ToolsService.restGet(${server}, ${path}, ${dataMap})")

    RESTClient client = new RESTClient(server)

    // The map entries become query parameters of the GET request.
    Response response = client.get(path : path, query : dataMap)

    // Only status 200 counts as success; any other status, 204 included, sets error to true.
    result = [
              error:(response.getStatusCode() != 200),
              response:response,
              contentAsString:response?.getContentAsString() ?: "",
             ]
  }
  catch ( Exception e )
  {
    // Any exception is turned into an error map holding the request values and the message;
    // nothing is rethrown.
    Throwable cause = e.getCause()
    result = [
              error:true,
              response:null,
              contentAsString:"",
              server:server,
              path:path,
              dataMap:dataMap,
              message:e.getMessage(),
              cause:cause?.toString(),
             ]
    Log.printToStdout("error at restGet(${server})")
  }

  return(result)
}

static Map restPost(String httpServerUrl, String path, Map headersMap, String output)
{
  // Picks the HTTPS variant whenever "https:" appears anywhere in the URL, ignoring case.
  if ( httpServerUrl.toLowerCase().indexOf("https:") >= 0 )
  {
    return(httpsRestPost(httpServerUrl, path, headersMap, output))
  }
  else
  {
    return(httpRestPost(httpServerUrl, path, headersMap, output))
  }
}

static Map httpRestPost(String httpServerUrl, String path, Map headersMap, String output)
{
  LinkedHashMap result = [:]
  try
  {
    ((HttpURLConnection) new URL(httpServerUrl + path).openConnection()).with
    {
      setRequestMethod('POST')
      // Output is enabled only for a non-empty body.
      doOutput = output && output.size() > 0
      // Header keys and values are cast to String, so the map must hold strings.
      headersMap.each() { key, value -> setRequestProperty((String) key, (String) value) }
      if (doOutput) outputStream.withPrintWriter{ printWriter -> printWriter.write(output) }
      // Reading the response body makes the POST happen; the status is checked only afterwards.
      String content = inputStream.text

      // Only status 200 counts as success.
      result.error = responseCode != 200
      result.statusCode = responseCode
      result.response = content
      result.contentAsString = content ?: ""
    }
  }
  catch (Exception e)
  {
    result = [
              error:true,
              response:null,
              contentAsString:""
             ]
    Log.printToStdout(e.getStackTrace().toString())
    // The stack trace is logged and the exception rethrown, so callers see failures as exceptions
    // rather than as the error map.
    throw(e)
  }

  return(result)
}

static Map httpsRestPost(String httpServerUrl, String path, Map headersMap, String output)
{
  LinkedHashMap result = [:]
  try
  {
    ((HttpsURLConnection) new URL(httpServerUrl + path).openConnection()).with
    {
      setRequestMethod('POST')
      doOutput = output && output.size() > 0
      headersMap.each() { key, value -> setRequestProperty((String) key, (String) value) }
      // Same flow as httpRestPost, but over an HttpsURLConnection, which needs an https URL for
      // the cast to succeed.
      if (doOutput) outputStream.withPrintWriter{ printWriter -> printWriter.write(output) }

      String content = inputStream.text

      result.error = responseCode != 200
      result.statusCode = responseCode
      result.response = content
      result.contentAsString = content ?: ""
    }
  }
  catch (Exception e)
  {
    result = [
              error:true,
              response:null,
              contentAsString:""
             ]
    Log.printToStdout(e.getStackTrace().toString())
    // As in httpRestPost, the failure is logged and rethrown.
    throw(e)
  }

  return(result)
}

/**
 * Einen Text von einer url-Adresse holen und speichern
 *
 * @param filename String Pfad und Dateiname, wo die Datei gespeichert werden soll
 * @param url String Internet-Adresse der Datei
 * @return boolean error, true wenn ein Fehler auftrat, false wenn alles gut lief
 **/
static boolean downloadFile(String filename, String url)
{
  boolean error = false
  try
  {
    // The << operator appends, so text already in the file is kept and the download is added after
    // it.
    new File(filename) << new URL(url).text
  }
  catch (Exception e)
  {
    e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each { element -> println(element) }
    // Note that this method returns true on failure, the opposite of copyUrlToFile.
    error = true
  }

  return(error)
}

/**
 *  gets a file from url and saves the file on filesystem
 *
 * @param String Dateiname
 * @param String Adresse der Datei
 * @return true wenn die Datei gespeichert wurde
 * @throws MalformedURLException
 * @throws IOException on error
 *
 * */
static boolean saveUrl(String filename, String urlString) throws MalformedURLException, IOException
{
  // An empty proxy server with port 0 means a direct connection.
  return(saveUrl("", 0, filename, urlString))
}

/**
 *  gets a file from url and saves the file on filesystem
 *
 * @param String Proxy-Server (leer ohne Proxy)
 * @param int Proxy-Port
 * @param String Dateiname
 * @param String Adresse der Datei
 * @return true wenn die Datei gespeichert wurde
 * @throws MalformedURLException
 * @throws IOException on error
 *
 * */
static boolean saveUrl(String proxyServer, int proxyPort, String filename, String urlString) throws MalformedURLException, IOException
{
  BufferedInputStream fin = null
  FileOutputStream fout = null

  try
  {
    // A proxy is used only when both a non-empty server name and a positive port are given.
    if ( ( proxyServer?.size() > 0 ) && ( proxyPort > 0 ) )
    {
      def proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort))
      fin = new BufferedInputStream(((HttpURLConnection) new URL(urlString).openConnection(proxy)).getInputStream())
    }
    else
    {
      fin = new BufferedInputStream(new URL(urlString).openStream())
    }
    // FileOutputStream replaces any existing file.
    fout = new FileOutputStream(filename)
    final byte[] data = new byte[1024]
    int count
    // Copies in 1024-byte chunks until read returns -1.
    while ( (count = fin.read(data, 0, 1024)) != -1 )
    {
      fout.write(data, 0, count)
    }
  }
  finally
  {
    if ( fin != null )
      fin.close()
    if ( fout != null )
      fout.close()
  }

  // Every failure surfaces as an exception, so true is the only value ever returned.
  return(true)
}

static boolean copyUrlToFile(String sourceURL, String destinationFilename)
{
	Log.printToStdout("${new Date().format("yyyy-MM-dd HH:mm:ss.SSS")}: ToolsService.copyUrlToFile(sourceURL=" + sourceURL + ", destinationFilename=" + destinationFilename + "): begin")

	// Variablendeklaration
	InputStream       inputStream       = null
	FileOutputStream  outputStream      = null
	int finished    = 0
	int fileSize    = 0
	int read        = 0
	// Reads in blocks of up to 1,000,000 bytes.
	byte[] readBuffer      = new byte[1000000]
	byte[] writeBuffer     = null
	boolean error         = false

	try
	{
		// Initialisiere Streams
		inputStream       = new URL(sourceURL).openStream()
		outputStream      = new FileOutputStream(destinationFilename)

		// Hauptloop
		while (!finished)
		{
			if ( ( read = inputStream.read(readBuffer) ) < 0 )
			{
				finished = 1
				break
			}
			Log.printToStdout("${new Date().format("yyyy-MM-dd HH:mm:ss.SSS")}: ToolsService.copyUrlToFile(): read(): ${read} bytes")
			// Copies only the bytes actually read, so the last, shorter block does not write stale
			// buffer contents.
			writeBuffer = new byte[read]
			System.arraycopy(readBuffer,0,writeBuffer,0,read)
			outputStream.write(writeBuffer)

			fileSize += read
		}

		inputStream?.close()
		outputStream?.close()
	}
	catch (Exception e)
	{
		e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each{ element -> println(element) }
    // Failures are printed and reported through the return value; a partly written file may
    // remain.
    error = true
	}
	finally
	{
	  inputStream?.close()
	  outputStream?.close()
	}
	Log.printToStdout("${new Date().format("yyyy-MM-dd HH:mm:ss.SSS")}: ToolsService.copyUrlToFile(sourceURL=" + sourceURL + ", destinationFilename=" + destinationFilename + "): fileSize=${fileSize}, error=${error}")

	// Returns true on success, the opposite of downloadFile.
	return(!error)
}

static String getContentFromUrl(String urlString) throws MalformedURLException, IOException
{
  // No proxy, and the platform default charset.
  return(getContentFromUrl("", 0, urlString, null))
}

/**
 * gets the content of an url as String
 *
 * @param String Proxy-Server (leer ohne Proxy)
 * @param int Proxy-Port
 * @param String Adresse
 * @param String Zeichensatz, ohne Angabe der Standard-Zeichensatz
 * @return Inhalt der Adresse
 * @throws MalformedURLException
 * @throws IOException on error
 *
 * */
static String getContentFromUrl(String proxyServer, int proxyPort, String urlString, String charsetName) throws MalformedURLException, IOException
{
  BufferedInputStream bufferedInputStream = null
  ByteArrayOutputStream byteArrayOutputStream = null
  String content = ""

  try
  {
    // A proxy is used only with a non-empty server name and a positive port, as in saveUrl.
    if ( ( proxyServer?.size() > 0 ) && ( proxyPort > 0 ) )
    {
      def proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort))
      bufferedInputStream = new BufferedInputStream(((HttpURLConnection) new URL(urlString).openConnection(proxy)).getInputStream())
    }
    else
    {
      bufferedInputStream = new BufferedInputStream(new URL(urlString).openStream())
    }

    byteArrayOutputStream = new ByteArrayOutputStream()

    final byte[] data = new byte[1024]
    int count = 0
    // Buffers the whole response in memory before decoding it.
    while ( (count = bufferedInputStream.read(data, 0, 1024)) != -1 )
    {
      byteArrayOutputStream.write(data, 0, count)
    }
  }
  finally
  {
    if ( bufferedInputStream != null )
    {
      bufferedInputStream.close()
    }
    if ( byteArrayOutputStream != null )
    {
      // Decoding happens in the finally block, using the named charset or the platform default
      // when none is given.
      content = charsetName ? byteArrayOutputStream.toString(charsetName) : byteArrayOutputStream.toString()
      byteArrayOutputStream.close()
    }
  }

  return(content)
}

/**
 * Eine Datei auslesen und MD5 berechnen
 *
 * @param String Dateiname mit Pfad angeben
 * @return String Der errechnete MD5-Wert
 **/
static String getMD5FromFile(String filename)
{
	Log.printToStdout("ToolsService.getMD5(filename=" + filename + ")")

	FileInputStream          inputStream   = null
	String                   md5           = ""

  try
  {
    // Streams the file into the digest in 1,000,000-byte blocks, so large files are not held in
    // memory at once.
    MessageDigest md = MessageDigest.getInstance("MD5")
    inputStream = new FileInputStream(filename)

    byte[]  buffer
    byte[]  readBuffer    = new byte[1000000]
    int     read          = 0

    while (true)
    {
      if ( ( read = inputStream.read(readBuffer) ) < 0 ) break
      buffer = new byte[read]
      // Only the bytes read in this pass go into the digest.
      System.arraycopy(readBuffer,0,buffer,0,read)
      md.update(buffer)
    }

    inputStream?.close()
    byte[] digest = md.digest()
    // Signum 1 makes the digest a positive number, so the hex text has no minus sign.
    BigInteger bigInt = new BigInteger(1,digest)
    md5 = bigInt.toString(16)
    // pad with leading zeros up to length 32
    while( md5.length() < 32 )
    {
      md5 = "0" + md5
    }
  }
  catch (Exception e)
  {
    // On any failure the value stays "", so an empty result means the MD5 could not be computed.
    e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each{ element -> println(element) }
  }
  finally
  {
    inputStream?.close()
  }
	Log.printToStdout("ToolsService.getMD5(filename=" + filename + "): md5=" + md5)
  return(md5)
}

/**
 *  writes two sample maps as entry inputFileName into a zip file
 *
 * @param String inputFileName Name der Datei (muss existieren)
 * @param String zipFileName komprimierte Datei
 * @param boolean removeFile wird nicht verwendet
 * @return liefert 'true' wenn die Zip-Datei erfolgreich geschrieben wurde
 *
 * */
static boolean zipDirectory(String inputFileName, String zipFileName, boolean removeFile)
{
  def file = new File(inputFileName)
  // Returns false when the named input file does not exist.
  if ( !file.exists() ) return false

  try
  {
    def fos     = new FileOutputStream(zipFileName)
    def zipFile = new ZipOutputStream(fos)
    zipFile.putNextEntry(new ZipEntry(inputFileName))
    ObjectOutputStream o = new ObjectOutputStream(zipFile)
    o.writeObject([date:new Date(),bytes:"abc".getBytes(),int:1,string:"abc"])
    o.writeObject([date:new Date() + 1,bytes:"xyz".getBytes(),int:2,string:"xyz"])
    zipFile.closeEntry()
    zipFile.close()

    return(true)
  }
  catch (Exception e)
  {
    e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each{ element -> println(element) }
  }
  return(false)
}

/**
 *  zips a given file
 *
 * @param String inputFileName Name der Datei mit Pfad
 * @param String zipFileName komprimierte Datei
 * @param boolean removeFile Datei nach dem Komprimieren loeschen
 * @return liefert 'true' wenn die Datei erfolgreich komprimiert wurde
 *
 * */
static boolean zipFile(String inputFileName, String zipFileName, boolean removeFile)
{
  def fos = null
  try
  {
    def file = new File(inputFileName)
    // A missing input file gives false before any output file is created.
    if ( !file.exists() ) return false

    fos = new FileOutputStream(zipFileName)
    ZipOutputStream zipFile = new ZipOutputStream(fos)
    // The ZIP entry is named exactly as inputFileName was given, including any path.
    zipFile.putNextEntry(new ZipEntry(inputFileName))

    def buffer = new byte[1024]
    // Copies the file in 1024-byte chunks into the open entry.
    file.withInputStream { i ->
                              int l = i.read(buffer)
                              while ( l > 0 )
                              {
                                zipFile.write(buffer,0,l)
                                l = i.read(buffer)
                              }
                          }
    zipFile.closeEntry()
    zipFile.close()
    
    // The source is deleted only after the ZIP stream is closed.
    if ( removeFile ) file.delete()

    return(true)
  }
  catch (Exception e)
  {
    e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each{ element -> println(element) }
  }
  finally
  {
    fos?.close()
  }

  // Reached only after an exception has been printed.
  return(false)
}

/**
 * Eine Liste von Bytes zippen <br>
 * List = [[filename:'<filename>',bytes:'<bytes>'],[filename:'<filename>',bytes:'<bytes>'],...]] <br>
 * z. B. [filename:'template.jasper',bytes:[4, 2, 11, 3, 20, 111, 122, 12, 22, 31]]
 *
 * @param zipList (List/Map) Anzuwendende Liste, erlaubte Eintraege: filename (String), bytes (byte[])
 * @return Gezipptes Byte-Array
 */
static byte[] zip(List<Map> zipList)
{
  ByteArrayOutputStream baos = new ByteArrayOutputStream()
  ZipOutputStream zos = new ZipOutputStream(baos)

  for ( Map zipMap in zipList )
  {
    // Each map needs a String filename and a byte[] bytes entry; a missing bytes entry fails at
    // the cast or length access.
    ZipEntry entry = new ZipEntry((String) zipMap.get("filename"))
    entry.setSize(((byte[])zipMap.get("bytes")).length)
    // A filename repeated in zipList makes ZipOutputStream throw, because entry names must be
    // unique.
    zos.putNextEntry(entry)
    zos.write((byte[]) zipMap.get("bytes"))
    zos.closeEntry()
  }

  // Closing writes the ZIP central directory, so the bytes are complete only after this call.
  zos.close()
  return(baos.toByteArray())
}

/**
 * Bytes entpacken
 *
 * @param byte[] zippedBytes Die gezippten Bytes
 * @return byte[] Die entpackneten Bytes
 */
static byte[] unzip(byte... zippedBytes)
{
  ByteArrayOutputStream out = new ByteArrayOutputStream()

  try
  {
    ByteArrayInputStream bis = new ByteArrayInputStream(zippedBytes)
    // Expects GZIP data, not the ZIP container that zip() produces.
    GZIPInputStream inputStream = new GZIPInputStream(bis)

    byte[] buffer = new byte[1024]
    int len = 0
    // Reads until the stream signals its end with -1.
    while ( ( len = inputStream.read(buffer) ) >= 0 )
    {
      out.write(buffer, 0, len)
    }

    inputStream.close()
    out.close()
  }
  catch ( IOException e )
  {
    e.printStackTrace()
    println e.getMessage()
    e.getStackTrace().each{ element -> println(element) }
    // Returns null on I/O errors such as data that is not GZIP, so callers must check for null.
    return null
  }

  out.toByteArray()
}

}
