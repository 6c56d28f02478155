/*
 * Lazily creates one shared instance on the first getInstance call, opening the preferences file
 * through App's context, so that context must exist by then. Each setter writes one key and
 * commits. The getters return an empty string when the key is unset. cleanJwt drops both tokens in
 * one commit.
 */
package com.calvidor.littlehome.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calvidor.littlehome.App;

/**
 * Keeps the access and refresh tokens in the app's private "com.calvidor.littlehome" preferences
 * file.
 */
public class JwtStorage {

  private static JwtStorage mInstance = null;
  private static final String jwtAccessKey = "JWT_ACCESS_KEY";
  private static final String jwtRefreshKey = "JWT_REFRESH_KEY";

  Gson gson;
  public SharedPreferences prefs;

  private JwtStorage(){
    gson = new Gson();
    prefs = App.getAppContext().getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);
  }

  /*Singleton*/
  public static JwtStorage getInstance(){
    if(mInstance == null)
    {
      mInstance = new JwtStorage();
    }

    return mInstance;
  }

  public void setJwtAccess(String jwt) {
    // commit writes to disk synchronously before returning, so a token set here can be read back
    // at once.
    SharedPreferences.Editor editor = JwtStorage.getInstance().prefs.edit();
    editor.putString(JwtStorage.jwtAccessKey, jwt);
    editor.commit();
  }

  public void setJwtRefresh(String jwt) {
    SharedPreferences.Editor editor = JwtStorage.getInstance().prefs.edit();
    editor.putString(JwtStorage.jwtRefreshKey, jwt);
    editor.commit();
  }

  public String getJwtAccess() {
    return JwtStorage.getInstance().prefs.getString(JwtStorage.jwtAccessKey, "");
  }

  public String getJwtRefresh() {
    return JwtStorage.getInstance().prefs.getString(JwtStorage.jwtRefreshKey, "");
  }

  public void cleanJwt(){
    SharedPreferences.Editor editor = JwtStorage.getInstance().prefs.edit();
    // Both removals share one commit, so the file never holds a state where only one of the two
    // tokens is cleared.
    editor.remove(JwtStorage.jwtAccessKey);
    editor.remove(JwtStorage.jwtRefreshKey);
    editor.commit();
  }

}
