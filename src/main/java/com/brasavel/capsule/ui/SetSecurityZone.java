/*
 * Lets the user place a circular zone on a Google map and size it, then hands its centre, address
 * and radius to SecurityZoneInfoActivity. The map loads asynchronously. When it is ready, the
 * circle goes to coordinates from the intent extras when editing, or else to the device's last
 * known location. Taps on the map, picks from the address suggestions and the location button all
 * go through setUpMap. It moves the camera, creates or moves the single DraggableCircle, and asks
 * for the address of the point. The add and decrease buttons keep the seek bar, the circle radius
 * and the distance label in step, and only admins see the set button.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.AutoCompeliteSearchData;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.adapter.TrafficBusRouteEditAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.LocalPrefs;
import com.brasavel.capsule.utils.WebUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSecurityZone extends MyBaseActivity implements BaseApi.Callback {
    public static final double RADIUS_OF_EARTH_METERS = 6371009;
    public static int SEARCH_TYPE_ADDRESS = 0;
    public static int SEARCH_TYPE_GEOPOINT = 1;
    /**
     * Radius in metres used when the first circle is made. It is static, so a radius read from the
     * extras in onCreate replaces 500 for every later instance in the same process.
     */
    private static int DEFAULT_RADIUS = 500;
    @ViewInject(R.id.near_button)
    private Button btnSet;
    private AutoCompleteTextView etCurrent;
    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.position_text)
    private TextView tvPosition;
    @ViewInject(R.id.set_security_seekbar)
    private SeekBar seekBar;
    @ViewInject(R.id.set_security_distance)
    private TextView tvDistance;
    @ViewInject(R.id.set_security_decrease_button)
    private Button btnDecrease;
    @ViewInject(R.id.set_security_add_button)
    private Button btnAdd;
    @ViewInject(R.id.button_location)
    private Button btnLocation;
    @ViewInject(R.id.search_edit)
    private AutoCompleteTextView edSearch;

    private List<AutoCompeliteSearchData> mList;
    private ZProgressHUD hud;
    private String addressKey;

    /**
     * Zone details from the extras when editing. They are passed on unchanged to
     * SecurityZoneInfoActivity and stay empty for a new zone.
     */
    String name ="";
    String startTime="";
    String endTime="";
    String weekTime="";
    String barrierId ="";


    private int currentSearchType = 0;

    private int mStrokeColor = Color.TRANSPARENT;
    /**
     * Alpha 80 of 255 with a fully saturated, bright hue of 220 degrees, so the map stays visible
     * under the zone.
     */
    private int mFillColor = Color.HSVToColor(80, new float[] { 220, 1, 1 });

    GoogleMap mGoogleMap;
    DraggableCircle draggableCircle;
    /**
     * Metres per seek bar step: radius = progress * seek, so progress 5 gives 500.
     */
    private int seek = 100;
    /**
     * True when the screen was opened with extras, that is, to edit an existing zone.
     */
    private boolean isEdtor=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_security_zone);
        ViewUtils.inject(this);
        // MapView needs the activity's lifecycle calls forwarded, and its onCreate must run before
        // getMapAsync in initMap.
        mapView.onCreate(savedInstanceState);
        hud = new ZProgressHUD(this);
        setListen();
        initMap();
        int isAdmin = App.getHolder(this).getIsAdmin();
        if (isAdmin == 1) {
            btnSet.setVisibility(View.VISIBLE);
        } else {
            btnSet.setVisibility(View.GONE);
        }
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
        	isEdtor = true;
        	// The radius arrives as a double and is cut to an int. The progress uses integer
        	// division, so 750 gives progress 7 (700 on the seek bar and in the radius later sent
        	// on), while the label shows 750.
        	DEFAULT_RADIUS = (int) bundle.getDouble("radius");
        	name = bundle.getString("name");
        	startTime = bundle.getString("startTime");
        	endTime = bundle.getString("endTime");
        	weekTime = bundle.getString("weekTime");
        	barrierId = bundle.getString("barrierId");
        	// Shown at once. When the map is ready, setUpMap passes this same view to the address
        	// lookup.
        	tvPosition.setText(bundle.getString("address"));
        	seekBar.setProgress(DEFAULT_RADIUS/seek);
        	tvDistance.setText(DEFAULT_RADIUS+getResources().getString(R.string.mile));
        	btnSet.setText(R.string.soft_update_updatebtn);
        }else{
        	btnSet.setText(R.string.setting_security_zone);
        }

    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Initialised before the map is requested so the map model classes can be used.
        MapsInitializer.initialize(this);
        if (mGoogleMap == null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mGoogleMap = googleMap;
                    // The my-location layer also makes getMyLocation usable as initLocation's
                    // fallback.
                    mGoogleMap.setMyLocationEnabled(true);
                      mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                      mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                      mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {


                          @Override
                          public void onMapClick(LatLng point) {
                              // A tap moves the existing circle; setUpMap creates the first one at
                              // the default radius, with the seek bar and label to match.
                              if (draggableCircle != null){
                                  draggableCircle.changePosition(point);
                              }
                              if (point != null){
                                  setUpMap(point);
                              }
                          }
                      });


                      // When editing, the coordinates come as int millionths of a degree, so
                      // 12345678 becomes 12.345678. A new zone starts at the device location, if
                      // one is known.
                      Bundle bundle=getIntent().getExtras();
                      if(bundle!=null){
                    	  LatLng latlng=new LatLng(bundle.getInt("latitude")/1000000.0, bundle.getInt("longitude")/1000000.0);
                    	  setUpMap(latlng);
                      }else {
                          initLocation();
                      }
				}
			});

        }

    }

    private void setUpMap(LatLng point) {
        if (mGoogleMap != null) {
            // Zoom resets to 14 on every call, whatever the user had zoomed to.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
            //加载圆形
            if (draggableCircle != null){
                draggableCircle.changePosition(point);
            }else {
                // Created only once. Later calls just move it, so its radius stays as the buttons
                // last set it.
                draggableCircle = new DraggableCircle(point,DEFAULT_RADIUS);
                tvDistance.setText(DEFAULT_RADIUS + "" + getResources().getString(R.string.mile));
                seekBar.setProgress(DEFAULT_RADIUS / seek);
            }

            Locale locale = this.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            String language = locale.getLanguage();
            // Builds a tag such as "en-US" for the address lookup, which is given tvPosition to
            // fill.
            language = language + "-" + country;
            CommonUtils.queryAddressByPoi(this, point.latitude, point.longitude, language, tvPosition);
        }
    }

    private void initLocation() {
        if (mGoogleMap != null) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // false lets a disabled provider be chosen, so its last known fix may be old or null.
            String bestProvider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(bestProvider);

            if (location != null)
                setUpMap(new LatLng(location.getLatitude(), location.getLongitude()));
            else {
                // Falls back to the map's my-location layer. If both are null, the map stays as it
                // is and no circle is made.
                location = mGoogleMap.getMyLocation();
                if (location!= null)
                    setUpMap(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    private void setListen() {
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the search box, including clearing it, goes through here.
                searchTextChanged(edSearch);
            }
        });


    }

    private void searchTextChanged(AutoCompleteTextView txt) {
        etCurrent = txt;
        // Blank text sends no request and keeps the old suggestions.
        if (txt.getText().toString().trim().length() > 0) {
            // The network call runs off the main thread. Each edit starts its own thread, and
            // whichever reply arrives last sets the adapter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String region = "";
                    // The typed text is URL-encoded into the query of a place-suggestion request,
                    // with an empty region and the key from LocalPrefs.
                    String sugResult = WebUtils.httpPost(String.format(
                            "http://api.map.baidu.com/place/v2/suggestion?query=%s&region=%s&output=json&ak=%s"
                            , URLEncoder.encode(etCurrent.getText().toString()), region, LocalPrefs.BAIDU_AK), 40);
                    if (sugResult != null && sugResult.length() > 0) {

                        try {

                            final JSONObject jsonObj = new JSONObject(sugResult);
                            int status = jsonObj.getInt("status");
                            // Only status 0 is handled. Any other status, an empty reply or a JSON
                            // error leaves the suggestions as they were.
                            if (status == 0) {
                                final List<AutoCompeliteSearchData> list = new ArrayList<AutoCompeliteSearchData>();
                                JSONArray array = jsonObj.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsons = (JSONObject) array.get(i);
                                    // Entries with an empty district are dropped. The location is
                                    // optional, so a pick without one changes the address key but
                                    // does not move the zone.
                                    if (jsons.getString("district").length() > 0) {
                                        AutoCompeliteSearchData data = new AutoCompeliteSearchData();
                                        data.setName(jsons.getString("name"));
                                        data.setDistrict(jsons.getString("district"));
                                        JSONObject location = jsons.optJSONObject("location");
                                        if (location != null) {
                                            data.setLocation(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                                        }
                                        list.add(data);
                                    }

                                }

                                // Views may only be touched on the main thread, so the list is
                                // handed over by posting to the search box.
                                etCurrent.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mList = list;
                                        etCurrent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {
                                                AutoCompeliteSearchData data = (AutoCompeliteSearchData) parent.getItemAtPosition((int) id);
                                                addressKey = data.getName();
                                                currentSearchType = SEARCH_TYPE_GEOPOINT;
                                                // The zone is set up at the place, as a tap on the map does.
                                                if (data.getLocation() != null) {
                                                    setUpMap(data.getLocation());
                                                }
                                            }
                                        });
                                        // Each reply gets a new adapter, replacing the previous
                                        // suggestions.
                                        TrafficBusRouteEditAdapter adapter = new TrafficBusRouteEditAdapter(mList, SetSecurityZone.this);
                                        etCurrent.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
        }
    }


    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }



    @OnClick({ R.id.button_back, R.id.set_security_decrease_button,R.id.set_security_add_button,R.id.button_location,R.id.near_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.set_security_decrease_button:

                // Progress 1 is the lowest the button goes and only brings a hint. Above 10 it
                // steps down by 5, otherwise by 1, so 12 goes to 7 and then 6.
                if (seekBar.getProgress() == 1) {
                    ToastUtil.toastShort(this, getResources().getString(R.string.distance_min_hint));
                } else {
                    if (seekBar.getProgress() > 10) {
                        seekBar.setProgress(seekBar.getProgress() - 5);
                    } else {
                        seekBar.setProgress(seekBar.getProgress() - 1);
                    }
                    if (draggableCircle != null)
                        draggableCircle.changeRadius(seekBar.getProgress() * seek);
                }

                // The label is rewritten in every case, from the progress as it now stands.
                tvDistance.setText(seekBar.getProgress() * seek + "" + getResources().getString(R.string.mile));

                break;
            case R.id.set_security_add_button:
                // Below 10 it steps up by 1, from 10 on by 5, so 9 goes to 10 and 10 to 15.
                // SeekBar clamps a value above its max.
                if ( seekBar.getProgress() < seekBar.getMax()) {
                    if (seekBar.getProgress() + 1 > 10) {
                        seekBar.setProgress(seekBar.getProgress() + 5);
                    } else {
                        seekBar.setProgress(seekBar.getProgress() + 1);
                    }
                    if (draggableCircle != null)
                        draggableCircle.changeRadius(seekBar.getProgress() * seek);
                } else {
                    ToastUtil.toastShort(this, getResources().getString(R.string.distance_max_hint));
                }

                tvDistance.setText(seekBar.getProgress() * seek + "" + getResources().getString(R.string.mile));


                break;
            case R.id.button_location:
                // Moves the zone to the device location by the same path as on first load.
                initLocation();
                break;
            case R.id.near_button:
                setSecurityZone();
                break;
            default:
                break;
        }

    }

    /**
     * Needs a non-blank address. A holderId of 0, or no circle yet (the map not ready), does
     * nothing and shows no message. The centre comes from the circle, and the radius from the seek
     * bar rather than the circle.
     */
    private void setSecurityZone() {
    	

        long holderId   = App.getHolder(this).getHolderId();

        int memberId = App.getUser(this).getAccountId();

        String currentAddress = tvPosition.getText().toString();
        if (currentAddress.trim().length() > 0) {
            if (holderId != 0 && draggableCircle != null) {
                Intent intent = new Intent(this, SecurityZoneInfoActivity.class);
                intent.putExtra("holderId", holderId);
                intent.putExtra("memberId", memberId);
                intent.putExtra("lat", draggableCircle.latLng.latitude);
                intent.putExtra("lon", draggableCircle.latLng.longitude);
                intent.putExtra("currentAddress", currentAddress);
                // The radius is progress * seek, so progress 8 sends 800.
                intent.putExtra("radius", seekBar.getProgress() * seek);

                intent.putExtra("isedtor", isEdtor);
                intent.putExtra("name", name);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("weekTime", weekTime);
                intent.putExtra("barrierId", barrierId);

                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
            }
        }else{
            ToastUtil.toastShort(this, getResources().getString(R.string.securityzone_noadress));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2 from the opened screen closes this one too. Any other result leaves
        // it open for further edits.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }
    
	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
	}

	@Override
	public void onStart(int apiInt, Object tag) {
		
	}
	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		  // Closes the HUD before reporting the failure.
		  hud.dismiss();
	      ToastUtil.toastShort(SetSecurityZone.this, getResources().getString(R.string.secourity_add_failure));

	}
	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean retBean = (ReturnBean) result;
        // Only code "1" counts as success and closes the screen. The HUD is dismissed in both
        // cases.
        if ("1".equals(retBean.getCode())) {
          ToastUtil.toastShort(SetSecurityZone.this,getResources().getString(R.string.secourity_add_succeed));
    	  SetSecurityZone.this.finish();
        }
        hud.dismiss();
	}
	
    /**
     * The one circle on the map, showing the zone being edited. latLng follows the circle's centre
     * so setSecurityZone can read it. It may only be built once mGoogleMap is set, which setUpMap
     * checks first.
     */
    private class DraggableCircle {
        // 中心点
        private  LatLng latLng;
        // 半径
        private  double radius;
        private  final Circle circle;

        public DraggableCircle(LatLng center,  double radius) {
            this.radius = radius;
            // Stroke width 0 with a transparent stroke leaves only the fill drawn.
            circle = mGoogleMap.addCircle(new CircleOptions().center(center)
                    .radius(radius).strokeWidth(0).strokeColor(mStrokeColor)
                    .fillColor(mFillColor));
            latLng = center;
        }


        public void changeRadius(double d) {
            // Only the drawn circle changes. The radius field keeps its constructor value, and
            // setSecurityZone takes the radius from the seek bar.
            circle.setRadius(d);

        }


        public void changePosition(LatLng latLng) {
            this.latLng = latLng;

            circle.setCenter(latLng);

        }
    }

}
