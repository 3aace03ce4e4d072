/*
 * Runs the home screen: an ad carousel, three hot-activity slots, a list of current activities and
 * a paged list of past activities, each filled by a signed JSON POST. Each loader builds a request
 * object, wraps it in RequestDataParam, serializes it with Gson and posts it as the data form
 * field. Its success handler hands the raw text to a method that parses it and rebuilds views;
 * ads, hot slots and current activities are also cached under a key and read back on later starts
 * instead of being fetched. The two lists share page_num, isFresh and isLoading, and a swipe
 * refresh sets isFresh so the list loaders clear before appending. A nine-block check on every
 * resume and refresh creates or removes FloatManager's view, and pause and stop remove it.
 */
package com.zenrotro.localstrip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestActivityList;
import com.zenrotro.api.RequestAdList;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestNineBlockNine;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.api.ResponseAdList;
import com.zenrotro.api.ResponseNineBlockNine;
import com.zenrotro.cycleviewpager.CycleViewPager;
import com.zenrotro.model.ADInfo;
import com.zenrotro.util.ACache;
import com.zenrotro.util.AsyncImageLoader;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazyActivityListAdapter;
import com.zenrotro.util.LazyHistoryActivityListAdapter;
import com.zenrotro.util.UpdateManager;
import com.zenrotro.util.ViewFactory;
import com.zenrotro.view.FloatManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the scroll listener for allList, where reaching the last row starts the
 * current-activity load, and as the SwipeRefreshLayout listener that reloads every section after a
 * delay.
 */
public class HomeActivity extends Activity implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener{
 
	
	    /**
	     * Carousel data: views holds one ImageView per ad plus one padding view at each end, infos
	     * one ADInfo per ad; jdShow clears and refills both.
	     */
	    private CycleViewPager cycleViewPager;
	    private List<ImageView> views = new ArrayList<ImageView>();
	    private List<ADInfo> infos = new ArrayList<ADInfo>();

	    

	    /**
	     * allList shows current activities from initActivityList; historyList shows past
	     * activities page by page from getHistoryList, with clickFooterView as its non-selectable
	     * footer.
	     */
	    private ListView allList;
	    private ListView historyList;
	    private View clickFooterView;
		
	    
		LazyActivityListAdapter theAdapter;
		LazyHistoryActivityListAdapter theHistoryAdapter;
	

		Button mLoadMoreBtn;
	
		ImageView oneHot,twoHot,threeHot;

		/**
		 * Guards the scroll-triggered load in onScroll; it is set true there and again after a
		 * successful activity-list reply, and this class has no statement that sets it false, so
		 * that load starts at most once per activity instance.
		 */
		boolean isLoading = false;
		
		private View mFooterView;
		
		/**
		 * Total count of past activities, set from a history reply with a list while it is still
		 * 0; onScroll compares allList's row count with it, and at 0 only an empty allList passes
		 * that check.
		 */
		private int MAX_COUNT = 0;
        /**
         * Total count from the latest history reply that had data; a 0 here is what hides the
         * history section when a reply brings no list.
         */
        private int TMP_COUNT = 0;
		
		/**
		 * Page size for past activities: sent as page_size, and a page with fewer rows than this
		 * marks the end of the history.
		 */
		private int EACH_COUNT = 6;
		/**
		 * Page index shared by both list loaders: load-more sets it from the history row count,
		 * initActivityList resets it to 0 on refresh and also sends it as its own page_num.
		 */
		private int page_num = 0;
		
		/**
		 * Replaced in onCreate and onRefresh by the device's SDK_INT; only values above 18 load
		 * the history.
		 */
		private int system_version = 19;
		
		
		ScrollView homeScroll;
		/**
		 * Form parameters of the latest request; initialize, initActivityList, getHistoryList and
		 * getHotList each replace it before posting, while checkNineBlockNice uses a local.
		 * reqDataParam below is shared the same way by the list and hot loaders.
		 */
		RequestParams post_param;	
		RequestDataParam reqDataParam; //request_data params
		
		/**
		 * Row maps for the two lists, keyed activity_id, title, view_count, price, date, pic_url
		 * and dummy_read_count; current rows also carry is_member_free. Both grow by appending and
		 * are emptied only on refresh.
		 */
		List<HashMap<String, String>> ActivityList= new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> histroyActivityList= new ArrayList<HashMap<String, String>>();
		
		/**
		 * One request object reused by every getHotList call, which sets the same three fields and
		 * signs it again each time.
		 */
		RequestActivityList reqHotActivityList =  new RequestActivityList();
		
        /**
         * Hot entries in slot order, rebuilt by hotShow; the slot click handlers read indexes 1
         * and 2 at click time.
         */
        List<HashMap<String, String>> hotActivityList= new ArrayList<HashMap<String, String>>();
        HashMap<String, HashMap<String, String>> hotActivity;
		
