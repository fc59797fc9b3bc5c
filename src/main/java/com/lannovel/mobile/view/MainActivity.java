/*
 * Hosts three fragments in one frame and switches between them from a navigation drawer whose rows
 * are a RecyclerView. A touch listener on that list greys the pressed row on ACTION_DOWN and, on
 * an ACTION_UP over the same row, recolours the rows and calls selectFragment. selectFragment
 * replaces the fragment, sets the toolbar title, records lastFragmentId and clears the static
 * setFragmentId request. lastFragmentId is written to the saved state and read back in onCreate,
 * while onResume applies any pending setFragmentId.
 */
package com.lannovel.mobile.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.lannovel.mobile.R;

public class MainActivity extends ActionBarActivity
{
	/**
	 * Bundle key under which onSaveInstanceState stores lastFragmentId and onCreate reads it back.
	 */
	static final String KEY_FRAGMENT_ID 		= "fragment_id";
	
	/**
	 * Fragment ids double as drawer adapter positions. Position 0 maps to no fragment and is
	 * ignored when a row is released.
	 */
	static final int FRAGMENT_UNKNOWN 			= 0;
	static final int FRAGMENT_DEVICE_LIST 		= 1;
	static final int FRAGMENT_DEVICE_SCAN 		= 2;
	static final int FRAGMENT_SETTING 			= 3;
	
	/**
	 * FRAGMENT_UNKNOWN means no request. A value set from outside is applied on the next
	 * onResume, and selectFragment clears it so it is applied only once.
	 */
	public static int setFragmentId = FRAGMENT_UNKNOWN;
	
	RecyclerView.Adapter clsRecyclerViewAdapter;
	RecyclerView.LayoutManager clsRecyclerViewLayoutManager;
	
	//View widget
	DrawerLayout clsDrawerLayout;
	RecyclerView clsRecyclerView;
	Toolbar clsToolbar;
	
	CLSDeviceListActivity clsDeviceList;
	CLSDeviceScanActivity clsDeviceScan;
	CLSSettingActivity clsSetting;
	
	/**
	 * Starts at the device list, which onCreate selects on a fresh start. It is saved in
	 * onSaveInstanceState and used for restoring the highlight.
	 */
	int lastFragmentId = FRAGMENT_DEVICE_LIST;	
	
	/**
	 * Position of the row pressed on ACTION_DOWN. A release selects a fragment only over this same
	 * row, and dragging onto another row resets it to 0.
	 */
	private int drawerItemPosition = 0;
	
	ActionBarDrawerToggle clsActionToggle;
	
	/**
	 * Listed in the same order as the item texts built in onCreate, because both arrays go to the
	 * drawer adapter together.
	 */
	private int aIconResource[] = 
	{
			R.drawable.device_list_icon,
			R.drawable.device_scan_icon,
			R.drawable.setting_icon,
	};
	
    private int headerResource = R.drawable.drawer_header;
    // ---------------------------------
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		clsDrawerLayout = (DrawerLayout)findViewById(R.id.dl_activity_main);
		
		String aItemText[] = {   getResources().getString(R.string.device_list_text),
								 getResources().getString(R.string.device_scan_text),
								 getResources().getString(R.string.setting_text)
						 };
		clsDeviceList = CLSDeviceListActivity.newInstance();
		clsDeviceScan = CLSDeviceScanActivity.newInstance();
		clsSetting = CLSSettingActivity.newInstance();
		
		clsRecyclerView = (RecyclerView)findViewById(R.id.RecyclerView);
		
		clsRecyclerView.setHasFixedSize(true);
		clsRecyclerViewAdapter = new CLSDrawerAdapter(aItemText,aIconResource,headerResource,MainActivity.this);
		clsRecyclerView.setAdapter(clsRecyclerViewAdapter);
		clsRecyclerViewLayoutManager = new LinearLayoutManager(this);
		clsRecyclerView.setLayoutManager(clsRecyclerViewLayoutManager);
		
