/*
 * One retry entry: row ID, command, request JSON and counters.
 */
package jp.co.pelvedex.baassdk;

/**
 * リトライ情報 (NBSDK_DAT2 retry_info)
 */
class ModelRetryInfo {
    public long rowid;
    public String command_id;
    public String request_json;
    public int count;
    public int suspend;
}
