/*
 * Connects the app's native side to in-app purchase stores, choosing by the marketPlace string
 * between the Google Play billing service and the Amazon purchasing SDK. For Amazon,
 * amazonInAppVersion picks either the v1 PurchasingManager observer or the v2 PurchasingService
 * listener. initializeInAppBillingService has to run first: it either binds the Google service,
 * whose connection callback sets mService and starts a restore thread, or registers this object
 * with the Amazon SDK. Google requests answer synchronously, while Amazon requests only send a
 * query whose result arrives later in the matching on...Response callback. Outcomes go to the
 * native side through CppBindings calls, and product details are cached per SKU in the static
 * inAppInfos map.
 */
package fr.selretro.HomeDesign3D;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InAppInterface extends BasePurchasingObserver implements ServiceConnection, PurchasingListener
{
	/**
	 * Holds the most recently constructed instance; getInstance returns null until the constructor
	 * has run at least once.
	 */
	private static InAppInterface mInstance = null;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; every Google path checks it
	 * for null before calling the service.
	 */
	public IInAppBillingService mService;
	/**
	 * Static cache from SKU to product JSON, shared by all instances. Google stores the raw
	 * getSkuDetails JSON, while the Amazon callbacks build title, price and description entries.
	 * An entry is only put when its SKU is absent, so a cached entry is never refreshed.
	 */
	static final Map<String, JSONObject> inAppInfos = new HashMap<String, JSONObject>();
	/**
	 * Only "googlePlay" and "amazon" are acted on; with any other value, the request methods send
	 * nothing and return their default result.
	 */
	public String marketPlace = "amazon";
	/**
	 * Exactly "v2" selects PurchasingService; any other value selects the v1 PurchasingManager
	 * calls.
	 */
	static String amazonInAppVersion = "v1"; // "v2" for Amazon Billing V2
	static boolean logInAppPurchase = true;

	/**
	 * amazonUserId and amazonMarketplace are written only by onUserDataResponse (v2);
	 * currentUserID is written only by onGetUserIdResponse (v1).
	 */
	private String amazonUserId = null; // Do not defined unless marketplace is amazon
	private String amazonMarketplace = null;
	private String currentUserID = null;
	
	public static InAppInterface getInstance()
	{
		return mInstance;
	}
	
	public void LogInAppPurchase(String text) {
		if (logInAppPurchase) {
			System.out.println(text);			
		}
	}
	
	/**
	 * Passes the activity to BasePurchasingObserver and registers this object as the singleton;
	 * constructing a second instance replaces the first one for getInstance.
	 */
	public InAppInterface(Activity activity) 
	{
		super(activity);
		mInstance = this;
	}

	/**
	 * Returns 0 once the Google purchase screen has been launched or the Amazon request has been
	 * sent. Returns -1 when the service is missing or a call throws, and otherwise the nonzero
	 * Google response code. Purchase outcomes arrive later, not in this return value.
	 */
	public int buyInApp(String sku)
	{
		LogInAppPurchase("InAppInterface buyInApp : " + sku + " on " + marketPlace);
		if ( marketPlace.equals("googlePlay") ) 
		{
			if (mService == null)
			{
				LogInAppPurchase("Service Disonnected");
				return -1;
			}
			Bundle buyIntentBundle = null;
			try
			{
				// Calls the billing API version 3 for a one-time "inapp" item; the last argument
				// is passed to the service unchanged as the developer payload.
				buyIntentBundle = mService.getBuyIntent(3, SingletonQtApplication.getInstance().getPackageName(),
					sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			} 
			catch (Exception e)
			{
				LogInAppPurchase("[buyInApp ERROR] : \n\n" + e + "\n\n");
				return -1;
			}

			// A response code of 0 means the service returned a usable BUY_INTENT.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == 0)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				Activity currentActivity = SingletonQtApplication.getInstance().getCurrentActivity();
				try
				{
					// Launches the store screen from the current activity; the result is delivered
					// to that activity with request code 1001. The empty fill-in intent and the
					// zero flag values leave the pending intent as it is.
					currentActivity.startIntentSenderForResult(
						pendingIntent.getIntentSender(), 1001, new Intent(),
						Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
						Integer.valueOf(0).intValue());
				} 
				catch (Exception e)
				{
					LogInAppPurchase("[buyInApp ERROR] : \n\n" + e + "\n\n");
					return -1;
				}
			}
			else
			{
				LogInAppPurchase("[buyInApp ERROR] : \n\n" + response + "\n\n");
				return response;
			}
		}
		else if (marketPlace.equals("amazon"))
		{
			// Nothing is known yet on the Amazon side, so the method returns 0 and the result
			// comes back through one of the onPurchaseResponse overloads.
			if (amazonInAppVersion.equals("v2"))
				PurchasingService.purchase(sku);
			else
				PurchasingManager.initiatePurchaseRequest(sku);
		}

		return 0;
	}

	/**
	 * On Google, probes the store by reading the title of the first in-app product. If mService is
	 * still null, nothing is reported, and the connection thread does the probing instead.
	 */
	public void checkStoreAvailable()
	{
		if ( marketPlace.equals("googlePlay") )
		{
			if (mService != null)
			{
				String err = getInAppInfo("inapp", CppBindings.getFirstInAppName(), "title");
				// Failures from getInAppInfo come back as strings that start with "ERROR", so a
				// lowercase match on "error" marks the store unavailable. For example, "ERROR -
				// Cant find inapp with id 'x'" gives 0.
				int success = (err.toLowerCase().contains("error") ? 0 : 1);

				CppBindings.setStoreAvailable(success);
				LogInAppPurchase("checkStoreAvailable " + success + "/" + err);
				CppBindings.storeAvailableJustChecked();
			}
		}
		else if (marketPlace.equals("amazon"))
		{
			if (amazonInAppVersion.equals("v2"))
				PurchasingService.getUserData();
			else {
				LogInAppPurchase("PurchasingManager.initiateGetUserIdRequest");
				PurchasingManager.initiateGetUserIdRequest();
			}
			// Les callback de ces fonctions seront traités dans onUserDataResponse/onGetUserIdResponse
		}
	}

	/**
	 * Returns one field of a product, or an "ERROR - ..." string when the product or the field
	 * cannot be read. A cache miss fetches the product through the JSONObject overload and caches
	 * it when found. On Amazon that fetch returns null, so the first call returns an error string
	 * and later calls succeed once onItemDataResponse or onProductDataResponse has filled the
	 * cache.
	 */
	public String getInAppInfo(String infosType, String infoNameInApps, String infosNeeded)
	{
		JSONObject inAppObj = inAppInfos.get(infoNameInApps);
		if (inAppObj == null)
		{
			inAppObj = getInAppInfo("inapp", infoNameInApps);
			if (inAppObj != null)
			{
				inAppInfos.put(infoNameInApps, inAppObj);
				LogInAppPurchase("storeInAppDatasChanged google play");
				CppBindings.storeInAppDatasChanged();
			}
		}

		if (inAppObj == null)
		{
			return "ERROR - Cant find inapp with id '" + infoNameInApps + "'";
		}
		else
		{
			try
			{
				// A missing key makes getString throw, which is caught below and turned into an
				// error string naming that key.
				String neededInfoFromInApp = inAppObj.getString(infosNeeded);
				if (neededInfoFromInApp == null)
					neededInfoFromInApp = "ERROR - Void";
				return neededInfoFromInApp;
			} 
			catch (Exception e)
			{
				LogInAppPurchase("[getInAppInfo ERROR] : \n\n" + e + "\n\n");
				return "ERROR - inAppObj.getString( '" + infosNeeded + "' ) failed";
			}
		}
	}

	/**
	 * On Google, this queries getSkuDetails for the single SKU and parses the first DETAILS_LIST
	 * entry. It returns null on a nonzero code, an empty list or any exception. On Amazon it only
	 * sends a data request and returns null.
	 */
	public JSONObject getInAppInfo(String infosType, String infoNameInApps)
	{
		LogInAppPurchase("InAppInterface getInAppInfo");
		
		if (marketPlace.equals("googlePlay"))
		{
			if (mService == null)
			{
				LogInAppPurchase("Error-from-JAVA - Cant find inapp with id '" + infoNameInApps + "' - Service not initialized");
				return null;
			}
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(infoNameInApps);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	
			try
			{
				Bundle skuDetails = mService.getSkuDetails(3,
						SingletonQtApplication.getInstance().getPackageName(), infosType, querySkus);
				LogInAppPurchase("\nskuDetails :\n" + skuDetails + "\n\n");
	
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0)
				{
					ArrayList<String> responseList = skuDetails
							.getStringArrayList("DETAILS_LIST");
					LogInAppPurchase("responseList : " + responseList.toString());
					LogInAppPurchase("Get a response - Length : " + responseList.size());
					// Only one SKU is queried, so the first entry is returned straight away; an
					// empty list falls through to the final null.
					for (String thisResponse : responseList)
					{
						return new JSONObject(thisResponse);
					}
				}
				else
				{
					LogInAppPurchase("getSkuDetails error - code : " + response);
				}
			} 
			catch (Exception e)
			{
				LogInAppPurchase("[getInAppInfo ERROR] : \n\n" + e + "\n\n");
			}		
		} 
		else if (marketPlace.equals("amazon"))
		{
			// Les callback de ces fonctions seront traités dans onItemDataResponse/onProductDataResponse
			Set<String> skuSet = new HashSet<String>();
			skuSet.add(infoNameInApps);
			if (amazonInAppVersion.equals("v2"))
				PurchasingService.getProductData(skuSet);
			else
				PurchasingManager.initiateItemDataRequest(skuSet);
			
			LogInAppPurchase("AMAZON [getInAppInfo request launched] with sku : '"+skuSet+"'");
		}
		return null;
	}

	/**
	 * Stores the marketplace that every later call branches on. The Google bind is skipped when a
	 * service is already connected, and the binding finishes asynchronously in onServiceConnected.
	 */
	public void initializeInAppBillingService(String marketPlace) {
		this.marketPlace = marketPlace;
		LogInAppPurchase("initializeInAppBillingService : " + this.marketPlace);
		if ( this.marketPlace.equals("googlePlay") ) {
			if (mService == null) {
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				serviceIntent.setPackage("com.android.vending");
				SingletonQtApplication.getInstance().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
			}
		} else if ( this.marketPlace.equals("amazon") ) {
			LogInAppPurchase("In App Amazon " + amazonInAppVersion);
			if (amazonInAppVersion.equals("v2")) {
				// The v2 listener is registered with the application context instead of the
				// activity itself.
				Context context = SingletonQtApplication.getInstance().getCurrentActivity().getApplicationContext();
				PurchasingService.registerListener(context, this);
				LogInAppPurchase("IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
		    } else {
				LogInAppPurchase("PurchasingManager.registerObserver");
		    	PurchasingManager.registerObserver(this);
		    }
		}
	}
	
	/**
	 * v1 availability result. On success, it keeps the user id, requests the full purchase history
	 * from Offset.BEGINNING (answered in the v1 onPurchaseUpdatesResponse) and marks the store
	 * available. Both branches then report that the check is finished.
	 */
	@Override
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		// Gestion de la réponse issue de l'appel GetUserID au store Amazon
	    // (permet de connaitre l'user gérant l'isntallation Amazon
		LogInAppPurchase("onGetUserIdResponse response : " + response);

		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
		{
            currentUserID = response.getUserId();
            
    	    // Demande de propriété
    	    PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);

    	    // store ok
            CppBindings.setStoreAvailable(1);
	    }
	    else 
	    {
			LogInAppPurchase("onGetUserIdResponse error");
            CppBindings.setStoreAvailable(0);
	    }
		
	    // On indique à l'app qu'on a fini de tester la dispo du store
	    CppBindings.storeAvailableJustChecked();
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response)
	{
		// AMAZON CALLBACK V1 : Cf getInAppInfo
		LogInAppPurchase("onItemDataResponse response : " + response);
		// Statuses not listed in this switch are ignored.
		switch (response.getItemDataRequestStatus())
		{
		// There is no break after the logging, so this case falls through into SUCCESSFUL and the
		// available items are still cached.
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			// Get unavailable SKUs. Skip to next case.
			Set<String> unavailableSkus = response.getUnavailableSkus();
			for (String sku : unavailableSkus) {
				LogInAppPurchase("Unavailable SKU:" + sku);
			}

		case SUCCESSFUL:
			// Store product data locally.
			try
			{
				Map<String, Item> itemData = response.getItemData();
				Set<String> keys = itemData.keySet();
				// Each SKU not yet cached gets an entry and its own storeInAppDatasChanged call.
				// An exception stops the loop, so the remaining items stay uncached.
				for (String key : keys) {
					
					Item item = itemData.get(key);
					
					JSONObject inAppObj = inAppInfos.get(item.getSku());				
					if (inAppObj == null) {
						inAppObj = new JSONObject();
						inAppObj.put("title", item.getTitle());
						inAppObj.put("price", item.getPrice());
						inAppObj.put("description", item.getDescription());
						inAppInfos.put(item.getSku(), inAppObj);
						CppBindings.storeInAppDatasChanged();
					}
				}
			}
			catch (Exception e) {
				LogInAppPurchase("Error : " + e);
			}
		break;
		case FAILED:
			LogInAppPurchase("ItemDataRequestStatus: FAILED");
		break;
		}
	}

	// Handle getProductData response.
	@Override
	public void onProductDataResponse(ProductDataResponse response)
	{
		// AMAZON CALLBACK V2 : Cf getInAppInfo
		LogInAppPurchase("onProductDataResponse : " + response);
		// v2 counterpart of onItemDataResponse, caching the same fields. Unlike v1, a FAILED or
		// NOT_SUPPORTED status also marks the store unavailable.
		ProductDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status)
		{
		case SUCCESSFUL:
			Map<String, Product> itemData = response.getProductData();
			try
			{
				Set<String> keys = itemData.keySet();
				for (String key : keys)
				{
					Product product = itemData.get(key);
					JSONObject inAppObj = inAppInfos.get(product.getSku());				
					if (inAppObj == null)
					{
						inAppObj = new JSONObject();
						inAppObj.put("title", product.getTitle());
						inAppObj.put("price", product.getPrice());
						inAppObj.put("description", product.getDescription());
						inAppInfos.put(product.getSku(), inAppObj);
						CppBindings.storeInAppDatasChanged();
					}
				}
			}
			catch (Exception e)
			{
				LogInAppPurchase("Error : " + e);
			}

			break;
		case FAILED:
		case NOT_SUPPORTED:
			LogInAppPurchase("onProductDataResponse Error : " + status);
            CppBindings.setStoreAvailable(0);
			break;
		}
	}

    /**
     * v2 purchase result. ALREADY_PURCHASED is handled like SUCCESSFUL, so buying an owned item
     * unlocks it again. storeActivityJustFinished is called after the switch, whatever the status.
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse response)
    {
        LogInAppPurchase("onPurchaseResponse : " + response);
        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
        case ALREADY_PURCHASED:
        case SUCCESSFUL:
            LogInAppPurchase("onPurchaseResponse() SUCCESSFUL");
    	    // A receipt that is not cancelled is logged to analytics and unlocked. It is then
    	    // reported as FULFILLED so the Amazon service records it as delivered.
    	    if (!response.getReceipt().isCanceled()) {
    	        String sku = response.getReceipt().getSku();
    			PlatformSpecifications.analyticsLogEvent("Buy inapp",
    						new String[] { "inapp-id", sku }, 0);
    			CppBindings.unlockInApp(sku);
        	    // Notify the Amazon IAP Service of the purchase.
        	    PurchasingService.notifyFulfillment(
        						response.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
    	    }
            break;
        case FAILED:
            // Purchase failed.
            break;
        case INVALID_SKU:
            // Purchase response included an Invalid SKU.
            break;
        case NOT_SUPPORTED:
            // Purchase failed
            break;
        default:
            // Something unexpected happened.
            break;
        }
        // Inform Cpp Code
        CppBindings.storeActivityJustFinished();
    }
    
	/**
	 * v1 purchase result: only SUCCESSFUL unlocks the SKU, but the native side is told that the
	 * store activity ended for every status.
	 */
	@Override
	public void onPurchaseResponse(com.amazon.inapp.purchasing.PurchaseResponse response)
	{
		// Gestion de la réponse issue de l'appel PurchaseItem (booléen indiquant si 
	    // l'achat a bien été fait, afin de notifier la CppApp et de donner les items si le succès = true)
		LogInAppPurchase("onPurchaseResponse response : " + response);

		if (response.getPurchaseRequestStatus() == com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
		{
		    Receipt receipt = response.getReceipt();
		    receipt.getItemType();
		    String sku = receipt.getSku();
		    receipt.getPurchaseToken();
		    PlatformSpecifications.analyticsLogEvent("Buy inapp", new String[]{"inapp-id", sku}, 0);
			CppBindings.unlockInApp(sku);
		}

		// Inform Cpp Code
		CppBindings.storeActivityJustFinished();
	}
	
    // Reconnexion à l'achat du store Amazon
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
    {
    	LogInAppPurchase("onPurchaseUpdatesResponse : " + response);
        PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch(status) {
        case SUCCESSFUL:
            for (com.amazon.device.iap.model.Receipt receipt : response.getReceipts()) {
                
                if(!receipt.isCanceled()) {
                	CppBindings.unlockInApp(receipt.getSku());
                	PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                }
            }
           break;
        case FAILED:
        case NOT_SUPPORTED:
        	LogInAppPurchase("onPurchaseUpdatesResponse FAILED ");
	        CppBindings.setStoreAvailable(0);
            break;
        }
    }

	
	/**
	 * v1 ownership restore: on SUCCESSFUL, every returned receipt's SKU is unlocked; all other
	 * statuses do nothing.
	 */
	@Override
	public void onPurchaseUpdatesResponse(com.amazon.inapp.purchasing.PurchaseUpdatesResponse response)
	{
		// Le callback gère l'unlock de tous les inapps possédés par cet utilisateur
		LogInAppPurchase("onPurchaseUpdatesResponse response : " + response);

	    switch (response.getPurchaseUpdatesRequestStatus())
	    {
	        case SUCCESSFUL:
	            Set<Receipt> purchaseUpdatesReceipts = response.getReceipts();
	            for (Receipt receipt : purchaseUpdatesReceipts)
	            {
					CppBindings.unlockInApp(receipt.getSku());
	            }
	            break;
	        default :
	    }
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode)
	{
		LogInAppPurchase("onSdkAvailable : " + isSandboxMode);
	}

	/**
	 * Google connection callback. It shows a waiting dialog from the callback thread, then does
	 * the slow checks on a separate thread so the blocking billing calls stay off the UI thread.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		LogInAppPurchase("InAppInterface onServiceConnected");
		
		mService = IInAppBillingService.Stub.asInterface(service);
		
		final AlertDialog waitPopup = new AlertDialog.Builder(SingletonQtApplication.getInstance().getCurrentActivity()).create();
		waitPopup.setTitle(CppBindings.qsTr("IN_APP_RESTAURATION_POPUP_TITLE"));
		waitPopup.setMessage(CppBindings.qsTr("IN_APP_RESTAURATION_POPUP_TEXT"));
		waitPopup.show();
		
		Thread t = new Thread()
		{
			public void run()
			{
				// 2.0 seconds
				try
				{
					// Waits 2000 ms before probing; an interruption is only printed and the probe
					// still runs.
					sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				// Uses the JSONObject overload directly, so this probe neither fills inAppInfos
				// nor calls storeInAppDatasChanged.
				if (getInAppInfo("inapp", CppBindings.getFirstInAppName()) == null)
				{
					CppBindings.setStoreAvailable(0);
				}
				else
				{
					CppBindings.setStoreAvailable(1);
					// When the probe succeeds, every owned SKU from restoreInApps is unlocked in
					// list order.
					String ownedSkus[] = restoreInApps();
					LogInAppPurchase("-> restoring " + ownedSkus.length + " inapps");
					for (int i = 0; i < ownedSkus.length; i++)
					{
						CppBindings.unlockInApp(ownedSkus[i]);
					}
				}

				// The dialog was created on the UI thread, so it is hidden through runOnUiThread
				// instead of from this worker thread.
				SingletonQtApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
		            @Override
		            public void run(){
		            	waitPopup.hide();
		            }
				});
			}
		};
		
		t.start();
	}
	
	/**
	 * Clearing mService makes buyInApp and resetInApps return -1, and restoreInApps return an
	 * empty array, until a new connection arrives.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		LogInAppPurchase("InAppInterface onServiceDisconnected");
		mService = null;
		CppBindings.setStoreAvailable(0);
	}
	
	/**
	 * v2 availability result. Success stores the user id and marketplace, then requests the full
	 * purchase history (reset true, answered in the v2 onPurchaseUpdatesResponse). Every other
	 * status clears both fields and marks the store unavailable. Every status ends by reporting
	 * that the check is finished.
	 */
	@Override
	public void onUserDataResponse(UserDataResponse response)
	{
		// User amazon connecté, on récupère son id et sa marketplace
		LogInAppPurchase("onUserDataResponse : " + response);
	    final UserDataResponse.RequestStatus status = response.getRequestStatus();
	    switch (status) {
	    
	        case SUCCESSFUL:
	        	LogInAppPurchase("onUserDataResponse() SUCCESSFUL");
	            amazonUserId = response.getUserData().getUserId();
	            amazonMarketplace = response.getUserData().getMarketplace();
	            // Demande de propriété, comme pour la v1
	            PurchasingService.getPurchaseUpdates(true);
	            CppBindings.setStoreAvailable(1);
	        break;

	        case FAILED:
	        	LogInAppPurchase("onUserDataResponse() FAILED");
	            amazonUserId = null;
	            amazonMarketplace = null;
	            CppBindings.setStoreAvailable(0);
	        break;

	        case NOT_SUPPORTED:
	        	LogInAppPurchase("onUserDataResponse() NOT_SUPPORTED");
	            amazonUserId = null;
	            amazonMarketplace = null;
	            CppBindings.setStoreAvailable(0);
	        break;

	        default:
	            amazonUserId = null;
	            amazonMarketplace = null;
	            CppBindings.setStoreAvailable(0);
	    }
	 	    
	    // On indique à l'app qu'on vient d'achever le test de la dispo du store
	    CppBindings.storeAvailableJustChecked();
	}

	/**
	 * Google only: consumes each owned purchase so that it can be bought again. Returns 0 when all
	 * purchases are consumed, the consume code at the first refused purchase, and -1 when the
	 * service is missing, the query fails or a consume throws. Any other exception, for example
	 * while parsing purchase JSON, returns 0.
	 */
	public int resetInApps()
	{
		LogInAppPurchase("InAppInterface resetInApps");
		
		if (mService == null)
		{
			LogInAppPurchase("Service Disonnected");
			return -1;
		}

		try
		{
			Bundle ownedItems = mService.getPurchases(3,
					SingletonQtApplication.getInstance().getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0)
			{
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				
				// Consume every owned purchase so that it can be bought again
				for (String sku : ownedSkus) {
					for (String purchaseData : purchaseDataList) {
						JSONObject purchaseDataObj = new JSONObject(purchaseData);
						if (purchaseDataObj.getString("productId").equals(sku)) {
							String purchaseToken = purchaseDataObj.getString("purchaseToken");
							if (purchaseToken != null) {
								try {
									int consumeResponse = mService.consumePurchase(3,
											SingletonQtApplication.getInstance().getPackageName(), purchaseToken);
									if ( consumeResponse == 0 ) {
										LogInAppPurchase("consumed '" + sku + "'");
									} else {
										LogInAppPurchase("[cant consume] : \n\n" + consumeResponse + "\n\n");
										// Stops at the first refused purchase, so later SKUs stay
										// owned.
										return consumeResponse;
									}
									
								} 
								catch (Exception e) {
									LogInAppPurchase("resetInApps ERROR] : \n\n" + e + "\n\n");
									return -1;
								}
							}
						}
					}					
				}
			}
			else
			{
				LogInAppPurchase("resetInApps ERROR] : \n\n" + response + "\n\n");
				return -1;
			}
		} 
		catch (Exception e)
		{
			LogInAppPurchase("[restoreInApps ERROR] : \n\n" + e + "\n\n");
			return 0;
		}
		
		return 0;
	}
	
	/**
	 * On Google, returns the owned SKUs in the order the service lists them, or an empty array
	 * when there is no service, a nonzero code or an exception. On Amazon, it only sends an
	 * ownership request and returns an empty array; the unlocking happens in the
	 * onPurchaseUpdatesResponse callbacks.
	 */
	public String[] restoreInApps()
	{
		if ( marketPlace.equals("googlePlay") ) 
		{
			LogInAppPurchase("InAppInterface restoreInApps");
			if (mService == null)
			{
				LogInAppPurchase("Service Disonnected");
				return new String[0];
			}

			try
			{
				Bundle ownedItems = mService.getPurchases(3,
						SingletonQtApplication.getInstance().getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0)
				{
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					// The SKU list is copied into an array of the same size, because the native
					// side receives a String array.
					String[] inapps = new String[ownedSkus.size()];
					for (int i = 0; i < ownedSkus.size(); i++)
					{
						LogInAppPurchase("ownedSkus : " + ownedSkus.get(i));
						inapps[i] = ownedSkus.get(i);
					}

					return inapps;
				}
				else
				{
					LogInAppPurchase("[restoreInApps ERROR] : \n\n" + response + "\n\n");
				}
			} 
			catch (Exception e)
			{
				LogInAppPurchase("[restoreInApps ERROR] : \n\n" + e + "\n\n");
			}			
		} 
		else if (marketPlace.equals("amazon")) // Amazon
		{
			if (amazonInAppVersion.equals("v2"))
				PurchasingService.getPurchaseUpdates(true); // Restoration des données pour l'utilisateur authentifié amazon
			else 
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		}
		return new String[0];
	}
}
