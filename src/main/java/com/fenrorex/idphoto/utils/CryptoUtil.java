/*
 * Computes the MD5 of a string's bytes in the platform default charset as 32 lowercase hex
 * characters, or "" if MD5 is unavailable.
 */
package com.fenrorex.idphoto.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil
{
	public static final String getMD5(String message)
	{
		String md5Hex = "";

		try
		{
			// MD5 digest
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(message.getBytes());

			byte md5[] = digest.digest();

			StringBuilder sbuilder = new StringBuilder();
			for(byte b : md5)
			{
				// Masking keeps negative bytes positive, so -1 gives "ff", and the padding turns
				// 0x0a into "0a".
				String s = Integer.toHexString(b & 0xFF);
				while(s.length() < 2)
				{
					s = "0" + s;
				}
				sbuilder.append(s);
			}
			md5Hex = sbuilder.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return md5Hex;
	}
}
