/*
 * Supplies a spinner with fontCount entries, where each position is also its item and id. Each row
 * shows the layout's sample text in the typeface the cache returns for that index. The closed view
 * and the dropdown rows use different layouts but share getAdapterView, which reuses recycled
 * views through a tag-held holder.
 */
package org.synonor.padlock.ui.add;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.synonor.padlock.R;
import org.synonor.padlock.resources.init.TypefaceCache;

public class FontListAdapter extends BaseAdapter
{
    private final Context		fContext;
    private final LayoutInflater fInflater;
    /**
     * Each adapter builds its own cache, which maps a position to a typeface.
     */
    private final TypefaceCache	fTypefaceCache;
    private final int			fFontCount;
	
    public FontListAdapter(Context context, int fontCount)
    {
        fContext = context;
        fFontCount = fontCount;
        fInflater = LayoutInflater.from(context);
        fTypefaceCache = new TypefaceCache(context);
    }

	@Override
	public int getCount()
	{
		return fFontCount;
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
		return getAdapterView(position, convertView, parent, R.layout.list_item_font);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getAdapterView(position, convertView, parent, R.layout.spinner_item_font);
	}

	/**
	 * Recycled views carry their holder in the tag, so findViewById runs only when a view is first
	 * inflated.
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

		private final TextView fText;

		public ViewHolder(View view)
		{
			fView = view;
			
			fText = view.findViewById(R.id.txv_font_text);
		} //ViewHolder
		
		/**
		 * Only the typeface changes per row; the text itself comes from the layout.
		 */
		public void setPosition(Integer position)
		{
			Typeface typeface = fTypefaceCache.getTypeface(position);
			
			fText.setTypeface(typeface);
		} //setPosition
	} //class ViewHolder
}
