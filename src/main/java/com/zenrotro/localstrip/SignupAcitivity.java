/*
 * Loads the products of one activity, shows them in a list, and opens a confirmation screen for
 * the one the user taps. onCreate reads activity_id from the starting intent and posts a signed
 * request. The response is parsed with Gson in an asynchronous callback, and the first activity's
 * products become row maps for a SimpleAdapter. A click bundles the tapped row's values with the
 * two fields and starts SignupConfirmActivity. Depending on the row's is_member_free value and on
 * card ids kept in LocalStore, a yes/no dialog may appear first.
 */
package com.zenrotro.localstrip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestActivityList;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignupAcitivity extends CommonActivity {
    /**
     * Set from the starting intent's extras in onCreate and passed on again in every confirmation
     * bundle.
     */
    private String activity_id;
    /**
     * Filled from the first activity of the response before the list is built, so the click
     * handler can always read it.
     */
    private String activity_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_acitivity);

        commonBack();

        // Get the Intent that started this activity and get the parameter
        Intent the_intent = getIntent();
        Bundle the_bundle = the_intent.getExtras();
        // With no extras or no activity_id, no request is sent and the list never gets an adapter.
        // toString accepts whatever type the extra was stored as.
        if (the_bundle != null && the_bundle.get("activity_id") != null) {
            activity_id = the_bundle.get("activity_id").toString();

            // Preparing to connect to API
            RequestActivityList req_activity = new RequestActivityList();
            req_activity.setActivity_id(activity_id);
            req_activity.setSign();

            RequestDataParam req_data_param = new RequestDataParam();
            req_data_param.setParam(req_activity);
            req_data_param.setRequest_id(getApplicationContext());

            // The request is built with an Expose-only Gson, so only fields annotated with Expose
            // in the request objects are serialized. The whole wrapper is sent as a single form
            // field named "data".
            GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();

            RequestParams post_param = new RequestParams();
            post_param.put("data", gson.toJson(req_data_param));

            AsyncHttpClient client = new AsyncHttpClient();

            // The post returns at once. AsyncHttpResponseHandler delivers its callbacks on the
            // looper of the thread that created it, here the main thread, so onSuccess may touch
            // views.
            client.post(req_activity.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Both connection errors and non-2xx responses end here and go to the shared
                    // handler.
                    CommonApiHandler.httpBadNetwork(SignupAcitivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // A plain Gson, without the Expose filter, so every response field whose name
                    // matches is read.
                    GsonBuilder builder = new GsonBuilder();

                    Gson gson = builder.create();
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String res = new String(responseBody);
                    ResponseActivityList my_api = new ResponseActivityList();
                    my_api = gson.fromJson(res, ResponseActivityList.class);

                    Log.i("api", res);

                    // Only the first activity and its products are shown; an unknown activity
                    // brings none, and the list stays empty.
                    if (my_api.getData() == null || my_api.getData().getActivity_list() == null
                            || my_api.getData().getActivity_list().isEmpty()) {
                        return;
                    }
                    activity_name = my_api.getData().getActivity_list().get(0).getActivity_name();

                    // Each row map holds ten keys. Product-level keys come from product i, while
                    // time, is_member_free and activity_pic are copied from the activity into
                    // every row. For example, an activity with three products gives three maps
                    // that share the same time and picture.
                    List<HashMap<String, String>> final_product_list = new ArrayList<HashMap<String, String>>();
                    // A null product list leaves the row list empty, so the adapter shows no rows.
                    if(null != my_api.getData().getActivity_list().get(0).getProduct_list()) {
                        for(int i=0; i< my_api.getData().getActivity_list().get(0).getProduct_list().size(); i++) {
                            HashMap<String, String> current_product = new HashMap<String, String>();
                            current_product.put("title", my_api.getData().getActivity_list().get(0).getProduct_list().get(i).getProduct_name());
                            current_product.put("price", my_api.getData().getActivity_list().get(0).getProduct_list().get(i).getPrice());
                            current_product.put("id", my_api.getData().getActivity_list().get(0).getProduct_list().get(i).getId());
                            current_product.put("time", my_api.getData().getActivity_list().get(0).getExchange_time());
                            current_product.put("is_refund", my_api.getData().getActivity_list().get(0).getProduct_list().get(i).getIs_refund());
                            current_product.put("is_free", my_api.getData().getActivity_list().get(0).getProduct_list().get(i).getIs_free());
                            current_product.put("is_member_free", my_api.getData().getActivity_list().get(0).getIs_member_free());
                            current_product.put("activity_pic", my_api.getData().getActivity_list().get(0).getActivity_pic());
                            current_product.put("user_nums", my_api.getData().getActivity_list().get(0).getProduct_list().get(i).getUser_nums());
                            current_product.put("allow_change_number", my_api.getData().getActivity_list().get(0).getProduct_list().get(i).getAllow_change_number());
                            final_product_list.add(current_product);
                        }
                    }

                    // Only "title" and "price" are shown, bound to R.id.title and R.id.price. The
                    // other eight keys ride along in the maps for the click handler.
                    SimpleAdapter end_activity_list_adapter = new SimpleAdapter(SignupAcitivity.this, final_product_list, R.layout.signup_list_item, new String[] {"title","price"}, new int[] {R.id.title, R.id.price});
                    ListView your_end_list = (ListView)findViewById(R.id.signup_list);
                    your_end_list.setAdapter(end_activity_list_adapter);
                    your_end_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ListView theView = (ListView) parent;
                            // SimpleAdapter returns the backing map for that position, so this
                            // cast holds for every row built above.
                            HashMap<String, String> item = (HashMap<String, String>) theView.getItemAtPosition(position);
                            Log.i("listview", item.get("id"));

                            // Reuses the intent that started this screen. putExtras merges into
                            // it, so its existing extras stay and same-named keys such as
                            // activity_id are overwritten.
                            Intent signup_confirm_intent = getIntent();

                            Bundle signup_confirm_bundle = new Bundle();

                            signup_confirm_bundle.putString("product_id", item.get("id"));
                            signup_confirm_bundle.putString("product_title", item.get("title"));
                            signup_confirm_bundle.putString("time", item.get("time"));
                            signup_confirm_bundle.putString("price", item.get("price"));
                            signup_confirm_bundle.putString("activity_id", activity_id);
                            signup_confirm_bundle.putString("activity_name", activity_name);
                            signup_confirm_bundle.putString("is_refund", item.get("is_refund"));
                            signup_confirm_bundle.putString("is_free",item.get("is_free"));
                            signup_confirm_bundle.putString("activity_pic", item.get("activity_pic"));
                            signup_confirm_bundle.putString("user_nums", item.get("user_nums"));
                            signup_confirm_bundle.putString("allow_change_number", item.get("allow_change_number"));

                            signup_confirm_intent.putExtras(signup_confirm_bundle);
                            // Retargets the reused intent at the confirmation screen. Every branch
                            // below starts this same intent.
                            signup_confirm_intent.setClass(SignupAcitivity.this, SignupConfirmActivity.class);

                            // A stored value of "none" is treated as having no card of that kind.
                            LocalStore ls = new LocalStore();
                            ls.setActivity(SignupAcitivity.this);

                            Log.i("member", "is member free:" + item.get("is_member_free"));

                            // Rows with "1", and "3" with a stored vip card, take this branch; a "3"
                            // without one is checked against the scard in the branch below.
                            if(((item.get("is_member_free").equals("1")) || (item.get("is_member_free").equals("3")
                                    && !ls.getStringInfo("vip_card_id").equals("none")))){

                                // Inside this branch, a "3" always has a vip card, so only a "1"
                                // can reach the else. For example, "1" with no vip card skips the
                                // dialog and confirms directly.
                                if(!ls.getStringInfo("vip_card_id").equals("none")) {
                                    Log.i("card", "vip" + ls.getStringInfo("vip_card_id"));
                                    // The dialog is shown only when a vip card id is stored.
                                    AlertDialog.Builder vipDialog = new AlertDialog.Builder(SignupAcitivity.this);
                                    vipDialog.setMessage("你已经是会员，可以免费参加，还要买么？");
                                    vipDialog.setTitle("提示");
                                    // "Yes" continues to the confirmation screen.
                                    vipDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //next step
                                            startActivity(signup_confirm_intent);
                                        }
                                    });

                                    // "No" closes this screen instead of only dismissing the
                                    // dialog.
                                    vipDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //cancel
                                            finish();
                                        }
                                    });

                                    // Nothing starts until a button is pressed, since
                                    // startActivity happens only inside the listeners.
                                    vipDialog.create().show();

                                } else {
                                    //no vip card id
                                    startActivity(signup_confirm_intent);
                                }



                            } else if(((item.get("is_member_free").equals("2")) || (item.get("is_member_free").equals("3")))){

                                // Reached for "2", or for "3" without a vip card. For example, "2"
                                // with a stored scard shows the dialog, and "3" with neither card
                                // confirms directly.
                                if(!ls.getStringInfo("scard_card_id").equals("none")) {
                                    Log.i("card", "scard" + ls.getStringInfo("scard_card_id"));
                                    // ask for buying alert
                                    AlertDialog.Builder memberDialog = new AlertDialog.Builder(SignupAcitivity.this);
                                    memberDialog.setMessage("你已经是会员，可以免费参加，还要买么？");
                                    memberDialog.setTitle("提示");
                                    // "Yes" continues to the confirmation screen.
                                    memberDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //next step
                                            startActivity(signup_confirm_intent);
                                        }
                                    });

                                    // "No" closes this screen.
                                    memberDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //cancel
                                            finish();
                                        }
                                    });

                                    // Shows the scard dialog; startActivity waits on a button here
                                    // too.
                                    memberDialog.create().show();
                                } else {
                                    //no scard card id
                                    startActivity(signup_confirm_intent);
                                }
                            } else {
                                // Any other is_member_free value, such as "0", goes straight to
                                // confirmation.
                                startActivity(signup_confirm_intent);
                            }
                        }
                    });
                }
            });
        }


    }
}
