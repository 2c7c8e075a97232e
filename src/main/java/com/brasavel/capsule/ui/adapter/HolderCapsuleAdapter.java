/*
 * Shows one avatar image per holder in a list. Position 0 draws into ivHead and every other
 * position draws into ivHead1, hiding the other view. Both paths pass the image URL, view, holder
 * id, adapter, list, position and sex to CommonUtils.setUserHead1.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.it.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.utils.CommonUtils;

import java.util.List;

public class HolderCapsuleAdapter extends BaseAdapter {
	private List<HolderBean> holderList;
	private LayoutInflater inflater;
	private Context context;
	int width = 0;
	int height = 0;

	public HolderCapsuleAdapter(Context context,List<HolderBean> holderList) {
		super();
		this.holderList = holderList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
	}

	@Override
	public int getCount() {
		
		return holderList.size();
	}

	@Override
	public Object getItem(int position) {
		return holderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The item id is the position, so ids do not follow a holder when the list changes order.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderBean item =holderList.get(position);
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.holder_capsule_item, null);
		}
		// The holder is taken from the tag and built only when missing. This covers fresh rows and
		// recycled rows that were never tagged.
		ViewHolder holder=(ViewHolder)convertView.getTag();
		if(holder == null) {
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.capsule_item_head);
			holder.ivHead1 = (ImageView) convertView.findViewById(R.id.capsule_item_head1);
			convertView.setTag(holder);

		}
		// Both views' visibility is reset on each bind, because a recycled row may have shown the
		// other view before.
		if(position==0){
			holder.ivHead1.setVisibility(View.GONE);
			holder.ivHead.setVisibility(View.VISIBLE);
			// The same call serves both branches; only the target view differs.
			CommonUtils.setUserHead1(item.getAvatar(), holder.ivHead, false, context, item.getHolderId(),this,holderList,position,item.getSex());
		}else{
			holder.ivHead1.setVisibility(View.VISIBLE);
			holder.ivHead.setVisibility(View.GONE);
			CommonUtils.setUserHead1(item.getAvatar(), holder.ivHead1, false, context, item.getHolderId(),this,holderList,position,item.getSex());


		}
		return convertView;

	}
	public class ViewHolder {
		public ImageView ivHead=null;
		public ImageView ivHead1=null;
	}
}
