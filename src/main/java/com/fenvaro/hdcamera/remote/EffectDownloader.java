/*
 * Fetches effect files into each effect's type directory, either over HTTP or from the app's
 * bundled assets, and records the outcome in the effect database. Both public entry points hand a
 * task to one shared TaskQueue, created and started on first use, so downloads and copies run one
 * at a time, in enqueue order, on its worker thread. Each task writes to a .temp file and moves it
 * to the final name only once the copy is complete, then marks the effect with download state 3 on
 * success or 4 on failure. Network tasks may also notify an EffectActionListener on the UI thread
 * when no other task is waiting.
 */
package com.fenvaro.hdcamera.remote;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.SelectedEffect;
import com.fenvaro.hdcamera.effect.EffectActionListener;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDao;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class EffectDownloader {
    private static EffectDownloader instance;
    /**
     * Called from the queue's worker thread, not the UI thread, for each chunk read when the
     * content length is known.
     */
    private ProgressListener progressListener;
    private TaskQueue taskQueue;
    /**
     * Overwritten by every call to either entry point; each task keeps the context it was given
     * when enqueued.
     */
    private Context context;
    /**
     * Only notified by network downloads, and only when it is a Fragment or an Activity.
     */
    private EffectActionListener callback;
    public List<String> cancelledNames=new LinkedList<>();
    /**
     * Lazily creates the single instance, checking null again inside the lock, taken on the
     * SelectedEffect class, so two threads racing past the first check still create only one.
     */
    public static EffectDownloader getInstance() {
        if (instance == null) {
            synchronized (SelectedEffect.class) {
                if (instance == null) {
                    instance = new EffectDownloader();
                }
            }
        }
        return instance;
    }

    public void downloadEffect(Context context, EffectBean effect) {
        this.context=context;
        // The queue is created and started only once; later calls from either entry point reuse it
        // and its single worker thread.
        if (taskQueue == null) {
            taskQueue = new TaskQueue();
            taskQueue.start();
        }

        taskQueue.enqueue(new EffectDownloader.NetworkDownloadTask(this.context, effect));
    }

    public void copyEffectFromAssets(Context context, EffectBean effect){
        this.context=context;
        if (taskQueue == null) {
            taskQueue = new TaskQueue();
            taskQueue.start();
        }
        taskQueue.enqueue(new EffectDownloader.AssetCopyTask(this.context,effect));
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCallback(EffectActionListener callback) {
        this.callback = callback;
    }

    private class NetworkDownloadTask implements Runnable {
        private Context context;
        private EffectBean effect;

        public NetworkDownloadTask(Context context, EffectBean effect) {
            this.context = context;
            this.effect = effect;
        }

        /**
         * Returns true only when the file has been saved under its base name in localDir; every
         * failure is logged and returns false.
         */
        private boolean downloadFile(String remotePath, String localDir) {
            File install = new File(remotePath);
            long downloadedBytes = 0;
            // downloadedBytes is the length of any existing file found at remotePath read as a
            // local path, 0 otherwise, and is added to the progress numerator.
            if (install.exists()) {
                downloadedBytes = install.length();
            }
            // A fresh client is built for each file, with caching off, redirects followed,
            // connection failures retried, and 15-second connect, write and read timeouts.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            builder.retryOnConnectionFailure(true);
            builder.cache(null);
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.writeTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(15, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            Request.Builder reqBuilder=new Request.Builder();
            // For remotePath stickers/cat.zip the URL is the media base plus
            // arCamera/effects/stickers/cat.zip, which UrlBuilder.map sends to the remote.server
            // property's server instead when that is set.
            reqBuilder.url(UrlBuilder.buildUrl("arCamera/", "effects/" + remotePath));
            Request request = reqBuilder.build();


            Response response = null;

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                Log.e("EffectDownload", "Response response = client.newCall(request).execute()," + e.getMessage());
                return false;
            }

            // The try-with-resources closes the response on every return path below, including the
            // early failures.
            try (Response resp = response) {
                if (!resp.isSuccessful()) {
                    Log.e("EffectDownload", "response code " + resp.code());
                    return false;
                }
                ResponseBody body = resp.body();
                if (body == null) {
                    Log.e("EffectDownload", "response.isFailed()");
                    return false;
                }
                // This may be -1 when the length is unknown. Progress is then not reported, and the
                // size check below is skipped.
                long fileSize = body.contentLength();

                try (InputStream inputStream = body.byteStream();
                     ) {

                    // getName keeps only the last path segment, so stickers/cat.zip is written as
                    // cat.zip.temp and then renamed to cat.zip inside localDir.
                    String effectName= FilenameUtils.getName(remotePath);
                    String fileName = effectName + ".temp";
                    File tempFile=FileUtils.getFile(localDir, fileName);
                    if(tempFile==null){
                        Log.e("EffectDownload", "create file failed, " + localDir+fileName);
                        return false;
                    }
                    try {
                        // Creates localDir and any missing parents before writing.
                        FileUtils.forceMkdirParent(tempFile);
                        try(OutputStream outputStream=new FileOutputStream(tempFile)){
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            int totalBytesRead = 0;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);

                                totalBytesRead += bytesRead;
                                // With fileSize 2048, downloadedBytes 0 and 1024 bytes read so
                                // far, (1024 + 0) * 100 / 2048 gives 50. The sum is a long, so the
                                // multiply does not overflow int.
                                int progress = fileSize > 0 ? (int) ((totalBytesRead + downloadedBytes) * 100 / fileSize) : 0;
                                if (progressListener != null && fileSize > 0) {
                                    progressListener.onProgress(remotePath, progress);
                                }
                            }
                            outputStream.flush();
                            // an incomplete download is discarded
                            if (fileSize >= 0 && totalBytesRead != fileSize) {
                                FileUtils.deleteQuietly(tempFile);
                                return false;
                            }

                            // Moves the complete temp file onto the final name, replacing any
                            // earlier copy, only after the size matched when it is known.
                            File destFile = FileUtils.getFile(localDir, effectName);
                            // moveFile throws when the destination already exists, so the old file
                            // is removed first.
                            FileUtils.deleteQuietly(destFile);
                            FileUtils.moveFile(tempFile, destFile);
                        }
                    }catch (IOException e){
                        Log.e("EffectDownload", "Output:" + e.getMessage());
                        // A write or move failure drops the partial temp file so no .temp file is
                        // left behind.
                        FileUtils.deleteQuietly(tempFile);
                        return false;
                    }
                } catch (IOException e) {
                    Log.e("EffectDownload", "try body.byteStream() failed" + e.getMessage());
                    return false;
                }
            }
            return true;
        }

        @Override
        public void run() {
            // A null effect is skipped without any database update.
            if (effect == null) {
                return;
            }

            EffectDao dao=EffectDatabase.getInstance(context).getEffectDao();

            String effectRemotePath = effect.getEffectRelativePath();
            String effectLocalDir = effect.getTypeDir();

            // effects of type 8 come with an additional file
            if (8 == effect.getTypeId()) {
                // The extra file is fetched first into the same directory; if it fails the effect
                // is marked failed with state 4 and the main file is never requested.
                if(!downloadFile(effect.getFileRelativePath(), effectLocalDir)){
                    effect.setDownloadState(4);
                    dao.updateEffect(effect);
                    return;
                }
            }

            if(downloadFile(effectRemotePath,effectLocalDir)){
                // A completed effect is removed from the MapCancel string list in preferences; the
                // list is written back only when it contained the name.
                List<String> cancelledEffects=CameraPreferences.getInstance(context).getStringList("MapCancel");
                if(cancelledEffects!=null&&cancelledEffects.contains(effect.getEffectName())){
                    cancelledEffects.remove(effect.getEffectName());
                    CameraPreferences.getInstance(context).putStringList("MapCancel",cancelledEffects);
                }

                effect.setExist(true);

                effect.setDownloadState(3);
                Log.e("DownLoading", "EffectDownloadWorker  effect="+effect.getEffectName()+"IsExist="+effect.hasFiles()+"  DownLoadState="+effect.isExist());
                dao.updateEffect(effect);

                // The running task was already polled off the queue, so pendingCount 0 means
                // nothing else is waiting; a run of queued tasks yields at most one notification,
                // from the task that found the queue empty.
                if(taskQueue.pendingCount()==0&&callback!=null){
                    if(callback instanceof Fragment){
                        // A Fragment no longer attached returns null here, and the notification is
                        // dropped.
                        Activity hostActivity=((Fragment)callback).getActivity();
                        if(hostActivity!=null) hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onEffectApplied(effect);
                            }
                        });
                    }else if(callback instanceof Activity){
                        ((Activity)callback).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onEffectApplied(effect);
                            }
                        });
                    }
                }
            } else {
                // A failed main file records state 4; files already saved, such as a type 8 extra
                // file, stay on disk.
                effect.setDownloadState(4);
                dao.updateEffect(effect);
            }
        }
    }

    /**
     * Receives the remote path and a percentage on the worker thread; it is not called when the
     * server sends no content length.
     */
    public interface ProgressListener {
        void onProgress(String remotePath, int progress);
    }

    /**
     * Same bookkeeping as the network task but reads bundled assets, has no extra-file step for
     * type 8 and never notifies the callback.
     */
    private class AssetCopyTask implements Runnable{

        private Context context;
        private EffectBean effect;

        public AssetCopyTask(Context context,EffectBean effect){
            this.context=context;
            this.effect=effect;
        }

        /**
         * Copies asset Local/<remotePath> into localDir under its base name; if the asset cannot
         * be opened, nothing is written and false is returned.
         */
        private boolean copyAsset(String remotePath, String localDir) {
            Log.e("DownLoading", "EffectDownloadLocalWorker  remotePath="+remotePath+"  localDir="+localDir);
            AssetManager assetManager = context.getAssets();

            try (InputStream inputStream = assetManager.open("Local/" + remotePath);) {

                String effectName= FilenameUtils.getName(remotePath);
                String fileName = effectName + ".temp";
                File tempFile=FileUtils.getFile(localDir,fileName);
                if(tempFile==null){
                    Log.e("DownLoading", "EffectDownloadLocalWorker  tempFile == null");
                    return false;
                }

                try {
                    FileUtils.forceMkdirParent(tempFile);
                    try(OutputStream outputStream=new FileOutputStream(tempFile)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();

                        File destFile=FileUtils.getFile(localDir, effectName);
                        Log.e("DownLoading", "EffectDownloadLocalWorker  destFile.exists="+destFile.exists());
                        // An existing destination is kept unchanged and the copy counts as success
                        // without moving the temp file.
                        if(destFile.exists()) {
                            return true;
                        }
                        FileUtils.moveFile(tempFile, destFile);
                    }
                }catch (IOException e){
                    FileUtils.deleteQuietly(tempFile);
                    Log.e("DownLoading", "EffectDownloadLocalWorker  forceMkdirParent OutputStream IOException  "+e.getMessage());
                    return false;
                }
            }catch (IOException e){
                Log.e("DownLoading", "EffectDownloadLocalWorker asset.open IOException");
                return false;
            }
            return true;
        }

        @Override
        public void run() {

            if(effect==null)return;

            EffectDao dao=EffectDatabase.getInstance(context).getEffectDao();

            String effectRelativePath=effect.getEffectRelativePath();
            String effectLocalDir=effect.getTypeDir();

            // Success sets exist and state 3, failure state 4, as in NetworkDownloadTask;
            // EffectDeleteManager later resets a deleted effect to state 1.
            if(copyAsset(effectRelativePath,effectLocalDir)){

                List<String> cancelledEffects=CameraPreferences.getInstance(context).getStringList("MapCancel");
                if(cancelledEffects!=null&&cancelledEffects.contains(effect.getEffectName())){
                    cancelledEffects.remove(effect.getEffectName());
                    CameraPreferences.getInstance(context).putStringList("MapCancel",cancelledEffects);
                }

                effect.setExist(true);
                effect.setDownloadState(3);
                Log.e("DownLoading", "EffectDownloadLocalWorker  effect="+effect.getEffectName()+"IsExist="+effect.hasFiles()+"  DownLoadState="+effect.isExist());
                dao.updateEffect(effect);
            }else {
                effect.setDownloadState(4);
                dao.updateEffect(effect);
            }
        }
    }

}
