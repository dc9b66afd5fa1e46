/*
 * Supplies a spinner with lockCount padlock thumbnails, where each position is also its item and
 * id. Each row shows the drawable the thumbnail cache returns for that index. The closed view and
 * the dropdown rows use different layouts through a shared getAdapterView, which inflates a view
 * once and keeps its holder in the view's tag for reuse.
 */
package org.synonor.padlock.ui.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.synonor.padlock.R;
import org.synonor.padlock.resources.padlock.PadlockThumbBitmapCache;

public class LockListAdapter extends BaseAdapter
{
    private final Context		fContext;
    private final LayoutInflater fInflater;
    /**
     * Created per adapter; getBitmap maps a list position to a thumbnail drawable.
     */
    private final PadlockThumbBitmapCache	fBitmapCache;
    private final int			fLockCount;
	
    public LockListAdapter(Context context, int lockCount)
    {
        fContext = context;
        fLockCount = lockCount;
        fInflater = LayoutInflater.from(context);
        fBitmapCache = new PadlockThumbBitmapCache(context);
    }

    
	@Override
	public int getCount()
	{
		return fLockCount;
	}

	@Override
	public Object getItem(int position)
	{
		// The item is the boxed position, cast back to Integer in getAdapterView.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getAdapterView(position, convertView, parent, R.layout.list_item_lock);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getAdapterView(position, convertView, parent, R.layout.spinner_item_lock);
	}

	/**
	 * A recycled convertView already carries its holder, so only new views are inflated and looked
	 * up.
	 */
	@NonNull
	private View getAdapterView(int position, View convertView, ViewGroup parent, int resource)
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
			View view = fInflater.inflate(resource, parent, false);
			
			holder = new ViewHolder(view);
			view.setTag(holder);
		} //if
		else
			holder = (ViewHolder) convertView.getTag();
		
		holder.setPosition((Integer) getItem(position));
		
		return holder.fView;
	} //getAdapterView
	
	private class ViewHolder
	{
		private final View	fView;

		private ImageView fImage;

		public ViewHolder(View view)
		{
			fView = view;
			
			fImage = view.findViewById(R.id.imv_lock);
			
			// Fit-center with adjusted bounds keeps each thumbnail's aspect ratio inside the row.
			fImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fImage.setAdjustViewBounds(true);
		} //ViewHolder
		
		/**
		 * Only the drawable changes per row.
		 */
		public void setPosition(Integer position)
		{
			Drawable bitmap = fBitmapCache.getBitmap(position);
			
			fImage.setImageDrawable(bitmap);
		} //setPosition
	} //class ViewHolder
}
