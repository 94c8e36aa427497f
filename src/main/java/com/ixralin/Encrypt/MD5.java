/*
 * Computes MD5 digests with MessageDigest and returns them either as raw 16-byte arrays or as
 * 32-character uppercase hex strings built through bufferToHex and appendHexPair. Inputs are whole
 * files, strings in the platform default charset, or up to three byte ranges fed to one digest in
 * order. Each call makes its own MessageDigest, so calls share only the hexDigits table. On a
 * caught exception, String results from in-memory input are "", while file results and byte-array
 * results are null.
 */
package com.ixralin.Encrypt;

import com.ixralin.Charset.CharTools;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5 {
	/**
	 * Uppercase hex digits, indexed by a nibble value from 0 to 15.
	 */
	protected static char hexDigits[] = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	/**
	 * Maps the whole file into memory and digests it in one update; a missing file, or a file over
	 * Integer.MAX_VALUE bytes (which map rejects), returns null.
	 */
	public static String getFileMD5String(File file)
	{
		FileInputStream in = null;
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			in = new FileInputStream(file);
			FileChannel ch = in.getChannel();
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			messagedigest.update(byteBuffer);
			String md5str = bufferToHex(messagedigest.digest());
			byteBuffer.flip();
			ch.close();
			in.close();
			return md5str;
		}
		catch (Exception e) {
			return null;
		}
		finally {
			close(in); // the channel goes with it
		}
	}
	
	public static String MD5File(String filePath)
	{
		File file;
		FileInputStream in = null;
        int buffer_size = 2048;
        try {
        	file = new File(filePath);
        	if(!file.isFile())
        		return null;
            byte[] buffer = new byte[buffer_size];
            in = new FileInputStream(filePath);
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            int numRead = in.read(buffer);
            // An empty first read counts as an error only for a non-empty file, so a 0-byte file
            // still yields the digest of no input.
            boolean noError = (numRead > 0 || file.length() == 0);
            while (numRead > 0) {
            	md5.update(buffer, 0, numRead);
            	numRead = in.read(buffer);
            }
            in.close();
            if (!noError) {
            	return null;
            }
            return bufferToHex(md5.digest());
        }
        catch (Exception e) {
            return null;
        }
        finally {
            close(in);
        }
    }

	/**
	 * Swallows close failures so it can run in a finally block whether the stream was already
	 * closed or never opened.
	 */
	private static void close(FileInputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
		}
	}

	// 获取md5值
	public static String getMD5String(String psw)
	{
		// Encodes with the platform default charset, unlike getEncPassWord, which uses UTF-8.
		return getMD5String(psw.getBytes());
	}

	// 获得密码的md5值
	public static String getEncPassWord(String userName,String psw)
	{
		try {
			// For user "a" and password "b", the hashed text is "a:bvendor".
			String psw1 = userName+":"+psw+"vendor";
			byte[] midBte = psw1.getBytes("utf-8");
			byte[] md5byte = getMD5Byte(midBte, 0, midBte.length);
			// The second digest covers only bytes 8 to 15 of the first, and the result is rendered
			// by CharTools rather than by bufferToHex.
			byte[] tmp_md5 = getMD5Byte(md5byte, 8, 8);
			CharTools.Memcpy(md5byte, tmp_md5, 4*2, 4*2, 4*2);
			return CharTools.md5BytesToString(md5byte);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMD5String(String psw, String deviceuuid)
	{
		return getMD5String(psw.getBytes(), deviceuuid.getBytes());
	}

	public static String getMD5String(String psw, String deviceuuid, String added)
	{
		if(psw == null)
			return null;
		byte[] pswb = psw.getBytes();
		// Empty strings become null with length 0 so the nine-argument overload skips them; a null
		// psw returns null, but a null deviceuuid or added throws here.
		byte[] deviceuuidb = deviceuuid.length() == 0 ? null : deviceuuid.getBytes();
		byte[] addedb = added.length() == 0 ? null : added.getBytes();
		return getMD5String(pswb, 0, pswb.length, deviceuuidb, 0, deviceuuidb == null ? 0 : deviceuuidb.length, addedb,
							0, addedb == null ? 0 : addedb.length);
	}

	public static String getMD5String(String psw, byte[] deviceuuidb, int deuuidb_offset, int deuuidb_len, String added)
	{
		byte[] pswb = psw.getBytes();
		byte[] addedb = added.getBytes();
		return getMD5String(pswb, 0, pswb.length, deviceuuidb, deuuidb_offset, deuuidb_len, addedb,
							0, addedb.length);
	}

	public static byte[] getMM5Byte(String psw)
	{
		byte[] pswb = psw.getBytes();
		MessageDigest messagedigest;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(pswb);
			return messagedigest.digest();
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getMD5String(byte[] bytes)
	{
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(bytes);
			return bufferToHex(messagedigest.digest());
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Hashes pswb and then deviceuuidb as one stream, which gives the same result as hashing their
	 * concatenation.
	 */
	public static String getMD5String(byte[] pswb, byte[] deviceuuidb)
	{
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(pswb);
			if(deviceuuidb != null)
				messagedigest.update(deviceuuidb);
			return bufferToHex(messagedigest.digest());
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Feeds the digest the same inputs in the same order as the nine-argument getMD5String, but
	 * returns the raw digest, or null on failure, instead of hex.
	 */
	public static byte[] getMd5Char(byte[] pswb, int pswb_offset, int pswb_len, byte[] deviceuuidb, int deuuidb_offset, int deuuidb_len, byte[] addedb,
									int addedb_offset, int addedb_len)
	{
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(pswb, pswb_offset, pswb_len);
			if(deviceuuidb != null && deuuidb_len > 0)
				messagedigest.update(deviceuuidb, deuuidb_offset, deuuidb_len);
			if(addedb != null)
				messagedigest.update(addedb, addedb_offset, addedb_len);
			return messagedigest.digest();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Device bytes are added only when non-null with a positive length, and the extra bytes
	 * whenever they are non-null; a bad offset or length throws inside the try and gives "".
	 */
	public static String getMD5String(byte[] pswb, int pswb_offset, int pswb_len, byte[] deviceuuidb, int deuuidb_offset, int deuuidb_len, byte[] addedb,
									  int addedb_offset, int addedb_len)
	{
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(pswb, pswb_offset, pswb_len);
			if(deviceuuidb != null && deuuidb_len > 0)
				messagedigest.update(deviceuuidb, deuuidb_offset, deuuidb_len);
			if(addedb != null)
				messagedigest.update(addedb, addedb_offset, addedb_len);
			return bufferToHex(messagedigest.digest());
		}
		catch (Exception e) {
			return "";
		}
	}

	public static String getMD5String(byte[] pswb, int pswb_offset, int pswb_len, String added) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(pswb, pswb_offset, pswb_len);
			// getBytes never returns null, so this check always passes; a null added throws here
			// and returns "".
			byte[] addedb = added.getBytes();
			if (addedb != null)
				messagedigest.update(addedb);
			return bufferToHex(messagedigest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] getMD5Byte(byte[] pswb, int pswb_offset, int pswb_len)
	{
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(pswb, pswb_offset, pswb_len);
			return messagedigest.digest();
		}
		catch (Exception e) {
			return null;
		}
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte bytes[], int offset, int length)
	{
		StringBuffer stringbuffer = new StringBuffer(2 * length);
		int end = offset + length;
		for (int i = offset; i < end; i++)
		{
			appendHexPair(bytes[i], stringbuffer);
		}

		return stringbuffer.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking before the shift keeps the index in 0 to 15 for negative bytes: byte 0xFF is -1,
		// -1 & 0xf0 is 0xf0, and shifting right by 4 gives 15, so 'F'.
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	public static boolean checkPassword(String psw, String md5) {
		// equals is case-sensitive against uppercase hex, so a lowercase stored hash never
		// matches, and a null md5 returns false.
		return getMD5String(psw).equals(md5);
	}
}
