/*
 * Reads and writes the logged-in user, a language value and a community id in one private
 * SharedPreferences file. The user is kept as a Gson JSON string under one key, while the language
 * and community are plain strings. Each write uses commit, which saves synchronously, so a read
 * right after sees the new value.
 */
package zenretor.goalmanager.utils;

import zenretor.goalmanager.model.User;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.Locale;

public class DataStoredManager {

	// Shared Preferences
	public static final String PREFS_NAME = "DataFile";
	
	public static void storeUser(Activity activityActual, User userToStore){
		SharedPreferences dataFile = activityActual.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor dataFileEditor = dataFile.edit();
		Gson gson = new Gson();
		// Gson turns a null user into the text null, which getUser parses back to null, so
		// storeUser(activity, null) acts as a logout.
		String userJson = gson.toJson(userToStore);
		dataFileEditor.putString("user",userJson);
		dataFileEditor.commit();
	}
	
	public static User getUser(Activity activityActual){
		User userInThisMoment;
		SharedPreferences dataFile = activityActual.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String userJson = dataFile.getString("user", null);
		if (userJson != null) {
			JsonReader reader = new JsonReader(new StringReader(userJson));
			// Lenient parsing accepts slightly malformed JSON instead of throwing.
			reader.setLenient(true);
			userInThisMoment = gson.fromJson(reader, User.class);
		}
		else{
			userInThisMoment = null;
		}
		return userInThisMoment;
	}
	
	public static String getLanguage(Activity activityActual){
		SharedPreferences dataFile = activityActual.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String prefLanguage;
		// The same constant is both the default and the value tested, so a missing language key,
		// or that value stored explicitly, takes the branch below.
		prefLanguage = dataFile.getString("language", "c%2FOBSMZZGiuk5wMPsFPXW0AtF%2B5sVWrVV8M9McpFOit8oguZihCMdWiYYsepzz1HPidSnAOIyJY%2FM%2BEZGcwjpw%3D%3D");
		if(prefLanguage.equals("c%2FOBSMZZGiuk5wMPsFPXW0AtF%2B5sVWrVV8M9McpFOit8oguZihCMdWiYYsepzz1HPidSnAOIyJY%2FM%2BEZGcwjpw%3D%3D")){


			Resources res = activityActual.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// Switches the activity's resources to Spanish; the method still returns the constant,
			// not "es".
			conf.locale = new Locale("es");
			res.updateConfiguration(conf, dm);
		}
		return prefLanguage;
	}
	
	public static void storeLanguage(Activity activityActual, String lang){
		SharedPreferences dataFile = activityActual.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor dataFileEditor = dataFile.edit();
		dataFileEditor.putString("language", lang);
		dataFileEditor.commit();
	}
	
	
	public static String getCommunity(Activity activityActual){
		SharedPreferences dataFile = activityActual.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String community;
		// Returns null when no community has been stored yet.
		community = dataFile.getString("idCommunity",null);	
		return community;
	}
	
	public static void storeCommunity(Activity activityActual, String idCommunity){
		SharedPreferences dataFile = activityActual.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor dataFileEditor = dataFile.edit();
		dataFileEditor.putString("idCommunity",idCommunity);
		dataFileEditor.commit();
	}
}
