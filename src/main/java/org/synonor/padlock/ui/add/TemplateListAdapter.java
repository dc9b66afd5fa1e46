/*
 * Feeds a spinner of template previews whose items are simply the positions 0 to templateCount-1,
 * each used as a template id. The constructor builds one TemplateDrawableCache sized to the
 * template selection dimensions and given today's date formatted by FormatHelper. getView and
 * getDropDownView share getAdapterView, which recycles rows through a ViewHolder tag and asks the
 * cache for the drawable of that id.
 */
package org.synonor.padlock.ui.add;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Date;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.util.FormatHelper;
import org.synonor.padlock.resources.category.TemplateRenderValues;
import org.synonor.padlock.resources.template.TemplateDrawableCache;

public class TemplateListAdapter extends BaseAdapter
{
    /**
     * Item count; because ids are positions, templates must be numbered from 0 without gaps.
     */
    private final int fTemplateCount;
    private final LayoutInflater fInflater;
    private final Context fContext;
    private final TemplateDrawableCache fBitmapCache;

    public TemplateListAdapter(Context context, int templateCount, TemplateRenderValues templateRenderValues)
    {
        fContext = context;
        fTemplateCount = templateCount;

        fInflater = LayoutInflater.from(context);

        Resources res = context.getResources();
        int w = res.getDimensionPixelSize(R.dimen.dim_template_selection_width);
        int h = res.getDimensionPixelSize(R.dimen.dim_template_selection_height);
        // The date is fixed when the adapter is built, so every preview shows that day.
        String date = FormatHelper.convertToStringTMYYYY(new Date());
        fBitmapCache = new TemplateDrawableCache(context, templateRenderValues, date, w, h);
    }

    @Override
    public int getCount()
    {
        return fTemplateCount;
    }

    @Override
    public Object getItem(int position)
    {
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
        // The open list uses list_item_template, while the closed view in getView uses
        // spinner_item_template.
        return getAdapterView(position, convertView, parent, R.layout.list_item_template);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getAdapterView(position, convertView, parent, R.layout.spinner_item_template);
    }

    @NonNull
    private View getAdapterView(int position, View convertView, ViewGroup parent, int layoutId)
    {
        ViewHolder viewHolder;
        // Inflates without attaching (false) so the parent adds the row itself; storing the holder
        // as the tag lets recycled rows skip findViewById.
        if (convertView == null)
        {
            convertView = fInflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem returns the boxed position, so the template id always equals the position.
        viewHolder.setTemplateId((Integer) getItem(position));

        return viewHolder.fView;
    }

    private class ViewHolder
    {
        private final View fView;
        private ImageView fImage;

        public ViewHolder(View view)
        {
            fView = view;
            fImage = fView.findViewById(R.id.imv_template_image);
            fImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fImage.setAdjustViewBounds(true);
        }

        public void setTemplateId(Integer templateId)
        {
            // Every bind asks the cache, so a recycled row always shows the drawable for its new
            // id.
            Drawable templateDrawable = fBitmapCache.getBitmap(templateId);
            fImage.setImageDrawable(templateDrawable);
        }
    }
}
