/*
 * Static helpers for the SDK: validators that throw IllegalArgumentException for bad product
 * names, versions, emails and locations; hex-string hashing; GZIP round-tripping of UTF-8 strings;
 * byte-size formatting; and parsing of stack-trace elements. Property reads go through
 * getSystemProperty, which checks the map installed by setPropertyMap before System properties, so
 * that map must be set before retrieveUsername is called for it to have effect. The host name is
 * resolved once and kept in a static field that every caller shares. Several helpers log a failure
 * and return an empty value instead of throwing.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utility functions
 */
class GeneralUtil
{
	/**
	 * Looked up by a fixed logger name rather than by this class, so every message here goes to
	 * that one named logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

	/**
	 * Cached host name
	 */
	private static String hostName = null;

	/**
	 * Relative tolerance for isAlmostEqual: 100000 and 100001 differ by 1/100001 ≈ 9.9999e-6,
	 * which is within it, so they count as equal.
	 */
	private static final double MAX_RELATIVE_ERROR = .00001;
	private static final double MAX_ABSOLUTE_ERROR = Double.MIN_VALUE;

	// Default hash algorithm to use
	private static final String HASH_ALGORITHM_SHA1 = "SHA1";

	// alternate properties, checked before System.getProperty()
	private static HashMap<String, String> altPropertyMap = null;

	/**
	 * Validates a name of a product/component
	 *
	 * @param productName
	 *            String product name
	 */
	static void validateProductName(final String productName)
	{
		// Allowed length is 1 to 32; a null name fails here with a NullPointerException rather
		// than an IllegalArgumentException.
		if (productName.length() == 0 || productName.length() > AnalyticsConstants.MAX_PRODUCT_NAME_LEN)
		{
			throw new IllegalArgumentException("Invalid product/component name length");
		}
		if (productName.startsWith("."))
		{
			throw new IllegalArgumentException("Product/Component name cannot begin with a dot (.)");
		}
		
		// The pattern must match the whole name; the leading-dot check runs first, so such a name
		// gets that more specific message.
		Matcher matcher = ClientConstants.PRODUCT_NAME_PATTERN.matcher(productName);
		if (!matcher.matches())
		{
			throw new IllegalArgumentException("String cannot contain any special characters");
		}
	}

	/**
	 * Checks if the character is a ASCII printable character (initial 32 characters are non-printable characters)
	 * Has the exception that it does not allow certain specified special char set of #%&{}\<>*?/'"!$`@|=()[];,^~
	 * 
	 * @param letter
	 *            Character to be tested
	 * @return true if this character is a ASCII printable character
	 */
	static boolean isValidChar(final char letter)
	{

		// Only space (32) through '~' (126) pass this range check, so control characters and any
		// non-ASCII character are rejected.
		if (letter < ' ' || letter > '~')
		{
			return false;
		}

		// After the switch, the only punctuation left allowed is space, '+', '-', '.', ':' and
		// '_'; '~' passes the range check but is rejected by its case here.
		switch (letter)
		{
		/**
		 * ASCII #(35), & Ampersand(38) % Percent(37) {}&;\/~`,'" | *} are special symbols and thus, are not allowed in names used for keys
		 */
		case '<':
		case '>':
		case '*':
		case '?':
		case '/':
		case '(':
		case ')':
		case '{':
		case '}':
		case '\\':
		case '\"':
		case '\'':
		case '!':
		case '$':
		case '`':
		case '@':
		case '|':
		case '=':
		case '[':
		case ']':
		case ';':
		case '#':
		case '%':
		case '&':
		case '~':
		case ',':
		case '^':
		{
			return false;
		}
		default:
		{
			return true;
		}
		}
	}

