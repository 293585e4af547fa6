/*
 * Keeps a local content database in step with a content server and reports results through
 * callbacks. getContentsRequest queues a filter and callback pair and answers at once from the
 * database on its own thread. It starts a network worker only when the queue was empty. That
 * worker drains the queue: it asks the content-name API which contents exist, deletes vanished
 * pre-delivered ones, downloads changed ones through SYNCUpdateContent, and then reports whether
 * anything changed. getContentDataDir separately downloads and unzips a content's main file.
 * Active HTTP connections are tracked in mHttpList so cancel can abort them, and every queue
 * access locks mQueue.
 */
package jp.co.pelvedex.baassdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

class ContentController {
    private static final String TAG = "ContentController";

    /**
     * Its UTF-8 bytes build the decryption cipher applied to downloaded content-definition files
     * in SYNCUpdateContent.
     */
    private static final String NBSDK_JARK = "YOUR_16_BYTE_KEY";

    /**
     * Filled as endpoint, company code, app code and content id; for example endpoint "srv", sdk
     * id "AB.XY.1" and id "c7" give srv/CTM/AB/xy.1/CTT/c7/LASTUPDATEDON.json.
     */
    private static final String NBSDK_URL_CT_LASTUPDATE_FORMAT = "%s/CTM/%s/%s/CTT/%s/LASTUPDATEDON.json";
    private static final String NBSDK_URL_CT_DATA_FORMAT = "%s/CTM/%s/%s/CTT/%s/CTTDEF.json";

    /**
     * Subfolder of the app's external files dir; each content is unzipped into nbsdk_ct/<content
     * id>, which deleteFolder also removes.
     */
    private static final String NBSDK_CONTENT_DATA_FOLDER = "nbsdk_ct";

    /**
     * Queue element pairing a request's filter with its callback; the filter's cancel flag is what
     * cancellation sets and the worker checks.
     */
    private class GetContentsUnit {
        GetContentsFilter mFilter;
        GetContentsCallback mCallback;

        GetContentsUnit(GetContentsFilter f, GetContentsCallback c) {
            mFilter = f;
            mCallback = c;
        }
    }

    private NswBaaSManager mManager = null;

    /**
     * Parses dates with the same yyyy/MM/dd HH:mm:ss pattern that the SimpleDateFormat calls below
     * use.
     */
    private Gson mGson = null;

    /**
     * Connections currently blocked in requestSync, added just before and removed just after each
     * call so that cancel() reaches only active ones; guarded by its own monitor.
     */
    private List<UtilHttpConnect> mHttpList = null;
    private PrefsController mPrefs = null;
    private ApiController mApi = null;

    /**
     * FIFO of pending requests. The head stays queued while the worker processes it, so a
     * non-empty queue means a worker is already running.
     */
    private Queue<GetContentsUnit> mQueue = new LinkedList<>();

    ContentController(NswBaaSManager mng) {
        mManager = mng;
        mPrefs = mng.getPrefsController();

        mGson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        mHttpList = new ArrayList<>();
        mApi = mng.getApiController();
    }