		/**
		 * False once the history has reached its end; the load-more click then does nothing until
		 * a refresh sets it back to true.
		 */
		boolean clickLoadmore = true;
		
		LinearLayout historyLayout,historyArea;
		
		//cache
	    private ACache mCache;
	    ArrayList<HashMap<String, String>>allAdData = new ArrayList<HashMap<String, String>>();
	    /**
	     * Set true by a swipe refresh and false by a load-more click; while true, initActivityList
	     * and getHistoryList clear their lists before the new page arrives.
	     */
	    boolean isFresh = false;
	    
        /**
         * Controls the floating view that the nine-block check shows or hides.
         */
        private FloatManager manager;
        
        
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
        configImageLoader();
		
        mCache = ACache.get(this);
        // When the cache gives a string for jdList the ads are drawn from it and no request is
        // sent; on null, initialize fetches and caches them.
        String jres = mCache.getAsString("jdList");
        if(jres!=null)
        {
        	jdShow(jres);
        }
		else
		{
		initialize();
		}
        LinearLayout btnSearch = (LinearLayout)findViewById(R.id.topbar_search);
        btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(HomeActivity.this,SearchActivity.class);
				startActivity(intent);

				
			}
		});
		
        
        // Same cache-or-fetch choice for the three hot slots, keyed hotRes.
        String hres = mCache.getAsString("hotRes");
        
        if(hres!=null)
         {
         	hotShow(hres);
         }
 		else
 		{
        getHotList();
 		}
        
        // onScroll removes this view from allList once the row count passes MAX_COUNT and allList
        // has any footer.
        mFooterView = getLayoutInflater().inflate(R.layout.loadmore, null);
        
        
        allList = (ListView)findViewById(R.id.activity_list);
        allList.setOnScrollListener(this);
        
        historyList = (ListView)findViewById(R.id.activity_history_list);
        clickFooterView = getLayoutInflater().inflate(R.layout.loadmoreclick, null);
        // The footer is added before any adapter is set. Before API level 19, ListView accepts
        // footers only in that order. It is no row: a tap beside its button opens nothing.
        historyList.addFooterView(clickFooterView, null, false);
      
        
        // Load-more button for the history list; its text and clickLoadmore together mark whether
        // more pages remain.
        mLoadMoreBtn = (Button)findViewById(R.id.loadmore_btn);
		mLoadMoreBtn.setOnClickListener(loadMoreListener);
		
		historyLayout = (LinearLayout)findViewById(R.id.history_layout);
		historyArea = (LinearLayout)findViewById(R.id.history_area);
		
		system_version = android.os.Build.VERSION.SDK_INT;

		
		// Past activities are requested only above API level 18; on older devices both history
		// containers are hidden and getHistoryList never runs, so MAX_COUNT stays 0.
		if(system_version>18){
		getHistoryList();
		}
		else
		{
			historyLayout.setVisibility(View.GONE);
			historyArea.setVisibility(View.GONE);
		}
		
		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);  
		mSwipeLayout.setOnRefreshListener(this);
	    mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,  
                android.R.color.holo_green_light,   
                android.R.color.holo_orange_light,  
                android.R.color.holo_red_light);
	    
	    // History rows pass only activity_id to the detail screen; the row map comes from getItem
	    // on the adapter the ListView holds.
	    historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> theActivity = (HashMap<String, String>) parent.getAdapter().getItem(position);
				Log.i("listview", theActivity.get("activity_id"));
				
				Intent theIntent = new Intent(HomeActivity.this,ActivityDetailActivity.class);
				
				Bundle theBundle = new Bundle();
				theBundle.putString("activity_id", theActivity.get("activity_id"));
				theIntent.putExtras(theBundle);
				
				startActivity(theIntent);
			}
	    });
	    
	    // Current-activity rows pass activity_id and also the title as activity_name.
	    allList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> theActivity = (HashMap<String, String>) parent.getAdapter().getItem(position);
				Log.i("listview", theActivity.get("activity_id"));
				
				Intent theIntent = new Intent(HomeActivity.this,ActivityDetailActivity.class);
				
				Bundle theBundle = new Bundle();
				theBundle.putString("activity_id", theActivity.get("activity_id"));
				theBundle.putString("activity_name", theActivity.get("title"));
                theIntent.putExtras(theBundle);
				
				startActivity(theIntent);
			}
	    });
	    
        // Created here, before onResume, whose nine-block check and the onPause handler both call
        // into it.
        manager = new FloatManager(this); 
		
		}
	
	@Override
    protected void onPause()
    {
		// Removes the floating view whenever the screen leaves the foreground; onStop does the
		// same, and the nine-block check in onResume may create it again.
		manager.removeView();
		super.onPause();
        
    }
	
	@Override
    protected void onStop()
    {
		manager.removeView();
		super.onStop();
        
    }
	
	@Override
	protected void onResume()
	{
		
		// Each resume pulls focus onto the homeScroll view, both normally and in touch mode; the
		// cast requires that id to be a TextView in activity_home.
		TextView scrollPosition = (TextView)findViewById(R.id.homeScroll);		
		
        scrollPosition.setFocusable(true);

        scrollPosition.setFocusableInTouchMode(true);

        scrollPosition.requestFocus();

        scrollPosition.requestFocusFromTouch();
        
		// Runs an update check and the nine-block check on every resume, so the floating view
		// follows the server flag each time the screen returns.
		UpdateManager theManager = new UpdateManager(this);
		theManager.checkForUpdate();
		
		checkNineBlockNice();
		Log.e("nine show A ", "1111111");
		
		super.onResume();
	    
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		Log.i("onScrollStateChanged", scrollState +"");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
	{
		
		// True when the last row is on screen. With an empty list all three numbers are 0, so 0 +
		// 0 == 0 and a load starts; with 10 rows, 4 visible from row 6 gives 6 + 4 == 10.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading)
        {
			Log.i("onscroll", "enter loading");
			
			Log.i("onScroll",  "firstVisibleItem" + firstVisibleItem + " visibleItemCount" + visibleItemCount + " totalItemCount" + totalItemCount);
				      
			// Set before any request so repeated scroll events while the last row stays visible
			// don't start another load.
			isLoading = true;
			
            // Loads only while the row count is at most MAX_COUNT; at the start both are 0.
            if (totalItemCount <= MAX_COUNT)
            {
            	
            	System.out.println("加载更多。。。。。。MAX_COUNT" + MAX_COUNT + " pagenum" + page_num);
            	
            	// A cached zmList reply is appended without a request; otherwise initActivityList
            	// fetches page page_num.
            	String res = mCache.getAsString("zmList");
            	
		        if(res!=null)
		        {
		        	zmListShow(res);
                }
		     	else
		     	{
			
                 initActivityList();
		     	}
             
            }
            else
            {
            	// Past the history total no load starts; the footer is removed only if allList has
            	// one.
            	if (allList.getFooterViewsCount() != 0)
            	{
            		allList.removeFooterView(mFooterView);
            	}
            }
			
        }
		
	}
	
	@SuppressLint("NewApi")
	private void initialize(){
	    
	    // Fetches the ad list: sign the request object, wrap it in RequestDataParam with a request
	    // id, serialize with Gson and post the JSON as the data form field, the same steps every
	    // loader here follows.
	    RequestAdList reqAdList =  new RequestAdList();
	    //set request flag
	    reqAdList.setSign();
	    
	    //set request params
	    RequestDataParam reqDataParam=new RequestDataParam();
	    reqDataParam.setParam(reqAdList);
	    //set request_id
	    reqDataParam.setRequest_id(getApplicationContext());
	    
	    //begin send post request
	    GsonBuilder builder = new GsonBuilder()
	    .excludeFieldsWithoutExposeAnnotation();
	    // This Gson writes only fields marked with @Expose, so request fields without the
	    // annotation stay out of the posted JSON.
	    Gson gson = builder.create();
	    
	    Log.i("Gson ad ", gson.toJson(reqDataParam));
	    post_param = new RequestParams();
        post_param.put("data",gson.toJson(reqDataParam));
  
        Log.i("request_url", reqAdList.getRequestUrl());
        
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(reqAdList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() 
       	{
      	
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{
				CommonApiHandler.httpBadNetwork(HomeActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				
				jdRes = new String(responseBody);
				// The raw reply is cached before it is drawn, so the next start can skip the
				// request; 1800 is the save time passed to the cache.
				mCache.put("jdList",jdRes,1800);
				jdShow(jdRes);
				
			}
        	
       	});
	
	}
	
   /**
    * Last raw ad reply, set on success and passed straight to jdShow.
    */
   private String jdRes;

	
/**
 * Parses an ad response into the carousel. Both lists are cleared first, so repeated calls from
 * cache and refresh don't pile up. The padding reads the first and last ad, so a reply with no ad
 * leaves the carousel as it is.
 */
private void jdShow(String res)
{
	GsonBuilder builder = new GsonBuilder();
	Gson gson = builder.create();
	
	Log.i("gson12",res);
	//get response object
	
	ResponseAdList my_api = new ResponseAdList();
	
	// Gson leaves fields that the reply lacks as null, so a reply with no data member fails the
	// check below and nothing changes.
	my_api =gson.fromJson(res, ResponseAdList.class);
	
	if(my_api.getData() !=null && !my_api.getData().isEmpty())
	{
		
	
		views.clear();
		infos.clear();
		
		//store ad data
		for(int i=0;i<my_api.getData().size();i++)
		{
			
			ADInfo info = new ADInfo();
			info.setUrl(my_api.getData().get(i).getAd_pic());
			info.setId(my_api.getData().get(i).getActivity_id());
			info.setRedirect_url(my_api.getData().get(i).getAd_url());
			info.setType(my_api.getData().get(i).getAd_type());
			infos.add(info);
		}

		
		 // 将最后一个ImageView添加进来
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        // Pads both ends for the cycle: with ads A, B and C, views becomes C, A, B, C, A, five
        // views for three infos.
        views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

        // Without the fragment in the layout the views are built but never shown.
        if (cycleViewPager == null) return;

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        //设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(5000);
        //设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
		
	}

}
	
	
	/**
	 * Opens the target of a tapped ad: ad type "1" loads redirect_url in WebViewActivity, any
	 * other type opens ActivityDetailActivity with the ad's activity id.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() 
	{

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // Taps do nothing unless the pager is in cycle mode, which jdShow turns on before
            // setData.
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                if(info.getType().equals("1")){

                	Intent theIntent = new Intent(HomeActivity.this,WebViewActivity.class);
    				
    				Bundle theBundle = new Bundle();
    				theBundle.putString("openUrl", info.getRedirect_url());
    				theIntent.putExtras(theBundle);
    				
    				startActivity(theIntent);
                
                }
                else
                {
                	/*display detail*/
                	Intent theIntent = new Intent(HomeActivity.this,ActivityDetailActivity.class);
    				
    				Bundle theBundle = new Bundle();
    				theBundle.putString("activity_id", info.getId());
    				theIntent.putExtras(theBundle);
    				
    				startActivity(theIntent);
                	
                }
                
            }

        }

    };

	 /**
     * 配置ImageLoder
     */
    private void configImageLoader() {
        // 初始化ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
                .cacheOnDisc(true).build();

        // Global ImageLoader setup: a stub while loading, icon_empty for an empty URI and
        // icon_error on failure; images cached in memory and on disk, disk files named by MD5 of
        // the URL, loads at priority NORM_PRIORITY - 2 = 3, and LIFO order serving the most
        // recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Called from onCreate and again on every refresh.
        ImageLoader.getInstance().init(config);
    }


	
	    private String zmRes;
        /**
         * Fetches up to 50 current activities (state "2", not member-only) at page page_num and
         * appends them to allList through zmListShow.
         */
        private void initActivityList(){	

        	
        	//init
        	if(isFresh){
        		// A refresh restarts from page 0 with an empty list; since page_num is shared, the
        		// history request that onRefresh sends next also starts at page 0.
        		ActivityList.clear();
        		page_num = 0;
        	}
        	
        	RequestActivityList reqActivityList =  new RequestActivityList();
        	reqActivityList.setPage_size("50");
        	reqActivityList.setPage_num(page_num+"");
        	reqActivityList.setState("2");
        	reqActivityList.setIs_member_only("0");
        	
    	    //set request flag
        	reqActivityList.setSign();
    	    
    	    //set request params
    	    reqDataParam=new RequestDataParam();
    	    reqDataParam.setParam(reqActivityList);
    	    //set request_id
    	    reqDataParam.setRequest_id(getApplicationContext());
    	    
    	    //begin send post request
    	    GsonBuilder builder = new GsonBuilder()
    	    .excludeFieldsWithoutExposeAnnotation();
    	    Gson gson = builder.create();
    	    
    	    Log.i("Gson", gson.toJson(reqDataParam));
    	    post_param = new RequestParams();
            post_param.put("data",gson.toJson(reqDataParam));
      
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(reqActivityList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
      
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) 
				{
					CommonApiHandler.httpBadNetwork(HomeActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) 
				{
					
					zmRes = new String(responseBody);
					Log.i("gson staring",zmRes);
					mCache.put("zmList",zmRes,1800);
					zmListShow(zmRes);
					// Keeps the scroll trigger closed after the reply has been shown.
					isLoading = true;
				}
            	
            });
    	
        }

