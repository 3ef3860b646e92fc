/*
 * Hosts the paged grid of wallpaper thumbnails, with previous and next buttons, a page-number
 * field for jumping, an ad banner and a menu. ThumbsPagerAdapter derives the page count from the
 * application's totalWalls. It creates one ThumbPageFragment per page, passing it the slice of
 * allWallpapersArrayList cut out by arrayListForPosition. The page field and the pager keep each
 * other in step: selecting a page writes its one-based number into the field, and pressing Go in
 * the field moves the pager. MyAdController is created first and receives the activity's resume,
 * pause, back and destroy events, and the fragments reach it through the public field.
 */
package com.dravivia.wrestlingsuperstars;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravivia.wrestlingsuperstars.Model.Wallpaper;
import com.dravivia.wrestlingsuperstars.Utils.AppRater;
import com.dravivia.wrestlingsuperstars.zoomablePager.JazzyViewPager;

import java.util.ArrayList;

public class ThumbsActivity extends FragmentActivity  {
	
	JazzyViewPager mViewPager;
	ThumbsPagerAdapter pagerAdapter;
	
    Button prevButton;
    Button nextButton;  
    EditText pageJumperEditText;
    
	Animation animTranslate;
	Animation animAlpha;
	Animation animScale;
	Animation animRotate;
	
	/**
	 * Public because ThumbPageFragment reads it through a cast of its host, to wrap its grid
	 * adapter for native ads.
	 */
	public MyAdController myAdController = null;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        // Created before the content view and the pager, so any page fragment built during setup
        // finds the controller already set.
        myAdController = new MyAdController(this);
		setContentView(R.layout.activity_thumbs);
        setTitle(getResources().getString(R.string.app_name));
		
