/*
 * Talks to a cloud OCR service through form-encoded HTTP POSTs and feeds the results into files,
 * preferences and dialogs. process_Batchpages runs each page through BitmapTools, parseImage and
 * OCRTools on a worker thread, then returns to the UI thread to finish. Preferences hold the
 * shared state: address and endpoint, key, language code and country, the page counter and the
 * all-pages flag. The language and share dialogs run on the UI thread and use the same prefs and
 * the .txt files beside each image.
 */
package com.renreria.OCRUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import java.util.Arrays;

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
        // Without a stored address the endpoint code picks the host, and any code other than the
        // three listed gets the default host.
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
        // The stored address is used as the base just as it is, with no checks.
        return address + "/parse/image";
    }

    /**
     * Posts the JPEG to the parse call in the language of pref cloudocrlanguag_code and returns the
     * text the service read.
     */
    private static String parseImage(SharedPreferences preferences, File jpeg) throws Exception {
        // The whole file is read into memory and base64-encoded into the body, which grows it by
        // about a third: a 300 KB JPEG gives roughly 400 KB, before URL escaping.
        // process_Batchpages shrinks each page before this step.
        byte[] image = readBytes(jpeg);
        // Each value is URL-encoded because base64 uses + and /, and form decoding would turn +
        // into a space. The image goes as a data URI with a JPEG type.
        String body = "apikey=" + URLEncoder.encode(preferences.getString("cloudocr_apikey", "helloworld"), "UTF-8")
                + "&language=" + URLEncoder.encode(preferences.getString("cloudocrlanguag_code", "eng"), "UTF-8")
                + "&isOverlayRequired=false"
                + "&base64Image=" + URLEncoder.encode("data:image/jpeg;base64," + Base64.encodeToString(image, Base64.NO_WRAP), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(getParseUrl(preferences)).openConnection();
        // 15 s to connect and 60 s to read. A timeout throws, and the batch loop treats that page
        // as failed.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so such a page fails before any JSON is
        // parsed.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, read);
            }
        }
        JSONObject json = new JSONObject(response.toString("UTF-8"));
        // A reply that parses but sets IsErroredOnProcessing throws with the service's message. A
        // missing message gives the text "null".
        if (json.optBoolean("IsErroredOnProcessing", false)) {
            throw new IOException(json.opt("ErrorMessage") + "");
        }
        StringBuilder text = new StringBuilder();
        // getJSONArray throws if ParsedResults is absent. The texts of all results are joined with
        // no separator.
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
        // Indeterminate and not cancelable, so the user waits until the final UI-thread step
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.processing) + "...", true, false);
        // Network and file work run on this new thread; only toasts and the final step go back to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new File(compressJpeg_Path).mkdirs();
                for (int i = 0; i < imagepaths.size(); i++) {
                    String path = imagepaths.get(i);
                    try {
                        // The temporary name keeps the full image name, e.g. p1.png gives
                        // p1.png.jpg.
                        File jpeg = new File(compressJpeg_Path, new File(path).getName() + ".jpg");
                        // Sampled toward 2000x2000 before compression. An image that can't be
                        // decoded gives null, which ends in the catch as a failed page.
                        Bitmap bitmap = BitmapTools.getPhoto2(path, 2000, 2000);
                        try (OutputStream out = new FileOutputStream(jpeg)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        }
                        // Freed right after writing, since only the JPEG on disk is sent.
                        bitmap.recycle();
                        String text = parseImage(preferences, jpeg);
                        // The text file sits beside the image with its extension swapped, e.g.
                        // /x/p1.png gives /x/p1.txt. It is written only after the parse succeeds,
                        // so a failed page keeps its old text.
                        OCRTools.writeSDFile(text, path.substring(0, path.lastIndexOf(".")) + ".txt");
                        // Counts only pages whose text was written. The commit blocks this worker
                        // thread, not the UI.
                        preferences.edit().putInt("each_ocr_number_pages", preferences.getInt("each_ocr_number_pages", 0) + 1).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Copied into a final local so the runnable can use it; pages are numbered
                        // from 1 in the toast.
                        final int page = i + 1;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.ocrfailed) + " " + page, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // Runs after the loop however many pages failed, so the handler gets message 3
                // once per batch.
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

    /**
     * The index of "Name - code" in the service's language list, or -1; the first 24 languages
     * have regional endpoints.
     */
    public static int getlanguage_code_Index(MyApplication mapp, String country) {
        // Matches the whole entry text exactly, e.g. "English - eng". A stored country missing
        // from the array gives -1.
        return Arrays.asList(mapp.getResources().getStringArray(R.array.cloudocr_languages)).indexOf(country);
    }

    /**
     * Lets the user pick the recognition language: it goes to prefs cloudocrlanguag_country and
     * cloudocrlanguag_code, its code shows upper-case in textView, and the handler gets message
     * 104. The flag and the second view of the larger program's other screens change nothing here.
     */
    public static void showCloudOCRlanguaglist(final MyApplication mapp, Activity activity, final SharedPreferences preferences,
                                               final TextView textView, final Handler handler, int flag, TextView secondView) {
        final String[] languages = mapp.getResources().getStringArray(R.array.cloudocr_languages);
        // The checked item is the stored country's index; -1 leaves no item checked.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.language))
                .setSingleChoiceItems(languages, getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")),
                        (dialog, which) -> {
                            // The code is the text after the last " - ", e.g. "English - eng"
                            // gives "eng".
                            String code = languages[which].substring(languages[which].lastIndexOf(" - ") + 3);
                            // Both prefs are written together, so the country shown in the list
                            // and the code sent to the service stay in step.
                            preferences.edit().putString("cloudocrlanguag_country", languages[which])
                                    .putString("cloudocrlanguag_code", code).commit();
                            textView.setText(code.toUpperCase());
                            handler.sendEmptyMessage(104);
                            dialog.dismiss();
                        })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * Shares or exports the current page's text (the edit box's, with any edit) or all pages'
     * texts, as plain text or as a .txt file written under compressJpeg_Path, through a chooser
     * with the title. With is_edittext_change, all pages take the current page from the edit box.
     * The handler and the flag of the larger program's other screens change nothing here.
     */
    public static void showTxtOrTextDialog(final String title, final ArrayList<String> imagepaths, final Activity activity,
                                           final int pageNumber, Handler handler, final EditText editText,
                                           final String compressJpeg_Path, int flag, final boolean is_edittext_change) {
        String[] choices = {activity.getResources().getString(R.string.currentpage_text), activity.getResources().getString(R.string.currentpage_txtfile),
                activity.getResources().getString(R.string.allpages_text), activity.getResources().getString(R.string.allpages_txtfile)};
        // With one page only the two current-page choices are offered, so which is 0 or 1 and the
        // all-pages branch can't run.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(imagepaths.size() > 1 ? choices : Arrays.copyOf(choices, 2), (dialog, which) -> {
                    // The edit box holds the current page's text, edited or not; the current-page
                    // choices use it as it is.
                    String text = editText.getText().toString();
                    // Only the last extension is dropped, e.g. scan.p1.jpg gives scan.p1.
                    String name = new File(imagepaths.get(pageNumber)).getName().replaceAll("\\.[^.]*$", "");
                    // Choices 2 and 3 build one text from all pages, each under a page heading and
                    // separated by a blank line, reading the other pages' .txt files.
                    if (which >= 2) {
                        name = activity.getResources().getString(R.string.allpages_file);
                        StringBuilder all = new StringBuilder();
                        for (int i = 0; i < imagepaths.size(); i++) {
                            String path = imagepaths.get(i);
                            all.append(activity.getResources().getString(R.string.page_cas)).append(" ").append(i + 1).append("\n")
                                    .append(i == pageNumber && is_edittext_change ? text : readText(path.substring(0, path.lastIndexOf(".")) + ".txt"))
                                    .append(i < imagepaths.size() - 1 ? "\n\n" : "");
                        }
                        text = all.toString();
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
                    // Odd choices (1 and 3) share a .txt file through FileProvider, and even ones
                    // share the text itself. getUriForFile throws unless a provider with the
                    // package name plus .fileprovider covers this folder.
                    if (which % 2 == 1) {
                        new File(compressJpeg_Path).mkdirs();
                        File file = new File(compressJpeg_Path, name + ".txt");
                        // A later export with the same name replaces this file.
                        OCRTools.writeSDFile(text, file.getPath());
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                    activity.startActivity(Intent.createChooser(intent, title));
                })
                .show();
    }

    /**
     * The array is sized from length(), and readFully throws EOFException if the file holds fewer
     * bytes when read.
     */
    private static byte[] readBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    /**
     * Any read failure, a missing file included, gives an empty string, so one absent page doesn't
     * stop the all-pages text.
     */
    private static String readText(String path) {
        try {
            return new String(readBytes(new File(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
