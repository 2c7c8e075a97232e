/*
 * Shows holders' avatars in a grid and lets a tap make one of them the current holder. The item at
 * position 0 uses the large avatar view and all others use the small one. A holder whose isHashead
 * is 2 gets a default drawable chosen by sex; otherwise CommonUtils loads the avatar. Tapping an
 * avatar writes the holder as current through DBAdapter and broadcasts
 * "android.home.location.record" with the holder's device type and frequency.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.view.CircleImageView;

import java.util.List;

public class HeadAdapter extends BaseAdapter {
	List<HolderBean> lists;
	Context context;
	public HeadAdapter(List<HolderBean> lists, Context context) {
		super();
		this.lists = lists;
		this.context = context;
	}
	/**
	 * The list is swapped without notifyDataSetChanged, so the caller must trigger a redraw.
	 */
	public void setLists(List<HolderBean> lists) {
		this.lists = lists;
	}
	@Override
	public int getCount() {
		return lists.size();
	}
	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Item ids are the holders' ids, not positions.
		return lists.get(position).getHolderId();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ac_home_gridview_head_items, null);
				holder =	new ViewHolder();
				holder.mImageView = (CircleImageView)convertView.findViewById(R.id.m_avatar);
				holder.sImageView = (CircleImageView)convertView.findViewById(R.id.s_avatar);
				holder.iv_message = (ImageView)convertView.findViewById(R.id.iv_message);
				holder.rl_avatar = (FrameLayout)convertView.findViewById(R.id.rl_avatar);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);		
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		HolderBean bean = lists.get(position);
		// Visibility is set on both avatar views in every branch, because a recycled row may come
		// from another position.
		if(position==0){
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.sImageView.setVisibility(View.GONE);
			if(bean.getIsHashead()==2 ){
				// A null sex or "male" picks user_default_image_g; any other value picks
				// user_default_image_m.
				if (bean.getSex() != null && !bean.getSex().equals("male")) {
					holder.mImageView.setImageResource(R.drawable.user_default_image_m);
				} else {
					holder.mImageView.setImageResource(R.drawable.user_default_image_g);
				}
				
			}else {
				// Loading is handed to CommonUtils together with this adapter, the list, the
				// position and the name view.
				CommonUtils.setUserHeadByHomeOne(bean.getAvatar(),holder.mImageView, false, context, bean.getHolderId(),this,lists,position,holder.tv_name,bean.getSex());
			}
			
		}else{
			
			holder.mImageView.setVisibility(View.GONE);
			holder.sImageView.setVisibility(View.VISIBLE);
			if(bean.getIsHashead()==2){
				if (bean.getSex() != null && !bean.getSex().equals("male")) {
					holder.sImageView.setImageResource(R.drawable.user_default_image_m);
				} else {
					holder.sImageView.setImageResource(R.drawable.user_default_image_g);
				}
			}else {
				CommonUtils.setUserHeadByHome(bean.getAvatar(),holder.sImageView,false, context, bean.getHolderId(),holder.tv_name,bean.getSex(),lists,position);
			}
		
		}
		holder.tv_name.setText(bean.getHolderName());
		// The listener is set again on every bind, so a recycled row always acts for its current
		// position.
		holder.rl_avatar.setOnClickListener(new View.OnClickListener() {
		 
		 @Override public void onClick(View v) {
				// The holder is read at tap time, so a setLists call after binding changes which
				// holder the tap uses.
				HolderBean bean = lists.get(position);
				DBAdapter dbAdapter = new DBAdapter(HeadAdapter.this.context);
				// The database is opened, updated and closed before the broadcast, and the
				// frequency is read from the bean in between.
				dbAdapter.open();
				dbAdapter.updateCurrentHolder(bean);
				int fre =bean.getFrequency();
				dbAdapter.close();
				// flag 3, the device type and the frequency travel as extras on this broadcast
				// action.
				Intent intent = new Intent("android.home.location.record");
				intent.putExtra("flag", 3);
				intent.putExtra("type", bean.getDevicetype());
				intent.putExtra("fre",fre);
				HeadAdapter.this.context.sendBroadcast(intent);
				
		 }});
	
		
		return convertView;
	}
	
	class ViewHolder{
		public CircleImageView mImageView;
		public CircleImageView sImageView;
		public ImageView iv_message;
		public FrameLayout rl_avatar;
		public TextView tv_name;
	}
	

}
