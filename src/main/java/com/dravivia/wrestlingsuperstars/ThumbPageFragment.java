/*
 * Shows one page of wallpaper thumbnails in a two-column grid and opens the full-size pager when a
 * thumbnail is tapped. newInstance puts the page number and that page's wallpapers into the
 * arguments, and onCreate reads them back and sets up the shared ImageLoader with its display
 * options. onCreateView then builds the inner ImageAdapter and attaches it to the grid. The
 * hosting ThumbsActivity's MyAdController may wrap the grid adapter for native ads, so a tapped
 * position is mapped back to the page's wallpaper list before a global wallpaper number is sent to
 * PagerActivity. ImageAdapter loads each thumbnail from a URL built from baseAddress and the
 * wallpaper's number.
 */
package com.dravivia.wrestlingsuperstars;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravivia.wrestlingsuperstars.Model.Wallpaper;

import java.util.ArrayList;

public class ThumbPageFragment extends Fragment{
 
	public static final int NUMBER_OF_COLUMNS = 2;
	public static final int DISPLAY_NATIVE_AFTER_PAGE = 1;
	/**
	 * Static, so it counts views created by every instance in the process, not per page; with
	 * DISPLAY_NATIVE_AFTER_PAGE at 1 every count divides evenly and every page gets the ad-wrapped
	 * adapter.
	 */
	private static int pageCount = 0; 
	/**
	 * Must match the page size ThumbsActivity uses to slice the list, because the click handler
	 * uses it to turn a grid position into a global number.
	 */
	public static final int NUMBER_OF_THUMBS_PER_PAGE = 8;
	
	ArrayList<Wallpaper> wallpaperArrayList;
	int pageNumber;
	ImageAdapter adapter;
	GridView mGridView;

	DisplayImageOptions options;
	ImageLoader imageLoader;
	String baseAddress;
	String appName;
	
	/**
	 * Stays null unless this view was given the ad-wrapped adapter; the click handler relies on
	 * that when mapping positions.
	 */
	BaseAdapter nativeAdapter = null;
	
	
    /**
     * The list goes into the arguments Bundle rather than a field, so a fragment recreated from
     * the pager's saved state still has its page number and wallpapers.
     */
    static ThumbPageFragment newInstance(int number,ArrayList<Wallpaper> arrayList) {
    Log.d("ThumbsPageFragment","NewInstance Called withNumber"+number);
    
    ThumbPageFragment f = new ThumbPageFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("pageNumber", number);
        args.putParcelableArrayList("wallpaperArrayList", arrayList);
        f.setArguments(args);

        return f;
    }

  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ThumbsPageFragment","onCreate Called");
      
        // initializing page number and wallpapers from the arguments
        if(getArguments() != null){
        	pageNumber = getArguments().getInt("pageNumber");
        	wallpaperArrayList = getArguments().getParcelableArrayList("wallpaperArrayList");
        }
        else{
        	// Without arguments the list is null, which ImageAdapter treats as an empty grid.
        	pageNumber = 0;
        	wallpaperArrayList = null;
        }
        
		// initialize variables
		baseAddress = getResources().getString(R.string.base_address);
		appName =  getResources().getString(R.string.app_name);
        
		imageLoader = ImageLoader.getInstance();
           
