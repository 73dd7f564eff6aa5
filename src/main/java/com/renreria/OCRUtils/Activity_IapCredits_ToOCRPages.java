/*
 * Sells three consumable packs of OCR pages through Play Billing and keeps the page balance in the
 * shared preferences "SimpleScannerPro", mirrored to Firebase Realtime Database nodes keyed by the
 * stored "currentuseruid". onCreate builds the buttons and connects the billing client. Once
 * connected, it consumes any leftover purchases and loads prices. A tap launches a purchase tagged
 * with a fresh UUID. handlePurchase checks that UUID, and Consume_purchase_return credits pages,
 * writes them to Firebase and then asks a remote endpoint to check the token, taking the pages
 * back if it answers code 3. onResume attaches the database listeners and assigns the references
 * the consume callback writes through, so it must run before any consume result arrives.
 */
package com.renreria.OCRUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obrevio.tools.ACache;
import com.obrevio.tools.GsonUtil;
import com.obrevio.tools.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.privoria.miniscanner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable state shared by the UI thread, billing callbacks and a worker thread: isIAPCredits locks
 * navigation during a purchase, skuDetailsList1 and is_price_failure_succes gate the buy buttons,
 * and hashMap and hashMap1 hold server-side and local records of purchases not yet consumed.
 */
public class Activity_IapCredits_ToOCRPages extends BaseActivity {

    private TextView ocrpagesiap_activity_iapcredit;
    private RadioButton ocrpagesiap_activity_onepricese, ocrpagesiap_activity_twopricese, ocrpagesiap_activity_threepricese;
    private ImageView ocrpagesiap_activity_back;
    private BillingClient billingClient;
    /**
     * Product ids by pack, indexed 0, 1 and 2 for 200, 1000 and 3000 pages; every branch that
     * credits, logs or verifies a purchase compares against these indexes.
     */
    private String[] SKU = {"20201106_ocrpage_1", "20201106_ocrpage_2", "20201106_ocrpage_3"};
    /**
     * Set to true just before a billing flow is launched and back to false when the flow returns
     * without purchases or a consume callback finishes; while true, back and buy taps only show a
     * toast.
     */
    private boolean isIAPCredits = false;
    private Activity_IapCredits_ToOCRPages activity;
    private List<SkuDetails> skuDetailsList1;
    private TextView ocrpagesiap_activity_tips_textview;
    /**
     * Pending purchase records read from the "ocr_buy_failure" node; the onResume listener
     * replaces this map with the server value.
     */
    private Map<String, String> hashMap = new HashMap<>();
    private Map<String, String> hashMap1 = new HashMap<>();
    /**
     * Becomes true only after the price query returns OK with a list; until then every buy button
     * shows the price-failure toast.
     */
    private boolean is_price_failure_succes = false;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private FirebaseDatabase database;
    private DatabaseReference myRef;
    private DatabaseReference myRef1;
    private DatabaseReference myRef2;
    private DatabaseReference myRef3;
    private DatabaseReference myRef4;
    private DatabaseReference myRef5;
    private DatabaseReference myRef_user_credits;
    private DatabaseReference myRef8;
    private FirebaseAuth mAuth;

    private ACache mCache;
    /**
     * Scratch list used by setAcacheListPurchaseDatas to rebuild the cached purchase history
     * before writing it back.
     */
    ArrayList<Purchase> faxpurchaselist11 = new ArrayList<>();

