/*
 * Encrypts and decrypts with AES in ECB mode, zero-padding plaintext up to a 16-byte block
 * multiple, and converts between bytes and uppercase hex text. The key string's UTF-8 bytes are
 * used directly as the AES key. Any failure prints a stack trace and returns null or -1.
 */
package com.ixralin.Encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {

	public static byte[] encryptData(String _key,byte[] data,int start,int nLen)
	{
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			int blockSize = cipher.getBlockSize();

			int nPadLen = nLen;
			// Rounds up to the next block multiple, e.g. nLen 20 with block 16 gives 16-4+20 = 32.
			if(nLen%blockSize !=0)
				nPadLen = (blockSize - (nLen%blockSize)+nLen);
	
			SecretKeySpec key = new SecretKeySpec(_key.getBytes("utf-8"),"AES");
			byte[] plainTextByte=new byte[nPadLen];
			
			for(int i=0;i<nPadLen;i++)
				plainTextByte[i]=0;	
			// Bytes past nLen stay zero and serve as the padding.
			System.arraycopy(data,start,plainTextByte,0,nLen);

			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(plainTextByte);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public static int encryptDataEx(String _key,byte[] data,int start,int nLen, byte[] outData,int startpos)
	{
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			int blockSize = cipher.getBlockSize();
			
			int nPadLen = nLen;
			if(nLen%blockSize !=0)
				nPadLen = (blockSize - nLen%blockSize)+nLen;
			SecretKeySpec key = new SecretKeySpec(_key.getBytes("utf-8"),"AES");
			byte[] plainTextByte=new byte[nPadLen];
			
			for(int i=0;i<nPadLen;i++)
				plainTextByte[i]=0;
			System.arraycopy(data,start,plainTextByte,0,nLen);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Returns the count of bytes written (nPadLen); outData needs that much room from
			// startpos.
			return cipher.doFinal(plainTextByte,0,nPadLen,outData,startpos);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return -1;
		}
	}

	//解密
	public static byte[] decryptData(String _key,byte[] data,int start,int nLen)
	{
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			
			SecretKeySpec key = new SecretKeySpec(_key.getBytes("utf-8"),"AES");

			cipher.init(Cipher.DECRYPT_MODE, key);
			// nLen must be a multiple of 16 because NoPadding is used, and zero padding added at
			// encryption is not stripped.
			return cipher.doFinal(data,start,nLen);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	private static final String HEX = "0123456789ABCDEF";

	public static String toHex(String txt) {
		// Uses the platform default charset.
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		if (hex == null) {
			return "";
		}
		
        if (hex.length() == 0) {
			return "";
		}
        
        if(toByte(hex)==null){
            return "";
		}
        return new String(toByte(hex));
	}

	public static byte[] toByte(String hexString) {
		// An odd trailing character is ignored, and a non-hex pair throws NumberFormatException.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		return result;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	public static void appendHex(StringBuffer sb, byte b) {
		// Masking with 0x0f keeps negative bytes in range, so -1 becomes "FF".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	}

    public static int CalcAes128_EcbSize(int nSize)
    {
		// Example: 20 gives ceil(1.25)=2 blocks, so 32; 0 gives 0.
		return (((int)(Math.ceil(nSize/16.0)))*16);
    }
}
