/*
 * File helpers for the SDK. They copy an app database to external storage under a timestamped
 * name, delete a tree recursively, unpack the first entry or all entries of a zip file, and turn
 * an AES-encrypted zip byte array into the text of its first entry. The unpacking methods report
 * failure as null or false rather than throwing, and close their streams through closeQuietly.
 */
package jp.co.pelvedex.baassdk;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UtilZip {

    /**
     * SQLite使用コード
     * ●sdcardにパスを作成しDBファイルをコピーする
     */
    static boolean copyDb2Sd(Context context, String dbName) throws IOException {
        // The target directory is named after the package under external storage and is created
        // when missing; if creation fails, an IOException is thrown.
        String sdPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
        File path = new File(sdPath);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
            }
        }

        //現在保存されているDBファイルのフルパス
        String fromPath = context.getDatabasePath(dbName).getPath();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        //保存先DBファイルのフルパス
        String toPath = sdPath + "/" + dbName + "." + sdf.format(new Date());

        FileChannel inChannel = new FileInputStream(fromPath).getChannel();
        try {
            FileChannel outChannel = new FileOutputStream(toPath).getChannel();
            try {
                // Copies the whole source file, from offset 0 to its size, in a single channel
                // transfer.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outChannel.close();
            }
        } finally {
            inChannel.close();
        }
        return true;
    }
    // end SQLite使用コード

    /**
     * 対象フォルダ以下を全て削除する
     */
    static void deleteAllFiles(File root) {
        if (root.exists()) {
            // Deletion is depth-first, so each directory is already empty when its own delete
            // runs.
            if (root.isFile()) root.delete();
            if (root.isDirectory()) {
                File[] ls = root.listFiles();
                for (int i = 0; i < ls.length; i++) {
                    deleteAllFiles(ls[i]);
                }
                root.delete();
            }
        }
    }

    /**
     * Zipファイルの最初のエントリを同じディレクトリの一時ファイルに展開する。
     * @param file Zipファイル
     * @return 展開した一時ファイル。エントリが無い場合やエラー時はnull
     */
    static File getFirstEntryDec(File file) {
        if (file == null) return null;
        File ret = null;
        ZipInputStream zis = null;
        BufferedOutputStream os = null;
        try {
            zis = new ZipInputStream(new FileInputStream(file));

            ZipEntry ze = zis.getNextEntry();
            if (ze != null) {
                // The temp file is created next to the zip with the prefix tmp and the suffix
                // .dec. If the archive has no entries, ret stays null.
                ret = File.createTempFile("tmp", ".dec", file.getParentFile());

                os = new BufferedOutputStream(new FileOutputStream(ret));

                byte[] buff = new byte[1024];
                int size;

                while (-1 != (size = zis.read(buff))) {
                    os.write(buff, 0, size);
                }

                zis.closeEntry();
                zis.close();
                os.close();

            }
        } catch (Exception e) {
            // Any failure, including one while writing, returns null to the caller.
            ret = null;
        } finally {
            closeQuietly(os);
            closeQuietly(zis);
        }

        return ret;
    }

    /**
     * Zipファイルの全エントリを展開する。
     * @param dir     展開先の親ディレクトリパス
     * @return 展開できた場合true、エラー時false
     */
    static boolean getAllEntryDec(File file, File dir) {
        boolean ret;
        ZipInputStream zis = null;
        FileOutputStream os = null;
        try {
            zis = new ZipInputStream(new FileInputStream(file));

            ZipEntry ze = null;
            String dirPath = dir.getAbsolutePath();
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    continue;
                }
                // Rejects any entry whose canonical path falls outside dir. For example, "../x"
                // resolves above dir, so this throws and the method returns false.
                if (!new File(dirPath + "/" + ze.getName()).getCanonicalPath()
                        .startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("INVALID_ENTRY_PATH");
                }
                // ディレクトリの作成
                String[] list = ze.getName().split("/");
                String tmpDirPath = dirPath;
                for (int i = 0; i < list.length - 1; i++) {
                    tmpDirPath = tmpDirPath + "/" + list[i];
                    File tmpdir = new File(tmpDirPath);
                    tmpdir.mkdir();
                }

                // ファイルの展開
                os = new FileOutputStream(dirPath + "/" + ze.getName());
                byte[] buff = new byte[1024];
                int size;
                while ((size = zis.read(buff)) != -1) {
                    os.write(buff, 0, size);
                }
                zis.closeEntry();
                os.close();
            }
            zis.close();
            ret = true;
        } catch (Exception e) {
            ret = false;
        } finally {
            closeQuietly(os);
            closeQuietly(zis);
        }
        return ret;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * ZIP暗号化されたバイナリを展開し、中身のJSONをStringとして取得する。
     *
     * @return ZIP内に暗号化されたJson文字列
     */
    static String getJsonStringFromZipCryptData(byte[] bKey, byte[] zipCrypt) throws NswBaaSException {
        // 復号
        if (zipCrypt == null) throw new NswBaaSException("ZIP-Data is null.");
        byte[] zip;
        try {
            // Decryption uses UtilCrypto with the same zero-padded 16-byte key rule. Padding or
            // key errors become NswBaaSException.
            zip = UtilCrypto.decrypt(zipCrypt, bKey);
        } catch (GeneralSecurityException e) {
            throw new NswBaaSException("ZIP-Data decrypt error.");
        }
        if (zip == null) throw new NswBaaSException("ZIP-Data decrypt error.");
        StringBuilder jsonStrBuilder = new StringBuilder();
        try {
            ZipInputStream zdr = new ZipInputStream(new ByteArrayInputStream(zip));
            BufferedReader br = null;
            if (zdr.getNextEntry() != null) {
                br = new BufferedReader(new InputStreamReader(zdr, "UTF-8"));
                String line;
                // readLine drops line terminators, so a multi-line JSON entry is joined into one
                // line, for example "{", "\"a\":1" and "}" become {"a":1}.
                while ((line = br.readLine()) != null) {
                    jsonStrBuilder.append(line);
                }
            }
            zdr.closeEntry();
            zdr.close();
            br.close();
        } catch (Exception e) {
            // Any read or unzip failure is reported with the same message as a decrypt failure.
            throw new NswBaaSException("ZIP-Data decrypt error.");
        }

        return jsonStrBuilder.toString();
    }
}
