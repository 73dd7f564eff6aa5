/*
 * Wraps a Play Billing client for a single in-app product. Each constructor connects, and once
 * setup succeeds it queries the product's price and the purchases already owned. Price and
 * ownership reach the UI through the handler field, which writes the price into the optional
 * TextView and hides or shows the ad layout and the buy image. Ownership is always written in
 * three places together: the "GOOGLE_IAP" flag in the "SimpleScannerPro" preferences, the flags on
 * MyApplication, and the views. Every purchase token found is also sent to getURLContent, whose
 * server answer can grant, consume or revoke ownership.
 */
package com.obrevio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renreria.tinyscanfree.MyApplication;
import com.privoria.miniscanner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IAPBuy {
	
	private BillingClient billingClient; 
	private Activity mActivity;
	/**
	 * The only product id that is queried, matched and bought; QueryPrice, handlePurchase and
	 * quaryPurchaseDone all compare against it.
	 */
	private String Paid_Id_VF = "mini_scanner_pro_20170720";	
	private RelativeLayout googleAdv_layout;
	private ImageView iapbuy_imageview;
	private SkuDetails skuDetails1;
	private MyApplication mapp;
	/**
	 * Holds "N/A" until QueryPrice gets the product's price, and IAP_Buy refuses to start a
	 * purchase while it still holds that value.
	 */
	private String priceSales = "N/A";
	private TextView textView;

	/**
	 * Receives the results of purchase flows started by IAP_Buy. A non-OK code or a null list is
	 * dropped; otherwise each listed purchase goes through handlePurchase.
	 */
	PurchasesUpdatedListener purchasesUpdatedListener =new PurchasesUpdatedListener() {

		@Override
		public void onPurchasesUpdated(BillingResult billingResult,
				List<Purchase> purchases) {

			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				
				for (Purchase purchase : purchases) {
					 handlePurchase(purchase);
				}
			}
			
		}
	};
	/**
	 * It is created with no Looper argument, so it binds to the thread that constructs IAPBuy.
	 * Construction must therefore happen on a Looper thread such as the main thread, and callbacks
	 * from other threads post here so that view changes run on that thread.
	 */
	Handler handler =	new Handler() {
		@Override
		public void handleMessage(Message mes) {

			switch (mes.what){
			// 10010 means the price is known: it sets the inapppurchase string followed by the
			// price in parentheses, and passes the price to MyApplication.
			case 10010:
				if (textView != null) {
					textView.setText(mActivity.getResources().getString(R.string.inapppurchase)+"("+priceSales+")");
				}
				mapp.setPrice(priceSales);
				break;
			// 10020 means the product is owned: it hides both the buy image and the ad layout.
			case 10020:
				if (iapbuy_imageview != null) {
					iapbuy_imageview.setVisibility(View.GONE);
				}
				if (googleAdv_layout != null) {
					googleAdv_layout.setVisibility(View.GONE);
				} 
				break;
			// 10021 means the product is not owned: it shows the buy image again and leaves the ad
			// layout as it is.
			case 10021:
				if (iapbuy_imageview != null) {
					iapbuy_imageview.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;	
			}
		}				
	};


	/**
	 * The connection is asynchronous, so the constructor returns before setup finishes, and
	 * priceSales and skuDetails1 stay unset until the OK callback runs.
	 */
	public IAPBuy(Activity activity_result,RelativeLayout googleAdv_layout,ImageView iapbuy_imageview) {
		mActivity = activity_result;
		this.googleAdv_layout = googleAdv_layout;
		mapp = MyApplication.getApplication(mActivity);
		this.iapbuy_imageview = iapbuy_imageview;

        //创建BillingClient
		billingClient = BillingClient.newBuilder(mActivity)
				.setListener(purchasesUpdatedListener) 
				.enablePendingPurchases()
				.build();
		//连接Google服务  建立连接。		
		
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Only an OK setup runs the two queries. A failed setup or a later disconnect
				// leaves the price at "N/A" and does not retry.
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					QueryPrice();
					quaryPurchaseDone();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}
	
	/**
	 * Same as the three-argument constructor, but it also keeps the TextView that message 10010
	 * writes the price into.
	 */
	public IAPBuy(Activity activity_result,RelativeLayout googleAdv_layout,ImageView iapbuy_imageview,TextView textView) {
		mActivity = activity_result;
		this.googleAdv_layout = googleAdv_layout;
		mapp = MyApplication.getApplication(mActivity);
		this.iapbuy_imageview = iapbuy_imageview;
		this.textView = textView;

		//创建BillingClient
		billingClient = BillingClient.newBuilder(mActivity)
				.setListener(purchasesUpdatedListener) 
				.enablePendingPurchases()
				.build();
		//连接Google服务  建立连接。			
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					QueryPrice();
					quaryPurchaseDone();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}
	
	/**
	 * Requests details for the single in-app product, and the answer arrives later in the
	 * callback.
	 */
	private void QueryPrice() {  
		
		List<String> skuList = new ArrayList<>();  
	    skuList.add(Paid_Id_VF);     
	    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();  
	    
	    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);  
	  
	    // 异步查询价格  
	    billingClient.querySkuDetailsAsync(params.build(),
	        new SkuDetailsResponseListener() {  
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
   	     
                        //根据对应skuDetails绑定到对应的TextView上  
                        for (SkuDetails skuDetails1 : skuDetailsList) {
                        	// The field is assigned before the id check, so it holds the last
                        	// details returned; since only one id is requested, that is the
                        	// product IAP_Buy launches.
                        	IAPBuy.this.skuDetails1 = skuDetails1;
                        	String sku = skuDetails1.getSku(); 	    	       
                        	String price = skuDetails1.getPrice();
                        	skuDetails1.getOriginalPrice();
                        	
                        	// Only a matching id updates priceSales and posts 10010, so the label
                        	// changes only once the real price is known.
                        	if(Paid_Id_VF.equals(sku)){  
                        		priceSales =  price; 
								Message messages = new Message();
								messages.what = 10010;
								handler.sendMessage(messages);	                        		 
	    	            }			           
                    }
                }		       
	    }  
	    });  	    
	} 

	/**
	 * Only the PURCHASED state is handled here; any other state is neither granted nor
	 * acknowledged.
	 */
	private void handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			// 发货。
			if (purchase.getSku().equals(Paid_Id_VF)) {
				// Grants pro locally with the preference flag, the MyApplication flags (mode 3,
				// IAP version 1) and message 10020. commit writes synchronously.
				SharedPreferences shared = mActivity.getSharedPreferences(
						"SimpleScannerPro",  0);
				SharedPreferences.Editor editor = shared.edit();
				editor.putBoolean("GOOGLE_IAP", true);
				mapp.setIsBuyGoogleAds(true);
				mapp.setAdvOrChargeOrNormal(3);
                mapp.setIAPBuyVersion(1);
				editor.commit();

				Message messagess = new Message();
				messagess.what = 10020;
				handler.sendMessage(messagess);
				
				thankBuy("Thank you for upgrading to pro! ");
			}
			// Every purchased token, whether or not its id matches, is sent for remote checking,
			// and the result may later revoke what was just granted.
			getURLContent(purchase.getPurchaseToken());
			// Purchases left unacknowledged are refunded by the billing service, and the
			// acknowledgement's result is ignored here.
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams,
						new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
							}
						});
			}

		}
	}
	/**
	 * Consumes the token so that the product is no longer owned. On OK it clears the preference
	 * and MyApplication flag and posts 10021 to show the buy image. It is called only when the
	 * server answers 1.
	 */
	private void Consume_purchase_return(final String tokens_tr) {
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(tokens_tr)
						.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					SharedPreferences shared = mActivity.getSharedPreferences(
							"SimpleScannerPro",  0);
					SharedPreferences.Editor editor = shared.edit();
					editor.putBoolean("GOOGLE_IAP", false);
					mapp.setIsBuyGoogleAds(false);
					editor.commit();
					Message messages = new Message();
					messages.what = 10021;
					handler.sendMessage(messages);
				}

			}
		};

		billingClient.consumeAsync(consumeParams, listener);
	}
	
	/**
	 * Reads the purchases cached by the billing client synchronously, and examines only the first
	 * in-app purchase. A null or empty list changes nothing, so a previously stored "GOOGLE_IAP"
	 * value stays as it was.
	 */
	public void quaryPurchaseDone() {
		Purchase.PurchasesResult  result= billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (result != null && result.getPurchasesList() != null && result.getPurchasesList().size() > 0) {
			Purchase skuPurchase = result.getPurchasesList().get(0);
			if (skuPurchase.getSku().equals(Paid_Id_VF)) {
				SharedPreferences shared = mActivity.getSharedPreferences(
						"SimpleScannerPro",  0);
				SharedPreferences.Editor editor = shared.edit();
				editor.putBoolean("GOOGLE_IAP", true);
				mapp.setIsBuyGoogleAds(true);
				mapp.setAdvOrChargeOrNormal(3);
                mapp.setIAPBuyVersion(1);
				editor.commit();
				Message messagess = new Message();
				messagess.what = 10020;
				handler.sendMessage(messagess);
			}else {
				SharedPreferences shared = mActivity.getSharedPreferences(
						"SimpleScannerPro",  0);
				SharedPreferences.Editor editor = shared.edit();
				editor.putBoolean("GOOGLE_IAP", false);
				mapp.setIsBuyGoogleAds(false);
				editor.commit();
				Message messages = new Message();
				messages.what = 10021;
				handler.sendMessage(messages);
			}
			// The token is checked remotely whichever branch ran.
			getURLContent(skuPurchase.getPurchaseToken());
		}

	}
	
	
	/**
	 * Shows a dialog with the given text and a single OK button that dismisses it. It is built
	 * from mActivity, so it needs that activity to be alive.
	 */
	private void thankBuy(String tag) {   
    	// 创建一个消息对话框构建器   
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity)   
   
    	// 设置对话框显示的消息   
    	.setMessage(tag)   
    	// 添加对"确定"按钮的响应   
    	.setPositiveButton("OK",   
    					new DialogInterface.OnClickListener() {   

		    	         @Override   
		    	         public void onClick(DialogInterface dialog, int which) {   
		    	          dialog.cancel();                 
		    	         }   
					}); 
		// 创建一个消息对话框   
		AlertDialog aboutDialog = b.create();   
    	// 显示对话框   
		aboutDialog.show();   	
	}
	
	/**
	 * The purchase entry point. It needs QueryPrice to have set priceSales; otherwise it shows a
	 * toast and returns.
	 */
	public void IAP_Buy(){
		
		if(priceSales.equals("N/A")){
			Toast.makeText(mActivity, "price for failure", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The flow launches only when this feature query answers OK and skuDetails1 is set;
		// otherwise nothing happens and no message is shown.
		BillingResult responses = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
		
		if (responses.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			if(skuDetails1 != null){
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails1).build();
				billingClient.launchBillingFlow(mActivity, billingFlowParams);   
			}
		}
	}
	/**
	 * Runs the server check on a new thread on every call, so the caller is never blocked. The
	 * outcome is applied through the preferences, MyApplication and handler messages.
	 */
	public void getURLContent(final String tokens) {
		try {
			new Thread() {
				public void run() {

					try {
						// The GET query is made from the token and a fixed account_id of 1.
						String para = "token="
								+ tokens+"&account_id=1";
						String urlGoogle = "https://www.purchase-verify.example/ProductPurchase/getProductPurchaseState";
						String url_String = urlGoogle + "?" + para;
						java.net.URL url = new java.net.URL(url_String);
						// Wrapped with Firebase Performance instrumentation so that the request is
						// recorded.
						HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
						connection.setReadTimeout(8000);
						connection.setRequestMethod("GET");
						InputStream inputStream = connection.getInputStream();
						StringBuffer stringBuffer = new StringBuffer();
						String streamline;
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(inputStream, "UTF-8"));
						while ((streamline = bufferedReader.readLine()) != null) {
							stringBuffer.append(streamline);
						}
						String jsonString = stringBuffer.toString();
						// optInt returns 0 when "resultType_code" is missing or not numeric, so
						// such a reply takes the first branch.
						JSONObject jsonObjects = new JSONObject(jsonString);
						final int postJsonValue = jsonObjects
								.optInt("resultType_code");

						// Code 0 grants pro in the same way as handlePurchase, but without the
						// thank-you dialog.
						if (postJsonValue == 0) {
							//我成功购买之后
							mapp.mFirebaseAnalytics.logEvent("A_URL_verification_0", null);
							SharedPreferences shared = mActivity.getSharedPreferences(
									"SimpleScannerPro",  0);
							SharedPreferences.Editor editor = shared.edit();
							editor.putBoolean("GOOGLE_IAP", true);
							mapp.setIsBuyGoogleAds(true);
							mapp.setAdvOrChargeOrNormal(3);
                            mapp.setIAPBuyVersion(1);
							editor.commit();
							Message messagess = new Message();
							messagess.what = 10020;
							handler.sendMessage(messagess);
						} else if (postJsonValue == 1) {
							mapp.mFirebaseAnalytics.logEvent("A_URL_verification_1", null);
							Consume_purchase_return(tokens);
						} else if (postJsonValue == 3) {
							mapp.mFirebaseAnalytics.logEvent("A_URL_verification_3", null);
							SharedPreferences shared = mActivity.getSharedPreferences(
									"SimpleScannerPro",  0);
							SharedPreferences.Editor editor = shared.edit();
							editor.putBoolean("GOOGLE_IAP", false);
							mapp.setIsBuyGoogleAds(false);

							editor.commit();
							Message messages = new Message();
							messages.what = 10021;
							handler.sendMessage(messages);
						} else {
							mapp.mFirebaseAnalytics.logEvent("A_URL_verification_other", null);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mapp.mFirebaseAnalytics.logEvent("A_URL_ERROR_IO", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
