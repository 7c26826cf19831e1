/*
 * Third screen of a video upload flow: it takes a video path from the launching intent, lets the
 * user pick a cover photo, enter a topic and a custom description, and choose a two-level material
 * and a style from spinners filled by server requests. onCreate requests the top-level materials
 * and the styles by POST, and each top-level material selection triggers a further request for
 * that material's sub-materials. The submit button validates every field, then on a background
 * thread reads the video duration and posts the photo, video and selections as one multipart
 * request carrying a vcode built with Md5Utils.MD5. Results reach the user as toasts through a
 * main-thread Handler, and a successful upload opens the next step and closes this screen and, if
 * it is still open, the first step. One LoadingDialog is shared by all requests and also serves as
 * the upload progress display.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.adapter.UploadMateraCategoryAdapter;
import com.mirevio.antique.adapter.UploadStyleAdapter;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.bean.StyleEntity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.LoadingDialog;
import com.mirevio.antique.utils.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传秀宝
 *
 */
public class UploadShowStep3Activity extends Activity {
    /**
     * Request code for GetPhotoActivity; onActivityResult only accepts a photo when the result
     * comes back under this code.
     */
    private static final int GET_PICTURE = 100;
    private ImageView uploadtreasure_p;//首页图片
    private TextView videopath_tx;
    private EditText desc_ed;
    private EditText name_ed;
    /**
     * Set to "1" for the camera item or "2" for the album item, and passed to GetPhotoActivity as
     * the pictureCome extra.
     */
    private String pictureCome;
    /**
     * Built lazily on the first cover-photo tap and reused for every later tap.
     */
    private AlertDialog dialog;
    /**
     * Assigned only after the chosen photo decodes to a bitmap; sent as the "pic" part of the
     * upload.
     */
    private File fistPhotoFile = null;
    //正品and 仿赝商品
    private Spinner spinner_01;
    private Spinner spinner_02;
    //风格
    private Spinner spinner_style_one;
    /**
     * Received in the launching intent's "videopath" extra and shown in videopath_tx; the submit
     * handler reads the displayed text rather than this field.
     */
    private String videopath;//"videopath"
    /**
     * Top-level materials that back spinner_01, filled by loadMaterialOne.
     */
    private ArrayList<Material> materialOnes = new ArrayList<Material>();
    /**
     * Sub-materials of the current top-level choice; cleared and refilled on each loadMaterialTwo
     * response.
     */
    private ArrayList<Material> materialTwos = new ArrayList<Material>();
    private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();

    /**
     * Current spinner selections; materialTwo and styleEntity must both be non-null before submit
     * proceeds, and their ids go into the upload and its vcode.
     */
    private Material materialOne;
    private Material materialTwo;
    private StyleEntity styleEntity;

    /**
     * Shared by every request on this screen: each load shows it, any callback dismisses it, and
     * during the upload its progress bar shows the percentage sent.
     */
    private LoadingDialog loadingDialog;
    private UploadMateraCategoryAdapter adapter;


