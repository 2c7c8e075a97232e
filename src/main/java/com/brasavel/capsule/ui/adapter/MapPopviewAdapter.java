/*
 * Draws the Google Map info window for holder markers. The marker snippet holds a
 * HolderPositionDto as JSON. render decodes it and fills the location-mode icon, a today/yesterday
 * timestamp, a battery icon and the address. When the address is missing, render starts a lookup
 * through CommonUtils with refreshMark. That handler stores the result in
 * HomeGoogleFragment.localPositions and calls showInfoWindow, which runs render again. isLoading,
 * cMarker and hoderPositionDto carry state between render and the handler.
 */
package com.brasavel.capsule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.it.capsule.R;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;
import com.brasavel.capsule.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class MapPopviewAdapter implements GoogleMap.InfoWindowAdapter 
{
    private Context context;
    private View mWindow;
    private View mContents;
    DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Starts true so the first render of a marker without an address starts a lookup.
     */
    boolean isLoading = true;
    private Marker cMarker = null;
    HolderPositionDto hoderPositionDto = null;
    
    /**
     * Receives address-lookup results under the keys "adress", "loading" and "id". While loading,
     * it stores the address on the matching entry and rewrites the shown marker's snippet when it
     * is that entry's.
     * showInfoWindow then renders again with the address.
     */
    private Handler refreshMark= new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			if (bundle != null)
			{
				String adress = bundle.getString("adress");
				isLoading = bundle.getBoolean("loading");
			
				long id = bundle.getLong("id");
				// When the lookup reports loading=false, nothing is stored. The window is still
				// re-shown, and render then takes its last branch.
				if(isLoading&&HomeGoogleFragment.localPositions!=null){
					for(int i=0;i<HomeGoogleFragment.localPositions.size();i++){
						if(HomeGoogleFragment.localPositions.get(i).getId()==id){
							HomeGoogleFragment.localPositions.get(i).setAddress(adress);
							// The id is matched against the dto of the last rendered marker, so
							// only that marker's snippet is rewritten. The loop stops at the first
							// entry with the id.
							if (hoderPositionDto.getId() == id)
								cMarker.setSnippet(CommonUtils.HolderPositionToJson(HomeGoogleFragment.localPositions.get(i)));
							break;
						}
					}

				}
				// showInfoWindow makes Maps call getInfoWindow again, which repaints with the new
				// snippet.
				if(cMarker != null)
				{
				    cMarker.showInfoWindow();
				}				
				
				
			}
		}

	};

    public MapPopviewAdapter(Context context,List<HolderPositionDto> localPositions) {
         this.context = context;
         // The same layout is inflated twice so the two callbacks never share a view. The cast
         // requires the context to be an Activity.
         mContents = ((Activity)context).getLayoutInflater().inflate(R.layout.map_google_pop_view, null);
         mWindow = ((Activity)context).getLayoutInflater().inflate(R.layout.map_google_pop_view, null);
         
    }

    /**
     * This always returns a view, so Maps uses it as the whole window frame.
     */
    @Override
    public View getInfoWindow(Marker marker) 
    {
        render(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) 
    {
        render(marker, mContents);
        return mContents;
    }

    private void render(Marker marker, View view) 
    {
    	// An empty snippet keeps the dto from the previous render.
    	if(marker.getSnippet().length()>0){
    	    hoderPositionDto = CommonUtils.HolderPositionFromJson(marker.getSnippet());
    	}
        
        // The marker is kept so refreshMark can rewrite its snippet and re-show its window.
        cMarker = marker;
        
        TextView tvAddress = ((TextView) view.findViewById(R.id.map_pop_view_name));
        TextView tvDate = (TextView) view.findViewById(R.id.map_pop_view_date);
        ImageView btnType = (ImageView) view.findViewById(R.id.location_type);
        ImageView electric = (ImageView) view.findViewById(R.id.pop_electric_image);
        TextView tv_jingdu = (TextView) view.findViewById(R.id.tv_jingdu);
        TextView tv_long = (TextView) view.findViewById(R.id.tv_long);
        tv_long.setVisibility(android.view.View.GONE);
        // Location mode "0" shows the GPS icon and location_jqdw text; any other mode shows the
        // wifi icon and location_mhdw.
        if (hoderPositionDto.getLocationMode().equals("0"))
        {
            btnType.setImageDrawable(context.getResources().getDrawable(R.drawable.gps_icon));
            tv_jingdu.setText(R.string.location_jqdw);
        } else
        {
            btnType.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_icon));
            tv_jingdu.setText(R.string.location_mhdw);
        }
        setTextView(tvDate,hoderPositionDto.getDate());

        // The battery level maps to icons in steps of 10. For example, 0 to 10 gives charge_1 and
        // 35 gives charge_4. Values above 100 or below 0 fall to charge_10.
        int value = hoderPositionDto.getElectric();
        
        if (value >= 0 && value <= 10)
        {
            electric.setImageResource(R.drawable.charge_1);
        } else if (value > 10 && value <= 20)
        {
            electric.setImageResource(R.drawable.charge_2);
        } else if (value > 20 && value <= 30)
        {
            electric.setImageResource(R.drawable.charge_3);
        } else if (value > 30 && value <= 40)
        {
            electric.setImageResource(R.drawable.charge_4);
        } else if (value > 40 && value <= 50)
        {
            electric.setImageResource(R.drawable.charge_5);
        } else if (value > 50 && value <= 60)
        {
            electric.setImageResource(R.drawable.charge_6);
        } else if (value > 60 && value <= 70)
        {
            electric.setImageResource(R.drawable.charge_7);
        } else if (value > 70 && value <= 80)
        {
            electric.setImageResource(R.drawable.charge_8);
        } else if (value > 80 && value <= 90)
        {
            electric.setImageResource(R.drawable.charge_9);
        } else if (value > 90 && value <= 100)
        {
            electric.setImageResource(R.drawable.charge_10);
        } else
        {
            electric.setImageResource(R.drawable.charge_10);
        }
        
        // A non-empty stored address is shown directly and no lookup starts.
        if(hoderPositionDto.getAddress() != null && !hoderPositionDto.getAddress().equals(""))
        {
            tvAddress.setText(hoderPositionDto.getAddress());
        }
        else if(isLoading)
        {
            tvAddress.setText(context.getString(R.string.loading));
            
            // The language tag is built from the device locale, for example "en" and "US" give
            // "en-US".
            Locale locale = context.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            String language = locale.getLanguage();
            language = language + "-" + country;
            
            CommonUtils.queryAddressByPoiInsertoSql(context,hoderPositionDto.getLatitude(),hoderPositionDto.getLongitude(),language, 
            tvAddress, hoderPositionDto, refreshMark);
            
        }
        else
        {
            // Reached after the handler reported loading=false. Resetting the flag makes the next
            // render try the lookup again.
            tvAddress.setText(context.getString(R.string.adress_loading));
            isLoading = true;
        }
    }
    
    /**
     * Splits the time on a space into a date part and a clock part. Day 0 from CommonUtils.getDay
     * shows the today label, day 1 the yesterday label, and any other value the raw date. A null
     * time leaves the text as it was, and a time without a space shows " ".
     */
    public void setTextView(TextView tv,String time){
		if(time!=null){
			String[] times = time.split(" ");
			if(times.length>1){
				long day = CommonUtils.getDay(times[0]);
				String hoursecend = "";
				// The clock part is cut at its last colon: "08:15:30" becomes "08:15". The colon
				// must be at index 2 or later, so "8:15" gives an empty string.
				if(times[1].lastIndexOf(":")-1>0){
					hoursecend = times[1].substring(0,times[1].lastIndexOf(":"));
				}
				// For example, "2020-01-02 08:15:30" with day 1 shows the yesterday label followed
				// by "08:15".
				if(day == 0){
					tv.setText(context.getString(R.string.home_today)+" "+hoursecend);
				}else if(day==1){
					tv.setText(context.getString(R.string.home_yestoday)+" "+hoursecend);
				}else{
					tv.setText(times[0]+" "+hoursecend);
				}
			}else{
				tv.setText(" ");
			}
		}
		
	}
    
}
