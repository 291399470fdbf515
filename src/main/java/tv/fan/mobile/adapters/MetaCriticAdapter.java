/*
 * Backs a ListView of external critic reviews, showing for each one its text as expandable plain
 * text, the author and publisher, and a percentage score on a background coloured by that score.
 * getView inflates a row only when no recycled view is offered and caches its child views in a
 * ViewHolder held in the view's tag.
 */
package tv.fan.mobile.adapters;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tv.fan.mobile.R;
import tv.fan.mobile.models.cdp.ExternalReviews;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.ExpandableTextView;
import tv.fan.mobile.views.TypefacedTextView;

public class MetaCriticAdapter extends BaseAdapter{
    private List<ExternalReviews> mExternalReviews;

    public MetaCriticAdapter(List<ExternalReviews> externalReviews) {
        mExternalReviews = externalReviews;
    }

    @Override
    public int getCount() {
        return mExternalReviews.size();
    }

    @Override
    public Object getItem(int position) {
        return mExternalReviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is nothing to recycle, so the row is inflated and its
        // views are looked up once; recycled rows reuse the holder stored in the tag.
        if(convertView == null) {
            convertView = ResourceUtils.getLayout(R.layout.view_review_metacritic_content_item,
                    parent);
            holder = new ViewHolder();
            holder.reviewContent = (ExpandableTextView) convertView.findViewById(R.id.review_content);
            holder.reviewerName = (TypefacedTextView) convertView.findViewById(R.id.reviewer_name);
            holder.value = (TypefacedTextView) convertView.findViewById(R.id.review_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExternalReviews currentReview = mExternalReviews.get(position);
        // fromHtml parses the review's HTML and toString drops the styling; any U+FFFD replacement
        // characters are then shown as apostrophes.
        Spanned htmlText = Html.fromHtml(currentReview.text);
        holder.reviewContent.setText(htmlText.toString().replaceAll("\uFFFD",
                "'"));
        holder.reviewerName.setText(currentReview.author_name + " - " + currentReview.publisher);
        holder.value.setText(getPercetage(currentReview.value));
        holder.value.setBackgroundColor(ResourceUtils.getMetacriticRatingColor(
                currentReview.value));
        holder.reviewContent.enableShowMore();
        return convertView;
    }

    /**
     * Turns a fractional score into a whole-number percentage, so 0.856 gives "86" and 0.5 gives
     * "50"; the Double is unboxed, so it must not be null.
     */
    private String getPercetage(Double value) {
        return String.format("%.0f", value * 100);
    }

    static class ViewHolder {
        public ExpandableTextView reviewContent;
        public TypefacedTextView reviewerName;
        public TypefacedTextView value;
    }
}
