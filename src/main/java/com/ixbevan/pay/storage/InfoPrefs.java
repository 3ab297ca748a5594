/*
 * Reads and writes strings in a private SharedPreferences file and picks random entries.
 * loadRandomInfo decodes a stored value with StringDecoder, splits it on commas and returns one
 * piece. pickRandomCandidate returns a random element of a fixed array instead. On any failure the
 * methods log it and return their default result.
 */
package com.ixbevan.pay.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixbevan.shareapp.obfuscated.Logger;

import java.util.Random;

public class InfoPrefs {

	private static String logTag = "IXData";

	// 存储文件名
	private static final String info_file = "ix_info";
	
	private static final String[] candidates = { "", "", "", "", "", "",
			"", "" };

	public static String loadRandomInfo(Context context) {
		String result = "";
		try {
			// 存取配置文件
			SharedPreferences sp = context.getSharedPreferences(info_file,
					Context.MODE_PRIVATE);

			// 获取配置字符串
			result = sp.getString("", "");

			if (!TextUtils.isEmpty(result)) {

				// If nothing is stored, the empty default is returned without decoding or
				// splitting.
				result = StringDecoder.decode("", result);
				String[] infoArray = result.split(",");
				int randomIndex = new Random().nextInt();
				if (randomIndex < 0)
					randomIndex = -randomIndex;
				// Example: nextInt giving -7 is flipped to 7, and with three pieces 7 % 3 selects
				// index 1.
				randomIndex = randomIndex % infoArray.length;
				result = infoArray[randomIndex];
			}
		} catch (Exception error) {
			Logger.log(logTag, error);
		} catch (Error error) {
			Logger.log(logTag, error);
		}
		return result;
	}

	public static void saveInfo(Context context, String key, String value) {
		try {
			SharedPreferences shared = context.getSharedPreferences(info_file,
					Context.MODE_PRIVATE);
			// commit writes synchronously and its result is ignored; only Exception, not Error, is
			// caught here.
			shared.edit().putString(key, value).commit();
		} catch (Exception error) {
			Logger.log(logTag, error);
		}
	}
	
	public static String pickRandomCandidate(Context context){
		String result = "";
		try {
			int randomIndex = new Random().nextInt();
			if (randomIndex < 0){
				randomIndex = -randomIndex;
			}
			// The index covers the eight entries of candidates, using the same sign flip and
			// remainder as loadRandomInfo.
			randomIndex = randomIndex % candidates.length;
			result = candidates[randomIndex];
		} catch (Exception error) {
			Logger.log(logTag, error);
		}catch(Error error){
			Logger.log(logTag, error);
		}
		
		return result;
	}
}
