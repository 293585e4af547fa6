/*
 * Declares suspend functions that clear, read and insert BarcodeNumberInfo; the insert resolves to
 * a Long rather than Unit.
 */
package jp.co.valvilio.point.data.repository.database;

import jp.co.valvilio.point.model.barcode.BarcodeNumberInfo;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface BarcodeDao {

    Object clearBarcodeInfo(Continuation<? super Unit> continuation);

    Object getBarcodeInfo(Continuation<? super BarcodeNumberInfo> continuation);

    Object insertBarcodeInfo(BarcodeNumberInfo barcodeNumberInfo, Continuation<? super Long> continuation);
}
