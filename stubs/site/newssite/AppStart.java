/*
 * The app's start here, run outside the normal test run: it plays the host's part and no more.
 * Robolectric stands in for the device. It starts the news site stand-in, launches the activity
 * that the manifest names as the launcher, waits for the first page of the feed, prints what the
 * list shows, then stops the stand-in.
 */
package newssite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenritix.kepokorea.R;
import com.fenritix.kepokorea.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsSiteServer.Start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();

            RecyclerView list = activity.findViewById(R.id.main_rv_newsfeeds);
            RecyclerView.Adapter adapter = list.getAdapter();
            Waiting.until(() -> adapter.getItemCount() > 0);

            System.out.println(context.getString(R.string.app_name) + ": " + adapter.getItemCount() + " items");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                View item = holder.itemView;
                switch (adapter.getItemViewType(i)) {
                    case 0:
                        System.out.println("[header] " + Text(item, R.id.item_news_header_tv_category) + " | "
                                + Text(item, R.id.item_news_header_tv_title) + " | " + Text(item, R.id.item_news_header_tv_date));
                        break;
                    case 1:
                        System.out.println("[news]   " + Text(item, R.id.item_news_tv_category) + " | "
                                + Text(item, R.id.item_news_tv_title) + " | " + Text(item, R.id.item_news_tv_date));
                        break;
                    default:
                        System.out.println("[app]    " + Text(item, R.id.item_adsapps_tv_name) + " | "
                                + Text(item, R.id.item_adsapps_tv_action));
                }
            }
        } finally {
            NewsSiteServer.Stop();
        }
    }

    private static String Text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
