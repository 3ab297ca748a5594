/*
 * Encrypts strings with a fixed RSA public key using PKCS#1 v1.5 padding and returns the
 * ciphertext as uppercase hex. The key is built once, from decimal modulus and exponent strings,
 * when the class loads. encrypt splits the input into chunks small enough for one RSA block each,
 * encrypts every chunk separately and joins their hex.
 */
package com.ixbevan.login.core;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaHelper {

	/**
	 * Built during class initialization. If construction fails, buildPublicKey returns null;
	 * encrypt then ends in its catch and returns "".
	 */
	private static final RSAPublicKey publicKey = loadPublicKey();

	private static String getPublicExponent() {
		return "65537";
	}

	private static String getPublicModulus() {
		return "143608820533479029643988531388345778802363155340078630023007758136172220505532274573993702909657707330103179010724394014059892638930606726505126438998910375224847708389368035764696393987870049217277473336713620199245872414657731250212274153333681052216531532570286090192735638924502155697137993415903865863299";
	}

	private static RSAPublicKey loadPublicKey(){
		String exponent = getPublicExponent();
		String modulus = getPublicModulus();
		return buildPublicKey(modulus, exponent);
	}

	/**
	 * Never throws: any exception or error is logged and "" is returned, the same value an empty
	 * input produces.
	 */
	public static String encrypt(String src){
		String encryption = "";
		try{

			Logger.logInfo("", "original: " + src);
			encryption = encryptWithKey(src, publicKey);
			Logger.logInfo("", "encode: " + encryption);
		}catch(Exception aE){
			Logger.logException("", aE);
		} catch (Error e) {
			Logger.logError("", e);
		}
		
		return encryption;
	}

	private static String encryptWithKey(String content, RSAPublicKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");  
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit modulus allows 256 - 11
		// = 245 per chunk.
		int blockLength = (key.getModulus().bitLength() / 8) - 11;
		String[] blocks = RsaHelper.splitByLength(content, blockLength);
		String values = "";
		for (String block : blocks) {
			// Each chunk gets its own doFinal, producing one modulus-length ciphertext per chunk;
			// block.getBytes() uses the platform default charset.
			values += RsaHelper.toHexString(cipher.doFinal(block.getBytes()));
		}
		return values;
	}

	/**
	 * Cuts s into pieces of the given length, with a shorter last piece when the length does not
	 * divide evenly. For example, "abcdefghij" with length 3 gives "abc", "def", "ghi", "j". An
	 * empty string gives an empty array.
	 */
	private static String[] splitByLength(String s, int length) {  
		String[] result;  
		int size = s.length() / length;  
		int more = s.length() % length;  
		if (more != 0)  
			result = new String[size + 1];  
		else  
			result = new String[size];  
		for (int i = 0; i < size + (((more == 0) ? 0 : 1)); i++)  
			if ((i == size + (((more == 0) ? 0 : 1)) - 1) && more != 0)  
				result[i] = s.substring(i * length, i * length + more);  
			else  
				result[i] = s.substring(i * length, i * length + length);  
		return result;  
	}  

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, so 0x3F becomes "3F" and 0x0A
	 * becomes "0A".
	 */
	private static String toHexString(byte[] b) {
		char[] buf = new char[b.length * 2];
		for (int i = 0; i < b.length; ++i) {
			char c = (char) (((b[i] & 0xF0) >> 4) & 0xF);
			buf[i * 2] = (char) (c > 9 ? c + 'A' - 10 : c + '0');
			c = (char) (b[i] & 0xF);
			buf[i * 2 + 1] = (char) (c > 9 ? c + 'A' - 10 : c + '0');
		}
		return new String(buf);
	}

	/**
	 * Modulus and exponent are parsed as base-10 BigIntegers; any failure is logged and null is
	 * returned.
	 */
	private static RSAPublicKey buildPublicKey(String modulus, String publicExponent){
		RSAPublicKey publicKey = null;
		try{
			BigInteger bigIntModulus = new BigInteger(modulus);
			BigInteger bigIntPublicExponent = new BigInteger(publicExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPublicExponent);
			publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
		}catch(Exception aE){
			Logger.logException("", aE);
		}
		
		return publicKey;
	}
}
