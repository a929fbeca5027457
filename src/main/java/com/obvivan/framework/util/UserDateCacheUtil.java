/*
 * Keeps the SDK's login state in two stores: a private SharedPreferences file named by
 * GF_USERINFO, holding flags, tokens, the last user name and a JSON map of user names to
 * passwords, and a data.txt file under a gfgame directory, holding a Base64-encoded JSON copy of
 * the last name and that map. saveLoginUser writes to both stores. The user and password lookups
 * read preferences first and fall back to the file only when the preference key is absent.
 * getMapForJson is the one JSON-to-map converter for both stores. Every accessor gets its
 * preferences through GFSDKPlugin's application context, so the Context parameters are not read.
 */
package com.obvivan.framework.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UserDateCacheUtil {
	/**
	 * Preferences file name shared by every accessor here; changing it makes all previously stored
	 * values unreachable.
	 */
	private static final String GF_USERINFO = "gfUserInfo";
	
	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, always 32 characters,
	 * or "" for null or empty input or when MD5 is unavailable.
	 */
	static public String Md5(String str) {
		try {
			if(TextUtils.isEmpty(str))
				return "";
			// 生成一个MD5加密计算摘要
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 计算md5函数
			md.update(str.getBytes());
			//一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方）
			
			byte[] buf = md.digest();
			StringBuffer md5Str = new StringBuffer();
			
			for (int i=0; i < buf.length; i++) {
				// Masks the signed byte into 0..255, so byte -1 becomes 255 and prints as "ff"
				// rather than "ffffffff".
				int b = buf[i] & 255;
				String hex = Integer.toHexString(b);
				// Pads single-digit values so every byte takes two characters: 10 gives "a", which
				// becomes "0a".
				if(b<=0x0F) hex = "0" + hex;
				md5Str.append(hex);
			}
	        return md5Str.toString();
	
		} catch (NoSuchAlgorithmException e) {
			 e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Records userName as the last login together with hostname, merges userName to password into
	 * the AllLoginUser JSON map, and commits, then overwrites data.txt with the last name and the
	 * same map. The existing map comes from preferences or, if that key is absent, from the file.
	 */
	public static void saveLoginUser(Context cxt,String userName,String password, String hostname){
		userName.trim();
		password.trim();
		SharedPreferences sf = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("LastLoginName", userName);
		editor.putString("hostname", hostname);
		String allUsersJson = sf.getString("AllLoginUser", null);
		if(allUsersJson == null){
			allUsersJson = getCacheDataByKey("AllLoginUser");
		}
		Map<String,String>map=null;
		// A null or empty stored value starts a fresh map instead of being parsed.
		if(allUsersJson == null || "".equals(allUsersJson)){
			map = new HashMap<String,String>();
		}else{
			map = getMapForJson(allUsersJson);
		}
		// An existing entry for the same name is replaced, so each name keeps only its latest
		// password.
		if(map.containsKey(userName))
			map.remove(userName);
		map.put(userName, password);
		JSONObject jsonObject=new JSONObject(map);
		editor.putString("AllLoginUser",jsonObject.toString());
		// commit writes synchronously, so the preferences are on disk before the file copy below
		// is written.
		editor.commit();
		
		// The file copy holds only these two keys; hostname is kept in preferences alone.
		Map<String,String> cacheMap = new HashMap<String,String>();
		cacheMap.put("LastLoginName", userName);
		cacheMap.put("AllLoginUser", jsonObject.toString());
		JSONObject mapjson = new JSONObject(cacheMap);
		// getCacheDataFromSDCard reads back only the first line of the file, so this encoded
		// string is expected on one line.
		String result = Base64.encode(mapjson.toString().getBytes());
		saveCacheDataToSDCard(result);
	}
	
	
	
	/**
	 * Writes the third-party login fields in a single commit and sets isThird, which isThirdLogin
	 * reads.
	 */
	public static void saveThirdLoginUser(
			int loginType,
			String name,
			String id,
			String token,
			String sdkToken,
			String username
			)
	{
		
		SharedPreferences.Editor editor = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Context.MODE_PRIVATE).edit();

		editor.putString("user_id", name);
		editor.putString("user_name", id);

        editor.putInt("loginType", loginType);
        editor.putString("loginToken", token);
        editor.putString("sdkToekn", sdkToken);
        editor.putString("nickName", username);
		editor.putBoolean("isThird", true);
        editor.commit();
        
	}
	
	
	/**
	 * Hands back the whole preferences object so callers can read the third-party keys directly.
	 */
	public static  SharedPreferences getThirdLoginUser()
	{
		return GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Context.MODE_PRIVATE);
	}

	
	/**
	 * Writes isThird as false, whatever value is passed in, so isThirdLogin returns false
	 * afterwards.
	 */
	public static void setThirdLoginType(boolean state)
	{
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putBoolean("isThird", false);
		sp.commit();
	}
	
	public static boolean isThirdLogin(){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getBoolean("isThird", false);
	}
	
	public static void setIsGuestLogin(Context cxt,boolean flag){
		SharedPreferences.Editor sf = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		// The key spelling "guestLoin" must match the one isGuestLogin reads.
		sf.putBoolean("guestLoin", flag);
		sf.commit();
	}
	
	public static boolean isGuestLogin(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getBoolean("guestLoin", false);
	}
	
	public static String getLastLoginUser(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getString("LastLoginName", "");
	}
	
	public static boolean getLastLoginUserType(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		// Returns true when isMobile has not been stored.
		return sp.getBoolean("isMobile", true);
	}
	
	public static String getGuestLoginUser(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		// Returns null when absent, unlike the neighbouring getters, which default to "".
		return sp.getString("GuestLoginName", null);
	}
	
	
	public static String getLoginType(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		// The contains check tells an absent value from a stored 0: if absent the result is "",
		// and a stored 2 gives "2".
		return sp.contains("loginType") ? String.valueOf(sp.getInt("loginType", 0)) : "";
	}
	
	public static String getToken(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getString("loginToken", "");
	}
	
	public static String getNickName(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getString("nickName", "");
	}
	
	/**
	 * A value that is absent or only whitespace falls back to the file, which can return null when
	 * no cache exists.
	 */
	public static Set<String> getAllLoginUser(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		String json = sp.getString("AllLoginUser", null);
		if(json != null && json.trim().length()>0){
			return getMapForJson(json).keySet();
		}
		return getAllLoginUserBySDCard(cxt);
	}
	
	/**
	 * Returns null when the file is missing, cannot be parsed, or lacks AllLoginUser.
	 */
	public static Set<String> getAllLoginUserBySDCard(Context cxt){
		Map<String, String> map = getCacheDataFromSDCard();
		Set<String> keys = null;
		if(map!=null && map.containsKey("AllLoginUser")){
			String json = map.get("AllLoginUser");
			map = getMapForJson(json);
			keys = map.keySet();
		}
		return keys;
	}
	
	/**
	 * Looks up the password in the file only, returning "" for an unknown name or a missing file.
	 */
	public static String getPassWordBySDCardUserName(String username)
	{
		Map<String, String> map = getCacheDataFromSDCard();
		if(map!=null&&map.containsKey("AllLoginUser"))
		{
			Map<String,String> passwords = getMapForJson(map.get("AllLoginUser"));
			if(passwords.containsKey(username)){
				return passwords.get(username);
			}		
		}
		return "";
	}
	
	/**
	 * Only a null preference value triggers the file fallback. A stored "" skips the file, fails
	 * the length check and returns "".
	 */
	public static String getPasswordByUsername(Context cxt,String userName){
		if(userName==null || ("").equals(userName)){
			return "";
		}
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		String allUsersJson = sp.getString("AllLoginUser", null);
		if(allUsersJson == null){
			allUsersJson = getCacheDataByKey("AllLoginUser");
		}
		
		if(allUsersJson != null && allUsersJson.trim().length() > 0){
			Map<String,String> passwords = getMapForJson(allUsersJson);
			if(passwords.containsKey(userName)){
				return passwords.get(userName);
			}		
		}
		return "";
	}
	
	/**
	 * Delegates to the one-argument overload; cxt is not used.
	 */
	public static void setCanAutoLogin(Context cxt,boolean flag){
		setCanAutoLogin(flag);
	}
	public static boolean getCanAutoLogin(){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getBoolean("autoLogin", false);
	}
	
	public static boolean getUserCenterCanWord(Context cxt){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		// Reads the same "userCenterWork" key that setUserCenterCanWord writes, defaulting to
		// false.
		return sp.getBoolean("userCenterWork", false);
	}
	
	public static void setCanAutoLogin(boolean b){
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putBoolean("autoLogin", b);
		sp.commit();
	}
	
	public static void setUserCenterCanWord(Context cxt,boolean b){
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putBoolean("userCenterWork", b);
		sp.commit();
	}
	
	public static boolean getCanGuestLogin(){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getBoolean("canguestlogin", false);
	}
	
	public static void setCanGuestLogin(boolean b){
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putBoolean("canguestlogin", b);
		sp.commit();
	}
	
	
	public static void setMacId(String id){
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putString("macId", id);
		sp.commit();
	}
	
	public static String getMacId()
	{
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		// Returns "" when no id has been saved.
		return sp.getString("macId", "");
	}
		
	public static void setFisrtBoot(boolean b){
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putBoolean("firstboot", b);
		sp.commit();
	}
	
	public static boolean isFirstBoot()
	{
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		// Stays true until setFisrtBoot(false) is called.
		return sp.getBoolean("firstboot", true);
	}
	
	/**
	 * Has a side effect: each call overwrites bootDate with today, so a second call on the same
	 * day returns false. On the very first run the stored date is null, so it returns true. The
	 * date uses the default time zone.
	 */
	public static boolean isTodayFirstBoot(){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		String date = sp.getString("bootDate", null);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bootDate", today);
		editor.commit();
		return !today.equals(date);
	}
	
	
	/**
	 * Replaces the whole file with data, because FileWriter without append truncates it. Does
	 * nothing when external storage is not mounted, even if the private directory would have been
	 * used.
	 */
	public static  void saveCacheDataToSDCard(String data)
	{
		BufferedWriter output = null;
		File file = null;
		File dir = null;
		if(!isSDCardMounted()){
			return ;
		}
		File root = null;
		root = Environment.getExternalStorageDirectory();
		// Without READ_EXTERNAL_STORAGE the root switches to the app-private "userData" directory.
		// This choice must stay identical to the one in getCacheDataFromSDCard, or saves and loads
		// will use different files.
		if(!PermissionUtils.checkPermission(GFSDKPlugin.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
			root = GFSDKPlugin.getInstance().getApplicationContext().getDir("userData", Activity.MODE_PRIVATE);
		}
		dir = new File(root.getPath()+"/gfgame");
		
		if(!dir.exists()){
			// The result of mkdirs is not checked; a failure shows up as an IOException from the
			// write, which is caught and printed.
			dir.mkdirs();
		}
		String path  = dir.getPath()+"/data.txt";
		file = new File(path);
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			output = new BufferedWriter(new FileWriter(file));   
			output.write(data);
			output.flush();  
		}catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when there is no readable cache or it lacks the key, which lets the callers
	 * tell this apart from a stored empty string.
	 */
	public static String getCacheDataByKey(String key){
		Map<String, String> map = getCacheDataFromSDCard();
		if(map==null || !map.containsKey(key)){
			return null;
		}else{
			return map.get(key);
		}
	}
	
	/**
	 * Returns null when storage is unmounted, the directory or file is missing, or the content
	 * fails to decode or parse. Every exception is caught, so callers see only a null map.
	 */
	public static Map<String, String> getCacheDataFromSDCard(){
		Map<String, String>  map = null;
		BufferedReader input = null;
		File file = null;
		File dir = null;
		if(!isSDCardMounted()){
			return null;
		}
		File root = null;
		root = Environment.getExternalStorageDirectory();
		if(!PermissionUtils.checkPermission(GFSDKPlugin.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
			root = GFSDKPlugin.getInstance().getApplicationContext().getDir("userData", Activity.MODE_PRIVATE);
		}
		dir = new File(root.getPath()+"/gfgame");
		if(!dir.exists()){
			return null;
		}
		String filepath  = dir.getPath()+"/data.txt";
		file = new File(filepath);
		if(!file.exists()){
			return null;
		}
		try {
			input = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			// Only the first line is read; an empty file yields null here, and any resulting
			// exception leaves map null.
			String data = input.readLine();
			byte[] buffer = Base64.decode(data);
			String mapstr = new String(buffer);
			// getMapForJson returns null if the decoded text is not a JSON object.
			map = getMapForJson(mapstr);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	
	/**
	 * 判断SD卡是否被挂载
	 */
	public static boolean isSDCardMounted() {
		// Only MEDIA_MOUNTED counts, so read-only media report false and disable both file read
		// and write.
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED))
			return false;
		else
			return true;
	}
	
	
	public static void setFloatViewStatus( Context context , boolean isShow ) {
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putBoolean( "isShow" , isShow );
		sp.commit();
	}
	
	public static boolean getFloatViewStatus( Context context ) {
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		return sp.getBoolean("isShow" , false );
	}
	
	public static void saveFloatViewYPosition( Context context , float y ){
		SharedPreferences.Editor sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE).edit();
		sp.putFloat("FloatViewYPosition" , y );
		sp.commit();
	}
	
	public static float getFloatViewYPosition( Context context ){
		SharedPreferences sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(GF_USERINFO, Activity.MODE_PRIVATE);
		// Returns -1 when no position has been saved.
		return sp.getFloat("FloatViewYPosition" , -1f );
	}
	
	
	/**
	 * Flattens a JSON object into a string map. getString turns non-string values into text, so a
	 * value of 5 becomes "5" and a nested object becomes its JSON text.
	 */
	public static Map<String,String> getMapForJson( String jsonStr )
	{
		Map<String,String> map = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// 获取所有的key
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            map = new HashMap<String,String>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                    value = jsonObject.getString(key);
                    map.put(key, value);
            }
        } catch (Exception e) {
        	// Malformed input yields null rather than an empty map, so callers must check for null
        	// before use.
        	map = null;
			e.printStackTrace();
		}
		return map;
	}
	
	
}
