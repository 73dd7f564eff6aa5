// Stand-in for the cloud OCR service (a server that can't be reached here): a small HTTP server
// on this machine that answers the parse call (POST /parse/image, form fields language and
// base64Image) by running Debian's tesseract-ocr on the posted image, in the service's JSON.
// The service's language codes that tesseract names otherwise are given it under its own names.
// Point pref cloudocr_service_address at getAddress().
package space.ocr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class LocalOcrServer {
    private static final Map<String, String> TESSERACT_LANGUAGES = Map.of("chs", "chi_sim", "cht", "chi_tra",
            "cze", "ces", "dut", "nld", "fre", "fra", "ger", "deu", "gre", "ell", "per", "fas", "tai", "tha");
    private final HttpServer server;

    public LocalOcrServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/parse/image", this::parse);
        server.start();
    }

    public String getAddress() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void parse(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        File image = File.createTempFile("ocr", ".jpg");
        try {
            Map<String, String> form = new HashMap<>();
            // Only a URL-encoded form body is read; the service also takes multipart uploads, the
            // url and file fields and an apikey, none of which are honoured here.
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            String base64 = form.getOrDefault("base64Image", "");
            Files.write(image.toPath(), Base64.getDecoder().decode(base64.substring(base64.indexOf(',') + 1)));
            String language = form.getOrDefault("language", "eng");
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l",
                    TESSERACT_LANGUAGES.getOrDefault(language, language)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract could not read the image");
            }
            // Always a single result; the service gives one per page of a PDF, which tesseract
            // here does not read.
            answer.put("ParsedResults", new JSONArray().put(new JSONObject().put("ParsedText", text).put("FileParseExitCode", 1)));
            answer.put("OCRExitCode", 1);
            answer.put("IsErroredOnProcessing", false);
        } catch (Exception e) {
            try {
                answer.put("OCRExitCode", 3).put("IsErroredOnProcessing", true).put("ErrorMessage", new JSONArray().put(e.toString()));
            } catch (org.json.JSONException ignored) {
            }
        } finally {
            image.delete();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
