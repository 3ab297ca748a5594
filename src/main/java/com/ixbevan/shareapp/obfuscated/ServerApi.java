/*
 * Runs a one-shot check against a remote server. It builds a JSON request from the package name
 * and app details taken from AppInfo, encodes it with a repeating-key XOR followed by URL-safe
 * Base64, and POSTs it through HttpUtils. It then reverses the encoding on the reply and reads a
 * boolean from the returned JSON. The result defaults to valid, and only a fully successful parse
 * can change it, so any network, decoding or JSON failure leaves the check passing. The call
 * blocks on the network, so it must run off the main thread.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

public final class ServerApi
{
    public static CheckResult check(Context context)
    {
        // Starts with valid set to true, and that value is returned unchanged if anything below
        // throws.
        CheckResult result = new CheckResult();
        try
        {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("pack", context.getPackageName());
            jsonRequest.put("", AppInfo.getAppVersion(context));
            jsonRequest.put("", AppInfo.getAppKey(context));
            jsonRequest.put("appId", AppInfo.getAppId(context));
            
            String jsonRequestPlain = jsonRequest.toString();
            Logger.log("IXShareServerApi", "" + jsonRequestPlain);
            
            String jsonRequestCipher = encrypt("", jsonRequestPlain);
            Logger.log("IXShareServerApi", "" + jsonRequestCipher);
            
            String jsonResponseCipher = HttpUtils.post(context, "", jsonRequestCipher);
            Logger.log("IXShareServerApi", "" + jsonResponseCipher);
            
            String jsonResponsePlain = decrypt("", jsonResponseCipher);
            Logger.log("IXShareServerApi", "" + jsonResponsePlain);
            
            JSONObject jsonResponse = new JSONObject(jsonResponsePlain);
            // getBoolean throws when the key is missing or the value is not a boolean; the catch
            // below then leaves valid at true.
            result.valid = jsonResponse.getBoolean("");
        }
        catch (Throwable ex)
        {
            Logger.log("IXShareServerApi", ex);
        }
        
        return result;
    }
    
    // XOR with the key, then URL-safe Base64 without padding or line breaks
    private static String encrypt(String key, String content)
    {
        // Returned as "" if any step throws.
        String result = "";
        try
        {
            char[] keyChars = new char[key.length()];
            for (int i = 0; i < key.length(); i++) {
                keyChars[i] = key.charAt(i);
            }
            byte[] contentBytes = content.getBytes();
            for (int i = 0; i < contentBytes.length; i++) {
                // Each content byte is XORed with the key character at the same position modulo
                // the key length, and the cast keeps the low 8 bits. For example, byte 0x41 XOR
                // key char 0x20 gives 0x61, and XORing again with 0x20 restores 0x41, which is why
                // decrypt can reuse the same loop.
                contentBytes[i] = ((byte)(contentBytes[i] ^ keyChars[(i % keyChars.length)]));
            }
            result = Base64.encodeToString(contentBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        catch (Exception ex)
        {
            Logger.log("IXShareServerApi", ex);
        }
        
        return result;
    }
    
    /**
     * The inverse of encrypt. It has no catch, so malformed Base64 throws IllegalArgumentException
     * out to check's handler.
     */
    private static String decrypt(String key, String content)
    {
        char[] keyChars = new char[key.length()];
        for (int i = 0; i < key.length(); i++) {
            keyChars[i] = key.charAt(i);
        }
        byte[] contentBytes = android.util.Base64.decode(content, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        for (int i = 0; i < contentBytes.length; i++) {
            contentBytes[i] = ((byte)(contentBytes[i] ^ keyChars[(i % keyChars.length)]));
        }
        
        // Uses the platform default charset, the same one getBytes used in encrypt, so the round
        // trip preserves the text.
        return new String(contentBytes);
    }
    
    /**
     * Lets ServerCheckTask deliver a CheckResult to its caller.
     */
    public static abstract interface Callback
    {
        public abstract void onResult(CheckResult result);
    }
    
    /**
     * valid defaults to true, so a fresh instance counts as passing.
     */
    public static final class CheckResult
    {
        public boolean valid = true;
    }
}
