/*
 * Shows the confirmation screen for signing up to one product of an activity, and places the
 * order. onCreate reads the activity, product, price and limits from the launching intent's
 * extras, fills the views and registers the WeChat pay API. The amount buttons keep totalCount
 * between 1 and MaxCount and recompute the shown total. The pay button checks the agreement box,
 * an 11-character phone number and a stored session key, then posts a signed add-order request. On
 * code 0000 a free order opens the signed-up screen, and a paid one hands the returned prepay
 * fields to the pay SDK; the screen finishes after every parsed answer.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestAddOrder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseAddOrder;
import com.zenrotro.util.AsyncImageLoader;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

public class SignupConfirmActivity extends CommonActivity{
	private String activityId;
	private String productId;

	private IWXAPI payApi;
	private static String appId="YOUR_WECHAT_APP_ID";
	
	TextView check_textview=null;
	private ImageButton increaseButton;
	private ImageButton decreaseButton;


	/**
	 * Number of places ordered; starts at 1 and is kept within 1..MaxCount by
	 * OnAmountButtonClickListener.
	 */
	private Integer totalCount=1;
	
	/**
	 * Upper bound for totalCount; defaults to 10 and is replaced in onCreate by user_nums when
	 * that extra is above 0, e.g. user_nums 4 caps the count at 4, while user_nums 0 keeps 10.
	 */
	private Integer MaxCount=10;

	private TextView countView;

	/**
	 * Its text, not totalCount, is what the pay button sends as the order count, so the amount
	 * buttons update both together.
	 */
	private TextView displayCountView;

	/**
	 * Unit price parsed from the price extra; the amount buttons multiply it by totalCount for the
	 * shown total.
	 */
	private Double productPrice;
	
	private TextView totalFeeView;

	private Button payButton;

	private String activityName;

	private CheckBox agreeCBox;

	private TextView productIsRefundView;

	private ImageView productIsRefundImage;

	private String allowChangeNumber;
	
	/**
	 * Set from the is_free extra; a free activity keeps the count at 1 and locks the phone field.
	 */
	private boolean isFree;
	
	private ImageView productImage;
	
	public LocalStore ls;
	
	private int userNums;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_confirm);
		super.commonBack();
		payButton=(Button)findViewById(R.id.do_pay);
		countView=(TextView)findViewById(R.id.count);
		displayCountView=(TextView)findViewById(R.id.display_count);
		agreeCBox=(CheckBox)findViewById(R.id.sign_checkBoxbutton);
		productIsRefundView=(TextView)findViewById(R.id.product_is_refund);
		productIsRefundImage=(ImageView)findViewById(R.id.product_is_refund_img);
		
		productImage=(ImageView)findViewById(R.id.list_image);
		
		agreeCBox.setChecked(true);
		
		ls=new LocalStore();
		ls.setActivity(this);
		
		final EditText textCellNumber=(EditText)findViewById(R.id.cell_number );
		
		// LocalStore is read as giving "none" for an unsaved value, so the field is prefilled only
		// when a number was stored.
		if(!ls.getStringInfo("cell_number").equals("none")){
			textCellNumber.setText(ls.getStringInfo("cell_number"));	
		}
		
		
		TextView check_textview = (TextView) findViewById(R.id.isread);
		String text = "我已阅读《示例出游支付协议》并确认活动的真实性，同意支付活动费用";  
		SpannableStringBuilder style=new SpannableStringBuilder(text);  
		// The URL span covers indexes 5 to 13, the agreement title inside the brackets, while the
		// colour span at 4 to 14 also takes in both brackets; 34 is
		// Spanned.SPAN_INCLUSIVE_INCLUSIVE.
		style.setSpan(new URLSpan("http://app.example/api/detail/legal"), 5,13, 34); 
		style.setSpan(new ForegroundColorSpan(Color.rgb(255,172,69)),4, 14, 34);     
		check_textview.setText(style);   
		// Without LinkMovementMethod the URLSpan would be drawn, but tapping it would not open the
		// link.
		check_textview.setMovementMethod(LinkMovementMethod.getInstance());
		
		Intent theIntent=getIntent();
		
		Bundle theBundle=theIntent.getExtras();
		
		// Each extra read with get(...).toString() must be present, and user_nums must parse as an
		// integer, or onCreate throws.
		activityId=theBundle.get("activity_id").toString();
		productId=theBundle.get("product_id").toString();
		activityName=theBundle.get("activity_name").toString();
		userNums=Integer.valueOf(theBundle.get("user_nums").toString());
		
		if(userNums>0)
		{
			MaxCount=userNums;
		}
		
		allowChangeNumber=theBundle.get("allow_change_number").toString();
		
		// "0" stops the phone field taking focus, so the prefilled number cannot be edited.
		if(allowChangeNumber.equals("0")){
			textCellNumber.setFocusable(false);
		}
		
		// Bundle.get returns Object, so this matches only when is_free was put as the String "1";
		// any other value, or a missing extra, means a paid activity.
		if("1".equals(theBundle.get("is_free")))
		{
			isFree=true;
			textCellNumber.setFocusable(false);
		}else
		{
			isFree=false;
		}
		
		// A non-focusable field still receives clicks, so this listener explains the lock to users
		// of a free activity; for paid ones it does nothing.
		textCellNumber.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isFree){
					Toast.makeText(SignupConfirmActivity.this, "免费活动仅支持个人报名", Toast.LENGTH_LONG).show();
				}
			}
			
			
		});
		
		
		// Any is_refund value other than the String "0", including a missing one, shows the
		// refundable label.
		if("0".equals(theBundle.get("is_refund")))
		{
			productIsRefundView.setText("不可退款");
			productIsRefundImage.setImageResource(R.drawable.queren_buketui);
			
		}else
		{
			productIsRefundView.setText("可随时退款");
			productIsRefundImage.setImageResource(R.drawable.queren_ketui);
		}
		
		// The image is requested only when activity_pic is present; otherwise productImage is left
		// untouched.
		if(theBundle.getString("activity_pic")!=null)
		{
			AsyncImageLoader anImageLoader=new AsyncImageLoader(getApplicationContext());
			anImageLoader.setCache2File(true);
			anImageLoader.setCachedDir(this.getCacheDir().getAbsolutePath());
			
			Log.i("image", theBundle.getString("activity_pic"));
			anImageLoader.downloadImage(theBundle.getString("activity_pic"), false, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void onImageLoaded(Bitmap imageDrawable, String imageUrl) {
					// A null bitmap from the loader falls back to the bundled baoming_morentu
					// drawable.
					if(imageDrawable!=null)
					{
						productImage.setImageBitmap(imageDrawable);
					}else
					{
						Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.baoming_morentu);  
						
						productImage.setImageBitmap(defaultImage);
					}
				}
			});
		}
		
		TextView activityTitleView=(TextView)findViewById(R.id.activity_title);
		activityTitleView.setText(activityName);
		TextView productTitleView=(TextView)findViewById(R.id.product_title);
		productTitleView.setText(theBundle.get("product_title").toString());
		TextView datetimeView=(TextView)findViewById(R.id.date);
		datetimeView.setText(theBundle.get("time").toString());

		TextView priceView=(TextView)findViewById(R.id.price);
		priceView.setText(theBundle.get("price").toString());
		
		// Only the exact text "0.00" switches the label to the confirm wording; the request sent
		// is the same either way, and isFree, not the price, decides what happens after it.
		if(theBundle.get("price").toString().equals("0.00"))
		{
			payButton.setText("确认");
		}else
		{
			payButton.setText("微信支付");
		}
		
		
		// Throws NumberFormatException if the price extra is not a number; the total starts as the
		// raw price text because totalCount begins at 1.
		productPrice= Double.parseDouble(theBundle.get("price").toString());
		
		totalFeeView=(TextView)findViewById(R.id.total_fee);
		
		totalFeeView.setText(theBundle.get("price").toString());
		
		payApi=WXAPIFactory.createWXAPI(this, null);
		
		if(payApi!=null)
		{
			// A failed registration is only logged, and onCreate carries on.
			Boolean regRes=payApi.registerApp(appId);
			if(!regRes)
			{
				Log.e("wxpay", "reg app faild");
			}
		}
		
		payButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checked first, so an unticked box blocks the request for free and paid
				// activities alike.
				if(!agreeCBox.isChecked())
				{
					Toast.makeText(SignupConfirmActivity.this, "请阅读并同意《示例出游支付协议》", Toast.LENGTH_SHORT).show();
				}else
				{
					TextView textCellNumber=(TextView)findViewById(R.id.cell_number );
					String inputCellNumber=textCellNumber.getText().toString();
					
					// An empty field falls back to the hint text, so the length check below is
					// then applied to the hint.
					if(inputCellNumber.isEmpty()){
						inputCellNumber=textCellNumber.getHint().toString();
					}
					
					// Only the length is checked: any 11-character text is accepted as the number.
					if(inputCellNumber.length()!=11)
					{
						Toast.makeText(SignupConfirmActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
					}
					else{
						String inputCount=displayCountView.getText().toString();
						String sessionKey=ls.getStringInfo("sessionkey");
						// "none" marks no stored session; the user is sent to LoginActivity and no
						// request is made.
						if("none".equals(sessionKey)){
							Intent nextIntent=new Intent();
							nextIntent.setClass(SignupConfirmActivity.this, LoginActivity.class);
							startActivity(nextIntent);
							// no order without a session: the user taps again once logged in
							return;
						}
					
					// Disabled so a second tap cannot place another order; only onFailure enables
					// it again, since every other outcome ends in finish().
					payButton.setEnabled(false);
					final RequestAddOrder reqAddOrder=new RequestAddOrder();
					reqAddOrder.setActivity_id(activityId);
					reqAddOrder.setProduct_id(productId);
					reqAddOrder.setCell_number(inputCellNumber);
					reqAddOrder.setSessionkey(sessionKey);
					reqAddOrder.setCount(inputCount);
					// setSign is called after every field above is set and before the request is
					// wrapped in RequestDataParam.
					reqAddOrder.setSign();
					RequestDataParam reqDataParam = new RequestDataParam<RequestAddOrder>();
					reqDataParam.setParam(reqAddOrder);
					reqDataParam.setRequest_id(getApplicationContext());
					// With excludeFieldsWithoutExposeAnnotation, only fields marked @Expose go
					// into the data parameter.
					GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
					
					Gson gson = builder.create();
					
					RequestParams post_param=new RequestParams();
					post_param.put("data", gson.toJson(reqDataParam));
					AsyncHttpClient client = new AsyncHttpClient();
					
					client.post(reqAddOrder.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String retStr=new String(responseBody);
							Log.i("AddOrder", retStr);
							// Parsed with a plain Gson, so every matching field is read whether or
							// not it carries @Expose.
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							String res=new String(responseBody);
							
							ResponseAddOrder my_api = new ResponseAddOrder();
							
							my_api=gson.fromJson(res, ResponseAddOrder.class);
							
							// 0000 is success; 4004 and 4039 get their own messages; any other
							// code goes to CommonApiHandler.apiBadResponse with the server's
							// message.
							if("0000".equals(my_api.getCode()))
							{
								// isFree decides this branch, not the price or anything in the
								// response.
								if(isFree){
									Toast.makeText(SignupConfirmActivity.this, "报名成功", Toast.LENGTH_LONG).show();
									Intent theIntent = new Intent(SignupConfirmActivity.this,  SignedUpMainActivity.class);  
					                //指定启动页面  
					              //创建bundle携带数据到activity  
					                Bundle theBundle = new Bundle();  
					                theBundle.putInt("tab_index", 1);  
					                theIntent.putExtras(theBundle);  
					                startActivity(theIntent);
								}
								else{
									Toast.makeText(SignupConfirmActivity.this, "微信支付启动中。。。", Toast.LENGTH_LONG).show();
									PayReq req = new PayReq();
									// Each prepay field is copied from the response data;
									// packageValue is the fixed "Sign=WXPay" and extData a fixed
									// marker.
									req.appId			= my_api.getData().getAppid();
									req.partnerId		= my_api.getData().getPartnerid();
									req.prepayId		= my_api.getData().getPrepayid();
									req.nonceStr		= my_api.getData().getNoncestr();
									req.timeStamp		= my_api.getData().getTimestamp();
									req.packageValue	= "Sign=WXPay";
									req.sign			= my_api.getData().getSign();
									req.extData			= "app data";
								
									Log.i("payreq",req.toString());
									
									// The order number is saved in LocalStore before sendReq, the
									// only place this screen keeps it once finish() runs.
									ls.setInfo("order_num", my_api.getData().getOrder_num());
									
									payApi.sendReq(req);
								}
							}
							else if("4004".equals(my_api.getCode()))
							{
								Toast.makeText(SignupConfirmActivity.this, "已经报名过", Toast.LENGTH_LONG).show();
							}
							else if("4039".equals(my_api.getCode()))
							{
								Toast.makeText(SignupConfirmActivity.this, "已到达购买数量限制，无法继续购买", Toast.LENGTH_LONG).show();
							}
							
							else
							{
								CommonApiHandler.apiBadResponse(SignupConfirmActivity.this, my_api.getMsg());
							}
							// Runs after every branch above, so the screen closes on success and
							// on the 4004, 4039 and other error codes alike.
							finish();
						
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Only a transport failure keeps the screen open and re-enables the
							// button for another try.
							CommonApiHandler.httpBadNetwork(SignupConfirmActivity.this);
							payButton.setEnabled(true);
						}
					});
				}
				
				}
				
				
			}
			
			
		});

		
		increaseButton=(ImageButton)findViewById(R.id.btn_increase);
		increaseButton.setOnClickListener(new OnAmountButtonClickListener());  
		decreaseButton=(ImageButton)findViewById(R.id.btn_decrease);
		decreaseButton.setOnClickListener(new OnAmountButtonClickListener());  
	}

	/**
	 * Serves both amount buttons, told apart by view id; for a free activity it only shows a
	 * message and leaves totalCount at 1.
	 */
	private class OnAmountButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(isFree)
			{
				Toast.makeText(SignupConfirmActivity.this, "免费活动每人仅能购买1张", Toast.LENGTH_LONG).show();
			}
			else{
			if (v.getId() == R.id.btn_increase){  
				if(totalCount<MaxCount){
					totalCount++;  
					countView.setText(totalCount.toString());
					displayCountView.setText(totalCount.toString());
					
					// Worked example: price 12.5, count going from 2 to 3 gives 37.5, shown as
					// "37.50" by %.2f.
					Double tmpTotalFee=productPrice*totalCount;
					String newTotalFee=String.format("%.2f",tmpTotalFee);
					totalFeeView.setText(newTotalFee);
					
				}else{
					Toast.makeText(SignupConfirmActivity.this, "已到达最大数量", Toast.LENGTH_SHORT).show();
				}
			}else if (v.getId() == R.id.btn_decrease) {  
				     
				// Decreasing stops silently at 1, unlike the upper bound, which shows a message.
				if (totalCount > 1) {  
					totalCount--;
					countView.setText(totalCount.toString());
					displayCountView.setText(totalCount.toString());
					
					Double tmpTotalFee=productPrice*totalCount;
					String newTotalFee=String.format("%.2f",tmpTotalFee);
					totalFeeView.setText(newTotalFee);
				} 
				
			}  
			}
		}
	}
}