		clsToolbar = (Toolbar) findViewById(R.id.toolbar);
		clsToolbar.setTitleTextColor(Color.WHITE);
		clsToolbar.setTitle(R.string.device_list_text);
		setSupportActionBar(clsToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// On a restore, getInt returns 0 (FRAGMENT_UNKNOWN) if the key is absent. That case hits
		// selectFragment's default branch, which replaces nothing but still sets lastFragmentId to
		// 0.
		if(savedInstanceState == null)
		{
			Log.e("savedInstanceState", "NULL");
			selectFragment(FRAGMENT_DEVICE_LIST);
		}
		else
		{
			Log.e("savedInstanceState", "Not NULL");
			selectFragment(savedInstanceState.getInt(KEY_FRAGMENT_ID));
		}
		
		// The listener only defers to the default onDown, and the detector's result is never read.
		final GestureDetector clsGestureDetector = new GestureDetector(MainActivity.this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return super.onDown(e);
			}

		});
		

		clsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
		{
		    @Override
		    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
		    {   
		    	View child = rv.findChildViewUnder(e.getX(), e.getY());
		        int childPosition = rv.getChildPosition(child);
		        
		        Log.e("getAction", "" + e.getAction());
		        Log.e("getAction", "x: " + e.getX() + "  y: " + e.getY());
		        
		        if(child == null)
		        	Log.e("getAction", "child null!!!");
		        
		        // The pressed row is greyed and the current fragment's row stays grey, so two rows
		        // can show grey while the finger is down. For example, pressing Setting (3) while
		        // Device Scan (2) is shown greys rows 3 and 2.
		        if(child != null && e.getAction() == MotionEvent.ACTION_DOWN)
		        {
		        	Log.e("ACTION_DOWN",childPosition+"");
		        	drawerItemPosition = childPosition;
		        	
		        	//aligned to gray
		        	switch (childPosition)
		        	{
			            case FRAGMENT_DEVICE_LIST:
			            	// Rows are found by adapter position, which equals the fragment id.
			            	// A row scrolled off screen is skipped.
			            	setRowBackground(rv, FRAGMENT_DEVICE_LIST, "#CCCCCC");
			                break;
			                
			            case FRAGMENT_DEVICE_SCAN:
			            	setRowBackground(rv, FRAGMENT_DEVICE_SCAN, "#CCCCCC");
			                break;
			                
			            case FRAGMENT_SETTING:
			            	setRowBackground(rv, FRAGMENT_SETTING, "#CCCCCC");
			                break;
			
			            default:
			                break;
		        	}
		        	setRowBackground(rv, lastFragmentId, "#CCCCCC");
		        	
		        }
		        else if(child != null && e.getAction() == MotionEvent.ACTION_UP && drawerItemPosition == childPosition)
		        {
		        	// Position 0 is excluded, so releasing on it leaves the fragment and
		        	// highlights unchanged.
		        	if(childPosition != 0)
		        	{
		        		Log.e("ACTION_UP", "ACTION_UP");
		        		//aligned to gray
		        		switch (childPosition)
		        		{
		        			case FRAGMENT_DEVICE_LIST:
		        				setRowBackground(rv, FRAGMENT_DEVICE_LIST, "#CCCCCC");
		        				setRowBackground(rv, FRAGMENT_DEVICE_SCAN, "#FFFFFF");
		        				setRowBackground(rv, FRAGMENT_SETTING, "#FFFFFF");
		        				break;
		        				
		        			case FRAGMENT_DEVICE_SCAN:
		        				setRowBackground(rv, FRAGMENT_DEVICE_LIST, "#FFFFFF");
		        				setRowBackground(rv, FRAGMENT_DEVICE_SCAN, "#CCCCCC");
		        				setRowBackground(rv, FRAGMENT_SETTING, "#FFFFFF");
		        				break;
		        				
		        			case FRAGMENT_SETTING:
		        				setRowBackground(rv, FRAGMENT_DEVICE_LIST, "#FFFFFF");
		        				setRowBackground(rv, FRAGMENT_DEVICE_SCAN, "#FFFFFF");
		        				setRowBackground(rv, FRAGMENT_SETTING, "#CCCCCC");
		        				break;
		        				
		        			default:
		        				break;
		        		}
		        		
		        		selectFragment(childPosition);
		        		clsDrawerLayout.closeDrawers();
		        	}
		        }
		        else if(drawerItemPosition != childPosition)
		        {
		        	//restore highlight of the current fragment
		        	switch (lastFragmentId)
		        	{
		        		case FRAGMENT_DEVICE_LIST:
		        			setRowBackground(rv, FRAGMENT_DEVICE_LIST, "#CCCCCC");
		        			setRowBackground(rv, FRAGMENT_DEVICE_SCAN, "#FFFFFF");
		        			setRowBackground(rv, FRAGMENT_SETTING, "#FFFFFF");
		        			break;
		        			
		        		case FRAGMENT_DEVICE_SCAN:
		        			setRowBackground(rv, FRAGMENT_DEVICE_LIST, "#FFFFFF");
		        			setRowBackground(rv, FRAGMENT_DEVICE_SCAN, "#CCCCCC");
		        			setRowBackground(rv, FRAGMENT_SETTING, "#FFFFFF");
		        			break;
		        			
		        		case FRAGMENT_SETTING:
		        			setRowBackground(rv, FRAGMENT_DEVICE_LIST, "#FFFFFF");
		        			setRowBackground(rv, FRAGMENT_DEVICE_SCAN, "#FFFFFF");
		        			setRowBackground(rv, FRAGMENT_SETTING, "#CCCCCC");
		        			break;
		        			
		        		default:
		        			break;
		        	}
		        	drawerItemPosition = 0;
		        }
		        
		        clsGestureDetector.onTouchEvent(e);
		        
		        
		        
		        // Returning false never intercepts, so the RecyclerView keeps its own scrolling
		        // and this listener only observes events.
		        return false;
		    }
		    @Override
		    public void onTouchEvent(RecyclerView rv, MotionEvent e) 
		    {
		    	
		    }
		 
		    @Override
		    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) 
		    {
	
		    }
		});
		
		// Both accessibility strings use app_name. The toggle is registered as the drawer listener
		// below and synced in onPostCreate, once restored state has been applied.
		clsActionToggle = new ActionBarDrawerToggle(MainActivity.this, clsDrawerLayout ,R.string.app_name,R.string.app_name)
		{
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
			}
			
			public void onDrawerOpened(View view)
			{
				super.onDrawerOpened(view);	
			}
		};
		
		clsDrawerLayout.setDrawerListener(clsActionToggle);
		
		
		// The drawer is two thirds of the screen width, so a 1080-pixel-wide display gives 720
		// pixels.
		int width = (int)(getResources().getDisplayMetrics().widthPixels / 1.5);
		
		DrawerLayout.LayoutParams Params = (DrawerLayout.LayoutParams) clsRecyclerView.getLayoutParams();
		
		Params.width = width;
        
        clsRecyclerView.setLayoutParams(Params);
        
				
	}
	
	/**
	 * Saving lastFragmentId lets onCreate show the same fragment after the activity is recreated.
	 */
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt(KEY_FRAGMENT_ID, lastFragmentId);
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		clsActionToggle.syncState();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		clsActionToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes an open drawer first and only otherwise falls through to the default
		// handling.
		if(clsDrawerLayout.isDrawerOpen(clsRecyclerView))
			clsDrawerLayout.closeDrawers();
		else
			super.onBackPressed();
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    
	    Log.e("setFragmentId",setFragmentId+"");
	    // onCreate's selectFragment already resets setFragmentId, so a value set before onCreate
	    // is cleared by then. Only a request set while this activity already exists reaches this
	    // check.
	    if(setFragmentId != FRAGMENT_UNKNOWN)
	    	selectFragment(setFragmentId);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true while inflating no items keeps an empty options menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		// The toggle consumes home-button taps to open or close the drawer, and other items go to
		// the superclass.
		if(clsActionToggle.onOptionsItemSelected(item))
		{
			return result;
		} else
		{
			switch(item.getItemId())
			{
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		
		return result;
	}
	
	/** Colours the drawer row at the adapter position when it is laid out. */
	private static void setRowBackground(RecyclerView rv, int position, String color)
	{
		// findViewByPosition returns null for a row that is not currently laid out, hence the null
		// check.
		View row = rv.getLayoutManager().findViewByPosition(position);
		if(row != null)
			row.setBackgroundColor(Color.parseColor(color));
	}
	
	//------------------------------
    //  fragment manager
    //------------------------------
	private void selectFragment(int fragmentId) 
	{
		Log.e("fragmentID",fragmentId+"");
		
		// An unrecognised id replaces nothing and keeps the current title.
		switch(fragmentId)
		{
			case FRAGMENT_DEVICE_LIST:
				// The instances created in onCreate are reused on every switch. commit() schedules
				// the replacement, so it is not applied at once.
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_main, clsDeviceList).commit();
				
				clsToolbar.setTitle(R.string.device_list_text);
				
				break;

			case FRAGMENT_DEVICE_SCAN:
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_main, clsDeviceScan).commit();
				
				clsToolbar.setTitle(R.string.device_scan_text);
				
				break;
				
			case FRAGMENT_SETTING:
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_main, clsSetting).commit();
				
				clsToolbar.setTitle(R.string.setting_text);
				
				break;
				
			default:
				break;
		}
		
		// Recorded even for an unrecognised id, which then matches no case when highlights are
		// restored.
		lastFragmentId = fragmentId;
		
		setFragmentId = FRAGMENT_UNKNOWN;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Repeats of the menu key and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) 
	    {
	        // Swallow the first press of the menu key
	        return true;
	    }
		else
			return super.onKeyDown(keyCode,event);
	}
}
