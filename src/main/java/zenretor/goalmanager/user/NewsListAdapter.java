/*
 * Binds an array of News items to rows of the single_news layout for a list, filling each row's
 * description and date fields from the item at the same position.
 */
package zenretor.goalmanager.user;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.News;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One row per news item or money movement: its description and its date.
 */
public class NewsListAdapter extends ArrayAdapter {

    Activity context;
    News[] news;

    public NewsListAdapter(Activity context, News[] news) {
        super(context, R.layout.single_news, news);
        this.context = context;
        this.news = news;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = context.getLayoutInflater().inflate(R.layout.single_news, null);
        TextView description = (TextView) item.findViewById(R.id.description);
        TextView date = (TextView) item.findViewById(R.id.date);

        // The position indexes the same array given to the superclass, so the rows and the
        // adapter's count stay in step.
        description.setText(news[position].getDescription());
        date.setText(news[position].getDate());
        return item;
    }
}
