/*
 * Holds a username and password in the key-value map of its BaseData parent. The values come
 * either from a JSON string or from two plain arguments, and the record is tied to a storage path
 * keyed by the username.
 */
package com.obvivan.framework.util;

import com.obvivan.framework.updateplugin.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息实体
 * 
 */
public class UserData extends BaseData {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "UserData";
    
    public static final String USERNAME = "username";
    public static String PASSWORD = "password";

    private String password;
    private String username;

    public UserData(String json) {
    	super(json);
        try {
            // optString gives an empty string for a missing key, so absent fields become "" rather
            // than null.
            JSONObject jo = new JSONObject(json);
            username = jo.optString("username");
            password = jo.optString(PASSWORD);
            initMap();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Runs even when parsing failed, in which case username is still null and is passed to
        // setPath as it is.
        setPath(AppUtil.USER_DATA_PATH, username);
    }
    
	public UserData(String userName, String password) {
		super("");
		this.username = userName;
		this.password = password;
		initMap();
		setPath(AppUtil.USER_DATA_PATH, username);
	}
	
    public UserData() {
		super("");
	}
    
	/**
	 * Copies the fields into the map and writes "" for null, because the getters read from the map
	 * rather than from the fields.
	 */
	@Override
	protected void initMap() {
		put(USERNAME, username==null ? "" : username);
		put(PASSWORD, password==null ? "" : password);
	}
	
	public String getPassword() {
		// Reads the map, not the field, and toString throws if nothing was stored under the key.
		return get(PASSWORD).toString();
	}
	public void setPassword(String password) {
		// Updates only the map entry; the password field keeps the value it had after
		// construction.
		put(PASSWORD, password==null ? "" : password);
	}
	public String getUsername() {
		return get(USERNAME).toString();
	}
	public void setUsername(String username) {
		put(USERNAME, username==null ? "" : username);
	}
}
