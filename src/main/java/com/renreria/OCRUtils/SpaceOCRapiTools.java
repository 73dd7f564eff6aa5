package com.renreria.OCRUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.obrevio.tools.BitmapTools;
import com.privoria.miniscanner.R;
import com.renreria.tinyscanfree.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Text recognition by the cloud OCR service's parse call.
 */
public class SpaceOCRapiTools {

    /**
     * The parse call's address for the endpoint the user chose (user_setting_endpoint_code USA,
     * Europe or Asia, else the global one); pref cloudocr_service_address, when set, serves every
     * endpoint.
     */
    private static String getParseUrl(SharedPreferences preferences) {
        String address = preferences.getString("cloudocr_service_address", "");
        if (address.equals("")) {
            switch (preferences.getString("user_setting_endpoint_code", "")) {
                case "USA":
                    address = "https://apipro1.ocr.space";
                    break;
                case "Europe":
                    address = "https://apipro2.ocr.space";
                    break;
                case "Asia":
                    address = "https://apipro3.ocr.space";
                    break;
                default:
                    address = "https://api.ocr.space";
                    break;
            }
        }
        return address + "/parse/image";
    }

    /**
     * Posts the JPEG to the parse call in the language of pref cloudocrlanguag_code and returns the
     * text the service read.
     */
    private static String parseImage(SharedPreferences preferences, File jpeg) throws Exception {
        byte[] image = new byte[(int) jpeg.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(jpeg))) {
            in.readFully(image);
        }
        String body = "apikey=" + URLEncoder.encode(preferences.getString("cloudocr_apikey", "helloworld"), "UTF-8")
                + "&language=" + URLEncoder.encode(preferences.getString("cloudocrlanguag_code", "eng"), "UTF-8")
                + "&isOverlayRequired=false"
                + "&base64Image=" + URLEncoder.encode("data:image/jpeg;base64," + Base64.encodeToString(image, Base64.NO_WRAP), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(getParseUrl(preferences)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, read);
            }
        }
        JSONObject json = new JSONObject(response.toString("UTF-8"));
        if (json.optBoolean("IsErroredOnProcessing", false)) {
            throw new IOException(json.opt("ErrorMessage") + "");
        }
        StringBuilder text = new StringBuilder();
        JSONArray results = json.getJSONArray("ParsedResults");
        for (int i = 0; i < results.length(); i++) {
            text.append(results.getJSONObject(i).optString("ParsedText"));
        }
        return text.toString();
    }

    /**
     * Recognises every page again: each image, compressed to a JPEG under compressJpeg_Path, goes
     * to the parse call and its text replaces the .txt beside the image; each page read adds one
     * to each_ocr_number_pages. A page that fails keeps its text and a toast says so. When all are
     * done, is_OCRTEXT_allpages is cleared and the handler gets message 3.
     */
    public static void process_Batchpages(final Activity activity, final SharedPreferences preferences, final ArrayList<String> imagepaths,
                                          MyApplication mapp, final String compressJpeg_Path, final Handler handler) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.processing) + "...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new File(compressJpeg_Path).mkdirs();
                for (int i = 0; i < imagepaths.size(); i++) {
                    String path = imagepaths.get(i);
                    try {
                        File jpeg = new File(compressJpeg_Path, new File(path).getName() + ".jpg");
                        Bitmap bitmap = BitmapTools.getPhoto2(path, 2000, 2000);
                        try (OutputStream out = new FileOutputStream(jpeg)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        }
                        bitmap.recycle();
                        String text = parseImage(preferences, jpeg);
                        OCRTools.writeSDFile(text, path.substring(0, path.lastIndexOf(".")) + ".txt");
                        preferences.edit().putInt("each_ocr_number_pages", preferences.getInt("each_ocr_number_pages", 0) + 1).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        final int page = i + 1;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.ocrfailed) + " " + page, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        preferences.edit().putBoolean("is_OCRTEXT_allpages", false).commit();
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        }).start();
    }
}