/**
 * Appends each activity of the reply to ActivityList, then sets a new adapter and sizes allList
 * tall enough to lay out every row at once.
 */
private void zmListShow(String res){

	GsonBuilder builder = new GsonBuilder();
	Gson gson = builder.create();

	
	ResponseActivityList retActivityList =  new ResponseActivityList();
	retActivityList = gson.fromJson(res, ResponseActivityList.class);
	
	
	// an error reply brings no data and shows nothing
	if(retActivityList.getData() !=null && retActivityList.getData().getActivity_list() !=null)
	{
	  
		for(int i=0;i<retActivityList.getData().getActivity_list().size();i++)
		{
			HashMap<String, String> currentActivity = new HashMap<String, String>(); 
			
			currentActivity.put("activity_id", retActivityList.getData().getActivity_list().get(i).getId()); 
			currentActivity.put("title", retActivityList.getData().getActivity_list().get(i).getActivity_name());
			currentActivity.put("view_count", retActivityList.getData().getActivity_list().get(i).getRead_count());
			currentActivity.put("price",retActivityList.getData().getActivity_list().get(i).getPriceDisplay());
			currentActivity.put("date",retActivityList.getData().getActivity_list().get(i).getTimespanDisplay());
			currentActivity.put("pic_url", retActivityList.getData().getActivity_list().get(i).getSmall_pic());
			currentActivity.put("dummy_read_count", retActivityList.getData().getActivity_list().get(i).getDummy_read_count());
			currentActivity.put("is_member_free", retActivityList.getData().getActivity_list().get(i).getIs_member_free());
			ActivityList.add(currentActivity);
			
		}
	
	 
		// A fresh adapter over the whole ActivityList replaces the previous one on every call.
		theAdapter = new LazyActivityListAdapter(this,ActivityList);
	   
		allList.setAdapter(theAdapter);
	   
		ListAdapter listAdapter = allList.getAdapter();   
	    if (listAdapter == null) {   
	        // pre-condition   
	        return;   
	    }   
	   
	    int totalHeight = 0;   
	    // Builds every row view once, measures it with unspecified width and height, since
	    // measure(0, 0) passes UNSPECIFIED specs, and sums the heights.
	    for (int i = 0; i < listAdapter.getCount(); i++) {   
	        View listItem = listAdapter.getView(i, null, allList);   
	        listItem.measure(0, 0);   
	        totalHeight += listItem.getMeasuredHeight();   
	    }   
	   
	    ViewGroup.LayoutParams params = allList.getLayoutParams();   
	    // Height is the row sum plus one divider between each pair: three rows of 100 px with a 2
	    // px divider give 300 + 2 * 2 = 304. The margin cast requires allList's layout params to
	    // be MarginLayoutParams.
	    params.height = totalHeight + (allList.getDividerHeight() * (listAdapter.getCount() -1));   
	    
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);  
		
	    allList.setLayoutParams(params); 
	}
	
	
}
	
        /**
         * Fetches one page of past activities (state "3") of EACH_COUNT rows at page_num and
         * appends it in its own success handler; unlike the other loaders, nothing is cached.
         */
        private void getHistoryList(){	


        	if(isFresh)
        	{
        		histroyActivityList.clear();
        		// the pages start again, so the button asks for more again
        		clickLoadmore = true;
        		mLoadMoreBtn.setText("加载更多");
        	}
        	
        	
        	RequestActivityList reqActivityList =  new RequestActivityList();
        	reqActivityList.setPage_size(EACH_COUNT+"");
        	reqActivityList.setPage_num(page_num+"");
        	reqActivityList.setState("3");
        	
    	    //set request flag
        	reqActivityList.setSign();
    	    
    	    //set request params
    	    reqDataParam=new RequestDataParam();
    	    reqDataParam.setParam(reqActivityList);
    	    //set request_id
    	    reqDataParam.setRequest_id(getApplicationContext());
    	    
    	    //begin send post request
    	    GsonBuilder builder = new GsonBuilder()
    	    .excludeFieldsWithoutExposeAnnotation();
    	    Gson gson = builder.create();
    	    
    	    Log.i("Gson", gson.toJson(reqDataParam));
    	    post_param = new RequestParams();
            post_param.put("data",gson.toJson(reqDataParam));
      
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(reqActivityList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
      
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) 
				{
					CommonApiHandler.httpBadNetwork(HomeActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) 
				{
					
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					
					String res = new String(responseBody);
					
					Log.i("gson_histroy",res);
					
					ResponseActivityList retActivityList =  new ResponseActivityList();
					// getTotal_count must hold a decimal integer whenever data is present, or
					// parseInt throws and the handler stops.
					retActivityList = gson.fromJson(res, ResponseActivityList.class);
					
					if(retActivityList.getData() !=null)
		        	{
						TMP_COUNT = Integer.parseInt(retActivityList.getData().getTotal_count());
                    }
					
					if(retActivityList.getData() !=null && retActivityList.getData().getActivity_list() !=null)
					{
						// MAX_COUNT is set only while it is 0, while TMP_COUNT above follows every
						// reply that has data.
						if(MAX_COUNT==0)
						{
							MAX_COUNT=Integer.parseInt(retActivityList.getData().getTotal_count());
		                    System.out.println("totalcount"+ MAX_COUNT);
						}
						
						
						
						
						// Any reply with a list makes the history section visible, undoing the
						// hiding done on a reply that had none.
						historyLayout.setVisibility(View.VISIBLE);
						historyArea.setVisibility(View.VISIBLE);
						
						
						for(int i=0;i<retActivityList.getData().getActivity_list().size();i++)
						{
							
							
							// History rows have the same keys as current rows except
							// is_member_free.
							HashMap<String, String> currentActivity = new HashMap<String, String>(); 
							currentActivity.put("activity_id", retActivityList.getData().getActivity_list().get(i).getId()); 
							currentActivity.put("title", retActivityList.getData().getActivity_list().get(i).getActivity_name());
							currentActivity.put("view_count", retActivityList.getData().getActivity_list().get(i).getRead_count());
							currentActivity.put("price",retActivityList.getData().getActivity_list().get(i).getPriceDisplay());
							currentActivity.put("date",retActivityList.getData().getActivity_list().get(i).getTimespanDisplay());
							currentActivity.put("pic_url", retActivityList.getData().getActivity_list().get(i).getSmall_pic());
							currentActivity.put("dummy_read_count", retActivityList.getData().getActivity_list().get(i).getDummy_read_count());
							
							histroyActivityList.add(currentActivity);
							
						}
				 
						theHistoryAdapter = new LazyHistoryActivityListAdapter(HomeActivity.this,histroyActivityList);
					   
						historyList.setAdapter(theHistoryAdapter);
					   
						// The footer was added before the adapter, so the adapter read back wraps
						// theHistoryAdapter and its count and height include the footer: six rows
						// plus the footer give seven items and six dividers.
						ListAdapter listAdapter = historyList.getAdapter();   
					    if (listAdapter == null) {   
					        // pre-condition   
					        return;   
					    }   
					   
					    int totalHeight = 0;   
					    for (int i = 0; i < listAdapter.getCount(); i++) {   
					        View listItem = listAdapter.getView(i, null, historyList);   
					        listItem.measure(0, 0);   
					        totalHeight += listItem.getMeasuredHeight();   
					    }   
					   
					    ViewGroup.LayoutParams params = historyList.getLayoutParams();   
					    params.height = totalHeight + (historyList.getDividerHeight() * (listAdapter.getCount() -1));   
					    
						((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);  
						
					    historyList.setLayoutParams(params); 
					    
					 
					    // A short page means the last page: with 14 past activities, pages of 6, 6
					    // and 2 arrive and the third marks the end.
					    if(retActivityList.getData().getActivity_list().size()<EACH_COUNT){
							mLoadMoreBtn.setText("已经到底了");
				        	clickLoadmore = false; 
						}
					}
					else
					{
						System.out.println("gone gone gone num num --- "+ MAX_COUNT);
						// A reply without a list ends paging; the section is hidden only when
						// TMP_COUNT is 0, so rows already shown stay when a later page comes back
						// empty.
						if(TMP_COUNT==0)
						{
							 System.out.println("gone gone gone gone gone ");
							 historyLayout.setVisibility(View.GONE);
							 historyArea.setVisibility(View.GONE);
						}
						mLoadMoreBtn.setText("已经到底了");
			        	clickLoadmore = false; 
					}
					
				}
            	
            });
    	
        }

		/**
		 * Asks for the next history page. Fewer than EACH_COUNT rows loaded means a short page
		 * already came back, so it only marks the end.
		 */
		private View.OnClickListener loadMoreListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				
				isFresh = false;
				
	        	int currentCount = histroyActivityList.size();
	        	if(currentCount<EACH_COUNT){
		        	mLoadMoreBtn.setText("已经到底了");
		        	clickLoadmore = false; 
				}
	        	else if(clickLoadmore){
	        	int page_count = EACH_COUNT ;
	        	// currentCount/page_count is integer division, so Math.ceil already gets a whole
	        	// number. 12 rows give 12/6 = 2, so page 2; 6 rows give page 1.
	        	page_num = (int) Math.ceil(currentCount/page_count);
	        	getHistoryList();
	        	}
			}
		};
		
        /**
         * Requests the first three hot activities as page 0 and renders them through hotShow,
         * caching the reply under hotRes.
         */
        private void getHotList(){	
        	reqHotActivityList.setPage_size("3");
        	reqHotActivityList.setPage_num("0");
        	reqHotActivityList.setIs_hot("1");
        	//set request flag
        	reqHotActivityList.setSign();
    	    
    	    //set request params
    	    reqDataParam=new RequestDataParam();
    	    reqDataParam.setParam(reqHotActivityList);
    	    //set request_id
    	    reqDataParam.setRequest_id(getApplicationContext());
    	    
    	    //begin send post request
    	    GsonBuilder builder = new GsonBuilder()
    	    .excludeFieldsWithoutExposeAnnotation();
    	    Gson gson = builder.create();
    	    
    	    Log.i("Gson", gson.toJson(reqDataParam));
    	    post_param = new RequestParams();
            post_param.put("data",gson.toJson(reqDataParam));
      
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(reqHotActivityList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
      
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) 
				{
					CommonApiHandler.httpBadNetwork(HomeActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) 
				{
					
					hotRes = new String(responseBody);
					mCache.put("hotRes",hotRes,1800);
					hotShow(hotRes);
				}
            	
            });
    	
        }
	    
       /**
        * Last raw hot reply, set on success and passed to hotShow.
        */
       private String hotRes;
       
       /**
        * Rebuilds hotActivityList from scratch and reads entries 0, 1 and 2; a slot with no entry
        * is left as it is. Slot one shows a fixed drawable and opens card purchase with
        * card_type 1. Its list entry keeps index 0 aligned with the slots.
        */
       private void hotShow(String res)
       {
    	   
    	 // Emptied first so list indexes match the slots after each cache load or refresh.
    	 hotActivityList.clear();
       	 GsonBuilder builder = new GsonBuilder();
     	 Gson gson = builder.create();
			
     	//get response object
			
		ResponseActivityList retActivityList =  new ResponseActivityList();
		Log.i("gson hot",res);
		retActivityList = gson.fromJson(res, ResponseActivityList.class);
			
		if(retActivityList.getData().getActivity_list() !=null)
		{    
			//for hot one
			HashMap<String, String> hotItem = new HashMap<String, String>(); 
			
			hotItem.put("activity_id", retActivityList.getData().getActivity_list().get(0).getId()); 
			hotItem.put("hot_pic",retActivityList.getData().getActivity_list().get(0).getHot_pic());
			hotItem.put("title", retActivityList.getData().getActivity_list().get(0).getActivity_name());
			
			hotActivityList.add(hotItem);
			System.out.println(hotActivityList);
		    
			retActivityList.getData().getActivity_list().get(0).getHot_pic();

			// Slot one always shows hotcardbuy, whatever hot_pic the entry holds.
			oneHot = (ImageView)findViewById(R.id.onehot);
			oneHot.setImageResource(R.drawable.hotcardbuy);
			
			// One loader, writing its files under the app cache directory, serves slots two and
			// three.
			AsyncImageLoader loader = new AsyncImageLoader(this.getApplicationContext());
		    loader.setCache2File(true);
		    loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		    
           //launch the buy card
		   oneHot.setOnClickListener(new ImageView.OnClickListener()
	        {

				@Override
				public void onClick(View v) 
				{
					Intent theIntent = new Intent(HomeActivity.this,BuyCardActivity.class);
					Bundle theBundle = new Bundle();
					theBundle.putInt("card_type", 1);
					theIntent.putExtras(theBundle);
					startActivity(theIntent);
					    
				}
		    });
			   
			   
			   
			if (retActivityList.getData().getActivity_list().size() < 2) {
				return;
			}
			//for hot two
			HashMap<String, String> hotItemTwo = new HashMap<String, String>(); 
			
			// Entries two and three store no title, so the activity_name extra sent from these
			// slots is null.
			hotItemTwo.put("activity_id", retActivityList.getData().getActivity_list().get(1).getId()); 
			hotItemTwo.put("hot_pic",retActivityList.getData().getActivity_list().get(1).getHot_pic());
			
			hotActivityList.add(hotItemTwo);
		    
			System.out.println(hotActivityList);
					
			String twoPicUrl =  retActivityList.getData().getActivity_list().get(1).getHot_pic();

			twoHot = (ImageView)findViewById(R.id.twohot);
			
			loader.downloadImage(twoPicUrl, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			// A failed download shows the baoming_morentu drawable instead.
			if(bitmap!=null){
			twoHot.setImageBitmap(bitmap);
			}
			else{
			Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.baoming_morentu);
			twoHot.setImageBitmap(b);
			}
			}
			});
			
			twoHot.setOnClickListener(new ImageView.OnClickListener()
	        {

				@Override
				public void onClick(View v) 
				{
					Log.e("hotActivityList" , hotActivityList.toString());
					Intent theIntent = new Intent(HomeActivity.this,ActivityDetailActivity.class);
					
					Bundle theBundle = new Bundle();
					// Reads index 1 at click time, so a later hotShow that rebuilds the list
					// changes what this click opens.
					theBundle.putString("activity_id", hotActivityList.get(1).get("activity_id"));
					theBundle.putString("activity_name", hotActivityList.get(1).get("title"));
					theIntent.putExtras(theBundle);
					
					startActivity(theIntent);
				}
			    	
			    	
			});
			
			if (retActivityList.getData().getActivity_list().size() < 3) {
				return;
			}
			//for hot three
			HashMap<String, String> hotItemThree = new HashMap<String, String>(); 
			
			hotItemThree.put("activity_id", retActivityList.getData().getActivity_list().get(2).getId()); 
			hotItemThree.put("hot_pic",retActivityList.getData().getActivity_list().get(2).getHot_pic());
			
			hotActivityList.add(hotItemThree);
					
			String threePicUrl =  retActivityList.getData().getActivity_list().get(2).getHot_pic();

			threeHot = (ImageView)findViewById(R.id.threehot);
			
			loader.downloadImage(threePicUrl, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			if(bitmap!=null){
			threeHot.setImageBitmap(bitmap);
			}
			else{
			Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.baoming_morentu);
			threeHot.setImageBitmap(b);
			}
			}
			});
			
			threeHot.setOnClickListener(new ImageView.OnClickListener()
	        {

				@Override
				public void onClick(View v) 
				{
					
					Log.e("hotActivityList" , hotActivityList.toString());
					Intent theIntent = new Intent(HomeActivity.this,ActivityDetailActivity.class);
					
					Bundle theBundle = new Bundle();
					theBundle.putString("activity_id", hotActivityList.get(2).get("activity_id"));
					theBundle.putString("activity_name", hotActivityList.get(2).get("title"));
					theIntent.putExtras(theBundle);
					
					startActivity(theIntent);
				}
			    	
			    	
			});
		}
       }

		
		//refresh
        private SwipeRefreshLayout mSwipeLayout;
		
		/**
		 * Keeps the spinner for three seconds, then stops it and reloads every section.
		 */
		@Override
		public void onRefresh()
		{
			// new Handler() binds to the looper of the thread calling onRefresh, so run executes
			// on that thread after 3000 ms.
			new Handler().postDelayed(new Runnable()
			{    
			      @Override    
			      public void run() 
			      {   
			    	  mSwipeLayout.setRefreshing(false);
			    	 
			    	  // Set before the loaders so initActivityList and getHistoryList clear their
			    	  // lists; it stays true until a load-more click.
			    	  isFresh = true;
			    	  configImageLoader();
			          initialize();
			    	  getHotList();
			    	  checkNineBlockNice();
			    	  
			    	  // Runs before getHistoryList so its reset of page_num to 0 applies to the
			    	  // history request too.
			    	  initActivityList();
			    	  
			    	  system_version = android.os.Build.VERSION.SDK_INT;
		      
			    	  if(system_version>18){
			    	  getHistoryList();
			    	  }
			    	  else
			    	  {
			    	  historyLayout.setVisibility(View.GONE);
		   			  historyArea.setVisibility(View.GONE);
			    	  }
			    	  
		       		  // The requests are asynchronous, so these notify the old adapters while
		       		  // their lists are still cleared; each reply then sets a new adapter.
		       		  if(theHistoryAdapter !=null)
		       		  {
		       			  theHistoryAdapter.notifyDataSetChanged();
		       		  }
		       		  if(theAdapter !=null)
		       		  {
		       			  theAdapter.notifyDataSetChanged();
		       		  }
		       		
			    	  // The toast appears as soon as the requests are sent, not when the replies
			    	  // arrive.
			    	  Toast.makeText(HomeActivity.this, "已更新", Toast.LENGTH_SHORT).show();
			      }    
			}, 3000);    
		}
		
		/**
		 * Whether the last nine-block check asked for the floating view; a failed request sets it
		 * false but leaves the view as it was.
		 */
		private Boolean nine_show = false;
		
		//check 9 block
	public void checkNineBlockNice(){	
		
		// Asks the server whether to show the floating view: only is_show equal to "1" creates it,
		// and any other reply, including one with no data or a null is_show, removes it.
		RequestNineBlockNine reqCheck =  new RequestNineBlockNine();

	    //set request flag
		reqCheck.setSign();
	    
	    //set request params
	    RequestDataParam reqDataParam=new RequestDataParam();
	    reqDataParam.setParam(reqCheck);
	    //set request_id
	    reqDataParam.setRequest_id(getApplicationContext());
	    
	    //begin send post request
	    GsonBuilder builder = new GsonBuilder()
	    .excludeFieldsWithoutExposeAnnotation();
	    Gson gson = builder.create();
	    
	    // A local post_param, so this check, run from onResume, doesn't replace the field the list
	    // loaders set.
	    RequestParams post_param = new RequestParams();
        post_param.put("data",gson.toJson(reqDataParam));
  
        Log.i("request_url", reqCheck.getRequestUrl());
        
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(reqCheck.getRequestUrl(), post_param, new AsyncHttpResponseHandler() 
       	{
      	
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{
				nine_show = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				
    	 		GsonBuilder builder = new GsonBuilder();
    	  	 	Gson gson = builder.create();
    			
    	  		String res = new String(responseBody);
    			Log.i("nine",res);
    					
    			ResponseNineBlockNine my_api = new ResponseNineBlockNine();
    					
    			my_api = gson.fromJson(res, ResponseNineBlockNine.class);
    			
    			Log.e("nine222", String.valueOf(my_api.getData()));
    			
    			if(my_api.getData() !=null)
    			{
    				Log.e("nine333", String.valueOf(my_api.getData().getIs_show()));
    			}
    			

    			if(my_api.getData() !=null && "1".equals(my_api.getData().getIs_show()))
    			{
    				nine_show = true;
    				
    				manager.createView();
    			}
    			else
    			{
    				nine_show = false;
    				
    				manager.removeView();
    			}
    			
			    Log.e("nine", nine_show.toString());
				
			}
        	
       	});
	
	}
	
}
