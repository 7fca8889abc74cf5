package com.cybenex.Cybenex.clases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cybenex.Cybenex.Activity_Login;

import java.util.HashMap;

/**
 * Sesión del usuario, guardada en las preferencias "AndroidLogin" (GCMNotificationIntentService y
 * Activity_Cuenta leen también "IsLoggedIn" directamente).
 */
public class SessionManager {

    private static final String PREF_NAME = "AndroidLogin";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_EMAIL = "email";

    private SharedPreferences pref;
    private Context context;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Guarda la sesión del usuario que acaba de iniciar sesión
     */
    public void createLoginSession(String email) {
        pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_EMAIL, email).commit();
    }

    /**
     * Si no hay nadie logueado abre la pantalla de login. Cuando la pide una pantalla, esta viaja
     * en "intentOrigen" para volver a abrirla tras el login.
     */
    public void checkLogin() {
        if (!pref.getBoolean(IS_LOGIN, false)) {
            Intent i = new Intent(context, Activity_Login.class);
            if (context instanceof Activity) {
                i.putExtra("intentOrigen", ((Activity) context).getIntent());
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        return user;
    }

    /**
     * Cierra la sesión y vuelve a pedir el login
     */
    public void logoutUser() {
        pref.edit().clear().commit();
        checkLogin();
    }
}
