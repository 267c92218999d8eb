/*
 * Receives a scheduled broadcast and posts a workday reminder notification whose tap opens
 * MainActivity's shared pending intent. The "Fin" extra decides the message: before that time it
 * is a start-of-day reminder, at or after it an end-of-day one.
 */
package com.syrotix.bridenix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class TimeAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    PendingIntent contentIntent = MainActivity.pendingIntent;
	 
	    Long horaFinal = intent.getExtras().getLong("Fin");
	    Long horaInicio = intent.getExtras().getLong("Inicio");
	    String Titulo, Mensaje;
	    
	    // Compares the current time with "Fin" in milliseconds. With Fin at 18:00, an alarm at
	    // 09:00 gives the start reminder, and one at 18:00 or later gives the end reminder.
	    if (System.currentTimeMillis() < horaFinal)
	    {
	    	Titulo = "Inicio de jornada";
	    	Mensaje = "Debería haber iniciado la jornada en J-VEMO";
	    }
	    else
	    {
	    	Titulo = "Final de jornada";
	    	Mensaje = "Debería haber finalizado la jornada en J-VEMO";
	    }
	    
        Log.i("Envío de notificación: " , Titulo);
		// The second setDefaults call replaces the first, so the notification uses only sound and
		// lights.
		builder.setAutoCancel(true)
		  .setDefaults(Notification.DEFAULT_ALL)
          .setWhen(System.currentTimeMillis())
          .setSmallIcon(R.drawable.ic_launcher)
          .setTicker(Mensaje)
          .setContentTitle(Titulo)
          .setContentText(Mensaje)
  		  .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
  		  .setContentIntent(contentIntent)
  		  .setContentInfo("Atención");

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 1 means a new reminder replaces any earlier one still showing.
		notificationManager.notify(1, builder.build());
    }
}
