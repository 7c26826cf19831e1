/*
 * Gets a video either by recording with the system camera or by picking one from the gallery,
 * chosen by the "videoCome" extra. Recording writes to a timestamped .mp4 file in the external
 * storage root and asks the camera to stop at 10 seconds. A gallery pick is resolved to a file
 * path through MediaStore, and its duration is checked against the same 10-second limit. An
 * accepted path goes back in the "videopath" extra with result code 300. Each path through
 * onActivityResult ends by finishing the activity.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频获取页面
 * 
 * 调用系统相机录制视频，系统相册选择视频，并限制视频长度
 */
public class GetVideoActivity extends Activity {

    private static final int VIDEO_REQUEST_CAMERA = 1; // 相机录制
    private static final int VIDEO_REQUEST_GALLERY = 2; // 相册选择视频

    /**
     * Static, so all instances share it; each onCreate overwrites it with a new timestamp name.
     */
    private static String VIDEO_FILE_NAME = ""; // 录制视频文件名

    private File tempFile;
    /**
     * Computed once when the class loads: the external storage root, created if missing.
     */
    private static final String VIDEO_FILE_PATH = getPath(""
            + Environment.getExternalStorageDirectory());

    // 调用标识，若为1则相机，否则相册
    private String videoCome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Names are yyyyMMddHHmmss plus ".mp4", one per second of local time.
        VIDEO_FILE_NAME = getVideoFileName(); // 以当前系统时间作为文件名

        videoCome = getIntent().getStringExtra("videoCome");

        doGetVideo();
    }

    /**
     * 根据所选模式进行不同方式的视频获取
     */
    private void doGetVideo() {
        // Any value other than "1" opens the gallery; the camera path creates the target file
        // first because its Uri goes into the capture intent.
        if (videoCome.equals("1")) {
            tempFile = getFile(VIDEO_FILE_PATH + "/" + VIDEO_FILE_NAME);
            camera();
        } else {
            gallery();
        }
    }

    /* 启动相册 */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, VIDEO_REQUEST_GALLERY);
    }

    /* 启动相机 */
    public void camera() {
        if (hasSdcard()) {
            Intent recordintent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 1 asks the camera app for high quality; the duration limit is in seconds.
            recordintent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            recordintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            recordintent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); // 10s长(含)
            startActivityForResult(recordintent, VIDEO_REQUEST_CAMERA);
        } else {
            Toast.makeText(this, "视频获取失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0 is Activity.RESULT_CANCELED; any other code is handled as a result.
        if (resultCode != 0) {
            switch (requestCode) {
                case VIDEO_REQUEST_CAMERA:
                    // The camera wrote into tempFile, so its path is returned without a length
                    // check; the capture intent already asked for the 10 s limit.
                    String videopath_ = tempFile.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.putExtra("videopath", videopath_);
                    setResult(300, intent);
                    Toast.makeText(this, "视频获取", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case VIDEO_REQUEST_GALLERY:
                    String videopath = "";
                    Uri uri = data.getData();
                    // The gallery returns a content Uri; the file path is read from the MediaStore
                    // DATA column of the first row.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        videopath = cursor
                                .getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // The path keeps its initial value when the query gave no row.
                    if (videopath.equals("")) {
                        Toast.makeText(this, "视频获取失败", Toast.LENGTH_SHORT).show();
                    } else {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        int tlength;
                        try {
                            retriever.setDataSource(videopath);
                            String timelength = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            // Duration metadata is in milliseconds; an unreadable source or
                            // missing value throws a RuntimeException, caught below.
                            tlength = Integer.parseInt(timelength);
                        } catch (RuntimeException e) {
                            Toast.makeText(this, "视频获取失败", Toast.LENGTH_SHORT).show();
                            finish();
                            // The finally block still releases the retriever before this break
                            // leaves the switch.
                            break;
                        } finally {
                            try {
                                retriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Integer division truncates to whole seconds: 10999 ms gives 10 and is
                        // accepted, 11000 ms gives 11 and is rejected; on rejection no result is
                        // set, so the caller sees RESULT_CANCELED.
                        if (tlength / 1000 > 10) {
                            Toast.makeText(this, "视频长度大于10S，请重新选择", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent_ = new Intent();
                            intent_.putExtra("videopath", videopath);
                            setResult(300, intent_);
                        }
                    }
                    finish();
                    break;
            }
        } else { // 用户取消时结果码为0，此时关闭本界面
            finish();
        }
    }

    /** sd卡是否存在 */
    private boolean hasSdcard() {
        // Recording needs mounted external storage, since the output file lives there.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得目录的绝对路径，不存在则创建
     * 
     * @param path
     * @return 绝对路径
     */
    private static String getPath(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // The result of mkdirs is not checked; the absolute path is returned either way.
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * 获取录制视频要写入的文件，不存在则创建
     * 
     * @param path
     * @return 文件
     */
    private File getFile(String path) {
        File f = new File(path);
        if (!f.exists()) {
            try {
                // Creates an empty file so the Uri given to the camera names an existing file; an
                // IOException is only logged and the File is still returned.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return f;
    }

    /**
     * 以当前系统时间为命题方式获取视频名称
     * 
     * @return 视频文件名
     */
    private String getVideoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = dateFormat.format(date);
        return dateString + ".mp4";
    }

}
