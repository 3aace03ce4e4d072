/*
 * Sells an annual card. One of two card products is chosen by an int extra, and the user sets a
 * quantity from 1 to 10 while the total updates. On pay, the order request is posted with its JSON
 * in a form field named data. When the server answers with code "0000", the returned payment
 * fields fill a WeChat PayReq, the order number is saved to LocalStore and the screen closes.
 * reqAddCard is built once in onCreate and reused on every pay click: its URL and product id come
 * from the card type, while phone, session key and count are refilled on each click.
 */
package com.zenrotro.localstrip;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestAddCard;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseAddOrder;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

public class BuyCardActivity extends CommonActivity{
	/**
	 * Registered with the WeChat API in onCreate; the app id placed in each PayReq comes from the
	 * server response, not from this field.
	 */
	private static String appId = "YOUR_WECHAT_APP_ID";
	private ImageButton increaseButton, decreaseButton;
	private TextView countView, displayCountView, totalFeeView;
	private CheckBox agreeCBox;
	private Button payButton;
	private IWXAPI payApi;
	/**
	 * Unit price set by the card type in onCreate; the amount listener multiplies it by totalCount
	 * to get the displayed total.
	 */
	private Double productPrice;
	private TextView productIsRefundView;
	private ImageView productIsRefundImage;
	
