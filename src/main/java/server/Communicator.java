/*
 * Sends the app's requests to the server. Each static method checks for a network, puts its
 * arguments in a parameter map, posts it to ServiceURL plus an endpoint path, decodes the JSON
 * reply with Gson and reports through IServerResponse. Most calls post on a new thread, so their
 * callback runs off the caller's thread. GetUserLocationUpdates, UpdateLocation and GetHistory
 * post on the calling thread and block it until the reply arrives. Failures are reported the same
 * way everywhere: no network gives a resource string at once, a CustomServerException gives its
 * own message, and any other exception gives a generic resource string and is logged.
 */
package server;

import com.app.find_my_caller.R;
import com.google.gson.Gson;

import common.AppModel;
import common.CustomServerException;
import common.Rest;

import java.util.HashMap;
import java.util.List;

public class Communicator {
    /**
     * Base address that every endpoint path is appended to. It is public and static, so changing
     * it redirects all later calls.
     */
    public static String ServiceURL = "https://203.0.113.10/FMC/api/FMC";
    public static void SendVerificationMessage(String mobile, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            // With no network the callback runs at once on the caller's thread, before any thread
            // starts.
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/SendVerificationMessage";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("Mobile", mobile);
                    // The parameter map names are the request field names the server receives.
                    String json = Rest.Post(url, reqParams, false, false);
                    // The reply is decoded as a single JSON string. A null result makes the next
                    // line throw, and the general catch then reports failure.
                    String response = new Gson().fromJson(json, String.class);

                    // Removes every "S:" in the reply and passes the rest as the message. For
                    // example, "S:Sent" becomes "Sent".
                    callback.onCompleted(true, response.replace("S:", ""));
                }
                catch(CustomServerException ex) {
                    // Server-reported errors keep the server's wording instead of the generic
                    // text.
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    // Only unexpected exceptions are logged. The tag names the method so the log
                    // shows where it failed.
                    AppModel.ApplicationError(ex, "Communicator::SendVerificationMessage");
                }
            }
        }).start();
    }

    public static void VerifyVerificationCode(String mobile, String code, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/VerifyVerificationCode";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("Mobile", mobile);
                    reqParams.put("Code", code);
                    String json = Rest.Post(url, reqParams, false, false);
                    String response = new Gson().fromJson(json, String.class);

                    // Unlike SendVerificationMessage, the message is null here and the decoded
                    // reply travels as the first data element.
                    callback.onCompleted(true, null, response);
                }
                catch(CustomServerException ex) {
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    AppModel.ApplicationError(ex, "Communicator::VerifyVerificationCode");
                }
            }
        }).start();
    }

    public static void SignUp(String country, String countryCode, String mobile, String fname, String lname, String email, String base64ImgString, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/RegisterUser";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("Country", country);
                    reqParams.put("CountryCode", countryCode);
                    reqParams.put("Mobile", mobile);
                    reqParams.put("FirstName", fname);
                    reqParams.put("LastName", lname);
                    reqParams.put("Email", email);
                    // The picture arrives already Base64-encoded and is sent as a plain string
                    // field.
                    reqParams.put("ProfilePicture", base64ImgString);
                    String json = Rest.Post(url, reqParams, false, false);
                    // The reply is a JSON array of users turned into a list.
                    List<User> items = AppModel.JsonToArrayList(json, User[].class);

                    // Takes the first user. An empty array throws in get(0), so the caller gets
                    // the generic failure message and the error is logged.
                    callback.onCompleted(true, "", items.get(0));
                }
                catch(CustomServerException ex) {
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    AppModel.ApplicationError(ex, "Communicator::SignUp");
                }
            }
        }).start();
    }

    public static void UpdateProfile(String mobile, String fname, String lname, String email, String base64ImgString, boolean isLocationSharingOn, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/UpdateProfile";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("Mobile", mobile);
                    reqParams.put("FirstName", fname);
                    reqParams.put("LastName", lname);
                    reqParams.put("Email", email);
                    reqParams.put("ProfilePicture", base64ImgString);
                    // Sent as a boolean, while UpdateLocation sends its numbers as strings.
                    reqParams.put("IsLocationSharingOn", isLocationSharingOn);
                    String json = Rest.Post(url, reqParams, false, false);
                    List<User> items = AppModel.JsonToArrayList(json, User[].class);

                    callback.onCompleted(true, "", items.get(0));
                }
                catch(CustomServerException ex) {
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    AppModel.ApplicationError(ex, "Communicator::UpdateProfile");
                }
            }
        }).start();
    }

    public static void LoginUser(String mobile, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/LoginUser";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("Mobile", mobile);
                    String json = Rest.Post(url, reqParams, false, false);
                    List<User> items = AppModel.JsonToArrayList(json, User[].class);

                    callback.onCompleted(true, "", items.get(0));
                }
                catch(CustomServerException ex) {
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    AppModel.ApplicationError(ex, "Communicator::LoginUser");
                }
            }
        }).start();
    }

    public static void Search(String country, String countryCode, String mobile, String other, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/GetSearchResult";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("Mobile", mobile);
                    reqParams.put("OtherMobileCountry", country);
                    reqParams.put("OtherMobileCountryCode", countryCode);
                    reqParams.put("OtherMobile", other);
                    String json = Rest.Post(url, reqParams, false, false);
                    List<User> items = AppModel.JsonToArrayList(json, User[].class);

                    // An empty result still counts as success, with null as the data, so callers
                    // must treat null as "no match".
                    callback.onCompleted(true, null, items.size() > 0 ? items.get(0) : null);
                }
                catch(CustomServerException ex) {
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    AppModel.ApplicationError(ex, "Communicator::GetSearchResult");
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread and blocks it for the whole post, so the callback also fires on
     * that thread.
     */
    public static void GetUserLocationUpdates(String mobile, String other, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        try {
            String url = ServiceURL + "/GetUserLocationUpdates";
            HashMap<String, Object> reqParams = new HashMap<>();
            reqParams.put("Mobile", mobile);
            reqParams.put("OtherMobile", other);
            String json = Rest.Post(url, reqParams, false, false);
            List<User> items = AppModel.JsonToArrayList(json, User[].class);

            // As in Search, no result gives success with null data.
            callback.onCompleted(true, null, items.size() > 0 ? items.get(0) : null);
        }
        catch(CustomServerException ex) {
            callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
        }
        catch(Exception ex) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
            AppModel.ApplicationError(ex, "Communicator::GetUserLocationUpdates");
        }
    }

    /**
     * Blocks the calling thread like GetUserLocationUpdates.
     */
    public static void UpdateLocation(String mobile, double lat, double lon, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        try {
            String url = ServiceURL + "/UpdateLocation";
            HashMap<String, Object> reqParams = new HashMap<>();
            reqParams.put("Mobile", mobile);
            // Coordinates go as their String.valueOf text. For example, 51.5 is sent as "51.5".
            reqParams.put("Latitude", String.valueOf(lat));
            reqParams.put("Longitude", String.valueOf(lon));
            String json = Rest.Post(url, reqParams, false, false);
            String response = new Gson().fromJson(json, String.class);

            callback.onCompleted(true, null, response);
        } catch (CustomServerException ex) {
            callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
        } catch (Exception ex) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
            AppModel.ApplicationError(ex, "Communicator::UpdateLocation");
        }
    }

    /**
     * The three IDs are sent as longs, and the callback receives the whole HistoryItem list as one
     * data element.
     */
    public static void GetHistory(String mobile, long maxHistoryID, long maxStalkerID, long maxUnlockStalkerID, final IServerResponse callback) {

        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        try {

            String url = ServiceURL + "/GetHistory";
            HashMap<String, Object> reqParams = new HashMap<>();
            reqParams.put("Mobile", mobile);
            reqParams.put("MaxHistoryID", maxHistoryID);
            reqParams.put("MaxStalkerID", maxStalkerID);
            reqParams.put("MaxUnlockStalkerID", maxUnlockStalkerID);
            String json = Rest.Post(url, reqParams, false, false);
            List<HistoryItem> items = AppModel.JsonToArrayList(json, HistoryItem[].class);

            // An empty list is passed through as success, not turned into null.
            callback.onCompleted(true, null, items);
        } catch (CustomServerException e) {
            callback.onCompleted(false, AppModel.GetExceptionMessage(e));
        }
        catch(Exception ex) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
            AppModel.ApplicationError(ex, "Communicator::GetHistory");
        }
    }

    /**
     * Runs on a new thread. The decoded string reply becomes the first data element.
     */
    public static void AddPaymentLog(String mobile, long searchItemID, String transactionID, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/AddPaymentLog";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("Mobile", mobile);
                    reqParams.put("SearchItemID", searchItemID);
                    reqParams.put("TransactionID", transactionID);
                    String json = Rest.Post(url, reqParams, false, false);
                    String response = new Gson().fromJson(json, String.class);

                    callback.onCompleted(true, null, response);
                }
                catch(CustomServerException ex) {
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    AppModel.ApplicationError(ex, "Communicator::AddPaymentLog");
                }
            }
        }).start();
    }

    /**
     * Keyed by device serial instead of mobile number, unlike the other calls.
     */
    public static void UpdateRefferal(String deviceSerial, long searchItemId, final IServerResponse callback) {
        if(!AppModel.Object.IsNetworkAvailable(false)) {
            callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._12));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServiceURL + "/UpdateRefferal";
                    HashMap<String, Object> reqParams = new HashMap<>();
                    reqParams.put("DeviceSerial", deviceSerial);
                    reqParams.put("SearchItemID", searchItemId);
                    String json = Rest.Post(url, reqParams, false, false);
                    String response = new Gson().fromJson(json, String.class);

                    callback.onCompleted(true, null, response);
                }
                catch(CustomServerException ex) {
                    callback.onCompleted(false, AppModel.GetExceptionMessage(ex));
                }
                catch(Exception ex) {
                    callback.onCompleted(false, AppModel.Object.GetStringResource(R.string._9));
                    AppModel.ApplicationError(ex, "Communicator::UpdateRefferal");
                }
            }
        }).start();
    }

    /**
     * Called exactly once per request on every path shown: success, missing network, server error
     * or other exception.
     */
    public interface IServerResponse {
        /**
         * data is empty when nothing is passed. Callers index it according to the method that
         * answered: a User, a HistoryItem list or a string reply.
         */
        void onCompleted(boolean success, String message, Object... data);
    }
}
