package jp.co.valvilio.pointpartner.barcode.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Wire format of client and server clocks; callers put a ':' into the zone offset ("+0900" to
 * "+09:00").
 */
public final class BarcodeDateFormats {

    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    private BarcodeDateFormats() {
    }
}
