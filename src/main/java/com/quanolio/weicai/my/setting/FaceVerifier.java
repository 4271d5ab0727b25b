/*
 * Decides whether the faces in one image match each other and, optionally, a second local image,
 * using the AipFace client. verify puts the work in an emitter passed to CountdownUtils.create.
 * That work runs face detection on imagePath, crops each detected face into its own file beside
 * the source, adds localImagePath when it is given, and runs a match over all those files. It
 * emits true only when at least two images are compared and every returned score is 60 or more; an
 * error response or too few images emits false.
 */
package com.quanolio.weicai.my.setting;

import android.graphics.Rect;
import android.text.TextUtils;

import com.baidu.aip.face.AipFace;
import com.orhanobut.logger.Logger;
import com.quanolio.weicai.util.BitmapUtils;
import com.quanolio.weicai.util.CountdownUtils;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class FaceVerifier {

    final String appId = "YOUR_APP_ID";

    final String apiKey = "YOUR_API_KEY";

    final String secretKey = "YOUR_SECRET_KEY";

    private AipFace client;

    /**
     * Connection attempts give up after 2000 ms, while reads may wait up to 60000 ms.
     */
    public FaceVerifier() {
        client = new AipFace(appId, apiKey, secretKey);
        // 设置网络连接参数
        client.setConnectionTimeoutInMillis(2000);
        client.setSocketTimeoutInMillis(60000);
    }

    public Observable<Boolean> verify(final String imagePath, final String localImagePath) {
        return CountdownUtils.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws JSONException {
                JSONObject jsonObject = detectFaces(imagePath);
                if (hasError(jsonObject)) {
                    emitter.onNext(false);
                    return;
                }
                // Each entry's location gives left, top, width and height, which become an
                // absolute Rect; left 10, top 20, width 100 and height 120 give a Rect from 10,20
                // to 110,140.
                JSONArray faceList = jsonObject.getJSONArray("result");
                ArrayList<String> imagePaths = new ArrayList<>();
                for (int i = 0; i < faceList.length(); i++) {
                    JSONObject face = faceList.getJSONObject(i);
                    JSONObject location = face.getJSONObject("location");
                    Rect rect = new Rect();
                    rect.left = location.getInt("left");
                    rect.top = location.getInt("top");
                    rect.right = rect.left + location.getInt("width");
                    rect.bottom = rect.top + location.getInt("height");
                    String fileName = StringUtils.getFileName(imagePath);
                    // The crop for face i goes in the source's parent directory, named clip plus
                    // i, an underscore and the source file name.
                    String path = StringUtils.getParentPath(imagePath) + "/clip" + i + "_" + fileName;
                    BitmapUtils.cropImage(imagePath, path, rect);
                    imagePaths.add(path);
                }
                if (!TextUtils.isEmpty(localImagePath)) {
                    imagePaths.add(localImagePath);
                }
                // One detected face with no local image leaves a single path, so verify emits
                // false without calling match; one face plus a local image gives a two-image
                // match.
                if (imagePaths.size() >= 2) {
                    JSONObject result = matchFaces(imagePaths);
                    if (!hasError(result)) {
                        // 任一相似度低于 60 即不通过
                        boolean passed = true;
                        JSONArray jsonArray = result.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject ele = jsonArray.getJSONObject(i);
                            // With scores 85 and 59.9 the check fails at the second entry; an
                            // empty result array leaves passed true.
                            if (ele.getDouble("score") < 60.0d) {
                                passed = false;
                                break;
                            }
                        }
                        if (passed) {
                            emitter.onNext(true);
                        } else {
                            emitter.onNext(false);
                        }
                    } else {
                        emitter.onNext(false);
                    }
                    Logger.i(matchFaces(imagePaths).toString());
                } else {
                    emitter.onNext(false);
                }
            }
        });
    }

    /**
     * A response counts as an error only when it has an error_code key; JSONObject.get throws for
     * a missing key, and that is read as no error.
     */
    private boolean hasError(JSONObject result) {
        boolean hasError;
        try {
            hasError = result.get("error_code") != null;
        } catch (JSONException ignore) {
            hasError = false;
        }
        return hasError;
    }

    private JSONObject matchFaces(ArrayList<String> imagePaths) throws JSONException {
        return client.match(imagePaths, new HashMap<String, String>());
    }

    private JSONObject detectFaces(String imagePath) throws JSONException {
        HashMap<String, String> options = new HashMap<>();
        // Both options are sent as strings: max_face_num 2 and face_fields beauty.
        options.put("max_face_num", "2");
        options.put("face_fields", "beauty");
        return client.detect(imagePath, options);
    }

}