	TextView check_textview = null;
	/**
	 * Current quantity, kept between 1 and MaxCount by OnAmountButtonClickListener; the pay click
	 * reads the count back from the displayCountView text, not from this field.
	 */
	private Integer totalCount = 1;
	private final Integer MaxCount = 10;
	private String productId; 
	
	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId) 
	{
		this.productId = productId;
	}
	
	/**
	 * Read by the pay click for the session key and written with the order number; onCreate also
	 * builds a separate local LocalStore to store card_product_id.
	 */
	public LocalStore ls;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_signup_confirm);    
        super.commonBack();
        countView = (TextView) findViewById(R.id.count);
        displayCountView = (TextView) findViewById(R.id.display_count);
        agreeCBox = (CheckBox) findViewById(R.id.sign_checkBoxbutton);
        productIsRefundView = (TextView) findViewById(R.id.product_is_refund);
        productIsRefundImage = (ImageView) findViewById(R.id.product_is_refund_img);
        // The agreement box starts checked, so the pay click passes its first check unless the
        // user unticks it.
        agreeCBox.setChecked(true);
        this.ls=new LocalStore();
        this.ls.setActivity(this);
        
    	// 同意三节内容
        TextView check_textview=(TextView)findViewById(R.id.isread);
        String str = "我已阅读《星途出游支付协议》并确认活动的真实性，同意支付活动费用";
        SpannableStringBuilder  style= new SpannableStringBuilder (str);
        // Offsets 5 to 13 cover the agreement title without its brackets and become the link,
        // while the colour span from 4 to 14 also covers the brackets 《 and 》.
        style.setSpan(new  URLSpan("http://app.example/api/detail/legal"), 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.rgb(255, 172, 69)), 4, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        check_textview.setText(style);
        // LinkMovementMethod is what makes the URLSpan react to taps; without it the title would
        // only be coloured.
        check_textview.setMovementMethod(LinkMovementMethod.getInstance());	
        
        TextView datetimeView = (TextView) findViewById(R.id.date);
        datetimeView.setText("长期有效");
        
        Bundle theBundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without card_type shows card
        // type 0.
        int cardType = theBundle.getInt("card_type");
        TextView activityTitleView = (TextView) findViewById(R.id.activity_title);
        TextView productTitleView = (TextView) findViewById(R.id.product_title);
        // 创建AddCard API实例
        final RequestAddCard reqAddCard = new RequestAddCard();
        // 读会话信息
		final LocalStore ls=new LocalStore();
		ls.setActivity(this);
		
		LinearLayout cardDetail = (LinearLayout) findViewById(R.id.cardDetail);
        // Type 0 hides the card detail block and charges 99.00 per card; type 1 shows it and
        // charges 110.00. Each branch also fixes the order URL and product id on reqAddCard and
        // stores the same id under card_product_id.
        if(cardType==0){
			cardDetail.setVisibility(View.GONE);
			reqAddCard.setRequestUrl("order/orderQjnk");
			reqAddCard.setProduct_id("138");
			ls.setInfo("card_product_id", "138");
			activityTitleView.setText("曲江畅游大学生旅游年卡");
			productTitleView.setText("曲江畅游大学生旅游年卡");
			productPrice = 99.00;
        } else if(cardType == 1) {
        	cardDetail.setVisibility(View.VISIBLE);
        	reqAddCard.setRequestUrl("order/orderVip");
        	reqAddCard.setProduct_id("38");
        	ls.setInfo("card_product_id", "38");
        	activityTitleView.setText("星途出游大学生游玩年票");
        	productTitleView.setText("星途出游大学生游玩年票");
        	productPrice = 110.00;
        }
        
        productIsRefundView.setText("不可退款");
        productIsRefundImage.setImageResource(R.drawable.queren_buketui);
        
        TextView singlePrice = (TextView) findViewById(R.id.price);
        // Price and total start out equal because totalCount starts at 1, for example "110.00" for
        // type 1.
        singlePrice.setText(String.format("%.2f", productPrice));
        totalFeeView = (TextView) findViewById(R.id.total_fee);
        totalFeeView.setText(String.format("%.2f", productPrice));
        
        // 微信支付初始化
        payApi = WXAPIFactory.createWXAPI(BuyCardActivity.this, null);
        if (payApi != null) {
		    // A failed registration is only logged; the pay button is still wired and will still
		    // call sendReq.
		    Boolean regRes = payApi.registerApp(appId);
		    if(! regRes) {
		        Log.e("wxpay", "reg app faild");
		    }
		}
        payButton = (Button) findViewById(R.id.do_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Checks run in order: the agreement box first, then the phone entry, where only
            	// the length is checked, so any 11 characters pass.
            	if(!agreeCBox.isChecked()) {
            		Toast.makeText(BuyCardActivity.this, "请阅读并同意《星途出游支付协议》", Toast.LENGTH_SHORT).show();
            	} else {
            		// 取输入的内容
		    		TextView textCellNumber=(TextView)findViewById(R.id.cell_number);
		    		String inputCellNumber=textCellNumber.getText().toString();
		    		if(inputCellNumber.length() != 11) {
		    			Toast.makeText(BuyCardActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
		    		} else {
		    			// The count is sent as the displayed text, for example "3", so it matches
		    			// what the user sees.
		    			String inputCount = displayCountView.getText().toString();
		    			String theSessionkey = BuyCardActivity.this.ls.getStringInfo("sessionkey");
		    			if("none".equals(theSessionkey)) {
		    			}
		    			reqAddCard.setCell_number(inputCellNumber);
		    			reqAddCard.setSessionkey(theSessionkey);
		    			reqAddCard.setCount(inputCount);
		    			reqAddCard.setSign();
		    			RequestDataParam<RequestAddCard> reqDataParam= new RequestDataParam<RequestAddCard>();
		    			reqDataParam.setParam(reqAddCard);
		    			reqDataParam.setRequest_id(getApplicationContext());    			
		    			// Only @Expose fields of the request objects are serialized, and that JSON
		    			// is posted as the single form field data.
		    			GsonBuilder builder=new GsonBuilder().excludeFieldsWithoutExposeAnnotation();   
		    			final Gson gson = builder.create();
		    			Log.i("Gson", gson.toJson(reqDataParam));
		    			RequestParams post_param = new RequestParams();
		    			post_param.put("data", gson.toJson(reqDataParam));
		    			AsyncHttpClient client = new AsyncHttpClient();
		    			client.post(reqAddCard.getRequestUrl(), post_param ,new AsyncHttpResponseHandler() {
		    				@Override
		    				public void onFailure(int statusCode, Header[] headers, byte[]  responseBody, Throwable error) {
		    					CommonApiHandler.httpBadNetwork(BuyCardActivity.this);
		    				}		    				
		    				@Override
		    				public void onSuccess(int statusCode, Header[] headers, byte[]  responseBody) {
		    					final String retStr=new String(responseBody);
		    					Log.i("AddOrder", retStr);
		    					GsonBuilder builder=new GsonBuilder();
		    					final Gson gson=builder.create();
		    					String res=new String(responseBody);
		    					new ResponseAddOrder();
		    					final ResponseAddOrder my_api = gson.fromJson(res, ResponseAddOrder.class);
		    					// Any code other than "0000" is shown as an error with the server
		    					// message; on "0000" every payment field is read from getData().
		    					if(!"0000".equals(my_api.getCode())) {
		    						CommonApiHandler.apiBadResponse(BuyCardActivity.this, my_api.getMsg());
		    					} else {
		    						//订单添加成功，调用微信支付接口
			                    	PayReq req = new PayReq();
			                    	req.appId = my_api.getData().getAppid();
			                    	req.partnerId = my_api.getData().getPartnerid();
			                    	req.prepayId = my_api.getData().getPrepayid();
			                    	req.nonceStr = my_api.getData().getNoncestr();
			                    	req.timeStamp= my_api.getData().getTimestamp();
			                    	// "Sign=WXPay" is the fixed package value for a WeChat app-pay
			                    	// request; the other fields are the prepay data the server
			                    	// returned.
			                    	req.packageValue = "Sign=WXPay";
			                    	req.sign= my_api.getData().getSign();
			                    	req.extData= "app data";
			                    	// The order number is saved before sendReq so that it outlives
			                    	// this activity, which finishes right after handing off to
			                    	// WeChat.
			                    	BuyCardActivity.this.ls.setInfo("order_num", my_api.getData().getOrder_num());
			                    	payApi.sendReq(req);
			                    	BuyCardActivity.this.finish();
		    					}  
		    				}
		    			});
            		}
            	}
            }
        });
        
        increaseButton = (ImageButton) findViewById(R.id.btn_increase);
        increaseButton.setOnClickListener(new OnAmountButtonClickListener());
        decreaseButton = (ImageButton) findViewById(R.id.btn_decrease);
        decreaseButton.setOnClickListener(new OnAmountButtonClickListener());
    }
	
	
	/**
	 * Handles both amount buttons by view id and updates totalCount, the two count labels and the
	 * total fee together so they stay in step.
	 */
	private class OnAmountButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	if(v.getId() == R.id.btn_increase) {
        		// Increase stops at MaxCount 10 with a toast; for example, at 3 with price 110.00
        		// it moves to 4 and the total becomes "440.00".
        		if(totalCount.intValue() < MaxCount.intValue()) {
        			totalCount++;
        			countView.setText(totalCount.toString());
        			displayCountView.setText(totalCount.toString());
        			Double tmpTotalFee = productPrice*totalCount.intValue();
        			String newTotalFee = String.format("%.2f", tmpTotalFee);
        			totalFeeView.setText(newTotalFee);
        		} else {
        			Toast.makeText(BuyCardActivity.this, "已到达最大数量", Toast.LENGTH_SHORT).show();
        		}
        	} else if(v.getId() == R.id.btn_decrease) {
        		// Decrease stops without a message at 1, so the quantity never reaches zero.
        		if(totalCount.intValue() > 1) {
        			totalCount--;
        			countView.setText(totalCount.toString());
        			displayCountView.setText(totalCount.toString());
        			Double tmpTotalFee = productPrice*totalCount.intValue();
        			String newTotalFee = String.format("%.2f", tmpTotalFee);
        			totalFeeView.setText(newTotalFee);
        		}
        	}
        }
    }

}
