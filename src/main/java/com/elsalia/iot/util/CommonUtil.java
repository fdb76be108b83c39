/*
 * Static helpers shared by the services: settings lookups from the properties file in the working
 * directory, and JSON replies built around a ResponseCode/ResponseStatus core. They also cover AES
 * text encryption and decryption, date parsing, and UTF-8 file input and output. Nothing is kept
 * between calls apart from the cipher name, and each settings lookup opens and reads the file
 * anew.
 */
package com.elsalia.iot.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CommonUtil {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	/**
	 * Reads one setting from System.properties in the working directory. Gives defaultValue when
	 * the file or the setting is absent.
	 */
	public static String getSystemProperty(String name, String defaultValue) {
		Properties prop = new Properties();
		// The file is read again on every call, so an edit to it takes effect on the next lookup;
		// user.dir is the JVM's working directory.
		try (InputStream in = new FileInputStream(System.getProperty("user.dir") + "/" + ConstUtil.SYSTEM_PROPERTIES_FILE)) {
			prop.load(in);
		} catch (IOException e) {
			return defaultValue;
		}
		String value = prop.getProperty(name);
		// A value that is blank after trimming counts as absent; " 2 " comes back as "2".
		return value != null && !value.trim().isEmpty() ? value.trim() : defaultValue;
	}

	/**
	 * Base URL of the account server (ends in a slash).
	 */
	public static String getBluemixServerProperty() {
		return getSystemProperty(ConstUtil.BLUEMIX_SERVER_PROPERTY, ConstUtil.BLUEMIX_SERVER_DEFAULT);
	}

	/**
	 * The member as a string; null when absent or JSON null. Objects and arrays give their JSON text.
	 */
	public static String verifyObjValue(JsonObject jsonObj, String name) {
		if (jsonObj == null) {
			return null;
		}
		JsonElement element = jsonObj.get(name);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// A number 5 gives "5"; a nested object {"a":1} gives its text {"a":1}.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	/**
	 * Gson keeps members in insertion order, so ResponseCode always comes first, then
	 * ResponseStatus; for example ("0","OK") gives {"ResponseCode":"0","ResponseStatus":"OK"}, and
	 * the public builders append to that.
	 */
	private static JsonObject codeStatus(String responseCode, String responseStatus) {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("ResponseCode", responseCode);
		jobj.addProperty("ResponseStatus", responseStatus);
		return jobj;
	}

	public static String responseCodeStatus(String responseCode, String responseStatus) {
		return codeStatus(responseCode, responseStatus).toString();
	}

	/**
	 * Reply about another app: appid names it.
	 */
	public static String responseCodeStatus(String appId, String responseCode, String responseStatus) {
		JsonObject jobj = codeStatus(responseCode, responseStatus);
		jobj.addProperty("appid", appId);
		return jobj.toString();
	}

	public static String responseResult(String responseCode, String responseStatus, String responseValue) {
		JsonObject jobj = codeStatus(responseCode, responseStatus);
		jobj.addProperty("ResponseValue", responseValue);
		return jobj.toString();
	}

	/**
	 * AES/CBC/PKCS5Padding of the UTF-8 text, as Base64 text.
	 */
	public static String Encrypt(SecretKey key, IvParameterSpec ips, String text) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, ips);
			// The IV comes from the caller, so the same text, key and IV always give the same
			// Base64 string. Cipher failures become an unchecked IllegalStateException.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Unlike Encrypt, failures reach the caller as exceptions, including malformed Base64 and a
	 * padding error after a wrong key.
	 */
	public static String Decrypt(SecretKey key, IvParameterSpec ips, String base64Text) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key, ips);
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64Text)), StandardCharsets.UTF_8);
	}

	/**
	 * Reads a date written as ConstUtil.DATE_FORMAT; null when absent or unreadable.
	 */
	public static Calendar dateFormatTransformCalendar(String date) {
		if (date == null) {
			return null;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			// A new SimpleDateFormat is made on each call because that class keeps mutable parse
			// state and is not meant to be shared across threads.
			calendar.setTime(new SimpleDateFormat(ConstUtil.DATE_FORMAT).parse(date));
			return calendar;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String readFile(String fileName) throws IOException {
		return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
	}

	public static void writeFile(String fileName, String content) {
		try {
			// Replaces any existing content; an I/O failure is only printed and not reported to
			// the caller.
			Files.write(Paths.get(fileName), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String mapToJsonFormat(Map<String, String> map) {
		JsonObject jobj = new JsonObject();
		// Entries go out in the map's iteration order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			jobj.addProperty(entry.getKey(), entry.getValue());
		}
		return jobj.toString();
	}
}
