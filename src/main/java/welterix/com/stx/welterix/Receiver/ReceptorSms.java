package welterix.com.stx.welterix.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Recibe el SMS que entrega SmsRetriever y lo reenvía dentro de la app como el broadcast
 * "SMSRECEIVED" (extra "SMS") que escucha VerificaCuenta.
 */
public class ReceptorSms extends BroadcastReceiver {

    @Override
    public void onReceive(Context o_CONTEXTO, Intent o_INTENT) {
        Bundle o_EXTRAS = o_INTENT.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(o_INTENT.getAction()) || o_EXTRAS == null)
            return;
        // Sin éxito (p. ej. tiempo de espera agotado) no hay mensaje que reenviar
        Status o_ESTADO = (Status) o_EXTRAS.get(SmsRetriever.EXTRA_STATUS);
        if (o_ESTADO != null && o_ESTADO.getStatusCode() == CommonStatusCodes.SUCCESS)
            o_CONTEXTO.sendBroadcast(new Intent("SMSRECEIVED").setPackage(o_CONTEXTO.getPackageName())
                    .putExtra("SMS", o_EXTRAS.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
    }
}
