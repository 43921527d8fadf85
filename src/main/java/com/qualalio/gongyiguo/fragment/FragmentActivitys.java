/*
 * Shows the first page of type-2 stories in a pull-to-refresh list and opens UiActivity for a
 * tapped story. The first onCreateView after onCreate inflates the layout, caches it in layoutView
 * and sends request 1090 to "/story/storyList"; pulling down sends request 1093 to
 * "/story/storyRefresh" with the same parameters. Both results come back through onTaskComplete,
 * which appends the returned stories to storyList and notifies the ActList adapter. StorysHandler
 * redraws a single row's image when it gets message 5.
 */
package com.qualalio.gongyiguo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.list.ActList;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.ui.UiActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment listing activity stories
 */
public class FragmentActivitys extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private FragmentTabHost mTabHost;

    private LayoutInflater inflater;

    private ListView storyListView;
    private ActList storyListAdapter;
    private TextView titleText;

    private String TAG = "FragmentActivitys";
    private View layoutView;

    /**
     * This one list object is handed to the ActList adapter and indexed by onItemClick. It is
     * created in onCreate and is only appended to after that.
     */
    ArrayList<Story> storyList = null;

    public static BaseFragment newInstance(int index) {
        FragmentActivitys f = new FragmentActivitys();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Clearing the cache here makes the next onCreateView inflate the layout and send the
        // first request again.
        layoutView = null;

        storyList = new ArrayList<Story>();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The resume and pause log entries are tagged FA1 and FA0 with the elapsed time.
        app.appendLog("#FA1:" + getElapsedTime());

    }

    @Override
    public void onPause() {

        super.onPause();
        app.appendLog("#FA0:" + getElapsedTime());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        this.inflater = inflater;

        setHandler(new StorysHandler(this));


        // Only the first onCreateView after onCreate builds the view and loads the data. Later
        // calls reuse the cached view, so coming back to the tab does not reload the list.
        if (layoutView == null) {

            HashMap<String, String> storyParams = new HashMap<>();
            storyParams.put("typeId", "2");
            storyParams.put("pageId", "0");

            // Task id 1090 is the case in onTaskComplete that appends the results.
            requestServer(1090, "/story/storyList", storyParams);


            // The view is inflated with no root because the fragment attaches the returned view
            // itself.
            layoutView = inflater.inflate(
                    R.layout.fragment_activitys, null);

            titleText = (TextView) layoutView
                    .findViewById(R.id.main_top_title);

            titleText.setText(getString(R.string.activitylist));
            storyListView = (ListView) layoutView
                    .findViewById(R.id.app_story_list_view2);


            refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_container);

            storyListView.setOnItemClickListener(this);

            refreshLayout.setRefreshing(false);
            refreshLayout.setOnRefreshListener(this);

            storyListAdapter = new ActList(this.inflater, storyListView, storyList, (BaseApp.imageCache));
            storyListView.setAdapter(storyListAdapter);

        }


        // the cached view may still be attached to a previous container
        ViewGroup parent = (ViewGroup) layoutView.getParent();
        // A view that is still attached to a parent cannot be added to a new one; addView throws
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(layoutView);
        }

        return layoutView;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                            long id) {

        // The row position indexes storyList directly, and the tapped story's fields are copied
        // into the extras for UiActivity.
        Bundle params = new Bundle();
        params.putString("storyId", storyList.get(pos).getId());
        params.putString("title", storyList.get(pos).getTitle());
        params.putString("titleImage", storyList.get(pos).getTitleImage());
        params.putString("value", storyList.get(pos).getCurrentValue());
        params.putString("longName", storyList.get(pos).getLongName());
        params.putString("customerId", storyList.get(pos).getCustomerId());
        params.putString("memberCount", storyList.get(pos).getMemberCount());
        Intent intent = new Intent(getActivity(), UiActivity.class);

        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * A pull-down sends the first-page parameters under task 1093. The spinner is stopped in
     * onTaskComplete.
     */
    @Override
    public void onRefresh() {

        HashMap<String, String> storyParams = new HashMap<>();
        storyParams.put("typeId", "2");
        storyParams.put("pageId", "0");

        requestServer(1093, "/story/storyRefresh", storyParams);

    }


    @Override
    public void onTaskComplete(int taskId, ServiceResult baseMessage) {
        super.onTaskComplete(taskId, baseMessage);
        switch (taskId) {
            case 1093:
                // A code other than "10000" stops the spinner and shows an "already the latest
                // data" toast. A "10000" code has no break, so it falls into the 1090 case.
                if (!baseMessage.getCode().equals("10000")) {
                    refreshLayout.setRefreshing(false);
                    toast("已经是最新数据");
                    break;
                }
                // successful refresh falls through to append the result list

            case 1090:
                try {
         
                    // New stories are appended rather than replacing the old ones. For example, 10
                    // shown stories and 3 returned stories give 13 rows.
                    storyList.addAll(baseMessage.getModelList("Story"));
                    storyListAdapter.notifyDataSetChanged();

                    refreshLayout.setRefreshing(false);


                } catch (Exception e) {
                    // Any exception is printed and its message is shown as a toast.
                    e.printStackTrace();
                    toast(e.getMessage());

                }
                break;
            default:
                break;
        }
    }

    /**
     * StorysHandler updates rows on message 5, and it prints and swallows any exception.
     */
    public class StorysHandler extends FragmentHandler {
        public StorysHandler(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 5: {
                        // The row to redraw is read from the "itemIndex" int in the message data.
                        storyListAdapter.updateViewImage(msg.getData().getInt("itemIndex"));
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