		pagerAdapter = new ThumbsPagerAdapter();
		mViewPager = findViewById(R.id.pager);
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.RotateUp);
		// Keeps one page on each side alive besides the current one, so neighbouring fragments are
		// created before they are shown.
		mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Writes the selected index plus one, so the field shows one-based page numbers
				// while the pager counts from zero.
				EditText findPageEditText = findViewById(R.id.pageJumper); 
				findPageEditText.setText(Integer.toString(position+1)); 
			}
        	
        });

        animTranslate	= AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        animAlpha		= AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        animScale		= AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        animRotate		= AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        
        prevButton = findViewById(R.id.prevPageButton); 
        nextButton = findViewById(R.id.nextPageButton); 
        pageJumperEditText = findViewById(R.id.pageJumper);
        
        // Starts at 1 to match the first page, since no selection event has fired yet.
        pageJumperEditText.setText("1");
        setupButtonActions();
		AppRater.app_launched(this);
		
		
		RelativeLayout bannerLayout = findViewById(R.id.banner_layout);
		myAdController.displayBannerInLayout(bannerLayout);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		myAdController.onResume();
	}
	
	@Override
	public void onPause(){
		// The controller is paused before the activity itself and resumed after it, mirroring the
		// lifecycle order.
		myAdController.onPause();
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		myAdController.onBackPressed();
		super.onBackPressed();
		// Called after super.onBackPressed so the slide-up transition replaces the default one for
		// the finishing activity.
		overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
	}
	
	@Override
	protected void onDestroy() {
		myAdController.onDestroy();		
		super.onDestroy();
 	}
	
	private void setupButtonActions(){
		
		prevButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				// Moves one page back with a smooth scroll; the scale animation plays only on the
				// button.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
		});
		
		
        // Tapping the field makes it editable again and selects its text, undoing the unfocusable
        // state set after a jump.
        pageJumperEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText e = (EditText)v;
				e.setFocusable(true);
				e.setFocusableInTouchMode(true);
				e.selectAll();
				e.setCursorVisible(true);		
			}
        });
        
        pageJumperEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Only the Go action is handled; returning false for other actions lets the
                // default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_GO) {

                	int maxPage = pagerAdapter.getCount();
                	
                	int selectedPage;
                	try {
                		// A parse failure, such as an empty field, consumes the action and leaves
                		// the pager and the field as they are.
                		selectedPage = Integer.parseInt(v.getText().toString());
                	} catch (NumberFormatException nfe) {
                		// ignore empty or invalid page numbers
                		return true;
                	}
                	
                	// Numbers beyond the last page fall back to it; with 3 pages, entering 50
                	// becomes 3 and moves to item 2.
                	if(selectedPage >= maxPage)
                		selectedPage = maxPage;
                	
                	EditText e = (EditText)v;
                	// Turning focus off ends editing, so the field again only shows the current
                	// page until it is tapped.
                	e.setFocusable(false);
                	e.setFocusableInTouchMode(false);
                	e.setCursorVisible(false);

                	mViewPager.setCurrentItem(selectedPage-1, true);

                	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
                	// Hides the keyboard that opened for entering the number.
                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                	
                	
                	return true;
                }
                return false;
            }
        });
	}
	
	/**
	 * A state-saving pager adapter keeps only the saved state of pages that leave the offscreen
	 * window and recreates their fragments, with their arguments, when they return.
	 */
	public class ThumbsPagerAdapter extends FragmentStatePagerAdapter
	{
		public ThumbsPagerAdapter()
		{
			super(getSupportFragmentManager());
			
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Registers each instantiated fragment with the JazzyViewPager under its position
			// before returning it.
			Object obj = super.instantiateItem(container, position);
			((JazzyViewPager)container).setObjectForPosition(obj, position);
			return obj;
		}
		
		@Override
		public int getCount() {
			int currentCount;
			currentCount = MyApplication.getInstance().totalWalls;
			
			// Ceiling division by the page size: 20 wallpapers give 20/8 = 2 with remainder 4, so
			// 3 pages, and 0 wallpapers give 0 pages.
			int count = currentCount / ThumbPageFragment.NUMBER_OF_THUMBS_PER_PAGE;
			
			if (currentCount % ThumbPageFragment.NUMBER_OF_THUMBS_PER_PAGE !=0)
				count++;

			return count;
		}

		@Override
		public ThumbPageFragment getItem(int position) {

			ThumbPageFragment curr = null;
			try{
				ArrayList<Wallpaper> arrayList = arrayListForPosition(position);
				
				// An empty slice yields a null fragment instead of a page, and any exception while
				// slicing is rethrown unchecked.
				if (arrayList.size() < 1) 
					curr = null;
				else
					curr=ThumbPageFragment.newInstance(position,arrayList);

				return curr;
			}
			catch (Exception e)
			{
				 throw new RuntimeException(e);
			}
			

		}
		
	}

	/**
	 * Builds the list for one page from allWallpapersArrayList, clamping the end index to the last
	 * wallpaper.
	 */
	public ArrayList<Wallpaper> arrayListForPosition(int position){
		// With 20 wallpapers and position 2, fromIndex is 16 and toIndex 23 is clamped to 19, so
		// subList(16, 20) gives the last 4 wallpapers.
		int fromIndex = position * ThumbPageFragment.NUMBER_OF_THUMBS_PER_PAGE;
		int toIndex = fromIndex + ThumbPageFragment.NUMBER_OF_THUMBS_PER_PAGE - 1;
		int lastElement = MyApplication.getInstance().totalWalls - 1;
						
		toIndex = (toIndex > lastElement) ? lastElement: toIndex;
				
		// subList returns a view backed by the shared list, so it is copied into a new ArrayList,
		// which is also the type the fragment's arguments Bundle stores.
		ArrayList<Wallpaper> currentArrayList = new ArrayList<Wallpaper>(
			MyApplication.getInstance().allWallpapersArrayList.subList(fromIndex, (toIndex+1)));
		
		return currentArrayList; 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.thumbs, menu);
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) 
	    {
		    // These two items clear the shared ImageLoader's memory cache or its disk cache.
		    case R.id.item_clear_memory_cache:
				ImageLoader.getInstance().clearMemoryCache();
		        return true;
		    case R.id.item_clear_disc_cache:
		    	ImageLoader.getInstance().clearDiscCache();
		        return true;
		        
		    // The home button closes this activity with the same slide-up transition as back.
		    case android.R.id.home:
		    	finish();
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
		        return true;
		        
		    case R.id.menu_rateMe:
			  	String appPackageName = getPackageName();
			  	try
			  	{
			  	    // Opens the store listing through the market scheme and falls back to the web
			  	    // listing when no app handles that scheme.
			  	    startActivity(new Intent("android.intent.action.VIEW",Uri.parse("market://details?id=" + appPackageName)));
			  	}
			  	catch (ActivityNotFoundException anfe){
			  	    startActivity(new Intent("android.intent.action.VIEW",Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			  	}
			  	return true;   
			 case R.id.menu_share:
		    	try{
		    	
		    	// Shares plain text made of the app name and its store link through a chooser; any
		    	// failure is only printed.
		    	String strAppLink = "http://play.google.com/store/apps/details?id=" + getPackageName(); 
		    		String appName = getString(R.string.app_name);
		    		String shareBody = appName +" "+ strAppLink;
		    		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    		sharingIntent.setType("text/plain");
		    		sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
		    		startActivity(Intent.createChooser(sharingIntent,getString(R.string.menu_share)));
		    	 
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
			  	return true;
			  
		    // Unhandled items return false so other handlers can process them.
		    default:
		        return false;
	    }
	  }

}