	/**
	 * Checks if the input string contains characters in the printable range
	 * 
	 * @param input
	 *            Input String to be tested
	 * @return true if all the characters are printable
	 */
	static boolean isValidProductVersion(final String input)
	{
		// Each character is checked in turn and the first failure returns false; an empty string
		// returns true.
		final int len = input.length();
		for (int i = 0; i < len; i++)
		{
			final char charAti = input.charAt(i);
			if (!isValidChar(charAti))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the input is less than text limit and is valid
	 * 
	 * @param prodVers
	 *            String product version
	 */
	static void validateProductVersion(final String prodVers)
	{
		// Unlike product names, an empty version passes; the limit is 32 characters.
		if (prodVers.length() > AnalyticsConstants.MAX_PRODUCT_VERSION_LEN)
		{
			throw new IllegalArgumentException("Product/Component version too long");
		}
		if (!GeneralUtil.isValidProductVersion(prodVers))
		{
			throw new IllegalArgumentException("String cannot contain any special characters");
		}
	}

	/**
	 * Check for valid email address and under maximum field length
	 * 
	 * @param cleanedEmail
	 *            Email address, which is "cleaned"
	 */
	static void validateUserEmail(final String cleanedEmail)
	{
		// 320 is the overall limit; longer input is rejected before the pattern is tried.
		if (cleanedEmail.length() <= AnalyticsConstants.MAX_PII_EMAIL_LEN)
		{
			// Validate email uses standard format - enough to catch most
			// incorrect user mistakes
			final String patternstring = "^(.+)@(\\S+)$";
			final Pattern emailpattern = Pattern.compile(patternstring);
			Matcher matcher = emailpattern.matcher(cleanedEmail);

			// Group 1 is greedy, so it runs to the last '@': "a@b@host" splits into local part
			// "a@b" and domain "host". The domain must be non-empty and contain no whitespace, but
			// the local part may contain spaces.
			if (!matcher.matches())
			{
				throw new IllegalArgumentException("Invalid Email address.");
			}

			// local part is limited to 64 characters
			if (matcher.group(1).length() > AnalyticsConstants.MAX_PII_EMAIL_LOCAL_LEN)
			{
				throw new IllegalArgumentException("Email name is too large");
			}

			if (matcher.group(2).length() > AnalyticsConstants.MAX_PII_EMAIL_DOMAIN_LEN)
			{
				throw new IllegalArgumentException("Email domain is too large");
			}
		}
		else
		{
			throw new IllegalArgumentException("User's email is invalid");
		}
	}

	/**
	 * Check for valid location and under maximum field length
	 * 
	 * @param cleanedLocation
	 *            User's location, which is "cleaned" (trimmed)
	 */
	static void validateUserLocation(final String cleanedLocation)
	{
		// At most 3 characters are accepted, and an empty location passes.
		if (cleanedLocation.length() > AnalyticsConstants.MAX_PII_LOCATION_LEN)
		{
			throw new IllegalArgumentException("User's location is too long");
		}
	}

	/**
	 * Sets alternate property map, overriding the environment System properties
	 * @param map
	 */
	static void setPropertyMap(HashMap<String, String> map)
	{
		// Stores the caller's map itself, so later changes to it are seen by getSystemProperty;
		// passing null returns lookups to System properties alone.
		altPropertyMap = map;
	}

	/**
	 * Get system properties
	 * @param key
	 * @return The property value if available, otherwise null
	 */
	static String getSystemProperty(String key)
	{
		// A key mapped to null, or absent, in the alternate map falls through to
		// System.getProperty, so the map can add or override values but cannot hide one.
		if (altPropertyMap != null)
		{
			// first try to get from the alternate set if it exists
			String value = altPropertyMap.get(key);

			if (value != null)
			{
				return value;
			}
		}

		return System.getProperty(key);
	}


	/**
	 * Create a SHA-1 hash of the provided string. Return it as a hex string
	 * 
	 * @param str
	 *            the string to hash
	 * @return hash string
	 */
	static String getHashOfString(final String str)
	{
		return getHashOfString(HASH_ALGORITHM_SHA1, str);
	}

	/**
	 * Create a hash of the provided string. Return it as a hex string
	 * 
	 * @param hashFunction
	 *            Hash function to use
	 * @param str
	 *            the string to hash
	 * @return hash string
	 */
	static String getHashOfString(final String hashFunction, final String str)
	{
		String ret = null;
		// SHA Hashing
		final StringBuilder sb = new StringBuilder();
		MessageDigest digest;
		try
		{
			// If the algorithm name is unknown, the error is logged and the empty builder yields
			// an empty string rather than null.
			digest = MessageDigest.getInstance(hashFunction);
			// getBytes() uses the platform default charset, so the hash of non-ASCII text depends
			// on that charset.
			final byte[] result = digest.digest(str.getBytes());
			for (int i = 0; i < result.length; i++)
			{
				// Adding 0x100 forces three hex digits and substring(1) drops the leading '1',
				// giving two digits with a leading zero: 0x0a gives 266, "10a", "0a"; byte -1
				// masks to 255, gives 511, "1ff", "ff".
				sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
			}
		}
		catch (final NoSuchAlgorithmException e)
		{

			LOGGER.error("No hashing algorithm found!", e);
		}
		ret = sb.toString();
		return ret;
	}

	/**
	 * Get the current timestamp
	 * 
	 * @return Date stamp formatted with AnalyticsConstants.DATEFORMATTER
	 */
	static String getCurrentTimeStamp()
	{
		return AnalyticsConstants.DATEFORMATTER.format(new Date());
	}

	/**
	 * Returns a string containing the machine's host name (cached)
	 * 
	 * @return string with host name
	 */
	static String getHostName()
	{
		// Only the first call does the lookup; every later call returns the cached value,
		// including a fallback value.
		if (hostName == null)
		{
			try
			{
				// try to get the host name
				final InetAddress iAddress = InetAddress.getLocalHost();
				hostName = iAddress.getHostName();

				// store only the machine name, not the domain
				int dotIndex = hostName.indexOf('.');
				// Keeps the text before the first dot, e.g. "build01.corp.local" becomes
				// "build01"; a name starting with a dot is left whole.
				if (dotIndex > 0)
				{
					hostName = hostName.substring(0, dotIndex);
				}
			}
			catch (UnknownHostException u)
			{
				LOGGER.error("Unknown host", u);
				// default to localhost
				hostName = "localhost";
			}

			// Also reached when the lookup failed and the name defaulted to "localhost".
			if ("localhost".equals(hostName))
			{
				// fall back to the HOSTNAME environment variable if it is set
				String envHostName = System.getenv("HOSTNAME");

				if (envHostName != null)
				{
					hostName = envHostName;
				}
			}
		}

		return hostName;
	}

	/**
	 * Get the current time in seconds
	 * 
	 * @return time in seconds
	 */
	static long currentTimeSeconds()
	{
		// Integer division truncates, so 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;	// milliseconds to seconds
	}

	/**
	 * Get the current tick count in seconds
	 * 
	 * @return Ticks in seconds, including fractions
	 */
	static double getTickValue()
	{
		// Keeps milliseconds as a fraction: 1500 ms gives 1.5.
		return System.currentTimeMillis() / 1000.0;	// milliseconds to seconds
	}

	/**
	 * Print the provided parameter
	 * 
	 * @param arg
	 *            Parameter to be printed
	 */
	static void print(final Object arg)
	{
		System.out.println(arg);
	}

	/**
	 * Compares two floating point values for near-equality - guards against very small, very large, and "zero" values
	 * 
	 * @param val1
	 *            First value to compare
	 * @param val2
	 *            Second value to compare
	 * @return True if the values are almost the same; false otherwise
	 */
	static boolean isAlmostEqual(final double val1, final double val2)
	{
		boolean retValue = false;
		// No positive double is smaller than Double.MIN_VALUE, so this holds only when the
		// difference is exactly zero, which also covers both values being zero and so avoids 0/0
		// below.
		if (Math.abs(val1 - val2) < Double.MIN_VALUE)
		{
			retValue = true;
		}
		else
		{
			double relativeError;
			// Dividing by the larger magnitude makes the test symmetric: 1.0 against 1.00002 gives
			// about 1.99996e-5, above the tolerance, so false.
			if (Math.abs(val2) > Math.abs(val1))
			{
				relativeError = Math.abs((val1 - val2) / val2);
			}
			else
			{
				relativeError = Math.abs((val1 - val2) / val1);
			}

			if (relativeError <= MAX_RELATIVE_ERROR)
			{
				retValue = true;
			}

		}
		return retValue;
	}

	/**
	 * Compress a string using GZIP
	 * 
	 * @param s
	 *            The string to be compressed
	 * @return A byte array containing the compressed string
	 */
	static byte[] compress(final String s)
	{
		try (ByteArrayOutputStream availableBytes = new ByteArrayOutputStream();
			OutputStream gZipStream = new GZIPOutputStream(availableBytes);
			Writer gZipWriter = new OutputStreamWriter(gZipStream, StandardCharsets.UTF_8))
		{
			gZipWriter.write(s);
			// Closing here flushes the writer and makes GZIP write its trailer before the bytes
			// are read; reading the buffer before closing would return incomplete output.
			gZipWriter.close();

			return availableBytes.toByteArray();
		}
		catch (final Exception e)
		{
			LOGGER.error("Error compressing data", e);
		}
		// Reached only after an exception; the empty array is not valid GZIP, so decompress on it
		// returns "".
		return new byte[0];
	}

	/**
	 * Decompress a string that has been compressed using the compress method
	 * 
	 * @param b
	 *            The buffer containing the compressed string data
	 * @param length
	 *            The length of the compressed data
	 * @return The uncompressed string
	 */
	static String decompress(final byte[] b, final int length)
	{
		// Only the first length bytes of b are read, so the buffer may be larger than the
		// compressed data.
		try (ByteArrayInputStream availableBytes = new ByteArrayInputStream(b, 0, length);
			InputStream gZipStream = new GZIPInputStream(availableBytes);
			Reader gZipReader = new InputStreamReader(gZipStream, StandardCharsets.UTF_8);
			Writer stringWriter = new StringWriter())
		{
			final char[] tempData = new char[256];
			int bytesRead;
			// read returns -1 at end of stream, which ends the loop.
			while ((bytesRead = gZipReader.read(tempData)) > 0)
			{
				stringWriter.write(tempData, 0, bytesRead);
			}
			return stringWriter.toString();
		}
		catch (final Exception e)
		{
			// Only the message is logged, and the returned "" cannot be told apart from a
			// compressed empty string.
			LOGGER.warn("Error decompressing data: " + e.getMessage());
		}
		return "";
	}


	/**
	 * URL-encode a string using UTF-8
	 * 
	 * @param src
	 *            the string to be URL-encoded
	 * @return the UTF-8 encoded string
	 */
	static String encodeReserved(final String src)
	{
		try
		{
			// Uses form encoding, so a space becomes '+': "a b&c" gives "a+b%26c".
			return URLEncoder.encode(src, "UTF-8");
		}
		catch (final UnsupportedEncodingException e)
		{
			// unlikely that UTF-8 will be unsupported
		}
		return "";
	}

	/**
	 *
	 * @param key
	 * @return true if provided key is valid
	 */
	static boolean isValidKey(final String key)
	{
		// make sure key is within acceptable length
		if (key.length() != 0 && key.length() <= AnalyticsConstants.MAX_KEY_NAME_LEN)
		{
			// Lengths 1 to 256 pass; a null key throws a NullPointerException here.
			return true;
		}

		return false;

	}

	/**
	 * Validate that the non-standard custom prod env key is acceptable
	 * @param key
	 * @return valid key string
	 */
	static String validateNonStandardProdEnvKey(final String key)
	{
		// clean turns null into "", which then fails isValidKey, so a null key yields "".
		String cleanKey = GeneralUtil.clean(key);

		// check that it is a valid key and not a standard key
		if (GeneralUtil.isValidKey(cleanKey) && !cleanKey.startsWith(ClientConstants.SAN_STANDARD_PRODUCT_ENV_PREFIX))
		{
			// The "std-" prefix test is case-sensitive: " Std-x " is trimmed and accepted, while
			// "std-x" is refused.
			return cleanKey;
		}

		// An empty string means the key was rejected.
		return "";
	}

	/**
	 * Trim the ends of a string, if not null.
	 * @param s
	 * @return if given a null/empty string, returns an empty string; otherwise, returns trimmed string
	 */
	static String clean(final String s)
	{
		if (s == null)
		{
			return "";
		}

		return s.trim();
	}

	/**
	 * Hashes the provided SAN ID
	 *
	 * @param input
	 *            the SAN ID
	 * @return the hashed SAN ID
	 */
	static String hashSanID(final String input)
	{
		// A null input gives "" here, whereas getHashSHA256 returns null.
		if (input == null)
		{
			return "";
		}

		// SHA-256 gives 32 bytes, so halfOffset starts at 16 and byte i is XORed with byte i+16,
		// giving 16 bytes, or 32 hex characters.
		byte[] hashBytes = DigestUtils.sha256(input);

		StringBuilder hexBuilder = new StringBuilder();
		int halfOffset = hashBytes.length / 2;

		// XOR the first half of the hash with the second half
		for (int i = 0; i < hashBytes.length / 2; i++)
		{
			byte xorByte = (byte) (hashBytes[i] ^ hashBytes[halfOffset]);

			// %02x treats a negative Byte as unsigned, so (byte) 0xF0 prints "f0", not a
			// sign-extended value.
			hexBuilder.append(String.format("%02x", xorByte));

			halfOffset++;
		}

		return hexBuilder.toString();
	}

	/**
	 * Hashes provided string
	 *
	 * @param input
	 *            the input string
	 * @return the SHA-256 hash of the input string
	 */
	static String getHashSHA256(String input)
	{
		if (input == null)
		{
			return null;
		}

		byte[] hashBytes = DigestUtils.sha256(input);

		StringBuilder result = new StringBuilder();

		// All 32 digest bytes are printed, giving 64 lowercase hex characters.
		for (byte b : hashBytes)
		{
			result.append(String.format("%02x", b));
		}

		return result.toString();
	}

	/**
	 * Takes a number in bytes and returns a string formatted with appropriate units
	 *
	 * @param size
	 *            The size in bytes
	 * @return A string formatted like "3 GB"
	 */
	static String formatBytesAsString(final long size)
	{
		// Zero and negative sizes give an empty string.
		if (size > 0)
		{
			// Note that we're using powers of 1024 here not powers of 1000.
			final double SIZE_KB = 1024.0;
			final double SIZE_MB = 1024.0 * SIZE_KB;
			final double SIZE_GB = 1024.0 * SIZE_MB;
			final double SIZE_TB = 1024.0 * SIZE_GB;
			final double SIZE_2KB = SIZE_KB * 2;
			final double SIZE_2MB = SIZE_MB * 2;
			final double SIZE_2GB = SIZE_GB * 2;
			final double SIZE_2TB = SIZE_TB * 2;
			// Rounds half up to whole numbers without grouping separators, using the default
			// locale's digits.
			final NumberFormat formatter = new DecimalFormat();
			formatter.setRoundingMode(RoundingMode.HALF_UP);
			formatter.setMaximumFractionDigits(0);
			formatter.setGroupingUsed(false);

			try
			{
				// Each unit starts at twice its size, so the shown number is never below 2 in that
				// unit: 2047 gives "2047 Bytes", 2048 gives "2 KB", 1048576 gives "1024 KB", and
				// 3000000 gives 2.86, shown as "3 MB".
				if (size < SIZE_2KB)
				{
					return formatter.format(size) + " Bytes";
				}
				if (size < SIZE_2MB)
				{
					return formatter.format(size / SIZE_KB) + " KB";
				}
				if (size < SIZE_2GB)
				{
					return formatter.format(size / SIZE_MB) + " MB";
				}
				if (size < SIZE_2TB)
				{
					return formatter.format(size / SIZE_GB) + " GB";
				}

				// Sizes beyond 2 TB stay in TB, so very large values show as large TB counts.
				return formatter.format(size / SIZE_TB) + " TB";
			}
			catch (Exception e)
			{
				// we should never get here but if the formatting fails let's just show bytes
				return size + " Bytes";
			}
		}
		return "";
	}

	/**
	 * Retrieve the current user name
	 * @return current user name
	 */
	static String retrieveUsername()
	{
		// The alternate property map is checked first, so it can override the user name; a missing
		// value gives "".
		String username = GeneralUtil.getSystemProperty("user.name");
		if (username != null)
		{
			return username;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Parses the library name for the given stack trace
	 * @param item
	 * @return library name if available, otherwise an empty string
	 */
	static String parseLibrary(StackTraceElement item)
	{
		// Returns the package part of the class name: "a.b.Outer$Inner" gives "a.b"; a name
		// without a dot, or an empty one, is returned unchanged.
		String className = item.getClassName();
		if (!className.isEmpty())
		{
			int pos = className.lastIndexOf(".");
			if (pos >= 0)
			{
				return className.substring(0, pos);
			}
		}
		return className;
	}

	/**
	 * Parses the location of an error
	 *
	 * @param item
	 * @return Parsed location "[the class].[the method](the file:the line)"
	 */
	static String parseLocation(StackTraceElement item)
	{
		String location = "";
		try
		{
			// With no dot, pos is -1 and substring(0) keeps the whole name.
			String fullClassName = item.getClassName();
			int pos = fullClassName.lastIndexOf(".");
			String className = fullClassName.substring(pos + 1);
			String methodName = item.getMethodName();
			String fileName = item.getFileName();
			int lineNum = item.getLineNumber();
			LOGGER.trace(MessageFormat.format("parseLocation: class: {0}, method: {1}, file: {2}, line: {3}", className, methodName, fileName, lineNum));

			if (!className.isEmpty())
			{
				location = className;
			}

			if (!methodName.isEmpty())
			{
				// [the class].[the method]
				if (!location.isEmpty())
				{
					location += ".";
				}

				location += methodName;

				// Builds the same shape as a stack trace line: "Foo.bar(Foo.java:42)",
				// "Foo.bar(Unknown Source)" when there is no file, and "Foo.bar(Foo.java)" when
				// the line number is negative. An empty method name leaves just the class name.
				if (fileName == null || fileName.isEmpty())
				{
					location += "(Unknown Source)";
				}
				else
				{
					// file name in the format "(the file:the line)"
					location += "(";
					location += fileName;

					// only add line number if available
					if (lineNum >= 0)
					{
						location += ":";
						location += lineNum;
					}
					location += ")";
				}
			}
			LOGGER.trace("parseLocation: location = " + location);
		}
		catch (Exception e)
		{
			// On an exception the location built so far is returned, which may be partial.
			LOGGER.warn("Failed to parse for location: " + e.getMessage());
		}

		return location;
	}

	/**
	 * Parses the name of a JAR from a StackTrace item
	 *
	 * @param item
	 * @return The JAR file name if available, otherwise an empty string.
	 */
	static String parseJARName(StackTraceElement item)
	{
		String jarName = "";
		try
		{
			// Loads and initializes the class with this class's loader; a class that cannot be
			// found, or one with no code source such as a bootstrap class, ends in the catch and
			// gives "".
			Class<?> clazz = Class.forName(item.getClassName());
			String location = clazz.getProtectionDomain().getCodeSource().getLocation().toString();
			// Keeps the text after the last '/': "file:/opt/lib/foo.jar" gives "foo.jar", while a
			// directory location ending in '/' gives "".
			jarName = location.substring(location.lastIndexOf('/') + 1);
		}
		catch (Exception e)
		{
			LOGGER.debug("Failed to get JAR name: " + e.getMessage());
		}

		return jarName;
	}
}
