package tv.fan.mobile.adapters;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tv.fan.mobile.R;
import tv.fan.mobile.models.cdp.ExternalReviews;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.ExpandableTextView;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Lists external critic reviews. Each row shows the review text in an expandable view, the author
 * and publisher, and a score icon chosen from the review's value. Rows are recycled through a
 * ViewHolder stored in the view tag.
 */
public class RottenTomatoAdapter extends BaseAdapter {
    private List<ExternalReviews> mExternalReviews;

    static class ViewHolder {
        public TypefacedTextView reviewerName;
        public ExpandableTextView reviewContent;
        public ImageView reviewImage;
    }

    public RottenTomatoAdapter(List<ExternalReviews> externalReviewses) {
        mExternalReviews = externalReviewses;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = ResourceUtils.getLayout((R.layout.view_review_rotten_content_item), parent);
            viewHolder = new ViewHolder();
            viewHolder.reviewContent = (ExpandableTextView) convertView.findViewById(R.id.review_content);
            viewHolder.reviewerName = (TypefacedTextView) convertView.findViewById(R.id.reviewer_name);
            viewHolder.reviewImage = (ImageView) convertView.findViewById(R.id.review_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Show-more is enabled on every bind because the expandable view may come from a recycled
        // row.
        viewHolder.reviewContent.enableShowMore();
        ExternalReviews currentReview = mExternalReviews.get(position);
        // The review text is parsed as HTML and flattened to plain text. Then every Unicode
        // replacement character (U+FFFD) is replaced with an apostrophe before display.
        Spanned displayText = Html.fromHtml(currentReview.text);
        viewHolder.reviewContent.setText(displayText.toString().replaceAll("\ufffd", "'"));
        viewHolder.reviewerName.setText(currentReview.author_name + " - " + currentReview.publisher);
        // The comparison is strict, so a value of 0.5 gets the low-score drawable and 0.8 gets the
        // high-score one. Both branches set an image, so a recycled row never keeps the previous
        // review's icon.
        if (currentReview.value < 0.59f) {
            viewHolder.reviewImage.setImageResource(R.drawable.rotten_low_score);
        } else {
            viewHolder.reviewImage.setImageResource(R.drawable.rotten_high_score);
        }
        return convertView;
    }
}
