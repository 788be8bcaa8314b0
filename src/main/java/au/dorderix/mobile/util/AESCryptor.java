/*
 * Streams bytes from an input to an output through AES in ECB mode with PKCS5 padding, encrypting
 * or decrypting with the given raw key. Both public methods delegate to transform, which returns
 * true only once every chunk and the final block have been written.
 */
package au.dorderix.mobile.util;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptor 
{

	public static boolean encrypt(InputStream src, OutputStream dest, byte[] secretKey)
	{
		return transform(Cipher.ENCRYPT_MODE, src, dest, secretKey);
	}
	
	
	public static boolean decrypt(InputStream src, OutputStream dest, byte[] secretKey)
	{
		return transform(Cipher.DECRYPT_MODE, src, dest, secretKey);
	}
	
	
	private static boolean transform(int opmode, InputStream src, OutputStream dest, byte[] secretKey)
	{
		boolean success = false;
		
		Cipher cipher = null;

		final SecretKey encryptionKey = new SecretKeySpec(secretKey, "AES");
		try
		{
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(opmode, encryptionKey);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Reads 3072 cipher blocks per pass, 49152 bytes for AES's 16-byte block; update can hold
		// back a partial block and return null, which is skipped.
		byte[] inBuf = new byte[cipher.getBlockSize()*3072];
		int count = 0;
		try
		{
			while((count = src.read(inBuf)) != -1)
			{
				byte[] outBuf = cipher.update(inBuf, 0, count);
				if(outBuf != null) dest.write(outBuf);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return success;
		}
		
		try
		{
			byte[] outBuf = cipher.doFinal();
			dest.write(outBuf);
			success = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return success;
	}

}