    private TextView tv_back;
    private TextView upload_show_sure;
    private TextView upload_show_cancel;
    /**
     * Message codes handled by handler; for NET_ERROR and UPLOAD_ERROR, msg.obj carries the text
     * to show.
     */
    private final int NET_ERROR = 1;
    private final int UPLOAD_OK = 2;
    private final int UPLOAD_ERROR = 3;
    /**
     * Becomes true only when a returned photo decodes; submit refuses to proceed while it is
     * false.
     */
    private boolean isSelectFirstPhoto = false;
    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and messages sent from the upload thread are handled where Toast can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NET_ERROR:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_OK:
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_ERROR:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_show_step3);
        // Read before initView, because initView copies this value into videopath_tx.
        videopath = getIntent().getStringExtra("videopath");
        initView();

        // The dialog has to exist before the loads below, since each of them calls
        // loadingDialog.show() immediately.
        loadingDialog = new LoadingDialog(this, "上传中");
        loadingDialog.setCanceledOnTouchOutside(false);

        // These two requests run concurrently; sub-materials are requested later, only when
        // spinner_01 reports a selection.
        loadMaterialOne();
        loadStyle();
        setOnClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window when the screen is destroyed
        // while a request is still running.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Binds views only; it has to follow setContentView and the videopath read, since it fills
     * videopath_tx from that field.
     */
    private void initView() {
        uploadtreasure_p = (ImageView) findViewById(R.id.uploadtreasure_p);
        tv_back = (TextView) findViewById(R.id.tv_back);
        upload_show_sure = (TextView) findViewById(R.id.upload_show_sure);
        upload_show_cancel = (TextView) findViewById(R.id.upload_show_cancel);
        spinner_01 = (Spinner) findViewById(R.id.spinner_01);
        spinner_02 = (Spinner) findViewById(R.id.spinner_02);
        spinner_style_one = (Spinner) findViewById(R.id.spinner_style_one);
        videopath_tx = (TextView) findViewById(R.id.videopath);
        videopath_tx.setText(videopath);
        name_ed = (EditText) findViewById(R.id.name);
        desc_ed = (EditText) findViewById(R.id.desc);
    }

    private void setOnClickListener() {
        uploadtreasure_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser dialog is built only once, and its item listener stays attached for
                // every later tap.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(UploadShowStep3Activity.this).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Item 0 is the camera entry and item 1 the album entry, matching the
                            // order of the array above.
                            if (arg1 == 0) {
                                pictureCome = "1";// 来自照相机
                            } else {
                                pictureCome = "2"; // 来自相册
                            }
                            Intent intent = new Intent(UploadShowStep3Activity.this, GetPhotoActivity.class);
                            intent.putExtra("pictureCome", pictureCome);
                            intent.putExtra("Configue", 1);
                            // The chosen photo comes back in onActivityResult under GET_PICTURE.
                            startActivityForResult(intent, GET_PICTURE);
                        }
                    }).create();
                }
                // Skips show() when the dialog is already on screen, so a repeated tap does not
                // stack it.
                if (dialog.isShowing()) {
                } else {
                    dialog.show();
                }

            }
        });

        //返回
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回到上一个activity
                finish();
            }
        });

        //提交
        upload_show_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure (video path, topic,
                // description, cover photo, then material and style), so each tap shows at most
                // one toast. This local copy shadows the field and is trimmed, so a
                // whitespace-only path is rejected.
                final String videopath = videopath_tx.getText().toString().trim();
                if (TextUtils.isEmpty(videopath)) {
                    Toast.makeText(UploadShowStep3Activity.this, "视频地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String name = name_ed.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(UploadShowStep3Activity.this, "主题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String desc = desc_ed.getText().toString().trim();
                if (TextUtils.isEmpty(desc)) {
                    Toast.makeText(UploadShowStep3Activity.this, "自定义不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isSelectFirstPhoto) {
                    Toast.makeText(UploadShowStep3Activity.this, "首页图片不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // materialTwo is reset to null whenever spinner_01 changes, so this also blocks
                // submit until the sub-material list for the new top-level choice has loaded and
                // reported a selection.
                if (materialTwo == null || styleEntity == null) {
                    Toast.makeText(UploadShowStep3Activity.this, "请选择材质和风格", Toast.LENGTH_SHORT).show();
                    return;
                }
                // GlobalParams.NETWORKSTATE is compared with "error" before any work starts; any
                // other value lets the upload begin.
                if (GlobalParams.NETWORKSTATE.equals("error")) {
                    Toast.makeText(UploadShowStep3Activity.this, "网络已经断开，不能上传", Toast.LENGTH_SHORT).show();
                } else {
                    //开始上传
                    loadingDialog.show();
                    // The dialog is shown on the UI thread before the worker starts; the worker
                    // builds the request from the final name, desc and videopath values captured
                    // by this click.
                    final HttpUtils httpUtils = new HttpUtils();
                    // The work runs on a new thread, so reading the video metadata does not block
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //开始上传
                            File videfile = new File(videopath);

                            //获取视频时长
                            MediaMetadataRetriever retr = new MediaMetadataRetriever();
                            String height;
                            try {
                                // Any RuntimeException from setDataSource or extractMetadata, for
                                // example on an unreadable file, leaves height null and ends the
                                // upload below.
                                retr.setDataSource(videopath);
                                height = retr
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 视频时长（毫秒）
                            } catch (RuntimeException e) {
                                height = null;
                            } finally {
                                try {
                                    // release() is called in finally so the retriever is freed on
                                    // both paths; the catch is required because release declares
                                    // IOException.
                                    retr.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A null duration aborts before any request is sent and reports
                            // "视频获取失败" through the handler.
                            if (height == null) {
                                Message errMsg = Message.obtain();
                                errMsg.what = UPLOAD_ERROR;
                                errMsg.obj = "视频获取失败";
                                handler.sendMessage(errMsg);
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                return;
                            }
                            // The duration is parsed from milliseconds and truncated to whole
                            // seconds. For example, "65432" becomes 65432 / 1000 = 65, which is
                            // sent as videolength and also hashed into vcode.
                            int heigh = Integer.parseInt(height);
                            heigh = heigh / 1000;
                            // The uid comes from stored cookies; it goes into the request and is
                            // also the first value hashed into vcode.
                            String uid = CookieTask.getCookie("uid", getApplicationContext());
                            RequestParams requestParams = new RequestParams();
                            // fistPhotoFile is non-null here because isSelectFirstPhoto, checked
                            // before the thread started, is only set together with it.
                            requestParams.addBodyParameter("pic", fistPhotoFile);
                            requestParams.addBodyParameter("video", videfile);
                            requestParams.addBodyParameter("videolength", heigh + "");//视频时长
                            requestParams.addBodyParameter(new BasicNameValuePair("uid", uid));
                            requestParams.addBodyParameter("topic", name);
                            requestParams.addBodyParameter("material", materialTwo.getMid());
                            requestParams.addBodyParameter("style", styleEntity.getSid());
                            requestParams.addBodyParameter("udefine", desc);
                            requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
                            // Each of uid, material id, style id, duration in seconds and "2" is
                            // passed through Md5Utils.MD5; the five results are concatenated in
                            // that order and the concatenation is hashed again. The seconds value
                            // must match the videolength sent above.
                            requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(materialTwo.getMid()) + Md5Utils.MD5(styleEntity.getSid()) + Md5Utils.MD5(heigh + "") + Md5Utils.MD5("2"))));
                            // One Message is obtained per upload and filled by whichever callback
                            // runs.
                            final Message msg = Message.obtain();
                            httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_SHOW_ADD, requestParams, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    msg.what = NET_ERROR;
                                    msg.obj = s;
                                    handler.sendMessage(msg);
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                    // Multiplying before dividing keeps precision in long
                                    // arithmetic; for example, current 512 of total 2048 gives 100
                                    // * 512 / 2048 = 25.
                                    int progress = (int) (100 * current / total);
                                    loadingDialog.getProgressbar().setProgress(progress);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(responseInfo.result);
                                        // Only a "status" of "ok" counts as success. Any other
                                        // status shows the server's "msg" text, and a missing
                                        // field or a malformed body falls into the JSONException
                                        // branch.
                                        if (jsonObject.getString("status").equals("ok")) {
                                            msg.what = UPLOAD_OK;
                                            handler.sendMessage(msg);
                                            // Opens step 4, then closes step 1 through its static
                                            // instance if it is still set, and finally closes this
                                            // screen.
                                            startActivity(new Intent(UploadShowStep3Activity.this, UploadShowStep4Activity.class));
                                            //关闭界面
                                            if (UploadShowStep1Activity.instance != null)
                                                UploadShowStep1Activity.instance.finish();
                                            UploadShowStep3Activity.this.finish();
                                        } else {
                                            String msgStr = jsonObject.getString("msg");
                                            msg.what = UPLOAD_ERROR;
                                            msg.obj = msgStr;
                                            handler.sendMessage(msg);
                                        }
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        msg.what = UPLOAD_ERROR;
                                        msg.obj = "上传失败";
                                        handler.sendMessage(msg);
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });


        upload_show_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开第二步界面
                Intent intent = new Intent(UploadShowStep3Activity.this, UploadShowStep2Activity.class);
                // Starts step 2 as a new activity without finishing this one, so this screen stays
                // on the back stack.
                startActivity(intent);
            }
        });

    }

    /**
     * 获取正品还是仿赝品
     */
    private void loadMaterialOne() {
        //显示加载对话框
        loadingDialog.show();
        //网络框架
        HttpUtils httpUtils = new HttpUtils();
        // Asks for top-level materials with pid "0". The vcode is Md5Utils.MD5 of the hash of "2"
        // followed by the hash of "0", the same order every list request here uses.
        RequestParams requestParams = new RequestParams();
        NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
        requestParams.addBodyParameter(nameValuePairs);
        requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed load only hides the dialog; spinner_01 then has no adapter and
                // materialTwo stays null, so submit keeps refusing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // Each entry of the "rs" array needs string fields mid, mname and mpid. A
                    // missing field or wrong type throws, is caught below, and leaves the spinner
                    // without an adapter.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
                    Material material;
                    for (int i = 0; i < mtgoodArray.length(); i++) {
                        JSONObject object = (JSONObject) mtgoodArray.get(i);
                        String mid = object.getString("mid");
                        String mname = object.getString("mname");
                        String mpid = object.getString("mpid");
                        material = new Material(mid, mname, mpid, false);
                        // Entries are appended in response order, so a spinner position maps
                        // directly to the list index read in onItemSelected.
                        materialOnes.add(material);
                    }
                    adapter = new UploadMateraCategoryAdapter(UploadShowStep3Activity.this, materialOnes);
                    spinner_01.setAdapter(adapter);
                    // Each top-level selection clears materialTwo and requests its children.
                    // Spinner also reports its initial selection once the adapter is set, so the
                    // first item's sub-materials load without user action.
                    spinner_01.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            materialOne = materialOnes.get(position);
                            materialTwo = null;
                            loadMaterialTwo(materialOne);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * 获取所选分类下的子分类
     */
    private void loadMaterialTwo(Material materialOne) {
        //显示加载对话框
        loadingDialog.show();
        //网络框架
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // Uses the same endpoint as loadMaterialOne, with the parent's mid as pid; the vcode
        // hashes "2" first and then that mid.
        NameValuePair nameValuePairs = new BasicNameValuePair("pid", materialOne.getMid());
        requestParams.addBodyParameter(nameValuePairs);
        requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(materialOne.getMid()))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Unlike the other two loads, a failure here also shows a toast.
                Toast.makeText(UploadShowStep3Activity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
                    Material material;
                    Gson gson = new Gson();
                    // The list is cleared before refilling, so sub-materials of an earlier
                    // top-level choice cannot be selected.
                    materialTwos.clear();
                    for (int i = 0; i < mtgoodArray.length(); i++) {
                        JSONObject object = (JSONObject) mtgoodArray.get(i);
                        String mid = object.getString("mid");
                        String mname = object.getString("mname");
                        String mpid = object.getString("mpid");
                        material = new Material(mid, mname, mpid, false);
                        materialTwos.add(material);
                    }
                    // Each response installs a new adapter on spinner_02, and its listener sets
                    // materialTwo from the same list.
                    adapter = new UploadMateraCategoryAdapter(UploadShowStep3Activity.this, materialTwos);
                    spinner_02.setAdapter(adapter);
                    spinner_02.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            materialTwo = materialTwos.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * 获取所有风格
     */
    private void loadStyle() {
        //显示加载对话框
        loadingDialog.show();
        //网络框架
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // The style request sends the same pid "0", source and vcode as loadMaterialOne, but to
        // STYLE_URL.
        NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
        requestParams.addBodyParameter(nameValuePairs);
        requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));

        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.STYLE_URL, requestParams, new RequestCallBack<String>() {
            private UploadStyleAdapter uploadStyleAdapter;

            @Override
            public void onFailure(HttpException e, String s) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
                    StyleEntity material;
                    for (int i = 0; i < mtgoodArray.length(); i++) {
                        JSONObject object = (JSONObject) mtgoodArray.get(i);
                        // The local names reuse the material naming but hold sid, sname and spid,
                        // which are passed to StyleEntity in that order.
                        String mid = object.getString("sid");
                        String mname = object.getString("sname");
                        String mpid = object.getString("spid");
                        material = new StyleEntity(mid, mname, mpid, false);
                        styleLists.add(material);
                    }
                    uploadStyleAdapter = new UploadStyleAdapter(UploadShowStep3Activity.this, styleLists);
                    spinner_style_one.setAdapter(uploadStyleAdapter);
                    // styleEntity is assigned only by this listener, so submit stays blocked until
                    // the style list has loaded.
                    spinner_style_one.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            styleEntity = styleLists.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 300 with non-null data from the GET_PICTURE request is accepted; every
        // other combination, including a return without data, shows the failure toast.
        if (requestCode == GET_PICTURE && resultCode == 300 && data != null) {
            String photopath = data.getStringExtra("photopath");
            File photofile = null;
            try {
                // photopath is parsed as a URI string; a syntax error leaves photofile null, and
                // the result is then dropped without a toast.
                photofile = new File(new URI(photopath));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (photofile != null) {
                // Decoding confirms the file is a readable image before it is displayed and kept;
                // the same File is what the upload later sends.
                Bitmap cameraBitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
                if (cameraBitmap != null) {
                    uploadtreasure_p.setImageBitmap(cameraBitmap);
                    // The cover photo state changes only here, so a failed decode keeps any
                    // earlier valid photo.
                    fistPhotoFile = photofile;
                    isSelectFirstPhoto = true;
                } else {
                    Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the decoded bitmap, or null when the stream cannot be opened or BitmapFactory cannot
     * decode it; whenever the stream was opened, it is closed in finally.
     */
    public Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


}
