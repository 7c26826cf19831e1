package com.mirevio.antique.utils;

import android.net.Uri;

import com.google.gson.Gson;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.UrlPath;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetUserInfo {

    /**
     * Name and portrait of a user for the chat, from get_info.php. It blocks until the reply
     * arrives: its callers are the chat user info providers, which the chat SDK asks off the main
     * thread. Null when the user is unknown or the request fails.
     */
    public static io.rong.imlib.model.UserInfo findUserById(String userId) {
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("uid", userId));
        pairList.add(new BasicNameValuePair("source", "2"));
        pairList.add(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(userId) + Md5Utils.MD5("2"))));
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(UrlPath.GET_USER_INFO);
            httpPost.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();
            JSONObject jsonObject = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
            if (jsonObject.getString("status").equals("ok")) {
                JSONObject userObject = jsonObject.getJSONObject("data");
                UserInfo user = new Gson().fromJson(userObject.toString(), UserInfo.class);
                Uri portrait = user.getPhotourl() == null ? null : Uri.parse(user.getPhotourl());
                return new io.rong.imlib.model.UserInfo(userId, user.getUsername(), portrait);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

}