    private MyApplication mapp;

    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {

            // Each purchase goes through handlePurchase, which filters on state and account id
            // before consuming.
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                // A cancel, an error or a null list unlocks the screen so the user can leave or
                // retry.
                isIAPCredits = false;
            }


        }
    };

    /**
     * Appends one consumed purchase to the JSON list cached under "PurchaseOCRpages_LIST". It
     * reads the whole list, adds the purchase and rewrites the entry, so the cache grows by one
     * item per successful consume.
     */
    private void setAcacheListPurchaseDatas(Purchase purchase) {

        // The cache is read twice here, once for the null test and once for the copy.
        if (getAcacheListPurchaseDatas() != null) {
            ArrayList<Purchase> currentlist = getAcacheListPurchaseDatas();
            faxpurchaselist11.clear();
            faxpurchaselist11.addAll(currentlist);
            faxpurchaselist11.add(purchase);

            // The old entry is removed before the new serialized list is put under the same key.
            mCache.remove("PurchaseOCRpages_LIST");
            mCache.put("PurchaseOCRpages_LIST", GsonUtil.getGson().toJson(faxpurchaselist11));
        } else {
            // nothing cached yet: start a new list with this purchase
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            mCache.remove("PurchaseOCRpages_LIST");
            mCache.put("PurchaseOCRpages_LIST", GsonUtil.getGson().toJson(list));
        }
    }

    /**
     * Reads the cached purchase history back into Purchase objects through Gson; returns null when
     * the key holds nothing, which setAcacheListPurchaseDatas treats as an empty history.
     */
    private ArrayList<Purchase> getAcacheListPurchaseDatas() {
        // 取出数组类型的数据
        JSONArray listjsonArray = mCache.getAsJSONArray("PurchaseOCRpages_LIST");
        if (listjsonArray == null) {
            return null;
        }

        Type type = new TypeToken<ArrayList<Purchase>>() {
        }.getType();
        // The cached JSON array is turned back into text because Gson parses from a string with
        // the generic list type built above.
        ArrayList<Purchase> listpurchasedatas = GsonUtil.getGson().fromJson(listjsonArray.toString(), type);
        return listpurchasedatas;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_iapcredits_toocrpages);
        activity = this;
        mapp = MyApplication.getApplication(this);

        // All balances, flags and the user id in this class live in this one preferences file, and
        // every write is committed at once so later reads in the same callback see the new value.
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();

        database = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();

        mCache = ACache.get(this);

        ocrpagesiap_activity_iapcredit = (TextView) findViewById(R.id.ocrpagesiap_activity_iapcredit);
        // Shows purchased pages plus free pages, with free pages defaulting to 3; for example, 0
        // bought and nothing stored yields "3 pages". Later updates from initcredits and the
        // handler show only "currnetOCR_page".
        ocrpagesiap_activity_iapcredit.setText(preferences.getInt("currnetOCR_page", 0) + preferences.getInt("currnetOCR_free_page", 3) + " " + activity.getResources().getString(R.string.pages));
        ocrpagesiap_activity_onepricese = (RadioButton) findViewById(R.id.ocrpagesiap_activity_onepricese);
        ocrpagesiap_activity_twopricese = (RadioButton) findViewById(R.id.ocrpagesiap_activity_twopricese);
        ocrpagesiap_activity_threepricese = (RadioButton) findViewById(R.id.ocrpagesiap_activity_threepricese);

        ocrpagesiap_activity_tips_textview = (TextView) findViewById(R.id.ocrpagesiap_activity_tips_textview);

        ocrpagesiap_activity_back = (ImageView) findViewById(R.id.ocrpagesiap_activity_back);
        ocrpagesiap_activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow is disabled while a purchase is running so the activity is not
                // finished before the consume callback writes the credits.
                if (isIAPCredits) {
                    Toast.makeText(Activity_IapCredits_ToOCRPages.this, activity.getResources().getString(R.string.readthepurchasedata), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });

        ocrpagesiap_activity_onepricese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isIAPCredits) {
                    Toast.makeText(Activity_IapCredits_ToOCRPages.this, activity.getResources().getString(R.string.readthepurchasedata), Toast.LENGTH_SHORT).show();
                } else {
                    // The three buy buttons share this logic and differ only in the SKU index they
                    // look for.
                    if (is_price_failure_succes) {
                        // The device must return response code 0 (OK) for this feature check,
                        // otherwise buying is refused with a toast.
                        if (!(billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode() == 0)) {
                            Toast.makeText(Activity_IapCredits_ToOCRPages.this, getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();
                        } else {
                            if (skuDetailsList1 != null) {
                                // The lock is set before the loop, so it stays set even if no
                                // detail in the list matches this SKU.
                                isIAPCredits = true;
                                // Only the details matching SKU[0] launch a flow, and each launch
                                // calls getUUID, which stores a new "IAP_UUID" that handlePurchase
                                // later compares against.
                                for (int i = 0; i < skuDetailsList1.size(); i++) {
                                    if (skuDetailsList1.get(i).getSku().equals(SKU[0])) {

                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList1.get(i)).setObfuscatedAccountId(getUUID())
                                                .build();
                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                    }
                                }
                            } else {
                                // Details are null when the price query has not succeeded, so the
                                // same unsupported-device message is reused.
                                Toast.makeText(Activity_IapCredits_ToOCRPages.this, getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.priceforfailure), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same flow as the first button, for SKU[1] (1000 pages).
        ocrpagesiap_activity_twopricese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isIAPCredits) {
                    Toast.makeText(Activity_IapCredits_ToOCRPages.this, activity.getResources().getString(R.string.readthepurchasedata), Toast.LENGTH_SHORT).show();
                } else {
                    if (is_price_failure_succes) {
                        if (!(billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode() == 0)) {
                            Toast.makeText(Activity_IapCredits_ToOCRPages.this, getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();
                        } else {
                            if (skuDetailsList1 != null) {
                                isIAPCredits = true;
                                for (int i = 0; i < skuDetailsList1.size(); i++) {
                                    if (skuDetailsList1.get(i).getSku().equals(SKU[1])) {
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList1.get(i)).setObfuscatedAccountId(getUUID()).build();
                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                    }
                                }
                            } else {
                                Toast.makeText(Activity_IapCredits_ToOCRPages.this, getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.priceforfailure), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same flow as the first button, for SKU[2] (3000 pages).
        ocrpagesiap_activity_threepricese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isIAPCredits) {
                    Toast.makeText(Activity_IapCredits_ToOCRPages.this, activity.getResources().getString(R.string.readthepurchasedata), Toast.LENGTH_SHORT).show();
                } else {
                    if (is_price_failure_succes) {
                        if (!(billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode() == 0)) {
                            Toast.makeText(Activity_IapCredits_ToOCRPages.this, getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();
                        } else {
                            if (skuDetailsList1 != null) {
                                isIAPCredits = true;
                                for (int i = 0; i < skuDetailsList1.size(); i++) {
                                    if (skuDetailsList1.get(i).getSku().equals(SKU[2])) {
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList1.get(i)).setObfuscatedAccountId(getUUID())
                                                .build();
                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                    }
                                }
                            } else {
                                Toast.makeText(Activity_IapCredits_ToOCRPages.this, getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.priceforfailure), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        //初始化
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // Nothing runs until the connection reports OK; on any other result or a disconnect the
        // prices stay unloaded and the buttons keep showing the price-failure toast.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Leftover unconsumed purchases are consumed first so their pages are credited
                    // before a new purchase can start.
                    quaryPurchaseDone();
                    QueryPrice();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // A value of 2 for "currnetuser_isable" is the same value initcredits writes once the
        // balance reaches 4500 pages.
        if (preferences.getInt("currnetuser_isable", 1) == 2) {
            AdsUtils.showInterstitial(activity, 0, 6);
        }
    }

    /**
     * Accepts a purchase only when it is in the PURCHASED state and carries the account id saved
     * by the most recent getUUID call; pending purchases or ones tagged by an earlier launch are
     * ignored here.
     */
    private void handlePurchase(Purchase purchase) {

        // Because getUUID runs on every launch, only the purchase from the latest tap on this
        // device matches "IAP_UUID".
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getAccountIdentifiers().getObfuscatedAccountId().equals(preferences.getString("IAP_UUID", ""))) {
            if (purchase.getSku().equals(SKU[0])) {
                // Records a pending entry, the Utils.getstring1() text plus pack size and order
                // id, that is removed only if the consume succeeds; otherwise upload_buy_failure
                // writes it to the server.
                hashMap1.put(purchase.getAccountIdentifiers().getObfuscatedAccountId(), Utils.getstring1() + "====" + "200 pages orderID: " + purchase.getOrderId());
            } else if (purchase.getSku().equals(SKU[1])) {
                hashMap1.put(purchase.getAccountIdentifiers().getObfuscatedAccountId(), Utils.getstring1() + "====" + "1000 pages orderID: " + purchase.getOrderId());
            } else if (purchase.getSku().equals(SKU[2])) {
                hashMap1.put(purchase.getAccountIdentifiers().getObfuscatedAccountId(), Utils.getstring1() + "====" + "3000 pages orderID: " + purchase.getOrderId());
            }

            // Consuming is what credits the pages, so a purchase that fails the checks above is
            // neither consumed nor credited.
            Consume_purchase_return(purchase);
        }
    }

    /**
     * Asks Play Billing for the details of all three in-app products and, on success, stores them
     * for the buy buttons and writes each price into its button label.
     */
    private void QueryPrice() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU[0]);
        skuList.add(SKU[1]);
        skuList.add(SKU[2]);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // The response arrives asynchronously; until it does, skuDetailsList1 stays null and
        // is_price_failure_succes stays false.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Only products returned by the query end up in this list, so a pack missing
                    // from the response cannot be launched by its button.
                    skuDetailsList1 = skuDetailsList;
                    is_price_failure_succes = true;
                    for (SkuDetails skuDetails : skuDetailsList) {

                        if (skuDetails.getSku().equals(SKU[0])) {
                            ocrpagesiap_activity_onepricese.setText(activity.getResources().getString(R.string.ocr) + " 200 " + activity.getResources().getString(R.string.pagesfor) + " " + skuDetails.getPrice());

                        } else if (skuDetails.getSku().equals(SKU[1])) {
                            ocrpagesiap_activity_twopricese.setText(activity.getResources().getString(R.string.ocr) + " 1000 " + activity.getResources().getString(R.string.pagesfor) + " " + skuDetails.getPrice());

                        } else if (skuDetails.getSku().equals(SKU[2])) {
                            ocrpagesiap_activity_threepricese.setText(activity.getResources().getString(R.string.ocr) + " 3000 " + activity.getResources().getString(R.string.pagesfor) + " " + skuDetails.getPrice());

                        }
                    }

                }
            }
        });
    }

    /**
     * Consumes every in-app purchase the billing client still reports as owned, which recovers
     * pages for purchases paid for but not consumed earlier. It skips the state and UUID checks of
     * handlePurchase.
     */
    public void quaryPurchaseDone() {

        // This is a synchronous call on the billing client and is made only from
        // onBillingSetupFinished, after the connection is ready.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult != null) {
            if (purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() > 0) {

                for (int i = 0; i < purchasesResult.getPurchasesList().size(); i++) {
                    // Each purchase is consumed on its own and credits its pack when the consume
                    // succeeds.
                    Consume_purchase_return(purchasesResult.getPurchasesList().get(i));
                }
            }
        }
    }

    /**********消耗*********/

    private void Consume_purchase_return(Purchase purchase) {

        // Consumes one purchase by its token. On success it adds the pack's pages to the local and
        // server balances, clears the pending record, caches the purchase and starts server-side
        // verification. In every case it then republishes pending records and unlocks the screen.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                // Pages are credited only after Play confirms consumption, so a purchase is
                // credited at most once.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // The three branches differ only in pack size (200, 1000 or 3000); each sets
                    // "is_puriapcredit", drops the pending entry and shows the thank-you toast.
                    if (purchase.getSku().equals(SKU[0])) {
                        editor.putBoolean("is_puriapcredit", true);
                        if (hashMap1.containsKey(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                            hashMap1.remove(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        }
                        Toast.makeText(Activity_IapCredits_ToOCRPages.this, "Thanks for buying!", Toast.LENGTH_SHORT).show();

                        // Both the lifetime total and the current balance grow by the pack size;
                        // for example, a balance of 50 plus a 200 pack becomes 250 before the
                        // commit.
                        editor.putInt("total_buy_ocr_recognize_pages", preferences.getInt("total_buy_ocr_recognize_pages", 0) + 200);
                        editor.putInt("currnetOCR_page", preferences.getInt("currnetOCR_page", 0) + 200);
                        editor.commit();


                        // Writes the new balance, a history line and the lifetime total under the
                        // user's id; this relies on myRef, myRef1 and myRef2 having been assigned
                        // in onResume.
                        myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetOCR_page", 0));
                        myRef1.child(preferences.getString("currentuseruid", "")).setValue(Utils.getstring() + "add_ocrpage " + "====" + "200 pages orderID: " + purchase.getOrderId());
                        myRef2.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("total_buy_ocr_recognize_pages", 0));
                        // Refreshes the balance label and may set the bulk-credit flags if the
                        // balance reached 4500.
                        initcredits();

                    } else if (purchase.getSku().equals(SKU[1])) {
                        if (hashMap1.containsKey(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                            hashMap1.remove(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        }

                        editor.putBoolean("is_puriapcredit", true);
                        Toast.makeText(Activity_IapCredits_ToOCRPages.this, "Thanks for buying!", Toast.LENGTH_SHORT).show();

                        editor.putInt("total_buy_ocr_recognize_pages", preferences.getInt("total_buy_ocr_recognize_pages", 0) + 1000);
                        editor.putInt("currnetOCR_page", preferences.getInt("currnetOCR_page", 0) + 1000);
                        editor.commit();
                        myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetOCR_page", 0));
                        myRef1.child(preferences.getString("currentuseruid", "")).setValue(Utils.getstring() + "add_ocrpage " + "====" + "1000 pages orderID: " + purchase.getOrderId());
                        myRef2.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("total_buy_ocr_recognize_pages", 0));
                        initcredits();
                    } else if (purchase.getSku().equals(SKU[2])) {
                        if (hashMap1.containsKey(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                            hashMap1.remove(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        }

                        editor.putBoolean("is_puriapcredit", true);
                        Toast.makeText(Activity_IapCredits_ToOCRPages.this, "Thanks for buying!", Toast.LENGTH_SHORT).show();

                        editor.putInt("total_buy_ocr_recognize_pages", preferences.getInt("total_buy_ocr_recognize_pages", 0) + 3000);
                        editor.putInt("currnetOCR_page", preferences.getInt("currnetOCR_page", 0) + 3000);
                        editor.commit();
                        myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetOCR_page", 0));
                        myRef1.child(preferences.getString("currentuseruid", "")).setValue(Utils.getstring() + "add_ocrpage " + "====" + "3000 pages orderID: " + purchase.getOrderId());
                        myRef2.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("total_buy_ocr_recognize_pages", 0));
                        initcredits();
                    }

                    // Only purchases whose consume succeeded reach this cache.
                    setAcacheListPurchaseDatas(purchase);

                    // Verification ids 63, 64 and 65 go with SKU[0], SKU[1] and SKU[2];
                    // getURLContent maps them back to 200, 1000 and 3000 pages if it has to take
                    // them away.
                    if (purchase.getSku().equals(SKU[0])) {
                        getURLContent(purchase.getPurchaseToken(), 63);
                    } else if (purchase.getSku().equals(SKU[1])) {
                        getURLContent(purchase.getPurchaseToken(), 64);
                    } else if (purchase.getSku().equals(SKU[2])) {
                        getURLContent(purchase.getPurchaseToken(), 65);
                    }



                }

                // Runs whether or not the consume succeeded, so a failed consume leaves its
                // hashMap1 entry in the data that is uploaded.
                upload_buy_failure();

                // Unlocking after the callback is what lets back and buy taps work again once a
                // purchase finishes.
                isIAPCredits = false;
            }
        };

        // The result arrives on the listener above; nothing after this call waits for it.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Merges the server's pending records with the local ones, local entries winning on the same
     * key, then shows the red warning if any remain and overwrites the user's "ocr_buy_failure"
     * node with the merged map, which is empty when nothing is pending.
     */
    private void upload_buy_failure() {
        Map<String, String> hashMap2 = new HashMap<>();
        if (hashMap.size() > 0) {
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                hashMap2.put(entry.getKey(), entry.getValue());
            }
        }

        if (hashMap1.size() > 0) {
            for (Map.Entry<String, String> entry : hashMap1.entrySet()) {
                hashMap2.put(entry.getKey(), entry.getValue());
            }
        }

        // The warning is only shown here, never hidden; the onResume listener hides it when the
        // server map is empty.
        if (hashMap2.size() > 0) {
            ocrpagesiap_activity_tips_textview.setTextColor(ContextCompat.getColor(activity, R.color.red));
            ocrpagesiap_activity_tips_textview.setText(activity.getResources().getString(R.string.iapocrtips1));
        }

        // myRef4 is assigned in onResume, so this must not run before the activity has resumed.
        myRef4.child(preferences.getString("currentuseruid", "")).setValue(hashMap2);
    }

    /**
     * Creates a random id for one purchase attempt and commits it as "IAP_UUID" before returning,
     * so handlePurchase can compare it when the purchase comes back.
     */
    private String getUUID() {
        UUID uuid = UUID.randomUUID();
        String string = uuid.toString();
        editor.putString("IAP_UUID", string);
        editor.commit();
        return string;
    }

    /**
     * Shows the purchased balance alone, without free pages, and flags the user once the balance
     * is at least 4500: it writes 1 to "user_more_creits_enable", 2 to "user_enable" and stores 2
     * as "currnetuser_isable".
     */
    private void initcredits() {
        ocrpagesiap_activity_iapcredit.setText(preferences.getInt("currnetOCR_page", 0) + " " + activity.getResources().getString(R.string.pages));

        // For example, a balance of 1500 plus a 3000 pack gives 4500, which meets the threshold;
        // 4499 would not.
        if (preferences.getInt("currnetOCR_page", 0) >= 4500) {
            myRef5.child(preferences.getString("currentuseruid", "")).setValue(1);
            myRef3.child(preferences.getString("currentuseruid", "")).setValue(2);
            editor.putInt("currnetuser_isable", 2);
            editor.commit();
        }
    }

    /**
     * Created on the thread that builds the activity, so worker-thread code in getURLContent posts
     * here to update preferences and the label on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A what of 1 carries a page balance in obj, either from the Firebase listener or from
            // a verification that removed pages.
            if (msg.what == 1) {
                // Free pages are folded into the balance once: with 3 free and a server value of
                // 200, the balance becomes 203, free pages drop to 0 and the merged value is
                // written back to Firebase.
                if (preferences.getInt("currnetOCR_free_page", 3) > 0) {
                    editor.putInt("currnetOCR_page", preferences.getInt("currnetOCR_free_page", 3) + (int) msg.obj);
                    editor.putInt("currnetOCR_free_page", 0);
                    editor.commit();

                    if (myRef != null) {
                        myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetOCR_page", 0));
                    }
                } else {
                    // With no free pages left, the incoming value simply replaces the local
                    // balance.
                    editor.putInt("currnetOCR_page", (int) msg.obj);
                    editor.commit();
                }

                // The label is refreshed only for what 1 messages.
                ocrpagesiap_activity_iapcredit.setText(preferences.getInt("currnetOCR_page", 0) + " " + activity.getResources().getString(R.string.pages));
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Hardware back follows the same rule as the back arrow: consumed without leaving while a
     * purchase is in progress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isIAPCredits) {
                Toast.makeText(Activity_IapCredits_ToOCRPages.this, activity.getResources().getString(R.string.readthepurchasedata), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each resume attaches the value listeners and assigns the database references used by the
     * consume and verification code.
     */
    @Override
    protected void onResume() {
        super.onResume();

        myRef_user_credits = database.getReference("user");
        myRef_user_credits.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The "user" node holds an integer that is copied into "currnetCredits_page".
                if (snapshot.getValue(Integer.class) != null) {
                    int creditspage = snapshot.getValue(Integer.class);

                    editor.putInt("currnetCredits_page", creditspage);
                    editor.commit();
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The balance node, the purchase history node and the lifetime total node, all keyed by
        // the same user id.
        myRef = database.getReference("ocr_recognize_pages");
        myRef1 = database.getReference("ocr_buyhistory");
        myRef2 = database.getReference("total_buy_ocr_recognize_pages");


        // Every change to the server balance flows through the handler, so the local balance
        // follows the server.
        myRef.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue(Integer.class) != null) {
                    int ocrpage = snapshot.getValue(Integer.class);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ocrpage;
                    handler.sendMessage(msg);

                } else {
                    // A missing value counts as 0 pages, which still lets the handler fold in any
                    // free pages.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The lifetime purchased total is taken from the server whenever it changes, replacing the
        // local count.
        myRef2.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue(Integer.class) != null) {
                    int total = snapshot.getValue(Integer.class);
                    editor.putInt("total_buy_ocr_recognize_pages", total);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        myRef3 = database.getReference("user_enable");

        // The enabled flag is pushed only when a Firebase user is signed in.
        if (preferences.getInt("currnetuser_isable", 1) == 2) {
            if (mAuth != null && mAuth.getCurrentUser() != null) {
                myRef3.child(preferences.getString("currentuseruid", "")).setValue(2);
            }
        }

        myRef4 = database.getReference("ocr_buy_failure");

        myRef4.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    hashMap.clear();
                    // The server value replaces the local map of pending records, which
                    // upload_buy_failure merges with hashMap1.
                    hashMap = (HashMap<String, String>) snapshot.getValue();

                    if (hashMap.size() > 0) {
                        ocrpagesiap_activity_tips_textview.setTextColor(ContextCompat.getColor(activity, R.color.red));
                        ocrpagesiap_activity_tips_textview.setText(activity.getResources().getString(R.string.iapocrtips1));

                    } else {
                        // The warning is hidden only when the node exists but is empty; a missing
                        // node leaves the view as it was.
                        ocrpagesiap_activity_tips_textview.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Copies the server's bulk-credit flag into "currnetuser_more_creits_enable" whenever it
        // changes.
        myRef5 = database.getReference("user_more_creits_enable");
        myRef5.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue(Integer.class) != null) {
                    int enable = snapshot.getValue(Integer.class);

                    editor.putInt("currnetuser_more_creits_enable", enable);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Written with 2 by the verification code when the server answers code 3.
        myRef8 = database.getReference("ocr_buy_list_false_purchase");
    }



    /**
     * Sends a purchase token and a pack id (63, 64 or 65) to the verification endpoint on a new
     * thread. The answer's resultType_code is logged, and code 3 removes that pack's pages. I/O
     * failures retry once through this method and then fall back to getYanzheng.
     */
    public void getURLContent(String token, int account_id) {
        try {
            // Network work runs off the UI thread; preference and Firebase writes are made from
            // this thread, and the label update goes through the handler.
            Thread thread = new Thread(){
                @Override
                public void run() {
                    String json = "";
                    try {
                        // The token and pack id are put into the query string unencoded.
                        String url = "https://purchase-check.example/ProductPurchase/getProductPurchaseState?token=" + token + "&account_id=" + account_id;
                        URL urlObject = new URL(url);
                        URLConnection uc = FirebasePerfUrlConnection.instrument(urlObject.openConnection());
                        HttpURLConnection connection = (HttpURLConnection) uc;
                        //设置连接网络的超时时间
                        connection.setConnectTimeout(8000);
                        //表示设置本次http请求使用get方式请求
                        connection.setRequestMethod("GET");
                        StringBuffer sb = new StringBuffer();
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        json = sb.toString();
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt returns 0 when the key is missing, so an answer without the field
                        // is logged the same as code 0.
                        int resultType_code = jsonObject.optInt("resultType_code");
                        if (resultType_code == 0) {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_0_ocr", null);
                        } else if (resultType_code == 1) {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_1_ocr", null);
                        } else if (resultType_code == 3) {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_3_ocr", null);

                            // Pack id 63 maps to 200 pages, 64 to 1000 and 65 to 3000; any other
                            // id removes 0 pages.
                            int ocrpages = 0;
                            if (account_id == 63) {
                                ocrpages = 200;
                            } else if (account_id == 64) {
                                ocrpages = 1000;
                            } else if (account_id == 65) {
                                ocrpages = 3000;
                            }

                            // For example, a balance of 1200 after a rejected 1000 pack becomes
                            // 200; nothing stops the result from going below zero.
                            editor.putInt("currnetOCR_page", preferences.getInt("currnetOCR_page", 0) - ocrpages);
                            editor.commit();
                            myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetOCR_page", 0));

                            // Marks the user in "ocr_buy_list_false_purchase" with the value 2.
                            myRef8.child(preferences.getString("currentuseruid", "")).setValue(2);

                            // Sends the reduced balance to the handler, which folds in any free
                            // pages and updates the label on the UI thread.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = preferences.getInt("currnetOCR_page", 0);
                            handler.sendMessage(msg);
                        } else {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_other_ocr", null);
                        }

                        // Any parsed answer resets the retry flag, so the next I/O failure gets a
                        // fresh retry.
                        editor.putInt("error_url_one2", 0);
                        editor.commit();

                    } catch (MalformedURLException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();

                        // The retry flag is kept in preferences: 0 means no retry yet, so the
                        // first failure sets it to 1 and calls this method again on a new thread.
                        if (preferences.getInt("error_url_one2", 0) == 0) {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_ERROR_IO_ocr", null);
                            editor.putInt("error_url_one2", 1);
                            editor.commit();
                            // This retry goes through the same URL and parsing; if it fails with
                            // I/O too, the else branch runs.
                            getURLContent(token, account_id);

                        } else {
                            // On the second failure the flag goes back to 0 before the fallback,
                            // so later calls again get one direct retry.
                            editor.putInt("error_url_one2", 0);
                            editor.commit();
                            mapp.mFirebaseAnalytics.logEvent("A_URL_ERROR_IO_2_ocr", null);
                            // The fallback sends the same token and pack id through the HTTP
                            // library's asynchronous GET.
                            getYanzheng(token, account_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the verification query with the token and pack id as request parameters and applies
     * the same result handling: analytics events, and for code 3 the same page deduction, Firebase
     * writes and handler message.
     */
    private void getYanzheng(String token, int account_id) {
        OkGo.<String>get("https://purchase-check.example/ProductPurchase/getProductPurchaseState")
                .params("token", token, new boolean[0])
                .params("account_id", account_id, new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();
                        try {
                            // A body that is not valid JSON lands in the catch below and is logged
                            // as an analytics event.
                            JSONObject jsonObject = new JSONObject(res);
                            int resultType_code = jsonObject.optInt("resultType_code");
                            if (resultType_code == 0) {
                                mapp.mFirebaseAnalytics.logEvent("A_URL_verification_0_ocr", null);
                            } else if (resultType_code == 1) {
                                mapp.mFirebaseAnalytics.logEvent("A_URL_verification_1_ocr", null);
                            } else if (resultType_code == 3) {
                                mapp.mFirebaseAnalytics.logEvent("A_URL_verification_3_ocr", null);

                                int ocrpages = 0;
                                if (account_id == 63) {
                                    ocrpages = 200;
                                } else if (account_id == 64) {
                                    ocrpages = 1000;
                                } else if (account_id == 65) {
                                    ocrpages = 3000;
                                }

                                // Same arithmetic as getURLContent: the balance drops by the
                                // pack's pages and the result is pushed to Firebase and the
                                // handler.
                                editor.putInt("currnetOCR_page", preferences.getInt("currnetOCR_page", 0) - ocrpages);
                                editor.commit();
                                myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetOCR_page", 0));

                                myRef8.child(preferences.getString("currentuseruid", "")).setValue(2);

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = preferences.getInt("currnetOCR_page", 0);
                                handler.sendMessage(msg);
                            } else {
                                mapp.mFirebaseAnalytics.logEvent("A_URL_verification_other_ocr", null);
                            }

                        } catch (Exception e) {
                            // Parse or processing errors only log this event; the balance is left
                            // unchanged.
                            mapp.mFirebaseAnalytics.logEvent("A_URL_ERROR_IO_3_ocr", null);
                        }
                    }
                });
    }

}