        // Thumbnails show a loading drawable while fetching and the error drawable for an empty
        // URI or a failure. They are cached in memory and on disk, scaled exactly to the view,
        // decoded as RGB_565 (two bytes per pixel) and drawn with corners rounded by 20.
        options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_loadingimage)
			.showImageForEmptyUri(R.drawable.ic_errorimage)
			.showImageOnFail(R.drawable.ic_errorimage)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();
        
    }
    
    
    
	@Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
     Bundle savedInstanceState) {
         Log.d("ThumbsPageFragment","onCreateView Called");
        super.onCreateView(inflater, container, savedInstanceState);
          
		//initialize variables
		adapter = new ImageAdapter(getActivity(),wallpaperArrayList,R.layout.thumb_cell);
 
          View rootView = inflater.inflate(R.layout.thumb_page, container, false);
          
          mGridView = rootView.findViewById(R.id.thumbsGridview); 		
          mGridView.setNumColumns(NUMBER_OF_COLUMNS);
          
          // sets gridview adapter as our own adapter, wrapped for native ads when due
          pageCount = pageCount + 1;
          if ( (pageCount % DISPLAY_NATIVE_AFTER_PAGE) == 0 ) {
      		
              // Casts the host to ThumbsActivity, so this fragment only works inside that
              // activity, whose myAdController is assigned before the pager is set up.
              MyAdController myAdController = ((ThumbsActivity)getActivity()).myAdController;
        	  nativeAdapter = myAdController.adapterForNativeAds(adapter);

        	  mGridView.setAdapter(nativeAdapter);

          }
          else {
              mGridView.setAdapter(adapter);
          }

       mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           @Override
           public void onItemClick(AdapterView<?> parent, View clickedView,
                   int position, long id) {
        	   
        	   Intent i = new Intent(getActivity(), PagerActivity.class);
        	   int tempPosition = position;
        	   
        	   // map the clicked position back to the wallpaper list when ads are mixed in
        	   try{
        		  // When no ad adapter was set, nativeAdapter is null, the call throws, the
        		  // exception is swallowed and the raw grid position is kept.
        		  Object item = nativeAdapter.getItem(position);
        		  tempPosition = adapter.mWallpapersList.indexOf(item);
        	   }
        	   catch (Exception e)
        	   {
        		   
        	   }
        	   
               // Sends a one-based index across all wallpapers; for example, page 2 and grid
               // position 3 give 2*8+3+1 = 20.
               i.putExtra("Position", pageNumber*NUMBER_OF_THUMBS_PER_PAGE+tempPosition+1);
               startActivity(i);
               getActivity().overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
           }
       });
          
          return rootView;
       }

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState); 
	    Log.d("ThumbsPageFragment","onActivityCreated Called");

	}
	
	
	@SuppressWarnings("deprecation")
	public class ImageAdapter extends BaseAdapter {
	    
		private LayoutInflater mLayoutInflater;
	    private int mLayout;
	    public ArrayList<Wallpaper> mWallpapersList;
		private Context mContext;
	
	    public ImageAdapter(Context context, ArrayList<Wallpaper> wallpaperList,int layout) {
			mContext = context;
	        mLayoutInflater = LayoutInflater.from(mContext);
	        mLayout = layout;
	        mWallpapersList = wallpaperList;
	    }
	   
	    public int getCount() {
	    	// A null list yields zero cells, so the grid never asks getView or getItem for a
	    	// position in that case.
	    	if(mWallpapersList==null)
	    		return 0;	
	        return mWallpapersList.size();
	    }	 
	    public Object getItem(int position) {
	        return mWallpapersList.get(position);
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	       
	    	// Reuses a recycled cell when the grid offers one and inflates the cell layout only
	    	// otherwise.
	    	if(convertView== null)
	    		convertView = mLayoutInflater.inflate(mLayout, parent, false);
	    

			Wallpaper currWallpaper = mWallpapersList.get(position);
			long wallNum = currWallpaper.number;
			      
			// For a wallpaper numbered 42 this is baseAddress followed by Thumbs/42.jpg.
			String url =  baseAddress+"Thumbs/"+wallNum+".jpg";
			
			ImageView imageView = convertView.findViewById(R.id.WallpaperThumbImageView);
			
			// The placeholder from options shows until the thumbnail arrives; the listener's
			// callbacks take no action.
			imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			return convertView;
			
			
	    }
	    
	          
	    /**
	     * Returns the screen height less the smart banner's height in pixels, so a pager sized
	     * with it leaves room for the banner.
	     */
	    @SuppressLint("NewApi")
	  	public int calculatePagerHeight(){
	  		Point screenSize = new Point();
			Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
			// Display.getSize is unavailable before Honeycomb MR2, so the older getWidth and
			// getHeight are read there instead.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
				screenSize.set(display.getWidth(), display.getHeight());
			else
				((Activity)mContext).getWindowManager().getDefaultDisplay().getSize(screenSize);

			Boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			
			// In landscape the axes are swapped, so deviceHeight is read from the x size and
			// deviceWidth from the y size.
			int deviceWidth = (isPortrait) ? screenSize.x : screenSize.y;
			int deviceHeight = (isPortrait) ? screenSize.y : screenSize.x;
	  		  		
	           int pagerHeight = deviceHeight - AdSize.SMART_BANNER.getHeightInPixels(mContext);
	           return pagerHeight;
	           
	        }
     
	}

}