    /**
     * Delivers, on a worker thread, the folder holding a content's unzipped main file. It delivers
     * null when the content or its file URL is missing, the download or unzip fails, or an
     * exception occurs.
     */
    void getContentDataDir(final String contentId, final GetContentDataDirCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
                    Content content = dao.getContentWithId(contentId);
                    if (content == null || content.main == null || TextUtils.isEmpty(content.main.fileUrl)) {
                        // 該当なし
                        callback.onContentDataDirCallback(null);
                        return;
                    }
                    File dataDir = new File(mManager.getContext().getExternalFilesDir(null), NBSDK_CONTENT_DATA_FOLDER + "/" + content.id);
                    // Reuses the folder when its modification time is at least the content's
                    // last-update time. For example, if the folder is stamped 1000 and the content
                    // is later updated to 2000, then 1000 < 2000 and the file is fetched again.
                    if (dataDir.exists() && (dataDir.lastModified() >= content.lastUpdDate.getTime())) {
                        callback.onContentDataDirCallback(dataDir);
                        return;
                    }

                    // Update
                    UtilHttpConnect http = new UtilHttpConnect();

                    UtilHttpConnect.Request rq = new UtilHttpConnect.Request();
                    rq.url = content.main.fileUrl;
                    rq.method = "get";
                    // With file caching the response value is a File in the cache dir rather than
                    // bytes, which is why it is cast to File below.
                    rq.isFileCache = true;
                    rq.fileCacheDir = mManager.getContext().getCacheDir();

                    // Registered so cancel() can abort this download while the thread is blocked
                    // in requestSync.
                    synchronized (mHttpList) {
                        mHttpList.add(http);
                    }
                    UtilHttpConnect.Response rp = http.requestSync(rq);
                    synchronized (mHttpList) {
                        mHttpList.remove(http);
                    }
                    // Any non-200 code, error text or missing body counts as failure.
                    if (rp.code != 200 || !TextUtils.isEmpty(rp.error) || rp.value == null) {
                        // 通信エラー
                        callback.onContentDataDirCallback(null);
                        return;
                    }

                    // ファイルにすべてがキャッシュされている状態
                    File zipFile = (File) rp.value;

                    // フォルダを綺麗に
                    UtilZip.deleteAllFiles(dataDir);
                    // Recreated after clearing so extraction has an empty target and no files from
                    // an older version remain.
                    dataDir.mkdirs();

                    // 解凍
                    if (!UtilZip.getAllEntryDec(zipFile, dataDir)) {
                        // 解凍失敗
                        UtilZip.deleteAllFiles(dataDir);
                        // The partly extracted folder was cleared first, so a failed unzip leaves
                        // nothing that the freshness check could later reuse.
                        callback.onContentDataDirCallback(null);
                        return;
                    }
                    // This stamp is what the freshness test above compares against on later calls.
                    dataDir.setLastModified(content.lastUpdDate.getTime());
                    callback.onContentDataDirCallback(dataDir);
                    return;
                } catch (Exception e) {
                }
                // Reached only when an exception escaped the try block.
                callback.onContentDataDirCallback(null);
            }
        }).start();
    }

    /**
     * Default filter and no callback: only refreshes the database, with nothing reported.
     */
    void getContentsRequest() {
        getContentsRequest(new GetContentsFilter(), null);
    }

    /**
     * コンテンツの一覧を取得
     */
    void getContentsRequest(GetContentsFilter filter, GetContentsCallback callback) {
        // The worker later asks existContentWithStartTime whether anything matching was stored
        // after this moment, to choose between onDataUpdateExist and onDataUpdateNone.
        filter.startTime = new Date().getTime();
        GetContentsUnit unit = new GetContentsUnit(filter, callback);
        synchronized (mQueue) {
            // An empty queue means no worker is running, so one is started; otherwise the running
            // worker will reach this unit.
            if (mQueue.size() == 0) {
                mQueue.offer(unit);
                new Thread(new NetworkUpdateContentsRunnable()).start();
            } else {
                mQueue.offer(unit);
            }
        }

        // The local answer runs in parallel with the network update, so onLocalContentsCallback is
        // not ordered against the update callbacks.
        new Thread(new GetDbContentsRunnable(unit)).start();
    }

    /**
     * When reuseContentIfRepeat renews the period, stores it and resets the disable flag,
     * temporary disable date and use count.
     */
    void reuseCheck(Content c, long nowTime) {
        if (reuseContentIfRepeat(c)) {
            PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
            dao.updateContent(c, nowTime);
            dao.setDisable(c.id, false);
            dao.setTmpDisableDate(c.id, 0);
            dao.setUseCount(c.id, 0);
        }
    }

    void cancelContentsRequest(GetContentsFilter filter) {
        synchronized (mQueue) {
            // A null filter marks every queued unit cancelled, aborts in-flight HTTP and clears
            // process ids in the database. Otherwise only units with an equal filter are marked,
            // and the worker drops or stops them when it next checks.
            if (filter == null) {
                // 以降全取消
                for (GetContentsUnit unit : mQueue) {
                    unit.mFilter.cancel = true;
                }
                cancel();       // cancel中のrequestを停止
            } else {
                // フィルターが一致したものだけ取消
                for (GetContentsUnit unit : mQueue) {
                    if (unit.mFilter.equals(filter)) {
                        unit.mFilter.cancel = true;
                    }
                }
            }
        }
    }

    /**
     * Aborts each registered connection under the list lock, ignoring exceptions, then clears
     * content process ids in the database.
     */
    void cancel() {
        try {
            synchronized (mHttpList) {
                for (UtilHttpConnect http : mHttpList) {
                    http.cancel();
                }
            }
        } catch (Exception e) {
        }
        // DB
        new PosmobDbDao(mManager.getContext()).deleteContentProcessId();
    }

    /*----------------------------------------------------------------------------------
     The implementation of private methods
     ----------------------------------------------------------------------------------*/
    /**
     * コンテンツ名一覧を取得する
     *
     * @param contentType コンテンツタイプ
     *                    bit0 : Landmarkコンテンツ
     *                    bit1 : Beaconコンテンツ
     *                    bit2 : Otherコンテンツ
     */
    private ModelReceiveCttNm apiCttNm(int contentType) {
        int codeRegsistStatus = 0;
        int selCount = 0;
        int selCode = -1;
        if ((contentType & 0x01) != 0x00) {
            selCount++;
            selCode = 1;
        }
        if ((contentType & 0x02) != 0x00) {
            selCount++;
            selCode = 2;
        }
        if ((contentType & 0x04) != 0x00) {
            selCount++;
            selCode = 3;
        }
        // One selected type is sent as its code, and none or several are sent as 0 or -1. For
        // example, 0x02 gives 2, 0x05 (two bits) gives 0, and 0 gives selCode -1.
        if (selCount < 2) {
            codeRegsistStatus = selCode;
        }

        List<ModelSendCttNmReq> sendData = new ArrayList<>();
        ModelSendCttNmReq sendData1 = new ModelSendCttNmReq();
        sendData1.ctt_type = codeRegsistStatus;
        sendData.add(sendData1);

        // Blocks; it is called from the network worker thread.
        return mManager.getApiController().SYNCdoCttNm(sendData);   // 同期処理が必要
    }

    /**
     * Sends the caller's custom type code unchanged instead of deriving it from bits.
     */
    private ModelReceiveCttNm apiCttNmCustom(int customType) {
        List<ModelSendCttNmReq> sendData = new ArrayList<>();
        ModelSendCttNmReq sendData1 = new ModelSendCttNmReq();
        sendData1.ctt_type = customType;
        sendData.add(sendData1);

        return mManager.getApiController().SYNCdoCttNm(sendData);   // 同期処理が必要
    }

    /**
     * JSONコンテンツの必須チェック
     */
    private boolean checkJsonContent(Content content) {
        // Requires an id, a last-update date, a main section and a term with termEnd, plus at
        // least one of validStart, validEnd or a positive validDays.
        if (TextUtils.isEmpty(content.id)) return false;
        if (content.lastUpdDate == null) return false;
        if (content.main == null) return false;
        if (content.term == null || content.term.termEnd == null) return false;
        if (content.term.validStart != null || content.term.validEnd != null || content.term.validDays > 0) {
            return true;
        }

        // validStart, validEnd, validDaysが存在しない
        return false;
    }

    /**
     * 利用日数が設定されていれば、現在日時から利用期間を設定する
     *
     * @return 変換された場合true
     */
    private boolean convertIfValidDays(Content content) {
        // Sets the period to start now and end validDays calendar days later. For example, 09:00
        // with validDays 3 gives 09:00 three days on. Zero or negative leaves the term unchanged
        // and returns false.
        if (content.term.validDays > 0) {
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.DAY_OF_MONTH, content.term.validDays);

            content.term.validStart = d;
            content.term.validEnd = cal.getTime();
            return true;
        }
        return false;
    }

    /**
     * コンテンツ利用期間が終了していた場合再利用するかをチェック
     */
    private boolean reuseContentIfRepeat(Content content) {
        // Renews only when reuse is 1, now is past validEnd and validDays is positive. Because of
        // short-circuiting, the period is rewritten in the object only when the first two hold,
        // and that change is stored only by the caller.
        if (content.reuseContent == 1 && new Date().after(content.term.validEnd) && convertIfValidDays(content)) {
            // コンテンツ配信履歴削除
            new AcceptPushIdDao(mManager.getContext()).delete(content.id);
            return true;
        }
        return false;
    }

    /**
     * the runnable for network update contents
     */
    private class NetworkUpdateContentsRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Uses peek rather than poll, so the unit stays at the head until it is finished
                // and polled at the end.
                while (true) {
                    GetContentsUnit unit;
                    synchronized (mQueue) {
                        unit = mQueue.peek();
                        if (unit == null) break;
                        // Cancelled units are dropped without any callback.
                        if (unit.mFilter.cancel) {
                            // Queueから取り除く
                            mQueue.poll();
                            continue;
                        }
                    }

                    ModelReceiveCttNm resultCttNm;
                    // A custom type of -1 means none was set, so the type bits are used.
                    if (unit.mFilter.getCustomContentType() != -1) {
                        resultCttNm = apiCttNmCustom(unit.mFilter.getCustomContentType());
                    } else {
                        resultCttNm = apiCttNm(unit.mFilter.getContentType());
                    }
                    // A failed call or a result other than "0" reports onDataUpdateNone and moves
                    // on to the next unit.
                    if (resultCttNm == null || !resultCttNm.result.equals("0")) {
                        if (unit.mCallback != null) {
                            unit.mCallback.onDataUpdateNone(unit.mFilter);
                        }

                        synchronized (mQueue) {
                            mQueue.poll();
                        }
                        continue;
                    }
                    //変数宣言
                    PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
                    boolean isExist = false;
                    boolean cancel;

                    List<Content> contents = dao.getContents(unit.mFilter);
                    List<Content> pre_contents = new ArrayList<>(); // 事前配信型
                    List<String> contentIds = new ArrayList<>();

                    /* 事前配信型と非事前配信型を振り分ける */
                    for (Content content : contents) {
                        // pubTiming 0 marks pre-delivered content, which is only checked against
                        // the server list below; all other stored contents are refetched by id.
                        if (content.pubTiming == 0) {
                            pre_contents.add(content);
                            continue;
                        }
                        contentIds.add(content.id);
                    }

                    /* 削除されてもう存在しないデータを消す */
                    for (Content content : pre_contents) {
                        boolean isExistFlag = false;
                        if (resultCttNm.response != null) {
                            for (ModelReceiveCttNmRes cmr : resultCttNm.response) {
                                if (cmr.ctt_id.equals(content.id)) {
                                    isExistFlag = true;
                                    break;
                                }
                            }
                        }
                        if (isExistFlag == false) {
                            if (content.main.type != 1) {
                                dao.deleteContent(content.id);
                            } else {
                                dao.deleteContentKeepId(content.id);
                            }
                            deleteFolder(content.id);
                            isExist = true;
                        }
                    }

                    // コンテンツを配列に落とし込む
                    if (resultCttNm.response != null) {
                        for (ModelReceiveCttNmRes cmr : resultCttNm.response) {
                            // existContent results 0 and 2 always fetch. Result 1 fetches only
                            // when checkLastUpdRenewal accepts the server's last_upd_date, and
                            // otherwise runs reuseCheck. An unparsable date skips the id.
                            switch (dao.existContent(cmr.ctt_id)) {
                                case 0:         // 存在しないので必ず取得する
                                case 2:
                                    contentIds.add(cmr.ctt_id);
                                    break;
                                case 1:     // 存在する
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date renewal_inserttime;
                                    try {
                                        renewal_inserttime = sdf.parse(cmr.last_upd_date);
                                    // Labeled block; break either skips reuseCheck when the
                                    // content is already queued for download.
                                    either:
                                    {
                                        if (dao.checkLastUpdRenewal(cmr.ctt_id, renewal_inserttime.getTime())) {
                                            contentIds.add(cmr.ctt_id);
                                            break either;
                                        }
                                        final Content content = dao.getContentWithId(cmr.ctt_id);
                                        reuseCheck(content, new Date().getTime());
                                    }
                                    } catch (ParseException e) {
                                    }
                                    break;
                            }
                        }
                    }

                    // コンテンツデータ取得
                    //  リストの件数分、取得する
                    cancel = false;
                    // Cancellation is checked before each download, so it takes effect between
                    // downloads, not during one.
                    for (String id : contentIds) {
                        if (unit.mFilter.cancel) {
                            cancel = true;
                            break;
                        }
                        // beforeDate is set only for existing non-pre-delivered content and is
                        // used to notice that a newer version actually arrived.
                        Date beforeDate = null;
                        Content previousContent = dao.getContentWithId(id);
                        if (previousContent != null && previousContent.pubTiming != 0) {
                            beforeDate = previousContent.lastUpdDate;
                        }

                        Content updatedContent = SYNCUpdateContent(id, new Date().getTime());

                        // Pre-delivered content always reports state 1 without landmark or beacon
                        // ids.
                        if (updatedContent != null && updatedContent.pubTiming == 0) {
                            sendStatusNormal(id, 1);
                            continue;
                        }
                        // For example, before 10:00 and updated 11:00 sends status; equal times,
                        // or new content with a null beforeDate, send nothing.
                        if (updatedContent != null && beforeDate != null && beforeDate.before(updatedContent.lastUpdDate)) {
                            // lm_id, cn_idをDBから取得
                            sendStatus(id, 1, updatedContent.opportunityLandmarkId, updatedContent.opportunityBeaconId);
                        }

                    }

                    // Re-checks cancel because it may have been set during the last download.
                    if (unit.mFilter.cancel) cancel = true;
                    if (!cancel && unit.mCallback != null) {
                        // update後のデータDB取得&返却
                        if (isExist || dao.existContentWithStartTime(unit.mFilter, unit.mFilter.startTime)) {
                            unit.mCallback.onDataUpdateExist(unit.mFilter);
                        } else {
                            unit.mCallback.onDataUpdateNone(unit.mFilter);
                        }
                    }

                    synchronized (mQueue) {
                        mQueue.poll();
                    }
                }
            } catch (Exception e) {
                // On an exception the current head is dropped. Since this worker ends, a new one
                // is started if other units are still waiting.
                synchronized (mQueue) {
                    mQueue.poll();
                    if (mQueue.size() != 0) {
                        new Thread(new NetworkUpdateContentsRunnable()).start();
                    }
                }
            }
        }
    }

    /**
     * the runnable for get DB contents
     */
    private class GetDbContentsRunnable implements Runnable {
        /**
         * Reads matching contents from the database and reports them unless the filter is
         * cancelled.
         */
        private GetContentsUnit mUnit;

        GetDbContentsRunnable(GetContentsUnit unit) {
            mUnit = unit;
        }

        @Override
        public void run() {
            PosmobDbDao dao = new PosmobDbDao(mManager.getContext());

            List<Content> contents = dao.getContents(mUnit.mFilter);
            if (mUnit.mCallback != null && !mUnit.mFilter.cancel) {
                mUnit.mCallback.onLocalContentsCallback(mUnit.mFilter, contents);
            }
        }
    }

    /**
     * update API call
     *
     * @param contentId
     */
    Content SYNCUpdateContent(String contentId, long now) {
        // Returns the stored content on any failure or when no update is needed. Returns null when
        // the server answers 404, after deleting the content. Otherwise returns the freshly stored
        // row.
        PosmobDbDao dao = new PosmobDbDao(mManager.getContext());

        final Content previousContent = dao.getContentWithId(contentId);

        try {
            // サーバーリスト取得
            ModelCds cds = mApi.getRandomContentServer();
            // With no known server, refreshes the server list once and retries; if that still
            // yields none, it gives up.
            if (cds == null) {
                if (mApi.SYNCUpdateServerList()) {
                    cds = mApi.getRandomContentServer();
                }
                if (cds == null) {  // 取得失敗
                    return previousContent;
                }
            }

            // アプリID、アプリコード
            String sdkId = mPrefs.getString("pref_sdk_id", "");
            // The sdk id is dot-separated with at least three parts. For "AB.XY.1", cp_code is
            // "AB" and lg_code is "xy.1" (second part lower-cased, then the third).
            String cp_code = sdkId.split("\\.")[0];
            String lg_code = sdkId.split("\\.")[1].toLowerCase() + '.' + sdkId.split("\\.")[2];

            UtilHttpConnect http = new UtilHttpConnect();
            boolean fileUpdate = true;

            // URL作成対応
            String endpoint = cds.url;
            // Strips one trailing slash so the formatted URL has no double slash.
            if (endpoint.endsWith("/")) {   // スラッシュで終わっている場合削除
                endpoint = endpoint.substring(0, endpoint.length() - 1);
            }
            // 最新があるかチェック
            if (previousContent != null && previousContent.lastUpdDate != null) {
                UtilHttpConnect.Request rq = new UtilHttpConnect.Request();
                rq.url = String.format(NBSDK_URL_CT_LASTUPDATE_FORMAT, endpoint, cp_code, lg_code, contentId);
                rq.user = cds.usr;
                rq.pass = cds.pwd;
                rq.method = "get";

                synchronized (mHttpList) {
                    mHttpList.add(http);
                }
                UtilHttpConnect.Response rp = http.requestSync(rq);
                synchronized (mHttpList) {
                    mHttpList.remove(http);
                }
                if (rp.code == 200 && TextUtils.isEmpty(rp.error) && rp.value != null) {

                    ModelLastUpdate last_update;
                    try {
                        // Byte bodies are turned into a String with the platform default charset
                        // before parsing.
                        if (rp.value instanceof byte[]) {
                            rp.value = new String((byte[]) rp.value);
                        }
                        last_update = mGson.fromJson((String) rp.value, ModelLastUpdate.class);
                    } catch (JsonSyntaxException e) {
                        mApi.doError(getErrorRequest(e.getMessage() + " SYNCUpdateContent() update"));
                        return previousContent;
                    }

                    // 現在の最新日時と比較
                    String lastUpd = last_update.lastupdatedon;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date latestDate;
                    try {
                        latestDate = sdf.parse(lastUpd);
                    } catch (ParseException e) {
                        mApi.doError(getErrorRequest(e.getMessage() + " SYNCUpdateContent() update"));
                        return previousContent;
                    }
                    // Downloads only if the server is newer. Stored 10:00:00 and server 10:00:00
                    // gives false, so the method falls through and returns previousContent.
                    fileUpdate = previousContent.lastUpdDate.before(latestDate);

                } else if (rp.code == 404) {
                    // コンテンツが削除されていた場合はここで削除
                    dao.deleteContent(contentId);
                    // コンテンツ配信履歴削除
                    new AcceptPushIdDao(mManager.getContext()).delete(contentId);
                    return null;
                } else {
                    // その他HTTPエラー
                    return previousContent;
                }
            }

            // 必要なら更新
            if (fileUpdate) {
                UtilHttpConnect.Request rq = new UtilHttpConnect.Request();
                rq.url = String.format(NBSDK_URL_CT_DATA_FORMAT, endpoint, cp_code, lg_code, contentId);
                rq.user = cds.usr;
                rq.pass = cds.pwd;
                rq.method = "get";
                rq.isFileCache = true;
                rq.fileCacheDir = mManager.getContext().getCacheDir();

                // 暗号復号
                try {
                    // The request decrypts the cached file with this cipher. Key or cipher errors
                    // are only printed, leaving the cipher unset.
                    rq.fileDecCipher = UtilCrypto.getDecryptCipher(NBSDK_JARK.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

                synchronized (mHttpList) {
                    mHttpList.add(http);
                }
                UtilHttpConnect.Response rp = http.requestSync(rq);
                synchronized (mHttpList) {
                    mHttpList.remove(http);
                }
                if (rp.code == 200 && TextUtils.isEmpty(rp.error) && rp.value != null) {

                    // ファイルにすべてがキャッシュされている状態
                    File firstFile = UtilZip.getFirstEntryDec((File) rp.value);
                    // The first zip entry is extracted; null means extraction failed.
                    if (firstFile == null) {
                        // 解凍失敗
                        return previousContent;
                    }

                    // Reads the entry with the platform default charset.
                    InputStream is = new FileInputStream(firstFile);
                    InputStreamReader isr = new InputStreamReader(is);
                    JsonReader jsr = new JsonReader(isr);
                    Content content;
                    try {
                        content = mGson.fromJson(jsr, Content.class);
                    } catch (Exception e) {
                        // JSON error
                        try {
                            // Closed before reporting so the reader is released even on parse
                            // failure.
                            jsr.close();
                        } catch (Exception ee) {
                        }
                        mApi.doError(getErrorRequest(e.getMessage() + " SYNCUpdateContent()"));
                        return previousContent;
                    }
                    try {
                        jsr.close();
                    } catch (Exception e) {
                    }
                    // The extracted entry and the downloaded archive are both removed once parsed.
                    firstFile.delete();
                    ((File) rp.value).delete();

                    // 最低限のチェック
                    if (!checkJsonContent(content)) {
                        // error !!
                        mApi.doError(getErrorRequest(
                                "SYNCUpdateContent() JSON-format invalid. id:" + content.id));
                        // Content failing checkJsonContent is reported and not stored.
                        return previousContent;
                    }

                    // 取得情報はこのタイミングでDBに格納
                    updateContent(content, now);

                    // 最新情報を参照
                    return dao.getContentWithId(content.id);

                }

            }

        } catch (Exception e) {
        }

        // Also reached after a caught exception, when no update was needed, and when the download
        // failed.
        return previousContent;
    }

    /**
     * Wraps one message as the single-element list that doError takes.
     */
    List<ModelSendErrorReq> getErrorRequest(String message) {
        List<ModelSendErrorReq> post = new ArrayList<>();
        ModelSendErrorReq p1 = new ModelSendErrorReq();
        p1.error = message;
        post.add(p1);
        return post;
    }

    /* 削除対象のContentがあるとき,Contentフォルダの中身も削除.
     */
    private void deleteFolder(String contentId) {
        // Same path layout getContentDataDir uses; a missing folder is ignored.
        File dataDir = new File(mManager.getContext().getExternalFilesDir(null), NBSDK_CONTENT_DATA_FOLDER + "/" + contentId);
        if (!dataDir.exists()) {
            return;
        }
        UtilZip.deleteAllFiles(dataDir);
    }

    /**
     * Null is ignored. New content (0) gets validDays converted. Existing content (1) inherits the
     * stored period when validStart is missing, then gets a reuse check. Overwritten content (2)
     * is converted and keeps the stored disable, useCount and tmpDisableDate.
     */
    private void updateContent(Content content, long now) {
        if (content == null) {
            return;
        }
        PosmobDbDao dao = new PosmobDbDao(mManager.getContext());
        int ret = dao.existContent(content.id);
        if (ret == 0) {
            // 新規
            convertIfValidDays(content);    /* validDaysの変換 */
        } else if (ret == 1) {
            // 利用期間が設定されていない場合、DBの利用期間を引き継ぐ
            if (content.term.validStart == null) {
                Content oldContent = dao.getContentWithId(content.id);
                content.term.validStart = oldContent.term.validStart;
                content.term.validEnd = oldContent.term.validEnd;
            }
            // 禁止フラグリセット
            if (reuseContentIfRepeat(content)) {
                dao.setDisable(content.id, false);
                dao.setTmpDisableDate(content.id, 0);
                dao.setUseCount(content.id, 0);
            }
        } else if (ret == 2) {
            // 上書き
            convertIfValidDays(content);    /* validDaysの変換 */

            // 現在値を取得して引き継ぐ
            Content oldContent = dao.getContentWithId(content.id);
            content.disable = oldContent.disable;
            content.useCount = oldContent.useCount;
            content.tmpDisableDate = oldContent.tmpDisableDate;
        }
        dao.updateContent(content, now);
    }

    /**
     * コンテンツのstatusをサーバーに送る
     */
    private void sendStatus(String id, int state, String accompanyId, int n) {
        // The landmark id takes precedence; the beacon number is sent only when there is no
        // landmark id and it is non-zero. The timestamp is GMT in the shared pattern.
        List<ModelSendNtfLogReq> post = new ArrayList<>();
        ModelSendNtfLogReq p1 = new ModelSendNtfLogReq();
        p1.pub_message_id = id;
        p1.state = state;

        if (!TextUtils.isEmpty(accompanyId)) {
            p1.lm_id = accompanyId;
        } else if (n != 0) {
            p1.cn_id = n;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        p1.date = sdf.format(new Date());
        post.add(p1);

        mManager.getApiController().doNtfLog(post);
    }

    /**
     * Status with neither a landmark nor a beacon id attached.
     */
    private void sendStatusNormal(String id, int state) {
        sendStatus(id, state, null, 0);
    }
}
