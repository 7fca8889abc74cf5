package com.cybenex.Cybenex.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cybenex.Cybenex.Activity_DetallesPedidos;
import com.cybenex.Cybenex.ApplicationConstants;
import com.cybenex.Cybenex.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {

    //Id de la notificacion
    public static final int notifyID = 9001;
    NotificationCompat.Builder builder;
    public static final String TAG = "GCMNotificationIntentService";

    private static final String PREF_NAME = "AndroidLogin";
    private static final String IS_LOGIN = "IsLoggedIn";

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    //Metodo con el cual se controlan las notificaciones recibidas
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        //mensaje transmitido por GCM
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        SharedPreferences sharedPreferences = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        //Controlamos el usuario logeado en la app para que no salte la notificacion si no esta logeado
        if (sharedPreferences.getBoolean(IS_LOGIN, false) && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification("" + extras.get(ApplicationConstants.MSG_KEY));
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String datosPedido) {
        String numeroPedido ="";
        String estadoPedido= "";
        String email= "";

        //Obtenemos los datos enviados por el servidor en el campo m= y los parseamos en un json
        try {
            JSONObject jObject = new JSONObject(datosPedido);
            numeroPedido = jObject.getString("numeroPedido");
            estadoPedido = jObject.getString("estadoPedido");
            email = jObject.getString("email");
        } catch (JSONException e) {
            //Sin datos de un pedido (p. ej. un aviso de error de GCM) no se notifica nada
            e.printStackTrace();
            return;
        }

        Intent resultIntent = new Intent(this, Activity_DetallesPedidos.class);
        resultIntent.putExtra("numeroPedido", numeroPedido); //Envia numero de pedido a Activity_DetallesPedido
        resultIntent.putExtra("email", email); //Envia el email a Activity_DetallesPedido
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setData(Uri.parse("custom://" + System.currentTimeMillis())); //Siempre debe de tener un uri diferente sino no sobreescribe los datos
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creo el Builder para notificaciones
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Pedido: "+numeroPedido)
                .setContentText("Esta "+estadoPedido.toLowerCase())
                .setSmallIcon(R.mipmap.logo_notificacion_peq)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.logo_notificacion));

        mNotifyBuilder.setContentIntent(resultPendingIntent);

        //Configuramos las luces, sonido y vibracion de la notificacion
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        mNotifyBuilder.setAutoCancel(true);
        //Con el numero de pedido como tag, para indicar el abrir el activity correcto cuando llegue una nueva notificacion, en el otro caso se sobreescribe.
        mNotificationManager.notify(numeroPedido, notifyID, mNotifyBuilder.build());
    }
}
